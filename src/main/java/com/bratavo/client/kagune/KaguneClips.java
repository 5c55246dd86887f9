/*
 * Loads recorded kagune tail motion from JSON whenever resources reload, then samples it by clip
 * progress. The listener registered by init clears all four maps and parses each kind's file into
 * arrays indexed by tail, frame and value, with ten values per frame. Keys named RELEASE or
 * RETRACT go to their own maps, other FP_-prefixed keys go to POV and the rest go to CLIPS. pose,
 * posePov, release and retract each pick one array and pass it to frame, which blends two
 * neighbouring frames. Until a reload has filled the maps, every sampler returns -1.
 */
package com.bratavo.client.kagune;

import com.bratavo.BrataVo;
import com.bratavo.ghoul.KaguneKind;
import com.bratavo.ghoul.KaguneMotion;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.Reader;
import java.util.EnumMap;
import java.util.Locale;
import java.util.Map;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.fabricmc.fabric.api.resource.ResourceManagerHelper;
import net.fabricmc.fabric.api.resource.SimpleSynchronousResourceReloadListener;
import net.minecraft.class_2960;
import net.minecraft.class_3264;
import net.minecraft.class_3300;
import net.minecraft.class_3532;

import org.joml.Vector3f;

/**
 * Recorded kagune tail motion, loaded from {@code kagune_clips/<kind>.json}.
 * Each move holds one frame list per tail; every frame is 10 floats: three
 * vectors followed by one scalar value.
 */
@Environment(EnvType.CLIENT)
public final class KaguneClips {

    private KaguneClips() {
    }

    /**
     * Holds one clip per kind. The FP_ prefix is stripped before these names are matched, so
     * FP_RELEASE also lands here and whichever entry the file lists later wins.
     */
    private static final Map<KaguneKind, float[][][]> RELEASE = new EnumMap<>(KaguneKind.class);
    private static final Map<KaguneKind, float[][][]> RETRACT = new EnumMap<>(KaguneKind.class);

    /**
     * Maps each kind to its moves, and each move to tail, frame and value arrays.
     */
    private static final Map<KaguneKind, Map<KaguneMotion, float[][][]>> CLIPS =
            new EnumMap<>(KaguneKind.class);
    /** First-person clips, stored under keys prefixed with FP_. */
    private static final Map<KaguneKind, Map<KaguneMotion, float[][][]>> POV =
            new EnumMap<>(KaguneKind.class);

    public static void init() {
        // The listener runs on every reload of this resource type, so edited clip files are picked
        // up without a restart.
        ResourceManagerHelper.get(class_3264.field_14188).registerReloadListener(
                new SimpleSynchronousResourceReloadListener() {
                    @Override
                    public class_2960 getFabricId() {
                        return BrataVo.id("kagune_clips");
                    }

                    @Override
                    public void method_14491(class_3300 manager) {
                        // Clearing first means a kind whose file is gone has no entries
                        // afterwards, and its samplers return -1 instead of stale data.
                        CLIPS.clear();
                        RELEASE.clear();
                        RETRACT.clear();
                        POV.clear();
                        for (KaguneKind kind : KaguneKind.values()) {
                            // Locale.ROOT keeps the lowercased file name the same whatever the
                            // default locale is.
                            class_2960 at = BrataVo.id(
                                    "kagune_clips/" + kind.name().toLowerCase(Locale.ROOT) + ".json");
                            manager.method_14486(at).ifPresent(resource -> {
                                try (Reader reader = resource.method_43039()) {
                                    JsonObject root = JsonParser.parseReader(reader)
                                            .getAsJsonObject();
                                    Map<KaguneMotion, float[][][]> moves =
                                            new EnumMap<>(KaguneMotion.class);
                                    Map<KaguneMotion, float[][][]> pov =
                                            new EnumMap<>(KaguneMotion.class);
                                    for (var e : root.entrySet()) {
                                        JsonArray tails = e.getValue().getAsJsonObject()
                                                .getAsJsonArray("tails");
                                        // Each tail gets its own frame array, so tails within one
                                        // move may have different frame counts.
                                        float[][][] data = new float[tails.size()][][];
                                        for (int c = 0; c < tails.size(); c++) {
                                            JsonArray frames = tails.get(c).getAsJsonArray();
                                            // Each frame has exactly ten slots. A shorter JSON
                                            // frame throws from f.get and abandons the file, while
                                            // extra values are ignored.
                                            data[c] = new float[frames.size()][10];
                                            for (int t = 0; t < frames.size(); t++) {
                                                JsonArray f = frames.get(t).getAsJsonArray();
                                                for (int k = 0; k < 10; k++) {
                                                    data[c][t][k] = f.get(k).getAsFloat();
                                                }
                                            }
                                        }
                                        String key = e.getKey();
                                        // The prefix is removed only for name lookup. The
                                        // untouched key is checked again below to choose between
                                        // POV and CLIPS.
                                        if (key.startsWith("FP_")) {
                                            key = key.substring(3);
                                        }
                                        if (key.equals("RELEASE")) {
                                            RELEASE.put(kind, data);
                                            continue;
                                        }
                                        if (key.equals("RETRACT")) {
                                            RETRACT.put(kind, data);
                                            continue;
                                        }
                                        // An unknown move name is logged and skipped, and the rest
                                        // of the file still loads.
                                        if (KaguneMotion.byName(key) == null) {
                                            BrataVo.LOGGER.warn(
                                                    "Kagune clip {} in {}: no such move",
                                                    key, at);
                                            continue;
                                        }
                                        if (e.getKey().startsWith("FP_")) {
                                            pov.put(KaguneMotion.byName(key), data);
                                        } else {
                                            moves.put(KaguneMotion.byName(key), data);
                                        }
                                    }
                                    // Both maps are stored only after the whole file has parsed. A
                                    // failure partway leaves this kind without CLIPS or POV
                                    // entries, though RELEASE or RETRACT may already hold data
                                    // read before the failure.
                                    CLIPS.put(kind, moves);
                                    POV.put(kind, pov);
                                } catch (Exception ex) {
                                    BrataVo.LOGGER.warn("Bad kagune clip {}: {}",
                                            at, ex.toString());
                                }
                            });
                        }
                    }
                });
    }

    /**
     * Samples the recorded pose for one move and tail at clip progress 0..1.
     * Writes the interpolated vectors into the out parameters and returns the
     * interpolated tenth value, or -1 when this kind has no clip for the move
     * or the tail index is out of range.
     */
    static float pose(KaguneKind kind, KaguneMotion motion, int c, float p,
                      Vector3f ctrl1, Vector3f ctrl2, Vector3f pos) {
        // A missing kind or move gives null, which frame turns into -1.
        Map<KaguneMotion, float[][][]> moves = CLIPS.get(kind);
        return frame(moves == null ? null : moves.get(motion), c, p, ctrl1, ctrl2, pos);
    }

    /** First-person pose, same sampling as {@link #pose}. -1 = no clip. */
    static float posePov(KaguneKind kind, KaguneMotion motion, int c, float p,
                         Vector3f ctrl1, Vector3f ctrl2, Vector3f pos) {
        Map<KaguneMotion, float[][][]> moves = POV.get(kind);
        return frame(moves == null ? null : moves.get(motion), c, p, ctrl1, ctrl2, pos);
    }

    /** Frame count of a first-person clip's first tail, 0 if absent. */
    static int povFrames(KaguneKind kind, KaguneMotion motion) {
        Map<KaguneMotion, float[][][]> moves = POV.get(kind);
        float[][][] data = moves == null ? null : moves.get(motion);
        // Only the first tail is counted, so other tails of the same clip may be longer or
        // shorter.
        return data == null || data.length == 0 ? 0 : data[0].length;
    }

    /** Release clip: same sampling. */
    static float release(KaguneKind kind, int c, float p, Vector3f ctrl1, Vector3f ctrl2,
                         Vector3f pos) {
        return frame(RELEASE.get(kind), c, p, ctrl1, ctrl2, pos);
    }

    /** Retract clip: same sampling. */
    static float retract(KaguneKind kind, int c, float p, Vector3f ctrl1, Vector3f ctrl2,
                         Vector3f pos) {
        return frame(RETRACT.get(kind), c, p, ctrl1, ctrl2, pos);
    }

    private static float frame(float[][][] data, int c, float p,
                               Vector3f ctrl1, Vector3f ctrl2, Vector3f pos) {
        // A null clip, a tail index past the end or an empty tail all report a miss with -1.
        if (data == null || c >= data.length || data[c].length == 0) return -1f;
        float[][] frames = data[c];
        // Progress is clamped and spread across the frame gaps. With 5 frames and p = 0.6,
        // position = 2.4, so i = 2, fraction = 0.4, and frames 2 and 3 are blended.
        float position = class_3532.method_15363(p, 0f, 1f) * (frames.length - 1);
        // Capping i at length - 2 keeps i + 1 inside the array. At p = 1 with 5 frames, position 4
        // gives i = 3 and fraction 1, which returns frame 4 exactly. With a single frame, i is 0
        // and the fraction is forced to 0.
        int i = Math.min((int) position, Math.max(0, frames.length - 2));
        float fraction = frames.length > 1 ? position - i : 0f;
        float[] start = frames[i];
        float[] end = frames[Math.min(i + 1, frames.length - 1)];
        // Slots 0 to 2 become ctrl1, 3 to 5 ctrl2 and 6 to 8 pos, each blended component-wise with
        // the same fraction.
        ctrl1.set(class_3532.method_16439(fraction, start[0], end[0]),
                class_3532.method_16439(fraction, start[1], end[1]),
                class_3532.method_16439(fraction, start[2], end[2]));
        ctrl2.set(class_3532.method_16439(fraction, start[3], end[3]),
                class_3532.method_16439(fraction, start[4], end[4]),
                class_3532.method_16439(fraction, start[5], end[5]));
        pos.set(class_3532.method_16439(fraction, start[6], end[6]),
                class_3532.method_16439(fraction, start[7], end[7]),
                class_3532.method_16439(fraction, start[8], end[8]));
        // The tenth slot is blended the same way and returned, so callers get the scalar and the
        // three filled vectors from one call.
        return class_3532.method_16439(fraction, start[9], end[9]);
    }
}
