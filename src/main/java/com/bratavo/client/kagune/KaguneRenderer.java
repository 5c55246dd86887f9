package com.bratavo.client.kagune;

import com.bratavo.client.Perf;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_4587;
import net.minecraft.class_4597;

/** Draws kagune through the rig's painter. */
@Environment(EnvType.CLIENT)
public final class KaguneRenderer {
    private KaguneRenderer() {}

    /** Paints the body kagune in the current pose and records the draw time. */
    public static void renderBody(KaguneVisual v, class_4587 pose, class_4597 buffers,
                                  int light, int overlay, float partial) {
        // The deploy check is repeated here, so direct callers also skip hidden kagune.
        if (v.deploy(partial) <= 0.001f) return;
        long t0 = System.nanoTime();
        // A painter is opened per call and must be finished after painting.
        KaguneRig.Painter paint = KaguneGpu.painter(pose.method_23760(),
            buffers, light, overlay, true);
        KaguneRig.paintBody(v, partial, paint);
        paint.finish();
        // Only body draws are timed and counted, not arm blades.
        Perf.drawNanos += System.nanoTime() - t0;
        Perf.draws++;
    }

    /** Paints the blade on one arm; {@code side} selects the arm (-1 or 1). */
    public static void renderArmBlade(KaguneVisual v, class_4587 pose,
                                      class_4597 buffers, int light, int overlay,
                                      float partial, float side) {
        if (v.deploy(partial) <= 0.001f) return;
        KaguneRig.Painter paint = KaguneGpu.painter(pose.method_23760(),
            buffers, light, overlay, true);
        KaguneRig.paintArm(v, partial, side, paint);
        paint.finish();
    }
}
