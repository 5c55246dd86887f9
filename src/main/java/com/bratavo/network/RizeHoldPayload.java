/*
 * Sends one entity's hold state and tick count from server to client as three ints.
 */
package com.bratavo.network;

import com.bratavo.BrataVo;

import io.netty.buffer.ByteBuf;

import net.minecraft.class_8710;
import net.minecraft.class_9135;
import net.minecraft.class_9139;

/** Server to client: a hold state and its ticks for one entity. */
public record RizeHoldPayload(int entityId, int state, int ticks) implements class_8710 {

    public static final class_8710.class_9154<RizeHoldPayload> TYPE =
            new class_8710.class_9154<>(BrataVo.id("rize_hold"));
    /**
     * Written and read in the order entityId, state, ticks, and the decoder passes them to the
     * constructor in that order. Because all three are ints, reordering the record components
     * would still compile but would swap values.
     */
    public static final class_9139<ByteBuf, RizeHoldPayload> STREAM_CODEC =
            class_9139.method_56436(class_9135.field_48550, RizeHoldPayload::entityId,
                    class_9135.field_48550, RizeHoldPayload::state,
                    class_9135.field_48550, RizeHoldPayload::ticks,
                    RizeHoldPayload::new);

    @Override
    public class_8710.class_9154<? extends class_8710> method_56479() {
        return TYPE;
    }
}
