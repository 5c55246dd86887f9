package com.bratavo.client.geo;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_1297;
import net.minecraft.class_3883;
import net.minecraft.class_3887;
import net.minecraft.class_4587;
import net.minecraft.class_4597;

/**
 * A feature drawn against one or more bones of the model it sits on, in the bones' own space: the matrix setup is
 * done here and handed to a renderer that puts its own stuff down. The renderer does not get called for a bone the
 * model does not have.
 */
@Environment(EnvType.CLIENT)
public abstract class GeoBoneLayer<T extends class_1297> extends class_3887<T, GeoMobModel<T>> {

    /**
     * Drawn in the order given to the constructor.
     */
    private final String[] bones;

    protected GeoBoneLayer(class_3883<T, GeoMobModel<T>> parent, String... bones) {
        super(parent);
        this.bones = bones;
    }

    @Override
    public void method_4199(class_4587 poseStack, class_4597 buffers, int light, T entity, float limbSwing, float limbSwingAmount, float partialTick, float ageInTicks, float netHeadYaw, float headPitch) {
        // Of the render arguments only the partial tick goes through.
        renderBones(poseStack, buffers, light, entity, partialTick);
    }

    /** Renders at each of the configured bones, with the pose stack set to that bone's space. */
    public void renderBones(class_4587 poseStack, class_4597 buffers, int light, T entity, float partialTick) {
        // Read from the form picked this frame, so a bone only some forms have is skipped on the
        // others.
        GeoModel model = method_17165().current();
        for (String bone : bones) {
            if (!model.has(bone)) {
                continue;
            }
            // Each bone gets its own push and pop, so it starts from the layer's matrix rather
            // than the previous bone's.
            poseStack.method_22903();
            model.toBoneInModelSpace(poseStack, bone);
            renderForBone(poseStack, entity, bone, buffers, light, partialTick);
            poseStack.method_22909();
        }
    }

    /** Renders onto the current bone. The pose stack is in that bone's space, so the renderer draws around the origin. */
    protected abstract void renderForBone(class_4587 poseStack, T entity, String bone, class_4597 buffers, int light, float partialTick);
}
