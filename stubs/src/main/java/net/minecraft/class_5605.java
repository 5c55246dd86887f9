// Stand-in for Minecraft's class_5605 (how far a model cuboid grows on each axis), written from this mod's calls so the mod builds and runs here; not Minecraft's code.
package net.minecraft;

public class class_5605 {
    final float x, y, z;

    public class_5605(float x, float y, float z) {
        this.x = x;
        this.y = y;
        this.z = z;
    }

    public class_5605(float radius) {
        this(radius, radius, radius);
    }

    public class_5605 method_32094(float radius) {
        return new class_5605(x + radius, y + radius, z + radius);
    }
}
