package com.bratavo.client.kagune;

import com.bratavo.ghoul.KaguneKind;
import com.bratavo.ghoul.KaguneMotion;
import com.bratavo.ghoul.KaguneStage;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_3532;
import net.minecraft.class_4587;

import org.joml.Matrix4f;
import org.joml.Quaternionf;
import org.joml.Vector3f;

/**
 * Turns a {@link KaguneVisual} into posed {@link LimbFrames} and hands them to a {@link Painter}.
 * All scratch state is static and reused.
 */
@Environment(EnvType.CLIENT)
public final class KaguneRig {

    /** What "draw these dynamic tentacle frames" means; lets the geometry code stay render-API-agnostic. */
    @Environment(EnvType.CLIENT)
    public interface Painter {
        /** Paints a skinned live tentacle. */
        void limb(String model, LimbFrames frames, float scale, int enhancement,
                float[] tint, float[] glow, float[] params);
        /** Paints a rigid piece placed by a matrix, e.g. a limb-root cap. */
        void rigid(String mesh, Matrix4f pose, int enhancement,
                float[] tint, float[] glow, float[] params);

        /** Sets the pose the next pieces are placed in. */
        void pose(class_4587.class_4665 pose);

        /**
         * Sets the kakuja deformation for the pieces that follow, or clears it with null. Painters
         * that cannot deform draw the pieces as they are.
         */
        default void deform(KakujaDeform deform) {
        }

        /** Called when painting is done. */
        default void finish() {
        }

        /** Paints a trail behind a chain. */
        default void trail(Chain chain, float partialTick, int colourRgb) {
        }
    }

    /** Frames sampled per body tentacle. */
    private static final int FRAMES = 48;

    /**
     * Holds chain nodes before building frames, so no chain passed in may have more than 32 nodes.
     */
    private static final Vector3f[] NODES = new Vector3f[32];
    /**
     * LIMB, ARM and PLACE are rebuilt for every tentacle, feather and cap. A Painter must finish
     * with them before returning and must not keep the reference. Calls into this class must not
     * overlap, because all scratch state is shared.
     */
    private static final LimbFrames LIMB = new LimbFrames();
    private static final float[] TINT = {1f, 1f, 1f, 1f};
    private static final float[] GLOW = {1f, 0.1f, 0.1f, 0f};
    private static final float[] SKIN = {1f, 1f, 1f, 0f};
    private static final Matrix4f PLACE = new Matrix4f();
    /** Depth of the back plane where the root caps sit. */
    private static final float BACK_Z = 0.146f;
    private static final float ROOT_X = 0.25f;
    private static final float ROOT_Y = 0.185f;
    private static final float TORSO_X = 0.25f;
    private static final LimbFrames ARM = new LimbFrames();
    private static final Vector3f FACING = new Vector3f();
    private static final Vector3f AXIS = new Vector3f();
    private static final Vector3f BACK = new Vector3f();
    private static final float BLADE_LENGTH = 3.1f;
    private static final float BLADE_ARM = 0.8f;

    /**
     * The way the guard coil faces, as a unit vector in the blade arm's own frame. The arm blade's
     * callers write it before painting; at rest it is the model's forward, -Z.
     */
    static final Vector3f GUARD_FACE = new Vector3f(0f, 0f, -1f);
    /**
     * Whether the arm under the next blade bends at the elbow. When set, ELBOW holds the forearm's
     * turn and ELBOW_AT its pivot in the arm's frame, in blocks; the blade past the elbow follows
     * the forearm.
     */
    static boolean ELBOW_ON;
    static final Quaternionf ELBOW = new Quaternionf();
    static final Vector3f ELBOW_AT = new Vector3f();
    private static final Quaternionf TURN = new Quaternionf();
    private static final Quaternionf BEND = new Quaternionf();
    private static final Vector3f FACE = new Vector3f();
    private static final Vector3f POINT = new Vector3f();
    private static final Vector3f ORIENT = new Vector3f();
    /** How far either side of the elbow the blade eases from the arm's turn into the forearm's. */
    private static final float ELBOW_BLEND = 0.05f;

    static {
        for (int i = 0; i < NODES.length; i++) NODES[i] = new Vector3f();
    }

    private KaguneRig() {
    }

    /** The model id for a kagune kind. */
    public static String model(KaguneKind kind) { return kind.id(); }

    /** Rest length of a body tentacle before stage scaling. */
    private static float restLength(KaguneKind kind) {
        // Rize tentacles rest shorter, so the same chain length reads as more stretched and
        // thinner.
        return switch (kind) {
            case RIZE -> 4.6f;
            default -> 5.0f;
        };
    }

    // ------------------------------------------------------------------- kagune bodies

    /** Heartbeat pulse at the root. */
    public static float pulse(KaguneVisual v, float partialTick) {
        return v.beat(partialTick, 0f);
    }

    /**
     * A tendon's "life": gentle swelling along its length, from the whole-body inhale plus a
     * small heartbeat wave offset per tentacle.
     */
    static float breath(KaguneVisual v, float partialTick, float u, int c) {
        return 1f + 0.025f * v.inhale(partialTick, u * 0.18f + c * 0.07f)
                + 0.030f * v.beat(partialTick, u * 0.33f + c * 0.02f);
    }

    /** Builds and feeds every body tentacle frame list for one entity. */
    public static void paintBody(KaguneVisual v, float partialTick, Painter painter) {
        float deploy = v.deploy(partialTick);
        // Below this deploy nothing is painted at all, not even the root caps.
        if (deploy <= 0.001f) return;
        switch (v.kind) {
            case RIZE, YAMORI, NISHIKI -> limbs(v, partialTick, deploy, painter);
            case TOUKA, AYATO -> wings(v, partialTick, deploy, painter);
            case TSUKIYAMA -> cords(v, partialTick, deploy, painter);
            default -> {
            }
        }
    }

    /** Deploy overshoot: the kagune swells slightly past 1 late in deployment and settles by 1. */
    static float burst(float deploy) {
        // Below deploy 0.68 this returns 1. At 0.84, k = 0.5 and the result is 1 + 0.16 * 1 * 0.75
        // = 1.12. At deploy 1, sin(π) = 0, so it settles back to exactly 1.
        float k = class_3532.method_15363((deploy - 0.68f) / 0.32f, 0f, 1f);
        return 1f + 0.16f * class_3532.method_15374(k * (float) Math.PI) * (1f - 0.5f * k);
    }

    /** Rize / Yamori / Nishiki: tendrils growing out of the back. */
    private static void limbs(KaguneVisual v, float partialTick, float deploy, Painter painter) {
        KaguneKind kind = v.kind;
        KaguneStage stage = v.stage();
        float time = v.age + partialTick;
        // Thickness bloom: tendrils reach full girth early in deployment.
        float thick0 = stage.thickness() * v.swell(partialTick) * Math.min(1f, deploy * 4f) * burst(deploy);
        // A Rize with two or fewer tentacles gets 12% more girth.
        if (kind == KaguneKind.RIZE && v.count() <= 2) thick0 *= 1.12f;
        if (v.firstPerson) thick0 *= 0.5f; // trim close to the camera
        float wave = v.wave(partialTick);
        float blaze = Math.max(v.blaze(partialTick), v.flare(partialTick));
        float grown = KaguneShapes.grown(deploy);
        // Glow strength follows the heartbeat, boosted while blazing.
        look(v, (0.25f + 0.75f * pulse(v, partialTick)) + 1.6f * blaze);

        String model = v.model != null ? v.model : model(kind);
        // First person shows at most 4 tentacles.
        int visible = v.firstPerson ? Math.min(4, v.chains.length) : v.chains.length;
        // Trails are fed before the tendons themselves.
        if (!v.firstPerson) for (int c = 0; c < visible; c++) painter.trail(v.chains[c], partialTick, v.glowColor());
        for (int c = 0; c < visible; c++) {
            Chain chain = v.chains[c];
            for (int i = 0; i < chain.n; i++) chain.at(i, partialTick, NODES[i]);
            LIMB.build(NODES, chain.n, FRAMES);
            // A fixed per-tentacle twist so neighbouring cross sections don't line up.
            roll(LIMB, c * 2.4f + 0.6f);

            // Thinner when stretched (volume conservation), thicker at rest.
            float stretch = LIMB.length / Math.max(0.1f, restLength(kind) * stage.length() * grown);
            // Girth goes with stretch^-0.5, clamped to 0.7..1.1. A stretch of 4 gives 0.5, clamped
            // up to 0.7. A stretch of 0.81 gives about 1.11, clamped down to 1.1.
            float girth = thick0 * class_3532.method_15363((float) Math.pow(stretch, -0.5), 0.7f, 1.1f);

            for (int k = 0; k < LIMB.count; k++) {
                float along = LIMB.along(k);
                // u runs from 1 - grown at the root to 1 at the tip. With grown = 0.5 the limb
                // covers u 0.5..1, so a partly grown tendon shows only the outer part of the
                // pattern.
                float u = 1f - grown + along * grown; // 1 at the tip
                float t = girth;
                // Nishiki: halved girth between the root and the wound point.
                if (kind == KaguneKind.NISHIKI && !v.firstPerson) {
                    // split rises from 0 at along = wound - 0.06 to 1 at wound + 0.12. tail is 1
                    // at the root and 0 from along 0.12. Only where both are near 0 does girth
                    // drop to half.
                    float split = class_3532.method_15363((along - v.wound + 0.06f) / 0.18f, 0f, 1f);
                    float tail = class_3532.method_15363(1f - along / 0.12f, 0f, 1f);
                    t *= class_3532.method_16439(KaguneShapes.ease(Math.max(split, tail)), 0.5f, 1f);
                }
                // Per-tendon breathing.
                t *= breath(v, partialTick, u, c);
                // Blood glow: a travelling bulge while a wave runs, otherwise a faint periodic pulse.
                float lum = 0f;
                if (wave >= 0f) { // active wave: a bulge at the wave position
                    float d = Math.abs(u - wave) / 0.2f;
                    if (d < 1f) {
                        float w = KaguneShapes.ease(1f - d);
                        t *= 1f + 0.2f * w;
                        lum = w;
                    }
                } else { // idle: a faint pulse climbing each limb every few seconds
                    float period = 97f;
                    // The c * 41 offset staggers the limbs. The pulse runs for 14 of every 97
                    // ticks. pu sweeps from -0.1 to 1.1, so the bump enters and leaves the limb
                    // whole.
                    float ph = (time + c * 41f) % period;
                    if (ph < 14f) {
                        float pu = (ph / 14f) * 1.2f - 0.1f;
                        float d = Math.abs(u - pu) / 0.13f;
                        if (d < 1f) {
                            float w = KaguneShapes.ease(1f - d);
                            t *= 1f + 0.07f * w;
                            lum = 0.35f * w;
                        }
                    }
                }
                // Baseline glow on the heartbeat, stronger with arousal.
                lum = Math.max(lum, (0.12f + 0.18f * v.arousal) * v.beat(partialTick, u * 0.33f + c * 0.02f));
                LIMB.thickness(k, t);
                LIMB.blood(k, lum);
            }
            painter.limb(KaguneGpu.variant(model, c), LIMB, grown, stage.ordinal(), TINT, GLOW, SKIN);
        }
        // One root cap framing all the tendon roots.
        if (!v.firstPerson) wound(v, partialTick, deploy, time, stage, model + "_root", painter);
    }

    /** Places the rigid root cap over the spread of the tendon roots. */
    private static void wound(KaguneVisual v, float partialTick, float deploy, float time,
                              KaguneStage stage, String model, Painter painter) {
        float minX = Float.MAX_VALUE;
        float maxX = -Float.MAX_VALUE;
        float minY = Float.MAX_VALUE;
        float maxY = -Float.MAX_VALUE;
        for (Chain chain : v.chains) {
            chain.at(0, partialTick, BACK);
            minX = Math.min(minX, BACK.x);
            maxX = Math.max(maxX, BACK.x);
            minY = Math.min(minY, BACK.y);
            maxY = Math.max(maxY, BACK.y);
        }
        // This is true only when there are no chains; nothing is drawn then.
        if (minX > maxX) return;
        float sizeX = stage.thickness();
        float xs = Math.min(0.27f, (maxX - minX) * 0.5f + 0.17f * sizeX);
        float ys = Math.min(0.21f, (maxY - minY) * 0.5f + 0.15f * sizeX);
        // Caps the centre so that centreY + ys never exceeds 0.8.
        float centerY = Math.min((minY + maxY) * 0.5f, 0.8f - ys); // never breach the top edge
        float grow = KaguneShapes.ease(Math.min(1f, deploy * 4f));
        // Heaves outward while the tendons are still growing, plus a small heartbeat.
        float pull = 1f - KaguneShapes.grown(deploy);
        // pull is 1 - grown, so the heave fades as the tendons finish growing. Only the heartbeat
        // term is left at full deployment.
        float crush = 0.45f * pull + 0.25f * pull * class_3532.method_15374(time * 1.4f)
                + 0.07f * pulse(v, partialTick);
        // xs / ROOT_X turns a mesh extent of ROOT_X into the wanted half-width xs; likewise for ys
        // and ROOT_Y. The cap starts at 55% of its width and height and reaches full size by
        // deploy 0.25.
        PLACE.identity().translate((minX + maxX) * 0.5f, centerY, BACK_Z)
                .scale(xs / ROOT_X * (0.55f + 0.45f * grow),
                       ys / ROOT_Y * (0.55f + 0.45f * grow),
                       grow * (1f + crush) * (0.9f + 0.1f * sizeX));
        painter.rigid(model, PLACE, stage.ordinal(), TINT, GLOW, SKIN);
    }

    /** Touka / Ayato: feathers fanned along arm chains. */
    private static void wings(KaguneVisual v, float partialTick, float deploy, Painter painter) {
        KaguneKind kind = v.kind;
        boolean ayato = kind == KaguneKind.AYATO;
        KaguneStage stage = v.stage();
        float time = v.age + partialTick;
        int feathers = KaguneShapes.feathers(kind);
        // One arm: its root chain plus this many feather chains.
        int stride = feathers + 1;
        float blaze = Math.max(v.blaze(partialTick), v.flare(partialTick));
        look(v, (0.35f + 0.65f * pulse(v, partialTick)) + 1.5f * blaze);
        float thickScale = stage.thickness() * v.swell(partialTick) * Math.min(1f, deploy * 2f) * burst(deploy);
        float unfurl = KaguneShapes.ease((deploy - 0.45f) / 0.55f);
        float scale = Math.max(0.02f, KaguneShapes.ease(Math.min(1f, deploy * 1.5f)));

        String id = v.model != null ? v.model : kind.id();
        // Only whole arms are drawn. Trailing chains that don't fill a full stride of root plus
        // feathers are ignored.
        for (int base = 0; base + stride <= v.chains.length; base += stride) {
            // Touka at stage I keeps only its first arm.
            if (kind == KaguneKind.TOUKA && base != 0 && stage == KaguneStage.I) continue;
            Chain arm = v.chains[base];
            for (int i = 0; i < arm.n; i++) arm.at(i, partialTick, NODES[i]);
            ARM.build(NODES, arm.n, 32);

            // Everything but Touka draws the arm tendon and its root cap.
            if (kind != KaguneKind.TOUKA) {
                for (int k = 0; k < ARM.count; k++) {
                    float t = thickScale * breath(v, partialTick, ARM.along(k), base);
                    ARM.thickness(k, t);
                    ARM.blood(k, 0.6f * blaze);
                }
                painter.limb(id + "_arm", ARM, scale, stage.ordinal(), TINT, GLOW, SKIN);
                if (!v.firstPerson) {
                    float grow = KaguneShapes.ease(Math.min(1f, deploy * 4f));
                    PLACE.identity().translate(NODES[0].x, NODES[0].y + 0.02f, BACK_Z)
                            .scale(0.5f * (0.55f + 0.45f * grow), 0.55f * (0.55f + 0.45f * grow),
                                    0.55f * grow * (1f + 0.07f * pulse(v, partialTick)));
                    painter.rigid(id + "_root", PLACE, stage.ordinal(), TINT, GLOW, SKIN);
                }
            }

            int feathersHere = stride - 1;
            boolean primary = kind == KaguneKind.TOUKA && base == 0;
            // How many feathers show grows with the stage.
            int release = ayato ? Math.min(feathersHere, 6 + 2 * stage.ordinal())
                    : kind == KaguneKind.TOUKA
                            ? Math.min(feathersHere, (primary ? 4 : 2) + stage.ordinal())
                            : Math.min(feathersHere, 5 + stage.ordinal());
            // Touka's secondary arms are smaller; Touka feathers grow with the stage.
            float taper = primary ? 1f : kind == KaguneKind.TOUKA ? 0.65f : 1f;
            // Touka feathers grow from 0.82 at ordinal 0 to 1.0 at ordinal 2.
            float gen = kind == KaguneKind.TOUKA ? 0.82f + 0.09f * stage.ordinal() : 1f;
            for (int s = 0, released = release; s < released; s++) {
                // Spread the shown feathers evenly across the full set.
                int f = released > 1 ? Math.round((float) (s * (feathersHere - 1)) / (released - 1)) : feathersHere / 2;
                Chain feather = v.chains[base + 1 + f];
                for (int i = 0; i < feather.n; i++) {
                    feather.at(i, partialTick, NODES[i]);
                    if (kind == KaguneKind.TOUKA) {
                        // Touka's feathers quiver toward the tip, more while blazing.
                        float n = feather.n - 1f;
                        // The quiver grows with (i/n)², so node 0 never moves and the tip moves
                        // most.
                        float shiver = (0.003f + 0.045f * blaze) * (i / n) * (i / n);
                        NODES[i].add(shiver * class_3532.method_15374(time * 2.3f + f * 0.5f + i),
                                     shiver * class_3532.method_15374(time * 2.9f + f * 0.3f + i * 1.3f), 0f);
                    }
                }
                // This guard keeps a single-feather kind from dividing by zero; that feather sits
                // at the middle.
                float along = feathers > 1 ? f / (float) (feathers - 1) : 0.5f;
                // Where along the arm this feather attaches.
                float farAlong = (ayato ? 0.14f + 0.86f * along : 0.1f + 0.45f * along) * (ARM.count - 1);
                int attach = Math.round(farAlong);
                // Arm tangent around the attach point (both vectors are overwritten below).
                ARM.centre(Math.min(attach + 1, ARM.count - 1), AXIS).sub(ARM.centre(Math.max(attach - 1, 0), BACK));
                BACK.set(NODES[feather.n - 1]).sub(NODES[0]); // this feather's curl
                // The feather faces perpendicular to its curl and a fixed axis.
                AXIS.set(1f, 0f, 0f); // touka
                if (ayato) AXIS.set(0f, 1f, 0f); // ayato
                AXIS.cross(BACK, FACING);
                // If the curl is parallel to the fixed axis, the cross product vanishes. Facing
                // then falls back to +Z so normalize never sees a zero vector.
                if (FACING.lengthSquared() < 1e-8f) FACING.set(0f, 0f, 1f);
                FACING.normalize();
                LIMB.build(NODES, feather.n, 14, FACING);
                // Middle feathers are the largest.
                float spread = ayato
                        ? 1.05f + 0.35f * class_3532.method_15374((float) Math.PI * along)
                        : 0.92f + 0.22f * class_3532.method_15374((float) Math.PI * along);
                float blades = spread * (0.3f + 0.7f * unfurl) * thickScale * (taper * gen);

                for (int k = 0; k < LIMB.count; k++) {
                    float u = LIMB.along(k);
                    float t = blades;
                    if (!ayato) {
                        // A ripple travelling along the feather.
                        t *= 1f + (ayato ? 0.14f : 0.08f) * u * class_3532.method_15374(u * 12f
                                + (base + f * (ayato ? 1f : 0.4f)) * 1.3f - time * 0.35f);
                    } else {
                        // Crystal feathers swell toward the tip while blazing.
                        t *= 0.88f + (0.12f + 0.25f * u) * blaze;
                    }
                    // Crystal feathers breathe at a quarter of the strength.
                    t *= ayato ? 1f + 0.25f * (breath(v, partialTick, u, base + f) - 1f)
                               : breath(v, partialTick, u, base + f);
                    LIMB.thickness(k, t);
                    LIMB.blood(k, Math.max(blaze * u, ayato ? 0f : 0.3f * pulse(v, partialTick) * u));
                }
                painter.limb(KaguneGpu.variant(id + "_feather", f), LIMB, 1f, stage.ordinal(), TINT, GLOW, SKIN);
            }
        }
    }

    /** Tsukiyama: a short fixed cord with a root cap on each side of the back. */
    private static void cords(KaguneVisual v, float partialTick, float deploy, Painter painter) {
        KaguneStage stage = v.stage();
        float time = v.age + partialTick;
        look(v, 0.3f + 0.7f * pulse(v, partialTick)
                + 1.5f * Math.max(v.blaze(partialTick), v.flare(partialTick)));
        float deployE = KaguneShapes.ease(Math.min(1f, deploy * 2.5f));
        for (int c = 0; c < v.count(); c++) {
            // With more than two cords, every cord after the first is drawn on the same right-hand
            // path.
            float sgn = c == 0 ? -1f : 1f; // first cord on the left, the rest on the right
            // A fixed curled path out of the back.
            NODES[0].set(sgn * 0.16f, 0.26f, 0.13f);
            NODES[1].set(sgn * 0.31f, 0.1f, 0.27f);
            NODES[2].set(sgn * 0.44f, -0.07f, 0.14f);
            NODES[3].set(sgn * 0.37f, 0f, 0f);
            LIMB.build(NODES, 4, 16);
            for (int k = 0; k < LIMB.count; k++) {
                // The right cord breathes with phase index 0 and the left with 1.
                LIMB.thickness(k, deployE * stage.thickness()
                        * breath(v, partialTick, LIMB.along(k), sgn > 0f ? 0 : 1));
            }
            painter.limb("tsukiyama_cord", LIMB, 1f, stage.ordinal(), TINT, GLOW, SKIN);
            // Root cap where the cord leaves the back.
            if (!v.firstPerson) {
                PLACE.identity().translate(sgn * 0.16f, 0.28f, BACK_Z)
                        .scale(0.42f * deployE, 0.5f * deployE,
                                0.5f * deployE * (1f + 0.07f * pulse(v, partialTick)));
                painter.rigid("tsukiyama_root", PLACE, stage.ordinal(), TINT, GLOW, SKIN);
            }
        }
    }

    // ------------------------------------------------------------------- wing bands

    /** Each wing's strip is cut into this many bands along the run of its feathers. */
    private static final int BANDS = 4;

    /** Touka's wing band as posed at the end of this tick. */
    static boolean wingBand(KaguneVisual v, int side, int band, Matrix4f out) {
        return wingBand(v, side, band, 1f, out);
    }

    /** Touka's wing band as posed at {@code partialTick}; see {@link #band}. */
    static boolean wingBand(KaguneVisual v, int side, int band, float partialTick, Matrix4f out) {
        return band(v, side, band, partialTick, false, out);
    }

    /** Ayato's wing band as posed at the end of this tick. */
    static boolean ayatoWingBand(KaguneVisual v, int side, int band, Matrix4f out) {
        return ayatoWingBand(v, side, band, 1f, out);
    }

    /** Ayato's wing band as posed at {@code partialTick}; see {@link #band}. */
    static boolean ayatoWingBand(KaguneVisual v, int side, int band, float partialTick, Matrix4f out) {
        return band(v, side, band, partialTick, true, out);
    }

    /**
     * Writes into {@code out} the placement of one wing band, from the band's own space into the
     * body space the chains live in. Side 0 is the left wing and 1 the right. The band's origin
     * sits where its share of the feathers starts along the wing's arm chain, its x axis (pointing
     * out to its side) turns to follow the arm over that share, and it grows with the wing as
     * {@link #wings} grows the arm. False, leaving {@code out} alone, when that wing is not out:
     * the kagune is retracted, the side has no wing, or the band index is not 0 to 3.
     */
    private static boolean band(KaguneVisual v, int side, int band, float partialTick, boolean ayato,
                                Matrix4f out) {
        float deploy = v.deploy(partialTick);
        if (deploy <= 0.001f || band < 0 || band >= BANDS) return false;
        float sgn = side == 0 ? -1f : 1f;
        // As in KaguneShapes.wing: Ayato's first wing is on the left, Touka's on the right.
        int wing = ayato ? side : 1 - side;
        // Touka at stage I keeps only its first wing, as wings() draws it.
        if (!ayato && wing != 0 && v.stage() == KaguneStage.I) return false;
        // A single-winged kagune has no chains for its second wing.
        int stride = KaguneShapes.feathers(v.kind) + 1;
        if ((wing + 1) * stride > v.chains.length) return false;
        Chain arm = v.chains[wing * stride];
        // The share of the arm the feathers attach along, as in wings(): 0.14 to 1 for Ayato,
        // 0.10 to 0.55 for Touka, cut into four equal runs.
        float from = ayato ? 0.14f : 0.10f;
        float run = ayato ? 0.86f : 0.45f;
        along(arm, from + run * band / BANDS, partialTick, BACK);
        along(arm, from + run * (band + 1) / BANDS, partialTick, AXIS).sub(BACK);
        // An arm with no length over the run leaves the band pointing straight out to its side.
        if (AXIS.lengthSquared() < 1e-8f) AXIS.set(sgn, 0f, 0f);
        AXIS.normalize();
        float scale = Math.max(0.02f, KaguneShapes.ease(Math.min(1f, deploy * 1.5f)));
        out.identity().translate(BACK)
                .rotate(TURN.rotationTo(sgn, 0f, 0f, AXIS.x, AXIS.y, AXIS.z))
                .scale(scale);
        return true;
    }

    /** The point {@code u} of the way from a chain's root to its tip, between its nodes. */
    private static Vector3f along(Chain chain, float u, float partialTick, Vector3f out) {
        float at = class_3532.method_15363(u, 0f, 1f) * (chain.n - 1);
        // Capped one short of the tip so i + 1 stays on the chain; u = 1 lands on the tip.
        int i = Math.min((int) at, chain.n - 2);
        chain.at(i, partialTick, out);
        chain.at(i + 1, partialTick, FACING);
        return out.lerp(FACING, at - i);
    }

    // ------------------------------------------------------------------- the arm blade

    /**
     * The arm blade: a sleeve over the forearm and a blade beyond it, posed by the current
     * motion (attacks, lunges, drills, flurries, fencing and guarding).
     */
    public static void paintArm(KaguneVisual v, float partialTick, float sgn, Painter painter) {
        float deploy = v.deploy(partialTick);
        if (deploy <= 0.001f) return;
        float time = v.age + partialTick;
        float animP = v.motionProgress(partialTick);
        float guard = tsukiGuard(v, partialTick);
        // Per-motion weights driving the blade pose.
        KaguneMotion mo = v.motion;
        float drill = mo == KaguneMotion.DRILL || mo == KaguneMotion.CORKSCREW
                ? class_3532.method_15374(animP * (float) Math.PI) : 0f;
        float cleave = mo == KaguneMotion.CLEAVE || mo == KaguneMotion.DISARM
                ? class_3532.method_15374(animP * (float) Math.PI)
                : mo == KaguneMotion.CROSS_CUT
                ? Math.abs(class_3532.method_15374(animP * (float) (Math.PI * 2))) : 0f;
        float lunge = mo == KaguneMotion.LUNGE || mo == KaguneMotion.HOOK
                || mo == KaguneMotion.FINISH ? class_3532.method_15374(animP * (float) Math.PI) : 0f;
        float flurryBeat = mo == KaguneMotion.FLURRY ? KaguneShapes.flurryBeat(v) : -1f;
        // Fencing jabs repeat on their own clock; flurry jabs follow the flurry beat.
        float fencing = mo == KaguneMotion.FENCING
                ? Math.abs(class_3532.method_15374((v.motionAge + partialTick) * (float) Math.PI / 4f)) * (1f - animP)
                : flurryBeat < 0f ? 0f : class_3532.method_15374((float) Math.PI * class_3532.method_15363(flurryBeat / 0.6f, 0f, 1f));
        // Each attack weight is one sine hump over its window: animP 0.08..0.63 for attacks 1 and
        // 2, and 0.12..0.67 for attack 3. It is 0 outside the window.
        float a1 = v.motion == KaguneMotion.ATTACK_1 ? class_3532.method_15374((float) Math.PI
                * KaguneShapes.ease(class_3532.method_15363((animP - 0.08f) / 0.55f, 0f, 1f))) : 0f;
        float a2 = v.motion == KaguneMotion.ATTACK_2 ? class_3532.method_15374((float) Math.PI
                * KaguneShapes.ease(class_3532.method_15363((animP - 0.08f) / 0.55f, 0f, 1f))) : 0f;
        float a3 = v.motion == KaguneMotion.ATTACK_3 ? class_3532.method_15374((float) Math.PI
                * KaguneShapes.ease(class_3532.method_15363((animP - 0.12f) / 0.55f, 0f, 1f))) : 0f;
        look(v, 0.3f + 0.7f * pulse(v, partialTick)
                + 1.5f * Math.max(v.blaze(partialTick), Math.max(v.flare(partialTick), 0.7f * drill)));
        float grow = KaguneShapes.ease(deploy);
        float thickness = Math.min(1f, grow * 1.5f) * v.stage().thickness() * burst(deploy);

        float rootX = sgn * 0.0625f;
        float rootY = -0.14f;
        // The sleeve grows upward from rootY to 0.7 as grow goes from 0 to 1.
        float sectionEnd = class_3532.method_16439(grow, rootY, 0.7f);
        // Sleeve thickness, thinner in first person.
        float anchor = Math.min(1f, grow * 1.5f) * (v.firstPerson ? 0.58f : 1f);
        int n = 40;
        float strike = Math.max(Math.max(a1, a2), Math.max(a3, Math.max(lunge, fencing)));
        // Blade reach: shorter while guarding, longer while striking.
        float prot = 2.4f * grow * v.stage().length() * (v.firstPerson ? 1.15f : 1f)
                * (1f - 0.35f * guard + 0.34f * cleave + 0.3f * strike
                        + 0.12f * lunge + 0.3f * drill);
        // Slow idle spin plus spin from attacks and drilling.
        float spin = sgn * (time * 0.035f % (float) (Math.PI * 2) + 6.3f * (a1 + a2 + a3)
                        + 9.4f * lunge + 4.4f * fencing
                        + time * 1.45f * drill % (float) (Math.PI * 2));
        // In third person the blade is carried bent back at rest and straightens during a motion.
        float carry = v.firstPerson ? 0f : 1f;
        if (!v.firstPerson && v.motion != KaguneMotion.NONE) {
            // The carried bend releases over the first 12% of a motion and returns over the last
            // 15%. It is zero in between.
            carry = animP < 0.12f ? 1f - animP / 0.12f : (animP > 0.85f ? (animP - 0.85f) / 0.15f : 0f);
        }
        carry = KaguneShapes.ease(carry);
        prot *= 1f - 0.45f * carry;
        float bend = v.firstPerson ? 0.58f : 0.95f * carry;
        float pushX = v.firstPerson ? -sgn * 0.1f : 0f;

        float by = class_3532.method_15362(bend);
        float bz = -class_3532.method_15374(bend);
        // 0.8 / 3.1 matches BLADE_ARM / BLADE_LENGTH, so the sleeve takes about 25.8% of the
        // frames. With n = 40 that is frames 0..10, since 10/39 ≈ 0.256 and 11/39 ≈ 0.282.
        float a = BLADE_ARM / BLADE_LENGTH; // fraction of the frames taken by the sleeve
        // The coil is built facing -Z and turned to GUARD_FACE. Past the elbow it is turned again
        // with the forearm, so the face is first taken back into the forearm's frame.
        FACE.set(GUARD_FACE);
        if (ELBOW_ON) ELBOW.transformInverse(FACE);
        // A face of zero length leaves the coil facing -Z.
        if (FACE.lengthSquared() > 1e-8f) TURN.rotationTo(0f, 0f, -1f, FACE.x, FACE.y, FACE.z);
        else TURN.identity();
        LIMB.begin(n);
        for (int k = 0; k < n; k++) {
            float u = k / (float) (n - 1);
            float t = thickness;
            float rot = spin;
            float x = rootX;
            float y, z = 0f;
            if (u <= a) {
                // Sleeve along the forearm.
                float drawn = u / a;
                y = class_3532.method_16439(drawn, rootY, sectionEnd);
                t = anchor;
                t *= 1f + 0.025f * class_3532.method_15374(time * 0.08f + u * 4f)
                        + 0.28f * Math.max(lunge, fencing) * u / a;
            } else {
                // Blade: bent by the carry pose, swayed, and pushed around by the motion weights.
                float s = (u - a) / (1f - a);
                float L = s * prot;
                // The first 0.12 of blade length rises straight; the carry bend applies only
                // beyond it.
                float bl = Math.min(L, 0.12f);
                float wagX = s * 0.03f * class_3532.method_15374(time * 0.08f);
                float wagY = s * 0.02f * class_3532.method_15362(time * 0.07f);
                float wagZ = s * (0.02f * class_3532.method_15374(time * 0.06f) + 0.05f * v.flow);
                x = rootX + (L - bl) * pushX + wagX
                        + sgn * (0.5f * a1 * s - 0.42f * a2 * s + 0.38f * cleave * s * s
                        // Jabs alternate across the body.
                        + 0.28f * fencing * (class_3532.method_15374(time * 1.2f) > 0f ? 1f : -1f) * s);
                y = sectionEnd + bl + (L - bl) * by + wagY - 0.28f * a2 * s
                        + class_3532.method_16439(a3, 0.4f, -0.3f) * s
                        + 0.15f * fencing * class_3532.method_15362(time * 1.1f) * s;
                z = (L - bl) * bz + wagZ - 0.32f * a1 * s - 0.36f * a2 * s - 0.55f * a3 * s
                        - 0.85f * lunge * s - 0.78f * fencing * s
                        - 0.24f * cleave * class_3532.method_15374(s * (float) Math.PI);
                rot = spin + sgn * ((1f - grow) * 4.8f * s + 0.6f * cleave * s);
                t *= 1f + 0.04f * class_3532.method_15374(time * 0.08f - s * 2.8f);
                // Guarding coils the blade into a thick spiral in front of the wrist.
                if (guard > 0.01f) {
                    float g = KaguneShapes.ease(guard);
                    float ang = s * (float) Math.PI * 3.4f;
                    float rad = (0.16f + 0.4f * s) * g;
                    float cx = rootX - sgn * class_3532.method_15362(ang) * rad;
                    float cy = sectionEnd + (0.14f + class_3532.method_15374(ang) * rad) * g
                            - 0.36f * g * s;
                    float cz = -0.22f * g - 0.12f * g * s;
                    if (v.guardJolt > 0f) cz += 0.08f * v.guardJolt;
                    // Turned about the wrist so the coil faces GUARD_FACE.
                    TURN.transform(POINT.set(cx - rootX, cy - sectionEnd, cz));
                    cx = rootX + POINT.x;
                    cy = sectionEnd + POINT.y;
                    cz = POINT.z;
                    // The guard spiral blends fully over the striking pose as g reaches 1. At g =
                    // 1 the blade is up to 4.6 times thicker near its root.
                    x = class_3532.method_16439(g, x, cx);
                    y = class_3532.method_16439(g, y, cy);
                    z = class_3532.method_16439(g, z, cz);
                    rot = class_3532.method_16439(g, rot, sgn * (ang + (float) Math.PI / 2f));
                    t *= 1f + 3.6f * g * (1f - 0.25f * s);
                }
                // Drilling thickens the blade toward its root.
                t += 0.16f * drill * (1f - 0.65f * s);
            }
            ORIENT.set(class_3532.method_15362(rot), 0f, class_3532.method_15374(rot));
            if (ELBOW_ON) {
                // Past the elbow (larger y, toward the hand) the blade turns with the forearm
                // about ELBOW_AT, easing in across ELBOW_BLEND on either side of it.
                float w = KaguneShapes.ease((y - ELBOW_AT.y + ELBOW_BLEND) / (2f * ELBOW_BLEND));
                if (w > 0f) {
                    BEND.identity().slerp(ELBOW, w);
                    BEND.transform(POINT.set(x, y, z).sub(ELBOW_AT)).add(ELBOW_AT);
                    x = POINT.x;
                    y = POINT.y;
                    z = POINT.z;
                    BEND.transform(ORIENT);
                }
            }
            LIMB.set(k, x, y, z, ORIENT.x, ORIENT.y, ORIENT.z);
            LIMB.thickness(k, t);
            // A slow glow pulse climbing the blade.
            float pump = 0.5f + 0.5f * class_3532.method_15374(time * 0.12f - (u > a ? (u - a) * 4f : 0f));
            LIMB.blood(k, Math.max(v.flare(partialTick),
                    Math.max(0.35f * pump * guard, 0.6f * drill)));
        }
        painter.limb("tsukiyama_blade", LIMB, 1f, v.stage().ordinal(), TINT, GLOW, SKIN);
    }

    /**
     * How far the arm blade is coiled into its guard, 0 to 1: the guard motion, ramped in and out
     * at its ends, or the held guard, whichever is more.
     */
    static float tsukiGuard(KaguneVisual v, float partialTick) {
        float cutGuard = 0f;
        if (v.motion == KaguneMotion.GUARD) {
            float animP = v.motionProgress(partialTick);
            // The guard ramps in over the first 8% of the motion and out over the last 10%. For
            // example, animP 0.04 and animP 0.95 both give 0.5.
            cutGuard = animP < 0.08f ? animP / 0.08f : (animP > 0.9f ? (1f - animP) / 0.1f : 1f);
        }
        return Math.max(cutGuard, KaguneShapes.ease(v.guard));
    }

    /**
     * Whether a first-person clip poses the kagune for the current motion. The clip is authored
     * against the view, so the first-person body is not pulled back while it plays.
     */
    static boolean povShown(KaguneVisual v) {
        return v.motion != KaguneMotion.NONE && KaguneClips.povFrames(v.kind, v.motion) > 0;
    }

    // ------------------------------------------------------------------- shared shading

    /**
     * Fills the shader inputs: glow colour and strength, tint, and the per-kind skin values.
     *
     * @param emissive glow strength written to the glow's fourth channel
     */
    private static void look(KaguneVisual v, float emissive) {
        KaguneKind kind = v.kind;
        int glow = v.glowColor();
        // The glow colour is read as 0xRRGGBB, and any bits above 24 are ignored. GLOW[3] may
        // exceed 1: blazing limbs can reach 0.25 + 0.75 + 1.6 = 2.6.
        GLOW[0] = ((glow >> 16) & 0xff) / 255f;
        GLOW[1] = ((glow >> 8) & 0xff) / 255f;
        GLOW[2] = (glow & 0xff) / 255f;
        GLOW[3] = emissive;
        // The arrays are shared by every kind, so tint is reset on each call. SKIN[3] is never
        // written and stays 0.
        TINT[0] = TINT[1] = TINT[2] = TINT[3] = 1f;
        switch (kind) {
            case YAMORI -> set(SKIN, 0.7f, 1.0f, 0.8f);
            case NISHIKI -> set(SKIN, 0.75f, 0.60f, 0.85f);
            case TOUKA -> set(SKIN, 0.7f, 1.2f, 0.9f);
            case AYATO -> set(SKIN, 0.5f, 0.6f, 1.5f);
            case TSUKIYAMA -> set(SKIN, 0.7f, 0.6f, 1.0f);
            default -> set(SKIN, 0.75f, 0.9f, 0.8f);
        }
    }

    private static void set(float[] out, float r, float g, float b) {
        out[0] = r;
        out[1] = g;
        out[2] = b;
    }

    /** Rotates the cross-section orientation frames about each tangent by {@code angle} — twisting the tendon. */
    private static void roll(LimbFrames f, float angle) {
        float c = class_3532.method_15362(angle);
        float s = class_3532.method_15374(angle);
        final float[] d = f.data;
        for (int k = 0; k < f.count; k++) {
            // The tangent is a central difference between the neighbouring centres, one-sided at
            // the two ends. Frames whose neighbours coincide are left untwisted.
            int q = Math.min(k + 1, f.count - 1) * 8;
            int w = Math.max(k - 1, 0) * 8;
            AXIS.set(d[q] - d[w], d[q + 1] - d[w + 1], d[q + 2] - d[w + 2]);
            if (AXIS.lengthSquared() < 1e-12f) continue;
            AXIS.normalize();
            // Each frame takes 8 floats in data: the centre is at 0..2 and the orient vector at
            // 4..6. The rotation leaves out the axis-parallel term, so it is exact only while the
            // orient vector stays perpendicular to the tangent.
            int o = k * 8 + 4;
            BACK.set(d[o], d[o + 1], d[o + 2]);
            // Rodrigues rotation of the orient vector around the unit tangent.
            float cx = AXIS.y * BACK.z - AXIS.z * BACK.y;
            float cy = AXIS.z * BACK.x - AXIS.x * BACK.z;
            float cz = AXIS.x * BACK.y - AXIS.y * BACK.x;
            d[o] = BACK.x * c + cx * s;
            d[o + 1] = BACK.y * c + cy * s;
            d[o + 2] = BACK.z * c + cz * s;
        }
    }

    /** Whether a motion is an attack, i.e. not none, release, guard or evolve. */
    static boolean striking(KaguneMotion motion) {
        return motion != KaguneMotion.NONE
                && motion != KaguneMotion.RELEASE
                && motion != KaguneMotion.GUARD
                && motion != KaguneMotion.EVOLVE;
    }
}
