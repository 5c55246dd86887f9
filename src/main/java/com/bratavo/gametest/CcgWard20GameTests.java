/*
 * Runs four in-world checks on the Ward 20 investigator content. Each one places blocks or a whole
 * building into an empty test structure and asserts on the result. One builds the headquarters
 * alone and scans its volume for unsupported blocks and required furnishings. Another spawns an
 * investigator facing a target and expects a practice shot to leave a bullet entity nearby. The
 * last two drive the investigator's rank, behavior byte and drawn flag to check health values,
 * animation names and the headquarters shift rotation, then stage a ghoul alert to bound how many
 * investigators engage.
 */
package com.bratavo.gametest;

import com.bratavo.block.SignboardBlock;
import com.bratavo.entity.GhoulEntity;
import com.bratavo.entity.InvestigatorEntity;
import com.bratavo.entity.QBulletEntity;
import com.bratavo.registry.ModBlocks;
import com.bratavo.registry.ModEntities;
import com.bratavo.world.district.CcgHeadquarters;
import com.bratavo.world.town.DistrictBuildings;
import com.bratavo.world.town.FloatCheck;

import java.util.EnumSet;
import java.util.List;
import java.util.Set;

import net.fabricmc.fabric.api.gametest.v1.FabricGameTest;
import net.minecraft.class_2246;
import net.minecraft.class_2338;
import net.minecraft.class_2350;
import net.minecraft.class_238;
import net.minecraft.class_2680;
import net.minecraft.class_3218;
import net.minecraft.class_4516;
import net.minecraft.class_6302;

/**
 * Ward 20 — CCG HQ must build without floats; firing range must
 * loose a QBullet at a TARGET block; Investigator entity must expose balanced
 * combat stats and CCG animation behaviors.
 */
public class CcgWard20GameTests implements FabricGameTest {

    /**
     * Builds the headquarters at a raised origin and checks it in two passes over nearly the same
     * box: first for floating blocks via FloatCheck, then for required furnishings and concrete
     * tones.
     */
    @class_6302(method_35936 = "fabric-gametest-api-v1:empty", method_35932 = 120)
    public void ccgHeadquartersStandsWithoutFloatsAndHasKeyZones(class_4516 ctx) {
        class_3218 level = ctx.method_35943();
        // The building is placed two blocks in from the test corner on x and z and five blocks up.
        // The scan boxes below start one block under origin, so they include the layer the
        // building rests on.
        class_2338 origin = ctx.method_36052(new class_2338(2, 5, 2));
        DistrictBuildings.buildCcgOfficeAlone(level, origin, class_2350.field_11043);

        // The box runs from one block below origin to 23 blocks out on x and z and 56 up, which is
        // 24 by 58 by 24 positions. Any entries FloatCheck returns are joined into the failure
        // message, so an empty list is the only passing result.
        List<String> floats = FloatCheck.scan(level, origin.method_10069(0, -1, 0), origin.method_10069(23, 56, 23));
        ctx.method_46226(floats.isEmpty(), "CCG HQ has floating/unsupported blocks: " + floats);

        // Flags for one pass that visits every position once; the else-if chain is enough because
        // a block state matches at most one of these blocks. A SIGNBOARD counts only when its
        // DESIGN property is CCG_PLAQUE, so other signboard designs leave foundPlaque false.
        boolean foundPlaque = false;
        boolean foundSoffit = false;
        boolean foundCurtainGlass = false;
        boolean foundRangeTarget = false;
        boolean foundPinboard = false;
        boolean foundTacticalMap = false;
        boolean foundKakuhouJar = false;
        boolean foundSecurityMonitor = false;

        // This box tops out at 55 above origin rather than 56, so it covers 24 by 57 by 24 =
        // 32,832 positions.
        for (class_2338 p : class_2338.method_10097(origin.method_10069(0, -1, 0), origin.method_10069(23, 55, 23))) {
            class_2680 st = level.method_8320(p);
            if (st.method_27852(ModBlocks.SIGNBOARD) && st.method_11654(SignboardBlock.DESIGN) == SignboardBlock.Design.CCG_PLAQUE) {
                foundPlaque = true;
            } else if (st.method_27852(ModBlocks.CCG_SOFFIT_GRID)) {
                foundSoffit = true;
            } else if (st.method_27852(ModBlocks.CCG_CURTAIN_GLASS)) {
                foundCurtainGlass = true;
            } else if (st.method_27852(ModBlocks.TARGET_DUMMY)) {
                foundRangeTarget = true;
            } else if (st.method_27852(ModBlocks.CASE_PINBOARD)) {
                foundPinboard = true;
            } else if (st.method_27852(ModBlocks.TACTICAL_MAP)) {
                foundTacticalMap = true;
            } else if (st.method_27852(ModBlocks.KAKUHOU_JAR)) {
                foundKakuhouJar = true;
            } else if (st.method_27852(ModBlocks.SECURITY_MONITOR)) {
                foundSecurityMonitor = true;
            }
        }

        // Each presence check fails with its own message, so a failing run names the first missing
        // item in this order rather than listing all of them.
        ctx.method_46226(foundPlaque, "Missing CCG_PLAQUE street monument on HQ plaza");
        ctx.method_46226(foundSoffit, "Missing CCG_SOFFIT_GRID coffered ceiling under arch crown");
        ctx.method_46226(foundCurtainGlass, "Missing CCG_CURTAIN_GLASS recessed bay glazing");
        ctx.method_46226(foundRangeTarget, "Missing TARGET_DUMMY on Floor 2 Firing Range");
        ctx.method_46226(foundPinboard, "Missing CASE_PINBOARD inside HQ investigative rooms");
        ctx.method_46226(foundTacticalMap, "Missing TACTICAL_MAP briefing table");
        ctx.method_46226(foundKakuhouJar, "Missing KAKUHOU_JAR forensics lab specimen");
        ctx.method_46226(foundSecurityMonitor, "Missing SECURITY_MONITOR surveillance console");

        // A second full pass over the footprint, up to 56 above origin, for the concrete tones and
        // floor-specific furniture; it reads every block state again rather than sharing the first
        // loop.
        boolean foundDarkCrown = false;
        boolean foundMidConcrete = false;
        boolean foundCanteenCounter = false;
        boolean foundLunchTray = false;
        boolean foundPunchingBag = false;
        boolean foundPistolRack = false;
        for (class_2338 scanPos : class_2338.method_10097(
                origin.method_10069(0, -1, 0),
                origin.method_10069(23, 56, 23))) {
            class_2680 st = level.method_8320(scanPos);
            if (st.method_27852(ModBlocks.CCG_CONCRETE_DARK)) {
                foundDarkCrown = true;
            } else if (st.method_27852(ModBlocks.CCG_CONCRETE_MID)) {
                foundMidConcrete = true;
            } else if (st.method_27852(ModBlocks.CANTEEN_COUNTER)) {
                foundCanteenCounter = true;
            } else if (st.method_27852(ModBlocks.LUNCH_TRAY)) {
                foundLunchTray = true;
            } else if (st.method_27852(ModBlocks.PUNCHING_BAG)) {
                foundPunchingBag = true;
            } else if (st.method_27852(ModBlocks.PISTOL_RACK)) {
                foundPistolRack = true;
            }
        }
        ctx.method_46226(foundDarkCrown, "Missing CCG_CONCRETE_DARK black manga arch crown");
        ctx.method_46226(foundMidConcrete, "Missing CCG_CONCRETE_MID shaded pylon transition");
        ctx.method_46226(foundCanteenCounter, "Missing CANTEEN_COUNTER on Floor 4 HQ canteen");
        ctx.method_46226(foundLunchTray, "Missing LUNCH_TRAY bento meal in HQ canteen");
        ctx.method_46226(foundPunchingBag, "Missing PUNCHING_BAG close-combat trainer on Floor 2");
        ctx.method_46226(foundPistolRack, "Missing PISTOL_RACK sidearm rack (no quinques)");

        // Reached only when none of the fifteen assertions above has failed.
        ctx.method_36036();
    }

    /**
     * Lays a block under the shooter, a block under the target and the target block itself, then
     * expects the headquarters firing-range routine to fire at it.
     */
    @class_6302(method_35936 = "fabric-gametest-api-v1:empty", method_35932 = 40)
    public void firingRangePracticeShootsQBulletAtTarget(class_4516 ctx) {
        class_3218 level = ctx.method_35943();
        // The target sits six blocks ahead on z and one block higher than the shooter's feet:
        // (4,3,9) against (4,2,3).
        class_2338 shooterRel = new class_2338(4, 2, 3);
        class_2338 targetRel = new class_2338(4, 3, 9);
        ctx.method_35984(shooterRel.method_10074(), class_2246.field_10360);
        ctx.method_35984(targetRel.method_10074(), class_2246.field_28892);
        ctx.method_35984(targetRel, class_2246.field_22422);

        InvestigatorEntity shooter = ModEntities.INVESTIGATOR.method_5883(level);
        ctx.method_46226(shooter != null, "Failed to create InvestigatorEntity");
        class_2338 shooterAbs = ctx.method_36052(shooterRel);
        // Puts the shooter at the centre of its block (x+0.5, z+0.5) with both rotation angles
        // zero, standing on the block placed beneath shooterRel.
        shooter.method_5808(shooterAbs.method_10263() + 0.5, shooterAbs.method_10264(), shooterAbs.method_10260() + 0.5, 0f, 0f);
        shooter.method_5780("bratavo.ccg_range_shooter");
        level.method_8649(shooter);

        // practiceAtFiringRange reports whether a shot was made; a false return fails the test
        // before the entity search runs.
        boolean fired = CcgHeadquarters.practiceAtFiringRange(level, shooter);
        ctx.method_46226(fired, "practiceAtFiringRange should find TARGET and fire");

        // The search box is the shooter's block grown by 8 in every direction, so it reaches 8
        // blocks along z and includes the target six blocks away. Any bullet inside the box
        // passes, wherever it has travelled.
        List<QBulletEntity> bullets = level.method_18467(QBulletEntity.class, new class_238(shooterAbs).method_1014(8.0));
        ctx.method_46226(!bullets.isEmpty(), "Expected QBulletEntity spawned on range practice shot");
        ctx.method_36036();
    }

    @class_6302(method_35936 = "fabric-gametest-api-v1:empty", method_35932 = 60)
    public void investigatorBehaviorStatesAndBalancedScaling(class_4516 ctx) {
        class_3218 level = ctx.method_35943();
        // The investigator stands on the block placed under floorRel. Two stacked blocks sit two
        // blocks ahead at (4,2,6) and (4,3,6), with the CASE_PINBOARD between them and the
        // investigator at (4,3,5).
        class_2338 floorRel = new class_2338(4, 2, 4);
        ctx.method_35984(floorRel.method_10074(), class_2246.field_9978);
        ctx.method_35984(new class_2338(4, 2, 6), class_2246.field_10107);
        ctx.method_35984(new class_2338(4, 3, 6), class_2246.field_10107);
        ctx.method_35986(new class_2338(4, 3, 5), ModBlocks.CASE_PINBOARD.method_9564());

        InvestigatorEntity inv = ModEntities.INVESTIGATOR.method_5883(level);
        ctx.method_46226(inv != null, "Failed to create InvestigatorEntity");
        // Health is read right after each setRank and before spawning. Rank 3 must give exactly
        // 26.0, while SPECIAL only needs to fall in the closed range 100 to 150, so SPECIAL
        // scaling can change within those bounds without breaking the test.
        inv.setRank(InvestigatorEntity.Rank.RANK_3);
        ctx.method_46226(inv.method_6063() == 26.0f,
                "Expected balanced Rank 3 HP 26.0, got " + inv.method_6063());
        inv.setRank(InvestigatorEntity.Rank.SPECIAL);
        ctx.method_46226(inv.method_6063() >= 100.0f && inv.method_6063() <= 150.0f,
                "Expected fair Special Class HP [100..150], got " + inv.method_6063());

        class_2338 posAbs = ctx.method_36052(floorRel);
        inv.method_5808(posAbs.method_10263() + 0.5, posAbs.method_10264(), posAbs.method_10260() + 0.5, 0f, 0f);
        inv.method_5977(false);
        inv.method_5780("bratavo.ccg_board_watcher");
        level.method_8649(inv);

        // Calm by default — briefcase carry
        ctx.method_46226("ccg_patrol_idle".equals(inv.loopAnimation(false)),
                "Expected calm default ccg_patrol_idle animation with briefcase");

        // setInspecting(30) is set once before the behavior changes. The later asserts switch only
        // the behavior byte, each with the false argument, expecting 1 inspect, 2 study board, 3
        // work desk, 5 lunch and 6 train.
        inv.setInspecting(30);
        inv.setBehavior((byte) 1);
        ctx.method_46226("ccg_inspect".equals(inv.loopAnimation(false)),
                "Expected ccg_inspect animation when inspecting corner");

        inv.setBehavior((byte) 2);
        ctx.method_46226("ccg_study_board".equals(inv.loopAnimation(false)),
                "Expected ccg_study_board animation by pinboard");

        inv.setBehavior((byte) 3);
        ctx.method_46226("ccg_work_desk".equals(inv.loopAnimation(false)),
                "Expected ccg_work_desk animation at desk");

        inv.setBehavior((byte) 5);
        ctx.method_46226("ccg_lunch".equals(inv.loopAnimation(false)),
                "Expected ccg_lunch animation during canteen meal break");

        inv.setBehavior((byte) 6);
        ctx.method_46226("ccg_train".equals(inv.loopAnimation(false)),
                "Expected ccg_train animation during conditioning drill");

        // Samples currentHqShift at times 0, 1800, 3600, 5400, 7200 and 9000, with second argument
        // 0 and the single tag ccg_duty_roster. The check passes if WORK, LUNCH, RANGE and
        // SPARRING each appear at least once among the six results, in any order; other shifts may
        // also appear.
        EnumSet<CcgHeadquarters.HqShift> shiftsSeen = EnumSet.noneOf(CcgHeadquarters.HqShift.class);
        for (int phase = 0; phase < 6; phase++) {
            shiftsSeen.add(CcgHeadquarters.currentHqShift(phase * 1800L, 0, Set.of("bratavo.ccg_duty_roster")));
        }
        ctx.method_46226(shiftsSeen.contains(CcgHeadquarters.HqShift.WORK)
                        && shiftsSeen.contains(CcgHeadquarters.HqShift.LUNCH)
                        && shiftsSeen.contains(CcgHeadquarters.HqShift.RANGE)
                        && shiftsSeen.contains(CcgHeadquarters.HqShift.SPARRING),
                "Expected HQ daily duty schedule to rotate WORK, LUNCH, RANGE, SPARRING shifts, got " + shiftsSeen);

        // Behavior 4 is checked last and only with drawn set: the false argument must yield
        // ccg_aim and true must yield ccg_combat_walk, both in one assertion.
        inv.setDrawn(true);
        inv.setBehavior((byte) 4);
        ctx.method_46226("ccg_aim".equals(inv.loopAnimation(false))
                && "ccg_combat_walk".equals(inv.loopAnimation(true)),
                "Expected ccg_aim / ccg_combat_walk when drawn");
        ctx.method_36036();
    }

    @class_6302(method_35936 = "fabric-gametest-api-v1:empty", method_35932 = 60)
    public void streetPairPatrolAlertStaysWithinRallyCap(class_4516 ctx) {
        class_3218 level = ctx.method_35943();
        // Lays a 20 by 14 floor at y=1 (x 1..20, z 1..14), so all four entities stand at y=2.
        for (int x = 1; x <= 20; x++) {
            for (int z = 1; z <= 14; z++) {
                ctx.method_35984(new class_2338(x, 1, z), class_2246.field_10340);
            }
        }

        InvestigatorEntity senior = ModEntities.INVESTIGATOR.method_5883(level);
        InvestigatorEntity junior = ModEntities.INVESTIGATOR.method_5883(level);
        InvestigatorEntity extra = ModEntities.INVESTIGATOR.method_5883(level);
        GhoulEntity ghoul = ModEntities.GHOUL.method_5883(level);
        ctx.method_46226(senior != null && junior != null && extra != null && ghoul != null,
                "Failed to spawn pair entities");

        // Senior and junior stand two blocks apart at z=5, and extra is at x=17, eleven blocks
        // past junior. The ghoul is seven blocks away on z at 12, with yaw 180.
        class_2338 p1 = ctx.method_36052(new class_2338(4, 2, 5));
        class_2338 p2 = ctx.method_36052(new class_2338(6, 2, 5));
        class_2338 p3 = ctx.method_36052(new class_2338(17, 2, 5));
        class_2338 pg = ctx.method_36052(new class_2338(5, 2, 12));
        senior.setRank(InvestigatorEntity.Rank.RANK_1);
        junior.setRank(InvestigatorEntity.Rank.RANK_3);
        extra.setRank(InvestigatorEntity.Rank.RANK_2);
        senior.method_5808(p1.method_10263() + 0.5, p1.method_10264(), p1.method_10260() + 0.5, 0f, 0f);
        junior.method_5808(p2.method_10263() + 0.5, p2.method_10264(), p2.method_10260() + 0.5, 0f, 0f);
        extra.method_5808(p3.method_10263() + 0.5, p3.method_10264(), p3.method_10260() + 0.5, 0f, 0f);
        ghoul.method_5808(pg.method_10263() + 0.5, pg.method_10264(), pg.method_10260() + 0.5, 180f, 0f);
        extra.method_18408(p3, 4);
        level.method_8649(senior);
        level.method_8649(junior);
        level.method_8649(extra);
        level.method_8649(ghoul);
        // Senior and ghoul are pointed at each other with method_5980 before the alert is raised
        // from senior's position p1.
        ghoul.method_5980(senior);
        senior.method_5980(ghoul);

        // alertCcg is called with p1, the ghoul and the "patrol" label; its effect is judged only
        // in the deferred check below.
        InvestigatorEntity.alertCcg(level, p1, ghoul, "patrol");

        // The checks run in a callback deferred by 25, giving alerted investigators time to pick
        // their target. Completion also happens inside it, so the test does not finish before the
        // check runs.
        ctx.method_36003(25L, () -> {
            // engaged counts investigators that are alive and whose method_5968 returns this
            // ghoul, from zero to three. Junior must be among them and the total must be two or
            // fewer, so if senior and junior both engage, extra must not.
            int engaged = 0;
            if (senior.method_5805() && senior.method_5968() == ghoul) engaged++;
            if (junior.method_5805() && junior.method_5968() == ghoul) engaged++;
            if (extra.method_5805() && extra.method_5968() == ghoul) engaged++;

            ctx.method_46226(junior.method_5805() && junior.method_5968() == ghoul,
                    "Junior partner on street beat should alert with senior");
            ctx.method_46226(engaged <= 2,
                    "Expected squad rally capped at <= 2, got " + engaged);
            ctx.method_36036();
        });
    }
}
