// Stand-in for Minecraft's class_5219 (a world's saved properties), written from this mod's calls so the mod builds and runs here; not Minecraft's code.
package net.minecraft;

public final class class_5219 {
    private final class_5285 generatorOptions;

    public class_5219(class_5285 generatorOptions) {
        this.generatorOptions = generatorOptions;
    }

    public class_5285 method_28057() {
        return generatorOptions;
    }
}
