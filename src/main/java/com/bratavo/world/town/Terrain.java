package com.bratavo.world.town;

import net.minecraft.class_2246;
import net.minecraft.class_2338;
import net.minecraft.class_2680;
import net.minecraft.class_2902;
import net.minecraft.class_3481;
import net.minecraft.class_5281;

/** Terrain shaping around settlement pads. {@link #settle} clears a footprint column
 *  down to the floor height and fills beneath it; {@link #embank} grades the ground
 *  around a footprint toward the floor along a smooth curve; {@link #fill} fills a
 *  column downward from a height. */
final class Terrain {

    /** Widest the banking around a footprint can reach. */
    static final int SKIRT = 56;

    /** Narrowest the banking around a footprint can be. */
    private static final int GENTLE = 26;

    /** Deepest that {@link #fill} fills below its start, and the largest drop from a pad
     *  down to the ground that {@link #embank} still grades. */
    private static final int REACH = 72;

    private static final class_2680 AIR = class_2246.field_10124.method_9564();
    private static final class_2680 DIRT = class_2246.field_10566.method_9564();
    private static final class_2680 STONE = class_2246.field_10340.method_9564();
    private static final class_2680 GRASS = class_2246.field_10219.method_9564();

    private Terrain() {}

    /** Clear the column at ({@code surfaceX, surfaceZ}) from {@code by} up to at least
     *  24 blocks above it or to the surface, whichever is higher, then fill below the
     *  floor. {@code pos} is reused as scratch. */
    static void settle(class_5281 level, class_2338.class_2339 pos,
                       int surfaceX, int surfaceZ, int by) {
        // The clearing reaches at least 24 blocks above the floor, so a pad gets headroom even
        // where the ground lies lower.
        int top = Math.max(by + 24, surface(level, surfaceX, surfaceZ));
        for (int y = by; y <= top; y++) {
            pos.method_10103(surfaceX, y, surfaceZ);
            if (!level.method_8320(pos).method_26215()) level.method_8652(pos, AIR, 2);
        }
        // Filling starts at by - 2, so the block at by - 1 is neither cleared nor filled here.
        // With floor by, blocks by - 2 to by - 4 become dirt.
        fill(level, pos, surfaceX, surfaceZ, by - 2, by);
    }

    /** Fill the column from {@code from} downward until a solid block that is not a
     *  log or leaves, with dirt within four blocks of {@code floor} and stone below. */
    static void fill(class_5281 level, class_2338.class_2339 pos,
                     int surfaceX, int surfaceZ, int from, int floor) {
        // Stop at most REACH blocks down and never touch the world's bottom layer.
        int bottom = Math.max(level.method_31607() + 1, from - REACH);
        for (int y = from; y >= bottom; y--) {
            pos.method_10103(surfaceX, y, surfaceZ);
            var existing = level.method_8320(pos);
            // Logs and leaves do not stop the fill, so tree parts below are overwritten.
            if (existing.method_51367() && !existing.method_26164(class_3481.field_15503)
                    && !existing.method_26164(class_3481.field_15475)) break;
            // With floor 64, y 60 gets dirt and y 59 gets stone.
            level.method_8652(pos, (floor - y) <= 4 ? DIRT : STONE, 2);
        }
    }

    /** How far out from a footprint the banking at this column reaches: 1.4 times the
     *  rise between ground and floor plus 8, kept between {@link #GENTLE} and {@link #SKIRT}. */
    static int width(class_5281 level, int surfaceX, int surfaceZ, int by) {
        // Rise 10 gives 22, raised to 26. Rise 30 gives 50. Rise 40 gives 64, capped to 56.
        int rise = Math.abs(level.method_8624(class_2902.class_2903.field_13195, surfaceX, surfaceZ) - by);
        return Math.min(SKIRT, Math.max(GENTLE, Math.round(rise * 1.4F) + 8));
    }

    /** Blend this column's ground toward the pad floor {@code by}, {@code t} being how
     *  far out from the footprint it lies (0 at the pad, 1 at the banking's edge), along
     *  a smoothstep curve. Columns whose ground is more than {@link #REACH} below the
     *  floor are left alone. */
    static void embank(class_5281 level, class_2338.class_2339 pos,
                       int surfaceX, int surfaceZ, int by, float t) {
        int ground = level.method_8624(class_2902.class_2903.field_13195, surfaceX, surfaceZ);
        // Only ground far below the floor is skipped. Ground far above is always cut.
        if (by - ground > REACH) return;
        // Smoothstep: t 0 gives the floor, t 0.5 lands halfway, and t 1 keeps the ground. t is not
        // clamped.
        float k = t * t * (3.0F - 2.0F * t);
        int target = Math.round(by + (ground - by) * k);
        if (target == ground) return;

        if (target > ground) {
            // Raise the column: grass on top, a few blocks of dirt, stone beneath.
            for (int y = ground; y < target; y++) {
                pos.method_10103(surfaceX, y, surfaceZ);
                // Target 70 puts grass at 69, dirt at 66 to 68, and stone below.
                level.method_8652(pos, y == target - 1 ? GRASS : ((target - 1 - y) <= 3 ? DIRT : STONE), 2);
            }
            // The height covers target up to the surface inclusive.
            clearAbove(level, pos, surfaceX, surfaceZ, target, surface(level, surfaceX, surfaceZ) - target + 1);
        } else {
            // Cut the column down to the target and turn the exposed top into grass.
            clearAbove(level, pos, surfaceX, surfaceZ, target, surface(level, surfaceX, surfaceZ) - target + 1);
            pos.method_10103(surfaceX, target - 1, surfaceZ);
            var under = level.method_8320(pos);
            // Grass only replaces dirt, stone or blocks tagged field_25806, so other exposed
            // blocks keep their type.
            if (under.method_27852(class_2246.field_10566) || under.method_27852(class_2246.field_10340) || under.method_26164(class_3481.field_25806))
                level.method_8652(pos, GRASS, 2);
        }
    }

    /** The column's top including trees and other motion-blocking blocks, capped below
     *  the world's top. */
    private static int surface(class_5281 level, int x, int z) {
        // The cap keeps every clearing loop below the world's top.
        return Math.min(level.method_8624(class_2902.class_2903.field_13194, x, z), level.method_31600() - 1);
    }

    /** Clear {@code height} blocks upward from {@code from}, leaving water in place. */
    private static void clearAbove(class_5281 level, class_2338.class_2339 pos,
                                   int surfaceX, int surfaceZ, int from, int height) {
        for (int y = from; y < from + height; y++) {
            pos.method_10103(surfaceX, y, surfaceZ);
            var existing = level.method_8320(pos);
            if (!existing.method_26215() && !existing.method_27852(class_2246.field_10382)) level.method_8652(pos, AIR, 2);
        }
    }
}
