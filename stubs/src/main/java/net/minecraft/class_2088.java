// Stand-in for Minecraft's class_2088 (a biome source with one biome everywhere), written from this mod's calls so the mod builds and runs here; not Minecraft's code.
package net.minecraft;

import java.util.stream.Stream;

public class class_2088 extends class_1966 {
    private final class_6880<class_1959> biome;

    public class_2088(class_6880<class_1959> biome) {
        this.biome = biome;
    }

    @Override
    protected Stream<class_6880<class_1959>> method_49494() {
        return Stream.of(biome);
    }

    @Override
    public class_6880<class_1959> method_38109(int x, int y, int z, class_6544.class_6552 noise) {
        return biome;
    }
}
