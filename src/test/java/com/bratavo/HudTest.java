package com.bratavo;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.bratavo.network.DialoguePayload;
import com.bratavo.network.MenuPayload;
import com.bratavo.network.OverheardPayload;
import com.bratavo.registry.ModItems;
import java.util.List;
import net.fabricmc.fabric.api.networking.v1.ServerPlayNetworking;
import net.minecraft.class_1661;
import net.minecraft.class_1799;
import org.junit.jupiter.api.Test;
import standin.Game;

class HudTest {
    @Test
    void payloadsOpenTheDialogueMaskShopAndMenuScreens() throws Exception {
        Game game = Host.game();
        ServerPlayNetworking.send(game.player, new DialoguePayload("touka", "Touka", "waitress", "line",
                DialoguePayload.MODE_MENU, List.of("a"), List.of("A"), List.of("h")));
        assertTrue(Host.type("tick 1").contains("[screen] AnteikuDialogueScreen"));
        ServerPlayNetworking.send(game.player, new DialoguePayload("uta", "Uta", "maskmaker", "line",
                DialoguePayload.MODE_MASKSHOP, List.of("a"), List.of("A"), List.of("h")));
        assertTrue(Host.type("tick 1").contains("[screen] MaskShopScreen"));
        ServerPlayNetworking.send(game.player, new MenuPayload(0, 0, 0, 0));
        assertTrue(Host.type("tick 1").contains("[screen] MenuBoardScreen"));
        assertTrue(Host.type("frame").contains(" menu.bratavo.anteiku.title\n")); // the frame draws the open screen
        game.client.method_1507(null);
        Host.type("tick 1");
    }

    @Test
    void aGhoulsFrameDrawsTheRcLineAbilityDockAndOverheardLines() throws Exception {
        Game game = Host.game();
        Host.type("/ghoul species ghoul", "/ghoul kagune yamori", "press key.bratavo.release", "tick 45");
        ServerPlayNetworking.send(game.player, new OverheardPayload("test.bratavo.overheard"));
        Host.type("tick 1");
        Thread.sleep(300); // the line fades in over 220 ms
        String frame = Host.type("frame");
        assertTrue(frame.contains(" hud.bratavo.rc_short\n"), frame);
        assertTrue(frame.matches("(?s).*\\[text] \\d+ \\d+ Z\n.*"), frame); // the ability dock's first key
        assertTrue(frame.contains(" Did you hear"), frame);
        // the Q pistol in hand draws (its model is the model manager's plain one) and shows its ammo
        class_1661 inventory = game.client.field_1724.method_31548();
        inventory.field_7547.set(inventory.field_7545, new class_1799(ModItems.Q_PISTOL));
        assertTrue(Host.type("frame").contains(" Q·I\n"));
        inventory.field_7547.set(inventory.field_7545, class_1799.field_8037);
        // F1 hides the HUD
        assertFalse(Host.type("press key.keyboard.f1", "frame").contains("[text]"));
        Host.type("press key.keyboard.f1");
        Host.type("/ghoul reset");
    }
}
