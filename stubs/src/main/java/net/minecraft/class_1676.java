// Stand-in for Minecraft's class_1676 (a projectile with an owner), written from this mod's calls so the mod builds and runs here; not Minecraft's code.
package net.minecraft;

public abstract class class_1676 extends class_1297 {
    private class_1297 owner;

    protected class_1676(class_1299<? extends class_1676> type, class_1937 level) {
        super(type, level);
    }

    public class_1297 method_24921() {
        if (owner != null && owner.method_31481() && owner.method_37908() != method_37908()) return null;
        return owner;
    }

    public void method_7432(class_1297 owner) { this.owner = owner; }

    public void method_7485(double x, double y, double z, float speed, float divergence) {
        class_243 dir = new class_243(x, y, z).method_1029();
        if (divergence != 0.0F) {
            dir = dir.method_1031(method_59922().method_43059() * 0.0075 * divergence, method_59922().method_43059() * 0.0075 * divergence,
                    method_59922().method_43059() * 0.0075 * divergence);
        }
        class_243 v = dir.method_1021(speed);
        method_18799(v);
        double flat = Math.sqrt(v.field_1352 * v.field_1352 + v.field_1350 * v.field_1350);
        method_36456((float) Math.toDegrees(Math.atan2(v.field_1352, v.field_1350)));
        method_36457((float) Math.toDegrees(Math.atan2(v.field_1351, flat)));
        field_5982 = method_36454();
        field_6004 = method_36455();
    }

    public void method_24919(class_1297 shooter, float pitch, float yaw, float roll, float speed, float divergence) {
        float r = 0.017453292F;
        float x = (float) (-Math.sin(yaw * r) * Math.cos(pitch * r));
        float y = (float) -Math.sin((pitch + roll) * r);
        float z = (float) (Math.cos(yaw * r) * Math.cos(pitch * r));
        method_7485(x, y, z, speed, divergence);
        class_243 v = shooter.method_18798();
        method_18799(method_18798().method_1031(v.field_1352, shooter.method_24828() ? 0.0 : v.field_1351, v.field_1350));
    }

    /**
     * The owner is never a target here, unlike Minecraft, where a projectile that is clear of its
     * owner can hit it.
     */
    protected boolean method_26958(class_1297 entity) {
        return entity != owner && entity.method_5805() && entity.method_5863() && !entity.method_7325();
    }

    protected void method_7488(class_239 hit) {
        if (hit instanceof class_3966 entityHit) method_7454(entityHit);
        else if (hit instanceof class_3965 blockHit) method_24920(blockHit);
    }

    protected void method_7454(class_3966 hit) {}

    /**
     * Empty in this stub, unlike Minecraft, where the struck block state is told of the projectile
     * hit.
     */
    protected void method_24920(class_3965 hit) {}

    /**
     * Here the hit is the nearest entity in the swept box, or else the block at the end point,
     * unlike Minecraft, which casts a ray along the path.
     */
    protected void moveAndCollide() {
        class_243 from = method_19538();
        class_243 to = from.method_1019(method_18798());
        class_1297 struck = null;
        double best = Double.MAX_VALUE;
        for (class_1297 e : method_37908().method_8333(this, method_5829().method_1012(method_18798().field_1352, method_18798().field_1351, method_18798().field_1350).method_1014(0.3), this::method_26958)) {
            double d = e.method_5858(this);
            if (d < best) {
                best = d;
                struck = e;
            }
        }
        if (struck != null) {
            method_7488(new class_3966(struck, struck.method_19538()));
        } else {
            class_2338 pos = class_2338.method_49638(to);
            if (method_37908().method_8477(pos) && !method_37908().method_8320(pos).method_26220(method_37908(), pos).method_1110()) {
                method_7488(new class_3965(to, method_18798().field_1351 < 0.0 ? class_2350.field_11036 : class_2350.field_11033, pos, false));
            }
        }
        if (!method_31481()) method_33574(to);
    }
}
