package com.bratavo.client.kagune;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;

import org.joml.Vector3f;

/**
 * A spline curve flattened to material frames: up to {@link #MAX} samples, each carrying
 * position, thickness, a back vector perpendicular to the local tangent, and blood.
 */
@Environment(EnvType.CLIENT)
public final class LimbFrames {

    /**
     * Larger frame requests are clamped to MAX.
     */
    public static final int MAX = 48;

    /** Eight floats per sample: position and thickness, then back vector and blood. */
    public final float[] data = new float[MAX * 8];

    /** Live sample count, set by build() or begin(). */
    public int count;

    /** Arc length of the last build; zero after begin(). */
    public float length;

    /** Catmull-Rom samples per node span. */
    private static final int FINE = 6;

    /** Cap on the fine spline samples. */
    private static final int MAX_FINE = 193;

    private final Vector3f[] fine = alloc(MAX_FINE);
    private final float[] run = new float[MAX_FINE];

    private static Vector3f[] alloc(int n) {
        var array = new Vector3f[n];
        for (int i = 0; i < n; i++) array[i] = new Vector3f();
        return array;
    }

    public void build(Vector3f[] nodes, int n, int frames) {
        build(nodes, n, frames, UP);
    }

    /**
     * This is the default facing, pointing along -y.
     */
    private static final Vector3f UP = new Vector3f(0, -1, 0);

    /**
     * Catmull-Rom through the nodes, resampled to {@code frames} evenly spaced frames. The
     * back vector starts at {@code facing} and is carried along the curve, kept
     * perpendicular to each tangent.
     */
    public void build(Vector3f[] nodes, int n, int frames, Vector3f facing) {
        // Needs n of at least 2 and frames of at least 2, because n-2 indexes a node and count-1
        // divides.
        count = Math.min(frames, MAX);
        // Makes (n-1)*6+1 fine samples, so n 5 gives 25. The cap of 193 covers 33 nodes, and any
        // nodes after that are not reached.
        int m = Math.min((n - 1) * FINE + 1, MAX_FINE);
        run[0] = 0;
        for (int k = 0; k < m; k++) {
            float f = (float) k / FINE;
            // The last sample gets i=n-2 and t=1, so the curve ends exactly on the final node.
            int i = Math.min((int) f, n - 2);
            float t = f - i;
            // End nodes are repeated as their own outer neighbours.
            var p0 = nodes[Math.max(i - 1, 0)];
            var p1 = nodes[i];
            var p2 = nodes[i + 1];
            var p3 = nodes[Math.min(i + 2, n - 1)];
            float t2 = t * t;
            float t3 = t2 * t;
            fine[k].set(
                    0.5f * (2 * p1.x + (p2.x - p0.x) * t
                            + (2 * p0.x - 5 * p1.x + 4 * p2.x - p3.x) * t2
                            + (3 * p1.x - p0.x - 3 * p2.x + p3.x) * t3),
                    0.5f * (2 * p1.y + (p2.y - p0.y) * t
                            + (2 * p0.y - 5 * p1.y + 4 * p2.y - p3.y) * t2
                            + (3 * p1.y - p0.y - 3 * p2.y + p3.y) * t3),
                    0.5f * (2 * p1.z + (p2.z - p0.z) * t
                            + (2 * p0.z - 5 * p1.z + 4 * p2.z - p3.z) * t2
                            + (3 * p1.z - p0.z - 3 * p2.z + p3.z) * t3));
            if (k > 0) run[k] = run[k - 1] + fine[k].distance(fine[k - 1]);
        }
        length = run[m - 1];
        int at = 0;
        for (int k = 0; k < count; k++) {
            // Sets evenly spaced arc targets: count 5 and length 2 give 0, 0.5, 1, 1.5, 2.
            float s = length * k / (count - 1);
            while (at < m - 2 && run[at + 1] < s) at++;
            float span = run[at + 1] - run[at];
            // A zero-length span takes its start point.
            float t = span > 1e-7f ? Math.min(1, Math.max(0, (s - run[at]) / span)) : 0;
            int o = k * 8;
            data[o] = fine[at].x + (fine[at + 1].x - fine[at].x) * t;
            data[o + 1] = fine[at].y + (fine[at + 1].y - fine[at].y) * t;
            data[o + 2] = fine[at].z + (fine[at + 1].z - fine[at].z) * t;
            // Thickness 1 and blood 0 stay in place until thickness() and blood() overwrite them.
            data[o + 3] = 1;
            data[o + 7] = 0;
        }
        back.set(facing);
        for (int k = 0; k < count; k++) {
            // Uses a central difference inside the curve and a one-sided one at the ends.
            int next = Math.min(k + 1, count - 1) * 8;
            int prev = Math.max(k - 1, 0) * 8;
            tangent.set(
                    data[next] - data[prev],
                    data[next + 1] - data[prev + 1],
                    data[next + 2] - data[prev + 2]);
            if (tangent.lengthSquared() < 1e-12f) tangent.set(0, 0, 1);
            tangent.normalize();
            // When facing is almost parallel to the first tangent, x is used instead, or z if the
            // tangent lies mostly along x.
            if (k == 0 && Math.abs(tangent.dot(back)) > 0.95f)
                back.set(Math.abs(tangent.x) > 0.9f ? 0 : 1, 0, Math.abs(tangent.x) > 0.9f ? 1 : 0);
            // Removes the tangent part of the previous back vector, so frames carry along without
            // twisting.
            back.sub(tmp.set(tangent).mul(back.dot(tangent)));
            if (back.lengthSquared() < 1e-12f) back.set(1, 0, 0);
            back.normalize();
            int o = k * 8;
            data[o + 4] = back.x;
            data[o + 5] = back.y;
            data[o + 6] = back.z;
        }
    }

    private final Vector3f tangent = new Vector3f();
    private final Vector3f back = new Vector3f();
    private final Vector3f tmp = new Vector3f();

    /** Starts frames that are filled directly through {@link #set}. */
    public void begin(int frames) {
        count = Math.min(frames, MAX);
        // Arc length is unknown for directly set frames.
        length = 0;
    }

    public void set(int k, float x, float y, float z, float bx, float by, float bz) {
        int o = k * 8;
        data[o] = x;
        data[o + 1] = y;
        data[o + 2] = z;
        data[o + 3] = 1;
        data[o + 4] = bx;
        data[o + 5] = by;
        data[o + 6] = bz;
        data[o + 7] = 0;
    }

    public float along(int k) {
        // Runs from 0 at the first frame to 1 at the last; with count 5, frame 2 gives 0.5.
        return (float) k / (count - 1);
    }

    /** Thickness of an already-placed sample. */
    public void thickness(int k, float world) {
        data[k * 8 + 3] = world;
    }

    /** Blood carried beside a sample; see {@link #data}. */
    public void blood(int k, float v) {
        data[k * 8 + 7] = v;
    }

    public Vector3f centre(int k, Vector3f out) {
        return out.set(data[k * 8], data[k * 8 + 1], data[k * 8 + 2]);
    }

}
