// Stand-in for Minecraft's class_1399 (a goal that targets whoever last hurt the mob), written from this mod's calls so the mod builds and runs here; not Minecraft's code.
package net.minecraft;

import java.util.EnumSet;

public class class_1399 extends class_1405 {
    private final Class<?>[] noRevengeTypes;
    private int lastSeenAttackTime;

    public class_1399(class_1314 mob, Class<?>... noRevengeTypes) {
        super(mob, true);
        this.noRevengeTypes = noRevengeTypes;
        method_6265(EnumSet.of(class_4134.field_18408));
    }

    @Override
    public boolean method_6264() {
        class_1309 attacker = mob.method_6065();
        if (attacker == null || mob.method_6117() == lastSeenAttackTime) return false;
        for (Class<?> type : noRevengeTypes) if (type.isInstance(attacker)) return false;
        return mob.method_18395(attacker);
    }

    @Override
    public void method_6269() {
        mob.method_5980(mob.method_6065());
        targetEntity = mob.method_5968();
        lastSeenAttackTime = mob.method_6117();
        super.method_6269();
    }
}
