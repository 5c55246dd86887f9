/*
 * Sends an entity id and a motion state number to clients under "kagune_motion"; method_56479
 * returns TYPE.
 */
package com.bratavo.network;

import com.bratavo.BrataVo;

import io.netty.buffer.ByteBuf;

import net.minecraft.class_8710;
import net.minecraft.class_9135;
import net.minecraft.class_9139;

/** S2C: an entity's kagune motion state. */
public record KaguneMotionPayload(int entityId, int motion) implements class_8710 {
    public static final class_8710.class_9154<KaguneMotionPayload> TYPE =
            new class_8710.class_9154<>(BrataVo.id("kagune_motion"));
    /**
     * Writes entityId and then motion; decoding reads them in the same order, and motion arrives
     * as a raw int with no range check.
     */
    public static final class_9139<ByteBuf, KaguneMotionPayload> STREAM_CODEC = class_9139.method_56435(
            class_9135.field_48550, KaguneMotionPayload::entityId,
            class_9135.field_48550, KaguneMotionPayload::motion, KaguneMotionPayload::new);

    @Override public class_8710.class_9154<? extends class_8710> method_56479() { return TYPE; }
}
