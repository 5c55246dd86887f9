package com.bratavo.ghoul;

import com.bratavo.entity.FxMeshEntity;
import com.bratavo.registry.FxOptions;
import com.bratavo.util.Tasks;

import net.minecraft.class_1282;
import net.minecraft.class_1309;
import net.minecraft.class_238;
import net.minecraft.class_243;
import net.minecraft.class_3218;

/**
 * Server-side visual effects: particles and mesh entities, some of them shown
 * only once something nearby is actually hit. Each particle effect is one
 * {@link FxOptions} particle with a kind, colour, turn and size.
 */
public final class Fx {

    private Fx() {}

    /** The colour of blood, the same for every effect. */
    public static final int BLOOD = 0x8e0d18;

    /** Sends one effect particle at the given point. */
    private static void send(class_3218 world, class_243 at, FxOptions fx) {
        // A count of 1 with zero spread and speed sends exactly one particle at the point.
        world.method_14199(fx, at.field_1352, at.field_1351, at.field_1350, 1, 0D, 0D, 0D, 0D);
    }

    /** A strike's crescent at the point, turned by the yaw and tilted by the pitch. */
    public static void slash(class_3218 world, int color, class_243 center, float yaw, float pitch, float radius) {
        // The check radius is never below 1.6. Radius 3 gives 3 * 0.7 + 1 = 3.1.
        // The first FxOptions argument picks the effect kind, and each method uses its own.
        onHit(world, center, Math.max(1.6D, radius * 0.7D + 1.0D), () ->
                send(world, center, new FxOptions(FxOptions.SLASH, color, yaw, pitch, radius)));
    }

    /** A shockwave on the ground around you. */
    public static void ring(class_3218 world, int color, class_243 center, double radius) {
        // The options carry the diameter, not the radius.
        send(world, center, new FxOptions(FxOptions.RING, color, 0F, 0F, (float) radius * 2.0F));
    }

    /** A burst of particles, always in blood colour: the colour given is ignored. */
    public static void burst(class_3218 world, int color, class_243 at, float size) {
        send(world, at, new FxOptions(FxOptions.BURST, BLOOD, 0F, 0F, size));
    }

    /** {@link #burst} only if something nearby is actually hit. */
    public static void burstOnHit(class_3218 world, int color, class_243 at, float size) {
        onHit(world, at, Math.max(1.6D, size + 1.0D), () -> burst(world, color, at, size));
    }

    /**
     * A streak from one point to another, shown at its midpoint once something
     * near it is hit. Too short a streak is skipped.
     */
    public static void streak(class_3218 world, int color, class_243 from, class_243 to) {
        class_243 d = to.method_1020(from);
        double dist = d.method_1033();
        // Besides skipping tiny streaks, this keeps dist from being zero in the division below.
        if (dist < 0.3D) return;
        // Angles are in degrees. A streak going upward gets a negative pitch: along +z it has
        // yaw 0 and pitch 0, and straight up pitch -90.
        float yaw = (float) (Math.atan2(-d.field_1352, d.field_1350) * 180.0D / Math.PI);
        float pitch = (float) (-Math.asin(d.field_1351 / dist) * 180.0D / Math.PI);
        class_243 mid = from.method_1019(d.method_1021(0.5D));
        // Half the length plus one, so the check around the midpoint reaches both ends. The
        // effect's size is the streak's full length.
        onHit(world, mid, dist * 0.5D + 1.0D, () ->
                send(world, mid, new FxOptions(FxOptions.STREAK, color, yaw, pitch, (float) dist)));
    }

    /** Whether a living entity near the point was just hurt by someone else. */
    private static boolean struck(class_3218 world, class_243 center, double radius) {
        // Counts an entity only if it is alive, field_6235 is positive, and field_6235 is no more
        // than 3 below field_6254.
        return !world.method_8390(class_1309.class, new class_238(center, center).method_1014(radius),
                e -> e.method_5805() && e.field_6235 > 0 && e.field_6235 >= e.field_6254 - 3 && byAnother(e)).isEmpty();
    }

    /** Whether the entity's last damage came from an attacker other than itself. */
    private static boolean byAnother(class_1309 e) {
        class_1282 source = e.method_6081();
        // Damage with no attacker, or damage the entity dealt itself, does not count.
        return source != null && source.method_5529() != null && source.method_5529() != e;
    }

    /**
     * Shows the effect now if something near it was just hit, otherwise checks
     * once more two ticks later.
     */
    private static void onHit(class_3218 world, class_243 center, double radius, Runnable show) {
        if (struck(world, center, radius)) {
            show.run();
            return;
        }
        // A single retry two ticks later, since the hit may land after the effect is called. If
        // there is still no hit, the effect is dropped.
        Tasks.later(world, 2, () -> {
            if (struck(world, center, radius)) show.run();
        });
    }

    /** Mesh shapes that only show where they hit something. */
    private static boolean trail(int shape) {
        return switch (shape) {
            // Shape ids listed here go through onHit. Any other id is spawned at once.
            case 0, 3, 6, 13, 14, 15, 18, 21, 22, 23, 27, 29, 30, 32, 35, 36, 38 -> true;
            default -> false;
        };
    }

    /** A mesh effect entity. Trail shapes only appear where they hit
     *  something; every other shape is always shown. */
    public static void mesh(class_3218 world, int shape, class_243 center, float yaw, float pitch,
                            float facing, float size, int lifetime) {
        Runnable send = () -> world.method_8649(new FxMeshEntity(world, shape, center, yaw, pitch, facing, size, lifetime));
        // The radius is never below 1.6. Size 2 gives 2 * 0.8 + 1 = 2.6.
        if (trail(shape)) onHit(world, center, Math.max(1.6D, size * 0.8D + 1.0D), send);
        else send.run();
    }

    public static void mesh(class_3218 world, KaguneKind kind, int shape, class_243 center, float yaw, float pitch,
                            float facing, float size, int lifetime) {
        // Sends the kind's ordinal, so reordering KaguneKind changes what existing calls send.
        Runnable send = () -> world.method_8649(new FxMeshEntity(world, shape, center, yaw, pitch, facing, size, lifetime).kind(kind.ordinal()));
        if (trail(shape)) onHit(world, center, Math.max(1.6D, size * 0.8D + 1.0D), send);
        else send.run();
    }

    /** As {@link #mesh} but always shown, whether anything is hit or not. */
    public static void cast(class_3218 world, int shape, class_243 center, float yaw, float pitch,
                            float facing, float size, int lifetime) {
        world.method_8649(new FxMeshEntity(world, shape, center, yaw, pitch, facing, size, lifetime));
    }

    public static void cast(class_3218 world, KaguneKind kind, int shape, class_243 center, float yaw, float pitch,
                            float facing, float size, int lifetime) {
        world.method_8649(new FxMeshEntity(world, shape, center, yaw, pitch, facing, size, lifetime).kind(kind.ordinal()));
    }
}
