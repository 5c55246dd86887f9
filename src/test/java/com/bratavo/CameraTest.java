package com.bratavo;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.bratavo.network.ImpactPayload;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import net.fabricmc.fabric.api.networking.v1.ServerPlayNetworking;
import net.minecraft.class_243;
import net.minecraft.class_5498;
import net.minecraft.class_746;
import org.joml.Quaternionf;
import org.junit.jupiter.api.Test;
import standin.Game;

class CameraTest {
    /** The camera position a frame printed. */
    private static class_243 camera(String frame) {
        Matcher m = Pattern.compile("\\[camera] (\\S+) (\\S+) (\\S+)").matcher(frame);
        assertTrue(m.find(), frame);
        return new class_243(Double.parseDouble(m.group(1)), Double.parseDouble(m.group(2)), Double.parseDouble(m.group(3)));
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
                shown = Host.type("press key.bratavo.shoulder_cam");
            }
            assertTrue(shown.contains("message.bratavo.shoulder_on"), shown);
            class_243 cam = camera(Host.type("frame"));
            // over the shoulder: beside and above the eyes
            assertTrue(Math.abs(cam.field_1352 - 0.5) > 0.5 && cam.field_1351 > 100 + me.method_5751(), cam.toString());
            // F5: the front view, away from the eyes, then first person again, at the eyes
            cam = camera(Host.type("press key.keyboard.f5", "frame"));
            assertTrue(Math.hypot(cam.field_1352 - 0.5, cam.field_1350 - 0.5) > 1.5, cam.toString());
            cam = camera(Host.type("press key.keyboard.f5", "frame"));
            assertEquals(0.0, Math.hypot(cam.field_1352 - 0.5, cam.field_1350 - 0.5), 0.01, cam.toString());

            Quaternionf still = new Quaternionf(game.client.field_1773.method_19418().method_23767());
            ServerPlayNetworking.send(game.player, new ImpactPayload(1.0F));
            Host.type("tick 1", "frame");
            assertNotEquals(still, game.client.field_1773.method_19418().method_23767());
        } finally {
            game.client.field_1690.method_31043(class_5498.field_26664);
            Host.type("tick 40");
        }
    }

    @Test
    void kaguneCapsTheFovAndF3ShowsTheKaguneLine() throws Exception {
        Game game = Host.game();
        class_746 me = game.client.field_1724;
        Host.type("/ghoul reset", "/ghoul species ghoul");
        // sprinting widens the view by 15%; with the kagune out the widening stops at 7%
        me.method_5728(true);
        assertTrue(Host.type("frame").contains("[fov] 80.5"));
        Host.type("press key.bratavo.release", "tick 45");
        me.method_5728(true);
        String frame = Host.type("frame");
        assertTrue(frame.contains("[fov] 74.9"), frame);
        me.method_5728(false);
        Host.type("/ghoul reset");

        frame = Host.type("press key.keyboard.f3", "frame", "press key.keyboard.f3");
        assertTrue(frame.contains(": kagune "), frame);
    }
}
