// Stand-in for Minecraft's class_591 (the player model: a biped with sleeves, pants and jacket), written from this mod's calls so the mod builds and runs here; not Minecraft's code.
package net.minecraft;

import java.util.ArrayList;
import java.util.List;

public class class_591<T extends class_1309> extends class_572<T> {
    public final class_630 field_3484, field_3486, field_3482, field_3479, field_3483;
    private final boolean thinArms;

    public class_591(class_630 root, boolean thinArms) {
        super(root);
        this.thinArms = thinArms;
        this.field_3484 = root.method_32086("left_sleeve");
        this.field_3486 = root.method_32086("right_sleeve");
        this.field_3482 = root.method_32086("left_pants");
        this.field_3479 = root.method_32086("right_pants");
        this.field_3483 = root.method_32086("jacket");
    }

    // The biped layout plus the second skin layer (0.25 bigger); slim arms are 3 wide.
    public static class_5609 method_32028(class_5605 dilation, boolean slim) {
        // The game's player model also adds ear and cloak parts here and its constructor reads
        // them; this stub has neither, so asking for those names throws.
        class_5609 data = class_572.method_32011(dilation, 0);
        class_5610 root = data.method_32111();
        class_5605 outer = dilation.method_32094(0.25F);
        float w = slim ? 3 : 4, ay = slim ? 2.5F : 2, rx = slim ? -2 : -3;
        root.method_32117("left_arm", class_5606.method_32108().method_32101(32, 48).method_32098(-1, -2, -2, w, 12, 4, dilation),
                class_5603.method_32090(5, ay, 0));
        root.method_32117("right_arm", class_5606.method_32108().method_32101(40, 16).method_32098(rx, -2, -2, w, 12, 4, dilation),
                class_5603.method_32090(-5, ay, 0));
        root.method_32117("left_sleeve", class_5606.method_32108().method_32101(48, 48).method_32098(-1, -2, -2, w, 12, 4, outer),
                class_5603.method_32090(5, ay, 0));
        root.method_32117("right_sleeve", class_5606.method_32108().method_32101(40, 32).method_32098(rx, -2, -2, w, 12, 4, outer),
                class_5603.method_32090(-5, ay, 0));
        root.method_32117("left_leg", class_5606.method_32108().method_32101(16, 48).method_32098(-2, 0, -2, 4, 12, 4, dilation),
                class_5603.method_32090(1.9F, 12, 0));
        root.method_32117("left_pants", class_5606.method_32108().method_32101(0, 48).method_32098(-2, 0, -2, 4, 12, 4, outer),
                class_5603.method_32090(1.9F, 12, 0));
        root.method_32117("right_pants", class_5606.method_32108().method_32101(0, 32).method_32098(-2, 0, -2, 4, 12, 4, outer),
                class_5603.method_32090(-1.9F, 12, 0));
        root.method_32117("jacket", class_5606.method_32108().method_32101(16, 32).method_32098(-4, 0, -2, 8, 12, 4, outer),
                class_5603.field_27701);
        return data;
    }

    @Override
    protected List<class_630> parts() {
        List<class_630> parts = new ArrayList<>(super.parts());
        parts.addAll(List.of(field_3484, field_3486, field_3482, field_3479, field_3483));
        return parts;
    }

    // The second layer follows the limbs and the body it covers.
    @Override
    public void method_17087(T entity, float limbAngle, float limbDistance, float animationProgress, float headYaw, float headPitch) {
        super.method_17087(entity, limbAngle, limbDistance, animationProgress, headYaw, headPitch);
        field_3482.method_17138(field_3397);
        field_3479.method_17138(field_3392);
        field_3484.method_17138(field_27433);
        field_3486.method_17138(field_3401);
        field_3483.method_17138(field_3391);
    }

    @Override
    public void method_2803(class_1306 arm, class_4587 matrices) {
        class_630 part = arm == class_1306.field_6182 ? field_27433 : field_3401;
        if (!thinArms) {
            part.method_22703(matrices);
            return;
        }
        float shift = arm == class_1306.field_6183 ? 0.5F : -0.5F;
        part.field_3657 += shift;
        part.method_22703(matrices);
        part.field_3657 -= shift;
    }
}
