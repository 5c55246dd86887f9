/*
 * Collects static counters that the kagune and kakuja renderers add to, and turns them into text.
 * `debugLine` shows per-frame cost averaged over roughly one-second windows. `hitch` runs every
 * frame, snapshots counters and GC time, and logs frames slower than 120 ms. `levels` reports
 * averages over all frames since `reset`. `reset` zeroes only the public counters; the private
 * snapshots are left alone, and differences against them are clamped at zero.
 */
package com.bratavo.client;

import com.bratavo.client.kagune.ClientKagune;
import com.bratavo.client.kagune.KagunePlain;
import com.bratavo.client.kagune.KaguneVisual;
import com.bratavo.client.kagune.ShaderPacks;

import java.lang.management.GarbageCollectorMXBean;
import java.lang.management.ManagementFactory;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_310;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Counters for what the kagune and kakuja rendering cost, with a debug line and a
 * slow-frame log.
 */
@Environment(EnvType.CLIENT)
public final class Perf {

    private Perf() {
    }

    /** Kagune draw cost since the last reset. */
    public static long drawNanos;
    public static long draws;
    public static long tickNanos;
    public static long ticks;
    public static long vertices;
    public static long emitNanos;
    public static long finishNanos;
    public static long kakujaNanos;
    public static long kakujaDraws;
    /**
     * Six slots: index 0 is reported as "hero", indices 1..5 as levels 0..4.
     */
    public static final long[] levelVertices = new long[6];
    public static long frames;

    /**
     * Snapshot of when the debug line was last rebuilt and the counters at that moment.
     */
    private static long seenAt;
    private static long seenDraw;
    private static long seenKakuja;
    private static String line = "Tokyo Ryse: -";

    /** Per-frame kagune and kakuja cost, ready to show. Refreshed about once a second. */
    public static String debugLine() {
        long now = System.nanoTime();
        // Rebuilt only after a second has passed; between rebuilds the cached text is returned.
        if (now - seenAt >= 1_000_000_000L) {
            // Estimates frames in the window as `method_47599()` times elapsed seconds, at least
            // 1. For example, 60 over 1.5 s gives 90, so 45 ms of drawing shows as 0.50 ms/frame.
            double frames = Math.max(1, class_310.method_1551().method_47599() * ((now - seenAt) / 1e9));
            line = String.format(Locale.ROOT,
                    "Tokyo Ryse: kagune %.2f ms, kakuja %.2f ms /frame | LOD -%d | %s",
                    Math.max(0, drawNanos - seenDraw) / 1e6 / frames,
                    Math.max(0, kakujaNanos - seenKakuja) / 1e6 / frames,
                    KagunePlain.strain(),
                    ShaderPacks.active() ? "shaders" : "no shaders");
            seenAt = now;
            seenDraw = drawNanos;
            seenKakuja = kakujaNanos;
        }
        return line;
    }

    private static final Logger LOG = LoggerFactory.getLogger("bratavo/hitch");

    private static final List<GarbageCollectorMXBean> GC_BEANS =
            ManagementFactory.getGarbageCollectorMXBeans();
    /** The GC total is re-summed at most twice a second, unless a frame was slow. */
    private static long gcSampleAt;
    private static long cachedGc;

    /** Called once per frame: a frame slower than 120 ms gets logged. */
    public static void hitch() {
        long now = System.nanoTime();
        long gap = now - frameAt;
        long gc = cachedGc;
        // Re-sums on the first call, on a slow frame so the logged GC delta is fresh, or every
        // half second.
        if (frameAt == 0 || gap > 120_000_000L || now - gcSampleAt >= 500_000_000L) {
            gc = 0;
            for (int i = 0, n = GC_BEANS.size(); i < n; i++) {
                // `getCollectionTime` can report -1 when undefined, so negatives count as zero.
                gc += Math.max(0, GC_BEANS.get(i).getCollectionTime());
            }
            cachedGc = gc;
            gcSampleAt = now;
        }
        class_310 mc = class_310.method_1551();
        // At most one line every two seconds, and only while playing.
        if (frameAt != 0 && gap > 120_000_000L && now - hitchLogged > 2_000_000_000L
                && mc.field_1755 == null && !mc.method_1493() && mc.field_1724 != null) {
            hitchLogged = now;
            Runtime rt = Runtime.getRuntime();
            KaguneVisual v = ClientKagune.get(mc.field_1724.method_5628());
            LOG.warn(String.format(Locale.ROOT,
                    "frame %d ms: kagune %.1f ms, kakuja %.1f ms, GC %d ms, heap %d/%d MB, %s, own %s%s%s, ghouls near %d",
                    gap / 1_000_000, (drawNanos - frameDraw) / 1e6, (kakujaNanos - frameKakuja) / 1e6,
                    gc - frameGc,
                    (rt.totalMemory() - rt.freeMemory()) >> 20, rt.maxMemory() >> 20,
                    ShaderPacks.active() ? "shaders" : "no shaders",
                    v == null || v.kind == null ? "-" : v.kind.id(),
                    v != null && v.active ? " out" : "", v != null && v.kakuja ? " kakuja" : "",
                    ClientKagune.kinds().size()));
        }
        // Snapshots for the next frame's comparison; `frameAt` being 0 marks the first call, which
        // never logs.
        frameAt = now;
        frameDraw = drawNanos;
        frameKakuja = kakujaNanos;
        frameGc = gc;
    }

    private static long frameAt;
    private static long frameDraw;
    private static long frameKakuja;
    private static long frameGc;
    /**
     * Last time a hitch was logged, enforcing the two-second gap between lines.
     */
    private static long hitchLogged;

    /** The per-frame averages since the last reset. */
    public static String levels() {
        StringBuilder out = new StringBuilder("per frame (" + frames + " frames): ");
        // At least 1 so an empty window divides safely.
        long f = Math.max(1, frames);
        for (int i = 0; i < levelVertices.length; i++) {
            out.append(i == 0 ? "hero" : String.valueOf(i - 1)).append('=')
                    .append(levelVertices[i] / f).append(' ');
        }
        // Every figure is a total since `reset` divided by `frames`, e.g. 300 draws over 100
        // frames shows 3.0.
        return out.append("| kagune draws ")
                .append(String.format(Locale.ROOT, "%.1f", (double) draws / f)).append(", ")
                .append(String.format(Locale.ROOT, "%.2f", drawNanos / 1e6 / f)).append(" ms")
                .append(" | kakuja pieces ")
                .append(String.format(Locale.ROOT, "%.1f", (double) kakujaDraws / f)).append(", ")
                .append(String.format(Locale.ROOT, "%.2f", kakujaNanos / 1e6 / f)).append(" ms")
                .toString().trim();
    }

    /**
     * Leaves the snapshots in place; `debugLine` clamps the resulting negative differences.
     */
    public static void reset() {
        drawNanos = 0;
        draws = 0;
        tickNanos = 0;
        ticks = 0;
        vertices = 0;
        emitNanos = 0;
        finishNanos = 0;
        kakujaNanos = 0;
        kakujaDraws = 0;
        Arrays.fill(levelVertices, 0);
        frames = 0;
    }
}
