// Stand-in for Minecraft's class_703 (a client particle), written from this mod's calls so the mod builds and runs here; not Minecraft's code.
package net.minecraft;

import java.util.List;

// Position, velocity, age and colour of one particle; a tick applies gravity, moves it (against
// the level's blocks when it collides) and slows it down.
public abstract class class_703 {
    protected final class_638 field_3851;
    protected double field_3858, field_3838, field_3856;
    protected double field_3874, field_3854, field_3871;
    protected double field_3852, field_3869, field_3850;
    protected boolean field_3845;
    protected boolean field_3862 = true;
    protected boolean field_3843;
    protected int field_3866;
    protected int field_3847;
    protected float field_3844;
    protected float field_28786 = 0.98F;
    protected float field_3861 = 1, field_3842 = 1, field_3859 = 1, field_3841 = 1;
    protected float field_3839, field_3857;
    protected final class_5819 field_3840;
    private float width = 0.6F, height = 1.8F;
    private class_238 box;

    protected class_703(class_638 world, double x, double y, double z) {
        this.field_3851 = world;
        // seeded from the client level's random, so the client's particles leave the server's seeds alone
        this.field_3840 = class_5819.method_43049(world.field_9229.method_43055());
        method_3080(0.2F, 0.2F);
        method_3063(x, y, z);
        this.field_3858 = x;
        this.field_3838 = y;
        this.field_3856 = z;
        // The lifetime is fixed at 20 ticks in this stub. Minecraft's particle instead draws it at
        // random from 4 / (r * 0.9 + 0.1), which gives about 4 to 40 ticks.
        this.field_3847 = 20;
    }


    public void method_3063(double x, double y, double z) {
        this.field_3874 = x;
        this.field_3854 = y;
        this.field_3871 = z;
        float w = width / 2;
        this.box = new class_238(x - w, y, z - w, x + w, y + height, z + w);
    }

    protected void method_3080(float width, float height) {
        if (width == this.width && height == this.height) return;
        this.width = width;
        this.height = height;
        if (box != null) method_3063(field_3874, field_3854, field_3871);
    }

    public class_238 method_3064() {
        return box;
    }

    public void method_3067(class_238 box) {
        this.box = box;
    }

    protected void method_3072() {
        this.field_3874 = (box.field_1323 + box.field_1320) / 2.0;
        this.field_3854 = box.field_1322;
        this.field_3871 = (box.field_1321 + box.field_1324) / 2.0;
    }

    public void method_3070() {
        this.field_3858 = field_3874;
        this.field_3838 = field_3854;
        this.field_3856 = field_3871;
        if (field_3866++ >= field_3847) {
            method_3085();
            return;
        }
        this.field_3869 -= 0.04 * field_3844;
        method_3069(field_3852, field_3869, field_3850);
        this.field_3852 *= field_28786;
        this.field_3869 *= field_28786;
        this.field_3850 *= field_28786;
        if (field_3845) {
            this.field_3852 *= 0.7F;
            this.field_3850 *= 0.7F;
        }
    }

    /**
     * In Minecraft, a particle whose falling is blocked is marked stopped and never moves again.
     * This stub has no such flag, so it keeps trying to move each tick.
     */
    public void method_3069(double dx, double dy, double dz) {
        double ox = dx, oy = dy, oz = dz;
        if (field_3862 && (dx != 0 || dy != 0 || dz != 0) && dx * dx + dy * dy + dz * dz < 10000.0) {
            class_243 moved = class_1297.method_20736(null, new class_243(dx, dy, dz), box, field_3851, List.of());
            dx = moved.field_1352;
            dy = moved.field_1351;
            dz = moved.field_1350;
        }
        if (dx != 0 || dy != 0 || dz != 0) {
            this.box = box.method_989(dx, dy, dz);
            method_3072();
        }
        this.field_3845 = oy != dy && oy < 0;
        if (ox != dx) this.field_3852 = 0;
        if (oz != dz) this.field_3850 = 0;
    }

    public void method_3085() {
        this.field_3843 = true;
    }

    public void method_3084(float red, float green, float blue) {
        this.field_3861 = red;
        this.field_3842 = green;
        this.field_3859 = blue;
    }

    public class_703 method_3087(float scale) {
        method_3080(0.2F * scale, 0.2F * scale);
        return this;
    }

    // There is no light engine on this client: particles are lit fully (block 15, sky 15).
    protected int method_3068(float tint) {
        return class_765.method_23687(15, 15);
    }

    public abstract void method_3074(class_4588 consumer, class_4184 camera, float tickDelta);

    public abstract class_3999 method_18122();
}
