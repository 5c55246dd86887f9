package com.bratavo.network;

import com.bratavo.BrataVo;

import io.netty.buffer.ByteBuf;

import java.util.List;

import net.minecraft.class_8710;
import net.minecraft.class_9135;
import net.minecraft.class_9139;

/** C2S: the ids of the entities a kagune sweep passed through. */
public record SweepPayload(List<Integer> ids) implements class_8710 {
    /** Most ids the codec accepts in one sweep. */
    public static final int MAX = 16;

    public static final class_8710.class_9154<SweepPayload> TYPE =
            new class_8710.class_9154<>(BrataVo.id("sweep"));
    public static final class_9139<ByteBuf, SweepPayload> STREAM_CODEC = class_9139.method_56434(
            class_9135.field_48550.method_56433(class_9135.method_58000(MAX)), SweepPayload::ids, SweepPayload::new);

    @Override public class_8710.class_9154<? extends class_8710> method_56479() { return TYPE; }
}
