// Stand-in for Minecraft's class_2244 (a bed: head and foot halves), written from this mod's calls so the mod builds and runs here; not Minecraft's code.
package net.minecraft;

import com.mojang.serialization.MapCodec;

public class class_2244 extends class_2383 {
    public static final MapCodec<class_2244> CODEC = method_54094(class_2244::new);
    public static final class_2754<class_2742> field_9967 = class_2741.BED_PART;
    static final class_2746 OCCUPIED = class_2741.OCCUPIED;

    public class_2244(class_4970.class_2251 settings) {
        super(settings);
        method_9590(method_9564().method_11657(field_11177, class_2350.field_11043).method_11657(field_9967, class_2742.field_12557)
                .method_11657(OCCUPIED, false));
    }

    @Override
    protected MapCodec<? extends class_2383> method_53969() {
        return CODEC;
    }

    @Override
    protected void method_9515(class_2689.class_2690<class_2248, class_2680> builder) {
        builder.method_11667(field_11177, field_9967, OCCUPIED);
    }

    @Override
    protected class_265 method_9530(class_2680 state, class_1922 world, class_2338 pos, class_3726 context) {
        return method_9541(0, 0, 0, 16, 9, 16);
    }
}
