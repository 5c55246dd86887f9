package com.bratavo;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.bratavo.client.GhoulClient;
import com.bratavo.ghoul.GhoulData;
import com.bratavo.network.ImpactPayload;
import com.bratavo.registry.ModAttachments;
import net.fabricmc.fabric.api.networking.v1.ServerPlayNetworking;
import net.minecraft.class_243;
import net.minecraft.class_304;
import net.minecraft.class_332;
import net.minecraft.class_340;
import net.minecraft.class_4184;
import net.minecraft.class_5498;
import net.minecraft.class_746;
import org.joml.Quaternionf;
import org.junit.jupiter.api.Test;
import standin.Game;

class CameraTest {
    private static class_4184 setUpCamera(Game game) {
        game.client.field_1773.method_3188(game.client.method_60646());
        return game.client.field_1773.method_19418();
    }

    @Test
    void shoulderKeyPutsTheCameraOverTheShoulderAndAnImpactShakesIt() throws Exception {
        Game game = Host.game();
        class_746 me = game.client.field_1724;
        PlayingTest.ground();
        Host.type("tick 1");
        try {
            // pressed until the shoulder camera is on again: third person, and the player is told
            String shown = "";
            for (int i = 0; i < 2 && game.client.field_1690.method_31044() != class_5498.field_26665; i++) {
                class_304.method_1420(GhoulClient.SHOULDER_KEY.field_1655);
                shown = Host.type("tick 1");
            }
            assertEquals(class_5498.field_26665, game.client.field_1690.method_31044());
            assertTrue(shown.contains("message.bratavo.shoulder_on"), shown);
            class_243 cam = setUpCamera(game).method_19326();
            assertTrue(Math.abs(cam.field_1352 - 0.5) > 0.5 && cam.field_1351 > 100 + me.method_5751(), cam.toString());

            game.client.field_1690.method_31043(class_5498.field_26664);
            Quaternionf still = new Quaternionf(setUpCamera(game).method_23767());
            ServerPlayNetworking.send(game.player, new ImpactPayload(1.0F));
            Host.type("tick 1");
            assertNotEquals(still, setUpCamera(game).method_23767());
        } finally {
            game.client.field_1690.method_31043(class_5498.field_26664);
            Host.type("tick 40");
        }
    }

    @Test
    void kaguneCapsTheFovAndF3ShowsTheKaguneLine() throws Exception {
        Game game = Host.game();
        class_746 me = game.client.field_1724;
        Host.type("/ghoul species ghoul");
        GhoulData data = (GhoulData) me.getAttachedOrCreate(ModAttachments.GHOUL);
        me.method_5728(true);
        assertEquals(1.15F, me.method_3118(), 1e-4);
        data.setKaguneActive(true);
        assertEquals(1.07F, me.method_3118(), 1e-4);
        data.setKaguneActive(false);
        me.method_5728(false);
        Host.type("/ghoul reset");

        class_340 debug = game.client.method_53526();
        debug.method_53539();
        class_332 context = new class_332(game.client);
        debug.method_1846(context);
        debug.method_53539();
        assertTrue(context.ops().stream().anyMatch(op -> op.text() != null && op.text().contains("kagune")), context.ops().toString());
    }
}
