/*
 * Hooks three methods of class_591 to layer the mod's poses onto the parts. Inside method_17087 it
 * clears roll and x/z pivot on field_3398 and field_3391 and copies field_3398 into field_3394. It
 * then runs the pose steps in a fixed order: MaskLayer.calmArm, GhoulAnimations.pose and limp,
 * KakujaMotion.liveArm, KakujaPhysics.apply and MaskLayer.seat, with Joints.apply last.
 * method_32028 hands its built class_5609 to Joints.split, and method_2803 passes the holding arm
 * to Joints.toForearm.
 */
package com.bratavo.mixin.client;

import com.bratavo.client.anim.GhoulAnimations;
import com.bratavo.client.anim.Joints;
import com.bratavo.client.mask.KakujaMotion;
import com.bratavo.client.mask.KakujaPhysics;
import com.bratavo.client.mask.MaskLayer;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_1306;
import net.minecraft.class_1309;
import net.minecraft.class_1657;
import net.minecraft.class_3532;
import net.minecraft.class_4587;
import net.minecraft.class_5605;
import net.minecraft.class_5609;
import net.minecraft.class_591;
import net.minecraft.class_742;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

/**
 * Applies the mod's poses to the player model, just before the model's first
 * part-to-part transform copy.
 */
@Environment(EnvType.CLIENT)
@Mixin(class_591.class)
public class PlayerAnimMixin<T extends class_1309> {

    /**
     * ordinal = 0 picks the first method_17138 call in method_17087; the handler's parameters must
     * match the descriptor's class_1309 and five floats, followed by the CallbackInfo.
     */
    @Inject(method = "method_17087(Lnet/minecraft/class_1309;FFFFF)V",
            at = @At(value = "INVOKE",
                    target = "Lnet/minecraft/class_630;method_17138(Lnet/minecraft/class_630;)V",
                    ordinal = 0))
    private void bratavo$animate(T entity, float limbSwing, float limbSwingAmount, float ageInTicks,
                                  float netHeadYaw, float headPitch, CallbackInfo ci) {
        // The mixin class does not extend class_591 at compile time, so this is cast through
        // Object to reach the target instance's fields.
        class_591<?> self = (class_591<?>) (Object) this;
        // Reset roll and x/z pivot of these two parts before the poses are layered on.
        self.field_3398.field_3674 = 0.0F;
        self.field_3398.field_3657 = 0.0F;
        self.field_3398.field_3655 = 0.0F;
        self.field_3391.field_3674 = 0.0F;
        self.field_3391.field_3657 = 0.0F;
        self.field_3391.field_3655 = 0.0F;
        // The copy runs after the reset, so field_3394 starts from the cleared field_3398 values.
        self.field_3394.method_17138(self.field_3398);
        // calmArm runs before every later step, so anything those steps write to the same parts
        // replaces what it set.
        if (entity instanceof class_742 p) {
            MaskLayer.calmArm(p, (class_591) (Object) this);
        }
        if (entity instanceof class_1657 p) {
            float st = ageInTicks - class_3532.method_15375(ageInTicks);
            GhoulAnimations.pose(p, (class_591) (Object) this, st);
            // Unlike pose, limp receives the raw ageInTicks along with the limb swing values.
            GhoulAnimations.limp(p, (class_591) (Object) this, limbSwing, limbSwingAmount,
                    ageInTicks);
        }
        // This second class_742 block comes after the class_1657 poses, so the arm motion, physics
        // and seat work on top of those poses.
        if (entity instanceof class_742 p) {
            // liveArm gets only the field_3401 part, not the whole model.
            KakujaMotion.liveArm(p, self.field_3401);
            KakujaPhysics.apply(p,
                    (class_591) (Object) this, ageInTicks);
            MaskLayer.seat(p, (class_591) (Object) this);
        }
        if (entity instanceof class_1657 p) {
            float st = ageInTicks - class_3532.method_15375(ageInTicks);
            // Joints.apply runs last, after every other step has written the parts.
            Joints.apply(p, (class_591) (Object) this, st);
        }
    }

    /** Lets Joints rework the freshly built model data. */
    @Inject(method = "method_32028",
            at = @At("RETURN"))
    private static void bratavo$split(class_5605 grow,
                                       boolean slim,
                                       CallbackInfoReturnable<class_5609> cir) {
        // method_32028 is static, so this hook is static too; the return value is never replaced,
        // so any rework must happen on the returned class_5609 object itself.
        Joints.split(cir.getReturnValue(), grow, slim);
    }

    /** Moves the held-item transform on to the forearm of the holding arm. */
    @Inject(method = "method_2803", at = @At("TAIL"))
    private void bratavo$forearm(class_1306 side, class_4587 pose,
                                  CallbackInfo ci) {
        class_591<?> model = (class_591<?>) (Object) this;
        // field_6182 selects field_27433, and any other side selects field_3401.
        Joints.toForearm(side == class_1306.field_6182 ? model.field_27433 : model.field_3401, pose);
    }
}
