// Stand-in for Minecraft's class_1400 (a goal that targets the nearest entity of a kind), written from this mod's calls so the mod builds and runs here; not Minecraft's code.
package net.minecraft;

import java.util.EnumSet;
import java.util.function.Predicate;

public class class_1400<T extends class_1309> extends class_1405 {
    private final Class<T> targetClass;
    private final int reciprocalChance;
    private final Predicate<class_1309> predicate;

    /**
     * checkCanNavigate is ignored, so a target need not be reachable by path, unlike Minecraft,
     * which can require that.
     */
    public class_1400(class_1308 mob, Class<T> targetClass, int reciprocalChance, boolean checkVisibility, boolean checkCanNavigate, Predicate<class_1309> predicate) {
        super(mob, checkVisibility);
        this.targetClass = targetClass;
        this.reciprocalChance = reciprocalChance;
        this.predicate = predicate;
        method_6265(EnumSet.of(class_4134.field_18408));
    }

    @Override
    public boolean method_6264() {
        if (reciprocalChance > 0 && mob.method_59922().method_43048(reciprocalChance) != 0) return false;
        double range = method_6326();
        T best = null;
        double bestDist = range * range;
        for (T e : mob.method_37908().method_8390(targetClass, mob.method_5829().method_1009(range, 4.0, range), e -> e != mob)) {
            if (!mob.method_18395(e) || (predicate != null && !predicate.test(e))) continue;
            if (checkVisibility && !mob.method_6057(e)) continue;
            double d = mob.method_5858(e);
            if (d < bestDist) {
                best = e;
                bestDist = d;
            }
        }
        targetEntity = best;
        return best != null;
    }

    @Override
    public void method_6269() {
        mob.method_5980(targetEntity);
        super.method_6269();
    }
}
