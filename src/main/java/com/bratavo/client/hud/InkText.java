package com.bratavo.client.hud;

import com.mojang.blaze3d.systems.RenderSystem;

import java.util.ArrayList;
import java.util.List;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_2561;
import net.minecraft.class_2583;
import net.minecraft.class_2960;
import net.minecraft.class_310;
import net.minecraft.class_327;
import net.minecraft.class_332;
import net.minecraft.class_5348;

/**
 * Serif text drawn from font banks baked at several oversample steps; each draw picks the bank
 * that best matches the glyphs' on-screen size (GUI scale × caller scale).
 */
@Environment(EnvType.CLIENT)
public final class InkText {
    private InkText() {}

    public static final int REGULAR = 0, ITALIC = 1, BOLD = 2;

    public static final int CREAM = 0xFFF3EDE2;
    public static final int GOLD = 0xFFE3B45A;
    public static final int SEAL = 0xFFB3242E;

    /** Bank baking steps, in units of nominal glyph scale (GUI scale × caller scale). */
    private static final float[] OVERSAMPLE = {1, 1.25f, 1.5f, 1.75f, 2, 2.5f, 3, 4, 5, 6, 9};
    private static final String[] OVERSAMPLE_NAME = {
        "1", "1_25", "1_5", "1_75", "2", "2_5", "3", "4", "5", "6", "9"
    };

    private static final String[] NAMES = {"serif", "serif_italic", "serif_bold"};

    /**
     * Rows are indexed by REGULAR, ITALIC and BOLD, in the order of NAMES.
     */
    private static final class_2583[][] FACES = new class_2583[3][OVERSAMPLE.length];

    static {
        for (int f = 0; f < NAMES.length; f++)
            for (int i = 0; i < OVERSAMPLE.length; i++) {
                String path = NAMES[f] + "_" + OVERSAMPLE_NAME[i];
                FACES[f][i] = class_2583.field_24360.method_27704(
                    class_2960.method_60655("bratavo", path));
            }
    }

    /** Style of the bank nearest the glyphs' on-screen size. */
    public static class_2583 face(int face, float scale) {
        float nominal = (float) class_310.method_1551().method_22683().method_4495() * scale;
        return bank(face, nominal);
    }

    /** Style of the bank nearest a nominal glyph size (GUI scale × caller scale). */
    static class_2583 bank(int face, float nominal) {
        return FACES[face][nearest(nominal)];
    }

    private static int nearest(float nominal) {
        int best = 0;
        // Largest bank at most 4% above the size the glyphs will be drawn at.
        for (int i = 0; i < OVERSAMPLE.length; i++)
            if (OVERSAMPLE[i] <= nominal * 1.04f) best = i;
        return best;
    }

    public static float width(class_327 font, String text, float scale, int face) {
        return font.method_27525(class_2561.method_43470(text).method_27696(face(face, scale))) * scale;
    }

    public static void draw(class_332 g, class_327 font, String text, float x, float y, float scale, int color, int face) {
        if ((color & ~0xFFFFFF) == 0) color |= 0xFF000000;  // a color given without alpha is drawn opaque
        // Near-transparent colors, a non-positive scale and empty text draw nothing.
        if ((color >>> 24) < 5 || scale <= 0 || text.isEmpty()) return;
        class_2561 line = class_2561.method_43470(text).method_27696(face(face, scale));
        // Snap to whole device pixels.
        float raster = Math.max(1f, (float) class_310.method_1551().method_22683().method_4495());
        // At GUI scale 3, x = 10.2 becomes 31/3 ≈ 10.33.
        float sx = Math.round(x * raster) / raster, sy = Math.round(y * raster) / raster;
        RenderSystem.disableDepthTest();
        GhoulHud.lettered(g, font, line, sx, sy, scale, color, 1f / raster);
    }

    public static void centered(class_332 g, class_327 font, String text, float cx, float y, float scale, int color, int face) {
        draw(g, font, text, cx - width(font, text, scale, face) / 2f, y, scale, color, face);
    }

    /** Shortens the text with an ellipsis until it fits {@code maxW}. */
    public static String fit(class_327 font, String text, float maxW, float scale, int face) {
        if (width(font, text, scale, face) <= maxW) return text;
        String cut = text;
        while (cut.length() > 1 && width(font, cut + "…", scale, face) > maxW) cut = cut.substring(0, cut.length() - 1);
        return cut + "…";
    }

    public static List<String> wrap(class_327 font, String text, float maxW, float scale, int face) {
        List<String> out = new ArrayList<>();
        // Wraps in unscaled units and always measures with the step-2 bank (index 4). The floor of
        // 20 keeps a very narrow maxW from wrapping at every character.
        for (class_5348 line : font.method_27527().method_27498(text, Math.max(20, (int) (maxW / scale)), FACES[face][4]))
            out.add(line.getString());
        return out;
    }
}
