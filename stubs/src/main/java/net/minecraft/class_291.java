// Stand-in for Minecraft's class_291, written from this mod's calls so the mod builds and runs here; not Minecraft's code.
package net.minecraft;

public class class_291 {
    public static class class_8555 {}
}
