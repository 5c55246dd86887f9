package com.bratavo.client.dev;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;

/**
 * Frame counters, written while rendering and ticking and read back to show what a frame costs. Draws and ticks are
 * counted separately.
 */
@Environment(EnvType.CLIENT)
public final class Perf {

    /** Nanoseconds spent drawing and how many draws that was, to give a per-draw average. */
    public static long drawNanos;
    public static long draws;

    /** Nanoseconds spent ticking and how many ticks that was. */
    public static long tickNanos;
    public static long ticks;

    /** Vertices emitted in total. */
    public static long vertices;

    /** What those vertices cost, split into emitting them and finishing the buffer. */
    public static long emitNanos;
    public static long finishNanos;

    private Perf() {}

    /**
     * Zeroes every counter together, so drawNanos / draws and tickNanos / ticks start a fresh
     * window; with a count of zero no average can be taken yet.
     */
    public static void reset() {
        drawNanos = 0L;
        draws = 0L;
        tickNanos = 0L;
        ticks = 0L;
        vertices = 0L;
        emitNanos = 0L;
        finishNanos = 0L;
    }
}
