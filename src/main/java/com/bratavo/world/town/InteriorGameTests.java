/*
 * Lays a 20th Ward town out from a fixed seed and checks it in three game tests. The first test
 * places the town, redraws each plot's blueprint and compares every specified block type with what
 * stands in the world. It also sums the furniture each blueprint cleared, scans the placed
 * footprint for floating blocks, and writes a report to interiors.txt and the log before
 * asserting. The second test draws many plot kinds over several seeds and asserts that nothing was
 * cleared and that every indoor spot is reachable. The third test renders home plans as character
 * grids into plans.txt through letter, which also fills the shared lowBlocks tally.
 */
package com.bratavo.world.town;

import com.bratavo.BrataVo;
import com.bratavo.block.CafeDecorBlock;
import com.bratavo.block.HomeDecorBlock;
import com.bratavo.world.district.District;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TreeMap;

import net.fabricmc.fabric.api.gametest.v1.FabricGameTest;
import net.minecraft.class_2244;
import net.minecraft.class_2248;
import net.minecraft.class_2323;
import net.minecraft.class_2338;
import net.minecraft.class_2389;
import net.minecraft.class_2399;
import net.minecraft.class_2482;
import net.minecraft.class_2510;
import net.minecraft.class_2680;
import net.minecraft.class_2682;
import net.minecraft.class_3341;
import net.minecraft.class_3443;
import net.minecraft.class_4516;
import net.minecraft.class_6302;
import net.minecraft.class_7923;

/**
 * Game tests for the furnished buildings of the 20th Ward: they must be
 * built as drawn, keep their ways clear and leave nothing floating.
 */
public class InteriorGameTests implements FabricGameTest {

    @class_6302(method_35936 = "fabric-gametest-api-v1:empty", method_35932 = 400)
    public void ward20BuildingsStandAsDrawn(class_4516 helper) {
        // Takes the position the helper gives for (0, 1, 0) and shifts it 600 along x and z; its
        // three coordinates become the town's origin.
        class_2338 at = helper.method_36052(new class_2338(0, 1, 0)).method_10069(600, 0, 600);
        long seed = 20L;
        List<class_3443> pieces = TownPlan.town(seed, at.method_10263(), at.method_10264(), at.method_10260(), District.WARD_20);
        TownBuilder.place(helper.method_35943(), pieces);

        // Per kind, counts[0] holds mismatched blocks and counts[1] holds blocks checked; the
        // TreeMap keeps the report sorted by kind name.
        Map<String, int[]> worst = new TreeMap<>();
        Map<String, StringBuilder> evidence = new TreeMap<>();
        // One mutable position is handed to t.world for every lookup instead of a new one per
        // block.
        class_2338.class_2339 world = new class_2338.class_2339();
        // wrong sums mismatches over all plots, and deletedOutright sums each blueprint's cleared
        // and decluttered counts after finish.
        int wrong = 0, deletedOutright = 0;
        for (class_3443 piece : pieces) {
            if (!(piece instanceof PlotPiece plot)) continue;
            // Redrawing from the plot's own kind and seed gives the expected layout to compare
            // with the world.
            Blueprint b = Buildings.draw(plot.kind(), plot.seed());
            b.finish();
            deletedOutright += b.cleared + b.decluttered;
            Placement t = plot.placement();
            String kind = plot.kind().name();
            // Layers below 0 are skipped even when yMin is negative; x runs fastest, then z, then
            // y.
            for (int y = Math.max(b.yMin, 0); y <= b.yMax; y++)
                for (int z = 0; z < b.d; z++) for (int x = 0; x < b.w; x++) {
                    class_2680 expected = b.get(x, y, z);
                    // A null cell is left unspecified by the blueprint and is not checked or
                    // counted.
                    if (expected == null) continue;
                    // The placement turns the drawn state and the blueprint coordinates into their
                    // world form before the lookup.
                    expected = t.state(expected);
                    class_2680 built = helper.method_35943().method_8320(t.world(x, y, z, world));
                    int[] counts = worst.computeIfAbsent(kind, k -> new int[2]);
                    counts[1]++;
                    // Compare block type, not full state.
                    if (built.method_26204() != expected.method_26204()) {
                        counts[0]++;
                        wrong++;
                        StringBuilder ev = evidence.computeIfAbsent(kind, k -> new StringBuilder());
                        // Entries are appended only while the text is under 600 characters, so the
                        // last one can run past that; each reads like " [3 1 4] expected->built"
                        // with block path names.
                        if (ev.length() < 600) ev.append(String.format(Locale.ROOT,
                                " [%d %d %d] %s->%s", x, y, z,
                                class_7923.field_41175.method_10221(expected.method_26204()).method_12832(),
                                class_7923.field_41175.method_10221(built.method_26204()).method_12832()));
                    }
                }
        }

        StringBuilder report = new StringBuilder();
        report.append("wrong ").append(wrong).append(", furniture taken off the ways in ").append(deletedOutright).append('\n');
        // One line per kind, such as "HOUSE 3/812" followed by that kind's evidence.
        worst.forEach((k, c) -> report.append(k).append(' ').append(c[0]).append('/').append(c[1])
                .append(evidence.containsKey(k) ? evidence.get(k) : "").append('\n'));

        // Scan the footprint of everything placed for floating blocks.
        int minX = Integer.MAX_VALUE, minZ = Integer.MAX_VALUE, maxX = Integer.MIN_VALUE, maxZ = Integer.MIN_VALUE;
        // Starting maxY at the origin height means the scan box reaches at least that high even
        // when no piece rises above it.
        int maxY = at.method_10264();
        for (class_3443 piece : pieces) {
            class_3341 box = piece.method_14935();
            minX = Math.min(minX, box.method_35415());
            minZ = Math.min(minZ, box.method_35417());
            maxX = Math.max(maxX, box.method_35418());
            maxZ = Math.max(maxZ, box.method_35420());
            maxY = Math.max(maxY, box.method_35419());
        }
        // The scan covers the union of all piece boxes in x and z, but only from the origin height
        // upward, so anything lower is not scanned.
        List<String> floating = FloatCheck.scan(helper.method_35943(),
                new class_2338(minX, at.method_10264(), minZ), new class_2338(maxX, maxY, maxZ));
        report.append("floats ").append(floating.size()).append('\n');
        // Only the first 25 floating entries are listed, though the count above covers them all.
        for (int i = 0; i < Math.min(25, floating.size()); i++) report.append("  float: ").append(floating.get(i)).append('\n');

        // A failed write is ignored so the log line and the assertions below still run; the path
        // is relative to the working directory.
        try { Files.writeString(Path.of("interiors.txt"), report.toString()); } catch (IOException ignored) {}
        BrataVo.LOGGER.info("[interiors] {}", report);

        helper.method_46226(wrong == 0, "blocks of the 20th Ward's buildings are not where they were drawn: " + report);
        helper.method_46226(deletedOutright == 0, "furniture blocked walkways and had to be cleared (" + deletedOutright + "): " + report);
        // This message carries at most the first 10 floating entries rather than the whole report.
        helper.method_46226(floating.isEmpty(), "floating or unattached blocks found in the 20th Ward: " + floating.subList(0, Math.min(10, floating.size())));
        helper.method_36036();
    }

    /** Every plan lays a walkable floor; no furnishing wedged into a way. */
    @class_6302(method_35936 = "fabric-gametest-api-v1:empty")
    public void ward20ResidentialPlansWalkableAndClean(class_4516 helper) {
        // Dwellings must be walkable with nothing needing to be removed.
        TownPlan.Kind[] residential = {
            TownPlan.Kind.HOUSE, TownPlan.Kind.OLD_HOUSE, TownPlan.Kind.APARTMENT,
            TownPlan.Kind.TOWNHOUSE, TownPlan.Kind.MANSION, TownPlan.Kind.KANEKI_APARTMENT,
            TownPlan.Kind.CLINIC, TownPlan.Kind.RAMEN
        };
        // Eight seeds per kind, each a multiple of 7919: 7919, 15838, up to 8 × 7919 = 63352.
        for (TownPlan.Kind kind : residential) for (long seed = 1; seed <= 8; seed++) {
            Blueprint b = Buildings.draw(kind, seed * 7919L);
            // finish has to run before cleared, decluttered and clearedNote are read.
            b.finish();
            helper.method_46226(
                b.cleared == 0 && b.decluttered == 0,
                kind + " seed " + seed * 7919L + " blocked its own doorway/stairs: cleared=" + b.cleared
                    + " decluttered=" + b.decluttered + " " + b.clearedNote);
            // Every indoor spot has to be reachable.
            int[] reach = Walk.count(b);
            // Only reach[0], the count of unreachable spots, is checked here; Walk.report is built
            // into the message on every pass.
            helper.method_46226(reach[0] == 0, kind + " seed " + seed * 7919L + " has unreachable indoor spots: "
                    + Walk.report(b));
        }
        // Shops and open plots must not need furniture cleared from their ways.
        TownPlan.Kind[] open = {
            TownPlan.Kind.SHOP, TownPlan.Kind.KONBINI, TownPlan.Kind.VENDING_LOT,
            TownPlan.Kind.ALLEY, TownPlan.Kind.ANTEIKU, TownPlan.Kind.BIG_GIRL,
            TownPlan.Kind.UNIVERSITY, TownPlan.Kind.SHRINE, TownPlan.Kind.PLAYGROUND,
            TownPlan.Kind.PARK, TownPlan.Kind.ANTEIKU_NEIGHBOR, TownPlan.Kind.BRICK_TERRACE
        };
        // Open kinds use four seeds each and skip the reachability check.
        for (TownPlan.Kind kind : open) for (long seed = 1; seed <= 4; seed++) {
            Blueprint b = Buildings.draw(kind, seed * 7919L);
            b.finish();
            helper.method_46226(
                b.cleared == 0 && b.decluttered == 0,
                kind + " seed " + seed * 7919L + " cleared furniture from passageways: " + b.clearedNote);
        }
        helper.method_36036();
    }

    @class_6302(method_35936 = "fabric-gametest-api-v1:empty")
    public void homePlansAsText(class_4516 helper) {
        StringBuilder out = new StringBuilder();
        TownPlan.Kind[] homes = {
            TownPlan.Kind.HOUSE, TownPlan.Kind.OLD_HOUSE, TownPlan.Kind.TOWNHOUSE,
            TownPlan.Kind.APARTMENT, TownPlan.Kind.KANEKI_APARTMENT, TownPlan.Kind.CLINIC,
            TownPlan.Kind.MANSION
        };
        // Four seeds per home kind, 7919 to 31676, each written under a header with the
        // blueprint's width and depth.
        for (TownPlan.Kind kind : homes) for (long seed = 1; seed <= 4; seed++) {
            Blueprint b = Buildings.draw(kind, seed * 7919L);
            b.finish();
            out.append("== ").append(kind).append(" seed ").append(seed * 7919L)
                .append(' ').append(b.w).append('x').append(b.d).append(System.lineSeparator());
            // Starting one above yMin skips the bottom layer, which has nothing beneath it to
            // count as floor.
            for (int y = Math.max(b.yMin + 1, 0); y <= b.yMax; y++) {
                StringBuilder grid = new StringBuilder();
                int stuff = 0;
                for (int z = 0; z < b.d; z++) {
                    for (int x = 0; x < b.w; x++) {
                        char c = letter(b, x, y, z);
                        // stuff counts only '.' cells, so layers made of walls or empty space are
                        // left out.
                        stuff += c == '.' ? 1 : 0;
                        grid.append(c);
                    }
                    grid.append(System.lineSeparator());
                }
                // Only print layers with more than four open floor spots.
                if (stuff > 4) out.append("-- y ").append(y).append(System.lineSeparator()).append(grid);
            }
        }
        try {
            // lowBlocks is static and filled by letter, so this header lists every tally made in
            // the current JVM, not only in this test.
            Files.writeString(Path.of("plans.txt"),
                "o = " + lowBlocks + System.lineSeparator() + out);
        } catch (IOException ignored) {}
        helper.method_36036();
    }

    /** One character of the text plan for the block at the given spot. */
    private static char letter(Blueprint b, int x, int y, int z) {
        class_2680 s = b.get(x, y, z);
        class_2680 below = b.inside(x, y - 1, z) ? b.get(x, y - 1, z) : null;
        // A cell counts as floor when the cell below is inside the blueprint, specified, false for
        // method_26215, and not empty by method_1110 on its method_26220 result.
        boolean floor = below != null && !below.method_26215()
            && !below.method_26220(class_2682.field_12294, class_2338.field_10980).method_1110();
        // A cell gets a block letter when its method_26220 result is non-empty, or when its block
        // is a class_2323 or class_2399, which are let through even if that test would reject
        // them.
        if (s != null && !s.method_26215() && (!s.method_26220(class_2682.field_12294, class_2338.field_10980).method_1110()
                || s.method_26204() instanceof class_2323 || s.method_26204() instanceof class_2399)) {
            class_2248 blk = s.method_26204();
            // class_2323 and class_2399 are tested first, so they print 'D' and 'H' before any
            // later check can match.
            if (blk instanceof class_2323) return 'D';
            if (blk instanceof class_2399) return 'H';
            if (blk instanceof class_2510) return 'S';
            if (blk instanceof class_2482) return '_';
            if (blk instanceof class_2244) return 'B';
            if (blk instanceof class_2389) return 'w';
            // Table kinds print 't', seat kinds 'c', and every other cafe kind 'f'.
            if (blk instanceof CafeDecorBlock dc) return switch (dc.kind()) {
                case TABLE, SQUARE_TABLE -> 't';
                case CHAIR, STOOL -> 'c';
                default -> 'f';
            };
            if (blk instanceof HomeDecorBlock dh) {
                if (dh.kind() == HomeDecorBlock.Kind.KOTATSU) return 't';
                // KOTATSU is tested before seat height, so it prints 't' even if its kind has a
                // seat height.
                if (dh.kind().seatHeight() > 0) return 'c';
                // A passable home kind prints '.', which homePlansAsText counts as open floor.
                return dh.kind().passable() ? '.' : 'f';
            }
            // Blocks passing this check print 'f' if they belong to bratavo and '#' otherwise.
            if (s.method_26234(class_2682.field_12294, class_2338.field_10980))
                return class_7923.field_41175.method_10221(blk).method_12836().equals("bratavo") ? 'f' : '#';
            // Blocks that fail the method_26234 test land here: those outside the bratavo
            // namespace print 'o', and bratavo ones fall through to 'f'.
            if (!class_7923.field_41175.method_10221(blk).method_12836().equals("bratavo")) {
                // Tally the foreign blocks printed as 'o'.
                lowBlocks.merge(class_7923.field_41175.method_10221(blk).method_12832(), 1, Integer::sum);
                return 'o';
            }
            return 'f';
        }
        // Empty or unspecified cells print '.' above floor and a space otherwise.
        return floor ? '.' : ' ';
    }

    /**
     * Shared by every call to letter and never cleared in this class, so counts keep adding up
     * across plans and across test runs in the same JVM.
     */
    private static final Map<String, Integer> lowBlocks = new TreeMap<>();
}
