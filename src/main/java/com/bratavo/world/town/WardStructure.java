/*
 * Builds a town sector only when this structure's layout matches the role a shared per-ward-cell
 * plan gives that 192-block sector. planOf fetches or builds the plan. plan collects the sectors
 * whose centres fall in the cell and district, sorts them by distance to the cell centre, and
 * gives the district's landmark names first, then one campus, then plain ward, along with one
 * shared base height. method_38676 checks the plan, then adds the town pieces, avenues toward the
 * east and south neighbours, and an edge piece unless all four sides join. The static PLANS cache
 * is shared by every instance and by mansionPos.
 */
package com.bratavo.world.town;

import com.bratavo.world.district.District;
import com.bratavo.world.district.Districts;
import com.mojang.serialization.Codec;
import com.mojang.serialization.MapCodec;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.class_1923;
import net.minecraft.class_2338;
import net.minecraft.class_2794;
import net.minecraft.class_2902;
import net.minecraft.class_3195;
import net.minecraft.class_3443;
import net.minecraft.class_3449;
import net.minecraft.class_7151;

/**
 * Ward structure: places a town sector with the landmark named by its layout,
 * plus the avenues and edges joining it to neighbouring sectors.
 */
public class WardStructure extends class_3195 {
    /**
     * Layout names compared with the planned role. WARD also accepts campus and church sectors;
     * see method_38676.
     */
    public static final String WARD = "ward";
    public static final String LAIR = "lair";
    public static final String CHURCH = "church";
    public static final String CAFE = "cafe";
    public static final String CCG_OFFICE = "ccg_office";
    public static final String AOGIRI_WAREHOUSE = "aogiri_warehouse";
    public static final String GHOUL_ALLEY = "ghoul_alley";
    public static final String BIG_GIRL = "big_girl";
    public static final String CONSTRUCTION_SITE = "construction_site";
    public static final String KANEKI_APARTMENT = "kaneki_apartment";
    /**
     * When the layout field is absent, the codec uses CAFE.
     */
    public static final MapCodec<WardStructure> CODEC = RecordCodecBuilder.mapCodec(i -> i.group(
            class_3195.method_42697(i),
            Codec.STRING.optionalFieldOf("layout", CAFE).forGetter(s -> s.layout)
    ).apply(i, WardStructure::new));

    private final String layout;

    public WardStructure(class_3195.class_7302 settings, String layout) {
        super(settings);
        this.layout = layout;
    }

    /** Ward plans cached per district cell. */
    private static final Map<Long, Plan> PLANS =
            new ConcurrentHashMap<>();
    /**
     * Role given to the one sector right after the landmarks; a WARD layout builds there with
     * campus set.
     */
    private static final String CAMPUS = "ward_campus";

    @Override
    public Optional<class_3195.class_7150> method_47932(class_3195.class_7149 context) {
        return method_38676(context);
    }

    /** Prefers the centre of a landmark plot over the centre of the whole start. */
    public static class_2338 locatePos(class_3449 start) {
        // Walks the pieces in order and takes the first PlotPiece with a listed kind. Without one,
        // it falls back to the centre of the whole start.
        for (class_3443 piece : start.method_14963()) {
            if (piece instanceof PlotPiece plot) {
                switch (plot.kind()) {
                    case ANTEIKU, CCG_OFFICE, LAIR, CHURCH, AOGIRI_WAREHOUSE,
                         GHOUL_ALLEY, BIG_GIRL, CONSTRUCTION_SITE,
                         KANEKI_APARTMENT -> {
                        return piece.method_14935().method_22874();
                    }
                    default -> {}
                }
            }
        }
        return start.method_14969().method_22874();
    }

    @Override
    protected Optional<class_3195.class_7150> method_38676(class_3195.class_7149 context) {
        // The ward corner is placed only while Districts.corner returns null for this seed, so
        // placeWard runs until a corner exists.
        Districts.bindContext(context.comp_561(), context.comp_567());
        if (Districts.corner(context.comp_567()) == null)
            Districts.placeWard(context.comp_567(), context.comp_563(),
                    context.comp_564().method_42371());
        class_1923 chunk = context.comp_568();
        // floorDiv keeps negative coordinates in the right sector: -1 gives sector -1, not 0.
        int sectorX = Math.floorDiv(chunk.field_9181, 12);
        int sectorZ = Math.floorDiv(chunk.field_9180, 12);
        // The footprint is 131 wide from origin sector*192 + 30, and its middle is origin + 65;
        // sector 0 gives ox 30 and midX 95.
        int size = 131;
        int ox = sectorX * 192 + 30;
        int oz = sectorZ * 192 + 30;
        int midX = ox + size / 2;
        int midZ = oz + size / 2;
        District district =
                Districts.biomeDistrictAt(context.comp_567(), midX, midZ);
        if (district == null) return Optional.empty();
        Plan wardPlan = planOf(context, district, sectorX, sectorZ);
        String planned = wardPlan.what.get(class_1923.method_8331(sectorX, sectorZ));
        boolean campus = CAMPUS.equals(planned);
        boolean gourmet = WARD.equals(layout) && CHURCH.equals(planned);
        // Placement needs a planned sector, plus one of: layout equals the role, WARD on a campus
        // sector, or WARD on a church sector, which is then built with the CHURCH landmark.
        if (planned == null || !(layout.equals(planned)
                || campus && WARD.equals(layout) || gourmet))
            return Optional.empty();
        // Every sector of one plan shares this height, so neighbouring pieces line up.
        int base = wardPlan.base;
        long seed = context.comp_566().method_43055();
        class_2338 pos = new class_2338(midX, base, midZ);
        // WARD, and any unknown layout, falls to null: a town with no landmark.
        TownPlan.Kind landmark = gourmet ? TownPlan.Kind.CHURCH : switch (layout) {
            case CAFE -> TownPlan.Kind.ANTEIKU;
            case LAIR -> TownPlan.Kind.LAIR;
            case CHURCH -> TownPlan.Kind.CHURCH;
            case CCG_OFFICE -> TownPlan.Kind.CCG_OFFICE;
            case AOGIRI_WAREHOUSE -> TownPlan.Kind.AOGIRI_WAREHOUSE;
            case GHOUL_ALLEY -> TownPlan.Kind.GHOUL_ALLEY;
            case BIG_GIRL -> TownPlan.Kind.BIG_GIRL;
            case CONSTRUCTION_SITE -> TownPlan.Kind.CONSTRUCTION_SITE;
            case KANEKI_APARTMENT -> TownPlan.Kind.KANEKI_APARTMENT;
            default -> null;
        };
        boolean east = wardPlan.what.containsKey(class_1923.method_8331(sectorX + 1, sectorZ));
        boolean south = wardPlan.what.containsKey(class_1923.method_8331(sectorX, sectorZ + 1));
        boolean west = wardPlan.what.containsKey(class_1923.method_8331(sectorX - 1, sectorZ));
        boolean north = wardPlan.what.containsKey(class_1923.method_8331(sectorX, sectorZ - 1));
        // Bits: west 1, east 2, north 4, south 8. For example, east plus south gives 10, which is
        // two neighbours.
        int joined = (west ? 1 : 0) | (east ? 2 : 0) | (north ? 4 : 0) | (south ? 8 : 0);
        int neighbours = Integer.bitCount(joined);
        // ring is 0 for landmark sectors and for fully joined ones, 1 with two or three
        // neighbours, and 2 with at most one.
        int ring = landmark == null && neighbours != 4
                ? (neighbours >= 2 ? 1 : 2) : 0;
        // The corner avenue at (ox+size, oz+size) needs east, south and the diagonal sector all
        // planned.
        boolean southEast = east && south
                && wardPlan.what.containsKey(class_1923.method_8331(sectorX + 1, sectorZ + 1));
        return Optional.of(new class_3195.class_7150(pos, builder -> {
            TownPlan.townWithLandmark(seed, ox, base, oz, district, landmark,
                    campus, ring).forEach(builder::method_35462);
            // Avenues start just past the 131-block footprint. Only east and south are emitted, so
            // each shared border gets one avenue, from its west or north sector.
            if (east) builder.method_35462(new AvenuePiece(ox + size, base, oz, 0));
            if (south) builder.method_35462(new AvenuePiece(ox, base, oz + size, 1));
            if (southEast) {
                builder.method_35462(new AvenuePiece(ox + size, base, oz + size, 2));
            }
            // Mask 15 means all four sides join, so no edge. WARD_20 without a landmark, or with
            // the cafe landmark, uses an edge moved 21 back and 173 wide, which is 131 + 2*21.
            if (joined != 15) {
                boolean ward20 = district == District.WARD_20
                        && (landmark == null || landmark == TownPlan.Kind.ANTEIKU);
                builder.method_35462(ward20
                        ? new EdgePiece(ox - 21, base, oz - 21, joined, 173)
                        : new EdgePiece(ox, base, oz, joined));
            }
        }));
    }

    @Override
    public class_7151<?> method_41618() {
        return TownStructures.WARD_TYPE;
    }

    /** What each sector of a ward is planned to hold, and the ward's base height. */
    private record Plan(Map<Long, String> what, int base) {
        /**
         * Empty plan: every lookup returns null, so method_38676 places nothing.
         */
        static final Plan NONE = new Plan(Map.of(), 0);
    }

    /** Position near the church plot of the seed's ward, or null when none is planned. */
    public static class_2338 mansionPos(long seed) {
        // Reads only cached plans, so this is null until planOf has built the plan of the cell at
        // corner + 96. Only the one sector holding the corner is checked.
        int[] corner = Districts.corner(seed);
        if (corner == null) return null;
        int[] cell = Districts.wardCell(seed, corner[0] + 96, corner[1] + 96);
        Plan plan = PLANS.get(Districts.hash(seed, cell[0], cell[1]));
        if (plan == null) return null;
        int sectorX = Math.floorDiv(corner[0], 192);
        int sectorZ = Math.floorDiv(corner[1], 192);
        for (int sx = sectorX; sx < sectorX + 1; sx++)
            for (int sz = sectorZ; sz < sectorZ + 1; sz++)
                if (CHURCH.equals(plan.what.get(class_1923.method_8331(sx, sz)))) {
                    int x = sx * 192 + 30 + TownPlan.blockStart(1) + 12;
                    int z = sz * 192 + 30 + TownPlan.blockStart(1) + 12;
                    return new class_2338(x, plan.base, z);
                }
        return null;
    }

    /** The cached plan of the ward cell a sector lies in. */
    private static Plan planOf(class_3195.class_7149 context, District district,
                               int sectorX, int sectorZ) {
        long seed = context.comp_567();
        // The cell is looked up at the sector's point + 96, so every sector in a cell shares one
        // key.
        int[] cell = Districts.wardCell(seed, sectorX * 192 + 96,
                sectorZ * 192 + 96);
        long key = Districts.hash(seed, cell[0], cell[1]);
        // Bounds the cache by dropping every entry once it holds over 512; a dropped plan is
        // rebuilt on its next request.
        if (PLANS.size() > 512) PLANS.clear();
        // ConcurrentHashMap's computeIfAbsent runs plan at most once per key while other threads
        // wait for that key.
        return PLANS.computeIfAbsent(key,
                k -> plan(context, district, cell[0], cell[1]));
    }

    /** Assigns landmarks to the sectors of a ward cell, nearest the centre
     * first, and picks the median sector ground as the ward's base height. */
    private static Plan plan(class_3195.class_7149 context, District district,
                             int cellX, int cellZ) {
        long seed = context.comp_567();
        int cell = Districts.cellSize();
        int startX = Districts.cellStartX(seed, cellX);
        int startZ = Districts.cellStartZ(seed, cellZ);
        int centreX = startX + cell / 2;
        int centreZ = startZ + cell / 2;
        List<long[]> fits = new ArrayList<>();
        // Covers the cell widened by 96 blocks plus one extra sector on each side; membership is
        // then decided per sector centre.
        for (int sx = Math.floorDiv(startX - 96, 192) - 1;
             sx <= Math.floorDiv(startX + cell + 96, 192) + 1; sx++)
            for (int sz = Math.floorDiv(startZ - 96, 192) - 1;
                 sz <= Math.floorDiv(startZ + cell + 96, 192) + 1; sz++) {
                int midX = sx * 192 + 30 + 65;
                int midZ = sz * 192 + 30 + 65;
                int[] at = Districts.wardCell(seed, midX, midZ);
                if (at[0] != cellX || at[1] != cellZ) continue;
                if (Districts.biomeDistrictAt(seed, midX, midZ) != district) continue;
                long dx = midX - centreX;
                long dz = midZ - centreZ;
                // Entry layout: sector x, sector z, squared distance to the cell centre, hash
                // tiebreak, ground height.
                fits.add(new long[]{sx, sz, dx * dx + dz * dz,
                        Districts.hash(seed, sx, sz),
                        ground(context, sx * 192 + 30,
                                sz * 192 + 30)});
            }
        if (fits.isEmpty()) return Plan.NONE;
        long[] bases = fits.stream().mapToLong(f -> f[4]).sorted().toArray();
        // Median, taking the upper middle when the count is even: bases 60, 64, 70, 72 give index
        // 2, which is 70.
        int wardBase = (int) bases[bases.length / 2];
        boolean hasWater = false;
        int seaLevel = context.comp_562().method_16398();
        for (long[] f : fits) {
            int ox = (int) f[0] * 192 + 30 + 65;
            int oz = (int) f[1] * 192 + 30 + 65;
            int oceanFloor = context.comp_562().method_16397(ox, oz,
                    class_2902.class_2903.field_13195,
                    context.comp_569(), context.comp_564());
            int worldSurface = context.comp_562().method_16397(ox, oz,
                    class_2902.class_2903.field_13194,
                    context.comp_569(), context.comp_564());
            // Any sector centre where the field_13195 height is below the field_13194 height
            // raises the base to at least seaLevel + 1.
            if (oceanFloor < worldSurface) {
                hasWater = true;
                break;
            }
        }
        if (hasWater) {
            wardBase = Math.max(wardBase, seaLevel + 1);
        }
        int tallest = Math.max(TownPlan.Kind.TOWER.height,
                TownPlan.Kind.CCG_OFFICE.height);
        // Caps the base so the taller of TOWER and CCG_OFFICE plus 40 blocks fits under
        // method_31600. This runs after the water raise, so the cap wins if the two conflict.
        wardBase = Math.min(wardBase, context.comp_569().method_31600()
                - tallest - 40);
        // Nearest first; equal distances are ordered by hash, so the result does not depend on
        // scan order.
        fits.sort(Comparator.comparingLong((long[] f) -> f[2])
                .thenComparingLong(f -> f[3]));
        String[] places = Districts.landmarks(district);
        Map<Long, String> plan = new HashMap<>();
        for (int i = 0; i < fits.size(); i++) {
            // With three landmark names and five sectors: indices 0 to 2 get the landmarks, 3 gets
            // CAMPUS and 4 gets WARD. Names beyond the sector count go unused.
            String what = i < places.length ? places[i]
                    : i == places.length ? CAMPUS : WARD;
            plan.put(class_1923.method_8331((int) fits.get(i)[0], (int) fits.get(i)[1]), what);
        }
        return new Plan(plan, wardBase);
    }

    /** Median of 25 surface-height samples across a sector. */
    private static int ground(class_3195.class_7149 context, int ox, int oz) {
        class_2794 generator = context.comp_562();
        int n = 4;
        int[] out = new int[(n + 1) * (n + 1)];
        int k = 0;
        for (int i = 0; i <= n; i++) for (int j = 0; j <= n; j++) {
            int x = ox + 6 + i * 118 / n;
            int z = oz + 6 + j * 118 / n;
            out[k++] = generator.method_16397(x, z,
                    class_2902.class_2903.field_13194,
                    context.comp_569(), context.comp_564());
        }
        Arrays.sort(out);
        return out[out.length / 2];
    }
}
