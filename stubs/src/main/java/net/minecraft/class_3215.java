// Stand-in for Minecraft's class_3215 (the server level's chunk manager), written from this mod's calls so the mod builds and runs here; not Minecraft's code.
package net.minecraft;

public class class_3215 {
    private final class_2794 generator;
    private final class_7138 noiseConfig = new class_7138();

    class_3215(class_3218 world, class_2794 generator) {
        this.generator = generator;
    }

    public class_2794 method_12129() {
        return generator;
    }

    public class_7138 method_41248() {
        return noiseConfig;
    }
}
