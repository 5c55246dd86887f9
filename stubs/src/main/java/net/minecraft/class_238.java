// Stand-in for Minecraft's class_238 (an axis-aligned box of doubles), written from this mod's calls so the mod builds and runs here; not Minecraft's code.
package net.minecraft;

import java.util.Optional;

public class class_238 {
    public final double field_1323;
    public final double field_1322;
    public final double field_1321;
    public final double field_1320;
    public final double field_1325;
    public final double field_1324;

    public class_238(double x1, double y1, double z1, double x2, double y2, double z2) {
        this.field_1323 = Math.min(x1, x2);
        this.field_1322 = Math.min(y1, y2);
        this.field_1321 = Math.min(z1, z2);
        this.field_1320 = Math.max(x1, x2);
        this.field_1325 = Math.max(y1, y2);
        this.field_1324 = Math.max(z1, z2);
    }

    public class_238(class_2338 p) {
        this(p.method_10263(), p.method_10264(), p.method_10260(), p.method_10263() + 1, p.method_10264() + 1, p.method_10260() + 1);
    }

    public class_238(class_243 a, class_243 b) { this(a.field_1352, a.field_1351, a.field_1350, b.field_1352, b.field_1351, b.field_1350); }

    public static class_238 method_54784(class_2338 a, class_2338 b) {
        return new class_238(Math.min(a.method_10263(), b.method_10263()), Math.min(a.method_10264(), b.method_10264()),
                Math.min(a.method_10260(), b.method_10260()), Math.max(a.method_10263(), b.method_10263()) + 1,
                Math.max(a.method_10264(), b.method_10264()) + 1, Math.max(a.method_10260(), b.method_10260()) + 1);
    }

    public static class_238 method_19316(class_3341 b) {
        return new class_238(b.method_35415(), b.method_35416(), b.method_35417(), b.method_35418() + 1, b.method_35419() + 1, b.method_35420() + 1);
    }

    public double method_17940() { return field_1325 - field_1322; }
    public class_243 method_1005() {
        return new class_243((field_1323 + field_1320) / 2, (field_1322 + field_1325) / 2, (field_1321 + field_1324) / 2);
    }

    public class_238 method_989(double x, double y, double z) {
        return new class_238(field_1323 + x, field_1322 + y, field_1321 + z, field_1320 + x, field_1325 + y, field_1324 + z);
    }
    public class_238 method_997(class_243 v) { return method_989(v.field_1352, v.field_1351, v.field_1350); }
    public class_238 method_1009(double x, double y, double z) {
        return new class_238(field_1323 - x, field_1322 - y, field_1321 - z, field_1320 + x, field_1325 + y, field_1324 + z);
    }
    public class_238 method_1014(double d) { return method_1009(d, d, d); }
    public class_238 method_1011(double d) { return method_1014(-d); }
    public class_238 method_35580(double x, double y, double z) { return method_1009(-x, -y, -z); }
    // grows the box in the direction of the given vector only
    public class_238 method_1012(double x, double y, double z) {
        return new class_238(field_1323 + Math.min(0, x), field_1322 + Math.min(0, y), field_1321 + Math.min(0, z),
                field_1320 + Math.max(0, x), field_1325 + Math.max(0, y), field_1324 + Math.max(0, z));
    }
    public class_238 method_18804(class_243 v) { return method_1012(v.field_1352, v.field_1351, v.field_1350); }

    public boolean method_1008(double x1, double y1, double z1, double x2, double y2, double z2) {
        return field_1323 < x2 && field_1320 > x1 && field_1322 < y2 && field_1325 > y1 && field_1321 < z2 && field_1324 > z1;
    }
    public boolean method_994(class_238 b) { return method_1008(b.field_1323, b.field_1322, b.field_1321, b.field_1320, b.field_1325, b.field_1324); }
    public boolean method_1006(class_243 v) { return method_1007(v.field_1352, v.field_1351, v.field_1350); }
    public boolean method_1007(double x, double y, double z) {
        return x >= field_1323 && x < field_1320 && y >= field_1322 && y < field_1325 && z >= field_1321 && z < field_1324;
    }

    // first point where the segment from a to b enters the box (slab test)
    public Optional<class_243> method_992(class_243 a, class_243 b) {
        double[] lo = {field_1323, field_1322, field_1321}, hi = {field_1320, field_1325, field_1324};
        double[] o = {a.field_1352, a.field_1351, a.field_1350};
        double[] d = {b.field_1352 - o[0], b.field_1351 - o[1], b.field_1350 - o[2]};
        // When a lies inside the box, t0 stays 0 and the start point itself comes back.
        // Minecraft's raycast finds no entering face in that case and gives an empty result.
        double t0 = 0, t1 = 1;
        for (int i = 0; i < 3; i++) {
            if (Math.abs(d[i]) < 1.0E-12) {
                if (o[i] < lo[i] || o[i] > hi[i]) return Optional.empty();
                continue;
            }
            double u = (lo[i] - o[i]) / d[i], v = (hi[i] - o[i]) / d[i];
            t0 = Math.max(t0, Math.min(u, v));
            t1 = Math.min(t1, Math.max(u, v));
            if (t0 > t1) return Optional.empty();
        }
        return Optional.of(new class_243(o[0] + d[0] * t0, o[1] + d[1] * t0, o[2] + d[2] * t0));
    }

    /**
     * Compares with ==, so 0.0 and -0.0 count as equal. Minecraft's box compares each bound with
     * Double.compare.
     */
    @Override public boolean equals(Object o) {
        return o instanceof class_238 b && b.field_1323 == field_1323 && b.field_1322 == field_1322 && b.field_1321 == field_1321
                && b.field_1320 == field_1320 && b.field_1325 == field_1325 && b.field_1324 == field_1324;
    }
    @Override public int hashCode() { return java.util.Objects.hash(field_1323, field_1322, field_1321, field_1320, field_1325, field_1324); }
    @Override public String toString() {
        return "AABB[" + field_1323 + ", " + field_1322 + ", " + field_1321 + "] -> [" + field_1320 + ", " + field_1325 + ", " + field_1324 + "]";
    }
}
