// Stand-in for Minecraft's class_3532 (math helpers), written from this mod's calls so the mod builds and runs here; not Minecraft's code.
package net.minecraft;

public final class class_3532 {
    private class_3532() {}

    public static float method_15374(float a) { return (float) Math.sin(a); }
    public static float method_15362(float a) { return (float) Math.cos(a); }
    public static float method_15355(float v) { return (float) Math.sqrt(v); }
    public static float method_48119(float v) { return (float) (1.0 / Math.sqrt(v)); }
    public static double method_15349(double y, double x) { return Math.atan2(y, x); }

    public static int method_15357(double v) { return (int) Math.floor(v); }
    public static int method_15375(float v) { return (int) Math.floor(v); }
    public static int method_15384(double v) { return (int) Math.ceil(v); }
    public static int method_15386(float v) { return (int) Math.ceil(v); }
    public static float method_22450(float v) { return v - (float) Math.floor(v); }

    public static int method_15340(int v, int lo, int hi) { return Math.min(Math.max(v, lo), hi); }
    public static float method_15363(float v, float lo, float hi) { return v < lo ? lo : Math.min(v, hi); }
    public static double method_15350(double v, double lo, double hi) { return v < lo ? lo : Math.min(v, hi); }

    public static float method_16439(float t, float a, float b) { return a + t * (b - a); }
    public static double method_16436(double t, double a, double b) { return a + t * (b - a); }

    // an angle in degrees brought into [-180, 180)
    public static float method_15393(float deg) {
        float d = deg % 360f;
        if (d >= 180f) d -= 360f;
        if (d < -180f) d += 360f;
        return d;
    }
    // interpolates between two angles in degrees the short way round
    public static float method_17821(float t, float a, float b) { return a + t * method_15393(b - a); }
}
