/*
 * Carries a menu choice at a place, two values a and b, and a cooldown, all as ints, under the id
 * "menu".
 */
package com.bratavo.network;

import com.bratavo.BrataVo;

import io.netty.buffer.ByteBuf;

import net.minecraft.class_8710;
import net.minecraft.class_9135;
import net.minecraft.class_9139;

/** A menu choice at a place, with two values and a cooldown. */
public record MenuPayload(int place, int a, int b, int cooldown) implements class_8710 {
    /**
     * Place values 0 to 3; the codec writes place as a plain int without checking it against them.
     */
    public static final int ANTEIKU = 0;
    public static final int BIG_GIRL = 1;
    public static final int SHOP = 2;
    public static final int RAMEN = 3;

    public static final class_8710.class_9154<MenuPayload> TYPE = new class_8710.class_9154<>(BrataVo.id("menu"));
    /**
     * method_56905 takes four codec and accessor pairs, written as place, a, b, cooldown and read
     * back in that order into the constructor.
     */
    public static final class_9139<ByteBuf, MenuPayload> STREAM_CODEC = class_9139.method_56905(
            class_9135.field_48550, MenuPayload::place,
            class_9135.field_48550, MenuPayload::a,
            class_9135.field_48550, MenuPayload::b,
            class_9135.field_48550, MenuPayload::cooldown, MenuPayload::new);

    @Override public class_8710.class_9154<? extends class_8710> method_56479() { return TYPE; }
}
