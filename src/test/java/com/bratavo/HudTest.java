/*
 * Checks what a drawn frame shows by typing commands, key presses and ticks into the one shared
 * game through Host.type and searching the text that comes back. Drawn text appears as entries
 * made of '[text]', two numbers and a label, each ended by a newline, so tests match a label with
 * a leading space and trailing newline or use a regex over the whole output. Since every test
 * drives the same game and player, each one ends by undoing what it set: resetting the ghoul
 * record, emptying the hand, restoring a gamerule or moving the player back to 0.5 64 0.5.
 */
package com.bratavo;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.regex.Matcher;
import java.util.regex.Pattern;
import org.junit.jupiter.api.Test;

/** The HUD as a frame draws it. */
class HudTest {
    @Test
    void aGhoulsFrameDrawsTheRcLineAndAbilityDockAndF1HidesThem() throws Exception {
        // The species, kagune and RC commands run before the release key so the frame is drawn for
        // a ghoul; tick 45 advances the game before the frame is asked for.
        String frame = Host.type("/ghoul reset", "/ghoul species ghoul", "/ghoul kagune yamori", "/ghoul rc",
                "press key.bratavo.release", "tick 45", "frame");
        assertTrue(frame.contains(" hud.bratavo.rc_short\n"), frame);
        assertTrue(frame.matches("(?s).*\\[text] \\d+ \\d+ Z\n.*"), frame); // the ability dock's first key
        // With the HUD hidden by F1, no '[text]' entry at all may appear in the next frame.
        assertFalse(Host.type("press key.keyboard.f1", "frame").contains("[text]"));
        // F1 is pressed again so the HUD is back on for later tests, then the record is reset.
        Host.type("press key.keyboard.f1", "/ghoul reset");
    }

    @Test
    void theQPistolInHandDrawsAndItsAmmoFollowsAReload() throws Exception {
        String frame = Host.type("/ghoul reset", "/item replace entity @s weapon.mainhand with bratavo:q_pistol",
                "/give @s bratavo:q_bullet 5", "frame");
        // Before any reload the frame shows the pistol's label and ' / 5', the five bullets given
        // just before.
        assertTrue(frame.contains(" Q·I\n") && frame.contains(" / 5\n"), frame);
        // R with the pistol in hand loads it from the carried bullets
        frame = Host.type("press key.bratavo.release", "tick 50", "frame");
        // Once the reload is done no bullets are carried any more, so the count reads ' / 0'.
        assertTrue(frame.contains(" / 0\n"), frame);
        assertTrue(Host.type("scroll -1", "scroll 1", "frame").contains(" item.bratavo.q_pistol\n")); // its name, back in hand
        // The hand is emptied so the pistol does not reach later tests.
        Host.type("/item replace entity @s weapon.mainhand with minecraft:air");
    }

    @Test
    void aNightInAFutonEndsInTheMorning() throws Exception {
        // half the players asleep pass the night: the shared game may hold a second player
        Host.type("/fill 996 99 996 1004 99 1004 minecraft:stone", "/tp @s 1000.5 100 1000.5 0 0", "/setblock 1000 100 1002 bratavo:futon",
                "/gamerule playersSleepingPercentage 50", "/time set night", "look 0 40", "press key.use", "tick 5", "press key.use");
        // After tick 100 the queried daytime must have at most three digits, a morning value
        // rather than the night set before the sleep.
        String shown = Host.type("tick 100", "/time query daytime");
        assertTrue(shown.matches("(?s).*The time is \\d{1,3}\n.*"), shown);
        // Restores the gamerule to 100, clears the stone floor and the futon above it, and returns
        // the player to the usual spot.
        Host.type("/gamerule playersSleepingPercentage 100", "/fill 996 99 996 1004 100 1004 minecraft:air", "/tp @s 0.5 64 0.5");
    }

    @Test
    void walkingIntoTheWardShowsItsBanner() throws Exception {
        // The regex takes both coordinates of the structure from the locate reply, allowing
        // negative values; the middle one is printed as '~'.
        Matcher at = Pattern.compile("is at \\[(-?\\d+), ~, (-?\\d+)]").matcher(Host.type("/locate structure bratavo:anteiku"));
        assertTrue(at.find());
        // Drawing a frame far away first means the later teleport is a fresh arrival in the ward.
        Host.type("/tp @s -300 70 -300", "frame");
        String frame = Host.type("/tp @s " + at.group(1) + " 70 " + at.group(2), "tick 5", "frame");
        assertTrue(frame.contains(" DISTRICT.BRATAVO.WARD_20\n"), frame);
        Host.type("/tp @s 0.5 64 0.5");
    }

    @Test
    void yamorisBossBarShowsHisNameUntilHeIsGone() throws Exception {
        // The boss is summoned three blocks east of the player, and the regex expects a text entry
        // whose second number is 3 followed by his name.
        String frame = Host.type("/tp @s -300.5 64 -300.5", "/summon bratavo:ghoul -297 64 -300 {Boss:\"yamori\"}", "tick 2", "frame");
        assertTrue(frame.matches("(?s).*\\[text] \\d+ 3 entity.bratavo.ghoul.yamori\n.*"), frame);
        // a killed mob is gone after its fall, and its bar with it
        frame = Host.type("/kill @e[type=bratavo:ghoul,distance=..10]", "tick 25", "frame");
        assertFalse(frame.contains(" 3 entity.bratavo.ghoul.yamori\n"), frame);
        Host.type("/tp @s 0.5 64 0.5");
    }
}
