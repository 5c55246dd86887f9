package com.bratavo.ghoul;

import net.minecraft.class_3532;

public final class YamoriExtend {
    private static final float OUT  = 3f;
    private static final float HOLD = 1.5f;
    private static final float BACK = 5f;

    public static final float GIRTH = 0.3f;

    private YamoriExtend() {
    }

    /** Shoulder node the arm is stretched from. */
    public static final float[] SHOULDER = { 0f, 1.52f, 0.33f };
    private static final float COIL_DEPTH = 0.14f;
    private static final float COIL = 2.5f;
    public static final float BLOW = 1.35f;

    // Per-motion hit table: { tick of impact, peak length multiplier }.
    private static float[][] hits(KaguneMotion m) {
        return switch (m) {
            // Each row is { impact tick, peak multiplier }. Motions not listed get null and keep
            // length 1.
            case TITAN_SMASH, CRUSH -> new float[][] { { 7f, 1.55f }, { 14f, 1.75f } };
            case SWEEP -> new float[][] { { 10f, 1.6f } };
            case RAMPAGE, EXECUTION -> new float[][] { { 4f, 1.4f }, { 10f, 1.5f }, { 16f, 1.55f }, { 23f, 1.8f } };
            case SWAT -> new float[][] { { 8f, 1.6f } };
            case LAUNCHER -> new float[][] { { 7f, 1.5f } };
            case GROUND_BREAK -> new float[][] { { 12f, 1.3f } };
            case LEAP -> new float[][] { { 20f, 1.3f } };
            case LAUNCHER_SLAM -> new float[][] { { 9f, 1.5f } };
            case TITAN_PUNCH -> new float[][] { { 13f, 1.7f } };
            case IMPALE -> new float[][] { { 7f, 1.7f } };
            case KAKUJA_THROUGH -> new float[][] { { 12f, 1.6f } };
            default -> null;
        };
    }

    /** Length multiplier for {@code motion} at {@code t}: extends at each hit, coils shorter just before. */
    public static float at(KaguneMotion motion, float t) {
        float[][] h = hits(motion);
        if (h == null) return 1f;
        float quake = 1f, squeeze = 0f;
        for (float[] beat : h) {
            float d = t - beat[0];
            // Peaks from several beats are combined with max, not summed, so overlapping beats
            // never push past the largest multiplier.
            quake = Math.max(quake, 1f + (beat[1] - 1f) * pulse(d));
            squeeze = Math.max(squeeze, coil(d));
        }
        // Any active pulse overrides the coil. Otherwise the arm shortens by at most 14%, down to
        // 0.86.
        return quake > 1f ? quake : 1f - 0.14f * squeeze;
    }

    /** Length multiplier around a single blow landing at {@code completed}. */
    public static float blow(float t, float completed) {
        float d = t - completed;
        // The peak is 1.35 (BLOW) and the deepest coil is 1 - 0.084 = 0.916. The switch happens at
        // d = -3, where the coil is already 0.
        return d < -3f ? 1f - 0.08400001f * coil(d) : 1f + 0.35000002f * pulse(d);
    }

    /** Thickness for a given length scale: thins slightly when stretched, thickens when shortened. */
    public static float girth(float scale) {
        // Length changes in either direction thicken the arm. Scale 1.6 gives 1.18, and scale 0.9
        // gives 1.12.
        return scale >= 1f ? 1f + (scale - 1f) * GIRTH : 1f + (1f - scale) * 1.2f;
    }

    // Wind-up curve in the window before a hit's rise: sine up, then cosine back to 0.
    private static float coil(float d) {
        // x runs from 0 to 1 for d between -5.5 and -3. The peak at x = 0.7 falls at d = -3.75,
        // and the coil ends exactly where the pulse rise begins.
        float x = (d + 3f + COIL) / COIL;
        if (x <= 0f || x >= 1f) return 0f;
        return x < 0.7f ? class_3532.method_15374(x / 0.7f * 1.5707964f)
                        : class_3532.method_15362((x - 0.7f) / 0.3f * 1.5707964f);
    }

    // Rise over 3 ticks into impact, hold 1.5 ticks, decay over 5 ticks.
    private static float pulse(float d) {
        if (d < -3f || d > 6.5f) return 0f;
        // A smoothstep eased by (0.6 + 0.4u). At d = -1.5, u = 0.5 gives 0.5 × 0.8 = 0.4, so SWEEP
        // is 1.24 long at t = 8.5.
        if (d < 0f) { float u = 1f + d / 3f; return u * u * (3f - 2f * u) * (0.6f + 0.4f * u); }
        if (d <= 1.5f) return 1f;
        float u = 1f - (d - 1.5f) / 5f;
        return class_3532.method_15363(u * u * (3f - 2f * u), 0f, 1f);
    }

    /** Scales the point at {@code q[o..o+2]} away from {@link #SHOULDER} by {@code k}. */
    public static float[] stretch(float[] q, int o, float k) {
        // Returns a new array. The caller must supply at least o + 3 elements, and k = 1
        // reproduces the point.
        return new float[] {
            SHOULDER[0] + (q[o] - SHOULDER[0]) * k,
            SHOULDER[1] + (q[o + 1] - SHOULDER[1]) * k,
            SHOULDER[2] + (q[o + 2] - SHOULDER[2]) * k
        };
    }
}
