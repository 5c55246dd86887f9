// Stand-in for Minecraft's class_2482 (a slab block), written from this mod's calls so the mod builds and runs here; not Minecraft's code.
package net.minecraft;

public class class_2482 extends class_2248 {
    public static final class_2754<class_2771> field_11501 = class_2741.field_12485;
    private static final class_265 BOTTOM = method_9541(0, 0, 0, 16, 8, 16);
    private static final class_265 TOP = method_9541(0, 8, 0, 16, 16, 16);

    public class_2482(class_4970.class_2251 settings) {
        super(settings);
        method_9590(method_9564().method_11657(field_11501, class_2771.field_12681));
    }

    @Override
    protected void method_9515(class_2689.class_2690<class_2248, class_2680> builder) {
        builder.method_11667(field_11501);
    }

    @Override
    protected class_265 method_9530(class_2680 state, class_1922 world, class_2338 pos, class_3726 context) {
        return switch (state.method_11654(field_11501)) {
            case field_12679 -> TOP;
            case field_12681 -> BOTTOM;
            default -> FULL_CUBE;
        };
    }
}
