/*
 * Tells clients which entity id a shot concerns; the codec carries that single int, and
 * method_56479 returns TYPE for "shot".
 */
package com.bratavo.network;

import com.bratavo.BrataVo;

import io.netty.buffer.ByteBuf;

import net.minecraft.class_8710;
import net.minecraft.class_9135;
import net.minecraft.class_9139;

/** S2C: a shot fired by or at the given entity. */
public record ShotPayload(int entity) implements class_8710 {
    public static final class_8710.class_9154<ShotPayload> TYPE =
            new class_8710.class_9154<>(BrataVo.id("shot"));
    /**
     * Decoding reads the int and calls the constructor; the id is not resolved to an entity here.
     */
    public static final class_9139<ByteBuf, ShotPayload> STREAM_CODEC = class_9139.method_56434(
            class_9135.field_48550, ShotPayload::entity, ShotPayload::new);

    @Override public class_8710.class_9154<? extends class_8710> method_56479() { return TYPE; }
}
