package com.bratavo.world.town;

import com.bratavo.world.district.District;
import com.bratavo.world.district.Districts;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.EnumMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

import net.minecraft.class_1542;
import net.minecraft.class_1923;
import net.minecraft.class_2338;
import net.minecraft.class_238;
import net.minecraft.class_2680;
import net.minecraft.class_3218;
import net.minecraft.class_3341;
import net.minecraft.class_3443;

/**
 * Builds a {@link TownPlan} straight into a loaded world, chunk by chunk, and offers checks and
 * camera helpers for the planned towns.
 */
public final class TownBuilder {
    /**
     * Public copy of the plan's side length, 131 blocks, for callers outside this package.
     */
    public static final int SIZE = TownPlan.SIZE;

    private TownBuilder() {}

    /** Builds a town centred on {@code center}, as the district found there. */
    public static void buildTown(class_3218 level, class_2338 center, long seed) {
        // 131 / 2 is 65, so the centre sits exactly in the middle of the town: a centre at x = 100
        // gives ox = 35, and the town spans x 35 to 165.
        int ox = center.method_10263() - SIZE / 2, oz = center.method_10260() - SIZE / 2;
        // The district is looked up at the centre only, so the whole town is built as the centre's
        // district even if it crosses a district border.
        place(level, TownPlan.town(seed, ox, center.method_10264(), oz, Districts.at(level, center)));
    }

    /** Builds a town centred on {@code center}, as the given district. */
    public static void buildTown(class_3218 level, class_2338 center, long seed, District district) {
        place(level, TownPlan.town(seed, center.method_10263() - SIZE / 2, center.method_10264(),
            center.method_10260() - SIZE / 2, district));
    }

    /** Checks the default 20th Ward for a seed and that every kind can be drawn; returns the first
     *  problem found, or null when there is none. */
    public static String check(long seed) {
        List<PlotPiece> plots = new ArrayList<>();
        Map<TownPlan.Kind, Integer> count = new EnumMap<>(TownPlan.Kind.class);
        // Origin and height are fixed here and only the seed varies; this default goes through the
        // 20th Ward pieces.
        for (class_3443 piece : TownPlan.town(seed, 0, 64, 0))
            if (piece instanceof PlotPiece plot) {
                plots.add(plot);
                count.merge(plot.kind(), 1, Integer::sum);
            }
        // each landmark exactly once
        for (Ward20.Landmark landmark : Ward20.LANDMARKS)
            if (count.getOrDefault(landmark.kind(), 0) != 1)
                return "the 20th Ward must have exactly one " + landmark.kind()
                    + ", this one has " + count.getOrDefault(landmark.kind(), 0);
        for (TownPlan.Kind wanted : new TownPlan.Kind[]{TownPlan.Kind.SHOP, TownPlan.Kind.KONBINI})
            if (count.getOrDefault(wanted, 0) < 1)
                return "the 20th Ward must have a " + wanted;
        for (TownPlan.Kind wrong : new TownPlan.Kind[]{TownPlan.Kind.TOWER, TownPlan.Kind.OFFICE,
            TownPlan.Kind.MANSION, TownPlan.Kind.LAIR, TownPlan.Kind.CHURCH, TownPlan.Kind.MASK_SHOP})
            if (count.getOrDefault(wrong, 0) > 0)
                return "the 20th Ward should not contain " + wrong;
        // Apartments do not count towards the residential minimum; only these three low-rise kinds
        // do.
        int houses = count.getOrDefault(TownPlan.Kind.HOUSE, 0)
            + count.getOrDefault(TownPlan.Kind.OLD_HOUSE, 0) + count.getOrDefault(TownPlan.Kind.TOWNHOUSE, 0);
        if (houses < 20) return "the 20th Ward is not a residential ward: only " + houses + " low-rise houses";
        for (int i = 0; i < plots.size(); i++) {
            // the plot's box moved by 21 into the ward's own coordinates must keep all four corners off the streets
            class_3341 box = plots.get(i).method_14935().method_19311(21, 0, 21);
            if (Ward20.onStreet(box.method_35415(), box.method_35417()) || Ward20.onStreet(box.method_35418(), box.method_35420())
                || Ward20.onStreet(box.method_35415(), box.method_35420()) || Ward20.onStreet(box.method_35418(), box.method_35417()))
                return plots.get(i).kind() + " stands on a street";
            // Starting j after i tests each pair once; the boxes are compared as placed, not
            // grown.
            for (int j = i + 1; j < plots.size(); j++)
                if (plots.get(i).method_14935().method_14657(plots.get(j).method_14935()))
                    return plots.get(i).kind() + " overlaps " + plots.get(j).kind();
        }
        // every kind must draw and finish without throwing
        for (TownPlan.Kind kind : TownPlan.Kind.values()) {
            try {
                // finish() is called as well, so a blueprint that draws but then fails while
                // finishing is still reported. Only runtime exceptions are caught; errors still
                // propagate.
                Buildings.draw(kind, seed).finish();
            } catch (RuntimeException e) {
                return kind + " cannot be drawn: " + e;
            }
        }
        return null;
    }

    /** Per kind, the lost and total counts from {@link Walk} over six seeds, led by the worst lost
     *  fraction; the map of each kind's first failing blueprint is written to {@code walk/}. */
    public static String walkReport() {
        StringBuilder out = new StringBuilder();
        double worst = 0;
        for (TownPlan.Kind kind : TownPlan.Kind.values()) {
            int dead = 0, total = 0;
            String first = "";
            // Every kind uses the same seeds, 104729, 209458 and so on up to 628374, so reports
            // can be compared between runs.
            for (long k = 1; k <= 6; k++) {
                Blueprint b = Buildings.draw(kind, k * 104729L);
                String report = Walk.report(b);
                // cut[0] is the lost count and cut[1] the total; both are summed over the six
                // seeds.
                int[] cut = Walk.count(b);
                dead += cut[0];
                total += cut[1];
                // Only the first failing seed of each kind is kept and written; an empty first
                // means no seed lost anything.
                if (cut[0] > 0 && first.isEmpty()) {
                    first = report;
                    // and the map itself, for hunting
                    try {
                        // A failed write is swallowed, so the text report is still returned.
                        Path dir = Path.of("walk");
                        Files.createDirectories(dir);
                        Files.writeString(dir.resolve(kind.name().toLowerCase(Locale.ROOT) + ".txt"),
                            Walk.map(b));
                    } catch (IOException ignored) {
                    }
                }
            }
            // The guard stops a kind with no total from producing NaN. For example, 3 lost of 120
            // gives 0.025.
            worst = Math.max(worst, total == 0 ? 0 : (double) dead / total);
            out.append(kind).append(' ').append(dead).append('/').append(total)
                .append(' ').append(first).append('\n');
        }
        // The first line is the worst fraction to three decimals. Locale.ROOT keeps the decimal
        // point a dot whatever the default locale.
        return String.format(Locale.ROOT, "%.3f%n", worst) + out;
    }

    /**
     * Where to stand and how to look into the largest room of up to two floors of the first plot of
     * each listed kind in the 20th Ward. A label is appended to {@code labels} for every view made.
     */
    public static List<double[]> roomViews(class_2338 center, long seed, List<String> labels, String... kinds) {
        List<double[]> views = new ArrayList<>();
        int ox = center.method_10263() - SIZE / 2, oz = center.method_10260() - SIZE / 2;
        // Kinds already shot. Only the first plot of each listed kind is used, matched by its
        // exact enum name.
        Set<String> took = new HashSet<>();
        for (class_3443 piece : TownPlan.town(seed, ox, center.method_10264(), oz, District.WARD_20)) {
            if (!(piece instanceof PlotPiece plot)) continue;
            if (!Arrays.asList(kinds).contains(plot.kind().name())) continue;
            if (!took.add(plot.kind().name())) continue;
            Blueprint b = Buildings.draw(plot.kind(), plot.seed());
            b.finish();
            Placement place = plot.placement();
            int shots = 0;
            // Starting at least one above yMin keeps the floor cell at fy - 1 inside the
            // blueprint, and stopping at yMax - 2 does the same for fy + 1. There are at most two
            // views per plot.
            for (int fy = Math.max(1, b.yMin + 1); fy <= b.yMax - 2 && shots < 2; fy++) {
                // standable cells: two blocks of air over a solid floor, with a ceiling 2 to 5 above
                List<int[]> cells = new ArrayList<>();
                // The outer ring of the blueprint is never considered.
                for (int z = 1; z < b.d - 1; z++) for (int x = 1; x < b.w - 1; x++) {
                    class_2680 here = b.get(x, fy, z);
                    class_2680 one = b.get(x, fy + 1, z);
                    class_2680 foot = b.get(x, fy - 1, z);
                    // A null cell counts as air for the two body cells but never counts as floor.
                    // && binds tighter than ||, so each pair is tested on its own.
                    if (here != null && !here.method_26215() || one != null && !one.method_26215()
                        || foot == null || foot.method_26215()) continue;
                    boolean roofed = false;
                    for (int dy = 2; dy <= 5 && !roofed; dy++) {
                        class_2680 up = b.get(x, fy + dy, z);
                        roofed = up != null && !up.method_26215();
                    }
                    if (roofed) cells.add(new int[]{x, z});
                }
                // split them into connected rooms and keep the largest
                Set<Long> free = new HashSet<>();
                // x goes in the high 32 bits and z in the low ones. Both are at least 1 here, so
                // z's sign extension never spills into x.
                for (int[] c : cells) free.add(((long) c[0]) << 32 | c[1]);
                List<int[]> best = new ArrayList<>();
                Set<Long> seen = new HashSet<>();
                for (int[] start : cells) {
                    // Cells are marked when they are queued, not when they are polled, so each
                    // cell joins exactly one room once.
                    if (!seen.add(((long) start[0]) << 32 | start[1])) continue;
                    List<int[]> room = new ArrayList<>();
                    ArrayDeque<int[]> q = new ArrayDeque<>();
                    q.add(start);
                    while (!q.isEmpty()) {
                        int[] c = q.poll();
                        room.add(c);
                        for (int[] n : new int[][]{{1, 0}, {-1, 0}, {0, 1}, {0, -1}}) {
                            long key = ((long) (c[0] + n[0])) << 32 | (c[1] + n[1]);
                            if (free.contains(key) && seen.add(key)) q.add(new int[]{c[0] + n[0], c[1] + n[1]});
                        }
                    }
                    // The test is strictly larger, so on a tie the room found first is kept.
                    if (room.size() > best.size()) best = room;
                }
                cells = best;
                // A room under four cells is skipped, and the loop goes on to the next level up.
                if (cells.size() < 4) continue;
                double px = 0, pz = 0;
                for (int[] c : cells) {
                    px += c[0];
                    pz += c[1];
                }
                px /= cells.size();
                pz /= cells.size();
                // the free cell farthest from the centre stands nearest a wall: look at the room
                int[] at = null;
                double fx = 0, fz = 0;
                double far = -1;
                for (int[] c : cells) {
                    double dd = (c[0] - px) * (c[0] - px) + (c[1] - pz) * (c[1] - pz);
                    if (dd > far) {
                        far = dd;
                        at = c;
                        // fx and fz point from the chosen cell to the centroid. For example, cell
                        // (2, 3) with centroid (5.5, 3.5) gives (3.5, 0.5), so the look target is
                        // (2 + 14, 3 + 2) = (16, 5).
                        fx = px - c[0];
                        fz = pz - c[1];
                    }
                }
                if (at == null) continue;
                class_2338 eye = place.world(at[0], fy, at[1]);
                class_2338 look = place.world(at[0] + (int) Math.round(fx * 4.0), fy,
                    at[1] + (int) Math.round(fz * 4.0));
                // Yaw comes from the horizontal step: dx = 0, dz = 1 gives 0 degrees, and dx = -1,
                // dz = 0 gives 90.
                double yaw = Math.toDegrees(Math.atan2(-(look.method_10263() - eye.method_10263()),
                    look.method_10260() - eye.method_10260()));
                // Adding 0.5 puts the eye in the middle of the block. 22 is a fixed pitch; by the
                // sign rule used in plotView it points below the horizon.
                views.add(new double[]{eye.method_10263() + 0.5, eye.method_10264(), eye.method_10260() + .5, yaw, 22});
                // The suffix counts shots, not levels, so _f1 is the second view made, whatever
                // level it is on.
                labels.add(plot.kind().name().toLowerCase(Locale.ROOT) + "_f" + shots);
                shots++;
                // Together with the loop's own step, the next search starts at least four levels
                // higher.
                fy += 3;
            }
        }
        return views;
    }

    /**
     * True only for a PlotPiece of kind ANTEIKU; any other piece, and null, gives false.
     */
    public static boolean isCafe(class_3443 piece) {
        return piece instanceof PlotPiece plot && plot.kind() == TownPlan.Kind.ANTEIKU;
    }

    /** A view from one point of the first plot of {@code kind} in the 20th Ward towards another,
     *  both in plot coordinates; null when there is no such plot. */
    public static double[] plotView(class_2338 center, long seed, String kind, int ex, int ey, int ez, int lx, int ly, int lz) {
        int ox = center.method_10263() - SIZE / 2, oz = center.method_10260() - SIZE / 2;
        for (class_3443 piece : TownPlan.town(seed, ox, center.method_10264(), oz, District.WARD_20)) {
            // The enum name must match exactly, and the first such plot wins.
            if (!(piece instanceof PlotPiece plot) || !plot.kind().name().equals(kind)) continue;
            class_2338 eye = plot.placement().world(ex, ey, ez);
            class_2338 look = plot.placement().world(lx, ly, lz);
            double dx = look.method_10263() - eye.method_10263(), dy = look.method_10264() - eye.method_10264(),
                dz = look.method_10260() - eye.method_10260();
            double yaw = Math.toDegrees(Math.atan2(-dx, dz));
            // Pitch is positive when the target is below the eye: dy = -3 over a horizontal
            // distance of 4 gives about 36.9.
            double pitch = -Math.toDegrees(Math.atan2(dy, Math.sqrt(dx * dx + dz * dz)));
            return new double[]{eye.method_10263() + 0.5, eye.method_10264(), eye.method_10260() + .5, yaw, pitch};
        }
        return null;
    }

    /** Places the pieces into the loaded world one chunk at a time, then removes the item
     *  entities lying around the built area. */
    static void place(class_3218 level, List<class_3443> pieces) {
        // span grows into the union of all piece boxes.
        class_3341 span = null;
        for (class_3443 piece : pieces)
            span = span == null ? piece.method_14935() : class_3341.method_35413(List.of(span, piece.method_14935())).orElse(span);
        // With no pieces, nothing is placed and no items are removed.
        if (span == null) return;
        int minY = level.method_31607(), maxY = level.method_31600() - 1;
        // >> 4 rounds towards negative infinity, so negative coordinates land in the right chunk:
        // x from -5 to 20 covers chunks -1 to 1.
        for (int cx = span.method_35415() >> 4; cx <= span.method_35418() >> 4; cx++)
            for (int cz = span.method_35417() >> 4; cz <= span.method_35420() >> 4; cz++) {
                class_1923 cp = new class_1923(cx, cz);
                // Each chunk box covers the level's full height, so pieces are split only
                // horizontally.
                class_3341 chunk = new class_3341(
                    cp.method_8326(), minY, cp.method_8328(), cp.method_8327(), maxY, cp.method_8329());
                // A piece spanning several chunks is placed once for each chunk it touches, each
                // time within that chunk's box.
                for (class_3443 piece : pieces)
                    if (piece.method_14935().method_14657(chunk))
                        piece.method_14931(level, level.method_27056(),
                            level.method_14178().method_12129(), level.method_8409(), chunk, cp, cp.method_33943(0));
            }
        // Every item entity within two blocks of the span is removed, not only those the build
        // dropped.
        for (class_1542 item : level.method_18467(class_1542.class, class_238.method_19316(span).method_1014(2.0)))
            item.method_31472();
    }
}
