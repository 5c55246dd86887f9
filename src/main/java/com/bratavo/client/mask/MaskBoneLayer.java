/*
 * Draws the mask the ghoul wears on its head bone, flipping the pose into the mask model's space
 * and handing the drawing to one MaskCubes instance.
 */
package com.bratavo.client.mask;

import com.bratavo.client.geo.GeoBoneLayer;
import com.bratavo.client.geo.GeoMobModel;
import com.bratavo.entity.GhoulEntity;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_3883;
import net.minecraft.class_4587;
import net.minecraft.class_4597;
import net.minecraft.class_4608;

/**
 * Draws whichever mask the ghoul wears, anchored to the {@code head} bone.
 */
@Environment(EnvType.CLIENT)
public class MaskBoneLayer extends GeoBoneLayer<GhoulEntity> {

	/**
	 * Every mask model and texture is loaded once, when this layer is built.
	 */
	private final MaskCubes cubes = new MaskCubes();

	public MaskBoneLayer(class_3883<GhoulEntity, GeoMobModel<GhoulEntity>> renderer) {
		super(renderer, "head");
	}

	@Override
	protected void renderForBone(class_4587 poseStack, GhoulEntity ghoul, String bone,
			class_4597 buffers, int packedLight, float partialTick) {
		String mask = ghoul.mask();
		// Returns before the push, so a ghoul without a mask leaves the pose stack unchanged.
		if (mask == null)
			return;

		poseStack.method_22903();

		// mirror x and y into the mask model's space
		poseStack.method_22905(-1f, -1f, 1f);
		poseStack.method_46416(0f, -1.5f, 0f);
		cubes.draw(mask, poseStack, buffers, packedLight, class_4608.field_21444);

		// Pops the push above, so the flip and shift do not reach later layers.
		poseStack.method_22909();
	}
}
