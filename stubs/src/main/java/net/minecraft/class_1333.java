// Stand-in for Minecraft's class_1333 (a mob's look control), written from this mod's calls so the mod builds and runs here; not Minecraft's code.
package net.minecraft;

public class class_1333 {
    private final class_1308 mob;
    private boolean active;
    private double x, y, z;

    public class_1333(class_1308 mob) { this.mob = mob; }

    public void method_35111(class_1297 entity) { method_20248(entity.method_23317(), entity.method_23320(), entity.method_23321()); }

    public void method_6226(class_1297 entity, float maxYaw, float maxPitch) {
        method_6230(entity.method_23317(), entity.method_23320(), entity.method_23321(), maxYaw, maxPitch);
    }

    public void method_20248(double x, double y, double z) { method_6230(x, y, z, 10.0F, 40.0F); }

    /**
     * The maxYaw and maxPitch limits are ignored, so method_6231 turns the head in one tick,
     * unlike Minecraft, which turns it by at most those degrees a tick.
     */
    public void method_6230(double x, double y, double z, float maxYaw, float maxPitch) {
        this.x = x;
        this.y = y;
        this.z = z;
        this.active = true;
    }

    public void method_6231() {
        if (!active) return;
        active = false;
        double dx = x - mob.method_23317(), dy = y - mob.method_23320(), dz = z - mob.method_23321();
        double flat = Math.sqrt(dx * dx + dz * dz);
        if (flat > 1.0E-5) mob.method_5847((float) Math.toDegrees(Math.atan2(dz, dx)) - 90.0F);
        mob.method_36457((float) -Math.toDegrees(Math.atan2(dy, flat)));
    }
}
