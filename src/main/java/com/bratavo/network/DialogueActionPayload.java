/*
 * Carries a staff id and an action string, each encoded with the field_48554 codec, under the id
 * "dialogue_action".
 */
package com.bratavo.network;

import com.bratavo.BrataVo;

import io.netty.buffer.ByteBuf;

import net.minecraft.class_8710;
import net.minecraft.class_9135;
import net.minecraft.class_9139;

/** A dialogue action for a staff member. */
public record DialogueActionPayload(String staffId, String action)
        implements class_8710 {
    public static final class_8710.class_9154<DialogueActionPayload> TYPE =
            new class_8710.class_9154<>(BrataVo.id("dialogue_action"));
    /**
     * method_56435 pairs each codec with its accessor: staffId is written, then action, and they
     * are read back in that order into the constructor.
     */
    public static final class_9139<ByteBuf, DialogueActionPayload> STREAM_CODEC =
            class_9139.method_56435(class_9135.field_48554, DialogueActionPayload::staffId,
                    class_9135.field_48554, DialogueActionPayload::action,
                    DialogueActionPayload::new);
    /**
     * Returns TYPE so the payload is matched to the codec registered for it.
     */
    @Override public class_8710.class_9154<? extends class_8710> method_56479() { return TYPE; }
}
