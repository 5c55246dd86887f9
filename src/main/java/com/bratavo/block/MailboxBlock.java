/*
 * Defines a horizontally facing mailbox whose shape is an off-centre box chosen by facing, and
 * which creates a MailboxBlockEntity at its position. Using it on the server looks up that entity
 * and sends its name card to the player. The entity holds the address and residents, so this block
 * stores only its facing.
 */
package com.bratavo.block;

import com.mojang.serialization.MapCodec;

import net.minecraft.class_1269;
import net.minecraft.class_1657;
import net.minecraft.class_1750;
import net.minecraft.class_1922;
import net.minecraft.class_1937;
import net.minecraft.class_2248;
import net.minecraft.class_2338;
import net.minecraft.class_2343;
import net.minecraft.class_2350;
import net.minecraft.class_2383;
import net.minecraft.class_2415;
import net.minecraft.class_2470;
import net.minecraft.class_2586;
import net.minecraft.class_265;
import net.minecraft.class_2680;
import net.minecraft.class_2689;
import net.minecraft.class_3726;
import net.minecraft.class_3965;
import net.minecraft.class_4970;

public final class MailboxBlock extends class_2383 implements class_2343 {
    public static final MapCodec<MailboxBlock> CODEC = method_54094(MailboxBlock::new);

    /**
     * Each box is 14 pixels wide and spans y 3 to 14, reaching 11 pixels from one edge; NORTH sits
     * against z = 16, SOUTH against z = 0.
     */
    private static final class_265 NORTH = class_2248.method_9541(1.0, 3.0, 5.0, 15.0, 14.0, 16.0);
    private static final class_265 SOUTH = class_2248.method_9541(1.0, 3.0, 0.0, 15.0, 14.0, 11.0);
    private static final class_265 EAST = class_2248.method_9541(0.0, 3.0, 1.0, 11.0, 14.0, 15.0);
    private static final class_265 WEST = class_2248.method_9541(5.0, 3.0, 1.0, 16.0, 14.0, 15.0);

    public MailboxBlock(class_4970.class_2251 properties) {
        super(properties);
        this.method_9590(this.field_10647.method_11664().method_11657(field_11177, class_2350.field_11043));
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
    public class_2680 method_9605(class_1750 context) {
        // The horizontal direction from the context is reversed with method_10153 before being
        // stored, unlike the shoji screen, which keeps it as given.
        return this.method_9564().method_11657(field_11177, context.method_8042().method_10153());
    }

    @Override
    protected class_2680 method_9598(class_2680 state, class_2470 rotation) {
        // Rotation and mirroring only remap the facing, which keeps the shape in step with the box
        // chosen in method_9530.
        return state.method_11657(field_11177, rotation.method_10503(state.method_11654(field_11177)));
    }

    @Override
    protected class_2680 method_9569(class_2680 state, class_2415 mirror) {
        return state.method_26186(mirror.method_10345(state.method_11654(field_11177)));
    }

    @Override
    protected class_265 method_9530(class_2680 state, class_1922 level, class_2338 pos,
            class_3726 context) {
        return switch (state.method_11654(field_11177)) {
            case field_11035 -> SOUTH;
            case field_11034 -> EAST;
            case field_11039 -> WEST;
            // Any facing not matched above, in practice field_11043, uses the NORTH box.
            default -> NORTH;
        };
    }

    @Override
    public class_2586 method_10123(class_2338 pos, class_2680 state) {
        return new MailboxBlockEntity(pos, state);
    }

    @Override
    protected class_1269 method_55766(class_2680 state, class_1937 level,
            class_2338 pos, class_1657 player, class_3965 hit) {
        // Show the player the address and residents.
        if (!level.field_9236 && level.method_8321(pos) instanceof MailboxBlockEntity mailbox) {
            player.method_43496(mailbox.nameCard());
        }
        // Both sides get a result from method_29236, with the client flag passed in.
        return class_1269.method_29236(level.field_9236);
    }
}
