package com.bratavo;

import static org.junit.jupiter.api.Assertions.assertTrue;

import com.bratavo.network.DialoguePayload;
import com.bratavo.network.MenuPayload;
import com.bratavo.network.OverheardPayload;
import java.util.List;
import net.fabricmc.fabric.api.networking.v1.ServerPlayNetworking;
import net.minecraft.class_332;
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
        game.client.method_1507(null);
        Host.type("tick 1");
    }

    @Test
    void aGhoulsHudDrawsThePlateAndOverheardLines() throws Exception {
        Game game = Host.game();
        Host.type("/ghoul species ghoul");
        ServerPlayNetworking.send(game.player, new OverheardPayload("test.bratavo.overheard"));
        Host.type("tick 1");
        Thread.sleep(300); // the line fades in over 220 ms
        class_332 context = new class_332(game.client);
        game.client.field_1705.method_1753(context, game.client.method_60646());
        assertTrue(context.ops().stream().anyMatch(op -> "hud.bratavo.rc_short".equals(op.text())), context.ops().toString());
        assertTrue(context.ops().stream().anyMatch(op -> "Did you hear".equals(op.text())), context.ops().toString());
        Host.type("/ghoul reset");
    }
}
