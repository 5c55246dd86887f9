package com.bratavo.client.geo;

import java.util.HashMap;
import java.util.Map;
import java.util.Objects;
import java.util.WeakHashMap;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_1297;
import net.minecraft.class_3532;
import net.minecraft.class_5603;
import net.minecraft.class_630;

/**
 * Drives a loaded {@link GeoModel} from loaded {@link GeoAnimations}. Per entity it keeps a small
 * state holding the current looping clip (crossfaded in over {@link #BLEND} ticks from the previous
 * one) plus an optional one-shot on top. Each frame those are baked into per-bone
 * rotation/position/scale offsets, which are written onto the model's parts relative to their rest
 * values.
 *
 * <p>Stride loops ({@link #isStrideLoop}) can be timed from the renderer's limb-swing position
 * instead of the entity's age, so their leg cycle follows actual travel.
 */
@Environment(EnvType.CLIENT)
public final class Animator {

    /** Crossfade time (game ticks) when the base loop changes. */
    private static final float BLEND = 5f;

    /**
     * Limb-swing distance per cycle: a swing position of 4.71569 puts a stride loop halfway
     * through its clip.
     */
    private static final float FADE = 3f;

    /** Limb-swing distance that maps onto one full cycle of a stride-driven loop. */
    private static final float STRIDE = 9.43138f;

    // Joint flags returned by pose(): set for each humanoid joint bone the clips keyframed.
    public static final int JOINT_RIGHT_ELBOW = 1;
    public static final int JOINT_LEFT_ELBOW  = 1 << 1;
    public static final int JOINT_RIGHT_KNEE  = 1 << 2;
    public static final int JOINT_LEFT_KNEE   = 1 << 3;

    @Environment(EnvType.CLIENT)
    private static final class State {
        /** The looping clip currently playing. */
        String loop;
        /** Tick the current loop started. */
        float loopStart;
        /** The previous loop, still fading out during a blend. */
        String previous;
        float previousStart;
        /** Tick of the last loop switch (drives the blend). */
        float switched = -1000f;
        /** An optional one-shot played over the loop. */
        String action;
        float actionStart;
    }

    /**
     * Weak keys let an entity's state be dropped once nothing else holds the entity.
     */
    private static final Map<class_1297, State> STATES = new WeakHashMap<>();

    private Animator() {
    }

    /**
     * Start a one-shot on an entity, over whatever loop is running. A fresh call restarts it.
     */
    public static void play(class_1297 entity, String name) {
        State state = STATES.computeIfAbsent(entity, e -> new State());
        state.action = name;
        // Uses whole ticks with no partial tick, so the one-shot clock can trail the pose clock by
        // under a tick.
        state.actionStart = entity.field_6012;
    }

    /**
     * Bake this frame's per-bone pose and write it onto {@code model}'s parts (relative to their
     * rest values), with age-based timing. Returns the joint flags ({@code JOINT_*}) of the joint
     * bones the clips keyframed.
     */
    public static int pose(class_1297 entity, GeoModel model, GeoAnimations animations, String base,
                           float speed, float partial) {
        return pose(entity, model, animations, base, speed, partial, 0f, false);
    }

    /**
     * As {@link #pose(class_1297, GeoModel, GeoAnimations, String, float, float)}, but when
     * {@code strideDriven} is set a looping current clip is timed from {@code swingPos / STRIDE}
     * instead of the age-based clock. The fading-out previous loop uses the swing position whenever
     * it is a stride loop.
     */
    public static int pose(class_1297 entity, GeoModel model, GeoAnimations animations, String base,
                           float speed, float partial, float swingPos, boolean strideDriven) {
        State state = STATES.computeIfAbsent(entity, e -> new State());
        float now = entity.field_6012 + partial;

        // A new base, including a change to or from null, restarts the loop clock and starts a
        // BLEND-tick crossfade from the old loop.
        if (!Objects.equals(base, state.loop)) {
            state.previous = state.loop;
            state.previousStart = state.loopStart;
            state.switched = now;
            state.loop = base;
            state.loopStart = now;
        }

        Map<String, float[]> accumulate = new HashMap<>();
        // Crossfade weight of the current loop: 2.5 ticks after a switch gives 0.5, and from 5
        // ticks on it is 1.
        float w = class_3532.method_15363((now - state.switched) / BLEND, 0f, 1f);

        GeoAnimations.Animation current = animations.get(state.loop);
        // Stride timing counts clip lengths, e.g. swingPos 14.147 is 1.5 cycles, which time()
        // wraps to the clip's midpoint. Otherwise ticks / 20 gives seconds, scaled by speed.
        float curTime = strideDriven && current != null && current.loop && current.length > 0f
            ? swingPos / STRIDE * current.length
            : (now - state.loopStart) / 20f * speed;
        blend(accumulate, current, curTime, w);
        if (w < 1f) {
            // The previous loop still fades out during the blend.
            GeoAnimations.Animation prev = animations.get(state.previous);
            // The old loop keeps its stride timing even when this frame is not stride-driven, but
            // it uses the current speed.
            float prevTime = isStrideLoop(state.previous) && prev != null && prev.loop && prev.length > 0f
                ? swingPos / STRIDE * prev.length
                : (now - state.previousStart) / 20f * speed;
            // The two loop weights add up to 1, so a bone keyed in both clips ends at their
            // weighted mix.
            blend(accumulate, prev, prevTime, 1f - w);
        }
        if (state.action != null) {
            GeoAnimations.Animation action = animations.get(state.action);
            // The one-shot runs in real seconds and ignores speed.
            float t = (now - state.actionStart) / 20f;
            // A one-shot of length 1.0 is cleared once it reaches 1.15 s. A missing clip name
            // clears it at once.
            if (action == null || t > action.length + 0.15f) {
                state.action = null;                             // one-shot done → back to the loop
            } else {
                // Past its length the one-shot holds its last pose and fades out over 0.15s.
                float held = t <= action.length ? 1f : 1f - (t - action.length) / 0.15f;
                over(accumulate, action, Math.min(t, action.length), held);
            }
        }

        // Bones with no entry keep whatever the model already holds, normally its rest pose.
        int keyframed = 0;
        for (Map.Entry<String, float[]> entry : accumulate.entrySet()) {
            // Bones that aren't regular parts may be joint parts (elbows/knees); those get flagged.
            String entryKey = entry.getKey();
            class_630 part = model.part(entryKey);
            class_5603 rest;
            if (part != null) {
                rest = model.rest(entryKey);
            } else {
                part = model.jointPart(entryKey);
                if (part == null) continue;
                rest = model.jointRest(entryKey);
                keyframed |= jointFlag(entryKey);
            }
            float[] v = entry.getValue();
            // Clip rotations are in degrees and are converted to radians before being added to the
            // rest angles.
            part.field_3654 = rest.field_27705 + v[0] * 0.017453292F;
            part.field_3675 = rest.field_27706 + v[1] * 0.017453292F;
            part.field_3674 = rest.field_27707 + v[2] * 0.017453292F;
            part.field_3657 = rest.field_27702 + v[3];
            part.field_3656 = rest.field_27703 - v[4];   // clip +y is up, pivot y points down
            part.field_3655 = rest.field_27704 + v[5];
            // Scale is written as a value, not relative to rest, with 1 meaning unscaled.
            part.field_37938 = v[6];
            part.field_37939 = v[7];
            part.field_37940 = v[8];
        }
        return keyframed;
    }

    /**
     * Whether {@code loop} is one of the walk/run cycles that can be timed from the limb-swing
     * position (see {@link #pose}).
     */
    public static boolean isStrideLoop(String loop) {
        return loop != null && (loop.equals("walk") || loop.equals("jog") || loop.equals("run")
            || loop.equals("ghoul_run")
            || loop.equals("serve_walk") || loop.equals("carry_walk")
            || loop.equals("ccg_patrol_walk") || loop.equals("ccg_combat_walk")
            || loop.equals("koukaku_walk") || loop.equals("koukaku_run"));
    }

    private static int jointFlag(String bone) {
        return switch (bone) {
            case "right_elbow" -> JOINT_RIGHT_ELBOW;
            case "left_elbow"  -> JOINT_LEFT_ELBOW;
            case "right_knee"  -> JOINT_RIGHT_KNEE;
            case "left_knee"   -> JOINT_LEFT_KNEE;
            // Any other bone name sets no flag.
            default -> 0;
        };
    }

    /** Per-bone accumulator: {@code [rx,ry,rz (deg), tx,ty,tz (px), sx,sy,sz (scale, 1 = rest)]}. */
    private static float[] slot(Map<String, float[]> pose, String bone) {
        return pose.computeIfAbsent(bone, b -> new float[]{0f, 0f, 0f, 0f, 0f, 0f, 1f, 1f, 1f});
    }

    private static float time(GeoAnimations.Animation animation, float seconds) {
        // A zero-length clip always samples its first frame.
        if (animation.length <= 0f) return 0f;
        // Non-looping clips hold their first or last frame outside their length.
        if (!animation.loop) return class_3532.method_15363(seconds, 0f, animation.length);
        float m = seconds % animation.length;
        // Wraps negative times forward, e.g. -0.5 s in a 2 s loop gives 1.5 s.
        return m < 0f ? m + animation.length : m;
    }

    /** Accumulate a clip's bone values at {@code seconds}, scaled by {@code weight}. */
    private static void blend(Map<String, float[]> pose, GeoAnimations.Animation animation, float seconds, float weight) {
        // A null clip or a zero weight adds nothing and creates no slots.
        if (animation == null || weight <= 0f) return;
        float t = time(animation, seconds);
        float[] value = new float[3];
        for (Map.Entry<String, GeoAnimations.Bone> entry : animation.bones.entrySet()) {
            float[] v = slot(pose, entry.getKey());
            GeoAnimations.Bone bone = entry.getValue();
            if (bone.rotation() != null) {
                bone.rotation().sample(t, value);
                for (int k = 0; k < 3; k++) v[k] += value[k] * weight;
            }
            if (bone.position() != null) {
                bone.position().sample(t, value);
                for (int k = 0; k < 3; k++) v[3 + k] += value[k] * weight;
            }
            if (bone.scale() != null) {
                bone.scale().sample(t, value);
                // Scale blends around its 1.0 identity.
                for (int k = 0; k < 3; k++) v[6 + k] += (value[k] - 1f) * weight;
            }
        }
    }

    /** Lerp a one-shot's values over the pose at {@code weight}. */
    private static void over(Map<String, float[]> pose, GeoAnimations.Animation animation, float seconds, float weight) {
        float[] value = new float[3];
        for (Map.Entry<String, GeoAnimations.Bone> entry : animation.bones.entrySet()) {
            float[] v = slot(pose, entry.getKey());
            GeoAnimations.Bone bone = entry.getValue();
            GeoAnimations.Channel[] channels = {bone.rotation(), bone.position(), bone.scale()};
            for (int c = 0; c < 3; c++) {
                if (channels[c] == null) continue;
                channels[c].sample(seconds, value);
                for (int k = 0; k < 3; k++) {
                    // Weight 1 overrides the loop value on this channel completely. Channels the
                    // one-shot does not key keep the blended value.
                    v[c * 3 + k] = class_3532.method_16439(weight, v[c * 3 + k], value[k]);
                }
            }
        }
    }
}
