package com.bratavo.client.particle;

import com.bratavo.registry.ModParticles;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_2400;
import net.minecraft.class_310;
import net.minecraft.class_3999;
import net.minecraft.class_4002;
import net.minecraft.class_4003;
import net.minecraft.class_4066;
import net.minecraft.class_638;
import net.minecraft.class_703;
import net.minecraft.class_707;
import net.minecraft.class_765;

/**
 * A small glowing mote that drifts, shrinks and fades. {@link #circling(float) circling}
 * makes its drift sweep round in a circle; {@link #drawnIn() drawnIn()} turns it into a
 * short, gravity-free streak.
 */
@Environment(EnvType.CLIENT)
public class RcMoteParticle extends class_4003 {

	/**
	 * Floor for the block part of the packed light, so motes still glow in the dark; the sky part
	 * is passed through as is.
	 */
	private static final int MIN_BLOCK_LIGHT = 10;

	private final float startSize;
	private final float spin;
	private float orbit; // radians the velocity turns per tick; 0 = straight drift

	protected RcMoteParticle(class_638 level, double x, double y, double z, double vx, double vy, double vz,
	                         class_4002 sprites) {
		super(level, x, y, z);
		this.field_3852 = vx;
		this.field_3869 = vy;
		this.field_3850 = vz;
		// circling() and drawnIn() overwrite this field_3847 value.
		this.field_3847 = 16 + this.field_3840.method_43048(14);
		this.startSize = 0.03F + this.field_3840.method_43057() * 0.035F;
		this.field_17867 = this.startSize;
		this.field_3862 = true;
		this.field_28786 = 0.94F;
		this.field_3844 = 0.45F;
		this.field_3839 = this.field_3840.method_43057() * 6.2831855F;
		this.field_3857 = this.field_3839;
		this.spin = (this.field_3840.method_43057() - 0.5F) * 0.5F;
		this.method_18140(sprites);
	}

	/** Makes this mote's drift sweep round in a circle, living longer and barely falling. */
	public RcMoteParticle circling(float radiansPerTick) {
		this.orbit = radiansPerTick;
		this.field_3844 = 0.015F;
		this.field_28786 = 0.995F;
		this.field_3847 = 36 + this.field_3840.method_43048(24);
		return this;
	}

	/** Makes this mote a short-lived, gravity-free streak that passes through blocks. */
	public RcMoteParticle drawnIn() {
		this.field_3844 = 0.0F;
		this.field_28786 = 0.86F;
		this.field_3862 = false;
		this.field_3847 = 9 + this.field_3840.method_43048(5);
		return this;
	}

	/** Spawns a mote at (x, y, z) streaking toward (cx, cy, cz), unless particles are minimal. */
	public static void knit(double x, double y, double z, double cx, double cy, double cz, int color, float size) {
		class_310 mc = class_310.method_1551();
		// Unlike spawn, knit drops every mote on field_18199 rather than thinning them, and does
		// not shade the colour.
		if (mc.field_1687 == null || mc.field_1690.method_42475().method_41753() == class_4066.field_18199) return;

		// The first tick's velocity covers 16% of the gap: a target 5 blocks off starts at 0.8 per
		// tick.
		double k = 0.16;
		class_703 particle = mc.field_1713.method_3056(
			ModParticles.RC_MOTE, x, y, z, (cx - x) * k, (cy - y) * k, (cz - z) * k);
		// Also false for null, so a failed spawn is skipped.
		if (particle instanceof RcMoteParticle mote) {
			// color is 0xRRGGBB; bits above 24 are ignored. 0xFF8000 gives 1.0, about 0.502, and
			// 0.0.
			mote.method_3084(((color >> 16) & 0xFF) / 255.0F, ((color >> 8) & 0xFF) / 255.0F, (color & 0xFF) / 255.0F);
			mote.method_3087(size);
			mote.drawnIn();
		}
	}

	@Override
	public void method_3070() {
		this.field_3857 = this.field_3839;
		// Runs before super so this tick's move already uses the turned velocity. It turns in the
		// x–z plane, keeping horizontal speed. An orbit of 0.1 goes once round in about 63 ticks
		// (2π / 0.1).
		if (this.orbit != 0.0F) { // rotate the velocity so the drift sweeps around
			double co = Math.cos(this.orbit);
			double so = Math.sin(this.orbit);
			// Saved first, because the next line still needs the old field_3852.
			double nx = this.field_3852 * co - this.field_3850 * so;
			this.field_3850 = this.field_3850 * co + this.field_3852 * so;
			this.field_3852 = nx;
		}
		super.method_3070();
		if (this.field_3843) return;
		if (!this.field_3845) this.field_3839 += this.spin;
		float life = (float) this.field_3866 / this.field_3847;
		// Shrinks to 60% of startSize by the end.
		this.field_17867 = this.startSize * (1.0F - 0.4F * life);
		// Cubic fade: 0.875 at half life, about 0.49 at 80%.
		this.field_3841 = 1.0F - life * life * life; // hold, then fade out
	}

	@Override
	public class_3999 method_18122() {
		return class_3999.field_17829;
	}

	@Override
	protected int method_3068(float tint) {
		int packed = super.method_3068(tint);
		int sky = class_765.method_24187(packed);
		int block = Math.max(class_765.method_24186(packed), MIN_BLOCK_LIGHT);
		return class_765.method_23687(block, sky);
	}

	/** Spawns one drifting mote, thinned out on reduced particle settings. */
	public static void spawn(double x, double y, double z, double vx, double vy, double vz, int color, float size) {
		spawn(x, y, z, vx, vy, vz, color, size, 0.0F);
	}

	/** As {@link #spawn}, with the mote circling from the start ({@code orbit} radians/tick). */
	public static void spawn(double x, double y, double z, double vx, double vy, double vz, int color, float size,
	                         float orbit) {
		class_310 mc = class_310.method_1551();
		if (mc.field_1687 == null) return;
		class_4066 mode = mc.field_1690.method_42475().method_41753();
		// field_18199 lets through one draw in four and field_18198 one in two; other modes keep
		// every mote.
		if (mode == class_4066.field_18199 && mc.field_1687.field_9229.method_43048(4) != 0) return;
		if (mode == class_4066.field_18198 && mc.field_1687.field_9229.method_43048(2) != 0) return;

		class_703 particle = mc.field_1713.method_3056(ModParticles.RC_MOTE, x, y, z, vx, vy, vz);
		if (particle != null) {
			// Scales every channel by 0.55 to 1.0, so 0xFFFFFF can come out as 0.55 grey.
			float shade = 0.55F + mc.field_1687.field_9229.method_43057() * 0.45F; // random brightness per mote
			particle.method_3084(
				((color >> 16) & 0xFF) / 255.0F * shade,
				((color >> 8) & 0xFF) / 255.0F * shade,
				(color & 0xFF) / 255.0F * shade);
			particle.method_3087(size);
			// An orbit of 0 means straight drift, matching the shorter overload.
			if (orbit != 0.0F && particle instanceof RcMoteParticle rcMote) rcMote.circling(orbit);
		}
	}

	@Environment(EnvType.CLIENT)
	public static class Provider implements class_707<class_2400> {
		private final class_4002 sprites;

		public Provider(class_4002 sprites) {
			this.sprites = sprites;
		}

		@Override
		public class_703 method_3090(class_2400 type, class_638 level, double x, double y, double z,
		                             double vx, double vy, double vz) {
			return new RcMoteParticle(level, x, y, z, vx, vy, vz, this.sprites);
		}
	}
}
