/*
 * Game tests for Aogiri ghouls: each test places GHOUL entities and plain mobs in the empty
 * structure, sets them up through the two helpers or through a rewritten saved tag, and asserts
 * the outcome either at once or inside a callback handed to the test helper. The soldier helper
 * gives every recruit the same AYATO kagune at 20. The rally helper calls rallyAogiri on
 * GhoulEntity by reflection, so recruitment can be driven directly from the tests. The rally tests
 * check how many ghouls one prey may engage and which ghouls a call must leave alone.
 */
package com.bratavo.gametest;

import com.bratavo.entity.GhoulEntity;
import com.bratavo.ghoul.KaguneKind;
import com.bratavo.registry.ModEntities;

import java.util.ArrayList;

import net.fabricmc.fabric.api.gametest.v1.FabricGameTest;
import net.minecraft.class_1299;
import net.minecraft.class_1309;
import net.minecraft.class_1452;
import net.minecraft.class_2246;
import net.minecraft.class_2487;
import net.minecraft.class_4516;
import net.minecraft.class_6302;

public class AogiriGameTests implements FabricGameTest {
    /**
     * Each soldier goes through becomeAogiri(false) and setKagune(AYATO, 20); the 20 is what
     * soldiersDoNotHaveOfficerTraining calls RC20 and raises to 30 for its officer, so changing it
     * here shifts that test's expected IQ.
     */
    private static GhoulEntity soldier(class_4516 t, int x, int y, int z) {
        GhoulEntity g = t.method_35962(ModEntities.GHOUL, x, y, z);
        g.method_5977(true);
        g.becomeAogiri(false);
        g.setKagune(KaguneKind.AYATO, 20);
        return g;
    }

    /**
     * getDeclaredMethod looks only on GhoulEntity itself, so a rename or signature change raises
     * NoSuchMethodException; that is rethrown as IllegalStateException with the cause kept, and
     * the test fails instead of skipping the rally.
     */
    private static void rally(GhoulEntity caller, class_1309 prey) {
        try {
            var method = GhoulEntity.class.getDeclaredMethod("rallyAogiri", class_1309.class);
            // Without setAccessible, invoking a non-public method throws IllegalAccessException.
            method.setAccessible(true);
            method.invoke(caller, prey);
        } catch (ReflectiveOperationException error) {
            throw new IllegalStateException("Could not exercise Aogiri recruitment", error);
        }
    }

    /**
     * The tag is filled from the ghoul, given a Mask byte of 1 and fed back to it, which gives a
     * ghoul of the street its own mask value without a save file; after the body is handed to it,
     * it must have the kagune out, no named mask() and streetMask() 1.
     */
    @class_6302(method_35936 = "fabric-gametest-api-v1:empty", method_35932 = 100)
    public void aNobodyDoesNotWearTheMaskOfANamedGhoul(class_4516 t) {
        var body = t.method_35962(class_1299.field_6093, 1, 2, 1);
        body.method_5977(true);
        var street = t.method_35962(ModEntities.GHOUL, 3, 2, 1);
        street.method_5977(true);
        var tag = new class_2487();
        street.method_5652(tag);
        tag.method_10567("Mask", (byte) 1);
        street.method_5749(tag);

        street.method_5980(body);
        t.method_36018(() -> {
            t.method_46226(street.kaguneOut(), "the kagune is not out yet");
            t.method_46226(street.mask() == null, "a ghoul of the street wore the mask of a named one");
            t.method_46226(street.streetMask() == 1, "a ghoul of the street did not put its own mask on");
        });
    }

    /**
     * Only the Boss string differs from kanekiOfAnOldSaveIsGone: a ghoul loaded with that value
     * must not stay in the world, as the method_31481 check requires.
     */
    @class_6302(method_35936 = "fabric-gametest-api-v1:empty", method_35932 = 40)
    public void tsukiyamaOfAnOldSaveIsGone(class_4516 t) {
        var old = t.method_35962(ModEntities.GHOUL, 1, 2, 1);
        var tag = new class_2487();
        old.method_5652(tag);
        tag.method_10582("Boss", "tsukiyama");
        old.method_5749(tag);
        t.method_36018(() -> t.method_46226(old.method_31481(), "Tsukiyama stayed in the world"));
    }

    @class_6302(method_35936 = "fabric-gametest-api-v1:empty", method_35932 = 40)
    public void kanekiOfAnOldSaveIsGone(class_4516 t) {
        var old = t.method_35962(ModEntities.GHOUL, 1, 2, 1);
        var tag = new class_2487();
        old.method_5652(tag);
        tag.method_10582("Boss", "kaneki");
        old.method_5749(tag);
        t.method_36018(() -> t.method_46226(old.method_31481(), "Kaneki stayed in the world"));
    }

    /**
     * The two soldiers differ only in the second setKagune argument, 20 and 30, and must give
     * battleIq 0.62 and 0.82; the 0.001 tolerance absorbs float rounding, and the message shows
     * that 20 must stay below the boss value.
     */
    @class_6302(method_35936 = "fabric-gametest-api-v1:empty")
    public void soldiersDoNotHaveOfficerTraining(class_4516 t) {
        var recruit = soldier(t, 1, 2, 1);
        var officer = soldier(t, 3, 2, 1);
        officer.setKagune(KaguneKind.AYATO, 30);
        t.method_46226(Math.abs(recruit.battleIq() - 0.62f) < 0.001f, "RC20 soldier saturated at boss IQ");
        t.method_46226(Math.abs(officer.battleIq() - 0.82f) < 0.001f, "officer lost its distinct training");
        t.method_36036();
    }

    @class_6302(method_35936 = "fabric-gametest-api-v1:empty")
    public void recruitsCannotRelayAnUnlimitedArmy(class_4516 t) {
        var prey = t.method_35962(class_1299.field_6093, 1, 2, 1);
        prey.method_5977(true);
        var first = soldier(t, 1, 2, 3);
        first.method_5980(prey);
        var squad = new ArrayList<GhoulEntity>();
        squad.add(first);
        // Seven more soldiers fill a three-wide grid at x = 2 + index % 3, z = 3 + index / 3;
        // index 4 lands at (3, 2, 4) and index 6 at (2, 2, 5), giving eight in all.
        for (int index = 0; index < 7; index++) squad.add(soldier(t, 2 + (index % 3), 2, 3 + (index / 3)));

        // Several passes let earlier recruits rally in turn; still only one team of four may engage.
        for (int pass = 0; pass < 3; pass++) for (var member : squad) if (member.method_5968() == prey) rally(member, prey);
        // Exactly four of the eight may hold the prey after all passes, so the limit has to hold
        // across relayed calls and not only within a single call.
        long engaged = squad.stream().filter(member -> member.method_5968() == prey).count();
        t.method_46226(engaged == 4, "expected one four-member team, got " + engaged);
        t.method_36036();
    }

    @class_6302(method_35936 = "fabric-gametest-api-v1:empty")
    public void rallyDoesNotPullGuardsThroughWalls(class_4516 t) {
        var prey = t.method_35962(class_1299.field_6093, 1, 2, 1);
        prey.method_5977(true);
        var inRoom = soldier(t, 1, 2, 3);
        var behindWall = soldier(t, 3, 2, 3);
        inRoom.method_5980(prey);
        // Stone fills x = 2 for y 1 to 5 and z 1 to 5, between the caller at x = 1 and the guard
        // at x = 3, both at z = 3; the wall goes up before rally because the whole check happens
        // in that one call.
        for (int y = 1; y <= 5; y++) for (int z = 1; z <= 5; z++) t.method_35946(2, y, z, class_2246.field_10340);

        // A stone wall at x = 2 stands between the caller and the guard.
        rally(inRoom, prey);
        t.method_46226(behindWall.method_5968() == null, "guard was recruited through a solid wall");
        t.method_36036();
    }

    @class_6302(method_35936 = "fabric-gametest-api-v1:empty")
    public void rallyStaysLocalToThePrey(class_4516 t) {
        var prey = t.method_35962(class_1299.field_6093, 1, 2, 1);
        prey.method_5977(true);
        var leader = soldier(t, 1, 2, 15);
        // The remote soldier is 14 blocks from the leader, the same as the leader is from the
        // prey, but 28 from the prey; it must stay unrecruited, so nearness to the caller alone is
        // not enough.
        var remote = soldier(t, 1, 2, 29);
        leader.method_5980(prey);
        rally(leader, prey);
        t.method_46226(remote.method_5968() == null, "recruitment relayed away from the prey");
        t.method_36036();
    }
}
