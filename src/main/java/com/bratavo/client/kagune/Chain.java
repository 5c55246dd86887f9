/*
 * Simulates a jointed strand of n points on the client: joint 0 is pinned to its target and the
 * other joints spring toward a target pose under gravity, drag and collisions. Each tick the
 * caller fills target, then calls step, or calls begin and then, for each substep, integrate,
 * constrain, any collision helpers and settle in that order. integrate saves each joint's position
 * in start, and settle rebuilds velocity from the move since then, so every positional correction
 * made in between also changes velocity. pos, old and older hold the last three positions, which
 * at uses for smooth interpolation and record uses for the tip trail.
 */
package com.bratavo.client.kagune;

import com.bratavo.ghoul.KaguneBody;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_3532;

import org.joml.Vector3f;

@Environment(EnvType.CLIENT)
public final class Chain {
    /**
     * Joint count; index 0 is the root and n - 1 the tip, and several methods use u = i / (n - 1),
     * running from 0 at the root to 1 at the tip.
     */
    public final int n;
    /**
     * target is the pose each joint is drawn toward, and segment rest lengths are always read as
     * distances between consecutive targets rather than stored.
     */
    public final Vector3f[] pos, old, older, target;
    /** True for each joint that rests against a solid this step. */
    public final boolean[] touching;
    /**
     * Per-joint glue: stick lerps the joint toward its target by this fraction, while begin and
     * lean scale motion by 1 - glue.
     */
    public final float[] glue;
    /**
     * Velocity in units per tick, since settle divides each substep's displacement by h = 1 /
     * steps.
     */
    private final Vector3f[] vel;
    private boolean initialized;

    public double gripX, gripY, gripZ;
    public int grip, gripRest;

    /**
     * heavy minus rise scales gravity, drag both divides air and scales damping, weight sets
     * stepMass, and inertia scales how strongly body motion and turning reach each joint.
     */
    public float heavy = 1f, drag = 1f, weight = 1f, rise = 0f, inertia = 1f;
    public float whip = 0.55f, bend = 0.35f, fling = 0.30f, flicker = 0f, air = 0.03f;

    /**
     * Per-instance phase offset for flicker, so strands do not move in step with each other; it
     * can be negative, since identityHashCode can be.
     */
    private final float seed = (System.identityHashCode(this) % 997) * 0.37f;
    /**
     * Counts successful begin calls and serves as the time base for flicker.
     */
    private int ticks;

    public Chain(int n) {
        this.n = n;
        pos = alloc(n);
        old = alloc(n);
        this.older = alloc(n);
        target = alloc(n);
        vel = alloc(n);
        start = alloc(n);
        touching = new boolean[n];
        glue = new float[n];
    }

    private static Vector3f[] alloc(int n) {
        Vector3f[] a = new Vector3f[n];
        for (int i = 0; i < n; i++) a[i] = new Vector3f();
        return a;
    }

    /** Snap every joint back onto its target on the next begin(). */
    public void reset() { initialized = false; }

    /** Keeps joints above a leaned floor plane below the feet. */
    public void floor(float feet, float lean) {
        float sin = (float) Math.sin(lean), cos = (float) Math.cos(lean);
        for (int i = 1; i < n; i++) {
            float u = (float) i / (n - 1);
            // room rises an extra 0.26 near the root, tapering to zero at the tip, plus a 0.05
            // margin; with lean 0, limit equals room, and a lean tilts the plane about HIP so the
            // limit varies with z.
            float room = feet - 0.05f - 0.26f * (1f - u);
            float limit = HIP + (room - HIP + pos[i].z * sin) / cos;
            if (pos[i].y > limit) {
                pos[i].y = limit;
                touching[i] = true;
                // y grows downward here, so only velocity that keeps pressing into the floor is
                // removed.
                if (vel[i].y > 0f) vel[i].y = 0f;
            }
        }
    }

    /**
     * Read once when the class loads.
     */
    private static final float GRAVITY = KaguneBody.sag();
    private static final float BEND = 0.35f;
    private static final float CONTACT_FRICTION = 0.7f;
    private static final int ITERATIONS = 2;
    /**
     * Cap on the length of vel in settle.
     */
    private static final float MAX_SPEED = 2.6f;

    /**
     * Snapshot of each joint before a substep's integration; settle reads it, and reach overwrites
     * it.
     */
    private final Vector3f[] start;

    /** Default substeps per tick. */
    public static final int SUBSTEPS = 3;

    /**
     * Per-tick terms that begin derives from the tuning fields and steps.
     */
    private float stepMass, stepSlow, stepAir, stepBend;

    public void step(float stiffness, float dampen, float carry, Vector3f flow, float yawDelta) {
        // Nothing is simulated on the tick that snaps to the targets.
        if (!begin(flow, yawDelta)) return;
        for (int s = 0; s < SUBSTEPS; s++) {
            integrate(stiffness, dampen, carry, s);
            constrain();
            settle();
        }
    }

    /** Common: rest-snap, inertia, rotation, time-scaled terms. */

    private int steps = SUBSTEPS;

    public boolean begin(Vector3f flow, float yawDelta) { return begin(flow, yawDelta, SUBSTEPS); }

    public boolean begin(Vector3f flow, float yawDelta, int substeps) {
        // At least one substep, so h stays finite.
        steps = Math.max(1, substeps);

        if (!initialized) {
            for (int i = 0; i < n; i++) { pos[i].set(target[i]); old[i].set(target[i]); older[i].set(target[i]); vel[i].zero(); touching[i] = false; }
            initialized = true;
            return false;
        }

        // History shifts before pos moves, and touching is cleared so that floor and collide can
        // set it again for this tick.
        for (int i = 0; i < n; i++) { older[i].set(old[i]); old[i].set(pos[i]); touching[i] = false; }

        // The root follows its target exactly.
        pos[0].set(target[0]);

        for (int i = 1; i < n; i++) {
            float u = (float) i / (n - 1);
            // Carry weight t rises toward the tip: with inertia 1, u = 0.5 gives 0.5 * 0.675 =
            // 0.3375 and u = 1 gives 1; subtracting flow makes the joints lag behind body motion.
            float t = Math.min(1f, inertia * u * (0.35f + 0.65f * u));
            t *= 1f - glue[i];
            pos[i].sub(flow.x * t, flow.y * t, flow.z * t);

            // Rotates position and velocity about the vertical axis by -yawDelta * t, so the outer
            // joints trail a turn.
            float sin = (float) Math.sin(-yawDelta * t), cos = (float) Math.cos(-yawDelta * t);
            float x = pos[i].x * cos - pos[i].z * sin;
            float z = pos[i].z * cos + pos[i].x * sin;
            pos[i].x = x; pos[i].z = z;
            x = vel[i].x * cos - vel[i].z * sin;
            z = vel[i].z * cos + vel[i].x * sin;
            vel[i].x = x; vel[i].z = z;

            // Adds outward velocity along each joint's horizontal offset, growing with the square
            // of the turn rate.
            float spin = yawDelta * yawDelta * fling * t;
            vel[i].x += pos[i].x * spin;
            vel[i].z += pos[i].z * spin;
        }

        ticks++;
        // Per-substep fraction that compounds to bend over a tick: bend 0.35 with 3 steps gives 1
        // - 0.65^(1/3) ≈ 0.134.
        stepBend = 1f - (float) Math.pow(1f - bend, 1f / steps);
        stepMass = class_3532.method_15363(weight, 0.35f, 2.2f);
        // stepMass^-0.25 softens the spring for heavier strands, e.g. a mass of 2 gives about
        // 0.841.
        stepSlow = (float) Math.pow(stepMass, -0.25);
        // drag below 0.3 is treated as 0.3 here.
        stepAir = air / Math.max(0.3f, drag);
        return true;
    }

    /** Spring each joint toward its target, with gravity, air drag and optional flicker. */
    public void integrate(float stiffness, float dampen, float carry, int sub) {
        final float h = 1f / steps;
        for (int i = 1; i < n; i++) {
            float u = (float) i / (n - 1);
            Vector3f p = pos[i];
            // Snapshot taken before any change, so settle can derive this substep's velocity.
            start[i].set(p);
            // k blends from stiffness at the root to carry at the tip.
            float k = (stiffness + (carry - stiffness) * u) * stepSlow;
            float a = KaguneBody.pull(k) * h;
            // whip lowers damping toward the tip (whip 0.55 at u = 1 leaves dampen * 0.725), and
            // drag^h compounds to drag over a full tick.
            float damp = KaguneBody.keep(k, dampen * (1f - 0.5f * whip * u), h) * (float) Math.pow(drag, h);
            Vector3f v = vel[i];
            v.mul(damp);
            v.add((target[i].x - p.x) * a, (target[i].y - p.y) * a, (target[i].z - p.z) * a);
            // Gravity grows with u squared, so the tip sags most.
            v.y += GRAVITY * (heavy - rise) * u * u * h;
            // Speed-dependent air drag, stronger the faster the joint moves.
            v.div(1f + stepAir * v.length() * h);
            if (flicker > 0f) {
                // Time advances by h within a tick; the -e * 0.5 term gives the vertical noise a
                // steady bias.
                float t = ticks + sub * h + seed, e = flicker * u * u * h;
                v.add(e * class_3532.method_15374(t * 1.7f + i * 0.9f),
                      e * class_3532.method_15374(t * 2.3f + i * 0.6f + 1f) - e * 0.5f,
                      e * class_3532.method_15374(t * 1.3f + i * 1.1f + 2f));
            }
            // Explicit Euler step; the constraints that follow correct it.
            p.add(v.x * h, v.y * h, v.z * h);
        }
    }

    /** Constraints: segment lengths (two passes), bend memory, then exact rest lengths. */
    public void constrain() {
        for (int pass = 0; pass < ITERATIONS; pass++) segments();
        // Uses the per-substep fraction derived in begin.
        unkink(stepBend);
        // Runs last, so segment lengths end exact after the softer passes.
        lengths();
    }

    /** Position-based dynamics: let the constraints, not external impulses, define velocity. */
    public void settle() {
        float h = 1f / steps;
        // A joint touching for every substep of a tick keeps 0.7 of its speed over that tick.
        float slide = (float) Math.pow(CONTACT_FRICTION, h);
        for (int i = 1; i < n; i++) {
            Vector3f p = pos[i];
            // A non-finite position snaps back to its target with zero velocity.
            if (!Float.isFinite(p.x + p.y + p.z)) { p.set(target[i]); vel[i].zero(); continue; }
            Vector3f v = vel[i].set(p).sub(start[i]).div(h);
            if (!Float.isFinite(v.x + v.y + v.z)) { p.set(target[i]); v.zero(); continue; }
            float s = v.length();
            // Scales the vector down to MAX_SPEED, keeping its direction.
            if (s > MAX_SPEED) v.mul(MAX_SPEED / s);
            if (touching[i]) v.mul(slide);
        }
    }

    /** Move one joint without touching its velocity. */
    public void shove(int i, float dx, float dy, float dz) {
        pos[i].add(dx, dy, dz);
    }

    /**
     * Distribute the stretch correction by joint weight. The root gets no correction because it is
     * driven directly; joints toward the tip move more.
     */

    private void segments() {
        // With n = 5 and i = 2, wa = 1.5 and wb = 2, so the parent takes 1.5 / 3.5 ≈ 43% of the
        // error and the child 57%; at i = 1, wa is 0 and only the child moves.
        for (int i = 1; i < n; i++) {
            Vector3f a = pos[i - 1], b = pos[i];
            float rest = target[i].distance(target[i - 1]);
            float dx = b.x - a.x, dy = b.y - a.y, dz = b.z - a.z;
            float dist = (float) Math.sqrt(dx * dx + dy * dy + dz * dz);
            // Coincident joints give no direction, so the segment is skipped.
            if (dist < 1e-5f) continue;
            float wa = i == 1 ? 0f : 1f + 2f * (i - 1) / (n - 1);
            float wb = 1f + 2f * i / (n - 1);
            float corr = (dist - rest) / dist / (wa + wb);
            a.add(dx * corr * wa, dy * corr * wa, dz * corr * wa);
            b.sub(dx * corr * wb, dy * corr * wb, dz * corr * wb);
        }
    }

    /** Pull each joint's bend toward the bend of its target pose. */

    private static final float HIP = 0.75f;

    /**
     * Each joint's offset from its neighbours' midpoint is moved toward the same offset in the
     * target pose, by the fraction bend; the tip has no outer neighbour and is skipped.
     */
    private void unkink(float bend) {
        for (int i = 1; i < n - 1; i++) {
            Vector3f a = pos[i - 1], b = pos[i + 1], p = pos[i];
            Vector3f ta = target[i - 1], tb = target[i + 1], t = target[i];
            float ax = .5f * (a.x + b.x) - p.x - (.5f * (ta.x + tb.x) - t.x);
            float ay = .5f * (a.y + b.y) - p.y - (.5f * (ta.y + tb.y) - t.y);
            float az = .5f * (a.z + b.z) - p.z - (.5f * (ta.z + tb.z) - t.z);
            p.add(ax * bend, ay * bend, az * bend);
        }
    }

    public void lengths() {
        // Restore every segment to its exact rest length, from the root outward.
        for (int i = 1; i < n; i++) {
            // Only joint i moves along the ray from its already placed parent, so each placement
            // builds on the previous one.
            float rest = target[i].distance(target[i - 1]);
            float dx = pos[i].x - pos[i - 1].x, dy = pos[i].y - pos[i - 1].y, dz = pos[i].z - pos[i - 1].z;
            float dist = (float) Math.sqrt(dx * dx + dy * dy + dz * dz);
            if (dist > 1e-5f) {
                float k = rest / dist;
                pos[i].set(pos[i - 1].x + dx * k, pos[i - 1].y + dy * k, pos[i - 1].z + dz * k);
            }
        }
    }

    public float length() {
        float s = 0f;
        for (int i = 1; i < n; i++) s += target[i].distance(target[i - 1]);
        return s;
    }

    /**
     * Two rounds of pinning the tip, pulling inward, then pulling outward from the fixed root; the
     * tip may end short of the requested point.
     */
    public void reach(Vector3f tip, float weight) {
        for (int i = 0; i < n; i++) start[i].set(pos[i]);
        for (int it = 0; it < 2; it++) {
            pos[n - 1].set(tip);
            for (int i = n - 2; i >= 1; i--) pull(pos[i], pos[i + 1], target[i].distance(target[i + 1]));
            for (int i = 1; i < n; i++) pull(pos[i], pos[i - 1], target[i].distance(target[i - 1]));
        }
        // Blend the solved pose in by weight and damp velocity by the same amount; the root is never moved.
        for (int i = 1; i < n; i++) {
            // weight 0 keeps the current pose and 1 takes the solved pose, and velocity is scaled
            // by 1 - weight.
            start[i].lerp(pos[i], weight);
            pos[i].set(start[i]);
            vel[i].mul(1f - weight);
        }
    }

    /**
     * Places p at distance rest from anchor along their current line, and leaves it in place when
     * they coincide.
     */
    private static void pull(Vector3f p, Vector3f anchor, float rest) {
        float dx = p.x - anchor.x, dy = p.y - anchor.y, dz = p.z - anchor.z;
        float dist = (float) Math.sqrt(dx * dx + dy * dy + dz * dz);
        if (dist > 1e-5f) {
            float k = rest / dist;
            p.set(anchor.x + dx * k, anchor.y + dy * k, anchor.z + dz * k);
        }
    }

    public boolean collide(Solid solid, float thick) {
        boolean struck = false;
        for (int i = 1; i < n; i++) {
            // The solid writes its push normal into the shared PUSH vector, which the next lines
            // read.
            if (solid.keepOut(pos[i], pos[i - 1], girth(i, thick), PUSH)) {
                struck = true;
                touching[i] = true;
                Vector3f v = vel[i];
                float into = v.x * PUSH.x + v.y * PUSH.y + v.z * PUSH.z;
                // Removes only velocity heading into the surface; velocity leaving it is kept.
                if (into < 0) v.sub(PUSH.x * into, PUSH.y * into, PUSH.z * into);
                v.mul(MICRO_FRICTION); // rubbing against the surface
            }
        }
        return struck;
    }

    public float girth(int i, float thick) {
        float u = (float) i / (n - 1);
        // Radius tapers from 0.05 + thick at the root toward 0.05 at the tip, and is reduced for i
        // < 3: thick 0.2, n = 7, i = 3 gives 0.15.
        return (0.05f + thick * (1f - u)) * Math.min(1f, i / 3f);
    }

    /**
     * Static scratch vector shared by all instances.
     */
    private static final Vector3f PUSH = new Vector3f();

    private static final float MICRO_FRICTION = 0.7f;
    public static final int TRAIL = 6;
    /**
     * trailTip holds recent tip positions, newest first; trailMid holds the joint about a quarter
     * of the way back from the tip; trailCount is how many entries are current.
     */
    public final Vector3f[] trailTip = alloc(TRAIL), trailMid = alloc(TRAIL);
    public int trailCount;

    public void record(boolean attacking) {
        // Shift the trail history back one slot.
        for (int i = TRAIL - 1; i > 0; i--) { trailTip[i].set(trailTip[i-1]); trailMid[i].set(trailMid[i-1]); }
        trailTip[0].set(pos[n - 1]);
        // For n = 8 this is joint 8 - 1 - 2 = 5, and never lower than 1.
        trailMid[0].set(pos[Math.max(1, n - 1 - n / 4)]);
        // The trail grows only while striking with a fast tip; contact or a large jump clears it.
        boolean moving = pos[n - 1].distanceSquared(old[n - 1]) > 0.09f;
        if (touching[n - 1] || trailTip[0].distanceSquared(trailTip[1]) > 8.1119995f) trailCount = 0;
        else trailCount = attacking && moving
            ? Math.min(TRAIL, trailCount + 1) : Math.max(0, trailCount - 2);
    }

    /** Hermite interpolation between the last two positions, with tangents from the recent history. */
    public Vector3f at(int i, float u, Vector3f out) {
        // u runs from old (0) to pos (1); the start tangent is a central difference over three
        // ticks and the end tangent is the last move.
        Vector3f p0 = older[i], p1 = old[i], p2 = pos[i];
        float t = u, t2 = t * t, t3 = t2 * t;
        float h00 = 2f*t3 - 3f*t2 + 1f, h10 = t3 - 2f*t2 + t;
        float h01 = -2f*t3 + 3f*t2, h11 = t3 - t2;
        float m0x=(p2.x-p0.x)*.5f, m0y=(p2.y-p0.y)*.5f, m0z=(p2.z-p0.z)*.5f;
        float m1x=p2.x-p1.x, m1y=p2.y-p1.y, m1z=p2.z-p1.z;
        return out.set(h00*p1.x+h10*m0x+h01*p2.x+h11*m1x, h00*p1.y+h10*m0y+h01*p2.y+h11*m1y,
            h00*p1.z+h10*m0z+h01*p2.z+h11*m1z);
    }

    /** A solid the strand cannot enter. */
    @Environment(EnvType.CLIENT)
    public interface Solid {
        /**
         * If the segment from anchor to p, thickened by radius, reaches into the solid, moves it out,
         * writes the push normal into out and returns true.
         */
        boolean keepOut(Vector3f p, Vector3f anchor, float radius, Vector3f out);
    }

    /** Push joints out of an elliptic cylinder around the body between top and bottom. */

    public void clearOf(float halfWidth, float halfDepth, float top, float bottom, float thick) {
        // The first three joints are left alone, and only joints between top and bottom are
        // tested.
        final int firstSimulated = 3;
        for (int i = firstSimulated; i < n; i++) {
            Vector3f p = pos[i];
            if (p.y >= top && p.y <= bottom) {
                float radius = girth(i, thick) * 0.5f;
                // The half-axes grow by the joint radius, so radial < 1 means the joint's surface
                // overlaps the body.
                float scaledX = p.x / (halfWidth + radius), scaledZ = p.z / (halfDepth + radius);
                float radial = (float) Math.sqrt(scaledX * scaledX + scaledZ * scaledZ);
                if (radial >= 1f) continue;
                // On the axis no outward direction exists, so the joint is placed at the +z edge.
                if (radial < 1e-3f) { p.z = halfDepth + radius; continue; }
                // Dividing by radial scales the point onto the ellipse boundary, giving the push.
                float dx = p.x / radial - p.x, dz = p.z / radial - p.z;
                p.x += dx;
                p.z += dz;
                float len = (float) Math.sqrt(dx * dx + dz * dz);
                if (len > 1e-5f) {
                    Vector3f v = vel[i];
                    float into = (v.x * dx + v.z * dz) / len;
                    if (into < 0) { v.x -= (dx / len) * into; v.z -= (dz / len) * into; }
                }
            }
        }
    }

    public void keepBehind(float back, float cutoff) {
        for (int i = 1; i < n; i++) {
            // The limit ramps from back / 3 at joint 1 to the full back from joint 3 onward, and
            // applies only where y is not greater than cutoff.
            float allowed = back * Math.min(1f, i / 3f);
            Vector3f p = pos[i];
            if (p.z < allowed && p.y <= cutoff) { p.z = allowed; if (vel[i].z < 0) vel[i].z = 0; }
        }
    }

    /** Push joints out of a widening cone along the look direction so they do not block the view. */
    public void clearView(Vector3f dir, float eyeY, float eyeZ, float scale, float thick) {
        clearView(dir, eyeY, eyeZ, scale, thick, 0);
    }

    public void clearView(Vector3f dir, float eyeY, float eyeZ, float scale, float thick, int tailProtect) {
        final int firstSimulated = 2;
        // The last tailProtect joints are spared once they are more than 1.1 along the view.
        int protectFrom = Math.max(firstSimulated, this.n - Math.max(0, tailProtect));
        for (int i = firstSimulated; i < n; i++) {
            Vector3f p = pos[i];
            float rx = p.x, ry = p.y - eyeY, rz = p.z - eyeZ;
            float along = rx * dir.x + ry * dir.y + rz * dir.z;
            // Only joints from 0.2 behind the eye to 2.4 ahead of it are considered.
            if (along <= -0.2f || along > 2.4f) continue;
            if (i >= protectFrom && along > 1.1f) continue;
            float px = rx - dir.x * along, py = ry - dir.y * along, pz = rz - dir.z * along;
            float distance = (float) Math.sqrt(px * px + py * py + pz * pz);
            float forward = Math.max(0f, along);
            float radius = (0.28f + 0.30f * forward) * scale + girth(i, thick) * 0.5f;
            // The cone fades to zero radius between 1.9 and 2.4 along the view; at 2.15 it is
            // halved.
            float receding = 1f - Math.max(0f, along - 1.9f) / 0.5f;
            radius *= receding;
            if (distance >= radius || radius <= 0f) continue;

            if (distance < 1e-3f) {
                // Fallback direction, made perpendicular to the view and scaled to length 1e-3 so
                // the push below carries the joint out to the cone edge.
                px = p.x >= 0 ? 1f : -1f; py = -0.3f; pz = 0f;
                // pz is 0, so its term is dropped from the dot product.
                float d = px * dir.x + py * dir.y;
                px -= dir.x * d; py -= dir.y * d; pz -= dir.z * d;
                float k = 1e-3f / (float) Math.sqrt(px * px + py * py + pz * pz);
                px *= k; py *= k; pz *= k;
                distance = 1e-3f;
            }
            // Scaling the perpendicular offset by gap places the joint exactly at radius from the
            // axis.
            float gap = (radius - distance) / distance;
            p.x += px * gap;
            p.y += py * gap;
            p.z += pz * gap;
            Vector3f v = vel[i];
            // Removes velocity pointing back toward the axis, as collide does.
            float into = (v.x * px + v.y * py + v.z * pz) / distance;
            if (into < 0) { v.x -= (px / distance) * into; v.y -= (py / distance) * into; v.z -= (pz / distance) * into; }
        }
    }

    public void stick() {
        for (int i = 1; i < n; i++) {
            float g = glue[i];
            // Joints without glue are left untouched.
            if (g <= 0f) continue;
            pos[i].lerp(target[i], g);
            vel[i].mul(1f - g); // soak up motion as it settles
        }
    }

    public void nudge(int i, float x, float y, float z) {
        pos[i].add(x, y, z);
        // Also adds 35% of the move as velocity, unlike shove.
        vel[i].add(x*0.35f, y*0.35f, z*0.35f);
    }

    public void lean(float x, float y, float z) {
        for (int i = 1; i < n; i++) {
            float u = (float) i / (n - 1);
            // Shifts the targets rather than the joints, weighted by u squared with inertia capped
            // at 1, and less for glued joints; the root target never moves.
            float t = u * u * Math.min(1f, inertia) * (1f - glue[i]);
            target[i].add(x * t, y * t, z * t);
        }
    }

    /** Add velocity that grows linearly toward the tip. */
    public void kick(float surge, float y, float height) {
        for (int i = 1; i < n; i++) {
            float u = (float) i / (n - 1);
            // Scaled by u, so the root gets nothing and the tip the full amount.
            vel[i].add(surge * u, y * u, height * u);
        }
    }
}
