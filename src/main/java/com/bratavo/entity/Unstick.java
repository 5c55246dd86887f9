package com.bratavo.entity;

import com.bratavo.entity.ai.NpcPerception;

import net.minecraft.class_1308;
import net.minecraft.class_1937;
import net.minecraft.class_2338;
import net.minecraft.class_2350;
import net.minecraft.class_3486;

/**
 * Self-rescue for NPCs that end up inside blocks: a stuck mob is moved to the
 * nearest free spot close by. Shared by all NPC AIs.
 */
public final class Unstick {

    private static final int REACH = 5;

    private Unstick() {
    }

    /** Checks on each of the first three ticks, then every 10 ticks, so fresh spawns are freed too. */
    public static void check(class_1308 mob) {
        if (mob.method_37908().field_9236 || mob.method_5765() || mob.method_6113()) return;
        // Up to age 3 the check runs every tick. After that it runs only at ages 10, 20, 30 and so
        // on.
        if (mob.field_6012 > 3 && mob.field_6012 % 10 != 0) return;
        if (!stuck(mob)) return;
        class_2338 free = nearestFree(mob.method_37908(), mob.method_24515());
        if (free == null) return; // nothing close: better nothing than teleporting far away
        // Current navigation is stopped before the move.
        mob.method_5942().method_6340();
        mob.method_5859(free.method_10263() + 0.5, free.method_10264(), free.method_10260() + 0.5);
    }

    /** Inside a wall or overlapping a block's collision. */
    public static boolean stuck(class_1308 mob) {
        // Shrinking the box by 0.08 keeps plain contact with a surface from counting as stuck.
        return mob.method_5757() || !mob.method_37908().method_8587(mob, mob.method_5829().method_1011(0.08));
    }

    /** Two free blocks above a sturdy floor, no fluid at the spot and no lava below (chunk-safe). */
    public static boolean fits(class_1937 level, class_2338 p) {
        if (!NpcPerception.isLoaded(level, p) || !NpcPerception.isLoaded(level, p.method_10074())) return false;
        return level.method_8320(p.method_10074()).method_26206(level, p.method_10074(), class_2350.field_11036)
                && !solid(level, p) && !solid(level, p.method_10084())
                && level.method_8316(p).method_15769()
                && !level.method_8316(p.method_10074()).method_15767(class_3486.field_15518);
    }

    /** Closest fitting position within REACH horizontally, with vertical distance weighted more. */
    public static class_2338 nearestFree(class_1937 level, class_2338 from) {
        class_2338 best = null;
        double bestDist = Double.MAX_VALUE;
        // The search goes from one block below to two above, with a horizontal reach of REACH on
        // each side.
        for (int dy = -1; dy <= 2; dy++) {
            for (int dx = -REACH; dx <= REACH; dx++) {
                for (int dz = -REACH; dz <= REACH; dz++) {
                    // Vertical steps cost 2.5 each, so (1,0,1) at 2 beats straight up at 2.5.
                    double dist = dx * dx + dz * dz + dy * dy * 2.5;
                    // A candidate that cannot beat the best is skipped without the fits check. On
                    // ties the first one found is kept.
                    if (dist >= bestDist) continue;
                    class_2338 p = from.method_10069(dx, dy, dz);
                    if (!fits(level, p)) continue;
                    best = p;
                    bestDist = dist;
                }
            }
        }
        return best;
    }

    /** Unloaded positions count as solid. */
    private static boolean solid(class_1937 level, class_2338 p) {
        // Unloaded positions count as solid, so a mob is never placed in unloaded space.
        return !NpcPerception.isLoaded(level, p)
                || !level.method_8320(p).method_26220(level, p).method_1110();
    }
}
