package com.bratavo.ghoul;

import com.bratavo.entity.UkakuShardEntity;
import com.bratavo.registry.ModSounds;
import com.bratavo.util.Tasks;

import it.unimi.dsi.fastutil.ints.IntOpenHashSet;
import it.unimi.dsi.fastutil.ints.IntSet;

import java.util.List;

import net.minecraft.class_1309;
import net.minecraft.class_2338;
import net.minecraft.class_2388;
import net.minecraft.class_239;
import net.minecraft.class_2390;
import net.minecraft.class_2398;
import net.minecraft.class_243;
import net.minecraft.class_2680;
import net.minecraft.class_3218;
import net.minecraft.class_3222;
import net.minecraft.class_3414;
import net.minecraft.class_3959;
import net.minecraft.class_3965;
import net.minecraft.class_5134;

import org.joml.Vector3f;

/**
 * Ayato's kakuja moves: the blade swings and heavy strike, Senkei's grab,
 * Hook Volley, Hook, Plant, Tear's shard fans and Hundred.
 */
public final class AyatoKakuja {

	private static final String WHO = "kakuja_ayato_";

	private static final int SHARD = 0xFFFF3B2E;

	/** Torn-bone dust thrown up by blows and the blades. */
	private static final class_2390 BONE_DUST = new class_2390(new Vector3f(0.82F, 0.74F, 0.68F), 0.8F);

	private static final class_2390 RED_DUST = new class_2390(new Vector3f(0.86F, 0.13F, 0.12F), 0.95F);

	/** How far Hook's head travels out per tick. */
	private static final double HOOK_SPEED = 1.6;

	/**
	 * With HOOK_SPEED at 1.6 the head reaches this cap on the eighth outward tick (7 × 1.6 = 11.2,
	 * then 12.8 clamped to 12), so the outward phase lasts at most eight ticks.
	 */
	private static final double HOOK_RANGE = 12.0;

	/** Hook's line: the most ticks a caught victim is reeled in for. */
	private static final int HOOK_REEL = 18;

	/** Radius of Hundred's ring. */
	private static final double HUNDRED_REACH = 3.4;

	private AyatoKakuja() {
	}

	/**
	 * Every delayed step checks this, so a move stops once abilities are unusable, the player has
	 * left this level, the kakuja has dropped or the kind is no longer AYATO.
	 */
	private static boolean inForm(class_3222 player, class_3218 level) {
		return Abilities.usable(player) && player.method_37908() == level
				&& Kagune.data(player).isKakujaActive()
				&& Kagune.data(player).getKind() == KaguneKind.AYATO;
	}

	private static void play(class_3218 level, class_3222 player, int delay, class_3414 sound, float volume, float pitch) {
		// A delay of 0 becomes 1, so the sound always goes through the scheduler. It plays at the
		// player's position when it fires, not where the move began.
		Tasks.later(level, Math.max(1, delay), () -> {
			if (inForm(player, level)) {
				Abilities.sound(level, player.method_19538(), sound, volume, pitch);
			}
		});
	}

	private static void cut(class_3218 level, class_243 at, float yaw, float roll, float size) {
		Fx.cast(level, KaguneKind.AYATO, 56, at, yaw, 0.0F, roll, size, 6);
	}

	/** The heavy-strike crack: a crack cast at a random roll plus bone dust. */
	private static void crack(class_3218 level, class_243 at, float yaw, float size) {
		Fx.cast(level, KaguneKind.AYATO, 57, at, yaw, 0.0F, level.field_9229.method_43057() * 360.0F, size, 7);
		level.method_14199(BONE_DUST, at.field_1352, at.field_1351, at.field_1350, 4, 0.2, 0.2, 0.2, 0.02);
	}

	/**
	 * One landed Ayato blow — the cut sound and cut where it bit, and a camera
	 * shake. Knockback and the heavy-strike crack stay with the callers, since
	 * they happen once per move and not once per victim.
	 */
	private static void landed(class_3222 player, class_243 at, float roll, float size, float pitch, float shake) {
		class_3218 level = player.method_51469();
		Abilities.sound(level, at, ModSounds.AYATO_KAKUJA_CUT, 1.0F, pitch);
		cut(level, at, player.method_36454(), roll, size);
		Impact.shake(player, shake);
	}

	/**
	 * Pull {@code target} a step toward world point {@code to}, never more than
	 * {@code most} away from where they stand. Knockback resistance weakens the
	 * pull.
	 */
	private static void draw(class_1309 target, class_243 to, double part, double most) {
		// Only the horizontal offset counts, scaled by part. For example, 2.0 away with part 0.5
		// gives a 1.0 step, which is then capped at most.
		class_243 d = to.method_1020(target.method_19538()).method_18805(part, 0.0, part);
		// A resistance of 0 keeps the full pull; 1 or more leaves 0.35 of it (1 − 0.65).
		double give = 1.0 - 0.65 * Math.min(1.0, target.method_45325(class_5134.field_23718));
		if (d.method_1033() > most) {
			d = d.method_1029().method_1021(most);
		}
		// Existing falling speed is kept, but upward speed is held to 0.10, so the pull cannot
		// lift a target.
		target.method_18800(d.field_1352 * give, Math.min(target.method_18798().field_1351, 0.10), d.field_1350 * give);
		target.field_6037 = true;
	}

	/** Pull toward a point, at most {@code most} per tick, and clear any fall. */
	private static void reel(class_1309 target, class_243 to, double most) {
		// Unlike draw, this uses the full offset, height included, and replaces the velocity
		// rather than keeping the vertical part. For example, at 5 away with most 1.7 and no
		// resistance, the step is 1.7.
		class_243 d = to.method_1020(target.method_19538());
		double give = 1.0 - 0.65 * Math.min(1.0, target.method_45325(class_5134.field_23718));
		if (d.method_1033() > most) {
			d = d.method_1029().method_1021(most);
		}
		target.method_18799(d.method_1021(give));
		// Resets the fall so that being dragged through the air does not build up toward fall
		// damage.
		target.field_6017 = 0.0F;
		target.field_6037 = true;
	}

	/** Keep a target gripped a fixed distance ahead for {@code ticks}, until it dies or gets out of reach. */
	private static void hold(class_3222 player, class_1309 target, double ahead, int ticks) {
		class_3218 level = player.method_51469();
		Tasks.schedule(level, (lvl, age) -> {
			if (age > ticks || !inForm(player, level) || !target.method_5805()
					|| target.method_5739(player) > 4.5F) {
				// Returning true ends the task. It ends after ticks, or early if the form drops,
				// the target dies or it is more than 4.5 away.
				return true;
			}
			// Each tick closes half the gap to the held spot, at most 0.7.
			draw(target, player.method_19538().method_1019(KakujaAbilities.flatAhead(player).method_1021(ahead)), 0.5, 0.7);
			return age >= ticks;
		});
	}

	// ---- forms ----

	/** Awakening — heartbeat, dust spilling off the back, and a closing swing. */
	static void awaken(class_3218 level, class_3222 player) {
		Abilities.sound(level, player.method_19538(), ModSounds.HEARTBEAT, 1.2F, 0.8F);
		Abilities.sound(level, player.method_19538(), ModSounds.AYATO_KAKUJA_AWAKEN, 1.3F, 1.0F);
		for (int t : new int[] {6, 12, 18, 24, 30}) {
			Tasks.later(level, t, () -> {
				// Awakening only checks life and the active kakuja, not inForm, so the dust still
				// plays while abilities are unusable.
				if (player.method_5805() && Kagune.data(player).isKakujaActive()) {
					class_243 right = class_243.method_1030(0.0F, player.method_36454() + 90.0F).method_1021(0.22);
					class_243 back = player.method_19538().method_1019(right).method_1031(0.0, 1.3, 0.0);
					// Ticks 12 and 24 give bone dust; ticks 6, 18 and 30 give red.
					level.method_14199(t % 12 == 0 ? BONE_DUST : RED_DUST,
							back.field_1352, back.field_1351, back.field_1350, 6, 0.22, 0.28, 0.22, 0.02);
				}
			});
		}
		// The closing swing comes at 36, after the last dust at 30.
		Tasks.later(level, 36, () -> {
			if (player.method_5805() && Kagune.data(player).isKakujaActive()) {
				Abilities.sound(level, player.method_19538(), ModSounds.AYATO_KAKUJA_SWING, 1.0F, 0.85F);
				Impact.shake(player, 0.30F);
			}
		});
	}

	/** The blades pull back in, the dust going with them. */
	public static void recede(class_3222 player) {
		class_3218 level = player.method_51469();
		Kagune.broadcastMotion(player, KaguneMotion.AYATO_K_RECEDE);
		Abilities.sound(level, player.method_19538(), ModSounds.AYATO_KAKUJA_CRACK, 0.8F, 0.75F);
		// Receding runs while the form ends, so only life is checked. The crack at 12 checks
		// nothing.
		for (int t : new int[] {5, 11, 17}) {
			Tasks.later(level, t, () -> {
				if (player.method_5805()) {
					class_243 back = player.method_19538().method_1031(0.0, 1.3, 0.0);
					level.method_14199(BONE_DUST, back.field_1352, back.field_1351, back.field_1350, 6, 0.3, 0.35, 0.3, 0.0);
				}
			});
		}
		Tasks.later(level, 12, () -> Abilities.sound(level, player.method_19538(), ModSounds.AYATO_KAKUJA_CRACK, 0.6F, 1.1F));
	}

	// ---- swings ----

	/** The swing sound; the finisher is louder and deeper. */
	static void swing(class_3222 player, int index, boolean finisher) {
		// Finisher pitch is 0.88, the first blow 1.12, others 1.0.
		Abilities.sound(player.method_51469(), player.method_19538().method_1031(0.0, 1.2, 0.0), ModSounds.AYATO_KAKUJA_SWING,
				finisher ? 0.95F : 0.75F, finisher ? 0.88F : (index == 0 ? 1.12F : 1.0F));
	}

	/**
	 * One blade blow landed. A plain swing cuts across on a shifting plane;
	 * the third blow and finishers come down hard, on the heavy-strike crack.
	 * Roll is in degrees.
	 */
	static void blowLanded(class_3222 player, class_1309 target, int index, boolean finisher) {
		class_243 at = target.method_5829().method_1005();
		// Any index of 2 or above counts as the heavy third blow even without finisher.
		boolean last = finisher || index >= 2;
		landed(player, at, last ? 90.0F : (index == 0 ? -18.0F : 22.0F),
				last ? 1.2F : 1.0F, last ? 0.9F : 1.1F, last ? 0.28F : 0.16F);
		if (last) {
			crack(player.method_51469(), at, player.method_36454(), 0.7F);
		}
	}

	/**
	 * Carries the player toward the nearest claw target between ticks
	 * {@code from} and {@code to} while on the ground, stopping about 1.3
	 * blocks short of it.
	 */
	static void closeIn(class_3222 player, int from, int to, double reach) {
		class_3218 level = player.method_51469();
		Tasks.schedule(level, (lvl, age) -> {
			if (!inForm(player, level) || age > to) {
				return true;
			}
			// The carry only acts on the ground and only from tick from onward. Airborne ticks
			// inside the window do nothing.
			if (age >= from && player.method_24828()) {
				class_1309 target = KakujaAbilities.clawTarget(player, reach, 35.0);
				if (target != null) {
					class_243 flat = target.method_19538().method_1020(player.method_19538()).method_18805(1.0, 0.0, 1.0);
					// The gap stops 1.3 short of the target's near edge. For example, 3.0 apart
					// with a target width of 0.6 leaves 3.0 − 0.3 − 1.3 = 1.4, and the drive is
					// capped at 0.40 a tick.
					double gap = flat.method_1033() - target.method_17681() * 0.5 - 1.3;
					// Gaps of 0.05 or less are left alone, so a player already in place does not
					// keep nudging.
					if (gap > 0.05) {
						KakujaAbilities.drive(player, flat.method_1029(), Math.min(0.40, gap), 0.0);
					}
				}
			}
			return age >= to;
		});
	}

	/**
	 * Heavy strike. Charged, it breaks guard, floors the target and cracks the
	 * ground; otherwise it stuns. The effects show once, on the first hit.
	 */
	static void heavy(class_3222 player, float charge, boolean charged) {
		class_3218 level = player.method_51469();
		closeIn(player, 4, 8, HUNDRED_REACH);
		play(level, player, 7, ModSounds.AYATO_KAKUJA_SWING, 1.0F, charged ? 0.8F : 0.92F);
		// The flag is set only once a hurt succeeds, so a victim whose hurt is refused does not
		// use up the one-time effects.
		boolean[] shown = new boolean[1];
		NishikiReach.strike(player, WHO, "heavy_one", null, (target, step, at) -> {
			// Guard breaks before the hurt, so it happens even when the hurt is refused.
			if (charged) {
				Abilities.breakGuard(level, target);
			}
			// Damage scales with charge. For example, charge 0.5 deals 5.25.
			if (!Abilities.hurt(player, player, target, 10.5F * charge, false)) {
				return;
			}
			Abilities.blood(level, target);
			if (charged) {
				Knockdown.floor(target, 22);
			} else {
				Abilities.stun(target, 12);
			}
			if (!shown[0]) {
				shown[0] = true;
				landed(player, at, 90.0F, charged ? 1.6F : 1.35F, charged ? 0.82F : 0.95F, charged ? 0.44F : 0.30F);
				if (charged) {
					crack(level, new class_243(at.field_1352, target.method_23318() + 0.2, at.field_1350), player.method_36454(), 1.0F);
				}
			}
		});
	}

	// ---- Senkei, the grab ----

	/**
	 * Senkei — the first one hit is gripped and held ahead, then struck at
	 * tick 15 and torn away at tick 26.
	 */
	static void senkei(class_3222 player) {
		class_3218 level = player.method_51469();
		closeIn(player, 3, 7, 3.2);
		play(level, player, 6, ModSounds.AYATO_KAKUJA_SWING, 0.9F, 0.85F);
		// Holds at most one id: the first target hurt on step 0. If nobody is hurt it stays empty,
		// and both later blows do nothing.
		IntSet gripped = new IntOpenHashSet();
		NishikiReach.strike(player, WHO, "crush", null, (target, step, at) -> {
			if (step != 0) {
				return;
			}
			Abilities.breakGuard(level, target);
			target.field_6008 = 0;
			if (Abilities.hurt(player, player, target, 3.0F, true)) {
				Abilities.blood(level, target);
				if (gripped.isEmpty()) {
					gripped.add(target.method_5628());
					Abilities.stun(target, 20);
					// Held for 17 ticks, 1.5 ahead. The blow at tick 26 comes after the hold ends,
					// so it lands only if the target is still within 3.6.
					hold(player, target, 1.5, 17);
					Abilities.sound(level, at, ModSounds.AYATO_KAKUJA_GRIP, 1.0F, 1.0F);
					Impact.shake(player, 0.25F);
				}
			}
		});
		Tasks.later(level, 15, () -> grippedBlow(player, gripped, 4.0F, false));
		Tasks.later(level, 26, () -> grippedBlow(player, gripped, 6.0F, true));
	}

	/**
	 * A blow on the gripped target, if it is still near. With {@code tear} it is
	 * ripped open and thrown ahead.
	 */
	private static void grippedBlow(class_3222 player, IntSet gripped, float damage, boolean tear) {
		class_3218 level = player.method_51469();
		if (gripped.isEmpty() || !inForm(player, level)) {
			return;
		}
		// The gripped target is found again by id among those within 3.6 of a point one block
		// above the player's feet.
		for (class_1309 target : Abilities.around(player, player.method_19538().method_1031(0.0, 1.0, 0.0), 3.6)) {
			if (!gripped.contains(target.method_5628())) {
				continue;
			}
			target.field_6008 = 0;
			if (!Abilities.hurt(player, player, target, damage, true)) {
				continue;
			}
			Abilities.blood(level, target);
			class_243 at = target.method_5829().method_1005();
			if (tear) {
				Abilities.sound(level, at, ModSounds.AYATO_KAKUJA_TEAR, 1.1F, 1.0F);
				cut(level, at, player.method_36454(), 35.0F, 1.4F);
				cut(level, at, player.method_36454(), -35.0F, 1.4F);
				crack(level, at, player.method_36454(), 1.0F);
				Impact.launch(player, target, KakujaAbilities.flatAhead(player), 0.8, 0.25);
				Impact.shake(player, 0.45F);
			} else {
				Abilities.sound(level, at, ModSounds.AYATO_KAKUJA_CRACK, 1.0F, 0.95F);
				crack(level, at, player.method_36454(), 0.75F);
				Impact.shake(player, 0.28F);
			}
		}
	}

	// ---- the chains ----

	/**
	 * Where a shot aims: the point where the look line first meets an entity,
	 * or the look point when nothing is in the way.
	 */
	private static class_243 aimPoint(class_3222 player, double range) {
		class_243 eye = player.method_33571();
		class_243 aim = Abilities.lookPoint(player, range);
		List<class_1309> under = Abilities.along(player, eye, aim, 0.18);
		// Aims at the first entry Abilities.along returns. If the line misses that entity's
		// slightly grown box, the box centre is used instead.
		if (!under.isEmpty()) {
			aim = under.get(0).method_5829().method_1014(0.08)
					.method_992(eye, aim).orElse(under.get(0).method_5829().method_1005());
		}
		return aim;
	}

	/** Fires one ukaku shard from {@code from} along {@code dir}. */
	private static void shard(class_3222 player, class_243 from, class_243 dir, float damage) {
		UkakuShardEntity shard = new UkakuShardEntity(player.method_37908(), player, damage, 0);
		shard.method_5814(from.field_1352, from.field_1351, from.field_1350);
		shard.setColor(SHARD);
		shard.method_7485(dir.field_1352, dir.field_1351, dir.field_1350, 2.3F, 0.35F);
		player.method_37908().method_8649(shard);
	}

	/**
	 * Hook Volley — Ayato drives forward from tick 4 to 9, hitting everything
	 * along the path once and throwing it aside; the volley strike then catches
	 * those the drive missed.
	 */
	static void volley(class_3222 player) {
		class_3218 level = player.method_51469();
		class_243 way = KakujaAbilities.flatAhead(player);
		// Horizontal perpendicular to way, turned 90 degrees. For example, way (0, 0, 1) gives
		// (−1, 0, 0).
		class_243 right = new class_243(-way.field_1350, 0.0, way.field_1352);
		play(level, player, 3, ModSounds.AYATO_KAKUJA_SWING, 1.0F, 1.35F);
		play(level, player, 9, ModSounds.AYATO_KAKUJA_HOOK, 1.0F, 1.15F);
		// Ids hit by the drive. The volley strike skips these, and a second sweep over the same
		// target is ignored.
		IntSet passed = new IntOpenHashSet();
		class_243[] last = {null};
		Tasks.schedule(level, (lvl, age) -> {
			// The drive runs on ticks 4 to 9, six ticks in all.
			if (age > 9 || !inForm(player, level)) {
				return true;
			}
			if (age >= 4) {
				KakujaAbilities.drive(player, way, 1.15, 0.0);
				class_243 now = player.method_19538().method_1031(0.0, 0.9, 0.0);
				// On the first tick, sweep from a little behind so the box is never zero-length.
				class_243 from = last[0] == null ? now.method_1020(way.method_1021(0.6)) : last[0];
				// Each tick sweeps from last tick's position to 1.2 past the current one, with a
				// 1.1 radius, so no ground between ticks is skipped.
				for (class_1309 target : Abilities.along(player, from, now.method_1019(way.method_1021(1.2)), 1.1)) {
					if (!passed.add(target.method_5628())) {
						continue;
					}
					target.field_6008 = 0;
					if (Abilities.hurt(player, player, target, 5.0F, true)) {
						Abilities.blood(level, target);
						Abilities.stun(target, 10);
						landed(player, target.method_5829().method_1005(), 15.0F, 1.1F, 1.15F, 0.22F);
						// Thrown mostly sideways, with a 0.3 forward share.
						Impact.launch(player, target, right.method_1019(way.method_1021(0.3)), 0.7, 0.22);
					}
				}
				last[0] = now;
				// Dust trailing behind Ayato.
				class_243 drag = player.method_19538().method_1019(right.method_1021(0.9)).method_1020(way.method_1021(1.1));
				level.method_14199(RED_DUST, drag.field_1352, player.method_23318() + 0.12, drag.field_1350, 5, 0.18, 0.03, 0.18, 0.02);
				level.method_14199(BONE_DUST, drag.field_1352, player.method_23318() + 0.10, drag.field_1350, 2, 0.10, 0.02, 0.10, 0.03);
			}
			return age >= 9;
		});
		IntSet cut = new IntOpenHashSet();
		NishikiReach.strike(player, WHO, "volley", null, (target, step, at) -> {
			// Only targets the drive did not hit, each at most once.
			if (!passed.contains(target.method_5628()) && cut.add(target.method_5628())) {
				target.field_6008 = 0;
				if (Abilities.hurt(player, player, target, 4.0F, true)) {
					Abilities.blood(level, target);
					Abilities.stun(target, 10);
					landed(player, at, -30.0F, 1.25F, 1.0F, 0.28F);
					Impact.launch(player, target, way, 0.75, 0.25);
				}
			}
		});
	}

	/**
	 * Hook — the head flies out along the look line, stops at a block or
	 * catches the first living thing it passes, then reels the victim in to
	 * just ahead of Ayato, or comes back empty.
	 */
	static void hook(class_3222 player) {
		class_3218 level = player.method_51469();
		play(level, player, 3, ModSounds.AYATO_KAKUJA_HOOK, 1.0F, 1.1F);
		final class_243 dir = player.method_5720();
		final class_243 eye = player.method_33571();
		// phase[0]: 0 = out, 1 = in on a victim, 2 = in empty; phase[1] counts ticks in the phase.
		final class_243[] head = {shoulder(player)};
		final class_1309[] caught = new class_1309[1];
		final double[] out = {0.0};
		final int[] phase = {0, 0};
		Tasks.schedule(level, (lvl, age) -> {
			// 37 ticks is a hard cap on the whole hook, whatever phase it is in.
			if (!inForm(player, level) || age > 37) {
				return true;
			}
			if (age < 3) { // the head leaves on the swing
				return false;
			}
			phase[1]++;
			if (phase[0] == 0) {
				// The head's travel is measured from the eye and the look line captured at cast
				// time, so turning afterwards does not bend the line. Each tick sweeps only the
				// new segment, from the previous reach out to the new one.
				class_243 from = age == 3 ? eye : eye.method_1019(dir.method_1021(out[0]));
				out[0] = Math.min(HOOK_RANGE, out[0] + HOOK_SPEED);
				class_243 to = eye.method_1019(dir.method_1021(out[0]));
				// The ray only tests blocks. On a block hit, the segment is cut short at the hit
				// point, so nothing behind the wall can be caught.
				class_3965 wall = level.method_17742(new class_3959(from, to,
						class_3959.class_3960.field_17558, class_3959.class_242.field_1348, player));
				boolean blocked = wall.method_17783() == class_239.class_240.field_1332;
				if (blocked) {
					to = wall.method_17784();
				}
				class_1309 first = null;
				double best = Double.MAX_VALUE;
				// Of the living targets near the swept segment, the one whose centre is closest to
				// the segment's start is caught. A dead target never counts.
				for (class_1309 target : Abilities.along(player, from, to, 0.55)) {
					double d = target.method_5829().method_1005().method_1025(from);
					if (target.method_5805() && d < best) {
						best = d;
						first = target;
					}
				}
				if (first != null) { // caught: start reeling it in
					caught[0] = first;
					phase[0] = 1;
					phase[1] = 0;
					class_243 at = first.method_5829().method_1005();
					head[0] = at;
					// Guard break, grip sound and crack happen even when the hurt is refused. Only
					// blood, stun and the landed blow depend on it.
					Abilities.breakGuard(level, first);
					first.field_6008 = 0;
					if (Abilities.hurt(player, player, first, 5.0F, true)) {
						Abilities.blood(level, first);
						Abilities.stun(first, 25);
						landed(player, at, 0.0F, 1.2F, 1.0F, 0.30F);
					}
					Abilities.sound(level, at, ModSounds.AYATO_KAKUJA_GRIP, 1.1F, 1.0F);
					crack(level, at, player.method_36454(), 0.55F);
				} else {
					head[0] = to;
					if (blocked) {
						Abilities.sound(level, to, ModSounds.AYATO_KAKUJA_CRACK, 0.8F, 1.3F);
						dust(level, to, 6, 0.2);
					}
					if (blocked || out[0] >= HOOK_RANGE) {
						phase[0] = 2;
						phase[1] = 0;
					}
				}
			} else if (phase[0] == 1) {
				class_1309 target = caught[0];
				class_243 spot = player.method_19538().method_1019(KakujaAbilities.flatAhead(player).method_1021(1.3));
				// Reeling ends when the victim dies, after HOOK_REEL ticks of reeling, or once it
				// is within 1.8 of Ayato.
				if (!target.method_5805() || phase[1] > HOOK_REEL
						|| target.method_19538().method_1022(player.method_19538()) < 1.8) {
					if (target.method_5805()) {
						// A released victim keeps no horizontal speed and no upward speed, so the
						// reel cannot fling it past Ayato.
						target.method_18800(0.0, Math.min(target.method_18798().field_1351, 0.0), 0.0);
						target.field_6037 = true;
					}
					// Broadcasts that end the hook pass 1; broadcasts while the head is travelling
					// pass 3.
					Kagune.broadcastHook(player, head[0], 1);
					return true;
				}
				reel(target, spot, 1.7);
				head[0] = target.method_5829().method_1005();
			} else { // empty: draw the head back to the shoulder
				class_243 home = shoulder(player);
				class_243 back = home.method_1020(head[0]);
				// The head comes back 1.92 per tick and snaps home once it is within one step, so
				// it never overshoots the shoulder.
				if (back.method_1033() <= 1.92) {
					Kagune.broadcastHook(player, home, 1);
					return true;
				}
				head[0] = head[0].method_1019(back.method_1029().method_1021(1.92));
			}
			Kagune.broadcastHook(player, head[0], 3);
			return false;
		});
	}

	/** Where a chain leaves Ayato — beside him at shoulder height. */
	private static class_243 shoulder(class_3222 player) {
		class_243 way = KakujaAbilities.flatAhead(player);
		return player.method_19538().method_1031(0.0, 1.35, 0.0)
				.method_1019(new class_243(-way.field_1350, 0.0, way.field_1352).method_1021(0.35));
	}

	/**
	 * Plant — a blade driven into the ground ahead, then a cut, a rip upward
	 * and a kick that throws the target forward.
	 */
	static void plant(class_3222 player) {
		class_3218 level = player.method_51469();
		class_243 way = KakujaAbilities.flatAhead(player);
		play(level, player, 2, ModSounds.AYATO_KAKUJA_SWING, 1.0F, 0.8F);
		play(level, player, 9, ModSounds.AYATO_KAKUJA_SWING, 0.9F, 1.25F);
		play(level, player, 23, ModSounds.AYATO_KAKUJA_SWING, 1.1F, 0.7F);
		Tasks.later(level, 6, () -> {
			if (!inForm(player, level)) {
				return;
			}
			KakujaAbilities.drive(player, way, 0.22, 0.62);
			// The blade's spot takes x and z from the limb tip and y from the player's feet, so
			// the dust sits on the ground.
			class_243 tip = NishikiReach.limb(player, WHO, "plant", null, 0, 6);
			class_243 at = new class_243(tip.field_1352, player.method_23318() + 0.10, tip.field_1350);
			dust(level, at, 14, 0.15);
			Abilities.sound(level, at, ModSounds.AYATO_KAKUJA_CRACK, 0.9F, 0.8F);
		});
		Tasks.schedule(level, (lvl, age) -> {
			if (age > 23 || !inForm(player, level)) {
				return true;
			}
			// Tick 20 gives the ground burst; ticks 20 to 23 trail dust under the tip; tick 23
			// adds the crack.
			if (age == 20) {
				dust(level, player.method_19538().method_1031(0.0, 0.1, 0.0), 10, 0.3);
				Abilities.sound(level, player.method_19538(), ModSounds.AYATO_KAKUJA_CRACK, 0.7F, 0.9F);
				Impact.shake(player, 0.2F);
			}
			if (age >= 20) {
				class_243 tip = NishikiReach.limb(player, WHO, "plant", null, 0, age);
				class_243 at = new class_243(tip.field_1352, player.method_23318() + 0.08, tip.field_1350);
				dust(level, at, 6, 0.08);
				if (age == 23) {
					crack(level, at, player.method_36454(), 0.7F);
					Abilities.sound(level, at, ModSounds.AYATO_KAKUJA_CRACK, 1.0F, 0.7F);
				}
			}
			return age >= 23;
		});
		IntSet cut = new IntOpenHashSet();
		IntSet kicked = new IntOpenHashSet();
		IntSet ripped = new IntOpenHashSet();
		// Step 0 cuts, step 2 rips, and any other step kicks. Each has its own set, so a target
		// takes each part at most once.
		NishikiReach.strike(player, WHO, "plant", null, (target, step, at) -> {
			if (step == 0) {
				if (cut.add(target.method_5628()) && Abilities.hurt(player, player, target, 3.5F, true)) {
					Abilities.blood(level, target);
					landed(player, at, 90.0F, 0.9F, 1.1F, 0.16F);
				}
				return;
			}
			if (step == 2) { // the blade rips up under them
				if (ripped.add(target.method_5628())) {
					target.field_6008 = 0;
					if (Abilities.hurt(player, player, target, 6.0F, true)) {
						Abilities.blood(level, target);
						Abilities.stun(target, 12);
						// The direction is 0.4 forward to 1 up, normalised, which is about 68
						// degrees above level.
						Impact.launch(player, target, way.method_1021(0.4).method_1031(0.0, 1.0, 0.0).method_1029(), 0.75, 0.62);
						landed(player, at, -50.0F, 1.1F, 0.85F, 0.30F);
					}
				}
				return;
			}
			if (kicked.add(target.method_5628())) {
				target.field_6008 = 0;
				if (Abilities.hurt(player, player, target, 9.0F, true)) {
					// The kick throws them forward and a little to the side.
					class_243 side = new class_243(-way.field_1350, 0.0, way.field_1352).method_1021(0.5);
					// Forward plus a 0.5 side share, normalised, is about 27 degrees off straight
					// ahead.
					Impact.launch(player, target, way.method_1019(side).method_1029(), 1.15, 0.36);
					Abilities.stun(target, 10);
					Abilities.sound(level, at, ModSounds.AYATO_KAKUJA_CRACK, 1.0F, 1.05F);
					crack(level, at, player.method_36454(), 0.8F);
					Impact.shake(player, 0.36F);
				}
			}
		});
	}

	/** Block dust kicked up off the block just under {@code at}, if it is not air. */
	private static void dust(class_3218 level, class_243 at, int count, double spread) {
		// The block 0.3 below the point. Air gives no dust.
		class_2338 under = class_2338.method_49637(at.field_1352, at.field_1351 - 0.3, at.field_1350);
		class_2680 block = level.method_8320(under);
		if (!block.method_26215()) {
			level.method_14199(new class_2388(class_2398.field_11217, block),
					at.field_1352, at.field_1351, at.field_1350, count, spread, 0.05, spread, 0.05);
		}
	}

	/** Tear — two fans of shards, nine then seven, thrown at the aim point. */
	static void tear(class_3222 player) {
		class_3218 level = player.method_51469();
		play(level, player, 5, ModSounds.AYATO_KAKUJA_SWING, 1.1F, 1.2F);
		play(level, player, 8, ModSounds.AYATO_KAKUJA_VOLLEY, 1.2F, 0.95F);
		play(level, player, 10, ModSounds.AYATO_KAKUJA_VOLLEY, 1.0F, 1.15F);
		// The fans fire on the same ticks as the two volley sounds.
		hail(player, 8, 9, 52.0F);
		hail(player, 10, 7, 36.0F);
	}

	/** A fan of {@code n} shards spread over {@code fan} degrees, fired at tick {@code tick}. */
	private static void hail(class_3222 player, int tick, int n, float fan) {
		class_3218 level = player.method_51469();
		Tasks.later(level, tick, () -> {
			if (!inForm(player, level)) {
				return;
			}
			class_243 from = shoulder(player).method_1031(0.0, 0.45, 0.0).method_1019(KakujaAbilities.flatAhead(player).method_1021(0.7));
			class_243 aim = aimPoint(player, 28.0).method_1020(from).method_1029();
			class_243 up = new class_243(0.0, 1.0, 0.0);
			for (int i = 0; i < n; i++) {
				// Offsets span −fan/2 to +fan/2. Nine over 52 gives 6.5-degree steps from −26 to
				// 26; seven over 36 gives 6-degree steps. n must be at least 2, since n − 1 is the
				// divisor.
				float off = (i - (n - 1) * 0.5F) * fan / (n - 1);
				// Odd-numbered shards rise by an extra 0.04.
				class_243 dir = aim.method_1024((float) Math.toRadians(-off)).method_1019(up.method_1021((i % 2) * 0.04));
				shard(player, from.method_1019(dir.method_1021(0.4)), dir, 2.5F);
			}
			level.method_14199(RED_DUST, from.field_1352, from.field_1351, from.field_1350, 14, 0.3, 0.2, 0.3, 0.08);
			Impact.shake(player, 0.18F);
		});
	}

	private static void ring(class_3218 level, class_243 at, double radius) {
		// Forty points, 9 degrees apart.
		for (int i = 0; i < 40; i++) {
			double a = i * Math.PI * 2.0 / 40.0;
			level.method_14199(RED_DUST, at.field_1352 + Math.cos(a) * radius, at.field_1351 + 0.12, at.field_1350 + Math.sin(a) * radius,
					1, 0.0, 0.0, 0.0, 0.0);
		}
	}

	/**
	 * Hundred — a ring of dust, six swings and three strike waves around
	 * Ayato; each wave hits a target once, and the last throws it outward.
	 */
	static void hundred(class_3222 player) {
		class_3218 level = player.method_51469();
		// Volume and pitch rise 0.06 per swing: volume from 0.8 to 1.1, pitch from 0.78 to 1.08.
		int[] swings = {7, 13, 18, 23, 28, 32};
		for (int i = 0; i < swings.length; i++) {
			play(level, player, swings[i], ModSounds.AYATO_KAKUJA_SWING, 0.8F + i * 0.06F, 0.78F + i * 0.06F);
		}
		Tasks.schedule(level, (lvl, age) -> {
			if (age > 40 || !inForm(player, level)) {
				return true;
			}
			if (age == 2) {
				ring(level, player.method_19538(), HUNDRED_REACH);
			}
			// Ground dust under the limb tip.
			if (age >= 18 && age <= 26 && age % 2 == 0) {
				class_243 tip = NishikiReach.limb(player, WHO, "hundred_three", null, 0, age);
				if (tip != null) {
					level.method_14199(new class_2388(class_2398.field_11217, player.method_25936()),
							tip.field_1352, player.method_23318() + 0.10, tip.field_1350, 4, 0.2, 0.05, 0.2, 0.05);
				}
			}
			if (age == 39) {
				class_243 c = player.method_19538();
				level.method_14199(new class_2388(class_2398.field_11217, player.method_25936()),
						c.field_1352, c.field_1351 + 0.1, c.field_1350, 18, 0.5, 0.05, 0.5, 0.1);
				Abilities.sound(level, c, ModSounds.AYATO_KAKUJA_CRACK, 0.7F, 0.7F);
				Impact.shake(player, 0.15F);
			}
			return age >= 40;
		});
		// One set per wave. Steps outside 0 to 2 are ignored, and each wave hits a target once.
		IntSet[] done = new IntSet[] {new IntOpenHashSet(), new IntOpenHashSet(), new IntOpenHashSet()};
		NishikiReach.strike(player, WHO, "hundred_three", null, (target, step, at) -> {
			if (step < 0 || step > 2 || !done[step].add(target.method_5628())) {
				return;
			}
			target.field_6008 = 0;
			if (!Abilities.hurt(player, player, target, 3.0F, true)) {
				return;
			}
			Abilities.blood(level, target);
			Abilities.stun(target, 8);
			landed(player, at, 0.0F, 1.0F, 0.9F + step * 0.08F, 0.18F);
			if (step == 2) {
				class_243 out = target.method_19538().method_1020(player.method_19538()).method_18805(1.0, 0.0, 1.0);
				// A target within about 0.01 of the player's centre has no usable outward line, so
				// it is thrown along the facing instead.
				Impact.launch(player, target, out.method_1027() < 1.0e-4 ? KakujaAbilities.flatAhead(player) : out.method_1029(), 0.8, 0.35);
			}
		});
	}

	/** The motions of the four flurry blows. */
	private static final KaguneMotion[] FLURRY = {
			KaguneMotion.ATTACK_1, KaguneMotion.ATTACK_2, KaguneMotion.ATTACK_1, KaguneMotion.ATTACK_3
	};

	/**
	 * Flurry — four blows ten ticks apart, alternating hands, the last a
	 * heavier finisher. Each step has its own motion and strike.
	 */
	static boolean flurry(class_3222 player) {
		class_3218 level = player.method_51469();
		KaguneAttacks.recover(player, 44);
		for (int i = 0; i < FLURRY.length; i++) {
			final int n = i;
			Runnable blow = () -> {
				if (!inForm(player, level)) {
					return;
				}
				boolean last = n == FLURRY.length - 1;
				Kagune.broadcastMotion(player, FLURRY[n]);
				swing(player, n % 2, last);
				closeIn(player, 1, 4, 3.0);
				// Strike names follow FLURRY: attack_1, attack_2, attack_1, attack_3.
				NishikiReach.strike(player, WHO, last ? "attack_3" : (n % 2 == 0 ? "attack_1" : "attack_2"), null,
						(target, step, at) -> {
							target.field_6008 = 0;
							if (Abilities.hurt(player, player, target, last ? 6.0F : 3.2F, true)) {
								Abilities.blood(level, target);
								Abilities.stun(target, last ? 14 : 8);
								// Only the last blow passes index 2 and gets the crack. The third
								// blow passes n % 2 = 0.
								blowLanded(player, target, last ? 2 : (n % 2), last);
							}
						});
			};
			// Blows fire at ticks 0, 10, 20 and 30, each checking the form when it fires.
			if (n == 0) {
				blow.run();
			} else {
				Tasks.later(level, n * 10, blow);
			}
		}
		// Always reports true.
		return true;
	}
}
