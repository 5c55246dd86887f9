// Stand-in for Minecraft's class_3754 (the noise-based chunk generator), written from this mod's calls so the mod builds and runs here; not Minecraft's code.
package net.minecraft;

// The terrain is flat ground without noise: stone up to y 59, dirt to 62, grass on top at 63.
public class class_3754 extends class_2794 {
    public class_3754(class_1966 biomeSource) {
        super(biomeSource);
    }

    @Override
    class_2680 ground(int y) {
        class_2248 block = y > 63 || y < class_1937.BOTTOM_Y ? class_2246.field_10124 : y == 63 ? class_2246.field_10219
                : y >= 60 ? class_2246.field_10566 : class_2246.field_10340;
        return block.method_9564();
    }

    // the surface step of a chunk's generation; the ground needs nothing more here
    public void method_12110(class_3233 region, class_5138 structures, class_7138 noiseConfig, class_2791 chunk) {
    }
}
