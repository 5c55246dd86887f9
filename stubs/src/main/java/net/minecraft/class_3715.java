// Stand-in for Minecraft's class_3715 (a lectern), written from this mod's calls so the mod builds and runs here; not Minecraft's code.
package net.minecraft;

public class class_3715 extends class_2248 {
    public static final class_2754<class_2350> field_16404 = class_2741.field_12481;
    public static final class_2746 field_17366 = class_2741.HAS_BOOK;

    public class_3715(class_4970.class_2251 settings) {
        super(settings);
        method_9590(method_9564().method_11657(field_16404, class_2350.field_11043).method_11657(field_17366, false));
    }

    @Override
    protected void method_9515(class_2689.class_2690<class_2248, class_2680> builder) {
        builder.method_11667(field_16404, field_17366);
    }

    @Override
    protected class_265 method_9530(class_2680 state, class_1922 world, class_2338 pos, class_3726 context) {
        return class_259.method_1084(method_9541(0, 0, 0, 16, 2, 16), method_9541(4, 2, 4, 12, 14, 12));
    }
}
