// Stand-in for Minecraft's class_2399 (a ladder), written from this mod's calls so the mod builds and runs here; not Minecraft's code.
package net.minecraft;

public class class_2399 extends class_2248 {
    public static final class_2754<class_2350> field_11253 = class_2741.field_12481;

    public class_2399(class_4970.class_2251 settings) {
        super(settings);
        method_9590(method_9564().method_11657(field_11253, class_2350.field_11043));
    }

    /**
     * Adds only the facing property, while Minecraft's ladder also has a waterlogged property.
     */
    @Override
    protected void method_9515(class_2689.class_2690<class_2248, class_2680> builder) {
        builder.method_11667(field_11253);
    }

    @Override
    protected class_265 method_9530(class_2680 state, class_1922 world, class_2338 pos, class_3726 context) {
        return switch (state.method_11654(field_11253)) {
            case field_11035 -> method_9541(0, 0, 0, 16, 16, 3);
            case field_11039 -> method_9541(16 - 3, 0, 0, 16, 16, 16);
            case field_11034 -> method_9541(0, 0, 0, 3, 16, 16);
            default -> method_9541(0, 0, 16 - 3, 16, 16, 16);
        };
    }

    @Override
    protected class_2680 method_9598(class_2680 state, class_2470 rotation) {
        return state.method_11657(field_11253, rotation.method_10503(state.method_11654(field_11253)));
    }
}
