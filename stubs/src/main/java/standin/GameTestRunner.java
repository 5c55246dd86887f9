// The game-test runner: what Fabric API's game-test module and the game's test server do with the mod's `fabric-gametest`
// entrypoints, for the stand-in host; not their code.
package standin;

import com.google.gson.JsonElement;
import com.google.gson.JsonParser;
import com.mojang.authlib.GameProfile;
import java.io.InputStreamReader;
import java.io.PrintStream;
import java.io.Reader;
import java.lang.reflect.Method;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import net.fabricmc.fabric.api.gametest.v1.FabricGameTest;
import net.minecraft.class_1297;
import net.minecraft.class_2338;
import net.minecraft.class_238;
import net.minecraft.class_2902;
import net.minecraft.class_2960;
import net.minecraft.class_3218;
import net.minecraft.class_3222;
import net.minecraft.class_4516;
import net.minecraft.class_6302;

public final class GameTestRunner {
    /** Where the first test stands, and how far apart the tests of a batch stand, in blocks. */
    private static final int FIRST_X = 1000, FIRST_Z = 1000, SPACING = 96, ROW = 8;

    /** One game test: its class's instance and its method. */
    public record Test(FabricGameTest instance, Method method) {
        public String name() {
            return method.getDeclaringClass().getSimpleName() + "." + method.getName();
        }

        class_6302 info() {
            return method.getAnnotation(class_6302.class);
        }
    }

    /** The next free spot: each test of a game gets its own. */
    private static int slot;

    private GameTestRunner() {
    }

    /** Every game test of the `fabric-gametest` entrypoints, class by class, each class's tests by name. */
    public static List<Test> all() throws ReflectiveOperationException {
        List<Test> tests = new ArrayList<>();
        try (Reader r = new InputStreamReader(Game.class.getResourceAsStream("/fabric.mod.json"), StandardCharsets.UTF_8)) {
            for (JsonElement e : JsonParser.parseReader(r).getAsJsonObject().getAsJsonObject("entrypoints").getAsJsonArray("fabric-gametest")) {
                Class<?> type = Class.forName(e.getAsString());
                FabricGameTest instance = (FabricGameTest) type.getConstructor().newInstance();
                Arrays.stream(type.getMethods()).filter(m -> m.isAnnotationPresent(class_6302.class))
                        .sorted(Comparator.comparing(Method::getName)).forEach(m -> tests.add(new Test(instance, m)));
            }
        } catch (java.io.IOException e) {
            throw new IllegalStateException(e);
        }
        return tests;
    }

    /** Runs the tests batch by batch, all of a batch at once, each on the ground in its own spot; prints each result and the count. Returns the failures. */
    public static int run(Game game, List<Test> tests, PrintStream out) {
        Map<String, List<Test>> batches = new LinkedHashMap<>();
        for (Test t : tests) batches.computeIfAbsent(t.info().method_35933().isEmpty() ? "defaultBatch" : t.info().method_35933(), b -> new ArrayList<>()).add(t);
        class_3218 world = game.server.overworld();
        // the game's test server has no player in its level: the start's players leave for the run (saved) and join again after it
        game.server.savePlayers();
        List<GameProfile> left = new ArrayList<>();
        for (class_3222 p : new ArrayList<>(game.server.method_3760().method_14571())) {
            left.add(p.method_7334());
            game.server.method_3760().remove(p);
        }
        int passed = 0, failed = 0;
        for (List<Test> batch : batches.values()) {
            List<class_4516> helpers = new ArrayList<>();
            int firstZ = FIRST_Z + slot / ROW * SPACING;
            for (int i = 0; i < batch.size(); i++, slot++) {
                int x = FIRST_X + slot % ROW * SPACING, z = FIRST_Z + slot / ROW * SPACING;
                class_2338 origin = new class_2338(x, world.method_8624(class_2902.class_2903.field_13194, x, z), z);
                // the test's template, when one ships, laid with its lowest corner at the origin
                game.server.method_27727().method_15094(class_2960.method_12829(batch.get(i).info().method_35936())).ifPresent(t -> t.place(world, origin));
                class_4516 helper = new class_4516(world, origin, batch.get(i).info().method_35932());
                helpers.add(helper);
                try {
                    batch.get(i).instance().invokeTestMethod(helper, batch.get(i).method());
                } catch (AssertionError | RuntimeException e) {
                    helper.fail(e);
                }
            }
            game.server.testTicker = () -> helpers.forEach(class_4516::tick);
            while (helpers.stream().anyMatch(h -> !h.done())) game.tick();
            game.server.testTicker = () -> {};
            for (int i = 0; i < batch.size(); i++) {
                Throwable failure = helpers.get(i).failure();
                if (failure == null) passed++;
                else failed++;
                out.println((failure == null ? "PASS " : "FAIL ") + batch.get(i).name() + (failure == null ? "" : ": " + failure));
                for (class_3222 p : helpers.get(i).mockPlayers()) game.server.method_3760().remove(p);
            }
            // What the batch's tests left walking about is cleared away before the next batch.
            for (class_1297 e : world.method_8390(class_1297.class, new class_238(FIRST_X - SPACING, world.method_31607(), firstZ - SPACING,
                    FIRST_X + ROW * SPACING, world.method_31600(), FIRST_Z + (slot / ROW + 1) * SPACING), e -> !(e instanceof class_3222))) {
                e.method_31472();
            }
        }
        for (GameProfile profile : left) {
            class_3222 back = game.server.addPlayer(profile);
            if (profile.equals(game.player.method_7334())) game.player = back;
        }
        out.println(passed + " passed, " + failed + " failed");
        return failed;
    }
}
