package com.bratavo.client.mask;

import com.bratavo.client.kagune.KaguneRig;
import com.bratavo.client.kagune.KaguneVisual;
import com.bratavo.entity.GhoulEntity;
import com.bratavo.ghoul.KaguneKind;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;

import org.joml.Matrix4f;

/**
 * Paints the kakuja mask parts through a {@link KaguneRig.Painter}: flesh tint, glow and skin
 * parameters are filled into shared arrays and handed to {@code rigid()}.
 */
@Environment(EnvType.CLIENT)
public final class MaskModels {

    /** Mask names, shared with {@link GhoulEntity#MASKS}. */
    public static final String[] NAMES = GhoulEntity.MASKS;

    /**
     * Never read or written by the shown methods.
     */
    private static final float[] TINT = {1, 1, 1, 1};
    private static final float[] GLOW = new float[4];
    private static final float[] SKIN = new float[4];
    private static final Matrix4f PLACE = new Matrix4f();
    /**
     * Static and persistent: holds the last value from strength() until the next call, even across
     * wearers.
     */
    public static float strength;   // the wearer's flare, from strength(); 0 unless a Yamori kagune

    private MaskModels() {}

    /** Paints the kakuja mask in the host colour. */
    public static void kakuja(int rgb, KaguneRig.Painter r) {
        kakujaPart("kakuja_mask", rgb, r);
    }

    /** Paints one kakuja part: flesh tinted by the host colour, glowing in that colour. */
    public static void kakujaPart(String part, int rgb, KaguneRig.Painter r) {
        // Channels as 0..1. Example: 0xFF8000 gives 1.0, about 0.502 and 0.
        float fr = ((rgb >> 16) & 0xFF) / 255f, fg = ((rgb >> 8) & 0xFF) / 255f, fb = (rgb & 0xFF) / 255f;
        // The floors keep the tint from going black. For 0xFF8000 this gives 1.0, about 0.50 and
        // 0.10.
        FLESH[0] = 0.12f + (fr * 0.88f); FLESH[1] = 0.10f + (fg * 0.80f); FLESH[2] = 0.10f + (fb * 0.80f); FLESH[3] = 1f;
        glow(fr, fg, fb, 1.2f);
        SKIN[0] = 0.9f; SKIN[1] = 0.8f; SKIN[2] = 0.85f;
        // The same static arrays are refilled on every call. SKIN[3] is never written and stays 0.
        r.rigid(part, PLACE, 0, FLESH, GLOW, SKIN);
    }

    /** Captures the wearer's flare before any painting. */
    public static void strength(KaguneVisual vis, float pt) {
        // Must run before kakujaPainted(), which reads the field. A null visual or a non-Yamori
        // kind gives 0.
        strength = (vis != null && vis.kind == KaguneKind.YAMORI) ? vis.flare(pt) : 0f;
    }

    /** Paints a part in plain white flesh, glowing in the host colour and brighter with the flare. */
    public static void kakujaPainted(String part, int rgb, KaguneRig.Painter r) {
        FLESH[0] = 1f; FLESH[1] = 1f; FLESH[2] = 1f; FLESH[3] = 1f;
        // The glow alpha rises with the flare: strength 0 gives 1.0, and strength 1 gives 3.5.
        glow(((rgb >> 16) & 0xFF) / 255f, ((rgb >> 8) & 0xFF) / 255f, (rgb & 0xFF) / 255f, 1f + 2.5f * strength);
        SKIN[0] = 0.7f; SKIN[1] = 0f; SKIN[2] = 0.8f;
        r.rigid(part, PLACE, 0, FLESH, GLOW, SKIN);
    }

    private static void skin(float grain, float tight) { SKIN[0] = grain; SKIN[1] = 0f; SKIN[2] = tight; }
    private static void glow(float r, float g, float b, float alpha) { GLOW[0] = r; GLOW[1] = g; GLOW[2] = b; GLOW[3] = alpha; }

    private static final float[] FLESH = new float[4];
}
