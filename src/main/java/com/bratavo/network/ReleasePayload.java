package com.bratavo.network;

import com.bratavo.BrataVo;

import io.netty.buffer.ByteBuf;

import net.minecraft.class_8710;
import net.minecraft.class_9139;

/** C2S: the kagune key — toggles the kagune (or reloads, if holding a Q pistol). */
public record ReleasePayload() implements class_8710 {
    public static final ReleasePayload INSTANCE = new ReleasePayload();
    public static final class_8710.class_9154<ReleasePayload> TYPE =
            new class_8710.class_9154<>(BrataVo.id("release"));
    public static final class_9139<ByteBuf, ReleasePayload> STREAM_CODEC = class_9139.method_56431(INSTANCE);

    @Override public class_8710.class_9154<? extends class_8710> method_56479() { return TYPE; }
}
