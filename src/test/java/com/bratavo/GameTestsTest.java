/*
 * Runs the mod's game tests from JUnit. It reads the gametest entrypoints from fabric.mod.json and
 * checks that there are 15 of them. Each must be a FabricGameTest that has a public no-argument
 * constructor and at least one annotated test method taking one helper parameter. Named tests run
 * through GameTestRunner, their output is captured, and the final summary line is checked. Two of
 * the tests also check that a run leaves the host player and the player count as they were.
 */
package com.bratavo;

import static org.junit.jupiter.api.Assertions.assertTrue;

import com.google.gson.JsonElement;
import com.google.gson.JsonParser;
import java.io.InputStreamReader;
import java.io.Reader;
import java.lang.reflect.Method;
import java.util.List;
import java.nio.charset.StandardCharsets;
import net.fabricmc.fabric.api.gametest.v1.FabricGameTest;
import net.minecraft.class_4516;
import net.minecraft.class_6302;
import org.junit.jupiter.api.Test;
import standin.Game;
import standin.GameTestRunner;

class GameTestsTest {
    /** Runs the named game tests through the start's game-test runner; what it printed. */
    static String run(String... names) throws Exception {
        java.io.ByteArrayOutputStream out = new java.io.ByteArrayOutputStream();
        // Tests are picked by name; a name that matches nothing is just dropped, which is why
        // callers check the exact passed count.
        GameTestRunner.run(Host.game(), GameTestRunner.all().stream().filter(t -> List.of(names).contains(t.name())).toList(),
                new java.io.PrintStream(out, true, StandardCharsets.UTF_8));
        return out.toString(StandardCharsets.UTF_8);
    }

    @Test
    void everyListedClassHasGameTests() throws Exception {
        try (Reader r = new InputStreamReader(Game.class.getResourceAsStream("/fabric.mod.json"), StandardCharsets.UTF_8)) {
            var listed = JsonParser.parseReader(r).getAsJsonObject().getAsJsonObject("entrypoints").getAsJsonArray("fabric-gametest");
            assertTrue(listed.size() == 15, listed.toString());
            for (JsonElement e : listed) {
                Class<?> type = Class.forName(e.getAsString());
                assertTrue(FabricGameTest.class.isAssignableFrom(type), type.getName());
                // Creating an instance proves the public no-argument constructor exists; any
                // exception fails the test.
                type.getConstructor().newInstance();
                boolean any = false;
                for (Method m : type.getMethods()) {
                    // Every method carrying this annotation must take exactly one parameter of the
                    // helper type.
                    if (m.isAnnotationPresent(class_6302.class)) {
                        any = true;
                        assertTrue(m.getParameterTypes().length == 1 && m.getParameterTypes()[0] == class_4516.class, m.toString());
                    }
                }
                assertTrue(any, type.getName());
            }
        }
    }

    @Test
    void mailboxMaskAndWardGameTestsPass() throws Exception {
        String shown = run("MailboxGameTests.savesAndSyncsExactNames", "MailboxGameTests.rotatesMirrorsAndClipsNameCards",
                "GhoulGameTests.masksAreCrafted", "GhoulGameTests.everyWardIsSound",
                "NpcBrainAuditGameTests.cyclicalSchedulePhasesAndEnlargedWard20LayoutAreValid");
        // endsWith with the line separator makes the summary the last line, and its counts must
        // match exactly.
        assertTrue(shown.endsWith("5 passed, 0 failed" + System.lineSeparator()), shown);
    }

    @Test
    void theStartsPlayerLeavesTheLevelForTheRunAndComesBack() throws Exception {
        // with a player in the level and none near, its citizens would sleep and their chat would outlast the check
        String shown = run("NpcBrainAuditGameTests.mutualChatPartnerRecoversCleanlyWithoutPermanentLock");
        assertTrue(shown.endsWith("1 passed, 0 failed" + System.lineSeparator()), shown);
        // The teleport succeeding shows the host player is back in the level after the run.
        assertTrue(Host.type("/tp @s 0.5 64 0.5").contains("Teleported Player"));
    }

    @Test
    void thePvpBudgetTestsPlayersLeaveWithTheTest() throws Exception {
        // The player count is taken before the run, so any players the test adds and leaves behind
        // show up as a difference.
        int before = Host.game().server.method_3760().method_14571().size();
        String shown = run("ToukaKakujaGameTests.toukaPvpScissorsDamageBudget");
        assertTrue(shown.endsWith("1 passed, 0 failed" + System.lineSeparator()), shown);
        assertTrue(Host.game().server.method_3760().method_14571().size() == before, "players left on the server");
    }
}
