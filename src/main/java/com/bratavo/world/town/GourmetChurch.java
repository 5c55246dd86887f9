/*
 * Builds a church, checks where one stands in the world, and fills it with diners at night.
 * block() produces a Blueprint in local coordinates by calling hall, roof, tower and inside in
 * that order, so later steps overwrite earlier blocks where they overlap. buildAlone and ward
 * generation place that drawing. tick uses around() and placed() to recover a church's Placement
 * from its signboard, then spawns seated citizens and ghouls. findMansion searches structure
 * pieces for a church plot.
 */
package com.bratavo.world.town;

import com.bratavo.BrataVo;
import com.bratavo.block.SignboardBlock;
import com.bratavo.entity.CitizenEntity;
import com.bratavo.entity.CitizenLooks;
import com.bratavo.entity.GhoulEntity;
import com.bratavo.entity.SeatEntity;
import com.bratavo.registry.ModBlocks;
import com.bratavo.registry.ModEntities;
import com.bratavo.world.district.Districts;

import net.minecraft.class_1309;
import net.minecraft.class_2246;
import net.minecraft.class_2248;
import net.minecraft.class_2338;
import net.minecraft.class_2350;
import net.minecraft.class_238;
import net.minecraft.class_2680;
import net.minecraft.class_2741;
import net.minecraft.class_2771;
import net.minecraft.class_2902;
import net.minecraft.class_3195;
import net.minecraft.class_3218;
import net.minecraft.class_3222;
import net.minecraft.class_3341;
import net.minecraft.class_3443;
import net.minecraft.class_3449;
import net.minecraft.class_52;
import net.minecraft.class_5321;
import net.minecraft.class_5819;
import net.minecraft.class_7924;

/**
 * A stone church with a tower, side windows and an altar.
 */
public final class GourmetChurch {

    /**
     * The structure key this church is looked up under in findMansion; it is the same key as the
     * ward structure.
     */
    public static final class_5321<class_3195> KEY = TownStructures.TOKYO_WARD;
    /**
     * Loot table key for the chest that inside() places beside the altar.
     */
    private static final class_5321<class_52> LOOT = class_5321.method_29179(class_7924.field_50079,
            BrataVo.id("chests/gourmet_church"));

    /**
     * Vertical extent passed to the Blueprint; the tower's top block sits at y 24, inside it.
     */
    static final int HEIGHT = 26;

    /**
     * Hall footprint: x 3..20 and z 3..22, an 18 by 20 rectangle in a 24 by 24 lot.
     */
    private static final int X0 = 3;
    private static final int X1 = 20;
    private static final int Z0 = 3;
    private static final int Z1 = 22;
    /**
     * Top y of the walls; the roof's lowest course starts one above, at y 12.
     */
    private static final int WALL = 11;

    /**
     * The door, aisle and altar are two blocks wide, at x 11 and 12; the altar row is at z 20, two
     * rows from the back wall at z 22.
     */
    static final int ALTAR_X = 11;
    static final int ALTAR_Z = 20;

    private GourmetChurch() {}

    /**
     * With e = 23, the ground layer covers the whole 24 by 24 lot at y -1. A path six blocks wide
     * (x 9..14) runs from z 0 to z 2, up to the front wall.
     */
    static Blueprint block(class_5819 roll) {
        Blueprint b = new Blueprint(24, 24, -2, HEIGHT);
        int e = X1 + 3;
        b.fill(0, -1, 0, e, -1, e, class_2246.field_10219);
        for (int x = X0 + 6; x <= X0 + 11; x++) {
            for (int z = 0; z < 3; z++) {
                b.set(x, -1, z, class_2246.field_10255);
            }
        }
        // Two-high side borders at x 1 and x 22, running from z 2 to the back edge.
        for (int z = Z0 - 1; z < e; z++) {
            b.set(1, 0, z, class_2246.field_28673);
            b.set(1, 1, z, class_2246.field_28673);
            b.set(e - 1, 0, z, class_2246.field_28673);
            b.set(e - 1, 1, z, class_2246.field_28673);
        }
        // Front border along z 0 from x 2 to 21, with a gap over the path columns 9..14.
        for (int x = Z0 - 1; x <= e - 2; x++) {
            if (x < X0 + 6 || x > X0 + 11) {
                b.set(x, 0, 0, class_2246.field_10252);
            }
        }
        // Gate posts at x 8 and 15 flank the path gap: three blocks of post, a cap at y 3 and a
        // lantern at y 4.
        b.fill(X0 + 5, 0, 0, X0 + 5, 2, 0, class_2246.field_10056);
        b.fill(X0 + 12, 0, 0, X0 + 12, 2, 0, class_2246.field_10056);
        b.set(X0 + 5, 3, 0, class_2246.field_10252);
        b.set(X0 + 12, 3, 0, class_2246.field_10252);
        b.lantern(X0 + 5, 4, 0, false);
        b.lantern(X0 + 12, 4, 0, false);
        hall(b, roll);
        roof(b);
        tower(b);
        inside(b, roll);
        return b;
    }

    /**
     * Gives the alternative block with probability 1 in 5 (nextInt(5) == 0), so the walls come out
     * mottled and differ with the roll's seed.
     */
    private static class_2248 stone(class_5819 roll) {
        return roll.method_43048(5) == 0 ? class_2246.field_29222 : class_2246.field_28900;
    }

    /**
     * Wall blocks are chosen per position from roll, so the draw order of these loops decides
     * which cell gets which random result.
     */
    private static void hall(Blueprint b, class_5819 roll) {
        for (int x = X0; x <= X1; x++) {
            for (int z = Z0; z <= Z1; z++) {
                b.set(x, -1, z, class_2246.field_10075);
                boolean edge = x == X0 || x == X1 || z == Z0 || z == Z1;
                if (edge) {
                    for (int y = 0; y <= WALL; y++) {
                        b.set(x, y, z, y == 0 ? class_2246.field_28892 : stone(roll));
                    }
                }
            }
        }
        // The corner columns run after the walls and overwrite the random stone there.
        for (int y = 0; y <= WALL; y++) {
            b.set(X0, y, Z0, class_2246.field_9978);
            b.set(X1, y, Z0, class_2246.field_9978);
            b.set(X0, y, Z1, class_2246.field_9978);
            b.set(X1, y, Z1, class_2246.field_9978);
        }
        // Buttresses just outside both side walls at z 8, 13 and 18, which fall between the window
        // pairs.
        for (int z : new int[]{Z0 + 5, Z0 + 10, Z0 + 15}) {
            b.fill(X0 - 1, 0, z, X0 - 1, WALL, z, class_2246.field_9978);
            b.fill(X1 + 1, 0, z, X1 + 1, WALL, z, class_2246.field_9978);
        }
        // z takes the values 6, 11 and 16. Each window is two wide (z and z+1), glazed from y 2 to
        // 8 and framed at y 1 and 9 on both side walls.
        for (int z = Z0 + 3; z < Z1 - 1; z += 5) {
            for (int side : new int[]{X0, X1}) {
                b.fill(side, 2, z, side, 8, z, class_2246.field_10193);
                b.fill(side, 2, z + 1, side, 8, z + 1, class_2246.field_10193);
                b.set(side, 9, z, class_2246.field_9978);
                b.set(side, 9, z + 1, class_2246.field_9978);
                b.set(side, 1, z, class_2246.field_9978);
                b.set(side, 1, z + 1, class_2246.field_9978);
            }
        }
        // Back-wall window over the altar, x 9..14 and y 3..8.
        for (int x = X0 + 6; x <= X0 + 11; x++) {
            b.fill(x, 3, Z1, x, 8, Z1, class_2246.field_10193);
            b.set(x, 2, Z1, class_2246.field_9978);
            b.set(x, 9, Z1, class_2246.field_9978);
        }
        // The front wall is cleared to y 3 at the door columns before the doors are set. The y 3
        // cells are then glazed above the doorway.
        b.clear(ALTAR_X, 0, Z0, ALTAR_X + 1, 3, Z0);
        b.door(ALTAR_X, 0, Z0, class_2246.field_10403, class_2350.field_11043, false);
        b.door(ALTAR_X + 1, 0, Z0, class_2246.field_10403, class_2350.field_11043, true);
        b.set(ALTAR_X, 3, Z0, class_2246.field_10193);
        b.set(ALTAR_X + 1, 3, Z0, class_2246.field_10193);
        // The signboard sits one block in front of the wall at (12, 4, 2). around() depends on
        // this exact spot and on the Tsukiyama design to find built churches.
        b.signboard(ALTAR_X + 1, 4, Z0 - 1, class_2350.field_11043, SignboardBlock.Design.TSUKIYAMA);
        // Porch roof at y 6 over x 8..15 and z 1..3, held up by four posts at z 2.
        b.fill(X0 + 5, 6, Z0 - 2, X0 + 12, 6, Z0, class_2246.field_9978);
        for (int x : new int[]{X0 + 5, X0 + 6, X0 + 11, X0 + 12}) {
            b.fill(x, 0, Z0 - 1, x, 5, Z0 - 1, class_2246.field_10437);
        }
        for (int x = X0 + 4; x <= X0 + 13; x++) {
            b.set(x, 7, Z0 - 2, class_2246.field_10576);
        }
        b.set(X0 + 4, 7, Z0 - 1, class_2246.field_10576);
        b.set(X0 + 13, 7, Z0 - 1, class_2246.field_10576);
    }

    /**
     * mid is 11. rise grows by one per column inward from each eave: x 2 gives rise 0 (y 12), and
     * x 11 and 12 both give rise 9 (y 21). Columns up to 11 take stairs facing one way and columns
     * above 12 the other. Only x 12 gets a full ridge block.
     */
    private static void roof(Blueprint b) {
        int mid = (X0 + X1) / 2;
        for (int z = Z0 - 1; z <= Z1 + 1; z++) {
            for (int x = X0 - 1; x <= X1 + 1; x++) {
                int rise = Math.min(x - (X0 - 1), (X1 + 1) - x);
                int y = WALL + 1 + rise;
                if (x <= mid) {
                    b.stairs(x, y, z, class_2246.field_28897, class_2350.field_11034, false);
                } else if (x > mid + 1) {
                    b.stairs(x, y, z, class_2246.field_28897, class_2350.field_11039, false);
                } else {
                    b.set(x, y, z, class_2246.field_28896);
                }
                // At the gable ends z 3 and 22, the space under each roof column is filled down to
                // y 12, closing the triangle above the walls.
                if (z == Z0 || z == Z1) {
                    b.fill(x, WALL + 1, z, x, y - 1, z, class_2246.field_28900);
                }
            }
        }
        // Two chimneys, at x 5..6 and x 18..19 with z 8..9, rise from the roof base to y 17. Each
        // has a cap at y 18 and a top block at y 19 whose property is set false.
        for (int x : new int[]{X0 + 2, X1 - 2}) {
            b.fill(x, WALL + 1, Z0 + 5, x + 1, 17, Z0 + 6, class_2246.field_10104);
            b.fill(x, 18, Z0 + 5, x + 1, 18, Z0 + 6, class_2246.field_10136);
            b.set(x, 19, Z0 + 5, class_2246.field_17350.method_9564()
                    .method_11657(class_2741.field_12548, false));
        }
    }

    /**
     * Tower footprint x 10..13 by z 11..14, centred on the ridge. The ring spans y 18..20, and
     * openings at y 19..20 replace the middle of each side (two cells per side).
     */
    private static void tower(Blueprint b) {
        int x0 = (X0 + X1) / 2 - 1;
        int x1 = (X0 + X1) / 2 + 2;
        int z0 = Z0 + 8;
        int z1 = Z0 + 11;
        b.ring(x0, z0, x1, z1, 18, 20, class_2246.field_9978);
        for (int x = x0 + 1; x < x1; x++) {
            b.set(x, 19, z0, class_2246.field_10271);
            b.set(x, 20, z0, class_2246.field_10271);
            b.set(x, 19, z1, class_2246.field_10271);
            b.set(x, 20, z1, class_2246.field_10271);
        }
        for (int z = z0 + 1; z < z1; z++) {
            b.set(x0, 19, z, class_2246.field_10271);
            b.set(x0, 20, z, class_2246.field_10271);
            b.set(x1, 19, z, class_2246.field_10271);
            b.set(x1, 20, z, class_2246.field_10271);
        }
        // Tower roof: a full layer at y 21, an inner 2 by 2 layer at y 22, then a two-block finial
        // at x 11, z 12.
        b.fill(x0, 21, z0, x1, 21, z1, class_2246.field_28898);
        b.fill(x0 + 1, 22, z0 + 1, x1 - 1, 22, z1 - 1, class_2246.field_28896);
        b.set((x0 + x1) / 2, 23, z0 + 1, class_2246.field_10174);
        b.set((x0 + x1) / 2, 24, z0 + 1, class_2246.field_10455.method_9564()
                .method_11657(class_2741.field_12525, class_2350.field_11036));
    }

    /**
     * The aisle runner covers z 4..19 at x 11 and 12. The mats set afterwards at z 4 replace its
     * first row.
     */
    private static void inside(Blueprint b, class_5819 roll) {
        for (int z = Z0 + 1; z < Z1 - 2; z++) {
            b.set(ALTAR_X, 0, z, class_2246.field_10536);
            b.set(ALTAR_X + 1, 0, z, class_2246.field_10536);
        }
        b.facing(ALTAR_X, 0, Z0 + 1, ModBlocks.WELCOME_MAT, class_2350.field_11035);
        b.facing(ALTAR_X + 1, 0, Z0 + 1, ModBlocks.WELCOME_MAT, class_2350.field_11035);
        // Balcony at y 5 spanning x 4..19 and z 4..6, with a rail row at y 6 along its inner edge
        // z 6.
        for (int x = X0 + 1; x <= X1 - 1; x++) {
            for (int z = Z0 + 1; z <= Z0 + 3; z++) {
                b.set(x, 5, z, class_2246.field_10500.method_9564()
                        .method_11657(class_2741.field_12485, class_2771.field_12679));
            }
            b.set(x, 6, Z0 + 3, class_2246.field_10576);
        }
        // Stair run along x 19: y 1 at z 11 up to y 5 at z 7, ending beside the balcony edge.
        for (int y = 0; y <= 4; y++) {
            b.stairs(X1 - 1, 1 + y, Z0 + 8 - y, class_2246.field_10616, class_2350.field_11043, false);
        }
        // The long table covers x 8..15, z 14..17, with cloth on x 9..14, z 15..16 and candles at
        // z 15. The candle at x 11 has count 3; the others at x 9, 13 and 14 have count 1.
        b.fill(X0 + 5, 0, Z0 + 11, X0 + 12, 0, Z0 + 14, ModBlocks.SQUARE_TABLE);
        b.fill(X0 + 6, 1, Z0 + 12, X0 + 11, 1, Z0 + 13, class_2246.field_10466);
        for (int x : new int[]{X0 + 6, ALTAR_X, ALTAR_X + 2, ALTAR_X + 3}) {
            b.set(x, 2, Z0 + 12, class_2246.field_27099.method_9564()
                    .method_11657(class_2741.field_27220, x == ALTAR_X ? 3 : 1)
                    .method_11657(class_2741.field_12548, true));
        }
        b.set(ALTAR_X - 1, 1, Z0 + 11, class_2246.field_10151);
        b.set(ALTAR_X + 2, 1, Z0 + 14, class_2246.field_10151);
        // Chairs at z 13 face one way and those at z 18 the other, x 9..14. The z 18 seat at x 11
        // stays empty, which tick mirrors when seating ghouls.
        for (int x = X0 + 6; x <= X0 + 11; x++) {
            b.stairs(x, 0, Z0 + 10, class_2246.field_10616, class_2350.field_11035, false);
            if (x != ALTAR_X) {
                b.stairs(x, 0, Z0 + 15, class_2246.field_10616, class_2350.field_11043, false);
            }
        }
        // Altar platform across x 9..14, z 20..21, with the altar table on x 10..13 and a
        // four-candle block at x 11.
        b.fill(X0 + 6, 0, ALTAR_Z, X0 + 11, 0, Z1 - 1, class_2246.field_28894);
        b.fill(X0 + 7, 0, ALTAR_Z, X0 + 10, 0, ALTAR_Z, ModBlocks.SQUARE_TABLE);
        b.fill(X0 + 7, 1, ALTAR_Z, X0 + 10, 1, ALTAR_Z, class_2246.field_10466);
        b.set(ALTAR_X, 2, ALTAR_Z, class_2246.field_27099.method_9564()
                .method_11657(class_2741.field_27220, 4).method_11657(class_2741.field_12548, true));
        b.set(ALTAR_X + 1, 2, ALTAR_Z, class_2246.field_10151);
        b.facing(ALTAR_X, 6, Z1 - 1, ModBlocks.FRAMED_PICTURE, class_2350.field_11043);
        b.facing(ALTAR_X + 1, 6, Z1 - 1, ModBlocks.FRAMED_PICTURE, class_2350.field_11043);
        b.facing(ALTAR_X, 8, Z1 - 1, ModBlocks.FRAMED_PICTURE, class_2350.field_11043);
        b.facing(ALTAR_X + 1, 8, Z1 - 1, ModBlocks.FRAMED_PICTURE, class_2350.field_11043);
        b.stairs(ALTAR_X, 0, ALTAR_Z - 1, class_2246.field_10616, class_2350.field_11035, false);
        b.set(ALTAR_X - 1, 0, ALTAR_Z - 1, class_2246.field_23985);
        b.set(ALTAR_X + 1, 0, ALTAR_Z - 1, class_2246.field_23985);
        b.loot(X0 + 2, 0, ALTAR_Z, class_2246.field_10034, class_2350.field_11043, LOOT);
        b.facing(X0 + 1, 1, Z1 - 6, ModBlocks.WALL_CABINET, class_2350.field_11034);
        b.facing(X0 + 1, 1, Z1 - 5, ModBlocks.WALL_CABINET, class_2350.field_11034);
        b.set(X1 - 3, 0, ALTAR_Z, class_2246.field_10132);
        b.set(X1 - 3, 1, ALTAR_Z, class_2246.field_10466);
        b.set(X0 + 6, 0, ALTAR_Z - 1, ModBlocks.POTTED_PLANT);
        b.set(X0 + 11, 0, ALTAR_Z - 1, ModBlocks.POTTED_PLANT);
        b.facing(X0 + 5, 5, Z0 + 1, ModBlocks.FRAMED_PICTURE, class_2350.field_11035);
        b.facing(X1 - 5, 5, Z0 + 1, ModBlocks.FRAMED_PICTURE, class_2350.field_11035);
        // Four ceiling lights at x 7 and 16 by z 8 and 15, each hanging from y 11 down to a lamp
        // at y 8 with its property set true.
        for (int wz : new int[]{Z0 + 5, Z1 - 7}) {
            for (int wx : new int[]{X0 + 4, X1 - 4}) {
                b.fill(wx, 9, wz, wx, 11, wz, class_2246.field_23985);
                b.set(wx, 8, wz, class_2246.field_16541.method_9564()
                        .method_11657(class_2741.field_16561, true));
            }
        }
        for (int[] cushion : new int[][]{{X0 + 1, Z0 + 4}, {X1 - 1, Z1 - 1}, {X0 + 1, Z1 - 1}}) {
            b.set(cushion[0], 10, cushion[1], class_2246.field_10343);
        }
    }

    /** The planned mansion position, else the centre of the nearest church plot in the ward, or null. */
    public static class_2338 findMansion(class_3218 level, class_2338 near) {
        // A planned position wins outright; the plot search below only runs when mansionPos gives
        // null.
        class_2338 planned = WardStructure.mansionPos(level.method_8412());
        if (planned != null) {
            return planned;
        }
        long seed = level.method_8412();
        int[] c = Districts.corner(seed);
        // If the ward corner is not yet known for this seed, placeWard is run with the level's
        // generator and noise inputs, and the corner is read again. It is null only if that also
        // fails.
        if (c == null) {
            Districts.placeWard(seed,
                    level.method_14178().method_12129().method_12098(),
                    level.method_14178().method_41248().method_42371());
            c = Districts.corner(seed);
        }
        if (c == null) {
            return null;
        }
        // Sectors are 192 blocks; floorDiv keeps negative corners in the right sector (e.g. -1
        // maps to sector -1). The loops visit only the corner's own sector.
        int cxSector = Math.floorDiv(c[0], 192);
        int czSector = Math.floorDiv(c[1], 192);
        class_2338 best = null;
        double bestDist = Double.MAX_VALUE;
        for (int cx = cxSector; cx < cxSector + 1; cx++) {
            for (int cz = czSector; cz < czSector + 1; cz++) {
                // Samples a fixed point in the sector, 30 + blockStart(1) + 12 blocks in on each
                // axis, at surface height, and asks for the ward structure start covering it.
                int ascentX = cx * 192 + 30 + TownPlan.blockStart(1) + 12;
                int ascentZ = cz * 192 + 30 + TownPlan.blockStart(1) + 12;
                int y = level.method_8624(class_2902.class_2903.field_13202, ascentX, ascentZ);
                class_3449 start = level.method_27056().method_41413(
                        new class_2338(ascentX, y, ascentZ), holder -> holder.method_40225(TownStructures.TOKYO_WARD));
                if (!start.method_16657()) {
                    continue;
                }
                // Among church plot pieces, the one whose bounding box centre lies closest to near
                // is kept; ties keep the first found.
                for (class_3443 piece : start.method_14963()) {
                    if (piece instanceof PlotPiece plot && plot.kind() == TownPlan.Kind.CHURCH) {
                        class_2338 at = piece.method_14935().method_22874();
                        double d = at.method_10262(near);
                        if (d < bestDist) {
                            bestDist = d;
                            best = at;
                        }
                    }
                }
            }
        }
        return best;
    }

    public static void buildAlone(class_3218 level, class_2338 pos, class_2350 front) {
        // Seeding with the position's packed long makes the random wall pattern repeat for the
        // same position.
        Blueprint b = block(class_5819.method_43049(pos.method_10063()));
        // finish() runs before the Placement is made, which reads b.w and b.d.
        b.finish();
        Placement p = new Placement(pos.method_10263(), pos.method_10264(), pos.method_10260(), front, false, b.w, b.d);
        b.emit(level, class_3341.method_14665(), p, level.method_8409());
    }

    /**
     * At night the church fills for the gourmets' dinner while a player is inside: invited
     * citizens take the near row of chairs at the long table, facing the altar, and gourmet ghouls
     * the far row across the table from them. Nobody more comes while any of them is still in the
     * hall.
     */
    public static void tick(class_3222 player) {
        class_3218 level = player.method_51469();
        // Returns when method_8530 is true, so guests are spawned only outside those times.
        if (level.method_8530()) {
            return;
        }
        Placement place = around(level, player.method_24515());
        if (place == null) {
            return;
        }
        // The hall box spans the wall corners from floor to wall top. World coordinates come from
        // the Placement, so rotation and mirroring are accounted for.
        class_238 hall = class_238.method_54784(place.world(X0, 0, Z0), place.world(X1, WALL, Z1));
        if (!hall.method_1006(player.method_19538())) {
            return;
        }
        // Any living ghoul or citizen in the hall blocks spawning. Without this, a new table of
        // guests would appear on every call.
        if (!level.method_8390(GhoulEntity.class, hall, class_1309::method_5805).isEmpty()
                || !level.method_8390(CitizenEntity.class, hall, class_1309::method_5805).isEmpty()) {
            return;
        }
        class_5819 random = level.method_8409();
        // The chairs are the stairs inside() sets at z Z0 + 10 and Z0 + 15; the far row leaves the
        // aisle seat at ALTAR_X free.
        for (int x = X0 + 6; x <= X0 + 11; x++) {
            // Six citizens spawn at block centres, on x 9..14, with yaw 0 relative to the
            // placement. Five ghouls take the opposite row at yaw 180; x 11 is skipped.
            class_2338 near = place.world(x, 0, Z0 + 10);
            boolean female = random.method_43056();
            Residents.customer(female, Residents.pick(random, female ? Residents.FEMALE_WORK : Residents.MALE_WORK))
                    .spawn(level, near.method_10263() + 0.5, near.method_10264(), near.method_10260() + 0.5,
                            place.yaw(0.0F));
            if (x != ALTAR_X) {
                gourmet(level, place.world(x, 0, Z0 + 15), place.yaw(180.0F));
            }
        }
    }

    /** A gourmet: a ghoul of the patron kind, seated on the chair at {@code chair}. */
    private static void gourmet(class_3218 level, class_2338 chair, float yaw) {
        // The entity factory can return null, in which case no ghoul is placed.
        GhoulEntity ghoul = ModEntities.GHOUL.method_5883(level);
        if (ghoul == null) {
            return;
        }
        // Position, head yaw and body yaw all get the same angle, so the ghoul faces across the
        // table from the moment it spawns.
        ghoul.method_5808(chair.method_10263() + 0.5, chair.method_10264(), chair.method_10260() + 0.5, yaw, 0.0F);
        ghoul.method_5847(yaw);
        ghoul.method_5636(yaw);
        // The same look and RC level range as a citizen who turns out to be a ghoul.
        ghoul.becomePatron(CitizenLooks.random(ghoul.method_59922()), 8 + ghoul.method_59922().method_43048(16));
        SeatEntity.seatNew(level, chair, ghoul);
    }

    /**
     * The church around {@code pos}, found by the Tsukiyama signboard over its door, or null. This
     * finds churches built by buildAlone as well as those of a ward.
     */
    private static Placement around(class_3218 level, class_2338 pos) {
        // The sign hangs at blueprint y 4, so from anywhere in the hall it is within 20 blocks
        // sideways and 8 up or down.
        for (class_2338 p : class_2338.method_10097(pos.method_10069(-20, -8, -20), pos.method_10069(20, 8, 20))) {
            // Only the first part of a Tsukiyama signboard counts. The box is 41 by 17 by 41
            // around pos, about 28,600 block reads per call.
            class_2680 st = level.method_8320(p);
            if (!st.method_27852(ModBlocks.SIGNBOARD)
                    || st.method_11654(SignboardBlock.DESIGN) != SignboardBlock.Design.TSUKIYAMA
                    || st.method_11654(SignboardBlock.PART) != 0) {
                continue;
            }
            // The sign faces the church's front. Whether the drawing was mirrored shows in which
            // side the sign's second part lies on.
            class_2350 front = st.method_11654(SignboardBlock.field_11177);
            // Each mirror choice predicts where the second part (x 13 in the drawing) should
            // stand. The first choice that finds a signboard there is returned; if neither does,
            // the scan goes on.
            for (boolean mirror : new boolean[]{false, true}) {
                Placement place = placed(p, front, mirror);
                if (level.method_8320(place.world(ALTAR_X + 2, 4, Z0 - 1)).method_27852(ModBlocks.SIGNBOARD)) {
                    return place;
                }
            }
        }
        return null;
    }

    /** The placement that puts the sign's first part, drawn at (ALTAR_X + 1, 4, Z0 - 1), on {@code sign}. */
    private static Placement placed(class_2338 sign, class_2350 front, boolean mirror) {
        // Both dimensions use the church plot size, since the Placement needs the lot size to
        // rotate and mirror.
        int size = TownPlan.Kind.CHURCH.size;
        // The sign is drawn at y 4, so the base is four blocks below it.
        int baseY = sign.method_10264() - 4;
        // Maps the sign's drawing cell through a placement with origin x 0, z 0. Subtracting the
        // result from the real sign position gives an origin that puts the sign's first part
        // exactly on sign.
        class_2338 drawn = new Placement(0, baseY, 0, front, mirror, size, size).world(ALTAR_X + 1, 4, Z0 - 1);
        return new Placement(sign.method_10263() - drawn.method_10263(), baseY,
                sign.method_10260() - drawn.method_10260(), front, mirror, size, size);
    }
}
