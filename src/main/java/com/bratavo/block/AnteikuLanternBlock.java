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
import net.minecraft.class_2741;
import net.minecraft.class_2754;
import net.minecraft.class_2756;
import net.minecraft.class_3726;
import net.minecraft.class_4970;

import org.jetbrains.annotations.Nullable;

/**
 * The Anteiku lantern: a standing lantern two blocks tall. The lower half is what you place; it
 * fills in the upper half above. Break either half and the other comes down with it.
 */
public class AnteikuLanternBlock extends class_2383 {
    public static final MapCodec<AnteikuLanternBlock> CODEC = method_54094(AnteikuLanternBlock::new);

    /** field_12607 is the post standing on the ground, field_12609 the lamp on top of it. */
    public static final class_2754<class_2756> HALF = class_2741.field_12533;

    /** The post is 4 pixels across; the lamp head is 8 across and stops 4 pixels short of the top. */
    private static final class_265 POST = class_2248.method_9541(6.0, 0.0, 6.0, 10.0, 16.0, 10.0);
    private static final class_265 LAMP = class_2248.method_9541(4.0, 0.0, 4.0, 12.0, 12.0, 12.0);

    public AnteikuLanternBlock(class_4970.class_2251 properties) {
        super(properties);
        this.method_9590(this.field_10647.method_11664()
                .method_11657(field_11177, class_2350.field_11043)
                .method_11657(HALF, class_2756.field_12607));
    }

    @Override
    protected MapCodec<? extends class_2383> method_53969() {
        return CODEC;
    }

    @Override
    protected void method_9515(class_2689.class_2690<class_2248, class_2680> builder) {
        builder.method_11667(field_11177, HALF);
    }

    @Override
    public @Nullable class_2680 method_9605(class_1750 context) {
        class_2338 origin = context.method_8037();
        class_1937 level = context.method_8045();
        // The upper half must fit under the height limit and its block must be replaceable in this
        // placement context, or nothing is placed.
        if (origin.method_10264() + 1 >= level.method_31600()) {
            return null;
        }
        if (!level.method_8320(origin.method_10084()).method_26166(context)) {
            return null;
        }
        return this.method_9564()
                .method_11657(field_11177, context.method_8042())
                .method_11657(HALF, class_2756.field_12607);
    }

    @Override
    public void method_9567(class_1937 level, class_2338 pos, class_2680 state,
            @Nullable class_1309 placer, class_1799 stack) {
        // Only the server fills the upper half. It copies the lower half's facing.
        if (level.field_9236) {
            return;
        }
        level.method_8652(pos.method_10084(), state.method_11657(HALF, class_2756.field_12609), 3);
    }

    @Override
    protected class_2680 method_9559(class_2680 state, class_2350 direction,
            class_2680 neighbor, class_1936 level, class_2338 pos, class_2338 neighborPos) {
        // Keep the two halves together: the lower half needs the upper half above it, the upper
        // half needs the lower half below. Without its partner, a half becomes air.
        class_2756 half = state.method_11654(HALF);
        boolean lower = half == class_2756.field_12607;
        boolean partnerSide = lower ? direction == class_2350.field_11036 : direction == class_2350.field_11033;
        if (partnerSide && !(neighbor.method_27852(this) && neighbor.method_11654(HALF) != half)) {
            return class_2246.field_10124.method_9564();
        }
        return state;
    }

    @Override
    protected class_265 method_9530(class_2680 state, class_1922 level,
            class_2338 pos, class_3726 context) {
        return state.method_11654(HALF) == class_2756.field_12607 ? POST : LAMP;
    }
}
