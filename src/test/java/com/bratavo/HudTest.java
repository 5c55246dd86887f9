package com.bratavo;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

/** The HUD as a frame draws it. */
class HudTest {
    @Test
    void aGhoulsFrameDrawsTheRcLineAndAbilityDockAndF1HidesThem() throws Exception {
        String frame = Host.type("/ghoul reset", "/ghoul species ghoul", "/ghoul kagune yamori", "/ghoul rc",
                "press key.bratavo.release", "tick 45", "frame");
        assertTrue(frame.contains(" hud.bratavo.rc_short\n"), frame);
        assertTrue(frame.matches("(?s).*\\[text] \\d+ \\d+ Z\n.*"), frame); // the ability dock's first key
        assertFalse(Host.type("press key.keyboard.f1", "frame").contains("[text]"));
        Host.type("press key.keyboard.f1", "/ghoul reset");
    }

    @Test
    void theQPistolInHandDrawsAndItsAmmoFollowsAReload() throws Exception {
        String frame = Host.type("/ghoul reset", "/item replace entity @s weapon.mainhand with bratavo:q_pistol",
                "/give @s bratavo:q_bullet 5", "frame");
        assertTrue(frame.contains(" Q·I\n") && frame.contains(" / 5\n"), frame);
        // R with the pistol in hand loads it from the carried bullets
        frame = Host.type("press key.bratavo.release", "tick 50", "frame");
        assertTrue(frame.contains(" / 0\n"), frame);
        Host.type("/item replace entity @s weapon.mainhand with minecraft:air");
    }
}
