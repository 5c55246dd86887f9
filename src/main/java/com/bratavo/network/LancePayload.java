/*
 * A signal with no components, under the id "lance"; the one shared INSTANCE stands for every such
 * message.
 */
package com.bratavo.network;

import com.bratavo.BrataVo;

import io.netty.buffer.ByteBuf;

import net.minecraft.class_8710;
import net.minecraft.class_9139;

/** A lance signal without data. */
public record LancePayload() implements class_8710 {
    public static final LancePayload INSTANCE = new LancePayload();
    public static final class_8710.class_9154<LancePayload> TYPE =
            new class_8710.class_9154<>(BrataVo.id("lance"));
    /**
     * The codec is built from INSTANCE alone, since the record has nothing to encode.
     */
    public static final class_9139<ByteBuf, LancePayload> STREAM_CODEC =
            class_9139.method_56431(INSTANCE);

    @Override
    public class_8710.class_9154<? extends class_8710> method_56479() {
        return TYPE;
    }
}
