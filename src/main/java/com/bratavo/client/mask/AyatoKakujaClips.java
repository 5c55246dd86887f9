/*
 * Loads a set of animation clips from one JSON resource on every client resource reload, and each
 * frame turns them into bone matrices for a `KakujaDeform`. The reload listener fills the bone
 * parents, pivots, hook tip, shard bone indices and clip table. `fill` then picks a clip and tick
 * from the motion state and samples keyframes into `NOW`. It cross-fades from the pose kept per
 * entity and view, runs `AyatoChain.simulate`, builds matrices with `place`, and may bend the hook
 * toward a held target with `lay`. `POOL` and `NOW` are shared static buffers, so the matrices
 * handed out are overwritten by the next `fill` call.
 */
package com.bratavo.client.mask;

import com.bratavo.BrataVo;
import com.bratavo.client.kagune.AyatoChain;
import com.bratavo.client.kagune.KaguneVisual;
import com.bratavo.client.kagune.KakujaDeform;
import com.bratavo.ghoul.KaguneMotion;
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
import net.minecraft.class_243;
import net.minecraft.class_2960;
import net.minecraft.class_3264;
import net.minecraft.class_3300;
import net.minecraft.class_3532;

import org.joml.Matrix4f;
import org.joml.Quaternionf;
import org.joml.Vector3f;

@Environment(EnvType.CLIENT)
public final class AyatoKakujaClips {

	private static final class_2960 CLIP_ID = BrataVo.id("kakuja_clips/ayato.json");

	public static final int BONES = 25;
	/**
	 * Bone b's 13 floats start at b * 13: four quaternion floats, then xx, yy, zz, xy, xz, yz of
	 * the scale, then three of translation. For example, `NOW[23..25]` is bone 1's translation.
	 */
	private static final int STRIDE = 13; // quaternion, symmetric scale, translation

	private static final String HEAD = "kakuja_ayato_";

	/**
	 * Fade lengths are measured in `state.time` units; the shorter one is used while a move plays.
	 */
	private static final float FADE_TIME = 0.22F;
	private static final float FADE_MOVE = 0.1F;

	@Environment(EnvType.CLIENT)
	private record Clip(int length, boolean loop, float[][] rows, float[][] fp) {
	}

	@Environment(EnvType.CLIENT)
	private static final class Fade {
		/**
		 * An empty name means no clip has been seen yet, which forces a hard cut.
		 */
		String src = "";
		float start;
		/**
		 * The last `state.time` seen; a smaller value later means time went backwards and the fade
		 * restarts.
		 */
		float time;
		KakujaMotion.State state;
		/**
		 * Snapshot of `last` taken at a clip switch, blended away from over the fade.
		 */
		final float[] from = new float[BONES * STRIDE];
		final float[] last = new float[BONES * STRIDE];
	}

	private static final Map<String, Clip> CLIPS = new HashMap<>();
	/**
	 * Keyed by entity id * 2 plus 1 for first person, so the two views of one entity fade
	 * independently.
	 */
	private static final Map<Integer, Fade> FADE = new HashMap<>();

	// reused every frame, never replaced
	private static final Matrix4f[] POOL = new Matrix4f[BONES];
	/**
	 * Working pose, written in turn by `sample`, `blend` and `AyatoChain.simulate` before `place`
	 * reads it.
	 */
	private static final float[] NOW = new float[BONES * STRIDE];
	/**
	 * -1 means no parent; entries past the JSON array's length are reset to -1 on reload.
	 */
	private static final int[] PARENTS = new int[BONES];

	static {
		for (int i = 0; i < BONES; i++) {
			POOL[i] = new Matrix4f();
			PARENTS[i] = -1;
		}
	}

	/**
	 * Three floats per bone; `floats` leaves entries past the JSON array's length at their
	 * previous values.
	 */
	private static final float[] PIVOTS = new float[BONES * 3];
	private static final float[] TIP = new float[3];
	/**
	 * Bone index followed by each shard; shard s owns `POOL[17 + s]` in `lay`.
	 */
	private static int[] shardBone = new int[0];

	/**
	 * True only when both "idle" and "evolve" exist, the two clips `fill` falls back to.
	 */
	private static boolean loaded;

	// -- debug pins: force a clip and, optionally, an exact frame of it
	public static volatile String debugClip;
	/**
	 * A negative value means a pinned clip still follows `state.time`.
	 */
	public static volatile float debugTick = -1F;

	private AyatoKakujaClips() {
	}

	public static void init() {
		ResourceManagerHelper.get(class_3264.field_14188).registerReloadListener(new SimpleSynchronousResourceReloadListener() {
			public class_2960 getFabricId() {
				return BrataVo.id("ayato_kakuja_clips");
			}

			public void method_14491(class_3300 manager) {
				// Cleared before reading, so a missing or broken file leaves `loaded` false and
				// `fill` returns false.
				CLIPS.clear();
				FADE.clear();
				loaded = false;
				manager.method_14486(CLIP_ID).ifPresent(res -> {
					try (Reader reader = res.method_43039()) {
						JsonObject root = JsonParser.parseReader(reader).getAsJsonObject();
						JsonArray parents = root.getAsJsonArray("parents");
						for (int i = 0; i < BONES; i++)
							PARENTS[i] = i < parents.size() ? parents.get(i).getAsInt() : -1;
						floats(root.getAsJsonArray("pivots"), PIVOTS);
						floats(root.getAsJsonArray("tip"), TIP);
						JsonArray shards = root.getAsJsonArray("shards");
						shardBone = new int[shards.size()];
						for (int i = 0; i < shardBone.length; i++)
							shardBone[i] = shards.get(i).getAsInt();
						for (Map.Entry<String, JsonElement> entry : root.getAsJsonObject("clips").entrySet()) {
							JsonObject clip = entry.getValue().getAsJsonObject();
							// The "tp" track is required; "fp" is optional and stays null when
							// absent.
							CLIPS.put(entry.getKey(), new Clip(clip.get("length").getAsInt(), clip.get("loop").getAsBoolean(), rows(clip.getAsJsonArray("tp")),
									clip.has("fp") ? rows(clip.getAsJsonArray("fp")) : null));
						}
						loaded = CLIPS.containsKey("idle") && CLIPS.containsKey("evolve");
					} catch (Exception ex) {
						BrataVo.LOGGER.warn("Failed loading {}: {}", CLIP_ID, ex.toString());
					}
				});
			}
		});
	}

	/**
	 * Copies only as many values as both arrays hold; extra JSON values are ignored.
	 */
	private static void floats(JsonArray array, float[] out) {
		for (int i = 0; i < out.length && i < array.size(); i++)
			out[i] = array.get(i).getAsFloat();
	}

	private static float[][] rows(JsonArray array) {
		// Each row is padded with zeros to a full pose; longer rows are cut off.
		float[][] out = new float[array.size()][BONES * STRIDE];
		for (int t = 0; t < array.size(); t++) {
			JsonArray row = array.get(t).getAsJsonArray();
			for (int k = 0; k < out[t].length && k < row.size(); k++)
				out[t][k] = row.get(k).getAsFloat();
		}
		return out;
	}

	/** Resource key of the clip this move plays, or null if none fits */
	private static String clipOf(KaguneMotion motion) {
		String own = motion.name().toLowerCase(Locale.ROOT);
		if (CLIPS.containsKey(own))
			return own;

		// otherwise the motion's animation name, with the kakuja prefix stripped
		String anim = motion.animation();
		// For example, an animation named with the "kakuja_ayato_" prefix plus "slam" maps to the
		// clip "slam", if that clip exists.
		if (anim != null && anim.startsWith(HEAD) && CLIPS.containsKey(anim.substring(HEAD.length())))
			return anim.substring(HEAD.length());

		// "attack_1" may itself be absent, in which case `fill` returns false.
		return motion.isAttack() ? "attack_1" : null;
	}

	/**
	 * Writes this frame's bone transforms into {@code out}. Returns false when
	 * no clip is available.
	 */
	public static boolean fill(KakujaDeform out, class_1309 entity, KakujaMotion.State state, KaguneVisual visual, float partialTick, boolean firstPerson) {
		if (!loaded)
			return false;

		// Growth ratio; the evolve clip plays at grown * length, so 0.5 on a 40-frame clip gives
		// tick 20.
		float grown = state.progress[1];
		KaguneMotion motion = visual != null ? visual.motion : KaguneMotion.NONE;

		String src;
		float tick;

		String pin = debugClip;
		if (pin != null && CLIPS.containsKey(pin)) { // debug: a pinned clip, at a pinned frame if one is set
			src = pin;
			tick = debugTick >= 0F ? debugTick : state.time * 20F;
		} else if (visual == null || !visual.kakuja) { // held at the growth clip
			src = "evolve";
			tick = grown * len(src);
		} else if (motion == KaguneMotion.NONE || motion == KaguneMotion.EVOLVE || clipOf(motion) == null) {
			// Just below 1 so float rounding in the growth value still reaches idle.
			if (grown < 0.999F) { // still forming: run at the growth ratio
				src = "evolve";
				tick = grown * len(src);
			} else if (visual.guard > 0.08F && CLIPS.containsKey("block")) {
				src = "block";
				tick = state.time * 20F;
			} else {
				src = "idle";
				tick = state.time * 20F;
			}
		} else { // a move is playing -- spread the clip across the whole move
			src = clipOf(motion);
			// For example, motionAge 5 plus partialTick 0.5 over a span of 22 gives 0.25, which is
			// tick 10 of a 40-frame clip.
			float progress = class_3532.method_15363((visual.motionAge + partialTick) / Math.max(1F, visual.span()), 0F, 1F);
			tick = progress * len(src);
		}

		Clip clip = CLIPS.get(src);
		if (clip == null)
			return false;

		// first person uses its own track when the clip has one
		sample(firstPerson && clip.fp != null ? clip.fp : clip.rows, clip.loop, clip.length, tick, NOW);

		// cross-fade from the last pose when the clip changes, shorter while a move plays
		int key = (entity != null ? entity.method_5628() : 0) * 2 + (firstPerson ? 1 : 0);
		Fade f = FADE.computeIfAbsent(key, k -> new Fade());
		// A new state object or time running backwards counts as a fresh start.
		boolean fresh = f.state != state || state.time < f.time;
		f.state = state;
		f.time = state.time;
		if (fresh || !src.equals(f.src)) {
			// A cut sets start one fade length back, so k is already 1 and no blend happens.
			boolean cut = fresh || f.src.isEmpty() || "evolve".equals(src);
			f.src = src;
			f.start = cut ? state.time - FADE_TIME : state.time;
			// The pose shown last frame becomes the fade origin.
			System.arraycopy(f.last, 0, f.from, 0, f.last.length);
		}
		boolean moving = motion != KaguneMotion.NONE && motion != KaguneMotion.EVOLVE;
		// Smoothstep weight: halfway through the fade, k = 0.5 gives 0.5, and k = 0.25 gives
		// 0.15625.
		float k = class_3532.method_15363((state.time - f.start) / (moving ? FADE_MOVE : FADE_TIME), 0F, 1F);
		if (k < 1F)
			blend(f.from, NOW, k * k * (3F - 2F * k), NOW);
		// Kept after blending so a later switch fades from what was actually shown.
		System.arraycopy(NOW, 0, f.last, 0, NOW.length);

		float tense = moving ? 1F : visual != null ? class_3532.method_15363(visual.guard, 0F, 1F) : 0F;
		// where a hooked target is held, if any
		class_243 hooked = visual != null && visual.kakuja ? visual.hookedAt(partialTick) : null;
		// The last flag is set while debugging, while less than half grown, or while a target is
		// hooked.
		AyatoChain.simulate(entity, firstPerson, NOW, PIVOTS, TIP, shardBone, tense, partialTick, pin != null || grown < 0.5F || hooked != null);

		out.chained = true;
		for (int b = 0; b < BONES; b++)
			place(NOW, b * STRIDE, b);

		// bend the hook toward the held target
		if (hooked != null)
			lay(entity, firstPerson, partialTick, hooked);

		// The output holds references to the pooled matrices, not copies.
		for (int b = 0; b < BONES; b++)
			out.rizeBones[b] = POOL[b];
		out.parents = PARENTS;
		return true;
	}

	private static int len(String name) {
		Clip c = CLIPS.get(name);
		// Missing clips count as length 1, so tick math never divides or scales by zero.
		return c != null ? c.length : 1;
	}

	private static void sample(float[][] rows, boolean loop, int length, float tick, float[] out) {
		int last = rows.length - 1;
		if (last < 0) {
			Arrays.fill(out, 0F);
			return;
		}

		// Looping wraps negatives too: tick -3 with length 40 gives 37; one-shot clips clamp to
		// the last row.
		float t = loop ? (tick % length + length) % length : class_3532.method_15363(tick, 0F, last);
		int i0 = class_3532.method_15340((int) Math.floor(t), 0, last);
		// Looping clips interpolate from the last row back to the first.
		int i1 = loop && i0 == last ? 0 : Math.min(last, i0 + 1);
		blend(rows[i0], rows[i1], t - i0, out);
	}

	// --- hook: stretch and turn the hook bones so the tip reaches the held target

	private static final float HOOK_GROW = 1.3F;

	private static final Vector3f hookPoint = new Vector3f();
	private static final Vector3f hookTip = new Vector3f();
	private static final Vector3f hookBase = new Vector3f();
	private static final Vector3f hookJoint = new Vector3f();
	private static final Vector3f hookAxis = new Vector3f();
	private static final Vector3f hookUp = new Vector3f();
	private static final Vector3f hookOffset = new Vector3f();
	private static final Vector3f hookAdjust = new Vector3f();
	private static final Vector3f hookVector = new Vector3f();
	private static final Quaternionf hookRotation = new Quaternionf();
	private static final Quaternionf hookSlerp = new Quaternionf();
	private static final Matrix4f SHAFT = new Matrix4f();
	private static final Matrix4f BLADE = new Matrix4f();
	private static final Matrix4f hookDeform = new Matrix4f();

	private static void lay(class_1309 entity, boolean firstPerson, float partialTick, class_243 at) {
		// Target converted into body space; base is bone 1's translation, joint is bone 9's, and
		// tip is `TIP` through bone 13's finished matrix.
		AyatoChain.toBody(entity, firstPerson, partialTick, at, hookPoint);
		hookBase.set(NOW[23], NOW[24], NOW[25]);
		hookJoint.set(NOW[127], NOW[128], NOW[129]);
		POOL[13].transformPosition(TIP[0], TIP[1], TIP[2], hookTip);
		hookAxis.set(hookTip).sub(hookBase);
		float span = hookAxis.length();
		if (span < 1e-3F)
			return;
		hookAxis.div(span);

		// the weight fades in as the target gets farther than half the hook's reach
		hookUp.set(hookJoint).sub(hookBase);
		hookOffset.set(hookTip).sub(hookJoint);
		float c = hookAxis.dot(hookUp);
		// c is the shaft's length along the base-to-tip axis; near zero the stretch solve below
		// would divide by it.
		if (c < 0.05F)
			return;
		float d = hookPoint.distance(hookBase);
		float reach = hookAdjust.set(hookUp).fma(HOOK_GROW, hookOffset).length();
		// Weight is 0 at half the reach and 1 at 1.1 times it; with reach 2, d = 1.6 gives t 0.5
		// and w 0.5.
		float t = class_3532.method_15363((d - 0.5F * reach) / (0.6F * reach), 0F, 1F);
		float w = t * t * (3F - 2F * t);
		if (w <= 0F)
			return;

		// grow the blade part and solve the stretch along the axis that reaches the target
		float g = 1F + (HOOK_GROW - 1F) * w;
		// Shaft with its along-axis part removed, plus the blade grown by g.
		hookAdjust.set(hookUp).fma(-c, hookAxis).fma(g, hookOffset);
		float an = hookAdjust.dot(hookAxis);
		float disc = an * an - hookAdjust.lengthSquared() + d * d;
		// Solves |adjust + f·c·axis| = d, a quadratic in f·c whose larger root is taken, then
		// clamps f to [0.6, 14].
		float f = class_3532.method_15363((-an + (float) Math.sqrt(Math.max(disc, 0F))) / c, 0.6F, 14F);
		f = 1F + (f - 1F) * w;
		hookVector.set(hookAdjust).fma(f * c, hookAxis);
		// Rotates the stretched tip direction onto the target direction; the sub call writes into
		// `hookAdjust` and leaves `hookPoint` unchanged.
		hookRotation.rotationTo(hookVector, hookPoint.sub(hookBase, hookAdjust));
		hookSlerp.identity().slerp(hookRotation, w);

		// scale by f along the axis, then turn toward the target
		float k = f - 1F;
		// I + k·axis·axisᵀ scales by f along the axis and leaves perpendicular directions alone.
		hookDeform.set(1F + k * hookAxis.x * hookAxis.x, k * hookAxis.x * hookAxis.y, k * hookAxis.x * hookAxis.z, 0F, k * hookAxis.y * hookAxis.x, 1F
				+ k * hookAxis.y * hookAxis.y, k * hookAxis.y * hookAxis.z, 0F, k * hookAxis.z * hookAxis.x, k * hookAxis.z * hookAxis.y, 1F
				+ k * hookAxis.z * hookAxis.z, 0F, 0F, 0F, 0F, 1F);
		SHAFT.translation(hookBase).rotate(hookSlerp).mul(hookDeform).translate(-hookBase.x, -hookBase.y, -hookBase.z);
		// the blade moves rigidly to the stretched joint and grows by g
		hookVector.set(hookUp).fma(k * c, hookAxis);
		BLADE.translation(hookBase).rotate(hookSlerp).translate(hookVector).scale(g).translate(-hookJoint.x, -hookJoint.y, -hookJoint.z);

		// Bones 1 to 8 follow the shaft and 9 to 13 the blade; shards follow the part of their
		// bone.
		for (int b = 1; b < 14; b++)
			POOL[b].mulLocal(b < 9 ? SHAFT : BLADE);
		for (int s = 0; s < shardBone.length; s++)
			POOL[17 + s].mulLocal(shardBone[s] < 9 ? SHAFT : BLADE);
	}

	/**
	 * Builds one bone's matrix from a quaternion, a symmetric scale and a
	 * translation, applied around the bone's pivot.
	 */
	private static void place(float[] data, int off, int bone) {
		float x = data[off];
		float y = data[off + 1];
		float z = data[off + 2];
		float w = data[off + 3];
		// Dividing by the squared norm lets unnormalised quaternions work; a zero quaternion gives
		// identity rotation.
		float n = x * x + y * y + z * z + w * w;
		float s = n > 1e-9F ? 2F / n : 0F;

		float r00 = 1F - s * (y * y + z * z);
		float r01 = s * (x * y - z * w);
		float r02 = s * (x * z + y * w);
		float r10 = s * (x * y + z * w);
		float r11 = 1F - s * (x * x + z * z);
		float r12 = s * (y * z - x * w);
		float r20 = s * (x * z - y * w);
		float r21 = s * (y * z + x * w);
		float r22 = 1F - s * (x * x + y * y);

		// rotation times the symmetric scale matrix
		float xx = data[off + 4];
		float yy = data[off + 5];
		float zz = data[off + 6];
		float xy = data[off + 7];
		float xz = data[off + 8];
		float yz = data[off + 9];

		// M = R · S, with S the symmetric matrix built from the six scale values.
		float m00 = r00 * xx + r01 * xy + r02 * xz;
		float m01 = r00 * xy + r01 * yy + r02 * yz;
		float m02 = r00 * xz + r01 * yz + r02 * zz;
		float m10 = r10 * xx + r11 * xy + r12 * xz;
		float m11 = r10 * xy + r11 * yy + r12 * yz;
		float m12 = r10 * xz + r11 * yz + r12 * zz;
		float m20 = r20 * xx + r21 * xy + r22 * xz;
		float m21 = r20 * xy + r21 * yy + r22 * yz;
		float m22 = r20 * xz + r21 * yz + r22 * zz;

		// the pivot is taken off so the transform acts around it
		float px = PIVOTS[bone * 3];
		float py = PIVOTS[bone * 3 + 1];
		float pz = PIVOTS[bone * 3 + 2];

		// Column-major; the translation is t − M·p, so the pivot lands on t. For example, with
		// identity M, pivot (0,1,0) and t (0,1,0), the offset is zero.
		POOL[bone].set(
				m00, m10, m20, 0F,
				m01, m11, m21, 0F,
				m02, m12, m22, 0F,
				data[off + 10] - (m00 * px + m01 * py + m02 * pz),
				data[off + 11] - (m10 * px + m11 * py + m12 * pz),
				data[off + 12] - (m20 * px + m21 * py + m22 * pz),
				1F);
	}

	/** Quaternions take the short arc and renormalise; the rest lerps linearly */
	private static void blend(float[] from, float[] to, float amount, float[] out) {
		for (int b = 0; b < out.length; b += STRIDE) {
			// Flips the target quaternion when the dot product is negative, so interpolation takes
			// the shorter arc.
			float s = from[b] * to[b] + from[b + 1] * to[b + 1] + from[b + 2] * to[b + 2] + from[b + 3] * to[b + 3] < 0F ? -1F : 1F;
			float n = 0F;
			for (int i = 0; i < 4; i++) {
				float v = from[b + i] + (to[b + i] * s - from[b + i]) * amount;
				out[b + i] = v;
				n += v * v;
			}
			// Zero-length results become all zeros instead of dividing by zero.
			float k = n > 1e-9F ? class_3532.method_48119(n) : 0F;
			for (int i = 0; i < 4; i++)
				out[b + i] *= k;
			for (int i = 4; i < STRIDE; i++)
				out[b + i] = from[b + i] + (to[b + i] - from[b + i]) * amount;
		}
	}
}
