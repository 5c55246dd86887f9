/*
 * Passes each mouse wheel event to Pace before the vanilla handler runs, and stops the handler
 * when Pace reports it used the turn.
 */
package com.bratavo.mixin.client;

import com.bratavo.client.hud.Pace;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_312;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/** Lets Pace consume mouse wheel turns; vertical scroll is used when present, else horizontal. */
@Environment(EnvType.CLIENT)
@Mixin(class_312.class)
public class MouseScrollMixin {

    @Inject(method = "method_1598", at = @At("HEAD"), cancellable = true)
    private void bratavo$pace(long window, double horizontal, double vertical, CallbackInfo ci) {
        // Horizontal scroll reaches Pace only when vertical is exactly 0; with both at 0, Pace
        // receives 0.
        if (Pace.scroll(vertical != 0D ? vertical : horizontal)) ci.cancel();
    }
}
