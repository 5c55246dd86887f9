package com.bratavo;

import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

class StartTest {
    @Test
    void bothInitializersRunAndGhoulHelpAnswers() throws Exception {
        String shown = Host.type("/ghoul help");
        assertTrue(shown.contains("command.bratavo.help.title"), shown);
        assertTrue(shown.contains("/ghoul kakuja [full|half|off] [player]"), shown);
    }
}
