package com.bratavo.mixin.client;

import com.bratavo.client.kagune.ClientKagune;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_1297;
import net.minecraft.class_238;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

/**
 * A Kagune can reach beyond its body's box, so on the client the box is widened by the
 * Kagune's reach to keep it from being culled too early.
 */
@Environment(EnvType.CLIENT)
@Mixin(class_1297.class)
public abstract class KaguneCullingMixin {

    @Inject(method = "method_5830", at = @At("RETURN"), cancellable = true)
    private void bratavo$kaguneReach(CallbackInfoReturnable<class_238> cir) {
        class_1297 self = (class_1297) (Object) this;
        // Only levels for which method_8608 is true are widened; a null level returns the vanilla
        // box.
        if (self.method_37908() == null || !self.method_37908().method_8608()) return;
        float reach = ClientKagune.cullReach(self);
        // A reach of 0 or less leaves the vanilla box as returned.
        if (reach > 0.0F) cir.setReturnValue(cir.getReturnValue().method_1014(reach));
    }
}
