package com.bratavo.ghoul;

import com.bratavo.registry.ModSounds;

import it.unimi.dsi.fastutil.ints.IntOpenHashSet;
import it.unimi.dsi.fastutil.ints.IntSet;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import net.minecraft.class_1293;
import net.minecraft.class_1294;
import net.minecraft.class_1309;
import net.minecraft.class_238;
import net.minecraft.class_243;
import net.minecraft.class_3218;
import net.minecraft.class_3222;
import net.minecraft.class_3419;
import net.minecraft.class_3532;
import net.minecraft.class_5134;

/**
 * The Kagune melee, run server-side: combo blows with per-kind contact windows, a
 * recovery that keeps strikes from chaining faster than the swing, presses buffered
 * near the end of a blow, and client-reported blade sweeps.
 */
public final class KaguneAttacks {

	/** Attack variants: plain, running, airborne, crouching. */
	public static final int PLAIN = 0, RUN = 1, AIR = 2, CROUCH = 3;

	/**
	 * One blow in flight: timing fixed at its start, plus hit and buffered-press bookkeeping.
	 */
	private static final class Blow {
		final long start;
		final int index;
		final int variant;
		final boolean finisher;
		final KaguneConfig.Swing swing;
		final int duration;
		/**
		 * Entity ids already hurt by this blow.
		 */
		final IntSet hit = new IntOpenHashSet();
		/** The motion actually played, so only its hit spans can contact. */
		KaguneMotion played;
		/** Whose move {@link #played} is. The left-handed slot carries two kinds. */
		KaguneKind timedBy = KaguneKind.TOUKA;
		boolean shown;
		String sit;
		/**
		 * -1 means no press is buffered.
		 */
		int buffered = -1;
		long bufferedAt;

		Blow(long start, int index, int combo, int variant, KaguneConfig.Swing swing, int duration) {
			this.start = start;
			this.index = index;
			this.variant = variant;
			this.swing = swing;
			this.duration = duration;
			// The last index of the combo is the finisher. With a combo of 1, every blow is.
			this.finisher = index == combo - 1;
		}
	}

	/** In flight, per attacker. */
	private static final Map<UUID, Blow> BLOWS = new HashMap<>();
	/** Earliest tick the next strike may start. */
	private static final Map<UUID, Long> RECOVERY = new HashMap<>();
	/** The last blow, held after it ends so a swept hit can land late. */
	private static final Map<UUID, Blow> LAST = new HashMap<>();

	/** A strike pressed early, {variant, tick the recovery frees}. */
	private static final Map<UUID, long[]> PENDING = new HashMap<>();
	/** The most a press may wait for the blow in hand to free. */
	private static final int PENDING_TICKS = 10;

	/** Extra ticks a sweep may land after the blow ends. */
	private static final int LATE = 8;
	/** Reach slack for a swept hit. */
	private static final double SLACK = 0.4;

	/** Set while this class is dealing its own damage. */
	private static boolean landing;

	/** Contact tick of Yamori's kakuja blows. */
	public static final float YAMORI_CONTACT = 7f;

	/** Reach of Rize's kakuja blows. */
	public static final double RIZE_KAKUJA_REACH = 2.4;

	private KaguneAttacks() {
	}

	/**
	 * A motion's duration, stretched so its impact frame lines up with the kind's
	 * configured contact tick.
	 */
	public static int motionDuration(KaguneKind kind, KaguneMotion motion) {
		int contact = KaguneConfig.get().combat.swing(kind).phases.contactFrom();
		// Only ever lengthens. A clip whose impact comes before the contact tick is scaled up:
		// duration 20, impact 5 and contact 8 give round(160 / 5) = 32. Non-attack clips, a zero
		// impact or a later impact keep their own duration.
		return motion.isAttack() && motion.impact() > 0 && contact > motion.impact()
			? Math.round((float) (motion.duration() * contact) / motion.impact()) : motion.duration();
	}

	/** The attack motion for a combo blow index. */
	public static KaguneMotion blowMotion(int index) {
		// Negative indices map to the first blow, and anything from 2 up maps to the third.
		return index <= 0 ? KaguneMotion.ATTACK_1 : index == 1 ? KaguneMotion.ATTACK_2 : KaguneMotion.ATTACK_3;
	}

	/**
	 * The tick a kakuja blow makes contact: fixed per kind for some kinds, otherwise
	 * derived from the clip's impact frame.
	 */
	public static float kakujaHit(KaguneKind kind, KaguneMotion motion) {
		if (kind == KaguneKind.TOUKA) return motion == KaguneMotion.ATTACK_3 ? 6f : 4f;
		if (kind == KaguneKind.AYATO) return motion == KaguneMotion.ATTACK_3 ? 6f : 5f;
		if (kind == KaguneKind.RIZE) return motion == KaguneMotion.ATTACK_3 ? 5f : 4f;
		if (kind == KaguneKind.YAMORI) return YAMORI_CONTACT;
		int span = Math.max(1, motionDuration(kind, motion));
		// The impact's share of the clip is clamped to 0.12–0.7, and span is at least 1. For
		// example, span 20 with impact at a quarter gives 5 ticks, then 5 × 1.2 + 1 = 7.
		float hitTicks = span * class_3532.method_15363(
			(float) motion.impact() / Math.max(1, motion.duration()), 0.12f, 0.7f);
		float strike = kind == KaguneKind.YAMORI ? 4.5f : 3.5f;
		// The floor keeps contact from coming earlier than strike + 2.5 ticks, however short the
		// clip.
		return Math.max(hitTicks * 1.2f + 1f, strike + 2.5f);
	}

	/**
	 * The recovery: long enough that strikes cannot chain faster than the swing, floored
	 * by every attack motion's own duration.
	 */
	public static int duration(KaguneKind kind) {
		// The maximum keeps recovery at least as long as any attack clip, stretched for contact.
		return Math.max(KaguneConfig.get().combat.swing(kind).phases.total(),
				Math.max(motionDuration(kind, KaguneMotion.ATTACK_1),
				Math.max(motionDuration(kind, KaguneMotion.ATTACK_2),
						 motionDuration(kind, KaguneMotion.ATTACK_3))));
	}

	/** The length of one blow: fixed for Rize's kakuja chain, otherwise the kind's recovery. */
	public static int duration(KaguneKind kind, boolean kakuja, int index) {
		// Rize's kakuja blows last 9 ticks for the first two and 12 from the third on.
		if (kakuja && kind == KaguneKind.RIZE) return index < 2 ? 9 : 12;
		return duration(kind);
	}

	public static boolean recovering(class_3222 player) {
		// With no entry, the default Long.MIN_VALUE makes every tick count as recovered.
		return player.method_37908().method_8510()
			< RECOVERY.getOrDefault(player.method_5667(), Long.MIN_VALUE);
	}

	/** Push the player's recovery at least this many ticks ahead. */
	public static void recover(class_3222 player, int ticks) {
		// Merging by max means a call never shortens a recovery already set. At least one tick is
		// always committed, even for zero or negative ticks.
		RECOVERY.merge(player.method_5667(), player.method_37908().method_8510() + Math.max(1, ticks), Math::max);
	}

	/**
	 * A vanilla attack, allowed only when fully charged and out of recovery; it commits
	 * a recovery of its own so strikes cannot chain past the swing.
	 */
	public static boolean vanillaStrike(class_3222 player) {
		if (!Abilities.usable(player) || recovering(player)
				|| player.method_7261(0f) < 1f
				|| Kagune.data(player).mindLost()) return false;
		recover(player, duration(Kagune.data(player).getKind()));
		return true;
	}

	/** True only while this class is hurting entities. */
	public static boolean landing() {
		return landing;
	}

	/** 0 wind-up, 1 approach, 2 contact, 3 recovery, -1 idle. */
	public static int phase(class_3222 player) {
		Blow blow = BLOWS.get(player.method_5667());
		if (blow == null) return -1;
		long age = player.method_37908().method_8510() - blow.start;
		KaguneConfig.Phases p = blow.swing.phases;
		// Windup, contactFrom and contactUntil are tick offsets from the blow's start.
		return age < p.windup ? 0 : age < p.contactFrom() ? 1
			: age < p.contactUntil() ? 2 : 3;
	}

	/**
	 * Would a run attack have something to carry us into? Only living, visible targets
	 * ahead within the lunge reach count.
	 */
	private static boolean somethingToLungeAt(class_3222 player, KaguneConfig.Combat c) {
		class_243 eye = player.method_33571();
		class_243 look = player.method_5720();
		double reach = c.lungeReach + 3.0;
		class_238 box = player.method_5829()
			.method_18804(look.method_1021(reach)).method_1014(1.0);
		for (class_1309 other : player.method_37908().method_8390(
				class_1309.class, box,
				e -> e != player && e.method_5805() && !e.method_7325())) {
			class_243 to = other.method_5829().method_1005().method_1020(eye);
			// A target must be within reach + 0.5 of the eye and within about 41 degrees of the
			// look (cosine 0.75).
			if (to.method_1033() <= reach + 0.5 && to.method_1029().method_1026(look) > 0.75
					&& Abilities.seen(player, eye, other)) return true;
		}
		return false;
	}

	/** Validate a client-requested variant. */
	public static boolean fromClient(class_3222 player, int variant) {
		boolean ok = switch (variant) {
			case RUN -> player.method_5624();
			case AIR -> !player.method_24828() && !player.method_5799();
			case CROUCH -> player.method_5715();
			default -> true;
		};
		// A variant that fails its state check or is out of range becomes a plain strike rather
		// than being refused.
		return strike(player, ok && variant >= 0 && variant <= 3 ? variant : PLAIN);
	}

	/** Drop entities that cannot be hit or stand behind the striker. */
	private static List<Integer> allowed(class_3222 player, List<Integer> ids) {
		class_243 look = player.method_5720();
		class_243 flat = new class_243(look.field_1352, 0, look.field_1350);
		// Looking straight up or down leaves no horizontal heading. The zero-vector constant then
		// marks that case, and the behind test is skipped. The reference comparison below relies
		// on this exact constant.
		flat = flat.method_1027() < 1e-6 ? class_243.field_1353 : flat.method_1029();
		List<Integer> out = new ArrayList<>(ids.size());
		for (int id : ids) {
			if (!(player.method_37908().method_8469(id) instanceof class_1309 target)
					|| !Abilities.canHit(player, target)) continue;
			class_243 to = target.method_5829().method_1005()
				.method_1020(player.method_19538());
			class_243 toFlat = new class_243(to.field_1352, 0, to.field_1350);
			// Anything within 1.5 blocks horizontally (2.25 squared) is kept. Farther targets are
			// dropped when more than about 107 degrees off the heading (cosine -0.3).
			if (!(toFlat.method_1027() <= 2.25) && flat != class_243.field_1353
					&& toFlat.method_1029().method_1026(flat) < -0.3) continue;
			out.add(id);
		}
		return out;
	}

	/** Debug logging, switched on by a system property. */
	static final boolean FPDBG = "fphits".equals(System.getProperty("bratavo.devshots.only"));
	static void dbg(String m) { if (FPDBG) System.out.println("FPDBG " + m); }

	/**
	 * Returns true when a blow starts or the press is consumed elsewhere. Returns false when the
	 * press is refused, buffered or held.
	 */
	public static boolean strike(class_3222 player, int variant) {
		dbg("strike t" + player.method_37908().method_8510()
			+ " blow " + (BLOWS.get(player.method_5667()) != null)
			+ " rec " + recovering(player) + " grow " + Kagune.kakujaGrowing(player)
			+ " usable " + Abilities.usable(player));
		if (Kagune.data(player).mindLost()) return false;
		if (Grabs.kakujaHolding(player)) { Grabs.press(player); return true; }
		GhoulData data = Kagune.data(player);
		if (!data.isGhoul() || !data.isKaguneActive() || player.method_7325()
				|| !Abilities.usable(player)) return false;
		// While the kakuja is still growing the press is swallowed.
		if (Kagune.kakujaGrowing(player)) return true;

		KaguneConfig.Combat combat = KaguneConfig.get().combat;
		long now = player.method_37908().method_8510();

		Blow current = BLOWS.get(player.method_5667());
		// A press during a live blow only records the latest variant, overwriting an earlier one.
		// tick starts it when the blow ends. Returns false because nothing has started yet.
		if (current != null && now - current.start < current.duration) {
			current.buffered = variant;
			current.bufferedAt = now;
			return false;
		}
		if (recovering(player)) {
			// A press close to the end of recovery is held and fired once it frees.
			long until = RECOVERY.getOrDefault(player.method_5667(), now);
			// Presses more than PENDING_TICKS before recovery frees are dropped rather than held.
			// A newer press replaces the held one.
			if (until - now <= PENDING_TICKS)
				PENDING.put(player.method_5667(), new long[]{ variant, until });
			return false;
		}
		// Starting a blow voids any held press so it cannot fire a second strike later.
		PENDING.remove(player.method_5667());
		KaguneConfig.Swing swing = combat.swing(data.getKind());
		// Those three kinds' kakuja always run a three-blow chain. Otherwise the configured combo
		// applies, at least 1.
		int combo = data.isKakujaActive() && (data.getKind() == KaguneKind.TOUKA || data.getKind() == KaguneKind.AYATO || data.getKind() == KaguneKind.RIZE)
			? 3 : Math.max(1, swing.combo);
		int index = data.nextMeleeBlow(now, combo);
		int lasts = duration(data.getKind(), data.isKakujaActive(), index);

		Blow blow = new Blow(now, index, combo, variant, swing, lasts);
		// Touka's and Ayato's base blows are timed by the left-handed motion the client plays.
		if ((data.getKind() == KaguneKind.TOUKA || data.getKind() == KaguneKind.AYATO) && !data.isKakujaActive()) {
			blow.timedBy = data.getKind();
			blow.played = KaguneMotion.toukaLeft(blowMotion(index),
				player.method_36455(),
				!player.method_24828() && !player.method_5799() && !player.method_6101(),
				player.method_5624() && player.method_24828());
		}
		if (data.isKakujaActive() && data.getKind() == KaguneKind.NISHIKI) {
			// Indices past 2 reuse the third clip's name.
			blow.sit = NishikiKakuja.sit(player, "attack_" + (Math.min(index, 2) + 1));
			NishikiKakuja.blowStarted(player, Math.min(index, 2));
		} else if (data.isKakujaActive() && data.getKind() == KaguneKind.TOUKA) {
			blow.sit = ToukaKakuja.sit(player, "attack_" + (Math.min(index, 2) + 1));
		} else if (data.isKakujaActive() && data.getKind() == KaguneKind.AYATO && index >= 2) {
			AyatoKakuja.closeIn(player, 1, 5, 3.6);
		} else if (data.isKakujaActive() && data.getKind() == KaguneKind.RIZE && index >= 2) {
			RizeKakuja.closeIn(player, 1, 4, 3.2);
		}
		// Recovery ends on the same tick as the blow, unless something already pushed it further.
		recover(player, blow.duration);
		BLOWS.put(player.method_5667(), blow);

		// Run attack: glide toward the target, but only when there is one in the cone to
		// be carried into.
		if (variant == RUN && player.method_24828() && somethingToLungeAt(player, combat)) {
			class_243 look = player.method_5720();
			Impact.shove(player, look.field_1352 * combat.lungeStep, 0, look.field_1350 * combat.lungeStep);
		}
		return true;
	}

	public static void tick(class_3222 player) {
		Blow blow = BLOWS.get(player.method_5667());
		if (blow == null) {
			long[] pending = PENDING.get(player.method_5667());
			// A held press fires on the first tick at or after recovery frees. It is discarded if
			// that tick comes more than PENDING_TICKS late. It goes through strike again, so every
			// check repeats.
			if (pending != null && player.method_37908().method_8510() >= pending[1]) {
				PENDING.remove(player.method_5667());
				if (player.method_37908().method_8510() - pending[1] <= PENDING_TICKS)
					strike(player, (int) pending[0]);
			}
			return;
		}
		GhoulData data = Kagune.data(player);
		// Dropped without moving to LAST, so no late sweep can be credited to it.
		if (!data.isKaguneActive() || !player.method_5805()) {
			BLOWS.remove(player.method_5667());
			return;
		}
		long age = player.method_37908().method_8510() - blow.start;
		KaguneConfig.Phases phases = blow.swing.phases;

		// The window is set in layers, each overriding the one before: configured phases, then the
		// kakuja hit tick, then the played motion's timing, then Touka kakuja's own span.
		int from = phases.contactFrom();
		int until = phases.contactUntil()
			+ (data.getKind() == KaguneKind.TSUKIYAMA ? 1 : 0);
		if (data.isKakujaActive()) {
			// Kakuja blows contact in a short window at the clip's hit tick.
			from = Math.round(kakujaHit(data.getKind(), blowMotion(blow.index)));
			// Kakuja blows get a two-tick window.
			until = from + 2;
		}
		MoveTiming.Timing timed = blow.played == null ? null
			: MoveTiming.get(blow.timedBy, blow.played);
		if (timed != null && !timed.hits().isEmpty()) {
			// A timed move opens where its first hit starts; Ayato's also closes at its last.
			from = timed.hits().get(0)[0];
			if (blow.timedBy == KaguneKind.AYATO) until = timed.hits().get(timed.hits().size() - 1)[1];
		}
		int[] seen = data.isKakujaActive() && data.getKind() == KaguneKind.TOUKA
			? NishikiReach.seen("attack_" + (Math.min(blow.index, 2) + 1), blow.sit) : null;
		if (seen != null) {
			from = seen[0];
			until = seen[1] + 1;
		}

		// The swing effect plays only on the opening tick, once per blow.
		if (age == from) AbilityFx.swing(player, blow.index, blow.finisher);

		if (age >= from && age < until) {
			// Runs on every tick of the window. The blow's hit set keeps each target to one hit.
			contact(player, data, blow);
			if (age == until - 1 && blow.hit.isEmpty() && !data.isKakujaActive()
					&& (data.getKind() == KaguneKind.YAMORI || data.getKind() == KaguneKind.NISHIKI))
				AbilityFx.whiff(player, blow.finisher ? 0.8f : 0.95f + 0.05f * blow.index);
			// A whiffed Yamori kakuja blow still shows its jab.
			if (age == until - 1 && blow.hit.isEmpty() && data.getKind() == KaguneKind.YAMORI && data.isKakujaActive())
				AbilityFx.jab(player, blow.finisher);
		}

		// The buffered press fires on the tick the blow ends. The recovery committed at its start
		// ends here too, so strike accepts the press unless recovery was pushed further.
		if (age >= blow.duration) {
			BLOWS.remove(player.method_5667());
			// Kept so a sweep reported after the blow ends, or during the next wind-up, is still
			// credited to it.
			LAST.put(player.method_5667(), blow);
			if (blow.buffered >= 0) strike(player, blow.buffered);
		}
	}

	/** Drop a player's record. */
	public static void forget(class_3222 player) {
		BLOWS.remove(player.method_5667());
		LAST.remove(player.method_5667());
		RECOVERY.remove(player.method_5667());
		PENDING.remove(player.method_5667());
	}

	/**
	 * Entities the client reports its blade swept through, checked against the blow's
	 * window and reach. Returns how many were hurt.
	 */
	public static int swept(class_3222 player, List<Integer> ids) {
		GhoulData data = Kagune.data(player);
		if (!data.isKaguneActive() || data.isKakujaActive() || !player.method_5805()) return 0;
		// A report naming more than 16 entities is refused whole, not trimmed.
		if (ids.size() > 16) return 0;
		dbg("swept in " + ids.size());
		ids = allowed(player, ids);
		dbg("swept allowed " + ids.size());
		if (ids.isEmpty()) return 0;

		long now = player.method_37908().method_8510();
		Blow blow = BLOWS.get(player.method_5667());
		if (data.getKind() == KaguneKind.TOUKA) {
			int cut = ToukaMoves.swept(player, ids,
				blow == null ? Long.MIN_VALUE : blow.start);
			// A negative result means the kind's own move did not take the sweep, so the general
			// path applies.
			if (cut >= 0) return cut;
		}
		if (data.getKind() == KaguneKind.RIZE) {
			int cut = RizeMoves.swept(player, ids,
				blow == null ? Long.MIN_VALUE : blow.start, 5.300000000000001);
			if (cut >= 0) return cut;
		}
		// Before the current blow's window opens, the sweep is judged against the previous blow
		// instead.
		if (blow == null || now - blow.start < opens(blow)) blow = LAST.get(player.method_5667());
		if (blow == null || now - blow.start < opens(blow) || now - blow.start > closes(blow)) return 0;

		double reach = reach(player, data, blow) + SLACK;
		float damage = damage(player, blow);
		class_243 eye = player.method_33571();
		int hurt = 0;
		for (int id : ids) {
			if (!(player.method_37908().method_8469(id) instanceof class_1309 target)
					|| target == player || blow.hit.contains(id)) continue;
			class_238 box = target.method_5829();
			// This is the nearest point of the target's box to the eye, so large hitboxes are
			// reached at their edge rather than their centre.
			class_243 near = new class_243(
				class_3532.method_15350(eye.field_1352, box.field_1323, box.field_1320),
				class_3532.method_15350(eye.field_1351, box.field_1322, box.field_1325),
				class_3532.method_15350(eye.field_1350, box.field_1321, box.field_1324));
			if (near.method_1022(eye) > reach) continue;
			if (deal(player, blow, target, damage)) hurt++;
		}
		return hurt;
	}

	/** The tick the sweep window opens: just before the blow's first hit. */
	private static int opens(Blow blow) {
		MoveTiming.Timing t = blow.played == null ? null : MoveTiming.get(blow.timedBy, blow.played);
		// One tick before the first timed hit, never below 0. Without timing it is the configured
		// contact start.
		return t != null && !t.hits().isEmpty() ? Math.max(0, t.hits().get(0)[0] - 1)
			: blow.swing.phases.contactFrom();
	}

	/** The tick the sweep window closes. */
	private static int closes(Blow blow) {
		MoveTiming.Timing t = blow.played == null ? null : MoveTiming.get(blow.timedBy, blow.played);
		// LATE ticks past the last timed hit, or past the blow's end when untimed.
		return t != null && !t.hits().isEmpty() ? t.hits().get(t.hits().size() - 1)[1] + LATE
			: blow.duration + LATE;
	}

	/** The reach of Tsukiyama's thrust point. */
	static double tsukiyamaPoint(GhoulData data) {
		// For example, stage length 2 gives size 2.3 and a reach of 0.55 + 3.68 + 0.15 = 4.38. The
		// lance multiplies size by 1.2.
		double size = data.getStage().length() * 1.15
			* (data.isLance() ? 1.2f : 1f);
		return 0.55 + 1.6 * size + 0.15;
	}

	/** The hit radius for the blow, grown with the blade. */
	private static double reach(class_3222 player, GhoulData data, Blow blow) {
		KaguneConfig.Combat c = KaguneConfig.get().combat;
		// Base Nishiki's reach follows his level rather than his stage.
		KaguneStage stage = data.getKind() == KaguneKind.NISHIKI && !data.isKakujaActive()
			? KaguneStage.forLevel(data.getLevel()) : data.getStage();
		// For example, swing reach 1.5 on a stage of length 2 gives 3.0. A run blow then adds
		// lungeReach.
		double base = !data.isKakujaActive()
			? blow.swing.reach * stage.length()
			// Per-kind kakuja reach.
			: data.getKind() == KaguneKind.YAMORI ? 3.5
			: data.getKind() == KaguneKind.TSUKIYAMA ? 3.4
			: data.getKind() == KaguneKind.RIZE ? RIZE_KAKUJA_REACH : 3.1;
		float swell = data.isKakujaActive() && data.getKind() == KaguneKind.YAMORI ? 1.35f : 1f;
		return base * swell * (data.isLance() && data.getKind() == KaguneKind.TSUKIYAMA ? 1.0200000405311584 : 1.0)
			+ (blow.variant == RUN ? c.lungeReach : 0);
	}

	/** Damage multipliers of Rize's kakuja chain. Others take the swing's numbers. */
	private static final float[] RIZE_KAKUJA_BLOWS = {0.84f, 0.88f, 0.96f};

	/** Half-angle of a kakuja blow's cone; Tsukiyama's cut is wider. */
	private static final double KAKUJA_ARC = 32.0;

	private static final double KAKUJA_CUT_ARC = 45.0;

	private static float damage(class_3222 player, Blow blow) {
		KaguneConfig.Combat c = KaguneConfig.get().combat;
		GhoulData owner = Kagune.data(player);
		float mult = owner.isKakujaActive() && owner.getKind() == KaguneKind.RIZE
			? RIZE_KAKUJA_BLOWS[Math.min(blow.index, RIZE_KAKUJA_BLOWS.length - 1)]
			: blow.swing.blow(blow.index);
		float base = (float) player.method_45325(class_5134.field_23721) * mult;
		// The variant, finisher and lance factors multiply together.
		base *= switch (blow.variant) {
			case RUN -> c.lungeDamage; case AIR -> c.aerialDamage; case CROUCH -> c.sweepDamage;
			default -> 1f;
		};
		if (blow.finisher) base *= 1f + c.finisherBonus;
		if (owner.isLance() && owner.getKind() == KaguneKind.TSUKIYAMA && !owner.isKakujaActive())
			base *= 1.2f;
		return base;
	}

	/** One blade cut, shared by the timed hits and the sweep. */
	private static boolean deal(class_3222 player, Blow blow, class_1309 target, float damage) {
		if (!target.method_5805() || target.method_7325() || blow.hit.contains(target.method_5628())) return false;
		if (!Abilities.reaches(player, target)) return false;
		// The id is recorded before the damage call, so a target is tried at most once per blow
		// even if the damage is refused.
		blow.hit.add(target.method_5628());
		dbg("deal " + damage);
		// Reset in finally so a throwing damage call cannot leave the flag set for later,
		// unrelated damage.
		landing = true;
		boolean hit;
		try {
			// Zeroed so damage the target took moments earlier does not swallow this hit.
			target.field_6008 = 0;
			hit = target.method_5643(player.method_48923().method_48802(player), damage);
		} finally {
			landing = false;
		}
		if (!hit) return false;
		landed(player, target, blow.finisher);
		if (blow.variant == CROUCH)
			target.method_6092(new class_1293(class_1294.field_5909,
				KaguneConfig.get().combat.sweepSlow, 2, false, false));
		NishikiMoves.onMeleeLanded(player, target, blow.variant == CROUCH, blow.finisher, blow.index);
		GhoulData ownerData = Kagune.data(player);
		if (ownerData.getKind() == KaguneKind.RIZE) {
			RizeMoves.fed(player, target, damage);
		} else if (ownerData.getKind() == KaguneKind.TOUKA
				&& !ownerData.isKakujaActive() && blow.finisher) {
			ToukaMoves.mark(player, target, target.method_5829().method_1005());
		}
		return true;
	}

	/** The contact geometry: kakuja bodies, a cone, or the spear's point. */
	private static void contact(class_3222 player, GhoulData data, Blow blow) {
		List<class_1309> targets = new ArrayList<>();
		if (data.isKakujaActive() && data.getKind() == KaguneKind.NISHIKI) {
			targets.addAll(NishikiReach.touched(player,
				"attack_" + (Math.min(blow.index, 2) + 1), blow.sit));
		} else if (data.isKakujaActive() && data.getKind() == KaguneKind.TOUKA) {
			targets.addAll(NishikiReach.touchedAt(player,
				"attack_" + (Math.min(blow.index, 2) + 1), blow.sit,
				player.method_37908().method_8510() - blow.start));
		} else if (data.isKakujaActive() && data.getKind() == KaguneKind.AYATO) {
			targets.addAll(NishikiReach.touched(player, "kakuja_ayato_",
				"attack_" + (Math.min(blow.index, 2) + 1), null));
		} else if (data.isKakujaActive() && data.getKind() == KaguneKind.RIZE) {
			targets.addAll(NishikiReach.touched(player, "kakuja_kaneki_",
				"attack_" + (Math.min(blow.index, 2) + 1), null));
		} else if (data.isKakujaActive() && data.getKind() == KaguneKind.YAMORI) {
			int age = (int)(player.method_37908().method_8510() - blow.start);
			targets.addAll(YamoriMoves.blowSwept(player, blow.index,
				Math.max(0, age - 1), age));
		} else if (data.isKakujaActive()) {
			targets.addAll(boxCone(player, reach(player, data, blow),
				data.getKind() == KaguneKind.TSUKIYAMA ? KAKUJA_CUT_ARC
					: KAKUJA_ARC));
		} else if (!swept(data.getKind())) {
			double range = data.getKind() == KaguneKind.TSUKIYAMA
				? tsukiyamaPoint(data) : reach(player, data, blow);
			targets.addAll(boxCone(player, range,
				Math.max(blow.swing.arc, 50f)));
		} else {
			// Swept kinds land through the client's sweep; only Ayato's third and
			// downward strikes are also checked here.
			if (data.getKind() == KaguneKind.TOUKA) return;
			if (data.getKind() == KaguneKind.AYATO && (blow.played == KaguneMotion.ATTACK_3
					|| blow.played == KaguneMotion.ATTACK_DOWN)) {
				targets.addAll(NishikiReach.touched(player, "ayato_",
					blow.played == KaguneMotion.ATTACK_3 ? "attack_3" : "attack_down", null));
			} else return;
		}
		dbg("contact age " + (player.method_37908().method_8510() - blow.start) + " idx " + blow.index
			+ " targets " + targets.size());
		if (targets.isEmpty()) return;

		float damage = damage(player, blow);
		boolean landedAny = false;
		for (class_1309 target : targets)
			landedAny |= deal(player, blow, target, damage);
		// The first kakuja blow that really lands plays the kind's hit effect once.
		if (landedAny && !blow.shown && data.isKakujaActive()
				&& data.getKind() == KaguneKind.YAMORI) {
			blow.shown = true;
			AbilityFx.armBlow(player, blow.finisher);
		}
		if (landedAny && !blow.shown && data.isKakujaActive()
				&& data.getKind() == KaguneKind.NISHIKI) {
			blow.shown = true;
			NishikiKakuja.blowLanded(player, targets.get(0), blow.finisher);
		}
		if (landedAny && !blow.shown && data.isKakujaActive()
				&& data.getKind() == KaguneKind.RIZE) {
			blow.shown = true;
			RizeKakuja.blowLanded(player, targets.get(0),
				Math.min(blow.index, 2));
		}
		if (landedAny && !blow.shown && data.isKakujaActive()
				&& data.getKind() == KaguneKind.TOUKA) {
			blow.shown = true;
			ToukaKakuja.blowLanded(player, targets.get(0),
				Math.min(blow.index, 2), blow.finisher);
		}
		if (landedAny && !blow.shown && data.isKakujaActive()
				&& data.getKind() == KaguneKind.AYATO) {
			blow.shown = true;
			AyatoKakuja.blowLanded(player, targets.get(0),
				Math.min(blow.index, 2), blow.finisher);
		}
	}

	public static boolean swept(KaguneKind kind) {
		return kind != KaguneKind.TSUKIYAMA;
	}

	/** Hittable, visible entities whose hitbox falls within range in the forward cone. */
	static List<class_1309> boxCone(class_3222 player, double range, double halfAngleDeg) {
		class_243 eye = player.method_33571();
		class_243 look = player.method_5720();
		double cos = Math.cos(Math.toRadians(halfAngleDeg));
		List<class_1309> out = new ArrayList<>();

		for (class_1309 e : player.method_37908().method_8390(
				class_1309.class,
				player.method_5829().method_1014(range + 1),
				e -> Abilities.canHit(player, e))) {
			// Hitbox, not position: test the box point nearest the look ray.
			class_238 box = e.method_5829();
			class_243 c = box.method_1005();
			// This is the point on the look ray abreast of the box centre, clamped between the eye
			// and range. The box's nearest point to it is what gets tested.
			double along = Math.max(0, Math.min(range, c.method_1020(eye).method_1026(look)));
			class_243 onRay = eye.method_1019(look.method_1021(along));
			class_243 near = new class_243(
				class_3532.method_15350(onRay.field_1352, box.field_1323, box.field_1320),
				class_3532.method_15350(onRay.field_1351, box.field_1322, box.field_1325),
				class_3532.method_15350(onRay.field_1350, box.field_1321, box.field_1324));
			class_243 to = near.method_1020(eye);
			double dist = to.method_1033();
			if (dist > range) continue;
			// Within 0.7 of the eye the angle test is skipped, so a target pressed against the
			// player is hit at any angle.
			if (dist >= 0.7 && to.method_1029().method_1026(look) < cos) continue;
			if (!Abilities.seen(player, eye, e)) continue;
			out.add(e);
		}
		return out;
	}

	/** Hit feedback: burst, sound, a launch on the finisher, and screen shake. */
	static void landed(class_3222 attacker, class_1309 entity, boolean finisher) {
		if (!(attacker.method_37908() instanceof class_3218 level)) return;
		GhoulData data = Kagune.data(attacker);
		boolean nishikiBase = data.getKind() == KaguneKind.NISHIKI && !data.isKakujaActive();
		// The mask drops the alpha byte from the glow colour.
		int colour = nishikiBase ? 0x48F0FF : data.getKind().glowColor() & 0xFFFFFF;
		// Yamori's blows draw their own effect, so no burst for him.
		if (data.getKind() != KaguneKind.YAMORI)
			Fx.burst(level, colour, entity.method_5829().method_1005(),
				finisher ? (nishikiBase ? 1.4f : 2.2f) : 1.05f);
		if (!data.isKakujaActive() || data.getKind() != KaguneKind.YAMORI)
			level.method_43128(null, entity.method_23317(), entity.method_23323(0.5), entity.method_23321(),
				nishikiBase ? ModSounds.NISHIKI_STRIKE
				: data.getKind() == KaguneKind.YAMORI
					? ModSounds.YAMORI_STRIKE
					: AbilityFx.form(attacker, ModSounds.hit(data.getKind())),
			class_3419.field_15248, finisher ? 1.05f : 0.85f,
			(finisher ? 0.88f : 0.96f) + attacker.method_59922().method_43057() * 0.16f);
		AbilityFx.landed(attacker, entity.method_5829().method_1005(), finisher ? 14f : 6f);
		if (finisher) {
			Impact.launch(attacker, entity,
				entity.method_19538().method_1020(attacker.method_19538()),
				KaguneConfig.get().combat.finisherLaunch, 0.42);
			Impact.shake(attacker, 0.45f);
			// The finisher adds a heavy sound; base Nishiki has his own.
			level.method_43128(null, entity.method_23317(), entity.method_23318(), entity.method_23321(),
				nishikiBase ? ModSounds.NISHIKI_LASH
					: AbilityFx.own(attacker, ModSounds.YAMORI_SMASH,
						ModSounds.KAGUNE_HEAVY),
				class_3419.field_15248, 1f, nishikiBase ? 1.0f : 0.8f);
		} else Impact.shake(attacker, 0.14f);
	}
}
