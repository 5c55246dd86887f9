/*
 * Draws an apron over a player's model whenever their chest slot holds the barista apron item. The
 * apron model is built once in the constructor, from a humanoid mesh with extra cubes attached to
 * the body. On each render, the layer first copies the parent model's current pose onto the apron
 * model. It then sets which parts are shown and draws the model with the apron texture, using the
 * entity's light and overlay.
 */
package com.bratavo.client;

import com.bratavo.BrataVo;
import com.bratavo.registry.ModItems;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_1304;
import net.minecraft.class_1799;
import net.minecraft.class_1921;
import net.minecraft.class_2960;
import net.minecraft.class_3883;
import net.minecraft.class_3887;
import net.minecraft.class_4587;
import net.minecraft.class_4588;
import net.minecraft.class_4597;
import net.minecraft.class_5603;
import net.minecraft.class_5605;
import net.minecraft.class_5606;
import net.minecraft.class_5607;
import net.minecraft.class_5609;
import net.minecraft.class_5610;
import net.minecraft.class_572;
import net.minecraft.class_591;
import net.minecraft.class_630;
import net.minecraft.class_742;
import net.minecraft.class_922;

@Environment(EnvType.CLIENT)
public class BaristaApronLayer extends class_3887<class_742, class_591<class_742>> {

    public static final class_2960 TEXTURE = BrataVo.id("textures/models/armor/barista_apron_layer.png");

    /**
     * Built once and reused for every player this layer draws, so its pose and part visibility are
     * overwritten on each render call.
     */
    private final class_572<class_742> apronModel;

    public BaristaApronLayer(class_3883<class_742, class_591<class_742>> parent) {
        super(parent);
        this.apronModel = createApronModel();
    }

    private static class_572<class_742> createApronModel() {
        // The same 0.26 deformation is applied to every default part, pushing it just outside the
        // skin. The extra cubes below add their own smaller deformation on top.
        float inflate = 0.26f;
        class_5609 meshDefinition = class_572.method_32011(new class_5605(inflate), 0.0f);
        class_5610 rootDefinition = meshDefinition.method_32111();
        // The added cubes are children of the body part, so they follow its rotation and position
        // when the pose is copied.
        class_5610 body = rootDefinition.method_32116("body");

        // The front panel is 8 wide and 8.5 tall, spanning y 11.5 to 20. Its negative z places it
        // in front of the torso.
        body.method_32117("apron_front", class_5606.method_32108()
                .method_32101(20, 26).method_32098(-4.0f, 11.5f, -2.35f, 8.0f, 8.5f, 0.40f, new class_5605(0.04f)),
                class_5603.field_27701);

        body.method_32117("pocket_left", class_5606.method_32108()
                .method_32101(21, 28).method_32098(-3.5f, 12.8f, -2.50f, 3.0f, 3.8f, 0.25f, new class_5605(0.02f)),
                class_5603.field_27701);
        body.method_32117("pocket_right", class_5606.method_32108()
                .method_32101(25, 28).method_32098(0.5f, 12.8f, -2.50f, 3.0f, 3.8f, 0.25f, new class_5605(0.02f)),
                class_5603.field_27701);

        body.method_32117("necktie", class_5606.method_32108()
                .method_32101(23, 20).method_32098(-1.0f, 0.8f, -2.42f, 2.0f, 6.0f, 0.30f, new class_5605(0.02f)),
                class_5603.field_27701);

        // A positive z puts the knot on the back, opposite the panel and pockets.
        body.method_32117("back_knot", class_5606.method_32108()
                .method_32101(34, 27).method_32098(-1.5f, 9.5f, 2.20f, 3.0f, 2.0f, 0.60f, new class_5605(0.02f)),
                class_5603.field_27701);

        // The UV offsets above assume a 64 by 64 texture.
        class_5607 layerDefinition = class_5607.method_32110(meshDefinition, 64, 64);
        class_630 modelPart = layerDefinition.method_32109();
        return new class_572<>(modelPart);
    }

    @Override
    public void method_4199(class_4587 poseStack, class_4597 bufferSource, int packedLight, class_742 player,
            float limbSwing, float limbSwingAmount, float partialTick, float ageInTicks, float netHeadYaw, float headPitch) {
        class_1799 chestStack = player.method_6118(class_1304.field_6174);

        // No other check guards the drawing, so it happens only while this exact item is worn and
        // the player is visible.
        if (player.method_5767() || !chestStack.method_31574(ModItems.BARISTA_APRON)) {
            return;
        }

        class_591<class_742> parentModel = method_17165();
        // Must run before drawing so the apron moves with the player's limbs for this frame.
        parentModel.method_2818(apronModel);

        // Visibility is set on every call, because the shared model keeps whatever flags the
        // previous call left.
        apronModel.field_3398.field_3665 = false;
        apronModel.field_3394.field_3665 = false;

        apronModel.field_3391.field_3665 = true;
        apronModel.field_27433.field_3665 = true;
        apronModel.field_3401.field_3665 = true;
        apronModel.field_3397.field_3665 = true;
        apronModel.field_3392.field_3665 = true;

        class_4588 vertexConsumer = bufferSource.getBuffer(class_1921.method_23578(TEXTURE));
        // Passing the player gives the apron the same overlay tint as the player's own model.
        int overlay = class_922.method_23622(player, 0.0f);
        apronModel.method_2828(poseStack, vertexConsumer, packedLight, overlay, 0xFFFFFFFF);
    }
}
