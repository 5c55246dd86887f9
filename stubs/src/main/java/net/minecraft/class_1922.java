// Stand-in for Minecraft's class_1922 (a view of blocks by position), written from this mod's calls so the mod builds and runs here; not Minecraft's code.
package net.minecraft;

import org.jetbrains.annotations.Nullable;

public interface class_1922 {
    class_2680 method_8320(class_2338 pos);

    class_3610 method_8316(class_2338 pos);

    @Nullable
    class_2586 method_8321(class_2338 pos);

    default class_3965 method_17742(class_3959 context) {
        class_243 start = context.method_17750();
        class_243 end = context.method_17747();
        class_243 delta = end.method_1020(start);
        double length = delta.method_1033();
        int steps = Math.max(1, (int) Math.ceil(length * 4.0));
        class_2338 last = null;
        class_3965 best = null;
        for (int i = 0; i <= steps; i++) {
            class_243 at = start.method_1019(delta.method_1021((double) i / steps));
            class_2338 pos = class_2338.method_49638(at);
            if (pos.equals(last)) continue;
            last = pos;
            class_2680 state = method_8320(pos);
            class_265 shape = context.method_17748(state, this, pos);
            class_3965 hit = shape.method_1092(start, end, pos);
            if (hit != null && (best == null || hit.method_17784().method_1025(start) < best.method_17784().method_1025(start))) {
                best = hit;
            }
            if (best != null) break;
        }
        if (best != null) return best;
        return class_3965.method_17778(end, class_2350.method_10142(delta.field_1352, delta.field_1351, delta.field_1350),
                class_2338.method_49638(end));
    }
}
