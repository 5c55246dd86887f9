// Part of the stand-in for Minecraft's button (class_2269) and lever (class_2401): what the two share, a switch
// on a floor, wall or ceiling that toggles when used; written for this stand-in, not Minecraft's code.
package net.minecraft;

abstract class FaceSwitch extends class_2248 {
    static final class_2754<class_2350> FACING = class_2741.field_12481;
    static final class_2754<class_2738> FACE = class_2741.field_12555;
    static final class_2746 POWERED = class_2741.POWERED;

    FaceSwitch(class_4970.class_2251 settings) {
        super(settings.noCollision());
        method_9590(method_9564().method_11657(FACING, class_2350.field_11043).method_11657(FACE, class_2738.field_12471)
                .method_11657(POWERED, false));
    }

    @Override
    protected void method_9515(class_2689.class_2690<class_2248, class_2680> builder) {
        builder.method_11667(FACE, FACING, POWERED);
    }

    @Override
    protected class_265 method_9530(class_2680 state, class_1922 world, class_2338 pos, class_3726 context) {
        return switch (state.method_11654(FACE)) {
            case field_12475 -> method_9541(5, 0, 5, 11, 2, 11);
            case field_12473 -> method_9541(5, 14, 5, 11, 16, 11);
            default -> switch (state.method_11654(FACING)) {
                case field_11035 -> method_9541(5, 6, 0, 11, 10, 2);
                case field_11039 -> method_9541(14, 6, 5, 16, 10, 11);
                case field_11034 -> method_9541(0, 6, 5, 2, 10, 11);
                default -> method_9541(5, 6, 14, 11, 10, 16);
            };
        };
    }

    @Override
    protected class_1269 method_55766(class_2680 state, class_1937 world, class_2338 pos, class_1657 player, class_3965 hit) {
        world.method_8652(pos, state.method_28493(POWERED), 3);
        return class_1269.field_5812;
    }
}
