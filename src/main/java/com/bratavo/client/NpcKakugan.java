/*
 * Paints glowing kakugan eyes onto ghoul skins. `face` and the `Glow` layer both go through
 * `eyes`, which bakes each skin at most once. Baking reads the skin's 8x8 face and hat regions and
 * hands the colours to `Kakugan.paint`. It writes the painted pixels back into a copy of the skin,
 * puts the iris pixels into a second transparent image, and registers both as new textures. `on`
 * decides whether the glow layer draws at all, from the client-side kagune visual or the ghoul's
 * own kagune state.
 */
package com.bratavo.client;

import com.bratavo.BrataVo;
import com.bratavo.client.kagune.ClientKagune;
import com.bratavo.client.kagune.KaguneVisual;
import com.bratavo.entity.GhoulEntity;

import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;
import java.util.Optional;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_1011;
import net.minecraft.class_1043;
import net.minecraft.class_1921;
import net.minecraft.class_2960;
import net.minecraft.class_310;
import net.minecraft.class_3298;
import net.minecraft.class_3883;
import net.minecraft.class_3887;
import net.minecraft.class_4587;
import net.minecraft.class_4597;
import net.minecraft.class_4608;
import net.minecraft.class_583;

/**
 * The kakugan on ghoul mobs. The eyes are painted over the face pixels of the
 * ghoul's own skin when it is first seen, and a glow layer draws the red iris on top.
 */
@Environment(EnvType.CLIENT)
public final class NpcKakugan {

    private NpcKakugan() {
    }

    /**
     * True when the visual's eye value passes the 0.5 midpoint or the kagune is out; a ghoul with
     * no client visual falls back to its kagune state alone.
     */
    public static boolean on(GhoulEntity ghoul, float partial) {
        KaguneVisual visual = ClientKagune.get(ghoul.method_5628());
        return visual != null ? visual.eyes(partial) > 0.5F || ghoul.kaguneOut() : ghoul.kaguneOut();
    }

    /* ------------------------------------------------- the baked faces -- */

    @Environment(EnvType.CLIENT)
    private record Eyes(class_2960 face, class_2960 glow) {
    }

    /**
     * Keyed by original skin and also by the baked face id, so a renderer already given the
     * painted face finds the same pair. A failed or missing skin is stored as null and is not
     * retried.
     */
    private static final Map<class_2960, Eyes> EYES = new HashMap<>();
    /**
     * Counter giving each baked pair unique texture ids; it only grows.
     */
    private static int made;

    /**
     * Falls back to the unpainted skin when baking failed, so rendering never loses its texture.
     */
    public static class_2960 face(class_2960 skin) {
        Eyes eyes = eyes(skin);
        return eyes == null ? skin : eyes.face;
    }

    /**
     * `containsKey` rather than a null check on `get`, because null is a cached answer meaning
     * "could not bake".
     */
    private static Eyes eyes(class_2960 skin) {
        if (EYES.containsKey(skin)) {
            return EYES.get(skin);
        }
        Eyes built = null;
        try {
            built = build(skin);
        } catch (Exception exception) {
            BrataVo.LOGGER.warn("Could not paint the kakugan on {}: {}", skin, exception.toString());
        }
        // Stored before returning so exceptions are logged only once per skin.
        EYES.put(skin, built);
        if (built != null) {
            EYES.put(built.face, built);
        }
        return built;
    }

    private static Eyes build(class_2960 skin) throws Exception {
        class_310 mc = class_310.method_1551();
        Optional<class_3298> resource = mc.method_1478().method_14486(skin);
        // An absent resource gives null and is cached like a failure.
        if (resource.isEmpty()) {
            return null;
        }
        class_1011 image;
        try (InputStream in = resource.get().method_14482()) {
            image = class_1011.method_4309(in);
        }
        int scale = 1; // 64x64 skins
        int[][] colour = new int[8][8];
        boolean[][] onHat = new boolean[8][8];
        for (int y = 0; y < 8; y++) {
            for (int x = 0; x < 8; x++) {
                // Face sits at (8..15, 8..15) and its hat overlay at (40..47, 8..15) on a 64x64
                // skin.
                int base = argb(image.method_4315((8 + x) * scale, (8 + y) * scale));
                int hat = argb(image.method_4315((40 + x) * scale, (8 + y) * scale));
                // A hat pixel with alpha above 128 hides the base face, so its colour is painted
                // and written back into the hat layer instead.
                boolean opaqueHat = (hat >>> 24) > 128;
                onHat[y][x] = opaqueHat;
                colour[y][x] = opaqueHat ? hat : base;
            }
        }
        Kakugan.Painted painted = Kakugan.paint(colour, true);

        // Two images: the painted face, and a transparent copy holding only the red
        // iris, which the glow layer draws on top at full brightness.
        class_1011 glow = new class_1011(image.method_4307(), image.method_4323(), true);
        for (int y = 0; y < 8; y++) {
            for (int x = 0; x < 8; x++) {
                int pixel = painted.face()[y][x];
                // Fully transparent painted pixels mean "leave as is", so the skin keeps its
                // original colour there.
                if (pixel >>> 24 == 0) {
                    continue;
                }
                // Writes to whichever layer supplied the colour, keeping a painted hat pixel on
                // the hat.
                int u = (onHat[y][x] ? 40 + x : 8 + x) * scale;
                int v = (8 + y) * scale;
                for (int dy = 0; dy < scale; dy++) {
                    for (int dx = 0; dx < scale; dx++) {
                        image.method_4305(u + dx, v + dy, argb(pixel));
                        if (painted.iris()[y][x]) {
                            glow.method_4305(u + dx, v + dy, argb(-50640));
                        }
                    }
                }
            }
        }

        // Ids are numbered in baking order, e.g. the first skin becomes npc_face_0 and npc_glow_0.
        int id = made++;
        class_2960 faceId = BrataVo.id("kakugan/npc_face_" + id);
        class_2960 glowId = BrataVo.id("kakugan/npc_glow_" + id);
        mc.method_1531().method_4616(faceId, new class_1043(image));
        mc.method_1531().method_4616(glowId, new class_1043(glow));
        return new Eyes(faceId, glowId);
    }

    /**
     * Swaps bytes 0 and 2 and keeps alpha and green, e.g. 0x11223344 becomes 0x11443322. It is its
     * own inverse, so it converts in both directions.
     */
    private static int argb(int rgba) { // swaps red and blue: NativeImage stores ABGR
        return (rgba & 0xFF00FF00) | ((rgba & 0xFF) << 16) | ((rgba >> 16) & 0xFF);
    }

    /* ------------------------------------------------------ the layer -- */

    /** Draws the glowing eyes over the ghoul's face. */
    @Environment(EnvType.CLIENT)
    public static final class Glow<M extends class_583<GhoulEntity>> extends class_3887<GhoulEntity, M> {

        public Glow(class_3883<GhoulEntity, M> parent) {
            super(parent);
        }

        @Override
        public void method_4199(class_4587 poseStack, class_4597 buffers, int light, GhoulEntity ghoul,
                           float limbSwing, float limbSwingAmount, float partialTick, float ageInTicks,
                           float netHeadYaw, float headPitch) {
            // Nothing is drawn when `method_5767()` is true or the eyes are off.
            if (ghoul.method_5767() || !NpcKakugan.on(ghoul, partialTick)) {
                return;
            }
            // May bake on first sight if `face` has not already done so for this texture.
            Eyes eyes = NpcKakugan.eyes(method_23194(ghoul));
            if (eyes == null) {
                return;
            }
            method_17165().method_60879(poseStack,
                    buffers.getBuffer(class_1921.method_23026(eyes.glow)), 15728640,
                    class_4608.field_21444);
        }
    }
}
