/*
 * Carries a single string key from server to client, registered under the id "overheard".
 */
package com.bratavo.network;

import com.bratavo.BrataVo;

import io.netty.buffer.ByteBuf;

import net.minecraft.class_8710;
import net.minecraft.class_9135;
import net.minecraft.class_9139;

/** Server to client: the key of an overheard line. */
public record OverheardPayload(String key) implements class_8710 {

    public static final class_8710.class_9154<OverheardPayload> TYPE =
            new class_8710.class_9154<>(BrataVo.id("overheard"));
    /**
     * The wire form is only the key string, and decoding rebuilds the record by passing that
     * string to the constructor.
     */
    public static final class_9139<ByteBuf, OverheardPayload> STREAM_CODEC =
            class_9139.method_56434(class_9135.field_48554, OverheardPayload::key,
                    OverheardPayload::new);

    @Override
    public class_8710.class_9154<? extends class_8710> method_56479() {
        return TYPE;
    }
}
