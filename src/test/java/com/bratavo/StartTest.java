/*
 * Drives the shared game through Host.type scripts and checks what it prints or what the player's
 * ghoul record holds. The scripts are made of commands, key presses, ticks, frames, a joined
 * second player and "as <name>" lines. Tests that build or fight in the world first go to their
 * own far spot through CcgTest.ghoulAt and end with CcgTest.leave. /ghoul reset clears the record
 * between tests that change the kind or species.
 */
package com.bratavo;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNotSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.bratavo.ghoul.GhoulData;
import com.bratavo.ghoul.Kagune;
import com.bratavo.ghoul.KaguneKind;
import com.bratavo.registry.ModItems;
import java.util.List;
import net.minecraft.class_1799;
import net.minecraft.class_2338;
import net.minecraft.class_2680;
import net.minecraft.class_3218;
import org.junit.jupiter.api.Test;
import standin.Game;

class StartTest {
    @Test
    void bothInitializersRunAndGhoulHelpAnswers() throws Exception {
        String shown = Host.type("/ghoul help");
        // The title is checked as its translation key, which is the text the output holds here.
        assertTrue(shown.contains("command.bratavo.help.title"), shown);
        assertTrue(shown.contains("/ghoul kakuja [full|half|off] [player]"), shown);
    }

    @Test
    void typedKeysAndASecondPlayerReachTheGame() throws Exception {
        // typed first, the kind sticks: the player's record was born before anything could be typed
        assertTrue(Host.type("/ghoul kagune touka", "/ghoul info").contains("kagune_kind.bratavo.touka"));
        // /ghoul rc with no number is enough for the release to succeed: after 40 ticks the kagune
        // must be active.
        Host.type("/ghoul reset", "/ghoul kagune touka", "/ghoul rc", "press key.bratavo.release", "tick 40");
        assertTrue(Kagune.data(Host.game().player).isKaguneActive());
        // The second player's error comes back tagged [Guest], which shows the command was parsed
        // for that player and not for the host player.
        String shown = Host.type("join Guest", "as Guest /ghoul rc 5");
        assertTrue(shown.contains("[Guest] Incorrect argument for command"), shown);
    }

    @Test
    void reloadKeepsTheGhoulRecordInventoryAndPlacedBlocks() throws Exception {
        Game game = Host.game();
        Host.type("/ghoul reset");
        CcgTest.ghoulAt(9000, 9000, 2);
        Host.type("/ghoul kagune yamori", "/ghoul rc 77", "/ghoul cafe");
        class_3218 before = game.server.overworld();
        class_2338 placed = null;
        // The scan covers 13 × 5 × 13 blocks around the spot, from x and z 8994 to 9006 and y 64
        // to 68. The last block with properties found in iteration order is the one kept.
        for (class_2338 pos : class_2338.method_10097(new class_2338(8994, 64, 8994), new class_2338(9006, 68, 9006))) {
            if (!before.method_8320(pos).method_28501().isEmpty()) placed = pos.method_10062(); // a block with properties
        }
        assertNotNull(placed);
        class_2680 state = before.method_8320(placed);

        // One Q_PISTOL is added so that the inventory can be counted after the reload.
        game.player.method_31548().method_7394(new class_1799(ModItems.Q_PISTOL));

        Host.type("reload");
        // the kind stays; the RC only refills over the ticks the world takes to load (one or two of its once-a-second refills)
        assertEquals(KaguneKind.YAMORI, Kagune.data(game.player).getKind());
        // With a delta of 6, any RC from 71 to 83 passes.
        assertEquals(77, Kagune.data(game.player).getRc(), 6);
        assertEquals(1, game.player.method_31548().method_18861(ModItems.Q_PISTOL));
        // A new overworld object shows the world was really reloaded, so the equal block state
        // below came from saved data.
        assertNotSame(before, game.server.overworld());
        assertEquals(state, game.server.overworld().method_8320(placed));
        game.player.method_31548().method_5448();
        CcgTest.leave(9000, 9000, 64);
    }
    @Test
    void theInventoryKeyInCreativeShowsTheModsTabs() throws Exception {
        // Clicking at 40 10 between two frames opens the mod's tab. The output must show its title
        // drawn at 8 26, the spawn egg and the ward tab's key.
        String shown = Host.type("/gamemode creative", "press key.inventory", "frame", "click 40 10", "frame", "press key.keyboard.escape", "/gamemode survival");
        assertTrue(shown.contains("[text] 8 26 itemGroup.bratavo\n") && shown.contains("bratavo:ghoul_spawn_egg") && shown.contains("itemGroup.bratavo.ward"), shown);
    }

    @Test
    void aHumanTurnedGhoulSeesTheAwakeningAfterItsTicks() throws Exception {
        assertTrue(Host.type("/ghoul species human", "frame", "/ghoul species ghoul", "frame", "tick 20", "frame").contains(" 喰"));
        Host.type("/ghoul reset");
    }

    @Test
    void aHungryGhoulChewsTheCorpseItLooksAt() throws Exception {
        GhoulData data = CcgTest.ghoulAt(7000, 7000, 3);
        int eaten = data.getFleshEaten();
        // Maximum-level hunger for 60 ticks, then a corpse two blocks south, looked at 35° down
        // and chewed by holding use for 20 ticks. Exactly one flesh must be counted.
        Host.type("/effect give @s minecraft:hunger 3 255", "tick 60", "/summon bratavo:corpse 7000.5 64 7002.5", "look 0 35", "tick 2",
                "hold key.use", "tick 20", "let key.use");
        assertEquals(eaten + 1, data.getFleshEaten());
        Host.game().player.method_7344().method_7580(20);
        CcgTest.leave(7000, 7000, 8);
    }

    @Test
    void aGrabbedPlayerStrugglesFreeWithJump() throws Exception {
        CcgTest.ghoulAt(11000, 11000, 4);
        // Both players bring out a touka kagune, with Nishio three blocks south, and the host
        // player grabs.
        Host.type("/ghoul kagune touka", "/ghoul rc", "press key.bratavo.release", "join Nishio", "/tp Nishio 11000.5 64 11003.5",
                "as Nishio press key.bratavo.release", "tick 40", "press key.bratavo.grab", "tick 3");
        String shown = Host.type(jumps("as Nishio press key.jump"));
        assertTrue(shown.contains("[Nishio] message.bratavo.grab_meter") && shown.contains("[Nishio] message.bratavo.grab_free"), shown);
        // The roles are swapped: Nishio turns to face the host player and grabs, so the meter and
        // release lines must appear untagged, for the host player.
        Host.type("/tp Nishio 11000.5 64 11003.5", "/tp @s 11000.5 64 11000.5 0 0", "as Nishio look 180 0", "tick 1", "as Nishio press key.bratavo.grab", "tick 3");
        shown = Host.type(jumps("press key.jump"));
        assertTrue(shown.contains("\nmessage.bratavo.grab_meter") && shown.contains("\nmessage.bratavo.grab_free"), shown);
        Host.type("as Nishio press key.bratavo.release", "/tp Nishio 11020.5 64 11000.5");
        CcgTest.leave(11000, 11000, 8);
    }

    /** The jump key pressed eight times, a tick apart. */
    private static String[] jumps(String press) {
        // Eight copies of the pair [press, "tick 1"] are flattened into 16 entries, press and tick
        // alternating.
        return java.util.Collections.nCopies(8, List.of(press, "tick 1")).stream().flatMap(List::stream).toArray(String[]::new);
    }
}
