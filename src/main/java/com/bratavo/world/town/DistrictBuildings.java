/*
 * Builds block-by-block blueprints for a set of district set pieces (an office tower with a plaza,
 * a walled warehouse, a lane between two buildings, a diner with rooms upstairs, a fenced
 * construction site and a two-storey apartment block) and finds a placed office tower in a live
 * world. Each blueprint method takes a random source and returns a Blueprint on a 24 by 24
 * footprint in local coordinates, with y=-1 as the ground layer. Later calls on the same position
 * overwrite earlier ones, so the order of steps inside each method decides what survives. Spawner
 * lambdas are stored in the blueprint and run later with a level and a position to create
 * entities. The lookup methods find the office plot piece through the level's structure data and
 * map between its local coordinates and world positions.
 */
package com.bratavo.world.town;

import com.bratavo.BrataVo;
import com.bratavo.block.ComputerBlock;
import com.bratavo.block.SignboardBlock;
import com.bratavo.entity.CitizenLooks;
import com.bratavo.entity.CorpseEntity;
import com.bratavo.entity.GhoulEntity;
import com.bratavo.entity.InvestigatorEntity;
import com.bratavo.registry.ModBlocks;
import com.bratavo.registry.ModEntities;
import com.bratavo.util.Tr;
import com.bratavo.world.district.CcgHeadquarters;
import com.bratavo.world.district.District;
import com.bratavo.world.district.Districts;

import java.util.List;

import net.minecraft.class_1767;
import net.minecraft.class_2246;
import net.minecraft.class_2248;
import net.minecraft.class_2338;
import net.minecraft.class_2350;
import net.minecraft.class_238;
import net.minecraft.class_2561;
import net.minecraft.class_2680;
import net.minecraft.class_3195;
import net.minecraft.class_3218;
import net.minecraft.class_3341;
import net.minecraft.class_3443;
import net.minecraft.class_3449;
import net.minecraft.class_3730;
import net.minecraft.class_3749;
import net.minecraft.class_5134;
import net.minecraft.class_52;
import net.minecraft.class_5321;
import net.minecraft.class_5544;
import net.minecraft.class_5819;
import net.minecraft.class_7924;

import org.jetbrains.annotations.Nullable;

/**
 * District-specific set-piece blueprints, plus lookups that locate a placed
 * CCG office in the world.
 */
public final class DistrictBuildings {
    /**
     * Structure key for the standalone office; findCcgPlot matches the standalone structure
     * against this key before it falls back to the ward structures.
     */
    public static final class_5321<class_3195> CCG_OFFICE_KEY = class_5321.method_29179(class_7924.field_41246,
            BrataVo.id("ccg_office"));
    public static final class_5321<class_3195> AOGIRI_WAREHOUSE_KEY = class_5321.method_29179(class_7924.field_41246,
            BrataVo.id("aogiri_warehouse"));
    public static final class_5321<class_3195> GHOUL_ALLEY_KEY = class_5321.method_29179(class_7924.field_41246,
            BrataVo.id("ghoul_alley"));

    /** Total blueprint height of the CCG office above the plot base. */
    public static final int CCG_HEIGHT = 56;
    /**
     * The blueprint constructors below pass the literal heights (16, 16, 14, 20, 12) rather than
     * these constants, so changing a constant here does not on its own change a blueprint's
     * height.
     */
    static final int WAREHOUSE_HEIGHT = 16;
    static final int ALLEY_HEIGHT = 16;
    static final int BIG_GIRL_HEIGHT = 14;
    static final int SITE_HEIGHT = 20;
    static final int APARTMENT_HEIGHT = 12;
    /** Local position of the ward chief's spawn on the top floor. */
    public static final int CHIEF_X = 11;
    /**
     * CHIEF_X/Y/Z match the local position where ccgOffice places the ward chief spawner (11, 42,
     * 15) and the literals findCcgSite passes to place.world; RC_GATE_Z is the z of the scanner
     * and barrier wall, and RANGE_Y is the floor height of the level that holds the firing range.
     */
    public static final int CHIEF_Y = 42;
    public static final int CHIEF_Z = 15;
    public static final int RC_GATE_Z = 15;
    public static final int RANGE_Y = 7;

    /**
     * Loot table keys passed to b.loot; CCG_LOOT fills the three chests in the tower, AOGIRI_LOOT
     * the warehouse containers, and ALLEY_LOOT is shared by the alley, the diner, the construction
     * site and every apartment unit.
     */
    private static final class_5321<class_52> CCG_LOOT =
            class_5321.method_29179(class_7924.field_50079, BrataVo.id("chests/ward_clinic"));
    private static final class_5321<class_52> AOGIRI_LOOT =
            class_5321.method_29179(class_7924.field_50079, BrataVo.id("chests/jason_lair"));
    private static final class_5321<class_52> ALLEY_LOOT =
            class_5321.method_29179(class_7924.field_50079, BrataVo.id("chests/ward_house"));

    private static final class_2248[] CARPETS = {class_2246.field_10536, class_2246.field_9977, class_2246.field_10473, class_2246.field_10290, class_2246.field_10393, class_2246.field_10338, class_2246.field_10512};
    /**
     * Chooses one option uniformly by index; at least one option must be passed, because the array
     * length is the bound given to r.method_43048.
     */
    @SafeVarargs
    private static <T> T pick(class_5819 r, T... options) {
        return options[r.method_43048(options.length)];
    }
    /**
     * Returns the default state of the block with the class_5544.field_27175 property set to true;
     * ghoulAlley builds the same state inline instead of calling this.
     */
    private static class_2680 candle() {
        return class_2246.field_27099.method_9564().method_11657(class_5544.field_27175, true);
    }

    /**
     * Not instantiable; every member is static.
     */
    private DistrictBuildings() {
    }

    /**
     * The CCG office tower: a plaza in front, a glazed entrance notch, six
     * furnished floors every seven blocks, a stair shaft and a roof, staffed
     * by investigators and the ward chief.
     */
    static Blueprint ccgOffice(class_5819 r) {
        // A 24 by 24 footprint with the lowest layer at y=-1, which is why the plaza and slab
        // fills below use y=-1 as the ground course; the height is CCG_HEIGHT.
        Blueprint b = new Blueprint(24, 24, -1, CCG_HEIGHT);

        // ── CIVIC PLAZA ─────────────────────────────────────────
        b.fill(0, -1, 0, 23, -1, 23, class_2246.field_10093);
        // Paves the four-deep front strip (z 0..3) one column at a time: every fourth x gets the
        // solid block and the others get pavers, so x=4 is solid and x=5 is paver. The set on the
        // next line then overwrites z=0 in every column with the curb block.
        for (int x = 0; x <= 23; x++) {
            b.fill(x, -1, 0, x, -1, 3, x % 4 == 0 ? class_2246.field_10093 : ModBlocks.SIDEWALK_PAVER);
            b.set(x, -1, 0, class_2246.field_10093);
        }
        // These fills are layered, each one narrower than the last and overwriting the middle of
        // the one before: the forecourt covers x 5..18, the walk x 9..14 and its centre x 10..13,
        // so swapping their order would hide the inner bands.
        b.fill(5, -1, 4, 18, -1, 9, class_2246.field_10360);
        b.fill(9, -1, 0, 14, -1, 9, class_2246.field_9978);
        b.fill(10, -1, 1, 13, -1, 9, class_2246.field_10346);
        b.fill(1, -1, 2, 4, -1, 3, class_2246.field_28892);
        b.fill(19, -1, 2, 22, -1, 3, class_2246.field_28892);
        // Concrete plinth carrying the CCG plaque.
        b.fill(6, 0, 1, 8, 0, 2, ModBlocks.CCG_CONCRETE);
        b.fill(6, 1, 2, 8, 1, 2, ModBlocks.CCG_CONCRETE);
        b.fill(6, 2, 2, 8, 2, 2, class_2246.field_10601);
        b.signboard(8, 1, 1, class_2350.field_11043, SignboardBlock.Design.CCG_PLAQUE);
        // Trees at x=2 and x=21, both at z=1; the helper clips its crown to x 0..23 and z 0..2, so
        // neither tree spills into the building.
        plazaOrnamentalTree(b, 2, 1);
        plazaOrnamentalTree(b, 21, 1);
        b.facing(4, 0, 2, ModBlocks.HEDGE_PLANTER, class_2350.field_11043);
        b.facing(19, 0, 2, ModBlocks.HEDGE_PLANTER, class_2350.field_11043);
        b.facing(5, 0, 3, ModBlocks.HEDGE_PLANTER, class_2350.field_11043);
        b.facing(18, 0, 3, ModBlocks.HEDGE_PLANTER, class_2350.field_11043);
        // Bollards stand on the curb row at z=0, in columns left free by the planters, lanterns
        // and bench placed nearby.
        for (int x : new int[]{4, 15, 20}) b.facing(x, 0, 0, ModBlocks.BOLLARD, class_2350.field_11043);
        // Lantern posts flanking the entrance walk.
        for (int x : new int[]{9, 14}) {
            // A post block is placed first so the lantern at y=1 has something under it.
            b.set(x, 0, 1, class_2246.field_28892);
            b.lantern(x, 1, 1, false);
        }
        b.facing(16, 0, 1, ModBlocks.STREET_PLANTER, class_2350.field_11043);
        b.facing(17, 0, 1, ModBlocks.STREET_BENCH, class_2350.field_11043);
        // Notice kiosk in the entrance notch.
        b.fill(6, 0, 8, 7, 2, 8, class_2246.field_28892);
        b.fill(5, 0, 8, 5, 2, 8, class_2246.field_28899);
        b.fill(8, 0, 8, 8, 2, 8, class_2246.field_28899);
        b.fill(5, 3, 7, 8, 3, 8, class_2246.field_28898);
        b.facing(6, 1, 7, ModBlocks.WANTED_BOARD, class_2350.field_11043);
        b.facing(7, 1, 7, ModBlocks.CASE_PINBOARD, class_2350.field_11043);

        // ── PASS 1: Shell. ───────────────────────────────────────
        int[] floors = {0, 7, 14, 21, 28, 35, 42};
        // The ground slab under the building body runs x 2..21 and z 4..21, and the next two fills
        // overlay the hall and the entrance threshold on it.
        b.fill(2, -1, 4, 21, -1, 21, class_2246.field_10172);
        b.fill(6, -1, 11, 17, -1, 20, class_2246.field_9978);
        b.fill(10, -1, 11, 13, -1, 14, class_2246.field_28892);
        // Each storey's slab lies at floor height + 6, so the storey above stands on it at + 7
        // (for example y=6 under floor 7). The side strips x 2..3 and 20..21 run the full depth,
        // while the middle part only spans z 11..21, leaving the notch at x 4..19, z 4..10 open
        // through the tower.
        for (int s : new int[]{6, 13, 20, 27, 34, 41, 48}) {
            b.fill(2, s, 4, 3, s, 21, class_2246.field_10172);
            b.fill(20, s, 4, 21, s, 21, class_2246.field_10172);
            b.fill(4, s, 11, 19, s, 21, class_2246.field_9978);
        }
        // Wraps the outer walls for every y from 0 to 55. The last argument to ccgSkin is the
        // coordinate along the face (z on the side faces, x on the back and front faces), which is
        // what the fluted-column pattern tests.
        for (int y = 0; y <= 55; y++) {
            for (int z = 3; z <= 22; z++) {
                ccgSkin(b, 1, y, z, z);                       // west face
                ccgSkin(b, 22, y, z, z);                      // east face
            }
            for (int x = 1; x <= 22; x++) {
                ccgSkin(b, x, y, 22, x);                      // back face
            }
            for (int x = 1; x <= 4; x++) {
                ccgSkin(b, x, y, 3, x); // front-left
            }
            for (int x = 19; x <= 22; x++) {
                ccgSkin(b, x, y, 3, x); // front-right
            }
            // Corners where the front wings meet the entrance notch.
            for (int z = 4; z <= 5; z++) {
                ccgSkin(b, 4, y, z, z);
                ccgSkin(b, 19, y, z, z);
            }
        }

        // Front wing windows on the lower five storeys; from the third up
        // the top course is slatted.
        for (int f = 0; f < 5; f++) {
            // Floor f spans y f*7 .. f*7+6; windows take rows f*7+1 to f*7+4. For f=2 the panes
            // fill y 15..18, row 18 is slatted, and the spandrel below them lands at y=14.
            int wy0 = f * 7 + 1, wy1 = f * 7 + 4;
            for (int y = wy0; y <= wy1; y++) {
                // Slatted panes are directional and placed with b.facing; plain curtain glass
                // needs no facing and goes in with b.set.
                class_2248 pane = f >= 2 && y == wy1 ? ModBlocks.SLAT_WINDOW : ModBlocks.CCG_CURTAIN_GLASS;
                if (pane == ModBlocks.SLAT_WINDOW) {
                    b.facing(2, y, 3, pane, class_2350.field_11043);
                    b.facing(3, y, 3, pane, class_2350.field_11043);
                    b.facing(20, y, 3, pane, class_2350.field_11043);
                    b.facing(21, y, 3, pane, class_2350.field_11043);
                } else {
                    b.set(2, y, 3, pane);
                    b.set(3, y, 3, pane);
                    b.set(20, y, 3, pane);
                    b.set(21, y, 3, pane);
                }
            }
            b.set(2, wy0 - 1, 3, ModBlocks.CCG_SPANDREL_GLASS);
            b.set(3, wy0 - 1, 3, ModBlocks.CCG_SPANDREL_GLASS);
            b.set(20, wy0 - 1, 3, ModBlocks.CCG_SPANDREL_GLASS);
            b.set(21, wy0 - 1, 3, ModBlocks.CCG_SPANDREL_GLASS);
        }

        // Side glazing on the west and east faces, spandrel glass on slab bands.
        for (int y = 1; y <= 44; y++) {
            // The slab-band test matches the slab rows 6..41 used by the shell; rows on those
            // bands get spandrel glass so the floor edge reads as opaque.
            boolean slabBand = y == 6 || y == 13 || y == 20 || y == 27 || y == 34 || y == 41;
            class_2680 sideGlass = (slabBand ? ModBlocks.CCG_SPANDREL_GLASS : ModBlocks.CCG_CURTAIN_GLASS).method_9564();
            // The same columns are glazed on both side walls, x=1 and x=22. Columns z=9 and z=17
            // always take spandrel glass and act as mullions between the window bays.
            for (int sx : new int[]{1, 22}) {
                b.set(sx, y, 6, sideGlass);
                b.set(sx, y, 7, sideGlass);
                b.set(sx, y, 9, ModBlocks.CCG_SPANDREL_GLASS);
                b.set(sx, y, 10, sideGlass);
                b.set(sx, y, 11, sideGlass);
                b.set(sx, y, 15, sideGlass);
                b.set(sx, y, 16, sideGlass);
                b.set(sx, y, 17, ModBlocks.CCG_SPANDREL_GLASS);
            }
        }
        // Curtain wall around the entrance notch: side walls at x=4/19 and
        // the front wall at z=10, with mullions at z=7 and x=9/14.
        for (int y = 0; y <= 44; y++) {
            // The notch wall is built on every row from 0 to 44, the full height of the open
            // notch. Above that the solid upper mass takes over.
            boolean slabBand = y == 6 || y == 13 || y == 20 || y == 27 || y == 34 || y == 41;
            class_2680 glass = (slabBand ? ModBlocks.CCG_SPANDREL_GLASS : ModBlocks.CCG_CURTAIN_GLASS).method_9564();
            class_2680 mullion = ModBlocks.CCG_SPANDREL_GLASS.method_9564();
            // The side walls run z 6..9, meeting the skin returns at z 4..5, with z=7 as a
            // vertical rib.
            for (int z = 6; z <= 9; z++) {
                boolean sideRib = z == 7;
                b.set(4, y, z, sideRib ? mullion : glass);
                b.set(19, y, z, sideRib ? mullion : glass);
            }
            // The two corner columns at z=10 are always mullion glass, so the side walls and the
            // front wall meet on an opaque edge.
            b.set(4, y, 10, mullion);
            b.set(19, y, 10, mullion);
            for (int x = 5; x <= 18; x++) {
                boolean rib = x == 9 || x == 14;
                b.set(x, y, 10, rib ? mullion : glass);
            }
        }

        // Entrance opening in the notch's front wall, with its canopy.
        b.fill(10, 0, 10, 13, 2, 10, class_2246.field_10124);
        // The lintel and the two jambs frame the opening in spandrel glass, so it stands out from
        // the clear glass around it.
        b.fill(10, 3, 10, 13, 3, 10, ModBlocks.CCG_SPANDREL_GLASS);
        b.fill(9, 0, 10, 9, 3, 10, ModBlocks.CCG_SPANDREL_GLASS);
        b.fill(14, 0, 10, 14, 3, 10, ModBlocks.CCG_SPANDREL_GLASS);
        b.fill(10, -1, 10, 13, -1, 11, class_2246.field_28892);
        b.fill(10, 0, 12, 13, 0, 13, class_2246.field_10591);
        b.fill(9, 0, 7, 9, 2, 7, class_2246.field_28895);
        b.fill(14, 0, 7, 14, 2, 7, class_2246.field_28895);
        // The canopy's soffit grid sits at y=3 over z 7..9 with a strip light along its middle,
        // and the cap over it at y=4 covers the same x 9..14 span.
        b.fill(9, 3, 7, 14, 3, 9, ModBlocks.CCG_SOFFIT_GRID);
        b.fill(10, 3, 8, 13, 3, 8, ModBlocks.CCG_STRIP_LIGHT);
        b.fill(9, 4, 7, 14, 4, 9, class_2246.field_28898);

        // Solid upper mass spanning the notch above y=44, carrying the CCG sign.
        for (int x = 5; x <= 18; x++) {
            for (int y = 45; y <= 55; y++) b.set(x, y, 3, ModBlocks.CCG_CONCRETE_DARK);
            for (int z = 4; z <= 9; z++) {
                b.set(x, 45, z, ModBlocks.CCG_SOFFIT_GRID);
                for (int y = 46; y <= 55; y++) b.set(x, y, z, ModBlocks.CCG_CONCRETE_DARK);
            }
            b.set(x, 45, 10, ModBlocks.CCG_SPANDREL_GLASS);
            for (int y = 46; y <= 55; y++) b.set(x, y, 10, ModBlocks.CCG_CONCRETE_DARK);
        }
        // The main sign hangs at z=2, one block in front of the solid face at z=3, high on the
        // upper mass.
        b.signboard(13, 50, 2, class_2350.field_11043, SignboardBlock.Design.CCG);
        // Roof slab with AC units, a vent block and two roof fixtures.
        b.fill(2, 55, 10, 21, 55, 21, ModBlocks.CCG_CONCRETE_DARK);
        // Roof fixtures stand at y=56, the row equal to CCG_HEIGHT.
        for (int x : new int[]{5, 9}) b.facing(x, 56, 18, ModBlocks.AC_UNIT, class_2350.field_11035);
        b.fill(13, 56, 16, 16, 56, 19, ModBlocks.CCG_CONCRETE_MID);
        b.set(19, 56, 19, class_2246.field_27171);
        b.set(4, 56, 19, class_2246.field_27171);

        // Ceiling light grid on every floor.
        for (int fy : floors) {
            // The lights sit in the slab row itself (fy + 6), so they shine down into the storey
            // below; for fy=42 that is y=48, the last slab.
            int ceilY = fy + 6;
            for (int lx : new int[]{3, 6, 7, 11, 12, 16, 17, 20}) {
                b.set(lx, ceilY, 12, ModBlocks.CCG_STRIP_LIGHT);
                b.set(lx, ceilY, 17, ModBlocks.CCG_STRIP_LIGHT);
            }
            for (int lz : new int[]{6, 8}) {
                b.set(3, ceilY, lz, ModBlocks.CCG_STRIP_LIGHT);
                b.set(20, ceilY, lz, ModBlocks.CCG_STRIP_LIGHT);
            }
        }

        // A seven-step stair run between each pair of floors, stacked in the
        // same slot on every storey.
        for (int idx = 0; idx < floors.length - 1; idx++) {
            int fy = floors[idx];
            // Cut the stair hole through the slab above.
            int upperSlab = fy + 6;
            b.fill(14, upperSlab, 19, 18, upperSlab, 20, class_2246.field_10124);
            for (int step = 0; step < 7; step++) {
                // Each run climbs one block per step while moving one block toward lower x. For
                // fy=0 it goes from (20,0) to (14,6), two blocks wide at z=19 and z=20; the cut
                // over x 14..18 gives headroom over the upper steps.
                int sx = 20 - step, sy = fy + step;
                b.stairs(sx, sy, 19, class_2246.field_10245, class_2350.field_11039, false);
                b.stairs(sx, sy, 20, class_2246.field_10245, class_2350.field_11039, false);
            }
            // Railing along the stair hole on the floor above.
            int upperFloor = floors[idx + 1];
            // The railing stands on the upper floor at z=18, along the edge of the hole, x 14..20.
            b.fill(14, upperFloor, 18, 20, upperFloor, 18, class_2246.field_10129);
        }

        // ── PASS 2: Room-scale detail. ───────────────────────────────
        // Ground floor: reception desk with intake terminal.
        b.facing(16, 0, 12, ModBlocks.OFFICE_DESK, class_2350.field_11043);
        b.facing(17, 0, 12, ModBlocks.OFFICE_DESK, class_2350.field_11043);
        b.facing(18, 0, 12, ModBlocks.OFFICE_DESK, class_2350.field_11043);
        b.facing(16, 1, 12, ModBlocks.INTERCOM_CONSOLE, class_2350.field_11043);
        // A computer is built from its default state with the facing and LIT properties set,
        // because it is placed with b.set rather than b.facing.
        b.set(17, 1, 12, ModBlocks.COMPUTER.method_9564()
                .method_11657(ComputerBlock.field_11177, class_2350.field_11043)
                .method_11657(ComputerBlock.LIT, true));
        b.facing(18, 1, 12, ModBlocks.DOSSIER_STACK, class_2350.field_11043);
        b.facing(16, 0, 13, ModBlocks.OFFICE_CHAIR, class_2350.field_11043);
        b.facing(18, 0, 13, ModBlocks.OFFICE_CHAIR, class_2350.field_11043);
        b.facing(20, 0, 11, ModBlocks.FILE_CABINET, class_2350.field_11039);
        b.facing(21, 0, 14, ModBlocks.FILE_CABINET, class_2350.field_11039);
        b.signboard(21, 2, 12, class_2350.field_11039, SignboardBlock.Design.CCG_DIRECTORY);
        b.facing(21, 2, 14, ModBlocks.CCG_EMBLEM, class_2350.field_11039);
        b.facing(16, 5, 12, ModBlocks.PENDANT_LAMP, class_2350.field_11043);
        b.facing(18, 5, 12, ModBlocks.PENDANT_LAMP, class_2350.field_11043);

        // Waiting area — notice boards, benches, water cooler, plants.
        b.fill(2, 0, 14, 8, 4, 14, ModBlocks.CCG_CONCRETE);
        b.facing(4, 1, 13, ModBlocks.WANTED_BOARD, class_2350.field_11043);
        b.facing(5, 1, 13, ModBlocks.CASE_PINBOARD, class_2350.field_11043);
        b.facing(6, 1, 13, ModBlocks.WANTED_BOARD, class_2350.field_11043);
        b.facing(7, 1, 13, ModBlocks.CASE_PINBOARD, class_2350.field_11043);
        b.facing(3, 0, 13, ModBlocks.FILE_CABINET, class_2350.field_11043);
        b.facing(8, 0, 13, ModBlocks.DOSSIER_STACK, class_2350.field_11043);
        b.facing(4, 0, 9, ModBlocks.STREET_BENCH, class_2350.field_11035);
        b.facing(5, 0, 9, ModBlocks.STREET_BENCH, class_2350.field_11035);
        b.facing(2, 0, 7, ModBlocks.WATER_COOLER, class_2350.field_11034);
        b.set(2, 0, 5, ModBlocks.POTTED_PLANT);
        b.set(20, 0, 5, ModBlocks.POTTED_PLANT);

        // RC gate: scanners and barriers across the wall at z=15.
        b.fill(2, 0, 15, 8, 4, 15, ModBlocks.CCG_CONCRETE);
        b.facing(8, 0, 15, ModBlocks.RC_SCANNER, class_2350.field_11034);
        b.facing(8, 1, 15, ModBlocks.RC_SCANNER, class_2350.field_11034);
        b.facing(11, 0, 15, ModBlocks.RC_SCANNER, class_2350.field_11043);
        b.facing(11, 1, 15, ModBlocks.RC_SCANNER, class_2350.field_11043);
        b.facing(14, 0, 15, ModBlocks.RC_SCANNER, class_2350.field_11039);
        b.facing(14, 1, 15, ModBlocks.RC_SCANNER, class_2350.field_11039);
        for (int gx : new int[]{9, 10, 12, 13}) {
            b.facing(gx, 0, 15, ModBlocks.RC_BARRIER, class_2350.field_11043);
            b.facing(gx, 1, 15, ModBlocks.RC_BARRIER, class_2350.field_11043);
        }
        b.fill(8, 2, 15, 14, 4, 15, ModBlocks.CCG_SPANDREL_GLASS);
        // The east part of the gate wall is solid concrete. The door at x=19 is placed after it,
        // so it overwrites the concrete there.
        b.fill(15, 0, 15, 21, 4, 15, ModBlocks.CCG_CONCRETE);
        b.door(19, 0, 15, class_2246.field_9973, class_2350.field_11043, false);
        // The two blocks at z=14 and z=16 flank the door on each side of the wall, facing opposite
        // ways.
        b.facing(18, 1, 14, class_2246.field_10494, class_2350.field_11043);
        b.facing(18, 1, 16, class_2246.field_10494, class_2350.field_11035);
        // Security post behind the gate.
        b.facing(12, 0, 17, ModBlocks.OFFICE_DESK, class_2350.field_11043);
        b.facing(12, 1, 17, ModBlocks.INTERCOM_CONSOLE, class_2350.field_11043);
        b.facing(13, 0, 17, ModBlocks.OFFICE_DESK, class_2350.field_11043);
        b.facing(13, 1, 17, ModBlocks.SECURITY_MONITOR, class_2350.field_11043);

        // ── LEVEL 2 (+7): firing range and armory ─────────────────
        b.fill(2, 7, 21, 13, 12, 21, class_2246.field_10038);
        for (int x : new int[]{4, 10}) {
            b.set(x, 7, 20, class_2246.field_28892);
            b.set(x, 8, 20, class_2246.field_22422);
        }
        b.facing(7, 7, 20, ModBlocks.TARGET_DUMMY, class_2350.field_11043);
        // Two-high dividers at x=5 and x=8 over z 14..16 split the shooting lanes, and the desk
        // row at z=14 forms the firing line.
        for (int z = 14; z <= 16; z++) {
            b.set(5, 7, z, class_2246.field_10129);
            b.set(8, 7, z, class_2246.field_10129);
            b.set(5, 8, z, class_2246.field_10129);
            b.set(8, 8, z, class_2246.field_10129);
        }
        for (int x : new int[]{3, 6, 9}) {
            b.facing(x, 7, 14, ModBlocks.OFFICE_DESK, class_2350.field_11035);
            b.facing(x, 8, 14, ModBlocks.DOSSIER_STACK, class_2350.field_11035);
        }
        b.facing(3, 7, 7, ModBlocks.PUNCHING_BAG, class_2350.field_11034);
        b.facing(3, 7, 9, ModBlocks.PUNCHING_BAG, class_2350.field_11034);
        b.facing(2, 7, 10, ModBlocks.WATER_COOLER, class_2350.field_11034);
        // A wall at x=14, y 7..12, z 11..16 separates the range from the armory on the east side.
        b.fill(14, 7, 11, 14, 12, 16, ModBlocks.CCG_CONCRETE);
        for (int z = 7; z <= 10; z++) b.facing(21, 7, z, ModBlocks.PISTOL_RACK, class_2350.field_11039);
        b.facing(17, 7, 11, ModBlocks.OFFICE_DESK, class_2350.field_11035);
        b.facing(18, 7, 11, ModBlocks.OFFICE_DESK, class_2350.field_11035);
        b.facing(17, 8, 11, ModBlocks.DESK_LAMP, class_2350.field_11035);
        b.facing(18, 8, 11, ModBlocks.SECURITY_MONITOR, class_2350.field_11035);
        b.facing(16, 7, 11, ModBlocks.EVIDENCE_SHELF, class_2350.field_11035);
        // The first of the three CCG_LOOT chests, in the armory on level 2.
        b.loot(21, 7, 13, class_2246.field_10034, class_2350.field_11039, CCG_LOOT);
        b.facing(16, 7, 14, ModBlocks.FILE_CABINET, class_2350.field_11035);
        b.facing(2, 7, 7, ModBlocks.CASE_PINBOARD, class_2350.field_11034);
        b.facing(2, 7, 8, ModBlocks.CASE_PINBOARD, class_2350.field_11034);

        // ── LEVEL 3 (+14): evidence office and holding cell ───────
        b.facing(2, 14, 8, ModBlocks.EVIDENCE_SHELF, class_2350.field_11034);
        b.facing(2, 14, 10, ModBlocks.EVIDENCE_SHELF, class_2350.field_11034);
        b.facing(2, 14, 12, ModBlocks.OFFICE_DESK, class_2350.field_11034);
        b.set(2, 15, 12, class_2246.field_10333.method_9564());
        b.facing(2, 14, 13, ModBlocks.OFFICE_DESK, class_2350.field_11034);
        b.facing(2, 15, 13, ModBlocks.KAKUHOU_JAR, class_2350.field_11034);
        b.facing(2, 14, 14, ModBlocks.OFFICE_DESK, class_2350.field_11034);
        b.facing(2, 15, 14, ModBlocks.DESK_LAMP, class_2350.field_11034);
        for (int z = 13; z <= 15; z++) b.facing(7, 14, z, ModBlocks.OFFICE_DESK, class_2350.field_11039);
        b.set(7, 15, 13, class_2246.field_10333.method_9564());
        b.set(7, 15, 14, ModBlocks.COMPUTER.method_9564()
                .method_11657(ComputerBlock.field_11177, class_2350.field_11039)
                .method_11657(ComputerBlock.LIT, true));
        b.facing(7, 15, 15, ModBlocks.DOSSIER_STACK, class_2350.field_11039);
        b.facing(6, 14, 14, ModBlocks.OFFICE_CHAIR, class_2350.field_11034);
        // A three-high column is filled and then its middle block is replaced with a different
        // block.
        b.fill(3, 14, 19, 3, 16, 19, class_2246.field_10248);
        b.set(3, 15, 19, class_2246.field_10174);
        for (int lz = 13; lz <= 15; lz++) {
            b.facing(9, 14, lz, ModBlocks.FROSTED_WINDOW, class_2350.field_11039);
            b.facing(9, 15, lz, ModBlocks.FROSTED_WINDOW, class_2350.field_11039);
        }
        b.facing(5, 15, 21, ModBlocks.CASE_PINBOARD, class_2350.field_11043);
        b.facing(6, 15, 21, ModBlocks.WANTED_BOARD, class_2350.field_11043);
        // Holding cell with a guard desk outside it.
        b.fill(14, 14, 13, 14, 19, 16, class_2246.field_28900);
        b.fill(15, 14, 16, 21, 19, 16, class_2246.field_28900);
        b.fill(15, 14, 13, 21, 19, 13, class_2246.field_28900);
        b.fill(16, 14, 13, 19, 16, 13, class_2246.field_10576);
        b.door(20, 14, 13, class_2246.field_9973, class_2350.field_11043, false);
        // The two blocks at z=12 and z=14 flank the cell door on either side of the front wall,
        // facing opposite ways.
        b.facing(19, 15, 12, class_2246.field_10494, class_2350.field_11043);
        b.facing(19, 15, 14, class_2246.field_10494, class_2350.field_11035);
        b.facing(16, 14, 15, ModBlocks.STREET_BENCH, class_2350.field_11043);
        b.facing(13, 14, 14, ModBlocks.INTERCOM_CONSOLE, class_2350.field_11039);
        b.facing(13, 14, 15, ModBlocks.OFFICE_DESK, class_2350.field_11039);
        b.facing(13, 15, 15, ModBlocks.SECURITY_MONITOR, class_2350.field_11039);

        // ── LEVEL 4 (+21): canteen and desks ──────────────────────
        b.fill(5, 20, 11, 14, 20, 15, ModBlocks.CHECKER_TILES);
        b.facing(2, 21, 8, ModBlocks.WATER_COOLER, class_2350.field_11034);
        b.facing(2, 21, 11, ModBlocks.FRIDGE, class_2350.field_11034);
        b.facing(2, 21, 12, ModBlocks.SQUARE_TABLE, class_2350.field_11034);
        b.facing(2, 22, 12, ModBlocks.COFFEE_SIPHON, class_2350.field_11034);
        b.facing(2, 21, 13, ModBlocks.SQUARE_TABLE, class_2350.field_11034);
        b.facing(2, 22, 13, ModBlocks.COFFEE_GRINDER, class_2350.field_11034);
        b.facing(2, 23, 12, ModBlocks.MENU_BOARD, class_2350.field_11034);
        b.facing(2, 23, 13, ModBlocks.DINER_BOARD, class_2350.field_11034);
        for (int cz = 12; cz <= 14; cz++) b.facing(3, 21, cz, ModBlocks.CANTEEN_COUNTER, class_2350.field_11034);
        // Two table groups at tx=6 and tx=10. The tx==6 test gives the first group white chairs
        // and two trays, and the second wood chairs and a coffee cup.
        for (int tx : new int[]{6, 10}) {
            b.facing(tx, 21, 13, ModBlocks.SQUARE_TABLE, class_2350.field_11043);
            b.facing(tx + 1, 21, 13, ModBlocks.SQUARE_TABLE, class_2350.field_11043);
            b.facing(tx, 22, 13, ModBlocks.LUNCH_TRAY, class_2350.field_11043);
            b.facing(tx + 1, 22, 13, tx == 6 ? ModBlocks.LUNCH_TRAY : ModBlocks.COFFEE_CUP, class_2350.field_11035);
            b.facing(tx, 21, 12, tx == 6 ? ModBlocks.WHITE_CHAIR : ModBlocks.WOOD_CHAIR, class_2350.field_11035);
            b.facing(tx + 1, 21, 14, tx == 6 ? ModBlocks.WHITE_CHAIR : ModBlocks.WOOD_CHAIR, class_2350.field_11043);
            b.facing(tx, 26, 13, ModBlocks.PENDANT_LAMP, class_2350.field_11043);
        }
        for (int cz = 12; cz <= 14; cz++) {
            b.facing(13, 21, cz, ModBlocks.FROSTED_WINDOW, class_2350.field_11039);
            b.facing(13, 22, cz, ModBlocks.FROSTED_WINDOW, class_2350.field_11039);
        }
        // Three desks at x 6..8 on z=17. They face field_11043, so populateOfficeDesks puts their
        // chairs at z=18.
        populateOfficeDesks(b, 21, 6, 17, 3, class_2350.field_11043);
        for (int x = 3; x <= 11; x++) {
            b.facing(x, 22, 21, x % 2 == 0 ? ModBlocks.WANTED_BOARD : ModBlocks.CASE_PINBOARD, class_2350.field_11043);
            b.facing(x, 21, 21, x % 2 == 0 ? ModBlocks.FILE_CABINET : ModBlocks.EVIDENCE_SHELF, class_2350.field_11043);
        }
        b.set(3, 21, 5, ModBlocks.POTTED_PLANT);
        b.set(20, 21, 5, ModBlocks.POTTED_PLANT);

        // ── LEVEL 5 (+28): investigators' office ──────────────────
        b.facing(2, 28, 12, ModBlocks.OFFICE_DESK, class_2350.field_11034);
        b.facing(2, 28, 13, ModBlocks.OFFICE_DESK, class_2350.field_11034);
        b.facing(2, 29, 12, ModBlocks.DESK_LAMP, class_2350.field_11034);
        b.facing(2, 29, 13, ModBlocks.KAKUHOU_JAR, class_2350.field_11034);
        b.facing(2, 28, 15, ModBlocks.EVIDENCE_SHELF, class_2350.field_11034);
        b.facing(2, 28, 16, ModBlocks.PISTOL_RACK, class_2350.field_11034);
        b.facing(2, 28, 18, ModBlocks.EVIDENCE_SHELF, class_2350.field_11034);
        b.loot(2, 28, 19, class_2246.field_10034, class_2350.field_11034, CCG_LOOT);
        // Facing field_11035 puts these two chairs on z=11, in front of the desks at z=12, while
        // the next call's desks at z=13 get chairs on z=14.
        populateOfficeDesks(b, 28, 4, 12, 2, class_2350.field_11035);
        populateOfficeDesks(b, 28, 9, 13, 3, class_2350.field_11043);
        b.facing(10, 28, 16, ModBlocks.TACTICAL_MAP, class_2350.field_11035);
        b.facing(11, 28, 16, ModBlocks.TACTICAL_MAP, class_2350.field_11035);
        for (int x = 5; x <= 12; x++) {
            b.facing(x, 29, 21, x % 2 == 0 ? ModBlocks.CASE_PINBOARD : ModBlocks.WANTED_BOARD, class_2350.field_11043);
        }
        b.facing(5, 28, 21, ModBlocks.FILE_CABINET, class_2350.field_11043);
        b.facing(6, 28, 21, ModBlocks.FILE_CABINET, class_2350.field_11043);

        // ── LEVEL 6 (+35): briefing room ──────────────────────────
        for (int tx = 7; tx <= 9; tx++) {
            for (int tz = 13; tz <= 14; tz++) {
                b.facing(tx, 35, tz, ModBlocks.TACTICAL_MAP, tz == 13 ? class_2350.field_11043 : class_2350.field_11035);
            }
        }
        for (int tx = 7; tx <= 9; tx++) {
            b.facing(tx, 35, 12, ModBlocks.OFFICE_CHAIR, class_2350.field_11035);
            b.facing(tx, 35, 15, ModBlocks.OFFICE_CHAIR, class_2350.field_11043);
        }
        b.facing(7, 35, 18, ModBlocks.OFFICE_DESK, class_2350.field_11043);
        b.facing(7, 36, 18, ModBlocks.SECURITY_MONITOR, class_2350.field_11043);
        b.facing(8, 35, 18, ModBlocks.INTERCOM_CONSOLE, class_2350.field_11043);
        b.facing(9, 35, 18, ModBlocks.DOSSIER_STACK, class_2350.field_11043);
        for (int x = 4; x <= 12; x++) {
            b.facing(x, 36, 21, x % 2 == 0 ? ModBlocks.WANTED_BOARD : ModBlocks.CASE_PINBOARD, class_2350.field_11043);
        }
        b.set(2, 35, 7, class_2246.field_10504);
        b.fill(2, 35, 12, 2, 37, 15, class_2246.field_10504);
        b.facing(20, 35, 7, ModBlocks.WATER_COOLER, class_2350.field_11039);
        b.set(20, 35, 5, ModBlocks.POTTED_PLANT);

        // ── LEVEL 7 (+42): chief's office ─────────────────────────
        b.fill(6, 41, 12, 16, 41, 19, class_2246.field_10075);
        // A five-desk run at z=13. The chief's spawn at (11,42,15) faces it from a chair placed at
        // that same position.
        for (int x = 9; x <= 13; x++) b.facing(x, 42, 13, ModBlocks.OFFICE_DESK, class_2350.field_11043);
        b.set(10, 43, 13, ModBlocks.COMPUTER.method_9564()
                .method_11657(ComputerBlock.field_11177, class_2350.field_11043)
                .method_11657(ComputerBlock.LIT, true));
        b.facing(12, 43, 13, ModBlocks.DOSSIER_STACK, class_2350.field_11043);
        b.facing(9, 43, 13, ModBlocks.DESK_LAMP, class_2350.field_11043);
        b.facing(13, 43, 13, ModBlocks.COFFEE_CUP, class_2350.field_11043);
        b.facing(10, 42, 12, ModBlocks.OFFICE_CHAIR, class_2350.field_11035);
        b.facing(12, 42, 12, ModBlocks.OFFICE_CHAIR, class_2350.field_11035);
        b.facing(11, 42, 15, ModBlocks.OFFICE_CHAIR, class_2350.field_11043);
        b.facing(4, 42, 15, ModBlocks.TACTICAL_MAP, class_2350.field_11034);
        b.facing(4, 42, 16, ModBlocks.TACTICAL_MAP, class_2350.field_11034);
        b.facing(5, 42, 15, ModBlocks.OFFICE_CHAIR, class_2350.field_11039);
        b.facing(5, 42, 16, ModBlocks.OFFICE_CHAIR, class_2350.field_11039);
        b.facing(2, 42, 19, ModBlocks.PISTOL_RACK, class_2350.field_11034);
        b.facing(2, 42, 20, ModBlocks.EVIDENCE_SHELF, class_2350.field_11034);
        // The third CCG_LOOT chest, in the chief's office.
        b.loot(4, 42, 21, class_2246.field_10034, class_2350.field_11043, CCG_LOOT);
        b.facing(6, 42, 21, ModBlocks.EVIDENCE_SHELF, class_2350.field_11043);
        for (int x = 8; x <= 12; x++) b.facing(x, 44, 21, ModBlocks.CCG_EMBLEM, class_2350.field_11043);
        b.fill(2, 42, 12, 2, 44, 14, class_2246.field_10504);
        b.set(4, 42, 11, ModBlocks.POTTED_PLANT);
        b.set(18, 42, 11, ModBlocks.POTTED_PLANT);

        // ── PASS 3: Staff. ───────────────────────────────────────────
        b.spawn(17, 0, 13, 180.0F, taggedInvestigator(InvestigatorEntity.Rank.RANK_2, "bratavo.ccg_reception"));
        b.spawn(5, 0, 11, 0.0F,
                taggedInvestigator(InvestigatorEntity.Rank.RANK_3, "bratavo.ccg_board_watcher", null, true));
        b.spawn(7, 0, 12, 0.0F,
                taggedInvestigator(InvestigatorEntity.Rank.RANK_2, "bratavo.ccg_board_watcher", null, true));
        b.spawn(11, 0, 17, 180.0F, taggedInvestigator(InvestigatorEntity.Rank.RANK_2, "bratavo.ccg_desk_worker"));
        // Tr.t looks up a translation key for the display name; entries passed null stay unnamed.
        b.spawn(4, 7, 13, 0.0F,
                taggedInvestigator(InvestigatorEntity.Rank.RANK_2, "bratavo.ccg_range_shooter",
                        Tr.t("text.bratavo.district_buildings.1"), true));
        b.spawn(10, 7, 13, 0.0F,
                taggedInvestigator(InvestigatorEntity.Rank.RANK_3, "bratavo.ccg_range_shooter",
                        Tr.t("text.bratavo.district_buildings.2"), true));
        b.spawn(18, 7, 10, 180.0F, taggedInvestigator(InvestigatorEntity.Rank.RANK_2, "bratavo.ccg_armorer"));
        b.spawn(5, 14, 14, 90.0F,
                taggedInvestigator(InvestigatorEntity.Rank.RANK_2, "bratavo.ccg_analyst", null, true));
        b.spawn(15, 14, 9, 0.0F, taggedInvestigator(InvestigatorEntity.Rank.RANK_1, "bratavo.ccg_board_watcher"));
        // The prisoner spawns inside the holding cell on level 3.
        b.spawn(18, 14, 14, 180.0F, prisonerGhoulSpawner());
        b.spawn(6, 21, 11, 180.0F,
                taggedInvestigator(InvestigatorEntity.Rank.RANK_3, "bratavo.ccg_lunch_diner", null, true));
        b.spawn(11, 21, 15, 0.0F,
                taggedInvestigator(InvestigatorEntity.Rank.RANK_2, "bratavo.ccg_lunch_diner", null, true));
        b.spawn(7, 21, 19, 180.0F,
                taggedInvestigator(InvestigatorEntity.Rank.RANK_3, "bratavo.ccg_desk_worker", null, true));
        b.spawn(9, 21, 19, 0.0F,
                taggedInvestigator(InvestigatorEntity.Rank.RANK_3, "bratavo.ccg_board_watcher", null, true));
        b.spawn(5, 28, 13, 180.0F,
                taggedInvestigator(InvestigatorEntity.Rank.FIRST_CLASS, "bratavo.ccg_desk_worker",
                        Tr.t("text.bratavo.district_buildings.3"), false));
        b.spawn(9, 28, 19, 0.0F,
                taggedInvestigator(InvestigatorEntity.Rank.RANK_1, "bratavo.ccg_board_watcher",
                        Tr.t("text.bratavo.district_buildings.4"), true));
        b.spawn(12, 28, 14, 180.0F,
                taggedInvestigator(InvestigatorEntity.Rank.RANK_3, "bratavo.ccg_desk_worker", null, true));
        b.spawn(9, 35, 16, 180.0F,
                taggedInvestigator(InvestigatorEntity.Rank.ASSOCIATE_SPECIAL, "bratavo.ccg_board_watcher", null, true));
        b.spawn(6, 35, 14, 270.0F,
                taggedInvestigator(InvestigatorEntity.Rank.RANK_1, "bratavo.ccg_desk_worker", null, true));
        // The chief spawner checks for a living chief before it spawns one; see wardChiefSpawner.
        b.spawn(11, 42, 15, 180.0F, wardChiefSpawner());
        return b;
    }

    private static void populateOfficeDesks(Blueprint b, int fy, int startX, int z,
                                            int count, class_2350 facing) {
        // Chairs go on the side opposite the desk's facing: z+1 when facing field_11043, otherwise
        // z-1.
        int chairZ = z + (facing == class_2350.field_11043 ? 1 : -1);
        for (int i = 0; i < count; i++) {
            int dx = startX + i;
            b.facing(dx, fy, z, ModBlocks.OFFICE_DESK, facing);
            // Desk tops alternate between a lit computer (even i) and a dossier stack (odd i). The
            // last desk's top is then overwritten by a lamp, so for count=3 the desks get
            // computer, dossier, lamp, and for count=2 computer, lamp.
            if (i % 2 == 0) {
                b.set(dx, fy + 1, z, ModBlocks.COMPUTER.method_9564()
                        .method_11657(ComputerBlock.field_11177, facing)
                        .method_11657(ComputerBlock.LIT, true));
            } else {
                b.facing(dx, fy + 1, z, ModBlocks.DOSSIER_STACK, facing);
            }
            if (i == count - 1) b.facing(dx, fy + 1, z, ModBlocks.DESK_LAMP, facing);
            b.facing(dx, fy, chairZ, ModBlocks.OFFICE_CHAIR, facing);
        }
    }

    /** One block of the tower's outer wall: seam blocks on the slab bands,
     *  dark concrete from y=35, mid concrete from y=21, and below that plain
     *  concrete with fluted columns at fixed positions on the corner faces. */
    private static void ccgSkin(Blueprint b, int x, int y, int z, int u) {
        // The slab-band test comes first, so rows 6, 13, 20, 27, 34 and 41 get seams even inside
        // the mid and dark zones. y=20 is a seam rather than plain concrete.
        if (y == 6 || y == 13 || y == 20 || y == 27 || y == 34 || y == 41) {
            b.set(x, y, z, ModBlocks.CCG_CONCRETE_SEAM);
            return;
        }
        // The thresholds are checked highest first: y=40 is dark, y=25 mid, y=10 falls through to
        // the fluted test.
        if (y >= 35) {
            b.set(x, y, z, ModBlocks.CCG_CONCRETE_DARK);
            return;
        }
        if (y >= 21) {
            b.set(x, y, z, ModBlocks.CCG_CONCRETE_MID);
            return;
        }
        // Flutes appear only in the lower zone, on the corner columns x 1, 4, 19 and 22 and at the
        // listed along-face positions. For example x=1, u=8, y=10 is fluted, while x=1, u=9 is
        // plain.
        boolean fluted = (x == 1 || x == 4 || x == 19 || x == 22)
                && (u == 1 || u == 4 || u == 8 || u == 12 || u == 15 || u == 19 || u == 22);
        b.set(x, y, z, fluted ? ModBlocks.CCG_CONCRETE_FLUTED : ModBlocks.CCG_CONCRETE);
    }

    /** A small plaza tree: a four-block trunk, a two-layer crown kept
     *  inside the plaza strip, and a single leaf block on top. */
    private static void plazaOrnamentalTree(Blueprint b, int rootX, int rootZ) {
        // The root block sits in the ground layer at y=-1, and the two blocks beside it at y=0 are
        // skipped if they would fall outside x 0..23.
        b.set(rootX, -1, rootZ, class_2246.field_10253);
        for (int dx = -1; dx <= 1; dx++) {
            int px = rootX + dx;
            if (px >= 0 && px <= 23 && dx != 0) b.set(px, 0, rootZ, class_2246.field_28894);
        }
        // The trunk runs y 0..3, so the crown layer at dy=3 surrounds its top block.
        b.fill(rootX, 0, rootZ, rootX, 3, rootZ, ModBlocks.GINKGO_LOG);
        for (int dy = 3; dy <= 4; dy++) {
            for (int dx = -1; dx <= 1; dx++) {
                for (int dz = -1; dz <= 1; dz++) {
                    // The upper crown layer drops its four corners, leaving a plus shape.
                    if (dy == 4 && Math.abs(dx) == 1 && Math.abs(dz) == 1) continue;
                    int lx = rootX + dx, lz = rootZ + dz;
                    // Leaves go only within the plaza strip (z 0..2, x 0..23) and only where
                    // b.isEmpty reports the spot free, so the trunk block at dy=3 is kept. For the
                    // root at (21,1) the crown spans x 20..22.
                    if (lx >= 0 && lx <= 23 && lz >= 0 && lz <= 2 && b.isEmpty(lx, dy, lz))
                        b.set(lx, dy, lz, class_2246.field_10503);
                }
            }
        }
        // The single top leaf is placed without the empty check.
        b.set(rootX, 5, rootZ, class_2246.field_10503);
    }

    /**
     * The Aogiri warehouse: a walled yard, a gabled hall with storage rows
     * and a mezzanine, and three seated Aogiri members.
     */
    static Blueprint aogiriWarehouse(class_5819 r) {
        // The same 24 by 24 footprint with a ground layer at y=-1, 16 high.
        Blueprint b = new Blueprint(24, 24, -1, 16);
        b.fill(0, -1, 0, 23, -1, 23, class_2246.field_10115);
        b.fill(7, -1, 0, 16, -1, 2, class_2246.field_28892);
        // Low yard wall, open to the road between x=7 and x=16.
        for (int x = 0; x < 24; x++) {
            if (x < 7 || x > 16) b.fill(x, 0, 0, x, 1, 0, class_2246.field_10576);
            b.fill(0, 0, x, 0, 1, x, class_2246.field_10576);
            b.fill(23, 0, x, 23, 1, x, class_2246.field_10576);
            b.fill(x, 0, 23, x, 1, 23, class_2246.field_10576);
        }
        // Three-high posts at x=6 and x=17 mark the edges of the entrance gap.
        b.fill(6, 0, 0, 6, 2, 0, class_2246.field_28900);
        b.fill(17, 0, 0, 17, 2, 0, class_2246.field_28900);
        b.fill(2, -1, 2, 21, -1, 21, class_2246.field_28892);
        // Hall walls, pillars, side windows and gable roof.
        b.ring(2, 2, 21, 21, 0, 8, class_2246.field_10038);
        b.ring(2, 2, 21, 21, 0, 1, class_2246.field_28900);
        b.ring(2, 2, 21, 21, 8, 8, class_2246.field_28900);
        // Pillars at z 2, 8, 15 and 21 on both side walls. The window columns listed next leave
        // exactly these z values out.
        for (int z : new int[]{2, 8, 15, 21}) {
            b.fill(2, 0, z, 2, 8, z, class_2246.field_28900);
            b.fill(21, 0, z, 21, 8, z, class_2246.field_28900);
        }
        for (int z : new int[]{4, 5, 6, 10, 11, 12, 17, 18, 19}) {
            b.fill(2, 4, z, 2, 6, z, class_2246.field_9997);
            b.fill(21, 4, z, 21, 6, z, class_2246.field_9997);
        }
        // The gable roof starts at y=9, one row above the wall top, and overhangs the hall by one
        // block on every side (1..22 against 2..21).
        b.gableRoof(1, 1, 22, 22, 9, class_2246.field_28897, class_2246.field_28898,
                class_2246.field_10038, 2, 21);
        // Front opening.
        b.fill(8, 0, 2, 15, 5, 2, class_2246.field_28900);
        b.clear(9, 0, 2, 14, 3, 2);
        b.fill(9, 3, 2, 14, 4, 2, class_2246.field_10576);
        b.facing(7, 3, 1, class_2246.field_10279, class_2350.field_11043);
        b.facing(16, 3, 1, class_2246.field_10279, class_2350.field_11043);
        // Two lines in the floor at x=8 and x=15 run from the door at z=3 back to z=15, stopping
        // at the mezzanine posts at z=16.
        for (int z = 3; z <= 15; z++) {
            b.set(8, -1, z, class_2246.field_10542);
            b.set(15, -1, z, class_2246.field_10542);
        }
        // Storage rows along both sides.
        for (int z : new int[]{4, 5, 8, 9, 12, 13}) {
            b.fill(4, 0, z, 6, 1, z, class_2246.field_10558);
            b.set(5, 2, z, class_2246.field_10075);
            b.fill(17, 0, z, 19, 1, z, class_2246.field_10075);
            b.set(18, 2, z, class_2246.field_10558);
        }
        // These two containers sit at z=6 and z=10, in the aisles between the storage row pairs.
        b.loot(6, 0, 6, class_2246.field_16328, class_2350.field_11034, AOGIRI_LOOT);
        b.loot(17, 0, 10, class_2246.field_16328, class_2350.field_11039, AOGIRI_LOOT);
        // Mezzanine at the back, reached by a stair on the west side.
        b.fill(3, 4, 16, 20, 4, 20, class_2246.field_10360);
        b.fill(3, 5, 16, 20, 5, 16, class_2246.field_10576);
        for (int x : new int[]{4, 9, 14, 19}) b.fill(x, 0, 16, x, 3, 16, class_2246.field_28903);
        // The railing is cleared at x 3..4 so the stair that arrives at x=3 can step onto the
        // deck.
        b.clear(3, 5, 16, 4, 5, 16);
        // Four steps at x=3 go from (y0, z12) to (y3, z15); the next block forward is the deck at
        // y4, z16.
        for (int i = 0; i < 4; i++) b.stairs(3, i, 12 + i, class_2246.field_28901, class_2350.field_11035, false);
        b.set(11, 5, 18, ModBlocks.SQUARE_TABLE);
        b.set(12, 5, 18, ModBlocks.SQUARE_TABLE);
        b.facing(11, 5, 17, ModBlocks.GREEN_CHAIR, class_2350.field_11035);
        b.facing(12, 5, 17, ModBlocks.GREEN_CHAIR, class_2350.field_11035);
        b.loot(14, 5, 19, class_2246.field_10034, class_2350.field_11043, AOGIRI_LOOT);
        // Each block at y=8 carries a lantern hanging below it at y=7, in two lines at x=8 and
        // x=15.
        for (int z : new int[]{6, 12, 18}) {
            b.set(8, 8, z, class_2246.field_23985);
            b.lantern(8, 7, z, true);
            b.set(15, 8, z, class_2246.field_23985);
            b.lantern(15, 7, z, true);
        }
        // Chairs for the seated Aogiri members.
        b.facing(10, 0, 8, ModBlocks.GREEN_CHAIR, class_2350.field_11035);
        b.facing(13, 0, 11, ModBlocks.GREEN_CHAIR, class_2350.field_11043);
        // The seated spawns share positions with the chairs placed just before them; the flag
        // passed to Residents.aogiriSeated is true only for the member on the mezzanine.
        b.spawn(10, 0, 8, 180f, Residents.aogiriSeated(false));
        b.spawn(13, 0, 11, 0f, Residents.aogiriSeated(false));
        b.spawn(11, 5, 17, 180f, Residents.aogiriSeated(true));
        return b;
    }

    /** Ghoul Alley: a narrow lane between two tall buildings, with
     *  ladders, trapdoor hatches, crates, a corpse on the ground and two
     *  street ghouls. */
    static Blueprint ghoulAlley(class_5819 r) {
        Blueprint b = new Blueprint(24, 24, -1, 16);
        // The ground is covered first, then the lane x 8..15 is laid over it, then a centre strip
        // x 11..12.
        b.fill(0, -1, 0, 23, -1, 23, class_2246.field_28896);
        b.fill(8, -1, 0, 15, -1, 22, class_2246.field_10458);
        b.fill(11, -1, 0, 12, -1, 21, class_2246.field_28892);
        // West building.
        b.fill(1, -1, 1, 7, -1, 22, class_2246.field_9975);
        // The west building is a ring from y 0 to 11 with a roof at y=11 and a parapet ring at
        // y=12, plus inner floor fills at y=4 and y=8.
        b.ring(1, 1, 7, 22, 0, 11, class_2246.field_28900);
        b.fill(1, 11, 1, 7, 11, 22, class_2246.field_28892);
        b.ring(1, 1, 7, 22, 12, 12, class_2246.field_28903);
        b.fill(2, 4, 2, 6, 4, 21, class_2246.field_9975);
        b.fill(2, 8, 2, 6, 8, 21, class_2246.field_9975);
        // Window rows at y 1, 5 and 9 are each two high, on the front face (z=1) and on the
        // lane-facing wall (x=7).
        for (int y : new int[]{1, 5, 9}) {
            b.fill(3, y, 1, 5, y + 1, 1, class_2246.field_10070);
            for (int z : new int[]{4, 12, 18}) b.fill(7, y, z, 7, y + 1, z, class_2246.field_10070);
        }
        b.facing(8, 3, 6, ModBlocks.AC_UNIT, class_2350.field_11034);
        b.facing(8, 7, 14, ModBlocks.AC_UNIT, class_2350.field_11034);
        // The west building's door is in its lane-facing wall at x=7.
        b.door(7, 0, 8, class_2246.field_10521, class_2350.field_11039, false);
        b.set(4, 0, 8, ModBlocks.SQUARE_TABLE);
        b.set(4, 1, 8, class_2246.field_27099.method_9564().method_11657(class_5544.field_27175, true));
        b.loot(2, 0, 6, class_2246.field_16328, class_2350.field_11034, ALLEY_LOOT);
        b.ladder(2, 0, 10, 21, class_2350.field_11043);

        // East building.
        b.fill(16, -1, 1, 22, -1, 22, class_2246.field_10093);
        b.ring(16, 1, 22, 22, 0, 12, class_2246.field_10038);
        b.ring(16, 1, 22, 22, 0, 1, class_2246.field_23874);
        b.fill(16, 12, 1, 22, 12, 22, class_2246.field_10093);
        b.ring(16, 1, 22, 22, 13, 13, class_2246.field_23879);
        for (int y : new int[]{2, 6, 9}) {
            b.fill(18, y, 1, 20, y + 1, 1, class_2246.field_10070);
            for (int z : new int[]{5, 11, 17}) b.fill(16, y, z, 16, y + 1, z, class_2246.field_10070);
        }
        // A ledge at x=15, y=4, z 7..15 sticks out into the lane from the east building, with a
        // railing at x=14, y=5 along its outer edge.
        b.fill(15, 4, 7, 15, 4, 15, class_2246.field_10136);
        b.fill(14, 5, 7, 14, 5, 15, class_2246.field_10576);
        b.facing(15, 3, 17, ModBlocks.AC_UNIT, class_2350.field_11039);
        b.ladder(15, 0, 4, 16, class_2350.field_11039);
        b.door(16, 0, 9, class_2246.field_10521, class_2350.field_11034, false);

        b.fill(17, 6, 2, 21, 6, 21, class_2246.field_9975);
        b.ladder(21, 0, 11, 21, class_2350.field_11043);

        // Wall closing the alley's far end, plus lamps on the lane.
        b.fill(8, 0, 22, 15, 2, 22, class_2246.field_28900);
        b.fill(8, 3, 22, 15, 5, 22, class_2246.field_10576);
        // The block at (8,4,2) carries the lantern placed under it at y=3; the block at (8,4,17)
        // likewise carries the state set at y=3.
        b.set(8, 4, 2, class_2246.field_10576);
        b.lantern(8, 3, 2, true);
        b.set(8, 4, 17, class_2246.field_10576);
        b.set(8, 3, 17, class_2246.field_22110.method_9564().method_11657(class_3749.field_16545, true));

        // Trapdoor hatches and crates along the lane.
        b.set(8, 0, 4, class_2246.field_10593);
        b.set(8, 0, 5, class_2246.field_10593);
        b.trapdoor(8, 1, 4, class_2246.field_10453, class_2350.field_11034, false, false);
        // The two trapdoors at z=4 and z=5 differ only in their last flag.
        b.trapdoor(8, 1, 5, class_2246.field_10453, class_2350.field_11034, false, true);
        b.facing(15, 0, 10, class_2246.field_16328, class_2350.field_11036);
        b.set(15, 0, 11, class_2246.field_10593);
        b.trapdoor(15, 1, 11, class_2246.field_10453, class_2350.field_11039, false, false);
        b.ward(8, 0, 10, ModBlocks.ALLEY_CRATES, class_2350.field_11034, false, false);
        b.ward(15, 0, 6, ModBlocks.ALLEY_CRATES, class_2350.field_11039, true, false);
        // Two stained patches on the lane, one under the corpse.
        b.fill(11, -1, 13, 13, -1, 15, class_2246.field_10541);
        b.set(11, 0, 14, class_2246.field_10536);
        b.set(12, 0, 13, class_2246.field_10536);
        b.set(12, 0, 14, class_2246.field_10091);
        b.set(13, 0, 14, class_2246.field_10536);
        b.set(12, 0, 15, class_2246.field_10536);
        b.fill(9, -1, 18, 12, -1, 20, class_2246.field_10541);
        b.set(10, 0, 18, class_2246.field_10536);
        b.set(11, 0, 18, class_2246.field_10091);
        b.set(9, 0, 19, class_2246.field_10536);
        b.set(10, 0, 19, class_2246.field_10536);
        b.set(11, 0, 19, class_2246.field_10536);
        b.set(12, 0, 19, class_2246.field_10091);
        b.set(10, 0, 20, class_2246.field_10536);
        b.set(11, 0, 20, class_2246.field_10536);
        b.spawn(11, 0, 18, 35f, corpseSpawner());
        b.spawn(12, 0, 15, 180f, streetGhoulSpawner());
        b.spawn(10, 0, 20, 160f, streetGhoulSpawner());
        return b;
    }

    /**
     * The Big Girl diner: a ground-floor dining hall, counter and kitchen,
     * with an office and living quarters upstairs, staff and customers.
     */
    static Blueprint bigGirl(class_5819 r) {
        // Same footprint, 14 high.
        Blueprint b = new Blueprint(24, 24, -1, 14);
        b.fill(0, -1, 0, 23, -1, 23, class_2246.field_10360);
        b.fill(0, -1, 0, 23, -1, 2, ModBlocks.SIDEWALK_PAVER);
        b.fill(3, -1, 5, 20, -1, 19, ModBlocks.CHECKER_TILES);
        // The diner's walls are one ring from x 2..21 and z 4..20, built in layers: the base
        // course at y=0, plaster y 1..9, and band courses overwritten at y=4 and y=8. The upper
        // floor at y=4 and the ceiling at y=9 fill the inside.
        b.ring(2, 4, 21, 20, 0, 0, ModBlocks.WARM_BRICK);
        b.ring(2, 4, 21, 20, 1, 9, ModBlocks.CREAM_PLASTER);
        b.ring(2, 4, 21, 20, 4, 4, class_2246.field_10058);
        b.ring(2, 4, 21, 20, 8, 8, class_2246.field_9978);
        b.fill(3, 4, 5, 20, 4, 19, class_2246.field_10148);
        b.fill(3, 9, 5, 20, 9, 19, class_2246.field_10172);
        b.fill(2, 10, 4, 21, 10, 20, class_2246.field_28896);
        // Stair eaves at y=10 run round the roof: the x loop covers z=3 and z=21 for x 1..22, and
        // the z loop covers x=1 and x=22 for z 4..20, so each corner is placed once.
        for (int x = 1; x <= 22; x++) {
            b.stairs(x, 10, 3, class_2246.field_28897, class_2350.field_11035, false);
            b.stairs(x, 10, 21, class_2246.field_28897, class_2350.field_11043, false);
        }
        for (int z = 4; z <= 20; z++) {
            b.stairs(1, 10, z, class_2246.field_28897, class_2350.field_11034, false);
            b.stairs(22, 10, z, class_2246.field_28897, class_2350.field_11039, false);
        }
        // Shop windows on the front, either side of the doors.
        b.windowFill(3, 1, 4, 10, 2, 4, ModBlocks.SHOP_WINDOW, class_2350.field_11043);
        b.windowFill(13, 1, 4, 20, 2, 4, ModBlocks.SHOP_WINDOW, class_2350.field_11043);
        // Awning over the front, clear of the doors.
        for (int x = 3; x <= 20; x++)
            if (x != 11 && x != 12)
                b.facing(x, 3, 3, ModBlocks.DINER_AWNING, class_2350.field_11043);
        // Upper-floor windows with plaster columns between them.
        b.windowFill(3, 6, 4, 20, 7, 4, ModBlocks.TOKYO_WINDOW, class_2350.field_11043);
        for (int x : new int[]{7, 12, 16})
            b.fill(x, 6, 4, x, 7, 4, ModBlocks.CREAM_PLASTER);
        // Side windows on both floors.
        for (int z = 6; z <= 12; z += 3) {
            b.windowFill(2, 1, z, 2, 2, z + 1, ModBlocks.SHOP_WINDOW, class_2350.field_11039);
            b.windowFill(21, 1, z, 21, 2, z + 1, ModBlocks.SHOP_WINDOW, class_2350.field_11034);
            b.windowFill(2, 6, z, 2, 7, z + 1, ModBlocks.TOKYO_WINDOW, class_2350.field_11039);
            b.windowFill(21, 6, z, 21, 7, z + 1, ModBlocks.TOKYO_WINDOW, class_2350.field_11034);
        }
        // The double doors differ only in their last flag.
        b.door(11, 0, 4, class_2246.field_10352, class_2350.field_11035, false);
        b.door(12, 0, 4, class_2246.field_10352, class_2350.field_11035, true);
        b.facing(10, 0, 3, ModBlocks.POTTED_PLANT, class_2350.field_11043);
        b.facing(13, 0, 3, ModBlocks.POTTED_PLANT, class_2350.field_11043);
        b.facing(2, 2, 3, ModBlocks.WALL_SCONCE, class_2350.field_11043);
        b.facing(11, 2, 3, ModBlocks.WALL_SCONCE, class_2350.field_11043);
        b.facing(21, 2, 3, ModBlocks.WALL_SCONCE, class_2350.field_11043);
        // Name sign, pole sign, open sign and menus.
        b.signboard(13, 9, 3, class_2350.field_11043, SignboardBlock.Design.BIG_GIRL);
        // A pole at x=1, z=1 rises y 0..10, with a head at y 11..12 and a cap at y=13; the two
        // pole signs hang on opposite faces of the head.
        b.fill(1, 0, 1, 1, 10, 1, class_2246.field_10489);
        b.fill(0, 11, 1, 1, 12, 1, class_2246.field_10107);
        b.fill(0, 13, 1, 1, 13, 1, class_2246.field_10136);
        b.signboard(1, 12, 0, class_2350.field_11043, SignboardBlock.Design.BIG_GIRL_POLE);
        b.signboard(0, 12, 2, class_2350.field_11035, SignboardBlock.Design.BIG_GIRL_POLE);
        b.signboard(12, 2, 3, class_2350.field_11043, SignboardBlock.Design.OPEN);
        b.signboard(20, 4, 3, class_2350.field_11043, SignboardBlock.Design.DINER_MENU);
        b.signboard(6, 4, 3, class_2350.field_11043, SignboardBlock.Design.DINER_MENU);
        // Dining tables with chairs and pendant lamps.
        for (int x : new int[]{4, 8, 15, 19}) {
            b.facing(x, 0, 6, ModBlocks.CAFE_TABLE, class_2350.field_11043);
            b.facing(x, 0, 5, ModBlocks.GREEN_CHAIR, class_2350.field_11035);
            b.facing(x, 0, 7, ModBlocks.GREEN_CHAIR, class_2350.field_11043);
            b.facing(x, 3, 6, ModBlocks.PENDANT_LAMP, class_2350.field_11043);
            b.facing(x, 0, 10, ModBlocks.CAFE_TABLE, class_2350.field_11043);
            b.facing(x - 1, 0, 10, ModBlocks.GREEN_CHAIR, class_2350.field_11034);
            b.facing(x + 1, 0, 10, ModBlocks.GREEN_CHAIR, class_2350.field_11039);
            b.facing(x, 3, 10, ModBlocks.PENDANT_LAMP, class_2350.field_11043);
        }
        // Booth partitions topped with frosted glass.
        for (int x : new int[]{6, 17}) {
            b.fill(x, 0, 5, x, 0, 7, class_2246.field_10075);
            b.windowFill(x, 1, 5, x, 1, 7, ModBlocks.FROSTED_WINDOW, class_2350.field_11034);
        }
        b.facing(8, 1, 6, ModBlocks.COFFEE_CUP, class_2350.field_11043);
        b.facing(15, 1, 10, ModBlocks.COFFEE_CUP, class_2350.field_11043);
        b.facing(4, 1, 10, ModBlocks.COFFEE_CUP, class_2350.field_11043);

        // Plates on the tables.
        b.home(4, 1, 6, ModBlocks.DINER_PLATE, class_2350.field_11035, false, true);
        b.home(19, 1, 6, ModBlocks.DINER_PLATE, class_2350.field_11043, false, false);
        b.home(8, 1, 10, ModBlocks.DINER_PLATE, class_2350.field_11039, false, true);
        b.home(19, 1, 10, ModBlocks.DINER_PLATE, class_2350.field_11034, false, false);

        b.facing(3, 2, 12, ModBlocks.FRAMED_PICTURE, class_2350.field_11034);
        b.facing(20, 2, 8, ModBlocks.FRAMED_PICTURE, class_2350.field_11039);
        b.facing(3, 0, 12, ModBlocks.POTTED_PLANT, class_2350.field_11043);
        b.facing(20, 0, 12, ModBlocks.POTTED_PLANT, class_2350.field_11043);

        // Counter with register and coffee kit.
        for (int x = 3; x <= 17; x++)
            b.facing(x, 0, 14, ModBlocks.CAFE_COUNTER, class_2350.field_11043);
        b.facing(16, 1, 14, ModBlocks.CASH_REGISTER, class_2350.field_11043);
        b.set(12, 1, 14, class_2246.field_10183);
        b.facing(10, 1, 14, ModBlocks.COFFEE_JARS, class_2350.field_11043);
        b.facing(5, 1, 14, ModBlocks.COFFEE_SIPHON, class_2350.field_11043);
        b.facing(7, 1, 14, ModBlocks.COFFEE_CUP, class_2350.field_11043);

        // Kitchen wall with a serving hatch and a doorway.
        b.fill(3, 0, 16, 17, 3, 16, class_2246.field_10107);
        b.fill(6, 1, 16, 12, 1, 16, class_2246.field_10124);
        b.fill(6, 0, 16, 12, 0, 16, class_2246.field_9978);
        b.clear(15, 0, 16, 15, 1, 16);
        b.fill(3, 3, 16, 17, 3, 16, class_2246.field_10058);
        for (int x : new int[]{4, 9, 14}) b.facing(x, 2, 15, ModBlocks.DINER_BOARD, class_2350.field_11043);

        // Kitchen: stoves (lit ones get a hood), counters, sinks, fridge.
        for (int x = 4; x <= 9; x++) {
            boolean on = x % 2 == 1;
            b.home(x, 0, 19, ModBlocks.KITCHEN_STOVE, class_2350.field_11043, false, on);
            if (on) WardBuildings.hood(b, x, 2, 19, class_2350.field_11043);
            else b.facing(x, 2, 19, ModBlocks.RANGE_HOOD, class_2350.field_11043);
        }
        for (int x = 11; x <= 14; x++)
            b.home(x, 0, 19, ModBlocks.KITCHEN_COUNTER, class_2350.field_11043, false, false);
        b.home(11, 1, 19, ModBlocks.RICE_COOKER, class_2350.field_11043, false, false);
        b.facing(15, 0, 19, ModBlocks.CAFE_SINK, class_2350.field_11043);
        b.facing(16, 0, 19, ModBlocks.CAFE_SINK, class_2350.field_11043);
        b.home(17, 0, 19, ModBlocks.FRIDGE, class_2350.field_11043, false, false);
        b.facing(17, 2, 19, ModBlocks.WALL_CABINET, class_2350.field_11043);
        b.fill(7, 0, 17, 12, 0, 17, class_2246.field_10360);
        b.facing(9, 1, 17, ModBlocks.COFFEE_CUP, class_2350.field_11043);
        b.home(11, 1, 17, ModBlocks.STOCK_POT, class_2350.field_11043, false, true);
        b.home(7, 1, 16, ModBlocks.DINER_PLATE, class_2350.field_11043, false, true);
        b.home(10, 1, 16, ModBlocks.DINER_PLATE, class_2350.field_11043, false, true);

        // An ALLEY_LOOT container in the kitchen corner.
        b.loot(3, 0, 19, class_2246.field_16328, class_2350.field_11034, ALLEY_LOOT);
        b.lantern(8, 3, 18, true);
        b.lantern(14, 3, 18, true);
        b.ladder(20, 0, 5, 19, class_2350.field_11043);

        // Staff and customers.
        b.spawn(14, 0, 12, 180f, Residents.dinerStaff(new Residents.Spec(true,
                Residents.pick(r, "f_blouse_0", "f_blouse_1"),
                19 + r.method_43048(6), Tr.t("text.bratavo.district_buildings.5"))));
        b.spawn(6, 0, 18, 0f, Residents.dinerStaff(new Residents.Spec(false,
                "m_apron_0", 30 + r.method_43048(20), Tr.t("text.bratavo.district_buildings.6"))));
        // The first customer spawns only when r.method_43056() returns true; the second spawns
        // every time.
        if (r.method_43056())
            b.spawn(15, 0, 5, 0f, Residents.customer(false, Residents.pick(r, Residents.MALE_CASUAL)));
        b.spawn(8, 0, 7, 180f, Residents.customer(true, Residents.pick(r, Residents.FEMALE_CASUAL)));

        b.ward(10, 0, 5, ModBlocks.UMBRELLA_STAND, class_2350.field_11035, true, false);
        b.ward(14, 1, 14, ModBlocks.TEA_SET, class_2350.field_11043, true, true);
        b.ward(22, 0, 12, ModBlocks.ALLEY_CRATES, class_2350.field_11034, false, false);
        b.facing(20, 2, 15, ModBlocks.WALL_CLOCK, class_2350.field_11039);

        // Upstairs office in the north-west corner.
        b.fill(3, 5, 11, 8, 8, 11, class_2246.field_10107);
        b.fill(8, 5, 11, 8, 8, 19, class_2246.field_10107);
        b.fill(8, 5, 14, 8, 7, 15, class_2246.field_10124);
        b.facing(5, 5, 17, ModBlocks.OFFICE_DESK, class_2350.field_11043);
        b.set(5, 6, 17, ModBlocks.COMPUTER.method_9564()
                .method_11657(ComputerBlock.field_11177, class_2350.field_11043).method_11657(ComputerBlock.LIT, true));
        b.facing(5, 5, 16, ModBlocks.GREEN_CHAIR, class_2350.field_11035);
        b.facing(3, 5, 12, ModBlocks.FILE_CABINET, class_2350.field_11034);
        b.facing(4, 5, 12, ModBlocks.FILE_CABINET, class_2350.field_11035);
        b.loot(3, 5, 14, class_2246.field_16328, class_2350.field_11034, ALLEY_LOOT);
        b.home(3, 5, 19, ModBlocks.JP_BOOKSHELF, class_2350.field_11043, false, false);
        b.home(4, 5, 19, ModBlocks.JP_BOOKSHELF, class_2350.field_11043, false, false);
        b.facing(3, 7, 15, ModBlocks.WALL_CLOCK, class_2350.field_11034);
        b.ward(5, 7, 19, ModBlocks.KAMIDANA, class_2350.field_11043, false, true);
        b.facing(7, 5, 18, ModBlocks.SQUARE_TABLE, class_2350.field_11039);
        b.ward(7, 6, 18, ModBlocks.BONSAI, class_2350.field_11039, false, false);
        b.facing(5, 8, 15, ModBlocks.PENDANT_LAMP, class_2350.field_11043);

        // Upstairs living quarters: tatami corner with kotatsu, sofa,
        // wardrobes, laundry and a small kitchen.
        b.fill(11, 4, 6, 13, 4, 8, ModBlocks.TATAMI_MAT.method_9564());
        b.home(12, 5, 7, ModBlocks.KOTATSU, class_2350.field_11035, false, true);
        b.home(11, 5, 7, ModBlocks.ZABUTON, class_2350.field_11034, false, false);
        b.home(13, 5, 7, ModBlocks.ZABUTON, class_2350.field_11039, false, false);
        b.home(12, 5, 6, ModBlocks.ZABUTON, class_2350.field_11035, false, false);
        b.facing(12, 8, 7, ModBlocks.PENDANT_LAMP, class_2350.field_11043);
        b.home(4, 5, 6, ModBlocks.LOW_SOFA, class_2350.field_11035, false, false);
        b.home(5, 5, 6, ModBlocks.LOW_SOFA, class_2350.field_11035, false, false);
        b.facing(5, 5, 8, ModBlocks.SQUARE_TABLE, class_2350.field_11043);
        b.ward(5, 6, 8, ModBlocks.TEA_SET, class_2350.field_11043, true, true);
        b.home(20, 5, 6, ModBlocks.WARDROBE, class_2350.field_11039, false, false);
        b.home(20, 5, 8, ModBlocks.WARDROBE, class_2350.field_11039, false, false);
        b.home(20, 5, 10, ModBlocks.WASHING_MACHINE, class_2350.field_11039, false, false);
        b.home(20, 5, 12, ModBlocks.FRIDGE, class_2350.field_11039, false, false);
        b.home(15, 5, 19, ModBlocks.KITCHEN_COUNTER, class_2350.field_11043, false, false);
        b.ward(15, 6, 19, ModBlocks.TEA_SET, class_2350.field_11043, true, true);
        b.home(16, 5, 19, ModBlocks.FRIDGE, class_2350.field_11043, false, false);
        b.lantern(10, 8, 12, true);
        b.facing(17, 8, 10, ModBlocks.PENDANT_LAMP, class_2350.field_11043);

        // Roof AC units and street-side dressing.
        b.facing(15, 11, 14, ModBlocks.OUTDOOR_AC, class_2350.field_11043);
        b.facing(18, 11, 14, ModBlocks.OUTDOOR_AC, class_2350.field_11043);
        b.facing(1, 0, 3, ModBlocks.STREET_PLANTER, class_2350.field_11043);
        b.facing(22, 0, 6, ModBlocks.BICYCLE, class_2350.field_11035);
        b.facing(22, 0, 8, ModBlocks.BICYCLE, class_2350.field_11035);
        return b;
    }

    /**
     * A fenced construction site: a column-and-beam frame, material stacks,
     * scaffolding, a site cabin and a single street ghoul.
     */
    static Blueprint constructionSite(class_5819 r) {
        Blueprint b = new Blueprint(24, 24, -1, 20);
        // The ground is covered first, and then 50 random positions in the ground layer are
        // overwritten with one of two blocks; positions can repeat, so fewer than 50 may change.
        b.fill(0, -1, 0, 23, -1, 23, class_2246.field_10253);
        for (int i = 0; i < 50; i++)
            b.set(r.method_43048(24), -1, r.method_43048(24),
                    r.method_43056() ? class_2246.field_27165 : class_2246.field_37556);
        // The fence is two rows of one block with a top row of another, and the gate opening x
        // 9..14 is cleared through all three rows on the front side (z=1).
        b.ring(1, 1, 22, 22, 0, 1, class_2246.field_10107);
        b.ring(1, 1, 22, 22, 2, 2, class_2246.field_10242);
        b.clear(9, 0, 1, 14, 2, 1);
        b.signboard(5, 1, 0, class_2350.field_11043, SignboardBlock.Design.DANGER);
        b.signboard(18, 1, 0, class_2350.field_11043, SignboardBlock.Design.CONSTRUCTION);
        b.lantern(1, 3, 1, false);
        b.lantern(22, 3, 1, false);
        // Frame: a 3x3 grid of columns with beams every five blocks.
        for (int x = 4; x <= 16; x += 6)
            for (int z = 8; z <= 20; z += 6) b.fill(x, 0, z, x, 14, z, class_2246.field_10328);
        // Beams at y=5 and y=10 link every column along both axes. The extra row at y=15 only
        // covers the front line (z=8) and the west line (x=4).
        for (int y = 5; y <= 10; y += 5) {
            for (int z = 8; z <= 20; z += 6) b.fill(4, y, z, 16, y, z, class_2246.field_10328);
            for (int x = 4; x <= 16; x += 6) b.fill(x, y, 8, x, y, 20, class_2246.field_10328);
        }
        b.fill(4, 15, 8, 16, 15, 8, class_2246.field_10328);
        b.fill(4, 15, 8, 4, 15, 20, class_2246.field_10328);
        // Partial floor decks inside the frame.
        b.fill(5, 5, 9, 9, 5, 13, class_2246.field_10038);
        b.fill(11, 10, 15, 15, 10, 19, class_2246.field_9975);
        b.ladder(4, 0, 15, 7, class_2350.field_11043);
        b.lantern(10, 6, 11, false); // work lights
        b.lantern(13, 11, 17, false);
        // Tall material stack in the back corner.
        b.fill(19, 0, 19, 20, 17, 20, class_2246.field_10542);
        b.fill(4, 18, 19, 22, 18, 20, class_2246.field_10542);
        b.fill(21, 16, 19, 22, 17, 20, class_2246.field_10038);
        b.fill(18, 16, 19, 18, 17, 20, class_2246.field_10033);
        b.fill(8, 13, 19, 8, 17, 19, class_2246.field_23985);
        b.fill(6, 12, 19, 10, 12, 19, class_2246.field_10328);

        // Scaffolding near the gate.
        b.fill(7, 0, 4, 14, 0, 4, class_2246.field_10328);
        b.fill(8, 1, 4, 12, 1, 4, class_2246.field_10328);
        b.fill(9, 0, 5, 9, 0, 6, class_2246.field_10328);
        b.fill(12, 0, 3, 12, 0, 6, class_2246.field_10328);
        b.set(10, 0, 6, class_2246.field_10091);
        b.set(11, 0, 5, class_2246.field_10091);

        // SITE SHED — a small cabin with a desk and a terminal.
        b.ring(17, 3, 21, 7, 0, 2, class_2246.field_10242);
        b.fill(17, 3, 3, 21, 3, 7, class_2246.field_10107);
        b.door(19, 0, 3, class_2246.field_10521, class_2350.field_11035, false);
        b.set(17, 1, 5, class_2246.field_10285);
        b.set(21, 1, 5, class_2246.field_10285);
        b.facing(19, 0, 6, ModBlocks.OFFICE_DESK, class_2350.field_11043);
        // The terminal's LIT property is false here, unlike the other computers in this file.
        b.set(19, 1, 6, ModBlocks.COMPUTER.method_9564()
                .method_11657(ComputerBlock.field_11177, class_2350.field_11043).method_11657(ComputerBlock.LIT, false));
        // A loot container at (18,0,6), with a book stack placed on top of it at y=1.
        b.loot(18, 0, 6, class_2246.field_16328, class_2350.field_11043, ALLEY_LOOT);
        b.ward(18, 1, 6, ModBlocks.BOOK_STACK, class_2350.field_11043, true, false);

        b.ward(3, 0, 4, ModBlocks.ALLEY_CRATES, class_2350.field_11034, false, false);
        b.ward(3, 0, 5, ModBlocks.ALLEY_CRATES, class_2350.field_11034, true, false);
        b.lantern(19, 2, 5, true);
        // A single street ghoul at (13,0,12), inside the frame.
        b.spawn(13, 0, 12, 180f, streetGhoulSpawner());
        return b;
    }

    /**
     * A two-storey apartment block with four units per floor. Each unit has
     * an entry, a kitchenette and a tatami room; unit 201 is furnished as
     * Kaneki's room, the others rotate through four layouts. Four named
     * residents live in 101, 103, 202 and 204.
     */
    static Blueprint kanekiApartment(class_5819 r) {
        Blueprint b = new Blueprint(24, 24, -1, 12);
        b.fill(0, -1, 0, 23, -1, 23, class_2246.field_10093);
        b.fill(0, -1, 0, 23, -1, 2, ModBlocks.SIDEWALK_PAVER);
        b.fill(0, -1, 21, 23, -1, 23, class_2246.field_10219);
        // The building is a ring at x 3..20, z 10..20, nine rows high, with its base course
        // overwritten at y=0; the ground-floor floor is laid at y=-1 and the upper floor at y=4.
        b.ring(3, 10, 20, 20, 0, 8, ModBlocks.CREAM_PLASTER);
        b.ring(3, 10, 20, 20, 0, 0, class_2246.field_10093);
        b.fill(4, -1, 11, 19, -1, 19, class_2246.field_10161);
        b.fill(3, 4, 10, 20, 4, 20, class_2246.field_10172);
        b.fill(4, 4, 11, 19, 4, 19, class_2246.field_10161);
        // The roof at y=9 covers x 2..21, z 8..21, reaching over the walkway, and the front eave
        // at z=7 is a row of stairs.
        b.fill(2, 9, 8, 21, 9, 21, class_2246.field_10038);
        for (int x = 2; x <= 21; x++) {
            b.stairs(x, 9, 7, class_2246.field_28897, class_2350.field_11035, false);
        }
        // Party walls at x 7, 11 and 15 split the block into four three-wide units, x 4..6, 8..10,
        // 12..14 and 16..18, centred on the door columns in doors.
        for (int x : new int[] {7, 11, 15}) {
            b.fill(x, 0, 11, x, 8, 19, ModBlocks.CREAM_PLASTER);
        }

        // Front doors, windows and door-number signs for every unit.
        int[] doors = {5, 9, 13, 17};
        for (int i = 0; i < doors.length; i++) {
            int x = doors[i];
            for (int floor = 0; floor < 2; floor++) {
                // Ground-floor units start at y=0 and upper ones at y=5, one row above the y=4
                // slab.
                int y = floor * 5;
                b.door(x, y, 10, class_2246.field_10521, class_2350.field_11035, false);
                b.facing(x + 1, y + 2, 10, ModBlocks.FROSTED_WINDOW, class_2350.field_11043);
                b.windowFill(x - 1, y + 1, 20, x + 1, y + 2, 20, ModBlocks.TOKYO_WINDOW, class_2350.field_11035);
                // Java evaluates floor + 1 as an int before concatenating, so floor=1, i=0 gives
                // "2" + "0" + "1" = "201", and floor=0, i=2 gives "103".
                String number = floor + 1 + "0" + (i + 1);
                // Only unit 201 gets a third sign line; every other unit shows just its number.
                if (floor == 1 && i == 0) {
                    b.sign(x - 1, y + 2, 9, class_2246.field_10088, class_2350.field_11043, class_1767.field_7963,
                            false, "", number, "\u91d1\u6728", "");
                } else {
                    b.sign(x - 1, y + 2, 9, class_2246.field_10088, class_2350.field_11043, class_1767.field_7963,
                            false, "", number, "", "");
                }
                b.lantern(x, y + 3, 15, true);
            }
        }
        // Upper-floor walkway, building plate and outside stair.
        b.fill(3, 4, 8, 22, 4, 9, class_2246.field_10360);
        b.fill(21, 4, 10, 22, 4, 10, class_2246.field_10360);
        b.fill(3, 5, 8, 22, 5, 8, class_2246.field_10576);
        b.signboard(12, 4, 7, class_2350.field_11043, SignboardBlock.Design.APARTMENT_PLATE);
        for (int x : new int[] {3, 11, 20}) b.fill(x, 0, 8, x, 3, 8, class_2246.field_10172);
        // The stair climbs one block per step while moving toward lower z, from (22,0,15) to
        // (22,4,11); under each step above the first, the column from y=0 to y-1 is filled so the
        // stair is solid.
        for (int y = 0; y <= 4; y++) {
            b.stairs(22, y, 15 - y, class_2246.field_10392, class_2350.field_11043, false);
            if (y > 0) b.fill(22, 0, 15 - y, 22, y - 1, 15 - y, class_2246.field_10360);
        }
        b.lantern(7, 3, 9, true);
        b.lantern(15, 3, 9, true);
        b.lantern(9, 8, 9, true);
        // Interior loop over every unit on both floors. Each unit is three columns, xMin..xMax
        // around its door column dx, and uses z 11..12 as entry and kitchenette, z=13 as a
        // partition, z 14..19 as the tatami room and z 20..22 as the back door and balcony.
        for (int floor = 0; floor < 2; floor++) {
            int y = floor * 5;
            for (int i = 0; i < doors.length; i++) {
                int dx = doors[i];
                int xMin = dx - 1;
                int xMax = dx + 1;
                boolean isKaneki = floor == 1 && i == 0;

                // The entry floor is laid at y-1, which for the upper units is the slab row at
                // y=4.
                b.set(xMin, y - 1, 11, class_2246.field_10093);
                b.set(dx, y - 1, 11, class_2246.field_10360);
                b.set(xMax, y - 1, 11, class_2246.field_10093);

                // Entry: shoe cabinet and umbrella stand.
                b.home(xMin, y, 11, ModBlocks.GETABAKO, class_2350.field_11034, false, false);
                b.ward(xMax, y, 11, ModBlocks.UMBRELLA_STAND, class_2350.field_11039, true, false);

                b.set(dx, y, 12, ModBlocks.WELCOME_MAT);
                b.fill(xMin, y - 1, 12, xMax, y - 1, 12, class_2246.field_10148);

                // Kitchenette.
                b.home(xMax, y, 12, ModBlocks.KITCHEN_COUNTER, class_2350.field_11043, false, false);
                b.home(xMax, y + 1, 12, ModBlocks.RICE_COOKER, class_2350.field_11043, false, false);
                b.facing(xMax, y + 2, 12, ModBlocks.WALL_CABINET, class_2350.field_11043);
                b.home(xMin, y, 12, ModBlocks.KITCHEN_STOVE, class_2350.field_11043, false, false);
                b.facing(xMin, y + 1, 12, ModBlocks.RANGE_HOOD, class_2350.field_11043);

                b.facing(xMin, y, 13, ModBlocks.SHOJI_SCREEN, class_2350.field_11035);
                b.facing(xMin, y + 1, 13, ModBlocks.SHOJI_SCREEN, class_2350.field_11035);
                // The partition at z=13 is a shoji screen two high in column xMin, with plaster
                // filling column xMax and the top row.
                b.fill(xMin, y + 2, 13, xMax, y + 2, 13, ModBlocks.CREAM_PLASTER);
                b.fill(xMax, y, 13, xMax, y + 1, 13, ModBlocks.CREAM_PLASTER);

                b.fill(xMin, y - 1, 14, xMax, y - 1, 19, ModBlocks.TATAMI_MAT);

                // Only unit 201 (floor 1, i 0, x 4..6, y 5) gets this layout; its door sign also
                // carries the extra line.
                if (isKaneki) {
                    b.home(xMin, y, 14, ModBlocks.JP_BOOKSHELF, class_2350.field_11034, false, false);
                    b.facing(xMin, y, 15, ModBlocks.OFFICE_DESK, class_2350.field_11034);
                    b.home(xMin, y + 1, 15, ModBlocks.ANDON_LAMP, class_2350.field_11034, false, true);
                    b.fill(xMin, y, 16, xMin, y + 1, 17, class_2246.field_10504);
                    b.facing(xMin, y, 18, ModBlocks.CAFE_TABLE, class_2350.field_11034);
                    b.facing(xMin, y + 1, 18, ModBlocks.COFFEE_CUP, class_2350.field_11034);
                    b.home(xMin, y, 19, ModBlocks.JP_BOOKSHELF, class_2350.field_11034, false, false);
                    b.home(xMax, y, 14, ModBlocks.WARDROBE, class_2350.field_11039, false, false);
                    b.home(xMax, y, 15, ModBlocks.FUTON, class_2350.field_11039, true, false);
                    b.ward(xMax, y, 16, ModBlocks.BOOK_STACK, class_2350.field_11039, true, false);
                    b.home(xMax, y + 1, 15, ModBlocks.KAKEMONO, class_2350.field_11039, true, false);
                    b.loot(xMax, y, 17, class_2246.field_10034, class_2350.field_11039, ALLEY_LOOT);
                    b.fill(xMax, y, 18, xMax, y + 1, 19, class_2246.field_10504);
                    b.home(dx, y, 15, ModBlocks.ZABUTON, class_2350.field_11039, false, false);
                    b.home(dx, y, 18, ModBlocks.ZABUTON, class_2350.field_11039, false, false);
                    b.facing(dx, y + 2, 16, ModBlocks.PENDANT_LAMP, class_2350.field_11043);
                    b.ward(xMin, y + 1, 14, ModBlocks.BONSAI, class_2350.field_11034, false, false);
                    b.facing(xMin, y + 2, 18, ModBlocks.WALL_CLOCK, class_2350.field_11034);
                } else {
                    // Four layouts rotate across the other units.
                    int kind = (floor * 4 + i) % 4;
                    // (kind & 1) == 0 holds for kinds 0 and 2, which pass true in the futon's
                    // first flag and the lamp's second flag; kinds 1 and 3 pass false.
                    b.home(xMax, y, 15, ModBlocks.FUTON, class_2350.field_11039, (kind & 1) == 0, false);
                    b.home(xMin, y, 17, ModBlocks.JP_BOOKSHELF, class_2350.field_11034, false, false);
                    b.home(xMin, y, 18, ModBlocks.ANDON_LAMP, class_2350.field_11034, false, (kind & 1) == 0);
                    b.home(xMax, y, 18, ModBlocks.FRIDGE, class_2350.field_11039, false, false);
                    b.loot(xMax, y, 17, class_2246.field_10034, class_2350.field_11039, ALLEY_LOOT);
                    b.facing(dx, y + 2, 16, ModBlocks.PENDANT_LAMP, class_2350.field_11043);

                    if (kind == 0) {
                        b.home(xMin, y, 15, ModBlocks.KOTATSU, class_2350.field_11034, false, true);
                        b.home(dx, y, 15, ModBlocks.ZABUTON, class_2350.field_11039, false, false);
                        b.facing(xMin, y, 14, ModBlocks.SQUARE_TABLE, class_2350.field_11034);
                        b.ward(xMin, y + 1, 14, ModBlocks.BONSAI, class_2350.field_11034, false, false);
                        b.ward(xMax, y + 2, 16, ModBlocks.KAMIDANA, class_2350.field_11039, false, true);
                    } else if (kind == 1) {
                        b.facing(xMin, y, 15, ModBlocks.OFFICE_DESK, class_2350.field_11034);
                        b.set(xMin, y + 1, 15, ModBlocks.COMPUTER.method_9564()
                                .method_11657(ComputerBlock.field_11177, class_2350.field_11034)
                                .method_11657(ComputerBlock.LIT, true));
                        b.facing(xMin, y, 14, ModBlocks.SQUARE_TABLE, class_2350.field_11034);
                        b.ward(xMin, y + 1, 14, ModBlocks.TEA_SET, class_2350.field_11034, true, true);
                        b.facing(xMin, y + 2, 16, ModBlocks.WALL_CLOCK, class_2350.field_11034);
                    } else if (kind == 2) {
                        b.home(xMax, y, 16, ModBlocks.LOW_SOFA, class_2350.field_11039, false, false);
                        b.home(xMin, y, 15, ModBlocks.LOW_TV, class_2350.field_11034, false, true);
                        b.facing(xMin, y, 14, ModBlocks.SQUARE_TABLE, class_2350.field_11034);
                        b.ward(xMin, y + 1, 14, ModBlocks.BONSAI, class_2350.field_11034, false, false);
                        b.facing(xMin, y + 2, 16, ModBlocks.WALL_CLOCK, class_2350.field_11034);
                    } else {
                        b.home(xMin, y, 15, ModBlocks.KOTATSU, class_2350.field_11034, false, true);
                        b.home(dx, y, 15, ModBlocks.ZABUTON, class_2350.field_11039, false, false);
                        b.home(xMax, y, 16, ModBlocks.KITCHEN_COUNTER, class_2350.field_11039, false, false);
                        b.ward(xMax, y + 1, 16, ModBlocks.TEA_SET, class_2350.field_11039, true, true);
                        b.ward(xMin, y + 2, 16, ModBlocks.KAMIDANA, class_2350.field_11034, false, true);
                    }
                }

                // Back door onto a small walled balcony with an AC unit.
                b.clear(dx, y, 20, dx, y + 1, 20);
                b.door(dx, y, 20, class_2246.field_10352, class_2350.field_11035, false);
                // The balcony floor lies at y-1 over z 21..22, with a one-row wall on its sides
                // and far edge, and the outdoor unit replaces the wall block at (xMin, y, 21).
                b.fill(xMin, y - 1, 21, xMax, y - 1, 22, class_2246.field_10360);
                b.fill(xMin, y, 22, xMax, y, 22, class_2246.field_10576);
                b.set(xMin, y, 21, class_2246.field_10576);
                b.set(xMax, y, 21, class_2246.field_10576);
                b.facing(xMin, y, 21, ModBlocks.OUTDOOR_AC, class_2350.field_11035);
            }
        }

        // The four named residents are created once, so the same Spec feeds both their floor's
        // mailbox and their own spawn.
        Residents.Spec n101 = Residents.named(r, true, Residents.pick(r, Residents.FEMALE_CASUAL), 22);
        Residents.Spec n103 = Residents.named(r, false, Residents.pick(r, Residents.MALE_WORK), 29);
        Residents.Spec n202 = Residents.named(r, true, Residents.pick(r, Residents.FEMALE_WORK), 26);
        Residents.Spec n204 = Residents.named(r, false, Residents.pick(r, Residents.MALE_CASUAL), 21);
        // One mailbox per floor listing its residents.
        b.mailbox(1, 0, 9, class_2350.field_11043, "コーポ練馬 · 1F", List.of(n101, n103));
        b.mailbox(2, 0, 9, class_2350.field_11043, "コーポ練馬 · 2F", List.of(n202, n204));
        // Each resident spawns at its unit's door column on its floor, at z=16 in the tatami room:
        // 101 at x=5, y=0; 103 at x=13, y=0; 202 at x=9, y=5; 204 at x=17, y=5.
        b.spawn(5, 0, 16, 180f, Residents.citizen(n101, "コーポ練馬 · 101"));
        b.spawn(13, 0, 16, 180f, Residents.citizen(n103, "コーポ練馬 · 103"));
        b.spawn(9, 5, 16, 180f, Residents.citizen(n202, "コーポ練馬 · 202"));
        b.spawn(17, 5, 16, 180f, Residents.citizen(n204, "コーポ練馬 · 204"));
        b.ward(3, 0, 9, ModBlocks.POST_BOX, class_2350.field_11043, false, false);
        b.facing(6, 0, 6, ModBlocks.BICYCLE, class_2350.field_11035);
        b.facing(8, 0, 6, ModBlocks.BICYCLE, class_2350.field_11035);
        return b;
    }

    // ── Spawners ──────────────────────────────────────────────────

    private static Residents.Spawner namedInvestigator(InvestigatorEntity.Rank rank, String name) {
        // A named investigator with no role tag and no duty roster tag.
        return taggedInvestigator(rank, null, name, false);
    }

    private static Residents.Spawner taggedInvestigator(InvestigatorEntity.Rank defaultRank,
                                                        String roleTag) {
        // A role-tagged investigator with no name and no duty roster tag.
        return taggedInvestigator(defaultRank, roleTag, null, false);
    }

    /** An investigator posted at the spawn point: rank adjusted for the
     *  district's branch, role and duty tags, home anchored there, and an
     *  optional visible name. */
    private static Residents.Spawner taggedInvestigator(InvestigatorEntity.Rank defaultRank,
                                                        String roleTag,
                                                        String name,
                                                        boolean rotationalDuty) {
        // The returned lambda runs when the blueprint emits its spawns, and each run creates one
        // investigator at the given position.
        return (level, x, y, z, yaw) -> {
            InvestigatorEntity inv = ModEntities.INVESTIGATOR.method_5883(level.method_8410());
            // If creation returns null, nothing is spawned and the lambda returns quietly.
            if (inv == null) return;
            class_2338 home = class_2338.method_49637(x, y, z);
            // Yaw is applied through the position call and two further calls, so the entity faces
            // the given direction as it appears.
            inv.method_5808(x, y, z, yaw, 0f);
            inv.method_5847(yaw);
            inv.method_5636(yaw);
            inv.method_5943(level, level.method_8404(home), class_3730.field_16474, null);
            // The district is looked up from the home's x and z, and
            // CcgHeadquarters.adjustRankForBranch turns the default rank into the rank for that
            // district and role tag.
            District district = Districts.at(level.method_8412(), home.method_10263(), home.method_10260());
            InvestigatorEntity.Rank rank = CcgHeadquarters.adjustRankForBranch(
                    district, defaultRank, roleTag);
            inv.setRank(rank);
            // The bureau flag is true everywhere except WARD_1.
            inv.setBureau(district != District.WARD_1);
            // Tags added in order: the role tag if one was given, the duty roster tag when
            // rotationalDuty is set, and bratavo.district_ranked on every investigator.
            if (roleTag != null) inv.method_5780(roleTag);
            if (rotationalDuty) inv.method_5780("bratavo.ccg_duty_roster");
            inv.method_5780("bratavo.district_ranked");
            inv.setDutyHome(home);
            // Anchors the investigator to its spawn position with 5; the same call takes 2 for the
            // prisoner and 16 for street ghouls.
            inv.method_18408(home, 5);
            inv.method_5971();
            // A name is applied only when one was passed; method_5880 is then called with false.
            if (name != null) {
                inv.method_5665(class_2561.method_43470(name));
                inv.method_5880(false);
            }
            // The entity is added only after every property is set, so it enters the world fully
            // set up.
            level.method_30771(inv);
        };
    }

    /** The ward chief; skipped when a living chief is already nearby. */
    private static Residents.Spawner wardChiefSpawner() {
        return (level, x, y, z, yaw) -> {
            class_2338 home = class_2338.method_49637(x, y, z);
            // The search box reaches 36 blocks sideways and 64 vertically from home, which covers
            // the whole 24-wide, 56-high tower. Only living investigators tagged
            // bratavo.ward_chief count. A dead chief does not block a new spawn; a living one
            // does, so re-running this spawner does not double the chief.
            if (!level.method_8410().method_8390(InvestigatorEntity.class,
                    new class_238(home).method_1009(36, 64, 36),
                    inv -> inv.method_5805() && inv.method_5752().contains("bratavo.ward_chief")).isEmpty()) {
                return;
            }
            // Once the check above passes, creation, positioning and initialisation match
            // taggedInvestigator; rank, tags and home are left to
            // CcgHeadquarters.configureWardChief.
            InvestigatorEntity chief = ModEntities.INVESTIGATOR.method_5883(level.method_8410());
            if (chief == null) return;
            chief.method_5808(x, y, z, yaw, 0f);
            chief.method_5847(yaw);
            chief.method_5636(yaw);
            chief.method_5943(level, level.method_8404(home), class_3730.field_16474, null);
            District district = Districts.at(level.method_8412(), home.method_10263(), home.method_10260());
            CcgHeadquarters.configureWardChief(chief, district, home);
            level.method_30771(chief);
        };
    }

    /** The CCG holding-cell prisoner — a ghoul anchored to its cell with
     *  a tight range and the {@code bratavo.ccg_prisoner} tag. */
    private static Residents.Spawner prisonerGhoulSpawner() {
        return (level, x, y, z, yaw) -> {
            GhoulEntity prisoner = ModEntities.GHOUL.method_5883(level.method_8410());
            if (prisoner == null) return;
            class_2338 cell = class_2338.method_49637(x, y, z);
            prisoner.method_5808(x, y, z, yaw, 0f);
            prisoner.method_5847(yaw);
            prisoner.method_5636(yaw);
            prisoner.method_5943(level, level.method_8404(cell), class_3730.field_16474, null);
            // A radius of 2 around the spawn at (18,14,14) keeps the prisoner near the cell
            // interior between the walls at z=13 and z=16.
            prisoner.method_18408(cell, 2);
            // A slowed captive.
            prisoner.method_5996(class_5134.field_23719).method_6192(0.18);
            // Tagged bratavo.ccg_prisoner; no bureau, rank or home settings are applied, unlike
            // the investigators.
            prisoner.method_5780("bratavo.ccg_prisoner");
            prisoner.method_5971();
            level.method_30771(prisoner);
        };
    }

    /** A street ghoul anchored around its spawn point. */
    private static Residents.Spawner streetGhoulSpawner() {
        return (level, x, y, z, yaw) -> {
            GhoulEntity ghoul = ModEntities.GHOUL.method_5883(level.method_8410());
            if (ghoul == null) return;
            class_2338 home = class_2338.method_49637(x, y, z);
            ghoul.method_5808(x, y, z, yaw, 0f);
            ghoul.method_5847(yaw);
            ghoul.method_5636(yaw);
            ghoul.method_5943(level, level.method_8404(home), class_3730.field_16474, null);
            // The radius of 16 lets a street ghoul range across a whole lane or site around its
            // spawn.
            ghoul.method_18408(home, 16);
            ghoul.method_5971();
            level.method_30771(ghoul);
        };
    }

    /** A corpse lying at the spawn point. */
    private static Residents.Spawner corpseSpawner() {
        return (level, x, y, z, yaw) -> {
            // A corpse is only positioned and added: it gets no initialisation, no tags and no
            // anchor, and is added with method_8649 rather than method_30771 as the other spawners
            // use.
            CorpseEntity corpse = ModEntities.CORPSE.method_5883(level.method_8410());
            if (corpse == null) return;
            corpse.method_5808(x, y, z, yaw, 0f);
            level.method_8649(corpse);
        };
    }

    /** A random {@link CitizenLooks} index. */
    private static int randomLook(class_5819 r) {
        // Delegates to CitizenLooks.random with the same random source.
        return CitizenLooks.random(r);
    }

    /**
     * Result of findCcgSite: the chief's world position and yaw, the gate's world position, and
     * two flags for the queried position.
     */
    public record CcgSite(class_2338 chiefPos, float chiefYaw, class_2338 rcGatePos,
                          boolean pastRcGate, boolean inFiringRange) {}

    /** World position of a local CCG office coordinate, or null when no CCG plot is near. */
    @Nullable
    public static class_2338 ccgWorldPos(class_3218 level, class_2338 near, int lx, int ly, int lz) {
        // Returns null when findCcgPlot finds no office plot; otherwise the plot's placement maps
        // the local coordinate to a world position.
        PlotPiece plot = findCcgPlot(level, near);
        return plot == null ? null : plot.placement().world(lx, ly, lz);
    }

    /** The local floor height (a multiple of 7) containing {@code pos}, or -1. */
    public static int ccgLocalFloorY(class_3218 level, class_2338 pos) {
        PlotPiece plot = findCcgPlot(level, pos);
        if (plot == null) return -1;
        // Height above the plot base. Positions below the base or above CCG_HEIGHT give -1.
        int dy = pos.method_10264() - plot.placement().baseY();
        if (dy < 0 || dy > CCG_HEIGHT) return -1;
        // Integer division rounds down to the storey's floor height: dy=30 gives 28, a slab row
        // such as dy=6 gives 0, and dy=56 gives 56.
        return (dy / 7) * 7;
    }

    /** The CCG office geometry around {@code pos}: the chief's spawn, the
     *  RC gate, whether {@code pos} is inside the building past the gate,
     *  and whether it is in the firing range. Null when no CCG plot covers
     *  {@code pos}. */
    public static CcgSite findCcgSite(class_3218 level, class_2338 pos) {
        PlotPiece plot = findCcgPlot(level, pos);
        if (plot == null) return null;
        Placement place = plot.placement();
        // The local positions here are the chief's spawn (11,42,15) and the gate centre (11,0,15),
        // both mapped to world space, and the local yaw 180 is turned into world yaw by the
        // placement.
        class_2338 chiefPos = place.world(11, 42, 15);
        float chiefYaw = place.yaw(180.0F);
        class_2338 rcGatePos = place.world(11, 0, 15);
        // Offsets are taken from the placement origin (mx, baseY, mz) before the rotation is
        // undone.
        int dx = pos.method_10263() - place.mx();
        int dy = pos.method_10264() - place.baseY();
        int dz = pos.method_10260() - place.mz();
        // Undo the placement's rotation and mirroring to get local x/z.
        int lx;
        int lz;
        // Each case inverts one placement facing, and the default case treats the offset as local
        // already. For field_11035 on a 24 by 24 plot, dx=3, dz=20 gives lx=20, lz=3.
        switch (place.facing()) {
            case field_11035:
                lx = place.w() - 1 - dx;
                lz = place.d() - 1 - dz;
                break;
            case field_11034:
                lx = dz;
                lz = place.d() - 1 - dx;
                break;
            case field_11039:
                lx = place.w() - 1 - dz;
                lz = dx;
                break;
            default:
                lx = dx;
                lz = dz;
                break;
        }
        // The mirror flip is applied after the rotation is undone, and only to x.
        if (place.mirror()) {
            lx = place.w() - 1 - lx;
        }
        // The notch is the open entrance space, x 5..18, z up to 9, below the upper mass that
        // starts at y=45.
        boolean inNotch = lx >= 5 && lx <= 18 && lz <= 9 && dy <= 44;
        // Inside means within the skin's footprint (x 1..22, z 3..22), between heights 0 and 56,
        // and not in the notch.
        boolean insideShell = lx >= 1 && lx <= 22 && lz >= 3 && lz <= 22 && dy >= 0 && dy <= 56 && !inNotch;
        // Past the gate means at or behind the gate wall (lz >= 15) or on any slab or floor from
        // dy=6 up. A lobby spot at lz=12, dy=0 is not past; the same lz at dy=7 is.
        boolean pastRcGate = insideShell && (lz >= 15 || dy >= 6);
        // The box matches the range on level 2: y 7..12, x 2..13 up to the back wall, z 11..20.
        boolean inFiringRange = insideShell && dy >= 7 && dy <= 12 && lx >= 2 && lx <= 13 && lz >= 11 && lz <= 20;
        return new CcgSite(chiefPos, chiefYaw, rcGatePos, pastRcGate, inFiringRange);
    }

    /** Find the CCG plot piece (standalone, or in a tokyo ward whose plot
     *  box contains {@code pos}), or null if there's no such plot. */
    @Nullable
    private static PlotPiece findCcgPlot(class_3218 level, class_2338 pos) {
        // Looks first for the standalone office structure at pos; any office plot piece in it is
        // returned without checking that its box contains pos.
        class_3449 standalone = level.method_27056().method_41413(pos,
                holder -> holder.method_40225(CCG_OFFICE_KEY));
        if (standalone.method_16657()) {
            for (class_3443 piece : standalone.method_14963())
                if (piece instanceof PlotPiece plot && plot.kind() == TownPlan.Kind.CCG_OFFICE) return plot;
        }
        // Then looks for a ward structure of either kind at pos. A ward holds many plots, so the
        // office piece must also have a bounding box containing pos.
        class_3449 ward = level.method_27056().method_41413(pos,
                holder -> holder.method_40225(TownStructures.TOKYO_WARD)
                        || holder.method_40225(TownStructures.ANTEIKU));
        if (ward.method_16657()) {
            for (class_3443 piece : ward.method_14963())
                if (piece instanceof PlotPiece plot
                        && plot.kind() == TownPlan.Kind.CCG_OFFICE
                        && plot.method_14935().method_14662(pos)) return plot;
        }
        // Null when neither structure has an office piece, or when pos is outside every office box
        // in the ward.
        return null;
    }

    /**
     * Build the CCG office on its own with its near corner at {@code corner},
     * facing {@code front}.
     */
    public static void buildCcgOfficeAlone(class_3218 level, class_2338 corner, class_2350 front) {
        // The random source is seeded from the corner's packed position, so the same corner always
        // yields the same blueprint.
        Blueprint b = ccgOffice(class_5819.method_43049(corner.method_10063()));
        // finish is called before the placement is built and the blueprint emitted, and the
        // placement uses the finished blueprint's w and d.
        b.finish();
        // The corner's y becomes the placement's base y, with no mirroring; the local ground layer
        // at y=-1 lands one block below the corner.
        Placement place = new Placement(corner.method_10263(), corner.method_10264(),
                corner.method_10260(), front, false, b.w, b.d);
        // Unbounded box: emit the whole blueprint.
        b.emit(level, class_3341.method_14665(), place, level.method_8409());
    }
}
