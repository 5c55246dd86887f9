package com.bratavo.client.particle;

import com.bratavo.registry.FxOptions;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_1058;
import net.minecraft.class_243;
import net.minecraft.class_3532;
import net.minecraft.class_3999;
import net.minecraft.class_4002;
import net.minecraft.class_4003;
import net.minecraft.class_4184;
import net.minecraft.class_4588;
import net.minecraft.class_638;
import net.minecraft.class_703;
import net.minecraft.class_707;
import net.minecraft.class_765;

import org.joml.Vector3f;

/**
 * A flipbook effect particle. Each kind has its own frame range on a shared sprite
 * sheet and its own timeline.
 *
 * <p>Placement follows the kind: kind 0 lies along the swing plane, kind 1 lies flat
 * in the ground plane, kind 3 stands along the emit direction, and the rest face the
 * camera.
 */
@Environment(EnvType.CLIENT)
public class FxParticle extends class_4003 {

	// Sprite count of the sheet and each kind's first frame and frame count.
	private static final int TOTAL = 36;
	/**
	 * Layout on the 36-sprite sheet: kind 0 uses 0–5 with core 6–11, kind 1 uses 12–17, kind 2
	 * uses 18–22 with core 23–27, and kind 3 uses 28–31.
	 */
	private static final int[] FIRST = {0, 12, 18, 28};
	private static final int[] FRAMES = {6, 6, 5, 4};
	// Offset of each kind's core frames from its first frame; 0 means no core layer.
	private static final int[] CORE = {6, 0, 5, 0};
	// Peak opacity per kind.
	private static final float[] SOLID = {0.78f, 0.62f, 0.92f, 0.72f};
	// Lifetime in ticks per kind.
	private static final int[] LIFE = {7, 9, 5, 5};
	/** Offset of the slash quad's centre along its swing direction, in half-sizes. */
	private static final float SLASH_CENTRE = 0.40f;
	/** Slash sizes are divided by this. */
	private static final float SLASH_REACH = 0.98f;

	private final class_4002 sprites;
	private final FxOptions fx;
	private final int kind;
	private final Vector3f u = new Vector3f();
	private final Vector3f v = new Vector3f();

	protected FxParticle(class_638 level, double x, double y, double z, FxOptions fx, class_4002 sprites) {
		super(level, x, y, z);
		this.sprites = sprites;
		this.fx = fx;
		// Out-of-range kinds are clamped, so kind 7 draws as kind 3 and a negative kind as kind 0.
		this.kind = class_3532.method_15340(fx.kind(), 0, FIRST.length - 1);
		this.field_3847 = LIFE[kind];
		this.field_3862 = false; // no collision
		this.field_3844 = 0f;
		this.field_3852 = this.field_3869 = this.field_3850 = 0;
		// Colour is 0xRRGGBB. For example, 0xFF8000 gives 1.0, 0.502, 0.0.
		this.field_3861 = ((fx.color() >> 16) & 0xFF) / 255f;
		this.field_3842 = ((fx.color() >> 8) & 0xFF) / 255f;
		this.field_3859 = (fx.color() & 0xFF) / 255f;
		// Initial sprite; the drawn frames are picked in method_3074.
		method_18141(sprites.method_18138(FIRST[kind], TOTAL - 1));
	}

	@Override
	public void method_3070() {
		this.field_3858 = this.field_3874;
		this.field_3838 = this.field_3854;
		this.field_3856 = this.field_3871;
		// There is no superclass call and no velocity, so the particle stays where it spawned
		// until the counter passes LIFE.
		if (this.field_3866++ >= this.field_3847) this.method_3085();
	}

	@Override
	public class_3999 method_18122() {
		return class_3999.field_17829;
	}

	@Override
	public void method_3074(class_4588 consumer, class_4184 camera, float tickDelta) {
		class_243 cam = camera.method_19326();
		float px = (float) (this.field_3874 - cam.method_10216());
		float py = (float) (this.field_3854 - cam.method_10214());
		float pz = (float) (this.field_3871 - cam.method_10215());
		// Includes tickDelta so frames advance between ticks. The 0.999 cap keeps age times FRAMES
		// below the frame count.
		float age = class_3532.method_15363((this.field_3866 + tickDelta) / this.field_3847, 0f, 0.999f);
		int frame = Math.min(FRAMES[kind] - 1, (int) (age * FRAMES[kind]));
		// Fade out over the last 30% of the lifetime.
		float fade = Math.min(1f, (1f - age) / 0.30f) * SOLID[kind];
		// Degrees to radians.
		float yaw = this.fx.yaw() * 0.017453292f;
		float size = this.fx.size() * 0.5f;
		switch (kind) {
			case 0 -> {
				// Along the swing plane, aimed by yaw and tilted by pitch.
				float pitch = this.fx.pitch() * 0.017453292f;
				float nx = -class_3532.method_15374(yaw);
				float nz = class_3532.method_15362(yaw);
				// For example, fx.size 2 gives size 1, which becomes about 1.02. The centre then
				// shifts about 0.41 along the swing direction.
				size /= SLASH_REACH;
				v.set(nx, 0f, nz).mul(size);
				// With pitch 0, u lies horizontal across the swing; at 90 degrees it points
				// straight up.
				u.set(-nz * class_3532.method_15362(pitch), class_3532.method_15374(pitch),
						nx * class_3532.method_15362(pitch)).mul(size);
				px += nx * SLASH_CENTRE * size;
				pz += nz * SLASH_CENTRE * size;
			}
			case 1 -> { // lying flat in the ground plane
				u.set(size, 0f, 0f);
				v.set(0f, 0f, size);
				// Lifted slightly above the spawn height.
				py += 0.06f;
			}
			case 3 -> { // standing toward the emit direction
				float pitch = this.fx.pitch() * 0.017453292f;
				u.set(-class_3532.method_15374(yaw) * class_3532.method_15362(pitch),
						-class_3532.method_15374(pitch),
						class_3532.method_15362(yaw) * class_3532.method_15362(pitch));
				v.set(u).cross(px, py, pz); // perpendicular to both the emit axis and the view direction
				// The cross product is zero when the emit axis points at the camera. Straight up
				// is used instead of normalizing a zero vector.
				if (v.lengthSquared() < 1.0E-6f) v.set(0f, 1f, 0f);
				// Narrow across the emit axis, with a clamped width.
				v.normalize().mul(class_3532.method_15363(this.fx.size() * 0.14f, 0.30f, 0.75f));
				u.mul(size);
			}
			default -> { // camera billboard
				u.set(camera.method_35689()).mul(-size);
				v.set(camera.method_19336()).mul(size);
			}
		}
		quad(consumer, px, py, pz, this.sprites.method_18138(FIRST[kind] + frame, TOTAL - 1),
				this.field_3861, this.field_3842, this.field_3859, fade);
		// Core frames drawn again on top, lightened toward white.
		if (CORE[kind] > 0) {
			float r = class_3532.method_16439(0.48f, this.field_3861, 1f);
			float g = class_3532.method_16439(0.42f, this.field_3842, 1f);
			float b = class_3532.method_16439(0.46f, this.field_3859, 1f);
			// Uses the same frame index within the core range, at 72% of the fade.
			quad(consumer, px, py, pz, this.sprites.method_18138(FIRST[kind] + CORE[kind] + frame, TOTAL - 1),
					r, g, b, fade * 0.72f);
		}
	}

	/** Draws the quad spanned by u and v, once from each side. */
	private void quad(class_4588 consumer, float px, float py, float pz, class_1058 sprite,
			float r, float g, float b, float alpha) {
		final float u0 = sprite.method_4594(), u1 = sprite.method_4577(), v0 = sprite.method_4593(), v1 = sprite.method_4575();
		// At least a fixed glow of 12 block and 12 sky light.
		int packed = this.method_3068(0f);
		int light = class_765.method_23687(Math.max(class_765.method_24186(packed), 12),
				Math.max(class_765.method_24187(packed), 12));
		for (int side = 0; side < 2; ++side) {
			// The second pass negates u and swaps u0 and u1. Each corner keeps its texture
			// coordinates but the winding reverses, so the quad also shows from behind.
			float du = side == 0 ? 1f : -1f;
			vertex(consumer, px - u.x * du - v.x, py - u.y * du - v.y, pz - u.z * du - v.z,
					du > 0 ? u0 : u1, v1, r, g, b, alpha, light);
			vertex(consumer, px - u.x * du + v.x, py - u.y * du + v.y, pz - u.z * du + v.z,
					du > 0 ? u0 : u1, v0, r, g, b, alpha, light);
			vertex(consumer, px + u.x * du + v.x, py + u.y * du + v.y, pz + u.z * du + v.z,
					du > 0 ? u1 : u0, v0, r, g, b, alpha, light);
			vertex(consumer, px + u.x * du - v.x, py + u.y * du - v.y, pz + u.z * du - v.z,
					du > 0 ? u1 : u0, v1, r, g, b, alpha, light);
		}
	}

	private static void vertex(class_4588 consumer, float x, float y, float z, float u, float v,
			float r, float g, float b, float alpha, int light) {
		consumer.method_22912(x, y, z).method_22913(u, v)
				.method_22915(r, g, b, alpha).method_60803(light);
	}

	@Environment(EnvType.CLIENT)
	public static class Provider implements class_707<FxOptions> {
		private final class_4002 sprites;

		public Provider(class_4002 sprites) {
			this.sprites = sprites;
		}

		@Override
		public class_703 method_3090(FxOptions fx, class_638 level, double x, double y, double z,
				double vx, double vy, double vz) {
			return new FxParticle(level, x, y, z, fx, this.sprites);
		}
	}
}
