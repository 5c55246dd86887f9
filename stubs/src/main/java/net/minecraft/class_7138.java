// Stand-in for Minecraft's class_7138 (a level's noise configuration), written from this mod's calls so the mod builds and runs here; not Minecraft's code.
package net.minecraft;

public final class class_7138 {
    private final class_6544.class_6552 sampler;

    class_7138(long seed) {
        this.sampler = new class_6544.class_6552(seed);
    }

    public class_6544.class_6552 method_42371() {
        return sampler;
    }
}
