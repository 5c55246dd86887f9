/*
 * Signals a kakuja toggle request from client to server with no fields, so only the "kakuja" id
 * travels.
 */
package com.bratavo.network;

import com.bratavo.BrataVo;

import io.netty.buffer.ByteBuf;

import net.minecraft.class_8710;
import net.minecraft.class_9139;

/** C2S: the player asks to toggle their kakuja. */
public record KakujaPayload() implements class_8710 {
    public static final KakujaPayload INSTANCE = new KakujaPayload();
    public static final class_8710.class_9154<KakujaPayload> TYPE =
            new class_8710.class_9154<>(BrataVo.id("kakuja"));
    /**
     * The unit codec writes no bytes, and every decode yields the shared INSTANCE.
     */
    public static final class_9139<ByteBuf, KakujaPayload> STREAM_CODEC = class_9139.method_56431(INSTANCE);

    @Override public class_8710.class_9154<? extends class_8710> method_56479() { return TYPE; }
}
