// Stand-in for Minecraft's class_1675 (projectile and ray helpers), written from this mod's calls so the mod builds and runs here; not Minecraft's code.
package net.minecraft;

import java.util.Optional;
import java.util.function.Predicate;

public class class_1675 {
    // The nearest entity (other than the one looking) in the box whose grown hit box the segment
    // from start to end crosses, within the squared distance.
    public static class_3966 method_18075(class_1297 entity, class_243 start, class_243 end, class_238 box,
            Predicate<class_1297> predicate, double maxDistanceSq) {
        class_1297 best = null;
        class_243 bestPos = null;
        double bestSq = maxDistanceSq;
        for (class_1297 other : entity.method_37908().method_8333(entity, box, predicate)) {
            class_238 hitBox = other.method_5829().method_1014(other.method_5871());
            Optional<class_243> crossing = hitBox.method_992(start, end);
            if (hitBox.method_1006(start)) {
                if (bestSq >= 0) {
                    best = other;
                    bestPos = crossing.orElse(start);
                    bestSq = 0;
                }
            } else if (crossing.isPresent()) {
                double sq = start.method_1025(crossing.get());
                if (sq < bestSq) {
                    best = other;
                    bestPos = crossing.get();
                    bestSq = sq;
                }
            }
        }
        return best == null ? null : new class_3966(best, bestPos);
    }
}
