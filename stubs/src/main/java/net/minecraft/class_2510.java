// Stand-in for Minecraft's class_2510 (a stairs block), written from this mod's calls so the mod builds and runs here; not Minecraft's code.
package net.minecraft;

public class class_2510 extends class_2248 {
    public static final class_2754<class_2350> field_11571 = class_2741.field_12481;
    public static final class_2754<class_2760> field_11572 = class_2741.BLOCK_HALF;
    public static final class_2754<class_2778> field_11565 = class_2741.STAIR_SHAPE;
    private static final class_265 BOTTOM = method_9541(0, 0, 0, 16, 8, 16);
    private static final class_265 TOP = method_9541(0, 8, 0, 16, 16, 16);

    public class_2510(class_4970.class_2251 settings) {
        super(settings);
        method_9590(method_9564().method_11657(field_11571, class_2350.field_11043).method_11657(field_11572, class_2760.field_12617)
                .method_11657(field_11565, class_2778.field_12710));
    }

    @Override
    protected void method_9515(class_2689.class_2690<class_2248, class_2680> builder) {
        builder.method_11667(field_11571, field_11572, field_11565);
    }

    /**
     * The stair shape property is ignored, so every state gets the straight step, while Minecraft
     * gives inner and outer corners their own shapes.
     */
    @Override
    protected class_265 method_9530(class_2680 state, class_1922 world, class_2338 pos, class_3726 context) {
        boolean top = state.method_11654(field_11572) == class_2760.field_12619;
        double y0 = top ? 0 : 8, y1 = top ? 8 : 16;
        class_265 step = switch (state.method_11654(field_11571)) {
            case field_11035 -> method_9541(0, y0, 8, 16, y1, 16);
            case field_11039 -> method_9541(0, y0, 0, 8, y1, 16);
            case field_11034 -> method_9541(8, y0, 0, 16, y1, 16);
            default -> method_9541(0, y0, 0, 16, y1, 8);
        };
        return class_259.method_1084(top ? TOP : BOTTOM, step);
    }

    @Override
    protected class_2680 method_9598(class_2680 state, class_2470 rotation) {
        return state.method_11657(field_11571, rotation.method_10503(state.method_11654(field_11571)));
    }
}
