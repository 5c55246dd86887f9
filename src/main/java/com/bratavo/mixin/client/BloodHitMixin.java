/*
 * Runs the blood-stain and locomotion hit effects at the start of each method_48922 call on
 * class_1309, passing the entity and damage source, and leaves the rest of that method unchanged.
 */
package com.bratavo.mixin.client;

import com.bratavo.client.BloodStains;
import com.bratavo.client.anim.Locomotion;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_1282;
import net.minecraft.class_1309;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/** On each client-side hurt event, adds blood stains and starts the locomotion hit
 *  reaction. */
@Environment(EnvType.CLIENT)
@Mixin(class_1309.class)
public class BloodHitMixin {

    /**
     * The injection is at HEAD and not cancellable, so it runs before the vanilla body and cannot
     * stop it.
     */
    @Inject(method = "method_48922", at = @At("HEAD"))
    private void bratavo$bleed(class_1282 source, CallbackInfo ci) {
        BloodStains.hit((class_1309) (Object) this, source);
        // This runs after the stains are added, with the same entity and source.
        Locomotion.hit((class_1309) (Object) this, source);
    }
}
