// Stand-in for Minecraft's class_1370 (a goal that walks a mob back into its home range), written from this mod's calls so the mod builds and runs here; not Minecraft's code.
package net.minecraft;

import java.util.EnumSet;

public class class_1370 extends class_1352 {
    private final class_1314 mob;
    private final double speed;
    private double x, y, z;

    public class_1370(class_1314 mob, double speed) {
        this.mob = mob;
        this.speed = speed;
        method_6265(EnumSet.of(class_4134.field_18405));
    }

    @Override
    public boolean method_6264() {
        if (!mob.method_18410() || mob.method_18407(mob.method_24515())) return false;
        class_2338 home = mob.method_18412();
        x = home.method_10263() + 0.5;
        y = home.method_10264();
        z = home.method_10260() + 0.5;
        return true;
    }

    @Override
    public boolean method_6266() { return !mob.method_5942().method_6357(); }

    @Override
    public void method_6269() { mob.method_5942().method_6337(x, y, z, speed); }
}
