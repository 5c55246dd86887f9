/*
 * Adds a callback at the end of the noise-based generator's surface pass for a single chunk,
 * receiving the region, the sm and rs arguments and the chunk being generated.
 */
package com.bratavo.mixin;

import net.minecraft.class_2791;
import net.minecraft.class_3233;
import net.minecraft.class_3754;
import net.minecraft.class_5138;
import net.minecraft.class_7138;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/**
 * Hook after surface building of a chunk; it currently does nothing.
 */
@Mixin(class_3754.class)
public abstract class NoiseBasedChunkGeneratorMixin {

    /**
     * The full descriptor pins the overload taking region, sm, rs and chunk, so a same-named
     * method with other parameters is not matched; the callback fires on each normal return.
     */
    @Inject(method = "method_12110(Lnet/minecraft/class_3233;Lnet/minecraft/class_5138;Lnet/minecraft/class_7138;Lnet/minecraft/class_2791;)V",
            at = @At("RETURN"))
    private void bratavo$paveWardBiomeSurface(class_3233 region, class_5138 sm, class_7138 rs,
                                               class_2791 chunk, CallbackInfo ci) {
    }
}
