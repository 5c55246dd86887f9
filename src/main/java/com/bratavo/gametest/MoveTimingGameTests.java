/*
 * Game tests that check move timings from MoveTiming against the resources that must agree with
 * them: body clip JSON lengths, a pipe-separated reach table, the per-motion duration and impact,
 * the "shot" cues, and the fourth tail's rotation frames in the touka kagune clip file. Each test
 * passes a condition and a failure message to helper.method_46226 for every check, then calls
 * helper.method_36036 at the end. BLOWS is shared by the two touka tests that walk every wing
 * blow.
 */
package com.bratavo.gametest;

import com.bratavo.ghoul.KaguneKind;
import com.bratavo.ghoul.KaguneMotion;
import com.bratavo.ghoul.MoveTiming;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.List;

import net.fabricmc.fabric.api.gametest.v1.FabricGameTest;
import net.minecraft.class_4516;
import net.minecraft.class_6302;

import org.joml.Quaternionf;

/**
 * Checks the move-timing markers against the clips and reach tables that must
 * agree with them.
 */
public class MoveTimingGameTests implements FabricGameTest {

    /**
     * Each half-Nishiki kakuja move has exactly one hit window, its third-person
     * and first-person clips are as long as its timing, the window leaves room for
     * anticipation and recovery, and the reach table matches the window.
     */
    @class_6302(method_35936 = "fabric-gametest-api-v1:empty", method_35933 = "move_timing")
    public void nishikiHeelMarkersMatchBothViewsAndReach(class_4516 helper) {
        // Each of the four move names is looked up under the "nishiki_half" group, then checked
        // against two clips and one reach line.
        for (String move : new String[] {"viper", "heel_wave", "heel_wave_air", "lacerate"}) {
            MoveTiming.Timing t = MoveTiming.named("nishiki_half", move);
            helper.method_46226(t != null && t.hits().size() == 1,
                    move + " needs a saved editor hit window");
            for (String suffix : new String[] {"", "_fp"}) {
                // The empty suffix gives the third-person clip and "_fp" the first-person one, so
                // "viper" yields kakuja_nishiki_viper.json and kakuja_nishiki_viper_fp.json.
                String path = "/assets/bratavo/body_clips/kakuja_nishiki_" + move + suffix + ".json";
                try (InputStream in = getClass().getResourceAsStream(path)) {
                    helper.method_46226(in != null, path + " missing");
                    JsonObject clip = JsonParser.parseReader(new InputStreamReader(in, StandardCharsets.UTF_8)).getAsJsonObject();
                    // The clip's integer "length" field must equal the timing's tick count.
                    helper.method_46226(clip.get("length").getAsInt() == t.ticks(), path + " timing differs from editor markers");
                } catch (IOException e) {
                    throw new IllegalStateException(e);
                }
            }

            int[] hit = t.hits().get(0);
            // The single window must start at tick 6 or later and end before the last tick, so
            // with 20 ticks {6,19} passes while {5,12} or {8,20} fails.
            helper.method_46226(hit[0] >= 6 && hit[1] < t.ticks(), move + " needs anticipation and recovery");

            try (InputStream in = getClass().getResourceAsStream("/assets/bratavo/reach/nishiki_kakuja.txt")) {
                // Takes the first line whose prefix is the clip name followed by "|", and
                // orElseThrow throws NoSuchElementException when no line matches.
                String line = new BufferedReader(new InputStreamReader(in, StandardCharsets.UTF_8)).lines()
                        .filter(s -> s.startsWith("kakuja_nishiki_" + move + "|"))
                        .findFirst()
                        .orElseThrow();
                // Fields are split on "|", and the third field is split on ":", whose second and
                // third parts hold the window start and end.
                String[] fields = line.split("\\|");
                String[] window = fields[2].split(":");
                // The table's window end is one less than the hit end, so a line
                // "kakuja_nishiki_viper|24|x:8:12" matches ticks 24 and hit {8,13}.
                helper.method_46226(Integer.parseInt(fields[1]) == t.ticks()
                                && Integer.parseInt(window[1]) == hit[0]
                                && Integer.parseInt(window[2]) + 1 == hit[1],
                        move + " reach differs from the editor window");
            } catch (IOException e) {
                throw new IllegalStateException(e);
            }
        }
        helper.method_36036();
    }

    /**
     * Touka motions walked by both the window-in-clip test and the fastest-swing test.
     */
    private static final KaguneMotion[] BLOWS = {
            KaguneMotion.WING_SLASH, KaguneMotion.SLASH_HIGH, KaguneMotion.SLASH_LOW, KaguneMotion.SLASH_DOWN, KaguneMotion.SLASH_RUN,
            KaguneMotion.ATTACK_1, KaguneMotion.ATTACK_2, KaguneMotion.ATTACK_3, KaguneMotion.ATTACK_HIGH_1, KaguneMotion.ATTACK_HIGH_2,
            KaguneMotion.ATTACK_MID_1, KaguneMotion.ATTACK_MID_2, KaguneMotion.ATTACK_DOWN, KaguneMotion.ATTACK_RUN_1, KaguneMotion.ATTACK_RUN_2,
            KaguneMotion.TWIN_VOLLEY, KaguneMotion.TWIN_VOLLEY_DOWN, KaguneMotion.TWIN_VOLLEY_RUN,
            KaguneMotion.SHARD_FLURRY, KaguneMotion.SHARD_FLURRY_AIR, KaguneMotion.SHARD_FLURRY_RUN,
    };

    /** Every wing blow has ordered, non-overlapping hit windows inside its clip, and its impact starts the first one. */
    @class_6302(method_35936 = "fabric-gametest-api-v1:empty", method_35933 = "move_timing")
    public void everyWingBlowHasAWindowInsideItsClip(class_4516 helper) {
        MoveTiming.reload();
        for (KaguneMotion m : BLOWS) {
            MoveTiming.Timing t = MoveTiming.get(KaguneKind.TOUKA, m);
            helper.method_46226(t != null && !t.hits().isEmpty(),
                    m + " must have a hit window keyed in touka_moves.bbmodel");
            // The clip's tick count must equal the motion's own duration.
            helper.method_46226(t.ticks() == m.duration(),
                    m + " clip is " + t.ticks() + " ticks, the motion " + m.duration());
            // Starting at -1 lets a first window that begins at tick 0 pass the overlap check.
            int last = -1;
            for (int[] w : t.hits()) {
                // Windows are read as start inclusive and end exclusive, so a window must be
                // non-empty and may end exactly at the duration.
                helper.method_46226(w[0] >= 0 && w[0] < w[1] && w[1] <= m.duration(),
                        m + " window " + w[0] + ".." + w[1] + " out of its clip");
                // A window may start where the previous one ends, so {3,6} followed by {6,9}
                // passes, but {3,6} followed by {5,9} fails.
                helper.method_46226(w[0] >= last, m + " windows must not overlap");
                last = w[1];
            }
            // The motion's impact tick must equal the start of its first window.
            helper.method_46226(MoveTiming.impact(KaguneKind.TOUKA, m) == t.hits().get(0)[0],
                    m + " impact must be its first window");
        }
        helper.method_36036();
    }

    /** Twin volleys have one window per flick and shoot where each window ends;
     *  the shard flurry shoots three times. */
    @class_6302(method_35936 = "fabric-gametest-api-v1:empty", method_35933 = "move_timing")
    public void twinFlicksHitTwiceAndShootOnTheirKeys(class_4516 helper) {
        for (KaguneMotion m : new KaguneMotion[] {KaguneMotion.TWIN_VOLLEY, KaguneMotion.TWIN_VOLLEY_DOWN, KaguneMotion.TWIN_VOLLEY_RUN}) {
            MoveTiming.Timing t = MoveTiming.get(KaguneKind.TOUKA, m);
            helper.method_46226(t.hits().size() == 2, m + " must have one window a flick");
            // The "shot" cue ticks are compared by index with the two windows.
            int[] shots = MoveTiming.cue(KaguneKind.TOUKA, m, "shot");
            helper.method_46226(shots.length == 2, m + " must shoot twice");
            for (int i = 0; i < 2; i++) {
                // Shot i must fall on the end tick of window i, so a window {4,7} needs its shot
                // at tick 7.
                helper.method_46226(shots[i] == t.hits().get(i)[1],
                        m + " flick " + i + " must shoot where its window ends");
            }
        }
        int[] hail = MoveTiming.cue(KaguneKind.TOUKA, KaguneMotion.SHARD_FLURRY, "shot");
        // Only the count of shard flurry shots is checked here, not where they fall.
        helper.method_46226(hail.length == 3, "Алый шквал fires three beats");
        helper.method_36036();
    }

    /**
     * The tick around the impact where the fourth tail turns fastest must fall
     * inside one of the move's hit windows.
     */
    @class_6302(method_35936 = "fabric-gametest-api-v1:empty", method_35933 = "move_timing")
    public void windowsCoverTheDrawnSwing(class_4516 helper) {
        JsonObject clips;
        try (InputStream in = MoveTimingGameTests.class.getResourceAsStream("/assets/bratavo/kagune_clips/touka.json")) {
            helper.method_46226(in != null, "touka clips missing");
            clips = JsonParser.parseReader(new InputStreamReader(in, StandardCharsets.UTF_8)).getAsJsonObject();
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        for (KaguneMotion m : BLOWS) {
            // Index 3 picks the fourth tail, and each of its frames is an axis-angle triple read
            // by rot.
            JsonArray band = clips.getAsJsonObject(m.name()).getAsJsonArray("tails").get(3).getAsJsonArray();
            // turn[i] is the angle between frame i and frame i+1, so it has one entry fewer than
            // the frames.
            float[] turn = new float[band.size() - 1];
            for (int i = 0; i < turn.length; i++) {
                turn[i] = angle(rot(band.get(i).getAsJsonArray()), rot(band.get(i + 1).getAsJsonArray()));
            }
            List<int[]> hits = MoveTiming.get(KaguneKind.TOUKA, m).hits();
            // The search spans two ticks before the impact to one after, clamped to turn; impact 8
            // gives ticks 6 through 9.
            int lo = Math.max(0, m.impact() - 2);
            int hi = Math.min(turn.length - 1, m.impact() + 1);
            // Every SHARD_FLURRY motion uses the fixed range 6 to 10 instead of one around its
            // impact.
            if (m.name().startsWith("SHARD_FLURRY")) { lo = 6; hi = 10; }
            int peak = lo;
            // The strict comparison keeps the earliest tick when two turns are equal.
            for (int i = lo; i <= hi; i++) if (turn[i] > turn[peak]) peak = i;
            boolean in = false;
            // The peak tick must lie in at least one window, with the start inclusive and the end
            // exclusive.
            for (int[] w : hits) in |= peak >= w[0] && peak < w[1];
            helper.method_46226(in, m + ": the wing's fastest tick " + peak + ".." + (peak + 1) + " is outside its windows");
        }
        helper.method_36036();
    }

    /** Reads an axis-angle vector: its direction is the axis, its length the angle in radians. */
    private static Quaternionf rot(JsonArray frame) {
        float x = frame.get(0).getAsFloat();
        float y = frame.get(1).getAsFloat();
        float z = frame.get(2).getAsFloat();
        float length = (float) Math.sqrt(x * x + y * y + z * z);
        // A vector shorter than 1e-6 becomes the identity, so the axis is never divided by a
        // near-zero length.
        return length < 1.0e-6f ? new Quaternionf() : new Quaternionf().fromAxisAngleRad(x / length, y / length, z / length, length);
    }

    /** Angle in radians of the rotation taking one orientation to the other. */
    private static float angle(Quaternionf from, Quaternionf to) {
        // For unit quaternions, the conjugate of from times to is the rotation that takes from to
        // to.
        Quaternionf delta = new Quaternionf(from).conjugate().mul(to);
        // Taking |w| picks the shorter of q and -q, and the clamp to 1 keeps rounding from handing
        // acos a value above 1, which would give NaN.
        return 2.0f * (float) Math.acos(Math.min(1.0f, Math.abs(delta.w)));
    }
}
