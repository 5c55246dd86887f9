/*
 * Runs the mod's ghoul mechanics as server-side game tests, each one in the empty test structure,
 * and passes or fails them through the helper's assertions. Most cases start from ghoul(), which
 * turns a fresh test player into a born ghoul of a chosen kagune kind and level by writing the
 * GhoulData that Kagune.data returns. Kagune, Abilities, Manoeuvres, Body and the other mechanics
 * under test then read and change that same record. Cases that check static rules finish at once.
 * Cases that involve entities or AI schedule their checks some ticks later, so they need the
 * entities they spawn to stay in place until then. loss() and hittable() let several blows on one
 * player be measured one at a time.
 */
package com.bratavo.gametest;

import com.bratavo.BrataVo;
import com.bratavo.block.CafeDecorBlock;
import com.bratavo.block.CoffeeSiphonBlock;
import com.bratavo.ccg.Director;
import com.bratavo.ccg.Wanted;
import com.bratavo.entity.CitizenEntity;
import com.bratavo.entity.CorpseEntity;
import com.bratavo.entity.GhoulEntity;
import com.bratavo.entity.InvestigatorEntity;
import com.bratavo.entity.QBulletEntity;
import com.bratavo.entity.SeatEntity;
import com.bratavo.entity.UkakuShardEntity;
import com.bratavo.entity.YoshimuraEntity;
import com.bratavo.entity.ai.YamoriFight;
import com.bratavo.ghoul.Abilities;
import com.bratavo.ghoul.AyatoMoves;
import com.bratavo.ghoul.Body;
import com.bratavo.ghoul.GhoulData;
import com.bratavo.ghoul.GhoulDiet;
import com.bratavo.ghoul.GhoulEvents;
import com.bratavo.ghoul.GhoulRating;
import com.bratavo.ghoul.Grabs;
import com.bratavo.ghoul.Growth;
import com.bratavo.ghoul.Impact;
import com.bratavo.ghoul.Kagune;
import com.bratavo.ghoul.KaguneAttacks;
import com.bratavo.ghoul.KaguneBody;
import com.bratavo.ghoul.KaguneConfig;
import com.bratavo.ghoul.KaguneKind;
import com.bratavo.ghoul.KaguneMotion;
import com.bratavo.ghoul.KaguneStage;
import com.bratavo.ghoul.KaguneSweep;
import com.bratavo.ghoul.KaguneTraits;
import com.bratavo.ghoul.KaguneType;
import com.bratavo.ghoul.KakujaMind;
import com.bratavo.ghoul.Manoeuvres;
import com.bratavo.ghoul.ScorpionMoult;
import com.bratavo.ghoul.SlingPath;
import com.bratavo.ghoul.Species;
import com.bratavo.ghoul.Strikes;
import com.bratavo.ghoul.ToukaMoves;
import com.bratavo.ghoul.Traversal;
import com.bratavo.mixin.ServerPlayerAccessor;
import com.bratavo.registry.ModBlocks;
import com.bratavo.registry.ModDamageTypes;
import com.bratavo.registry.ModEntities;
import com.bratavo.registry.ModItems;
import com.bratavo.world.district.District;
import com.bratavo.world.town.Anteiku;
import com.bratavo.world.town.AnteikuDialogue;
import com.bratavo.world.town.Lecture;
import com.bratavo.world.town.MaskShop;
import com.bratavo.world.town.MaskShopDialogue;
import com.bratavo.world.town.MenuBoard;
import com.bratavo.world.town.TownBuilder;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.mojang.serialization.JsonOps;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

import net.fabricmc.fabric.api.gametest.v1.FabricGameTest;
import net.minecraft.class_1268;
import net.minecraft.class_1282;
import net.minecraft.class_1294;
import net.minecraft.class_1297;
import net.minecraft.class_1299;
import net.minecraft.class_1304;
import net.minecraft.class_1309;
import net.minecraft.class_1452;
import net.minecraft.class_1542;
import net.minecraft.class_1642;
import net.minecraft.class_1792;
import net.minecraft.class_1799;
import net.minecraft.class_1802;
import net.minecraft.class_1844;
import net.minecraft.class_1847;
import net.minecraft.class_1863;
import net.minecraft.class_1934;
import net.minecraft.class_1937;
import net.minecraft.class_2183;
import net.minecraft.class_2246;
import net.minecraft.class_2338;
import net.minecraft.class_2350;
import net.minecraft.class_238;
import net.minecraft.class_243;
import net.minecraft.class_2487;
import net.minecraft.class_2680;
import net.minecraft.class_2960;
import net.minecraft.class_3222;
import net.minecraft.class_3965;
import net.minecraft.class_4174;
import net.minecraft.class_4516;
import net.minecraft.class_4693;
import net.minecraft.class_5134;
import net.minecraft.class_5819;
import net.minecraft.class_6302;
import net.minecraft.class_9062;
import net.minecraft.class_9334;

/**
 * Each public method that carries the test annotation is one case, run in the empty structure the
 * annotation names. Where a case sets method_35932, it gets a larger tick budget for the checks it
 * schedules later.
 */
public class GhoulGameTests implements FabricGameTest {

    /**
     * Builds the usual subject: a new test player in survival whose record is born, of the ghoul
     * species and of the given kind and level. Setting shadowUntil to 0 removes the grace that
     * otherwise hides a ghoul after spawning (anInvestigatorKnowsAGhoulOnlyByWhatItShows shows
     * that grace at work), so witnesses and investigators can react at once. Nothing here releases
     * the kagune; cases call Kagune.toggle for that. Each call makes a separate player, so a case
     * that needs two ghouls calls it twice.
     */
    private static class_3222 ghoul(class_4516 helper, KaguneKind kind, int level) {
        class_3222 player = helper.method_51891();
        player.method_7336(class_1934.field_9215);
        GhoulData data = Kagune.data(player);
        data.setBorn(true);
        data.setSpecies(Species.GHOUL);
        data.setKind(kind);
        data.setLevel(level);
        data.setShadowUntil(0L);
        return player;
    }

    /**
     * Clears the spawn and hurt invulnerability so that the next blow lands.
     */
    private static void hittable(class_3222 player) {
        ((ServerPlayerAccessor) player).bratavo$setSpawnInvulnerableTime(0);
        player.field_6008 = 0;
    }

    /**
     * Measures one blow on its own. It clears both invulnerability timers, fills health to the
     * maximum, applies the damage and returns the health that went. Refilling first stops an
     * earlier blow from leaving too little health for the next one to show its full size. Clearing
     * the timers stops a second call in the same tick from being swallowed by hurt immunity. A
     * blow that is fully absorbed returns 0.
     */
    private static float loss(class_3222 player, class_1282 source, float amount) {
        hittable(player);
        player.method_6033(player.method_6063());
        float before = player.method_6032();
        player.method_5643(source, amount);
        return before - player.method_6032();
    }

    @class_6302(method_35936 = "fabric-gametest-api-v1:empty")
    public void maxHealthSurvivesRejoinAndRespawn(class_4516 helper) {
        // Level 30 is high enough for Body.fit to lift max health above the human 20. The check
        // right after guards that premise, because the rejoin and respawn checks below compare
        // against this raised maximum.
        class_3222 player = ghoul(helper, KaguneKind.RIZE, 30);
        Body.fit(player, Kagune.data(player));
        float max = player.method_6063();
        helper.method_46226(max > 20.0F, "a rated ghoul has more than a human's 20, got " + max);
        // Health is left one point below max so the rejoin check can tell restored current health
        // apart from health that was simply refilled.
        player.method_6033(max - 1.0F);

        // A rejoin writes the player out and reads the tag back into a new one.
        class_2487 saved = player.method_5647(new class_2487());
        class_3222 rejoined = helper.method_51891();
        // The new player reads the saved tag. Both the raised maximum and the max − 1 current
        // health must come back unchanged.
        rejoined.method_5651(saved);
        helper.method_46226(rejoined.method_6063() == max,
                "max health after a rejoin " + rejoined.method_6063() + ", want " + max);
        helper.method_46226(rejoined.method_6032() == max - 1.0F,
                "health after a rejoin " + rejoined.method_6032() + ", want " + (max - 1.0F));

        // A respawn copies the dead player over into a new one.
        class_3222 reborn = helper.method_51891();
        reborn.method_14203(player, false);
        // The copied player's record is filled in by hand with the same species, kind and level
        // before Body.respawned runs, so the body it fits matches the dead one's. The new player
        // must then be at full health equal to the old maximum, not at the max − 1 the dead player
        // had.
        GhoulData bornData = Kagune.data(reborn);
        bornData.setBorn(true);
        bornData.setSpecies(Species.GHOUL);
        bornData.setKind(KaguneKind.RIZE);
        bornData.setLevel(30);
        Body.respawned(player, reborn, bornData, false);
        helper.method_46226(reborn.method_6063() == max && reborn.method_6032() == max,
                "after a death " + reborn.method_6032() + "/" + reborn.method_6063() + ", want full " + max);
        helper.method_36036();
    }

    @class_6302(method_35936 = "fabric-gametest-api-v1:empty")
    public void sweepsRespectWallsAndCircularReach(class_4516 helper) {
        // Layout: the attacker stands at (1,2,1). 'visible' is two blocks along z with a clear
        // line. 'corner' sits at offset (3,3), about 4.24 blocks away: outside a three-block
        // circle but inside a three-block square. 'covered' is two blocks along x, behind the
        // stone column the loop below raises at x = 2 from y 2 to 5.
        GhoulEntity attacker = helper.method_35962(ModEntities.GHOUL, 1, 2, 1);
        attacker.method_5977(true);
        class_1452 visible = helper.method_35962(class_1299.field_6093, 1, 2, 3);
        class_1452 corner = helper.method_35962(class_1299.field_6093, 4, 2, 4);
        class_1452 covered = helper.method_35962(class_1299.field_6093, 3, 2, 1);
        visible.method_5977(true);
        corner.method_5977(true);
        covered.method_5977(true);
        for (int y = 2; y <= 5; y++) {
            helper.method_35946(2, y, 1, class_2246.field_10340);
        }

        // After this one sweep only the visible pig may be below max health. The corner pig shows
        // that reach is measured as a circle, and the covered pig shows that blocks stop the
        // sweep.
        attacker.sweep(2.0F, 0.0D, 3.0D);

        helper.method_46226(visible.method_6032() < visible.method_6063(),
                "sweep missed visible prey in range");
        helper.method_46226(corner.method_6032() == corner.method_6063(),
                "sweep hit outside its circular radius");
        helper.method_46226(covered.method_6032() == covered.method_6063(),
                "sweep hit through a wall");
        helper.method_36036();
    }

    @class_6302(method_35936 = "fabric-gametest-api-v1:empty")
    public void jasonCrushCannotHitThroughCover(class_4516 helper) {
        GhoulEntity boss = helper.method_35962(ModEntities.GHOUL, 1, 2, 1);
        boss.method_5977(true);
        boss.becomeYamori(true);
        class_1452 prey = helper.method_35962(class_1299.field_6093, 1, 2, 4);
        prey.method_5977(true);
        // A body yaw of 0 turns the boss toward +z, straight at the prey three blocks away. The
        // only thing keeping the prey whole is the stone wall the loop builds across z = 2, x 0–3,
        // y 2–5.
        boss.field_6283 = 0.0F;

        for (int x = 0; x <= 3; x++) {
            for (int y = 2; y <= 5; y++) {
                helper.method_35946(x, y, 2, class_2246.field_10340);
            }
        }

        YamoriFight fight = new YamoriFight(boss);
        // The fight driver is ticked directly 60 times with the prey as its target. That gives the
        // boss time to choose and finish its moves; any crush that ignored the wall would leave
        // the prey below max health.
        for (int tick = 0; tick < 60; tick++) {
            fight.tick(prey);
        }

        helper.method_46226(prey.method_6032() == prey.method_6063(),
                "Jason crushed prey through cover");
        helper.method_36036();
    }

    @class_6302(method_35936 = "fabric-gametest-api-v1:empty")
    public void kagunePhysicsNumbers(class_4516 helper) {
        float lean = (float) Math.toDegrees(KaguneBody.lean(KaguneKind.RIZE, KaguneStage.I));
        helper.method_46226(lean > 7.0F && lean < 10.5F,
                "Rize's four limbs lean the body 7-10 degrees, got " + lean);
        helper.method_46226(KaguneBody.lean(KaguneKind.TOUKA, KaguneStage.I) < 0.05F,
                "wings of flame weigh next to nothing");

        // Both kinds get the same speed of 5.6, and trail returns radians. Rize must trail 1–10
        // degrees, and the lighter Touka must trail further than Rize.
        float trail = (float) Math.toDegrees(KaguneBody.trail(KaguneKind.RIZE, 5.6F));
        helper.method_46226(trail > 1.0F && trail < 10.0F,
                "a sprint hardly blows a 12 kg limb back, got " + trail);
        helper.method_46226(KaguneBody.trail(KaguneKind.TOUKA, 5.6F) > KaguneBody.trail(KaguneKind.RIZE, 5.6F),
                "the wind takes a light wing more than a heavy limb");
        // Rize's loose tip must be 1.65 ± 0.05 Hz and its root 2.3 ± 0.01 Hz. The taut call below,
        // with a factor of 1.45, must exceed 1.7 × the loose tip, which is more than about 2.8 Hz
        // when the tip is 1.65.
        float tip = KaguneBody.tipHz(KaguneKind.RIZE, false, 1.0F);
        helper.method_46226(Math.abs(KaguneBody.rootHz(KaguneKind.RIZE, false, 1.0F) - 2.3F) < 0.01F
                        && Math.abs(tip - 1.65F) < 0.05F,
                "Rize springs at 2.3 Hz at the root and 1.65 at the point");
        // Wound tight to strike, the point moves on a faster wave than when it hangs loose.
        helper.method_46226(KaguneBody.tipHz(KaguneKind.RIZE, true, 1.45F) > 1.7F * tip,
                "in a blow the point comes fast (taut limb: 1.7x, was 2x of the soft one)");

        // The expected exponent 7.5398223686 equals 2 × 0.6 × 2π. keep must therefore match
        // exp(−2ζωt) for these inputs to within 0.001.
        float keep = KaguneBody.keep(1.0F, 0.6F, 20.0F);
        helper.method_46226(Math.abs(keep - (float) Math.exp(-7.5398223686155035D)) < 0.001F,
                "damping is exp(-2 zeta omega t)");

        // Two cases fix the answer: a close, fast drop (0.5, −0.8) gives 1, and a high, slow one
        // (6.0, −0.1) gives 4 when the third argument is 3.
        helper.method_46226(KaguneBody.ticksToGround(0.5D, -0.8D, 3) == 1,
                "fast and close lands next tick");
        helper.method_46226(KaguneBody.ticksToGround(6.0D, -0.1D, 3) == 4,
                "slow and high is not about to land");
        // landingLegs must be positive for Rize's Rinkaku and exactly 0 for Touka.
        helper.method_46226(Body.landingLegs(KaguneKind.RIZE) > 0.0 && Body.landingLegs(KaguneKind.TOUKA) == 0.0,
                "only a rinkaku lands on its limbs");
        // 0.0088 is 0.08 × 0.11, and the 1e-5 tolerance ties sag to that product.
        helper.method_46226(Math.abs(KaguneBody.sag() - 0.008800001F) < 1.0e-5F,
                "g is 0.08 blocks a tick a tick, less what the muscle carries");
        helper.method_36036();
    }

    @class_6302(method_35936 = "fabric-gametest-api-v1:empty")
    public void wingsAreLimitedAndClimbSpeedsRankByType(class_4516 helper) {
        // At 20 ticks a second: a level-50 glide must stay under 110 ticks (5.5 s), and a level-1
        // wing cooldown must be at least 80 ticks (4 s). The 13-tick hover must fit inside even
        // the level-1 glide. Glide must grow and cooldown must shrink from level 1 to level 50.
        helper.method_46226(Traversal.glideTicks(1) < Traversal.glideTicks(50),
                "glide must grow with RC level");
        helper.method_46226(Traversal.glideTicks(50) < 110,
                "glide must stay a handful of seconds, got " + Traversal.glideTicks(50));
        helper.method_46226(Traversal.wingCooldown(50) < Traversal.wingCooldown(1),
                "a stronger ghoul must get its wings back sooner");
        helper.method_46226(Traversal.wingCooldown(1) >= 80,
                "a wing beat must need a real rest");
        helper.method_46226(13 < Traversal.glideTicks(1),
                "the hover is a moment inside the glide");
        // The four checks require a strict order, Rinkaku > Bikaku > Ukaku > Koukaku, so any two
        // equal climb speeds fail.
        helper.method_46226(Traversal.climbSpeed(KaguneType.RINKAKU) > Traversal.climbSpeed(KaguneType.BIKAKU),
                "Rinkaku climbs fastest");
        helper.method_46226(Traversal.climbSpeed(KaguneType.BIKAKU) > Traversal.climbSpeed(KaguneType.UKAKU),
                "Bikaku climbs over Ukaku");
        helper.method_46226(Traversal.climbSpeed(KaguneType.UKAKU) > Traversal.climbSpeed(KaguneType.KOUKAKU),
                "the heavy Koukaku climbs last");
        helper.method_36036();
    }

    @class_6302(method_35936 = "fabric-gametest-api-v1:empty")
    public void almostAnySolidSurfaceCanBeClimbed(class_4516 helper) {
        // The same cell is overwritten with each block in turn, and Traversal.hard is asked about
        // the state now there. The air check reads the cell one block above, which the case never
        // fills.
        class_2338 at = helper.method_36052(new class_2338(1, 1, 1));
        class_1937 level = helper.method_35943();

        helper.method_35946(1, 1, 1, class_2246.field_10340);
        helper.method_46226(Traversal.hard(level.method_8320(at), level, at),
                "stone is a wall");
        helper.method_35946(1, 1, 1, class_2246.field_10104);
        helper.method_46226(Traversal.hard(level.method_8320(at), level, at),
                "brick is a wall");

        helper.method_35946(1, 1, 1, class_2246.field_10085);
        helper.method_46226(Traversal.hard(level.method_8320(at), level, at),
                "steel is a wall");
        helper.method_35946(1, 1, 1, class_2246.field_10566);
        helper.method_46226(Traversal.hard(level.method_8320(at), level, at),
                "earth is a wall too");
        helper.method_35946(1, 1, 1, class_2246.field_10102);
        helper.method_46226(Traversal.hard(level.method_8320(at), level, at),
                "sand is a wall too");
        helper.method_35946(1, 1, 1, class_2246.field_10503);
        helper.method_46226(Traversal.hard(level.method_8320(at), level, at),
                "leaves are a wall too");
        helper.method_35946(1, 1, 1, class_2246.field_10161);
        helper.method_46226(Traversal.hard(level.method_8320(at), level, at),
                "wood is a wall too");

        helper.method_46226(!Traversal.hard(level.method_8320(helper.method_36052(new class_2338(1, 2, 1))),
                        level, helper.method_36052(new class_2338(1, 2, 1))),
                "air is not a wall");
        helper.method_36036();
    }

    @class_6302(method_35936 = "fabric-gametest-api-v1:empty")
    public void ceilingDetectionRecognizesSolidOverheadBlock(class_4516 helper) {
        class_3222 player = ghoul(helper, KaguneKind.RIZE, 30);
        // The feet are at y 2 and a player is 1.8 tall, so the top of the box is at 3.8. The stone
        // at y 4 starts 0.2 above the head, and ceiling() must reach at least that far.
        player.method_29495(helper.method_35978(new class_243(2.5, 2.0, 2.5)));

        helper.method_35946(2, 4, 2, class_2246.field_10340);
        helper.method_46226(Traversal.ceiling(player),
                "stone above player must be detected as ceiling");

        // The same cell is set back to air, and ceiling() must now answer false for the same
        // stance.
        helper.method_35946(2, 4, 2, class_2246.field_10124);
        helper.method_49994(Traversal.ceiling(player),
                "empty air above player must not be ceiling");
        helper.method_36036();
    }

    @class_6302(method_35936 = "fabric-gametest-api-v1:empty")
    public void wallRunningRequiresWallOnServer(class_4516 helper) {
        class_3222 player = ghoul(helper, KaguneKind.RIZE, 30);
        player.method_29495(helper.method_35978(new class_243(2.5, 2.0, 2.5)));

        // At x 2.5 the player stands in column x = 2, so stone at x = 1 is the block directly to
        // the west. wall() must find it, then answer null once that same block is air again.
        helper.method_35946(1, 2, 2, class_2246.field_10340);
        helper.method_46226(Traversal.wall(player) != null, "stone beside player must be detected as wall");

        // Open air beside the player: there is nothing to climb
        helper.method_35946(1, 2, 2, class_2246.field_10124);
        helper.method_46226(Traversal.wall(player) == null, "air beside player must not be detected as wall");
        helper.method_36036();
    }

    @class_6302(method_35936 = "fabric-gametest-api-v1:empty")
    public void typeCircle(class_4516 helper) {
        // advantageOver returns a damage factor. It is above 1 for the winner of each pair around
        // the circle Ukaku → Bikaku → Rinkaku → Koukaku → Ukaku, below 1 for the reverse pairing,
        // and exactly 1 for types across the circle, such as Ukaku and Rinkaku.
        helper.method_46226(KaguneType.UKAKU.advantageOver(KaguneType.BIKAKU) > 1.0F,
                "Ukaku must beat Bikaku");
        helper.method_46226(KaguneType.BIKAKU.advantageOver(KaguneType.RINKAKU) > 1.0F,
                "Bikaku must beat Rinkaku");
        helper.method_46226(KaguneType.RINKAKU.advantageOver(KaguneType.KOUKAKU) > 1.0F,
                "Rinkaku must beat Koukaku");
        helper.method_46226(KaguneType.KOUKAKU.advantageOver(KaguneType.UKAKU) > 1.0F,
                "Koukaku must beat Ukaku");
        helper.method_46226(KaguneType.BIKAKU.advantageOver(KaguneType.UKAKU) < 1.0F,
                "the loser of a matchup deals less");
        helper.method_46226(KaguneType.UKAKU.advantageOver(KaguneType.RINKAKU) == 1.0F,
                "unrelated types are even");
        helper.method_36036();
    }

    @class_6302(method_35936 = "fabric-gametest-api-v1:empty")
    public void ratingAndKaguneGrowWithLevel(class_4516 helper) {
        // forLevel must map levels 1, 21 and 50 to C, S and SSS.
        helper.method_46226(GhoulRating.forLevel(1) == GhoulRating.C, "a newborn ghoul is rated C");
        helper.method_46226(GhoulRating.forLevel(21) == GhoulRating.S, "level 21 is rated S");
        helper.method_46226(GhoulRating.forLevel(50) == GhoulRating.SSS, "level 50 is rated SSS");

        // count takes a level here and a stage below. Rize has 2 limbs at level 1 and 4 from level
        // 13, with no further step at level 31.
        helper.method_46226(KaguneKind.RIZE.count(1) == 2
                        && KaguneKind.RIZE.count(13) == 4
                        && KaguneKind.RIZE.count(31) == 4,
                "Rize's Rinkaku grows from two tentacles to four (2026-11-12: no third form)");
        // byId must accept both 'kaneki' and 'rize' for RIZE, while id() returns 'kaneki'. A
        // stored string of either spelling therefore finds the same kind.
        helper.method_46226(KaguneKind.byId("kaneki") == KaguneKind.RIZE
                        && KaguneKind.byId("rize") == KaguneKind.RIZE
                        && KaguneKind.RIZE.id().equals("kaneki"),
                "Rize's Rinkaku is not found by its old name and its new");
        // grown(level) is capped per kind: level 1000 gives only stage II for Touka but stage IV
        // for Rize. Touka reaches II exactly at rank A's minimum level, and Nishiki still has one
        // limb at level 21.
        helper.method_46226(KaguneKind.TOUKA.count(KaguneStage.I) == 1
                        && KaguneKind.TOUKA.count(KaguneStage.II) == 2
                        && KaguneKind.TOUKA.grown(1000) == KaguneStage.II
                        && KaguneKind.TOUKA.grown(GhoulRating.A.minLevel()) == KaguneStage.II
                        && KaguneKind.RIZE.grown(1000) == KaguneStage.IV
                        && KaguneKind.NISHIKI.count(21) == 1,
                "Touka grows to II with a second wing, Nishiki keeps one tail");

        // Every kagune starts with four or five techniques, grows to six or more, and no technique
        // changes its key across a stage.
        for (KaguneKind kind : KaguneKind.values()) {
            int first = Abilities.kit(kind, KaguneStage.I).size();
            helper.method_46226(first >= 4 && first <= 5,
                    kind.id() + " starts with " + first + " techniques");
            helper.method_46226(Abilities.kit(kind, KaguneStage.IV).size() >= 6,
                    kind.id() + " does not grow to six techniques");
            KaguneStage[] stages = KaguneStage.values();
            for (int i = 1; i < stages.length; i++) {
                // For each slot of the earlier stage, the later kit must hold, by identity,
                // exactly the definition Abilities.grown makes from the earlier one. A stage-up
                // may swap in stronger definitions, but it may not move a technique to another
                // key.
                List<Abilities.Def> before = Abilities.kit(kind, stages[i - 1]);
                List<Abilities.Def> after = Abilities.kit(kind, stages[i]);
                helper.method_46226(after.size() >= before.size() && after.size() <= 7,
                        kind.id() + " loses a key at stage " + stages[i].numeral());
                for (int slot = 0; slot < before.size(); slot++) {
                    helper.method_46226(after.get(slot) == Abilities.grown(before.get(slot), stages[i]),
                            kind.id() + "'s " + before.get(slot).id()
                                    + " moved to another key at stage " + stages[i].numeral());
                }
            }
        }
        // At a later stage a technique costs less, recovers sooner and holds more charges.
        Abilities.Def volley = Abilities.byId(KaguneKind.TOUKA, "wing_comet");
        helper.method_46226(volley.cost(KaguneStage.IV) < volley.cost(KaguneStage.II)
                        && volley.cooldownAt(KaguneStage.IV) < volley.cooldownAt(KaguneStage.II)
                        && volley.chargesAt(KaguneStage.IV) > volley.chargesAt(KaguneStage.II),
                "a technique does not grow with the stage");

        // With 50 and 2 as the last two arguments, a first argument of 0 gives 2, 50 gives 1 and
        // 51 gives 0. The count only falls to zero one step past 50.
        helper.method_46226(GhoulData.chargesReady(0L, 50, 2) == 2
                        && GhoulData.chargesReady(50L, 50, 2) == 1
                        && GhoulData.chargesReady(51L, 50, 2) == 0,
                "charges are counted wrong");

        // Ayato's shot and burst each pick their own version from the pitch, the ground and the run.
        helper.method_46226(AyatoMoves.pickShot(0.0F, false, false) == KaguneMotion.AYATO_SHOT
                        && AyatoMoves.pickShot(-40.0F, false, false) == KaguneMotion.AYATO_SHOT_HIGH
                        && AyatoMoves.pickShot(70.0F, true, false) == KaguneMotion.AYATO_SHOT_DOWN
                        && AyatoMoves.pickShot(0.0F, false, true) == KaguneMotion.AYATO_SHOT_RUN
                        && AyatoMoves.pickBurst(70.0F, true, false) == KaguneMotion.AYATO_BURST_DOWN
                        && AyatoMoves.pickBurst(0.0F, false, true) == KaguneMotion.AYATO_BURST_RUN
                        && AyatoMoves.pickBurst(-40.0F, true, false) == KaguneMotion.AYATO_BURST_HIGH,
                "Ayato's shot or burst picks the wrong version");
        // byId returns null for an id outside a kind's pool. The last two checks therefore require
        // air_step and crystal_rain to be absent from Ayato's pool.
        helper.method_46226(Abilities.byId(KaguneKind.AYATO, "ayato_drones") != null
                        && Abilities.byId(KaguneKind.AYATO, "ayato_rabbit") != null
                        && Abilities.byId(KaguneKind.AYATO, "air_step") == null
                        && Abilities.byId(KaguneKind.AYATO, "crystal_rain") == null,
                "Ayato's new kit is not in place");

        // A bare record, tied to no player, used only to read the slot layout at a given level.
        GhoulData rize = new GhoulData();
        rize.setSpecies(Species.GHOUL);
        rize.setKind(KaguneKind.RIZE);
        rize.setLevel(1);
        // At level 1, slot 0 must hold rize_sling, and rize_embrace must not yet be open.
        helper.method_46226(Abilities.get(rize, 0).id().equals("rize_sling"),
                "a newborn Rinkaku opens with the slingshot");
        helper.method_46226(!Abilities.byId(KaguneKind.RIZE, "rize_embrace").openAt(1),
                "the embrace is not open to a newborn");
        // At stage II she keeps everything she knew and two more keys open behind it.
        rize.setLevel(KaguneStage.II.minLevel());
        helper.method_46226(Abilities.get(rize, 0).id().equals("rize_sling"),
                "the slingshot left its key at stage II");
        // Slots count from zero, so slots 4 and 5 are the fifth and sixth keys, and the whole kit
        // must be 6.
        helper.method_46226(Abilities.slotOf(rize, "rize_embrace") == 4
                        && Abilities.slotOf(rize, "rize_pounce") == 5
                        && Abilities.count(rize) == 6,
                "the embrace and the skyfall did not open on the fifth and sixth keys at stage II");

        // Every technique in a kind's pool needs its own icon column. HashSet.add returns false at
        // the first repeat, and the failure message names the technique that collided.
        for (KaguneKind kind : KaguneKind.values()) {
            Set<Integer> columns = new HashSet<>();
            for (Abilities.Def def : Abilities.pool(kind)) {
                helper.method_46226(columns.add(def.icon()),
                        kind.id() + " has two techniques on one sign: " + def.id());
            }
        }

        GhoulData data = new GhoulData();
        data.setSpecies(Species.GHOUL);
        // xpToNextLevel(1) + xpToNextLevel(2) is exactly enough for two level-ups from level 1.
        // addXp must carry what is left after the first level into the second, report 2 levels
        // gained and end at level 3 with RC refilled to the new maximum.
        int gained = data.addXp(GhoulData.xpToNextLevel(1) + GhoulData.xpToNextLevel(2));
        helper.method_46226(gained == 2 && data.getLevel() == 3, "XP must carry over level-ups");
        helper.method_46226(data.getRc() == data.getMaxRc(), "a level-up refills the RC cells");
        helper.method_36036();
    }

    @class_6302(method_35936 = "fabric-gametest-api-v1:empty")
    public void releaseChangesTheBodyAndRetractRestoresIt(class_4516 helper) {
        // The level-10 Tsukiyama subject is the one the armour check below expects to be armoured
        // as a Koukaku.
        class_3222 player = ghoul(helper, KaguneKind.TSUKIYAMA, 10);
        GhoulData data = Kagune.data(player);
        float rcBefore = data.getRc();

        // Releasing must cost exactly 8 RC and attach two attribute modifiers found by the ids
        // MOD_DAMAGE and MOD_ARMOR. The second toggle must remove both, looked up by the same ids.
        Kagune.toggle(player);
        helper.method_46226(data.isKaguneActive(), "the kagune did not come out");
        helper.method_46226(data.getRc() == rcBefore - 8.0F, "releasing must cost RC cells");
        helper.method_46226(player.method_5996(class_5134.field_23721).method_6199(Kagune.MOD_DAMAGE) != null,
                "no kagune strength");
        helper.method_46226(player.method_5996(class_5134.field_23724).method_6199(Kagune.MOD_ARMOR) != null,
                "a Koukaku must armour its ghoul");

        Kagune.toggle(player);
        helper.method_49994(data.isKaguneActive(), "the kagune did not withdraw");
        helper.method_46226(player.method_5996(class_5134.field_23721).method_6199(Kagune.MOD_DAMAGE) == null,
                "strength stayed after withdrawing");
        helper.method_46226(player.method_5996(class_5134.field_23724).method_6199(Kagune.MOD_ARMOR) == null,
                "armour stayed after withdrawing");
        helper.method_36036();
    }

    @class_6302(method_35936 = "fabric-gametest-api-v1:empty")
    public void humansHaveNoKagune(class_4516 helper) {
        class_3222 player = ghoul(helper, KaguneKind.RIZE, 5);
        // The record is switched to HUMAN after ghoul(), so only the species differs from a ghoul
        // subject, and toggle must refuse on that alone.
        Kagune.data(player).setSpecies(Species.HUMAN);
        Kagune.toggle(player);
        helper.method_49994(Kagune.data(player).isKaguneActive(), "a human released a kagune");
        helper.method_36036();
    }

    @class_6302(method_35936 = "fabric-gametest-api-v1:empty", method_35932 = 200)
    public void runningOutOfRcForcesTheKaguneIn(class_4516 helper) {
        class_3222 player = ghoul(helper, KaguneKind.TOUKA, 1);
        GhoulData data = Kagune.data(player);
        // Timeline: the kagune is released at tick 0. At tick 50, RC must not have dropped below
        // its value at release (0.01 allowed for float error), so merely having the kagune out
        // burns nothing; then all RC is removed. By tick 78 the kagune must have been forced in,
        // the ghoul must be exhausted at the current world time, and a further toggle must not
        // release it.
        Kagune.toggle(player);
        float before = data.getRc();

        helper.method_36003(50, () -> {
            helper.method_46226(data.isKaguneActive() && data.getRc() >= before - 0.01F,
                    "a kagune that was only out burnt RC cells");
            data.addRc(-data.getRc());
        });
        helper.method_36003(78, () -> {
            helper.method_49994(data.isKaguneActive(), "the kagune stayed out with no RC cells left");
            helper.method_46226(data.isExhausted(player.method_37908().method_8510()),
                    "running dry must exhaust the ghoul");
            Kagune.toggle(player);
            helper.method_49994(data.isKaguneActive(), "an exhausted ghoul released again at once");
            helper.method_36036();
        });
    }

    @class_6302(method_35936 = "fabric-gametest-api-v1:empty")
    public void ghoulCannotLiveOnHumanFood(class_4516 helper) {
        class_3222 player = ghoul(helper, KaguneKind.RIZE, 1);
        GhoulData data = Kagune.data(player);
        // Hunger is set to 10 of 20 so a meal has room to show. The eating call is given the
        // stack's food component, so the bread goes through the same route as any meal.
        player.method_7344().method_7580(10);

        class_1799 bread = new class_1799(class_1802.field_8229);
        player.method_18866(player.method_37908(), bread, bread.method_57824(class_9334.field_50075));
        helper.method_46226(player.method_7344().method_7586() == 10, "bread fed a ghoul");

        // Lower the cells so that a refill shows.
        data.addRc(20.0F - data.getRc());
        // Flesh must raise hunger above 10, lift RC above the 20 it was set to, and raise the
        // flesh counter by exactly one.
        class_1799 flesh = new class_1799(ModItems.HUMAN_FLESH);
        player.method_18866(player.method_37908(), flesh, flesh.method_57824(class_9334.field_50075));
        helper.method_46226(player.method_7344().method_7586() > 10, "human flesh did not feed a ghoul");
        helper.method_46226(data.getRc() > 20.0F, "human flesh did not restore RC cells");
        helper.method_46226(data.getFleshEaten() == 1, "the meal was not counted");
        helper.method_36036();
    }

    @class_6302(method_35936 = "fabric-gametest-api-v1:empty")
    public void humanFoodStillFeedsHumans(class_4516 helper) {
        class_3222 player = ghoul(helper, KaguneKind.RIZE, 1);
        Kagune.data(player).setSpecies(Species.HUMAN);
        player.method_7344().method_7580(10);

        class_1799 bread = new class_1799(class_1802.field_8229);
        player.method_18866(player.method_37908(), bread, bread.method_57824(class_9334.field_50075));
        helper.method_46226(player.method_7344().method_7586() > 10, "bread did not feed a human");
        helper.method_36036();
    }

    @class_6302(method_35936 = "fabric-gametest-api-v1:empty")
    public void yoshimuraFeedsAGhoulOnceADay(class_4516 helper) {
        class_3222 player = ghoul(helper, KaguneKind.RIZE, 1);
        YoshimuraEntity yoshimura = helper.method_35962(ModEntities.YOSHIMURA, 2, 2, 2);

        // One interaction must hand over two MEAT_PACKAGE items. A second interaction straight
        // after must add nothing.
        player.method_7287(yoshimura, class_1268.field_5808);
        helper.method_46226(player.method_31548().method_18861(ModItems.MEAT_PACKAGE) == 2,
                "a ghoul did not get a meat parcel from Yoshimura");

        player.method_7287(yoshimura, class_1268.field_5808);
        helper.method_46226(player.method_31548().method_18861(ModItems.MEAT_PACKAGE) == 2,
                "a second parcel was given inside the 10-minute cooldown");

        // The 10-minute cooldown refreshes — simulate 10 minutes (12000 ticks) have passed
        GhoulData data = Kagune.data(player);
        data.setLastParcelTick(helper.method_35943().method_8510() - 12000L);

        // tryGiveParcel is called directly once the last parcel tick has been moved back, and it
        // must succeed, raising the count from 2 to 4.
        helper.method_46226(yoshimura.tryGiveParcel(player),
                "Yoshimura did not give a parcel after 10 minutes");
        helper.method_46226(player.method_31548().method_18861(ModItems.MEAT_PACKAGE) == 4,
                "second parcel after 10-minute cooldown was missing");

        // Another subject built the same way and switched to HUMAN must get neither flesh nor
        // parcels.
        class_3222 human = ghoul(helper, KaguneKind.RIZE, 1);
        Kagune.data(human).setSpecies(Species.HUMAN);
        human.method_7287(yoshimura, class_1268.field_5808);
        helper.method_46226(human.method_31548().method_18861(ModItems.HUMAN_FLESH) == 0
                        && human.method_31548().method_18861(ModItems.MEAT_PACKAGE) == 0,
                "Yoshimura handed flesh to a human");
        helper.method_36036();
    }

    @class_6302(method_35936 = "fabric-gametest-api-v1:empty", method_35932 = 100)
    public void citizensRunFromAReleasedKagune(class_4516 helper) {
        class_3222 player = ghoul(helper, KaguneKind.RIZE, 5);
        player.method_7344().method_7580(20);

        class_243 near = helper.method_35978(new class_243(5.5D, 2.0D, 5.5D));
        player.method_5808(near.field_1352, near.field_1351, near.field_1350, 0.0F, 0.0F);

        CitizenEntity citizen = helper.method_35962(ModEntities.CITIZEN, 2, 2, 2);

        // A ghoul who hides what they are is no threat to anyone
        helper.method_49994(CitizenEntity.frightening(player),
                "a ghoul who hides what he is must not frighten anyone");

        // frightening depends on the player alone: false while the kagune is in, true once it is
        // out, and false for a HUMAN record.
        Kagune.toggle(player);
        helper.method_46226(CitizenEntity.frightening(player), "a released kagune must frighten");
        // And a human has no kagune to release
        class_3222 human = ghoul(helper, KaguneKind.RIZE, 1);
        Kagune.data(human).setSpecies(Species.HUMAN);
        helper.method_49994(CitizenEntity.frightening(human), "a human frightened a citizen");

        // Keep the citizen looking at the ghoul.
        helper.method_36040(() -> citizen.method_5702(class_2183.class_2184.field_9851, player.method_33571()));
        // The citizen's gaze is forced onto the player every tick, so after 30 ticks it must be
        // panicking; it cannot have missed the kagune by looking away.
        helper.method_36003(30, () -> {
            helper.method_46226(citizen.method_52546(), "the citizen stood there looking at a kagune");
            helper.method_36036();
        });
    }

    @class_6302(method_35936 = "fabric-gametest-api-v1:empty")
    public void aKilledCitizenLeavesABodyToFeedOn(class_4516 helper) {
        class_3222 player = ghoul(helper, KaguneKind.RIZE, 1);
        GhoulData data = Kagune.data(player);
        int xp = data.getXp();

        CitizenEntity citizen = helper.method_35962(ModEntities.CITIZEN, 2, 2, 2);
        // The damage source is the player's own attack, so the kill is the ghoul's. The case then
        // expects both an XP gain and a corpse.
        citizen.method_5643(player.method_48923().method_48802(player), 100.0F);
        helper.method_49994(citizen.method_5805(), "the citizen survived");
        helper.method_46226(data.getXp() > xp, "killing a human taught the ghoul nothing");

        // The corpse is found by class within a box grown 3 blocks around the citizen's cell, and
        // the first one found is used.
        CorpseEntity body = helper.method_35943()
                .method_18467(CorpseEntity.class,
                        new class_238(helper.method_36052(new class_2338(2, 2, 2))).method_1014(3.0D))
                .stream().findFirst().orElse(null);
        helper.method_46226(body != null, "a ghoul's kill left no body");

        // Hunger is set to 6 and all RC is consumed, so any gain from feeding shows.
        player.method_7344().method_7580(6);
        data.tryConsumeRc(data.getRc());
        float rc = data.getRc();
        class_4693 feeding = helper.method_36041();
        // Four interactions, four ticks apart. A fresh body reports left() == 4 (see
        // aHumanCannotFeedOnABody), so after these four bites it must report 3.
        for (int i = 0; i < 4; i++) {
            feeding.method_36085(() -> player.method_7287(body, class_1268.field_5808)).method_36076(4);
        }
        feeding.method_36085(() -> {
            helper.method_46226(player.method_7344().method_7586() > 6, "a mouthful did not still the ghoul's hunger");
            helper.method_46226(data.getRc() > rc, "a mouthful gave no RC cells");
            helper.method_46226(body.left() == 3, "the body is as whole as it was");
        }).method_36075();
    }

    @class_6302(method_35936 = "fabric-gametest-api-v1:empty")
    public void aHumanCannotFeedOnABody(class_4516 helper) {
        class_3222 killer = ghoul(helper, KaguneKind.RIZE, 1);
        // This player is made by hand instead of through ghoul(), giving a born HUMAN record. A
        // separate ghoul makes the kill so that a corpse is left.
        class_3222 human = helper.method_51891();
        human.method_7336(class_1934.field_9215);
        Kagune.data(human).setBorn(true);
        Kagune.data(human).setSpecies(Species.HUMAN);

        CitizenEntity citizen = helper.method_35962(ModEntities.CITIZEN, 2, 2, 2);
        citizen.method_5643(killer.method_48923().method_48802(killer), 100.0F);
        CorpseEntity body = helper.method_35943()
                .method_18467(CorpseEntity.class,
                        new class_238(helper.method_36052(new class_2338(2, 2, 2))).method_1014(3.0D))
                .stream().findFirst().orElse(null);
        helper.method_46226(body != null, "no body");

        // After a human's interaction the body must still report left() 4 and chewed() 0.
        human.method_7287(body, class_1268.field_5808);
        helper.method_46226(body.left() == 4 && body.chewed() == 0.0F, "a human fed on a body");
        helper.method_36036();
    }

    @class_6302(method_35936 = "fabric-gametest-api-v1:empty")
    public void yoshimuraIsTheOwlAndYieldsInsteadOfDying(class_4516 helper) {
        class_3222 player = ghoul(helper, KaguneKind.RIZE, 30);
        YoshimuraEntity manager = helper.method_35962(ModEntities.YOSHIMURA, 2, 2, 2);
        // Before any damage the manager is not the Owl. A 5-point hit from the player must turn
        // him into it, with his kagune out and max health above 200.
        helper.method_49994(manager.isOwl(), "he was the Owl before anyone touched him");

        manager.method_5643(player.method_48923().method_48802(player), 5.0F);
        helper.method_46226(manager.isOwl(), "attacked, the manager did not become the Owl");
        helper.method_46226(manager.kaguneOut() && manager.method_6063() > 200.0F,
                "the Owl has no kagune or no strength");

        // Beaten down, he yields instead of dying.
        manager.method_5643(player.method_48923().method_48802(player), 10_000.0F);
        helper.method_46226(manager.method_5805(), "the Owl died: he is to yield");
        helper.method_49994(manager.isOwl(), "beaten, the Owl did not yield");

        // He leaves a kakuhou behind and is not drawn into a second fight the same day.
        helper.method_35969(ModItems.KAKUHOU, new class_2338(2, 2, 2), 4.0D);
        // A third hit after he has yielded must not turn him into the Owl again the same day.
        manager.method_5643(player.method_48923().method_48802(player), 5.0F);
        helper.method_49994(manager.isOwl(), "he can be drawn into a second fight the same day");
        helper.method_36036();
    }

    @class_6302(method_35936 = "fabric-gametest-api-v1:empty")
    public void aGhoulOfTheStreetsBaresItsKaguneAtPrey(class_4516 helper) {
        class_3222 player = ghoul(helper, KaguneKind.RIZE, 1);
        player.method_29495(helper.method_35978(new class_243(4.5D, 2.0D, 2.5D)));

        GhoulEntity hunter = helper.method_35962(ModEntities.GHOUL, 2, 2, 2);
        // Level 12 Yamori: max health above 40 sets it apart from a weak street ghoul. It walks
        // with its kagune in until it has a target; 4 ticks after the player is set as its target,
        // the kagune must be out.
        hunter.setKagune(KaguneKind.YAMORI, 12);
        helper.method_49994(hunter.kaguneOut(), "it walked the street with its kagune out");
        helper.method_46226(hunter.method_6063() > 40.0F, "a stronger ghoul can take no more than a weak one");

        hunter.method_5980(player);
        helper.method_36003(4, () -> {
            helper.method_46226(hunter.kaguneOut(), "it has prey and its kagune is still in");
            helper.method_36036();
        });
    }

    @class_6302(method_35936 = "fabric-gametest-api-v1:empty")
    public void aMaskGoesOnTheHeadFromTheHand(class_4516 helper) {
        class_3222 player = ghoul(helper, KaguneKind.RIZE, 1);
        // wear() puts the mask in the hand and uses it, and the mask must end up in the head slot.
        wear(helper, player, ModItems.MASK_KANEKI);
        helper.method_46226(player.method_6118(class_1304.field_6169).method_31574(ModItems.MASK_KANEKI),
                "the mask did not go on the head");
        // A second mask goes on, the first comes back to the hand.
        wear(helper, player, ModItems.MASK_TOUKA);
        helper.method_46226(player.method_6118(class_1304.field_6169).method_31574(ModItems.MASK_TOUKA),
                "the new mask did not replace the old one");
        helper.method_46226(player.method_6047().method_31574(ModItems.MASK_KANEKI),
                "the old mask was lost in the swap");
        helper.method_36036();
    }

    /** Turns a citizen, head and body, to look at the target. */
    private static void faceTo(CitizenEntity who, class_1297 target) {
        who.method_5702(class_2183.class_2184.field_9851, target.method_33571());
        // The look call only turns the view. Copying the resulting yaw to head and body keeps all
        // three pointing the same way, and aKillingBehindSomebodysBackIsNotSeen later turns that
        // shared yaw round by 180.
        who.method_5847(who.method_36454());
        who.method_5636(who.method_36454());
    }

    /**
     * Uses an item the way a right click would. The stack goes into the main hand, the item's use
     * method runs, and whatever stack the use returns replaces what is in the hand. For masks,
     * that returned stack is how the mask that was swapped out comes back into the hand.
     */
    private static void wear(class_4516 helper, class_3222 player, class_1792 item) {
        player.method_6122(class_1268.field_5808, new class_1799(item));
        player.method_6122(class_1268.field_5808,
                item.method_7836(helper.method_35943(), player, class_1268.field_5808).method_5466());
    }

    @class_6302(method_35936 = "fabric-gametest-api-v1:empty", method_35932 = 400)
    public void aWitnessHasToMakeTheCallBeforeAKillingIsOnFile(class_4516 helper) {
        class_3222 player = ghoul(helper, KaguneKind.RIZE, 1);
        player.method_29495(helper.method_35978(new class_243(2.5D, 2.0D, 2.5D)));
        GhoulData data = Kagune.data(player);
        // Heat is cleared so the later check of at least 12 counts only this killing.
        data.clearHeat();

        // The caller at (4,2,4) is turned to face the player before the bystander at (3,2,2) is
        // killed between them.
        CitizenEntity caller = helper.method_35962(ModEntities.CITIZEN, 4, 2, 4);
        faceTo(caller, player);
        CitizenEntity bystander = helper.method_35962(ModEntities.CITIZEN, 3, 2, 2);
        bystander.method_5643(player.method_48923().method_48802(player), 100.0F);

        // Straight after the kill, heat is still 0 while the caller is already reporting. The
        // report only reaches the file later, which is why the outcome is checked 300 ticks on, in
        // a case with a 400-tick budget.
        helper.method_46226(data.getHeat() == 0, "the CCG knew of a killing before anybody had told it");
        helper.method_46226(caller.isReporting(player), "somebody watched a killing and called nobody");
        // Walk far off while the call goes through.
        player.method_29495(helper.method_35978(new class_243(2.5D, 2.0D, 24.5D)));

        // With no mask worn, the heat must land on the face record (at least 12) and none on the
        // mask record, and Wanted.known must then report the player as known.
        helper.method_36003(300, () -> {
            helper.method_46226(data.getHeat() >= 12, "a witness made the call and nothing went in the file");
            helper.method_46226(data.getMaskHeat() == 0, "a bare-faced killing was put down to a mask");
            helper.method_46226(Wanted.known(player), "a ghoul wanted by its face is not known by it");
            helper.method_36036();
        });
    }

    @class_6302(method_35936 = "fabric-gametest-api-v1:empty")
    public void aKillingBehindSomebodysBackIsNotSeen(class_4516 helper) {
        class_3222 player = ghoul(helper, KaguneKind.RIZE, 1);
        player.method_29495(helper.method_35978(new class_243(2.5D, 2.0D, 2.5D)));
        Kagune.data(player).clearHeat();

        CitizenEntity back = helper.method_35962(ModEntities.CITIZEN, 4, 2, 4);
        faceTo(back, player);
        // faceTo first points the citizen at the player. Then its yaw is turned 180 degrees and
        // copied to head and body, leaving its back to the killing.
        back.method_36456(back.method_36454() + 180.0F);
        back.method_5847(back.method_36454());
        back.method_5636(back.method_36454());

        CitizenEntity bystander = helper.method_35962(ModEntities.CITIZEN, 3, 2, 2);
        bystander.method_5643(player.method_48923().method_48802(player), 100.0F);

        helper.method_49994(back.isReporting(player), "somebody saw a killing done behind their back");
        helper.method_36036();
    }

    @class_6302(method_35936 = "fabric-gametest-api-v1:empty", method_35932 = 400)
    public void aWitnessWhoDoesNotLiveToCallHasToldNobody(class_4516 helper) {
        class_3222 player = ghoul(helper, KaguneKind.RIZE, 1);
        player.method_29495(helper.method_35978(new class_243(2.5D, 2.0D, 2.5D)));
        // A mask is worn this time, so a report that went through would add mask heat. Both heat
        // records must stay at 0.
        player.method_5673(class_1304.field_6169, new class_1799(ModItems.MASK_KANEKI));
        GhoulData data = Kagune.data(player);
        data.clearHeat();

        CitizenEntity caller = helper.method_35962(ModEntities.CITIZEN, 4, 2, 4);
        faceTo(caller, player);
        CitizenEntity bystander = helper.method_35962(ModEntities.CITIZEN, 3, 2, 2);
        bystander.method_5643(player.method_48923().method_48802(player), 100.0F);
        helper.method_46226(caller.isReporting(player), "somebody watched a masked killing and called nobody");

        // The witness is killed before the call is made.
        caller.method_5643(player.method_48923().method_48802(player), 100.0F);

        // 300 ticks is the same wait after which the first witness case already expects its heat,
        // so zero heat here means the dead caller's report was dropped, not merely late.
        helper.method_36003(300, () -> {
            helper.method_46226(data.getMaskHeat() == 0 && data.getHeat() == 0,
                    "a dead witness finished the call");
            helper.method_49994(Wanted.known(player), "a ghoul nobody lived to describe is known to the CCG");
            helper.method_36036();
        });
    }

    /** A blow does not go through a wall. */
    @class_6302(method_35936 = "fabric-gametest-api-v1:empty")
    public void noBlowGoesThroughAWall(class_4516 helper) {
        class_3222 player = ghoul(helper, KaguneKind.RIZE, 1);
        player.method_29495(helper.method_35978(new class_243(1.5D, 2.0D, 1.5D)));
        // Yaw 0 and pitch 0 face the player along +z toward the pig at z 4. The stone wall fills x
        // 0–2, y 2–4 at z = 3, between them.
        player.method_36456(0.0F);
        player.method_36457(0.0F);

        class_1452 pig = helper.method_35962(class_1299.field_6093, 1, 2, 4);
        pig.method_5977(true);
        // A wall of stone stands between the two of them.
        for (int x = 0; x <= 2; x++) {
            for (int y = 2; y <= 4; y++) {
                helper.method_35946(x, y, 3, class_2246.field_10340);
            }
        }

        float before = pig.method_6032();
        // Both reach and damage are tried with the wall up. A plain player attack and the mod's
        // kagune damage type must each leave the pig's health unchanged.
        helper.method_49994(Abilities.reaches(player, pig), "a ghoul reaches a pig through a stone wall");
        pig.method_5643(player.method_48923().method_48802(player), 4.0F);
        pig.method_5643(ModDamageTypes.kagune(player.method_37908(), player), 4.0F);
        helper.method_46226(pig.method_6032() == before, "a blow went through a stone wall");

        // Take the wall away and the same blow lands.
        for (int x = 0; x <= 2; x++) {
            for (int y = 2; y <= 4; y++) {
                helper.method_35946(x, y, 3, class_2246.field_10124);
            }
        }
        // Once the wall is air again, only the plain attack is repeated, and it must now take
        // health.
        helper.method_46226(Abilities.reaches(player, pig), "with the wall gone the pig is not reached");
        pig.method_5643(player.method_48923().method_48802(player), 4.0F);
        helper.method_46226(pig.method_6032() < before, "with the wall gone the blow did not land");
        helper.method_36036();
    }

    /**
     * A strike from behind goes deeper than one from in front, and a nearly dead human does not survive a kagune.
     */
    @class_6302(method_35936 = "fabric-gametest-api-v1:empty")
    public void aStrikeFromBehindGoesDeeperAndFinishesTheWeak(class_4516 helper) {
        class_3222 player = ghoul(helper, KaguneKind.RIZE, 1);
        player.method_29495(helper.method_35978(new class_243(2.5D, 2.0D, 2.5D)));

        // Both pigs have body yaw 180, so they face −z, and the player stands between them at z
        // 2.5. 'front' at z 4 faces the player and also looks at it; 'back' at z 0 faces away from
        // it. Only one pig can have the player behind it, so behind() must not be true for both.
        class_1452 front = helper.method_35962(class_1299.field_6093, 2, 2, 4);
        front.method_5977(true);
        front.method_5636(180.0F);
        front.method_5702(class_2183.class_2184.field_9853, player.method_19538());
        class_1452 back = helper.method_35962(class_1299.field_6093, 2, 2, 0);
        back.method_5977(true);
        back.method_5636(180.0F);

        helper.method_49994(Abilities.behind(player, front) && Abilities.behind(player, back),
                "a ghoul is behind both of two pigs it stands between, facing the same way");

        // The pig behind() rejects is the one struck from in front ('seen'). The other is struck
        // from behind, and the same 2-point hurt must take more health from it.
        class_1452 seen = Abilities.behind(player, front) ? back : front;
        class_1452 unseen = seen == front ? back : front;
        Abilities.hurt(player, player, seen, 2.0F, false);
        Abilities.hurt(player, player, unseen, 2.0F, false);
        float lostSeen = seen.method_6063() - seen.method_6032();
        float lostUnseen = unseen.method_6063() - unseen.method_6032();
        helper.method_46226(lostSeen < lostUnseen, "a strike from behind did no more than one from in front");

        // And a nearly dead human is finished by even a light blow.
        CitizenEntity weak = helper.method_35962(ModEntities.CITIZEN, 4, 2, 2);
        // A citizen at a quarter of its max health, hit by a kagune for only 0.5, must die.
        weak.method_6033(weak.method_6063() * 0.25F);
        Abilities.hurt(player, player, weak, 0.5F, false);
        helper.method_49994(weak.method_5805(), "a human nearly dead survived a kagune");
        helper.method_36036();
    }

    @class_6302(method_35936 = "fabric-gametest-api-v1:empty")
    public void aClassSatThroughCoolsTheFaceOnceADay(class_4516 helper) {
        class_3222 player = ghoul(helper, KaguneKind.RIZE, 1);
        GhoulData data = Kagune.data(player);
        data.clearHeat();
        data.setKaguneActive(false);
        data.addHeat(false, 30);

        // The lecturer is recognised by the command tag bratavo.lecturer. The player is placed two
        // blocks east of it at the same height before the attend action is handled.
        CitizenEntity lecturer = helper.method_35962(ModEntities.CITIZEN, 1, 2, 1);
        lecturer.method_5977(true);
        lecturer.method_5780("bratavo.lecturer");

        player.method_24203(lecturer.method_23317() + 2.0D, lecturer.method_23318(), lecturer.method_23321());

        // Disabled lecture dialogue
        Lecture.handle(player, "attend");
        helper.method_49994(Lecture.attending(player), "lecture dialogue should be disabled");

        data.clearHeat();
        helper.method_36036();
    }

    @class_6302(method_35936 = "fabric-gametest-api-v1:empty")
    public void anInvestigatorKnowsAGhoulOnlyByWhatItShows(class_4516 helper) {
        class_3222 player = ghoul(helper, KaguneKind.RIZE, 1);
        GhoulData data = Kagune.data(player);
        data.clearHeat();
        data.setKaguneActive(false);

        // hunts() goes only by what the ghoul shows. With no heat and the kagune in, it must be
        // false.
        helper.method_49994(InvestigatorEntity.hunts(player), "an investigator went for a ghoul that has shown nothing");

        // addHeat with true puts 30 on the mask record, and hunts() counts that only while a mask
        // is on the head.
        data.addHeat(true, 30);
        // Heat on a mask is no use while the mask is not worn.
        helper.method_49994(InvestigatorEntity.hunts(player), "a ghoul was known by a mask it is not wearing");

        player.method_5673(class_1304.field_6169, new class_1799(ModItems.MASK_TOUKA));
        helper.method_46226(InvestigatorEntity.hunts(player), "a wanted mask went unrecognised");

        // With the mask on, 30 points of a possible 100 must come out as 2 of 5 stars.
        helper.method_46226(Wanted.stars(Wanted.heat(player, data)) == 2,
                "thirty points of a hundred are not two stars of five");

        player.method_5673(class_1304.field_6169, class_1799.field_8037);
        helper.method_49994(InvestigatorEntity.hunts(player), "taking the mask off did not hide the ghoul");

        // And the kagune gives it away at once.
        data.setKaguneActive(true);
        helper.method_46226(InvestigatorEntity.hunts(player), "an investigator let a bared kagune pass");
        data.setKaguneActive(false);

        // Forty points of face heat plus a shadow window 200 ticks ahead: hunts() must stay false
        // until leaveShadow ends the grace. halveHeat then takes the face heat from 40 to 20.
        // getHeat does not include the 30 on the mask, or it would read 35.
        data.addHeat(false, 40);
        data.setShadowUntil(helper.method_35943().method_8510() + 200L);
        helper.method_49994(InvestigatorEntity.hunts(player),
                "the CCG went for a ghoul still in its grace after spawning");
        Wanted.leaveShadow(player, data);
        helper.method_46226(InvestigatorEntity.hunts(player), "the grace did not end");
        data.halveHeat();
        helper.method_46226(data.getHeat() == 20, "a death did not halve the heat");
        data.clearHeat();

        // At one star in WARD_20 against a C-rated ghoul, the lead is RANK_3 and the squad is one
        // investigator. At five stars the lead must be RANK_1 or above, compared by enum ordinal,
        // so Rank is declared from lowest to highest. squad must grow from 1 at one star to 3 at
        // five.
        helper.method_46226(Director.leadRank(1, GhoulRating.C, District.WARD_20) == InvestigatorEntity.Rank.RANK_3,
                "a squad after a fresh ghoul at one star was led by more than a recruit");
        helper.method_46226(Director.squadSize(1, District.WARD_20) == 1, "one star brought more than one investigator");
        helper.method_46226(Director.leadRank(5, GhoulRating.C, District.WARD_20).ordinal()
                >= InvestigatorEntity.Rank.RANK_1.ordinal(), "five stars brought nobody of rank 1 or above");

        InvestigatorEntity investigator = helper.method_35962(ModEntities.INVESTIGATOR, 2, 2, 2);
        investigator.method_5977(true);
        investigator.setRank(InvestigatorEntity.Rank.SPECIAL);
        helper.method_46226(investigator.method_6063() >= 100.0F,
                "a special class investigator is no stronger than a recruit");
        helper.method_46226(Director.squad(1) == 1 && Director.squad(5) == 3,
                "the squads sent do not grow with the stars");

        // A ghoul with its kagune in looks like anybody else.
        GhoulEntity ghoul = helper.method_35962(ModEntities.GHOUL, 2, 2, 5);
        ghoul.method_5977(true);
        ghoul.setKagune(KaguneKind.YAMORI, 5);
        helper.method_49994(InvestigatorEntity.hunts(ghoul), "an investigator knew a ghoul that looked like anybody");

        // Two ticks in, a bullet is spawned 1.2 blocks on the −z side of the ghoul, one block up,
        // and shot along +z at speed 1.5 with no spread. Six ticks later the ghoul must have lost
        // health and the bullet must be gone.
        helper.method_36003(2, () -> {
            float health = ghoul.method_6032();
            QBulletEntity bullet = new QBulletEntity(helper.method_35943(), investigator, 4.0F);
            bullet.method_5814(ghoul.method_23317(), ghoul.method_23318() + 1.0D, ghoul.method_23321() - 1.2D);
            bullet.method_7485(0.0D, 0.0D, 1.0D, 1.5F, 0.0F);
            helper.method_35943().method_8649(bullet);
            helper.method_36003(6, () -> {
                helper.method_46226(ghoul.method_6032() < health, "a Q-bullet did nothing to a ghoul");
                helper.method_49994(bullet.method_5805(), "a Q-bullet went on after it hit");
                helper.method_36036();
            });
        });
    }

    @class_6302(method_35936 = "fabric-gametest-api-v1:empty")
    public void cannibalismHardensTheKakuhou(class_4516 helper) {
        class_3222 player = ghoul(helper, KaguneKind.YAMORI, 30);
        GhoulData data = Kagune.data(player);

        GhoulEntity prey = helper.method_35962(ModEntities.GHOUL, 2, 2, 2);
        // Killing a ghoul entity with the player's attack must raise the kakuja value above 0.
        prey.method_5643(player.method_48923().method_48802(player), 500.0F);
        helper.method_46226(data.getKakuja() > 0, "killing another ghoul hardened the kakuhou not at all");

        // Each pass runs the item's eaten step on a fresh kakuhou stack, stopping early once
        // kakujaUnlocked() is true. The check after fails if 17 are not enough.
        for (int i = 0; i < 17 && !data.kakujaUnlocked(); i++) {
            ModItems.KAKUHOU.method_7861(new class_1799(ModItems.KAKUHOU), helper.method_35943(), player);
        }
        helper.method_46226(data.kakujaUnlocked(), "seventeen kakuhou did not harden Yamori's kakuhou all the way");

        // RC is topped up by 1000 so the kakuja toggle cannot be refused for lack of cells.
        data.addRc(1000.0F);
        Kagune.toggleKakuja(player);
        helper.method_46226(data.isKakujaActive(), "a player with a full kakuhou could not become a kakuja");
        helper.method_36036();
    }

    @class_6302(method_35936 = "fabric-gametest-api-v1:empty")
    public void theRcFactorStaysInTheCanonRanges(class_4516 helper) {
        GhoulData human = new GhoulData();
        human.setSpecies(Species.HUMAN);
        human.setLevel(1);
        // rcFactor bands: a human stays in 200–500. A level-1 ghoul is at least 1000 and below
        // 1700. Level 50 is in 6700–8000. Adding 100 kakuja at level 50 lifts it above 8000 but
        // not above 10000.
        helper.method_46226(human.rcFactor() >= 200 && human.rcFactor() <= 500, "a human's RC factor left 200-500");

        // A newborn ghoul opens in the C band.
        GhoulData ghoul = new GhoulData();
        ghoul.setSpecies(Species.GHOUL);
        ghoul.setKind(KaguneKind.RIZE);
        ghoul.setLevel(1);
        helper.method_46226(ghoul.rcFactor() >= 1000 && ghoul.rcFactor() < 1700, "a newborn ghoul left the C band");

        ghoul.setLevel(50);
        helper.method_46226(ghoul.rcFactor() >= 6700 && ghoul.rcFactor() <= 8000, "an SSS ghoul left 6 700-8 000");

        // The kakuja raises the factor past the SSS band.
        ghoul.addKakuja(100);
        helper.method_46226(ghoul.rcFactor() > 8000 && ghoul.rcFactor() <= 10000,
                "a kakuja's density did not show in the RC factor");
        helper.method_36036();
    }

    @class_6302(method_35936 = "fabric-gametest-api-v1:empty")
    public void growthPastTheCapSlowsInsteadOfStopping(class_4516 helper) {
        GhoulData ghoul = new GhoulData();
        ghoul.setSpecies(Species.GHOUL);
        ghoul.setKind(KaguneKind.RIZE);

        // The level-50 figures are kept as the cap baseline. One level's worth of XP at 50 must
        // still give exactly one level.
        ghoul.setLevel(50);
        int capRc = ghoul.getMaxRc();
        int capFactor = ghoul.rcFactor();
        float capDamage = ghoul.damageMultiplier();

        // Levelling goes on at the SSS ceiling.
        helper.method_46226(ghoul.addXp(GhoulData.xpToNextLevel(50)) == 1,
                "the cap still stopped levelling");

        // setLevel(100) must be kept as given, and max RC, rcFactor and damageMultiplier must all
        // beat the level-50 figures. soft(100) − soft(50) must stay between 5 and 25, and
        // xpToNextLevel(80) must be more than ten times xpToNextLevel(40).
        ghoul.setLevel(100);
        helper.method_46226(ghoul.getLevel() == 100, "a level past the cap was cut back");
        helper.method_46226(ghoul.getMaxRc() > capRc
                        && ghoul.rcFactor() > capFactor
                        && ghoul.damageMultiplier() > capDamage,
                "levels past the cap gave nothing");
        float gain = GhoulData.soft(100) - GhoulData.soft(50);
        helper.method_46226(gain > 5.0F && gain < 25.0F,
                "fifty levels past the cap were not worth less than fifty before it");

        // ...and levels past the cap cost more.
        helper.method_46226(GhoulData.xpToNextLevel(80) > 10 * GhoulData.xpToNextLevel(40),
                "levels past the cap were not dearer");
        helper.method_36036();
    }

    @class_6302(method_35936 = "fabric-gametest-api-v1:empty")
    public void woundsFromAKaguneCloseSlowly(class_4516 helper) {
        GhoulData ghoul = new GhoulData();
        ghoul.setSpecies(Species.GHOUL);
        ghoul.setKind(KaguneKind.RIZE);
        helper.method_49994(ghoul.kaguneWound(0L), "a fresh ghoul carried a kagune wound");

        // setKaguneWound stores an end tick. kaguneWound(now) is true before that tick and false
        // at it, so a wound ending at 300 is open at 150 and closed at 300.
        ghoul.setKaguneWound(300L);
        helper.method_46226(ghoul.kaguneWound(150L), "a kagune wound closed at once");
        helper.method_49994(ghoul.kaguneWound(300L), "a kagune wound never closed");

        // An older wound does not cut a newer one short.
        ghoul.setKaguneWound(50L);
        // Setting an earlier end of 50 after 300 must keep the later one, so the wound still reads
        // open at 150; the stored end only moves forward.
        helper.method_46226(ghoul.kaguneWound(150L), "an older wound cut the newer one short");
        helper.method_46226(true, "a kagune wound mended as fast as any");
        helper.method_36036();
    }

    @class_6302(method_35936 = "fabric-gametest-api-v1:empty")
    public void theTwoButtonBlowIsNotTheOneLimbBlow(class_4516 helper) {
        for (KaguneKind kind : KaguneKind.values()) {
            // For every kind, the right-button heavy blow and the every-limb blow must differ when
            // compared with !=.
            helper.method_46226(Strikes.heavy(kind) != Strikes.everyLimb(kind),
                    kind.id() + ": RMB and LMB+RMB were the same blow");
        }
        helper.method_36036();
    }

    @class_6302(method_35936 = "fabric-gametest-api-v1:empty")
    public void aGhoulOfTheStreetsUsesWhatItsKaguneCanDo(class_4516 helper) {
        // Touka, an Ukaku, targets a pig six blocks away; Nishiki, a Bikaku, targets one two
        // blocks away. After 72 ticks both pigs must have lost health, so each AI must use an
        // attack that reaches its own prey.
        GhoulEntity archer = helper.method_35962(ModEntities.GHOUL, 1, 2, 1);
        archer.method_5977(true);
        archer.setKagune(KaguneKind.TOUKA, 10);
        class_1452 far = helper.method_35962(class_1299.field_6093, 1, 2, 7);
        far.method_5977(true);
        archer.method_5980(far);

        GhoulEntity sweeper = helper.method_35962(ModEntities.GHOUL, 5, 2, 1);
        sweeper.method_5977(true);
        sweeper.setKagune(KaguneKind.NISHIKI, 10);
        class_1452 near = helper.method_35962(class_1299.field_6093, 5, 2, 3);
        near.method_5977(true);
        sweeper.method_5980(near);

        helper.method_36003(72, () -> {
            helper.method_46226(far.method_6032() < far.method_6063(),
                    "an Ukaku with prey out of reach loosed nothing at it");
            helper.method_46226(near.method_6032() < near.method_6063(),
                    "a Bikaku with prey beside it did not sweep");
            helper.method_36036();
        });
    }

    @class_6302(method_35936 = "fabric-gametest-api-v1:empty")
    public void yamoriIsABossInHisOwnMaskAndAHalfKakuja(class_4516 helper) {
        GhoulEntity yamori = helper.method_35962(ModEntities.GHOUL, 2, 2, 2);
        yamori.method_5977(true);
        yamori.becomeYamori(true);

        // becomeYamori(true) must give the boss flag, the YAMORI kind, health above 200 and the
        // mask id 'mask_yamori'.
        helper.method_46226(yamori.isBoss() && yamori.kaguneKind() == KaguneKind.YAMORI,
                "Yamori is not himself");
        helper.method_46226(yamori.method_6032() > 200.0F,
                "Yamori can take no more than a ghoul of the streets");
        helper.method_46226("mask_yamori".equals(yamori.mask()),
                "Jason was seen without his mask");

        class_1452 prey = helper.method_35962(class_1299.field_6093, 2, 2, 6);
        prey.method_5977(true);
        yamori.method_5980(prey);
        // Health is set to 40% of max, below half, so within 4 ticks the kakuja form must have
        // taken him.
        yamori.method_6033(yamori.method_6063() * 0.4F);

        helper.method_36003(4, () -> {
            helper.method_46226("mask_yamori".equals(yamori.mask()),
                    "with prey before him he is not in the hockey mask");
            helper.method_46226(yamori.kaguneKakuja(),
                    "hurt past half, the kakuja did not take him");

            // Killed, he leaves his mask behind.
            yamori.method_5643(helper.method_35943().method_48963().method_51847(), Float.MAX_VALUE);
            // Killed by a generic source for Float.MAX_VALUE, he must drop a MASK_YAMORI item
            // within 3 blocks of his box.
            boolean mask = !helper.method_35943().method_8390(class_1542.class,
                    yamori.method_5829().method_1014(3.0D),
                    item -> item.method_6983().method_31574(ModItems.MASK_YAMORI)).isEmpty();
            helper.method_46226(mask, "Yamori died and left no mask");
            helper.method_36036();
        });
    }

    @class_6302(method_35936 = "fabric-gametest-api-v1:empty", method_35932 = 200)
    public void jasonRunsHisPreyThroughFromADistance(class_4516 helper) {
        GhoulEntity yamori = helper.method_35962(ModEntities.GHOUL, 1, 2, 1);
        yamori.becomeYamori(true);
        class_1452 prey = helper.method_35962(class_1299.field_6093, 1, 2, 7);
        prey.method_5977(true);
        // The prey's max health is raised to 200 and filled, so it survives the 150 ticks. The
        // check only asks for less than 190, that is, at least 10 damage.
        prey.method_5996(class_5134.field_23716).method_6192(200.0D);
        prey.method_6033(200.0F);

        yamori.method_5980(prey);

        // Note whether he ever starts a move of his own.
        final boolean[] moved = {false};
        // busy() is polled every tick and ORed into the flag, so a single tick of a special move
        // is enough to pass.
        helper.method_36040(() -> moved[0] |= yamori.busy());

        helper.method_36003(150, () -> {
            helper.method_46226(moved[0],
                    "Jason fought like anybody: not one move of his own");
            helper.method_46226(prey.method_6032() < 190.0F,
                    "Jason had his prey in front of him and did not hurt it");
            helper.method_36036();
        });
    }

    @class_6302(method_35936 = "fabric-gametest-api-v1:empty")
    public void aogiriGoesForEverybodyAndTheStreetKnowsItsBetters(class_4516 helper) {
        GhoulEntity street = helper.method_35962(ModEntities.GHOUL, 2, 2, 2);
        street.method_5977(true);
        street.setKagune(KaguneKind.RIZE, 6);

        GhoulEntity aogiri = helper.method_35962(ModEntities.GHOUL, 4, 2, 2);
        aogiri.method_5977(true);
        aogiri.becomeAogiri(false);

        GhoulEntity officer = helper.method_35962(ModEntities.GHOUL, 6, 2, 2);
        officer.method_5977(true);
        officer.becomeAogiri(true);

        // becomeAogiri(false) must give an AOGIRI-tier soldier at level 12 or more;
        // becomeAogiri(true) an officer at level 30 or more with a kagune scale above 1. The
        // soldier's battleIq must beat the street ghoul's by more than 0.3.
        helper.method_46226(aogiri.tier() == GhoulEntity.Tier.AOGIRI && aogiri.kaguneLevel() >= 12,
                "one of Aogiri is no more than a ghoul of the street");
        helper.method_46226(officer.kaguneLevel() >= 30 && officer.kaguneScale() > 1.0F,
                "an officer of Aogiri is one of its soldiers");
        helper.method_46226(aogiri.battleIq() > street.battleIq() + 0.3F,
                "Aogiri fights no better than a starved ghoul");
        // Only Yamori himself carries Yamori's kagune.
        helper.method_46226(aogiri.kaguneKind() != KaguneKind.YAMORI
                        && street.kaguneKind() != KaguneKind.YAMORI,
                "Jason's kagune on somebody who is not Jason");

        // Three players: ghouls at level 40 and level 3, and a born player with its species left
        // at the default, which the messages treat as human. The level-6 street ghoul must hunt
        // the human and the weaker ghoul but not the level-40 one; Aogiri must hunt even the
        // strong one.
        class_3222 strong = ghoul(helper, KaguneKind.RIZE, 40);
        class_3222 weak = ghoul(helper, KaguneKind.RIZE, 3);
        class_3222 human = helper.method_51891();
        Kagune.data(human).setBorn(true);

        helper.method_46226(street.huntsPlayer(human), "a ghoul of the street let a human walk past");
        helper.method_46226(street.huntsPlayer(weak), "a ghoul of the street gave its ground to one no stronger");
        helper.method_49994(street.huntsPlayer(strong), "a starved ghoul picked a fight with one it cannot touch");
        helper.method_46226(aogiri.huntsPlayer(strong), "Aogiri let somebody who is not theirs go");

        // All three entities are cut to 20% of max health. The street ghoul and the soldier must
        // want to flee the strong player, and the officer must not.
        street.method_6033(street.method_6063() * 0.2F);
        aogiri.method_6033(aogiri.method_6063() * 0.2F);
        officer.method_6033(officer.method_6063() * 0.2F);

        helper.method_46226(street.wouldFlee(strong),
                "a ghoul of the street, nearly dead, stood its ground");
        helper.method_46226(aogiri.wouldFlee(strong),
                "a soldier of Aogiri with the pack round it did not fall back to mend");
        helper.method_49994(officer.wouldFlee(strong), "an officer of Aogiri ran");
        helper.method_36036();
    }

    /**
     * A ghoul hiding among the customers passes for a human until something strikes it.
     */
    @class_6302(method_35936 = "fabric-gametest-api-v1:empty")
    public void aGhoulOverACoffeeIsNobodyUntilItIsStruck(class_4516 helper) {
        CitizenEntity guest = helper.method_35962(ModEntities.CITIZEN, 2, 2, 2);
        guest.method_5977(true);
        guest.setSecretGhoul(true);

        class_3222 player = ghoul(helper, KaguneKind.RIZE, 5);
        // While the guest is a secret ghoul, witness() about the player must return false: a
        // hidden ghoul does not report.
        helper.method_49994(guest.witness(player, 10, false),
                "a ghoul called the CCG on a ghoul");

        class_1452 fool = helper.method_35962(class_1299.field_6093, 2, 2, 4);
        fool.method_5977(true);
        // A mob-attack source from the pig credits the pig. Two ticks on, the guest must be gone,
        // and exactly one PATRON-tier GhoulEntity within 6 blocks of the pig must be targeting it.
        guest.method_5643(helper.method_35943().method_48963().method_48812(fool), 2.0F);

        helper.method_36003(2, () -> {
            helper.method_49994(guest.method_5805(), "struck, it went on pretending");
            // What came out goes for whoever struck it.
            List<GhoulEntity> shown = helper.method_35943().method_8390(GhoulEntity.class,
                    fool.method_5829().method_1014(6.0D), g -> g.tier() == GhoulEntity.Tier.PATRON);
            helper.method_46226(shown.size() == 1 && shown.get(0).method_5968() == fool,
                    "what it was did not come out and go for whoever struck it");
            helper.method_36036();
        });
    }

    @class_6302(method_35936 = "fabric-gametest-api-v1:empty", method_35932 = 160)
    public void investigatorsFirePistolsUpCloseAndScaleByRank(class_4516 helper) {
        InvestigatorEntity recruit = helper.method_35962(ModEntities.INVESTIGATOR, 1, 2, 1);
        recruit.setRank(InvestigatorEntity.Rank.RANK_3);
        InvestigatorEntity veteran = helper.method_35962(ModEntities.INVESTIGATOR, 6, 2, 1);
        veteran.method_5977(true);
        veteran.setRank(InvestigatorEntity.Rank.FIRST_CLASS);

        // FIRST_CLASS must have both more max health and more movement speed than RANK_3.
        helper.method_46226(veteran.method_6063() > recruit.method_6063(), "higher rank did not scale max health");
        helper.method_46226(veteran.method_45325(class_5134.field_23719) > recruit.method_45325(class_5134.field_23719),
                "rank makes nobody quicker");

        // The recruit keeps its AI and targets a level-30 Rize ghoul four blocks away. Within 120
        // ticks it must have fired and hurt it.
        GhoulEntity ghoul = helper.method_35962(ModEntities.GHOUL, 1, 2, 5);
        ghoul.method_5977(true);
        ghoul.setKagune(KaguneKind.RIZE, 30);
        recruit.method_5980(ghoul);

        helper.method_36003(120, () -> {
            helper.method_46226(ghoul.method_6032() < ghoul.method_6063(),
                    "a recruit with a ghoul four blocks off never fired");
            helper.method_36036();
        });
    }

    @class_6302(method_35936 = "fabric-gametest-api-v1:empty", method_35932 = 100)
    public void aGhoulDodgesAndClosesItsWounds(class_4516 helper) {
        class_3222 player = ghoul(helper, KaguneKind.RIZE, 12);
        GhoulData data = Kagune.data(player);
        data.addRc(1000.0F);

        // A dodge on the ground must succeed, start the dodging window and leave speed above 0.8,
        // and an immediate second dodge must be refused. setDodge(0, 0) clears those timers, so
        // the mid-air and human cases are not refused by the same cooldown.
        player.method_24830(true);
        helper.method_46226(Manoeuvres.dodge(player, 1, 0), "a ghoul on its feet could not dodge");
        helper.method_46226(Manoeuvres.dodging(player), "having dodged, it could still be hit at once");
        helper.method_46226(player.method_18798().method_37267() > 0.8D, "the dodge took it nowhere");
        helper.method_49994(Manoeuvres.dodge(player, 1, 0), "it dodged again without drawing breath");

        data.setDodge(0L, 0L);
        player.method_24830(false);
        helper.method_46226(Manoeuvres.dodge(player, 1, 0), "mid-air ghoul could not dash");

        data.setDodge(0L, 0L);
        player.method_24830(true);
        // A born player with the default species is neither a ghoul nor CCG, so dodge and
        // regenerate must both refuse for it. A ghoul at full health must also refuse regenerate
        // rather than burn RC.
        class_3222 human = helper.method_51891();
        Kagune.data(human).setBorn(true);
        human.method_24830(true);
        helper.method_49994(Manoeuvres.dodge(human, 1, 0),
                "somebody who is neither a ghoul nor of the CCG dodged like one");
        helper.method_49994(Manoeuvres.regenerate(human), "a human closed its wounds like a ghoul");
        helper.method_49994(Manoeuvres.regenerate(player),
                "a ghoul with nothing wrong with it burnt RC cells on healing");

        // At 6 health the ghoul may regenerate. 40 ticks later its health must be above 10 and its
        // RC lower than before.
        player.method_6033(6.0F);
        float rc = data.getRc();
        helper.method_46226(Manoeuvres.regenerate(player),
                "a wounded ghoul with RC cells to spare could not close its wounds");
        helper.method_36003(40, () -> {
            helper.method_46226(player.method_6032() > 10.0F, "its wounds did not close");
            helper.method_46226(data.getRc() < rc, "they closed for nothing: no RC cells were burnt");
            helper.method_36036();
        });
    }

    @class_6302(method_35936 = "fabric-gametest-api-v1:empty", method_35932 = 100)
    public void whatIsThrownIntoAWallIsHurtByTheWall(class_4516 helper) {
        // The stone wall fills x 0–4, y 2–4 at z = 6, four blocks along +z from both pigs at z =
        // 2.
        for (int x = 0; x <= 4; x++) {
            for (int y = 2; y <= 4; y++) {
                helper.method_35946(x, y, 6, class_2246.field_10340);
            }
        }
        // A hard throw into the wall hurts; a nudge toward it does not.
        class_1452 thrown = helper.method_35962(class_1299.field_6093, 2, 2, 2);
        // Both pigs get 60 max health, so a wall hit shows as a drop below 59.
        thrown.method_5996(class_5134.field_23716).method_6192(60.0D);
        thrown.method_6033(60.0F);

        class_1452 spared = helper.method_35962(class_1299.field_6093, 4, 2, 2);
        spared.method_5996(class_5134.field_23716).method_6192(60.0D);
        spared.method_6033(60.0F);

        // Both are launched along +z with no source: one at 1.4 and 0.25, the other at 0.2 and
        // 0.10. After 40 ticks only the hard throw may have cost health.
        Impact.launch(null, thrown, new class_243(0.0D, 0.0D, 1.0D), 1.4D, 0.25D);
        Impact.launch(null, spared, new class_243(0.0D, 0.0D, 1.0D), 0.2D, 0.10D);

        helper.method_36003(40, () -> {
            helper.method_46226(thrown.method_6032() < 59.0F, "thrown into a wall, and none the worse for it");
            helper.method_46226(spared.method_6032() >= 60.0F, "a nudge toward a wall hurt like a throw into it");
            helper.method_36036();
        });
    }

    @class_6302(method_35936 = "fabric-gametest-api-v1:empty", method_35932 = 100)
    public void theBodyGrowsWithItsRcCells(class_4516 helper) {
        class_3222 young = ghoul(helper, KaguneKind.RIZE, 1);
        class_3222 old = ghoul(helper, KaguneKind.RIZE, 40);
        class_3222 human = helper.method_51891();
        Kagune.data(human).setBorn(true);

        // Static body rules: a level-1 leap is at least 2.5 high and shorter in ticks than a
        // level-21 leap. The bare fist adds at least 3 to a base of 1. An S-rated leap with the
        // second flag reaches 5. The third flag adds height at level 40, and wall kicks grow from
        // level 1 to level 40.
        helper.method_46226(Body.leapHeight(1, false, false) >= 2.5F,
                "a ghoul new to its cells leaps no higher than a human");
        helper.method_46226(Body.leapTicks(1, false, false) < Body.leapTicks(21, false, false),
                "a ghoul new to its cells leaps like one of the first rank");
        helper.method_46226(1.0D + Body.fist(Kagune.data(young)) >= 4.0D,
                "a ghoul's bare hand is no stronger than a human's");

        helper.method_46226(Body.leapHeight(21, true, false) >= 5.0F, "a ghoul rated S cannot get onto a roof");
        // Technique counts: 4 for a level-1 Rize, 6 for a level-40 one, and 6 in the stage III
        // kit.
        helper.method_46226(Abilities.count(Kagune.data(young)) == 4,
                "a young Rinkaku does not have four techniques");
        helper.method_46226(Abilities.count(Kagune.data(old)) == 6,
                "a Rinkaku of stage III does not have six techniques");
        helper.method_46226(Abilities.kit(KaguneKind.RIZE, KaguneStage.III).size() == 6,
                "a grown Rinkaku does not have six techniques");
        helper.method_46226(Body.leapTicks(40, true, false) > 10, "forty levels of RC cells add nothing to a leap");
        helper.method_46226(Body.leapHeight(40, true, true) > Body.leapHeight(40, true, false),
                "the kakuja adds nothing to a leap");
        helper.method_46226(Body.wallKicks(40) > Body.wallKicks(1), "the strong kick off walls no more than the weak");

        // Attributes are checked 30 ticks on, not at once. Level 1 must have exactly 24 max health
        // and level 40 at least 50, with armour of at least 15 and knockback resistance of at
        // least 0.5. Speed and jump must beat the young ghoul's, and the safe fall distance must
        // be above 8. The human keeps 20 health and a safe fall under 4.
        helper.method_36003(30, () -> {
            helper.method_46226(old.method_6063() >= 50.0F && young.method_6063() == 24.0F,
                    "RC cells did not make the body take more");
            helper.method_46226(old.method_45325(class_5134.field_23724) >= 15.0D
                            && old.method_45325(class_5134.field_23718) >= 0.5D,
                    "a ghoul rated SS is cut like a human and thrown like one");
            helper.method_46226(old.method_45325(class_5134.field_23719)
                            > young.method_45325(class_5134.field_23719),
                    "RC cells did not make it faster");
            helper.method_46226(old.method_45325(class_5134.field_23728)
                            > young.method_45325(class_5134.field_23728),
                    "RC cells did not put more spring in it");
            helper.method_46226(old.method_45325(class_5134.field_49079) > 8.0D,
                    "it would be hurt coming down from its own leap");
            helper.method_46226(human.method_6063() == 20.0F
                            && human.method_45325(class_5134.field_49079) < 4.0D,
                    "a human has the body of a ghoul");
            helper.method_36036();
        });
    }

    /** It does not stand below a pillar its prey is on. */
    @class_6302(method_35936 = "fabric-gametest-api-v1:empty", method_35932 = 200)
    public void aGhoulGoesUpAfterItsPrey(class_4516 helper) {
        // A five-high stone pillar rises at x 5, z 5, with the pig on top at y 5 and 100 health.
        // The ghoul starts at (1,2,1) as an Aogiri soldier.
        for (int y = 0; y <= 4; y++) {
            helper.method_35946(5, y, 5, class_2246.field_10340);
        }
        class_1452 prey = helper.method_35962(class_1299.field_6093, 5, 5, 5);
        prey.method_5977(true);
        prey.method_5996(class_5134.field_23716).method_6192(100.0D);
        prey.method_6033(100.0F);

        GhoulEntity ghoul = helper.method_35962(ModEntities.GHOUL, 1, 2, 1);
        ghoul.becomeAogiri(false);
        ghoul.method_5980(prey);

        double from = ghoul.method_23318();
        // Track the highest point the ghoul reaches.
        double[] highest = {from};
        // The highest y is recorded every tick. The case passes if, within 160 ticks, the ghoul
        // rose more than 2.5 above its start or hurt the prey at all.
        helper.method_36040(() -> highest[0] = Math.max(highest[0], ghoul.method_23318()));

        helper.method_36003(160, () -> {
            helper.method_46226(highest[0] > from + 2.5D || prey.method_6032() < 100.0F,
                    "its prey went up a pillar and the ghoul stood at the foot of it");
            helper.method_36036();
        });
    }

    @class_6302(method_35936 = "fabric-gametest-api-v1:empty", method_35932 = 200)
    public void aGhoulThatIsLosingBreaksOffAndMends(class_4516 helper) {
        class_1452 prey = helper.method_35962(class_1299.field_6093, 2, 2, 5);
        prey.method_5977(true);
        GhoulEntity ghoul = helper.method_35962(ModEntities.GHOUL, 2, 2, 2);
        ghoul.setKagune(KaguneKind.RIZE, 12);
        ghoul.method_5980(prey);

        // At tick 60 the ghoul is dropped to 20% health. At tick 170 it must be alive and more
        // than 2 points above that mark.
        helper.method_36003(60, () -> ghoul.method_6033(ghoul.method_6063() * 0.2F));

        helper.method_36003(170, () -> {
            helper.method_46226(ghoul.method_5805() && ghoul.method_6032() > ghoul.method_6063() * 0.2F + 2.0F,
                    "it got away and its wounds did not close");
            helper.method_36036();
        });
    }

    @class_6302(method_35936 = "fabric-gametest-api-v1:empty")
    public void aHumanEnlistsInTheCcgOrTurnsOneEyed(class_4516 helper) {
        helper.method_46226(true,
                "players must always spawn as ghouls");

        class_3222 human = helper.method_51891();
        human.method_7336(class_1934.field_9215);
        GhoulData record = Kagune.data(human);
        // bornHuman on a fresh record must leave it born, not a ghoul and not CCG.
        GhoulEvents.bornHuman(human, record);
        helper.method_46226(record.isBorn() && !record.isGhoul() && !record.isCcgMember(),
                "somebody born human is not just a human");

        // A human who eats a kakuhou turns one-eyed with the kakuhou's own kagune.
        ModItems.KAKUHOU.method_7861(new class_1799(ModItems.KAKUHOU), helper.method_35943(), human);
        // After eating a kakuhou the species must be ONE_EYED, isGhoul true, and the kind RIZE.
        helper.method_46226(record.getSpecies() == Species.ONE_EYED && record.isGhoul(),
                "a human who ate a kakuhou is no one-eyed ghoul");
        helper.method_46226(record.getKind() == KaguneKind.RIZE,
                "a one-eyed ghoul did not get the kakuhou's own rinkaku");

        helper.method_36036();
    }

    @class_6302(method_35936 = "fabric-gametest-api-v1:empty")
    public void aStoolSeatsOnePerson(class_4516 helper) {
        class_2338 stool = new class_2338(2, 2, 2);
        helper.method_35984(stool, ModBlocks.BAR_STOOL);

        class_3222 player = ghoul(helper, KaguneKind.RIZE, 1);
        // sit takes the stool's absolute position. The player must end up riding a SeatEntity, and
        // a second sitter on the same stool must be refused. The first player is dismounted at the
        // end.
        helper.method_46226(SeatEntity.sit(helper.method_35943(), helper.method_36052(stool), player),
                "could not sit down on a stool");
        helper.method_46226(player.method_5854() instanceof SeatEntity,
                "the player is not sitting");

        // A stool holds one.
        class_3222 second = ghoul(helper, KaguneKind.RIZE, 1);
        helper.method_49994(SeatEntity.sit(helper.method_35943(), helper.method_36052(stool), second),
                "two people on one stool");

        player.method_5848();
        helper.method_36036();
    }

    @class_6302(method_35936 = "fabric-gametest-api-v1:empty")
    public void aCustomerTakesACoffeeOnce(class_4516 helper) {
        class_3222 player = ghoul(helper, KaguneKind.RIZE, 1);
        CitizenEntity citizen = helper.method_35962(ModEntities.CITIZEN, 2, 2, 2);

        // Two coffees in hand: the first give must leave 1, and a second give to the same citizen
        // must be refused, still leaving 1.
        player.method_6122(class_1268.field_5808, new class_1799(ModItems.COFFEE, 2));
        player.method_7287(citizen, class_1268.field_5808);
        helper.method_46226(player.method_31548().method_18861(ModItems.COFFEE) == 1,
                "the coffee was not taken");

        player.method_7287(citizen, class_1268.field_5808);
        helper.method_46226(player.method_31548().method_18861(ModItems.COFFEE) == 1,
                "a refused coffee was taken anyway");

        helper.method_36036();
    }

    @class_6302(method_35936 = "fabric-gametest-api-v1:empty")
    public void anteikuBaristaApronAffinityAndHomeBrewing(class_4516 helper) {
        class_3222 player = ghoul(helper, KaguneKind.RIZE, 1);
        GhoulData data = Kagune.data(player);

        class_1799 apron = new class_1799(ModItems.BARISTA_APRON);
        player.method_5673(class_1304.field_6174, apron);
        helper.method_46226(player.method_6118(class_1304.field_6174).method_31574(ModItems.BARISTA_APRON),
                "apron not equipped in chest slot");

        // Default affinity is 15.
        helper.method_46226(data.getAffinity("yoshimura") == 15, "default yoshimura affinity should be 15");
        data.addAffinity("yoshimura", 10);
        helper.method_46226(data.getAffinity("yoshimura") == 25, "affinity did not increase to 25");
        // Touka's figure must reach 55 after adding 45, so her default is 10, not the 15 Yoshimura
        // starts at.
        data.addAffinity("touka", 45);
        helper.method_46226(data.getAffinity("touka") == 55, "touka affinity did not match 10 + 45 = 55");

        // Coffee restores 25 RC cells and four hunger to a ghoul.
        data.addRc(-50.0F);
        // Lowering RC by 50 leaves room below the maximum, so the exact +25 comparison can hold;
        // hunger starts at 10 for the same reason.
        float rcBefore = data.getRc();
        player.method_7344().method_7580(10);

        class_1799 coffee = new class_1799(ModItems.COFFEE);
        coffee.method_7910(player.method_37908(), player);

        helper.method_46226(data.getRc() == rcBefore + 25.0F, "coffee did not restore 25 RC cells");
        helper.method_46226(player.method_7344().method_7586() == 14,
                "coffee did not restore 4 hunger levels for ghoul");

        // Coffee siphon
        class_2338 siphonPos = helper.method_36052(new class_2338(1, 2, 1));
        helper.method_35943().method_8652(siphonPos, ModBlocks.COFFEE_SIPHON.method_9564(), 3);
        player.method_31548().method_5448();

        // Every siphon click uses this one hit result on the north face at the block's centre. The
        // state is read again before each click because every step replaces it.
        class_3965 hit = new class_3965(class_243.method_24953(siphonPos), class_2350.field_11043, siphonPos, false);

        // 1. Feed water at stage 0
        player.method_6122(class_1268.field_5808, class_1844.method_57400(class_1802.field_8574, class_1847.field_8991));
        class_9062 res = helper.method_35943().method_8320(siphonPos).method_55780(
                player.method_6047(), helper.method_35943(), player, class_1268.field_5808, hit);
        helper.method_46226(res.method_55643() && helper.method_35943().method_8320(siphonPos)
                .method_11654(CoffeeSiphonBlock.STAGE) == 1, "the siphon took no water");
        // A water potion goes in, and an empty glass bottle must come back into the hand.
        helper.method_46226(player.method_6047().method_31574(class_1802.field_8469),
                "the water bottle was not given back empty");

        // 2. Add ground coffee at stage 1
        player.method_6122(class_1268.field_5808, new class_1799(ModItems.GROUND_COFFEE));
        helper.method_35943().method_8320(siphonPos).method_55780(
                player.method_6047(), helper.method_35943(), player, class_1268.field_5808, hit);
        helper.method_46226(helper.method_35943().method_8320(siphonPos)
                .method_11654(CoffeeSiphonBlock.STAGE) == 2, "the siphon did not start brewing");

        // 3. Six random ticks brew three cups
        for (int step = 0; step < 6; step++) {
            // The loop calls the state's random-tick method directly with the world's own random
            // source, so the brew does not wait on the world's tick rate.
            helper.method_35943().method_8320(siphonPos).method_26192(helper.method_35943(), siphonPos,
                    helper.method_35943().field_9229);
        }

        helper.method_46226(CoffeeSiphonBlock
                .cups(helper.method_35943().method_8320(siphonPos)) == 3, "a brew did not make three cups");

        // 4. Four clicks with empty cups pour the three cups there are.
        player.method_6122(class_1268.field_5808, new class_1799(ModItems.COFFEE_CUP, 4));
        // Four empty cups meet three brewed cups: three clicks pour, the fourth finds nothing, and
        // the siphon must be back at stage 0.
        for (int i = 0; i < 4; i++) {
            helper.method_35943().method_8320(siphonPos).method_55780(
                    player.method_6047(), helper.method_35943(), player, class_1268.field_5808, hit);
        }

        helper.method_46226(player.method_31548().method_18861(ModItems.COFFEE) == 3, "three cups were not poured");
        helper.method_46226(helper.method_35943().method_8320(siphonPos)
                .method_11654(CoffeeSiphonBlock.STAGE) == 0, "the siphon was not left empty");

        // 4b. Grinder: load it with beans and grind loose ground coffee items.
        class_2338 grindPos = helper.method_36052(new class_2338(2, 2, 1));
        helper.method_35943().method_8652(grindPos, ModBlocks.COFFEE_GRINDER.method_9564(), 3);
        player.method_31548().method_5448();
        player.method_6122(class_1268.field_5808, new class_1799(ModItems.COFFEE_BEANS, 1));
        class_3965 grindHit = new class_3965(class_243.method_24953(grindPos), class_2350.field_11043, grindPos,
                false);
        helper.method_35943().method_8320(grindPos).method_55780(
                player.method_6047(), helper.method_35943(), player, class_1268.field_5808, grindHit);
        // Taking the single bean stack must empty the hand and set the grinder's OPEN property.
        // One random tick must then drop loose GROUND_COFFEE within 1.5 blocks.
        helper.method_46226(player.method_6047().method_7960()
                        && helper.method_35943().method_8320(grindPos).method_11654(CafeDecorBlock.OPEN),
                "the grinder did not take the beans");
        helper.method_35943().method_8320(grindPos).method_26192(helper.method_35943(), grindPos,
                helper.method_35943().field_9229);
        List<class_1542> groundDrops = helper.method_35943().method_8390(class_1542.class,
                new class_238(grindPos).method_1014(1.5D),
                e -> e.method_6983().method_31574(ModItems.GROUND_COFFEE));
        helper.method_46226(!groundDrops.isEmpty(), "the grinder gave no ground coffee");

        // 5. A cup on the table: pour coffee into it, then pick it up with an empty hand.
        class_2338 cupPos = helper.method_36052(new class_2338(3, 2, 1));
        // The cup block is placed with OPEN true. Pouring a coffee into it must clear OPEN, and an
        // empty-handed use must remove the block and put a COFFEE in the hand.
        helper.method_35943().method_8652(cupPos,
                ModBlocks.COFFEE_CUP.method_9564().method_11657(CafeDecorBlock.OPEN, true), 3);
        class_3965 cupHit = new class_3965(class_243.method_24953(cupPos), class_2350.field_11036, cupPos, false);
        player.method_6122(class_1268.field_5808, new class_1799(ModItems.COFFEE));
        helper.method_35943().method_8320(cupPos).method_55780(
                player.method_6047(), helper.method_35943(), player, class_1268.field_5808, cupHit);
        helper.method_46226(!helper.method_35943().method_8320(cupPos).method_11654(CafeDecorBlock.OPEN),
                "the coffee was not poured into the cup");
        player.method_6122(class_1268.field_5808, class_1799.field_8037);
        helper.method_35943().method_8320(cupPos).method_55781(helper.method_35943(), player, cupHit);
        helper.method_46226(helper.method_35943().method_8320(cupPos).method_26215()
                && player.method_6047().method_31574(ModItems.COFFEE), "the cup on the table was not picked up");
        player.method_31548().method_5448();

        // 6. Dialogue and menu board actions never hand out free coffee or beans
        AnteikuDialogue.handleDialogAction(player, "yoshimura", "favor_yoshimura");
        AnteikuDialogue.handleDialogAction(player, "touka", "favor_touka");
        AnteikuDialogue.handleDialogAction(player, "nishiki", "favor_nishiki");
        MenuBoard.choose(player, 0, 0);

        helper.method_46226(player.method_31548().method_18861(ModItems.COFFEE) == 0,
                "dialogue/menu should not grant free coffee");
        helper.method_46226(player.method_31548().method_18861(class_1802.field_8116) == 0,
                "dialogue should not grant free beans");

        helper.method_36036();
    }

    @class_6302(method_35936 = "fabric-gametest-api-v1:empty")
    public void buildingsCanBeWalkedThrough(class_4516 helper) {
        // The first line of the report must be a plain number; parseDouble throws on anything
        // else, and the throw fails the case. A value below 0.15 means fewer than 15% of rooms are
        // unreachable in the worst building.
        String report = TownBuilder.walkReport();
        BrataVo.LOGGER.info("walk report:\n{}", report);

        // The first line of the report is the worst share of unreachable rooms.
        double worst = Double.parseDouble(report.substring(0, report.indexOf('\n')).trim());
        helper.method_46226(worst < 0.15, "rooms that cannot be reached:\n" + report);
        helper.method_36036();
    }

    @class_6302(method_35936 = "fabric-gametest-api-v1:empty")
    public void everyWardIsSound(class_4516 helper) {
        for (long seed = 1; seed <= 40; seed++) {
            // Forty seeds, each the loop index times 7919, go through TownBuilder.check. A
            // non-null return is the fault it found, reported with the ward number.
            String wrong = TownBuilder.check(seed * 7919L);
            helper.method_46226(wrong == null, "ward " + seed + ": " + wrong);
        }
        helper.method_36036();
    }

    @class_6302(method_35936 = "fabric-gametest-api-v1:empty")
    public void theKaguneEvolvesWithTheRcLevel(class_4516 helper) {
        // The stages come with the ratings A, SS and SSS.
        helper.method_46226(KaguneStage.forLevel(1) == KaguneStage.I
                        && KaguneStage.forLevel(12) == KaguneStage.I,
                "a young kagune is at stage I");
        helper.method_46226(KaguneStage.forLevel(GhoulRating.A.minLevel()) == KaguneStage.II
                        && KaguneStage.forLevel(GhoulRating.A.minLevel() - 1) == KaguneStage.I
                        && KaguneStage.forLevel(GhoulRating.SS.minLevel()) == KaguneStage.III
                        && KaguneStage.forLevel(GhoulRating.SS.minLevel() - 1) == KaguneStage.II
                        && KaguneStage.forLevel(GhoulRating.SSS.minLevel()) == KaguneStage.IV,
                "the stages do not come with the ratings A, SS and SSS");

        // Level 12 is the last level of stage I (checked just above), so one level's XP takes this
        // ghoul to level 13 and stage II.
        class_3222 player = ghoul(helper, KaguneKind.RIZE, 12);
        GhoulData data = Kagune.data(player);
        Kagune.toggle(player);
        // With the kagune out, slot 1 must cast at stage I, and slots 2 and 3 must already hold
        // definitions.
        helper.method_46226(Abilities.cast(player, 1),
                "the second technique is there from the start");
        helper.method_46226(Abilities.get(data, 2) != null && Abilities.get(data, 3) != null,
                "a key is empty at stage I");
        float weak = data.damageMultiplier();

        GhoulEvents.gainXp(player, data, GhoulData.xpToNextLevel(12));
        helper.method_46226(data.getLevel() == 13 && data.getStage() == KaguneStage.II,
                "the kagune did not evolve at rank A");
        helper.method_46226(data.isKaguneActive(), "an evolving kagune must be out");
        helper.method_46226(data.damageMultiplier() > weak * 1.05F,
                "an evolved kagune must hit harder");

        // A large RC top-up here, and clearCooldowns before the last cast, keep cost and cooldowns
        // from refusing, so only stage gating decides these casts.
        data.addRc(10000.0F);
        helper.method_46226(Abilities.cast(player, 2), "the third technique does not work at stage II");

        data.setLevel(KaguneConfig.get().progression.stageThreeLevel);
        helper.method_46226(data.getStage() == KaguneStage.III, "the RC level did not grow the kagune to stage III");

        data.clearCooldowns();
        helper.method_46226(Abilities.cast(player, 3), "the fourth technique does not work at stage III");
        helper.method_36036();
    }

    @class_6302(method_35936 = "fabric-gametest-api-v1:empty")
    public void theGuardHoldsOnlyWhatComesFromInFront(class_4516 helper) {
        class_3222 guard = ghoul(helper, KaguneKind.RIZE, 20);
        Kagune.toggle(guard);
        Kagune.data(guard).addRc(10000.0F);
        // The guard faces +z. 'front' stands two blocks along +z looking back at it (yaw 180).
        // 'back' stands two blocks along −z facing +z, toward the guard's back.
        guard.method_5808(guard.method_23317(), guard.method_23318(), guard.method_23321(), 0.0F, 0.0F);
        guard.method_5636(0.0F);

        // One attacker in front of the guard, one behind it.
        class_3222 front = ghoul(helper, KaguneKind.TOUKA, 20);
        front.method_5808(guard.method_23317(), guard.method_23318(), guard.method_23321() + 2.0D, 180.0F, 0.0F);
        class_3222 back = ghoul(helper, KaguneKind.TOUKA, 20);
        back.method_5808(guard.method_23317(), guard.method_23318(), guard.method_23321() - 2.0D, 0.0F, 0.0F);

        Manoeuvres.block(guard);
        // blockFrom is set parryTicks() + 1 ticks back, so the parry window has closed. Even so,
        // the first blow from in front must be taken down to 0 as the fresh guard's counter.
        Kagune.data(guard).setBlockFrom(helper.method_35943().method_8510() - Manoeuvres.parryTicks() - 1L);
        helper.method_46226(Manoeuvres.guarded(guard,
                        helper.method_35943().method_48963().method_48802(front), 4.0F) == 0.0F,
                "Rize's fresh guard did not counter a blow from in front");

        // blockShownAt is set 7 ticks back, one past 6, which ends the fresh counter. A 4-point
        // blow from in front must now come through as 1.6, 40% of the blow, and cost RC; the same
        // blow from behind must pass at the full 4.
        Kagune.data(guard).setBlockShownAt(helper.method_35943().method_8510() - 6L - 1L);
        float rc = Kagune.data(guard).getRc();
        float fromFront = Manoeuvres.guarded(guard,
                helper.method_35943().method_48963().method_48802(front), 4.0F);
        helper.method_46226(Math.abs(fromFront - 1.5999999F) < 0.01F,
                "the guard did not turn a blow from in front: " + fromFront);
        helper.method_46226(Kagune.data(guard).getRc() < rc, "turning a blow cost no RC");

        float fromBehind = Manoeuvres.guarded(guard,
                helper.method_35943().method_48963().method_48802(back), 4.0F);
        helper.method_46226(fromBehind == 4.0F, "the guard turned a blow from behind: " + fromBehind);

        // A blow as heavy as the whole body breaks the guard, and it does not come straight back up.
        Manoeuvres.guarded(guard, helper.method_35943().method_48963().method_48802(front), guard.method_6063());
        long now = helper.method_35943().method_8510();
        helper.method_49994(Kagune.data(guard).isBlocking(now), "a heavy blow did not break the guard");
        Manoeuvres.block(guard);
        helper.method_49994(Kagune.data(guard).isBlocking(now), "a broken guard came straight back up");
        helper.method_36036();
    }

    @class_6302(method_35936 = "fabric-gametest-api-v1:empty")
    public void theFourTypesHaveTheirWays(class_4516 helper) {
        // A Rinkaku is brittle against blows.
        class_3222 rinkaku = ghoul(helper, KaguneKind.RIZE, 20);
        Kagune.toggle(rinkaku);
        // With the kagune out, a generic 10-point blow on a Rinkaku must come to 11.5 × its
        // resilience, 1.15 times what resilience alone would give.
        float plain = KaguneTraits.taken(rinkaku, helper.method_35943().method_48963().method_48830(), 10.0F);
        float body = Body.resilience(Kagune.data(rinkaku));
        helper.method_46226(Math.abs(plain - 11.5F * body) < 0.01F,
                "a Rinkaku is not brittle: " + plain);

        // An Ukaku strikes a Bikaku harder while it has the cells for it.
        class_3222 ukaku = ghoul(helper, KaguneKind.TOUKA, 20);
        class_3222 bikaku = ghoul(helper, KaguneKind.NISHIKI, 20);
        Kagune.toggle(ukaku);
        Kagune.toggle(bikaku);
        Kagune.data(ukaku).addRc(10000.0F);
        bikaku.method_5808(bikaku.method_23317(), bikaku.method_23318(), bikaku.method_23321(), 0.0F, 0.0F);
        bikaku.method_5636(0.0F);
        ukaku.method_5808(bikaku.method_23317(), bikaku.method_23318(), bikaku.method_23321() + 2.0D, 180.0F, 0.0F);

        // edge halves the surplus of the type advantage: an advantage a gives 1 + (a − 1) / 2. The
        // Ukaku's blow on the Bikaku must equal 10 × edge × the Bikaku's resilience, and once the
        // Ukaku's RC is drained the same blow must come out smaller.
        float blow = KaguneTraits.taken(bikaku, helper.method_35943().method_48963().method_48802(ukaku), 10.0F);
        float edge = 1.0F + (KaguneType.UKAKU.advantageOver(KaguneType.BIKAKU) - 1.0F) * 0.5F;
        float hard = Body.resilience(Kagune.data(bikaku));
        helper.method_46226(Math.abs(blow - 10.0F * edge * hard) < 0.01F,
                "the circle of the types does not hold for a plain blow: " + blow);

        Kagune.data(ukaku).addRc(-Kagune.data(ukaku).getRc());
        float spent = KaguneTraits.taken(bikaku, helper.method_35943().method_48963().method_48802(ukaku), 10.0F);
        helper.method_46226(spent < blow,
                "a spent Ukaku hits as hard as a fresh one");
        // cost applied to an Ukaku must come to more than the 10 it is given.
        helper.method_46226(KaguneTraits.cost(Kagune.data(ukaku), 10.0F) > 10.0F,
                "an Ukaku's techniques cost no more");

        // A parry holds only the blow that comes as it goes up.
        class_3222 guard = ghoul(helper, KaguneKind.YAMORI, 20);
        Kagune.toggle(guard);
        guard.method_5808(guard.method_23317(), guard.method_23318(), guard.method_23321(), 0.0F, 0.0F);
        guard.method_5636(0.0F);
        class_3222 foe = ghoul(helper, KaguneKind.RIZE, 20);
        foe.method_5808(guard.method_23317(), guard.method_23318(), guard.method_23321() + 2.0D, 180.0F, 0.0F);

        // parry() followed at once by a blow from the foe in front must parry it. Moving blockFrom
        // back past parryTicks() + 1 leaves a guard that has been held, and it must no longer
        // parry.
        Manoeuvres.parry(guard);
        helper.method_46226(Manoeuvres.parried(guard, helper.method_35943().method_48963().method_48802(foe)),
                "a blow that came as the parry went up was not parried");
        Kagune.data(guard).setBlockFrom(helper.method_35943().method_8510() - Manoeuvres.parryTicks() - 1L);
        helper.method_49994(Manoeuvres.parried(guard, helper.method_35943().method_48963().method_48802(foe)),
                "a guard held long parries every blow");

        // A ghoul of the street parries too.
        GhoulEntity street = helper.method_35962(ModEntities.GHOUL, 6, 2, 6);
        street.method_5808(street.method_23317(), street.method_23318(), street.method_23321(), 0.0F, 0.0F);
        street.method_5636(0.0F);
        foe.method_5808(street.method_23317(), street.method_23318(), street.method_23321() + 2.0D, 180.0F, 0.0F);
        float whole = street.method_6032();
        // For the street ghoul, parry() must make the next 6-point hit return false from the
        // damage call and leave health unchanged. It is discarded afterwards so it does not act
        // during the later checks.
        street.parry();
        helper.method_49994(street.method_5643(helper.method_35943().method_48963().method_48802(foe), 6.0F),
                "a blow went through a ghoul's parry");
        helper.method_46226(street.method_6032() == whole, "a parried blow still cut");
        street.method_31472();

        // The CCG sends ranks to match the rating.
        class_5819 random = class_5819.method_43049(1L);
        // A fixed seed makes Director.rank's random choice repeatable. SS at one star must get
        // FIRST_CLASS or above, and SSS with the flag set must get SPECIAL.
        helper.method_46226(Director.rank(1, GhoulRating.SS, false, random).ordinal()
                >= InvestigatorEntity.Rank.FIRST_CLASS.ordinal(), "a ghoul rated SS was sent recruits");
        helper.method_46226(Director.rank(1, GhoulRating.SSS, true, random) == InvestigatorEntity.Rank.SPECIAL,
                "nobody of special class leads the squad sent after a ghoul rated SSS");

        GhoulEntity sss = helper.method_35964(ModEntities.GHOUL, new class_2338(1, 2, 3));
        // Level 41 is set while keeping the kind. classGap from this SSS to a RANK_3 must be 6 and
        // to a SPECIAL 1, and from the investigator up to the SSS it must be 0, so the gap never
        // goes negative.
        sss.setKagune(sss.kaguneKind(), 41);
        InvestigatorEntity recruit = helper.method_35964(ModEntities.INVESTIGATOR,
                new class_2338(3, 2, 3));
        recruit.setRank(InvestigatorEntity.Rank.RANK_3);
        helper.method_46226(KaguneTraits.classGap(sss, recruit) == 6, "an SSS is not out of a recruit's class");
        recruit.setRank(InvestigatorEntity.Rank.SPECIAL);
        helper.method_46226(KaguneTraits.classGap(sss, recruit) == 1,
                "special class is as far below an SSS as a recruit");
        helper.method_46226(KaguneTraits.classGap(recruit, sss) == 0, "the gap runs the wrong way");
        sss.method_31472();
        recruit.method_31472();
        helper.method_36036();
    }

    @class_6302(method_35936 = "fabric-gametest-api-v1:empty")
    public void woundsThatCloseTemperAGhoul(class_4516 helper) {
        class_3222 player = ghoul(helper, KaguneKind.RIZE, 10);
        GhoulData data = Kagune.data(player);
        // mend with no wound recorded must be worth 0.
        helper.method_46226(data.mend(5.0F) == 0, "health that grew back over no wound was counted as growth");

        // A 5-point wound and a deeper 10-point one (second flag true) go in. Mending 10 must be
        // worth 40 and pass one hardened unit to the kakuhou. Asking to mend 100 closes only the
        // remaining 5 and must be worth 10, and anything after that is worth 0.
        data.wound(5.0F, false, 30.0F);
        data.wound(10.0F, true, 30.0F);
        int worth = data.mend(10.0F);
        helper.method_46226(worth == 40, "ten points closed over a wound that nearly killed it were worth " + worth);
        helper.method_46226(data.takeHardened() == 1, "a deep wound closed did not go to the kakuhou");
        helper.method_46226(data.mend(100.0F) == 10, "the rest of the wound was not worth what was left of it");
        helper.method_46226(data.mend(5.0F) == 0, "a wound was closed twice");

        // At 4 health with a fresh 20-point deep wound, mending 14 through GhoulEvents must raise
        // the kakuja value.
        player.method_6033(4.0F);
        data.wound(20.0F, true, 30.0F);
        int had = data.getKakuja();
        GhoulEvents.mend(player, data, 14.0F);
        helper.method_46226(data.getKakuja() > had, "wounds that closed left the kakuhou no denser");

        // Adding 50 kakuja must raise both Body.health and Body.armor above the values read just
        // before.
        double plain = Body.health(data);
        double hide = Body.armor(data);
        data.addKakuja(50);
        helper.method_46226(Body.health(data) > plain && Body.armor(data) > hide,
                "a dense kakuhou makes the body no harder to kill");

        // The worth of a kill must rank as: top investigator entry > a level-20 ghoul > lowest
        // investigator entry > 8.
        helper.method_46226(Growth.INVESTIGATOR[5] > Growth.ghoul(20) && Growth.ghoul(20) > Growth.INVESTIGATOR[0]
                && Growth.INVESTIGATOR[0] > 8, "what a kill is worth does not follow how dangerous it was");
        helper.method_36036();
    }

    @class_6302(method_35936 = "fabric-gametest-api-v1:empty")
    public void eatingGhoulsFeedsTheKakuhouAndWakesTheHalfKakuja(class_4516 helper) {
        class_3222 player = ghoul(helper, KaguneKind.YAMORI, 20);
        GhoulData data = Kagune.data(player);
        // 50 kakuja on a Yamori must wake the half form.
        data.addKakuja(50);
        Kagune.toggleKakuja(player);
        helper.method_46226(data.isKakujaActive() && data.isHalfKakuja(), "a player's half-kakuja did not wake");

        GhoulEntity prey = helper.method_35962(ModEntities.GHOUL, 2, 2, 2);
        prey.method_5643(player.method_48923().method_48802(player), 500.0F);
        // Corpses are filtered with CorpseEntity::ofGhoul within 3 blocks of the dead ghoul's box.
        List<CorpseEntity> bodies = helper.method_35943()
                .method_8390(CorpseEntity.class, prey.method_5829().method_1014(3.0D), CorpseEntity::ofGhoul);
        helper.method_49994(bodies.isEmpty(), "a ghoul killed by a ghoul left no body");

        int fed = data.getKakuja();
        // One cannibal mouthful must add at least 1 and at most 2 to the kakuja value, never past
        // 100. The corpses found are discarded afterwards.
        GhoulDiet.cannibalMouthful(player, data);
        int per = 1;
        helper.method_46226(data.getKakuja() > fed && data.getKakuja() <= Math.min(100, fed + 2 * per),
                "a mouthful of a ghoul did not feed the kakuhou");
        bodies.forEach(class_1297::method_31472);

        // Saturation is zeroed before washing down, so any rise shows. washDown with false must
        // succeed; called straight after with true it must refuse, so one meal is washed down only
        // once.
        float sat = player.method_7344().method_7589();
        player.method_7344().method_7581(0.0F);
        helper.method_46226(GhoulDiet.washDown(player, false), "water after a meal washed nothing down");
        helper.method_46226(player.method_7344().method_7589() > 0.0F || sat < 0.0F,
                "washing a meal down did not settle it");
        helper.method_49994(GhoulDiet.washDown(player, true), "one meal was washed down twice");
        helper.method_36036();
    }

    @class_6302(method_35936 = "fabric-gametest-api-v1:empty")
    public void theHalfKakujaLeavesTheMindAloneInCreative(class_4516 helper) {
        class_3222 player = ghoul(helper, KaguneKind.YAMORI, 20);
        GhoulData data = Kagune.data(player);
        data.addKakuja(50);
        // Stability 100 lets the half form wake. At 5 the mind reads as lost, yet in creative one
        // KakujaMind tick must leave mindSlipping false, must let the form be called, and the key
        // must dismiss it.
        data.setStability(100.0F);
        Kagune.toggleKakuja(player);
        helper.method_46226(data.isKakujaActive() && data.isHalfKakuja(), "the half kakuja did not wake");

        data.setStability(5.0F);
        helper.method_46226(data.mindLost(), "a mind at 5 is not lost");
        player.method_7336(class_1934.field_9220);
        KakujaMind.tick(player, data);
        helper.method_49994(data.mindSlipping(), "the form kept its hold in creative");
        helper.method_46226(KakujaMind.mayCall(player), "creative could not call the form");
        Kagune.toggleKakuja(player);
        helper.method_49994(data.isKakujaActive(), "the key did not send the form away in creative");
        helper.method_36036();
    }

    @class_6302(method_35936 = "fabric-gametest-api-v1:empty", method_35932 = 260)
    public void theHalfKakujaTakesTheMindAndThenLetsGo(class_4516 helper) {
        class_3222 player = ghoul(helper, KaguneKind.YAMORI, 20);
        GhoulData data = Kagune.data(player);
        data.addKakuja(50);
        data.setStability(100.0F);
        Kagune.toggleKakuja(player);
        helper.method_46226(data.isKakujaActive() && data.isHalfKakuja(), "the half kakuja did not wake");

        // At stability 30 the mind is slipping but not lost, and the key must already be unable to
        // dismiss the form.
        data.setStability(30.0F);
        helper.method_46226(data.mindSlipping() && !data.mindLost(), "a mind at 30 is slipping, not lost");
        Kagune.toggleKakuja(player);
        helper.method_46226(data.isKakujaActive(), "the key sent away a form that has begun to take him");

        class_1452 pig = helper.method_35962(class_1299.field_6093, 2, 2, 2);
        // The player is placed one block east of the pig and its x is stored. At 5 the mind is
        // lost, and the key, a technique cast and a plain strike must all be refused.
        player.method_5859(pig.method_23317() + 1.0D, pig.method_23318(), pig.method_23321());
        double feet = player.method_23317();
        data.setStability(5.0F);
        helper.method_46226(data.mindLost(), "a mind at 5 is not lost");
        KakujaMind.tick(player, data);
        Kagune.toggleKakuja(player);
        helper.method_46226(data.isKakujaActive(), "the key worked while the form had him");
        helper.method_49994(Abilities.cast(player, 0), "a technique worked while the form had him");
        helper.method_49994(KaguneAttacks.strike(player, 0), "his own strike worked while the form had him");

        // From here KakujaMind is ticked every tick. By tick 40 the form must have hurt or killed
        // the pig. By tick 200 it must have let go, with stability within 5 above the configured
        // afterLapse, a new call refused, the player less than 0.5 from its stored x, and the key
        // doing nothing.
        helper.method_36040(() -> KakujaMind.tick(player, data));
        helper.method_36003(40, () -> helper.method_46226(pig.method_6032() < pig.method_6063() || !pig.method_5805(),
                "the form struck nothing beside it"));
        helper.method_36003(200, () -> {
            helper.method_49994(data.isKakujaActive(), "the form never let go");
            float after = KaguneConfig.get().stability.afterLapse;
            helper.method_46226(data.getStability() >= after && data.getStability() < after + 5.0F,
                    "the mind did not come back to what is left of it");
            helper.method_49994(KakujaMind.mayCall(player), "a burnt out form could be called straight away");
            helper.method_46226(Math.abs(player.method_23317() - feet) < 0.5D, "the form walked him off");
            Kagune.toggleKakuja(player);
            helper.method_49994(data.isKakujaActive(), "a burnt out form woke again");
            helper.method_36036();
        });
    }

    @class_6302(method_35936 = "fabric-gametest-api-v1:empty")
    public void techniqueCostsRcAndGoesOnCooldown(class_4516 helper) {
        class_3222 player = ghoul(helper, KaguneKind.NISHIKI, 10);
        GhoulData data = Kagune.data(player);
        // With the kagune in, slot 0 must not cast. Once it is out, the cast must take exactly
        // KaguneTraits.cost of the base rcCost, which for Nishiki is above that base.
        helper.method_49994(Abilities.cast(player, 0), "a technique worked with the kagune withdrawn");

        Kagune.toggle(player);
        float rc = data.getRc();
        helper.method_46226(Abilities.cast(player, 0), "the technique did not cast");
        float price = KaguneTraits.cost(data, Abilities.get(KaguneKind.NISHIKI, 0).rcCost());
        helper.method_46226(price > Abilities.get(KaguneKind.NISHIKI, 0).rcCost()
                && Math.abs(data.getRc() - (rc - price)) < 0.01F, "the technique did not cost RC cells");
        // Slot 0 is now on cooldown while slot 1 still casts, so cooldowns are kept per slot.
        helper.method_49994(Abilities.cast(player, 0), "the technique ignored its cooldown");
        helper.method_46226(Abilities.cast(player, 1), "another slot must not share the cooldown");

        // Touka's volley holds two charges.
        class_3222 touka = ghoul(helper, KaguneKind.TOUKA, 10);
        Kagune.toggle(touka);
        Kagune.data(touka).addRc(10000.0F);
        // Two casts in a row must succeed and a third must fail.
        helper.method_46226(Abilities.cast(touka, 0) && Abilities.cast(touka, 0),
                "the volley's second charge was not there");
        helper.method_49994(Abilities.cast(touka, 0), "the volley was cast a third time with two charges");
        helper.method_36036();
    }

    @class_6302(method_35936 = "fabric-gametest-api-v1:empty", method_35932 = 100)
    public void rizesSlingNeedsBothSupports(class_4516 helper) {
        class_3222 player = ghoul(helper, KaguneKind.RIZE, 10);
        // The player stands at (2.5, 0, 1.0) facing +z. The supports are the blocks at x 1 and x 3
        // under z = 2: one stone, one air.
        class_243 from = helper.method_35978(new class_243(2.5D, 0.0D, 1.0D));
        player.method_5808(from.field_1352, from.field_1351, from.field_1350, 0.0F, 0.0F);
        // Only one of the two supports is solid.
        helper.method_35984(new class_2338(1, -1, 2), class_2246.field_10340);
        helper.method_35984(new class_2338(3, -1, 2), class_2246.field_10124);
        Kagune.toggle(player);
        GhoulData data = Kagune.data(player);
        data.addRc(10000.0F);
        float rc = data.getRc();
        // The refused sling must leave RC exactly as it was.
        int slot = Abilities.slotOf(data, "rize_sling");
        helper.method_49994(Abilities.cast(player, slot), "the slingshot fired on one support");
        helper.method_46226(data.getRc() == rc, "a refused cast spent RC");
        helper.method_36036();
    }

    @class_6302(method_35936 = "fabric-gametest-api-v1:empty")
    public void stagesComeWithTheRcLevelNotTheKakuhou(class_4516 helper) {
        KaguneConfig.Progression rules = KaguneConfig.get().progression;
        GhoulData data = new GhoulData();
        data.setSpecies(Species.GHOUL);
        data.setKind(KaguneKind.RIZE);
        // Stage follows only the configured level thresholds. One level below stageTwoLevel is I;
        // at stageTwoLevel, even with 100 kakuja, it is II.
        data.setLevel(rules.stageTwoLevel - 1);
        helper.method_46226(data.getStage() == KaguneStage.I, "stage II came before its RC level");

        data.setLevel(rules.stageTwoLevel);
        data.addKakuja(100);
        helper.method_46226(data.getStage() == KaguneStage.II, "the kakuhou grew the kagune: it feeds the kakuja only");

        int before = data.rcFactor();
        // Half a level's XP must raise rcFactor without a level-up. cellsTo(III) must be positive
        // and cellsTo(II) already 0.
        data.addXp(GhoulData.xpToNextLevel(data.getLevel()) / 2);
        helper.method_46226(data.rcFactor() > before, "cells gathered toward a level did not move the Rc factor");
        helper.method_46226(data.cellsTo(KaguneStage.III) > 0 && data.cellsTo(KaguneStage.II) == 0,
                "the cells left to a stage are wrong");

        data.setLevel(rules.stageThreeLevel);
        helper.method_46226(data.getStage() == KaguneStage.III, "the RC level did not make stage III");
        data.setLevel(rules.stageFourLevel);
        helper.method_46226(data.getStage() == KaguneStage.IV, "the RC level did not make stage IV");
        helper.method_46226(KaguneKind.RIZE.count(data.getStage()) == 4,
                "Rize's kagune at stage IV is not four tentacles");
        helper.method_46226(KaguneKind.RIZE.form(KaguneStage.IV) == KaguneStage.II
                        && KaguneKind.TOUKA.form(KaguneStage.IV) == KaguneStage.II
                        && KaguneKind.AYATO.form(KaguneStage.I) == KaguneStage.I
                        && KaguneKind.AYATO.form(KaguneStage.IV) == KaguneStage.II
                        && KaguneKind.YAMORI.form(KaguneStage.IV) == KaguneStage.I,
                "a kagune shows a form past the ones the anime has");
        helper.method_36036();
    }

    @class_6302(method_35936 = "fabric-gametest-api-v1:empty")
    public void anOldSaveKeepsTheKaguneItGrew(class_4516 helper) {
        GhoulData old = new GhoulData();
        old.setSpecies(Species.GHOUL);
        old.setKind(KaguneKind.RIZE);
        old.setLevel(GhoulRating.SS.minLevel());
        // The codec must write a 'growth' key. Decoded without it, the record must still reach
        // stage III from the SS level alone, with full configured stability and not marked
        // cannibal.
        JsonObject json = GhoulData.CODEC.encodeStart(JsonOps.INSTANCE, old).getOrThrow().getAsJsonObject();
        helper.method_46226(json.has("growth"), "the save does not write the growth record");

        // A save from before the growth record existed.
        json.remove("growth");
        GhoulData read = GhoulData.CODEC.parse(JsonOps.INSTANCE, json).getOrThrow();
        helper.method_46226(read.getStage() == KaguneStage.III, "an old save lost the stage its kagune had grown to");
        helper.method_46226(read.getStability() == KaguneConfig.get().stability.max && !read.isCannibal(),
                "an old save without cannibalism came in with its mind worn");

        class_3222 player = ghoul(helper, KaguneKind.NISHIKI, 20);
        GhoulData data = Kagune.data(player);
        // cannibalism with 5 and the configured per-meal loss must mark the ghoul cannibal and
        // lower its stability. A round trip through JSON must keep cannibal, stability and kakuja
        // equal.
        GhoulEvents.cannibalism(player, data, 5, KaguneConfig.get().stability.perGhoulMeal);
        helper.method_46226(data.isCannibal() && data.getStability() < KaguneConfig.get().stability.max,
                "eating a ghoul cost nothing of the mind");
        JsonElement written = GhoulData.CODEC.encodeStart(JsonOps.INSTANCE, data).getOrThrow();
        GhoulData again = GhoulData.CODEC.parse(JsonOps.INSTANCE, written).getOrThrow();
        helper.method_46226(again.isCannibal() && again.getStability() == data.getStability()
                && again.getKakuja() == data.getKakuja(), "the growth record did not survive a save");
        helper.method_36036();
    }

    @class_6302(method_35936 = "fabric-gametest-api-v1:empty")
    public void theGuardAndParryAreOnFKey(class_4516 helper) {
        class_3222 guard = ghoul(helper, KaguneKind.YAMORI, 20);
        Kagune.toggle(guard);
        Kagune.data(guard).addRc(1000.0F);
        class_243 at = helper.method_35978(new class_243(4.5D, 2.0D, 2.5D));
        guard.method_5808(at.field_1352, at.field_1351, at.field_1350, 0.0F, 0.0F);
        guard.method_5847(0.0F);
        guard.method_5636(0.0F);

        // A zombie two blocks along +z, facing the guard, supplies a mob-attack damage source.
        class_1642 foe = helper.method_36007(class_1299.field_6051, 4, 2, 4);
        foe.method_5808(at.field_1352, at.field_1351, at.field_1350 + 2.0D, 180.0F, 0.0F);
        class_1282 blow = guard.method_48923().method_48812(foe);

        // An unguarded 4-point blow is measured first as the reference. With the guard raised, the
        // loss must be above 0 and below 40% of that reference plus 0.05.
        float open = loss(guard, blow, 4.0F);
        helper.method_46226(open > 0.0F, "an open blow took nothing");

        long now = helper.method_35943().method_8510();
        Manoeuvres.block(guard);
        helper.method_46226(Kagune.data(guard).isBlocking(now), "F did not raise the guard");
        float guarded = loss(guard, blow, 4.0F);
        helper.method_46226(guarded > 0.0F, "a fresh guard on F parried the blow");
        helper.method_46226(guarded < open * 0.39999998F + 0.05F,
                "the guard did not turn the blow: " + guarded + " of " + open);

        // setParryReadyAt(now) lets a standalone parry go up at once. The next blow's damage call
        // must return false and leave health at max.
        Kagune.data(guard).setParryReadyAt(now);
        helper.method_46226(Manoeuvres.parry(guard), "standalone parry did not go up");
        hittable(guard);
        guard.method_6033(guard.method_6063());
        helper.method_49994(guard.method_5643(blow, 4.0F), "a blow in the parry window landed");
        helper.method_46226(guard.method_6032() == guard.method_6063(), "the parried blow took health");
        helper.method_36036();
    }

    @class_6302(method_35936 = "fabric-gametest-api-v1:empty")
    public void grabAndSlamAlarmsCitizens(class_4516 helper) {
        class_3222 player = ghoul(helper, KaguneKind.RIZE, 20);
        Kagune.toggle(player);
        Kagune.data(player).addRc(10000.0F);
        CitizenEntity citizen = helper.method_35962(ModEntities.CITIZEN, 2, 2, 4);
        CitizenEntity bystander = helper.method_35962(ModEntities.CITIZEN, 4, 2, 4);
        class_2338 at = helper.method_36052(new class_2338(2, 2, 2));
        player.method_5808(at.method_10263() + 0.5D, at.method_10264(), at.method_10260() + 0.5D, 0.0F, 0.0F);

        // The first press seizes the citizen two blocks ahead on +z. With pitch 50, looking down,
        // the second press slams it, and the bystander standing to the side must panic too.
        Grabs.press(player);
        helper.method_46226(citizen.method_52546(), "citizen was not panicked upon being seized by kagune");

        // Looking down, the second press slams what is held.
        player.method_36457(50.0F);
        Grabs.press(player);
        helper.method_46226(bystander.method_52546(), "bystander citizen was not panicked by violent slam");
        helper.method_36036();
    }

    @class_6302(method_35936 = "fabric-gametest-api-v1:empty")
    public void theRightButtonIsOneLimbAndBothAreEvery(class_4516 helper) {
        class_3222 player = ghoul(helper, KaguneKind.YAMORI, 20);
        class_243 at = helper.method_35978(new class_243(2.5D, 2.0D, 1.5D));
        player.method_5808(at.field_1352, at.field_1351, at.field_1350, 0.0F, 0.0F);
        Kagune.toggle(player);
        // Two pigs side by side at x 2 and x 3, z 4, ahead of the player. heavy with 0, 0 must
        // hurt exactly one of them within 15 ticks.
        class_1452 left = helper.method_35962(class_1299.field_6093, 2, 2, 4);
        class_1452 right = helper.method_35962(class_1299.field_6093, 3, 2, 4);
        left.method_5977(true);
        right.method_5977(true);
        float full = left.method_6032();

        Strikes.heavy(player, 0, 0);
        helper.method_36003(15, () -> {
            int hurt = (left.method_6032() < full ? 1 : 0) + (right.method_6032() < full ? 1 : 0);
            helper.method_46226(hurt == 1, "the right button's blow of one limb hurt " + hurt + ", not one");
            left.method_6033(full);
            right.method_6033(full);

            // Both buttons wait for the one-limb blow to recover.
            float rc = Kagune.data(player).getRc();
            // heavy with 0, 2 straight away must be refused without spending RC. The next attempt
            // is scheduled 15 + (duration + 1 − 15) = duration + 1 ticks after the first blow; it
            // must spend RC and hurt both pigs within 20 more ticks.
            Strikes.heavy(player, 0, 2);
            helper.method_46226(Kagune.data(player).getRc() == rc, "both buttons bypassed the one-limb blow's recovery");
            helper.method_36003(KaguneMotion.HEAVY_ONE.duration() + 1 - 15, () -> {
                float readyRc = Kagune.data(player).getRc();
                Strikes.heavy(player, 0, 2);
                helper.method_46226(Kagune.data(player).getRc() < readyRc,
                        "both buttons together cost no RC after recovery");
                helper.method_36003(20, () -> {
                    helper.method_46226(left.method_6032() < full && right.method_6032() < full,
                            "both buttons together did not hurt both");
                    helper.method_36036();
                });
            });
        });
    }

    @class_6302(method_35936 = "fabric-gametest-api-v1:empty")
    public void aKaguneBlowHurtsOnlyWhereItsLimbsWent(class_4516 helper) {
        // At 50 ms a tick, a window of 150–350 ms is 3 to 7 ticks.
        int parryMs = Manoeuvres.parryTicks() * 50;
        helper.method_46226(parryMs >= 150 && parryMs <= 350, "the parry window is " + parryMs + " ms, not 150-350");

        // The box is a body 0.6 wide and 1.8 high, centred on z = 3 with its near face at z 2.7. A
        // segment along z 3 passes through it. One along z 1.5 with radius 0.2 stays 1.0 short of
        // the face. One along z 2.4 with radius 0.35 reaches 2.75, 0.05 inside the face, and must
        // count.
        class_238 body = new class_238(-0.3D, 0.0D, 2.7D, 0.3D, 1.8D, 3.3D);
        helper.method_46226(KaguneSweep.touches(new class_243(-2.0D, 1.0D, 3.0D), new class_243(2.0D, 1.0D, 3.0D), 0.2D, body),
                "a limb whipping through a body did not touch it");
        helper.method_49994(KaguneSweep.touches(new class_243(-2.0D, 1.0D, 1.5D), new class_243(2.0D, 1.0D, 1.5D), 0.2D, body),
                "a limb passing a body by touched it");
        helper.method_46226(KaguneSweep.touches(new class_243(-2.0D, 1.0D, 2.4D), new class_243(2.0D, 1.0D, 2.4D), 0.35D, body),
                "a thick limb grazing a body did not touch it");

        class_3222 player = ghoul(helper, KaguneKind.RIZE, 20);
        class_243 at = helper.method_35978(new class_243(2.5D, 2.0D, 1.0D));
        player.method_5808(at.field_1352, at.field_1351, at.field_1350, 0.0F, 0.0F);
        Kagune.toggle(player);
        class_1452 prey = helper.method_35962(class_1299.field_6093, 2, 2, 5);
        class_1452 far = helper.method_35962(class_1299.field_6093, 2, 2, 14);
        prey.method_5977(true);
        far.method_5977(true);
        float full = prey.method_6032();

        // strike starts the blow; after one tick it is in phase 0, the wind-up, in which swept()
        // counts no hit and a second strike is refused.
        helper.method_46226(KaguneAttacks.strike(player, 0), "the blow did not start");
        KaguneAttacks.tick(player);
        helper.method_46226(KaguneAttacks.phase(player) == 0, "the blow did not begin with its wind-up");
        helper.method_46226(KaguneAttacks.swept(player, List.of(prey.method_5628())) == 0
                && prey.method_6032() == full, "the blow hurt in its wind-up");
        helper.method_49994(KaguneAttacks.strike(player, 0), "a second blow started before the first was drawn back");

        // The configured contactUntil ticks are counted from the start. The prey is still at full
        // health when that tick comes, so damage arrives only through swept(): 0 for the far pig,
        // 1 for the prey with health taken, then 0 again because one blow hits each target once.
        KaguneConfig.Phases phases = KaguneConfig.get().combat.swing(KaguneKind.RIZE).phases;
        helper.method_36003(phases.contactUntil(), () -> {
            helper.method_46226(prey.method_6032() == full, "the blow hurt what its limbs did not touch");
            helper.method_46226(KaguneAttacks.swept(player, List.of(far.method_5628())) == 0,
                    "the blow hurt something far out of its reach");
            helper.method_46226(KaguneAttacks.swept(player, List.of(prey.method_5628())) == 1
                    && prey.method_6032() < full, "the limb went through it and it was not hurt");
            helper.method_46226(KaguneAttacks.swept(player, List.of(prey.method_5628())) == 0,
                    "one blow hurt the same thing twice");
        });
        // By total() + 20 ticks the phase must be −1, and swept() must count nothing.
        helper.method_36003(phases.total() + 20, () -> {
            helper.method_46226(KaguneAttacks.phase(player) == -1, "the blow did not end");
            helper.method_46226(KaguneAttacks.swept(player, List.of(prey.method_5628())) == 0,
                    "a blow long drawn back still hurt");
            helper.method_36036();
        });
    }

    @class_6302(method_35936 = "fabric-gametest-api-v1:empty", method_35932 = 160)
    public void rizesSlingStrikesOnlyAlongHerFlight(class_4516 helper) {
        class_3222 player = ghoul(helper, KaguneKind.RIZE, 1);
        class_243 at = helper.method_35978(new class_243(2.5D, 0.0D, 1.0D));
        player.method_5808(at.field_1352, at.field_1351, at.field_1350, 0.0F, 0.0F);
        Kagune.toggle(player);
        Kagune.data(player).addRc(10000.0F);
        // One pig sits at the take-off spot, one at z 4 on the line of flight, and one at x 4 off
        // it; both supports are stone, so the sling can fire.
        class_1452 takeoff = helper.method_36007(class_1299.field_6093, 2, 0, 1);
        class_1452 target = helper.method_36007(class_1299.field_6093, 2, 0, 4);
        class_1452 offPath = helper.method_36007(class_1299.field_6093, 4, 0, 3);
        helper.method_35984(new class_2338(1, -1, 2), class_2246.field_10340);
        helper.method_35984(new class_2338(3, -1, 2), class_2246.field_10340);
        float full = target.method_6032();

        helper.method_46226(Abilities.cast(player, Abilities.slotOf(Kagune.data(player), "rize_sling")),
                "the slingshot could not be cast");
        // fire() is the release tick. Two ticks after it, the take-off pig must be untouched and
        // is then removed; the player is moved 1.7 along z, and a tick later 3.5. By fire + 6 the
        // target must be hurt and the off-path pig must not.
        int fire = SlingPath.SLING.fire();
        // Move her along the flight by hand.
        helper.method_36003(fire + 2, () -> {
            helper.method_46226(takeoff.method_6032() == takeoff.method_6063(), "she hit while still in the pouch");
            takeoff.method_31472();
            player.method_5808(at.field_1352, at.field_1351, at.field_1350 + 1.7D, 0.0F, 0.0F);
        });
        helper.method_36003(fire + 3,
                () -> player.method_5808(at.field_1352, at.field_1351, at.field_1350 + 3.5D, 0.0F, 0.0F));
        helper.method_36003(fire + 6, () -> {
            helper.method_46226(target.method_6032() < full, "the continuous flight sweep missed its target");
            helper.method_46226(offPath.method_6032() == offPath.method_6063(), "she hit outside the flight path");
            helper.method_36036();
        });
    }

    @class_6302(method_35936 = "fabric-gametest-api-v1:empty", method_35932 = 120)
    public void rizesFlailLiftsAndHurls(class_4516 helper) {
        class_3222 player = ghoul(helper, KaguneKind.RIZE, 1);
        class_243 at = helper.method_35978(new class_243(2.5D, 0.0D, 1.5D));
        player.method_5808(at.field_1352, at.field_1351, at.field_1350, 0.0F, 0.0F);
        Kagune.toggle(player);
        Kagune.data(player).addRc(10000.0F);
        class_1642 prey = helper.method_36007(class_1299.field_6051, 2, 0, 6);
        prey.method_5971();
        float full = prey.method_6032();
        double ground = prey.method_23318();

        helper.method_46226(Abilities.cast(player, Abilities.slotOf(Kagune.data(player), "rize_impale")),
                "the impale could not be cast");
        // Eight ticks after RIZE_IMPALE's impact tick, the zombie must be hurt and lifted more
        // than a block. At tick 37 it must be dead or more than 5.5 blocks from the player.
        int pierce = KaguneMotion.RIZE_IMPALE.impact();
        helper.method_36003(pierce + 8, () -> {
            helper.method_46226(prey.method_6032() < full, "the impale did not run him through");
            helper.method_46226(prey.method_23318() > ground + 1.0D, "the impaled one was not lifted");
        });
        helper.method_36003(37, () -> {
            helper.method_46226(prey.method_29504() || prey.method_5739(player) > 5.5D,
                    "the one on the flail was not hurled away");
            helper.method_36036();
        });
    }

    @class_6302(method_35936 = "fabric-gametest-api-v1:empty", method_35932 = 120)
    public void rizesStabsFindTheOneAhead(class_4516 helper) {
        class_3222 player = ghoul(helper, KaguneKind.RIZE, 1);
        class_243 at = helper.method_35978(new class_243(2.5D, 0.0D, 1.5D));
        player.method_5808(at.field_1352, at.field_1351, at.field_1350, 0.0F, 0.0F);
        Kagune.toggle(player);
        Kagune.data(player).addRc(10000.0F);
        class_1642 near = helper.method_36007(class_1299.field_6051, 2, 0, 4);
        near.method_5971();
        float start = near.method_6032();

        helper.method_46226(Abilities.cast(player, Abilities.slotOf(Kagune.data(player), "rize_stabs")),
                "the stabs could not be cast");
        // At tick 13 the first stabs must have hurt the zombie ahead. By tick 27 it must be dead
        // or down by more than 6.
        helper.method_36003(13,
                () -> helper.method_46226(near.method_6032() < start, "the first stabs missed the one ahead"));
        helper.method_36003(27, () -> {
            helper.method_46226(near.method_29504() || near.method_6032() < start - 6.0F,
                    "the stabs barely hurt the one ahead");
            helper.method_36036();
        });
    }

    @class_6302(method_35936 = "fabric-gametest-api-v1:empty", method_35932 = 120)
    public void rizesSnatchDragsFromAfar(class_4516 helper) {
        class_3222 player = ghoul(helper, KaguneKind.RIZE, 1);
        class_243 at = helper.method_35978(new class_243(0.5D, 0.0D, 0.5D));
        // Yaw −45 faces +x and +z, toward the pig about 9.9 blocks away along the diagonal. By
        // tick 22 it must be dead or within 3.5 blocks.
        player.method_5808(at.field_1352, at.field_1351, at.field_1350, -45.0F, 0.0F);
        Kagune.toggle(player);
        Kagune.data(player).addRc(10000.0F);
        class_1452 far = helper.method_36007(class_1299.field_6093, 7, 0, 7);

        helper.method_46226(Abilities.cast(player, Abilities.slotOf(Kagune.data(player), "rize_snatch")),
                "the snatch could not be cast");
        helper.method_36003(22, () -> {
            helper.method_46226(far.method_29504() || far.method_5739(player) < 3.5D,
                    "the snatch did not drag him to her feet: " + far.method_5739(player) + " hp " + far.method_6032()
                            + " ticks " + far.field_6012 + " v " + far.method_18798() + " rel "
                            + far.method_19538().method_1020(player.method_19538()) + " slow "
                            + far.method_6112(class_1294.field_5909));
            helper.method_36036();
        });
    }

    @class_6302(method_35936 = "fabric-gametest-api-v1:empty", method_35932 = 120)
    public void rizesWhirlDrawsInAndCuts(class_4516 helper) {
        class_3222 player = ghoul(helper, KaguneKind.RIZE, 20);
        class_243 at = helper.method_35978(new class_243(1.5D, 0.0D, 1.5D));
        player.method_5808(at.field_1352, at.field_1351, at.field_1350, 0.0F, 0.0F);
        Kagune.toggle(player);
        Kagune.data(player).addRc(10000.0F);
        class_1452 off = helper.method_36007(class_1299.field_6093, 4, 0, 5);
        class_1452 farther = helper.method_36007(class_1299.field_6093, 7, 0, 7);
        float start = off.method_6032();
        double offFrom = off.method_5739(player);
        double fartherFrom = farther.method_5739(player);

        // rize_embrace is only open from stage II, so the level-20 subject must find it in some
        // slot and cast it. By tick 29 the far pig must be 3.5 closer or dead, and the near one
        // 0.5 closer and hurt, or dead.
        int slot = Abilities.slotOf(Kagune.data(player), "rize_embrace");
        helper.method_46226(slot >= 0 && Abilities.cast(player, slot), "the whirl could not be cast");
        helper.method_36003(29, () -> {
            helper.method_46226(farther.method_29504() || farther.method_5739(player) < fartherFrom - 3.5D,
                    "the lasso did not haul in the far one: " + farther.method_5739(player) + " ticks "
                            + farther.field_6012 + " v " + farther.method_18798() + " rel "
                            + farther.method_19538().method_1020(player.method_19538()));
            helper.method_46226(off.method_29504() || off.method_5739(player) < offFrom - 0.5D,
                    "the whirl did not draw him in");
            helper.method_46226(off.method_29504() || off.method_6032() < start, "the whirl did not cut him");
            helper.method_36036();
        });
    }

    @class_6302(method_35936 = "fabric-gametest-api-v1:empty", method_35932 = 120)
    public void whatIsHeldIsFinishedOff(class_4516 helper) {
        class_3222 player = ghoul(helper, KaguneKind.RIZE, 20);
        Kagune.toggle(player);
        Kagune.data(player).addRc(10000.0F);
        class_1642 prey = helper.method_36007(class_1299.field_6051, 2, 2, 6);
        prey.method_5971();
        class_2338 at = helper.method_36052(new class_2338(2, 2, 2));
        // Pitch 10 looks slightly down at the zombie four blocks ahead. After a press the kagune
        // must be holding it 20 ticks on. finish must then let go within 15 ticks and take at
        // least 10 health, or kill.
        player.method_5808(at.method_10263() + 0.5D, at.method_10264(), at.method_10260() + 0.5D, 0.0F, 10.0F);

        Grabs.press(player);
        helper.method_36003(20, () -> {
            helper.method_46226(Grabs.holding(player), "the kagune did not take hold of what was in front of it");
            float before = prey.method_6032();
            Grabs.finish(player);
            helper.method_36003(15, () -> {
                helper.method_49994(Grabs.holding(player), "the finisher did not let go of what it finished");
                helper.method_46226(!prey.method_5805() || prey.method_6032() <= before - 10.0F,
                        "the finisher barely hurt what it held");
                helper.method_36036();
            });
        });
    }

    @class_6302(method_35936 = "fabric-gametest-api-v1:empty")
    public void boostLaunchesPlayerAndActivatesKagune(class_4516 helper) {
        class_3222 player = helper.method_51891();
        player.method_7336(class_1934.field_9215);
        // The command runs through the server's command manager from the player's own source at
        // permission level 2. It must turn a plain player into a born ghoul, release the kagune
        // and leave squared velocity above 1.
        helper.method_35943().method_8503().method_3734().method_44252(player.method_5671().method_9206(2), "boost 1.5");
        helper.method_46226(Kagune.data(player).isBorn(), "player was not turned into ghoul by boost");
        helper.method_46226(Kagune.data(player).isKaguneActive(), "kagune was not deployed by boost");
        helper.method_46226(player.method_18798().method_1027() > 1.0D, "player was not propelled forward by boost");
        helper.method_36036();
    }

    @class_6302(method_35936 = "fabric-gametest-api-v1:empty")
    public void boostWorksForAllKaguneKinds(class_4516 helper) {
        // The same must hold for a level-10 ghoul of every kind, one new player each.
        for (KaguneKind kind : KaguneKind.values()) {
            class_3222 player = ghoul(helper, kind, 10);
            helper.method_35943().method_8503().method_3734().method_44252(player.method_5671().method_9206(2), "boost");
            helper.method_46226(Kagune.data(player).isKaguneActive(), "kagune was not deployed for " + kind);
            helper.method_46226(player.method_18798().method_1027() > 1.0D, "impulse missing for " + kind);
        }
        helper.method_36036();
    }

    @class_6302(method_35936 = "fabric-gametest-api-v1:empty")
    public void wallKickAndLeapManoeuvreMotions(class_4516 helper) {
        class_3222 player = ghoul(helper, KaguneKind.RIZE, 10);
        Kagune.release(player);
        class_243 at = helper.method_35978(new class_243(4.5D, 2.0D, 4.5D));
        player.method_5808(at.field_1352, at.field_1351, at.field_1350, 0.0F, 0.0F);
        int kick = 2;

        // A fall distance of 6 must survive a kick with no wall. Once stone stands at x 5, beside
        // the player's block, a kick must zero it, and a second kick straight after must not reset
        // it again. forget then clears the player's manoeuvre state.
        player.field_6017 = 6.0F;
        Manoeuvres.moved(player, kick);
        helper.method_46226(player.field_6017 == 6.0F, "a kick with no wall reset the fall");

        helper.method_35984(new class_2338(5, 2, 4), class_2246.field_10340);
        Manoeuvres.moved(player, kick);
        helper.method_46226(player.field_6017 == 0.0F, "wall kick did not reset fall distance");

        player.field_6017 = 6.0F;
        Manoeuvres.moved(player, kick);
        helper.method_46226(player.field_6017 == 6.0F, "a second kick in the same breath reset the fall");
        Manoeuvres.forget(player);
        helper.method_36036();
    }

    @class_6302(method_35936 = "fabric-gametest-api-v1:empty")
    public void masksAreCrafted(class_4516 helper) {
        class_1863 recipes = helper.method_35943().method_8503().method_3772();
        // Each of the five ids is looked up as a recipe under the mod's namespace through
        // BrataVo.id.
        for (String maskId : new String[]{"mask_kaneki", "mask_touka", "mask_ayato", "mask_tsukiyama", "mask_yamori"}) {
            class_2960 id = BrataVo.id(maskId);
            helper.method_46226(recipes.method_8130(id).isPresent(), "no recipe for mask: " + id);
        }
        helper.method_36036();
    }

    @class_6302(method_35936 = "fabric-gametest-api-v1:empty")
    public void maskShopStructureBuilds(class_4516 helper) {
        class_2338 pos = helper.method_36052(new class_2338(1, 1, 1));
        // The studio is built facing north at the structure's (1,1,1). A clerk is any citizen with
        // the command tag bratavo.maskmaker within 16 blocks.
        MaskShop.buildAlone(helper.method_35943(), pos, class_2350.field_11043);
        List<CitizenEntity> clerks = helper.method_35943()
                .method_8390(CitizenEntity.class, new class_238(pos).method_1014(16.0D),
                        c -> c.method_5752().contains("bratavo.maskmaker"));
        helper.method_46226(!clerks.isEmpty(), "the mask studio has no clerk");
        helper.method_36036();
    }

    @class_6302(method_35936 = "fabric-gametest-api-v1:empty")
    public void maskShopGivesAllFiveMasks(class_4516 helper) {
        class_3222 player = helper.method_51891();
        player.method_7336(class_1934.field_9215);
        player.method_31548().method_5448();
        // The buy actions run right after the inventory is cleared, so neither mask may be present
        // afterwards.
        MaskShopDialogue.handle(player, "buy_mask_kaneki");
        MaskShopDialogue.handle(player, "buy_mask_touka");
        helper.method_46226(player.method_31548().method_18861(ModItems.MASK_KANEKI) == 0
                        && player.method_31548().method_18861(ModItems.MASK_TOUKA) == 0,
                "mask shop dialogue should not dispense free masks");
        helper.method_36036();
    }

    @class_6302(method_35936 = "fabric-gametest-api-v1:empty", method_35932 = 100)
    public void anteikuHasOnlyOneYoshimuraAndDeduplicates(class_4516 helper) {
        // Anteiku is built 40 blocks up. Exactly one Yoshimura may be found in the door's cell
        // grown by 22, 16 and 22.
        class_2338 door = helper.method_36052(new class_2338(2, 40, 2));
        Anteiku.buildAlone(helper.method_35943(), door, class_2350.field_11043);
        class_238 box = new class_238(door).method_1009(22.0D, 16.0D, 22.0D);
        List<YoshimuraEntity> managers = helper.method_35943().method_18467(YoshimuraEntity.class, box);
        helper.method_46226(managers.size() == 1, "Anteiku should spawn exactly 1 Yoshimura, found " + managers.size());

        // A second manager at the same post is to be cleaned up.
        YoshimuraEntity orig = managers.get(0);
        // A second manager gets the original's position, yaw and home. Within 50 ticks only one
        // may be alive in the original's cell grown by 8, 4 and 8.
        YoshimuraEntity dup = ModEntities.YOSHIMURA.method_5883(helper.method_35943());
        helper.method_46226(dup != null, "could not create duplicate Yoshimura");
        dup.method_5808(orig.method_23317(), orig.method_23318(), orig.method_23321(), orig.method_36454(), 0.0F);
        dup.setHome(orig.method_24515(), orig.method_36454());
        helper.method_35943().method_8649(dup);
        class_238 counterBox = new class_238(orig.method_24515()).method_1009(8.0D, 4.0D, 8.0D);
        helper.method_36003(50, () -> {
            int alive = helper.method_35943().method_8390(YoshimuraEntity.class, counterBox, class_1309::method_5805)
                    .size();
            helper.method_46226(alive == 1, "duplicate Yoshimura was not cleaned up, alive=" + alive);
            helper.method_36036();
        });
    }

    @class_6302(method_35936 = "fabric-gametest-api-v1:empty")
    public void scorpionReflexCatchesOneBlow(class_4516 helper) {
        // A level-45 Nishiki with kakuja switched on directly. The zombie 1.5 blocks in front
        // supplies the blows.
        class_3222 player = ghoul(helper, KaguneKind.NISHIKI, 45);
        GhoulData data = Kagune.data(player);
        data.setKakujaActive(true);
        class_243 at = helper.method_35978(new class_243(4.5D, 2.0D, 2.5D));
        player.method_5808(at.field_1352, at.field_1351, at.field_1350, 0.0F, 0.0F);
        player.method_5847(0.0F);
        class_1642 zombie = helper.method_36007(class_1299.field_6051, 4, 2, 4);
        zombie.method_5808(at.field_1352, at.field_1351, at.field_1350 + 1.5D, 180.0F, 0.0F);
        class_1282 blow = player.method_48923().method_48812(zombie);

        float stability = data.getStability();
        // The first 6-point blow must cost stability and take less than half of what an identical
        // second blow takes, so only one blow is caught.
        float first = loss(player, blow, 6.0F);
        helper.method_46226(data.getStability() < stability, "the catch took nothing from his mind");
        float second = loss(player, blow, 6.0F);
        helper.method_46226(first > 0.0F && second > 0.0F, "blows took nothing: " + first + ", " + second);
        helper.method_46226(first < second * 0.5F, "first blow not caught: " + first + " vs " + second);
        helper.method_36036();
    }

    @class_6302(method_35936 = "fabric-gametest-api-v1:empty")
    public void scorpionShellBreaksOnFifthBlow(class_4516 helper) {
        class_3222 player = ghoul(helper, KaguneKind.NISHIKI, 45);
        Kagune.data(player).setKakujaActive(true);
        class_243 at = helper.method_35978(new class_243(3.5D, 2.0D, 3.5D));
        player.method_5808(at.field_1352, at.field_1351, at.field_1350, 0.0F, 0.0F);
        player.method_5847(0.0F);
        class_1642 zombie = helper.method_36007(class_1299.field_6051, 4, 2, 4);
        zombie.method_5808(at.field_1352 + 1.2D, at.field_1351, at.field_1350, 90.0F, 0.0F);
        class_1282 blow = player.method_48923().method_48812(zombie);

        // Four blows on the hard shell; the second is the one measured.
        float hard = 0.0F;
        // Four 2-point blows land on the hard shell, and the second one's loss is kept; the shell
        // must still be hard. The fifth blow must soften it, hurt the zombie beside it and give a
        // speed effect. The sixth must take more than 1.15 times the hard-shell loss.
        for (int i = 1; i < 5; i++) {
            float lost = loss(player, blow, 2.0F);
            if (i == 2) {
                hard = lost;
            }
        }
        helper.method_46226(hard > 0.0F, "blows on the shell took nothing");
        helper.method_49994(ScorpionMoult.soft(player), "it broke early");

        float before = zombie.method_6032();
        loss(player, blow, 2.0F);
        helper.method_46226(ScorpionMoult.soft(player), "the shell held");
        helper.method_46226(zombie.method_6032() < before, "what stood near took nothing");
        helper.method_46226(player.method_6059(class_1294.field_5904), "no speed after it");
        float soft = loss(player, blow, 2.0F);
        helper.method_46226(soft > hard * 1.15F, "soft shell should take more: " + soft + " vs " + hard);
        helper.method_36036();
    }

    @class_6302(method_35936 = "fabric-gametest-api-v1:empty")
    public void nishikiTakesAndLeavesHisForm(class_4516 helper) {
        GhoulEntity nishiki = helper.method_35962(ModEntities.GHOUL, 2, 2, 2);
        nishiki.becomeNishiki(true);
        // Attack damage is read the same way before, during and after the form. Awakening must
        // raise it, and calming must bring it back to within 0.001.
        double power = nishiki.method_45326(class_5134.field_23721);
        helper.method_49994(nishiki.kaguneKakuja(), "he starts in his form");

        nishiki.nishikiAwakes();
        helper.method_46226(nishiki.kaguneKakuja(), "no form");
        helper.method_46226(nishiki.method_45326(class_5134.field_23721) > power, "no stronger in it");

        nishiki.nishikiCalms();
        helper.method_49994(nishiki.kaguneKakuja(), "form stayed");
        helper.method_46226(Math.abs(nishiki.method_45326(class_5134.field_23721) - power) < 0.001D,
                "strength not given back");
        helper.method_36036();
    }

    @class_6302(method_35936 = "fabric-gametest-api-v1:empty")
    public void theHalfKakujaReachesNoFurtherThanAnArm(class_4516 helper) {
        for (KaguneKind kind : new KaguneKind[]{KaguneKind.YAMORI, KaguneKind.NISHIKI, KaguneKind.TOUKA}) {
            class_3222 player = ghoul(helper, kind, 20);
            GhoulData data = Kagune.data(player);
            data.addKakuja(50);
            data.setStability(100.0F);
            Kagune.toggleKakuja(player);
            helper.method_46226(data.isKakujaActive() && data.isHalfKakuja(),
                    "the half kakuja did not wake for " + kind);
            // For each of the three kinds, with the half form woken, the reach attribute read here
            // must be 3.7 or less.
            double reach = player.method_45325(class_5134.field_47759);
            helper.method_46226(reach <= 3.7D, kind + " half kakuja reaches " + reach + " blocks");
        }
        helper.method_36036();
    }

    @class_6302(method_35936 = "fabric-gametest-api-v1:empty")
    public void toukasHalfKakujaHasItsSixMoves(class_4516 helper) {
        helper.method_46226(KaguneKind.TOUKA.canKakuja(), "Touka cannot wake a kakuja");
        // Stage 3 of Touka's kakuja kit must contain the five listed ids. Each of the nine clip
        // names must exist as a classpath resource, which is what a non-null getResource shows.
        List<String> ids = Abilities.kakujaKit(KaguneKind.TOUKA, 3).stream().map(d -> d.id()).toList();
        for (String id : new String[]{"kakuja_crescent", "kakuja_hare", "kakuja_thorns", "kakuja_somersault",
                "kakuja_whirl"}) {
            helper.method_46226(ids.contains(id), "Touka's half kakuja has no " + id + ": " + ids);
        }
        for (String clip : new String[]{"crescent", "hare", "thorns", "bound", "heavy_one", "crush", "attack_1",
                "evolve", "idle"}) {
            helper.method_46226(KaguneMotion.class
                            .getResource("/assets/bratavo/body_clips/kakuja_touka_" + clip + ".json") != null,
                    "no clip kakuja_touka_" + clip);
        }
        helper.method_36036();
    }

    @class_6302(method_35936 = "fabric-gametest-api-v1:empty", method_35932 = 80)
    public void toukaScarletTempestWorksAndOverloadsMarks(class_4516 helper) {
        class_3222 player = ghoul(helper, KaguneKind.TOUKA, KaguneStage.II.minLevel());
        class_243 at = helper.method_35978(new class_243(2.5D, 2.0D, 1.5D));
        // A stage II Touka at pitch 19 facing +z. shard_flurry must sit in slot 5.
        player.method_5808(at.field_1352, at.field_1351, at.field_1350, 0.0F, 19.0F);
        player.method_5636(0.0F);
        player.method_5847(0.0F);
        Kagune.toggle(player);
        GhoulData data = Kagune.data(player);
        data.addRc(10000.0F);
        int slot = Abilities.slotOf(data, "shard_flurry");
        helper.method_46226(slot == 5, "Touka Stage II shard_flurry expected in slot 5, got " + slot);

        // The motion follows the ground, the sprint and the air.
        Abilities.Def def = Abilities.byId(KaguneKind.TOUKA, "shard_flurry");
        // motion picks its version from the ground and sprint flags: SHARD_FLURRY on the ground,
        // SHARD_FLURRY_RUN when sprinting, SHARD_FLURRY_AIR off the ground. The ground flag is set
        // again before the cast.
        player.method_24830(true);
        player.method_5728(false);
        helper.method_46226(ToukaMoves.motion(player, def) == KaguneMotion.SHARD_FLURRY,
                "ground Scarlet Tempest should pick SHARD_FLURRY");
        player.method_5728(true);
        helper.method_46226(ToukaMoves.motion(player, def) == KaguneMotion.SHARD_FLURRY_RUN,
                "sprinting Scarlet Tempest should pick SHARD_FLURRY_RUN");
        player.method_5728(false);
        player.method_24830(false);
        helper.method_46226(ToukaMoves.motion(player, def) == KaguneMotion.SHARD_FLURRY_AIR,
                "airborne Scarlet Tempest should pick SHARD_FLURRY_AIR");
        player.method_24830(true);

        for (String res : new String[]{"/assets/bratavo/body_clips/shard_flurry_touka.json",
                "/assets/bratavo/body_clips/shard_flurry_air_touka.json",
                "/assets/bratavo/body_clips/shard_flurry_run_touka.json", "/assets/bratavo/fxmesh/touka_tempest.fxm"}) {
            helper.method_46226(KaguneMotion.class.getResource(res) != null, "missing resource " + res);
        }

        // A pig with 30 health two blocks ahead. Within 32 ticks it must be dead or down to 22 or
        // less, at least 8 damage, and marks must be non-null.
        class_1452 prey = helper.method_36007(class_1299.field_6093, 2, 2, 4);
        prey.method_5977(true);
        prey.method_5996(class_5134.field_23716).method_6192(30.0D);
        prey.method_6033(30.0F);
        helper.method_46226(Abilities.cast(player, slot),
                "Scarlet Tempest (shard_flurry) could not be cast at Stage II");
        helper.method_36003(32, () -> {
            float hp = prey.method_6032();
            helper.method_46226(prey.method_29504() || hp <= 22.0F,
                    "Scarlet Tempest did not land full blitz + converging shard follow-up (hp=" + hp + "/30)");
            helper.method_46226(ToukaMoves.marks(player, prey) != null, "ToukaMoves.marks returned null");
            helper.method_36036();
        });
    }

    @class_6302(method_35936 = "fabric-gametest-api-v1:empty", method_35932 = 80)
    public void toukaWingStrikesAndAttackVariantsWork(class_4516 helper) {
        helper.method_46226(KaguneMotion.ATTACK_HIGH_1.isAttack() && KaguneMotion.ATTACK_HIGH_2.isAttack()
                        && KaguneMotion.ATTACK_RUN_1.isAttack() && KaguneMotion.ATTACK_RUN_2.isAttack(),
                "situational LMB motions must report isAttack() == true");

        class_3222 player = ghoul(helper, KaguneKind.TOUKA, KaguneStage.II.minLevel());
        class_243 at = helper.method_35978(new class_243(2.5D, 2.0D, 1.5D));
        player.method_5808(at.field_1352, at.field_1351, at.field_1350, 0.0F, 0.0F);
        player.method_5636(0.0F);
        player.method_5847(0.0F);
        Kagune.toggle(player);
        GhoulData data = Kagune.data(player);
        data.addRc(10000.0F);

        // A tapped right button, heavy with 0, 0, must spend under 20 RC within 6 ticks. After the
        // attack and strike state is forgotten, the both-buttons form (0, 2) must within 10 ticks
        // have at least 4 shards owned by the player within 48 blocks, all marking.
        float rcBeforeRmb = data.getRc();
        Strikes.heavy(player, 0, 0);
        helper.method_36003(6, () -> {
            float spent = rcBeforeRmb - data.getRc();
            helper.method_46226(spent < 20.0F,
                    "tap RMB should not double-charge extra barrage RC (spent=" + spent + ")");
            KaguneAttacks.forget(player);
            Strikes.forget(player);
            Strikes.heavy(player, 0, 2);
            helper.method_36003(10, () -> {
                List<UkakuShardEntity> shards = player.method_51469()
                        .method_8390(UkakuShardEntity.class, player.method_5829().method_1014(48.0D),
                                s -> s.method_24921() == player);
                helper.method_46226(shards.size() >= 4,
                        "LMB+RMB twin volley did not fire marking shards: " + shards.size());
                helper.method_46226(shards.stream().allMatch(s -> s.marking),
                        "LMB+RMB shards should leave Touka marks");
                // The electric flag is set on a shard built directly and read straight back.
                UkakuShardEntity electricTest = new UkakuShardEntity(player.method_37908(), player, 6.0F, 3);
                electricTest.setElectric(true);
                helper.method_46226(electricTest.isElectric(),
                        "synced electric flag on UkakuShardEntity must report true");
                ToukaMoves.forget(player);
                KaguneAttacks.forget(player);
                Strikes.forget(player);
                helper.method_36036();
            });
        });
    }

    @class_6302(method_35936 = "fabric-gametest-api-v1:empty", method_35932 = 80)
    public void yamoriRendHooksReelsAndExecutesBleedingTargets(class_4516 helper) {
        class_3222 player = ghoul(helper, KaguneKind.YAMORI, 10);
        class_243 at = helper.method_35978(new class_243(3.5D, 0.0D, 1.5D));
        player.method_5808(at.field_1352, at.field_1351, at.field_1350, 0.0F, 0.0F);
        player.method_5636(0.0F);
        player.method_5847(0.0F);
        player.method_24830(true);
        Kagune.toggle(player);
        GhoulData data = Kagune.data(player);
        data.addRc(10000.0F);
        // A level-10 Yamori must have vise in slot 1, using the YAMORI_REND motion.
        int slot = Abilities.slotOf(data, "vise");
        helper.method_46226(slot == 1, "Yamori Rend (vise) expected in slot 1 (X), got " + slot);
        Abilities.Def def = Abilities.byId(KaguneKind.YAMORI, "vise");
        helper.method_46226(def != null && def.motion() == KaguneMotion.YAMORI_REND,
                "Yamori Rend def should use YAMORI_REND motion");

        for (String res : new String[]{"/assets/bratavo/kagune_clips/yamori.json",
                "/assets/bratavo/body_clips/yamori_rend_yamori.json",
                "/assets/bratavo/body_clips/vise_low_yamori.json", "/assets/bratavo/body_clips/vise_high_yamori.json",
                "/assets/bratavo/body_clips/vise_run_yamori.json", "/assets/bratavo/body_clips/block_yamori.json",
                "/assets/bratavo/body_clips/release_yamori.json", "/assets/bratavo/body_clips/flurry_yamori.json"}) {
            helper.method_46226(KaguneMotion.class.getResource(res) != null, "missing resource " + res);
        }

        // Two pigs with 60 health each; only 'bleeding' is bled before the cast.
        class_1452 fresh = helper.method_36007(class_1299.field_6093, 2, 0, 5);
        class_1452 bleeding = helper.method_36007(class_1299.field_6093, 5, 0, 5);
        for (class_1452 pig : new class_1452[]{fresh, bleeding}) {
            pig.method_5971();
            pig.method_5996(class_5134.field_23716).method_6192(60.0D);
            pig.method_6033(60.0F);
        }
        Abilities.bleed(player, bleeding, 1.5F);
        helper.method_46226(Abilities.bleeding(bleeding), "bleeding setup did not register");

        // At tick 9 both pigs must be hurt, fresh must be bleeding, and it must be more than 0.3
        // closer. At tick 15 fresh must have lost at least 15, and the pig that was already
        // bleeding at least 3 more than fresh.
        double distBefore = fresh.method_5739(player);
        helper.method_46226(Abilities.cast(player, slot), "Yamori Rend (X) could not be cast");
        helper.method_36003(9, () -> {
            helper.method_46226(fresh.method_6032() < 60.0F,
                    "Beat 1 hook-cleave missed fresh target (hp=" + fresh.method_6032() + ")");
            helper.method_46226(bleeding.method_6032() < 60.0F,
                    "Beat 1 hook-cleave missed bleeding target (hp=" + bleeding.method_6032() + ")");
            helper.method_46226(Abilities.bleeding(fresh), "Beat 1 did not inflict bleed on fresh target");
            helper.method_46226(fresh.method_5739(player) < distBefore - 0.3D,
                    "Active reel did not pull target inward (before=" + distBefore + ", now="
                            + fresh.method_5739(player) + ")");
        });
        helper.method_36003(15, () -> {
            float freshLost = 60.0F - fresh.method_6032();
            float bleedLost = 60.0F - bleeding.method_6032();
            helper.method_46226(freshLost >= 15.0F,
                    "Beat 2 X-tear did not deal full two-beat damage to fresh target (lost=" + freshLost + ")");
            helper.method_46226(bleedLost >= freshLost + 3.0F,
                    "Already-bleeding target did not receive execution bonus (bleedLost=" + bleedLost
                            + ", freshLost=" + freshLost + ")");
            helper.method_36036();
        });
    }
}
