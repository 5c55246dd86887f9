package com.bratavo.client.particle;

import com.bratavo.registry.ModSounds;

import java.util.List;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_1297;
import net.minecraft.class_2400;
import net.minecraft.class_243;
import net.minecraft.class_3419;
import net.minecraft.class_3532;
import net.minecraft.class_3999;
import net.minecraft.class_4002;
import net.minecraft.class_4003;
import net.minecraft.class_638;
import net.minecraft.class_703;
import net.minecraft.class_707;

/**
 * A piece of gunfire debris. One implementation, three flavours:
 * <ul>
 *   <li>{@link Kind#SMOKE} — the muzzle cloud: rises, widens and fades,
 *       passing through blocks</li>
 *   <li>{@link Kind#CASE} — the spent case: tumbling spin, gravity, and
 *       bouncing off the floor with a metallic ring</li>
 *   <li>{@link Kind#MAGAZINE} — what falls when a gun runs dry: heavy, little
 *       spin, a low thud on landing</li>
 * </ul>
 * The smoke animates through its sprite frames by age; the case and the
 * magazine pick one sprite at random.
 */
@Environment(EnvType.CLIENT)
public class GunParticle extends class_4003 {

    @Environment(EnvType.CLIENT)
    public enum Kind { SMOKE, CASE, MAGAZINE }

    private final Kind kind;
    private final class_4002 sprites;
    private final float startSize;
    private float spin;
    private int bounces;

    protected GunParticle(class_638 level, double x, double y, double z,
                          double vx, double vy, double vz,
                          class_4002 sprites, Kind kind) {
        super(level, x, y, z);
        this.kind = kind;
        this.sprites = sprites;
        // Starting velocity is copied as given; the branches below change only the values they
        // set, not the velocity.
        this.field_3852 = vx;
        this.field_3869 = vy;
        this.field_3850 = vz;

        // Begin at a random roll angle.
        this.field_3839 = this.field_3840.method_43057() * (float) (Math.PI * 2);
        // Kept equal to field_3839 at spawn. method_3070 copies it again at the start of every
        // tick, before field_3839 changes.
        this.field_3857 = this.field_3839;

        switch (kind) {
            case SMOKE -> {
                // Every branch sets field_3847 to at least 16, 70 or 90 plus a draw, so the age
                // ratio in method_3070 never divides by zero.
                this.field_3847 = 16 + this.field_3840.method_43048(10);
                startSize = 0.07F + this.field_3840.method_43057() * 0.05F;
                this.field_3844 = -0.03F;     // negative gravity: it rises
                this.field_28786 = 0.86F;
                // slow random tumble
                spin = (this.field_3840.method_43057() - 0.5F) * 0.08F;
                this.field_3862 = false;    // passes through blocks
                this.field_3841 = 0.6F;
            }
            case CASE -> {
                this.field_3847 = 70 + this.field_3840.method_43048(30);
                startSize = 0.035F;
                this.field_3844 = 0.9F;
                this.field_28786 = 0.98F;
                // never zero: a case always spins, just slower after every bounce
                spin = (this.field_3840.method_43056() ? 1F : -1F) * (0.6F + this.field_3840.method_43057() * 0.5F);
            }
            default -> {
                // the magazine is heavier and spins less than a casing does
                this.field_3847 = 90 + this.field_3840.method_43048(30);
                startSize = 0.08F;
                this.field_3844 = 0.95F;
                this.field_28786 = 0.98F;
                spin = (this.field_3840.method_43057() - 0.5F) * 0.3F;
            }
        }
        // Smoke grows from this value in method_3070; the case and the magazine keep it for their
        // whole life.
        this.field_17867 = startSize;
        this.method_3080(0.06F, 0.06F);
        if (kind == Kind.SMOKE) {
            this.method_18142(sprites);            // billboard cloud reads frames
        } else {
            this.method_18140(sprites);
        }
    }

    @Override
    public void method_3070() {
        // Copy the roll before super.method_3070 and before spin is added, so the two fields
        // differ by exactly this tick's turn.
        this.field_3857 = this.field_3839;
        super.method_3070();
        // Once super.method_3070 has set field_3843, the size, roll and alpha updates are skipped.
        if (this.field_3843) return;

        // t runs from 0 at spawn to 1 at field_3847; it is the only input to the smoke's size and
        // alpha.
        float t = (float) this.field_3866 / (float) this.field_3847;

        if (kind == Kind.SMOKE) {
            this.method_18142(sprites);            // frame follows age
            this.field_3839 += spin;
            // the smoke billows out as it rises
            this.field_17867 = startSize * (1.0F + 2.2F * class_3532.method_15355(t));
            // Quadratic fade: at t = 0.5 alpha is 0.6 * 0.75 = 0.45, and it reaches 0 at t = 1.
            this.field_3841 = 0.6F * (1.0F - t * t);
            return;
        }

        // props stop spinning once they rest on the ground
        if (!this.field_3845) this.field_3839 += spin;
        // solid presence all the way, a quick dissolve right at the end
        int left = this.field_3847 - this.field_3866;
        // A 12-tick linear ramp: with 6 ticks left, alpha is 0.5.
        this.field_3841 = left < 12 ? left / 12.0F : 1.0F;
    }

    @Override
    public class_3999 method_18122() {
        return class_3999.field_17829;
    }

    /** Minimum downward speed at which a landing still bounces. */
    private static final double REAL_BOUNCE = 0.06;

    /**
     * Collision with wall and floor bounces. Sideways hits reflect at reduced
     * speed; a floor hit either bounces (up to three times) or settles.
     */
    @Override
    public void method_3069(double dx, double dy, double dz) {
        // Smoke clears field_3862 in the constructor, so it always takes this plain path.
        if (!this.field_3862) {
            super.method_3069(dx, dy, dz);
            return;
        }
        // A move whose squared length is 10000 or more (length 100) skips block collision and is
        // applied unchanged.
        class_243 applied = (dx * dx + dy * dy + dz * dz) < 10000.0
                ? class_1297.method_20736(null, new class_243(dx, dy, dz),
                        this.method_3064(), this.field_3851, List.of())
                : new class_243(dx, dy, dz);
        double px = applied.method_10216();
        double py = applied.method_10214();
        double pz = applied.method_10215();
        if (applied.method_1027() > 0.0) {
            this.method_3067(this.method_3064().method_997(applied));
            this.method_3072();
        }
        // A shortened x or z means a wall was hit. That axis reverses and keeps 30%: 0.1 comes
        // back as -0.03.
        if (px != dx) this.field_3852 = -this.field_3852 * 0.30;
        if (pz != dz) this.field_3850 = -this.field_3850 * 0.30;

        // Cleared on every move and set again only on settling, so a prop that leaves the floor
        // starts spinning again.
        this.field_3845 = false;
        if (py != dy) {
            if (dy < 0.0) {
                // downward momentum bleeds off on each bounce
                float e = this.kind == Kind.CASE ? 0.42F : 0.18F;
                // Bounces only while falling faster than REAL_BOUNCE and for at most three
                // landings. A case landing at -0.3 rebounds at 0.126; a magazine rebounds at
                // 0.054.
                if (this.field_3869 < -REAL_BOUNCE && this.bounces < 3) {
                    ring((float) -this.field_3869);
                    this.bounces++;
                    this.field_3869 = -this.field_3869 * e;
                    this.field_3852 *= 0.6;
                    this.field_3850 *= 0.6;
                    // Spin halves per bounce: after three bounces only 1/8 of it is left.
                    spin *= 0.5F;
                } else {
                    // A first landing too slow to bounce still rings once. Because bounces is then
                    // non-zero, the repeated floor contacts while resting stay silent.
                    if (this.bounces == 0) {
                        ring((float) -this.field_3869);
                        this.bounces++;
                    }
                    this.field_3869 = 0.0;
                    this.field_3845 = true;
                }
            } else {
                // A ceiling hit only stops vertical motion; it never bounces or rings.
                this.field_3869 = 0.0;
            }
        }
    }

    /**
     * The metallic ring of a case hitting a floor — quiet, short, and
     * slightly randomised so a scatter on the ground isn't rings in perfect
     * unison.
     */
    private void ring(float impact) {
        float vol = class_3532.method_15363(impact * 2.5F, 0.08F, 0.45F);
        float pitch = this.kind == Kind.CASE
                ? 1.1F + this.field_3840.method_43057() * 0.3F      // brass rings high
                : 0.55F + this.field_3840.method_43057() * 0.1F;    // magazine thuds low
        this.field_3851.method_8486(this.field_3874, this.field_3854, this.field_3871,
                ModSounds.GUN_SHELL,
                class_3419.field_15248,
                kind == Kind.CASE ? vol : vol * 0.7F, pitch, false);
    }

    @Environment(EnvType.CLIENT)
    public static class Provider implements class_707<class_2400> {
        /**
         * Each Provider is fixed to one Kind, so every particle it makes shares that flavour.
         */
        private final class_4002 sprites;
        private final Kind kind;
        public Provider(class_4002 sprites, Kind kind) { this.sprites = sprites; this.kind = kind; }
        @Override
        public class_703 method_3090(class_2400 type, class_638 level,
                                   double x, double y, double z,
                                   double vx, double vy, double vz) {
            return new GunParticle(level, x, y, z, vx, vy, vz, sprites, kind);
        }
    }
}
