// Stand-in for Minecraft's class_1376 (a goal that makes an idle mob look around), written from this mod's calls so the mod builds and runs here; not Minecraft's code.
package net.minecraft;

import java.util.EnumSet;

public class class_1376 extends class_1352 {
    private final class_1308 mob;
    private double dx, dz;
    private int ticks;

    public class_1376(class_1308 mob) {
        this.mob = mob;
        method_6265(EnumSet.of(class_4134.field_18405, class_4134.field_18406));
    }

    @Override
    public boolean method_6264() { return mob.method_59922().method_43057() < 0.02F; }

    @Override
    public boolean method_6266() { return ticks >= 0; }

    @Override
    public void method_6269() {
        double angle = Math.PI * 2 * mob.method_59922().method_43058();
        dx = Math.cos(angle);
        dz = Math.sin(angle);
        ticks = 20 + mob.method_59922().method_43048(20);
    }

    @Override
    public void method_6268() {
        ticks--;
        mob.method_5988().method_20248(mob.method_23317() + dx, mob.method_23320(), mob.method_23321() + dz);
    }
}
