/*
 * Carries one int pace value, registered for both directions.
 */
package com.bratavo.network;

import com.bratavo.BrataVo;

import io.netty.buffer.ByteBuf;

import net.minecraft.class_8710;
import net.minecraft.class_9135;
import net.minecraft.class_9139;

/** The player's pace setting, sent in both directions. */
public record PacePayload(int pace) implements class_8710 {

    public static final class_8710.class_9154<PacePayload> TYPE =
            new class_8710.class_9154<>(BrataVo.id("pace"));
    /**
     * Maps the int codec onto the record, using the constructor when decoding and pace() when
     * encoding, so the wire form is a single int.
     */
    public static final class_9139<ByteBuf, PacePayload> STREAM_CODEC =
            class_9135.field_48550.method_56432(PacePayload::new, PacePayload::pace);

    @Override
    public class_8710.class_9154<? extends class_8710> method_56479() {
        return TYPE;
    }
}
