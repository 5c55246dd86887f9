/*
 * Carries a manoeuvre kind and a direction as strafe and forward ints, under the id "manoeuvre".
 * Kinds are the int constants 0 to 19, and PLAIN, RUSH and LAUNCH form a second set that also
 * starts at 0. Nothing here limits kind or the direction values to these constants.
 */
package com.bratavo.network;

import com.bratavo.BrataVo;

import io.netty.buffer.ByteBuf;

import net.minecraft.class_8710;
import net.minecraft.class_9135;
import net.minecraft.class_9139;

/**
 * A melee manoeuvre: its kind and its direction as strafe and forward input.
 */
public record ManoeuvrePayload(int kind, int strafe, int forward)
        implements class_8710 {
    /**
     * Kind values run from 0 to 19 with no gaps, and a new kind needs an unused number.
     */
    public static final int DODGE = 0;
    public static final int REGEN = 1;
    public static final int WALL_KICK = 2;
    public static final int LEAP = 3;
    public static final int WALL_SLIDE = 4;
    public static final int BLOCK = 5;
    public static final int FLURRY = 6;
    public static final int HEAVY = 7;
    public static final int GRAB = 8;
    public static final int STRIKE = 9;
    public static final int PARRY = 10;
    public static final int CLIMB = 11;
    public static final int GLIDE = 12;
    public static final int WING_BURST = 13;
    public static final int CEILING_CLING = 14;
    public static final int WALL_RUN = 15;
    public static final int KAKUJA_VAULT = 16;
    public static final int UKAKU_DASH = 17;
    public static final int KAKUJA_GRAB = 18;
    public static final int STRUGGLE = 19;

    /**
     * These restart at 0 and overlap the kind values, so which component they apply to must come
     * from where they are used.
     */
    public static final int PLAIN = 0;
    public static final int RUSH = 1;
    public static final int LAUNCH = 2;

    public static final class_8710.class_9154<ManoeuvrePayload> TYPE =
            new class_8710.class_9154<>(BrataVo.id("manoeuvre"));
    /**
     * The order is kind, strafe, forward, each with field_48550.
     */
    public static final class_9139<ByteBuf, ManoeuvrePayload> STREAM_CODEC =
            class_9139.method_56436(class_9135.field_48550, ManoeuvrePayload::kind,
                    class_9135.field_48550, ManoeuvrePayload::strafe,
                    class_9135.field_48550, ManoeuvrePayload::forward,
                    ManoeuvrePayload::new);

    @Override
    public class_8710.class_9154<? extends class_8710> method_56479() {
        return TYPE;
    }
}
