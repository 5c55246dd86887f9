package com.bratavo.client.mask;

import com.bratavo.client.kagune.ShaderPacks;
import com.bratavo.ghoul.KaguneKind;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_1309;
import net.minecraft.class_310;
import net.minecraft.class_3532;
import net.minecraft.class_591;
import net.minecraft.class_630;
import net.minecraft.class_742;

/**
 * Damped springs that make the right arm, left arm and head of a player in
 * kakuja lag behind their animated pose, plus a two-axis trunk spring that
 * reacts to turning, landing and arm motion.
 *
 * <p>
 * The springs are stepped at a fixed rate from real time and blended into the
 * model by how far the kakuja has grown.
 */
@Environment(EnvType.CLIENT)
public final class KakujaPhysics {

	// indices into the spring arrays
	private static final int ARM_R = 0;
	/**
	 * The spring arrays hold part*3 + axis, where axis 0, 1, 2 is x, y, z rotation. PARTS (3)
	 * counts the springs, while BODY (3) is the trunk column in OMEGA, ZETA and LAG.
	 */
	private static final int ARM_L = 1;
	private static final int HEAD = 2;
	private static final int BODY = 3;
	private static final int PARTS = 3;

	/**
	 * This is a fixed 240 Hz substep. For example, a 1/60 s frame integrates in 4 steps.
	 */
	private static final float STEP = 1f / 240f;
	/** spring stiffness by kind (yamori, other) and part; the last column is the trunk */
	private static final float[][] OMEGA = { { 17f, 22f, 15f, 22f }, { 12f, 19f, 21f, 24f } };

	// damping ratio, laid out like OMEGA
	private static final float[][] ZETA = { { 0.55f, 0.60f, 0.36f, 0.6f }, { 0.78f, 0.5f, 0.48f, 0.62f } };
	/**
	 * LAG is the most, in radians, that a part may trail its animated pose. For kinds other than
	 * nishiki, the last column caps the trunk.
	 */
	private static final float[][] LAG = {
			{ 0.35f, 0.30f, 0.40f, 0.15f },
			{ 0.38f, 0.45f, 0.40f, 0.2f } };

	/** share of a body turn each part is left behind by */
	private static final float[] TURN = { 0.55f, 0.3f, 0.35f };
	/** recoil of the right arm's motion on the trunk, by kind */
	private static final float[] REACT = { 0.07f, 0.08f };

	// landing kicks
	private static final float NOD = 0.04f;

	private static final float DROP = 0.035f;

	/**
	 * Entries are keyed by entity id and removed only when the motion state is gone or clear()
	 * runs.
	 */
	private static final Map<Integer, Body> BODIES = new HashMap<>();

	private KakujaPhysics() {
	}

	@Environment(EnvType.CLIENT)
	private static final class Body {
		final float[] at = new float[3 * PARTS];
		final float[] speed = new float[3 * PARTS];
		/**
		 * the trunk's own offset in radians, two axes
		 */
		final float[] trunk = new float[2];
		final float[] trunkSpeed = new float[2];
		float grown;
		long time;
		float yaw;
		double y;
		double vy;
		boolean landed = true;
	}

	public static void apply(class_742 player, class_591<?> model, float ageInTicks) {
		KakujaMotion.State state = KakujaMotion.peek(player);
		if (state == null || state.kind == null || !state.any()) {
			// Dropping the body makes the next kakuja start from a fresh reset.
			BODIES.remove(player.method_5628());
			return;
		}
		if (ageInTicks == 0.0F)
			return;
		if (KakujaMotion.preview)
			return;

		boolean nishiki = state.kind == KaguneKind.NISHIKI;
		float grown = nishiki
				? Math.max(state.progress[1], Math.max(state.progress[6], state.progress[5]))
				: Math.max(state.progress[3], state.progress[0]);
		if (grown <= 0f) {
			Body old = BODIES.get(player.method_5628());
			if (old != null)
				old.grown = 0f;
			return;
		}

		int kind = state.kind == KaguneKind.YAMORI ? 0 : 1;
		class_630[] parts = { model.field_3401, model.field_27433, model.field_3398 };
		Body b = BODIES.computeIfAbsent(player.method_5628(), id -> new Body());

		long now = System.nanoTime();
		boolean paused = class_310.method_1551().method_1493();
		boolean shadow = ShaderPacks.shadowPass();
		if (shadow) {
			// the shadow pass reuses the last state without stepping it
			if (b.time == 0L)
				return;
		} else if (paused) {
			if (b.time == 0L)
				return;
			// hold the clock while paused so resuming does not integrate the pause
			b.time = now;
		} else {
			// nanoTime difference in seconds.
			float dt = (now - b.time) * 1.0E-9f;
			// body yaw in radians
			float yaw = class_3532.method_16439(class_310.method_1551().method_60646().method_60637(false),
					player.field_6220, player.field_6283) * 0.017453292f;

			// first frame or a long gap: reset to the current pose
			if (b.time == 0L || dt > 0.25f) {
				for (int p = 0; p < PARTS; p++) {
					b.at[p * 3] = parts[p].field_3654;
					b.at[p * 3 + 1] = parts[p].field_3675;
					b.at[p * 3 + 2] = parts[p].field_3674;
				}
				Arrays.fill(b.speed, 0f);
				b.trunk[0] = b.trunk[1] = b.trunkSpeed[0] = b.trunkSpeed[1] = 0f;
				b.time = now;
				b.yaw = yaw;
				b.y = player.method_23318();
				b.vy = 0.0;
			} else if (dt >= 0.002f) {
				b.time = now;

				// The angle goes to degrees for method_15393 and back to radians. The 1.2 rad cap
				// below is about 69°.
				float turn = class_3532.method_15393((yaw - b.yaw) * 57.295776f) * 0.017453292f;
				b.yaw = yaw;
				// a very large jump in yaw is ignored rather than swung through
				if (Math.abs(turn) < 1.2f) {
					for (int p = 0; p < PARTS; p++)
						b.at[p * 3 + 1] -= turn * TURN[p];
					if (nishiki)
						b.trunkSpeed[1] -= turn * 2.4f;
				}

				// The per-tick drop times 20 gives blocks per second. Taking the minimum with the
				// stored value keeps the fastest fall while airborne, because b.vy is reset to 0
				// on the ground.
				double vy = Math.min(b.vy, (player.method_23318() - player.field_6036) * 20.0);
				b.y = player.method_23318();
				boolean ground = player.method_24828();
				if (ground && !b.landed && vy < -4.0) {
					// a hard landing kicks the springs
					float hard = (float) Math.min(20.0, -vy);
					// Index 2*3 is the head's x axis, and ARM_R (0) is the right arm's x axis.
					b.speed[2 * 3] += hard * NOD * (nishiki ? 6f : 10f);
					if (!nishiki)
						b.speed[ARM_R] -= hard * DROP * 10f;
					b.trunkSpeed[0] += hard * NOD * (nishiki ? 4f : 3f);
				}
				b.landed = ground;
				b.vy = ground ? 0.0 : vy;

				float wt = OMEGA[kind][BODY];
				float zt = ZETA[kind][BODY];
				// The last substep takes only the remainder of dt.
				for (float left = dt; left > 0f; left -= STEP) {
					float h = Math.min(left, STEP);

					for (int p = 0; p < PARTS; p++) {
						float w = OMEGA[kind][p], z = ZETA[kind][p];
						for (int a = 0; a < 3; a++) {
							int i = p * 3 + a;
							float aim = a == 0 ? parts[p].field_3654
									: a == 1 ? parts[p].field_3675 : parts[p].field_3674;

							// A damped spring toward the animated pose: ω²·error − 2ζω·speed.
							// Speed is updated before position, which is semi-implicit Euler.
							float accel = w * w * (aim - b.at[i]) - 2f * z * w * b.speed[i];

							// The right arm's x and y acceleration recoils on the trunk's two
							// axes, with x at 0.6 strength.
							if (!nishiki && p == ARM_R && a < 2)
								b.trunkSpeed[a] -= accel * REACT[kind] * h * (a == 1 ? 1f : 0.6f);

							b.speed[i] += accel * h;
							b.at[i] += b.speed[i] * h;
						}
					}

					for (int a = 0; a < 2; a++) {
						// The trunk has no target and always springs back to zero.
						b.trunkSpeed[a] += (-wt * wt * b.trunk[a] - 2f * zt * wt * b.trunkSpeed[a]) * h;
						b.trunk[a] += b.trunkSpeed[a] * h;
					}
				}

				// never carry a non-finite spring into the model
				boolean ok = Float.isFinite(b.trunk[0] + b.trunk[1] + b.trunkSpeed[0] + b.trunkSpeed[1]);
				for (int i = 0; ok && i < b.at.length; i++)
					ok = Float.isFinite(b.at[i] + b.speed[i]);
				if (!ok) {
					for (int p = 0; p < PARTS; p++) {
						b.at[p * 3] = parts[p].field_3654;
						b.at[p * 3 + 1] = parts[p].field_3675;
						b.at[p * 3 + 2] = parts[p].field_3674;
					}
					Arrays.fill(b.speed, 0f);
					b.trunk[0] = b.trunk[1] = b.trunkSpeed[0] = b.trunkSpeed[1] = 0f;
				}

				float trunkCap = nishiki ? 0.14f : LAG[kind][BODY];
				for (int a = 0; a < 2; a++)
					b.trunk[a] = class_3532.method_15363(b.trunk[a], -trunkCap, trunkCap);

				// a part never trails further than its lag from the animated pose
				for (int p = 0; p < PARTS; p++)
					for (int a = 0; a < 3; a++) {
						int i = p * 3 + a;
						float aim = a == 0 ? parts[p].field_3654
								: a == 1 ? parts[p].field_3675 : parts[p].field_3674;
						// Speed is kept only if it points back toward the aim, so the part does
						// not press past the bound again.
						if (b.at[i] > aim + LAG[kind][p]) {
							b.at[i] = aim + LAG[kind][p];
							b.speed[i] = Math.min(b.speed[i], 0f);
						} else if (b.at[i] < aim - LAG[kind][p]) {
							b.at[i] = aim - LAG[kind][p];
							b.speed[i] = Math.max(b.speed[i], 0f);
						}
					}
			}
		}

		// Updated even in shadow or paused frames, so trunk() scales by the current growth.
		b.grown = grown;

		// blend the spring pose into the model by growth
		for (int p = 0; p < PARTS; p++) {
			class_630 part = parts[p];
			// k = 1 gives the full spring pose. Nishiki arms get 0 and are left as animated.
			float k = nishiki
					? p == HEAD ? grown * 0.25f : 0f
					: p == ARM_R ? state.progress[3]
							: p == HEAD ? Math.max(grown * 0.6f, state.progress[0]) : grown;
			if (k <= 0f)
				continue;
			part.field_3654 = class_3532.method_16439(k, part.field_3654, b.at[p * 3]);
			part.field_3675 = class_3532.method_16439(k, part.field_3675, b.at[p * 3 + 1]);
			part.field_3674 = class_3532.method_16439(k, part.field_3674, b.at[p * 3 + 2]);
		}
	}

	public static void clear() {
		BODIES.clear();
	}

	/** The trunk spring's offset scaled by growth, or null when there is none. */
	public static float[] trunk(class_1309 entity) {
		Body b = BODIES.get(entity.method_5628());
		if (b == null || b.grown <= 0f)
			return null;
		// A new array each call. For example, trunk 0.1 at growth 0.5 gives 0.05.
		return new float[] { b.trunk[0] * b.grown, b.trunk[1] * b.grown };
	}
}
