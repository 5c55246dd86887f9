package com.bratavo.ghoul;

import com.bratavo.entity.CitizenEntity;
import com.bratavo.entity.InvestigatorEntity;
import com.bratavo.network.RizeHoldPayload;
import com.bratavo.registry.ModSounds;
import com.bratavo.util.Tasks;

import it.unimi.dsi.fastutil.ints.IntOpenHashSet;
import it.unimi.dsi.fastutil.ints.IntSet;

import java.util.HashMap;
import java.util.Map;
import java.util.Optional;
import java.util.UUID;

import net.fabricmc.fabric.api.networking.v1.PlayerLookup;
import net.fabricmc.fabric.api.networking.v1.ServerPlayNetworking;
import net.minecraft.class_1282;
import net.minecraft.class_1293;
import net.minecraft.class_1294;
import net.minecraft.class_1297;
import net.minecraft.class_1299;
import net.minecraft.class_1309;
import net.minecraft.class_1540;
import net.minecraft.class_1541;
import net.minecraft.class_1542;
import net.minecraft.class_1543;
import net.minecraft.class_1548;
import net.minecraft.class_1657;
import net.minecraft.class_1676;
import net.minecraft.class_1799;
import net.minecraft.class_1928;
import net.minecraft.class_1937;
import net.minecraft.class_2248;
import net.minecraft.class_2338;
import net.minecraft.class_238;
import net.minecraft.class_2388;
import net.minecraft.class_239;
import net.minecraft.class_2390;
import net.minecraft.class_2398;
import net.minecraft.class_243;
import net.minecraft.class_2487;
import net.minecraft.class_2512;
import net.minecraft.class_2680;
import net.minecraft.class_3218;
import net.minecraft.class_3222;
import net.minecraft.class_3414;
import net.minecraft.class_3419;
import net.minecraft.class_3959;
import net.minecraft.class_3965;
import net.minecraft.class_3988;

import org.joml.Vector3f;

/**
 * Server-side moves of the Rize kakuja form: the maw's strikes, swallowing,
 * spitting, digging and burrowing.
 */
public final class RizeKakuja {

    /**
     * Move-set prefix of the kakuja limb animations.
     */
    private static final String WHO = "kakuja_kaneki_";

    /**
     * Game time until which each player is locked into a move.
     */
    private static final Map<UUID, Long> BUSY = new HashMap<>();

    /**
     * Game time until which damage dealt by each bitten entity counts as handless.
     */
    private static final Map<UUID, Long> BITTEN = new HashMap<>();
    /**
     * The entity currently held in each player's maw.
     */
    private static final Map<UUID, class_1309> INSIDE = new HashMap<>();

    /**
     * What each player holds in her maw: a copied item stack, or a marker for primed TNT.
     */
    private static final Map<UUID, Object> MOUTHFUL = new HashMap<>();

    /**
     * Game time until which a released player cannot be swallowed again.
     */
    private static final Map<UUID, Long> FREED = new HashMap<>();
    /**
     * Grace after a player is released.
     */
    private static final int FREE_TICKS = 160;

    private RizeKakuja() {
    }

    /**
     * Still able to act, in the same level, and in the form.
     */
    private static boolean inForm(class_3222 player, class_3218 level) {
        // Compares by identity with the level captured when the beat was scheduled, so scheduled
        // beats stop once she changes level.
        return Abilities.usable(player) && player.method_37908() == level && is(player);
    }

    /**
     * Rize with her kakuja active.
     */
    public static boolean is(class_3222 player) {
        GhoulData data = Kagune.data(player);
        return data.getKind() == KaguneKind.RIZE && data.isKakujaActive();
    }

    /**
     * How long a move locks her out of further moves.
     */
    public static int busyTicks(KaguneMotion motion) {
        return switch (motion) {
            case HEAVY_ONE -> 14;
            case MAW_RAM     -> 16;
            case MAW_LASH    -> 18;
            case MAW_REAP    -> 26;
            case MAW_AMBUSH  -> 27;
            case MAW_FLURRY  -> 30;
            case MAW_COUNTER, MAW_LAND -> 10;
            case MAW_REFUSE  -> 18;
            default -> 0;
        };
    }

    /**
     * Opens a move's busy window, hands it to the attack recovery and
     * returns her level.
     */
    private static class_3218 begin(class_3222 player, int ticks) {
        // Stores an absolute end time, not a duration. The attack recovery gets the same tick
        // count, so both locks end together.
        long now = player.method_37908().method_8510();
        BUSY.put(player.method_5667(), now + ticks);
        KaguneAttacks.recover(player, ticks);
        return player.method_51469();
    }

    /**
     * is she locked into a move?
     */
    static boolean busy(class_3222 player) {
        // The Long.MIN_VALUE default means a player with no entry is never busy. The window is
        // exclusive: begun at time 1000 for 16 ticks, she is busy through 1015 and free at 1016.
        return player.method_37908().method_8510() < BUSY.getOrDefault(player.method_5667(), Long.MIN_VALUE).longValue();
    }

    /**
     * Between ticks {@code from} and {@code to}, steps her toward the target
     * she is facing while grounded, stopping short of its hitbox.
     */
    static void closeIn(class_3222 player, int from, int to, double reach) {
        class_3218 level = player.method_51469();
        Tasks.schedule(level, (world, age) -> {
            // Returning true ends the task. It ends when she leaves the form or passes tick to.
            if (!inForm(player, level) || age > to) return true;
            if (age >= from && player.method_24828()) {
                class_1309 target = KakujaAbilities.clawTarget(player, reach, 35.0);
                if (target != null) {
                    class_243 flat = target.method_19538().method_1020(player.method_19538())
                            .method_18805(1.0, 0.0, 1.0);
                    // A horizontal gap to the target's hitbox edge, minus a 1.3 stop distance.
                    // Example: 3.0 away, width 0.6 → 3.0 - 0.3 - 1.3 = 1.4, so she steps the 0.38
                    // cap. Gaps of 0.05 or less are ignored.
                    double gap = flat.method_1033() - target.method_17681() * 0.5 - 1.3;
                    if (gap > 0.05)
                        KakujaAbilities.drive(player, flat.method_1029(), Math.min(0.38, gap), 0.0);
                }
            }
            return age >= to;
        });
    }

    /**
     * Drops all her state: the busy window, the held body and the mouthful.
     */
    public static void forget(class_3222 player) {
        // The held body is revealed, and the mouthful is dropped at her feet rather than lost.
        BUSY.remove(player.method_5667());
        class_1309 t = INSIDE.remove(player.method_5667());
        if (t != null) reveal(t);
        dropMouthful(player);
    }

    /**
     * every delayed beat guards her being alive and in form.
     */
    private static void later(class_3222 player, int delay, Runnable run) {
        class_3218 level = player.method_51469();
        // A delay of 0 or less still waits one tick.
        Tasks.later(level, Math.max(1, delay), () -> {
            if (inForm(player, level)) run.run();
        });
    }

    /**
     * Plays a move's sound at her position after a delay.
     */
    private static void play(class_3222 player, int delay, class_3414 sound, float volume, float pitch) {
        later(player, delay, () -> Abilities.sound(
                player.method_51469(), player.method_19538(), sound, volume, pitch));
    }

    /**
     * The tip of her jaw in the world at a tick of the move, or null.
     */
    private static class_243 maw(class_3222 player, String move, int tick) {
        return NishikiReach.limb(player, WHO, move, null, 0, tick);
    }

    /**
     * Light enough to carry: no boss and not too large.
     */
    private static boolean light(class_1309 target) {
        return !Grabs.boss(target) && target.method_17681() < 1.6f && target.method_17682() < 3.2f;
    }

    /**
     * Places a carried body at a point, kept clear of walls.
     */
    private static void carry(class_3222 player, class_1309 target, class_243 at) {
        // The ray runs from her eye to the point. On a wall hit, the point is pulled back toward
        // her eye by half the body's width + 0.1, so the box does not start inside the block.
        class_243 eye = player.method_33571();
        double half = target.method_17682() * 0.5;
        class_3965 wall = player.method_37908().method_17742(new class_3959(eye,
                at, class_3959.class_3960.field_17558, class_3959.class_242.field_1348, player));
        if (wall.method_17783() != class_239.class_240.field_1333)
            at = wall.method_17784().method_1019(eye.method_1020(at).method_1029()
                    .method_1021(target.method_17681() * 0.5 + 0.1));
        // Drops the point by half the body's height, so the point given marks the body's middle.
        at = at.method_1023(0, half, 0);
        // rise in small steps until the body's box fits
        for (int i = 0; i < 6; i++) {
            class_243 to = at.method_1031(0, 0.25 * i, 0);
            // Tries lifts of 0, 0.25 … 1.25. The box is shrunk by 0.05 so touching a surface still
            // counts as fitting.
            if (player.method_37908().method_8587(target,
                    target.method_5829().method_997(to.method_1020(target.method_19538())).method_1011(0.05))) {
                KakujaAbilities.carry(target, to);
                return;
            }
        }
        KakujaAbilities.carry(target, target.method_19538()); // no room: keep it where it is
    }

    /**
     * Marks the target as bitten for a number of ticks.
     */
    private static void bite(class_1309 target, int ticks) {
        // Keeps the later end time, so a short bite never cuts short a longer one already running.
        BITTEN.merge(target.method_5667(), target.method_37908().method_8510() + ticks, Math::max);
    }

    /**
     * Whether the damage comes from an entity that is currently bitten.
     */
    public static boolean handless(class_1282 source) {
        // Expired entries are removed only here, when their holder deals damage after expiry. A
        // bite until 104 counts for damage at 103 but not at 104.
        class_1297 by = source.method_5529();
        if (by == null || BITTEN.isEmpty()) return false;
        Long until = BITTEN.get(by.method_5667());
        if (until == null) return false;
        if (by.method_37908().method_8510() >= until) {
            BITTEN.remove(by.method_5667()); // expired
            return false;
        }
        return true;
    }

    /**
     * Her rank, as a number to weigh against theirs.
     */
    private static int rank(class_3222 player) {
        return GhoulRating.forLevel(Kagune.data(player).getLevel()).ordinal();
    }

    /**
     * How far the target stands above her: -1 for light, weak targets, 2 otherwise.
     */
    static int gap(class_3222 player, class_1309 target) {
        // In this code the result is only ever -1 or 2. A target that is heavy, a boss, has might
        // 9, or is a player still in the FREED grace gets 2, which makes it inedible and makes it
        // get refused.
        if (light(target) && target.method_37908().method_8510()
                >= FREED.getOrDefault(target.method_5667(), Long.MIN_VALUE).longValue()) {
            int might = might(target);
            return might >= 9 ? 2 : -1;
        }
        return 2;
    }

    /**
     * Any gap outside -2 to 1 gives 0.
     */
    private static int span(int gap, int far, int below, int equal, int above) {
        return switch (gap) {
            case -2 -> far;
            case -1 -> below;
            case 0  -> equal;
            case 1  -> above;
            default -> 0;
        };
    }

    /**
     * Gives a released player a grace period before they can be swallowed again.
     */
    private static void freed(class_1309 target) {
        // Only players get the grace period.
        if (target instanceof class_1657)
            FREED.put(target.method_5667(), target.method_37908().method_8510() + FREE_TICKS);
    }

    /**
     * Health plus absorption.
     */
    private static float life(class_3222 player) {
        return player.method_6032() + player.method_6067();
    }

    /**
     * Has she lost at least 8 points of life since {@code before}?
     */
    private static boolean beaten(class_3222 player, float before) {
        // Absorption counts as life. Example: 20 health + 4 absorption = 24 before, 15 now: 9
        // lost, so the hold breaks.
        return before - life(player) >= 8.0f;
    }

    /**
     * Spurns a target too strong to swallow: a snap, a short stun, then a tear
     * and a shove if it is still close.
     */
    private static void refuse(class_3222 player, class_1309 target) {
        // A snap and a 6-tick stun, then at tick 7 a tear only if the target is alive and within 5
        // blocks.
        begin(player, busyTicks(KaguneMotion.MAW_REFUSE));
        Kagune.broadcastMotion(player, KaguneMotion.MAW_REFUSE);
        chomp(player, target, chest(target), 0.6f);
        Abilities.stun(target, 6);
        later(player, 7, () -> {
            if (target.method_5805() && target.method_5739(player) < 5.0f
                    && Abilities.hurt(player, player, target, 4.0f, true)) {
                tear(player, target);
                Impact.launch(player, target, KakujaAbilities.flatAhead(player), 0.5, 0.12);
            }
        });
    }

    /**
     * One jaw falling shut.
     */
    private static void chomp(class_3222 player, class_1309 target, class_243 at, float weight) {
        class_3218 level = player.method_51469();
        Abilities.sound(level, at, ModSounds.RIZE_SNAP, 0.8f + 0.3f * weight, 1.08f - 0.2f * weight);
        Abilities.sound(level, at, ModSounds.RIZE_BITE, 0.7f + 0.2f * weight, 1.0f - 0.2f * weight);
        Abilities.blood(level, target);
        // Weight 1.0 → 12 particles, 0.6 → 9 (8.8 rounded).
        spittle(level, at, Math.round(4 + 8 * weight));
        Impact.shake(player, 0.15f + 0.15f * weight);
    }

    private static final class_2390 SPITTLE = new class_2390(new Vector3f(0.36f, 0.05f, 0.1f), 0.9f);

    /**
     * Red spittle particles.
     */
    private static void spittle(class_3218 level, class_243 at, int count) {
        level.method_14199(SPITTLE, at.field_1352, at.field_1351, at.field_1350, count, 0.22, 0.16, 0.22, 0.0);
    }

    /**
     * The tearing sound, blood and shake.
     */
    private static void tear(class_3222 player, class_1309 target) {
        class_3218 level = player.method_51469();
        Abilities.sound(level, chest(target), ModSounds.RIZE_TEAR, 1.0f, 0.95f);
        Abilities.blood(level, target);
        Impact.shake(player, 0.3f);
    }

    /**
     * Makes the target bleed and slows it.
     */
    private static void wound(class_3222 player, class_1309 target) {
        Abilities.bleed(player, target, 0.6f);
        target.method_6092(new class_1293(class_1294.field_5909, 40, 1, false, false));
    }

    /**
     * Centre of the body's box.
     */
    private static class_243 chest(class_1309 e) {
        return e.method_5829().method_1005();
    }

    /**
     * Block particles of the block under a point.
     */
    private static void dust(class_3218 level, class_243 at, int count) {
        // The block sampled is 0.2 below the point, so a point on a surface reads the block under
        // it. Air gives no particles.
        class_2680 under = level.method_8320(class_2338.method_49637(at.field_1352, at.field_1351 - 0.2, at.field_1350));
        if (under.method_26215()) return;
        level.method_14199(new class_2388(class_2398.field_11217, under),
                at.field_1352, at.field_1351 + 0.1, at.field_1350, count, 0.5, 0.1, 0.5, 0.15);
    }

    /**
     * The ground within a few blocks below a point, or null mid-air.
     */
    private static class_243 ground(class_3222 player, class_243 at) {
        // Looks from 0.5 above to 3 below the point.
        class_3965 hit = player.method_37908().method_17742(new class_3959(at.method_1031(0, 0.5, 0), at.method_1023(0, 3, 0),
                class_3959.class_3960.field_17558, class_3959.class_242.field_1348, player));
        return hit.method_17783() == class_239.class_240.field_1333 ? null : hit.method_17784();
    }

    /**
     * Ground impact effects without damage; {@code heavy} scales them.
     */
    private static void smash(class_3222 player, class_243 at, float heavy) {
        class_3218 level = player.method_51469();
        class_243 floor = ground(player, at);
        if (floor != null) {
            dust(level, floor, Math.round(26 * heavy));
            Abilities.crack(level, floor, 1.5 * heavy, 40);
        }
        Abilities.sound(level, at, ModSounds.RIZE_ERUPT, 1.1f, 0.8f);
        Impact.shake(player, 0.45f * heavy);
    }

    /**
     * Effects of a landed combo blow; {@code index} is the blow in the chain.
     */
    static void blowLanded(class_3222 player, class_1309 target, int index) {
        class_3218 level = player.method_51469();
        Abilities.sound(level, chest(target), ModSounds.RIZE_PIERCE, 0.7f + 0.15f * index, 0.95f - 0.1f * index);
        Impact.shake(player, 0.14f + 0.08f * index);
        if (index == 2) {
            Abilities.stun(target, 8);
            class_243 floor = ground(player, target.method_19538());
            if (floor != null) dust(level, floor, 14);
        }
    }

    /**
     * The swing sound of a combo blow.
     */
    static void swing(class_3222 player, int index) {
        Abilities.sound(player.method_51469(), player.method_19538().method_1031(0, 1.2, 0),
                ModSounds.RIZE_SWING, 0.8f, 1.05f - 0.1f * index);
    }

    /**
     * The heavy strike; a charged one lunges, breaks guard and hits harder.
     */
    static void heavy(class_3222 player, float charge, boolean charged) {
        class_3218 level = begin(player, busyTicks(KaguneMotion.HEAVY_ONE));
        Kagune.broadcastMotion(player, KaguneMotion.HEAVY_ONE);
        play(player, 1, ModSounds.RIZE_DRAW, 0.7f, 1.0f);
        play(player, 5, ModSounds.RIZE_SWING, 1.0f, 0.8f);
        // The charged lunge at tick 4 comes just before the swing sound at 5.
        if (charged)
            later(player, 4, () -> KakujaAbilities.drive(player, KakujaAbilities.flatAhead(player), 0.95, 0.0));
        NishikiReach.strike(player, WHO, "heavy_one", null, (target, index, at) -> {
            if (charged) Abilities.breakGuard(level, target);
            if (Abilities.hurt(player, player, target, 10f * charge, true)) {
                Abilities.blood(level, target);
                Abilities.sound(level, at, ModSounds.RIZE_PIERCE, 1.0f, 0.9f);
                Abilities.stun(target, charged ? 16 : 8);
                Impact.launch(player, target, player.method_5720(),
                        charged ? 1.55 : 1.05, charged ? 0.25 : 0.25);
                Impact.shake(player, charged ? 0.45f : 0.3f);
            }
        });
    }

    /**
     * The third combo blow: a crushing bite that cracks the ground.
     */
    static void crush(class_3222 player) {
        // A fixed 14-tick lock instead of busyTicks: busyTicks has no case for ATTACK_3 and would
        // return 0, leaving her unlocked.
        class_3218 level = begin(player, 14);
        Kagune.broadcastMotion(player, KaguneMotion.ATTACK_3);
        closeIn(player, 1, 4, 3.2);
        play(player, 1, ModSounds.RIZE_DRAW, 0.85f, 0.85f);
        play(player, 5, ModSounds.RIZE_SWING, 1.1f, 0.75f);
        // Shared with the tick-9 fallback, so the ground cracks at most once per crush, whether or
        // not anything was hit.
        boolean[] cracked = new boolean[1];
        // The strike can report the same target at several ticks. The entity id set lets each
        // target be hit once.
        IntSet once = new IntOpenHashSet();
        NishikiReach.strike(player, WHO, "attack_3", null, (target, index, at) -> {
            if (!once.add(target.method_5628())) return;
            Abilities.breakGuard(level, target);
            if (Abilities.hurt(player, player, target, 12.5f, true)) {
                chomp(player, target, at, 0.9f);
                wound(player, target);
                Abilities.stun(target, 12);
                // Only targets with gap below 2 are floored; the others are only stunned.
                if (gap(player, target) < 2) Knockdown.floor(target, 18);
                if (!cracked[0]) {
                    cracked[0] = true;
                    smash(player, at, 0.85f);
                }
            }
        });
        // on a miss the ground still cracks ahead of her
        later(player, 9, () -> {
            if (!cracked[0]) {
                cracked[0] = true;
                class_243 ahead = player.method_19538().method_1019(KakujaAbilities.flatAhead(player).method_1021(2.0));
                smash(player, ahead, 0.7f);
            }
        });
    }

    /**
     * Her maw's defence: projectiles are eaten for RC, and a melee attacker
     * right after she raised her guard is answered with a counter bite.
     *
     * @return whether the maw defended
     */
    static boolean guards(class_3222 player, class_1282 source, float amount) {
        class_3218 level = player.method_51469();
        if (source.method_5526() instanceof class_1676 shot) {
            // The cost is 45% of the damage, at least 1.5 RC: 10 damage costs 4.5, 2 damage costs
            // 1.5. Free RC skips the cost. If she cannot pay, the shot lands as normal.
            float eatCost = Math.max(1.5f, amount * 0.45f);
            if (!Kagune.freeRc(player) && !Kagune.data(player).tryConsumeRc(eatCost)) return false;
            shot.method_31472();
            Abilities.sound(level, player.method_19538().method_1031(0, 1.2, 0), ModSounds.RIZE_BITE, 0.9f, 1.2f);
            Kagune.broadcastMotion(player, KaguneMotion.GUARD_HIT);
            Impact.shake(player, 0.1f);
            return true;
        }
        long now = player.method_37908().method_8510();
        // A counter needs a guard raised within the last 6 ticks, a living attacker, and her not
        // being locked. Past that point it counts as defended even if the bite hits nothing.
        if (now - Kagune.data(player).blockShownAt() > 6) return false;
        if (!(source.method_5529() instanceof class_1309) || busy(player)) return false;
        begin(player, busyTicks(KaguneMotion.MAW_COUNTER));
        Abilities.sound(level, player.method_19538(), ModSounds.RIZE_COUNTER, 1.0f, 1.0f);
        Kagune.broadcastMotion(player, KaguneMotion.MAW_COUNTER);
        boolean[] bit = new boolean[1];
        NishikiReach.strike(player, WHO, "maw_counter", null, (target, index, at) -> {
            // A target whose damage is refused does not use up the counter; the next one reported
            // may take it.
            if (bit[0] || !answer(player, target, at)) return;
            bit[0] = true;
        });
        return true;
    }

    /**
     * The counter bite: damage, wound, stun and a throw away from her.
     */
    private static boolean answer(class_3222 player, class_1309 target, class_243 at) {
        if (!Abilities.hurt(player, player, target, 8.5f, true)) return false;
        chomp(player, target, at, 0.8f);
        wound(player, target);
        Abilities.stun(target, 12);
        class_243 out = new class_243(target.method_23317() - player.method_23317(), 0, target.method_23321() - player.method_23321());
        // With the target directly on top of her, the zero vector has no direction, so she throws
        // along her facing.
        Impact.launch(player, target, out.method_1027() < 1.0E-4 ? KakujaAbilities.flatAhead(player) : out.method_1029(), 0.7, 0.20);
        return true;
    }

    /**
     * Pressing the ram again spits out what she holds.
     *
     * @return whether the press was consumed
     */
    static boolean followUp(class_3222 player, Abilities.Def def) {
        // The held body has priority over a mouthful. Any other press is only swallowed while she
        // is locked into a move.
        if (def.id().equals("kakuja_rize_ram") && swallowed(player) != null) {
            spitOut(player);
            return true;
        }
        if (def.id().equals("kakuja_rize_ram") && MOUTHFUL.containsKey(player.method_5667())) {
            spitThing(player);
            return true;
        }
        return busy(player);
    }

    /**
     * The swallow: an edible target is held in the maw and chewed until the
     * hold ends, she is hurt, or it is spat out; an inedible one is bitten
     * and thrown or refused. With nothing caught she may swallow TNT or an item.
     */
    static void swallow(class_3222 player) {
        class_3218 level = begin(player, busyTicks(KaguneMotion.MAW_RAM));
        String move = "maw_swallow";
        play(player, 1, ModSounds.RIZE_GAPE, 0.9f, 1.0f);
        play(player, 5, ModSounds.RIZE_SWING, 1.0f, 0.8f);
        class_1309[] caught = new class_1309[1];
        boolean[] bit = new boolean[1];
        int[] kept = new int[1];
        NishikiReach.strike(player, WHO, move, null, (target, index, at) -> {
            // Only the first reported target counts, and none while a body is already held. bit is
            // set before the edible test, so an inedible first target also uses up the bite and
            // nothing else can be caught.
            if (bit[0] || INSIDE.containsKey(player.method_5667())) return;
            bit[0] = true;
            if (!edible(player, target)) {
                Abilities.breakGuard(level, target);
                Abilities.hurt(player, player, target, 9.5f, true);
                // refuse calls begin again, so its 18-tick lock replaces this move's 16.
                if (gap(player, target) >= 2) {
                    refuse(player, target);
                    return;
                }
                chomp(player, target, at, 0.65f);
                Abilities.stun(target, 10);
                Impact.launch(player, target, KakujaAbilities.flatAhead(player), 0.85, 0.25);
                return;
            }
            Abilities.hurtAlive(player, player, target, 4f, true);
            // The 4-damage bite may kill; a dead or removed target is then not held.
            if (target.method_31481() || !target.method_5805()) {
                // the bite finished it: nothing to hold
                chomp(player, target, at, 1.0f);
                return;
            }
            caught[0] = target;
            // how long she holds it, shorter for players
            kept[0] = span(gap(player, target), 60, 60, 30, 0);
            if (target instanceof class_1657) kept[0] = Math.min(kept[0], 40);
            chomp(player, target, at, 1.0f);
            play(player, 5, ModSounds.RIZE_GULP, 1.1f, 0.95f);
            INSIDE.put(player.method_5667(), target);
        });
        // Life at the start of the move. The hold breaks once she is 8 or more below it; see
        // beaten.
        float before = life(player);
        Tasks.schedule(level, (world, age) -> {
            class_1309 t = caught[0];
            if (t == null) {
                // nothing caught: try to swallow TNT or an item at the jaw
                if (age >= 6 && age <= 10 && !bit[0] && inForm(player, level)) {
                    class_243 mouth = maw(player, move, age);
                    bit[0] = mouth != null && swallowThing(player, mouth);
                }
                return age >= 14;
            }
            // Identity check. spitOut and forget remove the entry themselves, so this task then
            // ends without revealing or freeing the body a second time.
            if (INSIDE.get(player.method_5667()) != t) return true; // already released
            if (!inForm(player, level) || !t.method_5805() || t.method_31481() || beaten(player, before)) {
                INSIDE.remove(player.method_5667());
                reveal(t);
                freed(t);
                if (inForm(player, level))
                    Kagune.broadcastMotion(player, KaguneMotion.MAW_RETURN);
                return true;
            }
            if (age >= 10 + kept[0]) {
                spitOut(player);
                return true;
            }
            // Re-applied every tick with a 6-tick duration, so the effect lapses shortly after the
            // hold ends.
            player.method_6092(new class_1293(class_1294.field_5909, 6, 1, false, false, false));
            player.method_5728(false);
            // hold the body up beside and ahead of her
            class_243 look = KakujaAbilities.flatAhead(player);
            // The offset is 0.55 to the side and 0.2 back along her facing, at 1.3 up. Facing +z
            // (look 0,0,1), it is (0.55, 1.3, -0.2).
            carry(player, t, player.method_19538().method_1031(
                    0.55 * look.field_1350 - 0.2 * look.field_1352, 1.3,
                    -0.55 * look.field_1352 - 0.2 * look.field_1350));
            // Invisible while held. reveal sets the flag back from the body's own effects.
            t.method_5648(true);
            // Reset every tick so the carried body builds up no fall distance.
            t.field_6017 = 0;
            // Renewed each tick. Damage from the held body counts as handless for up to 4 ticks
            // after release.
            bite(t, 4);
            // A 12-tick stun every 10 ticks overlaps, so there is no gap. The chew deals 2 damage
            // at ages 19, 39, 59 and so on.
            if (age % 10 == 0) Abilities.stun(t, 12);
            if (age % 20 == 19 && Abilities.hurtAlive(player, player, t, 2f, false))
                Abilities.sound(level, chest(t), ModSounds.RIZE_CHEW, 0.9f, 1.0f);
            return false;
        });
    }

    /**
     * Who she is holding, while she is holding them.
     */
    public static class_1309 swallowed(class_3222 player) {
        class_1309 t = INSIDE.get(player.method_5667());
        // A dead body still in the map reads as nothing held.
        return t != null && t.method_5805() ? t : null;
    }

    /**
     * Is this a body in a maw, hurt by anyone other than its holder?
     */
    public static boolean inside(class_1309 entity, class_1282 source) {
        // Returns true for damage with no attacking entity too, since that cannot be the holder's.
        if (INSIDE.isEmpty()) return false;
        for (Map.Entry<UUID, class_1309> e : INSIDE.entrySet())
            if (e.getValue() == entity)
                return source.method_5529() == null || !source.method_5529().method_5667().equals(e.getKey());
        return false;
    }

    private static boolean person(class_1309 e) {
        return e instanceof class_1657 || e instanceof KaguneBearer || e instanceof InvestigatorEntity
                || e instanceof CitizenEntity || e instanceof class_3988 || e instanceof class_1543;
    }

    /**
     * Can she swallow the target whole?
     */
    static boolean edible(class_3222 player, class_1309 target) {
        int gap = gap(player, target);
        if (gap > 0) return false;
        int rank = rank(player);
        if (gap == 0) return rank >= GhoulRating.SS.ordinal() && Knockdown.down(target);
        return true;
    }

    /**
     * Swallows one primed TNT or dropped item near the jaw; it is spat out
     * after three seconds, or dropped if she has left the form.
     */
    private static boolean swallowThing(class_3222 player, class_243 at) {
        class_3218 level = player.method_51469();
        for (class_1297 e : level.method_8333(player, new class_238(at, at).method_1014(1.1),
                candidate -> candidate.method_5805() && (candidate instanceof class_1541 || candidate instanceof class_1542))) {
            // Each swallow gets its own marker object. The 60-tick timeout compares by identity,
            // so it only acts on the mouthful it was set for. The loop returns on the first
            // candidate, so she takes at most one thing.
            Object thing = e instanceof class_1542 item ? item.method_6983().method_7972() : new int[]{1};
            e.method_31472();
            MOUTHFUL.put(player.method_5667(), thing);
            Abilities.sound(level, at, ModSounds.RIZE_SNAP, 0.9f, 1.1f);
            play(player, 5, ModSounds.RIZE_GULP, 0.8f, 1.15f);
            Impact.shake(player, 0.15f);
            Tasks.later(level, 60, () -> {
                if (MOUTHFUL.get(player.method_5667()) != thing) return;
                if (inForm(player, level)) spitThing(player);
                else dropMouthful(player);
            });
            return true;
        }
        return false;
    }

    /**
     * Spits the mouthful along her look: the item, or a freshly primed TNT.
     */
    private static void spitThing(class_3222 player) {
        // Removed before anything else, so a second press and the timeout cannot both spit the
        // same thing.
        Object thing = MOUTHFUL.remove(player.method_5667());
        if (thing == null) return;
        class_3218 level = begin(player, 10);
        Kagune.broadcastMotion(player, KaguneMotion.MAW_LAND);
        class_243 from = player.method_19538().method_1019(KakujaAbilities.flatAhead(player).method_1021(1.1))
                .method_1031(0, 1.5, 0);
        class_243 speed = player.method_5720().method_1021(1.3).method_1031(0, 0.15, 0);
        Abilities.sound(level, from, ModSounds.RIZE_SLING, 1.0f, 0.9f);
        if (thing instanceof class_1799 stack) {
            class_1542 item = new class_1542(level, from.field_1352, from.field_1351, from.field_1350, stack);
            item.method_18799(speed);
            // A 10-tick pickup delay, so she does not take the item straight back.
            item.method_6982(10);
            level.method_8649(item);
            return;
        }
        class_1541 tnt = new class_1541(level, from.field_1352, from.field_1351, from.field_1350, player);
        // A 60-tick fuse while flying. The task below cuts it to 1 once the TNT lands or hits a
        // wall.
        tnt.method_6967(60);
        tnt.method_18799(speed);
        level.method_8649(tnt);
        // the TNT goes off almost at once when it lands or hits a wall
        Tasks.schedule(level, (world, age) -> {
            // Skips the first two ticks, while it is still leaving her. fuse > 1 keeps the fuse
            // from ever being lengthened.
            if (age > 2 && (tnt.method_24828() || tnt.field_5976) && tnt.method_6969() > 1) tnt.method_6967(1);
            // Stops watching once the TNT is gone or after 60 ticks.
            return !tnt.method_5805() || age > 60;
        });
    }

    /**
     * Drops the mouthful at her feet.
     */
    private static void dropMouthful(class_3222 player) {
        Object thing = MOUTHFUL.remove(player.method_5667());
        if (thing == null) return;
        class_3218 level = player.method_51469();
        if (thing instanceof class_1799 stack) {
            level.method_8649(new class_1542(level, player.method_23317(), player.method_23318(), player.method_23321(),
                    stack));
        } else {
            class_1541 tnt = new class_1541(level, player.method_23317(), player.method_23318(), player.method_23321(),
                    player);
            // A dropped TNT gets a 20-tick fuse.
            tnt.method_6967(20);
            level.method_8649(tnt);
        }
    }

    /**
     * The target's strength as a rating ordinal: ghoul level for ghouls,
     * rank for investigators, otherwise by maximum health.
     */
    public static int might(class_1309 e) {
        // A non-ghoul player gives -1. The investigator switch is exhaustive without a default, so
        // a new rank will not compile until it is mapped here.
        if (e instanceof class_3222 p) {
            GhoulData data = Kagune.data(p);
            return data.isGhoul() ? GhoulRating.forLevel(data.getLevel()).ordinal() : -1;
        }
        if (e instanceof KaguneBearer bearer)
            return GhoulRating.forLevel(bearer.kaguneLevel()).ordinal();
        if (e instanceof InvestigatorEntity investigator)
            return switch (investigator.getRank()) {
                case RANK_3, RANK_2 -> 0;
                case RANK_1 -> 1;
                case FIRST_CLASS -> 2;
                case ASSOCIATE_SPECIAL -> 3;
                case SPECIAL -> 4;
            };
        float health = e.method_6063();
        // Maximum health: up to 30 → -1, up to 60 → 1, up to 80 → 3, above → 9. So 20 → -1, 100 →
        // 9.
        return health <= 30f ? -1 : health <= 60f ? 1 : health <= 80f ? 3 : 9;
    }

    /**
     * Makes the body visible again unless it has invisibility.
     */
    private static void reveal(class_1309 t) {
        // The invisible flag follows the body's own effect, so a body already invisible stays so.
        t.method_5648(t.method_6059(class_1294.field_5905));
    }

    /**
     * Spits the held body toward where she looks; on landing it takes
     * damage, is knocked down and hurts those around it. A creeper explodes.
     */
    static void spitOut(class_3222 player) {
        // Removed first, so the hold task sees the entry gone and stops.
        class_1309 t = INSIDE.remove(player.method_5667());
        if (t == null || !t.method_5805()) return;
        class_3218 level = player.method_51469();
        begin(player, busyTicks(KaguneMotion.MAW_LAND));
        Kagune.broadcastMotion(player, KaguneMotion.MAW_LAND);
        play(player, 1, ModSounds.RIZE_GAPE, 0.9f, 1.2f);
        class_243 eye = player.method_33571();
        class_243 end = eye.method_1019(player.method_5720().method_1021(16.0));
        class_3965 aim = level.method_17742(new class_3959(eye, end,
                class_3959.class_3960.field_17558, class_3959.class_242.field_1348, player));
        class_243 to = aim.method_17783() == class_239.class_240.field_1333 ? end : aim.method_17784();
        class_243 look = KakujaAbilities.flatAhead(player);
        class_243 from = player.method_19538().method_1019(look.method_1021(1.1)).method_1031(0, 1.5, 0);
        // She moves the body to the spit point before setting its speed, so the throw starts from
        // there.
        carry(player, t, from);
        reveal(t);
        freed(t);
        Abilities.stun(t, 20);
        double dx = to.field_1352 - from.field_1352, dz = to.field_1350 - from.field_1350, dy = to.field_1351 - from.field_1351;
        // Ticks of flight are the horizontal distance / 1.5, at least 5: 12 blocks → 8 ticks.
        double flight = Math.max(5, Math.sqrt(dx * dx + dz * dz) / 1.5); // ticks: longer throw flies longer
        // The 0.04·f² term adds lift against the fall over f ticks. Horizontal speed is scaled by
        // 1.1. With dy = 0 and f = 8, vy = 0.32.
        t.method_18800(dx / flight * 1.1, (dy + 0.04 * flight * flight) / flight, dz / flight * 1.1);
        t.field_6037 = true;
        t.field_6017 = 0; // no fall damage from the throw
        Abilities.sound(level, from, ModSounds.RIZE_SLING, 1.1f, 0.8f);
        level.method_14199(class_2398.field_11202, from.field_1352, from.field_1351, from.field_1350, 18, 0.25, 0.25, 0.25, 0.2);
        Impact.shake(player, 0.25f);
        // landing: on ground, against a wall, in water, or after 50 ticks
        Tasks.schedule(level, (world, age) -> {
            if (!t.method_5805() || t.method_31481()) return true;
            t.field_6017 = 0;
            // Contact is ignored for the first 2 ticks, so ground or wall touched at launch does
            // not end the flight. At 50 ticks it lands regardless.
            if (age < 3 || !(t.method_24828() || t.field_5976 || t.method_5799() || age >= 50)) return false;
            class_243 at = t.method_19538();
            if (t instanceof CitizenEntity ? Abilities.hurtAlive(player, player, t, 7f, true)
                    : Abilities.hurt(player, player, t, 7f, true))
                Abilities.blood(level, t);
            Knockdown.floor(t, 18);
            Abilities.stun(t, 14);
            Abilities.sound(level, at, ModSounds.RIZE_BITE, 0.8f, 0.6f);
            dust(level, at, 22);
            // The splash reaches 2.2 around the body's box and leaves out the thrown body itself.
            for (class_1309 near : level.method_8390(class_1309.class, t.method_5829().method_1014(2.2),
                    e -> e != t && Abilities.canHit(player, e))) {
                if (Abilities.hurt(player, player, near, 5.5f, true)) {
                    Knockdown.floor(near, 14);
                    Impact.launch(player, near, near.method_19538().method_1020(at), 0.7, 0.25);
                }
            }
            if (t instanceof class_1548 creeper) {
                creeper.method_31472();
                // The body is discarded before the explosion of power 3 at the landing point.
                level.method_8437(creeper, at.field_1352, at.field_1351, at.field_1350, 3f, class_1937.class_7867.field_40890);
            }
            return true;
        });
    }

    /**
     * A lashing sweep: small targets are pulled in, others thrown off; loose
     * items nearby are drawn to her afterwards.
     */
    static void lash(class_3222 player) {
        class_3218 level = begin(player, busyTicks(KaguneMotion.MAW_LASH));
        play(player, 2, ModSounds.RIZE_DRAW, 0.8f, 0.85f);
        play(player, 7, ModSounds.RIZE_LASH, 1.1f, 1.0f);
        IntSet once = new IntOpenHashSet();
        NishikiReach.strike(player, WHO, "maw_lash", null, (target, index, at) -> {
            // The id is added before hurt is tried, so a target whose damage was refused is not
            // retried later in the sweep.
            if (!once.add(target.method_5628()) || !Abilities.hurt(player, player, target, 10f, true)) return;
            Abilities.sound(level, at, ModSounds.RIZE_PIERCE, 1.0f, 0.75f);
            Impact.shake(player, 0.28f);
            class_243 out = new class_243(target.method_23317() - player.method_23317(), 0,
                    target.method_23321() - player.method_23321());
            if (small(target)) {
                drawIn(player, target);
                Abilities.stun(target, 14);
                return;
            }
            // With zero horizontal offset, she throws along her facing.
            Impact.launch(player, target, out.method_1027() < 1.0E-4
                    ? KakujaAbilities.flatAhead(player) : out.method_1029(), 1.15, 0.28);
            if (gap(player, target) < 2) Knockdown.floor(target, 16);
            else Abilities.stun(target, 10);
        });
        later(player, 10, () -> {
            for (class_1542 item : level.method_18467(class_1542.class,
                    player.method_5829().method_1009(4.0, 1.5, 4.0))) {
                drawIn(player, item);
                item.method_6982(0);
            }
        });
    }

    /**
     * A small non-player body.
     */
    private static boolean small(class_1309 target) {
        // Area of the side profile: width × height below 0.85.
        return !(target instanceof class_1657) && target.method_17681() * target.method_17682() < 0.85f;
    }

    /**
     * Pulls one thing to a point just ahead of her.
     */
    private static void drawIn(class_3222 player, class_1297 e) {
        class_243 to = player.method_19538()
                .method_1019(KakujaAbilities.flatAhead(player).method_1021(0.9))
                .method_1020(e.method_19538());
        // The distance is floored at 0.2 so the division stays bounded. Speed is 0.16·d + 0.1,
        // capped at 0.85: d = 3 → 0.58, d = 5 → 0.85. Lift is always 0.22.
        double d = Math.max(0.2, to.method_37267());
        double speed = Math.min(0.85, 0.16 * d + 0.1);
        e.method_18800(to.field_1352 / d * speed, 0.22, to.field_1350 / d * speed);
        e.field_6037 = true;
        e.field_6007 = true;
    }

    /**
     * A bite into the block she looks at, or the floor ahead: a takeable
     * block is torn out (or only cracked when she may not break it) and
     * spat as a falling block.
     */
    static void gouge(class_3222 player) {
        class_3218 level = begin(player, busyTicks(KaguneMotion.MAW_REAP));
        String move = "maw_gouge";
        play(player, 4, ModSounds.RIZE_SWING, 0.9f, 0.85f);
        IntSet once = new IntOpenHashSet();
        NishikiReach.strike(player, WHO, move, null, (target, index, hitAt) -> {
            if (!once.add(target.method_5628()) || !Abilities.hurt(player, player, target, 7f, true)) return;
            chomp(player, target, hitAt, 0.6f);
            Abilities.stun(target, 10);
        });
        // the block in her sight within 6 blocks, else the floor ahead
        class_243 eye = player.method_33571();
        class_3965 seen = level.method_17742(new class_3959(eye,
                eye.method_1019(player.method_5720().method_1021(6.0)),
                class_3959.class_3960.field_17559, class_3959.class_242.field_1348, player));
        class_2338 pos = null;
        if (seen.method_17783() == class_239.class_240.field_1332)
            pos = seen.method_17777().method_10062();
        else {
            class_243 floor = ground(player, player.method_19538()
                    .method_1019(KakujaAbilities.flatAhead(player).method_1021(2.5))
                    .method_1031(0, 0.6, 0));
            if (floor != null)
                pos = class_2338.method_49637(floor.field_1352, floor.field_1351 - 0.5, floor.field_1350);
        }
        if (pos == null) return;
        class_2338 at = pos;
        class_243 c = class_243.method_24953(at);
        later(player, 4, () -> Kagune.broadcastHook(player, c.method_1031(0, 0.3, 0), 10));
        // Set only when the block passed takeable. Where the game rule or her permissions keep it
        // in place, the block stays and a copy of its state is still spat.
        class_2680[] taken = new class_2680[1];
        later(player, 9, () -> {
            class_2680 state = level.method_8320(at);
            // Re-read at tick 9, since the block may have changed after she aimed.
            if (!inForm(player, level) || state.method_26215()) return;
            level.method_14199(new class_2388(class_2398.field_11217, state),
                    c.field_1352, c.field_1351 + 0.5, c.field_1350, 36, 0.4, 0.3, 0.4, 0.15);
            level.method_8396(null, at, state.method_26231().method_10595(),
                    class_3419.field_15248, 1.2f, 0.7f);
            Impact.shake(player, 0.3f);
            if (!takeable(level, at)) {
                Abilities.sound(level, c, ModSounds.RIZE_SNAP, 0.9f, 0.8f);
                Abilities.crack(level, c, 0.9, 18);
                return;
            }
            Abilities.sound(level, c, ModSounds.RIZE_TEAR, 0.9f, 0.8f);
            // the block is only removed where the game rule and her permissions allow it
            if (level.method_8450().method_8355(class_1928.field_19388)
                    && player.method_7294() && level.method_8505(player, at))
                level.method_8650(at, false);
            else Abilities.crack(level, c, 1.0, 24);
            taken[0] = state;
            // Shown for 15 ticks, covering the gap until the spit at tick 23. A hold of 0 clears
            // it when she has left the form.
            hold(player, state, 15);
        });
        // spawn the taken block as a falling block at the jaw and spit it
        later(player, 23, () -> {
            if (taken[0] == null) return;
            if (!inForm(player, level)) { hold(player, taken[0], 0); return; }
            class_243 fromClip = maw(player, move, 23);
            class_243 from = fromClip != null ? fromClip
                    : player.method_33571().method_1019(player.method_5720().method_1021(1.5));
            // The falling block is built from a tag so that it drops no item.
            class_2487 tag = new class_2487();
            tag.method_10566("BlockState", class_2512.method_10686(taken[0]));
            tag.method_10569("Time", 1);
            tag.method_10556("DropItem", false);
            tag.method_10556("CancelDrop", true);
            class_1540 e = class_1299.field_6089.method_5883(level);
            // The entity type may fail to create one; then nothing is spat.
            if (e == null) return;
            e.method_5651(tag);
            // Half a block under the jaw point.
            e.method_5808(from.field_1352, from.field_1351 - 0.5, from.field_1350, 0f, 0f);
            e.method_5875(true);
            level.method_8649(e);
            spit(player, e);
        });
    }

    /**
     * Tells her and the players tracking her which block she holds, and for how long.
     */
    private static void hold(class_3222 player, class_2680 state, int ticks) {
        RizeHoldPayload payload = new RizeHoldPayload(player.method_5628(), class_2248.method_9507(state), ticks);
        ServerPlayNetworking.send(player, payload);
        for (class_3222 other : PlayerLookup.tracking(player)) ServerPlayNetworking.send(other, payload);
    }

    /**
     * Flies the block toward where she looks; it shatters on the first body
     * it hits, on a wall, or after 24 blocks.
     */
    private static void spit(class_3222 player, class_1540 rock) {
        class_3218 level = player.method_51469();
        class_243 eye = player.method_33571();
        class_3965 hit = level.method_17742(new class_3959(eye,
                eye.method_1019(player.method_5720().method_1021(24.0)),
                class_3959.class_3960.field_17558, class_3959.class_242.field_1348, player));
        class_243 goal = hit.method_17783() == class_239.class_240.field_1333
                ? eye.method_1019(player.method_5720().method_1021(24.0)) : hit.method_17784();
        class_243 dir = goal.method_1020(rock.method_5829().method_1005()).method_1029();
        Abilities.sound(level, rock.method_19538(), ModSounds.RIZE_SLING, 1.1f, 0.8f);
        Impact.shake(player, 0.3f);
        // Fixed speed. Range ends at the first age with age × 1.55 ≥ 24: age 16 (24.8).
        double speed = 1.55; // blocks per tick
        Tasks.schedule(level, (world, age) -> {
            if (!rock.method_5805()) return true;
            class_243 c = rock.method_5829().method_1005();
            class_243 step = dir.method_1021(speed);
            // Candidates near the middle of this tick's step. A hit needs the step segment to
            // cross the box grown by 0.45, or the centre to be inside it already. The first such
            // body shatters the block, even if its damage was refused.
            for (class_1309 target : Abilities.around(player, c.method_1019(step.method_1021(0.5)), 2.2)) {
                if (target.method_5829().method_1014(0.45).method_992(c, c.method_1019(step)).isEmpty()
                        && !target.method_5829().method_1014(0.45).method_1006(c)) continue;
                if (Abilities.hurt(player, player, target, 11.5f, true)) {
                    Abilities.blood(level, target);
                    Abilities.stun(target, 14);
                    Impact.launch(player, target, dir, 0.9, 0.2);
                }
                shatter(level, rock);
                return true;
            }
            class_3965 wall = level.method_17742(new class_3959(c, c.method_1019(step),
                    class_3959.class_3960.field_17558, class_3959.class_242.field_1348, rock));
            if (wall.method_17783() != class_239.class_240.field_1333 || age * speed >= 24) {
                shatter(level, rock);
                return true;
            }
            // Velocity is re-set every tick, so the block flies straight at a constant speed.
            rock.method_18799(step);
            rock.field_6037 = true;
            rock.field_6007 = true;
            return false;
        });
    }

    /**
     * Breaks the flying block apart with particles and its break sound.
     */
    private static void shatter(class_3218 level, class_1540 rock) {
        class_243 c = rock.method_5829().method_1005();
        level.method_14199(new class_2388(class_2398.field_11217, rock.method_6962()),
                c.field_1352, c.field_1351, c.field_1350, 34, 0.35, 0.35, 0.35, 0.12);
        level.method_43128(null, c.field_1352, c.field_1351, c.field_1350,
                rock.method_6962().method_26231().method_10595(), class_3419.field_15248, 1.2f, 0.8f);
        rock.method_31472();
    }

    /**
     * Whether the jaw can tear the block out: a full cube without block
     * entity or fluid, with hardness from 0 to 3.
     */
    private static boolean takeable(class_3218 level, class_2338 pos) {
        class_2680 state = level.method_8320(pos);
        // Negative hardness is excluded by hard >= 0.
        float hard = state.method_26214(level, pos);
        return !state.method_26215() && !state.method_31709()
                && state.method_26227().method_15769()
                && hard >= 0f && hard <= 3f
                && state.method_26234(level, pos);
    }

    /**
     * Burrows ahead of her and bursts out of the ground at the destination,
     * biting and tossing those standing over it.
     */
    static void ambush(class_3222 player) {
        // Timeline: 9 burrow and pick a spot, 10–17 crack the path, 13–17 open the destination, 18
        // burst, 27 settle. A null spot at 9 turns every later step into nothing.
        class_3218 level = begin(player, busyTicks(KaguneMotion.MAW_AMBUSH));
        play(player, 1, ModSounds.RIZE_GAPE, 0.8f, 0.85f);
        class_243[] spot = new class_243[1];
        class_243[] start = new class_243[1];
        later(player, 9, () -> {
            class_243 at = burrow(player);
            start[0] = player.method_19538();
            class_243 hole = ground(player, player.method_19538().method_1019(KakujaAbilities.flatAhead(player).method_1021(1.0)).method_1031(0, 0.5, 0));
            if (hole != null) dust(level, hole, 18);
            Abilities.sound(level, player.method_19538(), ModSounds.RIZE_BURROW, 1.0f, 1.0f);
            spot[0] = at;
            if (at != null) {
                Kagune.broadcastHook(player, at, 24);
                Abilities.sound(level, at, ModSounds.RIZE_BURROW, 0.7f, 1.25f);
            }
        });
        // the tunnel cracks the ground along the line from start to destination
        for (int t = 10; t <= 17; t++) {
            int tick = t;
            later(player, t, () -> {
                if (spot[0] == null || start[0] == null) return;
                // Fraction (tick - 9)/8: 0.125 at 10 up to 0.875 at 17. The probe starts 0.6 above
                // the higher of path and destination.
                class_243 on = start[0].method_35590(spot[0], (tick - 9) / 8.0);
                class_243 floor = ground(player, new class_243(on.field_1352,
                        Math.max(on.field_1351, spot[0].field_1351) + 0.6, on.field_1350));
                if (floor != null) {
                    dust(level, floor, 12);
                    // Cracks grow from 16 at tick 17 to 30 at tick 10. Sound plays on ticks 10,
                    // 12, 14, 16, with pitch rising 0.8 → 0.98.
                    Abilities.crack(level, floor, 0.45, 16 + 2 * (17 - tick));
                    if ((tick & 1) == 0)
                        Abilities.sound(level, floor, ModSounds.RIZE_BURROW, 0.55f, 0.8f + 0.06f * (tick - 10));
                }
                if (tick >= 13) { // the destination starts to break open
                    // The radius goes 0.6 → 1.6 and the dust 4 → 12 over ticks 13–17.
                    Abilities.crack(level, spot[0], 0.6 + 0.25 * (tick - 13), 10);
                    dust(level, spot[0], 4 + 2 * (tick - 13));
                }
            });
        }
        // the burst
        later(player, 18, () -> {
            class_243 at = spot[0];
            if (at == null) return;
            dust(level, at, 40);
            Abilities.crack(level, at, 1.7, 50);
            Abilities.sound(level, at, ModSounds.RIZE_BURST, 1.2f, 1.0f);
            Abilities.sound(level, at, ModSounds.RIZE_SNAP, 1.0f, 0.8f);
            Impact.shake(player, 0.3f);
            boolean tossed = false;
            // The body she is holding is left out of the burst.
            for (class_1309 victim : level.method_8390(class_1309.class,
                    new class_238(at, at).method_1009(1.5, 0.6, 1.5).method_1012(0, 2, 0),
                    e -> Abilities.canHit(player, e) && e != INSIDE.get(player.method_5667()))) {
                // only those within a circle around the burst
                double dx = victim.method_23317() - at.field_1352, dz = victim.method_23321() - at.field_1350;
                // A round reach of 1.05 plus half the victim's width: width 0.6 → 1.35.
                double r = 1.05 + victim.method_17681() * 0.5;
                if (dx * dx + dz * dz > r * r) continue;
                if (!Abilities.hurt(player, player, victim, 11.5f, true)) continue;
                chomp(player, victim, at.method_1031(0, 1, 0), 1.0f);
                wound(player, victim);
                if (light(victim)) { // light bodies are tossed up
                    victim.method_18800(dx * 0.1, 0.88, dz * 0.1);
                    victim.field_6037 = true;
                    victim.field_6007 = true;
                    Abilities.stun(victim, 14);
                    Knockdown.floor(victim, 22);
                }
                tossed = true;
            }
            if (tossed) Impact.shake(player, 0.3f);
        });
        later(player, 27, () -> {
            if (spot[0] == null) return;
            dust(level, spot[0], 14);
            Abilities.sound(level, spot[0], ModSounds.RIZE_BURROW, 0.6f, 1.1f);
        });
    }

    /**
     * The burrow destination: the nearest body along her look within 8
     * blocks, else the point she looks at, projected onto the ground 1.4 to
     * 8 blocks away.
     *
     * @return the surface point, or null when no ground is found
     */
    private static class_243 burrow(class_3222 player) {
        class_3218 level = player.method_51469();
        class_243 eye = player.method_33571();
        class_243 end = eye.method_1019(player.method_5720().method_1021(8.0));
        class_3965 wall = level.method_17742(new class_3959(eye, end,
                class_3959.class_3960.field_17558, class_3959.class_242.field_1348, player));
        class_243 stop = wall.method_17783() == class_239.class_240.field_1333 ? end : wall.method_17784();
        class_243 at = stop;
        double near = Double.MAX_VALUE;
        for (class_1309 e : level.method_8390(class_1309.class,
                player.method_5829().method_18804(stop.method_1020(eye)).method_1014(1.0),
                c -> c != player && c.method_5805() && !c.method_7325())) {
            Optional<class_243> hit = e.method_5829().method_1014(0.45).method_992(eye, stop);
            if (hit.isPresent() && hit.get().method_1025(eye) < near) {
                near = hit.get().method_1025(eye);
                at = e.method_19538().method_1031(0, 0.2, 0);
            }
        }
        // no body: step back off the wall she hit
        if (near == Double.MAX_VALUE && wall.method_17783() != class_239.class_240.field_1333)
            at = stop.method_1019(class_243.method_24954(wall.method_17780().method_10163()).method_1021(0.3));
        class_243 flat = new class_243(at.field_1352 - player.method_23317(), 0,
                at.field_1350 - player.method_23321());
        double d = flat.method_1033();
        class_243 dir = d < 1.0E-3 ? KakujaAbilities.flatAhead(player) : flat.method_1021(1.0 / d);
        // The direction is kept and the distance clamped to 1.4–8: a body 0.5 away gives a spot
        // 1.4 away. Below 0.001 she uses her facing.
        d = Math.clamp(d, 1.4, 8.0);
        class_243 top = new class_243(player.method_23317() + dir.field_1352 * d, at.field_1351,
                player.method_23321() + dir.field_1350 * d);
        // The ground is sought from 0.5 above the spot down to 6 below.
        class_3965 floor = level.method_17742(new class_3959(top.method_1031(0, 0.5, 0),
                top.method_1023(0, 6, 0), class_3959.class_3960.field_17558, class_3959.class_242.field_1348, player));
        return floor.method_17783() == class_239.class_240.field_1333 ? null : floor.method_17784();
    }

    /**
     * A flurry of six bites; the last breaks guard, wounds and throws, and
     * she lunges forward near the end.
     */
    static boolean flurry(class_3222 player) {
        // Unlike the other moves, this one checks the lock itself and reports refusal.
        if (busy(player)) return false;
        class_3218 level = begin(player, busyTicks(KaguneMotion.MAW_FLURRY));
        Kagune.broadcastMotion(player, KaguneMotion.MAW_FLURRY);
        // Bites at ticks 2, 6 … 22, then the lunge at 23. Index 5 is the last bite: five of 3
        // damage, then 8.5.
        for (int i = 0; i < 6; i++)
            play(player, 2 + 4 * i, ModSounds.RIZE_SWING, 0.7f, 1.0f + 0.05f * i);
        later(player, 23, () -> KakujaAbilities.drive(player, KakujaAbilities.flatAhead(player), 0.55, 0.0));
        NishikiReach.strike(player, WHO, "maw_flurry", null, (target, index, at) -> {
            boolean last = index == 5;
            if (last) Abilities.breakGuard(level, target);
            if (!Abilities.hurt(player, player, target, last ? 8.5f : 3.0f, true)) return;
            Abilities.blood(level, target);
            Abilities.sound(level, at, ModSounds.RIZE_BITE, 0.8f, 0.95f + 0.06f * index);
            Impact.shake(player, last ? 0.35f : 0.12f);
            Abilities.stun(target, last ? 12 : 4);
            if (last) {
                wound(player, target);
                Impact.launch(player, target, player.method_5720(), 1.05, 0.24);
            }
        });
        return true;
    }

    /**
     * Sounds and spittle of the kakuja awakening.
     */
    static void awaken(class_3218 level, class_3222 player) {
        Abilities.sound(level, player.method_19538(), ModSounds.HEARTBEAT, 1.2f, 0.8f);
        Abilities.sound(level, player.method_19538(), ModSounds.RIZE_KAKUJA_RELEASE, 1.2f, 1.0f);
        // spittle bursts behind her, rising over time
        for (int t : new int[]{2, 8, 16})
            Tasks.later(level, t, () -> {
                // This guard checks only life and kakuja, not level or usability as later does.
                if (!player.method_5805() || !Kagune.data(player).isKakujaActive()) return;
                class_243 back = player.method_19538()
                        .method_1019(KakujaAbilities.flatAhead(player).method_1021(-0.35))
                        .method_1031(0, 1.0 + t * 0.03, 0);
                spittle(level, back, 5 + t / 2);
            });
        Tasks.later(level, 26, () -> {
            if (!player.method_5805() || !Kagune.data(player).isKakujaActive()) return;
            Abilities.sound(level, player.method_19538(), ModSounds.RIZE_GAPE, 1.0f, 0.9f);
            Impact.shake(player, 0.25f);
        });
    }

    /**
     * The kakuja receding.
     */
    public static void recede(class_3222 player) {
        class_3218 level = player.method_51469();
        Kagune.broadcastMotion(player, KaguneMotion.MAW_RECEDE);
        Abilities.sound(level, player.method_19538(), ModSounds.RIZE_KAKUJA_RECEDE, 1.0f, 1.0f);
        for (int t : new int[]{9, 14, 19}) {
            Tasks.later(level, t, () -> {
                // This guard checks only that she is alive, since the form is already ending.
                if (!player.method_5805()) return;
                class_243 back = player.method_19538().method_1019(KakujaAbilities.flatAhead(player).method_1021(-0.35)).method_1031(0, 1.0, 0);
                spittle(level, back, 6);
            });
        }
    }

}
