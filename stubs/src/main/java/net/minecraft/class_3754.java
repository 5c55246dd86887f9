// Stand-in for Minecraft's class_3754 (the noise-based chunk generator), written from this mod's calls so the mod builds and runs here; not Minecraft's code.
package net.minecraft;

public class class_3754 extends class_2794 {
    public class_3754(class_1966 biomeSource) {
        super(biomeSource);
    }

    public void method_12110(class_3233 region, class_5138 structures, class_7138 noiseConfig, class_2791 chunk) {
    }
}
