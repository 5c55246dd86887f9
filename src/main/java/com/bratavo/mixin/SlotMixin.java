/*
 * Stops items from being placed in a single slot: when the slot's container is a class_1661, the
 * slot index from method_34266 is 40 and Kagune.offHandTaken holds for that container's
 * field_7546, the HEAD injection into method_7680 answers false.
 */
package com.bratavo.mixin;

import com.bratavo.ghoul.Kagune;

import net.minecraft.class_1263;
import net.minecraft.class_1661;
import net.minecraft.class_1735;
import net.minecraft.class_1799;

import org.spongepowered.asm.mixin.Final;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

@Mixin(class_1735.class)
public abstract class SlotMixin {

    @Shadow @Final
    public class_1263 field_7871;

    @Shadow public abstract int method_34266();

    /** Keeps items from being placed in the player's off-hand slot (index 40) while the
     *  kagune has taken the off hand. */
    @Inject(method = "method_7680", at = @At("HEAD"), cancellable = true)
    private void bratavo$offHandTaken(class_1799 stack, CallbackInfoReturnable<Boolean> cir) {
        // All three conditions must hold. The instanceof pattern also binds inv so its field_7546
        // can be passed on, and any other container or index keeps vanilla's answer.
        if (this.field_7871 instanceof class_1661 inv
                && this.method_34266() == 40
                && Kagune.offHandTaken(inv.field_7546)) {
            // Setting a return value on a cancellable HEAD injection ends method_7680 before its
            // own code runs, so false comes back whatever the stack is.
            cir.setReturnValue(false);
        }
    }
}
