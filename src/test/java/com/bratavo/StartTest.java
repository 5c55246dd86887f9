package com.bratavo;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNotSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.bratavo.registry.ModItems;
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
        assertTrue(shown.contains("command.bratavo.help.title"), shown);
        assertTrue(shown.contains("/ghoul kakuja [full|half|off] [player]"), shown);
    }

    @Test
    void reloadKeepsTheGhoulRecordInventoryAndPlacedBlocks() throws Exception {
        Game game = Host.game();
        CcgTest.ghoulAt(9000, 9000, 2);
        String info = Host.type("/ghoul kagune yamori", "/ghoul rc 77", "/ghoul cafe", "/ghoul info");
        info = info.substring(info.lastIndexOf("command.bratavo.info")).strip();
        class_3218 before = game.server.overworld();
        class_2338 placed = null;
        for (class_2338 pos : class_2338.method_10097(new class_2338(8994, 64, 8994), new class_2338(9006, 68, 9006))) {
            if (!before.method_8320(pos).method_28501().isEmpty()) placed = pos.method_10062(); // a block with properties
        }
        assertNotNull(placed);
        class_2680 state = before.method_8320(placed);

        game.player.method_31548().method_7394(new class_1799(ModItems.Q_PISTOL));

        String after = Host.type("reload", "/ghoul info");
        assertEquals(1, game.player.method_31548().method_18861(ModItems.Q_PISTOL));
        assertNotSame(before, game.server.overworld());
        assertEquals(state, game.server.overworld().method_8320(placed));
        assertTrue(after.contains(info), info + " / " + after);
        game.player.method_31548().method_5448();
        CcgTest.leave(9000, 9000, 64);
    }
}
