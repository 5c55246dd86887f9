// Stand-in for Minecraft's class_8197 (a multi-noise biome parameter list: a preset bound to the biome registry), written from this mod's calls so the mod builds and runs here; not Minecraft's code.
package net.minecraft;

public class class_8197 {
    private final class_5305 preset;
    private final class_7871<class_1959> biomes;

    public class_8197(class_5305 preset, class_7871<class_1959> biomes) {
        this.preset = preset;
        this.biomes = biomes;
    }

    public static final class class_5305 {
        private final class_2960 id;

        public class_5305(class_2960 id) {
            this.id = id;
        }

        @Override
        public String toString() {
            return id.toString();
        }
    }
}
