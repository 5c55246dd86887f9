/*
 * Pairs an entity id with an animation name for clients; the codec writes the int and then the
 * string, and method_56479 returns TYPE under the "anim" id.
 */
package com.bratavo.network;

import com.bratavo.BrataVo;

import io.netty.buffer.ByteBuf;

import net.minecraft.class_8710;
import net.minecraft.class_9135;
import net.minecraft.class_9139;

/** S2C: a named one-shot animation for the given entity. */
public record AnimPayload(int entity, String name) implements class_8710 {
    public static final class_8710.class_9154<AnimPayload> TYPE =
            new class_8710.class_9154<>(BrataVo.id("anim"));
    /**
     * Decoding reads the fields back in this listed order, entity then name, so changing the order
     * of either pair breaks decoding.
     */
    public static final class_9139<ByteBuf, AnimPayload> STREAM_CODEC = class_9139.method_56435(
            class_9135.field_48550, AnimPayload::entity,
            class_9135.field_48554, AnimPayload::name, AnimPayload::new);

    @Override public class_8710.class_9154<? extends class_8710> method_56479() { return TYPE; }
}
