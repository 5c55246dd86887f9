// Stand-in for Minecraft's class_2349 (a fence gate), written from this mod's calls so the mod builds and runs here; not Minecraft's code.
package net.minecraft;

import com.mojang.serialization.MapCodec;

public class class_2349 extends class_2383 {
    public static final MapCodec<class_2349> CODEC = method_54094(class_2349::new);
    static final class_2746 OPEN = class_2741.field_12537;

    public class_2349(class_4970.class_2251 settings) {
        super(settings);
        method_9590(method_9564().method_11657(field_11177, class_2350.field_11043).method_11657(OPEN, false));
    }

    @Override
    protected MapCodec<? extends class_2383> method_53969() {
        return CODEC;
    }

    @Override
    protected void method_9515(class_2689.class_2690<class_2248, class_2680> builder) {
        builder.method_11667(field_11177, OPEN);
    }

    @Override
    protected class_265 method_9530(class_2680 state, class_1922 world, class_2338 pos, class_3726 context) {
        return state.method_11654(field_11177).method_10166() == class_2350.class_2351.field_11051
                ? method_9541(0, 0, 6, 16, 16, 10) : method_9541(6, 0, 0, 10, 16, 16);
    }

    @Override
    protected class_265 method_9549(class_2680 state, class_1922 world, class_2338 pos, class_3726 context) {
        if (state.method_11654(OPEN)) return EMPTY;
        return state.method_11654(field_11177).method_10166() == class_2350.class_2351.field_11051
                ? method_9541(0, 0, 6, 16, 24, 10) : method_9541(6, 0, 0, 10, 24, 16);
    }

    @Override
    protected class_1269 method_55766(class_2680 state, class_1937 world, class_2338 pos, class_1657 player, class_3965 hit) {
        // Only flips OPEN and ignores the player. Minecraft's gate also turns to open away from
        // the player, plays a sound and emits a game event.
        world.method_8652(pos, state.method_28493(OPEN), 10);
        return class_1269.field_5812;
    }
}
