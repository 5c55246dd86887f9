package com.bratavo.client.kagune;

import java.io.IOException;
import java.io.InputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;

/**
 * A kagune model read from a little-endian {@code KGM1} blob, optionally packed as {@code KGZ1}.
 *
 * <p>Each level of detail holds sheet chunks (row-by-column vertex grids), loose chunks with
 * explicit quads and fine chunks. Geometry is streamed through a {@link Sink} or an indexed
 * {@link SharedSink}.
 */
@Environment(EnvType.CLIENT)
public final class KaguneMesh {

    private static final int STRIDE = 32; // x,y,z,u,v (f32), colour bytes 20-23, normal bytes 24-26, bytes 27-31.

    /** Rest length stored in the file header. */
    public final float restLength;

    /** Header flag bit 1. */
    public final boolean rigid;

    /** Header flag bit 2. */
    public final boolean ownUv;

    /** Level of detail, finest first. */
    public final Lod[] lods;

    /** Three bone targets from the rig block, or set by {@link #autoRig}. */
    private int[] targets;

    private KaguneMesh(float restLength, boolean rigid, boolean ownUv, Lod[] lods) {
        this.restLength = restLength;
        this.rigid = rigid;
        this.ownUv = ownUv;
        this.lods = lods;
    }

    public boolean loose() {
        // True when the finest level has no type 0 sheet chunks.
        return this.lods[0].sheets.length == 0;
    }

    /** The bone targets, or null when neither the file nor {@link #autoRig} set them. */
    public int[] targets() {
        return this.targets;
    }

    /** True when the first level carries bone weights. */
    public boolean rigged() {
        // Only the finest level is checked, because read and autoRig always set rig on every level
        // together.
        return this.lods.length > 0 && this.lods[0].decoded.rig != null;
    }

    /**
     * Fill in bone weights the file did not carry, deriving them from each level's own vertex
     * positions.
     *
     * @param part geometry profile the weights are tuned for
     */
    public void autoRig(String part) {
        // Targets read from the file, or set by an earlier call, are kept.
        if (this.targets == null) {
            this.targets = switch (part) {
                case "body_half" -> new int[]{0, 255, 255};
                case "body_full" -> new int[]{0, 0, 255};
                case "arm_l" -> new int[]{0, 0, 255};
                default -> new int[]{255, 255, 255};
            };
        }
        // Only the finest level is checked. When it already has weights, no level is touched.
        if (this.rigged()) {
            return;
        }
        final float px = 1.0f / 16.0f;
        for (Lod lod : this.lods) {
            ByteBuffer b = lod.vertices;
            int count = b.capacity() / STRIDE;
            // The floors keep spanY and maxR from dividing by zero on empty or flat levels.
            float minY = Float.MAX_VALUE, maxY = -Float.MAX_VALUE, maxR = 1.0e-4f;
            for (int i = 0; i < count; i++) {
                float x = b.getFloat(i * STRIDE), y = b.getFloat(i * STRIDE + 4),
                        z = b.getFloat(i * STRIDE + 8);
                minY = Math.min(minY, y);
                maxY = Math.max(maxY, y);
                maxR = Math.max(maxR, (float) Math.sqrt(x * x + y * y + z * z));
            }
            float spanY = Math.max(maxY - minY, 1.0e-4f);
            // Four bytes per vertex: bone, weight, flex, grow. This is the same layout a rig block
            // is read into.
            byte[] rig = new byte[count * 4];
            for (int i = 0; i < count; i++) {
                // Positions are taken in sixteenths, so the reference boxes below are in those
                // units. minY, maxY and maxR stay in model units, hence the y * px conversions.
                float x = b.getFloat(i * STRIDE) / px, y = b.getFloat(i * STRIDE + 4) / px,
                        z = b.getFloat(i * STRIDE + 8) / px;
                // Per part: a bone with its weight, the distance outside a reference box, and a
                // growth value.
                int bone;
                float weight, len, t;
                switch (part) {
                    case "arm_r", "arm_l" -> {
                        bone = 1;
                        weight = 0.7f * smooth(-1.0f, -5.0f, y);
                        float ax = part.equals("arm_r") ? -3.0f : -1.0f;
                        len = outside(x, y, z, ax, ax + 4.0f, -2.0f, 10.0f, -2.0f, 2.0f);
                        t = 0.75f * ((y * px) - minY) / spanY + 0.25f * Math.min(1.0f, len / 8.0f);
                    }
                    case "head" -> {
                        bone = 1;
                        weight = 0.85f * smooth(0.0f, 3.0f, y);
                        len = outside(x, y, z, -4.0f, 4.0f, -8.0f, 0.0f, -4.0f, 4.0f);
                        t = (maxY - (y * px)) / spanY;
                    }
                    default -> {
                        // The side bone is picked by the sign of x.
                        float side = smooth(3.5f, 6.5f, Math.abs(x)) * smooth(7.0f, 3.0f, y);
                        float neck = smooth(-0.5f, -3.0f, y) * smooth(3.5f, 2.0f, Math.abs(x));
                        // Ties go to the side bone, and an x of exactly 0 picks bone 4.
                        if (side >= neck) {
                            bone = x < 0.0f ? 3 : 4;
                            weight = 0.8f * side;
                        } else {
                            bone = 2;
                            weight = 0.6f * neck;
                        }
                        len = outside(x, y, z, -4.0f, 4.0f, 0.0f, 12.0f, -2.0f, 2.0f);
                        // Growth is the distance from (0, 1, 2) pixels relative to the level's reach.
                        float dx = x, dy = (y - 1.0f), dz = (z - 2.0f);
                        t = ((float) Math.sqrt(dx * dx + dy * dy + dz * dz) * px) / maxR;
                    }
                }
                // Flex ramps from 0 at 2 units outside the box to 0.7 at 10 or more. For example,
                // len 6 gives 0.35, which is stored as 89.
                float flex = 0.7f * Math.min(1.0f, Math.max(0.0f, (len - 2.0f) / 8.0f));
                // A weight of 0.004 or less, at most about one step out of 255, falls back to bone
                // 0.
                rig[i * 4] = (byte) (weight > 0.004f ? bone : 0);
                rig[i * 4 + 1] = (byte) Math.round(255.0f * Math.min(1.0f, weight));
                rig[i * 4 + 2] = (byte) Math.round(255.0f * flex);
                rig[i * 4 + 3] = (byte) Math.round(255.0f * Math.min(1.0f, Math.max(0.0f, t)));
            }
            lod.decoded.rig = rig;
        }
    }

    /** Smooth 0-to-1 ramp between two values; {@code lo > hi} inverts the direction. */
    private static float smooth(float lo, float hi, float value) {
        // The callers always pass distinct ends, since equal ends would divide by zero. Example:
        // smooth(0, 4, 2) is 0.5 and smooth(0, 4, 1) is 0.15625.
        float u = Math.min(1.0f, Math.max(0.0f, (value - lo) / (hi - lo)));
        return u * u * (3.0f - 2.0f * u);
    }

    /** Distance from a point to an axis-aligned box; zero inside. */
    private static float outside(float px, float py, float pz, float x0, float x1,
                                 float y0, float y1, float z0, float z1) {
        // Example: the point (5, 0, 0) against x from 0 to 4, with y and z ranges containing 0,
        // gives 1.
        float dx = Math.max(0.0f, Math.max(x0 - px, px - x1));
        float dy = Math.max(0.0f, Math.max(y0 - py, py - y1));
        float dz = Math.max(0.0f, Math.max(z0 - pz, pz - z1));
        return (float) Math.sqrt(dx * dx + dy * dy + dz * dz);
    }

    /** Decides whether a quad, given by its four vertex indices, is kept. */
    @Environment(EnvType.CLIENT)
    public interface QuadTest {
        boolean keep(int a, int b, int c, int d);
    }

    /** One corner per call. */
    @Environment(EnvType.CLIENT)
    public interface Sink {
        void vertex(float x, float y, float z, int cr, int cg, int cb, int ca, float u, float v,
                    int olR, int olG, int olB, int olA, float nx, float ny, float nz, int light);
    }

    /** Indexed form: each used vertex once, then quads as four indices into them. */
    @Environment(EnvType.CLIENT)
    public interface SharedSink extends Sink {
        /**
         * Indices are slots, counted in the order vertices and twins were pushed.
         */
        void quad(int v0, int v1, int v2, int v3);

        /** Bone data of the next vertex, ahead of its position; only rigged levels call. */
        default void rig(int bone, int weight, int flex, int grow) {
        }

        /**
         * Stand-in for a vertex whose other attributes match an earlier one already pushed;
         * carries only its own u and v.
         */
        void twin(int other, float u, float v);
    }

    /** Positions thinned on a grid from the last level, at most {@code cap} points when possible. */
    public float[] cloud(int cap) {
        ByteBuffer b = this.lods[this.lods.length - 1].vertices;
        int count = b.capacity() / STRIDE;
        // Keep the first point per grid cell, growing the cell until the count fits.
        float cell = 0.10f;
        Map<Long, float[]> seen;
        for (;;) {
            seen = new LinkedHashMap<>();
            for (int i = 0; i < count; i++) {
                float x = b.getFloat(i * STRIDE), y = b.getFloat(i * STRIDE + 4),
                        z = b.getFloat(i * STRIDE + 8);
                // Each cell coordinate keeps only its low 21 bits, so negative cells wrap instead
                // of spilling into the next field. Cells 2^21 apart share a key.
                long key = ((long) Math.floor(x / cell) & 0x1FFFFF) << 42
                        | ((long) Math.floor(y / cell) & 0x1FFFFF) << 21
                        | ((long) Math.floor(z / cell) & 0x1FFFFF);
                seen.putIfAbsent(key, new float[]{x, y, z});
            }
            // The cell grows by 1.3 from 0.10, so the last pass, the sixteenth, uses about 5.12.
            // After that, more than cap points can be returned. LinkedHashMap keeps the points in
            // first-seen vertex order.
            if (seen.size() <= cap || cell > 4.0f) {
                break;
            }
            cell *= 1.3f;
        }
        float[] out = new float[seen.size() * 3];
        int at = 0;
        for (float[] c : seen.values()) {
            out[at++] = c[0];
            out[at++] = c[1];
            out[at++] = c[2];
        }
        return out;
    }

    /**
     * One detail level. Vertex attributes decode lazily and stay cached, shared with every
     * level derived from this one.
     */
    @Environment(EnvType.CLIENT)
    public static final class Lod {
        private final ByteBuffer vertices;
        /** Quad indices, four per quad; sheet quads sort first. */
        private final int[] quads;
        /** {@code base, rows, columns} per sheet chunk. */
        private final int[] sheets;
        /** Quads of the loose chunks and of the fine chunks. */
        private final int[] loose, fine;
        private final Decoded decoded;
        private int[] used, slots, twins;

        private Lod(ByteBuffer vertices, int[] quads, int[] sheets, int[] loose, int[] fine) {
            this(vertices, quads, sheets, loose, fine, new Decoded());
        }

        private Lod(ByteBuffer vertices, int[] quads, int[] sheets, int[] loose, int[] fine,
                    Decoded decoded) {
            this.vertices = vertices;
            this.quads = quads;
            this.sheets = sheets;
            this.loose = loose;
            this.fine = fine;
            this.decoded = decoded;
        }

        /** Keep every stride-th row and column of each sheet. */
        public Lod coarser(int stride) {
            return this.coarser(stride, stride);
        }

        /**
         * Rebuild each sheet from every alongStride-th row and every roundStride-th column, both
         * ends kept; loose and fine quads pass through unchanged.
         */
        public Lod coarser(int alongStride, int roundStride) {
            // Coarsening never adds quads, so the full-resolution sheets plus the loose and fine
            // quads bound the output.
            int size = this.loose.length + this.fine.length;
            for (int s = 0; s < this.sheets.length; s += 3) {
                size += (this.sheets[s + 1] - 1) * (this.sheets[s + 2] - 1) * 4;
            }
            int[] out = new int[size];
            int at = 0;
            for (int s = 0; s < this.sheets.length; s += 3) {
                int base = this.sheets[s], w = this.sheets[s + 2];
                int[] along = picks(this.sheets[s + 1], this.small(s, alongStride));
                int[] round = picks(w, this.small(s, roundStride));
                for (int r = 0; r + 1 < along.length; r++) {
                    for (int c = 0; c + 1 < round.length; c++) {
                        // Corners follow the same order as the grids built in read, so coarsened
                        // quads keep the winding.
                        out[at++] = base + along[r] * w + round[c];
                        out[at++] = base + along[r] * w + round[c + 1];
                        out[at++] = base + along[r + 1] * w + round[c + 1];
                        out[at++] = base + along[r + 1] * w + round[c];
                    }
                }
            }
            System.arraycopy(this.loose, 0, out, at, this.loose.length);
            at += this.loose.length;
            System.arraycopy(this.fine, 0, out, at, this.fine.length);
            at += this.fine.length;
            // Sheets keep their full-resolution layout, so coarsening a coarsened level starts
            // again from the original grids instead of compounding strides.
            return new Lod(this.vertices, Arrays.copyOf(out, at), this.sheets, this.loose, this.fine, this.decoded);
        }

        /** Drop the fine quads, which sit at the end of the quad list. */
        public Lod withoutFine() {
            if (this.fine.length == 0) return this;
            int keep = this.quads.length - this.fine.length;
            return new Lod(this.vertices, Arrays.copyOf(this.quads, keep), this.sheets, this.loose, new int[0], this.decoded);
        }

        public int triangles() {
            // Two triangles per quad, whatever the quad's shape.
            return this.quads.length / 2;
        }

        /** Triangles of sheets and loose quads at the given strides, without building anything. */
        private int trianglesAt(int along, int round) {
            int quads = this.loose.length / 4;
            for (int s = 0; s < this.sheets.length; s += 3) {
                quads += (picks(this.sheets[s + 1], this.small(s, along)).length - 1)
                        * (picks(this.sheets[s + 2], this.small(s, round)).length - 1);
            }
            return quads * 2;
        }

        /** The coarsened level with the most triangles that still fits the budget. */
        public Lod within(int budget) {
            if (this.trianglesAt(1, 1) <= budget) {
                return this;
            }
            // Used when no tried stride pair fits the budget.
            int bestAlong = 64, bestRound = 16;
            int best = -1;
            for (int round = 1; round <= 16; round++) {
                // For each column stride, row strides from about half to twice it are tried,
                // smallest first. Larger strides never add triangles, so the first fit is the best
                // for that column stride, hence the break.
                int a0 = Math.max(1, (round + 1) / 2);
                for (int a = a0; a <= round * 2; a++) {
                    int t = this.trianglesAt(a, round);
                    if (t > budget) continue;
                    if (t > best) {
                        best = t;
                        bestAlong = a;
                        bestRound = round;
                    }
                    break;
                }
            }
            return this.coarser(bestAlong, bestRound);
        }

        /** Small sheets after the first cap the stride at two. */
        private int small(int s, int stride) {
            // The first sheet (s == 0) is never capped. Later sheets of at most 160 vertices never
            // coarsen past stride 2.
            return s > 0 && this.sheets[s + 1] * this.sheets[s + 2] <= 160 ? Math.min(stride, 2) : stride;
        }

        /** Evenly spaced indices covering 0..count-1 with both ends kept. */
        private static int[] picks(int count, int stride) {
            // This is the ceiling of (count - 1) / stride, plus one for the start, and the last
            // pick is clamped to count - 1. Count 10 with stride 4 gives 0, 4, 8, 9; count 9 gives
            // 0, 4, 8. Stride must be at least 1.
            int n = (count - 1 + stride - 1) / stride + 1;
            int[] out = new int[n];
            for (int i = 0; i < n; i++) {
                out[i] = Math.min(i * stride, count - 1);
            }
            return out;
        }

        /** Keep the quads a predicate accepts. */
        public Lod only(QuadTest test) {
            int[] kept = new int[this.quads.length];
            int at = 0;
            for (int i = 0; i < this.quads.length; i += 4) {
                if (test.keep(this.quads[i], this.quads[i + 1], this.quads[i + 2], this.quads[i + 3])) {
                    System.arraycopy(this.quads, i, kept, at, 4);
                    at += 4;
                }
            }
            // The chunk structure no longer holds for the subset.
            return new Lod(this.vertices, Arrays.copyOf(kept, at), new int[0], new int[0], new int[0], this.decoded);
        }

        /** Drop zero-area quads, then pair triangles. */
        public Lod solid() {
            int dead = 0;
            for (int i = 0; i < this.quads.length; i += 4) {
                if (this.flat(this.quads[i], this.quads[i + 1], this.quads[i + 2], this.quads[i + 3])) dead++;
            }
            // Counting first avoids copying the level, and losing its chunk structure, when no
            // quad is flat.
            Lod out = dead == 0 ? this : this.only((a, b, c, d) -> !this.flat(a, b, c, d));
            return out.paired();
        }

        /**
         * Fuse triangles (quads with a repeated corner) that share an edge into one quad.
         * Whatever does not pair passes through untouched.
         */
        public Lod paired() {
            int n = this.quads.length / 4;
            // A quad with exactly three distinct consecutive corners is a triangle.
            int[] tri = new int[n * 3];
            boolean[] isTri = new boolean[n];
            int triCount = 0;
            for (int i = 0; i < n; i++) {
                int at = 0;
                int[] t = new int[4];
                for (int j = 0; j < 4; j++) {
                    int v = this.quads[i * 4 + j];
                    // A corner equal to the one cyclically before it is dropped, so a, b, c, c
                    // becomes the triangle a, b, c.
                    if (v != this.quads[i * 4 + (j + 3) % 4]) t[at++] = v;
                }
                if (at == 3) {
                    isTri[i] = true;
                    tri[i * 3] = t[0]; tri[i * 3 + 1] = t[1]; tri[i * 3 + 2] = t[2];
                    triCount++;
                }
            }
            if (triCount < 2) return this;
            // Directed edges; the first triangle to claim an edge owns it.
            HashMap<Long, Integer> edges = new HashMap<>(triCount * 4);
            for (int i = 0; i < n; i++) {
                if (!isTri[i]) continue;
                for (int e = 0; e < 3; e++) {
                    edges.putIfAbsent(edge(tri[i * 3 + e], tri[i * 3 + (e + 1) % 3]), i);
                }
            }
            boolean[] used = new boolean[n];
            int[] out = new int[this.quads.length];
            int at = 0;
            for (int i = 0; i < n; i++) {
                if (used[i]) continue;
                if (!isTri[i]) {
                    System.arraycopy(this.quads, i * 4, out, at, 4);
                    at += 4;
                    continue;
                }
                // A neighbour across an edge gives its far corner; pair unless it is this triangle's own.
                used[i] = true;
                boolean paired = false;
                for (int e = 0; e < 3 && !paired; e++) {
                    int a = tri[i * 3 + e], b = tri[i * 3 + (e + 1) % 3], f = tri[i * 3 + (e + 2) % 3];
                    // A neighbour wound the same way runs the shared edge in the other direction,
                    // a to f. This triangle's own edge is f to a.
                    Integer other = edges.get(edge(a, f));
                    if (other == null || used[other]) continue;
                    int apex = -1;
                    for (int k = 0; k < 3; k++) {
                        int v = tri[other * 3 + k];
                        if (v != a && v != f) apex = v;
                    }
                    // An apex equal to b means the neighbour is this triangle with opposite
                    // winding, and fusing it would fold the quad flat.
                    if (apex < 0 || apex == b) continue;
                    used[other] = true;
                    // The quad a, b, f, apex splits back into a, b, f and a, f, apex, keeping both
                    // windings.
                    out[at++] = a; out[at++] = b; out[at++] = f; out[at++] = apex;
                    paired = true;
                }
                if (!paired) {
                    System.arraycopy(this.quads, i * 4, out, at, 4);
                    at += 4;
                }
            }
            // When nothing fused, the same instance is returned and its chunk structure stays
            // intact.
            if (at == this.quads.length) return this;
            return new Lod(this.vertices, Arrays.copyOf(out, at), new int[0], new int[0], new int[0], this.decoded);
        }

        private static long edge(int a, int b) {
            // b is masked so its sign bits cannot overwrite a's half of the key.
            return ((long) a << 32) | (b & 0xFFFFFFFFL);
        }

        private boolean flat(int a, int b0, int c0, int d0) {
            // A quad is flat only when both halves, a-b-c and a-c-d, are degenerate. area returns
            // the squared length of the cross product, which is four times the squared triangle
            // area.
            return this.area(a, b0, c0) < 1.0e-20f && this.area(a, c0, d0) < 1.0e-20f;
        }

        private float area(int a, int b, int c) {
            float ax = this.vertices.getFloat(a * STRIDE), ay = this.vertices.getFloat(a * STRIDE + 4), az = this.vertices.getFloat(a * STRIDE + 8);
            float ux = this.vertices.getFloat(b * STRIDE) - ax, uy = this.vertices.getFloat(b * STRIDE + 4) - ay, uz = this.vertices.getFloat(b * STRIDE + 8) - az;
            float vx = this.vertices.getFloat(c * STRIDE) - ax, vy = this.vertices.getFloat(c * STRIDE + 4) - ay, vz = this.vertices.getFloat(c * STRIDE + 8) - az;
            float x = uy * vz - uz * vy, y = uz * vx - ux * vz, z = ux * vy - uy * vx;
            return x * x + y * y + z * z;
        }

        /** Z position of a vertex. */
        public float along(int vertex) {
            return this.vertices.getFloat(vertex * STRIDE + 8);
        }

        /** Last attribute byte of a vertex, unsigned. */
        public int around(int vertex) {
            return this.vertices.get(vertex * STRIDE + 31) & 0xFF;
        }

        /** UV of a vertex. */
        public float u(int vertex) {
            return this.vertices.getFloat(vertex * STRIDE + 12);
        }

        public float v(int vertex) {
            return this.vertices.getFloat(vertex * STRIDE + 16);
        }

        public int quadCount() {
            return this.quads.length / 4;
        }

        /** Stream every retained quad, four corners each. */
        public void emit(Sink sink) {
            Decoded d = this.decoded.of(this.vertices);
            float[] f = d.f;
            byte[] k = d.k;
            for (int q : this.quads) {
                // The decoded arrays hold eight floats and a twelve-byte slot per vertex.
                int g = q * 8, a = q * 12;
                sink.vertex(f[g],     f[g + 1], f[g + 2], k[a]     & 255, k[a + 1]  & 255, k[a + 2]  & 255, k[a + 3]  & 255, f[g + 3], f[g + 4], k[a + 4]  & 255, k[a + 5]  & 255, k[a + 6]  & 255, k[a + 7]  & 255, f[g + 5], f[g + 6], f[g + 7], k[a + 8]  & 255);
            }
        }

        /** Vertex key compared by value: position, normal, packed bytes and rig, without uv. */
        @Environment(EnvType.CLIENT)
        private record Twin(int[] key) {
            /**
             * Records compare array components by reference, so equals and hashCode compare array
             * contents instead.
             */
            @Override public boolean equals(Object o) {
                return o instanceof Twin t && Arrays.equals(this.key, t.key);
            }

            @Override public int hashCode() {
                return Arrays.hashCode(this.key);
            }
        }

        /** For each used vertex, the slot of the first earlier used vertex with the same key, or -1. */
        private int[] twins(float[] f, byte[] k, byte[] rig) {
            // Cached for the life of this level. Derived levels start with empty caches.
            if (this.twins != null) {
                return this.twins;
            }
            // Reads this.used, so index() must run first; both callers call it.
            int[] u = this.used, out = new int[u.length];
            HashMap<Twin, Integer> first = new HashMap<>(u.length * 2);
            // Keys compare raw float bits, so 0.0 and -0.0 count as different. A match stores the
            // earlier slot i, not its vertex number.
            for (int i = 0; i < u.length; i++) {
                int v = u[i], g = v * 8, a = v * 12;
                int[] key = {Float.floatToIntBits(f[g]), Float.floatToIntBits(f[g + 1]), Float.floatToIntBits(f[g + 2]),
                    Float.floatToIntBits(f[g + 5]), Float.floatToIntBits(f[g + 6]), Float.floatToIntBits(f[g + 7]),
                    (k[a] & 255) | (k[a + 1] & 255) << 8 | (k[a + 2] & 255) << 16 | (k[a + 3] & 255) << 24,
                    (k[a + 4] & 255) | (k[a + 5] & 255) << 8 | (k[a + 6] & 255) << 16 | (k[a + 7] & 255) << 24,
                    (k[a + 8] & 255) | (k[a + 9] & 255) << 8 | (k[a + 10] & 255) << 16 | (k[a + 11] & 255) << 24,
                    rig == null ? 0 : (rig[v * 4] & 255) | (rig[v * 4 + 1] & 255) << 8
                        | (rig[v * 4 + 2] & 255) << 16 | (rig[v * 4 + 3] & 255) << 24};
                Integer hit = first.putIfAbsent(new Twin(key), i);
                out[i] = hit == null ? -1 : hit;
            }
            this.twins = out;
            return out;
        }

        public int vertexCount() {
            this.index();
            return this.used.length;
        }

        /** Furthest distance from the z axis; cached with the other decoded attributes. */
        public float reach() {
            Decoded d = this.decoded.of(this.vertices);
            if (d.reach < 0) {
                float m = 0;
                // Covers every vertex in the buffer, not only those this level's quads use.
                for (int i = 0; i < d.f.length; i += 8) {
                    m = Math.max(m, d.f[i] * d.f[i] + d.f[i + 1] * d.f[i + 1]);
                }
                d.reach = (float) Math.sqrt(m);
            }
            return d.reach;
        }

        /** One-time build of everything the emit paths share. */
        public void prepare() {
            this.index();
            Decoded d = this.decoded.of(this.vertices);
            this.twins(d.f, d.k, this.decoded.rig);
        }

        private void index() {
            if (this.slots != null) {
                return;
            }
            int max = 0;
            for (int q : this.quads) max = Math.max(max, q);
            int[] map = new int[max + 1];
            Arrays.fill(map, -1);
            // Renumbering moves forward only, so the first used vertex keeping 0 does no harm.
            // Unused vertices stay -1. With no quads, max stays 0 and no slots are produced.
            for (int q : this.quads) map[q] = 0; // mark
            int n = 0;
            for (int i = 0; i <= max; i++) {
                if (map[i] == 0) map[i] = n++;
            }
            int[] used = new int[n];
            for (int i = 0; i <= max; i++) {
                if (map[i] >= 0) used[map[i]] = i;
            }
            // Slots are positions in used, which is also the order emitShared pushes vertices,
            // twins included.
            int[] slots = new int[this.quads.length];
            for (int i = 0; i < this.quads.length; i++) {
                slots[i] = map[this.quads[i]];
            }
            this.used = used;
            this.slots = slots;
        }

        /** Indexed emit: each used vertex once, then quads as slots over them. */
        public void emitShared(SharedSink sink) {
            this.index();
            Decoded d = this.decoded.of(this.vertices);
            float[] f = d.f;
            byte[] k = d.k, rig = this.decoded.rig;
            // Twin entries always point to an earlier slot, so the original is pushed before its
            // twin.
            int[] u = this.used, tw = this.twins(f, k, rig);
            for (int i = 0; i < u.length; i++) {
                int v = u[i], g = v * 8;
                // A twin still takes up its slot so quad slots stay aligned. It gets no rig call.
                if (tw[i] >= 0) {
                    sink.twin(tw[i], f[g + 3], f[g + 4]);
                    continue;
                }
                int a = v * 12;
                if (rig != null) sink.rig(rig[v * 4] & 255, rig[v * 4 + 1] & 255, rig[v * 4 + 2] & 255, rig[v * 4 + 3] & 255);
                sink.vertex(f[g], f[g + 1], f[g + 2], k[a] & 255, k[a + 1] & 255, k[a + 2] & 255, k[a + 3] & 255, f[g + 3], f[g + 4], k[a + 4] & 255, k[a + 5] & 255, k[a + 6] & 255, k[a + 7] & 255, f[g + 5], f[g + 6], f[g + 7], k[a + 8] & 255);
            }
            for (int i = 0; i < this.slots.length; i += 4) {
                sink.quad(this.slots[i], this.slots[i + 1], this.slots[i + 2], this.slots[i + 3]);
            }
        }
    }

    /** Decoded attribute arrays of one vertex buffer, shared by every level that reads it. */
    @Environment(EnvType.CLIENT)
    private static final class Decoded {
        private float[] f; // x y z u v nx ny nz
        private byte[] k;  // nine attribute bytes per vertex, in slots of twelve
        private byte[] rig; // bone, weight, flex, grow per vertex
        private float reach = -1;

        /**
         * Synchronized so levels sharing this object decode the buffer once between them.
         */
        synchronized Decoded of(ByteBuffer b) {
            if (this.f == null) {
                int count = b.capacity() / STRIDE;
                float[] f = new float[count * 8];
                byte[] k = new byte[count * 12];
                for (int i = 0; i < count; i++) {
                    int o = i * STRIDE;
                    f[i * 8] = b.getFloat(o);
                    f[i * 8 + 1] = b.getFloat(o + 4);
                    f[i * 8 + 2] = b.getFloat(o + 8);
                    f[i * 8 + 3] = b.getFloat(o + 12);
                    f[i * 8 + 4] = b.getFloat(o + 16);
                    // Signed bytes divided by 127 give values from -1 to 1, with -128 landing
                    // slightly below -1.
                    f[i * 8 + 5] = b.get(o + 24) / 127.0f;
                    f[i * 8 + 6] = b.get(o + 25) / 127.0f;
                    f[i * 8 + 7] = b.get(o + 26) / 127.0f;
                    // Bytes 20-23, then 28, 29, 27, 30 and 31.
                    k[i * 12] = b.get(o + 20);
                    k[i * 12 + 1] = b.get(o + 21);
                    k[i * 12 + 2] = b.get(o + 22);
                    k[i * 12 + 3] = b.get(o + 23);
                    k[i * 12 + 4] = b.get(o + 28);
                    k[i * 12 + 5] = b.get(o + 29);
                    k[i * 12 + 6] = b.get(o + 27);
                    k[i * 12 + 7] = b.get(o + 30);
                    k[i * 12 + 8] = b.get(o + 31);
                }
                this.k = k;
                this.f = f;
            }
            return this;
        }
    }

    /** The finest level within the triangle budget, or the last level if none fits. */
    public Lod pick(int budget) {
        return this.pickKeep(budget, this.lods.length - 1);
    }

    /**
     * The finest level up to index {@code maxLod} within the triangle budget, or the level at
     * {@code maxLod} (clamped) if none fits.
     */
    public Lod pickKeep(int budget, int maxLod) {
        // maxLod is clamped into the level range. Levels are finest first, so the first one that
        // fits is the finest.
        int hi = Math.max(0, Math.min(maxLod, this.lods.length - 1));
        for (int l = 0; l <= hi; l++) {
            if (this.lods[l].triangles() <= budget) return this.lods[l];
        }
        return this.lods[hi];
    }

    /** Undo {@code KGZ1} packing: byte columns of the 32-byte rows, delta coded; other data passes through. */
    static byte[] unpack(byte[] b) {
        if (b.length < 8 || b[0] != 'K' || b[1] != 'G' || b[2] != 'Z' || b[3] != '1') return b;
        int size = ByteBuffer.wrap(b, 4, 4).order(ByteOrder.LITTLE_ENDIAN).getInt();
        // A size that does not fit the bytes after the 8-byte header leaves the input unchanged,
        // and the KGM1 check in read then rejects it.
        if (size < 0 || size > b.length - 8) return b;
        int n = size / STRIDE;
        byte[] out = new byte[size];
        for (int p = 0; p < STRIDE; p++) {
            byte prev = 0;
            int at = 8 + p * n;
            for (int j = 0; j < n; j++) {
                // Each column is delta coded on its own. Byte addition wraps modulo 256, so deltas
                // 5 and -3 decode to 5 and 2.
                prev += b[at + j];
                out[j * STRIDE + p] = prev;
            }
        }
        // Rows fill the first n * 32 bytes. The last size - n * 32 bytes, fewer than 32, follow
        // the columns and are not packed. For size 70, n is 2, the columns fill 64 bytes, and 6
        // bytes are copied from offset 72.
        System.arraycopy(b, 8 + n * STRIDE, out, n * STRIDE, size - n * STRIDE);
        return out;
    }

    public static KaguneMesh read(InputStream in) throws IOException {
        ByteBuffer b = ByteBuffer.wrap(unpack(in.readAllBytes())).order(ByteOrder.LITTLE_ENDIAN);
        if (b.get() != 'K' || b.get() != 'G' || b.get() != 'M' || b.get() != '1') {
            throw new IOException("not a kagune model");
        }
        int lodCount = b.getInt();
        int flags = b.getInt();
        boolean rigid = (flags & 1) != 0, ownUv = (flags & 2) != 0, hasRig = (flags & 4) != 0;
        float restLength = b.getFloat();
        // Every level needs at least its four-byte chunk count, which bounds the array before it
        // is allocated.
        if (lodCount < 0 || lodCount > b.remaining() / 4) {
            throw new IOException("level count does not fit the model: " + lodCount);
        }

        Lod[] lods = new Lod[lodCount];
        for (int l = 0; l < lodCount; l++) {
            int chunks = b.getInt();
            int start = b.position();
            // Pass one sizes the level: type 1 chunks list their vertices and quads, the others
            // are row-by-column grids.
            int verts = 0, quads = 0;
            for (int c = 0; c < chunks; c++) {
                int type = b.getInt(), h = b.getInt(), w = b.getInt();
                // Checked before the position moves, so a chunk claiming more data than is left
                // fails here rather than as a buffer underflow.
                if (!fits(type, h, w, b.remaining())) {
                    throw new IOException("chunk does not fit the model: " + h + " by " + w);
                }
                if (type != 1) {
                    verts += h * w;
                    quads += (h - 1) * (w - 1);
                    b.position(b.position() + h * w * STRIDE);
                } else {
                    verts += h;
                    quads += w;
                    b.position(b.position() + h * STRIDE + w * 4 * 4);
                }
            }
            int end = b.position();
            ByteBuffer vertices = ByteBuffer.allocate(verts * STRIDE).order(ByteOrder.LITTLE_ENDIAN);
            int[] qq = new int[quads * 4];
            List<Integer> sheets = new ArrayList<>();
            // Pass two: copy the vertices in bulk and build quads with level-wide indices.
            int sheetQuads = 0;
            int qi = 0, vi = 0;
            b.position(start);
            for (int c = 0; c < chunks; c++) {
                int type = b.getInt(), h = b.getInt(), w = b.getInt();
                int vc = type != 1 ? h * w : h;
                // The absolute bulk put moves neither buffer's position, so the source position is
                // advanced by hand on the next line.
                vertices.put(vi * STRIDE, b, b.position(), vc * STRIDE);
                b.position(b.position() + vc * STRIDE);
                if (type != 1) {
                    // Only type 0 grids are recorded as sheets that can be coarsened. Grids of any
                    // other type keep every quad.
                    if (type == 0) {
                        sheets.add(vi);
                        sheets.add(h);
                        sheets.add(w);
                        sheetQuads += (h - 1) * (w - 1);
                    }
                    for (int r = 0; r < h - 1; r++) {
                        for (int t = 0; t < w - 1; t++) {
                            qq[qi++] = vi + r * w + t;
                            qq[qi++] = vi + r * w + t + 1;
                            qq[qi++] = vi + (r + 1) * w + t + 1;
                            qq[qi++] = vi + (r + 1) * w + t;
                        }
                    }
                } else {
                    for (int i = 0; i < w * 4; i++) {
                        // Summed as a long so a large stored index cannot wrap back into range.
                        // Stored indices count from the chunk's first vertex.
                        long index = (long) vi + b.getInt();
                        if (index < 0 || index >= verts) {
                            throw new IOException("quad index outside the level: " + index);
                        }
                        qq[qi++] = (int) index;
                    }
                }
                vi += vc;
            }
            b.position(end);
            // Pass three: order the quads as sheet chunks, then loose ones, then fine (type 2) ones.
            int[] sheeted = new int[sheetQuads * 4];
            int[] loose = new int[quads * 4];
            int[] fine = new int[quads * 4];
            int sa = 0, sd = 0, sf = 0, qc = 0;
            b.position(start);
            for (int c = 0; c < chunks; c++) {
                int type = b.getInt(), h = b.getInt(), w = b.getInt();
                int vc = type != 1 ? h * w : h;
                int qn = type != 1 ? (h - 1) * (w - 1) : w;
                int cnt = qn * 4;
                // Type 2 quads are fine. Type 1 and every other grid type count as loose.
                if (type == 0) {
                    System.arraycopy(qq, qc, sheeted, sa, cnt);
                    sa += cnt;
                } else if (type == 2) {
                    System.arraycopy(qq, qc, fine, sf, cnt);
                    sf += cnt;
                } else {
                    System.arraycopy(qq, qc, loose, sd, cnt);
                    sd += cnt;
                }
                b.position(b.position() + vc * STRIDE + (type == 1 ? w * 4 * 4 : 0));
                qc += cnt;
            }
            b.position(end);
            // withoutFine relies on the fine quads being last in this order.
            int[] ordered = new int[qq.length];
            System.arraycopy(sheeted, 0, ordered, 0, sa);
            System.arraycopy(loose, 0, ordered, sa, sd);
            System.arraycopy(fine, 0, ordered, sa + sd, sf);
            lods[l] = new Lod(vertices, ordered, sheets.stream().mapToInt(Integer::intValue).toArray(), Arrays.copyOf(loose, sd), Arrays.copyOf(fine, sf));
        }
        KaguneMesh mesh = new KaguneMesh(restLength, rigid, ownUv, lods);
        if (hasRig) {
            mesh.targets = new int[]{b.get() & 255, b.get() & 255, b.get() & 255};
            b.get(); // reserved
            for (Lod lod : lods) {
                int n = b.getInt();
                // Compared in long so a huge count cannot overflow into a false match.
                if ((long) n * STRIDE != lod.vertices.capacity()) {
                    throw new IOException("rig block does not match the level: " + n + " vertices");
                }
                byte[] rig = new byte[n * 4];
                b.get(rig);
                lod.decoded.rig = rig;
            }
        }
        return mesh;
    }

    /** Whether a chunk of the given shape has non-negative sizes and its data fits in the bytes left. */
    private static boolean fits(int type, int h, int w, int remaining) {
        if (h < 0 || w < 0) return false;
        if (type != 1) {
            // Grid chunks need at least one row and one column, so (h - 1) * (w - 1) stays
            // non-negative. A 1-by-N grid holds vertices but no quads. Products are taken in long
            // to avoid int overflow.
            return h > 0 && w > 0 && (long) h * w <= remaining / STRIDE;
        }
        // A loose chunk may have zero vertices or zero quads.
        return (long) h * STRIDE + (long) w * 4 * 4 <= remaining;
    }
}
