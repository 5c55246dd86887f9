package com.bratavo.world.town;

import com.bratavo.BrataVo;
import com.bratavo.block.LampPostBlock;
import com.bratavo.block.TrafficLightBlock;
import com.bratavo.block.WardDecorBlock;
import com.bratavo.registry.ModBlocks;

import net.minecraft.class_1923;
import net.minecraft.class_2246;
import net.minecraft.class_2338;
import net.minecraft.class_2350;
import net.minecraft.class_2383;
import net.minecraft.class_2397;
import net.minecraft.class_2487;
import net.minecraft.class_2680;
import net.minecraft.class_2794;
import net.minecraft.class_3341;
import net.minecraft.class_3443;
import net.minecraft.class_3481;
import net.minecraft.class_5138;
import net.minecraft.class_5281;
import net.minecraft.class_5819;
import net.minecraft.class_6625;

/**
 * The ground layer of Ward 20: paves the ward's roads, sidewalks, lanes, alleys, yards and green belt, and
 * places the street furniture (lamps, signals, trees, benches and the like) chunk by chunk.
 * <p>
 * The bounding box reaches 4 blocks past each ward edge; that rim is cleared of trees and vines above grade.
 */
public class Ward20Ground extends class_3443 {
    /**
     * The ward spans local 0..172 on both axes. The box adds 4 blocks on each side, so with ox = 0
     * it runs from x = -4 to 176.
     */
    private static final int SIZE = 173;

    // Main-road rows and curbs (local z).
    private static final int ROAD_NORTH_EDGE = 63, ROAD_CENTER = 66, ROAD_SOUTH_EDGE = 69;
    /**
     * Gives curbs at rows 62 and 70. Rows 63..69 are the carriageway, and the tactile rows two
     * beyond the curbs are 60 and 72.
     */
    private static final int NORTH_CURB = ROAD_NORTH_EDGE - 1, SOUTH_CURB = ROAD_SOUTH_EDGE + 1;

    private final int ox, by, oz;
    private final long seed;

    Ward20Ground(int ox, int by, int oz, long seed) {
        super(TownStructures.WARD20_GROUND, 0,
                new class_3341(ox - 4, by - 8, oz - 4, ox + SIZE + 3, by + 12, oz + SIZE + 3));
        this.ox = ox;
        this.by = by;
        this.oz = oz;
        this.seed = seed;
    }

    public Ward20Ground(class_2487 tag) {
        super(TownStructures.WARD20_GROUND, tag);
        // These keys must match the ones written in method_14943, or a reloaded piece gets the
        // wrong origin or seed.
        this.ox = tag.method_10550("OX");
        this.by = tag.method_10550("BY");
        this.oz = tag.method_10550("OZ");
        this.seed = tag.method_10537("Seed");
    }

    @Override
    protected void method_14943(class_6625 context, class_2487 tag) {
        tag.method_10569("OX", this.ox);
        tag.method_10569("BY", this.by);
        tag.method_10569("OZ", this.oz);
        tag.method_10544("Seed", this.seed);
    }

    @Override
    public void method_14931(class_5281 level, class_5138 structureManager, class_2794 generator,
                             class_5819 random, class_3341 box, class_1923 chunkPos, class_2338 pivot) {
        // Any failure is logged with the pivot, and the rest of this chunk's work for the piece is
        // skipped. Blocks already placed stay.
        try {
            class_2338.class_2339 p = new class_2338.class_2339();
            // Pass 1: settle the terrain under every ward cell, then lay the surface and its painted top.
            for (int x = Math.max(this.ox, box.method_35415()); x <= Math.min(this.ox + SIZE - 1, box.method_35418()); x++)
                for (int z = Math.max(this.oz, box.method_35417()); z <= Math.min(this.oz + SIZE - 1, box.method_35420()); z++) {
                    int lx = x - this.ox, lz = z - this.oz;
                    Terrain.settle(level, p, x, z, this.by);
                    level.method_8652(p.method_10103(x, this.by - 1, z), surface(lx, lz), 2);
                    class_2680 top = top(lx, lz);
                    if (top != null)
                        level.method_8652(p.method_10103(x, this.by, z), top, 2);
                }
            // Pass 2: the rim around the ward. Trees and vines above grade are cleared; the first ring
            // outside the ward is cleared entirely above grade and gets a paved, filled edge.
            for (int x = Math.max(this.ox - 4, box.method_35415()); x <= Math.min(this.ox + SIZE + 3, box.method_35418()); x++)
                for (int z = Math.max(this.oz - 4, box.method_35417()); z <= Math.min(this.oz + SIZE + 3, box.method_35420()); z++) {
                    if (x >= this.ox && x < this.ox + SIZE && z >= this.oz && z < this.oz + SIZE)
                        continue;
                    // Chebyshev distance outside the ward, 1 to 4. With ox = 0, x = -1 gives 1 and
                    // x = SIZE + 3 gives 4. Only the ring at distance 1 is fully cleared and
                    // paved.
                    int d = Math.max(Math.max(this.ox - x, x - (this.ox + SIZE - 1)),
                            Math.max(this.oz - z, z - (this.oz + SIZE - 1)));
                    for (int y = this.by; y <= this.by + 30; y++) {
                        // Sets the mutable position that the write below reuses. The block is read
                        // and cleared at the same (x, y, z), so these two lines must stay
                        // together.
                        class_2680 s = level.method_8320(p.method_10103(x, y, z));
                        if (s.method_26164(class_3481.field_15503)
                                || s.method_26164(class_3481.field_15475)
                                || s.method_27852(class_2246.field_10597)
                                || (d == 1 && y > this.by))
                            level.method_8652(p, class_2246.field_10124.method_9564(), 2);
                    }
                    if (d == 1) {
                        level.method_8652(p.method_10103(x, this.by - 1, z), class_2246.field_10056.method_9564(), 2);
                        Terrain.fill(level, p, x, z, this.by - 2, this.by);
                    }
                }
            // Runs after both passes, so put() and isFree() see the settled, paved ground rather
            // than the raw terrain.
            furniture(level, box);
        } catch (Throwable t) {
            BrataVo.LOGGER.error("Failed to postProcess Ward20Ground at {}: {}", pivot, t.getMessage(), t);
        }
    }

    // ------------------------------------------------------------------ surface authoring

    /** Asphalt: mostly one block, with a deterministic 1-in-32 grain of another. */
    private static class_2680 asphalt(int lx, int lz) {
        // h is in 0..31 even for negative input, because of the mask. For example, (0,0) gives 0,
        // the grain block, while (1,1) gives 48 & 31 = 16, the main block.
        int h = (lx * 31 + lz * 17) & 31;
        return (h == 0 ? class_2246.field_10458 : class_2246.field_10038).method_9564();
    }

    /** Patched, older asphalt mix for the worn lane. */
    private static class_2680 oldAsphalt(int lx, int lz) {
        // h is in 0..15: 0 is one in 16, 1 is one in 16, 2 or 3 is two in 16, and the remaining
        // twelve get the main block.
        int h = (lx * 13 + lz * 29 + (lx ^ lz) * 7) & 15;
        return (h == 0 ? class_2246.field_10115 : h == 1 ? class_2246.field_10458 : h < 4 ? class_2246.field_10172
                : class_2246.field_10038).method_9564();
    }

    /** Sidewalk band: main-road rows on or outside the curbs, except where a lane crosses. */
    private static boolean sidewalk(int lx, int lz) {
        return Ward20.mainRoad(lz) && (lz <= NORTH_CURB || lz >= SOUTH_CURB) && !Ward20.laneX(lx);
    }

    /**
     * Lane i covers the 5 columns LANES_X[i]..LANES_X[i]+4. The first matching lane wins, and -1
     * means no lane.
     */
    private static int laneIndex(int lx) {
        for (int i = 0; i < Ward20.LANES_X.length; i++)
            if (lx >= Ward20.LANES_X[i] && lx < Ward20.LANES_X[i] + 5) return i;
        return -1;
    }

    private static class_2680 surface(int lx, int lz) {
        // ---- sidewalk bands
        if (sidewalk(lx, lz)) {
            if (lz == NORTH_CURB || lz == SOUTH_CURB) return class_2246.field_10360.method_9564();
            // tactile paving row: dots beside a lane crossing, a guide line elsewhere
            if (lz == NORTH_CURB - 2 || lz == SOUTH_CURB + 2) {
                boolean atCrossing = Ward20.laneX(lx - 1) || Ward20.laneX(lx + 1);
                return (atCrossing ? ModBlocks.TENJI_DOTS : ModBlocks.TENJI_LINE).method_9564();
            }
            return ModBlocks.SIDEWALK_PAVER.method_9564();
        }
        // ---- main boulevard
        if (Ward20.mainRoad(lz)) {
            if (Ward20.laneX(lx)) {
                int across = lx - Ward20.laneStart(lx);
                boolean onSidewalkLine = lz <= NORTH_CURB || lz >= SOUTH_CURB;
                // On sidewalk rows the bars are lane columns 1 and 3. On the carriageway they are
                // the even rows from 64 to 68, i.e. 64, 66 and 68.
                boolean bar = onSidewalkLine ? (across == 1 || across == 3) : (lz >= ROAD_CENTER - 2 && lz <= ROAD_CENTER + 2 && (lz & 1) == 0);
                class_2680 base = asphalt(lx, lz);
                return bar ? class_2246.field_10107.method_9564() : base;
            }
            // gutter line: storm drains every 12 blocks
            if ((lz == ROAD_NORTH_EDGE || lz == ROAD_SOUTH_EDGE) && lx % 12 == 5)
                return ModBlocks.STORM_DRAIN.method_9564();
            // sparse patches two rows off the centerline
            if ((lz == ROAD_CENTER - 2 || lz == ROAD_CENTER + 2) && lx % 23 == 11) return class_2246.field_28892.method_9564();
            return asphalt(lx, lz);
        }
        // ---- cross streets
        if (Ward20.laneX(lx) || Ward20.laneZ(lz)) {
            // lane edges outside junctions get a border, with a drain every 8 blocks
            boolean alongZ = Ward20.laneX(lx) && !Ward20.laneZ(lz);
            int across = alongZ ? lx - Ward20.laneStart(lx) : lz - Ward20.laneZStart(lz);
            int along = alongZ ? lz : lx;
            if ((across == 0 || across == 4) && !junction(lx, lz)) {
                // This must match the lz % 8 == 4 and lx % 8 == 4 tests in top(), which keep edge
                // lines off these drains.
                if (along % 8 == 4) return ModBlocks.STORM_DRAIN.method_9564();
                return class_2246.field_10360.method_9564();
            }
            // Lane 3 gets the older mix only along its own run. Where it crosses an east-west
            // lane, plain asphalt is used.
            return (alongZ && laneIndex(lx) == 3) ? oldAsphalt(lx, lz) : asphalt(lx, lz);
        }
        // ---- service alleys: a drain row beside a mixed bed
        if (Ward20.alley(lz)) {
            int start = Ward20.alleyStart(lz);
            int across = lz - start;
            if (start == Ward20.ALLEYS_Z[1]) {
                if (across == 1)
                    return ((lx % 10 == 6) ? ModBlocks.STORM_DRAIN
                            : class_2246.field_10360).method_9564();
                // With lx and lz non-negative, h is in 0..8: 0 and 1 each pick one block, and the
                // other seven values the third.
                int h = (lx * 11 + lz * 5) % 9;
                return (h == 0 ? class_2246.field_10065 : h == 1 ? class_2246.field_10416 : class_2246.field_10056).method_9564();
            }
            if (across == 1) return ((lx % 8 == 3) ? ModBlocks.STORM_DRAIN
                            : class_2246.field_10360).method_9564();
            return (((lx * 7 + lz * 3) % 5 == 0) ? class_2246.field_10115 : class_2246.field_10093).method_9564();
        }
        // ---- green-belt path
        if (Ward20.greenPath(lz))
            return (((lx * 5 + lz * 3) % 7 == 0) ? class_2246.field_10253 : class_2246.field_37556).method_9564();
        if (lz == 160 || lz == 164)
            return class_2246.field_10093.method_9564();
        // ---- everything else is lawn
        return class_2246.field_10219.method_9564();
    }

    private static boolean junction(int lx, int lz) {
        return Ward20.laneX(lx) && (Ward20.laneZ(lz) || Ward20.mainRoad(lz) || Ward20.alley(lz) || Ward20.greenPath(lz));
    }

    /** Painted road lines on top of the surface, or null where there are none. */
    private static class_2680 top(int lx, int lz) {
        if (sidewalk(lx, lz)) return null;
        if (Ward20.mainRoad(lz) && !Ward20.laneX(lx)) {
            // solid lines along both gutters (not over drains) and a dashed centerline
            boolean isGutterDrain = (lz == ROAD_NORTH_EDGE || lz == ROAD_SOUTH_EDGE)
                    && lx % 12 == 5;
            if (lz == ROAD_NORTH_EDGE || lz == ROAD_SOUTH_EDGE)
                return isGutterDrain ? null : line(class_2350.field_11034);
            // Dashes two blocks on, two off: lx = 0, 1 painted, 2, 3 blank.
            if (lz == ROAD_CENTER && lx % 4 < 2) return line(class_2350.field_11034);
            return null;
        }
        // intersections stay blank
        if (junction(lx, lz)) return null;
        if (Ward20.laneX(lx)) {
            int across = lx - Ward20.laneStart(lx);
            // edge lines; lane 3 is unpainted and lane 2's lines are dashed
            int lane = laneIndex(lx);
            // Lane 3 is never painted. Lane 2 is painted only where lz % 4 is 0 or 1, and the
            // other lanes on every row.
            boolean painted = lane != 3 && (lane != 2 || lz % 4 < 2);
            boolean isDrain = lz % 8 == 4;
            return painted
                    && (across == 0 || across == 4) && !isDrain
                    ? line(class_2350.field_11043)
                    : null;
        }
        if (Ward20.laneZ(lz)) {
            int across = lz - Ward20.laneZStart(lz);
            // edge lines, skipping the drains
            boolean isDrain = lx % 8 == 4;
            return (across == 0 || across == 4) && !isDrain ? line(class_2350.field_11034) : null;
        }
        return null;
    }

    private static class_2680 line(class_2350 along) {
        return ModBlocks.ROAD_LINE.method_9564().method_11657(class_2383.field_11177, along);
    }

    private long hash(int lx, int lz) {
        // Mixes the seed with both coordinates and folds the high bits down. Clearing the sign bit
        // keeps the result non-negative, so the callers' plain h % n picks (h % 6, h % 2, (h >>>
        // 3) % 4) land in 0..n-1.
        long h = (this.seed ^ (lx * -7046029254386353131L) ^ (lz * -4417276706812531889L));
        h ^= h >>> 29;
        return h & Long.MAX_VALUE;
    }

    // ------------------------------------------------------------------ furnishings

    private void furniture(class_5281 level, class_3341 box) {
        // tree palettes: ginkgo, cherry and oak, leaves persistent so they never decay
        class_2680 ginkgoLeaves = ModBlocks.GINKGO_LEAVES.method_9564().method_11657(class_2397.field_11200, true);
        class_2680 oakLeaves = class_2246.field_10503.method_9564().method_11657(class_2397.field_11200, true);
        class_2680 ginkgoLog = ModBlocks.GINKGO_LOG.method_9564();
        class_2680 oakLog = class_2246.field_10431.method_9564();
        class_2680 cherryLog = class_2246.field_42729.method_9564();
        class_2680 cherryLeaves = class_2246.field_42731.method_9564().method_11657(class_2397.field_11200, true);

        // lamp posts along both curbs, clear of the crossings and of the stretch from 47 to 108
        for (int lx = 13; lx < 167; lx += 20) {
            if (clearOfCrossings(lx) && (lx < 47 || lx > 108)) {
                lampPost(level, box, lx, NORTH_CURB, class_2350.field_11035);
            }
            if (clearOfCrossings(lx + 5) && (lx + 5 < 47 || lx + 5 > 108))
                lampPost(level, box, lx + 5, SOUTH_CURB, class_2350.field_11043);
        }
        int[] southTokyo = {51, 63, 75, 87, 99}, northTokyo = {56, 76, 93};
        for (int lx : southTokyo) // tokyo lamps along the south walk
            tokyoLamp(level, box, lx, SOUTH_CURB, class_2350.field_11043);
        for (int lx : northTokyo) tokyoLamp(level, box, lx, NORTH_CURB, class_2350.field_11035);
        // a lone utility pole on the north curb
        put(level, box, 72, 0, NORTH_CURB, ModBlocks.POLE_GUARD.method_9564());
        for (int y = 1; y <= 6; y++)
            put(level, box, 72, y, NORTH_CURB, ModBlocks.UTILITY_POLE.method_9564());

        // street trees on both curbs; about one spot in six gets a planter instead
        for (int lx = 8; lx < 167; lx += 10) {
            for (int side = 0; side < 2; side++) {
                int x = lx + side * 5;
                int z = side == 0 ? NORTH_CURB : SOUTH_CURB;
                // stretches left open on each side
                if (!clearOfCrossings(x) || (side == 1 && x >= 5 && x <= 29)
                        || (side == 0 && x >= 48 && x <= 82)
                        || (side == 0 && x >= 121 && x <= 132)
                        || (side == 1 && x >= 132 && x <= 146))
                    continue;
                // only where the spot is still free and holds no tokyo lamp, which every chunk can tell
                if (!isFree(level, box, x, 0, z) || listed(side == 0 ? northTokyo : southTokyo, x))
                    continue;
                long h = hash(x, z);
                // h is non-negative, so this holds for about one spot in six.
                if (h % 6 == 0)
                    put(level, box, x, 0, z, facing(ModBlocks.STREET_PLANTER.method_9564(), class_2350.field_11034));
                else {
                    boolean sakura = (h >>> 4) % 5 == 0; // now and then a cherry
                    // Sizes 1..3. toRoad is +1 on the north side and -1 on the south, pushing the
                    // crown toward the road.
                    tree(level, box, x, z,
                            1 + Math.floorMod(h, 3), side == 0 ? 1 : -1,
                            sakura ? cherryLog : ginkgoLog, sakura ? cherryLeaves : ginkgoLeaves);
                }
            }
        }
        // guardrails along both curbs, with hedge planters right beside each tree spot; the lamp and
        // tree spots themselves stay open, and some stretches get no rail at all
        for (int side = 0; side < 2; side++) {
            int z = side == 0 ? NORTH_CURB : SOUTH_CURB;
            for (int x = 3; x < 170; x++) {
                // These skip stretches are kept separately from the tree loop's, so changing one
                // list does not change the other.
                if (!clearOfCrossings(x) || (side == 1 && x >= 5 && x <= 29)
                        || (side == 0 && x >= 48 && x <= 82)
                        || (side == 1 && x >= 48 && x <= 72)
                        || (side == 0 && x >= 120 && x <= 134)
                        || (side == 1 && x >= 131 && x <= 147))
                    continue;
                // Example on the north side, where tree spots are 8, 18, ...: x = 9 gives d = 1, a
                // hedge; x = 13 gives d = 5, skipped; x = 17 gives k = 9 and d = -1, a hedge; x =
                // 12 gives d = 4, a rail.
                int k = Math.floorMod(x - (8 + side * 5), 10); // offset from the tree spot before
                int d = k <= 5 ? k : k - 10;                   // or after it
                if (d == 5 || d == 0) continue;                // lamp spots and tree spots
                class_2680 piece = Math.abs(d) == 1 ? ModBlocks.HEDGE_PLANTER.method_9564()
                        : ModBlocks.GUARDRAIL.method_9564();
                // only into air
                putAir(level, box, x, 0, z, facing(piece, class_2350.field_11043));
            }
        }

        // traffic signals at the corners of the two middle crossings, each head on an arm over the road
        for (int s : new int[]{Ward20.LANES_X[1], Ward20.LANES_X[2]}) {
            // Columns s+5 and s-1 are the first cells just outside the lane on either side. The
            // head goes one cell off the pole by (dx, dz).
            signal(level, box, s + 5, NORTH_CURB, 0, 1, class_2350.field_11039);
            signal(level, box, s - 1, SOUTH_CURB, 0, -1, class_2350.field_11034);
            signal(level, box, s + 5, SOUTH_CURB, -1, 0, class_2350.field_11043);
            signal(level, box, s - 1, NORTH_CURB, 1, 0, class_2350.field_11035);
        }

        // bollards at the lane edges on both curbs, only into air
        for (int lx = 6; lx < 167; lx++) {
            if (Ward20.laneX(lx)) {
                int across = lx - Ward20.laneStart(lx);
                if (across == 0 || across == 4) {
                    putAir(level, box, lx, 0, NORTH_CURB,
                            facing(ModBlocks.BOLLARD.method_9564(), class_2350.field_11035));
                    putAir(level, box, lx, 0, SOUTH_CURB,
                            facing(ModBlocks.BOLLARD.method_9564(), class_2350.field_11043));
                }
            }
        }

        // stop lines across each lane a few rows before the main road, both sides, with a stop mark behind
        for (int s : Ward20.LANES_X) {
            // Stop rows are 58 and 74. Lane columns 1..3 are replaced at surface height (y = -1),
            // and the stop mark sits one row further out, at 57 and 75.
            int stopNorth = ROAD_NORTH_EDGE - 5, stopSouth = ROAD_SOUTH_EDGE + 5;
            for (int dx = 1; dx <= 3; dx++) {
                put(level, box, s + dx, -1, stopNorth, class_2246.field_10107.method_9564());
                put(level, box, s + dx, -1, stopSouth, class_2246.field_10107.method_9564());
            }
            stopMark(level, box, s + 2, stopNorth - 1, class_2350.field_11035);
            stopMark(level, box, s + 2, stopSouth + 1, class_2350.field_11043);
        }
        // bus stops with benches on both walks, and a lone bench
        bench(level, box, 58, 73, class_2350.field_11043);
        bench(level, box, 59, 73, class_2350.field_11043);
        put(level, box, 61, 0, 73, facing(ModBlocks.BUS_STOP.method_9564(), class_2350.field_11043));
        bench(level, box, 124, 59, class_2350.field_11035);
        bench(level, box, 125, 59, class_2350.field_11035);
        put(level, box, 123, 0, 59, facing(ModBlocks.BUS_STOP.method_9564(), class_2350.field_11035));
        bench(level, box, 25, 73, class_2350.field_11043);

        // payphone, post boxes, bike racks and bicycles
        put(level, box, 90, 0, 59, facing(ModBlocks.PAYPHONE.method_9564(), class_2350.field_11035));
        put(level, box, 91, 0, 59, facing(ModBlocks.POST_BOX.method_9564(), class_2350.field_11035));
        put(level, box, 76, 0, 105, facing(ModBlocks.POST_BOX.method_9564(), class_2350.field_11043));
        put(level, box, 81, 0, 59, facing(ModBlocks.BIKE_RACK.method_9564(), class_2350.field_11035));
        put(level, box, 82, 0, 59, facing(ModBlocks.BICYCLE.method_9564(), class_2350.field_11034));
        put(level, box, 154, 0, 73, facing(ModBlocks.BIKE_RACK.method_9564(), class_2350.field_11043));
        put(level, box, 155, 0, 73, facing(ModBlocks.BICYCLE.method_9564(), class_2350.field_11039));

        // lights down each north-south lane, one style per lane, kept off the mouths of cross streets
        for (int i = 0; i < Ward20.LANES_X.length; i++) {
            // Lane 1 steps 18 rows and the others 16, starting at rows 9, 11, 13 and 15. Lanes 1
            // and 3 put the lights on their edge column s+4, the others on column s.
            int s = Ward20.LANES_X[i], step = i == 1 ? 18 : 16;
            int x = (i == 1 || i == 3) ? s + 4 : s;
            class_2350 out = (i == 1 || i == 3) ? class_2350.field_11039 : class_2350.field_11034;
            for (int lz = 9 + i * 2; lz < 167; lz += step) {
                if (nearCrossStreet(lz)) continue;
                if (i == 1)
                    lampPost(level, box, x, lz, out);
                else if (i == 3) // the worn lane keeps wooden poles
                    woodPole(level, box, x, lz, out);
                else
                    pole(level, box, x, lz, out);
            }
        }
        // poles along the east-west lanes, clear of the north-south lanes
        for (int s : Ward20.LANES_Z) {
            // Row 101 is the one residentialLane() lights, so this value and its z0 must stay
            // equal.
            if (s == 101) continue; // the residential lane is lit separately
            int z = (s == Ward20.LANES_Z[2]) ? s + 4 : s;
            class_2350 out = (s == Ward20.LANES_Z[2]) ? class_2350.field_11043 : class_2350.field_11035;
            for (int lx = 13; lx < 167; lx += 16) {
                if (Ward20.laneX(lx) || Ward20.laneX(lx + 1) || Ward20.laneX(lx - 1)) continue;
                pole(level, box, lx, z, out);
            }
        }
        residentialLane(level, box);

        // ---- service alleys: stop lines and marks where they meet the lanes, curve mirrors, lamps
        for (int a : Ward20.ALLEYS_Z) {
            for (int s : Ward20.LANES_X) {
                // There is no west-side stop for a lane starting at column 0. Lanes from
                // LANES_X[3] on get no east-side stop or mirror.
                if (s > 0) {
                    put(level, box, s - 1, -1, a + 1, class_2246.field_10107.method_9564());
                    stopMark(level, box, s - 2, a + 1, class_2350.field_11034);
                }
                if (s < Ward20.LANES_X[3]) {
                    put(level, box, s + 5, -1, a + 1, class_2246.field_10107.method_9564());
                    stopMark(level, box, s + 6, a + 1, class_2350.field_11039);
                    curveMirror(level, box, s + 4, a - 1, class_2350.field_11035);
                }
            }
            for (int x : Ward20.GARDENS_X) {
                if (a == Ward20.ALLEYS_Z[0])
                    streetLamp(level, box, x, a, class_2350.field_11035, 3);
                else { // a lit toro lantern on a base block
                    put(level, box, x, 0, a, class_2246.field_10252.method_9564());
                    put(level, box, x, 1, a, facing(ModBlocks.TORO_LANTERN.method_9564(), class_2350.field_11035)
                            .method_11657(WardDecorBlock.LIT, true));
                }
            }
        }
        // crates in the alleys, skipping landmark cells
        int[][] alleyCrates = {{26, Ward20.ALLEYS_Z[0]}, {132, Ward20.ALLEYS_Z[0]},
                {64, Ward20.ALLEYS_Z[1] + 2}, {148, Ward20.ALLEYS_Z[1]}};
        for (int[] c : alleyCrates) {
            if (Ward20.landmarkAt(c[0], c[1]) != null) continue;
            class_2350 dir = c[1] == Ward20.ALLEYS_Z[0] ? class_2350.field_11035 : class_2350.field_11043;
            put(level, box, c[0], 0, c[1],
                    facing(ModBlocks.ALLEY_CRATES.method_9564(), dir).method_11657(WardDecorBlock.OPEN, (c[0] & 1) == 0));
        }

        // ---- corner dressing: planter + bench + bin at the street corners
        int[][] streetCorners = {{41, 52}, {108, 78}, {163, 34}, {41, 110}, {108, 20}, {163, 122}};
        // Each corner fills rows v[1]..v[1]+2 in one column. nearStreetCorner keeps plants one row
        // clear on each side.
        for (int[] v : streetCorners) {
            put(level, box, v[0], 0, v[1], facing(ModBlocks.STREET_PLANTER.method_9564(), class_2350.field_11034));
            put(level, box, v[0], 0, v[1] + 1, facing(ModBlocks.STREET_BENCH.method_9564(), class_2350.field_11034));
            put(level, box, v[0], 0, v[1] + 2, facing(ModBlocks.STREET_BIN.method_9564(), class_2350.field_11034));
        }
        // utility cabinets, each on its own base block
        for (int[] cab : new int[][]{{42, 36}, {109, 92}, {164, 52}}) {
            put(level, box, cab[0], -1, cab[1], class_2246.field_10360.method_9564()); // base block
            put(level, box, cab[0], 0, cab[1], facing(ModBlocks.UTILITY_BOX.method_9564(), class_2350.field_11034));
        }

        // ---- garden plants down the garden columns, only into air, off streets, yards and corners
        for (int x : Ward20.GARDENS_X)
            for (int lz = 7; lz < 155; lz += 6) {
                // Rows are 7, 13, ..., 151. Rows with lz % 12 == 1 (13, 25, ...) get one plant,
                // and the others the second.
                if (Ward20.onStreet(x, lz) || Ward20.yard(lz) || nearStreetCorner(streetCorners, x, lz)) continue;
                putAir(level, box, x, 0, lz,
                        ((lz % 12) == 1 ? class_2246.field_28679 : class_2246.field_28678).method_9564());
            }
        // Rows are 10, 21, ..., 153, and the rows either side are also checked. The corner test
        // uses column 163, where the corners stand.
        for (int lz = 10; lz < 154; lz += 11) { // small oaks down column 165
            if (Ward20.onStreet(165, lz) || Ward20.onStreet(165, lz + 1) || Ward20.onStreet(165, lz - 1)
                    || Ward20.yard(lz) || nearStreetCorner(streetCorners, 163, lz)) continue;
            tree(level, box, 165, lz, 0, 0, oakLog, oakLeaves);
        }

        // ---- yard dressing: a two-high row along each yard, now and then a flowering bush beside it
        for (int y : Ward20.YARDS_Z) {
            for (int lx = 5; lx < 168; lx++) {
                if (Ward20.laneX(lx) || Ward20.landmarkAt(lx, y + 1) != null) continue;
                put(level, box, lx, 0, y + 1, class_2246.field_10093.method_9564());
                put(level, box, lx, 1, y + 1, lx % 6 == 0 ? class_2246.field_10056.method_9564() : class_2246.field_10093.method_9564());
                // About one column in eight, (h & 7) == 0, gets a bush. Bit 8 puts it on row y or
                // y+2, either side of the row at y+1.
                long h = (this.seed >>> 5) + lx * 31L + y * 7L;
                if ((h & 7) == 0) {
                    put(level, box, lx, 0, y + ((h & 8) == 0 ? 0 : 2),
                            class_2246.field_28673.method_9564().method_11657(class_2397.field_11200, true));
                }
            }
        }

        // ---- koi pond in the green belt
        greenBeltPond(level, box);

        // ---- green belt: big trees alternating between its two edges, each followed by a bench pair,
        // a tokyo lamp, or a bench pair with a lantern on the opposite side; the pond stretch stays clear
        int k = 0;
        // k counts every step, skipped or not, so the edge alternation and the k % 3 choice follow
        // position rather than how many trees were placed.
        for (int lx = 3; lx < 170; lx += 9, k++) {
            if (Ward20.laneX(lx) || Ward20.laneX(lx - 2) || Ward20.laneX(lx + 2) || (lx >= 71 && lx <= 86)) continue;
            long h = hash(lx, 157);
            boolean north = (k & 1) == 0; // trees alternate between the two edges
            int size = 2 + (int) (h % 2); // sizes 2 or 3
            // sort is 0..3: 0 is ginkgo, 1 is cherry, and 2 or 3 is oak.
            int sort = (int) ((h >>> 3) % 4); // ginkgo, cherry, or (mostly) oak
            class_2680[] pick = sort == 0 ? new class_2680[]{ginkgoLog, ginkgoLeaves}
                    : sort == 1 ? new class_2680[]{cherryLog, cherryLeaves}
                    : new class_2680[]{oakLog, oakLeaves};
            tree(level, box, lx, north ? 158 : 166, size, 0,
                    pick[0], pick[1]);
            // furniture on the opposite side, a few blocks along
            int bx = lx + 4;
            // 72..85 is the pond's 74..83 plus a margin of two, and nothing is seated there.
            if (Ward20.laneX(bx) || Ward20.laneX(bx + 1) || (bx >= 72 && bx <= 85)) continue;
            int seatZ = north ? 165 : 159;
            class_2350 seatFace = north ? class_2350.field_11043 : class_2350.field_11035;
            if ((k % 3) == 1) {
                tokyoLamp(level, box, bx, seatZ, seatFace);
            } else {
                bench(level, box, bx, seatZ, seatFace);
                bench(level, box, bx + 1, seatZ, seatFace);
                if ((k % 3) == 2 && !Ward20.laneX(bx + 2))
                    put(level, box, bx + 2, 0, seatZ, facing(
                            ModBlocks.TORO_LANTERN.method_9564(), seatFace).method_11657(WardDecorBlock.LIT, true));
            }
        }
    }

    /** The green belt's koi pond: a stone-rimmed 10x3 basin with lily pads, two lit lanterns and two koi. */
    private void greenBeltPond(class_5281 level, class_3341 box) {
        int z0 = 157;
        // basin: 10x3 with a stone rim
        for (int x = 74; x <= 83; x++)
            for (int z = z0; z <= z0 + 2; z++) {
                // The rim replaces the surface at by-1. The interior 75..82 on row 158 has one
                // block at by-2 and another at by-1 in its place.
                boolean rim = x == 74 || x == 83 || z == z0 || z == z0 + 2;
                if (rim)
                    put(level, box, x, -1, z, ((x + z) % 3 == 0 ? class_2246.field_10065 : class_2246.field_10056).method_9564());
                else {
                    put(level, box, x, -2, z, class_2246.field_10255.method_9564());
                    put(level, box, x, -1, z, class_2246.field_10382.method_9564());
                    if (x == 76 || x == 80)
                        put(level, box, x, 0, z, class_2246.field_10588.method_9564());
                }
            }
        // lit lanterns at both ends of the south rim
        put(level, box, 74, 0, z0 + 2, facing(ModBlocks.TORO_LANTERN.method_9564(), class_2350.field_11035)
                .method_11657(WardDecorBlock.LIT, true));
        put(level, box, 83, 0, z0 + 2, facing(ModBlocks.TORO_LANTERN.method_9564(), class_2350.field_11035)
                .method_11657(WardDecorBlock.LIT, true));
        put(level, box, 75, 0, z0, class_2246.field_28679.method_9564());
        put(level, box, 82, 0, z0, class_2246.field_28678.method_9564());
        // two koi in the water row, spawned only by the chunk that holds the pond's cell
        class_2338 fishPos = new class_2338(this.ox + 78, this.by - 1, this.oz + z0 + 1);
        if (box.method_14662(fishPos)) {
            Residents.koi().spawn(level, fishPos.method_10263() + 0.5, fishPos.method_10264() + 0.2,
                    fishPos.method_10260() + 0.5, 90.0f);
            Residents.koi().spawn(level, fishPos.method_10263() + 2.5, fishPos.method_10264() + 0.2,
                    fishPos.method_10260() + 0.5, 270.0f);
        }
    }

    /** True when local row lz lies within 2 blocks of the main road, an alley, an east-west lane or the
        green path; keeps lane lights off the mouths of intersections. */
    private static boolean nearCrossStreet(int lz) {
        for (int d = -2; d <= 2; d++)
            if (Ward20.mainRoad(lz + d) || Ward20.alley(lz + d) || Ward20.laneZ(lz + d) || Ward20.greenPath(lz + d)) return true;
        return false;
    }

    /** Street lamps and a few props along the residential lane at row 101. */
    private void residentialLane(class_5281 level, class_3341 box) {
        int z0 = 101;
        // street lamps between each pair of adjacent north-south lanes, alternating between the lane's
        // two sides, every 12 blocks and at least 6 from either lane
        for (int i = 0; i + 1 < Ward20.LANES_X.length; i++) {
            // For example, lanes starting at 40 and 100 give from = 45 and to = 99, with lamps at
            // 51, 63, 75 and 87 alternating between rows 101 and 105.
            int from = Ward20.LANES_X[i] + 5;   // first column after the lane
            int to = Ward20.LANES_X[i + 1] - 1; // last column before the next lane
            int n = 0;
            for (int x = from + 6; x <= to - 6; x += 12, n++)
                streetLamp(level, box, x, (n & 1) == 0 ? z0 : z0 + 4,
                        (n & 1) == 0 ? class_2350.field_11035 : class_2350.field_11043, 4);
        }
        put(level, box, 74, 0, z0 + 4, facing(ModBlocks.PAYPHONE.method_9564(), class_2350.field_11043));
        put(level, box, 134, 0, z0, facing(ModBlocks.STREET_PLANTER.method_9564(), class_2350.field_11034));
        put(level, box, 28, 0, z0 + 4, facing(ModBlocks.STREET_PLANTER.method_9564(), class_2350.field_11034));
        // residents' bicycles
        put(level, box, 56, 0, z0, facing(ModBlocks.BICYCLE.method_9564(), class_2350.field_11034));
        put(level, box, 92, 0, z0 + 4, facing(ModBlocks.BICYCLE.method_9564(), class_2350.field_11039));
        put(level, box, 152, 0, z0, facing(ModBlocks.STREET_PLANTER.method_9564(), class_2350.field_11043));
    }

    private static boolean nearStreetCorner(int[][] streetCorners, int x, int lz) {
        for (int[] v : streetCorners)
            if (v[0] == x && lz >= v[1] - 1 && lz <= v[1] + 3) return true;
        return false;
    }

    /** False near a north-south lane (its clear zone) and outside the ward. */
    private static boolean clearOfCrossings(int lx) {
        // The clear zone is s-3..s+7: three columns west of the lane, the lane's five columns, and
        // two east. For s = 40 that is 37..47.
        for (int s : Ward20.LANES_X)
            if (lx >= s - 3 && lx <= s + 5 + 2) return false;
        return lx >= 0 && lx < SIZE;
    }

    /** True when lx is one of the given columns. */
    private static boolean listed(int[] columns, int lx) {
        for (int c : columns)
            if (c == lx) return true;
        return false;
    }

    /** True when the cell is air or lies outside this chunk's box; false outside the ward. */
    private boolean isFree(class_5281 level, class_3341 box, int lx, int y, int lz) {
        if (lx < 0 || lz < 0 || lx >= SIZE || lz >= SIZE) return false;
        class_2338 p = new class_2338(this.ox + lx, this.by + y, this.oz + lz);
        // Cells outside this chunk's box count as free, so only cells this chunk can read are
        // checked for occupancy.
        return !box.method_14662(p) || level.method_8320(p).method_26215();
    }

    private void tree(class_5281 level, class_3341 box, int lx, int lz, int size, int toRoad,
                      class_2680 log, class_2680 leaves) {
        // size: 0 to 3; toRoad shifts the wider crown rings toward the road and trims the far side
        int[] trunk = {3, 4, 5, 7};
        int[] crownFrom = {2, 2, 3, 4};
        int[][] radii = {{1, 1, 0}, {1, 2, 1, 0}, {1, 2, 2, 1, 0}, {2, 3, 3, 3, 2, 1}};
        // Replaces the surface cell under the trunk.
        put(level, box, lx, -1, lz, class_2246.field_28685.method_9564());
        for (int y = 0; y < trunk[size]; y++) put(level, box, lx, y, lz, log);
        int[] radius = radii[size];
        for (int i = 0; i < radius.length; i++) {
            int r = radius[i];
            int shift = (toRoad != 0 && r >= 2) ? toRoad : 0;
            for (int dx = -r; dx <= r; dx++)
                for (int dz = -r; dz <= r; dz++) {
                    // This drops crown cells more than one block away from the road. With toRoad =
                    // 1, dz = -2 is cut.
                    if (toRoad != 0 && dz * toRoad < -1) continue;
                    // The +1 rounds the disc. r = 1 fills all of 3x3 (distance squared up to 2),
                    // and r = 2 takes (2,1) at 5 but not the corner (2,2) at 8.
                    if (dx * dx + dz * dz <= r * r + 1) {
                        // the wide rings lose some of their rim cells
                        if (r >= 2 && dx * dx + dz * dz >= r * r
                                && Math.floorMod(lx * 7 + lz * 13 + dx * 5 + dz * 3 + i, 4) == 0) continue;
                        // leaves only into air
                        putAir(level, box, lx + dx, crownFrom[size] + i, lz + dz + shift, leaves);
                    }
                }
        }
    }

    private void streetLamp(class_5281 level, class_3341 box, int lx, int lz, class_2350 out, int height) {
        // a pole with the lamp beside its top, on the out side
        for (int y = 0; y < height; y++)
            put(level, box, lx, y, lz, ModBlocks.UTILITY_POLE.method_9564());
        put(level, box, lx + out.method_10148(), height - 1, lz + out.method_10165(),
                facing(ModBlocks.STREET_LAMP.method_9564(), out));
    }

    /** Utility pole: guard base, pole up to y=7, and a street lamp at y=4 on the out side. */
    private void pole(class_5281 level, class_3341 box, int lx, int lz, class_2350 out) {
        put(level, box, lx, 0, lz, ModBlocks.POLE_GUARD.method_9564());
        for (int y = 1; y <= 6; y++) put(level, box, lx, y, lz, ModBlocks.UTILITY_POLE.method_9564());
        put(level, box, lx + out.method_10148(), 4, lz + out.method_10165(),
                facing(ModBlocks.STREET_LAMP.method_9564(), out));
        put(level, box, lx, 7, lz, ModBlocks.UTILITY_POLE.method_9564());
    }

    /** Wooden pole for the worn lane, with a street lamp at y=4 on the out side. */
    private void woodPole(class_5281 level, class_3341 box, int lx, int lz, class_2350 out) {
        for (int y = 0; y <= 6; y++) put(level, box, lx, y, lz, class_2246.field_10244.method_9564());
        put(level, box, lx, 7, lz, class_2246.field_10132.method_9564());
        put(level, box, lx + out.method_10148(), 4, lz + out.method_10165(),
                facing(ModBlocks.STREET_LAMP.method_9564(), out));
    }

    /** A stop mark on the ground, facing the given way. */
    private void stopMark(class_5281 level, class_3341 box, int lx, int lz, class_2350 towards) {
        put(level, box, lx, 0, lz, facing(ModBlocks.STOP_MARK.method_9564(), towards));
    }

    /** Curve mirror on a two-block post. */
    private void curveMirror(class_5281 level, class_3341 box, int lx, int lz, class_2350 looking) {
        for (int y = 0; y <= 1; y++) put(level, box, lx, y, lz, class_2246.field_10576.method_9564());
        put(level, box, lx, 2, lz, facing(ModBlocks.CURVE_MIRROR.method_9564(), looking));
    }

    private void bench(class_5281 level, class_3341 box, int lx, int lz, class_2350 looking) {
        put(level, box, lx, 0, lz, facing(ModBlocks.STREET_BENCH.method_9564(), looking));
    }

    /** Five-block lamp post: base, pole, top. */
    private void lampPost(class_5281 level, class_3341 box, int lx, int lz, class_2350 out) {
        class_2680 s = facing(ModBlocks.LAMP_POST.method_9564(), out);
        for (int y = 0; y < 5; y++) {
            // y = 0 is the base, 1..3 the pole, and 4 the top.
            LampPostBlock.Part part = y == 0 ? LampPostBlock.Part.BASE
                    : y == 4 ? LampPostBlock.Part.TOP : LampPostBlock.Part.POLE;
            put(level, box, lx, y, lz, s.method_11657(LampPostBlock.PART, part));
        }
    }

    /** The same five-block frame built from the tokyo lamp block. */
    private void tokyoLamp(class_5281 level, class_3341 box, int lx, int lz, class_2350 out) {
        class_2680 s = facing(ModBlocks.TOKYO_LAMP.method_9564(), out);
        for (int y = 0; y < 5; y++) {
            LampPostBlock.Part part = y == 0 ? LampPostBlock.Part.BASE
                    : y == 4 ? LampPostBlock.Part.TOP : LampPostBlock.Part.POLE;
            put(level, box, lx, y, lz, s.method_11657(LampPostBlock.PART, part));
        }
    }

    /** A traffic signal at local (lx,lz): guard base and pole up to y=4, with the head at y=4 one cell
        over by {@code (dx,dz)}, lens toward {@code facing}. The head is started when it lies in this
        chunk's box. */
    private void signal(class_5281 level, class_3341 box, int lx, int lz, int dx, int dz, class_2350 facing) {
        put(level, box, lx, 0, lz, ModBlocks.POLE_GUARD.method_9564());
        for (int y = 1; y <= 4; y++) put(level, box, lx, y, lz, ModBlocks.UTILITY_POLE.method_9564());
        int hx = lx + dx, hz = lz + dz;
        class_2680 head = ModBlocks.TRAFFIC_LIGHT.method_9564()
                .method_11657(TrafficLightBlock.field_11177, facing);
        put(level, box, hx, 4, hz, head);
        class_2338 p = new class_2338(this.ox + hx, this.by + 4, this.oz + hz);
        // Started only under the same in-box test that put() used to place the head, so the head
        // is started where it was just set.
        if (box.method_14662(p)) TrafficLightBlock.start(level, p, head);
    }

    private static class_2680 facing(class_2680 s, class_2350 d) {
        return s.method_11657(class_2383.field_11177, d);
    }

    private void putAir(class_5281 level, class_3341 box, int lx, int y, int lz, class_2680 s) {
        // Unlike put(), this never fills the cell below.
        if (lx < 0 || lz < 0 || lx >= SIZE || lz >= SIZE) return; // outside the ward
        class_2338 p = new class_2338(this.ox + lx, this.by + y, this.oz + lz);
        if (box.method_14662(p) && level.method_8320(p).method_26215())
            level.method_8652(p, s, 2);
    }

    private void put(class_5281 level, class_3341 box, int lx, int y, int lz, class_2680 s) {
        // y is relative to by. 0 is the cell above the surface, and -1 is the surface row itself.
        if (lx < 0 || lz < 0 || lx >= SIZE || lz >= SIZE) return; // outside the ward
        class_2338 p = new class_2338(this.ox + lx, this.by + y, this.oz + lz);
        if (box.method_14662(p)) {
            level.method_8652(p, s, 2);
            // a ground-level piece never stands over air: fill the cell below with the surface
            if (y == 0) {
                class_2338 under = p.method_10074();
                if (level.method_8320(under).method_26215())
                    level.method_8652(under, surface(lx, lz), 2);
            }
        }
    }
}
