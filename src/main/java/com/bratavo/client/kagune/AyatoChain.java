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
 * Ayato's kagune chain: a 15-point chain (14 bone pivots plus a free tip) read
 * from the posed rig each frame, simulated as damped springs toward that pose,
 * and written back into the rig's bone rows as per-bone turns and offsets.
 *
 * Each point springs toward its rest position, with gravity, a floor, the body
 * cylinder and tension-dependent angle limits between neighbouring segments.
 */
@Environment(EnvType.CLIENT)
public final class AyatoChain {
    public static final int BONES = 14;
    /** rig matrix width the multi-rig composes as (matrix | pivot), 13 floats/bone. */
    public static final int W = 13;

    private static final int POINTS = BONES + 1;   // + free tip point
    private static final float STEP = 1.0f / 120.0f;
    private static final int MAX_STEPS = 8;
    private static final float MAX_SPEED = 24.0f;  // blocks/s
    private static final float ZETA = 0.45f;       // bounce, underdamped
    private static final float GRAVITY = 3.0f;
    private static final float TORSO = 0.3f;       // body cylinder radius
    /**
     * Nanoseconds without an update after which a sim is dropped once the map
     * has grown.
     */
    private static final long STALE_NANOS = 10_000_000_000L;

    /** Per-(player, third/first-person) physics state. */
    @Environment(EnvType.CLIENT)
    private static final class Sim {
        final Vector3f[] x = make(), v = make(), yPrev = make(), off = make();
        float tense;
        long last;
        boolean live;
    }

    // sim state keyed by entity id and perspective; the rest pose reads straight off the rig
    private static final Map<Integer, Sim> SIMS = new HashMap<>();

    private static boolean finite(Sim s) {
        for (int k = 0; k < POINTS; k++) {
            Vector3f p = s.x[k], vv = s.v[k];
            // A NaN or infinity in any component makes the sum non-finite, as does an overflowing
            // sum.
            if (!Float.isFinite(p.x + p.y + p.z + vv.x + vv.y + vv.z)) return false;
        }
        return true;
    }

    /**
     * Bounds a unit vector to within a cone of half-angle {@code cone} around the
     * unit rest direction {@code want}, keeping it in the plane of both.
     */
    private static void clampCone(Vector3f got, Vector3f want, float cone) {
        // Rounding can push the dot product slightly past plus or minus one, so it is clamped
        // before being compared with the cap.
        float c = class_3532.method_15363(got.dot(want), -1f, 1f);
        float cap = class_3532.method_15362(cone);
        if (c >= cap) return;
        float px = got.x - want.x * c, py = got.y - want.y * c, pz = got.z - want.z * c;
        float pl2 = px * px + py * py + pz * pz;
        // Only reached when got points almost opposite want, since any near-parallel direction
        // already passed the cap test, so any perpendicular works.
        if (pl2 < 1.0e-8f) {
            // parallel, the perpendicular is underdetermined, pick any
            if (Math.abs(want.y) < 0.9f) { px = -want.z; py = 0f; pz = want.x; }
            else                         { px = 0f; py = want.z; pz = -want.y; }
            pl2 = px * px + py * py + pz * pz;
        }
        // Scales the perpendicular to unit length and then to the cone's side, so the result lies
        // on the cone's edge in the plane of got and want.
        float inv = class_3532.method_15374(cone) / (float) Math.sqrt(pl2);
        got.set(want.x * cap + px * inv, want.y * cap + py * inv, want.z * cap + pz * inv);
    }

    // --- preallocated scratch (zero allocation per frame) ---
    private static final Vector3f[] worldPts = make();
    private static final Vector3f[] targets = make();
    private static final Vector3f[] xPrev = make();
    private static final Vector3f[] localPts = make();
    private static final Vector3f[] posedPts = make();
    private static final Quaternionf[] turns = new Quaternionf[BONES];
    private static final Matrix4f worldMat = new Matrix4f(), invWorld = new Matrix4f();
    private static final Vector3f scratchA = new Vector3f(), scratchB = new Vector3f();
    private static final Quaternionf scratchQ = new Quaternionf();

    static {
        for (int b = 0; b < BONES; b++) turns[b] = new Quaternionf();
    }

    private static Vector3f[] make() {
        Vector3f[] a = new Vector3f[POINTS];
        for (int k = 0; k < POINTS; k++) a[k] = new Vector3f();
        return a;
    }

    private AyatoChain() {}

    // ---------------- simulate ----------------

    /**
     * Per-frame entry: reads the live rig rows, advances the spring by real time
     * and writes the deformed bones back into the rows in place.
     */
    public static void simulate(class_1309 entity, boolean firstPerson, float[] mats,
                                float[] pivots, float[] movable, int[] movableBone,
                                float tense, float tr, boolean frozen) {
        if (entity == null || frozen) return;

        // rest pose: local bind positions from each bone row's translation
        for (int k = 0; k < BONES; k++) {
            int mo = k * W;
            localPts[k].set(mats[mo + 10], mats[mo + 11], mats[mo + 12]);
        }

        // tip point: its offset from bone 13's pivot, pushed through bone 13's rig row
        int bo = (BONES - 1) * W; // 169
        scratchA.set(movable[0] - pivots[13 * 3 + 0],
                     movable[1] - pivots[13 * 3 + 1],
                     movable[2] - pivots[13 * 3 + 2]);
        float m4 = mats[bo + 4], m5 = mats[bo + 7], m6 = mats[bo + 8];
        float m7 = mats[bo + 7], m8 = mats[bo + 5], m9 = mats[bo + 9];
        float mA = mats[bo + 8], mB = mats[bo + 9], mC = mats[bo + 6];
        scratchB.set(m4 * scratchA.x + m5 * scratchA.y + m6 * scratchA.z,
                     m7 * scratchA.x + m8 * scratchA.y + m9 * scratchA.z,
                     mA * scratchA.x + mB * scratchA.y + mC * scratchA.z);
        scratchQ.set(mats[bo], mats[bo + 1], mats[bo + 2], mats[bo + 3])
                .normalize().transform(scratchB);
        localPts[BONES].set(localPts[BONES - 1]).add(scratchB);

        // per-player, per-perspective sim
        int key = entity.method_5628() * 2 + (firstPerson ? 1 : 0);
        long now = System.nanoTime();
        // Pruning only starts above 32 entries. Sims with last still zero are never pruned as
        // stale, and the 256 cap clears everything.
        if (SIMS.size() > 32) { // bound it as players leave + reload
            SIMS.values().removeIf(s -> s.last != 0 && now - s.last > STALE_NANOS);
            if (SIMS.size() > 256) SIMS.clear();
        }
        Sim s = SIMS.computeIfAbsent(key, k -> new Sim());

        // shadow pass: replay the frozen offsets, never advance the dynamics
        if (ShaderPacks.shadowPass()) {
            if (s.live) apply(s, mats, pivots, movableBone);
            return;
        }

        // paused: replay the frozen offsets, never sample the pose, never
        // advance. Resume measures dt from the last paused frame so the sim
        // continues instead of snapping.
        if (class_310.method_1551().method_1493()) {
            // Keeping last current means resuming gives a normal dt, not one above 0.5 s that
            // would cold-restart.
            s.last = now;
            if (s.live) apply(s, mats, pivots, movableBone);
            return;
        }

        world(entity, firstPerson, tr);
        for (int k = 0; k < POINTS; k++) worldMat.transformPosition(localPts[k], worldPts[k]);

        float dt = s.last == 0L ? 0f : (now - s.last) / 1e9f;
        // Discontinuities cold-restart rather than fly: a teleport, a long
        // stall, OR a re-created entity ID (dt is small but the anchor jumps)
        if (!s.live || dt > 0.5f || worldPts[0].distanceSquared(s.yPrev[0]) > 16f) {
            for (int k = 0; k < POINTS; k++) {
                s.x[k].set(worldPts[k]);
                s.v[k].zero();
                s.yPrev[k].set(worldPts[k]);
                s.off[k].zero();
            }
            s.tense = tense;
            s.live = true;
            s.last = now;
            // A cold restart returns without apply, so this frame keeps the rig pose unchanged.
            return;
        }
        // Below 2 ms counts as the same frame. last is left unchanged so the next real frame
        // measures its full dt.
        if (dt < 1.0f / 500f) { // same-frame re-entry: offsets already valid
            apply(s, mats, pivots, movableBone);
            return;
        }
        s.last = now;

        step(s, entity, dt, tense, tr);
        if (!finite(s)) { // recover before NaN echoes into every output
            // Not live forces a cold restart next frame, and zero offsets show the plain rig pose
            // now.
            s.live = false;
            for (int k = 0; k < POINTS; k++) s.off[k].zero();
            apply(s, mats, pivots, movableBone);
            return;
        }
        // first person only takes part of the simulated deformation
        float soften = firstPerson ? 0.4f : 1f;
        // Offsets are stored in model space so apply can add them to the local bind points.
        invWorld.set(worldMat).invert();
        for (int k = 0; k < POINTS; k++) {
            scratchA.set(worldPts[k]).lerp(s.x[k], soften);
            invWorld.transformPosition(scratchA);
            s.off[k].set(scratchA).sub(localPts[k]);
            s.yPrev[k].set(worldPts[k]);
        }
        apply(s, mats, pivots, movableBone);
    }

    private static void step(Sim s, class_1309 entity, float real, float tense, float tr) {
        // tension eased, rising faster than it relaxes
        s.tense += (tense - s.tense) * (1f - (float) Math.exp(-real * (tense > s.tense ? 14f : 5f)));

        // Substeps at 120 Hz, at most 8, so a frame simulates at most 1/15 s. For example, dt 0.02
        // gives 2 steps of 0.01, and dt 0.1 gives 8 steps of 1/120, with the remaining 1/30 s
        // dropped.
        int steps = Math.min(MAX_STEPS, Math.max(1, Math.round(real / STEP)));
        float h = Math.min(real, STEP * MAX_STEPS) / steps;

        float stiffness = 1f + 1.2f * s.tense;
        boolean grounded = entity.method_24828(); // the floor only applies on the ground
        class_243 foot = entity.method_30950(tr);
        float floor = (float) foot.field_1351 + 0.03f; // just above the feet
        float cx = (float) foot.field_1352, cz = (float) foot.field_1350;
        float baseY = (float) foot.field_1351, topY = baseY + entity.method_17682();

        for (int sub = 1; sub <= steps; sub++) {
            float f = (float) sub / steps;
            for (int k = 0; k < POINTS; k++) {
                // Targets slide from last frame's anchors to this frame's across the substeps, so
                // anchor motion is spread evenly rather than applied as one jump.
                targets[k].set(s.yPrev[k]).lerp(worldPts[k], f);
                xPrev[k].set(s.x[k]);
            }
            // Points 0 and 1 are pinned to their targets and never get a velocity.
            s.x[0].set(targets[0]);
            s.x[1].set(targets[1]);

            for (int k = 2; k < POINTS; k++) { // damped spring toward the rest point
                // Spring frequency falls from 7.5 Hz at point 2 to 2.4 Hz at the tip, point 14.
                float t = (k - 2) / (float) (BONES - 2);
                float hz = class_3532.method_16439(t, 7.5f, 2.4f);
                float w = hz * 2f * (float) Math.PI * stiffness;
                float zeta = ZETA;
                Vector3f xk = s.x[k], vk = s.v[k];
                // the anchor's velocity over the frame, partly carried by the damping
                scratchA.set(worldPts[k]).sub(s.yPrev[k]).div(real);
                float lag = 0.5f + 0.35f * s.tense;
                // Damping acts on velocity relative to a lag fraction (0.5 to 0.85) of the
                // anchor's velocity, so the chain is partly carried along instead of braking
                // against the motion.
                float ax = w * w * (targets[k].x - xk.x) - 2f * zeta * w * (vk.x - scratchA.x * lag);
                float ay = w * w * (targets[k].y - xk.y) - 2f * zeta * w * (vk.y - scratchA.y * lag) - GRAVITY;
                float az = w * w * (targets[k].z - xk.z) - 2f * zeta * w * (vk.z - scratchA.z * lag);
                vk.add(ax * h, ay * h, az * h);
                xk.add(vk.x * h, vk.y * h, vk.z * h);

                // Only lifts as far as the target's own height, so a target below the floor stays
                // reachable.
                if (grounded && xk.y < floor) xk.y = Math.max(xk.y, Math.min(floor, targets[k].y));
                // push points out of the body cylinder, unless their rest
                // target itself lies inside it
                if (xk.y > baseY && xk.y < topY) {
                    float ox = xk.x - cx, oz = xk.z - cz;
                    float d = class_3532.method_15355(ox * ox + oz * oz);
                    float tx = targets[k].x - cx, tz = targets[k].z - cz;
                    // The d floor avoids dividing by zero for a point on the body axis.
                    if (d < TORSO && tx * tx + tz * tz >= TORSO * TORSO && d > 1.0e-4f) {
                        xk.x = cx + ox / d * TORSO;
                        xk.z = cz + oz / d * TORSO;
                    }
                }
            }

            // angle limits from the tension curve, measured along the chain, so
            // a bend anywhere is cut to the curve
            for (int k = 1; k < BONES; k++) {
                float t = (k - 1) / (float) (BONES - 2);
                // Relaxed limits run from 5 degrees at the base to 30 at the tip. Full tension
                // narrows them to 2 and 11.
                float limDeg = class_3532.method_16439(s.tense, class_3532.method_16439(t, 5f, 30f),
                        class_3532.method_16439(t, 2f, 11f));
                float cone = limDeg * 0.017453292519943295f;
                Vector3f wantDir = scratchA.set(targets[k + 1]).sub(targets[k]);
                float wantLen = wantDir.length();
                if (wantLen < 1.0e-5f) { s.x[k + 1].set(s.x[k]); continue; }
                wantDir.div(wantLen);

                Vector3f gotDir = scratchB.set(s.x[k + 1]).sub(s.x[k]);
                float gotLen = gotDir.length();
                if (gotLen < 1.0e-5f) gotDir.set(wantDir); else gotDir.div(gotLen);

                clampCone(gotDir, wantDir, cone);
                // the segment keeps its rest length
                s.x[k + 1].set(s.x[k]).add(gotDir.mul(wantLen));
            }

            // Velocity is taken from the constrained positions, so floor, body and angle
            // corrections also remove the speed that caused them.
            for (int k = 2; k < POINTS; k++) { // velocity from the moved positions, capped
                Vector3f vk = s.v[k].set(s.x[k]).sub(xPrev[k]).div(h);
                float sp2 = vk.lengthSquared();
                if (sp2 > MAX_SPEED * MAX_SPEED) vk.mul(MAX_SPEED / (float) Math.sqrt(sp2));
            }
        }
    }

    // ---------------- apply ----------------

    private static void apply(Sim s, float[] mats, float[] pivots, int[] movableBone) {
        for (int k = 0; k < POINTS; k++) posedPts[k].set(localPts[k]).add(s.off[k]);

        // per-bone turn from the rest direction to the posed one; the root stays put
        for (int b = 0; b < BONES; b++) {
            // Bone b turns by the chord from point b-1 to b+1.
            int a = Math.max(0, b - 1);
            scratchA.set(localPts[b + 1]).sub(localPts[a]);
            scratchB.set(posedPts[b + 1]).sub(posedPts[a]);
            // The root never turns. A degenerate rest or posed segment also leaves its bone
            // unturned.
            if (b == 0 || scratchA.lengthSquared() < 1.0e-8f || scratchB.lengthSquared() < 1.0e-8f) {
                turns[b].identity();
            } else {
                turns[b].rotationTo(scratchA.normalize(), scratchB.normalize());
            }
        }
        // shards follow their bone's turn and offset, fading out the further
        // they have moved away from their rest distance to the bone
        for (int m = 0; m < movableBone.length; m++) {
            // Shard rows start at BONES + 3 in both mats and pivots.
            int v = BONES + 3 + m, vo = v * W, b = movableBone[m];
            float relx = pivots[v * 3] - pivots[b * 3];
            float rely = pivots[v * 3 + 1] - pivots[b * 3 + 1];
            float relz = pivots[v * 3 + 2] - pivots[b * 3 + 2];

            scratchA.set(mats[vo + 10], mats[vo + 11], mats[vo + 12]).sub(localPts[b]);
            float rel = scratchA.length();
            // fac is 0 while a shard sits within 1.6 times its pivot distance from the bone and
            // reaches 1 at 0.35 beyond that. At 1 the row is left untouched.
            float fac = class_3532.method_15363(
                    (rel - 1.6f * class_3532.method_15355(relx * relx + rely * rely + relz * relz)) / 0.35f, 0f, 1f);
            if (!(fac >= 1f)) {
                // Applies 1 - fac of the bone's turn.
                scratchQ.identity().slerp(turns[b], 1f - fac);
                scratchQ.transform(scratchA);
                scratchA.add(localPts[b]).add(s.off[b].x * (1f - fac),
                        s.off[b].y * (1f - fac), s.off[b].z * (1f - fac));
                put(mats, vo, scratchQ, scratchA);
            }
        }
        // Rows 1 to 13 are written. Row 0 and the tip point have no row written here.
        for (int b = 1; b < BONES; b++) put(mats, b * W, turns[b], posedPts[b]);
    }

    /** Pre-multiplies the row's rotation quaternion by R and sets its translation to t. */
    private static void put(float[] m, int o, Quaternionf R, Vector3f t) {
        float x = m[o], y = m[o + 1], z = m[o + 2], w = m[o + 3];
        // Hamilton product R * q on the x, y, z, w stored at o to o+3. Floats 4 to 9 are left as
        // they were.
        m[o]     = R.w * x + R.x * w + R.y * z - R.z * y;
        m[o + 1] = R.w * y - R.x * z + R.y * w + R.z * x;
        m[o + 2] = R.w * z + R.x * y - R.y * x + R.z * w;
        m[o + 3] = R.w * w - R.x * x - R.y * y - R.z * z;
        m[o + 10] = t.x; m[o + 11] = t.y; m[o + 12] = t.z;
    }

    // ---------------- frames ----------------

    /**
     * Builds the model-to-world matrix. First person follows the head yaw and
     * pitch plus the first-person kagune offsets; third person follows the
     * interpolated body yaw, flipped upright.
     */
    private static void world(class_1309 entity, boolean firstPerson, float tr) {
        if (firstPerson) {
            class_243 cam = entity.method_30950(tr);
            float[] fp = FirstPersonKagune.AYATO_FP;
            worldMat.translation((float) cam.field_1352, (float) cam.field_1351, (float) cam.field_1350)
                    .rotateY((180f - entity.method_5705(tr)) * 0.017453292519943295f)
                    .scale(0.9375f * -1f, -0.9375f, 0.9375f)
                    .translate(0f, -1.501f + (entity.method_18276() ? 0.2f : 0f), 0f)
                    .rotateX(entity.method_5695(tr) * 0.017453292519943295f)
                    .translate(fp[0], fp[1], fp[2])
                    .rotateY(fp[3] * 0.017453292519943295f)
                    .rotateX(fp[4] * 0.017453292519943295f);
        } else {
            class_243 pos = entity.method_30950(tr);
            scratchQ.rotationY((180f - class_3532.method_17821(tr, entity.field_6220, entity.field_6283))
                    * 0.017453292519943295f)
                    .rotateZ(3.14159265358979323846f);
            worldMat.translation((float) pos.field_1352, (float) pos.field_1351, (float) pos.field_1350)
                    .rotate(scratchQ)
                    .scale(0.9375f)
                    .translate(0f, -1.501f, 0f);
        }
    }

    /** Maps a world point into the model's body space. */
    public static void toBody(class_1309 entity, boolean firstPerson, float tr, class_243 world, Vector3f out) {
        // This overwrites the same worldMat and invWorld that simulate uses.
        world(entity, firstPerson, tr);
        invWorld.set(worldMat).invert().transformPosition((float) world.field_1352, (float) world.field_1351,
                (float) world.field_1350, out);
    }

    public static void clear() {
        // Every sim then cold-restarts on its next sample.
        SIMS.clear();
    }
}
