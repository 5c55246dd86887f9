/*
 * Carries three int gain amounts, rc, reserve and kakuhou, under the id "gain".
 */
package com.bratavo.network;

import com.bratavo.BrataVo;

import io.netty.buffer.ByteBuf;

import net.minecraft.class_8710;
import net.minecraft.class_9135;
import net.minecraft.class_9139;

/** Gain amounts for rc, reserve and kakuhou. */
public record GainPayload(int rc, int reserve, int kakuhou)
        implements class_8710 {
    public static final class_8710.class_9154<GainPayload> TYPE = new class_8710.class_9154<>(BrataVo.id("gain"));
    /**
     * The three amounts are each written with field_48550 in the order rc, reserve, kakuhou, and
     * read back the same way into the constructor.
     */
    public static final class_9139<ByteBuf, GainPayload> STREAM_CODEC =
            class_9139.method_56436(class_9135.field_48550, GainPayload::rc,
                    class_9135.field_48550, GainPayload::reserve,
                    class_9135.field_48550, GainPayload::kakuhou, GainPayload::new);

    @Override
    public class_8710.class_9154<? extends class_8710> method_56479() {
        return TYPE;
    }
}
