/*
 * Holds the options for one mod particle as a five-value record. CODEC stores them as named map
 * fields, and STREAM_CODEC writes them to a ByteBuf in a fixed order and rebuilds the record
 * through its constructor. method_10295 links every instance to ModParticles.FX, so the kind value
 * chooses the effect.
 */
package com.bratavo.registry;

import com.mojang.serialization.Codec;
import com.mojang.serialization.MapCodec;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import io.netty.buffer.ByteBuf;

import net.minecraft.class_2394;
import net.minecraft.class_2396;
import net.minecraft.class_9135;
import net.minecraft.class_9139;

/**
 * Payload for {@link ModParticles#FX}. Carries the effect kind, its colour, an axis (yaw/pitch)
 * and a size scale, so one particle type covers every effect.
 */
public record FxOptions(int kind, int color, float yaw, float pitch, float size) implements class_2394 {

    /**
     * Values for kind; neither codec checks that a decoded kind is one of these four.
     */
    public static final int SLASH = 0;
    public static final int RING = 1;
    public static final int BURST = 2;
    public static final int STREAK = 3;

    public static final MapCodec<FxOptions> CODEC = RecordCodecBuilder.mapCodec(instance ->
            instance.group(
                    Codec.INT.fieldOf("kind").forGetter(FxOptions::kind),
                    Codec.INT.fieldOf("color").forGetter(FxOptions::color),
                    Codec.FLOAT.fieldOf("yaw").forGetter(FxOptions::yaw),
                    Codec.FLOAT.fieldOf("pitch").forGetter(FxOptions::pitch),
                    Codec.FLOAT.fieldOf("size").forGetter(FxOptions::size)).apply(instance, FxOptions::new));

    /**
     * Encodes kind, color, yaw, pitch and size in that order and decodes them in the same order
     * into FxOptions::new, so reordering one pair breaks the wire layout.
     */
    public static final class_9139<ByteBuf, FxOptions> STREAM_CODEC = class_9139.method_56906(
            class_9135.field_48550, FxOptions::kind,
            class_9135.field_49675, FxOptions::color,
            class_9135.field_48552, FxOptions::yaw,
            class_9135.field_48552, FxOptions::pitch,
            class_9135.field_48552, FxOptions::size,
            FxOptions::new);

    @Override
    public class_2396<?> method_10295() {
        return ModParticles.FX;
    }
}
