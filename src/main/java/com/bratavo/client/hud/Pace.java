package com.bratavo.client.hud;

import com.bratavo.ghoul.GhoulData;
import com.bratavo.network.PacePayload;
import com.bratavo.registry.ModAttachments;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking;
import net.minecraft.class_310;
import net.minecraft.class_3675;
import org.lwjgl.glfw.GLFW;

/**
 * The client's pace value, 0 to 100. Holding ctrl + shift while scrolling the wheel changes it in
 * steps of five and sends the new value to the server.
 */
@Environment(EnvType.CLIENT)
public final class Pace {
    private Pace() {}

    public static final int STEP = 5, LOUD = 50;

    /** Current pace, 0 to 100; values from the server arrive through {@link #set}. */
    private static int value = 100;
    private static long touchedAt;

    public static int value() { return value; }

    /** Sets the pace, clamped to 0–100. */
    public static void set(int pace) {
        value = Math.max(0, Math.min(100, pace));
    }

    public static long sinceTouched() {
        return System.currentTimeMillis() - touchedAt;
    }

    /** True while a ctrl key and a shift key are both held. */
    public static boolean comboDown(class_310 mc) {
        long h = mc.method_22683().method_4490();
        boolean ctrl = class_3675.method_15987(h, GLFW.GLFW_KEY_LEFT_CONTROL) || class_3675.method_15987(h, GLFW.GLFW_KEY_RIGHT_CONTROL);
        return ctrl && (class_3675.method_15987(h, GLFW.GLFW_KEY_LEFT_SHIFT) || class_3675.method_15987(h, GLFW.GLFW_KEY_RIGHT_SHIFT));
    }

    /** Returns true when the scroll was taken for the pace. */
    public static boolean scroll(double scrollY) {
        class_310 mc = class_310.method_1551();
        // Returning false leaves the scroll for normal handling.
        if (mc.field_1755 != null || mc.field_1724 == null || scrollY == 0 || !comboDown(mc)) return false;
        // Only ghouls with their kagune put away change the pace.
        GhoulData data = mc.field_1724.getAttachedOrCreate(ModAttachments.GHOUL);
        if (!data.isGhoul() || data.isKaguneActive()) return false;
        // Clamped, so scrolling up at 100 stays at 100.
        int next = Math.max(0, Math.min(100, value + (scrollY > 0 ? +STEP : -STEP)));
        // Stamped even when the value is already at a limit.
        touchedAt = System.currentTimeMillis();
        // Sent only on a change. Scrolling against a limit sends nothing but still takes the
        // scroll.
        if (next != value) {
            value = next;
            ClientPlayNetworking.send(new PacePayload(value));
        }
        return true;
    }
}
