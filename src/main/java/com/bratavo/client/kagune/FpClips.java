/*
 * Loads named first-person clips from a client resource file on every resource reload and serves
 * them by name. A reload clears the map, then reads the sample rate and, for each clip, its
 * length, hit time and seven-value sample rows. A parse error is logged, and any clips read before
 * it stay in place. sample turns a tick time into a fractional row index and blends the two
 * neighbouring rows: linearly for the offset and spherically for the rotation.
 */
package com.bratavo.client.kagune;

import com.bratavo.BrataVo;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.Reader;
import java.util.HashMap;
import java.util.Map;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.fabricmc.fabric.api.resource.ResourceManagerHelper;
import net.fabricmc.fabric.api.resource.SimpleSynchronousResourceReloadListener;
import net.minecraft.class_2960;
import net.minecraft.class_3264;
import net.minecraft.class_3300;
import net.minecraft.class_3532;

import org.joml.Quaternionf;

/** First-person clips loaded from fp_clips/kakuja.json. Each sample is an offset
 *  (x, y, z) followed by a rotation quaternion (x, y, z, w), recorded at
 *  {@code rate} samples per second. */
@Environment(EnvType.CLIENT)
public final class FpClips {
    private FpClips() {}

    @Environment(EnvType.CLIENT)
    public record Clip(float length, float hit, float[][] samples) {
    }

    private static final Map<String, Clip> CLIPS = new HashMap<>();
    /**
     * Samples per second; stays 40 until a loaded file supplies its own value.
     */
    private static float rate = 40f;

    public static void init() {
        ResourceManagerHelper.get(class_3264.field_14188)
                .registerReloadListener(new SimpleSynchronousResourceReloadListener() {
                    @Override
                    public class_2960 getFabricId() {
                        return BrataVo.id("fp_clips");
                    }

                    @Override
                    public void method_14491(class_3300 manager) {
                        // Cleared first, so a missing file leaves no clips, and get then returns
                        // null for every name.
                        CLIPS.clear();
                        manager.method_14486(BrataVo.id("fp_clips/kakuja.json")).ifPresent(resource -> {
                            try (Reader reader = resource.method_43039()) {
                                JsonObject root = JsonParser.parseReader(reader).getAsJsonObject();
                                rate = root.get("rate").getAsFloat();
                                for (Map.Entry<String, JsonElement> e : root.getAsJsonObject("clips").entrySet()) {
                                    JsonObject c = e.getValue().getAsJsonObject();
                                    JsonArray s = c.getAsJsonArray("samples");
                                    float[][] samples = new float[s.size()][7];
                                    for (int i = 0; i < s.size(); i++) {
                                        JsonArray f = s.get(i).getAsJsonArray();
                                        // Only the first seven values of each row are read; a
                                        // shorter row throws and ends the load.
                                        for (int j = 0; j < 7; j++) samples[i][j] = f.get(j).getAsFloat();
                                    }
                                    CLIPS.put(e.getKey(), new Clip(c.get("length").getAsFloat(),
                                            c.get("hit").getAsFloat(), samples));
                                }
                            } catch (Exception ex) {
                                BrataVo.LOGGER.error("fp_clips/kakuja.json", ex);
                            }
                        });
                    }
                });
    }

    public static Clip get(String name) {
        return CLIPS.get(name);
    }

    /** Interpolates the offset into out and the rotation into q at the given tick. */
    public static void sample(Clip clip, float ticks, float[] out, Quaternionf q) {
        float[][] s = clip.samples();
        // Ticks are clamped to 0..length and scaled by rate / 20, at 20 ticks per second. Example:
        // with rate 40, ticks 3.25 gives f = 6.5, so rows 6 and 7 are blended with u = 0.5.
        float f = class_3532.method_15363(ticks, 0f, clip.length()) * rate / 20f;
        // Past the final row, both indices clamp to the last row, so u no longer changes the
        // result.
        int i = Math.min((int) f, s.length - 1);
        int j = Math.min(i + 1, s.length - 1);
        float u = f - i;
        for (int k = 0; k < 3; k++) out[k] = class_3532.method_16439(u, s[i][k], s[j][k]);
        Quaternionf b = new Quaternionf(s[j][3], s[j][4], s[j][5], s[j][6]);
        // Quaternion components come from columns 3-6 in x, y, z, w order.
        q.set(s[i][3], s[i][4], s[i][5], s[i][6]).slerp(b, u);
    }
}
