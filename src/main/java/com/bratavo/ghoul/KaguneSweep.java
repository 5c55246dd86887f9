package com.bratavo.ghoul;

import net.minecraft.class_238;
import net.minecraft.class_243;

/**
 * Contact test along a swept segment: the box is widened by the radius, then checked
 * for either end point inside it or the segment crossing it.
 */
public final class KaguneSweep {
    private KaguneSweep() {
    }

    public static boolean touches(class_243 start, class_243 end, double radius, class_238 box) {
        // The widened box keeps square corners, so contact near a corner reaches slightly beyond
        // radius.
        class_238 fat = box.method_1014(radius);
        return fat.method_1006(start) || fat.method_1006(end) || fat.method_992(start, end).isPresent();
    }
}
