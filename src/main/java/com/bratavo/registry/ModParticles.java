package com.bratavo.registry;

import com.bratavo.BrataVo;

import net.fabricmc.fabric.api.particle.v1.FabricParticleTypes;
import net.minecraft.class_2378;
import net.minecraft.class_2396;
import net.minecraft.class_2400;
import net.minecraft.class_7923;

/**
 * Every field below is registered by its static initializer, so the first use of this class
 * registers all of them at once. Each id passed to BrataVo.id must differ from the others in this
 * class.
 */
public final class ModParticles {

    public static final class_2400 RC_MOTE = class_2378.method_10230(class_7923.field_41180,
            BrataVo.id("rc_mote"), FabricParticleTypes.simple());
    public static final class_2400 BLOOD_DROP = class_2378.method_10230(class_7923.field_41180,
            BrataVo.id("blood_drop"), FabricParticleTypes.simple());
    public static final class_2400 FLESH_BIT = class_2378.method_10230(class_7923.field_41180,
            BrataVo.id("flesh_bit"), FabricParticleTypes.simple());
    public static final class_2400 BLOOD_MIST = class_2378.method_10230(class_7923.field_41180,
            BrataVo.id("blood_mist"), FabricParticleTypes.simple());
    public static final class_2400 SCENT = class_2378.method_10230(class_7923.field_41180,
            BrataVo.id("scent"), FabricParticleTypes.simple());

    /**
     * Unlike the simple types, FX carries FxOptions data. FxOptions.CODEC and
     * FxOptions.STREAM_CODEC serialize that data.
     */
    public static final class_2396<FxOptions> FX = class_2378.method_10230(
            class_7923.field_41180, BrataVo.id("fx"),
            FabricParticleTypes.complex(FxOptions.CODEC, FxOptions.STREAM_CODEC));

    public static final class_2400 GUN_SMOKE = class_2378.method_10230(class_7923.field_41180,
            BrataVo.id("gun_smoke"), FabricParticleTypes.simple());
    public static final class_2400 SHELL_CASE = class_2378.method_10230(class_7923.field_41180,
            BrataVo.id("shell_case"), FabricParticleTypes.simple());
    public static final class_2400 MAGAZINE = class_2378.method_10230(class_7923.field_41180,
            BrataVo.id("magazine"), FabricParticleTypes.simple());

    /**
     * The body is empty on purpose; calling this method only forces the class to load, which runs
     * the registrations.
     */
    public static void init() {
        // Registration happens on class load; call this once from the common initializer
        // so the static fields are initialized deterministically.
    }

    private ModParticles() {
    }
}
