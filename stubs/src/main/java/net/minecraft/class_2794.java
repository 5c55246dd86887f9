// Stand-in for Minecraft's class_2794 (a chunk generator: biome source, sea level, ground height, structure placement and locating), written from this mod's calls so the mod builds and runs here; not Minecraft's code.
package net.minecraft;

import com.mojang.datafixers.util.Pair;
import java.util.List;
import java.util.stream.Stream;
import org.jetbrains.annotations.Nullable;

public abstract class class_2794 {
    static final class_5321<class_2378<StructureSet>> STRUCTURE_SETS =
            class_5321.method_29180(class_2960.method_60655("minecraft", "worldgen/structure_set"));

    private final class_1966 biomeSource;

    protected class_2794(class_1966 biomeSource) {
        this.biomeSource = biomeSource;
    }

    /** A structure set: its structures with their weights, placed by random spread: one start chunk in each region of spacing chunks. */
    public record StructureSet(List<Pair<class_6880<class_3195>, Integer>> structures, int spacing, int separation, int salt) {
        class_1923 startChunk(long seed, int regionX, int regionZ) {
            class_5819 random = class_5819.method_43049(regionX * 341873128712L + regionZ * 132897987541L + seed + salt);
            int x = random.method_43048(spacing - separation), z = random.method_43048(spacing - separation);
            return new class_1923(regionX * spacing + x, regionZ * spacing + z);
        }
    }

    /** The flat preset's generator: bedrock at the bottom, two layers of dirt, grass on top, and one biome everywhere. */
    static class_2794 flat(class_6880<class_1959> biome) {
        return new class_2794(new class_1966() {
            @Override
            protected Stream<class_6880<class_1959>> method_49494() {
                return Stream.of(biome);
            }

            @Override
            public class_6880<class_1959> method_38109(int x, int y, int z, class_6544.class_6552 noise) {
                return biome;
            }
        }) {
            @Override
            class_2680 ground(int y) {
                int up = y - class_1937.BOTTOM_Y;
                return (up == 0 ? class_2246.BEDROCK : up == 3 ? class_2246.field_10219 : up == 1 || up == 2 ? class_2246.field_10566
                        : class_2246.field_10124).method_9564();
            }
        };
    }

    /** Whether a set places anything: one of its structures may start in one of the biome source's biomes. */
    boolean places(StructureSet set) {
        return set.structures().stream().anyMatch(e -> biomeSource.method_28443().stream().anyMatch(e.getFirst().comp_349().config::allows));
    }

    public class_1966 method_12098() {
        return biomeSource;
    }

    public int method_16398() {
        return 63;
    }

    /** The generated ground's block at a height, before anything is built on it. */
    class_2680 ground(int y) {
        return class_2246.field_10124.method_9564();
    }

    public int method_16397(int x, int z, class_2902.class_2903 heightmap, class_4538 world, class_7138 noiseConfig) {
        for (int y = world.method_31600() - 1; y >= world.method_31607(); y--) {
            if (heightmap.method_16402().test(ground(y))) return y + 1;
        }
        return world.method_31607();
    }

    /** The nearest start of one of the structures, searched ring by ring over the regions of each set that places them. */
    @Nullable
    public Pair<class_2338, class_6880<class_3195>> method_12103(class_3218 world, class_6885<class_3195> structures,
            class_2338 center, int radius, boolean skipReferenced) {
        Pair<class_2338, class_6880<class_3195>> best = null;
        double bestSq = Double.MAX_VALUE;
        for (StructureSet set : world.method_30349().method_30530(STRUCTURE_SETS)) {
            if (!places(set) || set.structures().stream().noneMatch(e -> structures.contains(e.getFirst()))) continue;
            int cx = Math.floorDiv(center.method_10263() >> 4, set.spacing()), cz = Math.floorDiv(center.method_10260() >> 4, set.spacing());
            for (int ring = 0; ring <= radius && best == null; ring++) {
                for (int rx = cx - ring; rx <= cx + ring; rx++) {
                    for (int rz = cz - ring; rz <= cz + ring; rz++) {
                        if (Math.max(Math.abs(rx - cx), Math.abs(rz - cz)) != ring) continue;
                        class_1923 chunk = set.startChunk(world.method_8412(), rx, rz);
                        class_5138.Placed start = world.method_14178().start(set, chunk);
                        if (start == null || !structures.contains(start.structure())) continue;
                        class_2338 at = new class_2338(chunk.method_8326(), method_16397(chunk.method_8326(), chunk.method_8328(),
                                class_2902.class_2903.field_13194, world, world.method_14178().method_41248()), chunk.method_8328());
                        double sq = at.method_10262(center);
                        if (sq < bestSq) {
                            bestSq = sq;
                            best = Pair.of(at, start.structure());
                        }
                    }
                }
            }
        }
        return best;
    }
}
