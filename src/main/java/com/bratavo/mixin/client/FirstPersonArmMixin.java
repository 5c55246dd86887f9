package com.bratavo.mixin.client;

import com.bratavo.client.FeedView;
import com.bratavo.client.HeldModels;
import com.bratavo.client.kagune.ClientKagune;
import com.bratavo.client.kagune.FirstPersonBody;
import com.bratavo.client.kagune.FirstPersonKagune;
import com.bratavo.client.kagune.FirstPersonKick;
import com.bratavo.client.kagune.KaguneVisual;
import com.bratavo.client.kagune.KakujaHand;
import com.bratavo.client.mask.MaskLayer;
import com.bratavo.ghoul.KaguneKind;
import com.bratavo.item.QPistolItem;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_1007;
import net.minecraft.class_1268;
import net.minecraft.class_1306;
import net.minecraft.class_1799;
import net.minecraft.class_310;
import net.minecraft.class_4587;
import net.minecraft.class_4597;
import net.minecraft.class_742;
import net.minecraft.class_746;
import net.minecraft.class_759;
import net.minecraft.class_7833;
import net.minecraft.class_811;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.ModifyVariable;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/** First-person arm rendering for ghoul forms: the touka blade and kakuja arms,
 *  cups and the Q pistol in hand, the wound arm, the kagune wind, and the
 *  first-person body, feed and kick views drawn before the hands. */
@Environment(EnvType.CLIENT)
@Mixin(class_759.class)
public class FirstPersonArmMixin {

    /** True while {@link #method_3228} re-enters itself for the other hand;
     *  guards against recursion. */
    private static boolean bratavo$moved;

    /**
     * Calls to this shadow from this mixin also run the method_3219 injectors below, so the kagune
     * hand pose, the equip-dip override and the wind apply to arms drawn here too.
     */
    @Shadow private void method_3219(class_4587 matrices, class_4597 vertexConsumers,
            int light, float equipProgress, float swingProgress, class_1306 arm) {
    }

    /** Vanilla one-hand renderer — re-entered to draw an item in the other hand. */
    @Shadow private void method_3228(class_742 player, float tickDelta, float pitch,
            class_1268 hand, float swingProgress, class_1799 stack, float equipProgress,
            class_4587 matrices, class_4597 vertexConsumers, int light) {
    }

    @Inject(method = "method_3228", at = @At("HEAD"), cancellable = true)
    private void bratavo$handOnThePistol(class_742 player, float tickDelta,
            float pitch, class_1268 hand, float swingProgress, class_1799 stack, float equipProgress,
            class_4587 matrices, class_4597 vertexConsumers, int light, CallbackInfo ci) {
        // Stored for the method_3219 injectors, whose arguments carry no tick delta. It is set
        // before any early return, so they always see this frame's value.
        KakujaHand.partial = tickDelta;
        // Touka blade: both bare arms are drawn on the main hand's pass; the
        // offhand pass draws nothing.
        if (!player.method_31550() && KakujaHand.toukaBlade(player)) {
            if (hand == class_1268.field_5810) {
                ci.cancel();
                return;
            }
            // Each arm draw sits in its own method_22903/method_22909 pair, so one arm's
            // transforms never carry into the next arm or into vanilla's item drawing.
            matrices.method_22903();
            method_3219(matrices, vertexConsumers, light, 0.0F, 0.0F, class_1306.field_6182);
            matrices.method_22909();
            // With an item in this hand there is no cancel, so the later branches and vanilla draw
            // the item instead of the second bare arm.
            if (stack.method_7960()) {
                matrices.method_22903();
                method_3219(matrices, vertexConsumers, light, 0.0F, 0.0F, class_1306.field_6183);
                matrices.method_22909();
                ci.cancel();
                return;
            }
        }
        // Kakuja arm: the right arm is drawn bare with its punch, and an item held
        // on that side is drawn in the other hand instead. Recursion-guarded by
        // bratavo$moved.
        if (!bratavo$moved && !player.method_5767() && MaskLayer.kakujaArm(player, true)) {
            // The main hand maps to the main arm and the offhand to its opposite, so left-handed
            // players are mirrored correctly.
            class_1306 arm = hand == class_1268.field_5808
                    ? player.method_6068() : player.method_6068().method_5928();
            // This is the stack in whichever hand sits on the field_6183 side: the main hand when
            // the main arm is field_6183, otherwise the offhand.
            class_1799 otherStack = player.method_5998(player.method_6068() == class_1306.field_6183
                    ? class_1268.field_5808 : class_1268.field_5810);
            if (arm != class_1306.field_6182) {
                // The bare arm is drawn on the main-hand pass always, but on the offhand pass only
                // when it holds something. An empty offhand on this side draws nothing.
                if (hand == class_1268.field_5808 || !stack.method_7960()) {
                    matrices.method_22903();
                    method_3219(matrices, vertexConsumers, light, 0.0F,
                            KakujaHand.punch(player), class_1306.field_6183);
                    matrices.method_22909();
                }
                if (!stack.method_7960()) {
                    // The flag is set before re-entry so the nested call skips this branch and
                    // draws the stack by the normal path. The finally clears it even if drawing
                    // throws.
                    bratavo$moved = true;
                    try {
                        // No swing on the moved item while the kakuja arm is blowing.
                        float swing = KakujaHand.blowing(player) ? 0.0F : swingProgress;
                        // Only the hand is swapped, so the item appears on the other side with
                        // this pass's stack and equipProgress.
                        method_3228(player, tickDelta, pitch,
                                hand == class_1268.field_5808 ? class_1268.field_5810 : class_1268.field_5808,
                                swing, stack, equipProgress, matrices, vertexConsumers, light);
                    } finally { bratavo$moved = false; }
                }
                ci.cancel();
                return;
            }
            // Left arm: nothing drawn while the right hand holds an item.
            if (!otherStack.method_7960()) {
                ci.cancel();
                return;
            }
        }
        // Cups: the cup is posed for drinking and the arm follows it.
        if (HeldModels.isCup(stack) && !player.method_5767() && !player.method_31550()) {
            class_1306 arm = hand == class_1268.field_5808
                    ? player.method_6068() : player.method_6068().method_5928();
            // side is +1 on field_6183 and -1 otherwise; it mirrors every X offset and sideways
            // rotation.
            float side = arm == class_1306.field_6183 ? 1F : -1F;
            float drink = HeldModels.cupDrinkProgress(player, stack, tickDelta);
            matrices.method_22903();
            // With drink and equipProgress at 0 the cup sits at (0.50·side, -0.30, -0.72). At
            // drink 1 it moves to (0.14·side, -0.16), plus 0.012 per unit of sip wave.
            matrices.method_46416(side * 0.50F - side * 0.36F * drink,
                    -0.30F + equipProgress * -0.6F + 0.14F * drink
                            + 0.012F * HeldModels.cupSipWave(player, stack, tickDelta), -0.72F);
            HeldModels.cupPose(matrices, player, stack, tickDelta, side);
            ((class_759) (Object) this).method_3233(player, stack,
                    side > 0 ? class_811.field_4322 : class_811.field_4321,
                    side < 0, matrices, vertexConsumers, light);
            matrices.method_22909();
            // The arm gets a fresh transform with its own smaller shift: at drink 1, 0.26 toward
            // the centre and 0.10 up.
            matrices.method_22903();
            matrices.method_46416(-side * 0.26F * drink, 0.10F * drink, 0.0F);
            // Swing is passed as 0, so the arm never swings while holding the cup.
            method_3219(matrices, vertexConsumers, light, equipProgress, 0.0F, arm);
            matrices.method_22909();
            ci.cancel();
            return;
        }
        // Any other held item (not the pistol).
        if (!stack.method_7960() && !(stack.method_7909() instanceof QPistolItem)
                && !player.method_5767() && !player.method_31550()) {
            class_1306 mainArm = hand == class_1268.field_5808
                    ? player.method_6068() : player.method_6068().method_5928();
            if (mainArm == class_1306.field_6183 && FirstPersonKagune.woundArm(player)) {
                // Wound arm: only the bare arm is drawn, the item is not.
                matrices.method_22903();
                method_3219(matrices, vertexConsumers, light, 0.0F, 0.0F, mainArm);
                matrices.method_22909();
                ci.cancel();
            } else if (MaskLayer.kakujaArm(player, mainArm == class_1306.field_6183)) {
                // Kakuja arm: the arm is drawn along with the vanilla item.
                matrices.method_22903();
                method_3219(matrices, vertexConsumers, light, equipProgress, swingProgress, mainArm);
                matrices.method_22909();
            }
            // Only the wound-arm path cancels. Otherwise vanilla still draws the item after any
            // arm drawn here.
            return;
        }
        // Pistol: the player's own arm is drawn gripping it.
        if (!(stack.method_7909() instanceof QPistolItem) || player.method_5767()
                || player.method_31550()) return;
        class_1306 arm = hand == class_1268.field_5808
                ? player.method_6068() : player.method_6068().method_5928();
        float side = arm == class_1306.field_6183 ? 1F : -1F;
        float kick = HeldModels.kick(stack);
        matrices.method_22903();
        // Base grip position: equipProgress 1 lowers it from -0.52 to -1.12.
        matrices.method_46416(side * 0.56F, -0.52F + equipProgress * -0.6F, -0.72F);
        // Recoil from the kick curve, then the reload pose.
        matrices.method_46416(0.0F, 0.042F * kick, 0.115F * kick);
        matrices.method_22907(class_7833.field_40714.rotationDegrees(15.5F * kick));
        matrices.method_22907(class_7833.field_40718.rotationDegrees(side * 3.5F * kick));
        HeldModels.reloadPose(matrices, HeldModels.reload(player, stack, tickDelta), side);
        matrices.method_46416(side * HeldModels.PISTOL_GRIP[0],
                HeldModels.PISTOL_GRIP[1],
                HeldModels.PISTOL_GRIP[2]);
        // Turn the arm onto the grip.
        matrices.method_22907(class_7833.field_40716.rotationDegrees(side * 7F));
        // Order matters here: each rotation turns the frame that the following translate moves in.
        matrices.method_22907(class_7833.field_40714.rotationDegrees(-83F));
        matrices.method_46416(side * 0.375F, -0.74F, 0.0F);
        class_1007 renderer = (class_1007) class_310.method_1551()
                .method_1561().method_3953(player);
        if (arm == class_1306.field_6183) {
            renderer.method_4220(matrices, vertexConsumers, light, player);
        } else {
            renderer.method_4221(matrices, vertexConsumers, light, player);
        }
        // There is no cancel, so vanilla still draws the pistol item after this arm.
        matrices.method_22909();
    }

    /** Never a bare arm while striking with the kagune, unless a form keeps its
     *  hand; otherwise the arm gets the kakuja hand pose. */
    @Inject(method = "method_3219", at = @At("HEAD"), cancellable = true)
    private void bratavo$noBareArmWithKagune(class_4587 matrices, class_4597 vc,
            int light, float equip, float swing, class_1306 arm, CallbackInfo ci) {
        class_310 mc = class_310.method_1551();
        // When handPass returns true, it takes over the right arm. Neither the cancel checks nor
        // the kakuja pose below apply.
        if (arm == class_1306.field_6183 && mc.field_1724 != null
                && FirstPersonKagune.handPass(matrices, mc.field_1724, KakujaHand.partial)) {
            return;
        }
        if (mc.field_1724 != null && ClientKagune.strikesWithKagune(mc.field_1724)
                && !KakujaHand.toukaBlade(mc.field_1724)
                && !MaskLayer.kakujaArm(mc.field_1724, arm == class_1306.field_6183)
                && !(arm == class_1306.field_6183 && KakujaHand.bare(mc.field_1724))
                && !KakujaHand.nishikiKicker(mc.field_1724)) {
            ci.cancel();
            return;
        }
        // The pose is applied to the caller's matrices before vanilla draws the arm, adding onto
        // whatever transform is already set.
        if (mc.field_1724 != null) KakujaHand.pose(matrices, mc.field_1724, arm);
    }

    /** No equip dip on the arm while striking with the kagune. */
    @ModifyVariable(method = "method_3219", at = @At("HEAD"),
            argsOnly = true, ordinal = 0)
    private float bratavo$noRechargeDip(float equipProgress) {
        // ordinal 0 is the first float parameter, equipProgress. It also zeroes the value passed
        // by this mixin's own cup and kakuja calls while striking.
        class_310 mc = class_310.method_1551();
        return mc.field_1724 != null && ClientKagune.strikesWithKagune(mc.field_1724)
                ? 0.0F : equipProgress;
    }

    /**
     * At TAIL the wind is drawn with the same matrices the arm used, so it follows the arm's
     * transform.
     */
    @Inject(method = "method_3219", at = @At("TAIL"))
    private void bratavo$woundArm(class_4587 matrices, class_4597 vc,
            int light, float equip, float swing, class_1306 arm, CallbackInfo ci) {
        class_310 mc = class_310.method_1551();
        // The kagune wind is drawn around the right arm.
        if (arm == class_1306.field_6183 && mc.field_1724 != null) {
            FirstPersonKagune.wind(matrices, vc, light, mc.field_1724, KakujaHand.partial);
        }
    }

    /** Before vanilla draws the hands: the first-person body or feed view may take
     *  over the frame, the kick is drawn, and an idle Ayato kakuja shows no hands. */
    @Inject(method = "method_22976", at = @At("HEAD"), cancellable = true)
    private void bratavo$beforeHands(float tickDelta, class_4587 matrices,
            class_4597.class_4598 vc, class_746 player, int light, CallbackInfo ci) {
        // The body view takes the whole frame, skipping the feed view, the kick and vanilla's
        // hands.
        if (FirstPersonBody.render(player, tickDelta, matrices, vc, light)) {
            ci.cancel();
            return;
        }
        if (FeedView.renderHands(player, tickDelta, matrices, vc, light)) {
            // Unlike the body-view path, this path calls method_22993 on vc itself before
            // cancelling.
            vc.method_22993();
            ci.cancel();
            return;
        }
        FirstPersonKick.render(player, tickDelta, matrices, vc, light);
        // When no visual is recorded for this player, v is null and hands draw normally.
        KaguneVisual v = ClientKagune.get(player.method_5628());
        if (v != null && v.kakuja && v.kind == KaguneKind.AYATO
                && !player.method_6115()) {
            // Ayato kakuja, not using an item: no hands drawn.
            vc.method_22993();
            ci.cancel();
        }
    }
}
