package com.bratavo.client.mask;

import com.bratavo.client.kagune.ShaderPacks;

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
 * The Rize tail as a spring-damped chain of seven points, simulated in world space and
 * sub-stepped at 1/120 s. Each segment's bend is limited to a cone around its goal direction,
 * points are kept above the floor and out of the torso, and an optional anchor pulls the tail
 * toward a world point. The result is applied to the rig as per-bone delta matrices.
 */
@Environment(EnvType.CLIENT)
final class RizeChain {

    private static final int BONES = 6;
    /**
     * Six segment pivots plus the tip point.
     */
    private static final int POINTS = BONES + 1;
    private static final float STEP = 1f / 120f;
    /**
     * Caps a frame at 8 substeps, 1/15 s. Longer gaps only simulate that much time.
     */
    private static final int MAX_STEPS = 8;
    private static final float MAX_SPEED = 24f;
    /** Damping ratio of the segment springs. */
    private static final float ZETA = 0.38f;
    /** Downward pull at zero tension, eased out as tension rises. */
    private static final float GRAVITY = 5f;
    /** Radius of the torso cylinder around the entity's vertical axis. */
    private static final float TORSO = 0.32f;
    private static final float MAW = 1.7f;
    private static final long STALE_NANOS = 10_000_000_000L;   // unseen this long -> dropped

    /**
     * Keyed by entity id * 2 + view flag. For example, id 5 uses slot 10 in third person and slot
     * 11 in first person.
     */
    private static final Map<Integer, Sim> SIMS = new HashMap<>();
    private static class_243 anchorAt;   // null ⇒ no anchor this frame

    /** Clamps unit vector {@code c} to within angle {@code limit} of unit axis {@code ax}. */
    private static void clampCone(Vector3f c, Vector3f ax, float limit) {
        // The dot product is compared with lim, so lim acts as the cosine of the limit.
        float dot = class_3532.method_15363(c.dot(ax), -1f, 1f);
        float lim = class_3532.method_15362(limit);
        if (dot >= lim) return;
        float px = c.x - ax.x * dot, py = c.y - ax.y * dot, pz = c.z - ax.z * dot;
        float pl2 = px * px + py * py + pz * pz;
        // Only reached when c lies opposite the axis, because the parallel case already returned.
        if (pl2 < 1e-8f) {
            // Antiparallel — pick any perpendicular of the axis.
            if (Math.abs(ax.y) < 0.9f) { px = -ax.z; py = 0; pz = ax.x; }
            else { px = 0; py = ax.z; pz = -ax.y; }
            pl2 = px * px + py * py + pz * pz;
        }
        float s = class_3532.method_15374(limit) / (float) Math.sqrt(pl2);
        // The result is the axis times the cosine plus the unit perpendicular times the sine, so
        // it stays unit length.
        c.set(ax.x * lim + px * s, ax.y * lim + py * s, ax.z * lim + pz * s);
    }

    static void clear() { SIMS.clear(); anchorAt = null; anchorWeight = 0f; }

    /** The anchor for the next simulate(): the world point the rig-local reference point is
     * pulled toward, and how hard (0..1). A weight near zero sets no anchor. */
    private static final Vector3f ANCHOR_REF = new Vector3f();
    private static float anchorWeight;
    private static final float ANCHOR_REACH = 6.5f;   // longest pull, blocks
    static void anchor(class_243 worldMouth, float mx, float my, float mz, float weight) {
        // The reference point and weight are stored even when the weight is too small to set an
        // anchor.
        anchorAt = weight > 1e-3f ? worldMouth : null;
        ANCHOR_REF.set(mx, my, mz); anchorWeight = weight;
    }

    /** Per-entity state: simulated points and velocities, last goals, and the local offsets
     * applied to the bones. */
    @Environment(EnvType.CLIENT)
    private static final class Sim {
        final Vector3f[] pos = make(), vel = make(), yPrev = make(), offset = make();
        float tense; long last; boolean live;
    }

    private static Vector3f[] make() { Vector3f[] a = new Vector3f[POINTS]; for (int i = 0; i < POINTS; i++) a[i] = new Vector3f(); return a; }
    // Scratch state reused every frame.
    private static final Vector3f[] goals = make(), lerpGoals = make(), prevSimPoints = make();
    private static final Vector3f[] localPoints = make(), localOffsetPoints = make();
    private static final Matrix4f worldMatrix = new Matrix4f(), invWorld = new Matrix4f();
    private static final Matrix4f boneDelta = new Matrix4f(), stretchMatrix = new Matrix4f();
    private static final Vector3f scratchA = new Vector3f(), scratchB = new Vector3f();
    private static final Quaternionf rotation = new Quaternionf();

    /** Advances the tail of {@code entity} and applies it to the bone matrices.
     * @param inView first-person rendering, simulated separately from the third-person one
     * @param world the bone matrices, modified in place
     * @param local the bone pivots
     * @param model drops the entity's state and leaves the bones untouched */
    static void simulate(class_1309 entity, boolean inView, Matrix4f[] world, float[][] local, float tense, float partialTick, boolean model) {
        // Cleared before any early return, so an anchor never carries into a later call.
        class_243 anchorRef = anchorAt; anchorAt = null;   // one-shot: must be set again each frame
        if (entity == null) return;
        int slot = entity.method_5628() * 2 + (inView ? 1 : 0);
        if (model) { SIMS.remove(slot); return; }
        // Rest positions of the segment pivots.
        for (int i = 0; i < BONES; i++) world[i].transformPosition(local[i][0], local[i][1], local[i][2], localPoints[i]);
        // Tip point: from seg6's pivot, MAW times the way to the midpoint of pivots 6 and 9.
        scratchA.set(0.5f * (local[6][0] + local[9][0]) - local[5][0],
                0.5f * (local[6][1] + local[9][1]) - local[5][1],
                0.5f * (local[6][2] + local[9][2]) - local[5][2]).mul(MAW);
        // Reads pivots 6 and 9, so local needs at least 10 entries. apply() also touches
        // world[6..11].
        world[5].transformPosition(local[5][0] + scratchA.x, local[5][1] + scratchA.y, local[5][2] + scratchA.z, localPoints[BONES]);
        long now = System.nanoTime();
        // Bound the state map: drop entries unseen for STALE_NANOS, and reset if it still grows.
        if (SIMS.size() > 32) {
            // Entries with last == 0 are never pruned here.
            SIMS.values().removeIf(s -> s.last != 0L && now - s.last > 10_000_000_000L);
            // Past 256 entries all state is dropped, and every tail rebaselines.
            if (SIMS.size() > 256) SIMS.clear();
        }
        Sim sim = SIMS.computeIfAbsent(slot, k -> new Sim());
        // Shader shadow pass: render the last state, never advance.
        if (ShaderPacks.shadowPass()) { if (sim.live) apply(sim, world); return; }
        class_310 mc = class_310.method_1551();
        // Paused: hold the pose and keep the clock current, so resuming never integrates the gap.
        if (mc.method_1493()) { sim.last = now; if (sim.live) apply(sim, world); return; }
        world(entity, inView, partialTick);
        for (int i = 0; i < POINTS; i++) worldMatrix.transformPosition(localPoints[i], goals[i]);
        // Anchor pull folded into the goals, growing toward the tip.
        if (anchorRef != null) {
            worldMatrix.transformPosition(ANCHOR_REF, scratchB);
            scratchB.set((float) anchorRef.field_1352 - scratchB.x, (float) anchorRef.field_1351 - scratchB.y, (float) anchorRef.field_1350 - scratchB.z);
            // The pull is capped at 6.5 blocks.
            if (scratchB.length() > ANCHOR_REACH) scratchB.normalize(ANCHOR_REACH);
            for (int i = 2; i < POINTS; i++) {
                // Points 0 and 1 get no pull. The weight is about 0.24 at point 2 and the full
                // weight at the tip.
                float wgt = (float) Math.pow(i / (float) BONES, 1.3) * anchorWeight;
                goals[i].add(scratchB.x * wgt, scratchB.y * wgt, scratchB.z * wgt);
            }
        }
        float gap = sim.last == 0 ? 0f : (now - sim.last) / 1e9f;
        // Rebaseline on first use, after a long gap, or after a large positional jump.
        if (!sim.live || gap > 0.5f || goals[0].distanceSquared(sim.yPrev[0]) > 16f) {
            for (int i = 0; i < POINTS; i++) {
                sim.pos[i].set(goals[i]); sim.vel[i].zero(); sim.yPrev[i].set(goals[i]); sim.offset[i].zero();
            }
            // No apply() here, so the bones keep their rest pose on this frame.
            sim.tense = tense; sim.live = true; sim.last = now; return;
        }
        // sim.last is not updated, so sub-2 ms frames add up into the next gap.
        if (gap < 0.002f) { apply(sim, world); return; }
        sim.last = now;
        step(sim, entity, gap, tense, partialTick);
        // A non-finite state is dropped; the bones fall back to their rest pose.
        if (!finite(sim)) {
            sim.live = false; for (int i = 0; i < POINTS; i++) sim.offset[i].zero();
            apply(sim, world); return;
        }
        float offsetWeight = inView ? 0.4f : 1f;   // first person keeps less of the simulated motion
        invWorld.set(worldMatrix).invert();
        for (int i = 0; i < POINTS; i++) {
            // Third person uses the simulated point. First person moves only 40% of the way from
            // the goal.
            scratchA.set(goals[i]).lerp(sim.pos[i], offsetWeight);
            invWorld.transformPosition(scratchA);
            sim.offset[i].set(scratchA).sub(localPoints[i]);
            // yPrev becomes this frame's goals only after step() has used it as the previous ones.
            sim.yPrev[i].set(goals[i]);
        }
        apply(sim, world);
    }

    /** Every point and velocity finite. */
    private static boolean finite(Sim sim) {
        for (int i = 0; i < POINTS; i++) {
            Vector3f p = sim.pos[i], v = sim.vel[i];
            // Any NaN or infinity makes the sum non-finite. A sum that overflows counts as
            // non-finite too.
            if (!Float.isFinite(p.x + p.y + p.z + v.x + v.y + v.z)) return false;
        }
        return true;
    }

    private static void step(Sim sim, class_1309 entity, float dt, float tenseTarget, float partialTick) {
        // Frame-rate-independent tension, eased up faster than down.
        sim.tense += (tenseTarget - sim.tense) * (1f - (float) Math.exp(-dt * (tenseTarget > sim.tense ? 14f : 4f)));
        float t = sim.tense;
        // dt = 0.05 gives 6 steps of 1/120 s. dt = 0.2 gives 8 steps, still of 1/120 s, because h
        // is capped.
        int steps = Math.min(MAX_STEPS, Math.max(1, Math.round(dt / STEP)));
        float h = Math.min(dt, STEP * MAX_STEPS) / steps;
        float k = (1f + 1.4f * t);   // stiffness factor
        boolean ground = entity.method_24828();
        class_243 feet = entity.method_30950(partialTick);
        float foot = (float) feet.field_1351 + 0.1f;
        float torsoFoot = (float) feet.field_1351, torsoTop = torsoFoot + entity.method_17682();
        // Torso axis = the entity's position.
        float bx = (float) feet.field_1352, bz = (float) feet.field_1350;
        for (int s = 1; s <= steps; s++) {
            float f = (float) s / steps;
            // Goals blended from the previous frame's through the substeps.
            for (int i = 0; i < POINTS; i++) { lerpGoals[i].set(sim.yPrev[i]).lerp(goals[i], f); prevSimPoints[i].set(sim.pos[i]); }
            // The first two points follow their goals directly.
            sim.pos[0].set(lerpGoals[0]);
            sim.pos[1].set(lerpGoals[1]);
            for (int i = 2; i < POINTS; i++) {
                // Spring frequency falls along the tail and rises with tension.
                float w = 2f * (float) Math.PI * class_3532.method_16439((i - 2) / 4f, 5.5f, 2.3f) * k;
                Vector3f p = sim.pos[i], v = sim.vel[i];
                // The goal's velocity; damping acts relative to a share of it.
                scratchA.set(goals[i]).sub(sim.yPrev[i]).div(dt);
                float advect = 0.45f + 0.4f * t;
                // Gravity acts on y only and vanishes at full tension.
                v.add((w * w * (lerpGoals[i].x - p.x) - 2f * ZETA * w * (v.x - advect * scratchA.x)) * h,
                        (w * w * (lerpGoals[i].y - p.y) - 2f * ZETA * w * (v.y - advect * scratchA.y) - GRAVITY * (1f - t)) * h,
                        (w * w * (lerpGoals[i].z - p.z) - 2f * ZETA * w * (v.z - advect * scratchA.z)) * h);
                p.add(v.x * h, v.y * h, v.z * h);
                if (ground && p.y < foot) p.y = Math.max(p.y, Math.min(foot, lerpGoals[i].y));  // don't lift a point above a goal below the floor
                if (p.y > torsoFoot && p.y < torsoTop) {
                    float dx = p.x - bx, dz = p.z - bz, r = class_3532.method_15355(dx * dx + dz * dz);
                    float ex = lerpGoals[i].x - bx, ez = lerpGoals[i].z - bz;
                    // Push points out of the torso, unless their goal lies inside it.
                    if (r < TORSO && (ex * ex + ez * ez) >= TORSO * TORSO && r > 1e-4f) {
                        p.x = bx + dx / r * TORSO; p.z = bz + dz / r * TORSO;
                    }
                }
            }
            // Segment bends limited to a cone around the goal direction; segment length = goal length.
            for (int i = 1; i < BONES; i++) {
                float c = (i - 1) / 4f;
                // Despite its name, this holds an angle in radians. It is picked from degree
                // bounds of 6..27 and 2..9 by tension and segment position.
                float cos = class_3532.method_16439(t, class_3532.method_16439(c, 6f, 27f), class_3532.method_16439(c, 2f, 9f)) * 0.017453292f;
                Vector3f t0 = scratchA.set(lerpGoals[i + 1]).sub(lerpGoals[i]);   // goal segment
                float tl = t0.length();
                if (tl < 1e-5f) { sim.pos[i + 1].set(sim.pos[i]); continue; }   // degenerate goal segment — collapse
                t0.div(tl);
                Vector3f dir = scratchB.set(sim.pos[i + 1]).sub(sim.pos[i]);
                float dl = dir.length();
                if (dl < 1e-5f) dir.set(t0); else dir.div(dl);
                clampCone(dir, t0, cos);
                // Rebuilt from the previous point, so the cone clamp cascades down the chain.
                sim.pos[i + 1].set(sim.pos[i]).add(dir.mul(tl));
            }
            // Velocities from the corrected positions, capped at MAX_SPEED.
            for (int i = 2; i < POINTS; i++) {
                // Velocity comes from the corrected positions, so floor, torso and cone
                // corrections damp the motion.
                Vector3f v = sim.vel[i].set(sim.pos[i]).sub(prevSimPoints[i]).div(h);
                float l2 = v.lengthSquared();
                if (l2 > MAX_SPEED * MAX_SPEED) v.mul(MAX_SPEED / (float) Math.sqrt(l2));
            }
        }
    }

    /** Turns the simulated offsets into per-bone deltas: rotation onto the simulated segment
     * plus axial stretch, about the bone's pivot. */
    private static void apply(Sim sim, Matrix4f[] world) {
        for (int i = 0; i < POINTS; i++) localOffsetPoints[i].set(localPoints[i]).add(sim.offset[i]);
        for (int i = 1; i < BONES; i++) {
            Vector3f bindTip = scratchA.set(localPoints[i + 1]).sub(localPoints[i]);
            Vector3f simTip = scratchB.set(localOffsetPoints[i + 1]).sub(localOffsetPoints[i]);
            float bl = bindTip.length(), sl = simTip.length();
            // A collapsed rest or simulated segment gets no delta.
            if (bl < 1e-4f || sl < 1e-4f) { rotation.identity(); stretchMatrix.identity(); }
            else {
                rotation.rotationTo(bindTip.div(bl), simTip.div(sl));
                // The last segment never stretches.
                float s = i == BONES - 1 ? 0f : class_3532.method_15363(sl / bl, 0.85f, 9f) - 1f;
                // Stretch along the rest direction: I + s·(a⊗a).
                float ax = scratchA.x, ay = scratchA.y, az = scratchA.z;
                // This matrix is symmetric, so the order of the set() arguments does not matter.
                stretchMatrix.set(1 + s * ax * ax, s * ax * ay, s * ax * az, 0, s * ay * ax, 1 + s * ay * ay, s * ay * az, 0, s * az * ax, s * az * ay, 1 + s * az * az, 0, 0, 0, 0, 1);
            }
            // Bone delta = T(offset pivot) ∘ rot ∘ stretch ∘ T(-pivot).
            boneDelta.translation(localOffsetPoints[i]).rotate(rotation).mul(stretchMatrix).translate(-localPoints[i].x, -localPoints[i].y, -localPoints[i].z);
            // Pre-multiplied, so the delta acts in the rig space that the bone matrix maps into.
            world[i].mulLocal(boneDelta);
            // Bones 6..11 ride the last segment.
            if (i == BONES - 1) for (int j = 6; j < 12; j++) world[j].mulLocal(boneDelta);
        }
    }

    /** The rig's world transform: from the view in first person, from the body otherwise. */
    private static void world(class_1309 e, boolean inView, float pt) {
        class_243 pos = e.method_30950(pt);
        if (inView) {
            rotation.rotationY((180f - e.method_5705(pt)) * 0.017453292f).rotateZ((float) Math.PI).rotateX(e.method_5695(pt) * 0.017453292f);
            worldMatrix.translation((float) pos.field_1352, (float) pos.field_1351 + 1.41f, (float) pos.field_1350).rotate(rotation).scale(0.9375f);
        } else {
            rotation.rotationY((180f - class_3532.method_17821(pt, e.field_6220, e.field_6283)) * 0.017453292f).rotateZ((float) Math.PI);
            worldMatrix.translation((float) pos.field_1352, (float) pos.field_1351, (float) pos.field_1350).rotate(rotation).scale(0.9375f).translate(0f, -1.501f, 0f);
        }
    }
}
