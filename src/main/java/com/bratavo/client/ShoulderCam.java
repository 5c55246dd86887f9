package com.bratavo.client;

import com.bratavo.BrataVo;
import com.bratavo.client.kagune.ClientKagune;
import com.bratavo.client.kagune.KaguneVisual;

import java.io.IOException;
import java.io.Reader;
import java.io.Writer;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Properties;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.fabricmc.loader.api.FabricLoader;
import net.minecraft.class_1297;
import net.minecraft.class_1309;
import net.minecraft.class_2561;
import net.minecraft.class_310;
import net.minecraft.class_3532;
import net.minecraft.class_5498;

/**
 * Over-the-shoulder third-person camera. The on/off state is kept in the client
 * properties file in the config directory.
 */
@Environment(EnvType.CLIENT)
public final class ShoulderCam {
    /**
     * The flag is read and written under this key; other keys in the same file are left as they
     * are.
     */
    private static final String KEY = "shoulder_camera";
    /** {@code null} until the option file has been consulted. */
    private static Boolean on;

    private ShoulderCam() {}

    /** Whether the shoulder camera is enabled. Defaults to on. */
    public static boolean on() {
        if (on == null) {
            // A missing key counts as on. Any stored value other than exactly "false" (after
            // trimming, case-sensitive) also counts as on, so "False" enables the camera.
            on = !"false".equals(load().getProperty(KEY, "true").trim());
        }
        return on;
    }

    /**
     * Flips the shoulder camera, saves the setting, switches the perspective to match
     * and tells the player.
     */
    public static void toggle(class_310 mc) {
        // Going through on() first makes sure the stored value is loaded before it is flipped.
        on = !on();
        // Re-read the file so the other keys in it survive the rewrite below.
        var props = load();
        props.setProperty(KEY, Boolean.toString(on));
        save(props);
        mc.field_1690.method_31043(on ? class_5498.field_26665 : class_5498.field_26664);

        // With no player there is nobody to message, but the setting is still saved and applied.
        if (mc.field_1724 != null) {
            mc.field_1724.method_7353(class_2561.method_43471(
                    on ? "message.bratavo.shoulder_on" : "message.bratavo.shoulder_off"), true);
        }
    }

    /**
     * Easing state is static and shared, so frame() assumes one camera entity; calling it for
     * several entities would blend their offsets.
     */
    private static float distance = 2.4F;
    private static float side = 0.7F;
    private static float lift = 0.15F;
    /** Timestamp of last frame, in nanoseconds. */
    private static long lastFrame;

    /**
     * Camera offsets for this frame, eased toward the target frame over frame.
     *
     * @return {@code {distance, side, lift}}
     */
    public static float[] frame(class_1297 entity) {
        long now = System.nanoTime();
        // The first frame assumes 0.05 s. Later steps are limited to 0..0.1 s, so a long stall
        // eases at most one 0.1 s step instead of snapping.
        float dt = lastFrame == 0L ? 0.05F : class_3532.method_15363((now - lastFrame) / 1.0E9F, 0.0F, 0.1F);
        lastFrame = now;

        var visual = ClientKagune.get(entity.method_5628());
        boolean kagune = visual != null && visual.active;
        boolean running = entity.method_5624();
        boolean crouching = entity.method_18276();

        // Target sits further back while sprinting, closer in while crouched.
        float wantDistance = 2.3F + (running ? 0.6F : 0.0F) - (crouching ? 0.3F : 0.0F);
        float wantSide = 0.85F;
        float wantLift = 0.15F;

        // Further back while fall-flying.
        if (entity instanceof class_1309 living && living.method_6128()) {
            wantDistance += 1.0F;
        }

        // Exponential ease toward the target.
        float k = 1.0F - (float) Math.exp(-dt * 6.0F);
        distance += (wantDistance - distance) * k;
        side += (wantSide - side) * k;
        lift += (wantLift - lift) * k;

        return new float[]{distance, side, lift};
    }

    // --- persistence -----------------------------------------------------------

    private static Path file() {
        // If the config directory cannot be resolved, load() returns empty defaults and save()
        // does nothing.
        try {
            return FabricLoader.getInstance().getConfigDir().resolve("bratavo-client.properties");
        } catch (RuntimeException e) {
            return null;
        }
    }

    private static Properties load() {
        var props = new Properties();
        var file = file();
        if (file != null && Files.exists(file)) {
            try (var in = Files.newBufferedReader(file)) {
                props.load(in);
            } catch (IOException e) {
                BrataVo.LOGGER.warn("Could not read {}", file, e);
            }
        }
        return props;
    }

    private static void save(Properties props) {
        var file = file();
        if (file == null) {
            return;
        }
        // This truncates and rewrites the whole file; a failed write is only logged and the
        // in-memory flag stays flipped.
        try (var out = Files.newBufferedWriter(file)) {
            props.store(out, "Tokyo Ryse client settings");
        } catch (IOException e) {
            BrataVo.LOGGER.warn("Could not write {}", file, e);
        }
    }
}
