package com.bratavo.client.mask;

import com.bratavo.BrataVo;
import com.bratavo.client.kagune.KaguneVisual;
import com.bratavo.client.kagune.KakujaDeform;
import com.bratavo.client.kagune.ShaderPacks;
import com.bratavo.ghoul.KaguneMotion;
import com.bratavo.ghoul.RizeKakuja;
import com.bratavo.network.RizeHoldPayload;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.Reader;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.fabricmc.fabric.api.resource.ResourceManagerHelper;
import net.fabricmc.fabric.api.resource.SimpleSynchronousResourceReloadListener;
import net.minecraft.class_1309;
import net.minecraft.class_2248;
import net.minecraft.class_243;
import net.minecraft.class_2680;
import net.minecraft.class_2960;
import net.minecraft.class_310;
import net.minecraft.class_3264;
import net.minecraft.class_3300;
import net.minecraft.class_3532;
import net.minecraft.class_4587;
import net.minecraft.class_4597;
import net.minecraft.class_4608;
import net.minecraft.class_638;
import net.minecraft.class_7833;

import org.joml.Matrix4f;
import org.joml.Quaternionf;
import org.joml.Vector3f;

/**
 * Clip-driven bone poses for the Rize kakuja, loaded from
 * {@code kakuja_clips/rize.json}: recede/release transitions, per-motion
 * combat clips, a block clip and a folded/opening rest blend.
 */
@Environment(EnvType.CLIENT)
public final class RizeKakujaClips {
    private static final class_2960 CLIP_ID = BrataVo.id("kakuja_clips/rize.json");
    private static final int BONES = 12;
    /** Static rig tables, filled from the clip file; parents default to {@link KakujaDeform}. */
    private static final float[][] PIVOTS = new float[BONES][3];
    /**
     * Cloned so file-supplied parents never overwrite the shared KakujaDeform table.
     */
    private static final int[] PARENTS = KakujaDeform.RIZE_PARENTS.clone();

    /**
     * A parsed clip: length in ticks, loop flag, whether any bone entry carries
     * translation channels, and one {@code [rx,ry,rz,tx,ty,tz]} pose per bone
     * per frame.
     */
    @Environment(EnvType.CLIENT)
    private record Clip(int length, boolean loop, boolean moves, float[][][] frames) {}

    private static final Map<String, Clip> CLIPS = new HashMap<>();
    private static boolean loaded;

    private static final Matrix4f[] POOL = new Matrix4f[BONES];
    static {
        for (int i = 0; i < BONES; i++) {
            POOL[i] = new Matrix4f();
        }
    }
    /**
     * Scratch local transform shared by every bone and every call.
     */
    private static final Matrix4f LOCAL = new Matrix4f();

    /** Reused per-bone {@code [rx,ry,rz,tx,ty,tz]} so blending allocates nothing. */
    private static final float[][] EULER = new float[BONES][6];
    /**
     * Holds the opening-clip sample while it is blended into the folded pose.
     */
    private static final float[][] EULER_B = new float[BONES][6];

    /** Per render instance: {@code [openness, last state time]}. */
    private static final Map<Integer, float[]> STAGE_STATE = new HashMap<>();
    private static final Map<Integer, Fade> FADE = new HashMap<>();

    /**
     * Developer override: when set to the name of a loaded clip, pins the
     * rendered pose to that clip instead of the live state.
     * {@link #debugTick} &ge; 0 pins the exact tick; &lt; 0 plays looping clips
     * by time and holds one-shots at their end.
     */
    public static volatile String debugStage;
    public static volatile float debugTick = -1f;

    /** Anchor references for the maw motions: {@code [x, y, z]}. */
    private static final float[] REF_AMBUSH = {0.00f, -2.20f, 0.00f};

    private static final float[] REF_REAP = {-0.04f, -0.78f, -0.75f};

    /** Server-sent holds: entity id → (held block state, expiry game time). */
    @Environment(EnvType.CLIENT)
    private record Held(class_2680 state, long until) {}

    private static final Map<Integer, Held> HELD = new HashMap<>();

    /** Tip + frame scratch for the held-block transform (no per-frame allocs). */
    private static final Vector3f TIP = new Vector3f();

    private static final Quaternionf TURN = new Quaternionf();

    private static final String BODY = "kakuja_kaneki_";

    private RizeKakujaClips() {
    }

    public static void init() {
        ResourceManagerHelper.get(class_3264.field_14188).registerReloadListener(new SimpleSynchronousResourceReloadListener() {
            @Override
            public class_2960 getFabricId() {
                return BrataVo.id("rize_kakuja_clips");
            }

            @Override
            public void method_14491(class_3300 manager) {
                // The load flag stays false unless the whole file parses and yields at least one
                // clip. If parsing throws partway, clips already stored remain but fill draws
                // nothing.
                CLIPS.clear();
                STAGE_STATE.clear();
                FADE.clear();
                loaded = false;
                manager.method_14486(CLIP_ID).ifPresent(res -> {
                    try (Reader reader = res.method_43039()) {
                        JsonObject root = JsonParser.parseReader(reader).getAsJsonObject();
                        // Static rig tables (identical across clips).
                        JsonArray pivs = root.getAsJsonArray("pivots");
                        // Extra entries beyond BONES are ignored. Bones the file leaves out keep
                        // the pivot or parent they had before this reload.
                        for (int i = 0; i < BONES && i < pivs.size(); i++) {
                            JsonArray p = pivs.get(i).getAsJsonArray();
                            PIVOTS[i][0] = p.get(0).getAsFloat();
                            PIVOTS[i][1] = p.get(1).getAsFloat();
                            PIVOTS[i][2] = p.get(2).getAsFloat();
                        }
                        JsonArray pars = root.getAsJsonArray("parents");
                        for (int i = 0; i < BONES && i < pars.size(); i++) {
                            PARENTS[i] = pars.get(i).getAsInt();
                        }
                        JsonObject clips = root.getAsJsonObject("clips");
                        for (Map.Entry<String, JsonElement> entry : clips.entrySet()) {
                            JsonObject co = entry.getValue().getAsJsonObject();
                            // The length is read separately from the frame count, and sample maps
                            // ticks straight onto frame indices.
                            int len = co.get("length").getAsInt();
                            boolean loop = co.get("loop").getAsBoolean();
                            JsonArray fa = co.getAsJsonArray("frames");
                            float[][][] frames = new float[fa.size()][BONES][6];
                            boolean moves = false;
                            for (int t = 0; t < fa.size(); t++) {
                                JsonArray fb = fa.get(t).getAsJsonArray();
                                for (int b = 0; b < BONES; b++) {
                                    // Every frame needs at least BONES entries; a shorter frame
                                    // throws and aborts the whole load. Entries shorter than six
                                    // leave the remaining channels at 0.
                                    JsonArray e = fb.get(b).getAsJsonArray();
                                    for (int a = 0; a < 6 && a < e.size(); a++) {
                                        frames[t][b][a] = e.get(a).getAsFloat();
                                    }
                                    // Entries with translation channels mark a moving clip.
                                    moves |= e.size() >= 6;
                                }
                            }
                            CLIPS.put(entry.getKey(), new Clip(len, loop, moves, frames));
                        }
                        loaded = !CLIPS.isEmpty();
                    } catch (Exception ex) {
                        BrataVo.LOGGER.warn("Failed loading {}: {}", CLIP_ID, ex.toString());
                    }
                });
            }
        });
    }

    // -- Sampling + posing -------------------------------------------------

    /**
     * Marks {@code deform} as chained and fills its Rize bones with the pose
     * for the current kagune state.
     */
    public static void fill(KakujaDeform deform, class_1309 entity, KakujaMotion.State state,
                            KaguneVisual visual, float partialTick, boolean firstPerson) {
        deform.chained = true;
        fill(deform.rizeBones, entity, state, visual, partialTick, firstPerson);
    }

    private static void fill(Matrix4f[] out, class_1309 entity, KakujaMotion.State state,
                             KaguneVisual visual, float partialTick, boolean firstPerson) {
        if (!loaded) {
            return;
        }
        // Developer override: pin the pose shown instead of the live state.
        String pin = debugStage;
        if (pin != null && CLIPS.containsKey(pin)) {
            Clip clip = clip(pin, firstPerson);
            sample(clip, debugTick >= 0f ? debugTick : clip.loop ? state.time * 20f : clip.length, EULER);
            buildMatrices(EULER, out);
            return;
        }
        int id = entity != null ? entity.method_5628() : 0;
        // Each entity gets two slots, one for third person and one for first person (id 7 gives
        // keys 14 and 15). A null entity uses keys 0 and 1.
        int key = id * 2 + (firstPerson ? 1 : 0);
        // Fade state is per render instance; a new state object or a clock
        // running backwards re-seeds it.
        Fade fade = FADE.computeIfAbsent(key, k -> new Fade());
        boolean fresh = fade.state != state || state.time < fade.time;
        fade.state = state;
        fade.time = state.time;
        if (fresh) {
            // Clearing the source makes finish treat the next source as the first one, so it shows
            // without a cross-fade.
            fade.src = "";
            fade.primed = false;
            STAGE_STATE.remove(key);
        }
        float[] st = STAGE_STATE.computeIfAbsent(key, k -> new float[]{0f, state.time});
        // Frame-time step, clamped to 0..0.1 s.
        float dt = Math.max(0f, Math.min(0.1f, state.time - st[1]));
        st[1] = state.time;
        KaguneMotion motion = visual != null ? visual.motion : null;
        float grown = state.progress[1];
        boolean back = visual == null || !visual.kakuja;
        // Receding, or still growing outside an attack: play the transition clip.
        if (back || grown < 0.999f && (motion == null || !motion.isAttack())) {
            Clip c = clip(back ? "recede" : "release", firstPerson);
            if (c != null) {
                // Receding plays the clip backwards from growth: grown 1 gives tick 0, and grown 0
                // gives the clip end.
                sample(c, (back ? 1f - grown : grown) * c.length, EULER);
                finish(key, back ? "recede" : "release", state, entity, partialTick, true, false, firstPerson, out);
                return;
            }
        }
        // Motions play their own clip; attacks without one fall back to "attack_1".
        String own = motion == null ? null
                : motion.animation().startsWith(BODY) ? motion.animation().substring(BODY.length())
                : motion.name().toLowerCase(Locale.ROOT);
        Clip move = own != null ? clip(own, firstPerson) : null;
        if (move == null && motion != null && motion.isAttack()) {
            own = "attack_1";
            move = clip(own, firstPerson);
        }
        if (move != null) {
            // Openness also rises during motions, so returning to rest starts from the opened
            // pose.
            st[0] = Math.min(1f, st[0] + dt * 5f); // completes within ~200 ms
            // A span below 1 counts as 1 to avoid dividing by zero. For example, age 5 plus
            // partial 0.5 over span 11 gives progress 0.5.
            float progress = class_3532.method_15363((visual.motionAge + partialTick)
                    / Math.max(1f, visual.span()), 0f, 1f);
            sample(move, progress * move.length, EULER);

            anchor(visual, motion, firstPerson, partialTick);
            finish(key, own, state, entity, partialTick, true, aimed(motion), firstPerson, out);
            return;
        }
        if (visual != null && visual.guard > 0.08f) {
            Clip block = clip("block", firstPerson);
            if (block != null) {
                sample(block, state.time * 20f, EULER);
                finish(key, "block", state, entity, partialTick, true, false, firstPerson, out);
                return;
            }
        }
        // Rest: blend the folded loop toward the opening clip while threatened.
        boolean threat = motion == KaguneMotion.EVOLVE || (state.preyNear > 0.12f && !giant(entity, state))
                || (entity != null && (entity.method_5624() || entity.field_6252));
        float targetOpen = threat ? 1f : 0f;
        float rate = threat ? 1.6f : 1.1f;
        // Opening runs at 1.6 per second (about 0.63 s for a full open) and closing at 1.1 per
        // second (about 0.91 s).
        st[0] = st[0] < targetOpen ? Math.min(targetOpen, st[0] + dt * rate) : Math.max(targetOpen, st[0] - dt * rate);
        Clip folded = CLIPS.get("folded");
        Clip opening = CLIPS.get("opening");
        // Without both rest clips, out is left exactly as it was.
        if (folded == null || opening == null) {
            return;
        }
        sample(folded, state.time * 20f, EULER);
        if (st[0] > 0.001f) {
            // Fully open: sway within the last 6 ticks of the opening clip.
            float openT = st[0] >= 0.999f
                ? (opening.length - 6f) + 6f * (0.5f + 0.5f * class_3532.method_15374(state.time * 2.2f))
                : st[0] * opening.length;
            sample(opening, openT, EULER_B);
            // This is a smoothstep: openness 0.25 blends 15.6% of the opening pose.
            float blend = st[0] * st[0] * (3f - 2f * st[0]);
            for (int b = 0; b < BONES; b++) {
                for (int a = 0; a < 6; a++) {
                    EULER[b][a] = class_3532.method_16439(blend, EULER[b][a], EULER_B[b][a]);
                }
            }
        }
        finish(key, "rest", state, entity, partialTick, false, false, firstPerson, out);
    }

    /** Whether the tracked prey is a living entity of might 9 or more. */
    private static boolean giant(class_1309 entity, KakujaMotion.State state) {
        var prey = entity != null && state.preyId >= 0
            ? entity.method_37908().method_8469(state.preyId) : null;
        return prey instanceof class_1309 l && RizeKakuja.might(l) >= 9;
    }

    /** First-person prefers a {@code _fp}-suffixed clip (e.g. "folded_fp"). */
    private static Clip clip(String name, boolean firstPerson) {
        Clip c = firstPerson ? CLIPS.get(name + "_fp") : null;
        return c != null ? c : CLIPS.get(name);
    }

    // -- Server-sent holds -------------------------------------------------

    public static void hold(RizeHoldPayload payload) {
        class_638 level = class_310.method_1551().field_1687;
        class_2680 state = class_2248.method_9531(payload.state());
        // A missing level, a non-positive duration or an air state cancels the entity's hold.
        if (level == null || payload.ticks() <= 0 || state.method_26215()) {
            HELD.remove(payload.entityId());
        } else {
            // Clearing at more than 64 entries caps the map at 65 holds.
            if (HELD.size() > 64) {
                HELD.clear(); // unbounded-growth guard
            }
            // drawHeld removes the hold once game time reaches this expiry.
            HELD.put(payload.entityId(), new Held(state, level.method_8510() + payload.ticks()));
        }
    }

    /**
     * Draws the held block past bone 5's pivot, 1.25x toward the midpoint of
     * bones 6 and 9, in bone 5's frame, turned half over X and scaled to 70%.
     */
    public static void drawHeld(class_4587 pose, class_4597 buffers, int light,
                                class_1309 entity, Matrix4f[] bones) {
        if (HELD.isEmpty() || entity == null || ShaderPacks.shadowPass()) {
            return;
        }
        Held held = HELD.get(entity.method_5628());
        class_638 level = class_310.method_1551().field_1687;
        if (held == null || level == null) {
            return;
        }
        if (level.method_8510() >= held.until()) {
            HELD.remove(entity.method_5628());
            return;
        }
        float k = 1.25f;
        // The tip lies 25% past the midpoint of bones 6 and 9. For example, pivot 5 at x 0 with a
        // midpoint at x 0.4 gives x 0.5.
        bones[5].transformPosition(PIVOTS[5][0] + (0.5f * (PIVOTS[6][0] + PIVOTS[9][0]) - PIVOTS[5][0]) * k,
            PIVOTS[5][1] + (0.5f * (PIVOTS[6][1] + PIVOTS[9][1]) - PIVOTS[5][1]) * k,
            PIVOTS[5][2] + (0.5f * (PIVOTS[6][2] + PIVOTS[9][2]) - PIVOTS[5][2]) * k, TIP);
        if (!Float.isFinite(TIP.x + TIP.y + TIP.z)) {
            return; // degenerate pose — never draw at a poisoned position
        }
        bones[5].getNormalizedRotation(TURN);
        pose.method_22903();
        pose.method_46416(TIP.x, TIP.y, TIP.z);
        pose.method_22907(TURN);
        pose.method_22907(class_7833.field_40714.rotation((float) Math.PI));
        pose.method_22905(0.7f, 0.7f, 0.7f);
        // Applied after the 0.7 scale, this offset centres the unit block model on the tip.
        pose.method_46416(-0.5f, -0.5f, -0.5f);
        class_310.method_1551().method_1541().method_3353(
            held.state(), pose, buffers, light, class_4608.field_21444);
        pose.method_22909();
    }

    // -- Anchor attachments ------------------------------------------------

    /**
     * Anchors the chain to the hooked position for the ambush and reap
     * motions; first person only anchors reap, pulling the reference forward.
     */
    private static void anchor(KaguneVisual visual, KaguneMotion motion, boolean firstPerson, float partialTick) {
        float[] ref = motion == KaguneMotion.MAW_AMBUSH ? REF_AMBUSH
            : motion == KaguneMotion.MAW_REAP ? REF_REAP : null;
        class_243 at = visual.hookedAt();
        if (ref == null || at == null || (firstPerson && motion != KaguneMotion.MAW_REAP)) {
            return;
        }
        float x = ref[0];
        float z = ref[2];
        if (firstPerson) {
            // For REF_REAP, ahead is (0.78 - 0.7) / 0.6 ≈ 0.133, which moves z from -0.75 to about
            // -0.666.
            float ahead = class_3532.method_15363((-ref[1] - 0.7f) / 0.6f, 0f, 1f);
            x += (x * 0.55f + 0.08f - x) * ahead;
            z += (z * 0.72f + 0.42f - z) * ahead;
        }
        // The reference's z goes in the second slot as 1.501 - z, and its y goes in the third
        // slot.
        RizeChain.anchor(at, x, 1.501f - z, ref[1], visual.hookOut());
    }

    /** Motions whose pose follows the entity's view pitch. */
    private static boolean aimed(KaguneMotion motion) {
        return motion.isAttack()
            || motion == KaguneMotion.HEAVY_ONE || motion == KaguneMotion.MAW_FLURRY
            || motion == KaguneMotion.MAW_RAM || motion == KaguneMotion.MAW_ANCHOR;
    }

    // -- Finish: fade / jaws / pitch / simulation / matrices ---------------

    /** Cross-fade time in seconds when the pose source changes. */
    private static final float FADE_TIME = 0.2f;

    /** Per render instance: source fade, jaw spring ([6]..[11]) and aim state. */
    @Environment(EnvType.CLIENT)
    private static final class Fade {
        String src = "";
        KakujaMotion.State state;
        float time;
        float start;
        final float[][] from = new float[BONES][6];
        final float[][] last = new float[BONES][6];
        final float[][] ang = new float[BONES][3];
        final float[][] vel = new float[BONES][3];
        float clock = -1f;
        float weight = 1f;
        float aim;
        boolean primed;
    }

    /**
     * Shared tail: source cross-fade, jaw spring, optional pitch aim, then the
     * bone matrix rebuild and chain simulation.
     */
    private static void finish(int key, String src, KakujaMotion.State state, class_1309 entity,
                               float partialTick, boolean move, boolean aim, boolean firstPerson, Matrix4f[] out) {
        float time = state.time;
        // Source switch: fade from the last shown pose; the very first source starts fully faded in.
        Fade f = FADE.computeIfAbsent(key, k -> new Fade());
        if (!src.equals(f.src)) {
            boolean first = f.src.isEmpty();
            f.src = src;
            // Starting the clock one fade length in the past makes k equal 1 at once. The first
            // source never blends in from the all-zero last pose.
            f.start = first ? time - FADE_TIME : time;
            for (int b = 0; b < BONES; b++) {
                System.arraycopy(f.last[b], 0, f.from[b], 0, 6);
            }
        }
        float k = class_3532.method_15363((time - f.start) / FADE_TIME, 0f, 1f);
        if (k < 1f) {
            float w = k * k * (3f - 2f * k);
            for (int b = 0; b < BONES; b++) {
                for (int a = 0; a < 6; a++) {
                    EULER[b][a] = class_3532.method_16439(w, f.from[b][a], EULER[b][a]);
                }
            }
        }
        for (int b = 0; b < BONES; b++) {
            // The stored pose is taken after the cross-fade but before the jaw spring and pitch
            // aim. The next source switch therefore fades from the unsprung, unaimed pose.
            System.arraycopy(EULER[b], 0, f.last[b], 0, 6);
        }
        if (entity != null) {
            jaws(f, time, move);
            // Pitch aim eases in only for aimed motions in third person.
            f.aim += ((aim && !firstPerson ? 1f : 0f) - f.aim) * 0.25f;
            if (f.aim > 0.01f) {
                // Pitch is scaled to 60% and clamped to ±35 degrees, then split evenly over bones
                // 1 and 2. A pitch of 40 adds 12 degrees to each at full aim.
                float pitch = class_3532.method_15363(entity.method_5695(partialTick) * 0.6f, -35f, 35f) * f.aim;
                EULER[1][0] += pitch * 0.5f;
                EULER[2][0] += pitch * 0.5f;
            }
        }
        buildMatrices(EULER, out);
        RizeChain.simulate(entity, firstPerson, out, PIVOTS,
            move ? 1f : 0f, partialTick, state.progress[1] < 0.5f);
    }

    /**
     * Bones 6..11 follow their sampled rotation through a damped spring,
     * blended in by a weight that eases toward 0.45 while moving and 0.9 at rest.
     */
    private static void jaws(Fade f, float time, boolean move) {
        float dt = f.clock < 0f ? 0f : time - f.clock;
        f.clock = time;
        // Springs snap to the sampled pose with zero velocity when unprimed, after a gap over 0.5
        // s, or when the clock runs backwards. That frame shows the unsprung pose.
        if (!f.primed || dt > 0.5f || dt < 0f) {
            f.primed = true;
            for (int b = 6; b < BONES; b++) {
                System.arraycopy(EULER[b], 0, f.ang[b], 0, 3);
                Arrays.fill(f.vel[b], 0f);
            }
            return;
        }
        if (dt > 0f) {
            dt = Math.min(dt, 0.1f);
            // At dt 0.05 the weight closes about 45% of the gap to its target.
            f.weight += ((move ? 0.45f : 0.9f) - f.weight) * (1f - (float) Math.exp(-12f * dt));
            // Fixed-size sub-steps keep the spring stable regardless of frame time.
            int steps = Math.max(1, (int) Math.ceil(dt / 0.012f));
            float h = dt / steps;
            float omega = move ? 38f : 16f;
            // A damping ratio below 1 lets the jaws overshoot and settle.
            float zeta = 0.42f;
            for (int b = 6; b < BONES; b++) {
                for (int a = 0; a < 3; a++) {
                    float goal = EULER[b][a];
                    for (int s = 0; s < steps; s++) {
                        // Velocity is updated before position, so each step moves the angle with
                        // the new velocity.
                        float acc = omega * omega * (goal - f.ang[b][a]) - 2f * zeta * omega * f.vel[b][a];
                        f.vel[b][a] += acc * h;
                        f.ang[b][a] += f.vel[b][a] * h;
                    }
                }
            }
        }
        for (int b = 6; b < BONES; b++) {
            for (int a = 0; a < 3; a++) {
                // Spring lag is limited to ±40 degrees from the sampled angle.
                EULER[b][a] = class_3532.method_16439(f.weight, EULER[b][a],
                    class_3532.method_15363(f.ang[b][a], EULER[b][a] - 40f, EULER[b][a] + 40f));
            }
        }
    }


    // -- Clip sampling + pose build ----------------------------------------

    /** Linearly interpolates the clip at {@code tick}; clips with fewer than two frames yield a zero pose. */
    private static void sample(Clip clip, float tick, float[][] outEuler) {
        int last = clip.frames.length - 1;
        if (last <= 0) {
            for (int b = 0; b < BONES; b++) {
                Arrays.fill(outEuler[b], 0f);
            }
            return;
        }
        // The double modulo wraps negative ticks too: with length 20, tick -3 becomes 17. One-shot
        // clips clamp to 0..length instead.
        float t = clip.loop
            ? (tick % clip.length + clip.length) % clip.length
            : class_3532.method_15363(tick, 0f, clip.length);
        // Past the last frame both indices are the last one, so the lerp holds that frame whatever
        // f is. A length greater than the frame count minus one therefore holds the final frame.
        int i0 = class_3532.method_15340((int) Math.floor(t), 0, last);
        int i1 = Math.min(last, i0 + 1);
        float f = t - i0;
        float[][] f0 = clip.frames[i0], f1 = clip.frames[i1];
        for (int b = 0; b < BONES; b++) {
            float[] row = outEuler[b];
            for (int a = 0; a < 6; a++) {
                row[a] = class_3532.method_16439(f, f0[b][a], f1[b][a]);
            }
        }
    }

    /** Local transform = translate(pivot + t) * rotZYX * translate(-pivot), chained onto the parent. */
    private static void buildMatrices(float[][] eulerDeg, Matrix4f[] out) {
        for (int b = 0; b < BONES; b++) {
            float px = PIVOTS[b][0], py = PIVOTS[b][1], pz = PIVOTS[b][2];
            float rx = eulerDeg[b][0] * 0.017453292f, ry = eulerDeg[b][1] * 0.017453292f, rz = eulerDeg[b][2] * 0.017453292f;
            float tx = eulerDeg[b][3], ty = eulerDeg[b][4], tz = eulerDeg[b][5];
            // JOML's rotateZYX rotates a point about X first, then Y, then Z. Translations stay in
            // model units and are not converted.
            LOCAL.translation(px + tx, py + ty, pz + tz)
                .rotateZYX(rz, ry, rx)
                .translate(-px, -py, -pz);
            int par = PARENTS[b];
            if (par >= 0) {
                // A parent must come before its child in bone order, because its matrix has to be
                // rebuilt earlier in this same pass. A parent with a higher index would chain onto
                // the matrix it had the previous time.
                POOL[b].set(POOL[par]).mul(LOCAL);
            } else {
                POOL[b].set(LOCAL);
            }
            // Callers get the shared pool matrices, not copies. The next buildMatrices call
            // overwrites them, so a filled deform holds valid bones only until the next fill.
            out[b] = POOL[b];
        }
    }

}
