/*
 * Folds incoming gain packets into a queue of at most three toasts. on adds to the newest toast
 * while packets arrive within MERGE of its last update, and otherwise starts a new toast and drops
 * the oldest beyond three. expire removes every toast untouched for more than LIFE.
 */
package com.bratavo.client.hud;

import com.bratavo.network.GainPayload;

import java.util.ArrayDeque;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_156;

/**
 * Short-lived toasts for RC, reserve and kakuhou gains. Gains that arrive close together are
 * merged into one toast; at most three are kept.
 */
@Environment(EnvType.CLIENT)
public final class GainToasts {
    private GainToasts() {}

    static final long MERGE = 700, LIFE = 2800;

    @Environment(EnvType.CLIENT)
    static final class Toast {
        int rc, reserve, kakuhou;
        long born, touched;
    }

    static final ArrayDeque<Toast> LIVE = new ArrayDeque<>();
    static long rcAt;

    public static void on(GainPayload payload) {
        long now = class_156.method_658();
        Toast t = LIVE.peekLast();
        if (t == null || now - t.touched > MERGE) {
            t = new Toast();
            t.born = now;
            LIVE.addLast(t);
            while (LIVE.size() > 3) LIVE.pollFirst();
        }
        // rcAt marks only packets with a positive RC gain.
        if (payload.rc() > 0) rcAt = now;
        t.rc += payload.rc();
        t.reserve += payload.reserve();
        t.kakuhou += payload.kakuhou();
        t.touched = now;
    }

    static void expire(long now) {
        // Age is taken from touched rather than born, so a toast that keeps merging stays alive.
        LIVE.removeIf(t -> now - t.touched > LIFE);
    }
}
