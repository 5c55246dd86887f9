package com.bratavo.ghoul;

import com.bratavo.BrataVo;
import com.bratavo.ccg.Wanted;
import com.bratavo.entity.CitizenEntity;
import com.bratavo.entity.GhoulEntity;
import com.bratavo.entity.InvestigatorEntity;
import com.bratavo.network.KaguneHookPayload;
import com.bratavo.network.KaguneMotionPayload;
import com.bratavo.network.KaguneSpearPayload;
import com.bratavo.registry.ModAttachments;
import com.bratavo.registry.ModSounds;
import com.bratavo.util.Tasks;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;
import java.util.function.BooleanSupplier;

import net.fabricmc.fabric.api.networking.v1.PlayerLookup;
import net.fabricmc.fabric.api.networking.v1.ServerPlayNetworking;
import net.minecraft.class_124;
import net.minecraft.class_1268;
import net.minecraft.class_1293;
import net.minecraft.class_1294;
import net.minecraft.class_1306;
import net.minecraft.class_1320;
import net.minecraft.class_1322;
import net.minecraft.class_1324;
import net.minecraft.class_1657;
import net.minecraft.class_1799;
import net.minecraft.class_2246;
import net.minecraft.class_2388;
import net.minecraft.class_2390;
import net.minecraft.class_2398;
import net.minecraft.class_243;
import net.minecraft.class_2561;
import net.minecraft.class_2680;
import net.minecraft.class_2960;
import net.minecraft.class_3218;
import net.minecraft.class_3222;
import net.minecraft.class_3414;
import net.minecraft.class_3417;
import net.minecraft.class_3419;
import net.minecraft.class_3532;
import net.minecraft.class_5134;
import net.minecraft.class_6880;

import org.joml.Vector3f;

/**
 * Kagune runtime: release and retract, the release gather, kakuja, attribute modifiers
 * and the effects that go with them.
 */
public final class Kagune {
	private Kagune() {}

	public static GhoulData data(class_1657 player) {
		// Creates the attachment on first access, so callers never get null.
		return player.getAttachedOrCreate(ModAttachments.GHOUL);
	}

	/** Whether the active kakuja occupies the player's off hand. Touka's only takes it
	 *  from a right-handed player. Spectators are exempt. */
	public static boolean offHandTaken(class_1657 player) {
		GhoulData data = data(player);
		if (!data.isKaguneActive() || !data.isKakujaActive() || player.method_7325()) return false;
		// Every kind but Touka takes the off hand whenever the kakuja is out.
		return data.getKind() != KaguneKind.TOUKA || player.method_6068() == class_1306.field_6183;
	}

	/** Clears what {@link #offHandTaken} has reclaimed. The stack is put into the
	 *  inventory, or dropped at the player's feet when there is no room. */
	public static void emptyOffHand(class_3222 player) {
		if (!offHandTaken(player)) return;
		class_1799 held = player.method_6079();
		if (held.method_7960()) return;
		// The slot is emptied before the stack is stored, so the stack is never held in two
		// places. It is dropped when the inventory does not take it.
		player.method_6122(class_1268.field_5810, class_1799.field_8037);
		if (!player.method_31548().method_7394(held)) player.method_7328(held, false);
		player.field_7498.method_7623();
	}

	public static final float KAKUJA_COST = 30f;
	public static final float KAKUJA_DRAIN = 3f;
	public static final float HALF_KAKUJA_DRAIN = 4f;
	/** Ticks a half kakuja holds before it can be left. */
	public static final int HALF_KAKUJA_HOLD = 300;
	public static final float ARM_KAKUJA_DRAIN = 3f;
	/** Length of the release gather in ticks, from an untrained to a fully mastered release. */
	public static final int GATHER_SLOW = 40;
	public static final int GATHER_FAST = 4;
	public static final int OUT_HOLD = 40; // ticks after a release before the kagune can be retracted
	public static final int IN_HOLD = 28;  // ticks after a retract before the next release
	/** RC a release costs. */
	public static final float RELEASE_COST = 8.0f;
	/** Ticks of exhaustion after the RC has run out. */
	public static final int EXHAUSTION_TICKS = 200;

	/**
	 * One entry per player UUID, created on first use and kept. t[1] == Long.MIN_VALUE means no
	 * gather is running; any other value is the tick the gather began. t[0] and t[2] start at
	 * Long.MIN_VALUE / 2, so `now - t` stays positive without overflow and the first press meets
	 * no cooldown.
	 */
	private static final Map<UUID, long[]> TOGGLES = new HashMap<UUID, long[]>(); // [0]=last retract,[1]=gather start,[2]=last release
	public static final double KAKUJA_SPEED = 0.03;
	public static final double KAKUJA_HIDE = 3d; // kakuja armor bonus
	public static final double NISHIKI_PLATE = 2.5; // extra kakuja armor for Nishiki
	public static final double NISHIKI_PLATE_REACH = 0.85;

	/** RC drain of the active kakuja, by phase, scaled by kind and level. */
	public static float kakujaDrain(GhoulData d) {
		float base;
		switch (d.kakujaPhase()) {
			case 1: base = ARM_KAKUJA_DRAIN; break;
			case 2: base = HALF_KAKUJA_DRAIN; break;
			default: base = KAKUJA_DRAIN; break;
		}
		// A half kakuja with both scales at 1 drains 4; any phase other than 1 or 2 pays the full
		// KAKUJA_DRAIN.
		return base * d.getKind().drainScale() * KaguneTraits.levelScale(d);
	}

	/** Forgets every player's release and retract ticks; they count world ticks, which start over in another world. */
	public static void clear() {
		TOGGLES.clear();
	}

	/** Ticks the release gather takes; mastery shortens it from GATHER_SLOW down to GATHER_FAST. */
	public static int gatherTicks(GhoulData d) {
		return Math.round(class_3532.method_16439(d.releaseMastery(), GATHER_SLOW, GATHER_FAST));
	}

	/**
	 * Release key: a ghoul retracts an active kagune or starts the release gather.
	 * Anyone else falls through to {@link #toggle}. The gather itself is
	 * progressed and resolved by {@link #tickGather}.
	 */
	public static void press(class_3222 player) {
		GhoulData d = data(player);
		// Non-ghouls, the dead, spectators and lost minds go through toggle. It gives non-ghouls
		// the not_ghoul hint and does nothing for the rest.
		if (!d.isGhoul() || !player.method_5805() || player.method_7325() || d.mindLost()) {
			toggle(player);
			return;
		}
		long now = player.method_37908().method_8510();
		// far in the past, without overflowing `now - t[i]`
		long[] t = TOGGLES.computeIfAbsent(player.method_5667(),
			k -> new long[]{Long.MIN_VALUE / 2, Long.MIN_VALUE, Long.MIN_VALUE / 2});
		if (d.isKaguneActive()) {
			// a half kakuja may refuse to be left
			if (d.isKakujaActive()) {
				if (kakujaHolds(player, d)) return;
				// Leaving the kakuja does not end this press. Unless the settle check below
				// returns, the same press also retracts the kagune. While the release is still
				// settling, the kakuja is gone but the kagune stays out.
				leaveKakuja(player, d);
			}
			// a fresh release has to settle before it can be retracted
			if (!freeRc(player) && now - t[2] < OUT_HOLD) {
				// The remaining ticks are rounded up to whole seconds of 20 ticks. Five ticks
				// after a release, 35 remain, shown as (35 + 19) / 20 = 2.
				int left = (int) ((OUT_HOLD - (now - t[2]) + 19) / 20);
				player.method_7353(class_2561.method_43469("message.bratavo.kagune_settling", left)
					.method_27692(class_124.field_1061), true);
				return;
			}
			toggle(player); // retract is always instant
			return;
		}
		// pressing again during the gather lets go of it
		if (t[1] != Long.MIN_VALUE) { t[1] = Long.MIN_VALUE; hint(player, "message.bratavo.kagune_let_go"); return; }
		int recovery = IN_HOLD;
		if (!freeRc(player) && now - t[0] < recovery) {
			// Same rounding for IN_HOLD: right after a retract 28 ticks remain, shown as 2
			// seconds; nine ticks later 19 remain, shown as 1.
			int left = (int) ((recovery - (now - t[0]) + 19) / 20);
			player.method_7353(class_2561.method_43469("message.bratavo.kagune_recover", left)
				.method_27692(class_124.field_1061), true);
			return;
		}
		// Exhaustion and RC are checked before a gather begins, so none is started that cannot
		// pay. toggle checks them again when the gather ends.
		if (d.isExhausted(now)) { hint(player, "message.bratavo.exhausted"); return; }
		if (!freeRc(player) && d.getRc() < RELEASE_COST) { hint(player, "message.bratavo.no_rc"); return; }
		int gather = freeRc(player) ? 0 : gatherTicks(d); // mastery hastens the gather too
		// At full mastery gatherTicks returns GATHER_FAST (4), so the gather is skipped; creative
		// passes 0 and skips it too. At half mastery the gather takes 22 ticks.
		if (gather <= GATHER_FAST) { toggle(player); return; } // fully trained → instant
		t[1] = now;
		player.method_51469().method_43128(null, player.method_23317(), player.method_23318(), player.method_23321(),
			ModSounds.HEARTBEAT, class_3419.field_15248, 0.8f, 0.8f);
		player.method_7353(class_2561.method_43471("message.bratavo.kagune_gather")
			.method_27692(class_124.field_1079), true);
	}

	/** Advances the release gather; it is cancelled when the ghoul dies, stops being one, or is hurt. */
	public static void tickGather(class_3222 player) {
		long[] t = TOGGLES.get(player.method_5667());
		if (t == null || t[1] == Long.MIN_VALUE) return;
		GhoulData d = data(player);
		long now = player.method_37908().method_8510();
		// The kagune can come out by another path, such as toggleKakuja calling toggle; the
		// pending gather is dropped then.
		if (!player.method_5805() || d.isKaguneActive() || !d.isGhoul()) { t[1] = Long.MIN_VALUE; return; }
		long age = now - t[1];
		int gather = gatherTicks(d);
		// a fresh hit from an attacker below 90% health lets go of the gather; the first ticks are spared
		if (player.field_6235 > 0 && player.method_6081() != null
			&& age > 2 && player.method_6032() < player.method_6063() * 0.9f && player.field_6235 == 9) {
			// With 20 max health the cutoff is 18, so a hit that leaves 18 or more keeps the
			// gather going.
			t[1] = Long.MIN_VALUE;
			hint(player, "message.bratavo.kagune_let_go");
			return;
		}
		// This is renewed every tick with a 3-tick duration, so the effect lasts only while the
		// gather runs and wears off within 3 ticks after it ends.
		player.method_6092(new class_1293(
			class_1294.field_5909, 3, 1, false, false, false));
		// One heartbeat every 10 ticks, louder and higher as the gather nears its end; Math.max
		// keeps a zero gather from dividing by zero. With a gather of 22 at age 20, the volume is
		// 0.7 + 0.3 * 20 / 22 ≈ 0.97.
		if (age % 10 == 0 && age > 0)
			player.method_51469().method_43128(null, player.method_23317(), player.method_23318(), player.method_23321(),
				ModSounds.HEARTBEAT, class_3419.field_15248,
				0.7f + 0.3f * age / Math.max(1, gather), 0.8f + 0.3f * age / Math.max(1, gather));
		// The release goes through toggle, which checks exhaustion and RC again and stamps t[2].
		// If the RC dropped during the gather, the player only gets the no_rc hint and nothing is
		// released.
		if (age >= gather) { t[1] = Long.MIN_VALUE; toggle(player); } // the release pays the RC
	}


	/** Server-side toggle: retracts an active kagune or releases it. Non-ghouls only get a hint. */
	public static void toggle(class_3222 player) {
		GhoulData d = data(player);
		if (!d.isGhoul() || !player.method_5805() || player.method_7325()) {
			if (!d.isGhoul()) hint(player, "message.bratavo.not_ghoul");
			return;
		}
		if (d.mindLost()) return;
		long now = player.method_37908().method_8510();
		// Same initial values as in press, since either method may create the entry first.
		long[] t = TOGGLES.computeIfAbsent(player.method_5667(),
			k -> new long[]{Long.MIN_VALUE / 2, Long.MIN_VALUE, Long.MIN_VALUE / 2});
		if (d.isKaguneActive()) {
			retract(player, false);
			// Starts the IN_HOLD recovery that press checks before the next release.
			t[0] = now;
			return;
		}
		if (d.isExhausted(player.method_37908().method_8510())) {
			hint(player, "message.bratavo.exhausted");
			return;
		}
		if (!freeRc(player) && d.getRc() < RELEASE_COST) {
			hint(player, "message.bratavo.no_rc");
			return;
		}
		release(player);
		// Starts the OUT_HOLD settle that press checks before a retract.
		t[2] = now;
		if (!freeRc(player)) {
			player.method_7322(1f); // a release costs a little hunger
			// The mastery hint fires when mastery crosses a tenth: 0.34 rounds to 3 and 0.35
			// rounds to 4.
			int before = Math.round(d.releaseMastery() * 10);
			d.addRelease();
			if (Math.round(d.releaseMastery() * 10) > before)
				hint(player, "message.bratavo.kagune_mastery");
		}
	}

	/** Creative players release and keep the kagune without RC. */
	public static boolean freeRc(class_1657 player) {
		return player.method_31549().field_7477;
	}

	/**
	 * This performs no checks of its own; callers check exhaustion and RC first. It pays
	 * RELEASE_COST unless the player is in creative.
	 */
	public static void release(class_3222 player) {
		GhoulData d = data(player);
		if (!freeRc(player)) d.addRc(-RELEASE_COST);
		d.setKaguneActive(true);
		tearsOut(player, d);
		Wanted.leaveShadow(player, d); // releasing ends the shadow
		applyModifiers(player, d);
		Body.fit(player, d);
		broadcastMotion(player, KaguneMotion.RELEASE);
		GhoulEvents.broadcastState(player, d);
		class_3218 world = player.method_51469();
		CitizenEntity.hear(world, player.method_19538(), 20.0);
		KaguneKind kind = d.getKind();
		world.method_43128(null, player.method_23317(), player.method_23318(), player.method_23321(),
			ModSounds.KAGUNE_RELEASE, class_3419.field_15248, 1.2f, 1.0f);
		world.method_43128(null, player.method_23317(), player.method_23318(), player.method_23321(),
			ModSounds.HEARTBEAT, class_3419.field_15248, 1.0f, 1.0f);
		world.method_43128(null, player.method_23317(), player.method_23318(), player.method_23321(),
			ModSounds.release(kind), class_3419.field_15248, 1.1f, 1.0f);
		if (kind == KaguneKind.NISHIKI) {
			// blood where the tail breaks out of the back
			class_243 tail = player.method_19538().method_1031(0, 0.95, 0)
				.method_1019(class_243.method_1030(0f, player.field_6283).method_1021(-0.3));
			world.method_14199(new class_2388(
				class_2398.field_11217, class_2246.field_10002.method_9564()), tail.field_1352, tail.field_1351, tail.field_1350,
				7, 0.08, 0.1, 0.08, 0.12);
		} else if (kind == KaguneKind.YAMORI) {
			yamoriBreaksOut(world, player);
		} else if (kind == KaguneKind.TOUKA) {
			toukaBreaksOut(world, player);
		} else if (kind == KaguneKind.AYATO) {
			ayatoBreaksOut(world, player, d);
		} else if (kind == KaguneKind.RIZE) {
			RizeMoves.breaksOut(world, player);
		} else {
			world.method_14199(dust(kind.glowColor(), 1.3f),
				player.method_23317(), player.method_23318() + 1.0, player.method_23321(),
				30, 0.45, 0.5, 0.45, 0.0);
			world.method_14199(class_2398.field_22248,
				player.method_23317(), player.method_23318() + 1.0, player.method_23321(),
				24, 0.6, 0.6, 0.6, 0.02);
			AbilityFx.signature(world, kind, player.method_19538().method_1031(0, 1.1, 0), 1.6f);
		}
	}

	/** Blood at the spine, then the two tendrils strike the ground on either side of a grounded player. */
	private static void yamoriBreaksOut(class_3218 world, class_3222 player) {
		class_243 fwd = class_243.method_1030(0f, player.field_6283);
		class_243 right = class_243.method_1030(0f, player.field_6283 + 90f);
		class_243 root = player.method_19538().method_1031(0, 0.85, 0).method_1019(fwd.method_1021(-0.22));
		class_2388 blood = new class_2388(class_2398.field_11217, class_2246.field_10002.method_9564());
		for (int side = -1; side <= 1; side += 2) {
			class_243 at = root.method_1019(right.method_1021(0.09 * side));
			world.method_14199(blood, at.field_1352, at.field_1351, at.field_1350, 4, 0.04, 0.06, 0.04, 0.1);
		}
		for (int side = 1; side >= -1; side -= 2) {
			final int s = side;
			// The two strikes land one tick apart, at 9 and 10 ticks. Each one checks again that
			// the player is alive, in the same world, grounded and with the kagune out, and reads
			// the body yaw at strike time so it follows a turn. `side` is not effectively final,
			// so the lambda takes the copy `s`.
			Tasks.later(world, side > 0 ? 9 : 10, () -> {
				if (!player.method_5805() || player.method_37908() != world || !data(player).isKaguneActive()
					|| !player.method_24828()) return;
				class_243 bodyFwd = class_243.method_1030(0f, player.field_6283);
				class_243 bodyRight = class_243.method_1030(0f, player.field_6283 + 90f);
				class_243 hit = player.method_19538().method_1019(bodyRight.method_1021(2.7 * s))
					.method_1019(bodyFwd.method_1021(0.35));
				Abilities.debris(world, hit, 14, 0.7);
				world.method_14199(class_2398.field_11203, hit.field_1352, hit.field_1351 + 0.1, hit.field_1350,
					3, 0.25, 0.02, 0.25, 0.01);
				world.method_43128(null, hit.field_1352, hit.field_1351, hit.field_1350, ModSounds.YAMORI_SMASH,
					class_3419.field_15248, 0.8f, s > 0 ? 0.85f : 0.78f);
			});
		}
	}

	/** Blood at the left shoulder blade and a short trail along the wing breaking out. */
	private static void toukaBreaksOut(class_3218 world, class_3222 player) {
		class_243 back = class_243.method_1030(0f, player.field_6283).method_1021(-1.0);
		class_243 left = class_243.method_1030(0f, player.field_6283 - 90f);
		class_243 root = player.method_19538().method_1031(0, 1.3, 0).method_1019(back.method_1021(0.22))
			.method_1019(left.method_1021(0.12));
		class_243 out = new class_243(0, 0.85, 0).method_1019(left.method_1021(0.4))
			.method_1019(back.method_1021(0.3)).method_1029();
		world.method_14199(new class_2388(class_2398.field_11217, class_2246.field_10002.method_9564()),
			root.field_1352, root.field_1351, root.field_1350, 6, 0.06, 0.06, 0.06, 0.1);
		for (int i = 1; i <= 5; i++) {
			class_243 p = root.method_1019(out.method_1021(0.32 * i));
			world.method_14199(dust(0xB0101C, 0.7f), p.field_1352, p.field_1351, p.field_1350, 1, 0.1, 0.1, 0.1, 0.0);
		}
	}

	/** Ayato's wings break out on the release cues: one wing at stage I, both later. */
	private static void ayatoBreaksOut(class_3218 world, class_3222 player, GhoulData d) {
		int[] at = MoveTiming.cue(KaguneKind.AYATO, KaguneMotion.RELEASE, "shot", 5, 11);
		// Read once at release; the delayed steps use this value even if the stage changes
		// meanwhile. When `both` is false, each side loop runs only for side = 1.
		boolean both = d.getStage() != KaguneStage.I;
		class_2388 blood = new class_2388(class_2398.field_11217, class_2246.field_10002.method_9564());
		for (int side = 1; side >= (both ? -1 : 1); side -= 2) {
			class_243 root = ayatoRoot(player, side);
			world.method_14199(blood, root.field_1352, root.field_1351, root.field_1350, 2, 0.03, 0.04, 0.03, 0.04);
		}
		world.method_43128(null, player.method_23317(), player.method_23318(), player.method_23321(),
			ModSounds.UKAKU_CRACKLE, class_3419.field_15248, 0.6f, 0.8f);
		Tasks.later(world, at[0], () -> {
			if (!player.method_5805() || player.method_37908() != world || !data(player).isKaguneActive()) return;
			class_243 back = class_243.method_1030(0f, player.field_6283).method_1021(-1.0);
			class_243 right = class_243.method_1030(0f, player.field_6283 + 90f);
			for (int side = 1; side >= (both ? -1 : 1); side -= 2) {
				class_243 root = ayatoRoot(player, side);
				class_243 out = new class_243(0, 0.85, 0).method_1019(right.method_1021(0.5 * side))
					.method_1019(back.method_1021(0.3)).method_1029();
				world.method_14199(blood, root.field_1352, root.field_1351, root.field_1350, 6, 0.04, 0.05, 0.04, 0.12);
				for (int i = 1; i <= 8; i++) {
					class_243 p = root.method_1019(out.method_1021(0.26 * i));
					world.method_14199(dust(i % 3 == 0 ? 0xA0141E : 0x1C2E6E, 0.75f - i * 0.04f),
						p.field_1352, p.field_1351, p.field_1350, 1, 0.05, 0.05, 0.05, 0.0);
				}
			}
			world.method_43128(null, player.method_23317(), player.method_23318(), player.method_23321(),
				ModSounds.UKAKU_FLAP, class_3419.field_15248, 0.8f, 1.15f);
		});
		// With a single cue, the second step follows 6 ticks after the first.
		Tasks.later(world, at.length > 1 ? at[1] : at[0] + 6, () -> {
			if (!player.method_5805() || player.method_37908() != world || !data(player).isKaguneActive()) return;
			class_243 back = class_243.method_1030(0f, player.field_6283).method_1021(-1.0);
			class_243 right = class_243.method_1030(0f, player.field_6283 + 90f);
			class_243 c = player.method_19538();
			class_2680 ground = world.method_8320(player.method_24515().method_10074());
			for (int side = 1; side >= (both ? -1 : 1); side -= 2) {
				for (int i = 0; i < 5; i++) {
					double r = 0.9 + i * 0.28;
					class_243 p = c.method_1019(back.method_1021(r * 0.7))
						.method_1019(right.method_1021(side * r * 0.8));
					class_243 v = back.method_1021(0.7).method_1019(right.method_1021(side * 0.8)).method_1029();
					// count 0: the offsets are the velocity of the puff
					world.method_14199(class_2398.field_11204, p.field_1352, c.field_1351 + 0.08, p.field_1350, 0,
						v.field_1352, 0.01, v.field_1350, 0.09);
					if (!ground.method_26215())
						world.method_14199(new class_2388(class_2398.field_11217, ground), p.field_1352,
							c.field_1351 + 0.05, p.field_1350, 2, 0.1, 0.02, 0.1, 0.06);
				}
			}
			world.method_43128(null, c.field_1352, c.field_1351, c.field_1350, ModSounds.UKAKU_FLAP,
				class_3419.field_15248, 1.0f, 0.7f);
		});
	}

	/** Root of Ayato's wing on the given side of the back (1 = right, -1 = left). */
	private static class_243 ayatoRoot(class_3222 player, int side) {
		class_243 back = class_243.method_1030(0f, player.field_6283).method_1021(-1.0);
		class_243 right = class_243.method_1030(0f, player.field_6283 + 90f);
		return player.method_19538().method_1031(0, 1.3, 0).method_1019(back.method_1021(0.22))
			.method_1019(right.method_1021(0.16 * side));
	}

	/** The kagune tears out through the skin: early stages cost some health, never the last of it. */
	private static void tearsOut(class_3222 p, GhoulData d) {
		float pain = switch (d.getStage()) {
			case I -> 2.0f; case II -> 1.0f; default -> 0f;
		};
		// The pain is taken only when health exceeds pain + 2, so a release never leaves 2 or
		// less. At stage I, 4.5 health becomes 2.5, while 4 is left alone. Creative players are
		// spared, as in freeRc.
		if (pain > 0 && !p.method_31549().field_7477 && p.method_6032() > pain + 2) {
			p.method_6033(p.method_6032() - pain);
		}
	}

	/** Toggles the kakuja, releasing the kagune first when needed. */
	public static void toggleKakuja(class_3222 player) {
		toggleKakujaInner(player);
	}

	/** The kakuja key: a ghoul without an active kagune is told to release it first. */
	public static void kakujaKey(class_3222 player) {
		GhoulData d = data(player);
		if (d.isGhoul() && !d.isKakujaActive() && !d.isKaguneActive()) {
			hint(player, "message.bratavo.release_first");
			return;
		}
		toggleKakujaInner(player);
	}

	/** The lance toggle does nothing at present. */
	public static void toggleLance(class_3222 player) {
	}

	/** Yamori only: arms or disarms the impalement, from stage II on. */
	public static void toggleImpale(class_3222 player) {
		GhoulData d = data(player);
		if (!d.isGhoul() || !player.method_5805() || d.getKind() != KaguneKind.YAMORI) return;
		// Stages before II only get a hint; the impale flag is left unchanged.
		if (d.getStage().ordinal() < KaguneStage.II.ordinal()) {
			hint(player, "message.bratavo.impale_locked"); return;
		}
		d.setImpale(!d.isImpale());
		player.method_37908().method_43128(null, player.method_23317(), player.method_23318(),
			player.method_23321(), ModSounds.YAMORI_DRAW, class_3419.field_15248, 0.7f,
			d.isImpale() ? 0.8f : 1.25f);
		GhoulEvents.broadcastState(player, d);
	}

	private static final Map<UUID, Long> LANCE_READY = new HashMap<>();

	private static void toggleKakujaInner(class_3222 player) {
		GhoulData d = data(player);
		if (!d.isGhoul() || !player.method_5805() || player.method_7325()) {
			return;
		}
		KaguneKind kind = d.getKind();
		// An active kakuja can always be left, even by a kind that cannot call one now.
		if (!kind.canKakuja() && !d.isKakujaActive()) {
			hint(player, kind.kakujaNever()
				? "message.bratavo.kakuja_never"
				: "message.bratavo.kakuja_not_yet");
			return;
		}
		if (d.mindLost()) return;
		if (!d.isKakujaActive() && !KakujaMind.mayCall(player)) {
			player.method_7353(class_2561.method_43469("message.bratavo.half_kakuja_spent",
				KakujaMind.spentSeconds(player)).method_27692(class_124.field_1080), true);
			return;
		}
		if (d.isKakujaActive()) {
			if (kakujaHolds(player, d)) return; // a half kakuja cannot be left while it holds
			leaveKakuja(player, d);
			return;
		}
		// Checked before the auto-release, so a locked kakuja never brings the kagune out.
		if (!d.armKakujaUnlocked()) {
			hint(player, "message.bratavo.kakuja_locked");
			return;
		}
		if (!d.isKaguneActive()) {
			// This goes through toggle, not press, so the release happens at once. It skips the
			// gather and the IN_HOLD recovery check.
			toggle(player); // auto-release kagune first; returns early if it fails
			if (!d.isKaguneActive()) return;
		}
		// When the kagune was auto-released above, this is a second charge on top of RELEASE_COST.
		// At 35 RC the release takes 8 and leaves 27, which is below KAKUJA_COST, so the kagune
		// stays out but the kakuja is refused. Calling both from rest needs 38 RC.
		if (freeRc(player) || d.tryConsumeRc(KAKUJA_COST)) {
			d.setKakujaActive(true);
			d.setKakujaSince(player.method_37908().method_8510());
			// called on an empty stomach, an unlocked half kakuja breaks down incomplete
			if (player.method_7344().method_7586() <= 6 && d.halfKakujaUnlocked()) {
				// The kakuja stays active; it is only marked incomplete, hurt for 4 and given a
				// 160-tick effect. A food level of 6 or below counts as empty.
				d.setKakujaIncomplete(true);
				player.method_5643(player.method_48923().method_48831(), 4.0f);
				player.method_6092(new class_1293(class_1294.field_5916, 160, 0));
				hint(player, "message.bratavo.kakuja_breakdown");
			}
			if (d.isHalfKakuja())
				hint(player, "message.bratavo.half_kakuja_takes");
			applyModifiers(player, d);
			// kinds with their own kakuja animation get the new state before the motion
			if (kind == KaguneKind.NISHIKI || kind == KaguneKind.YAMORI
				|| kind == KaguneKind.TOUKA || kind == KaguneKind.RIZE || kind == KaguneKind.AYATO) {
				GhoulEvents.broadcastState(player, d);
				KaguneMotion escalate = KaguneMotion.EVOLVE;
				broadcastMotion(player, escalate);
			} else {
				KaguneMotion escalate = KaguneMotion.EVOLVE;
				broadcastMotion(player, escalate);
				GhoulEvents.broadcastState(player, d);
			}
			awakenFx(player, d);
		} else {
			hint(player, "message.bratavo.no_rc");
		}
	}

	/** Sounds and particles of the kakuja awakening; some kinds have their own sequence. */
	private static void awakenFx(class_3222 player, GhoulData d) {
		class_3218 sw = player.method_51469();
		KaguneKind k = d.getKind();
		// The mask drops the alpha byte of the glow color.
		int glow = k.glowColor() & 0xFFFFFF;
		class_243 feet = player.method_19538().method_1031(0, 0.1, 0);
		class_243 chest = player.method_19538().method_1031(0, 1.2, 0);
		if (k == KaguneKind.NISHIKI) { nishikiShell(sw, player); return; }
		if (k == KaguneKind.YAMORI) { yamoriAwaken(sw, player, glow); return; }
		if (k == KaguneKind.TOUKA) { ToukaKakuja.awaken(sw, player); return; }
		if (k == KaguneKind.AYATO) { AyatoKakuja.awaken(sw, player); return; }
		if (k == KaguneKind.RIZE) { RizeKakuja.awaken(sw, player); return; }
		sound(sw, player, ModSounds.KAKUJA_GROW, 1.4f, 1.0f);
		sound(sw, player, ModSounds.KAKUJA, 1.1f, k.type() == KaguneType.UKAKU ? 1.15f : 0.95f);
		sound(sw, player, ModSounds.HEARTBEAT, 1.4f, 0.8f);
		// This switch expression has no default, so a new KaguneType needs a case here or the file
		// does not compile.
		class_3414 typeSound = k == KaguneKind.YAMORI ? ModSounds.KAKUJA_YAMORI_GROW : switch (k.type()) {
			case UKAKU -> ModSounds.UKAKU_CRACKLE;
			case RINKAKU -> ModSounds.RINKAKU_TEAR;
			case KOUKAKU -> ModSounds.KOUKAKU_CLANG;
			case BIKAKU -> ModSounds.BIKAKU_COIL;
		};
		sound(sw, player, typeSound, 1.0f, 0.8f);
		if (k == KaguneKind.NISHIKI)
			sound(sw, player, ModSounds.NISHIKI_SCORPION, 1.4f, 1.0f);
		Fx.ring(sw, glow, feet, 1.5);
		Fx.ring(sw, glow, feet, 3.0);
		Fx.ring(sw, glow, feet, 5.0);
		Fx.burst(sw, glow, chest, 1.4f);
		sw.method_14199(dust(k.glowColor(), 1.6f), player.method_23317(), player.method_23318() + 1.2, player.method_23321(),
			50, 0.5, 0.6, 0.5, 0);
		class_2680 ground = sw.method_8320(player.method_24515().method_10074());
		if (!ground.method_26215())
			sw.method_14199(new class_2388(class_2398.field_11217, ground),
				player.method_23317(), player.method_23318() + 0.1, player.method_23321(),
				40, 1.2, 0.1, 1.2, 0.15);
		Impact.shake(player, 0.7f);
	}

	/**
	 * Nishiki's awakening: the shell cracks at the back, the chitin crawls over the body in
	 * three rising steps, the ground quakes and the roar closes it. Every delayed step first
	 * checks that the kakuja is still active.
	 */
	private static void nishikiShell(class_3218 sw, class_3222 player) {
		sound(sw, player, ModSounds.KAKUJA_GROW, 1.0f, 0.8f);
		sound(sw, player, ModSounds.HEARTBEAT, 1.5f, 0.7f);
		BooleanSupplier on = () -> player.method_5805() && data(player).isKakujaActive();
		// +6: the shell cracks at the back
		Tasks.later(sw, 6, () -> { if (!on.getAsBoolean()) return;
			// Degrees to radians; fwd is the horizontal facing taken from the yaw.
			float yaw = player.method_36454() * 0.017453292f;
			class_243 fwd = new class_243(-class_3532.method_15374(yaw), 0, class_3532.method_15362(yaw));
			class_243 at = player.method_19538().method_1031(0, 0.8, 0).method_1020(fwd.method_1021(0.2));
			sound(sw, player, ModSounds.NISHIKI_CHITIN, 1.4f, 0.6f);
			sw.method_14199(new class_2388(class_2398.field_11217,
				class_2246.field_10002.method_9564()), at.field_1352, at.field_1351, at.field_1350, 6, 0.1, 0.1, 0.1, 0.06);
			Impact.shake(player, 0.15f);
		});
		// the crawl: three chitin steps, each louder and higher
		float[] crawl = {0.7f, 0.85f, 1.0f};
		for (int i = 0; i < crawl.length; i++) {
			final float p = crawl[i];
			// The crawl sounds at ticks 12, 18 and 24, with volumes 0.875, 0.9125 and 0.95.
			Tasks.later(sw, 12 + i * 6, () -> { if (on.getAsBoolean())
				sound(sw, player, ModSounds.NISHIKI_CHITIN, 0.7f + 0.25f * p, p); });
		}
		Tasks.later(sw, 30, () -> { if (on.getAsBoolean())
			sound(sw, player, ModSounds.HEARTBEAT, 1.0f, 1.0f); });
		// +34: the quake at the feet
		Tasks.later(sw, 34, () -> { if (!on.getAsBoolean()) return;
			float yaw = player.method_36454() * 0.017453292f;
			class_243 fwd = new class_243(-class_3532.method_15374(yaw), 0, class_3532.method_15362(yaw));
			// fwd turned a quarter turn, so the quake lands 0.2 blocks to one side of the feet.
			class_243 at = player.method_19538().method_1031(fwd.field_1350 * 0.2, 0.05, -fwd.field_1352 * 0.2);
			sound(sw, player, ModSounds.NISHIKI_QUAKE, 1.3f, 0.9f);
			class_2680 ground = sw.method_8320(player.method_24515().method_10074());
			if (!ground.method_26215())
				sw.method_14199(new class_2388(class_2398.field_11217, ground),
					at.field_1352, at.field_1351, at.field_1350, 14, 0.35, 0.05, 0.35, 0.12);
			Impact.shake(player, 0.3f);
		});
		// +38: the roar
		Tasks.later(sw, 38, () -> { if (on.getAsBoolean())
			sound(sw, player, ModSounds.NISHIKI_KAKUJA, 1.1f, 1.0f); });
	}

	/**
	 * Yamori's awakening: two cracks, the arm grows with a rising trail from hand to
	 * shoulder, the eyes light up and the roar lands with a ground ring. Every delayed
	 * step first checks that the kakuja is still active.
	 */
	private static void yamoriAwaken(class_3218 sw, class_3222 player, int glow) {
		sound(sw, player, ModSounds.HEARTBEAT, 1.4f, 0.8f);
		BooleanSupplier on = () ->
			player.method_5805() && data(player).isKakujaActive();
		Tasks.later(sw, 5, () -> { if (on.getAsBoolean())
			sound(sw, player, ModSounds.KAKUJA_YAMORI_CRACK, 1.2f, 1.0f); });
		Tasks.later(sw, 11, () -> { if (on.getAsBoolean())
			sound(sw, player, ModSounds.KAKUJA_YAMORI_CRACK, 1.3f, 0.85f); });
		Tasks.later(sw, 14, () -> { if (on.getAsBoolean()) {
			sound(sw, player, ModSounds.KAKUJA_YAMORI_GROW, 1.2f, 0.9f);
			AbilityFx.armGrown(player, false);
		} });
		// the trail climbs from the hand to the shoulder while the arm grows
		for (int i = 0; i < 7; i++) {
			final int k = i;
			// Seven steps, one every 2 ticks, from tick 14 to tick 26.
			Tasks.later(sw, 14 + k * 2, () -> { if (!on.getAsBoolean()) return;
				double yaw = Math.toRadians(player.method_36454());
				double fx = -Math.sin(yaw), fz = Math.cos(yaw);
				double brx = -Math.cos(yaw), brz = -Math.sin(yaw);
				class_243 hand = player.method_19538().method_1031(brx * 0.45 + fx * 0.2, 0.15, brz * 0.45 + fz * 0.2);
				class_243 shoulder = player.method_19538().method_1031(brx * 0.35, 1.4, brz * 0.35);
				for (int s = 0; s < 3; s++) {
					// The fraction runs from 0/20 at the first step up to 20/20 at k = 6, s = 2,
					// so the last point sits on the shoulder.
					class_243 a = hand.method_35590(shoulder, (k * 3 + s) / 20.0);
					sw.method_14199(dust(0x4A0A10, 1.6f), a.field_1352, a.field_1351, a.field_1350, 4, 0.15, 0.10, 0.15, 0.0);
					sw.method_14199(dust(0xFF2030, 0.7f), a.field_1352, a.field_1351, a.field_1350, 2, 0.16, 0.10, 0.16, 0.0);
				}
			});
		}
		// +28: a glint at both eyes
		Tasks.later(sw, 28, () -> { if (!on.getAsBoolean()) return;
			double yaw = Math.toRadians(player.method_36454());
			double fx = -Math.sin(yaw), fz = Math.cos(yaw);
			double brx = -Math.cos(yaw), brz = -Math.sin(yaw);
			class_243 at = player.method_33571().method_1031(fx * 0.3, 0, fz * 0.3);
			// Two glints 0.09 to each side of the eye point, 0.3 ahead of it.
			for (int e = -1; e <= 1; e += 2) sw.method_14199(dust(0xFFFFFF, 0.6f),
				at.field_1352 + brx * 0.09 * e, at.field_1351, at.field_1350 + brz * 0.09 * e, 4, 0.02, 0.01, 0.02, 0);
			sound(sw, player, class_3417.field_21872, 0.9f, 0.7f); });
		// +33: the roar, with a ring and dust from the ground
		Tasks.later(sw, 33, () -> { if (!on.getAsBoolean()) return;
			sound(sw, player, ModSounds.KAKUJA_ROAR_YAMORI, 1.5f, 1.0f);
			Fx.ring(sw, glow, player.method_19538().method_1031(0, 0.1, 0), 3.0);
			class_2680 ground = sw.method_8320(player.method_24515().method_10074());
			if (!ground.method_26215())
				sw.method_14199(new class_2388(class_2398.field_11217, ground),
					player.method_23317(), player.method_23318() + 0.1, player.method_23321(),
					30, 1.2, 0.1, 1.2, 0.15);
			Impact.shake(player, 0.7f);
		});
	}

	private static void sound(class_3218 sw, class_3222 player, class_3414 sound, float vol, float pitch) {
		sw.method_43128(null, player.method_23317(), player.method_23318(), player.method_23321(), sound, class_3419.field_15248, vol, pitch);
	}

	/** True while a half kakuja refuses to be left: its mind is slipping, or it is still
	 *  within HALF_KAKUJA_HOLD ticks of being called. Exempt players are never held.
	 *  Tells the player why. */
	private static boolean kakujaHolds(class_3222 player, GhoulData d) {
		// `fresh` is the number of ticks left of HALF_KAKUJA_HOLD; zero or less means the hold has
		// run out.
		long fresh = d.kakujaSince() + HALF_KAKUJA_HOLD - player.method_37908().method_8510();
		if (!d.isHalfKakuja() || KakujaMind.exempt(player) || !(d.mindSlipping() || fresh > 0)) return false;
		// Seconds shown are fresh / 20 + 1: 300 ticks shows 16, 20 shows 2 and 1 shows 1.
		player.method_7353((d.mindSlipping()
			? class_2561.method_43471("message.bratavo.half_kakuja_holds_mind")
			: class_2561.method_43469("message.bratavo.half_kakuja_holds", fresh / 20 + 1))
			.method_27692(class_124.field_1080), true);
		return true;
	}

	/** Drops an active kakuja, keeping the kagune. A half kakuja leaves hunger and
	 *  weakness behind. */
	public static void leaveKakuja(class_3222 player, GhoulData d) {
		if (d.isHalfKakuja()) {
			player.method_6092(new class_1293(class_1294.field_5903, 200, 1));
			player.method_6092(new class_1293(class_1294.field_5911, 120, 0));
		}
		d.setKakujaActive(false);
		// Re-sets the modifiers without the kakuja parts only while the kagune is out. Once it is
		// retracted, removeModifiers has already cleared them.
		if (d.isKaguneActive()) applyModifiers(player, d);
		GhoulEvents.broadcastState(player, d);
		sound(player.method_51469(), player, ModSounds.KAKUJA_RECEDE, 1.0f, 1.0f);
		// These three kinds return here and skip the ring.
		if (d.getKind() == KaguneKind.TOUKA) { ToukaKakuja.recede(player); return; }
		if (d.getKind() == KaguneKind.AYATO) { AyatoKakuja.recede(player); return; }
		if (d.getKind() == KaguneKind.RIZE) { RizeKakuja.recede(player); return; }
		Fx.ring(player.method_51469(), d.getKind().glowColor() & 0xFFFFFF,
			player.method_19538().method_1031(0, 0.1, 0), 1.2);
	}

	/** Retracts kagune and kakuja together; when the RC ran out the ghoul is exhausted for a while. */
	public static void retract(class_3222 player, boolean exhausted) {
		GhoulData d = data(player);
		// This clears the kakuja directly rather than through leaveKakuja. A half kakuja therefore
		// gets none of leaveKakuja's after-effects here, and its hold is not checked.
		d.setKakujaActive(false);
		d.setKaguneActive(false);
		removeModifiers(player);
		Body.fit(player, d);
		GhoulEvents.broadcastState(player, d);
		class_3218 world = player.method_51469();
		world.method_43128(null, player.method_23317(), player.method_23318(), player.method_23321(),
			ModSounds.KAGUNE_RETRACT, class_3419.field_15248, 0.9f, 1.0f);
		if (exhausted) {
			long now = world.method_8510();
			// isExhausted blocks a release until EXHAUSTION_TICKS after this tick.
			d.setExhaustedUntil(now + EXHAUSTION_TICKS);
			player.method_6092(new class_1293(class_1294.field_5911, EXHAUSTION_TICKS, 0));
			player.method_6092(new class_1293(class_1294.field_5909, EXHAUSTION_TICKS, 0));
			hint(player, "message.bratavo.rc_depleted");
		}
	}



	/**
	 * Attribute modifiers of the active kagune, from its type and kind; the kakuja adds
	 * speed, armor, knockback resistance, reach and attack speed. A half kakuja gets a
	 * small fixed reach instead.
	 */
	public static void applyModifiers(class_3222 player, GhoulData d) {
		KaguneKind kind = d.getKind();
		KaguneType t = kind.type();
		boolean kakuja = d.isKakujaActive();
		set(player, class_5134.field_23721, MOD_DAMAGE, (t.meleeBonus() + kind.meleeBonus()) * d.damageMultiplier(), class_1322.class_1323.field_6328);
		set(player, class_5134.field_23719, MOD_SPEED,
			t.speedBonus() + kind.speedBonus() + (kakuja ? KAKUJA_SPEED : 0),
			class_1322.class_1323.field_6330);
		set(player, class_5134.field_23724, MOD_ARMOR,
			t.armorBonus() + (kakuja ? KAKUJA_HIDE + (kind == KaguneKind.NISHIKI ? NISHIKI_PLATE : 0) : 0), class_1322.class_1323.field_6328);
		set(player, class_5134.field_23718, MOD_KNOCKBACK,
			t.knockbackResistance() + (kakuja ? 0.3 : 0), class_1322.class_1323.field_6328);
		// A half kakuja gets a fixed reach whatever its type: 0.6 for Yamori, none for Rize, 0.3
		// for the rest. A full kakuja adds 0.5 to the type's reach. Block reach is 80% of this, so
		// 0.5 gives 0.4.
		double reach = kakuja && d.isHalfKakuja()
			? (kind == KaguneKind.YAMORI ? 0.6 : kind == KaguneKind.RIZE ? 0 : 0.3)
			: t.reachBonus() + (kakuja ? 0.5 : 0);
		set(player, class_5134.field_47759, MOD_REACH,
			reach, class_1322.class_1323.field_6328);
		set(player, class_5134.field_47758, MOD_BLOCK_REACH,
			reach * 0.8, class_1322.class_1323.field_6328);
		set(player, class_5134.field_23723, MOD_ATTACK_SPEED,
			t.attackSpeedBonus() + kind.attackSpeedBonus() + (kakuja ? 0.3 : 0), class_1322.class_1323.field_6328);
		// the kagune grants no jump bonus; clear any left over
		remove(player, class_5134.field_23728, MOD_JUMP);
	}

	/**
	 * This must list every id that applyModifiers sets, plus MOD_JUMP, or a retract leaves a bonus
	 * behind.
	 */
	public static void removeModifiers(class_3222 player) {
		remove(player, class_5134.field_23721, MOD_DAMAGE);
		remove(player, class_5134.field_23719, MOD_SPEED);
		remove(player, class_5134.field_23724, MOD_ARMOR);
		remove(player, class_5134.field_23718, MOD_KNOCKBACK);
		remove(player, class_5134.field_47759, MOD_REACH);
		remove(player, class_5134.field_47758, MOD_BLOCK_REACH);
		remove(player, class_5134.field_23723, MOD_ATTACK_SPEED);
		remove(player, class_5134.field_23728, MOD_JUMP);
	}

	private static void set(class_3222 player, class_6880<class_1320> attr,
	                        class_2960 id, double value, class_1322.class_1323 op) {
		class_1324 instance = player.method_5996(attr);
		// A player without this attribute is skipped.
		if (instance == null) return;
		// Removing by id before adding makes repeated calls replace the modifier rather than stack
		// it. A value of 0 leaves no modifier at all.
		instance.method_6200(id);
		if (value != 0) {
			instance.method_26835(new class_1322(id, value, op));
		}
	}

	private static void remove(class_3222 player, class_6880<class_1320> attr, class_2960 id) {
		class_1324 instance = player.method_5996(attr);
		if (instance != null) instance.method_6200(id);
	}

	/** Reach of the kagune hook: a base per kind, scaled by the stage's length and by the kakuja. */
	public static double hookReach(GhoulData d) {
		double base;
		switch (d.getKind()) {
			case NISHIKI: base = 7.5; break;
			case RIZE: base = 7.0; break;
			case YAMORI: base = 5.5; break;
			case TSUKIYAMA: base = 4.0; break;
			default: base = 3.5; break;
		}
		// At a stage length of 1.0, Nishiki reaches 7.5, or 6.375 in kakuja, while Rize in kakuja
		// reaches 8.4. The kakuja shortens only Nishiki's hook.
		return base * d.getStage().length()
			* (!d.isKakujaActive() ? 1.0 : d.getKind() == KaguneKind.NISHIKI ? 0.85 : 1.2);
	}

	public static void broadcastHook(class_3222 player, class_243 at, int ticks) {
		KaguneHookPayload payload = new KaguneHookPayload(player.method_5628(), at.field_1352, at.field_1351,
			at.field_1350, ticks);
		// The player is sent the payload first, then every player tracking them.
		ServerPlayNetworking.send(player, payload);
		for (class_3222 other : PlayerLookup.tracking(player)) {
			ServerPlayNetworking.send(other, payload);
		}
	}

	public static void broadcastSpear(class_3222 player, int targetId, int ticks) {
		KaguneSpearPayload payload = new KaguneSpearPayload(player.method_5628(), targetId, ticks);
		ServerPlayNetworking.send(player, payload);
		for (class_3222 other : PlayerLookup.tracking(player)) {
			ServerPlayNetworking.send(other, payload);
		}
	}

	/** Sends a motion to the player and everyone tracking them. A motion with impact first
	 *  warns the ghouls and investigators nearby that target the player. */
	public static void broadcastMotion(class_3222 player, KaguneMotion motion) {
		// Touka is told of every motion. Nishiki is told only while in kakuja, and not for guard
		// or attack motions.
		if (data(player).getKind() == KaguneKind.TOUKA) {
			ToukaKakuja.motionChanged(player);
		}
		if (data(player).getKind() == KaguneKind.NISHIKI && data(player).isKakujaActive() && !motion.isGuardSignal()
			&& !motion.isAttack()) {
			NishikiKakuja.newMotion(player);
		}
		KaguneMotionPayload payload = new KaguneMotionPayload(player.method_5628(), motion.ordinal());
		// Mobs within 9 blocks of the player's box that target the player are warned before the
		// motion is sent out.
		if (motion.impact() > 0) {
			for (GhoulEntity ghoul : player.method_37908().method_8390(GhoulEntity.class,
				player.method_5829().method_1014(9.0), g -> g.method_5968() == player)) {
				ghoul.warned(player);
			}
			for (InvestigatorEntity inv : player.method_37908().method_8390(InvestigatorEntity.class,
				player.method_5829().method_1014(9.0), i -> i.method_5968() == player)) {
				inv.warned(player);
			}
		}
		ServerPlayNetworking.send(player, payload);
		for (class_3222 other : PlayerLookup.tracking(player)) {
			ServerPlayNetworking.send(other, payload);
		}
	}

	/** True while a kind with its own kakuja animation is still growing into its kakuja. */
	public static boolean kakujaGrowing(class_3222 player) {
		GhoulData d = data(player);
		// These must be the same five kinds as in toggleKakujaInner's state-first branch.
		if (!d.isKakujaActive() || !(d.getKind() == KaguneKind.NISHIKI || d.getKind() == KaguneKind.YAMORI
			|| d.getKind() == KaguneKind.TOUKA || d.getKind() == KaguneKind.AYATO
			|| d.getKind() == KaguneKind.RIZE)) return false;
		long age = player.method_37908().method_8510() - d.kakujaSince();
		// An age below zero, meaning kakujaSince lies after the world time, counts as not growing.
		return age >= 0 && age < KaguneMotion.EVOLVE.duration();
	}

	public static void hint(class_3222 player, String key) {
		player.method_7353(class_2561.method_43471(key).method_27692(class_124.field_1061), true);
	}

	/** Dust particle in the RGB part of the given color. */
	public static class_2390 dust(int argb, float size) {
		// Alpha is dropped: 0xFF8000 gives (1.0, 0.502, 0.0).
		return new class_2390(new Vector3f((argb >> 16 & 0xFF) / 255f, (argb >> 8 & 0xFF) / 255f,
			(argb & 0xFF) / 255f), size);
	}

	public static final class_2960 MOD_DAMAGE = BrataVo.id("kagune_damage");
	public static final class_2960 MOD_SPEED = BrataVo.id("kagune_speed");
	public static final class_2960 MOD_ARMOR = BrataVo.id("kagune_armor");
	public static final class_2960 MOD_KNOCKBACK = BrataVo.id("kagune_knockback");
	public static final class_2960 MOD_REACH = BrataVo.id("kagune_reach");
	public static final class_2960 MOD_BLOCK_REACH = BrataVo.id("kagune_block_reach");
	public static final class_2960 MOD_ATTACK_SPEED = BrataVo.id("kagune_attack_speed");
	public static final class_2960 MOD_JUMP = BrataVo.id("kagune_jump");

	/** Whether players may use the kakuja. */
	public static final boolean PLAYER_KAKUJA = true;

	/** Lance length multiplier. */
	public static final float LANCE = 1.2f;

	/** Switch for the lance; off. */
	public static final boolean LANCE_ENABLED = false;

	public static final int IMPALE_COOLDOWN = 120;

	public static final int LANCE_SHIFT = 20;

	private static final int LANCE_COOLDOWN = 20;
}
