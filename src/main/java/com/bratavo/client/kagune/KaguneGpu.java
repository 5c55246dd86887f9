/*
 * Loads the kagune models at each resource reload and draws them, either through KagunePlain or
 * directly with the kagune core shader. load reads every .kgm model in the bratavo namespace,
 * keeps five processor-side levels and a player level per name, uploads three graphics-card levels
 * in fancy mode, and records which skin, glow and crack textures exist. warm spreads mesh
 * preparation and image reads across frames, and smooth registers each texture with hand-built
 * Lanczos mip levels the first time it is asked for. At draw time painter picks the plain painter
 * or the shared GPU Painter, whose Draw records are queued during the entity pass and drawn by
 * flush through a multisampled layer laid over the screen, and are drawn at once elsewhere. All
 * state is static and load only runs through the reload listener that init registers, so init must
 * run before anything is filled.
 */
package com.bratavo.client.kagune;

import com.bratavo.BrataVo;
import com.bratavo.client.Perf;
import com.bratavo.ghoul.KaguneConfig;
import com.mojang.blaze3d.platform.GlStateManager;
import com.mojang.blaze3d.systems.RenderSystem;

import java.io.IOException;
import java.io.InputStream;
import java.nio.ByteBuffer;
import java.nio.FloatBuffer;
import java.nio.IntBuffer;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.CompletableFuture;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.fabricmc.fabric.api.client.rendering.v1.CoreShaderRegistrationCallback;
import net.fabricmc.fabric.api.client.rendering.v1.WorldRenderEvents;
import net.fabricmc.fabric.api.resource.ResourceManagerHelper;
import net.fabricmc.fabric.api.resource.SimpleSynchronousResourceReloadListener;
import net.minecraft.class_1011;
import net.minecraft.class_1044;
import net.minecraft.class_1049;
import net.minecraft.class_156;
import net.minecraft.class_278;
import net.minecraft.class_286;
import net.minecraft.class_287;
import net.minecraft.class_289;
import net.minecraft.class_290;
import net.minecraft.class_291;
import net.minecraft.class_293;
import net.minecraft.class_2960;
import net.minecraft.class_310;
import net.minecraft.class_3264;
import net.minecraft.class_3298;
import net.minecraft.class_3300;
import net.minecraft.class_4587;
import net.minecraft.class_4597;
import net.minecraft.class_5944;
import net.minecraft.class_757;
import net.minecraft.class_765;
import net.minecraft.class_8251;
import net.minecraft.class_9799;

import org.joml.Matrix4f;
import org.joml.Matrix4fStack;
import org.joml.Vector3f;
import org.lwjgl.opengl.EXTTextureFilterAnisotropic;
import org.lwjgl.opengl.GL;
import org.lwjgl.opengl.GL11;
import org.lwjgl.opengl.GL12;
import org.lwjgl.opengl.GL14;
import org.lwjgl.opengl.GL20;
import org.lwjgl.opengl.GL30;
import org.lwjgl.system.MemoryUtil;

/**
 * Draws the kagunes on the graphics card, one call per piece from buffers uploaded at load, and
 * keeps the plain level-of-detail meshes and textures the processor-side painter draws from.
 */
@Environment(EnvType.CLIENT)
public final class KaguneGpu {
    /**
     * Bound to texture unit 0 by begin for every GPU draw; detail() builds its mip levels once per
     * load.
     */
    private static final class_2960 DETAIL = BrataVo.id("textures/entity/kagune/detail.png");
    /**
     * Lower bound on the value from class_765.method_24186 for living entities, so with a raw
     * value of 2 a living kagune is drawn at 6; corpses skip the floor.
     */
    private static final int MIN_BLOCK_LIGHT = 6;

    /**
     * Set by the core shader registration callback in init; while it is null, Painter.next and
     * flush draw nothing.
     */
    private static class_5944 shader;

    /**
     * Three GPU levels per model name, filled only in fancy mode, so Painter.next returns no draw
     * for any model that is not listed here.
     */
    private static final Map<String, class_291[]> MODELS = new HashMap<>();

    /**
     * Five processor-side levels per model name; its keys also decide has(), the variant search
     * and the loaded-model count logged by load.
     */
    private static final Map<String, KaguneMesh.Lod[]> PLAIN = new HashMap<>();
    /**
     * One shared plain painter, reset by each call to its begin.
     */
    private static final KagunePlain PLAIN_PAINTER = new KagunePlain();

    private static final Map<String, class_2960> SKINS = new HashMap<>();
    /**
     * Returns null when the model has no skin image, since smooth passes null straight through.
     */
    static class_2960 skin(String model) {
        return smooth(SKINS.get(model));
    }

    /** The kagunes that ship their own UV. */
    private static final Set<String> OWN_UV = new HashSet<>();
    static boolean ownUv(String model) {
        return OWN_UV.contains(model);
    }

    /** Textures that have already been registered with sharpened mips. */
    private static final Set<class_2960> SMOOTHED = new HashSet<>();

    /**
     * Registers the texture with sharpened mips the first time it is asked for, handing over the
     * image already read in the background if there is one.
     */
    private static class_2960 smooth(class_2960 at) {
        // SMOOTHED.add is false for a texture already registered, so each texture is registered
        // once per load; join waits if its background read is still running.
        if (at != null && SMOOTHED.add(at)) {
            CompletableFuture<class_1011> read = WARM.remove(at);
            // With no read-ahead image, Smooth is given null and reads the file itself.
            class_310.method_1551().method_1531().method_4616(at, new Smooth(at, read != null ? read.join() : null));
        }
        return at;
    }

    /** Texture images being read ahead on a worker thread. */
    private static final Map<class_2960, CompletableFuture<class_1011>> WARM = new HashMap<>();
    private static final Set<String> UNDRAWN = Set.of();

    /**
     * Kinds whose meshes and textures are already queued, so later calls with the same kind add
     * nothing; cleared by load.
     */
    private static final Set<String> WARMED = new HashSet<>();
    /**
     * Levels waiting for prepare(), filled by warm and drained four at a time.
     */
    private static final ArrayDeque<KaguneMesh.Lod> PREPARE = new ArrayDeque<>();

    /** Prepares a few meshes per call, starts reading the textures of the given kinds in the
     * background, and registers up to two textures whose reads have finished. */
    public static void warm(Collection<String> kinds) {
        // At most four levels are prepared per call, so 30 queued levels take eight calls to
        // drain.
        for (int step = 0; step < 4 && !PREPARE.isEmpty(); step++) {
            KaguneMesh.Lod next = PREPARE.poll();
            if (next != null) next.prepare();
        }
        for (String kind : kinds) {
            // A kind already in WARMED is skipped entirely, including its texture reads.
            if (!WARMED.add(kind)) continue;
            for (Map.Entry<String, KaguneMesh.Lod[]> entry : PLAIN.entrySet()) {
                String model = entry.getKey();
                // A kind matches by prefix, so the kind "touka" takes both "touka_wing" and
                // "kakuja_touka_arm_r".
                if (!model.startsWith(kind) && !model.startsWith("kakuja_" + kind)) continue;
                // The player's level goes in ahead of the normal and lit levels of the same model.
                if (HERO.containsKey(model)) PREPARE.add(HERO.get(model));
                for (KaguneMesh.Lod lod : entry.getValue()) PREPARE.add(lod);
                KaguneMesh.Lod[] lit = LIT.get(model);
                if (lit != null) Collections.addAll(PREPARE, lit);
            }
            class_3300 manager = class_310.method_1551().method_1478();
            for (String model : SKINS.keySet()) {
                if (UNDRAWN.contains(model) || (!model.startsWith(kind) && !model.startsWith("kakuja_" + kind))) continue;
                // Up to six textures per model, the skin, both glows and three crack stages; a
                // texture the model lacks is null and skipped.
                for (class_2960 at : new class_2960[] { SKINS.get(model), GLOWS.get(model), GLOWS_SP.get(model),
                        CRACKS.get(model + "1"), CRACKS.get(model + "2"), CRACKS.get(model + "3") }) {
                    // Textures already registered or already being read are not read again.
                    if (at != null && !SMOOTHED.contains(at) && !WARM.containsKey(at)) WARM.put(at,
                            CompletableFuture.supplyAsync(() -> {
                        try (InputStream in = manager.open(at)) {
                            return class_1011.method_4309(in);
                        } catch (IOException e) {
                            return null;
                        }
                    }, class_156.method_18349()));
                }
            }
        }
        // The ready keys are collected first and registered after the loop, because smooth removes
        // its entry from WARM and must not do so while WARM is being iterated.
        class_2960 ready1 = null, ready2 = null;
        for (Map.Entry<class_2960, CompletableFuture<class_1011>> entry : WARM.entrySet()) {
            if (!entry.getValue().isDone()) continue;
            if (ready1 == null) ready1 = entry.getKey();
            else { ready2 = entry.getKey(); break; }
        }
        // At most two finished reads are registered per call, spreading the upload cost over
        // frames.
        if (ready1 != null) smooth(ready1);
        if (ready2 != null) smooth(ready2);
    }

    /** A texture whose mip levels are rebuilt with a Lanczos filter instead of the default ones. */
    @Environment(EnvType.CLIENT)
    private static final class Smooth extends class_1049 {
        /** An image read ahead of time, used once instead of reading it again. */
        private class_1011 ready;
        /**
         * ready may be null, in which case the first load reads the file as usual.
         */
        Smooth(class_2960 at, class_1011 ready) {
            super(at);
            this.ready = ready;
        }

        @Override
        protected class_1049.class_4006 method_18153(class_3300 manager) {
            // The read-ahead image is handed over once and cleared, so any later reload of this
            // texture reads the file again.
            class_1011 read = ready;
            ready = null;
            return read != null ? new class_1049.class_4006(null, read) : super.method_18153(manager);
        }

        @Override
        public void method_4625(class_3300 manager) throws IOException {
            // The image is loaded by the superclass first; the mip setup below replaces its
            // levels.
            super.method_4625(manager);
            method_23207();
            // Five mip levels, built by hand below.
            GL11.glTexParameteri(3553, GL12.GL_TEXTURE_MAX_LEVEL, 5);
            GL11.glTexParameterf(3553, GL12.GL_TEXTURE_MAX_LOD, 5.0f);
            sharpMips(5);
            // This call goes through the override below, which always passes true and true.
            method_4527(true, true);
            // Anisotropic filtering is only set where the extension exists, at the driver's limit
            // or 16, whichever is lower.
            if (GL.getCapabilities().GL_EXT_texture_filter_anisotropic) {
                float most = GL11.glGetFloat(EXTTextureFilterAnisotropic.GL_MAX_TEXTURE_MAX_ANISOTROPY_EXT);
                GL11.glTexParameterf(3553, EXTTextureFilterAnisotropic.GL_TEXTURE_MAX_ANISOTROPY_EXT, Math.min(16.0f, most));
            }
            // A negative bias makes sampling choose finer mip levels than it otherwise would,
            // keeping distant skins sharper.
            GL11.glTexParameterf(3553, GL14.GL_TEXTURE_LOD_BIAS, -0.6f);
        }

        @Override
        public void method_4527(boolean blur, boolean mipmap) {
            // Always filtered and mipmapped, whatever is asked for.
            super.method_4527(true, true);
        }

        /** Six-tap Lanczos weights for halving an image. */
        private static final float[] LANCZOS = { -0.0647f, 0.1315f, 0.4332f, 0.4332f, 0.1315f,
                -0.0647f };

        /** Reads back the base level and builds each smaller level from the last with a separable
         * Lanczos filter; images under 8x8 get the driver's mipmaps instead. */
        private void sharpMips(int levels) {
            // The internal format of level 0 is reused for every smaller level uploaded below.
            int w = GL11.glGetTexLevelParameteri(3553, 0, GL11.GL_TEXTURE_WIDTH);
            int h = GL11.glGetTexLevelParameteri(3553, 0, GL11.GL_TEXTURE_HEIGHT);
            int format = GL11.glGetTexLevelParameteri(3553, 0, GL11.GL_TEXTURE_INTERNAL_FORMAT);
            // Below 8 on either side the hand-built filter is skipped for the driver's own
            // mipmaps.
            if (w < 8 || h < 8) {
                GL30.glGenerateMipmap(3553);
                return;
            }
            // Four bytes per texel, read back as RGBA.
            ByteBuffer buf = MemoryUtil.memAlloc(w * h * 4);
            try {
                // Packing at 1 keeps rows tight for any width, so texel (x, y) starts at byte (y *
                // w + x) * 4; the finally block restores it to 4.
                GL11.glPixelStorei(GL11.GL_PACK_ALIGNMENT, 1);
                GL11.glGetTexImage(3553, 0, GL11.GL_RGBA, GL11.GL_UNSIGNED_BYTE, buf); // level 0
                float[] img = new float[w * h * 4];
                // Bytes are masked to 0 to 255, since Java bytes are signed.
                for (int i = 0; i < img.length; i++) img[i] = buf.get(i) & 0xFF;
                // Unpack state is reset so each upload below reads tightly packed rows from the
                // start of its buffer.
                GL11.glPixelStorei(GL11.GL_UNPACK_ROW_LENGTH, 0);
                GL11.glPixelStorei(GL11.GL_UNPACK_SKIP_PIXELS, 0);
                GL11.glPixelStorei(GL11.GL_UNPACK_SKIP_ROWS, 0);
                GL11.glPixelStorei(GL11.GL_UNPACK_ALIGNMENT, 1);
                // Each level halves both sides of the one before, so a 256x256 base gives 128, 64,
                // 32, 16 and 8 for five levels. A side that reaches 1 stays 1, and the loop stops
                // early once both sides reach 1.
                for (int level = 1; level <= levels && (w > 1 || h > 1); level++) {
                    // Odd sides round down, so a 5-wide level gives a 2-wide one.
                    int nw = Math.max(1, w / 2);
                    int nh = Math.max(1, h / 2);
                    // Halves only the width; the height is halved by the vertical pass that
                    // follows.
                    float[] half = new float[nw * h * 4]; // horizontal pass, full height
                    for (int y = 0; y < h; y++) {
                        for (int x = 0; x < nw; x++) {
                            for (int t = 0; t < 6; t++) {
                                // Output column x draws on source columns 2x-2 to 2x+3, clamped to
                                // the edge; for x = 0 the taps read columns 0, 0, 0, 1, 2 and 3.
                                int sx = Math.min(w - 1, Math.max(0, 2 * x - 2 + t));
                                // The six weights sum to 1.0, so flat areas keep their value,
                                // while the negative outer taps sharpen edges and can push results
                                // past 0 or 255.
                                float k = LANCZOS[t];
                                int a = (y * w + sx) * 4;
                                int b = (y * nw + x) * 4;
                                half[b] += img[a] * k;
                                half[b + 1] += img[a + 1] * k;
                                half[b + 2] += img[a + 2] * k;
                                half[b + 3] += img[a + 3] * k;
                            }
                        }
                    }
                    // Runs on the half-width rows, so it costs half of what filtering full rows
                    // would.
                    float[] next = new float[nw * nh * 4]; // vertical pass on the reduced rows
                    for (int y = 0; y < nh; y++) {
                        for (int t = 0; t < 6; t++) {
                            // The same tap pattern as the horizontal pass, taken over rows and
                            // clamped to the top and bottom edges.
                            int sy = Math.min(h - 1, Math.max(0, 2 * y - 2 + t));
                            float k = LANCZOS[t];
                            int row = sy * nw * 4;
                            int out = y * nw * 4;
                            // Each tap adds a whole weighted row, all four channels of every
                            // column at once.
                            for (int i = 0; i < nw * 4; i++) next[out + i] += half[row + i] * k;
                        }
                    }
                    ByteBuffer up = MemoryUtil.memAlloc(nw * nh * 4);
                    try {
                        for (int i = 0; i < next.length; i++) {
                            // Values are clamped to 0 to 255 to undo the overshoot of the negative
                            // taps, and the clamped value is stored back so the next level is
                            // built from what was uploaded.
                            float c = next[i] < 0 ? 0 : next[i] > 255 ? 255 : next[i];
                            next[i] = c;
                            up.put(i, (byte) Math.round(c));
                        }
                        // Each level is uploaded at its own size with the base's internal format.
                        GL11.glTexImage2D(3553, level, format, nw, nh, 0, GL11.GL_RGBA,
                                GL11.GL_UNSIGNED_BYTE, up);
                    } finally {
                        MemoryUtil.memFree(up);
                    }
                    // The next level is filtered from this one, not from the base.
                    img = next;
                    w = nw;
                    h = nh;
                }
            } finally {
                // Only the pack alignment is put back to 4 here; the unpack settings stay as set
                // above.
                GL11.glPixelStorei(GL11.GL_PACK_ALIGNMENT, 4);
                MemoryUtil.memFree(buf);
            }
        }
    }
    /**
     * Glow textures by model, set only for models that are not matte and have a glow image.
     */
    private static final Map<String, class_2960> GLOWS = new HashMap<>();
    /**
     * Glow textures used while a shader pack is active, only set where GLOWS is set too.
     */
    private static final Map<String, class_2960> GLOWS_SP = new HashMap<>();
    static class_2960 glow(String model) {
        return smooth(GLOWS.get(model));
    }
    static class_2960 glowUnderPack(String model) {
        return smooth(GLOWS_SP.get(model));
    }

    /** Crack textures, keyed by model name followed by the stage 1 to 3. */
    private static final Map<String, class_2960> CRACKS = new HashMap<>();
    /**
     * The key is the name with the stage appended, so stage 2 of "x" looks up "x2".
     */
    static class_2960 crack(String model, int stage) {
        return smooth(CRACKS.get(model + stage));
    }
    /**
     * Reset by load so the detail texture's mip setup is redone after a reload.
     */
    private static boolean detailReady;

    /** Multisample count of the smoothed layer. */
    private static final int SAMPLES = 4;
    /** Bone frames handed to the shader's {@code Frames} uniform. */
    private static int framesProgram = -1;
    /**
     * Cached against framesProgram so the uniform location is only looked up when the program id
     * changes.
     */
    private static int framesLocation = -1;
    /**
     * 384 floats off the Java heap, matching the size of Draw.frames.
     */
    private static final FloatBuffer FRAMES = MemoryUtil.memAllocFloat(8 * 3 * 16);

    /**
     * Registers the shader, the reload listener and the per-frame hooks.
     */
    public static void init() {
        ShaderPacks.pbrMaps(Smooth.class);
        // The shader's vertex format is the same class_290.field_1580 that upload writes vertices
        // in.
        CoreShaderRegistrationCallback.EVENT.register((context) -> context.register(
                BrataVo.id("kagune"), class_290.field_1580, (loaded) -> shader = loaded));
        ResourceManagerHelper.get(class_3264.field_14188).registerReloadListener(new SimpleSynchronousResourceReloadListener() {
            @Override
            public class_2960 getFabricId() {
                return BrataVo.id("kagune_models");
            }

            @Override
            public void method_14491(class_3300 manager) {
                // Runs at each resource reload and rebuilds every table below from scratch.
                KaguneGpu.load(manager);
            }
        });
        WorldRenderEvents.START.register((context) -> {
            // Each frame starts with KagunePlain.spent at zero and one more frame counted in Perf.
            KagunePlain.spent = 0;
            Perf.frames++;
            Perf.hitch();
        });
        // Draws made during the entity pass are queued and flushed together once it ends.
        WorldRenderEvents.BEFORE_ENTITIES.register((context) -> {inWorld = true; queued = 0;});
        // inWorld is cleared before flush, so nothing drawn during the flush is queued again.
        WorldRenderEvents.AFTER_ENTITIES.register((context) -> {inWorld = false; flush();});
        // Draws still queued at the end of the frame are dropped rather than carried into the next
        // one.
        WorldRenderEvents.END.register((context) -> {inWorld = false; queued = 0;});
    }

    /**
     * Order matters: old buffers are closed and all tables emptied before any model is read.
     */
    private static void load(class_3300 manager) {
        // Each buffer array is closed once, even if it were stored under several names.
        Set<class_291[]> loaded = Collections.newSetFromMap(new IdentityHashMap<>());
        // An identity set, so an array held under two names is closed only once.
        loaded.addAll(MODELS.values());
        for (class_291[] lods : loaded) for (class_291 buffer : lods) buffer.close();
        MODELS.clear();
        PLAIN.clear();
        VARIANTS.clear();
        LIT.clear();
        HERO.clear();
        HERO_LIT.clear();
        SKINS.clear();
        OWN_UV.clear();
        // Emptying SMOOTHED makes each texture register again the next time it is asked for.
        SMOOTHED.clear();
        // Images still being read ahead are closed once they arrive.
        for (CompletableFuture<class_1011> read : WARM.values()) {
            // thenAccept runs when a read arrives, or at once for one already done.
            read.thenAccept(image -> {if (image != null) image.close();});
        }
        WARM.clear();
        WARMED.clear();
        PREPARE.clear();
        TARGETS.clear();
        GLOWS.clear();
        GLOWS_SP.clear();
        CRACKS.clear();
        detailReady = false;
        framesProgram = -1; // the shader may have been rebuilt

        // Loaded ahead of the models because budget consults KaguneMount.budget for each one.
        KaguneMount.load(manager);

        // Lists every resource under kagune ending in .kgm.
        for (Map.Entry<class_2960, class_3298> entry : manager.method_14488("kagune",
                (found) -> found.method_12832().endsWith(".kgm")).entrySet()) {
            class_2960 id = entry.getKey();
            // Only models in the bratavo namespace are loaded.
            if (!id.method_12836().equals("bratavo")) continue;
            String path = id.method_12832();
            // The name is the file name without folders or extension, so
            // "kagune/touka/touka_wing.kgm" becomes "touka_wing"; two files with the same name in
            // different folders overwrite each other.
            String name = path.substring(path.lastIndexOf('/') + 1, path.length() - ".kgm".length());
            try (InputStream in = entry.getValue().method_14482()) {
                KaguneMesh mesh = KaguneMesh.read(in);
                // Ukaku wings also hand a 56-point cloud of their shape to KaguneHits.
                if (KaguneModels.isUkakuWing(name)) KaguneHits.shape(name, mesh.cloud(56));
                // A rigid kakuja mesh is rigged to the body part taken from its name, and its
                // targets are kept for kakujaTargets.
                if (name.startsWith("kakuja_") && mesh.rigid) {
                    mesh.autoRig(kakujaPart(name));
                    TARGETS.put(name, mesh.targets());
                }
                KaguneMesh.Lod full = mesh.lods[0];
                int budget = budget(name);
                // The far fraction comes from the configuration at load time, so changing it takes
                // effect at the next reload.
                float far = KaguneConfig.get().render.farFraction;
                boolean wholeNear = false;
                // bareLast only applies when the mesh has at least two levels.
                boolean bareLast = KaguneModels.bareLast(name) && mesh.lods.length > 1;
                // With bareLast the last level is excluded, so a mesh with four levels keeps
                // levels up to 2, otherwise up to 3.
                int keepMax = bareLast ? mesh.lods.length - 2 : mesh.lods.length - 1;
                // The graphics-card levels are only uploaded in fancy mode.
                if (ShaderPacks.fancy()) {
                    KaguneMesh.Lod[] gpuLods;
                    // Loose meshes pick pieces to fit each budget; with a budget of 10000 and a
                    // far fraction of 0.25 the three levels aim at 10000, 7000 and 2500 triangles.
                    if (mesh.loose()) {
                        gpuLods = new KaguneMesh.Lod[] {
                                mesh.pickKeep(budget, keepMax).solid(),
                                mesh.pickKeep(wholeNear ? budget : budget * 7 / 10, keepMax).solid(),
                                mesh.pickKeep(wholeNear ? budget : Math.round(budget * far), keepMax).solid() };
                    } else if (mesh.lods.length > 1) {
                        KaguneMesh.Lod lod0 = mesh.lods[0],
                        lod1 = mesh.lods[1], lodLast = mesh.lods[mesh.lods.length - 1];
                        gpuLods = new KaguneMesh.Lod[] { lod0.solid(),
                                lod1.within(budget * 7 / 10).solid(),
                                lodLast.within(Math.round(budget * far)).withoutFine().solid() };
                    } else {
                        gpuLods = new KaguneMesh.Lod[] { full.within(budget).solid(),
                                full.within(budget * 7 / 10).solid(),
                                full.within(Math.round(budget * far)).withoutFine().solid() };
                    }
                    class_291[] lods = new class_291[gpuLods.length];
                    // One uploaded class_291 per GPU level, stored under the model name.
                    for (int i = 0; i < lods.length; i++) lods[i] = upload(gpuLods[i]);
                    MODELS.put(name, lods);
                }
                // Five plain levels; with a budget of 10000 and a far fraction of 0.25 a loose
                // mesh aims at 10000, 7000, 5000, 2500 and 875 triangles.
                if (mesh.loose()) {
                    PLAIN.put(name, new KaguneMesh.Lod[] {
                            mesh.pickKeep(budget, keepMax).solid(),
                            mesh.pickKeep(wholeNear ? budget : budget * 7 / 10, keepMax).solid(),
                            mesh.pickKeep(wholeNear ? budget : budget / 2, keepMax).solid(),
                            mesh.pickKeep(wholeNear ? budget : Math.round(budget * far), keepMax).solid(),
                            mesh.pick(wholeNear ? budget : Math.round(budget * far * 0.35f)).solid() });
                } else if (mesh.lods.length > 1) {
                    // Missing levels fall back to the one before, and a bareLast model reuses
                    // level 1 in place of level 2.
                    KaguneMesh.Lod lod0 = mesh.lods[0],
                    lod1 = mesh.lods.length > 1 ? mesh.lods[1] : lod0,
                    lod2 = mesh.lods.length > 2 && !KaguneModels.bareLast(name)
                            ? mesh.lods[2] : lod1,
                    lodLast = mesh.lods[mesh.lods.length - 1];
                    // The fourth level comes from level 2 instead of the last one when the last
                    // level is bare.
                    PLAIN.put(name, new KaguneMesh.Lod[] { lod0.within(budget).solid(),
                            lod1.within(budget * 7 / 10).solid(),
                            lod2.within(budget / 2).solid(),
                            (KaguneModels.bareLast(name) ? lod2
                                    : mesh.lods[mesh.lods.length - 1])
                                    .within(Math.round(budget * far)).withoutFine().solid(),
                            lodLast.within(Math.round(budget * far * 0.35f)).withoutFine().solid() });
                } else {
                    PLAIN.put(name, new KaguneMesh.Lod[] { full.within(budget).solid(),
                            full.within(budget * 7 / 10).solid(),
                            full.within(budget / 2).solid(),
                            full.within(Math.round(budget * far)).withoutFine().solid(),
                            full.within(Math.round(budget * far * 0.35f)).withoutFine().solid() });
                }
                // The player's own level: twice the budget, except for kakujas.
                int heroBudget = name.startsWith("kakuja_") ? budget : budget * 2;
                // With a budget of 9000 a normal piece gets 18000 triangles here, while a kakuja
                // stays at 9000.
                HERO.put(name, (mesh.loose() ? mesh.pick(heroBudget) : full.within(heroBudget)).solid());

                // All textures but the cracks are found by the painted skin name; cracks use the
                // model's own name.
                String painted = KaguneModels.paintedSkin(name);
                class_2960 skin = BrataVo.id("textures/entity/kagune/" + painted + ".png");
                // Only textures that exist in the resources are recorded, so lookups for missing
                // ones return null.
                if (manager.method_14486(skin).isPresent()) SKINS.put(name, skin);
                if (mesh.ownUv) OWN_UV.add(name);
                for (int stage = 1; stage <= 3; stage++) {
                    class_2960 crack = BrataVo.id("textures/entity/kagune/" + name + "_crack" + stage
                            + ".png");
                    if (manager.method_14486(crack).isPresent()) CRACKS.put(name + stage, crack);
                }
                class_2960 glow = BrataVo.id("textures/entity/kagune/" + painted + "_glow.png");
                // A matte model gets no glow, no pack glow and no lit levels, even when the image
                // exists.
                if (manager.method_14486(glow).isPresent() && !KaguneModels.isMatte(name)) {
                    GLOWS.put(name, glow);
                    class_2960 sp = BrataVo.id("textures/entity/kagune/" + painted + "_glow_sp.png");
                    if (manager.method_14486(sp).isPresent()) GLOWS_SP.put(name, sp);
                    // The lit levels are cut from the same five plain levels, and the player's lit
                    // level from HERO.
                    LIT.put(name, lit(manager, glow, PLAIN.get(name), mesh.ownUv));
                    HERO_LIT.put(name, lit(manager, glow, new KaguneMesh.Lod[] { HERO.get(name) }, mesh.ownUv)[0]);
                }
            } catch (IOException | RuntimeException e) {
                // One broken model is logged and skipped; the rest still load.
                BrataVo.LOGGER.error("Could not load kagune model {}", id, e);
            }
        }
        // Counts the models that loaded, since a failed model never reaches PLAIN.
        BrataVo.LOGGER.info("Loaded {} kagune models", PLAIN.size());
    }

    /** Uploads a level as a quad vertex buffer in the kagune shader's vertex format. */
    private static class_291 upload(KaguneMesh.Lod lod) {
        // Sized for four vertices per quad; the Math.max keeps an empty level from asking for zero
        // bytes.
        try (class_9799 bytes = new class_9799(Math.max(1, lod.quadCount()) * 4
                * class_290.field_1580.method_1362())) {
            class_287 builder = new class_287(bytes, class_293.class_5596.field_27382,
                    class_290.field_1580);
            // Every vertex the level emits is written in the class_290.field_1580 format the
            // shader is registered with, so the two must change together.
            lod.emit((x, y, z, red, green, blue, open, u, v, glow, gloss, stage, hard, nx, ny, nz, around) ->
                    builder.method_22912(x, y, z).method_1336(red, green, blue, open)
                    .method_22913(u, v).method_60796(glow, gloss)
                    .method_22921(stage, hard).method_22914(nx, ny, nz));
            // The class_9799 is closed when the try block ends, after the built data has been
            // handed to the new buffer.
            class_291 buffer = new class_291(class_291.class_8555.field_44793);
            buffer.method_1353();
            buffer.method_1352(builder.method_60800());
            class_291.method_1354();
            return buffer;
        }
    }

    /** The detail texture, set up once as a repeating, trilinear-filtered mipmapped texture. */
    private static int detail() {
        // Looked up on each call; only the first call after a load changes its settings.
        class_1044 texture = class_310.method_1551().method_1531().method_4619(DETAIL);
        // The mip levels are generated once here; detailReady is cleared by load so a reloaded
        // texture is set up again.
        if (!detailReady) {
            texture.method_23207();
            GL11.glTexParameteri(3553, GL12.GL_TEXTURE_MAX_LEVEL, 6);
            GL11.glTexParameterf(3553, GL12.GL_TEXTURE_MAX_LOD, 6.0f);
            GL30.glGenerateMipmap(3553);
            GL11.glTexParameteri(3553, GL11.GL_TEXTURE_MIN_FILTER, GL11.GL_LINEAR_MIPMAP_LINEAR);
            GL11.glTexParameteri(3553, GL11.GL_TEXTURE_MAG_FILTER, GL11.GL_LINEAR);
            GL11.glTexParameteri(3553, GL11.GL_TEXTURE_WRAP_S, GL11.GL_REPEAT);
            GL11.glTexParameteri(3553, GL11.GL_TEXTURE_WRAP_T, GL11.GL_REPEAT);
            detailReady = true;
        }
        // The id returned is bound to unit 0 by begin.
        return texture.method_4624();
    }

    public static KaguneRig.Painter painter(class_4587.class_4665 pose, class_4597 buffers, int light,
            int overlay, boolean alive) {
        // The short form treats the piece as not jointed.
        return painter(pose, buffers, light, overlay, alive, false);
    }

    /** Jointed pieces, and everything while a shader pack is active, go through the plain
     * painter; the rest are drawn on the graphics card. */
    public static KaguneRig.Painter painter(class_4587.class_4665 pose, class_4597 buffers, int light,
            int overlay, boolean alive, boolean jointed) {
        // A null buffer source always takes the GPU path, even for jointed pieces or with a shader
        // pack on.
        if (buffers != null && (jointed || ShaderPacks.active())) {
            // Living kagunes get the MIN_BLOCK_LIGHT floor; corpses keep their raw value.
            int block = alive ? Math.max(class_765.method_24186(light), MIN_BLOCK_LIGHT)
                    : class_765.method_24186(light);
            // The point (0, 0.7, 0) is carried through the pose, and its length is its distance
            // from the view origin, the same measure the GPU painter uses for its level.
            float distance = pose.method_23761().transformPosition(WHERE.set(0, 0.7f, 0)).length();
            return PLAIN_PAINTER.begin(pose, buffers, block, class_765.method_24187(light),
                    overlay, distance, ShaderPacks.shadowPass());
        }
        // The GPU painter always applies the floor, so a corpse's raw value is put back just
        // after.
        var painter = painter(pose, light, overlay);
        if (!alive) PAINTER.block = class_765.method_24186(light); // no minimum light on a corpse
        return painter;
    }

    private static final Map<String, String[]> VARIANTS = new HashMap<>();

    /** Picks between a model and its {@code _v1}, {@code _v2}, ... variants. */
    static String variant(String model, int c) {
        // Built once per model and cached until the next load clears VARIANTS.
        String[] all = VARIANTS.computeIfAbsent(model, m -> {
            List<String> found = new ArrayList<>(List.of(m));
            // The search stops at the first missing number, so with _v1 and _v3 present only _v1
            // is found.
            for (int k = 1; PLAIN.containsKey(m + "_v" + k); k++) found.add(m + "_v" + k);
            return found.toArray(String[]::new);
        });
        // Java's % keeps the sign of c, so only a non-negative c gives a valid index; with two
        // variants, c = 7 picks index 1, the _v1 model.
        return all[c % all.length];
    }

    /** A negative {@code level} asks for the player's own level. */
    static KaguneMesh.Lod plain(String model, int level) {
        // A model without a player level falls back to level 0.
        if (level < 0) {
            KaguneMesh.Lod whole = HERO.get(model);
            return whole != null ? whole : plain(model, 0);
        }
        KaguneMesh.Lod[] lods = PLAIN.get(model);
        // Levels past the last are clamped, so level 9 of a five-level model gives level 4; an
        // unknown model gives null.
        return lods == null ? null : lods[Math.min(level, lods.length - 1)];
    }
    static KaguneMesh.Lod lit(String model, int level) {
        // The player's lit level is used only when the model has a player level at all; otherwise
        // level 0 of LIT.
        if (level < 0) return HERO.containsKey(model) ? HERO_LIT.get(model) : lit(model, 0);
        KaguneMesh.Lod[] lods = LIT.get(model);
        return lods == null ? null : lods[Math.min(level, lods.length - 1)];
    }

    /**
     * Lit levels, only for models with a glow that are not matte.
     */
    private static final Map<String, KaguneMesh.Lod[]> LIT = new HashMap<>();
    /**
     * The player's own level per model, set for every model that loads.
     */
    private static final Map<String, KaguneMesh.Lod> HERO = new HashMap<>();
    private static final Map<String, KaguneMesh.Lod> HERO_LIT = new HashMap<>();

    /**
     * The triangle budget of a model: the mount's preset if it has one, else a fixed number for
     * kakujas and the larger pieces, else the configured number for its kind.
     */
    public static int budget(String model) {
        // A positive preset from the mount always wins over the rules below.
        int preset = KaguneMount.budget(model, ShaderPacks.fancy());
        if (preset > 0) return preset;
        KaguneConfig.Render render = KaguneConfig.get().render;
        // The checks run in order, so the longer kakuja prefixes must stay ahead of the plain
        // "kakuja_" case; "kakuja_yamori_arm_r" gets 14000, "kakuja_eto_head" 12500.
        if (model.startsWith("kakuja_nishiki")) return 7000;
        if (model.startsWith("kakuja_yamori_")) return 14000;
        if (model.startsWith("kakuja_touka_"))  return 9000;
        if (model.startsWith("kakuja_ayato_"))  return 22500;
        if (model.startsWith("kakuja_kaneki_")) return 16800;
        if (model.startsWith("kakuja_"))        return 12500;
        if (model.equals("nishiki_kakuja")) return 7000;
        if (model.startsWith("yamori_feathers_")) return 7700;
        if (KaguneModels.isUkakuWing(model)) return 23000;
        // The remaining kinds take their counts from the configuration.
        if (model.endsWith("_root")) return render.rootTriangles;
        if (model.contains("_feather")) return render.featherTriangles;
        if (model.endsWith("_arm"))  return render.armTriangles;
        if (model.startsWith("kaneki")) return render.rinkakuTriangles;
        return render.limbTriangles;
    }

    /**
     * The rig targets of each auto-rigged kakuja piece, keyed by model name.
     */
    private static final Map<String, int[]> TARGETS = new HashMap<>();
    /**
     * crowd, hero and firstPerson are read by the GPU painter when it picks a level.
     */
    public static boolean crowd;
    public static boolean hero;
    public static boolean firstPerson;
    public static boolean kakuja;

    /** Uniforms looked up once per shader program. */
    private static class_5944 cachedUniformProgram;
    private static class_278 uPoseMat;
    private static class_278 uLimb;
    private static class_278 uLit;
    private static class_278 uGlow;
    private static class_278 uTint;
    private static class_278 uSkin;
    private static class_278 uScene;

    /**
     * True for any model that loaded, whatever the mode.
     */
    public static boolean has(String model) {
        return PLAIN.containsKey(model);
    }

    /** The body part a kakuja piece belongs to, from the end of its name. */
    static String kakujaPart(String model) {
        // Only these six endings are recognised; any other kakuja name counts as the head.
        for (String part : new String[] { "arm_r", "arm_l", "leg_r", "leg_l", "body_half", "body_full" }) {
            if (model.endsWith("_" + part)) return part;
        }
        return "head";
    }
    public static int[] kakujaTargets(String model) {
        return TARGETS.get(model);
    }

    /**
     * Gives -1 for a model that did not load.
     */
    public static int nearTriangles(String model) {
        KaguneMesh.Lod[] lods = PLAIN.get(model);
        return lods == null ? -1 : lods[0].triangles();
    }

    /**
     * Keeps only the quads of each level whose texture area touches a lit texel of the glow
     * image; if the glow cannot be read, the levels are returned whole.
     */
    private static KaguneMesh.Lod[] lit(class_3300 manager, class_2960 glow, KaguneMesh.Lod[] levels,
            boolean ownUv) {
        // Both the stream and the image are closed when the method returns, on success or failure.
        try (InputStream in = manager.open(glow); class_1011 image = class_1011.method_4309(in)) {
            int w = image.method_4307(), h = image.method_4323();
            KaguneMesh.Lod[] out = new KaguneMesh.Lod[levels.length];
            for (int l = 0; l < levels.length; l++) {
                KaguneMesh.Lod lod = levels[l];
                // Each quad is kept only when this test returns true.
                out[l] = lod.only((corner0, corner1, corner2, corner3) -> {
                    // The bounds start reversed so the first corner sets them.
                    float u0 = Float.MAX_VALUE, u1 = -Float.MAX_VALUE, v0 = Float.MAX_VALUE, v1 = -Float.MAX_VALUE;
                    for (int vertex : new int[] { corner0, corner1, corner2, corner3 }) {
                        int around = lod.around(vertex);
                        // A corner with around equal to 0 has no place in the shared projection,
                        // so such quads are dropped unless the model has its own UV.
                        if (around == 0 && !ownUv) return false;
                        // Own UVs where the model has them, the shared skin projection otherwise.
                        float u = ownUv ? lod.u(vertex) : KagunePlain.skinU(lod.along(vertex));
                        float v = ownUv ? lod.v(vertex) : KagunePlain.skinV(around);
                        u0 = Math.min(u0, u); u1 = Math.max(u1, u);
                        v0 = Math.min(v0, v); v1 = Math.max(v1, v);
                    }
                    // The texel rectangle of the quad, one texel wider on each side.
                    int x0 = Math.max(0, (int) (u0 * w) - 1), x1 = Math.min(w - 1, (int) (u1 * w) + 1);
                    // With u from 0.25 to 0.30 on a 64-wide image, columns 15 to 20 are checked.
                    int y0 = Math.max(0, (int) (v0 * h) - 1), y1 = Math.min(h - 1, (int) (v1 * h) + 1);
                    for (int y = y0; y <= y1; y++) for (int x = x0; x <= x1; x++) {
                        int abgr = image.method_4315(x, y);
                        // Texels whose three low bytes are all 12 or under are skipped, whatever
                        // their top byte.
                        if (Math.max(abgr & 255, Math.max(abgr >> 8 & 255, abgr >> 16 & 255)) <= 12) continue;
                        // A texel counts as lit once its top byte is also above 12; one such texel
                        // keeps the whole quad.
                        if (abgr >>> 24 > 12) return true;
                    }
                    // A quad whose rectangle holds no lit texel is left out of the lit level.
                    return false;
                });
            }
            return out;
        } catch (IOException | RuntimeException e) {
            BrataVo.LOGGER.warn("Could not read the veins of {}: drawing them whole", glow, e);
            // On failure every level is kept whole, so the glow is still drawn, just over all
            // quads.
            return levels;
        }
    }

    /** Sets up the graphics-card painter for one entity, choosing its level by distance. */
    private static KaguneRig.Painter painter(class_4587.class_4665 pose, int light, int overlay) {
        // One shared painter, so each call overwrites the last entity's settings.
        PAINTER.pose.set(pose.method_23761());
        PAINTER.block = Math.max(class_765.method_24186(light), MIN_BLOCK_LIGHT);
        PAINTER.sky = class_765.method_24187(light);
        // The upper 16 bits of overlay below 8 turn the hurt flag on, passed to the shader as 1.
        PAINTER.hurt = (overlay >> 16 & 0xFFFF) < 8 ? 1 : 0; // the red hurt overlay
        float distance = PAINTER.pose.transformPosition(WHERE.set(0, 0.7f, 0)).length();
        // Under 16 gives level 0, under 44 level 1, else level 2; a piece at 30 takes level 1.
        PAINTER.lod = distance < 16 ? 0 : distance < 44 ? 1 : 2;
        // In a crowd every piece from 6 on drops one more level, capped at 2, so one at 20 takes
        // level 2.
        if (crowd) PAINTER.lod = Math.min(PAINTER.lod + (distance < 6 ? 0 : 1), 2);
        // The player's own kagune ignores distance: level 1 in first person, else 0.
        if (hero) PAINTER.lod = firstPerson ? 1 : 0;
        return PAINTER;
    }

    /** Records each piece as a draw; during the entity pass the draws are queued for
     * {@link #flush()}, otherwise they are drawn at once. */
    @Environment(EnvType.CLIENT)
    private static final class Painter implements KaguneRig.Painter {
        /**
         * The pose currently set, copied into each draw.
         */
        final Matrix4f pose = new Matrix4f();
        float block;
        float sky;
        float hurt;
        int lod;

        @Override
        public void pose(class_4587.class_4665 pose) {
            // Later pieces of the same entity are drawn with this new pose.
            this.pose.set(pose.method_23761());
        }

        @Override
        public void limb(String model, LimbFrames frames, float grown, int stage,
                float[] tint, float[] glow, float[] skin) {
            Draw draw = next(model);
            // No draw is made for a model without GPU levels or while the shader is missing.
            if (draw == null) return;
            draw.rigid = false;
            // Only frameCount * 8 floats are copied, so a limb with 48 frames fills all 384.
            draw.frameCount = frames.count;
            System.arraycopy(frames.data, 0, draw.frames, 0, frames.count * 8);
            draw.grown = grown;
            draw.pose.set(this.pose);
            finish(draw, stage, tint, glow, skin);
        }

        @Override
        public void rigid(String model, Matrix4f place, int stage,
                float[] tint, float[] glow, float[] skin) {
            Draw draw = next(model);
            if (draw == null) return;
            draw.rigid = true;
            // Rigid pieces copy no frames; draw() skips the Frames upload for them.
            draw.frameCount = 2;
            draw.grown = 1;
            // The piece's placement is applied on top of the entity pose.
            draw.pose.set(this.pose).mul(place);
            // Touka's wings are drawn slightly darker.
            if (model.startsWith("touka_wing")) {
                // Alpha is kept; the three colour parts are scaled to 93%.
                WING_TINT[0] = tint[0] * 0.93f; WING_TINT[1] = tint[1] * 0.93f;
                WING_TINT[2] = tint[2] * 0.93f; WING_TINT[3] = tint[3];
                tint = WING_TINT;
            }
            finish(draw, stage, tint, glow, skin);
        }

        /**
         * Reused for every wing, which works because finish copies the tint before the next piece.
         */
        private final float[] WING_TINT = new float[4];

        private Draw next(String model) {
            class_291[] lods = MODELS.get(model);
            if (lods == null || shader == null) return null;
            Draw draw;
            // Draws are queued only inside the entity pass while smoothing is still on.
            if (inWorld && smooth) {
                // The queue only grows; Draw records are reused from one frame to the next.
                if (queued == QUEUE.size()) QUEUE.add(new Draw());
                draw = QUEUE.get(queued++);
            } else {
                // Outside the entity pass nothing flushes the queue, so this is drawn at once.
                draw = NOW;
            }
            // Past the last level built, the furthest one is used.
            draw.buffer = lods[Math.min(lod, lods.length - 1)];
            // The buffer is picked from the lod the painter set for this entity.
            return draw;
        }

        private void finish(Draw draw, int stage, float[] tint, float[] glow, float[] skin) {
            draw.stage = stage;
            // Copies the arrays so callers may reuse their own arrays for the next piece.
            System.arraycopy(tint, 0, draw.tint, 0, 4);
            System.arraycopy(glow, 0, draw.glow, 0, 4);
            System.arraycopy(skin, 0, draw.skin, 0, 4);
            draw.block = block;
            draw.sky = sky;
            draw.hurt = hurt;
            // The NOW draw is drawn straight away, with no scene depth texture.
            if (draw == NOW) {
                begin(0);
                draw(draw, 0);
                end();
            }
        }
    }

    /** State shared by every piece of a batch. */
    private static void begin(int sceneDepth) {
        // Sets depth, blending and culling state for the whole batch, before any piece is drawn.
        RenderSystem.enableDepthTest();
        RenderSystem.depthFunc(515);
        RenderSystem.depthMask(true);
        RenderSystem.disableBlend();
        // Both faces are drawn; end turns culling back on.
        RenderSystem.disableCull();
        RenderSystem.setShaderTexture(0, detail());
        // The scene's depth, or 0 when there is none to test against.
        RenderSystem.setShaderTexture(1, sceneDepth);
        // Paired with the method_3315 call in end.
        class_310.method_1551().field_1773.method_22974().method_3316();
    }

    private static void end() {
        class_310.method_1551().field_1773.method_22974().method_3315();
        // Restores the face culling that begin turned off.
        RenderSystem.enableCull();
    }

    /** Sets the per-piece uniforms and draws one piece; {@code hidden} goes to the shader's
     * {@code Scene} uniform. */
    private static void draw(Draw draw, float hidden) {
        class_5944 program = shader;
        // Uniforms are looked up again only when the shader program changes, as after a reload.
        if (program != cachedUniformProgram) {
            cachedUniformProgram = program;
            uPoseMat = program.method_35785("PoseMat");
            uLimb = program.method_35785("Limb");
            uLit = program.method_35785("Lit");
            uGlow = program.method_35785("Glow");
            uTint = program.method_35785("Tint");
            uSkin = program.method_35785("Skin");
            uScene = program.method_35785("Scene");
        }
        uPoseMat.method_1250(draw.pose);
        // Limb packs the frame count, growth, stage and a 1 or 0 rigid flag into one vector.
        uLimb.method_1254(draw.frameCount, draw.grown, draw.stage, draw.rigid ? 1.0f : 0.0f);
        // The last part of Lit is always 0.
        uLit.method_1254(draw.block, draw.sky, draw.hurt, 0.0f);
        uGlow.method_1254(draw.glow[0], draw.glow[1], draw.glow[2], draw.glow[3]);
        uTint.method_1254(draw.tint[0], draw.tint[1], draw.tint[2], draw.tint[3]);
        uSkin.method_1254(draw.skin[0], draw.skin[1], draw.skin[2], draw.skin[3]);
        // Only the first part of Scene carries the hidden value; 1 in the layer pass, 0 otherwise.
        uScene.method_1254(hidden, 0.0f, 0.0f, 0.0f);
        if (!draw.rigid) {
            // The bone frames of a limb go straight to the Frames uniform array.
            int id = program.method_1270();
            // The location is looked up again only when the program id changes.
            if (framesProgram != id) {
                framesProgram = id;
                framesLocation = GL20.glGetUniformLocation(id, "Frames");
            }
            // glUniform4fv acts on the program in use, so it is made current first.
            GlStateManager._glUseProgram(id);
            FRAMES.clear();
            // frameCount * 8 floats, that is two four-float vectors per frame.
            FRAMES.put(draw.frames, 0, draw.frameCount * 8).flip();
            GL20.glUniform4fv(framesLocation, FRAMES);
        }
        // The entity pose is applied on top of the current model-view matrix.
        MODEL_VIEW.set(RenderSystem.getModelViewMatrix()).mul(draw.pose);
        draw.buffer.method_1353();
        // Draws with the combined matrix, the current projection and the kagune shader.
        draw.buffer.method_34427(MODEL_VIEW, RenderSystem.getProjectionMatrix(), program);
        class_291.method_1354();
    }

    /** One piece's buffer, bone frames, uniforms and light. */
    @Environment(EnvType.CLIENT)
    private static final class Draw {
        /**
         * Set by Painter.next from the entity's chosen level.
         */
        class_291 buffer;
        boolean rigid;
        int frameCount;
        /**
         * Room for 48 frames of 8 floats each.
         */
        final float[] frames = new float[384];
        float grown;
        int stage;
        final float[] tint = new float[4];
        final float[] glow = new float[4];
        final float[] skin = new float[4];
        final Matrix4f pose = new Matrix4f();
        float block;
        float sky;
        float hurt;
    }

    /**
     * Grows to the most pieces seen in one entity pass; only the first queued entries are live.
     */
    private static final List<Draw> QUEUE = new ArrayList<>();
    /**
     * Number of live entries in QUEUE, reset by flush and by the frame hooks.
     */
    private static int queued;
    /**
     * The one Draw used outside the entity pass, drawn as soon as it is filled.
     */
    private static final Draw NOW = new Draw();
    /**
     * True only between the start and end of the entity pass.
     */
    private static boolean inWorld;
    /**
     * Turned off for good once the layer fails to build; every draw then goes straight to the
     * screen.
     */
    private static boolean smooth = true;
    /**
     * GL names of the multisampled framebuffer, its colour and depth storage, and the flat
     * framebuffer and texture it resolves into.
     */
    private static int layer;
    private static int layerColour;
    private static int layerDepth;
    private static int flat;
    private static int flatTexture;
    /**
     * The size the layer was built at; a different screen size rebuilds it.
     */
    private static int layerWidth;
    private static int layerHeight;
    /**
     * Scratch matrix reused by every draw.
     */
    private static final Matrix4f MODEL_VIEW = new Matrix4f();
    private static final Matrix4f IDENTITY = new Matrix4f();
    /**
     * Scratch vector for the distance measure of both painters.
     */
    private static final Vector3f WHERE = new Vector3f();
    /**
     * The single GPU painter returned to every entity.
     */
    private static final Painter PAINTER = new Painter();

    /** Draws the queued pieces into a multisampled layer, resolves it to a texture, writes their
     * depth into the screen, then lays the texture over the screen. Without the layer they are
     * drawn straight onto the screen. */
    private static void flush() {
        // An empty queue or missing shader still clears the count.
        if (queued == 0 || shader == null) {
            queued = 0;
            return;
        }
        class_310 mc = class_310.method_1551();
        // The layer is sized to the main framebuffer's width and height.
        int width = mc.method_1522().field_1482, height = mc.method_1522().field_1481;
        // Remembered so the screen can be bound again after drawing into the layer.
        int screen = GlStateManager.getBoundFramebuffer();
        // ensureLayer may have bound other framebuffers before failing, so the screen is bound
        // again before drawing.
        if (!ensureLayer(width, height)) {
            GlStateManager._glBindFramebuffer(GL30.GL_FRAMEBUFFER, screen);
            begin(0);
            for (int i = 0; i < queued; i++) draw(QUEUE.get(i), 0);
            end();
            queued = 0;
            return;
        }
        // The layer starts fully transparent with far depth, so only the pieces show when it is
        // laid over the screen.
        GlStateManager._glBindFramebuffer(GL30.GL_FRAMEBUFFER, layer);
        RenderSystem.clearColor(0, 0, 0, 0);
        RenderSystem.clearDepth(1);
        RenderSystem.clear(GL11.GL_COLOR_BUFFER_BIT | GL11.GL_DEPTH_BUFFER_BIT, class_310.field_1703);
        // The screen's depth goes to unit 1 so the shader can compare against it.
        begin(mc.method_1522().method_30278());
        // Each queued piece is drawn into the layer with the Scene value 1.
        for (int i = 0; i < queued; i++) draw(QUEUE.get(i), 1);
        // Resolve the multisampled colour into the flat texture.
        GlStateManager._glBindFramebuffer(GL30.GL_READ_FRAMEBUFFER, layer);
        GlStateManager._glBindFramebuffer(GL30.GL_DRAW_FRAMEBUFFER, flat);
        // Same size on both sides, so the blit only resolves the samples without scaling.
        GlStateManager._glBlitFrameBuffer(0, 0, width, height, 0, 0, width, height,
                GL11.GL_COLOR_BUFFER_BIT, GL11.GL_NEAREST);
        // Depth only on the screen, so later drawing is hidden behind the pieces.
        GlStateManager._glBindFramebuffer(GL30.GL_FRAMEBUFFER, screen);
        // The second pass writes depth alone, with the Scene value 0.
        RenderSystem.colorMask(false, false, false, false);
        // No scene depth texture is bound for this pass.
        RenderSystem.setShaderTexture(1, 0);
        for (int i = 0; i < queued; i++) draw(QUEUE.get(i), 0);
        RenderSystem.colorMask(true, true, true, true);
        end();
        // Lay the premultiplied layer over the screen as a full-screen quad.
        RenderSystem.disableDepthTest();
        RenderSystem.depthMask(false);
        RenderSystem.enableBlend();
        // ONE and ONE_MINUS_SRC_ALPHA lay a colour already multiplied by its alpha over the
        // screen.
        RenderSystem.blendFunc(GlStateManager.class_4535.ONE, GlStateManager.class_4534.ONE_MINUS_SRC_ALPHA);
        RenderSystem.setShader(class_757::method_34542);
        RenderSystem.setShaderTexture(0, flatTexture);
        RenderSystem.setShaderColor(1, 1, 1, 1);
        Matrix4fStack view = RenderSystem.getModelViewStack();
        view.pushMatrix();
        // An identity model-view and projection let the quad be given directly from -1 to 1 across
        // the screen.
        view.identity();
        RenderSystem.applyModelViewMatrix();
        RenderSystem.backupProjectionMatrix();
        RenderSystem.setProjectionMatrix(IDENTITY, class_8251.field_43361);
        class_287 fill = class_289.method_1348()
                .method_60827(class_293.class_5596.field_27382, class_290.field_1585);
        // The corners map screen corners to texture corners 0 to 1, so each texel lands on its own
        // pixel.
        fill.method_22912(-1, -1, 0).method_22913(0, 0);
        fill.method_22912(1, -1, 0).method_22913(1, 0);
        fill.method_22912(1, 1, 0).method_22913(1, 1);
        fill.method_22912(-1, 1, 0).method_22913(0, 1);
        class_286.method_43433(fill.method_60800());
        // Restores the matrices in the reverse order they were replaced.
        RenderSystem.restoreProjectionMatrix();
        view.popMatrix();
        RenderSystem.applyModelViewMatrix();
        RenderSystem.defaultBlendFunc();
        RenderSystem.disableBlend();
        RenderSystem.depthMask(true);
        RenderSystem.enableDepthTest();
        // The queue is emptied only after the layer is on screen.
        queued = 0;
    }

    /** Makes sure the multisampled layer and its flat texture exist at the screen's size; once
     * they fail to build, smoothing stays off. */
    private static boolean ensureLayer(int width, int height) {
        if (!smooth) return false;
        // An existing layer of the same size is reused.
        if (layer != 0 && width == layerWidth && height == layerHeight) return true;
        // A new size frees the old objects first.
        if (layer != 0) {
            GlStateManager._glDeleteFramebuffers(layer);
            GlStateManager._glDeleteFramebuffers(flat);
            GlStateManager._glDeleteRenderbuffers(layerColour);
            GlStateManager._glDeleteRenderbuffers(layerDepth);
            GlStateManager._deleteTexture(flatTexture);
        }
        layerWidth = width;
        layerHeight = height;
        layer = GlStateManager.glGenFramebuffers();
        GlStateManager._glBindFramebuffer(GL30.GL_FRAMEBUFFER, layer);
        layerColour = GlStateManager.glGenRenderbuffers();
        GlStateManager._glBindRenderbuffer(GL30.GL_RENDERBUFFER, layerColour);
        // Colour and depth are both multisampled at SAMPLES samples.
        GL30.glRenderbufferStorageMultisample(GL30.GL_RENDERBUFFER, SAMPLES, GL11.GL_RGBA8,
                width, height);
        GlStateManager._glFramebufferRenderbuffer(GL30.GL_FRAMEBUFFER, GL30.GL_COLOR_ATTACHMENT0,
                GL30.GL_RENDERBUFFER, layerColour);
        layerDepth = GlStateManager.glGenRenderbuffers();
        GlStateManager._glBindRenderbuffer(GL30.GL_RENDERBUFFER, layerDepth);
        GL30.glRenderbufferStorageMultisample(GL30.GL_RENDERBUFFER, SAMPLES, GL14.GL_DEPTH_COMPONENT24,
                width, height);
        GlStateManager._glFramebufferRenderbuffer(GL30.GL_FRAMEBUFFER, GL30.GL_DEPTH_ATTACHMENT,
                GL30.GL_RENDERBUFFER, layerDepth);
        // Completeness of the multisampled layer, combined below with that of the flat one.
        boolean complete = GlStateManager.glCheckFramebufferStatus(GL30.GL_FRAMEBUFFER)
                == GL30.GL_FRAMEBUFFER_COMPLETE;
        // A single-sampled texture the layer is resolved into, since a multisampled one cannot be sampled.
        flat = GlStateManager.glGenFramebuffers();
        GlStateManager._glBindFramebuffer(GL30.GL_FRAMEBUFFER, flat);
        flatTexture = GlStateManager._genTexture();
        GlStateManager._bindTexture(flatTexture);
        GlStateManager._texImage2D(GL11.GL_TEXTURE_2D, 0, GL11.GL_RGBA8, width, height, 0,
                GL11.GL_RGBA, GL11.GL_UNSIGNED_BYTE, (IntBuffer) null);
        GlStateManager._texParameter(GL11.GL_TEXTURE_2D, GL11.GL_TEXTURE_MIN_FILTER, GL11.GL_NEAREST);
        GlStateManager._texParameter(GL11.GL_TEXTURE_2D, GL11.GL_TEXTURE_MAG_FILTER, GL11.GL_NEAREST);
        GlStateManager._texParameter(GL11.GL_TEXTURE_2D, GL11.GL_TEXTURE_WRAP_S, GL12.GL_CLAMP_TO_EDGE);
        GlStateManager._texParameter(GL11.GL_TEXTURE_2D, GL11.GL_TEXTURE_WRAP_T, GL12.GL_CLAMP_TO_EDGE);
        GlStateManager._glFramebufferTexture2D(GL30.GL_FRAMEBUFFER, GL30.GL_COLOR_ATTACHMENT0,
                GL11.GL_TEXTURE_2D, flatTexture, 0);
        // Both framebuffers must be complete for the layer to be used.
        complete &= GlStateManager.glCheckFramebufferStatus(GL30.GL_FRAMEBUFFER)
                == GL30.GL_FRAMEBUFFER_COMPLETE;
        // A failure is logged once, and smooth stays off for the rest of the session.
        if (!complete) {
            BrataVo.LOGGER.warn("No smoothed layer for the kagune on this graphics card; drawing them unsmoothed");
            smooth = false;
        }
        // The flat framebuffer is left bound, but flush binds the layer straight after.
        return complete;
    }
}
