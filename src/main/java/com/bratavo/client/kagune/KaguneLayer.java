/*
 * Draws kagune on the player model as a render layer. The layer looks up the player's visual by
 * entity id and writes the torso lean, the leg turn and the hip pivot into it, measured against
 * the torso. It then paints the body rig in the chest frame. For the TSUKIYAMA kind it also paints
 * a blade in each arm's frame. The static flags KaguneGpu.hero and KaguneRig.ELBOW_ON are set just
 * before a paint call and cleared right after, so they only reach that one draw.
 */
package com.bratavo.client.kagune;

import com.bratavo.client.anim.GhoulAnimations;
import com.bratavo.client.anim.Joints;
import com.bratavo.ghoul.KaguneKind;
import com.bratavo.ghoul.KaguneType;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_310;
import net.minecraft.class_3883;
import net.minecraft.class_3887;
import net.minecraft.class_4587;
import net.minecraft.class_4597;
import net.minecraft.class_591;
import net.minecraft.class_630;
import net.minecraft.class_742;
import net.minecraft.class_7833;
import net.minecraft.class_922;

import org.joml.Quaternionf;

/**
 * Kagune on the player model. The pose is read off the model's parts, so the
 * rigs follow the body and arms as the player model is posed.
 */
@Environment(EnvType.CLIENT)
public class KaguneLayer extends class_3887<class_742, class_591<class_742>> {

    public KaguneLayer(class_3883<class_742, class_591<class_742>> parent) {
        super(parent);
    }

    @Override
    public void method_4199(class_4587 pose, class_4597 buffers, int light,
                            class_742 player, float walk, float walkSpeed, float partial,
                            float bob, float yaw, float pitch) {
        KaguneVisual v = ClientKagune.get(player.method_5628());
        // Returns before any pose push when no visual exists for this entity id, when method_5767
        // is true, or when deployment is at most 0.001, the same cutoff the renderer uses.
        if (v == null || player.method_5767() || v.deploy(partial) <= 0.001f) return;
        int overlay = class_922.method_23622(player, 0.0f);

        class_591<class_742> model = this.method_17165();
        // Crouching tips the torso by this constant; it is taken back out so
        // the rigs don't drag forward while crouched.
        float crouch = model.field_3400 ? 0.5f : 0f;
        // Lean is what the torso pitch adds beyond the crouch and the animation's own pitch: a
        // pitch of 0.7 while crouched with an animation pitch of 0.1 gives 0.7 - 0.5 - 0.1 = 0.1.
        float sx = model.field_3391.field_3654 - crouch - GhoulAnimations.bodyPitch(player, partial);
        v.torsoLean = sx;

        // Leg rotation and pivot expressed in the torso's frame.
        Quaternionf bodyTurn = new Quaternionf()
            .rotationZYX(model.field_3391.field_3674, model.field_3391.field_3675, model.field_3391.field_3654)
            .rotateX(-crouch)
            .conjugate();
        // The inverse torso turn is applied after the leg turn, so legTurn holds the leg rotation
        // as seen from the torso.
        v.legTurn.rotationZYX(
            model.field_3392.field_3674, model.field_3392.field_3675, model.field_3392.field_3654)
            .premul(bodyTurn);
        // Part pivots are in pixels, so dividing by 16 gives blocks. The hip is then rotated into
        // the torso frame.
        org.joml.Vector3f hip = v.legPivot.set(
            (model.field_3392.field_3657 - model.field_3391.field_3657) / 16f,
            (model.field_3392.field_3656 - model.field_3391.field_3656) / 16f,
            (model.field_3392.field_3655 - model.field_3391.field_3655) / 16f);
        bodyTurn.transform(hip);

        // BODY: chest frame, with the crouch tilt undone around the kagune root
        pose.method_22903();
        model.field_3391.method_22703(pose);
        // Root height ax and depth ay depend on the kind. The translate, rotate, translate steps
        // turn the pose by -crouch about the point (0, ax, ay).
        float ax = v.kind.type() == KaguneType.UKAKU || v.kind == KaguneKind.TSUKIYAMA ? 0.31f
            : v.kind == KaguneKind.RIZE ? 0.59f : 0.72f;
        float ay = v.kind == KaguneKind.RIZE ? 0.08f : 0.10f;
        pose.method_46416(0.0f, ax, ay);
        pose.method_22907(class_7833.field_40714.rotation(-crouch));
        pose.method_46416(0.0f, -ax, -ay);
        // hero is true only while painting the local client player.
        KaguneGpu.hero = player == class_310.method_1551().field_1724;
        KaguneRenderer.renderBody(v, pose, buffers, light, overlay, partial);
        KaguneGpu.hero = false;
        pose.method_22909();

        // WIELD: each blade follows the arm it sits on, through its elbow.
        if (v.kind == KaguneKind.TSUKIYAMA) {
            pose.method_22903();
            model.field_3401.method_22703(pose);
            // GUARD_FACE is -Z carried through the inverse of this arm's rotation. The second
            // blade does not reset it, so it keeps this arm's value.
            KaguneRig.GUARD_FACE.set(0.0f, 0.0f, -1.0f)
                .rotate(new Quaternionf().rotationZYX(
                    model.field_3401.field_3674, model.field_3401.field_3675, model.field_3401.field_3654)
                    .conjugate());
            elbow(model.field_3401);
            KaguneRenderer.renderArmBlade(v, pose, buffers, light, overlay, partial, -1.0f);
            KaguneRig.ELBOW_ON = false;
            pose.method_22909();
            // The second blade, side 1, is drawn only when the visual counts more than one.
            if (v.count() > 1) {
                pose.method_22903();
                model.field_27433.method_22703(pose);
                elbow(model.field_27433);
                KaguneRenderer.renderArmBlade(v, pose, buffers, light, overlay, partial, 1.0f);
                KaguneRig.ELBOW_ON = false;
                pose.method_22909();
            }
        }
    }

    /**
     * ELBOW_ON is true only when the arm has a lower part with a nonzero rotation. When it is
     * false, ELBOW and ELBOW_AT keep their earlier values.
     */
    private static void elbow(class_630 arm) {
        class_630 f = Joints.lower(arm);
        KaguneRig.ELBOW_ON = f != null
            && (f.field_3654 != 0.0f || f.field_3675 != 0.0f || f.field_3674 != 0.0f);
        if (KaguneRig.ELBOW_ON) {
            KaguneRig.ELBOW.rotationZYX(f.field_3674, f.field_3675, f.field_3654);
            KaguneRig.ELBOW_AT.set(f.field_3657 / 16f, f.field_3656 / 16f, f.field_3655 / 16f);
        }
    }
}
