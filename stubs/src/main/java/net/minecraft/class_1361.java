// Stand-in for Minecraft's class_1361 (a goal that makes a mob look at a nearby entity), written from this mod's calls so the mod builds and runs here; not Minecraft's code.
package net.minecraft;

import java.util.EnumSet;

/**
 * Turns the mob's gaze to its attack target or the nearest live entity of the given type, starting
 * on a fixed 0.02 chance a tick; Minecraft's goal can also take that chance as an argument.
 */
public class class_1361 extends class_1352 {
    private final class_1308 mob;
    private class_1297 target;
    private final float range;
    private final Class<? extends class_1309> type;
    private int lookTime;

    public class_1361(class_1308 mob, Class<? extends class_1309> targetType, float range) {
        this.mob = mob;
        this.type = targetType;
        this.range = range;
        method_6265(EnumSet.of(class_4134.field_18406));
    }

    @Override
    public boolean method_6264() {
        if (mob.method_59922().method_43057() >= 0.02F) return false;
        if (mob.method_5968() != null) target = mob.method_5968();
        else target = closest();
        return target != null;
    }

    private class_1309 closest() {
        class_1309 best = null;
        double bestDist = range * (double) range;
        for (class_1309 e : mob.method_37908().method_8390(type, mob.method_5829().method_1009(range, 3.0, range), e -> e != mob && e.method_5805())) {
            double d = mob.method_5858(e);
            if (d <= bestDist) {
                best = e;
                bestDist = d;
            }
        }
        return best;
    }

    @Override
    public boolean method_6266() {
        return target.method_5805() && mob.method_5858(target) <= range * (double) range && lookTime > 0;
    }

    @Override
    public void method_6269() { lookTime = 40 + mob.method_59922().method_43048(40); }

    @Override
    public void method_6270() { target = null; }

    @Override
    public void method_6268() {
        if (!target.method_5805()) return;
        mob.method_5988().method_20248(target.method_23317(), target.method_23320(), target.method_23321());
        lookTime--;
    }
}
