/*
 * Computes first-person arm poses for ghoul kakuja forms and applies them to the pose passed in,
 * as a six-number offset per frame. pose routes each arm: Touka's blade arms play file clips (the
 * left one also keyed cuts), Yamori and Nishiki prefer FpClips files, and otherwise keyed curves
 * from keys, heavy or spline are damped, clamped and fed through the shared Live spring, which
 * adds look lag, landing jolts, gait swing and shake. Timing lives in static clocks: the blow
 * clock run by clock, the local blows started by yamoriBlow and nishikiBlow, and the Touka clip
 * and cut clocks, all counted in 50 ms ticks from System.nanoTime or tick counts plus partial.
 * Because this state is static and shared, call order matters: blow and toukaLeft set minBlow
 * before keys or heavy read it, and LIVE.step must run before follow and total each frame.
 * Separate entry points give finger curl, jaw opening, elbow bend, punch progress, arm swell and
 * stretch, and the mind-lost view pull.
 */
package com.bratavo.client.kagune;

import com.bratavo.client.anim.GhoulAnimations;
import com.bratavo.client.mask.KakujaMotion;
import com.bratavo.client.mask.MaskLayer;
import com.bratavo.ghoul.GhoulData;
import com.bratavo.ghoul.Kagune;
import com.bratavo.ghoul.KaguneAttacks;
import com.bratavo.ghoul.KaguneConfig;
import com.bratavo.ghoul.KaguneKind;
import com.bratavo.ghoul.KaguneMotion;
import com.bratavo.ghoul.YamoriExtend;

import java.util.Arrays;
import java.util.Objects;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_1268;
import net.minecraft.class_1306;
import net.minecraft.class_1309;
import net.minecraft.class_1531;
import net.minecraft.class_243;
import net.minecraft.class_310;
import net.minecraft.class_3532;
import net.minecraft.class_4587;
import net.minecraft.class_742;
import net.minecraft.class_746;
import net.minecraft.class_7833;

import org.joml.Quaternionf;

/**
 * First-person hand poses for kakuja arms.
 *
 * <p>Each keyed motion is a path through poses that lands on the hit frame:
 * <pre>  windup ──▶ HIT ──▶ follow-through ──▶ recover</pre>
 * All vectors are {X, Y, Z, pitch, yaw, roll} offsets from the rest pose.</p>
 */
@Environment(EnvType.CLIENT)
public final class KakujaHand {
    /**
     * Partial tick added to integer tick counts throughout (motion ages, field_6012, swing
     * progress) to place each pose between ticks; every clock in this class reads whatever value
     * is in place when it runs.
     */
    public static float partial;

    private KakujaHand() {
    }

    /** Neutral pose: no offset. */
    private static final float[] REST = {0, 0, 0, 0, 0, 0};
    /** THRUST: windup, forward hit, follow-through. */
    private static final float[][] THRUST = {
            {0.05f, -0.05f, 0.25f,  0f, -10f, 0f},
            {-0.25f, 0.10f, -0.55f, 8f, 18f, 0f},
            {-0.20f, 0.05f, -0.35f, 4f, 14f, 0f}
    };
    /** SWEEP: wide wind-up, then a swing across the body that carries outward. */
    private static final float[][] SWEEP = {
            {0.35f, 0.30f, 0.05f,  40f, -35f, -30f},
            {-0.65f, -0.10f, -0.30f, -20f, 50f, 40f},
            {-0.70f, -0.20f, -0.15f, -25f, 55f, 45f}
    };
    /** SLAM: a lift, then a straight-down impact. */
    private static final float[][] SLAM = {
            {-0.05f, 0.55f, 0.15f,  70f, 0f, 0f},
            {-0.15f, -0.25f, -0.45f, -35f, 0f, 0f},
            {-0.12f, -0.30f, -0.35f, -38f, 0f, 0f}
    };
    /** QUAKE: a deeper downward slam. */
    private static final float[][] QUAKE = {
            {0f, 0.50f, 0.10f,  60f, 0f, 0f},
            {-0.10f, -0.60f, -0.35f, -50f, 0f, 0f},
            {-0.10f, -0.62f, -0.30f, -52f, 0f, 0f}
    };
    /** CUT: sharp diagonal slash arc. */
    private static final float[][] CUT = {
            {0.34f,  0.50f,  0.22f,  68f, -34f, -40f},
            {-0.58f, -0.30f, -0.38f, -30f, 46f, 36f},
            {-0.68f, -0.42f, -0.22f, -38f, 54f, 44f}
    };
    /** BACK: backhand across the torso. */
    private static final float[][] BACK = {
            {-0.62f,  0.14f, 0.04f,  14f, 58f, 34f},
            {0.42f,  -0.04f, -0.38f, 5f, -46f, -26f},
            {0.54f,  -0.12f, -0.24f, -4f, -56f, -32f}
    };
    /** DRIVE: forward-diagonal drive for ATTACK_3. */
    private static final float[][] DRIVE = {
            {0.16f, -0.20f, 0.44f, -14f, -16f, 6f},
            {-0.22f, 0.12f, -0.62f, 10f, 16f, 0f},
            {-0.20f, 0.05f, -0.50f, 3f, 13f, 0f}
    };
    /** Held guard pose. */
    private static final float[] GUARD = {-0.42f, 0.22f, -0.22f, 18f, 58f, 24f};

    /** Small claw snips and scissor cuts for the remaining kinds. */
    private static final float[][] SNIP = {
            {0.06f, 0.04f, 0.18f,  -6f, -6f, 0f},
            {-0.16f, 0.05f, -0.34f, 6f, 9f, 0f},
            {-0.12f, 0.03f, -0.24f, 4f, 7f, 0f}
    };
    /**
     * Like the other keyed tables, rows are windup, hit and follow-through; keys eases from REST
     * into row 0, through rows 1 and 2, and back to REST.
     */
    private static final float[][] SCISSOR = {
            {0.18f, 0.06f, 0.02f, 0f, -18f, -12f},
            {-0.26f, 0.02f, -0.22f, 0f, 20f, 10f},
            {-0.20f, 0f, -0.16f, 0f, 16f, 8f}
    };
    /**
     * Nishiki nipper jab: blow plays it with heavy timing for ATTACK_3 and with keys timing for
     * stab-like motions.
     */
    private static final float[][] NIP_JAB = {
            {0.22f, -0.06f, 0.34f, -16f, -24f, -12f},
            {-0.38f, 0.16f, -0.68f, 22f, 32f, 14f},
            {-0.28f, 0.10f, -0.48f, 12f, 22f, 8f}
    };
    /**
     * Nishiki ATTACK_1 and CRUSH play this swipe with heavy timing; the sweeping motions play it
     * with keys timing.
     */
    private static final float[][] NIP_SWIPE = {
            {0.48f, 0.22f, 0.14f, 18f, -54f, -42f},
            {-0.62f, -0.04f, -0.42f, -14f, 58f, 44f},
            {-0.68f, -0.12f, -0.28f, -18f, 64f, 48f}
    };
    /**
     * Used by blow for Nishiki SLAM, DIVE and QUAKE.
     */
    private static final float[][] NIP_CHOP = {
            {0.14f, 0.56f, 0.22f, 68f, -14f, -12f},
            {-0.26f, -0.34f, -0.56f, -46f, 18f, 12f},
            {-0.22f, -0.40f, -0.44f, -50f, 16f, 10f}
    };
    /**
     * Played for Nishiki HEAVY_ONE and CROSS, and for any kakuja Nishiki attack whose clock
     * started in the air.
     */
    private static final float[][] NIP_LEAP_CRUSH = {
            {0.18f, 0.58f, 0.24f, 72f, -18f, -16f},
            {-0.32f, -0.38f, -0.62f, -52f, 24f, 18f},
            {-0.26f, -0.42f, -0.48f, -54f, 20f, 14f}
    };
    /**
     * Row 2 swings back across the body, so the follow-through reverses the hit instead of
     * carrying on.
     */
    private static final float[][] NIP_VORTEX = {
            {-0.48f, 0.18f, -0.18f, 14f, 56f, 36f},
            {0.46f, 0.06f, -0.44f, -12f, -58f, -42f},
            {-0.54f, -0.10f, -0.36f, -18f, 52f, 38f}
    };
    /**
     * The rows sit close together, so DASH and LUNGE (hit at 0.15) hold a forward reach rather
     * than swing; SCRUFF uses row 1 alone.
     */
    private static final float[][] LUNGE = {
            {-0.15f, 0.05f, -0.45f, 10f, 15f, 0f},
            {-0.18f, 0.06f, -0.55f, 12f, 16f, 0f},
            {-0.15f, 0f, -0.40f, 6f, 12f, 0f}
    };
    /**
     * Optional extra offsets for the left Touka arm, added to TK_REST in toukaLeft; null adds
     * nothing.
     */
    public static float[] tkRestTest;

    /** Applies the kakuja hand pose for the given arm. */
    public static void pose(class_4587 pose, class_742 player, class_1306 side) {
        // Only the field_6183 arm gets the kakuja pose; for the other arm the only work done is
        // Touka's left blade arm.
        if (side != class_1306.field_6183) {
            if (toukaBlade(player)) toukaLeft(pose, player);
            return;
        }
        // May be null; each branch below checks before reading it.
        KaguneVisual v = ClientKagune.get(player.method_5628());
        // Kakuja Nishiki leaves this arm untouched and returns before any spring step, so LIVE
        // does not advance for it.
        if (nishikiKicker(v)) return;
        if (toukaBlade(player)) {   // Touka draws the blade into the free right arm
            // The right blade arm shares Touka's clip clock with the left arm but keeps its own
            // cross-fade state in TK_RIGHT; the clip transform comes first, then the fixed rest
            // offset and yaw.
            toukaClip(pose, player, v, "toukar_", TK_RIGHT);
            pose.method_46416(TK_REST_R[0], TK_REST_R[1], TK_REST_R[2]);
            pose.method_22907(class_7833.field_40716.rotationDegrees(TK_REST_R[4]));
            return;
        }
        // form means kakuja, or a bare-hand SCRUFF or ANKLE motion; without it the arm still runs
        // the live spring, but toward REST and with its extras at 70% further down.
        boolean form = v != null && (v.kakuja || bare(v));
        // blow also advances the shared blow clock and sets minBlow, so it has to run before the
        // clamps and springs below.
        float[] aim = form ? blow(player, v) : REST;
        // For Nishiki the prey lean and stride pacing are added before clamping, so the clamp
        // limits their sum with the keyed pose.
        if (form && v.kind == KaguneKind.NISHIKI) aim = scorpion(player, v, aim);
        boolean yamori = form && v.kind == KaguneKind.YAMORI;
        boolean nishiki = form && v.kind == KaguneKind.NISHIKI;
        // damp and clamp the keyed pose per kind
        if (form) aim = nishiki ? nearClaw(aim)
                    : yamori ? nearHeavy(aim, v.motion != KaguneMotion.NONE && !v.motion.isAttack()
                    && !v.motion.isGuardSignal()) : near(aim);
        // FP-authored clips own the arm; the generic spring path below is the
        // fallback for kinds and motions without a clip.
        if ((yamori || nishiki) && v.kakuja && clipPose(pose, player, v, yamori)) return;
        // local is true during a live local blow or a clocked kakuja attack; its offsets are added
        // after the spring, so the spring aim drops to REST instead of chasing the keyed pose too.
        boolean local = yamori && v.kakuja && (localLive() || clockAttack(v));
        boolean nishikiLocal = nishiki && v.kakuja && (nishikiLocalLive() || clockAttack(v));
        if (local || nishikiLocal) aim = REST;   // the punch owns the arm
        // Order matters: step measures the frame time and updates lag, gait and shake; follow then
        // springs the pose toward aim with that dt; total sums the two.
        float dt = LIVE.step(player, v, form);
        LIVE.follow(aim, dt, yamori);
        // Live extras (lag, gait swing, breath, shake) are scaled to 70% outside a form; the
        // followed pose itself is never scaled.
        float[] at = LIVE.total(form ? 1f : 0.7f);
        if (yamori) {
            at[0] += -0.17f; at[1] += 0.03f; at[2] += 0.36f; at[4] += 18f;   // Yamori grip offset
            if (fpRestTest != null) for (int i = 0; i < 6; i++) at[i] += fpRestTest[i];
            if (local) {                     // the local blow
                // localOffset already carries the fading offset of the interrupted blow, so
                // chained blows continue from where the arm was.
                float[] h = localOffset();
                for (int i = 0; i < 6; i++) at[i] += h[i];
            } else if (clockAttack(v)) {     // a clocked attack uses the held-arm keys
                // heavyPunch maps the attack clock to 0..1 and heavy(p) reads the HEAVY keyframes
                // at that progress; outside the open range 0..1 it adds zeros.
                float[] h = heavy(heavyPunch(player, v));
                for (int i = 0; i < 6; i++) at[i] += h[i];
            }
        }
        if (nishiki) {
            at[0] += -0.03f; at[1] += 0.12f; at[2] += 0.10f;   // Nishiki grip offset
            // As for Yamori, only the local Nishiki blow adds a timed offset after the spring.
            if (nishikiLocal) {
                float[] h = nishikiLocalOffset();
                for (int i = 0; i < 6; i++) at[i] += h[i];
            }
        }
        apply(pose, at);
    }

    /** True when Touka's kakuja blade arm is shown. */
    public static boolean toukaBlade(class_742 player) {
        // The blade arm needs a kakuja Touka visual, method_5767 false and MaskLayer.kakujaArm
        // agreeing; pose then routes both arms through the Touka code.
        KaguneVisual v = ClientKagune.get(player.method_5628());
        return v != null && v.kakuja && v.kind == KaguneKind.TOUKA
                && !player.method_5767() && MaskLayer.kakujaArm(player, false);
    }

    /**
     * Touka's rest offsets for the left and right arm. File clips play on top
     * with switch smoothing so transitions don't pop between poses.
     */
    private static final float[] TK_REST = {0.05f, 0f, 0.05f, 6f, -12f, -14f};
    /**
     * Right-arm rest: pose uses only its translation and index 4 (yaw).
     */
    private static final float[] TK_REST_R = {0.02f, -0.12f, 0.06f, 0f, 6f, 0f};
    /**
     * tcMotion, tcStart and tcLastAge form one clip clock shared by both Touka arms; toukaClock
     * restarts it and clears it to NONE when the clip runs out.
     */
    private static KaguneMotion tcMotion = KaguneMotion.NONE;
    private static float tcStart;
    /**
     * Last sampled motion age; a drop of more than half a tick means the same motion started
     * again.
     */
    private static float tcLastAge;

    /**
     * Cross-fade state for one Touka arm: the clip now playing (null when none), the
     * System.nanoTime of the last switch, the current sample, and the sample captured at the
     * switch to fade from.
     */
    @Environment(EnvType.CLIENT)
    private static final class TkPlay {
        String name;
        long at;
        final float[] t = new float[3];
        final float[] fromT = new float[3];
        final Quaternionf q = new Quaternionf();
        final Quaternionf fromQ = new Quaternionf();
    }
    /**
     * One per arm, so each arm fades its own pose even though both share the clip clock.
     */
    private static final TkPlay TK_LEFT = new TkPlay(), TK_RIGHT = new TkPlay();

    private static String tkKey(KaguneMotion m) {
        // Every HEAVY_ motion shares the heavy_one clip and the rest use the lower-case name, so
        // HEAVY_HIGH maps to heavy_one and CRESCENT to crescent.
        return m.name().startsWith("HEAVY_") ? "heavy_one" : m.name().toLowerCase();
    }

    private static float toukaClock(class_742 player, KaguneVisual v) {
        // Time in ticks: field_6012 plus partial.
        float now = player.field_6012 + partial;
        KaguneMotion m = v.motion;
        // The clock only syncs while the motion has a touka_ clip; this touka_ name is checked
        // even when the right arm samples its toukar_ clip.
        if (m != KaguneMotion.NONE && FpClips.get("touka_" + tkKey(m)) != null) {
            float age = v.motionAge + partial;
            // A restart sets tcStart = now - age so the clip begins at the motion's age: with age
            // 3.2 and now 100, tcStart is 96.8, and four ticks later t reads 7.2.
            if (m != tcMotion || age < tcLastAge - 0.5f) { tcMotion = m; tcStart = now - age; }
            tcLastAge = age;
        }
        if (tcMotion == KaguneMotion.NONE) return -1f;
        // Once started, time runs from tcStart alone, so the clip plays to its end even after the
        // motion returns to NONE.
        float t = now - tcStart;
        FpClips.Clip c = FpClips.get("touka_" + tkKey(tcMotion));
        // Running past the clip length, or a missing clip, ends the clock so both arms fall back
        // to their keyed poses.
        if (c == null || t < 0f || t > c.length()) { tcMotion = KaguneMotion.NONE; return -1f; }
        return t;
    }

    private static void toukaClip(class_4587 pose, class_742 player, KaguneVisual v, String prefix, TkPlay s) {
        float t = toukaClock(player, v);
        // The arm's own clip is prefix plus key; a missing file leaves name null, which fades the
        // arm back to identity.
        String name = t >= 0f ? prefix + tkKey(tcMotion) : null;
        FpClips.Clip c = name != null ? FpClips.get(name) : null;
        if (c == null) name = null;
        // A change of clip, including to or from none, captures the pose on screen as the fade
        // source and restarts the fade timer.
        if (!Objects.equals(name, s.name)) {
            System.arraycopy(s.t, 0, s.fromT, 0, 3); s.fromQ.set(s.q);
            s.at = System.nanoTime(); s.name = name;
        }
        // With no clip the target is zero translation and identity rotation, so the fade settles
        // the arm onto its keyed pose.
        if (c != null) FpClips.sample(c, t, s.t, s.q); else { Arrays.fill(s.t, 0f); s.q.identity(); }
        // 2e-8 turns nanoseconds into 50 ms ticks, so the fade lasts 2.5 ticks, 125 ms.
        float since = (System.nanoTime() - s.at) * 2e-8f;
        if (since < 2.5f) {
            // b starts at 1 and eases to 0 through smooth, weighting the captured pose first and
            // the new sample last; the blend overwrites s.t and s.q, so a switch mid-fade captures
            // the blended pose.
            float b = 1f - smooth(since / 2.5f);
            for (int i = 0; i < 3; i++) s.t[i] = class_3532.method_16439(b, s.t[i], s.fromT[i]);
            s.q.slerp(s.fromQ, b);
        }
        pose.method_46416(s.t[0], s.t[1], s.t[2]);
        pose.method_22907(s.q);
    }

    /**
     * Left-arm Touka cut keys; rows are windup, hit and follow-through, chosen by motion in
     * toukaLeft.
     */
    private static final float[][] TK_SICKLE = {
            {-0.15f, 0.21f, -0.12f, 29f, 21f, 31f},
            {0.42f, -0.10f, -0.27f, -19f, -38f, -31f},
            {0.51f, -0.16f, -0.23f, -24f, -47f, -36f}
    };
    private static final float[][] TK_CRESCENT = {
            {-0.44f, 0.10f, -0.04f, 10f, 40f, 22f},
            {0.66f, 0.04f, -0.46f, 0f, -58f, -16f},
            {0.74f, -0.02f, -0.30f, -4f, -64f, -20f}
    };
    private static final float[][] TK_MOON = {
            {-0.22f, -0.14f, -0.13f, -22f, 28f, 27f},
            {0.44f, 0.20f, -0.31f, 22f, -42f, -28f},
            {0.52f, 0.26f, -0.29f, 28f, -49f, -34f}
    };
    /**
     * Held pose for MIRROR and guards on the left Touka arm.
     */
    private static final float[] TK_MIRROR = {0.46f, 0.24f, -0.26f, 20f, -60f, -26f};
    /**
     * A small lift used for ATTACK_2, ATTACK_3, HARE and THORNS on the left arm.
     */
    private static final float[][] TK_HEEL = {
            {-0.10f, 0.04f, 0.10f, -6f, 10f, 10f},
            {-0.18f, 0.10f, 0.16f, -10f, 16f, 18f},
            {-0.12f, 0.06f, 0.10f, -6f, 10f, 12f}
    };
    /**
     * Ticks kept after the hit, so a cut span is at least hit + 9 and a short motion does not cut
     * the follow-through off.
     */
    private static final float TK_AFTER = 9.0f;
    /**
     * Left-arm cut clock: motion, start tick, span and hit in ticks, and last progress to spot a
     * restart.
     */
    private static KaguneMotion tkMotion = KaguneMotion.NONE;
    private static float tkStart;
    private static float tkSpan = 1f;
    private static float tkHit;
    private static float tkLastP;

    /** Motions the Touka blade arm cuts with. */
    private static boolean tkCuts(KaguneMotion m) {
        return switch (m) {
            case ATTACK_1, ATTACK_2, ATTACK_3, CRESCENT, HEAVY_ONE, HEAVY_HIGH, HARE, THORNS -> true;
            default -> false;
        };
    }

    private static void toukaLeft(class_4587 pose, class_742 player) {
        // Only called after toukaBlade passed, so v is not null here.
        KaguneVisual v = ClientKagune.get(player.method_5628());
        float[] at = REST;
        KaguneMotion m = v.motion;
        // A running clip owns the left arm; the keyed cut clock is cleared so it does not resume
        // midway when the clip ends.
        boolean clip = toukaClock(player, v) >= 0f;
        if (clip) tkMotion = KaguneMotion.NONE;
        else if (m == KaguneMotion.MIRROR || m.isGuardSignal()
                || (m == KaguneMotion.NONE && v.guard > 0.01f)) {
            // MIRROR rises and falls with sin(progress * pi); guard signals hold full strength;
            // otherwise v.guard, clamped to 0..1.
            float g = m == KaguneMotion.MIRROR ? class_3532.method_15374(class_3532.method_15363(
                    v.motionProgress(partial), 0f, 1f) * 3.1415927f) : class_3532.method_15363(m.isGuardSignal()
                    ? 1f : v.guard, 0f, 1f);
            // g is scaled by 1.6 before easing, so any g of 0.625 or more reaches the full
            // TK_MIRROR pose.
            at = mix(REST, TK_MIRROR, ease(Math.min(1f, g * 1.6f)));
        } else {
            float now = player.field_6012 + partial;
            // Only cutting motions start or sync the clock; other motions let a running cut
            // finish.
            if (m != KaguneMotion.NONE && tkCuts(m)) {
                float p = v.motionProgress(partial);
                int span = Math.max(1, v.span());
                // A new motion, or progress falling by more than 0.2 (the same motion restarted),
                // restarts the clock at the motion's current point.
                if (m != tkMotion || p < tkLastP - 0.2f) {
                    tkMotion = m; tkStart = now - p * span;
                    // Attacks take their hit tick from KaguneAttacks; others scale impact by span
                    // over duration, with at least 4 ticks: impact 6 of duration 12 with span 10
                    // gives 5 ticks.
                    tkHit = m.isAttack() ? KaguneAttacks.kakujaHit(KaguneKind.TOUKA, m)
                            : Math.max(4f, (float) (m.impact() * span) / Math.max(1, m.duration()));
                    // With span 10 and hit 5 this gives max(10, 14) = 14 ticks.
                    tkSpan = Math.max(span, tkHit + TK_AFTER);
                }
                tkLastP = p;
            }
            if (tkMotion != KaguneMotion.NONE) {
                // Progress over the stretched span; outside 0..1 the clock stops and the arm stays
                // at REST.
                float t = (now - tkStart) / tkSpan;
                if (t >= 1f || t < 0f) tkMotion = KaguneMotion.NONE;
                else {
                    // Windup lasts at least 3 ticks, up to half the span; keys and heavy read
                    // minBlow, so it is set before them.
                    minBlow = Math.min(0.5f, 3f / tkSpan);
                    // Hit fraction clamped to 0.2..0.7; a hit at 5 of 14 gives 0.357.
                    float hit = class_3532.method_15363(tkHit / tkSpan, 0.2f, 0.7f);
                    at = switch (tkMotion) {
                        case ATTACK_1 -> heavy(TK_SICKLE, t, hit);
                        case ATTACK_2, ATTACK_3, HARE, THORNS -> keys(TK_HEEL, t, hit);
                        case CRESCENT -> heavy(TK_CRESCENT, t, hit);
                        case HEAVY_ONE, HEAVY_HIGH -> heavy(TK_MOON, t, hit);
                        default -> REST;
                    };
                }
            }
        }
        float[] out = new float[6];
        for (int i = 0; i < 6; i++)
            out[i] = TK_REST[i] + at[i] + (tkRestTest != null ? tkRestTest[i] : 0f);
        // The clip transform goes on first, so the keyed offset and rotations apply inside the
        // clip's frame.
        toukaClip(pose, player, v, "touka_", TK_LEFT);
        pose.method_46416(out[0], out[1], out[2]);
        // Rotations turn about (-0.45, -0.45, -0.5) from the translated hand: move there, rotate
        // pitch, yaw, roll in that order, move back; the x sign mirrors apply's pivot.
        pose.method_46416(-0.45f, -0.45f, -0.5f);
        pose.method_22907(class_7833.field_40714.rotationDegrees(out[3]));
        pose.method_22907(class_7833.field_40716.rotationDegrees(out[4]));
        pose.method_22907(class_7833.field_40718.rotationDegrees(out[5]));
        pose.method_46416(0.45f, 0.45f, 0.5f);
    }

    /**
     * Three local Yamori blow variants, each windup, hit and over-travel; yamoriBlow picks the
     * index and localOffset animates it.
     */
    private static final float[][][] YAMORI_BLOW = {
            {{0.09f, 0.08f, 0.08f, 16f, -14f, 14f}, {-0.20f, -0.06f, -0.12f, -14f, 22f, -16f},
                    {-0.24f, -0.09f, -0.12f, -18f, 25f, -18f}},
            {{0.05f, -0.10f, 0.06f, -14f, -8f, 4f}, {-0.15f, 0.06f, -0.12f, 12f, 16f, -4f},
                    {-0.17f, 0.08f, -0.13f, 15f, 18f, -5f}},
            {{0.02f, 0.08f, 0.10f, 22f, -6f, 6f}, {-0.12f, -0.10f, -0.12f, -22f, 12f, -4f},
                    {-0.13f, -0.13f, -0.11f, -26f, 13f, -5f}}};
    /**
     * Phase ends in ticks after the hit: over-travel until 1, hold until 2.5, back at rest by 8.
     */
    private static final float BLOW_OVER = 1.0f;
    private static final float BLOW_HOLD = 2.5f;
    private static final float BLOW_BACK = 8.0f;
    /**
     * Ticks from a new blow's start over which the interrupted blow's captured offset fades out.
     */
    private static final float BLOW_BLEND = 3.0f;
    /**
     * System.nanoTime of the last local blow; 0 means none yet, which localTicks turns into a huge
     * age.
     */
    private static long localStart;
    private static int localVariant;
    /**
     * Hit tick of the current local blow, replaced from KaguneAttacks on every yamoriBlow.
     */
    private static float localHit = 7f;
    /**
     * Offset on screen when the current blow started, added with a fading weight.
     */
    private static float[] localFrom = new float[6];

    /** Starts the next local Yamori blow, chaining variants while the last one is still recovering. */
    public static void yamoriBlow() {
        long now = System.nanoTime();
        float ticks = localTicks();
        // localOffset still reads the old variant and hit here, so the pose being interrupted is
        // captured before they change; a blow already back at rest contributes zeros.
        localFrom = ticks < localHit + BLOW_BACK ? localOffset() : new float[6];
        // Chaining window: with a hit at 7, a new blow before tick 21 takes the next variant,
        // cycling 0, 1, 2, 0; after that it starts again at 0.
        localVariant = ticks < localHit + BLOW_BACK + 6f ? (localVariant + 1) % 3 : 0;
        localHit = KaguneAttacks.kakujaHit(KaguneKind.YAMORI, KaguneAttacks.blowMotion(localVariant));
        localStart = now;
    }

    /**
     * Same layout as YAMORI_BLOW; variant 1 keeps its windup and hit on the positive x side, and
     * nishikiKickTime reports when that variant plays.
     */
    private static final float[][][] NISHIKI_BLOW = {
            {{0.16f, 0.16f, 0.08f, 28f, -26f, -20f}, {-0.26f, -0.10f, -0.16f, -18f, 36f, 26f},
                    {-0.30f, -0.14f, -0.14f, -22f, 40f, 30f}},
            {{0.08f, 0.04f, 0.06f, 10f, -14f, -10f}, {0.14f, -0.05f, 0.10f, -12f, -22f, -16f},
                    {0.12f, -0.06f, 0.08f, -14f, -18f, -14f}},
            {{0.16f, -0.10f, 0.14f, -18f, -22f, 12f}, {-0.22f, 0.06f, -0.22f, 14f, 28f, -10f},
                    {-0.24f, 0.08f, -0.24f, 16f, 30f, -12f}}};
    /**
     * Shorter phases than Yamori: over-travel to 0.85, hold to 1.85, rest by 6.2 ticks after the
     * hit.
     */
    private static final float N_BLOW_OVER = 0.85f;
    private static final float N_BLOW_HOLD = 1.85f;
    private static final float N_BLOW_BACK = 6.2f;
    private static long nLocalStart;
    private static int nLocalVariant;
    private static float nLocalHit = 4f;
    private static float[] nLocalFrom = new float[6];
    /**
     * Spring state of the nipper jaw in nishikiClawOpen: position, speed and last update time.
     */
    private static float nClawAt;
    private static float nClawSpeed;
    private static long nClawLast;
    public static final float FP_ELBOW = 0.0f;

    /** Starts the next local Nishiki blow, chaining variants while the last one is still recovering. */
    public static void nishikiBlow() {
        long now = System.nanoTime();
        float ticks = nishikiLocalTicks();
        nLocalFrom = ticks < nLocalHit + N_BLOW_BACK ? nishikiLocalOffset() : new float[6];
        // Chains while the new blow comes within 5 ticks after the last one finished; otherwise
        // variant 0.
        nLocalVariant = ticks < nLocalHit + N_BLOW_BACK + 5f ? (nLocalVariant + 1) % 3 : 0;
        nLocalHit = KaguneAttacks.kakujaHit(KaguneKind.NISHIKI, KaguneAttacks.blowMotion(nLocalVariant));
        nLocalStart = now;
    }

    private static float nishikiLocalTicks() {
        // Ticks of 50 ms since the last blow, or 1e9 before the first so every live check fails.
        return nLocalStart == 0 ? 1e9f : (System.nanoTime() - nLocalStart) * 2e-8f;
    }

    public static boolean nishikiLocalLive() {
        return nishikiLocalTicks() < nLocalHit + N_BLOW_BACK;
    }

    /** Ticks into the current local Nishiki blow while it is the second variant, else -1. */
    public static float nishikiKickTime() {
        if (nishikiLocalLive() && nLocalVariant == 1) return nishikiLocalTicks();
        return -1f;
    }

    private static float[] nishikiLocalOffset() {
        float ticks = nishikiLocalTicks();
        float[][] k = NISHIKI_BLOW[nLocalVariant];
        // Windup runs until 2.3 ticks before the hit, never under 1 tick; with a hit at 4 it ends
        // at 1.7.
        float load = Math.max(1f, nLocalHit - 2.3f), a[], b[], t;
        // Phase one eases out of REST into the windup with a cubic ease-out, fast at first.
        if (ticks < load) { a = REST; b = k[0]; float u = ticks / load; t = 1f - (1f - u) * (1f - u) * (1f - u); }
        else if (ticks < nLocalHit) {
            a = k[0]; b = k[1]; float u = (ticks - load) / (nLocalHit - load);
            t = u * u * (3f - 2f * u);              // wind-up → hit
        } else if (ticks < nLocalHit + N_BLOW_OVER) {
            a = k[1]; b = k[2]; float u = (ticks - nLocalHit) / N_BLOW_OVER;
            t = 1f - (1f - u) * (1f - u);
        } else if (ticks < nLocalHit + N_BLOW_HOLD) { a = k[2]; b = k[2]; t = 0f; }
        else {
            a = k[2]; b = REST;
            // The return lasts N_BLOW_BACK - N_BLOW_HOLD = 4.35 ticks; with a hit at 4 the arm is
            // home at 10.2 ticks, when nishikiLocalLive turns false.
            float u = class_3532.method_15363((ticks - nLocalHit - N_BLOW_HOLD) / (N_BLOW_BACK - N_BLOW_HOLD), 0f, 1f);
            t = smooth(u);
        }
        float[] out = new float[6];
        // The interrupted blow's offset fades over 3 ticks from this blow's start, so the handover
        // has no jump.
        float blend = ticks < BLOW_BLEND ? 1f - smooth(ticks / BLOW_BLEND) : 0f;
        for (int i = 0; i < 6; i++) out[i] = class_3532.method_16439(t, a[i], b[i]) + nLocalFrom[i] * blend;
        return out;
    }

    /** Seeded idle snip within each 5.5 s cycle: the claw target during a snip, else -1. */
    public static float idleSnip(float seconds) {
        float cycle = 5.5f;
        int n = (int) Math.floor(seconds / cycle);
        // n is scrambled by an int multiply and an unsigned shift; the remainder 0..279 places the
        // snip 1.2 to 3.99 s into the cycle, so the 0.62 s snip always ends before the cycle does.
        float at = 1.2f + ((n * -1640531535 >>> 11) % 280) / 100f;
        float in = seconds - n * cycle - at;
        if (in < 0 || in > 0.62f) return -1f;
        // Open, snap shut, open, shut: 0.62 for 0.12 s, -0.25 until 0.22 s, 0.55 until 0.36 s,
        // then -0.25.
        return in < 0.12f ? 0.62f : in < 0.22f ? -0.25f : in < 0.36f ? 0.55f : -0.25f;
    }

    /** Spring state of the Yamori finger curl. */
    private static float clawAt;
    private static float clawSpeed;
    private static long clawLast;
    /**
     * The values sprung writes out: 900 is 30 squared, and 0.32 * 60 equals 2 * 0.32 * 30.
     */
    private static final float CLAW_OMEGA = 30.0f;
    private static final float CLAW_DAMPING = 0.32f;
    /**
     * The same offsets pose and clipPose write as literals for the Nishiki and Yamori grips.
     */
    private static final float NISHIKI_FP_X = -0.03f;
    private static final float NISHIKI_FP_Y = 0.12f;
    private static final float NISHIKI_FP_Z = 0.1f;
    private static final float YAMORI_FP_X = -0.17f;
    private static final float YAMORI_FP_Y = 0.03f;
    private static final float YAMORI_FP_YAW = 18.0f;
    private static final float YAMORI_FP_Z = 0.36f;
    /**
     * Matches the 10-tick length heavyPunch divides by.
     */
    private static final float HEAVY_SPAN = 10.0f;

    /** Per-motion nipper jaw opening in [-0.45, 1], driven by a damped spring. */
    public static float nishikiClawOpen(class_742 player, float partialTick) {
        KaguneVisual v = ClientKagune.get(player.method_5628());
        if (v == null || v.kind != KaguneKind.NISHIKI || !v.kakuja) return 0f;
        float target = 0f;
        // A live local blow wins: the jaw opens to 0.78 over the windup, closes to -0.35 by the
        // hit and stays shut through the hold; after the hold the target is 0, which falls through
        // to breathing.
        if (nishikiLocalLive()) {
            float ticks = nishikiLocalTicks(), load = Math.max(1f, nLocalHit - 2.3f);
            if (ticks < load) target = 0.78f * (ticks / load);
            else if (ticks < nLocalHit) target = class_3532.method_16439((ticks - load) / (nLocalHit - load), 0.78f, -0.35f);
            else if (ticks < nLocalHit + N_BLOW_HOLD) target = -0.35f;
        } else if (v.motion != KaguneMotion.NONE) {
            // Motions map progress to jaw targets in steps; VIPER chatters between 0.65 and -0.35
            // by the sign of sin(28 t) in its middle stretch.
            float t = v.motionProgress(partialTick);
            target = switch (v.motion) {
                case HEAVY_ONE, IMPALE -> t < 0.28f ? 0.85f : t < 0.55f ? -0.35f : 0.10f;
                case VIPER -> t < 0.25f ? 0.92f : t < 0.65f ? (class_3532.method_15374(t * 28f) > 0 ? 0.65f : -0.35f) : 0.15f;
                case LACERATE -> t < 0.10f ? -0.20f : t < 0.28f ? 0.95f : t < 0.42f ? -0.35f
                        : t < 0.58f ? 1f : t < 0.72f ? -0.35f : 0.20f;
                case TREMOR -> t < 0.22f ? 0.10f : t < 0.48f ? 0.95f : t < 0.62f ? -0.35f : 0.15f;
                case RIPOSTE -> t < 0.46f ? -0.30f : t < 0.72f ? 0.90f : -0.20f;
                case SCORPION_CHARGE -> t < 0.50f ? 0.45f : t < 0.74f ? 0.95f : -0.30f;
                case CRUSH -> t < 0.30f ? 0.90f : -0.35f;
                default -> 0f;
            };
        }
        long now = System.nanoTime();
        // Real seconds since the last call, capped at 0.05 so a stall cannot blow up the spring;
        // the first call takes no step.
        float dt = nClawLast == 0 ? 0 : Math.min(0.05f, (now - nClawLast) * 1e-9f);
        nClawLast = now;
        float breath = 0.10f + 0.06f * class_3532.method_15374(now * 1e-9f * 2.1f);   // rests almost closed
        // idleSnip is fed wall-clock seconds, so snips follow one seeded schedule.
        float snip = idleSnip(now * 1e-9f);
        if (snip >= 0f) breath = snip;   // seeded idle snips override the breath
        // nearby prey opens the claw and makes it snap
        KakujaMotion.State ks = KakujaMotion.peek(player);
        if (ks != null && ks.preyNear > 0.05f) {
            breath = Math.max(breath, 0.5f * ks.preyNear);
            // Very close prey also snaps the jaw shut whenever a 2.3 Hz sine is above 0.75, just
            // under a quarter of each cycle.
            if (ks.preyNear > 0.72f && class_3532.method_15374(now * 1e-9f * 6.2831855f * 2.3f) > 0.75f) breath = -0.20f;
        }
        // damped spring toward the target
        float aim = target == 0f ? breath : target;
        // Fixed 5 ms substeps keep the stiff spring stable: acceleration is 900 (30 squared) times
        // the error minus 37.2 (2 * 0.62 * 30) times speed.
        for (float h2 = dt; h2 > 0; h2 -= 0.005f) {
            float h = Math.min(0.005f, h2);
            float acc = 900f * (aim - nClawAt) - 37.2f * nClawSpeed;
            nClawSpeed += acc * h;
            nClawAt += nClawSpeed * h;
        }
        // Only the returned value is clamped; the stored position can overshoot and swing back.
        return class_3532.method_15363(nClawAt, -0.45f, 1f);
    }

    private static float localTicks() {
        return localStart == 0 ? 1e9f : (System.nanoTime() - localStart) * 2e-8f;
    }

    private static boolean localLive() {
        return localTicks() < localHit + BLOW_BACK;
    }

    private static float[] localOffset() {
        float ticks = localTicks();
        float[][] k = YAMORI_BLOW[localVariant];
        // Yamori's windup ends 3 ticks before the hit; with the default hit of 7 it runs to tick
        // 4.
        float load = Math.max(1f, localHit - 3f), a[], b[], t;
        if (ticks < load) { a = REST; b = k[0]; float u = ticks / load; t = 1f - (1f - u) * (1f - u) * (1f - u); }
        else if (ticks < localHit) { a = k[0]; b = k[1]; float u = (ticks - load) / (localHit - load); t = u * u * u; }
        else if (ticks < localHit + BLOW_OVER) {
            // Hit to over-travel with a quadratic ease-out, after the previous phase used u cubed
            // to accelerate into the hit.
            a = k[1]; b = k[2]; float u = (ticks - localHit) / BLOW_OVER; t = 1f - (1f - u) * (1f - u);
        } else if (ticks < localHit + BLOW_HOLD) {
            a = k[2]; b = k[2]; t = 0f;
        } else {
            a = k[2]; b = REST;
            // Return over 5.5 ticks with smoothstep; with hit 7 the arm holds to 9.5 and is home
            // at 15, where localLive ends.
            float u = class_3532.method_15363((ticks - localHit - BLOW_HOLD) / (BLOW_BACK - BLOW_HOLD), 0f, 1f);
            t = u * u * (3f - 2f * u);
        }
        float[] out = new float[6];
        float blend = ticks < BLOW_BLEND ? 1f - smooth(ticks / BLOW_BLEND) : 0f;
        for (int i = 0; i < 6; i++) out[i] = class_3532.method_16439(t, a[i], b[i]) + localFrom[i] * blend;
        return out;
    }

    /**
     * The Yamori arm's elbow bend during the local blow: folds on the windup,
     * opens on the hit, then settles back to rest.
     */
    public static float fpElbow() {
        // NaN in fpElbowTest selects a rest bend of 0.
        float rest = Float.isNaN(fpElbowTest) ? 0f : fpElbowTest;
        if (!localLive()) return rest;
        float ticks = localTicks();
        float load = Math.max(1f, localHit - 3f);
        // Folds 0.45 past rest on the windup and opens 0.5 below rest but not below 0; with rest 0
        // it goes 0, 0.45, 0.
        float folded = rest + 0.45f, open = Math.max(0f, rest - 0.50f);
        if (ticks < load) {
            float u = ticks / load;
            return class_3532.method_16439(1f - (1f - u) * (1f - u) * (1f - u), rest, folded);
        }
        if (ticks < localHit) {
            float u = (ticks - load) / (localHit - load);
            return class_3532.method_16439(u * u * u, folded, open);
        }
        if (ticks < localHit + BLOW_HOLD) return open;
        // 8 - BLOW_HOLD equals BLOW_BACK - BLOW_HOLD, so the bend is back at rest when localLive
        // turns false.
        float u = class_3532.method_15363((ticks - localHit - BLOW_HOLD) / (8f - BLOW_HOLD), 0f, 1f);
        return class_3532.method_16439(u * u * (3f - 2f * u), open, rest);
    }

    // ── file-keyed first-person clips (yamori_* / nishiki_* sets) ─────
    private static final float[] FP_T = new float[3];
    private static final Quaternionf FP_Q = new Quaternionf();
    private static final float[] FP_FROM_T = new float[3];
    private static final Quaternionf FP_FROM_Q = new Quaternionf();
    /**
     * Clip time in ticks chosen by the last fpClip call; fpName holds its name.
     */
    private static float fpTime;
    /** When set, forces this clip regardless of the current motion. */
    public static String fpTest;
    /**
     * Time at which the forced clip is sampled.
     */
    public static float fpTestTime;

    /** The clip that owns the arm this frame, or null for the live path. */
    private static FpClips.Clip fpClip(KaguneVisual v, boolean yamori) {
        // a forced test clip wins
        String who = yamori ? "yamori_" : "nishiki_";
        // A forced clip applies only to the kind its prefix names, and only if the file exists.
        if (fpTest != null && fpTest.startsWith(who) && FpClips.get(fpTest) != null) {
            fpName = fpTest; fpTime = fpTestTime; return FpClips.get(fpTest);
        }
        // the local blow plays its attack clip, scaled so the clip's hit lands on the blow's hit
        float ticks = yamori ? localTicks() : nishikiLocalTicks();
        float hit = yamori ? localHit : nLocalHit;
        int variant = yamori ? localVariant : nLocalVariant;
        FpClips.Clip c = FpClips.get(who + "attack_" + (variant + 1));
        // The attack clip plays while the blow's time is before its hit plus the clip's post-hit
        // length, so the clip finishes its own tail.
        if (c != null && ticks < hit + c.length() - c.hit()) {
            fpName = who + "attack_" + (variant + 1);
            // Before the hit, time is stretched so the clip's hit frame meets the blow's hit;
            // after it, time runs one to one. With a blow hit at 7 and a clip hit at 5 of length
            // 12, tick 3.5 samples 2.5, tick 9 samples 7, and the clip stops at tick 14.
            fpTime = ticks < hit ? ticks * c.hit() / Math.max(0.5f, hit)
                    : c.hit() + ticks - hit;
            return c;
        }
        if (v.motion == KaguneMotion.NONE) return null;
        String key = v.motion.name().toLowerCase();
        c = FpClips.get(who + key);
        // Fallbacks: any HEAVY_ motion tries heavy_one, then any attack tries attack_1.
        if (c == null && v.motion.name().startsWith("HEAVY_")) { key = "heavy_one"; c = FpClips.get(who + key); }
        if (c == null && v.motion.isAttack()) { key = "attack_1"; c = FpClips.get(who + key); }
        // Past its length the clip hands the arm back to the live path.
        if (c == null || v.motionAge + partial > c.length()) return null;
        fpName = who + key;
        fpTime = v.motionAge + partial;
        return c;
    }

    /** True while a first-person clip owns the arm. */
    public static boolean fpPlaying(KaguneVisual v) {
        if (v == null || !v.kakuja) return false;
        boolean yamori = v.kind == KaguneKind.YAMORI;
        if (!yamori && v.kind != KaguneKind.NISHIKI) return false;
        // a pure query: restore the clip state so the next switch still cross-fades
        String keep = fpName;
        float time = fpTime;
        boolean on = fpClip(v, yamori) != null;
        fpName = keep;
        fpTime = time;
        return on;
    }

    /** Sample the clip pose and apply it; false if no clip owns this moment. */
    private static boolean clipPose(class_4587 pose, class_742 player, KaguneVisual v, boolean yamori) {
        // Name before this frame's lookup, to detect a switch; fpClip overwrites fpName.
        String was = fpName;
        FpClips.Clip c = fpClip(v, yamori);
        if (c == null) { fpName = null; return false; }
        if (!fpName.equals(was)) {     // switched clips: cross-fade from the pose on screen
            if (was != null) {
                System.arraycopy(FP_T, 0, FP_FROM_T, 0, 3);
                FP_FROM_Q.set(FP_Q);
            } else {
                // coming from the live path: fade in from the clip origin
                Arrays.fill(FP_FROM_T, 0f);
                FP_FROM_Q.identity();
            }
            // Start of the 2.5-tick fade, read this frame and the following ones.
            fpSwitch = System.nanoTime();
        }
        FpClips.sample(c, fpTime, FP_T, FP_Q);
        float since = (System.nanoTime() - fpSwitch) * 2e-8f;
        if (since < 2.5f) {
            float b = 1f - smooth(since / 2.5f);
            for (int i = 0; i < 3; i++) FP_T[i] = class_3532.method_16439(b, FP_T[i], FP_FROM_T[i]);
            FP_Q.slerp(FP_FROM_Q, b);
        }
        // the live spring keeps running toward rest under the clip
        float dt = LIVE.step(player, v, true);
        LIVE.follow(REST, dt, yamori);
        float[] at = LIVE.total(1f);
        // Same grip offsets as pose, so clip and live path share one hand origin; the test offsets
        // are not added here.
        if (yamori) { at[0] += -0.17f; at[1] += 0.03f; at[2] += 0.36f; at[4] += 18f; }
        else { at[0] += -0.03f; at[1] += 0.12f; at[2] += 0.10f; }
        // Clip translation and rotation go first, then the spring offsets and pivot rotation on
        // top.
        pose.method_46416(FP_T[0], FP_T[1], FP_T[2]);
        pose.method_22907(FP_Q);
        apply(pose, at);
        return true;
    }

    /** Test override for the elbow rest angle; NaN disables it. */
    public static float fpElbowTest = Float.NaN;

    /** Test offsets added to the Yamori rest pose. */
    public static float[] fpRestTest = null;
    public static float fpScaleTest = 1.0f;

    /** Springs the Yamori finger curl toward the target, breathing when the target is zero. */
    private static float sprung(float target) {
        long now = System.nanoTime();
        float dt = clawLast == 0 ? 0 : Math.min(0.05f, (now - clawLast) * 1e-9f);
        clawLast = now;
        // Breath oscillates between 0.04 and 0.20 at 1.7 rad/s when no finger schedule is active.
        float breath = 0.12f + 0.08f * class_3532.method_15374(now * 1e-9f * 1.7f);   // open flesh hand
        float aim = target == 0f ? breath : target;
        for (float h2 = dt; h2 > 0; h2 -= 0.005f) {
            float h = Math.min(0.005f, h2);
            // Same stiffness as the jaw spring but lighter damping, 19.2 against 37.2, so the curl
            // overshoots more.
            float acc = 900f * (aim - clawAt) - 0.32f * 60f * clawSpeed;
            clawSpeed += acc * h;
            clawAt += clawSpeed * h;
        }
        // The clamp allows a clench down to -1.45 while the schedule itself bottoms at -1.
        return class_3532.method_15363(clawAt, -1.45f, 1f);
    }

    /** Signed finger schedule for the local Yamori blow. */
    private static float localFingers() {
        float ticks = localTicks();
        float load = Math.max(1f, localHit - 3f);
        // Opens to 0.7 over the windup with smoothstep.
        if (ticks < load) { float u = ticks / load; return 0.7f * u * u * (3f - 2f * u); }
        // Clenches from 0.7 to -1 by the hit, accelerating with u squared.
        if (ticks < localHit) { float u = (ticks - load) / (localHit - load); return class_3532.method_16439(u * u, 0.7f, -1f); }
        if (ticks < localHit + 2.5f) return -1f;
        float u = class_3532.method_15363((ticks - localHit - 2.5f) / (BLOW_BACK - 2.5f), 0f, 1f);
        // Unclenches to 0 over the rest of the blow; at 0 sprung switches back to breathing.
        return -1f + u * u * (3f - 2f * u);
    }

    /** Scaled-down, clamped pose for the generic kinds. */
    private static float[] near(float[] a) {
        float[] out = new float[6];
        // Generic kinds keep 40% of X and Y and 30% of Z, then clamp; SWEEP's hit x of -0.65
        // becomes -0.26 and clamps to -0.22, while its yaw 50 halves to 25, inside ±32.
        out[0] = class_3532.method_15363(a[0] * 0.40f, -0.22f, 0.16f);
        out[1] = class_3532.method_15363(a[1] * 0.40f, -0.16f, 0.20f);
        out[2] = class_3532.method_15363(a[2] * 0.30f, -0.06f, 0.16f);
        for (int i = 3; i < 6; i++) out[i] = class_3532.method_15363(a[i] * 0.5f, -32f, 32f);
        return out;
    }

    /** Keyframes of the held-arm Yamori punch, at the times in HEAVY_T. */
    private static final float[] HEAVY_T = {0f, 0.22f, 0.50f, 0.60f, 0.72f, 1f};
    /**
     * First and last rows are zero, so heavy(p) starts and ends the punch at rest; the reach peaks
     * at the 0.60 row.
     */
    private static final float[][] HEAVY = {
            {0, 0, 0, 0, 0, 0},
            {0, -0.03f, 0.07f, -6, -3, 0},
            {-0.19f, 0f, -0.12f, 3, 20, -8},
            {-0.21f, -0.01f, -0.13f, 4, 22, -9},
            {-0.16f, -0.02f, -0.09f, 3, 17, -7},
            {0, 0, 0, 0, 0, 0}
    };
    /**
     * Nano start of the current main-hand punch; set on a fresh swing and never cleared.
     */
    private static long heavyStart;
    /**
     * Swing progress from the previous frame, to spot a new swing.
     */
    private static float heavyLast;
    private static final float PULL_SPEED = 35f;   // deg/sec
    /**
     * Time of the last view pull; reset to 0 on any frame where pulling is off.
     */
    private static long lastPull;

    private static float[] heavy(float p) {
        float[] out = new float[6];
        // Outside the open range 0..1 the punch is over and adds nothing.
        if (p <= 0f || p >= 1f) return out;
        int k = 0;
        while (k < HEAVY_T.length - 2 && p > HEAVY_T[k + 1]) k++;
        float t = (p - HEAVY_T[k]) / (HEAVY_T[k + 1] - HEAVY_T[k]);
        // per-segment easing: windup decelerates, the swing accelerates into the hit
        t = k == 0 ? 1f - (1f - t) * (1f - t) : k == 1 ? t * t * (2f - t) * 0.5f + t * t * 0.5f
                : k == 2 ? 1f - (1f - t) * (1f - t) : t * t * (3f - 2f * t);
        // Example p = 0.55: k stops at 2 (0.50..0.60), t = 0.5 eases to 0.75, and the pose lies
        // three quarters of the way from HEAVY[2] to HEAVY[3].
        for (int i = 0; i < 6; i++) out[i] = class_3532.method_16439(t, HEAVY[k][i], HEAVY[k + 1][i]);
        return out;
    }

    /** Progress through the held-arm punch, from the attack clock or a fresh main-hand swing. */
    private static float heavyPunch(class_742 player, KaguneVisual v) {
        long now = System.nanoTime();
        // Swing progress counts only while field_6266 is field_5808.
        float anim = player.field_6266 == class_1268.field_5808 ? player.method_6055(partial) : 0f;
        // Fresh when progress is present and either no swing was seen or it dropped by more than
        // 0.3, meaning a new swing began.
        boolean fresh = anim > 0 && (heavyLast == 0 || anim < heavyLast - 0.3f);
        heavyLast = anim;
        // a clocked attack drives the punch: first half up to the hit, then the recovery
        if (v.kakuja && clockMotion != KaguneMotion.NONE && clockMotion.isAttack()) {
            float ticks = (now - clockStart) * 2e-8f;
            // The first half runs up to clockHit and the second half over the 10 ticks after it:
            // with clockHit 6, tick 3 gives 0.25 and tick 16 reaches 1, which reads as 0.
            float p = ticks < clockHit ? 0.5f * ticks / Math.max(1, clockHit)
                    : 0.5f + (ticks - clockHit) / 10f;
            return p <= 0 || p >= 1 ? 0f : p;
        }
        // A fresh swing restarts the punch only if none ran or the last is more than 7 ticks old,
        // so quick swings don't restart it halfway.
        if (fresh && (heavyStart == 0 || (now - heavyStart) * 2e-8f > 7f)) heavyStart = now;
        if (heavyStart == 0) return 0f;
        // The punch spans 10 ticks.
        float p = (now - heavyStart) * 2e-8f / 10f;
        return p >= 1f ? 0f : p;
    }

    /** Clamped pose for Yamori; techniques get a wider range. */
    private static float[] nearHeavy(float[] a, boolean technique) {
        // technique is true for a running motion that is neither an attack nor a guard signal, as
        // pose computes it.
        if (technique) {
            float[] out = new float[6];
            out[0] = class_3532.method_15363(a[0] * 0.60f, -0.30f, 0.22f);
            out[1] = class_3532.method_15363(a[1] * 0.70f, -0.30f, 0.34f);
            out[2] = class_3532.method_15363(a[2] * 0.30f, -0.10f, 0.14f);
            for (int i = 3; i < 6; i++) out[i] = class_3532.method_15363(a[i] * 0.95f, -65f, 65f);
            return out;
        }
        float[] out = new float[6];
        out[0] = class_3532.method_15363(a[0] * 0.35f, -0.16f, 0.12f);
        out[1] = class_3532.method_15363(a[1] * 0.45f, -0.18f, 0.20f);
        // Plain Yamori poses may only push Z the positive way, 0 to 0.12.
        out[2] = class_3532.method_15363(a[2] * 0.15f, 0.00f, 0.12f);
        for (int i = 3; i < 6; i++) out[i] = class_3532.method_15363(a[i] * 0.70f, -45f, 45f);
        return out;
    }

    private static float[] nearClaw(float[] a) {
        float[] out = new float[6];
        out[0] = class_3532.method_15363(a[0] * 0.5f, -0.24f, 0.24f);
        out[1] = class_3532.method_15363(a[1] * 0.55f, -0.24f, 0.26f);
        out[2] = class_3532.method_15363(a[2] * 0.25f, -0.08f, 0.16f);
        // The claw keeps 82% of the keyed rotation, against 50% for the generic kinds.
        for (int i = 3; i < 6; i++) out[i] = class_3532.method_15363(a[i] * 0.82f, -64f, 64f);
        return out;
    }

    /** True while this player's kagune is in a blow. */
    public static boolean blowing(class_742 player) {
        // Any running non-guard motion, a running blow clock, or a live local blow for the
        // matching kakuja kind counts.
        KaguneVisual v = ClientKagune.get(player.method_5628());
        return v != null && (v.motion != KaguneMotion.NONE && !v.motion.isGuardSignal()
                || clockMotion != KaguneMotion.NONE
                || (v.kakuja && v.kind == KaguneKind.YAMORI && localLive())
                || (v.kakuja && v.kind == KaguneKind.NISHIKI && nishikiLocalLive()));
    }

    /** While the mind is lost, pulls the view toward the nearest living entity. */
    public static void pull() {
        class_310 mc = class_310.method_1551();
        // No player, method_1493 true, or a mind that isn't lost stops the pull and zeroes
        // lastPull, so resuming starts with a zero step.
        if (mc.field_1724 == null || mc.method_1493()
                || !Kagune.data(mc.field_1724).mindLost()) {
            lastPull = 0;
            return;
        }
        long now = System.nanoTime();
        float dt = lastPull == 0 ? 0 : Math.min(0.05f, (now - lastPull) * 1e-9f);
        lastPull = now;
        class_1309 near = null;
        // Squared distance 36: only entities within 6 blocks count.
        double best = 6.0 * 6.0;
        // Candidates come from the player's box grown by 6, excluding the player itself, entities
        // failing method_5805 or passing method_7325, and class_1531 instances.
        for (class_1309 e : mc.field_1687.method_8390(class_1309.class,
                mc.field_1724.method_5829().method_1014(6), t -> t != mc.field_1724
                        && t.method_5805() && !t.method_7325() && !((Object) t instanceof class_1531))) {
            double d = e.method_5858(mc.field_1724);
            if (d < best) { best = d; near = e; }
        }
        if (near == null) return;
        class_243 to = near.method_33571().method_1020(mc.field_1724.method_33571());
        // 57.2957763671875 turns radians into degrees; the -90 shifts the angle into the player's
        // yaw frame.
        float yaw = (float) (class_3532.method_15349(to.field_1350, to.field_1352) * 57.2957763671875) - 90;
        float pitch = (float) -(class_3532.method_15349(to.field_1351, to.method_37267()) * 57.2957763671875);
        // The yaw error is wrapped so the pull turns the short way round.
        float wantY = class_3532.method_15393(yaw - mc.field_1724.method_36454());
        float wantX = pitch - mc.field_1724.method_36455();
        // already close to the target: stop pulling
        if (Math.abs(wantY) < 6 && Math.abs(wantX) < 6) return;
        // limit the turn rate and settle with exponential decay so the view
        // glides onto the target instead of snapping to it
        float turn = PULL_SPEED * dt;
        float ease = 1f - (float) Math.exp(-1.2f * dt);
        float dy = class_3532.method_15363(wantY * ease, -turn, turn);
        float dx = class_3532.method_15363(wantX * ease, -turn, turn);
        mc.field_1724.method_5872(dy / 0.15, dx / 0.15);
    }

    private static float[] blow(class_742 player, KaguneVisual v) {
        // clock updates the shared blow clock, so the clockMotion read next is the one it just
        // set.
        float t = clock(v);
        KaguneMotion m = clockMotion;
        // airborne Nishiki attacks become the leap crush
        if (t >= 0f && m.isAttack() && v.kakuja && airClaw(v)) {
            // Hit fraction from the clock, clamped to 0.2..0.7.
            return keys(NIP_LEAP_CRUSH, t, class_3532.method_15363(clockHit / clockSpan, 0.2f, 0.7f));
        }
        // other kakuja attacks only wind the hand up before the punch and ease it back
        if (t >= 0f && m.isAttack() && v.kakuja) {
            // Back in ticks, the hand reaches WIND at punchStart and then eases back within 1.5
            // ticks while punch takes over; with a Yamori clockHit of 7, punchStart is 7 - 0.42 *
            // 8 = 3.64.
            float ticks = t * clockSpan;
            float start = punchStart(v);
            float w = ticks < start
                    ? ease(class_3532.method_15363(ticks / Math.max(1f, start), 0f, 1f))
                    : 1f - ease(class_3532.method_15363((ticks - start) / 1.5f, 0f, 1f));
            float[] out = new float[6];
            for (int i = 0; i < 6; i++) out[i] = WIND[i] * w;
            return out;
        }
        float hit;
        if (t >= 0f) {
            // client-clocked motion: timing from the blow clock
            minBlow = clockStrike / clockSpan;
            hit = clockHit / clockSpan;
        } else if (v.motion == KaguneMotion.NONE || v.motion.isGuardSignal()) {
            // Idle or guarding: the hand eases toward GUARD by the guard amount, and sits at REST
            // below 0.01.
            float g = class_3532.method_15363(v.guard, 0f, 1f);
            return g > 0.01f ? mix(REST, GUARD, ease(g)) : REST;
        } else {
            // immediate motion: timing from its own progress and impact tick
            m = v.motion;
            t = v.motionProgress(partial);
            // A windup of at least 2.5 ticks, at most half the motion; the hit sits at impact over
            // duration, clamped to 0.12..0.7.
            minBlow = Math.min(0.5f, 2.5f / Math.max(1, m.duration()));
            hit = class_3532.method_15363((float) m.impact() / Math.max(1, m.duration()), 0.12f, 0.7f);
        }
        // Yamori SWEEP is the backhand with a fixed hit at 0.45; slow leaves it unclocked.
        if (v.kind == KaguneKind.YAMORI && m == KaguneMotion.SWEEP) return heavy(BACK, t, 0.45f);
        // Shared table; Nishiki and the generic kinds use it only as their default, at 45%.
        float[] at = switch (m) {
            case ATTACK_1 -> heavy(CUT, t, hit);
            case ATTACK_2 -> heavy(BACK, t, hit);
            case ATTACK_3 -> heavy(DRIVE, t, hit);
            case HEAVY_ONE, DIVE -> keys(SLAM, t, hit);
            case WHIP, THROW, SWEEP, WING_SLASH, CLEAVE -> keys(SWEEP, t, hit);
            case IMPALE, STAB, STING, GRAPPLE, CRUSH -> keys(THRUST, t, hit);
            case QUAKE -> keys(QUAKE, t, hit);
            case CATCH -> keys(SCISSOR, t, 0.25f);
            case SCRUFF -> mix(REST, LUNGE[1], ease(Math.min(1f, t * 12f)));
            case ANKLE -> keys(SLAM, t, 0.45f);
            case DASH, LUNGE -> keys(LUNGE, t, 0.15f);
            case RAMPAGE -> rage(t, v.age + partial);
            default -> REST;
        };
        if (v.kind == KaguneKind.NISHIKI) {
            return switch (m) {
                case ATTACK_1 -> heavy(NIP_SWIPE, t, hit);
                case ATTACK_2 -> keys(TK_HEEL, t, hit);
                case ATTACK_3 -> heavy(NIP_JAB, t, hit);
                case HEAVY_ONE -> heavy(NIP_LEAP_CRUSH, t, hit);
                case VIPER -> nishikiViperFp(t);
                case IMPALE -> nishikiImpaleFp(t);
                case LACERATE -> nishikiLacerateFp(t);
                case TREMOR -> nishikiTremorFp(t);
                case RIPOSTE -> nishikiRiposteFp(t);
                case SCORPION_CHARGE -> nishikiScorpionFp(t);
                case CRUSH -> heavy(NIP_SWIPE, t, hit);
                case SWEEP, WHIP, WING_SLASH, CLEAVE, THROW -> keys(NIP_SWIPE, t, hit);
                case STAB, STING, GRAPPLE, DASH, LUNGE -> keys(NIP_JAB, t, hit);
                case SLAM, DIVE, QUAKE -> keys(NIP_CHOP, t, hit);
                case CATCH -> keys(SCISSOR, t, 0.25f);
                case CROSS -> keys(NIP_LEAP_CRUSH, t, hit);
                case SPIN -> keys(NIP_VORTEX, t, hit);
                default -> mix(REST, at, 0.45f);
            };
        }
        // Yamori keeps the shared table at full strength.
        if (v.kind == KaguneKind.YAMORI) return at;
        return switch (m) {
            // Other kinds swap in small snips for thrusts and scissor cuts for sweeps.
            case ATTACK_1, ATTACK_3, IMPALE, STAB, STING, GRAPPLE, DASH, LUNGE -> keys(SNIP, t, hit);
            case ATTACK_2, SWEEP, WHIP, THROW, WING_SLASH, CLEAVE, CATCH -> keys(SCISSOR, t, hit);
            default -> mix(REST, at, 0.45f);
        };
    }

    // Nishiki's nipper techniques: VIPER clamps, IMPALE hauls and smashes,
    // LACERATE flings, TREMOR coils then rends
    private static final float[] N_VIPER_COIL = {0.20f, -0.14f, 0.22f, -22f, -26f, 14f};
    private static final float[] N_VIPER_CLAMP = {-0.28f, 0.14f, -0.44f, 18f, 30f, -12f};
    private static final float[] N_VIPER_RECOIL = {0.24f, 0.08f, 0.16f, -10f, -28f, -18f};
    private static final float[] N_VIPER_OVER = {-0.34f, 0.16f, -0.52f, 22f, 34f, -14f};

    /**
     * Coil, over-reach at 0.30, then the clamp pose held from 0.40 to 0.62 before recoiling.
     */
    private static float[] nishikiViperFp(float t) {
        float[] out = spline(t, new float[]{0f, 0.16f, 0.30f, 0.40f, 0.62f, 0.80f, 1f},
                REST, N_VIPER_COIL, N_VIPER_OVER, N_VIPER_CLAMP, N_VIPER_CLAMP, N_VIPER_RECOIL, REST);
        // A grind wobble on the clamp: sin(2 pi u) * sin(pi u) is zero at both ends of the
        // 0.30..0.62 window, so it starts and stops without a jump.
        if (t > 0.30f && t < 0.62f) {
            float u = (t - 0.30f) / 0.32f;
            float g = class_3532.method_15374(u * 3.1415927f * 2f) * class_3532.method_15374(u * 3.1415927f);
            out[1] += 0.04f * g;
            out[2] -= 0.05f * Math.abs(g);
            out[3] += 8f * g;
        }
        return out;
    }

    private static final float[] N_IMPALE_HAUL = {0.22f, 0.46f, 0.18f, 64f, -22f, -18f};
    private static final float[] N_IMPALE_SLAM = {-0.24f, -0.34f, -0.42f, -48f, 22f, 16f};
    private static final float[] N_IMPALE_HOLD = {-0.20f, -0.38f, -0.36f, -52f, 18f, 12f};
    private static final float[] N_IMPALE_OVER = {-0.26f, -0.44f, -0.46f, -58f, 24f, 18f};

    private static float[] nishikiImpaleFp(float t) {
        // Haul up by 0.18, slam at 0.30, over-press at 0.37, hold until 0.62, then return.
        return spline(t, new float[]{0f, 0.18f, 0.30f, 0.37f, 0.62f, 1f},
                REST, N_IMPALE_HAUL, N_IMPALE_SLAM, N_IMPALE_OVER, N_IMPALE_HOLD, REST);
    }

    private static final float[] N_TREMOR_COUNTER = {0.28f, 0.14f, 0.12f, 16f, -34f, -26f};
    private static final float[] N_TREMOR_COIL = {-0.46f, -0.06f, 0.10f, -12f, 52f, 34f};
    private static final float[] N_TREMOR_REND = {0.42f, 0.12f, -0.38f, 14f, -56f, -38f};
    private static final float[] N_TREMOR_OVER = {0.50f, 0.08f, -0.30f, 10f, -64f, -42f};

    private static float[] nishikiTremorFp(float t) {
        // Counter, coil across, rend at 0.62 and follow through to 0.72.
        return spline(t, new float[]{0f, 0.24f, 0.46f, 0.62f, 0.72f, 1f},
                REST, N_TREMOR_COUNTER, N_TREMOR_COIL, N_TREMOR_REND, N_TREMOR_OVER, REST);
    }

    private static final float[] N_LACERATE_COIL = {-0.44f, -0.08f, 0.08f, -14f, 54f, 36f};
    private static final float[] N_LACERATE_FLING = {0.38f, 0.10f, -0.36f, 12f, -52f, -34f};
    private static final float[] N_LACERATE_AFTER = {0.44f, 0.06f, -0.26f, 8f, -58f, -38f};

    private static float[] nishikiLacerateFp(float t) {
        // Coil until 0.18, fling at 0.34, trail until 0.56, then return.
        return spline(t, new float[]{0f, 0.18f, 0.34f, 0.56f, 1f},
                REST, N_LACERATE_COIL, N_LACERATE_FLING, N_LACERATE_AFTER, REST);
    }

    // RIPOSTE: hold a coiled guard, then strike across
    private static final float[] N_RIPOSTE_COIL = {-0.38f, 0.20f, -0.18f, 22f, 58f, 28f};
    private static final float[] N_RIPOSTE_STRIKE = {0.28f, -0.06f, -0.44f, -14f, -42f, -24f};
    private static final float[] N_RIPOSTE_OVER = {0.34f, -0.10f, -0.50f, -18f, -48f, -28f};

    private static float[] nishikiRiposteFp(float t) {
        // Two identical coil poses hold the guard from 0.14 to 0.46, then the strike lands at
        // 0.58.
        float[] out = spline(t, new float[]{0f, 0.14f, 0.46f, 0.58f, 0.66f, 1f},
                REST, N_RIPOSTE_COIL, N_RIPOSTE_COIL, N_RIPOSTE_STRIKE, N_RIPOSTE_OVER, REST);
        if (t > 0.14f && t < 0.46f) {
            // One half-sine breath over the held coil, zero at both ends.
            float pulse = class_3532.method_15374((t - 0.14f) / 0.32f * 3.1415927f);
            out[1] += 0.03f * pulse;
            out[4] += 4f * pulse;
        }
        return out;
    }

    // SCORPION_CHARGE: run-up with a pumping arm, a low drop, then a lifted rip
    private static final float[] N_SCORPION_RUN = {-0.16f, -0.06f, -0.26f, -12f, 22f, 10f};
    private static final float[] N_SCORPION_LOW = {0.18f, -0.24f, 0.12f, -28f, -20f, 14f};
    private static final float[] N_SCORPION_RIP = {-0.26f, 0.38f, -0.38f, 52f, 28f, -18f};
    private static final float[] N_SCORPION_OVER = {-0.30f, 0.44f, -0.42f, 60f, 32f, -20f};

    private static float[] nishikiScorpionFp(float t) {
        // Run pose held from 0.14 to 0.46, drop low at 0.54, rip up at 0.68.
        float[] out = spline(t, new float[]{0f, 0.14f, 0.46f, 0.54f, 0.68f, 0.76f, 1f},
                REST, N_SCORPION_RUN, N_SCORPION_RUN, N_SCORPION_LOW, N_SCORPION_RIP, N_SCORPION_OVER, REST);
        if (t > 0.14f && t < 0.46f) {
            float u = (t - 0.14f) / 0.32f;
            // Three half-waves of sin(3 pi u) under a sin(pi u) envelope give a pumping arm that
            // starts and ends at zero.
            float pump = class_3532.method_15374(u * 3.1415927f * 3f) * class_3532.method_15374(u * 3.1415927f);
            out[0] += 0.04f * pump;
            out[1] += 0.05f * Math.abs(pump);
            out[2] -= 0.04f * pump;
            out[3] += 8f * pump;
        }
        return out;
    }

    /**
     * Leans the Nishiki claw toward nearby prey and paces it with the stride;
     * full strength while idle, a quarter during a motion.
     */
    private static float[] scorpion(class_742 player, KaguneVisual v, float[] aim) {
        KakujaMotion.State s = KakujaMotion.peek(player);
        if (s == null) return aim;
        // Prey lean and stride pacing are full strength with no motion and a quarter during one.
        float idleWeight = v.motion == KaguneMotion.NONE ? 1f : 0.25f;
        float near = s.preyNear * idleWeight;
        float side = class_3532.method_15363(s.preyYaw, -1f, 1f);
        float up = class_3532.method_15363(s.preyPitch, -0.6f, 0.6f);
        float pace = Math.min(1f, s.pace()) * idleWeight;
        // stride * 0.6662 drives the pump (sine) and the bob (absolute cosine), so the bob repeats
        // twice per pump.
        float pump = class_3532.method_15374(s.stride * 0.6662f);
        float bob = Math.abs(class_3532.method_15362(s.stride * 0.6662f));
        // Cloned so the shared keyed arrays, REST among them, are not modified.
        float[] out = aim.clone();
        // Example idle, prey fully near at side 1, pace 0: X gains 0.14 and yaw -20.
        out[0] += (0.20f * side - 0.06f) * near + (-0.08f + 0.01f * pump) * pace;
        out[1] += (0.10f + 0.16f * up) * near + (0.03f + 0.022f * bob) * pace;
        out[2] += -0.05f * near + (-0.03f - 0.012f * pump) * pace;
        out[3] += 14f * near + (-4f + 3.5f * pump) * pace;
        out[4] += (-20f * side) * near + (12f - 3f * pump) * pace;    // turn toward the prey
        out[5] += (8f + 2.5f * pump) * pace;
        return out;
    }

    /**
     * Spring state for the whole arm in one shared instance: p and pv follow the keyed pose, and
     * five lag channels fed by look speed, falls, hits and the moult ride on top, with gait swing,
     * breath and shake added in total.
     */
    @Environment(EnvType.CLIENT)
    private static final class Live {
        /**
         * System.nanoTime of the last step; 0 before the first.
         */
        private long last;
        /**
         * Look angles from the last step, for angular speed.
         */
        private float yaw, pitch;
        private boolean grounded = true;
        /**
         * Vertical velocity from the last step, so a landing knows how hard it fell.
         */
        private double fall;
        /**
         * Last seen field_6235, so a rise triggers one kick.
         */
        private int hurt;
        /**
         * clock counts stepped seconds; run and gait are smoothed 0..1 sprint and walk amounts.
         */
        private float clock, run, gait;
        private boolean heavyClaw;
        private float crouch;
        private float shake;
        private final float[] p = new float[6];
        private final float[] pv = new float[6];
        /**
         * Lag channels: x, y, z, pitch, and a fifth that total adds to roll.
         */
        private final float[] lag = new float[5];
        private final float[] lagV = new float[5];
        private final float[] lagAim = new float[5];
        private float swingZ, swingX, swingY, swingSide, swingYaw, swingRoll;
        private boolean heavyArm;
        private float weight = 1f;
        /**
         * Whether MOULT ran last step, so its kick fires once on entry.
         */
        private boolean moulted;
        /**
         * Moult shudder strength, decaying at 1.6 per second.
         */
        private float jitter;

        float step(class_742 player, KaguneVisual v, boolean form) {
            long now = System.nanoTime();
            // Seconds since the last step, capped at 0.05; the first step is 0.
            float dt = last == 0 ? 0 : Math.min(0.05f, (now - last) * 1e-9f);
            last = now;
            float newYaw = player.method_5705(partial);
            float newPitch = player.method_5695(partial);
            // A near-zero step would divide by almost nothing, so it only resyncs the angles.
            if (dt <= 1e-4f) { yaw = newYaw; pitch = newPitch; return dt; }
            // Yaw change wrapped so crossing ±180 degrees is not read as a full turn.
            float yawSpeed = class_3532.method_15393(newYaw - yaw) / dt;
            float pitchSpeed = (newPitch - pitch) / dt;
            yaw = newYaw;
            pitch = newPitch;
            clock += dt;
            heavyArm = v != null && v.kind == KaguneKind.YAMORI && form;
            weight = heavyArm ? 1.4f : 1f;            // the Yamori arm is heavier
            heavyClaw = v != null && v.kind == KaguneKind.NISHIKI && form;
            // The Yamori arm is dragged 1.9 times as far and its clamps widen by the same factor.
            float drag = heavyArm ? 1.9f : 1f;
            // Example: turning at 200 degrees per second puts x at -0.09 and the fifth channel at
            // 4.4, both inside their clamps.
            lagAim[0] = class_3532.method_15363(-yawSpeed * 0.00045f * drag, -0.11f * drag, 0.11f * drag);
            lagAim[1] = class_3532.method_15363(pitchSpeed * 0.00040f * drag, -0.09f * drag, 0.09f * drag);
            lagAim[2] = 0f;
            lagAim[3] = class_3532.method_15363(pitchSpeed * 0.020f * drag, -7f * drag, 7f * drag);
            lagAim[4] = class_3532.method_15363(yawSpeed * 0.022f * drag, -8f * drag, 8f * drag);
            double down = player.method_18798().field_1351;
            // Vertical velocity also sinks or lifts the arm, clamped to -0.10..0.13 times weight.
            lagAim[1] += class_3532.method_15363((float) -down * 0.16f * weight, -0.10f, 0.13f * weight);
            // landings jolt the arm, scaled by its weight
            boolean ground = player.method_24828();
            // Landing after falling faster than 0.25: the impulse is 1.5 times fall speed, at most
            // 1.5, times weight; a heavy arm landing at -0.6 gets 0.9 * 1.4 = 1.26, and pitch
            // speed drops by 56.7.
            if (ground && !grounded && fall < -0.25) {
                float thump = Math.min(1.5f, (float) -fall * 1.5f) * weight;
                lagV[1] -= thump;
                lagV[3] -= thump * 45f;
            } else if (heavyArm && !ground && grounded && down > 0.2) {
                lagV[1] -= 0.70f;      // the leap: the arm drags behind
                lagV[3] -= 26f;
            }
            grounded = ground;
            fall = down;
            // the moult: recoil, spin and shudder
            boolean moult = v != null && v.motion == KaguneMotion.MOULT;
            // Edge-triggered: one kick as MOULT starts.
            if (moult && !moulted) {
                lagV[1] += 1.6f; lagV[2] += 1.8f; lagV[3] += 90f; lagV[4] += 70f;
                jitter = 1f;
            }
            moulted = moult;
            jitter = Math.max(0f, jitter - dt * 1.6f);
            // field_6235 rising above its last value kicks once, its yaw direction chosen by
            // method_43056.
            if (player.field_6235 > hurt) {
                lagV[2] += 0.90f;
                lagV[3] += 55f;
                lagV[4] += (player.method_59922().method_43056() ? 1f : -1f) * 40f;
            }
            hurt = player.field_6235;
            // Substeps of 1/120 s; frequency and damping are 15 and 0.27 for the heavy arm, 18 and
            // 0.86 for the claw, 34 and 0.42 otherwise.
            for (float h2 = dt; h2 > 0f; h2 -= 0.008333334f) {
                float h = Math.min(h2, 0.008333334f);
                for (int i = 0; i < lag.length; i++) spring(lag, lagV, lagAim[i], i, h,
                        heavyArm ? 15f : heavyClaw ? 18f : 34f, heavyArm ? 0.270f : heavyClaw ? 0.860f : 0.420f);
            }

            // Interpolated speed divided by 0.1 and clamped, so 0.1 or more counts as full
            // walking.
            float speed = class_3532.method_15363(class_3532.method_16439(
                    partial, player.field_7505, player.field_7483) / 0.1f, 0f, 1f);
            float towards = dt * 7f;
            // gait and run approach their targets at rate 7 per second, crouch at 10.
            gait += (speed - gait) * Math.min(1f, towards);
            run += ((player.method_5624() ? 1f : 0f) - run) * Math.min(1f, towards);
            crouch += ((player.method_18276() ? 1f : 0f) - crouch) * Math.min(1f, dt * 10f);
            // Stride phase from the interpolated field_6039 to field_5973, at 1.25 pi per unit, or
            // pi for the claw.
            float stride = class_3532.method_16439(partial, player.field_6039, player.field_5973)
                    * 3.1415927f * (heavyClaw ? 1.00f : 1.25f);
            // In the air the swing drops to a quarter; the claw swings at 30%.
            float reach = gait * (ground ? 1f : 0.25f) * (heavyClaw ? 0.30f : 1f);
            swingZ = class_3532.method_15374(stride) * (0.035f + 0.070f * run) * reach;
            swingX = class_3532.method_15374(stride) * (5f + 13f * run) * reach * weight;
            swingY = Math.abs(class_3532.method_15362(stride)) * (0.018f + 0.030f * run) * reach * weight;
            swingSide = class_3532.method_15362(stride) * (0.008f + 0.016f * run) * reach * (heavyArm ? 2.2f : 1f);
            // The heavy arm's yaw and roll trail the stride by 0.55 rad, so it sways after the
            // step.
            float late = stride - 0.55f;
            swingYaw = heavyArm ? class_3532.method_15362(late) * (2.5f + 5.0f * run) * reach : 0f;
            swingRoll = heavyArm ? class_3532.method_15374(late) * (4.0f + 9.0f * run) * reach : 0f;
            if (heavyArm) swingY += Math.abs(class_3532.method_15374(late)) * (0.020f + 0.035f * run) * reach;

            // a lost or slipping mind shakes the arm
            GhoulData data = Kagune.data(player);
            float aimShake = 0f;
            if (form && data.mindLost()) aimShake = 1f;
            else if (form && data.mindSlipping()) aimShake = 0.25f + 0.45f * class_3532.method_15363(
                    (KaguneConfig.get().stability.slippingBelow - data.getStability()) / 40f, 0f, 1f);
            aimShake = Math.max(aimShake, jitter);   // the moult's own shudder
            // shake chases its aim at 12 per second during a moult shudder and at 2 otherwise.
            shake += (aimShake - shake) * Math.min(1f, dt * (jitter > 0 ? 12f : 2f));
            return dt;
        }

        void follow(float[] aim, float dt, boolean heavy) {
            for (float h2 = dt; h2 > 0; h2 -= 0.008333334f) {
                float h = Math.min(h2, 0.008333334f);
                // Main pose spring: frequency 26 and damping 0.72 for the heavy arm, 34 and 0.78
                // otherwise, so the arm settles with little overshoot.
                for (int i = 0; i < 6; i++)   // the heavier arm follows its pose more slowly
                    spring(p, pv, aim[i], i, h, heavy ? 26f : 34f, heavy ? 0.720f : 0.780f);
            }
        }

        private static void spring(float[] x, float[] v, float target, int i, float dt, float freq, float damping) {
            // Semi-implicit Euler: speed updates from spring and damping force first, then
            // position moves with the new speed.
            v[i] += (freq * freq * (target - x[i]) - 2f * damping * freq * v[i]) * dt;
            x[i] += v[i] * dt;
        }

        float[] total(float scale) {
            // Breath and slow sway run on clock in seconds.
            float breath = class_3532.method_15374(clock * 1.7f);
            float slow = class_3532.method_15374(clock * 0.9f);
            // Sums of fast sines at unrelated rates give an irregular tremor for shake; Nishiki
            // swaps in slower ones at 35%.
            float a = class_3532.method_15374(clock * 37f) + 0.6f * class_3532.method_15374(clock * 53f + 1f);
            float b = class_3532.method_15374(clock * 43f + 2f) + 0.6f * class_3532.method_15374(clock * 29f);
            if (heavyClaw) {
                a = 0.35f * (class_3532.method_15374(clock * 7f) + 0.6f * class_3532.method_15374(clock * 11.3f + 1f));
                b = 0.35f * (class_3532.method_15374(clock * 8.6f + 2f) + 0.6f * class_3532.method_15374(clock * 5.1f));
            }
            float[] out = new float[6];

            // scale applies to everything except the followed pose p.
            out[0] = p[0] + scale * (lag[0] + swingSide + 0.012f * shake * a);
            out[1] = p[1] + scale * (lag[1] + swingY + 0.006f * breath - 0.06f * run - 0.03f * crouch + 0.012f * shake * b + 0.04f * shake);
            out[2] = p[2] + scale * (lag[2] + swingZ + 0.05f * run + 0.03f * crouch);
            out[3] = p[3] + scale * (lag[3] + swingX - 11f * run + 0.5f * slow + 2f * shake * b + 8f * shake);
            // Yaw gets only the followed pose and the heavy-arm swing; look lag goes into roll
            // instead.
            out[4] = p[4] + scale * swingYaw;
            out[5] = p[5] + scale * (lag[4] + swingRoll + 7f * run + 0.5f * slow + 2.5f * shake * a);
            return out;
        }
    }

    private static final Live LIVE = new Live();
    /**
     * Blow clock state: motion, nano start, span, hit and strike in ticks, shared by every caller.
     */
    private static KaguneMotion clockMotion = KaguneMotion.NONE;
    private static long clockStart;
    private static float clockSpan = 1f;
    private static float clockHit;
    private static float clockStrike;
    /**
     * clockLive and clockAge remember last frame's motion state to detect a new or restarted
     * motion.
     */
    private static boolean clockLive;
    private static float clockAge;
    /**
     * Whether the local player was airborne when the clock started.
     */
    private static boolean clockAir;

    /**
     * Normalized progress through the client-timed blow, or -1 when none runs.
     * Attack hits are pinned to the kakuja attack timing.
     */
    public static float clock(KaguneVisual v) {
        // Guards stop the clock at once, unlike a motion ending.
        if (v.motion.isGuardSignal()
                || (v.motion == KaguneMotion.NONE && v.guard > 0.01f)) {
            clockMotion = KaguneMotion.NONE;
            clockLive = false;
            return -1f;
        }
        boolean live = v.motion != KaguneMotion.NONE;
        long now = System.nanoTime();
        float age = v.motionAge + partial;
        // Restart on a new motion, a change of motion, or the age dropping by more than half a
        // tick.
        if (live && (!clockLive || v.motion != clockMotion || age + 0.5f < clockAge)) {
            if (slow(v)) {
                int span = Math.max(1, v.span());
                // Impact tick as 0.12..0.7 of the motion, in span ticks.
                float hitTicks = class_3532.method_15363((float) v.motion.impact()
                        / Math.max(1, v.motion.duration()), 0.12f, 0.7f) * span;
                // Minimum windup in ticks; blow uses it for minBlow.
                clockStrike = v.kind == KaguneKind.YAMORI ? 4.5f : 3.5f;
                // attacks take their hit tick from the kakuja attack table
                clockHit = v.motion.isAttack() ? KaguneAttacks.kakujaHit(v.kind, v.motion)
                        : Math.max(hitTicks * 1.2f + 1f, clockStrike + 2.5f);
                // Post-hit time is stretched 1.6 times plus 2 ticks: for Nishiki with span 20 and
                // impact 8 of duration 20, hitTicks is 8, clockHit max(10.6, 6) = 10.6, and span
                // 10.6 + 19.2 + 2 = 31.8.
                clockSpan = clockHit + (span - hitTicks) * 1.6f + 2f;
                // Attacks are capped at the kind's duration but keep at least 3 ticks after the
                // hit.
                if (v.motion.isAttack()) clockSpan = Math.max(clockHit + 3f, Math.min(clockSpan,
                        KaguneAttacks.duration(v.kind)));
                // Backdated by the motion's age at 50 ms per tick, so joining late starts
                // mid-blow.
                clockStart = now - (long) (age * 5e7f);
                clockMotion = v.motion;
                class_746 me = class_310.method_1551().field_1724;
                // Measured on the local player, whichever player v belongs to.
                clockAir = me != null && !me.method_24828() && !me.method_5799() && !me.method_6101();
            } else clockMotion = KaguneMotion.NONE;
        }
        clockLive = live;
        clockAge = age;
        // After the motion ends the clock keeps running from clockStart until t reaches 1, since
        // nothing clears it when live turns false.
        if (clockMotion == KaguneMotion.NONE) return -1f;
        float t = (now - clockStart) * 2e-8f / clockSpan;
        if (t >= 1f) { clockMotion = KaguneMotion.NONE; return -1f; }
        return Math.max(0f, t);
    }

    /**
     * Pulled-back pose that blow eases into before a kakuja attack's punch.
     */
    private static final float[] WIND = {0.16f, -0.22f, 0.34f, -22f, -16f, 0f};

    private static boolean clockAttack(KaguneVisual v) {
        return v.kakuja && clockMotion != KaguneMotion.NONE && clockMotion.isAttack();
    }

    private static float punchSpan(KaguneVisual v) {
        // Punch length in ticks.
        return v.kind == KaguneKind.YAMORI ? 8f : 6.5f;
    }

    private static float punchStart(KaguneVisual v) {
        // The punch starts so that 42% of it passes before clockHit; a Nishiki hit at 5 gives 5 -
        // 2.73 = 2.27.
        return Math.max(0f, clockHit - 0.42f * punchSpan(v));
    }

    /** Punch progress for the arm, or 0 while another animation owns it. */
    public static float punch(class_742 player) {
        KaguneVisual v = ClientKagune.get(player.method_5628());
        // an authored first-person clip owns the whole arm — no punch on top
        if (fpPlaying(v)) return 0f;
        // Each of these cases animates the arm another way, so the swing punch stays at 0.
        if (v != null && v.kind == KaguneKind.YAMORI && v.kakuja && localLive()) return 0f;
        if (v != null && v.kind == KaguneKind.NISHIKI && v.kakuja
                && (nishikiLocalLive() || clockAttack(v))) return 0f;
        if (v != null && v.kind == KaguneKind.YAMORI && (v.kakuja || bare(v))
                && clockAttack(v)) return 0f;
        if (v != null && v.kakuja && clockMotion != KaguneMotion.NONE && clockMotion.isAttack()) {
            if (airClaw(v)) return 0f;
            float ticks = (System.nanoTime() - clockStart) * 2e-8f;
            // Progress reaches 0.42 exactly at clockHit.
            float p = (ticks - punchStart(v)) / punchSpan(v);
            return p <= 0 || p >= 1 ? 0f : p;
        }
        // Otherwise the plain swing progress for the field_5808 hand.
        return player.field_6266 == class_1268.field_5808 ? rawSwing(player) : 0f;
    }

    /** Signed Yamori finger curl: positive opens, negative clenches. */
    public static float fingers(class_742 player, float partialTick) {
        KaguneVisual v = ClientKagune.get(player.method_5628());
        if (v == null || v.kind != KaguneKind.YAMORI) return 0f;
        // The local kakuja player uses the sprung curl, driven by the local blow schedule or by
        // breath.
        if (player == class_310.method_1551().field_1724 && v.kakuja) return sprung(localLive() ? localFingers() : 0f);
        // Local non-kakuja players use heavyPunch; other players use their attack progress.
        float p = player == class_310.method_1551().field_1724 ? heavyPunch(player, v)
                : v.motion != KaguneMotion.NONE && v.motion.isAttack() ? v.motionProgress(partialTick) : 0f;
        if (p <= 0 || p >= 1) return 0f;
        // Same shape as localFingers on a 0..1 scale: open to 0.7 by 0.42, clench to -1 by 0.52,
        // hold to 0.66, relax to 0 by 1.
        return p < 0.42f ? 0.7f * (p /= 0.42f) * p * (3f - 2f * p)
                : p < 0.52f ? class_3532.method_16439((p = (p - 0.42f) / 0.10f) * p, 0.7f, -1f)
                : p < 0.66f ? -1f : -1f + (p = (p - 0.66f) / 0.34f) * p * (3f - 2f * p);
    }

    private static float rawSwing(class_742 player) {
        // Swing values wrap at 1; from 0.9 to 0.1, d is -0.8 + 1 = 0.2.
        float d = player.field_6251 - player.field_6229;
        if (d < 0) d += 1f;
        return player.field_6229 + d * partial;
    }

    /** True while a Nishiki attack started in the air. */
    private static boolean airClaw(KaguneVisual v) {
        return clockAir && v.kind == KaguneKind.NISHIKI && clockMotion.isAttack();
    }

    public static KaguneMotion clockMotion() {
        return clockMotion;
    }

    /** Only swing/danger gestures need timing prediction; the rest stay immediate. */
    private static boolean slow(KaguneVisual v) {
        KaguneMotion m = v.motion;
        // Every attack is clocked; motions with no impact tick, and Yamori SWEEP, stay immediate.
        if (m.isAttack()) return true;
        if (m.impact() <= 0 || (v.kind == KaguneKind.YAMORI && m == KaguneMotion.SWEEP)) return false;
        return switch (m) {
            case VIPER, IMPALE, LACERATE, TREMOR, RIPOSTE, SCORPION_CHARGE, GRAPPLE, SCRUFF, DASH,
                    LUNGE, RAMPAGE, CATCH, FLURRY, FENCING, GOURMET,
                    DRILL, CORKSCREW, VRILLE, HOOK, CORPS, HEEL_WAVE -> false;
            default -> true;
        };
    }

    private static boolean bare(KaguneVisual v) {
        // SCRUFF and ANKLE pose the arm even outside kakuja.
        return v != null && (v.motion == KaguneMotion.SCRUFF || v.motion == KaguneMotion.ANKLE);
    }

    private static boolean nishikiKicker(KaguneVisual v) {
        return v != null && v.kakuja && v.kind == KaguneKind.NISHIKI;
    }

    public static boolean nishikiKicker(class_742 player) {
        return nishikiKicker(ClientKagune.get(player.method_5628()));
    }

    public static boolean bare(class_742 player) {
        KaguneVisual v = ClientKagune.get(player.method_5628());
        return v != null && bare(v);
    }

    /**
     * Shortest windup fraction for keys and heavy; blow and toukaLeft set it before calling them,
     * and the value carries over between frames.
     */
    private static float minBlow = 0.2f;
    /**
     * Clip name and switch time for the Yamori and Nishiki clip cross-fade.
     */
    private static String fpName;
    private static long fpSwitch;

    private static float[] keys(float[][] k, float t, float hit) {
        // The windup ends at min(0.65 * hit, hit - minBlow) and the follow-through 0.18 after the
        // hit, at most 0.9; with hit 0.4 and minBlow 0.2 the windup ends at 0.2 and the
        // follow-through at 0.58.
        float wind = Math.max(0f, hit - Math.max(hit * 0.35f, minBlow)), after = Math.min(0.9f, hit + 0.18f);
        // A windup of 0 skips this branch for every t at or above 0.
        if (t < wind) return mix(REST, k[0], ease(t / wind));
        // Into the hit with the average of f^2(2 - f) and smoothstep.
        if (t < hit) { float f = (t - wind) / Math.max(0.001f, hit - wind); return mix(k[0], k[1], f * f * (2f - f) * 0.5f + f * f * (3f - 2f * f) * 0.5f); }
        if (t < after) return mix(k[1], k[2], ease((t - hit) / (after - hit)));
        // Recovery spans the rest of 0..1; after is at most 0.9, so the division is by at least
        // 0.1.
        return mix(k[2], REST, ease((t - after) / (1f - after)));
    }

    /** Heavy timing: a coil with a slight overshoot, a snap into the hit,
     *  a damped jolt after contact, then a smooth recovery. */
    private static float[] heavy(float[][] k, float t, float hit) {
        // Heavy windup is the longer of 40% of hit and minBlow; follow-through reaches 0.24 past
        // the hit, at most 0.92.
        float wind = Math.max(0f, hit - Math.max(hit * 0.4f, minBlow)), after = Math.min(0.92f, hit + 0.24f);
        if (t < wind) {   // quick wind-up, then a short hang
            float x = Math.min(1f, t / (wind * 0.6f));
            float up = 1f - (1f - x) * (1f - x) * (1f - x);
            float hang = Math.max(0f, (t / wind) - 0.6f) / 0.4f;
            // At 60% of the windup the scale is 1.08, overshooting; it falls back to 1.0 by the
            // windup's end.
            return mix(REST, k[0], up * (1.08f - 0.08f * hang));   // overshoots the coil pose slightly
        }
        // Into the hit with the average of f^2(2 - f) and f^2, slower to start than keys.
        if (t < hit) { float f = (t - wind) / Math.max(0.001f, hit - wind); return mix(k[0], k[1], f * f * (2f - f) * 0.5f + f * f * 0.5f); }
        if (t < after) {
            float u = (t - hit) / (after - hit);
            // The move to k[2] waits for 18% of the follow-through, letting the jolt play at the
            // hit pose.
            float[] o = mix(k[1], k[2], ease(Math.max(0f, u - 0.18f) / 0.82f));
            float jolt = (1f - u) * (1f - u) * class_3532.method_15374(u * 3.1415927f * 3f);   // decaying rattle after contact
            o[2] += 0.035f * jolt;
            o[3] -= 7f * jolt;
            o[5] += 3f * jolt;
            return o;
        }
        return mix(k[2], REST, smooth((t - after) / (1f - after)));
    }

    private static float[] rage(float t, float time) {
        // up rises and falls with sin(pi t), peaking mid-motion.
        float up = class_3532.method_15374(class_3532.method_15363(t, 0f, 1f) * 3.1415927f);
        float shake = 0.030f * up;
        return new float[]{shake * class_3532.method_15374(time * 2.7f), 0.150f * up + shake * class_3532.method_15374(time * 3.4f), 0f,
                25f * up, 0f, 6f * up * class_3532.method_15374(time * 1.9f)};
    }

    private static float smooth(float f) {
        f = class_3532.method_15363(f, 0f, 1f);
        // Quintic 6f^5 - 15f^4 + 10f^3: zero slope and curvature at both ends.
        return f * f * f * (f * (f * 6f - 15f) + 10f);
    }

    /** Cubic Hermite spline through the poses at the given times. */
    private static float[] spline(float t, float[] times, float[]... poses) {
        int n = times.length;
        t = class_3532.method_15363(t, 0f, 1f);
        // Segment i is the last key time at or below t, at most n - 2.
        int i = 0; while (i < n - 2 && t >= times[i + 1]) i++;
        float h = Math.max(0.0001f, times[i + 1] - times[i]);
        float u = class_3532.method_15363((t - times[i]) / h, 0f, 1f), u2 = u * u, u3 = u2 * u;
        float h00 = 2f * u3 - 3f * u2 + 1f, h10 = u3 - 2f * u2 + u, h01 = -2f * u3 + 3f * u2, h11 = u3 - u2;
        float[] out = new float[6];
        for (int c = 0; c < 6; c++) {
            // Tangents are finite differences across neighboring poses, zero at the first and last
            // pose so the curve starts and ends still.
            float m0 = i == 0 ? 0f : (poses[i + 1][c] - poses[i - 1][c]) / (times[i + 1] - times[i - 1]);
            float m1 = i + 2 >= n ? 0f : (poses[i + 2][c] - poses[i][c]) / (times[i + 2] - times[i]);
            // Hermite basis, with tangents scaled by the segment length h.
            out[c] = h00 * poses[i][c] + h10 * h * m0 + h01 * poses[i + 1][c] + h11 * h * m1;
        }
        return out;
    }

    private static float[] mix(float[] a, float[] b, float f) {
        float[] out = new float[6];
        for (int i = 0; i < 6; i++) out[i] = class_3532.method_16439(f, a[i], b[i]);
        return out;
    }

    private static float ease(float x) {
        x = class_3532.method_15363(x, 0f, 1f);
        // Clamped smoothstep.
        return x * x * (3f - 2f * x);
    }

    /** Translates by the offset, then rotates pitch/yaw/roll in degrees about the hand pivot. */
    private static void apply(class_4587 pose, float[] at) {
        // Offset first, so the pivot moves with the hand.
        pose.method_46416(at[0], at[1], at[2]);
        // Pivot for the field_6183 arm; toukaLeft uses the mirrored x.
        pose.method_46416(0.45f, -0.45f, -0.5f);
        pose.method_22907(class_7833.field_40714.rotationDegrees(at[3]));
        pose.method_22907(class_7833.field_40716.rotationDegrees(at[4]));
        pose.method_22907(class_7833.field_40718.rotationDegrees(at[5]));
        pose.method_46416(-0.45f, 0.45f, 0.5f);
    }

    /** Kakuja arm swell beyond the kind's base scale. */
    public static float swell(class_742 player, float partial) {
        KaguneVisual v = ClientKagune.get(player.method_5628());
        if (v == null || !v.kakuja) return 1f;
        float quake = 1f;
        if (v.motion == KaguneMotion.QUAKE) {       // the arm swells through the quake
            float t = v.motionProgress(partial);
            // The quake swell peaks at 1.35 at progress 0.3 and is back to 1 from 0.6 on.
            quake = 1f + 0.35f * class_3532.method_15374(class_3532.method_15363(t / 0.6f, 0f, 1f) * 3.1415927f);
        }
        // a keyed arm swell from the animations wins over the kind's own swell
        float keyed = v.motion != KaguneMotion.NONE ? GhoulAnimations.armSwell(player, partial) : Float.NaN;
        // Either way the quake swell acts as a floor.
        if (!Float.isNaN(keyed)) return Math.max(quake, keyed);
        return Math.max(quake, v.yamoriSwell(partial));
    }

    /** Arm length multiplier for Yamori's kakuja motions. */
    public static float extend(class_742 player, float partial) {
        KaguneVisual v = ClientKagune.get(player.method_5628());
        if (v == null || !v.kakuja || v.kind != KaguneKind.YAMORI || v.motion == KaguneMotion.NONE) return 1f;
        // a keyed arm stretch from the animations wins
        float keyed = GhoulAnimations.armStretch(player, partial);
        if (!Float.isNaN(keyed)) return keyed;
        float t = v.motionAge + partial;
        float k = YamoriExtend.at(v.motion, t);
        // YamoriExtend.at returning exactly 1 for an attack falls back to a blow stretch timed to
        // the kakuja hit tick.
        if (k == 1f && v.motion.isAttack())
            k = YamoriExtend.blow(t, KaguneAttacks.kakujaHit(KaguneKind.YAMORI, v.motion));
        return k;
    }
}
