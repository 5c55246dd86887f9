package com.bratavo.client;

import com.bratavo.BrataVo;
import com.bratavo.client.geo.GeoMobModel;
import com.bratavo.entity.CitizenLooks;
import com.bratavo.entity.CorpseEntity;

import java.util.HashMap;
import java.util.Map;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_1921;
import net.minecraft.class_2960;
import net.minecraft.class_3532;
import net.minecraft.class_4587;
import net.minecraft.class_4588;
import net.minecraft.class_4597;
import net.minecraft.class_4608;
import net.minecraft.class_5617;
import net.minecraft.class_630;
import net.minecraft.class_7833;
import net.minecraft.class_897;

/**
 * Renders a corpse with the same rig as the living citizens, posed lying on the ground.
 *
 * A fresh body tips over from standing, eased into the fall, rocks briefly when it lands and
 * then settles into the lie.
 */
@Environment(EnvType.CLIENT)
public class CorpseRenderer extends class_897<CorpseEntity> {

	private final GeoMobModel<CorpseEntity> model;
	private final Map<String, class_2960> skins = new HashMap<>();
	private final class_2960[] textures = new class_2960[CitizenLooks.count()];

	/** Ticks a fresh body takes to fall over from standing. */
	private static final float FALL = 11f;

	public CorpseRenderer(class_5617.class_5618 context) {
		super(context);
		this.field_4673 = 0f;
		// the same rig as the living citizens
		this.model = new GeoMobModel<>(GeoMobModel.Rig.load(context.method_32169(), "citizen"), false);
	}

	@Override
	public void method_3936(CorpseEntity corpse, float entityYaw, float partialTick, class_4587 poseStack,
					   class_4597 bufferSource, int packedLight) {
		poseStack.method_22903();
		// How much has been eaten: an eaten body is thinner and lies lower
		float left = 1f - corpse.left() / 4f;
		// How far the body has gone over, on partial ticks so it turns smoothly: eased in, with a
		// damped rock once it lands
		float tip = corpse.falling() ? corpse.field_6012 + partialTick : 1000f;
		float heavy = class_3532.method_15363(tip / FALL, 0f, 1f);
		float down = heavy * heavy;
		// The rock starts when the body lands. One tick after landing it is about
		// exp(-0.32)·sin(1.5) ≈ 0.72, which lifts the body about 5.8 degrees.
		float bounce = tip > FALL ? (float) Math.exp(-(tip - FALL) * 0.32f) * class_3532.method_15374((tip - FALL) * 1.5f) : 0f;
		float pitchDeg = 90f * down - 8f * bounce;
		// Clamped because the rock can push the pitch past 90 or, early on, below 0.
		float settle = class_3532.method_15363(pitchDeg / 90f, 0f, 1f);
		// A twist to one side while falling, by id parity so bodies don't all fall alike
		float lean = ((corpse.method_5628() & 1) == 0 ? 1f : -1f) * 10f * class_3532.method_15374(heavy * (float) Math.PI);
		// Legs buckle while the body goes over
		float flex = class_3532.method_15374(class_3532.method_15363((tip / (FALL * 0.6f)), 0f, 1f) * (float) Math.PI) * (1f - settle);
		// Each step acts in the frame left by the ones before it, so reordering moves or twists
		// the body.
		poseStack.method_22907(class_7833.field_40716.rotationDegrees(-corpse.method_36454()));
		// raised as the body settles, less when eaten, dipped while the legs buckle
		poseStack.method_46416(0.0f, (0.14f - 0.06f * left) * settle - 0.18f * flex, 0.9375f);
		poseStack.method_22907(class_7833.field_40718.rotationDegrees(lean));
		poseStack.method_22907(class_7833.field_40714.rotationDegrees(-pitchDeg));
		// Only depth is thinned, down to 0.65 when fully eaten.
		poseStack.method_22905(0.9375f, 0.9375f, 0.9375f * (1f - 0.35f * left));
		poseStack.method_22907(class_7833.field_40716.rotationDegrees(180f));
		poseStack.method_46416(0.0f, 1.5f + 0.001f, 0.0f);
		poseStack.method_22905(-1f, -1f, 1f);

		model.partial(partialTick);
		// pose runs first because flop adds to the angles it leaves. Reversing the two would wipe
		// out the flop.
		model.pose(corpse, 0f, 0f, 0f);
		// flop receives the linear heavy, so limp is 0 standing and landed and 1 halfway down.
		flop(tip, heavy, settle, flex, corpse.method_5628());
		class_4588 consumer = bufferSource.getBuffer(class_1921.method_23578(method_3931(corpse)));
		model.method_2828(poseStack, consumer, packedLight, class_4608.field_21444, -1);
		BloodStains.renderCorpse(corpse, model, method_3931(corpse), poseStack, bufferSource, packedLight, class_4608.field_21444);
		poseStack.method_22909();
		// Popped first, so the parent draws in the entity's own frame rather than the lying pose.
		super.method_3936(corpse, entityYaw, partialTick, poseStack, bufferSource, packedLight);
	}

	/** Loosens the limbs: each body lands its own way, by id. */
	private void flop(float tip, float down, float settle, float flex, int seed) {
		// Arms thrown out from the body, a little differently per id
		float limp = class_3532.method_15374(down * (float) Math.PI);
		// Bit 1 picks the arm spread and bit 0 picks the head side and lean, so ids give four
		// different falls.
		float cast = (seed & 2) == 0 ? 1f : 0.8f;
		class_630 armR = model.current().part("right_arm");
		class_630 armL = model.current().part("left_arm");
		if (armR != null) { armR.field_3654 += -1.4f * limp; armR.field_3674 += (0.25f + 0.55f * settle) * cast; }
		// Dividing by cast widens the left arm whenever the right one is narrowed.
		if (armL != null) { armL.field_3654 += -1.2f * limp; armL.field_3674 -= (0.3f + 0.5f * settle) / cast; }
		// Legs buckle while falling and splay once the body has settled
		class_630 legR = model.current().part("right_leg");
		class_630 legL = model.current().part("left_leg");
		if (legR != null) { legR.field_3654 += -0.5f * flex; legR.field_3674 += 0.12f * settle; }
		if (legL != null) { legL.field_3654 += -0.3f * flex; legL.field_3674 -= 0.16f * settle; }
		// Head lolls to its own side
		class_630 head = model.current().part("head");
		if (head != null) { head.field_3654 += 0.5f * limp - 0.25f * settle; head.field_3675 += ((seed & 1) == 0 ? 0.5f : -0.5f) * settle; }
	}

	@Override
	public class_2960 method_3931(CorpseEntity corpse) {
		String skin = corpse.skin();
		// A non-empty skin is used as an id as it stands, cached per string. An empty one falls
		// back to the look table.
		if (!skin.isEmpty()) return skins.computeIfAbsent(skin, BrataVo::id);
		int index = Math.floorMod(corpse.getLook(), textures.length);
		if (textures[index] == null) textures[index] = BrataVo.id("textures/entity/citizen/" + CitizenLooks.texture(index) + ".png");
		return textures[index];
	}
}
