/*
 * Renders selected limbs of the local player's model in first person. It picks one mode by
 * precedence: camera ride, then eye limb clip, then kick clip, then held club. It poses the player
 * renderer's model as for a normal frame and places it at the player's interpolated position
 * relative to the camera. It then draws only that mode's skin parts, plus MaskLayer pieces. The
 * GhoulAnimations eye flag is set for the duration and cleared again in a finally block.
 */
package com.bratavo.client.kagune;

import com.bratavo.client.anim.GhoulAnimations;
import com.bratavo.client.mask.MaskLayer;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_1007;
import net.minecraft.class_1921;
import net.minecraft.class_243;
import net.minecraft.class_2960;
import net.minecraft.class_310;
import net.minecraft.class_3532;
import net.minecraft.class_4184;
import net.minecraft.class_4587;
import net.minecraft.class_4597;
import net.minecraft.class_4608;
import net.minecraft.class_591;
import net.minecraft.class_630;
import net.minecraft.class_742;
import net.minecraft.class_7833;

import org.joml.Quaternionf;

/** Draws parts of the local player's body in first person for eye clips, kicks and
 *  the held club. Returns false when nothing was drawn or a kick clip is shown. */
@Environment(EnvType.CLIENT)
public final class FirstPersonBody {
    private FirstPersonBody() {}

    public static boolean render(class_742 player, float partial,
                                 class_4587 matrices, class_4597 consumers, int light) {
        class_310 mc = class_310.method_1551();
        if (!mc.field_1690.method_31044().method_31034() || player.method_5767() || player.method_7325()) return false;
        // Modes are exclusive: a ride blocks both clips, a limb clip blocks the kick clip, and the
        // club case is what is left. A ride still draws the three-part set.
        boolean ride = GhoulAnimations.cameraRide(player, partial) != null;
        boolean limbClip = !ride && GhoulAnimations.eyeClip(player);
        boolean kickClip = !ride && !limbClip && GhoulAnimations.nishikiKickFromEye(player);
        boolean heldClub = !ride && !kickClip && !limbClip;
        // In the club case, nothing is drawn and false is returned unless both the club check and
        // the MaskLayer arm check pass.
        if (heldClub && !(GhoulAnimations.clubFromEye(player)
                && MaskLayer.kakujaArm(player, true))) return false;
        class_1007 renderer = (class_1007) mc.method_1561().method_3953(player);
        class_591<class_742> model = renderer.method_4038();

        // Set before posing so GhoulAnimations sees a limb clip while the angles are computed; the
        // finally resets it even if drawing throws.
        GhoulAnimations.eye(limbClip);
        try {
            model.field_3447 = player.method_6055(partial);
            model.field_3449 = false;
            model.field_3448 = false;
            model.field_3400 = false;
            float body = class_3532.method_17821(partial, player.field_6220, player.field_6283);
            float head = class_3532.method_17821(partial, player.field_6259, player.field_6241);
            // The hand flag is cleared only around the angle setup and restored right after, so
            // later readers in the frame see its earlier value.
            boolean hand = GhoulAnimations.firstPersonHand;
            GhoulAnimations.firstPersonHand = false;
            // Head yaw is passed relative to body yaw and wrapped, and pitch is interpolated
            // between the previous and current value.
            model.method_17087(player, player.field_42108.method_48572(partial),
                    player.field_42108.method_48570(partial), player.field_6012 + partial,
                    class_3532.method_15393(head - body),
                    class_3532.method_16439(partial, player.field_6004, player.method_36455()));
            GhoulAnimations.firstPersonHand = hand;
            MaskLayer.hideUnder(player, model);

            // Place the model at the player's interpolated position relative to the camera.
            class_4184 camera = mc.field_1773.method_19418();
            class_243 camPos = camera.method_19326();
            matrices.method_22903();
            // The inverse of the camera's rotation is applied before translating by the
            // world-space offset from the camera position.
            matrices.method_22907(new Quaternionf(camera.method_23767()).conjugate());
            matrices.method_22904(class_3532.method_16436(partial, player.field_6014, player.method_23317()) - camPos.field_1352,
                    class_3532.method_16436(partial, player.field_6036, player.method_23318()) - camPos.field_1351,
                    class_3532.method_16436(partial, player.field_5969, player.method_23321()) - camPos.field_1350);
            // Yaw uses the interpolated body angle, so the drawn limbs follow the body rather than
            // the head.
            matrices.method_22907(class_7833.field_40716.rotationDegrees(180.0F - body));
            GhoulAnimations.turnBody(player, matrices, partial);
            // Same transforms the living-entity renderer applies before drawing a model.
            matrices.method_22905(-1.0F, -1.0F, 1.0F);
            matrices.method_22905(0.9375F, 0.9375F, 0.9375F);
            matrices.method_46416(0.0F, -1.501F, 0.0F);

            class_2960 skin = player.method_52814().comp_1626();
            // Each drawn limb is paired with its outer layer at the same index.
            class_630[] limbs = heldClub ? new class_630[0]
                    : limbClip ? new class_630[] { model.field_3392, model.field_3397, model.field_3401, model.field_27433 }
                    : kickClip ? new class_630[] { model.field_3392, model.field_3397 }
                    : new class_630[] { model.field_3392, model.field_3397, model.field_27433 };
            class_630[] over = heldClub ? new class_630[0]
                    : limbClip ? new class_630[] { model.field_3479, model.field_3482, model.field_3486, model.field_3484 }
                    : kickClip ? new class_630[] { model.field_3479, model.field_3482 }
                    : new class_630[] { model.field_3479, model.field_3482, model.field_3484 };
            // A part is drawn only while its visible flag is set, which MaskLayer.hideUnder may
            // have changed above. The club case has empty arrays, so this loop draws nothing.
            for (int i = 0; i < limbs.length; i++) {
                if (limbs[i].field_3665) limbs[i].method_22698(matrices, consumers.getBuffer(class_1921.method_23580(skin)), light, class_4608.field_21444);
                if (over[i].field_3665) over[i].method_22698(matrices, consumers.getBuffer(class_1921.method_23580(skin)), light, class_4608.field_21444);
            }
            // Club mode adds a single MaskLayer piece, while the other modes add two, plus a third
            // unless a kick clip is shown.
            if (heldClub) {
                MaskLayer.limbPiece(matrices, consumers, light, player,
                        model.field_3401, 3, true);
            } else {
                MaskLayer.limbPiece(matrices, consumers, light, player,
                        model.field_3392, 5, true);
                MaskLayer.limbPiece(matrices, consumers, light, player,
                        model.field_3397, 6, false);
            }
            if (!heldClub && !kickClip) MaskLayer.limbPiece(matrices, consumers,
                    light, player, model.field_27433, 4, false);
            // Pops the transform pushed before the camera offset.
            matrices.method_22909();
        } finally {
            GhoulAnimations.eye(false);
        }
        // True means limbs were drawn in ride, limb-clip or club mode.
        return !kickClip;
    }
}
