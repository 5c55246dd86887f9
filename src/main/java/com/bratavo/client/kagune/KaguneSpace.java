/*
 * Converts points between a kagune's model space and world space, and resolves collisions for
 * chain points through the Chain.Solid callback keepOut. place() must run first, because it sets
 * the level, origin, yaw, scale and neck offset that toWorld, bodyPoint and toBody all read;
 * lean() adds a tilt about the hip. gather() collects the boxes of nearby living entities, and
 * addLimbs() records each owner's segments in static arrays shared by every instance. keepOut then
 * pushes a point out of entities, then other owners' limbs, then block boxes, in that order. Block
 * lookups go through a one-cell cache that place() invalidates.
 */
package com.bratavo.client.kagune;

import java.util.Arrays;
import java.util.List;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_1297;
import net.minecraft.class_1309;
import net.minecraft.class_1937;
import net.minecraft.class_2338;
import net.minecraft.class_2350;
import net.minecraft.class_238;
import net.minecraft.class_239;
import net.minecraft.class_243;
import net.minecraft.class_265;
import net.minecraft.class_2680;
import net.minecraft.class_3532;
import net.minecraft.class_3726;
import net.minecraft.class_3959;
import net.minecraft.class_3965;

import org.joml.Vector3f;

/**
 * Maps the kagune's model space into the world and keeps limb points out of
 * solid blocks, nearby living entities and the limbs of other owners.
 */
@Environment(EnvType.CLIENT)
final class KaguneSpace implements Chain.Solid {
    /**
     * HIP is the model height the lean turns around. PIVOT_Y and PIVOT_Z are the fixed point that
     * grow scales around, so growth leaves that point where it is.
     */
    private static final float HIP = 0.75f, PIVOT_Y = 0.30f, PIVOT_Z = 0.13f;
    /**
     * Unit steps down, up, -x, +x, -z, +z; the index is the side number that depth() and the
     * switches in keepOut use.
     */
    private static final int[][] SIDES = {
        {0, -1, 0}, {0, 1, 0}, {-1, 0, 0}, {1, 0, 0}, {0, 0, -1}, {0, 0, 1}};

    // ---- the map ----
    private class_1937 level;
    /**
     * World origin of the model, set by place().
     */
    private double ex, ey, ez;
    /**
     * These defaults mean no yaw, unit scale, a 1.5 neck offset, no growth and no lean, so toWorld
     * gives sane results before the first lean() call.
     */
    private float cos = 1, sin, unit = 1, neck = 1.5f, grow = 1f, leanSin, leanCos = 1;
    /**
     * One mutable position reused by every solidAt lookup; after a call its coordinates name the
     * cell last probed.
     */
    private final class_2338.class_2339 cell = new class_2338.class_2339();
    // a box is its six coordinates: min x, y, z then max x, y, z
    private final double[] box = new double[6], hold = new double[6];
    /**
     * Scratch world position that others(), depth() and keepOut move in place; world() and toWorld
     * calls into it also overwrite it.
     */
    private final double[] worldPos = new double[3];
    /**
     * Previous world position of the point being resolved; addLimbs also uses it for the start of
     * each segment.
     */
    private final double[] beforePos = new double[3];
    /**
     * Block state of the cell last looked up by solidAt.
     */
    private class_2680 state;
    /**
     * True when the last solidAt cell had no solid collision box.
     */
    private boolean empty;
    /**
     * Packed key of the cached cell; Long.MIN_VALUE means nothing is cached.
     */
    private long knownCell = Long.MIN_VALUE;
    private boolean knownSolid;
    private final double[] knownBox = new double[6];
    /**
     * Block state last pushed against in keepOut, reset to null by place().
     */
    class_2680 scraped;

    // ---- limb capsules shared by every owner, cleared with clearLimbs ----
    // Kept in flat arrays: seven floats per capsule, six per group box.
    private static float[] caps = new float[0];
    /**
     * Owner of each capsule, parallel to caps.
     */
    private static int[] capOwner = new int[0];
    private static int capCount;
    /**
     * Each group is the capsule range [groupFrom, groupTo) written by one addLimbs call.
     */
    private static int[] groupFrom = new int[0];
    private static int[] groupTo = new int[0];
    private static int[] groupOwner = new int[0];
    /**
     * Six floats per group: its bounding box, already widened by the capsule radii.
     */
    private static float[] groupBox = new float[0];
    private static int groupCount;

    /**
     * Keeps the arrays and resets only the counts, so later addLimbs calls overwrite the old
     * entries.
     */
    static void clearLimbs() {
        capCount = 0;
        groupCount = 0;
    }

    /**
     * Stores the chain's segments as capsules (two ends and a radius) and
     * groups them under one bounding box for the owner.
     */
    void addLimbs(int owner, Chain chain, float thick) {
        // Without a placed level there is no valid origin for toWorld, so nothing is recorded.
        if (level == null) return;
        // A chain of n points makes n - 1 capsules, so this bound is one capsule generous. The
        // arrays grow to twice the need so they do not grow on every call.
        int need = (capCount + chain.n) * 7;
        if (caps.length < need) {
            caps = Arrays.copyOf(caps, need * 2);
            capOwner = Arrays.copyOf(capOwner, (capCount + chain.n) * 2);
        }
        if (groupFrom.length <= groupCount) {
            int more = groupCount * 2 + 16;
            groupFrom = Arrays.copyOf(groupFrom, more);
            groupTo = Arrays.copyOf(groupTo, more);
            groupOwner = Arrays.copyOf(groupOwner, more);
            groupBox = Arrays.copyOf(groupBox, more * 6);
        }
        // first marks where this chain starts, so the group covers only its own capsules.
        int first = capCount;
        // Each capsule runs from the previous point to the current one; copying worldPos into
        // beforePos after each capsule chains the segments together.
        toWorld(chain.pos[0], beforePos);
        for (int i = 1; i < chain.n; i++) {
            toWorld(chain.pos[i], worldPos);
            int o = capCount * 7;
            caps[o] = (float) beforePos[0];
            caps[o + 1] = (float) beforePos[1];
            caps[o + 2] = (float) beforePos[2];
            caps[o + 3] = (float) worldPos[0];
            caps[o + 4] = (float) worldPos[1];
            caps[o + 5] = (float) worldPos[2];
            // Radius in world units, scaled the same way as the positions.
            caps[o + 6] = chain.girth(i, thick) * unit * grow;
            capOwner[capCount++] = owner;
            System.arraycopy(worldPos, 0, beforePos, 0, 3);
        }
        // A chain with fewer than two points adds no capsule and no group.
        if (capCount == first) return;
        // Union of each capsule's end-point box grown by its radius; e.g. ends at x 0 and 2 with
        // radius 0.1 give x from -0.1 to 2.1.
        float x0 = Float.MAX_VALUE, y0 = Float.MAX_VALUE, z0 = Float.MAX_VALUE;
        float x1 = -Float.MAX_VALUE, y1 = -Float.MAX_VALUE, z1 = -Float.MAX_VALUE;
        for (int k = first; k < capCount; k++) {
            int o = k * 7;
            float rr = caps[o + 6];
            x0 = Math.min(x0, Math.min(caps[o], caps[o + 3]) - rr);
            y0 = Math.min(y0, Math.min(caps[o + 1], caps[o + 4]) - rr);
            z0 = Math.min(z0, Math.min(caps[o + 2], caps[o + 5]) - rr);
            x1 = Math.max(x1, Math.max(caps[o], caps[o + 3]) + rr);
            y1 = Math.max(y1, Math.max(caps[o + 1], caps[o + 4]) + rr);
            z1 = Math.max(z1, Math.max(caps[o + 2], caps[o + 5]) + rr);
        }
        int g = groupCount++;
        groupFrom[g] = first;
        groupTo[g] = capCount;
        groupOwner[g] = owner;
        groupBox[g * 6] = x0; groupBox[g * 6 + 1] = y0; groupBox[g * 6 + 2] = z0;
        groupBox[g * 6 + 3] = x1; groupBox[g * 6 + 4] = y1; groupBox[g * 6 + 5] = z1;
    }

    // ---- the living entities around the bearer ----
    // Limb points are pushed out of their boxes.
    private double[] bodies = new double[0];
    private int bodyCount;
    private int self = Integer.MIN_VALUE;
    private static final double BODY_GIVE = 0.45;

    /**
     * Rebuilds the body list around the bearer for keepOut. It also stores the bearer's
     * method_5628 value in self, so others() skips groups under that owner.
     */
    void gather(class_1297 bearer, double reach) {
        self = bearer.method_5628();
        bodyCount = 0;
        // With no level or no reach the list stays empty, so only limbs and blocks push.
        if (level == null || reach <= 0) return;
        List<class_1297> near =
            level.method_8333(bearer, bearer.method_5829().method_1014(reach),
                e -> e instanceof class_1309 && e.method_5805()
                    && !e.method_7325() && e != bearer.method_5854() && e.method_5854() != bearer);
        // Reallocates with two boxes of slack when too small; otherwise the old array is reused.
        if (bodies.length < near.size() * 6) bodies = new double[near.size() * 6 + 12];
        for (class_1297 e : near) {
            class_238 b = e.method_5829();
            int o = bodyCount++ * 6;
            bodies[o] = b.field_1323; bodies[o + 1] = b.field_1322; bodies[o + 2] = b.field_1321;
            bodies[o + 3] = b.field_1320; bodies[o + 4] = b.field_1325; bodies[o + 5] = b.field_1324;
        }
    }

    /**
     * Moves worldPos out of entity boxes and out of other owners' capsules for a point of world
     * radius r, and returns whether anything pushed.
     */
    private boolean others(double r) {
        boolean hit = false;
        // Entity boxes are widened by only 0.45 of the radius, so points may sink partly into a
        // body.
        double rb = r * BODY_GIVE;
        for (int k = 0; k < bodyCount; k++) {
            int o = k * 6;
            double x0 = bodies[o] - rb, y0 = bodies[o + 1] - rb, z0 = bodies[o + 2] - rb;
            double x1 = bodies[o + 3] + rb, y1 = bodies[o + 4] + rb, z1 = bodies[o + 5] + rb;
            // Only points strictly inside the widened box are moved.
            if (worldPos[0] <= x0 || worldPos[0] >= x1 || worldPos[1] <= y0
                || worldPos[1] >= y1 || worldPos[2] <= z0 || worldPos[2] >= z1) continue;
            double d0 = worldPos[0] - x0, d1 = x1 - worldPos[0];
            double d2 = worldPos[1] - y0, d3 = y1 - worldPos[1];
            double d4 = worldPos[2] - z0, d5 = z1 - worldPos[2];
            // Picks the face with the least penetration, with earlier sides winning ties; e.g. a
            // box spanning x -0.45 to 1.45 with x = 1.3 gives d1 = 0.15, so x snaps to 1.45.
            int best = 0; double bestD = d0;
            if (d1 < bestD) { best = 1; bestD = d1; }
            if (d2 < bestD) { best = 2; bestD = d2; }
            if (d3 < bestD) { best = 3; bestD = d3; }
            if (d4 < bestD) { best = 4; bestD = d4; }
            if (d5 < bestD) best = 5;
            switch (best) {
                case 0 -> worldPos[0] = x0;
                case 1 -> worldPos[0] = x1;
                case 2 -> worldPos[1] = y0;
                case 3 -> worldPos[1] = y1;
                case 4 -> worldPos[2] = z0;
                default -> worldPos[2] = z1;
            }
            hit = true;
        }
        for (int g = 0; g < groupCount; g++) {
            int q = g * 6;
            if (groupOwner[g] == self) continue;
            // Skips all of the group's capsules when the point lies outside the group box grown by
            // r.
            if (worldPos[0] < groupBox[q] - r || worldPos[0] > groupBox[q + 3] + r
                || worldPos[1] < groupBox[q + 1] - r || worldPos[1] > groupBox[q + 4] + r
                || worldPos[2] < groupBox[q + 2] - r || worldPos[2] > groupBox[q + 5] + r) {
                continue;
            }
            for (int k = groupFrom[g]; k < groupTo[g]; k++) {
                int o = k * 7;
                double ax = caps[o], ay = caps[o + 1], az = caps[o + 2];
                double sx = caps[o + 3] - ax, sy = caps[o + 4] - ay, sz = caps[o + 5] - az;
                double need = r + caps[o + 6];
                double ss = sx * sx + sy * sy + sz * sz;
                // t is the projection onto the segment clamped to [0, 1], so the nearest point
                // stays between the ends; a zero-length segment uses its start.
                double t = ss < 1e-9 ? 0
                    : class_3532.method_15350(((worldPos[0] - ax) * sx + (worldPos[1] - ay) * sy
                        + (worldPos[2] - az) * sz) / ss, 0, 1);
                double dx = worldPos[0] - (ax + sx * t);
                double dy = worldPos[1] - (ay + sy * t);
                double dz = worldPos[2] - (az + sz * t);
                double d2 = dx * dx + dy * dy + dz * dz;
                // need is the sum of both radii; touching or farther counts as no contact.
                if (d2 >= need * need) continue;
                double d = Math.sqrt(d2);
                // With no direction to push along, the point is lifted by half the needed gap.
                if (d < 1e-6) { worldPos[1] += need * 0.5; } else {
                    // Moves out by half the overlap; e.g. need 0.5 and d 0.3 move the point 0.1
                    // away, leaving d at 0.4.
                    double k2 = (need - d) / d * 0.5;
                    worldPos[0] += dx * k2;
                    worldPos[1] += dy * k2;
                    worldPos[2] += dz * k2;
                }
                hit = true;
            }
        }
        return hit;
    }

    /**
     * Sets the frame that the following toWorld, addLimbs and keepOut calls use.
     */
    void place(class_1937 level, double x, double y, double z, float yawDeg, float unit,
               float neck, float grow) {
        this.level = level;
        // A new level or origin can make the cached cell stale, so the cache is dropped.
        knownCell = Long.MIN_VALUE;
        ex = x; ey = y; ez = z;
        // Degrees to radians.
        float rad = yawDeg * 0.017453292f;
        cos = class_3532.method_15362(rad);
        sin = class_3532.method_15374(rad);
        this.unit = unit;
        this.neck = neck;
        this.grow = grow;
        scraped = null;
    }

    /**
     * Tilt in the model's y-z plane about the hip height; place() does not reset it.
     */
    void lean(float radians) {
        leanSin = class_3532.method_15374(radians);
        leanCos = class_3532.method_15362(radians);
    }

    boolean placed() { return level != null; }

    /** Disable the map until the next place(). */
    void forget() { level = null; }

    /**
     * Leans about the hip, scales by grow about the pivot, then applies yaw and unit scale. Model
     * y points down, so world y is ey + neck - y * unit; e.g. (0, HIP, 0) with no lean, grow 1,
     * unit 1 and neck 1.5 lands at (ex, ey + 0.75, ez).
     */
    private void toWorld(Vector3f p, double[] out) {
        // the lean is applied around the hip before the scale
        float y = HIP + (p.y - HIP) * leanCos - p.z * leanSin;
        float z = (p.y - HIP) * leanSin + p.z * leanCos;
        float x = p.x * grow;
        y = PIVOT_Y + (y - PIVOT_Y) * grow;
        z = PIVOT_Z + (z - PIVOT_Z) * grow;
        // With yaw 0, cos 1 and sin 0 give world x = x and world z = -z.
        out[0] = ex + (x * cos + z * sin) * unit;
        out[1] = ey + neck - y * unit;
        out[2] = ez + (x * sin - z * cos) * unit;
    }

    /** One model-space point, answered in world space. */
    class_243 world(Vector3f p) {
        toWorld(p, worldPos);
        return new class_243(worldPos[0], worldPos[1], worldPos[2]);
    }

    /**
     * Where straight down from a model point meets a block within the given
     * depth, or null when it meets none.
     */
    class_243 below(Vector3f p, double depth) {
        // Needs a level set by place(); world() also overwrites worldPos.
        class_243 from = world(p);
        class_3965 hit = level.method_17742(new class_3959(from, from.method_1031(0, -depth, 0),
            class_3959.class_3960.field_17558, class_3959.class_242.field_1348, class_3726.method_16194()));
        return hit.method_17783() == class_239.class_240.field_1332 ? hit.method_17784() : null;
    }

    /**
     * First solid face on the segment between two model points, moved a
     * further 0.06 along the segment's direction, or null when none is hit.
     */
    class_243 clip(Vector3f a, Vector3f b) {
        // Both calls go through worldPos, so any scratch position held there is overwritten.
        class_243 from = world(a);
        class_243 to = world(b);
        class_3965 hit = level.method_17742(new class_3959(from, to, class_3959.class_3960.field_17558,
            class_3959.class_242.field_1348, class_3726.method_16194()));
        if (hit.method_17783() != class_239.class_240.field_1332) return null;
        class_243 dir = to.method_1020(from).method_1029();
        return hit.method_17784().method_1019(dir.method_1021(0.06));
    }

    /** World point back into body space, the inverse of toWorld. */
    void bodyPoint(double x, double y, double z, Vector3f out) {
        // Undoes toWorld step by step: first origin and unit, then yaw, then the grow scaling
        // about the pivot, then the lean. The yaw matrix squares to identity, so applying it again
        // inverts it.
        double dx = (x - ex) / unit;
        double dz = (z - ez) / unit;
        float bx = (float) (dx * cos + dz * sin) / grow;
        float by = PIVOT_Y + ((float) ((ey + neck - y) / unit) - PIVOT_Y) / grow;
        float bz = PIVOT_Z + ((float) (dx * sin - dz * cos) - PIVOT_Z) / grow;
        float up = by - HIP;
        out.set(bx, HIP + up * leanCos + bz * leanSin, -up * leanSin + bz * leanCos);
    }

    /** Turns a world-space displacement (dx, dy, dz) into a body-space one. */
    private void toBody(double dx, double dy, double dz, Vector3f out) {
        // Works like bodyPoint without the origin and pivot terms, since a displacement has no
        // position; one factor undoes unit and grow together.
        float k = 1.0f / (unit * grow);
        float x = (float) (dx * cos + dz * sin) * k;
        float y = (float) -dy * k;
        float z = (float) (dx * sin - dz * cos) * k;
        out.set(x, y * leanCos + z * leanSin, -y * leanSin + z * leanCos);
    }

    /**
     * Tells whether the point lies strictly inside the collision box of its cell, caching that box
     * per cell. It also leaves state, empty and box set for the caller.
     */
    private boolean solidAt(double x, double y, double z) {
        cell.method_10103(class_3532.method_15357(x), class_3532.method_15357(y), class_3532.method_15357(z));
        // Neighbouring probes often land in the same cell, so the block and shape are fetched only
        // when the key changes.
        long key = cell.method_10063();
        if (key != knownCell) {
            knownCell = key;
            state = level.method_8320(cell);
            knownSolid = false;
            if (!state.method_26215()) {
                class_265 shape = state.method_26220(level, cell);
                // The min slots come from method_1091 and the max slots from method_1105, so the
                // whole shape counts as one box.
                if (!shape.method_1110()) {
                    knownSolid = true;
                    knownBox[0] = cell.method_10263() + shape.method_1091(class_2350.class_2351.field_11048);
                    knownBox[1] = cell.method_10264() + shape.method_1091(class_2350.class_2351.field_11052);
                    knownBox[2] = cell.method_10260() + shape.method_1091(class_2350.class_2351.field_11051);
                    knownBox[3] = cell.method_10263() + shape.method_1105(class_2350.class_2351.field_11048);
                    knownBox[4] = cell.method_10264() + shape.method_1105(class_2350.class_2351.field_11052);
                    knownBox[5] = cell.method_10260() + shape.method_1105(class_2350.class_2351.field_11051);
                }
            }
        }
        empty = !knownSolid;
        if (!knownSolid) return false;
        // box is written only for solid cells, so after a miss it still holds the last solid box.
        System.arraycopy(knownBox, 0, box, 0, 6);
            return x > box[0] && x < box[3] && y > box[1] && y < box[4]
                && z > box[2] && z < box[5];
    }

    /**
     * How far worldPos must move along side s to leave the held box through that face; e.g. side 1
     * (up) is hold max y minus the point's y.
     */
    private double depth(int side) {
        return switch (side) {
            case 0 -> worldPos[1] - hold[1]; case 1 -> hold[4] - worldPos[1];
            case 2 -> worldPos[0] - hold[0]; case 3 -> hold[3] - worldPos[0];
            case 4 -> worldPos[2] - hold[2]; default -> hold[5] - worldPos[2];
        };
    }

    /**
     * Resolves one chain point. It moves point in body space out of bodies, limbs and blocks,
     * writes the unit direction of the move into push and returns true. When nothing pushed, or
     * the move is under 1e-5, it returns false and leaves point unchanged; before is only read.
     */
    @Override
    public boolean keepOut(Vector3f point, Vector3f before, float radius, Vector3f push) {
        toWorld(point, worldPos);
        double sx = worldPos[0], sy = worldPos[1], sz = worldPos[2];
        toWorld(before, beforePos);
        // Radius in world units, to match worldPos.
        double r = radius * unit * grow;
        // entities and other owners' limbs first
        boolean hit = others(r);
        // if the midpoint between the previous and current position is solid,
        // judge from the midpoint instead
        double mx = (worldPos[0] + beforePos[0]) * 0.5;
        double my = (worldPos[1] + beforePos[1]) * 0.5;
        double mz = (worldPos[2] + beforePos[2]) * 0.5;
        if (solidAt(mx, my, mz)) {
            worldPos[0] = mx; worldPos[1] = my; worldPos[2] = mz;
        }
        // clear records that the current cell has no solid box, which lets the side probes below
        // skip that cell.
        boolean in = solidAt(worldPos[0], worldPos[1], worldPos[2]);
        boolean clear = empty;
        int cx = cell.method_10263(), cy = cell.method_10264(), cz = cell.method_10260();
        if (in) {
            hit = true;
            scraped = state;
            // hold keeps this box because the exit probes below call solidAt, which replaces box.
            System.arraycopy(box, 0, hold, 0, 6);
            // Unit direction back toward the previous position.
            double tx = beforePos[0] - worldPos[0];
            double ty = beforePos[1] - worldPos[1];
            double tz = beforePos[2] - worldPos[2];
            double length = Math.sqrt(tx * tx + ty * ty + tz * tz);
            if (length > 1.0e-6) { tx /= length; ty /= length; tz /= length; }
            double best = Double.MAX_VALUE;
            int out = -1;
            double far = 0;
            for (int s = 0; s < 6; s++) {
                double depth = depth(s);
                // Each face costs its depth times 1.6 minus its alignment with the way back, a
                // factor from 0.6 to 2.6. E.g. depth 0.3 up with the previous position straight
                // above costs 0.18, which beats a sideways depth of 0.2 costing 0.32.
                double cost = depth * (1.6 - (SIDES[s][0] * tx + SIDES[s][1] * ty + SIDES[s][2] * tz));
                if (cost >= best) continue;
                // An exit is accepted only if the spot 0.02 past the face is not inside another
                // block.
                double step = depth + 0.02;
                double px = worldPos[0] + SIDES[s][0] * step;
                double py = worldPos[1] + SIDES[s][1] * step;
                double pz = worldPos[2] + SIDES[s][2] * step;
                if (solidAt(px, py, pz)) continue;
                best = cost;
                out = s;
                far = depth;
            }
            // When every face leads into a block, the point leaves through the top.
            if (out < 0) { out = 1; far = depth(1); }
            // Moves past the face plus the radius, so the point ends up r clear of the block.
            worldPos[0] += SIDES[out][0] * (far + r);
            worldPos[1] += SIDES[out][1] * (far + r);
            worldPos[2] += SIDES[out][2] * (far + r);
            // The point has left its cell, so the side probes must not skip that cell.
            clear = false;
        }
        // Probes one radius along each axis and rests the point against any block it reaches; each
        // probe starts from the position left by the earlier ones.
        for (int s = 0; s < 6; s++) {
            double px = worldPos[0] + SIDES[s][0] * r;
            double py = worldPos[1] + SIDES[s][1] * r;
            double pz = worldPos[2] + SIDES[s][2] * r;
            // A probe inside a cell already known to be empty cannot hit anything.
            if (clear && class_3532.method_15357(px) == cx && class_3532.method_15357(py) == cy
                && class_3532.method_15357(pz) == cz) {
                continue;
            }
            if (!solidAt(px, py, pz)) continue;
            hit = true;
            scraped = state;
            switch (s) {
                case 0 -> worldPos[1] = box[4] + r;
                case 1 -> worldPos[1] = box[1] - r;
                case 2 -> worldPos[0] = box[3] + r;
                case 3 -> worldPos[0] = box[0] - r;
                case 4 -> worldPos[2] = box[5] + r;
                default -> worldPos[2] = box[2] - r;
            }
        }
        if (!hit) return false;
        // Measured from the position before any push, so push covers all three stages.
        toBody(worldPos[0] - sx, worldPos[1] - sy, worldPos[2] - sz, push);
        float moved = push.length();
        if (moved < 1.0e-5f) return false;
        point.add(push);
        // point has already moved; push now keeps only the direction.
        push.div(moved);
        return true;
    }
}
