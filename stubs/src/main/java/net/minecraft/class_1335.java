// Stand-in for Minecraft's class_1335 (a mob's move control: heads for a target point), written from this mod's calls so the mod builds and runs here; not Minecraft's code.
package net.minecraft;

public class class_1335 {
    protected final class_1308 field_6371;
    protected double field_6370;
    protected double field_6369;
    protected double field_6367;
    protected double field_6372;
    protected class_1336 field_6374 = class_1336.field_6377;

    public class_1335(class_1308 mob) { this.field_6371 = mob; }

    public void method_6239(double x, double y, double z, double speed) {
        this.field_6370 = x;
        this.field_6369 = y;
        this.field_6367 = z;
        this.field_6372 = speed;
        if (field_6374 != class_1336.field_6380) this.field_6374 = class_1336.field_6378;
    }

    public void method_6240() {
        if (field_6374 == class_1336.field_6378) {
            field_6374 = class_1336.field_6377;
            double dx = field_6370 - field_6371.method_23317();
            double dy = field_6369 - field_6371.method_23318();
            double dz = field_6367 - field_6371.method_23321();
            if (dx * dx + dy * dy + dz * dz < 2.5E-7) {
                field_6371.method_5930(0.0F);
                return;
            }
            float heading = (float) Math.toDegrees(Math.atan2(dz, dx)) - 90.0F;
            field_6371.method_36456(method_6238(field_6371.method_36454(), heading, 90.0F));
            double flat = Math.sqrt(dx * dx + dz * dz);
            float speed = (float) (field_6372 * field_6371.method_45325(class_5134.field_23719));
            // no faster than a walk that settles at the distance left (speed s settles at 0.98 s² / (1 - 0.546) a tick)
            field_6371.method_6125((float) Math.min(speed, Math.sqrt(flat * (1.0 - 0.546) / 0.98)));
            // a jump for a waypoint a block up, for a block in the way, or for a block in the mob's own cell (a post it
            // stands against) that rises over its step height
            class_2338 feet = field_6371.method_24515();
            class_265 shape = field_6371.method_37908().method_8320(feet).method_26220(field_6371.method_37908(), feet);
            boolean tallInCell = !shape.method_1110() && feet.method_10264() + shape.method_1107().field_1325 > field_6371.method_23318() + field_6371.method_49476();
            if ((dy > 0.6 && flat < Math.max(1.0F, field_6371.method_17681())) || (field_6371.field_5976 && field_6371.method_24828()) || tallInCell) {
                field_6371.method_5993().method_6233();
                field_6374 = class_1336.field_6380;
            }
        } else if (field_6374 == class_1336.field_6380) {
            field_6371.method_6125((float) (field_6372 * field_6371.method_45325(class_5134.field_23719)));
            if (field_6371.method_24828()) field_6374 = class_1336.field_6377;
        } else {
            field_6371.method_5930(0.0F);
        }
    }

    protected float method_6238(float from, float to, float max) {
        float delta = class_3532.method_15393(to - from);
        if (delta > max) delta = max;
        if (delta < -max) delta = -max;
        float result = from + delta;
        if (result < 0.0F) result += 360.0F;
        else if (result > 360.0F) result -= 360.0F;
        return result;
    }

    public enum class_1336 {
        field_6377, field_6378, field_6379, field_6380
    }
}
