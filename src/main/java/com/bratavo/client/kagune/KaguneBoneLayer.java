package com.bratavo.client.kagune;

import com.bratavo.client.geo.GeoBoneLayer;
import com.bratavo.client.geo.GeoMobModel;
import com.bratavo.ghoul.KaguneBearer;
import com.bratavo.ghoul.KaguneKind;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_1297;
import net.minecraft.class_3883;
import net.minecraft.class_4587;
import net.minecraft.class_4597;
import net.minecraft.class_4608;

/**
 * Renders the kagune on model bones: the body plates at the torso, and the
 * Tsukiyama blade from the right arm bone so it follows the arm's animation.
 */
@Environment(EnvType.CLIENT)
public class KaguneBoneLayer<T extends class_1297> extends GeoBoneLayer<T> {

    public KaguneBoneLayer(class_3883<T, GeoMobModel<T>> parent) {
        // The bone names given here are the only ones the checks below act on: the arm bone draws
        // the Tsukiyama blade, and the body bone draws the plates.
        super(parent, "body", "right_arm");
    }

    @Override
    protected void renderForBone(class_4587 poseStack, T animatable, String bone,
                                 class_4597 bufferSource, int packedLight, float partialTick) {
        if (!(animatable instanceof KaguneBearer bearer)) return;
        // Only the Tsukiyama kind draws on the arm bone. For any other kind, the arm bone falls
        // through to the body check below and returns there.
        if (bone.equals("right_arm") && bearer.kaguneKind() == KaguneKind.TSUKIYAMA) {
            KaguneVisual visual = ClientKagune.get(animatable.method_5628());
            // A deploy value at or below 0.001 counts as fully retracted, so nothing is drawn.
            if (visual == null || visual.deploy(partialTick) <= 0.001f) return;
            poseStack.method_22903();
            // Flip into the layer's orientation.
            poseStack.method_22905(-1f, -1f, 1f);
            // Shoulder pivot the blade grows from.
            poseStack.method_46416(0.3125f, -1.375f, 0.0f);
            KaguneRenderer.renderArmBlade(visual, poseStack, bufferSource, packedLight,
                    class_4608.field_21444, partialTick, -1);
            poseStack.method_22909();
            return;
        }
        if (!bone.equals("body")) return;
        KaguneVisual visual = ClientKagune.get(animatable.method_5628());
        if (visual == null || visual.deploy(partialTick) <= 0.001f) return;
        poseStack.method_22903();
        poseStack.method_22905(-1f, -1f, 1f);
        poseStack.method_46416(0f, -1.5f, 0f);
        float scale = bearer.kaguneScale();
        // At a scale of exactly 1, the pivot translations would cancel out, so they are skipped.
        if (scale != 1f) {
            // Scale about a point near the shoulders rather than the feet.
            poseStack.method_46416(0f, 0.3f, 0.13f);
            poseStack.method_22905(scale, scale, scale);
            poseStack.method_46416(0f, -0.3f, -0.13f);
        }
        // The crowd flag is set for this one body render and then cleared. A scale below 1.15,
        // including the default of 1, sets it.
        KaguneGpu.crowd = scale < 1.15f;
        KaguneRenderer.renderBody(visual, poseStack, bufferSource, packedLight,
                class_4608.field_21444, partialTick);
        KaguneGpu.crowd = false;
        poseStack.method_22909();
    }
}
