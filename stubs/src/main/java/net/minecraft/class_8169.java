// Stand-in for Minecraft's class_8169 (pink petals: up to four flowers facing one way), written from this mod's calls so the mod builds and runs here; not Minecraft's code.
package net.minecraft;

public class class_8169 extends class_2248 {
    public static final class_2754<class_2350> field_42764 = class_2741.field_12481;
    public static final class_2758 field_42765 = class_2741.FLOWER_AMOUNT;

    public class_8169(class_4970.class_2251 settings) {
        super(settings.noCollision().replaceable());
        method_9590(method_9564().method_11657(field_42764, class_2350.field_11043).method_11657(field_42765, 1));
    }

    @Override
    protected void method_9515(class_2689.class_2690<class_2248, class_2680> builder) {
        builder.method_11667(field_42764, field_42765);
    }

    @Override
    protected class_265 method_9530(class_2680 state, class_1922 world, class_2338 pos, class_3726 context) {
        return method_9541(0, 0, 0, 16, 3, 16);
    }
}
