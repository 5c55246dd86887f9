package com.bratavo.network;

import com.bratavo.BrataVo;

import io.netty.buffer.ByteBuf;

import net.minecraft.class_8710;
import net.minecraft.class_9135;
import net.minecraft.class_9139;

/**
 * S2C: a kagune hook from {@code entityId} out to the point ({@code x}, {@code y},
 * {@code z}), lasting {@code ticks} ticks.
 */
public record KaguneHookPayload(int entityId, double x, double y, double z, int ticks)
        implements class_8710 {
    public static final class_8710.class_9154<KaguneHookPayload> TYPE =
            new class_8710.class_9154<>(BrataVo.id("kagune_hook"));
    public static final class_9139<ByteBuf, KaguneHookPayload> STREAM_CODEC = class_9139.method_56906(
            class_9135.field_48550, KaguneHookPayload::entityId,
            class_9135.field_48553, KaguneHookPayload::x,
            class_9135.field_48553, KaguneHookPayload::y,
            class_9135.field_48553, KaguneHookPayload::z,
            class_9135.field_48550, KaguneHookPayload::ticks, KaguneHookPayload::new);

    @Override public class_8710.class_9154<? extends class_8710> method_56479() { return TYPE; }
}
