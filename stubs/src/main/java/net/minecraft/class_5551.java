// Stand-in for Minecraft's class_5551 (a rod block facing any of six directions), written from this mod's calls so the mod builds and runs here; not Minecraft's code.
package net.minecraft;

public abstract class class_5551 extends class_2248 {
    public static final class_2754<class_2350> field_10927 = class_2741.field_12525;

    protected class_5551(class_4970.class_2251 settings) {
        super(settings);
        method_9590(method_9564().method_11657(field_10927, class_2350.field_11036));
    }

    @Override
    protected void method_9515(class_2689.class_2690<class_2248, class_2680> builder) {
        builder.method_11667(field_10927);
    }

    @Override
    protected class_265 method_9530(class_2680 state, class_1922 world, class_2338 pos, class_3726 context) {
        return switch (state.method_11654(field_10927).method_10166()) {
            case field_11048 -> method_9541(0, 6, 6, 16, 10, 10);
            case field_11051 -> method_9541(6, 6, 0, 10, 10, 16);
            default -> method_9541(6, 0, 6, 10, 16, 10);
        };
    }
}
