/*
 * Two injections around method_23177 publish the entity being drawn in GunShots.holder for the
 * length of that call, then clear it. A HEAD injection on method_23179 takes over Q pistol draws.
 * In first person it first shifts the pose for recoil and the local player's reload. Then, for
 * hand-held contexts, it lets GunShots draw the parts, and it cancels the normal draw only when
 * GunShots did so.
 */
package com.bratavo.mixin.client;

import com.bratavo.client.GunShots;
import com.bratavo.client.HeldModels;
import com.bratavo.item.QPistolItem;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_1087;
import net.minecraft.class_1309;
import net.minecraft.class_1799;
import net.minecraft.class_1937;
import net.minecraft.class_310;
import net.minecraft.class_4587;
import net.minecraft.class_4588;
import net.minecraft.class_4597;
import net.minecraft.class_4696;
import net.minecraft.class_7833;
import net.minecraft.class_811;
import net.minecraft.class_918;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/** Remembers which entity holds the item being drawn, and draws the Q pistol with its recoil,
 *  reload pose and the held parts GunShots supplies. */
@Environment(EnvType.CLIENT)
@Mixin(class_918.class)
public abstract class ItemRendererMixin {

    @Inject(method = "method_23177(Lnet/minecraft/class_1309;Lnet/minecraft/class_1799;Lnet/minecraft/class_811;ZLnet/minecraft/class_4587;Lnet/minecraft/class_4597;Lnet/minecraft/class_1937;III)V",
            at = @At("HEAD"))
    private void bratavo$holder(class_1309 holder, class_1799 stack, class_811 display,
                                 boolean leftHand, class_4587 pose, class_4597 buffers,
                                 class_1937 level, int packedLight, int packedOverlay, int seed, CallbackInfo ci) {
        // This is shared static state, so it only names the holder of the draw in progress;
        // bratavo$qPistol checks it below to admit the field_4315 context.
        GunShots.holder = holder;
    }

    @Inject(method = "method_23177(Lnet/minecraft/class_1309;Lnet/minecraft/class_1799;Lnet/minecraft/class_811;ZLnet/minecraft/class_4587;Lnet/minecraft/class_4597;Lnet/minecraft/class_1937;III)V",
            at = @At("RETURN"))
    private void bratavo$holderDone(class_1309 holder, class_1799 stack, class_811 display,
                                     boolean leftHand, class_4587 pose, class_4597 buffers,
                                     class_1937 level, int packedLight, int packedOverlay, int seed, CallbackInfo ci) {
        // Cleared on return so a draw made outside this call does not see the previous holder.
        GunShots.holder = null;
    }

    /**
     * Shadowed so the lambda below can draw each part GunShots hands it with this stack, light,
     * overlay and consumer.
     */
    @Shadow
    protected abstract void method_23182(class_1087 model,
                                         class_1799 stack, int light, int overlay, class_4587 pose, class_4588 consumer);

    @Inject(method = "method_23179", at = @At("HEAD"), cancellable = true)
    private void bratavo$qPistol(class_1799 stack, class_811 context, boolean leftHand,
                                  class_4587 pose, class_4597 buffers, int packedLight,
                                  int packedOverlay, class_1087 original, CallbackInfo ci) {
        if (!(stack.method_7909() instanceof QPistolItem)) return;

        boolean firstPerson = context.method_29998();
        if (firstPerson) {
            float kick = HeldModels.kick(stack);
            // A kick of 0 leaves the pose alone. At 0.5 the gun moves up 0.021 and back 0.0575,
            // and turns 7.75 degrees about field_40714 and 1.75 about field_40718, that last one
            // mirrored for the left hand.
            if (kick > 0F) {
                float side = leftHand ? -1F : 1F;
                pose.method_46416(0F, 0.042F * kick, 0.115F * kick);
                pose.method_22907(class_7833.field_40714.rotationDegrees(15.5F * kick));
                pose.method_22907(class_7833.field_40718.rotationDegrees(side * 3.5F * kick));
            }
            // First person always shows the local player's reload.
            class_310 mc = class_310.method_1551();
            // Skipped while there is no local player.
            if (mc.field_1724 != null) {
                float load = HeldModels.reload(mc.field_1724, stack,
                        mc.method_60646().method_60637(true));
                HeldModels.reloadPose(pose, load, leftHand ? -1F : 1F);
            }
        }

        // Only hand-held contexts get the custom draw; the last one only while a holder is known.
        boolean handheld = firstPerson || context == class_811.field_4320
                || context == class_811.field_4323
                || (context == class_811.field_4315 && GunShots.holder != null);
        if (!handheld || original.method_4713()) return;

        // The recoil and reload changes above were made before this push, so they stay on the pose
        // if the normal draw goes ahead.
        pose.method_22903();
        // Applies the model's display transform for this context and hand, then the next line
        // centres the 0..1 model space on the origin.
        original.method_4709().method_3503(context).method_23075(leftHand, pose);
        pose.method_46416(-0.5F, -0.5F, -0.5F);

        // One consumer, with foil taken from method_7958, is built before the draw and shared by
        // every part the lambda draws.
        class_4588 consumer = class_918.method_23181(buffers, class_4696.method_23678(stack, true), true,
                stack.method_7958());
        // When GunShots draws the parts itself, the vanilla draw is skipped.
        boolean drawn = GunShots.drawHeld(stack, pose, buffers, packedLight, packedOverlay,
                (part, at) -> this.method_23182(part, stack, packedLight, packedOverlay, at, consumer));
        // Popped in both outcomes so the pose stack is balanced before cancelling or falling
        // through.
        pose.method_22909();
        if (drawn) ci.cancel();
    }
}
