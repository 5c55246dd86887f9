// Stand-in for Minecraft's class_6544 (the multi-noise biome parameters and their sampler), written from this mod's calls so the mod builds and runs here; not Minecraft's code.
package net.minecraft;

public final class class_6544 {
    private class_6544() {
    }

    public static final class class_6552 {
        class_6552() {
        }
    }
}
