// Stand-in for Minecraft's class_3215 (the server level's chunk manager), written from this mod's calls so the mod builds and runs here; not Minecraft's code.
package net.minecraft;

import com.mojang.datafixers.util.Pair;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;

// Generates the chunks within view of each player as they move: the structure starts of the regions around a chunk
// (each set's placement picks one start chunk per region), the surface step, then the pieces of every start that reach into it.
public class class_3215 {
    private final class_3218 world;
    private final class_2794 generator;
    private final class_7138 noiseConfig;
    private final Set<Long> generated = new HashSet<>();
    private final Map<Pair<class_2794.StructureSet, class_1923>, Optional<class_5138.Placed>> starts = new HashMap<>();

    class_3215(class_3218 world, class_2794 generator) {
        this.world = world;
        this.generator = generator;
        this.noiseConfig = new class_7138(world.method_8412());
    }

    public class_2794 method_12129() {
        return generator;
    }

    public class_7138 method_41248() {
        return noiseConfig;
    }

    void tick() {
        for (class_3222 p : world.method_18456()) {
            int cx = (int) Math.floor(p.method_23317()) >> 4, cz = (int) Math.floor(p.method_23321()) >> 4;
            for (int dx = -class_1937.VIEW_DISTANCE; dx <= class_1937.VIEW_DISTANCE; dx++) {
                for (int dz = -class_1937.VIEW_DISTANCE; dz <= class_1937.VIEW_DISTANCE; dz++) generate(cx + dx, cz + dz);
            }
        }
    }

    private void generate(int cx, int cz) {
        if (!generated.add(class_1923.method_8331(cx, cz))) return;
        class_1923 pos = new class_1923(cx, cz);
        starts(cx, cz);
        class_2791 chunk = world.method_22342(cx, cz, class_2806.field_16423);
        if (generator instanceof class_3754 noise) noise.method_12110(null, world.method_27056(), noiseConfig, chunk);
        class_3341 box = new class_3341(pos.method_8326(), world.method_31607(), pos.method_8328(), pos.method_8327(), world.method_31600() - 1,
                pos.method_8329());
        for (class_5138.Placed placed : new ArrayList<>(world.method_27056().placed())) {
            class_3341 all = placed.start().method_14969();
            if (!all.method_14657(box)) continue;
            for (class_3443 piece : placed.start().method_14963()) {
                if (piece.method_14935().method_14657(box)) {
                    piece.method_14931(world, world.method_27056(), generator, class_5819.method_43049(world.method_8412() ^ pos.hashCode()),
                            box, pos, all.method_22874());
                }
            }
        }
    }

    private void starts(int cx, int cz) {
        for (class_2794.StructureSet set : world.method_30349().method_30530(class_2794.STRUCTURE_SETS)) {
            if (!generator.places(set)) continue;
            int rx = Math.floorDiv(cx, set.spacing()), rz = Math.floorDiv(cz, set.spacing());
            for (int i = rx - 1; i <= rx + 1; i++) {
                for (int j = rz - 1; j <= rz + 1; j++) start(set, set.startChunk(world.method_8412(), i, j));
            }
        }
    }

    // Host side: the chunks generated so far, as a save lists them; a chunk read back from a save is generated
    // already (its structure starts are known again, nothing is laid).
    public long[] generatedChunks() {
        return generated.stream().mapToLong(Long::longValue).toArray();
    }

    public void loadChunk(long chunk) {
        if (generated.add(chunk)) starts((int) chunk, (int) (chunk >>> 32));
    }

    // Host side: the place command's structure, started in the chunk of the position whatever its biome and laid at once in each
    // chunk it reaches; null when it places no pieces, false when a chunk it reaches is not generated yet.
    public Boolean placeStructure(class_3195 structure, class_2338 pos) {
        long seed = world.method_8412();
        class_1923 chunk = new class_1923(pos.method_10263() >> 4, pos.method_10260() >> 4);
        var made = structure.method_47932(new class_3195.class_7149(world.method_30349(), generator, generator.method_12098(), noiseConfig,
                class_5819.method_43049(seed ^ class_1923.method_8331(chunk.field_9181, chunk.field_9180)), seed, chunk, world));
        class_3449 start = new class_3449(structure, chunk, made.isEmpty() ? List.of() : made.get().pieces().pieces());
        if (!start.method_16657()) return null;
        class_3341 all = start.method_14969();
        for (int cx = all.method_35415() >> 4; cx <= all.method_35418() >> 4; cx++) {
            for (int cz = all.method_35417() >> 4; cz <= all.method_35420() >> 4; cz++) if (!generated.contains(class_1923.method_8331(cx, cz))) return false;
        }
        for (int cx = all.method_35415() >> 4; cx <= all.method_35418() >> 4; cx++) {
            for (int cz = all.method_35417() >> 4; cz <= all.method_35420() >> 4; cz++) {
                class_1923 at = new class_1923(cx, cz);
                class_3341 box = new class_3341(at.method_8326(), world.method_31607(), at.method_8328(), at.method_8327(), world.method_31600() - 1,
                        at.method_8329());
                for (class_3443 piece : start.method_14963()) {
                    if (piece.method_14935().method_14657(box)) {
                        piece.method_14931(world, world.method_27056(), generator, class_5819.method_43049(seed ^ at.hashCode()), box, at, all.method_22874());
                    }
                }
            }
        }
        return true;
    }

    /** The set's start in a chunk, made once: the set's structures tried in weighted random order until one places pieces. */
    class_5138.Placed start(class_2794.StructureSet set, class_1923 chunk) {
        Pair<class_2794.StructureSet, class_1923> key = Pair.of(set, chunk);
        Optional<class_5138.Placed> known = starts.get(key);
        if (known == null) {
            known = Optional.ofNullable(makeStart(set, chunk));
            starts.put(key, known);
            known.ifPresent(world.method_27056()::add);
        }
        return known.orElse(null);
    }

    private class_5138.Placed makeStart(class_2794.StructureSet set, class_1923 chunk) {
        long seed = world.method_8412();
        class_5819 random = class_5819.method_43049(seed ^ class_1923.method_8331(chunk.field_9181, chunk.field_9180) * 0x9E3779B97F4A7C15L);
        List<Pair<class_6880<class_3195>, Integer>> left = new ArrayList<>(set.structures());
        while (!left.isEmpty()) {
            int pick = random.method_43048(left.stream().mapToInt(Pair::getSecond).sum());
            Pair<class_6880<class_3195>, Integer> entry = left.get(0);
            for (Pair<class_6880<class_3195>, Integer> e : left) {
                if ((pick -= e.getSecond()) < 0) {
                    entry = e;
                    break;
                }
            }
            left.remove(entry);
            var made = entry.getFirst().comp_349().method_47932(new class_3195.class_7149(world.method_30349(), generator,
                    generator.method_12098(), noiseConfig, class_5819.method_43049(random.method_43055()), seed, chunk, world));
            if (made.isEmpty() || !entry.getFirst().comp_349().config.allows(world.method_23753(made.get().position()))) continue;
            class_3449 start = new class_3449(entry.getFirst().comp_349(), chunk, made.get().pieces().pieces());
            if (start.method_16657()) return new class_5138.Placed(entry.getFirst(), start);
        }
        return null;
    }
}
