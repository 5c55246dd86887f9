/*
 * Turns a chosen kagune technique into timed world effects for a server player. execute picks the
 * effect by the technique id and either runs it at once or delays it by the motion's impact tick
 * through Tasks.later. Effects that span several ticks run as Tasks.schedule callbacks that get
 * the level and an age counter. These callbacks return false to continue and true on every ending
 * branch, and most re-check Abilities.usable each tick so the effect stops when the player can no
 * longer act. Gripping techniques share hold and carry, which drag a victim toward an eased point
 * ahead of the player, and release through throwOff, fling or impact.
 */
package com.bratavo.ghoul;

import com.bratavo.entity.UkakuShardEntity;
import com.bratavo.registry.ModSounds;
import com.bratavo.util.Tasks;

import it.unimi.dsi.fastutil.ints.IntOpenHashSet;
import it.unimi.dsi.fastutil.ints.IntSet;

import net.minecraft.class_1293;
import net.minecraft.class_1294;
import net.minecraft.class_1304;
import net.minecraft.class_1308;
import net.minecraft.class_1309;
import net.minecraft.class_1542;
import net.minecraft.class_1799;
import net.minecraft.class_2338;
import net.minecraft.class_2388;
import net.minecraft.class_2398;
import net.minecraft.class_243;
import net.minecraft.class_2680;
import net.minecraft.class_3218;
import net.minecraft.class_3222;
import net.minecraft.class_3417;

/** Kakuhou techniques — each is a signature world effect composed from abilities + {@link Grabs} + {@link Tasks}. */
final class Techniques {

    private Techniques() {}

    /**
     * Techniques with a windup wait technique.motion().impact() ticks before their effect.
     * air_step, lightning_rush, fencing, corkscrew, tail_vault, spin and viper_rush start at once
     * and time themselves. An unknown id falls to the empty default and does nothing.
     */
    static void execute(class_3222 player, Abilities.Def technique) {
        class_3218 level = player.method_51469();
        int impact = technique.motion().impact();
        switch (technique.id()) {
            case "hurl" -> Tasks.later(level, impact, () -> hurl(player));
            case "squeeze" -> Tasks.later(level, impact, () -> squeeze(player));
            case "execution" -> Tasks.later(level, impact, () -> execution(player));
            case "air_step" -> airStep(player);
            case "feather_ring" -> Tasks.later(level, impact, () -> featherRing(player));
            case "lightning_rush" -> lightningRush(player);
            case "hurricane" -> Tasks.later(level, impact, () -> hurricane(player));
            case "hook" -> Tasks.later(level, impact, () -> hook(player));
            case "fencing" -> fencing(player);
            case "disarm" -> Tasks.later(level, impact, () -> disarm(player));
            case "corkscrew" -> corkscrew(player);
            case "tail_vault" -> tailVault(player);
            case "coil" -> Tasks.later(level, impact, () -> coil(player));
            case "spin" -> spin(player);
            case "viper_rush" -> viperRush(player);
            default -> {}
        }
    }

    // ---------- holding-a-victim engine ----------

    private interface Each { boolean tick(class_3218 level, int age); }

    /** A gripping technique: snatch {@code target}, animate {@code holding}, carry {@code ticks} ticks, then {@code done}. */
    private static boolean hold(class_3222 player, class_1309 target, KaguneMotion holding, double distance,
                                double lift, int ticks, Each each, Runnable done) {
        class_3218 level = player.method_51469();
        // A null target returns false with no effect at all, so callers can pass an unchecked aim
        // result.
        if (target == null) return false;
        // The streak and grab sound play before the boss check, so a boss still shows the grab
        // attempt before it is shoved instead of held.
        Fx.streak(level, Abilities.tint(Abilities.color(player)), player.method_33571().method_1031(0, -0.3, 0), target.method_5829().method_1005());
        Abilities.sound(level, target.method_19538(), ModSounds.KAGUNE_GRAB, 1.2F, 0.9F);
        // A boss is never carried. After a heavier sound, Impact.launch is called with target
        // first and player second, along the vector from target to player, and hold returns false
        // without scheduling anything.
        if (Grabs.boss(target)) {
            Abilities.sound(level, target.method_19538(), class_3417.field_24065, 1.3F, 0.6F);
            Impact.launch(target, player, player.method_19538().method_1020(target.method_19538()), 0.8, 0.3);
            return false;
        }
        // The starting reach is the distance from the target's box center to the player's eye
        // point, floored at 1.5. For example, a victim 6 blocks away starts at 6 and carry eases
        // it in to the caller's distance.
        double start = Math.max(1.5, target.method_5829().method_1005().method_1022(player.method_33571()));
        // The holding animation is sent two ticks before the GRAB motion ends, and only if the
        // player can still act at that moment.
        Tasks.later(level, KaguneMotion.GRAB.duration() - 2, () -> { if (Abilities.usable(player)) Kagune.broadcastMotion(player, holding); });
        Tasks.schedule(level, (l, age) -> {
            // The grip breaks when the player can't act, the target fails method_5805, the two are
            // in different levels, or method_5858 exceeds 18 * 18 = 324. None of these branches
            // runs done, so the release effect happens only when the full duration elapses.
            if (!Abilities.usable(player) || !target.method_5805() || target.method_37908() != player.method_37908()
                    || target.method_5858(player) > 18 * 18) return true;
            // done runs on the tick where age reaches ticks, before carry, so the victim is not
            // moved on that last tick and each sees ages 0 to ticks - 1. If each returns true, the
            // grip ends early without done.
            if (age >= ticks) { done.run(); return true; }
            carry(player, target, start, distance, lift, age);
            return each.tick(l, age);
        });
        return true;
    }

    /**
     * Eases the hold distance from `from` to `to` over the first eight ticks using t*(2-t), which
     * moves fast at first and slows at the end. For from 6, to 2.3 and age 4: t = 0.5, the factor
     * is 0.75, and range = 6 - 3.7*0.75 = 3.225. From age 8 on, range is exactly `to`.
     */
    private static void carry(class_3222 player, class_1309 target, double from, double to, double lift, int age) {
        double t = Math.min(1, age / 8.0);
        double range = from + (to - from) * (t * (2 - t));
        // The anchor lies range along the look vector from the eye. It is raised by 0.25 plus lift
        // and lowered by half of target.method_17682(), so the victim's middle, not its feet,
        // follows the aim.
        class_243 anchor = player.method_33571().method_1019(player.method_5720().method_1021(range)).method_1031(0, 0.25 + lift - target.method_17682() * 0.5, 0);
        anchor = Grabs.twitch(player, target, anchor, age);
        // The anchor height is floored at 0.1 above player.method_23318(), so a steep downward
        // look cannot drag the victim below the player.
        anchor = new class_243(anchor.field_1352, Math.max(anchor.field_1351, player.method_23318() + 0.1), anchor.field_1350);
        // The pull closes half the gap each tick and is capped at length 1.6. A gap of 5 gives
        // 2.5, scaled down to 1.6, while a gap of 1 gives 0.5 unchanged.
        class_243 pull = anchor.method_1020(target.method_19538()).method_1021(0.5);
        if (pull.method_1033() > 1.6) pull = pull.method_1021(1.6 / pull.method_1033());
        target.method_18799(pull);
        target.field_6037 = true;
        target.field_6007 = true;
        target.field_6017 = 0;
        if (target instanceof class_1308 mob) mob.method_5942().method_6340();
        // These effects are reapplied on every carry call, so they hold only while a grip keeps
        // calling carry.
        target.method_6092(new class_1293(class_1294.field_5909, 5, 9, false, false));
        target.method_6092(new class_1293(class_1294.field_5911, 5, 2, false, false));
    }

    private static void fling(class_3222 player, class_1309 target, class_243 out, double strength, double up, float damage) {
        // fling adds the THROW animation. hurl calls throwOff directly because it plays its own
        // tear instead.
        Kagune.broadcastMotion(player, KaguneMotion.THROW);
        throwOff(player, target, out, strength, up, damage);
    }

    /** Throws an already-gripped victim; anyone it flies into is hit as well. */
    private static void throwOff(class_3222 player, class_1309 target, class_243 out, double strength, double up, float damage) {
        class_3218 level = player.method_51469();
        target.field_6008 = 0;
        Abilities.hurt(player, player, target, damage, false);
        Impact.launch(player, target, out, strength, up);
        Abilities.sound(level, target.method_19538(), ModSounds.KAGUNE_THROW, 1.2F, 1.0F);
        Impact.shake(player, 0.3F);
        // The struck set starts with the thrown victim's id, so the victim never counts as hitting
        // itself. IntSet.add returns false for an id already present, so each bystander is hit
        // once per throw.
        IntSet struck = new IntOpenHashSet();
        struck.add(target.method_5628());
        // For ages 0 to 14 (fifteen ticks), anyone within 1.4 of the flying victim's box center
        // takes 5 damage and is launched along target.method_18798(). The check stops early once
        // the victim fails method_5805.
        Tasks.schedule(level, (l, age) -> {
            if (!target.method_5805() || age > 14) return true;
            for (class_1309 other : Abilities.around(player, target.method_5829().method_1005(), 1.4)) {
                if (!struck.add(other.method_5628())) continue;
                Abilities.hurt(player, player, other, 5.0F, false);
                Impact.launch(player, other, target.method_18798(), 0.8, 0.35);
                Abilities.sound(l, other.method_19538(), ModSounds.BODY_SLAM, 1.0F, 1.1F);
            }
            return false;
        });
    }

    /**
     * This is the landing blow for execution's slams. The victim takes the full damage. Everyone
     * else within 2.4 of a point 0.5 above the spot takes 40% and is launched away from it, so
     * damage 10 gives 4 splash.
     */
    private static void impact(class_3222 player, class_1309 target, float damage) {
        class_3218 level = player.method_51469();
        class_243 at = target.method_19538();
        // The dust uses the block state one below the impact position, so it matches the floor
        // that was struck.
        level.method_14199(new class_2388(class_2398.field_11217, level.method_8320(class_2338.method_49638(at).method_10074())),
                at.field_1352, at.field_1351 + 0.1, at.field_1350, 50, 0.9, 0.15, 0.9, 0.15);
        Abilities.ring(level, Abilities.color(player), at.method_1031(0, 0.12, 0), 2.2, 26);
        Abilities.sound(level, at, ModSounds.BODY_SLAM, 1.4F, 0.8F);
        Abilities.sound(level, at, class_3417.field_49924, 1.0F, 0.9F);
        target.field_6008 = 0;
        Abilities.hurt(player, player, target, damage, true);
        Abilities.blood(level, target);
        Impact.shake(player, 0.6F);
        for (class_1309 other : Abilities.around(player, at.method_1031(0, 0.5, 0), 2.4)) {
            if (other == target) continue;
            Abilities.hurt(player, player, other, damage * 0.4F, false);
            Impact.launch(player, other, other.method_19538().method_1020(at), 0.5, 0.45);
        }
    }

    /**
     * Returns the horizontal part of the look vector, normalized. When its method_1027 value is
     * below 1.0E-4, as when looking straight up or down, it returns (0, 0, 1), so callers always
     * get a usable heading.
     */
    private static class_243 flat(class_3222 player) {
        class_243 look = player.method_5720();
        class_243 flat = new class_243(look.field_1352, 0, look.field_1350);
        return flat.method_1027() < 1.0E-4 ? new class_243(0, 0, 1) : flat.method_1029();
    }

    // ---------- the techniques ----------

    private static void hurl(class_3222 player) {
        if (!Abilities.usable(player)) return;
        class_3218 level = player.method_51469();
        class_1309 target = Abilities.aimed(player, 7);
        // Each step adds 20%. Two steps give a scale of 1.4: throw strength 2.8 and 8.4 damage on
        // a victim, or 9.8 damage along the lump's path.
        float scale = 1 + 0.2F * Abilities.steps(player, "hurl");
        // Having no aim and aiming at a boss both lead to the ground-lump branch, so the technique
        // always produces an attack.
        if (target != null && !Grabs.boss(target)) {
            Fx.streak(level, Abilities.tint(Abilities.color(player)), player.method_33571().method_1031(0, -0.3, 0), target.method_5829().method_1005());
            Abilities.sound(level, target.method_19538(), ModSounds.RINKAKU_TEAR, 1.1F, 1.0F);
            // The victim is thrown four ticks after the tear, and only if the player can still act
            // and the victim passes method_5805. The look vector is read at that moment, not at
            // cast time.
            Tasks.later(level, 4, () -> {
                if (!Abilities.usable(player) || !target.method_5805()) return;
                class_243 look = player.method_5720();
                // The upward part is the look's vertical component times 1.3 plus 0.3, never below
                // 0.25. A level look gives 0.3. Looking down at -0.5 gives -0.35, which is raised
                // to 0.25.
                throwOff(player, target, look, 2.0 * scale, Math.max(0.25, look.field_1351 * 1.3 + 0.3), 6.0F * scale);
            });
        } else { // no victim: rip a lump of ground up and hurl it — damage along its path
            class_243 mouth = player.method_19538().method_1019(flat(player).method_1021(2.0));
            class_2680 stone = level.method_8320(class_2338.method_49638(mouth).method_10074());
            level.method_14199(new class_2388(class_2398.field_11217, stone), mouth.field_1352, mouth.field_1351 + 0.2, mouth.field_1350, 40, 0.6, 0.2, 0.6, 0.15);
            Abilities.sound(level, mouth, class_3417.field_28601, 1.4F, 0.6F);
            Abilities.sound(level, mouth, ModSounds.RINKAKU_TEAR, 1.0F, 0.8F);
            // The lump travels from 0.8 above the mouth to a point 14 ahead of the eye in twelve
            // equal steps. Ages 0 to 12 give thirteen positions, and the last one lands exactly on
            // `to`.
            class_243 from = mouth.method_1031(0, 0.8, 0);
            class_243 to = player.method_33571().method_1019(player.method_5720().method_1021(14));
            class_243 step = to.method_1020(from).method_1021(1.0 / 12);
            IntSet struck = new IntOpenHashSet();
            Tasks.schedule(level, (l, age) -> {
                if (age > 12) return true;
                class_243 p = from.method_1019(step.method_1021(age));
                l.method_14199(new class_2388(class_2398.field_11217, stone), p.field_1352, p.field_1351, p.field_1350, 8, 0.3, 0.3, 0.3, 0.05);
                // An entity already in struck is skipped, so it is hit once even if the lump
                // overlaps it on several ticks. Each hit entity is launched along the step
                // direction.
                for (class_1309 other : Abilities.around(player, p, 1.3)) {
                    if (!struck.add(other.method_5628())) continue;
                    Abilities.hurt(player, player, other, 7.0F * scale, false);
                    Impact.launch(player, other, step, 0.9, 0.35);
                    Abilities.sound(l, other.method_19538(), ModSounds.BODY_SLAM, 1.0F, 1.0F);
                }
                return false;
            });
        }
    }

    private static void squeeze(class_3222 player) {
        if (!Abilities.usable(player)) return;
        class_1309 target = Abilities.aimed(player, 6.5);
        // The hold length scales with span: span 1.0 gives 40 ticks and span 1.5 gives 60.
        int ticks = Math.round(40 * Abilities.span(player, "squeeze"));
        hold(player, target, KaguneMotion.SQUEEZE, 2.3, 0.6, ticks, (l, age) -> {
            // For a 40-tick hold, crushes land on ages 8, 16, 24 and 32, and age 40 runs done
            // instead, so that is four crushes of 3 damage. The age > 6 guard leaves out age 0.
            if (age > 6 && age % 8 == 0) {
                Abilities.hurt(player, player, target, 3.0F, true);
                Abilities.blood(l, target);
                Abilities.sound(l, target.method_19538(), class_3417.field_15069, 0.9F, 0.5F);
                Abilities.sound(l, target.method_19538(), ModSounds.RINKAKU_SQUELCH, 1.0F, 0.6F);
                Impact.shake(player, 0.15F);
            }
            return false;
        }, () -> {
            // Only a full-length hold reaches this release, which adds lingering effects and
            // clears the motion; an early break skips all of it.
            target.method_6092(new class_1293(class_1294.field_5911, 80, 1, false, false));
            target.method_6092(new class_1293(class_1294.field_5909, 60, 2, false, false));
            Kagune.broadcastMotion(player, KaguneMotion.NONE);
        });
    }

    private static void execution(class_3222 player) {
        if (!Abilities.usable(player)) return;
        class_1309 target = Abilities.aimed(player, 7);
        // Without a grippable target, hold is called only for its feedback: it does nothing for
        // null and only the shove for a boss, and schedules no grip in either case.
        if (target == null || Grabs.boss(target)) {
            hold(player, target, KaguneMotion.HOLD, 2.4, 1.0, 1, (l, a) -> false, () -> {});
            return;
        }
        class_3218 level = player.method_51469();
        Fx.streak(level, Abilities.tint(Abilities.color(player)), player.method_33571().method_1031(0, -0.3, 0), target.method_5829().method_1005());
        Abilities.sound(level, target.method_19538(), ModSounds.KAGUNE_GRAB, 1.3F, 0.7F);
        double start = Math.max(1.5, target.method_5829().method_1005().method_1022(player.method_33571()));
        // One flag per slam lets each of the three slams deal its impact once, even though its
        // landing window spans several ticks.
        boolean[] struck = new boolean[3];
        Tasks.schedule(level, (l, age) -> {
            if (!Abilities.usable(player) || !target.method_5805() || target.method_37908() != player.method_37908()) return true;
            // Ages 0 to 9 reel the victim in to 2.4 with lift 1.6. The HOLD animation goes out at
            // age 8, when carry's easing completes.
            if (age < 10) {
                carry(player, target, start, 2.4, 1.6, age);
                if (age == 8) Kagune.broadcastMotion(player, KaguneMotion.HOLD);
                return false;
            }
            // After the reel-in, each slam takes 14 ticks; for example age 24 is slam 1 at t 0.
            // Ticks t 0 to 4 raise the victim to lift 2.2. At t 5 SLAM is sent and the victim is
            // driven down. From t 6 to 13 it keeps being driven down until it passes method_24828
            // or t reaches 13.
            int slam = (age - 10) / 14, t = (age - 10) % 14;
            // At age 52, (52 - 10) / 14 = 3, so after three slams the victim is flung along the
            // look for 8 damage and the task ends.
            if (slam >= 3) { fling(player, target, player.method_5720(), 2.2, 0.6, 8.0F); return true; }
            target.field_6017 = 0;
            // from and to are both 2.4, so the range is fixed. The age passed in is past 8, which
            // keeps the easing at t = 1.
            if (t < 5) carry(player, target, 2.4, 2.4, 2.2, 10 + age);
            else if (t == 5) { Kagune.broadcastMotion(player, KaguneMotion.SLAM); target.method_18800(0, -2.4, 0); target.field_6037 = true; }
            else if (!struck[slam]) {
                // Forcing impact at t == 13 means a victim that never lands still takes damage
                // before the next slam. Damage is 8, 10 and 12 for slams 0, 1 and 2.
                if (target.method_24828() || t == 13) { struck[slam] = true; impact(player, target, 8.0F + slam * 2.0F); }
                else { target.method_18800(0, -2.4, 0); target.field_6037 = true; }
            }
            return false;
        });
    }

    private static void airStep(class_3222 player) {
        class_3218 level = player.method_51469();
        class_243 look = player.method_5720();
        // Horizontal speed is the look scaled by 0.7. The upward speed is a fixed 0.85 plus 0.08
        // per step regardless of pitch, so three steps give 1.09. There is no usable check here.
        double up = 0.85 + 0.08 * Abilities.steps(player, "air_step");
        player.method_18800(look.field_1352 * 0.7, up, look.field_1350 * 0.7);
        player.field_6037 = true;
        player.field_6017 = 0;
        level.method_14199(Abilities.color(player), player.method_23317(), player.method_23318() + 0.2, player.method_23321(), 18, 0.5, 0.1, 0.5, 0.02);
        Abilities.sound(level, player.method_19538(), ModSounds.UKAKU_FLAP, 1.2F, 1.1F);
    }

    private static void featherRing(class_3222 player) {
        if (!Abilities.usable(player)) return;
        class_3218 level = player.method_51469();
        // Shards are fired in two staggered layers. With one step there are 18 per layer at 20°
        // spacing; the second layer is offset by 10° and its pitch argument is 14 lower, for 36
        // shards in all.
        int feathers = 14 + 4 * Abilities.steps(player, "feather_ring");
        for (int i = 0; i < feathers; i++) {
            float yaw = i * 360F / feathers;
            Abilities.shard(player, yaw, -player.method_36455(), 4.5F, 2.2F, 0.1F, 0);
            Abilities.shard(player, yaw + 180F / feathers, -player.method_36455() - 14, 3.5F, 2.0F, 0.1F, 0);
        }
        Abilities.ring(level, Abilities.color(player), player.method_19538().method_1031(0, 1.0, 0), 1.6, 30);
        Abilities.sound(level, player.method_19538(), ModSounds.UKAKU_CRACKLE, 1.3F, 1.1F);
        Abilities.sound(level, player.method_19538(), ModSounds.UKAKU_FLAP, 1.0F, 1.3F);
    }

    private static void lightningRush(class_3222 player) {
        class_3218 level = player.method_51469();
        // Each leg lasts five ticks; there are four legs plus one per step, so one step runs 25
        // ticks.
        int legs = 4 + Abilities.steps(player, "lightning_rush");
        Tasks.schedule(level, (l, age) -> {
            if (!Abilities.usable(player) || age >= legs * 5) return true;
            int leg = age / 5;
            if (age % 5 == 0) {
                class_243 f = flat(player);
                // Each leg adds the perpendicular at ±0.6 to the forward heading, alternating side
                // per leg, then normalizes. This gives a zigzag about 31° off the facing at speed
                // 1.9.
                double dir = (leg % 2 == 0 ? 0.6 : -0.6);
                class_243 side = f.method_1019(new class_243(-f.field_1350, 0, f.field_1352).method_1021(dir)).method_1029();
                player.method_18800(side.field_1352 * 1.9, 0.12, side.field_1350 * 1.9);
                player.field_6037 = true;
                Kagune.broadcastMotion(player, KaguneMotion.RUSH);
                Abilities.sound(l, player.method_19538(), ModSounds.UKAKU_FLAP, 1.0F, 1.5F + leg * 0.05F);
            }
            // This reset runs on every tick of the rush, not only at the start of each leg.
            player.field_6017 = 0;
            class_243 body = player.method_19538().method_1031(0, 0.9, 0);
            l.method_14199(Abilities.color(player), body.field_1352, body.field_1351, body.field_1350, 6, 0.3, 0.4, 0.3, 0.0);
            // Hits land two ticks into each leg. There is no struck set, so an enemy near the
            // player on several legs takes 7 damage once per leg.
            if (age % 5 == 2) {
                for (class_1309 other : Abilities.around(player, body, 2.2)) {
                    Abilities.hurt(player, player, other, 7.0F, true);
                    Abilities.blood(l, other);
                    Abilities.sound(l, other.method_19538(), class_3417.field_14706, 1.0F, 1.6F);
                }
            }
            return false;
        });
    }

    private static void hurricane(class_3222 player) {
        if (!Abilities.usable(player)) return;
        class_3218 level = player.method_51469();
        class_1309 aimed = Abilities.aimed(player, 16);
        // The storm centers on the aimed entity's position at cast time, or on the look point 16
        // away. It stays there even if that entity moves.
        class_243 center = aimed != null ? aimed.method_19538() : Abilities.lookPoint(player, 16);
        int ticks = Math.round(60 * Abilities.span(player, "hurricane"));
        Abilities.sound(level, center, ModSounds.UKAKU_FLAP, 1.6F, 0.6F);
        Tasks.schedule(level, (l, age) -> {
            if (!Abilities.usable(player) || age >= ticks) return true;
            for (int k = 0; k < 3; k++) {
                // Three arms 120° apart turn 0.45 rad per tick. Over each 20-tick cycle the radius
                // grows from 1 to 4.8 and the height from 0.3 to 3.15 above center, then both
                // restart.
                double ang = age * 0.45 + k * Math.PI * 2 / 3, r = 1 + (age % 20) * 0.2;
                l.method_14199(Abilities.color(player), center.field_1352 + Math.cos(ang) * r, center.field_1351 + 0.3 + (age % 20) * 0.15,
                        center.field_1350 + Math.sin(ang) * r, 2, 0.05, 0.05, 0.05, 0.0);
            }
            // Each entity within 7 of a point one above center gets a 0.22 inward pull plus a 0.25
            // sideways swirl. Its vertical value is the larger of its current method_18798 one and
            // 0.06. Entities within 3 of center also take 2.5 damage every fourth tick.
            for (class_1309 other : Abilities.around(player, center.method_1031(0, 1, 0), 7)) {
                class_243 to = center.method_1020(other.method_19538());
                class_243 tang = new class_243(-to.field_1350, 0, to.field_1352).method_1029().method_1021(0.25);
                class_243 vel = to.method_1029().method_1021(0.22).method_1019(tang);
                other.method_18800(vel.field_1352, Math.max(other.method_18798().field_1351, 0.06), vel.field_1350);
                other.field_6037 = true;
                if (age % 4 == 0 && other.method_19538().method_1022(center) < 3) {
                    Abilities.hurt(player, player, other, 2.5F, true);
                    Abilities.blood(l, other);
                }
            }
            if (age % 4 == 0) { // every fourth tick a shard is fired inward from the storm's rim
                UkakuShardEntity s = new UkakuShardEntity(l, player, 3.0F, 0);
                double ang = l.method_8409().method_43058() * Math.PI * 2;
                // Each shard spawns 2.5 out at a random angle and 2 above center, then is fired
                // back through the center with a slight downward tilt.
                s.method_5814(center.field_1352 + Math.cos(ang) * 2.5, center.field_1351 + 2.0, center.field_1350 + Math.sin(ang) * 2.5);
                s.method_7485(-Math.cos(ang), -0.4, -Math.sin(ang), 1.4F, 1.0F);
                l.method_8649(s);
                Abilities.sound(l, center, ModSounds.UKAKU_CRACKLE, 0.6F, 1.3F + l.method_8409().method_43057() * 0.3F);
            }
            return false;
        });
    }

    private static void hook(class_3222 player) {
        if (!Abilities.usable(player)) return;
        class_3218 level = player.method_51469();
        class_1309 target = Abilities.aimed(player, 9);
        class_243 tip = target != null ? target.method_5829().method_1005() : Abilities.lookPoint(player, 9);
        Fx.streak(level, Abilities.tint(Abilities.color(player)), player.method_33571().method_1031(0, -0.3, 0), tip);
        Abilities.sound(level, player.method_19538(), ModSounds.KOUKAKU_WHIRR, 1.0F, 1.3F);
        // With no target, only the streak toward the look point 9 away and the whirr play.
        if (target == null) return;
        class_243 to = player.method_19538().method_1020(target.method_19538());
        // Pull speed is 0.4 plus 0.22 per block of distance, capped at 2.0. A victim 5 away gets
        // 1.5. One 8 away would get 2.16 and is capped to 2.0.
        class_243 vel = to.method_1029().method_1021(Math.min(2.0, 0.4 + to.method_1033() * 0.22));
        target.method_18800(vel.field_1352, 0.3, vel.field_1350);
        target.field_6037 = true;
        Abilities.sound(level, target.method_19538(), ModSounds.KOUKAKU_CLANG, 1.0F, 1.2F);
        Tasks.later(level, 6, () -> {
            // Six ticks later the blow lands only if the victim still passes method_5805 and its
            // method_5858 to the player is under 16. Damage is 7 plus 2 per step.
            if (!Abilities.usable(player) || !target.method_5805() || !(target.method_5858(player) < 16.0)) return;
            Abilities.hurt(player, player, target, 7.0F + 2.0F * Abilities.steps(player, "hook"), true);
            target.method_6092(new class_1293(class_1294.field_5909, 40, 3, false, false));
            Abilities.blood(level, target);
            Abilities.sound(level, target.method_19538(), class_3417.field_15213, 1.1F, 0.8F);
        });
    }

    private static void fencing(class_3222 player) {
        class_3218 level = player.method_51469();
        int thrusts = 6 + 2 * Abilities.steps(player, "fencing");
        // Thrusts begin three ticks in and come every second tick, with n counting them. Six
        // thrusts hit at ages 3, 5 and on up to 13, and the task ends at age 15 when n reaches
        // thrusts.
        int start = 3;
        Tasks.schedule(level, (l, age) -> {
            if (!Abilities.usable(player)) return true;
            int a = age - start;
            if (a < 0 || a % 2 != 0) return false;
            int n = a / 2;
            if (n >= thrusts) return true;
            // Only the last thrust is the finisher: instead of 2.5 damage it deals 6, pushes away
            // from the player and draws blood.
            boolean finisher = n == thrusts - 1;
            class_243 from = player.method_33571().method_1031(0, -0.35, 0);
            class_243 to = from.method_1019(player.method_5720().method_1021(4.8));
            Fx.streak(l, Abilities.tint(Abilities.color(player)), from, to);
            Abilities.sound(l, player.method_19538(), ModSounds.KOUKAKU_CLANG, 0.6F, 1.4F + n * 0.04F);
            // Each thrust hits along a 4.8-long line starting 0.35 below the eye. The line is
            // re-read every thrust, so it follows the aim. There is no struck set, so one target
            // can take every thrust.
            for (class_1309 other : Abilities.along(player, from, to, 0.8)) {
                Abilities.hurt(player, player, other, finisher ? 6.0F : 2.5F, true);
                if (finisher) { Abilities.push(player, other, player.method_19538(), 1.2, 0.35); Abilities.blood(l, other); }
            }
            return false;
        });
    }

    private static void disarm(class_3222 player) {
        if (!Abilities.usable(player)) return;
        class_3218 level = player.method_51469();
        Fx.slash(level, Abilities.tint(Abilities.color(player)), player.method_19538().method_1031(0, 1.1, 0), player.method_36454(), 20F, 5F);
        Abilities.sound(level, player.method_19538(), ModSounds.KOUKAKU_CLANG, 1.3F, 0.9F);
        // seal scales with span (100 ticks at 1.0). It is both the effect duration and the delay
        // before a mob's item is put back.
        int seal = Math.round(100 * Abilities.span(player, "disarm"));
        for (class_1309 other : Abilities.cone(player, 4.5, 50)) {
            Abilities.hurt(player, player, other, 6.0F, false);
            other.method_6092(new class_1293(class_1294.field_5911, seal, 2, false, false));
            other.method_6092(new class_1293(class_1294.field_5909, 30, 3, false, false));
            other.method_6021();
            // For a player, the block and guard timers are set to 0. For a mob holding something,
            // a copy of the item is taken before the slot is emptied, so the later restore does
            // not depend on the cleared stack.
            if (other instanceof class_3222 p) {
                Kagune.data(p).setBlockUntil(0L);
                Kagune.data(p).setGuardUntil(0L);
            } else if (other instanceof class_1308 mob && !mob.method_6047().method_7960()) {
                class_1799 held = mob.method_6047().method_7972();
                mob.method_5673(class_1304.field_6173, class_1799.field_8037);
                Abilities.sound(level, mob.method_19538(), class_3417.field_15075, 1.0F, 1.3F);
                Tasks.later(level, seal, () -> {
                    // Restored only if the mob is alive and still empty-handed, so an item it
                    // picked up meanwhile is not overwritten.
                    // A dead mob drops it only if it had picked it up, which made it persistent, as
                    // its death would then have dropped it.
                    if (mob.method_5805()) { if (mob.method_6047().method_7960()) mob.method_5673(class_1304.field_6173, held); }
                    else if (mob.method_5947()) level.method_8649(new class_1542(level, mob.method_23317(), mob.method_23318(), mob.method_23321(), held));
                });
            }
            Abilities.blood(level, other);
        }
    }

    private static void corkscrew(class_3222 player) {
        class_3218 level = player.method_51469();
        // The dash lasts round(16 * span) ticks. On the tick age reaches that value, the finisher
        // replaces the dash step.
        int ticks = Math.round(16 * Abilities.span(player, "corkscrew"));
        IntSet struck = new IntOpenHashSet();
        Abilities.sound(level, player.method_19538(), ModSounds.KOUKAKU_WHIRR, 1.4F, 0.8F);
        Tasks.schedule(level, (l, age) -> {
            if (!Abilities.usable(player)) return true;
            class_243 f = flat(player);
            if (age >= ticks) { // final blow at the end of the dash
                class_243 tip = player.method_19538().method_1031(0, 0.9, 0).method_1019(f.method_1021(1.4));
                for (class_1309 other : Abilities.around(player, tip, 2.2)) {
                    Abilities.hurt(player, player, other, 9.0F, true);
                    Impact.launch(player, other, f, 1.8, 0.45);
                    Abilities.blood(l, other);
                }
                Impact.shake(player, 0.6F);
                return true;
            }
            // The CORKSCREW motion is rebroadcast at each positive multiple of its duration,
            // skipping age 0.
            if (age > 0 && age % KaguneMotion.CORKSCREW.duration() == 0) Kagune.broadcastMotion(player, KaguneMotion.CORKSCREW);
            // Horizontal speed is fixed at 1.2 along the facing, which is read each tick so the
            // player can steer. The vertical value is kept but floored at -0.1.
            player.method_18800(f.field_1352 * 1.2, Math.max(-0.1, player.method_18798().field_1351), f.field_1350 * 1.2);
            player.field_6037 = true;
            player.field_6017 = 0;
            class_243 tip = player.method_19538().method_1031(0, 0.9, 0).method_1019(f.method_1021(1.4));
            Fx.ring(l, Abilities.tint(Abilities.color(player)), tip, 0.6 + age % 3 * 0.2);
            // Entities near the tip are given the player's velocity, so they are carried along the
            // dash, and take 2.5 damage every third tick. The finisher then hits anyone within 2.2
            // for 9 and launches them along the facing.
            for (class_1309 other : Abilities.around(player, tip, 1.6)) {
                struck.add(other.method_5628());
                other.method_18799(player.method_18798());
                other.field_6037 = true;
                if (age % 3 == 0) { Abilities.hurt(player, player, other, 2.5F, true); Abilities.blood(l, other); }
            }
            if (age % 4 == 0) Abilities.sound(l, player.method_19538(), ModSounds.KOUKAKU_WHIRR, 0.8F, 1.0F + age * 0.02F);
            return false;
        });
    }

    private static void tailVault(class_3222 player) {
        class_3218 level = player.method_51469();
        class_243 f = flat(player);
        // The vault moves forward at 1.3 plus 0.1 per step along the flat facing, with a fixed
        // 0.75 upward.
        double reach = 1.3 + 0.1 * Abilities.steps(player, "tail_vault");
        player.method_18800(f.field_1352 * reach, 0.75, f.field_1350 * reach);
        player.field_6037 = true;
        player.field_6017 = 0;
        level.method_14199(new class_2388(class_2398.field_11217, level.method_8320(player.method_24515().method_10074())),
                player.method_23317(), player.method_23318() + 0.1, player.method_23321(), 16, 0.4, 0.1, 0.4, 0.1);
        Abilities.sound(level, player.method_19538(), ModSounds.BIKAKU_COIL, 1.1F, 1.3F);
    }

    private static void coil(class_3222 player) {
        if (!Abilities.usable(player)) return;
        class_1309 target = Abilities.aimed(player, 7);
        // At span 1.0 the hold lasts 30 ticks. Constricting hits land at ages 10 and 20, because
        // age 30 runs done instead.
        int ticks = Math.round(30 * Abilities.span(player, "coil"));
        hold(player, target, KaguneMotion.COIL, 2.2, 0.4, ticks, (l, age) -> {
            if (age > 6 && age % 10 == 0) {
                Abilities.hurt(player, player, target, 3.0F, true);
                Abilities.sound(l, target.method_19538(), ModSounds.BIKAKU_COIL, 0.9F, 0.8F);
            }
            return false;
        }, () -> {
            // The release throws the victim behind the player's flat facing, with 1.1 upward and 7
            // damage.
            class_243 back = flat(player).method_1021(-1);
            fling(player, target, back, 1.6, 1.1, 7.0F);
        });
    }

    private static void spin(class_3222 player) {
        if (!Abilities.usable(player)) return;
        class_3218 level = player.method_51469();
        // There are two turns plus one per step, spaced one SPIN duration apart.
        int turns = 2 + Abilities.steps(player, "spin");
        int every = KaguneMotion.SPIN.duration();
        for (int n = 0; n < turns; n++) {
            // n is copied because the lambdas need an effectively final value.
            int turn = n;
            boolean last = n == turns - 1;
            // Turn 0 sends no motion here. Later turns send SPIN at the start of their slot. Each
            // turn hits SPIN.impact() ticks into its slot and checks usable at that moment.
            if (n > 0) Tasks.later(level, n * every, () -> { if (Abilities.usable(player)) Kagune.broadcastMotion(player, KaguneMotion.SPIN); });
            Tasks.later(level, n * every + KaguneMotion.SPIN.impact(), () -> {
                if (!Abilities.usable(player)) return;
                class_243 at = player.method_19538().method_1031(0, 0.8, 0);
                Abilities.ring(level, Abilities.color(player), player.method_19538().method_1031(0, 0.2, 0), 4.8, 44);
                // The slash yaw flips by 180° on each turn.
                Fx.slash(level, Abilities.tint(Abilities.color(player)), at, player.method_36454() + turn * 180F, 2F, 9F);
                Abilities.sound(level, at, ModSounds.BIKAKU_WHIP, 1.3F, 0.8F + turn * 0.1F);
                for (class_1309 other : Abilities.around(player, at, 5.0)) {
                    // The last turn deals 9 damage with a 1.3 push; the earlier turns deal 6 with
                    // 0.5.
                    Abilities.hurt(player, player, other, last ? 9.0F : 6.0F, true);
                    Abilities.push(player, other, player.method_19538(), last ? 1.3 : 0.5, 0.35);
                    Abilities.blood(level, other);
                }
            });
        }
    }

    private static void viperRush(class_3222 player) {
        class_3218 level = player.method_51469();
        int stings = 4 + Abilities.steps(player, "viper_rush");
        // f is read once at cast, so the kick's launch uses the starting facing, not the current
        // one.
        class_243 f = flat(player);
        player.method_18800(f.field_1352 * 1.6, 0.15, f.field_1350 * 1.6);
        player.field_6037 = true;
        Abilities.sound(level, player.method_19538(), ModSounds.BIKAKU_COIL, 1.2F, 1.2F);
        Tasks.schedule(level, (l, age) -> {
            if (!Abilities.usable(player)) return true;
            // This reset runs on every tick, including ticks that do nothing else.
            player.field_6017 = 0;
            // Only ages 4, 8, 12 and so on act, with n = age / 4 - 1, so age 4 is sting 0. With 4
            // stings, ages 4 to 16 are stings and age 20 is the kick, which ends the task.
            if (age % 4 != 0 || age == 0) return false;
            int n = age / 4 - 1;
            if (n > stings) return true;
            boolean kick = n == stings;
            Kagune.broadcastMotion(player, kick ? KaguneMotion.KICK : KaguneMotion.VIPER);
            class_243 from = player.method_33571().method_1031(0, -0.4, 0);
            class_243 to = from.method_1019(player.method_5720().method_1021(kick ? 3.0 : 6.0));
            Fx.streak(l, Abilities.tint(Abilities.color(player)), from, to);
            for (class_1309 other : (kick ? Abilities.cone(player, 3.2, 60) : Abilities.along(player, from, to, 0.9))) {
                Abilities.hurt(player, player, other, kick ? 11.0F : 5.0F, true);
                Abilities.blood(l, other);
                if (kick) Impact.launch(player, other, f, 1.8, 0.5);
            }
            Abilities.sound(l, player.method_19538(), kick ? ModSounds.BIKAKU_KICK : ModSounds.BIKAKU_THRUST, 1.1F, 1.0F + n * 0.05F);
            if (kick) { Impact.shake(player, 0.6F); return true; }
            return false;
        });
    }
}
