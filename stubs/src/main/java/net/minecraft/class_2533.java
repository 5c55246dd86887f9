// Stand-in for Minecraft's class_2533 (a trapdoor), written from this mod's calls so the mod builds and runs here; not Minecraft's code.
package net.minecraft;

import com.mojang.serialization.MapCodec;

public class class_2533 extends class_2383 {
    /**
     * Every trapdoor decoded by this codec opens by hand, while Minecraft's codec reads the block
     * set type, which decides that.
     */
    public static final MapCodec<class_2533> CODEC = method_54094(s -> new class_2533(true, s));
    public static final class_2746 field_11631 = class_2741.field_12537;
    public static final class_2754<class_2760> field_11625 = class_2741.BLOCK_HALF;
    private final boolean openByHand;

    class_2533(boolean openByHand, class_4970.class_2251 settings) {
        super(settings);
        this.openByHand = openByHand;
        method_9590(method_9564().method_11657(field_11177, class_2350.field_11043).method_11657(field_11631, false)
                .method_11657(field_11625, class_2760.field_12617));
    }

    @Override
    protected MapCodec<? extends class_2383> method_53969() {
        return CODEC;
    }

    @Override
    protected void method_9515(class_2689.class_2690<class_2248, class_2680> builder) {
        builder.method_11667(field_11177, field_11631, field_11625);
    }

    @Override
    protected class_265 method_9530(class_2680 state, class_1922 world, class_2338 pos, class_3726 context) {
        if (!state.method_11654(field_11631)) {
            return state.method_11654(field_11625) == class_2760.field_12619 ? method_9541(0, 13, 0, 16, 16, 16) : method_9541(0, 0, 0, 16, 3, 16);
        }
        return SideShapes.against(state.method_11654(field_11177), 3);
    }

    /**
     * Only flips the open property, without the toggle sound or game event that Minecraft's
     * trapdoor also emits.
     */
    @Override
    protected class_1269 method_55766(class_2680 state, class_1937 world, class_2338 pos, class_1657 player, class_3965 hit) {
        if (!openByHand) return class_1269.field_5811;
        world.method_8652(pos, state.method_28493(field_11631), 2);
        return class_1269.field_5812;
    }
}
