// Part of the stand-in for Minecraft's wall banner (class_2546) and wall sign (class_2551): what the two share,
// a thin block hung on a wall, facing away from it; written for this stand-in, not Minecraft's code.
package net.minecraft;

abstract class WallFacing extends class_2248 {
    static final class_2754<class_2350> FACING = class_2741.field_12481;

    WallFacing(class_4970.class_2251 settings) {
        super(settings.noCollision());
        method_9590(method_9564().method_11657(FACING, class_2350.field_11043));
    }

    @Override
    protected void method_9515(class_2689.class_2690<class_2248, class_2680> builder) {
        builder.method_11667(FACING);
    }

    @Override
    protected class_265 method_9530(class_2680 state, class_1922 world, class_2338 pos, class_3726 context) {
        return SideShapes.against(state.method_11654(FACING), 2);
    }

    @Override
    protected class_2680 method_9598(class_2680 state, class_2470 rotation) {
        return state.method_11657(FACING, rotation.method_10503(state.method_11654(FACING)));
    }
}
