/*
 * Drives NPC behaviour through a running game host. Each test prepares a ghoul player and area
 * with ghoulAt, places NPCs with spawn or CcgTest.citizen, feeds commands and key presses through
 * Host.type, and then reads the entities' state directly. The helpers here spawn an entity, count
 * an item across the inventory, build stone walls with /fill, and aim and use on a target. Every
 * test calls leave in a finally block, so a failed assertion still clears its area. The reload
 * tests find the entity again by its method_5667 value.
 */
package com.bratavo;

import static com.bratavo.CcgTest.citizen;
import static com.bratavo.CcgTest.strike;
import static com.bratavo.CcgTest.ghoulAt;
import static com.bratavo.CcgTest.leave;
import static com.bratavo.CcgTest.player;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.bratavo.entity.CitizenEntity;
import com.bratavo.entity.CorpseEntity;
import com.bratavo.entity.GhoulEntity;
import com.bratavo.entity.InvestigatorEntity;
import com.bratavo.entity.YoshimuraEntity;
import com.bratavo.entity.ai.NpcBrainMode;
import com.bratavo.ghoul.GhoulData;
import com.bratavo.registry.ModEntities;
import com.bratavo.registry.ModItems;
import net.minecraft.class_1799;
import net.minecraft.class_243;
import net.minecraft.class_3218;
import net.minecraft.class_3222;
import net.minecraft.class_5134;
import org.junit.jupiter.api.Test;

/** Citizens; ghoul NPCs, investigators and Yoshimura. */
class NpcTest {
    /**
     * Creates the entity in the player's current world and places it at height 64 with the given
     * yaw and zero pitch. It passes the same yaw to method_5847, then adds the entity to that
     * world. The caller gets the live instance, so later assertions read its state without
     * searching for it.
     */
    static <T extends net.minecraft.class_1297> T spawn(net.minecraft.class_1299<T> type, double x, double z, float yaw)
            throws ReflectiveOperationException {
        class_3218 w = player().method_51469();
        T e = type.method_5883(w);
        e.method_5808(x, 64, z, yaw, 0);
        e.method_5847(yaw);
        w.method_8649(e);
        return e;
    }

    /**
     * Walks every slot the inventory reports and adds the stack size of only those stacks matching
     * item. For example, single parcels in two slots give 2, and an empty inventory gives 0.
     */
    static int count(class_3222 p, net.minecraft.class_1792 item) {
        int n = 0;
        for (int i = 0; i < p.method_31548().method_5439(); i++) {
            class_1799 s = p.method_31548().method_5438(i);
            if (s.method_31574(item)) n += s.method_7947();
        }
        return n;
    }

    /** Stone three high on the rim of the rectangle (x0, z0)-(x1, z1), filled in as a player would. */
    static void walls(int x0, int z0, int x1, int z1) throws Exception {
        // Issues four fills, each from y 64 to 66: the rows along z0 and z1, and the columns along
        // x0 and x1. With z0 equal to z1, as in walls(7595, 7004, 7605, 7004), all four collapse
        // onto one straight wall eleven blocks long.
        Host.type("/fill " + x0 + " 64 " + z0 + " " + x1 + " 66 " + z0 + " minecraft:stone", "/fill " + x0 + " 64 " + z1 + " " + x1 + " 66 " + z1 + " minecraft:stone",
                "/fill " + x0 + " 64 " + z0 + " " + x0 + " 66 " + z1 + " minecraft:stone", "/fill " + x1 + " 64 " + z0 + " " + x1 + " 66 " + z1 + " minecraft:stone");
    }

    /** The player looks at the entity and presses use. */
    static String useOn(net.minecraft.class_1297 target) throws Exception {
        // Aims at the point method_1005 gives for the target's method_5829, then presses the use
        // key. The returned text is what Host reported for that press, which tests search for
        // message keys.
        ItemsTest.aim(target.method_5829().method_1005());
        return ItemsTest.press(ItemsTest.useKey(), 0);
    }

    /**
     * The open citizen starts at z 7000.5 and its home is at z 7012, with a wall across x 7595 to
     * 7605 at z 7004 in between, so reaching home needs a detour. The penned one sits inside a
     * closed ring with its home outside. Night is set before ticking, and the loop allows at most
     * 30 steps of 20 ticks, 600 ticks in all.
     */
    @Test
    void aCitizenWalksAroundAWallToItsHomeAndOneWalledInFindsNoPath() throws Exception {
        try {
            ghoulAt(7600, 7000, 20);
            Host.type("/ghoul species human");
            walls(7595, 7004, 7605, 7004);
            CitizenEntity c = citizen(7600.5, 7000.5, 0);
            c.setHome(new net.minecraft.class_2338(7600, 64, 7012));
            // a walled-in one, its home outside
            walls(7609, 6995, 7613, 6999);
            CitizenEntity penned = citizen(7611.5, 6997.5, 0);
            penned.setHome(new net.minecraft.class_2338(7611, 64, 7012));
            Host.type("/time set night");
            for (int t = 0; t < 30 && !c.isAtHome(); t++) Host.type("tick 20");
            assertTrue(c.isAtHome(), "citizen at " + c.method_19538());
            // the penned one stays put with no route, where a straight walk would press it against its wall
            Host.type("/tp @s 7611.5 64 6992.5 0 0");
            String card = Host.type("/ghoul npc");
            assertTrue(card.contains("Route: idle") && penned.method_24515().method_10262(new net.minecraft.class_2338(7611, 64, 6997)) <= 2, card);
        } finally {
            Host.type("/time set day");
            leave(7600, 7000, 30);
        }
    }

    /**
     * Yoshimura stands three blocks from the citizen. The first coffee must produce the cafe
     * message, leave one of the two cups held, and raise the yoshimura affinity by exactly one.
     */
    @Test
    void aCitizenTakesTheCoffeeHandedToHimAndCountsTheCafeVisit() throws Exception {
        class_3222 p = player();
        try {
            GhoulData data = ghoulAt(7400, 7000, 20);
            spawn(ModEntities.YOSHIMURA, 7404.5, 7000.5, 90);
            CitizenEntity c = citizen(7401.5, 7000.5, 90);
            int affinity = data.getAffinity("yoshimura");
            ItemsTest.hold(ModItems.COFFEE, 2);
            assertTrue(useOn(c).contains("entity.bratavo.citizen.coffee.cafe"));
            assertEquals(1, p.method_6047().method_7947());
            assertTrue(c.isDrinkingCoffee());
            assertEquals(affinity + 1, data.getAffinity("yoshimura"));
            // A second cup right after is refused and kept.
            assertTrue(useOn(c).contains("entity.bratavo.citizen.coffee.no"));
            assertEquals(1, p.method_6047().method_7947());
            // A meat parcel is taken only by a citizen who is secretly a ghoul.
            ItemsTest.hold(ModItems.MEAT_PACKAGE, 2);
            useOn(c);
            assertEquals(2, p.method_6047().method_7947());
            c.setSecretGhoul(true);
            useOn(c);
            assertEquals(1, p.method_6047().method_7947());
        } finally {
            ItemsTest.hold(null);
            leave(7400, 7000, 30);
        }
    }

    /**
     * Runs four scenes in a row in one area. Each citizen is removed with method_31472 once its
     * part is checked, so it cannot react in the next scene.
     */
    @Test
    void citizensHearSeeFeedingFindBodiesAndUnmaskSecretGhouls() throws Exception {
        class_3222 p = player();
        class_3218 w = p.method_51469();
        try {
            GhoulData data = ghoulAt(7600, 7000, 30);
            // A loud sound close by (a kagune released behind its back) sends a citizen fleeing.
            CitizenEntity listener = citizen(7601.5, 7004.5, 0);
            // Bringing the kagune out is the loud sound. Forty more ticks pass before the second
            // release, giving the fresh kagune time to settle so that press puts it back in.
            Host.type("/ghoul rc", "press key.bratavo.release", "tick 45");
            assertEquals(NpcBrainMode.FLEE, listener.getBrainMode());
            listener.method_31472();
            Host.type("tick 40", "press key.bratavo.release", "tick 20");

            // A killing nobody saw leaves a body; a ghoul feeding on it in view shocks the onlooker.
            CitizenEntity victim = citizen(7600.5, 7002.5, 0);
            // A blow of 1 kills the victim; on a miss, the assertion message reports kagune state,
            // health and player position. The body is looked up within 6 blocks around the player,
            // and heat 0 shows the unseen kill cost nothing.
            strike(victim, 1);
            assertFalse(victim.method_5805(), data.isKaguneActive() + " " + victim.method_6032() + " " + p.method_19538());
            CorpseEntity body = w.method_8390(CorpseEntity.class, p.method_5829().method_1014(6), e -> true).get(0);
            assertEquals(0, data.getHeat());
            CitizenEntity onlooker = citizen(7600.5, 7014.5, 180); // too far to make out the body itself
            p.method_7344().method_7580(10);
            // Using the body with food at 10 is the feeding the onlooker, facing 180 toward the
            // scene, must react to by fleeing unsettled.
            useOn(body);
            assertEquals(NpcBrainMode.FLEE, onlooker.getBrainMode());
            assertEquals(CitizenEntity.Emotion.UNSETTLED, onlooker.getEmotion());
            onlooker.method_31472();

            // The first to come upon the body calls it in, on the mask's tally.
            String shown = Host.type("/tp @s 7600.5 64 7025.5 0 0");
            assertFalse(body.found(), shown);
            CitizenEntity finder = citizen(7600.5, 7005.5, 180);
            for (int t = 0; t < 600 && !shown.contains("message.bratavo.body_found"); t++) shown += Host.type("tick 0");
            assertTrue(body.found());
            assertTrue(shown.contains("message.bratavo.body_found"), shown);
            assertEquals(1, data.getMaskHeat());
            assertEquals(0, data.getHeat());
            finder.method_31472();

            // A secret ghoul does not call, and hit, it turns on its attacker.
            CitizenEntity secret = citizen(7600.5, 7022.5, 0);
            secret.setSecretGhoul(true);
            // The bystander struck beside the player's new spot is a crime the secret ghoul could
            // report, yet isReporting must stay false. A blow equal to the secret ghoul's whole
            // health then removes the citizen. It must leave a PATRON-tier GhoulEntity within 6
            // blocks whose method_5968 is the player.
            strike(citizen(7600.5, 7026.5, 0), 1);
            assertFalse(secret.isReporting(p));
            strike(secret, secret.method_6032());
            assertTrue(secret.method_31481());
            GhoulEntity ghoul = w.method_8390(GhoulEntity.class, p.method_5829().method_1014(6), e -> true).get(0);
            assertEquals(GhoulEntity.Tier.PATRON, ghoul.tier());
            assertEquals(p, ghoul.method_5968());
        } finally {
            leave(7600, 7000, 40);
        }
    }

    /**
     * The same release as above sets off the flight. After reload, the citizen is matched by
     * method_5667 within 30 blocks, and its brain mode must still be FLEE.
     */
    @Test
    void aFleeingCitizenSavedAndLoadedStillFlees() throws Exception {
        try {
            ghoulAt(8200, 7000, 20);
            CitizenEntity c = citizen(8205.5, 7005.5, 0);
            Host.type("/ghoul rc", "press key.bratavo.release", "tick 45");
            assertEquals(NpcBrainMode.FLEE, c.getBrainMode());
            Host.type("reload");
            CitizenEntity back = player().method_51469().method_8390(CitizenEntity.class, player().method_5829().method_1014(30),
                    e -> e.method_5667().equals(c.method_5667())).get(0);
            assertTrue(back.method_52546());
            assertEquals(NpcBrainMode.FLEE, back.getBrainMode());
        } finally {
            leave(8200, 7000, 30);
        }
    }

    /**
     * Twenty ticks beside the player are enough for Yoshimura to hand over two parcels. A use
     * right after adds none, and getLastParcelTick is set, which is the timer behind the
     * ten-minute limit.
     */
    @Test
    void yoshimuraHandsAParcelAndTurnsOwlWhenStruck() throws Exception {
        class_3222 p = player();
        try {
            GhoulData data = ghoulAt(7800, 7000, 20);
            YoshimuraEntity yoshimura = spawn(ModEntities.YOSHIMURA, 7803.5, 7000.5, 90);
            Host.type("tick 20");
            assertEquals(2, count(p, ModItems.MEAT_PACKAGE));
            // Once in ten minutes: asking again gets a bow and nothing more.
            useOn(yoshimura);
            Host.type("tick 20");
            assertEquals(2, count(p, ModItems.MEAT_PACKAGE));
            assertTrue(data.getLastParcelTick() > 0);

            // A blow equal to full health does not kill: Yoshimura turns owl, targets the player
            // and stays at full health. The next blow is half a point above 30% of max health and
            // must bring phase 2. A further 0.5 ends the fight: owl off, health 100, and exactly
            // one kakuhou item within 3 blocks. A final full-health blow must not start the owl
            // again.
            strike(yoshimura, yoshimura.method_6063());
            assertTrue(yoshimura.isOwl());
            assertEquals(p, yoshimura.method_5968());
            assertEquals(yoshimura.method_6063(), yoshimura.method_6032());

            // At 30% health the owl enters its second phase; a blow that would kill makes him
            // yield: a kakuhou falls and the manager is back, resting from further challenges.
            strike(yoshimura, yoshimura.method_6063() * 0.3f + 0.5f);
            assertTrue(yoshimura.isPhase2());
            strike(yoshimura, 0.5f);
            assertFalse(yoshimura.isOwl());
            assertEquals(100, yoshimura.method_6032());
            assertTrue(p.method_51469().method_8390(net.minecraft.class_1542.class, yoshimura.method_5829().method_1014(3),
                    i -> i.method_6983().method_31574(ModItems.KAKUHOU)).size() == 1);
            strike(yoshimura, yoshimura.method_6032());
            assertFalse(yoshimura.isOwl());
        } finally {
            p.method_31548().method_5448();
            leave(7800, 7000, 30);
        }
    }

    /**
     * Resistance for 60 s at amplifier 4 keeps the player up through the spar. Using Touka while
     * sneak is held starts it, and 320 ticks after sneak is let go she must have no target and her
     * kagune in. The finally lets sneak go again in case an assertion failed while it was held.
     */
    @Test
    void toukasSparEndsWhenItsTimeRunsOut() throws Exception {
        class_3222 p = player();
        try {
            ghoulAt(9600, 7000, 20);
            Host.type("/time set day", "/effect give @s minecraft:resistance 60 4", "/summon bratavo:ghoul 9600.5 64 7003.5 {Boss:\"touka\"}");
            GhoulEntity touka = p.method_51469().method_8390(GhoulEntity.class, p.method_5829().method_1014(8), g -> true).get(0);
            Host.type("hold key.sneak");
            useOn(touka);
            assertTrue(touka.isSparringWith(p));
            Host.type("let key.sneak", "tick 320");
            assertNull(touka.method_5968());
            assertFalse(touka.kaguneOut());
        } finally {
            Host.type("let key.sneak", "/effect clear @s");
            leave(9600, 7000, 30);
        }
    }

    /**
     * Health is set to 100 and two ticks pass, after which the Yamori must be in his kakuja. The
     * method_45326 value for class_5134.field_23719 and the health read then must match those of
     * the entity found after reload.
     */
    @Test
    void theYamoriSavedAndLoadedInHisKakujaKeepsHisSpeedAndHealth() throws Exception {
        try {
            Host.type("/gamemode creative", "/tp @s 9800.5 64 7000.5", "/summon bratavo:ghoul 9800.5 64 7010.5 {Boss:\"yamori\"}");
            GhoulEntity yamori = player().method_51469().method_8390(GhoulEntity.class, player().method_5829().method_1014(20), g -> true).get(0);
            yamori.method_6033(100);
            Host.type("tick 2");
            assertTrue(yamori.kaguneKakuja());
            double speed = yamori.method_45326(class_5134.field_23719);
            Host.type("reload", "tick 2");
            GhoulEntity back = player().method_51469().method_8390(GhoulEntity.class, player().method_5829().method_1014(20), g -> true).get(0);
            assertEquals(speed, back.method_45326(class_5134.field_23719));
            assertEquals(yamori.method_6032(), back.method_6032());
        } finally {
            Host.type("/gamemode survival");
            leave(9800, 7000, 30);
        }
    }

    /**
     * Rank 2 and NoAI keep him still. A 20-point strike sets the health that must come back
     * unchanged after reload.
     */
    @Test
    void aWoundedInvestigatorSavedAndLoadedKeepsHisWounds() throws Exception {
        class_3218 w = player().method_51469();
        try {
            ghoulAt(9400, 7000, 10);
            Host.type("/ghoul species human", "/summon bratavo:investigator 9400.5 64 7003.5 {Rank:2,NoAI:1b}");
            InvestigatorEntity inv = w.method_8390(InvestigatorEntity.class, player().method_5829().method_1014(8), i -> true).get(0);
            strike(inv, 20);
            float wounded = inv.method_6032();
            Host.type("reload");
            InvestigatorEntity back = player().method_51469().method_8390(InvestigatorEntity.class, player().method_5829().method_1014(8),
                    i -> i.method_5667().equals(inv.method_5667())).get(0);
            assertEquals(wounded, back.method_6032());
        } finally {
            leave(9400, 7000, 20);
        }
    }

    /**
     * The ghoul comes from the spawn egg clicked on the block at 8010, 63, 7010 and is found in a
     * box around it. spare(p, 100000) is called before the prey is placed. The hunt then gets up
     * to 60 steps of 20 ticks to kill the citizen at z 7014.5.
     */
    @Test
    void aStreetGhoulHuntsAndAnInvestigatorQuestionsTheWitness() throws Exception {
        class_3222 p = player();
        class_3218 w = p.method_51469();
        try {
            ghoulAt(8000, 7000, 70);
            Host.type("/ghoul species human");
            BlocksTest.click(new net.minecraft.class_2338(8010, 63, 7010), ModItems.GHOUL_SPAWN_EGG);
            GhoulEntity ghoul = w.method_8390(GhoulEntity.class, new net.minecraft.class_238(8005, 60, 7005, 8015, 70, 7015), e -> true).get(0);
            Host.type("/tp @s 8000.5 64 7000.5 0 0");
            assertEquals(GhoulEntity.Tier.STREET, ghoul.tier());
            ghoul.spare(p, 100000);
            CitizenEntity prey = citizen(8010.5, 7014.5, 180);
            for (int t = 0; t < 60 && prey.method_5805(); t++) Host.type("tick 20");
            assertFalse(prey.method_5805());

            // A frightened citizen is questioned and points the way.
            ghoul.method_31472();
            CitizenEntity witness = citizen(7995.5, 6995.5, 0);
            // Too scared to run, so the questioning does not turn into a chase.
            witness.method_5977(true);
            witness.alarm(new class_243(7990.5, 64, 6990.5), false);
            // A row of guardrails between them is climbed over.
            Host.type("/fill 7980 64 6999 8010 64 6999 bratavo:guardrail");
            spawn(ModEntities.INVESTIGATOR, 7995.5, 7003.5, 180);
            String shown = Host.type("tick 200");
            assertTrue(shown.contains("text.bratavo.investigator_entity.19"), shown);
            assertTrue(shown.contains("text.bratavo.investigator_entity.21"), shown);
        } finally {
            leave(8000, 7000, 90);
        }
    }

    @Test
    void jasonLeavesHisCaptiveAlive() throws Exception {
        class_3222 p = player();
        try {
            // Tsukiyama's kagune comes out, the Yamori is summoned two blocks ahead, and an attack
            // is pressed. The loop polls in 5-tick steps, up to 60 times, for the Jason capture
            // message, and 600 more ticks must leave the player alive. The finally passes
            // bratavo.taken_by_jason to method_5738 and clears effects before leaving.
            ghoulAt(8400, 7000, 20);
            Host.type("/ghoul kagune tsukiyama", "/ghoul rc", "press key.bratavo.release", "tick 45",
                    "/summon bratavo:ghoul 8400.5 64 7002.5 {Boss:\"yamori\"}", "press key.attack");
            String shown = "";
            for (int t = 0; t < 60 && !shown.contains("message.bratavo.capture.jason"); t++) shown += Host.type("tick 5");
            assertTrue(shown.contains("message.bratavo.capture.jason"), shown);
            Host.type("tick 600");
            assertTrue(p.method_5805());
        } finally {
            p.method_5738("bratavo.taken_by_jason");
            Host.type("/effect clear @s");
            leave(8400, 7000, 30);
        }
    }

    @Test
    void aCitizenSavedWhileDrinkingFinishesHisCup() throws Exception {
        try {
            // One held coffee is used on the citizen. After reload, the same citizen, found by
            // method_5667, is still drinking, and 1800 ticks later it has finished.
            ghoulAt(8600, 7000, 20);
            Host.type("/ghoul species human");
            CitizenEntity c = citizen(8600.5, 7002.5, 180);
            ItemsTest.hold(ModItems.COFFEE, 1);
            useOn(c);
            assertTrue(c.isDrinkingCoffee());
            Host.type("reload");
            CitizenEntity back = player().method_51469().method_8390(CitizenEntity.class, player().method_5829().method_1014(30),
                    e -> e.method_5667().equals(c.method_5667())).get(0);
            assertTrue(back.isDrinkingCoffee());
            Host.type("tick 1800");
            assertFalse(back.isDrinkingCoffee());
            back.method_31472();
        } finally {
            ItemsTest.hold(null);
            leave(8600, 7000, 30);
        }
    }
}
