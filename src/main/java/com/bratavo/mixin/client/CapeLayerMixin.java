/*
 * Cancels the cape layer's render method at its start when the player's client-side KaguneVisual,
 * looked up by the id from method_5628, has active, kakuja or half set. Players with no visual
 * entry keep the vanilla cape.
 */
package com.bratavo.mixin.client;

import com.bratavo.client.kagune.ClientKagune;
import com.bratavo.client.kagune.KaguneVisual;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_4587;
import net.minecraft.class_4597;
import net.minecraft.class_742;
import net.minecraft.class_972;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/** Suppresses the cape while a kagune, kakuja or half form is shown, so it does not
 *  cover the player's back. */
@Environment(EnvType.CLIENT)
@Mixin(class_972.class)
public class CapeLayerMixin {

    @Inject(method = "method_4177(Lnet/minecraft/class_4587;Lnet/minecraft/class_4597;ILnet/minecraft/class_742;FFFFFF)V", at = @At("HEAD"), cancellable = true)
    private void bratavo$noCapeOverKagune(class_4587 poseStack, class_4597 buffers,
                                           int light, class_742 player,
                                           float limbSwing, float limbSwingAmount, float partialTick,
                                           float age, float yRot, float xRot, CallbackInfo ci) {
        // A null result counts as no kagune shown, so the cape is drawn as usual.
        KaguneVisual kv = ClientKagune.get(player.method_5628());
        // Any one of the three flags is enough to hide the cape. With all of them false, rendering
        // is left to vanilla.
        if (kv != null && (kv.active || kv.kakuja || kv.half)) {
            // Cancelling at HEAD skips the whole cape draw for this call, and it is checked again
            // on every later render.
            ci.cancel();
        }
    }
}
