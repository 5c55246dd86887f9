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

    public static long method_658() { return System.nanoTime() / 1_000_000L; }
    public static ExecutorService method_18349() { return WORKERS; }
}
