/*
 * Reports a slot and its remaining cooldown ticks to the client under the "cooldown" id;
 * method_56479 returns TYPE.
 */
package com.bratavo.network;

import com.bratavo.BrataVo;

import io.netty.buffer.ByteBuf;

import net.minecraft.class_8710;
import net.minecraft.class_9135;
import net.minecraft.class_9139;

/** S2C: reports an ability's remaining cooldown in game ticks. */
public record CooldownPayload(int slot, int ticks) implements class_8710 {
    public static final class_8710.class_9154<CooldownPayload> TYPE =
            new class_8710.class_9154<>(BrataVo.id("cooldown"));
    /**
     * Both fields use the same int codec, so swapping the getter order would silently swap slot
     * and ticks.
     */
    public static final class_9139<ByteBuf, CooldownPayload> STREAM_CODEC = class_9139.method_56435(
            class_9135.field_48550, CooldownPayload::slot,
            class_9135.field_48550, CooldownPayload::ticks, CooldownPayload::new);

    @Override public class_8710.class_9154<? extends class_8710> method_56479() { return TYPE; }
}
