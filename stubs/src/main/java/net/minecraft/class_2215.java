// Stand-in for Minecraft's class_2215 (a standing banner), written from this mod's calls so the mod builds and runs here; not Minecraft's code.
package net.minecraft;

public class class_2215 extends class_2248 {
    static final class_2758 ROTATION = class_2741.field_12532;

    public class_2215(class_4970.class_2251 settings) {
        super(settings.noCollision());
        method_9590(method_9564().method_11657(ROTATION, 0));
    }

    @Override
    protected void method_9515(class_2689.class_2690<class_2248, class_2680> builder) {
        builder.method_11667(ROTATION);
    }

    @Override
    protected class_265 method_9530(class_2680 state, class_1922 world, class_2338 pos, class_3726 context) {
        return method_9541(4, 0, 4, 12, 16, 12);
    }
}
