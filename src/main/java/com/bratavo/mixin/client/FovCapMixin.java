/*
 * Works on the value the player's FOV method returns: if it is above 1.07 and the player's ghoul
 * attachment shows a ghoul with an active kagune, it is replaced with 1.07. Values at or below the
 * cap pass through unchanged.
 */
package com.bratavo.mixin.client;

import com.bratavo.ghoul.GhoulData;
import com.bratavo.registry.ModAttachments;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_742;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

/** Caps FOV widening at +7% while a ghoul's kagune is out. */
@Environment(EnvType.CLIENT)
@Mixin(class_742.class)
public abstract class FovCapMixin {

    /** Largest FOV multiplier allowed while the kagune is out. */
    private static final float MAX_WIDEN = 1.07F;

    @Inject(method = "method_3118", at = @At("RETURN"), cancellable = true)
    private void bratavo$capFov(CallbackInfoReturnable<Float> cir) {
        // Values at or below the cap, such as 1.05, return here before the attachment is read.
        if (cir.getReturnValueF() <= MAX_WIDEN) return;
        GhoulData data = ((class_742) (Object) this)
                .getAttachedOrCreate(ModAttachments.GHOUL);
        // For example, a sprinting 1.15 becomes 1.07 only for an active ghoul. Anyone else keeps
        // 1.15.
        if (data.isGhoul() && data.isKaguneActive()) cir.setReturnValue(MAX_WIDEN);
    }
}
