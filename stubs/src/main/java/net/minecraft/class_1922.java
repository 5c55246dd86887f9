// Stand-in for Minecraft's class_1922 (a view of blocks by position), written from this mod's calls so the mod builds and runs here; not Minecraft's code.
package net.minecraft;

import java.util.Optional;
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
        // The ray is walked in samples at most a quarter block apart, in place of Minecraft's
        // exact block-by-block traversal, so a block the ray only clips between two samples can be
        // missed, and fluids are never hit whatever the context asks.
        int steps = Math.max(1, (int) Math.ceil(delta.method_1033() * 4.0));
        class_2338 last = null;
        for (int i = 0; i <= steps; i++) {
            class_2338 pos = class_2338.method_49638(start.method_1019(delta.method_1021((double) i / steps)));
            if (pos.equals(last)) continue;
            last = pos;
            class_2680 state = method_8320(pos);
            class_265 shape = context.shapeType() == class_3959.class_3960.field_17558
                    ? state.method_26220(this, pos) : state.method_26218(this, pos);
            class_3965 best = null;
            double bestSq = Double.MAX_VALUE;
            for (class_238 box : shape.method_1090()) {
                class_238 moved = box.method_989(pos.method_10263(), pos.method_10264(), pos.method_10260());
                Optional<class_243> hit = moved.method_992(start, end);
                if (hit.isPresent() && hit.get().method_1025(start) < bestSq) {
                    bestSq = hit.get().method_1025(start);
                    best = new class_3965(hit.get(), face(moved, hit.get()), pos, moved.method_1006(start));
                }
            }
            if (best != null) return best;
        }
        return class_3965.method_17778(end, facing(delta).method_10153(), class_2338.method_49638(end));
    }

    private static class_2350 face(class_238 box, class_243 at) {
        double[] d = {Math.abs(at.field_1351 - box.field_1322), Math.abs(at.field_1351 - box.field_1325),
                Math.abs(at.field_1350 - box.field_1321), Math.abs(at.field_1350 - box.field_1324),
                Math.abs(at.field_1352 - box.field_1323), Math.abs(at.field_1352 - box.field_1320)};
        class_2350[] faces = {class_2350.field_11033, class_2350.field_11036, class_2350.field_11043,
                class_2350.field_11035, class_2350.field_11039, class_2350.field_11034};
        int best = 0;
        for (int i = 1; i < 6; i++) if (d[i] < d[best]) best = i;
        return faces[best];
    }

    private static class_2350 facing(class_243 v) {
        double ax = Math.abs(v.field_1352), ay = Math.abs(v.field_1351), az = Math.abs(v.field_1350);
        if (ax >= ay && ax >= az) return v.field_1352 >= 0 ? class_2350.field_11034 : class_2350.field_11039;
        if (ay >= az) return v.field_1351 >= 0 ? class_2350.field_11036 : class_2350.field_11033;
        return v.field_1350 >= 0 ? class_2350.field_11035 : class_2350.field_11043;
    }
}
