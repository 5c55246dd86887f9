// Stand-in for Minecraft's class_1041 (the game window: sizes and GUI scale; no GLFW window here), written from this mod's calls so the mod builds and runs here; not Minecraft's code.
package net.minecraft;

public class class_1041 {
    private final int width;
    private final int height;
    private final double scale;

    public class_1041(int width, int height, double scale) {
        this.width = width;
        this.height = height;
        this.scale = scale;
    }

    public long method_4490() { return 0L; }

    public double method_4495() { return scale; }

    public int method_4506() { return height; }

    public int method_4486() { return (int) Math.ceil(width / scale); }

    public int method_4502() { return (int) Math.ceil(height / scale); }
}
