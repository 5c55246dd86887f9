/*
 * Runs the Kakuja moves of the Nishiki kagune as tick-driven sequences. Each move schedules
 * callbacks through Tasks that count ticks by age, write the player's or target's velocity
 * directly, and stop when the callback returns true or Abilities.usable fails. Shared helpers turn
 * the look into a flat heading (flatAhead), push the body (drive, moving, homing), pick targets
 * (clawTarget, grounded) and shape leaps (arc, clear). Hits go through Abilities.hurt and
 * NishikiReach.strike callbacks, and IntSets of entity ids keep an entity from being struck twice
 * by the same part of a move. The carapace keeps per-player state in two static maps:
 * kakujaCarapace fills and clears them with its timers, and coiled reads them.
 */
package com.bratavo.ghoul;

import com.bratavo.BrataVo;
import com.bratavo.entity.FxMeshEntity;
import com.bratavo.registry.ModSounds;
import com.bratavo.util.Tasks;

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
import net.minecraft.class_1322;
import net.minecraft.class_1324;
import net.minecraft.class_1676;
import net.minecraft.class_239;
import net.minecraft.class_2390;
import net.minecraft.class_243;
import net.minecraft.class_2960;
import net.minecraft.class_3218;
import net.minecraft.class_3222;
import net.minecraft.class_3532;
import net.minecraft.class_3959;
import net.minecraft.class_3965;
import net.minecraft.class_5134;

/**
 * The Kakuja moves of the Nishiki kagune: claw thrusts and dashes, the harpoon
 * bite that reels in its catch, the venom glob that leaves a pool, the leaping
 * quake and lacerate, the carapace counter and the scorpion charge.
 */
final class KakujaAbilities {

    private KakujaAbilities() {}

    /** The horizontal look direction, or +Z when looking straight up or down. */
    static class_243 flatAhead(class_3222 player) {
        class_243 look = player.method_5720();
        class_243 flat = new class_243(look.field_1352, 0.0, look.field_1350);
        // Zeroing y and normalising gives a unit heading. The 1e-4 squared-length test catches a
        // look almost straight up or down, whose flattened vector is too short to normalise
        // reliably, so callers always get a unit vector.
        return flat.method_1027() < 1.0e-4 ? new class_243(0.0, 0.0, 1.0) : flat.method_1029();
    }

    /** Drive the body forward by {@code speed} blocks a tick, keeping gravity unless given a rise. */
    static void drive(class_3222 player, class_243 way, double speed, double up) {
        // With up == 0 the current vertical velocity is kept, so gravity and falls go on; any
        // other value replaces it, so a caller cannot ask for exactly zero vertical speed.
        // Horizontal speed is way times speed, so way is expected to be unit length, as flatAhead
        // gives.
        player.method_18800(way.field_1352 * speed,
                up == 0.0 ? player.method_18798().field_1351 : up,
                way.field_1350 * speed);
        player.field_6037 = true;
    }

    /** The aimed-at entity, or else the first one in the cone ahead. */
    static class_1309 clawTarget(class_3222 player, double reach, double cone) {
        // Aim takes priority. The cone list is consulted only on a miss, and its first element is
        // taken in whatever order Abilities.cone returns.
        class_1309 target = Abilities.aimed(player, reach);
        if (target == null) {
            List<class_1309> ahead = Abilities.cone(player, reach, cone);
            target = ahead.isEmpty() ? null : ahead.get(0);
        }
        return target;
    }

    /** Picks the stance variant of a move, limited to the variants that have a reach defined. */
    static String sit(class_3222 player, String move) {
        // The predicate lets a stance variant m pass only when "kakuja_nishiki_" + m is a reach
        // name, so pick is offered only variants that have reach data.
        return KakujaSit.pick(player, move, m -> NishikiReach.names().contains("kakuja_nishiki_" + m));
    }

    /** Holds a caught entity at the given position, cancelling its motion and fall. */
    static void carry(class_1309 target, class_243 feet) {
        // Position is set first and velocity zeroed after, so the held entity stays at feet this
        // tick instead of drifting with leftover motion; callers repeat this every tick to keep
        // holding it.
        target.method_5859(feet.field_1352, feet.field_1351, feet.field_1350);
        target.method_18799(class_243.field_1353);
        target.field_6037 = true;
        target.field_6017 = 0.0f;
    }

    /** Moves the body between ticks {@code from} and {@code to}, shaped by the stance. */
    static void moving(class_3222 player, String sit, int from, int to, double ground,
            double run, double airDown) {
        // The heading is captured once, at the call, so turning the view during the move does not
        // steer it.
        class_243 way = flatAhead(player);
        class_3218 level = player.method_51469();
        Tasks.schedule(level, (l, age) -> {
            if (!Abilities.usable(player)) return true;
            // Outside from..to the task only waits; it finishes on the tick that age reaches to.
            if (age >= from && age <= to) {
                // Stance decides the push: down dives at 0.45 with a downward speed of airDown,
                // and air keeps gravity at ground speed. High gives a 0.42 rise only on the first
                // tick, then takes the last branch on later ticks. Any other stance uses the run
                // speed for run and the ground speed otherwise.
                if ("down".equals(sit)) {
                    drive(player, way, 0.45, -airDown);
                } else if ("air".equals(sit)) {
                    drive(player, way, ground, 0.0);
                } else if ("high".equals(sit) && age == from) {
                    drive(player, way, ground, 0.42);
                } else {
                    drive(player, way, "run".equals(sit) ? run : ground, 0.0);
                }
            }
            return age >= to;
        });
    }

    /**
     * Fires a claw from the hand along the look direction. A hit entity is hurt
     * and reeled in; a hit block pulls the body to it.
     */
    static void kakujaBite(class_3222 player, int impact) {
        class_3218 level = player.method_51469();
        Abilities.sound(level, player.method_19538(), ModSounds.NISHIKI_HISS, 0.8f, 1.25f);
        // The claw leaves four ticks after the hiss, and usable is checked again because the
        // player's state can change over the delay.
        Tasks.later(level, 4, () -> {
            if (!Abilities.usable(player)) return;
            class_243 dir = player.method_5720().method_1029();
            class_243 hand = hand(player);
            // atan2 of x and z times the radians-to-degrees factor gives the yaw, and minus asin
            // of y gives the pitch, so the mesh points along dir. The clamp keeps asin in its
            // domain when rounding pushes y past ±1.
            float yaw = (float) (class_3532.method_15349(dir.field_1352, dir.field_1350) * 57.2957763671875);
            float pitch = (float) (-Math.asin(class_3532.method_15350(dir.field_1351, -1.0, 1.0)) * 57.2957763671875);
            double speed = 2.0;
            FxMeshEntity claw = new FxMeshEntity(level, 22, hand, yaw, pitch, 0.0f, 0.8f, 12)
                    .kind(KaguneKind.NISHIKI.ordinal()).speed((float) speed);
            level.method_8649(claw);
            NishikiFx.pincerOpen(level, hand);
            // A one-element array holds the claw head so the lambda can move it forward from tick
            // to tick.
            class_243[] head = {hand};
            Tasks.schedule(level, (l, tick) -> {
                // The claw is dropped once the tick count passes 8. The miss effect plays only if
                // the player is still usable.
                if (!Abilities.usable(player) || tick > 8) {
                    claw.method_31472();
                    if (Abilities.usable(player)) NishikiFx.pincerMiss(l, head[0]);
                    return true;
                }
                // Each tick the head advances speed (2.0) blocks along the fixed dir. The segment
                // from head to next is tested for entities first and blocks second, so an entity
                // inside the segment is taken even if a block lies in that same segment.
                class_243 next = head[0].method_1019(dir.method_1021(speed));
                cord(l, hand(player), next);
                // Only the first entity Abilities.along returns is used, because the loop returns
                // on its first pass.
                for (class_1309 target : Abilities.along(player, head[0], next, 0.75)) {
                    claw.method_31472();
                    harpooned(player, target, next);
                    return true;
                }
                class_3965 wall = l.method_17742(new class_3959(head[0], next,
                        class_3959.class_3960.field_17558, class_3959.class_242.field_1348, player));
                // A hit on any block ends the flight and pulls the body to the exact hit point,
                // through reel with no caught entity.
                if (wall.method_17783() != class_239.class_240.field_1333) {
                    claw.method_31472();
                    NishikiFx.pincerClamp(l, wall.method_17784());
                    reel(player, null, wall.method_17784());
                    return true;
                }
                head[0] = next;
                return false;
            });
        });
    }

    /** Where the claw leaves the hand, below the eyes and to the side. */
    private static class_243 hand(class_3222 player) {
        // Yaw in degrees is turned into radians. (-cos, 0, -sin) of it is the side vector taken
        // 0.38 blocks out, added to a point 0.38 below the eyes and 0.4 along the look.
        float yaw = player.method_36454() * ((float) Math.PI / 180f);
        class_243 right = new class_243(-class_3532.method_15362(yaw), 0.0, -class_3532.method_15374(yaw));
        return player.method_33571().method_1031(0.0, -0.38, 0.0)
                .method_1019(right.method_1021(0.38)).method_1019(player.method_5720().method_1021(0.4));
    }

    /** Draws a line of dust particles between two points. */
    private static void cord(class_3218 level, class_243 from, class_243 to) {
        class_243 d = to.method_1020(from);
        // One particle roughly every 0.45 blocks, with at least 2 segments. For example, a 3-block
        // cord gives (int) max(2, 6.67) = 6 segments and 7 particles, since i runs to n inclusive.
        int n = (int) Math.max(2, d.method_1033() / 0.45);
        class_2390 dust = Kagune.dust(0x5A1E78, 0.55f);
        for (int i = 0; i <= n; i++) {
            class_243 p = from.method_1019(d.method_1021((double) i / n));
            level.method_14199(dust, p.field_1352, p.field_1351, p.field_1350, 1, 0.0, 0.0, 0.0, 0.0);
        }
    }

    /** The claw has hit an entity: hurt it, then reel it in, or pull toward it if it is a boss. */
    private static void harpooned(class_3222 player, class_1309 target, class_243 at) {
        class_3218 level = player.method_51469();
        // The guard is broken before the hurt check, so it is gone even when the 7 damage is
        // refused and nothing is reeled.
        Abilities.breakGuard(level, target);
        if (!Abilities.hurt(player, player, target, 7.0f, true)) return;
        Abilities.blood(level, target);
        NishikiFx.pincerClamp(level, target.method_5829().method_1005());
        // A boss is never dragged: reel gets null as the catch and the boss's position as the
        // point, so the player flies to the boss instead. Any other target is reeled in with no
        // point.
        reel(player, Grabs.boss(target) ? null : target,
                Grabs.boss(target) ? target.method_19538() : null);
    }

    /**
     * The drag that follows the bite: a caught entity is pulled in front of the
     * body and stunned, otherwise the body is pulled toward the point.
     */
    private static void reel(class_3222 player, class_1309 caught, class_243 point) {
        class_3218 level = player.method_51469();
        Tasks.schedule(level, (l, age) -> {
            // The drag ends once age passes 6 or the player is no longer usable.
            if (!Abilities.usable(player) || age > 6) return true;
            if (caught != null) {
                // A catch that has died ends the drag without the stun.
                if (!caught.method_5805()) return true;
                // The target spot is recomputed each tick 1.4 blocks ahead along the player's
                // current flat heading, so it follows the player turning or moving.
                class_243 feet = player.method_19538().method_1019(flatAhead(player).method_1021(1.4));
                class_243 off = feet.method_1020(caught.method_19538());
                cord(l, hand(player), caught.method_5829().method_1005());
                // Within 0.8 blocks, or at age 6 whatever the distance, the catch is stopped dead
                // and stunned for 22 ticks.
                if (off.method_1033() < 0.8 || age == 6) {
                    caught.method_18799(class_243.field_1353);
                    caught.field_6037 = true;
                    caught.field_6017 = 0.0f;
                    Abilities.stun(caught, 22);
                    NishikiFx.pincerFling(l, caught.method_19538());
                    return true;
                }
                // off is scaled by min(1, 2.6 / length), capping the pull at 2.6 blocks a tick. At
                // 6.5 blocks away that is 0.4 × off, a speed of 2.6; at 2 blocks the full 2 blocks
                // are covered in one tick. The 0.12 floor on y lifts the catch off the ground.
                class_243 v = off.method_1021(Math.min(1.0, 2.6 / off.method_1033()));
                caught.method_18800(v.field_1352, Math.max(0.12, v.field_1351), v.field_1350);
                caught.field_6037 = true;
                caught.field_6017 = 0.0f;
            } else {
                class_243 off = point.method_1020(player.method_19538());
                cord(l, hand(player), point);
                // Within 1.6 blocks the body keeps 30% of its current velocity and the drag ends.
                if (off.method_1033() < 1.6) {
                    player.method_18799(player.method_18798().method_1021(0.3));
                    player.field_6037 = true;
                    return true;
                }
                // Speed is half the remaining distance, capped at 2.2, with at least 0.15 upward.
                // A point 10 blocks off pulls at 2.2; one 3 blocks off pulls at 1.5.
                class_243 v = off.method_1029().method_1021(Math.min(2.2, off.method_1033() / 2.0));
                player.method_18800(v.field_1352, Math.max(0.15, v.field_1351), v.field_1350);
                player.field_6037 = true;
                player.field_6017 = 0.0f;
            }
            return false;
        });
    }

    // ---- snake ---------------------------------------------------------------

    /** Spits a venom glob that poisons what it hits and leaves a venom pool where it lands. */
    static void kakujaPincer(class_3222 player, int impact) {
        class_3218 level = player.method_51469();
        Abilities.sound(level, player.method_19538(), ModSounds.NISHIKI_HISS, 1.0f, 0.9f);
        // Six-tick wind-up before the glob, which starts 0.12 below the eyes and 0.6 ahead along
        // the look.
        Tasks.later(level, 6, () -> {
            if (!Abilities.usable(player)) return;
            class_243 dir = player.method_5720().method_1029();
            class_243 mouth = player.method_33571().method_1031(0.0, -0.12, 0.0).method_1019(dir.method_1021(0.6));
            float yaw = (float) (class_3532.method_15349(dir.field_1352, dir.field_1350) * 57.2957763671875);
            float pitch = (float) (-Math.asin(class_3532.method_15350(dir.field_1351, -1.0, 1.0)) * 57.2957763671875);
            double speed = 1.6;
            FxMeshEntity glob = new FxMeshEntity(level, 28, mouth, yaw, pitch,
                    0.0f, 0.9f, 16).kind(KaguneKind.NISHIKI.ordinal()).speed((float) speed);
            level.method_8649(glob);
            Abilities.sound(level, mouth, ModSounds.NISHIKI_CLAW_SHOT, 1.0f, 0.7f);
            class_243[] head = {mouth};
            Tasks.schedule(level, (l, tick) -> {
                // The glob flies 1.6 blocks a tick. Once the tick count passes 14 it is dropped
                // without leaving a pool.
                if (!Abilities.usable(player) || tick > 14) {
                    glob.method_31472();
                    return true;
                }
                class_243 next = head[0].method_1019(dir.method_1021(speed));
                // As with the bite, entities are tested before blocks on each segment and only the
                // first is used. Venom is applied only on a successful hurt, but the pool is left
                // at the target's feet even if the 5 damage is refused.
                for (class_1309 target : Abilities.along(player, head[0], next, 0.7)) {
                    glob.method_31472();
                    if (Abilities.hurt(player, player, target, 5.0f, true)) {
                        snakeVenom(l, target, 120);
                        NishikiFx.venom(l, target.method_5829().method_1005(), 1.3f);
                    }
                    pool(player, target.method_19538());
                    return true;
                }
                class_3965 wall = l.method_17742(new class_3959(head[0], next,
                        class_3959.class_3960.field_17558, class_3959.class_242.field_1348, player));
                if (wall.method_17783() != class_239.class_240.field_1333) {
                    glob.method_31472();
                    // A block hit leaves the pool at the hit point; pool then searches down from
                    // there for the floor.
                    pool(player, wall.method_17784());
                    return true;
                }
                head[0] = next;
                return false;
            });
        });
    }

    /** A venom pool on the floor below {@code at} that poisons and slows grounded entities for 100 ticks. */
    private static void pool(class_3222 player, class_243 at) {
        class_3218 level = player.method_51469();
        // The ray runs from 0.3 above at to 4 below it, so a hit on a wall or on a target in the
        // air still finds the floor beneath. If no block lies within that span, the pool sits at
        // at itself.
        class_3965 floor = level.method_17742(new class_3959(at.method_1031(0.0, 0.3, 0.0), at.method_1031(0.0, -4.0, 0.0),
                class_3959.class_3960.field_17558, class_3959.class_242.field_1348, player));
        class_243 feet = floor.method_17783() == class_239.class_240.field_1333 ? at : floor.method_17784();
        Abilities.sound(level, feet, ModSounds.NISHIKI_CHITIN, 0.8f, 0.55f);
        Tasks.schedule(level, (l, age) -> {
            // The pool ends once age passes 100, and pulses fall on ages divisible by 10.
            if (age > 100) return true;
            // Pulses every 10 ticks. The slowness lasts 30 ticks, so it stays on between pulses
            // while an entity stands in the pool; the 40-tick poison is renewed only once it has
            // worn off, so its countdown reaches a damage tick.
            if (age % 10 == 0) {
                Fx.ring(l, 0x1E0A26, feet.method_1031(0.0, 0.05, 0.0), 2.5);
                NishikiFx.venom(l, feet.method_1031(l.field_9229.method_43059() * 0.9, 0.1, l.field_9229.method_43059() * 0.9), 0.7f);
                // grounded limits each pulse to entities standing on the ground near the pool's
                // height, so an entity in mid-jump at a pulse is missed that time.
                for (class_1309 e : grounded(player, feet, 2.5)) {
                    if (!e.method_6059(class_1294.field_5899)) {
                        e.method_6092(new class_1293(class_1294.field_5899, 40, 0));
                    }
                    e.method_6092(new class_1293(class_1294.field_5909, 30, 1));
                }
            }
            return false;
        });
    }

    /** Steers the body toward the prey between ticks {@code from} and {@code to}, stopping {@code stop} blocks short. */
    private static void homing(class_3222 player, class_1309 prey, int from, int to,
            double stop, double cap) {
        Tasks.schedule(player.method_51469(), (l, age) -> {
            if (!Abilities.usable(player) || !prey.method_5805()) return true;
            if (age >= from && age <= to) {
                // Only the horizontal offset counts, so a height difference does not change the
                // stop distance.
                class_243 off = new class_243(prey.method_23317() - player.method_23317(), 0.0, prey.method_23321() - player.method_23321());
                double d = off.method_1033() - stop;
                if (d > 0.05) {
                    // Speed spreads the remaining distance over the ticks left until to, capped at
                    // cap. In the counter (from 0, to 3, stop 1.3, cap 2.6), a prey 6 blocks away
                    // at age 0 gives d = 4.7 and 4.7 / 4 ≈ 1.18 blocks a tick. The max(1, …) keeps
                    // the divisor positive.
                    class_243 v = off.method_1029().method_1021(Math.min(cap, d / Math.max(1, to + 1 - age)));
                    // Vertical speed is kept but not allowed below zero, so the body does not sink
                    // during the approach.
                    player.method_18800(v.field_1352, Math.max(player.method_18798().field_1351, 0.0), v.field_1350);
                } else {
                    // Close enough: horizontal motion stops and vertical motion is left as it is.
                    player.method_18800(0.0, player.method_18798().field_1351, 0.0);
                }
                player.field_6037 = true;
                player.field_6017 = 0.0f;
            }
            return age >= to;
        });
    }

    /** Poisons, slows and weakens the target, with venom particles while it lasts. */
    private static void snakeVenom(class_3218 level, class_1309 target, int ticks) {
        // Poison at amplifier 1 lasts the full time, slowness three quarters of it (120 ticks
        // gives 90), and the third effect the full time at amplifier 0.
        target.method_6092(new class_1293(class_1294.field_5899, ticks, 1));
        target.method_6092(new class_1293(class_1294.field_5909, ticks * 3 / 4, 1));
        target.method_6092(new class_1293(class_1294.field_5911, ticks, 0));
        // Particles run every 10 ticks until the time is up or the target dies; the task does not
        // look at whether the effects are still present.
        Tasks.schedule(level, (l, age) -> {
            if (!target.method_5805() || age > ticks) return true;
            if (age % 10 == 0) {
                NishikiFx.venom(l, target.method_5829().method_1005().method_1031(0.0, -0.2, 0.0), 0.5f);
            }
            return false;
        });
    }

    /**
     * A fixed id lets the armour modifier be found and removed by id; every target uses the same
     * id.
     */
    private static final class_2960 CRUSHED =
            BrataVo.id("nishiki_crushed_armour");
    /**
     * Reach of clawTarget in kakujaTremor; the next constant plays the same role in
     * kakujaLacerate.
     */
    static final double TREMOR_REACH = 7.0;
    static final double LACERATE_REACH = 7.5;

    /** Halves the target's armour for {@code ticks} ticks and weakens it. */
    private static void crushArmour(class_3218 level, class_1309 target, int ticks) {
        // A target without this attribute skips the modifier but still gets the effect and the
        // sound.
        class_1324 armour = target.method_5996(class_5134.field_23724);
        if (armour != null) {
            // Removing by CRUSHED first means a repeat crush replaces the modifier rather than
            // adding a second one. The earlier removal timer still fires at its own time and
            // removes whatever modifier then carries the id.
            armour.method_6200(CRUSHED);
            armour.method_26835(new class_1322(CRUSHED, -0.5,
                    class_1322.class_1323.field_6331));
            Tasks.later(level, ticks, () -> armour.method_6200(CRUSHED));
        }
        target.method_6092(new class_1293(class_1294.field_5911, ticks, 1));
        Abilities.sound(level, target.method_19538(), ModSounds.NISHIKI_CHITIN, 1.2f, 0.6f);
    }

    /** Entities around {@code feet} that stand on the ground within 2.5 blocks of its height. */
    static List<class_1309> grounded(class_3222 player, class_243 feet, double r) {
        List<class_1309> out = new ArrayList<>();
        for (class_1309 e : Abilities.around(player, feet, r)) {
            // The 2.5-block height window is fixed and does not scale with r.
            if (e.method_24828() && Math.abs(e.method_23318() - feet.field_1351) < 2.5) out.add(e);
        }
        return out;
    }

    /** No Kakuja move is refused. */
    static String refusal(class_3222 player, String id) {
        return null;
    }

    /**
     * Mad Quake: the body crouches, leaps an arc toward the target and kicks down
     * just past the landing, flooring what stands there.
     */
    static void kakujaTremor(class_3222 player, int impact) {
        class_3218 level = player.method_51469();
        // A target found within TREMOR_REACH turns the leap toward it. Without one the leap runs
        // 4.5 blocks along the flat look.
        class_1309 prey = clawTarget(player, TREMOR_REACH, 24.0);
        class_243 way = flatAhead(player);
        double length = 4.5;
        if (prey != null) {
            class_243 off = new class_243(prey.method_23317() - player.method_23317(), 0.0, prey.method_23321() - player.method_23321());
            if (off.method_1027() > 1.0e-4) {
                way = off.method_1029();
                // The leap stops 0.9 short of the target, clamped to 1.2..6.5: 5 blocks off gives
                // 4.1, 0.5 gives 1.2 and 10 gives 6.5. A target straight above or below keeps the
                // default heading and length.
                length = class_3532.method_15350(off.method_1033() - 0.9, 1.2, 6.5);
            }
        }
        // clear then shortens the length so that neither the ray at foot height nor the one 1.6
        // blocks up runs into a block.
        length = clear(player, way, length, 1.6);
        class_243 dir = way;
        // The leap spans ages 3 to 10, eight ticks, so per = length / 8 covers length horizontally
        // if each velocity is applied as written. The kick lands at heel, one block past that.
        double per = length / 8.0;
        class_243 start = player.method_19538(), heel = start.method_1019(dir.method_1021(length + 1.0));
        Abilities.sound(level, player.method_19538(), ModSounds.NISHIKI_HISS, 0.8f, 1.1f);
        // Ids already struck by the kick, so an entity listed twice is hit once.
        IntSet hit = new IntOpenHashSet();
        Tasks.schedule(level, (l, age) -> {
            // The sequence ends once age passes 13; ages 12 and 13 only reset the fall value.
            if (!Abilities.usable(player) || age > 13) return true;
            // Reset on every tick of the move, as carry does for held entities, so the leap's
            // height does not build up a fall.
            player.field_6017 = 0.0f;
            if (age < 3) {                               // crouch in place
                // During the crouch, horizontal motion is zeroed and upward motion clamped to
                // zero, so the body cannot drift or rise before the leap.
                player.method_18800(0, Math.min(0.0, player.method_18798().field_1351), 0);
                player.field_6037 = true;
                return false;
            }
            if (age == 3) {
                Abilities.sound(l, player.method_19538(), ModSounds.NISHIKI_VAULT, 1.0f, 0.95f);
                Abilities.debris(l, player.method_19538().method_1031(0, 0.1, 0), 6, 0.4);
            }
            if (age <= 10) {                             // the leap along an arc
                // arc(age - 3, 8, 2.1) feeds steps 0 to 7 of an eight-step jump about 2.1 blocks
                // high.
                player.method_18800(dir.field_1352 * per, arc(age - 3, 8, 2.1), dir.field_1350 * per);
                player.field_6037 = true;
                return false;
            }
            if (age == 11) {                             // the kick down at the heel point
                player.method_18800(0.0, -0.8, 0.0);
                player.field_6037 = true;
                Abilities.sound(l, heel, ModSounds.NISHIKI_VIPER_KICK, 1.2f, 0.75f);
                Abilities.sound(l, heel, ModSounds.NISHIKI_QUAKE, 0.9f, 1.1f);
                Abilities.crack(l, heel, 1.6, 24);
                NishikiFx.slam(l, heel);
                Impact.shake(player, 0.55f);
                // The hit sphere is centred 0.9 above the planned heel point rather than the
                // body's actual position, radius 1.8.
                for (class_1309 e : Abilities.around(player, heel.method_1031(0, 0.9, 0), 1.8)) {
                    if (!hit.add(e.method_5628())) continue;
                    e.field_6008 = 0; Abilities.breakGuard(l, e);
                    if (Abilities.hurt(player, player, e, 12.0f, true)) {
                        Abilities.blood(l, e);
                        Knockdown.floor(e, 26);
                        NishikiFx.kick(l, e.method_5829().method_1005(), true);
                    }
                }
            }
            return false;
        });
    }

    /** Vertical speed for step {@code i} of an {@code n}-step jump reaching about {@code h} blocks high. */
    private static double arc(int i, int n, double h) {
        // s is the midpoint of step i as a fraction of n, so (1 - 2s) falls linearly from near +1
        // to near -1 and sums to zero over all steps, while the first half sums to h. For n = 8
        // and h = 2.1, step 0 gives 4·2.1·0.875/8 + 0.06 ≈ 0.979 and step 7 gives ≈ -0.859, and
        // steps 0 to 3 add 2.1. The +0.06 adds a small lift on every step, 0.48 over eight.
        double s = (i + 0.5) / n;
        return 4.0 * h * (1.0 - 2.0 * s) / n + 0.06;
    }

    /**
     * Shortens {@code length} so the body stops short of any block along
     * {@code way}, checked at foot height and at {@code up}.
     */
    private static double clear(class_3222 player, class_243 way, double length, double up) {
        class_243 start = player.method_19538();
        // Two rays are cast, one 0.4 above the feet and one at up, each running 0.6 past the
        // planned end.
        for (double y : new double[]{0.4, up}) {
            class_3965 wall = player.method_37908().method_17742(new class_3959(start.method_1031(0, y, 0),
                    start.method_1019(way.method_1021(length + 0.6)).method_1031(0, y, 0),
                    class_3959.class_3960.field_17558, class_3959.class_242.field_1348, player));
            if (wall.method_17783() != class_239.class_240.field_1333) {
                // The hit offset projected on way, less the 0.6 margin, becomes the new length,
                // never below 0 and never above the current one; a wall 3 blocks ahead gives 2.4.
                // The second ray is built from the length the first one left.
                length = Math.min(length, Math.max(0.0,
                        wall.method_17784().method_1020(start.method_1031(0, y, 0)).method_1026(way) - 0.6));
            }
        }
        return length;
    }

    /**
     * Skitter-Lacerate: the body leaps past the target, cutting what it passes,
     * then whirls at the landing spot, hitting everything except what lies ahead.
     */
    static void kakujaLacerate(class_3222 player, int impact) {
        class_3218 level = player.method_51469();
        class_1309 prey = clawTarget(player, LACERATE_REACH, 22.0);
        class_243 way = flatAhead(player);
        double length = 6.0;
        if (prey != null) {
            class_243 off = new class_243(prey.method_23317() - player.method_23317(), 0.0, prey.method_23321() - player.method_23321());
            if (off.method_1027() > 1.0e-4) {
                way = off.method_1029();
                // The leap overshoots the target by 1.8 blocks, clamped to 3..9: 5 blocks off
                // gives 6.8 and 8 gives 9.
                length = class_3532.method_15350(off.method_1033() + 1.8, 3.0, 9.0);
            }
        }
        length = clear(player, way, length, 2.6);
        class_243 dir = way;
        // Ages 3 to 9 are seven leap ticks, hence length / 7 a tick. land is the planned landing
        // point, and the whirl is centred there.
        double per = length / 7.0;
        class_243 start = player.method_19538(), land = start.method_1019(dir.method_1021(length));
        Abilities.sound(level, player.method_19538(), ModSounds.NISHIKI_HISS, 0.85f, 1.3f);
        // raked holds the ids cut during the leap and swung the ids hit by the whirl, so one
        // entity can be cut once and whirled once.
        IntSet raked = new IntOpenHashSet(), swung = new IntOpenHashSet();
        Tasks.schedule(level, (l, age) -> {
            if (!Abilities.usable(player) || age > 13) return true;
            player.field_6017 = 0.0f;
            if (age < 3) {                               // crouch in place
                player.method_18800(0, Math.min(0.0, player.method_18798().field_1351), 0);
                player.field_6037 = true;
                return false;
            }
            if (age == 3) {
                Abilities.sound(l, player.method_19538(), ModSounds.NISHIKI_VAULT, 1.0f, 1.15f);
            }
            if (age <= 9) {                              // the leap along an arc
                player.method_18800(dir.field_1352 * per, arc(age - 3, 7, 2.7), dir.field_1350 * per);
                player.field_6037 = true;
            }
            // At ages 5, 6 and 7 the cut sphere sits along the planned path at 3, 4 and 5 steps of
            // per from start, with radius 2.0, centred 0.9 above the path.
            if (age >= 5 && age <= 7) {                  // cut whatever the leap passes
                class_243 at = start.method_1019(dir.method_1021(per * (age - 2)));
                for (class_1309 cut : Abilities.around(player, at.method_1031(0, 0.9, 0), 2.0)) {
                    if (!raked.add(cut.method_5628())) continue;
                    cut.field_6008 = 0;
                    if (Abilities.hurt(player, player, cut, 7.0f, true)) {
                        Abilities.blood(l, cut); Abilities.bleed(player, cut, 1.5f);
                        cut.method_6092(new class_1293(class_1294.field_5909, 60, 1));
                        NishikiFx.skitterCut(l, cut.method_5829().method_1005(), player.method_36454() + 90f);
                        Abilities.sound(l, cut.method_19538(), ModSounds.NISHIKI_SKITTER_CUT, 1.0f, 1.0f);
                    }
                }
            }
            if (age == 10) {                             // landing
                // On landing the body keeps a slight 0.12 forward slide and any upward motion is
                // dropped.
                player.method_18800(dir.field_1352 * 0.12, Math.min(0.0, player.method_18798().field_1351), dir.field_1350 * 0.12);
                player.field_6037 = true;
                Abilities.debris(l, player.method_19538().method_1031(0, 0.1, 0), 5, 0.35);
            }
            if (age == 12) {                             // the whirl around the landing spot
                Abilities.sound(l, player.method_19538(), ModSounds.NISHIKI_WHIRL_CUT, 1.0f, 0.95f);
                boolean shook = false;
                // The whirl is centred on the planned landing point with radius 2.7, not on where
                // the body actually stands.
                for (class_1309 hit : Abilities.around(player, land.method_1031(0, 0.9, 0), 2.7)) {
                    class_243 to = new class_243(hit.method_23317() - land.field_1352, 0, hit.method_23321() - land.field_1350);
                    // An entity whose flat direction from land has a dot product above 0.3 with
                    // dir, within about 72.5 degrees of straight ahead, is skipped. One standing
                    // exactly on land is never skipped.
                    if (to.method_1027() > 1.0e-4 && to.method_1029().method_1026(dir) > 0.3) continue; // skip what lies ahead
                    if (!swung.add(hit.method_5628())) continue;
                    hit.field_6008 = 0; Abilities.breakGuard(l, hit);
                    if (Abilities.hurt(player, player, hit, 8.0f, true)) {
                        Abilities.blood(l, hit);
                        Abilities.stun(hit, 14);
                        // Entities are thrown away from land; one right on land is thrown backward
                        // along -dir.
                        Impact.launch(player, hit, to.method_1027() > 1.0e-4 ? to : dir.method_1021(-1.0), 0.9, 0.3);
                        NishikiFx.clawHit(l, hit.method_5829().method_1005(), true);
                        // The shake plays once per whirl, on the first successful hurt.
                        if (!shook) { shook = true; Impact.shake(player, 0.4f); }
                    }
                }
            }
            return false;
        });
    }

    /** Players in the carapace coil, mapped to the game time the coil lasts until. */
    private static final Map<UUID, Long> COILED = new HashMap<>();
    /** The first attacker each coiled player caught. */
    private static final Map<UUID, class_1309> CAUGHT = new HashMap<>();

    /**
     * Carapace: for eleven ticks incoming projectiles are turned back and the
     * first attacker is caught; then the body counters that attacker, or lunges
     * and strikes the cone ahead when nothing was caught.
     */
    static void kakujaCarapace(class_3222 player) {
        class_3218 level = player.method_51469();
        // The coil is marked to last until 12 game ticks from now, but the 11-tick timer below
        // removes the entry. Any catch left from an earlier coil is cleared so it cannot be
        // countered now.
        COILED.put(player.method_5667(), level.method_8510() + 12L);
        CAUGHT.remove(player.method_5667());
        NishikiFx.coil(level, player.method_19538());
        Tasks.schedule(level, (l, age) -> {
            if (!Abilities.usable(player) || age > 11) return true;
            // Live projectiles within 2.8 blocks of the body's box, except those the filter
            // matches to the player, are checked on each tick of the coil.
            for (class_1676 proj : l.method_8390(class_1676.class, player.method_5829().method_1014(2.8),
                    q -> q.method_5805() && q.method_24921() != player)) {
                class_243 v = proj.method_18798();
                // only projectiles still moving toward the body
                if (v.method_1026(player.method_5829().method_1005().method_1020(proj.method_19538())) <= 0.0) continue;
                // The projectile is handed to the player and sent back at 1.4 times its speed.
                // Once turned it moves away, so the dot test skips it on later ticks.
                proj.method_7432(player);
                proj.method_18799(v.method_1021(-1.4));
                proj.field_6037 = true;
                NishikiFx.coilCatch(l, proj.method_19538());
            }
            return false;
        });
        // by holds the caught attacker once the timer picks it. Until then every hit takes the
        // lighter branch.
        class_1309[] by = new class_1309[1];
        // hit is shared by the riposte strike and the timed counters, so an entity struck by one
        // is skipped by the others.
        IntSet hit = new IntOpenHashSet();
        NishikiReach.Hit counterStrike = (target, w, at) -> {
            if (!hit.add(target.method_5628())) return;
            target.field_6008 = 0;
            Abilities.breakGuard(level, target);
            // The caught attacker takes 15 damage, venom, 120 ticks of snake venom and a 30-tick
            // stun. Other targets take 10, lighter venom and 90 ticks.
            if (target == by[0]) {                       // the caught attacker takes the full counter
                if (Abilities.hurt(player, player, target, 15.0f, true)) {
                    Abilities.blood(level, target);
                    Abilities.venom(level, target, 4, 70);
                    snakeVenom(level, target, 120);
                    Abilities.stun(target, 30);
                    NishikiFx.bite(level, at, player.method_36454(), 0.0f);
                    Impact.launch(player, target, target.method_19538().method_1020(player.method_19538()), 1.25, 0.32);
                    Impact.shake(player, 0.5f);
                }
                return;
            }
            if (Abilities.hurt(player, player, target, 10.0f, true)) {
                Abilities.blood(level, target);
                Abilities.venom(level, target, 3, 50);
                snakeVenom(level, target, 90);
                NishikiFx.clawHit(level, at, true);
            }
        };
        // After 11 ticks the coil state is cleared whether or not the player is still usable, so
        // the maps keep no entry for a finished coil.
        Tasks.later(level, 11, () -> {
            COILED.remove(player.method_5667());
            class_1309 who = CAUGHT.remove(player.method_5667());
            if (!Abilities.usable(player)) return;
            // The counter needs the catch alive and within 8 blocks. The body homes in over ages 0
            // to 3, stopping 1.3 short, and strikes 4 ticks later only if within 3.4.
            if (who != null && who.method_5805() && player.method_5739(who) <= 8.0) {
                by[0] = who;
                homing(player, who, 0, 3, 1.3, 2.6);
                Tasks.later(level, 4, () -> {
                    if (Abilities.usable(player) && who.method_5805() && player.method_5739(who) <= 3.4) {
                        counterStrike.on(who, 0, who.method_5829().method_1005());
                    }
                });
            } else {
                // With no catch the body dashes forward at 1.15 and, two ticks later, strikes the
                // 4.4-reach cone.
                drive(player, flatAhead(player), 1.15, 0.0);
                Tasks.later(level, 2, () -> {
                    if (!Abilities.usable(player)) return;
                    for (class_1309 e : Abilities.cone(player, 4.4, 68.0)) {
                        counterStrike.on(e, 0, e.method_5829().method_1005());
                    }
                });
            }
        });
        // The riposte strike starts at the call. Its hits that land before the timer sets by take
        // the 10-damage branch, and hit then keeps the same entity from being countered again.
        NishikiReach.strike(player, "riposte", null, counterStrike);
    }

    /**
     * Whether the player is coiled right now; the first attacker during the coil
     * is remembered for the counter.
     */
    static boolean coiled(class_3222 player, class_1309 attacker) {
        // Returns false when no coil is recorded or game time has passed until. The entry is also
        // gone once the carapace timer removes it at 11 ticks.
        Long until = COILED.get(player.method_5667());
        if (until == null || player.method_37908().method_8510() > until) return false;
        // Only the first attacker is kept; later attackers still get true but are not recorded.
        if (!CAUGHT.containsKey(player.method_5667())) {
            CAUGHT.put(player.method_5667(), attacker);
            NishikiFx.coilCatch(player.method_51469(),
                    player.method_19538().method_1019(attacker.method_19538()).method_1021(0.5).method_1031(0.0, 1.1, 0.0));
        }
        return true;
    }

    /** A claw thrust scaled by charge; charged or dropping thrusts floor the target, others stun it. */
    public static void clawThrust(class_3222 player, float charge, boolean charged) {
        class_3218 level = player.method_51469();
        String sit = sit(player, "heavy_one");
        // Down and air stances count as a drop: higher base damage and a floor instead of a stun.
        boolean drop = "down".equals(sit) || "air".equals(sit);
        // The body moves on ticks 1 to 4 at ground 0.35 or run 1.0, with a 0.9 downward push for
        // the down stance.
        moving(player, sit, 1, 4, 0.35, 1.0, 0.9);
        Tasks.later(level, 5, () -> {
            if (Abilities.usable(player)) {
                Abilities.sound(level, player.method_19538(), ModSounds.NISHIKI_CLAW_SHOT, 1.0f, charged ? 0.85f : 1.0f);
            }
        });
        boolean[] shown = new boolean[1];
        NishikiReach.strike(player, "heavy_one", sit, (target, w, at) -> {
            if (charged) Abilities.breakGuard(level, target);
            // Damage is the base times charge: charge 0.5 gives 6.5 on a drop and 5.75 on the
            // ground. Refused damage ends the hit before any effect.
            if (!Abilities.hurt(player, player, target, (drop ? 13.0f : 11.5f) * charge, false)) return;
            Abilities.blood(level, target);
            NishikiFx.clawHit(level, at, charged);
            if (!charged && !drop) {
                Abilities.stun(target, 12);
            } else {
                // Charged thrusts floor the target for 24 ticks, uncharged drops for 16.
                Knockdown.floor(target, charged ? 24 : 16);
            }
            if (!shown[0]) {                             // effects once per strike
                shown[0] = true;
                NishikiFx.guillotine(level, new class_243(at.field_1352, player.method_23318(), at.field_1350), player.method_36454());
                Impact.shake(player, charged ? 0.5f : 0.3f);
            }
        });
    }

    /** A guard-breaking crush that stuns and throws targets to the left and forward. */
    public static void guillotine(class_3222 player) {
        class_3218 level = player.method_51469();
        String sit = sit(player, "crush");
        // With ground 0 the stances using it push no horizontal motion, so the body does not move
        // forward; down still dives at 0.45 and run moves at 0.95.
        moving(player, sit, 1, 4, 0.0, 0.95, 0.6);
        Tasks.later(level, 5, () -> {
            if (Abilities.usable(player)) {
                Abilities.sound(level, player.method_19538(), ModSounds.NISHIKI_GUILLOTINE, 1.1f, 1.2f);
            }
        });
        class_243 way = flatAhead(player);
        // left is way turned a quarter turn in the flat plane; way (0,0,1) gives (1,0,0). The
        // launch goes along left plus 0.4 of way, so mostly sideways.
        class_243 left = new class_243(way.field_1350, 0.0, -way.field_1352);
        boolean[] shook = new boolean[1];
        NishikiReach.strike(player, "crush", sit, (target, w, at) -> {
            Abilities.breakGuard(level, target);
            if (!Abilities.hurt(player, player, target, 14.0f, true)) return;
            Abilities.blood(level, target);
            Abilities.stun(target, 18);
            Impact.launch(player, target, left.method_1019(way.method_1021(0.4)), 1.2, 0.3);
            NishikiFx.clawHit(level, at, true);
            if (!shook[0]) { shook[0] = true; Impact.shake(player, 0.5f); }
        });
    }

    /**
     * Scorpion charge: the body rushes forward carrying the first entity it hits,
     * hops, then rips that entity and everything in the cone ahead.
     */
    static void kakujaScorpion(class_3222 player, int impact) {
        class_3218 level = player.method_51469();
        Abilities.sound(level, player.method_19538(), ModSounds.NISHIKI_HISS, 0.85f, 0.82f);
        // got holds the first entity caught, and stopped ends the rush early. finished keeps each
        // entity to a single rip across the timed finish and the reach strike.
        class_1309[] got = new class_1309[1];
        boolean[] stopped = new boolean[1];
        IntSet finished = new IntOpenHashSet();
        Tasks.schedule(level, (l, age) -> {
            if (!Abilities.usable(player) || age > 14) return true;
            // The heading is recomputed every tick, so the player steers the rush by looking.
            class_243 way = flatAhead(player);
            if (age < 4) {                               // crouch in place
                player.method_18800(0, Math.min(0.0, player.method_18798().field_1351), 0);
                player.field_6037 = true;
                return false;
            }
            if (age == 4) {
                Abilities.sound(l, player.method_19538(), ModSounds.NISHIKI_SKITTER, 1.05f, 0.82f);
            }
            // The rush runs on ages 4 to 10 at 1.52 blocks a tick; once stopped, these ages do
            // nothing until the hop.
            if (age <= 10 && !stopped[0]) {              // the rush, stopped by a wall or a boss
                drive(player, way, 1.52, 0.0);
                player.field_6017 = 0.0f;
                // The wall flag is ignored on ages 4 and 5, so the first ticks of the rush cannot
                // stop it.
                if (player.field_5976 && age > 5) {
                    stopped[0] = true;
                    Impact.shake(player, 0.25f);
                }
                if (age % 2 == 0) {
                    Abilities.debris(l, player.method_19538().method_1031(0, 0.1, 0), 3, 0.35);
                }
                class_1309 target = got[0];
                if (target == null) {
                    for (class_1309 e : Abilities.around(player,
                            player.method_19538().method_1019(way.method_1021(1.3)).method_1031(0, 1.0, 0), 1.85)) {
                        // Entities whose hurt is refused are passed over. The first one hurt
                        // becomes got and the search ends. A boss is stunned for 14 ticks and
                        // stops the rush instead of being carried.
                        if (!Abilities.hurt(player, player, e, 8.5f, true)) continue;
                        got[0] = e;
                        Abilities.blood(l, e);
                        NishikiFx.clawHit(l, e.method_5829().method_1005(), false);
                        Abilities.sound(l, e.method_19538(), ModSounds.NISHIKI_CLAW, 1.0f, 0.9f);
                        Impact.shake(player, 0.3f);
                        if (Grabs.boss(e)) {
                            Abilities.stun(e, 14);
                            stopped[0] = true;
                        }
                        return false;
                    }
                    return false;
                }
                // A live catch that is not a boss is held 1.35 blocks ahead on each rush tick.
                if (target.method_5805() && !Grabs.boss(target)) {
                    carry(target, player.method_19538().method_1019(way.method_1021(1.35)));
                }
                return false;
            }
            if (age == 11) {                             // the hop
                // The hop moves 0.72 forward with a 0.34 rise and carries the catch once more.
                drive(player, way, 0.72, 0.34);
                class_1309 target = got[0];
                if (target != null && target.method_5805() && !Grabs.boss(target)) {
                    carry(target, player.method_19538().method_1019(way.method_1021(1.35)));
                }
                return false;
            }
            if (age == 13) {                             // the finish
                class_1309 target = got[0];
                // The catch is ripped first, at its own box centre, then every entity in the 3.8
                // cone that is not yet finished.
                if (target != null && target.method_5805() && finished.add(target.method_5628())) {
                    rip(player, target, way, target.method_5829().method_1005());
                }
                for (class_1309 e : Abilities.cone(player, 3.8, 70.0)) {
                    if (finished.add(e.method_5628())) rip(player, e, way, e.method_5829().method_1005());
                }
            }
            return false;
        });
        // The reach strike shares finished, so an entity ripped here is not ripped again at age
        // 13, and the reverse.
        NishikiReach.strike(player, "scorpion_charge", null, (target, w, at) -> {
            if (finished.add(target.method_5628())) rip(player, target, flatAhead(player), at);
        });
    }

    /** The finishing rip of the scorpion charge: hurts, launches and stuns the target. */
    private static void rip(class_3222 player, class_1309 target, class_243 way, class_243 at) {
        class_3218 level = player.method_51469();
        target.field_6008 = 0;
        Abilities.breakGuard(level, target);
        // Refused damage skips the launch, stun and effects, though the guard has already been
        // broken.
        if (!Abilities.hurt(player, player, target, 11.0f, true)) return;
        Abilities.blood(level, target);
        Impact.launch(player, target, way, 1.55, 0.62);
        Abilities.stun(target, 18);
        NishikiFx.skitterCut(level, at, player.method_36454());
        NishikiFx.kick(level, at, true);
        Impact.shake(player, 0.45f);
    }
}
