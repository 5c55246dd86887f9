/*
 * Holds the state of one kagune body for the deformation layers: public bone matrices, blend
 * amounts and colour values that other code sets and reads, plus shared constants. clearBones
 * resets only the bone-related fields. It leaves progress, lockY, sway and the other deform
 * amounts as they were.
 */
package com.bratavo.client.kagune;

import java.util.Arrays;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;

import org.joml.Matrix4f;
import org.joml.Vector3f;

/** One logical kagune body with the offsets used by each deformation layer. */
@Environment(EnvType.CLIENT)
public final class KakujaDeform {
    /**
     * Seven slots that other code fills; all are null after clearBones.
     */
    public final Matrix4f[] bones = new Matrix4f[7];
    public float progress = 1f;
    // NaN when unset
    public float lockY = Float.NaN;
    public static final float LOCK_FADE = 0.12f;
    public final Vector3f sway = new Vector3f();
    public float breath, flare, shiver, clawOpen, fingers, elbow, knee;
    public static final int NISHIKI_PLATE = 0x40;
    public static final int NISHIKI_HIP = 0xFE;
    public static final int NISHIKI_FRONT = 0xFFAB2834;
    public float wave = -1f, waveHot, ripple, stride, time;
    public int crack;
    public float shatter, fresh, frontR = 1f, frontG = 0.2f, frontB = 0.2f, band = BAND;

    public static final float MANDIBLE_OPEN = 0.08125f;
    public static final float FLARE_DEPTH = 0.05f, HINGE_X = 0.016125f, HINGE_Y = 0.607f;
    public static final float CLAW_OPEN = 0.62f;
    public static final float ELBOW_Y = 0.360f, ELBOW_Z = 0f, ELBOW_BAND = 0.07f;
    public static final float KNEE_Y = 0.375f, KNEE_BAND = 0.06f;
    public static final float FINGER_Z = -0.05f, FINGER_Y = 0.919f, FINGER_SPAN = 0.168f;
    public static final float FINGER_ANGLE = 0.70f, THUMB_X = 0.15f, THUMB_BLEND = 0.05f, FINGER_X = 0f;
    public static final float WAVE_BAND = 0.2f, WAVE_LIFT = 0.04f;
    public static final float SHARD_CELLS = 26f, SHARD_FLY = 1.1f, SHARD_FALL = 1.5f;
    public static final float FRESH_LIGHT = 0.3f;
    public static final float BAND = 0.22f;
    public static final float DEPTH = 0.09f;
    public static final int FLARE = 7;
    public static final int HINGE = 8;
    public static final int MANDIBLE_POS = 9;
    public static final int MANDIBLE_NEG = 10;
    public static final int RIZE_BONE0 = 11;
    public static final int RIZE_BONES = 12;
    /**
     * Parent index of each of the twelve bones, with -1 for the root; bone 5 has two children, 6
     * and 9, so the chain splits there.
     */
    public static final int[] RIZE_PARENTS = {-1, 0, 1, 2, 3, 4, 5, 6, 7, 5, 9, 10};
    public static final int WEAPON_BONES = 25;
    /**
     * Sized for WEAPON_BONES (25), which is more than RIZE_BONES (12).
     */
    public final Matrix4f[] rizeBones = new Matrix4f[WEAPON_BONES];
    /**
     * Points at the shared RIZE_PARENTS array until replaced; clearBones puts it back.
     */
    public int[] parents = RIZE_PARENTS;
    public float forearm;
    public float armCap = 1f;
    public static final float FOREARM_Y = 0.375f, FOREARM_BAND = 0.06f;
    public boolean weaponOnly;
    /**
     * -1 is the value clearBones restores for all four.
     */
    public int fpHideLo = -1, fpHideHi = -1, fpHideLo2 = -1, fpHideHi2 = -1;
    public ToukaChain.Pose touka;
    // reset by clearBones
    public boolean chained;

    /** Drops all bones and resets the per-body bone state to its defaults. */
    public void clearBones() {
        // Nulls every slot in both bone arrays; fields outside the bone state, such as progress
        // and sway, are left alone.
        Arrays.fill(bones, null);
        Arrays.fill(rizeBones, null);
        weaponOnly = false;
        fpHideHi2 = -1;
        fpHideLo2 = -1;
        fpHideHi = -1;
        fpHideLo = -1;
        touka = null;
        chained = false;
        parents = RIZE_PARENTS;
        forearm = 0f;
        armCap = 1f;
    }
}
