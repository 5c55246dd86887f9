package com.bratavo.client.anim;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TreeMap;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_3532;

/**
 * One animation: a tick length, a hold that may extend past it, a loop, and
 * per-part-per-axis keyframe tracks. Each track carries a rest value that is
 * used before the first key and when gliding back after the last one.
 */
@Environment(EnvType.CLIENT)
final class Clip {

    /**
     * Wraps an angle delta in radians to its shortest equivalent, so a rotation
     * interpolates the short way round.
     */
    static float shortest(final float d) {
        // The delta is converted to degrees, wrapped, and converted back. For example, 270°
        // becomes -90°, so 3π/2 becomes -π/2.
        return class_3532.method_15393(d * 57.295776F) * 0.017453292F;
    }

    /**
     * These indexes must match the order of PARTS and AXES below.
     */
    static final int BODY = 0, HEAD = 1, RIGHT_ARM = 2, LEFT_ARM = 3, RIGHT_LEG = 4, LEFT_LEG = 5,
            ELBOW = 6, LEFT_ELBOW = 7, RIGHT_KNEE = 8, LEFT_KNEE = 9, CHEST = 10;
    static final int X = 0, Y = 1, Z = 2, PITCH = 3, YAW = 4, ROLL = 5, STRETCH = 6, SWELL = 7;

    private static final String[] PARTS = {
            "body", "head", "rightArm", "leftArm", "rightLeg", "leftLeg",
            "rightElbow", "leftElbow", "rightKnee", "leftKnee", "chest"
    };
    private static final String[] AXES = {"x", "y", "z", "pitch", "yaw", "roll", "stretch", "swell"};

    /**
     * Each row holds only X, Y and Z, so it must never be indexed with PITCH or higher.
     */
    private static final float[][] REST = {
            {0, 0, 0}, {0, 0, 0},    // body, head
            {-5, 2, 0}, {5, 2, 0},   // arms
            {-1.9f, 12, 0.1f}, {1.9f, 12, 0.1f}, // legs
            {0, 0, 0}, {0, 0, 0}, {0, 0, 0}, {0, 0, 0}, // elbows, knees
            {0, 0, 0}                // chest
    };

    final int end, stop;
    final int returnTick;
    final boolean loop;
    final Track[][] tracks = new Track[PARTS.length][AXES.length]; // [part][axis]

    private static final int BEDROCK_RETURN = 6;
    private static final int BEDROCK_HOLD = 20;

    /** Whether the first-person clip of a playing animation is used when present. */
    static boolean eye;

    private Clip(int end, int stop, int returnTick, boolean loop) {
        this.end = end;
        this.stop = stop;
        this.returnTick = returnTick;
        this.loop = loop;
    }

    static Clip parse(final JsonObject root) {
        int end = root.get("length").getAsInt();
        int stop = root.has("hold") ? root.get("hold").getAsInt() : end;
        boolean loop = root.has("loop") && root.get("loop").getAsBoolean();
        int back = root.has("loopFrom") ? root.get("loopFrom").getAsInt() : 0;
        // returnTick is clamped into 0..end and stop is never below end, so tick() always stops a
        // one-shot at or after end.
        Clip clip = new Clip(end, Math.max(stop, end), class_3532.method_15340(back, 0, end), loop);

        JsonObject parts = root.getAsJsonObject("parts");
        for (int p = 0; p < PARTS.length; p++) {
            if (!parts.has(PARTS[p])) continue;
            JsonObject channels = parts.getAsJsonObject(PARTS[p]);
            for (int a = 0; a < AXES.length; a++) {
                if (!channels.has(AXES[a])) continue;
                List<float[]> keys = new ArrayList<>();
                for (JsonElement element : channels.getAsJsonArray(AXES[a])) {
                    JsonArray triple = element.getAsJsonArray();
                    float value = triple.get(1).getAsFloat();
                    // PITCH, YAW and ROLL are read in degrees. Positions and scales are used as
                    // written.
                    if (a >= PITCH && a < STRETCH) value *= 0.017453292F; // degrees -> rad
                    if (p == BODY && a == PITCH) value = -value;
                    keys.add(new float[]{triple.get(0).getAsFloat(), value,
                            Ease.of(triple.size() > 2 ? triple.get(2).getAsString() : "linear")});
                }
                // Track.at scans forward and needs ascending ticks. The sort is stable, so keys
                // with equal times keep their file order.
                keys.sort((x, y) -> Float.compare(x[0], y[0]));
                if (!keys.isEmpty()) {
                    // Positions rest at the part's REST placement, stretch and swell at 1, and
                    // rotations at 0.
                    clip.tracks[p][a] = new Track(keys, a < PITCH ? REST[p][a] : a >= STRETCH ? 1 : 0);
                }
            }
        }
        return clip;
    }

    /** Parse a Bedrock animation entry: its own length, bone names and channel times. */
    static Clip parseBedrock(final JsonObject animation) {
        JsonObject bones = animation.has("bones") ? animation.getAsJsonObject("bones") : new JsonObject();
        float last = 0;
        for (var bone : bones.entrySet()) {
            for (var channel : bone.getValue().getAsJsonObject().entrySet()) {
                if (!channel.getValue().isJsonObject()) continue; // a bare constant
                for (String seconds : channel.getValue().getAsJsonObject().keySet()) {
                    // Key names must parse as numbers, otherwise this throws
                    // NumberFormatException.
                    last = Math.max(last, Float.parseFloat(seconds));
                }
            }
        }
        float seconds = animation.has("animation_length")
                ? animation.get("animation_length").getAsFloat() : last;
        // Seconds convert to ticks at 20 per second, for example 1.25 s to 25 ticks. The result is
        // at least 1, so an empty animation still has a length.
        int end = Math.max(1, Math.round(seconds * 20));
        JsonElement loop = animation.get("loop");
        boolean loops = loop != null && loop.isJsonPrimitive()
                && loop.getAsJsonPrimitive().isBoolean() && loop.getAsBoolean();
        // loop may be a boolean or a string. The boolean true reads here as "true" and does not
        // match.
        boolean lateHold = loop != null && loop.isJsonPrimitive()
                && "hold_on_last_frame".equals(loop.getAsString());
        // A loop closes on itself; a hold-on-last-frame clip keeps its pose for the
        // longer hold, any other one-shot gets a short return to rest.
        int stop = end + (loops ? 0 : lateHold ? BEDROCK_HOLD : BEDROCK_RETURN);
        Clip clip = new Clip(end, stop, 0, loops);
        for (var bone : bones.entrySet()) {
            int p = part(bone.getKey());
            if (p < 0) continue; // bone not mapped to a part
            JsonObject channels = bone.getValue().getAsJsonObject();
            // Rotation fills PITCH, YAW and ROLL, and position fills X, Y and Z. These are the
            // only channels read.
            channel(clip, p, PITCH, channels.get("rotation"), end);
            channel(clip, p, X, channels.get("position"), end);
        }
        return clip;
    }

    /** Part index for a Bedrock bone name, or -1 when the bone is not animated. */
    static int part(final String bone) {
        // Case and underscores are ignored, so "Right_Arm" matches rightarm.
        return switch (bone.toLowerCase(Locale.ROOT).replace("_", "")) {
            case "waist", "torso", "body" -> BODY;
            case "head" -> HEAD;
            case "rightarm" -> RIGHT_ARM;
            case "leftarm" -> LEFT_ARM;
            case "rightleg" -> RIGHT_LEG;
            case "leftleg" -> LEFT_LEG;
            case "rightelbow", "rightforearm" -> ELBOW;
            case "leftelbow", "leftforearm" -> LEFT_ELBOW;
            case "rightknee", "rightshin" -> RIGHT_KNEE;
            case "leftknee", "leftshin" -> LEFT_KNEE;
            case "chest", "uppertorso" -> CHEST;
            default -> -1;
        };
    }

    /** Wire one Bedrock channel group (rotation or position) into a part. */
    private static void channel(Clip clip, int p, int first, JsonElement json, int end) {
        if (json == null || json.isJsonNull()) return;
        var keyed = new TreeMap<Integer, float[]>();
        if (json.isJsonObject()) {
            for (var entry : json.getAsJsonObject().entrySet()) {
                JsonElement value = entry.getValue();
                int lerp = 0; // 0 linear, 1 step, 2 smooth (catmullrom)
                if (value.isJsonObject()) { // full keyframe object with lerp_mode and post/vector/pre
                    JsonObject object = value.getAsJsonObject();
                    String mode = object.has("lerp_mode") ? object.get("lerp_mode").getAsString() : "linear";
                    lerp = mode.equals("catmullrom") ? 2 : mode.equals("step") ? 1 : 0;
                    // post is preferred over vector, and vector over pre.
                    value = object.has("post") ? object.get("post")
                            : object.has("vector") ? object.get("vector") : object.get("pre");
                }
                float[] v = vector(value);
                // Times round to the nearest tick at 20 ticks per second, for example 0.33 s to
                // tick 7. Keys that round to the same tick replace each other, and the later one
                // in the file is kept.
                keyed.put(Math.round(Float.parseFloat(entry.getKey()) * 20), // seconds -> ticks
                        new float[]{v[0], v[1], v[2], lerp});
            }
        } else {
            float[] v = vector(json); // a bare constant
            keyed.put(0, new float[]{v[0], v[1], v[2], 0});
        }
        if (keyed.isEmpty()) return;
        keyed.putIfAbsent(0, keyed.firstEntry().getValue()); // held before the first authored key
        keyed.putIfAbsent(end, keyed.lastEntry().getValue()); // held past the last
        for (int k = 0; k < 3; k++) {
            int axis = first + k;
            List<float[]> keys = new ArrayList<>();
            for (var key : keyed.entrySet()) {
                float value = key.getValue()[k];
                if (axis >= PITCH) {
                    value *= 0.017453292F; // Bedrock degrees -> radians
                    if (p == BODY && axis == PITCH) {
                        value = -value;
                    }
                } else if (p == BODY) {
                    // Body X is mirrored, and body positions are absolute rather than offsets.
                    value = axis == X ? -value : value;
                } else {
                    // Limb positions are offsets from the part's rest placement, with Y inverted.
                    value = REST[p][axis] + (axis == Y ? -value : value);
                }
                // The lerp id is stored as an Ease id, so step plays as CONSTANT and catmullrom as
                // IN_OUT_SINE.
                keys.add(new float[]{key.getKey(), value, key.getValue()[3]});
            }
            clip.tracks[p][axis] = new Track(keys, axis < PITCH ? REST[p][axis] : 0f);
        }
    }

    private static float[] vector(final JsonElement json) {
        if (json.isJsonPrimitive()) {
            float v = number(json);
            // A single number applies to all three axes.
            return new float[]{v, v, v};
        }
        JsonArray array = json.getAsJsonArray();
        return new float[]{number(array.get(0)), number(array.get(1)), number(array.get(2))};
    }

    /** Non-numeric values (such as expressions) read as 0. */
    private static float number(final JsonElement json) {
        try {
            return json.getAsFloat();
        } catch (NumberFormatException ignored) {
            return 0;
        }
    }

    private static int indexOf(final String[] names, final String name) {
        for (int i = 0; i < names.length; i++) {
            if (names[i].equals(name)) return i;
        }
        return -1;
    }

    float at(final int part, final int axis, final float t) {
        Track track = tracks[part][axis];
        // NaN marks an unkeyed channel, so callers can tell it apart from any real value.
        if (track == null) return Float.NaN;
        int n = track.ticks.length;
        if (t <= track.ticks[0]) return track.values[0];
        if (t >= track.ticks[n - 1]) return track.values[n - 1];
        // Only the key lookup truncates t. The fraction still drives f below.
        int i = track.at((int) t);
        if (i < 0) return track.values[0];
        if (i >= n - 1) return track.values[n - 1];
        float f = (t - track.ticks[i]) / (float) (track.ticks[i + 1] - track.ticks[i]);
        return class_3532.method_16439(Ease.apply(track.eases[i], f), track.values[i], track.values[i + 1]);
    }

    /** A part+axis curve: parallel sorted arrays of ticks, values, easing ids. */
    @Environment(EnvType.CLIENT)
    static final class Track {
        final int[] ticks;
        final float[] values;
        final int[] eases;
        final float rest;

        Track(final List<float[]> keys, final float rest) {
            int n = keys.size();
            ticks = new int[n];
            values = new float[n];
            eases = new int[n];
            for (int i = 0; i < n; i++) {
                float[] key = keys.get(i);
                // Fractional key times are truncated to whole ticks.
                ticks[i] = (int) key[0];
                values[i] = key[1];
                eases[i] = (int) key[2]; // easing id for the segment starting here
            }
            this.rest = rest;
        }

        /** Sampling bracket: last index with key.tick <= t, or -1 when t is
         *  before the first key. */
        int at(final int tick) {
            int i = -1;
            while (i + 1 < ticks.length && ticks[i + 1] <= tick) i++;
            return i;
        }
    }

    /** Playback state for one clip, ticked once per client tick and sampled per
     * frame. Loops repeat from {@code returnTick} through the loop end; one-shots
     * glide each channel back after its last key and stop at {@code stop}. */
    @Environment(EnvType.CLIENT)
    static final class Playing {
        final Clip clip;
        /** Clip used for the first-person view, when there is one. */
        Clip fp;
        int tick;
        boolean looped;
        boolean running = true;
        /** Value at the start of the bracket found by the last {@link #before} call. */
        private float value;
        /** Value at the end of the bracket found by the last {@link #after} call. */
        private float value2;

        Playing(final Clip clip) {
            this.clip = clip;
        }

        void tick() {
            if (!running) return;
            tick++;
            // The test is "greater than", so tick end itself is played before wrapping.
            if (clip.loop && tick > clip.end) {
                tick = clip.returnTick;
                looped = true;
            }
            // A one-shot keeps running through stop - end extra ticks, so the glide back can play.
            if (!clip.loop && tick >= clip.stop) running = false;
        }

        /** The clip whose tracks are sampled: the first-person clip when
         *  {@link Clip#eye} is set and one exists, otherwise the main clip. */
        Clip view() {
            // eye is static, so it switches every playing animation at once.
            return Clip.eye && fp != null ? fp : clip;
        }

        /** Whether the animation keys this part+axis at all. */
        boolean keys(final int part, final int axis) {
            return view().tracks[part][axis] != null;
        }

        /** @return the animation's value for a part channel, or {@code current} when
         * the animation does not key it or has stopped. Interpolates between the
         * bracketing keys using the partial tick. */
        float sample(final int part, final int axis, final float current, final float partial) {
            Track track = view().tracks[part][axis];
            if (track == null || !running) return current;
            Clip clip = this.clip; // timing always comes from the main clip
            int pos = track.at(tick); // last key at or before this tick, or -1 before the first
            long before = before(track, pos, current);
            // After wrapping, a start before the return tick belongs to the end of the loop.
            if (looped && frameTick(before) < clip.returnTick) {
                // Re-running before() overwrites value, so bValue must only be read after both
                // brackets are settled.
                before = before(track, track.at(clip.end), current);
            }
            long after = after(track, pos, current);
            // Past the loop end, the next key is the first one from the return tick.
            if (clip.loop && frameTick(after) > clip.end) {
                // This finds the last key before returnTick, so after() picks the first key at or
                // after it. When returnTick is 0, at(-1) gives -1 and the first key is used.
                after = after(track, track.at(clip.returnTick - 1), current);
            }
            int bTick = frameTick(before);
            int aTick = frameTick(after);
            float bValue = value;
            float aValue = value2;
            if (bTick >= aTick) {
                // Bracket crosses the loop seam: shift one end by the loop span.
                int span = clip.end - clip.returnTick + 1;
                // Just after a wrap, the start key lies in the previous cycle and is moved back.
                // Otherwise the end key lies in the next cycle and is moved forward.
                if (tick < bTick) {
                    bTick -= span;
                } else {
                    aTick += span;
                }
            }
            if (bTick == aTick) return bValue; // zero-length bracket - don't divide by it
            // A one-shot past its end returns rotations the short way round.
            if (axis >= PITCH && axis < STRETCH && !clip.loop && tick >= clip.end) {
                aValue = bValue + Clip.shortest(aValue - bValue);
            }
            float f = (tick + partial - bTick) / (float) (aTick - bTick);
            return class_3532.method_16439(Ease.apply(frameEase(before), f), bValue, aValue);
        }

        /** A bracket endpoint packed as long: the tick in the high 32 bits, the
         *  easing id in the low 32 bits. */
        private static long frame(final int tick, final int ease) {
            // The ease is masked before the OR so that a negative id cannot sign-extend over the
            // tick bits. For example, frame(20, 3) is 20 * 2^32 + 3. frameTick uses an arithmetic
            // shift, so a negative tick comes back negative.
            return (long) tick << 32 | ease & 0xFFFFFFFFL;
        }

        private static int frameTick(final long frame) {
            return (int) (frame >> 32);
        }

        private static int frameEase(final long frame) {
            return (int) frame;
        }

        private long before(final Track track, final int pos, final float current) {
            Clip clip = this.clip;
            if (pos == -1) {
                value = track.rest;
                // Before the first key, the value starts from rest: at tick 0 during play, or at
                // end once past it.
                return frame(tick < clip.end ? 0 : clip.end, 0);
            }
            value = track.values[pos];
            // On a one-shot past its end, the last key counts as placed at the end.
            if (!clip.loop && tick >= clip.end && pos == track.ticks.length - 1
                    && track.ticks[pos] < clip.end) {
                return frame(clip.end, track.eases[pos]);
            }
            return frame(track.ticks[pos], track.eases[pos]);
        }

        private long after(final Track track, final int pos, final float current) {
            Clip clip = this.clip;
            if (pos + 1 < track.ticks.length) {
                value2 = track.values[pos + 1];
                return frame(track.ticks[pos + 1], track.eases[pos + 1]);
            }
            if (clip.loop) {
                // Loop seam: glide the last key back to the channel's rest.
                value2 = track.rest;
                // The glide back to rest fills the single tick between end and the wrap to
                // returnTick.
                return frame(clip.end + 1, 0);
            } else if (tick < clip.end) {
                // Beyond the last key with time left: hold the last key until the end.
                int last = track.ticks.length - 1;
                value2 = track.values[last];
                return frame(clip.end, track.eases[last]);
            }
            // Past the end: glide towards the current pose until the stop tick.
            value2 = current;
            // value2 is the caller's pose, so the clip blends out into it and reaches it exactly
            // at stop.
            return frame(clip.stop, 0);
        }
    }

    /** Easing curves, looked up by name and applied by id. */
    @Environment(EnvType.CLIENT)
    static final class Ease {
        static final int LINEAR = 0, CONSTANT = 1, IN_OUT_SINE = 2, IN_CUBIC = 3, OUT_CUBIC = 4,
                IN_OUT_CUBIC = 5, IN_SINE = 6, OUT_SINE = 7, IN_QUAD = 8, OUT_QUAD = 9, IN_OUT_QUAD = 10;

        static int of(final String name) {
            // Names match regardless of case and underscores, so "ease_in_out_sine" is not a
            // match, but "in_out_sine" is.
            return switch (name.toUpperCase(Locale.ROOT).replace("_", "")) {
                case "CONSTANT" -> CONSTANT;
                case "INOUTSINE" -> IN_OUT_SINE;
                case "INCUBIC" -> IN_CUBIC;
                case "OUTCUBIC" -> OUT_CUBIC;
                case "INOUTCUBIC" -> IN_OUT_CUBIC;
                case "INSINE" -> IN_SINE;
                case "OUTSINE" -> OUT_SINE;
                case "INQUAD" -> IN_QUAD;
                case "OUTQUAD" -> OUT_QUAD;
                case "INOUTQUAD" -> IN_OUT_QUAD;
                // Unknown or missing names fall back to LINEAR.
                default -> LINEAR;
            };
        }

        static float apply(final int id, final float t) {
            return switch (id) {
                // This holds the segment's start value until the next key.
                case CONSTANT -> 0f;
                case IN_SINE -> 1 - class_3532.method_15362(t * (float) (Math.PI / 2));
                case OUT_SINE -> class_3532.method_15374(t * (float) (Math.PI / 2));
                case IN_OUT_SINE -> -(class_3532.method_15362((float) Math.PI * t) - 1) / 2;
                case IN_QUAD -> t * t;
                case OUT_QUAD -> 1 - (1 - t) * (1 - t);
                case IN_OUT_QUAD -> t < 0.5f ? 2 * t * t : 1 - (-2 * t + 2) * (-2 * t + 2) / 2;
                case IN_CUBIC -> t * t * t;
                case OUT_CUBIC -> 1 - (1 - t) * (1 - t) * (1 - t);
                case IN_OUT_CUBIC -> t < 0.5f ? 4 * t * t * t : 1 - (float) Math.pow(-2 * t + 2, 3) / 2;
                default -> t;
            };
        }
    }
}
