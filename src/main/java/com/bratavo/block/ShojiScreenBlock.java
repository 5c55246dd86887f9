/*
 * A thin screen panel that faces the placer's horizontal direction and carries an OPEN flag. Using
 * any panel sets every panel in the unbroken vertical stack to the opposite of the clicked panel's
 * state. An open panel keeps its outline, loses its collision and reports as passable to
 * method_9516.
 */
package com.bratavo.block;

import com.mojang.serialization.MapCodec;

import net.minecraft.class_10;
import net.minecraft.class_1269;
import net.minecraft.class_1657;
import net.minecraft.class_1750;
import net.minecraft.class_1922;
import net.minecraft.class_1937;
import net.minecraft.class_2248;
import net.minecraft.class_2338;
import net.minecraft.class_2350;
import net.minecraft.class_2383;
import net.minecraft.class_259;
import net.minecraft.class_265;
import net.minecraft.class_2680;
import net.minecraft.class_2689;
import net.minecraft.class_2741;
import net.minecraft.class_2746;
import net.minecraft.class_3417;
import net.minecraft.class_3419;
import net.minecraft.class_3726;
import net.minecraft.class_3965;
import net.minecraft.class_4970;

import org.jetbrains.annotations.Nullable;

public class ShojiScreenBlock extends class_2383 {
    public static final MapCodec<ShojiScreenBlock> CODEC = method_54094(ShojiScreenBlock::new);

    /**
     * Panels are 2 pixels thick (7 to 9), centred in the block and spanning its full width and
     * height.
     */
    private static final class_265 SHAPE_NS = class_2248.method_9541(0.0, 0.0, 7.0, 16.0, 16.0, 9.0);
    private static final class_265 SHAPE_EW = class_2248.method_9541(7.0, 0.0, 0.0, 9.0, 16.0, 16.0);
    private static final class_265 OPEN_NS = class_2248.method_9541(0.0, 0.0, 7.0, 2.0, 16.0, 9.0);
    private static final class_265 OPEN_EW = class_2248.method_9541(7.0, 0.0, 0.0, 9.0, 16.0, 2.0);

    public static final class_2746 OPEN = class_2741.field_12537;

    public ShojiScreenBlock(class_4970.class_2251 properties) {
        super(properties);
        this.method_9590(this.field_10647.method_11664().method_11657(field_11177, class_2350.field_11043).method_11657(OPEN, false));
    }

    @Override
    protected MapCodec<? extends class_2383> method_53969() {
        return CODEC;
    }

    @Override
    protected void method_9515(class_2689.class_2690<class_2248, class_2680> builder) {
        builder.method_11667(field_11177, OPEN);
    }

    @Nullable
    @Override
    public class_2680 method_9605(class_1750 context) {
        return this.method_9564().method_11657(field_11177, context.method_8042());
    }

    @Override
    protected class_265 method_9530(class_2680 state, class_1922 level, class_2338 pos, class_3726 context) {
        // Facings on the field_11051 axis use the NS panel, all others the EW panel; the outline
        // ignores OPEN.
        boolean northSouth = state.method_11654(field_11177).method_10166() == class_2350.class_2351.field_11051;
        return northSouth ? SHAPE_NS : SHAPE_EW;
    }

    @Override
    protected class_265 method_9549(class_2680 state, class_1922 level, class_2338 pos, class_3726 context) {
        // Open panels have no collision, while closed ones collide with the same panel they
        // outline.
        return state.method_11654(OPEN) ? class_259.method_1073() : method_9530(state, level, pos, context);
    }

    @Override
    protected boolean method_9516(class_2680 state, class_10 type) {
        // Passability follows OPEN alone, for every type argument.
        return state.method_11654(OPEN);
    }

    @Override
    protected class_1269 method_55766(class_2680 state, class_1937 level, class_2338 pos,
            class_1657 player, class_3965 hit) {
        // The target comes from the clicked panel only, so a stack of mixed states becomes
        // uniform.
        boolean opening = !state.method_11654(OPEN);

        // Toggle the whole stacked column, starting from its lowest block.
        class_2338.class_2339 walker = pos.method_25503();
        // Walks down to the lowest panel, so a click on the middle of three stacked panels starts
        // one block lower and still updates all three.
        while (level.method_8320(walker.method_10074()).method_27852(this)) {
            walker.method_10098(class_2350.field_11033);
        }
        // Stops at the first block above the stack that is not this block, so only the contiguous
        // column changes.
        while (level.method_8320(walker).method_27852(this)) {
            level.method_8652(walker, level.method_8320(walker).method_11657(OPEN, opening), 3);
            walker.method_10098(class_2350.field_11036);
        }

        // One sound plays at the clicked position, however many panels changed.
        level.method_8396(player, pos,
                opening ? class_3417.field_40063 : class_3417.field_40062,
                class_3419.field_15245, 0.8f, 1.2f);
        return class_1269.method_29236(level.field_9236);
    }
}
