// Stand-in for Minecraft's class_1394 (a goal that makes a mob wander to random nearby spots), written from this mod's calls so the mod builds and runs here; not Minecraft's code.
package net.minecraft;

import java.util.EnumSet;

public class class_1394 extends class_1352 {
    private final class_1314 mob;
    protected double field_6563;
    protected double field_6562;
    protected double field_6561;
    protected final double field_6567;
    private int chance = 120;
    private boolean ignoringChance;

    public class_1394(class_1314 mob, double speed) { this(mob, speed, 0.001F); }

    /**
     * The probability is dropped, so method_6302 alone picks the spot, unlike Minecraft's
     * far-wandering goal, which uses it to choose between two kinds of random target.
     */
    public class_1394(class_1314 mob, double speed, float probability) {
        this.mob = mob;
        this.field_6567 = speed;
        method_6265(EnumSet.of(class_4134.field_18405));
    }

    public void method_6303(int chance) { this.chance = chance; }

    public void method_6304() { this.ignoringChance = true; }

    protected class_243 method_6302() { return class_5532.method_31510(mob, 10, 7); }

    @Override
    public boolean method_6264() {
        if (mob.method_5782()) return false;
        if (!ignoringChance && mob.method_59922().method_43048(Math.max(1, chance / 2)) != 0) return false;
        class_243 target = method_6302();
        if (target == null) return false;
        field_6563 = target.field_1352;
        field_6562 = target.field_1351;
        field_6561 = target.field_1350;
        ignoringChance = false;
        return true;
    }

    @Override
    public boolean method_6266() { return !mob.method_5942().method_6357() && !mob.method_5782(); }

    @Override
    public void method_6269() { mob.method_5942().method_6337(field_6563, field_6562, field_6561, field_6567); }

    @Override
    public void method_6270() { mob.method_5942().method_6340(); }
}
