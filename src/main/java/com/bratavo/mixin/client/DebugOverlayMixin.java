/*
 * Copies the list that method_1835 returns, adds Perf.debugLine() at its end and hands the copy
 * back as the result.
 */
package com.bratavo.mixin.client;

import com.bratavo.client.Perf;

import java.util.ArrayList;
import java.util.List;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_340;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

/** Appends the kagune performance line to the F3 overlay, keeping the vanilla lines. */
@Environment(EnvType.CLIENT)
@Mixin(class_340.class)
public abstract class DebugOverlayMixin {

    @Inject(method = "method_1835", at = @At("RETURN"), cancellable = true)
    private void bratavo$kagune(CallbackInfoReturnable<List<String>> cir) {
        List<String> original = cir.getReturnValue();
        // Building a new ArrayList works whatever the returned list's mutability, and it leaves
        // the original list unchanged.
        List<String> withPerf = new ArrayList<>(original);
        // Appended last, so every vanilla line keeps its position.
        withPerf.add(Perf.debugLine());
        cir.setReturnValue(withPerf);
    }
}
