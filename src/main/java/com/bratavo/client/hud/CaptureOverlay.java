/*
 * Plays a timed full-screen fade. start sets a static countdown, tick lowers it by one, and render
 * derives elapsed time from it to draw two closing black bars, a dimming layer and a centred
 * message. Calling start again restarts the sequence.
 */
package com.bratavo.client.hud;

import com.mojang.blaze3d.systems.RenderSystem;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_2561;
import net.minecraft.class_310;
import net.minecraft.class_332;
import net.minecraft.class_3532;
import net.minecraft.class_9779;

/** Full-screen fade played after a capture: the screen closes like eyelids, then a short message fades in and out. */
@Environment(EnvType.CLIENT)
public final class CaptureOverlay {
    /**
     * left counts down to zero, while total keeps the starting length so render can compute
     * elapsed time.
     */
    private static int left;
    private static int total;

    private CaptureOverlay() {
    }

    public static void start(int ticks) {
        left = ticks;
        total = ticks;
    }

    public static boolean active() {
        return left > 0;
    }

    public static void tick() {
        if (left > 0) {
            left--;
        }
    }

    public static void render(class_332 context, class_9779 tracker) {
        if (left <= 0 || total <= 0) {
            return;
        }

        class_310 client = class_310.method_1551();
        float elapsed = (total - left) + tracker.method_60637(false);
        // With total 60 and elapsed 7.5, the ramp-in gives 0.5 and the ramp-out gives 1, so shut
        // is 0.5.
        float shut = Math.min(class_3532.method_15363(elapsed / 15.0F, 0.0F, 1.0F),
                class_3532.method_15363((total - elapsed) / 20.0F, 0.0F, 1.0F));

        RenderSystem.setShaderColor(1F, 1F, 1F, 1F);
        RenderSystem.enableBlend();
        context.method_51448().method_22903();
        context.method_51448().method_46416(0.0F, 0.0F, 5000.0F);

        int width = context.method_51421();
        int height = context.method_51443();
        int dim = (int) (255 * shut) << 24;
        // The bars reach half the height each once shut is at least about 0.71, fully covering the
        // screen.
        int bar = (int) (height * 0.50f * Math.min(1f, shut * 1.4f));
        context.method_25294(0, 0, width, bar, 0xFF000000);
        context.method_25294(0, height - bar, width, height, 0xFF000000);
        context.method_25294(0, 0, width, height, dim);

        // With total 60, the message fades in over ticks 18 to 28, holds until 30 and is gone by
        // 38.
        float whisper = class_3532.method_15363((elapsed - 18.0F) / 10.0F, 0.0F, 1.0F)
                * class_3532.method_15363((total - 22.0F - elapsed) / 8.0F, 0.0F, 1.0F);
        if (whisper > 0.02f) {
            String text = class_2561.method_43471("message.bratavo.capture.later").getString();
            int strength = (int) (whisper * 255) << 24;
            context.method_25300(client.field_1772, text, width / 2, height / 2 - 4, 0xC8C8C8 | strength);
        }
        // This pops the matrix pushed before the translation, so it must pair with that push.
        context.method_51448().method_22909();
    }
}
