/*
 * Decorative block that stores one horizontal facing and picks its outline box from that facing.
 * The placement hook sets the facing, the rotate and mirror hooks keep it correct when structures
 * are transformed, and the shape hook maps each facing to a fixed box.
 */
package com.bratavo.block;

import com.mojang.serialization.MapCodec;

import net.minecraft.class_1750;
import net.minecraft.class_1922;
import net.minecraft.class_2248;
import net.minecraft.class_2338;
import net.minecraft.class_2350;
import net.minecraft.class_2383;
import net.minecraft.class_2415;
import net.minecraft.class_2470;
import net.minecraft.class_265;
import net.minecraft.class_2680;
import net.minecraft.class_2689;
import net.minecraft.class_3726;
import net.minecraft.class_4970;

/**
 * Decorative utility box that can face any horizontal direction.
 */
public final class UtilityBoxBlock extends class_2383 {
    public static final MapCodec<UtilityBoxBlock> CODEC = method_54094(UtilityBoxBlock::new);

    // Shape for each facing, in block-space (0..16).
    private static final class_265 NORTH = class_2248.method_9541(2, 0, 5, 14, 15, 14);
    private static final class_265 SOUTH = class_2248.method_9541(2, 0, 2, 14, 15, 11);
    private static final class_265 WEST = class_2248.method_9541(5, 0, 2, 14, 15, 14);
    private static final class_265 EAST = class_2248.method_9541(2, 0, 2, 11, 15, 14);

    public UtilityBoxBlock(class_4970.class_2251 settings) {
        super(settings);
        method_9590(this.field_10647.method_11664().method_11657(field_11177, class_2350.field_11043));
    }

    @Override
    protected MapCodec<? extends class_2383> method_53969() {
        return CODEC;
    }

    @Override
    protected void method_9515(class_2689.class_2690<class_2248, class_2680> builder) {
        builder.method_11667(field_11177);
    }

    @Override
    public class_2680 method_9605(class_1750 ctx) {
        // Facing is set to the opposite of the direction the placement context reports.
        return this.method_9564().method_11657(field_11177, ctx.method_8042().method_10153());
    }

    @Override
    protected class_2680 method_9598(class_2680 state, class_2470 rotation) {
        return state.method_11657(field_11177, rotation.method_10503(state.method_11654(field_11177)));
    }

    @Override
    protected class_2680 method_9569(class_2680 state, class_2415 mirror) {
        // The mirror gives a rotation for the current facing, and the whole state is rotated by
        // it, so facing is updated the same way the rotate hook does it.
        return state.method_26186(mirror.method_10345(state.method_11654(field_11177)));
    }

    @Override
    protected class_265 method_9530(class_2680 state, class_1922 level, class_2338 pos, class_3726 context) {
        return switch (state.method_11654(field_11177)) {
            case field_11035 -> SOUTH;
            case field_11034 -> EAST;
            case field_11039 -> WEST;
            // NORTH is also the fallback for any value not matched above.
            default -> NORTH;
        };
    }
}
