// Stand-in for Minecraft's class_2544 (a wall block), written from this mod's calls so the mod builds and runs here; not Minecraft's code.
package net.minecraft;

public class class_2544 extends class_2248 {
    public static final class_2746 field_11717 = class_2741.UP;
    public static final class_2754<class_4778> field_22156 = class_2741.EAST_WALL_SHAPE;
    public static final class_2754<class_4778> field_22157 = class_2741.NORTH_WALL_SHAPE;
    public static final class_2754<class_4778> field_22158 = class_2741.SOUTH_WALL_SHAPE;
    public static final class_2754<class_4778> field_22159 = class_2741.WEST_WALL_SHAPE;

    public class_2544(class_4970.class_2251 settings) {
        super(settings);
        method_9590(method_9564().method_11657(field_11717, true).method_11657(field_22156, class_4778.field_22178)
                .method_11657(field_22157, class_4778.field_22178).method_11657(field_22158, class_4778.field_22178)
                .method_11657(field_22159, class_4778.field_22178));
    }

    @Override
    protected void method_9515(class_2689.class_2690<class_2248, class_2680> builder) {
        builder.method_11667(field_11717, field_22156, field_22157, field_22158, field_22159);
    }

    @Override
    protected class_265 method_9530(class_2680 state, class_1922 world, class_2338 pos, class_3726 context) {
        class_265 shape = state.method_11654(field_11717) ? method_9541(4, 0, 4, 12, 16, 12) : method_9541(5, 0, 5, 11, 1, 11);
        shape = arm(shape, state.method_11654(field_22157), 5, 0, 11, 5);
        shape = arm(shape, state.method_11654(field_22158), 5, 11, 11, 16);
        shape = arm(shape, state.method_11654(field_22159), 0, 5, 5, 11);
        return arm(shape, state.method_11654(field_22156), 11, 5, 16, 11);
    }

    private static class_265 arm(class_265 shape, class_4778 side, double x0, double z0, double x1, double z1) {
        if (side == class_4778.field_22178) return shape;
        return class_259.method_1084(shape, method_9541(x0, 0, z0, x1, side == class_4778.field_22180 ? 16 : 14, z1));
    }

    /**
     * Raises the bounding box of the whole outline to 1.5 blocks, so a corner or single-arm wall
     * blocks its whole box, unlike Minecraft, which raises each post and arm separately.
     */
    @Override
    protected class_265 method_9549(class_2680 state, class_1922 world, class_2338 pos, class_3726 context) {
        class_238 b = method_9530(state, world, pos, context).method_1107();
        return class_259.method_1081(b.field_1323, 0, b.field_1321, b.field_1320, 1.5, b.field_1324);
    }
}
