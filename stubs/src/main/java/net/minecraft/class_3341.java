// Stand-in for Minecraft's class_3341 (a block box: inclusive integer bounds), written from this mod's calls so the mod builds and runs here; not Minecraft's code.
package net.minecraft;

import java.util.Iterator;
import java.util.Optional;

public class class_3341 {
    private final int minX, minY, minZ, maxX, maxY, maxZ;

    /**
     * Bounds given in either order are sorted into min and max here without complaint; the game's
     * box also sorts inverted bounds, but reports them as an error first.
     */
    public class_3341(int x1, int y1, int z1, int x2, int y2, int z2) {
        this.minX = Math.min(x1, x2);
        this.minY = Math.min(y1, y2);
        this.minZ = Math.min(z1, z2);
        this.maxX = Math.max(x1, x2);
        this.maxY = Math.max(y1, y2);
        this.maxZ = Math.max(z1, z2);
    }

    public static class_3341 method_14665() {
        return new class_3341(Integer.MIN_VALUE, Integer.MIN_VALUE, Integer.MIN_VALUE, Integer.MAX_VALUE, Integer.MAX_VALUE, Integer.MAX_VALUE);
    }

    public static Optional<class_3341> method_35413(Iterable<class_3341> boxes) {
        Iterator<class_3341> it = boxes.iterator();
        if (!it.hasNext()) return Optional.empty();
        class_3341 b = it.next();
        int x0 = b.minX, y0 = b.minY, z0 = b.minZ, x1 = b.maxX, y1 = b.maxY, z1 = b.maxZ;
        while (it.hasNext()) {
            b = it.next();
            x0 = Math.min(x0, b.minX);
            y0 = Math.min(y0, b.minY);
            z0 = Math.min(z0, b.minZ);
            x1 = Math.max(x1, b.maxX);
            y1 = Math.max(y1, b.maxY);
            z1 = Math.max(z1, b.maxZ);
        }
        return Optional.of(new class_3341(x0, y0, z0, x1, y1, z1));
    }

    public boolean method_14657(class_3341 o) {
        return maxX >= o.minX && minX <= o.maxX && maxZ >= o.minZ && minZ <= o.maxZ && maxY >= o.minY && minY <= o.maxY;
    }

    public boolean method_47593(int x, int y, int z) {
        return x >= minX && x <= maxX && z >= minZ && z <= maxZ && y >= minY && y <= maxY;
    }

    public boolean method_14662(class_2338 pos) {
        return method_47593(pos.method_10263(), pos.method_10264(), pos.method_10260());
    }

    public class_3341 method_19311(int dx, int dy, int dz) {
        return new class_3341(minX + dx, minY + dy, minZ + dz, maxX + dx, maxY + dy, maxZ + dz);
    }

    public class_2338 method_22874() {
        return new class_2338(minX + (maxX - minX + 1) / 2, minY + (maxY - minY + 1) / 2, minZ + (maxZ - minZ + 1) / 2);
    }

    public int method_35415() {
        return minX;
    }

    public int method_35416() {
        return minY;
    }

    public int method_35417() {
        return minZ;
    }

    public int method_35418() {
        return maxX;
    }

    public int method_35419() {
        return maxY;
    }

    public int method_35420() {
        return maxZ;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof class_3341 b && b.minX == minX && b.minY == minY && b.minZ == minZ
                && b.maxX == maxX && b.maxY == maxY && b.maxZ == maxZ;
    }

    @Override
    public int hashCode() {
        return java.util.Objects.hash(minX, minY, minZ, maxX, maxY, maxZ);
    }

    @Override
    public String toString() {
        return "BlockBox[" + minX + ", " + minY + ", " + minZ + "] -> [" + maxX + ", " + maxY + ", " + maxZ + "]";
    }
}
