// Stand-in for Minecraft's class_765 (light map: packed light math), written from this mod's calls so the mod builds and runs here; not Minecraft's code.
package net.minecraft;

public class class_765 {
    public static int method_23687(int block, int sky) { return block << 4 | sky << 20; }

    public static int method_24186(int packed) { return packed >> 4 & 0xFFFF; }

    public static int method_24187(int packed) { return packed >> 20 & 0xFFFF; }

    public void method_3316() {}

    public void method_3315() {}
}
