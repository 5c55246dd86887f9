/*
 * Keeps the client-side state of one wearer's kagune and simulates it once per tick. There are
 * three entry points: tick for players, tickMob for other living wearers and previewTick for a
 * world-free preview. Each one advances the timers (deploy, eyes, lance, motion, hook, spear),
 * turns a rising swing flag into the next combo attack, measures how far the body moved in model
 * space and then calls advance. advance drives the spring chains through several substeps with
 * kicks, leans, collisions and grips. The renderer reads the partial-tick accessors such as
 * deploy(partial), wave(partial) and guard(partial). Particles and swing sounds come from the same
 * state once the simulation has run.
 */
package com.bratavo.client.kagune;

import com.bratavo.client.Parkour;
import com.bratavo.client.anim.GhoulAnimations;
import com.bratavo.client.mask.KakujaMotion;
import com.bratavo.client.particle.RcMoteParticle;
import com.bratavo.ghoul.Body;
import com.bratavo.ghoul.KaguneAttacks;
import com.bratavo.ghoul.KaguneBody;
import com.bratavo.ghoul.KaguneConfig;
import com.bratavo.ghoul.KaguneKind;
import com.bratavo.ghoul.KaguneMotion;
import com.bratavo.ghoul.KaguneStage;
import com.bratavo.ghoul.KaguneType;
import com.bratavo.ghoul.RizeKakuja;
import com.bratavo.ghoul.SlingPath;
import com.bratavo.ghoul.Species;
import com.bratavo.registry.FxOptions;
import com.bratavo.registry.ModParticles;
import com.bratavo.registry.ModSounds;

import java.util.Locale;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_1297;
import net.minecraft.class_1309;
import net.minecraft.class_1657;
import net.minecraft.class_2388;
import net.minecraft.class_239;
import net.minecraft.class_2398;
import net.minecraft.class_243;
import net.minecraft.class_310;
import net.minecraft.class_3414;
import net.minecraft.class_3417;
import net.minecraft.class_3419;
import net.minecraft.class_3532;
import net.minecraft.class_3959;
import net.minecraft.class_4050;
import net.minecraft.class_5819;
import net.minecraft.class_638;
import net.minecraft.class_742;
import net.minecraft.class_746;

import org.joml.Quaternionf;
import org.joml.Vector3f;

/** Client-side state and simulation for one entity's kagune. */
@Environment(EnvType.CLIENT)
public final class KaguneVisual {
    /**
     * World offsets are divided by this in worldToModel, and model lengths are multiplied by it in
     * modelToWorld, cullReach and the per-tick movement measure. One model unit is therefore
     * 0.9375 blocks.
     */
    public static final float MODEL_SCALE = 0.9375f;
    /** The eye line on the ghoul model, in model units. */
    private static final float EYE_Y = -0.22699992f;
    /** Height of the model origin above the feet. */
    public static final float MODEL_ORIGIN_Y = 1.4071876f;

    /**
     * Read from the live config on every call, so a config change applies to the next swing. It is
     * compared against the difference between two readings of the level's method_8510 counter.
     */
    private static int comboWindow() {
        return KaguneConfig.get().combat.comboWindow;
    }

    public Species species = Species.HUMAN;
    public KaguneKind kind = KaguneKind.RIZE;
    public String model;
    /** tentacle glow colour override. 0 = the kind's own colour. */
    public int glow;
    public int level = 1;
    /** the current evolution's own stage. -1 = level-derived. */
    public int ownStage = -1;
    public boolean active;
    public boolean kakugan;
    public boolean kakuja;
    /**
     * While set, lanceGrow climbs by 1/20 per tick. When cleared it falls at the same rate, so a
     * full grow or shrink takes 20 ticks.
     */
    public boolean lance;
    /**
     * Not read anywhere in this class.
     */
    public boolean impale;
    public float lanceGrow;
    public float lanceGrowO;
    /**
     * The swell target for kakuja Yamori only. tick floors it at 1 and eases yamoriSwellDraw
     * toward it; every other form eases back to 1.
     */
    public float yamoriSwell = 1f;
    public float yamoriSwellDraw = 1f;
    public float yamoriSwellDrawO = 1f;
    /**
     * Only affects kakuja bulk in swell: .94 when set and .88 otherwise. Kakuja Nishiki uses its
     * own 1.12 regardless.
     */
    public boolean half;

    /**
     * Blends the previous and current drawn swell by the partial tick, so the renderer sees a
     * smooth value between simulation steps.
     */
    public float yamoriSwell(float partial) {
        return class_3532.method_16439(partial, yamoriSwellDrawO, yamoriSwellDraw);
    }
    /**
     * The blended lance growth goes through t*t*(3-2t), which eases both ends. For example t = .25
     * gives .15625, t = .5 stays .5 and t = .75 gives .84375.
     */
    public float lance(float partial) {
        float t = class_3532.method_16439(partial, lanceGrowO, lanceGrow);
        return t * t * (3f - 2f * t);
    }
    public int phase = 3;

    /** tentacle deploy progress, 0 = retracted, 1 = fully out. */
    public float deploy;
    /**
     * The previous tick's deploy value. cullReach and the retract checks use deploy and deployO
     * together, so the tentacles count as fully retracted only after both reach 0.
     */
    public float deployO;
    /**
     * The kakugan eye fade. It rises .2 per tick (5 ticks to full) while kakugan is set and falls
     * .12 per tick (about 9 ticks) otherwise.
     */
    public float eyes;
    public float eyesO;

    /**
     * The motion that is playing, or NONE when idle. It returns to NONE on the tick motionAge
     * reaches span.
     */
    public KaguneMotion motion = KaguneMotion.NONE;
    public int motionAge;
    /**
     * Reset to null every time startMotion runs; nothing else in this class writes it.
     */
    public String bodyClip;
    /**
     * Length in ticks of the current motion. startMotion sets it, and hook and spear may stretch
     * it so a grapple or impale motion does not end while its line or hold is still live.
     */
    private int span;
    /** active grapple anchor; null while none is held. */
    private class_243 hookAt;
    /** previous anchor, lerped toward {@code hookAt} while drawing. */
    private class_243 hookPrev;
    /**
     * hookTicks is the anchor's lifetime. hookAge counts up from 0, and tick drops the anchor once
     * hookAge reaches hookTicks.
     */
    private int hookTicks;
    private int hookAge;
    /** entity id the spear holds, or -1 when nothing is held. */
    private int spearId = -1;
    /**
     * spearTicks is the hold's total length and spearAge counts up to it. spearIn uses both to
     * fade the hold in and out.
     */
    private int spearTicks;
    private int spearAge;
    /**
     * Set when spear is called with no ticks while something is held. From then on spearTarget
     * reports -1, even though the hold keeps fading for up to three more ticks.
     */
    private boolean spearLet;
    /**
     * Counts every tick on all three entry points. It drives the phase-shifted wobbles in advance
     * and the cadence of idle particles.
     */
    public int age;
    /**
     * Rises .08 per tick while exerting, striking or guarding, and falls .005 per tick otherwise.
     * Full calm to full arousal takes about 13 ticks; the way back takes 200.
     */
    public float arousal;
    /**
     * heart and lungs are running phase counters whose fractional part is the position inside one
     * cycle. The O copies let beat and inhale blend by the partial tick.
     */
    public float heart;
    public float heartO;
    public float lungs;
    public float lungsO;
    public int forcedSide;
    /**
     * For players this is set on each swing when field_6250 is below -.3 (never for Tsukiyama).
     * For mobs it is set on every third counted non-final strike. strikeFx uses it to pick the
     * steep slash tilts.
     */
    public boolean chop;
    /**
     * Counts mob strikes that are not ATTACK_3. chop fires when the count is a multiple of three.
     */
    private int strikes;

    /**
     * Recomputed each tick. advance uses it to damp turns, keep chains behind the player and clear
     * them out of the camera view.
     */
    public boolean firstPerson;
    /**
     * Ramps from 0 at 15 degrees of downward pitch to 1 at 55 degrees (35 degrees gives .5). It is
     * always 0 outside first person.
     */
    public float lookDown;
    /**
     * The upward counterpart: 0 at 20 degrees of upward pitch, rising to 1 at 60.
     */
    public float lookUp;
    /**
     * Eases 16% of the way toward 1 while running and toward 0 otherwise. Above .7 it counts as
     * high speed for the trail recording, and above .82 it allows sprint trail motes.
     */
    public float flow;
    /**
     * advance reads this lean, limits it to -.3..0.9 and eases lean toward it at 40% per step, but
     * only when the caller passes leans = true. Mobs pass false.
     */
    public float torsoLean;
    public final Vector3f legPivot = new Vector3f(-0.119f, 0.75f, 0);
    public final Quaternionf legTurn = new Quaternionf();
    public float lean;

    /**
     * Forward and sideways movement, eased 16% per step. A step of .2 model units forward (shift.z
     * = -.2) maps to 1, and the value is capped at ±1.3.
     */
    public float moveFwd;
    public float moveSide;
    public float tailPeek;
    public float tailSide = 1f;
    public float tailSideAim = 1f;
    public int tailSideNext = 240;
    /**
     * stride grows by 4.6 per model unit moved. gait eases toward moved/.09 capped at 1, and that
     * target is scaled by .3 while airborne and not climbing.
     */
    public float stride;
    public float gait;
    /** smoothed wound lameness from current health. */
    public float lame;
    public float cover;
    public float wound;
    public float coil;
    public float coilOld;
    public float coilKick;
    public float coilSlack;
    public float coilGrow;
    public float coilLength;
    /**
     * The displacement of the yaw spring in carry. Body turns push it the opposite way and it
     * springs back; swingYawO keeps the previous value for swingYaw(partial).
     */
    public float swingYaw;
    public float swingYawO;
    public final Vector3f swingLag = new Vector3f();
    public final Vector3f swingLagO = new Vector3f();
    /**
     * The velocity halves of the carry springs. swingPace is the slowly smoothed copy of shift
     * that the lag chases.
     */
    private float swingYawSpeed;
    private final Vector3f swingLagSpeed = new Vector3f();
    private final Vector3f swingPace = new Vector3f();
    public float wingYaw;
    public float wingYawO;
    public float wingRush;
    public float wingRushO;
    public float wingAir;
    public float wingAirO;
    public float wingStir;
    public float wingStirO;
    /**
     * Blends the previous and current swing-spring yaw by the partial tick.
     */
    public float swingYaw(float partial) { return class_3532.method_16439(partial, swingYawO, swingYaw); }
    public final Vector3f wingLag = new Vector3f();
    public final Vector3f wingLagO = new Vector3f();
    /**
     * The velocity and smoothed-pace state of the wing springs in wingCarry, kept in the same
     * layout as the swing springs.
     */
    private float wingYawSpeed;
    private final Vector3f wingLagSpeed = new Vector3f();
    private final Vector3f wingPace = new Vector3f();
    /** eased 0..1 while sneaking. */
    public float crouch;
    /**
     * Only the local player can crawl here: tick sets this from Parkour.crawling(). While it is
     * set, advance treats the wearer as not running.
     */
    public boolean crawling;
    /** eased 0..1 while crawling. */
    public float crawl;
    /**
     * Grows by 2.2 per model unit moved, including moves made while not crawling.
     */
    public float crawlStep;
    /** eased 0..1 while airborne. */
    public float air;
    /** eased landing brace, raised shortly before touching down. */
    public float brace;
    /** eased 0..1 while riding. */
    public float sit;
    /** one-shot launch lift on the tick a jump leaves the ground. */
    private float takeoff;
    /**
     * Remembers last tick's ground state so that landing and takeoff are each detected on the one
     * tick the state flips.
     */
    private boolean wasOnGround = true;
    /**
     * Written only while airborne, so on the landing tick it still holds the last fall speed. A
     * fall faster than .25 down produces a jolt.
     */
    public float fallSpeed;
    /**
     * The world placement used to map between model and world points, run collisions and cast grip
     * probes. It is placed each tick the tentacles show and forgotten otherwise.
     */
    private final KaguneSpace space = new KaguneSpace();
    /** Tsukiyama free distance ahead of and below the shoulder. */
    public float roomAhead = 3.5f, roomBelow = 2.5f;
    public float roomAheadO = 3.5f, roomBelowO = 2.5f;
    /**
     * distantNpc and midNpc pick the substep count (1, 2 or 3). distantNpc also skips chain
     * separation and world collision.
     */
    private boolean wet;
    private boolean distantNpc;
    private boolean midNpc;
    /**
     * The previous hurt-counter reading, so struck only reacts on the tick the counter rises.
     */
    private int hurtBefore;
    /**
     * Set to 1 by a fresh unguarded hit or a guard break, then decays .125 per step. The chain
     * kicks fire only while it is still at 1, on the first step after it was set.
     */
    public float flinch;
    /**
     * Guard pose: each tick it closes 45% of the gap to 1 while raised and falls .2 while lowered.
     * guardAge counts ticks while the pose is above 0.
     */
    public float guard;
    /** previous guard pose for partial-tick interpolation. */
    public float guardO;
    public int guardAge;
    /**
     * External hold-guard input. guardHold is a countdown set by BLOCK and PARRY signals that
     * keeps the guard up without input.
     */
    public boolean guardHeld;
    private int guardHold;
    /**
     * Counts down from a guard break's duration; while above 0 the guard cannot rise.
     */
    public int guardBroken;
    /**
     * Set to 1 by a parry and decays .1 per step. Like flinch, it kicks the chains only on the
     * first step, while it is still at 1.
     */
    public float parry;
    /**
     * guardJolt sets the size of the guard-hit kick and decays .17 per step. guardKick is a
     * one-shot flag that advance consumes and clears.
     */
    public float guardJolt;
    private boolean guardKick;
    /**
     * Set from outside or from Parkour, and cleared at the end of every advance, so the climb
     * state must be reported again each tick. climb eases toward it at 32% per step.
     */
    public boolean climbing;
    public float climb;
    /**
     * Eased 30% per step toward the body's model-space movement.
     */
    public float climbFlowX, climbFlowY;
    /** one-shot grip recoil on snapping to the wall. */
    public float gripBite;
    /**
     * Like climbing, both flags are cleared at the end of each advance and only last one step
     * unless set again.
     */
    public boolean wallRunning;
    public int wallRunSide;
    public boolean ceilingClimbing;

    /** free distance from {@code from} along {@code dir}, capped and eased toward the last value. */
    private static float room(class_1657 player, class_243 from, class_243 dir, float most, float was) {
        class_239 hit = player.method_37908().method_17742(new class_3959(from, from.method_1019(dir.method_1021(most)),
                class_3959.class_3960.field_17558, class_3959.class_242.field_1348, player));
        float free = hit.method_17783() == class_239.class_240.field_1333 ? most
                : (float) hit.method_17784().method_1022(from);
        return free < was ? was - Math.min(0.45f, was - free) : was + Math.min(0.2f, free - was);
    }

    /**
     * The guard pose blended by the partial tick and kept within 0..1.
     */
    public float guard(float partial) {
        return class_3532.method_15363(class_3532.method_16439(partial, guardO, guard), 0f, 1f);
    }

    /** head look direction in the model frame. */
    public final Vector3f aim = new Vector3f(0, 0, -1);

    /**
     * Empty until ensureChains first builds it, and replaced whenever the kind or stage count
     * changes. Code that indexes chains[0] must run only after a build.
     */
    public Chain[] chains = new Chain[0];
    /**
     * The key for ensureChains' cache. builtCount starts at -1, so the first call always builds.
     */
    private KaguneKind builtKind;
    private int builtCount = -1;

    /**
     * False on the first tick and after each full retract. The tick that sees it false records a
     * position but reports zero movement, so a fresh deploy never starts with a jump.
     */
    private boolean hasPrev;
    private double prevX, prevY, prevZ;
    private float prevYaw;
    private boolean wasSwinging;

    /**
     * combo is the index inside the current run of attacks. lastAttack starts half-way down the
     * long range, so the first swing is always outside the window and now - lastAttack cannot
     * overflow.
     */
    private int combo;
    private long lastAttack = Long.MIN_VALUE / 2;
    int missingTicks;
    /**
     * The body's movement this tick in model units. It is written by tick, tickMob or previewTick
     * and read by carry, wingCarry and advance. advance then scales its x by 1.5 and caps it at
     * MAX_DRAG before the chains use it, so any reader of the raw value must run first.
     */
    private final Vector3f shift = new Vector3f();

    /**
     * LEAN sets the lean strength against movement and LEAN_EASE is the 18% per-step easing of
     * airX, airY, airZ and airPace.
     */
    private static final float LEAN = 3.0f, LEAN_EASE = 0.18f, LEAN_MAX = 1.3f;
    private float airX, airY, airZ, airPace;

    public float deploy(float partial) { return class_3532.method_16439(partial, deployO, deploy); }

    public float eyes(float partial) { return class_3532.method_16439(partial, eyesO, eyes); }

    /**
     * The tentacle count comes from the kind and its current stage, so a level or ownStage change
     * can trigger a rebuild in ensureChains.
     */
    public int count() { return kind.count(stage()); }

    /**
     * Registers every chain with space under the owner's id, with radius .24 for the limb kinds
     * (Rize, Yamori, Nishiki) and .05 otherwise. It does nothing in first person, when unplaced,
     * before chains exist or while fully retracted.
     */
    void shareLimbs(int owner) {
        if (firstPerson || !space.placed() || chains.length == 0 || deploy <= 0f) return;
        boolean limbs = kind == KaguneKind.RIZE || kind == KaguneKind.YAMORI || kind == KaguneKind.NISHIKI;
        for (Chain chain : chains) space.addLimbs(owner, chain, limbs ? .24f : .05f);
    }

    /** radius this visual can reach. */
    public float cullReach() {
        // Returns 0 once retracted on both ticks, and 4.5 before any chains are built. Otherwise
        // it takes the farthest node from the model origin over the current and previous
        // positions, scales it to blocks and adds a 1.5 margin. A farthest squared length of 16
        // gives 4 × .9375 + 1.5 = 5.25.
        if (deploy <= 0f && deployO <= 0f) return 0f;
        if (chains.length == 0) return 4.5f;
        float far = 0f;
        for (Chain chain : chains) for (int i = 0; i < chain.n; i++)
            far = Math.max(far, Math.max(chain.pos[i].lengthSquared(), chain.old[i].lengthSquared()));
        return (float) Math.sqrt(far) * MODEL_SCALE + 1.5f;
    }

    public KaguneStage stage() {
        // ownStage, when set, picks a stage by ordinal and is capped at IV; otherwise the level
        // decides. The result is then capped for the kind and mapped through kind.form.
        KaguneStage own = ownStage >= 0 ? KaguneStage.values()[Math.min(ownStage, KaguneStage.IV.ordinal())] : KaguneStage.forLevel(level);
        return kind.form(own.cap(kind));
    }

    /** Non-kakuja Nishiki ranks by level; everything else by its stage. */
    public KaguneStage rankStage() {
        return kind == KaguneKind.NISHIKI && !kakuja ? KaguneStage.forLevel(level) : stage();
    }

    /**
     * Growth from the level and the rank stage, so base Nishiki grows by level even though it
     * ranks by level as well.
     */
    public float growth() { return kind.growth(level, rankStage()); }

    public float swell(float partial) {
        // Kakuja bulk: Nishiki 1.12, half forms .94, others .88; the normal form is 1.
        float bulk = !kakuja ? 1f : kind == KaguneKind.NISHIKI ? 1.12f : half ? .94f : .88f;
        if (motion != KaguneMotion.EVOLVE) return bulk;
        float p = motionProgress(partial);
        // During EVOLVE the bulk gets an extra swell of up to 45%. Its angle grows with 1.7 ×
        // progress and stops at π once progress passes about .59, and the (1 - p) factor makes it
        // vanish by the end of the motion.
        return bulk * (1f + .45f * class_3532.method_15374(3.1415927f * Math.min(1f, p * 1.7f)) * (1f - p));
    }

    /** heartbeat and breathing, sped up by arousal. */
    private void vitals(boolean exerting) {
        // Any of sprinting (via exerting), striking or a guard above .05 counts as a fight.
        boolean fight = exerting || striking() || guard > .05f;
        arousal = fight ? Math.min(1f, arousal + .08f) : Math.max(0f, arousal - .005f);
        // The increments assume 20 ticks per second. heart gains (70 + 70a)/1200 per tick, which
        // is 70 beats a minute when calm and 140 at full arousal. lungs gains (.25 + .75a)/20,
        // which is a breath every 4 seconds when calm and one a second at full.
        heartO = heart; heart += (70f + 70f * arousal) / 1200f;
        lungsO = lungs; lungs += (.25f + .75f * arousal) / 20f;
        // Subtracting a whole 1000 from both the value and its previous copy keeps the fractional
        // phase and the partial-tick blend unchanged while bounding the float.
        if (heart > 1000f) { heart -= 1000f; heartO -= 1000f; }
        if (lungs > 1000f) { lungs -= 1000f; lungsO -= 1000f; }
    }
    /**
     * Uses only the fractional phase, after shifting it back by delay so later parts pulse later.
     * A strong pulse fills the first .18 of the cycle, a quarter-height echo sits between .24 and
     * .40, and the rest is 0.
     */
    public float beat(float partial, float delay) {
        float beatPhase = class_3532.method_22450(class_3532.method_16439(partial, heartO, heart) - delay);
        if (beatPhase < .18f) return class_3532.method_15374(3.1415927f * beatPhase / .18f);
        return beatPhase > .24f && beatPhase < .4f ? .25f * class_3532.method_15374(3.1415927f * (beatPhase - .24f) / .16f) : 0f;
    }
    public float inhale(float partial, float delay) {
        // The argument grows by 2π per whole unit of lungs, so one unit is one full breath. delay
        // shifts the phase the same way as in beat.
        return class_3532.method_15374(6.2831855f * (class_3532.method_16439(partial, lungsO, lungs) - delay));
    }
    private boolean striking() {
        // Every motion counts as a strike except NONE, RELEASE, GUARD, EVOLVE and FEED, so
        // movement motions such as dashes and climbs count too.
        return motion != KaguneMotion.NONE && motion != KaguneMotion.RELEASE && motion != KaguneMotion.GUARD
                && motion != KaguneMotion.EVOLVE && motion != KaguneMotion.FEED;
    }

    public float flare(float partial) {
        if (!striking()) return 0f;
        // The angle reaches π at 80% of progress, so the flare peaks mid-motion and is 0 for the
        // last fifth. Squaring it sharpens the peak.
        float s = class_3532.method_15374(3.1415927f * Math.min(1f, motionProgress(partial) * 1.25f));
        return s * s;
    }

    /** position of the strike wave along the tentacle; -1 = no strike. */
    public float wave(float partial) {
        // The result runs from -.15 at the root to about 1.05 at the tip.
        if (!striking()) return -1f;
        if (motion == KaguneMotion.FLURRY) {
            float beat = KaguneShapes.flurryBeat(this);
            // A flurry beat of .38 maps to .38/.38 × 1.2 - .15 = 1.05, the tip. A negative beat
            // means no wave.
            return beat < 0f ? -1f : beat / .38f * 1.2f - .15f;
        }
        if (kind == KaguneKind.NISHIKI && !kakuja) {
            float p = motionProgress(partial);
            if (motion == KaguneMotion.NISHIKI_WHIP_DOUBLE) {
                // Two sweeps: the first runs p/.38 until p reaches .44, then (p - .38)/.40 takes
                // over. That formula already gives .15 at p = .44, so the second wave starts
                // partly out rather than at the root.
                float local = p < .44f ? p / .38f : (p - .38f) / .40f;
                return class_3532.method_15363(local, 0f, 1f) * 1.25f - .15f;
            }
            if (motion == KaguneMotion.NISHIKI_SPIN_GROUND || motion == KaguneMotion.NISHIKI_SPIN_AIR
                    || motion == KaguneMotion.NISHIKI_SPIN_RUN) {
                // The local position repeats 2.1 times across the motion. The viper and
                // kick-flurry branches below use the same pattern with 3.8 and 4.2 repeats.
                float local = (p * 2.1f) % 1f;
                return local * 1.25f - .15f;
            }
            if (motion == KaguneMotion.NISHIKI_VIPER_GROUND || motion == KaguneMotion.NISHIKI_VIPER_AIR
                    || motion == KaguneMotion.NISHIKI_VIPER_RUN) {
                float local = (p * 3.8f) % 1f;
                return local * 1.25f - .15f;
            }
            if (motion == KaguneMotion.NISHIKI_KICK_FLURRY) {
                float local = (p * 4.2f) % 1f;
                return local * 1.25f - .15f;
            }
        }
        // hit is the impact's share of the base duration, or .4 without an impact. The ramp
        // divides by span, so a stretched span slows the wave. With impact 6 and duration 15, hit
        // is .4, and the wave reaches 1.05 at 40% of span.
        float hit = motion.impact() > 0 ? (float) motion.impact() / motion.duration() : 0.4f;
        return (motionAge + partial) / span / hit * 1.2f - 0.15f;
    }

    public float blaze(float partial) {
        // EVOLVE glows from 1 down to 0 over its motion; RELEASE starts at .45 and falls to 0.
        if (motion == KaguneMotion.EVOLVE) return 1f - motionProgress(partial);
        return motion == KaguneMotion.RELEASE ? 0.45f * (1f - motionProgress(partial)) : 0f;
    }

    public float motionProgress() {
        // The fraction of span elapsed, limited to 0..1; idle is 0. The partial overload adds the
        // partial tick for rendering.
        return motion == KaguneMotion.NONE ? 0f : class_3532.method_15363((float) motionAge / span, 0f, 1f);
    }
    public float motionProgress(float partial) {
        return motion == KaguneMotion.NONE ? 0f : class_3532.method_15363((motionAge + partial) / span, 0f, 1f);
    }

    void strikeFx(class_1309 who, KaguneMotion attack) {
        // Tsukiyama's first two strikes draw one blade slash 15% longer when kakuja. The left tilt
        // is the right tilt plus 180 degrees, which mirrors the slash.
        if (kind == KaguneKind.TSUKIYAMA && attack != KaguneMotion.ATTACK_3) {
            int colour = glowColor() & 0xFFFFFF;
            float reach = 3.2f * (kakuja ? 1.15f : 1f);
            boolean right = attack == KaguneMotion.ATTACK_1;
            float tilt = right ? -22f : 158f;
            who.method_37908().method_8406(new FxOptions(FxOptions.SLASH, colour, who.field_6283, tilt, reach * 2.2f),
                    who.method_23317(), who.method_23318() + who.method_17682() * .65, who.method_23321(), 0, 0, 0);
            return;
        }
        int colour = glowColor() & 0xFFFFFF;
        float reach = 3f * (kakuja ? 1.15f : 1f);
        // 42 and 138 degrees are mirror images about 90, giving a crossed pair of sweeps.
        if (kind == KaguneKind.TOUKA && attack == KaguneMotion.ATTACK_3) { // two mirrored sweeps
            who.method_37908().method_8406(new FxOptions(FxOptions.SLASH, colour, who.field_6283, 42f, reach * 2.2f),
                    who.method_23317(), who.method_23318() + who.method_17682() * .62, who.method_23321(), 0, 0, 0);
            who.method_37908().method_8406(new FxOptions(FxOptions.SLASH, colour, who.field_6283, 138f, reach * 2.2f),
                    who.method_23317(), who.method_23318() + who.method_17682() * .62, who.method_23321(), 0, 0, 0);
            return;
        }
        if (attack == KaguneMotion.ATTACK_3) {
            // a thrust along the look direction, centred halfway out
            class_243 look = who.method_5720();
            // The streak starts .6 ahead of the body at 72% of its height. It is spawned at the
            // midpoint of way with way's length as its size, so it spans the whole thrust. Without
            // kakuja, way is 3.7 long and its centre sits 1.85 ahead of from.
            class_243 from = who.method_19538()
                    .method_1031(0, who.method_17682() * .72, 0).method_1019(look.method_1021(.6));
            class_243 way = look.method_1021(reach + .7);
            float yaw = (float) (Math.atan2(-way.field_1352, way.field_1350) * 180 / Math.PI);
            // Yaw and pitch in degrees are recovered from the direction of way so the streak lines
            // up with the look vector.
            float pitch = (float) (-Math.asin(way.field_1351 / way.method_1033()) * 180 / Math.PI);
            who.method_37908().method_8406(new FxOptions(FxOptions.STREAK, colour, yaw, pitch, (float) way.method_1033()),
                    from.field_1352 + way.field_1352 * .5, from.field_1351 + way.field_1351 * .5,
                    from.field_1350 + way.field_1350 * .5, 0, 0, 0);
            return;
        }
        boolean right = attack == KaguneMotion.ATTACK_1;
        // Each pair adds up to 180 degrees, mirroring left and right. chop picks the near-vertical
        // pair (72/108) over the flat one (14/166).
        float tilt = chop ? (right ? 72f : 108f) : (right ? 14f : 166f);
        who.method_37908().method_8406(new FxOptions(FxOptions.SLASH, colour, who.field_6283, tilt, reach * 2f),
                who.method_23317(), who.method_23318() + who.method_17682() * .62, who.method_23321(), 0, 0, 0);
    }

    /** the whoosh of a swing, picked by kagune type and form. */
    void swingSound(class_1309 who, KaguneMotion attack) {
        boolean last = attack == KaguneMotion.ATTACK_3;
        // Players with the normal Yamori or Nishiki form make no whoosh here, so only mobs reach
        // the Nishiki branch below.
        if (!kakuja && (kind == KaguneKind.YAMORI || kind == KaguneKind.NISHIKI)
                && who instanceof class_1657) return;
        if (kind == KaguneKind.NISHIKI && !kakuja) {
            // The jitter spreads pitch by up to ±.06 so repeated swings do not sound identical.
            float jitter = (who.method_59922().method_43057() - 0.5f) * 0.12f;
            who.method_37908().method_8486(who.method_23317(), who.method_23318(), who.method_23321(),
                    ModSounds.NISHIKI_WHIFF, class_3419.field_15251, 0.9f, (last ? 0.88f : 1.04f) + jitter, false);
            return;
        }
        float jitter = (who.method_59922().method_43057() - 0.5f) * 0.12f;
        class_3414 sound; float pitch;
        // Picks the normal-form sound by kagune type, giving the final hit its own sound or pitch.
        // The kakuja block below overrides both choices.
        switch (kind.type()) {
            case UKAKU -> { sound = last ? ModSounds.SHARD : ModSounds.swing(kind); pitch = last ? 1.25f : 1.05f; }
            case BIKAKU -> { sound = last ? ModSounds.BIKAKU_THRUST : ModSounds.swing(kind); pitch = 1.0f; }
            case KOUKAKU -> { sound = ModSounds.swing(kind); pitch = last ? 0.85f : 1.0f; }
            default -> { sound = last && kind != KaguneKind.YAMORI ? ModSounds.KAGUNE_HEAVY : ModSounds.swing(kind); pitch = kind == KaguneKind.YAMORI && last ? 0.85f : 1.0f; }
        }
        if (kakuja) {
            sound = kind == KaguneKind.YAMORI ? ModSounds.KAKUJA_YAMORI_SWING
                    : kind == KaguneKind.NISHIKI ? (last ? ModSounds.NISHIKI_KICK_SPIN : ModSounds.NISHIKI_KICK_SNAP)
                    : ModSounds.KAKUJA_SLASH;
            pitch = last ? .92f : 1.04f;
        }
        // Kakuja Yamori swaps in a library sound at low pitch and lower volume, then returns
        // before the shared playback.
        if (kakuja && kind == KaguneKind.YAMORI) {
            sound = class_3417.field_14914;
            pitch = last ? .5f : .62f;
            who.method_37908().method_8486(who.method_23317(), who.method_23318() + 1, who.method_23321(), sound,
                    class_3419.field_15248, .45f, pitch + jitter, false);
            return;
        }
        who.method_37908().method_8486(who.method_23317(), who.method_23318() + 1, who.method_23321(), sound,
                class_3419.field_15248, last ? .9f : .7f, pitch + jitter, false);
        // Normal-form Koukaku adds a quiet, high-pitched second layer on top of the main swing.
        if (kind.type() == KaguneType.KOUKAKU && !kakuja) {
            who.method_37908().method_8486(who.method_23317(), who.method_23318() + 1, who.method_23321(),
                    class_3417.field_14606.comp_349(), class_3419.field_15248, .35f, 1.6f + jitter, false);
        }
    }

    /** fold one guard transition into the simulation. */
    public void guardSignal(KaguneMotion signal) {
        switch (signal) {
            // BLOCK holds the guard for 10 ticks. PARRY extends the hold to at least 6 without
            // shortening a longer one.
            case BLOCK -> guardHold = 10;
            case GUARD_HIT -> { guardJolt = 1f; guardKick = true; }
            case PARRY -> { parry = 1f; guardHold = Math.max(guardHold, 6); }
            // A guard break cancels any hold, blocks raising for the signal's duration, drops the
            // pose to at most .3 and triggers a full flinch.
            case GUARD_BREAK -> { guardHold = 0; guardBroken = signal.duration(); guard = Math.min(guard, .3f); flinch = 1f; }
            default -> {}
        }
    }

    private void stepGuard() {
        // Both countdowns tick before the pose is updated, so a hold of 10 keeps the guard raised
        // through the next 9 calls.
        if (guardHold > 0) guardHold--;
        if (guardBroken > 0) guardBroken--;
        // The guard only rises while the kagune is active, no break is running, and either the
        // input or a hold asks for it.
        boolean up = active && guardBroken <= 0 && (guardHeld || guardHold > 0);
        guardO = guard;
        // Rising closes 45% of the gap each tick (0, .45, .6975, ...); falling is linear at .2, so
        // a full guard drops in 5 ticks.
        guard = up ? guard + (1f - guard) * 0.45f : Math.max(0f, guard - 0.2f);
        guardAge = guard <= 0f ? 0 : guardAge + 1;
    }
    /**
     * From rest the pose passes .5 on the second raised tick (.6975), so guarding() becomes true
     * one tick after the first raise.
     */
    public boolean guarding() { return guard > 0.5f; }

    public void hook(class_243 at, int ticks) {
        // Kakuja Ayato keeps the previous anchor so the drawn end sweeps toward the new one.
        if (kind == KaguneKind.AYATO && kakuja) {
            // On the first hook there is no old anchor, so both ends start at the new point and no
            // sweep is drawn.
            hookPrev = hookAt != null ? hookAt : at;
            hookAt = at; hookTicks = ticks; hookAge = 0;
            return;
        }
        // Kakuja Rize holds the anchor without starting the grapple motion.
        if (kind == KaguneKind.RIZE && kakuja) {
            hookAt = at; hookTicks = ticks; hookAge = 0;
            return;
        }
        // The normal path starts GRAPPLE unless it is already playing, then stretches span so the
        // motion outlives the line by 4 ticks. At motionAge 2 with ticks 10, span becomes at least
        // 16.
        if (motion != KaguneMotion.GRAPPLE) startMotion(KaguneMotion.GRAPPLE);
        span = Math.max(span, motionAge + ticks + 4);
        hookAt = at; hookTicks = ticks; hookAge = 0;
    }

    /** smoothed model-space velocity of the impaled target. */
    final Vector3f spearVel = new Vector3f();
    private final Vector3f spearPrev = new Vector3f();
    private final Vector3f spearTmp = new Vector3f();
    private boolean hasSpearPrev;
    private class_243 slingRight, slingLeft;

    public void spear(int id, int ticks) {
        // With no ticks this is a release. It only acts while something is held, leaving at most 3
        // more ticks so spearIn can fade out.
        if (ticks <= 0) {
            if (spearId >= 0) { spearTicks = Math.min(spearTicks, spearAge + 3); spearLet = true; }
            return;
        }
        spearId = id; spearTicks = ticks; spearAge = 0; spearLet = false;
        // A new hold clears velocity tracking, so the first spearPoint sample after it reports no
        // motion.
        hasSpearPrev = false; spearVel.zero();
        // Only the two impale motions are stretched to cover the hold plus 2 ticks; other motions
        // keep their span.
        if (motion == KaguneMotion.IMPALE_HOLD || motion == KaguneMotion.IMPALE_RUN)
            span = Math.max(span, motionAge + ticks + 2);
    }
    /** entity id the spear currently holds, or -1 once it has let go. */
    public int spearTarget() { return spearLet ? -1 : spearId; }

    /** the impaled entity's body point in model space. */
    boolean spearPoint(Vector3f out) {
        // Returns false when nothing is held, there is no client level, the space is unplaced or
        // the entity is gone. Otherwise it writes the target's point at 55% of its height, at the
        // current partial tick, into out.
        class_638 level = class_310.method_1551().field_1687;
        if (spearId < 0 || level == null || !space.placed()) return false;
        class_1297 e = level.method_8469(spearId);
        if (e == null) return false;
        float partial = class_310.method_1551().method_60646().method_60637(false);
        class_243 at = e.method_30950(partial).method_1031(0, e.method_17682() * .55, 0);
        space.bodyPoint(at.field_1352, at.field_1351, at.field_1350, out);
        return true;
    }
    /** {@code 0..1} spear weight, fading in and out over three ticks. */
    float spearIn() {
        if (spearId < 0) return 0f;
        // Fades in over the first three ticks and out over the last three. spearAge 0 gives 1/3.
        // With spearTicks 10 at spearAge 8, out is 2/3.
        float in = Math.min(1f, (spearAge + 1) / 3f);
        float out = Math.min(1f, (spearTicks - spearAge) / 3f);
        return Math.max(0f, Math.min(in, out));
    }
    public class_243 hookedAt() { return hookAt; }
    public class_243 hookedAt(float partialTick) {
        // Only the kakuja Ayato path writes hookPrev. Without a previous anchor this returns the
        // raw anchor, which may be null.
        if (hookAt == null || hookPrev == null) return hookAt;
        // The sweep from the previous anchor finishes within the first tick of the new hook,
        // because hookAge + partial is capped at 1.
        return hookPrev.method_35590(hookAt, Math.min(1f, hookAge + partialTick));
    }
    /**
     * Adds the partial tick to hookAge; the result means nothing while no anchor is held.
     */
    public float hookAge(float partialTick) { return hookAge + partialTick; }

    /** the hook anchor in model space. */
    boolean hookPoint(Vector3f out) {
        // Converts the world anchor to model space for the renderer; false when there is no anchor
        // or no placed space.
        if (hookAt == null || !space.placed()) return false;
        space.bodyPoint(hookAt.field_1352, hookAt.field_1351, hookAt.field_1350, out);
        return true;
    }
    /** line extension: eases out over four ticks, retracts over the last three. */
    public float hookOut() {
        if (hookAt == null) return 0f;
        // The ease-out is 1 - (1 - out)². At hookAge 0, out is .25, giving .4375; at age 1 it
        // gives .75; from age 3 it is full. The retract term wins near the end: with hookTicks 10
        // at age 8 it gives 2/3.
        float out = Math.min(1f, (hookAge + 1) / 4f);
        float back = Math.min(1f, (hookTicks - hookAge) / 3f);
        return Math.min(1f - (1f - out) * (1f - out), back);
    }

    void slingSupports(class_742 player) {
        // Computes one support on each side from SlingPath. slingSupport maps limb 0 to the right
        // support and any other limb to the left.
        slingRight = SlingPath.support(player, 1);
        slingLeft = SlingPath.support(player, -1);
    }

    boolean slingSupport(int limb, Vector3f out) {
        class_243 at = limb == 0 ? slingRight : slingLeft;
        if (at == null || !space.placed()) return false;
        // The support point is raised .035 before conversion to model space.
        space.bodyPoint(at.field_1352, at.field_1351 + 0.035, at.field_1350, out);
        return true;
    }

    public void startMotion(KaguneMotion newMotion) {
        // Starting a motion always resets its age and clip, replacing whatever was playing.
        motion = newMotion;
        motionAge = 0;
        bodyClip = null;
        span = newMotion.duration();
        // Attacks that have an impact frame take a per-kind length from KaguneAttacks instead of
        // the base duration.
        if (newMotion.isAttack() && kind != null && newMotion.impact() > 0) span = KaguneAttacks.motionDuration(kind, newMotion);
    }

    public int nextComboIndex(long now) {
        // Uses the same rule as the swing handling in tick but only returns the index, without
        // storing the combo or time. With a run of 3: index 0 becomes 1 and 2 becomes 0 inside the
        // window, and anything resets to 0 outside it.
        int run = (kind == KaguneKind.TOUKA || kind == KaguneKind.AYATO || kind == KaguneKind.RIZE) && kakuja
                ? 3 : Math.max(1, KaguneConfig.get().combat.swing(kind).combo);
        return now - lastAttack <= comboWindow() ? (combo + 1) % run : 0;
    }
    /** {@code true} once Kakuja Rize's recovery may be interrupted by another swing. */
    public boolean rizeCancelable() {
        // Applies only to kakuja Rize's non-attack motions. A busy time of 0 or less never allows
        // a cancel; otherwise the cancel opens once motionAge reaches it.
        if (!kakuja || kind != KaguneKind.RIZE || motion == KaguneMotion.NONE || motion.isAttack()) return false;
        int lock = RizeKakuja.busyTicks(motion);
        return lock > 0 && motionAge >= lock;
    }

    /**
     * 0 while idle, so the stale span of a finished motion is never reported.
     */
    public int span() { return motion == KaguneMotion.NONE ? 0 : span; }

    /** the model-frame yaw: the wall yaw while wall-running, the view yaw in first person, else the body yaw. */
    public static float frameYaw(class_742 player) {
        // For the local player a wall yaw from Parkour wins whenever it is not NaN, so the model
        // faces along the wall while wall-running.
        if (player == class_310.method_1551().field_1724) {
            float wall = Parkour.wallYaw();
            if (!Float.isNaN(wall)) return wall;
        }
        return isFirstPerson(player) ? player.method_36454() : player.field_6283;
    }

    public static boolean isFirstPerson(class_742 player) {
        class_310 mc = class_310.method_1551();
        // True only for the local player, while the camera entity is that player and the
        // perspective option passes the method_31034 check.
        return player == mc.field_1724 && mc.method_1560() == player
                && mc.field_1690.method_31044().method_31034();
    }

    private boolean out() {
        // While the kakuja display for this owner shows above .15, normal Touka and Ayato retract.
        // Kakuja forms always retract these tentacles.
        if ((kind == KaguneKind.TOUKA || kind == KaguneKind.AYATO) && active && !kakuja
                && KakujaMotion.shown(ownerId) > .15f) return false;
        return active && !kakuja;
    }

    /**
     * Set on each player and mob tick and read by out(). It stays -1 in the preview unless a real
     * tick ran first.
     */
    private int ownerId = -1;
    /**
     * Spring constants: omega sets the frequency and zeta the damping. They become down = ω² and
     * damp = 2ζω, which gives .1296 and .5616 for the swing spring and .3025 and .858 for the
     * wings. The YAW_MAX values cap the spring's yaw and SWING_TICKS scales the lag target.
     */
    private static final float SWING_OMEGA = 0.36f;
    private static final float SWING_ZETA = 0.78f;
    private static final float SWING_YAW_MAX = 1.15f;
    private static final float SWING_TICKS = 4.2f;
    private static final float SWING_LAG_MAX = 1.15f;
    private static final float WING_OMEGA = 0.55f;
    private static final float WING_ZETA = 0.78f;
    private static final float WING_YAW_MAX = 0.9f;

    /**
     * Deploying always takes 20 ticks at .05 each. Retracting takes 11 ticks for Touka (1/11) and
     * 8 for the rest.
     */
    private float retractRate() { return kind == KaguneKind.TOUKA ? .09090909f : .125f; }

    void tick(class_742 player) {
        // Order matters: timers and the swing check run first, then the early exit on retract,
        // then movement, placement and the chain simulation, then particles.
        ownerId = player.method_5628();
        age++;
        lame += (Body.lameness(player.method_6032(), player.method_6063()) - lame) * .1f;
        vitals(player.method_5624());

        deployO = deploy;
        // out() decides direction each tick, and the value is kept within 0..1.
        deploy = class_3532.method_15363(deploy + (out() ? 0.05f : -retractRate()), 0f, 1f);
        lanceGrowO = lanceGrow; lanceGrow = class_3532.method_15363(lanceGrow + (lance ? 1f : -1f) / 20f, 0f, 1f);
        yamoriSwellDrawO = yamoriSwellDraw;
        float targetSwell = kakuja && kind == KaguneKind.YAMORI ? Math.max(1f, yamoriSwell) : 1f;
        // The swell grows at 38% of the gap per tick and shrinks at 16%, so swelling up is faster
        // than settling.
        yamoriSwellDraw += (targetSwell - yamoriSwellDraw) * (targetSwell > yamoriSwellDraw ? .38f : .16f);
        eyesO = eyes;
        eyes = class_3532.method_15363(eyes + (kakugan ? 0.2f : -0.12f), 0f, 1f);
        // A motion ends on the tick its age reaches span, before any new swing is handled, so a
        // swing on that same tick starts cleanly from NONE.
        if (motion != KaguneMotion.NONE && ++motionAge >= span) { motion = KaguneMotion.NONE; motionAge = 0; }
        // The anchor and spear expire when their ages reach their lifetimes. The spear also clears
        // its release flag and velocity tracking.
        if (hookAt != null && ++hookAge >= hookTicks) hookAt = null;
        if (spearId >= 0 && ++spearAge >= spearTicks) {
            spearId = -1; spearLet = false; hasSpearPrev = false; spearVel.zero();
        }

        boolean swinging = player.field_6252;
        // Acts only on the tick field_6252 turns on. A swing may chain off an attack, interrupt
        // EVOLVE or RELEASE, or cut into kakuja Rize's recovery once rizeCancelable allows it.
        if (active && swinging && !wasSwinging
                && (motion == KaguneMotion.NONE || motion.isAttack() || motion == KaguneMotion.EVOLVE
                        || motion == KaguneMotion.RELEASE || rizeCancelable())) {
            long now = player.method_37908().method_8510();
            // Kakuja Touka, Ayato and Rize always run three attacks; others use the config's combo
            // length, at least 1. A run of 2 alternates ATTACK_1 and ATTACK_2 and never reaches
            // ATTACK_3.
            int run = (kind == KaguneKind.TOUKA || kind == KaguneKind.AYATO || kind == KaguneKind.RIZE) && kakuja
                    ? 3 : Math.max(1, KaguneConfig.get().combat.swing(kind).combo);
            combo = now - lastAttack <= comboWindow() ? (combo + 1) % run : 0;
            lastAttack = now;
            KaguneMotion attack = combo == 0 ? KaguneMotion.ATTACK_1
                : combo == 1 ? KaguneMotion.ATTACK_2 : KaguneMotion.ATTACK_3;
            // Being in water does not count as airborne for the variant picks.
            boolean inAir = !player.method_24828() && !player.method_5799();
            boolean sprinting = player.method_5624() && player.method_24828();
            // player-only variants picked from pitch and movement state
            if (kind == KaguneKind.YAMORI && !kakuja)
                attack = KaguneMotion.yamoriLeft(attack, player.method_36455(), inAir, sprinting);
            else if (kind == KaguneKind.TOUKA && !kakuja)
                attack = KaguneMotion.toukaLeft(attack, player.method_36455(), inAir && !player.method_6101(), sprinting);
            else if (kind == KaguneKind.NISHIKI && !kakuja)
                attack = KaguneMotion.nishikiLeft(attack, player.method_36455(), inAir, sprinting, player.method_18276());
            else if (kind == KaguneKind.RIZE && !kakuja)
                attack = KaguneMotion.rizeLeft(attack, player.method_36455(), inAir, sprinting);
            else if (kind == KaguneKind.AYATO && !kakuja)
                attack = KaguneMotion.toukaLeft(attack, player.method_36455(), inAir && !player.method_6101(), sprinting);
            // Clears any forced side so the new attack chooses freely.
            chop = kind != KaguneKind.TSUKIYAMA && player.field_6250 < -.3f;
            forcedSide = 0;
            startMotion(attack);
            swingSound(player, attack);
            // Tsukiyama uses its blade clips by combo index, 1 to 3. Touka and Ayato rename the
            // kagune_ prefix to ukaku_. The checks below can replace this default.
            String anim = kind == KaguneKind.TSUKIYAMA ? "kagune_blade_" + (Math.min(combo, 2) + 1)
                : kind == KaguneKind.TOUKA || kind == KaguneKind.AYATO ? attack.animation().replace("kagune_", "ukaku_") : attack.animation();
            // Kakuja Nishiki, Touka, Ayato and Rize put the kakuja prefix first; other kinds
            // append it.
            String form = attack.name().toLowerCase(Locale.ROOT) + "_" + kind.id() + "_kakuja";
            if (kakuja && (kind == KaguneKind.NISHIKI || kind == KaguneKind.TOUKA || kind == KaguneKind.AYATO
                    || kind == KaguneKind.RIZE))
                form = "kakuja_" + kind.id() + "_" + attack.name().toLowerCase(Locale.ROOT);
            // A kakuja clip is used only if it exists. Normal Touka, Ayato, Nishiki and Yamori
            // prefer their own clip names, and Nishiki and Yamori fall back to the generic clip if
            // present.
            if (kakuja && GhoulAnimations.has(form)) {
                anim = ClientKagune.yamoriKakuja(player, form);
            } else if (!kakuja && kind == KaguneKind.TOUKA
                    && GhoulAnimations.has(attack.name().toLowerCase(Locale.ROOT) + "_touka"))
                anim = attack.name().toLowerCase(Locale.ROOT) + "_touka";
            else if (!kakuja && kind == KaguneKind.AYATO
                    && GhoulAnimations.has(attack.name().toLowerCase(Locale.ROOT) + "_ayato"))
                anim = attack.name().toLowerCase(Locale.ROOT) + "_ayato";
            else if (!kakuja && kind == KaguneKind.NISHIKI) {
                // prefer the Nishiki clip, then the generic one
                String nishikiClip = attack.name().toLowerCase(Locale.ROOT) + "_nishiki";
                if (GhoulAnimations.has(nishikiClip)) anim = nishikiClip;
                else if (GhoulAnimations.has(attack.animation())) anim = attack.animation();
            } else if (!kakuja && kind == KaguneKind.YAMORI) {
                // prefer the Yamori clip, then the generic one
                String yamoriClip = attack.name().toLowerCase(Locale.ROOT) + "_yamori";
                if (GhoulAnimations.has(yamoriClip)) anim = yamoriClip;
                else if (GhoulAnimations.has(attack.animation())) anim = attack.animation();
            }
            GhoulAnimations.play(player, anim);
        }
        wasSwinging = swinging;

        // Fully retracted and not kakuja: the guard still decays, and chains reset and hasPrev
        // clears so the next deploy starts with no movement.
        if (deploy <= 0f && deployO <= 0f && !kakuja) {
            stepGuard();
            hasPrev = false;
            for (Chain chain : chains) chain.reset();
            return;
        }
        // Chains are built only while deploying or shown, so a kakuja wearer with retracted
        // tentacles keeps whatever chains it had.
        if (deploy > 0f || deployO > 0f) ensureChains();
        firstPerson = isFirstPerson(player);
        lookDown = firstPerson ? class_3532.method_15363((player.method_36455() - 15f) / 40f, 0f, 1f) : 0f;
        lookUp = firstPerson ? class_3532.method_15363((-player.method_36455() - 20f) / 40f, 0f, 1f) : 0f;

        float yaw = frameYaw(player);
        float yawDelta = 0f;                       // player turn this tick, rad per tick
        shift.zero();                              // how far the body moved, in model space
        float moved = 0f;
        if (hasPrev) {
            // Movement is converted into the model frame of the current frame yaw.
            worldToModel(player.method_23317() - prevX, player.method_23318() - prevY, player.method_23321() - prevZ, yaw, shift);
            // a jump this large is a teleport, not movement
            if (shift.lengthSquared() > 4f) shift.zero();
            float horiz = (float) Math.sqrt(shift.x * shift.x + shift.z * shift.z);
            float vert = Math.abs(shift.y);
            // climbing counts vertical travel too
            boolean isClimbingNow = climbing || motion == KaguneMotion.CLIMB || climb > 0.05f;
            // While climbing, vertical travel counts toward moved; otherwise only horizontal
            // travel does. The result is in blocks.
            moved = (isClimbingNow ? (float) Math.sqrt(horiz * horiz + vert * vert) : horiz) * MODEL_SCALE;
            // The yaw change is wrapped, limited to ±60 degrees and turned into radians per tick.
            yawDelta = class_3532.method_15363(class_3532.method_15393(yaw - prevYaw), -60f, 60f) * 0.017453292f;
        }
        hasPrev = true;
        prevX = player.method_23317(); prevY = player.method_23318(); prevZ = player.method_23321(); prevYaw = yaw;

        // The head yaw relative to the frame, and the pitch, both in radians, for the aim vector.
        float relYaw = class_3532.method_15393(player.method_5791() - yaw) * 0.017453292f;
        float pitch = player.method_36455() * 0.017453292f;
        float cosPitch = class_3532.method_15362(pitch);
        aim.set(-cosPitch * class_3532.method_15374(relYaw), class_3532.method_15374(pitch), -cosPitch * class_3532.method_15362(relYaw));

        boolean onGround = player.method_24828();
        float jolt = 0f;
        // A landing after falling faster than .25 jolts the chains by .55 × the fall speed, capped
        // at .55. A fall at .5 gives .275; a fall at 1.0 or faster gives the cap.
        if (onGround && !wasOnGround && fallSpeed < -0.25f) jolt = Math.min(0.55f, -fallSpeed * 0.55f);
        // A takeoff needs upward speed above .2. Rize gets a smaller lift, .08 instead of .32.
        if (!onGround && wasOnGround && player.method_18798().field_1351 > .2) takeoff = kind == KaguneKind.RIZE ? .08f : .32f;
        if (!onGround) fallSpeed = (float) player.method_18798().field_1351;
        // brace when the ground is at most three ticks away
        boolean landing = false;
        double dy = player.method_18798().field_1351;
        // Only while active and falling faster than .15 does a ray search 8 blocks down. When
        // ticksToGround reports 3 or fewer ticks, brace rises .4 per tick; otherwise it falls 1/7
        // per tick.
        if (!onGround && dy < -.15 && active) {
            class_243 from = player.method_19538();
            class_239 ground = player.method_37908().method_17742(new class_3959(from,
                    from.method_1031(0, -8, 0), class_3959.class_3960.field_17558,
                    class_3959.class_242.field_1347, player));
            if (ground.method_17783() != class_239.class_240.field_1333)
                landing = KaguneBody.ticksToGround(from.field_1351 - ground.method_17784().field_1351, dy, 3) <= 3;
        }
        brace = landing ? Math.min(1f, brace + .4f) : Math.max(0f, brace - .14285715f);
        sit += ((player.method_5765() ? 1f : 0f) - sit) * 0.2f;
        wasOnGround = onGround;
        // The shoulder sits .35 to one side of the body along the yaw, .3 below the eyes (.05
        // above when sneaking). Room is probed ahead along the look vector and straight down.
        if (kind == KaguneKind.TSUKIYAMA && active) {
            double yr = Math.toRadians(player.method_36454());
            class_243 shoulder = player.method_33571().method_1031(-Math.cos(yr) * .35,
                    player.method_18276() ? .05 : -.3, -Math.sin(yr) * .35);
            roomAheadO = roomAhead; roomBelowO = roomBelow;
            roomAhead = room(player, shoulder, player.method_5720(), 3.5f, roomAhead);
            roomBelow = room(player, shoulder, new class_243(0, -1, 0), 2.5f, roomBelow);
        }
        class_4050 pose = player.method_18376();
        // The world space is only placed for the two poses listed; any other pose, or full
        // retraction, forgets it. Collisions and grips then fall back to the simple floor in
        // advance.
        if (deploy <= 0f && deployO <= 0f
                || (pose != class_4050.field_18076 && pose != class_4050.field_18081)) space.forget();
        else {
            // Crouching lowers the model origin by up to .31.
            space.place(player.method_37908(), player.method_23317(), player.method_23318(), player.method_23321(), yaw, MODEL_SCALE,
                    MODEL_ORIGIN_Y - .31f * crouch, 1f);
            // Gathers world geometry around the wearer out to cullReach.
            space.gather(player, cullReach());
        }

        struck(player);
        wet = player.method_5799();
        class_310 mc = class_310.method_1551();
        // Only remote player models that are not first person count as far. The 225 and 64
        // thresholds choose 1 or 2 substeps in advance.
        distantNpc = !firstPerson && !(player instanceof class_746) && mc.field_1724 != null && player.method_5858(mc.field_1724) > 225.0;
        midNpc = !firstPerson && !(player instanceof class_746) && mc.field_1724 != null && player.method_5858(mc.field_1724) > 64.0;

        // Parkour can only turn climbing on; advance clears it after the step.
        if (player == mc.field_1724 && Parkour.climbing()) climbing = true;
        crawling = player == mc.field_1724 && Parkour.crawling();
        // Running needs sprinting and more than .12 blocks of movement this tick.
        advance(moved, yawDelta, player.method_18276(), onGround, jolt, player.method_5624() && moved > 0.12f, true);
        if (deploy > 0f || deployO > 0f) {
            particles(player);
            // Only the local player's kagune runs the hit sweep, and only while the tentacles are
            // out.
            if (player == class_310.method_1551().field_1724) KaguneHits.sweep(this, (class_746) player, space);
        }
    }

    /** wing spring: the wings follow body yaw and movement through a damped spring. */
    private void wingCarry(float yawDelta, float jolt) {
        // Called from advance for Touka and Ayato, before the shift is scaled and capped.
        wingYawO = wingYaw;
        wingLagO.set(wingLag);
        wingRushO = wingRush; wingAirO = wingAir;
        final float om = WING_OMEGA, zeta = WING_ZETA, maxYaw = WING_YAW_MAX;
        float down = om * om, damp = 2f * zeta * om;
        // A body turn moves the wing yaw the opposite way, so the wings trail the turn and then
        // spring back.
        wingYaw -= yawDelta;
        wingYawSpeed += -down * wingYaw - damp * wingYawSpeed;
        wingYaw += wingYawSpeed;
        // Past the cap the yaw is pinned. Outward speed is reversed at 30%, a soft bounce.
        if (Math.abs(wingYaw) > maxYaw) {
            wingYaw = Math.copySign(maxYaw, wingYaw);
            if (wingYawSpeed * wingYaw > 0) wingYawSpeed = -0.3f * wingYawSpeed;
        }
        // Landing jolts push the wings down, scaled by the jolt up to 1.5; a strong takeoff lifts
        // them.
        if (jolt > 0f) wingLagSpeed.y -= .18f * class_3532.method_15363(jolt, 0f, 1.5f);
        if (takeoff > .25f) wingLagSpeed.y += .09f;
        // motions push the spring as impulses on their first tick
        if (motion == KaguneMotion.WING_BEAT && motionAge == 1) { wingLagSpeed.y += .34f; wingLagSpeed.z += .14f; }
        else if ((motion == KaguneMotion.DASH || motion == KaguneMotion.DASH_AIR || motion == KaguneMotion.COMET) && motionAge == 1) wingLagSpeed.z += .28f;
        // strikes fold the wings on the tick after impact
        boolean wingStrike = motion.isAttack() || motion == KaguneMotion.WING_SLASH || motion == KaguneMotion.SLASH_HIGH
                || motion == KaguneMotion.SLASH_LOW || motion == KaguneMotion.SLASH_DOWN || motion == KaguneMotion.SLASH_RUN
                || motion == KaguneMotion.TWIN_VOLLEY || motion == KaguneMotion.TWIN_VOLLEY_DOWN || motion == KaguneMotion.TWIN_VOLLEY_RUN
                || motion == KaguneMotion.SHARD_FLURRY || motion == KaguneMotion.SHARD_FLURRY_AIR || motion == KaguneMotion.SHARD_FLURRY_RUN;
        // The wings fold once, on the tick after the motion's impact tick.
        if (wingStrike && motion.impact() > 0 && motionAge == motion.impact() + 1) {
            wingLagSpeed.y -= .16f; wingLagSpeed.z -= .08f;
        }
        // A guard hit pushes the wings forward along z.
        if (guard > .1f && guardKick) wingLagSpeed.z += .22f;
        // wingPace trails shift by 20% per step, so the lag target is how far the current movement
        // differs from its recent average. If shift.z jumps from 0 to -.2, pace moves to -.04 and
        // the target becomes .16 × 2.4 = .384.
        wingPace.lerp(shift, .2f);
        float lx = class_3532.method_15363((wingPace.x - shift.x) * 2.6f, -.45f, .45f);
        float ly = class_3532.method_15363((wingPace.y - shift.y) * 2.6f, -.5f, .5f);
        float lz = class_3532.method_15363((wingPace.z - shift.z) * 2.4f, -.45f, .45f);
        wingLagSpeed.add((lx - wingLag.x) * down - wingLagSpeed.x * damp, (ly - wingLag.y) * down - wingLagSpeed.y * damp, (lz - wingLag.z) * down - wingLagSpeed.z * damp);
        wingLag.add(wingLagSpeed);
        float horiz = (float) Math.sqrt(shift.x * shift.x + shift.z * shift.z);
        // Reaches 1 at .28 model units of horizontal movement per tick, eased 7% per step.
        wingRush += (class_3532.method_15363(horiz / .28f, 0f, 1f) - wingRush) * .07f;
        // Vertical movement under .06 counts as none. Model y points down, so falling gives a
        // positive value, up to 1; rising is capped at -.65.
        float drop = Math.abs(shift.y) < .06f ? 0f : class_3532.method_15363(shift.y / .48f, -.65f, 1f);
        wingAir += (drop - wingAir) * (drop > wingAir ? .07f : .12f);
        wingStirO = wingStir;
        // Combines the lag size, rush, any active motion and the air term. Stir rises at 30% per
        // step and settles at 12%.
        float stir = wingLag.length() / .8f + .5f * wingRush + (motion != KaguneMotion.NONE ? .35f : 0f) + .25f * Math.abs(wingAir);
        wingStir += (stir - wingStir) * (stir > wingStir ? .3f : .12f);
    }

    /** swing spring: yaw and movement lag for Nishiki and Rize. */
    private void carry(float yawDelta, float jolt) {
        swingYawO = swingYaw;
        swingLagO.set(swingLag);
        // Nishiki is critically damped with a smaller cap and only 35% of the turn, and its bounce
        // kills outward speed. Rize uses the shared constants and a 25% reverse bounce.
        float zeta = kind == KaguneKind.NISHIKI ? 1f : SWING_ZETA;
        float max = kind == KaguneKind.NISHIKI ? .5f : SWING_YAW_MAX;
        final float om = SWING_OMEGA, maxPitch = .65f;
        float down = om * om, damp = 2f * zeta * om;
        swingYaw -= yawDelta * (kind == KaguneKind.NISHIKI ? .35f : 1f);
        swingYawSpeed += -down * swingYaw - damp * swingYawSpeed;
        swingYaw += swingYawSpeed;
        if (Math.abs(swingYaw) > max) {
            swingYaw = Math.copySign(max, swingYaw);
            if (swingYawSpeed * swingYaw > 0) swingYawSpeed = kind == KaguneKind.NISHIKI ? 0f : -0.25f * swingYawSpeed;
        }
        // Landing pushes the swing lag up and a takeoff pushes it down and forward, the opposite
        // of the wings.
        if (jolt > 0f) swingLagSpeed.y += .22f * class_3532.method_15363(jolt, 0f, 1.4f);
        if (takeoff > .2f) {
            swingLagSpeed.y -= .1f;
            swingLagSpeed.z += .08f;
        }
        // the lag chases a smoothed copy of the movement, not the raw sample
        swingPace.lerp(shift, .12f);
        // Lag targets are capped sideways and forward at 1.15 and vertically at .65.
        float lx = class_3532.method_15363((swingPace.x - shift.x) * SWING_TICKS, -SWING_LAG_MAX, SWING_LAG_MAX);
        float ly = class_3532.method_15363((swingPace.y - shift.y) * SWING_TICKS, -maxPitch, maxPitch);
        float lz = class_3532.method_15363((swingPace.z - shift.z) * SWING_TICKS, -SWING_LAG_MAX, SWING_LAG_MAX);
        swingLagSpeed.add((lx - swingLag.x) * down - damp * swingLagSpeed.x,
                          (ly - swingLag.y) * down - damp * swingLagSpeed.y,
                          (lz - swingLag.z) * down - damp * swingLagSpeed.z);
        swingLag.add(swingLagSpeed);
    }

    /** reacts to a fresh hurt: a guard jolt while guarding, else a flinch. */
    private void struck(class_1309 who) {
        // A new hurt shows as the counter rising since the last tick while it is at or just below
        // field_6254.
        if (who.field_6235 > hurtBefore && who.field_6235 >= who.field_6254 - 1) {
            // While guarding, only the first of overlapping hits kicks (when guardJolt was below
            // .6); the jolt is raised to at least .6.
            if (guarding()) { guardKick = guardJolt < .6f; guardJolt = Math.max(guardJolt, .6f); }
            else {
                flinch = 1f;
                // An unguarded hit on Touka or Ayato also throws the wings up and back.
                if (kind == KaguneKind.TOUKA || kind == KaguneKind.AYATO) wingLagSpeed.add(0, .1f, -.24f);
            }
        }
        hurtBefore = who.field_6235;
    }

    /** one simulation step of the chains, shared by players, mobs and the preview. */
    private void advance(float moved, float yawDelta, boolean crouching, boolean onGround, float jolt, boolean running, boolean leans) {
        // The springs run on the raw shift first. The body eases follow, then shift is scaled and
        // capped for the chains, then the guard steps, and only then do the chains integrate.
        if (crawling) running = false;
        if (kind == KaguneKind.NISHIKI || kind == KaguneKind.RIZE) carry(yawDelta, jolt);
        if (kind == KaguneKind.TOUKA || kind == KaguneKind.AYATO) wingCarry(yawDelta, jolt);
        crawl += ((crawling ? 1f : 0f) - crawl) * .22f;
        crawlStep += moved * 2.2f;
        flow += ((running ? 1f : 0f) - flow) * .16f;
        // Lean follows torsoLean only when leans is passed, eased 40% per step; otherwise it eases
        // to 0.
        lean += ((leans ? class_3532.method_15363(torsoLean, -.3f, .9f) : 0f) - lean) * .4f;
        boolean climbingWorld = climbing || motion == KaguneMotion.CLIMB || ceilingClimbing;
        // gripBite fires only on the step climbing begins, while climb is still below .1.
        // Afterwards it decays 20% per step.
        if (climbingWorld && climb < .1f && gripBite < .05f) gripBite = 1f;
        else gripBite *= .8f;
        climb += ((climbingWorld ? 1f : 0f) - climb) * .32f;
        climbFlowX += (shift.x - climbFlowX) * .3f;
        climbFlowY += (shift.y - climbFlowY) * .3f;
        stride += moved * 4.6f;
        // Airborne movement counts for only 30% of gait unless climbing.
        float groundFactor = onGround || climbingWorld || climb > .1f ? 1f : .3f;
        gait += (class_3532.method_15363(moved / .09f, 0f, 1f) * groundFactor - gait) * .25f;
        crouch += ((crouching ? 1f : 0f) - crouch) * 0.28f;
        air += ((onGround || climbingWorld || climb > 0.1f ? 0f : 1f) - air) * 0.3f;
        // eased lean against the movement, stronger at speed
        float pace = class_3532.method_15363(shift.length() / .28f, 0f, 1.4f);
        float leanBy = LEAN * (.35f + .65f * Math.min(1f, pace));
        airX += (-shift.x * leanBy - airX) * LEAN_EASE;
        airY += (-shift.y * leanBy * .5f - airY) * LEAN_EASE;
        airZ += (-shift.z * leanBy * (shift.z < 0 ? 0.5f : 1f) - airZ) * LEAN_EASE;
        airPace += (pace - airPace) * LEAN_EASE;
        moveFwd += (class_3532.method_15363(-shift.z / .2f, -1.3f, 1.3f) - moveFwd) * .16f;
        moveSide += (class_3532.method_15363(shift.x / .2f, -1.3f, 1.3f) - moveSide) * .16f;
        // Sideways movement is amplified by 1.5 before the total is capped at MAX_DRAG. This
        // happens after the springs and moveSide read the unscaled value.
        shift.x *= 1.5f;
        float dragged = shift.length();
        if (dragged > MAX_DRAG) shift.mul(MAX_DRAG / dragged);

        // first-person turns are damped and capped
        if (firstPerson)
            yawDelta = kind == KaguneKind.YAMORI && !kakuja
                    ? class_3532.method_15363(yawDelta * .55f, -.28f, .28f)
                    : class_3532.method_15363(yawDelta * .85f, -.45f, .45f);

        // Airborne normal Rize halves much of its vertical drag and turn response so the chains
        // float.
        boolean rizeAir = kind == KaguneKind.RIZE && !kakuja && !onGround && !climbingWorld && !wallRunning;
        if (rizeAir) {
            shift.y *= .52f;
            yawDelta *= .62f;
        }

        // stepGuard runs before the retract exit, so the guard keeps decaying while the tentacles
        // are hidden.
        stepGuard();
        if (deploy <= 0f && deployO <= 0f) {
            for (Chain chain : chains) chain.reset();
            return;
        }
        // guardKick is consumed here, so each guard hit kicks the chains on exactly one step. A
        // parry kicks only while parry is still 1.
        boolean jolted = guardKick; guardKick = false; boolean parried = parry >= 1f;
        boolean moving = motion != KaguneMotion.NONE || guard > .05f;
        boolean nishikiBaseStrike = striking() && kind == KaguneKind.NISHIKI && !kakuja;
        boolean yamoriBaseStrike = striking() && kind == KaguneKind.YAMORI && !kakuja;
        // Strikes stiffen the springs: base Nishiki by 2.6, base Yamori by 4.2, others by the
        // configured amount.
        float strike = nishikiBaseStrike ? 2.6f : yamoriBaseStrike ? 4.2f
                : striking() ? KaguneConfig.get().render.strikeStiffness : 1f;
        // in water the springs lose authority
        float slowed = wet ? (float) Math.sqrt(.6) : 1f;
        float rootHz = KaguneBody.rootHz(kind, moving, strike) * slowed;
        float tipHz = KaguneBody.tipHz(kind, moving, strike) * slowed;
        float zeta = KaguneBody.zeta(kind, moving);
        float airHold = KaguneBody.air(kind, rankStage());
        boolean limbs = kind == KaguneKind.RIZE || kind == KaguneKind.YAMORI || kind == KaguneKind.NISHIKI;
        float thick = limbs ? 0.24f : 0.05f;
        boolean world = space.placed();
        if (world) space.lean(lean);
        // track the impaled target's model-space velocity
        if (spearId >= 0 && spearPoint(spearTmp)) {
            if (hasSpearPrev) {
                float dvx = spearTmp.x - spearPrev.x, dvy = spearTmp.y - spearPrev.y, dvz = spearTmp.z - spearPrev.z;
                spearVel.set(spearVel.x * .35f + dvx * .65f, spearVel.y * .35f + dvy * .65f, spearVel.z * .35f + dvz * .65f);
                float sl = spearVel.length();
                if (sl > 2.2f) spearVel.mul(2.2f / sl);
            } else { spearVel.zero(); hasSpearPrev = true; }
            spearPrev.set(spearTmp);
        } else {
            hasSpearPrev = false;
            // Without a target the velocity decays 30% per step.
            spearVel.mul(.7f);
        }
        boolean[] live = new boolean[chains.length];
        // fewer substeps for distant NPCs
        int substeps = distantNpc ? 1 : midNpc ? 2 : 3;
        float spearW = kind == KaguneKind.YAMORI && !kakuja ? spearIn() : 0f;
        for (int c = 0; c < chains.length; c++) {
            Chain chain = chains[c];
            // Targets and feel are refilled each step before kicks, so the kicks act on fresh
            // targets.
            KaguneShapes.fill(this, c, chain);
            KaguneShapes.feel(kind, chain);
            KaguneStage effectiveStage = rankStage();
            float grown = effectiveStage.thickness();
            // Base Nishiki strikes use a weight from thickness alone; otherwise weight scales with
            // thickness squared times the stage's length.
            chain.weight *= nishikiBaseStrike ? .82f + .14f * grown : grown * grown * effectiveStage.length();
            if (jolt > 0f) chain.kick(0, jolt * (0.6f + 0.4f * chain.weight), 0);
            if (takeoff > 0f) chain.kick(0, takeoff, 0.12f * takeoff);
            if (flinch >= 1f) {
                // Flinch and parry throw each chain outward on the side its tip already lies, with
                // a per-chain strength that varies with index and age.
                float side = chain.pos[chain.n - 1].x >= chain.pos[0].x ? 1f : -1f;
                float own = .75f + .5f * class_3532.method_15374(c * 2.4f + age);
                chain.kick(side * .42f * own, -.34f * own, .46f * own);
            }
            if (jolted) chain.kick(0f, .08f * guardJolt, .38f * guardJolt);
            if (parried) {
                float side = chain.pos[chain.n - 1].x >= chain.pos[0].x ? 1f : -1f;
                chain.kick(side * .3f, -.12f, -.55f);
            }
            // Yamori spear: kicks on grab and on the pull-out
            if (kind == KaguneKind.YAMORI && !kakuja && spearId >= 0) {
                // Base Yamori's first chain jerks down on the grab and up as the hold ends, 4
                // ticks before expiry, unless released early. The second chain twitches on the
                // grab.
                if (spearAge == 1 && c == 0) chain.kick(0, -.55f, -.22f);
                else if (spearAge == spearTicks - 4 && c == 0 && !spearLet) chain.kick(0, .72f, -.35f);
                else if (spearAge == 1 && c == 1) chain.kick(.32f, .14f, .25f);
            }
            // wall-running: chains swing out away from the wall
            if (wallRunning) {
                // Chains are pushed away from the wall side.
                float balanceSide = wallRunSide < 0 ? 1f : -1f;
                float own = .8f + .35f * class_3532.method_15374(c * 1.8f + age);
                chain.kick(balanceSide * .45f * own, -.16f * own, .22f * own);
            }
            if (ceilingClimbing) {
                float side = chain.pos[chain.n - 1].x >= chain.pos[0].x ? 1f : -1f;
                chain.kick(side * .22f, -.72f, -.18f);
            }
            // Water makes chains weigh -.5 and adds drag. Otherwise lameness and, for the first
            // chain, the spear weight make them heavier.
            chain.heavy = wet ? -0.5f : 1f + 2.4f * lame + (c == 0 ? 1.15f * spearW : 0f);
            chain.drag = wet ? 0.86f : 1f;
            chain.air = airHold;
            // Lean and wobble only apply when the wearer is not on a wall, crawling or on a
            // ceiling, and are calmed to 35% while a motion or guard is active.
            if (!climbingWorld && !crawling && !wallRunning && !ceilingClimbing) {
                float calm = moving ? .35f : 1f;
                if (firstPerson && kind == KaguneKind.YAMORI && !kakuja) calm *= 0.5f;
                float gust = airPace * .16f;
                // per-chain phase-shifted wobble on top of the lean
                chain.lean(
                    (class_3532.method_15363(airX, -1.3f, 1.3f) + gust * class_3532.method_15374(age * .41f + c * 2.1f)) * calm,
                    (class_3532.method_15363(airY, -1.3f, 1.3f) + .6f * gust * class_3532.method_15374(age * .67f + c)) * calm,
                    (class_3532.method_15363(airZ, -1.3f, 1.3f) + .5f * gust * class_3532.method_15374(age * .29f + c * 1.3f)) * calm);
            }
            // begin reports whether the chain should be simulated this tick; non-live chains skip
            // every pass below.
            live[c] = chain.begin(shift, yawDelta, substeps);
        }
        boolean apart = limbs && !firstPerson;
        // Each substep integrates and constrains every chain, separates the chains, then clears,
        // collides and settles each one.
        for (int step = 0; step < substeps; step++) {
            for (int c = 0; c < chains.length; c++) {
                if (live[c]) chains[c].integrate(rootHz, zeta, tipHz, step);
                if (live[c]) chains[c].constrain();
            }
            if (apart && !distantNpc) apart(live);
            for (int c = 0; c < chains.length; c++) {
                if (!live[c]) continue;
                Chain chain = chains[c];
                if (apart && !distantNpc) chain.clearOf(.4f, .17f, -.5f, 1.5f, thick);
                if (firstPerson) {
                    if (kind == KaguneKind.NISHIKI && !kakuja && !striking() && guard <= .05f && motion == KaguneMotion.NONE)
                        chain.keepBehind(.32f, 3f);
                    // keep the chains out of the camera's view
                    float viewScale = kind == KaguneKind.NISHIKI && !kakuja ? striking() ? .18f : .85f
                        : kind == KaguneKind.YAMORI && !kakuja && spearW > .15f ? 1.15f
                        : striking() ? .55f : 1f;
                    int keepTail = kind == KaguneKind.YAMORI && !kakuja && c == 0 && spearW > .15f ? 4 : 0;
                    // The clearance shrinks as the player looks up or down. Base Yamori holding a
                    // spear keeps its first chain's last 4 nodes visible.
                    chain.clearView(aim, EYE_Y, -(.12f + .45f * lookDown + .3f * lookUp) / MODEL_SCALE, viewScale, thick, keepTail);
                }
                if (world && !distantNpc) {
                    // If the first collision pass moved the chain, lengths are restored and it
                    // collides once more, so the length fix cannot leave nodes inside blocks.
                    if (chain.collide(space, thick)) { chain.lengths(); chain.collide(space, thick); }
                } else chain.floor(onGround ? FEET : 2.7f, lean);
                if (firstPerson && kind == KaguneKind.NISHIKI && !kakuja && !striking() && guard <= .05f && motion == KaguneMotion.NONE)
                    chain.keepBehind(.32f, 3f);
                chain.settle();
            }
        }
        // One-shot impulses end here, so each lasts one step.
        takeoff = 0f;
        if (flinch > 0f) flinch = Math.max(0f, flinch - .125f);
        guardJolt = Math.max(0f, guardJolt - .17f); parry = Math.max(0f, parry - .1f);
        boolean striking = striking();
        boolean boostMotion = motion == KaguneMotion.DASH || motion == KaguneMotion.DASH_AIR
                || motion == KaguneMotion.RUSH || motion == KaguneMotion.AIR_STEP
                || motion == KaguneMotion.VAULT || motion == KaguneMotion.NISHIKI_VAULT_GROUND
                || motion == KaguneMotion.NISHIKI_PENDULUM || motion == KaguneMotion.LUNGE;
        // highSpeed decides trail recording. fastMovement additionally blocks ground gripping.
        boolean highSpeed = flow > .7f || running && moved > .15f;
        boolean fastMovement = highSpeed || moved > .3f;
        boolean reportedClimb = climbing || motion == KaguneMotion.CLIMB || ceilingClimbing || climb > .05f;
        for (Chain chain : chains) {
            if (world) {
                // When placed and climbing, limb chains grip walls; otherwise ground grip is
                // allowed while crawling, or while running or airborne without boosts, fast
                // movement or Rize air. Strikes and first person block both.
                if (reportedClimb && limbs && !firstPerson && !striking) climbGrip(chain);
                else {
                    grip(chain, limbs && !firstPerson && !striking
                            && (crawl > .5f && !reportedClimb || !boostMotion && !fastMovement && !reportedClimb && !rizeAir && (running || !onGround)));
                }
                if (chain.grip > 0) chain.collide(space, thick);
            }
            chain.stick();
            // Trails are recorded during strikes, boosts or high speed, but not for Nishiki's
            // release.
            chain.record((kind != KaguneKind.NISHIKI || motion != KaguneMotion.RELEASE)
                    && (striking || boostMotion || highSpeed));
        }
        // These are cleared every step, so callers must set them again before the next tick.
        climbing = false; wallRunning = false; ceilingClimbing = false;
    }

    /** grip scratch: the held point and the reach-out target in model space. */
    private final Vector3f gripPoint = new Vector3f();
    private final Vector3f gripAim = new Vector3f();

    /**
     * The largest per-step body displacement, in model units, that the chains are dragged by.
     */
    private static final float MAX_DRAG = 0.6f;
    /**
     * Model-space height of the fallback floor used when grounded without world collision; model y
     * points down.
     */
    private static final float FEET = 1.5f;

    /** snaps a hit position toward the nearest block edge, nudged slightly past it. */
    private static class_243 edge(class_243 at) {
        // Decides which coordinate sits closest to a whole number, which tells the face that was
        // hit. For (10.02, 64.6, 3.2): y is not the closest, so this is a side face. y snaps to
        // 64.96, and z, .2 from 3 (below .3), snaps to 3.04, giving (10.02, 64.96, 3.04).
        double x = at.field_1352, y = at.field_1351, z = at.field_1350;
        double fx = Math.abs(x - Math.rint(x)), fy = Math.abs(y - Math.rint(y)), fz = Math.abs(z - Math.rint(z));
        if (fy <= fx && fy <= fz) {                      // ceiling or floor
            if (fx <= fz) x = snap(x); else z = snap(z);
        } else {                                         // a side face
            y = snap(y);
            if (fx <= fz) z = fz < .3 ? snap(z) : z;
            else          x = fx < .3 ? snap(x) : x;
        }
        return new class_243(x, y, z);
    }
    /**
     * Moves to the nearest whole number, then .04 back toward the side v came from. A value that
     * is already whole stays unchanged.
     */
    private static double snap(double v) { double r = Math.rint(v); return r + Math.signum(v - r) * .04; }

    /** while climbing, Rinkaku and Bikaku chains grab the wall ahead of their tips. */
    private void climbGrip(Chain chain) {
        KaguneType type = kind.type();
        // Only Rinkaku and Bikaku grab walls; other types drop any grip.
        if (type != KaguneType.RINKAKU && type != KaguneType.BIKAKU) { chain.grip = 0; return; }
        int tip = chain.n - 1;
        // A grip holds while within 97% of the chain's length from the root and within 1.6 of the
        // tip's target. It lasts until the count passes 70, then releases with a small drop and a
        // 3-tick rest.
        float reach = chain.length() * 0.97f;
        if (chain.grip > 0) {
            // hold until out of reach or held for 70 ticks
            space.bodyPoint(chain.gripX, chain.gripY, chain.gripZ, gripPoint);
            boolean far = gripPoint.distance(chain.pos[0]) > reach
                    || gripPoint.distance(chain.target[tip]) > 1.6f;
            if (!far && chain.grip <= 70) {
                chain.grip++;
                chain.reach(gripPoint, .92f);
                return;
            }
            chain.grip = 0; chain.gripRest = 3; chain.kick(0, -.1f, 0);
            return;
        }
        if (chain.gripRest > 0) { chain.gripRest--; return; }
        // probe past the tip's target
        gripAim.set(chain.target[tip]).sub(chain.pos[0]).mul(1.45f).add(chain.pos[0]);
        class_243 at = space.clip(chain.pos[0], gripAim);
        if (at == null) return;
        // prefer the edge when it is in reach
        class_243 edge = edge(at);
        space.bodyPoint(edge.field_1352, edge.field_1351, edge.field_1350, gripPoint);
        // The snapped edge is taken when it is in reach; otherwise the raw hit must be in reach or
        // no grip is made.
        if (gripPoint.distance(chain.pos[0]) <= reach) at = edge;
        else space.bodyPoint(at.field_1352, at.field_1351, at.field_1350, gripPoint);
        if (gripPoint.distance(chain.pos[0]) > reach) return;
        chain.gripX = at.field_1352; chain.gripY = at.field_1351; chain.gripZ = at.field_1350;
        chain.grip = 1;
        chain.kick(0, 0, 0);
        class_638 level = class_310.method_1551().field_1687;
        if (level != null) level.method_8486(at.field_1352, at.field_1351, at.field_1350,
                ModSounds.WALL_SCRATCH, class_3419.field_15248,
                .28f, .85f + .3f * level.field_9229.method_43057(), false);
        // After one chain grabs, the others wait 2 ticks (Yamori) or 4 before probing, which
        // staggers the grabs.
        for (Chain other : chains) if (other != chain && other.grip == 0) other.gripRest = Math.max(other.gripRest, kind == KaguneKind.YAMORI ? 2 : 4);
    }

    /** Rinkaku chains plant their tips on the ground while moving or crawling. */
    private void grip(Chain chain, boolean moving) {
        // Only Rinkaku plants tips, and only when the caller allows movement gripping; any other
        // case resets grip and rest.
        if (kind.type() == KaguneType.RINKAKU && moving) {
            int tip = chain.n - 1;
            if (chain.grip > 0) {
                space.bodyPoint(chain.gripX, chain.gripY, chain.gripZ, gripPoint);
                float reach = chain.length() * .95f;
                // In crawl mode a grip lets go when the tip target rises above 1.35, leaves reach
                // or drifts 1.3 from the target. A walking grip lasts at most 16 ticks and lets go
                // with a kick and a 5-tick rest.
                boolean legs = crawl > .5f;
                if (legs && (chain.target[tip].y < 1.35f || gripPoint.distance(chain.pos[0]) > reach
                        || gripPoint.distance(chain.target[tip]) > 1.3f)) {
                    chain.grip = 0; chain.gripRest = 1; return;
                }
                if (!legs && (chain.grip > 16 || gripPoint.distance(chain.pos[0]) > reach)) {
                    chain.grip = 0; chain.gripRest = 5; chain.kick(0, -.12f, -.18f);
                    return;
                }
                chain.grip++;
                chain.reach(gripPoint, .85f);
                return;
            }
            if (chain.gripRest > 0) { chain.gripRest--; return; }
            // a touching tip grips where it is; a hanging one looks for ground below
            class_243 at = null;
            // A tip that touches, or whose previous node touches, grips where it is. A hanging tip
            // searches 2.5 below for ground within 90% of its reach.
            if (chain.touching[tip] || chain.touching[tip - 1]) at = space.world(chain.pos[tip]);
            else if (chain.target[tip].y > (crawl > .5f ? 1.4f : .5f)) {
                at = space.below(chain.pos[tip], 2.5);
                if (at != null) {
                    space.bodyPoint(at.field_1352, at.field_1351, at.field_1350, gripPoint);
                    if (gripPoint.distance(chain.pos[0]) > chain.length() * .9f) at = null;
                }
            }
            if (at != null) {
                chain.gripX = at.field_1352; chain.gripY = at.field_1351; chain.gripZ = at.field_1350;
                chain.grip = 1;
                // scrape sound only while crawling
                if (crawl > .5f) {
                    class_638 level = class_310.method_1551().field_1687;
                    if (level != null) level.method_8486(at.field_1352, at.field_1351, at.field_1350, ModSounds.WALL_SCRATCH,
                            class_3419.field_15248, .35f, .8f + .3f * level.field_9229.method_43057(), false);
                }
                // A new grip makes the other chains wait at least 2 ticks.
                for (Chain other : chains) if (other != chain && other.grip == 0)
                    other.gripRest = Math.max(other.gripRest, 2);
            }
            return;
        }
        chain.grip = 0; chain.gripRest = 0;
    }

    /** cross-chain separation: pushes overlapping nodes of different chains apart. */
    private void apart(boolean[] live) {
        // Only node pairs of different live chains are checked, and the first two nodes of each
        // chain are skipped.
        for (int a = 0; a < chains.length; a++) {
            Chain p = chains[a];
            if (!live[a]) continue;
            for (int b = a + 1; b < chains.length; b++) {
                Chain q = chains[b];
                if (!live[b]) continue;
                for (int i = 2; i < p.n; i++) {
                    Vector3f m = p.pos[i];
                    float mine = .8f * p.girth(i, .2f);
                    for (int j = 2; j < q.n; j++) {
                        Vector3f o = q.pos[j];
                        float need = mine + .8f * q.girth(j, .2f);
                        float dx = o.x - m.x, dy = o.y - m.y, dz = o.z - m.z;
                        float d2 = dx * dx + dy * dy + dz * dz;
                        if (d2 >= need * need || d2 < 1.0e-8f) continue;
                        float d = (float) Math.sqrt(d2);
                        // Each side is pushed by half the overlap. With need .5 and d .3, k is
                        // .333, and a full-weight node moves k × d = .1 each way, closing the .2
                        // gap.
                        float k = (need - d) / d * .5f;
                        // nodes near the root move less
                        float kp = k * Math.min(1f, (i - 1) / 4f);
                        float kq = k * Math.min(1f, (j - 1) / 4f);
                        p.shove(i, -dx * kp, -dy * kp, -dz * kp);
                        q.shove(j, dx * kq, dy * kq, dz * kq);
                    }
                }
            }
        }
    }

    /** the tick for a non-player wearer, driven by its actual movement. */
    void tickMob(class_1309 mob, float scale) {
        // Follows the player tick with these differences: no variant attacks or clips, a doubled
        // combo window with a fixed run of 3, scaled placement, amplified movement, and no
        // leaning, crouching or guard stepping while retracted.
        ownerId = mob.method_5628();
        age++;
        vitals(mob.method_5624() || mob.field_6235 > 0);
        deployO = deploy;
        deploy = class_3532.method_15363(deploy + (out() ? .05f : -retractRate()), 0f, 1f);
        lanceGrowO = lanceGrow;
        lanceGrow = class_3532.method_15363(lanceGrow + (lance ? 1f : -1f) / 20f, 0f, 1f);

        if (motion != KaguneMotion.NONE && ++motionAge >= span) { motion = KaguneMotion.NONE; motionAge = 0; }

        // combo advances on the swing's rising edge
        boolean swinging = mob.field_6252;
        if (active && swinging && !wasSwinging && (motion == KaguneMotion.NONE || motion.isAttack()
                || motion == KaguneMotion.EVOLVE || motion == KaguneMotion.RELEASE)) {
            long now = mob.method_37908().method_8510();
            // The combo always cycles through three attacks.
            combo = now - lastAttack <= comboWindow() * 2 ? (combo + 1) % 3 : 0;
            lastAttack = now;
            KaguneMotion attack = combo == 0 ? KaguneMotion.ATTACK_1
                : combo == 1 ? KaguneMotion.ATTACK_2 : KaguneMotion.ATTACK_3;
            // Every third counted non-final strike is a chop.
            chop = attack != KaguneMotion.ATTACK_3 && ++strikes % 3 == 0;
            startMotion(attack);
            swingSound(mob, attack);
        }
        wasSwinging = swinging;

        if (deploy <= 0f && deployO <= 0f) {
            hasPrev = false;
            for (Chain chain : chains) chain.reset();
            return;
        }

        ensureChains();
        firstPerson = false;
        float yaw = mob.field_6283;
        float yawDelta = 0f;
        shift.zero();
        float moved = 0f;
        if (hasPrev) {
            // Mobs measure only horizontal movement, with no climbing case.
            worldToModel(mob.method_23317() - prevX, mob.method_23318() - prevY, mob.method_23321() - prevZ, yaw, shift);
            // a jump this large is a teleport, not movement
            if (shift.lengthSquared() > 4f) shift.zero();
            moved = (float) Math.sqrt(shift.x * shift.x + shift.z * shift.z) * MODEL_SCALE;
            yawDelta = class_3532.method_15363(class_3532.method_15393(yaw - prevYaw), -60f, 60f) * 0.017453292f;
        }
        hasPrev = true;
        prevX = mob.method_23317(); prevY = mob.method_23318(); prevZ = mob.method_23321(); prevYaw = yaw;
        float relYaw = class_3532.method_15393(mob.method_5791() - yaw) * 0.017453292f;
        float pitch = mob.method_36455() * 0.017453292f;
        float cosPitch = class_3532.method_15362(pitch);
        aim.set(-cosPitch * class_3532.method_15374(relYaw), class_3532.method_15374(pitch), -cosPitch * class_3532.method_15362(relYaw));
        // Mobs place the model at 1.5 above the feet, use a unit model scale and carry their own
        // scale for placement and gathering.
        space.place(mob.method_37908(), mob.method_23317(), mob.method_23318(), mob.method_23321(),
                yaw, 1f, 1.5f, scale);
        space.gather(mob, cullReach() * scale);

        struck(mob);
        wet = mob.method_5799();
        boolean onGround = mob.method_24828();
        float jolt = 0f;
        if (onGround && !wasOnGround && fallSpeed < -0.25f) jolt = Math.min(0.55f, -fallSpeed * 0.55f);
        // Vertical speed here is method_23318 minus field_6036, since the mob's velocity is not
        // read.
        if (!onGround && wasOnGround && mob.method_23318() - mob.field_6036 > .2) takeoff = .32f;
        if (!onGround) fallSpeed = (float) (mob.method_23318() - mob.field_6036);
        sit += ((mob.method_5765() ? 1f : 0f) - sit) * 0.2f;
        wasOnGround = onGround;
        class_746 viewer = class_310.method_1551().field_1724;
        double away = viewer == null ? 0 : mob.method_5858(viewer);
        // The far threshold grows with scale squared, so bigger mobs keep more substeps at range;
        // the middle threshold does not scale.
        distantNpc = away > 225.0 * scale * scale;
        midNpc = away > 64.0;
        // Movement is amplified by 1.6, and running means that amplified move exceeds .2.
        advance(moved * 1.6f, yawDelta, false, onGround, jolt, moved * 1.6f > .2f, false);
        particles(mob);
    }

    /** one tick of the preview: simulated movement without a world. */
    public void previewTick(float forward, float strafe, float turn, boolean crouching) {
        // There is no world, so the space is forgotten and collisions fall back to the floor
        // plane.
        age++;
        vitals(false);
        deployO = deploy;
        deploy = class_3532.method_15363(deploy + (out() ? .05f : -retractRate()), 0f, 1f);
        lanceGrowO = lanceGrow;
        lanceGrow = class_3532.method_15363(lanceGrow + (lance ? 1f : -1f) / 20f, 0f, 1f);
        if (motion != KaguneMotion.NONE && ++motionAge >= span) { motion = KaguneMotion.NONE; motionAge = 0; }
        ensureChains();
        space.forget();
        // The input speeds become the model-space shift directly, with forward along -z.
        shift.set(strafe / MODEL_SCALE, 0f, -forward / MODEL_SCALE);
        float pace = (float) Math.sqrt(forward * forward + strafe * strafe);
        // The wearer is always treated as grounded, and running needs a combined pace above .24.
        advance(pace, turn, crouching, true, 0f, pace > .24f, true);
    }

    private void ensureChains() {
        int count = count();
        // Chains are rebuilt only when the kind or count changes. A rebuild makes fresh chains, so
        // all simulated state is lost.
        if (builtKind == kind && builtCount == count) return;
        builtKind = kind;
        builtCount = count;
        int limbs = KaguneShapes.chainCount(kind, count), nodes = KaguneShapes.nodeCount(kind);
        chains = new Chain[limbs];
        for (int i = 0; i < limbs; i++) chains[i] = new Chain(nodes);
    }

    /** the glow colour: the override if set, else the kind's own. */
    public int glowColor() {
        // A glow of 0 means no override, so black cannot be set as an override colour.
        return glow != 0 ? glow : kind.glowColor();
    }

    private void particles(class_1309 player) {
        if (chains.length == 0 || !space.placed()) return;
        if (motion == KaguneMotion.REGEN) { // motes drawn in from around the body
            class_5819 random = player.method_59922();
            int colour = glowColor();
            // Regeneration motes run from 2 up to 5 as the motion progresses, or just 1 in first
            // person. Each flies from a ring around the body to a point near its centre.
            int count = firstPerson ? 1 : 2 + Math.round(3f * motionProgress());
            for (int i = 0; i < count; i++) {
                double angle = random.method_43058() * Math.PI * 2, height = .3 + random.method_43058() * 1.3,
                        radius = .7 + random.method_43058() * .6;
                double cx = player.method_23317(), cy = player.method_23318() + .5 + random.method_43058() * .9, cz = player.method_23321();
                RcMoteParticle.knit(cx + Math.cos(angle) * radius, player.method_23318() + height, cz + Math.sin(angle) * radius,
                        cx + (random.method_43058() - .5) * .3, cy, cz + (random.method_43058() - .5) * .3, colour, 1.2f);
            }
        }
        // burst from each root as the kagune breaks out
        if (active && deployO < 0.22f && deploy >= 0.22f && !firstPerson && kind != KaguneKind.RIZE) {
            class_5819 random = player.method_59922();
            int colour = glowColor();
            for (Chain chain : chains) {
                class_243 root = space.world(chain.pos[0]);
                class_243 out = space.world(chain.pos[Math.min(2, chain.n - 1)]).method_1020(root).method_1029();
                for (int i = 0; i < 4; i++) {
                    double speed = .12 + random.method_43058() * .18;
                    player.method_37908().method_8406(ModParticles.BLOOD_DROP,
                            root.field_1352, root.field_1351, root.field_1350, out.field_1352 * speed + (random.method_43058() - .5) * .12,
                            out.field_1351 * speed + .08 + random.method_43058() * .08,
                            out.field_1350 * speed + (random.method_43058() - .5) * .12);
                }
                player.method_37908().method_8406(ModParticles.BLOOD_MIST, root.field_1352, root.field_1351, root.field_1350,
                        out.field_1352 * .03, .01, out.field_1350 * .03);
                for (int i = 0; i < 3; i++) RcMoteParticle.spawn(root.field_1352, root.field_1351, root.field_1350,
                        out.field_1352 * .08 + (random.method_43058() - .5) * .06,
                        out.field_1351 * .08 + .03,
                        out.field_1350 * .08 + (random.method_43058() - .5) * .06, colour, 1.4f);
            }
        }
        // idle kakuja Yamori: motes along a line beside the body, with occasional drops
        if (kakuja && kind == KaguneKind.YAMORI && !firstPerson && motion == KaguneMotion.NONE && age % 3 == 0) {
            class_5819 random = player.method_59922();
            float yaw = player.field_6283 * 0.017453292f;
            double fx = -class_3532.method_15374(yaw), fz = class_3532.method_15362(yaw);
            double lx = class_3532.method_15362(yaw), lz = class_3532.method_15374(yaw);
            float along = random.method_43057();
            double sx = class_3532.method_16436(along, -1.03, -1.8) + (random.method_43058() - .5) * .35,
                    sy = class_3532.method_16436(along, 2.02, .29) + (random.method_43058() - .5) * .35,
                    sz = class_3532.method_16436(along, -.14, .06) + (random.method_43058() - .5) * .35;
            RcMoteParticle.spawn(player.method_23317() + lx * sx + fx * sz, player.method_23318() + sy, player.method_23321() + lz * sx + fz * sz,
                    (random.method_43058() - .5) * .02, .012 + random.method_43058() * .015, (random.method_43058() - .5) * .02,
                    glowColor(), 1.1f);
            if (age % 6 == 0) {
                double cx = -1.8 + (random.method_43058() - .5) * .5, cz = .06 + (random.method_43058() - .5) * .5;
                player.method_37908().method_8406(ModParticles.BLOOD_DROP,
                        player.method_23317() + lx * cx + fx * cz, player.method_23318() + .25, player.method_23321() + lz * cx + fz * cz,
                        0, -.02, 0);
            }
        }
        // Below .3 deploy no other particles run.
        if (deploy <= .3f) return;
        scrape(player);
        class_5819 random = player.method_59922();
        int colour = glowColor();
        // This local test also counts FEED as a strike, unlike striking().
        boolean striking = motion != KaguneMotion.NONE && motion != KaguneMotion.RELEASE
            && motion != KaguneMotion.GUARD && motion != KaguneMotion.EVOLVE;
        // In first person, motes closer than 2.5 blocks to the eye are skipped.
        class_243 eye = firstPerson ? player.method_33571() : null;
        boolean own = player instanceof class_1657;
        // lower budgets on low quality
        boolean low = KaguneQuality.current() == KaguneQuality.LOW;
        boolean crystalWing = kind == KaguneKind.TOUKA || kind == KaguneKind.AYATO;
        // Drift tries 1 + chains/6 times, each with even odds, on random nodes past the root.
        // Crystal wings, low quality and first person get none.
        int drift = own && active && !firstPerson && !low && !crystalWing && chains.length > 0 ? 1 + chains.length / 6 : 0;
        for (int i = 0; i < drift; i++) {
            if (random.method_43048(2) != 0) continue;
            Chain chain = chains[random.method_43048(chains.length)];
            Vector3f point = chain.pos[1 + random.method_43048(chain.n - 1)];
            class_243 world = space.world(point);
            double angle = random.method_43058() * Math.PI * 2;
            boolean circles = random.method_43048(3) != 0;
            RcMoteParticle.spawn(world.field_1352 + Math.cos(angle) * .25, world.field_1351 + (random.method_43058() - .5) * .2, world.field_1350 + Math.sin(angle) * .25,
                -Math.sin(angle) * .035, .004 + random.method_43058() * .008, Math.cos(angle) * .035,
                colour, 1f, circles ? .12f : 0f);
        }
        // mist from a random root every few ticks
        if (own && active && !firstPerson && chains.length > 0 && age % (crystalWing ? 16 : 4) == 0) {
            class_243 root = space.world(chains[random.method_43048(chains.length)].pos[0]);
            player.method_37908().method_8406(ModParticles.BLOOD_MIST,
                root.field_1352 + (random.method_43058() - .5) * .3, root.field_1351 + (random.method_43058() - .5) * .25, root.field_1350 + (random.method_43058() - .5) * .3,
                (random.method_43058() - .5) * .01, .004, (random.method_43058() - .5) * .01);
        }
        if (crystalWing && own && active && !firstPerson && !low && chains.length > 0) {
            if (random.method_43048(8) == 0) {
                Chain chain = chains[random.method_43048(chains.length)];
                // Embers come from the outer half of a random chain, about one tick in eight, in
                // one of two reds per kind.
                class_243 world = space.world(chain.pos[chain.n / 2 + random.method_43048(chain.n - chain.n / 2)]);
                int emberCol = kind == KaguneKind.AYATO
                        ? (random.method_43048(3) == 0 ? 0xFFFF3878 : 0xFFC81434)
                        : (random.method_43048(3) == 0 ? 0xFFE8304A : 0xFFC0101E);
                RcMoteParticle.spawn(world.field_1352, world.field_1351, world.field_1350, (random.method_43058() - .5) * .02, .02 + random.method_43058() * .02,
                        (random.method_43058() - .5) * .02, emberCol, 1.6f, 0f);
            }
            // Touka's tips spark while aroused
            if (kind == KaguneKind.TOUKA && arousal > .35f && random.method_43048(24) == 0) {
                Chain chain = chains[random.method_43048(chains.length)];
                class_243 tipWorld = space.world(chain.pos[chain.n - 1]);
                player.method_37908().method_8406(class_2398.field_29644, tipWorld.field_1352 + (random.method_43058() - .5) * .18,
                        tipWorld.field_1351 + (random.method_43058() - .5) * .18, tipWorld.field_1350 + (random.method_43058() - .5) * .18,
                        (random.method_43058() - .5) * .06, .03 + random.method_43058() * .05, (random.method_43058() - .5) * .06);
            }
        }
        if (striking) {
            // Strike motes share a per-tick budget (8 for the owner at normal quality, 3
            // otherwise) spent over the chains. A chain whose tip moved .5 gets 1 + 2 = 3 motes,
            // capped at 6 per chain.
            int budget = own && !low ? 8 : 3;
            for (Chain chain : chains) {
                if (budget <= 0) break;
                Vector3f tip = chain.pos[chain.n - 1], before = chain.old[chain.n - 1];
                float speed = tip.distance(before);
                if (speed < .12f) continue;
                // faster tips fling more motes
                int count = Math.min(Math.min(budget, own && !low ? 6 : 2), 1 + (int) (speed * (own && !low ? 5f : 2f)));
                budget -= count;
                for (int i = 0; i < count; i++) {
                    // Motes start on a random node in the outer third, at a random point between
                    // its previous and current positions, and fly along that motion.
                    int node = chain.n - 1 - random.method_43048(Math.max(1, chain.n / 3));
                    class_243 from = space.world(chain.old[node]);
                    class_243 to = space.world(chain.pos[node]);
                    class_243 world = from.method_35590(to, random.method_43058());
                    if (eye != null && world.method_1025(eye) < 6.25) continue;
                    class_243 fling = to.method_1020(from).method_1021(.3 + random.method_43058() * .25);
                    RcMoteParticle.spawn(world.field_1352, world.field_1351, world.field_1350,
                        fling.field_1352 + (random.method_43058() - .5) * .05,
                        fling.field_1351 + (random.method_43058() - .5) * .05,
                        fling.field_1350 + (random.method_43058() - .5) * .05, colour, 1.5f);
                    // One in three chains also drops blood from the first mote's point.
                    if (i == 0 && random.method_43048(3) == 0) {
                        player.method_37908().method_8406(ModParticles.BLOOD_DROP,
                            world.field_1352, world.field_1351, world.field_1350, fling.field_1352 * .8, fling.field_1351 * .8 + .05, fling.field_1350 * .8);
                    }
                }
            }
        }
        // trail behind dashes and sprints
        boolean boosting = motion == KaguneMotion.DASH || motion == KaguneMotion.DASH_AIR
            || motion == KaguneMotion.RUSH || motion == KaguneMotion.AIR_STEP
            || motion == KaguneMotion.VAULT || motion == KaguneMotion.NISHIKI_VAULT_GROUND
            || motion == KaguneMotion.NISHIKI_PENDULUM || motion == KaguneMotion.LUNGE;
        // Trails run during boost motions always, or while sprinting at high flow on half the
        // ticks. Chainless Tsukiyama trails from a point ahead of the body instead.
        if (own && active && !firstPerson && !low && (boosting || player.method_5624() && flow > .82f && random.method_43048(2) == 0)) {
            if (chains.length > 0) {
                for (Chain chain : chains) {
                    if (random.method_43048(3) != 0) continue;
                    Vector3f tip = chain.pos[chain.n - 1];
                    class_243 world = space.world(tip);
                    class_243 vel = player.method_18798();
                    RcMoteParticle.spawn(world.field_1352, world.field_1351, world.field_1350,
                        -vel.field_1352 * .35 + (random.method_43058() - .5) * .06,
                        -vel.field_1351 * .35 + .02,
                        -vel.field_1350 * .35 + (random.method_43058() - .5) * .06, colour, 1.4f);
                }
            } else if (kind == KaguneKind.TSUKIYAMA) {
                class_243 look = player.method_5720();
                class_243 pos = player.method_19538().method_1019(look.method_1021(1.4)).method_1031(0, player.method_17682() * .65, 0);
                class_243 vel = player.method_18798();
                RcMoteParticle.spawn(pos.field_1352 + (random.method_43058() - .5) * .2,
                    pos.field_1351 + (random.method_43058() - .5) * .2,
                    pos.field_1350 + (random.method_43058() - .5) * .2,
                    -vel.field_1352 * .35 + (random.method_43058() - .5) * .06,
                    -vel.field_1351 * .35 + .02,
                    -vel.field_1350 * .35 + (random.method_43058() - .5) * .06, colour, 1.4f);
            }
        }
        if (motion == KaguneMotion.EVOLVE && !firstPerson) {
            for (Chain chain : chains) {
                Vector3f point = chain.pos[1 + random.method_43048(chain.n - 1)];
                class_243 world = space.world(point);
                RcMoteParticle.spawn(world.field_1352, world.field_1351, world.field_1350,
                    (random.method_43058() - .5) * .12, .04 + random.method_43058() * .08,
                    (random.method_43058() - .5) * .12, colour, 1.6f);
            }
        }
        float yaw = player instanceof class_742 bearer ? frameYaw(bearer) : player.field_6283;
        // Nishiki and Rize release with a shorter spray and no mote burst
        boolean quiet = kind == KaguneKind.NISHIKI || kind == KaguneKind.RIZE;
        // The release spray starts from the first root on ticks 3 to 9, or 3 to 4 for Nishiki and
        // Rize. Its first particle is a flesh bit.
        if (motion == KaguneMotion.RELEASE && motionAge >= 3 && motionAge <= (quiet ? 4 : 9) && !firstPerson) {
            class_243 world = space.world(chains[0].pos[0]);
            float rad = yaw * 0.017453292f;
            for (int i = 0; i < 3; i++) {
                player.method_37908().method_8406(i == 0 ? ModParticles.FLESH_BIT
                    : ModParticles.BLOOD_DROP, world.field_1352, world.field_1351, world.field_1350,
                    class_3532.method_15374(rad) * .1 + (random.method_43058() - .5) * .16,
                    .08 + random.method_43058() * .12,
                    -class_3532.method_15362(rad) * .1 + (random.method_43058() - .5) * .16);
            }
        }
        // Other kinds add 14 motes thrown backwards from the root on ticks 4 to 10.
        if (motion == KaguneMotion.RELEASE && motionAge >= 4 && motionAge <= 10 && !firstPerson && !quiet) {
            Vector3f root = chains[0].pos[0];
            class_243 world = space.world(root);
            float rad = yaw * 0.017453292f;
            double backX = class_3532.method_15374(rad), backZ = -class_3532.method_15362(rad);
            for (int i = 0; i < 14; i++) {
                double spread = .3;
                RcMoteParticle.spawn(world.field_1352, world.field_1351, world.field_1350,
                    backX * .12 + (random.method_43058() - .5) * spread,
                    .05 + (random.method_43058() - .3) * spread,
                    backZ * .12 + (random.method_43058() - .5) * spread, colour, 1.3f);
            }
        }
    }

    /** block debris where a chain's back third drags across a surface. */
    private void scrape(class_1309 who) {
        // Touka and Ayato never scrape, and nothing happens unless the space reports a scraped
        // block.
        if (space.scraped == null || kind == KaguneKind.TOUKA || kind == KaguneKind.AYATO) return;
        class_5819 random = who.method_59922();
        for (Chain chain : chains) {
            // Walks from the tip back to two thirds of the chain and uses the first touching node.
            // A touching node moving slower than .16 ends the chain's search.
            for (int i = chain.n - 1; i >= chain.n * 2 / 3; i--) {
                if (!chain.touching[i]) continue;
                float speed = chain.pos[i].distance(chain.old[i]);
                if (speed < .16f) break;
                class_243 at = space.world(chain.pos[i]);
                class_243 was = space.world(chain.old[i]);
                // Fragment count is 1 + speed × 6, capped at 5, so a speed of .5 gives 4. They fly
                // back along the node's motion.
                int bits = Math.min(5, 1 + (int) (speed * 6f));
                for (int k = 0; k < bits; k++) {
                    who.method_37908().method_8406(new class_2388(class_2398.field_11217, space.scraped),
                        at.field_1352 + (random.method_43058() - .5) * .3, at.field_1351 + (random.method_43058() - .5) * .3,
                        at.field_1350 + (random.method_43058() - .5) * .3,
                        (was.field_1352 - at.field_1352) * 1.5, .1 + random.method_43058() * .15, (was.field_1350 - at.field_1350) * 1.5);
                }
                break;                                // one contact per chain
            }
        }
    }

    /** world-space offset to the model frame. */
    public static Vector3f worldToModel(double x, double y, double z, float yawDeg, Vector3f out) {
        float rad = yawDeg * 0.017453292f, c = class_3532.method_15362(rad), s = class_3532.method_15374(rad);
        // Model y is the negated world y, and every axis is divided by MODEL_SCALE. modelToWorld
        // reverses this and adds the model origin height.
        return out.set((float) (x * c + z * s) / MODEL_SCALE, (float) -y / MODEL_SCALE,
                (float) (x * s - z * c) / MODEL_SCALE);
    }

    /** model-frame point to a world position around the player. */
    public static class_243 modelToWorld(class_742 player, Vector3f p, float yawDeg) {
        float rad = yawDeg * 0.017453292f, c = class_3532.method_15362(rad), s = class_3532.method_15374(rad);
        // Scales back to blocks and adds MODEL_ORIGIN_Y, so model y = 0 sits at the model origin
        // above the player's feet.
        double x = (p.x * c + p.z * s) * MODEL_SCALE, z = (p.x * s - p.z * c) * MODEL_SCALE;
        return new class_243(player.method_23317() + x, player.method_23318() + MODEL_ORIGIN_Y - p.y * MODEL_SCALE, player.method_23321() + z);
    }
}
