/*
 * Steers a mob toward its move target each tick, but only in the state checked at 181; otherwise
 * the superclass handles the tick. The ground direction is blended with a push from nearby
 * entities cached in near, checked with NpcPerception.isSafeStepAhead, turned toward at a bounded
 * rate and then used to set speed. The againstWall step scores stalled movement in blocked and,
 * once the score reaches the limit, recordBlockedStop halts the mob, updates stuckSignals and
 * lastStuckTick for getStuckSignalCount and wasRecentlyBlocked, and turns toward an open heading.
 * A jump is started when canJumpToWaypoint passes.
 */
package com.bratavo.entity.ai;

import com.bratavo.block.CafeCounterBlock;
import com.bratavo.block.CafeDecorBlock;
import com.bratavo.block.HomeDecorBlock;

import java.util.List;

import net.minecraft.class_1308;
import net.minecraft.class_1309;
import net.minecraft.class_1335;
import net.minecraft.class_2338;
import net.minecraft.class_238;
import net.minecraft.class_2680;
import net.minecraft.class_3481;
import net.minecraft.class_3532;
import net.minecraft.class_5134;

/**
 * Smooth ground locomotion. Steering is blended with a short-range
 * separation vector so nearby NPCs peel apart and pass rather than
 * freezing head-on. When an obstacle stops it, it probes for a
 * clear heading and turns toward it.
 * Forward movement is checked against a safe-step probe, so an NPC stops
 * instead of walking over an unsafe ledge. Probes only run in loaded chunks.
 */
public final class CitizenMoveControl extends class_1335 {
    /**
     * Maximum yaw change per tick passed to method_6238 at 249; with 32 degrees, a 90 degree turn
     * takes three ticks.
     */
    private static final float TURN_PER_TICK = 32.0f;
    private static final double MAX_JUMP_RISE = 1.0;
    private static final double EPSILON = 1.0E-4;
    /**
     * Radius used both for the neighbour query box and for the push weight, which falls linearly
     * from 1 when touching to 0 at 1.45 blocks.
     */
    private static final double PERSONAL = 1.45;
    // One collision-induced slow-down is normal friction. Only sustained blocking
    // is treated as an observable stuck signal.
    private static final int BLOCKED_REPATH = 10;
    /**
     * Stalled ticks add 2 and a stalled window adds 7, so reaching 20 takes, for example, ten
     * stalled ticks in a row, or one stalled window plus seven stalled ticks.
     */
    private static final int BLOCKED_GIVE_UP = 20;
    private static final int PROGRESS_WINDOW = 14;
    /**
     * A squared distance of 0.02 means net horizontal travel under about 0.14 blocks across the
     * 14-tick window counts as no progress.
     */
    private static final double MIN_WINDOW_PROGRESS_SQR = 0.02;
    private static final int MAX_SAFE_DROP = 3;
    private int blocked;
    private int stuckSignals;
    /**
     * Starting at -1000 keeps wasRecentlyBlocked false at game time 0 for any window shorter than
     * 1000 ticks.
     */
    private long lastStuckTick = -1000L;

    public int getStuckSignalCount() {
        return this.stuckSignals;
    }

    /**
     * Example: with a stop at tick 500 and a window of 20, this returns true up to tick 520 and
     * false from tick 521.
     */
    public boolean wasRecentlyBlocked(long gameTime, int windowTicks) {
        return gameTime - this.lastStuckTick <= windowTicks;
    }
    private double lastX;
    private double lastZ;
    private double progressX;
    private double progressZ;
    private int progressTicks;
    /**
     * While false, the next againstWall call only records a baseline position instead of measuring
     * movement.
     */
    private boolean progressInit;
    /**
     * Cached neighbours, refreshed only on the ticks chosen at 202 and reused in between.
     */
    private List<class_1309> near = List.of();

    public CitizenMoveControl(class_1308 mob) {
        super(mob);
    }

    /**
     * Starts a new progress window at the current position.
     */
    private void resetProgress() {
        this.progressX = this.field_6371.method_23317();
        this.progressZ = this.field_6371.method_23321();
        this.progressTicks = 0;
        this.progressInit = true;
    }

    /**
     * Clearing the score and the window means a further give-up needs a fresh build-up instead of
     * firing again on the next tick.
     */
    private void recordBlockedStop() {
        this.blocked = 0;
        this.resetProgress();
        this.stuckSignals++;
        this.lastStuckTick = this.field_6371.method_37908().method_8510();
        this.field_6371.method_5930(0f);
        this.field_6371.method_6125(0f);
        this.field_6371.method_5942().method_6340();
        this.turnAwayFromObstacle();
    }

    /** Probe eight candidate headings up to 3 blocks ahead and turn toward the open one. */
    private void turnAwayFromObstacle() {
        // Skips probing entirely when the mob's own block position is not loaded.
        if (!NpcPerception.isLoaded(this.field_6371.method_37908(), this.field_6371.method_24515())) return;
        double curRad = Math.toRadians(this.field_6371.method_36454());
        // Facing vector from the yaw in degrees; if no heading scores above zero, the default best
        // is its reverse.
        double curX = -Math.sin(curRad), curZ = Math.cos(curRad);
        double bestScore = -1.0E9, bestDx = -curX, bestDz = -curZ;
        // Eight headings 45 degrees apart, starting along +x.
        for (int i = 0; i < 8; i++) {
            double ang = i * (Math.PI / 4.0);
            double dx = Math.cos(ang), dz = Math.sin(ang);
            int open = 0;
            // Counts consecutive clear steps at 1, 2 and 3 blocks, stopping at the first unloaded
            // block or at a block whose collision shape, at feet level or one block above, is not
            // empty.
            for (int step = 1; step <= 3; step++) {
                class_2338 feet = class_2338.method_49637(this.field_6371.method_23317() + dx * step,
                        this.field_6371.method_23318() + 0.2, this.field_6371.method_23321() + dz * step);
                class_2338 eye = feet.method_10084();
                if (!NpcPerception.isLoaded(this.field_6371.method_37908(), feet)) break;
                boolean clear = this.field_6371.method_37908().method_8320(feet)
                                .method_26220(this.field_6371.method_37908(), feet).method_1110()
                        && this.field_6371.method_37908().method_8320(eye)
                                .method_26220(this.field_6371.method_37908(), eye).method_1110();
                if (!clear) break;
                open++;
            }
            double dot = dx * curX + dz * curZ; // favour headings away from the current facing
            // Each open step is worth 2, less the alignment with the facing. Three open steps
            // straight behind score 7 and straight ahead score 5, while zero open steps straight
            // behind still score 1.
            double score = open * 2.0 - dot;
            if (score > bestScore) { bestScore = score; bestDx = dx; bestDz = dz; }
        }
        if (bestScore > 0) {
            this.field_6371.method_5988().method_6230(this.field_6371.method_23317() + bestDx * 3.5, this.field_6371.method_23320(),
                    this.field_6371.method_23321() + bestDz * 3.5, 45.0f, 20.0f);
            // Turn up to 45 degrees toward the open heading.
            float openYaw = (float) (class_3532.method_15349(bestDz, bestDx) * 57.2957763671875) - 90.0f;
            // Moves the yaw at most 45 degrees toward the chosen heading, after the look target
            // 3.5 blocks along it is set at 171.
            this.field_6371.method_36456(this.method_6238(this.field_6371.method_36454(), openYaw, 45.0f));
        }
    }

    @Override
    public void method_6240() {
        // Leaving this branch clears the progress window so measurement restarts cleanly when the
        // branch is next entered.
        if (this.field_6374 != class_1335.class_1336.field_6378 || this.field_6371.method_5799()
                || this.field_6371.method_5771() || this.field_6371.method_6101()) {
            this.progressTicks = 0; this.progressInit = false;
            super.method_6240();
            return;
        }
        // The state changes here, so this branch runs again only after something sets field_6378
        // anew.
        this.field_6374 = class_1335.class_1336.field_6377;
        double dx = this.field_6370 - this.field_6371.method_23317();
        double dy = this.field_6369 - this.field_6371.method_23318();
        double dz = this.field_6367 - this.field_6371.method_23321();
        // Target effectively reached: zero method_5930 and restart the progress window.
        if (dx * dx + dy * dy + dz * dz < 2.500000277905201E-7) {
            this.field_6371.method_5930(0f);
            this.resetProgress();
            return;
        }

        // ---- separation blend: steer the forward vector away from neighbours
        double flat = Math.sqrt(dx * dx + dz * dz);
        // Unit horizontal goal direction; both parts are zero when the target lies straight above
        // or below.
        double gx = flat > EPSILON ? dx / flat : 0.0;
        double gz = flat > EPSILON ? dz / flat : 0.0;

        // The neighbour list is queried only when field_6012 plus method_5628 is divisible by 4.
        if ((this.field_6371.field_6012 + this.field_6371.method_5628()) % 4 == 0) {
            this.near = this.field_6371.method_37908().method_8390(class_1309.class,
                    this.field_6371.method_5829().method_1009(PERSONAL, 0.5, PERSONAL),
                    other -> other != this.field_6371 && other.method_5805() && !other.method_7325()
                            && !this.field_6371.method_5794(other));
        }

        double sx = 0.0, sz = 0.0; float slow = 1.0f;
        for (class_1309 e : this.near) {
            double ox = this.field_6371.method_23317() - e.method_23317();
            double oz = this.field_6371.method_23321() - e.method_23321();
            double d = Math.sqrt(ox * ox + oz * oz);
            double sideSign = d < 0.65 && this.field_6371.method_5628() > e.method_5628() ? 1.0 : 1.0;
            // The query box is square, so corner entities can lie beyond 1.45 blocks and are
            // skipped here.
            if (d > PERSONAL || d < EPSILON) {
                if (d < EPSILON) {
                    // Exactly stacked — rare, but must not stay perfectly frozen.
                    double sign = (this.field_6371.method_5628() & 1) == 0 ? 1.0 : -1.0;
                    sx += -gz * sign; sz += gx * sign;
                }
                continue;
            }
            // Example: an entity 0.725 blocks away gets a weight of (1.45 - 0.725) / 1.45 = 0.5.
            double w = (PERSONAL - d) / PERSONAL;
            sx += (ox / d) * w; sz += (oz / d) * w; // push away from the other entity
            // side-step and slow down when the other entity is close ahead.
            double ahead = -(ox * gx + oz * gz);
            if (ahead > 0 && d < 1.2) {
                // Perpendicular distance of the other entity from the goal line; only those within
                // 0.78 of it trigger a side-step.
                double side = Math.abs(ox * gz - oz * gx);
                if (side < 0.78) {
                    double boost = d < 0.75 ? 1.25 : 0.95;
                    sx += -gz * boost * w * sideSign; sz += gx * boost * w * sideSign;
                    // The slow factor is d minus 0.3, clamped to 0.55..1. At d = 1.0 it gives 0.7,
                    // and at d = 0.8 the raw 0.5 is raised to 0.55.
                    slow = Math.min(slow, (float) class_3532.method_15350(d - 0.3, 0.55, 1.0));
                }
            }
        }
        double steer = Math.sqrt(sx * sx + sz * sz);
        // Caps the combined push at length 0.85 so it cannot dominate the goal direction.
        if (steer > 0.85) { sx *= 0.85 / steer; sz *= 0.85 / steer; }
        double hx = gx + sx, hz = gz + sz;
        // Example: goal (1, 0) with push (-0.85, 0) gives 0.15 along the goal, which is below
        // 0.25, so the push is cut to 35% and hx becomes 0.7025.
        if (hx * gx + hz * gz < 0.25) { hx = gx + sx * 0.35; hz = gz + sz * 0.35; } // never reverse-bounce
        double hLen = Math.sqrt(hx * hx + hz * hz);
        // The ledge probe runs only when method_24828 holds and the target is at most one block
        // below; a failed probe stops the mob through recordBlockedStop.
        if ((this.field_6371.method_24828() && dy >= -MAX_JUMP_RISE) && hLen > EPSILON
                && !NpcPerception.isSafeStepAhead(this.field_6371, hx / hLen, hz / hLen, 0.95, 3)) {
            this.recordBlockedStop();
            return;
        }

        // ---- turn gradually toward the steered heading (bounded per tick)
        float heading = (float) (class_3532.method_15349(hz, hx) * 57.2957763671875) - 90.0f;
        // The heading angle is converted to degrees with 180/π and shifted by -90 degrees before
        // the bounded turn.
        this.field_6371.method_36456(this.method_6238(this.field_6371.method_36454(), heading, TURN_PER_TICK));
        // Slow down while a large part of the turn is still left.
        float remainingTurn = Math.abs(class_3532.method_15393(heading - this.field_6371.method_36454()));
        // Example: 60 degrees of turn still left gives 0.6, and 75 degrees or more gives the floor
        // of 0.5.
        float turnSpeed = class_3532.method_15363(1.0f - remainingTurn / 150.0f, 0.5f, 1.0f);
        // Final speed is field_6372 times the attribute value, scaled by both the turn factor and
        // the neighbour slow-down.
        this.field_6371.method_6125((float) (this.field_6372 * this.field_6371.method_45325(class_5134.field_23719)) * turnSpeed * slow);

        // ---- blocked detection
        this.againstWall();

        if (this.canJumpToWaypoint(dx, dy, dz)) {
            this.field_6371.method_5993().method_6233();
            this.field_6374 = class_1335.class_1336.field_6379;
        }
    }

    /**
     * Per-tick motion is measured from lastX/lastZ, and net motion over the window from
     * progressX/progressZ.
     */
    private void againstWall() {
        double cx = this.field_6371.method_23317(), cz = this.field_6371.method_23321();
        if (!this.progressInit) {
            this.lastX = cx; this.lastZ = cz; this.resetProgress(); return;
        }
        double moved = Math.abs(cx - this.lastX) + Math.abs(cz - this.lastZ);
        this.lastX = cx; this.lastZ = cz;
        // a stalled step while colliding drives the signal toward give-up; real movement decays it.
        boolean stalledStep = this.field_6371.field_5976 && moved <= 0.045;
        if (stalledStep) this.blocked += 2;
        else if (moved > 0.06) this.blocked = Math.max(0, this.blocked - 1);

        if (++this.progressTicks >= PROGRESS_WINDOW) {
            double pdx = cx - this.progressX, pdz = cz - this.progressZ;
            // too little net progress over the whole window raises the signal;
            // otherwise it decays.
            if (pdx * pdx + pdz * pdz < MIN_WINDOW_PROGRESS_SQR) this.blocked += 7;
            else this.blocked = Math.max(0, this.blocked - 4);
            this.resetProgress();
        }

        // The navigation call at 10 or 11 fires only when the score lands in that band; a jump
        // from 9 to 16 skips it.
        if (this.blocked >= BLOCKED_GIVE_UP) recordBlockedStop();
        else if (this.blocked >= BLOCKED_REPATH && this.blocked < BLOCKED_REPATH + 2) this.field_6371.method_5942().method_6356();
    }

    private boolean canJumpToWaypoint(double dx, double rise, double dz) {
        // Requires method_24828, a rise above method_49476 but no more than 1 block, and a
        // horizontal squared distance below the larger of 1 and method_17681.
        if (!(this.field_6371.method_24828() && rise > this.field_6371.method_49476()
                && !(rise > MAX_JUMP_RISE + EPSILON)
                && dx * dx + dz * dz < Math.max(1.0f, this.field_6371.method_17681()))) return false;
        class_2338 supportPos = class_2338.method_49637(this.field_6370, this.field_6369 - EPSILON, this.field_6367);
        class_2338 waypointPos = class_2338.method_49637(this.field_6370, this.field_6369 + 0.1, this.field_6367);
        if (!NpcPerception.isLoaded(this.field_6371.method_37908(), supportPos)
                || !NpcPerception.isLoaded(this.field_6371.method_37908(), waypointPos)) return false;
        class_2680 support = this.field_6371.method_37908().method_8320(supportPos);
        // Refuses to jump onto a support block with any of three tags or onto one of the cafe or
        // home blocks.
        if (support.method_26164(class_3481.field_16584) || support.method_26164(class_3481.field_15504)
                || support.method_26164(class_3481.field_25147)
                || support.method_26204() instanceof CafeDecorBlock
                || support.method_26204() instanceof HomeDecorBlock
                || support.method_26204() instanceof CafeCounterBlock) return false;
        class_2680 waypoint = this.field_6371.method_37908().method_8320(waypointPos);
        if (waypoint.method_26204() instanceof CafeDecorBlock decor && !decor.kind().passable()
                || waypoint.method_26204() instanceof HomeDecorBlock home && !home.kind().passable()
                || waypoint.method_26204() instanceof CafeCounterBlock) return false;
        // With the box shrunk by EPSILON, the raised box and the box shifted sideways at the top
        // must both pass method_8587, while the landing box lowered by 0.05 must fail it.
        class_238 start = this.field_6371.method_5829().method_1011(EPSILON);
        class_238 landing = start.method_989(dx, rise, dz);
        return this.field_6371.method_37908().method_8587(this.field_6371, start.method_1012(0.0, rise, 0.0))
                && this.field_6371.method_37908().method_8587(this.field_6371, start.method_989(0.0, rise, 0.0).method_1012(dx, 0.0, dz))
                && !this.field_6371.method_37908().method_8587(this.field_6371, landing.method_989(0.0, -0.05, 0.0));
    }
}
