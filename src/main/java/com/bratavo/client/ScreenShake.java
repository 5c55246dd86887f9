package com.bratavo.client;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;

/**
 * Screen-shake strength: hits raise it, and it decays each tick.
 */
@Environment(EnvType.CLIENT)
public final class ScreenShake {
    private static float power;
    private static float powerO;

    private ScreenShake() {}

    /** Raises the shake to at least {@code strength}, capped at 1.2. */
    public static void add(float strength) {
        power = Math.min(1.2f, Math.max(power, strength));
    }

    public static void tick() {
        // The previous value is kept before decay, for interpolation.
        powerO = power;
        // From the 1.2 cap, power falls below 0.01 after 15 ticks, then snaps to 0.
        power *= 0.72f;
        if (power < 0.01f) power = 0;
    }

    /** Shake strength interpolated between the last two ticks. */
    public static float power(float partial) {
        return powerO + (power - powerO) * partial;
    }
}
