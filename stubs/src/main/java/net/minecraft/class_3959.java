// Stand-in for Minecraft's class_3959, written from this mod's calls so the mod builds and runs here; not Minecraft's code.
package net.minecraft;

public class class_3959 {
    public static class class_242 {}

    public static class class_3960 {}
}
