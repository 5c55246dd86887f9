// Stand-in for Minecraft's class_1966 (a biome source: which biome is where), written from this mod's calls so the mod builds and runs here; not Minecraft's code.
package net.minecraft;

import java.util.Set;
import java.util.stream.Collectors;
import java.util.stream.Stream;

public abstract class class_1966 {
    private Set<class_6880<class_1959>> biomes;

    protected abstract Stream<class_6880<class_1959>> method_49494();

    public Set<class_6880<class_1959>> method_28443() {
        if (biomes == null) biomes = method_49494().distinct().collect(Collectors.toUnmodifiableSet());
        return biomes;
    }

    public abstract class_6880<class_1959> method_38109(int x, int y, int z, class_6544.class_6552 noise);
}
