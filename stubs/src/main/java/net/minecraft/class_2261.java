// Stand-in for Minecraft's class_2261 (a plant: no collision, stands on soil), written from this mod's calls so the mod builds and runs here; not Minecraft's code.
package net.minecraft;

import com.mojang.serialization.MapCodec;

public abstract class class_2261 extends class_2248 {
    private static final class_265 SHAPE = method_9541(2, 0, 2, 14, 13, 14);

    protected class_2261(class_4970.class_2251 settings) {
        super(settings.noCollision());
    }

    @Override
    protected abstract MapCodec<? extends class_2261> method_53969();

    @Override
    protected class_265 method_9530(class_2680 state, class_1922 world, class_2338 pos, class_3726 context) {
        return SHAPE;
    }

    @Override
    protected boolean method_9558(class_2680 state, class_4538 world, class_2338 pos) {
        class_2680 floor = world.method_8320(pos.method_10074());
        return floor.method_27852(class_2246.field_10219) || floor.method_27852(class_2246.field_10566)
                || floor.method_27852(class_2246.field_10253) || floor.method_27852(class_2246.field_28678)
                || floor.method_27852(class_2246.field_28685) || floor.method_27852(class_2246.field_37556);
    }
}
