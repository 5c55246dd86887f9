/*
 * Three hooks run at the start of client methods and pass the client instance to a matching
 * ClientKagune handler, whose true result ends the hooked method there.
 */
package com.bratavo.mixin.client;

import com.bratavo.client.kagune.ClientKagune;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_310;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

/**
 * Offers the client's input actions to the Kagune first; when it takes one, the vanilla
 * action is skipped.
 */
@Environment(EnvType.CLIENT)
@Mixin(class_310.class)
public class MinecraftMixin {
    @Inject(method = "method_1583", at = @At("HEAD"), cancellable = true)
    private void bratavo$rightHandLimbs(CallbackInfo ci) {
        // Since this runs at HEAD, cancelling skips the original body entirely.
        if (ClientKagune.strikeFromTheRight((class_310) (Object) this)) {
            ci.cancel();
        }
    }

    @Inject(method = "method_1511", at = @At("HEAD"), cancellable = true)
    private void bratavo$grab(CallbackInfo ci) {
        if (ClientKagune.grab((class_310) (Object) this)) ci.cancel();
    }

    @Inject(method = "method_1536", at = @At("HEAD"), cancellable = true)
    private void bratavo$leftHandLimbs(CallbackInfoReturnable<Boolean> cir) {
        // The hooked method returns a boolean, so setting true both ends it before its body and
        // reports true; a false result lets it run normally.
        if (ClientKagune.strikeFromTheLeft((class_310) (Object) this)) {
            cir.setReturnValue(true);
        }
    }
}
