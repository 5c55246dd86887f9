package com.bratavo.world.town;

import net.minecraft.class_2338;
import net.minecraft.class_2350;
import net.minecraft.class_2415;
import net.minecraft.class_2470;
import net.minecraft.class_2680;

/** Размещение чертежа в мире: угол участка, высота основания, поворот по
 *  направлению фасада и необязательное зеркало. */
record Placement(int mx, int baseY, int mz, class_2350 facing, boolean mirror, int w, int d) {

    /**
     * North, and any vertical facing, leave the blueprint unrotated. This must agree with yaw()
     * and the switch in world().
     */
    class_2470 rotation() {
        return switch (facing) {
            case field_11034 -> class_2470.field_11463;
            case field_11035 -> class_2470.field_11464;
            case field_11039 -> class_2470.field_11465;
            default -> class_2470.field_11467;
        };
    }

    /** Размеры в мировых осях: при повороте на восток/запад ширина и глубина
     *  меняются местами. */
    int worldW() {
        // East/west facings turn the plot by a quarter, so width and depth swap.
        return facing.method_10166() == class_2350.class_2351.field_11051 ? w : d;
    }

    int worldD() {
        return facing.method_10166() == class_2350.class_2351.field_11051 ? d : w;
    }

    /** Локальная клетка в мировую. Зеркало применяется до поворота. */
    class_2338.class_2339 world(int x, int y, int z, class_2338.class_2339 out) {
        // The mirror flips local x only and is applied before rotation. direction() and state()
        // follow the same order.
        if (mirror) {
            x = w - 1 - x;
        }
        int wx;
        int wz;
        switch (facing) {
            case field_11034 -> {
                wx = mx + d - 1 - z;
                wz = mz + x;
            }
            case field_11035 -> {
                // Example for w = d = 24 facing south: local (0, 0) lands at (mx + 23, mz + 23).
                wx = mx + w - 1 - x;
                wz = mz + d - 1 - z;
            }
            case field_11039 -> {
                wx = mx + z;
                wz = mz + w - 1 - x;
            }
            default -> {
                wx = mx + x;
                wz = mz + z;
            }
        }
        return out.method_10103(wx, baseY + y, wz);
    }

    class_2338 world(int x, int y, int z) {
        // Copied out of the mutable position, so callers may keep the result.
        return world(x, y, z, new class_2338.class_2339()).method_10062();
    }

    /** Состояние блока под зеркалом и поворотом. */
    class_2680 state(class_2680 s) {
        if (mirror) {
            s = s.method_26185(class_2415.field_11301);
        }
        return s.method_26186(rotation());
    }

    /** Локальное направление под зеркалом и поворотом. */
    class_2350 direction(class_2350 local) {
        // Mirroring across x reverses only directions along the X axis.
        if (mirror && local.method_10166() == class_2350.class_2351.field_11048) {
            local = local.method_10153();
        }
        return rotation().method_10503(local);
    }

    /** Поворот сущности в градусах: под зеркалом угол меняет знак, затем
     *  добавляется угол поворота участка. */
    float yaw(float yawN) {
        // With 90° steps: east adds 90, south 180 and west 270.
        return (mirror ? -yawN : yawN) + switch (rotation()) {
            case field_11463 -> 90.0F;
            case field_11464 -> 180.0F;
            case field_11465 -> 270.0F;
            default -> 0.0F;
        };
    }
}
