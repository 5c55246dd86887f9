// Stand-in for Minecraft's class_572 (a biped model: head, body, arms and legs), written from this mod's calls so the mod builds and runs here; not Minecraft's code.
package net.minecraft;

import java.util.List;

public class class_572<T extends class_1309> extends class_583<T> {
    public final class_630 field_3398, field_3394, field_3391, field_3401, field_27433, field_3392, field_3397;
    /**
     * Animation here never reads these two arm poses, while the game's biped model bends or raises
     * the arms for them.
     */
    public class_573 field_3399 = class_573.field_3409;
    public class_573 field_3395 = class_573.field_3409;
    public boolean field_3400;

    public class_572(class_630 root) {
        this.field_3398 = root.method_32086("head");
        this.field_3394 = root.method_32086("hat");
        this.field_3391 = root.method_32086("body");
        this.field_3401 = root.method_32086("right_arm");
        this.field_27433 = root.method_32086("left_arm");
        this.field_3392 = root.method_32086("right_leg");
        this.field_3397 = root.method_32086("left_leg");
    }

    // The standard 64x64 skin layout: 8x8x8 head with a hat 0.5 bigger, 8x12x4 body, 4x12x4 limbs.
    public static class_5609 method_32011(class_5605 dilation, float pivotOffsetY) {
        class_5609 data = new class_5609();
        class_5610 root = data.method_32111();
        root.method_32117("head", class_5606.method_32108().method_32101(0, 0).method_32098(-4, -8, -4, 8, 8, 8, dilation),
                class_5603.method_32090(0, pivotOffsetY, 0));
        root.method_32117("hat", class_5606.method_32108().method_32101(32, 0).method_32098(-4, -8, -4, 8, 8, 8, dilation.method_32094(0.5F)),
                class_5603.method_32090(0, pivotOffsetY, 0));
        root.method_32117("body", class_5606.method_32108().method_32101(16, 16).method_32098(-4, 0, -2, 8, 12, 4, dilation),
                class_5603.method_32090(0, pivotOffsetY, 0));
        root.method_32117("right_arm", class_5606.method_32108().method_32101(40, 16).method_32098(-3, -2, -2, 4, 12, 4, dilation),
                class_5603.method_32090(-5, 2 + pivotOffsetY, 0));
        root.method_32117("left_arm", class_5606.method_32108().method_32101(40, 16).method_32106(true).method_32098(-1, -2, -2, 4, 12, 4, dilation),
                class_5603.method_32090(5, 2 + pivotOffsetY, 0));
        root.method_32117("right_leg", class_5606.method_32108().method_32101(0, 16).method_32098(-2, 0, -2, 4, 12, 4, dilation),
                class_5603.method_32090(-1.9F, 12 + pivotOffsetY, 0));
        root.method_32117("left_leg", class_5606.method_32108().method_32101(0, 16).method_32106(true).method_32098(-2, 0, -2, 4, 12, 4, dilation),
                class_5603.method_32090(1.9F, 12 + pivotOffsetY, 0));
        return data;
    }

    protected List<class_630> parts() {
        return List.of(field_3398, field_3394, field_3391, field_3401, field_27433, field_3392, field_3397);
    }

    @Override
    public void method_2819(T entity, float limbAngle, float limbDistance, float animationProgress, float headYaw, float headPitch) {
        method_17087(entity, limbAngle, limbDistance, animationProgress, headYaw, headPitch);
    }

    // Head follows the look, arms and legs swing opposite each other with the walk, the arm that
    // swings a hand follows the swing progress; the hat copies the head.
    public void method_17087(T entity, float limbAngle, float limbDistance, float animationProgress, float headYaw, float headPitch) {
        field_3398.field_3675 = headYaw * 0.017453292F;
        field_3398.field_3654 = headPitch * 0.017453292F;
        field_3391.field_3675 = 0;
        float swing = (float) Math.cos(limbAngle * 0.6662F) * limbDistance;
        float counter = (float) Math.cos(limbAngle * 0.6662F + Math.PI) * limbDistance;
        field_3401.field_3654 = counter * 2.0F * 0.5F;
        field_27433.field_3654 = swing * 2.0F * 0.5F;
        field_3401.field_3675 = field_27433.field_3675 = 0;
        field_3401.field_3674 = field_27433.field_3674 = 0;
        field_3392.field_3654 = swing * 1.4F;
        field_3397.field_3654 = counter * 1.4F;
        field_3392.field_3675 = field_3397.field_3675 = 0;
        field_3392.field_3674 = field_3397.field_3674 = 0;
        if (field_3449) {
            field_3401.field_3654 -= 0.62831855F;
            field_27433.field_3654 -= 0.62831855F;
            field_3392.field_3654 = field_3397.field_3654 = -1.4137167F;
            field_3392.field_3675 = 0.31415927F;
            field_3397.field_3675 = -0.31415927F;
        }
        if (field_3447 > 0) {
            // Unlike the game, the main arm always swings here, even for an off-hand swing, and
            // only its pitch moves; the game's biped also twists the body and rolls the arm.
            class_630 arm = entity.method_6068() == class_1306.field_6182 ? field_27433 : field_3401;
            float p = 1.0F - field_3447;
            p = 1.0F - p * p * p * p;
            arm.field_3654 -= (float) Math.sin(p * Math.PI) * 1.2F;
        }
        // Sneaking only tilts the body here; the game's biped also shifts the pivots of the head,
        // body, arms and legs.
        field_3391.field_3654 = field_3400 ? 0.5F : 0;
        field_3394.method_17138(field_3398);
    }

    // Besides the common state, a biped copy takes the arm poses, the sneaking flag and every part's transform.
    @Override
    public void method_2818(class_583<T> copy) {
        super.method_2818(copy);
        if (!(copy instanceof class_572<T> biped)) return;
        biped.field_3399 = field_3399;
        biped.field_3395 = field_3395;
        biped.field_3400 = field_3400;
        biped.field_3398.method_17138(field_3398);
        biped.field_3394.method_17138(field_3394);
        biped.field_3391.method_17138(field_3391);
        biped.field_3401.method_17138(field_3401);
        biped.field_27433.method_17138(field_27433);
        biped.field_3392.method_17138(field_3392);
        biped.field_3397.method_17138(field_3397);
    }

    public void method_2803(class_1306 arm, class_4587 matrices) {
        (arm == class_1306.field_6182 ? field_27433 : field_3401).method_22703(matrices);
    }

    @Override
    public void method_2828(class_4587 matrices, class_4588 vertices, int light, int overlay, int color) {
        // Every part is drawn at one scale here, while the game's biped draws a baby's head and
        // body at separate scales.
        for (class_630 part : parts()) part.method_22699(matrices, vertices, light, overlay, color);
    }

    public void method_2805(boolean visible) {
        for (class_630 part : parts()) part.field_3665 = visible;
    }

    public enum class_573 { field_3409, field_3410 }
}
