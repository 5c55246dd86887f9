package com.bratavo;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.bratavo.ghoul.GhoulData;
import com.bratavo.network.ImpactPayload;
import com.bratavo.registry.ModAttachments;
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
        class_243 home = me.method_19538();
        float yaw = me.method_36454(), pitch = me.method_36455();
        me.method_5808(0.5, 100, 0.5, 0, 0);
        try {
            // pressed until the shoulder camera is on again: third person
            for (int i = 0; i < 2 && game.client.field_1690.method_31044() != class_5498.field_26665; i++) {
                Host.type("press key.bratavo.shoulder_cam");
            }
            class_243 cam = camera(Host.type("frame"));
            // behind the player (who looks along +z) and over the shoulder
            assertTrue(cam.field_1350 < -0.5 && Math.abs(cam.field_1352 - 0.5) > 0.5 && cam.field_1351 > 100 + me.method_5751(), cam.toString());
            // F5: the front view (in front of the player), then first person again (at the eyes)
            assertTrue(camera(Host.type("press key.keyboard.f5", "frame")).field_1350 > 1.5);
            assertEquals(0.5, camera(Host.type("press key.keyboard.f5", "frame")).field_1350, 0.01);

            Quaternionf still = new Quaternionf(game.client.field_1773.method_19418().method_23767());
            ServerPlayNetworking.send(game.player, new ImpactPayload(1.0F));
            Host.type("tick 1", "frame");
            assertNotEquals(still, game.client.field_1773.method_19418().method_23767());
        } finally {
            game.client.field_1690.method_31043(class_5498.field_26664);
            me.method_5808(home.field_1352, home.field_1351, home.field_1350, yaw, pitch);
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
        assertTrue(Host.type("frame").contains("[fov] 80.5"));
        data.setKaguneActive(true);
        assertTrue(Host.type("frame").contains("[fov] 74.9"));
        data.setKaguneActive(false);
        me.method_5728(false);
        Host.type("/ghoul reset");

        String frame = Host.type("press key.keyboard.f3", "frame", "press key.keyboard.f3");
        assertTrue(frame.contains(": kagune "), frame);
    }
}
