package com.bratavo.world.district;

import com.bratavo.BrataVo;

import java.util.Collection;
import java.util.EnumMap;
import java.util.Map;
import java.util.Optional;
import java.util.Set;

import net.fabricmc.fabric.api.event.lifecycle.v1.ServerLifecycleEvents;
import net.fabricmc.fabric.api.event.lifecycle.v1.ServerWorldEvents;
import net.minecraft.class_1937;
import net.minecraft.class_1959;
import net.minecraft.class_1966;
import net.minecraft.class_1972;
import net.minecraft.class_2338;
import net.minecraft.class_2378;
import net.minecraft.class_3218;
import net.minecraft.class_5321;
import net.minecraft.class_5455;
import net.minecraft.class_6544;
import net.minecraft.class_6862;
import net.minecraft.class_6880;
import net.minecraft.class_7871;
import net.minecraft.class_7924;
import net.minecraft.server.MinecraftServer;

import org.jetbrains.annotations.Nullable;

/**
 * Which district a world position belongs to, and where the 20th Ward is placed for a seed. The
 * Ward is one square of {@link #WARD_SIZE} blocks, placed over the candidate spot with the most
 * replaceable land (see {@link #isReplaceableLandBiome}).
 */
public final class Districts {

    // -- world geometry ---------------------------------------------------

    /** The district grid cell size, in blocks. */
    public static final int CELL_SIZE = 384;

    /** Only the 20th Ward is generated. */
    public static final boolean ONLY_WARD_20 = true;

    /** One stamped terrain sector, in blocks. */
    public static final int SECTOR = 192;

    public static final int SECTOR_MARGIN = 30;

    /** Sectors along one side of the ward. */
    public static final int WARD_SECTORS = 1;

    /** The ward's side length, in blocks. */
    public static final int WARD_SIZE = SECTOR * 1;

    // -- the Ward's footprint ----------------------------------------------

    /**
     * Candidate ward corners, in sectors, tried in order; the first with enough land wins, else the
     * one with the most land.
     */
    private static final int[][] WARD_CANDIDATES = {{1, 1}, {-8, 1}, {1, -8}, {-8, -8}, {8, -3}, {-15, -3},
            {-3, 8}, {-3, -15}, {9, 9}, {-16, 9}, {9, -16}, {-16, -16}, {16, -3}, {-23, -3}, {-3, 16}, {-3, -23}};

    /** The placed ward, for the seed it was placed for. */
    private static volatile WardCache ward;

    /** Snapshot of the active ward block's corner so lookups are stable mid-session. */
    private record WardCache(long seed, int[] corner) {
    }

    /** True on the thread that is placing the Ward (see {@link #placeWard}). */
    public static final ThreadLocal<Boolean> PLACING = ThreadLocal.withInitial(() -> false);

    public static final class_6862<class_1959> HAS_TOKYO_WARD = class_6862.method_40092(class_7924.field_41236,
            BrataVo.id("has_structure/tokyo_ward"));

    /** Biomes a ward may be stamped over. */
    private static final Set<class_5321<class_1959>> REPLACEABLE_LAND_BIOMES = Set.of(
            class_1972.field_9451, class_1972.field_9455, class_1972.field_35117, class_1972.field_9409,
            class_1972.field_9414, class_1972.field_9412, class_1972.field_9475, class_1972.field_35112,
            class_1972.field_35119, class_1972.field_35113, class_1972.field_9420, class_1972.field_9454,
            class_1972.field_9449, class_1972.field_9430, class_1972.field_35116, class_1972.field_35111,
            class_1972.field_35120, class_1972.field_34470, class_1972.field_42720, class_1972.field_34471);

    // -- biome holders, bound once per server from its registries ----------

    private static final District[] ALL = {District.WARD_20};

    /** Seed of the level currently being generated on (for the no-arg lookups). */
    private static volatile long activeSeed = 0L;
    /**
     * The whole map is replaced and never modified in place, so readers see either the old binding
     * or the complete new one. It stays empty until a binding succeeds.
     */
    private static volatile Map<District, class_6880.class_6883<class_1959>> biomeHolders = Map.of();

    private static boolean initialized = false;

    private Districts() {
    }

    /** Register lifecycle hooks. */
    public static void init() {
        // A repeat call returns here, so the lifecycle hooks and CcgHeadquarters.init are
        // registered only once.
        if (initialized) {
            return;
        }
        initialized = true;

        ServerLifecycleEvents.SERVER_STARTING.register(Districts::bindServer);

        ServerWorldEvents.LOAD.register((server, world) -> {
            // Only the level whose key is class_1937.field_25179 sets the seed; loading any other
            // level leaves it unchanged.
            if (world.method_27983() == class_1937.field_25179) {
                activeSeed = world.method_8412();
                bindRegistryAccess(server.method_30611());
            }
        });

        CcgHeadquarters.init();
    }

    private static void bindServer(MinecraftServer server) {
        // The seed from the server data is set first; a later world load may overwrite it with
        // that level's own seed.
        activeSeed = server.method_27728().method_28057().method_28028();
        bindRegistryAccess(server.method_30611());
    }

    /**
     * Binds the district biome holders from a holder getter, such as the one a generation context
     * hands out.
     */
    public static void bindBiomeGetter(class_7871<class_1959> getter) {
        if (getter == null) {
            return;
        }
        Map<District, class_6880.class_6883<class_1959>> map = new EnumMap<>(District.class);
        for (District d : ALL) {
            getter.method_46746(d.biomeKey()).ifPresent(h -> map.put(d, h));
        }
        // The map is replaced only when every district resolved. A partial lookup keeps the
        // previous binding, so hasBiomes never reports a half-filled set.
        if (map.size() == ALL.length) {
            biomeHolders = Map.copyOf(map);
        }
    }

    public static void bindRegistryAccess(class_5455 access) {
        if (access == null) {
            return;
        }
        Optional<class_2378<class_1959>> regOpt = access.method_33310(class_7924.field_41236);
        if (regOpt.isEmpty()) {
            return;
        }
        class_2378<class_1959> reg = regOpt.get();
        Map<District, class_6880.class_6883<class_1959>> map = new EnumMap<>(District.class);
        for (District d : ALL) {
            reg.method_40264(d.biomeKey()).ifPresent(h -> map.put(d, h));
        }
        if (map.size() == ALL.length) {
            biomeHolders = Map.copyOf(map);
        }
    }

    /**
     * Records the seed being generated on, and binds the biome holders if they are not bound yet.
     */
    public static void bindContext(class_5455 registryAccess, long seed) {
        activeSeed = seed;
        // An existing binding always wins over this context's registries, but the seed is always
        // updated.
        if (!hasBiomes()) {
            bindRegistryAccess(registryAccess);
        }
    }

    public static long activeSeed() {
        return activeSeed;
    }

    public static boolean hasBiomes() {
        return biomeHolders.size() == ALL.length;
    }

    public static Collection<class_6880.class_6883<class_1959>> allBiomeHolders() {
        return biomeHolders.values();
    }

    /**
     * Returns null for a district without a holder, which is every district before binding.
     */
    public static class_6880<class_1959> biomeHolder(District district) {
        return biomeHolders.get(district);
    }

    /** True for the biomes a ward may be stamped over (see {@link #REPLACEABLE_LAND_BIOMES}). */
    public static boolean isReplaceableLandBiome(class_6880<class_1959> biome) {
        if (biome == null) {
            return false;
        }
        // A holder with no key counts as not replaceable.
        Optional<class_5321<class_1959>> key = biome.method_40230();
        return key.isPresent() && REPLACEABLE_LAND_BIOMES.contains(key.get());
    }

    // -- lookups ----------------------------------------------------------

    /**
     * The district at a live position: the district of the biome there, else the lookup from the
     * seed alone.
     */
    public static District at(class_3218 level, class_2338 pos) {
        // A biome that maps to a district overrides the seed-only lookup.
        Optional<District> fromBiome = District.fromBiome(level.method_23753(pos));
        if (fromBiome.isPresent()) {
            return fromBiome.get();
        }
        return at(level.method_8412(), pos.method_10263(), pos.method_10260());
    }

    /**
     * The district from the placed ward's footprint alone; null outside it, before the ward is
     * placed, or while it is being placed.
     */
    public static District biomeDistrictAt(long seed, int x, int z) {
        int wx = x;
        int wz = z;
        int[] corner = corner(seed);
        // While this thread runs placeWard, lookups answer null, so the biome samples taken during
        // placement never see a ward footprint.
        if (corner == null || PLACING.get()) {
            return null;
        }
        // The square is half-open. With a corner at (192, 192), x from 192 to 383 is inside and
        // 384 is outside.
        return wx >= corner[0] && wx < corner[0] + WARD_SIZE
                && wz >= corner[1] && wz < corner[1] + WARD_SIZE ? District.WARD_20 : null;
    }

    /**
     * The district a world position belongs to from the seed alone. With only the Ward shipped,
     * every position belongs to the Ward.
     */
    public static District at(long seed, int x, int z) {
        // The placed ward answers first.
        District fromBiomeCell = biomeDistrictAt(seed, x, z);
        if (fromBiomeCell != null) {
            return fromBiomeCell;
        }

        int wx = x + fastWarp(seed ^ 0x6a09e667f3bcc908L, x, z);
        int wz = z + fastWarp(seed ^ 0xbb67ae8584caa73bL, z, x);

        int cx = Math.floorDiv(wx, CELL_SIZE);
        int cz = Math.floorDiv(wz, CELL_SIZE);
        // Positions outside the ward footprint still resolve to WARD_20.
        return District.WARD_20;
    }

    /** The ward cell of a world position, counted from the ward's corner. */
    public static int[] wardCell(long seed, int x, int z) {
        // Before placement the corner is taken as (0, 0). With that corner, x = -1 gives cell -1,
        // 191 gives 0 and 192 gives 1.
        int[] corner = corner(seed);
        int cx = corner == null ? 0 : corner[0];
        int cz = corner == null ? 0 : corner[1];
        return new int[]{Math.floorDiv(x - cx, SECTOR), Math.floorDiv(z - cz, SECTOR)};
    }

    // -- landmark spots -------------------------------------------------------

    /** The landmark spots a district welcomes, by stable site id. */
    public static String[] landmarks(District district) {
        // This is an exhaustive switch over District, so adding a constant requires a case here.
        return switch (district) {
            case WARD_20 -> new String[]{"cafe", "ccg_office", "big_girl", "construction_site", "kaneki_apartment"};
            case WARD_11 -> new String[]{"aogiri_warehouse", "ccg_office", "lair"};
            case WARD_13 -> new String[]{"ghoul_alley", "ccg_office"};
            case WARD_1 -> new String[]{"ccg_office"};
        };
    }

    // -- the Ward's block geometry ------------------------------------------

    /** World origin of a ward cell's block. */
    public static int cellStartX(long seed, int cell) {
        int[] corner = corner(seed);
        // This uses the same (0, 0) fallback as wardCell. With corner x at 192, cell 2 starts at
        // 192 + 2 * 192 = 576.
        return (corner == null ? 0 : corner[0]) + cell * SECTOR;
    }

    public static int cellStartZ(long seed, int cell) {
        int[] corner = corner(seed);
        return (corner == null ? 0 : corner[1]) + cell * SECTOR;
    }

    public static int cellSize() {
        return SECTOR;
    }

    // -- the Ward placement ------------------------------------------------------------------

    /** The active ward block's corner, or null until the Ward has been placed for this seed. */
    @Nullable
    public static int[] corner(long seed) {
        // The volatile field is read once, so the seed check and the returned corner come from the
        // same cache. The cached array itself is returned, not a copy.
        WardCache w = ward;
        return w != null && w.seed() == seed ? w.corner() : null;
    }

    /**
     * Install the ward block for {@code seed}: samples the biome source over each of the
     * {@link #WARD_CANDIDATES} and keeps the first with at least four fifths of its samples on
     * replaceable land, else the one with the most. {@link #PLACING} is set meanwhile.
     */
    public static synchronized void placeWard(long seed, class_1966 source, class_6544.class_6552 sampler) {
        // The method is synchronized, so a concurrent caller with the same seed waits and then
        // returns here. A different seed replaces the cache.
        if (corner(seed) != null) {
            return;
        }
        PLACING.set(true);
        try {
            int[] best = null;
            int bestLand = -1;
            // The grid is 12 by 12, giving 144 samples. The early-exit threshold is 144 * 4 / 5 =
            // 115 after integer division.
            int n = 12;
            for (int[] c : WARD_CANDIDATES) {
                int x0 = c[0] * SECTOR;
                int z0 = c[1] * SECTOR;
                int land = 0;
                for (int i = 0; i < n; i++) {
                    for (int j = 0; j < n; j++) {
                        // Each sample sits at the middle of one of 12 strips: (i * 192 + 96) / 12
                        // = 16i + 8, giving offsets 8, 24, ..., 184.
                        int x = x0 + (i * WARD_SIZE + WARD_SIZE / 2) / n;
                        int z = z0 + (j * WARD_SIZE + WARD_SIZE / 2) / n;
                        // x and z are shifted right by 2, so the source is sampled in 4-block
                        // units; y is fixed at 16 in those units.
                        if (isReplaceableLandBiome(source.method_38109(x >> 2, 16, z >> 2, sampler))) {
                            land++;
                        }
                    }
                }
                // The comparison is strict, so ties keep the earlier candidate. The first
                // candidate always beats -1, so best is never null after the loop.
                if (land > bestLand) {
                    bestLand = land;
                    best = new int[]{x0, z0};
                }
                // The break comes after best is updated, so a candidate that reaches the threshold
                // is the one kept.
                if (land >= n * n * 4 / 5) {
                    break;
                }
            }
            // The corner is published only after all sampling, so corner(seed) stays null until
            // then.
            ward = new WardCache(seed, best);
            BrataVo.LOGGER.info("The 20th Ward stands at {} {} ({} of {} samples on land)",
                    best[0], best[1], bestLand, n * n);
        } finally {
            // Resetting PLACING in finally means an exception from the biome source cannot leave
            // lookups disabled on this thread.
            PLACING.set(false);
        }
    }

    /**
     * Deterministic 64-bit mix (splitmix64 finalizer) of a seed and two coordinates.
     */
    public static long hash(long seed, int x, int z) {
        // This is the same mix cornerOffset uses, so hash(seed, ix, iz) reproduces that lattice
        // value.
        return cellHash(seed, x, z);
    }

    /**
     * A smooth (Q7 smoothstep) interpolation of a coarse hashed lattice: offsets of -32..31 blocks
     * on a 128-block grid.
     */
    private static int fastWarp(long seed, int x, int z) {
        // The shift and mask give floor division and remainder by 128 for negative values too: x =
        // -1 gives gx = -1 and fx = 127.
        int gx = x >> 7;
        int gz = z >> 7;
        int fx = x & 127;
        int fz = z & 127;
        // This is 3t² - 2t³ in 7-bit fixed point. fx = 64 gives u = 64 and fx = 127 gives u = 127,
        // so u never reaches 128.
        int u = (fx * fx * (384 - (fx << 1)) >> 14);
        int v = (fz * fz * (384 - (fz << 1)) >> 14);
        int v00 = cornerOffset(seed, gx, gz);
        int v10 = cornerOffset(seed, gx + 1, gz);
        int v01 = cornerOffset(seed, gx, gz + 1);
        int v11 = cornerOffset(seed, gx + 1, gz + 1);
        // Corner differences stay within -63..63, and times u ≤ 127 the product fits easily in an
        // int.
        int vx0 = v00 + (((v10 - v00) * u) >> 7);
        int vx1 = v01 + (((v11 - v01) * u) >> 7);
        return vx0 + (((vx1 - vx0) * v) >> 7);
    }

    private static int cornerOffset(long seed, int ix, int iz) {
        long h = cellHash(seed, ix, iz);
        // The low six bits, 0..63, are shifted down to -32..31.
        return (int) (h & 63L) - 32; // -32..31 blocks
    }

    private static long cellHash(long seed, int x, int z) {
        long h = seed;
        // x is widened to long before the multiply, so the full 64-bit product is mixed in, with
        // negative coordinates included.
        h ^= x * 0x9E3779B97F4A7C15L;
        h ^= z * 0xBF58476D1CE4E5B9L;
        h = (h ^ (h >>> 30)) * 0xBF58476D1CE4E5B9L;
        h = (h ^ (h >>> 27)) * 0x94D049BB133111EBL;
        return h ^ (h >>> 31);
    }
}
