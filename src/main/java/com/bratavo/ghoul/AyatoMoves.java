package com.bratavo.ghoul;

import com.bratavo.entity.UkakuShardEntity;
import com.bratavo.registry.ModSounds;
import com.bratavo.util.Tasks;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import net.minecraft.class_1293;
import net.minecraft.class_1294;
import net.minecraft.class_1309;
import net.minecraft.class_1531;
import net.minecraft.class_2338;
import net.minecraft.class_2388;
import net.minecraft.class_239;
import net.minecraft.class_2398;
import net.minecraft.class_243;
import net.minecraft.class_3218;
import net.minecraft.class_3222;
import net.minecraft.class_3419;
import net.minecraft.class_3959;
import net.minecraft.class_3965;

/**
 * Ayato's kagune moves: the right-click shot, the twin volley and the
 * abilities dispatched by id (burst, kick, sense, rain, spikes, rabbit and
 * drones). Shards leave from the wing tips and fly toward the crosshair.
 */
public final class AyatoMoves {
    /** Shards per wing in a twin volley. */
    static final int TWIN_PER_WING = 3;

    private AyatoMoves() {}

    // Burst: the ticks on which a shard is fired, alternating wings.
    static final int[] BURST_TICKS = {3, 4, 6, 7, 9, 10, 12, 13};

    // Arm drones.
    static final int DRONES = 6;
    static final int DRONE_LIFE = 110;
    private static final java.util.Map<java.util.UUID, long[]> THROWN = new HashMap<>();

    // Kick: fallback hit window when the timing has none.
    static final int KICK_FROM = 3;
    static final int KICK_UNTIL = 8;
    static final int WALL_TICKS = 12;

    // Sense Mode.
    static final double SENSE_RANGE = 16.0;
    static final int SENSE_TICKS = 60; // 3s
    static final int SENSE_GLOW = 20; // re-applied while sensing

    // Vertical Drop.
    static final double RAIN_RANGE = 28.0;
    static final double RAIN_RADIUS = 4.2;
    static final int RAIN_SHARDS = 24;
    static final int RAIN_FALL = 9;
    static final float RAIN_DAMAGE = 1.8F;

    // Slashing Spikes and Rabbit.
    static final double SPIKES_REACH = 2.4;
    static final double RABBIT_RANGE = 14.0;
    static final int RABBIT_MARKS = 3;

    /** Drops what is tracked for this player. */
    public static void forget(class_3222 player) {
        THROWN.remove(player.method_5667());
    }

    /* ---------------- locomotion shots ---------------- */

    /** Sprinting on the ground. */
    private static boolean run(class_3222 player) {
        return player.method_5624() && player.method_24828();
    }

    /** Airborne and looking at their feet. */
    private static boolean down(class_3222 player) {
        return YamoriMoves.air(player) && player.method_36455() > 30.0F;
    }

    /** Right-click shot: the player's posture picks the motion. */
    public static KaguneMotion right(class_3222 player) {
        return pickShot(player.method_36455(), YamoriMoves.air(player), run(player));
    }

    /** The rule that picks Ayato's shot (see {@link #right}); everything else
     *  falls through to the still shot. */
    public static KaguneMotion pickShot(float pitch, boolean air, boolean run) {
        // Order matters: an airborne player looking down more than 30 degrees gets the downward
        // shot even while sprinting. On the ground, pitch 40 falls through to the still shot.
        if (air && pitch > 30.0F) return KaguneMotion.AYATO_SHOT_DOWN;
        if (run && !air) return KaguneMotion.AYATO_SHOT_RUN;
        // Pitch below -18 picks the high variant. For example, pitch -20 while standing gives
        // AYATO_SHOT_HIGH.
        return pitch < -18.0F ? KaguneMotion.AYATO_SHOT_HIGH : KaguneMotion.AYATO_SHOT;
    }

    /** The same rule as {@link #pickShot} for the burst's motions. */
    public static KaguneMotion pickBurst(float pitch, boolean air, boolean run) {
        if (air && pitch > 30.0F) return KaguneMotion.AYATO_BURST_DOWN;
        if (run && !air) return KaguneMotion.AYATO_BURST_RUN;
        return pitch < -18.0F ? KaguneMotion.AYATO_BURST_HIGH : KaguneMotion.AYATO_BURST;
    }

    /** The motion an ability plays; burst and kick depend on posture, the
     *  rest use the ability's own motion. */
    public static KaguneMotion motion(class_3222 player, Abilities.Def def) {
        boolean air = YamoriMoves.air(player);
        float pitch = player.method_36455();
        return switch (def.id()) {
            case "ayato_burst" -> pickBurst(pitch, air, run(player));
            case "ayato_kick" -> air ? KaguneMotion.AYATO_KICK_AIR : KaguneMotion.AYATO_KICK;
            default -> def.motion();
        };
    }

    /** Dispatch an ability by id. */
    static boolean execute(class_3222 player, Abilities.Def def) {
        KaguneMotion m = motion(player, def);
        class_3218 level = player.method_51469();
        // Only sense and drones use this as a delay; the other abilities read their own timing.
        int impact = MoveTiming.impact(KaguneKind.AYATO, m);
        switch (def.id()) {
            case "ayato_burst" -> burst(player, m);
            case "ayato_kick" -> kick(player, m);
            case "ayato_sense" -> Tasks.later(level, impact, () -> sense(player));
            case "ayato_rain" -> rain(player, m);
            case "ayato_spikes" -> spikes(player, m);
            case "ayato_rabbit" -> rabbit(player);
            case "ayato_drones" -> Tasks.later(level, impact, () -> drones(player));
            default -> {
                // An unknown id returns false, so the caller can tell that nothing ran.
                return false;
            }
        }
        return true;
    }

    /* ---------------- the wings ---------------- */

    private static class_243 flat(class_3222 player) {
        class_243 look = player.method_5720();
        class_243 f = new class_243(look.field_1352, 0.0, look.field_1350);
        // Looking straight up or down leaves almost no horizontal part to normalise, so fall back
        // to the yaw direction. A squared length of 1e-6 means a length of 0.001.
        return f.method_1027() < 1.0e-6 ? class_243.method_1030(0.0F, player.method_36454()) : f.method_1029();
    }

    private static class_243 rightOf(class_3222 player) {
        double yaw = Math.toRadians(player.method_36454());
        // Always unit length, since cos² + sin² = 1. At yaw 0 it is (-1, 0, 0).
        return new class_243(-Math.cos(yaw), 0.0, -Math.sin(yaw));
    }

    /**
     * The muzzle of one of this player's wings ({@code side} is -1 for the
     * left, 1 for the right): shoulder height, to the side and slightly back.
     */
    static class_243 wingTip(class_3222 player, int side) {
        // The tip sits 1.7 above the feet, 0.85 to the side and 0.2 behind. With side -1 the tip
        // is 0.85 opposite rightOf.
        return player.method_19538().method_1031(0.0, 1.7, 0.0)
                .method_1019(rightOf(player).method_1021(0.85 * side))
                .method_1019(flat(player).method_1021(-0.2));
    }

    /**
     * Fire one shard from a wing toward the point under the crosshair,
     * turned by {@code yawOff} degrees.
     */
    private static UkakuShardEntity fire(
            class_3222 player, int side, float yawOff, float damage, float speed, float inacc, int pierce, boolean electric) {
        // Stage I fires every shard from the right wing.
        if (Kagune.data(player).getStage() == KaguneStage.I) side = 1;
        class_243 from = wingTip(player, side);
        // Aim at the point under the crosshair rather than along the look, so shards from both
        // offset wings meet where the player aims.
        class_243 dir = Abilities.lookPoint(player, 48.0).method_1020(from);
        // If the tip is on the aim point, the difference is too short to normalise, so the look
        // direction is used instead.
        if (dir.method_1027() < 1.0e-4) dir = player.method_5720();
        dir = dir.method_1029().method_1024((float) Math.toRadians(-yawOff));
        UkakuShardEntity s = new UkakuShardEntity(player.method_37908(), player, damage, pierce);
        s.method_5814(from.field_1352, from.field_1351, from.field_1350);
        s.method_7485(dir.field_1352, dir.field_1351, dir.field_1350, speed, inacc);
        if (electric) {
            s.setElectric(true);
            player.method_51469().method_14199(class_2398.field_29644, from.field_1352, from.field_1351, from.field_1350,
                    2, 0.05, 0.05, 0.05, 0.05);
        }
        player.method_37908().method_8649(s);
        return s;
    }

    /** Lift the player to at least {@code vy} upward speed; {@code keep}
     *  scales the horizontal speed. Also clears fall distance. */
    private static void lift(class_3222 player, double vy, double keep) {
        class_243 v = player.method_18798();
        // Max keeps a faster upward speed the player already has. With keep 0.6, 60% of the
        // horizontal speed remains.
        player.method_18800(v.field_1352 * keep, Math.max(v.field_1351, vy), v.field_1350 * keep);
        player.field_6037 = true;
        player.field_6017 = 0.0F;
    }

    /**
     * The right-click shot: one electric shard, or three staggered ones when
     * charged. The downward variant lifts the player.
     */
    static void shot(class_3222 player, KaguneMotion blow, float charge, boolean charged) {
        class_3218 level = player.method_51469();
        // The running shot travels faster: 3.8 against 3.4.
        float speed = blow == KaguneMotion.AYATO_SHOT_RUN ? 3.8F : 3.4F;
        if (!charged) {
            // Damage scales with charge; charge 1 gives 8.5.
            fire(player, 1, 0.0F, 8.5F * charge, speed, 0.4F, 1, true);
            Abilities.sound(level, player.method_19538(), ModSounds.AYATO_SHOT, 1.2F, 1.0F);
        } else {
            // Three shards two ticks apart, fanned a few degrees, pitch rising.
            for (int i = 0; i < 3; i++) {
                final int n = i;
                // Shards leave at delays 1, 3 and 5 ticks.
                Tasks.later(level, 1 + i * 2, () -> {
                    // Checked again in each task, since the player may no longer be able to act by
                    // the time it runs.
                    if (!Abilities.usable(player)) {
                        return;
                    }
                    // Yaw offsets are -3, 0 and 3 degrees. Each charged shard does 5 × charge, so
                    // 15 × charge in total against 8.5 for one shot.
                    fire(player, 1, (n - 1) * 3.0F, 5.0F * charge, speed, 0.5F, 1, true);
                    Abilities.sound(level, player.method_19538(), ModSounds.AYATO_SHOT, 1.1F, 0.95F + n * 0.07F);
                });
            }
        }
        // The lift is given at once, before any delayed charged shard has left.
        if (blow == KaguneMotion.AYATO_SHOT_DOWN) lift(player, 0.42, 0.6);
        Impact.shake(player, charged ? 0.35F : 0.2F);
    }

    /* ---------------- twin volley ---------------- */

    /**
     * Each wing fires a fan of shards, the left wing first and the right one
     * three ticks later. The downward variant lifts the player.
     */
    static void twin(class_3222 player, KaguneMotion motion) {
        class_3218 level = player.method_51469();
        float speed = motion == KaguneMotion.TWIN_VOLLEY_RUN ? 3.2F : 2.8F;
        for (int w = 0; w < 2; w++) {
            // Pass 0 fires the left wing (-1) straight away; pass 1 fires the right wing three
            // ticks later.
            final int side = w == 0 ? -1 : 1;
            Tasks.later(level, w * 3, () -> {
                if (!Abilities.usable(player)) {
                    return;
                }
                for (int i = 0; i < TWIN_PER_WING; i++) {
                    // The side × 2 term skews each fan outward. Left offsets are -7, -2 and 3;
                    // right offsets are -3, 2 and 7.
                    fire(player, side, (i - 1) * 5.0F + side * 2.0F, 3.6F, speed, 0.6F, 0, false);
                }
                Abilities.sound(level, wingTip(player, side), ModSounds.AYATO_BURST, 1.0F, side < 0 ? 0.95F : 1.05F);
            });
        }
        if (motion == KaguneMotion.TWIN_VOLLEY_DOWN) lift(player, 0.5, 0.7);
    }

    /* ---------------- burst ---------------- */

    /** Fires a shard on each of {@link #BURST_TICKS}, alternating wings. The
     *  downward variant slows the fall while it lasts. */
    private static void burst(class_3222 player, KaguneMotion m) {
        class_3218 level = player.method_51469();
        boolean hang = m == KaguneMotion.AYATO_BURST_DOWN;
        int more = Abilities.steps(player, "ayato_burst");
        Tasks.schedule(level, (world, age) -> {
            // Returning true ends the task. It stops after the last burst tick (13), or as soon as
            // the player cannot act.
            if (!Abilities.usable(player) || age > BURST_TICKS[BURST_TICKS.length - 1]) return true;
            if (hang) {
                class_243 v = player.method_18798();
                // While hanging, the fall is capped at -0.06 per tick and horizontal speed loses
                // 15% each tick.
                player.method_18800(v.field_1352 * 0.85, Math.max(v.field_1351, -0.06), v.field_1350 * 0.85);
                player.field_6037 = true;
                player.field_6017 = 0.0F;
            }
            for (int i = 0; i < BURST_TICKS.length; i++) {
                // Burst ticks are distinct, so at most one shard fires per tick.
                if (BURST_TICKS[i] != age) continue;
                // Even indices use the right wing (ticks 3, 6, 9, 12) and odd ones the left (4, 7,
                // 10, 13).
                int side = (i % 2 == 0) ? 1 : -1;
                // Each upgrade step adds 0.3 damage; two steps give 3.6.
                fire(player, side, 0.0F, 3.0F + 0.3F * more, 3.0F, 1.2F, 0, false);
                Abilities.sound(world, wingTip(player, side), ModSounds.AYATO_BURST,
                        0.8F, 0.9F + player.method_59922().method_43057() * 0.25F);
            }
            return false;
        });
    }

    /**
     * THE KICK. A held dash along the look direction (downward in the air)
     * that hits the first target in its path, knocks it away, bounces the
     * player back and lets the target slam into a wall.
     */
    private static void kick(class_3222 player, KaguneMotion m) {
        class_3218 level = player.method_51469();
        boolean air = m == KaguneMotion.AYATO_KICK_AIR;
        // Hit window from the motion timing, with fallbacks.
        MoveTiming.Timing t = MoveTiming.get(KaguneKind.AYATO, m);
        // A hit entry is {start, end} with end inclusive. The +1 makes until exclusive. With no
        // timing the fallback window is 3 to 8.
        int from = t != null && !t.hits().isEmpty() ? t.hits().get(0)[0] : KICK_FROM;
        int until = t != null && !t.hits().isEmpty() ? t.hits().get(0)[1] + 1 : KICK_UNTIL;
        class_243 look = player.method_5720();
        // In the air the vertical part is at most -0.25, so an air kick always heads somewhat
        // downward.
        class_243 d = air ? new class_243(look.field_1352, Math.min(look.field_1351, -0.25), look.field_1350).method_1029()
                : flat(player);
        // Knockback is horizontal only. Kicking straight down leaves no horizontal part, so it
        // falls back to the flat look.
        class_243 away = new class_243(d.field_1352, 0.0, d.field_1350).method_1027() < 1.0e-4
                ? flat(player) : new class_243(d.field_1352, 0.0, d.field_1350).method_1029();
        // An array, so the lambda can record the hit. Once a hit lands, the task ends on the next
        // tick.
        boolean[] landed = new boolean[1];
        Tasks.schedule(level, (world, age) -> {
            if (!Abilities.usable(player) || landed[0] || age > until) return true;
            player.field_6017 = 0.0F;
            if (age == from - 1) Abilities.sound(world, player.method_19538(), ModSounds.UKAKU_FLAP, 1.2F, 0.9F);
            // Movement starts one tick before hits are checked, so the player is already moving
            // when the window opens.
            if (age >= from - 1 && age < until) {
                // Velocity is set every tick of the window, not given once.
                double v = air ? 1.5 : 1.35;
                player.method_18800(d.field_1352 * v,
                        air ? d.field_1351 * v : Math.max(player.method_18798().field_1351, 0.06), d.field_1350 * v);
                player.field_6037 = true;
            }
            if (age < from) return false;
            class_243 foot = player.method_19538().method_1031(0.0, air ? 0.4 : 0.8, 0.0);
            // Sweeps 1.7 blocks ahead from near the feet with a width of 0.9.
            for (class_1309 e : Abilities.along(player, foot, foot.method_1019(d.method_1021(1.7)), 0.9)) {
                // A target that hurt refuses is passed over. Only the first accepted target is
                // hit, because of the break.
                if (!Abilities.hurt(player, player, e, 9.0F, false)) continue;
                landed[0] = true;
                Abilities.blood(world, e);
                Abilities.push(player, e, e.method_19538().method_1020(away), 1.9, 0.35);
                Fx.burstOnHit(world, Abilities.tint(Abilities.color(player)), e.method_19538().method_1031(0.0, e.method_17682() * 0.5, 0.0), 1.0F);
                Abilities.sound(world, e.method_19538(), ModSounds.AYATO_HEEL, 1.2F, 1.15F);
                Impact.shake(player, 0.5F);
                // The wall watch is scheduled on the same tick the knockback is given.
                wall(player, e, world);
                // Bounce the player back and up.
                player.method_18800(-d.field_1352 * 0.35, 0.42, -d.field_1350 * 0.35);
                player.field_6037 = true;
                break;
            }
            return false;
        });
    }

    /** For a short while after the kick, a victim that hits a wall is hurt
     *  again, slowed and weakened. */
    private static void wall(class_3222 player, class_1309 e, class_3218 level) {
        Tasks.schedule(level, (world, age) -> {
            // Watches for at most WALL_TICKS ticks, or until the victim dies.
            if (!e.method_5805() || age > WALL_TICKS) return true;
            // Tick 0 is skipped, since the victim has only just been pushed.
            if (age < 1) return false;
            if (!e.field_5976) return false;
            Abilities.hurt(player, player, e, 5.0F, true);
            e.method_6092(new class_1293(class_1294.field_5909, 30, 6));
            e.method_6092(new class_1293(class_1294.field_5911, 30, 1));
            class_243 at = e.method_19538().method_1031(0.0, e.method_17682() * 0.5, 0.0);
            // The wall lies on the far side of the victim, away from the player.
            class_243 push = e.method_19538().method_1020(player.method_19538());
            push = new class_243(push.field_1352, 0.0, push.field_1350);
            class_2338 hit = push.method_1027() < 1.0e-4 ? e.method_24515()
                    : class_2338.method_49638(at.method_1019(push.method_1029().method_1021(e.method_17681() * 0.5 + 0.1)));
            world.method_14199(new class_2388(class_2398.field_11217, world.method_8320(hit)),
                    at.field_1352, at.field_1351, at.field_1350, 18, 0.4, 0.5, 0.4, 0.1);
            Abilities.sound(world, at, ModSounds.AYATO_HEEL, 1.4F, 0.75F);
            Impact.shake(player, 0.6F);
            // Returning true here means the wall hit happens at most once per kick.
            return true;
        });
    }

    /* ---------------- sense mode ---------------- */

    /**
     * SENSE MODE. Every fourth tick, living things in range that move (and
     * are not sneaking), swing or were just hurt are made to glow.
     */
    private static void sense(class_3222 player) {
        if (!Abilities.usable(player)) {
            return;
        }
        class_3218 level = player.method_51469();
        // The search box is a cube, so corners up to about 27.7 blocks away are inside it. The
        // squared-distance test trims the search to a sphere of 16.
        double r2 = SENSE_RANGE * SENSE_RANGE;
        java.util.Map<java.util.UUID, class_243> last = new java.util.HashMap<>();
        player.method_17356(ModSounds.HEARTBEAT, class_3419.field_15248, 1.0F, 0.8F);
        Tasks.schedule(level, (world, age) -> {
            if (!Abilities.usable(player) || age > SENSE_TICKS) return true;
            // Checks run on ticks 0, 4, …, 60, sixteen in all. The 20-tick glow outlasts the gap
            // between checks.
            if (age % 4 != 0) return false;
            for (class_1309 e : world.method_8390(class_1309.class,
                    player.method_5829().method_1014(SENSE_RANGE),
                    candidate -> candidate != player && candidate.method_5805()
                            && candidate.method_5858(player) <= r2
                            && !(candidate instanceof class_1531))) {
                // Moved since the last check, unless sneaking.
                class_243 at = e.method_19538();
                // The first sighting has no earlier position, so it never counts as moving.
                class_243 was = last.put(e.method_5667(), at);
                // A squared distance of 0.01 means moving more than 0.1 blocks since the last
                // check.
                boolean steps = was != null && at.method_1025(was) > 0.01 && !e.method_5715();
                if (!steps && !e.field_6252 && e.field_6235 <= 0) continue;
                e.method_6092(new class_1293(class_1294.field_5912, SENSE_GLOW, 0, true, false, false));
            }
            return false;
        });
    }

    /* ---------------- vertical drop ---------------- */

    /**
     * VERTICAL DROP. Shards rain down on the ground under the crosshair,
     * some aimed at targets inside the radius, the rest scattered; those
     * still inside when it ends are slowed.
     */
    private static void rain(class_3222 player, KaguneMotion m) {
        class_3218 level = player.method_51469();
        // Centre: the ground below the crosshair point, or the point itself.
        class_243 aim = Abilities.lookPoint(player, RAIN_RANGE);
        // The ray runs from 0.5 above the aim point down to 14 below it.
        class_3965 under = level.method_17742(new class_3959(
                aim.method_1031(0.0, 0.5, 0.0),
                aim.method_1031(0.0, -14.0, 0.0),
                class_3959.class_3960.field_17558,
                class_3959.class_242.field_1348,
                player));
        // When the ray hits nothing, the aim point itself is the centre.
        class_243 c = under.method_17783() == class_239.class_240.field_1333 ? aim : under.method_17784();
        // The wings rise on the 'shot' cue, defaulting to tick 6.
        int up = MoveTiming.cue(KaguneKind.AYATO, m, "shot", 6)[0];
        int hue = Abilities.tint(Abilities.color(player));
        float dmg = RAIN_DAMAGE + 0.25F * Abilities.steps(player, "ayato_rain");
        Abilities.sound(level, player.method_19538(), ModSounds.AYATO_RAIN_CAST, 1.1F, 1.0F);
        Tasks.schedule(level, (world, age) -> {
            // Until the cue, the move is cancelled if the player cannot act. After the cue the
            // rain runs to the end regardless.
            if (age < up) return !Abilities.usable(player);
            if (age == up) {
                for (int side = -1; side <= 1; side += 2) {
                    class_243 tip = wingTip(player, side);
                    world.method_14199(Abilities.color(player), tip.field_1352, tip.field_1351 + 0.3, tip.field_1350,
                            10, 0.12, 0.9, 0.12, 0.35);
                }
                Abilities.sound(world, player.method_19538(), ModSounds.AYATO_RAIN_UP, 1.2F, 1.0F);
            }
            // k counts shards. With up = 6, the cloud shows on ticks 7 to 14, shards fall on ticks
            // 15 to 38, and the slow comes on tick 39.
            int k = age - up - RAIN_FALL;
            if (age > up && k < 0) {
                // Cloud above the centre before the shards fall.
                world.method_14199(Abilities.color(player), c.field_1352, c.field_1351 + 11.0, c.field_1350, 6,
                        RAIN_RADIUS * 0.45, 0.25, RAIN_RADIUS * 0.45, 0.0);
                if (age == up + 3) {
                    Fx.ring(world, hue, c.method_1031(0.0, 0.1, 0.0), RAIN_RADIUS);
                    Abilities.sound(world, c, ModSounds.AYATO_RAIN_FALL, 1.4F, 1.0F);
                }
                return false;
            }
            if (k < 0) return false;
            // After all 24 shards, anything still within the radius is slowed for 40 ticks.
            if (k >= RAIN_SHARDS) {
                for (class_1309 t : Abilities.around(player, c.method_1031(0.0, 0.5, 0.0), RAIN_RADIUS))
                    t.method_6092(new class_1293(class_1294.field_5909, 40, 1));
                return true;
            }
            // One shard per tick: 40% aimed at a target inside, otherwise a
            // random point in the circle.
            List<class_1309> in = Abilities.around(player, c.method_1031(0.0, 0.5, 0.0), RAIN_RADIUS);
            class_243 at;
            if (!in.isEmpty() && world.field_9229.method_43057() < 0.4F) {
                class_1309 t = in.get(world.field_9229.method_43048(in.size()));
                at = t.method_19538().method_1031(
                        (world.field_9229.method_43058() - 0.5) * 0.6, t.method_17682() * 0.5,
                        (world.field_9229.method_43058() - 0.5) * 0.6);
            } else {
                double angle = world.field_9229.method_43058() * Math.PI * 2.0;
                // The square root spreads points evenly over the disc's area instead of bunching
                // them at the centre.
                double radius = RAIN_RADIUS * Math.sqrt(world.field_9229.method_43058());
                at = c.method_1031(Math.cos(angle) * radius, 0.0, Math.sin(angle) * radius);
            }
            // Spawned 11 above with up to 0.8 of sideways jitter, so shards fall at a slight
            // slant.
            class_243 from = at.method_1031(
                    (world.field_9229.method_43058() - 0.5) * 1.6, 11.0,
                    (world.field_9229.method_43058() - 0.5) * 1.6);
            class_243 dir = at.method_1020(from);
            UkakuShardEntity s = new UkakuShardEntity(world, player, dmg, 0);
            s.method_5814(from.field_1352, from.field_1351, from.field_1350);
            s.method_7485(dir.field_1352, dir.field_1351, dir.field_1350, 2.6F, 0.0F);
            world.method_8649(s);
            // A sound plays every third shard, eight in all.
            if (k % 3 == 0) Abilities.sound(world, at, ModSounds.AYATO_RAIN_HIT, 0.7F, 0.9F + world.field_9229.method_43057() * 0.3F);
            return false;
        });
    }

    /** SPIKES -- a close cut around the player on the impact frame, then a
     *  ring of ten shards shed outward on the 'shot' cue. */
    private static void spikes(class_3222 player, KaguneMotion m) {
        class_3218 level = player.method_51469();
        Abilities.sound(level, player.method_19538(), ModSounds.AYATO_BLADE, 1.1F, 1.0F);
        int cut = MoveTiming.impact(KaguneKind.AYATO, m);
        // The ring is shed on the 'shot' cue, or three ticks after the cut.
        int shed = MoveTiming.cue(KaguneKind.AYATO, m, "shot", cut + 3)[0];
        Tasks.later(level, cut, () -> {
            if (!Abilities.usable(player)) return;
            class_243 c = player.method_19538().method_1031(0.0, 1.2, 0.0);
            Abilities.sound(level, c, ModSounds.AYATO_CUT, 1.3F, 0.85F);
            int hue = Abilities.tint(Abilities.color(player));
            boolean any = false;
            for (class_1309 t : Abilities.around(player, c, SPIKES_REACH)) {
                if (!Abilities.hurt(player, player, t, 10.0F, true)) continue;
                any = true;
                Abilities.blood(level, t);
                // Pushes away from the player's position.
                Abilities.push(player, t, player.method_19538(), 0.8, 0.25);
                Fx.slash(level, hue, t.method_19538().method_1031(0.0, t.method_17682() * 0.55, 0.0),
                        player.method_36454(), 90.0F, 1.2F);
                Abilities.sound(level, t.method_19538(), ModSounds.UKAKU_HIT, 1.0F, 1.0F);
            }
            if (any) Impact.shake(player, 0.5F);
        });
        // Ten shards, 36 degrees apart around the player.
        Tasks.later(level, shed, () -> {
            if (!Abilities.usable(player)) return;
            class_243 c = player.method_19538().method_1031(0.0, 1.3, 0.0);
            for (int i = 0; i < 10; i++) {
                UkakuShardEntity s = new UkakuShardEntity(level, player, 3.5F, 0);
                s.method_5814(c.field_1352, c.field_1351, c.field_1350);
                // Ten shards 36 degrees apart cover a full circle.
                s.method_24919(player, -3.0F, player.method_36454() + i * 36.0F,
                        0.0F, 2.2F, 0.0F);
                level.method_8649(s);
            }
            Abilities.sound(level, c, ModSounds.AYATO_COCOON_BURST, 1.1F, 1.15F);
        });
    }

    /* ---------------- rabbit ---------------- */

    /** Fallback dash windows {arrival, end} when the timing has fewer than
     *  three. */
    private static final List<int[]> RABBIT_WINDOWS =
            List.of(new int[] {6, 8}, new int[] {14, 16}, new int[] {22, 24});

    /**
     * RABBIT. Dashes through up to three targets in front of the player,
     * nearest first, hitting each on arrival; the last hit knocks harder.
     * With no targets it is a short forward hop.
     */
    private static void rabbit(class_3222 player) {
        class_3218 level = player.method_51469();
        MoveTiming.Timing t = MoveTiming.get(KaguneKind.AYATO, KaguneMotion.AYATO_RABBIT);
        // The timing is used only when it has at least three windows. Each window is {arrival,
        // end}.
        java.util.List<int[]> windows = t != null && t.hits().size() >= RABBIT_MARKS ? t.hits() : RABBIT_WINDOWS;
        List<class_1309> marks = new ArrayList<>(Abilities.cone(player, RABBIT_RANGE, 70.0));
        // Sorted by squared distance, nearest first.
        marks.sort(Comparator.comparingDouble(a -> a.method_5858(player)));
        if (marks.size() > RABBIT_MARKS) marks = new ArrayList<>(marks.subList(0, RABBIT_MARKS));
        List<class_1309> chain = marks;
        // The move lasts until the end of the last window used. With no marks that is the first
        // window, 8 ticks with the fallback.
        int end = windows.get(Math.max(0, Math.min(chain.size(), RABBIT_MARKS) - 1))[1];
        Abilities.sound(level, player.method_19538(), ModSounds.UKAKU_FLAP, 1.2F, 1.1F);
        Tasks.schedule(level, (world, age) -> {
            if (!Abilities.usable(player) || age > end) return true;
            player.field_6017 = 0.0F;
            if (chain.isEmpty()) {
                // With no marks, a single hop on tick 2.
                if (age == 2) {
                    class_243 f = flat(player);
                    player.method_18800(f.field_1352 * 1.2, 0.3, f.field_1350 * 1.2);
                    player.field_6037 = true;
                }
                return age >= windows.get(0)[1];
            }

            for (int i = 0; i < chain.size(); i++) {
                int[] w = windows.get(i);
                // Mark i is chased from the end of the previous window (tick 1 for the first)
                // until its arrival. With the fallback: ticks 1 to 6, then 8 to 14, then 16 to 22.
                // A dead mark's ticks pass idle.
                int start = i == 0 ? 1 : windows.get(i - 1)[1];
                class_1309 e = chain.get(i);
                if (age < start || age > w[0] || !e.method_5805()) continue;
                if (age < w[0]) {
                    // Close in to 1.1 blocks short of the mark over the
                    // remaining ticks, capped at 2.4 per tick.
                    class_243 to = e.method_19538().method_1031(0.0, e.method_17682() * 0.4, 0.0)
                            .method_1020(player.method_19538().method_1031(0.0, 0.9, 0.0));
                    double len = to.method_1033();
                    class_243 stop = len < 0.001 ? class_243.field_1353
                            : to.method_1021(Math.max(0.0, len - 1.1) / len);
                    // Spreads the distance over the ticks left. For example, 4 blocks with 3 ticks
                    // left gives about 1.33 per tick.
                    class_243 v = stop.method_1021(1.0 / Math.max(1, w[0] - age));
                    if (v.method_1033() > 2.4) v = v.method_1029().method_1021(2.4);
                    player.method_18799(v);
                    player.field_6037 = true;
                    if (age == start) Abilities.sound(world, player.method_19538(), ModSounds.UKAKU_DASH, 0.8F, 1.2F + 0.1F * i);
                } else {
                    // Arrival: hit the mark if close enough, then hop.
                    boolean last = i == chain.size() - 1;
                    // Hits only when within 3.2 blocks on arrival.
                    if (player.method_5739(e) < 3.2 && Abilities.hurt(player, player, e, 7.0F, true)) {
                        Abilities.blood(world, e);
                        Abilities.push(player, e, player.method_19538(), last ? 1.6 : 0.4, last ? 0.6 : 0.3);
                        Fx.burstOnHit(world, Abilities.tint(Abilities.color(player)), e.method_19538().method_1031(0.0, e.method_17682() * 0.5, 0.0), 0.9F);
                        Abilities.sound(world, e.method_19538(), ModSounds.AYATO_HEEL, 1.1F, 1.2F - 0.1F * i);
                        Impact.shake(player, last ? 0.55F : 0.35F);
                    }
                    // The hop is given whether or not the hit landed, and it stops horizontal
                    // movement.
                    player.method_18800(0.0, last ? 0.55 : 0.3, 0.0);
                    player.field_6037 = true;
                }
            }
            return false;
        });
    }

    /* ---------------- arm drones ---------------- */

    /**
     * Six shards orbit the player. From tick 12, every ten ticks one is sent
     * at the nearest target; when the player can no longer act or after 100
     * ticks the rest are launched along the look direction.
     */
    private static void drones(class_3222 player) {
        if (!Abilities.usable(player)) {
            return;
        }
        class_3218 level = player.method_51469();
        List<UkakuShardEntity> ring = new ArrayList<>();
        for (int i = 0; i < DRONES; i++) {
            UkakuShardEntity s = new UkakuShardEntity(level, player, 6.0F, 1);
            // Evenly spaced: 2π / 6, which is 60 degrees apart.
            s.orbit(player, (float) (i * Math.PI * 2.0 / DRONES), DRONE_LIFE);
            level.method_8649(s);
            ring.add(s);
        }
        Abilities.sound(level, player.method_19538(), ModSounds.AYATO_DRONES, 1.2F, 1.0F);
        Tasks.schedule(level, (world, age) -> {
            // Shards already removed from the world are dropped from the ring.
            ring.removeIf(shard -> shard.method_31481());
            if (ring.isEmpty()) {
                return true;
            }
            if (Abilities.usable(player) && age < 100) {
                // Ticks 12, 22, …, 92 give nine chances for only six drones.
                if (age >= 12 && age % 10 == 2) {
                    class_1309 target = nearest(player, 18.0);
                    if (target != null) {
                        // The first remaining drone is taken.
                        UkakuShardEntity drone = ring.remove(0);
                        class_243 at = target.method_5829().method_1005();
                        drone.launch(at.method_1020(drone.method_19538()), 2.6F);
                        drone.steerTarget = at;
                        drone.steerTurn = 0.35F;
                        Abilities.sound(world, drone.method_19538(), ModSounds.UKAKU_DASH, 0.7F, 1.4F);
                    }
                }
                return false;
            }
            // On tick 100, or once the player cannot act, every remaining drone is launched along
            // the look and the task ends.
            for (UkakuShardEntity drone : ring) {
                drone.launch(player.method_5720(), 2.6F);
            }
            return true;
        });
    }

    private static class_1309 nearest(class_3222 player, double range) {
        class_1309 best = null;
        // Starting at range² leaves out anything farther than the range, such as entities in the
        // box corners. On equal distance the first one found is kept.
        double bd = range * range;
        for (class_1309 e : player
                .method_51469()
                .method_8390(
                        class_1309.class,
                        player.method_5829().method_1014(range),
                        candidate -> candidate.method_5805() && Abilities.canHit(player, candidate))) {
            double d = e.method_5858(player);
            if (d < bd) {
                bd = d;
                best = e;
            }
        }
        return best;
    }
}
