package com.bratavo.world.town;

import com.bratavo.world.district.District;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import net.minecraft.class_2350;
import net.minecraft.class_3443;
import net.minecraft.class_5819;

import org.jetbrains.annotations.Nullable;

/**
 * A town as a list of structure pieces: one ground piece and {@link PlotPiece}s on a 4x4 grid of
 * blocks separated by roads. The 20th Ward takes its pieces from {@link Ward20} instead.
 */
final class TownPlan {
    /**
     * All lengths are in blocks along one axis. A LOT is half a BLOCK, so each block holds 2 x 2
     * lots.
     */
    static final int ROAD = 7;
    static final int BLOCK = 24;          // two lots side by side
    static final int LOT = 12;
    /**
     * CELL is 31, so block j starts at 7 + 31j (7, 38, 69, 100), and the last road runs from 124
     * to 130.
     */
    static final int CELL = BLOCK + ROAD;
    static final int BLOCKS = 4;
    static final int SIZE = BLOCKS * CELL + ROAD; // 131: roads on both outer edges
    static final int CAFE_SIZE = 32;

    /** Every kind of building in a ward. Each one draws itself differently in {@link Buildings}. */
    enum Kind {
        /**
         * size is the footprint side. Every kind given to a lot here has size 12, and the kinds
         * that take a whole block have size 24.
         */
        HOUSE(12, 16), OLD_HOUSE(12, 14), APARTMENT(12, 14), KONBINI(12, 10),
        RAMEN(12, 14), CLINIC(12, 16), SHRINE(12, 14), VENDING_LOT(12, 8),
        UNIVERSITY(24, 20), PARK(24, 12), ANTEIKU(24, 28),
        LAIR(24, 20), CHURCH(24, 26), CCG_OFFICE(24, 56), AOGIRI_WAREHOUSE(24, 16),
        GHOUL_ALLEY(24, 16), MANSION(12, 29), OFFICE(12, 34), PLAYGROUND(12, 8),
        TOWNHOUSE(12, 15), ALLEY(12, 14), TOWER(12, 62), SHOP(12, 12),
        MASK_SHOP(12, 14), BIG_GIRL(24, 14), CONSTRUCTION_SITE(24, 20),
        KANEKI_APARTMENT(24, 12), ANTEIKU_NEIGHBOR(12, 16), BRICK_TERRACE(12, 12);

        final int size;
        final int height;

        Kind(int size, int height) { this.size = size; this.height = height; }
    }

    private TownPlan() {}

    /** Road i starts at {@code roadStart(i)}; the block after it starts at {@code blockStart(i)}. */
    static int roadStart(int i) {
        return i * CELL;
    }

    static int blockStart(int j) {
        return ROAD + j * CELL;
    }

    /**
     * v is an offset from the town origin. The range check matters because Java's % is negative
     * for negative v. For example, 62 gives 0, on road 2, while 38 gives 7, the first cell of
     * block 1.
     */
    static boolean onRoad(int v) {
        return v >= 0 && v < SIZE && v % CELL < ROAD;
    }

    /**
     * For negative v the result is negative.
     */
    static int roadOffset(int v) {
        return v % CELL;
    }

    /** Defaults to the 20th Ward. */
    static List<class_3443> town(long seed, int ox, int by, int oz) {
        return town(seed, ox, by, oz, District.WARD_20);
    }

    /** The district's town with its own landmark in the centre block. */
    static List<class_3443> town(long seed, int ox, int by, int oz, District district) {
        // There is no default, so a new District needs a case here or this switch stops compiling.
        Kind landmark = switch (district) {
            case WARD_1 -> Kind.CCG_OFFICE;
            case WARD_11 -> Kind.AOGIRI_WAREHOUSE;
            case WARD_13 -> Kind.GHOUL_ALLEY;
            case WARD_20 -> Kind.ANTEIKU;
        };
        return townWithLandmark(seed, ox, by, oz, district, landmark);
    }

    static List<class_3443> townWithLandmark(long seed, int ox, int by, int oz, District district, Kind landmark) {
        return townWithLandmark(seed, ox, by, oz, district, landmark, true);
    }

    static List<class_3443> townWithLandmark(long seed, int ox, int by, int oz,
                                              District district, @Nullable Kind landmark,
                                              boolean campus) {
        return townWithLandmark(seed, ox, by, oz, district, landmark, campus, 1);
    }

    /** The full plan: an optional landmark in the centre block, an optional campus block, a park
     *  and shuffled lots; {@code ring} picks the lot mix for the 20th Ward. */
    static List<class_3443> townWithLandmark(long seed, int ox, int by, int oz,
                                              District district, @Nullable Kind landmark,
                                              boolean campus, int ring) {
        // For the 20th Ward, landmark, campus and ring are ignored here; its pieces come wholly
        // from Ward20.
        if (district == District.WARD_20) return Ward20.pieces(seed, ox, by, oz);
        // Everything below draws from this one sequence, so the order and number of draws decide
        // the town. Moving or adding a draw changes every town for a given seed.
        class_5819 random = class_5819.method_43049(seed);
        List<class_3443> pieces = new ArrayList<>();
        pieces.add(new GroundPiece(ox, by, oz, SIZE, true, random.method_43055(), district));

        // the campus takes one of the four corner blocks
        int universityCorner = random.method_43048(4);
        // Bit 0 picks block column 0 or 3 on x, and bit 1 does the same on z: corner 2 gives (0,
        // 3).
        int ubx = (universityCorner & 1) * 3, ubz = (universityCorner >> 1) * 3;
        class_2350 universityFacing = random.method_43056()
            ? (ubx == 0 ? class_2350.field_11034 : class_2350.field_11039)
            : (ubz == 0 ? class_2350.field_11035 : class_2350.field_11043);
        // the park sits on one side of the centre block
        int cafe = random.method_43048(PARK_SIDE.length);
        // PARK_SIDE lists the four blocks next to block (1, 1), none of them a corner, so the park
        // never takes the campus or landmark block.
        int cbx = PARK_SIDE[cafe][0];
        int cbz = PARK_SIDE[cafe][1];
        // With a landmark or a campus the park is certain and no draw is made; otherwise a
        // one-in-three draw is consumed.
        boolean park = landmark != null || campus || random.method_43048(3) == 0;

        // Every other block is split into four lots, in random order.
        List<int[]> lots = new ArrayList<>();
        for (int bx = 0; bx < BLOCKS; bx++)
            for (int bz = 0; bz < BLOCKS; bz++) {
                if (landmark != null && bx == 1 && bz == 1) continue;
                if (campus && bx == ubx && bz == ubz) continue;
                if (park && bx == cbx && bz == cbz) continue;
                // With landmark, campus and park all present, 13 blocks remain, giving 52 lots.
                for (int px = 0; px < 2; px++)
                    for (int pz = 0; pz < 2; pz++) lots.add(new int[]{bx, bz, px, pz});
            }
        // A Fisher-Yates shuffle, so the fixed kinds at the front land on random lots.
        for (int i = lots.size() - 1; i > 0; i--) {
            int j = random.method_43048(i + 1);
            int[] t = lots.get(i);
            lots.set(i, lots.get(j));
            lots.set(j, t);
        }

        // The first lots get the district's fixed kinds; the rest are drawn at random below.
        Kind[] special = switch (district) {
            case WARD_1 -> new Kind[]{
                Kind.CLINIC, Kind.KONBINI, Kind.KONBINI, Kind.RAMEN, Kind.RAMEN,
                Kind.SHRINE, Kind.VENDING_LOT, Kind.APARTMENT, Kind.APARTMENT,
                Kind.APARTMENT, Kind.APARTMENT, Kind.APARTMENT, Kind.APARTMENT};
            case WARD_11 -> new Kind[]{
                Kind.CLINIC, Kind.KONBINI, Kind.KONBINI, Kind.RAMEN, Kind.VENDING_LOT,
                Kind.VENDING_LOT, Kind.APARTMENT, Kind.APARTMENT, Kind.APARTMENT,
                Kind.APARTMENT, Kind.APARTMENT, Kind.OLD_HOUSE};
            case WARD_13 -> new Kind[]{
                Kind.CLINIC, Kind.KONBINI, Kind.RAMEN, Kind.RAMEN, Kind.VENDING_LOT,
                Kind.VENDING_LOT, Kind.APARTMENT, Kind.APARTMENT, Kind.APARTMENT,
                Kind.OLD_HOUSE, Kind.OLD_HOUSE, Kind.OLD_HOUSE};
            case WARD_20 -> new Kind[]{
                Kind.CLINIC, Kind.RAMEN, Kind.SHRINE, Kind.APARTMENT, Kind.APARTMENT,
                Kind.PLAYGROUND, Kind.TOWNHOUSE, Kind.TOWNHOUSE, Kind.OLD_HOUSE,
                Kind.OLD_HOUSE, Kind.ALLEY, Kind.ALLEY};
        };
        boolean tokyoWard = district == District.WARD_20;
        if (tokyoWard && ring == 0)
            special = new Kind[]{Kind.APARTMENT, Kind.APARTMENT, Kind.APARTMENT, Kind.RAMEN, Kind.CLINIC, Kind.ALLEY, Kind.ALLEY, Kind.TOWNHOUSE, Kind.TOWNHOUSE, Kind.OLD_HOUSE, Kind.HOUSE};
        else if (tokyoWard && ring == 2)
            special = new Kind[]{Kind.CLINIC, Kind.SHRINE, Kind.PLAYGROUND, Kind.OLD_HOUSE, Kind.OLD_HOUSE, Kind.OLD_HOUSE, Kind.TOWNHOUSE, Kind.TOWNHOUSE, Kind.HOUSE};
        // without a landmark the centre block is lots too, so four more fixed kinds
        if (landmark == null) {
            // copyOf pads with nulls, and all four are filled just below.
            special = Arrays.copyOf(special, special.length + 4);
            special[special.length - 4] = tokyoWard ? Kind.TOWNHOUSE : Kind.APARTMENT;
            special[special.length - 3] = tokyoWard ? Kind.OLD_HOUSE : Kind.APARTMENT;
            // The coin is drawn only outside the 20th Ward, because || stops early there.
            special[special.length - 2] = (tokyoWard || random.method_43056()) ? Kind.RAMEN : Kind.APARTMENT;
            special[special.length - 1] = district == District.WARD_13
                ? Kind.OLD_HOUSE : (tokyoWard ? (random.method_43056() ? Kind.PLAYGROUND : Kind.ALLEY) : Kind.VENDING_LOT);
        }

        // the remaining lots: how many in ten are modern houses rather than old ones
        int modernHouseOdds = switch (district) {
            case WARD_1 -> 9;
            case WARD_11 -> 4;
            case WARD_13 -> 2;
            case WARD_20 -> 6;
        };
        List<class_3443> plots = new ArrayList<>();
        for (int lotIndex = 0; lotIndex < lots.size(); lotIndex++) {
            int[] l = lots.get(lotIndex);
            Kind kind;
            boolean tokyoLot = district == District.WARD_20;
            // In the general branch the four-way draw is made for every district, but only the
            // 20th Ward turns it into an ALLEY. The five-way townhouse draw is made only for the
            // 20th Ward.
            if (lotIndex < special.length) kind = special[lotIndex];
            else if (tokyoLot && ring == 0)
                kind = switch (random.method_43048(6)) {
                    case 0, 1 -> Kind.APARTMENT; case 2, 3 -> Kind.TOWNHOUSE;
                    case 4 -> Kind.ALLEY; default -> Kind.OLD_HOUSE;};
            else
                kind = tokyoLot && ring == 2 ? (random.method_43048(8) == 0 ? Kind.ALLEY
                        : random.method_43048(3) == 0 ? Kind.OLD_HOUSE : Kind.HOUSE)
                : random.method_43048(4) == 0 && tokyoLot ? Kind.ALLEY :
                random.method_43048(10) < modernHouseOdds
                    ? (tokyoLot && random.method_43048(5) < 2 ? Kind.TOWNHOUSE : Kind.HOUSE) : Kind.OLD_HOUSE;
            // A lot sits 0 or 12 into its block: block (2, 1) with px = 1 gives x = ox + 69 + 12 =
            // ox + 81.
            int mx = ox + blockStart(l[0]) + l[2] * LOT;
            int mz = oz + blockStart(l[1]) + l[3] * LOT;
            // One coin picks the x pair or the z pair of facings, and the lot's half of the block
            // picks within it. Each lot draws two booleans and a long in total.
            class_2350 facing = random.method_43056()
                ? (l[2] == 0 ? class_2350.field_11039 : class_2350.field_11034)
                : (l[3] == 0 ? class_2350.field_11043 : class_2350.field_11035);
            plots.add(new PlotPiece(kind, mx, by, mz, facing, random.method_43056(), random.method_43055()));
        }

        // the seeds are drawn even when their plot is left out, so the sequence stays the same
		final long universitySeed = random.method_43055();
		if (campus)
			plots.add(new PlotPiece(Kind.UNIVERSITY, ox + blockStart(ubx), by, oz + blockStart(ubz),
				universityFacing, random.method_43056(), universitySeed));

		final long parkSeed = random.method_43055();
		if (park)
			plots.add(new PlotPiece(Kind.PARK, ox + blockStart(cbx), by, oz + blockStart(cbz),
				PARK_FACING[cafe], false, parkSeed));

		// the landmark takes the centre block, facing away from the park
		boolean mirrorLandmark = landmark == Kind.ANTEIKU;
		class_2350 landmarkFacing = PARK_FACING[cafe].method_10153();
		// This seed is drawn even with no landmark, like the seeds above.
		final long landmarkSeed = random.method_43055();
		if (landmark != null)
			plots.add(new PlotPiece(landmark, ox + blockStart(1), by, oz + blockStart(1),
				landmarkFacing, mirrorLandmark, landmarkSeed));
        // The ground piece stays first, followed by lots, campus, park and landmark, in that
        // order.
        pieces.addAll(plots);
        return pieces;
    }

    /**
     * Indexed by the same draw as PARK_FACING, so both must keep four entries in matching order.
     */
    private static final int[][] PARK_SIDE = {{1, 0}, {1, 2}, {0, 1}, {2, 1}};
    private static final class_2350[] PARK_FACING = {
        class_2350.field_11035, class_2350.field_11043,
        class_2350.field_11034, class_2350.field_11039};
}
