// Stand-in for Minecraft's class_1792, written from this mod's calls so the mod builds and runs here; not Minecraft's code.
package net.minecraft;

public class class_1792 {
    public static class class_1793 {}

    public static class class_9635 {}
}
