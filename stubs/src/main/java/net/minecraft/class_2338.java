// Stand-in for Minecraft's class_2338 (a block position, with its mutable form class_2339), written from this mod's calls so the mod builds and runs here; not Minecraft's code.
package net.minecraft;

import java.util.ArrayList;
import java.util.List;

public class class_2338 {
    public static final class_2338 field_10980 = new class_2338(0, 0, 0);
    protected int x;
    protected int y;
    protected int z;

    public class_2338(int x, int y, int z) {
        this.x = x;
        this.y = y;
        this.z = z;
    }

    public static class_2338 method_49637(double x, double y, double z) {
        return new class_2338(class_3532.method_15357(x), class_3532.method_15357(y), class_3532.method_15357(z));
    }
    public static class_2338 method_49638(class_243 v) { return method_49637(v.field_1352, v.field_1351, v.field_1350); }

    public static long method_10064(int x, int y, int z) {
        return ((long) (x & 0x3FFFFFF) << 38) | ((long) (z & 0x3FFFFFF) << 12) | (y & 0xFFF);
    }
    public static class_2338 method_10092(long l) {
        return new class_2338((int) (l >> 38), (int) (l << 52 >> 52), (int) (l << 26 >> 38));
    }

    // every position in the box spanned by the two corners, x fastest, then y, then z
    public static Iterable<class_2338> method_10097(class_2338 a, class_2338 b) {
        int x0 = Math.min(a.x, b.x), y0 = Math.min(a.y, b.y), z0 = Math.min(a.z, b.z);
        int x1 = Math.max(a.x, b.x), y1 = Math.max(a.y, b.y), z1 = Math.max(a.z, b.z);
        // Minecraft returns a lazy iterable that reuses one mutable position, so callers there
        // must copy each one. Here the whole box is built up front as separate immutable
        // positions, in the same order.
        List<class_2338> all = new ArrayList<>();
        for (int k = z0; k <= z1; k++) for (int j = y0; j <= y1; j++) for (int i = x0; i <= x1; i++) all.add(new class_2338(i, j, k));
        return all;
    }

    public static Iterable<class_2338> method_10094(int x0, int y0, int z0, int x1, int y1, int z1) {
        return method_10097(new class_2338(x0, y0, z0), new class_2338(x1, y1, z1));
    }

    public int method_10263() { return x; }
    public int method_10264() { return y; }
    public int method_10260() { return z; }
    public long method_10063() { return method_10064(x, y, z); }

    public class_2338 method_10069(int dx, int dy, int dz) {
        return dx == 0 && dy == 0 && dz == 0 ? this : new class_2338(x + dx, y + dy, z + dz);
    }
    public class_2338 method_10079(class_2350 d, int n) {
        return method_10069(d.method_10148() * n, d.method_10164() * n, d.method_10165() * n);
    }
    public class_2338 method_10093(class_2350 d) { return method_10079(d, 1); }
    public class_2338 method_10084() { return method_10086(1); }
    public class_2338 method_10086(int n) { return method_10069(0, n, 0); }
    public class_2338 method_10074() { return method_10087(1); }
    public class_2338 method_10087(int n) { return method_10069(0, -n, 0); }
    public class_2338 method_10095() { return method_10093(class_2350.field_11043); }
    public class_2338 method_10072() { return method_10093(class_2350.field_11035); }
    public class_2338 method_10067() { return method_10093(class_2350.field_11039); }
    public class_2338 method_10078() { return method_10093(class_2350.field_11034); }

    /**
     * Minecraft returns this same object for an immutable position and copies only a mutable one.
     * Here a new position is made every time.
     */
    public class_2338 method_10062() { return new class_2338(x, y, z); }
    public class_2338.class_2339 method_25503() { return new class_2339(x, y, z); }

    public double method_10262(class_2338 o) {
        double dx = x - o.x, dy = y - o.y, dz = z - o.z;
        return dx * dx + dy * dy + dz * dz;
    }
    public String method_23854() { return x + ", " + y + ", " + z; }

    @Override public boolean equals(Object o) {
        return o instanceof class_2338 p && p.x == x && p.y == y && p.z == z;
    }
    @Override public int hashCode() { return (y + z * 31) * 31 + x; }
    @Override public String toString() { return "BlockPos{x=" + x + ", y=" + y + ", z=" + z + "}"; }

    public static class class_2339 extends class_2338 {
        public class_2339() { super(0, 0, 0); }
        public class_2339(int x, int y, int z) { super(x, y, z); }

        public class_2339 method_10103(int x, int y, int z) {
            this.x = x;
            this.y = y;
            this.z = z;
            return this;
        }
        public class_2339 method_10100(int dx, int dy, int dz) { return method_10103(x + dx, y + dy, z + dz); }
        public class_2339 method_10104(class_2350 d, int n) {
            return method_10100(d.method_10148() * n, d.method_10164() * n, d.method_10165() * n);
        }
        public class_2339 method_10098(class_2350 d) { return method_10104(d, 1); }

        @Override public class_2338 method_10069(int dx, int dy, int dz) { return new class_2338(x + dx, y + dy, z + dz); }
    }
}
