/*
 * Zeroes the hand swing progress of any player the client reports as striking with the kagune,
 * leaving every other living entity unchanged.
 */
package com.bratavo.mixin.client;

import com.bratavo.client.kagune.ClientKagune;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_1309;
import net.minecraft.class_1657;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

/**
 * While a player strikes with the kagune, the arm's attack swing reads as zero.
 */
@Mixin(class_1309.class)
@Environment(EnvType.CLIENT)
public class AttackAnimMixin {

    @Inject(method = "method_6055", at = @At("HEAD"), cancellable = true)
    private void bratavo$kaguneStrikesInstead(float partialTicks,
                                               CallbackInfoReturnable<Float> cir) {
        // Setting the return value at head cancels the original, so the usual swing value is not
        // computed for these players; the cast through Object lets the mixin test its target's
        // real type.
        if ((Object) this instanceof class_1657 p
                && ClientKagune.strikesWithKagune(p)) cir.setReturnValue(0f);
    }
}
