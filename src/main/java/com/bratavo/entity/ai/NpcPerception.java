package com.bratavo.entity.ai;

import net.minecraft.class_1297;
import net.minecraft.class_1308;
import net.minecraft.class_1309;
import net.minecraft.class_1937;
import net.minecraft.class_2246;
import net.minecraft.class_2338;
import net.minecraft.class_243;
import net.minecraft.class_2680;
import net.minecraft.class_3486;
import net.minecraft.class_3532;
import net.minecraft.class_5819;

import org.jetbrains.annotations.Nullable;

/**
 * The NPC <b>world model + perception</b> module.
 * <p>
 * This class answers the single question every higher-level brain module must
 * ask before acting: <i>"can THIS entity actually know or observe THAT?"</i>.
 * <ul>
 *   <li>vision is a cone with a distance cap and a real line-of-sight trace;</li>
 *   <li>hearing is a distance + wall-attenuation falloff (sound is damped by
 *       occluding blocks), with noisy direction when the source is faint;</li>
 *   <li>any position read is first checked against chunk load, so an NPC can
 *       never make a decision from unloaded data;</li>
 *   <li>{@link #isSafeStepAhead} refuses to step into a hazard or off a
 *       non-survivable drop — a pathfinding-independent last defence.</li>
 * </ul>
 * <b>Stateless:</b> the class holds no state of its own.
 */
public final class NpcPerception {

    private NpcPerception() {
    }

    /* ---------------------------------------------------------------- *
     *  Vision tuning
     * ---------------------------------------------------------------- */

    /** Cosine of a 60° half-angle vision cone. */
    public static final double COS_60 = 0.5;

    /** Cosine of a 70° half-angle vision cone. */
    public static final double COS_70 = 0.34202014;

    /** Cosine of a 75° half-angle vision cone. */
    public static final double COS_75 = 0.25881905;

    /* ---------------------------------------------------------------- *
     *  Hearing tuning
     * ---------------------------------------------------------------- */

    /** Hearing radius multiplier per solid wall between source and listener. */
    private static final double WALL_ATTENUATION = 0.66;
    /** Hard cap on counted walls so the audibility test stays O(small). */
    private static final int MAX_WALL_SAMPLES = 4;

    /* ============================================================ *
     *  Location validity
     * ============================================================ */

    /**
     * {@code true} only when {@code level} holds the chunk containing
     * {@code pos}.  Brain code that reads any other block/entity must gate on
     * this first.
     */
    public static boolean isLoaded(@Nullable class_1937 level, @Nullable class_2338 pos) {
        return level != null && pos != null && level.method_22340(pos);
    }

    /** Convenience overload for a raw block column. */
    public static boolean isLoaded(@Nullable class_1937 level, int blockX, int blockZ) {
        // Y is fixed at 0 because chunk loading depends only on the column.
        return level != null && level.method_22340(new class_2338(blockX, 0, blockZ));
    }

    /**
     * Horizontal-only test of whether {@code target} lies within the cone of
     * {@code watcher}'s head facing.  A target almost on top of the watcher
     * always counts as inside.
     */
    public static boolean inVisionCone(class_1309 watcher, class_1297 target, double minCos) {
        // The vector is built from the head yaw alone, so looking up or down does not change the
        // cone.
        class_243 look = class_243.method_1030(0.0F, watcher.method_5791());
        double dx = target.method_23317() - watcher.method_23317();
        double dz = target.method_23321() - watcher.method_23321();
        double flatLen = Math.sqrt(dx * dx + dz * dz);
        // Below 0.05 blocks the direction is meaningless, and dividing by flatLen would blow up.
        if (flatLen < 0.05) {
            return true;
        }
        // Dividing by flatLen normalises the offset, so with a unit look vector this is the cosine
        // of the angle to the target. With COS_60, a target 60° off passes and one 61° off fails.
        double dot = (dx * look.field_1352 + dz * look.field_1350) / flatLen;
        return dot >= minCos;
    }

    /**
     * The single source of truth for "can {@code watcher} see {@code target}".
     *
     * @return {@code false} if the watcher is the target, the target is dead
     * or spectating, the target is beyond {@code maxRange}, outside the vision
     * cone, in an unloaded chunk, or out of line of sight.
     */
    public static boolean canSee(class_1309 watcher, class_1297 target,
                                 double maxRange, double minCos) {
        // The checks run from cheapest to most expensive. The line-of-sight trace runs last.
        if (watcher == target || !target.method_5805() || target.method_7325()) {
            return false;
        }
        // Range first (cheap) — most rejections happen here.
        if (watcher.method_5858(target) > maxRange * maxRange) {
            return false;
        }
        if (!inVisionCone(watcher, target, minCos)) {
            return false;
        }
        // The chunk check comes before the trace, so the trace never reads unloaded blocks.
        if (!isLoaded(watcher.method_37908(), target.method_24515())) {
            return false;
        }
        return watcher.method_6057(target);
    }

    /* ============================================================ *
     *  Hearing
     * ============================================================ */

    /**
     * Walks the straight path from {@code from} to {@code to} and returns the
     * number of <em>solid</em> blocks crossed (capped at {@link
     * #MAX_WALL_SAMPLES}).  Stops early and reports {@code MAX_WALL_SAMPLES}
     * if any chunk along the way is unloaded, so sound can never "see through"
     * into unknown data.
     */
    public static int countSolidWalls(class_1937 level, class_243 from, class_243 to) {
        class_243 delta = to.method_1020(from);
        double dist = delta.method_1033();
        // Points under 1.2 blocks apart are treated as adjacent with no walls between them.
        if (dist < 1.2) {
            return 0;
        }
        // Sample roughly one point per block, never more than a small cap.
        int steps = Math.min(32, class_3532.method_15384(dist));
        double inv = 1.0 / steps;
        int walls = 0;
        class_2338 prev = class_2338.method_49638(from);
        class_2338 endPos = class_2338.method_49638(to);
        for (int i = 1; i < steps; i++) {
            double t = i * inv;
            class_2338 sample = class_2338.method_49637(
                    from.field_1352 + delta.field_1352 * t, from.field_1351 + delta.field_1351 * t,
                    from.field_1350 + delta.field_1350 * t);
            // The source block is skipped because prev starts there, and the listener's block is
            // skipped too. A block crossed by several samples counts once.
            if (sample.equals(prev) || sample.equals(endPos)) {
                continue;
            }
            prev = sample;
            if (!isLoaded(level, sample)) {
                return MAX_WALL_SAMPLES; // unloaded path → cannot hear through the unknown
            }
            class_2680 state = level.method_8320(sample);
            // Only non-air blocks that pass the solid test count as walls.
            if (!state.method_26215() && state.method_26216(level, sample)) {
                if (++walls >= MAX_WALL_SAMPLES) {
                    return walls;
                }
            }
        }
        return walls;
    }

    /**
     * How loudly {@code listener} hears a sound of {@code baseRadius} blocks
     * emitted at {@code source}, in {@code [0, 1]}.  Respects distance and the
     * solid walls in between, each shrinking the effective radius.
     * <p>
     * Returns {@code 0} for anyone out of earshot.
     */
    public static double hearingStrength(class_1937 level, class_243 source, class_1309 listener,
                                         double baseRadius) {
        if (baseRadius <= 0.1 || !listener.method_5805()) {
            return 0.0;
        }
        class_243 ears = listener.method_33571();
        double distSqr = ears.method_1025(source);
        // This exits early before the wall walk, which is the costly part.
        if (distSqr >= baseRadius * baseRadius) {
            return 0.0;
        }
        double dist = Math.sqrt(distSqr);
        int walls = countSolidWalls(level, source, ears);
        // Each wall multiplies the radius by 0.66. A radius of 16 with 2 walls gives about 6.97,
        // and with 4 walls about 3.04.
        double effectiveRadius = baseRadius * Math.pow(WALL_ATTENUATION, walls);
        if (dist >= effectiveRadius) {
            return 0.0;
        }
        // Loudness falls off linearly. At distance 3.5 with an effective radius of 7 it is 0.5.
        return class_3532.method_15350(1.0 - dist / effectiveRadius, 0.0, 1.0);
    }

    /**
     * Where a sound seems to come from.  Sounds at intensity 0.55 or above are
     * located exactly; fainter ones get a random horizontal offset whose
     * spread grows as intensity falls, bounded to [1, 4.5] blocks.
     */
    public static class_243 perceiveSoundOrigin(class_243 exactSource, double intensity, class_5819 random) {
        if (intensity >= 0.55) {
            return exactSource;
        }
        // The spread is cut to between 1 and 4.5. Intensity 0.5 gives 0.8, which is raised to 1.
        // Intensity 0.2 gives 3.2. Intensity 0 gives 4.8, which is cut to 4.5. Each axis offset
        // stays within ±spread, and the height is unchanged.
        double spread = class_3532.method_15350((0.60 - intensity) * 8.0, 1.0, 4.5);
        double ox = (random.method_43058() * 2.0 - 1.0) * spread;
        double oz = (random.method_43058() * 2.0 - 1.0) * spread;
        return new class_243(exactSource.field_1352 + ox, exactSource.field_1351, exactSource.field_1350 + oz);
    }

    /* ============================================================ *
     *  Locomotion safety
     * ============================================================ */

    /**
     * Pathfinding-independent last defence: is stepping {@code lookAhead} along
     * {@code (dirX, dirZ)} from {@code mob} acceptable?  A step is refused if
     * it enters lava, fire, magma, a campfire or a berry bush, if the column
     * ahead is unloaded, or if the floor drops more than {@code maxSafeDrop}
     * blocks without finding ground or fluid.
     */
    public static boolean isSafeStepAhead(class_1308 mob, double dirX, double dirZ,
                                          double lookAhead, int maxSafeDrop) {
        class_1937 level = mob.method_37908();
        class_2338 feet = mob.method_24515();
        if (!isLoaded(level, feet) || !isLoaded(level, feet.method_10074())) {
            // The mob's own unloaded cell allows the step, unlike an unloaded cell ahead, which
            // refuses it.
            return true; // never judge from an unloaded cell
        }
        // Nothing solid below the feet: the mob is not standing on ground, so
        // there is no footing to guard.
        if (level.method_8320(feet.method_10074()).method_26220(level, feet.method_10074()).method_1110()) {
            return true;
        }
        double probeX = mob.method_23317() + dirX * lookAhead;
        double probeZ = mob.method_23321() + dirZ * lookAhead;
        // The height is nudged up 0.1 so that feet a hair below a block boundary still map to the
        // block the mob stands in.
        class_2338 aheadFeet = class_2338.method_49637(probeX, mob.method_23318() + 0.1, probeZ);
        // A tiny move that stays in the same block column is always allowed.
        if (aheadFeet.method_10263() == feet.method_10263() && aheadFeet.method_10260() == feet.method_10260()) {
            return true;
        }
        if (!isLoaded(level, aheadFeet)) {
            // An unloaded column ahead is refused, so the mob never walks into unknown terrain.
            return false;
        }
        class_2680 aheadState = level.method_8320(aheadFeet);
        if (isHazard(level, aheadFeet, aheadState)) {
            return false;
        }
        // A solid block ahead is a step up or a wall, not a drop.
        if (!aheadState.method_26220(level, aheadFeet).method_1110()) {
            // Whether the mob can climb is left to normal movement. This only guards against
            // falls.
            return true;
        }
        // Scan down the column ahead; every level is hazard-checked and the
        // first solid landing decides survivability.
        for (int drop = 1; drop <= maxSafeDrop + 1; drop++) {
            class_2338 below = aheadFeet.method_10087(drop);
            if (!isLoaded(level, below)) {
                return false;
            }
            class_2680 belowState = level.method_8320(below);
            if (isHazard(level, below, belowState)) {
                return false; // hits a hazard on the way down
            }
            if (!belowState.method_26220(level, below).method_1110()) {
                return drop - 1 <= maxSafeDrop;
            }
            // Solid ground is checked first, and lava is already refused by isHazard. Any other
            // fluid within range accepts the step.
            if (!level.method_8316(below).method_15769()) {
                return true; // a fluid landing negates the fall
            }
            // else air: keep scanning to the landing or the survivable limit
        }
        return false; // no ground within the survivable drop
    }

    /**
     * This is applied both to the cell ahead and to every cell passed on the way down.
     */
    private static boolean isHazard(class_1937 level, class_2338 pos, class_2680 state) {
        return level.method_8316(pos).method_15767(class_3486.field_15518)
                || state.method_27852(class_2246.field_10036) || state.method_27852(class_2246.field_22089)
                || state.method_27852(class_2246.field_10092) || state.method_27852(class_2246.field_17350)
                || state.method_27852(class_2246.field_23860)
                || state.method_27852(class_2246.field_16999);
    }
}
