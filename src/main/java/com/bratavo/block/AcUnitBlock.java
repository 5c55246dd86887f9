/*
 * A block with a single facing property that defaults to north. On placement it takes its facing
 * from the placement context. Its outline is one of four fixed boxes chosen by that facing.
 */
package com.bratavo.block;

import com.mojang.serialization.MapCodec;

import net.minecraft.class_1750;
import net.minecraft.class_1922;
import net.minecraft.class_2248;
import net.minecraft.class_2338;
import net.minecraft.class_2350;
import net.minecraft.class_2383;
import net.minecraft.class_265;
import net.minecraft.class_2680;
import net.minecraft.class_2689;
import net.minecraft.class_3726;
import net.minecraft.class_4970;

import org.jetbrains.annotations.Nullable;

/** Air conditioner unit. It is placed facing the player who puts it down. */
public class AcUnitBlock extends class_2383 {
    public static final MapCodec<AcUnitBlock> CODEC = method_54094(AcUnitBlock::new);

    /**
     * Boxes are in sixteenths of a block. Each is 14 wide, 12 high and 12 deep, and sits against
     * the side opposite its facing. For example, north spans z 4 to 16, so its back touches the
     * block's south edge.
     */
    private static final class_265 SHAPE_NORTH = class_2248.method_9541(1, 0, 4, 15, 12, 16);
    private static final class_265 SHAPE_SOUTH = class_2248.method_9541(1, 0, 0, 15, 12, 12);
    private static final class_265 SHAPE_WEST = class_2248.method_9541(4, 0, 1, 16, 12, 15);
    private static final class_265 SHAPE_EAST = class_2248.method_9541(0, 0, 1, 12, 12, 15);

    public AcUnitBlock(class_4970.class_2251 properties) {
        super(properties);
        // The default state faces north, the same value the shape switch falls back to.
        method_9590(field_10647.method_11664().method_11657(field_11177, class_2350.field_11043));
    }

    @Override
    protected MapCodec<? extends class_2383> method_53969() {
        return CODEC;
    }

    @Override
    protected void method_9515(class_2689.class_2690<class_2248, class_2680> builder) {
        // Registers the facing property on the state definition. Without it, the constructor and
        // placement would have no facing to set.
        builder.method_11667(field_11177);
    }

    @Override
    public @Nullable class_2680 method_9605(class_1750 context) {
        // Starts from the default state and sets only the facing, using the context's direction
        // passed through method_10153.
        return method_9564().method_11657(field_11177, context.method_8042().method_10153());
    }

    @Override
    protected class_265 method_9530(class_2680 state, class_1922 level, class_2338 pos, class_3726 context) {
        // South, west and east get their own boxes. North, and any other value, goes to the
        // default branch and gets SHAPE_NORTH.
        return switch (state.method_11654(field_11177)) {
            case field_11035 -> SHAPE_SOUTH;
            case field_11039 -> SHAPE_WEST;
            case field_11034 -> SHAPE_EAST;
            default -> SHAPE_NORTH;
        };
    }
}
