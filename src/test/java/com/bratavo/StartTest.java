package com.bratavo;

import static org.junit.jupiter.api.Assertions.assertTrue;

import com.bratavo.ghoul.Kagune;
import org.junit.jupiter.api.Test;

class StartTest {
    @Test
    void bothInitializersRunAndGhoulHelpAnswers() throws Exception {
        String shown = Host.type("/ghoul help");
        assertTrue(shown.contains("command.bratavo.help.title"), shown);
        assertTrue(shown.contains("/ghoul kakuja [full|half|off] [player]"), shown);
    }

    @Test
    void typedKeysAndASecondPlayerReachTheGame() throws Exception {
        // typed first, the kind sticks: the player's record was born before anything could be typed
        assertTrue(Host.type("/ghoul kagune touka", "/ghoul info").contains("kagune_kind.bratavo.touka"));
        Host.type("/ghoul reset", "/ghoul kagune touka", "/ghoul rc", "press key.bratavo.release", "tick 40");
        assertTrue(Kagune.data(Host.game().player).isKaguneActive());
        String shown = Host.type("join Guest", "as Guest /ghoul rc 5");
        assertTrue(shown.contains("[Guest] Incorrect argument for command"), shown);
    }
}
