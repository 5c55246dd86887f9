package com.bratavo.mixin.client;

import com.bratavo.client.HeldModels;
import com.bratavo.client.anim.GhoulAnimations;
import com.bratavo.client.kagune.ClientKagune;
import com.bratavo.client.kagune.FirstPersonKagune;
import com.bratavo.client.kagune.KaguneVisual;
import com.bratavo.client.mask.KakujaMotion;
import com.bratavo.ghoul.KaguneKind;
import com.bratavo.ghoul.KaguneMotion;
import com.bratavo.item.CoffeeItem;
import com.bratavo.item.QPistolItem;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_1268;
import net.minecraft.class_1306;
import net.minecraft.class_1309;
import net.minecraft.class_1657;
import net.minecraft.class_310;
import net.minecraft.class_3532;
import net.minecraft.class_572;
import net.minecraft.class_630;

import org.spongepowered.asm.mixin.Final;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/**
 * Every injection here runs at the TAIL of the same setup method, after vanilla has posed the
 * model. Where two of them set the same arm, whichever runs later wins.
 */
@Environment(EnvType.CLIENT)
@Mixin(class_572.class)
public class HumanoidModelMixin<T extends class_1309> {

    // right arm
    @Shadow @Final public class_630 field_3401;
    // left arm
    @Shadow @Final public class_630 field_27433;
    // head
    @Shadow @Final public class_630 field_3398;
    // hat
    @Shadow @Final public class_630 field_3394;
    // body
    @Shadow @Final public class_630 field_3391;

    /** Tsukiyama's kagune pushes the right arm out from the ribs as it deploys. */
    @Inject(method = "method_17087(Lnet/minecraft/class_1309;FFFFF)V", at = @At("TAIL"))
    private void bratavo$armOffTheRibs(T entity, float limbSwing, float limbSwingAmount,
                                        float ageInTicks, float netHeadYaw, float headPitch, CallbackInfo ci) {
        // Only players are given this offset; other living entities keep the vanilla pose.
        if (!(entity instanceof class_1657)) return;
        KaguneVisual visual = ClientKagune.get(entity.method_5628());
        // With no visual for this entity id, the arm is left alone.
        if (visual == null || visual.kind != KaguneKind.TSUKIYAMA) return;

        // The fractional part of ageInTicks is passed as the partial tick. Roll is added rather
        // than set, so it stacks on the vanilla swing; a deploy value of 1 adds 0.16 rad.
        this.field_3401.field_3674 += 0.16F * visual.deploy(ageInTicks - class_3532.method_15375(ageInTicks));
    }

    /** A right-handed jab while Yamori's kakuja is up, the left hand guarding the face. Driven by
     *  the model's own swing progress. */
    @Inject(method = "method_17087(Lnet/minecraft/class_1309;FFFFF)V", at = @At("TAIL"))
    private void bratavo$boxingStraight(T entity, float limbSwing, float limbSwingAmount,
                                         float ageInTicks, float netHeadYaw, float headPitch, CallbackInfo ci) {
        float t = ((class_572) (Object) this).field_3447;
        // Swing progress runs from 0 to 1 over an attack. At 0 there is no punch and the vanilla
        // pose stands.
        if (t <= 0.0F) return;
        if (!(entity instanceof class_1657 player) || GhoulAnimations.isAnimating(player)) return;
        var state = KakujaMotion.peek(player);
        // The jab plays only once the fourth kakuja progress value reaches 0.6.
        if (state == null || state.kind != KaguneKind.YAMORI || state.progress[3] < 0.6F) return;

        // Left-handed players keep the vanilla attack swing.
        if (player.method_6068() != class_1306.field_6183) return;
        float snap, reach;
        // The phases are 0–0.15 wind-up, 0.15–0.40 strike, 0.40–0.55 hold and 0.55–1 recovery. At
        // t = 0.275, k = 0.5, which gives snap 0.5 and reach 0.875.
        if (t < 0.15F) {                     // wind-up: pulled back
            float k = t / 0.15F;
            // Smoothstep eases snap from 0 to 1, so the strike starts from the full pull-back.
            snap = k * k * (3 - 2 * k);
            reach = 0F;
        } else if (t < 0.40F) {              // the strike goes out
            float k = (t - 0.15F) / 0.25F;
            snap = 1F - k;
            // This is an ease-out cubic: reach rises fast and settles on 1 exactly at t = 0.40.
            reach = 1F - (1F - k) * (1F - k) * (1F - k);
        } else if (t < 0.55F) {              // held at full reach
            snap = 0F;
            reach = 1F;
        } else {                             // back into the guard
            float k = (t - 0.55F) / 0.45F;
            snap = 0F;
            // Smoothstep back down; reach is 0 again at t = 1.
            reach = 1F - k * k * (3 - 2 * k);
        }
        // Fades the left guard in at the start of the swing and out at its end.
        float key = Math.min(1F, t * 6F) * Math.min(1F, (1F - t) * 4F);

        // Body yaw is set first because the arm yaw and the shoulder pivots below read it. Full
        // reach turns the body 0.42 rad; the wind-up twists it back 0.08.
        this.field_3391.field_3675 = 0.42F * reach - 0.08F * snap;
        // -π/2 plus the head pitch points the arm along the head's aim.
        float down = -1.5707964F + this.field_3398.field_3654;
        // Reach blends the arm from a raised fist, drawn back further by snap, to the aimed pitch.
        this.field_3401.field_3654 = class_3532.method_16439(reach, -0.55F + 0.35F * snap, down);
        this.field_3401.field_3675 = 0.12F * reach + this.field_3391.field_3675 * 0.4F;
        // Roll is zeroed so that no earlier roll skews the jab.
        this.field_3401.field_3674 = 0.0F;

        // Left hand held up by the face as a guard, turning with the body.
        this.field_27433.field_3654 = class_3532.method_16439(key, this.field_27433.field_3654, -1.25F);
        this.field_27433.field_3675 = class_3532.method_16439(key, this.field_27433.field_3675, 0.55F)
                + this.field_3391.field_3675;
        this.field_27433.field_3674 = class_3532.method_16439(key, this.field_27433.field_3674, -0.15F);

        // Shoulder pivots follow the body's twist.
        this.field_3401.field_3655 = class_3532.method_15374(this.field_3391.field_3675) * 5.0F;
        this.field_3401.field_3657 = -class_3532.method_15362(this.field_3391.field_3675) * 5.0F;
        this.field_27433.field_3655 = -class_3532.method_15374(this.field_3391.field_3675) * 5.0F;
        this.field_27433.field_3657 = class_3532.method_15362(this.field_3391.field_3675) * 5.0F;
    }

    /** The main arm levels the pistol along the head's aim and kicks up with recoil; while
     *  reloading both arms come in to the gun. */
    @Inject(method = "method_17087(Lnet/minecraft/class_1309;FFFFF)V", at = @At("TAIL"))
    private void bratavo$levelThePistol(T entity, float limbSwing, float limbSwingAmount,
                                         float ageInTicks, float netHeadYaw, float headPitch, CallbackInfo ci) {
        // The main-hand item decides; a pistol in the off hand does not trigger this.
        if (!(entity instanceof class_1657 player)
                || !(player.method_6047().method_7909() instanceof QPistolItem)) return;
        // Other animations, swimming, gliding and sleeping keep their own arm poses.
        if (GhoulAnimations.isAnimating(player) || player.method_5681() || player.method_6128()
                || player.method_6113()) return;

        boolean hand = player.method_6068() == class_1306.field_6183;
        // lead is the arm on the main-hand side.
        class_630 lead = hand ? this.field_3401 : this.field_27433;

        class_310 mc = class_310.method_1551();
        float kick;
        // The local player's recoil comes from HeldModels. Other players have no such state here
        // and use the swing instead.
        if (player == mc.field_1724) {
            kick = HeldModels.kick(player.method_6047());
        } else {
            // Other players' recoil is read off the model's swing.
            float swing = ((class_572) (Object) this).field_3447;
            // swing × 2.5 is clamped to 0–1 and run through sin(x·π). kick is 0 at swing 0, 1 at
            // 0.2, and 0 from 0.4 on.
            kick = swing > 0.0F
                    ? class_3532.method_15374(class_3532.method_15363(swing * 2.5F, 0.0F, 1.0F) * 3.1415927F)
                    : 0.0F;
        }
        // A kick of 1 raises the arm 0.30 rad above the head's aim.
        lead.field_3654 = -1.5707964F + this.field_3398.field_3654 - 0.30F * kick;
        // The ±0.08 toe-in is mirrored by side, and head yaw is added so the arm tracks the look.
        lead.field_3675 = (hand ? -0.08F : 0.08F) + this.field_3398.field_3675;
        lead.field_3674 = 0F;

        float load = HeldModels.reload(player, player.method_6047(),
                ageInTicks - class_3532.method_15375(ageInTicks));
        // A load of 0 leaves the aimed pose. Higher values pull both arms in toward the gun.
        if (load > 0F) {
            class_630 support = hand ? this.field_27433 : this.field_3401;
            lead.field_3654 = class_3532.method_16439(load, lead.field_3654, -0.95F);
            lead.field_3675 = class_3532.method_16439(load, lead.field_3675, hand ? -0.45F : 0.45F);
            support.field_3654 = class_3532.method_16439(load, support.field_3654, -1.05F);
            support.field_3675 = class_3532.method_16439(load, support.field_3675, hand ? 0.55F : -0.55F);
            support.field_3674 = 0F;
        }
    }

    /** Tsukiyama's koukaku stance: the right arm is posed while the kagune is out. The left arm
     *  and an active swing are left alone. */
    @Inject(method = "method_17087(Lnet/minecraft/class_1309;FFFFF)V", at = @At("TAIL"))
    private void bratavo$koukakuStance(T entity, float limbSwing, float limbSwingAmount,
                                        float ageInTicks, float netHeadYaw, float headPitch, CallbackInfo ci) {
        if (!(entity instanceof class_1657 player)) return;
        KaguneVisual visual = ClientKagune.get(player.method_5628());
        // A deploy of 0 means the kagune is not out, so the vanilla pose stays.
        if (visual == null || visual.kind != KaguneKind.TSUKIYAMA || visual.deploy <= 0F) return;
        if (FirstPersonKagune.drawingHand) return;
        // Swinging, using an item, swimming, gliding and sleeping all keep their vanilla arm
        // poses.
        if (GhoulAnimations.isAnimating(player) || player.field_6252 || player.method_6115()
                || player.method_5681() || player.method_6128() || player.method_6113()) return;

        float deploy = visual.deploy;
        // The sway has an amplitude of 0.04 rad and a period of about 90 ticks (2π / 0.07).
        float running = class_3532.method_15374(ageInTicks * 0.07F) * 0.04F;

        // Either the guarding() check or the GUARD motion selects the guard pose.
        if (visual.guarding() || visual.motion == KaguneMotion.GUARD) {
            // Guarding: the right arm comes up across the head.
            this.field_3401.field_3654 = class_3532.method_16439(deploy, this.field_3401.field_3654,
                    (float) Math.toRadians(-86));
            this.field_3401.field_3675 = class_3532.method_16439(deploy, this.field_3401.field_3675,
                    (float) Math.toRadians(-20));
            this.field_3401.field_3674 = class_3532.method_16439(deploy, this.field_3401.field_3674,
                    (float) Math.toRadians(-14));
        } else {
            // Flow and air time shift the arm's pitch and roll, with a gentle sway on top.
            // The walking swing is damped rather than cancelled.
            float flow = visual.flow;
            float air = visual.air;
            // Scaling the vanilla pitch by 0.55 keeps 55% of the walking swing. With flow 1 and
            // air 0, the target pitch is 0.55·p + 0.44 + running.
            float rightPitch = this.field_3401.field_3654 * 0.55F + 0.12F + 0.32F * flow - 0.45F * air + running;
            float rightRoll = 0.22F + 0.30F * air + 0.06F * flow + running * 0.5F;
            this.field_3401.field_3654 = class_3532.method_16439(deploy, this.field_3401.field_3654, rightPitch);
            this.field_3401.field_3675 = class_3532.method_16439(deploy, this.field_3401.field_3675, 0.08F);
            this.field_3401.field_3674 = class_3532.method_16439(deploy, this.field_3401.field_3674, rightRoll);
        }
    }

    /** Drinking raises the cup to the mouth with the saucer held below it and tips the head as
     *  you sip; the hat follows the head. */
    @Inject(method = "method_17087(Lnet/minecraft/class_1309;FFFFF)V", at = @At("TAIL"))
    private void bratavo$sipCoffee(T entity, float limbSwing, float limbSwingAmount,
                                    float ageInTicks, float netHeadYaw, float headPitch, CallbackInfo ci) {
        class_1268 hand;
        float rise;
        if (entity.method_6115() && entity.method_6030().method_7909() instanceof CoffeeItem) {
            hand = entity.method_6058();
            // rise climbs from 0 to 1 as sip goes from 0 to 6, then holds at 1.
            float sip = entity.method_6048() + (ageInTicks - class_3532.method_15375(ageInTicks));
            rise = class_3532.method_15363(sip / 6.0F, 0F, 1F);
        } else if (!(entity instanceof class_1657)
                && entity.method_6047().method_7909() instanceof CoffeeItem) {
            // A non-player holding coffee takes a sip once every 120 ticks, offset per entity.
            hand = class_1268.field_5808;
            // phase runs from 0 to 4. Only its first unit, the first 30 of each 120 ticks, lifts
            // the cup, peaking at 15. For id 1 at age 0, phase is 37/30 ≈ 1.23, so no sip.
            float phase = (ageInTicks + entity.method_5628() * 37) % 120.0F / 30.0F;
            rise = phase < 1.0F ? class_3532.method_15374(phase * 3.1415927F) : 0F;
        } else if (HeldModels.isCup(entity.method_6047())) {
            // A held cup that is not being drunk from sits partly raised.
            boolean rightCup = entity.method_6068() == class_1306.field_6183;
            class_630 fist = rightCup ? this.field_3401 : this.field_27433;
            float cupSide = rightCup ? 1F : -1F;
            // The arm takes a fixed 65% blend toward the cup pose. The early return skips the head
            // tilt and the checks below, so this applies even while swimming or sleeping.
            fist.field_3654 = class_3532.method_16439(0.65F, fist.field_3654, -0.75F);
            fist.field_3675 = class_3532.method_16439(0.65F, fist.field_3675, -0.18F * cupSide);
            return;
        } else return;
        if (entity instanceof class_1657 sipPlayer && GhoulAnimations.isAnimating(sipPlayer)) return;
        if (entity.method_5681() || entity.method_6128() || entity.method_6113()) return;

        // Comparing the two booleans maps hand to side. The main hand of a right-handed entity, or
        // the off hand of a left-handed one, gives the right arm.
        boolean rightFist = (hand == class_1268.field_5808)
                == (entity.method_6068() == class_1306.field_6183);
        class_630 fist = rightFist ? this.field_3401 : this.field_27433;
        class_630 saucer = rightFist ? this.field_27433 : this.field_3401;

        float side = rightFist ? 1F : -1F;
        // The wobble scales with rise, so it is 0 while the cup is lowered.
        float wobble = class_3532.method_15374(ageInTicks * 0.35F) * 0.05F * rise;

        // Half the head's pitch and yaw is added, so the cup follows the gaze partway.
        fist.field_3654 = class_3532.method_16439(rise, fist.field_3654, -1.95F + this.field_3398.field_3654 * 0.5F + wobble);
        fist.field_3675 = class_3532.method_16439(rise, fist.field_3675, -0.55F * side + this.field_3398.field_3675 * 0.5F);
        fist.field_3674 = class_3532.method_16439(rise, fist.field_3674, 0.12F * side);

        saucer.field_3654 = class_3532.method_16439(rise, saucer.field_3654, -0.95F);
        saucer.field_3675 = class_3532.method_16439(rise, saucer.field_3675, 0.42F * side);
        saucer.field_3674 = class_3532.method_16439(rise, saucer.field_3674, 0F);

        // At full rise the head tips 0.18 rad, plus the wobble.
        this.field_3398.field_3654 = this.field_3398.field_3654 - 0.18F * rise + wobble;
        // The hat is copied after the head changes; copied earlier, it would keep the old angle.
        this.field_3394.method_17138(this.field_3398);
    }
}
