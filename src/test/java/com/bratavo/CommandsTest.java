/*
 * Drives the mod's commands end to end by typing them into the running game through Host, then
 * checking the printed text or the ghoul record the player carries. All tests share one player and
 * one world. Each test therefore undoes what it changed, mostly in a finally block so a failed
 * assertion leaves nothing behind: `/ghoul reset`, a teleport back to spawn, or discarding every
 * entity it added in a fixed box. Permission rules are checked with an added second player. Builds
 * are judged by counting non-air blocks or particular block states in fixed boxes.
 */
package com.bratavo;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.bratavo.entity.CitizenEntity;
import com.bratavo.entity.GhoulEntity;
import com.bratavo.entity.YoshimuraEntity;
import com.bratavo.ghoul.Abilities;
import com.bratavo.ghoul.GhoulData;
import com.bratavo.ghoul.Kagune;
import com.bratavo.ghoul.KaguneKind;
import com.bratavo.ghoul.Species;
import com.bratavo.registry.ModEntities;
import com.mojang.authlib.GameProfile;
import java.util.List;
import java.util.UUID;
import net.minecraft.class_1294;
import net.minecraft.class_1297;
import net.minecraft.class_1799;
import net.minecraft.class_1802;
import net.minecraft.class_2338;
import net.minecraft.class_238;
import net.minecraft.class_243;
import net.minecraft.class_3218;
import net.minecraft.class_3222;
import net.minecraft.class_9334;
import org.junit.jupiter.api.Test;
import standin.Game;

class CommandsTest {
    /**
     * The record is read from whatever player Host currently holds, since a respawn replaces the
     * player object; a copy cached across tests would go stale.
     */
    private static GhoulData data() throws Exception {
        return Kagune.data(Host.game().player);
    }

    @Test
    void ghoulAndInfoShowTheRecord() throws Exception {
        Host.type("/ghoul species ghoul", "/ghoul kagune touka");
        String shown = Host.type("/ghoul", "/ghoul info", "/ghoul info Player", "/ghoul info @s");
        // With limit -1, split gives one more piece than there are matches, so length - 1 counts
        // the info lines naming ghoul and touka: all four forms (bare, info, by name, @s) must
        // print it once each. The whole output is the failure message.
        assertEquals(4, shown.split("command.bratavo.info \\[species.bratavo.ghoul, kagune_kind.bratavo.touka", -1).length - 1, shown);
        assertTrue(Host.type("/ghoul info Nobody").contains("No player was found"));
        Host.type("/ghoul reset");
    }

    @Test
    void vanillaCommandsSummonGiveAndSelect() throws Exception {
        class_3222 player = Host.game().player;
        try {
            assertTrue(Host.type("/summon minecraft:zombie ~ ~ ~2").contains("Summoned new entity.minecraft.zombie"));
            assertTrue(Host.type("/ghoul info @e[type=minecraft:zombie,limit=1,sort=nearest]").contains("[entity.minecraft.zombie,"));
            assertTrue(Host.type("/give @s bratavo:coffee 3").contains("Gave 3 [item.bratavo.coffee] to Player"));
            assertEquals(3, player.method_31548().method_18861(com.bratavo.registry.ModItems.COFFEE));
            assertTrue(Host.type("/summon minecraft:dragon").contains("Unknown entity 'minecraft:dragon'"));
            assertTrue(Host.type("/ghoul info @e[type=minecraft:zombie]").contains("Only one entity is allowed"));
            assertTrue(Host.type("/ghoul info @e[type=minecraft:zombie,limit=1,sort=sideways]").contains("Invalid value for option 'sort'"));
            assertTrue(Host.type("/kill @e[type=minecraft:zombie]").contains("Killed entity.minecraft.zombie"));
            // Nothing within 10 blocks is left after the kill at 58, so this proves the zombie is
            // really gone.
            assertTrue(Host.type("/kill @e[type=minecraft:zombie,distance=..10]").contains("No entity was found"));
            assertTrue(Host.type("/summon minecraft:pig ~ ~ ~2 {NoAI:1b,CustomName:\"Bob\"}").contains("Summoned new Bob"));
            assertTrue(Host.type("/kill @e[type=minecraft:pig,distance=..5]").contains("Killed Bob"));
        } finally {
            // Empties the inventory even when an assertion fails, so the three coffees from the
            // give don't reach later tests.
            player.method_31548().method_5448();
        }
    }

    @Test
    void managementChangesTheRecord() throws Exception {
        Game game = Host.game();
        GhoulData data = data();
        Host.type("/ghoul species ghoul", "/ghoul kagune touka");
        assertEquals(Species.GHOUL, data.getSpecies());
        assertEquals(KaguneKind.TOUKA, data.getKind());
        // Read before the next tick, which refills RC (and may heal, whose experience raises the maximum).
        game.server.runCommand(game.player, "ghoul rc 10");
        // The command's amount is taken as is, not clamped up to the maximum: 10 in, 10 read back.
        assertEquals(10f, data.getRc());
        game.server.runCommand(game.player, "ghoul rc");
        assertEquals(data.getMaxRc(), data.getRc());
        Host.type("/ghoul cells 5000");
        // 5000 cells put the record at level 29.
        assertEquals(29, data.getLevel());
        Host.type("/ghoul rank S");
        assertEquals("S", data.getRating().label());
        Host.type("/ghoul kakuhou 60");
        assertEquals(60, data.getKakuja());
        assertTrue(Host.type("/ghoul rank XX").contains("command.bratavo.no_rank [XX]"));
        assertTrue(Host.type("/ghoul species xyz").contains("command.bratavo.no_species [xyz]"));
        assertEquals(Species.GHOUL, data.getSpecies());

        // NO_COOLDOWN is a shared set of player UUIDs that other tests may have left either way,
        // so the bare toggle is checked against the prior state; the explicit false form must
        // clear it whatever it was.
        boolean before = Abilities.NO_COOLDOWN.contains(game.player.method_5667());
        Host.type("/ghoul nocd");
        assertEquals(!before, Abilities.NO_COOLDOWN.contains(game.player.method_5667()));
        Host.type("/ghoul nocd false");
        assertFalse(Abilities.NO_COOLDOWN.contains(game.player.method_5667()));

        // Boost dashes forward at 2.35 blocks a tick per unit of power; the player is put back afterwards.
        class_243 at = game.player.method_19538();
        // A level gaze keeps the dash horizontal, so the whole speed shows in x and z: boost 2
        // gives 2 × 2.35 = 4.7, measured with hypot at 102.
        game.player.method_36457(0f);
        try {
            // runCommand returns 1 when the command succeeds; the guest calls below expect 0 when
            // refused.
            assertEquals(1, game.server.runCommand(game.player, "boost 2"));
            assertTrue(data.isKaguneActive());
            class_243 v = game.player.method_18798();
            assertEquals(4.7, Math.hypot(v.field_1352, v.field_1350), 1e-6);
            // The boost message appears on the tick after the command, not in the command's own
            // output.
            assertTrue(Host.type("tick 1").contains("command.bratavo.boost"));
        } finally {
            // Position, velocity and three status effects are put back even on failure, so the
            // dash leaves no trace in later tests.
            game.player.method_33574(at);
            game.player.method_18799(class_243.field_1353);
            for (var effect : List.of(class_1294.field_5906, class_1294.field_5904, class_1294.field_5913)) game.player.method_6016(effect);
        }
        // Reset clears the growth; the next tick has the player born again as a fresh ghoul.
        assertTrue(Host.type("/ghoul reset").contains("message.bratavo.birth_hint"));
        assertEquals(1, data.getLevel());
        assertEquals(0, data.getKakuja());
        assertFalse(data.isKaguneActive());

        // A player who is neither op nor the host is refused, and nothing of theirs changes.
        class_3222 guest = game.server.addPlayer(new GameProfile(UUID.randomUUID(), "Guest"));
        try {
            GhoulData theirs = Kagune.data(guest);
            Species species = theirs.getSpecies();
            // A guest's management command returns 0, and the species read before it must be
            // unchanged at 122.
            assertEquals(0, game.server.method_3734().method_44252(game.server.commandSource(guest), "ghoul species one_eyed"));
            assertEquals(0, game.server.method_3734().method_44252(game.server.commandSource(guest), "boost"));
            assertEquals(species, theirs.getSpecies());
            assertFalse(theirs.isKaguneActive());
            // Info stays open to a guest, returning 1.
            assertEquals(1, game.server.method_3734().method_44252(game.server.commandSource(guest), "ghoul info"));
            // The single-player host may manage even at permission level 0.
            assertEquals(1, game.server.method_3734().method_44252(game.server.commandSource(game.player).method_9206(0), "ghoul nocd false"));
        } finally {
            // The guest is removed even on failure so later tests see only the host player.
            game.server.method_3760().remove(guest);
        }
    }

    @Test
    void aBadArgumentIsRefusedAndChangesNothing() throws Exception {
        Host.type("/ghoul species ghoul", "/ghoul kakuhou 40");
        // Three bad commands in one call: a value over the limit of 100, an unknown subcommand and
        // an unknown target name. The kakuja must still read the 40 set at 134.
        String shown = Host.type("/ghoul kakuhou 101", "/ghoul bogus", "/ghoul kakuja arm Nobody");
        assertTrue(shown.contains("Integer must not be more than 100, found 101"), shown);
        assertTrue(shown.contains("Incorrect argument for command"), shown);
        assertEquals(40, data().getKakuja());
        Host.type("/ghoul reset");
    }

    @Test
    void kakujaIsForcedAndReleased() throws Exception {
        Game game = Host.game();
        GhoulData data = data();
        // food at 6 stops the passive healing, whose mending would feed the kakuja between the commands
        game.player.method_7344().method_7580(6);
        Host.type("/ghoul species human");
        // A human is refused with the not_ghoul key naming the player.
        assertTrue(Host.type("/ghoul kakuja").contains("command.bratavo.kakuja.not_ghoul [Player]"));
        Host.type("/ghoul species ghoul", "/ghoul kagune rize");
        String shown = Host.type("/ghoul kakuja");
        assertTrue(shown.contains("command.bratavo.kakuja.full [Player"), shown);
        assertEquals(100, data.getKakuja());
        // The kakuja is switched on by calling Kagune directly, not through a key.
        Kagune.toggleKakuja(game.player);
        assertTrue(data.isKakujaActive());
        // A fresh half kakuja holds; once the hold has run out, dropping below full leaves it.
        Host.type("/ghoul kakuja half");
        assertTrue(data.isKakujaActive());
        // Moving kakujaSince back by HALF_KAKUJA_HOLD makes the hold look expired without waiting
        // out those ticks.
        data.setKakujaSince(data.kakujaSince() - Kagune.HALF_KAKUJA_HOLD);
        Host.type("/ghoul kakuja half");
        // half takes it from 100 to 50, and now that the hold is over the kakuja drops.
        assertEquals(50, data.getKakuja());
        assertFalse(data.isKakujaActive());
        Host.type("/ghoul kakuja arm Player");
        // arm takes it from 50 to 25 and accepts a player name as target.
        assertEquals(25, data.getKakuja());
        // An unknown mode is refused with no_mode and leaves the 25 as it was.
        assertTrue(Host.type("/ghoul kakuja sideways").contains("command.bratavo.kakuja.no_mode [sideways]"));
        assertEquals(25, data.getKakuja());
        Host.type("/ghoul kakuja off @s");
        assertEquals(0, data.getKakuja());
        Host.type("/ghoul reset");
    }

    @Test
    void npcReportsTheNearestOrAGivenNpc() throws Exception {
        Game game = Host.game();
        class_3218 level = game.player.method_51469();
        // Nothing has been spawned yet, so the nearest-NPC search within 12 blocks finds none.
        assertTrue(Host.type("/ghoul npc").contains("No Ward 20 NPC found within 12 blocks."));
        CitizenEntity citizen = ModEntities.CITIZEN.method_5883(level);
        // The citizen stands 3 blocks east and the ghoul 8 west, both inside the 12-block search
        // radius.
        citizen.method_5814(game.player.method_23317() + 3, game.player.method_23318(), game.player.method_23321());
        level.method_8649(citizen);
        GhoulEntity ghoul = ModEntities.GHOUL.method_5883(level);
        ghoul.method_5814(game.player.method_23317() - 8, game.player.method_23318(), game.player.method_23321());
        level.method_8649(ghoul);
        try {
            assertTrue(Host.type("/ghoul npc").contains("══ NPC"));
            assertTrue(Host.type("/ghoul npc " + citizen.method_5667()).contains("══ NPC"));
            // Info on the citizen's UUID gives the human form; the ghoul's at 187 gives the entity
            // form together with the NPC card.
            assertTrue(Host.type("/ghoul info " + citizen.method_5667()).contains("command.bratavo.info.human"));
            String shown = Host.type("/ghoul info " + ghoul.method_5667());
            assertTrue(shown.contains("command.bratavo.info.entity") && shown.contains("══ NPC"), shown);
            // The player is a valid target for info but not an NPC, so npc refuses it.
            assertTrue(Host.type("/ghoul npc Player").contains("Target is not an inspectable Ward 20 NPC."));
        } finally {
            citizen.method_31472();
            ghoul.method_31472();
        }
    }

    @Test
    void buildsPlaceBlocksAndTheCompassPointsAtTheCafe() throws Exception {
        Game game = Host.game();
        class_3222 player = game.player;
        class_3218 level = player.method_51469();
        double x = player.method_23317(), y = player.method_23318(), z = player.method_23321();
        try {
            // Each build goes to its own x (5000, 6000, 8000) so the ±12 boxes never overlap, and
            // each spot must start empty at 206.
            for (String[] build : new String[][] {{"cafe", "5000"}, {"maskshop", "6000"}, {"ward", "8000"}}) {
                player.method_5814(Integer.parseInt(build[1]), 64, 0);
                class_2338 at = player.method_24515();
                assertEquals(0, solid(level, at), build[0]);
                assertTrue(Host.type("/ghoul " + build[0]).contains("command.bratavo." + build[0]));
                // After the command, more than 100 of the 25 × 11 × 25 = 6875 positions around the
                // player hold a block.
                assertTrue(solid(level, at) > 100, build[0]);
                if (build[0].equals("cafe")) {
                    // The cafe owner must appear within 32 blocks; get(0) fails the test if there
                    // is none.
                    YoshimuraEntity owner = level.method_18467(YoshimuraEntity.class, new class_238(at).method_1014(32)).get(0);
                    Host.type("/ghoul compass");
                    class_1799 compass = find(player);
                    // The compass's stored target must be the owner's block position.
                    assertEquals(owner.method_24515(),
                            compass.method_57824(class_9334.field_49614).comp_2402().orElseThrow().comp_2208());
                    // Shrinking the stack by its own count leaves it empty, so the compass doesn't
                    // stay in the inventory.
                    compass.method_7934(compass.method_7947());
                }
            }
        } finally {
            // Every entity except the player in a box spanning all three builds is discarded, the
            // cafe owner included.
            for (class_1297 e : level.method_8390(class_1297.class, new class_238(4900, 0, -300, 8300, 320, 300), e -> e != player)) {
                e.method_31472();
            }
            player.method_5814(x, y, z);
        }
    }

    @Test
    void theCafeBuiltAloneHangsItsLanternUnderTheSlab() throws Exception {
        class_3222 player = Host.game().player;
        class_3218 level = player.method_51469();
        try {
            // The cafe is built alone at 5500, 2000, away from the other build sites.
            Host.type("/tp @s 5500 64 2000", "/ghoul cafe");
            int hanging = 0;
            // The box reaches 24 blocks either way of the build point and from y 64 to 76. It
            // counts lantern blocks whose boolean property is set, and exactly one must hang.
            for (class_2338 p : class_2338.method_10097(new class_2338(5476, 64, 1976), new class_2338(5524, 76, 2024))) {
                var state = level.method_8320(p);
                if (state.method_27852(net.minecraft.class_2246.field_16541) && state.method_11654(net.minecraft.class_2741.field_16561)) hanging++;
            }
            assertEquals(1, hanging);
        } finally {
            for (class_1297 e : level.method_8390(class_1297.class, new class_238(5400, 0, 1900, 5600, 320, 2100), e -> e != player)) {
                e.method_31472();
            }
            Host.type("/tp @s 0.5 64 0.5");
        }
    }

    @Test
    void summonSetsAMobUpWithoutDataAndReadsTheTypedDataWithIt() throws Exception {
        CcgTest.ghoulAt(7700, -7000, 10);
        try {
            Host.type("/summon bratavo:ghoul ~ ~ ~5");
            String card = Host.type("/ghoul npc @e[type=bratavo:ghoul,limit=1]");
            // The RC figure is pulled from the NPC card. A value above 1 shows a ghoul summoned
            // without data still gets its stats set up.
            java.util.regex.Matcher rc = java.util.regex.Pattern.compile(", RC (\\d+)\\)").matcher(card);
            assertTrue(rc.find() && Integer.parseInt(rc.group(1)) > 1, card);
            // The tagged investigator is looked at, so the use key at 255 opens the wanted board.
            Host.type("/kill @e[type=bratavo:ghoul]", "/summon bratavo:investigator ~ ~ ~2 {Tags:[\"bratavo.ccg_analyst\"]}", "look 0 20");
            assertTrue(ItemsTest.press(ItemsTest.useKey(), 0).contains("[screen] WantedBoardScreen"));
        } finally {
            // Escape closes whatever screen the use key left open.
            Host.type("press key.keyboard.escape");
            CcgTest.leave(7700, -7000, 20);
        }
    }

    @Test
    void placeStructureLaysTheCafeAgain() throws Exception {
        class_3218 level = Host.game().player.method_51469();
        // the ward around the cafe loaded, then the cafe's front wrecked
        Host.type("/tp @s 287 70 287", "tick 20", "/fill 237 64 224 285 76 272 minecraft:air");
        // Entities present before the test are kept aside so that the cleanup at 275 discards only
        // the ones it added.
        List<class_1297> before = level.method_8390(class_1297.class, new class_238(100, -100, 100, 480, 400, 480), e -> true);
        try {
            // The fill at 266 cleared the front box, so no lantern is left before the structure is
            // placed.
            assertEquals(0, lanterns(level));
            assertTrue(Host.type("/place structure bratavo:anteiku 287 64 287").contains("Generated structure \"bratavo:anteiku\" at 287, 64, 287"));
            assertTrue(lanterns(level) > 0);
            // outside the ward's cafe sector the ward structure starts nothing
            assertTrue(Host.type("/place structure bratavo:anteiku 120 64 120").contains("Failed to place structure"));
        } finally {
            for (class_1297 e : level.method_8390(class_1297.class, new class_238(100, -100, 100, 480, 400, 480), e -> !before.contains(e))) e.method_31472();
            Host.type("/tp @s 0.5 64 0.5");
        }
    }

    /**
     * Counts the mod's lanterns in the same box the fill at 266 clears.
     */
    private static int lanterns(class_3218 level) {
        int n = 0;
        for (class_2338 p : class_2338.method_10097(new class_2338(237, 64, 224), new class_2338(285, 76, 272))) {
            if (level.method_8320(p).method_27852(com.bratavo.registry.ModBlocks.ANTEIKU_LANTERN)) n++;
        }
        return n;
    }

    /**
     * Counts non-air positions in a 25 × 11 × 25 box centred on the position in x and z and rising
     * 10 blocks from its level.
     */
    private static int solid(class_3218 level, class_2338 at) {
        int n = 0;
        for (class_2338 p : class_2338.method_10097(at.method_10069(-12, 0, -12), at.method_10069(12, 10, 12))) {
            if (!level.method_8320(p).method_26215()) n++;
        }
        return n;
    }

    /**
     * Returns the first compass stack in the inventory; the AssertionError fails the calling test
     * with a plain message.
     */
    private static class_1799 find(class_3222 player) {
        for (int i = 0; i < player.method_31548().method_5439(); i++) {
            class_1799 stack = player.method_31548().method_5438(i);
            if (stack.method_31574(class_1802.field_8251)) return stack;
        }
        throw new AssertionError("no compass");
    }
}
