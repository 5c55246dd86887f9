// Stand-in for Minecraft's class_276 (a frame buffer: its size; no GL here), written from this mod's calls so the mod builds and runs here; not Minecraft's code.
package net.minecraft;

public class class_276 {
    public int field_1482;
    public int field_1481;

    public class_276(int width, int height) {
        field_1482 = width;
        field_1481 = height;
    }

    public int method_30278() { return 0; }
}
