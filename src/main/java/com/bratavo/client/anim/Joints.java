package com.bratavo.client.anim;

import com.bratavo.client.kagune.ClientKagune;
import com.bratavo.client.kagune.KaguneVisual;
import com.bratavo.ghoul.KaguneKind;
import com.bratavo.mixin.client.CubeDefinitionInvoker;
import com.bratavo.mixin.client.CubeListBuilderAccessor;

import java.util.EnumSet;
import java.util.Set;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_1657;
import net.minecraft.class_2350;
import net.minecraft.class_3532;
import net.minecraft.class_4587;
import net.minecraft.class_5603;
import net.minecraft.class_5605;
import net.minecraft.class_5606;
import net.minecraft.class_5609;
import net.minecraft.class_5610;
import net.minecraft.class_591;
import net.minecraft.class_630;

import org.joml.Quaternionf;
import org.joml.Vector3f;

/**
 * Mesh support for the elbow and knee joint.
 *
 * <p>Every vanilla arm and leg becomes a two-part limb: the upper part keeps the original U/V and name,
 * animates by itself and carries a child part, at joint height, holding the rest of the same texture. The
 * matching cubes of the outer layer follow the same split, so the sleeve folds with its arm.
 *
 * <p>The joint is a <b>fixed constant</b> for every rig.
 */
@Environment(EnvType.CLIENT)
public final class Joints {

    private Joints() {
    }

    /** Child part of every limb, holding the original texture from the joint down. */
    public static final String LOWER = "bratavo_lower";

    /** Joint height in model units, relative to the limb's pivot; the split texture follows it. */
    public static final float ELBOW_AT = 4.0F;
    public static final float KNEE_AT = 6.0F;

    /** Waist pivot height the chest turns about. */
    public static final float WAIST_Y = 12.0F;

    private static final Set<class_2350> ALL = EnumSet.allOf(class_2350.class);
    private static final Set<class_2350> NO_BOTTOM = EnumSet.complementOf(EnumSet.of(class_2350.field_11033));
    private static final Set<class_2350> BOTTOM = EnumSet.of(class_2350.field_11033);

    // ---- building ----

    /**
     * Rebuilds all eight limbs of the player mesh as two-part chains. {@code base} is the deformation of the
     * inner layer, the outer layer grows it by 0.25; {@code slim} chooses the Alex width.
     */
    public static void split(class_5609 mesh, class_5605 base, boolean slim) {
        class_5610 root = mesh.method_32111();
        // The outer layer is the same boxes grown by another 0.25 on every side, so sleeves and
        // pants sit just over the limbs.
        class_5605 outer = base.method_32094(0.25F);
        // Slim arms are 3 wide and classic arms 4. Both right arms end at x = 1 (-2 + 3, -3 + 4),
        // mirroring the left arms, which start at -1.
        float w = slim ? 3.0F : 4.0F;
        float ay = slim ? 2.5F : 2.0F;
        float rx = slim ? -2.0F : -3.0F;
        limb(root, "right_arm", 40, 16, rx, -2.0F, w, base, -5.0F, ay, ELBOW_AT);
        limb(root, "left_arm", 32, 48, -1.0F, -2.0F, w, base, 5.0F, ay, ELBOW_AT);
        limb(root, "right_sleeve", 40, 32, rx, -2.0F, w, outer, -5.0F, ay, ELBOW_AT);
        limb(root, "left_sleeve", 48, 48, -1.0F, -2.0F, w, outer, 5.0F, ay, ELBOW_AT);
        limb(root, "right_leg", 0, 16, -2.0F, 0.0F, 4.0F, base, -1.9F, 12.0F, KNEE_AT);
        limb(root, "left_leg", 16, 48, -2.0F, 0.0F, 4.0F, base, 1.9F, 12.0F, KNEE_AT);
        limb(root, "right_pants", 0, 32, -2.0F, 0.0F, 4.0F, outer, -1.9F, 12.0F, KNEE_AT);
        limb(root, "left_pants", 0, 48, -2.0F, 0.0F, 4.0F, outer, 1.9F, 12.0F, KNEE_AT);
    }

    /**
     * One limb: the upper part keeps {@code u,v} and animates by itself, the lower part sits at joint
     * height and carries the continued texture as its child.
     */
    private static void limb(class_5610 root, String name, int u, int v, float x, float y0, float w,
            class_5605 grow, float px, float py, float joint) {
        // The limb is 12 px tall, split where the joint sits. For an arm, 4 - (-2) = 6 upper rows;
        // for a leg, 6 - 0 = 6. Both leave 6 rows below.
        int upper = Math.round(joint - y0);
        // This assumes every limb and sleeve is exactly 12 px high. A joint outside y0..y0+12
        // would make one half negative.
        int lower = 12 - upper;

        class_5606 top = class_5606.method_32108();
        add(top, u, v, x, y0, -2.0F, w, upper, 4.0F, grow, ALL);
        class_5610 part = root.method_32117(name, top, class_5603.method_32090(px, py, 0.0F));
        class_5606 bottom = class_5606.method_32108();
        // The cube starts at the child's own origin. Shifting v by the upper height moves its side
        // faces down so they continue where the upper cube's sides end.
        add(bottom, u, v + upper, x, 0.0F, -2.0F, w, lower, 4.0F, grow, NO_BOTTOM);
        // Zero-height cap whose bottom face keeps the texture of the whole limb's bottom.
        add(bottom, u, v, x, lower, -2.0F, w, 0.0F, 4.0F, grow, BOTTOM);
        // The child pivot sits at joint height in the upper part's frame, right where the upper
        // cube ends (arm: -2 + 6 = 4). Bending it folds the limb there.
        part.method_32117(LOWER, bottom, class_5603.method_32090(0.0F, joint, 0.0F));
    }

    private static void add(class_5606 builder, int u, int v, float x, float y, float z, float w, float h,
            float d, class_5605 grow, Set<class_2350> faces) {
        add(builder, u, v, x, y, z, w, h, d, grow, false, faces);
    }

    /** Adds one cube with only the given faces; {@code mirror} matches {@code texOffs(..).mirror()}. */
    private static void add(class_5606 builder, int u, int v, float x, float y, float z, float w, float h,
            float d, class_5605 grow, boolean mirror, Set<class_2350> faces) {
        ((CubeListBuilderAccessor) builder).bratavo$cubes().add(CubeDefinitionInvoker.bratavo$make(
            null, u, v, x, y, z, w, h, d, grow, mirror, 1.0F, 1.0F, faces));
    }

    /**
     * Splits one 12 px high box at {@code joint} into {@code top} and {@code bottom}, the same way as the
     * limbs: the bottom part starts at its own origin. {@code mirror} matches {@code texOffs(..).mirror()}.
     */
    public static void splitBox(class_5606 top, class_5606 bottom, int u, int v, float x, float y0, float z,
            float w, float d, float joint, class_5605 grow, boolean mirror) {
        // This uses the same 12 px split rule as limb(), so custom boxes bend at the same rows.
        int upper = Math.round(joint - y0);
        int lower = 12 - upper;
        add(top, u, v, x, y0, z, w, upper, d, grow, mirror, ALL);
        add(bottom, u, v + upper, x, 0.0F, z, w, lower, d, grow, mirror, NO_BOTTOM);
        add(bottom, u, v, x, lower, z, w, 0.0F, d, grow, mirror, BOTTOM);
    }

    // ---- runtime ----

    /** The child part, or {@code null} on meshes that were not built with {@link #split}. */
    public static class_630 lower(class_630 limb) {
        // Checking for the child first keeps unsplit meshes on a null result.
        return limb.method_41919(LOWER) ? limb.method_32086(LOWER) : null;
    }

    /**
     * Poses the lower parts for this frame from the model's own limb pose and the animations, and turns
     * body, head and arms by the chest rotation about the waist.
     */
    public static void apply(class_1657 player, class_591<?> model, float partial) {
        class_630 ra = lower(model.field_3401), la = lower(model.field_27433);
        class_630 rl = lower(model.field_3392), ll = lower(model.field_3397);
        // If any limb was not split, nothing here is posed, including the chest turn and the
        // outer-layer copy.
        if (ra == null || la == null || rl == null || ll == null) return;
        ra.method_41923();
        la.method_41923();
        rl.method_41923();
        ll.method_41923();
        // Body and head start horizontally centred before any chest turn.
        model.field_3391.field_3657 = 0.0F;
        model.field_3391.field_3655 = 0.0F;
        model.field_3398.field_3657 = 0.0F;
        model.field_3398.field_3655 = 0.0F;
        float[] angles = GhoulAnimations.joints(player, partial, own(player, model, partial));
        if (angles != null) {
            ra.field_3654 = -angles[0];            // arm bends are stored with the opposite sign
            la.field_3654 = -angles[1];
            rl.field_3654 = angles[2];
            ll.field_3654 = angles[3];
            // Chest pitch, yaw and roll: body, head and both arms turn about the waist together.
            if (angles[4] != 0.0F || angles[5] != 0.0F || angles[6] != 0.0F) {
                // JOML takes Z, Y, X here: roll about Z, the negated yaw about Y, pitch about X,
                // in the same order the model part uses.
                Quaternionf chest = new Quaternionf().rotationZYX(angles[6], -angles[5], angles[4]);
                for (class_630 part : new class_630[]{model.field_3391, model.field_3398, model.field_3401,
                        model.field_27433}) {
                    turn(part, chest);
                }
            }
        }
        // The hat follows the head, the outer limb layers follow their limbs.
        model.field_3394.method_17138(model.field_3398);
        copyOuter(model);
    }

    /** Smoothstep weight: 1 while {@code now} is within 0.05 of {@code base}, fading to 0 by 0.35. */
    private static float near(float now, float base) {
        // A difference of 0.05 gives 1 and 0.35 gives 0. At 0.2, t = 0.5 and the smoothstep also
        // gives 0.5.
        float t = class_3532.method_15363(1.0F - (Math.abs(now - base) - 0.05F) / 0.3F, 0.0F, 1.0F);
        return t * t * (3.0F - 2.0F * t);
    }

    private static void turn(class_630 part, Quaternionf chest) {
        // The offset is taken from the waist so the part swings about y = WAIST_Y. A pivot at y 0
        // becomes -12, is rotated, then is shifted back by 12.
        Vector3f at = chest.transform(new Vector3f(part.field_3657, part.field_3656 - WAIST_Y, part.field_3655));
        part.field_3657 = at.x;
        part.field_3656 = at.y + WAIST_Y;
        part.field_3655 = at.z;
        // The chest is applied outside the part's own rotation, so the part keeps its pose within
        // the turned chest. Reading the angles back as ZYX Euler can give different but equivalent
        // angles near a ±90° pitch.
        Quaternionf q = new Quaternionf(chest)
            .mul(new Quaternionf().rotationZYX(part.field_3674, part.field_3675, part.field_3654));
        Vector3f e = q.getEulerAnglesZYX(new Vector3f());
        part.field_3654 = e.x;
        part.field_3675 = e.y;
        part.field_3674 = e.z;
    }

    /** The joint bends this model's own limb pose suggests, blended toward locomotion while it plays. */
    private static float[] own(class_1657 player, class_591<?> model, float partial) {
        float[] angles = new float[7];                // right arm, left arm, right leg, left leg, chest pitch, yaw, roll
        // While busy, both arms keep zero bend from this pose; locomotion does not override them
        // either.
        boolean busy = player.method_6115() || model.field_3447 > 0.0F;
        // A deployed Tsukiyama kagune keeps the right arm straight.
        KaguneVisual v = ClientKagune.get(player.method_5628());
        boolean koukakuArm = v != null && v.kind == KaguneKind.TSUKIYAMA && v.deploy > 0.0F;
        if (!busy) {
            // A free elbow is never fully straight. It bends further the more the arm is raised
            // forward, so a pitch of -1 gives 0.08 + 0.45 = 0.53.
            angles[0] = koukakuArm ? 0.0F : 0.08F + 0.45F * Math.max(0.0F, -model.field_3401.field_3654);
            angles[1] = 0.08F + 0.45F * Math.max(0.0F, -model.field_27433.field_3654);
        }
        // Knees bend a little while crouching and follow the leg swing beyond a small dead zone.
        float crouch = model.field_3400 ? 0.3F : 0.0F;
        // A swing of 0.55 adds 0.6 * 0.5 = 0.3. Backward swing adds nothing.
        angles[2] = crouch + 0.6F * Math.max(0.0F, model.field_3392.field_3654 - 0.05F);
        angles[3] = crouch + 0.6F * Math.max(0.0F, model.field_3397.field_3654 - 0.05F);
        float[] loco = Locomotion.pose(player, partial);
        if (loco != null) {
            // Each joint takes the clip's bend as far as its limb is near the clip's own pose.
            if (!busy && Locomotion.armsFree(player, model, true)) {
                // Bones 2 to 5 hold the limbs' own pitch, 6 to 9 the bends of their lower halves,
                // and 10 the chest. Channel 3 is pitch. The bend is blended from the model's value
                // toward the clip's value.
                angles[0] = class_3532.method_16439(near(model.field_3401.field_3654, Locomotion.get(loco, 2, 3)),
                    angles[0], Locomotion.get(loco, 6, 3));
            }
            if (!busy && Locomotion.armsFree(player, model, false)) {
                angles[1] = class_3532.method_16439(near(model.field_27433.field_3654, Locomotion.get(loco, 3, 3)),
                    angles[1], Locomotion.get(loco, 7, 3));
            }
            angles[2] = class_3532.method_16439(near(model.field_3392.field_3654, Locomotion.get(loco, 4, 3)),
                angles[2], Locomotion.get(loco, 8, 3));
            angles[3] = class_3532.method_16439(near(model.field_3397.field_3654, Locomotion.get(loco, 5, 3)),
                angles[3], Locomotion.get(loco, 9, 3));
            // The chest turn comes only from locomotion. Without a clip, channels 4 to 6 stay 0
            // and apply() skips the turn.
            angles[4] = Locomotion.get(loco, 10, 3);
            angles[5] = Locomotion.get(loco, 10, 4);
            angles[6] = Locomotion.get(loco, 10, 5);
        }
        return angles;
    }

    /** Copies each limb's lower part onto the lower part of its outer-layer twin. */
    public static void copyOuter(class_591<?> model) {
        copy(model.field_3401, model.field_3486);
        copy(model.field_27433, model.field_3484);
        copy(model.field_3392, model.field_3479);
        copy(model.field_3397, model.field_3482);
    }

    private static void copy(class_630 from, class_630 to) {
        class_630 fromLower = lower(from), toLower = lower(to);
        // An outer part that was not split is left as it is.
        if (fromLower == null || toLower == null) return;
        toLower.method_17138(fromLower);
    }

    // ---- the item crossing the joint ----

    /**
     * Moves {@code pose} from the arm's frame into the forearm's, turning it about the elbow by the lower
     * part's rotation. Does nothing while the forearm is straight.
     */
    public static void toForearm(class_630 arm, class_4587 pose) {
        class_630 lo = lower(arm);
        // Without a lower part, or with no rotation, the item stays in the arm's frame.
        if (lo == null || (lo.field_3654 == 0.0F && lo.field_3675 == 0.0F && lo.field_3674 == 0.0F)) return;
        // Model units are 1/16 block. Translating to the elbow pivot, rotating and translating
        // back turns the pose about the elbow in the same ZYX order the part uses.
        pose.method_46416(lo.field_3657 / 16.0F, lo.field_3656 / 16.0F, lo.field_3655 / 16.0F);
        pose.method_22907(new Quaternionf().rotationZYX(lo.field_3674, lo.field_3675, lo.field_3654));
        pose.method_46416(-lo.field_3657 / 16.0F, -lo.field_3656 / 16.0F, -lo.field_3655 / 16.0F);
    }

}
