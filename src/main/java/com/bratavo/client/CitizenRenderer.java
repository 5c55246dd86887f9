/*
 * Draws citizens from the shared "citizen" rig, hiding its phone part and tipping a cowering
 * citizen's head on each pose, and adds blood stains as a layer. Citizens farther than CULL are
 * skipped before the frustum check. Past 24 (compared squared), no coffee cup is drawn and
 * method_55833 returns 0. Size varies by sex and hash, and textures come from a per-look cache
 * filled on first use.
 */
package com.bratavo.client;

import com.bratavo.BrataVo;
import com.bratavo.client.geo.GeoMobModel;
import com.bratavo.entity.CitizenEntity;
import com.bratavo.entity.CitizenLooks;
import com.bratavo.registry.ModItems;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_1799;
import net.minecraft.class_2960;
import net.minecraft.class_310;
import net.minecraft.class_4587;
import net.minecraft.class_4597;
import net.minecraft.class_4604;
import net.minecraft.class_4608;
import net.minecraft.class_5617;
import net.minecraft.class_630;
import net.minecraft.class_7833;
import net.minecraft.class_811;
import net.minecraft.class_927;

/**
 * Renders the citizen from the shared rig, with blood stains as a layer and a turning coffee cup
 * over citizens who are waiting for one.
 */
@Environment(EnvType.CLIENT)
public class CitizenRenderer extends class_927<CitizenEntity, GeoMobModel<CitizenEntity>> {

	private final class_2960[] textures = new class_2960[CitizenLooks.count()];
	private static final double CULL = 64.0;
	/**
	 * Created on first use and reused for every cup this renderer draws.
	 */
	private class_1799 cup;

	public CitizenRenderer(class_5617.class_5618 context) {
		super(context, new GeoMobModel<CitizenEntity>(GeoMobModel.Rig.load(context.method_32169(), "citizen"), true)
				.tweak((citizen, model) -> {
					// the phone part is never shown
					class_630 phone = model.part("phone");
					if (phone != null) phone.field_3665 = false;
					// A cowering citizen that is not riding keeps its head tipped forward
					boolean cowering = citizen.method_52546() && citizen.field_42108.method_48566() < 0.05f;
					class_630 head = model.part("head");
					// Both fields are overwritten, not added to, so the cowering values replace
					// the head angles outright.
					if (head != null && !citizen.method_5765() && cowering) { head.field_3654 = 0.18f; head.field_3675 = 0f; }
				}), 0.4f);
		this.method_4046(new BloodStains.Layer<>(this));
	}

	@Override
	public boolean method_3933(CitizenEntity entity, class_4604 frustum, double x, double y, double z) {
		// The cheap distance test runs first, so the frustum check in super runs only for citizens
		// inside CULL.
		return entity.method_5649(x, y, z) < CULL * CULL && super.method_3933(entity, frustum, x, y, z);
	}

	@Override
	protected float method_55833(CitizenEntity entity) {
		return field_4676.method_23168(entity) > 24 * 24 ? 0 : super.method_55833(entity);
	}

	@Override
	public void method_4054(CitizenEntity citizen, float yaw, float partialTick, class_4587 poseStack,
					   class_4597 buffers, int light) {
		super.method_4054(citizen, yaw, partialTick, poseStack, buffers, light);
		// A citizen waiting for coffee shows a cup over its head, only up close
		if (citizen.isWaitingForCoffee() && field_4676.method_23168(citizen) < 24 * 24) {
			if (cup == null) cup = new class_1799(ModItems.COFFEE);
			// Age plus the partial tick gives a smooth angle: the cup turns 4 degrees per tick, a
			// full turn every 90 ticks, and bobs 0.05 up and down about every 52 ticks (2π /
			// 0.12).
			float ang = citizen.field_6012 + partialTick;
			poseStack.method_22903();
			// bobbing above the head and turning slowly
			poseStack.method_22904(0, citizen.method_17682() + 0.45 + Math.sin(ang * 0.12f) * 0.05, 0);
			poseStack.method_22907(class_7833.field_40716.rotationDegrees(ang * 4f));
			poseStack.method_22905(0.45f, 0.45f, 0.45f);
			class_310.method_1551().method_1480().method_23178(cup,
					class_811.field_4318, light,
					class_4608.field_21444, poseStack, buffers,
					citizen.method_37908(), citizen.method_5628());
			poseStack.method_22909();
		}
	}

	@Override
	protected void method_4042(CitizenEntity citizen, class_4587 poseStack, float partialTick) {
		float height = citizen.isFemale() ? 0.9f : 0.95f;
		// floorMod keeps the offset in 0..10 even for a negative hash, adding 0 to 0.10. A female
		// with remainder 7 gets 0.9 + 0.07 = 0.97, so sizes span 0.9 to 1.05.
		height += Math.floorMod(citizen.method_5667().hashCode(), 11) * 0.01f;
		poseStack.method_22905(height, height, height);
	}

	@Override
	public class_2960 method_3931(CitizenEntity citizen) {
		// floorMod wraps any look, even a negative one, into the array: with 5 looks, -1 maps to
		// 4.
		int index = Math.floorMod(citizen.getLook(), textures.length);
		if (textures[index] == null) textures[index] = BrataVo.id("textures/entity/citizen/" + CitizenLooks.texture(index) + ".png");
		return textures[index];
	}
}
