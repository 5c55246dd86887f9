/*
 * Hooks class_1007 for the body turn, the model's arm pose fields and the first-person arm.
 * method_4212 hands its pose and partialTick to GhoulAnimations.turnBody on return. After
 * method_4218, MaskLayer.hideUnder runs, and then the model's field_3395 and field_3399 are
 * rewritten for the kakuja arm or the wound arm. method_23205 is bracketed: at head the static
 * GhoulAnimations.firstPersonHand is set true and the right arm and sleeve may be hidden. At
 * return the flag is cleared, visibility is restored and MaskLayer.firstPersonArm draws.
 */
package com.bratavo.mixin.client;

import com.bratavo.client.HeldModels;
import com.bratavo.client.anim.GhoulAnimations;
import com.bratavo.client.kagune.FirstPersonKagune;
import com.bratavo.client.mask.MaskLayer;
import com.bratavo.item.QPistolItem;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_1007;
import net.minecraft.class_1268;
import net.minecraft.class_1306;
import net.minecraft.class_1799;
import net.minecraft.class_4587;
import net.minecraft.class_4597;
import net.minecraft.class_572;
import net.minecraft.class_591;
import net.minecraft.class_630;
import net.minecraft.class_742;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/**
 * Player renderer hooks: body turn, model pose for the kakuja and wound arms,
 * and the first-person arm.
 */
@Environment(EnvType.CLIENT)
@Mixin(class_1007.class)
public class PlayerRendererAnimMixin {

    @Inject(method = "method_4212(Lnet/minecraft/class_742;Lnet/minecraft/class_4587;FFFF)V",
            at = @At("RETURN"))
    private void bratavo$turnBody(class_742 player, class_4587 pose,
                                   float bob, float yBodyRot, float partialTick, float scale,
                                   CallbackInfo ci) {
        // Only partialTick is forwarded, and this runs after method_4212 has applied its own
        // transforms to the pose.
        GhoulAnimations.turnBody(player, pose, partialTick);
    }

    /**
     * While the kakuja arm is out, the right arm's pose moves to the left arm
     * (only if the main hand holds something) and the right arm is left empty.
     * A wound arm empties the right arm's pose unless it holds a pistol or a cup.
     */
    @Inject(method = "method_4218",
            at = @At("TAIL"))
    private void bratavo$underTheKakuja(class_742 player, CallbackInfo ci) {
        // hideUnder runs before the branches, including when player.method_5767() is true.
        MaskLayer.hideUnder(player, (class_591) (Object) ((class_1007) (Object) this).method_4038());
        // The kakuja arm is checked first, so when both the kakuja and wound checks would pass,
        // only this branch runs.
        if (!player.method_5767() && MaskLayer.kakujaArm(player, true)) {
            class_591<class_742> model = (class_591) (Object) ((class_1007) (Object) this).method_4038();
            if (!player.method_5998(
                    player.method_6068() == class_1306.field_6183
                            ? class_1268.field_5808 : class_1268.field_5810).method_7960())
                model.field_3399 = model.field_3395;
            model.field_3395 = class_572.class_573.field_3409;
        } else if (!player.method_5767() && FirstPersonKagune.woundArm(player)) {
            // The hand is chosen as above: field_5808 when method_6068 returns field_6183,
            // otherwise field_5810.
            class_1799 held = player.method_5998(
                    player.method_6068() == class_1306.field_6183
                            ? class_1268.field_5808 : class_1268.field_5810);
            // Only a QPistolItem or a stack HeldModels.isCup accepts keeps field_3395; anything
            // else sets it to field_3409.
            if (!(held.method_7909() instanceof QPistolItem)
                    && !HeldModels.isCup(held))
                ((class_591) (Object) ((class_1007) (Object) this).method_4038())
                        .field_3395 = class_572.class_573.field_3409;
        }
    }

    @Inject(method = "method_23205",
            at = @At("HEAD"))
    private void bratavo$handStart(class_4587 pose, class_4597 buffers,
                                    int light, class_742 player,
                                    class_630 arm,
                                    class_630 sleeve,
                                    CallbackInfo ci) {
        // The flag is set at head so code reached while method_23205 runs sees firstPersonHand as
        // true.
        GhoulAnimations.firstPersonHand = true;
        // The right arm is identified by reference equality with field_3401 of this renderer's
        // model, not by any side value.
        boolean right = arm == ((class_591) (Object) ((class_1007) (Object) this).method_4038()).field_3401;
        if (right && MaskLayer.kakujaArm(player, true)) {
            // Hide the plain right arm while the kakuja arm is out.
            arm.field_3665 = false;
            sleeve.field_3665 = false;
        }
    }

    @Inject(method = "method_23205",
            at = @At("RETURN"))
    private void bratavo$handEnd(class_4587 pose, class_4597 buffers,
                                  int light, class_742 player,
                                  class_630 arm,
                                  class_630 sleeve,
                                  CallbackInfo ci) {
        // The flag is cleared before firstPersonArm is called, so that call sees it as false.
        GhoulAnimations.firstPersonHand = false;
        boolean right = arm == ((class_591) (Object) ((class_1007) (Object) this).method_4038()).field_3401;
        // This mirrors the head check and sets both parts back to true, not to whatever value they
        // held before.
        if (right && MaskLayer.kakujaArm(player, true)) {
            arm.field_3665 = true;
            sleeve.field_3665 = true;
        }
        // It runs for both arms after visibility is restored, and gets the right flag so it can
        // tell which arm it was given.
        MaskLayer.firstPersonArm(pose, buffers, light, player, arm, right);
    }
}
