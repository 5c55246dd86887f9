/*
 * Shows one timed title card at a time, using static state that on and render share. on reads a
 * RevealPayload and sets the title, kanji line, subtitle, small caption, accent color and length
 * from its mode, then marks the card pending. render runs each frame and holds a pending card
 * until no screen is open and a world and player exist. At that point it stamps the start, and for
 * modes 0 and 4 plays INTRO_THEME. It then draws layers whose alpha and offsets follow elapsed
 * time t. A later payload replaces the card, and mode returns to -1 once t reaches length.
 */
package com.bratavo.client.hud;

import com.bratavo.ghoul.GhoulRating;
import com.bratavo.ghoul.KaguneKind;
import com.bratavo.ghoul.KaguneStage;
import com.bratavo.ghoul.Species;
import com.bratavo.network.RevealPayload;
import com.bratavo.registry.ModSounds;
import com.mojang.blaze3d.systems.RenderSystem;

import java.util.Locale;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_1109;
import net.minecraft.class_156;
import net.minecraft.class_2561;
import net.minecraft.class_2583;
import net.minecraft.class_310;
import net.minecraft.class_327;
import net.minecraft.class_332;
import net.minecraft.class_3532;
import net.minecraft.class_9779;

/**
 * Full-width title overlay for the big moments: the species and kagune reveal, the human fate,
 * kagune evolution and rating promotions. The kagune's glow color tints the accents.
 */
@Environment(EnvType.CLIENT)
public final class AwakeningOverlay {
    private AwakeningOverlay() {}

    /**
     * Default accent when the payload carries no kagune kind; the mode 0 edge pulse also always
     * uses it.
     */
    private static final int IRIS = 0xFFD4141F;
    /**
     * Span of the closing fade at the end of every card; the top bar also opens over this span.
     */
    private static final long FADE = 700;

    /**
     * -1 means no card; otherwise the payload mode of the card waiting or showing.
     */
    private static int mode = -1;
    private static long start;
    private static long length;
    private static String title = "";
    private static String kanji = "";
    private static String sub = "";
    private static String tiny = "";
    private static int accent = IRIS;
    /**
     * While true, start is stale, so active() reports true regardless of elapsed time.
     */
    private static boolean pending;

    public static boolean active() {
        return mode >= 0 && (pending || class_156.method_658() - start < length);
    }

    public static void on(RevealPayload payload) {
        // A negative kind means none, and the accent falls back to IRIS; OR-ing 0xFF000000 forces
        // the glow color opaque.
        KaguneKind kind = payload.kind() >= 0 ? KaguneKind.byOrdinal(payload.kind()) : null;
        // Kept so an unknown mode can undo the accent change and return with the current card
        // untouched.
        int prev = accent;
        accent = kind != null ? kind.glowColor() | 0xFF000000 : IRIS;
        switch (payload.mode()) {
            case 0, 4 -> {
                // payload.a is clamped into the index range, so a = -5 picks the first species and
                // a huge value the last, instead of throwing.
                Species s = Species.values()[class_3532.method_15340(payload.a(), 0, Species.values().length - 1)];
                String loud = s == Species.ONE_EYED ? "隻眼の喰種" : "喰種";
                // With a kind, the title names the kagune type and the small caption names the
                // species; without one, the species is the title and sub and tiny are cleared.
                if (kind != null) {
                    title = kind.type().displayName().getString();
                    kanji = kind.type().kanji() + "  ·  " + loud;
                    sub = class_2561.method_43469("message.bratavo.kagune_of", kind.shortName()).getString();
                    tiny = s.displayName().getString().toUpperCase(Locale.ROOT);
                } else {
                    title = s.displayName().getString();
                    kanji = loud;
                    sub = "";
                    tiny = "";
                }
                length = 4600;
            }
            case 1 -> {
                title = Species.HUMAN.displayName().getString();
                kanji = "人間";
                sub = class_2561.method_43471("message.bratavo.human_fate").getString();
                // A fixed pale accent replaces any kind color for this mode.
                accent = 0xFFCFD6E0;
                length = 3800;
            }
            case 2 -> {
                KaguneStage st = KaguneStage.values()[class_3532.method_15340(payload.a(), 0, KaguneStage.values().length - 1)];
                title = class_2561.method_43471("message.bratavo.evolved").getString();
                kanji = "赫子";
                sub = class_2561.method_43469("message.bratavo.evolved.sub", st.numeral(), st.displayName()).getString();
                length = 3200;
            }
            case 3 -> {
                GhoulRating r = GhoulRating.values()[class_3532.method_15340(payload.a(), 0, GhoulRating.values().length - 1)];
                title = r.label();
                kanji = "CCG";
                sub = class_2561.method_43471("message.bratavo.rating_up").getString();
                // The rating's own color, made opaque, replaces the kind color.
                accent = r.color() | 0xFF000000;
                length = 3000;
            }
            // Unknown modes leave every field as it was, so no card starts.
            default -> { accent = prev; return; }
        }
        // Only modes 0 and 4 set tiny, so this keeps a caption from an earlier reveal off other
        // cards.
        if (payload.mode() != 0 && payload.mode() != 4) tiny = "";
        title = title.toUpperCase(Locale.ROOT);
        mode = payload.mode();
        // The timeline does not start here; render stamps start when the card can actually be
        // seen.
        pending = true;
    }

    public static void render(class_332 g, class_9779 delta) {
        if (mode < 0) return;
        class_310 mc = class_310.method_1551();
        if (pending) {
            // Wait until no screen is open and a world and player exist.
            if (mc.field_1755 != null || mc.field_1687 == null || mc.field_1724 == null) return;
            pending = false;
            // Starting here means a card received behind an open screen still plays in full
            // afterwards.
            start = class_156.method_658();
            mc.field_1705.method_34003();
            if (mode == 0 || mode == 4) {
                mc.method_1538().method_4859();
                mc.method_1483().method_4873(class_1109.method_4759(ModSounds.INTRO_THEME));
            }
        }
        long t = class_156.method_658() - start;
        // A negative t also ends the card, so a clock going backwards cannot freeze it on screen.
        if (t >= length || t < 0) { mode = -1; return; }

        class_327 font = mc.field_1772;
        // GUI scale, used to snap text to device pixels; HudShapes gets the size of one pixel.
        float invGui = (float) mc.method_22683().method_4495();
        // Clamped so a GUI scale below 1 still gives a pixel size of 1.
        HudShapes.pixel = 1f / Math.max(1f, invGui);
        float w = g.method_51421(), h = g.method_51443();
        boolean ghoul = mode == 0 || mode == 4;
        boolean hero = ghoul || mode == 1;
        // out stays 1 until the last FADE of the card, then eases to 0; with length 3000, t=2300
        // gives 1, t=2650 gives 0.5, and t=3000 gives 0.
        float out = 1f - smooth((t - (length - FADE)) / (float) FADE);

        RenderSystem.setShaderColor(1, 1, 1, 1);
        RenderSystem.disableDepthTest();
        RenderSystem.enableBlend();
        RenderSystem.defaultBlendFunc();
        g.method_51448().method_22903();
        // Draw above the rest of the HUD.
        g.method_51448().method_46416(0, 0, 5200);

        float in = smooth(t / 380f);
        // As out falls, the whole block rises by up to 4.
        float lift = (1f - out) * 4f;
        // At least 16 from the top; on a tall screen, 7.5% of its height.
        float top = Math.max(16f, h * 0.075f) - lift;
        float titleScale = hero ? 2.4f : 2.0f;

        // A shade fading down from the top edge behind the text.
        float shade = (hero ? 0.62f : 0.48f) * in * out;
        if (shade > 0.01f) {
            // The shade reaches past the title and the lines drawn below it.
            int th = (int) Math.ceil(top + 9 * titleScale + 58);
            g.method_25296(0, 0, (int) Math.ceil(w), th, ((int) (shade * 255f)) << 24, 0);
        }
        // A pulse from the screen edges; the reveal (mode 0) pulses twice.
        if (mode == 0 || mode == 1) {
            // At t=0 strength is 1; in mode 0 a second pulse adds 0.7 at t=330, so strength there
            // is about 0.19 + 0.7 = 0.89, and the clamp keeps the sum at or below 1.
            float strength = (float) Math.exp(-t / 200.0)
                    + (mode == 0 && t >= 330 ? 0.7f * (float) Math.exp(-(t - 330) / 200.0) : 0f);
            vignette(g, w, h, mode == 1 ? accent : IRIS, class_3532.method_15363(strength, 0f, 1f) * out);
        }

        float cx = w / 2f;

        // A thin bar opening from the center.
        float open = smooth((t - 60) / (float) FADE) * out;
        if (open > 0.01f) {
            float half = w * 0.5f * open;
            HudShapes.bar(g, cx - half, 0, half * 2, 1f, HudShapes.fade(accent, 0.75f * open));
        }

        float ky = top;
        float y = ky + 13;
        // The kanji line fades in from t=180 over 320 and drops the last 2 into place.
        float ka = smooth((t - 180) / 320f) * out;
        if (ka > 0.02f)
            spaced(g, font, kanji, cx, ky + (1f - ka) * 2, 1f, 2.5f, invGui, false, HudShapes.fade(accent, 0.95f * ka));

        // The title's letter spacing tightens as it settles; each letter fades in on its own beat.
        long age = t - 180 - 140;
        float settle = smooth(age / 900f);
        float track = 3.5f + 7f * (1f - settle);
        class_2583 style = face(true, invGui, titleScale);
        // The width is measured with the current track, so the word stays centered while its
        // spacing tightens.
        float tw = trackedWidth(font, title, titleScale, track, invGui, true);
        float x = cx - tw / 2f;
        for (int i = 0; i < title.length(); i++) {
            class_2561 c = class_2561.method_43470(String.valueOf(title.charAt(i))).method_27696(style);
            // Letter i starts at age i*55; for example, the fifth letter (i=4) begins at 220 and
            // is fully in at 480.
            float fresh = smooth((age - i * 55L) / 260f);
            if (fresh > 0)
                GhoulHud.lettered(g, font, c, snap(x, invGui), snap(y + (1f - fresh) * 4f, invGui),
                        titleScale, HudShapes.fade(0xFFF6EFE6, out * fresh));
            // The advance matches trackedWidth, which counts track only between letters, so the
            // trailing track after the last letter falls outside the centered width.
            x += font.method_27525(c) * titleScale + track;
        }

        // Rules on both sides grow out once the word has settled.
        float grow = class_3532.method_15363((age - 260) / 520f, 0f, 1f);
        // Ease-out on the linear ramp; a halfway ramp of 0.5 becomes 0.75.
        grow = 1f - (1f - grow) * (1f - grow);
        grow *= out;
        if (grow > 0.01f) {
            // Measured with the settled spacing, so the rules sit at the word's final edges rather
            // than moving while it tightens.
            float fw = trackedWidth(font, title, titleScale, 3.5f, invGui, true);
            float ly = y + 9 * titleScale / 2f - 0.4f;
            // Each rule starts 12 beyond half the word width and grows outward to at most 64.
            float gap = fw / 2f + 12;
            float len = 64 * grow;
            HudShapes.bar(g, cx - gap - len, ly, len, 0.8f, HudShapes.fade(accent, 0.85f * grow));
            HudShapes.bar(g, cx + gap, ly, len, 0.8f, HudShapes.fade(accent, 0.85f * grow));
            // A pip at each tip.
            HudShapes.fill(g, cx - gap - len - 2.5f, ly - 0.85f, 2.5f, 2.5f, 0, HudShapes.fade(accent, grow));
            // Each pip sits just beyond the outer end of its rule, so it moves outward as the rule
            // grows.
            HudShapes.fill(g, cx + gap + len, ly - 0.85f, 2.5f, 2.5f, 0, HudShapes.fade(accent, grow));
        }

        float sy = y + 9 * titleScale + 6;
        // The subtitle fades in from age 520 and the caption from 760, each over 460; empty lines
        // are skipped.
        float sa = smooth((age - 520) / 460f) * out;
        if (sa > 0.02f && !sub.isEmpty())
            spaced(g, font, sub, cx, sy + (1f - sa) * 2, 0.95f, 1.2f, invGui, false, HudShapes.fade(0xFFE2DACB, 0.95f * sa));
        float ta = smooth((age - 760) / 460f) * out;
        if (ta > 0.02f && !tiny.isEmpty())
            spaced(g, font, tiny, cx, sy + 14, 0.7f, 2.2f, invGui, false, HudShapes.fade(0xFF9A948B, 0.9f * ta));

        g.method_51452();
        // Pops the matrix pushed before the drawing, so the raised layer does not leak into later
        // HUD drawing.
        g.method_51448().method_22909();
    }

    /** Six bands stacked in from each screen edge, weaker the deeper they reach. */
    private static void vignette(class_332 g, float w, float h, int rgb, float strength) {
        if (strength < 0.01f) return;
        int bands = 6;
        // Bands reach in at most 24% of the smaller screen side.
        float depth = Math.min(w, h) * 0.24f;
        for (int i = 0; i < bands; i++) {
            // Falloff is squared: the outermost band draws at 0.22 of strength and the sixth at
            // 0.22/36. Because every band starts at the edge, the bands overlap there and the
            // stacked tint is strongest at the edge.
            float falloff = 1f - i / (float) bands;
            int c = HudShapes.fade(rgb, strength * 0.22f * falloff * falloff);
            float d = depth * (i + 1) / bands;
            // top, bottom, left, right
            g.method_25294(0, 0, (int) Math.ceil(w), (int) d, c);
            g.method_25294(0, (int) (h - d), (int) Math.ceil(w), (int) Math.ceil(h), c);
            // The side strips run only between d and h - d, so the corners covered by the top and
            // bottom strips are not tinted twice.
            g.method_25294(0, (int) d, (int) d, (int) (h - d), c);
            g.method_25294((int) (w - d), (int) d, (int) Math.ceil(w), (int) (h - d), c);
        }
    }

    private static class_2583 face(boolean bold, float density, float scale) {
        // Bold text uses UI_BOLD and other text SERIF; in both cases the style is picked from
        // density times scale.
        return GhoulHud.pick(bold ? GhoulHud.UI_BOLD : GhoulHud.SERIF, density * scale);
    }

    /** Width of a line drawn letter by letter, with {@code track} added between letters. */
    private static float trackedWidth(class_327 font, String s, float scale, float track, float density, boolean bold) {
        class_2583 st = face(bold, density, scale);
        float w = 0;
        for (int i = 0; i < s.length(); i++)
            w += font.method_27525(class_2561.method_43470(String.valueOf(s.charAt(i))).method_27696(st)) * scale + (i > 0 ? track : 0);
        return w;
    }

    private static void spaced(class_332 g, class_327 font, String s, float cx, float y, float scale, float track,
                               float density, boolean bold, int color) {
        class_2583 st = face(bold, density, scale);
        float x = cx - trackedWidth(font, s, scale, track, density, bold) / 2f;
        for (int i = 0; i < s.length(); i++) {
            class_2561 c = class_2561.method_43470(String.valueOf(s.charAt(i))).method_27696(st);
            GhoulHud.lettered(g, font, c, snap(x, density), snap(y, density), scale, color);
            x += font.method_27525(c) * scale + track;
        }
    }

    /**
     * Rounds to whole device pixels; with density 3, v=10.2 becomes round(30.6)/3 = 31/3 ≈ 10.333.
     */
    private static float snap(float v, float density) { return Math.round(v * density) / density; }

    private static float smooth(float x) {
        x = class_3532.method_15363(x, 0f, 1f);
        // Smoothstep on the clamped input; x=0.25 gives 0.0625 × 2.5 = 0.15625.
        return x * x * (3f - 2f * x);
    }
}
