package com.bratavo.world.town;

import com.bratavo.world.town.TownPlan.Kind;

import net.minecraft.class_2350;
import net.minecraft.class_3341;

/**
 * The Twentieth Ward: a fixed street grid of lanes, blocks and lots, with
 * landmarks placed at set spots and the remaining lots filled per seed.
 */
final class Ward20 {
    /**
     * Matches the last lane's start plus its width on both axes (168 + 5 = 173). onStreet counts
     * any point at or past it as off the ward.
     */
    static final int SIZE = 173;
    /** Offset between the given piece origin and the ward's local origin. */
    static final int SHIFT = 21;
    /**
     * Lanes are half-open, so the lane at 43 covers 43..47. Alleys and yard bands are LANE - 2 = 3
     * deep.
     */
    static final int LANE = 5;

    // ---- the plan, ward-local coordinates ----
    static final int[] LANES_X = {0, 43, 110, 168};
    static final int[] LANES_Z = {0, 101, 168};
    static final int SHOTENGAI_Z = 101;
    /** The high street's extent. */
    static final int MAIN_FROM = 59, MAIN_TO = 73;
    /** The back alleys, three blocks wide. */
    static final int[] ALLEYS_Z = {29, 130};
    /** The green strip and the path through it. */
    static final int GREEN_FROM = 157, GREEN_TO = 167, PATH_FROM = 161, PATH_TO = 163;
    /** Courtyard bands, three blocks deep. */
    static final int[] YARDS_Z = {44, 86};

    /** Block starts and how many 12×12 lots each block holds. */
    static final int[] BLOCKS_X = {5, 48, 115};
    /**
     * Each block's lots run up to its garden: 5 + 3·12 = 41, 48 + 5·12 = 108 and 115 + 4·12 = 163.
     * The garden then fills the gap to the next lane.
     */
    static final int[] BLOCK_LOTS = {3, 5, 4};
    static final int[] GARDENS_X = {41, 108, 163};
    /**
     * Rows are 12 deep and butt against the bands between them. For example, 32 + 12 = 44 starts a
     * yard, 47 + 12 = 59 starts the high street and 145 + 12 = 157 starts the green.
     */
    static final int[] ROWS_Z = {5, 17, 32, 47, 74, 89, 106, 118, 133, 145};
    /**
     * Indexed in step with ROWS_Z, so both arrays must keep the same length.
     */
    static final class_2350[] ROWS_FACING = {
        class_2350.field_11043, class_2350.field_11035, class_2350.field_11043, class_2350.field_11035, class_2350.field_11043,
        class_2350.field_11035, class_2350.field_11043, class_2350.field_11035, class_2350.field_11043, class_2350.field_11035};
    /**
     * Indices into ROWS_Z. Rows 3 (z 47) and 4 (z 74) flank the high street, and rows 5 (z 89) and
     * 6 (z 106) flank the cross-street at 101.
     */
    private static final int MAIN_NORTH_ROW = 3, MAIN_SOUTH_ROW = 4;
    private static final int SHOTENGAI_NORTH_ROW = 5, SHOTENGAI_SOUTH_ROW = 6;

    /** A landmark and the raw footprint it needs on the grid. */
    record Landmark(Kind kind, int x, int z, class_2350 facing) {
        /**
         * A flat square, kind.size on each side, at y 0. Any lot it touches gets no plot of its
         * own.
         */
        class_3341 box() {
            return new class_3341(x, 0, z, x + kind.size - 1, 0, z + kind.size - 1);
        }
    }

    /**
     * The order here sets the order of the seed draws at the end of pieces.
     */
    static final Landmark[] LANDMARKS = {
        new Landmark(Kind.ANTEIKU, 48, 35, class_2350.field_11035),
        new Landmark(Kind.KANEKI_APARTMENT, 5, 5, class_2350.field_11043),
        new Landmark(Kind.PARK, 127, 5, class_2350.field_11043),
        new Landmark(Kind.UNIVERSITY, 115, 35, class_2350.field_11035),
        new Landmark(Kind.CCG_OFFICE, 5, 74, class_2350.field_11043),
        new Landmark(Kind.BIG_GIRL, 127, 74, class_2350.field_11043),
        new Landmark(Kind.CLINIC, 5, 106, class_2350.field_11043),
        new Landmark(Kind.CONSTRUCTION_SITE, 60, 106, class_2350.field_11035),
    };

    // ---- the cast, in shuffled lot order ----
    /** Lots on the high street rows. */
    private static final Kind[] MAIN_STREET = {
        Kind.KONBINI, Kind.SHOP, Kind.RAMEN, Kind.APARTMENT,
        Kind.TOWNHOUSE, Kind.SHOP, Kind.TOWNHOUSE, Kind.OLD_HOUSE,
        Kind.HOUSE, Kind.TOWNHOUSE, Kind.APARTMENT, Kind.OLD_HOUSE, Kind.APARTMENT, Kind.TOWNHOUSE, Kind.HOUSE
    };
    /** Lots on the shotengai rows. */
    private static final Kind[] SHOTENGAI = {
        Kind.TOWNHOUSE, Kind.RAMEN, Kind.SHOP, Kind.ALLEY,
        Kind.VENDING_LOT, Kind.TOWNHOUSE, Kind.APARTMENT, Kind.OLD_HOUSE, Kind.SHOP, Kind.ALLEY,
        Kind.OLD_HOUSE, Kind.TOWNHOUSE, Kind.HOUSE, Kind.APARTMENT, Kind.TOWNHOUSE,
        Kind.OLD_HOUSE, Kind.TOWNHOUSE, Kind.HOUSE, Kind.OLD_HOUSE, Kind.TOWNHOUSE
    };
    /** Lots on all other rows. */
    private static final Kind[] QUIET_STREET = {
        Kind.SHRINE, Kind.PLAYGROUND, Kind.ALLEY, Kind.ALLEY, Kind.APARTMENT,
        Kind.APARTMENT, Kind.APARTMENT, Kind.PLAYGROUND, Kind.SHRINE, Kind.APARTMENT, Kind.ALLEY
    };

    private Ward20() {}

    static boolean laneX(int lx) {
        for (int s : LANES_X) if (lx >= s && lx < s + LANE) return true;
        return false;
    }

    static boolean laneZ(int lz) {
        for (int s : LANES_Z) if (lz >= s && lz < s + LANE) return true;
        return false;
    }

    /** The start of the lane a point is in, or -1. */
    static int laneStart(int lx) {
        for (int s : LANES_X) if (lx >= s && lx < s + LANE) return s;
        return -1;
    }

    /** Whether a row lies on the high street. */
    static boolean mainRoad(int lz) {
        // Inclusive at both ends, so the high street spans 15 rows (59..73).
        return lz >= MAIN_FROM && lz <= MAIN_TO;
    }

    /**
     * The two alleys cover 29..31 and 130..132.
     */
    static boolean alley(int lz) {
        for (int s : ALLEYS_Z) if (lz >= s && lz < s + LANE - 2) return true;
        return false;
    }

    static boolean yard(int lz) {
        for (int s : YARDS_Z) if (lz >= s && lz < s + LANE - 2) return true;
        return false;
    }

    /** The start of the cross-street a point is in, or -1. */
    static int laneZStart(int lz) {
        for (int s : LANES_Z) if (lz >= s && lz < s + LANE) return s;
        return -1;
    }

    /** The start of the alley a point is in, or -1. */
    static int alleyStart(int lz) {
        for (int s : ALLEYS_Z) if (lz >= s && lz < s + LANE - 2) return s;
        return -1;
    }

    static boolean greenPath(int lz) {
        return lz >= PATH_FROM && lz <= PATH_TO;
    }

    /** Whether a ward-local point lies on any street. */
    static boolean onStreet(int lx, int lz) {
        // Yard bands are not counted as street.
        if (lx < 0 || lz < 0 || lx >= SIZE || lz >= SIZE) return false;
        return laneX(lx) || laneZ(lz) || mainRoad(lz) || alley(lz) || greenPath(lz);
    }

    /** The landmark whose raw footprint covers this point, if any. */
    static Landmark landmarkAt(int lx, int lz) {
        for (Landmark l : LANDMARKS) if (l.box().method_47593(lx, 0, lz)) return l;
        return null;
    }

    /** The ward's pieces: ground, lots and landmarks, in world coordinates. */
    static java.util.List<net.minecraft.class_3443> pieces(long seed, int ox, int by, int oz) {
        // Move the origin to the ward's local origin.
        ox -= SHIFT;
        oz -= SHIFT;
        // Every draw from r happens in a fixed order: ground, curated seeds, shuffles, kinds,
        // mirrors and seeds, then landmarks. Moving any draw changes the whole ward for the same
        // seed.
        var r = net.minecraft.class_5819.method_43049(seed);
        var pieces = new java.util.ArrayList<net.minecraft.class_3443>();
        pieces.add(new Ward20Ground(ox, by, oz, r.method_43055()));

        var main = new java.util.ArrayList<int[]>();
        var lane = new java.util.ArrayList<int[]>();
        var quiet = new java.util.ArrayList<int[]>();
        var fixed = new java.util.HashMap<Long, Kind>();
        // Curated lots on the two high street rows.
        fixed.put(lotKey(72, ROWS_Z[MAIN_NORTH_ROW]), Kind.ANTEIKU_NEIGHBOR);
        fixed.put(lotKey(84, ROWS_Z[MAIN_NORTH_ROW]), Kind.SHOP);
        fixed.put(lotKey(96, ROWS_Z[MAIN_NORTH_ROW]), Kind.SHOP);
        fixed.put(lotKey(139, ROWS_Z[MAIN_NORTH_ROW]), Kind.RAMEN);
        fixed.put(lotKey(48, ROWS_Z[MAIN_SOUTH_ROW]), Kind.BRICK_TERRACE);
        fixed.put(lotKey(60, ROWS_Z[MAIN_SOUTH_ROW]), Kind.BRICK_TERRACE);
        fixed.put(lotKey(72, ROWS_Z[MAIN_SOUTH_ROW]), Kind.OLD_HOUSE);
        fixed.put(lotKey(84, ROWS_Z[MAIN_SOUTH_ROW]), Kind.RAMEN);
        fixed.put(lotKey(96, ROWS_Z[MAIN_SOUTH_ROW]), Kind.TOWNHOUSE);
        fixed.put(lotKey(115, ROWS_Z[MAIN_SOUTH_ROW]), Kind.KONBINI);
        for (int row = 0; row < ROWS_Z.length; row++) {
            for (int b = 0; b < BLOCKS_X.length; b++) {
                for (int i = 0; i < BLOCK_LOTS[b]; i++) {
                    int x = BLOCKS_X[b] + i * 12;
                    int z = ROWS_Z[row];
                    var lot = new class_3341(x, 0, z, x + 11, 0, z + 11);
                    boolean taken = false;
                    for (Landmark l : LANDMARKS) taken |= l.box().method_14657(lot);
                    // Landmark overlap is checked before the curated map, so a curated lot under a
                    // landmark footprint gets no plot.
                    if (taken) continue;
                    Kind curated = fixed.get(lotKey(x, z));
                    if (curated != null) {
                        // Two curated shops use fixed seeds; the rest draw from the ward's random.
                        long plotSeed = x == 84 && z == ROWS_Z[MAIN_NORTH_ROW] ? 0x7A4A7501L
                            : x == 96 && z == ROWS_Z[MAIN_NORTH_ROW] ? 0xBA4E2002L
                            : r.method_43055();
                        {
                            // Curated lots are never mirrored.
                            pieces.add(new PlotPiece(curated,
                                ox + x, by, oz + z, ROWS_FACING[row], false, plotSeed));
                        }
                        continue;
                    }
                    (row == MAIN_NORTH_ROW || row == MAIN_SOUTH_ROW ? main
                        : (row == SHOTENGAI_NORTH_ROW || row == SHOTENGAI_SOUTH_ROW ? lane : quiet))
                        .add(new int[]{x, z, row});
                }
            }
        }
        // The shuffles run in this order on the same r, so which lot gets which list entry depends
        // on the seed.
        shuffle(main, r);
        shuffle(lane, r);
        shuffle(quiet, r);

        for (int i = 0; i < main.size(); i++) {
            var l = main.get(i);
            // The list covers only the first MAIN_STREET.length shuffled lots. Any further lots
            // become townhouses.
            Kind kind = i < MAIN_STREET.length ? MAIN_STREET[i] : Kind.TOWNHOUSE;
            pieces.add(new PlotPiece(kind, ox + l[0], by, oz + l[1], ROWS_FACING[l[2]], r.method_43056(), r.method_43055()));
        }
        for (int i = 0; i < lane.size(); i++) {
            var l = lane.get(i);
            // This coin flip is drawn only for lots beyond the list, and it comes before that
            // plot's mirror and seed draws.
            Kind kind = i < SHOTENGAI.length ? SHOTENGAI[i] : (r.method_43056() ? Kind.TOWNHOUSE : Kind.OLD_HOUSE);
            pieces.add(new PlotPiece(kind, ox + l[0], by, oz + l[1], ROWS_FACING[l[2]], r.method_43056(), r.method_43055()));
        }
        for (int i = 0; i < quiet.size(); i++) {
            var l = quiet.get(i);
            Kind kind = i < QUIET_STREET.length ? QUIET_STREET[i]
                : switch (r.method_43048(7)) {
                    case 0, 1 -> Kind.OLD_HOUSE;
                    case 2 -> Kind.TOWNHOUSE;
                    default -> Kind.HOUSE; // 4/7
                };
            pieces.add(new PlotPiece(kind, ox + l[0], by, oz + l[1], ROWS_FACING[l[2]], r.method_43056(), r.method_43055()));
        }
        for (Landmark l : LANDMARKS) {
            // Only Anteiku is built mirrored.
            boolean mirror = l.kind == Kind.ANTEIKU;
            // Landmarks come last, so their seeds are drawn after every lot's.
            pieces.add(new PlotPiece(l.kind, ox + l.x, by, oz + l.z, l.facing, mirror, r.method_43055()));
        }
        return pieces;
    }

    private static long lotKey(int x, int z) {
        // x goes in the high bits and z in the low 16, so keys stay distinct for z in 0..65535.
        // For example, lotKey(84, 47) = 84·65536 + 47 = 5505071.
        return (long) x << 16 | (z & 0xFFFFL);
    }

    private static void shuffle(java.util.List<int[]> list, net.minecraft.class_5819 r) {
        for (int i = list.size() - 1; i > 0; i--) {
            // j lies in 0..i, which keeps this a Fisher–Yates shuffle.
            int j = r.method_43048(i + 1);
            var t = list.get(i); list.set(i, list.get(j)); list.set(j, t);
        }
    }
}
