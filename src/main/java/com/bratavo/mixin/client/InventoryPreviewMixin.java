/*
 * Sets the static KakujaMotion.preview flag when the inventory screen's static method_48472 starts
 * and clears it when that method returns, so code reading the flag during the call can tell the
 * preview is being drawn.
 */
package com.bratavo.mixin.client;

import com.bratavo.client.mask.KakujaMotion;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_490;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/**
 * Flags KakujaMotion while the inventory screen draws its entity preview.
 */
@Environment(EnvType.CLIENT)
@Mixin(class_490.class)
public class InventoryPreviewMixin {

    @Inject(method = "method_48472", at = @At("HEAD"))
    private static void bratavo$previewStart(CallbackInfo ci) {
        KakujaMotion.preview = true;
    }

    /**
     * RETURN matches every return point, so the flag is cleared on whichever normal exit the
     * method takes.
     */
    @Inject(method = "method_48472", at = @At("RETURN"))
    private static void bratavo$previewEnd(CallbackInfo ci) {
        KakujaMotion.preview = false;
    }
}
