package com.bratavo.client.kagune;

import com.bratavo.BrataVo;
import com.bratavo.ghoul.KaguneKind;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_2960;
import net.minecraft.class_3298;
import net.minecraft.class_3300;

/**
 * A kagune model's mount on the player and its rendering budgets, read from
 * the model's JSON preset under {@code kagune/}.
 *
 * <p>{@code point} offsets the limb roots, {@code scale} and {@code length}
 * default to 1, {@code roll} is given in degrees and stored in radians;
 * {@code gpu}/{@code plain} are the budgets for the own-shader and plain paths
 * ({@code plain} defaults to {@code gpu}).
 */
@Environment(EnvType.CLIENT)
public final class KaguneMount {
    /** Fraction along a limb over which the mount offset fades out. */
    private static final float FADE = 0.3f;

    private static final Map<String, KaguneMount> BY_MODEL = new HashMap<>();
    private static final Map<KaguneKind, String> BY_KIND = new HashMap<>();

    public final float x, y, z, scale, length, roll;
    private final int gpu, plain;

    /**
     * A missing mount or budget object is read as empty, so every field takes its default. A point
     * array needs at least three entries.
     */
    private KaguneMount(JsonObject json) {
        JsonObject mount = json.has("mount") ? json.getAsJsonObject("mount") : new JsonObject();
        JsonArray p = mount.has("point") ? mount.getAsJsonArray("point") : null;
        x = p != null ? p.get(0).getAsFloat() : 0f;
        y = p != null ? p.get(1).getAsFloat() : 0f;
        z = p != null ? p.get(2).getAsFloat() : 0f;
        scale = mount.has("scale") ? mount.get("scale").getAsFloat() : 1f;
        length = mount.has("length") ? mount.get("length").getAsFloat() : 1f;
        roll = mount.has("roll") ? (float) Math.toRadians(mount.get("roll").getAsFloat()) : 0f;
        JsonObject budget = json.has("budget") ? json.getAsJsonObject("budget") : new JsonObject();
        gpu = budget.has("gpu") ? budget.get("gpu").getAsInt() : 0;
        // Since plain falls back to gpu, a preset without a budget gives 0 for both paths.
        plain = budget.has("plain") ? budget.get("plain").getAsInt() : gpu;
    }

    static void load(class_3300 manager) {
        // Both maps are emptied first so presets removed since the last load do not survive a
        // reload.
        BY_MODEL.clear();
        BY_KIND.clear();
        for (Map.Entry<class_2960, class_3298> e : manager
                .method_14488("kagune", id -> id.method_12832().endsWith(".json")).entrySet()) {
            class_2960 id = e.getKey();
            // Only bratavo presets are read, even if other namespaces ship files under kagune/.
            if (!id.method_12836().equals("bratavo")) continue;
            String path = id.method_12832();
            // The model name is the file name without its directories and the .json suffix, so
            // kagune/a/foo.json becomes foo.
            String model = path.substring(path.lastIndexOf('/') + 1, path.length() - ".json".length());
            try (Reader in = new InputStreamReader(e.getValue().method_14482(), StandardCharsets.UTF_8)) {
                JsonObject json = JsonParser.parseReader(in).getAsJsonObject();
                BY_MODEL.put(model, new KaguneMount(json));
                JsonElement kind = json.get("kind");
                // If two presets name the same kind, the one read last wins.
                if (kind != null && !kind.isJsonNull()) BY_KIND.put(KaguneKind.byId(kind.getAsString()), model);
            } catch (IOException | RuntimeException ex) {
                BrataVo.LOGGER.error("Could not read kagune preset {}", id, ex);
            }
        }
    }

    public static KaguneMount of(String model) {
        return BY_MODEL.get(model);
    }

    /**
     * Which model a kind renders: its preset's model when the GPU holds it,
     * the kind's own id otherwise.
     */
    public static String modelOf(KaguneKind kind) {
        String model = BY_KIND.get(kind);
        // This falls back to the kind's own id when no preset names the kind or the GPU lacks its
        // model.
        return model == null || !KaguneGpu.has(model) ? kind.id() : model;
    }

    /** The length scale a visual renders with (1.0 without a preset). */
    static float lengthOf(KaguneVisual v) {
        // An explicit model on the visual takes precedence over the kind's preset model.
        KaguneMount m = BY_MODEL.get(v.model != null ? v.model : modelOf(v.kind));
        return m != null ? m.length : 1f;
    }

    /** The budget for own-shader or plain rendering; 0 without a preset. */
    static int budget(String model, boolean full) {
        KaguneMount m = BY_MODEL.get(model);
        return m == null ? 0 : full ? m.gpu : m.plain;
    }

    /** Shifts frames near the root by the mount point, fading out along the limb. */
    void move(LimbFrames f) {
        if (x == 0f && y == 0f && z == 0f) return;
        for (int k = 0; k < f.count; k++) {
            // The weight is max(0, 1 - along/0.3) squared. At along 0 it is 1, at 0.15 it is 0.25,
            // and at 0.3 or beyond it is 0. Frames are 8 floats wide and the first three hold the
            // position.
            float w = Math.max(0f, 1f - f.along(k) / FADE);
            w *= w;
            f.data[k * 8]     += x * w;
            f.data[k * 8 + 1] += y * w;
            f.data[k * 8 + 2] += z * w;
        }
    }
}
