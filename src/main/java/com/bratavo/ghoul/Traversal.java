/*
 * Drives ghoul movement powers for server players: wall climbing, ceiling clinging, wall running,
 * and, for the UKAKU type only, a wing burst followed by a gliding window. Outside code calls each
 * public action method repeatedly. Each call checks usable(), reads the world tick and compares it
 * against per-player timestamps in a Run record kept in the static RUNS map. An accepted call
 * charges RC through GhoulData unless Kagune.freeRc waives it, zeroes the player's field_6017, and
 * at slower intervals plays a sound, spawns dust and broadcasts a KaguneMotion. glide() only acts
 * inside the glideUntil window that wing() sets.
 */
package com.bratavo.ghoul;

import com.bratavo.registry.ModSounds;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import net.minecraft.class_1657;
import net.minecraft.class_1922;
import net.minecraft.class_2338;
import net.minecraft.class_238;
import net.minecraft.class_243;
import net.minecraft.class_2680;
import net.minecraft.class_3222;
import net.minecraft.class_3419;

public final class Traversal {
    /**
     * Base number of ticks between wing bursts; wingCooldown subtracts up to 30 from it by level.
     */
    public static final int WING_COOLDOWN = 90;
    public static final int GLIDE_BASE = 66;
    public static final int HOVER_TICKS = 13;

    /**
     * RC charged once per successful wing burst, while CLIMB_COST and GLIDE_COST are charged at
     * most once every 5 ticks of climbing, ceiling clinging or gliding.
     */
    public static final float WING_COST = 1.4F;
    public static final float CLIMB_COST = 0.08F;
    public static final float GLIDE_COST = 0.12F;

    public static final double WALL_REACH = 0.38D;

    /**
     * Keyed by player UUID. run() creates entries on first use and only clear() removes them, so
     * the map holds one Run per distinct player seen.
     */
    private static final Map<UUID, Run> RUNS = new HashMap<>();

    public static final double CLIMB_SPRINT = 1.6D;

    private Traversal() {
    }

    /**
     * Glide window length: the level is floored at 0, halved with integer division and capped at
     * 30. Level 10 gives 66 + 5 = 71 ticks, and any level of 60 or more gives 96.
     */
    public static int glideTicks(int level) {
        return GLIDE_BASE + Math.min(30, Math.max(0, level) / 2);
    }

    /**
     * Mirror of glideTicks: level 10 gives 90 - 5 = 85 ticks, and from level 60 up the cooldown
     * bottoms out at 60. A negative level counts as 0 and gives the full 90.
     */
    public static int wingCooldown(int level) {
        return WING_COOLDOWN - Math.min(30, Math.max(0, level) / 2);
    }

    /**
     * The switch expression has no default, so it must cover every KaguneType constant; adding a
     * new type will not compile until it gets a speed here.
     */
    public static double climbSpeed(KaguneType type) {
        return switch (type) {
            case KOUKAKU -> 0.24D;
            case UKAKU -> 0.27D;
            case BIKAKU -> 0.33D;
            case RINKAKU -> 0.36D;
        };
    }

    /**
     * A block counts only when all three checks on state pass; the level and pos parameters are
     * not read.
     */
    public static boolean hard(class_2680 state, class_1922 level, class_2338 pos) {
        return !state.method_26215() && state.method_26227().method_15769() && state.method_51367();
    }

    /**
     * Uses the default reach WALL_REACH of 0.38.
     */
    public static class_243 wall(class_1657 player) {
        return wall(player, WALL_REACH);
    }

    /** Direction (unit x/z) of a solid wall the player can cling to, or null if none. */
    public static class_243 wall(class_1657 player, double reach) {
        class_238 box = player.method_5829();
        // The probe box keeps the player's width but starts 0.95 above the bottom and ends 0.05
        // below the top, so low obstacles near the feet are not part of the test.
        class_238 body = new class_238(box.field_1323, box.field_1322 + 0.95D, box.field_1321,
                                       box.field_1320, box.field_1325 - 0.05D, box.field_1324);

        // Directions are tried in the order -x, +x, -z, +z, and the first one that qualifies is
        // returned, so a player in a corner gets the x-axis wall.
        for(int direction = 0; direction < 4; ++direction) {
            double dx = direction == 0 ? -1.0D : direction == 1 ? 1.0D : 0.0D;
            double dz = direction == 2 ? -1.0D : direction == 3 ? 1.0D : 0.0D;
            // A direction is only considered when method_8587 returns false for the body box
            // shifted reach blocks that way.
            if (!player.method_37908().method_8587(player, body.method_989(dx * reach, 0.0D, dz * reach))) {
                int blocked = 0;

                // Three block positions are then sampled at heights 0.55, 1.15 and 1.72 above the
                // player's position, reach + 0.16 blocks out; with the default reach that is 0.54
                // blocks away.
                for (double height : new double[]{0.55D, 1.15D, 1.72D}) {
                    class_2338 pos = class_2338.method_49637(player.method_23317() + dx * (reach + 0.16D),
                                                             player.method_23318() + height,
                                                             player.method_23321() + dz * (reach + 0.16D));
                    if (hard(player.method_37908().method_8320(pos), player.method_37908(), pos)) {
                        ++blocked;
                    }
                }

                // One hard block among the three samples is enough to accept the direction.
                if (blocked >= 1) {
                    return new class_243(dx, 0.0D, dz);
                }
            }
        }

        return null;
    }

    /**
     * Returns true only when method_8587 is false for a thin box above the head and the block just
     * above the head passes hard().
     */
    public static boolean ceiling(class_1657 player) {
        class_238 box = player.method_5829();
        // The box is inset by 0.06 on each horizontal side and spans from 0.05 below the top of
        // the bounding box to 0.7 above it.
        class_238 overhead = new class_238(box.field_1323 + 0.06D, box.field_1325 - 0.05D, box.field_1321 + 0.06D,
                                           box.field_1320 - 0.06D, box.field_1325 + 0.7D, box.field_1324 - 0.06D);
        if (player.method_37908().method_8587(player, overhead)) {
            return false;
        } else {
            // The sampled position is the player's position raised by method_17682 plus 0.3.
            class_2338 head = class_2338.method_49637(player.method_23317(),
                                                      player.method_23318() + player.method_17682() + 0.3D,
                                                      player.method_23321());
            return hard(player.method_37908().method_8320(head), player.method_37908(), head);
        }
    }

    /**
     * Each call is limited to one accepted tick in two. The timestamp is stored before the wall
     * test, so a call that finds no wall still uses up that slot.
     */
    public static void climb(class_3222 player) {
        if (usable(player)) {
            long tick = player.method_37908().method_8510();
            Run run = run(player);
            if (tick - run.lastClimb >= 2L) {
                run.lastClimb = tick;
                if (wall(player) != null) {
                    GhoulData data = Kagune.data(player);
                    // RC is charged only when 5 ticks have passed since the last charge. With
                    // accepted calls at ticks 0, 2, 4 and 6, the charges fall on 0 and 6, so about
                    // 0.08 RC every 6 ticks.
                    if (tick - run.lastClimbCost >= 5L) {
                        if (!Kagune.freeRc(player) && !data.tryConsumeRc(CLIMB_COST)) {
                            // lastHint is shared by all five actions, so the no-RC hint appears at
                            // most once per 41 ticks across climbing, clinging, wall running, wing
                            // and glide.
                            if (tick - run.lastHint > 40L) {
                                run.lastHint = tick;
                                Kagune.hint(player, "message.bratavo.no_rc");
                            }

                            // Returning here skips the field_6017 reset and the effects, so
                            // nothing else happens on that tick.
                            return;
                        }

                        run.lastClimbCost = tick;
                    }

                    // This reset runs on every accepted tick that finds a wall and is paid for,
                    // not only on charging ticks.
                    player.field_6017 = 0.0F;
                    // The sound, dust and CLIMB broadcast repeat at most every 12 ticks,
                    // independent of the cost timer.
                    if (tick - run.lastClimbFx >= 12L) {
                        run.lastClimbFx = tick;
                        player.method_37908()
                                .method_43128(null, player.method_23317(), player.method_23318() + 1.0D,
                                               player.method_23321(), ModSounds.CLIMB, class_3419.field_15248,
                                               0.55F, 0.9F + player.method_59922().method_43057() * 0.18F);
                        player.method_51469()
                                .method_14199(Kagune.dust(data.getKind().color(), 0.55F), player.method_23317(),
                                              player.method_23318() + 1.0D, player.method_23321(), 4, 0.22D,
                                              0.35D, 0.22D, 0.01D);
                        Kagune.broadcastMotion(player, KaguneMotion.CLIMB);
                    }
                }
            }
        }
    }

    /**
     * Follows the same flow as climb() with its own timestamps, so climbing and ceiling clinging
     * throttle and charge separately. It requires ceiling() instead of a wall and plays its
     * effects every 10 ticks near the head.
     */
    public static void ceilingClimb(class_3222 player) {
        if (usable(player)) {
            long tick = player.method_37908().method_8510();
            Run run = run(player);
            if (tick - run.lastCeilingClimb >= 2L) {
                run.lastCeilingClimb = tick;
                if (ceiling(player)) {
                    GhoulData data = Kagune.data(player);
                    if (tick - run.lastCeilingCost >= 5L) {
                        if (!Kagune.freeRc(player) && !data.tryConsumeRc(CLIMB_COST)) {
                            if (tick - run.lastHint > 40L) {
                                run.lastHint = tick;
                                Kagune.hint(player, "message.bratavo.no_rc");
                            }

                            return;
                        }

                        run.lastCeilingCost = tick;
                    }

                    player.field_6017 = 0.0F;
                    if (tick - run.lastCeilingFx >= 10L) {
                        run.lastCeilingFx = tick;
                        player.method_37908()
                                .method_43128(null, player.method_23317(),
                                               player.method_23318() + player.method_17682() + 0.2D,
                                               player.method_23321(), ModSounds.CEILING_CLING,
                                               class_3419.field_15248, 0.65F,
                                               0.95F + player.method_59922().method_43057() * 0.15F);
                        player.method_51469()
                                .method_14199(Kagune.dust(data.getKind().color(), 0.65F), player.method_23317(),
                                              player.method_23318() + player.method_17682() + 0.1D,
                                              player.method_23321(), 5, 0.3D, 0.1D, 0.3D, 0.02D);
                        Kagune.broadcastMotion(player, KaguneMotion.CLIMB);
                    }
                }
            }
        }
    }

    /**
     * Follows climb()'s flow but charges a fixed 0.06 RC every 6 ticks, plays effects every 8
     * ticks in the kind's glow colour and broadcasts RUSH. Its timestamps are separate, so calling
     * both climb() and wallRun() in one tick can charge both.
     */
    public static void wallRun(class_3222 player) {
        if (usable(player)) {
            long tick = player.method_37908().method_8510();
            Run run = run(player);
            if (tick - run.lastWallRun >= 2L) {
                run.lastWallRun = tick;
                if (wall(player) != null) {
                    GhoulData data = Kagune.data(player);
                    if (tick - run.lastWallRunCost >= 6L) {
                        if (!Kagune.freeRc(player) && !data.tryConsumeRc(0.06F)) {
                            if (tick - run.lastHint > 40L) {
                                run.lastHint = tick;
                                Kagune.hint(player, "message.bratavo.no_rc");
                            }

                            return;
                        }

                        run.lastWallRunCost = tick;
                    }

                    player.field_6017 = 0.0F;
                    if (tick - run.lastWallRunFx >= 8L) {
                        run.lastWallRunFx = tick;
                        player.method_37908()
                                .method_43128(null, player.method_23317(), player.method_23318() + 0.8D,
                                               player.method_23321(), ModSounds.WALL_RUN, class_3419.field_15248,
                                               0.6F, 0.95F + player.method_59922().method_43057() * 0.12F);
                        player.method_51469()
                                .method_14199(Kagune.dust(data.getKind().glowColor(), 0.45F), player.method_23317(),
                                              player.method_23318() + 0.7D, player.method_23321(), 3, 0.25D, 0.2D,
                                              0.25D, 0.02D);
                        Kagune.broadcastMotion(player, KaguneMotion.RUSH);
                    }
                }
            }
        }
    }

    /**
     * There is no 2-tick slot here; past usable() and the UKAKU check, wingReady is the only gate.
     * Without RC the call just shows the hint and leaves both timers untouched, so the next call
     * can retry at once.
     */
    public static void wing(class_3222 player) {
        if (usable(player) && Kagune.data(player).getType() == KaguneType.UKAKU) {
            long tick = player.method_37908().method_8510();
            Run run = run(player);
            if (tick >= run.wingReady) {
                GhoulData data = Kagune.data(player);
                if (!Kagune.freeRc(player) && !data.tryConsumeRc(WING_COST)) {
                    if (tick - run.lastHint > 40L) {
                        run.lastHint = tick;
                        Kagune.hint(player, "message.bratavo.no_rc");
                    }

                } else {
                    // Both times come from the same tick and level. At level 10 the next burst is
                    // allowed 85 ticks later, and gliding lasts through tick + 71.
                    run.wingReady = tick + wingCooldown(data.getLevel());
                    run.glideUntil = tick + glideTicks(data.getLevel());
                    player.field_6017 = 0.0F;
                    player.method_37908()
                            .method_43128(null, player.method_23317(), player.method_23318() + 1.0D,
                                           player.method_23321(), ModSounds.WING_BURST, class_3419.field_15248,
                                           1.0F, 0.95F + player.method_59922().method_43057() * 0.1F);
                    player.method_51469()
                            .method_14199(Kagune.dust(data.getKind().glowColor(), 0.8F), player.method_23317(),
                                          player.method_23318() + 0.9D, player.method_23321(), 16, 0.45D, 0.3D,
                                          0.45D, 0.06D);
                    Kagune.broadcastMotion(player, KaguneMotion.AIR_STEP);
                }
            }
        }
    }

    /**
     * Acts only while the tick is at or before glideUntil and charges GLIDE_COST every 5 ticks.
     * Unlike the climbing methods it has no 2-tick slot, so every call in the window resets
     * field_6017.
     */
    public static void glide(class_3222 player) {
        if (usable(player) && Kagune.data(player).getType() == KaguneType.UKAKU) {
            long tick = player.method_37908().method_8510();
            Run run = run(player);
            if (tick <= run.glideUntil) {
                GhoulData data = Kagune.data(player);
                if (tick - run.lastGlideCost >= 5L) {
                    if (!Kagune.freeRc(player) && !data.tryConsumeRc(GLIDE_COST)) {
                        // Running out of RC ends the window at once, so gliding does not resume
                        // until a new wing burst.
                        run.glideUntil = 0L;
                        if (tick - run.lastHint > 40L) {
                            run.lastHint = tick;
                            Kagune.hint(player, "message.bratavo.no_rc");
                        }

                        return;
                    }

                    run.lastGlideCost = tick;
                }

                player.field_6017 = 0.0F;
                // The glide sound plays at a fixed pitch, and the effects repeat at most once per
                // 20 ticks.
                if (tick - run.lastGlideFx >= 20L) {
                    run.lastGlideFx = tick;
                    player.method_37908()
                            .method_43128(null, player.method_23317(), player.method_23318() + 1.0D,
                                           player.method_23321(), ModSounds.WING_GLIDE, class_3419.field_15248, 0.45F,
                                           1.0F);
                    player.method_51469()
                            .method_14199(Kagune.dust(data.getKind().glowColor(), 0.35F), player.method_23317(),
                                          player.method_23318() + 0.8D, player.method_23321(), 2, 0.35D, 0.2D, 0.35D,
                                          0.005D);
                    Kagune.broadcastMotion(player, KaguneMotion.WING_GLIDE);
                }
            }
        }
    }

    /**
     * All six conditions must hold; the ghoul and kagune flags come from the GhoulData returned by
     * Kagune.data.
     */
    private static boolean usable(class_3222 player) {
        GhoulData data = Kagune.data(player);
        return player.method_5805() && !player.method_7325() && !player.method_5765() && !player.method_6128() &&
               data.isGhoul() && data.isKaguneActive();
    }

    /** Forgets every player's timestamps; they count world ticks, which start over in another world. */
    public static void clear() {
        RUNS.clear();
    }

    /**
     * Creates a Run on the first request for a UUID and returns that same instance afterwards, so
     * changes to its fields persist across calls.
     */
    private static Run run(class_3222 player) {
        return RUNS.computeIfAbsent(player.method_5667(), (id) -> new Run());
    }

    /** Per-player timestamps (world ticks) for traversal throttling and cooldowns. */
    private static final class Run {
        /**
         * Starting 1000 ticks in the past lets the first check of each interval pass immediately,
         * even at world tick 0.
         */
        long lastClimb = -1000L;
        long lastClimbCost = -1000L;
        long lastClimbFx = -1000L;
        long lastCeilingClimb = -1000L;
        long lastCeilingCost = -1000L;
        long lastCeilingFx = -1000L;
        long lastWallRun = -1000L;
        long lastWallRunCost = -1000L;
        long lastWallRunFx = -1000L;
        long lastGlideCost = -1000L;
        long lastGlideFx = -1000L;
        /**
         * Unlike the other fields, these two start at 0, so the first wing burst is allowed from
         * tick 0 on.
         */
        long wingReady;
        long glideUntil;
        long lastHint = -1000L;
    }
}
