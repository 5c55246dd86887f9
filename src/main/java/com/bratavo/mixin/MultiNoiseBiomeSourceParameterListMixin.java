/*
 * Passes the biome lookup supplied to each newly constructed multi-noise parameter list on to
 * Districts as soon as that constructor returns.
 */
package com.bratavo.mixin;

import com.bratavo.world.district.Districts;

import net.minecraft.class_1959;
import net.minecraft.class_7871;
import net.minecraft.class_8197;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/**
 * Bind Districts' biome getter the moment a parameter list is built.
 */
@Mixin(class_8197.class)
public abstract class MultiNoiseBiomeSourceParameterListMixin {

    /**
     * Each construction calls the bind again with its own lookup; the preset argument is not used
     * here.
     */
    @Inject(method = "<init>", at = @At("RETURN"))
    private void bratavo$bindBiomesEarly(class_8197.class_5305 preset,
                                          class_7871<class_1959> biomes, CallbackInfo ci) {
        Districts.bindBiomeGetter(biomes);
    }
}
