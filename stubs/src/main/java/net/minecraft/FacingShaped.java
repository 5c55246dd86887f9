// Part of the stand-in for Minecraft's facing blocks (class_2383): what the chest (class_2281) and the stand-in's
// plain facing blocks share, a horizontal facing and one fixed shape; written for this stand-in, not Minecraft's code.
package net.minecraft;

abstract class FacingShaped extends class_2383 {
    private final class_265 shape;

    FacingShaped(class_4970.class_2251 settings, class_265 shape) {
        super(settings);
        this.shape = shape;
        method_9590(method_9564().method_11657(field_11177, class_2350.field_11043));
    }

    @Override
    protected void method_9515(class_2689.class_2690<class_2248, class_2680> builder) {
        builder.method_11667(field_11177);
    }

    @Override
    protected class_265 method_9530(class_2680 state, class_1922 world, class_2338 pos, class_3726 context) {
        return shape;
    }
}
