package com.bratavo.client.hud;

import com.mojang.blaze3d.systems.RenderSystem;

import java.util.Arrays;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_286;
import net.minecraft.class_287;
import net.minecraft.class_289;
import net.minecraft.class_290;
import net.minecraft.class_293;
import net.minecraft.class_332;
import net.minecraft.class_3532;
import net.minecraft.class_5253;
import net.minecraft.class_757;

import org.joml.Matrix4f;

/**
 * GPU-drawn UI primitives for the HUD: anti-aliased fills and strokes on rounded rects, arcs and
 * polygons, plus brush-style ink shapes, all built directly from position/color vertices.
 */
@Environment(EnvType.CLIENT)
public final class HudShapes {
    /**
     * Width of the anti-aliasing fringe, in GUI units.
     */
    public static float pixel = 0.5F;

    // Scratch contours for rounded-rect loops: four corner arcs of CORNER + 1 samples each.
    private static final int CORNER = 8, LOOP = 4 * CORNER + 4;
    private static final float[][] X = new float[4][LOOP];
    private static final float[][] Y = new float[4][LOOP];

    /**
     * Default colors of the {@link #glass} panels: the dark ink body and its light brush line.
     */
    private static final int INK = 0xC80A0809,
            BRUSH_LINE = 0x9EF2EDE4;

    private HudShapes() {
    }

    /**
     * A solid rounded-rect fill (top-left + size, radius clamped to the box), tapering to transparent over
     * about a pixel at its outer edge.
     */
    public static void fill(class_332 g, float x, float y, float w, float h, float radius, int color) {
        float half = pixel * .5F;
        loop(0, x + half, y + half, w - pixel, h - pixel, radius - half);   // the solid region inset by half a pixel
        loop(1, x - half, y - half, w + pixel, h + pixel, radius + half);   // ... the outer fringe region
        begin(g);
        Matrix4f m = g.method_51448().method_23760().method_23761();
        class_287 tb = class_289.method_1348().method_60827(class_293.class_5596.field_27381, class_290.field_1576);
        // A fan from the midpoint works because a rounded rect is convex and contains its
        // midpoint.
        tb.method_22918(m, x + w * .5F, y + h * .5F, 0F).method_39415(color);   // fan center = the box midpoint
        for (int i = 0; i <= LOOP; i++)
            tb.method_22918(m, X[0][i % LOOP], Y[0][i % LOOP], 0F).method_39415(color);
        class_286.method_43433(tb.method_60800());                  // solid center fill
        band(m, 0, 1, color, color & 0xFFFFFF);                     // fringe fading to transparent
        RenderSystem.enableCull();
    }

    /**
     * A rounded-rect outline of the given width centered on its border, drawn as alpha bands so
     * corners stay smooth.
     */
    public static void stroke(class_332 g, float x, float y, float w, float h, float radius, float thickness, int color) {
        // With pixel .5 and thickness 2, t = .75 and c = 1.25. Each side then ramps between .75
        // and 1.25 and reaches half coverage at ±1, the stroke's half-width.
        float t = Math.max(0F, thickness * .5F - pixel * .5F);    // solid core half-width, border centered on the path
        float c = t + pixel;                                      // core plus coverage ramp
        // Thickness .25 with pixel .5 gives t = 0 and the color at half its alpha.
        int coreC = fade(color, Math.min(1F, thickness / pixel)); // strokes thinner than a pixel fade in wholesale
        int soft = color & 0xFFFFFF;
        loop(0, x + c, y + c, w - 2 * c, h - 2 * c, radius - c);  // inner fringe
        loop(1, x + t, y + t, w - 2 * t, h - 2 * t, radius - t);  // inner edge of the core
        loop(2, x - t, y - t, w + 2 * t, h + 2 * t, radius + t);  // outer edge of the core
        loop(3, x - c, y - c, w + 2 * c, h + 2 * c, radius + c);  // outer fringe
        begin(g);
        Matrix4f m = g.method_51448().method_23760().method_23761();
        band(m, 0, 1, soft, coreC);                               // fringe fades to transparent, core at full alpha
        if (t > 0) band(m, 1, 2, coreC, coreC);                   // a zero-width core skips straight to the fringe
        band(m, 2, 3, coreC, soft);
        RenderSystem.enableCull();
    }

    /** A filled circle. */
    public static void disc(class_332 g, float cx, float cy, float r, int color) {
        fill(g, cx - r, cy - r, r * 2, r * 2, r, color);
    }

    /**
     * A segment of a ring (stroke colored like {@link #stroke}): starts at the top and grows clockwise.
     */
    public static void arc(class_332 g, float cx, float cy, float radius, float width, float startFraction, float spanFraction, int color) {
        // A zero or negative span returns before begin(), leaving GL state untouched.
        if (spanFraction <= 0) return;
        float covT = Math.max(0F, width * .5F - pixel * .5F);
        float c = covT + pixel;
        int coreC = fade(color, Math.min(1F, width / pixel));
        int soft = color & 0xFFFFFF;
        begin(g);
        Matrix4f m = g.method_51448().method_23760().method_23761();
        // This gives about 96 segments per full turn and never fewer than 8; a quarter arc gets
        // 24.
        int n = Math.max(8, (int) (spanFraction * 96));
        // Band edge radii, inside to outside: inner fringe, core's inner solid edge, core's outer solid
        // edge, outer fringe.
        float[] rr = {radius - c, radius - covT, radius + covT, radius + c};
        int[] rc = {soft, coreC, coreC, soft};
        for (int b = 0; b < 3; b++) {
            if (b == 1 && covT <= 0) continue;                  // border thinner than a pixel: fringe bands only
            class_287 tb = class_289.method_1348().method_60827(class_293.class_5596.field_27380, class_290.field_1576);
            for (int i = 0; i <= n; i++) {
                // Fraction 0 maps to -π/2, the top, and with y pointing down, growing angles run
                // clockwise. A span above 1 draws over itself.
                float a = -1.5707964F + (startFraction + spanFraction * i / n) * 6.2831855F;
                float ca = class_3532.method_15362(a), sa = class_3532.method_15374(a);
                tb.method_22918(m, cx + ca * rr[b + 1], cy + sa * rr[b + 1], 0F).method_39415(rc[b + 1]);
                tb.method_22918(m, cx + ca * rr[b], cy + sa * rr[b], 0F).method_39415(rc[b]);
            }
            class_286.method_43433(tb.method_60800());
        }
        RenderSystem.enableCull();
    }

    /**
     * A flat pie wedge from the center to the outer arc, starting at the top and growing clockwise.
     */
    public static void wedge(class_332 g, float cx, float cy, float radius, float startFraction, float spanFraction, int color) {
        if (spanFraction <= 0) return;
        begin(g);
        Matrix4f m = g.method_51448().method_23760().method_23761();
        class_287 tb = class_289.method_1348().method_60827(class_293.class_5596.field_27381, class_290.field_1576);
        tb.method_22918(m, cx, cy, 0F).method_39415(color);
        // This gives about 72 segments per full turn and at least 4. The wedge has no anti-aliased
        // fringe.
        int n = Math.max(4, (int) (spanFraction * 72));
        for (int i = 0; i <= n; i++) {
            float a = -1.5707964F + (startFraction + spanFraction * i / n) * 6.2831855F;
            tb.method_22918(m, cx + class_3532.method_15362(a) * radius, cy + class_3532.method_15374(a) * radius, 0F).method_39415(color);
        }
        class_286.method_43433(tb.method_60800());
        RenderSystem.enableCull();
    }

    public static void bar(class_332 g, float x, float y, float w, float h, int color) {
        // Written as a negated conjunction so that NaN sizes are rejected as well.
        if (!(w > 0 && h > 0)) return;
        fill(g, x, y, w, h, Math.min(w, h) * .5F, color);          // capsule: radius = half smallest dimension
    }

    public static void line(class_332 g, float x1, float y1, float x2, float y2, float thickness, int color) {
        float dx = x2 - x1, dy = y2 - y1, len = class_3532.method_15355(dx * dx + dy * dy);
        // Normalising a zero-length segment would divide by zero, so such segments are skipped.
        // This quad has no anti-aliased fringe.
        if (len < 1e-4F) return;
        float px = -dy / len * thickness * .5F, py = dx / len * thickness * .5F;
        begin(g);
        Matrix4f m = g.method_51448().method_23760().method_23761();
        class_287 tb = class_289.method_1348().method_60827(class_293.class_5596.field_27380, class_290.field_1576);
        tb.method_22918(m, x1 + px, y1 + py, 0F).method_39415(color);
        tb.method_22918(m, x1 - px, y1 - py, 0F).method_39415(color);
        tb.method_22918(m, x2 + px, y2 + py, 0F).method_39415(color);
        tb.method_22918(m, x2 - px, y2 - py, 0F).method_39415(color);
        class_286.method_43433(tb.method_60800());
        RenderSystem.enableCull();
    }

    public static void triangle(class_332 g, float ax, float ay, float bx, float by, float cx, float cy, int color) {
        begin(g);
        Matrix4f m = g.method_51448().method_23760().method_23761();
        class_287 tb = class_289.method_1348().method_60827(class_293.class_5596.field_27381, class_290.field_1576);
        tb.method_22918(m, ax, ay, 0F).method_39415(color);
        tb.method_22918(m, bx, by, 0F).method_39415(color);
        tb.method_22918(m, cx, cy, 0F).method_39415(color);
        class_286.method_43433(tb.method_60800());
        RenderSystem.enableCull();
    }

    /**
     * No-op.
     */
    public static void sheen(class_332 g, float x, float y, float w, float h, int color) {
    }

    /**
     * A soft drop shadow: the shape's own contour filled solid, with a {@code spread}-wide fringe
     * fading to transparent around it.
     */
    public static void shadow(class_332 g, float x, float y, float w, float h, float radius, float spread, int color) {
        // The plate is the unshrunk shape, so the shadow is at full strength under the whole
        // panel.
        loop(0, x, y, w, h, radius);                                 // solid plate = the shape's real contour
        loop(1, x - spread, y - spread, w + 2 * spread, h + 2 * spread, radius + spread);
        begin(g);
        Matrix4f m = g.method_51448().method_23760().method_23761();
        class_287 tb = class_289.method_1348().method_60827(class_293.class_5596.field_27381, class_290.field_1576);
        tb.method_22918(m, x + w * .5F, y + h * .5F, 0F).method_39415(color);
        for (int i = 0; i <= LOOP; i++)
            tb.method_22918(m, X[0][i % LOOP], Y[0][i % LOOP], 0F).method_39415(color);
        class_286.method_43433(tb.method_60800());
        band(m, 0, 1, color, color & 0xFFFFFF);     // fade outward to transparent
        RenderSystem.enableCull();
    }

    // ===== Polygon outlines, as flat x,y arrays =====

    /** A rectangle with its top-right and bottom-left corners cut off. */
    public static float[] chamfer(float x, float y, float w, float h, float cut) {
        // The cut is limited to half the smaller side so the two cut corners cannot meet. Vertices
        // run clockwise on screen from the top-left.
        float c = Math.min(cut, Math.min(w, h) * .5F);
        return new float[]{x, y, x + w - c, y, x + w, y + c, x + w, y + h, x + c, y + h, x, y + h - c};
    }

    /** A parallelogram whose top edge is shifted right by {@code lean}. */
    public static float[] slant(float x, float y, float w, float h, float lean) {
        return new float[]{x + lean, y, x + w + lean, y, x + w, y + h, x, y + h};
    }

    /** A pointy-top hexagon. */
    public static float[] hexagon(float cx, float cy, float radius) {
        float[] p = new float[12];
        for (int i = 0; i < 6; i++) {
            // Starting at -π/2 puts vertex 0 at the top point; the rest follow in 60° steps,
            // clockwise on screen.
            float a = -1.5707964F + i * 3.1415927F / 3F;
            p[2 * i] = cx + class_3532.method_15362(a) * radius;
            p[2 * i + 1] = cy + class_3532.method_15374(a) * radius;
        }
        return p;
    }

    /**
     * Clips a polygon to the part at or below {@code top}; null when less than a triangle remains.
     */
    public static float[] below(float[] points, float top) {
        // An odd trailing float is dropped by the integer division.
        int n = points.length / 2;
        // Each edge emits at most its start point and one crossing (four floats), so twice the
        // input length always fits.
        float[] out = new float[points.length * 2];
        int k = 0;
        for (int i = 0; i < n; i++) {
            float ax = points[2 * i], ay = points[2 * i + 1];
            float bx = points[2 * ((i + 1) % n)], by = points[2 * ((i + 1) % n) + 1];
            // Screen y grows downward, so "below" keeps points with y >= top, and points exactly
            // on the line count as inside.
            boolean aIn = ay >= top, bIn = by >= top;
            if (aIn) {
                out[k++] = ax;
                out[k++] = ay;
            }
            if (aIn != bIn) {                                       // edge crosses the cut line
                // This line is reached only when the endpoints lie on opposite sides, so by - ay
                // is never zero.
                float t = (top - ay) / (by - ay);
                out[k++] = ax + (bx - ax) * t;
                out[k++] = top;
            }
        }
        // Fewer than three vertices (six floats) gives null. That includes an empty input and a
        // polygon lying wholly above {@code top}.
        return k < 6 ? null : Arrays.copyOf(out, k);
    }

    /**
     * A filled convex polygon with an anti-aliased edge, its color running from {@code from} to
     * {@code to} along x (or along y when {@code down}).
     */
    public static void polygon(class_332 g, float[] points, int from, int to, boolean down) {
        int n = points.length / 2;
        if (n < 3) return;
        float half = pixel * .5F;
        // The fill sits half a pixel inside the outline and the fringe reaches half a pixel
        // outside, so half coverage falls on the given points.
        float[] inner = offset(points, -half), outer = offset(points, half);
        int axis = down ? 1 : 0;
        float min = Float.MAX_VALUE, max = -Float.MAX_VALUE;
        for (int i = 0; i < n; i++) {
            float v = points[2 * i + axis];
            min = Math.min(min, v);
            max = Math.max(max, v);
        }
        int[] colors = new int[n];
        for (int i = 0; i < n; i++) {
            // If every point lies at one level along the axis (span under 1e-4), every vertex gets
            // {@code from} and the division is avoided.
            float t = max - min < 1e-4F ? 0F : (points[2 * i + axis] - min) / (max - min);
            colors[i] = from == to ? from : class_5253.class_5254.method_48780(t, from, to);
        }
        begin(g);
        Matrix4f m = g.method_51448().method_23760().method_23761();
        // The fill fans out from vertex 0 of the inset outline, which covers the shape correctly
        // only for convex polygons.
        class_287 tb = class_289.method_1348().method_60827(class_293.class_5596.field_27381, class_290.field_1576);
        for (int i = 0; i < n; i++)
            tb.method_22918(m, inner[2 * i], inner[2 * i + 1], 0F).method_39415(colors[i]);
        class_286.method_43433(tb.method_60800());
        class_287 edge = class_289.method_1348().method_60827(class_293.class_5596.field_27380, class_290.field_1576);
        for (int i = 0; i <= n; i++) {
            int k = i % n;
            // The outer ring keeps each vertex's RGB with zero alpha, so the edge fades out rather
            // than darkening toward black.
            edge.method_22918(m, outer[2 * k], outer[2 * k + 1], 0F).method_39415(colors[k] & 0xFFFFFF);
            edge.method_22918(m, inner[2 * k], inner[2 * k + 1], 0F).method_39415(colors[k]);
        }
        class_286.method_43433(edge.method_60800());
        RenderSystem.enableCull();
    }

    public static void polygon(class_332 g, float[] points, int color) {
        polygon(g, points, color, color, false);
    }

    /** A polygon outline of the given width centered on its edges, banded like {@link #stroke}. */
    public static void polygonStroke(class_332 g, float[] points, float thickness, int color) {
        int n = points.length / 2;
        if (n < 3) return;
        float t = Math.max(0F, thickness * .5F - pixel * .5F);
        float c = t + pixel;
        int coreC = fade(color, Math.min(1F, thickness / pixel));
        int soft = color & 0xFFFFFF;
        // These are four rings at -c, -t, t and c around the outline, matching the four contours
        // of {@link #stroke}.
        float[][] rings = {offset(points, -c), offset(points, -t), offset(points, t), offset(points, c)};
        int[] rc = {soft, coreC, coreC, soft};
        begin(g);
        Matrix4f m = g.method_51448().method_23760().method_23761();
        for (int b = 0; b < 3; b++) {
            if (b == 1 && t <= 0) continue;
            class_287 tb = class_289.method_1348().method_60827(class_293.class_5596.field_27380, class_290.field_1576);
            for (int i = 0; i <= n; i++) {
                int k = i % n;
                tb.method_22918(m, rings[b + 1][2 * k], rings[b + 1][2 * k + 1], 0F).method_39415(rc[b + 1]);
                tb.method_22918(m, rings[b][2 * k], rings[b][2 * k + 1], 0F).method_39415(rc[b]);
            }
            class_286.method_43433(tb.method_60800());
        }
        RenderSystem.enableCull();
    }

    /**
     * Moves every vertex outward (positive distance) or inward along its miter, whichever way the
     * polygon winds.
     */
    private static float[] offset(float[] points, float distance) {
        int n = points.length / 2;
        float area = 0F;
        for (int i = 0; i < n; i++) {
            int j = (i + 1) % n;
            // This sums twice the signed area. Its sign gives the winding, so {@code side} makes a
            // positive distance move outward for either winding. For example,
            // (0,0),(1,0),(1,1),(0,1) gives a positive area, and the normal of its first edge
            // comes out as (0,-1), away from the interior.
            area += points[2 * i] * points[2 * j + 1] - points[2 * j] * points[2 * i + 1];
        }
        float side = area >= 0 ? 1F : -1F;
        float[] out = new float[points.length];
        for (int i = 0; i < n; i++) {
            int p = (i + n - 1) % n, q = (i + 1) % n;
            float ex1 = points[2 * i] - points[2 * p], ey1 = points[2 * i + 1] - points[2 * p + 1];
            float ex2 = points[2 * q] - points[2 * i], ey2 = points[2 * q + 1] - points[2 * i + 1];
            // The 1e-5 floor keeps a repeated vertex (a zero-length edge) from dividing by zero;
            // that edge then contributes a zero normal.
            float l1 = Math.max(1e-5F, class_3532.method_15355(ex1 * ex1 + ey1 * ey1));
            float l2 = Math.max(1e-5F, class_3532.method_15355(ex2 * ex2 + ey2 * ey2));
            float nx1 = side * ey1 / l1, ny1 = -side * ex1 / l1;
            float nx2 = side * ey2 / l2, ny2 = -side * ex2 / l2;
            // Scaling the summed unit normals by distance / (1 + n1·n2) puts the vertex exactly
            // {@code distance} from both neighbouring edges. A straight run (dot 1) gives 2n·d/2 =
            // d, and a square corner (dot 0) moves d along each edge normal. The .25 floor caps
            // the spike at corners whose normals are more than about 139° apart (dot below -.75).
            float k = distance / Math.max(.25F, 1F + nx1 * nx2 + ny1 * ny2);   // miter scale, capped at sharp corners
            out[2 * i] = points[2 * i] + (nx1 + nx2) * k;
            out[2 * i + 1] = points[2 * i + 1] + (ny1 + ny2) * k;
        }
        return out;
    }

    /**
     * This is smoothstep: 0 at or below e0, 1 at or above e1, and an S-curve between. e0 and e1
     * must differ.
     */
    private static float smooth(float e0, float e1, float x) {
        float t = class_3532.method_15363((x - e0) / (e1 - e0), 0F, 1F);
        return t * t * (3 - 2 * t);
    }

    // ===== Ink panels =====

    /**
     * An ink-wash panel: near-square boxes become a round blot with a brushed arc, wider ones a
     * wash with a brush line underneath. A non-zero tint pulls the body and line toward its hue.
     */
    public static void glass(class_332 g, float x, float y, float w, float h, float radius, float alpha, int tint) {
        if (alpha <= .01F) return;
        // Tint 0 means no tint. Otherwise the tint's alpha byte is the strength, so a tint with
        // zero alpha also has no effect. Alpha 0x80 gives about .5, which moves the body 7% of the
        // way toward the tint.
        float strength = tint == 0 ? 0F : (tint >>> 24) / 255F;
        int body = mix(INK, 0xC8000000 | tint & 0xFFFFFF, .14F * strength);
        int line = strength > 0 ? mix(BRUSH_LINE, 0xE0000000 | tint & 0xFFFFFF, .8F * strength) : BRUSH_LINE;
        // The seed depends only on the size, so a panel keeps the same wobble every frame while
        // its size is unchanged, and equal-size panels look alike.
        float seed = w * .37F + h * 1.31F;
        // A box up to 1.3 times wider than tall counts as round.
        if (w <= h * 1.3F) {
            float r = Math.min(w, h) * .5F, cx = x + w * .5F, cy = y + h * .5F;
            blot(g, cx, cy, r + 2.5F, seed, fade(0x3C000000, alpha));
            blot(g, cx, cy, r, seed + 2F, fade(body, alpha));
            brushArc(g, cx, cy, r - .4F, 1.1F, .62F + .05F * noise(seed), .86F, seed, fade(line, alpha));
            return;
        }
        wash(g, x - h * .4F, y - 1.6F, w + h * .75F, h + 3.2F, seed, fade(0x58000000, alpha));
        wash(g, x - h * .12F, y, w + h * .3F, h, seed + 3.1F, fade(body, alpha));
        brush(g, x + h * .2F, y + h + .9F, x + w + h * .05F, y + h + .3F, 1.25F, seed, fade(line, alpha));
    }

    /** Smooth pseudo-random value in about [-1, 1] from three sine octaves. */
    private static float noise(float t) {
        // The octave weights sum to 1, so the result never leaves [-1, 1].
        return .55F * class_3532.method_15374(t * 1.7F + .3F) + .3F * class_3532.method_15374(t * 4.3F + 1.9F)
            + .15F * class_3532.method_15374(t * 9.1F + 4.2F);
    }

    /**
     * A horizontal ink wash: wobbly top and bottom rails with feathered edges, fading in at the left
     * and trailing off toward the right.
     */
    public static void wash(class_332 g, float x, float y, float w, float h, float seed, int ink) {
        // A width of 90 gives 30 columns.
        int seg = Math.max(14, (int) (w / 3f));       // about one column every 3 units
        float feather = Math.max(1.2f, h * .16f);      // width of the soft edge bands
        begin(g);
        Matrix4f m = g.method_51448().method_23760().method_23761();
        float[] sx = new float[seg + 1];
        float[][] ey = new float[seg + 1][4];          // top-out, top-in, bottom-in, bottom-out
        float[] al = new float[seg + 1];
        for (int i = 0; i <= seg; i++) {
            float u = (float) i / seg, au = x + w * u;
            sx[i] = au;
            // The envelope rises over the first 5% of the width and falls from about 62% to the
            // end, with noise jittering where the fall begins. 1 - inb then pulls the rails in
            // where the wash thins.
            float inb = smooth(0F, .05F, u) * (1F - smooth(.62F, 1F, u + .08F * noise(seed + u * 9f)));
            al[i] = inb * (.86f + .14f * noise(seed * 1.3f + u * 23f));
            // the top and bottom rails wander independently and pull in where the wash thins out
            float dTop = h * (.06f * noise(seed + u * 7f) + .1f * (1f - inb));
            float dBot = h * (.06f * noise(seed + 5f + u * 6f) + .06f * (1f - inb));
            ey[i][0] = y + dTop - feather;
            ey[i][1] = y + dTop + feather * .5f;
            ey[i][2] = y + h - dBot - feather * .5f;
            // The inner rails stay in order only while .72·h exceeds the feather. With the 1.2
            // floor, that needs h above about 1.7.
            ey[i][3] = y + h - dBot + feather;
        }
        for (int b = 0; b < 3; b++) {                  // top fringe, body, bottom fringe
            class_287 tb = class_289.method_1348().method_60827(class_293.class_5596.field_27380, class_290.field_1576);
            for (int i = 0; i <= seg; i++) {
                // The outermost rail of each fringe band gets zero alpha; every other rail point
                // carries its column's alpha.
                tb.method_22918(m, sx[i], ey[i][b + 1], 0F).method_39415(fade(ink, b + 1 == 3 ? 0f : al[i]));
                tb.method_22918(m, sx[i], ey[i][b], 0F).method_39415(fade(ink, b == 0 ? 0f : al[i]));
            }
            class_286.method_43433(tb.method_60800());
        }
        RenderSystem.enableCull();
    }

    // Precomputed unit circle for smear(), plus scratch buffers for smear, blot and the brush ribbons.
    private static final int SMEAR_STEPS = 40;
    /**
     * These have 41 entries: the last repeats angle 2π, so step i + 1 never wraps.
     */
    private static final float[] SMEAR_COS = new float[SMEAR_STEPS + 1];
    private static final float[] SMEAR_SIN = new float[SMEAR_STEPS + 1];
    private static final float[] SMEAR_WOB = new float[SMEAR_STEPS + 1];
    /**
     * This holds steps + 1 entries for blot's 48 steps.
     */
    private static final float[] BLOT_INNER = new float[49];
    private static final float[] RIBBON_TMP_X = new float[1024];
    private static float[] ribX = new float[1024];
    private static float[] ribY = new float[1024];
    private static final int GLASS_BODY = 0x8A100E14;

    static {
        for (int i = 0; i <= SMEAR_STEPS; i++) {
            float a = i / (float) SMEAR_STEPS * 6.2831855F;
            SMEAR_COS[i] = class_3532.method_15362(a);
            SMEAR_SIN[i] = class_3532.method_15374(a);
        }
    }

    /** Grows the ribbon buffers to hold four edge points per step. */
    private static void ensureRibbon(int steps) {
        // The buffers need four floats for each of steps + 1 samples; 300 steps need 1204, so they
        // grow to 2048. They are replaced rather than resized, so nothing may hold on to the old
        // arrays.
        int need = (steps + 1) * 4;
        if (ribX.length < need) {
            int next = Math.max(need, ribX.length * 2);
            ribX = new float[next];
            ribY = new float[next];
        }
    }

    /**
     * A soft elliptical smudge fading from the color at its center to transparent at its slightly
     * wobbly rim.
     */
    public static void smear(class_332 g, float cx, float cy, float width, float height, int color) {
        // An alpha below 2 is skipped without drawing.
        if (color >>> 24 < 2) return;
        float[] stops = {0F, .35F, .6F, .82F, 1F};
        float[] alpha = {1F, .85F, .5F, .18F, 0F};
        float rx = width * .5F, ry = height * .5F;
        for (int i = 0; i <= SMEAR_STEPS; i++)
            SMEAR_WOB[i] = 1F + .06F * noise(cx * .1F + 2F * SMEAR_COS[i] + 3F * SMEAR_SIN[i]);
        begin(g);
        Matrix4f m = g.method_51448().method_23760().method_23761();
        class_287 tb = class_289.method_1348().method_60827(class_293.class_5596.field_27379, class_290.field_1576);
        for (int b = 0; b + 1 < stops.length; b++) {
            int c0 = fade(color, alpha[b]), c1 = fade(color, alpha[b + 1]);
            float s0 = stops[b], s1 = stops[b + 1];
            boolean center = b == 0;                   // innermost ring collapses to one triangle per step
            for (int i = 0; i < SMEAR_STEPS; i++) {
                float w0 = SMEAR_WOB[i], w1 = SMEAR_WOB[i + 1];
                // The first ring's inner edge sits on the center, so both of its near points
                // coincide.
                float t00 = center ? 0F : s0 * w0, t01 = center ? 0F : s0 * w1;
                float t10 = s1 * w0, t11 = s1 * w1;
                float x00 = cx + SMEAR_COS[i] * rx * t00, y00 = cy + SMEAR_SIN[i] * ry * t00;
                float x01 = cx + SMEAR_COS[i + 1] * rx * t01, y01 = cy + SMEAR_SIN[i + 1] * ry * t01;
                float x10 = cx + SMEAR_COS[i] * rx * t10, y10 = cy + SMEAR_SIN[i] * ry * t10;
                float x11 = cx + SMEAR_COS[i + 1] * rx * t11, y11 = cy + SMEAR_SIN[i + 1] * ry * t11;
                // Each ring step is a quad split into two triangles; the center ring emits only
                // the first of them.
                tb.method_22918(m, x10, y10, 0F).method_39415(c1);
                tb.method_22918(m, x00, y00, 0F).method_39415(c0);
                tb.method_22918(m, x11, y11, 0F).method_39415(c1);
                if (!center) {
                    tb.method_22918(m, x00, y00, 0F).method_39415(c0);
                    tb.method_22918(m, x01, y01, 0F).method_39415(c0);
                    tb.method_22918(m, x11, y11, 0F).method_39415(c1);
                }
            }
        }
        class_286.method_43433(tb.method_60800());
        RenderSystem.enableCull();
    }

    /** An irregular round ink blot with a soft, uneven fringe. */
    public static void blot(class_332 g, float cx, float cy, float radius, float seed, int color) {
        int steps = 48;
        begin(g);
        Matrix4f m = g.method_51448().method_23760().method_23761();
        class_287 tb = class_289.method_1348().method_60827(class_293.class_5596.field_27381, class_290.field_1576);
        tb.method_22918(m, cx, cy, 0F).method_39415(color);
        // Running to steps inclusive reaches angle 2π and closes the outline.
        for (int i = 0; i <= steps; i++) {
            float a = (float) i / steps * 6.2831855F;
            float ca = class_3532.method_15362(a), sa = class_3532.method_15374(a);
            // The inner rim lies between .81 and .91 of the radius and the outer fringe between
            // .98 and 1.14, so the fringe never folds inside the body. The rim is stored so the
            // fringe strip reuses exactly the fan's edge.
            BLOT_INNER[i] = radius * (.86F + .05F * noise(seed + 3F * ca + 2F * sa));
            tb.method_22918(m, cx + ca * BLOT_INNER[i], cy + sa * BLOT_INNER[i], 0F).method_39415(color);
        }
        class_286.method_43433(tb.method_60800());
        class_287 edge = class_289.method_1348().method_60827(class_293.class_5596.field_27380, class_290.field_1576);
        for (int i = 0; i <= steps; i++) {
            float a = (float) i / steps * 6.2831855F;
            float ca = class_3532.method_15362(a), sa = class_3532.method_15374(a);
            float outer = radius * (1.06F + .08F * noise(seed + 7F + 2.5F * ca - 3F * sa));
            edge.method_22918(m, cx + ca * outer, cy + sa * outer, 0F).method_39415(color & 0xFFFFFF);
            edge.method_22918(m, cx + ca * BLOT_INNER[i], cy + sa * BLOT_INNER[i], 0F).method_39415(color);
        }
        class_286.method_43433(edge.method_60800());
        RenderSystem.enableCull();
    }

    /**
     * Brush pressure along a stroke: swells in over the first few units and thins out toward the end.
     */
    private static float pressure(float at, float length, float seed) {
        // For length 20, the stroke swells in over 2.5 units and tapers over the last 7. Width
        // goes from .55 at the start, to 1 in the middle, to .2 at the end, times a 0.8–1.0
        // jitter.
        float land = Math.min(length * .25F, 2.5F);
        float lift = Math.min(length * .45F, 7F);
        float in = .55F + .45F * smooth(0F, land, at);
        float out = .2F + .8F * (1F - smooth(length - lift, length, at));
        return in * out * (.9F + .1F * noise(seed + at * .6F));
    }

    /** A straight brush stroke with a pressure-shaped width and a slight bow. */
    public static void brush(class_332 g, float x1, float y1, float x2, float y2, float thickness, float seed, int color) {
        float dx = x2 - x1, dy = y2 - y1, len = class_3532.method_15355(dx * dx + dy * dy);
        if (len < .2F) return;
        float nx = -dy / len, ny = dx / len;
        // The stroke takes one sample per 2 units, with at least 6.
        int n = Math.max(6, (int) (len / 2F));
        ensureRibbon(n);
        float hp = pixel * .5F;
        for (int i = 0; i <= n; i++) {
            float t = (float) i / n;
            float half = thickness * .5F * pressure(t * len, len, seed);
            // The bow shifts the centre line along the normal by up to a quarter of the thickness.
            float bow = .25F * thickness * noise(seed + t * 3F);
            float bx = x1 + dx * t + nx * bow, by = y1 + dy * t + ny * bow;
            int o = i * 4;
            // Each sample's four points are the outer and inner limits of each edge's half-pixel
            // fringe, in the order {@link #ribbon} expects.
            ribX[o] = bx + nx * (-half - hp);
            ribY[o] = by + ny * (-half - hp);
            ribX[o + 1] = bx + nx * (-half + hp);
            ribY[o + 1] = by + ny * (-half + hp);
            ribX[o + 2] = bx + nx * (half - hp);
            ribY[o + 2] = by + ny * (half - hp);
            ribX[o + 3] = bx + nx * (half + hp);
            ribY[o + 3] = by + ny * (half + hp);
        }
        ribbon(g, n, color);
    }

    /** A brush stroke along a circle, starting at the top and running clockwise. */
    public static void brushArc(class_332 g, float cx, float cy, float radius, float thickness, float startFraction,
                                float spanFraction, float seed, int color) {
        if (spanFraction <= 0) return;
        float len = spanFraction * 6.2831855F * radius;
        int n = Math.max(8, (int) (spanFraction * 96));
        ensureRibbon(n);
        float hp = pixel * .5F;
        for (int i = 0; i <= n; i++) {
            float t = (float) i / n;
            float a = -1.5707964F + (startFraction + spanFraction * t) * 6.2831855F;
            float ca = class_3532.method_15362(a), sa = class_3532.method_15374(a);
            float half = thickness * .5F * pressure(t * len, len, seed);
            // The radius wanders by up to 20% of the thickness.
            float rr = radius + .2F * thickness * noise(seed + t * 5F);
            int o = i * 4;
            ribX[o] = cx + ca * (rr - half - hp);
            ribY[o] = cy + sa * (rr - half - hp);
            ribX[o + 1] = cx + ca * (rr - half + hp);
            ribY[o + 1] = cy + sa * (rr - half + hp);
            ribX[o + 2] = cx + ca * (rr + half - hp);
            ribY[o + 2] = cy + sa * (rr + half - hp);
            ribX[o + 3] = cx + ca * (rr + half + hp);
            ribY[o + 3] = cy + sa * (rr + half + hp);
        }
        ribbon(g, n, color);
    }

    /**
     * Draws the ribbon held in ribX/ribY: per step four edge points (outer fringe, core, core, outer
     * fringe), the fringes fading to transparent.
     */
    private static void ribbon(class_332 g, int steps, int color) {
        begin(g);
        Matrix4f m = g.method_51448().method_23760().method_23761();
        int soft = color & 0xFFFFFF;
        class_287 tb = class_289.method_1348().method_60827(class_293.class_5596.field_27379, class_290.field_1576);
        for (int i = 0; i < steps; i++) {
            int o0 = i * 4, o1 = o0 + 4;
            // Band 0 fades in from the first fringe to the core, band 1 is the solid core, and
            // band 2 fades out again.
            for (int b = 0; b < 3; b++) {
                int cA = b == 0 ? soft : color;
                int cB = b == 2 ? soft : color;
                float x0a = ribX[o0 + b], y0a = ribY[o0 + b];
                float x0b = ribX[o0 + b + 1], y0b = ribY[o0 + b + 1];
                float x1a = ribX[o1 + b], y1a = ribY[o1 + b];
                float x1b = ribX[o1 + b + 1], y1b = ribY[o1 + b + 1];
                // Each band and step emits two triangles.
                tb.method_22918(m, x0b, y0b, 0F).method_39415(cB);
                tb.method_22918(m, x0a, y0a, 0F).method_39415(cA);
                tb.method_22918(m, x1b, y1b, 0F).method_39415(cB);
                tb.method_22918(m, x0a, y0a, 0F).method_39415(cA);
                tb.method_22918(m, x1a, y1a, 0F).method_39415(cA);
                tb.method_22918(m, x1b, y1b, 0F).method_39415(cB);
            }
        }
        class_286.method_43433(tb.method_60800());
        RenderSystem.enableCull();
    }

    // ===== Mouse icon =====

    public static float mouseIconWidth(float height) {
        // This ratio must stay equal to the width used in mouseIcon so that layouts sized by it
        // match the glyph.
        return height * .68F;
    }

    /**
     * A mouse glyph centered on (cx, cy): button 0/1 lights the left/right button, 2 the wheel, and
     * 3 and up a side button tab.
     */
    public static void mouseIcon(class_332 g, float cx, float cy, float height, int button, int bodyColor, int rimColor,
                                 int activeColor) {
        float w = height * .68F, x = cx - w * .5F, y = cy - height * .5F;
        float radius = w * .46F, eqY = y + height * .44F;
        fill(g, x, y, w, height, radius, bodyColor);
        if (button == 0 || button == 1) {
            boolean right = button == 1;
            float inset = .45F;
            float bx = right ? cx + .18F : x + inset;
            float bw = w * .5F - inset - .18F, bh = height * .44F - inset - .15F;
            // The button's corner radius is capped at the body radius minus the inset, so it
            // follows the body's rounded top, and at the button's own size.
            float br = Math.min(radius - inset, Math.min(bw, bh));
            // Buttons of .4 or less in either dimension are not drawn.
            if (bw > .4F && bh > .4F) {
                float by = y + inset;
                begin(g);
                Matrix4f m = g.method_51448().method_23760().method_23761();
                class_287 tb = class_289.method_1348().method_60827(class_293.class_5596.field_27381, class_290.field_1576);
                // The fan centre sits inside the button, away from its rounded corner, so every
                // edge of the outline can be reached from it.
                float fx = right ? bx + bw * .4F : bx + bw * .6F, fy = by + bh * .55F;
                tb.method_22918(m, fx, fy, 0F).method_39415(activeColor);
                if (!right) {
                    // square corners on the inside, rounded top-left corner
                    tb.method_22918(m, bx + bw, by, 0F).method_39415(activeColor);
                    tb.method_22918(m, bx + bw, by + bh, 0F).method_39415(activeColor);
                    tb.method_22918(m, bx, by + bh, 0F).method_39415(activeColor);
                    for (int s = 0; s <= 8; s++) {
                        // The corner sweeps from π to 3π/2, the top-left quarter circle on screen,
                        // and the last vertex returns to the first outline point to close the fan.
                        float a = 3.1415927F + 1.5707964F * s / 8F;
                        tb.method_22918(m, bx + br + class_3532.method_15362(a) * br,
                            by + br + class_3532.method_15374(a) * br, 0F).method_39415(activeColor);
                    }
                    tb.method_22918(m, bx + bw, by, 0F).method_39415(activeColor);
                } else {
                    // mirrored: rounded top-right corner
                    tb.method_22918(m, bx, by + bh, 0F).method_39415(activeColor);
                    tb.method_22918(m, bx, by, 0F).method_39415(activeColor);
                    for (int s = 0; s <= 8; s++) {
                        float a = -1.5707964F + 1.5707964F * s / 8F;
                        tb.method_22918(m, bx + bw - br + class_3532.method_15362(a) * br,
                            by + br + class_3532.method_15374(a) * br, 0F).method_39415(activeColor);
                    }
                    tb.method_22918(m, bx + bw, by + bh, 0F).method_39415(activeColor);
                    tb.method_22918(m, bx, by + bh, 0F).method_39415(activeColor);
                }
                class_286.method_43433(tb.method_60800());
                RenderSystem.enableCull();
            }
        } else if (button >= 3) {
            // side button tab on the left flank; even ids sit higher
            float tabW = Math.max(.85F, w * .22F), tabH = height * .2F;
            float tabY = (button & 1) == 0 ? y + height * .42F : y + height * .63F;
            fill(g, x - tabW * .42F, tabY, tabW, tabH, tabW * .4F, activeColor);
        }
        int seam = fade(rimColor, .55F);
        bar(g, x + .5F, eqY, w - 1F, .5F, seam);                   // line under the buttons
        bar(g, cx - .25F, y + .5F, .5F, eqY - y - .5F, seam);       // split between the buttons
        float wheelW = Math.max(1.25F, w * .23F), wheelH = Math.max(1.8F, height * .23F);
        float wheelX = cx - wheelW * .5F, wheelY = y + height * .13F;
        int wheelFill = button == 2 ? activeColor : bodyColor;
        fill(g, wheelX, wheelY, wheelW, wheelH, wheelW * .48F, wheelFill);
        stroke(g, wheelX, wheelY, wheelW, wheelH, wheelW * .48F, .45F, button == 2 ? activeColor : rimColor);
        stroke(g, x, y, w, height, radius, .65F, rimColor);
    }

    // ===== Liquid glass =====

    /**
     * A glassy panel: drop shadow, tinted body, vertical sheen, a highlight lens near the top and a rim
     * lit brighter at the top and bottom than at the middle.
     */
    public static void liquidGlass(class_332 g, float x, float y, float w, float h, float radius, float alpha, int tint) {
        if (alpha <= .01F) return;
        float strength = tint == 0 ? 0F : (tint >>> 24) / 255F;
        int hue = 0xFF000000 | tint & 0xFFFFFF;
        // The shadow sits 1.5 units lower and fades over 6 units.
        shadow(g, x, y + 1.5F, w, h, radius, 6F, fade(0x46000000, alpha));
        // The body keeps its own alpha byte; only its RGB moves up to 12% toward the tint.
        fill(g, x, y, w, h, radius, fade(mix(GLASS_BODY, hue & 0xFFFFFF | 0x8A000000, .12F * strength), alpha));
        fillVertical(g, x + .5F, y + .5F, w - 1F, h - 1F, radius - .5F, fade(0x26FFFFFF, alpha),
            fade(0x02FFFFFF, alpha));
        float lens = Math.max(1.4F, h * .2F);
        fill(g, x + radius * .7F, y + 1.2F, w - radius * 1.4F, lens, lens / 2F, fade(0x14FFFFFF, alpha));
        int lit = mix(0xA6FFFFFF, 0xA6000000 | tint & 0xFFFFFF, .55F * strength);
        // The rim runs from the lit colour at the top, through a faint middle, to the lit colour
        // at 42% alpha at the bottom.
        strokeVertical(g, x, y, w, h, radius, .75F, fade(lit, alpha), fade(0x10FFFFFF, alpha), fade(lit, .42F * alpha));
    }

    /** A rounded-rect fill shaded from {@code top} to {@code bottom}, without an AA fringe. */
    public static void fillVertical(class_332 g, float x, float y, float w, float h, float radius, int top, int bottom) {
        loop(0, x, y, w, h, radius);
        begin(g);
        Matrix4f m = g.method_51448().method_23760().method_23761();
        class_287 tb = class_289.method_1348().method_60827(class_293.class_5596.field_27381, class_290.field_1576);
        // The centre takes the halfway colour, which is the blend the sides have at h/2.
        tb.method_22918(m, x + w * .5F, y + h * .5F, 0F).method_39415(mix(top, bottom, .5F));
        for (int i = 0; i <= LOOP; i++) {
            float vy = Y[0][i % LOOP];
            // The colour follows each outline point's height, and h is floored at .01 to avoid
            // dividing by zero.
            tb.method_22918(m, X[0][i % LOOP], vy, 0F).method_39415(mix(top, bottom, (vy - y) / Math.max(h, .01F)));
        }
        class_286.method_43433(tb.method_60800());
        RenderSystem.enableCull();
    }

    /** Like {@link #stroke}, but shaded top → middle → bottom down the box. */
    public static void strokeVertical(class_332 g, float x, float y, float w, float h, float radius, float thickness,
                                      int top, int middle, int bottom) {
        float t = Math.max(0F, thickness * .5F - pixel * .5F);
        float c = t + pixel;
        float coreA = Math.min(1F, thickness / pixel);
        loop(0, x + c, y + c, w - 2 * c, h - 2 * c, radius - c);
        loop(1, x + t, y + t, w - 2 * t, h - 2 * t, radius - t);
        loop(2, x - t, y - t, w + 2 * t, h + 2 * t, radius + t);
        loop(3, x - c, y - c, w + 2 * c, h + 2 * c, radius + c);
        begin(g);
        Matrix4f m = g.method_51448().method_23760().method_23761();
        shadedBand(m, 0, 1, 0F, coreA, y, h, top, middle, bottom);
        if (t > 0) shadedBand(m, 1, 2, coreA, coreA, y, h, top, middle, bottom);
        shadedBand(m, 2, 3, coreA, 0F, y, h, top, middle, bottom);
        RenderSystem.enableCull();
    }

    private static void shadedBand(Matrix4f m, int inner, int outer, float innerA, float outerA, float y, float h,
                                   int top, int middle, int bottom) {
        class_287 tb = class_289.method_1348().method_60827(class_293.class_5596.field_27380, class_290.field_1576);
        for (int i = 0; i <= LOOP; i++) {
            int k = i % LOOP;
            tb.method_22918(m, X[outer][k], Y[outer][k], 0F)
                .method_39415(fade(shade(Y[outer][k], y, h, top, middle, bottom), outerA));
            tb.method_22918(m, X[inner][k], Y[inner][k], 0F)
                .method_39415(fade(shade(Y[inner][k], y, h, top, middle, bottom), innerA));
        }
        class_286.method_43433(tb.method_60800());
    }

    /** Three-stop vertical gradient color at height vy within [y, y + h]. */
    private static int shade(float vy, float y, float h, int top, int middle, int bottom) {
        // The value is clamped because the fringe contours reach outside [y, y + h].
        float t = class_3532.method_15363((vy - y) / Math.max(h, .01F), 0F, 1F);
        // t = .25 lands halfway from top to middle.
        return t < .5F ? mix(top, middle, t * 2F) : mix(middle, bottom, t * 2F - 1F);
    }

    // ===== Color and geometry helpers =====

    /** Per-channel linear blend of two ARGB colors. */
    public static int mix(int a, int b, float t) {
        // Clamping t keeps every channel within 0–255, so no channel spills into its neighbour
        // when shifted back.
        t = class_3532.method_15363(t, 0F, 1F);
        int out = 0;
        for (int shift = 0; shift < 32; shift += 8) {
            int ca = a >>> shift & 0xFF, cb = b >>> shift & 0xFF;
            // Each channel is rounded; 0x00 and 0xFF at .5 give 128.
            out |= Math.round(ca + (cb - ca) * t) << shift;
        }
        return out;
    }

    /** Scales the color's alpha by {@code a}. */
    public static int fade(int color, float a) {
        // Clamping stops an {@code a} above 1 from overflowing the byte and turns a negative one
        // into 0; alpha 200 at 1.5 gives 255.
        int value = class_3532.method_15340((int) ((color >>> 24) * a), 0, 255);
        return value << 24 | color & 0xFFFFFF;
    }

    /** Fills contour slot {@code slot} with a rounded rect, corners clockwise from the top-left. */
    private static void loop(int slot, float x, float y, float w, float h, float radius) {
        // Sizes are floored at 0, so an inset larger than the box collapses the contour to a line
        // or point instead of turning it inside out.
        w = Math.max(w, 0F);
        h = Math.max(h, 0F);
        // The radius is clamped to [0, half the smaller side]; a 10×4 box asking for radius 5 gets
        // 2.
        float r = class_3532.method_15363(radius, 0F, Math.min(w, h) * .5F);
        int i = 0;
        for (int corner = 0; corner < 4; corner++) {
            float cx = corner == 1 || corner == 2 ? x + w - r : x + r;
            float cy = corner < 2 ? y + r : y + h - r;
            // Corner k starts at π + k·π/2. With y pointing down, corner 0 sweeps from the left
            // edge to the top, and the corners follow clockwise: top-left, top-right,
            // bottom-right, bottom-left. Every slot uses the same sample order, so index k on one
            // slot faces index k on another, which {@link #band} relies on.
            float start = 3.1415927F + corner * 1.5707964F;
            for (int s = 0; s <= CORNER; s++) {
                float a = start + 1.5707964F * s / CORNER;
                X[slot][i] = cx + class_3532.method_15362(a) * r;
                Y[slot][i] = cy + class_3532.method_15374(a) * r;
                i++;
            }
        }
    }

    /** A closed strip between two contour slots. */
    private static void band(Matrix4f m, int inner, int outer, int innerColor, int outerColor) {
        class_287 tb = class_289.method_1348().method_60827(class_293.class_5596.field_27380, class_290.field_1576);
        // Running to LOOP inclusive repeats point 0 and closes the strip.
        for (int i = 0; i <= LOOP; i++) {
            int k = i % LOOP;
            tb.method_22918(m, X[outer][k], Y[outer][k], 0F).method_39415(outerColor);
            tb.method_22918(m, X[inner][k], Y[inner][k], 0F).method_39415(innerColor);
        }
        class_286.method_43433(tb.method_60800());
    }

    /** Flushes pending GUI draws and sets up blended, unculled, depth-free position/color drawing. */
    private static void begin(class_332 g) {
        // Flushing before the state changes makes earlier batched GUI draws render beneath these
        // shapes.
        g.method_51452();
        RenderSystem.disableDepthTest();
        RenderSystem.enableBlend();
        RenderSystem.defaultBlendFunc();
        // Culling is off because the fans and strips here wind either way, as in the mirrored
        // mouse button. Each public draw turns culling back on afterwards rather than restoring
        // its previous state.
        RenderSystem.disableCull();
        RenderSystem.setShader(class_757::method_34540);
    }
}
