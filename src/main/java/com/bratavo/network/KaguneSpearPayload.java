/*
 * Carries a source entity id, a target id and a tick count, all as field_48550 ints, under the id
 * "kagune_spear".
 */
package com.bratavo.network;

import com.bratavo.BrataVo;

import io.netty.buffer.ByteBuf;

import net.minecraft.class_8710;
import net.minecraft.class_9135;
import net.minecraft.class_9139;

/** A kagune spear from one entity at a target, with a tick count. */
public record KaguneSpearPayload(int entityId, int targetId, int ticks)
        implements class_8710 {
    public static final class_8710.class_9154<KaguneSpearPayload> TYPE =
            new class_8710.class_9154<>(BrataVo.id("kagune_spear"));
    /**
     * The order is entityId, targetId, ticks on both write and read; the ids are plain ints, and
     * this record never looks them up.
     */
    public static final class_9139<ByteBuf, KaguneSpearPayload> STREAM_CODEC =
            class_9139.method_56436(class_9135.field_48550, KaguneSpearPayload::entityId,
                    class_9135.field_48550, KaguneSpearPayload::targetId,
                    class_9135.field_48550, KaguneSpearPayload::ticks,
                    KaguneSpearPayload::new);

    @Override
    public class_8710.class_9154<? extends class_8710> method_56479() {
        return TYPE;
    }
}
