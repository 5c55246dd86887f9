// Stand-in for Minecraft's class_293, written from this mod's calls so the mod builds and runs here; not Minecraft's code.
package net.minecraft;

public class class_293 {
    public static class class_5596 {}
}
