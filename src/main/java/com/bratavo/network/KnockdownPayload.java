/*
 * Carries an entity id and a knockdown length in ticks, both as field_48550 ints, under the id
 * "knockdown".
 */
package com.bratavo.network;

import com.bratavo.BrataVo;

import io.netty.buffer.ByteBuf;

import net.minecraft.class_8710;
import net.minecraft.class_9135;
import net.minecraft.class_9139;

/** A knockdown of an entity for a number of ticks. */
public record KnockdownPayload(int entityId, int ticks)
        implements class_8710 {
    public static final class_8710.class_9154<KnockdownPayload> TYPE =
            new class_8710.class_9154<>(BrataVo.id("knockdown"));
    /**
     * entityId is written first and ticks second, and they are read back in that order into the
     * constructor.
     */
    public static final class_9139<ByteBuf, KnockdownPayload> STREAM_CODEC =
            class_9139.method_56435(class_9135.field_48550, KnockdownPayload::entityId,
                    class_9135.field_48550, KnockdownPayload::ticks,
                    KnockdownPayload::new);

    @Override
    public class_8710.class_9154<? extends class_8710> method_56479() {
        return TYPE;
    }
}
