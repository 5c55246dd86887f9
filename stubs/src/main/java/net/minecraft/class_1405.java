// Stand-in for Minecraft's class_1405 (a goal that picks and keeps a mob's target), written from this mod's calls so the mod builds and runs here; not Minecraft's code.
package net.minecraft;

public abstract class class_1405 extends class_1352 {
    protected final class_1308 mob;
    protected final boolean checkVisibility;
    protected class_1309 targetEntity;
    private int maxTimeWithoutVisibility = 60;
    private int timeWithoutVisibility;

    protected class_1405(class_1308 mob, boolean checkVisibility) {
        this.mob = mob;
        this.checkVisibility = checkVisibility;
    }

    public class_1405 method_6330(int ticks) {
        this.maxTimeWithoutVisibility = ticks;
        return this;
    }

    protected double method_6326() { return mob.method_45325(class_5134.field_23717); }

    @Override
    public boolean method_6266() {
        class_1309 target = mob.method_5968();
        if (target == null) target = targetEntity;
        // Has no team or invulnerable-player check, unlike Minecraft, which drops such targets.
        if (target == null || !mob.method_18395(target)) return false;
        double range = method_6326();
        if (mob.method_5858(target) > range * range) return false;
        if (checkVisibility) {
            if (mob.method_6057(target)) timeWithoutVisibility = 0;
            else if (++timeWithoutVisibility > maxTimeWithoutVisibility) return false;
        }
        mob.method_5980(target);
        return true;
    }

    @Override
    public void method_6269() { timeWithoutVisibility = 0; }

    @Override
    public void method_6270() {
        mob.method_5980(null);
        targetEntity = null;
    }
}
