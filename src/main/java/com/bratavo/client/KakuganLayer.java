/*
 * Paints kakugan over a player's face as an extra render layer while the setting is on and the
 * kagune's eyes are open. The first time a skin is seen, the 8x8 face (with the hat over it) is
 * sampled, passed to Kakugan.paint, and uploaded as two 8x8 dynamic textures: the painted face and
 * an iris glow mask. Results are cached per skin and eye mode in EYES, and failed builds are
 * throttled by a countdown in WAIT. Each frame draws the face quad faded by eye openness under
 * world light, then the glow quad at full light.
 */
package com.bratavo.client;

import com.bratavo.BrataVo;
import com.bratavo.client.kagune.ClientKagune;
import com.bratavo.client.kagune.KaguneVisual;
import com.bratavo.ghoul.Species;

import java.io.IOException;
import java.io.Reader;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.fabricmc.loader.api.FabricLoader;
import net.minecraft.class_1011;
import net.minecraft.class_1043;
import net.minecraft.class_1044;
import net.minecraft.class_1921;
import net.minecraft.class_2960;
import net.minecraft.class_310;
import net.minecraft.class_3532;
import net.minecraft.class_3883;
import net.minecraft.class_3887;
import net.minecraft.class_4587;
import net.minecraft.class_4588;
import net.minecraft.class_4597;
import net.minecraft.class_4608;
import net.minecraft.class_591;
import net.minecraft.class_742;

import org.lwjgl.opengl.GL11;

/**
 * Draws kakugan over a player's face while their kagune's eyes are open. The
 * eyes are read from the player's skin and cached as generated textures.
 */
@Environment(EnvType.CLIENT)
public class KakuganLayer extends class_3887<class_742, class_591<class_742>> {
    /** Depth of the painted face in head pixels, just in front of the head. */
    private static final float Z = -4.56f;

    /**
     * Off unless {@code kakugan=true} is set in
     * {@code config/bratavo-client.properties}; {@code -Dbratavo.eyes.off=true}
     * turns it off again. Read once at class load.
     */
    private static final boolean SHOWN;

    /** Shift of the painted face, in head pixels, from the same file. */
    private static final float OFFSET_X, OFFSET_Y;

    static {
        // Defaults that stay in place when the file is missing or cannot be read: hidden, with no
        // shift.
        boolean shown = false;
        float x = 0f, y = 0f;
        try {
            Path file = FabricLoader.getInstance().getConfigDir().resolve("bratavo-client.properties");
            if (Files.exists(file)) {
                Properties props = new Properties();
                try (Reader in = Files.newBufferedReader(file)) {
                    props.load(in);
                }
                // trim allows stray spaces. parseBoolean treats anything other than "true", in any
                // case, as false.
                shown = Boolean.parseBoolean(props.getProperty("kakugan", "false").trim());
                // A malformed number throws NumberFormatException, which is caught below. shown
                // keeps the value already read, and any offset not yet parsed stays 0.
                x = Float.parseFloat(props.getProperty("kakugan_offset_x", "0").trim());
                y = Float.parseFloat(props.getProperty("kakugan_offset_y", "0").trim());
            }
        } catch (IOException | RuntimeException e) {
            BrataVo.LOGGER.warn("Could not read the kakugan settings: {}", e.toString());
        }
        // Setting the system property to true turns the layer off whatever the file says.
        SHOWN = shown && !Boolean.getBoolean("bratavo.eyes.off");
        OFFSET_X = x;
        OFFSET_Y = y;
    }

    /** Keyed by skin texture and by whether both eyes are painted. */
    private static final Map<String, Eyes> EYES = new HashMap<>();
    /**
     * Number of calls still to skip for a key whose last build failed.
     */
    private static final Map<String, Integer> WAIT = new HashMap<>();
    /**
     * Only grows, so every built pair gets texture ids not used before.
     */
    private static int made;

    @Environment(EnvType.CLIENT)
    private record Eyes(class_2960 face, class_2960 glow) {}

    public KakuganLayer(class_3883<class_742, class_591<class_742>> parent) {
        super(parent);
    }

    @Override
    public void method_4199(class_4587 poseStack, class_4597 buffers, int light,
                            class_742 player, float limbSwing, float limbSwingAmount,
                            float partialTick, float ageInTicks, float netHeadYaw, float headPitch) {
        if (!SHOWN) return;
        KaguneVisual kagune = ClientKagune.get(player.method_5628());
        // Players with no kagune visual are skipped, as are those for whom method_5767 is true.
        if (kagune == null || player.method_5767()) return;
        // Nothing to draw while the eyes are closed.
        float open = kagune.eyes(partialTick);
        if (open <= 0.01f) return;

        // A one-eyed species passes false: paint leaves x 0..3 empty, and the "#one" key keeps
        // these textures apart from the two-eyed ones for the same skin.
        Eyes eyes = eyes(player.method_52814().comp_1626(), kagune.species != Species.ONE_EYED);
        if (eyes == null) return;
        // For example, open 0.5 gives alpha 127, since the cast truncates 127.5. The clamp holds
        // 0..255 if open goes above 1.
        int alpha = class_3532.method_15340((int) (open * 255.0F), 0, 255);

        poseStack.method_22903();
        // Follow the head.
        method_17165().field_3398.method_22703(poseStack);
        class_4587.class_4665 pose = poseStack.method_23760();
        // The face fades in under world light; the iris glow is fully bright.
        face(buffers.getBuffer(class_1921.method_23580(eyes.face)), pose, 255, alpha, light);
        face(buffers.getBuffer(class_1921.method_23026(eyes.glow)), pose, alpha, 255,
                15728880);
        poseStack.method_22909();
    }

    private static void face(class_4588 consumer, class_4587.class_4665 pose, int shade, int alpha, int light) {
        // The quad covers 8 by 8 head pixels, x from -4 to 4 and y from -8 to 0, shifted by the
        // offsets. An OFFSET_X of 0.5 moves it to -3.5 to 4.5.
        float x0 = -4 + OFFSET_X, x1 = 4 + OFFSET_X, y0 = -8 + OFFSET_Y, y1 = OFFSET_Y;
        // Corners run (0,0), (0,1), (1,1), (1,0) in UV, so the whole 8x8 texture maps once across
        // the quad.
        corner(consumer, pose, x0, y0, 0, 0, shade, alpha, light);
        corner(consumer, pose, x0, y1, 0, 1, shade, alpha, light);
        corner(consumer, pose, x1, y1, 1, 1, shade, alpha, light);
        corner(consumer, pose, x1, y0, 1, 0, shade, alpha, light);
    }

    private static void corner(class_4588 consumer, class_4587.class_4665 pose,
                               float x, float y, float u, float v, int shade, int alpha, int light) {
        // Positions are divided by 16 from head pixels. Every vertex sits at depth Z/16 = -0.285
        // with normal (0, 0, -1).
        consumer.method_56824(pose, x / 16f, y / 16f, Z / 16f).method_1336(shade, shade, shade, alpha)
                .method_22913(u, v).method_22922(class_4608.field_21444).method_60803(light)
                .method_60831(pose, 0.0F, 0.0F, -1.0F);
    }

    private static Eyes eyes(class_2960 skin, boolean shown) {
        String key = skin + (shown ? "" : "#one");
        Eyes done = EYES.get(key);
        if (done != null) return done;
        // After a failed read, wait 40 calls before trying again.
        int wait = WAIT.getOrDefault(key, 0);
        // After a failure WAIT holds 40, so the next 40 calls only count down and return null, and
        // the 41st call builds again.
        if (wait > 0) {
            WAIT.put(key, wait - 1);
            return null;
        }
        Eyes built = null;
        try {
            built = build(skin, shown);
        } catch (RuntimeException e) {
            BrataVo.LOGGER.warn("Could not find the eyes on {}: {}", skin, e.toString());
        }
        // Covers both a thrown RuntimeException and build returning null.
        if (built == null) {
            WAIT.put(key, 40);
            return null;
        }
        EYES.put(key, built);
        WAIT.remove(key);
        return built;
    }

    private static Eyes build(class_2960 skin, boolean shown) {
        // Read the skin back from the bound texture and sample the face (and the hat over it).
        class_310 mc = class_310.method_1551();
        class_1044 texture = mc.method_1531().method_4619(skin);
        // Binds the skin texture so the GL size queries below read its level 0.
        texture.method_23207();
        int width = GL11.glGetTexLevelParameteri(GL11.GL_TEXTURE_2D, 0, GL11.GL_TEXTURE_WIDTH);
        int height = GL11.glGetTexLevelParameteri(GL11.GL_TEXTURE_2D, 0, GL11.GL_TEXTURE_HEIGHT);
        // Accepts widths of 64 to 1024 in steps of 64. For example, a 128-wide skin gives s = 2.
        // Height is only checked to be at least 32.
        if (width < 64 || height < 32 || width > 1024 || width % 64 != 0) return null;
        int s = width / 64;

        int[][] uv = new int[8][8];
        boolean found = false;
        try (class_1011 image = new class_1011(width, height, false)) {
            image.method_4327(0, false);
            for (int y = 0; y < 8; y++) for (int x = 0; x < 8; x++) {
                // Samples the centre of each scaled texel. With s = 2 and x = 3, px is 7.
                int px = x * s + s / 2, py = y * s + s / 2;
                // The face sits at (8, 8) and the hat layer at (40, 8) in 64-wide units, both
                // scaled by s.
                int base = argb(image.method_4315(8 * s + px, 8 * s + py));
                int hat = argb(image.method_4315((32 + 8) * s + px, 8 * s + py));
                // The hat pixel wins when its alpha is over 128.
                uv[y][x] = (hat >>> 24) > 128 ? hat : base;
                // If every sampled pixel has zero alpha, build returns null and the caller starts
                // its 40-call wait.
                found |= (uv[y][x] >>> 24) > 0;
            }
        }
        if (!found) return null;
        Kakugan.Painted painted = Kakugan.paint(uv, shown);

        class_1011 face = new class_1011(8, 8, true);
        class_1011 glow = new class_1011(8, 8, true);
        for (int y = 0; y < 8; y++) for (int x = 0; x < 8; x++) {
            face.method_4305(x, y, argb(painted.face()[y][x]));
            glow.method_4305(x, y, painted.iris()[y][x] ? argb(Kakugan.GLOW) : 0x00000000);
        }
        // Ids come from the counter, so each built pair gets its own face_N and glow_N.
        int id = made++;
        class_2960 faceId = BrataVo.id("kakugan/face_" + id);
        class_2960 glowId = BrataVo.id("kakugan/glow_" + id);
        mc.method_1531().method_4616(faceId, new class_1043(face));
        mc.method_1531().method_4616(glowId, new class_1043(glow));
        return new Eyes(faceId, glowId);
    }

    /**
     * Applying this twice gives back the input, so the same swap serves both reading and writing
     * pixels.
     */
    private static int argb(int c) {
        // Swaps red and blue, between the image's ABGR and ARGB.
        return (c & 0xff00ff00) | ((c & 0xff) << 16) | ((c >> 16) & 0xff);
    }
}
