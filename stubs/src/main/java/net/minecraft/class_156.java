// Stand-in for Minecraft's class_156 (utilities: a millisecond clock and the background worker pool), written from this mod's calls so the mod builds and runs here; not Minecraft's code.
package net.minecraft;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public final class class_156 {
    private class_156() {}

    private static final ExecutorService WORKERS = Executors.newFixedThreadPool(
            Math.max(1, Math.min(4, Runtime.getRuntime().availableProcessors() - 1)), r -> {
                Thread t = new Thread(r, "Worker");
                t.setDaemon(true);
                return t;
            });

    // The game runs a tick every 50 ms and waits out the rest; the start runs ticks at once, so the
    // clock steps over the wait it skipped.
    private static long skipped, lastTick = Long.MIN_VALUE;
    public static long method_658() { return System.nanoTime() / 1_000_000L + skipped; }
    public static void tickDone() {
        long now = method_658();
        if (lastTick != Long.MIN_VALUE && now - lastTick < 50) skipped += 50 - (now - lastTick);
        lastTick = method_658();
    }
    public static ExecutorService method_18349() { return WORKERS; }
}
