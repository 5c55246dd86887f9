package com.bratavo.client.mask;

import com.bratavo.BrataVo;
import com.bratavo.client.Perf;
import com.bratavo.client.anim.GhoulAnimations;
import com.bratavo.client.anim.Joints;
import com.bratavo.client.kagune.ClientKagune;
import com.bratavo.client.kagune.KaguneGpu;
import com.bratavo.client.kagune.KagunePlain;
import com.bratavo.client.kagune.KaguneRig;
import com.bratavo.client.kagune.KaguneVisual;
import com.bratavo.client.kagune.KakujaDeform;
import com.bratavo.client.kagune.KakujaHand;
import com.bratavo.client.kagune.ShaderPacks;
import com.bratavo.ghoul.KaguneKind;
import com.bratavo.ghoul.KaguneMotion;
import com.bratavo.ghoul.YamoriExtend;
import com.bratavo.item.MaskItem;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_1304;
import net.minecraft.class_1799;
import net.minecraft.class_1921;
import net.minecraft.class_2960;
import net.minecraft.class_310;
import net.minecraft.class_3532;
import net.minecraft.class_3883;
import net.minecraft.class_3887;
import net.minecraft.class_4587;
import net.minecraft.class_4597;
import net.minecraft.class_4608;
import net.minecraft.class_5603;
import net.minecraft.class_591;
import net.minecraft.class_630;
import net.minecraft.class_742;
import net.minecraft.class_7833;
import net.minecraft.class_7923;
import net.minecraft.class_8685;
import net.minecraft.class_922;

import org.joml.Matrix4f;
import org.joml.Quaternionf;
import org.joml.Vector3f;

/** Draws the worn mask and the growing kakuja pieces over the player model. */
@Environment(EnvType.CLIENT)
public class MaskLayer extends class_3887<class_742, class_591<class_742>> {
    /** Head growth past which the worn mask is no longer drawn. */
    private static final float MASK_COVERED = 0.35F;

    /**
     * The one deform description shared by every piece and entry point; each path overwrites the
     * fields it needs before draw(), and fields a path leaves alone keep the value from the
     * previous use.
     */
    private static final KakujaDeform DEFORM = new KakujaDeform();
    /** Height the Yamori head piece is locked to. */
    private static final float HELMET_LOCK_Y = -0.02F;
    /**
     * Posed transform per joint slot in block units: 1 body, 2 head, 3 right arm, then the left
     * arm and two legs in the order of the joints array; slot 0 is not filled by method_4199.
     */
    private static final Matrix4f[] CURRENT = new Matrix4f[7];
    /**
     * Initial transform per slot, with no scale, used with CURRENT to measure each bone's change
     * from rest.
     */
    private static final Matrix4f[] REST    = new Matrix4f[7];
    /**
     * Inverse of the owning bone's transform; look() also uses it to turn the sway vector into the
     * owner's space.
     */
    private static final Matrix4f OWN_INVERSE = new Matrix4f();
    private static final Vector3f TIP   = new Vector3f();
    private static final Quaternionf TURN = new Quaternionf();

    static {
        // Fills both arrays once, so later calls only overwrite matrices and never allocate.
        for (int i = 0; i < 7; i++) {
            CURRENT[i] = new Matrix4f();
            REST[i] = new Matrix4f();
        }
    }

    /**
     * Draws the mask's cubes, chosen by the worn item's registry path.
     */
    private final MaskCubes cubes = new MaskCubes();
    /** Share of the arm pitch kept when it swings forward. */
    private static final float CALM_FORE = 0.30F;
    /** Share of the arm pitch kept when it swings back. */
    private static final float CALM_BACK = 0.12F;
    /** Head yaw limit while Yamori's head piece is grown. */
    private static final float SEAT_YAW = 0.61F;

    /** Head pitch limits up and down while Yamori's head piece is grown. */
    private static final float SEAT_UP = 0.50F;
    private static final float SEAT_DOWN = 0.42F;
    /** Largest sway of Yamori's head piece. */
    private static final float SEAT_SWAY = 0.20F;

    /* First-person arm scales. */
    private static final float FP_THICK = 1.00F;
    private static final float FP_LONG  = 1.08F;
    private static final float FP_WIDE  = 0.82F;
    private static final float TK_FP_SCALE = 0.96F;
    private static final float FP_CLAW  = 1.12F;
    /**
     * 10/16 = 0.625 block, the height firstPersonArm scales the Nishiki claw about, so the claw
     * grows around the fist and not the shoulder.
     */
    private static final float CLAW_FIST_Y = 10.0F / 16.0F;
    /** Head growth past which Yamori's flesh head replaces the vanilla head. */
    private static final float HELMET_OVER = 0.30F;

    /** Debug: skip the first-person kakuja arm. */
    public static boolean debugNoFpArm = false;

    /** Debug: piece index left undrawn, -1 for none. */
    public static int debugSkipPiece = -1;

    /* Reused bone matrices handed to the deform. */
    private static final Matrix4f[] BONES = new Matrix4f[7];

    /**
     * Receives the inverse of a REST matrix so REST itself is left unchanged.
     */
    private static final Matrix4f SCRATCH = new Matrix4f();

    /**
     * The parent supplies the player model that method_17165 returns during rendering.
     */
    public MaskLayer(class_3883<class_742, class_591<class_742>> parent) {
        super(parent);
    }

    /**
     * Draws the mask first, then every grown kakuja piece relative to the bone that owns it; every
     * push of the pose is matched by a pop, so the caller's pose is unchanged afterwards.
     */
    @Override
    public void method_4199(class_4587 pose, class_4597 buffers, int light, class_742 player,
                       float limbSwing, float limbSwingAmount, float partialTick,
                       float ageInTicks, float netHeadYaw, float headPitch) {
        // The item in the head equipment slot; it only counts as a mask when it is a MaskItem.
        class_1799 worn = player.method_6118(class_1304.field_6169);
        KaguneVisual visual = ClientKagune.get(player.method_5628());
        // A null state means no kakuja, and then nothing past the mask is drawn.
        KakujaMotion.State state = KakujaMotion.update(player, visual, partialTick);
        /* Mask strength is refreshed even for invisible players. */
        MaskModels.strength(visual, partialTick);
        // Returns only after the motion and mask strength were stepped, so both keep time while
        // the player is invisible.
        if (player.method_5767()) return;

        int overlay = class_922.method_23622(player, 0.0F);
        // Without a state the head growth counts as 0, so a worn mask is always drawn then.
        float head = state != null ? state.progress[0] : 0;
        // Example: head growth 0.20 is below 0.35, so the mask is drawn; at 0.50 the grown head
        // piece has taken its place.
        if (worn.method_7909() instanceof MaskItem && head < MASK_COVERED) {
            pose.method_22903();
            // Moves the pose onto the head part so the mask cubes follow the head's turn.
            this.method_17165().field_3398.method_22703(pose);
            cubes.draw(class_7923.field_41178.method_10221(worn.method_7909()).method_12832(), pose, buffers,
                    light, overlay);
            pose.method_22909();
        }

        if (state == null) return;
        class_591<class_742> model = this.method_17165();

        // Slot order matches CURRENT, REST and the owner numbers below; slot 0 is null and the
        // loop starts at 1.
        class_630[] joints = {null, model.field_3391, model.field_3398, model.field_3401,
                model.field_27433, model.field_3392, model.field_3397};
        // Snapshots every joint after the model was posed, so the bone matrices match what the
        // vanilla model draws this frame.
        for (int i = 1; i < joints.length; i++) {
            current(joints[i], CURRENT[i]);
            rest(joints[i], REST[i]);
        }
        /* Undo the head's own scale. */
        CURRENT[2].scale(1.0F / model.field_3398.field_37938, 1.0F / model.field_3398.field_37939,
                1.0F / model.field_3398.field_37940);
        /* Hand the motion the tip of the right arm. */
        if (state.progress[3] > 0) {
            // The point 1.20 blocks along the arm's local y and 1/16 block across x, moved into
            // model space and handed to the motion as the arm's tip.
            KakujaMotion.arm(state, CURRENT[3].transformPosition(TIP.set(-0.0625F, 1.20F, 0.0F)));
        }

        /* Flesh drawn under a shell that is still forming. */
        if (!ShaderPacks.shadowPass()) {
            if (state.kind == KaguneKind.NISHIKI) {
                if (underShell(state, 3)) {
                    // Shortens the flesh arm to 0.68 of its height and sets the scale back to 1.0
                    // right after, so the vanilla arm keeps full length.
                    model.field_3401.field_37939 = 0.68F;
                    flesh(model.field_3401, pose, buffers, light, overlay);
                    model.field_3401.field_37939 = 1.0F;
                }
                if (underShell(state, 6)) flesh(model.field_3397, pose, buffers, light, overlay);
                if (underShell(state, 5)) flesh(model.field_3392, pose, buffers, light, overlay);
            } else if (state.kind == KaguneKind.YAMORI) {
                if (underShell(state, 3)) {
                    // Saves the arm's pivot height and scales, lowers it 2 pixels and halves it
                    // for the flesh, then restores the exact saved values.
                    float y = model.field_3401.field_3656, sx = model.field_3401.field_37938, sy = model.field_3401.field_37939, sz = model.field_3401.field_37940;
                    model.field_3401.field_3656 -= 2.0F; model.field_3401.field_37939 = model.field_3401.field_37938 = model.field_3401.field_37940 = 0.5F;
                    flesh(model.field_3401, pose, buffers, light, overlay, YAMORI_FLESH, false);
                    model.field_3401.field_3656 = y; model.field_3401.field_37938 = sx; model.field_3401.field_37939 = sy; model.field_3401.field_37940 = sz;
                }

                // Once the Yamori head piece has covered the head, a narrower flesh head (0.80
                // wide, 0.76 tall) is drawn under it and the scales go back to 1.0.
                if (helmetOver(state)) {
                    model.field_3398.field_37940 = model.field_3398.field_37938 = 0.80F; model.field_3398.field_37939 = 0.76F;
                    flesh(model.field_3398, pose, buffers, light, overlay, YAMORI_FLESH, false);
                    model.field_3398.field_37938 = model.field_3398.field_37940 = model.field_3398.field_37939 = 1.0F;
                }
            }
        }

        // Only the local player is drawn with hero set; it is cleared after the loop.
        KaguneGpu.hero = player == class_310.method_1551().field_1724;
        int colour = state.kind.glowColor();
        // Read once per frame; look() hands them to the deform only for Yamori pieces owned by the
        // right arm.
        fingersNow = KakujaHand.fingers(player, partialTick);
        elbowNow = GhoulAnimations.elbow(player, partialTick);
        // True only when piece 2's shape is available and fully grown, e.g. progress 0.999 or
        // more; then piece 1 is skipped below.
        boolean wholeOver = KaguneGpu.nearTriangles(state.model(2)) >= 0
                && state.progress[2] >= 0.999F;
        // Pieces with zero growth or whose shape nearTriangles reports negative are skipped.
        for (int index = 0; index < KakujaMotion.PIECES.length; index++) {
            float grown = state.progress[index];
            if (grown <= 0) continue;
            String shape = state.model(index);
            if (KaguneGpu.nearTriangles(shape) < 0) continue;
            /* A fully grown piece 2 replaces the chest piece. */
            if (index == 1 && wholeOver) continue;
            if (index == debugSkipPiece) continue;

            /* The bone each piece follows. */
            int owner = switch (index) {
                case 0 -> 2;
                case 3 -> 3;
                case 4 -> 4;
                case 5 -> 5;
                case 6 -> 6;
                default -> 1;
            };
            // Must run before the clips below, since it clears the bones and sets knee to 0 that
            // they then fill in.
            look(player, state, grown, colour, owner, joints[owner]);
            // Only leg-owned pieces get a knee pitch; set after look() because look() zeroes it.
            if (owner >= 5) DEFORM.knee = knee(joints[owner]);
            // Chest piece 1 gets per-kind clip bones on top of the joint bones.
            if (state.kind == KaguneKind.RIZE && index == 1) {
                RizeKakujaClips.fill(DEFORM, player, state, visual, partialTick, false);
            }
            if (state.kind == KaguneKind.TOUKA && index == 1) {
                // Touka's clips receive bone 4 as look() just built it; the cap is set only when
                // the clip fill succeeds.
                ToukaKakujaClips.carry(DEFORM.bones[4]);
                if (ToukaKakujaClips.fill(DEFORM.rizeBones, player, state, visual, partialTick, false)) {
                    DEFORM.touka = ToukaKakujaClips.pose();
                    DEFORM.armCap = 0.35F;
                }
            }
            if (state.kind == KaguneKind.AYATO && index == 1) {
                AyatoKakujaClips.fill(DEFORM, player, state, visual, partialTick, false);
                // Passes the right arm's lower-joint pitch, or 0 when the arm has none.
                DEFORM.forearm = knee(model.field_3401);
            }

            pose.method_22903();
            if (index == 3 && state.kind == KaguneKind.YAMORI) {
                /* Lower the piece by one pixel along the body's turned axis. */
                Vector3f seat = new Quaternionf()
                        .rotationZYX(model.field_3391.field_3674, model.field_3391.field_3675, model.field_3391.field_3654)
                        .transform(new Vector3f(0, -0.0625F, 0));
                pose.method_46416(seat.x, seat.y, seat.z);
            }
            // Applies the owner's pivot, rotation and scale to the pose, matching CURRENT for that
            // slot.
            joints[owner].method_22703(pose);
            // Undoes the head's scale, as was done to CURRENT[2], so head pieces keep their size
            // when the head part is scaled.
            if (owner == 2) pose.method_22905(1.0F / model.field_3398.field_37938, 1.0F / model.field_3398.field_37939, 1.0F / model.field_3398.field_37940);
            // Narrows some arm pieces for slim skins.
            fitArm(pose, player, state.kind, index);
            if (index == 3 && state.kind == KaguneKind.YAMORI) {
                pose.method_22905(0.90F, 0.93F, 0.90F);
                pose.method_22905(1.0F, 1.0F, 1.0F);
            }
            if (index == 4 && state.kind == KaguneKind.YAMORI) {
                // Moves to the band's pivot (x 0.064, y 0.143 - 0.055 = 0.088), tilts 0.24 rad,
                // flattens the piece to 0.55 height and 0.95 width, then moves back by (-0.064,
                // -0.143).
                pose.method_46416(0.064F, BAND_CY - BAND_LIFT, 0);
                pose.method_22907(class_7833.field_40714.rotation(0.24F));
                pose.method_22905(0.95F, 0.55F, 0.95F);
                pose.method_46416(-0.064F, -0.143F, 0);
            }
            if (index == 6 && state.kind == KaguneKind.NISHIKI) pose.method_22905(1.0F, 1.0F, 1.0F);
            if (index == 3) {
                // Example: swell 1.2 with extend 1.0 stretches y by 1.2 and scales x and z by 1.2
                // times girth(1.0).
                float swell = KakujaHand.swell(player, partialTick);
                float v = KakujaHand.extend(player, partialTick);
                /* Girth is coupled to the extension. */
                float g = swell * YamoriExtend.girth(v); pose.method_22905(g, swell * v, g);
            }
            // Draws with DEFORM as look() and the clips left it.
            draw(pose, buffers, light, overlay, shape, colour);

            if (state.kind == KaguneKind.RIZE && index == 1) {
                // The held weapon uses the same clip bones that the Rize fill wrote.
                RizeKakujaClips.drawHeld(pose, buffers, light, player, DEFORM.rizeBones);
            }
            pose.method_22909();
        }
        KaguneGpu.hero = false;
    }

    /** Damps the right arm's pitch while Yamori's arm piece is grown, unless the arm is swinging. */
    public static void calmArm(class_742 player, class_591<?> model) {
        // Peeks, so the motion is not stepped here.
        KakujaMotion.State state = KakujaMotion.peek(player);
        if (state == null || state.kind != KaguneKind.YAMORI || state.progress[3] <= 0) return;
        // A swinging hand leaves the arm pitch untouched.
        if (model.field_3447 > 0) return;
        float pitch = model.field_3401.field_3654;
        // Example: pitch 1.0 (positive) keeps 0.12 of it, 0.12; pitch -1.0 keeps 0.30 of it,
        // -0.30; massPitch is then added to either.
        model.field_3401.field_3654 = pitch * (pitch > 0 ? CALM_BACK : CALM_FORE)
                + state.massPitch();
        // Adds the lift to the arm's roll after the damping.
        model.field_3401.field_3674 += state.massLift();
    }

    /** Clamps the head's rotation while Yamori's head piece is grown. */
    public static void seat(class_742 player, class_591<?> model) {
        KakujaMotion.State state = KakujaMotion.peek(player);
        if (state == null || state.kind != KaguneKind.YAMORI || state.progress[0] <= 0) return;
        // Yaw is held to ±0.61 rad, pitch to between -0.50 and 0.42 rad.
        model.field_3398.field_3675 = class_3532.method_15363(model.field_3398.field_3675, -SEAT_YAW, SEAT_YAW);
        model.field_3398.field_3654 = class_3532.method_15363(model.field_3398.field_3654, -SEAT_UP, SEAT_DOWN);
        // The hat copies the clamped head transform so it stays on the head.
        model.field_3394.method_17138(model.field_3398);
    }

    private static boolean helmetOver(KakujaMotion.State state) {
        // True only for Yamori with head growth above 0.30 and a head shape that nearTriangles
        // does not report negative.
        return state.kind == KaguneKind.YAMORI && state.progress[0] > HELMET_OVER
                && KaguneGpu.nearTriangles(state.model(0)) >= 0;
    }

    /**
     * Hides the vanilla parts that a grown shell covers. Head and hat scales are reset first.
     */
    public static void hideUnder(class_742 player, class_591<class_742> model) {
        // The scales are reset before any early return, so a scale changed while drawing never
        // carries into the next frame, even for invisible players or those without a kakuja.
        model.field_3398.field_37938 = model.field_3398.field_37939 = model.field_3398.field_37940 = 1.0F;
        model.field_3394.field_37938 = model.field_3394.field_37939 = model.field_3394.field_37940 = 1.0F;
        KakujaMotion.State state = KakujaMotion.peek(player);
        if (state == null || player.method_5767()) return;
        // A covered head hides both head and hat; a covered right arm hides the arm and its
        // sleeve.
        if (helmetOver(state)) { model.field_3398.field_3665 = false; model.field_3394.field_3665 = false; }
        if (underShell(state, 3)) { model.field_3401.field_3665 = false; model.field_3486.field_3665 = false; }
        if (state.kind == KaguneKind.NISHIKI && underShell(state, 6)) { model.field_3397.field_3665 = false; model.field_3482.field_3665 = false; }
        if (state.kind == KaguneKind.NISHIKI && underShell(state, 5)) { model.field_3392.field_3665 = false; model.field_3479.field_3665 = false; }
        // Every kind but Touka hides the hat once head growth passes 0.6 and its shape is
        // available.
        if (state.kind != KaguneKind.TOUKA && state.progress[0] > 0.6F && KaguneGpu.nearTriangles(state.model(0)) >= 0) {
            model.field_3394.field_3665 = false;
        }
        // Chest growth past 0.6 with an available shape hides field_3483.
        if (state.progress[1] > 0.6F && KaguneGpu.nearTriangles(state.model(1)) >= 0) model.field_3483.field_3665 = false;
    }

    /** Whether the given arm carries a grown kakuja piece. */
    public static boolean kakujaArm(class_742 player, boolean right) {
        if (player.method_5767()) return false;
        // Reads the state without stepping it.
        KakujaMotion.State state = KakujaMotion.current(player, ClientKagune.get(player.method_5628()), 0.0F);
        // Piece 3 is the right arm, piece 4 the left.
        int index = right ? 3 : 4;
        return state != null && state.progress[index] > 0 && KaguneGpu.nearTriangles(state.model(index)) >= 0;
    }

    /** Draws the kakuja piece on a first-person arm. */
    public static void firstPersonArm(class_4587 pose, class_4597 buffers, int light, class_742 player,
                                      class_630 arm, boolean right) {
        // Uses partial tick 1.0, as first-person drawing has no separate frame tick here.
        KaguneVisual visual = ClientKagune.get(player.method_5628());
        fingersNow = KakujaHand.fingers(player, KakujaHand.partial);
        KakujaMotion.State state = KakujaMotion.update(player, visual, 1.0F);
        MaskModels.strength(visual, 1.0F);
        int index = right ? 3 : 4;
        if (debugNoFpArm || state == null || player.method_5767() || state.progress[index] <= 0) return;
        String shape = state.model(index);
        if (KaguneGpu.nearTriangles(shape) < 0) return;
        int colour = state.kind.glowColor();
        // The arm's own transform goes into CURRENT[3]; look() is called with owner -1 and so
        // inverts this arm transform instead of building bones.
        current(arm, CURRENT[3]);
        look(player, state, state.progress[index], colour, -1, arm);
        // Set after look(), which zeroes fingers and elbow when no owner slot is given.
        if (right && state.kind == KaguneKind.YAMORI) {
            DEFORM.fingers = fingersNow;
            DEFORM.elbow = KakujaHand.fpElbow();
        } else if (right && state.kind == KaguneKind.NISHIKI) {
            DEFORM.clawOpen = KakujaHand.nishikiClawOpen(player, KakujaHand.partial);
        }

        KaguneGpu.hero = true;
        KaguneGpu.firstPerson = true;
        if (right && state.kind == KaguneKind.YAMORI && underShell(state, index)) {
            boolean shown = arm.field_3665; arm.field_3665 = true;
            // The flesh arm is forced visible and thinned to 0.45 on x and z, then scale and
            // visibility go back to 1.0 and the saved value.
            arm.field_37940 = arm.field_37938 = 0.45F;
            class_2960 skin = fleshTexture(YAMORI_FLESH);
            // With a proper flesh texture the tint is -1; on plain white the Yamori flesh colour
            // tints it.
            arm.method_22699(pose, buffers.getBuffer(class_1921.method_23572(skin)), light,
                    class_4608.field_21444, skin == KagunePlain.WHITE ? YAMORI_FLESH : -1);
            arm.field_37940 = arm.field_37938 = 1.0F; arm.field_3665 = shown;
        }
        if (right && state.kind == KaguneKind.NISHIKI && underShell(state, index)) {
            boolean shown = arm.field_3665; arm.field_3665 = true;
            // Nishiki's flesh arm is thinned less, to 0.94, and always uses its arm texture.
            arm.field_37940 = arm.field_37938 = 0.94F;
            arm.method_22699(pose, buffers.getBuffer(class_1921.method_23572(FLESH_NISHIKI_ARM_TEX)), light,
                    class_4608.field_21444, -1);
            arm.field_37940 = arm.field_37938 = 1.0F; arm.field_3665 = shown;
        }
        pose.method_22903();
        // Places the piece on the first-person arm.
        arm.method_22703(pose);
        fitArm(pose, player, state.kind, index);
        if (!right && state.kind == KaguneKind.TOUKA) pose.method_22905(TK_FP_SCALE, TK_FP_SCALE, TK_FP_SCALE);
        if (right) {
            boolean claw = state.kind == KaguneKind.NISHIKI;
            if (claw) pose.method_46416(-0.03F, 0.22F, -0.04F);
            /* Scale about the fist for the claw, about the shoulder otherwise. */
            float pivotY = claw ? CLAW_FIST_Y : 0.0F;
            pose.method_46416(-0.0625F, pivotY, 0);
            pose.method_22905(claw ? FP_CLAW : FP_WIDE, claw ? FP_CLAW : FP_LONG, claw ? FP_CLAW : FP_THICK);
            pose.method_46416(0.0625F, -pivotY, 0);
            float swell = KakujaHand.swell(player, KakujaHand.partial);
            // Keeps 65% of the swell, e.g. swell 1.4 gives 1 + 0.4 × 0.65 = 1.26.
            float fpSwell = 1.0F + (swell - 1.0F) * 0.65F;
            if (swell > 1.01F) {
                // The shift grows with the swell: at 1.4 it is (0.012, -0.008, -0.024).
                pose.method_46416(0.03F * (swell - 1.0F), -0.02F * (swell - 1.0F), -0.06F * (swell - 1.0F));
            }
            pose.method_22905(fpSwell, fpSwell, fpSwell);
            // Keeps 55% of the extension, e.g. extend 2.0 gives 1.55, and girth follows from that
            // value.
            float fpExt = 1.0F + (KakujaHand.extend(player, KakujaHand.partial) - 1.0F) * 0.55F;
            float fpGirth = YamoriExtend.girth(fpExt);
            pose.method_22905(fpGirth, fpExt, fpGirth);
            if (state.kind == KaguneKind.YAMORI) {
                // Yamori's arm gets one more uniform scale from fpScaleTest.
                float t = KakujaHand.fpScaleTest;
                pose.method_22905(t, t, t);
            }
        }
        // Drawn with the default overlay, not the hurt overlay of the third-person layer.
        draw(pose, buffers, light, class_4608.field_21444, shape, colour);
        pose.method_22909();
        // Both flags are cleared so later draws are not treated as first-person.
        KaguneGpu.hero = false;
        KaguneGpu.firstPerson = false;
    }

    /** Flesh colour of Nishiki. */
    public static final int FLESH = -15853538;
    /** Flesh colour of Yamori. */
    public static final int YAMORI_FLESH = -14021356;

    private static final class_2960 FLESH_YAMORI_TEX = BrataVo.id("textures/entity/kakuja/flesh_yamori.png");
    private static final class_2960 FLESH_NISHIKI_ARM_TEX = BrataVo.id("textures/entity/kakuja/flesh_nishiki_arm.png");
    private static final class_2960 FLESH_NISHIKI_TEX = BrataVo.id("textures/entity/kakuja/flesh_nishiki.png");

    /** Texture for a flesh colour; other colours are drawn tinted on plain white. */
    public static class_2960 fleshTexture(int colour) {
        // Example: YAMORI_FLESH gives the Yamori texture, FLESH the Nishiki one, and any other
        // colour plain white that callers tint.
        return colour == YAMORI_FLESH ? FLESH_YAMORI_TEX
                : colour == FLESH ? FLESH_NISHIKI_TEX
                : KagunePlain.WHITE;
    }

    /**
     * Flesh of a given colour, thinned on x and z.
     */
    public static void flesh(class_630 part, class_4587 pose, class_4597 buffers, int light, int overlay, int colour) {
        flesh(part, pose, buffers, light, overlay, colour, true);
    }

    /** Draws a part as flesh, shown even if hidden, and thinned when {@code over} is set. */
    public static void flesh(class_630 part, class_4587 pose, class_4597 buffers, int light, int overlay, int colour, boolean over) {
        // Visibility is saved and forced on so a part hidden by hideUnder still draws as flesh,
        // then restored.
        boolean shown = part.field_3665;
        part.field_3665 = true;
        if (over) thin(part, true);
        class_2960 skin = fleshTexture(colour);
        // A textured flesh is drawn untinted (-1); plain white takes the colour as tint.
        int argb = (skin == KagunePlain.WHITE) ? colour : -1;
        part.method_22699(pose, buffers.getBuffer(class_1921.method_23572(skin)), light, overlay, argb);
        if (over) thin(part, false);
        part.field_3665 = shown;
    }

    /**
     * Nishiki flesh, thinned; the literal equals FLESH.
     */
    public static void flesh(class_630 part, class_4587 pose, class_4597 buffers, int light, int overlay) {
        flesh(part, pose, buffers, light, overlay, -15853538, true);
    }

    public static final float YAMORI_SHOULDER_RAISE = 1.0F;
    public static final float YAMORI_ARM_GIRTH = 0.90F, YAMORI_ARM_LENGTH = 0.93F;
    /* Band fitted to Yamori's left arm piece. */
    private static final float BAND_CX = 0.064F, BAND_CY = -0.057F + 0.200F, BAND_GIRTH = 0.95F, BAND_HEIGHT = 0.55F;
    /**
     * Sums to 0.055, which lowers the band pivot from 0.143 to 0.088.
     */
    private static final float BAND_LIFT = 0.002F + 0.024F + 0.001F + 0.028F;
    private static final float BAND_TILT = 0.24F;

    /**
     * Written by method_4199 and firstPersonArm and read by look() for Yamori right-arm pieces.
     */
    private static float fingersNow, elbowNow;

    public static final float YAMORI_TEST = 1.0F;

    /** Collapses a bone to a point. */
    private static final Matrix4f NO_ARM = new Matrix4f().scaling(0.0F);

    /** Draws one kakuja piece on a lone limb, drawn like the first-person arm. */
    public static void limbPiece(class_4587 pose, class_4597 buffers, int light,
                                 class_742 player, class_630 part, int index, boolean owner) {
        // A pose stack already placed by the caller is used; the part's own transform is applied
        // below.
        KaguneVisual visual = ClientKagune.get(player.method_5628());
        /* Only step the motion when asked to; otherwise read its current state. */
        KakujaMotion.State state = owner ? KakujaMotion.update(player, visual, 1.0F)
                : KakujaMotion.current(player, visual, 0.0F);
        // Nothing is drawn without a state or with zero growth on this piece.
        if (state == null || state.progress[index] <= 0) return;
        String shape = state.model(index);
        if (KaguneGpu.nearTriangles(shape) < 0) return;
        MaskModels.strength(visual, 1.0F);

        // As in firstPersonArm, look() is given owner -1 and inverts this part's transform.
        current(part, CURRENT[3]);
        look(player, state, state.progress[index], state.kind.glowColor(), -1, part);
        // Set after look(), which resets knee to 0.
        if (index == 6 || index == 5) DEFORM.knee = knee(part);

        boolean yamori = state.kind == KaguneKind.YAMORI;
        float partialTick = KakujaHand.partial;
        if (yamori && index == 3) {
            // Set after look(), which zeroes them when no owner slot is given.
            DEFORM.fingers = KakujaHand.fingers(player, partialTick);
            DEFORM.elbow = GhoulAnimations.elbow(player, partialTick);
        }

        KaguneGpu.hero = true;
        KaguneGpu.firstPerson = true;
        // Nishiki legs under their shell get thinned flesh first, with visibility restored
        // afterwards.
        if ((index == 6 || index == 5) && state.kind == KaguneKind.NISHIKI && underShell(state, index)) {
            boolean shown = part.field_3665; part.field_3665 = true;
            thin(part, true);
            class_2960 skin = fleshTexture(FLESH);
            part.method_22699(pose, buffers.getBuffer(class_1921.method_23572(skin)), light,
                    class_4608.field_21444, skin == KagunePlain.WHITE ? FLESH : -1);
            thin(part, false); part.field_3665 = shown;
        }
        pose.method_22903();
        // The part transform must be applied before fitArm and the Yamori scales, which work in
        // the part's space.
        part.method_22703(pose);
        if (index == 6 && state.kind == KaguneKind.NISHIKI) pose.method_22905(1.0F, 1.0F, 1.0F);
        fitArm(pose, player, state.kind, index);
        if (yamori && index == 3) {
            pose.method_22905(0.90F, 0.93F, 0.90F);
            float swell = KakujaHand.swell(player, partialTick);
            float v = KakujaHand.extend(player, partialTick);
            float g = swell * YamoriExtend.girth(v);
            pose.method_22905(g, swell * v, g);
        }
        if (yamori && index == 4) {
            // Same band fit as in method_4199: pivot (0.064, 0.088), tilt 0.24 rad, flatten, move
            // back.
            pose.method_46416(0.064F, BAND_CY - BAND_LIFT, 0);
            pose.method_22907(class_7833.field_40714.rotation(0.24F));
            pose.method_22905(0.95F, 0.55F, 0.95F);
            pose.method_46416(-0.064F, -0.143F, 0);
        }
        draw(pose, buffers, light, class_4608.field_21444, shape, state.kind.glowColor());
        pose.method_22909();
        KaguneGpu.hero = false;
        KaguneGpu.firstPerson = false;
    }

    /** Pitch of the limb's lower joint, 0 without one. */
    static float knee(class_630 leg) {
        // No lower joint gives 0, so unjointed limbs pass no bend.
        class_630 shin = Joints.lower(leg);
        return shin == null ? 0 : shin.field_3654;
    }

    /** Whether Nishiki's left leg is under its shell. */
    public static boolean underLeftLeg(class_742 player) {
        KakujaMotion.State state = KakujaMotion.peek(player);
        // False without a state, for kinds other than Nishiki, or while piece 6 is not under its
        // shell.
        return state != null && state.kind == KaguneKind.NISHIKI && underShell(state, 6);
    }

    /**
     * Fills DEFORM for one piece. With an owning bone, every other bone is handed over as
     * {@code inv(B_own) * B_j * inv(R_j) * R_own}; without one, the part's own transform is inverted.
     */
    private static void look(class_742 player, KakujaMotion.State state, float progress,
                             int colour, int own, class_630 part) {
        // Each call starts from cleared bones and a zero knee; callers set knee after this.
        DEFORM.clearBones();
        DEFORM.knee = 0;
        if (own > 0) {
            // Example: at rest each B_j equals R_j, so inv(R_own)·R_j·inv(R_j)·R_own reduces to
            // identity and only posed changes reach the deform.
            CURRENT[own].invert(OWN_INVERSE);
            for (int j = 1; j < 7; j++) if (j != own) {
                // Reuses one matrix per slot instead of allocating per frame.
                Matrix4f b = boneMatrix(j);
                b.set(OWN_INVERSE).mul(CURRENT[j]);
                b.mul(REST[j].invert(SCRATCH)).mul(REST[own]);
                DEFORM.bones[j] = b;
            }
            /* Slim skins have narrower arms. */
            if (own == 1 && state.kind == KaguneKind.RIZE && player != null
                    && player.method_52814().comp_1629() == class_8685.class_7920.field_41122) {
                // On slim skins bone 4 is narrowed to 0.75 on x about x = 0.25, which stays fixed:
                // 0.25 → 0.25 - 0.25, × 0.75, + 0.25 = 0.25.
                DEFORM.bones[4].translate(0.25F, 0, 0).scale(0.75F, 1, 1).translate(-0.25F, 0, 0);
            }
            if (own == 1 && state.kind == KaguneKind.AYATO && player != null
                    && player.method_52814().comp_1629() == class_8685.class_7920.field_41122) {
                // Mirrors the Rize fix on bone 3, about x = -0.25.
                DEFORM.bones[3].translate(-0.25F, 0, 0).scale(0.75F, 1, 1).translate(0.25F, 0, 0);
            }
        } else {
            // Without an owner slot the part's own transform is inverted in place, so the sway
            // below is taken into the part's space.
            current(part, OWN_INVERSE);
            OWN_INVERSE.invert();
        }
        DEFORM.progress = progress;
        // Nishiki gets the narrower band 0.12; every other kind 0.22.
        DEFORM.band = state.kind == KaguneKind.NISHIKI ? 0.12F : 0.22F;
        // NaN means no lock; only Yamori's head piece is held at HELMET_LOCK_Y.
        DEFORM.lockY = own == 2 && state.kind == KaguneKind.YAMORI ? HELMET_LOCK_Y : Float.NaN;
        /* Sway in the owner's space. */
        OWN_INVERSE.transformDirection(state.sway, DEFORM.sway);
        // Example: a sway of length 0.3 on Yamori's head piece is cut to length 0.20 with its
        // direction kept.
        if (own == 2 && state.kind == KaguneKind.YAMORI && DEFORM.sway.length() > SEAT_SWAY) DEFORM.sway.normalize(SEAT_SWAY);
        DEFORM.breath = state.breath;
        DEFORM.flare = state.flare;
        DEFORM.clawOpen = state.clawOpen;
        DEFORM.fingers = own == 3 && state.kind == KaguneKind.YAMORI ? fingersNow : 0;
        DEFORM.elbow = own == 3 && state.kind == KaguneKind.YAMORI ? elbowNow : 0;
        // Runs after the shared fields are set, so the motion's fill can override any of them.
        KakujaMotion.fill(DEFORM, state, own);
        /* A swelling or extending Yamori arm shows fresh growth. */
        if (own == 3 && state.kind == KaguneKind.YAMORI && player != null) {
            // Example: swell 1.3 and extend 1.1 give extra 0.3, so fresh is at least 0.255 and
            // ripple at least 0.165; extra 1.0 caps them at 0.85 and 0.45.
            float extra = Math.max(0, Math.max(KakujaHand.swell(player, 0.5F),
                    KakujaHand.extend(player, 0.5F)) - 1);
            if (extra > 0.02F) {
                DEFORM.fresh = Math.max(DEFORM.fresh, class_3532.method_15363(extra * 0.85F, 0, 0.85F));
                DEFORM.ripple = Math.max(DEFORM.ripple, class_3532.method_15363(extra * 0.55F, 0, 0.45F));
            }
        }
        // Nishiki's front colour is fixed here and ignores the caller's colour.
        DEFORM.time = state.time;
        if (state.kind == KaguneKind.NISHIKI) colour = 0xAB2834;
        // Splits 0xRRGGBB into 0..1 channels, e.g. 0xFF8000 gives 1.0, about 0.502 and 0.0.
        DEFORM.frontR = ((colour >> 16) & 0xFF) / 255F;
        DEFORM.frontG = ((colour >> 8) & 0xFF) / 255F;
        DEFORM.frontB = (colour & 0xFF) / 255F;
    }

    private static Matrix4f boneMatrix(int slot) {
        // Allocates a slot's matrix on first use and returns the same one afterwards.
        return BONES[slot] != null ? BONES[slot] : (BONES[slot] = new Matrix4f());
    }

    /** The part's posed transform, written into {@code out}. */
    private static void current(class_630 part, Matrix4f out) {
        // translation() overwrites out, so no earlier value leaks in; pivots are in pixels and
        // divided by 16 for blocks.
        out.translation(part.field_3657 / 16, part.field_3656 / 16, part.field_3655 / 16);
        // ZYX order with roll, yaw, pitch; rotation and scale are only applied when they differ
        // from identity.
        if (part.field_3654 != 0 || part.field_3675 != 0 || part.field_3674 != 0) out.rotate(TURN.rotationZYX(part.field_3674, part.field_3675, part.field_3654));
        if (part.field_37938 != 1 || part.field_37939 != 1 || part.field_37940 != 1) out.scale(part.field_37938, part.field_37939, part.field_37940);
    }

    /** The part's initial pose in the same units. */
    private static void rest(class_630 part, Matrix4f out) {
        // Rest poses carry no scale, so REST holds translation and rotation only.
        class_5603 pose = part.method_41921();
        out.translation(pose.field_27702 / 16, pose.field_27703 / 16, pose.field_27704 / 16);
        if (pose.field_27705 != 0 || pose.field_27706 != 0 || pose.field_27707 != 0) out.rotate(TURN.rotationZYX(pose.field_27707, pose.field_27706, pose.field_27705));
    }

    /** Whether a piece is grown far enough to replace the vanilla part. */
    public static boolean underShell(KakujaMotion.State state, int index) {
        // Nishiki needs near-full growth (above 0.985) and a negative shatter value, and piece 5
        // never counts; every other kind only needs growth above 0.6. Both need an available
        // shape.
        if (state.kind == KaguneKind.NISHIKI) return index != 5 && state.shatter < 0 && state.progress[index] > 0.985F && KaguneGpu.nearTriangles(state.model(index)) >= 0;
        return state.progress[index] > 0.6F && KaguneGpu.nearTriangles(state.model(index)) >= 0;
    }

    /** Narrows a part on x and z for flesh drawn under a shell. */
    public static void thin(class_630 part, boolean on) { float s = on ? FLESH_THIN : 1.0F; part.field_37938 = s; part.field_37940 = s; }
    public static final float LEG_GIRTH = 1.0F;
    private static final float FLESH_THIN = 0.78F;

    /** Narrows Nishiki's arm pieces and Yamori's left arm piece on slim skins. */
    private static void fitArm(class_4587 pose, class_742 player, KaguneKind kind, int index) {
        // Only slim skins are changed.
        if (player.method_52814().comp_1629() != class_8685.class_7920.field_41122) return;
        // Nishiki: only pieces 3 and 4; Yamori: only piece 4; every other kind is left alone.
        if (kind == KaguneKind.NISHIKI ? index != 3 && index != 4 : kind != KaguneKind.YAMORI || index != 4) return;
        // Shifts 0.25 pixel (1/64 block) toward the body, right arm one way and left the other,
        // then narrows x to 0.75.
        pose.method_46416((index == 3 ? 0.25F : -0.25F) / 16.0F, 0, 0);
        pose.method_22905(0.75F, 1.0F, 1.0F);
    }

    /** Draws Rize's chest kakuja in first person, weapon only. */
    public static void renderRizeFirstPerson(class_4587 pose, class_4597 buffers, int light,
                           class_742 player, KaguneVisual visual, float partialTick) {
        // The same stepping call as the third-person layer; DEFORM is filled here directly because
        // no joint bones are used.
        KakujaMotion.State state = KakujaMotion.update(player, visual, partialTick);
        if (state == null || state.kind != KaguneKind.RIZE) return;
        float grown = state.progress[1];
        String shape = state.model(1);
        // Growth of 0.01 or less is treated as not grown.
        if (grown <= 0.01F || KaguneGpu.nearTriangles(shape) < 0) return;

        int colour = state.kind.glowColor();
        DEFORM.clearBones();
        DEFORM.sway.zero();
        DEFORM.progress = grown;
        DEFORM.lockY = Float.NaN;
        DEFORM.breath = state.breath;
        DEFORM.flare = state.flare;
        DEFORM.clawOpen = state.clawOpen;
        DEFORM.fingers = 0;
        DEFORM.elbow = 0;
        KakujaMotion.fill(DEFORM, state, 1);
        DEFORM.time = state.time;
        DEFORM.frontR = ((colour >> 16) & 0xFF) / 255F;
        DEFORM.frontG = ((colour >> 8) & 0xFF) / 255F;
        DEFORM.frontB = (colour & 0xFF) / 255F;
        RizeKakujaClips.fill(DEFORM, player, state, visual, partialTick, true);
        // Set after the clip fill so that fill cannot put the arm back.
        DEFORM.bones[4] = NO_ARM;
        DEFORM.weaponOnly = true;

        KaguneGpu.hero = true;
        KaguneGpu.firstPerson = true;
        draw(pose, buffers, light, class_4608.field_21444, shape, colour);
        RizeKakujaClips.drawHeld(pose, buffers, light, player, DEFORM.rizeBones);
        KaguneGpu.hero = false;
        KaguneGpu.firstPerson = false;
        // weaponOnly is cleared so later third-person draws show the whole piece.
        DEFORM.weaponOnly = false;
    }

    /** Draws Touka's chest kakuja in first person, weapon only. */
    public static void renderToukaFirstPerson(class_4587 pose, class_4597 buffers, int light,
                           class_742 player, KaguneVisual visual, float partialTick) {
        KakujaMotion.State state = KakujaMotion.update(player, visual, partialTick);
        if (state == null || state.kind != KaguneKind.TOUKA) return;
        float grown = state.progress[1];
        String shape = state.model(1);
        if (grown <= 0.01F || KaguneGpu.nearTriangles(shape) < 0) return;
        int colour = state.kind.glowColor();
        DEFORM.clearBones();
        DEFORM.sway.zero();
        DEFORM.progress = grown;
        DEFORM.lockY = Float.NaN;
        DEFORM.breath = state.breath;
        DEFORM.flare = 0;
        DEFORM.clawOpen = 0;
        DEFORM.fingers = 0;
        DEFORM.elbow = 0;
        DEFORM.knee = 0;
        DEFORM.time = state.time;
        DEFORM.frontR = ((colour >> 16) & 0xFF) / 255F;
        DEFORM.frontG = ((colour >> 8) & 0xFF) / 255F;
        DEFORM.frontB = (colour & 0xFF) / 255F;
        DEFORM.band = 0.22F;
        // A failed clip fill returns before weaponOnly or the flags are set.
        if (!ToukaKakujaClips.fill(DEFORM.rizeBones, player, state, visual, partialTick, true)) return;
        DEFORM.touka = ToukaKakujaClips.pose();
        DEFORM.weaponOnly = true;
        KaguneGpu.hero = true;
        KaguneGpu.firstPerson = true;
        draw(pose, buffers, light, class_4608.field_21444, shape, colour);
        KaguneGpu.hero = false;
        KaguneGpu.firstPerson = false;
        DEFORM.weaponOnly = false;
    }

    /** Draws Ayato's chest kakuja in first person, weapon only. */
    public static void renderAyatoFirstPerson(class_4587 pose, class_4597 buffers, int light,
                                             class_742 player, KaguneVisual visual, float partialTick) {
        KakujaMotion.State state = KakujaMotion.update(player, visual, partialTick);
        if (state == null || state.kind != KaguneKind.AYATO) return;
        float grown = state.progress[1];
        String shape = state.model(1);
        if (grown <= 0.01F || KaguneGpu.nearTriangles(shape) < 0) return;
        int colour = state.kind.glowColor();
        DEFORM.clearBones();
        DEFORM.sway.zero();
        DEFORM.progress = grown;
        DEFORM.band = 0.22F;
        DEFORM.lockY = Float.NaN;
        DEFORM.breath = state.breath;
        DEFORM.flare = 0;
        DEFORM.clawOpen = 0;
        DEFORM.fingers = 0;
        DEFORM.elbow = 0;
        DEFORM.knee = 0;
        DEFORM.time = state.time;
        DEFORM.frontR = ((colour >> 16) & 0xFF) / 255F;
        DEFORM.frontG = ((colour >> 8) & 0xFF) / 255F;
        DEFORM.frontB = (colour & 0xFF) / 255F;
        // A failed clip fill returns before any hide range or flag is set.
        if (!AyatoKakujaClips.fill(DEFORM, player, state, visual, partialTick, true)) return;
        DEFORM.weaponOnly = true;
        /* Bone ranges hidden from the first-person camera. */
        int base = 11;
        // Bone indices 25 to 35 are always hidden from the camera.
        DEFORM.fpHideLo = base + 14;
        DEFORM.fpHideHi = base + 24;
        boolean thrown = visual.hookedAt(partialTick) != null;
        boolean moving = visual.motion != KaguneMotion.NONE;
        // While a hook is out the second range is off (-1); otherwise it hides 11 to 14 while
        // moving or 11 to 18 at rest.
        DEFORM.fpHideLo2 = thrown ? -1 : base;
        DEFORM.fpHideHi2 = thrown ? -1 : base + (moving ? 3 : 7);
        KaguneGpu.hero = true;
        KaguneGpu.firstPerson = true;
        draw(pose, buffers, light, class_4608.field_21444, shape, colour);
        KaguneGpu.hero = false;
        KaguneGpu.firstPerson = false;
        // Every hide range is reset to -1 so later draws hide nothing.
        DEFORM.fpHideLo = DEFORM.fpHideHi = DEFORM.fpHideLo2 = DEFORM.fpHideHi2 = -1;
        DEFORM.weaponOnly = false;
    }

    private static void draw(class_4587 pose, class_4597 buffers, int light, int overlay, String shape, int colour) {
        /* Nothing is drawn during a shader pack's shadow pass. */
        if (ShaderPacks.shadowPass()) return;
        // Time is measured only for calls that get past the shadow check.
        long started = System.nanoTime();
        // The kakuja flag is set only while the painter is made.
        KaguneGpu.kakuja = true;
        KaguneRig.Painter painter = KaguneGpu.painter(pose.method_23760(), buffers, light, overlay,
                true, shape.startsWith("kakuja_nishiki"));
        KaguneGpu.kakuja = false;
        // DEFORM is attached for this draw only and detached before finish.
        painter.deform(DEFORM);
        MaskModels.kakujaPainted(shape, colour, painter);
        painter.deform(null);
        painter.finish();

        // Adds this draw's time and count to the shared counters.
        Perf.kakujaNanos += System.nanoTime() - started;
        Perf.kakujaDraws++;
    }
}
