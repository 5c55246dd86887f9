/*
 * Defines a sprite particle whose constructor tunes lifetime, size, gravity, friction and spin
 * from a Kind, and whose per-tick update then follows one of three paths. Mist and scent grow over
 * their lifetime and fade in and out along a sine curve. Drops and bits fall, restart their clock
 * with a new lifetime on first ground contact, and fade out over their last 12 ticks. The nested
 * Provider builds each particle with a fixed Kind and sprite set.
 */
package com.bratavo.client.particle;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_2400;
import net.minecraft.class_3532;
import net.minecraft.class_3999;
import net.minecraft.class_4002;
import net.minecraft.class_4003;
import net.minecraft.class_638;
import net.minecraft.class_703;
import net.minecraft.class_707;

/**
 * Gore debris. Drops and bits fall and rest once they hit the ground, then fade;
 * mist and scent drift upward and fade in and out.
 */
@Environment(EnvType.CLIENT)
public class GoreParticle extends class_4003 {

	/**
	 * Chosen once by the Provider; it picks both the constructor tuning and the tick branch.
	 */
	@Environment(EnvType.CLIENT)
	public enum Kind { DROP, BIT, MIST, SCENT }

	private final Kind kind;
	private final float startSize;
	private final float spin;
	/**
	 * Set on the first grounded tick and never cleared, so the landing reset runs once.
	 */
	private boolean landed;

	protected GoreParticle(class_638 level, double x, double y, double z, double vx, double vy, double vz,
	                       class_4002 sprites, Kind kind) {
		super(level, x, y, z);
		this.kind = kind;
		this.field_3852 = vx;
		this.field_3869 = vy;
		this.field_3850 = vz;
		// Random starting roll in [0, 2π); copying it to the previous angle stops the first frame
		// from swinging in from zero.
		this.field_3839 = this.field_3840.method_43057() * 6.2831855F;
		this.field_3857 = this.field_3839;
		switch (kind) {
			case DROP -> {
				// nextInt(20) yields 0–19, so drops live 40–59 ticks.
				this.field_3847 = 40 + this.field_3840.method_43048(20);
				this.startSize = 0.03F + this.field_3840.method_43057() * 0.03F;
				this.field_3844 = 0.95F;
				this.field_28786 = 0.98F;
				this.spin = 0.0F;
			}
			case BIT -> {
				this.field_3847 = 44 + this.field_3840.method_43048(20);
				this.startSize = 0.05F + this.field_3840.method_43057() * 0.045F;
				this.field_3844 = 0.85F;
				this.field_28786 = 0.97F;
				this.spin = (this.field_3840.method_43057() - 0.5F) * 0.7F;
			}
			case SCENT -> {
				this.field_3847 = 50 + this.field_3840.method_43048(30);
				this.startSize = 0.35F + this.field_3840.method_43057() * 0.3F;
				this.field_3844 = -0.002F; // drifts slowly upward
				this.field_28786 = 0.96F;
				this.spin = (this.field_3840.method_43057() - 0.5F) * 0.02F;
				// Collision off and alpha zero, so the particle starts invisible and tick fades it
				// in.
				this.field_3862 = false;
				this.field_3841 = 0.0F;
			}
			default -> { // MIST
				this.field_3847 = 26 + this.field_3840.method_43048(16);
				this.startSize = 0.22F + this.field_3840.method_43057() * 0.16F;
				this.field_3844 = -0.012F; // drifts upward
				this.field_28786 = 0.9F;
				this.spin = (this.field_3840.method_43057() - 0.5F) * 0.04F;
				this.field_3862 = false;
				this.field_3841 = 0.0F;
			}
		}
		// Later sizes are computed from startSize, not the current scale, so growth never
		// compounds.
		this.field_17867 = this.startSize;
		this.method_18140(sprites);
	}

	@Override
	public void method_3070() {
		// Saved before the parent tick so rendering interpolates from the last roll.
		this.field_3857 = this.field_3839;
		super.method_3070();
		// The parent tick may have marked the particle dead once its age reached the lifetime.
		if (this.field_3843) return;

		if (this.kind == Kind.SCENT) {
			// For example, age 40 of 80 gives life 0.5, size 1.3 × startSize and the peak alpha
			// 0.42.
			float life = (float) this.field_3866 / this.field_3847;
			this.field_3839 += this.spin;
			this.field_17867 = this.startSize * (1.0F + 0.6F * life);
			this.field_3841 = 0.42F * class_3532.method_15374((float) Math.PI * life); // fade in and out
			return;
		}

		if (this.kind == Kind.MIST) {
			float life = (float) this.field_3866 / this.field_3847;
			this.field_3839 += this.spin;
			this.field_17867 = this.startSize * (1.0F + 0.9F * life);
			this.field_3841 = 0.3F * class_3532.method_15374((float) Math.PI * life); // ease in and out
			return;
		}

		// Drops and bits rest where they land.
		if (this.field_3845 && !this.landed) {
			// The age reset and new 24–43 tick lifetime restart the clock. Zeroing horizontal
			// speed stops sliding while vertical motion is left to physics.
			this.landed = true;
			this.field_3866 = 0;
			this.field_3847 = 24 + this.field_3840.method_43048(20);
			this.field_3852 = 0.0;
			this.field_3850 = 0.0;
			if (this.kind == Kind.DROP) this.field_17867 = this.startSize * 1.3F;
		}
		if (!this.landed) this.field_3839 += this.spin;

		int left = this.field_3847 - this.field_3866;
		// With 6 ticks left, alpha is 0.5; otherwise it stays fully opaque.
		this.field_3841 = left < 12 ? left / 12.0F : 1.0F;
	}

	@Override
	public class_3999 method_18122() {
		// Translucent sheet, so the alpha fades blend.
		return class_3999.field_17829;
	}

	@Environment(EnvType.CLIENT)
	public static class Provider implements class_707<class_2400> {
		private final class_4002 sprites;
		private final Kind kind;

		public Provider(class_4002 sprites, Kind kind) {
			this.sprites = sprites;
			this.kind = kind;
		}

		@Override
		public class_703 method_3090(class_2400 type, class_638 level, double x, double y, double z,
		                             double vx, double vy, double vz) {
			return new GoreParticle(level, x, y, z, vx, vy, vz, this.sprites, this.kind);
		}
	}
}
