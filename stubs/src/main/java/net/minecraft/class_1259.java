// Stand-in for Minecraft's class_1259, written from this mod's calls so the mod builds and runs here; not Minecraft's code.
package net.minecraft;

public class class_1259 {
    public static class class_1260 {}

    public static class class_1261 {}
}
