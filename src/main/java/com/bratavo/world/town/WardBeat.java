package com.bratavo.world.town;

import com.bratavo.world.district.District;

import net.minecraft.class_1937;
import net.minecraft.class_2338;
import net.minecraft.class_2902;
import net.minecraft.class_5819;

import org.jetbrains.annotations.Nullable;

/**
 * Walking routes along the Twentieth Ward's streets: from the nearest
 * intersection to a neighbouring one that a street connects to it.
 */
public final class WardBeat {

    // Intersection coordinates along each axis, in ward-local units.
    private static final int[] XS = middles(Ward20.LANES_X);
    /**
     * Must stay ascending, because next treats index ±1 as the neighbour. The values are 2, 30,
     * 60, 72, 103, 131, 162 and 170: lane and alley middles, two lines inside the high street, and
     * the green path's middle (157 + 5).
     */
    private static final int[] ZS = {Ward20.LANES_Z[0] + 2, Ward20.ALLEYS_Z[0] + 1,
        Ward20.MAIN_FROM + 1, Ward20.MAIN_TO - 1,
        Ward20.LANES_Z[1] + 2, Ward20.ALLEYS_Z[1] + 1, Ward20.GREEN_FROM + 5, Ward20.LANES_Z[2] + 2};

    private WardBeat() {}

    /** The middle of each lane, given the lane starts. */
    private static int[] middles(int[] starts) {
        int[] out = new int[starts.length];
        // LANE / 2 = 2, so {0, 43, 110, 168} gives {2, 45, 112, 170}.
        for (int i = 0; i < starts.length; i++) out[i] = starts[i] + Ward20.LANE / 2;
        return out;
    }

    /** Folds a world coordinate into ward-local coordinates (period 192). */
    private static int local(int world) {
        // The net offset is -9. World 39 folds to 30, and world 200 folds to -1, which onStreet
        // rejects.
        return Math.floorMod(world, 192) - 30 + Ward20.SHIFT;
    }

    /** Whether this position is on a street of the Twentieth Ward. */
    public static boolean onBeat(class_1937 level, class_2338 pos) {
        return District.fromBiome(level.method_23753(pos)).filter(d -> d == District.WARD_20).isPresent()
            && Ward20.onStreet(local(pos.method_10263()), local(pos.method_10260()));
    }

    /** A neighbouring intersection joined by street, avoiding the last one
     * when there is a choice, or null outside the ward or with no exit. */
    @Nullable
    public static class_2338 next(class_1937 level, class_2338 from, @Nullable class_2338 last, class_5819 random) {
        if (District.fromBiome(level.method_23753(from)).filter(d -> d == District.WARD_20).isEmpty()) return null;
        int lx = local(from.method_10263());
        int lz = local(from.method_10260());
        // The nearest intersection and its four neighbours.
        int xi = nearest(XS, lx);
        // Each axis is matched on its own, and ties keep the earlier index.
        int zi = nearest(ZS, lz);
        final int[][] moves = {{1, 0}, {-1, 0}, {0, 1}, {0, -1}};
        var options = new java.util.ArrayList<int[]>();
        for (int[] d : moves) {
            int nx = xi + d[0];
            int nz = zi + d[1];
            if (nx < 0 || nz < 0 || nx >= XS.length || nz >= ZS.length) continue;
            // The midpoint between the two intersections must be street.
            boolean open = d[0] == 0
                ? Ward20.onStreet(XS[xi], (ZS[zi] + ZS[nz]) / 2)
                : Ward20.onStreet((XS[xi] + XS[nx]) / 2, ZS[zi]);
            if (!open || !Ward20.onStreet(XS[nx], ZS[nz])) continue;
            options.add(new int[]{XS[nx], ZS[nz]});
        }
        if (options.isEmpty()) return null;
        if (last != null && options.size() > 1) {
            // from minus lx is this tile's world origin, so each option maps back to world space.
            // Options are distinct, so this removes at most one and at least one remains.
            options.removeIf(o -> o[0] - lx + from.method_10263() == last.method_10263()
                && o[1] - lz + from.method_10260() == last.method_10260());
        }
        var target = options.get(random.method_43048(options.size()));
        int x = from.method_10263() + target[0] - lx;
        int z = from.method_10260() + target[1] - lz;
        // y comes from the heightmap at the target column.
        return new class_2338(x, level.method_8624(class_2902.class_2903.field_13203, x, z), z);
    }

    private static int nearest(int[] values, int v) {
        int best = 0;
        for (int i = 1; i < values.length; i++) {
            if (Math.abs(values[i] - v) < Math.abs(values[best] - v)) best = i;
        }
        return best;
    }
}
