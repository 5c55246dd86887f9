package com.bratavo.client;

import com.bratavo.entity.CorpseEntity;
import com.bratavo.ghoul.Kagune;
import com.bratavo.registry.ModItems;
import com.bratavo.registry.ModParticles;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_1007;
import net.minecraft.class_1799;
import net.minecraft.class_243;
import net.minecraft.class_310;
import net.minecraft.class_3532;
import net.minecraft.class_4587;
import net.minecraft.class_4597;
import net.minecraft.class_4608;
import net.minecraft.class_742;
import net.minecraft.class_7833;
import net.minecraft.class_811;

/**
 * The player's own hands in first person while a ghoul feeds on a corpse.
 *
 * Both arms run the same wrench/tear/lift/chew cycle, the left a little behind the right, with a
 * piece of flesh held between them. The same cycle drives the head nod and shake, and each tear
 * throws a spray of blood and flesh particles.
 */
@Environment(EnvType.CLIENT)
public final class FeedView {

	/** Ticks per feeding cycle. */
	private static final float CYCLE = 16f;
	/**
	 * One stack shared by every frame.
	 */
	private static final class_1799 FLESH = new class_1799(ModItems.HUMAN_FLESH);
	private static boolean feeding;
	private static int age;
	/** 0 = hands away, 1 = hands fully up; eased in and out */
	private static float weight;
	private static float weightOld;
	/** The cycle of the last spray, so each cycle throws one. -1 = none yet */
	private static int lastTear = -1;
	private static boolean dev;

	private FeedView() {}

	/** Dev shots only: holds the cycle at a fixed tick with the hands fully up.
	 * Any negative tick releases it again. */
	public static void devPose(int tick) {
		// While held, tick returns at once, so age and weight stay fixed.
		dev = tick >= 0;
		age = Math.max(tick, 0);
		weight = weightOld = dev ? 1f : 0f;
	}

	public static void tick(class_310 mc) {
		if (dev) return;
		weightOld = weight;
		// A ghoul in first person, no screen open, holding use while looking at a corpse
		feeding = mc.field_1724 != null && mc.field_1755 == null && !mc.field_1724.method_7325()
				&& mc.field_1690.method_31044().method_31034() && mc.field_1692 instanceof CorpseEntity
				&& mc.field_1690.field_1904.method_1434() && Kagune.data(mc.field_1724).isGhoul();
		if (feeding) {
			age++;
			// Weight reaches full in 4 ticks and falls back to zero in 5.
			weight = Math.min(1f, weight + 0.25f);
			// one spray per cycle, around the tear
			int cycle = (int) (age / CYCLE);
			if (cycle != lastTear && phase(0f) >= 0.36f && phase(0f) <= 0.6f) {
				lastTear = cycle;
				spatter(mc);
			}
		} else {
			weight = Math.max(0f, weight - 0.2f);
			// Reset only once fully faded, so a brief release and regrab carries on the same
			// cycle.
			if (weight == 0f) { age = 0; lastTear = -1; }
		}
	}

	/** Blood mist and bits of flesh just in front of the eyes. */
	private static void spatter(class_310 mc) {
		if (mc.field_1724 == null || mc.field_1687 == null) return;
		class_243 eye = mc.field_1724.method_33571();
		class_243 look = mc.field_1724.method_5720();
		// 0.42 ahead of the eyes and 0.18 below them.
		class_243 at = eye.method_1019(look.method_1021(0.42)).method_1031(0, -0.18, 0);
		for (int i = 0; i < 5; i++) {
			mc.field_1687.method_8406(ModParticles.BLOOD_MIST,
					at.field_1352 + (mc.field_1687.field_9229.method_43058() - 0.5) * 0.18,
					at.field_1351 + (mc.field_1687.field_9229.method_43058() - 0.5) * 0.12,
					at.field_1350 + (mc.field_1687.field_9229.method_43058() - 0.5) * 0.18,
					look.field_1352 * 0.03 + (mc.field_1687.field_9229.method_43058() - 0.5) * 0.05,
					0.015 + mc.field_1687.field_9229.method_43058() * 0.035,
					look.field_1350 * 0.03 + (mc.field_1687.field_9229.method_43058() - 0.5) * 0.05);
		}
		for (int i = 0; i < 3; i++) {
			mc.field_1687.method_8406(ModParticles.FLESH_BIT,
					at.field_1352 + (mc.field_1687.field_9229.method_43058() - 0.5) * 0.12,
					at.field_1351 + (mc.field_1687.field_9229.method_43058() - 0.5) * 0.08,
					at.field_1350 + (mc.field_1687.field_9229.method_43058() - 0.5) * 0.12,
					look.field_1352 * 0.02 + (mc.field_1687.field_9229.method_43058() - 0.5) * 0.03,
					0.02 + mc.field_1687.field_9229.method_43058() * 0.03,
					look.field_1350 * 0.02 + (mc.field_1687.field_9229.method_43058() - 0.5) * 0.03);
		}
	}

	public static float weight(float partial) {
		return class_3532.method_16439(partial, weightOld, weight);
	}

	/** Position in the cycle, 0..1 */
	public static float phase(float partial) {
		// For example, age 20 with partial 0.5 gives 4.5 / 16 ≈ 0.28.
		return ((age + partial) % CYCLE) / CYCLE;
	}

	/** 1 while the flesh is held up, eased at both ends */
	private static float lift(float p) {
		if (p < 0.4f) return 0f;
		if (p < 0.58f) {
			float k = (p - 0.4f) / 0.18f;
			// Smoothstep 3k² − 2k³: rises over 0.4 to 0.58, holds until 0.8, then falls back to 0
			// by the end of the cycle.
			return k * k * (3f - 2f * k);
		}
		if (p < 0.8f) return 1f;
		float k = (p - 0.8f) / 0.2f;
		return 1f - k * k * (3f - 2f * k);
	}

	/** Sharp peak at p = 0.4, where the wrenching turns into the tear */
	public static float tear(float p) {
		float d = (p - 0.4f) / 0.05f;
		// Narrow bump: 1 at 0.4, about 0.37 at 0.45 and about 0.02 at 0.5.
		return (float) Math.exp(-(d * d));
	}

	/** The twisting before the tear, between p = 0.18 and 0.42 */
	private static float wrench(float p) {
		return p < 0.18f || p > 0.42f ? 0f : class_3532.method_15374((p - 0.18f) / 0.24f * (float) Math.PI);
	}

	/** Three bites while the flesh is held up, weakening as they go */
	private static float chew(float p) {
		if (p < 0.6f || p > 0.8f) return 0f;
		float k = (p - 0.6f) / 0.2f;
		// |sin 3πk| gives three humps, the last scaled to about 0.6.
		return Math.abs(class_3532.method_15374(k * (float) Math.PI * 3f)) * (1f - 0.4f * k);
	}

	/** Head pitch in degrees */
	public static float nod(float partial) {
		float w = weight(partial);
		if (w <= 0f) return 0f;
		float p = phase(partial);
		// Rests at 14 degrees down, scaled by weight. Lifting the flesh raises the head by up to
		// 10.
		return w * (14f + 4f * wrench(p) - 10f * lift(p) + 6f * tear(p) + 3f * chew(p));
	}

	/** Side-to-side head motion in degrees */
	public static float shake(float partial) {
		float w = weight(partial);
		if (w <= 0f) return 0f;
		float p = phase(partial);
		float t = age + partial;
		return w * (wrench(p) * 3.5f - tear(p) * 5f + chew(p) * class_3532.method_15374(t * 1.9f) * 2f
				+ tear(p) * class_3532.method_15374(t * 8.3f) * 0.8f);
	}

	/**
	 * Draws both arms and the flesh between them in first person. Returns false when nothing was
	 * drawn.
	 */
	public static boolean renderHands(class_742 player, float partial, class_4587 pose,
									  class_4597 buffer, int light) {
		float w = weight(partial);
		// Below 0.05 the hands are left undrawn.
		if (w < 0.05f || player.method_5767()) return false;
		float p = phase(partial);
		float up = lift(p);
		float give = tear(p);
		float drop = (1f - w) * 0.8f; // hands sink out of view as the weight fades

		class_1007 rig = (class_1007) class_310.method_1551().method_1561().method_3953(player);
		// s is -1 then 1 and mirrors the sideways offsets and roll.
		for (int s = -1; s <= 1; s += 2) {
			// Each arm runs the same cycle, the left slightly behind the right
			float q = (p + (s > 0 ? 0f : 0.055f)) % 1f;
			float lu = lift(q);
			float lt = tear(q);
			float wr = wrench(q);
			float ch = chew(q);

			float reach = 0.06f + 0.17f * lt + 0.05f * lu - 0.03f * wr;
			float dip = class_3532.method_16439(lu, -0.4f, -0.17f) - drop + 0.035f * wr - 0.02f * ch;
			float pull = class_3532.method_16439(lu, -0.66f, -0.4f) + 0.02f * ch;
			// small digging motion while the hands are down and not wrenching
			float work = (1f - lu) * (1f - wr) * class_3532.method_15374(q * (float) Math.PI * 4f) * 0.04f;
			float grip = class_3532.method_15374((age + partial) * 0.9f + s * 1.7f) * 0.012f;

			pose.method_22903();
			pose.method_46416(s * (0.03f + reach), dip + work + grip, pull);
			pose.method_22907(class_7833.field_40716.rotationDegrees(s * class_3532.method_16439(lu, 14f, 34f)));
			pose.method_22907(class_7833.field_40714.rotationDegrees(class_3532.method_16439(lu, -48f, -82f)));
			pose.method_22907(class_7833.field_40718.rotationDegrees(s * (6f + 34f * lt + 14f * wr + 5f * lu)));
			pose.method_46416(s * 0.375f, -0.74f, 0f);
			if (s > 0) rig.method_4220(pose, buffer, light, player);
			else rig.method_4221(pose, buffer, light, player);
			pose.method_22909();
		}

		// The flesh between the hands: grows in at the start of the cycle, shrinks as it is chewed
		class_310 mc = class_310.method_1551();
		// Grows from 0 to full over p 0 to 0.3. It then shrinks to 0.65 between p 0.6 and 0.8; at
		// p 0.15 it is at half size.
		float shown = Math.min(1f, p / 0.3f) * (1f - 0.35f * Math.min(1f, Math.max(0f, p - 0.6f) / 0.2f));
		float gatheredDip = class_3532.method_16439(up, -0.4f, -0.17f) - drop - 0.02f * chew(p);
		float gatheredPull = class_3532.method_16439(up, -0.66f, -0.4f);
		// two pieces, pulled apart by the tear
		for (int s = -1; s <= 1; s += 2) {
			pose.method_22903();
			pose.method_46416(s * (0.012f + 0.1f * give), gatheredDip + 0.05f + 0.035f * up, gatheredPull - 0.045f);
			pose.method_22907(class_7833.field_40718.rotationDegrees(s * (18f + 48f * give)));
			pose.method_22907(class_7833.field_40716.rotationDegrees(s * (25f + 18f * give)));
			pose.method_22907(class_7833.field_40714.rotationDegrees(-8f * give));
			// The second piece is 0.82 the size of the first, so the two don't look alike.
			float size = 0.4f * shown * (s > 0 ? 1f : 0.82f);
			pose.method_22905(size, size, size);
			mc.method_1480().method_23178(FLESH, class_811.field_4319, light,
					class_4608.field_21444, pose, buffer, mc.field_1687, 0);
			pose.method_22909();
		}
		return true;
	}
}
