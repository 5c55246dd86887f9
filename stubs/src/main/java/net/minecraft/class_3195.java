// Stand-in for Minecraft's class_3195, written from this mod's calls so the mod builds and runs here; not Minecraft's code.
package net.minecraft;

public class class_3195 {
    public static class class_7149 {}

    public static class class_7150 {}

    public static class class_7302 {}
}
