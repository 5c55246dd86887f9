/*
 * Places, shapes and removes a vertical post of HEIGHT blocks of one type that differ only by
 * PART: BASE at the bottom, POLE in the middle and TOP at the top. Player placement is accepted
 * only when every cell above can be replaced, and the server then fills those cells in. stand
 * writes all five blocks at once without those checks. Neighbour updates remove any part whose
 * link above or below has gone, and each removal updates the next part, so the whole column comes
 * down.
 */
package com.bratavo.block;

import com.mojang.serialization.MapCodec;

import net.minecraft.class_1309;
import net.minecraft.class_1750;
import net.minecraft.class_1799;
import net.minecraft.class_1922;
import net.minecraft.class_1936;
import net.minecraft.class_1937;
import net.minecraft.class_2246;
import net.minecraft.class_2248;
import net.minecraft.class_2338;
import net.minecraft.class_2350;
import net.minecraft.class_2383;
import net.minecraft.class_265;
import net.minecraft.class_2680;
import net.minecraft.class_2689;
import net.minecraft.class_2754;
import net.minecraft.class_3542;
import net.minecraft.class_3726;
import net.minecraft.class_4970;

import org.jetbrains.annotations.Nullable;

/**
 * A five-block lamp post. The base block is what you place; it fills in the pole and top above.
 * Break any of it and the whole thing comes down.
 */
public class LampPostBlock extends class_2383 {
    public static final MapCodec<LampPostBlock> CODEC = method_54094(LampPostBlock::new);

    /**
     * Serialized names are lowercase, as the property values in block state data.
     */
    public enum Part implements class_3542 {
        BASE("base"),
        POLE("pole"),
        TOP("top");

        private final String name;

        Part(String name) {
            this.name = name;
        }

        @Override
        public String method_15434() {
            return name;
        }
    }

    public static final class_2754<Part> PART = class_2754.method_11850("part", Part.class);

    /** base + pole + pole + pole + crowning block. */
    public static final int HEIGHT = 5;

    /**
     * The base gets a 6-pixel-wide column (5 to 11); every other part gets the thinner 4-pixel
     * POST (6 to 10).
     */
    private static final class_265 FOOT = class_2248.method_9541(5.0, 0.0, 5.0, 11.0, 16.0, 11.0);
    private static final class_265 POST = class_2248.method_9541(6.0, 0.0, 6.0, 10.0, 16.0, 10.0);

    public LampPostBlock(class_4970.class_2251 properties) {
        super(properties);
        // The default state is a BASE facing field_11043, which method_9605 then re-faces.
        this.method_9590(this.field_10647.method_11664()
                .method_11657(field_11177, class_2350.field_11043)
                .method_11657(PART, Part.BASE));
    }

    @Override
    protected MapCodec<? extends class_2383> method_53969() {
        return CODEC;
    }

    @Override
    protected void method_9515(class_2689.class_2690<class_2248, class_2680> builder) {
        builder.method_11667(field_11177, PART);
    }

    @Override
    public @Nullable class_2680 method_9605(class_1750 context) {
        class_2338 origin = context.method_8037();
        class_1937 level = context.method_8045();
        // With HEIGHT 5, a base at y = 60 needs y = 64 to be below the bound from method_31600, or
        // placement is refused.
        if (origin.method_10264() + HEIGHT - 1 >= level.method_31600()) {
            return null;
        }
        // Each of the four cells above must be replaceable in this placement context; one blocked
        // cell refuses the whole post.
        for (int i = 1; i < HEIGHT; i++) {
            if (!level.method_8320(origin.method_10086(i)).method_26166(context)) {
                return null;
            }
        }
        return this.method_9564().method_11657(field_11177, context.method_8042());
    }

    @Override
    public void method_9567(class_1937 level, class_2338 pos, class_2680 state,
            @Nullable class_1309 placer, class_1799 stack) {
        // Only the server writes the upper parts; clients receive them as normal block changes.
        if (level.field_9236) {
            return;
        }
        for (int i = 1; i < HEIGHT; i++) {
            // i = 4 becomes TOP and i = 1 to 3 become POLE, each keeping the placed facing.
            level.method_8652(pos.method_10086(i),
                    state.method_11657(PART, i == HEIGHT - 1 ? Part.TOP : Part.POLE), 3);
        }
    }

    @Override
    protected class_2680 method_9559(class_2680 state, class_2350 direction,
            class_2680 neighbor, class_1936 level, class_2338 pos, class_2338 neighborPos) {
        // Keep the shaft whole: lose any part and the rest comes down with it.
        Part part = state.method_11654(PART);
        // A non-base part is removed when its field_11033 neighbour is no longer this block; a
        // non-top part is removed when its field_11036 neighbour is not.
        boolean brokenAbove = direction == class_2350.field_11033
                && part != Part.BASE && !neighbor.method_27852(this);
        boolean brokenBelow = direction == class_2350.field_11036
                && part != Part.TOP && !neighbor.method_27852(this);
        return brokenAbove || brokenBelow ? class_2246.field_10124.method_9564() : state;
    }

    @Override
    protected class_265 method_9530(class_2680 state, class_1922 level,
            class_2338 pos, class_3726 context) {
        return state.method_11654(PART) == Part.BASE ? FOOT : POST;
    }

    /** Raise a lamp post into the world at the given base position. */
    public static void stand(class_1936 level, class_2338 base, class_2680 lamp, class_2350 facing) {
        // Unlike player placement this checks neither free space nor height, and it writes with
        // flag 2 instead of 3.
        class_2680 oriented = lamp.method_11657(field_11177, facing);
        for (int i = 0; i < HEIGHT; i++) {
            Part part = i == 0 ? Part.BASE : i == HEIGHT - 1 ? Part.TOP : Part.POLE;
            level.method_8652(base.method_10086(i), oriented.method_11657(PART, part), 2);
        }
    }
}
