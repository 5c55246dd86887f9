/*
 * Reads a Geo animation file into named animations, each mapping bone names to optional rotation,
 * position and scale channels of sorted keyframe times and three-component values. A channel is
 * sampled at a time by linear interpolation between neighbouring keys. load parses the whole file
 * at once, and get then looks animations up by name. Any failure while reading is rethrown as an
 * IllegalStateException naming the id.
 */
package com.bratavo.client.geo;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.io.Reader;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_2960;
import net.minecraft.class_3300;
import net.minecraft.class_3518;

/**
 * Loads a `.animation.json` from Geo and samples it. Keyframes are kept as times in seconds and interpolated while
 * posing.
 */
@Environment(EnvType.CLIENT)
public final class GeoAnimations {

    /**
     * Keyed by the animation names in the file and filled only by load.
     */
    private final Map<String, Animation> animations = new HashMap<>();

    public static GeoAnimations load(class_3300 resources, class_2960 id) {
        GeoAnimations out = new GeoAnimations();
        try (Reader reader = resources.openAsReader(id)) {
            JsonObject json = class_3518.method_15255(reader);
            // A file without an "animations" object fails here and reaches the caller through the
            // wrapped exception below.
            for (Map.Entry<String, JsonElement> entry : json.getAsJsonObject("animations").entrySet()) {
                out.animations.put(entry.getKey(), Animation.read(entry.getValue().getAsJsonObject()));
            }
        } catch (Exception e) {
            throw new IllegalStateException("Could not read the animations " + id, e);
        }
        return out;
    }

    public Animation get(String name) {
        // Both a null name and an unknown name give null.
        return name == null ? null : animations.get(name);
    }

    @Environment(EnvType.CLIENT)
    public static final class Animation {
        public final boolean loop;
        /** Seconds. */
        public final float length;
        final Map<String, Bone> bones = new HashMap<>();

        private Animation(boolean loop, float length) {
            this.loop = loop;
            this.length = length;
        }

        static Animation read(JsonObject json) {
            JsonElement loopValue = json.get("loop");
            // Only a JSON boolean true turns looping on; a missing value, a string or a number all
            // count as false.
            boolean loop = loopValue != null && loopValue.isJsonPrimitive()
                    && loopValue.getAsJsonPrimitive().isBoolean() && loopValue.getAsBoolean();

            Map<String, Bone> bones = new HashMap<>();
            // Tracks the latest keyframe time over every channel of every bone, used as the
            // fallback length; rotation keys at 0 and 1.5 with position keys at 2.0 give 2.0.
            float last = 0.0F;

            if (json.has("bones")) {
                for (Map.Entry<String, JsonElement> entry : json.getAsJsonObject("bones").entrySet()) {
                    JsonObject channels = entry.getValue().getAsJsonObject();
                    Bone bone = new Bone(
                        Channel.read(channels.get("rotation")),
                        Channel.read(channels.get("position")),
                        Channel.read(channels.get("scale"))
                    );
                    bones.put(entry.getKey(), bone);
                    for (Channel channel : new Channel[]{bone.rotation, bone.position, bone.scale}) {
                        if (channel != null) {
                            // Times are sorted ascending, so the last entry is the channel's
                            // latest key; a constant channel contributes 0.
                            last = Math.max(last, channel.times[channel.times.length - 1]);
                        }
                    }
                }
            }

            // The file's animation_length is read with last passed as the fallback.
            Animation animation = new Animation(loop, class_3518.method_15277(json, "animation_length", last));
            animation.bones.putAll(bones);
            return animation;
        }
    }

    @Environment(EnvType.CLIENT)
    record Bone(Channel rotation, Channel position, Channel scale) {}

    @Environment(EnvType.CLIENT)
    static final class Channel {
        final float[] times;
        final float[][] values;

        private Channel(float[] times, float[][] values) {
            this.times = times;
            this.values = values;
        }

        static Channel read(JsonElement json) {
            if (json == null || json.isJsonNull()) {
                return null;
            }
            // A bare number or array is a constant channel: one keyframe at time 0.
            if (json.isJsonArray() || json.isJsonPrimitive()) {
                return new Channel(new float[]{0.0F}, new float[][]{value(json)});
            }

            List<Map.Entry<String, JsonElement>> frames = new ArrayList<>(json.getAsJsonObject().entrySet());
            // Keys are seconds written as strings and object order is not numeric, so they are
            // sorted by parsed value; a key that is not a number throws and fails the whole load.
            frames.sort((a, b) -> Float.compare(Float.parseFloat(a.getKey()), Float.parseFloat(b.getKey())));

            float[] times = new float[frames.size()];
            float[][] values = new float[frames.size()][];
            for (int i = 0; i < frames.size(); i++) {
                times[i] = Float.parseFloat(frames.get(i).getKey());
                JsonElement frame = frames.get(i).getValue();
                if (frame.isJsonObject()) {
                    JsonObject object = frame.getAsJsonObject();
                    // An object keyframe takes its post value first, then vector, then pre.
                    frame = object.has("post") ? object.get("post") : object.has("vector") ? object.get("vector") : object.get("pre");
                }
                values[i] = value(frame);
            }
            return new Channel(times, values);
        }

        private static float[] value(JsonElement json) {
            if (json.isJsonPrimitive()) {
                float v = number(json);
                // A single number applies to all three axes, so a scale of 2 becomes {2, 2, 2}.
                return new float[]{v, v, v};
            }
            JsonArray array = json.getAsJsonArray();
            // An array with fewer than three entries throws here.
            return new float[]{number(array.get(0)), number(array.get(1)), number(array.get(2))};
        }

        private static float number(JsonElement json) {
            try {
                return json.getAsFloat();
            } catch (NumberFormatException e) {
                // A Molang expression or anything else that is not a number reads as zero.
                return 0.0F;
            }
        }

        /**
         * Writes three components into out, which the caller supplies with at least three slots.
         */
        void sample(float t, float[] out) {
            int n = times.length;
            // A single key, or a time at or before the first key, holds the first value; the next
            // check holds the last value past the end.
            if (n == 1 || t <= times[0]) {
                System.arraycopy(values[0], 0, out, 0, 3);
                return;
            }
            if (t >= times[n - 1]) {
                System.arraycopy(values[n - 1], 0, out, 0, 3);
                return;
            }
            // After the clamps t lies strictly inside the key range, so this stops at the first
            // key at or after t without running off the array.
            int i = 1;
            while (times[i] < t) {
                i++;
            }
            // With keys at 0 and 2 holding x values 0 and 10, t = 0.5 gives f = 0.25 and x = 2.5.
            float f = (t - times[i - 1]) / (times[i] - times[i - 1]);
            for (int k = 0; k < 3; k++) {
                out[k] = values[i - 1][k] + (values[i][k] - values[i - 1][k]) * f;
            }
        }
    }
}
