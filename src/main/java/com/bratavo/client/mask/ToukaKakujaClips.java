package com.bratavo.client.mask;

import com.bratavo.BrataVo;
import com.bratavo.client.kagune.KaguneVisual;
import com.bratavo.client.kagune.ToukaChain;
import com.bratavo.ghoul.KaguneMotion;
import com.bratavo.ghoul.KakujaSit;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.Reader;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.fabricmc.fabric.api.resource.ResourceManagerHelper;
import net.fabricmc.fabric.api.resource.SimpleSynchronousResourceReloadListener;
import net.minecraft.class_1309;
import net.minecraft.class_2960;
import net.minecraft.class_3264;
import net.minecraft.class_3300;
import net.minecraft.class_3532;

import org.joml.Matrix4f;
import org.joml.Quaternionf;
import org.joml.Vector3f;

/**
 * Authored Touka kakuja body clips: a reloadable clip sheet drives all 8 bones, sampled with a monotone cubic
 * between keys (pivot positions and quaternions), and clip transitions crossfade. Chain-link rotations are
 * sampled from the same clips and handed to {@link ToukaChain}. {@link #fill} returns false when the clips
 * are not loaded or the selected clip is missing.
 */
@Environment(EnvType.CLIENT)
public final class ToukaKakujaClips {

    public static final int BONES = 8;

    private static final class Clip {
        final int length;
        final boolean loop;
        final float[][] tp, fp;
        /**
         * Rows are 64 wide for tp and fp: 8 bones × W floats.
         */
        final float[][] chain; // chain-link rotation keys: 6 links × (quat xyzw) per row
        final float[][] chainFp; // first-person chain keys, optional

        Clip(int length, boolean loop, float[][] tp, float[][] fp, float[][] chain,
                float[][] chainFp) {
            this.length = length;
            this.loop = loop;
            this.tp = tp;
            this.fp = fp;
            this.chain = chain;
            this.chainFp = chainFp;
        }
    }

    private static final float FADE_TIME = 0.2f;
    private static final float FADE_MOVE = 0.1f; // shorter fade while a motion plays
    private static final Map<String, Clip> CLIPS = new HashMap<>();
    private static final Map<Integer, Fade> FADE = new HashMap<>();
    private static final Matrix4f[] POOL = new Matrix4f[8];
    private static final Quaternionf Q = new Quaternionf();
    /**
     * NOW and the other static buffers are shared by every call, so fill must not be re-entered
     * while it runs.
     */
    private static final float[] NOW = new float[64];
    private static final int CH = 24; // chain: 6 links × quat(4)
    private static final float[] CH_NOW = new float[CH];
    private static final ToukaChain.Pose POSE_TP = new ToukaChain.Pose(), POSE_FP = new ToukaChain.Pose();

    static {
        for (int i = 0; i < 8; i++)
            POOL[i] = new Matrix4f();
    }

    /**
     * Per-entity blend state so transitions fade instead of snap. The chain fades separately from the bones.
     */
    private static final class Fade {
        String src = "";
        float start;
        final float[] from = new float[64], last = new float[64];
        final float[] chFrom = new float[CH], chLast = new float[CH]; // chain fade
    }

    private ToukaKakujaClips() {
    }

    public static void init() {
        ResourceManagerHelper.get(class_3264.field_14188).registerReloadListener(
                new SimpleSynchronousResourceReloadListener() {
                    public class_2960 getFabricId() {
                        return BrataVo.id("touka_kakuja_clips");
                    }

                    public void method_14491(class_3300 manager) {
                        // Fade states are cleared so that poses from the old clips are not blended
                        // into the new ones.
                        CLIPS.clear();
                        FADE.clear();
                        loaded = false;
                        manager.method_14486(CLIP_ID).ifPresent(res -> {
                            try (Reader reader = res.method_43039()) {
                                JsonObject clips = JsonParser.parseReader(reader).getAsJsonObject()
                                        .getAsJsonObject("clips");
                                for (var entry : clips.entrySet()) {
                                    JsonObject co = entry.getValue().getAsJsonObject();
                                    CLIPS.put(entry.getKey(),
                                            new Clip(co.get("length").getAsInt(), co.get("loop").getAsBoolean(),
                                                    rows(co.getAsJsonArray("tp"), 64),
                                                    rows(co.getAsJsonArray("fp"), 64),
                                                    co.has("chain") ? rows(co.getAsJsonArray("chain"), CH) : null,
                                                    co.has("chain_fp") ? rows(co.getAsJsonArray("chain_fp"), CH) : null));
                                }
                                // An exception before this point leaves loaded false, so fill
                                // falls back even when some clips were parsed.
                                loaded = CLIPS.containsKey("idle");
                            } catch (Exception ex) {
                                BrataVo.LOGGER.warn("Failed loading {}: {}", CLIP_ID, ex.toString());
                            }
                        });
                    }
                });
    }

    /** False until the clip file loads with an "idle" clip; fill returns false meanwhile. */
    private static boolean loaded;
    private static final class_2960 CLIP_ID = BrataVo.id("kakuja_clips/touka.json");

    private static float[][] rows(JsonArray a, int width) {
        float[][] out = new float[a.size()][width];
        for (int t = 0; t < a.size(); t++) {
            JsonArray r = a.get(t).getAsJsonArray();
            // Missing trailing values stay 0, and values beyond width are ignored.
            for (int k = 0; k < out[t].length && k < r.size(); k++)
                out[t][k] = r.get(k).getAsFloat();
        }
        return out;
    }

    /**
     * Clip for a kagune motion: the motion's own lower-case name, else its animation name without the
     * "kakuja_touka_" prefix, else "attack_1" for attacks; null when none applies.
     */
    private static String clipOf(KaguneMotion m) {
        String own = m.name().toLowerCase(java.util.Locale.ROOT);
        if (CLIPS.containsKey(own)) return own;
        String anim = m.animation();
        if (anim != null && anim.startsWith("kakuja_touka_")
                && CLIPS.containsKey(anim.substring("kakuja_touka_".length())))
            return anim.substring("kakuja_touka_".length());
        return m.isAttack() ? "attack_1" : null;
    }

    /**
     * The authored situation clip behind a body chain "kakuja_touka_<move>_<suffix>": the name after the prefix,
     * if it has a clip, its part before the last '_' is a Touka move and the whole name is not a move itself.
     */
    private static String situation(String body) {
        if (body == null || !body.startsWith("kakuja_touka_")) return null;
        String own = body.substring("kakuja_touka_".length());
        int cut = own.lastIndexOf('_');
        // cut > 0 requires a non-empty move part before the last '_'.
        return cut > 0 && CLIPS.containsKey(own) && KakujaSit.TOUKA_MOVES.contains(own.substring(0, cut))
                && !KakujaSit.TOUKA_MOVES.contains(own) ? own : null;
    }

    /** Fill the 8-part transforms; false to fall back to the keyframed model (clips not yet authored). */
    public static boolean fill(Matrix4f[] out, class_1309 entity, KakujaMotion.State state,
            KaguneVisual visual, float partialTick, boolean firstPerson) {
        if (!loaded) return false;
        float grown = state.progress[1];
        boolean kakuja = visual != null && visual.kakuja;
        KaguneMotion motion = visual != null ? visual.motion : KaguneMotion.NONE;
        String src;
        float tick;
        String pin = debugClip; // debug pin wins over the regular mapping
        if (pin != null && CLIPS.containsKey(pin)) {
            src = pin;
            // A non-negative debugTick freezes the clip time, and otherwise time is scaled by 20
            // into clip ticks.
            tick = debugTick >= 0 ? debugTick : state.time * 20f;
        } else if (!kakuja) {
            src = "recede";
            // Recede runs backwards against growth: grown 1 gives tick 0, and grown 0 gives the
            // clip's full length.
            tick = (1f - grown) * len(src);
        } else if (motion != KaguneMotion.NONE && motion != KaguneMotion.EVOLVE && clipOf(motion) != null) {
            // A situation clip named by the body chain wins over the generic clip; time = motion age
            String own = situation(visual.bodyClip);
            if (own != null) {
                src = own;
                // Situation clips play at authored speed, one key per tick, and hold on their last
                // key.
                tick = Math.min(visual.motionAge + partialTick, len(own));
            } else {
                src = clipOf(motion);
                // The generic clip is stretched over the motion's span. For example, span 10, clip
                // length 20, age 5 gives p = 0.5 and tick 10. Taking the span as at least 1 keeps
                // the division finite.
                float p = class_3532.method_15363((visual.motionAge + partialTick)
                        / Math.max(1f, visual.span()), 0f, 1f);
                tick = p * len(src);
            }
        } else if (grown < 0.999f) {
            src = "evolve";
            tick = grown * len(src);
        } else if (visual != null && visual.guard > 0.08f && CLIPS.containsKey("block")) {
            src = "block";
            tick = state.time * 20f;
        } else {
            src = "idle";
            tick = state.time * 20f;
        }
        Clip clip = CLIPS.get(src);
        if (clip == null)
            return false;

        sample(clip, firstPerson ? clip.fp : clip.tp, tick, NOW);
        // Chain target: the first-person variant only when authored
        sampleChain(clip, firstPerson && clip.chainFp != null ? clip.chainFp : clip.chain, tick, CH_NOW);

        // Each entity gets two fade states, one per view: id 7 uses key 14 in third person and 15
        // in first person. A null entity shares id 0.
        int key = (entity != null ? entity.method_5628() : 0) * 2 + (firstPerson ? 1 : 0);
        Fade f = FADE.computeIfAbsent(key, k -> new Fade());
        boolean growth = "evolve".equals(src) || "recede".equals(src);
        if (!src.equals(f.src)) {
            // A new state has zeroed buffers, which would mean zero quaternions and zero scale, so
            // it must not crossfade from them.
            boolean first = f.src.isEmpty();
            f.src = src;
            // growth/recede and the very first clip snap; other switches crossfade from the last frame
            f.start = !first && !growth ? state.time : state.time - FADE_TIME;
            // The from pose is the last drawn frame, blend included, so a switch during a running
            // fade continues from what was on screen.
            System.arraycopy(f.last, 0, f.from, 0, f.last.length);
            System.arraycopy(f.chLast, 0, f.chFrom, 0, CH);
        }
        // The fade length follows the current motion, including a fade that is already running.
        float fade = motion != KaguneMotion.NONE && motion != KaguneMotion.EVOLVE ? FADE_MOVE : FADE_TIME;
        float k = class_3532.method_15363((state.time - f.start) / fade, 0f, 1f);
        if (k < 1f) {
            // Smoothstep example: k = 0.25 gives e = 0.15625, and k = 0.5 gives 0.5.
            float e = k * k * (3f - 2f * k); // smoothstep ease, not linear
            blend(f.from, NOW, e, NOW);
            nlerp(f.chFrom, CH_NOW, e, CH_NOW, 6);
        }
        System.arraycopy(NOW, 0, f.last, 0, NOW.length);
        System.arraycopy(CH_NOW, 0, f.chLast, 0, CH);
        for (int b = 0; b < 8; b++) {
            int o = b * 8;
            Q.set(NOW[o], NOW[o + 1], NOW[o + 2], NOW[o + 3]);
            float len = Q.lengthSquared();
            // A zero-length quaternion would normalize to NaN, so identity is used instead.
            if (len < 1.0e-8f)
                Q.identity();
            else
                Q.normalize();
            out[b] = POOL[b].translation(NOW[o + 4], NOW[o + 5], NOW[o + 6]).rotate(Q).scale(NOW[o + 7]);
            // QA is set only after sample and blend have finished, because both reuse it as
            // scratch.
            if (b == 0)
                QA.set(Q); // root rotation, handed to the chain simulation
        }
        // Carry: every bone except the tail follows the carried arm, and the root rotation follows its turn.
        // First person is drawn as-is.
        if (carry && !firstPerson) {
            for (int b = 0; b < 8; b++) {
                // The tail at index 2 keeps its clip pose while carrying.
                if (b == 2)
                    continue; // tail: carry doesn't touch it
                out[b].mulLocal(CARRY);
            }
            // The root rotation gets the same carry turn as the bones, keeping the chain
            // simulation consistent with the carried body.
            QA.premul(CARRY_Q);
        }
        // The carry flag lasts for exactly one fill, first person included, so carry must be
        // called again before every third-person fill.
        carry = false;
        // Playing move => full tension; otherwise the guard amount
        float tense = motion != KaguneMotion.NONE && motion != KaguneMotion.EVOLVE ? 1f
                : visual != null ? class_3532.method_15363(visual.guard, 0f, 1f) : 0f;
        ToukaChain.simulate(entity, firstPerson, out[0], QA, CH_NOW, tense, partialTick, pin != null);
        // First- and third-person fills prepare separate pose objects, so one view does not
        // overwrite the other's pose.
        drawn = firstPerson ? POSE_FP : POSE_TP;
        drawn.prepare(out, CH_NOW);

        return true;
    }

    /** Chain pose prepared by the last fill (null before any). */
    private static ToukaChain.Pose drawn;

    public static ToukaChain.Pose pose() {
        return drawn;
    }

    /** Floats per bone row: quaternion (4), offset (3), uniform scale (1). */
    private static final int W = 8;

    private static float[] row(Clip clip, float[][] rows, int i) {
        int last = rows.length - 1;
        if (!clip.loop)
            return rows[class_3532.method_15340(i, 0, last)];
        int period = Math.max(1, Math.min(rows.length, clip.length));
        // A looping clip whose sheet holds one row past the period returns that closing row at
        // index last instead of wrapping to row 0. Negative neighbour indices wrap backwards, so
        // index -1 with period 20 reads row 19.
        return i == last && i >= period ? rows[last] : rows[Math.floorMod(i, period)];
    }

    /** Cubic Hermite between p1 and p2 with limited slopes -- passes exactly through every key. */
    private static float cubic(float p0, float p1, float p2, float p3, float f) {
        float d0 = p1 - p0, d = p2 - p1, d1 = p3 - p2;
        float m1 = slope(d0, d), m2 = slope(d, d1); // monotone: no overshoot past the keys
        float f2 = f * f, f3 = f2 * f;
        // Hermite basis: at f = 0 this gives p1, and at f = 1 it gives p1 + d = p2, so every key
        // is hit exactly.
        return p1 + m1 * (f3 - 2 * f2 + f) + d * (3 * f2 - 2 * f3) + m2 * (f3 - f2);
    }

    /**
     * Fritsch–Carlson slope limiter: zero when the neighbouring intervals change sign (a local extremum),
     * otherwise their average capped at 3·min(|a|,|b|).
     */
    private static float slope(float a, float b) {
        // Examples: a = 1, b = 4 gives the average 2.5, which is under the cap of 3. a = 1, b = 10
        // gives an average of 5.5, capped at 3. a = -1, b = 2 gives 0.
        if (a * b <= 0f)
            return 0f;
        float m = (a + b) * 0.5f;
        float lim = 3f * Math.min(Math.abs(a), Math.abs(b));
        return class_3532.method_15363(m, -lim, lim);
    }

    /** Cubic sample of the sign-aligned quaternion channels over the 4 surrounding keys. */
    private static void smooth(Clip clip, float[][] rows, int i, float f, float[] out, int n, int stride) {
        float[] a = row(clip, rows, i - 1), b = row(clip, rows, i), c = row(clip, rows, i + 1),
                d = row(clip, rows, i + 2);
        for (int o = 0; o < n; o += stride) {
            float sa = dot(a, b, o) < 0 ? -1f : 1f, sc = dot(b, c, o) < 0 ? -1f : 1f;
            // d is aligned against c after c's own flip, so all four keys share b's hemisphere
            // before the cubic runs.
            float sd = dot(c, d, o) < 0 ? -sc : sc;
            for (int k = 0; k < 4; k++)
                out[o + k] = cubic(a[o + k] * sa, b[o + k], c[o + k] * sc, d[o + k] * sd, f);
            // Body rows carry a uniform-scale channel; sample it the same way
            if (stride == W)
                out[o + 7] = cubic(a[o + 7], b[o + 7], c[o + 7], d[o + 7], f);
        }
    }

    /** Cubic sample of the bones' pivot positions, same curve as {@link #smooth}. */
    private static void smooth(Clip clip, float[] out, float[][] rows, int i, float f) {
        float[] a = row(clip, rows, i - 1), b = row(clip, rows, i), c = row(clip, rows, i + 1),
                d = row(clip, rows, i + 2);
        for (int bone = 0; bone < 8; bone++) {
            int o = bone * W;
            float[] pv = ToukaChain.PIVOTS[bone];
            pivotOf(a, o, pv, PA);
            pivotOf(b, o, pv, PB);
            pivotOf(c, o, pv, PC);
            pivotOf(d, o, pv, PD);
            out[bone * 3] = cubic(PA.x, PB.x, PC.x, PD.x, f);
            out[bone * 3 + 1] = cubic(PA.y, PB.y, PC.y, PD.y, f);
            out[bone * 3 + 2] = cubic(PA.z, PB.z, PC.z, PD.z, f);
        }
    }

    private static float dot(float[] a, float[] b, int o) {
        return a[o] * b[o] + a[o + 1] * b[o + 1] + a[o + 2] * b[o + 2] + a[o + 3] * b[o + 3];
    }

    /** Sample the 6 chain-link rotations at `tick`, normalized. No rows = identity. */
    private static void sampleChain(Clip clip, float[][] rows, float tick, float[] out) {
        if (rows == null || rows.length == 0) {
            for (int j = 0; j < CH / 4; j++) {
                out[j * 4] = 0f;
                out[j * 4 + 1] = 0f;
                out[j * 4 + 2] = 0f;
                out[j * 4 + 3] = 1f;
            }
            return;
        }
        int last = rows.length - 1;
        // Non-looping clips clamp to their last row
        float t = clip.loop ? ((tick % clip.length) + clip.length) % clip.length
                : class_3532.method_15363(tick, 0f, last);
        int i0 = class_3532.method_15340((int) Math.floor(t), 0, last);
        smooth(clip, rows, i0, t - i0, SM_CH, CH, 4);
        // With f = 0 this call only normalizes each link, with identity for a near-zero quad.
        nlerp(SM_CH, SM_CH, 0f, out, CH / 4);
    }

    /** Per-link nlerp blend (sign-aligned). Mutating (dst==a) is safe: each link reads only its own quad, written after. */
    private static void nlerp(float[] a, float[] b, float f, float[] out, int links) {
        for (int j = 0; j < links; j++) {
            int o = j * 4;
            float dot = a[o] * b[o] + a[o + 1] * b[o + 1] + a[o + 2] * b[o + 2] + a[o + 3] * b[o + 3];
            float s = dot < 0f ? -1f : 1f;
            float x = a[o] + (b[o] * s - a[o]) * f;
            float y = a[o + 1] + (b[o + 1] * s - a[o + 1]) * f;
            float z = a[o + 2] + (b[o + 2] * s - a[o + 2]) * f;
            float w = a[o + 3] + (b[o + 3] * s - a[o + 3]) * f;
            // Near-zero length falls back to identity
            float l = x * x + y * y + z * z + w * w;
            if (l < 1e-12f) {
                out[o] = 0;
                out[o + 1] = 0;
                out[o + 2] = 0;
                out[o + 3] = 1;
            } else {
                // k scales the quad to unit length.
                float k = class_3532.method_48119(l);
                out[o] = x * k;
                out[o + 1] = y * k;
                out[o + 2] = z * k;
                out[o + 3] = w * k;
            }
        }
    }

    private static int len(String name) {
        Clip c = CLIPS.get(name);
        return c != null ? c.length : 1;
    }

    /** Share of the carried arm's rotation and offset that the body follows. */
    public static final float ARM_FOLLOW = 0.35f;
    /** Body transform following the carried arm, applied to the bones while carrying. */
    private static final Matrix4f CARRY = new Matrix4f();
    private static final org.joml.Quaternionf CARRY_Q = new org.joml.Quaternionf(), ARM_Q = new org.joml.Quaternionf();
    private static final Vector3f ARM_AT = new Vector3f();
    private static boolean carry;

    /**
     * Set the arm transform the body follows on the next third-person fill; null clears it.
     * Cleared after each fill.
     */
    public static void carry(Matrix4f arm) {
        carry = arm != null;
        if (!carry)
            return;
        float[] a = ToukaChain.PIVOTS[0];
        arm.getNormalizedRotation(ARM_Q);
        CARRY_Q.identity().slerp(ARM_Q, ARM_FOLLOW); // partial follow of the arm rotation
        arm.transformPosition(a[0], a[1], a[2], ARM_AT);
        ARM_AT.sub(a[0], a[1], a[2]).mul(ARM_FOLLOW).add(a[0], a[1], a[2]);
        // This rotates about the root pivot by ARM_FOLLOW of the arm rotation and moves that pivot
        // the same share toward where the arm puts it. For example, an arm that lifts the pivot by
        // 1 lifts the body by 0.35.
        CARRY.translation(ARM_AT).rotate(CARRY_Q).translate(-a[0], -a[1], -a[2]);
    }

    /**
     * Debug handles: pin a clip by name and/or freeze the clip time. Overrides the kagune-state
     * clip mapping; the chain simulation still runs.
     */
    public static volatile String debugClip;
    public static volatile float debugTick = -1f;

    private static final Vector3f PA = new Vector3f(), PB = new Vector3f(), PC = new Vector3f(), PD = new Vector3f();
    private static final float[] SM = new float[64];
    /**
     * PIVOT holds one sampled pivot position per bone: 8 × 3 floats.
     */
    private static final float[] SM_CH = new float[CH], PIVOT = new float[24];
    private static final Quaternionf QA = new Quaternionf(), QB = new Quaternionf();

    /** Position of the bone's pivot under row r: pivot rotated, scaled, then offset. */
    private static void pivotOf(float[] r, int o, float[] pv, Vector3f dest) {
        QB.set(r[o], r[o + 1], r[o + 2], r[o + 3]);
        if (QB.lengthSquared() < 1e-8f)
            QB.identity();
        else
            QB.normalize();
        // This matches the bone matrix translation(offset).rotate(q).scale(s) applied to the
        // pivot.
        QB.transform(dest.set(pv[0], pv[1], pv[2])).mul(r[o + 7]).add(r[o + 4], r[o + 5], r[o + 6]);
    }

    private static void sample(Clip clip, float[][] rows, float tick, float[] out) {
        int last = rows.length - 1;
        if (last < 0) {
            Arrays.fill(out, 0f);
            return;
        }
        // Looping time wraps into [0, length), negative ticks included: tick -3 with length 20
        // gives 17.
        float t = clip.loop ? ((tick % clip.length) + clip.length) % clip.length
                : class_3532.method_15363(tick, 0f, last);
        int i0 = class_3532.method_15340((int) Math.floor(t), 0, last);
        float f = t - i0;
        smooth(clip, rows, i0, f, SM, 64, W);
        smooth(clip, PIVOT, rows, i0, f); // pivot positions sampled on the same curve

        for (int bone = 0; bone < 8; bone++) {
            int o = bone * W;
            float[] pv = ToukaChain.PIVOTS[bone];
            QA.set(SM[o], SM[o + 1], SM[o + 2], SM[o + 3]);
            if (QA.lengthSquared() < 1e-8f)
                QA.identity();
            else
                QA.normalize();
            out[o] = QA.x;
            out[o + 1] = QA.y;
            out[o + 2] = QA.z;
            out[o + 3] = QA.w;
            out[o + 7] = SM[o + 7]; // uniform scale channel
            QA.transform(PB.set(pv[0], pv[1], pv[2])).mul(SM[o + 7]); // scaled rotation about the pivot
            // Offset so the pivot lands on its sampled position
            out[o + 4] = PIVOT[bone * 3] - PB.x;
            out[o + 5] = PIVOT[bone * 3 + 1] - PB.y;
            out[o + 6] = PIVOT[bone * 3 + 2] - PB.z;
        }
    }

    /**
     * Blend two bone states: quaternions nlerped (sign-aligned), scale and pivot positions lerped, and the
     * offsets re-derived from the blended rotation and scale.
     */
    private static void blend(float[] a, float[] b, float f, float[] out) {
        for (int bone = 0; bone < 8; bone++) {
            int o = bone * W;
            float[] pv = ToukaChain.PIVOTS[bone];
            pivotOf(a, o, pv, PA);
            pivotOf(b, o, pv, PB);
            float dot = a[o] * b[o] + a[o + 1] * b[o + 1] + a[o + 2] * b[o + 2] + a[o + 3] * b[o + 3];
            float s = dot < 0f ? -1f : 1f; // align quaternion signs for a shortest-path nlerp
            for (int i = 0; i < 4; i++)
                out[o + i] = a[o + i] + (b[o + i] * s - a[o + i]) * f;
            float sc = a[o + 7] + (b[o + 7] - a[o + 7]) * f;
            out[o + 7] = sc;
            // Blending pivot positions rather than offsets keeps the pivot on a straight path
            // while the rotation changes.
            PA.lerp(PB, f); // pivot position lerps like a plain vector
            // Re-derive the offset from the blended rotation and scale.
            QA.set(out[o], out[o + 1], out[o + 2], out[o + 3]);
            if (QA.lengthSquared() < 1e-8f)
                QA.identity();
            else
                QA.normalize();
            QA.transform(PB.set(pv[0], pv[1], pv[2])).mul(sc); // scaled rotation about the pivot
            out[o + 4] = PA.x - PB.x;
            out[o + 5] = PA.y - PB.y;
            out[o + 6] = PA.z - PB.z;
        }
    }
}
