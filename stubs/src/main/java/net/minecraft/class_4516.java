// Stand-in for Minecraft's class_4516 (the game-test helper: a test's level, origin, scheduled steps and assertions), written from this mod's calls so the mod builds and runs here; not Minecraft's code.
package net.minecraft;

import com.mojang.authlib.GameProfile;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

/**
 * Runs a test's scheduled steps by its own tick counter: each tick runs every step now due and
 * drops it once it passes. A one-shot step that throws fails the test, while a repeating step
 * stays and keeps its last error. On reaching the tick limit, the test fails with that error or
 * with a timeout.
 */
public class class_4516 {
    private final class_3218 world;
    private final class_2338 origin;
    private final int tickLimit;
    private final List<Step> steps = new ArrayList<>();
    private final List<class_3222> mockPlayers = new ArrayList<>();
    private int tick;
    private boolean complete;
    private Throwable failure;

    private record Step(long at, Runnable task, boolean repeat) {
    }

    public class_4516(class_3218 world, class_2338 origin, int tickLimit) {
        this.world = world;
        this.origin = origin.method_10062();
        this.tickLimit = tickLimit;
    }

    public class_3218 method_35943() {
        return world;
    }

    public class_2338 method_36052(class_2338 relative) {
        return origin.method_10069(relative.method_10263(), relative.method_10264(), relative.method_10260());
    }

    public class_243 method_35978(class_243 relative) {
        return new class_243(origin.method_10263() + relative.field_1352, origin.method_10264() + relative.field_1351,
                origin.method_10260() + relative.field_1350);
    }

    public void method_35946(int x, int y, int z, class_2248 block) {
        method_35947(x, y, z, block.method_9564());
    }

    public void method_35947(int x, int y, int z, class_2680 state) {
        method_35986(new class_2338(x, y, z), state);
    }

    public void method_35986(class_2338 relative, class_2680 state) {
        world.method_8652(method_36052(relative), state, 3);
    }

    public class_2680 method_35980(class_2338 relative) {
        return world.method_8320(method_36052(relative));
    }

    public void method_35984(class_2338 relative, class_2248 block) {
        method_35986(relative, block.method_9564());
    }

    public void method_35969(class_1792 item, class_2338 relative, double radius) {
        class_243 at = class_243.method_24953(method_36052(relative));
        class_238 box = new class_238(at.field_1352 - radius, at.field_1351 - radius, at.field_1350 - radius,
                at.field_1352 + radius, at.field_1351 + radius, at.field_1350 + radius);
        if (world.method_8390(class_1542.class, box, e -> e.method_6983().method_31574(item)).isEmpty()) {
            throw new AssertionError("Expected " + item + " within " + radius + " of " + relative.method_23854());
        }
    }

    public <E extends class_1297> E method_35962(class_1299<E> type, int x, int y, int z) {
        return method_35963(type, new class_243(x + 0.5, y, z + 0.5));
    }

    public <E extends class_1297> E method_35964(class_1299<E> type, class_2338 relative) {
        return method_35962(type, relative.method_10263(), relative.method_10264(), relative.method_10260());
    }

    public <E extends class_1297> E method_35963(class_1299<E> type, class_243 relative) {
        class_243 at = method_35978(relative);
        E entity = type.method_5883(world);
        if (entity == null) throw new AssertionError("Could not create " + type);
        entity.method_5808(at.field_1352, at.field_1351, at.field_1350, 0.0F, 0.0F);
        world.method_8649(entity);
        return entity;
    }

    public <E extends class_1308> E method_36007(class_1299<E> type, int x, int y, int z) {
        // Returns the mob as spawned, with its goals intact, where Minecraft's helper clears the
        // mob's goals and tasks first.
        return method_35962(type, x, y, z);
    }

    /**
     * A mock player joined to the server's player list at the test's origin. It counts as creative whatever game mode it
     * is given (a test wanting a survival player joins one of its own), and with no client behind it nothing moves it.
     */
    public class_3222 method_51891() {
        GameProfile profile = new GameProfile(UUID.randomUUID(), "test-mock-player");
        class_3222 player = new class_3222(world.method_8503(), world, profile, class_8791.createDefault()) {
            @Override
            public boolean method_7337() { return true; }

            @Override
            public void method_6007() {}
        };
        class_243 at = method_35978(new class_243(0.5, 0, 0.5));
        player.method_5808(at.field_1352, at.field_1351, at.field_1350, 0.0F, 0.0F);
        player.method_7336(class_1934.field_9220);
        world.method_8503().method_3760().method_14570(new class_2535(class_2598.field_11941), player, class_8792.method_53824(profile, false));
        mockPlayers.add(player);
        return player;
    }

    /** The mock players this test made, for the runner to take out of the player list when the test is over. */
    public List<class_3222> mockPlayers() {
        return mockPlayers;
    }

    public class_1657 method_36021(class_1934 gameMode) {
        class_3222 player = method_51891();
        player.method_7336(gameMode);
        return player;
    }

    public class_4693 method_36041() {
        return new class_4693(this);
    }

    /**
     * A failed check throws AssertionError here, where Minecraft's helper throws its own game-test
     * exception; tick() catches both kinds alike.
     */
    public void method_46226(boolean condition, String message) {
        if (!condition) throw new AssertionError(message);
    }

    public void method_49994(boolean condition, String message) {
        if (condition) throw new AssertionError(message);
    }

    public void method_36003(long delay, Runnable task) {
        steps.add(new Step(tick + delay, task, false));
    }

    public void method_36040(Runnable condition) {
        steps.add(new Step(tick, () -> {
            condition.run();
            method_36036();
        }, true));
    }

    public void method_36018(Runnable task) {
        steps.add(new Step(tick + 1, () -> {
            task.run();
            method_36036();
        }, false));
    }

    public void method_36036() {
        if (failure == null) complete = true;
    }

    public void fail(Throwable error) {
        if (!complete && failure == null) failure = error;
    }

    public boolean done() {
        return complete || failure != null;
    }

    public Throwable failure() {
        return failure;
    }

    public void tick() {
        if (done()) return;
        // one more tick has passed since the test began: the steps due by now run
        tick++;
        Throwable lastRepeatError = null;
        for (Step step : new ArrayList<>(steps)) {
            if (done()) break;
            if (step.at() > tick) continue;
            try {
                step.task().run();
                steps.removeIf(s -> s == step);
            } catch (AssertionError | RuntimeException e) {
                if (step.repeat()) {
                    lastRepeatError = e;
                } else {
                    steps.removeIf(s -> s == step);
                    fail(e);
                }
            }
        }
        if (!done() && tick >= tickLimit) {
            fail(lastRepeatError != null ? lastRepeatError : new AssertionError("Test timed out after " + tickLimit + " ticks"));
        }
    }
}
