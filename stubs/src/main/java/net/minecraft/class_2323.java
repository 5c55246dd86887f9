// Stand-in for Minecraft's class_2323 (a door: two halves, a hinge side, open or shut), written from this mod's calls so the mod builds and runs here; not Minecraft's code.
package net.minecraft;

public class class_2323 extends class_2248 {
    public static final class_2754<class_2350> field_10938 = class_2741.field_12481;
    public static final class_2746 field_10945 = class_2741.field_12537;
    public static final class_2754<class_2750> field_10941 = class_2741.DOOR_HINGE;
    public static final class_2746 field_10940 = class_2741.POWERED;
    public static final class_2754<class_2756> field_10946 = class_2741.field_12533;
    private final boolean openByHand;

    class_2323(boolean openByHand, class_4970.class_2251 settings) {
        super(settings);
        this.openByHand = openByHand;
        method_9590(method_9564().method_11657(field_10938, class_2350.field_11043).method_11657(field_10945, false)
                .method_11657(field_10941, class_2750.field_12588).method_11657(field_10940, false)
                .method_11657(field_10946, class_2756.field_12607));
    }

    @Override
    protected void method_9515(class_2689.class_2690<class_2248, class_2680> builder) {
        builder.method_11667(field_10946, field_10938, field_10945, field_10941, field_10940);
    }

    @Override
    protected class_265 method_9530(class_2680 state, class_1922 world, class_2338 pos, class_3726 context) {
        class_2350 facing = state.method_11654(field_10938);
        if (state.method_11654(field_10945)) {
            boolean right = state.method_11654(field_10941) == class_2750.field_12586;
            facing = right ? facing.method_10160() : facing.method_10170();
        }
        return SideShapes.against(facing, 3);
    }

    @Override
    protected class_1269 method_55766(class_2680 state, class_1937 world, class_2338 pos, class_1657 player, class_3965 hit) {
        if (!openByHand) return class_1269.field_5811;
        method_10033(player, world, state, pos, !state.method_11654(field_10945));
        return class_1269.field_5812;
    }

    /**
     * Minecraft sets only this half, lets the other half follow through its neighbour update, and
     * plays the open or close sound and emits a game event. Here both halves are written directly,
     * with no sound or event.
     */
    public void method_10033(class_1297 entity, class_1937 world, class_2680 state, class_2338 pos, boolean open) {
        if (!state.method_27852(this) || state.method_11654(field_10945) == open) return;
        world.method_8652(pos, state.method_11657(field_10945, open), 10);
        class_2338 other = state.method_11654(field_10946) == class_2756.field_12607 ? pos.method_10084() : pos.method_10074();
        class_2680 half = world.method_8320(other);
        if (half.method_27852(this)) world.method_8652(other, half.method_11657(field_10945, open), 10);
    }

    public boolean method_30841(class_2680 state) {
        return state.method_11654(field_10945);
    }

    @Override
    protected class_2680 method_9598(class_2680 state, class_2470 rotation) {
        return state.method_11657(field_10938, rotation.method_10503(state.method_11654(field_10938)));
    }
}
