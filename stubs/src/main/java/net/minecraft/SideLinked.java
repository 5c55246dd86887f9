// Part of the stand-in for Minecraft's fence (class_2354) and pane (class_2389): what the two share, a post
// linked to any of its four horizontal neighbours; written for this stand-in, not Minecraft's code.
package net.minecraft;

abstract class SideLinked extends class_2248 {
    private static final double HEIGHT = 16;
    private final double half;

    SideLinked(class_4970.class_2251 settings, double half) {
        super(settings);
        this.half = half;
        method_9590(method_9564().method_11657(class_2310.field_10905, false).method_11657(class_2310.field_10907, false)
                .method_11657(class_2310.field_10904, false).method_11657(class_2310.field_10903, false));
    }

    @Override
    protected void method_9515(class_2689.class_2690<class_2248, class_2680> builder) {
        builder.method_11667(class_2310.field_10905, class_2310.field_10907, class_2310.field_10904, class_2310.field_10903);
    }

    @Override
    protected class_265 method_9530(class_2680 state, class_1922 world, class_2338 pos, class_3726 context) {
        double a = 8 - half, b = 8 + half;
        class_265 shape = method_9541(a, 0, a, b, HEIGHT, b);
        if (state.method_11654(class_2310.field_10905)) shape = class_259.method_1084(shape, method_9541(a, 0, 0, b, HEIGHT, a));
        if (state.method_11654(class_2310.field_10904)) shape = class_259.method_1084(shape, method_9541(a, 0, b, b, HEIGHT, 16));
        if (state.method_11654(class_2310.field_10903)) shape = class_259.method_1084(shape, method_9541(0, 0, a, a, HEIGHT, b));
        if (state.method_11654(class_2310.field_10907)) shape = class_259.method_1084(shape, method_9541(b, 0, a, 16, HEIGHT, b));
        return shape;
    }
}
