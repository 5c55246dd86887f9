package com.bratavo.mixin.client;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_1111;
import net.minecraft.class_1146;
import net.minecraft.class_5819;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

/**
 * For bratavo sounds, redraws up to four times when the draw repeats the
 * previous one, so the same sound is less likely to play twice in a row.
 * Sounds of other namespaces are left alone.
 */
@Environment(EnvType.CLIENT)
@Mixin(class_1146.class)
public abstract class SoundNoRepeatMixin {
    /**
     * Holds the last bratavo draw made by this instance. Draws from other namespaces never update
     * it.
     */
    @Unique private class_1111 bratavo$last;
    /**
     * This is set while the redraw loop calls method_4887 again. Those nested calls re-enter this
     * hook and must return their draw unchanged.
     */
    @Unique private boolean bratavo$drawing;

    @Inject(method = "method_4887(Lnet/minecraft/class_5819;)Lnet/minecraft/class_1111;", at = @At("RETURN"), cancellable = true)
    private void bratavo$notTwice(class_5819 random,
            CallbackInfoReturnable<class_1111> cir) {
        class_1111 fresh = cir.getReturnValue();
        // A null draw, or any namespace other than "bratavo", passes through untouched.
        if (bratavo$drawing || fresh == null
                || !"bratavo".equals(fresh.method_4767().method_12836())) return;
        bratavo$drawing = true;
        int tries = 0;
        // At most four redraws. If every draw still matches the last one, the repeat is returned.
        while (fresh == bratavo$last && tries < 4) {
            fresh = ((class_1146) (Object) this).method_4887(random);
            tries++;
        }
        bratavo$drawing = false;
        bratavo$last = fresh;
        cir.setReturnValue(fresh);
    }
}
