/*
 * Runs server game tests for the half-kakuja moves of the TOUKA and NISHIKI ghoul kinds and for
 * the TSUKIYAMA remise. Each test builds a level-45 ghoul player at a fixed spot facing +z and
 * spawns a target a set distance ahead on the same line. It then schedules a cast at a chosen tick
 * and, some ticks later, asserts on the target's health, height, effects or nearby entities.
 * Shared builders (touka, nishikiKakuja, survivalPlayer, pig, living, barrageArena) make the
 * fixture, while castAt, cutsInFront, pvpBudget, nishikiNativeKick, nishikiNativeCheck and
 * nishikiHitsInFront hold the scheduled steps that many tests reuse with different moves and
 * distances. Most casts wait GROWN ticks so the form has finished growing. The helpers' final
 * steps drop the player's KaguneAttacks and Strikes state in a finally block.
 */
package com.bratavo.gametest;

import com.bratavo.BrataVo;
import com.bratavo.entity.FxMeshEntity;
import com.bratavo.entity.UkakuShardEntity;
import com.bratavo.ghoul.Abilities;
import com.bratavo.ghoul.Body;
import com.bratavo.ghoul.GhoulData;
import com.bratavo.ghoul.Kagune;
import com.bratavo.ghoul.KaguneAttacks;
import com.bratavo.ghoul.KaguneKind;
import com.bratavo.ghoul.KaguneMotion;
import com.bratavo.ghoul.Knockdown;
import com.bratavo.ghoul.Manoeuvres;
import com.bratavo.ghoul.MoveTiming;
import com.bratavo.ghoul.ScorpionReflex;
import com.bratavo.ghoul.Species;
import com.bratavo.ghoul.Strikes;
import com.bratavo.ghoul.ToukaKakuja;
import com.bratavo.mixin.ServerPlayerAccessor;
import com.mojang.authlib.GameProfile;

import io.netty.channel.embedded.EmbeddedChannel;

import java.util.Arrays;
import java.util.List;
import java.util.UUID;
import java.util.function.BiConsumer;

import net.fabricmc.fabric.api.gametest.v1.FabricGameTest;
import net.minecraft.class_1294;
import net.minecraft.class_1297;
import net.minecraft.class_1299;
import net.minecraft.class_1308;
import net.minecraft.class_1313;
import net.minecraft.class_1540;
import net.minecraft.class_1934;
import net.minecraft.class_2246;
import net.minecraft.class_2338;
import net.minecraft.class_238;
import net.minecraft.class_243;
import net.minecraft.class_2535;
import net.minecraft.class_2561;
import net.minecraft.class_2598;
import net.minecraft.class_3218;
import net.minecraft.class_3222;
import net.minecraft.class_4516;
import net.minecraft.class_5134;
import net.minecraft.class_6302;
import net.minecraft.class_8792;

/**
 * Server game tests for the half-kakuja moves of Touka and Nishiki, and for
 * Tsukiyama's remise.
 */
public class ToukaKakujaGameTests implements FabricGameTest {

    /** Transform, wake the kakuja, and wait through the form's growth. */
    private static final int GROWN = KaguneMotion.EVOLVE.duration() + 4;

    /** Clears the arena: a solid floor with open air above it, and no stray entities. */
    private static void barrageArena(class_4516 helper) {
        // The entity sweep box runs to 13 while the block loops stop at 12, so a mob standing
        // anywhere in the last cleared column is also caught.
        class_243 a = helper.method_35978(new class_243(-2, 0, -2));
        class_243 b = helper.method_35978(new class_243(13, 7, 13));
        for (class_1297 other : helper.method_35943().method_8335((class_1297) null, new class_238(a, b))) {
            // Only non-player entities in the box are removed, so a player that already exists
            // when this runs is kept.
            if (!(other instanceof class_3222)) other.method_31472();
        }
        // Lays field_10340 at y 0 and field_10124 in y 1 to 6 over x and z from -2 to 12. This
        // covers a 15 by 15 square around the spawn spots, which sit at x 2.5 or 9 and z up to 8.
        for (int x = -2; x <= 12; x++) {
            for (int z = -2; z <= 12; z++) {
                helper.method_35946(x, 0, z, class_2246.field_10340);
                for (int y = 1; y <= 6; y++) helper.method_35946(x, y, z, class_2246.field_10124);
            }
        }
    }

    /** A player joined through a connection, not the helper's mock player. */
    private static class_3222 survivalPlayer(class_4516 helper) {
        // Builds a server player that joins the way a client would, unlike the helper's mock
        // player; pvpBudget needs two of these to fight each other.
        class_8792 cookie = class_8792.method_53824(new GameProfile(UUID.randomUUID(), "touka-pvp"), false);
        class_3218 level = helper.method_35943();
        class_3222 player = new class_3222(level.method_8503(), level, cookie.comp_1959(), cookie.comp_1961());
        // Wrapping the connection in a Netty EmbeddedChannel gives it an in-memory channel, so the
        // player list can attach the player without a real socket.
        class_2535 connection = new class_2535(class_2598.field_11941);
        new EmbeddedChannel(connection);
        // Registers the player with the server's player list through this connection; leave must
        // undo this when the test ends.
        level.method_8503().method_3760().method_14570(connection, player, cookie);
        player.method_7336(class_1934.field_9215);
        return player;
    }

    /** Disconnects a player made by survivalPlayer, closing its channel and removing it from the server. */
    private static void leave(class_3222 player) {
        player.field_13987.method_52396(class_2561.method_43473());
    }

    /**
     * Shortcut for the helper's mock player; only the PvP helper asks for a connected one.
     */
    private static class_3222 touka(class_4516 helper) {
        return touka(helper, false);
    }

    /**
     * Makes a level-45 TOUKA ghoul at (2.5, 2, 1.5) with yaw 0, so it faces +z, and toggles the
     * half kakuja on; callers then wait GROWN ticks before casting. Target distances in these
     * tests are measured from this z of 1.5, so a target at pathZ 3.7 stands 2.2 blocks ahead.
     */
    private static class_3222 touka(class_4516 helper, boolean survival) {
        class_3222 player = survival ? survivalPlayer(helper) : helper.method_51891();
        player.method_7336(class_1934.field_9215);
        // Drop spawn invulnerability so incoming damage is not rejected.
        ((ServerPlayerAccessor) player).bratavo$setSpawnInvulnerableTime(0);

        GhoulData data = Kagune.data(player);
        data.setBorn(true);
        data.setSpecies(Species.GHOUL);
        data.setKind(KaguneKind.TOUKA);
        data.setLevel(45);
        data.setShadowUntil(0);
        data.setExhaustedUntil(0);
        data.clearCooldowns();

        class_243 at = helper.method_35978(new class_243(2.5, 2, 1.5));
        player.method_5808(at.field_1352, at.field_1351, at.field_1350, 0, 0);
        // Kakuja charge and RC are topped up only after release and a heat reset, and toggleKakuja
        // comes last, so both meters are full when it runs.
        Kagune.release(player);
        data.clearHeat();
        data.addKakuja(100);
        data.addRc(1000);
        Kagune.toggleKakuja(player);
        return player;
    }

    /**
     * Spawns a target at x 2.5 and the given z, on the player's line, and turns it to yaw 180 so
     * it faces back toward the player at z 1.5.
     */
    private static class_1308 pig(class_4516 helper, double pathZ) {
        class_1308 pig = (class_1308) helper.method_35963(class_1299.field_6071, new class_243(2.5, 2, pathZ));
        pig.method_5977(true);
        pig.method_5875(true);
        // Face back toward the player.
        pig.method_36456(180);
        pig.method_5847(180);
        return pig;
    }

    /**
     * Casts one named move at a mob made by living and hands the player and target to then 40
     * ticks after the cast. then holds the assertions, and the test succeeds only if then returns
     * without throwing.
     */
    private static void castAt(class_4516 helper, String move, double pathZ,
                               BiConsumer<class_3222, class_1308> then) {
        class_3222 player = touka(helper);
        class_1308 target = living(helper, pathZ);
        // Pitch uses only the vertical and z offsets because player and target share x 2.5.
        // Example: a chest 1.1 blocks below the eye and 1.5 blocks ahead gives -atan2(-1.1, 1.5),
        // about 36 degrees, looking down.
        class_243 eye = player.method_33571();
        class_243 chest = target.method_19538().method_1031(0, target.method_17682() * 0.6, 0);
        float pitch = (float) Math.toDegrees(-Math.atan2(chest.field_1351 - eye.field_1351,
            chest.field_1350 - eye.field_1350));
        player.method_36457(pitch);
        // Copying the pitch into field_6004 as well keeps both pitch fields equal, so the aim is
        // the same whichever one is read.
        player.field_6004 = pitch;

        helper.method_36003(GROWN, () -> {
            // Cooldowns and RC are reset again at the moment of the cast, so nothing spent during
            // the growth ticks can block it.
            GhoulData data = Kagune.data(player);
            data.clearCooldowns();
            data.addRc(1000);
            helper.method_46226(Abilities.cast(player, Abilities.slotOf(data, move)), move
                + " did not cast");
        });
        helper.method_36003(GROWN + 40, () -> {
            // The finally drops the player's KaguneAttacks and Strikes state even when then throws
            // an assertion error.
            try {
                then.accept(player, target);
                helper.method_36036();
            } finally {
                KaguneAttacks.forget(player);
                Strikes.forget(player);
            }
        });
    }

    /**
     * Checks that a move hurts a target pathZ - 1.5 blocks straight ahead. At GROWN it first
     * asserts that the form is awake and done growing, then casts, and it looks at the target 30
     * ticks later, or 46 ticks later for the whirl.
     */
    private static void cutsInFront(class_4516 helper, String move, double pathZ) {
        // The whirl needs a cleared arena around her.
        if (move.equals("kakuja_whirl")) barrageArena(helper);

        class_3222 player = touka(helper);
        class_1308 pig = pig(helper, pathZ);

        // Aim at the target's chest, as a player would.
        class_243 eye = player.method_33571();
        class_243 chest = pig.method_19538().method_1031(0, pig.method_17682() * 0.6, 0);
        float pitch = (float) Math.toDegrees(-Math.atan2(chest.field_1351 - eye.field_1351,
            chest.field_1350 - eye.field_1350));
        player.method_36457(pitch);
        player.field_6004 = pitch;

        helper.method_36003(GROWN, () -> {
            GhoulData data = Kagune.data(player);
            // The waking and growth asserts come before the cast, so a failure here points at the
            // form rather than at the move.
            helper.method_46226(data.isKakujaActive(), "the half kakuja did not wake");
            helper.method_49994(Kagune.kakujaGrowing(player), "still growing after " + GROWN + " ticks");
            data.clearCooldowns();
            data.addRc(1000);

            // The asserts take slotOf's result as the slot only when it is not negative, so a move
            // missing from the kit fails with its own message before cast is tried.
            int slot = Abilities.slotOf(data, move);
            helper.method_46226(slot >= 0, "no " + move + " in her kit");
            helper.method_46226(Abilities.cast(player, slot), move + " did not cast");
        });

        // The whirl takes longer to land than the other moves.
        int after = move.equals("kakuja_whirl") ? 26 + 20 : 30;
        // For the whirl the check comes at GROWN + 46, past the 44-tick whirl timing pinned by
        // toukaBarrageReadsLiveShotMarkers; the other moves are checked at GROWN + 30.
        helper.method_36003(GROWN + after, () -> {
            try {
                // The failure message counts FxMeshEntity instances within 16 blocks of the
                // target, which it calls moons, so a miss report shows whether the move's effect
                // entities appeared at all.
                helper.method_46226(pig.method_6032() < pig.method_6063(), move
                    + " never cut the target " + (pathZ - 1.5) + " blocks in front of her"
                    + " (moons in the level: " + helper.method_35943().method_8333((class_1297) null,
                        pig.method_5829().method_1014(16), e -> e instanceof FxMeshEntity).size() + ")");
                helper.method_36036();
            } finally {
                KaguneAttacks.forget(player);
                Strikes.forget(player);
            }
        });
    }

    @class_6302(method_35936 = "fabric-gametest-api-v1:empty", method_35932 = 120)
    public void toukaKakujaCrystalFanCutsClose(class_4516 helper) {
        // The crescent must cut a target 1.5 blocks ahead.
        cutsInFront(helper, "kakuja_crescent", 3.0);
    }

    /**
     * Places a mob the same way as pig but with entity type field_6077; castAt uses it as its
     * target.
     */
    private static class_1308 living(class_4516 helper, double pathZ) {
        class_1308 mob = (class_1308) helper.method_35963(class_1299.field_6077, new class_243(2.5, 2, pathZ));
        mob.method_5977(true);
        mob.method_5875(true);
        mob.method_36456(180);
        mob.method_5847(180);
        return mob;
    }

    @class_6302(method_35936 = "fabric-gametest-api-v1:empty", method_35932 = 140)
    public void toukaKakujaShinReapTripsAndChops(class_4516 helper) {
        // castAt hands the living mob to this lambda under the name pig. It must lose at least 8
        // health, and it must not carry field_5899, which the message calls poison.
        castAt(helper, "kakuja_crescent", 3.0, (player, pig) -> {
            helper.method_46226(pig.method_6032() <= pig.method_6063() - 8f,
                "Z must trip and then chop the one lying: " + pig.method_6032());
            helper.method_49994(pig.method_6059(class_1294.field_5899),
                "Touka v12 must not apply poison");
        });
    }

    @class_6302(method_35936 = "fabric-gametest-api-v1:empty", method_35932 = 140)
    public void toukaKakujaCagebreakBlitzCuts(class_4516 helper) {
        // Target 1.8 blocks ahead (3.3 - 1.5).
        cutsInFront(helper, "kakuja_hare", 3.3);
    }

    @class_6302(method_35936 = "fabric-gametest-api-v1:empty", method_35932 = 140)
    public void toukaKakujaScissorsThrowsTarget(class_4516 helper) {
        // Target 1.9 blocks ahead; any loss of health passes.
        castAt(helper, "kakuja_thorns", 3.4, (player, pig) -> {
            helper.method_46226(pig.method_6032() < pig.method_6063(), "C hurt nobody 3.4 blocks ahead");
        });
    }

    // ---- Barrage responsiveness --------------------------------------------

    @class_6302(method_35933 = "move_timing", method_35936 = "fabric-gametest-api-v1:empty")
    public void toukaBarrageReadsLiveShotMarkers(class_4516 helper) {
        // The whirl timing must be 44 ticks long with shot cues at ticks 8, 19 and 30. The other
        // barrage tests schedule around these numbers, for example a first-volley check at GROWN +
        // 9 and a final check at GROWN + 46.
        MoveTiming.Timing timing = MoveTiming.named("touka_half", "whirl");
        helper.method_46226(timing != null && timing.ticks() == 44
                && Arrays.equals(timing.cue("shot"), new int[] {8, 19, 30}),
            "Touka K must read all three exported Blockbench shot markers");
        helper.method_36036();
    }

    @class_6302(method_35933 = "toukaBarrageStaysVulnerable", method_35936 = "fabric-gametest-api-v1:empty", method_35932 = 160)
    public void toukaBarrageStaysVulnerable(class_4516 helper) {
        barrageArena(helper);
        class_3222 player = touka(helper);
        // Target 5.5 blocks ahead; here it mostly serves as the source of the hit on the player.
        class_1308 pig = pig(helper, 7);
        class_243 start = player.method_19538();
        // The cast comes at the fixed tick 70, and the incoming hit follows six ticks later, well
        // inside the 44-tick whirl.
        helper.method_36003(70, () -> {
            Kagune.data(player).addRc(1000);
            Kagune.data(player).clearCooldowns();
            helper.method_46226(Abilities.cast(player, Abilities.slotOf(Kagune.data(player), "kakuja_whirl")), "K did not cast");
        });
        helper.method_36003(76, () -> {
            // field_6008 is zeroed first so a timer left by an earlier hit cannot reject this one.
            // The assert needs the hit both accepted and shown as a real drop in health.
            player.field_6008 = 0;
            float before = player.method_6032();
            boolean hit = player.method_5643(player.method_48923().method_48812(pig), 4f);
            helper.method_46226(hit && player.method_6032() < before, "barrage prevented incoming damage");
        });
        // Tick 115 is 45 ticks after the cast, past the whirl's 44 ticks, and the caster must
        // still be less than one block from where she stood before it.
        helper.method_36003(115, () -> {
            helper.method_46226(player.method_19538().method_1022(start) < 1.0,
                "barrage moved its caster: " + player.method_19538().method_1022(start));
            helper.method_36036();
        });
    }

    @class_6302(method_35933 = "toukaBarrageRetargetsAndCapsEachVolley", method_35936 = "fabric-gametest-api-v1:empty", method_35932 = 150)
    public void toukaBarrageRetargetsAndCapsEachVolley(class_4516 helper) {
        barrageArena(helper);
        class_3222 player = touka(helper);
        // One target stands 6.5 blocks straight ahead and one sits 6.5 blocks to the side at x 9.
        // Both get 1000 maximum and current health, so no volley kills them and their losses can
        // be added up.
        class_1308 front = pig(helper, 8);
        class_1308 right = (class_1308) helper.method_35963(class_1299.field_6071, new class_243(9, 2, 1.5));
        for (class_1308 pig : List.of(front, right)) {
            pig.method_5977(true);
            pig.method_5875(true);
            pig.method_5996(class_5134.field_23716).method_6192(1000);
            pig.method_6033(1000);
        }
        helper.method_36003(GROWN, () -> {
            Kagune.data(player).clearCooldowns();
            Kagune.data(player).addRc(1000);
            // Both targets are refilled to 1000 right at the cast, so the sums below count only
            // the barrage; pitch 0 then aims level.
            front.method_6033(1000);
            right.method_6033(1000);
            player.method_36457(0);
            helper.method_46226(Abilities.cast(player, Abilities.slotOf(Kagune.data(player), "kakuja_whirl")), "K did not cast");
        });
        // Nine ticks after the cast, just past the first shot cue at 8, at least one shard owned
        // by the player with scarletVolley 1 must exist within 40 blocks of her.
        helper.method_36003(GROWN + 9, () -> helper.method_46226(!helper.method_35943()
            .method_8390(UkakuShardEntity.class, player.method_5829().method_1014(40),
                e -> e.method_24921() == player && e.scarletVolley() == 1).isEmpty(),
            "K never emitted its first physical volley"));
        // At GROWN + 15, between the first and second shot cues (8 and 19), she turns to yaw -90,
        // which faces +x where the side target stands; later volleys must follow this new facing.
        helper.method_36003(GROWN + 15, () -> {
            player.method_36456(-90);
            player.method_5847(-90);
        });
        helper.method_36003(GROWN + 46, () -> {
            helper.method_46226(front.method_6032() < 1000, "first volley missed the forward target");
            helper.method_46226(right.method_6032() < 1000, "later volleys ignored the new aim");
            // All the shards of one fan together may deal no more than one capped blow.
            float total = (2000 - front.method_6032()) - right.method_6032();
            // The cap is one blow of 14 scaled by the player's damage multiplier and by 1.35, plus
            // 0.01 for float error: with a multiplier of 1.0 it comes to 18.91.
            float cap = 14f * Kagune.data(player).damageMultiplier() * 1.35f + 0.01f;
            helper.method_46226(total <= cap,
                "all shards in a fan stacked full damage on one body: " + total + " cap=" + cap);
            helper.method_36036();
        });
    }

    /** Every shot of the fan must stop at a full-height wall. */
    @class_6302(method_35933 = "toukaBarrageStopsAtWall", method_35936 = "fabric-gametest-api-v1:empty", method_35932 = 150)
    public void toukaBarrageStopsAtWall(class_4516 helper) {
        barrageArena(helper);
        class_3222 player = touka(helper);
        class_1308 target = pig(helper, 8);
        // A wall of field_10340 fills z 5 across x -2 to 12 and y 1 to 6, the full open height of
        // the arena. It stands between the player at z 1.5 and the target at z 8.
        for (int x = -2; x <= 12; x++) {
            for (int y = 1; y <= 6; y++) helper.method_35946(x, y, 5, class_2246.field_10340);
        }
        helper.method_36003(GROWN, () -> {
            // The target is set to full health at the cast, so the equality check below measures
            // only the barrage.
            target.method_6033(target.method_6063());
            Kagune.data(player).clearCooldowns();
            Kagune.data(player).addRc(1000);
            helper.method_46226(Abilities.cast(player, Abilities.slotOf(Kagune.data(player), "kakuja_whirl")), "K did not cast");
        });
        helper.method_36003(GROWN + 46, () -> {
            // On failure the message adds the target's last damage source and its position, so a
            // hit through the wall can be told apart from other damage.
            helper.method_46226(target.method_6032() == target.method_6063(), "barrage hurt someone behind a solid wall: "
                + target.method_6032() + "/" + target.method_6063() + " source="
                + (target.method_6081() == null ? "none" : target.method_6081().method_5525())
                + " pos=" + target.method_19538());
            helper.method_36036();
        });
    }

    /**
     * Another deliberate action cancels the remaining physical volleys: no
     * later volley is fired after it.
     */
    @class_6302(method_35933 = "toukaBarrageCancelsOnAnotherAction", method_35936 = "fabric-gametest-api-v1:empty", method_35932 = 150)
    public void toukaBarrageCancelsOnAnotherAction(class_4516 helper) {
        barrageArena(helper);
        class_3222 player = touka(helper);
        helper.method_36003(GROWN, () -> {
            Kagune.data(player).clearCooldowns();
            Kagune.data(player).addRc(1000);
            Abilities.cast(player, Abilities.slotOf(Kagune.data(player), "kakuja_whirl"));
        });
        // Twelve ticks after the cast, after the first shot cue at 8 and before the second at 19,
        // another motion is broadcast for the player; this plays the role of a second deliberate
        // action.
        helper.method_36003(GROWN + 12, () -> Kagune.broadcastMotion(player, KaguneMotion.ATTACK_1));
        // By GROWN + 35 the last cue at 30 has passed, so any shard of hers with scarletVolley
        // above 1 means a later volley still fired.
        helper.method_36003(GROWN + 35, () -> {
            List<UkakuShardEntity> shots = helper.method_35943().method_8390(UkakuShardEntity.class,
                player.method_5829().method_1014(40), e -> e.method_24921() == player && e.scarletVolley() > 1);
            helper.method_46226(shots.isEmpty(), "cancelled barrage still fired later volleys");
            helper.method_36036();
        });
    }

    /**
     * The thorn field keeps biting after the swing and slows the one in it,
     * but never floors its target.
     */
    @class_6302(method_35933 = "toukaScissorsHasOneDamageBeat", method_35936 = "fabric-gametest-api-v1:empty", method_35932 = 150)
    public void toukaScissorsHasOneDamageBeat(class_4516 helper) {
        barrageArena(helper);
        class_3222 player = touka(helper);
        // Target 1.9 blocks ahead, raised to 200 health so repeated bites show up as separate
        // drops.
        class_1308 pig = pig(helper, 3.4);
        pig.method_5996(class_5134.field_23716).method_6192(200);
        pig.method_6033(200);
        helper.method_36003(GROWN, () -> {
            Kagune.data(player).clearCooldowns();
            Kagune.data(player).addRc(1000);
            Abilities.cast(player, Abilities.slotOf(Kagune.data(player), "kakuja_thorns"));
        });
        // Nobody is laid down by C.
        for (int t = 2; t <= 40; t += 2) {
            // Checks every second tick from GROWN + 2 to GROWN + 40, twenty checks in all, that
            // Knockdown never reports the target as down.
            helper.method_36003(GROWN + t, () -> helper.method_46226(!Knockdown.down(pig),
                "C floored its target: only Z lays them down (2026-12-02)"));
        }
        // One-element arrays let the scheduled lambdas carry the last seen health and the count of
        // drops from one tick to the next.
        float[] previous = {200f};
        int[] hits = {0};
        for (int t = 1; t <= 42; t++) {
            helper.method_36003(GROWN + t, () -> {
                // A drop counts only when health falls by more than 0.01 since the previous tick,
                // so two bites in one tick still count once. The swing plus at least one later
                // bite on a different tick reaches the two required.
                if (pig.method_6032() < previous[0] - 0.01f) hits[0]++;
                previous[0] = pig.method_6032();
            });
        }
        helper.method_36003(GROWN + 43, () -> {
            helper.method_46226(hits[0] >= 2, "the thorn field never bit after the swing: " + hits[0] + " hits");
            // field_5909 is the effect the message calls slow; the target must still carry it at
            // GROWN + 43.
            helper.method_46226(pig.method_6059(class_1294.field_5909), "the thorns did not slow the one in them");
            helper.method_36036();
        });
    }

    /**
     * Pits a connected TOUKA attacker against a second connected level-45 TOUKA ghoul in its own
     * half kakuja, standing 1.9 blocks ahead and facing back. It asserts that one cast takes some
     * health but no more than fraction of the defender's maximum. When flurry is true,
     * Abilities.flurry is used instead of a slot cast.
     */
    private static void pvpBudget(class_4516 helper, String ability, boolean flurry, float fraction) {
        barrageArena(helper);
        class_3222 attacker = touka(helper, true);
        class_3222 defender = survivalPlayer(helper);
        // The server's PvP flag is saved here and then forced on. cleanUp restores the saved value
        // and disconnects both players; the cast step runs it only on failure, and the final step
        // always runs it.
        boolean previousPvp = helper.method_35943().method_8503().method_3852();
        helper.method_35943().method_8503().method_3815(true);
        defender.method_7336(class_1934.field_9215);
        ((ServerPlayerAccessor) defender).bratavo$setSpawnInvulnerableTime(0);
        GhoulData targetData = Kagune.data(defender);
        targetData.setBorn(true);
        targetData.setSpecies(Species.GHOUL);
        targetData.setKind(KaguneKind.TOUKA);
        targetData.setLevel(45);
        class_243 shield = helper.method_35978(new class_243(2.5, 2, 3.4));
        defender.method_5808(shield.field_1352, shield.field_1351, shield.field_1350, 180, 0);
        Kagune.release(defender);
        targetData.addKakuja(100);
        targetData.addRc(1000);
        Kagune.toggleKakuja(defender);
        // The defender is filled to whatever maximum health is current after Body.fit.
        Body.fit(defender, targetData);
        defender.method_6033(defender.method_6063());
        // previous holds the last sampled health and lost sums every drop. Rises are skipped, so
        // healing during the window cannot hide damage.
        float[] previous = {defender.method_6032()};
        float[] lost = {0f};
        // Puts the PvP flag back and takes both players off the server.
        Runnable cleanUp = () -> {
            helper.method_35943().method_8503().method_3815(previousPvp);
            leave(attacker);
            leave(defender);
        };

        helper.method_36003(70, () -> {
            try {
                GhoulData data = Kagune.data(attacker);
                data.clearCooldowns();
                data.addRc(1000);
                // The flurry's ready time is set to 0 along with the cooldowns, so flurry can fire
                // at tick 70.
                data.setFlurryReadyAt(0);
                // The defender is refilled at the cast, and that full value becomes the baseline
                // for the sampling.
                defender.method_6033(defender.method_6063());
                previous[0] = defender.method_6032();
                // canHit must report that player damage is allowed, so a pass on the budget cannot
                // come from damage being blocked outright.
                helper.method_46226(Abilities.canHit(attacker, defender), "PvP fixture must allow player damage");
                helper.method_46226(flurry ? Abilities.flurry(attacker)
                    : Abilities.cast(attacker, Abilities.slotOf(data, ability)), "PvP cast failed");
            } catch (RuntimeException | AssertionError e) {
                cleanUp.run();
                throw e;
            }
        });
        // Samples the defender's health once per tick from 71 to 116, 46 samples after the cast at
        // 70.
        for (int tick = 1; tick <= 46; tick++) {
            helper.method_36003(70 + tick, () -> {
                float now = defender.method_6032();
                if (now < previous[0]) lost[0] += previous[0] - now;
                previous[0] = now;
            });
        }
        helper.method_36003(118, () -> {
            try {
                BrataVo.LOGGER.info("Touka PvP {}: {} / {} HP",
                    ability, lost[0], defender.method_6063());
                helper.method_46226(lost[0] > 0f, "PvP move never connected");
                // Example: a defender with 40 maximum health and a fraction of 0.25 may lose at
                // most 10 over the whole window.
                helper.method_46226(lost[0] <= defender.method_6063() * fraction,
                    ability + " took " + lost[0] + " of " + defender.method_6063()
                        + " HP from an equal ghoul");
                helper.method_36036();
            } finally {
                cleanUp.run();
            }
        });
    }

    @class_6302(method_35933 = "toukaPvpScissorsDamageBudget", method_35936 = "fabric-gametest-api-v1:empty", method_35932 = 160)
    public void toukaPvpScissorsDamageBudget(class_4516 helper) {
        // Thorns may take at most a quarter of an equal ghoul's health.
        pvpBudget(helper, "kakuja_thorns", false, 0.25f);
    }

    @class_6302(method_35933 = "toukaPvpFlurryDamageBudget", method_35936 = "fabric-gametest-api-v1:empty", method_35932 = 160)
    public void toukaPvpFlurryDamageBudget(class_4516 helper) {
        // The flurry may take 30 percent. Since flurry is true, the ability string only labels the
        // log line and the messages.
        pvpBudget(helper, "H", true, 0.30f);
    }

    // ---- The free kick ------------------------------------------------------

    @class_6302(method_35936 = "fabric-gametest-api-v1:empty", method_35932 = 60)
    public void toukaKakujaKickStepsOnlyToTarget(class_4516 helper) {
        // No target means no step; a target far enough ahead gets one.
        class_3222 player = touka(helper);
        // Runs at tick 2, long before GROWN, with the player flagged on the ground; stepToward is
        // called directly rather than through a cast.
        helper.method_36003(2, () -> {
            player.method_24830(true);
            helper.method_46226(ToukaKakuja.stepToward(player) == null, "a kick stepped into empty air");

            // Target at z 3.7, 2.2 blocks ahead; the player is aimed at its chest the same way as
            // in castAt.
            class_1308 pig = pig(helper, 3.7);
            class_243 eye = player.method_33571();
            class_243 chest = pig.method_19538().method_1031(0, pig.method_17682() * 0.6, 0);
            player.method_36457((float) Math.toDegrees(-Math.atan2(chest.field_1351 - eye.field_1351,
                chest.field_1350 - eye.field_1350)));
            class_243 step = ToukaKakuja.stepToward(player);
            // The step must exist and push more than 0.2 along z, that is, forward toward the
            // target.
            helper.method_46226(step != null && step.field_1350 > 0.2, "no step to a target 2.2 blocks ahead: " + step);

            // Nose to nose: a target right in front of her gets no step at all.
            pig.method_5859(pig.method_23317(), pig.method_23318(), player.method_23321() + 1.0);
            // Moved to one block past the player's z, the target is too close, and stepToward must
            // return null.
            helper.method_46226(ToukaKakuja.stepToward(player) == null, "a kick walked into its target");
            helper.method_36036();
        });
    }

    // ---- The spin kick and the sickle --------------------------------------

    @class_6302(method_35936 = "fabric-gametest-api-v1:empty", method_35932 = 120)
    public void toukaKakujaSomersaultCuts(class_4516 helper) {
        // Target 1.8 blocks ahead.
        cutsInFront(helper, "kakuja_somersault", 3.3);
    }

    /** The kicks and the flip that follows them together take a real share of health. */
    @class_6302(method_35936 = "fabric-gametest-api-v1:empty", method_35932 = 120)
    public void toukaKakujaSpinKicksThenFlip(class_4516 helper) {
        castAt(helper, "kakuja_somersault", 3.0, (player, pig) -> {
            // A dead target counts as having lost its whole maximum health; the kicks and the flip
            // together must take more than 9.5.
            float lost = pig.method_5805() ? pig.method_6063() - pig.method_6032() : pig.method_6063();
            helper.method_46226(lost > 9.5f,
                "the spin took only " + lost + ": a kick or the sickle never met the target");
        });
    }

    /** The spin does not reach a target far away. */
    @class_6302(method_35936 = "fabric-gametest-api-v1:empty", method_35932 = 120)
    public void toukaKakujaSpinMissesFarTarget(class_4516 helper) {
        // At pathZ 7.2 the target stands 5.7 blocks ahead and must keep its full health.
        castAt(helper, "kakuja_somersault", 7.2,
            (player, pig) -> helper.method_46226(pig.method_6032() >= pig.method_6063(),
                "the spin hurt someone it never reached"));
    }

    @class_6302(method_35933 = "toukaKakujaWhirlCuts", method_35936 = "fabric-gametest-api-v1:empty", method_35932 = 120)
    public void toukaKakujaWhirlCuts(class_4516 helper) {
        // Target 2 blocks ahead; cutsInFront clears the arena and waits 46 ticks for this move.
        cutsInFront(helper, "kakuja_whirl", 3.5);
    }

    /** The flurry's blows land one after another on the same target. */
    @class_6302(method_35936 = "fabric-gametest-api-v1:empty", method_35932 = 120)
    public void toukaKakujaFlurryLandsSeveralBlows(class_4516 helper) {
        class_3222 player = touka(helper);
        // Target 2.1 blocks ahead.
        class_1308 pig = pig(helper, 3.6);
        helper.method_36003(GROWN, () -> {
            GhoulData data = Kagune.data(player);
            helper.method_46226(data.isKakujaActive(), "the half kakuja did not wake");
            data.clearCooldowns();
            // The flurry's ready time is zeroed next to the cooldowns so that Abilities.flurry may
            // fire.
            data.setFlurryReadyAt(0);
            data.addRc(1000);
            helper.method_46226(Abilities.flurry(player), "H did not cast");
        });
        helper.method_36003(GROWN + 30, () -> {
            try {
                // A dead target counts as a full loss; more than 5 health lost within 30 ticks
                // shows that several blows landed.
                float lost = pig.method_5805() ? pig.method_6063() - pig.method_6032() : pig.method_6063();
                helper.method_46226(lost > 5f,
                    "H took only " + lost + " health: the blows did not land one after another");
                helper.method_36036();
            } finally {
                KaguneAttacks.forget(player);
                Strikes.forget(player);
            }
        });
    }

    /** Slots 3 and 4 stay empty, and the later moves keep their keys. */
    @class_6302(method_35936 = "fabric-gametest-api-v1:empty", method_35932 = 120)
    public void toukaKeepsKeysAfterRemovingMirror(class_4516 helper) {
        class_3222 player = touka(helper);
        helper.method_36003(GROWN, () -> {
            GhoulData data = Kagune.data(player);
            // Slots 3 and 4 must both hold nothing and refuse a cast, while the somersault stays
            // at slot 5 and the whirl at slot 6.
            helper.method_46226(Abilities.get(data, 3) == null && !Abilities.cast(player, 3), "B must be empty");
            helper.method_46226(Abilities.get(data, 4) == null && !Abilities.cast(player, 4), "N must be empty");
            helper.method_46226(Abilities.slotOf(data, "kakuja_somersault") == 5, "M moved");
            helper.method_46226(Abilities.slotOf(data, "kakuja_whirl") == 6, "K moved");
            helper.method_36036();
        });
    }

    // ---- Nishiki half kakuja ------------------------------------------------

    private static class_3222 nishikiKakuja(class_4516 helper) {
        // Same setup and placement as touka, but for the NISHIKI kind and always with the helper's
        // mock player; unlike touka, it leaves spawn invulnerability as it is.
        class_3222 player = helper.method_51891();
        player.method_7336(class_1934.field_9215);
        GhoulData data = Kagune.data(player);
        data.setBorn(true);
        data.setSpecies(Species.GHOUL);
        data.setKind(KaguneKind.NISHIKI);
        data.setLevel(45);
        data.setShadowUntil(0);
        data.setExhaustedUntil(0);
        data.clearCooldowns();
        class_243 at = helper.method_35978(new class_243(2.5, 2, 1.5));
        player.method_5808(at.field_1352, at.field_1351, at.field_1350, 0, 0);
        Kagune.release(player);
        data.clearHeat();
        data.addKakuja(100);
        data.addRc(1000);
        Kagune.toggleKakuja(player);
        return player;
    }

    /**
     * Spawns a field_6085 mob 1.35 blocks ahead with 200 health, field_23719 set to 0 and
     * field_23718 set to 0.85. It then runs one of three cases: the heel wave alone, the flurry
     * (storm), or the flurry cut off by a carapace cast one tick in (storm and interrupt).
     * staleNativeGroundedState clears the player's ground flag just before the cast.
     */
    private static void nishikiNativeKick(
        class_4516 helper,
        boolean staleNativeGroundedState,
        boolean storm,
        boolean interrupt
    ) {
        class_3222 player = nishikiKakuja(helper);
        class_1308 target = (class_1308) helper.method_35963(class_1299.field_6085, new class_243(2.5, 2, 2.85));
        target.method_5996(class_5134.field_23719).method_6192(0);
        target.method_5996(class_5134.field_23716).method_6192(200);
        target.method_5996(class_5134.field_23718).method_6192(0.85);
        target.method_6033(200);
        // heelY stays NaN until the cast records the target's baseline height, so the rise is
        // tracked only from then on.
        double[] heelY = {Double.NaN};
        double[] maxHeight = {0};
        float[] lastHealth = {200};
        int[] hitCount = {0};
        // Each tick moves the player by its velocity and keeps 60 percent of the horizontal speed,
        // so 1.0 along x becomes 0.6 and then 0.36. Vertical speed drops by 0.08 in the air or is
        // pinned at -0.0784 on the ground. The same tick records the target's highest rise and
        // counts each health drop larger than 0.01.
        helper.method_36040(() -> {
            class_243 v = player.method_18798();
            player.method_5784(class_1313.field_6308, v);
            player.method_18800(v.field_1352 * 0.6, player.method_24828() ? -0.0784 : v.field_1351 - 0.08, v.field_1350 * 0.6);
            if (!Double.isNaN(heelY[0])) maxHeight[0] = Math.max(maxHeight[0], target.method_23318() - heelY[0]);
            if (target.method_6032() < lastHealth[0] - 0.01f) hitCount[0]++;
            lastHealth[0] = target.method_6032();
        });
        helper.method_36003(GROWN, () -> {
            // The target is moved to the player's feet height, so the baseline and the aim are
            // level.
            target.method_5859(target.method_23317(), player.method_23318(), target.method_23321());
            heelY[0] = player.method_23318();
            // A pitch of 5 aims slightly downward.
            player.method_36457(5);
            GhoulData data = Kagune.data(player);
            data.clearCooldowns();
            data.addRc(1000);
            if (staleNativeGroundedState) player.method_24830(false);
            if (storm) {
                helper.method_46226(Abilities.flurry(player), "H did not start");
            } else {
                int slot = Abilities.slotOf(data, "kakuja_heel_wave");
                helper.method_46226(Abilities.cast(player, slot), "X did not start");
            }
        });
        // Without an interrupt, a strike through KaguneAttacks.strike follows 3 ticks after the
        // heel cast, or 6 ticks after the flurry start.
        if (!interrupt) helper.method_36003(GROWN + (storm ? 6 : 3), () -> KaguneAttacks.strike(player, 0));
        if (interrupt) {
            // In the interrupt case the carapace is cast one tick into the flurry, and at GROWN +
            // 8 the target must still be untouched by any flurry kick.
            helper.method_36003(GROWN + 1, () -> {
                int slot = Abilities.slotOf(Kagune.data(player), "kakuja_carapace");
                helper.method_46226(Abilities.cast(player, slot), "replacement technique did not cast");
            });
            helper.method_36003(GROWN + 8, () ->
                helper.method_46226(target.method_6032() == target.method_6063(),
                    "cancelled H still dealt an invisible kick"));
        }
        helper.method_36003(GROWN + 54, () -> {
            try {
                helper.method_46226(hitCount[0] > 0, "native resistant target was not hit");
                // Expected outcomes: the interrupted case gets exactly the one carapace hit, the
                // flurry at least 4 hits, and the heel alone a rise above 1.25 blocks.
                if (interrupt) helper.method_46226(hitCount[0] == 1, "cancelled H added hits to the replacement technique");
                else if (storm) helper.method_46226(hitCount[0] >= 4, "H lost its target after only " + hitCount[0] + " kicks");
                else helper.method_46226(maxHeight[0] > 1.25, "resistant target did not leave the floor visibly: " + maxHeight[0]);
                helper.method_36036();
            } finally {
                KaguneAttacks.forget(player);
                Strikes.forget(player);
            }
        });
    }

    /** X must lift a knockback-resistant mob visibly off the floor. */
    @class_6302(method_35936 = "fabric-gametest-api-v1:empty", method_35932 = 130)
    public void nishikiHeelLiftsNativeResistantMob(class_4516 helper) {
        nishikiNativeKick(helper, false, false, false);
    }

    /** X must still find the floor when the player's ground flag is stale. */
    @class_6302(method_35936 = "fabric-gametest-api-v1:empty", method_35932 = 130)
    public void nishikiHeelRecognizesFloorWithoutGroundFlag(class_4516 helper) {
        nishikiNativeKick(helper, true, false, false);
    }

    @class_6302(method_35936 = "fabric-gametest-api-v1:empty", method_35932 = 130)
    public void nishikiStormLandsNativeKickSequence(class_4516 helper) {
        nishikiNativeKick(helper, false, true, false);
    }

    /** Starting another technique cancels the flurry's remaining kicks. */
    @class_6302(method_35936 = "fabric-gametest-api-v1:empty", method_35932 = 130)
    public void nishikiStormStopsWhenAnotherTechniqueStarts(class_4516 helper) {
        nishikiNativeKick(helper, false, true, true);
    }

    /**
     * Casts the carapace at GROWN + 24 with the native target 1.35 blocks ahead. It then hits the
     * player with 10 damage sourced from the target, either 5 ticks in (inShinCheck) or 18 ticks
     * in, and compares what the target lost by castAt + 40.
     */
    private static void nishikiNativeCheck(class_4516 helper, boolean inShinCheck) {
        class_3222 player = nishikiKakuja(helper);
        int castAt = GROWN + 24;
        class_1308 target = (class_1308) helper.method_35963(class_1299.field_6085, new class_243(2.5, 2, 2.85));
        target.method_5996(class_5134.field_23719).method_6192(0);
        target.method_5996(class_5134.field_23716).method_6192(200);
        target.method_5996(class_5134.field_23718).method_6192(0.85);
        target.method_6033(200);
        // Each tick re-faces the target to 180 and the player to 0 so the hit stays frontal, then
        // runs the same movement step as nishikiNativeKick.
        helper.method_36040(() -> {
            // Keep the target and the player facing each other.
            target.method_36456(180);
            target.method_5847(180);
            target.method_5636(180);
            player.method_5636(0);
            class_243 v = player.method_18798();
            player.method_5784(class_1313.field_6308, v);
            player.method_18800(v.field_1352 * 0.6, player.method_24828() ? -0.0784 : v.field_1351 - 0.08, v.field_1350 * 0.6);
        });
        helper.method_36003(castAt, () -> {
            target.method_5859(target.method_23317(), player.method_23318(), target.method_23321());
            player.method_36457(5);
            helper.method_46226(Abilities.cast(player, Abilities.slotOf(Kagune.data(player), "kakuja_carapace")),
                "N did not start");
        });
        helper.method_36003(castAt + (inShinCheck ? 5 : 18), () -> {
            // field_6008 is zeroed before the hit, and the assert requires the 10 damage to be
            // accepted, so the counter gets a hit to answer.
            player.field_6008 = 0;
            helper.method_46226(player.method_5643(player.method_48923().method_48812(target), 10f),
                "Native melee damage was rejected before the check could receive it");
        });
        helper.method_36003(castAt + 40, () -> {
            try {
                // The target began at 200, so its loss is 200 minus its current health.
                double damage = 200 - target.method_6032();
                double scaled = Kagune.data(player).damageMultiplier();
                helper.method_46226(damage > 0, "N's straight heel missed the native target");
                // With a multiplier of 1.0, the early hit must cost the target more than 14 and
                // the late one less than 13; the gap between 13 and 14 keeps the bonus case apart
                // from the plain one.
                if (inShinCheck) helper.method_46226(damage > 14 * scaled,
                    "N's parry bonus did not follow its active guard window: " + damage);
                else helper.method_46226(damage < 13 * scaled,
                    "N's parry bonus did not follow its active guard window: " + damage);
                helper.method_36036();
            } finally {
                KaguneAttacks.forget(player);
                Strikes.forget(player);
            }
        });
    }

    /** A blow taken inside the active guard window earns the parry bonus. */
    @class_6302(method_35936 = "fabric-gametest-api-v1:empty", method_35932 = 120)
    public void nishikiShinCheckRewardsFrontHit(class_4516 helper) {
        nishikiNativeCheck(helper, true);
    }

    /** At the same frontal range, only the active Shin Check guard qualifies. */
    @class_6302(method_35936 = "fabric-gametest-api-v1:empty", method_35932 = 120)
    public void nishikiShinCheckExpiresBeforeRecovery(class_4516 helper) {
        nishikiNativeCheck(helper, false);
    }

    /** M rebounds diagonally off a wall and actually travels away from it. */
    @class_6302(method_35936 = "fabric-gametest-api-v1:empty", method_35932 = 130)
    public void nishikiWallRicochetLeavesWallDiagonally(class_4516 helper) {
        class_3222 player = nishikiKakuja(helper);
        // highestZ keeps the farthest z the player reaches, so the final check measures the
        // retreat from her peak near the wall.
        double[] highestZ = {-Double.MAX_VALUE};
        double[] startX = {0};
        helper.method_36040(() -> {
            class_243 v = player.method_18798();
            player.method_5784(class_1313.field_6308, v);
            player.method_18800(v.field_1352 * 0.6, player.method_24828() ? -0.0784 : v.field_1351 - 0.08, v.field_1350 * 0.6);
            highestZ[0] = Math.max(highestZ[0], player.method_23321());
        });
        helper.method_36003(GROWN, () -> {
            startX[0] = player.method_23317();
            // The wall is 3 blocks wide (x offsets -1 to 1) and 3 tall, placed 3 blocks ahead of
            // the player's block on +z.
            class_2338 base = player.method_24515().method_10069(0, 0, 3);
            for (int dx = -1; dx <= 1; dx++) {
                for (int y = 0; y < 3; y++) {
                    player.method_51469().method_8501(base.method_10069(dx, y, 0), class_2246.field_10340.method_9564());
                }
            }
            helper.method_46226(Abilities.cast(player, Abilities.slotOf(Kagune.data(player), "kakuja_scorpion")),
                "M did not start");
        });
        // Sixteen ticks in, the player must be moving toward +x faster than 0.05 and back along -z
        // faster than 0.1.
        helper.method_36003(GROWN + 16, () ->
            helper.method_46226(player.method_18798().field_1352 > 0.05 && player.method_18798().field_1350 < -0.1,
                "M did not leave the wall in its diagonal rebound"));
        helper.method_36003(GROWN + 44, () -> {
            try {
                // By GROWN + 44 she must be more than half a block further along x than at the
                // cast, and more than a block back from her highest z.
                helper.method_46226(player.method_23317() > startX[0] + 0.5 && player.method_23321() < highestZ[0] - 1.0,
                    "M only animated a retreat without physically escaping");
                helper.method_36036();
            } finally {
                KaguneAttacks.forget(player);
                Strikes.forget(player);
            }
        });
    }

    private static void nishikiHitsInFront(class_4516 helper, String move, double pathZ) {
        // Plain hit case: no turn, no wall, and the form stays active.
        nishikiHitsInFront(helper, move, pathZ, false);
    }

    private static void nishikiHitsInFront(
        class_4516 helper,
        String move,
        double pathZ,
        boolean turnAwayBeforeTechnique
    ) {
        nishikiHitsInFront(helper, move, pathZ, turnAwayBeforeTechnique, false, false);
    }

    /**
     * Shared body for the Nishiki hit tests. move is a kit ability name or one of flurry, heavy,
     * double and melee, which go to Abilities.flurry, Strikes.heavy with 0 or 2, and
     * KaguneAttacks.strike. Any of the three flags makes it a miss test that demands full health
     * at the end; with none set, the target must be hurt.
     */
    private static void nishikiHitsInFront(
        class_4516 helper,
        String move,
        double pathZ,
        boolean turnAwayBeforeTechnique,
        boolean buildWallAfterStart,
        boolean cancelActiveFormAfterStart
    ) {
        // Replaces only blocks of type field_10499 in the box x 0 to 5, y 1 to 5, z 0 to pathZ + 3
        // with field_10124, the block barrageArena uses for open air. For pathZ 6.5 the box
        // reaches z 9.
        for (int x = 0; x <= 5; x++) {
            for (int y = 1; y <= 5; y++) {
                for (int z = 0; z <= (int) pathZ + 3; z++) {
                    class_2338 pos = helper.method_36052(new class_2338(x, y, z));
                    if (helper.method_35943().method_8320(pos).method_27852(class_2246.field_10499)) {
                        helper.method_35943().method_8652(pos, class_2246.field_10124.method_9564(), 3);
                    }
                }
            }
        }
        class_3222 player = nishikiKakuja(helper);
        class_1308 pig = pig(helper, pathZ);
        // heelY[0] is the target's baseline height, set at the cast, and heelY[1] is its highest
        // rise above that, starting from the lowest double.
        double[] heelY = {Double.NaN, -Double.MAX_VALUE};
        helper.method_36003(5, () -> pig.method_24830(true));
        helper.method_36040(() -> {
            // For the heel wave only, once the target is hurt, it is moved by its own velocity
            // each tick with 0.91 horizontal damping and 0.08 gravity followed by 0.98 vertical
            // drag, so a launch shows up as height.
            if (move.equals("kakuja_heel_wave") && !Double.isNaN(heelY[0]) && pig.method_6032() < pig.method_6063()) {
                class_243 motion = pig.method_18798();
                pig.method_5784(class_1313.field_6308, motion);
                heelY[1] = Math.max(heelY[1], pig.method_23318() - heelY[0]);
                pig.method_18800(motion.field_1352 * 0.91, (motion.field_1351 - 0.08) * 0.98, motion.field_1350 * 0.91);
            }
            class_243 v = player.method_18798();
            player.method_5784(class_1313.field_6308, v);
            player.method_18800(v.field_1352 * 0.6, player.method_24828() ? -0.0784 : v.field_1351 - 0.08, v.field_1350 * 0.6);
        });

        class_243 eye = player.method_33571();
        class_243 chest = pig.method_19538().method_1031(0, pig.method_17682() * 0.6, 0);
        float pitch = (float) Math.toDegrees(-Math.atan2(chest.field_1351 - eye.field_1351,
            chest.field_1350 - eye.field_1350));
        player.method_36457(pitch);
        player.field_6004 = pitch;

        helper.method_36003(GROWN, () -> {
            GhoulData data = Kagune.data(player);
            helper.method_46226(data.isKakujaActive(), "Nishiki half-kakuja did not wake");
            data.clearCooldowns();
            data.addRc(1000);
            // The target is dropped to the player's feet height and the aim is worked out again,
            // since the earlier pitch used the old heights.
            pig.method_5859(pig.method_23317(), player.method_23318(), pig.method_23321());
            heelY[0] = pig.method_23318();
            class_243 e2 = player.method_33571();
            class_243 c2 = pig.method_19538().method_1031(0, pig.method_17682() * 0.6, 0);
            float p2 = (float) Math.toDegrees(-Math.atan2(c2.field_1351 - e2.field_1351, c2.field_1350 - e2.field_1350));
            player.method_36457(p2);
            player.field_6004 = p2;
            // The 90-degree turn is copied into field_5982 and the head yaw too, so all three yaw
            // values point away from the target.
            if (turnAwayBeforeTechnique) {
                player.method_36456(player.method_36454() + 90);
                player.field_5982 = player.method_36454();
                player.method_5847(player.method_36454());
            }
            // The wall at z 4 (x 0 to 5, y 1 to 4) goes up in the same tick, just before the move
            // is started.
            if (buildWallAfterStart) {
                for (int x = 0; x <= 5; x++) {
                    for (int y = 1; y <= 4; y++) {
                        helper.method_35943().method_8652(
                            helper.method_36052(new class_2338(x, y, 4)),
                            class_2246.field_10340.method_9564(), 3);
                    }
                }
            }
            if (move.equals("flurry")) {
                helper.method_46226(Abilities.flurry(player), "Nishiki H did not cast");
            } else if (move.equals("heavy") || move.equals("double")) {
                // double passes 2 as the last argument of Strikes.heavy, and heavy passes 0.
                Strikes.heavy(player, 0, move.equals("double") ? 2 : 0);
            } else if (move.equals("melee")) {
                helper.method_46226(KaguneAttacks.strike(player, 0), "Nishiki LMB did not start");
            } else {
                int slot = Abilities.slotOf(data, move);
                helper.method_46226(slot >= 0, "no " + move + " in Nishiki kakuja kit");
                helper.method_46226(Abilities.cast(player, slot), move + " did not cast");
            }
            // The form is switched off right after the start, and the final check then demands
            // that the target stays unhurt.
            if (cancelActiveFormAfterStart) data.setKakujaActive(false);
        });
        // Plain bite case only: four ticks in, a 10-point hit from the target must come out as 3
        // through ScorpionReflex.taken, and the target's velocity may change by no more than 0.001
        // in length, which is 1.0e-6 squared.
        if (move.equals("kakuja_bite") && !turnAwayBeforeTechnique && !buildWallAfterStart
            && !cancelActiveFormAfterStart) {
            helper.method_36003(GROWN + 4, () -> {
                class_243 before = pig.method_18798();
                float taken = ScorpionReflex.taken(player, player.method_48923().method_48812(pig), 10f);
                helper.method_46226(Math.abs(taken - 3f) < 0.001f,
                    "shell did not absorb a blow during the spin wind-up");
                helper.method_46226(pig.method_18798().method_1025(before) < 1.0e-6,
                    "automatic catch pushed the target out of the committed heel path");
            });
        }
        // For the bite and the heel wave, the target must still be at full health five ticks after
        // the start.
        if (move.equals("kakuja_bite") || move.equals("kakuja_heel_wave")) {
            helper.method_36003(GROWN + 5, () -> helper.method_46226(pig.method_6032() >= pig.method_6063(),
                move + " hurt during anticipation, before the heel reached its hit window"));
        }
        helper.method_36003(GROWN + 44, () -> {
            try {
                if (turnAwayBeforeTechnique || buildWallAfterStart || cancelActiveFormAfterStart) {
                    helper.method_46226(pig.method_6032() >= pig.method_6063(), move
                        + " hit through a wall, after cancellation or away from the aim");
                } else {
                    helper.method_46226(pig.method_6032() < pig.method_6063(),
                        move + " did not hit target at z=" + pathZ);
                    if (move.equals("kakuja_heel_wave")) {
                        // The heel wave must lift the target more than 2 blocks above its
                        // baseline.
                        helper.method_46226(heelY[1] > 2.0, "rising heel did not launch visibly: " + heelY[1]);
                    }
                }
                // Lacerate must leave no class_1540 entity, which the message calls a floating
                // block entity, in the box up to z 25.
                if (move.equals("kakuja_lacerate")) {
                    class_243 min = helper.method_35978(new class_243(0, 0, 0));
                    class_243 max = helper.method_35978(new class_243(6, 8, 25));
                    helper.method_46226(helper.method_35943().method_18467(
                        class_1540.class, new class_238(min, max)).isEmpty(),
                        "kicked boulder left a floating block entity");
                }
                helper.method_36036();
            } finally {
                KaguneAttacks.forget(player);
                Strikes.forget(player);
            }
        });
    }

    @class_6302(method_35936 = "fabric-gametest-api-v1:empty", method_35932 = 120)
    public void nishikiKakujaBarrageMissesWhenTurned(class_4516 helper) {
        // Turned away, with the target 2.5 blocks ahead.
        nishikiHitsInFront(helper, "kakuja_scorpion", 4.0, true);
    }

    @class_6302(method_35936 = "fabric-gametest-api-v1:empty", method_35932 = 120)
    public void nishikiKakujaBoulderHitsTarget(class_4516 helper) {
        // Target 5 blocks ahead.
        nishikiHitsInFront(helper, "kakuja_lacerate", 6.5);
    }

    @class_6302(method_35936 = "fabric-gametest-api-v1:empty", method_35932 = 120)
    public void nishikiKakujaSpinHookHitsNear(class_4516 helper) {
        // Target 0.5 blocks ahead.
        nishikiHitsInFront(helper, "kakuja_bite", 2.0);
    }

    @class_6302(method_35936 = "fabric-gametest-api-v1:empty", method_35932 = 120)
    public void nishikiKakujaSpinHookMissesOutsideLegPath(class_4516 helper) {
        // Target 2.5 blocks ahead, but she turns away before the move.
        nishikiHitsInFront(helper, "kakuja_bite", 4.0, true);
    }

    @class_6302(method_35936 = "fabric-gametest-api-v1:empty", method_35932 = 120)
    public void nishikiKakujaSpinHookCancelsDuringWindup(class_4516 helper) {
        // The form is switched off right after the bite starts.
        nishikiHitsInFront(helper, "kakuja_bite", 2.0, false, false, true);
    }

    @class_6302(method_35936 = "fabric-gametest-api-v1:empty", method_35932 = 120)
    public void nishikiKakujaSlideHitsTarget(class_4516 helper) {
        nishikiHitsInFront(helper, "kakuja_tremor", 4.0);
    }

    @class_6302(method_35936 = "fabric-gametest-api-v1:empty", method_35932 = 120)
    public void nishikiKakujaWallSpringReachesTarget(class_4516 helper) {
        nishikiHitsInFront(helper, "kakuja_scorpion", 4.0);
    }

    @class_6302(method_35936 = "fabric-gametest-api-v1:empty", method_35932 = 120)
    public void nishikiKakujaRisingHeelHitsNear(class_4516 helper) {
        nishikiHitsInFront(helper, "kakuja_heel_wave", 1.9);
    }

    @class_6302(method_35936 = "fabric-gametest-api-v1:empty", method_35932 = 120)
    public void nishikiKakujaHeelWaveMissesWhenTurned(class_4516 helper) {
        nishikiHitsInFront(helper, "kakuja_heel_wave", 2.4, true);
    }

    @class_6302(method_35936 = "fabric-gametest-api-v1:empty", method_35932 = 120)
    public void nishikiKakujaBreakerHitsNear(class_4516 helper) {
        nishikiHitsInFront(helper, "kakuja_carapace", 2.0);
    }

    @class_6302(method_35936 = "fabric-gametest-api-v1:empty", method_35932 = 120)
    public void nishikiKakujaStopsHitWhenFormEnds(class_4516 helper) {
        // The carapace starts, then the form is switched off, so it must not hit.
        nishikiHitsInFront(helper, "kakuja_carapace", 2.0, false, false, true);
    }

    @class_6302(method_35936 = "fabric-gametest-api-v1:empty", method_35932 = 120)
    public void nishikiKakujaBoulderStopsAtWall(class_4516 helper) {
        // The wall at z 4 stands between her and a target 5 blocks ahead.
        nishikiHitsInFront(helper, "kakuja_lacerate", 6.5, false, true, false);
    }

    @class_6302(method_35936 = "fabric-gametest-api-v1:empty", method_35932 = 120)
    public void nishikiKakujaBoulderMissesWhenTurned(class_4516 helper) {
        nishikiHitsInFront(helper, "kakuja_lacerate", 6.5, true);
    }

    @class_6302(method_35936 = "fabric-gametest-api-v1:empty", method_35932 = 120)
    public void nishikiKakujaFlurryHitsNear(class_4516 helper) {
        nishikiHitsInFront(helper, "flurry", 2.0);
    }

    @class_6302(method_35936 = "fabric-gametest-api-v1:empty", method_35932 = 120)
    public void nishikiKakujaFlurryMissesWhenTurned(class_4516 helper) {
        nishikiHitsInFront(helper, "flurry", 3.5, true);
    }

    @class_6302(method_35936 = "fabric-gametest-api-v1:empty", method_35932 = 120)
    public void nishikiKakujaHeavyHitsNear(class_4516 helper) {
        nishikiHitsInFront(helper, "heavy", 2.0);
    }

    @class_6302(method_35936 = "fabric-gametest-api-v1:empty", method_35932 = 120)
    public void nishikiKakujaDropkickHitsNear(class_4516 helper) {
        nishikiHitsInFront(helper, "double", 2.0);
    }

    @class_6302(method_35936 = "fabric-gametest-api-v1:empty", method_35932 = 120)
    public void nishikiKakujaDropkickClosesGap(class_4516 helper) {
        // Target 2 blocks ahead, farther than the other double test.
        nishikiHitsInFront(helper, "double", 3.5);
    }

    @class_6302(method_35936 = "fabric-gametest-api-v1:empty", method_35932 = 120)
    public void nishikiKakujaMeleeHitsNear(class_4516 helper) {
        nishikiHitsInFront(helper, "melee", 2.0);
    }

    /** A charged heavy hits clearly harder than a tap. */
    @class_6302(method_35936 = "fabric-gametest-api-v1:empty", method_35932 = 130)
    public void nishikiKakujaChargedHeavyHitsHarder(class_4516 helper) {
        class_3222 player = nishikiKakuja(helper);
        class_1308 tapTarget = pig(helper, 2.0);
        tapTarget.method_5996(class_5134.field_23716).method_6192(500);
        tapTarget.method_6033(500);
        // The charged target is only spawned later, so it is passed out of the lambda through a
        // one-element array.
        class_1308[] chargedTarget = new class_1308[1];
        helper.method_36040(() -> {
            class_243 v = player.method_18798();
            player.method_5784(class_1313.field_6308, v);
            player.method_18800(v.field_1352 * 0.6, player.method_24828() ? -0.0784 : v.field_1351 - 0.08, v.field_1350 * 0.6);
        });

        float[] tapLoss = {0};
        helper.method_36003(GROWN, () -> {
            tapTarget.method_5859(tapTarget.method_23317(), player.method_23318(), tapTarget.method_23321());
            player.method_36457(0);
            player.field_6004 = 0;
            // The last argument is 0 for the tap; the charged heavy below uses 1.
            Strikes.heavy(player, 0, 0);
        });
        helper.method_36003(GROWN + 26, () -> {
            // The tap loss is measured 26 ticks after the tap, and then the tap target is removed
            // so it cannot take the charged hit.
            tapLoss[0] = tapTarget.method_6063() - tapTarget.method_6032();
            helper.method_46226(tapLoss[0] > 0, "Nishiki tap RMB missed");
            tapTarget.method_31472();
            class_243 at = helper.method_35978(new class_243(2.5, 2, 1.5));
            double floorY = player.method_23318();
            // The player is put back at the start spot at her current floor height with zero
            // velocity, so both heavies start at the same 0.5-block distance.
            player.method_5808(at.field_1352, floorY, at.field_1350, 0, 0);
            player.method_18799(class_243.field_1353);
            class_1308 next = pig(helper, 2.0);
            next.method_5996(class_5134.field_23716).method_6192(500);
            next.method_6033(500);
            next.method_5859(next.method_23317(), floorY, next.method_23321());
            chargedTarget[0] = next;
            // Attack state left from the tap is dropped before the charged heavy starts.
            KaguneAttacks.forget(player);
            Strikes.heavy(player, 0, 1);
        });
        helper.method_36003(GROWN + 52, () -> {
            try {
                float chargedLoss = chargedTarget[0].method_6063() - chargedTarget[0].method_6032();
                // The charged heavy must beat the tap by more than a quarter: a tap loss of 8
                // needs more than 10.
                helper.method_46226(chargedLoss > tapLoss[0] * 1.25f,
                    "Nishiki charged RMB did not hit harder than tap: "
                        + chargedLoss + " vs " + tapLoss[0]);
                helper.method_36036();
            } finally {
                KaguneAttacks.forget(player);
                Strikes.forget(player);
            }
        });
    }

    @class_6302(method_35936 = "fabric-gametest-api-v1:empty", method_35932 = 110)
    public void nishikiKakujaDodgeIsQuickAndGrounded(class_4516 helper) {
        class_3222 player = nishikiKakuja(helper);
        helper.method_36003(GROWN, () -> {
            GhoulData data = Kagune.data(player);
            // Adds the negative of RC minus 1, leaving exactly 1 RC; for example, 500 RC gets
            // -499.
            data.addRc(-(data.getRc() - 1));
            player.method_24830(true);
            long before = player.method_37908().method_8510();
            helper.method_46226(Manoeuvres.dodge(player, 1, 0), "Nishiki half-kakuja dodge failed");
            // The cooldown is the dodge's ready time minus the world time read just before the
            // dodge, and it must be exactly 24.
            long cd = data.dodgeReadyAt() - before;
            helper.method_46226(cd == 24, "expected 24-tick half-kakuja dodge cooldown, got " + cd);
            // The velocity measure from method_37267 must exceed 0.9 right after the dodge.
            helper.method_46226(player.method_18798().method_37267() > 0.9, "dodge gave no lateral speed");
            helper.method_36036();
        });
    }

    @class_6302(method_35936 = "fabric-gametest-api-v1:empty", method_35932 = 120)
    public void nishikiKakujaBoulderCancelsCleanly(class_4516 helper) {
        class_3222 player = nishikiKakuja(helper);
        helper.method_36003(GROWN, () -> {
            GhoulData data = Kagune.data(player);
            data.clearCooldowns();
            data.addRc(1000);
            player.method_24830(true);
            helper.method_46226(Abilities.cast(player, Abilities.slotOf(data, "kakuja_lacerate")), "B did not cast");
        });
        // The bite is cast 10 ticks into lacerate, with cooldowns cleared again so it can start.
        helper.method_36003(GROWN + 10, () -> {
            GhoulData data = Kagune.data(player);
            data.clearCooldowns();
            helper.method_46226(Abilities.cast(player, Abilities.slotOf(data, "kakuja_bite")), "cancel Z did not cast");
        });
        // Twelve ticks after the bite, no class_1540 entity may remain in the box around the
        // arena.
        helper.method_36003(GROWN + 22, () -> {
            try {
                class_243 min = helper.method_35978(new class_243(-2, 0, -2));
                class_243 max = helper.method_35978(new class_243(8, 8, 12));
                helper.method_46226(helper.method_35943().method_18467(
                    class_1540.class, new class_238(min, max)).isEmpty(),
                    "cancelled boulder left a floating FallingBlockEntity behind");
                helper.method_36036();
            } finally {
                KaguneAttacks.forget(player);
                Strikes.forget(player);
            }
        });
    }

    /** The remise: the beat hits and slows the target, then the lunge hits again. */
    @class_6302(method_35936 = "fabric-gametest-api-v1:empty", method_35932 = 120)
    public void tsukiyamaBattementBeatsAndHits(class_4516 helper) {
        // Sets up a TSUKIYAMA ghoul without the kakuja toggle and casts remise during setup rather
        // than at GROWN; the target stands 2.5 blocks ahead.
        class_3222 player = helper.method_51891();
        player.method_7336(class_1934.field_9215);
        GhoulData data = Kagune.data(player);
        data.setBorn(true);
        data.setSpecies(Species.GHOUL);
        data.setKind(KaguneKind.TSUKIYAMA);
        data.setLevel(45);
        data.setShadowUntil(0);
        data.setExhaustedUntil(0);
        data.clearCooldowns();
        class_243 at = helper.method_35978(new class_243(2.5, 2, 1.5));
        player.method_5808(at.field_1352, at.field_1351, at.field_1350, 0, 0);
        Kagune.release(player);
        data.addRc(1000);

        class_1308 pig = pig(helper, 4.0);

        class_243 eye = player.method_33571();
        class_243 chest = pig.method_19538().method_1031(0, pig.method_17682() * 0.6, 0);
        float pitch = (float) Math.toDegrees(-Math.atan2(chest.field_1351 - eye.field_1351,
            chest.field_1350 - eye.field_1350));
        player.method_36457(pitch);
        player.field_6004 = pitch;
        int slot = Abilities.slotOf(data, "remise");
        helper.method_46226(slot >= 0, "no remise in Tsukiyama kit");
        helper.method_46226(Abilities.cast(player, slot), "remise did not cast");

        float[] afterBeat = {0};
        // At tick 8 the beat must have hurt the target and given it field_5909. The health at that
        // point is kept so tick 20 can demand a further drop from the lunge.
        helper.method_36003(8, () -> {
            helper.method_46226(pig.method_6032() < pig.method_6063(), "the beat did not hit target at 2.5 blocks");
            helper.method_46226(pig.method_6059(class_1294.field_5909), "the beat did not slow the target");
            afterBeat[0] = pig.method_6032();
        });
        helper.method_36003(20, () -> {
            helper.method_46226(pig.method_6032() < afterBeat[0], "the lunge did not hit after the beat");
            helper.method_36036();
        });
    }
}
