package com.bratavo.client.mask;

import com.bratavo.client.geo.GeoBoneLayer;
import com.bratavo.client.geo.GeoMobModel;
import com.bratavo.client.geo.GeoModel;
import com.bratavo.client.kagune.ClientKagune;
import com.bratavo.client.kagune.KaguneGpu;
import com.bratavo.client.kagune.KaguneRig;
import com.bratavo.client.kagune.KaguneVisual;
import com.bratavo.client.kagune.KakujaDeform;
import com.bratavo.client.kagune.ShaderPacks;
import com.bratavo.entity.GhoulEntity;
import com.bratavo.ghoul.KaguneKind;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_1921;
import net.minecraft.class_3883;
import net.minecraft.class_4587;
import net.minecraft.class_4588;
import net.minecraft.class_4597;
import net.minecraft.class_4608;
import net.minecraft.class_630;
import net.minecraft.class_922;

import org.joml.Matrix4f;

/**
 * Paints the growing kakuja forms as triangles pinned to the model bones.
 *
 * <p>
 * Each bone shows the forms listed in {@link #ON} and paints them from its own
 * form in {@link #OWN}. For nishiki the other parts' current pose, relative to
 * their rest pose, is carried into that form's frame so the shells follow the
 * whole body.
 */
@Environment(EnvType.CLIENT)
public class KakujaBoneLayer extends GeoBoneLayer<GhoulEntity> {

	private static final String[] BONES = { "head", "body", "right_arm", "left_arm", "right_leg", "left_leg" };

	/** Forms each bone shows. */
	private static final int[][] ON = { { 0 }, { 1, 2 }, { 3 }, { 4 }, { 5 }, { 6 } };

	/** The single form each bone paints from. */
	private static final int[] OWN = { 2, 1, 3, 4, 5, 6 };

	/** Model part names by form index. */
	private static final String[] PART = { null, "body", "head", "right_arm", "left_arm", "right_leg", "left_leg" };

	private static final KakujaDeform DEFORM = new KakujaDeform();
	/**
	 * NOW, REST and CARRY are indexed by form 1 to 6, like PART. Slot 0 stays null because PART[0]
	 * is null. They are shared statics, so DEFORM.bones only points at valid data until the next
	 * call to look.
	 */
	private static final Matrix4f[] NOW = new Matrix4f[7];
	private static final Matrix4f[] REST = new Matrix4f[7];
	private static final Matrix4f[] CARRY = new Matrix4f[7];
	private static final Matrix4f INVERSE = new Matrix4f();
	private static final Matrix4f SCRATCH = new Matrix4f();
	static {
		for (int i = 1; i < 7; i++) {
			NOW[i] = new Matrix4f();
			REST[i] = new Matrix4f();
			CARRY[i] = new Matrix4f();
		}
	}

	public KakujaBoneLayer(class_3883<GhoulEntity, GeoMobModel<GhoulEntity>> renderer) {
		super(renderer, BONES);
	}

	/**
	 * Hides the limbs that a nishiki or yamori kakuja shell covers, so the
	 * regular skin does not show through it.
	 */
	public static void hideUnder(GhoulEntity ghoul, GeoModel model) {
		KakujaMotion.State state = KakujaMotion.peek(ghoul);
		if (state == null || (state.kind != KaguneKind.NISHIKI && state.kind != KaguneKind.YAMORI))
			return;
		if (ghoul.method_5767())
			return;
		if (MaskLayer.underShell(state, 3) && model.has("right_arm"))
			model.part("right_arm").field_3665 = false;
		// only nishiki's leg shell covers the left leg
		if (state.kind == KaguneKind.NISHIKI && MaskLayer.underShell(state, 6) && model.has("left_leg"))
			model.part("left_leg").field_3665 = false;
	}

	/**
	 * Draws the limbs hidden by {@link #hideUnder} in a flesh texture under the
	 * shell, thinned for nishiki, before the bone layers run.
	 */
	@Override
	public void method_4199(class_4587 poseStack, class_4597 buffers, int light, GhoulEntity ghoul, float limbSwing,
			float limbSwingAmount, float partialTick, float ageInTicks, float netHeadYaw, float headPitch) {
		KakujaMotion.State state = KakujaMotion.peek(ghoul);
		boolean drawn = state != null && (state.kind == KaguneKind.NISHIKI || state.kind == KaguneKind.YAMORI)
				&& !ghoul.method_5767() && !ShaderPacks.shadowPass();
		if (drawn) {
			// The cast holds because the constructor only accepts a renderer whose model is a
			// GeoMobModel.
			GeoModel model = method_17165().current();
			int overlay = class_922.method_23622(ghoul, 0.0F);
			// the flesh under the shell is dark and tinted by kind
			int wound = state.kind == KaguneKind.YAMORI ? 0xFF2A0D14 : 0xFF0E181E;
			// Both covered limbs share this one flesh buffer, tinted by wound.
			class_4588 flesh = buffers.getBuffer(class_1921.method_23572(MaskLayer.fleshTexture(wound)));
			if (MaskLayer.underShell(state, 3) && model.has("right_arm")) {
				// Yamori's arm keeps its full thickness. For nishiki, each thin(true) is paired
				// with a thin(false) so the later bone layers see the part at its normal size.
				boolean keep = state.kind == KaguneKind.YAMORI;
				if (!keep)
					MaskLayer.thin(model.part("right_arm"), true);
				model.renderBone("right_arm", poseStack, flesh, light, overlay, -1);
				if (!keep)
					MaskLayer.thin(model.part("right_arm"), false);
			}
			if (state.kind == KaguneKind.NISHIKI && MaskLayer.underShell(state, 6) && model.has("left_leg")) {
				MaskLayer.thin(model.part("left_leg"), true);
				model.renderBone("left_leg", poseStack, flesh, light, overlay, -1);
				MaskLayer.thin(model.part("left_leg"), false);
			}
		}
		// This runs whether or not anything was hidden, so the shell forms are drawn every frame.
		super.method_4199(poseStack, buffers, light, ghoul, limbSwing, limbSwingAmount, partialTick, ageInTicks,
				netHeadYaw, headPitch);
	}

	@Override
	protected void renderForBone(class_4587 poseStack, GhoulEntity ghoul, String bone, class_4597 buffers,
			int light, float partialTick) {
		KaguneKind kind = ghoul.kaguneKind();
		if (kind == null || !kind.canKakuja() || ghoul.method_5767())
			return;

		// keep drawing while a motion state still exists, e.g. while it winds down
		if (!ghoul.kaguneKakuja() && KakujaMotion.peek(ghoul) == null)
			return;

		KaguneVisual visual = ClientKagune.get(ghoul.method_5628());
		KakujaMotion.State state = KakujaMotion.update(ghoul, visual, partialTick);
		if (state == null)
			return;
		MaskModels.strength(visual, partialTick);

		int b = 0;
		// bone must be one of BONES. Any other name runs the index past the array and throws.
		while (!BONES[b].equals(bone))
			b++;

		// once form 2 is fully grown and has a model, form 1 is not drawn
		boolean cube = KaguneGpu.nearTriangles(state.model(2)) >= 0 && state.progress[2] >= 0.999F;
		boolean nishiki = state.kind == KaguneKind.NISHIKI;
		GeoModel model = method_17165().current();
		for (int f : ON[b]) {
			String name = state.model(f);
			// Skipped forms continue before the push, so the push at 151 and the pop at 191 stay
			// balanced.
			if (state.progress[f] <= 0.0F || KaguneGpu.nearTriangles(name) < 0 || (f == 1 && cube))
				continue;

			poseStack.method_22903();
			poseStack.method_22905(-1f, -1f, 1f);
			poseStack.method_46416(0f, -1.501f, 0f);
			// move to the bone's pivot
			float[] pivot = model.pivot(bone);
			// Pivots are in model units of 1/16 block. For example, a pivot y of 24 moves 1.5.
			poseStack.method_46416(pivot[0] / 16f, pivot[1] / 16f, pivot[2] / 16f);

			int colour = state.kind.glowColor();
			// look clears the bones, the knee and the sway. The knee and the clip fills below must
			// come after it, or they would be wiped.
			look(model, state, f, OWN[b], nishiki);
			// Own forms 5 and 6 are the two legs.
			if (OWN[b] >= 5) {
				// the leg forms bend with the lower leg's current pitch
				class_630 shin = model.lower(bone);
				DEFORM.knee = shin == null ? 0f : shin.field_3654;
			}
			if (state.kind == KaguneKind.RIZE && f == 1) {
				RizeKakujaClips.fill(DEFORM, ghoul, state, visual, partialTick, false);
			}
			if (state.kind == KaguneKind.AYATO && f == 1)
				AyatoKakujaClips.fill(DEFORM, ghoul, state, visual, partialTick, false);

			if (f == 6 && nishiki) {
				poseStack.method_22905(1f, 1f, 1f);
			}

			// nishiki's models take a fixed red front colour, the others their glow
			int front = name.startsWith("kakuja_nishiki") ? 0xFFAB2834 : colour;
			// Only RGB is taken and alpha is dropped. For example, 0xFFAB2834 gives R 171/255 ≈
			// 0.671, G 40/255 ≈ 0.157 and B 52/255 ≈ 0.204.
			DEFORM.frontR = ((front >> 16) & 0xFF) / 255f;
			DEFORM.frontG = ((front >> 8) & 0xFF) / 255f;
			DEFORM.frontB = (front & 0xFF) / 255f;
			if (ShaderPacks.shadowPass()) {
				// the triangles are not drawn into the shadow pass
			} else {
				KaguneRig.Painter sink = KaguneGpu.painter(poseStack.method_23760(),
						buffers, light, class_4608.field_21444, true,
						name.startsWith("kakuja_nishiki"));
				sink.deform(DEFORM);
				MaskModels.kakujaPainted(name, colour, sink);
				// The shared DEFORM is detached from the sink before it finishes.
				sink.deform(null);
				sink.finish();
			}
			poseStack.method_22909();
		}
	}

	/**
	 * Fills {@link #DEFORM} for form {@code f} painted from form {@code o}. For
	 * nishiki every other part's pose relative to its rest pose is carried into
	 * the frame of part {@code o}, and the sway is turned into that frame too.
	 */
	private static void look(GeoModel model, KakujaMotion.State state, int f, int o, boolean nishiki) {
		DEFORM.clearBones();
		DEFORM.knee = 0;
		DEFORM.sway.zero();
		if (nishiki) {
			// The loops start at 1 because PART[0] is null. A part the model lacks keeps its
			// matrices from an earlier call, initially identity.
			for (int i = 1; i < 7; i++)
				if (model.has(PART[i])) {
					model.matrix(PART[i], NOW[i]);
					model.restMatrix(PART[i], REST[i]);
				}
			NOW[o].invert(INVERSE);
			for (int i = 1; i < 7; i++)
				if (i != o && model.has(PART[i])) {
					REST[i].invert(SCRATCH);
					// NOW[i]·REST[i]⁻¹ is part i's movement since rest. Wrapping it in NOW[o]⁻¹ …
					// REST[o] expresses it in the own part's current frame. When every part is at
					// rest, CARRY is the identity.
					CARRY[i].set(INVERSE).mul(NOW[i]).mul(SCRATCH).mul(REST[o]);
					DEFORM.bones[i] = CARRY[i];
				}
			// express the sway in the own part's frame
			INVERSE.transformDirection(state.sway, DEFORM.sway);
		}
		DEFORM.progress = state.progress[f];
		DEFORM.band = state.kind == KaguneKind.NISHIKI ? 0.12f : 0.22f;
		DEFORM.breath = state.breath;
		DEFORM.flare = state.flare;
		DEFORM.clawOpen = state.clawOpen;
		KakujaMotion.fill(DEFORM, state, o);
		DEFORM.time = state.time;
	}
}
