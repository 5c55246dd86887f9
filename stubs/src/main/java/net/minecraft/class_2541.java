// Stand-in for Minecraft's class_2541 (a vine), written from this mod's calls so the mod builds and runs here; not Minecraft's code.
package net.minecraft;

public class class_2541 extends class_2248 {
    static final class_2746 UP = class_2741.UP;
    static final class_2746 NORTH = class_2741.NORTH;
    static final class_2746 EAST = class_2741.EAST;
    public static final class_2746 field_11699 = class_2741.SOUTH;
    static final class_2746 WEST = class_2741.WEST;

    public class_2541(class_4970.class_2251 settings) {
        // The passed settings are always made non-colliding and replaceable here, while
        // Minecraft's vine keeps the settings it is given.
        super(settings.noCollision().replaceable());
        method_9590(method_9564().method_11657(UP, false).method_11657(NORTH, false).method_11657(EAST, false)
                .method_11657(field_11699, false).method_11657(WEST, false));
    }

    @Override
    protected void method_9515(class_2689.class_2690<class_2248, class_2680> builder) {
        builder.method_11667(UP, NORTH, EAST, field_11699, WEST);
    }

    @Override
    protected class_265 method_9530(class_2680 state, class_1922 world, class_2338 pos, class_3726 context) {
        // With no face set this stays empty, while Minecraft's vine then falls back to a full
        // cube.
        class_265 shape = EMPTY;
        if (state.method_11654(UP)) shape = class_259.method_1084(shape, method_9541(0, 15, 0, 16, 16, 16));
        if (state.method_11654(NORTH)) shape = class_259.method_1084(shape, method_9541(0, 0, 0, 16, 16, 1));
        if (state.method_11654(field_11699)) shape = class_259.method_1084(shape, method_9541(0, 0, 15, 16, 16, 16));
        if (state.method_11654(WEST)) shape = class_259.method_1084(shape, method_9541(0, 0, 0, 1, 16, 16));
        if (state.method_11654(EAST)) shape = class_259.method_1084(shape, method_9541(15, 0, 0, 16, 16, 16));
        return shape;
    }
}
