package com.bratavo.client.mask;

import com.bratavo.client.anim.GhoulAnimations;
import com.bratavo.client.kagune.ClientKagune;
import com.bratavo.client.kagune.KaguneGpu;
import com.bratavo.client.kagune.KaguneVisual;
import com.bratavo.client.kagune.KakujaDeform;
import com.bratavo.client.kagune.KakujaHand;
import com.bratavo.client.kagune.ShaderPacks;
import com.bratavo.ghoul.GhoulData;
import com.bratavo.ghoul.Kagune;
import com.bratavo.ghoul.KaguneKind;
import com.bratavo.ghoul.KaguneMotion;
import com.bratavo.registry.ModSounds;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_1297;
import net.minecraft.class_1309;
import net.minecraft.class_1531;
import net.minecraft.class_1657;
import net.minecraft.class_243;
import net.minecraft.class_310;
import net.minecraft.class_3419;
import net.minecraft.class_3532;
import net.minecraft.class_630;

import org.joml.Vector3f;

/**
 * The animation layer for kakuja: per-piece growth and recession, a shared
 * sway spring driven by the body's motion, claw and plate flare, and for
 * Nishiki a living shell that cracks under hits, moults, senses prey and
 * feels ground tremors.
 */
@Environment(EnvType.CLIENT)
public final class KakujaMotion {

    // Mesh order:
    // head=0 body_half=1 body_full=2 arm_r=3 arm_l=4 leg_r=5 leg_l=6.
    public static final String[] PIECES = {
            "head", "body_half", "body_full", "arm_r", "arm_l", "leg_r", "leg_l"};

    public static final int HEAD = 0, BODY_HALF = 1, BODY_FULL = 2,
            ARM_R = 3, ARM_L = 4, LEG_R = 5, LEG_L = 6;

    private static final float GROW_SECONDS = 1.30f;
    private static final float RECEDE_SECONDS = 0.80f;

    /** Ticks into Nishiki's evolve motion before each piece may start growing. */
    private static final int[] NISHIKI_DELAY = {40, 6, 6, 40, 40, 6, 6};
    private static final float NISHIKI_GROW_SECONDS = 1.4f;

    /** Rize, Touka and Ayato grow on an eased clock. */
    private static final float RIZE_GROW_SECONDS = 1.7f;
    private static final float RIZE_RECEDE_SECONDS = 1.1f;
    private static final float TOUKA_WING_GATE = 0.35f;
    private static final float TOUKA_GROW_SECONDS = 1.6f;
    private static final float TOUKA_RECEDE_SECONDS = 1.1f;
    private static final float AYATO_GROW_SECONDS = 1.45f;
    private static final float AYATO_RECEDE_SECONDS = 1.1f;

    /** When non-negative, replaces the eased growth timer with this fixed
     *  fraction of the target. Negative = timed. */
    public static volatile float debugGrow = -1f;

    private static final float HZ = 2.5f;
    private static final float ZETA = 0.31f;
    private static final float KICK = 0.44f;
    private static final float TURN_KICK = 0.14f;
    /** Maximum sway length. */
    private static final float REACH = 0.45f;
    private static final float DRAG = 0.06f;
    /** Pace-scaled flutter amplitude. */
    private static final float GUST = 0.05f;
    /** How strongly changes in the arm tip's velocity push the sway spring. */
    private static final float ARM_KICK = 0.22f;
    /** Fixed integration step, 1/240 s. */
    private static final float STEP = 1f / 240f;

    private static final float WAVE_SPEED = 1.5f;
    private static final float WAVE_END = 1.9f;
    private static final double HARD_LANDING = -8.0;
    private static final float RIPPLE = 0.5f;
    private static final float PREY_RANGE = 8f;
    private static final float PREY_ARC = 2.0f;   // radians either side of facing
    private static final float TREMOR_RANGE = 14f;
    private static final float TREMOR_FULL = 0.28f;
    private static final float REACH_FOR_PREY = 0.5f;
    /** Arm spring stiffness and damping. */
    private static final float ARM_OMEGA = 26f;
    private static final float ARM_ZETA = 0.42f;
    /** Largest angle the arm may trail its aim by. */
    private static final float ARM_LAG = 0.90f;
    /** Shared body pitch and lift, damped and velocity-carried. */
    private static final float MASS_OMEGA = 12f;
    private static final float MASS_ZETA = 0.34f;
    private static final float MASS_BACK = 0.04f;   // pitch ceiling (rad)
    private static final float MASS_IN = -0.05f;    // lift floor
    private static final float MASS_START = 0.5f;
    private static final float MASS_JUMP = 0.16f;
    private static final float MASS_LAND = 0.3f;
    private static final float SHELL_FORGETS = 10f;   // seconds without a hit before cracks clear
    private static final float SHATTER_SECONDS = 0.6f;
    private static final float FRESH_SECONDS = 8f;
    /** Most hits counted toward cracks. */
    private static final int HITS_SHOWN = 4;
    /** Fling spring stiffness and damping. */
    private static final float FLING_OMEGA = 30f;
    private static final float FLING_ZETA = 0.18f;
    private static final float FLING_KICK = 5f;    // per unit of velocity jolt
    private static final float FLING_TURN = 2f;    // per unit of turn-rate change
    private static final float FLING_MOST = 24f;   // largest single kick
    private static final float FLING_CLAW = 0.7f;
    private static final float FLING_PLATES = 0.5f;

    @Environment(EnvType.CLIENT)
    public static final class State {
        public final float[] progress = new float[PIECES.length];
        public KaguneKind kind;
        public final Vector3f sway = new Vector3f();
        private final Vector3f speed = new Vector3f();
        public float breath;     // currently always zero
        public float time;
        public float flare;
        public float clawOpen;
        /** Cracking state and scar brightness. */
        private int hits;
        private float sinceHit;
        private boolean moulting;
        public float shatter = -1f;
        public float fresh;
        /** Whip of claws and plates from jolts and moults. */
        public float fling;
        private float flingV;
        private double vx, vy, vz;
        private float turn;
        /**
         * MIN_VALUE means no tick has been sampled yet.
         */
        private int tick = Integer.MIN_VALUE;
        private long last;
        private float pending;
        private long seen;
        /** Wind pushed by the body's own motion, in body space. */
        private final Vector3f air = new Vector3f();
        private float pace;
        private final Vector3f tip = new Vector3f();
        private final Vector3f tipSpeed = new Vector3f();
        private long tipAt;
        /** Surge wave. */
        public float wave = -1f;   // < 0: idle
        public float waveHot;
        /** Walking ripple and limb stride. */
        public float ripple;
        public float stride;
        /** Lean toward nearby prey. */
        public float preyNear;
        public float preyYaw, preyPitch;
        /** Nearest living entity, or -1. */
        int preyId = -1;
        public float tremor;
        private float tremorAim;
        private boolean tremorBehind;
        private boolean tremorTicked;
        private int hurtSeen;
        private KaguneMotion struck = KaguneMotion.NONE;

        private double fell;
        /** Arm and mass springs: angles and their velocities. */
        private final float[] arm = new float[3];
        private final float[] armSpeed = new float[3];
        private final float[] mass = new float[2];
        private final float[] massSpeed = new float[2];
        private long armAt;

        /** How cracked the shell is, zero to three. */
        public int cracks() {
            // One or two hits give 1, three give 2, and four give 3; hits never exceed HITS_SHOWN.
            return hits == 0 ? 0 : hits <= 2 ? 1 : hits == 3 ? 2 : 3;
        }

        public float massPitch() {
            return mass[0];
        }

        public float massLift() {
            return mass[1];
        }

        public float pace() {
            return pace;
        }

        public boolean any() {
            for (float p : progress) if (p > 0f) return true;
            return false;
        }

        /**
         * Piece names become model ids such as kakuja_<kind id>_arm_r.
         */
        public String model(int piece) {
            return "kakuja_" + kind.id() + "_" + PIECES[piece];
        }
    }

    private static final Map<Integer, State> STATES = new HashMap<>();
    private static int sweep;

    /** Arm pose held toward prey. */
    private static final float GUARD_PITCH = -0.20943952f;
    private static final float GUARD_YAW = -0.10471976f;
    private static final float GUARD_ROLL = 0.12217305f;

    public static boolean preview;

    /**
     * This is the largest progress of any piece, or 0 with no state.
     */
    public static float shown(int entityId) {
        State s = STATES.get(entityId);
        if (s == null) return 0f;

        float most = 0f;
        for (float p : s.progress) most = Math.max(most, p);
        return most;
    }

    public static State update(class_1309 player, KaguneVisual visual, float partial) {
        boolean active = visual != null && visual.kakuja
                && (visual.active || !(player instanceof class_1657));
        State s = STATES.get(player.method_5628());
        // This returns whatever state exists, possibly null, and never creates one.
        if (preview || ShaderPacks.shadowPass()) return s; // these passes must not advance the state

        // State is created only for an active kakuja.
        if (s == null) {
            if (!active) return null;
            s = new State();
            STATES.put(player.method_5628(), s);
        }
        long now = System.nanoTime();
        // While paused, only the clocks move so no time builds up.
        if (class_310.method_1551().method_1493()) {
            s.last = now;
            s.seen = now;
            return s;
        }
        // Frame time, capped at 0.1 s.
        float dt = s.last == 0L ? 0f : Math.min(0.1f, (now - s.last) * 1.0e-9f);
        s.last = now;
        s.seen = now;

        // An inactive kakuja keeps the kind it had while it recedes.
        if (active) s.kind = visual.kind;
        if (s.kind == null) {
            STATES.remove(player.method_5628());
            return null;
        }

        // --- per-piece growth ---------------------------------------------
        int phase = class_3532.method_15340(active ? visual.phase : 1, 1, 3);
        for (int i = 0; i < PIECES.length; i++) {
            int[] targets = KaguneGpu.kakujaTargets(s.model(i));
            // A model with no targets gets target 0 and recedes.
            float target = active && targets != null ? targets[phase - 1] / 255f : 0f;

            // During Nishiki's evolve motion each piece waits for its delay.
            boolean shell = active && s.kind == KaguneKind.NISHIKI && visual.motion == KaguneMotion.EVOLVE;
            // Nishiki's head and arms wait 40 ticks; body and legs wait 6.
            if (shell && visual.motionAge < NISHIKI_DELAY[i]) {
                target = 0f;
            }

            // Touka and Ayato hide the kakuja once the kagune is deployed past the gate.
            boolean touka = s.kind == KaguneKind.TOUKA;
            boolean ayato = s.kind == KaguneKind.AYATO;
            if (active && (touka || ayato)
                    && visual.deploy > TOUKA_WING_GATE) {
                target = 0f;
            }

            float current = s.progress[i];
            // Rize-style kinds grow along an eased curve; everything else
            // moves linearly toward its target.
            boolean rize = active && (s.kind == KaguneKind.RIZE || touka || ayato)
                    && target > 0f;
            float growSeconds = shell ? NISHIKI_GROW_SECONDS
                    : touka ? TOUKA_GROW_SECONDS
                    : ayato ? AYATO_GROW_SECONDS
                    : rize ? RIZE_GROW_SECONDS : GROW_SECONDS;
            // Recession is always linear. Nishiki recedes at the default rate, since its own
            // timing applies only to growth.
            float recedeSeconds = touka ? TOUKA_RECEDE_SECONDS
                    : ayato ? AYATO_RECEDE_SECONDS
                    : s.kind == KaguneKind.RIZE ? RIZE_RECEDE_SECONDS : RECEDE_SECONDS;
            // debugGrow overrides only eased kinds with a positive target.
            if (rize && debugGrow >= 0f) {
                current = debugGrow * target;
            } else if (rize && current < target) {
                float t = ease(current / target);
                t += dt / growSeconds;
                current = t >= 1f ? target : target * easeOut(t);
            } else {
                current = current < target
                        ? Math.min(target, current + dt / growSeconds)
                        : Math.max(target, current - dt / recedeSeconds);
            }
            s.progress[i] = current;
        }

        // --- spring ------------------------------------------------------
        kick(s, player);

        // Fixed-step integration of the fling and sway springs.
        s.pending += dt;
        final float step = STEP;
        // omega is 2π·2.5, about 15.7 rad/s. With ZETA 0.31 the sway overshoots and rings a few
        // times before settling.
        final float omega = 2f * (float) Math.PI * HZ;
        // Fixed 1/240 s steps keep the springs stable at any frame rate, and leftover time waits
        // in pending for the next frame. At 60 fps about four steps run per frame.
        while (s.pending >= step) {
            s.pending -= step;
            s.time += step;
            final float flingOmega = 30f;
            final float flingZeta = 0.18f;
            s.flingV += (-flingOmega * flingOmega * s.fling
                    - 2f * flingZeta * flingOmega * s.flingV) * step;
            s.fling += s.flingV * step;

            float t = s.time;
            // Slow idle drift plus a pace-scaled flutter.
            float calm = 0.05f * s.pace;
            // Nishiki has no idle drift.
            float idleDrift = s.kind == KaguneKind.NISHIKI ? 0f : 1f;
            float ax = s.air.x + idleDrift * 0.012f * class_3532.method_15374(t * 1.1f)
                     + calm * class_3532.method_15374(t * 5.3f);
            float ay = s.air.y + idleDrift * 0.008f * class_3532.method_15374(t * 0.8f + 1.3f)
                     + calm * 0.6f * class_3532.method_15374(t * 7.1f + 1.0f);
            float az = s.air.z + idleDrift * 0.012f * class_3532.method_15374(t * 0.9f + 2.1f)
                     + calm * 0.5f * class_3532.method_15374(t * 3.7f + 2.0f);

            s.speed.x += (-omega * omega * (s.sway.x - ax)
                    - 2f * ZETA * omega * s.speed.x) * step;
            s.speed.y += (-omega * omega * (s.sway.y - ay)
                    - 2f * ZETA * omega * s.speed.y) * step;
            s.speed.z += (-omega * omega * (s.sway.z - az)
                    - 2f * ZETA * omega * s.speed.z) * step;
            s.sway.fma(step, s.speed);

            // Clamp the sway to REACH.
            float len = s.sway.length();
            if (len > REACH) {
                s.sway.mul(REACH / len);
                s.speed.mul(0.5f);
            }
        }
        s.breath = 0f;

        if (s.kind == KaguneKind.YAMORI) {
            mass(s, player, dt, partial);
        }

        living(s, visual, player, dt);
        if (s.kind == KaguneKind.NISHIKI) {
            alive(s, visual, player, dt, partial);
        } else if (s.kind == KaguneKind.RIZE) {
            updatePrey(s, player, dt);
        }

        // Every 600 update calls, states unseen for 10 s are dropped. This catches entities that
        // stopped rendering before they receded.
        if (++sweep >= 600) {
            sweep = 0;
            forget(now);
        }

        // Fully receded and inactive: drop the state.
        if (!s.any() && !active) {
            STATES.remove(player.method_5628());
            return null;
        }
        return s;
    }

    /** Claw opening and plate flare from motions, guard, speed, hurt and prey. */
    private static void living(State s, KaguneVisual v, class_1309 p, float dt) {
        float guard = v != null ? v.guard : 0f;
        float open = 0f;
        float blow = 0f;
        if (v != null && v.motion != null && v.motion.duration() > 0) {
            // impact is at least 1, so the division never hits zero.
            int impact = Math.max(1, v.motion.impact());
            int age = v.motionAge;
            if (age < impact) {
                // Claws open over the lead-up to impact and are fully open at about 77% of it;
                // with impact 10, age 6 gives 0.91.
                open = Math.min(1f, (age + 1f) / impact * 1.3f);
            }
            // blow holds until five ticks past impact.
            blow = age < impact + 5 ? 1f : 0f;
            if (v.motion == KaguneMotion.LACERATE && age >= 8 && age < 12) {
                // LACERATE reopens from tick 8 to 11 at 1/3, 2/3, then full.
                open = Math.min(1f, (age - 7f) / 3f);
                blow = 1f;
            }
        }
        float flare = Math.max(Math.max(0.16f, 0.75f * Math.min(1f, s.pace)), Math.max(guard, 0.85f * blow));
        float claw = Math.max(Math.max(0.1f, 0.4f * guard), open);
        float pace = Math.min(1f, s.pace);
        claw = Math.max(claw, pace * (0.22f + 0.06f * (0.5f + 0.5f * class_3532.method_15374(s.stride * 0.6662f))));
        // Falling.
        if (!p.method_24828() && p.method_18798().field_1351 < -0.2) {
            flare = Math.max(flare, 0.8f);
            claw = Math.max(claw, 0.6f);
        }
        // Hurt: claws open for the first half of the hurt time.
        if (p.field_6235 > 0) {
            flare = 1f;
            // Claws are fully open for the first half of the hurt timer and shut for the second
            // half.
            claw = p.field_6235 > p.field_6254 / 2 ? 1f : 0f;
        }
        if (v == null || v.motion == KaguneMotion.NONE) {
            float snip = KakujaHand.idleSnip(s.time);
            if (snip > 0f) {
                claw = Math.max(claw, snip);
            } else if (snip > -0.5f) {
                claw = 0f;
            }
        }
        flare = Math.max(flare, 0.55f * s.preyNear);
        claw = Math.max(claw, 0.5f * s.preyNear);
        if (s.preyNear > 0.72f) {
            float click = class_3532.method_15374(6.2831855f * s.time * 2.3f);
            // Near prey the claws click shut to 0.15 while the 2.3 Hz sine is above 0.75, about
            // 23% of each cycle.
            claw = click > 0.75f ? 0.15f : Math.max(claw, 0.8f);
        }
        GhoulData data = p instanceof class_1657 own ? Kagune.data(own) : null;
        if (data != null && data.mindSlipping()) {
            float hz = data.mindLost() ? 9f : 3f;
            // The product of two sines gives irregular bursts. Only the positive part opens the
            // claws, while either sign raises the flare.
            float fit = class_3532.method_15374(6.2831855f * s.time * hz)
                    * class_3532.method_15374(6.2831855f * s.time * hz * 0.37f);
            if (fit > 0f) {
                claw = Math.max(claw, (data.mindLost() ? 1f : 0.7f) * fit);
            }
            flare = Math.max(flare, 0.55f + 0.45f * Math.abs(fit));
        }
        if (v != null && v.motion == KaguneMotion.CATCH) {
            flare = 1f;
            claw = v.motionAge < 3 ? 1f : 0f;
        }
        // Flare rises at rate 10 per second and falls at 4.
        s.flare += (flare - s.flare) * Math.min(1f, dt * (flare > s.flare ? 10f : 4f));
        if (v != null && v.motion == KaguneMotion.MOULT) {
            claw = 1f;
        }
        // Claws open at rate 9 per second and close faster, at 32.
        s.clawOpen += (claw - s.clawOpen) * Math.min(1f, dt * (claw > s.clawOpen ? 9f : 32f));
    }

    /** Nishiki's living shell: cracks, moulting, surges, prey and ground tremors. */
    private static void alive(State s, KaguneVisual v, class_1309 p, float dt, float partial) {
        if (s.wave >= 0f) {
            s.wave += dt * WAVE_SPEED;
            if (s.wave > WAVE_END) {
                s.wave = -1f;
            }
        }

        s.sinceHit += dt;
        // A new hit shows as the hurt timer rising above last frame's value; a timer that is only
        // counting down adds nothing.
        if (p.field_6235 > s.hurtSeen) {
            surge(s, 1f);
            s.sinceHit = 0f;
            // Hits crack the shell only when it is not shattering or freshly grown.
            if (s.shatter < 0f && s.fresh < 0.75f) {
                s.hits = Math.min(HITS_SHOWN, s.hits + 1);
            }
        }
        if (s.sinceHit > SHELL_FORGETS) {
            s.hits = 0;
        }
        s.hurtSeen = p.field_6235;

        KaguneMotion action = v != null ? v.motion : KaguneMotion.NONE;
        // Only the frame the MOULT motion begins triggers the shatter and the fling, because
        // moulting holds the previous frame's motion.
        if (action == KaguneMotion.MOULT && !s.moulting) {
            s.shatter = 0f;
            s.hits = 0;
            s.fresh = 1f;
            s.flingV += FLING_MOST;
        }
        s.moulting = action == KaguneMotion.MOULT;

        // Shatter runs from 0 to 1 over 0.6 s; -1 means none.
        if (s.shatter >= 0f) {
            s.shatter += dt / SHATTER_SECONDS;
            if (s.shatter >= 1f) {
                s.shatter = -1f;
                // The old shell is gone; pieces regrow from nearly nothing.
                for (int i = 0; i < s.progress.length; i++) {
                    s.progress[i] = Math.min(s.progress[i], 0.08f);
                }
            }
        }
        s.fresh = Math.max(0f, s.fresh - dt / FRESH_SECONDS);

        // Each attack surges once at its impact; a hard landing surges too.
        if (action == KaguneMotion.NONE) {
            s.struck = KaguneMotion.NONE;
        } else if (action != s.struck && v.motionAge >= action.impact()) {
            s.struck = action;
            surge(s, action == KaguneMotion.CATCH ? 1f : 0.7f);
        }

        if (p.method_24828()) {
            if (s.fell < HARD_LANDING) {
                surge(s, class_3532.method_15363((float) (-s.fell) / 16f, 0.4f, 1f));
            }
            s.fell = 0;
        } else {
            // fell keeps the lowest vertical speed of the fall. Landing below -8 blocks per second
            // counts as hard.
            s.fell = Math.min(s.fell, s.vy);
        }

        // Walk feel: limb stride, ripple scaled by pace.
        s.stride = p.field_42108.method_48572(partial);
        s.ripple = RIPPLE * Math.min(1f, s.pace);

        updatePrey(s, p, dt);

        // Ground tremor; a strong one from behind plays a chitin sound for the local player.
        s.tremor += (s.tremorAim - s.tremor)
                * Math.min(1f, dt * (s.tremorAim > s.tremor ? 6f : 1.5f));
        if (s.tremorBehind && s.tremor > 0.5f && !s.tremorTicked
                && p == class_310.method_1551().field_1724) {
            s.tremorTicked = true;
            p.method_37908().method_8486(p.method_23317(), p.method_23318(),
                    p.method_23321(), ModSounds.NISHIKI_CHITIN, class_3419.field_15248,
                    0.35f, 1.55f, false);
        }
        // The sound re-arms only once the tremor drops under 0.25, so a tremor hovering near 0.5
        // plays it once.
        if (s.tremor < 0.25f) {
            s.tremorTicked = false;
        }
    }

    private static void updatePrey(State s, class_1309 p, float dt) {
        class_1297 prey = s.preyId >= 0 ? p.method_37908().method_8469(s.preyId) : null;
        float near = 0f;
        if (prey != null && prey.method_5805()) {
            class_243 to = prey.method_5829().method_1005().method_1020(p.method_33571());
            // This is the direction to the prey as yaw relative to body yaw, wrapped to ±180° and
            // then turned into radians, so it is in the same units as PREY_ARC.
            float yaw = class_3532.method_15393((float) (class_3532.method_15349(to.field_1350, to.field_1352)
                    * 57.295776f) - 90f - p.field_6283) * (float) (Math.PI / 180.0);
            float d = (float) to.method_1033();
            if (Math.abs(yaw) < PREY_ARC) {
                s.preyYaw = yaw;
                s.preyPitch = (float) class_3532.method_15349(to.field_1351, to.method_37267());
                // near is 1 within 1.5 blocks and 0 at 8, and 0.5 at 4.75. Outside the arc the
                // last yaw and pitch are kept while near fades at rate 5 per second.
                near = class_3532.method_15363(1f - (d - 1.5f) / 6.5f, 0f, 1f);
            }
        }
        s.preyNear += (near - s.preyNear) * Math.min(1f, dt * 5f);
    }

    /** Cancels any running wave. */
    private static void surge(State s, float heat) {
        s.wave = -1f;
        s.waveHot = 0f;
    }

    /**
     * Finds the nearest visible living entity and the strongest ground tremor
     * from entities moving nearby, and whether it comes from outside her arc.
     */
    private static void scent(State s, class_1309 p) {
        class_1309 best = null;
        // nearest starts at 64 and d is square-rooted below, so d is a squared distance. Prey is
        // taken only within 8 blocks, matching PREY_RANGE.
        double nearest = 64;
        float shake = 0f;
        boolean behind = false;
        for (class_1309 other : p.method_37908().method_8390(class_1309.class,
                p.method_5829().method_1014(TREMOR_RANGE),
                o -> o != p && o.method_5805() && !o.method_7325()
                        && !(o instanceof class_1531))) {
            double d = other.method_5858(p);
            if (d < nearest && !other.method_5767()) {
                nearest = d;
                best = other;
            }
            if (other.method_24828()) {
                double dx = other.method_23317() - other.field_6014;
                double dz = other.method_23321() - other.field_5969;
                float moved = (float) Math.sqrt(dx * dx + dz * dz);
                // Nearness falls linearly from 1 at the body to 0 at 14 blocks.
                float near = Math.max(0f, 1f - (float) Math.sqrt(d) / TREMOR_RANGE);
                // Bigger bodies shake more; sneaking ones barely at all.
                float size = Math.min(1.5f, other.method_17681() * other.method_17682()
                        / 1.08f);
                float stilled = other.method_18276() ? 0.2f : 1f;
                // Horizontal movement of 0.28 blocks or more in a tick gives full demand. Strength
                // is demand times nearness times size times the sneak factor.
                float demand = class_3532.method_15363(moved / TREMOR_FULL, 0f, 1f);
                float strength = demand * near * size * stilled;
                if (strength > shake) {
                    shake = strength;
                    float yaw = class_3532.method_15393((float) (class_3532.method_15349(
                            other.method_23321() - p.method_23321(),
                            other.method_23317() - p.method_23317()) * 57.295776f) - 90f - p.field_6283)
                            * (float) (Math.PI / 180.0);
                    // Only the strongest source decides whether the tremor counts as behind.
                    behind = Math.abs(yaw) >= PREY_ARC;
                }
            }
        }
        s.preyId = best != null ? best.method_5628() : -1;
        s.tremorAim = Math.min(1f, shake);
        s.tremorBehind = behind;
    }

    /** Copies the state into a piece's deform parameters. */
    public static void fill(KakujaDeform d, State s, int piece) {
        d.ripple = s.ripple;
        d.stride = s.stride;
        d.waveHot = s.waveHot;
        // Fling adds onto the deform's current claw and flare values. Claws follow fling's sign
        // while plates take its size, and both are clamped to 0..1.
        d.clawOpen = class_3532.method_15363(
                d.clawOpen + s.fling * FLING_CLAW, 0f, 1f);
        d.flare = class_3532.method_15363(
                d.flare + Math.abs(s.fling) * FLING_PLATES, 0f, 1f);
        d.crack = s.cracks();
        d.shatter = Math.max(0f, s.shatter);
        d.fresh = s.fresh;
        // Only leg_l shivers fully, and body_half at 40%.
        d.shiver = piece == LEG_L ? s.tremor
                : piece == BODY_HALF ? 0.4f * s.tremor : 0f;

        // The wave reaches body_half first, then body_full, then the rest.
        d.wave = s.wave < 0f ? -1f : s.wave
                - (piece == BODY_FULL ? 0.25f : piece == BODY_HALF ? 0f : 0.45f);
    }

    /** Bends Nishiki's grown arm toward prey and through her catch, on a spring. */
    public static void liveArm(class_1309 entity, class_630 arm) {
        State s = STATES.get(entity.method_5628());
        if (s == null || s.kind != KaguneKind.NISHIKI || s.progress[ARM_R] <= 0f || arm == null) return;

        boolean player = entity instanceof class_1657;
        class_310 mc = class_310.method_1551();
        // Left alone for the local player in first person.
        if (entity == mc.field_1724 && mc.field_1690.method_31044().method_31034()) return;

        KaguneVisual visual = ClientKagune.get(entity.method_5628());
        KaguneMotion motion = visual != null ? visual.motion : KaguneMotion.NONE;
        float ax = arm.field_3654;
        float ay = arm.field_3675;
        float az = arm.field_3674;
        float pitch = class_3532.method_15363(s.preyPitch, -0.7f, 0.7f);
        float toward = class_3532.method_15363(s.preyYaw, -1f, 1.2f);
        if (!player && GhoulAnimations.isAnimating(entity)) {
            // Zeroing armAt makes the arm snap to its aim when the animation ends instead of
            // springing from a stale pose.
            s.armAt = 0L;
            return;
        }
        float free = motion == KaguneMotion.NONE ? 1f : 0.25f;
        float hunger = 1f;
        if (player) {
            GhoulData data = Kagune.data((class_1657) entity);
            hunger = data.mindSlipping() ? 1.5f : 1f;
        }
        // With no motion, near reaches 1 once preyNear is 0.5, or about 0.33 while the mind is
        // slipping. During any motion it tops out at 0.25.
        float near = Math.min(1f, s.preyNear * hunger * 2f) * free * REACH_FOR_PREY * 2f;
        ax = class_3532.method_16439(near, ax, GUARD_PITCH - 0.25f * pitch);
        ay = class_3532.method_16439(near, ay, GUARD_YAW + 0.3f * toward);
        az = class_3532.method_16439(near, az, GUARD_ROLL);
        float run = Math.min(1f, s.pace) * free;
        ax += -0.12f * run;
        az += 0.1f * run;
        if (motion == KaguneMotion.CATCH && visual != null) {
            // k rises from 0 at the start of the catch to 1 at 40% progress, falls back to 0 at
            // 80%, and stays 0 after.
            float k = class_3532.method_15374(Math.min(1f, visual.motionProgress(0.5f) * 1.25f) * (float) Math.PI);
            ax = class_3532.method_16439(k, ax, -((float) Math.PI / 2f + pitch));
            ay = class_3532.method_16439(k, ay, toward);
        }

        long now = System.nanoTime();
        float dt = (now - s.armAt) * 1.0e-9f;
        // A gap under 2 ms leaves armAt alone, so short gaps add up into the next step. The first
        // call, or a gap over 0.25 s, snaps instead.
        if (s.armAt != 0L && !(dt > 0.25f)) {
            if (dt >= 0.002f) {
                s.armAt = now;
                armSpring(s, 0, ax, dt);
                armSpring(s, 1, ay, dt);
                armSpring(s, 2, az, dt);
            }
        } else {
            // First frame or a long gap: snap to the aim.
            s.arm[0] = ax;
            s.arm[1] = ay;
            s.arm[2] = az;
            s.armSpeed[0] = 0f;
            s.armSpeed[1] = 0f;
            s.armSpeed[2] = 0f;
            s.armAt = now;
        }
        // The spring pose is blended in by how grown the arm is, so a half-grown arm moves halfway
        // toward it.
        float grown = s.progress[ARM_R];
        arm.field_3654 = class_3532.method_16439(grown, arm.field_3654, s.arm[0]);
        arm.field_3675 = class_3532.method_16439(grown, arm.field_3675, s.arm[1]);
        arm.field_3674 = class_3532.method_16439(grown, arm.field_3674, s.arm[2]);
    }

    /**
     * Yamori's shared body pitch and lift: leaning into the stride on the
     * ground, arched while airborne, on a damped spring.
     */
    private static void mass(State s, class_1309 p, float dt, float partial) {
        float aimPitch;
        float aimLift;
        float pace = Math.min(1f, s.pace);
        if (p.method_24828()) {
            float swing = p.field_42108.method_48572(partial) * 0.6662f;
            // On the ground, at pace 1 the pitch swings between -0.16 and -0.40 with the stride.
            // This uses the same 0.6662 stride factor as the claw gait.
            aimPitch = -pace * (0.16f + 0.12f * pace * (1f + class_3532.method_15362(swing)));
            aimLift = pace * (0.1f + 0.07f * Math.abs(class_3532.method_15374(swing)));
        } else {
            aimPitch = -0.2f - 0.10f * pace;
            // In the air, lift grows by 0.045 per block per second of falling, clamped between
            // -0.08 and 0.62 on top of the 0.1 base.
            aimLift = 0.1f + class_3532.method_15363((float) -s.vy * 0.045f, -0.08f, 0.62f);
        }

        float[] a = s.mass;
        float[] v = s.massSpeed;
        float rest = dt;
        // Substeps are at most STEP, and the last one takes the remainder; the loop ends once rest
        // reaches zero or below.
        while (rest > 0f) {
            float step = Math.min(rest, STEP);
            // pitch (index 0) and lift (index 1)
            v[0] += (MASS_OMEGA * MASS_OMEGA * (aimPitch - a[0])
                    - 2f * MASS_ZETA * MASS_OMEGA * v[0]) * step;
            v[1] += (MASS_OMEGA * MASS_OMEGA * (aimLift - a[1])
                    - 2f * MASS_ZETA * MASS_OMEGA * v[1]) * step;
            a[0] += v[0] * step;
            a[1] += v[1] * step;
            rest -= STEP;
        }
        // Pitch is capped at 0.04 rad backward and lift at -0.05 downward. Velocity into the pitch
        // limit is cleared, and at the lift floor downward velocity is cleared while upward
        // velocity keeps 30%.
        if (a[0] > MASS_BACK) {
            a[0] = MASS_BACK;
            v[0] = Math.min(v[0], 0f);
        }
        if (a[1] < MASS_IN) {
            a[1] = MASS_IN;
            v[1] = Math.max(v[1], 0f) * 0.3f;
        }
    }

    private static void armSpring(State s, int axis, float aim, float dt) {
        float[] a = s.arm;
        float[] v = s.armSpeed;
        float scalar = aim;
        float rest = dt;
        while (rest > 0f) {
            float step = Math.min(rest, STEP);
            v[axis] += (ARM_OMEGA * ARM_OMEGA * (scalar - a[axis])
                    - 2f * ARM_ZETA * ARM_OMEGA * v[axis]) * step;
            a[axis] += v[axis] * step;
            rest -= STEP;
        }
        // The arm never trails its aim by more than ARM_LAG.
        a[axis] = class_3532.method_15363(a[axis], scalar - ARM_LAG, scalar + ARM_LAG);
    }

    /**
     * Once per tick: turns the body's velocity and turn-rate changes into
     * impulses on the sway, mass and fling springs, and updates wind and pace.
     */
    private static void kick(State s, class_1309 p) {
        // kick runs at most once per game tick, keyed on field_6012, although update runs every
        // frame.
        if (p.field_6012 == s.tick) return;

        if ((s.kind == KaguneKind.NISHIKI || s.kind == KaguneKind.RIZE) && p.field_6012 % 4 == 0) {
            scent(s, p);
        }

        // Position change per tick times 20 gives blocks per second, so vx, vy, vz and fell are
        // all in blocks per second.
        double vx = (p.method_23317() - p.field_6014) * 20.0;
        double vy = (p.method_23318() - p.field_6036) * 20.0;
        double vz = (p.method_23321() - p.field_5969) * 20.0;
        float turning = class_3532.method_15393(p.field_6283 - p.field_6220) * 20f
                * (float) (Math.PI / 180.0);

        // Impulses come only from samples at most two ticks apart. The first sample, or one after
        // a longer gap, only records velocities, since a difference against a stale sample would
        // read as a false jolt.
        if (s.tick != Integer.MIN_VALUE && p.field_6012 - s.tick <= 2) {
            double dx = vx - s.vx;
            double dy = vy - s.vy;
            double dz = vz - s.vz;
            // Velocity change in body space.
            float yaw = p.field_6283 * (float) (Math.PI / 180.0);
            double forward = -class_3532.method_15374(yaw) * dx + class_3532.method_15362(yaw) * dz;
            double right = -class_3532.method_15362(yaw) * dx - class_3532.method_15374(yaw) * dz;
            s.speed.x -= (float) -right * KICK;
            s.speed.y -= (float) -dy * KICK;
            s.speed.z -= (float) -forward * KICK;

            if (s.kind == KaguneKind.YAMORI) {
                s.massSpeed[0] += (float) forward * 0.5f;
                s.massSpeed[1] += -(float) right * 0.5f * 0.5f;
                // Sharp upward change: a landing if she was falling fast, otherwise a jump.
                if (dy > 2.0) {
                    if (s.vy < -3.0) {
                        s.massSpeed[0] -= (float) dy * MASS_LAND;
                        s.massSpeed[1] -= (float) dy * MASS_LAND;
                    } else {
                        s.massSpeed[1] += (float) dy * MASS_JUMP;
                    }
                }
            }

            s.speed.x += (turning - s.turn) * TURN_KICK;

            // Vertical change counts toward the fling only on the ground.
            double signedAir = p.method_24828() ? dx * dx + dy * dy + dz * dz : dx * dx + dz * dz;
            float air = (float) Math.sqrt(signedAir);
            // One tick's kick is capped at FLING_MOST, 24.
            s.flingV += Math.min(FLING_MOST, air * FLING_KICK + Math.abs(turning - s.turn) * FLING_TURN);
        }

        // Wind from the body's own motion, softened forward.
        float along = (float) (-class_3532.method_15374(p.field_6283 * (float) (Math.PI / 180.0)) * vx
                + class_3532.method_15362(p.field_6283 * (float) (Math.PI / 180.0)) * vz);
        float across = (float) (-class_3532.method_15362(p.field_6283 * (float) (Math.PI / 180.0)) * vx
                - class_3532.method_15374(p.field_6283 * (float) (Math.PI / 180.0)) * vz);
        // The wind is 6% of body-space velocity. The vertical part is scaled a further 0.6, and
        // forward motion a further 0.7.
        s.air.set(across * 0.06f, (float) vy * 0.06f * 0.6f,
                along * 0.06f * (along > 0f ? 0.7f : 1f));

        // Pace is horizontal speed over 5.6 blocks per second, clamped to 0..1.2; 2.8 blocks per
        // second gives 0.5.
        s.pace = class_3532.method_15363((float) Math.sqrt(vx * vx + vz * vz) / 5.6f, 0f, 1.2f);

        s.vx = vx;
        s.vy = vy;
        s.vz = vz;
        s.turn = turning;
        s.tick = p.field_6012;
    }

    // ============================================================== arms

    /**
     * Pushes the sway spring against changes in the arm tip's velocity.
     * The first sample, or one after a long gap, only resets the tracking.
     */
    public static void arm(State s, Vector3f tip) {
        long now = System.nanoTime();
        float elapsed = (now - s.tipAt) * 1.0e-9f;
        if (elapsed < 0.002f) return;      // same frame
        // The first sample, or one after 0.25 s, only stores the tip and zeroes its speed, so a
        // stale difference never kicks.
        boolean withheld = s.tipAt == 0L || elapsed > 0.25f;
        s.tipAt = now;

        float vx = (tip.x - s.tip.x) / elapsed;
        float vy = (tip.y - s.tip.y) / elapsed;
        float vz = (tip.z - s.tip.z) / elapsed;
        s.tip.set(tip);
        if (withheld) {
            s.tipSpeed.zero();
            return;
        }

        final float kick = 0.22f;
        // The sway is pushed opposite to the change in tip velocity, at 0.22 per block per second.
        s.speed.x -= (vx - s.tipSpeed.x) * kick;
        s.speed.y -= (vy - s.tipSpeed.y) * kick;
        s.speed.z -= (vz - s.tipSpeed.z) * kick;
        s.tipSpeed.set(vx, vy, vz);
    }

    private static void forget(long now) {
        Iterator<State> it = STATES.values().iterator();
        while (it.hasNext()) {
            if (now - it.next().seen > 10_000_000_000L) // 10s unseen
            {
                it.remove();
            }
        }
    }

    /** Returns the state if it was updated within the last 2 ms, otherwise updates it. */
    public static State current(class_1309 player, KaguneVisual visual, float partial) {
        State state = STATES.get(player.method_5628());
        // Reuse within 2 ms keeps several render calls in one frame from advancing the springs
        // twice.
        if (state != null && System.nanoTime() - state.last < 2_000_000L) {
            return state;
        }
        return update(player, visual, partial);
    }

    /** Returns the stored state without creating or advancing it. */
    public static State peek(class_1309 player) {
        return STATES.get(player.method_5628());
    }

    public static void clear() {
        STATES.clear();
        RizeChain.clear();
        KakujaPhysics.clear();
    }

    /**
     * Quadratic ease-out, fast at first and slowing into the target; easeOut(0.5) is 0.75. The
     * input is clamped to 0..1.
     */
    private static float easeOut(float t) {
        float u = 1f - class_3532.method_15363(t, 0f, 1f);
        return 1f - u * u;
    }

    /** Inverse of {@link #easeOut}. */
    private static float ease(float p) {
        return 1f - (float) Math.sqrt(1f - class_3532.method_15363(p, 0f, 1f));
    }

    private KakujaMotion() {
    }
}
