package com.bratavo.client.kagune;

import com.bratavo.ghoul.KaguneKind;
import com.bratavo.ghoul.KaguneMotion;
import com.bratavo.ghoul.KaguneType;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_3532;

import org.joml.Vector3f;

/**
 * The shape of every Kagune — its rest curve and its motion —
 * together with how much of its chain gets simulated this frame.
 */
@Environment(EnvType.CLIENT)
public final class KaguneShapes {

	/**
	 * wing() and chainCount() add one arm chain to each wing, so a Touka wing is 9 chains and an
	 * Ayato wing 13.
	 */
	public static final int TOUKA_FEATHERS = 8;
	public static final int AYATO_FEATHERS = 12;

	/** Rest curves, one per pair of arms, for the right side (x is mirrored per side). */
	private static final float[][][] RIZE = {
			{{0.10f, 0.58f, 0.13f}, {1.5f, 0.10f, 1.3f}, {1.0f, -2.9f, 1.0f}, {2.3f, -2.3f, -1.2f}},
			{{0.14f, 0.68f, 0.13f}, {1.3f, 0.30f, 1.35f}, {2.6f, -0.45f, 0.60f}, {2.05f, -0.95f, -1.1f}},
			{{0.12f, 0.74f, 0.13f}, {1.1f, 0.90f, 1.1f}, {2.3f, 1.05f, 0.75f}, {1.9f, 0.70f, -0.9f}},
	};

	/** First-person rest curves: the arms sweep forward and wide into view. */
	private static final float[][][] RIZE_VIEW = {
			{{0.10f, 0.58f, 0.13f}, {1.3f, 0.7f, 1.0f}, {2.3f, 0.55f, -0.4f}, {1.55f, 0.5f, -2.3f}},
			{{0.14f, 0.68f, 0.13f}, {1.2f, 1.05f, 0.9f}, {1.9f, 1.15f, -0.4f}, {1.0f, 1.0f, -2.0f}},
			{{0.12f, 0.74f, 0.13f}, {1.0f, 1.2f, 0.8f}, {2.0f, 1.1f, -0.9f}, {1.0f, 0.6f, -2.0f}},
	};

	/** Yamori's first-person view, like Rize: the arm ahead of the screen. */
	private static final float[][] YAMORI_VIEW = {
			{0.13f, 0.60f, 0.13f}, {1.3f, 0.8f, 1.0f}, {2.2f, 0.7f, -0.4f}, {1.4f, 0.6f, -2.2f},
	};

	/** Yamori's side arms while in kakuja: reaching forward. */
	private static final float[][] YAMORI_ARMS = {
			{0.13f, 0.60f, 0.13f}, {0.45f, -1.5f, 0.75f}, {1.05f, -0.4f, -1.5f}, {0.85f, 1.3f, -3.1f},
	};

	/** Yamori: the side arms, and the third chain down the middle. */
	private static final float[][][] YAMORI = {
			{{0.13f, 0.60f, 0.13f}, {1.0f, 0.75f, 1.5f}, {2.9f, -0.9f, 1.2f}, {1.9f, -2.2f, -0.7f}},
			{{0.00f, 0.70f, 0.13f}, {0.0f, 1.20f, 1.7f}, {0.0f, -2.3f, 1.9f}, {0.0f, -2.9f, -0.2f}},
	};

	/** Nishiki: one thin whip, first-person curve. */
	private static final float[][][] NISHIKI = {
			{{0.00f, 0.70f, 0.14f}, {-0.55f, 1.35f, 0.85f}, {-1.9f, 1.25f, 1.0f}, {-1.55f, -0.55f, 0.35f}},
	};

	/** Nishiki as seen in the third person: the whip loops up over the player. */
	private static final float[][] NISHIKI_OUT = {
			{0.00f, 0.70f, 0.14f},
			{-0.6f, 1.55f, 2.0f},
			{-2.9f, 1.3f, 0.9f},
			{-1.7f, -2.1f, -0.3f},
	};

	@SuppressWarnings("unused") private static final boolean STANCES = false;

	/** Rize crouch curves, one per pair (third person). */
	private static final float[][][] RIZE_CROUCH = {
			{{0.10f, 0.58f, 0.13f}, {0.75f, -0.30f, 1.20f}, {1.35f, -2.10f, 0.50f}, {0.60f, -1.65f, -1.50f}},
			{{0.14f, 0.68f, 0.13f}, {1.35f, 0.40f, 1.10f}, {2.40f, -0.10f, -0.20f}, {1.40f, 0.05f, -1.80f}},
			{{0.12f, 0.74f, 0.13f}, {1.10f, 0.70f, 1.10f}, {2.10f, 0.55f, 0.20f}, {1.50f, 0.45f, -1.40f}},
	};

	/** Yamori's crouch: both halves sweeping down. */
	private static final float[][][] YAMORI_CROUCH = {
			{{0.13f, 0.60f, 0.13f}, {1.0f, 0.20f, 1.30f}, {1.70f, -2.40f, 0.60f}, {0.80f, -1.60f, -1.60f}},
			{{0.00f, 0.70f, 0.13f}, {0.0f, 0.70f, 1.60f}, {0.0f, -2.80f, 1.30f}, {0.0f, -2.30f, -1.30f}},
	};

	/** Running arcs, one per pair of arms, tilted by the lean. */
	private static final float[][][] RUN = {
			{{0.9f, -1.3f, 0.6f}, {2.3f, -2.2f, 1.6f}, {2.6f, -0.9f, 2.5f}},
			{{1.3f, -0.2f, 0.8f}, {2.7f, -0.4f, 1.7f}, {2.4f, 0.5f, 2.6f}},
			{{0.5f, -1.8f, 0.5f}, {1.2f, -3.0f, 1.5f}, {1.3f, -2.0f, 2.6f}},
			{{1.6f, -0.8f, 0.5f}, {3.1f, -1.2f, 1.2f}, {3.3f, -0.2f, 2.2f}},
	};

	/** A fixed personal offset per arm, so no two arms trace the same curve. */
	private static final float[][] OWN = {
			{0.0f, 0.0f, 0.0f}, {0.22f, -0.30f, 0.26f}, {-0.18f, 0.24f, -0.22f},
			{0.16f, 0.20f, 0.30f}, {0.20f, -0.16f, -0.28f}, {-0.14f, -0.26f, 0.18f},
	};

	/** Reusable scratch. */
	private static final float[][] WORK = new float[4][3];
	/**
	 * All scratch here is static and shared, so none of these methods is reentrant: call them from
	 * one thread, one chain at a time, and treat every returned array or vector as valid only
	 * until the next call.
	 */
	private static final float[] SEG = new float[32];
	private static final Vector3f PREV = new Vector3f();
	private static final Vector3f WAS = new Vector3f();
	private static final Vector3f IDLE = new Vector3f();
	private static final Vector3f STRIKE = new Vector3f();
	/**
	 * A, C1, C2 and X hold the strike curve's root, controls and tip. Each motion case writes them
	 * and limb() or nishiki() reads them afterwards, so nothing may overwrite them in between.
	 */
	private static final Vector3f A = new Vector3f();
	private static final Vector3f C1 = new Vector3f();
	private static final Vector3f C2 = new Vector3f();
	private static final Vector3f X = new Vector3f();
	private static final Vector3f DIR = new Vector3f();
	private static final Vector3f TMP = new Vector3f();
	private static final Vector3f HOOK = new Vector3f();
	/** The real aim, kept while the aim is pointed at the hook. */
	private static final Vector3f HOOK_AIM = new Vector3f();
	/**
	 * wing() also uses E1 and E2 as scratch. That is harmless only because wings never reach
	 * limb().
	 */
	private static final Vector3f E1 = new Vector3f();
	private static final Vector3f E2 = new Vector3f();
	private static final Vector3f BOW = new Vector3f();
	/** Guard pose: tip and controls. */
	private static final Vector3f GX = new Vector3f();
	private static final Vector3f GC1 = new Vector3f();
	private static final Vector3f GC2 = new Vector3f();
	/**
	 * guard() parks the strike curve here while it borrows X, C1 and C2 for the guard pose.
	 */
	private static final Vector3f KEEP_X = new Vector3f();
	private static final Vector3f KEEP_C1 = new Vector3f();
	private static final Vector3f KEEP_C2 = new Vector3f();

	private KaguneShapes() {
	}

	/**
	 * Every kind other than TOUKA gets AYATO_FEATHERS.
	 */
	public static int feathers(KaguneKind kind) {
		return kind == KaguneKind.TOUKA ? TOUKA_FEATHERS : AYATO_FEATHERS;
	}

	/**
	 * For wings this is count * (feathers + 1); two Touka wings give 18 chains. Tsukiyama gets
	 * none. This switch expression over the enum will not compile until any new KaguneKind has a
	 * case.
	 */
	public static int chainCount(KaguneKind kind, int count) {
		return switch (kind) {
			case RIZE, YAMORI, NISHIKI -> count;
			case TOUKA, AYATO -> count * (feathers(kind) + 1);
			case TSUKIYAMA -> 0;
		};
	}

	/**
	 * Must stay at least 2, since node shares divide by n - 1, and at most 32, the size of SEG.
	 */
	public static int nodeCount(KaguneKind kind) {
		return switch (kind) {
			case RIZE -> 15;
			case YAMORI -> 14;
			case NISHIKI -> 15;
			case TOUKA -> 6;
			default -> 5;
		};
	}

	/** The character of each chain — this is what makes the arms not move alike. */
	public static void feel(KaguneKind kind, Chain chain) {
		// Only Touka passes a nonzero rise; every kind without a case shares the last line.
		switch (kind) {
			case YAMORI -> feel(chain, 1.7f, 0.8f, 0.35f, 0.5f, 0.22f, 0.0f);
			case NISHIKI -> feel(chain, 1.3f, 1.15f, 0.75f, 0.28f, 0.45f, 0.0f);
			case TOUKA -> feel(chain, 0.2f, 0.75f, 0.30f, 0.55f, 0.20f, 0.005f, 1.5f);
			case AYATO -> feel(chain, 0.4f, 0.45f, 0.15f, 0.85f, 0.12f, 0.004f);
			case TSUKIYAMA -> feel(chain, 1.0f, 0.6f, 0.30f, 0.7f, 0.15f, 0.0f);
			default -> feel(chain, 1.0f, 1.0f, 0.55f, 0.35f, 0.30f, 0.0f);
		}
	}

	/**
	 * Same as the full overload, with rise 0.
	 */
	private static void feel(Chain chain, float weight, float inertia, float whip, float bend, float fling,
			float flicker) {
		feel(chain, weight, inertia, whip, bend, fling, flicker, 0.0f);
	}

	private static void feel(Chain chain, float weight, float inertia, float whip, float bend, float fling,
			float flicker, float rise) {
		chain.rise = rise;
		chain.weight = weight;
		chain.inertia = inertia;
		chain.whip = whip;
		chain.bend = bend;
		chain.fling = fling;
		chain.flicker = flicker;
	}

	/**
	 * Where each chain goes this frame.
	 *
	 * @param chain the scratch chain
	 * @param c     chain index
	 */
	public static void fill(KaguneVisual visual, int c, Chain chain) {
		// Kinds without a case leave the chain's targets untouched.
		switch (visual.kind) {
			case RIZE -> rize(visual, c, chain);
			case YAMORI -> yamori(visual, c, chain);
			case NISHIKI -> nishiki(visual, c, chain);
			case TOUKA, AYATO -> wing(visual, c, chain);
			default -> {
			}
		}
		// Seating runs after the kind's pose, so it bends the final targets, strike included.
		if (visual.sit > 0.01f
				&& (visual.kind == KaguneKind.RIZE || visual.kind == KaguneKind.YAMORI)) {
			seated(visual, chain);
		}
	}

	/**
	 * A seated body pulls its arms in close and lets them rise in front.
	 * Scaled down when a motion or the guard owns the pose.
	 */
	private static void seated(KaguneVisual visual, Chain chain) {
		// With f = 1 the tip (u = 1) is drawn in to 62% of its distance from the root, then raised
		// by 0.43 and moved 0.35 along z.
		float f = ease(visual.sit)
				* (visual.motion == KaguneMotion.NONE
						&& visual.guard < 0.05f ? 1.0f : 0.3f);
		Vector3f root = chain.target[0];
		for (int i = 1; i < chain.n; i++) {
			float u = (float) i / (chain.n - 1);
			Vector3f p = chain.target[i];
			float inw = 1.0f - 0.38f * f * u;
			p.set(root.x + (p.x - root.x) * inw, root.y + (p.y - root.y) * inw,
					root.z + (p.z - root.z) * inw);
			p.y += f * (0.55f * u * u - 0.12f * u);
			p.z += f * 0.35f * u;
		}
	}

	private static final float[][] BLEND = new float[4][3];
	private static final int WRAP = 64;

	/**
	 * Blend the view curve toward the in-world one as the player looks down.
	 * Returns the view curve untouched when not looking down.
	 */
	private static float[][] behind(KaguneVisual visual,
			float[][] front, float[][] back) {
		// Here the result is front itself, so callers must not write into it. Otherwise the result
		// is BLEND, which the next call overwrites.
		if (visual.lookDown <= 0.0f) return front;
		float t = ease(visual.lookDown);
		for (int i = 0; i < 4; i++) {
			for (int j = 0; j < 3; j++) {
				BLEND[i][j] = front[i][j]
						+ (back[i][j] - front[i][j]) * t;
			}
		}
		return BLEND;
	}

	/** Copy a curve into scratch, pushing its tip forward and in toward the view. */
	private static float[][] inView(float[][] curve, float forward, float inward) {
		// WORK is shared, so the returned curve is only good until the next inView() call.
		for (int i = 0; i < 4; i++) {
			System.arraycopy(curve[i], 0, WORK[i], 0, 3);
		}
		WORK[2][2] -= forward * 0.45f;
		WORK[3][2] -= forward;
		// inward scales only the tip's sideways offset; 0.5 halves it.
		WORK[3][0] *= inward;
		return WORK;
	}

	// ─────────────────────────────────────────────────────────────────
	//  RIZE
	// ─────────────────────────────────────────────────────────────────

	private static void rize(KaguneVisual visual, int c, Chain chain) {
		// Even chains take the -1 side and odd chains +1, so consecutive chains form a left/right
		// pair.
		float s = c % 2 == 0 ? -1.0f : 1.0f;
		// Chains past the third pair reuse the last pair's curves.
		int pair = Math.min(c / 2, RIZE.length - 1);
		float[][] base = visual.firstPerson ? behind(visual,
				RIZE_VIEW[pair], RIZE[pair]) : RIZE[pair];
		float p = visual.motionProgress();
		float strike = 0.0f;

		// The root must be set before the motion switch, because SWEEP builds C1 from it and
		// slacken() measures from it.
		A.set(base[0][0] * s, base[0][1], base[0][2]);

		float breathe = 0.04f * class_3532.method_15374(visual.age * 0.12f + pair * 1.3f);
		// The guard pose must be set before shell() tilts it and before the GUARD case copies it.
		GX.set(-s * (0.80f - 0.12f * pair),
				-0.45f + pair * 0.50f + breathe,
				-1.20f + 0.08f * pair);
		GC1.set(s * 1.25f, 0.10f + 0.10f * pair, 0.55f);
		GC2.set(s * 1.50f, -0.35f + pair * 0.38f, -0.95f);

		shell(visual, s);

		switch (visual.motion) {
			case ATTACK_1 -> strike = slash(visual, p, s, pair, -1.0f);
			case ATTACK_2 -> strike = slash(visual, p, s, pair, +1.0f);
			case ATTACK_3 -> {
				// Each chain starts 0.03 later than the one before it.
				float z = class_3532.method_15363(p * 1.9f - c * 0.03f, 0.0f, 1.0f);
				strike = weight(z);
				thrust(visual, s, pair, 3.7f * reach(z));
				wind(visual, wound(z));
			}
			case HEAVY_ONE -> {
				if (c == 1) {
					float z = class_3532.method_15363(p * 1.6f - 0.2f, 0.0f, 1.0f);
					strike = weight(z);
					thrust(visual, s, pair, 5.2f * reach(z));
					wind(visual, wound(z));
				} else {
					strike = 0.3f * hold(p);
				}
			}
			case STAB -> {
				float z = barrage(p, c, Math.max(1, visual.count()));
				strike = weight(z);
				thrust(visual, s, pair, 5.4f * reach(z));
				wind(visual, wound(z));
			}
			case FLURRY -> {
				int lane = c % 2;
				// This call also sets flurryLast and flurryBlow, which are read just below.
				float z = flurry(visual, lane, 2);
				if (z >= 0.0f) {
					strike = weight(z);
					thrust(visual, s, pair,
							(flurryLast ? 4.8f : 3.8f) * reach(z));
					// each blow fans out differently, seeded by the running blow index
					if (!flurryLast) fan(visual,
							FAN[(flurryBlow + c) % FAN.length] * 0.55f,
							((flurryBlow * 3 + c) % 3 - 1) * 0.3f);
					wind(visual, 0.65f * wound(z));
				} else {
					// between blows the points hover ahead, each in its own rhythm
					strike = 0.35f + 0.15f * class_3532.method_15374(
							visual.age * 0.35f + c * 1.5f);
					thrust(visual, s * 0.7f, pair,
							1.4f + 0.5f * class_3532.method_15374(
									visual.age * 0.25f + c));
					fan(visual, s * 0.35f, c % 2 == 0 ? 0.25f : -0.25f);
					wind(visual, 0.4f * class_3532.method_15362(
							visual.age * 0.3f + c));
				}
			}
			case GUARD -> {
				strike = hold(p);
				X.set(GX);
				C1.set(GC1);
				C2.set(GC2);
			}
			case GRAPPLE -> {
				if (c < 2) {
					// With no hook point, hooked() returns 0 and the chain falls back to a plain
					// long thrust.
					strike = hooked(visual, s, pair);
					if (strike == 0.0f) {
						strike = weight(p);
						thrust(visual, s, pair, 10.0f * grappleReach(p));
					}
				}
			}
			case SWEEP -> {
				// each chain starts in its own sector and sweeps a full circle
				strike = weight(p);
				int n = Math.max(1, visual.count());
				// Each chain starts 2π·c/n around, so with 4 chains they start a quarter turn
				// apart. Then all turn one full circle while p runs from 0.08 to 0.88.
				float ang = 6.2831855f * c / n
						+ ease(class_3532.method_15363((p - 0.08f) / 0.8f, 0.0f, 1.0f)) * 6.2831855f;
				float radius = 3.6f * sweepReach(p);
				DIR.set(class_3532.method_15374(ang), 0.0f, class_3532.method_15362(ang));
				X.set(DIR).mul(radius).add(0.0f, 0.5f, 0.0f);
				C1.set(DIR).mul(0.5f).add(A).add(0.0f, 0.15f, 0.25f);
				C2.set(DIR).mul(radius * 0.55f).add(0.0f, 0.45f, 0.0f);
			}
			case LAUNCH, GRAB, HOLD, THROW, HURL, REND, DEVOUR, FINISH -> {
				strike = seize(visual, p, c, s, pair, c < 2, 9.0f, 3.2f);
			}
			case BARRAGE -> {
				float z = barrage(p, c, Math.max(1, visual.count()));
				strike = weight(z);
				thrust(visual, s, pair, 4.8f * reach(z));
				fan(visual, FAN[c % FAN.length] * 0.5f, (c % 3 - 1) * 0.3f);
				wind(visual, wound(z));
			}
			case SKEWER -> {
				if (c == 1) {
					float z = class_3532.method_15363(p * 1.8f, 0.0f, 1.0f);
					strike = hold(p);
					thrust(visual, s, pair, 5.6f * reach(z));
					X.y -= 1.3f * ease(class_3532.method_15363((p - 0.45f) / 0.3f, 0.0f, 1.0f));
					wind(visual, Math.min(1.0f, 1.4f * wound(z)));
				} else {
					rear(visual, s, pair, c);
					strike = 0.5f * hold(p);
				}
			}
			case CAGE -> {
				// the chains ring the target, then close in around it
				strike = weight(p);
				int n = Math.max(1, visual.count());
				// close goes from 0 to 1 while p runs from 0.22 to 0.37.
				float close = ease(class_3532.method_15363((p - 0.22f) / 0.15f, 0.0f, 1.0f));
				// The half step centres each chain in its sector; with 4 chains the angles are
				// π/4, 3π/4, 5π/4 and 7π/4.
				float ang = 6.2831855f * (c + 0.5f) / n;
				float r = class_3532.method_16439(close, 2.0f, 0.35f);
				X.set(visual.aim).mul(3.3f)
						.add(class_3532.method_15374(ang) * r, -1.5f * (1.0f - close) + 0.2f,
								class_3532.method_15362(ang) * r * 0.8f);
				C1.set(s * 0.9f, 0.2f, 0.9f);
				C2.set(X).mul(0.5f).add(s * 0.7f, -1.3f, 0.3f);
			}
			case CROSS -> {
				if (c < 2) {
					strike = weight(p);
					float z = ease(class_3532.method_15363((p - 0.18f) / 0.25f, 0.0f, 1.0f));
					X.set(s * 1.8f, -2.1f, -2.0f).lerp(TMP.set(-s * 1.6f, 0.9f, -2.7f), z);
					X.y += visual.aim.y * 2.5f;
					C1.set(s * 0.9f, 0.2f, 0.9f);
					C2.set(s * 1.2f, -1.4f, -0.6f).lerp(TMP.set(-s * 0.4f, -0.2f, -1.4f), z);
				} else {
					strike = 0.3f * hold(p);
				}
			}
			case CRUSH, SLAM -> {
				strike = p < 0.12f ? p / 0.12f
						: p < 0.75f ? 1.0f : 1.0f - ease((p - 0.75f) / 0.25f);
				float z = ease(class_3532.method_15363((p - 0.35f - 0.03f * pair) / 0.12f, 0.0f, 1.0f));
				X.set(s * (0.7f + 0.3f * pair), -2.4f + 0.3f * pair, 0.4f)
						.lerp(TMP.set(s * (0.5f + 0.35f * pair), 1.4f, -2.8f + 0.3f * pair), z);
				C1.set(s * 0.8f, 0.3f, 1.1f);
				C2.set(s * 1.1f, -2.0f, 1.0f).lerp(TMP.set(s * 1.0f, -0.6f, -1.5f), z);
			}
			case IMPALE -> {
				if (c < 2) {
					strike = p < 0.12f ? p / 0.12f
							: p < 0.80f ? 1.0f : 1.0f - ease((p - 0.80f) / 0.20f);
					thrust(visual, s, pair, 5.5f * reach(p * 1.15f));
				}
			}
			case DODGE, SIDESTEP_LEFT, SIDESTEP_RIGHT -> {
				// the arms swing back, away from the dodge
				strike = weight(p) * 0.85f;
				float dx = visual.motion == KaguneMotion.SIDESTEP_LEFT ? -1.4f
						: visual.motion == KaguneMotion.SIDESTEP_RIGHT ? 1.4f : s * 1.1f;
				X.set(dx, 1.35f, 1.8f);
				C1.set(s * 0.8f, 0.4f, 1.0f);
				C2.set(dx * 0.7f, 0.9f, 1.4f);
			}
			case REGEN -> {
				strike = hold(p) * 0.75f;
				X.set(-s * 0.35f, 0.25f + pair * 0.35f, -0.75f);
				C1.set(s * 1.05f, 0.25f, 0.55f);
				C2.set(s * 1.15f, 0.1f + pair * 0.25f, -0.45f);
			}
			default -> {
			}
		}

		// The crouch curve is passed only in the third person.
		limb(visual, c, chain, base, visual.firstPerson ? null : RIZE_CROUCH[pair],
				s,
				strike, recoil(visual, p, strike), 0.19f, 0.085f);
	}

	// ─────────────────────────────────────────────────────────────────
	//  YAMORI
	// ─────────────────────────────────────────────────────────────────

	private static void yamori(KaguneVisual visual, int c, Chain chain) {
		// chains 0 and 1 are the side arms; any further chain runs down the middle
		boolean reserve = c >= 2;
		// Middle chains use s = 1 for their curve but sx = 0 for mirrored offsets, so their poses
		// sit on the centre line.
		float s = reserve ? 1.0f : (c == 0 ? -1.0f : 1.0f);
		float[][] base = reserve ? YAMORI[1]
				: (visual.firstPerson ? behind(visual,
					YAMORI_VIEW, YAMORI[0]) : visual.kakuja ? YAMORI_ARMS : YAMORI[0]);
		float p = visual.motionProgress();
		float strike = 0.0f;

		A.set(base[0][0] * s, base[0][1], base[0][2]);

		float sx = reserve ? 0.0f : s;
		if (reserve) {
			GX.set(0.0f, -1.35f, -1.10f);
			GC1.set(0.0f, -1.20f, 0.60f);
			GC2.set(0.0f, -1.75f, -0.40f);
		} else {
			GX.set(-sx * 0.70f,
					0.05f + 0.04f * class_3532.method_15374(visual.age * 0.12f),
					-1.25f);
			GC1.set(sx * 1.35f, 0.25f, 0.75f);
			GC2.set(sx * 1.60f, -0.45f, -0.85f);
		}

		shell(visual, sx);

		switch (visual.motion) {
			// Because middle chains have s = 1, they join chain 1 in ATTACK_2's slash.
			case ATTACK_1 -> strike = slash(visual, p, s, 0, -1.0f);
			case ATTACK_2 -> strike = slash(visual, p, s, 0, +1.0f);
			case ATTACK_3 -> {
				float z = class_3532.method_15363(p * 1.7f, 0.0f, 1.0f);
				strike = weight(z);
				thrust(visual, s, 0, 3.4f * reach(z));
			}
			case HEAVY_ONE -> {
				if (c == 1) {
					float z = class_3532.method_15363(p * 1.6f - 0.2f, 0.0f, 1.0f);
					strike = weight(z);
					thrust(visual, s, 0, 4.6f * reach(z));
					wind(visual, wound(z));
				} else {
					strike = 0.3f * hold(p);
				}
			}
			case STAB -> {
				float z = stagger(p, c);
				strike = weight(z);
				thrust(visual, sx, 0, (reserve ? 4.2f : 4.8f) * reach(z));
				wind(visual, wound(z));
			}
			case FLURRY -> {
				// Lane -1 means the middle chains strike only on the last blow.
				float z = flurry(visual, reserve ? -1 : c, 2);
				if (z >= 0.0f) {
					strike = weight(z);
					thrust(visual, reserve ? 0.0f : s, 0,
							(flurryLast ? 4.0f : 3.2f) * reach(z));
					if (!flurryLast) fan(visual,
							FAN[(flurryBlow + c) % FAN.length] * 0.45f, 0.0f);
					wind(visual, 0.5f * wound(z));
				}
			}
			case GUARD -> {
				strike = hold(p);
				X.set(GX);
				C1.set(GC1);
				C2.set(GC2);
			}
			case GRAPPLE -> strike = reserve ? 0.0f : hooked(visual, s, 0);
			case SWEEP -> {
				strike = weight(p);
				// Chain 0 starts at angle 0, while chain 1 and the middle chains start at π.
				float ang = (reserve ? (float) Math.PI : c * (float) Math.PI)
						+ ease(class_3532.method_15363((p - 0.08f) / 0.8f, 0.0f, 1.0f)) * 6.2831855f;
				float radius = 3.8f * sweepReach(p);
				DIR.set(class_3532.method_15374(ang), 0.0f, class_3532.method_15362(ang));
				X.set(DIR).mul(radius).add(0.0f, reserve ? 0.1f : 0.5f, 0.0f);
				C1.set(DIR).mul(0.5f).add(A).add(0.0f, 0.15f, 0.25f);
				C2.set(DIR).mul(radius * 0.55f).add(0.0f, 0.45f, 0.0f);
			}
			case LAUNCH, GRAB, HOLD, THROW, HURL, FINISH, SQUEEZE, EXECUTE -> {
				strike = seize(visual, p, c, sx, 0, !reserve, 7.0f, 2.9f);
			}
			case CRUSH, SLAM -> {
				// come down from overhead onto a point in front
				strike = p < 0.12f ? p / 0.12f
						: p < 0.75f ? 1.0f : 1.0f - ease((p - 0.75f) / 0.25f);
				float z = ease(class_3532.method_15363((p - 0.20f) / 0.12f, 0.0f, 1.0f));
				X.set(sx * 0.9f, -2.3f, 0.3f)
						.lerp(TMP.set(sx * 0.6f, 1.4f, -2.6f), z);
				C1.set(sx * 0.7f, 0.4f, 1.1f);
				C2.set(sx * 1.0f, -1.9f, 1.0f)
						.lerp(TMP.set(sx * 0.9f, -0.6f, -1.4f), z);
			}
			case IMPALE -> {
				// only the first arm drives through
				if (c == 0) {
					strike = p < 0.12f ? p / 0.12f
							: p < 0.80f ? 1.0f : 1.0f - ease((p - 0.80f) / 0.20f);
					thrust(visual, s, 0, 5.5f * reach(Math.min(1.0f, p * 2.7f)));
				}
			}
			case DODGE, SIDESTEP_LEFT, SIDESTEP_RIGHT -> {
				strike = weight(p) * 0.85f;
				float dx = visual.motion == KaguneMotion.SIDESTEP_LEFT ? -1.5f
						: visual.motion == KaguneMotion.SIDESTEP_RIGHT ? 1.5f : sx * 1.2f;
				// swing behind the back
				X.set(dx, 1.4f, 1.9f);
				C1.set(sx * 0.9f, 0.4f, 1.1f);
				C2.set(dx * 0.75f, 0.9f, 1.5f);
			}
			case REGEN -> {
				strike = hold(p) * 0.75f;
				X.set(-sx * 0.4f, reserve ? -0.8f : 0.2f, -0.85f);
				C1.set(sx * 1.2f, 0.3f, 0.65f);
				C2.set(sx * 1.3f, -0.2f, -0.45f);
			}
			case QUAKE -> {
				// the arm comes down and stays planted through the press
				strike = p < 0.12f ? p / 0.12f
						: p < 0.70f ? 1.0f : 1.0f - ease((p - 0.70f) / 0.30f);
				float z = ease(class_3532.method_15363((p - 0.22f) / 0.10f, 0.0f, 1.0f));
				X.set(sx * 1.0f, -2.9f, 0.4f)
						.lerp(TMP.set(sx * 1.1f, 1.5f, -2.3f), z);
				C1.set(sx * 0.7f, 0.4f, 1.1f);
				C2.set(sx * 1.1f, -2.3f, 1.0f)
						.lerp(TMP.set(sx * 1.0f, -0.4f, -1.3f), z);
			}
			default -> {
			}
		}

		limb(visual, c, chain, base, visual.firstPerson ? null : YAMORI_CROUCH[reserve ? 1 : 0],
				s,
				strike, recoil(visual, p, strike), 0.15f, 0.06f);
	}

	private static final Vector3f[] WRAP_AT = new Vector3f[64];
	private static final float[] WRAP_LENGTH = new float[64];
	/** The share of the wrap's length that is wound around the leg. */
	private static float wrapFree;
	private static final Vector3f WRAP_END = new Vector3f();
	private static final float WOUND_FULL = 1.5f;
	private static final Vector3f WRAPPED = new Vector3f();
	private static int flurryBlow;
	private static boolean flurryLast;
	private static final float[] FAN = {-1.0f, 0.6f, -0.3f, 1.0f, -0.7f, 0.2f};
	private static final float[][] TOUKA_ARM = {
			{0.14f, 0.18f, 0.14f}, {0.28f, -0.05f, 0.2f}, {0.42f, -0.22f, 0.24f}, {0.52f, -0.15f, 0.26f},
	};
	private static final float[][] AYATO_ARM = {
			{0.22f, 0.12f, 0.15f}, {0.62f, -0.3f, 0.45f}, {1.2f, -0.45f, 0.5f}, {1.75f, -0.4f, 0.55f},
	};
	private static final float[][] ARM = new float[4][3];
	/** Jagged per-feather factors. */
	private static final float[] RAGGED = {0.6f, -0.8f, 0.1f, 0.9f, -0.4f, -0.1f, 0.7f, -0.9f, 0.3f, -0.6f, 1.0f,
			-0.2f, 0.5f};
	private static final float ARM_LENGTH = 0.5f;
	/** Twist applied to the current strike, set by wind() and spent by limb(). */
	private static float coil;

	static {
		for (int i = 0; i < 64; i++) {
			WRAP_AT[i] = new Vector3f();
		}
	}

	/**
	 * Lay the wrap out along the leg: a short lead down from the root, a coil
	 * around the leg, then the free rest of the length rising off it. The
	 * result is an arc-length table in WRAP_AT and WRAP_LENGTH.
	 */
	private static void legWrap(KaguneVisual v, float tip, float cover, float kick, float slack, float t) {
		// Point budget: 2 fixed points, 4 lead points and 32 coil points make 38, which leaves 26
		// for the free end, 64 in all. Changing the coil or the lead changes rest, and n must stay
		// below 64.
		int n = 0;
		WRAP_AT[n++].set(0.0f, 0.7f, 0.14f);
		WRAP_AT[n++].set(-0.05f, 0.76f, 0.2f);
		float r0 = 0.115f + slack - 0.015f * kick;
		float top = class_3532.method_16439(cover, 0.42f, 0.06f);
		float bottom = 0.64f;
		// With cover at 1 the coil turns through 2.5π, that is 1.25 turns.
		float end = 3.1415927f * (1.0f + 1.5f * cover);
		float drift = 0.35f * class_3532.method_15374(t * 0.017f) * class_3532.method_15374(t * 0.0041f + 1.0f)
				* (1.0f - kick);
		// the lead down to the top of the coil
		for (int k = 1; k <= 4; k++, n++) {
			leg(v, 0.0f, class_3532.method_16439(k / 4.0f, 0.04f, top), r0, WRAP_AT[n]);
		}
		// the coil around the leg
		int coils = 32;
		for (int k = 1; k <= coils; k++, n++) {
			float f = (float) k / coils;
			float a = f * end + drift * class_3532.method_15374(f * 3.1415927f);
			float sa = class_3532.method_15374(a);
			float r = r0 * (1.0f + 0.12f * Math.abs(class_3532.method_15374(2.0f * a)))
					* (1.0f + 0.05f * class_3532.method_15374(t * 0.11f - f * 8.0f));
			// Points with negative sine are pulled in to 62%, flattening one side of the coil.
			leg(v, -r * sa * (sa < 0.0f ? 0.62f : 1.0f), class_3532.method_16439(f, top, bottom),
					r * class_3532.method_15362(a), WRAP_AT[n]);
		}
		// Index of the last coil point (37 with the current budget).
		int wound = n - 1;
		float woundLength = 0.0f;
		for (int i = 1; i <= wound; i++) {
			woundLength += WRAP_AT[i].distance(WRAP_AT[i - 1]);
		}
		// the free end: along the ground a little, then hooking upward
		float free = Math.max(0.3f, 1.5f + tip - woundLength);
		float ground = Math.min(0.45f, free * 0.4f);
		float rise = Math.max(0.05f, free - ground);
		float hook = class_3532.method_16439(class_3532.method_15363((rise - 0.25f) / 1.2f, 0.0f, 1.0f), 0.8f, 2.7f);
		int rest = 64 - n;
		float step = free / rest;
		float x = 0.0f;
		float y = bottom;
		float z = -r0;
		for (int k = 1; k <= rest; k++, n++) {
			float s = k * step;
			float pitch = -0.8f * (1.0f - class_3532.method_15363(s / 0.15f, 0.0f, 1.0f))
					+ hook * (float) Math.pow(Math.max(0.0f, s - ground) / rise, 1.4);
			// The free end never rises above 0.71.
			y = Math.min(0.71f, y - class_3532.method_15374(pitch) * step);
			z -= class_3532.method_15362(pitch) * step;
			x -= 0.08f * step;
			// the kicked shape: straight up the leg
			float kx = -0.02f * s;
			float ky = bottom + s;
			float kz = -r0 * Math.max(0.0f, 1.0f - s / 0.2f) - 0.04f;
			// A kick of 1 gives the straight line up the leg, and 0 gives the hooked free end.
			leg(v, class_3532.method_16439(kick, x, kx), class_3532.method_16439(kick, y, ky),
					class_3532.method_16439(kick, z, kz), WRAP_AT[n]);
		}
		WRAP_LENGTH[0] = 0.0f;
		for (int i = 1; i < 64; i++) {
			WRAP_LENGTH[i] = WRAP_LENGTH[i - 1] + WRAP_AT[i].distance(WRAP_AT[i - 1]);
		}
		// This is the share of the arc length that ends at the last coil point; for example, 0.6
		// means the first 60% is wound. nishiki() then scales v.wound by the wrap.
		wrapFree = WRAP_LENGTH[wound] / WRAP_LENGTH[63];
		WRAP_END.set(WRAP_AT[wound]);
		v.wound = wrapFree;
	}

	/** Idle life for a free-standing whip: sway, breathing, and an occasional reach along the aim. */
	private static void alive(KaguneVisual v, float u, Vector3f p, float rx, float ry, float rz, float t) {
		// calm reaches 0 once flow or air reaches 1, which silences the sway and the bob.
		float calm = 1.0f - class_3532.method_15363(Math.max(v.flow, v.air), 0.0f, 1.0f);
		float sway = (0.24f * class_3532.method_15374(t * 0.031f) + 0.09f * class_3532.method_15374(t * 0.083f + 1.7f))
				* u * calm;
		float dx = p.x - rx;
		float dz = p.z - rz;
		float cs = class_3532.method_15362(sway);
		float sn = class_3532.method_15374(sway);
		// This rotates the point about the vertical through the root by the sway angle.
		p.x = rx + dx * cs - dz * sn;
		p.z = rz + dx * sn + dz * cs;
		float breathe = 1.0f + 0.03f * class_3532.method_15374(t * 0.1f - u * 2.0f);
		p.sub(rx, ry, rz).mul(breathe).add(rx, ry, rz);
		p.y += (0.16f * class_3532.method_15374(t * 0.047f + 0.6f) + 0.05f * class_3532.method_15374(t * 0.13f)) * u * u
				* calm;
		p.y += 0.6f * v.crouch * u;
		// The reach runs for the first 70 of every 260 ticks, offset by 37. It peaks at tick 35
		// and is weighted by u³, so mostly the tip moves.
		float since = (t + 37.0f) % 260.0f;
		if (since < 70.0f) {
			float w = class_3532.method_15374(3.1415927f * since / 70.0f) * u * u * u * 0.8f * calm;
			p.add(v.aim.x * w, v.aim.y * w, v.aim.z * w);
		}
	}

	/** A point in leg space, moved into body space. */
	private static void leg(KaguneVisual v, float x, float y, float z, Vector3f out) {
		v.legTurn.transform(out.set(x, y, z)).add(v.legPivot);
	}

	/** The point at share {@code u} of the wrap's arc length. */
	private static void wrapAt(float u, Vector3f out) {
		float want = u * WRAP_LENGTH[63];
		int i;
		for (i = 1; i < 63 && WRAP_LENGTH[i] < want; i++) {
		}
		float span = WRAP_LENGTH[i] - WRAP_LENGTH[i - 1];
		// A zero-length span takes its first point instead of dividing by zero.
		float f = span > 1e-05f ? class_3532.method_15363((want - WRAP_LENGTH[i - 1]) / span, 0.0f, 1.0f) : 0.0f;
		out.set(WRAP_AT[i - 1]).lerp(WRAP_AT[i], f);
	}

	// ─────────────────────────────────────────────────────────────────
	//  NISHIKI — one long whip
	// ─────────────────────────────────────────────────────────────────

	private static void nishiki(KaguneVisual visual, int c, Chain chain) {
		float[][] base = visual.firstPerson
				? NISHIKI[Math.min(c, NISHIKI.length - 1)] : NISHIKI_OUT;
		if (visual.firstPerson) {
			base = inView(base, 1.2f, 0.5f);
			// These overwrite the tip that inView() just moved, so only WORK[3][0] keeps its
			// inward scaling. This has to happen before behind(), which reads WORK.
			WORK[3][1] = 0.15f; WORK[3][2] = 1.0f;
			base = behind(visual, base, NISHIKI_OUT);
		}
		float s = -1.0f; // single whip; the mirror sign of its poses

		float p = visual.motionProgress();
		float strike = 0.0f;
		float kick = 0.0f;

		A.set(base[0][0], base[0][1], base[0][2]);

		GX.set(-0.95f * s, -0.55f + 0.05f * class_3532.method_15374(visual.age * 0.10f), -1.15f);
		GC1.set(1.30f * s, 0.95f, 0.60f);
		GC2.set(1.40f * s, 0.35f, -1.25f);

		shell(visual, s);

		switch (visual.motion) {
			case ATTACK_1 -> strike = whip(p, -1.30f * s, +1.30f * s, 3.2f);
			case ATTACK_2 -> strike = whip(p, +1.30f * s, -1.30f * s, 3.2f);
			case ATTACK_3, STING, VIPER -> {
				float z = class_3532.method_15363(p * (visual.motion == KaguneMotion.VIPER ? 3.0f : 2.4f), 0.0f, 1.0f);
				strike = weight(p);
				float reach = visual.motion == KaguneMotion.STING ? 5.6f
						: visual.motion == KaguneMotion.VIPER ? 5.0f : 3.8f;
				X.set(visual.aim).mul(reach * reach(z))
						.add(-0.25f * s, 0.30f, 0.0f);
				C1.set(0.0f, 0.9f, 1.3f);
				C2.set(-0.5f * s, -1.6f, 0.7f).lerp(X, 0.3f);
			}
			case FLURRY -> {
				// lashes left and right, the last blow a straight thrust
				float z = flurry(visual, 0, 1);
				if (z >= 0.0f) {
					if (flurryLast) {
						strike = weight(z);
						X.set(visual.aim).mul(5.4f * reach(z))
								.add(-0.25f * s, 0.30f, 0.0f);
						C1.set(0.0f, 0.9f, 1.3f);
						C2.set(-0.5f * s, -1.6f, 0.7f).lerp(X, 0.3f);
					} else {
						float way = flurryBlow % 2 == 0 ? 1.0f : -1.0f;
						strike = whip(z, -1.8f * way * s, 1.8f * way * s, 4.0f);
					}
				}
			}
			case GUARD -> {
				strike = hold(p);
				X.set(GX);
				C1.set(GC1);
				C2.set(GC2);
			}
			case GRAPPLE -> strike = hooked(visual, s, 0);
			case LAUNCH -> {
				strike = weight(p);
				float z = ease(class_3532.method_15363((p - 0.20f) / 0.20f, 0.0f, 1.0f));
				X.set(-0.3f * s, 1.4f, -1.6f)
						.lerp(TMP.set(-0.2f * s, -2.3f, -2.1f), z);
				C1.set(0.0f, 0.9f, 1.3f);
				C2.set(-0.6f * s, 0.9f, -0.3f).lerp(TMP.set(-0.6f * s, -1.2f, -0.8f), z);
			}
			case GRAB, HOLD, THROW, FINISH, COIL -> {
				boolean hold = visual.motion == KaguneMotion.HOLD
						|| visual.motion == KaguneMotion.COIL;
				strike = visual.motion == KaguneMotion.GRAB
						? weight(p) * 0.6f + 0.4f * class_3532.method_15363(p / 0.15f, 0.0f, 1.0f)
						: hold ? held(p)
								: visual.motion == KaguneMotion.FINISH
										? p < 0.65f ? 1.0f : 1.0f - ease((p - 0.65f) / 0.35f) : flung(p);
				float z = visual.motion == KaguneMotion.GRAB
						? grabReach(p, 7.0f, 2.9f)
						: visual.motion == KaguneMotion.HOLD ? 2.9f + 0.15f * class_3532.method_15374(
								visual.age * 0.5f)
								: visual.motion == KaguneMotion.COIL
										? 2.5f - 0.25f * Math.abs(class_3532.method_15374(visual.age * 0.25f))
										: visual.motion == KaguneMotion.FINISH
												? 2.9f + 2.0f * reach(Math.min(1.0f, p * 1.4f))
												: class_3532.method_16439(ease(class_3532.method_15363((p - 0.15f) / 0.3f, 0.0f, 1.0f)), 2.9f, 5.2f);
				X.set(visual.aim).mul(z).add(-0.25f * s, 0.10f, 0.0f);
				if (visual.motion == KaguneMotion.COIL) {
					// the tip trembles while it squeezes
					X.add(0.12f * class_3532.method_15374(visual.age * 0.9f),
							0.08f * class_3532.method_15362(visual.age * 0.7f), 0.0f);
				}
				C1.set(0.0f, 0.9f, 1.3f);
				C2.set(-0.5f * s, -1.4f, 0.6f).lerp(X, 0.3f);
			}
			case SLAM -> {
				strike = p < 0.75f ? 1.0f : 1.0f - ease((p - 0.75f) / 0.25f);
				float z = ease(class_3532.method_15363((p - 0.30f) / 0.15f, 0.0f, 1.0f));
				X.set(-0.3f * s, -2.6f, -0.6f)
						.lerp(TMP.set(-0.2f * s, 1.4f, -2.6f), z);
				C1.set(0.0f, 0.9f, 1.3f);
				C2.set(-0.6f * s, -2.2f, 0.6f).lerp(TMP.set(-0.5f * s, -0.6f, -1.4f), z);
			}
			case DODGE, SIDESTEP_LEFT, SIDESTEP_RIGHT -> {
				strike = weight(p) * 0.9f;
				float dx = visual.motion == KaguneMotion.SIDESTEP_LEFT ? -1.6f
						: visual.motion == KaguneMotion.SIDESTEP_RIGHT ? 1.6f : 0.8f * s;

				X.set(dx, 1.4f, 2.2f); // behind the shoulder
				C1.set(0.5f * s, 1.0f, 1.2f);
				C2.set(dx * 0.7f, 1.2f, 1.7f);
			}
			case REGEN -> {
				strike = hold(p) * 0.75f;
				X.set(-0.6f * s, 0.35f, -0.85f);
				C1.set(0.9f * s, 0.85f, 0.7f);
				C2.set(1.1f * s, 0.5f, -0.4f);
			}
			case WHIP -> strike = whip(p, -1.92f * s, 1.92f * s, 3.8f);
			// KICK only drives the leg wrap below; it sets no strike.
			case KICK -> kick = weight(p);
			case SPIN -> {
				strike = Math.min(1.0f, p / 0.1f) * (p < 0.85f ? 1.0f : 1.0f - ease((p - 0.85f) / 0.15f));
				float ang = (-1.92f + 6.2831855f * p) * s;
				DIR.set(class_3532.method_15374(ang), 0.0f, -class_3532.method_15362(ang));
				X.set(DIR).mul(3.2f).add(0.0f, 0.5f, 0.0f);
				C1.set(0.0f, 0.9f, 1.0f);
				C2.set(DIR).mul(1.6f).add(0.0f, 0.5f, 0.5f);
			}
			case VAULT -> {
				strike = weight(p);
				float z = ease(class_3532.method_15363(p / 0.3f, 0.0f, 1.0f));
				X.set(-0.3f * s, 0.6f, 1.6f).lerp(TMP.set(-0.2f * s, 1.7f, 0.9f), z);
				C1.set(0.0f, 0.9f, 1.3f);
				C2.set(-0.4f * s, 1.3f, 1.0f);
			}
			case SNARE -> {
				// the whip shoots out level along the heading, curling as it goes
				float z = class_3532.method_15363(p * 2.0f, 0.0f, 1.0f);
				strike = weight(p);
				DIR.set(visual.aim.x, 0.0f, visual.aim.z);
				if (DIR.lengthSquared() < 1.0e-4f) DIR.set(0.0f, 0.0f, -1.0f);
				DIR.normalize();
				float bow = 0.6f * s * bump(p, 0.6f, 0.25f);
				X.set(DIR).mul(5.0f * reach(z)).add(-0.25f * s + DIR.z * bow, 1.3f, -DIR.x * bow);
				C1.set(0.0f, 1.1f, 1.2f);
				C2.set(X).mul(0.45f).add(-0.3f * s, 0.5f, 0.3f);
			}
			default -> {
			}
		}

		float grow = grown(visual.deploy);
		float reveal = ease((visual.deploy - 0.5f) / 0.5f);
		float t = visual.age;
		float burst = (visual.motion == KaguneMotion.RELEASE ? 1.0f + 1.6f * (1.0f - p)
				: visual.motion == KaguneMotion.EVOLVE ? 1.0f + 3.0f * (1.0f - p) : 1.0f)
				+ 3.0f * visual.flinch; // the whip starts snapping when hurt
		// The stage length scales the rest curve about its root.
		float reach = visual.stage().length();

		// A kick winds the whip around the leg; it eases in fast and out slowly.
		float wantWrap = !visual.firstPerson && kick > 0.0f ? 1.0f : 0.0f;
		// The value lives on the visual and eases across calls: 35% of the gap per call going in,
		// 8% coming out.
		visual.cover += (wantWrap - visual.cover) * (wantWrap > visual.cover ? 0.35f : 0.08f);
		float wrap = visual.firstPerson ? 0.0f : ease(class_3532.method_15363(visual.cover, 0.0f, 1.0f));
		if (wrap > 0.001f) {
			// The tip grows with the stage ordinal, so later stages leave a longer free end.
			legWrap(visual, 0.55f + 0.3f * visual.stage().ordinal(), 1.0f, kick, 0.02f * visual.gait, visual.age);
			visual.wound = wrapFree * wrap;
		} else {
			visual.wound = 0.0f;
		}
		float ax = base[0][0], ay = base[0][1], az = base[0][2];
		// total is only read when wrap is at least 0.5, which means legWrap() ran in this call.
		float total = WRAP_LENGTH[63];
		for (int i = 0; i < chain.n; i++) {
			float u = (float) i / (chain.n - 1);
			float rank = u * grow;
			bezier(base, 1.0f, rank, IDLE);
			IDLE.sub(ax, ay, az).mul(reach).add(ax, ay, az);
			if (!visual.firstPerson) alive(visual, u, IDLE, ax, ay, az, t);

			float free = 1.0f; // 0 where the whip is wound around the leg
			if (wrap > 0.001f) {
				wrapAt(rank, WRAPPED);
				free = class_3532.method_16439(wrap, 1.0f,
						class_3532.method_15363((u - wrapFree) / (1.0f - wrapFree + 0.001f), 0.0f, 1.0f));
				IDLE.lerp(WRAPPED, wrap);
			}

			// SEG records lengths before reveal, waves and movement are added, so relength() pulls
			// the chain back to the rest shape's segment lengths.
			SEG[i] = i == 0 ? 0.0f : IDLE.distance(PREV);
			PREV.set(IDLE);

			if (reveal < 1.0f) {
				TMP.set(0.0f, 0.12f, 1.0f).normalize().mul(4.7f * rank).add(ax, ay, az);
				IDLE.lerp(TMP, 1.0f - reveal);
			}

			float wave = 0.13f * (float) Math.pow(rank, 1.1) * burst * free;
			// Fractional golden-ratio multiples give each chain its own pace in [0.84, 1.16);
			// chain 1 runs at about 1.04.
			float pace = 0.84f + 0.32f * ((c * 0.618034f) % 1.0f);
			IDLE.add(wave * class_3532.method_15374(t * 0.08f * pace + c * 2.3f + u * 2.5f),
					wave * 0.5f * class_3532.method_15374(t * 0.06f * pace + c * 3.0f + u * 2.0f),
					wave * 0.6f * class_3532.method_15362(t * 0.05f * pace + c * 1.6f + u * 1.8f));

			if (wrap < 0.5f && visual.air > 0.01f) {
				TMP.set(0.18f * s * (1.0f - u), -0.15f * rank, 2.3f * rank).add(ax, ay, az);
				IDLE.lerp(TMP, visual.air * (1.0f - 0.4f * visual.flow));
			} else if (wrap >= 0.5f && free > 0.0f && (visual.air > 0.01f || visual.flow > 0.0f)) {
				// the free end of a wound whip trails behind the leg
				float trail = (u - wrapFree) * total * grow;
				TMP.set(-0.06f * trail + 0.12f * trail * class_3532.method_15374(visual.stride * 0.3f - u * 5.0f),
						-0.25f * trail - 0.5f * trail * visual.air, 0.95f * trail).add(WRAP_END);
				IDLE.lerp(TMP, Math.max(visual.flow * 0.85f, visual.air * 0.8f) * Math.min(1.0f, free * 3.0f));
			}

			// short periodic flicks along the whip
			float cycle = (t + c * 71.0f) % 95.0f;
			if (cycle < 12.0f) {
				float k = class_3532.method_15374((float) Math.PI * cycle / 12.0f) * 0.25f * u * u * free;
				IDLE.add(k * class_3532.method_15374(u * 7.0f - cycle * 1.3f),
						k * 0.4f * class_3532.method_15362(u * 6.0f - cycle), 0.0f);
			}

			// running streams the whip out behind, shaking along it
			if (wrap < 0.5f && visual.flow > 0.0f) {
				TMP.set(0.0f, -0.05f, 1.0f).normalize().mul(4.3f * rank).add(ax, ay, az);
				TMP.add((0.15f * u + 0.55f * u * u) * class_3532.method_15374(visual.stride * 0.3f - u * 3.4f),
						0.10f * u * class_3532.method_15374(visual.stride * 0.6f - u * 2.2f) - 0.08f * u * u, 0.0f);
				IDLE.lerp(TMP, visual.flow * 0.85f);
			}

			chain.target[i].set(IDLE);
			// Glue acts only on the wound part, and is zero until the whip is revealed.
			chain.glue[i] = 0.85f * (1.0f - free) * reveal * wrap;
		}

		// Guard blending runs before relength(), so it is length-corrected. The strike blend comes
		// after and relies on slacken() instead.
		guard(visual, chain, s);
		relength(chain);
		if (strike > 0.0f) {
			// a strike loosens the whip from the leg
			for (int i = 0; i < chain.n; i++) chain.glue[i] *= 1.0f - strike;
			slacken(chain, s);
			for (int i = 0; i < chain.n; i++) {
				float u = (float) i / (chain.n - 1);
				bezier(A, C1, C2, X, u, STRIKE);
				chain.target[i].lerp(STRIKE, strike);
			}
		}
	}

	private static float whip(float p, float from, float to, float reach) {
		// The angle turns from from to to while p runs from 0.08 to 0.58.
		float ang = class_3532.method_16439(ease(class_3532.method_15363((p - 0.08f) / 0.5f, 0.0f, 1.0f)), from, to);
		float r = reach * sweepReach(p);
		DIR.set(class_3532.method_15374(ang), 0.0f, -class_3532.method_15362(ang));
		X.set(DIR).mul(r).add(0.0f, 0.45f, 0.0f);
		C1.set(0.0f, 0.9f, 1.0f);
		C2.set(DIR).mul(r * 0.5f).add(0.0f, 0.5f, 0.5f);
		return weight(p);
	}

	/**
	 * Handle the actions where a chain catches something.
	 *
	 * @param catcher whether this chain does the grabbing
	 * @param far     how far the arm reaches
	 * @param held    how far out it holds the catch
	 */
	private static float seize(KaguneVisual visual, float p, int c, float s, int pair,
			boolean catcher, float far, float held) {
		// Every branch sets X, C1 and C2, directly or through thrust() or rear(), before returning
		// a strike weight. The default branch returns 0 and leaves them alone.
		switch (visual.motion) {
			case LAUNCH -> {
				float z = ease(class_3532.method_15363((p - 0.20f - 0.03f * pair) / 0.20f, 0.0f, 1.0f));
				X.set(s * (0.6f + 0.2f * pair), 1.5f, -1.4f)
						.lerp(TMP.set(s * (0.3f + 0.2f * pair), -2.4f + pair * 0.3f, -2.3f), z);
				X.y += visual.aim.y * 0.8f;
				C1.set(s * 0.9f, 0.6f, 0.8f);
				C2.set(s * 1.0f, 1.2f, -0.6f).lerp(TMP.set(s * 0.9f, -0.8f, -1.2f), z);
				return weight(p) * (catcher ? 1.0f : 0.8f);
			}
			case GRAB, DEVOUR, EXECUTE -> {
				if (catcher) {
					thrust(visual, s * 0.6f, pair, grabReach(p, far,
							visual.motion == KaguneMotion.DEVOUR ? 1.2f : held));
					return weight(p) * 0.6f + 0.4f * class_3532.method_15363(p / 0.15f, 0.0f, 1.0f);
				}
				rear(visual, s, pair, c);
				return 0.6f * class_3532.method_15363(p / 0.4f, 0.0f, 1.0f);
			}
			case HOLD -> {
				if (catcher) {
					thrust(visual, s * 0.6f, pair, held
							+ 0.15f * class_3532.method_15374(visual.age * 0.5f + c));
					X.add(0.08f * class_3532.method_15374(visual.age * 0.7f + c * 2.0f),
							0.06f * class_3532.method_15362(visual.age * 0.6f + c), 0.0f);
					return held(p);
				}
				rear(visual, s, pair, c);
				return 0.75f * held(p);
			}
			case THROW -> {
				if (catcher) {
					float z = ease(class_3532.method_15363((p - 0.15f) / 0.3f, 0.0f, 1.0f));
					thrust(visual, s * 0.6f, pair, class_3532.method_16439(z, held, 5.5f));
					X.y -= 0.9f * class_3532.method_15374((float) Math.PI * z);
					return flung(p);
				}
				thrust(visual, s, pair, 3.0f * reach(p));
				return 0.6f * weight(p);
			}
			case HURL -> {
				if (catcher) {
					float z = ease(class_3532.method_15363((p - 0.40f) / 0.35f, 0.0f, 1.0f));
					thrust(visual, s * 0.6f, pair, class_3532.method_16439(
							z, far * 0.6f * Math.max(0.15f, reach(Math.min(1.0f, p * 2.4f))), 5.0f));
					X.y -= 1.4f * class_3532.method_15374((float) Math.PI * z);
					return weight(p);
				}
				rear(visual, s, pair, c);
				return 0.5f * weight(p);
			}
			case REND, SQUEEZE -> {
				// SQUEEZE pulses the gripping chains
				float squeeze = visual.motion == KaguneMotion.SQUEEZE
						? 0.5f + 0.5f * class_3532.method_15374(visual.age * 0.35f) : 0.0f;
				if (catcher) {
					thrust(visual, s * (0.6f - 0.35f * squeeze), pair, held
							+ 0.15f * class_3532.method_15374(visual.age * 0.5f + c));
					X.add(0.08f * class_3532.method_15374(visual.age * 0.7f + c * 2.0f),
							0.06f * class_3532.method_15362(visual.age * 0.6f + c), 0.0f);
					return held(p);
				}
				if (visual.motion == KaguneMotion.SQUEEZE) {
					thrust(visual, 0.0f, pair, held * 0.9f);
					X.y -= 1.1f - 0.5f * squeeze;
					return 0.8f * held(p);
				}
				// the other chains stab repeatedly at the catch
				float a = (visual.motionAge + c * 3.0f) % 12.0f / 12.0f;
				thrust(visual, s, pair, held * (0.35f + 0.75f * bump(a, 0.45f, 0.35f)));
				X.y -= 0.5f;
				return 0.8f * held(p);
			}
			case FINISH -> {
				if (catcher) {
					thrust(visual, s * 0.6f, pair, held);
					X.x += s * 1.3f * ease(class_3532.method_15363((p - 0.48f) / 0.20f, 0.0f, 1.0f));
					return p < 0.60f ? 1.0f : 1.0f - ease((p - 0.60f) / 0.40f);
				}
				float z = class_3532.method_15363(p * 1.6f - 0.04f * c, 0.0f, 1.0f);
				thrust(visual, s, pair, (held + 0.8f) * reach(z));
				wind(visual, wound(z));
				return weight(z);
			}
			default -> {
				return 0.0f;
			}
		}
	}

	/** Set a non-catching chain back and to the side while the others hold. */
	private static void rear(KaguneVisual visual, float s, int pair, int c) {
		float sit = 0.12f * class_3532.method_15374(visual.age * 0.3f + c * 1.7f);
		if (visual.firstPerson) {
			// pushed out to the side, clear of the view
			X.set(s * (1.7f + 0.3f * pair), -0.5f + 0.3f * pair + sit, 0.2f);
		} else {
			X.set(s * (1.2f + 0.3f * pair), -1.6f + 0.3f * pair + sit, 0.2f - 0.2f * pair);
		}
		C1.set(s * 0.8f, 0.2f, 0.8f);
		C2.set(s * 1.4f, -0.6f + 0.2f * pair, 0.5f);
	}

	/** The grab's reach: out to {@code far}, then pulled back to {@code held}. */
	private static float grabReach(float p, float far, float held) {
		if (p < 0.40f) {
			// The floor of 1 keeps the tip at least 1 out while reach() dips negative during the
			// pull-back.
			return Math.max(1.0f, far * reach(p * 0.95f));
		}
		return class_3532.method_16439(ease((p - 0.40f) / 0.5f), far, held);
	}

	/** A held catch keeps full weight until the very end. */
	private static float held(float p) {
		return p < 0.94f ? 1.0f : 1.0f - ease((p - 0.94f) / 0.06f);
	}

	/** A throw keeps full weight until the release, then lets go. */
	private static float flung(float p) {
		return p < 0.60f ? 1.0f : 1.0f - ease((p - 0.60f) / 0.40f);
	}

	/**
	 * Build an arm's chain targets: its idle curve with writhing, flicks and
	 * movement, then blended toward the strike curve by {@code strike}.
	 */
	private static void limb(KaguneVisual v, int c, Chain chain, float[][] curve, float[][] crouched, float side,
			float strike, float recoil, float writhe, float speed) {
		float grow = grown(v.deploy);
		float unfurl = ease((v.deploy - 0.5f) / 0.5f);
		float p = v.motionProgress();
		float t = v.age;
		float phase = c * 1.9f;
		// The per-chain pace works as in nishiki(): chain 1 is scaled by about 1.04.
		speed *= 0.84f + 0.32f * (c * 0.618034f % 1.0f);
		float thrash = 1.0f;
		if (v.motion == KaguneMotion.RELEASE) {
			thrash = 1.0f + 1.6f * (1.0f - p);
		} else if (v.motion == KaguneMotion.RAMPAGE) {
			thrash = 1.0f + 2.4f * weight(p);
		} else if (v.motion == KaguneMotion.EVOLVE) {
			thrash = 1.0f + 3.4f * (1.0f - p);
		}
		thrash += 3.0f * v.flinch;
		if (v.kakuja && v.half) {
			thrash += 1.1f;
		}
		float longer = v.stage().length();
		float rx = curve[0][0] * side, ry = curve[0][1], rz = curve[0][2];
		// pair is not clamped here, so RUN is indexed modulo its length.
		int pair = c / 2;
		for (int i = 0; i < chain.n; i++) {
			float u = (float) i / (chain.n - 1);
			float ue = u * grow;
			bezier(curve, side, ue, IDLE);
			// keep the root close to its socket
			float off = Math.max(0.0f, 1.0f - ue / 0.16f);
			IDLE.x = class_3532.method_16439(off * off, IDLE.x, rx);
			IDLE.y = class_3532.method_16439(off * off, IDLE.y, ry);
			float[] own = OWN[c % OWN.length];
			IDLE.add(side * own[0] * ue * ue, own[1] * ue * ue, own[2] * ue * ue);
			IDLE.sub(rx, ry, rz).mul(longer).add(rx, ry, rz);
			// SEG is measured on the grown, stage-scaled rest curve, before unfurling and
			// writhing.
			SEG[i] = i == 0 ? 0.0f : IDLE.distance(PREV);
			PREV.set(IDLE);
			if (unfurl < 1.0f) {
				TMP.set(side * 0.55f, -0.35f, 1.0f).normalize().mul(4.5f * ue).add(rx, ry, rz);
				IDLE.lerp(TMP, 1.0f - unfurl);
			}
			float amp = writhe * (float) Math.pow(ue, 1.2) * thrash;
			IDLE.add(amp * class_3532.method_15374(t * speed + phase + u * 3.2f),
					amp * 0.8f * class_3532.method_15374(t * speed * 0.82f + phase * 1.7f + u * 2.6f),
					amp * 0.6f * class_3532.method_15362(t * speed * 0.64f + phase * 0.6f + u * 2.1f));
			// the tip curls up and in
			if (u > 0.76f) {
				// hook grows from 0 at u = 0.76 to 0.42 · grow · (0.75 + 0.45 · the wave) at the
				// tip.
				float hook = (u - 0.76f) / 0.24f;
				hook = hook * hook * 0.42f * grow * (0.75f + 0.45f * class_3532.method_15374(t * 0.045f + phase));
				IDLE.add(-side * 0.45f * hook, 0.8f * hook, -0.2f * hook);
			}
			// an occasional flick, on a period of its own per arm
			float since = (t + c * 53.0f) % (110.0f + c * 37 % 60);
			if (since < 14.0f) {
				float flick = class_3532.method_15374((float) Math.PI * since / 14.0f) * 0.1f * u;
				IDLE.add(flick * class_3532.method_15374(u * 9.0f - since * 1.3f),
						flick * 0.6f * class_3532.method_15362(u * 8.0f - since * 1.1f), 0.0f);
			}
			if (crouched != null && v.crouch > 0.01f) {
			}
			if (v.gait > 0.01f) {
				float carried = v.gait * (1.0f - 0.6f * v.flow) * u;
				IDLE.add(0.26f * carried * class_3532.method_15374(v.stride * 0.5f - u * 2.4f + phase * 0.3f),
						0.13f * carried * class_3532.method_15362(v.stride - u * 1.8f),
						0.1f * carried * class_3532.method_15374(v.stride * 0.5f - u * 1.2f));
			}
			if (recoil > 0.0f) {
				IDLE.add(side * 0.35f * recoil * u, -0.35f * recoil * u, 0.45f * recoil * u);
			}
			if (v.air > 0.01f) {
				TMP.set(side * 1.0f, -0.95f + 0.55f * pair, 0.55f).normalize().mul(4.4f * ue).add(rx, ry, rz);
				TMP.add(0.0f, -0.45f * u * u * u, 0.0f);
				IDLE.lerp(TMP, v.air * 0.6f * (1.0f - 0.5f * v.flow));
			}
			if (v.brace > 0.01f) {
				TMP.set(side * (1.1f + 0.35f * pair), 0.75f, 0.3f - 0.25f * pair).normalize().mul(4.4f * ue)
						.add(rx, ry, rz);
				IDLE.lerp(TMP, ease(v.brace) * 0.85f);
			}
			if (v.flow > 0.0f) {
				// running: trail along this pair's arc, wagging, tilted by the lean
				float[][] arc = RUN[pair % RUN.length];
				float m = 1.0f - ue;
				float w1 = 3.0f * m * m * ue;
				float w2 = 3.0f * m * ue * ue;
				float w3 = ue * ue * ue;
				// Bernstein weights with the first point left out, so the running arc starts at
				// the root.
				float x = arc[0][0] * w1 + arc[1][0] * w2 + arc[2][0] * w3;
				float y = arc[0][1] * w1 + arc[1][1] * w2 + arc[2][1] * w3;
				float z = arc[0][2] * w1 + arc[1][2] * w2 + arc[2][2] * w3;
				float wag = v.stride * 0.3f - u * 2.6f + pair * 0.9f;
				float wide = 0.15f * u + 0.75f * u * u;
				float bob = (0.08f * u + 0.3f * u * u) * class_3532.method_15362(v.stride * 0.6f - u * 2.0f + c * 1.3f);
				x = side * x + wide * class_3532.method_15374(wag);
				y += bob;
				float sin = class_3532.method_15374(v.lean);
				float cos = class_3532.method_15362(v.lean);
				// This rotates the arc about the x axis by the lean, then scales it by the stage
				// length about the root.
				TMP.set(x, y * cos + z * sin, z * cos - y * sin).mul(longer).add(rx, ry, rz);
				IDLE.lerp(TMP, v.flow * 0.92f);
			}
			chain.target[i].set(IDLE);
		}
		// As in nishiki(), guard comes before relength() and the strike after it.
		guard(v, chain, side);
		relength(chain);
		if (strike > 0.0f) {
			slacken(chain, side);
			for (int i = 0; i < chain.n; i++) {
				float u = (float) i / (chain.n - 1);
				bezier(A, C1, C2, X, u, STRIKE);
				if (coil > 0.0f) {
					// twist the strike curve into a corkscrew around the aim
					float r = coil * 0.34f * class_3532.method_15374((float) Math.PI * u);
					float phi = u * 5.5f * (float) Math.PI * (side < 0.0f ? -1.0f : 1.0f);
					float cs = class_3532.method_15362(phi);
					float sn = class_3532.method_15374(phi);
					STRIKE.add(E1.x * cs * r + E2.x * sn * r,
							E1.y * cs * r + E2.y * sn * r,
							E1.z * cs * r + E2.z * sn * r);
				}
				chain.target[i].lerp(STRIKE, strike);
			}
		}
		// Reset here so a wind() twist applies to this limb only.
		coil = 0.0f;
	}

	/**
	 * Bow the strike curve's controls out until the curve is about as long as
	 * the arm, so a short strike doesn't crush the chain.
	 */
	private static void slacken(Chain chain, float side) {
		// The rest length comes from SEG, so this must run after this chain's idle pass has filled
		// SEG.
		float rest = 0.0f;
		for (int i = 1; i < chain.n; i++) {
			rest += SEG[i];
		}
		BOW.set(X).sub(A);
		float chord = BOW.length();
		if (chord > 0.0001f) {
			BOW.div(chord);
		} else {
			BOW.set(0.0f, 0.0f, -1.0f);
		}
		// bow direction: down, back and outward, perpendicular to the chord
		float bx = side * 0.4f;
		float by = -1.0f;
		float bz = 0.7f;
		float along = bx * BOW.x + by * BOW.y + bz * BOW.z;
		// This removes the chord component, leaving the bow perpendicular to the chord.
		BOW.set(bx - BOW.x * along, by - BOW.y * along, bz - BOW.z * along);
		if (BOW.lengthSquared() < 0.0001f) {
			// The fallback is reached only when the preferred bow runs along the chord.
			BOW.set(side == 0.0f ? 1.0f : side, 0.0f, 0.0f);
		}
		BOW.normalize();
		for (int k = 0; k < 8; k++) {
			// The length estimate is the mean of the chord and the control-polygon length. Each
			// pass pushes both controls out by the shortfall, and the loop stops once within 0.04
			// of 97% of the rest length or after 8 passes.
			float length = 0.5f * (A.distance(X) + A.distance(C1) + C1.distance(C2) + C2.distance(X));
			float need = rest * 0.97f - length;
			if (need <= 0.04f) {
				return;
			}
			C1.add(BOW.x * need, BOW.y * need, BOW.z * need);
			C2.add(BOW.x * need, BOW.y * need, BOW.z * need);
		}
	}

	/** Restore each segment to its idle length, keeping its direction. */
	private static void relength(Chain chain) {
		// WAS keeps each target as it was before being rewritten. Each direction therefore comes
		// from the unmoved shape, while each position chains from the already moved node before
		// it.
		WAS.set(chain.target[0]);
		for (int i = 1; i < chain.n; i++) {
			TMP.set(chain.target[i]).sub(WAS);
			WAS.set(chain.target[i]);
			float length = TMP.length();
			if (length > 1e-05f) {
				chain.target[i].set(TMP).mul(SEG[i] / length).add(chain.target[i - 1]);
			}
		}
	}

	/** Each chain a touch behind the one before it. */
	private static float stagger(float p, int c) {
		// At p = 0.5, chain 0 is at 0.57 and chain 2 at 0.50.
		return class_3532.method_15363(p * 1.14f - c * 0.035f, 0.0f, 1.0f);
	}

	/**
	 * When a chain delivers its blow: with {@code n} chains, chain {@code c}
	 * occupies its own overlapping slice of the motion.
	 *
	 * @return the chain's position inside its own strike
	 */
	private static float barrage(float p, int c, int n) {
		float span = 0.46f;
		// With n = 4 the starts are 0, 0.18, 0.36 and 0.54. Each strike lasts 0.46, so the last
		// one ends exactly at p = 1.
		float start = n <= 1 ? 0.0f : (1.0f - span) * c / (n - 1);
		return class_3532.method_15363((p - start) / span, 0.0f, 1.0f);
	}

	/**
	 * The cadence of a flurry: blows spaced by the type's interval, chain
	 * {@code c} taking every {@code n}-th blow and all taking the last.
	 * Sets flurryBlow and flurryLast for the blow found.
	 *
	 * @param c this chain's lane, or -1 to take only the last blow
	 * @param n the number of lanes
	 * @return the chain's position in its current blow, or -1 if it is resting
	 */
	static float flurry(KaguneVisual v, int c, int n) {
		KaguneType type = v.kind.type();
		int every = KaguneMotion.flurryEvery(type);
		int hits = KaguneMotion.flurryHits(type);
		float t = v.motionAge;
		float found = -1.0f;
		flurryLast = false;
		for (int b = 0; b < hits; b++) {
			boolean last = b == hits - 1;
			// && binds tighter than ||, so the last blow is always taken; an earlier blow is taken
			// only when its lane b % n matches c.
			if (last || c >= 0 && b % n == c) {
				// With every = 4, an ordinary blow spans 10 ticks, and blow b's window opens at 3
				// + 4b - 3.8 = 4b - 0.8. The last blow spans 12.4.
				float span = (last ? 2.6f : 2.0f) * every + 2.0f;
				float q = (t - (3 + b * every - 0.38f * span)) / span;
				if (q >= 0.0f && q <= 1.0f) {
					// When windows overlap, the later blow wins. If none is found, flurryBlow
					// keeps its old value, which callers read only when the result is at least 0.
					found = q;
					flurryBlow = b;
					flurryLast = last;
				}
			}
		}
		return found;
	}

	static float flurryBeat(KaguneVisual v) {
		return flurry(v, 0, 1);
	}

	/** Shift the strike sideways across the aim and down. */
	private static void fan(KaguneVisual v, float across, float up) {
		// aim × down is horizontal and sideways. An aim straight up or down falls back to +x.
		DIR.set(v.aim).cross(TMP.set(0.0f, -1.0f, 0.0f));
		if (DIR.lengthSquared() < 0.0001f) {
			DIR.set(1.0f, 0.0f, 0.0f);
		}
		DIR.normalize().mul(across);
		X.add(DIR).add(0.0f, -up, 0.0f);
		// DIR.mul() also scales DIR itself; DIR is not read again afterwards.
		C2.add(DIR.mul(0.4f));
	}

	/** Tilt the guard pose with the look, and push it out on a parry or jolt. */
	private static void shell(KaguneVisual v, float side) {
		// The lift is clamped to ±0.7 and then scaled by 0.9, so it is at most ±0.63.
		float up = class_3532.method_15363(v.aim.y, -0.7f, 0.7f) * 0.9f;
		GX.y += up;
		GC2.y += 0.6f * up;
		GX.add(side * 0.7f * v.parry, -0.2f * v.parry, 0.4f * v.guardJolt - 1.2f * v.parry);
		GC2.add(side * 0.35f * v.parry, 0.0f, 0.25f * v.guardJolt - 0.6f * v.parry);
	}

	/** Blend the chain toward the guard pose, leaving the strike curve untouched. */
	private static void guard(KaguneVisual v, Chain chain, float side) {
		if (v.guard <= 0.0f) {
			return;
		}
		KEEP_X.set(X);
		KEEP_C1.set(C1);
		KEEP_C2.set(C2);
		X.set(GX);
		C1.set(GC1);
		C2.set(GC2);
		// The guard controls are bowed using this chain's SEG as well.
		slacken(chain, side);
		float g = ease(v.guard);
		for (int i = 0; i < chain.n; i++) {
			bezier(A, C1, C2, X, (float) i / (chain.n - 1), STRIKE);
			chain.target[i].lerp(STRIKE, g);
		}
		X.set(KEEP_X);
		C1.set(KEEP_C1);
		C2.set(KEEP_C2);
	}

	private static float hold(float p) {
		return p < 0.08f ? p / 0.08f : p < 0.92f ? 1.0f : 1.0f - ease((p - 0.92f) / 0.08f);
	}

	/** How far a chain that isn't striking right now pulls back. */
	private static float recoil(KaguneVisual visual, float p, float strike) {
		if (visual.motion == KaguneMotion.FLURRY) {
			return strike <= 0.05f ? 0.4f * hold(p) : 0.0f;
		}
		if (visual.motion == KaguneMotion.STAB || visual.motion == KaguneMotion.BARRAGE) {
			return strike <= 0.05f ? 0.6f * weight(p) : 0.0f;
		}
		boolean crush = visual.motion == KaguneMotion.ATTACK_1
				|| visual.motion == KaguneMotion.ATTACK_2;
		// In ATTACK_1 and ATTACK_2, the arm that is not slashing (strike 0) pulls back by
		// weight(p).
		return crush && strike <= 0.0f ? weight(p) : 0.0f;
	}

	/**
	 * Reach for the hook point, if there is one, by briefly aiming at it.
	 *
	 * @return 1 while hooked, else 0
	 */
	private static float hooked(KaguneVisual visual, float s, int pair) {
		if (!visual.hookPoint(HOOK)) return 0.0f;
		float reach = HOOK.length();
		// thrust() reads visual.aim, so the aim points at the hook for that one call and is
		// restored right after.
		HOOK_AIM.set(visual.aim);
		// The 0.01 floor keeps the division finite when the hook point is at the origin.
		visual.aim.set(HOOK).div(Math.max(0.01f, reach));
		thrust(visual, s, pair,
				reach * visual.hookOut());
		visual.aim.set(HOOK_AIM);
		return 1.0f;
	}

	/** Drive the strike tip straight out along the aim by {@code len}. */
	private static void thrust(KaguneVisual visual, float s, int pair, float len) {
		if (visual.firstPerson) {
			TMP.set(s * 1.0f, 0.55f + pair * 0.20f, 0.10f);
			X.set(visual.aim).mul(len).add(s * 0.35f, 0.45f + pair * 0.15f, 0.0f);
			C1.set(s * 1.3f, 0.8f, 0.9f);
			C2.set(X).sub(TMP).mul(0.4f).add(TMP).add(s * 0.5f, 0.25f, 0.2f);
			return;
		}
		TMP.set(s * 0.38f, 0.05f + pair * 0.30f, -0.05f);
		X.set(visual.aim).mul(len).add(TMP).add(s * (0.20f + 0.1f * pair), (pair - 1.0f) * 0.22f, 0.0f);
		C1.set(s * 0.9f, 0.2f, 0.9f);
		// arch grows over len 0 to 3; len 1.5 gives 0.5.
		float arch = Math.min(1.0f, Math.abs(len) / 3.0f);
		C2.set(X).sub(TMP).mul(0.35f).add(TMP).add(s * 0.45f, -(1.5f - pair * 0.35f) * arch, 0.2f);
	}

	/**
	 * A cut across the body from the {@code mine} side; arms on the other
	 * side don't take part.
	 */
	private static float slash(KaguneVisual visual, float p, float s, int pair, float mine) {
		// s and mine are both exactly ±1, so the comparison is exact, and arms on the other side
		// return 0.
		if (s != mine) return 0.0f;
		float w = ease(class_3532.method_15363((p - 0.05f) / 0.4f, 0.0f, 1.0f));
		// peak is 0 at both ends of the cut and 1 halfway through.
		float peak = class_3532.method_15374((float) Math.PI * w);
		if (visual.chop) {
			// chopping blow: brought down from overhead
			X.set(mine * (0.9f + pair * 0.3f), -2.8f + pair * 0.4f, 0.5f)
					.lerp(TMP.set(mine * (0.25f + 0.2f * pair), 1.0f, -2.5f), w);
			X.z -= 0.6f * peak + (visual.firstPerson ? 1.1f : 0.0f);
			X.y += visual.aim.y * 1.2f;
			C1.set(mine * 0.6f, -0.5f, 0.9f);
			C2.set(C1).lerp(X, 0.55f).add(0.0f, -0.9f * (1 - w), 0.3f);
			return p < 0.06f ? p / 0.06f : p < 0.7f ? 1.0f : 1.0f - ease((p - 0.7f) / 0.3f);
		}
		X.set(mine * 1.6f, -1.5f + pair * 0.6f, -1.0f)
				.lerp(TMP.set(-mine * 1.2f, 0.7f + pair * 0.3f, -1.6f), w);
		X.z -= peak + (visual.firstPerson ? 1.1f : 0.0f);
		X.y += visual.aim.y * 1.2f;
		C1.set(mine * 0.6f, 0.4f, 0.85f);
		C2.set(C1).lerp(X, 0.55f).add(0.0f, -0.3f, 0.0f);
		return p < 0.06f ? p / 0.06f : p < 0.7f ? 1.0f : 1.0f - ease((p - 0.7f) / 0.3f);
	}

	// ─────────────────────────────────────────────────────────────────
	//  WINGS — Touka and Ayato
	// ─────────────────────────────────────────────────────────────────

	/**
	 * One chain of a wing: index 0 of each wing is its arm, the rest are
	 * feathers growing out along the arm.
	 */
	private static void wing(KaguneVisual visual, int c, Chain chain) {
		// Only Ayato and Touka reach this method, so exactly one of dead and big is true.
		boolean dead = visual.kind == KaguneKind.AYATO;
		boolean big = visual.kind == KaguneKind.TOUKA;
		int feathers = feathers(visual.kind);
		int perWing = feathers + 1;
		// With 8 feathers, chains 0–8 are wing 0 and chains 9–17 are wing 1; chain 9 is wing 1's
		// arm.
		int wing = c / perWing;
		int w = c % perWing - 1; // -1 = the arm
		// Touka's wing 0 is on the +1 side and is the main wing; Ayato's wing 0 is on the -1 side.
		float s = big ? (wing == 0 ? 1.0f : -1.0f) : (wing == 0 ? -1.0f : 1.0f);
		boolean main = big && wing == 0;
		float p = visual.motionProgress();
		float t = visual.age;

		float splay = 1.0f;  // feather splay
		float oscGain = 1.0f; // flutter amount
		float aimPull = 0.0f;  // pull toward the aim
		float retract = 0.0f; // pull back behind
		float stretch = 1.0f;

		switch (visual.motion) {
			case ATTACK_1, ATTACK_2 -> {
				// alternating strokes: this wing reaches on its swing's side
				boolean swing = visual.count() < 2
						|| (visual.motion == KaguneMotion.ATTACK_1) == (wing == 0);
				aimPull = swing ? 0.75f * bump(p, 0.42f, 0.40f) : 0.0f;
			}
			case ATTACK_3, WING_SLASH -> {
				float pulse = bump(p, 0.4f, 0.4f);
				aimPull = 0.85f * pulse;
				stretch = 1.0f + 0.20f * pulse;
			}
			case FLURRY -> {
				// With a single arm, lane 0 of 1 takes every blow.
				float s2 = flurry(visual, visual.count() < 2 ? 0 : wing,
						visual.count() < 2 ? 1 : 2);
				float blow = s2 >= 0 ? bump(s2, 0.38f, 0.36f) : 0.0f;
				// the wings follow their blow, and hover between blows
				aimPull = (flurryLast ? 0.95f : 0.82f)
						* (s2 >= 0 ? blow : 0.22f + 0.12f * class_3532.method_15374(
								visual.age * 0.4f + wing * (float) Math.PI));
				stretch = 1.0f + (flurryLast ? 0.32f : 0.20f) * (s2 >= 0 ? blow : 0.12f);
				oscGain = 2.4f;
				splay = 1.15f + 0.18f * (flurryLast ? 1.0f
						: class_3532.method_15374(visual.age * 0.45f));
			}
			case GUARD, REGEN -> {
				float z = hold(p);
				aimPull = 0.65f * z;
				splay = 0.75f;
				oscGain = 1.6f;
			}
			case THROW, SLAM, LAUNCH -> {
				float z = bump(p, 0.4f, 0.4f);
				aimPull = 0.9f * z;
				stretch = 1.0f + 0.22f * z;
				splay = 1.0f + 0.15f * z;
				oscGain = 1.0f + 1.5f * z;
			}
			case GRAB, HOLD -> {
				float z = visual.motion == KaguneMotion.GRAB
						? class_3532.method_15363(p / 0.4f, 0.0f, 1.0f) : held(p);
				aimPull = 0.62f * z;
				splay = 1.0f - 0.20f * z;
				oscGain = 1.0f + 1.2f * z;
			}
			case FINISH -> {
				float z = bump(p, 0.45f, 0.35f);
				aimPull = (0.62f + 0.33f * z) * (p < 0.7f ? 1.0f : 1.0f - ease((p - 0.7f) / 0.3f));
				splay = 0.85f;
				stretch = 1.0f + 0.30f * z;
				oscGain = 1.0f + 2.5f * z;
			}
			case DODGE, DASH, SIDESTEP_LEFT, SIDESTEP_RIGHT -> {
				// the wings sweep back with the dash
				retract = 0.82f * weight(p);
				splay = 1.18f;
				oscGain = 2.4f;
			}
			case RELEASE -> oscGain = 1.0f + 2.0f * (1 - p);
			case EVOLVE -> {
				oscGain = 1.0f + 3.5f * (1 - p);
				splay = 1.0f + 0.30f * (1 - p);
				stretch = 1.0f + 0.20f * (1 - p);
			}
			case VOLLEY -> {
				float z = bump(p, 0.35f, 0.35f);
				splay = 1.0f + 0.20f * z;
				stretch = 1.0f + 0.15f * z;
				aimPull = 0.50f * z;
			}
			case STORM -> {
				float z = weight(p);
				splay = 1.0f + 0.25f * z;
				stretch = 1.0f + 0.15f * z;
				oscGain = 1.0f + 2.5f * z;
				aimPull = 0.25f * z;
			}
			case RUSH -> {
				retract = 0.90f * weight(p);
				splay = 0.85f;
				oscGain = 2.6f;
			}
			case AIR_STEP -> {
				float z = bump(p, 0.3f, 0.3f);
				splay = 1.0f + 0.35f * z;
				retract = 0.50f * z;
				stretch = 1.0f + 0.10f * z;
				oscGain = 1.0f + 1.5f * z;
			}
			case BACKSTEP -> {
				// back with the leap, then forward
				retract = 0.75f * bump(p, 0.15f, 0.15f);
				aimPull = 0.70f * bump(p, 0.42f, 0.25f);
				splay = 1.10f;
				oscGain = 2.0f;
			}
			case TWIN_VOLLEY -> {
				float zA = bump(p, 0.25f, 0.20f), zB = bump(p, 0.60f, 0.20f);
				float zw = visual.count() < 2 ? Math.max(zA, zB) : (wing == 0 ? zA : zB);
				aimPull = 0.55f * zw;
				splay = 1.0f + 0.20f * zw;
				stretch = 1.0f + 0.15f * zw;
			}
			case FEATHER_RING -> {
				float z = weight(p);
				splay = 1.0f + 0.55f * z;
				stretch = 1.0f + 0.20f * z;
				oscGain = 1.0f + 3.0f * z;
			}
			case BIND -> {
				float z = bump(p, 0.3f, 0.3f);
				aimPull = 0.60f * z;
				splay = 1.0f - 0.15f * z;
				stretch = 1.0f + 0.20f * z;
			}
			case LANCE -> {
				// three quick reaches
				float rise = Math.max(bump(p, 0.20f, 0.12f),
						Math.max(bump(p, 0.42f, 0.12f), bump(p, 0.64f, 0.12f)));
				aimPull = 0.70f * rise;
				stretch = 1.0f + 0.25f * rise;
			}
			case RAIN -> {
				float z = weight(p);
				splay = 1.0f + 0.35f * z;
				stretch = 1.0f + 0.25f * z;
				oscGain = 1.0f + 2.0f * z;
				aimPull = 0.30f * bump(p, 0.20f, 0.20f);
			}
			case DIVE -> {
				// tucked back on the way down, opening to brake
				float under = ease(class_3532.method_15363((p - 0.45f) / 0.15f, 0.0f, 1.0f));
				retract = 0.75f * (1.0f - under) * weight(p);
				splay = 1.0f + 0.30f * under * weight(p);
			}
			default -> {
			}
		}

		// feathers bristle when hurt
		oscGain += 4.0f * visual.flinch;

		// running sweeps the wings back
		if (visual.flow > 0.0f) {
			retract = Math.max(retract, 0.45f * visual.flow);
			oscGain *= 1.0f + 2.5f * visual.flow;
		}

		float furl = 0.0f;
		// sitting folds the wings only while nothing else owns the pose
		float seat = visual.motion == KaguneMotion.NONE
				&& visual.guard < 0.05f ? ease(visual.sit) : 0.0f;
		float deploy = ease(visual.air) * (1.0f - 0.5f * visual.flow) * (1.0f - seat);
		splay *= (1.0f - 0.35f * furl - 0.45f * seat)
				* (1.0f + 0.28f * deploy);
		stretch *= (1.0f - 0.14f * furl - 0.22f * seat)
				* (1.0f + 0.06f * deploy);
		oscGain *= (1.0f - 0.60f * seat) * (1.0f + 0.8f * deploy);

		// Touka's wings stir with activity and breathe slowly
		float stir = big
				? class_3532.method_15363(0.2f + visual.flow + 0.8f * visual.air + 0.4f * visual.gait
						+ 0.6f * visual.flinch + (visual.motion != KaguneMotion.NONE ? 0.8f : 0.0f), 0.0f, 1.6f)
				: 1.0f;
		float flutter = big ? class_3532.method_15374(t * 0.1f) * (1.0f - 0.7f * visual.flow) : 0.0f;
		splay *= 1.0f + 0.03f * flutter;
		stretch *= 1.0f + 0.035f * flutter;

		// The arm: half way from the shoulder toward its rest curve, mirrored per side.
		float[][] rest = dead ? AYATO_ARM : TOUKA_ARM;
		for (int i = 0; i < 4; i++) {
			// Points 1–3 sit half way between the shoulder and their rest point. Touka's tip x is
			// 0.14 + (0.52 - 0.14) · 0.5 = 0.33 before mirroring.
			float arm = i == 0 ? 1.0f : 0.5f;
			ARM[i][0] = (rest[0][0] + (rest[i][0] - rest[0][0]) * arm) * s;
			ARM[i][1] = rest[0][1] + (rest[i][1] - rest[0][1]) * arm;
			ARM[i][2] = rest[0][2] + (rest[i][2] - rest[0][2]) * arm;
		}
		if (big) {
			if (main) {
				ARM[1][1] -= 0.15f;
				ARM[2][1] -= 0.22f;
				ARM[3][1] -= 0.12f;
				ARM[2][0] *= 1.15f;
				ARM[3][0] *= 1.20f;
			} else {
				ARM[1][1] -= 0.05f;
				ARM[2][1] -= 0.10f;
			}
		}
		// Splay widens only the two outer points.
		ARM[2][0] *= splay;
		ARM[3][0] *= splay;
		// first person swings the wings out to the sides of the view
		if (visual.firstPerson) {
			// Each pull acts on the result of the earlier ones, so the guard, applied last, has
			// the final say.
			pull(2, s * 1.5f, -0.70f, 0.35f, 0.55f);
			pull(3, s * 1.7f, -0.90f, 0.45f, 0.55f);
		}
		if (aimPull > 0.0f) {
			pull(2, s * 0.50f + visual.aim.x * 1.3f, -0.30f + visual.aim.y * 1.3f, visual.aim.z * 1.3f, aimPull);
			pull(3, s * 0.25f + visual.aim.x * 2.4f, visual.aim.y * 2.4f, visual.aim.z * 2.4f, aimPull);
		}
		if (retract > 0.0f) {
			pull(2, s * 0.50f, -0.30f, 1.3f, retract);
			pull(3, s * 0.60f, 0.10f, 2.3f, retract);
		}
		if (furl > 0.0f) {
			pull(2, s * 0.45f, -0.05f, 0.55f, 0.45f * furl);
			pull(3, s * 0.55f, 0.20f, 1.0f, 0.50f * furl);
		}
		// sitting tucks the tips in toward the body
		if (seat > 0.0f) {
			pull(2, s * 0.40f, 0.15f, 0.5f, 0.60f * seat);
			pull(3, s * 0.50f, 0.55f, 0.9f, 0.65f * seat);
		}
		// guard brings both tips in front
		if (visual.guard > 0.0f) {
			float g = ease(visual.guard);
			pull(2, s * 0.95f, -0.45f + 0.5f * visual.aim.y, -0.55f - 0.6f * visual.parry, g);
			pull(3, s * (0.14f + 0.9f * visual.parry),
					-0.25f + 0.9f * visual.aim.y,
					-1.35f - 0.8f * visual.parry + 0.4f * visual.guardJolt, g);
		}

		// the arm grows out before the feathers open
		float grow = ease(Math.min(1.0f, visual.deploy * 1.5f));
		float unfurl = ease((visual.deploy - 0.45f) / 0.55f);

		if (w < 0) {
			for (int i = 0; i < chain.n; i++) {
				bezier(ARM, 1.0f, (float) i / (chain.n - 1) * grow, IDLE);
				chain.target[i].set(IDLE);
			}
			return;
		}

		// f runs from 0 at the first feather to 1 at the last, so there must be more than one
		// feather.
		float f = (float) w / (feathers - 1);
		float sweep = (big ? 0.10f + 0.45f * f : 0.14f + 0.86f * f) * grow;
		bezier(ARM, 1.0f, sweep, A);
		// The tangent is a difference ±0.06 along the arm, held inside [0, 1] at the ends.
		bezier(ARM, 1.0f, Math.min(1.0f, sweep + 0.06f), TMP);
		bezier(ARM, 1.0f, Math.max(0.0f, sweep - 0.06f), C1);
		E1.set(TMP).sub(C1);
		// Fallback for when the arm has almost no length.
		if (E1.lengthSquared() < 1.0e-8f) E1.set(s, 0.0f, 0.0f);
		E1.normalize();

		if (big) {
			if (main) {
				// main wing: low and long, climbing up and outward along the arm
				float vx = s * (0.50f + 1.0f * f);
				float vy = -(1.45f - 1.30f * f);
				float vz = 0.55f + 0.12f * class_3532.method_15374(f * (float) Math.PI);
				DIR.set(vx, vy, vz).normalize();
			} else {
				// the smaller wing
				float vx = s * (0.34f + 0.60f * f);
				float vy = -(1.10f - 0.70f * f);
				float vz = 0.45f;
				DIR.set(vx, vy, vz).normalize();
			}
		} else {
			// outward-down at the shoulder to up-and-out at the tip, jagged per feather for Ayato
			float var = dead ? RAGGED[w % RAGGED.length] : 0.0f;
			DIR.set(s * (0.75f + 0.60f * f + 0.12f * var), -(0.45f - 1.15f * f) + 0.15f * var, 0.45f + 0.15f * f - 0.10f * var).normalize();
		}
		// closed feathers lie along the arm; open ones turn to their direction
		E2.set(E1).lerp(DIR, unfurl).normalize();
		float len;
		if (big) {
			if (main) {
				len = 2.35f - 0.30f * f - 0.55f * f * f;
			} else {
				len = 1.25f - 0.50f * f;
			}
		} else {
			len = (dead ? 1.9f : 2.3f) * (0.68f + 0.45f * class_3532.method_15374((float) Math.PI * (0.12f + 0.72f * f))); // short root, long middle, shorter tip

			if (dead) len *= 0.9f + 0.2f * RAGGED[(w * 5 + 3) % RAGGED.length];
		}
		// A closed feather keeps 25% of its length.
		len *= stretch * (0.25f + 0.75f * unfurl) * grow;
		float amp = dead ? 0.014f : big ? 0.03f * stir : 0.075f;
		// Touka's feathers flutter nearly in step
		float phase = big ? 0.45f : 1.0f;
		for (int i = 0; i < chain.n; i++) {
			float u = (float) i / (chain.n - 1);
			IDLE.set(E2).mul(len * u).add(A);
			IDLE.z += (big ? (w % 2 == 0 ? 0.15f : -0.03f) * u + 0.22f * u * u * (0.4f + 0.6f * f)
					: 0.110f * u * u + (w % 2 == 0 ? 0.060f : -0.060f) * (0.3f + 0.7f * u)) * len;
			if (big) {
				IDLE.y -= 0.12f * u * u * len * (1.0f - f * 0.4f);
				IDLE.x += s * 0.04f * u * u * len * f;
				IDLE.y -= 0.050f * flutter * u * u * len;
			} else {
				IDLE.y -= 0.100f * u * u * len * (1.0f - f);
			}
			IDLE.y += (0.32f * furl + 0.50f * seat) * u * u * len - 0.18f * deploy * u * len * (1.0f - f);
			IDLE.z += (0.18f * furl + 0.25f * seat) * u * len;
			float flap = visual.gait * (1.0f - 0.6f * visual.flow) * (1.0f - seat);
			IDLE.y += 0.05f * flap * u * len * class_3532.method_15374(visual.stride * 2.0f + f * 1.2f);
			IDLE.x += s * 0.03f * flap * u * len * class_3532.method_15374(visual.stride + f);
			if (big) {
				// Touka's ripple runs along the feather within its plane
				float lick = 0.045f * stir * len * (float) Math.pow(u, 1.5) * (0.7f + 0.3f * oscGain);
				float wave = class_3532.method_15374(u * 7.0f - t * 0.42f * (0.55f + 0.45f * Math.min(1.0f, stir))
						+ w * 0.45f);
				IDLE.add(-E2.z * s * lick * wave,
						0.25f * lick * class_3532.method_15362(u * 5.0f - t * 0.30f + w),
						E2.x * s * lick * wave);
			}
			float osc = amp * oscGain * u;
			IDLE.add(osc * class_3532.method_15374(t * 0.45f + w * 1.7f * phase + u * 5.0f),
					osc * 0.8f * class_3532.method_15374(t * 0.37f + w * 2.3f * phase + u * 4.0f),
					osc * 0.6f * class_3532.method_15362(t * 0.31f + w * phase + u * 3.0f));
			chain.target[i].set(IDLE);
		}
	}

	/** Move one arm control point part of the way toward a target. */
	private static void pull(int point, float x, float y, float z, float amount) {
		// An amount of 1 lands on the target; 0 leaves the point where it is.
		ARM[point][0] += (x - ARM[point][0]) * amount;
		ARM[point][1] += (y - ARM[point][1]) * amount;
		ARM[point][2] += (z - ARM[point][2]) * amount;
	}

	// ─────────────────────────────────────────────────────────────────
	//  The motion language
	// ─────────────────────────────────────────────────────────────────

	private static float weight(float p) {
		// This ramps to 1 by 0.15, holds until 0.62, then eases to 0 at 1; p = 0.81 gives 0.5.
		if (p < 0.15f) return p / 0.15f;
		return p < 0.62f ? 1.0f : 1.0f - ease((p - 0.62f) / 0.38f);
	}

	/** Pull back, then drive through and settle — the shape that makes a punch read. */
	private static float reach(float p) {
		// This dips to -0.24 at 0.26, overshoots to 1.09 at 0.38, then ripples down to exactly 1
		// at 0.62.
		if (p < 0.26f) {
			float w = p / 0.26f;
			return -0.24f * (1.0f - (1 - w) * (1 - w));
		}
		if (p < 0.38f) {
			float w = (p - 0.26f) / 0.12f;
			return -0.24f + 1.33f * w * w;
		}
		if (p < 0.62f) {
			float w = (p - 0.38f) / 0.24f;
			return 1.0f + 0.09f * class_3532.method_15362(w * (float) Math.PI * 2.5f) * (1 - w);
		}
		return 1.0f;
	}

	/** The twist of a strike: wound up during the pull-back, gone soon after the drive. */
	private static float wound(float p) {
		// This eases to 1 at 0.26, then falls linearly back to 0 at 0.34.
		if (p < 0.26f) {
			return ease(p / 0.26f);
		}
		return p < 0.34f ? 1.0f - (p - 0.26f) / 0.08f : 0.0f;
	}

	/** Set the twist for the next limb() and the axes it twists around. */
	private static void wind(KaguneVisual v, float tension) {
		// Call this after the case's thrust() and fan() and before limb(), which spends the twist
		// and resets coil to 0.
		coil = tension;
		if (tension > 0.0f) {
			E1.set(v.aim).cross(TMP.set(0.0f, -1.0f, 0.0f));
			if (E1.lengthSquared() < 1.0e-4f) E1.set(1.0f, 0.0f, 0.0f);
			E1.normalize();
			// E2 = aim × E1, so E1 and E2 span the plane across the aim that the corkscrew turns
			// in.
			v.aim.cross(E1, E2).normalize();
		}
	}

	/** The grapple's reach: a short wait, a fast shot out, a hold, then a pull back. */
	private static float grappleReach(float p) {
		// Holds 0.1 until 0.15, goes out to 1 by 0.40, holds until 0.55, then falls back to 0.1 at
		// 1.
		if (p < 0.15f) return 0.10f;
		if (p < 0.40f) {
			float w = (p - 0.15f) / 0.25f;
			return 0.10f + 0.90f * (1.0f - (1 - w) * (1 - w) * (1 - w));
		}
		return p < 0.55f ? 1.0f : 1.0f - 0.9f * ease((p - 0.55f) / 0.45f);
	}

	/** A sweep that grows out from the body instead of starting at full reach. */
	private static float sweepReach(float p) {
		// Grows from 0.3 at p = 0 to 1 at p = 0.3.
		return 0.3f + 0.7f * ease(class_3532.method_15363(p / 0.3f, 0.0f, 1.0f));
	}

	/**
	 * Holds the first-person Rize peek at its widest while set, for looking the peek over in
	 * development; the peek's own state keeps updating underneath.
	 */
	public static boolean devPeek;

	/** Where a motion's blow lands, as a share of the motion: its impact tick over its duration. */
	static float hitAt(KaguneMotion motion) {
		// NONE has no duration; it and every motion without an impact tick land at 0.
		return motion.duration() > 0 ? (float) motion.impact() / motion.duration() : 0.0f;
	}

	/** A thrust's drive starts this share of the motion before its blow lands, or at 0. */
	private static float driveFrom(float hit) {
		return Math.max(0.0f, hit - 0.14f);
	}

	/** How far a thrust has been driven out: 0 before the drive, 1 from the hit on. */
	private static float drive(float t, float hit) {
		float from = driveFrom(hit);
		// The drive takes at least 0.06 of the motion, so a blow landing at 0 still comes out
		// over a moment. Ease-out: fast from the start, settling onto the hit.
		float w = class_3532.method_15363((t - from) / Math.max(0.06f, hit - from), 0.0f, 1.0f);
		return 1.0f - (1 - w) * (1 - w);
	}

	/**
	 * A thrust by motion progress {@code t}: driven out to land on the motion's hit, held 0.25
	 * past it, then drawn back to rest by the end. For LUNGE (hit 2 of 12) it is full from 0.17,
	 * holds until 0.42 and eases back by 1.
	 */
	static float strike(KaguneMotion motion, float t) {
		float hit = hitAt(motion);
		// The hold ends no later than 0.9, so there is always some of the motion left to recover.
		float hold = Math.min(0.9f, Math.max(hit, 0.06f) + 0.25f);
		return drive(t, hit) * (1.0f - ease((t - hold) / (1.0f - hold)));
	}

	/**
	 * The draw-back before a thrust: gathered over the start of the motion up to the drive, then
	 * spent as the drive comes in. Zero for a blow that lands within 0.14 of the start, which
	 * has no time to gather. RIPOSTE (hit 13 of 24) gathers until 0.40 and is spent by 0.54.
	 */
	static float strikeWind(KaguneMotion motion, float t) {
		float hit = hitAt(motion);
		float from = driveFrom(hit);
		if (from <= 0.0f) return 0.0f;
		float gather = class_3532.method_15374(class_3532.method_15363(t / from, 0.0f, 1.0f) * (float) (Math.PI / 2.0));
		return gather * (1.0f - drive(t, hit));
	}

	/**
	 * Corps' lunge after the beat, by motion age in ticks. Nothing until 8.36 (0.38 of the
	 * 22-tick motion), where the gather ends, so the lunge leaves the gathered pose without a
	 * jump. Driven out by 10.4, as the server shoves from tick 8 and checks the lunge's hit on
	 * ticks 10 and 11, then held; the caller fades it out with the rest of the motion.
	 */
	static float battementLunge(float age) {
		float w = class_3532.method_15363((age - 8.36f) / 2.04f, 0.0f, 1.0f);
		return 1.0f - (1 - w) * (1 - w);
	}

	/**
	 * The remise's opening jab by motion age in ticks: out and back within four ticks, landing on
	 * CONTRE's impact tick, so each renewed thrust (3 ticks apart) shows as a jab of its own.
	 */
	static float remiseJab(float age) {
		float hit = KaguneMotion.CONTRE.impact();
		return bump(age, hit, hit);
	}

	/**
	 * The remise's renewed lunge by motion age in ticks: it waits out the jab and the 3-tick gap
	 * to the next thrust, drives out from 3.5 to 6.5, holds until 10 and is drawn back by 16.
	 */
	static float remiseLunge(float age) {
		float out = class_3532.method_15363((age - 3.5f) / 3.0f, 0.0f, 1.0f);
		return (1.0f - (1 - out) * (1 - out)) * (1.0f - ease((age - 10.0f) / 6.0f));
	}

	/** 0 outside [at-halfWidth, at+halfWidth], eased to its peak inside. */
	private static float bump(float p, float at, float halfWidth) {
		// halfWidth must not be 0.
		float d = Math.abs(p - at) / halfWidth;
		return d >= 1.0f ? 0.0f : ease(1.0f - d);
	}

	/** How far a chain has grown out, never below a small floor. */
	static float grown(float deploy) {
		// Stays at 0.06 up to deploy 0.2 and reaches 1 from 0.75.
		return 0.06f + 0.94f * ease((deploy - 0.2f) / 0.55f);
	}

	/** Smoothstep, clamped to [0, 1]. */
	static float ease(float x) {
		x = class_3532.method_15363(x, 0.0f, 1.0f);
		return x * x * (3.0f - 2.0f * x);
	}

	/** Cubic through a rest curve, x scaled by {@code s}. */
	private static void bezier(float[][] curve, float s, float u, Vector3f out) {
		float m = 1.0f - u;
		float b0 = m * m * m, b1 = 3.0f * m * m * u;
		float b2 = 3.0f * m * u * u, b3 = u * u * u;
		out.set(
				(curve[0][0] * b0 + curve[1][0] * b1 + curve[2][0] * b2 + curve[3][0] * b3) * s,
				curve[0][1] * b0 + curve[1][1] * b1 + curve[2][1] * b2 + curve[3][1] * b3,
				curve[0][2] * b0 + curve[1][2] * b1 + curve[2][2] * b2 + curve[3][2] * b3);
	}

	private static void bezier(Vector3f a, Vector3f c1, Vector3f c2,
			Vector3f b, float u, Vector3f out) {
		float m = 1.0f - u;
		float b0 = m * m * m, b1 = 3.0f * m * m * u;
		float b2 = 3.0f * m * u * u, b3 = u * u * u;
		out.set(a.x * b0 + c1.x * b1 + c2.x * b2 + b.x * b3,
				a.y * b0 + c1.y * b1 + c2.y * b2 + b.y * b3,
				a.z * b0 + c1.z * b1 + c2.z * b2 + b.z * b3);
	}
}
