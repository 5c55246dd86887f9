package com.bratavo;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.google.gson.JsonElement;
import com.google.gson.JsonParser;
import java.io.InputStreamReader;
import java.io.Reader;
import java.lang.reflect.Method;
import java.nio.charset.StandardCharsets;
import net.fabricmc.fabric.api.gametest.v1.FabricGameTest;
import net.minecraft.class_2338;
import net.minecraft.class_4516;
import net.minecraft.class_6302;
import org.junit.jupiter.api.Test;
import standin.Game;

class GameTestsTest {
    /** Runs one of the mod's game tests as the game-test server would: the helper at an origin, then ticks until it ends. */
    static Throwable run(Class<?> type, String name, class_2338 origin) throws Exception {
        Game game = Host.game();
        Method method = type.getMethod(name, class_4516.class);
        FabricGameTest tests = (FabricGameTest) type.getConstructor().newInstance();
        class_4516 helper = new class_4516(game.server.overworld(), origin, method.getAnnotation(class_6302.class).method_35932());
        try {
            tests.invokeTestMethod(helper, method);
        } catch (AssertionError | RuntimeException e) {
            helper.fail(e);
        }
        while (!helper.done()) {
            game.tick();
            helper.tick();
        }
        return helper.failure();
    }

    @Test
    void everyListedClassHasGameTests() throws Exception {
        try (Reader r = new InputStreamReader(Game.class.getResourceAsStream("/fabric.mod.json"), StandardCharsets.UTF_8)) {
            var listed = JsonParser.parseReader(r).getAsJsonObject().getAsJsonObject("entrypoints").getAsJsonArray("fabric-gametest");
            assertTrue(listed.size() == 15, listed.toString());
            for (JsonElement e : listed) {
                Class<?> type = Class.forName(e.getAsString());
                assertTrue(FabricGameTest.class.isAssignableFrom(type), type.getName());
                type.getConstructor().newInstance();
                boolean any = false;
                for (Method m : type.getMethods()) {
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
    void mailboxGameTestsPass() throws Exception {
        Class<?> t = Class.forName("com.bratavo.world.town.MailboxGameTests");
        assertNull(run(t, "savesAndSyncsExactNames", new class_2338(5000, 64, 5000)));
        assertNull(run(t, "rotatesMirrorsAndClipsNameCards", new class_2338(5100, 64, 5000)));
    }

    @Test
    void masksAreCraftedFromTheirRecipes() throws Exception {
        assertNull(run(Class.forName("com.bratavo.gametest.GhoulGameTests"), "masksAreCrafted", new class_2338(5400, 64, 5000)));
    }

    @Test
    void wardGameTestsPass() throws Exception {
        assertNull(run(Class.forName("com.bratavo.gametest.GhoulGameTests"), "everyWardIsSound", new class_2338(5200, 64, 5000)));
        assertNull(run(Class.forName("com.bratavo.gametest.NpcBrainAuditGameTests"),
                "cyclicalSchedulePhasesAndEnlargedWard20LayoutAreValid", new class_2338(5300, 64, 5000)));
    }
}
