/*
 * Sends one tick count to the client under the "capture" id; the codec wraps a single int, and
 * method_56479 returns TYPE.
 */
package com.bratavo.network;

import com.bratavo.BrataVo;

import io.netty.buffer.ByteBuf;

import net.minecraft.class_8710;
import net.minecraft.class_9135;
import net.minecraft.class_9139;

/** S2C: how long the receiving player is held captured, in ticks. */
public record CapturePayload(int ticks) implements class_8710 {
    /**
     * The unqualified class_9154 resolves to class_8710.class_9154 through the implemented
     * interface, so it needs no import of its own.
     */
    public static final class_9154<CapturePayload> TYPE =
            new class_9154<>(BrataVo.id("capture"));
    public static final class_9139<ByteBuf, CapturePayload> STREAM_CODEC = class_9139.method_56434(
            class_9135.field_48550, CapturePayload::ticks, CapturePayload::new);

    @Override public class_9154<? extends class_8710> method_56479() { return TYPE; }
}
