package com.bratavo.entity.ai;

import net.minecraft.class_1308;
import net.minecraft.class_1309;
import net.minecraft.class_1937;
import net.minecraft.class_2338;
import net.minecraft.class_238;
import net.minecraft.class_243;

import org.jetbrains.annotations.Nullable;

/**
 * Gate shared by brains that push or launch a living body: simulates the
 * body's flight against the live world (gravity, drag, per-axis collision)
 * to judge whether a given push is safe or reaches a target.
 */
public final class Sight {

    private Sight() {}

    /** Per-tick vertical acceleration. */
    private static final double GRAVITY = 0.08D;
    /** Vertical drag per tick. */
    private static final double DRAG_Y = 0.98D;
    /** Horizontal drag per tick in air. */
    private static final double DRAG_AIR = 0.91D;

    /**
     * Result of a simulated flight.
     *
     * @param end     settle position (feet), whatever the reason the flight ended
     * @param wall    a horizontal or upward collision ended the flight
     * @param landed  a downward collision ended the flight
     * @param ticks   physics ticks simulated
     * @param closest closest distance of the box centre to the goal;
     *                {@link Double#MAX_VALUE} if no goal was given
     */
    public record Flight(class_243 end, boolean wall, boolean landed, int ticks, double closest) {}

    /**
     * Simulates {@code mob}'s bounding box under {@code velocity} for at most
     * {@code maxTicks}.  Each tick is split into sub-steps of at most 0.4
     * blocks; horizontal movement is resolved before vertical.  The flight
     * ends on a collision or when the box falls below the world's minimum
     * build height.
     */
    public static Flight fly(class_1308 mob, class_243 velocity, @Nullable class_243 goal, int maxTicks) {
        class_1937 level = mob.method_37908();
        class_238 box = mob.method_5829();
        class_243 v = velocity;
        double closest = Double.MAX_VALUE;
        for (int t = 1; t <= maxTicks; t++) {
            double flat = Math.sqrt(v.field_1352 * v.field_1352 + v.field_1350 * v.field_1350);
            // Sub-steps keep a fast push from skipping through a thin block. For example, a speed
            // of 1.0 gives 3 parts of about 0.33 blocks each.
            int parts = Math.max(1, (int) Math.ceil(Math.max(flat, Math.abs(v.field_1351)) / 0.4));
            for (int i = 0; i < parts; i++) {
                // Horizontal movement is resolved first, so a diagonal move into a ledge ends as a
                // wall hit, not a landing.
                class_238 side = box.method_989(v.field_1352 / parts, 0.0, v.field_1350 / parts);
                if (!level.method_8587(mob, side)) {
                    return new Flight(feet(box), true, false, t, closest);
                }
                box = side;
                class_238 up = box.method_989(0.0, v.field_1351 / parts, 0.0);
                if (!level.method_8587(mob, up)) {
                    // A blocked move with vertical speed exactly 0 counts as landed.
                    return new Flight(feet(box), v.field_1351 > 0.0, v.field_1351 <= 0.0, t, closest);
                }
                box = up;
                if (goal != null) {
                    closest = Math.min(closest, box.method_1005().method_1022(goal));
                }
            }
            // Falling out of the world ends with neither flag set, so safe rejects it.
            if (box.field_1322 < level.method_31607()) {
                return new Flight(feet(box), false, false, t, closest);
            }
            // Gravity is applied before drag. From rest the vertical speed becomes -0.0784, then
            // (-0.0784 - 0.08) × 0.98.
            v = new class_243(v.field_1352 * DRAG_AIR, (v.field_1351 - GRAVITY) * DRAG_Y, v.field_1350 * DRAG_AIR);
        }
        return new Flight(feet(box), false, false, maxTicks, closest);
    }

    /**
     * {@code true} if a push with {@code velocity} lands on dry ground within
     * 30 ticks, without hitting a wall and without dropping more than 4 blocks.
     */
    public static boolean safe(class_1308 mob, class_243 velocity) {
        Flight flight = fly(mob, velocity, null, 30);
        // The drop is measured from the mob's current feet to the settle point, so a landing
        // higher up gives a negative value and passes.
        return !flight.wall() && flight.landed() && mob.method_23318() - flight.end().field_1351 <= 4.0
                && dry(mob.method_37908(), flight.end());
    }

    /** First non-null push that is {@link #safe}, or {@code null} if none is. */
    @Nullable
    public static class_243 firstSafe(class_1308 mob, class_243... pushes) {
        for (class_243 push : pushes) {
            if (push != null && safe(mob, push)) {
                return push;
            }
        }
        return null;
    }

    /**
     * {@code true} if a push with {@code velocity} passes within 1.6 blocks of
     * the target's centre, or lands dry within 3.2 blocks horizontally and
     * 2.5 blocks vertically of the target's feet.
     */
    public static boolean reaches(class_1308 mob, class_243 velocity, class_1309 target) {
        class_243 goal = target.method_5829().method_1005();
        Flight flight = fly(mob, velocity, goal, 40);
        // The distance is sampled at every sub-step, so passing close enough counts even if the
        // flight continues past the target.
        if (flight.closest() <= 1.6) {
            return true;
        }
        // This is the fallback when the flight never comes within 1.6 blocks: a dry landing near
        // the target's feet.
        if (!flight.wall() && flight.landed() && dry(mob.method_37908(), flight.end())) {
            class_243 end = flight.end();
            double dx = end.field_1352 - target.method_23317();
            double dz = end.field_1350 - target.method_23321();
            return dx * dx + dz * dz <= 3.2 * 3.2 && Math.abs(end.field_1351 - target.method_23318()) <= 2.5;
        }
        return false;
    }

    /** Bottom-centre of the box. */
    private static class_243 feet(class_238 box) {
        return new class_243((box.field_1323 + box.field_1320) * 0.5, box.field_1322,
                (box.field_1321 + box.field_1324) * 0.5);
    }

    /** No fluid at the feet block or the block below it. */
    private static boolean dry(class_1937 level, class_243 feet) {
        // The same 0.1 nudge keeps a settle height on a block boundary in the feet block.
        class_2338 at = class_2338.method_49637(feet.field_1352, feet.field_1351 + 0.1, feet.field_1350);
        return level.method_8316(at).method_15769() && level.method_8316(at.method_10074()).method_15769();
    }
}
