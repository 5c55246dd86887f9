package com.bratavo.world.town;

import com.bratavo.block.ShojiScreenBlock;

import java.util.ArrayDeque;
import java.util.ArrayList;

import net.minecraft.class_2248;
import net.minecraft.class_2323;
import net.minecraft.class_2338;
import net.minecraft.class_2349;
import net.minecraft.class_2350;
import net.minecraft.class_2362;
import net.minecraft.class_2399;
import net.minecraft.class_2482;
import net.minecraft.class_2510;
import net.minecraft.class_2533;
import net.minecraft.class_2577;
import net.minecraft.class_265;
import net.minecraft.class_2680;
import net.minecraft.class_2682;
import net.minecraft.class_2771;
import net.minecraft.class_3749;
import net.minecraft.class_5544;
import net.minecraft.class_7923;

/**
 * Walkability check over a {@link Blueprint}: floods the standable cells reachable from the
 * blueprint's edge, then finds roofed, furnished pockets that are neither reached nor open
 * to the sky on any side.
 * <p>
 * A standable cell has two free rows for feet and head above something to stand on. Moves
 * are a step across, a jump up one, a climb of two from a half block, a drop of up to three,
 * and up or down along ladders. Doors, gates, trapdoors and screens count as passable.
 */
final class Walk {
    private Walk() {}

    /**
     * Null cells count as empty throughout: they are passable, never a floor, and have top 0.
     */
    private static boolean ladder(class_2680 b) { return b != null && b.method_26204() instanceof class_2399; }

    private static double top(class_2680 b) {
        if (b == null || b.method_26215()) return 0;
        // The shape is taken in an empty view at the origin, so neighbours do not affect it. A
        // full block gives 1.0 and a bottom slab 0.5.
        class_265 s = b.method_26220(class_2682.field_12294, class_2338.field_10980);
        return s.method_1110() ? 0 : s.method_1105(class_2350.class_2351.field_11052);
    }
    /** Steppable: stair, bottom slab, or anything topping out between 0.2 and 0.5625. */
    private static boolean half(class_2680 b) {
        if (b == null) return false;
        double t = top(b);
        // A stair counts whatever its top height. A bottom slab at 0.5 would also pass the range
        // test.
        return b.method_26204() instanceof class_2510
            || b.method_26204() instanceof class_2482 && b.method_11654(class_2482.field_11501) == class_2771.field_12681
            || t > 0.2 && t <= 0.5625;
    }
    /** Passable: doors, gates, trapdoors, screens, ladders and anything no taller than 0.2. */
    private static boolean free(class_2680 b) {
        // Doors, gates, trapdoors and screens stay passable whatever their shape, so they never
        // roof a cell or hold one up.
        return b == null || b.method_26204() instanceof class_2323
            || b.method_26204() instanceof class_2349 || b.method_26204() instanceof class_2533
            || b.method_26204() instanceof ShojiScreenBlock
            || ladder(b) || top(b) <= 0.2;
    }
    /** Solid enough to stand on, or to roof a cell below it. */
    private static boolean floor(class_2680 b) { return b != null && !free(b); }

    private static boolean stand(Blueprint bp, int x, int y, int z) {
        class_2680 feet = bp.get(x, y, z);
        boolean step = feet != null && half(feet);                         // feet in the slab; head outside
        if (!((step || free(feet)) && free(bp.get(x, y + 1, z)))) return false;
        if (step && !free(bp.get(x, y + 2, z))) return false;              // standing on a step needs one more row
        // Support comes from a step, a ladder, a floor below, or a low block in the feet cell
        // itself whose top is above 0 and at most 0.2.
        return step || ladder(feet)
            || floor(bp.get(x, y - 1, z)) || top(feet) > 0;
    }

    /** A cell is roofed when any floor block sits in its column above head height. */
    private static boolean roofed(Blueprint bp, int x, int y, int z) {
        // The scan runs from the row above the head to the top of the blueprint.
        for (int k = y + 2; k <= bp.yMax; k++) if (floor(bp.get(x, k, z))) return true;
        return false;
    }

    /** Lost and total roofed standable cells, read back from {@link #report}. */
    static int[] count(Blueprint bp) {
        // This depends on the report format: "3/40 first at 5 2 7" gives {3, 40}.
        String r = report(bp);
        String[] half = r.split(" ")[0].split("/");
        return new int[]{ Integer.parseInt(half[0]), Integer.parseInt(half[1]) };
    }

    /** "lost/total", followed by the first lost cell's coordinates when there is one. */
    static String report(Blueprint bp) { return tally(bp, reach(bp)); }

    /** Per-level plan of standable cells: '.' reached, 'x' in a lost room, 'o' other unreached,
        'D' a door, 'H' a ladder, ' ' passable, '#' solid. Only levels with a lost room print. */
    static String map(Blueprint bp) {
        boolean[] seen = reach(bp);
        boolean[] lost = lostRooms(bp, seen);
        var out = new StringBuilder();
        // Feet rows start at yMin + 1, matching reach and visit, so layer yMin is never a feet
        // cell.
        for (int y = bp.yMin + 1; y <= bp.yMax; y++) {
            var row = new StringBuilder(); boolean any = false;
            for (int z = 0; z < bp.d; z++) {
                for (int x = 0; x < bp.w; x++) {
                    class_2680 b = bp.get(x, y, z);
                    char c;
                    if (stand(bp, x, y, z)) {
                        // This uses the same flat index as reach: layer, then z, then x.
                        int i = ((y - bp.yMin) * bp.d + z) * bp.w + x;
                        c = seen[i] ? '.' : lost[i] ? 'x' : 'o';
                        any |= lost[i];
                    }
                    else c = b != null && b.method_26204() instanceof class_2323 ? 'D'
                        : ladder(b) ? 'H' : free(b) ? ' ' : '#';
                    row.append(c);
                }
                row.append('\n');
            }
            if (any) out.append("y=").append(y).append('\n').append(row);
        }
        return out.toString();
    }

    /** Signs that a space is used: block entities, doors, screens, a few fixtures, and any
        of the mod's own blocks. */
    private static boolean furnished(class_2680 b) {
        if (b == null || b.method_26215()) return false;
        class_2248 k = b.method_26204();
        return b.method_31709() || k instanceof class_3749 || k instanceof class_2323
            || k instanceof class_2577 || k instanceof class_2362 || k instanceof class_5544
            || k instanceof ShojiScreenBlock
            || class_7923.field_41175.method_10221(k).method_12836().equals("bratavo");
    }

    /**
     * Unreached, roofed pockets of standable cells that hold something furnished and have no
     * side opening to unroofed air. Every cell of such a pocket is marked, in the same layout
     * {@link #reach} uses.
     */
    private static boolean[] lostRooms(Blueprint bp, boolean[] seen) {
        int h = bp.yMax - bp.yMin + 1;
        boolean[] lost = new boolean[seen.length], done = new boolean[seen.length];
        // A pocket also spreads up and down, by plain adjacency rather than by the walking moves.
        int[][] nb = {{1,0,0},{-1,0,0},{0,0,1},{0,0,-1},{0,1,0},{0,-1,0}};
        for (int y = bp.yMin + 1; y <= bp.yMax; y++) for (int z = 0; z < bp.d; z++)
            for (int x = 0; x < bp.w; x++) {
            int i = ((y - bp.yMin) * bp.d + z) * bp.w + x;
            if (done[i] || seen[i] || !stand(bp, x, y, z) || !roofed(bp, x, y, z)) continue;
            var pocket = new ArrayList<int[]>(); var q = new ArrayDeque<int[]>();
            done[i] = true; q.add(new int[]{x, y, z});
            boolean used = false, open = false;
            while (!q.isEmpty()) {
                int[] c = q.poll(); pocket.add(c);
                for (int[] d : nb) {
                    // Furnishing is checked in the neighbour and the row above it before the
                    // bounds test, so blocks just past the grid edge count as well.
                    used |= furnished(bp.get(c[0]+d[0], c[1]+d[1], c[2]+d[2]))
                        || furnished(bp.get(c[0]+d[0], c[1]+d[1]+1, c[2]+d[2]));
                    int nx = c[0]+d[0], ny = c[1]+d[1], nz = c[2]+d[2];
                    if (nx < 0 || nz < 0 || nx >= bp.w || nz >= bp.d || ny <= bp.yMin || ny > bp.yMax) continue;
                    int j = ((ny - bp.yMin) * bp.d + nz) * bp.w + nx;
                    // Only unreached, roofed, standable cells join a pocket, and done keeps each
                    // cell in a single pocket.
                    if (!done[j] && !seen[j] && stand(bp, nx, ny, nz) && roofed(bp, nx, ny, nz)) {
                        done[j] = true; q.add(new int[]{nx, ny, nz});
                    }
                }
                used |= furnished(bp.get(c[0], c[1], c[2]))
                    || furnished(bp.get(c[0], c[1]+1, c[2]));
                for (int[] d : new int[][]{{1,0},{-1,0},{0,1},{0,-1}}) {
                    int fx = c[0]+d[0], fz = c[2]+d[1];
                    // A side cell with two free rows and no roof counts as an opening to the sky.
                    // One such cell is enough to exclude the whole pocket.
                    if (free(bp.get(fx, c[1], fz)) && free(bp.get(fx, c[1]+1, fz)) && !roofed(bp, fx, c[1], fz))
                        open = true;
                }
            }
            // Cells are marked only when the pocket is both furnished and closed. Other unreached
            // pockets stay unmarked.
            if (used && !open) for (int[] c : pocket)
                lost[((c[1] - bp.yMin) * bp.d + c[2]) * bp.w + c[0]] = true;
        }
        return lost;
    }

    /** Flood reach over standable cells from every perimeter entry point. Returns the
        per-cell reachability field; {@link #map} prints it, {@link #report} counts lost rooms. */
    private static boolean[] reach(Blueprint bp) {
        int h = bp.yMax - bp.yMin + 1;
        boolean[] seen = new boolean[bp.w * bp.d * h];
        ArrayDeque<int[]> q = new ArrayDeque<>();
        // entry points: the perimeter columns, at feet level
        for (int x = 0; x < bp.w; x++) for (int z = 0; z < bp.d; z++) {
            if (!(x == 0 || z == 0 || x == bp.w - 1 || z == bp.d - 1)) continue;
            // Only the lowest standable cell in each perimeter column is seeded. Higher cells must
            // be reached through moves.
            for (int y = bp.yMin + 1; y <= bp.yMax; y++) if (stand(bp, x, y, z)) {
                seen[((y - bp.yMin) * bp.d + z) * bp.w + x] = true;
                q.add(new int[]{x, y, z});
                break;                                    // the lowest standable cell in this column
            }
        }
        int[][] dirs = {{1,0},{-1,0},{0,1},{0,-1}};
        while (!q.isEmpty()) {
            int[] c = q.poll();
            int x = c[0], y = c[1], z = c[2];
            // A ladder in the feet or head cell, or directly below (checked further down), allows
            // moving up and down.
            boolean ladder = ladder(bp.get(x, y, z)) || ladder(bp.get(x, y + 1, z));
            // Jumping up one block needs the row above the head to be free.
            boolean jump = free(bp.get(x, y+2, z));
            // From a half block the climb is two blocks, so the row three above must be free.
            boolean bigJump = half(bp.get(x, y, z)) && free(bp.get(x, y+3, z));
            for (int[] d : dirs) {
                int nx = x + d[0], nz = z + d[1];
                if (jump) visit(bp, seen, q, nx, y + 1, nz);
                if (bigJump) visit(bp, seen, q, nx, y + 2, nz);
                visit(bp, seen, q, nx, y, nz);
                // drop up to three blocks while the column stays clear
                for (int dy = -1; dy >= -3 && free(bp.get(nx, y + dy + 2, nz)); dy--)
                    visit(bp, seen, q, nx, y + dy, nz);
            }
            if (ladder || ladder(bp.get(x, y - 1, z))) {
                visit(bp, seen, q, x, y + 1, z);
                visit(bp, seen, q, x, y - 1, z);     // ladder → either end
            }
        }
        return seen;
    }

    private static String tally(Blueprint bp, boolean[] seen) {
        boolean[] lost = lostRooms(bp, seen);
        int n = 0, rooms = 0; String first = "";
        for (int y = bp.yMin + 1; y <= bp.yMax; y++) for (int z = 0; z < bp.d; z++)
            for (int x = 0; x < bp.w; x++) if (stand(bp, x, y, z) && roofed(bp, x, y, z)) {
                rooms++;
                int i = ((y - bp.yMin) * bp.d + z) * bp.w + x;
                // Unreached cells that are not lost drop out of the total, so total = reached
                // roofed cells + lost cells. The first lost cell is taken in y, z, x order.
                if (!seen[i]) { if (lost[i]) { if (n++ == 0) first = x + " " + y + " " + z; } else rooms--; }
            }
        return n + "/" + rooms + (n > 0 ? " first at " + first : "");
    }

    private static void visit(Blueprint bp, boolean[] seen, ArrayDeque<int[]> q,
                              int x, int y, int z) {
        // These are the same bounds lostRooms uses, so layer yMin is never a target.
        if (x < 0 || z < 0 || x >= bp.w || z >= bp.d || y <= bp.yMin || y > bp.yMax) return;
        int i = ((y - bp.yMin) * bp.d + z) * bp.w + x;
        if (seen[i] || !stand(bp, x, y, z)) return;
        seen[i] = true;
        q.add(new int[]{x, y, z});
    }
}
