/*
 * Carries one entity's kagune state: ints, booleans and one float, under the id "kagune_state".
 * The codec is written by hand because the twelve components are more than the paired builders
 * used elsewhere take. Decoding rebuilds the record from the values in the exact order they were
 * written.
 */
package com.bratavo.network;

import com.bratavo.BrataVo;

import io.netty.buffer.ByteBuf;

import net.minecraft.class_8710;
import net.minecraft.class_9135;
import net.minecraft.class_9139;

/** The kagune state of one entity. */
public record KaguneStatePayload(int entityId, int species, int kagune, int level, boolean active, boolean kakugan,
        boolean kakuja, int phase, int stage, boolean lance, boolean impale,
        float yamoriSwell)
        implements class_8710 {
    public static final class_8710.class_9154<KaguneStatePayload> TYPE =
            new class_8710.class_9154<>(BrataVo.id("kagune_state"));
    /**
     * Write order: entityId, species, kagune, level, then active, kakugan, kakuja, then phase,
     * stage, then lance, impale, then yamoriSwell. The decoder below must match this order
     * position for position.
     */
    public static final class_9139<ByteBuf, KaguneStatePayload> STREAM_CODEC =
            class_9139.method_56437((buf, self) -> {
                class_9135.field_48550.encode(buf, self.entityId());
                class_9135.field_48550.encode(buf, self.species());
                class_9135.field_48550.encode(buf, self.kagune());
                class_9135.field_48550.encode(buf, self.level());
                // Booleans use field_48547; putting the wrong codec at a position would shift
                // every value after it.
                class_9135.field_48547.encode(buf, self.active());
                class_9135.field_48547.encode(buf, self.kakugan());
                class_9135.field_48547.encode(buf, self.kakuja());
                class_9135.field_48550.encode(buf, self.phase());
                class_9135.field_48550.encode(buf, self.stage());
                class_9135.field_48547.encode(buf, self.lance());
                class_9135.field_48547.encode(buf, self.impale());
                // yamoriSwell is the only float and uses field_48552; it is written last and read
                // last.
                class_9135.field_48552.encode(buf, self.yamoriSwell());
            }, buf -> new KaguneStatePayload(class_9135.field_48550.decode(buf),
                    class_9135.field_48550.decode(buf), class_9135.field_48550.decode(buf),
                    class_9135.field_48550.decode(buf), class_9135.field_48547.decode(buf),
                    class_9135.field_48547.decode(buf), class_9135.field_48547.decode(buf),
                    class_9135.field_48550.decode(buf), class_9135.field_48550.decode(buf),
                    class_9135.field_48547.decode(buf), class_9135.field_48547.decode(buf),
                    class_9135.field_48552.decode(buf)));

    @Override
    public class_8710.class_9154<? extends class_8710> method_56479() {
        return TYPE;
    }
}
