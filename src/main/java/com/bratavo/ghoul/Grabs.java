package com.bratavo.ghoul;

import com.bratavo.entity.CitizenEntity;
import com.bratavo.entity.GhoulEntity;
import com.bratavo.registry.ModSounds;
import com.bratavo.util.Tasks;

import it.unimi.dsi.fastutil.ints.IntOpenHashSet;
import it.unimi.dsi.fastutil.ints.IntSet;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import net.minecraft.class_1293;
import net.minecraft.class_1294;
import net.minecraft.class_1308;
import net.minecraft.class_1309;
import net.minecraft.class_2338;
import net.minecraft.class_2388;
import net.minecraft.class_239;
import net.minecraft.class_2398;
import net.minecraft.class_243;
import net.minecraft.class_2561;
import net.minecraft.class_3218;
import net.minecraft.class_3222;
import net.minecraft.class_3959;

public final class Grabs {
    /** RC cost of a grab that lands. */
    public static final float RC_COST = 8.0F;
    /** Cooldown in ticks after a landed grab or a broken hold. */
    private static final int COOLDOWN = 160;
    /** Short cooldown in ticks when the seize finds nothing in reach. */
    private static final int MISS_COOLDOWN = 12;
    /** Ticks a kagune hold lasts before the body is thrown. */
    private static final int HOLD_TICKS = 60;
    /** Ticks a kakuja hold lasts before it lets go. */
    private static final int KAKUJA_HOLD_TICKS = 200;
    /** Base damage of the finisher. */
    static final float FINISH_DAMAGE = 14.0F;

    /**
     * Current hold by holder UUID; a player has at most one entry, and a new grab replaces it.
     */
    private static final Map<UUID, Hold> HOLDS = new HashMap<>();
    /** Player UUID → tick when they may grab again. */
    private static final Map<UUID, Long> READY = new HashMap<>();

    private Grabs() {
    }

    /**
     * A cooldown carried over from a previous world's clock means nothing in
     * a new one; only the cooldowns are cleared.
     */
    public static void clear() {
        READY.clear();
    }

    /** Whether the player still holds a body. */
    public static boolean holding(class_3222 player) {
        Hold hold = HOLDS.get(player.method_5667());
        return hold != null && !hold.done;
    }

    /** Ends the player's hold and hands back the held body, or null if there is none. */
    public static class_1309 takeHeld(class_3222 player) {
        Hold hold = HOLDS.get(player.method_5667());
        if (hold == null || hold.done) {
            return null;
        }
        end(player, hold);
        return hold.target;
    }

    /** Whether this body is held by anyone. */
    public static boolean held(class_1309 target) {
        for (Hold hold : HOLDS.values()) {
            if (!hold.done && hold.target == target) {
                return true;
            }
        }
        return false;
    }

    /**
     * Key press: while holding, looking down slams the body into the ground
     * ({@link #slam}), otherwise it is thrown ({@link #hurl}). With empty
     * hands and no kakuja, reach for the aimed body: {@link #seize}.
     */
    public static void press(class_3222 player) {
        Hold held = HOLDS.get(player.method_5667());
        // A pending finisher blocks throw and slam until its impact tick ends the hold.
        if (held != null && held.finishing) {
            return;   // the finisher owns the body
        }
        if (holding(player)) {
            // Pitch grows as the player looks down, so only a clearly downward gaze slams.
            if (player.method_36455() > 35.0F) {
                slam(player);
            } else {
                hurl(player);
            }
        } else if (!Kagune.data(player).isKakujaActive()) {
            seize(player, Style.KAGUNE);
        }
    }

    /** Whether the player holds a body with kakuja arms or claws. */
    public static boolean kakujaHolding(class_3222 player) {
        Hold hold = HOLDS.get(player.method_5667());
        return hold != null && !hold.done && hold.style != Style.KAGUNE;
    }

    /**
     * Kakuja grab key: letting go releases a kakuja hold; pressing with empty
     * hands seizes with claws, for Nishiki only.
     */
    public static void kakuja(class_3222 player, boolean down) {
        GhoulData data = Kagune.data(player);
        Hold hold = HOLDS.get(player.method_5667());
        if (!down) {
            // Letting go of the key never drops a kagune hold or one being finished.
            if (hold != null && !hold.done && !hold.finishing
                    && hold.style != Style.KAGUNE) {
                release(player, hold);
            }
            return;
        }
        if (!data.isGhoul() || !data.isKakujaActive()
                || (hold != null && !hold.done)) {
            return;
        }
        KaguneKind kind = data.getKind();
        if (kind == KaguneKind.NISHIKI) {
            seize(player, Style.CLAW);
        }
    }

    /**
     * The victim presses to struggle: each press loosens the hold by one
     * ({@link #struck} counts more), and enough presses break it.
     */
    public static void struggle(class_3222 victim) {
        UUID holder = null;
        Hold found = null;
        for (Map.Entry<UUID, Hold> e : HOLDS.entrySet()) {
            if (!e.getValue().done && !e.getValue().finishing
                    && e.getValue().target == victim) {
                holder = e.getKey();
                found = e.getValue();
                break;
            }
        }
        if (found == null) {
            return;
        }
        found.struggle++;
        // The holder may have left the server; a null holder still breaks the hold, but without
        // cooldown or knockback.
        class_3222 by = victim.field_13995.method_3760().method_14602(holder);
        if (by == null || found.struggle >= found.style.need) {
            breakFree(by, found);
        } else {
            meter(found);
        }
    }

    /** The holder takes damage: the hold loosens, more so for hard hits. */
    public static void struck(class_3222 player, float damage) {
        Hold hold = HOLDS.get(player.method_5667());
        if (hold == null || hold.done || hold.finishing) {
            return;
        }
        // A hit loosens the hold more than a press: 2, or 3 for 4 damage and up, against 1.
        hold.struggle += damage >= 4.0F ? 3 : 2;
        if (hold.struggle >= hold.style.need) {
            breakFree(player, hold);
        } else {
            meter(hold);
        }
    }

    /** Shows a held player how close they are to breaking free. */
    private static void meter(Hold hold) {
        if (hold.target instanceof class_3222 victim) {
            // Rounded share of need, capped at 10 because a hit can push struggle past need. With
            // struggle 3 and need 8, 3.75 rounds to 4 filled and 6 empty marks.
            int filled = Math.min(10, Math.round(10.0F * hold.struggle / hold.style.need));
            victim.method_7353(class_2561.method_43469("message.bratavo.grab_meter",
                    new Object[]{"\u25ae".repeat(filled) + "\u25af".repeat(10 - filled)}), true);
        }
    }

    /** A held mob with AI now and then slips free; big mobs more often. */
    private static boolean loose(class_1309 target) {
        // With 40 or more max health the chance per check is 15%, otherwise 4%; players and other
        // living bodies never slip free this way.
        return target instanceof class_1308 mob && !mob.method_5987()
                && target.method_59922().method_43057() < (target.method_6063() >= 40.0F ? 0.15F : 0.04F);
    }

    /**
     * The hold breaks: the body is flung clear, and the holder, if still
     * around, is slowed and put on cooldown.
     */
    private static void breakFree(class_3222 player, Hold hold) {
        class_1309 target = hold.target;
        hold.done = true;
        // Removed by value, not by key, because the holder may be offline and passed as null. Only
        // the first entry holding this object is removed.
        HOLDS.values().remove(hold);
        class_3218 level = (class_3218) target.method_37908();
        Abilities.sound(level, target.method_19538(),
                player == null ? ModSounds.RINKAKU_TEAR
                        : AbilityFx.own(player, ModSounds.YAMORI_HIT, ModSounds.RINKAKU_TEAR),
                1.2F, 0.8F);
        Abilities.blood(level, target);
        if (target instanceof class_3222 victim) {
            victim.method_7353(class_2561.method_43471("message.bratavo.grab_free"), true);
        }
        if (player != null) {
            READY.put(player.method_5667(), level.method_8510() + COOLDOWN);
            Impact.launch(player, target, target.method_19538().method_1020(player.method_19538()), 0.7, 0.35);
            player.method_6092(new class_1293(class_1294.field_5909, 25, 2, false, false, true));
            Impact.shake(player, 0.4F);
            if (Abilities.usable(player)) {
                Kagune.broadcastMotion(player, KaguneMotion.NONE);
            }
        }
    }

    /** Drops the player's hold without any effect. */
    public static void forget(class_3222 player) {
        Hold hold = HOLDS.remove(player.method_5667());
        if (hold != null) {
            hold.done = true;
        }
    }

    /** Grab reach in blocks: by kind for kagune grabs, fixed for kakuja arms and claws. */
    private static double reach(KaguneKind kind, Style style) {
        if (style == Style.ARM) {
            return 6.0;
        }
        if (style == Style.CLAW) {
            return 4.6;
        }
        return switch (kind) {
            case RIZE -> 9.0;
            case YAMORI, NISHIKI -> 7.0;
            case TOUKA, AYATO -> 6.0;
            case TSUKIYAMA -> 4.5;
        };
    }

    /** Distance from the eyes at which a held body is kept. */
    private static double distance(KaguneKind kind, Style style) {
        if (style == Style.ARM) {
            return 2.3;
        }
        if (style == Style.CLAW) {
            return 1.9;
        }
        return switch (kind) {
            case RIZE -> 3.2;
            case YAMORI, NISHIKI -> 2.9;
            case TOUKA, AYATO -> 2.6;
            case TSUKIYAMA -> 2.1;
        };
    }

    /** Reaches for the aimed body and pins it; bosses shrug the grab off. */
    private static void seize(class_3222 player, Style style) {
        GhoulData data = Kagune.data(player);
        if (!data.isGhoul() || !Abilities.usable(player) || player.method_7325()) {
            return;
        }
        class_3218 level = player.method_51469();
        long now = level.method_8510();
        Long ready = READY.get(player.method_5667());
        // Readiness ticks more than COOLDOWN ahead are ignored, so a stale far-future value cannot
        // block grabs. With ready 5000 and now 100, the gap of 4900 exceeds 160 and the grab goes
        // ahead.
        if (ready != null && now < ready && ready - now <= COOLDOWN) {
            return;
        }
        KaguneKind kind = data.getKind();
        class_1309 target = Abilities.aimed(player, reach(kind, style));
        // The grab animation plays whether or not anything is in reach.
        class_243 eye = player.method_33571().method_1031(0.0, -0.3, 0.0);
        Kagune.broadcastMotion(player, KaguneMotion.GRAB);
        if (target == null) {
            // Missed: show the reach, spend no RC and only a short cooldown.
            READY.put(player.method_5667(), now + MISS_COOLDOWN);
            Fx.streak(level, Abilities.tint(Abilities.color(player)), eye,
                    Abilities.lookPoint(player, reach(kind, style)));
            Abilities.sound(level, player.method_19538(), ModSounds.KAGUNE_SWING,
                    1.0F, 0.7F);
            return;
        }
        // RC is spent only once a body is in reach; a free-RC player skips the cost.
        if (!Kagune.freeRc(player) && !data.tryConsumeRc(KaguneTraits.cost(data, RC_COST))) {
            Kagune.hint(player, "message.bratavo.no_rc");
            return;
        }
        // Cooldown is set before the boss check, so a grab on a boss still costs RC and the full
        // cooldown.
        READY.put(player.method_5667(), now + COOLDOWN);
        Fx.streak(level, Abilities.tint(Abilities.color(player)),
                eye, target.method_5829().method_1005());
        Abilities.sound(level, target.method_19538(), ModSounds.KAGUNE_GRAB, 1.2F,
                kind.type() == KaguneType.UKAKU ? 1.3F : 0.9F);
        Abilities.hurt(player, player, target, kind == KaguneKind.TSUKIYAMA ? 6.0F : 3.0F, false);
        Abilities.blood(level, target);
        if (target instanceof CitizenEntity citizen) {
            citizen.alarm(player.method_19538(), true);
        }
        // Bosses are not held: the grabber is knocked back instead.
        if (boss(target)) {
            Abilities.sound(level, target.method_19538(),
                    AbilityFx.own(player, ModSounds.YAMORI_HIT, ModSounds.RINKAKU_TEAR), 1.3F, 0.6F);
            Impact.launch(target, player, player.method_19538().method_1020(target.method_19538()), 0.8, 0.3);
            Impact.shake(player, 0.5F);
            return;
        }
        // The start distance is at least 1.5 blocks, so the ease-in never starts inside the
        // holder.
        double from = Math.max(1.5, target.method_5829().method_1005().method_1022(player.method_33571()));
        Hold hold = new Hold(target, from, distance(kind, style), style);
        HOLDS.put(player.method_5667(), hold);
        if (target instanceof class_3222 victim) {
            victim.method_7353(class_2561.method_43471("message.bratavo.grab_struggle"), true);
        }
        // Switch to the holding pose just before the grab motion ends.
        Tasks.later(level, KaguneMotion.GRAB.duration() - 2, () -> {
            if (!hold.done) {
                Kagune.broadcastMotion(player, KaguneMotion.HOLD);
            }
        });
        // Kagune holds end in a throw, kakuja holds in a release.
        int holdFor = style == Style.KAGUNE ? HOLD_TICKS : KAKUJA_HOLD_TICKS;
        // Returning true stops the task. The done check runs first, so a hold ended elsewhere is
        // never carried or ended again.
        Tasks.schedule(level, (l, age) -> {
            if (hold.done) {
                return true;   // thrown, slammed or consumed elsewhere
            }
            if (!Abilities.usable(player) || !target.method_5805()
                    || target.method_37908() != player.method_37908()
                    || target.method_5858(player) > 324.0) {
                release(player, hold);
                return true;
            }
            // Kagune holds are thrown at tick 60, so the generic timeout below only ends kakuja
            // holds, at tick 200.
            if (!hold.finishing && style == Style.KAGUNE && age >= HOLD_TICKS) {
                hurl(player);
                return true;
            }
            // While a finisher is under way neither timeout fires; the finisher ends the hold.
            if (!hold.finishing && age >= holdFor) {
                release(player, hold);
                return true;
            }
            carry(player, hold, age);
            if (!hold.finishing) {
                // Kagune squeezes land at ticks 20 and 40, since tick 60 throws first. Kakuja
                // squeezes land every 10 ticks from 20 to 190.
                boolean beat = style == Style.KAGUNE ? age > 0 && age % 20 == 0
                        : age >= 20 && age % 10 == 0;   // kakuja grips squeeze later but faster
                if (beat) {
                    squeeze(player, target, kind, style);
                }
                // The slip check runs at ticks 10, 30, 50 and so on, halfway between kagune
                // squeezes.
                if (age % 20 == 10 && loose(target)) {
                    breakFree(player, hold);
                    return true;
                }
            }
            return false;
        });
    }

    /** Pulls the body toward its hold point in front of the player and keeps it helpless. */
    private static void carry(class_3222 player, Hold hold, int age) {
        class_1309 target = hold.target;
        // Ease-out t·(2−t) reaches the hold distance at tick 8. From 5.0 toward 2.9 at tick 4: t
        // 0.5 gives factor 0.75, so 5.0 − 2.1·0.75 = 3.425.
        double t = Math.min(1.0, age / 8.0);   // eases in over the first 8 ticks
        double d = hold.from + (hold.to - hold.from) * t * (2.0 - t);
        class_243 look = player.method_5720();
        class_243 point = player.method_33571().method_1019(look.method_1021(d))
                // Center the body a little below eye height.
                .method_1031(0.0, 0.25 - target.method_17682() * 0.5, 0.0);
        if (hold.style != Style.KAGUNE) {
            // Kakuja arms and claws hold the body off to the side of the gaze.
            class_243 right = new class_243(-look.field_1350, 0.0, look.field_1352);
            right = right.method_1027() < 1.0E-4 ? class_243.field_1353 : right.method_1029();
            point = hold.style == Style.ARM
                    ? point.method_1019(right.method_1021(0.55)).method_1031(0.0, 0.2, 0.0)
                    : point.method_1019(right.method_1021(0.7)).method_1031(0.0, -0.1, 0.0);
        }
        point = twitch(player, target, point, age);
        // Never pull the body below the player's feet.
        point = new class_243(point.field_1352, Math.max(point.field_1351, player.method_23318() + 0.1),
                point.field_1350);
        // The body closes half the gap each tick, at no more than 1.6 blocks per tick, so a far
        // target is dragged rather than snapped.
        class_243 pull = point.method_1020(target.method_19538()).method_1021(0.5);
        double length = pull.method_1033();
        if (length > 1.6) {
            pull = pull.method_1021(1.6 / length);
        }
        target.method_18799(pull);
        target.field_6037 = true;
        target.field_6007 = true;
        // Fall distance is reset every tick, so being carried never builds up fall damage.
        target.field_6017 = 0.0F;
        if (target instanceof class_1308 mob) {
            // Mob pathing is cleared every tick, so the mob does not walk against the pull.
            mob.method_5942().method_6340();
        }
        // Both effects last only 5 ticks and are renewed each tick, so they wear off soon after
        // the hold ends.
        target.method_6092(new class_1293(class_1294.field_5909, 5, 9, false, false));
        target.method_6092(new class_1293(class_1294.field_5911, 5, 2, false, false));
    }

    /** One squeeze of the held body: damage and blood; claws also inject venom. */
    private static void squeeze(class_3222 player, class_1309 target, KaguneKind kind, Style style) {
        class_3218 level = player.method_51469();
        float damage = style == Style.ARM ? 3.0F : style == Style.CLAW ? 2.5F
                : switch (kind.type()) {
                    case RINKAKU, BIKAKU -> 2.5F;
                    case KOUKAKU -> 2.0F;
                    case UKAKU -> 1.5F;
                };
        if (style == Style.CLAW) {
            Abilities.venom(level, target, 2, 30);
            target.method_6092(new class_1293(class_1294.field_5901, 30, 2, false, false));
            Abilities.sound(level, target.method_19538(), ModSounds.NISHIKI_SQUEEZE, 0.9F, 1.0F);
        }
        Abilities.hurt(player, player, target, damage, true);
        Abilities.blood(level, target);
        Abilities.sound(level, target.method_19538(), ModSounds.KAGUNE_GRAB, 0.7F, 0.7F);
    }

    /** Throws the held body along the gaze; it crashes into walls and knocks aside bodies in its way. */
    private static void hurl(class_3222 player) {
        Hold hold = HOLDS.get(player.method_5667());
        if (hold == null || hold.done) {
            return;
        }
        end(player, hold);
        class_1309 target = hold.target;
        class_3218 level = player.method_51469();
        class_243 look = player.method_5720();
        // Throw speed scales with the thrower's stage power.
        double strength = 2.4 * Kagune.data(player).getStage().power();
        // Clear the hurt cooldown so the throw damage lands.
        target.field_6008 = 0;
        Kagune.broadcastMotion(player, KaguneMotion.THROW);
        Abilities.hurt(player, player, target, hold.style == Style.ARM ? 7.0F
                : hold.style == Style.CLAW ? 6.0F : 5.0F, false);
        Impact.launch(player, target, look, strength * (hold.style == Style.ARM ? 1.25 : hold.style == Style.CLAW ? 1.1 : 1.0),
                Math.max(0.35, look.field_1351 * 1.5 + 0.35));
        Abilities.sound(level, target.method_19538(), ModSounds.KAGUNE_THROW, 1.35F, 0.95F);
        Impact.shake(player, 0.45F);
        // Follow the flight: a wall ends it, bodies on the way are hit once each.
        IntSet hit = new IntOpenHashSet();
        // The thrown body is listed first, so it never counts as a body in its own path.
        hit.add(target.method_5628());
        Tasks.schedule(level, (l, age) -> {
            // The flight is followed for at most 22 ticks.
            if (!target.method_5805() || age > 22) {   // the flight is over
                return true;
            }
            class_243 vel = target.method_18798();
            boolean hitWall = target.field_5976
                    || (target.field_5992 && vel.field_1351 < -0.2);
            // The first two ticks are skipped so the launch itself does not read as a crash. The
            // look-ahead ray runs only while the body moves fast enough.
            if (!hitWall && age > 1 && vel.method_37268() > 0.08) {
                // Look ahead for blocks the collision flags have not caught yet.
                var start = target.method_5829().method_1005();
                var ray = l.method_17742(new class_3959(start,
                        start.method_1019(vel.method_1029().method_1021(0.85)),
                        class_3959.class_3960.field_17558,
                        class_3959.class_242.field_1348, target));
                if (ray.method_17783() == class_239.class_240.field_1332) {
                    hitWall = true;
                }
            }
            if (age > 1 && hitWall) {
                Abilities.sound(l, target.method_19538(), ModSounds.BODY_SLAM, 1.4F, 0.9F);
                l.method_14199(class_2398.field_11205,
                        target.method_23317(), target.method_23318() + target.method_17682() * 0.5,
                        target.method_23321(), 16, 0.4, 0.4, 0.4, 0.15);
                // Clear the hurt cooldown so the wall damage lands.
                target.field_6008 = 0;
                Impact.asBody(() -> Abilities.hurt(player, player, target, 6.0F, false));
                Impact.shake(player, 0.35F);
                for (CitizenEntity c : l.method_18467(CitizenEntity.class,
                        target.method_5829().method_1014(8.0))) {
                    c.alarm(target.method_19538(), false);
                }
                return true;
            }
            for (class_1309 other : Abilities.around(player,
                    target.method_5829().method_1005(), 1.6)) {
                // The set add fails for a body already listed, so each body in the path is hit
                // once per throw.
                if (hit.add(other.method_5628())) {
                    Impact.asBody(() -> Abilities.hurt(player, player, other, 6.0F, false));
                    Impact.launch(player, other, target.method_18798(), 1.0, 0.4);
                    Abilities.sound(l, other.method_19538(), ModSounds.BODY_SLAM, 1.2F, 1.0F);
                }
            }
            return false;
        });
    }

    /**
     * Spikes the held body into the ground: it is driven down until it lands,
     * then takes the slam damage and is slowed, while bodies around the
     * landing point are hurt and knocked away. The debris particles are taken
     * from the block under the landing point.
     */
    public static void slam(class_3222 player) {
        Hold hold = HOLDS.get(player.method_5667());
        if (hold == null || hold.done) {
            return;
        }
        // The hold ends at once; the body is driven down by velocity alone from here.
        end(player, hold);
        class_1309 target = hold.target;
        class_3218 level = player.method_51469();
        Kagune.broadcastMotion(player, KaguneMotion.SLAM);
        target.method_18800(0.0, -2.2, 0.0);
        target.field_6037 = true;
        Tasks.schedule(level, (l, age) -> {
            if (!target.method_5805()) {
                return true;
            }
            target.field_6017 = 0.0F;   // the slam deals the damage, not the fall
            // The body is pushed down for up to 12 ticks; after that the impact plays even if it
            // never lands.
            if (!target.method_24828() && age < 12) {
                target.method_18800(0.0, -2.2, 0.0);
                target.field_6037 = true;
                return false;
            }
            class_243 at = target.method_19538();
            // Debris particles take the state of the block under the landing point.
            l.method_14199(new class_2388(class_2398.field_11217,
                            l.method_8320(class_2338.method_49638(at).method_10074())),
                    at.field_1352, at.field_1351 + 0.1, at.field_1350, 70, 1.0, 0.15, 1.0, 0.15);
            Abilities.ring(l, Abilities.color(player), at.method_1031(0.0, 0.12, 0.0),
                    2.4, 30);
            Fx.burst(l, Abilities.tint(Abilities.color(player)), at.method_1031(0.0, 0.4, 0.0), 3.0F);
            Abilities.sound(l, at, ModSounds.BODY_SLAM, 1.4F, 0.8F);
            Abilities.sound(l, at, AbilityFx.own(player, ModSounds.YAMORI_SMASH, ModSounds.BODY_SLAM),
                    1.2F, 0.8F);
            // Clear the hurt cooldown so the slam damage lands.
            target.field_6008 = 0;
            Impact.asBody(() -> Abilities.hurt(player, player, target, 10.0F, false));
            Abilities.blood(l, target);
            target.method_6092(new class_1293(class_1294.field_5909, 40, 4, false, false, true));
            Impact.shake(player, 0.8F);
            Impact.shake(target, 1.0F);
            // The shockwave hurts and pushes away everyone else near the landing point.
            for (class_1309 other : Abilities.around(player, at.method_1031(0.0, 0.5, 0.0), 2.6)) {
                // The slammed body is left out, having already taken the slam damage.
                if (other != target) {
                    Impact.asBody(() -> Abilities.hurt(player, player, other, 4.0F, false));
                    Impact.launch(player, other, other.method_19538().method_1020(at), 0.5, 0.5);
                }
            }
            for (CitizenEntity c : l.method_18467(CitizenEntity.class,
                    target.method_5829().method_1014(9.0))) {
                c.alarm(at, false);
            }
            return true;
        });
    }

    /**
     * Makes a held body thrash once the grip has settled: it sways sideways,
     * bobs up and down with the occasional jerk, and mobs turn their body and
     * head about.
     */
    static class_243 twitch(class_3222 player, class_1309 target, class_243 point, int age) {
        if (age < 8) {
            return point;   // just grabbed — still
        }
        // Phase is offset by entity id so several held bodies do not thrash in step.
        double t = age + target.method_5628() * 7;
        // The lift grows in over ten ticks instead of snapping on.
        double up = 0.35 * Math.min(1.0, (age - 8) / 10.0);
        // A jerk lasts 2 ticks out of every 11.
        boolean jerk = (age + target.method_5628()) % 11 < 2;
        // Sway sideways to the gaze, on the horizontal plane.
        class_243 look = player.method_5720();
        class_243 across = new class_243(-look.field_1350, 0.0, look.field_1352);
        // Looking straight up or down leaves no horizontal sideways direction, so the x axis is
        // used.
        across = across.method_1027() < 1.0E-4 ? new class_243(1.0, 0.0, 0.0) : across.method_1029();
        double side = 0.16 * Math.sin(t * 0.9) + (jerk ? 0.22 * Math.signum(Math.sin(t * 0.37)) : 0.0);
        up += 0.09 * Math.sin(t * 1.3) + (jerk ? 0.15 : 0.0);
        if (target instanceof class_1308 mob) {
            // Face the holder, turning back and forth.
            float yaw = player.method_36454() + 180.0F + (float) (30.0 * Math.sin(t * 0.7))
                    + (jerk ? 45.0F : 0.0F);
            mob.method_36456(yaw);
            mob.method_5636(yaw);
            mob.method_5847(yaw + (float) (35.0 * Math.sin(t * 1.1)));   // the head cranes
            mob.method_36457((float) (25.0 * Math.sin(t * 0.8)));        // lolling
        }
        return point.method_1019(across.method_1021(side)).method_1031(0.0, up, 0.0);
    }

    /**
     * Finisher on a held body: at the impact frame of the finish motion the
     * body takes a heavy blow, enough to kill a weakened target, and is
     * knocked away.
     */
    public static void finish(class_3222 player) {
        Hold hold = HOLDS.get(player.method_5667());
        if (hold == null || hold.done || hold.finishing) {
            return;
        }
        // Set first, so struggle, hits, timeouts, slips and presses leave the hold alone until the
        // impact tick.
        hold.finishing = true;
        class_1309 target = hold.target;
        class_3218 level = player.method_51469();
        Kagune.broadcastMotion(player, KaguneMotion.FINISH);
        Abilities.sound(level, target.method_19538(), ModSounds.KAGUNE_GRAB, 1.3F, 0.6F);
        Tasks.later(level, KaguneMotion.FINISH.impact(), () -> {
            if (hold.done) {
                return;   // the hold broke meanwhile
            }
            // The hold is ended before the blow, so the body is no longer carried when it is
            // knocked away.
            end(player, hold);
            if (!Abilities.usable(player) || !target.method_5805()) {
                return;
            }
            float damage = FINISH_DAMAGE;
            // At 40% health or less, damage becomes health + 10 if that is larger. With max 20 and
            // health 8, damage is max(14, 18) = 18.
            if (target.method_6032() <= target.method_6063() * 0.4F) {
                // A weakened target takes more than its remaining health.
                damage = Math.max(damage, target.method_6032() + 10.0F);
            }
            // Clear the hurt cooldown so the finishing blow lands.
            target.field_6008 = 0;
            Abilities.hurt(player, player, target, damage, false);
            for (int i = 0; i < 3; i++) {
                Abilities.blood(level, target);
            }
            Abilities.sound(level, target.method_19538(),
                    Kagune.data(player).getKind() == KaguneKind.YAMORI
                            ? ModSounds.YAMORI_FLESH : ModSounds.RINKAKU_TEAR,
                    1.4F, 0.7F);
            Abilities.sound(level, target.method_19538(), ModSounds.BODY_SLAM, 1.0F, 1.2F);
            Fx.burst(level, Abilities.tint(Abilities.color(player)),
                    target.method_5829().method_1005(), 2.0F);
            Impact.shake(player, 0.6F);
            Impact.shake(target, 0.9F);
            Impact.launch(player, target, player.method_5720(), 0.5, 0.2);
        });
    }

    /**
     * Ends a hold without a throw; the idle motion is sent only while the holder can still use
     * abilities.
     */
    private static void release(class_3222 player, Hold hold) {
        end(player, hold);
        if (Abilities.usable(player)) {
            Kagune.broadcastMotion(player, KaguneMotion.NONE);
        }
    }

    /** Marks the hold done and removes it from the player. */
    private static void end(class_3222 player, Hold hold) {
        hold.done = true;
        // Two-argument remove drops the entry only while it still maps to this hold, so a newer
        // hold stored under the same player survives.
        HOLDS.remove(player.method_5667(), hold);
    }

    /** Boss ghouls can't be held. */
    static boolean boss(class_1309 target) {
        // Only boss ghoul entities count; every other body can be held.
        return target instanceof GhoulEntity ghoul && ghoul.isBoss();
    }

    /** How a body is held; {@code need} is the struggle needed to break free. */
    enum Style {
        KAGUNE(8),
        ARM(14),
        CLAW(12);

        final int need;

        Style(int need) {
            this.need = need;
        }
    }

    /**
     * from is the eye distance at seizure and to the distance the body settles at. done is set
     * once and never cleared.
     */
    private static final class Hold {
        final class_1309 target;
        final double from;
        final double to;
        final Style style;
        int struggle;        // struggle so far toward breaking free
        boolean done;
        boolean finishing;   // a finisher is under way

        Hold(class_1309 target, double from, double to, Style style) {
            this.target = target;
            this.from = from;
            this.to = to;
            this.style = style;
        }
    }
}
