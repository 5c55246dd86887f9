// Stand-in for Minecraft's class_2794 (a chunk generator: biome source, sea level and ground height), written from this mod's calls so the mod builds and runs here; not Minecraft's code.
package net.minecraft;

import com.mojang.datafixers.util.Pair;
import org.jetbrains.annotations.Nullable;

public abstract class class_2794 {
    private final class_1966 biomeSource;

    protected class_2794(class_1966 biomeSource) {
        this.biomeSource = biomeSource;
    }

    public class_1966 method_12098() {
        return biomeSource;
    }

    public int method_16398() {
        return 63;
    }

    public int method_16397(int x, int z, class_2902.class_2903 heightmap, class_4538 world, class_7138 noiseConfig) {
        return world instanceof class_1937 level ? level.method_8624(heightmap, x, z) : method_16398();
    }

    @Nullable
    public Pair<class_2338, class_6880<class_3195>> method_12103(class_3218 world, class_6885<class_3195> structures,
            class_2338 center, int radius, boolean skipReferenced) {
        Pair<class_2338, class_6880<class_3195>> best = null;
        double bestSq = Double.MAX_VALUE;
        for (class_6880<class_3195> structure : structures) {
            class_3449 start = world.method_27056().anyStart(structure);
            if (start == null) continue;
            class_2338 at = start.method_14969().method_22874();
            double sq = at.method_10262(center);
            if (sq < bestSq && sq <= (double) radius * 16 * radius * 16) {
                bestSq = sq;
                best = Pair.of(at, structure);
            }
        }
        return best;
    }
}
