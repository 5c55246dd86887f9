package com.bratavo.client.anim;

import com.bratavo.client.HeldModels;
import com.bratavo.client.geo.GeoModel;
import com.bratavo.client.kagune.ClientKagune;
import com.bratavo.client.kagune.KaguneVisual;
import com.bratavo.ghoul.KaguneKind;
import com.bratavo.item.QPistolItem;

import it.unimi.dsi.fastutil.ints.Int2ObjectMap;
import it.unimi.dsi.fastutil.ints.Int2ObjectOpenHashMap;

import java.util.Arrays;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_1268;
import net.minecraft.class_1282;
import net.minecraft.class_1306;
import net.minecraft.class_1309;
import net.minecraft.class_1657;
import net.minecraft.class_243;
import net.minecraft.class_310;
import net.minecraft.class_3532;
import net.minecraft.class_572;
import net.minecraft.class_591;
import net.minecraft.class_630;

/**
 * Procedural humanoid animation for every player every frame: idle, walk,
 * run, jump, fall, land, sneak, swim, tread, climb and fly.
 *
 * A small set of layers mix at the same time: moving vs standing, running vs
 * walking, ground vs air, sneaking, water, climbing, flying and kagune form.
 * Each contributes weight; transitions are driven by eased 0-1 values, so the
 * pose blends continuously instead of snapping between clips.
 *
 * Arms are left alone whenever an item pose, swing or kagune owns them.
 */
@Environment(EnvType.CLIENT)
public final class Locomotion {
    private Locomotion() {}

    /** The part/axis grid of a pose. */
    static final int PARTS = 11, AXES = 6, SIZE = PARTS * AXES;
    /** Walk-animation distance one walk cycle covers. */
    private static final float STRIDE = 9.43138f;
    /** Fall speed (blocks/tick) that reads as a hard landing. */
    private static final double HARD = 0.72;
    /** Item arms hold forward by a fixed amount. */
    private static final float ITEM_ARM = -0.31415927f;

    private static final Int2ObjectOpenHashMap<State> STATES = new Int2ObjectOpenHashMap<>();

    private static final int MOVING = 0, RUN = 1, SNEAK = 2, AIR = 3;
    private static final int SWIM = 4, TREAD = 5, CLIMB = 6, FORM = 7, FLY = 8;
    private static final int W = 9;

    @Environment(EnvType.CLIENT)
    private static final class State {
        /** 0..1 blend of every layer, eased toward the current goal each tick. */
        final float[] weights = new float[W];
        /** Previous tick's weights, for render-tick interpolation. */
        final float[] weightsOld = new float[W];

        int airTicks;
        boolean wasGround = true;
        double fall;

        /** One-shot transition clip animating over the next few ticks. */
        String once;
        int onceTick;
        float onceScale;

        /** Directional flinch clip, added on top of the body pose. */
        String react;
        int reactTick = -1;
        boolean lastFront = true;

        int seen;
        boolean wasSwinging;
        /** Which jab of the combo fired last, and on which tick. */
        int fist;
        int fistAt = Integer.MIN_VALUE;

        int cacheTick = Integer.MIN_VALUE;
        float cachePartial = Float.NaN;
        float[] cache;
    }

    /** Advance the layers once per client tick, for every tracked player. */
    public static void tick(class_310 mc) {
        // Without a world no entity ids stay meaningful, so every state is dropped and rebuilt on
        // the next world.
        if (mc.field_1687 == null) {
            STATES.clear();
            return;
        }
        // World time, cut to int, serves as the tick stamp for seen, fistAt and the prune below.
        int now = (int) mc.field_1687.method_8510();

        for (class_1657 player : mc.field_1687.method_18456()) {
            State s = STATES.computeIfAbsent(player.method_5628(), id -> new State());
            s.seen = now;
            System.arraycopy(s.weights, 0, s.weightsOld, 0, W);

            boolean ground = player.method_24828();
            boolean water = player.method_5799();
            // Holding a climbable while on the ground counts as ground, not climbing.
            boolean climbing = player.method_6101() && !ground;
            boolean flying = player.method_31549().field_7479;
            // Counts consecutive airborne ticks only; water, climbing and flying reset it like
            // ground does.
            s.airTicks = ground || water || climbing || flying ? 0 : s.airTicks + 1;
            double vy = verticalVelocity(player);

            // Keeps the peak downward speed of this airborne spell; it is cleared only on ground.
            if (s.airTicks > 0) s.fall = Math.max(s.fall, -vy);

            KaguneVisual v = ClientKagune.get(player.method_5628());
            String set = set(v);

            // Transitions fire on the tick they happen, and are remembered
            // here — never re-derived from the blend weights, which have
            // already eased into the next state by the time a frame renders.
            if (s.wasGround && !ground && vy > 0.2 && !water && !climbing && !flying) {
                once(s, set, "jump", 1f);
            }
            // Landing plays only after a peak fall above 0.25; above HARD it plays land_hard at
            // full scale, otherwise land at 0.85.
            if (!s.wasGround && ground && s.fall > 0.25) {
                boolean hard = s.fall > HARD;
                once(s, set, hard ? "land_hard" : "land", hard ? 1f : 0.85f);
            }
            if (ground) s.fall = 0;
            // Water and climbing count as ground here, so leaving them upward can fire a jump but
            // never a landing.
            s.wasGround = ground || water || climbing;

            // A one-shot lives two ticks past its clip end, matching the jump fade-out in pose().
            if (s.once != null && ++s.onceTick > clipLength(s.once) + 2) s.once = null;
            if (s.react != null && ++s.reactTick > clipLength(s.react)) s.react = null;

            // Each layer eases toward a 0-1 goal, so states never snap. Rates
            // are per-tick fractions: small enough that a change blends over a
            // few frames, large enough that stopping does not drag behind.
            float speed = player.field_42108.method_48566(); // already smoothed
            // Goal 0 at speed 0.04, 1 at 0.49; speed 0.265 gives 0.5.
            ease(s, MOVING, class_3532.method_15363((speed - 0.04f) / 0.45f, 0f, 1f), 0.30f);
            ease(s, RUN, player.method_5624() ? 1f : 0f, 0.20f);
            ease(s, SNEAK, player.method_18276() ? 1f : 0f, 0.35f);
            // Air shows after three airborne ticks, or sooner with vertical speed above 0.15; it
            // fades faster once grounded.
            ease(s, AIR, (s.airTicks > 2 || (s.airTicks > 0 && Math.abs(vy) > 0.15)) ? 1f : 0f,
                    s.airTicks > 0 ? 0.35f : 0.50f);
            ease(s, SWIM, player.method_20232() ? 1f : 0f, 0.20f);
            // Treading water: in water, off the ground and not swimming.
            ease(s, TREAD, water && !ground && !player.method_20232() ? 1f : 0f, 0.20f);
            ease(s, CLIMB, climbing ? 1f : 0f, 0.30f);
            ease(s, FORM, v != null && v.active ? 1f : 0f, 0.20f);
            ease(s, FLY, flying && !water ? 1f : 0f, 0.15f);
            fists(mc, s, player, v, now);
        }

        // Keeps unseen states while the id is still a living entity, so mobs that got a state from
        // hit() survive until they are gone.
        STATES.int2ObjectEntrySet().removeIf(e -> e.getValue().seen != now
                && !(mc.field_1687.method_8469(e.getIntKey()) instanceof class_1309));
    }

    /**
     * A fresh main-hand swing with an empty hand and no active kagune plays a
     * fist clip: a three-jab combo on the ground, or the air or run variant.
     * Block breaking by the local player does not count.
     */
    private static void fists(class_310 mc, State s, class_1657 player,
                              KaguneVisual v, int now) {
        boolean swinging = player.field_6252
                && player.field_6266 == class_1268.field_5808;
        boolean started = swinging && !s.wasSwinging;
        s.wasSwinging = swinging;
        // Only a swing that starts this tick, with no active kagune and an empty main hand, plays
        // a jab.
        if (!started || (v != null && v.active) || !player.method_6047().method_7960()) {
            return;
        }
        if (player == mc.field_1724 && mc.field_1761 != null && mc.field_1761.method_2923()) {
            return;
        }
        // A swing within 14 ticks of the last jab continues the combo.
        boolean combo = now - s.fistAt <= 14;
        // A running animation blocks a new jab unless this one continues a combo already under
        // way.
        if (GhoulAnimations.isAnimating(player) && !(combo && s.fist > 0)) {
            return;
        }
        String name;
        if (s.airTicks > 2) {
            // The air and run variants reset the combo, so the next ground jab starts at 1.
            name = "fist_air";
            s.fist = 0;
        } else if (player.method_5624()) {
            name = "fist_run";
            s.fist = 0;
        } else {
            // Combo jabs cycle 1, 2, 3, 1; with fist 3, 3 % 3 + 1 gives 1.
            s.fist = combo ? s.fist % 3 + 1 : 1;
            name = "fist_" + s.fist;
        }
        s.fistAt = now;
        GhoulAnimations.play(player, name);
    }

    private static double verticalVelocity(class_1657 player) {
        // Only the local player has a reliable velocity; others use their Y change since the
        // previous tick.
        if (player == class_310.method_1551().field_1724) {
            return player.method_18798().field_1351;
        }
        return player.method_23318() - player.field_5971;
    }

    private static void ease(State s, int i, float to, float rate) {
        s.weights[i] += (to - s.weights[i]) * rate;
        // Snapping within 0.002 lets weights reach exactly 0 or 1, so the threshold checks can
        // skip clips. At rate 0.30, 1 falls below 0.002 after about 18 ticks.
        if (Math.abs(to - s.weights[i]) < 0.002f) s.weights[i] = to;
    }

    private static void once(State s, String set, String motion, float scale) {
        String name = resolve(set, motion);
        if (name == null) return;
        s.once = name;
        s.onceTick = 0;
        s.onceScale = scale;
    }

    private static int clipLength(String name) {
        Clip c = GhoulAnimations.clip(name);
        return c == null ? 0 : c.end;
    }

    private static String set(KaguneVisual v) {
        if (v == null || !v.active) return "human";
        if (v.kakuja) {
            // Touka and Ayato kakuja take the human set.
            return (v.kind == KaguneKind.TOUKA || v.kind == KaguneKind.AYATO)
                    ? "human"
                    : "kakuja_" + v.kind.name();
        }
        return switch (v.kind) {
            case TSUKIYAMA -> "koukaku";
            case TOUKA, AYATO -> "ukaku";
            case NISHIKI -> "human";
            default -> "kagune_" + v.kind.name();
        };
    }

    /**
     * Resolve a motion to the first clip present along the set's fallback
     * chain, which always ends at human. Null if no set in the chain has it.
     */
    static String resolve(String set, String motion) {
        // "kakuja_RIZE" splits into base "kakuja" and kind "RIZE"; a set without '_' has an empty
        // kind.
        String kind = set.contains("_") ? set.substring(set.indexOf('_') + 1) : "";
        String base = set.contains("_") ? set.substring(0, set.indexOf('_')) : set;
        boolean air = motion.equals("air");
        String[] chain = switch (base) {
            case "ukaku", "koukaku" -> new String[]{base, "kagune", "human"};
            case "kagune" -> new String[]{"kagune", "human"};
            case "kakuja" -> new String[]{"kakuja", "human"};
            default -> new String[]{"human"};
        };
        for (String s : chain) {
            // Rize and kakuja Nishiki sets take the human air pose.
            if (air && !s.equals("human")
                    && (kind.equals("RIZE") || (base.equals("kakuja") && kind.equals("NISHIKI")))) {
                continue;
            }
            // The Yamori kakuja set is skipped for idle.
            if (motion.equals("idle") && s.equals("kakuja") && kind.equals("YAMORI")) {
                continue;
            }
            // Rize kakuja clips take priority over the generic kakuja clip for the same motion.
            if (s.equals("kakuja") && kind.equals("RIZE")
                    && GhoulAnimations.clip("loco_kakuja_rize_" + motion) != null) {
                return "loco_kakuja_rize_" + motion;
            }
            String name = "loco_" + s + "_" + motion;
            if (GhoulAnimations.clip(name) != null) return name;
        }
        return null;
    }

    /**
     * One frame's blended body pose for a player, or null to leave them to
     * vanilla (first-person hand, riding, sleeping, gliding, riptide,
     * spectating, or not yet tracked).
     *
     * The array is owned by the player's state and rewritten in place, so the
     * hot path allocates nothing.
     *
     * @return {@link #PARTS} * {@link #AXES} values, part-major
     */
    public static float[] pose(class_1309 entity, float partial) {
        if (!(entity instanceof class_1657 player)) return null;
        if (GhoulAnimations.firstPersonHand) return null;
        State s = STATES.get(player.method_5628());
        if (s == null) return null;
        if (player.method_5765() || player.method_6113() || player.method_6128()
                || player.method_6123() || player.method_7325()) {
            return null;
        }
        // The same tick and partial return the earlier result, so several calls in one frame blend
        // once.
        if (s.cacheTick == player.field_6012 && s.cachePartial == partial && s.cache != null) {
            return s.cache;
        }

        // The returned array is overwritten by the next call with a different tick or partial;
        // callers must not keep it.
        float[] out = s.cache != null ? s.cache : new float[SIZE];
        Arrays.fill(out, 0f);

        KaguneVisual v = ClientKagune.get(player.method_5628());
        float form = class_3532.method_16439(partial, s.weightsOld[FORM], s.weights[FORM]);
        String set = set(v);

        // Form is a cross-fade, not two different timelines. While it eases in,
        // both sets drive the same walk phase with complementary weights.
        if (form < 0.999f) {
            body(s, player, "human", partial, out, 1f - form);
        }
        if (form > 0.001f) {
            body(s, player, v != null && v.active ? set : "human", partial, out, form);
        }
        if (s.once != null) {
            float t = s.onceTick + partial;
            Clip c = GhoulAnimations.clip(s.once);
            if (c != null) {
                float end = c.end;
                // Ease in over a tick and a half, then hand the pose back to
                // the locomotion blend rather than snapping out of it.
                float in = class_3532.method_15363(t / 1.5f, 0f, 1f);
                // Jump fades over the two ticks after its end; other clips fade over their last
                // 40%. With end 10, the fade starts at t 6 and is 0 at 10.
                float off = s.once.endsWith("jump")
                        ? class_3532.method_15363((end + 2f - t) / 2f, 0f, 1f)
                        : class_3532.method_15363((end - t) / (end * 0.4f), 0f, 1f);
                // A soft landing partly yields to ongoing movement so it does
                // not stall a run.
                float moving = class_3532.method_16439(partial, s.weightsOld[MOVING], s.weights[MOVING]);
                // Only a soft landing ends in "_land"; land_hard keeps full weight while moving.
                // At full movement a soft landing keeps 40%.
                float weight = s.onceScale * in * smooth(off)
                        * (s.once.endsWith("_land") ? 1f - 0.6f * moving : 1f);
                // Replace mode, so the one-shot overrides the body pose by its weight rather than
                // adding to it.
                mix(c, Math.min(t, end), out, weight, false);
            }
        }
        if (s.react != null) {
            Clip c = GhoulAnimations.clip(s.react);
            if (c != null) add(c, s.reactTick + partial, out);
        }

        s.cacheTick = player.field_6012;
        s.cachePartial = partial;
        s.cache = out;
        return out;
    }

    /**
     * Blend one set's locomotion clips into {@code out} by the layer weights;
     * a missing clip contributes nothing.
     */
    private static void body(State s, class_1657 player,
                             String set, float partial, float[] out, float weight) {
        float[] w = new float[W];
        for (int i = 0; i < W; i++) w[i] = class_3532.method_16439(partial, s.weightsOld[i], s.weights[i]);

        // Cycle phase comes off the walk counter, so the stride follows actual
        // movement and stops when the player does.
        float age = player.field_6012 + partial;
        // One walk cycle per STRIDE of walk distance; the floor keeps only the 0-1 fraction.
        float phase = player.field_42108.method_48572(partial) / STRIDE;
        phase -= class_3532.method_15375(phase);
        // Flying yields to swimming, treading and climbing.
        float fly = weight * w[FLY] * (1f - w[SWIM]) * (1f - w[TREAD]) * (1f - w[CLIMB]);
        if (fly > 0) {
            loop(orElse(resolve(set, "fly"), "loco_human_fly"), age, out, fly * (1f - w[MOVING]));
            loop(orElse(resolve(set, "fly_move"), "loco_human_fly_move"), age, out, fly * w[MOVING]);
        }
        float land = weight * (1f - w[FLY]);
        // The weights multiply, so the ground, air and fly shares never exceed the set's weight.
        float ground = land * (1f - w[AIR]) * (1f - w[SWIM]) * (1f - w[TREAD]) * (1f - w[CLIMB]);
        if (ground > 0) {
            float still = ground * (1f - w[MOVING]);
            float moving = ground * w[MOVING];
            loop(resolve(set, "idle"), age, out, still * (1f - w[SNEAK]));
            // Without a sneak clip the idle clip stands in.
            loop(orElse(resolve(set, "sneak"), resolve(set, "idle")), age, out, still * w[SNEAK]);
            stride(resolve(set, "walk"), phase, out, moving * (1f - w[SNEAK]) * (1f - w[RUN]));
            stride(resolve(set, "run"), phase, out, moving * (1f - w[SNEAK]) * w[RUN]);
            stride(resolve(set, "sneak_walk"), phase, out, moving * w[SNEAK]);
        }
        float air = land * w[AIR] * (1f - w[SWIM]) * (1f - w[TREAD]) * (1f - w[CLIMB]);
        if (air > 0) {
            Clip c = GhoulAnimations.clip(
                    orElse(resolve(set, "air"), "loco_human_air"));
            if (c != null) {
                // Scrub by vertical speed rather than time: rising until the
                // apex, falling after it.
                double vy = verticalVelocity(player);
                // Scrub position: vy 0.42 or more gives 0, vy 0 gives 8, vy -0.90 or less gives
                // 20, scaled to the clip length by end / 20. vy 0.21 gives 4, a fifth into the
                // clip.
                float t = vy > 0
                        ? 8f * (1f - (float) Math.min(1, vy / 0.42))
                        : 8f + 12f * (float) Math.min(1, -vy / 0.90);
                mix(c, t * c.end / 20f, out, air, false);
            }
        }

        float swim = weight * w[SWIM] * (1f - w[CLIMB]);
        loop(orElse(resolve(set, "swim"), "loco_human_swim"),
                age * (0.8f + 0.6f * w[MOVING]), out, swim);
        loop(orElse(resolve(set, "tread"), "loco_human_tread"), age,
                out, weight * w[TREAD] * (1f - w[SWIM]) * (1f - w[CLIMB]));

        if (w[CLIMB] > 0) {
            float y = (float) class_3532.method_16436(partial, player.field_5971, player.method_23318());
            // One climb cycle per block of height climbed.
            float t = y - class_3532.method_15375(y);
            stride(orElse(resolve(set, "climb"), "loco_human_climb"), t, out, weight * w[CLIMB]);
        }
    }

    private static String orElse(String a, String b) { return a != null ? a : b; }

    private static void loop(String name, float age, float[] out, float weight) {
        Clip c = name == null || weight <= 0 ? null : GhoulAnimations.clip(name);
        if (c != null) mix(c, age % c.end, out, weight, true);
    }

    private static void stride(String name, float phase, float[] out, float weight) {
        Clip c = name == null || weight <= 0 ? null : GhoulAnimations.clip(name);
        if (c != null) mix(c, phase * c.end, out, weight, true);
    }

    private static void mix(Clip c, float t, float[] out, float weight, boolean add) {
        if (weight <= 0) return;
        for (int p = 0; p < PARTS; p++) {
            for (int a = 0; a < AXES; a++) {
                float v = c.at(p, a, t);
                if (Float.isNaN(v)) v = 0;
                int i = p * AXES + a;
                // Additive mode sums weighted values; replace mode interpolates from the current
                // value toward the clip by weight.
                out[i] = add ? out[i] + v * weight : class_3532.method_16439(weight, out[i], v);
            }
        }
    }

    /** Add a clip's values on top of {@code out}, held at its last frame. */
    private static void add(Clip c, float t, float[] out) {
        for (int p = 0; p < PARTS; p++) {
            for (int a = 0; a < AXES; a++) {
                float v = c.at(p, a, Math.min(t, c.end));
                if (!Float.isNaN(v)) out[p * AXES + a] += v;
            }
        }
    }

    /** Smoothstep ease-in-out on [0, 1]. */
    private static float smooth(float x) {
        x = class_3532.method_15363(x, 0f, 1f);
        return x * x * (3f - 2f * x);
    }

    /** Read one part's value out of a blended pose. */
    static float get(float[] pose, int part, int axis) {
        return pose[part * AXES + axis];
    }

    /** Add the head rotation, set the legs, and set each free arm from a pose. */
    static void apply(class_1657 player, class_591<?> model, float[] pose, float partial) {
        // The head adds onto the look rotation; the legs are replaced outright.
        model.field_3398.field_3654 += get(pose, 1, 3);
        model.field_3398.field_3675 += get(pose, 1, 4);
        model.field_3398.field_3674 += get(pose, 1, 5);
        set(model.field_3392, pose, 4);
        set(model.field_3397, pose, 5);
        if (armsFree(player, model, true)) arm(model.field_3401, model.field_3395, pose, 2);
        if (armsFree(player, model, false)) arm(model.field_27433, model.field_3399, pose, 3);
    }

    /**
     * Whether this arm may take the locomotion pose: no swim lean, swing or
     * item use, an empty or item arm pose, no pistol in the main hand nor a
     * cup on the main arm, no kakuja, and on the right no deployed Tsukiyama
     * kagune.
     */
    static boolean armsFree(class_1657 player, class_572<?> model, boolean right) {
        // Any swim lean, active swing or item use keeps both arms vanilla.
        if (model.field_3447 > 0 || player.field_6252 || player.method_6115()) return false;
        class_572.class_573 armPose =
                right ? model.field_3395 : model.field_3399;
        if (armPose != class_572.class_573.field_3409
                && armPose != class_572.class_573.field_3410) {
            return false;
        }
        // This arm is the main arm when its side matches the main hand. A pistol frees neither
        // arm; a cup frees only the off arm.
        boolean main = right == (player.method_6068() == class_1306.field_6183);
        if (player.method_6047().method_7909() instanceof QPistolItem
                || (HeldModels.isCup(player.method_6047()) && main)) return false;

        KaguneVisual v = ClientKagune.get(player.method_5628());
        if (v != null && v.active && v.kakuja) return false;
        if (v != null && right && v.kind == KaguneKind.TSUKIYAMA
                && v.deploy > 0) return false;
        return true;
    }

    private static void set(class_630 part, float[] pose, int p) {
        part.field_3654 = get(pose, p, 3);
        part.field_3675 = get(pose, p, 4);
        part.field_3674 = get(pose, p, 5);
    }

    /** An item-holding arm keeps a damped swing around a fixed forward tilt. */
    private static void arm(class_630 part, class_572.class_573 armPose, float[] pose, int p) {
        set(part, pose, p);
        if (armPose == class_572.class_573.field_3410) {
            // Swing damped to 60% around the tilt: pitch 0.5 becomes about -0.014.
            part.field_3654 = part.field_3654 * 0.6f + ITEM_ARM;
        }
    }

    /** One waist axis of a pose, or 0 without a pose. */
    static float waist(float[] pose, int axis) {
        return pose == null ? 0 : get(pose, 0, axis);
    }

    /**
     * Record where a hit came from and start the matching directional react
     * clip, if one exists.
     */
    public static void hit(class_1309 entity, class_1282 source) {
        class_243 from = source.method_5510();
        if (from == null && source.method_5529() != null) from = source.method_5529().method_19538();
        String side = "front";
        if (from != null) {
            double dx = from.field_1352 - entity.method_23317(), dz = from.field_1350 - entity.method_23321();
            // Sources closer than 0.01 blocks horizontally have no usable direction and count as
            // front.
            if (dx * dx + dz * dz > 1.0e-4) {
                // Converts atan2 to degrees and subtracts 90 to match entity yaw; the wrapped
                // offset from body yaw below 50 is front, above 130 back.
                float to = (float) (class_3532.method_15349(dz, dx) * 57.2957763671875) - 90f;
                float rel = class_3532.method_15393(to - entity.field_6283);
                side = Math.abs(rel) < 50 ? "front"
                        : Math.abs(rel) > 130 ? "back"
                        : rel > 0 ? "right" : "left";
            }
        }
        // Entities that tick() does not visit get a state here too.
        State s = STATES.computeIfAbsent(entity.method_5628(), id -> new State());
        if (class_310.method_1551().field_1687 != null) {
            // A state stamped with this tick is skipped by tickMobs, so its react starts advancing
            // on the next tick.
            s.seen = (int) class_310.method_1551().field_1687.method_8510();
        }
        // Set even when no react clip exists for the side.
        s.lastFront = !side.equals("back");
        if (GhoulAnimations.clip("react_" + side) != null) {
            s.react = "react_" + side;
            s.reactTick = 0;
        }
    }

    /** Whether the last recorded hit came from anywhere but behind; true with none. */
    public static boolean hitFromFront(class_1309 entity) {
        State s = STATES.get(entity.method_5628());
        return s == null || s.lastFront;
    }

    /**
     * Add the current react clip to a geo model's head, arms and chest. Safe
     * to call every frame.
     */
    public static void reactGeo(class_1309 entity, GeoModel model, float partial) {
        State s = STATES.get(entity.method_5628());
        if (s == null || s.react == null) return;
        Clip c = GhoulAnimations.clip(s.react);
        if (c == null) return;
        // A knocked-down body gets no flinch.
        if (Knockdowns.down(entity)) return;
        // Held at the last frame until the react clears.
        float t = Math.min(s.reactTick + partial, c.end);
        turnBy(model.part("head"), c, 1, t);
        turnBy(model.part("right_arm"), c, 2, t);
        turnBy(model.part("left_arm"), c, 3, t);
        // Chest takes the chest track plus the waist's pitch and roll.
        chestGeo(model,
                nonZero(c.at(10, 3, t)) + nonZero(c.at(0, 3, t)),
                nonZero(c.at(10, 4, t)),
                nonZero(c.at(10, 5, t)) + nonZero(c.at(0, 5, t)));
    }

    /** Add a rotation onto a geo model's body part, if it has one with a pivot. */
    public static void chestGeo(GeoModel model, float pitch, float yaw, float roll) {
        class_630 b = model.part("body");
        float[] p = model.has("body") ? model.pivot("body") : null;
        // Needs both the part and a pivot; an all-zero rotation is skipped.
        if (b == null || p == null || (pitch == 0 && yaw == 0 && roll == 0)) return;
        b.field_3654 += pitch;
        b.field_3675 -= yaw;
        b.field_3674 += roll;
    }

    /** The react clip's waist pitch, roll and yaw for a non-player, or null. */
    public static float[] reactWaist(class_1309 entity, float partial) {
        State s = STATES.get(entity.method_5628());
        // Players get their waist from pose(), so they are excluded here.
        if (s == null || s.react == null || entity instanceof class_1657) return null;
        Clip c = GhoulAnimations.clip(s.react);
        if (c == null) return null;
        float t = Math.min(s.reactTick + partial, c.end);
        // Order is pitch, roll, yaw, not axis order.
        return new float[]{nonZero(c.at(0, 3, t)), nonZero(c.at(0, 5, t)), nonZero(c.at(0, 4, t))};
    }

    /** Advance react timers for entities that tick() did not visit this tick. */
    public static void tickMobs(class_310 mc) {
        if (mc.field_1687 == null) return;
        int now = (int) mc.field_1687.method_8510();
        for (Int2ObjectMap.Entry<State> e : STATES.int2ObjectEntrySet()) {
            State s = e.getValue();
            // Players visited by tick() carry this tick's stamp, so their react never advances
            // twice in one tick.
            if (s.seen != now && s.react != null && ++s.reactTick > clipLength(s.react)) s.react = null;
        }
    }

    /** NaN marks an axis the clip leaves alone; read it as zero. */
    private static float nonZero(float v) { return Float.isNaN(v) ? 0 : v; }

    private static void turnBy(class_630 part, Clip c, int p, float t) {
        if (part == null) return;
        part.field_3654 += nonZero(c.at(p, 3, t));
        part.field_3675 += nonZero(c.at(p, 4, t));
        part.field_3674 += nonZero(c.at(p, 5, t));
    }
}
