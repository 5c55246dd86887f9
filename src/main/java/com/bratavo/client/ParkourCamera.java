/*
 * Tilts the camera horizon in radians. `update` runs once per tick, storing the previous roll and
 * then easing the current roll towards a target chosen from the movement state. `roll`
 * interpolates those two for the frame. `combatRoll` is separate and stateless: it derives a roll
 * from the entity's kagune motion progress. The three static floats are shared client-wide, and
 * `reset` zeroes them.
 */
package com.bratavo.client;

import com.bratavo.client.kagune.ClientKagune;
import com.bratavo.client.kagune.KaguneVisual;
import com.bratavo.ghoul.KaguneMotion;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_1297;
import net.minecraft.class_3532;

/**
 * Camera roll: the horizon tilts while wall running, climbing or crawling along a
 * ceiling, and during some kagune attack motions.
 */
@Environment(EnvType.CLIENT)
public final class ParkourCamera {

    /**
     * Eased roll at the latest tick; `prevRoll` holds the tick before, for interpolation.
     */
    private static float currentRoll;
    private static float prevRoll;
    private static float targetRoll;

    private ParkourCamera() {
    }

    /** Advances the roll one tick towards the tilt of the current movement. */
    public static void update(boolean wallRunning, int wallSide, boolean climbing, float strafe, boolean ceilingClimb) {
        // Saved first so `roll` blends between the last two ticks.
        prevRoll = currentRoll;
        // Wall running wins over climbing, which wins over the ceiling; only one tilt applies.
        if (wallRunning) {
            // Wall on the negative side leans +4.5 degrees, any other side -4.5. 0.017453292 is
            // pi/180.
            float lean = wallSide < 0 ? 4.5F : -4.5F;
            targetRoll = lean * 0.017453292F;
        } else if (climbing) {
            // Strafe within 0.05 of zero counts as none and levels the horizon.
            if (Math.abs(strafe) > 0.05F) {
                targetRoll = (strafe > 0.0F ? 3.8F : -3.8F) * 0.017453292F;
            } else {
                targetRoll = 0.0F;
            }
        } else if (ceilingClimb) {
            if (Math.abs(strafe) > 0.05F) {
                targetRoll = (strafe > 0.0F ? 3.0F : -3.0F) * 0.017453292F;
            } else {
                targetRoll = 0.0F;
            }
        } else {
            targetRoll = 0.0F;
        }
        // Closes 26% of the remaining gap each tick, e.g. 0 towards 4.5 degrees gives about 1.17
        // degrees after one tick and 2.03 after two.
        currentRoll += (targetRoll - currentRoll) * 0.26F;
    }

    /** The movement roll in radians, interpolated for the frame. */
    public static float roll(float partialTick) {
        return class_3532.method_16439(partialTick, prevRoll, currentRoll);
    }

    /** The roll in radians that the entity's current kagune motion puts on the camera. */
    public static float combatRoll(class_1297 entity, float partialTick) {
        if (entity == null) {
            return 0.0F;
        }
        KaguneVisual v = ClientKagune.get(entity.method_5628());
        if (v == null || v.motion == KaguneMotion.NONE) {
            return 0.0F;
        }
        // Progress t runs over the motion; each case is sine arcs of t that start and end at zero.
        float t = v.motionProgress(partialTick);
        float deg = switch (v.motion) {
            case TREMOR -> -3.2F * class_3532.method_15374(t * 3.1415927F);
            // Dips to -2.4 degrees at t=0.125, then swings to +3.4 at t=0.625.
            case LACERATE -> t < 0.25F ? -2.4F * class_3532.method_15374(t / 0.25F * 3.1415927F)
                    : 3.4F * class_3532.method_15374((t - 0.25F) / 0.75F * 3.1415927F);
            case SCORPION_CHARGE -> t < 0.4F ? 1.6F * class_3532.method_15374(t / 0.4F * 3.1415927F)
                    : -2.6F * class_3532.method_15374((t - 0.4F) / 0.6F * 3.1415927F);
            case CRUSH -> 3.6F * class_3532.method_15374(t * 3.1415927F);
            // Between t=0.3 and 0.38 the roll holds at zero before the second arc.
            case CORPS -> t < 0.3F ? -1.2F * class_3532.method_15374(t / 0.3F * 3.1415927F)
                    : t < 0.38F ? 0.0F : 1.8F * class_3532.method_15374((t - 0.38F) / 0.62F * 3.1415927F);
            default -> 0.0F;
        };
        return deg * 0.017453292F;
    }

    public static void reset() {
        currentRoll = 0.0F;
        prevRoll = 0.0F;
        targetRoll = 0.0F;
    }
}
