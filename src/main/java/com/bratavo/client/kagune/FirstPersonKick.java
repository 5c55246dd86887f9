/*
 * Draws one leg by itself in first person, posed by keyframe tracks rather than by the model's own
 * animation. render chooses a track from the kagune kind and current motion, or from a locally
 * triggered kick. It shifts time so the kick lines up inside the motion. sample then interpolates
 * the keys with easing into the shared OUT buffer, which render reads straight afterwards. The leg
 * and its outer layer are zeroed, drawn under the sampled transform, then given back their earlier
 * pose and visibility.
 */
package com.bratavo.client.kagune;

import com.bratavo.client.anim.GhoulAnimations;
import com.bratavo.client.mask.MaskLayer;
import com.bratavo.ghoul.KaguneKind;
import com.bratavo.ghoul.KaguneMotion;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_1007;
import net.minecraft.class_1664;
import net.minecraft.class_1921;
import net.minecraft.class_2960;
import net.minecraft.class_310;
import net.minecraft.class_3532;
import net.minecraft.class_4587;
import net.minecraft.class_4597;
import net.minecraft.class_4608;
import net.minecraft.class_5603;
import net.minecraft.class_591;
import net.minecraft.class_630;
import net.minecraft.class_742;
import net.minecraft.class_7833;

/** Draws a single keyframed leg in first person during kick motions. Each track row
 *  is {time, pitch, yaw, roll, x, y, z}. */
@Environment(EnvType.CLIENT)
public final class FirstPersonKick {
    private FirstPersonKick() {}

    /** Front kick. */
    private static final float[][] FRONT = {
            {0f, 20f,   0f,   0f,   .18f, -.72f,  .10f},
            {2.5f, 72f, -6f,  4f,   .16f, -.66f,  .05f},
            {4.5f, 114f, -10f, 6f,  .12f, -.60f, -.06f},
            {7f, 107f, -8f,   6f,   .13f, -.62f, -.03f},
            {11f, 22f,  0f,   0f,   .18f, -.74f,  .10f}};
    /** Nishiki's running kick. */
    private static final float[][] RUN = {
            {0f, 40f,   -4f, 2f,   .17f, -.70f,  .06f},
            {2f, 96f,   -8f, 5f,   .14f, -.63f, -.02f},
            {3.8f, 120f, -11f, 7f,  .11f, -.58f, -.12f},
            {6.5f, 110f, -9f, 6f,   .12f, -.61f, -.08f},
            {10f, 24f,  0f,   0f,   .18f, -.74f,  .10f}};
    /** Nishiki's dive kick, held extended until tick 14. */
    private static final float[][] DIVE = {
            {0f, 30f,   0f,   0f,   .17f, -.70f,  .08f},
            {3f, 84f,   -6f,  4f,   .13f, -.60f, -.04f},
            {14f, 84f,  -6f,  4f,   .13f, -.60f, -.04f},
            {18f, 20f,  0f,   0f,   .18f, -.74f,  .10f}};
    /** Axe stomp. */
    private static final float[][] AXE = {
            {0f, 30f,   0f,   0f,   .17f, -.70f,  .08f},
            {2.8f, 158f, -4f,  3f,   .12f, -.52f, -.02f},
            {3.8f, 164f, -4f,  3f,   .12f, -.50f, -.02f},
            {5f, 62f,   -6f,  4f,   .13f, -.62f, -.10f},
            {8f, 54f,   -6f,  4f,   .13f, -.64f, -.08f},
            {12f, 20f,  0f,   0f,   .18f, -.74f,  .10f}};
    /** Crescent kick used by Touka's Thorns and Hare. */
    private static final float[][] REAP = {
            {0f, 18f,   25f,  8f,   .21f, -.76f,  .08f},
            {4f, 68f,   34f,  16f,  .23f, -.68f,  .01f},
            {7f, 104f, -10f,  11f,  .16f, -.65f, -.10f},
            {10f, 82f, -38f,  5f,   .14f, -.69f, -.04f},
            {15f, 18f, -8f,   0f,   .19f, -.76f,  .08f}};
    /** Left-leg front kick. */
    private static final float[][] LEFT_FRONT = {
            {0f, 22f,   0f,   0f,   -.18f, -.72f,  .10f},
            {2f, 76f,   6f,  -4f,   -.15f, -.65f,  .04f},
            {4f, 116f, 10f, -6f,  -.11f, -.58f, -.08f},
            {6.2f, 108f, 8f, -6f,   -.12f, -.61f, -.04f},
            {9.5f, 22f,  0f,  0f,   -.18f, -.74f,  .10f}};
    /** Left-leg horizontal sweep. */
    private static final float[][] LEFT_SWEEP = {
            {0f, 20f,   -26f, -10f,  -.22f, -.74f,  .08f},
            {2.5f, 74f, -32f, -16f,  -.20f, -.66f,  0f},
            {5f, 108f,  18f, -10f,  -.10f, -.62f, -.10f},
            {7.5f, 88f, 36f, -4f,   -.06f, -.66f, -.04f},
            {10f, 20f,   6f,  0f,   -.18f, -.74f,  .08f}};
    /** Left-leg stomp. */
    private static final float[][] LEFT_STOMP = {
            {0f, 28f,   4f,  -2f,   -.17f, -.70f,  .08f},
            {2.6f, 146f, 6f, -4f,   -.12f, -.52f, -.02f},
            {3.8f, 154f, 6f, -4f,   -.12f, -.50f, -.02f},
            {5.4f, 66f,  8f, -5f,   -.13f, -.62f, -.10f},
            {8f, 56f,   6f, -4f,   -.14f, -.64f, -.08f},
            {11f, 22f,  0f,  0f,   -.18f, -.74f,  .10f}};
    /**
     * Shared output of sample. Only columns 1-6 are written and index 0, the time, never is.
     * Values hold only after sample returns true and until its next call.
     */
    private static final float[] OUT = new float[7];

    /**
     * Default tracks for the cases with no kind-specific table; any other motion gets null and
     * draws nothing.
     */
    private static float[][] track(KaguneMotion motion) {
        return switch (motion) {
            case KICK -> FRONT;
            case NISHIKI_KICK_RUN -> RUN;
            case NISHIKI_DIVE_KICK -> DIVE;
            case NISHIKI_AXE_STOMP -> AXE;
            default -> null;
        };
    }

    /** Interpolates the keys at time t into OUT; false once the track has ended. */
    private static boolean sample(float[][] keys, float t) {
        // At or past the last key time the kick is over; FRONT, for example, ends at t = 11.
        if (t >= keys[keys.length - 1][0]) return false;
        // Finds the first key whose time is at least t and blends it with the key before. Example:
        // FRONT at t = 3.5 lies between the keys at 2.5 and 4.5, so u = 0.5; smoothstep keeps 0.5,
        // giving pitch (72 + 114) / 2 = 93.
        for (int i = 1; i < keys.length; i++) {
            if (t <= keys[i][0]) {
                float[] a = keys[i - 1], b = keys[i];
                float u = class_3532.method_15363((t - a[0]) / (b[0] - a[0]), 0f, 1f);
                // The easing slows the leg as it arrives at and leaves each key pose.
                u = u * u * (3f - 2f * u); // smoothstep
                for (int k = 1; k < 7; k++) OUT[k] = class_3532.method_16439(u, a[k], b[k]);
                return true;
            }
        }
        return false;
    }

    public static void render(class_742 player, float partial,
                              class_4587 matrices, class_4597 consumers, int light) {
        class_310 mc = class_310.method_1551();
        if (!mc.field_1690.method_31044().method_31034()
                || player.method_5767() || player.method_7325()) return;
        KaguneVisual v = ClientKagune.get(player.method_5628());
        if (v == null) return;
        boolean touka = KakujaHand.toukaBlade(player);
        boolean nishikiKakuja = v.kind == KaguneKind.NISHIKI && v.kakuja;
        // Drawn only for a Touka blade, a Nishiki kakuja, or a Nishiki kagune deployed at least
        // halfway.
        if (!touka && !nishikiKakuja
                && (v.kind != KaguneKind.NISHIKI || v.deploy < 0.5f)) return;
        // A kakuja kick clip is drawn by the first-person body instead.
        if (nishikiKakuja && GhoulAnimations.nishikiKickFromEye(player)) return;
        // Time is motion age plus the partial tick, in the same tick units as each track's first
        // column.
        float t = v.motionAge + partial;
        float[][] keys;
        if (nishikiKakuja) {
            // A locally triggered kick takes precedence over the current motion.
            float localKick = KakujaHand.nishikiKickTime();
            // A non-negative local kick time replaces both the track and the clock; a negative
            // value means there is no local kick.
            if (localKick >= 0.0F) { keys = LEFT_FRONT; t = localKick; }
            else {
                keys = switch (v.motion) {
                    case ATTACK_2 -> LEFT_FRONT; case VIPER -> LEFT_FRONT;
                    case TREMOR -> LEFT_SWEEP; case IMPALE, SCORPION_CHARGE -> LEFT_STOMP;
                    default -> null;
                };
                // Offsets delay a track inside a longer motion. In VIPER, LEFT_FRONT starts at
                // motion tick 11.5 and, with its 9.5-tick length, ends at 21; before 11.5, t is
                // negative and nothing is drawn.
                if (v.motion == KaguneMotion.VIPER) t -= 11.5f;
                else if (v.motion == KaguneMotion.SCORPION_CHARGE) t -= 10.5f;
                else if (v.motion == KaguneMotion.IMPALE) t -= 2f;
                else if (v.motion == KaguneMotion.TREMOR) t -= 1f;
            }
        } else if (touka) {
            keys = switch (v.motion) {
                case ATTACK_2 -> FRONT;
                case THORNS, HARE -> REAP;
                case CRUSH -> AXE;
                default -> null;
            };
            // Hare starts the crescent 4 ticks in, while Thorns plays it from tick 0.
            if (v.motion == KaguneMotion.HARE) t -= 4f;
        } else {
            keys = track(v.motion);
        }
        // Missing tracks, times before the shift and finished tracks all return before the model
        // is touched, so OUT is read only after a true sample.
        if (keys == null || t < 0.0F || !sample(keys, t)) return;

        class_1007 renderer = (class_1007) mc.method_1561().method_3953(player);
        class_591<class_742> model = renderer.method_4038();
        // A Nishiki kakuja uses the second leg part and its layer, which suits the negative x
        // offsets of the left-leg tracks; other cases use the first.
        class_630 leg = nishikiKakuja ? model.field_3397 : model.field_3392;
        class_630 pants = nishikiKakuja ? model.field_3482 : model.field_3479;
        // Pose and visibility are saved because the model belongs to the player renderer.
        // Everything is restored at the end, so other drawing with this model is unaffected.
        class_5603 legPose = leg.method_32084();
        class_5603 pantsPose = pants.method_32084();
        boolean legShown = leg.field_3665;
        boolean pantsShown = pants.field_3665;
        // Pivot and angles are zeroed so the leg's placement comes only from the sampled
        // transform.
        leg.method_2851(0f, 0f, 0f);
        leg.method_33425(0f, 0f, 0f);
        pants.method_2851(0f, 0f, 0f);
        pants.method_33425(0f, 0f, 0f);
        // When MaskLayer reports the leg covered, both skin parts are hidden and only the mask
        // piece is drawn.
        boolean hideSkin = nishikiKakuja
                && MaskLayer.underLeftLeg(player);
        leg.field_3665 = !hideSkin;
        // The outer layer also follows the player's skin-part setting for that leg.
        pants.field_3665 = !hideSkin && player.method_7348(nishikiKakuja
                ? class_1664.field_7566 : class_1664.field_7565);

        class_2960 skin = player.method_52814().comp_1626();
        matrices.method_22903();
        // Translates by columns 4-6, then rotates by yaw (column 2, about Y), pitch (column 1,
        // about X) and roll (column 3, about Z). A final half turn about Z follows.
        matrices.method_46416(OUT[4], OUT[5], OUT[6]);
        matrices.method_22907(class_7833.field_40716.rotationDegrees(OUT[2]));
        matrices.method_22907(class_7833.field_40714.rotationDegrees(OUT[1]));
        matrices.method_22907(class_7833.field_40718.rotationDegrees(OUT[3]));
        matrices.method_22907(class_7833.field_40718.rotationDegrees(180f));
        // The leg and its outer layer use different render layers over the same skin texture.
        if (leg.field_3665) leg.method_22698(matrices, consumers.getBuffer(
                class_1921.method_23572(skin)), light, class_4608.field_21444);
        if (pants.field_3665) pants.method_22698(matrices, consumers.getBuffer(
                class_1921.method_23580(skin)), light, class_4608.field_21444);
        // Touka and kakuja get different MaskLayer pieces; a deployed Nishiki without kakuja gets
        // none.
        if (touka)
            MaskLayer.limbPiece(matrices, consumers, light,
                    player, leg, 5, true);
        else if (nishikiKakuja)
            MaskLayer.limbPiece(matrices, consumers, light,
                    player, leg, 6, false);
        matrices.method_22909();
        leg.method_32085(legPose);
        pants.method_32085(pantsPose);
        leg.field_3665 = legShown; pants.field_3665 = pantsShown;
    }
}
