/*
 * Deforms a chain of 42 segments by six joint rotations and lets a spring simulation make the
 * chain trail behind the entity. field turns the flattened joint quaternions into one cumulative
 * matrix per segment boundary. Pose uses those matrices to move mesh vertices by where they sit
 * along the arc. simulate tracks eight world-space points for each entity and view, then rewrites
 * the joint quaternions so the rendered chain follows the simulated points. Nearly all scratch
 * vectors, quaternions and matrices are shared statics that each call overwrites, so calls must
 * not interleave; simulate relies on world() having just filled WORLD and QJ.
 */
package com.bratavo.client.kagune;

import java.util.HashMap;
import java.util.Map;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_1309;
import net.minecraft.class_243;
import net.minecraft.class_310;
import net.minecraft.class_3532;

import org.joml.Matrix4f;
import org.joml.Quaternionf;
import org.joml.Vector3f;

/**
 * Client-side bending of the Touka chain along its arc, driven by per-joint
 * quaternions, plus a damped spring simulation that lets the chain trail behind
 * the entity's motion.
 */
@Environment(EnvType.CLIENT)
public final class ToukaChain {

    private ToukaChain() {
    }

    /**
     * NT equals SEGS * SUB: 7 segments of 6 sub-steps each. field applies the 6 joints to the
     * middle sub-steps and leaves 3 sub-steps at each end unbent.
     */
    public static final int JOINTS = 6;
    public static final int SUB = 6;
    public static final int SEGS = 7;
    public static final int NT = 42;

    private static final float ARC_R = 0.7f;
    private static final float A0 = -98f, A1 = 78f, PITCH = 0.05f;

    private static final Vector3f C = new Vector3f(0.58787f, 0.59948f, -0.11249f);
    private static final Vector3f AX = new Vector3f(0.90371f, 0.27111f, 0.33136f);
    private static final Vector3f AV = new Vector3f(0.01418f, 0.75458f, -0.65605f);
    private static final Vector3f AN = new Vector3f(-0.4279f, 0.59758f, 0.67808f);

    public static final float SHOT0_T = 0.20455f, SHOT1_T = 0.41477f;

    public static final float[][] PIVOTS = {
            {0.49f, 0.05f, 0.31f},
            {0.5879f, 0.5995f, -0.1125f},
            {-0.265f, 0.305f, 0.29f},
            {0.9645f, 0.3843f, 0.2305f},
            {1.0392f, 0.5534f, 0.1986f},
            {1.1068f, 0.641f, 0.0776f},
            {0.9298f, 0.1495f, 0.4055f},
            {1.2395f, 0.4947f, 0.2694f}};

    /**
     * CENTRE samples the arc at the 43 segment boundaries t = i/NT. MID samples it at the 42
     * segment midpoints, which serve as rotation pivots in field.
     */
    private static final Vector3f[] CENTRE = new Vector3f[NT + 1];
    private static final Vector3f[] MID = new Vector3f[NT];
    static {
        for (int i = 0; i <= NT; i++) CENTRE[i] = centre(i / (float) NT, new Vector3f());
        for (int i = 0; i < NT; i++) MID[i] = centre((i + 0.5f) / (float) NT, new Vector3f());
    }

    private static final int POINTS = 8;
    /**
     * The spring is integrated in fixed sub-steps of 1/120 s, with at most MAX_STEPS of them per
     * call.
     */
    private static final float STEP = 1f / 120f;
    private static final int MAX_STEPS = 8;
    private static final float MAX_SPEED = 24.0f;
    private static final float ZETA = 0.4f;
    private static final float GRAVITY = 4.0f;
    private static final float TORSO = 0.3f;
    /**
     * A simulation idle for longer than 10 s becomes eligible for pruning in simulate.
     */
    private static final long STALE_NANOS = 10_000_000_000L;

    /**
     * Keys are entity id * 2 plus 1 for first person, so the two views of the same entity keep
     * separate state.
     */
    private static final Map<Integer, Sim> SIMS = new HashMap<>();

    private static final Quaternionf[] PART = new Quaternionf[JOINTS];
    static {
        for (int j = 0; j < JOINTS; j++) PART[j] = new Quaternionf();
    }
    private static final Matrix4f[] ANIM = new Matrix4f[NT + 1];
    private static final Vector3f[] Y = new Vector3f[POINTS];
    private static final Vector3f[] YT = new Vector3f[POINTS];
    private static final Vector3f[] XU = new Vector3f[POINTS];
    private static final Vector3f[] XS = new Vector3f[POINTS];
    private static final Matrix4f WORLD = new Matrix4f();
    private static final Quaternionf T_PREV = new Quaternionf(), T_NOW = new Quaternionf(),
            A_ACC = new Quaternionf(), QJ = new Quaternionf(), D = new Quaternionf();
    private static final Vector3f TMP = new Vector3f();
    private static final Quaternionf FRAME = new Quaternionf();
    private static final Quaternionf INV = new Quaternionf(), REST = new Quaternionf();
    private static final Matrix4f TO_WORLD = new Matrix4f();
    private static final Vector3f TMP2 = new Vector3f();
    static {
        for (int i = 0; i <= NT; i++) ANIM[i] = new Matrix4f();
        for (int k = 0; k < POINTS; k++) {
            Y[k] = new Vector3f();
            YT[k] = new Vector3f();
            XU[k] = new Vector3f();
            XS[k] = new Vector3f();
        }
    }

    /**
     * Expects got and want to be unit vectors. If the angle between them exceeds cone, got is
     * replaced by the unit vector at exactly cone from want, in the plane of got and want. When
     * got is parallel or opposite to want, that plane is undefined, so a fixed perpendicular to
     * want is chosen instead; both fallback choices have a zero dot product with want.
     */
    private static void clampCone(Vector3f got, Vector3f want, float cone) {
        float c = class_3532.method_15363(got.dot(want), -1f, 1f);
        float cosK = class_3532.method_15362(cone);
        if (c >= cosK) return;
        float px = got.x - want.x * c, py = got.y - want.y * c, pz = got.z - want.z * c;
        float pl = px * px + py * py + pz * pz;
        if (pl < 1.0E-8f) {
            if (Math.abs(want.y) < 0.9f) {
                px = -want.z;
                py = 0f;
                pz = want.x;
            } else {
                px = 0f;
                py = want.z;
                pz = -want.y;
            }
            pl = px * px + py * py + pz * pz;
        }
        float f = class_3532.method_15374(cone) / (float) Math.sqrt(pl);
        got.set(want.x * cosK + px * f, want.y * cosK + py * f, want.z * cosK + pz * f);
    }

    /**
     * Maps t in [0,1] to angles from A0 to A1 (-98° to 78°) on a circle of radius ARC_R in the
     * plane of AX and AV, centred at C. The point also drifts along AN: at t = 1, deg - A0 = 176,
     * so u = -0.05 * 1.76 = -0.088.
     */
    public static Vector3f centre(float t, Vector3f out) {
        float deg = A0 + (A1 - A0) * t;
        float r = deg * 0.017453292f;
        float w = class_3532.method_15362(r) * ARC_R, v = class_3532.method_15374(r) * ARC_R,
                u = -PITCH * (deg - A0) / 100f;
        return out.set(
                C.x + AX.x * w + AV.x * v + AN.x * u,
                C.y + AX.y * w + AV.y * v + AN.y * u,
                C.z + AX.z * w + AV.z * v + AN.z * u);
    }

    /**
     * Inverts centre's angle: projects the point onto AX and AV and converts the resulting angle
     * to degrees. Angles below -158° get 360 added, so a = -170 becomes 190 and clamps to t = 1,
     * while a = -120 clamps to t = 0.
     */
    public static float arcT(float x, float y, float z) {
        float dx = x - C.x, dy = y - C.y, dz = z - C.z;
        float a = (float) class_3532.method_15349(dx * AV.x + dy * AV.y + dz * AV.z,
                dx * AX.x + dy * AX.y + dz * AX.z) * 57.295776f;
        if (a < A0 - 60f) a += 360f;
        return class_3532.method_15363((a - A0) / (A1 - A0), 0f, 1f);
    }

    /**
     * out needs NT + 1 entries and quats needs JOINTS * 4 values in x, y, z, w order. Each out[i +
     * 1] is out[i] followed by a rotation about MID[i], so the rotations accumulate toward the
     * tip.
     */
    public static void field(float[] quats, Matrix4f[] out, Quaternionf scratch) {
        out[0].identity();
        Quaternionf[] part = PART;
        for (int j = 0; j < JOINTS; j++) {
            float x = quats[j * 4], y = quats[j * 4 + 1], z = quats[j * 4 + 2], w = quats[j * 4 + 3];
            // Flipping a negative w selects the same rotation by its short path, so the angle from
            // atan2 stays within [0, π].
            if (w < 0f) {
                x = -x;
                y = -y;
                z = -z;
                w = -w;
            }
            float vn = (float) Math.sqrt(x * x + y * y + z * z);
            float ang = 2f * (float) Math.atan2(vn, w);
            if (vn < 1e-7f || ang < 1e-6f) part[j].identity();
            else part[j].setAngleAxis(ang / SUB, x / vn, y / vn, z / vn);
        }
        for (int i = 0; i < NT; i++) {
            // For example, i = 3 to 8 give j = 1, the first joint. i = 0 to 2 give j = 0, and i =
            // 39 to 41 give j = 7, so those segments only copy the previous matrix.
            int j = (i + SUB / 2) / SUB;
            Matrix4f b = out[i + 1].set(out[i]);
            if (j >= 1 && j <= JOINTS) {
                Vector3f c = MID[i];
                b.translate(c.x, c.y, c.z).rotate(part[j - 1]).translate(-c.x, -c.y, -c.z);
            }
        }
    }

    @Environment(EnvType.CLIENT)
    public static final class Pose {
        public final Matrix4f[] field = new Matrix4f[NT + 1];
        private final Matrix4f[] world = new Matrix4f[NT + 1];
        private final boolean[] relId = new boolean[8];

        public final Matrix4f sickle = new Matrix4f();
        private final Matrix4f inv = new Matrix4f();
        public final Matrix4f[] rel = new Matrix4f[8];
        public boolean bent;
        private final Vector3f scratchA = new Vector3f();
        private final Vector3f scratchB = new Vector3f();

        public Pose() {
            for (int i = 0; i <= NT; i++) {
                field[i] = new Matrix4f();
                world[i] = new Matrix4f();
            }
            for (int i = 0; i < rel.length; i++) rel[i] = new Matrix4f();
        }

        /**
         * bones needs at least 8 entries, with bones[0] as the sickle frame. The method stays
         * unbent when bones[0] is missing or singular, or when every joint's |w| is within 1e-6 of
         * 1, meaning no joint rotates.
         */
        public void prepare(Matrix4f[] bones, float[] quats) {
            bent = false;
            if (bones[0] == null || Math.abs(bones[0].determinant()) < 1.0E-9f) return;
            float most = 0f;
            for (int j = 0; j < JOINTS; j++) most = Math.max(most, 1f - Math.abs(quats[j * 4 + 3]));
            if (most < 1.0E-6f) return;
            sickle.set(bones[0]);
            Matrix4f inv = this.inv.set(sickle).invert();
            for (int i = 0; i < rel.length; i++) {
                if (bones[i] == null) continue;
                // rel expresses each bone in sickle space, so bend can bring a vertex into the
                // frame where arcT and the field matrices apply.
                rel[i].set(inv).mul(bones[i]);
                relId[i] = (rel[i].properties() & Matrix4f.PROPERTY_IDENTITY) != 0 || near(rel[i]);
            }
            ToukaChain.field(quats, field, null);
            for (int i = 0; i <= NT; i++) world[i].set(sickle).mul(field[i]);
            bent = true;
        }

        /**
         * Call this only after prepare has set bent; it reads rel, relId and world from that call.
         * Vertices of bones 6 and 7 use fixed arc positions, and all other vertices take theirs
         * from their own position. The result is interpolated between the two boundary matrices
         * around t. For example, t = 0.5 gives i = 21 and f = 0, while t = 1 gives i = 41 and f =
         * 1, which is exactly world[42].
         */
        public void bend(int bone, Vector3f pos, Vector3f nrm) {
            if (!relId[bone]) {
                Matrix4f r = rel[bone];
                r.transformPosition(pos);
                r.transformDirection(nrm);
            }
            float t = bone == 6 ? ToukaChain.SHOT0_T
                    : bone == 7 ? ToukaChain.SHOT1_T
                    : ToukaChain.arcT(pos.x, pos.y, pos.z);
            float x = t * NT;
            int i = Math.min(NT - 1, (int) x);
            float f = x - i;
            world[i].transformPosition(pos, scratchA);
            world[i + 1].transformPosition(pos, scratchB);
            pos.set(scratchA.lerp(scratchB, f));
            world[i].transformDirection(nrm, scratchA);
            world[i + 1].transformDirection(nrm, scratchB);
            nrm.set(scratchA.lerp(scratchB, f));
        }

        /**
         * Sums how far the 3x3 part differs from identity, plus the translation column, so
         * matrices that are identity only up to rounding are still skipped.
         */
        private static boolean near(Matrix4f m) {
            return Math.abs(m.m00() - 1f) + Math.abs(m.m11() - 1f) + Math.abs(m.m22() - 1f)
                    + Math.abs(m.m01()) + Math.abs(m.m02()) + Math.abs(m.m10())
                    + Math.abs(m.m12()) + Math.abs(m.m20()) + Math.abs(m.m21())
                    + Math.abs(m.m30()) + Math.abs(m.m31()) + Math.abs(m.m32()) < 1.0E-5f;
        }
    }

    private static boolean finite(Sim sim) {
        for (int k = 0; k < POINTS; k++) {
            Vector3f x = sim.x[k], v = sim.v[k];
            // Summing the components means any NaN or infinity in a position or velocity makes the
            // whole sum non-finite.
            if (!Float.isFinite(x.x + x.y + x.z + v.x + v.y + v.z)) return false;
        }
        return true;
    }

    @Environment(EnvType.CLIENT)
    private static final class Sim {
        final Vector3f[] x = new Vector3f[POINTS];
        final Vector3f[] v = new Vector3f[POINTS];
        final Vector3f[] yPrev = new Vector3f[POINTS];
        /**
         * out holds the last quaternions written, so frames that skip stepping can repeat them.
         */
        final float[] out = new float[JOINTS * 4];
        /**
         * last stays 0 until the first timestamp is stored, and 0 means dt is treated as zero.
         */
        long last;
        boolean live;
        Sim() {
            for (int k = 0; k < POINTS; k++) {
                x[k] = new Vector3f();
                v[k] = new Vector3f();
                yPrev[k] = new Vector3f();
            }
        }
    }

    public static void simulate(class_1309 e, boolean firstPerson,
                                Matrix4f sickle, Quaternionf sickleQ, float[] quats,
                                float tense, float partialTick, boolean frozen) {
        if (e == null || frozen) return;

        int key = e.method_5628() * 2 + (firstPerson ? 1 : 0);
        long now = System.nanoTime();

        // Once there are more than 32 entries, those idle for over 10 s are dropped; if more than
        // 256 remain, everything is cleared.
        if (SIMS.size() > 32) {
            SIMS.values().removeIf(s -> s.last != 0 && now - s.last > STALE_NANOS);
            if (SIMS.size() > 256) SIMS.clear();
        }
        Sim sim = SIMS.computeIfAbsent(key, k -> new Sim());

        // The shadow pass reuses the last output without advancing time, so shadows match the main
        // pass.
        if (ShaderPacks.shadowPass()) {
            if (sim.live) System.arraycopy(sim.out, 0, quats, 0, quats.length);
            return;
        }

        if (class_310.method_1551().method_1493()) {
            // Refreshing the timestamp here keeps the stopped interval from counting as dt later,
            // which would otherwise force a reset through dt > 0.5.
            sim.last = now;
            if (sim.live) System.arraycopy(sim.out, 0, quats, 0, quats.length);
            return;
        }

        world(e, firstPerson, partialTick);
        Quaternionf frame = FRAME.set(QJ).mul(sickleQ);

        ToukaChain.field(quats, ANIM, null);

        Matrix4f toWorld = TO_WORLD.set(WORLD).mul(sickle);
        // Target points sit on segment boundaries 0, 6, …, 42 of the animated chain, and toWorld
        // moves them into world space.
        for (int k = 0; k < POINTS; k++) {
            int i = Math.min(NT, k * SUB);
            ANIM[i].transformPosition(CENTRE[i], Y[k]);
            toWorld.transformPosition(Y[k]);
        }

        float dt = sim.last == 0 ? 0f : (now - sim.last) / 1.0e9f;
        // The simulation restarts from the rigid pose when it is not live, when more than 0.5 s
        // has passed, or when the root target moved more than 4 units, since 4² = 16.
        boolean reset = !sim.live || dt > 0.5f || Y[0].distanceSquared(sim.yPrev[0]) > 16f;

        if (reset) {
            for (int k = 0; k < POINTS; k++) {
                sim.x[k].set(Y[k]);
                sim.v[k].zero();
                sim.yPrev[k].set(Y[k]);
            }
            sim.live = true;
            sim.last = now;
            // After a reset the input quaternions pass through unchanged.
            System.arraycopy(quats, 0, sim.out, 0, quats.length);
            return;
        }
        if (dt < 0.002f) {
            System.arraycopy(sim.out, 0, quats, 0, quats.length);
            return;
        }

        sim.last = now;
        // For example, dt = 0.05 gives 6 steps of h ≈ 0.00833. dt = 0.2 rounds to 24 steps, which
        // is capped at 8, and only 8/120 s of that 0.2 s is simulated.
        int steps = Math.min(MAX_STEPS, Math.max(1, Math.round(dt / STEP)));
        float h = Math.min(dt, STEP * MAX_STEPS) / steps;
        float stiff = 1f + 0.8f * tense;
        boolean ground = e.method_24828();
        class_243 at = e.method_30950(partialTick);
        float floor = (float) at.field_1351 + 0.03f;
        float axisX = (float) at.field_1352, axisZ = (float) at.field_1350;
        float feet = (float) at.field_1351;
        float head = feet + e.method_17682();

        for (int s = 1; s <= steps; s++) {
            float f = (float) s / steps;
            for (int k = 0; k < POINTS; k++) {
                // Targets are interpolated from the previous frame to this one across the
                // sub-steps, so fast motion does not jump within one call.
                YT[k].set(sim.yPrev[k]).lerp(Y[k], f);
                XS[k].set(sim.x[k]);
            }
            sim.x[0].set(YT[0]);
            sim.x[1].set(YT[1]);
            for (int k = 2; k < POINTS; k++) {
                // Spring frequency blends from 8 Hz at point 2 to 3.6 Hz at the tip and is raised
                // by up to 80% through tense.
                float hz = class_3532.method_16439((k - 2) / 5f, 8f, 3.6f);
                float w = (float) (2 * Math.PI) * hz * stiff;
                Vector3f x = sim.x[k], v = sim.v[k];
                TMP.set(Y[k]).sub(sim.yPrev[k]).div(dt);
                // Damping acts on velocity relative to 85% of the target's own velocity, so a
                // point that is following the chain is not slowed by damping.
                float ax = w * w * (YT[k].x - x.x) - 2f * ZETA * w * (v.x - 0.85f * TMP.x);
                float ay = w * w * (YT[k].y - x.y) - 2f * ZETA * w * (v.y - 0.85f * TMP.y) - GRAVITY;
                float az = w * w * (YT[k].z - x.z) - 2f * ZETA * w * (v.z - 0.85f * TMP.z);
                // Velocity is updated before position, and position is then advanced with the new
                // velocity.
                v.add(ax * h, ay * h, az * h);
                x.add(v.x * h, v.y * h, v.z * h);
                // This never pushes a point below its current height, and never above its target,
                // so targets that lie below the floor are still reachable.
                if (ground && x.y < floor) x.y = Math.max(x.y, Math.min(floor, YT[k].y));
                if (x.y > feet && x.y < head) {
                    float dx = x.x - axisX, dz = x.z - axisZ;
                    float r = class_3532.method_15355(dx * dx + dz * dz);
                    float tx = YT[k].x - axisX, tz = YT[k].z - axisZ;
                    // A point is pushed out to radius TORSO only when its target lies outside that
                    // radius, so targets inside the torso are left alone.
                    if (r < TORSO && tx * tx + tz * tz >= TORSO * TORSO && r > 1.0E-4f) {
                        x.x = axisX + dx / r * TORSO;
                        x.z = axisZ + dz / r * TORSO;
                    }
                }
            }
            for (int k = 1; k < POINTS - 1; k++) {
                float tight = (k - 1) / 5f;
                // At tense 0 the cone widens from 8° next to the root to 26° at the tip; at tense
                // 1 it widens from 4° to 16°.
                float cone = class_3532.method_16439(tense,
                        class_3532.method_16439(tight, 8f, 26f), class_3532.method_16439(tight, 4f, 16f))
                        * 0.017453292f;
                Vector3f want = TMP.set(YT[k + 1]).sub(YT[k]);
                float len = want.length();
                if (len < 1e-5f) {
                    sim.x[k + 1].set(sim.x[k]);
                    continue;
                }
                want.div(len);
                Vector3f got = TMP2.set(sim.x[k + 1]).sub(sim.x[k]);
                float gl = got.length();
                if (gl < 1e-5f) got.set(want);
                else got.div(gl);
                clampCone(got, want, cone);
                // Each link keeps its target length, so the cone pass also acts as a distance
                // constraint working outward from point 1.
                sim.x[k + 1].set(sim.x[k]).add(got.mul(len));
            }
            for (int k = 2; k < POINTS; k++) {
                // Velocity is rebuilt from the net displacement, so position corrections from the
                // constraints carry into the next sub-step. Speed is then capped at 24 units per
                // second.
                Vector3f v = sim.v[k].set(sim.x[k]).sub(XS[k]).div(h);
                float spdSq = v.lengthSquared();
                if (spdSq > MAX_SPEED * MAX_SPEED) v.mul(MAX_SPEED / (float) Math.sqrt(spdSq));
            }
        }

        for (int k = 0; k < POINTS; k++) sim.yPrev[k].set(Y[k]);

        // If any value is non-finite, the state is dropped and the input passes through; the next
        // call then resets.
        if (!finite(sim)) {
            sim.live = false;
            System.arraycopy(quats, 0, sim.out, 0, quats.length);
            return;
        }

        // In first person the simulated points are only blended halfway between the rigid targets
        // and the simulation.
        float share = firstPerson ? 0.5f : 1.0f;
        for (int k = 0; k < POINTS; k++) XU[k].set(Y[k]).lerp(sim.x[k], share);
        Quaternionf inv = INV.set(frame).conjugate();

        T_PREV.identity();
        A_ACC.identity();
        for (int j = 0; j < JOINTS; j++) {
            int k = j + 1;
            // A_ACC accumulates the product of the animated joint rotations up to joint j.
            QJ.set(quats[j * 4], quats[j * 4 + 1], quats[j * 4 + 2], quats[j * 4 + 3]).normalize();
            A_ACC.mul(QJ);
            Vector3f want = TMP.set(Y[k + 1]).sub(Y[k]);
            Vector3f got = TMP2.set(XU[k + 1]).sub(XU[k]);
            if (want.lengthSquared() < 1e-10f || got.lengthSquared() < 1e-10f) D.identity();
            else D.rotationTo(want.normalize(), got.normalize());
            Quaternionf rest = REST.set(inv).mul(D).mul(frame);
            T_NOW.set(rest).mul(A_ACC);
            // Writing T_PREV⁻¹ · T_NOW per joint means that multiplying the outputs in order
            // rebuilds each T_NOW.
            QJ.set(T_PREV).conjugate().mul(T_NOW).normalize();
            sim.out[j * 4] = QJ.x;
            sim.out[j * 4 + 1] = QJ.y;
            sim.out[j * 4 + 2] = QJ.z;
            sim.out[j * 4 + 3] = QJ.w;
            T_PREV.set(T_NOW);
        }
        System.arraycopy(sim.out, 0, quats, 0, quats.length);
    }

    /**
     * Fills WORLD with the transform from the sickle's parent space to world space, and leaves the
     * rotation part in QJ, which simulate reads right afterwards. First person anchors the
     * transform 0.2 below the eye and uses yaw and pitch. Third person uses the interpolated body
     * yaw with a fixed scale and offset.
     */
    private static void world(class_1309 e, boolean firstPerson, float pt) {
        if (firstPerson) {
            class_243 eye = e.method_5836(pt);
            float yaw = e.method_5705(pt), pitch = e.method_5695(pt);
            QJ.rotationY((180f - yaw) * 0.017453292f).rotateZ((float) Math.PI).rotateX(pitch * 0.017453292f);
            WORLD.translation((float) eye.field_1352, (float) eye.field_1351 - 0.2f, (float) eye.field_1350)
                    .rotate(QJ);
        } else {
            class_243 at = e.method_30950(pt);
            float yaw = class_3532.method_17821(pt, e.field_6220, e.field_6283);
            QJ.rotationY((180f - yaw) * 0.017453292f).rotateZ((float) Math.PI);
            WORLD.translation((float) at.field_1352, (float) at.field_1351, (float) at.field_1350)
                    .rotate(QJ).scale(0.9375f).translate(0f, -1.501f, 0f);
        }
    }

    /**
     * Drops all simulations, so each entity starts over with a reset on its next simulate call.
     */
    public static void clear() {
        SIMS.clear();
    }
}
