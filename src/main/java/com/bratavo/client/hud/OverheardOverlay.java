package com.bratavo.client.hud;

import com.bratavo.network.OverheardPayload;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_1074;
import net.minecraft.class_2561;
import net.minecraft.class_2583;
import net.minecraft.class_310;
import net.minecraft.class_327;
import net.minecraft.class_332;
import net.minecraft.class_3532;
import net.minecraft.class_9779;

/**
 * A line of text in the lower middle of the screen that fades in, lingers and fades out. The
 * translation may hold several lines separated by '|'; they are shown one after another.
 */
@Environment(EnvType.CLIENT)
public final class OverheardOverlay {
    private OverheardOverlay() {}

    /** How long each line shows, and the pause before the next. */
    private static final long LINE = 2900, GAP = 250;

    private static String[] lines = new String[0];
    private static long start;

    public static void on(OverheardPayload payload) {
        // A key with no translation is ignored, and whatever lines are running keep running.
        if (!class_1074.method_4663(payload.key())) return;
        // split takes a regex. "[|]" matches a literal bar, whereas a bare "|" would split between
        // every character.
        lines = class_1074.method_4662(payload.key()).split("[|]");
        // A new payload replaces the lines and restarts from the first.
        start = System.currentTimeMillis();
    }

    public static void render(class_332 g, class_9779 delta) {
        if (lines.length == 0) return;
        class_310 mc = class_310.method_1551();
        // The clock keeps running while this is hidden, so lines due in that time are skipped, not
        // postponed.
        if (mc.field_1690.field_1842 || mc.field_1755 != null || mc.field_1724 == null) return;

        long t = System.currentTimeMillis() - start;
        int beat = (int) (t / (LINE + GAP));
        if (beat >= lines.length) { lines = new String[0]; return; }
        long within = t - beat * (LINE + GAP);
        // Nothing is drawn during the GAP after each line.
        if (within > LINE) return;

        float in = class_3532.method_15363(within / 220f, 0, 1);
        float out = class_3532.method_15363((LINE - within) / 420f, 0, 1);
        // Fades in over 220 ms and out over the last 420 ms of the line.
        float a = Math.min(in, out);
        if (a <= 0.02f) return;

        class_327 font = mc.field_1772;
        float density = (float) mc.method_22683().method_4495();
        float scale = 0.82f;
        class_2583 face = GhoulHud.pick(GhoulHud.SERIF, density * scale);
        class_2561 line = class_2561.method_43470(lines[beat].trim()).method_27696(face);
        float w = font.method_27525(line) * scale;
        float x = (g.method_51421() - w) / 2f;
        float y = g.method_51443() - 84 + (1f - in) * 2f;

        // Lines alternate between two shades.
        int rgb = (beat % 2 == 0) ? 0xECE6DC : 0xB9B2A8;
        g.method_51448().method_22903();
        g.method_51448().method_46416(0, 0, 300);
        GhoulHud.lettered(g, font, line, x, y, scale, ((int) (a * 235) << 24) | rgb);
        g.method_51448().method_22909();
    }
}
