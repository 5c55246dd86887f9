// Stand-in for Minecraft's class_5604 (the definition of one model cuboid), written from this mod's calls so the mod builds and runs here; not Minecraft's code.
package net.minecraft;

import java.util.Set;

public final class class_5604 {
    private final String name;
    private final float u, v, x, y, z, sizeX, sizeY, sizeZ, scaleU, scaleV;
    private final class_5605 extra;
    private final boolean mirror;
    private final Set<class_2350> faces;

    class_5604(String name, float u, float v, float x, float y, float z, float sizeX, float sizeY, float sizeZ,
            class_5605 extra, boolean mirror, float scaleU, float scaleV, Set<class_2350> faces) {
        this.name = name;
        this.u = u;
        this.v = v;
        this.x = x;
        this.y = y;
        this.z = z;
        this.sizeX = sizeX;
        this.sizeY = sizeY;
        this.sizeZ = sizeZ;
        this.extra = extra;
        this.mirror = mirror;
        this.scaleU = scaleU;
        this.scaleV = scaleV;
        this.faces = faces;
    }

    class_630.class_628 bake(int textureWidth, int textureHeight) {
        return new class_630.class_628((int) u, (int) v, x, y, z, sizeX, sizeY, sizeZ, extra.x, extra.y, extra.z, mirror,
                textureWidth * scaleU, textureHeight * scaleV, faces);
    }

    @Override
    public String toString() {
        return name == null ? "cuboid" : name;
    }
}
