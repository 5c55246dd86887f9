// Stand-in for Minecraft's class_1347 (a goal that keeps a mob afloat in water), written from this mod's calls so the mod builds and runs here; not Minecraft's code.
package net.minecraft;

import java.util.EnumSet;

public class class_1347 extends class_1352 {
    private final class_1308 mob;

    public class_1347(class_1308 mob) {
        this.mob = mob;
        method_6265(EnumSet.of(class_4134.field_18407));
    }

    @Override
    public boolean method_6264() { return mob.method_5799() || mob.method_5771(); }

    @Override
    public void method_6268() { mob.method_5993().method_6233(); }
}
