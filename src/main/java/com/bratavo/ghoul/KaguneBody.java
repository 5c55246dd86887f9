package com.bratavo.ghoul;

/**
 * What a kagune weighs, how far it leans its bearer, how the air drags on it, and how its limbs
 * swing.
 */
public final class KaguneBody {
    private KaguneBody() {}

    // ---- the body ---------------------------------------------------------------------------------

    /** The bearer's mass in kg. */
    public static final float BODY_KG = 65f;
    /** Gravity, blocks/s². */
    public static final float G = 32f;
    /** Air density, kg/m³. */
    public static final float RHO = 1.2f;
    /** Seconds per tick. */
    public static final float TICK = 0.05f;
    /** Drag coefficient across a limb. */
    public static final float CD_ACROSS = 1.0f;
    /** Drag coefficient along a limb. */
    public static final float CD_ALONG = 0.10f;
    public static final float TONE = 0.89f;

    /** The bearer's lever in {@link #lean}. */
    public static final float BODY_CENTRE = 1.0f;

    /** Mass of one limb in kg, per kind. */
    public static float limbKg(KaguneKind kind) {
        return switch (kind) {
            case RIZE -> 12f;
            case YAMORI -> 30f;
            case NISHIKI -> 25f;
            case TSUKIYAMA -> 28f;
            case TOUKA -> 1.5f;
            case AYATO -> 2f;
        };
    }

    /** Simultaneous limbs. */
    public static int limbs(KaguneKind kind) {
        return switch (kind) {
            case RIZE, TOUKA, AYATO -> 4;
            case YAMORI -> 2;
            case NISHIKI, TSUKIYAMA -> 1;
        };
    }

    /**
     * How much of the standard limb this stage carries: thickness² × length, capped at 3.
     */
    public static float growth(KaguneStage stage) {
        // Thickness 1.2 and length 1.5 give 2.16. Anything above 3 counts as 3.
        return Math.min(3f, stage.thickness() * stage.thickness() * stage.length());
    }

    /**
     * A kagune's mass in kg — limb mass × limbs × growth.
     */
    public static float mass(KaguneKind kind, KaguneStage stage) {
        // RIZE at growth 1 weighs 12·4·1 = 48 kg.
        return limbKg(kind) * limbs(kind) * growth(stage);
    }

    /** Distance from the bearer's body to the limbs' combined mass, per kind. */
    public static float reach(KaguneKind kind) {
        return switch (kind) {
            case RIZE, YAMORI -> 0.35f;
            case TSUKIYAMA -> 0.40f;
            case NISHIKI -> 0.50f;
            case AYATO, TOUKA -> 0.25f;
        };
    }

    /**
     * How far the kagune leans its bearer, in radians: the asin of the limbs' moment against the
     * whole body's, capped at asin(0.5).
     */
    public static float lean(KaguneKind kind, KaguneStage stage) {
        float m = mass(kind, stage);
        // RIZE at growth 1 gives 48·0.35/113 = 0.149, about 0.149 rad. The cap asin(0.5) is about
        // 0.524 rad, or 30°.
        return (float) Math.asin(Math.min(0.5, m * reach(kind) / ((BODY_KG + m) * BODY_CENTRE)));
    }

    /**
     * Frontal area presented to the air, m², per kind.
     */
    public static float area(KaguneKind kind) {
        return switch (kind) {
            case RIZE -> 0.625f;
            case YAMORI -> 0.78000003f;
            case NISHIKI -> 1.05f;
            case TSUKIYAMA -> 0.80f;
            case AYATO -> 1.00f;
            case TOUKA -> 1.40f;
        };
    }

    /**
     * Air drag force, {@code ½·ρ·Cd·A·v²}.
     */
    public static float drag(float cd, float area, float speed) {
        return 0.5f * RHO * cd * area * speed * speed;
    }

    /**
     * The angle a limb trails behind at this speed: the atan of cross drag against the limb's
     * weight.
     */
    public static float trail(KaguneKind kind, float speed) {
        // At zero speed there is no drag, so the trail angle is 0. It approaches π/2 as drag
        // outgrows the weight.
        return (float) Math.atan(drag(CD_ACROSS, area(kind), speed) / (limbKg(kind) * G));
    }

    /**
     * Air drag rate on a limb, {@code ½·ρ·A / (m·thickness)}, with thickness floored at 0.5.
     */
    public static float air(KaguneKind kind, KaguneStage stage) {
        float g = stage.thickness();
        // The 0.5 floor keeps a thin stage from more than doubling the drag rate.
        return 0.5f * RHO * area(kind) / (limbKg(kind) * Math.max(0.5f, g));
    }

    /** How much a limb sags per tick. */
    public static float sag() {
        return 0.008800002f;
    }

    // ---- the heartbeat -----------------------------------------------------------------------------

    /**
     * The root's swing frequency, Hz. Raised by 30% when tense or striking, and by the square root
     * of a strike above one.
     */
    public static float rootHz(KaguneKind kind, boolean fever, float strike) {
        float hz = switch (kind) {
            case RIZE -> 2.3f;
            case YAMORI -> 1.3f;
            case NISHIKI -> 1.8f;
            case TSUKIYAMA -> 1.7f;
            case TOUKA -> 1.6f;
            case AYATO -> 1.8f;
        };
        // A strike above 1 gets both the 1.3 factor and the square root. RIZE at strike 4 gives
        // 2.3·1.3·2 = 5.98 Hz.
        return hz * (fever || strike > 1f ? 1.3f : 1f) * (float) Math.sqrt(Math.max(1f, strike));
    }

    /**
     * The tip's swing frequency: a per-kind share of the root's. A strike raises the share to at
     * least 0.85.
     */
    public static float tipHz(KaguneKind kind, boolean fever, float strike) {
        float share = switch (kind) {
            case RIZE -> 0.72f;
            case YAMORI -> 0.58f;
            case NISHIKI -> 0.60f;
            case TSUKIYAMA -> 0.76f;
            case TOUKA -> 0.62f;
            case AYATO -> 0.83f;
        };
        // RIZE at strike 4 gives 5.98·0.85 = 5.08 Hz. At strike 1 without fever it gives 2.3·0.72
        // = 1.66 Hz.
        return rootHz(kind, fever, strike) * (strike > 1f ? Math.max(share, 0.85f) : share);
    }

    /**
     * Damping ratio per kind.
     */
    public static float zeta(KaguneKind kind, boolean fever) {
        float z = switch (kind) {
            case RIZE -> 0.95f;
            case YAMORI -> 0.65f;
            case TOUKA -> 0.50f;
            case NISHIKI -> 0.68f;
            case TSUKIYAMA -> 0.70f;
            case AYATO -> 0.70f;
        };
        return fever ? z * 1.2f : z; // tense limbs damp 20% harder
    }

    /**
     * Angular frequency per tick, ω = 2πf·dt.
     */
    public static float omega(float hz) {
        // 1 Hz gives 2π·0.05, about 0.314 rad per tick.
        return (float) (2.0 * Math.PI * hz * TICK);
    }

    /** Pull for a spring at this frequency, {@code k = ω²}. */
    public static float pull(float hz) {
        float w = omega(hz);
        return w * w;
    }

    /**
     * Velocity retention for the spring's drag over {@code ticks}.
     *
     * <pre>{@code
     * keep(hz, zeta, ticks) = e^(-2·ζ·ω·ticks)
     * }</pre>
     */
    public static float keep(float hz, float zeta, float ticks) {
        // 1 Hz with ζ 0.5 over one tick keeps e^-0.314, about 0.73 of the velocity.
        return (float) Math.exp(-2.0 * zeta * omega(hz) * ticks);
    }

    // ---- time in the air ----------------------------------------------------------------------------

    /**
     * Ticks for a body to sink {@code depth} blocks, falling at {@code v0} now, under vanilla's
     * gravity and drag; {@code cap + 1} when it does not get there within {@code cap} ticks.
     */
    public static int ticksToGround(double depth, double v0, int cap) {
        // With a depth of 0 or less, this returns 1 on the first tick.
        double y = 0, v = v0;
        for (int t = 1; t <= cap; t++) {
            // Move first, then update velocity, in that order. From rest the first tick moves
            // nothing.
            y += v;
            if (-y >= depth) return t;
            // Gravity of 0.08 is taken off before the 0.98 drag is applied.
            v = (v - 0.08) * 0.98;
        }
        return cap + 1;
    }
}
