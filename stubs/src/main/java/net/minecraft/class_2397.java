// Stand-in for Minecraft's class_2397 (a leaves block), written from this mod's calls so the mod builds and runs here; not Minecraft's code.
package net.minecraft;

public class class_2397 extends class_2248 {
    public static final class_2746 field_11200 = class_2741.PERSISTENT;
    static final class_2758 DISTANCE = class_2741.DISTANCE_1_7;

    public class_2397(class_4970.class_2251 settings) {
        super(settings);
        method_9590(method_9564().method_11657(DISTANCE, 7).method_11657(field_11200, false));
    }

    @Override
    protected void method_9515(class_2689.class_2690<class_2248, class_2680> builder) {
        builder.method_11667(DISTANCE, field_11200);
    }
}
