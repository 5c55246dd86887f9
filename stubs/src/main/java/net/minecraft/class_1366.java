// Stand-in for Minecraft's class_1366 (a goal that chases and strikes a mob's target), written from this mod's calls so the mod builds and runs here; not Minecraft's code.
package net.minecraft;

import java.util.EnumSet;

/**
 * Chases and strikes the mob's target; this stub starts whenever a live target exists, while
 * Minecraft's goal also needs a path or reach.
 */
public class class_1366 extends class_1352 {
    private final class_1314 mob;
    private final double speed;
    private final boolean pauseWhenIdle;
    private int cooldown;
    private int repath;

    public class_1366(class_1314 mob, double speed, boolean pauseWhenMobIdle) {
        this.mob = mob;
        this.speed = speed;
        this.pauseWhenIdle = pauseWhenMobIdle;
        method_6265(EnumSet.of(class_4134.field_18405, class_4134.field_18406));
    }

    @Override
    public boolean method_6264() {
        class_1309 target = mob.method_5968();
        return target != null && target.method_5805();
    }

    @Override
    public boolean method_6266() {
        class_1309 target = mob.method_5968();
        if (target == null || !target.method_5805()) return false;
        if (!pauseWhenIdle) return !mob.method_5942().method_6357();
        return !(target instanceof class_1657 p && (p.method_7325() || p.method_7337()));
    }

    @Override
    public void method_6269() {
        mob.method_5942().method_6335(mob.method_5968(), speed);
        mob.method_19540(true);
        cooldown = 0;
        repath = 0;
    }

    @Override
    public void method_6270() {
        mob.method_19540(false);
        mob.method_5942().method_6340();
    }

    @Override
    public boolean method_38846() { return true; }

    @Override
    public void method_6268() {
        class_1309 target = mob.method_5968();
        if (target == null) return;
        mob.method_5988().method_6226(target, 30.0F, 30.0F);
        if (--repath <= 0) {
            // Minecraft also waits longer between repaths when the target is far.
            repath = 4 + mob.method_59922().method_43048(7);
            mob.method_5942().method_6335(target, speed);
        }
        if (mob.method_5942().method_6357() && !mob.method_42150(target)) mob.method_5962().method_6239(target.method_23317(), target.method_23318(), target.method_23321(), speed);
        cooldown = Math.max(cooldown - 1, 0);
        if (cooldown <= 0 && mob.method_42150(target) && mob.method_6057(target)) {
            cooldown = 20;
            mob.method_6104(class_1268.field_5808);
            mob.method_6121(target);
        }
    }
}
