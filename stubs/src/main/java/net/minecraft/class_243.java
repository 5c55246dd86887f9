// Stand-in for Minecraft's class_243 (an immutable 3D vector of doubles), written from this mod's calls so the mod builds and runs here; not Minecraft's code.
package net.minecraft;

public class class_243 {
    public static final class_243 field_1353 = new class_243(0, 0, 0);
    public final double field_1352;
    public final double field_1351;
    public final double field_1350;

    public class_243(double x, double y, double z) {
        this.field_1352 = x;
        this.field_1351 = y;
        this.field_1350 = z;
    }

    public static class_243 method_24953(class_2338 p) { return new class_243(p.method_10263() + 0.5, p.method_10264() + 0.5, p.method_10260() + 0.5); }
    public static class_243 method_24955(class_2338 p) { return new class_243(p.method_10263() + 0.5, p.method_10264(), p.method_10260() + 0.5); }
    public static class_243 method_24954(class_2338 p) { return new class_243(p.method_10263(), p.method_10264(), p.method_10260()); }

    // direction of a look with the given pitch and yaw, in degrees
    public static class_243 method_1030(float pitch, float yaw) {
        // Uses exact Math trigonometry, while Minecraft's version takes sine and cosine from its
        // lookup table, so results can differ slightly.
        double p = Math.toRadians(pitch), y = Math.toRadians(yaw);
        double h = Math.cos(p);
        return new class_243(-Math.sin(y) * h, -Math.sin(p), Math.cos(y) * h);
    }

    public double method_10216() { return field_1352; }
    public double method_10214() { return field_1351; }
    public double method_10215() { return field_1350; }

    public class_243 method_1019(class_243 o) { return method_1031(o.field_1352, o.field_1351, o.field_1350); }
    public class_243 method_1031(double x, double y, double z) { return new class_243(field_1352 + x, field_1351 + y, field_1350 + z); }
    public class_243 method_1020(class_243 o) { return method_1023(o.field_1352, o.field_1351, o.field_1350); }
    public class_243 method_1023(double x, double y, double z) { return method_1031(-x, -y, -z); }
    public class_243 method_1021(double k) { return method_18805(k, k, k); }
    public class_243 method_18805(double x, double y, double z) { return new class_243(field_1352 * x, field_1351 * y, field_1350 * z); }
    public class_243 method_22882() { return method_1021(-1); }

    public double method_1026(class_243 o) { return field_1352 * o.field_1352 + field_1351 * o.field_1351 + field_1350 * o.field_1350; }
    public class_243 method_1036(class_243 o) {
        return new class_243(field_1351 * o.field_1350 - field_1350 * o.field_1351,
                field_1350 * o.field_1352 - field_1352 * o.field_1350,
                field_1352 * o.field_1351 - field_1351 * o.field_1352);
    }

    public double method_1027() { return method_1026(this); }
    public double method_1033() { return Math.sqrt(method_1027()); }
    public double method_37268() { return field_1352 * field_1352 + field_1350 * field_1350; }
    public double method_37267() { return Math.sqrt(method_37268()); }
    public class_243 method_1029() {
        double l = method_1033();
        return l < 1.0E-5 ? field_1353 : new class_243(field_1352 / l, field_1351 / l, field_1350 / l);
    }

    public double method_1028(double x, double y, double z) {
        double dx = field_1352 - x, dy = field_1351 - y, dz = field_1350 - z;
        return dx * dx + dy * dy + dz * dz;
    }
    public double method_1025(class_243 o) { return method_1028(o.field_1352, o.field_1351, o.field_1350); }
    public double method_1022(class_243 o) { return Math.sqrt(method_1025(o)); }

    public class_243 method_35590(class_243 to, double t) {
        return new class_243(field_1352 + (to.field_1352 - field_1352) * t, field_1351 + (to.field_1351 - field_1351) * t,
                field_1350 + (to.field_1350 - field_1350) * t);
    }

    // rotation by an angle in radians about the y axis (a turn of the yaw)
    public class_243 method_1024(float a) {
        // As above, exact Math.cos and Math.sin stand in for Minecraft's table-based values.
        double c = Math.cos(a), s = Math.sin(a);
        return new class_243(field_1352 * c + field_1350 * s, field_1351, field_1350 * c - field_1352 * s);
    }

    @Override public boolean equals(Object o) {
        return o instanceof class_243 v && Double.compare(v.field_1352, field_1352) == 0
                && Double.compare(v.field_1351, field_1351) == 0 && Double.compare(v.field_1350, field_1350) == 0;
    }
    @Override public int hashCode() { return java.util.Objects.hash(field_1352, field_1351, field_1350); }
    @Override public String toString() { return "(" + field_1352 + ", " + field_1351 + ", " + field_1350 + ")"; }
}
