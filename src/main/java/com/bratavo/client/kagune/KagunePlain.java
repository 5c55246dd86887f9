/*
 * Draws kagune limbs and rigid pieces on the client. begin picks a detail level from distance,
 * quality, camera mode and frame-rate strain. limb and rigid each pick a mesh level, route output
 * to a render-type batch through cloth and use, and let the mesh call back into vertex, twin and
 * quad. vertex deforms, poses and shades each vertex into scratch slots, and quad copies four
 * slots into the current batch; a hidden slot drops its whole quad. Limb vertices are placed on
 * rings sampled along a spline of the limb's frames and cached for each draw. finish writes all
 * batches in one pass, so begin must come before any draw, and each begin first flushes what the
 * previous one collected.
 */
package com.bratavo.client.kagune;

import com.bratavo.BrataVo;
import com.bratavo.client.Perf;
import com.bratavo.ghoul.KaguneMotion;
import com.mojang.blaze3d.systems.RenderSystem;

import it.unimi.dsi.fastutil.objects.Object2LongOpenHashMap;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_156;
import net.minecraft.class_1921;
import net.minecraft.class_2960;
import net.minecraft.class_310;
import net.minecraft.class_3532;
import net.minecraft.class_4587;
import net.minecraft.class_4588;
import net.minecraft.class_4597;
import net.minecraft.class_4668;
import net.minecraft.class_638;
import net.minecraft.class_746;
import net.minecraft.class_765;

import org.joml.Matrix3f;
import org.joml.Matrix4f;
import org.joml.Vector3f;

/**
 * Draws kagune meshes straight from a shared quad list: each vertex is posed, shaded and collected into per-render-type batches that are
 * handed to the buffers in one pass on {@link #finish()}.
 */
@Environment(EnvType.CLIENT)
public final class KagunePlain implements KaguneRig.Painter, KaguneMesh.SharedSink {
    /**
     * Texture bound by cloth when a model has no skin texture, so unskinned geometry is coloured
     * only by its vertex colours.
     */
    public static final class_2960 WHITE = BrataVo.id("textures/entity/kagune/white.png");

    /** Vertices spent on detailed meshes; past {@link #BUDGET} near kagune no longer get the near level. */
    static int spent;

    /**
     * Checked in begin against spent. lod adds four vertices per quad to spent whenever the
     * overall level is 2 or finer.
     */
    private static final int BUDGET = 40_000;
    /**
     * Inside this distance, with budget left, begin uses the quality's near level. Kakuja drawn
     * under shader packs beyond it are held to level 3 or coarser.
     */
    private static final float NEAR = 3.6F;
    /** Beyond this the vein glow pass is skipped. */
    private static final float VEINS = 6.5F;
    /** Beyond this a kagune always draws at the coarsest level. */
    private static final float MIDDLE = 11.5F;

    /**
     * Position and normal matrices of the current pose entry, replaced by begin and pose. Rings
     * and rigid pieces are transformed by them.
     */
    private final Matrix4f pose = new Matrix4f();
    private final Matrix3f poseNormal = new Matrix3f();
    /**
     * For rigid pieces: the pose times the piece's placement, plus the normal matrix derived from
     * that product.
     */
    private final Matrix4f placed = new Matrix4f();
    private final Matrix3f placedNormal = new Matrix3f();
    /**
     * Output scratch of vertex: the posed position and normal of the vertex being built.
     */
    private final Vector3f pos = new Vector3f();
    private final Vector3f normal = new Vector3f();
    /**
     * Null until the first begin. finish does nothing while it is null.
     */
    private class_4597 buffers;

    /** One growable vertex stream per render type, filled in emit order and handed off as a whole batch. */
    @Environment(EnvType.CLIENT)
    private static final class Batch {
        /**
         * Render type the batch is written to. It is also the key in batches.
         */
        final class_1921 type;
        /**
         * True while the batch sits in activeBatches, so use adds it only once per flush.
         */
        boolean queued;
        /**
         * Copied from glowing each time use selects this batch, so the last selection wins. flush
         * writes batches with light set after the others.
         */
        boolean light;
        /** Render type asks for sorting, so the batch may be drawn back to front. */
        boolean presort;
        /**
         * Eight floats per vertex: x, y, z, u, v, nx, ny, nz. colours and lights run in parallel,
         * one entry per vertex. Capacity in vertices is colours.length.
         */
        private float[] vertexData = new float[8 * 2048];
        private int[] colours = new int[2048];
        private int[] lights = new int[2048];
        /**
         * Vertices written since the last flush. flush resets it but keeps the arrays.
         */
        private int count;

        /**
         * presort and light start false. use fills them in.
         */
        Batch(class_1921 type) {
            this.type = type;
        }

        /**
         * Doubles the capacity until count plus extra fits and copies all three arrays. For
         * example, count 2046 with extra 4 needs 2050, so the capacity goes from 2048 to 4096 and
         * vertexData to 32768 floats.
         */
        private void ensure(int extra) {
            int need = count + extra;
            if (need <= colours.length) {
                return;
            }
            int cap = colours.length;
            while (cap < need) {
                cap <<= 1;
            }
            vertexData = Arrays.copyOf(vertexData, cap * 8);
            colours = Arrays.copyOf(colours, cap);
            lights = Arrays.copyOf(lights, cap);
        }

        void add(float x, float y, float z, int colour, float u, float v, int light, float nx, float ny, float nz) {
            // Grows only when the arrays are exactly full, since each call adds one vertex.
            if (count == colours.length) {
                ensure(1);
            }
            int o = count * 8;
            vertexData[o] = x;
            vertexData[o + 1] = y;
            vertexData[o + 2] = z;
            vertexData[o + 3] = u;
            vertexData[o + 4] = v;
            vertexData[o + 5] = nx;
            vertexData[o + 6] = ny;
            vertexData[o + 7] = nz;
            colours[count] = colour;
            lights[count] = light;
            count++;
        }

        /** One quad, four corners in the caller's order, with the normal flip folded into the copy. */
        void addQuad(float[] qp, int[] qc, float[] qu, float[] qv, int[] ql, float[] qn, int corner0, int corner1, int corner2, int corner3, boolean flipN) {
            // Reserves room for all four corners up front, so the unrolled writes below need no
            // bounds checks.
            ensure(4);
            int cur = count;
            float[] vertexData = this.vertexData;
            int[] colours = this.colours;
            int[] lights = this.lights;
            // The sign multiplies only the copied normal. Positions, uv, colour and light are
            // copied unchanged.
            float ns = flipN ? -1 : 1;
            // Positions and normals in the scratch arrays take three floats per slot, so a
            // corner's slot is times three. uv, colour and light use the slot directly.
            int qa = corner0 * 3;
            int o = cur * 8;
            vertexData[o] = qp[qa];
            vertexData[o + 1] = qp[qa + 1];
            vertexData[o + 2] = qp[qa + 2];
            vertexData[o + 3] = qu[corner0];
            vertexData[o + 4] = qv[corner0];
            vertexData[o + 5] = qn[qa] * ns;
            vertexData[o + 6] = qn[qa + 1] * ns;
            vertexData[o + 7] = qn[qa + 2] * ns;
            colours[cur] = qc[corner0];
            lights[cur] = ql[corner0];
            int qb = corner1 * 3;
            cur++;
            o += 8;
            vertexData[o] = qp[qb];
            vertexData[o + 1] = qp[qb + 1];
            vertexData[o + 2] = qp[qb + 2];
            vertexData[o + 3] = qu[corner1];
            vertexData[o + 4] = qv[corner1];
            vertexData[o + 5] = qn[qb] * ns;
            vertexData[o + 6] = qn[qb + 1] * ns;
            vertexData[o + 7] = qn[qb + 2] * ns;
            colours[cur] = qc[corner1];
            lights[cur] = ql[corner1];
            int qc3 = corner2 * 3;
            cur++;
            o += 8;
            vertexData[o] = qp[qc3];
            vertexData[o + 1] = qp[qc3 + 1];
            vertexData[o + 2] = qp[qc3 + 2];
            vertexData[o + 3] = qu[corner2];
            vertexData[o + 4] = qv[corner2];
            vertexData[o + 5] = qn[qc3] * ns;
            vertexData[o + 6] = qn[qc3 + 1] * ns;
            vertexData[o + 7] = qn[qc3 + 2] * ns;
            colours[cur] = qc[corner2];
            lights[cur] = ql[corner2];
            int qd = corner3 * 3;
            cur++;
            o += 8;
            vertexData[o] = qp[qd];
            vertexData[o + 1] = qp[qd + 1];
            vertexData[o + 2] = qp[qd + 2];
            vertexData[o + 3] = qu[corner3];
            vertexData[o + 4] = qv[corner3];
            vertexData[o + 5] = qn[qd] * ns;
            vertexData[o + 6] = qn[qd + 1] * ns;
            vertexData[o + 7] = qn[qd + 2] * ns;
            colours[cur] = qc[corner3];
            lights[cur] = ql[corner3];
            // count moves once for all four corners. cur is only a local cursor.
            count += 4;
        }
    }

    /** Copies of sorting render types that skip the buffer's own sort, because the batch is already ordered back to front. */
    private static final Map<class_1921, class_1921> PRESORTED = new HashMap<>();

    /**
     * Builds one copy of each sorting render type and caches it in PRESORTED, so every flush gets
     * the same object. The copy takes the base's name with a suffix, copies the base's properties,
     * passes false in the sixth position, and reuses the base's method_23516 and method_23518 as
     * its two callbacks.
     */
    private static class_1921 presorted(class_1921 base) {
        return PRESORTED.computeIfAbsent(base, t -> new class_1921(
                t + "_bratavo_presorted", t.method_23031(), t.method_23033(), t.method_22722(), t.method_23037(), false,
                ((class_4668) (Object) t)::method_23516,
                ((class_4668) (Object) t)::method_23518) {
        });
    }

    /**
     * Number of distance buckets. sortCount has one extra slot, so the prefix sums give each
     * bucket its start index.
     */
    private static final int SORT_BUCKETS = 1024;

    /**
     * Per-quad key, output order and distance. backToFront grows them when a batch holds more
     * quads than they fit, and sortCount keeps its fixed size.
     */
    private int[] sortKey = new int[SORT_BUCKETS];
    private int[] sortOrder = new int[SORT_BUCKETS];
    private float[] sortDist = new float[SORT_BUCKETS];
    private final int[] sortCount = new int[SORT_BUCKETS + 1];

    /** Back-to-front quad order by centroid camera distance. */
    private int[] backToFront(float[] f, int quads) {
        // Grows to the next power of two that is at least quads. For example, 1500 quads gives
        // highestOneBit(1499) = 1024, shifted to 2048. The arrays never shrink.
        if (quads > sortKey.length) {
            int size = Integer.highestOneBit(quads - 1) << 1;
            sortKey = new int[size];
            sortOrder = new int[size];
            sortDist = new float[size];
        }
        float near = Float.MAX_VALUE;
        float far = 0;
        // A quad is four vertices of eight floats, so each step moves 32 floats. Summing the four
        // corners gives four times the centroid, so d is sixteen times the squared centroid
        // distance from the origin; the constant factor leaves the order unchanged.
        for (int q = 0, o = 0; q < quads; q++, o += 32) {
            float x = f[o] + f[o + 8] + f[o + 16] + f[o + 24];
            float y = f[o + 1] + f[o + 9] + f[o + 17] + f[o + 25];
            float z = f[o + 2] + f[o + 10] + f[o + 18] + f[o + 26];
            float d = x * x + y * y + z * z;
            sortDist[q] = d;
            near = Math.min(near, d);
            far = Math.max(far, d);
        }
        // Bucketed counting sort, far first. Buckets quantise, so near-tied quads keep emit order.
        int[] count = sortCount;
        Arrays.fill(count, 0);
        // Maps the range from near to far onto keys 0 to 1023. When every quad has the same
        // distance, scale is 0 and all quads share key 1023.
        float scale = far > near ? (SORT_BUCKETS - 1) / (far - near) : 0;
        for (int q = 0; q < quads; q++) {
            // Far quads get small keys, so they are written first. For example, with near 4 and
            // far 104, scale is 10.23. A quad at 54 gets 1023 - (int)(50 * 10.23) = 512, and the
            // farthest gets 0.
            int k = (SORT_BUCKETS - 1) - (int) ((sortDist[q] - near) * scale);
            sortKey[q] = k;
            // Counting into k + 1 means that, after the prefix sum, count[k] holds the first
            // output index of bucket k.
            count[k + 1]++;
        }
        for (int k = 0; k < SORT_BUCKETS; k++) {
            count[k + 1] += count[k];
        }
        for (int q = 0; q < quads; q++) {
            // Quads are placed in emit order within each bucket, so the sort is stable.
            sortOrder[count[sortKey[q]]++] = q;
        }
        // The array is shared and may be longer than quads. Only the first quads entries are
        // valid, and the next call overwrites them.
        return sortOrder;
    }

    /**
     * One batch per render type, kept across frames so their arrays are reused. activeBatches
     * holds the batches used since the last flush, in first-use order.
     */
    private final LinkedHashMap<class_1921, Batch> batches = new LinkedHashMap<>();
    private final ArrayList<Batch> activeBatches = new ArrayList<>();
    /**
     * The batch quads are currently routed to. It is cleared on flush, and use fills it again.
     */
    private class_1921 outType;
    private Batch out;

    private void use(class_1921 type) {
        // Fast path for a repeated type. Because flush nulls out, the first use after a flush
        // always goes through the lookup, which queues the batch again.
        if (type == outType && out != null) {
            return;
        }
        outType = type;
        Batch b = batches.get(type);
        if (b == null) {
            b = new Batch(type);
            // Whether back-to-front output is allowed comes from the type's method_60894 flag and
            // is read once, when the batch is created.
            b.presort = type.method_60894();
            batches.put(type, b);
        }
        // The glow flag follows the current pass. A batch used in both glowing and plain passes
        // keeps whichever was set last.
        b.light = glowing;
        // queued guards against listing the same batch twice in activeBatches.
        if (!b.queued) {
            b.queued = true;
            activeBatches.add(b);
        }
        out = b;
    }

    /** Hands every collected batch to the buffers; timed under its own counter. */
    @Override
    public void finish() {
        // Before the first begin there is nothing to write to. begin calls this first, so the very
        // first begin returns here.
        if (buffers == null) {
            return;
        }
        long from = System.nanoTime();
        try {
            // The try/finally adds the elapsed time to Perf.finishNanos even if flush throws.
            flush();
        } finally {
            Perf.finishNanos += System.nanoTime() - from;
        }
    }

    /** Writes every batch out, the non-glowing ones first. */
    private void flush() {
        // List.sort is stable, so each group keeps its first-use order, and glowing batches are
        // written after all plain ones.
        activeBatches.sort((x, y) -> Boolean.compare(x.light, y.light));
        int count = activeBatches.size();
        // overlay is read at flush time. Because begin flushes before it overwrites overlay, every
        // vertex of a batch gets the value from the begin that collected it.
        int overlayValue = overlay;
        for (int bIdx = 0; bIdx < count; bIdx++) {
            Batch b = activeBatches.get(bIdx);
            // The flag is cleared even for empty batches, so they can be queued again next time.
            b.queued = false;
            int total = b.count;
            if (total == 0) {
                continue;
            }
            // Presorted only for whole quads, and never under shader packs.
            boolean presort = b.presort && (total & 3) == 0 && !ShaderPacks.active();
            // The batch is drawn back to front only when the type allows it, the vertex count is a
            // multiple of four so the 32-float quad stride lines up, and ShaderPacks.active() is
            // false. Such a batch is sent to the presorted copy of its type.
            class_4588 consumer = buffers.getBuffer(presort ? presorted(b.type) : b.type);
            float[] vertexData = b.vertexData;
            int[] colours = b.colours;
            int[] lights = b.lights;
            if (presort) {
                // order lists quad indices. Shifting one left by two gives the first vertex of
                // that quad, and o walks its eight-float records.
                int[] order = backToFront(vertexData, total >> 2);
                int quads = total >> 2;
                for (int k = 0; k < quads; k++) {
                    int i = order[k] << 2;
                    int end = i + 4;
                    for (int o = i * 8; i < end; i++, o += 8) {
                        consumer.method_23919(vertexData[o], vertexData[o + 1], vertexData[o + 2], colours[i], vertexData[o + 3], vertexData[o + 4],
                                overlayValue, lights[i], vertexData[o + 5], vertexData[o + 6], vertexData[o + 7]);
                    }
                }
            } else {
                for (int i = 0, o = 0; i < total; i++, o += 8) {
                    consumer.method_23919(vertexData[o], vertexData[o + 1], vertexData[o + 2], colours[i], vertexData[o + 3], vertexData[o + 4],
                            overlayValue, lights[i], vertexData[o + 5], vertexData[o + 6], vertexData[o + 7]);
                }
            }
            // The vertex count is reset but the arrays stay allocated for the next frame.
            b.count = 0;
        }
        activeBatches.clear();
        // Clearing the cached target makes the next use look the batch up again and queue it.
        outType = null;
        out = null;
    }

    /**
     * Read from KaguneQuality.current() in every begin.
     */
    private KaguneQuality quality = KaguneQuality.MEDIUM;
    /**
     * When false, vertex turns each shading normal toward the camera, so both faces of thin sheets
     * light alike. rigid always sets it false.
     */
    private boolean cull;
    private boolean toon;
    /**
     * Set for ukaku wing pieces. Such pieces store an upward normal, get at least FLAME_LIGHT
     * block light, cast no shadow and are shaded differently.
     */
    private boolean flame;
    /** Minimum block light for a flame kagune. */
    private static final int FLAME_LIGHT = 10;
    /**
     * Multiplies flame colour after shading.
     */
    private static final float FLAME_DIM = 1.0f;
    private static final float CRYSTAL_GLINT = 1.15f;
    /** Inside this distance the glowing edge pass of a wing is drawn. */
    private static final float EDGES_LIT = 24f;
    /**
     * Set in begin for non-shadow draws within EDGES_LIT. rigid draws the glowing edge pass only
     * when it is set.
     */
    private boolean edgesLit;
    /**
     * Set through deform and may be null. Every bending, growth, shatter and first-person hiding
     * step needs it.
     */
    private KakujaDeform deform;
    /**
     * Set by rig for the next vertex only. vertex and twin clear it, so each rig call applies to
     * one vertex.
     */
    private boolean rigNext;
    /**
     * Rig values read as fractions of 255 (rigWeight, rigFlex, rigGrow) or as a bone number.
     * rigBone stays set after rigNext clears, so the weapon-only hiding test keeps using the last
     * bone.
     */
    private int rigBone;
    private int rigWeight;
    private int rigFlex;
    private int rigGrow;
    /**
     * Scratch outputs for bone and chain transforms, reused for every vertex.
     */
    private final Vector3f bent = new Vector3f();
    private final Vector3f bentN = new Vector3f();

    /**
     * Selects the vertex path: rigid pieces go through placed, and limbs go through the ring
     * frames.
     */
    private boolean rigid;
    /**
     * Limb frames, eight floats each: position at 0 to 2, thickness at 3, up vector at 4 to 6 and
     * a blood value at 7. last is the index of the final frame.
     */
    private float[] frames;
    private int last;
    /**
     * Kept at 0.001 or more by limb, because where divides by it.
     */
    private float grown;
    /**
     * Vertices whose stage is above this one are hidden.
     */
    private int stage;
    private float tintR;
    private float tintG;
    private float tintB;
    private float glowR;
    private float glowG;
    private float glowB;
    /**
     * Pulse factor, 0.3 + 0.7 times glow[3], held to 0 to 1 in look. It scales vertex glow and
     * specular.
     */
    private float beat;

    /** Per-vertex scratch of the shared mesh being emitted: position, normal, colour, light, uv and hidden flag. */
    private float[] qp = new float[12288];
    /**
     * Slots are numbered in emit order by vertex and twin. qp and qn take three floats per slot,
     * and the other arrays take one. shared grows them to fit the mesh.
     */
    private float[] qn = new float[12288];
    private int[] qc = new int[4096];
    private int[] ql = new int[4096];
    private float[] qu = new float[4096];
    private float[] qv = new float[4096];
    private boolean[] qh = new boolean[4096];
    private int filled;

    private boolean hidden;

    /** Per-ring frame of a limb, sampled by normalised height and cached for the current draw. */
    private static final int RINGS = 256;
    /**
     * Ring cache stamp. A ring is up to date when its stamp equals drawn, and limb bumps drawn for
     * each draw. This avoids clearing the arrays between draws.
     */
    private final int[] ringDraw = new int[RINGS + 1];
    private int drawn;
    /**
     * Per-ring frame in limb space: centre, up, side and along take three floats each; thick and
     * blood one each; ringOut marks culled rings.
     */
    private final float[] centre = new float[(RINGS + 1) * 3];
    private final float[] up = new float[(RINGS + 1) * 3];
    private final float[] side = new float[(RINGS + 1) * 3];
    private final float[] along = new float[(RINGS + 1) * 3];
    private final float[] thick = new float[RINGS + 1];
    /**
     * Eighteen floats per ring from pose(i): the posed centre, the posed up and side scaled by
     * thickness, and then up, side and along through the normal matrix.
     */
    private final float[] ringPosed = new float[(RINGS + 1) * 18];
    private final Vector3f posedTmp = new Vector3f();
    private final float[] blood = new float[RINGS + 1];
    private final boolean[] ringOut = new boolean[RINGS + 1];

    /** First person only: rings whose bounding sphere lies outside the view frustum are skipped. */
    private boolean viewCull;
    /**
     * Bounding radius per unit of ring thickness (the mesh reach times 1.5), plus a margin of a
     * tenth of the limb's length plus 0.05.
     */
    private float cullReach;
    private float cullMargin;
    /**
     * Projection times model-view times pose, so ring centres in limb space go straight to clip
     * space.
     */
    private final Matrix4f clip = new Matrix4f();
    /**
     * Lengths of the five tested plane normals. The far plane is not tested.
     */
    private final float[] planeNorm = new float[5];
    /**
     * Count of rings skipped by the view cull, never reset here.
     */
    public static long ringsCulled;

    /**
     * Motion code from skin[3]. For limbs, above 0.5 selects the plume swing and below -0.5 the
     * swing that may be crystal. For rigid pieces, feather below -0.5 enables the feather sway.
     */
    private float plume;
    private float feather;
    /** Brightness floor from the surrounding light. */
    private float dark = 1.0F;

    /**
     * Static, so one strain level is shared by every instance. strainAt is the last check.
     * strainHold is the earliest time the level may drop, and it is set after either a rise or a
     * drop.
     */
    private static int strain;
    private static long strainAt;
    private static long strainHold;
    /**
     * Frame-rate band. Between 55 and 100 fps the level holds, so it does not swing back and forth
     * around one threshold.
     */
    private static final int STRAIN_LOW = 55;
    private static final int STRAIN_HIGH = 100;
    /**
     * Thirty seconds in nanoseconds.
     */
    private static final long STRAIN_HOLD = 30_000_000_000L;
    /**
     * True during a glow pass. vertex then writes a grey level at full-bright light in place of
     * the shaded colour.
     */
    private boolean glowing;
    /**
     * Matte models get no light from specular. Only their own glow raises their light.
     */
    private boolean matte;
    private boolean shadowPass;
    /**
     * Time taken from class_156.method_658() modulo 1,000,000 and divided by 50. It drives the
     * pulse and crystal flash waves.
     */
    private float glowTime;
    /**
     * Glow pass gain. limb sets it from glow[3], and the nishiki crack pass uses a fixed 1.5.
     */
    private float glowBeat;
    /** Set when the rigid piece's normal matrix is not a uniformly scaled rotation, so each normal must be normalised. */
    private boolean rigidNormalize;
    /**
     * Block and sky light packed once in begin. It is used when no glow raises the light.
     */
    private int packedLight;
    /**
     * First-person kakuja meshes above this many quads step to the next coarser level, but no
     * further than level 2.
     */
    private static final int FP_QUADS = 12000;

    /**
     * Raw light and overlay values from begin, kept for repacking and for flush.
     */
    private int block;
    private int sky;
    private int overlay;
    /**
     * Detail level from -1, the finest, to 4, the coarsest. Perf.levelVertices is indexed by level
     * + 1 because the level can be -1.
     */
    private int level;
    private boolean veins;
    /**
     * skinned: the model has a skin texture. ownUv: its meshes carry their own uv, which switches
     * vertex to the lit-skin shading path.
     */
    private boolean skinned;
    private boolean ownUv;

    /**
     * Flushes the previous batches before replacing buffers and the other fields. dark works out
     * as 0.68 + 0.32 * ((around - 0.35) / 0.65), held to 0..1. For example, around 0.675 gives
     * 0.84, full block light gives 1.0, and 0.35 or less gives 0.68.
     */
    KagunePlain begin(class_4587.class_4665 entry, class_4597 buffers, int block, int sky, int overlay, float distance, boolean shadow) {
        finish();
        pose.set(entry.method_23761());
        poseNormal.set(entry.method_23762());
        this.buffers = buffers;
        this.block = block;
        this.sky = sky;
        this.overlay = overlay;
        packedLight = class_765.method_23687(block, sky);
        class_638 world = class_310.method_1551().field_1687;
        float around = Math.max(block / 15f, (sky / 15f) * (world != null ? world.method_23783(1f) : 1f));
        dark = 0.68f + 0.32f * class_3532.method_15363((around - 0.35f) / 0.65f, 0f, 1f);

        quality = KaguneQuality.current();
        shadowPass = shadow;
        // Base level: 4 in shadow passes or from 11.5 away. The quality's near level inside 3.6
        // while spent is under budget. Otherwise the near level plus one, but at least 3. The
        // steps below may override it in order, so later rules win.
        level = shadow || distance >= MIDDLE
                ? 4 : distance < NEAR && spent < BUDGET
                ? quality.near : Math.max(quality.near + 1, 3);
        // Crowds and anything beyond 10.5 step one level coarser, capped at 4.
        if (KaguneGpu.crowd || distance > 10.5f) {
            level = Math.min(level + 1, 4);
        }
        // Hero draws replace everything above. ULTRA gets -1, and other qualities get their near
        // level.
        if (KaguneGpu.hero && !shadow) {
            level = quality == KaguneQuality.ULTRA ? -1 : quality.near;
            if (ShaderPacks.active()) {
                // Under shader packs, hero level -1 becomes 0 and level 0 becomes 1. Level 1 and
                // coarser stay as they are.
                level = Math.max(level, Math.min(level + 1, 1));
            }
        }
        // Kakuja: hero draws get 0 on ULTRA and 1 otherwise. Other draws are held to at least 2,
        // or 3 under shader packs beyond NEAR, or 4 in shadow.
        if (KaguneGpu.kakuja) {
            if (!shadow && KaguneGpu.hero) {
                level = quality == KaguneQuality.ULTRA ? 0 : 1;
            } else {
                level = Math.max(level, shadow ? 4 : (ShaderPacks.active() && distance > NEAR ? 3 : 2));
            }
        }
        if (!shadow && ShaderPacks.active()) {
            // Under shader packs, step down further while the frame rate strains.
            level = Math.min(4, level + strain());
            if (KaguneGpu.hero || (!KaguneGpu.crowd && distance < 2.6f)) {
                level = Math.min(level, 2);
            }
        }
        if (KaguneGpu.firstPerson && !shadow) {
            // First person is never drawn at level -1 or 0.
            level = Math.max(level, 1);
        }
        edgesLit = !shadow && distance < EDGES_LIT;
        // Veins need a non-shadow pass, quality above LOW, hero or within 6.5, crowd draws within
        // 4.5, and not first-person kakuja.
        veins = !shadow && (!KaguneGpu.firstPerson || !KaguneGpu.kakuja) && (KaguneGpu.hero || distance < VEINS) && quality != KaguneQuality.LOW
                && (!KaguneGpu.crowd || distance < 4.5f);
        return this;
    }

    /** Strain level 0-2, re-checked once a second: rises on low FPS, falls once high FPS holds; frozen while the player fights. */
    public static int strain() {
        // While there is no player, or the player's field_6012 is under 300, strain stays 0 and
        // the timer keeps restarting.
        long now = System.nanoTime();
        class_746 self = class_310.method_1551().field_1724;
        if (self == null || self.field_6012 < 100 * 3) {
            strain = 0;
            strainAt = now;
            return 0;
        }
        // Checks at most once a second. While fighting the check is skipped, so the level holds
        // rather than resetting.
        if (now - strainAt >= 1_000_000_000L && !fighting()) {
            strainAt = now;
            int fps = class_310.method_1551().method_47599();
            // A frame rate of 0 is ignored. For example, at 40 fps strain goes from 0 to 1 and a
            // thirty-second hold starts. A later 120 fps lowers it only after the hold has run
            // out, so any drop comes at least thirty seconds after the last change.
            if (fps > 0 && fps < STRAIN_LOW && strain < 2) {
                strain++;
                strainHold = now + STRAIN_HOLD;
            } else if (fps > STRAIN_HIGH && strain > 0 && now > strainHold) {
                strain--;
                strainHold = now + STRAIN_HOLD;
            }
        }
        return strain;
    }

    /**
     * Fighting means the local player's kagune visual has a motion other than NONE. With no
     * visual, the player is not fighting.
     */
    private static boolean fighting() {
        class_310 mc = class_310.method_1551();
        if (mc.field_1724 == null) {
            return false;
        }
        KaguneVisual own = ClientKagune.get(mc.field_1724.method_5628());
        return own != null && own.motion != KaguneMotion.NONE;
    }

    @Override
    public void deform(KakujaDeform deform) {
        this.deform = deform;
    }

    @Override
    public void rig(int bone, int weight, int flex, int grow) {
        // Stored for the next vertex only. See rigNext.
        rigNext = true;
        rigBone = bone;
        rigWeight = weight;
        rigFlex = flex;
        rigGrow = grow;
    }

    @Override
    public void pose(class_4587.class_4665 entry) {
        // Rings already sampled during the current limb draw keep the pose they were sampled with,
        // because where caches them per draw.
        pose.set(entry.method_23761());
        poseNormal.set(entry.method_23762());
    }

    private static final float SKIN_U = 0.9826923F;
    private static final float SKIN_U0 = 0.00096153846F;

    /**
     * Maps a height along the limb, held to 0 to 1, into the skin's u band starting at SKIN_U0.
     * For example, 0.5 gives 0.00096 + 0.49135 = 0.49231.
     */
    public static float skinU(float along) {
        return SKIN_U0 + class_3532.method_15363(along, 0f, 1f) * SKIN_U;
    }

    /** u used by skinned vertices that carry no ring position. */
    public static final float BARE_U = 0.99615383F;

    private static final float SKIN_V = 0.90909094F;
    private static final float SKIN_V0 = 0.045454547F;

    /**
     * Maps a ring index around of 1 to 255 into the skin's v band. Index 1 gives SKIN_V0 =
     * 0.04545, and 255 gives 0.95455. Only called with around above 0.
     */
    public static float skinV(int around) {
        return SKIN_V0 + (around - 1) / 254f * SKIN_V;
    }

    /**
     * Draws nothing when the mesh level is missing or the line has fewer than two frames, since
     * the ring spline needs a segment. cloth must pick the batch before shared emits. drawn is
     * bumped before setupViewCull and before any ring is sampled.
     */
    @Override
    public void limb(String model, LimbFrames line, float grown, int stage, float[] tint, float[] glow, float[] skin) {
        KaguneMesh.Lod lod = lod(model);
        if (lod == null || line.count < 2) {
            return;
        }
        rigid = false;
        matte = KaguneModels.isMatte(model);
        plume = skin[3];
        cloth(model);
        frames = line.data;
        last = line.count - 1;
        this.grown = Math.max(grown, 0.001f);
        drawn++;
        setupViewCull(lod, line);

        look(stage, tint, glow);
        toon = KaguneModels.isToon(model);
        flame = false;
        // Feathers, blades and cords are thin sheets and keep both faces lit.
        cull = !model.endsWith("_feather") && !model.endsWith("_blade") && !model.endsWith("_cord") && !model.startsWith("yamori_feathers_");
        long from = System.nanoTime();
        shared(lod);
        Perf.emitNanos += System.nanoTime() - from;

        // Only the base mesh is counted in the vertex totals. The vein pass below is not.
        Perf.vertices += lod.quadCount() * 4L;
        Perf.levelVertices[level + 1] += lod.quadCount() * 4L;
        // Vein glow pass over the same limb.
        class_2960 veins = this.veins && skinned ? KaguneGpu.glow(model) : null;
        KaguneMesh.Lod lit = veins != null ? KaguneGpu.lit(model, drawnAt) : null;
        if (lit != null) {
            glowing = true;
            // Same time base as the other glow passes. See glowTime.
            glowTime = class_156.method_658() % 1_000_000L / 50f;
            glowBeat = 0.75f + 0.6f * glow[3];
            use(class_1921.method_23026(veins));
            shared(lit);
            glowing = false;
        }
    }

    @Override
    public void rigid(String model, Matrix4f place, int stage, float[] tint, float[] glow, float[] skin) {
        // placed must be built before prepareRigidNormal reads placedNormal. cloth runs before the
        // shadow early return, so a wing in a shadow pass still queues a batch. flush skips it
        // because it stays empty.
        KaguneMesh.Lod lod = lod(model);
        if (lod == null) {
            return;
        }
        rigid = true;
        feather = skin[3];
        matte = KaguneModels.isMatte(model);
        cloth(model);
        placed.set(pose).mul(place);
        placed.normal(placedNormal);
        rigidNormalize = prepareRigidNormal();
        look(stage, tint, glow);
        cull = false;
        toon = KaguneModels.isToon(model);
        flame = KaguneModels.isUkakuWing(model);
        if (flame && shadowPass) {
            return; // wings cast no shadow
        }
        long from = System.nanoTime();
        shared(lod);
        // Base mesh first, then the shell crack pass, then the glowing edge pass. All three go to
        // their own batches.
        shell(model, lod);
        class_2960 edges = flame && edgesLit && skinned ? KaguneGpu.glow(model) : null;
        // Edge glow is skipped for models whose name contains _core. Under shader packs, a
        // pack-specific glow texture, when present, replaces the edge texture and uses the plain
        // mesh at the same level.
        KaguneMesh.Lod edged = edges != null && !model.contains("_core") ? KaguneGpu.lit(model, drawnAt) : null;
        class_2960 packGlow = edges != null && ShaderPacks.active() ? KaguneGpu.glowUnderPack(model) : null;
        if (packGlow != null) {
            edges = packGlow;
            edged = KaguneGpu.plain(model, drawnAt);
        }
        if (edged != null) {
            glowing = true;
            glowTime = class_156.method_658() % 1_000_000L / 50f;
            use(class_1921.method_23026(edges));
            shared(edged);
            glowing = false;
        }
        // Unlike limb, the timing here includes the glow passes.
        Perf.emitNanos += System.nanoTime() - from;
        Perf.vertices += lod.quadCount() * 4L;
        Perf.levelVertices[level + 1] += lod.quadCount() * 4L;
    }

    /** Glowing crack overlay on the nishiki kakuja shell. */
    private void shell(String model, KaguneMesh.Lod lod) {
        // Only for nishiki kakuja shells, with veins, a skin and no shatter.
        if (deform != null && veins && skinned && !(deform.shatter > 0f) && model.startsWith("kakuja_nishiki")) {
            class_2960 threads = null;
            KaguneMesh.Lod lit = null;
            // With a crack amount above zero, the crack texture is drawn over the same base mesh
            // at a fixed glow gain of 1.5.
            class_2960 crack = deform.crack > 0 ? KaguneGpu.crack(model, deform.crack) : null;
            glowing = true;
            glowTime = class_156.method_658() % 1_000_000L / 50f;
            if (lit != null) {
                glowBeat = 0.8f + 0.5f * deform.fresh;
                use(class_1921.method_23026(threads));
                shared(lit);
            }
            if (crack != null) {
                glowBeat = 1.5f;
                use(class_1921.method_23026(crack));
                shared(lod);
            }
            glowing = false;
        }
    }

    /** Shatter: each quad shrinks toward its centroid and is thrown along its normal plus a per-quad hashed offset, falling as it goes. */
    private void shard(int corner0, int corner1, int corner2, int corner3) {
        // t is the shatter progress. Position changes grow as t for the throw, t squared for the
        // fall and t cubed for the shrink.
        float t = deform.shatter;
        // Per-shard identity from the quad's uv position, stable across frames.
        int cu = class_3532.method_15375((qu[corner0] + qu[corner2]) * 0.5f * 26f);
        // The uv midpoint of corners 0 and 2, scaled by 26 and made integer, seeds the hash. A
        // shard keeps the same offsets every frame while its uv stays the same.
        int cv = class_3532.method_15375((qv[corner0] + qv[corner2]) * 0.5f * 26f);
        int h = (cu * 73856093) ^ (cv * 19349663);
        h ^= h >>> 13;
        h *= 1540483477;
        h ^= h >>> 15;
        // The low hash byte sets the throw strength, from 0.45 to 1.45 times 1.1t. The next three
        // bytes each give jitter of -0.6 to 0.6 added to the normal of corner 0. For example, at t
        // = 0.5 the throw is 0.2475 to 0.7975 and the fall is 0.375.
        float fly = t * 1.1f * (0.45f + (h & 0xff) / 255f);
        int q = corner0 * 3;
        float dx = (qn[q] + (((h >>> 8) & 0xff) / 127.5f - 1f) * 0.6f) * fly;
        float dy = (qn[q + 1] + (((h >>> 16) & 0xff) / 127.5f - 1f) * 0.6f) * fly - 1.5f * t * t; // shards fall
        float dz = (qn[q + 2] + (((h >>> 24) & 0xff) / 127.5f - 1f) * 0.6f) * fly;
        int qb = corner1 * 3;
        int qc2 = corner2 * 3;
        int qd = corner3 * 3;
        float mx = (qp[q] + qp[qb] + qp[qc2] + qp[qd]) * 0.25f;
        float my = (qp[q + 1] + qp[qb + 1] + qp[qc2 + 1] + qp[qd + 1]) * 0.25f;
        float mz = (qp[q + 2] + qp[qb + 2] + qp[qc2 + 2] + qp[qd + 2]) * 0.25f;
        // Fraction of the original size kept around the centroid. At t = 0.5 it is 0.875, and at t
        // = 1 the quad collapses to a point.
        float keep = 1f - t * t * t;
        shardCorner(corner0, mx, my, mz, keep, dx, dy, dz);
        shardCorner(corner1, mx, my, mz, keep, dx, dy, dz);
        shardCorner(corner2, mx, my, mz, keep, dx, dy, dz);
        shardCorner(corner3, mx, my, mz, keep, dx, dy, dz);
    }

    /**
     * Scales one corner about the centroid, adds the shared offset and writes it straight to the
     * batch with its unflipped normal.
     */
    private void shardCorner(int k, float mx, float my, float mz, float keep, float dx, float dy, float dz) {
        int base = k * 3;
        out.add(mx + (qp[base] - mx) * keep + dx, my + (qp[base + 1] - my) * keep + dy, mz + (qp[base + 2] - mz) * keep + dz,
                qc[k], qu[k], qv[k], ql[k], qn[base], qn[base + 1], qn[base + 2]);
    }

    /**
     * Grows the scratch arrays to the next power of two at or above the mesh's vertex count. For
     * example, 5000 vertices gives 8192 slots and 24576 floats for positions. Old contents are
     * dropped, which is fine because filled restarts at 0 before the mesh replays its vertices.
     */
    private void shared(KaguneMesh.Lod lod) {
        int count = lod.vertexCount();
        if (qc.length < count) {
            int size = Integer.highestOneBit(count - 1) << 1;
            qp = new float[size * 3];
            qn = new float[size * 3];
            qc = new int[size];
            ql = new int[size];
            qu = new float[size];
            qv = new float[size];
            qh = new boolean[size];
        }
        filled = 0;
        lod.emitShared(this);
    }

    /**
     * Returns true when the placed normal matrix is not a uniformly scaled orthogonal matrix; otherwise rescales it to unit length so
     * normals need no per-vertex normalising.
     */
    private boolean prepareRigidNormal() {
        // Squared lengths of the three rows. They must be nonzero and equal within 0.1 percent.
        float c0 = placedNormal.m00 * placedNormal.m00 + placedNormal.m01 * placedNormal.m01 + placedNormal.m02 * placedNormal.m02;
        float c1 = placedNormal.m10 * placedNormal.m10 + placedNormal.m11 * placedNormal.m11 + placedNormal.m12 * placedNormal.m12;
        float c2 = placedNormal.m20 * placedNormal.m20 + placedNormal.m21 * placedNormal.m21 + placedNormal.m22 * placedNormal.m22;
        if (c0 < 1.0e-8f || Math.abs(c0 - c1) > c0 * 1.0e-3f || Math.abs(c0 - c2) > c0 * 1.0e-3f) {
            return true;
        }
        // The rows must also be orthogonal within 0.1 percent of c0. For example, twice a rotation
        // gives c0 = c1 = c2 = 4 with zero dots, so the method returns false. A scale of (1, 2, 1)
        // gives c1 = 4 against c0 = 1, so it returns true.
        float d01 = placedNormal.m00 * placedNormal.m10 + placedNormal.m01 * placedNormal.m11 + placedNormal.m02 * placedNormal.m12;
        float d02 = placedNormal.m00 * placedNormal.m20 + placedNormal.m01 * placedNormal.m21 + placedNormal.m02 * placedNormal.m22;
        float d12 = placedNormal.m10 * placedNormal.m20 + placedNormal.m11 * placedNormal.m21 + placedNormal.m12 * placedNormal.m22;
        float tol = c0 * 1.0e-3f;
        if (Math.abs(d01) > tol || Math.abs(d02) > tol || Math.abs(d12) > tol) {
            return true;
        }
        placedNormal.scale(class_3532.method_48119(c0));
        return false;
    }

    @Override
    public void quad(int corner0, int corner1, int corner2, int corner3) {
        // One hidden corner drops the whole quad. The other corners still take their slots, so
        // indices stay aligned.
        if (qh[corner0] | qh[corner1] | qh[corner2] | qh[corner3]) {
            return;
        }
        // Shatter applies only to rigid pieces, and it replaces the normal quad copy.
        if (rigid && deform != null && deform.shatter > 0f) {
            shard(corner0, corner1, corner2, corner3);
            return;
        }
        // away reads the normals as stored, before the per-vertex camera flip. The flip keeps all
        // four corners of a quad facing the same way. Flame and shadow quads are never flipped.
        boolean flipN = !shadowPass && !flame && away(corner0, corner1, corner2, corner3);
        out.addQuad(qp, qc, qu, qv, ql, qn, corner0, corner1, corner2, corner3, flipN);
    }

    /** Adds a copy of an already emitted vertex, optionally with its own uv. */
    @Override
    public void twin(int slot, float u, float v) {
        // Copies the earlier slot's finished values into the next slot without deforming or
        // shading again. uv is taken from the arguments only for ownUv models. A pending rig is
        // dropped so it cannot reach the next real vertex.
        int o = filled * 3;
        int t = slot * 3;
        qp[o] = qp[t];
        qp[o + 1] = qp[t + 1];
        qp[o + 2] = qp[t + 2];
        qn[o] = qn[t];
        qn[o + 1] = qn[t + 1];
        qn[o + 2] = qn[t + 2];
        qc[filled] = qc[slot];
        ql[filled] = ql[slot];
        qh[filled] = qh[slot];
        qu[filled] = ownUv ? u : qu[slot];
        qv[filled] = ownUv ? v : qv[slot];
        rigNext = false;
        filled++;
    }

    /**
     * Writes one scratch slot straight to the current batch without a normal flip.
     */
    private void put(int k) {
        int q = k * 3;
        out.add(qp[q], qp[q + 1], qp[q + 2], qc[k], qu[k], qv[k], ql[k], qn[q], qn[q + 1], qn[q + 2]);
    }

    /**
     * Wing models with a skin use method_23576, and all others use method_23578 with the skin or
     * WHITE. The call to use routes all later quads to that batch.
     */
    private void cloth(String model) {
        class_2960 skin = KaguneGpu.skin(model);
        skinned = skin != null;
        ownUv = skinned && KaguneGpu.ownUv(model);
        boolean wing = skinned && KaguneModels.isUkakuWing(model);
        use(!wing ? class_1921.method_23578(skinned ? skin : WHITE) : class_1921.method_23576(skin));
    }

    /** When each model was first drawn; models draw coarse for a short while after that. */
    private static final Object2LongOpenHashMap<String> FIRST_DRAWN = new Object2LongOpenHashMap<>();
    /**
     * Models drawn for the first time stay coarse for two seconds. FIRST_DRAWN returns -1 for
     * unknown models because of the default set in the static block.
     */
    private static final long FIRST_COARSE_MS = 2000;

    /** Squared first-person distances below which rigid vertices are hidden. */
    private static final float FP_NEAR2 = 0.09f;
    /**
     * The squared radii correspond to 0.3, 0.17 for chained pieces, and 1.0 for the touka bone 13
     * check.
     */
    private static final float FP_NEAR2_CHAIN = 0.028900001F;
    private static final float FP_STING2 = 1.0f;
    /**
     * Level actually used by the last lod call. The glow passes fetch their meshes at it, so they
     * match the base mesh.
     */
    private int drawnAt;

    /**
     * The level starts from begin's level. For first-person kakuja it starts from 0 and steps
     * coarser while the next level exists with more than FP_QUADS quads. If levels 0 and 1 are
     * both too dense, it ends at 2 whatever level 2's size.
     */
    private KaguneMesh.Lod lod(String model) {
        int at = level;
        if (KaguneGpu.firstPerson && KaguneGpu.kakuja && !shadowPass) {
            // Start from the finest level and step down while the mesh is too dense for first person.
            for (at = 0; at < 2 && KaguneGpu.plain(model, at) != null && KaguneGpu.plain(model, at).quadCount() > FP_QUADS; at++) {
            }
        }
        // The first call for a model records the time. During the next two seconds the level only
        // moves coarser, up to maxCoarse, for as long as a coarser mesh exists.
        long now = class_156.method_658();
        long first = FIRST_DRAWN.getLong(model);
        if (first < 0L) {
            FIRST_DRAWN.put(model, now);
            first = now;
        }
        if (now - first < FIRST_COARSE_MS) {
            int maxCoarse = !shadowPass && KaguneModels.bareLast(model) ? 2 : 4;
            if (model.startsWith("kakuja_touka_") || model.startsWith("kakuja_ayato_") || model.startsWith("kakuja_kaneki_")) {
                maxCoarse = 1;
            }
            if (model.equals("nishiki_kagune")) {
                maxCoarse = 0;
            }
            for (; at < maxCoarse && KaguneGpu.plain(model, at + 1) != null; at++) {
            }
        }
        // The caps below run after the coarse window, so they win over it.
        if (!shadowPass && KaguneModels.bareLast(model) && (KaguneGpu.hero || level <= 3)) {
            at = Math.min(at, 3);
        }
        if (!shadowPass && KaguneModels.isUkakuWing(model) && level <= 2) {
            at = Math.min(at, 1);
            if (KaguneGpu.firstPerson) {
                at = Math.max(at, 1);
            }
        }
        if (!shadowPass && model.startsWith("kakuja_touka_") && level <= 2) {
            at = 0;
        }
        if (!shadowPass && model.startsWith("kakuja_kaneki_") && level <= 2) {
            // Kaneki and ayato kakuja at level 1 or finer always get the finest mesh. At level 2
            // they get at most level 1.
            at = level <= 1 ? 0 : Math.min(at, 1);
        }
        if (!shadowPass && model.startsWith("kakuja_ayato_") && level <= 2) {
            at = level <= 1 ? 0 : Math.min(at, 1);
        }
        drawnAt = at;
        KaguneMesh.Lod lod = KaguneGpu.plain(model, at);
        // Counts toward BUDGET by the overall level, not by at, and only for detailed draws.
        if (lod != null && level <= 2) {
            spent += lod.quadCount() * 4;
        }
        return lod;
    }

    /**
     * Restarts filled at 0, so every draw numbers its slots from zero.
     */
    private void look(int stage, float[] tint, float[] glow) {
        this.stage = stage;
        tintR = tint[0];
        tintG = tint[1];
        tintB = tint[2];
        glowR = glow[0];
        glowG = glow[1];
        glowB = glow[2];
        beat = class_3532.method_15363(0.3f + 0.7f * glow[3], 0f, 1f);
        filled = 0;
        hidden = false;
    }

    /** Deforms, poses and shades one vertex into the scratch arrays. */
    @Override
    public void vertex(float x, float y, float z, int red, int green, int blue, int open, float u, float v, int glow, int gloss, int vertexStage, int hard, float nx,
                       float ny, float nz, int around) {
        // painted: the skin's ring layout applies, either through the mesh's own uv or through a
        // ring index above 0.
        boolean painted = skinned && (ownUv || around > 0);
        // Non-painted skinned vertices share BARE_U. Unskinned ones sample the centre of WHITE.
        float tu = ownUv ? u : (painted ? skinU(z) : (skinned ? BARE_U : 0.5f));
        float tv = ownUv ? v : (painted ? skinV(around) : 0.5f);
        // A vertex is hidden when its stage is above the current stage. With a weaponOnly deform
        // it is also hidden when the last rig bone is under 11 or falls in either of the two
        // first-person hide ranges.
        qh[filled] = vertexStage > stage || (deform != null && deform.weaponOnly
                && (rigBone < 11 || (rigBone >= deform.fpHideLo && rigBone <= deform.fpHideHi)
                || (rigBone >= deform.fpHideLo2 && rigBone <= deform.fpHideHi2)));
        // Hidden weapon-only vertices skip all work but still use a slot, so the mesh's quad
        // indices still point to the right slots.
        if (qh[filled] && deform != null && deform.weaponOnly) {
            filled++;
            return;
        }
        // Bone-64 plates get an emergence direction in the xz plane. rigFlex 0 points to angle -π
        // and 255 to +π.
        boolean nishikiPlate = rigid && rigNext && rigBone == 64;
        float attachAngle = nishikiPlate ? (rigFlex / 255f) * ((float) Math.PI * 2f) - (float) Math.PI : 0f;
        float attachX = nishikiPlate ? class_3532.method_15362(attachAngle) : 0f;
        float attachY = 0f;
        float attachZ = nishikiPlate ? class_3532.method_15374(attachAngle) : 0f;
        float front = 0f;
        // Bends the finger tips about an x-axis through y 0.919, z -0.05. The bend eases in over y
        // 0.919 to 1.087 and fades out as x rises from 0.10 to 0.15. For example, fingers 1 at the
        // tip with x at or below 0.10 turns by -0.7 rad. Normals turn by the same angle.
        if (deform != null && deform.fingers != 0f && y > 0.919f) {
            float down = class_3532.method_15363((y - 0.919f) / 0.168f, 0f, 1f);
            float across = class_3532.method_15363((0.15f - x) / 0.05f, 0f, 1f);
            float angle = -deform.fingers * 0.7f * down * down * (3f - 2f * down) * across;
            float cosA = class_3532.method_15362(angle);
            float sinA = class_3532.method_15374(angle);
            float dy = y - 0.919f;
            float dz = z - -0.05f;
            y = 0.919f + dy * cosA + dz * sinA;
            z = -0.05f + dz * cosA - dy * sinA;
            float oldNy = ny;
            ny = oldNy * cosA + nz * sinA;
            nz = nz * cosA - oldNy * sinA;
        }
        // Elbow bend about y 0.36. The weight eases from y 0.29 up to 0.43, so vertices below 0.29
        // never move.
        if (deform != null && deform.elbow != 0f && y > 0.29000002F) {
            float w = class_3532.method_15363((y - 0.36f + 0.07f) / 0.14f, 0f, 1f);
            float angle = deform.elbow * w * w * (3f - 2f * w);
            float cosA = class_3532.method_15362(angle);
            float sinA = class_3532.method_15374(angle);
            float dy = y - 0.36f;
            float dz = z - 0f;
            y = 0.36f + dy * cosA + dz * sinA;
            z = 0f + dz * cosA - dy * sinA;
            float oldNy = ny;
            ny = oldNy * cosA + nz * sinA;
            nz = nz * cosA - oldNy * sinA;
        }
        // Knee bend about y 0.375, turning the opposite way from the elbow's formula. Weight-254
        // plates skip it because bone 1's matrix moves them below. Other plates use rigWeight /
        // 253 directly. The plate's emergence direction turns with the knee.
        if (deform != null && deform.knee != 0f && (!nishikiPlate || rigWeight != 254) && (nishikiPlate || y > 0.315f)) {
            float w = class_3532.method_15363((y - 0.375f + 0.06f) / 0.12f, 0f, 1f);
            float angle = deform.knee * (nishikiPlate ? rigWeight / 253f : w * w * (3f - 2f * w));
            float cosA = class_3532.method_15362(angle);
            float sinA = class_3532.method_15374(angle);
            float dy = y - 0.375f;
            float dz = z;
            y = 0.375f + dy * cosA - dz * sinA;
            z = dy * sinA + dz * cosA;
            float oldNy = ny;
            ny = oldNy * cosA - nz * sinA;
            nz = oldNy * sinA + nz * cosA;
            float oldAttachY = attachY;
            attachY = oldAttachY * cosA - attachZ * sinA;
            attachZ = oldAttachY * sinA + attachZ * cosA;
        }
        // The rig branches run only for the vertex right after a rig call.
        if (rigid && deform != null && rigNext) {
            if (nishikiPlate && rigWeight == 254 && deform.bones[1] != null) {
                Matrix4f anchor = deform.bones[1];
                anchor.transformPosition(x, y, z, bent);
                x = bent.x;
                y = bent.y;
                z = bent.z;
                anchor.transformDirection(nx, ny, nz, bentN);
                nx = bentN.x;
                ny = bentN.y;
                nz = bentN.z;
                // The plate's emergence direction rides the same anchor.
                anchor.transformDirection(attachX, attachY, attachZ, bentN);
                attachX = bentN.x;
                attachY = bentN.y;
                attachZ = bentN.z;
            } else if (rigBone == 7) {
                // Bone 7 is pushed out along its normal. The push is the flare plus a ripple
                // travelling along the grow rank, plus a fast shiver once shiver is above 0.01. It
                // is scaled by rigWeight / 255 and by 0.05.
                float stand = deform.flare + deform.ripple * (0.5f + 0.5f * class_3532.method_15374(deform.stride * 1.35f - rigGrow / 255f * 9f))
                        + (deform.shiver > 0.01f ? deform.shiver * 0.6f * (0.5f + 0.5f * class_3532.method_15374(deform.time * 47f - rigGrow / 255f * 16f)) : 0f);
                float lift = stand * rigWeight / 255f * 0.05f * class_3532.method_48119(nx * nx + ny * ny + nz * nz + 1.0e-12f);
                x += nx * lift;
                y += ny * lift;
                z += nz * lift;
            } else if (rigBone == 9 || rigBone == 10) {
                // Bones 9 and 10 slide apart along x, by up to 0.08125 times clawOpen at full
                // weight: 9 toward +x and 10 toward -x.
                float gap = deform.clawOpen * 0.08125f * rigWeight / 255f;
                x += rigBone == 9 ? gap : -gap;
            } else if (rigBone == 8) {
                // Claw opening: rotate about the hinge in the xy plane.
                float angle = -deform.clawOpen * 0.62f * rigWeight / 255f;
                // Bone 8 turns about a hinge at x 0.016125, y 0.607, by up to -0.62 rad times
                // clawOpen.
                float cosA = class_3532.method_15362(angle);
                float sinA = class_3532.method_15374(angle);
                float dx = x - 0.016125f;
                float dy = y - 0.607f;
                x = 0.016125f + dx * cosA - dy * sinA;
                y = 0.607f + dx * sinA + dy * cosA;
                float oldNx = nx;
                nx = oldNx * cosA - ny * sinA;
                ny = oldNx * sinA + ny * cosA;
            } else if (rigBone >= 11 && rigBone < 36) {
                // Chain bones: blend between the parent bone and this bone by the vertex weight.
                int bi = rigBone - 11;
                // Chain bones 11 to 35 use rizeBones 0 to 24. At full weight, which is 0.996 or
                // more, a bent touka chain handles bones 0 to 7 except 2, and the bone matrix
                // handles the rest. Lower weights blend the parent's result into this bone's.
                Matrix4f cur = deform.rizeBones[bi];
                if (cur != null) {
                    float w = rigWeight / 255f;
                    int pi = bi < deform.parents.length ? deform.parents[bi] : -1;
                    Matrix4f par = pi >= 0 ? deform.rizeBones[pi] : null;
                    ToukaChain.Pose chain = deform.touka;
                    if (w >= 0.996f && chain != null && chain.bent && bi < 8 && bi != 2) {
                        bent.set(x, y, z);
                        bentN.set(nx, ny, nz);
                        chain.bend(bi, bent, bentN);
                        x = bent.x;
                        y = bent.y;
                        z = bent.z;
                        // A chain-bent normal is rescaled to unit length, or set to zero if it has
                        // collapsed.
                        float nl = bentN.lengthSquared();
                        float k = nl > 1e-12f ? class_3532.method_48119(nl) : 0f;
                        nx = bentN.x * k;
                        ny = bentN.y * k;
                        nz = bentN.z * k;
                    } else if (w >= 0.996f) {
                        cur.transformPosition(x, y, z, bent);
                        cur.transformDirection(nx, ny, nz, bentN);
                        x = bent.x;
                        y = bent.y;
                        z = bent.z;
                        nx = bentN.x;
                        ny = bentN.y;
                        nz = bentN.z;
                        // Renormalised only when it is off by more than 0.1 percent, which saves
                        // the work when the matrix keeps lengths.
                        float nl = nx * nx + ny * ny + nz * nz;
                        if (nl > 1e-10f && Math.abs(nl - 1f) > 1e-3f) {
                            float k = class_3532.method_48119(nl);
                            nx *= k;
                            ny *= k;
                            nz *= k;
                        }
                    } else if (w > 0.004f || par != null) {
                        // With no parent matrix and no chain parent, the blend starts from the
                        // unposed vertex. A tiny weight with no parent leaves the vertex as it is.
                        float px = x;
                        float py = y;
                        float pz = z;
                        float nx0 = nx;
                        float ny0 = ny;
                        float nz0 = nz;
                        boolean chainPar = chain != null && chain.bent && pi >= 0 && pi < 8 && pi != 2;
                        boolean chainCur = chain != null && chain.bent && bi < 8 && bi != 2;
                        if (chainPar) {
                            bent.set(x, y, z);
                            bentN.set(nx, ny, nz);
                            chain.bend(pi, bent, bentN);
                            px = bent.x;
                            py = bent.y;
                            pz = bent.z;
                            nx0 = bentN.x;
                            ny0 = bentN.y;
                            nz0 = bentN.z;
                        } else if (par != null) {
                            par.transformPosition(x, y, z, bent);
                            par.transformDirection(nx, ny, nz, bentN);
                            px = bent.x;
                            py = bent.y;
                            pz = bent.z;
                            nx0 = bentN.x;
                            ny0 = bentN.y;
                            nz0 = bentN.z;
                        }
                        if (chainCur) {
                            bent.set(x, y, z);
                            bentN.set(nx, ny, nz);
                            chain.bend(bi, bent, bentN);
                        } else {
                            cur.transformPosition(x, y, z, bent);
                            cur.transformDirection(nx, ny, nz, bentN);
                        }
                        // Both results are blended linearly by the weight, and then the normal is
                        // renormalised.
                        x = px + (bent.x - px) * w;
                        y = py + (bent.y - py) * w;
                        z = pz + (bent.z - pz) * w;
                        nx = nx0 + (bentN.x - nx0) * w;
                        ny = ny0 + (bentN.y - ny0) * w;
                        nz = nz0 + (bentN.z - nz0) * w;
                        float nl = nx * nx + ny * ny + nz * nz;
                        if (nl > 1e-10f && Math.abs(nl - 1f) > 1e-3f) {
                            float k = class_3532.method_48119(nl);
                            nx *= k;
                            ny *= k;
                            nz *= k;
                        }
                    }
                }
            } else if (rigBone > 0 && rigBone < 7 && rigWeight > 0 && deform.bones[rigBone] != null) {
                // Bones 1 to 6 blend toward their matrix by the weight. Bone 4's weight is capped
                // at armCap.
                float w = rigWeight / 255f;
                if (rigBone == 4) {
                    w = Math.min(w, deform.armCap);
                }
                // A NaN lockY means no lock.
                if (deform.lockY == deform.lockY) {
                    // With a lock, the weight ramps from 0 at lockY to full 0.12 above it, so
                    // lower vertices stay put.
                    w *= class_3532.method_15363((y - deform.lockY) / 0.12f, 0f, 1f);
                }
                Matrix4f bone = deform.bones[rigBone];
                // For bone 3 the forearm bend is applied about the knee pivot before the bone
                // matrix.
                if (rigBone == 3 && deform.forearm != 0f && y > 0.315f) {
                    float eased = class_3532.method_15363((y - 0.375f + 0.06f) / 0.12f, 0f, 1f);
                    float angle = deform.forearm * eased * eased * (3f - 2f * eased);
                    float cosA = class_3532.method_15362(angle);
                    float sinA = class_3532.method_15374(angle);
                    float dy = y - 0.375f;
                    float dz = z;
                    y = 0.375f + dy * cosA - dz * sinA;
                    z = dy * sinA + dz * cosA;
                    float oldNy = ny;
                    ny = oldNy * cosA - nz * sinA;
                    nz = oldNy * sinA + nz * cosA;
                }
                bone.transformPosition(x, y, z, bent);
                bone.transformDirection(nx, ny, nz, bentN);
                x += (bent.x - x) * w;
                y += (bent.y - y) * w;
                z += (bent.z - z) * w;
                nx += (bentN.x - nx) * w;
                ny += (bentN.y - ny) * w;
                nz += (bentN.z - nz) * w;
            }
            // Growth: pieces emerge in order of their grow rank as progress advances.
            float local = class_3532.method_15363((deform.progress * (1f + deform.band) - rigGrow / 255f) / deform.band, 0f, 1f);
            // local runs from 0 to 1 as progress passes this piece's grow rank, stretched over
            // band. For example, with band 0.2, progress 0.5 and grow 128: (0.6 - 0.502) / 0.2 =
            // 0.49, so rise is 0.485. Pieces not yet reached are hidden.
            if (local <= 0f) {
                qh[filled] = true;
            }
            float flex = nishikiPlate ? 0f : rigFlex / 255f;
            float rise = local * local * (3f - 2f * local);
            // A piece starts sunk 0.09 along its normal and rises to the surface. Flexible parts,
            // with flex above 0.25 counting fully, also breathe.
            float push = -(1f - rise) * 0.09f + deform.breath * Math.min(1f, flex * 4f);
            float len = class_3532.method_48119(nx * nx + ny * ny + nz * nz + 1.0e-12f);
            // Flexible pieces trail the sway by flex squared times rise. Chained bones from 11 up
            // do not trail.
            float lag = deform.chained && rigBone >= 11 ? 0f : flex * flex * rise;
            // Plates emerge along their attach direction and other pieces along their normal.
            // Either is scaled by the length of that vector.
            float emergence = nishikiPlate ? class_3532.method_48119(attachX * attachX + attachY * attachY + attachZ * attachZ + 1.0e-12f) : len;
            x += (nishikiPlate ? attachX : nx) * emergence * push + deform.sway.x * lag * 1.45f;
            y += (nishikiPlate ? attachY : ny) * emergence * push + deform.sway.y * lag * 1.45f;
            z += (nishikiPlate ? attachZ : nz) * emergence * push + deform.sway.z * lag * 1.45f;
            // Fresh-growth factor, 1 - rise while growth is unfinished. Shading later tints toward
            // the front colour and lights by it.
            front = deform.progress < 1f ? 1f - rise : 0f;
        }
        rigNext = false;
        // Feather sway skips vertices whose blue byte is 230 or more. The red byte gives the
        // position along the feather, the green byte picks the table entry, and blue above 25
        // mirrors the x offsets.
        if (rigid && feather < -0.5f && blue < 230) {
            // Feather sway, weighted toward the tip.
            if (swayFor != feather) {
                // Rebuilt only when the feather code changes, which is at most once per piece per
                // frame.
                swayTable(feather);
            }
            float along = red / 255f;
            float shape = along * (0.35f + 0.65f * along);
            float sx = blue > 25 ? -1f : 1f;
            float bend = shape * swayBend[green & 0xff];
            float wob = shape * swayWob[green & 0xff];
            x += 0.117f * sx * bend + 0.850f * sx * wob;
            y += -0.176f * bend + 0.527f * wob;
            z += -0.977f * bend + 0.007f * wob;
        }
        if (rigid) {
            placed.transformPosition(x, y, z, pos);
            // In first person, hide pieces too close to the camera.
            if (KaguneGpu.firstPerson && !shadowPass && deform != null && (deform.touka != null || deform.weaponOnly)
                    && (pos.lengthSquared() < (deform.chained ? FP_NEAR2_CHAIN : FP_NEAR2) || (deform.touka != null && rigBone == 13 && pos.lengthSquared() < FP_STING2))) {
                // First-person pieces closer to the origin than the squared radius are hidden. For
                // touka, bone 13 is hidden within 1.0.
                qh[filled] = true;
            }
            // Normals are computed only outside shadow passes, or when shattering, because shard
            // reads them.
            if (!shadowPass || (deform != null && deform.shatter > 0f)) {
                placedNormal.transform(nx, ny, nz, normal);
                if (rigidNormalize) {
                    normal.normalize();
                }
                // With a deform, a normal pointing away from the origin side is flipped. This is a
                // dot test against the posed position.
                if (!shadowPass && deform != null && pos.x * normal.x + pos.y * normal.y + pos.z * normal.z > 0f) {
                    normal.negate();
                }
            }
        } else {
            // Only the height z picks the ring. A culled ring hides the vertex and uses its slot
            // without posing.
            int i = where(z);
            if (ringOut[i]) {
                qh[filled] = true;
                filled++;
                return;
            }
            if (!shadowPass && plume > 0.5f) {
                // Plume: the ring's outer part swings and spreads over time.
                float code = plume - 1f;
                // Code 1 + 8t + move: the integer part over 8 gives ticks and the fraction gives
                // move. For example, plume 41.25 gives code 40.25, ticks 5 and move 0.25.
                float ticks = (float) Math.floor(code) / 8f;
                float move = code - (float) Math.floor(code);
                float r = class_3532.method_15355(x * x + y * y);
                // Only the part of the cross-section between radius 0.28 and 0.75 moves, eased in.
                float free = class_3532.method_15363((r - 0.28f) / 0.47f, 0f, 1f);
                free = free * free * (3f - 2f * free);
                float ruffle = class_3532.method_15374(ticks * 0.21f - z * 18f + atan2(y, x) * 2f);
                float breath = class_3532.method_15374(ticks * 0.09f + z * 2f);
                float spread = 1f + free * (0.30f * blood[i] - 0.22f * move + (0.08f + 0.10f * move) * ruffle + 0.07f * breath);
                float swing = free * (0.10f + 0.12f * move) * class_3532.method_15374(ticks * 0.33f - z * 11f);
                float cs = class_3532.method_15362(swing);
                float sn = class_3532.method_15374(swing);
                float px = (x * cs - y * sn) * spread;
                y = (x * sn + y * cs) * spread;
                x = px;
                float qx = nx * cs - ny * sn;
                ny = nx * sn + ny * cs;
                nx = qx;
            } else if (!shadowPass && plume < -0.5f) {
                // Negative codes are 1 + the same encoding, with 524288 added to mark crystal.
                // Crystal swings less and faster, and its spread ignores blood and move.
                float code = -plume - 1f;
                boolean crystal = code >= 524_288f;
                if (crystal) {
                    code -= 524_288f;
                }
                float ticks = (float) Math.floor(code) / 8f;
                float move = code - (float) Math.floor(code);
                // The free part grows from height 0.12 to the tip, squared.
                float free = class_3532.method_15363((z - 0.12f) / 0.88f, 0f, 1f);
                free *= free;
                float swing;
                float spread;
                if (crystal) {
                    swing = free * (0.025f + 0.050f * move) * class_3532.method_15374(ticks * 1.7f - z * 23f);
                    spread = 1f + free * 0.04f * class_3532.method_15374(ticks * 2.3f + z * 31f);
                } else {
                    swing = free * (0.12f + 0.10f * move) * class_3532.method_15374(ticks * 0.55f - z * 9f);
                    spread = 1f + free * (0.10f * class_3532.method_15374(ticks * 0.9f - z * 15f) + 0.25f * blood[i] - 0.15f * move);
                }
                float cs = class_3532.method_15362(swing);
                float sn = class_3532.method_15374(swing);
                float px = (x * cs - y * sn) * spread;
                y = (x * sn + y * cs) * spread;
                x = px;
                float qx = nx * cs - ny * sn;
                ny = nx * sn + ny * cs;
                nx = qx;
            }
            float[] r = ringPosed;
            int o = i * 18;
            // x and y are cross-section coordinates in units of ring thickness, because the posed
            // up and side already carry the thickness.
            pos.set(r[o] + r[o + 3] * x + r[o + 6] * y, r[o + 1] + r[o + 4] * x + r[o + 7] * y, r[o + 2] + r[o + 5] * x + r[o + 8] * y);
            normal.set(
                    r[o + 9] * nx + r[o + 12] * ny + r[o + 15] * nz,
                    r[o + 10] * nx + r[o + 13] * ny + r[o + 16] * nz,
                    r[o + 11] * nx + r[o + 14] * ny + r[o + 17] * nz
            );
        }
        // Flame core vertices, with blue 230 or more, use a fixed upward normal, are not flipped
        // and get no crystal glow.
        boolean core = flame && blue >= 230;
        if (core) {
            normal.set(0f, 1f, 0f);
        }
        int o = filled * 3;
        qp[o] = pos.x;
        qp[o + 1] = pos.y;
        qp[o + 2] = pos.z;
        // Flame pieces store an upward normal so lighting stays flat.
        boolean flatLit = flame && !shadowPass;
        // Stored before the camera flip below, so away sees the mesh's own facing.
        qn[o] = flatLit ? 0f : normal.x;
        qn[o + 1] = flatLit ? 1f : normal.y;
        qn[o + 2] = flatLit ? 0f : normal.z;
        // Shade with the normal facing the camera.
        if (!core && !shadowPass && !cull && normal.x * pos.x + normal.y * pos.y + normal.z * pos.z > 0f) {
            // Cores and non-cull models keep their stored facing. Others turn their shading normal
            // toward the camera.
            normal.negate();
        }
        if (shadowPass) {
            // Shadow passes skip shading: the colour is -1, all bits set, with the packed light
            // and the uv.
            qc[filled] = -1;
            ql[filled] = packedLight;
            qu[filled] = tu;
            qv[filled] = tv;
            filled++;
            return;
        }
        if (glowing && flame) {
            // Glowing flame vertices get a grey level of the larger of dark and ignite, at light
            // 0x00F000F0.
            int w = class_3532.method_15340((int) (Math.max(dark, ignite) * 255f), 0, 255);
            qc[filled] = 0xFF000000 | (w << 16) | (w << 8) | w;
            ql[filled] = 0x00F000F0;
            qu[filled] = tu;
            qv[filled] = tv;
            filled++;
            return;
        }
        // Set when the deform has rizeBones. It narrows the shading ranges and sets the wet
        // highlight apart.
        boolean rizeKakuja = deform != null && deform.rizeBones[0] != null;
        // open darkens crevices. For example, open 128 gives 0.94 for a painted vertex and 0.751
        // for an unpainted one.
        float shade = painted ? (rizeKakuja ? 0.94f + 0.06f * (open / 255f) : 0.88f + 0.12f * (open / 255f)) : 0.5f + 0.5f * open / 255f;
        // Only unpainted vertices glow by their glow byte, pulsed by beat.
        float lit = painted ? 0f : (glow / 255f * beat);
        // Rim favours upward and sideways normals. Cubing it keeps the specular narrow.
        float rim = Math.max(0f, normal.y * 0.62f + Math.abs(normal.z) * 0.52f + Math.abs(normal.x) * 0.25f);
        float spec = rim * rim * rim * (0.35f + 0.65f * (gloss / 255f)) * (0.28f + 0.18f * beat);
        float toneR = 1f;
        float toneG = 1f;
        float toneB = 1f;
        float wet = 0f;
        float litLift = 0f;
        if (ownUv) {
            // Diffuse and specular from a light above and toward the viewer.
            float d = class_3532.method_48119(pos.x * pos.x + pos.y * pos.y + pos.z * pos.z + 1.0e-6f);
            // The view direction is the negated position, made unit length. The light is 0.55 view
            // plus 0.85 up, and its squared length is 0.3025 + 0.935 vy + 0.7225 = 1.025 + 0.935
            // vy, which LIGHT_INV tabulates.
            float vx = -pos.x * d;
            float vy = -pos.y * d;
            float vz = -pos.z * d;
            float lx = vx * 0.55f;
            float ly = vy * 0.55f + 0.85f;
            float lz = vz * 0.55f;
            float li = lightInv(vy);
            lx *= li;
            ly *= li;
            lz *= li;
            float ndl = normal.x * lx + normal.y * ly + normal.z * lz;
            float baseTone = flame ? 0.85f : (rizeKakuja ? 0.78f : 0.6f);
            // Diffuse from ndl -0.35, which gives baseTone, to 1, which gives full tone. Flame and
            // rize raise the floor.
            float tone = baseTone + (1f - baseTone) * class_3532.method_15363((ndl + 0.35f) / 1.35f, 0f, 1f);
            toneR = tone;
            toneG = tone;
            toneB = tone;
            if (flame) {
                // Flame replaces the diffuse with a warm fresnel edge and cancels the open
                // darkening.
                float facing = Math.abs(normal.x * vx + normal.y * vy + normal.z * vz);
                float fres = 1f - facing;
                fres *= fres;
                toneR = 1f + 0.08f * fres;
                toneG = 1f + 0.03f * fres;
                toneB = 1f + 0.02f * fres;
                shade = 1f;
            }
            // Half vector between light and view. The squarings give ndh to the 16th and 64th
            // powers.
            float hx = lx + vx;
            float hy = ly + vy;
            float hz = lz + vz;
            float hi = class_3532.method_48119(hx * hx + hy * hy + hz * hz + 1.0e-6f);
            float ndh = Math.max(0f, (normal.x * hx + normal.y * hy + normal.z * hz) * hi);
            float p16 = ndh * ndh;
            p16 *= p16;
            p16 *= p16;
            p16 *= p16;
            float p64 = p16 * p16;
            p64 *= p64;
            float shine = gloss / 255f;
            if (rizeKakuja) {
                // Rize kakuja get the wet highlight only when gloss is above 0.55, at the 64th
                // power.
                wet = shine > 0.55f ? p64 * (shine - 0.55f) * 1.15f * (0.9f + 0.1f * beat) : 0f;
            } else {
                wet = class_3532.method_16439(shine, p16, p64) * (0.25f + 0.75f * shine) * (0.9f + 0.1f * beat);
            }
            if (flame) {
                wet *= 1.15f;
            }
            // The lit-skin path gives no rim specular. So spec adds no colour or light below.
            spec = 0f;
        } else if (toon) {
            // Toon shading: banded diffuse with a darkened silhouette edge.
            float d = class_3532.method_48119(pos.x * pos.x + pos.y * pos.y + pos.z * pos.z + 1.0e-6f);
            // Same view and light as above, but ndl is scaled by lightInv instead of normalising
            // the light.
            float vx = -pos.x * d;
            float vy = -pos.y * d;
            float vz = -pos.z * d;
            float lx = vx * 0.55f;
            float ly = vy * 0.55f + 0.85f;
            float lz = vz * 0.55f;
            float li = lightInv(vy);
            float ndl = (normal.x * lx + normal.y * ly + normal.z * lz) * li;
            float facing = normal.x * vx + normal.y * vy + normal.z * vz;
            // Two bands around ndl 0 and a half band near 0.44. The edge darkens by up to half as
            // facing drops below 0.32.
            float band = smoothstep(-0.08f, 0.04f, ndl);
            float edge = 1f - smoothstep(0.1f, 0.32f, facing);
            float k = 1f - 0.5f * edge;
            if (flame) {
                float hot = 1f + 0.12f * edge;
                toneR = class_3532.method_16439(band, 0.82f, 1f) * hot;
                toneG = class_3532.method_16439(band, 0.74f, 1f) * hot;
                toneB = class_3532.method_16439(band, 0.78f, 1f);
            } else {
                float half = smoothstep(0.38f, 0.50f, ndl);
                toneR = class_3532.method_16439(band, 0.46f, class_3532.method_16439(half, 0.78f, 1f)) * k;
                toneG = class_3532.method_16439(band, 0.36f, class_3532.method_16439(half, 0.72f, 1f)) * k;
                toneB = class_3532.method_16439(band, 0.48f, class_3532.method_16439(half, 0.78f, 1f)) * k;
            }
            shade = 1f;
            spec = 0f;
        }
        // Only with a deform does the vertex's own glow push tone and shade toward 1.
        float selfLit = deform != null ? lit : 0f;
        float effToneR = class_3532.method_16439(selfLit, toneR, 1f);
        float effToneG = class_3532.method_16439(selfLit, toneG, 1f);
        float effToneB = class_3532.method_16439(selfLit, toneB, 1f);
        float effShade = class_3532.method_16439(selfLit, shade, 1f);
        // With a deform, the mix toward the glow colour is 10 percent of lit or 30 percent of
        // fresh. Without one it is 85 percent of lit.
        float glowMix = deform != null ? Math.max(lit * 0.1f, deform.fresh * 0.3f) : lit * 0.85f;
        // Painted vertices take colour from the texture, so only tone, tint and shade apply.
        // Unpainted ones multiply in their vertex colour bytes.
        float r = class_3532.method_16439(glowMix, (painted ? effToneR : red / 255f * effToneR) * tintR * effShade, glowR);
        float g = class_3532.method_16439(glowMix, (painted ? effToneG : green / 255f * effToneG) * tintG * effShade, glowG);
        float b = class_3532.method_16439(glowMix, (painted ? effToneB : blue / 255f * effToneB) * tintB * effShade, glowB);
        if (spec > 0.01f) {
            // The highlight colour leans toward the glow colour, and the blend uses at most 55
            // percent of spec.
            float hiR = Math.min(1f, glowR * 0.85f + 0.15f);
            float hiG = Math.min(1f, glowG * 0.85f + 0.15f);
            float hiB = Math.min(1f, glowB * 0.85f + 0.15f);
            r = class_3532.method_16439(spec * 0.55f, r, hiR);
            g = class_3532.method_16439(spec * 0.55f, g, hiG);
            b = class_3532.method_16439(spec * 0.55f, b, hiB);
        }
        if (litLift > 0f) {
            float eyeWarm = 0.86f;
            r = class_3532.method_16439(litLift, r, 1f);
            g = class_3532.method_16439(litLift, g, eyeWarm);
            b = class_3532.method_16439(litLift, b, 0.88f);
        }
        if (wet > 0.01f) {
            // Wet adds on top of the colour and is limited to 1. Flame adds less green and blue.
            r = Math.min(1f, r + wet * 0.8f);
            g = Math.min(1f, g + wet * (flame ? 0.5f : 0.85f));
            b = Math.min(1f, b + wet * (flame ? 0.45f : 0.9f));
        }
        if (front > 0f) {
            float hot = front * 0.9f;
            r = class_3532.method_16439(hot, r, deform.frontR);
            g = class_3532.method_16439(hot, g, deform.frontG);
            b = class_3532.method_16439(hot, b, deform.frontB);
            lit = Math.max(lit, front);
        }
        if (flame) {
            r *= FLAME_DIM;
            g *= FLAME_DIM;
            b *= FLAME_DIM;
            // ignite pulls flame toward red, by at most 45 percent.
            if (ignite > 0f) {
                float h = ignite * 0.45f;
                r = class_3532.method_16439(h, r, 1f);
                g = class_3532.method_16439(h, g, 0.16f);
                b = class_3532.method_16439(h, b, 0.20f);
            }
        }
        if (core) {
            r *= 0.88f;
            g *= 0.88f;
            b *= 0.88f;
        }
        // Packed as opaque ARGB with each channel held to 0 to 255.
        qc[filled] = 0xFF000000 | (class_3532.method_15340((int) (r * 255f), 0, 255) << 16) | (class_3532.method_15340((int) (g * 255f), 0, 255) << 8)
                | class_3532.method_15340((int) (b * 255f), 0, 255);
        // Own glow or specular raises the block light. For example, lit 0.4 gives round(6) = 6,
        // and the packed light stays as it is when the ambient block light is already 6 or more.
        // Matte vertices with no lit get 0.
        int glowBlock = matte && lit <= 0f ? 0 : Math.round(15f * Math.max(lit, matte ? 0f : spec * 1.35f));
        ql[filled] = flame
                ? class_765.method_23687(Math.max(block, FLAME_LIGHT), sky) : glowBlock <= block
                ? packedLight : class_765.method_23687(glowBlock, sky);
        if (glowing) {
            // Pulse runs from 0.46 to 1 and travels up the height z over time.
            float pulse = 0.46f + 0.54f * Math.max(0f, class_3532.method_15374(class_3532.method_15363(z, 0f, 1f) * 8f - glowTime * 0.18f));
            // In the glow pass, painted vertices get the pulse plus specular times glowBeat, up to
            // 1, at full-bright light. Unpainted ones get 0.
            float wave = flame ? crystalLight(red, green, blue)
                    : painted ? Math.min(1f, (pulse + spec * 0.85f) * glowBeat) : 0f;
            int w = class_3532.method_15340((int) (wave * 255f), 0, 255);
            qc[filled] = 0xFF000000 | (w << 16) | (w << 8) | w;
            ql[filled] = 0x00F000F0;
        }
        qu[filled] = tu;
        qv[filled] = tv;
        filled++;
    }

    /** Feather sway offsets per green-byte index, rebuilt when the feather code changes. */
    private final float[] swayBend = new float[256];
    /**
     * NaN at first, so the first comparison in vertex always triggers a build.
     */
    private final float[] swayWob = new float[256];
    private float swayFor = Float.NaN;

    /**
     * Decodes the feather code like the limb plume code. amp runs from 0.075 to 0.175 with move,
     * and the bend sags by 0.10 * move times a stiffness of 0.75 to 1 from the green index.
     */
    private void swayTable(float feather) {
        swayFor = feather;
        float code = -feather - 1f;
        float ticks = (float) Math.floor(code) / 8f;
        float move = code - (float) Math.floor(code);
        float amp = 0.075f + 0.10f * move;
        for (int k = 0; k < 256; k++) {
            float g = k / 255f;
            float seed = g * 6.2832f;
            float stiff = 0.75f + 0.25f * frac(g * 3.7f);
            swayBend[k] = amp * class_3532.method_15374(ticks * 0.16f - seed) - 0.10f * move * stiff;
            swayWob[k] = amp * 0.35f * class_3532.method_15374(ticks * 0.11f - seed * 0.8f + 1.3f);
        }
    }

    /** Crystal flash and glint per green-byte index, rebuilt when the glow time changes. */
    private final float[] flashOf = new float[256];
    /**
     * NaN at first, so the first crystal vertex builds the tables.
     */
    private final float[] glintOf = new float[256];
    private float phaseFor = Float.NaN;
    /**
     * Package-visible boost read by flame shading and crystalLight.
     */
    static float ignite;
    private static final float[] LIGHT_INV;

    static {
        // Makes missing models read as -1, which lod treats as never drawn.
        FIRST_DRAWN.defaultReturnValue(-1L);
        // 1025 samples for vy from -1 to 1 in steps of 1/512, plus one more so lightInv can read i
        // + 1 at vy = 1. For example, vy -1 gives 1 / sqrt(0.09) = 3.333, and vy 1 gives 0.714.
        LIGHT_INV = new float[1026];
        for (int i = 0; i < LIGHT_INV.length; i++) {
            float vy = Math.min(1f, -1f + i / 512f);
            LIGHT_INV[i] = (float) (1.0 / Math.sqrt(1.025 + 0.935 * vy));
        }
    }

    /**
     * Rebuilt once for each new glowTime, so all vertices in a frame share one flash phase for
     * each green index.
     */
    private void phaseTable() {
        phaseFor = glowTime;
        for (int k = 0; k < 256; k++) {
            // The positive half of a sine raised to the 8th power, so flashes are short.
            float flash = Math.max(0f, class_3532.method_15374(glowTime * 0.11f + k * 0.173f));
            flash *= flash;
            flash *= flash;
            flashOf[k] = flash * flash;
            glintOf[k] = 0.7f + 0.3f * class_3532.method_15374(glowTime * 0.09f + k * 0.173f);
        }
    }

    /** Glow brightness of a crystal vertex: brighter toward the tips, with a flash and the ignite boost. */
    private float crystalLight(int red, int green, int blue) {
        // Cores give no crystal glow. Otherwise the glow is 0.1 plus 0.9 times the squared tip,
        // plus the flash at the tip, plus ignite, capped at 1.
        if (blue >= 230) {
            return 0f;
        }
        float tip = tipOf(blue);
        tip *= tip;
        if (phaseFor != glowTime) {
            phaseTable();
        }
        float flash = flashOf[green & 0xff];
        return Math.min(1f, 0.1f + 0.9f * tip + 0.5f * flash * tip + ignite * (0.7f + 0.3f * tip));
    }

    /**
     * Blue values above 25 are shifted down by 64, so both ranges ramp over 25 steps. For example,
     * blue 10 gives 0.4 and blue 89 gives 1.
     */
    private static float tipOf(int blue) {
        return class_3532.method_15363((blue > 25 ? blue - 64 : blue) / 25f, 0f, 1f);
    }

    /** Fast polynomial approximation of atan2. */
    private static float atan2(float y, float x) {
        // Reduces to a ratio of at most 1, applies a polynomial, then reflects by octant and sign.
        // For example, x 0 and y 1 gives a 0 and returns π/2. The floor on the divisor makes (0,
        // 0) return 0.
        float ax = Math.abs(x);
        float ay = Math.abs(y);
        float a = Math.min(ax, ay) / Math.max(Math.max(ax, ay), 1.0e-12f);
        float s = a * a;
        float r = ((-0.046496473F * s + 0.15931422F) * s - 0.32762277F) * s * a + a;
        if (ay > ax) {
            r = 1.5707964F - r;
        }
        if (x < 0f) {
            r = 3.1415927F - r;
        }
        return y < 0f ? -r : r;
    }

    /**
     * a and b must differ. The eased result goes from 0 at a to 1 at b.
     */
    private static float smoothstep(float a, float b, float x) {
        float t = class_3532.method_15363((x - a) / (b - a), 0f, 1f);
        return t * t * (3f - 2f * t);
    }

    /** True when the quad's summed normal points away from the camera. */
    private boolean away(int corner0, int corner1, int corner2, int corner3) {
        // The sums are four times the centroid and the summed normal. The factor does not change
        // the sign of the dot.
        corner0 *= 3;
        corner1 *= 3;
        corner2 *= 3;
        corner3 *= 3;
        float cx = qp[corner0] + qp[corner1] + qp[corner2] + qp[corner3];
        float cy = qp[corner0 + 1] + qp[corner1 + 1] + qp[corner2 + 1] + qp[corner3 + 1];
        float cz = qp[corner0 + 2] + qp[corner1 + 2] + qp[corner2 + 2] + qp[corner3 + 2];
        float nx = qn[corner0] + qn[corner1] + qn[corner2] + qn[corner3];
        float ny = qn[corner0 + 1] + qn[corner1 + 1] + qn[corner2 + 1] + qn[corner3 + 1];
        float nz = qn[corner0 + 2] + qn[corner1 + 2] + qn[corner2 + 2] + qn[corner3 + 2];
        return cx * nx + cy * ny + cz * nz > 0f;
    }

    /** Prepares the clip matrix, ring radius and plane lengths for the first-person ring cull. */
    private void setupViewCull(KaguneMesh.Lod lod, LimbFrames line) {
        // Only in first person outside shadow passes. The clip matrix includes pose as it is now,
        // so a later pose call does not move the cull.
        viewCull = KaguneGpu.firstPerson && !shadowPass;
        if (!viewCull) {
            return;
        }
        clip.set(RenderSystem.getProjectionMatrix()).mul(RenderSystem.getModelViewMatrix()).mul(pose);
        // Polyline length of the frame positions. It scales the margin, so longer limbs cull less
        // tightly.
        float length = 0f;
        float[] d = line.data;
        for (int k = 1; k < line.count; k++) {
            float dx = d[k * 8] - d[k * 8 - 8];
            float dy = d[k * 8 + 1] - d[k * 8 - 7];
            float dz = d[k * 8 + 2] - d[k * 8 - 6];
            length += class_3532.method_15355(dx * dx + dy * dy + dz * dz);
        }
        cullReach = lod.reach() * 1.5f;
        cullMargin = 0.10f * length + 0.05f;
        // Each plane is row 3 plus or minus one row of the clip matrix. Its normal length is
        // stored rather than normalising the plane, and outOfView scales the radius by it.
        planeNorm[0] = norm(clip.m03() + clip.m00(), clip.m13() + clip.m10(), clip.m23() + clip.m20()); // left
        planeNorm[1] = norm(clip.m03() - clip.m00(), clip.m13() - clip.m10(), clip.m23() - clip.m20()); // right
        planeNorm[2] = norm(clip.m03() + clip.m01(), clip.m13() + clip.m11(), clip.m23() + clip.m21()); // bottom
        planeNorm[3] = norm(clip.m03() - clip.m01(), clip.m13() - clip.m11(), clip.m23() - clip.m21()); // top
        planeNorm[4] = norm(clip.m03() + clip.m02(), clip.m13() + clip.m12(), clip.m23() + clip.m22()); // near
    }

    private static float norm(float x, float y, float z) {
        return class_3532.method_15355(x * x + y * y + z * z);
    }

    /**
     * Treats ring i as a sphere of reach times thickness plus margin. It is out when its centre
     * lies beyond that radius behind any of the five planes. A ring of zero thickness still keeps
     * the margin.
     */
    private boolean outOfView(int i) {
        int base = i * 3;
        float x = centre[base];
        float y = centre[base + 1];
        float z = centre[base + 2];
        float r = cullReach * thick[i] + cullMargin;
        Matrix4f m = clip;
        float cx = m.m00() * x + m.m10() * y + m.m20() * z + m.m30();
        float cy = m.m01() * x + m.m11() * y + m.m21() * z + m.m31();
        float cz = m.m02() * x + m.m12() * y + m.m22() * z + m.m32();
        float cw = m.m03() * x + m.m13() * y + m.m23() * z + m.m33();
        return cw + cx < -r * planeNorm[0] || cw - cx < -r * planeNorm[1]
                || cw + cy < -r * planeNorm[2] || cw - cy < -r * planeNorm[3]
                || cw + cz < -r * planeNorm[4];
    }

    /** Ring index for a height along the limb, sampling the ring's frame from the line on first use this draw. */
    private int where(float z) {
        // Rounds the height to a ring from 0 to 256. For example, z = 0.5 gives ring 128.
        int i = class_3532.method_15340((int) (z * RINGS + 0.5f), 0, RINGS);
        if (ringDraw[i] == drawn) {
            return i;
        }
        ringDraw[i] = drawn;
        // Spreads the grown part over the last portion of the heights. For example, with grown
        // 0.5, ring 192 gives t = 0.5. Rings below 1 - grown get a negative t and fade out by t =
        // -0.04.
        float t = (i / (float) RINGS - (1f - grown)) / grown;
        // Rings fade in at the growing tip and swell into a bud while the limb is still growing.
        float shown = class_3532.method_15363((t + 0.04f) / 0.04f, 0f, 1f);
        shown = shown * shown * (3f - 2f * shown);
        float bud = 1f - class_3532.method_15363(t / 0.22f, 0f, 1f);
        shown *= 1f - 0.55f * bud * bud * (3f - 2f * bud) * (1f - class_3532.method_15363((grown - 0.85f) / 0.15f, 0f, 1f));
        // Position along the frames. The segment start is kept below last, and the outer
        // neighbours are clamped at both ends for the spline.
        float x = class_3532.method_15363(t, 0f, 1f) * last;
        int i1 = Math.min((int) x, last - 1);
        float fraction = x - i1;
        int o0 = Math.max(i1 - 1, 0) * 8;
        int o1 = i1 * 8;
        int o2 = (i1 + 1) * 8;
        int o3 = Math.min(i1 + 2, last) * 8;
        float[] f = frames;
        int base = i * 3;
        {
            float fractionSq = fraction * fraction;
            float fractionCube = fractionSq * fraction;
            // Catmull-Rom centre and tangent, one axis at a time.
            float p0 = f[o0];
            // Catmull-Rom through frames o0 to o3: the centre at fraction and its tangent, up to a
            // factor that the normalisation drops.
            float p1 = f[o1];
            float p2 = f[o2];
            float p3 = f[o3];
            float cubicA = 2f * p0 - 5f * p1 + 4f * p2 - p3;
            float cubicB = 3f * p1 - p0 - 3f * p2 + p3;
            centre[base] = 0.5f * (2f * p1 + (p2 - p0) * fraction + cubicA * fractionSq + cubicB * fractionCube);
            float tx = p2 - p0 + 2f * cubicA * fraction + 3f * cubicB * fractionSq;
            p0 = f[o0 + 1];
            p1 = f[o1 + 1];
            p2 = f[o2 + 1];
            p3 = f[o3 + 1];
            cubicA = 2f * p0 - 5f * p1 + 4f * p2 - p3;
            cubicB = 3f * p1 - p0 - 3f * p2 + p3;
            centre[base + 1] = 0.5f * (2f * p1 + (p2 - p0) * fraction + cubicA * fractionSq + cubicB * fractionCube);
            float ty = p2 - p0 + 2f * cubicA * fraction + 3f * cubicB * fractionSq;
            p0 = f[o0 + 2];
            p1 = f[o1 + 2];
            p2 = f[o2 + 2];
            p3 = f[o3 + 2];
            cubicA = 2f * p0 - 5f * p1 + 4f * p2 - p3;
            cubicB = 3f * p1 - p0 - 3f * p2 + p3;
            centre[base + 2] = 0.5f * (2f * p1 + (p2 - p0) * fraction + cubicA * fractionSq + cubicB * fractionCube);
            float tz = p2 - p0 + 2f * cubicA * fraction + 3f * cubicB * fractionSq;
            float length = class_3532.method_15355(tx * tx + ty * ty + tz * tz);
            if (length < 1.0e-6f) {
                tx = 0f;
                ty = 0f;
                tz = 1f;
            } else {
                float inv = 1f / length;
                tx *= inv;
                ty *= inv;
                tz *= inv;
            }
            // Up is interpolated and then made orthogonal to the tangent. A degenerate tangent
            // falls back to +z and a degenerate up to +x.
            float ux = class_3532.method_16439(fraction, f[o1 + 4], f[o2 + 4]);
            float uy = class_3532.method_16439(fraction, f[o1 + 5], f[o2 + 5]);
            float uz = class_3532.method_16439(fraction, f[o1 + 6], f[o2 + 6]);
            float dot = ux * tx + uy * ty + uz * tz;
            ux -= tx * dot;
            uy -= ty * dot;
            uz -= tz * dot;
            length = class_3532.method_15355(ux * ux + uy * uy + uz * uz);
            if (length < 1.0e-6f) {
                ux = 1f;
                uy = 0f;
                uz = 0f;
            } else {
                float inv = 1f / length;
                ux *= inv;
                uy *= inv;
                uz *= inv;
            }
            along[base] = tx;
            along[base + 1] = ty;
            along[base + 2] = tz;
            up[base] = ux;
            up[base + 1] = uy;
            up[base + 2] = uz;
            // side is along crossed with up, completing the frame.
            side[base] = ty * uz - tz * uy;
            side[base + 1] = tz * ux - tx * uz;
            side[base + 2] = tx * uy - ty * ux;
            // Thickness from frame slot 3, scaled by the grow fade. Blood from slot 7 is zeroed
            // for shadow passes.
            thick[i] = class_3532.method_16439(fraction, f[o1 + 3], f[o2 + 3]) * shown;
            blood[i] = shadowPass ? 0f : class_3532.method_16439(fraction, f[o1 + 7], f[o2 + 7]);
            // Culled rings are not posed, and vertex hides any vertex on them.
            ringOut[i] = viewCull && outOfView(i);
            if (ringOut[i]) {
                ringsCulled++;
            } else {
                pose(i);
            }
        }
        return i;
    }

    /** Transforms a ring's centre and scaled axes into view space. */
    private void pose(int i) {
        // Up and side are scaled by thickness before posing so they map cross-section coordinates
        // directly. The normal axes go through the normal matrix unscaled.
        int base = i * 3;
        int o = i * 18;
        float t = thick[i];
        float[] r = ringPosed;
        Vector3f v = posedTmp;
        pose.transformPosition(centre[base], centre[base + 1], centre[base + 2], v);
        r[o] = v.x;
        r[o + 1] = v.y;
        r[o + 2] = v.z;
        pose.transformDirection(up[base] * t, up[base + 1] * t, up[base + 2] * t, v);
        r[o + 3] = v.x;
        r[o + 4] = v.y;
        r[o + 5] = v.z;
        pose.transformDirection(side[base] * t, side[base + 1] * t, side[base + 2] * t, v);
        r[o + 6] = v.x;
        r[o + 7] = v.y;
        r[o + 8] = v.z;
        poseNormal.transform(up[base], up[base + 1], up[base + 2], v);
        r[o + 9] = v.x;
        r[o + 10] = v.y;
        r[o + 11] = v.z;
        poseNormal.transform(side[base], side[base + 1], side[base + 2], v);
        r[o + 12] = v.x;
        r[o + 13] = v.y;
        r[o + 14] = v.z;
        poseNormal.transform(along[base], along[base + 1], along[base + 2], v);
        r[o + 15] = v.x;
        r[o + 16] = v.y;
        r[o + 17] = v.z;
    }

    /** Inverse length of the light vector for a view-y component, from the lookup table. */
    private static float lightInv(float vy) {
        // Maps vy, held to -1 to 1, onto 0 to 1024 and interpolates linearly. For example, vy 0
        // gives index 512, which is 1 / sqrt(1.025) = 0.988.
        float x = (class_3532.method_15363(vy, -1f, 1f) + 1f) * 512f;
        int i = (int) x;
        float fraction = x - i;
        return LIGHT_INV[i] + (LIGHT_INV[i + 1] - LIGHT_INV[i]) * fraction;
    }

    /**
     * Fractional part, which stays non-negative for negative inputs because it uses floor.
     */
    private static float frac(float v) {
        return v - (float) Math.floor(v);
    }
}
