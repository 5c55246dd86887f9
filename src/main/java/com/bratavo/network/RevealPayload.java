/*
 * Sends three ints from server to client; the constants name the mode values 0 to 4.
 */
package com.bratavo.network;

import com.bratavo.BrataVo;

import io.netty.buffer.ByteBuf;

import net.minecraft.class_8710;
import net.minecraft.class_9135;
import net.minecraft.class_9139;

/** Server to client reveal: a mode, a kind and one extra value. */
public record RevealPayload(int mode, int kind, int a) implements class_8710 {

    public static final int AWAKEN = 0;
    public static final int HUMAN = 1;
    public static final int EVOLVE = 2;
    public static final int RATING = 3;
    public static final int INTRO = 4;

    public static final class_8710.class_9154<RevealPayload> TYPE =
            new class_8710.class_9154<>(BrataVo.id("reveal"));
    /**
     * Fields are written and read in the order mode, kind, a. Nothing checks that mode is one of
     * the constants, so any int is carried as it is.
     */
    public static final class_9139<ByteBuf, RevealPayload> STREAM_CODEC =
            class_9139.method_56436(class_9135.field_48550, RevealPayload::mode,
                    class_9135.field_48550, RevealPayload::kind,
                    class_9135.field_48550, RevealPayload::a,
                    RevealPayload::new);

    @Override
    public class_8710.class_9154<? extends class_8710> method_56479() {
        return TYPE;
    }
}
