/*
 * Tests the CCG side through the host's one player. Each test makes the player a ghoul on a stone
 * pad far from spawn and spawns citizens or investigators. It then runs ticks and checks heat,
 * wanted stars, squad dispatch and headquarters routines against the text the host shows. Rule
 * methods such as Wanted.stars, Director.squadSize, Director.interval and
 * CcgHeadquarters.currentHqShift are checked directly with numbers. Every test ends with leave in
 * a finally block, which removes what it spawned, clears heat, resets the ghoul record and sends
 * the player home, so a failure leaves no squad or heat behind.
 */
package com.bratavo;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.bratavo.ccg.Director;
import com.bratavo.ccg.Suspicion;
import com.bratavo.ccg.Wanted;
import com.bratavo.entity.CitizenEntity;
import com.bratavo.entity.InvestigatorEntity;
import com.bratavo.entity.QBulletEntity;
import com.bratavo.ghoul.GhoulData;
import com.bratavo.ghoul.Kagune;
import com.bratavo.registry.ModBlocks;
import com.bratavo.registry.ModEntities;
import com.bratavo.world.district.CcgHeadquarters;
import com.bratavo.world.district.District;
import java.util.Set;
import net.minecraft.class_1297;
import net.minecraft.class_1959;
import net.minecraft.class_2338;
import net.minecraft.class_2350;
import net.minecraft.class_2378;
import net.minecraft.class_238;
import net.minecraft.class_243;
import net.minecraft.class_3218;
import net.minecraft.class_3222;
import net.minecraft.class_6880;
import net.minecraft.class_7924;
import org.junit.jupiter.api.Test;

/** Witnesses, heat and squads; the CCG headquarters. */
class CcgTest {
    /**
     * The host's single player; every helper here acts on it.
     */
    static class_3222 player() throws ReflectiveOperationException {
        return Host.game().player;
    }

    /** A stone floor around (x, z) at y 63, the player on it and made a ghoul with no heat. */
    static GhoulData ghoulAt(int x, int z, int r) throws ReflectiveOperationException {
        class_3222 p = player();
        // The pad spans 2r + 1 blocks each way at y 63, with the player at y 64 in its centre
        // block, facing yaw 0. ghoulAt(7200, 7000, 12) covers x 7188 to 7212 and z 6988 to 7012.
        Host.type("/fill " + (x - r) + " 63 " + (z - r) + " " + (x + r) + " 63 " + (z + r) + " minecraft:stone",
                "/tp @s " + x + ".5 64 " + z + ".5 0 0", "/ghoul species ghoul");
        // Heat is cleared after the species change so each test starts at 0, which heatRules
        // checks.
        Kagune.data(p).clearHeat();
        return Kagune.data(p);
    }

    static CitizenEntity citizen(double x, double z, float yaw) throws ReflectiveOperationException {
        class_3218 w = player().method_51469();
        CitizenEntity c = ModEntities.CITIZEN.method_5883(w);
        // The yaw is set on the position and in the two calls after it, so the citizen looks
        // exactly that way. Citizens placed south of the player see them with yaw 180, which faces
        // north, and have their back to them with yaw 0.
        c.method_5808(x, 64, z, yaw, 0);
        c.method_5847(yaw);
        c.method_5636(yaw);
        w.method_8649(c);
        return c;
    }

    /** Removes every entity but the player around (x, z), heals the player and sends them home. */
    static void leave(int x, int z, int r) throws ReflectiveOperationException {
        class_3222 p = player();
        // A box from y -100 to 400 takes every entity in the column range; method_8333 is given
        // the player so the player is left out.
        for (class_1297 e : p.method_51469().method_8333(p, new class_238(x - r, -100, z - r, x + r, 400, z + r), e -> true)) {
            e.method_31472();
        }
        // Reported here because a dead player would make every later test fail for the wrong
        // reason.
        assertTrue(p.method_5805(), "the player died");
        Kagune.data(p).clearHeat();
        Host.type("/ghoul reset");
        // Full health before going home, so damage from a squad does not carry into the next test.
        p.method_6033(p.method_6063());
        Host.type("/tp @s 0.5 64 0.5 0 0");
    }

    /** The player steps two blocks north of the entity, left at the given health, turns to it and strikes it with the attack key. */
    static void strike(net.minecraft.class_1309 e, float health) throws Exception {
        ItemsTest.place(e.method_23317(), e.method_23318(), e.method_23321() - 2);
        // Health 1 lets a single blow kill, which the witness tests rely on.
        e.method_6033(health);
        e.field_6008 = 0;
        // Aims at the centre of the entity's bounding box.
        ItemsTest.aim(e.method_5829().method_1005());
        Host.type("press key.attack", "tick 1");
    }

    @Test
    void aWitnessedKillingIsCalledInAndBringsASquad() throws Exception {
        class_3222 p = player();
        class_3218 w = p.method_51469();
        // The biome at the player's current spot, taken before ghoulAt moves them, used for every
        // position outside the ward.
        class_6880<class_1959> plains = w.method_23753(p.method_24515());
        class_2378<class_1959> biomes = w.method_30349().method_30530(class_7924.field_41236);
        // Ward 20's registered biome if there is one; otherwise a new biome is registered under
        // the same key, so setBiomes always has a ward to hand out.
        class_6880<class_1959> ward = biomes.method_40264(District.WARD_20.biomeKey()).<class_6880<class_1959>>map(h -> h)
                .orElseGet(() -> class_2378.method_47985(biomes, District.WARD_20.biomeKey().method_29177(), new class_1959()));
        try {
            GhoulData data = ghoulAt(7000, 7000, 40);
            // Only the player's spot is in the ward, so the ward's street life spawns nothing here.
            w.setBiomes(pos -> pos.method_10262(new class_2338(7000, 64, 7000)) < 20 * 20 ? ward : plains);
            // The victim stands 2 blocks south of the player and the witness 8, both facing north,
            // so the witness sees the blow.
            CitizenEntity victim = citizen(7000.5, 7002.5, 180);
            CitizenEntity witness = citizen(7000.5, 7008.5, 180);
            witness.method_5977(true); // it stands and watches, then goes to call
            strike(victim, 1);
            witness.method_5977(false);
            assertFalse(victim.method_5805());
            // The call takes its time: nothing is on file yet.
            assertTrue(witness.isReporting(p));
            assertEquals(0, data.getHeat());
            // 270 ticks let the call finish. The message carries heat 12 and 1 star, matching
            // Wanted.stars, which gives one star for 1 to 20 heat.
            String shown = Host.type("tick 270");
            assertTrue(shown.contains("message.bratavo.heat_face [12, 1]"), shown);
            assertEquals(12, data.getHeat());
            assertEquals(0, data.getMaskHeat());
            assertTrue(Wanted.known(p));

            // The director calls within ten seconds of the heat; the squad comes 20 s later.
            shown += Host.type("tick 200");
            assertTrue(shown.contains("message.bratavo.ccg_dispatched [1, "), shown);
            // Polls in steps of 19 ticks, up to 30 times (570 ticks), until the arrival message
            // shows.
            for (int i = 0; i < 30 && !shown.contains("message.bratavo.ccg_arrives_led"); i++) shown += Host.type("tick 19");
            assertTrue(shown.contains("message.bratavo.ccg_arrives_led"), shown);
            // One star in Ward 20 is a squad of one, as Director.squadSize(1, WARD_20) checks in
            // heatRules.
            assertEquals(1, w.method_8390(InvestigatorEntity.class, p.method_5829().method_1014(40),
                    i -> i.method_5968() == p).size());
        } finally {
            // back to the generated world's biomes
            var source = w.method_14178().method_12129().method_12098();
            // Block coordinates are shifted right by 2 because the biome source works on 4-block
            // cells.
            w.setBiomes(pos -> source.method_38109(pos.method_10263() >> 2, pos.method_10264() >> 2, pos.method_10260() >> 2,
                    w.method_14178().method_41248().method_42371()));
            leave(7000, 7000, 60);
        }
    }

    @Test
    void heatRules() throws Exception {
        class_3222 p = player();
        try {
            GhoulData data = ghoulAt(7200, 7000, 12);
            // A killing done behind a citizen's back is not seen.
            CitizenEntity back = citizen(7200.5, 7006.5, 0);
            strike(citizen(7200.5, 7002.5, 0), 1);
            assertFalse(back.isReporting(p));
            // With only that citizen present, no report is taken and crime returns false.
            assertFalse(Wanted.crime(p, 12, null));
            // A player in creative mode is never witnessed.
            CitizenEntity facing = citizen(7200.5, 7008.5, 180);
            facing.method_5977(true);
            Host.type("/gamemode creative");
            try {
                // Checked in creative mode with a citizen facing the player, then again after
                // switching back, where both checks must turn true.
                assertFalse(Wanted.crime(p, 12, null));
                assertFalse(facing.isReporting(p));
            } finally {
                Host.type("/gamemode survival");
            }
            assertTrue(Wanted.crime(p, 12, null));
            assertTrue(facing.isReporting(p));
            // Stars: 1 to 20 heat is one star, 81 and up five.
            assertEquals(0, Wanted.stars(0));
            assertEquals(1, Wanted.stars(20));
            // Stars come in bands of 20 heat: 20 is one star, 21 two, and 81 the fifth.
            assertEquals(2, Wanted.stars(21));
            assertEquals(5, Wanted.stars(81));
            // Neither crime call has added heat yet.
            assertEquals(0, data.getHeat());
            // Squads: bigger and more often with more stars, more so in Ward 1.
            assertEquals(1, Director.squadSize(1, District.WARD_20));
            assertEquals(2, Director.squadSize(3, District.WARD_20));
            assertEquals(3, Director.squadSize(3, District.WARD_1));
            assertEquals(4, Director.squadSize(5, District.WARD_1));
            // Intervals are in ticks. At 2 stars Ward 1 waits 1350, three quarters of Ward 20's
            // 1800.
            assertEquals(1800, Director.interval(2, District.WARD_20));
            assertEquals(1350, Director.interval(2, District.WARD_1));
            assertEquals(480, Director.interval(6, District.WARD_1));
        } finally {
            leave(7200, 7000, 30);
        }
    }

    @Test
    void superhumanSpeedInViewRaisesSuspicion() throws Exception {
        class_3222 p = player();
        try {
            ghoulAt(7300, 7000, 40);
            CitizenEntity watcher = citizen(7310.5, 7008.5, 180);
            watcher.method_5977(true);
            // creeping east past the watcher raises nothing, sprinting with a strong speed effect does
            Host.type("/tp @s 7290.5 64 7000.5 -90 0", "hold key.sneak", "hold key.forward");
            String shown = Host.type("tick 60");
            assertFalse(shown.contains("message.bratavo.suspicion"), shown + p.method_19538());
            // Any suspicion from the creep is dropped so only the sprint can raise the message.
            Suspicion.forget(p);
            // Starts ten blocks farther back for a longer run-up, with speed at amplifier 1 for 10
            // seconds.
            Host.type("let key.sneak", "/tp @s 7280.5 64 7000.5 -90 0", "/effect give @s minecraft:speed 10 1", "hold key.sprint");
            for (int i = 0; i < 80 && !shown.contains("message.bratavo.suspicion"); i++) shown = Host.type("tick 0");
            assertTrue(shown.contains("message.bratavo.suspicion"), shown + p.method_19538());
        } finally {
            // Keys are released and effects cleared here so a failed assert does not leave the
            // player moving.
            Host.type("let key.sneak", "let key.forward", "let key.sprint", "/effect clear @s");
            Suspicion.forget(p);
            leave(7300, 7000, 50);
        }
    }

    @Test
    void headquartersShiftsAndFiringRange() throws Exception {
        // Day: the default roster lunches in phase 2, shoots in 3 and spars in 4; range officers
        // shoot most of the day; at night only every third slot eats.
        assertEquals(CcgHeadquarters.HqShift.LUNCH, CcgHeadquarters.currentHqShift(3600, 0, Set.of()));
        // The first argument is the time of day and the second a roster slot. At 5400, slot 0 gets
        // RANGE but slot 1 SPARRING, so slots differ within a phase.
        assertEquals(CcgHeadquarters.HqShift.RANGE, CcgHeadquarters.currentHqShift(5400, 0, Set.of()));
        assertEquals(CcgHeadquarters.HqShift.SPARRING, CcgHeadquarters.currentHqShift(5400, 1, Set.of()));
        // A range or lunch tag decides the shift on its own, even at time 0.
        assertEquals(CcgHeadquarters.HqShift.RANGE, CcgHeadquarters.currentHqShift(0, 0, Set.of(CcgHeadquarters.CCG_RANGE_TAG)));
        assertEquals(CcgHeadquarters.HqShift.LUNCH, CcgHeadquarters.currentHqShift(0, 0, Set.of("bratavo.ccg_lunch_diner")));
        assertEquals(CcgHeadquarters.HqShift.LUNCH, CcgHeadquarters.currentHqShift(14400, 0, Set.of()));
        assertEquals(CcgHeadquarters.HqShift.WORK, CcgHeadquarters.currentHqShift(13500, 1, Set.of()));

        class_3222 p = player();
        class_3218 w = p.method_51469();
        try {
            ghoulAt(7500, 7000, 10);
            InvestigatorEntity shooter = ModEntities.INVESTIGATOR.method_5883(w);
            shooter.method_5808(7502.5, 64, 7002.5, 0, 0);
            w.method_8649(shooter);
            // With no target dummy near, the officer does not practise. One placed at (7502, 65,
            // 7008), south of the officer at (7502.5, 64, 7002.5), makes it fire exactly one
            // bullet.
            assertFalse(CcgHeadquarters.practiceAtFiringRange(w, shooter));
            w.method_8501(new class_2338(7502, 65, 7008), ModBlocks.TARGET_DUMMY.method_9564());
            assertTrue(CcgHeadquarters.practiceAtFiringRange(w, shooter));
            assertEquals(1, w.method_8390(QBulletEntity.class, shooter.method_5829().method_1014(8), b -> true).size());
        } finally {
            leave(7500, 7000, 20);
        }
    }

    @Test
    void accostingTheWardChiefLocksTheHeadquartersDown() throws Exception {
        class_3222 p = player();
        class_3218 w = p.method_51469();
        try {
            Host.type("/tp @s -6000.5 64 -6000.5 0 0");
            Host.type("/ghoul ward");
            // The first investigator tagged as ward chief within 100 blocks; get(0) fails the test
            // if there is none.
            InvestigatorEntity chief = w.method_8390(InvestigatorEntity.class, p.method_5829().method_1014(100),
                    i -> i.method_5752().contains("bratavo.ward_chief")).get(0);
            assertEquals(InvestigatorEntity.Rank.SPECIAL, chief.getRank());
            ItemsTest.place(chief.method_23317() + 2, chief.method_23318(), chief.method_23321());
            Host.type("/ghoul species ghoul");
            GhoulData data = Kagune.data(p);
            data.clearHeat();
            // Using the chief must call a lockdown for Ward 20, add 25 heat and set at least one
            // investigator within 30 blocks on the player.
            String shown = NpcTest.useOn(chief);
            assertTrue(shown.contains("ccg.bratavo.alarm_lockdown [district.bratavo.ward_20]"), shown);
            assertEquals(25, data.getHeat());
            assertFalse(w.method_8390(InvestigatorEntity.class, p.method_5829().method_1014(30), i -> i.method_5968() == p).isEmpty());

            // A case board near the staff opens the wanted board.
            class_2338 board = null;
            // Searches a 33 by 17 by 33 box around the chief. The found position is copied because
            // the positions handed out by the loop can be reused between steps.
            for (class_2338 at : class_2338.method_10097(chief.method_24515().method_10069(-16, -8, -16), chief.method_24515().method_10069(16, 8, 16))) {
                if (w.method_8320(at).method_27852(ModBlocks.CASE_PINBOARD)) {
                    board = at.method_10062();
                    break;
                }
            }
            // the player steps up to its open side and clicks it
            for (class_2350 side : class_2350.class_2353.field_11062) {
                class_2338 spot = board.method_10093(side);
                // The player's feet go one block below the spot, so both the spot and the block
                // under it must be air for the two blocks the player fills.
                if (w.method_8320(spot).method_26215() && w.method_8320(spot.method_10074()).method_26215()) {
                    ItemsTest.place(spot.method_10263() + 0.5, spot.method_10264() - 1, spot.method_10260() + 0.5);
                    break;
                }
            }
            ItemsTest.aim(class_243.method_24953(board));
            shown = ItemsTest.press(ItemsTest.useKey(), 0);
            assertTrue(shown.contains("[screen] WantedBoardScreen"), shown);
        } finally {
            // Escape closes the board's screen before leave sends the player home.
            Host.type("press key.keyboard.escape");
            leave(-6000, -6000, 120);
        }
    }
}
