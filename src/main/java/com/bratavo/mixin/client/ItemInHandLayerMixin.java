package com.bratavo.mixin.client;

import com.bratavo.client.HeldModels;
import com.bratavo.client.kagune.FirstPersonKagune;
import com.bratavo.client.kagune.KakujaHand;
import com.bratavo.client.mask.MaskLayer;
import com.bratavo.item.QPistolItem;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_1268;
import net.minecraft.class_1306;
import net.minecraft.class_1309;
import net.minecraft.class_1799;
import net.minecraft.class_4587;
import net.minecraft.class_4597;
import net.minecraft.class_742;
import net.minecraft.class_811;
import net.minecraft.class_989;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/** A wounded hand holds nothing, Touka's blade takes the left hand, and the Kakuja arm passes
 *  its item over to the left hand. */
@Environment(EnvType.CLIENT)
@Mixin(class_989.class)
public abstract class ItemInHandLayerMixin {

    /**
     * This is true only during the redirected left-hand draw below. It is static, so every layer
     * instance shares it.
     */
    private static boolean bratavo$moved;

    @Shadow
    protected abstract void method_4192(class_1309 living, class_1799 stack,
                                        class_811 transform, class_1306 arm,
                                        class_4587 pose, class_4597 buffers, int packedLight);

    @Inject(method = "method_4192", at = @At("HEAD"), cancellable = true)
    private void bratavo$clawHoldsNothing(class_1309 living, class_1799 stack,
                                           class_811 transform, class_1306 arm,
                                           class_4587 pose, class_4597 buffers, int packedLight,
                                           CallbackInfo ci) {
        // Leave the re-entrant call made below alone.
        if (bratavo$moved) return;
        // Only client players are handled; invisible ones keep the vanilla draw.
        if (!(living instanceof class_742 player) || player.method_5767()) return;

        // A wounded right arm holds nothing but the pistol or a cup.
        if (arm == class_1306.field_6183 && FirstPersonKagune.woundArm(player)
                && !(stack.method_7909() instanceof QPistolItem)
                && !HeldModels.isCup(stack)) {
            // Cancelling skips drawing this hand's item entirely.
            ci.cancel();
            return;
        }

        // The blade replaces the left hand's item.
        if (arm == class_1306.field_6182 && KakujaHand.toukaBlade(player)) {
            ci.cancel();
            return;
        }

        // The rest applies only while the Kakuja arm is out.
        if (!MaskLayer.kakujaArm(player, true)) return;

        if (arm == class_1306.field_6183) {
            // The Kakuja arm holds nothing; its item is drawn in the left hand instead.
            ci.cancel();
            return;
        }

        // This is the main hand for a right-handed player and the off hand for a left-handed one,
        // so always the right hand's item.
        class_1799 inRight = player.method_5998(player.method_6068() == class_1306.field_6183
                ? class_1268.field_5808 : class_1268.field_5810);
        // With an empty right hand, the left hand draws its own item as usual.
        if (inRight.method_7960()) return;

        // The left hand's own item is not drawn; the right hand's item takes its place.
        ci.cancel();
        // The flag is set before the recursive call so the check above lets that call through.
        // finally clears it even if the draw throws.
        bratavo$moved = true;
        try {
            this.method_4192(living, inRight, class_811.field_4323,
                    class_1306.field_6182, pose, buffers, packedLight);
        } finally {
            bratavo$moved = false;
        }
    }
}
