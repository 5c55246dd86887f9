// Stand-in for Minecraft's class_2465 (a pillar block with an axis, such as a log), written from this mod's calls so the mod builds and runs here; not Minecraft's code.
package net.minecraft;

public class class_2465 extends class_2248 {
    public static final class_2754<class_2350.class_2351> field_11459 = class_2741.field_12496;

    public class_2465(class_4970.class_2251 settings) {
        super(settings);
        method_9590(method_9564().method_11657(field_11459, class_2350.class_2351.field_11052));
    }

    @Override
    protected void method_9515(class_2689.class_2690<class_2248, class_2680> builder) {
        builder.method_11667(field_11459);
    }

    @Override
    public class_2680 method_9605(class_1750 context) {
        return method_9564().method_11657(field_11459, context.method_8038().method_10166());
    }
}
