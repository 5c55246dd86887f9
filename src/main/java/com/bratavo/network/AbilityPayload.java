/*
 * Carries one slot number from client to server; the codec encodes and decodes it, and
 * method_56479 returns TYPE, tying the payload to the "ability" id.
 */
package com.bratavo.network;

import com.bratavo.BrataVo;

import io.netty.buffer.ByteBuf;

import net.minecraft.class_8710;
import net.minecraft.class_9135;
import net.minecraft.class_9139;

/** C2S: cast an ability, by slot index. */
public record AbilityPayload(int slot) implements class_8710 {
    public static final class_8710.class_9154<AbilityPayload> TYPE =
            new class_8710.class_9154<>(BrataVo.id("ability"));
    /**
     * Decoding passes the int it reads straight to the constructor, without checking it.
     */
    public static final class_9139<ByteBuf, AbilityPayload> STREAM_CODEC =
            class_9139.method_56434(class_9135.field_48550, AbilityPayload::slot, AbilityPayload::new);

    @Override public class_8710.class_9154<? extends class_8710> method_56479() { return TYPE; }
}
