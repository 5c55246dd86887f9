package com.bratavo;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.regex.Matcher;
import java.util.regex.Pattern;
import net.minecraft.class_1642;
import net.minecraft.class_243;
import net.minecraft.class_5498;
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
    void shoulderKeyPutsTheCameraOverTheShoulderAndABlowThatLandsShakesIt() throws Exception {
        Game game = Host.game();
        PlayingTest.out("yamori");
        double eyes = game.player.method_23320();
        try {
            // pressed until the shoulder camera is on again: third person, and the player is told
            String shown = "";
            for (int i = 0; i < 2 && game.client.field_1690.method_31044() != class_5498.field_26665; i++) {
                shown = Host.type("press key.bratavo.shoulder_cam");
            }
            assertTrue(shown.contains("message.bratavo.shoulder_on"), shown);
            class_243 cam = camera(Host.type("frame"));
            // over the shoulder: beside and above the eyes
            assertTrue(Math.abs(cam.field_1352 - 0.5) > 0.5 && cam.field_1351 > eyes, cam.toString());
            // F5: the front view, away from the eyes, then first person again, at the eyes
            cam = camera(Host.type("press key.keyboard.f5", "frame"));
            assertTrue(Math.hypot(cam.field_1352 - 0.5, cam.field_1350 - 0.5) > 1.5, cam.toString());
            cam = camera(Host.type("press key.keyboard.f5", "frame"));
            assertEquals(0.0, Math.hypot(cam.field_1352 - 0.5, cam.field_1350 - 0.5), 0.01, cam.toString());

            // the Yamori's blow landing on the zombie ahead shakes the view
            class_1642 zombie = PlayingTest.zombie(1.5, true);
            Host.type("tick 40", "frame");
            Quaternionf still = new Quaternionf(game.client.field_1773.method_19418().method_23767());
            Host.type("press key.attack");
            for (int i = 0; i < 10 && zombie.method_6032() == zombie.method_6063(); i++) Host.type("tick 1");
            Host.type("frame");
            assertNotEquals(still, game.client.field_1773.method_19418().method_23767());
        } finally {
            if (game.client.field_1690.method_31044() != class_5498.field_26664) Host.type("press key.keyboard.f5");
            PlayingTest.SPAWNED.forEach(e -> e.method_31472());
            PlayingTest.SPAWNED.clear();
            Host.type("/ghoul reset", "tick 40");
        }
    }

    @Test
    void kaguneCapsTheFovAndF3ShowsTheKaguneLine() throws Exception {
        PlayingTest.ground();
        // the view widens with the speed: a young ghoul's 20% and the sprint's 30% widen it by 28%; with the kagune out
        // the widening stops at 7%; the body is refitted to the new species within a second
        Host.type("/ghoul reset", "/ghoul species ghoul", "/ghoul rc", "tick 20");
        String frame = Host.type("hold key.forward", "hold key.sprint", "tick 2", "frame", "let key.forward", "let key.sprint");
        assertTrue(frame.contains("[fov] 89.7"), frame);
        Host.type("press key.bratavo.release", "tick 45");
        frame = Host.type("hold key.forward", "hold key.sprint", "tick 2", "frame", "let key.forward", "let key.sprint");
        assertTrue(frame.contains("[fov] 74.9"), frame);
        Host.type("/ghoul reset");
        PlayingTest.home();

        frame = Host.type("press key.keyboard.f3", "frame", "press key.keyboard.f3");
        assertTrue(frame.contains(": kagune "), frame);
    }
}
