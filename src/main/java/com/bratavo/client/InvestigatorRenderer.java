/*
 * Draws the investigator mob on the shared "citizen" rig. It picks one of 18 textures from the
 * entity's rank and face, and each frame it shows or hides prop parts from the drawn flag and the
 * behavior code. The prop tweak and the Sidearm layer use the same armed test (drawn, or behavior
 * 4), so the case vanishes in the same frames the pistol appears. Sidearm sets GunShots.holder
 * only around its item draw.
 */
package com.bratavo.client;

import com.bratavo.BrataVo;
import com.bratavo.client.geo.GeoBoneLayer;
import com.bratavo.client.geo.GeoMobModel;
import com.bratavo.entity.InvestigatorEntity;
import com.bratavo.registry.ModItems;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_1799;
import net.minecraft.class_2960;
import net.minecraft.class_310;
import net.minecraft.class_3883;
import net.minecraft.class_4587;
import net.minecraft.class_4597;
import net.minecraft.class_4608;
import net.minecraft.class_5617;
import net.minecraft.class_7833;
import net.minecraft.class_811;
import net.minecraft.class_927;

/**
 * Renders the CCG investigator on the citizen rig, with six rank textures of
 * three faces each and a Q pistol in hand while the weapon is drawn.
 */
@Environment(EnvType.CLIENT)
public class InvestigatorRenderer extends class_927<InvestigatorEntity, GeoMobModel<InvestigatorEntity>> {
    /**
     * Indexed [rank][face] and filled once in the static block, so method_3931 only does an array
     * lookup.
     */
    private static final class_2960[][] TEXTURES = new class_2960[6][3];

    static {
        for (int rank = 0; rank < 6; rank++) {
            for (int face = 0; face < 3; face++) {
                // For example, rank 2 and face 1 give textures/entity/ccg/investigator_2_1.png,
                // resolved through BrataVo.id.
                TEXTURES[rank][face] = BrataVo.id("textures/entity/ccg/investigator_" + rank + "_" + face + ".png");
            }
        }
    }

    public InvestigatorRenderer(class_5617.class_5618 context) {
        super(context,
                new GeoMobModel<InvestigatorEntity>(GeoMobModel.Rig.load(context.method_32169(), "citizen"), true)
                        .tweak((entity, rig) -> {
                            // Props: the case when idle, the cup during the
                            // lunch break, nothing while the weapon is ready.
                            // The phone stays hidden.
                            boolean armed = entity.isDrawn() || entity.getBehavior() == 4;
                            byte behavior = entity.getBehavior();
                            // The cup shows only in behavior 5 while unarmed.
                            boolean cup = !armed && behavior == 5;
                            // The phone part itself is always hidden. This flag only hides the
                            // case: for behaviors 2, 3 and 6, or when the cup is out, neither case
                            // nor phone is drawn.
                            boolean phone = cup || behavior == 6
                                    || behavior == 3
                                    || behavior == 2;
                            // The rig.has checks let the tweak run on a rig that lacks one of
                            // these parts.
                            if (rig.has("case")) rig.part("case").field_3665 = !armed && !phone;
                            if (rig.has("phone")) rig.part("phone").field_3665 = false;
                            if (rig.has("cup")) rig.part("cup").field_3665 = cup;
                        }),
                0.4F);
        // Layers are added in this order, so blood stains go on before the pistol.
        method_4046(new BloodStains.Layer<>(this));
        method_4046(new Sidearm(this));
    }

    @Override
    protected void method_4042(InvestigatorEntity entity, class_4587 poseStack, float partialTick) {
        // 15/16 = 0.9375 on all three axes.
        float scale = 15f / 16f;
        poseStack.method_22905(scale, scale, scale);
    }

    @Override
    public class_2960 method_3931(InvestigatorEntity entity) {
        // floorMod keeps the indices inside the array: a rank ordinal of 7 maps to 1, and a face
        // of -1 maps to 2.
        int rank = Math.floorMod(entity.getRank().ordinal(), 6);
        int face = Math.floorMod(entity.getFace(), 3);
        return TEXTURES[rank][face];
    }

    @Override
    protected boolean method_4071(InvestigatorEntity entity) {
        return false;  // no name tag
    }

    /** Draws the Q pistol at the hand bone while the weapon is ready. */
    @Environment(EnvType.CLIENT)
    private static final class Sidearm extends GeoBoneLayer<InvestigatorEntity> {
        private static final class_1799 PISTOL = new class_1799(ModItems.Q_PISTOL);

        Sidearm(class_3883<InvestigatorEntity, GeoMobModel<InvestigatorEntity>> renderer) {
            // Binds the layer to the bone named "hand".
            super(renderer, "hand");
        }

        @Override
        protected void renderForBone(class_4587 poseStack, InvestigatorEntity entity, String bone,
                                     class_4597 bufferSource, int packedLight, float partialTick) {
            // Same armed test as the prop tweak, so the pistol and the hidden case always match.
            if (!entity.isDrawn() && entity.getBehavior() != 4) return;
            // Paired with method_22909 at the end, so the offset, turns and scale apply only to
            // the pistol.
            poseStack.method_22903();
            poseStack.method_46416(0.375F, 0.72F, -0.03F);
            poseStack.method_22907(class_7833.field_40714.rotationDegrees(-90F));
            poseStack.method_22907(class_7833.field_40716.rotationDegrees(180F));
            // Half size.
            poseStack.method_22905(0.5F, 0.5F, 0.5F);
            // GunShots.holder names this entity only for the length of the item draw and is reset
            // to null straight after it.
            GunShots.holder = entity;
            class_310.method_1551().method_1480().method_23178(PISTOL,
                    class_811.field_4315, packedLight, class_4608.field_21444,
                    poseStack, bufferSource, entity.method_37908(), 0);
            GunShots.holder = null;
            poseStack.method_22909();
        }
    }
}
