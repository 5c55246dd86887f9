/*
 * Runs the kick move set of the NISHIKI kakuja form for server players, built from scheduled tick
 * callbacks and per-move hit handlers passed to NishikiReach.strike. Shared per-player state lives
 * in weak maps: the current action id, the tick until which the player counts as kicking, and an
 * open parry window. Each move should begin after newMotion has issued a fresh action id. Every
 * callback captures that id and stops once the id changes, the form ends or the player changes
 * level, so starting a new move silently cancels the old one. Wall clearance from clear and the
 * gap to the nearest target limit how far the player is driven each tick.
 */
package com.bratavo.ghoul;

import com.bratavo.registry.ModSounds;
import com.bratavo.util.Tasks;

import it.unimi.dsi.fastutil.ints.IntOpenHashSet;
import it.unimi.dsi.fastutil.ints.IntSet;

import java.util.Map;
import java.util.WeakHashMap;

import net.minecraft.class_1293;
import net.minecraft.class_1294;
import net.minecraft.class_1299;
import net.minecraft.class_1309;
import net.minecraft.class_1540;
import net.minecraft.class_2246;
import net.minecraft.class_2338;
import net.minecraft.class_2388;
import net.minecraft.class_239;
import net.minecraft.class_2398;
import net.minecraft.class_243;
import net.minecraft.class_2487;
import net.minecraft.class_2498;
import net.minecraft.class_2512;
import net.minecraft.class_2680;
import net.minecraft.class_3218;
import net.minecraft.class_3222;
import net.minecraft.class_3419;
import net.minecraft.class_3959;
import net.minecraft.class_3965;
import net.minecraft.class_5134;

public final class NishikiKakuja {
	private NishikiKakuja() {
	}

	/**
	 * Tick until which kicking reports true, keyed weakly so entries go away with the player
	 * object.
	 */
	private static final Map<class_3222, Long> KICKS = new WeakHashMap<>();
	/**
	 * Current action id per player; absent means 0, which no real id uses because nextAction is
	 * pre-incremented from 0.
	 */
	private static final Map<class_3222, Long> ACTIONS = new WeakHashMap<>();
	/**
	 * Global counter shared by all players, so each newMotion call gets a larger id than any
	 * issued before it.
	 */
	private static long nextAction;
	/**
	 * Parry window opened by breaker and consumed by intercept.
	 */
	private static final Map<class_3222, Check> CHECKS = new WeakHashMap<>();
	/**
	 * Gap kept between the player and the target's edge: horizontal distance minus half the
	 * target's width minus this value.
	 */
	private static final double CLOSE_STOP = 1.05;
	private static final double CLOSE_SPEED = 0.32;
	/**
	 * With ROCK_RANGE the kicked rock flies at most 14 ticks of age, since 13 × 1.35 = 17.55 is
	 * under 18 and 14 × 1.35 = 18.9 is not.
	 */
	private static final double ROCK_SPEED = 1.35;
	private static final double ROCK_RANGE = 18.0;

	/**
	 * Parry window bound to one action id; it expires after tick until, and parried turns true at
	 * most once.
	 */
	private static final class Check {
		final long action;
		final long until;
		boolean parried;

		Check(long action, long until) {
			this.action = action;
			this.until = until;
		}
	}

	/**
	 * Returns true only for the first hit that lands while the breaker window is open, on the same
	 * action, not past its end tick, with the form still active. Later hits in the same window
	 * return false, because parried stays set.
	 */
	static boolean intercept(final class_3222 player, final class_1309 attacker) {
		Check check = CHECKS.get(player);
		if (check == null || check.parried || !sameAction(player, check.action) || player.method_37908().method_8510() > check.until || !inForm(player)) {
			return false;
		}
		check.parried = true;
		// Effect point is the midpoint of the two feet positions raised 0.9; player at (0, 64, 0)
		// and attacker at (2, 64, 0) give (1, 64.9, 0).
		class_243 point = player.method_19538().method_1019(attacker.method_19538()).method_1021(0.5).method_1031(0.0, 0.9, 0.0);
		Abilities.sound(player.method_51469(), point, ModSounds.NISHIKI_KICK_BREAK, 0.75f, 1.25f);
		Fx.mesh(player.method_51469(), 61, point, player.method_36454(), 0f, 0f, 0.6f, 5);
		return true;
	}

	/**
	 * Must run before a move schedules anything, because callbacks capture action(player). The new
	 * id also makes every callback from the previous move stop, and the kick window and parry
	 * check are cleared.
	 */
	static void newMotion(class_3222 player) {
		ACTIONS.put(player, ++nextAction);
		KICKS.remove(player);
		CHECKS.remove(player);
	}

	static long action(class_3222 player) {
		return ACTIONS.getOrDefault(player, 0L);
	}

	static boolean sameAction(class_3222 player, long action) {
		return action(player) == action;
	}

	/**
	 * Kick window ends before now + ticks; at tick 1000 with 16 ticks, kicking holds through tick
	 * 1015 only, because the comparison is strict.
	 */
	static void keepKick(class_3222 player, int ticks) {
		KICKS.put(player, player.method_37908().method_8510() + ticks);
	}

	static boolean kicking(class_3222 player) {
		// Long.MIN_VALUE as the default makes a player with no window never count as kicking.
		return inForm(player) && player.method_37908().method_8510() < KICKS.getOrDefault(player, Long.MIN_VALUE);
	}

	static boolean inForm(class_3222 player) {
		return Abilities.usable(player) && Kagune.data(player).isKakujaActive() && Kagune.data(player).getKind() == KaguneKind.NISHIKI;
	}

	static String sit(class_3222 player, String move) {
		// Picks a grounded variant through KakujaSit, accepting only names for which NishikiReach
		// knows a "kakuja_nishiki_" clip; callers treat null as no variant.
		return KakujaSit.pickGrounded(player, move, m -> NishikiReach.names().contains("kakuja_nishiki_" + m));
	}

	/** Drives a grounded player toward the nearest target between ticks {@code from} and {@code to}. */
	static void closeIn(final class_3222 player, final int from, final int to) {
		// Level and action are captured now so the callback can tell when the move has been
		// replaced.
		final class_3218 level = player.method_51469();
		final long action = action(player);
		Tasks.schedule(level, (l, age) -> {
			// Returning true ends the task.
			if (!inForm(player) || player.method_37908() != level || !sameAction(player, action)) {
				return true;
			}
			// Outside the window, or off the ground, the tick is skipped, but the task still ends
			// once age reaches to.
			if (age < from || age > to || !player.method_24828()) {
				return age >= to;
			}
			class_243 way = KakujaAbilities.flatAhead(player);
			double step = clear(player, way, CLOSE_SPEED, 1.2);
			class_1309 body = KakujaAbilities.clawTarget(player, 1.85, 20.0);
			if (body != null) {
				class_243 off = body.method_19538().method_1020(player.method_19538());
				// Caps the step at the gap to the target: 3.0 blocks away with width 0.6 gives 3.0
				// − 0.3 − 1.05 = 1.65, so the 0.32 cap wins; at 1.5 blocks the step is 0.15.
				step = Math.min(step, Math.sqrt(off.field_1352 * off.field_1352 + off.field_1350 * off.field_1350) - body.method_17681() * 0.5 - CLOSE_STOP);
			}
			// A step inside the stop distance comes out negative and is skipped, as are steps
			// under 0.05, so the player doesn't jitter in place.
			if (step > 0.05) {
				KakujaAbilities.drive(player, way, step, 0.0);
			}
			return age >= to;
		});
	}

	/**
	 * Runs after at least one tick, and only if the form, level and action id are still the ones
	 * seen when scheduling; otherwise it is dropped with no effect.
	 */
	private static void later(final class_3222 player, final int delay, final Runnable run) {
		final class_3218 level = player.method_51469();
		final long action = action(player);
		Tasks.later(level, Math.max(1, delay), () -> {
			if (inForm(player) && player.method_37908() == level && sameAction(player, action)) {
				run.run();
			}
		});
	}

	private static class_243 chest(class_1309 entity) {
		// Centre of the bounding box, used as the point where hits and effects land.
		return entity.method_5829().method_1005();
	}

	private static void arcAt(class_3218 level, class_3222 player, class_243 at, float roll, float size) {
		// Rolls of 70 degrees or more either way get one mesh shape and shallower rolls get the
		// other: 90 and −70 pick the first, 30 and −50 the second.
		int shape = Math.abs(roll) >= 70f ? 59 : 58;
		Fx.mesh(level, shape, at, player.method_36454(), player.method_36455() * 0.2f, roll, size * 0.7f, 6);
	}

	/**
	 * Light hit that returns false, with no blood, stun or push, when the hurt call fails. On
	 * success the target keeps 30% of its horizontal speed and gets 0.18 outward.
	 */
	private static boolean jab(class_3222 player, class_1309 target, class_243 at, float damage, int stagger, float roll) {
		class_3218 level = player.method_51469();
		target.field_6008 = 0;
		if (!Abilities.hurt(player, player, target, damage, true)) {
			return false;
		}
		Abilities.blood(level, target);
		Abilities.stun(target, stagger);
		class_243 out = target.method_19538().method_1020(player.method_19538()).method_18805(1.0, 0.0, 1.0);
		// When the target stands almost exactly on the player (squared offset 1e-4 or less),
		// normalizing would be unstable, so the player's flat facing is used instead.
		class_243 way = out.method_1027() > 1.0E-4 ? out.method_1029() : KakujaAbilities.flatAhead(player);
		target.method_18799(target.method_18798().method_18805(0.3, 1.0, 0.3).method_1019(way.method_1021(0.18)));
		target.field_6037 = true;
		NishikiFx.kick(level, at, false);
		return true;
	}

	/**
	 * Heavy hit. The guard is broken before the hurt call, so it breaks even when the damage then
	 * fails. On success it stuns for 18, launches along the flat outward direction with the given
	 * push, and plays the strong kick effects.
	 */
	private static boolean finish(class_3222 player, class_1309 target, class_243 at, float damage, double push, float roll) {
		class_3218 level = player.method_51469();
		target.field_6008 = 0;
		Abilities.breakGuard(level, target);
		if (!Abilities.hurt(player, player, target, damage, true)) {
			return false;
		}
		Abilities.blood(level, target);
		Abilities.stun(target, 18);
		class_243 out = target.method_19538().method_1020(player.method_19538()).method_18805(1.0, 0.0, 1.0);
		Impact.launch(player, target, out.method_1027() > 1.0E-4 ? out.method_1029() : KakujaAbilities.flatAhead(player), push, 0.18);
		NishikiFx.kick(level, at, true);
		arcAt(level, player, at, roll, 1.45f);
		Impact.shake(player, 0.4f);
		return true;
	}

	/**
	 * Starts a basic combo blow; index is zero-based, so index 0 looks up clip "attack_1". The
	 * kick window lasts the clip's length when a clip exists, and the first blow closes in over
	 * ticks 1 to 3, later blows over 1 to 4.
	 */
	static void blowStarted(class_3222 player, int index) {
		newMotion(player);
		NishikiReach.Clip clip = NishikiReach.of("attack_" + (index + 1), null);
		if (clip != null) {
			keepKick(player, clip.length());
		}
		closeIn(player, 1, index == 0 ? 3 : 4);
	}

	/**
	 * Effects only. Finishers add a launch away from the player and a screen shake.
	 */
	static void blowLanded(class_3222 player, class_1309 target, boolean finisher) {
		class_3218 level = player.method_51469();
		class_243 at = chest(target);
		NishikiFx.kick(level, at, finisher);
		arcAt(level, player, at, finisher ? -40f : 30f, finisher ? 1.3f : 1.0f);
		if (finisher) {
			Impact.launch(player, target, target.method_19538().method_1020(player.method_19538()), 0.55, 0.1);
			Impact.shake(player, 0.25f);
		}
	}

	/**
	 * Damage scales with charge, so charge 0.5 deals 11.5 × 0.5 = 5.75. A charged swing also
	 * breaks guard and uses a longer stun (26 against 12) and a stronger launch (1.0 against 0.6).
	 */
	static void heavy(class_3222 player, float charge, boolean charged) {
		class_3218 level = player.method_51469();
		keepKick(player, 16);
		// Close first, then swing.
		closeIn(player, 1, 4);
		later(player, 3, () -> Abilities.sound(level, player.method_19538(), ModSounds.NISHIKI_KICK_SPIN, 0.9f, charged ? 0.85f : 1.05f));
		// A tiny upward impulse lifts the feet off the ground before the sweep.
		later(player, 5, () -> {
			// The hop only applies if still grounded at tick 5, so an already airborne player
			// isn't pushed up again.
			if (KakujaSit.grounded(player)) {
				class_243 v = player.method_18798();
				player.method_18800(v.field_1352, 0.22, v.field_1350);
				player.field_6037 = true;
				player.field_6017 = 0;
			}
		});
		// Single-element array so the lambda can flip it; hit effects play once per swing, even
		// when several targets are struck.
		boolean[] shown = new boolean[1];
		NishikiReach.strike(player, "heavy_one", null, (target, blow, at) -> {
			target.field_6008 = 0;
			if (charged) {
				Abilities.breakGuard(level, target);
			}
			if (!Abilities.hurt(player, player, target, 11.5f * charge, false)) {
				return;
			}
			Abilities.blood(level, target);
			Abilities.stun(target, charged ? 26 : 12);
			Impact.launch(player, target, target.method_19538().method_1020(player.method_19538()), charged ? 1.0 : 0.6, 0.15);
			if (!shown[0]) {
				shown[0] = true;
				NishikiFx.kick(level, at, true);
				arcAt(level, player, at, -60f, 1.6f);
				if (charged) {
					Abilities.sound(level, at, ModSounds.NISHIKI_KICK_BREAK, 1.0f, 0.9f);
					Fx.mesh(level, 61, at, player.method_36454(), 0f, 0f, 0.85f, 6);
				}
				Impact.shake(player, charged ? 0.5f : 0.3f);
			}
		});
	}

	static void dropkick(class_3222 player) {
		class_3218 level = player.method_51469();
		keepKick(player, 16);
		// Direction is fixed before the delay, so turning during the wind-up doesn't steer the
		// kick.
		class_243 way = KakujaAbilities.flatAhead(player);
		later(player, 5, () -> {
			// Keep the carried speed, but stop before driving the feet into a wall.
			double step = clear(player, way, 0.75, 1.2);
			class_1309 body = KakujaAbilities.clawTarget(player, 2.6, 20.0);
			if (body != null) {
				class_243 off = body.method_19538().method_1020(player.method_19538());
				step = Math.min(step, Math.sqrt(off.field_1352 * off.field_1352 + off.field_1350 * off.field_1350) - body.method_17681() * 0.5 - CLOSE_STOP);
			}
			// The step is clamped at zero because the target gap can be negative; a vertical lift
			// of 0.32 is added only when taking off from the ground.
			KakujaAbilities.drive(player, way, Math.max(0.0, step), player.method_24828() ? 0.32 : 0.0);
			Abilities.sound(level, player.method_19538(), ModSounds.NISHIKI_KICK_VAULT, 1f, 1.1f);
		});
		// Each target takes the finisher once, however many blows the clip reports on it.
		IntSet once = new IntOpenHashSet();
		NishikiReach.strike(player, "crush", null, (target, blow, at) -> {
			if (once.add(target.method_5628())) {
				finish(player, target, at, 13f, 1.5, 0f);
			}
		});
	}

	private static boolean airborne(class_3222 player) {
		return !KakujaSit.grounded(player) && !player.method_5799();
	}

	private static int cue(String move, String name, int fallback) {
		// Looks up the move in the "nishiki_half" timing set.
		MoveTiming.Timing timing = MoveTiming.named("nishiki_half", move);
		int[] ticks = timing == null ? new int[0] : timing.cue(name);
		// Uses the first tick of the cue, or the fallback when the timing or the cue is missing;
		// cue("viper", "step", 3) gives 3 without timing data.
		return ticks.length == 0 ? fallback : ticks[0];
	}

	static void spinHook(class_3222 player) {
		class_3218 level = player.method_51469();
		String sit = sit(player, "viper");
		// In the air the hook becomes a dive.
		if (sit != null && airborne(player)) {
			dive(player, sit);
			return;
		}
		// Ground version: closes in between the step cues, defaulting to ticks 3 to 8, with the
		// swing sound at tick 9 by default.
		closeIn(player, cue("viper", "step", 3), cue("viper", "step_end", 8));
		later(player, cue("viper", "swing", 9), () -> Abilities.sound(level, player.method_19538(), ModSounds.NISHIKI_KICK_SPIN, 1f, 0.9f));
		IntSet once = new IntOpenHashSet();
		NishikiReach.strike(player, "viper", null, (target, blow, at) -> {
			if (once.add(target.method_5628())) {
				finish(player, target, at, 11f, 0.9, -50f);
			}
		});
	}

	private static void dive(class_3222 player, String sit) {
		class_3218 level = player.method_51469();
		long action = action(player);
		class_243 eye = player.method_33571();
		// Aims at the look point 14 blocks out, so the dive follows where the crosshair lands
		// rather than the raw look vector.
		class_243 look = Abilities.lookPoint(player, 14.0).method_1020(eye).method_1029();
		// Forces the dive downward: a level look of (0, 0, 1) becomes (0, −0.45, 1), which
		// normalizes to about (0, −0.41, 0.91).
		class_243 way = new class_243(look.field_1352, Math.min(look.field_1351, -0.45), look.field_1350).method_1029();
		Abilities.sound(level, player.method_19538(), ModSounds.NISHIKI_KICK_VAULT, 1f, 0.9f);
		// Shared by the kick and the landing slam, so a target already hit by the kick is skipped
		// by the slam.
		IntSet hit = new IntOpenHashSet();
		NishikiReach.strike(player, "viper", sit, (target, blow, at) -> {
			if (hit.add(target.method_5628())) {
				finish(player, target, at, 10f, 0.7, 60f);
			}
		});
		Tasks.schedule(level, (l, age) -> {
			if (!inForm(player) || !sameAction(player, action) || player.method_37908() != l || age > 20) {
				return true;
			}
			player.field_6017 = 0f;
			// Landing counts from age 2, so the take-off tick doesn't trigger the slam right away;
			// landing ends the task.
			if (age >= 2 && player.method_24828()) {
				class_243 feet = player.method_19538();
				Abilities.sound(l, feet, ModSounds.NISHIKI_KICK_STONE, 0.8f, 1.15f);
				Abilities.debris(l, feet, 10, 0.6);
				boolean any = false;
				for (class_1309 e : KakujaAbilities.grounded(player, feet, 2.2)) {
					if (!hit.add(e.method_5628())) {
						continue;
					}
					e.field_6008 = 0;
					if (Abilities.hurt(player, player, e, 5f, true)) {
						any = true;
						Abilities.stun(e, 12);
						Impact.launch(player, e, e.method_19538().method_1020(feet), 0.45, 0.2);
					}
				}
				// Cracks, slam effects and shake only when at least one target actually took
				// damage.
				if (any) {
					Abilities.crack(l, feet, 1.6, 22);
					NishikiFx.slam(l, feet);
					Impact.shake(player, 0.45f);
				}
				return true;
			}
			// Ages 0 to 5 slow the player to hang in the air; ages 6 to 14 drive along the dive
			// line at 1.05 per tick; after that motion is left alone until landing or age 20.
			if (age < 6) {
				player.method_18799(player.method_18798().method_18805(0.6, 0.3, 0.6));
				player.field_6037 = true;
			} else if (age <= 14) {
				player.method_18799(way.method_1021(1.05));
				player.field_6037 = true;
			}
			return false;
		});
	}

	static void risingHeel(class_3222 player) {
		class_3218 level = player.method_51469();
		long action = action(player);
		String sit = sit(player, "heel_wave");
		IntSet once = new IntOpenHashSet();
		if (sit != null && airborne(player)) {
			later(player, cue("heel_wave_air", "swing", 7), () -> Abilities.sound(level, player.method_19538(), ModSounds.NISHIKI_KICK_SPIN, 1f, 0.85f));
			Tasks.schedule(level, (l, age) -> {
				if (!inForm(player) || !sameAction(player, action) || player.method_37908() != l || age > 20) {
					return true;
				}
				player.field_6017 = 0f;
				// Until the drop cue (tick 9 by default) horizontal speed decays by 0.8 each tick
				// and falling is capped at 0.04 per tick, so the player hovers through the swing.
				if (age < cue("heel_wave_air", "drop", 9)) {
					class_243 v = player.method_18798();
					player.method_18800(v.field_1352 * 0.8, Math.max(v.field_1351 * 0.5, -0.04), v.field_1350 * 0.8);
					player.field_6037 = true;
				}
				// Ends only on ground after the drop cue, or at age 20 through the check above.
				return player.method_24828() && age > cue("heel_wave_air", "drop", 9);
			});
			NishikiReach.strike(player, "heel_wave", sit, (target, blow, at) -> {
				if (!once.add(target.method_5628())) {
					return;
				}
				target.field_6008 = 0;
				Abilities.breakGuard(level, target);
				// Read before the hurt call so the target's state before the blow decides between
				// spiking it down and stunning it.
				boolean up = !target.method_24828();
				if (!Abilities.hurt(player, player, target, 11f, true)) {
					return;
				}
				Abilities.blood(level, target);
				NishikiFx.kick(level, at, true);
				arcAt(level, player, at, 90f, 1.5f);
				Impact.shake(player, 0.45f);
				if (up) {
					// Airborne targets are spiked down at 1.3 with a slight forward push and
					// floored for 24 ticks.
					target.method_18799(KakujaAbilities.flatAhead(player).method_1021(0.2).method_1031(0.0, -1.3, 0.0));
					target.field_6037 = true;
					Knockdown.floor(target, 24);
					Abilities.sound(level, at, ModSounds.NISHIKI_KICK_HIT, 1.1f, 0.75f);
				} else {
					Abilities.stun(target, 16);
				}
			});
			return;
		}
		// Ground version: closes in over the step cues (2 to 5 by default), then jabs for 8 damage
		// with a 22-tick stagger and launches the target upward.
		closeIn(player, cue("heel_wave", "step", 2), cue("heel_wave", "step_end", 5));
		later(player, cue("heel_wave", "swing", 5), () -> Abilities.sound(level, player.method_19538(), ModSounds.NISHIKI_KICK_SPIN, 0.9f, 1.15f));
		NishikiReach.strike(player, "heel_wave", null, (target, blow, at) -> {
			if (!once.add(target.method_5628()) || !jab(player, target, at, 8f, 22, 0f)) {
				return;
			}
			// Knockback resistance reduces the launch.
			double gives = Math.clamp(1.0 - target.method_45325(class_5134.field_23718), 0.0, 1.0);
			class_243 v = target.method_18798();
			class_243 ahead = KakujaAbilities.flatAhead(player);
			// Keeps 15% of horizontal speed and sets an upward floor: resistance 0 gives gives 1,
			// vertical at least 0.96 and 0.12 forward; resistance 0.6 gives 0.4, vertical at least
			// 0.816 and 0.048 forward; full resistance leaves 0.72 and no forward push.
			target.method_18800(v.field_1352 * 0.15 + ahead.field_1352 * 0.12 * gives, Math.max(v.field_1351, 0.72 + 0.24 * gives), v.field_1350 * 0.15 + ahead.field_1350 * 0.12 * gives);
			target.method_24830(false);
			target.field_6017 = 0f;
			Abilities.sound(level, at, ModSounds.NISHIKI_KICK_RISE, 1f, 1f);
			Fx.mesh(level, 59, at, player.method_36454(), 0f, 0f, 0.9f, 7);
			target.field_6037 = true;
			target.field_6007 = true;
			Impact.shake(player, 0.3f);
		});
	}

	static void slide(class_3222 player) {
		class_3218 level = player.method_51469();
		long action = action(player);
		// Air version: a short dash along the current horizontal motion, with a kick window of 12
		// ticks.
		if (airborne(player)) {
			keepKick(player, 12);
			KaguneAttacks.recover(player, 6);
			class_243 v = player.method_60478();
			class_243 flat = new class_243(v.field_1352, 0.0, v.field_1350);
			// Motion with squared horizontal length of 0.004 or less, about 0.063 per tick, is too
			// small to give a direction, so the facing is used.
			class_243 way = flat.method_1027() > 0.004 ? flat.method_1029() : KakujaAbilities.flatAhead(player);
			Abilities.sound(level, player.method_19538(), ModSounds.NISHIKI_KICK_VAULT, 0.9f, 1.25f);
			player.field_6017 = 0f;
			later(player, 1, () -> {
				KakujaAbilities.drive(player, way, 1.0, 0.16);
				player.field_6017 = 0f;
			});
			return;
		}
		class_243 way = KakujaAbilities.flatAhead(player);
		later(player, 2, () -> Abilities.sound(level, player.method_19538(), ModSounds.NISHIKI_KICK_SLIDE, 1f, 1.1f));
		Tasks.schedule(level, (l, age) -> {
			if (!inForm(player) || !sameAction(player, action) || player.method_37908() != l || age > 10) {
				return true;
			}
			if (age >= 3) {
				// Slide speed falls linearly from 0.78 at age 3 to 0.395 at age 10, further capped
				// by wall clearance at a height of 0.9.
				double speed = 0.78 - 0.055 * (age - 3);
				KakujaAbilities.drive(player, way, Math.min(speed, clear(player, way, speed, 0.9)), 0.0);
				if (age % 2 == 0) {
					Abilities.debris(l, player.method_19538().method_1031(0.0, 0.05, 0.0), 3, 0.2);
				}
			}
			return false;
		});
		IntSet once = new IntOpenHashSet();
		NishikiReach.strike(player, "tremor", null, (target, blow, at) -> {
			if (!once.add(target.method_5628())) {
				return;
			}
			target.field_6008 = 0;
			if (Abilities.hurt(player, player, target, 7f, true)) {
				Abilities.blood(level, target);
				Abilities.stun(target, 16);
				// Applies a 40-tick status effect at amplifier 1, then pops the target up 0.24 and
				// back toward the player, against the slide direction.
				target.method_6092(new class_1293(class_1294.field_5909, 40, 1));
				target.method_18800(way.field_1352 * -0.12, 0.24, way.field_1350 * -0.12);
				target.field_6037 = true;
				NishikiFx.kick(level, at, false);
				Impact.shake(player, 0.25f);
			}
		});
	}

	static void wallSpring(class_3222 player) {
		class_3218 level = player.method_51469();
		long action = action(player);
		class_243 way = KakujaAbilities.flatAhead(player);
		// For way (0, 0, 1) this is (1, 0, 0); the escape is 0.85 back plus 0.5 along it, and
		// altEscape mirrors it to the other side.
		class_243 left = new class_243(way.field_1350, 0.0, -way.field_1352);
		class_243 altEscape = way.method_1021(-0.85).method_1019(left.method_1021(-0.5)).method_1029();
		// Arrays so the tick callback and the strike handler can share and update these values.
		class_243[] escape = {way.method_1021(-0.85).method_1019(left.method_1021(0.5)).method_1029()};
		boolean[] planted = {false};
		boolean[] airborne = {false};
		Abilities.sound(level, player.method_19538(), ModSounds.NISHIKI_KICK_SLIDE, 0.9f, 1.05f);
		Tasks.schedule(level, (l, age) -> {
			if (!inForm(player) || !sameAction(player, action) || player.method_37908() != l || age > 29) {
				return true;
			}
			player.field_6017 = 0f;
			// Ages 3 to 8 dash forward, stopping at walls or CLOSE_STOP short of a target, with a
			// small 0.26 hop at age 7 if grounded.
			if (age >= 3 && age <= 8) {
				double step = clear(player, way, 0.78, 1.2);
				class_1309 body = KakujaAbilities.clawTarget(player, 1.9500000000000002, 20.0);
				if (body != null) {
					class_243 off = body.method_19538().method_1020(player.method_19538());
					step = Math.min(step, Math.sqrt(off.field_1352 * off.field_1352 + off.field_1350 * off.field_1350) - body.method_17681() * 0.5 - CLOSE_STOP);
				}
				KakujaAbilities.drive(player, way, Math.max(0.0, step), age == 7 && KakujaSit.grounded(player) ? 0.26 : 0.0);
			}
			// Ages 8 to 11 probe 1.5 blocks ahead at waist height; a wall hit, or a stamp blow
			// landing, marks the spring as planted.
			if (age >= 8 && age <= 11 && !planted[0]) {
				class_243 waist = player.method_19538().method_1031(0.0, 0.8, 0.0);
				class_3965 wall = l.method_17742(new class_3959(waist, waist.method_1019(way.method_1021(1.5)), class_3959.class_3960.field_17558, class_3959.class_242.field_1348, player));
				if (wall.method_17783() != class_239.class_240.field_1333) {
					planted[0] = true;
					Abilities.debris(l, wall.method_17784(), 8, 0.25);
					Abilities.sound(l, wall.method_17784(), ModSounds.NISHIKI_KICK_HIT, 0.8f, 0.95f);
				}
			}
			if (age == 12) {
				// If the preferred escape has under 0.3 blocks of clearance, the mirrored one is
				// tried, and if that is blocked too the player springs straight back.
				if (clear(player, escape[0], 0.9, 1.4) < 0.3) {
					escape[0] = clear(player, altEscape, 0.9, 1.4) >= 0.3 ? altEscape : way.method_1021(-1.0);
				}
				boolean supported = planted[0] || KakujaSit.grounded(player);
				// Lift depends on support: 0.52 off a planted wall, 0.34 from the ground, 0.14
				// unsupported, and at most 0.18 when something collides in the box raised 0.6, so
				// the head doesn't drive into a ceiling.
				double up = planted[0] ? 0.52 : supported ? 0.34 : 0.14;
				if (l.method_20812(player, player.method_5829().method_989(0.0, 0.6, 0.0)).iterator().hasNext()) {
					up = Math.min(up, 0.18);
				}
				KakujaAbilities.drive(player, escape[0], supported ? 0.72 : 0.35, up);
				player.method_24830(false);
				airborne[0] = true;
				Abilities.sound(l, player.method_19538(), ModSounds.NISHIKI_KICK_VAULT, 1f, 1.05f);
			}
			// Ages 13 to 21 keep drifting along the escape, faster when the spring was planted.
			if (airborne[0] && age >= 13 && age <= 21) {
				double step = clear(player, escape[0], planted[0] ? 0.64 : 0.42, 1.4);
				KakujaAbilities.drive(player, escape[0], step, 0.0);
			}
			if (age == 28 && KakujaSit.grounded(player)) {
				Abilities.sound(l, player.method_19538(), ModSounds.NISHIKI_KICK_STEP, 0.75f, 0.9f);
				Abilities.debris(l, player.method_19538(), 4, 0.2);
			}
			return age >= 29;
		});
		IntSet stamped = new IntOpenHashSet();
		IntSet heeled = new IntOpenHashSet();
		NishikiReach.strike(player, "scorpion_charge", null, (target, blow, at) -> {
			// Blows 0 and 1 are stamps that also plant the spring. From blow 2 on, the heel lands
			// only after the spring has fired, and deals 9 to targets already stamped, 13
			// otherwise.
			if (blow < 2 && stamped.add(target.method_5628())) {
				planted[0] = true;
				if (jab(player, target, at, 8f, 14, 0f)) {
					Impact.launch(player, target, way, 0.65, 0.15);
				}
			} else if (blow >= 2 && airborne[0] && heeled.add(target.method_5628())) {
				finish(player, target, at, stamped.contains(target.method_5628()) ? 9f : 13f, 1.05, 90f);
			}
		});
	}

	static boolean flurry(class_3222 player) {
		class_3218 level = player.method_51469();
		KaguneAttacks.forget(player);
		Kagune.broadcastMotion(player, KaguneMotion.KICK_STORM);
		KaguneAttacks.recover(player, 33);
		closeIn(player, 1, 25);
		MoveTiming.Timing timing = MoveTiming.named("nishiki_half", "kick_storm");
		// Falls back to five swings at ticks 3, 8, 13, 18 and 25 when no timing exists.
		int[] swings = timing == null ? new int[] {3, 8, 13, 18, 25} : timing.cue("swing");
		for (final int t : swings) {
			// The swing at tick 25 or later gets the louder, lower spin sound; earlier swings
			// alternate pitch by even and odd tick.
			later(player, t, () -> Abilities.sound(level, player.method_19538(), t >= 25 ? ModSounds.NISHIKI_KICK_SPIN : ModSounds.NISHIKI_KICK_SNAP,
				t >= 25 ? 1f : 0.7f, t >= 25 ? 0.85f : t % 2 == 0 ? 1.08f : 0.98f));
		}
		NishikiReach.strike(player, "kick_storm", null, (target, blow, at) -> {
			// Blow 4, the fifth, is the finisher; the others are 3.5-damage jabs that then cut the
			// target's motion to 12% horizontal and at most 0.08 upward, so it stays in reach of
			// the next kick.
			if (blow == 4) {
				if (finish(player, target, at, 12f, 1.05, -70f)) {
					Fx.mesh(level, 63, at, player.method_36454(), 0f, 0f, 1f, 8);
				}
			} else if (jab(player, target, at, 3.5f, 7, blow % 2 == 0 ? 35f : -35f)) {
				class_243 v = target.method_18798();
				target.method_18800(v.field_1352 * 0.12, Math.min(v.field_1351, 0.08), v.field_1350 * 0.12);
				target.field_6037 = true;
			}
		});
		// Always reports the move as started.
		return true;
	}

	/**
	 * Returns how far the player can move along way, up to length. Rays are cast at heights 0.4
	 * and up, each reaching 0.6 past length. A hit is measured along way and the 0.6 margin is
	 * taken off, so length 0.75 against a wall 1.0 ahead gives 0.4. The dot product gives a true
	 * distance only if way is normalized.
	 */
	private static double clear(final class_3222 player, final class_243 way, final double length, final double up) {
		final class_243 start = player.method_19538();
		double best = length;
		for (final double y : new double[] { 0.4, up }) {
			final class_3965 wall = player.method_37908().method_17742(new class_3959(start.method_1031(0.0, y, 0.0), start.method_1019(way.method_1021(length + 0.6)).method_1031(0.0, y, 0.0),
				class_3959.class_3960.field_17558, class_3959.class_242.field_1348, player));
			if (wall.method_17783() != class_239.class_240.field_1333) {
				best = Math.min(best, Math.max(0.0, wall.method_17784().method_1020(start.method_1031(0.0, y, 0.0)).method_1026(way) - 0.6));
			}
		}
		return best;
	}

	static void boulder(class_3222 player) {
		class_3218 level = player.method_51469();
		long action = action(player);
		final class_1540[] rock = new class_1540[1];
		final boolean[] kicked = new boolean[1];
		final int stomp = cue("lacerate", "stomp", 6);
		final int shot = cue("lacerate", "shot", 15);
		later(player, stomp, () -> {
			// Nothing is raised if the player has left the ground by the stomp tick, and the later
			// steps then find no rock.
			if (!KakujaSit.grounded(player)) {
				return;
			}
			class_243 feet = player.method_19538();
			class_2338 under = class_2338.method_49637(feet.field_1352, feet.field_1351 - 0.2, feet.field_1350);
			class_2680 state = level.method_8320(under);
			// Air, blocks with a block entity, fluid-logged blocks and blocks that fail the final
			// state test are replaced by a fixed default state, so the rock never copies them.
			if (state.method_26215() || state.method_31709() || !state.method_26227().method_15769() || !state.method_26234(level, under)) {
				state = class_2246.field_10445.method_9564();
			}
			final class_243 ahead = KakujaAbilities.flatAhead(player);
			// The rock appears up to 1.1 blocks ahead, less if a wall is closer.
			class_243 at = feet.method_1019(ahead.method_1021(Math.min(1.1, clear(player, ahead, 1.1, 0.8))));
			final class_2487 tag = new class_2487();
			// The tag sets the carried block, a short fall time, and turns off item drops, so
			// shattering never leaves loot.
			tag.method_10566("BlockState", class_2512.method_10686(state));
			tag.method_10569("Time", 1);
			tag.method_10556("DropItem", false);
			tag.method_10556("CancelDrop", true);
			final class_1540 e = class_1299.field_6089.method_5883(level);
			if (e == null) {
				return;
			}
			e.method_5651(tag);
			e.method_5808(at.field_1352, at.field_1351 + 0.05, at.field_1350, 0f, 0f);
			// The rock is spawned with gravity off and a 0.22 upward kick, so it rises instead of
			// falling back.
			e.method_5875(true);
			e.method_18800(0.0, 0.22, 0.0);
			level.method_8649(e);
			rock[0] = e;
			Abilities.debris(level, at.method_1031(0.0, 0.1, 0.0), 14, 0.35);
			Fx.mesh(level, 62, feet.method_1031(0.0, 0.025, 0.0), player.method_36454(), 0f, 0f, 1f, 9);
			Abilities.sound(level, at, ModSounds.NISHIKI_KICK_STONE, 0.8f, 1.2f);
			Impact.shake(player, 0.2f);
		});
		later(player, cue("lacerate", "swing", 12), () -> Abilities.sound(level, player.method_19538(), ModSounds.NISHIKI_KICK_SPIN, 0.8f, 1.1f));
		later(player, shot, () -> {
			if (rock[0] != null && rock[0].method_5805()) {
				kicked[0] = true;
				kickRock(player, rock[0]);
			}
		});
		// Uses Tasks directly rather than later, so an unkicked rock still shatters two ticks
		// after the shot even when the form or action is gone.
		Tasks.later(level, shot + 2, () -> {
			if (rock[0] != null && rock[0].method_5805() && !kicked[0]) {
				shatter(level, rock[0]);
			}
		});
		// The side-kick deals contact damage; the rock below hits separately.
		IntSet once = new IntOpenHashSet();
		NishikiReach.strike(player, "lacerate", null, (target, blow, at) -> {
			if (once.add(target.method_5628())) {
				jab(player, target, at, 6f, 10, 20f);
			}
		});
		Tasks.schedule(level, (l, age) -> {
			if (age > shot || kicked[0]) {
				return true;
			}
			// If the move is interrupted before the shot, the rock is shattered at once instead of
			// being left floating.
			if (!inForm(player) || !sameAction(player, action) || player.method_37908() != l) {
				if (rock[0] != null && rock[0].method_5805()) {
					shatter(l, rock[0]);
				}
				return true;
			}
			if (rock[0] != null && rock[0].method_5805()) {
				// Lift the rock with the rising leg, slowing each tick.
				rock[0].method_18800(0.0, Math.max(0.0, 0.24 - 0.045 * (age - stomp)), 0.0);
				rock[0].field_6037 = true;
			}
			return false;
		});
	}

	private static void shatter(class_3218 level, class_1540 rock) {
		class_243 c = rock.method_5829().method_1005();
		// Bursts 34 block particles of the rock's own state at its centre, plays that block's
		// sound, then removes the entity.
		level.method_14199(new class_2388(class_2398.field_11217, rock.method_6962()), c.field_1352, c.field_1351, c.field_1350, 34, 0.35, 0.35, 0.35, 0.12);
		class_2498 s = rock.method_6962().method_26231();
		level.method_43128(null, c.field_1352, c.field_1351, c.field_1350, s.method_10595(), class_3419.field_15248, 1.2f, 0.8f);
		rock.method_31472();
	}

	private static void kickRock(class_3222 player, class_1540 rock) {
		class_3218 level = player.method_51469();
		class_243 from = rock.method_19538();
		// Aims from the rock's centre toward the player's look point within ROCK_RANGE.
		class_243 raw = Abilities.lookPoint(player, ROCK_RANGE).method_1020(rock.method_5829().method_1005());
		// Fall back to the look direction when the aim point sits on the rock.
		class_243 dir = raw.method_1027() > 1.0E-4 ? raw.method_1029() : player.method_5720().method_1029();
		Abilities.sound(level, from, ModSounds.NISHIKI_KICK_HIT, 1.2f, 0.85f);
		NishikiFx.kick(level, rock.method_5829().method_1005(), true);
		Impact.shake(player, 0.35f);
		// The rock is moved by hand each tick and shatters on first contact or once it has travelled its range.
		rock.field_6007 = true;
		Tasks.schedule(level, (l, age) -> {
			if (!rock.method_5805()) {
				return true;
			}
			// A player who changes level loses the rock without any shatter effects.
			if (player.method_37908() != l) {
				rock.method_31472();
				return true;
			}
			class_243 c = rock.method_5829().method_1005();
			class_243 step = dir.method_1021(ROCK_SPEED);
			// Each tick the next 1.35-block segment is raycast first, so the rock stops at a wall
			// instead of passing through it.
			class_3965 wall = l.method_17742(new class_3959(c, c.method_1019(step), class_3959.class_3960.field_17558, class_3959.class_242.field_1348, rock));
			class_243 end = wall.method_17783() == class_239.class_240.field_1333 ? c.method_1019(step) : wall.method_17784();
			// Only the first target found is handled; the rock shatters on it even if the hurt
			// call fails, so a flight hits at most one target.
			for (class_1309 target : Abilities.along(player, c, end, 0.9)) {
				target.field_6008 = 0;
				if (Abilities.hurt(player, player, target, 12f, true)) {
					Abilities.blood(l, target);
					Abilities.stun(target, 18);
					Impact.launch(player, target, dir, 1.0, 0.2);
					NishikiFx.kick(l, chest(target), true);
				}
				shatter(l, rock);
				return true;
			}
			if (wall.method_17783() != class_239.class_240.field_1333 || age * ROCK_SPEED >= ROCK_RANGE) {
				shatter(l, rock);
				return true;
			}
			rock.method_18799(step);
			rock.field_6037 = true;
			rock.field_6007 = true;
			return false;
		});
	}

	static void breaker(class_3222 player) {
		class_3218 level = player.method_51469();
		// Opens an 11-tick parry window for the current action; intercept flips parried on this
		// same object, and the riposte handler reads it.
		final Check check = new Check(action(player), level.method_8510() + 11L);
		CHECKS.put(player, check);
		final class_243 way = KakujaAbilities.flatAhead(player);
		// Diagonal evasion backward and to the side.
		final class_243 slip = way.method_1021(-0.45).method_1019(new class_243(-way.field_1350, 0.0, way.field_1352).method_1021(0.8)).method_1029();
		// Slips 0.12 per tick on ticks 2, 3 and 4, each step cut short by walls, then closes in
		// over ticks 8 to 11 for the riposte.
		for (int tick = 2; tick <= 4; tick++) {
			later(player, tick, () -> KakujaAbilities.drive(player, slip, clear(player, slip, 0.12, 1.4), 0.0));
		}
		closeIn(player, 8, 11);
		later(player, 2, () -> Abilities.sound(level, player.method_19538(), ModSounds.NISHIKI_KICK_STEP, 0.65f, 0.95f));
		later(player, cue("riposte", "swing", 11), () -> Abilities.sound(level, player.method_19538(), ModSounds.NISHIKI_KICK_SNAP, 1f, 0.85f));
		IntSet once = new IntOpenHashSet();
		NishikiReach.strike(player, "riposte", null, (target, blow, at) -> {
			// A parried riposte hits for 16 instead of 12, with a 24-tick stun instead of 16 and a
			// stronger shake; each target is hit once.
			if (once.add(target.method_5628()) && finish(player, target, at, check.parried ? 16f : 12f, 1.1, 0f)) {
				Abilities.sound(level, at, ModSounds.NISHIKI_KICK_BREAK, 1.05f, 0.95f);
				Fx.mesh(level, 61, at, player.method_36454(), 0f, 0f, 0.8f, 6);
				Abilities.stun(target, check.parried ? 24 : 16);
				Impact.shake(player, check.parried ? 0.45f : 0.3f);
			}
		});
	}
}
