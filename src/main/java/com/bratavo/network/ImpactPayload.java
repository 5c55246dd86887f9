/*
 * Delivers one float impact strength to the client; STREAM_CODEC encodes only that float, and
 * method_56479 returns TYPE for the "impact" id.
 */
package com.bratavo.network;

import com.bratavo.BrataVo;

import io.netty.buffer.ByteBuf;

import net.minecraft.class_8710;
import net.minecraft.class_9135;
import net.minecraft.class_9139;

/** S2C: an impact of the given strength landed on the receiving player. */
public record ImpactPayload(float strength) implements class_8710 {
    public static final class_8710.class_9154<ImpactPayload> TYPE =
            new class_8710.class_9154<>(BrataVo.id("impact"));
    /**
     * Uses a float codec, so a fractional strength such as 0.5 survives the round trip.
     */
    public static final class_9139<ByteBuf, ImpactPayload> STREAM_CODEC = class_9139.method_56434(
            class_9135.field_48552, ImpactPayload::strength, ImpactPayload::new);

    @Override public class_8710.class_9154<? extends class_8710> method_56479() { return TYPE; }
}
