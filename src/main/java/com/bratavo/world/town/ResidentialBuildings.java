/*
 * Builds randomized 12×12 residential blueprints for a town: a modern detached house in two
 * variants, three old-town house types, a two-storey apartment block, a three-floor townhouse and
 * a mansion block of four to six floors. Each package-level entry point takes the random source r
 * and either hands it to a private variant or builds directly, drawing materials, roof style,
 * optional furnishings and residents from it as it goes. Builders lay the ground layer at y −1
 * first, then floors and wall shells, then cut doors, windows and stairs into those shells and
 * furnish the rooms, so they rely on a later call taking a cell that an earlier call filled. Most
 * finish by building a resident list, an address from nerimaAddress or a picked building name, a
 * mailbox carrying both, and spawns.
 */
package com.bratavo.world.town;

import com.bratavo.block.ComputerBlock;
import com.bratavo.block.SignboardBlock;
import com.bratavo.registry.ModBlocks;
import com.bratavo.util.Tr;

import java.util.List;

import net.minecraft.class_2246;
import net.minecraft.class_2248;
import net.minecraft.class_2350;
import net.minecraft.class_2399;
import net.minecraft.class_5819;

/**
 * Holds only static builders; the private constructor stops instances, and the non-private
 * builders are package-private.
 */
final class ResidentialBuildings {
    private ResidentialBuildings() {}

    // ── residential: modern detached house (12×12) ──
    static Blueprint modernHouse(class_5819 r) {
        // One outcome of the three-way draw goes to variant B and the other two to variant A; r is
        // passed on, so the chosen variant takes the draws that follow.
        return r.method_43048(3) == 0 ? modernHouseB(r) : modernHouseA(r);
    }

    // variant A — closed two-storey box with a gable, flat or stepped roof
    private static Blueprint modernHouseA(class_5819 r) {
        // Same constructor arguments as variant B, so both modern variants fill the same plot; the
        // highest piece here is the stepped-roof slab cap at y 10.
        Blueprint bp = new Blueprint(12, 12, -2, 16);
        class_2248 wall = Buildings.pick(r, Buildings.WALLS);
        class_2248 trim = Buildings.pick(r, Buildings.TRIMS);
        // field_10360 is listed twice, so it holds two of the four entries pick chooses from; the
        // skirt block is used for the stoop posts and the base ring under the walls.
        class_2248 skirt = Buildings.pick(r, new class_2248[]{class_2246.field_10360, class_2246.field_10093, class_2246.field_10360, class_2246.field_28892});
        class_2248 floor = Buildings.pick(r, new class_2248[]{class_2246.field_10161, class_2246.field_10148, class_2246.field_9975});
        // dr is used for both the front door and the bathroom door; the balcony and upstairs room
        // doors use a fixed block instead.
        class_2248 dr = Buildings.pick(r, new class_2248[]{class_2246.field_10521, class_2246.field_10352, class_2246.field_10403, class_2246.field_10149});
        // A Roof bundles a stair, slab and full block; which of them appear depends on roofStyle
        // below.
        Buildings.Roof roof = Buildings.pick(r, Buildings.HOUSE_ROOFS);
        // Ground layer under the whole plot, then a strip at x 6–8, z 0–2 replaces it on the line
        // of the front door at x 7.
        bp.fill(0, -1, 0, 11, -1, 11, class_2246.field_10219);
        bp.fill(6, -1, 0, 8, -1, 2, class_2246.field_10360);
        Buildings.yardWall(bp, r, 12, 5, 8);
        // entry stoop
        bp.fill(5, 0, 0, 5, 1, 0, skirt);
        // Stoop posts two blocks high at x 5 and x 9 on the front edge; the lantern at y 2 sits on
        // top of the x 5 post.
        bp.fill(9, 0, 0, 9, 1, 0, skirt);
        bp.lantern(5, 2, 0, false);
        // Four of the ten outcomes of method_43048(10) add the block at (3, 0, 1); the other six
        // leave that cell untouched.
        if (r.method_43048(10) < 4) bp.set(3, 0, 1, class_2246.field_10312);
        bp.set(4, 0, 1, class_2246.field_33919);
        bp.set(5, 0, 1, class_2246.field_33918);
        // A boolean draw chooses which of two blocks goes at (2, 0, 2).
        bp.set(2, 0, 2, r.method_43056() ? class_2246.field_28679 : class_2246.field_28678);
        bp.set(4, 0, 2, Buildings.pick(r, Buildings.POTS));
        bp.set(9, 0, 1, Buildings.pick(r, Buildings.POTS));
        // The skirt covers x 1–10, z 3–10 at y 0 and the floor then overwrites x 2–9, z 4–9,
        // leaving a one-block skirt border that the walls stand on.
        bp.fill(1, 0, 3, 10, 0, 10, skirt);
        bp.fill(2, 0, 4, 9, 0, 9, floor);
        // two storeys: walls, trim bands and floors
        bp.ring(1, 3, 10, 10, 1, 3, wall);
        // ring is called as x1, z1, x2, z2, yFrom, yTo, unlike fill's x, y, z order: the wall ring
        // above covers the perimeter of x 1–10, z 3–10 over y 1–3, and this band tops it at y 4.
        bp.ring(1, 3, 10, 10, 4, 4, trim);
        // Upper floor at y 4 inside the band; the stair steps further down reopen part of it at x
        // 9.
        bp.fill(2, 4, 4, 9, 4, 9, floor);
        bp.ring(1, 3, 10, 10, 5, 7, wall);
        bp.ring(1, 3, 10, 10, 8, 8, trim);
        bp.fill(2, 8, 4, 9, 8, 9, floor);
        // Corner columns at x 1 and x 10 on the front wall z 3 run y 1–7, through both wall rings
        // and the y 4 band, so they come after those rings.
        bp.fill(1, 1, 3, 1, 7, 3, trim);
        bp.fill(10, 1, 3, 10, 7, 3, trim);
        // Three roof styles, one per outcome of the draw; all three sit on the trim band and
        // ceiling placed at y 8.
        int roofStyle = r.method_43048(3);
        if (roofStyle == 0) {
            // Style 0: a gable over x 0–11, z 2–11 from y 8, then a row of stairs at y 7 on every
            // x from 0 to 11 along the front edge z 2 and the back edge z 11, facing opposite
            // ways, as eaves.
            bp.gableRoof(0, 2, 11, 11, 8, roof.stairs(), roof.slab(), wall, 1, 10);
            for (int x = 0; x <= 11; x++) {
                bp.stairs(x, 7, 2, roof.stairs(), class_2350.field_11043, true);
                bp.stairs(x, 7, 11, roof.stairs(), class_2350.field_11035, true);
            }
        } else if (roofStyle == 1) {
            // Style 1: a flat roof of full blocks at y 8 over the whole shell, replacing the trim
            // band and ceiling there, with a trim parapet at y 9 and the roof fittings standing on
            // it inside the parapet.
            bp.fill(1, 8, 3, 10, 8, 10, roof.full());
            bp.ring(1, 3, 10, 10, 9, 9, trim);
            bp.facing(3, 9, 8, ModBlocks.AC_UNIT, class_2350.field_11043);
            bp.set(8, 9, 5, class_2246.field_27171);
            bp.slab(5, 9, 5, class_2246.field_10071, false);
            bp.slab(6, 9, 5, class_2246.field_10071, false);
        } else {
            // Style 2: full blocks at y 8, then a slab border one block outside the shell at y 8
            // (x 0–11 along z 2 and z 11, z 3–10 along x 0 and x 11).
            bp.fill(1, 8, 3, 10, 8, 10, roof.full());
            for (int x = 0; x <= 11; x++) { bp.slab(x, 8, 2, roof.slab(), false); bp.slab(x, 8, 11, roof.slab(), false); }
            for (int z = 3; z <= 10; z++) { bp.slab(0, 8, z, roof.slab(), false); bp.slab(11, 8, z, roof.slab(), false); }
            // Stair ring at y 9 on the wall line, front and back rows first, then the x 1 and x 10
            // sides for z 4–9 so the corners are not placed twice.
            for (int x = 1; x <= 10; x++) { bp.stairs(x, 9, 3, roof.stairs(), class_2350.field_11035, false); bp.stairs(x, 9, 10, roof.stairs(), class_2350.field_11043, false); }
            for (int z = 4; z <= 9; z++) { bp.stairs(1, 9, z, roof.stairs(), class_2350.field_11034, false); bp.stairs(10, 9, z, roof.stairs(), class_2350.field_11039, false); }
            // Slab cap at y 10 over x 2–9, z 4–9, the area inside the stair ring.
            for (int x = 2; x <= 9; x++) for (int z = 4; z <= 9; z++) bp.slab(x, 10, z, roof.slab(), false);
        }
        // entry door
        bp.door(7, 1, 3, dr, class_2350.field_11035, false);
        bp.facing(8, 2, 2, ModBlocks.WALL_SCONCE, class_2350.field_11043);
        // The door was set at x 7 in the front wall z 3, after the wall rings so it takes a wall
        // cell; these slabs at y 0, z 2 form a step in front of it across x 6–8.
        for (int x = 6; x <= 8; x++) bp.slab(x, 0, 2, class_2246.field_10136, false);
        // Windows go into the finished walls: windowFill covers a run of cells and facing places
        // one; the direction argument changes with the wall (front z 3, west x 1, east x 10, rear
        // z 10).
        bp.windowFill(2, 2, 3, 4, 2, 3, ModBlocks.TOKYO_WINDOW, class_2350.field_11043);
        bp.windowFill(3, 6, 3, 4, 6, 3, ModBlocks.TOKYO_WINDOW, class_2350.field_11043);
        bp.facing(1, 2, 5, ModBlocks.TOKYO_WINDOW, class_2350.field_11039);
        // The only frosted window in this variant sits on the west wall at z 8, beside the
        // bathroom that spans x 2–4, z 8–9.
        bp.facing(1, 2, 8, ModBlocks.FROSTED_WINDOW, class_2350.field_11039);
        bp.facing(1, 6, 5, ModBlocks.TOKYO_WINDOW, class_2350.field_11039);
        bp.facing(1, 6, 8, ModBlocks.TOKYO_WINDOW, class_2350.field_11039);
        bp.facing(10, 2, 6, ModBlocks.TOKYO_WINDOW, class_2350.field_11034);
        bp.facing(10, 6, 6, ModBlocks.TOKYO_WINDOW, class_2350.field_11034);
        bp.windowFill(7, 2, 10, 8, 2, 10, ModBlocks.TOKYO_WINDOW, class_2350.field_11035);
        bp.windowFill(3, 6, 10, 4, 6, 10, ModBlocks.TOKYO_WINDOW, class_2350.field_11035);
        bp.facing(8, 6, 10, ModBlocks.TOKYO_WINDOW, class_2350.field_11035);
        // balcony over the entry
        bp.fill(6, 4, 1, 8, 4, 2, trim);
        // Balcony deck at y 4 over x 6–8, z 1–2, level with the upper floor; it is railed along z
        // 1 and at (6, 5, 2) and reached by the door at (7, 5, 3) in the upper front wall.
        for (int x = 6; x <= 8; x++) bp.set(x, 5, 1, class_2246.field_10576);
        bp.set(6, 5, 2, class_2246.field_10576);
        bp.facing(8, 5, 2, ModBlocks.DRYING_RACK, class_2350.field_11039);
        bp.facing(6, 5, 2, ModBlocks.AC_UNIT, class_2350.field_11035);
        bp.door(7, 5, 3, class_2246.field_10352, class_2350.field_11035, false);
        // entry hall — shoe cupboard, genkan edge
        bp.fill(6, 0, 4, 8, 0, 4, class_2246.field_10093);
        // Genkan strip at y 0 just inside the door (x 6–8, z 4), overwriting the floor fill; its
        // middle cell on the door line then gets a different block.
        bp.set(7, 0, 4, class_2246.field_10360);
        bp.facing(6, 1, 4, ModBlocks.GETABAKO, class_2350.field_11034);
        bp.set(7, 1, 5, ModBlocks.WELCOME_MAT);
        // stair up to the upper floor
        class_2248 steps = Buildings.stairsFor(floor);
        // steps is the stair block matching floor, and stringerFor gives the block set under each
        // step. Step i goes to (9, 1+i, 5+i): (9,1,5), (9,2,6), (9,3,7), (9,4,8); every step above
        // the first gets a column from y 1 up to one below it, so step 3 gets y 1–3.
        for (int i = 0; i < 4; i++) {
            int sz = 5 + i, sy = 1 + i;
            bp.stairs(9, sy, sz, steps, class_2350.field_11035, false);
            if (sy > 1) bp.fill(9, 1, sz, 9, sy - 1, sz, Buildings.stringerFor(steps));
        }
        // Opens the y 4 floor at x 9, z 5–7 for headroom over the climb; the top step at z 8 stays
        // in the floor plane. It has to follow the floor fill at y 4, which would otherwise close
        // the hole again.
        bp.clear(9, 4, 5, 9, 4, 7);
        // tatami living room
        bp.fill(2, 0, 4, 4, 0, 6, ModBlocks.TATAMI_MAT);
        // Tatami covers x 2–4, z 4–6; the kotatsu at (3, 1, 5) has the TV on its x 2 side and
        // zabuton on its x 4 and z 4 sides.
        bp.home(2, 1, 5, ModBlocks.LOW_TV, class_2350.field_11034, false, true);
        bp.home(3, 1, 5, ModBlocks.KOTATSU, class_2350.field_11035, false, true);
        bp.facing(4, 1, 5, ModBlocks.ZABUTON, class_2350.field_11039);
        bp.facing(3, 1, 4, ModBlocks.ZABUTON, class_2350.field_11035);
        bp.facing(2, 1, 4, ModBlocks.POTTED_PLANT, class_2350.field_11035);
        // The kakemono's first flag comes from a boolean draw; the other furnishings in this
        // variant pass fixed flags.
        bp.home(2, 2, 6, ModBlocks.KAKEMONO, class_2350.field_11034, r.method_43056(), false);
        bp.facing(3, 3, 5, ModBlocks.PENDANT_LAMP, class_2350.field_11043);
        // bathroom
        bp.fill(2, 1, 7, 5, 3, 7, wall);
        // With the z 7 wall from x 2 to 5, this x 5 wall for z 8–9 encloses the bathroom at x 2–4,
        // z 8–9; its door at (3, 1, 7) comes next and takes one cell of the z 7 wall.
        bp.fill(5, 1, 8, 5, 3, 9, wall);
        bp.door(3, 1, 7, dr, class_2350.field_11035, false);
        // The bathroom floor replaces the living floor under x 2–4, z 8–9.
        bp.fill(2, 0, 8, 4, 0, 9, class_2246.field_9978);
        bp.home(2, 1, 8, ModBlocks.TOILET, class_2350.field_11034, false, false);
        bp.home(2, 1, 9, ModBlocks.OFURO_TUB, class_2350.field_11034, true, false);
        bp.facing(4, 1, 9, ModBlocks.WASHING_MACHINE, class_2350.field_11043);
        bp.facing(3, 3, 9, ModBlocks.WALL_CABINET, class_2350.field_11043);
        bp.set(3, 1, 9, class_2246.field_10290);
        // kitchen + dining
        bp.facing(7, 1, 7, ModBlocks.SQUARE_TABLE, class_2350.field_11043);
        // The dining table at (7, 1, 7) has chairs on its z 6 and z 8 sides; the kitchen run along
        // z 9 puts fridge, stove and counter at x 6–8, with hood and shelf at y 3 and the rice
        // cooker on the counter at y 2.
        bp.facing(7, 1, 6, ModBlocks.WOOD_CHAIR, class_2350.field_11035);
        bp.facing(7, 1, 8, ModBlocks.WOOD_CHAIR, class_2350.field_11043);
        bp.facing(7, 3, 7, ModBlocks.PENDANT_LAMP, class_2350.field_11043);
        bp.facing(6, 1, 9, ModBlocks.FRIDGE, class_2350.field_11043);
        bp.facing(7, 1, 9, ModBlocks.KITCHEN_STOVE, class_2350.field_11043);
        bp.facing(7, 3, 9, ModBlocks.RANGE_HOOD, class_2350.field_11043);
        bp.facing(8, 1, 9, ModBlocks.KITCHEN_COUNTER, class_2350.field_11043);
        bp.home(8, 2, 9, ModBlocks.RICE_COOKER, class_2350.field_11043, false, true);
        bp.facing(8, 3, 9, ModBlocks.JAR_SHELF, class_2350.field_11043);
        // Fills the x 9 column at z 9 from y 1 to 3 with the stringer block, next to the top step
        // at z 8.
        bp.fill(9, 1, 9, 9, 3, 9, Buildings.stringerFor(steps));
        bp.set(8, 1, 8, class_2246.field_10591);
        // upper floor: hall, study/bedroom and family bedroom
        bp.fill(2, 4, 4, 5, 4, 6, ModBlocks.TATAMI_MAT);
        // The two tatami areas skip z 7, where the wall between the upper rooms goes.
        bp.fill(2, 4, 8, 5, 4, 9, ModBlocks.TATAMI_MAT);
        // The x 6 wall splits the upper floor into the rooms at x 2–5 and the hall at x 7–9 where
        // the stair lands; the two doors at z 5 and z 8 open one room each.
        bp.fill(6, 5, 4, 6, 7, 9, wall);
        bp.fill(2, 5, 7, 5, 7, 7, wall);
        // Placed after the x 6 wall so the door takes a wall cell.
        bp.door(6, 5, 5, class_2246.field_10352, class_2350.field_11034, false);
        bp.door(6, 5, 8, class_2246.field_10352, class_2350.field_11034, false);
        bp.facing(7, 5, 9, ModBlocks.JP_BOOKSHELF, class_2350.field_11043);
        bp.facing(9, 5, 4, ModBlocks.POTTED_PLANT, class_2350.field_11035);
        bp.fill(7, 5, 5, 7, 5, 8, class_2246.field_10473);
        bp.facing(8, 7, 6, ModBlocks.PENDANT_LAMP, class_2350.field_11043);
        bp.facing(7, 6, 7, ModBlocks.WALL_CLOCK, class_2350.field_11034);
        // study — desk with a computer
        bp.facing(3, 5, 4, ModBlocks.OFFICE_DESK, class_2350.field_11035);
        // Sets a full block state rather than a plain block: the facing property field_11177 and
        // LIT, the latter from a boolean draw, so the computer may be on or off.
        bp.set(3, 6, 4, ModBlocks.COMPUTER.method_9564()
                .method_11657(ComputerBlock.field_11177, class_2350.field_11035)
                .method_11657(ComputerBlock.LIT, r.method_43056()));
        bp.facing(3, 5, 5, ModBlocks.GREEN_CHAIR, class_2350.field_11043);
        bp.facing(2, 5, 4, ModBlocks.WARDROBE, class_2350.field_11034);
        // A futon at (2, 5, 6) makes the study a sleeping room too; it lies against the z 7 wall.
        bp.home(2, 5, 6, ModBlocks.FUTON, class_2350.field_11043, true, false);
        bp.facing(5, 5, 4, ModBlocks.JP_BOOKSHELF, class_2350.field_11035);
        bp.facing(4, 7, 5, ModBlocks.PENDANT_LAMP, class_2350.field_11043);
        // family bedroom
        bp.home(2, 5, 9, ModBlocks.FUTON, class_2350.field_11043, true, false);
        // Two futons at x 2 and x 3 along z 9 fill the rear room with the wardrobe at x 5.
        bp.home(3, 5, 9, ModBlocks.FUTON, class_2350.field_11043, true, false);
        bp.facing(5, 5, 9, ModBlocks.WARDROBE, class_2350.field_11039);
        bp.home(2, 5, 8, ModBlocks.ANDON_LAMP, class_2350.field_11035, false, true);
        // ward is used for the kamidana at y 7 high on the back wall; the other two-flag items use
        // home.
        bp.ward(4, 7, 9, ModBlocks.KAMIDANA, class_2350.field_11043, false, true);
        bp.facing(3, 7, 8, ModBlocks.PENDANT_LAMP, class_2350.field_11043);
        // The same list goes to the mailbox and to spawnAll, and addr labels both, so the mailbox
        // names the household that is spawned.
        List<Residents.Spec> people = Residents.household(r);
        String addr = nerimaAddress(r);
        bp.mailbox(8, 1, 2, class_2350.field_11043, addr, people);
        // Six candidate spots, three on the ground floor at y 1 and three upstairs at y 5, handed
        // to spawnAll with the household.
        Buildings.spawnAll(bp, people, addr,
                new int[][]{{4, 1, 6}, {5, 1, 5}, {8, 1, 8}, {4, 5, 5}, {4, 5, 8}, {8, 5, 6}}, r);
        // One draw in five adds a cat at (2, 0, 1) in the front yard; its rotation is a float draw
        // scaled by 360.
        if (r.method_43048(5) == 0) bp.spawn(2, 0, 1, r.method_43057() * 360f, Residents.cat());
        return bp;
    }

    // a random Nerima-style address: district + block and house number
    private static String nerimaAddress(class_5819 r) {
        // Four district strings, each with one entry in the array, so pick chooses among them.
        String ch = Buildings.pick(r, new String[]{"練馬2丁目", "練馬3丁目", "二十区南", "二十区西"});
        // Block number is 1 + a draw below 18 and house number 1 + a draw below 9, so they run
        // 1–18 and 1–9; draws of 4 and 2 give the district, a space, then 5-3.
        return ch + " " + (1 + r.method_43048(18)) + "-" + (1 + r.method_43048(9));
    }

    // variant B — shop window and entry at the front, covered annex at the back
    private static Blueprint modernHouseB(class_5819 r) {
        // Same constructor arguments as variant A; this variant's shell is one row shallower (z
        // 3–9) to leave z 10–11 for the annex.
        Blueprint bp = new Blueprint(12, 12, -2, 16);
        // CREAM_PLASTER holds two of the four entries.
        class_2248 wall = Buildings.pick(r, new class_2248[]{ModBlocks.CREAM_PLASTER, ModBlocks.CREAM_PLASTER, class_2246.field_10107, class_2246.field_9978});
        class_2248 trim = Buildings.pick(r, new class_2248[]{class_2246.field_10038, class_2246.field_10093, class_2246.field_10075, class_2246.field_10374});
        class_2248 floor = Buildings.pick(r, new class_2248[]{class_2246.field_10161, class_2246.field_10148, class_2246.field_9975});
        class_2248 dr = Buildings.pick(r, new class_2248[]{class_2246.field_10521, class_2246.field_10352, class_2246.field_10149});

        bp.fill(0, -1, 0, 11, -1, 11, class_2246.field_10219);
        // Paving at x 3–6, z 0–3 under the covered court, then field_10093 across x 3–9 from z 4
        // to 11 under the house and annex, both replacing the ground layer.
        bp.fill(3, -1, 0, 6, -1, 3, class_2246.field_10038);
        bp.fill(3, -1, 4, 9, -1, 11, class_2246.field_10093);
        // covered front court: four posts under a roof
        for (int x : new int[]{3, 6}) for (int z : new int[]{0, 2}) bp.fill(x, 0, z, x, 1, z, class_2246.field_10374);
        // Four posts two blocks high at x 3 and 6 by z 0 and 2, capped by a roof at y 2 over x
        // 3–6, z 0–2.
        bp.fill(3, 2, 0, 6, 2, 2, class_2246.field_10172);
        // The drains replace two cells of the court paving at y −1.
        bp.set(4, -1, 1, ModBlocks.STORM_DRAIN);
        bp.set(6, -1, 1, ModBlocks.STORM_DRAIN);
        Buildings.yardWall(bp, r, 12, 3, 8);

        // ground floor
        bp.fill(1, 0, 3, 10, 0, 9, class_2246.field_10093);
        // Floor inside the base, x 2–9, z 4–8; the base ring at x 1–10, z 3–9 stays around it
        // under the walls.
        bp.fill(2, 0, 4, 9, 0, 8, floor);
        // Same ring order as variant A (x1, z1, x2, z2, yFrom, yTo), with the back wall at z 9.
        bp.ring(1, 3, 10, 9, 1, 3, wall);
        bp.ring(1, 3, 10, 9, 4, 4, trim);
        // upper floor
        bp.fill(2, 4, 4, 9, 4, 8, floor);
        bp.ring(1, 3, 10, 9, 5, 7, wall);
        // flat roof with parapet
        bp.fill(1, 8, 3, 10, 8, 9, class_2246.field_10172);
        // Flat roof at y 8 with a trim parapet at y 9; unlike variant A there is no roof-style
        // draw.
        bp.ring(1, 3, 10, 9, 9, 9, trim);
        bp.fill(1, 1, 3, 1, 7, 3, trim);
        bp.fill(10, 1, 3, 10, 7, 3, trim);

        // shop window along the street + entry door
        bp.windowFill(2, 1, 3, 5, 2, 3, ModBlocks.SHOP_WINDOW, class_2350.field_11043);
        // The shop window fills x 2–5 and this window x 8–9 at y 1–2 on the front wall, leaving x
        // 6 as wall and x 7 for the door set next.
        bp.windowFill(8, 1, 3, 9, 2, 3, ModBlocks.TOKYO_WINDOW, class_2350.field_11043);
        bp.door(7, 1, 3, dr, class_2350.field_11035, false);
        bp.facing(6, 3, 2, ModBlocks.WALL_SCONCE, class_2350.field_11043);
        // Slab step in front of the door, as in variant A.
        for (int x = 6; x <= 8; x++) bp.slab(x, 0, 2, class_2246.field_10136, false);
        // windows
        bp.windowFill(3, 6, 3, 4, 6, 3, ModBlocks.TOKYO_WINDOW, class_2350.field_11043);
        bp.facing(1, 2, 6, ModBlocks.TOKYO_WINDOW, class_2350.field_11039);
        bp.facing(1, 6, 5, ModBlocks.TOKYO_WINDOW, class_2350.field_11039);
        bp.facing(1, 6, 8, ModBlocks.TOKYO_WINDOW, class_2350.field_11039);
        bp.facing(10, 2, 6, ModBlocks.TOKYO_WINDOW, class_2350.field_11034);
        bp.facing(10, 6, 6, ModBlocks.TOKYO_WINDOW, class_2350.field_11034);
        // rear windows
        bp.windowFill(3, 6, 9, 4, 6, 9, ModBlocks.TOKYO_WINDOW, class_2350.field_11035);
        bp.facing(8, 6, 9, ModBlocks.TOKYO_WINDOW, class_2350.field_11035);
        // roof fittings: skylight, AC unit
        bp.fill(4, 9, 4, 6, 9, 5, class_2246.field_10271);
        // These fittings stand at y 9 on the y 8 roof, inside the parapet.
        bp.facing(3, 9, 7, ModBlocks.AC_UNIT, class_2350.field_11043);
        bp.set(8, 9, 5, class_2246.field_27171);

        // balcony over the entry
        bp.fill(6, 4, 0, 8, 4, 2, trim);
        // Unlike variant A the deck starts at z 0, reaching the front edge above the court posts
        // at x 6.
        for (int x = 6; x <= 8; x++) bp.set(x, 5, 1, class_2246.field_10576);
        bp.set(6, 5, 2, class_2246.field_10576);
        bp.facing(8, 5, 2, ModBlocks.DRYING_RACK, class_2350.field_11039);
        bp.facing(6, 5, 2, ModBlocks.AC_UNIT, class_2350.field_11035);
        bp.door(7, 5, 3, class_2246.field_10352, class_2350.field_11035, false);
        // entry hall
        bp.fill(6, 0, 4, 8, 0, 4, class_2246.field_10093);
        bp.set(7, 0, 4, class_2246.field_10360);
        bp.facing(6, 1, 4, ModBlocks.GETABAKO, class_2350.field_11034);
        bp.set(7, 1, 5, ModBlocks.WELCOME_MAT);
        // stair to the upper floor
        class_2248 steps = Buildings.stairsFor(floor);
        // The same four-step run and stringers as variant A, from (9, 1, 5) to (9, 4, 8).
        for (int i = 0; i < 4; i++) {
            int sz = 5 + i, sy = 1 + i;
            bp.stairs(9, sy, sz, steps, class_2350.field_11035, false);
            if (sy > 1) bp.fill(9, 1, sz, 9, sy - 1, sz, Buildings.stringerFor(steps));
        }
        // Cut after the y 4 floor fill, for the same reason as in variant A.
        bp.clear(9, 4, 5, 9, 4, 7);

        // ground floor west: tatami living (TV, kotatsu, zabuton)
        bp.fill(2, 0, 5, 5, 0, 7, ModBlocks.TATAMI_MAT);
        // Tatami covers x 2–5, z 5–7 in front of the kitchen run at z 8; the sofa and plant stand
        // on the z 4 row ahead of it.
        bp.facing(2, 1, 4, ModBlocks.LOW_SOFA, class_2350.field_11035);
        bp.facing(5, 1, 4, ModBlocks.POTTED_PLANT, class_2350.field_11035);
        bp.home(2, 1, 6, ModBlocks.LOW_TV, class_2350.field_11034, false, true);
        bp.home(3, 1, 6, ModBlocks.KOTATSU, class_2350.field_11035, false, true);
        bp.facing(3, 1, 5, ModBlocks.ZABUTON, class_2350.field_11035);
        bp.facing(4, 1, 6, ModBlocks.ZABUTON, class_2350.field_11039);
        bp.facing(3, 3, 6, ModBlocks.PENDANT_LAMP, class_2350.field_11043);
        // dining + kitchen
        bp.facing(7, 1, 6, ModBlocks.SQUARE_TABLE, class_2350.field_11043);
        bp.facing(7, 1, 5, ModBlocks.WOOD_CHAIR, class_2350.field_11035);
        bp.facing(7, 1, 7, ModBlocks.WOOD_CHAIR, class_2350.field_11043);
        bp.facing(7, 3, 6, ModBlocks.PENDANT_LAMP, class_2350.field_11043);
        // The kitchen runs along z 8 against the back wall at x 3–5, stove, sink and counter, with
        // hood and cabinet at y 3; the fridge stands apart at (8, 1, 8).
        bp.facing(3, 1, 8, ModBlocks.KITCHEN_STOVE, class_2350.field_11043);
        bp.facing(3, 3, 8, ModBlocks.RANGE_HOOD, class_2350.field_11043);
        bp.facing(4, 1, 8, ModBlocks.CAFE_SINK, class_2350.field_11043);
        bp.facing(4, 3, 8, ModBlocks.WALL_CABINET, class_2350.field_11043);
        bp.facing(5, 1, 8, ModBlocks.KITCHEN_COUNTER, class_2350.field_11043);
        bp.home(5, 2, 8, ModBlocks.RICE_COOKER, class_2350.field_11043, false, true);
        bp.facing(8, 1, 8, ModBlocks.FRIDGE, class_2350.field_11043);
        bp.door(6, 1, 9, class_2246.field_10352, class_2350.field_11043, false);  // back door to the annex

        // covered annex at the back on four posts
        bp.fill(3, 0, 10, 8, 0, 11, trim);
        // Posts at the four annex corners run y 1–3 under its roof at y 4.
        for (int[] col : new int[][]{{3, 10}, {8, 10}, {3, 11}, {8, 11}})
            bp.fill(col[0], 1, col[1], col[0], 3, col[1], class_2246.field_10374);
        bp.fill(3, 4, 10, 8, 4, 11, class_2246.field_10172);
        // tea corner: tea set on a cafe table
        bp.facing(4, 1, 10, ModBlocks.CAFE_TABLE, class_2350.field_11043);
        // The tea set stands on the cafe table one block below it.
        bp.ward(4, 2, 10, ModBlocks.TEA_SET, class_2350.field_11043, true, true);
        bp.facing(5, 1, 10, ModBlocks.ZABUTON, class_2350.field_11043);
        bp.facing(6, 1, 10, ModBlocks.POTTED_PLANT, class_2350.field_11043);
        bp.facing(7, 1, 10, ModBlocks.DRYING_RACK, class_2350.field_11043);
        bp.lantern(7, 1, 11, false);
        // Two blocks at x 2, just west of the annex floor.
        bp.set(2, 0, 11, class_2246.field_17563);
        bp.set(2, 0, 10, class_2246.field_16328);

        // upper floor: tatami and partition walls
        bp.fill(2, 4, 4, 5, 4, 8, ModBlocks.TATAMI_MAT);
        // The x 6 wall separates those rooms from the stair hall, and the doors at z 5 and z 7
        // open one each.
        bp.fill(6, 5, 4, 6, 7, 8, wall);
        bp.fill(2, 5, 6, 5, 7, 6, wall);
        bp.door(6, 5, 5, class_2246.field_10352, class_2350.field_11034, false);
        bp.door(6, 5, 7, class_2246.field_10352, class_2350.field_11034, false);
        bp.facing(9, 5, 4, ModBlocks.POTTED_PLANT, class_2350.field_11035);
        bp.facing(7, 5, 8, ModBlocks.JP_BOOKSHELF, class_2350.field_11043);
        bp.facing(8, 7, 6, ModBlocks.PENDANT_LAMP, class_2350.field_11043);
        bp.facing(7, 6, 6, ModBlocks.WALL_CLOCK, class_2350.field_11034);
        // front bedroom with desk
        bp.facing(3, 5, 4, ModBlocks.OFFICE_DESK, class_2350.field_11035);
        // The andon lamp sits on the desk at y 6, where variant A places the computer.
        bp.home(3, 6, 4, ModBlocks.ANDON_LAMP, class_2350.field_11035, false, true);
        bp.facing(3, 5, 5, ModBlocks.GREEN_CHAIR, class_2350.field_11043);
        bp.facing(2, 5, 4, ModBlocks.WARDROBE, class_2350.field_11034);
        bp.facing(2, 5, 5, ModBlocks.JP_BOOKSHELF, class_2350.field_11034);
        // A futon at (5, 5, 4) against the x 6 wall.
        bp.home(5, 5, 4, ModBlocks.FUTON, class_2350.field_11039, true, false);
        // rear bedroom
        bp.home(2, 5, 8, ModBlocks.FUTON, class_2350.field_11043, true, false);
        bp.home(3, 5, 8, ModBlocks.FUTON, class_2350.field_11043, true, false);
        bp.facing(5, 5, 8, ModBlocks.WARDROBE, class_2350.field_11039);
        // A loot chest at (2, 5, 7) in the rear room, using the shared HOUSE_LOOT table.
        bp.loot(2, 5, 7, class_2246.field_10034, class_2350.field_11034, Buildings.HOUSE_LOOT);
        bp.ward(4, 7, 8, ModBlocks.KAMIDANA, class_2350.field_11043, false, true);
        bp.facing(4, 7, 7, ModBlocks.PENDANT_LAMP, class_2350.field_11043);

        // Same household, address and mailbox pattern as variant A, with the mailbox at (8, 1, 2).
        List<Residents.Spec> people = Residents.household(r);
        String addr = nerimaAddress(r);
        bp.mailbox(8, 1, 2, class_2350.field_11043, addr, people);
        // Three ground-floor spots, two upstairs, and (5, 1, 10) in the annex.
        Buildings.spawnAll(bp, people, addr,
                new int[][]{{5, 1, 5}, {6, 1, 7}, {8, 1, 5}, {4, 5, 5}, {4, 5, 7}, {5, 1, 10}}, r);
        // Same one-in-five cat as variant A.
        if (r.method_43048(5) == 0) bp.spawn(2, 0, 1, r.method_43057() * 360f, Residents.cat());
        return bp;
    }

    // ── residential: old-town house (12×12) ──
    static Blueprint oldHouse(class_5819 r) {
        // h runs over ten outcomes: 0–4 give variant A (five in ten), 5–7 the nagaya (three in
        // ten), 8–9 the machiya (two in ten).
        int h = r.method_43048(10);
        if (h < 5) return oldHouseA(r);
        return h < 8 ? nagaya(r) : machiya(r);
    }

    // variant A — low-roofed detached house with a front garden and koi pond
    private static Blueprint oldHouseA(class_5819 r) {
        // The fourth argument is 12 here against 16 for the two-storey modern house.
        Blueprint bp = new Blueprint(12, 12, -2, 12);
        // One draw in four picks between BLACK and CERAMIC; the other three use KAWARA.
        Buildings.Roof roof = r.method_43048(4) == 0 ? Buildings.pick(r, new Buildings.Roof[]{Buildings.BLACK, Buildings.CERAMIC}) : Buildings.KAWARA;
        class_2248 pillar = Buildings.pick(r, new class_2248[]{class_2246.field_10010, class_2246.field_10037});
        class_2248 wallM = Buildings.pick(r, new class_2248[]{ModBlocks.CREAM_PLASTER, class_2246.field_10107, class_2246.field_9978, ModBlocks.CREAM_PLASTER});
        class_2248 boarding = Buildings.pick(r, new class_2248[]{class_2246.field_9975, class_2246.field_10075});
        bp.fill(0, -1, 0, 11, -1, 11, class_2246.field_10219);
        // A strip at x 1–10, z 1–2 replaces the ground layer; the pond and path stones below
        // overwrite part of it.
        bp.fill(1, -1, 1, 10, -1, 2, class_2246.field_10255);
        // fence around the plot, gap at the gate
        for (int x = 0; x < 12; x++) {
            // Each pass sets one cell on all four edges: the front row z 0 skips x 4–7 for the
            // gate, and x = 0 and x = 11 also carry the side rows along z.
            if (x < 4 || x > 7) bp.set(x, 0, 0, class_2246.field_40290);
            bp.set(0, 0, x, class_2246.field_40290);
            bp.set(11, 0, x, class_2246.field_40290);
            bp.set(x, 0, 11, class_2246.field_40290);
        }
        // gate
        bp.fill(4, 0, 0, 4, 1, 0, pillar);
        // Gate posts two high at x 4 and x 7 in the fence gap, a boarding lintel at y 2 from x 4
        // to 7, and a slab roof at y 3 from x 3 to 8, one block wider each side.
        bp.fill(7, 0, 0, 7, 1, 0, pillar);
        bp.fill(4, 2, 0, 7, 2, 0, boarding);
        for (int x = 3; x <= 8; x++) bp.slab(x, 3, 0, roof.slab(), false);
        // garden path and koi pond
        bp.set(5, -1, 1, class_2246.field_10093);
        // Stepping stones at y −1 inside the gate at (5, 1) and (6, 2), on the path strip.
        bp.set(6, -1, 2, class_2246.field_10093);
        // The pond covers x 1–3, z 1–2: field_10566 at y −2 under field_10382 at y −1, replacing
        // the path strip there.
        bp.fill(1, -2, 1, 3, -2, 2, class_2246.field_10566);
        bp.fill(1, -1, 1, 3, -1, 2, class_2246.field_10382);
        bp.set(2, 0, 1, class_2246.field_10588);
        bp.set(4, -1, 1, class_2246.field_9989);
        // One koi always spawns in the pond at (1, −1, 2); a second at (3, −1, 2) only on a true
        // boolean draw.
        bp.spawn(1, -1, 2, 90f, Residents.koi());
        if (r.method_43056()) bp.spawn(3, -1, 2, 270f, Residents.koi());
        Buildings.stoneLantern(bp, 8, 1);
        Buildings.gardenPine(bp, 9, 1);
        // engawa verandah
        bp.fill(2, 0, 3, 9, 0, 3, boarding);
        // floor, tatami rooms and earthen kitchen floor
        bp.fill(2, 0, 4, 9, 0, 10, boarding);
        bp.fill(3, 0, 5, 5, 0, 9, ModBlocks.TATAMI_MAT);
        bp.fill(7, 0, 7, 8, 0, 9, ModBlocks.TATAMI_MAT);
        bp.fill(7, 0, 5, 8, 0, 6, class_2246.field_37556);
        // Walls are boarding at y 1 and wallM at y 2–3 around x 2–9, z 4–10; the eight posts below
        // then run y 1–3 at the corners, the x 6 mid-line and the z 7 mid-line.
        bp.ring(2, 4, 9, 10, 1, 1, boarding);
        bp.ring(2, 4, 9, 10, 2, 3, wallM);
        // posts
        for (int[] c : new int[][]{{2, 4}, {9, 4}, {2, 10}, {9, 10}, {6, 4}, {6, 10}, {2, 7}, {9, 7}})
            bp.fill(c[0], 1, c[1], c[0], 3, c[1], pillar);
        // The AC hangs outside the east wall x 9 at x 10.
        bp.facing(10, 3, 5, ModBlocks.AC_UNIT, class_2350.field_11034);
        // shoji along the verandah front
        for (int x : new int[]{3, 4, 5, 8}) {
            // x 3, 4, 5 and 8 get shoji in the front wall; x 6 is a post and x 7 the door, and
            // boarding closes y 3 above each screen.
            bp.facing(x, 1, 4, ModBlocks.SHOJI_SCREEN, class_2350.field_11043);
            bp.facing(x, 2, 4, ModBlocks.SHOJI_SCREEN, class_2350.field_11043);
            bp.set(x, 3, 4, boarding);
        }
        bp.door(7, 1, 4, class_2246.field_10521, class_2350.field_11035, false);
        // Boarding at y 3 above the door, as over the shoji.
        bp.set(7, 3, 4, boarding);
        bp.facing(6, 2, 3, ModBlocks.WALL_SCONCE, class_2350.field_11043);
        // windows
        bp.facing(2, 2, 6, ModBlocks.TOKYO_WINDOW, class_2350.field_11039);
        bp.facing(9, 2, 6, ModBlocks.TOKYO_WINDOW, class_2350.field_11034);
        bp.facing(4, 2, 10, ModBlocks.TOKYO_WINDOW, class_2350.field_11035);
        bp.facing(7, 2, 10, ModBlocks.TOKYO_WINDOW, class_2350.field_11035);
        bp.facing(2, 2, 8, ModBlocks.TOKYO_WINDOW, class_2350.field_11039);
        bp.facing(9, 2, 8, ModBlocks.TOKYO_WINDOW, class_2350.field_11034);
        // low-pitched roof
        bp.gableRoof(1, 2, 10, 11, 4, roof.stairs(), roof.slab(), wallM, 2, 9);
        // The gable spans x 1–10, z 2–11 from y 4, with eave stairs at y 3 along z 2 and z 11.
        for (int x = 1; x <= 10; x++) { bp.stairs(x, 3, 2, roof.stairs(), class_2350.field_11043, true); bp.stairs(x, 3, 11, roof.stairs(), class_2350.field_11035, true); }
        // ceiling
        bp.ring(2, 4, 9, 10, 4, 4, class_2246.field_10075);
        // The ring at y 4 is the ceiling border and boarding fills the inside x 3–8, z 5–9.
        bp.fill(3, 4, 4, 8, 4, 9, boarding);
        // shoji partition between the two halves
        for (int z = 5; z <= 9; z++) { if (z != 6) { bp.facing(6, 1, z, ModBlocks.SHOJI_SCREEN, class_2350.field_11039); bp.facing(6, 2, z, ModBlocks.SHOJI_SCREEN, class_2350.field_11039); } bp.set(6, 3, z, boarding); }
        // The x 6 partition has shoji at every z from 5 to 9 except 6, left open as a passage,
        // with boarding at y 3 over all five; these two cells add boarding at y 3 along z 6 for x
        // 7–8.
        bp.set(7, 3, 6, boarding); bp.set(8, 3, 6, boarding);
        // interior furnishings
        bp.home(4, 1, 6, ModBlocks.KOTATSU, class_2350.field_11035, false, true);
        bp.home(3, 1, 6, ModBlocks.ZABUTON, class_2350.field_11034, false, false);
        bp.home(5, 1, 6, ModBlocks.ZABUTON, class_2350.field_11039, false, false);
        bp.home(4, 1, 7, ModBlocks.ZABUTON, class_2350.field_11043, false, false);
        // tokonoma with bonsai + kamidana
        bp.set(5, 1, 9, class_2246.field_10075);
        // The tokonoma base block at (5, 1, 9) carries the bonsai at y 2 and the kamidana at y 3.
        bp.ward(5, 2, 9, ModBlocks.BONSAI, class_2350.field_11043, false, false);
        bp.ward(5, 3, 9, ModBlocks.KAMIDANA, class_2350.field_11043, false, true);
        bp.facing(3, 1, 9, ModBlocks.POTTED_PLANT, class_2350.field_11043);
        bp.home(3, 2, 9, ModBlocks.KAKEMONO, class_2350.field_11043, true, false);
        bp.home(3, 1, 5, ModBlocks.JP_BOOKSHELF, class_2350.field_11034, false, false);
        bp.home(5, 1, 5, ModBlocks.ANDON_LAMP, class_2350.field_11039, false, true);
        bp.facing(4, 3, 6, ModBlocks.PENDANT_LAMP, class_2350.field_11043);
        bp.set(7, 1, 5, ModBlocks.WELCOME_MAT);
        // kitchen nook
        bp.home(8, 1, 5, ModBlocks.KITCHEN_STOVE, class_2350.field_11039, false, false);
        // The kitchen nook lines x 8 at z 5–6 on the field_37556 floor, hood above the stove and
        // rice cooker on the counter.
        bp.facing(8, 2, 5, ModBlocks.RANGE_HOOD, class_2350.field_11039);
        bp.home(8, 1, 6, ModBlocks.KITCHEN_COUNTER, class_2350.field_11039, false, false);
        bp.home(8, 2, 6, ModBlocks.RICE_COOKER, class_2350.field_11039, false, false);
        // bedroom
        bp.home(7, 1, 9, ModBlocks.FUTON, class_2350.field_11043, true, false);
        // Two futons at x 7–8 along z 9 in the east bedroom, with the loot chest at (8, 1, 7).
        bp.home(8, 1, 9, ModBlocks.FUTON, class_2350.field_11043, true, false);
        bp.home(7, 2, 9, ModBlocks.KAKEMONO, class_2350.field_11043, true, false);
        bp.loot(8, 1, 7, class_2246.field_10034, class_2350.field_11039, Buildings.HOUSE_LOOT);
        bp.facing(7, 3, 8, ModBlocks.PENDANT_LAMP, class_2350.field_11043);
        // This variant uses Residents.elders rather than household.
        List<Residents.Spec> people = Residents.elders(r);
        String addr = nerimaAddress(r);
        bp.mailbox(8, 1, 3, class_2350.field_11043, addr, people);
        // Four candidate spots, two in each half of the partition.
        Buildings.spawnAll(bp, people, addr, new int[][]{{4, 1, 5}, {5, 1, 8}, {7, 1, 5}, {7, 1, 8}}, r);
        // Here the cat chance is one draw in three, at (5, 0, 2) in the front garden.
        if (r.method_43048(3) == 0) bp.spawn(5, 0, 2, r.method_43057() * 360f, Residents.cat());
        return bp;
    }

    // variant B — 長屋 row house: two single-storey units under one roof
    private static Blueprint nagaya(class_5819 r) {
        // Two units of four columns each (x 1–4 and x 7–10) share one roof, with the alley at x
        // 5–6 between them.
        Blueprint bp = new Blueprint(12, 12, -2, 12);
        class_2248 boarding = Buildings.pick(r, new class_2248[]{class_2246.field_9975, class_2246.field_10075});
        class_2248 pillar = Buildings.pick(r, new class_2248[]{class_2246.field_10010, class_2246.field_10037});
        class_2248 wallM = Buildings.pick(r, new class_2248[]{class_2246.field_10075, class_2246.field_9975, class_2246.field_10374});
        bp.fill(0, -1, 0, 11, -1, 11, class_2246.field_10219);
        // The front path covers x 1–10, z 0–2; the alley strip and a back strip at z 10–11 follow.
        bp.fill(1, -1, 0, 10, -1, 2, class_2246.field_10255);
        // shared alley between the two units
        bp.fill(5, -1, 2, 6, -1, 10, class_2246.field_10255);
        bp.fill(1, -1, 10, 10, -1, 11, class_2246.field_10194);
        // Fence on the front row (gap at x 4–7) and both sides; this variant leaves the back row
        // unfenced.
        for (int x = 0; x < 12; x++) {
            if (x < 4 || x > 7) bp.set(x, 0, 0, class_2246.field_40290);
            bp.set(0, 0, x, class_2246.field_40290); bp.set(11, 0, x, class_2246.field_40290);
        }
        // Alley gate: posts at x 5 and x 6 on z 2 with a wallM lintel at y 2.
        bp.fill(5, 0, 2, 5, 1, 2, pillar);
        bp.fill(6, 0, 2, 6, 1, 2, pillar);
        bp.fill(5, 2, 2, 6, 2, 2, wallM);
        // The lantern replaces the lintel cell at x 6, so it goes after the lintel fill.
        bp.lantern(6, 2, 2, false);
        // The far end of the alley at z 10 holds a block and a water cauldron, with the utility
        // box at z 9.
        bp.set(5, 0, 10, class_2246.field_17563);
        bp.waterCauldron(6, 0, 10);
        bp.facing(6, 0, 9, ModBlocks.UTILITY_BOX, class_2350.field_11039);
        // hx is each unit's west wall: 1 gives x 1–4 and 7 gives x 7–10, and every placement in
        // the loop is offset from it.
        for (int hx : new int[]{1, 7}) {
            // Boarding floor for z 3–9, then a field_10093 strip at hx + 2 on z 3–4, on the door
            // line.
            bp.fill(hx, 0, 3, hx + 3, 0, 9, boarding);
            bp.fill(hx + 2, 0, 3, hx + 2, 0, 4, class_2246.field_10093);
            // Boarding walls y 1–3 with a wallM band at y 4; the corner posts run y 1–3 and a
            // wallM ceiling strip covers x hx+1 to hx+2, z 3–8.
            bp.ring(hx, 3, hx + 3, 9, 1, 3, boarding);
            bp.ring(hx, 3, hx + 3, 9, 4, 4, wallM);
            for (int[] c : new int[][]{{hx, 3}, {hx + 3, 3}, {hx, 9}, {hx + 3, 9}}) bp.fill(c[0], 1, c[1], c[0], 3, c[1], pillar);
            bp.fill(hx + 1, 4, 3, hx + 2, 4, 8, wallM);
            // The door at hx + 2 (3 or 9) takes a front-wall cell; the umbrella stand at hx + 1 on
            // z 3 stands beside it.
            bp.door(hx + 2, 1, 3, class_2246.field_10521, class_2350.field_11035, false);
            bp.ward(hx + 1, 1, 3, ModBlocks.UMBRELLA_STAND, class_2350.field_11035, true, false);
            bp.facing(hx + 1, 1, 4, ModBlocks.SHOJI_SCREEN, class_2350.field_11035);
            bp.facing(hx + 1, 2, 4, ModBlocks.SHOJI_SCREEN, class_2350.field_11035);
            bp.set(hx + 1, 3, 4, boarding);
            bp.facing(hx + 3, 2, 2, ModBlocks.WALL_SCONCE, class_2350.field_11043);
            bp.facing(hx, 2, 6, ModBlocks.TOKYO_WINDOW, class_2350.field_11039);
            bp.facing(hx + 3, 2, 6, ModBlocks.TOKYO_WINDOW, class_2350.field_11034);
            bp.facing(hx + 1, 2, 9, ModBlocks.TOKYO_WINDOW, class_2350.field_11035);
            bp.facing(hx + 2, 2, 9, ModBlocks.TOKYO_WINDOW, class_2350.field_11035);
            bp.set(hx + 2, 1, 4, ModBlocks.WELCOME_MAT);
            bp.fill(hx + 1, 0, 5, hx + 2, 0, 8, ModBlocks.TATAMI_MAT);
            bp.home(hx + 1, 1, 7, ModBlocks.FUTON, class_2350.field_11035, true, false);
            bp.home(hx + 1, 1, 5, ModBlocks.KOTATSU, class_2350.field_11035, false, true);
            bp.home(hx + 2, 1, 5, ModBlocks.ZABUTON, class_2350.field_11039, false, false);
            bp.set(hx + 2, 1, 8, class_2246.field_10075);
            // The west unit gets a bonsai and kamidana on the tokonoma block at (hx + 2, 1, 8);
            // the east unit a tea set and wall clock, so the units differ.
            if (hx == 1) {
                bp.ward(hx + 2, 2, 8, ModBlocks.BONSAI, class_2350.field_11043, false, false);
                bp.ward(hx + 2, 3, 8, ModBlocks.KAMIDANA, class_2350.field_11043, false, true);
            } else {
                bp.ward(hx + 2, 2, 8, ModBlocks.TEA_SET, class_2350.field_11043, true, true);
                bp.facing(hx + 2, 3, 8, ModBlocks.WALL_CLOCK, class_2350.field_11043);
            }
            bp.home(hx + 1, 1, 8, ModBlocks.ANDON_LAMP, class_2350.field_11043, false, true);
            bp.home(hx + 1, 2, 8, ModBlocks.KAKEMONO, class_2350.field_11043, true, false);
            bp.facing(hx + 2, 2, 5, ModBlocks.JAR_SHELF, class_2350.field_11039);
            bp.loot(hx + 2, 1, 7, class_2246.field_16328, class_2350.field_11039, Buildings.HOUSE_LOOT);
            bp.facing(hx + 2, 3, 6, ModBlocks.PENDANT_LAMP, class_2350.field_11043);
            // Each unit's AC hangs on its outer side, x 0 for the west unit and x 11 for the east.
            bp.facing(hx == 1 ? 0 : 11, 3, 6, ModBlocks.AC_UNIT, hx == 1 ? class_2350.field_11039 : class_2350.field_11034);
        }
        bp.facing(5, 0, 6, ModBlocks.DRYING_RACK, class_2350.field_11034);
        // One gable over x 0–11, z 2–10 from y 4 covers both units and the alley, with eave stairs
        // at y 3 along z 2 and z 10.
        bp.gableRoof(0, 2, 11, 10, 4, Buildings.CERAMIC.stairs(), Buildings.CERAMIC.slab(), boarding, 0, 11);
        for (int x = 0; x <= 11; x++) { bp.stairs(x, 3, 2, Buildings.CERAMIC.stairs(), class_2350.field_11043, true); bp.stairs(x, 3, 10, Buildings.CERAMIC.stairs(), class_2350.field_11035, true); }
        // The west unit gets a household and the east unit elders; both share one nerimaAddress
        // draw, told apart by the suffix A or B.
        List<Residents.Spec> west = Residents.household(r);
        List<Residents.Spec> east = Residents.elders(r);
        String base = nerimaAddress(r);
        // Mailboxes at y 0 on the front path, x 4 for unit A and x 10 for unit B.
        bp.mailbox(4, 0, 2, class_2350.field_11043, base + " A", west);
        bp.mailbox(10, 0, 2, class_2350.field_11043, base + " B", east);
        // Spawn spots stay inside each unit: x 2–3 for A, x 8–9 for B.
        Buildings.spawnAll(bp, west, base + " A", new int[][]{{3, 1, 5}, {2, 1, 6}, {3, 1, 6}}, r);
        Buildings.spawnAll(bp, east, base + " B", new int[][]{{9, 1, 6}, {8, 1, 6}, {9, 1, 5}}, r);
        // One draw in four adds a cat in the alley at (5, 0, 6)'s neighbour x 6, z 6.
        if (r.method_43048(4) == 0) bp.spawn(6, 0, 6, r.method_43057() * 360f, Residents.cat());
        return bp;
    }

    // variant C — 町家: shop at the front, family rooms behind and upstairs
    private static Blueprint machiya(class_5819 r) {
        // A shop at the front of the ground floor, a kitchen and family room behind it, and a
        // bedroom on the floor above, under one gable.
        Blueprint bp = new Blueprint(12, 12, -2, 12);
        class_2248 boarding = Buildings.pick(r, new class_2248[]{class_2246.field_9975, class_2246.field_10075});
        class_2248 pillar = Buildings.pick(r, new class_2248[]{class_2246.field_10010, class_2246.field_10037});
        class_2248 wallM = Buildings.pick(r, new class_2248[]{ModBlocks.CREAM_PLASTER, class_2246.field_10107, class_2246.field_9978});
        class_2248 tile = Buildings.pick(r, new class_2248[]{class_2246.field_10161, class_2246.field_9975});
        class_2248 roofTrim = Buildings.pick(r, new class_2248[]{class_2246.field_10075, class_2246.field_10374});
        bp.fill(0, -1, 0, 11, -1, 11, class_2246.field_10219);
        // Paving at x 2–9, z 0–2, then a second block at x 4–7 on z 2 in front of the lattice
        // front.
        bp.fill(2, -1, 0, 9, -1, 2, class_2246.field_10255);
        bp.fill(4, -1, 2, 7, -1, 2, class_2246.field_10360);
        // Fence gap at x 3–8 on the front row and side rows along x 0 and x 11; no back row.
        for (int x = 0; x < 12; x++) {
            if (x < 3 || x > 8) bp.set(x, 0, 0, class_2246.field_40290);
            bp.set(0, 0, x, class_2246.field_40290); bp.set(11, 0, x, class_2246.field_40290);
        }
        Buildings.stoneLantern(bp, 1, 6);
        Buildings.gardenPine(bp, 10, 6);
        // ground floor, wood walls, corner posts
        bp.fill(2, 0, 2, 9, 0, 9, tile);
        // The wall ring covers x 2–9, z 2–9 over y 1–3, placing the front wall directly on z 2.
        bp.ring(2, 2, 9, 9, 1, 3, boarding);
        for (int[] c : new int[][]{{2, 2}, {9, 2}, {2, 9}, {9, 9}}) bp.fill(c[0], 1, c[1], c[0], 3, c[1], pillar);
        // upper floor
        bp.fill(3, 4, 3, 8, 4, 8, roofTrim);
        // The y 4 ceiling uses roofTrim for both its inner fill and ring; the upper walls are
        // boarding at y 5–7 with the y 6 ring in wallM and the y 7 ring in roofTrim, each later
        // ring replacing that row.
        bp.ring(2, 2, 9, 9, 4, 4, roofTrim);
        bp.ring(2, 2, 9, 9, 5, 7, boarding);
        bp.ring(2, 2, 9, 9, 6, 6, wallM);
        bp.ring(2, 2, 9, 9, 7, 7, roofTrim);
        // lattice shop front and doorway
        bp.fill(3, 1, 2, 8, 2, 2, ModBlocks.LATTICE_SCREEN);
        // Clearing x 5 before the door leaves the single doorway in the lattice run at x 3–8.
        bp.clear(5, 1, 2, 5, 2, 2);
        bp.door(5, 1, 2, class_2246.field_10352, class_2350.field_11035, false);
        // shop sign above the entry
        bp.signboard(7, 3, 1, class_2350.field_11043, SignboardBlock.Design.OPEN);
        // shop counter and goods
        for (int x = 4; x <= 8; x++) bp.facing(x, 1, 4, ModBlocks.CAFE_COUNTER, class_2350.field_11035);
        // The counter row at z 4 (x 4–8) splits the shop: customers stand on z 3 by the mat at (5,
        // 1, 3), and the register, coffee jars and tea set sit on the counter at y 2.
        bp.facing(4, 2, 4, ModBlocks.CASH_REGISTER, class_2350.field_11035);
        bp.facing(6, 2, 4, ModBlocks.COFFEE_JARS, class_2350.field_11035);
        bp.ward(7, 2, 4, ModBlocks.TEA_SET, class_2350.field_11035, true, true);
        bp.facing(3, 2, 3, ModBlocks.SHOP_POSTER, class_2350.field_11034);
        bp.facing(8, 1, 3, ModBlocks.JAR_SHELF, class_2350.field_11039);
        bp.facing(8, 2, 3, ModBlocks.JAR_SHELF, class_2350.field_11039);
        bp.set(5, 1, 3, ModBlocks.WELCOME_MAT);
        // kitchen behind the shop
        bp.fill(6, 0, 5, 7, 0, 8, class_2246.field_37556);
        bp.home(7, 1, 8, ModBlocks.KITCHEN_STOVE, class_2350.field_11043, false, false);
        bp.facing(7, 2, 8, ModBlocks.RANGE_HOOD, class_2350.field_11043);
        bp.home(6, 1, 8, ModBlocks.KITCHEN_COUNTER, class_2350.field_11043, false, false);
        bp.home(6, 2, 8, ModBlocks.RICE_COOKER, class_2350.field_11043, false, false);
        bp.loot(7, 1, 7, class_2246.field_16328, class_2350.field_11043, Buildings.HOUSE_LOOT);
        // Same four-step run as the modern house, at x 8 from (8, 1, 5) to (8, 4, 8), with
        // stairsFor(boarding) called afresh at each use.
        for (int i = 0; i < 4; i++) {
            int sz = 5 + i, sy = 1 + i;
            bp.stairs(8, sy, sz, Buildings.stairsFor(boarding), class_2350.field_11035, false);
            if (sy > 1) bp.fill(8, 1, sz, 8, sy - 1, sz, Buildings.stringerFor(Buildings.stairsFor(boarding)));
        }
        // Opens the y 4 ceiling over the climb after it was filled.
        bp.clear(8, 4, 5, 8, 4, 7);
        // family 座敷 with kamidana
        bp.fill(3, 0, 5, 5, 0, 8, ModBlocks.TATAMI_MAT);
        bp.home(4, 1, 6, ModBlocks.KOTATSU, class_2350.field_11035, false, true);
        bp.home(4, 1, 5, ModBlocks.ZABUTON, class_2350.field_11035, false, false);
        bp.home(5, 1, 6, ModBlocks.ZABUTON, class_2350.field_11039, false, false);
        bp.facing(3, 1, 8, ModBlocks.POTTED_PLANT, class_2350.field_11043);
        bp.home(3, 2, 8, ModBlocks.KAKEMONO, class_2350.field_11043, true, false);
        bp.home(5, 1, 8, ModBlocks.JP_BOOKSHELF, class_2350.field_11043, false, false);
        bp.ward(5, 3, 8, ModBlocks.KAMIDANA, class_2350.field_11043, false, true);
        bp.facing(4, 3, 6, ModBlocks.PENDANT_LAMP, class_2350.field_11043);
        // upstairs bedroom
        bp.home(4, 5, 7, ModBlocks.FUTON, class_2350.field_11035, true, false);
        bp.home(5, 5, 7, ModBlocks.FUTON, class_2350.field_11035, true, false);
        bp.home(4, 5, 8, ModBlocks.WARDROBE, class_2350.field_11043, false, false);
        bp.home(5, 5, 8, ModBlocks.ANDON_LAMP, class_2350.field_11043, false, true);
        bp.home(3, 5, 7, ModBlocks.FUTON, class_2350.field_11035, true, false);
        bp.loot(3, 5, 5, class_2246.field_10034, class_2350.field_11035, Buildings.HOUSE_LOOT);
        bp.facing(3, 5, 8, ModBlocks.SQUARE_TABLE, class_2350.field_11034);
        bp.ward(3, 6, 8, ModBlocks.BONSAI, class_2350.field_11034, false, false);
        bp.facing(3, 7, 7, ModBlocks.WALL_CLOCK, class_2350.field_11034);
        bp.facing(5, 7, 6, ModBlocks.PENDANT_LAMP, class_2350.field_11043);
        // The AC hangs outside the east wall x 9 at x 10.
        bp.facing(10, 5, 6, ModBlocks.AC_UNIT, class_2350.field_11034);
        // sconces and windows
        bp.facing(2, 2, 1, ModBlocks.WALL_SCONCE, class_2350.field_11043);
        bp.facing(9, 2, 1, ModBlocks.WALL_SCONCE, class_2350.field_11043);
        // Slat windows on the upper front at x 3–4 and x 7–8 over y 5–6; the rear run covers x
        // 3–8.
        bp.windowFill(3, 5, 2, 4, 6, 2, ModBlocks.SLAT_WINDOW, class_2350.field_11043);
        bp.windowFill(7, 5, 2, 8, 6, 2, ModBlocks.SLAT_WINDOW, class_2350.field_11043);
        bp.facing(2, 6, 4, ModBlocks.TOKYO_WINDOW, class_2350.field_11039);
        bp.facing(9, 6, 4, ModBlocks.TOKYO_WINDOW, class_2350.field_11034);
        bp.windowFill(3, 5, 9, 8, 6, 9, ModBlocks.TOKYO_WINDOW, class_2350.field_11035);
        // roof
        bp.gableRoof(1, 2, 10, 10, 8, Buildings.CERAMIC.stairs(), Buildings.CERAMIC.slab(), wallM, 2, 9);
        for (int x = 1; x <= 10; x++) { bp.stairs(x, 7, 2, Buildings.CERAMIC.stairs(), class_2350.field_11043, true); bp.stairs(x, 7, 10, Buildings.CERAMIC.stairs(), class_2350.field_11035, true); }
        List<Residents.Spec> people = Residents.household(r);
        String addr = nerimaAddress(r);
        // The mailbox stands outside the front wall at z 1.
        bp.mailbox(6, 1, 1, class_2350.field_11043, addr, people);
        // Five spots: two on the customer side of the counter, two downstairs behind it, one
        // upstairs.
        Buildings.spawnAll(bp, people, addr, new int[][]{{5, 1, 3}, {4, 1, 3}, {3, 1, 6}, {7, 1, 6}, {5, 5, 5}}, r);
        if (r.method_43048(4) == 0) bp.spawn(2, 0, 5, r.method_43057() * 360f, Residents.cat());
        return bp;
    }

    // ── residential: apartment block (12×12 footprint, 11 high) ──
    static Blueprint apartment(class_5819 r) {
        // The fourth argument 11 matches the block's stated height.
        Blueprint bp = new Blueprint(12, 12, -2, 11);
        class_2248 wall = Buildings.pick(r, new class_2248[]{ModBlocks.CREAM_PLASTER, ModBlocks.CREAM_PLASTER, class_2246.field_10107, class_2246.field_9978, ModBlocks.CONCRETE_PANEL});
        class_2248 band = Buildings.pick(r, new class_2248[]{class_2246.field_10038, class_2246.field_10038, class_2246.field_10075});
        // One name is picked from five translated strings and heads every unit address below.
        String name = Buildings.pick(r, new String[]{Tr.t("text.bratavo.buildings.1"), Tr.t("text.bratavo.buildings.2"), Tr.t("text.bratavo.buildings.3"), Tr.t("text.bratavo.buildings.4"), Tr.t("text.bratavo.buildings.5")});

        bp.fill(0, -1, 0, 11, -1, 11, class_2246.field_10219);
        bp.fill(1, -1, 0, 10, -1, 3, ModBlocks.SIDEWALK_PAVER);   // sidewalk fronting the block
        bp.facing(10, 0, 1, ModBlocks.STREET_PLANTER, class_2350.field_11043);
        // Four blocks along the back edge z 10.
        bp.set(0, 0, 10, class_2246.field_10128);
        bp.set(11, 0, 10, class_2246.field_33918);
        bp.set(5, 0, 10, class_2246.field_33918);
        bp.set(6, 0, 10, class_2246.field_33919);

        // Base paving under x 2–9, z 4–9 with field_10161 inside at x 3–8, z 5–8.
        bp.fill(2, 0, 4, 9, 0, 9, class_2246.field_10360);
        bp.fill(3, 0, 5, 8, 0, 8, class_2246.field_10161);
        // Shell ring x 2–9, z 4–9: wall at y 1–3, band at y 4, wall at y 5–7, floor at y 4 inside.
        bp.ring(2, 4, 9, 9, 1, 3, wall);
        bp.ring(2, 4, 9, 9, 4, 4, band);
        bp.fill(3, 4, 5, 8, 4, 8, class_2246.field_10161);
        bp.ring(2, 4, 9, 9, 5, 7, wall);
        bp.fill(1, 8, 3, 10, 8, 10, class_2246.field_28898);          // roof ledge
        // The band fill over x 2–9, z 4–9 replaces the inside of the y 8 ledge; the party wall at
        // x 5, z 5–8 then goes in at y 1–3 and y 5–7 (y = 1, then 5).
        bp.fill(2, 8, 4, 9, 8, 9, band);
        // party wall between the two units on each floor
        for (int y = 1; y <= 5; y += 4) bp.fill(5, y, 5, 5, y + 2, 8, wall);

        // front walkway, upper-floor gallery and sign
        bp.fill(3, 0, 3, 9, 0, 3, class_2246.field_10093);
        bp.slab(3, 0, 2, class_2246.field_10136, false);
        bp.slab(7, 0, 2, class_2246.field_10136, false);
        // Gallery deck at y 4 over x 2–9, z 2–3, railed along z 2 and at (9, 5, 3); the columns at
        // x 2, 6 and 9 on z 2 carry it from y 0 to 3.
        bp.fill(2, 4, 2, 9, 4, 3, class_2246.field_10360);
        // The sign hangs at z 1 off the gallery front.
        bp.signboard(6, 4, 1, class_2350.field_11043, SignboardBlock.Design.APARTMENT_PLATE);
        for (int x = 2; x <= 9; x++) bp.set(x, 5, 2, class_2246.field_10576);
        bp.set(9, 5, 3, class_2246.field_10576);
        // Three support columns under the gallery's z 2 edge.
        for (int x : new int[]{2, 6, 9}) bp.fill(x, 0, 2, x, 3, 2, class_2246.field_10489);
        // outside stair up the west side
        for (int i = 0; i <= 4; i++) {
            // Step i goes to (1, i, 7 − i), climbing toward the front: (1,0,7) up to (1,4,3),
            // which meets the gallery at y 4; every step after the first gets field_10093 from y 0
            // to i − 1 beneath it.
            bp.stairs(1, i, 7 - i, class_2246.field_10386, class_2350.field_11043, false);
            if (i > 0) bp.fill(1, 0, 7 - i, 1, i - 1, 7 - i, class_2246.field_10093);
        }

        // two floors, two units per floor
        for (int lvl = 0; lvl < 2; lvl++) {
            // Level 0 builds at y 0 and level 1 at y 4, so y + 1 is each floor's walking height.
            int y = lvl * 4;
            // Unit 0 has its door at x 3 and unit 1 at x 7 in the front wall z 4; each door's
            // material is drawn separately.
            bp.set(3, y, 5, class_2246.field_10360);
            bp.door(3, y + 1, 4, Buildings.pick(r, new class_2248[]{class_2246.field_10521, class_2246.field_10403, class_2246.field_10352}), class_2350.field_11035, false);
            bp.set(3, y + 1, 6, ModBlocks.WELCOME_MAT);
            // A frosted window beside each door on the front wall; the rear window sits on z 9.
            bp.facing(4, y + 2, 4, ModBlocks.FROSTED_WINDOW, class_2350.field_11043);
            bp.facing(3, y + 2, 9, ModBlocks.TOKYO_WINDOW, class_2350.field_11035);
            bp.home(4, y + 1, 5, ModBlocks.KITCHEN_STOVE, class_2350.field_11039, false, false);
            bp.facing(4, y + 2, 5, ModBlocks.RANGE_HOOD, class_2350.field_11039);
            bp.home(4, y + 1, 6, ModBlocks.KITCHEN_COUNTER, class_2350.field_11039, false, false);
            // Ground-floor units get a rice cooker and kakemono, the upper units a tea set and
            // kamidana in the same cells.
            if (lvl == 0) {
                bp.home(4, y + 2, 6, ModBlocks.RICE_COOKER, class_2350.field_11039, false, false);
                bp.home(4, y + 2, 8, ModBlocks.KAKEMONO, class_2350.field_11039, true, false);
            } else {
                bp.ward(4, y + 2, 6, ModBlocks.TEA_SET, class_2350.field_11039, true, true);
                bp.ward(4, y + 2, 8, ModBlocks.KAMIDANA, class_2350.field_11039, false, true);
            }
            bp.home(4, y + 1, 7, ModBlocks.FRIDGE, class_2350.field_11039, false, false);
            bp.facing(4, y + 3, 7, ModBlocks.WALL_CLOCK, class_2350.field_11039);
            // Each unit has a loot chest; unit 0's at (4, y + 1, 8) and unit 1's at (6, y + 1, 8),
            // either side of the party wall.
            bp.loot(4, y + 1, 8, class_2246.field_10034, class_2350.field_11043, Buildings.HOUSE_LOOT);
            bp.fill(3, y, 6, 4, y, 8, ModBlocks.TATAMI_MAT);
            bp.home(3, y + 1, 8, ModBlocks.FUTON, class_2350.field_11043, true, false);
            bp.facing(3, y + 3, 8, ModBlocks.PENDANT_LAMP, class_2350.field_11043);
            // ACs hang outside the rear wall z 9 at z 10.
            bp.facing(4, y + 3, 10, ModBlocks.AC_UNIT, class_2350.field_11035);

            bp.set(7, y, 5, class_2246.field_10360);
            bp.door(7, y + 1, 4, Buildings.pick(r, new class_2248[]{class_2246.field_10521, class_2246.field_10403, class_2246.field_10352}), class_2350.field_11035, false);
            bp.set(7, y + 1, 6, ModBlocks.WELCOME_MAT);
            bp.facing(6, y + 2, 4, ModBlocks.FROSTED_WINDOW, class_2350.field_11043);
            bp.facing(7, y + 2, 9, ModBlocks.TOKYO_WINDOW, class_2350.field_11035);
            // Unit 1 mirrors unit 0 across the x 5 party wall: its kitchen faces the other way at
            // x 6.
            bp.home(6, y + 1, 5, ModBlocks.KITCHEN_STOVE, class_2350.field_11034, false, false);
            bp.facing(6, y + 2, 5, ModBlocks.RANGE_HOOD, class_2350.field_11034);
            bp.home(6, y + 1, 6, ModBlocks.KITCHEN_COUNTER, class_2350.field_11034, false, false);
            if (lvl == 0) {
                bp.home(6, y + 2, 6, ModBlocks.RICE_COOKER, class_2350.field_11034, false, false);
                bp.facing(6, y + 2, 8, ModBlocks.WALL_CLOCK, class_2350.field_11034);
            } else {
                bp.ward(6, y + 2, 6, ModBlocks.TEA_SET, class_2350.field_11034, true, true);
                bp.ward(6, y + 2, 8, ModBlocks.KAMIDANA, class_2350.field_11034, false, true);
            }
            bp.home(6, y + 1, 7, ModBlocks.FRIDGE, class_2350.field_11034, false, false);
            bp.loot(6, y + 1, 8, class_2246.field_10034, class_2350.field_11043, Buildings.HOUSE_LOOT);
            bp.fill(6, y, 6, 8, y, 8, ModBlocks.TATAMI_MAT);
            bp.home(8, y + 1, 5, ModBlocks.GETABAKO, class_2350.field_11039, false, false);
            if (lvl == 0) {
                bp.home(8, y + 1, 6, ModBlocks.JP_BOOKSHELF, class_2350.field_11039, false, false);
            } else {
                bp.facing(8, y + 1, 6, ModBlocks.SQUARE_TABLE, class_2350.field_11039);
                bp.ward(8, y + 2, 6, ModBlocks.BONSAI, class_2350.field_11039, false, false);
            }
            bp.home(8, y + 1, 7, ModBlocks.FUTON, class_2350.field_11039, true, false);
            bp.home(8, y + 1, 8, ModBlocks.WASHING_MACHINE, class_2350.field_11043, false, false);
            bp.facing(7, y + 3, 8, ModBlocks.PENDANT_LAMP, class_2350.field_11043);
            bp.facing(8, y + 3, 10, ModBlocks.AC_UNIT, class_2350.field_11035);

            // a unit is occupied two times in three; the first ground-floor unit always
            for (int unit = 0; unit < 2; unit++) {
                // doorX is also where the tenant spawns, on the welcome mat cell at z 6.
                int doorX = unit == 0 ? 3 : 7;
                // Unit numbers are (lvl + 1) × 100 + unit + 1: 101 and 102 on the ground floor,
                // 201 and 202 above.
                String unitAddr = name + " · " + ((lvl + 1) * 100 + unit + 1);
                List<Residents.Spec> tenants = List.of();
                // The occupancy draw is taken first for every unit, including unit 101, which the
                // second test then forces occupied; so each unit uses the same number of draws
                // before its tenant is built.
                if (r.method_43048(3) != 0 || (lvl == 0 && unit == 0)) {
                    boolean fem = r.method_43056();
                    // Ages run 18 to 31.
                    int age = 18 + r.method_43048(14);
                    // One draw in three takes a role from the work lists, otherwise from the
                    // casual lists, each chosen by the tenant's sex.
                    String role = r.method_43048(3) == 0 ? Residents.pick(r, fem ? Residents.FEMALE_WORK : Residents.MALE_WORK)
                                                         : Residents.pick(r, fem ? Residents.FEMALE_CASUAL : Residents.MALE_CASUAL);
                    Residents.Spec s = Residents.named(r, fem, role, age);
                    tenants = List.of(s);
                    bp.spawn(doorX, y + 1, 6, r.method_43057() * 360f, Residents.citizen(s, unitAddr));
                }
                // All four mailboxes stand at ground level y 1 on z 3, even for upper units: x 4
                // and 6 for the ground floor, 8 and 9 above; a vacant unit's mailbox gets the
                // empty list.
                bp.mailbox(lvl == 0 ? (unit == 0 ? 4 : 6) : (unit == 0 ? 8 : 9), 1, 3, class_2350.field_11043, unitAddr, tenants);
            }
        }
        return bp;
    }

    // ── residential: townhouse (12×12, 15 high) — bath and hall on the ground floor,
    // living and kitchen on the middle floor, two bedrooms on the top floor ──
    static Blueprint townhouse(class_5819 r) {
        // The fourth argument 15 matches the stated height.
        Blueprint bp = new Blueprint(12, 12, -2, 15);
        class_2248 wall = Buildings.pick(r, new class_2248[]{ModBlocks.CREAM_PLASTER, ModBlocks.CREAM_PLASTER, class_2246.field_10107, class_2246.field_9978, ModBlocks.CREAM_PLASTER});
        class_2248 trim = Buildings.pick(r, new class_2248[]{class_2246.field_10038, class_2246.field_10075, class_2246.field_9975, class_2246.field_28892});
        class_2248 floor = Buildings.pick(r, new class_2248[]{class_2246.field_10161, class_2246.field_10148, class_2246.field_9975});
        class_2248 dr = Buildings.pick(r, new class_2248[]{class_2246.field_10403, class_2246.field_10521, class_2246.field_10352});

        bp.fill(0, -1, 0, 11, -1, 11, class_2246.field_10219);
        bp.fill(2, -1, 0, 9, -1, 4, ModBlocks.SIDEWALK_PAVER);
        // Base at x 1–10, z 5–10, floor inside at x 2–9, z 6–9, then field_10093 at x 6–7, z 6 on
        // the door line, part of which the genkan steps replace later.
        bp.fill(1, 0, 5, 10, 0, 10, class_2246.field_10093);
        bp.fill(2, 0, 6, 9, 0, 9, floor);
        bp.fill(6, 0, 6, 7, 0, 6, class_2246.field_10093);
        // shell, trim bands and corner columns
        bp.ring(1, 5, 10, 10, 1, 11, wall);
        bp.ring(1, 5, 10, 10, 4, 4, trim);
        bp.ring(1, 5, 10, 10, 8, 8, trim);
        bp.fill(1, 1, 5, 1, 11, 5, trim);
        bp.fill(10, 1, 5, 10, 11, 5, trim);
        // upper floors, roof and parapet
        bp.fill(2, 4, 6, 9, 4, 9, floor);
        bp.fill(2, 8, 6, 9, 8, 9, ModBlocks.TATAMI_MAT);
        // Roof at y 12 in trim, parapet at y 13 in wall.
        bp.fill(1, 12, 5, 10, 12, 10, trim);
        bp.ring(1, 5, 10, 10, 13, 13, wall);

        // carport roof over the front, carrying a balcony
        bp.fill(2, 4, 2, 9, 4, 4, trim);
        bp.fill(2, 0, 2, 2, 3, 2, trim);
        bp.fill(9, 0, 2, 9, 3, 2, trim);
        // balcony railing
        bp.set(2, 5, 2, class_2246.field_10576);
        bp.set(9, 5, 2, class_2246.field_10576);
        for (int x = 3; x <= 8; x++) bp.facing(x, 5, 2, ModBlocks.SLAT_WALL, class_2350.field_11043);
        for (int z = 3; z <= 4; z++) { bp.set(2, 5, z, class_2246.field_10576); bp.set(9, 5, z, class_2246.field_10576); }
        bp.facing(7, 5, 3, ModBlocks.DRYING_RACK, class_2350.field_11043);
        bp.facing(8, 5, 4, ModBlocks.AC_UNIT, class_2350.field_11043);
        bp.lantern(6, 3, 4, true);
        bp.facing(4, 0, 3, ModBlocks.BICYCLE, class_2350.field_11034);  // parked under the carport
        // The front door at (7, 1, 5) takes a cell of the front wall z 5, under the carport.
        bp.door(7, 1, 5, dr, class_2350.field_11035, false);
        bp.facing(8, 2, 4, ModBlocks.WALL_SCONCE, class_2350.field_11043);
        bp.set(3, 0, 1, Buildings.pick(r, Buildings.POTS));
        bp.set(8, 0, 1, Buildings.pick(r, Buildings.POTS));
        // windows
        bp.windowFill(3, 2, 5, 5, 2, 5, ModBlocks.FROSTED_WINDOW, class_2350.field_11043);
        bp.windowFill(3, 10, 5, 5, 10, 5, ModBlocks.SLAT_WINDOW, class_2350.field_11043);
        bp.windowFill(6, 6, 5, 7, 6, 5, ModBlocks.TOKYO_WINDOW, class_2350.field_11043);
        bp.windowFill(7, 10, 5, 8, 10, 5, ModBlocks.TOKYO_WINDOW, class_2350.field_11043);
        bp.facing(1, 10, 7, ModBlocks.TOKYO_WINDOW, class_2350.field_11039);
        bp.facing(1, 6, 7, ModBlocks.TOKYO_WINDOW, class_2350.field_11039);
        // y 6 and y 10 are the middle and top floors' window heights.
        for (int y : new int[]{6, 10}) {
            bp.facing(10, y, 8, ModBlocks.TOKYO_WINDOW, class_2350.field_11034);
            bp.facing(5, y, 10, ModBlocks.TOKYO_WINDOW, class_2350.field_11035);
            bp.facing(6, y, 10, ModBlocks.TOKYO_WINDOW, class_2350.field_11035);
        }
        // An AC outside the west wall at x 0, y 3.
        bp.facing(0, 3, 8, ModBlocks.AC_UNIT, class_2350.field_11039);

        // ── 玄関 entry ──
        bp.fill(6, -1, 6, 7, -1, 6, class_2246.field_10093);
        bp.set(6, 0, 6, class_2246.field_10093);
        bp.set(7, 0, 6, class_2246.field_10360);
        bp.home(6, 1, 6, ModBlocks.GETABAKO, class_2350.field_11034, false, false);
        bp.set(7, 1, 7, ModBlocks.WELCOME_MAT);

        // ── stair up to the middle floor along x9 ──
        class_2248 steps = Buildings.stairsFor(floor);
        for (int i = 0; i < 4; i++) {
            int sz = 6 + i, sy = 1 + i;
            bp.stairs(9, sy, sz, steps, class_2350.field_11035, false);
            if (sy > 1) bp.fill(9, 1, sz, 9, sy - 1, sz, Buildings.stringerFor(steps));
        }
        // Opens the y 4 floor at x 9, z 6–8 over the climb.
        bp.clear(9, 4, 6, 9, 4, 8);

        // ── bathroom wall along x5 ──
        bp.fill(5, 1, 6, 5, 3, 9, wall);
        bp.door(5, 1, 7, dr, class_2350.field_11034, false);

        // ── bathroom x2..4: tub, washing machine, toilet ──
        bp.fill(2, 0, 6, 4, 0, 9, class_2246.field_9978);
        bp.home(2, 1, 9, ModBlocks.OFURO_TUB, class_2350.field_11034, true, false);
        bp.home(2, 1, 7, ModBlocks.WASHING_MACHINE, class_2350.field_11034, false, false);
        bp.home(2, 1, 6, ModBlocks.TOILET, class_2350.field_11034, false, false);
        bp.facing(4, 3, 8, ModBlocks.SPOT_LIGHT, class_2350.field_11043);
        // The wardrobe stands in the hall at (6, 1, 9), outside the bathroom wall.
        bp.home(6, 1, 9, ModBlocks.WARDROBE, class_2350.field_11043, false, false);
        bp.set(3, 1, 9, class_2246.field_10290);

        // ── ground-floor hall ──
        bp.fill(8, 1, 7, 8, 1, 8, class_2246.field_10473);
        bp.ward(6, 1, 8, ModBlocks.UMBRELLA_STAND, class_2350.field_11039, true, false);
        bp.loot(7, 1, 9, class_2246.field_10034, class_2350.field_11043, Buildings.HOUSE_LOOT);
        bp.facing(6, 3, 7, ModBlocks.PENDANT_LAMP, class_2350.field_11043);
        // This door in the front wall z 5 at y 5 opens onto the balcony over the carport.
        bp.door(4, 5, 5, class_2246.field_10352, class_2350.field_11035, false);

        // ── stair up to the top floor along x2 ──
        for (int i = 0; i < 4; i++) {
            // The second run climbs the other way along x 2: step i goes to (2, 5+i, 9−i), from
            // (2,5,9) to (2,8,6), with stringers from y 5 up.
            int sz = 9 - i, sy = 5 + i;
            bp.stairs(2, sy, sz, steps, class_2350.field_11043, false);
            if (sy > 5) bp.fill(2, 5, sz, 2, sy - 1, sz, Buildings.stringerFor(steps));
        }
        // Opens the top-floor tatami at x 2, z 7–9 over this run; the top step at z 6 stays.
        bp.clear(2, 8, 7, 2, 8, 9);

        // ── middle-floor kitchen along z9 ──
        bp.home(5, 5, 9, ModBlocks.FRIDGE, class_2350.field_11043, false, false);
        bp.ward(5, 7, 9, ModBlocks.KAMIDANA, class_2350.field_11043, false, true);
        bp.home(6, 5, 9, ModBlocks.KITCHEN_COUNTER, class_2350.field_11043, false, false);
        bp.home(6, 6, 9, ModBlocks.RICE_COOKER, class_2350.field_11043, false, false);
        bp.facing(6, 7, 9, ModBlocks.WALL_CABINET, class_2350.field_11043);
        bp.home(7, 5, 9, ModBlocks.KITCHEN_STOVE, class_2350.field_11043, false, false);
        bp.facing(7, 6, 9, ModBlocks.RANGE_HOOD, class_2350.field_11043);
        bp.facing(7, 7, 9, ModBlocks.WALL_CABINET, class_2350.field_11043);

        // ── middle-floor tatami living ──
        bp.fill(4, 4, 6, 8, 4, 8, ModBlocks.TATAMI_MAT);
        bp.home(6, 5, 7, ModBlocks.KOTATSU, class_2350.field_11035, false, true);
        bp.home(5, 5, 7, ModBlocks.ZABUTON, class_2350.field_11034, false, false);
        bp.home(7, 5, 7, ModBlocks.ZABUTON, class_2350.field_11039, false, false);
        bp.home(6, 5, 6, ModBlocks.ZABUTON, class_2350.field_11035, false, false);
        bp.facing(8, 5, 6, ModBlocks.POTTED_PLANT, class_2350.field_11043);
        bp.home(4, 5, 7, ModBlocks.LOW_TV, class_2350.field_11034, false, true);
        bp.facing(6, 7, 7, ModBlocks.PENDANT_LAMP, class_2350.field_11043);

        // ── top floor: two bedrooms split by a wall at x6 with a shoji opening ──
        bp.fill(6, 9, 6, 6, 11, 6, wall);
        bp.fill(6, 9, 9, 6, 11, 9, wall);
        bp.fill(6, 11, 7, 6, 11, 8, wall);
        bp.facing(6, 9, 8, ModBlocks.SHOJI_SCREEN, class_2350.field_11034);
        bp.facing(6, 10, 8, ModBlocks.SHOJI_SCREEN, class_2350.field_11034);
        // west bedroom
        bp.home(4, 9, 8, ModBlocks.FUTON, class_2350.field_11043, true, false);
        bp.home(5, 9, 8, ModBlocks.FUTON, class_2350.field_11043, true, false);
        bp.home(4, 9, 9, ModBlocks.WARDROBE, class_2350.field_11043, false, false);
        bp.facing(4, 10, 9, ModBlocks.WALL_CABINET, class_2350.field_11043);
        // A lantern at (4, 11, 6) lights the west bedroom.
        bp.lantern(4, 11, 6, true);
        // east bedroom with desk
        bp.home(9, 9, 9, ModBlocks.FUTON, class_2350.field_11043, true, false);
        bp.facing(7, 9, 8, ModBlocks.GREEN_CHAIR, class_2350.field_11043);
        bp.facing(7, 9, 9, ModBlocks.OFFICE_DESK, class_2350.field_11043);
        bp.home(7, 10, 9, ModBlocks.ANDON_LAMP, class_2350.field_11043, false, true);
        bp.facing(7, 11, 9, ModBlocks.WALL_CLOCK, class_2350.field_11034);
        bp.home(9, 9, 6, ModBlocks.JP_BOOKSHELF, class_2350.field_11035, false, false);
        bp.loot(7, 9, 6, class_2246.field_10034, class_2350.field_11035, Buildings.HOUSE_LOOT);
        bp.facing(8, 11, 7, ModBlocks.PENDANT_LAMP, class_2350.field_11043);
        // ── roof: two AC units ──
        bp.facing(8, 13, 6, ModBlocks.AC_UNIT, class_2350.field_11035);
        bp.facing(8, 13, 9, ModBlocks.AC_UNIT, class_2350.field_11035);
        // A column three high from y 13 to 15 at (8, z 7) between the ACs.
        bp.fill(8, 13, 7, 8, 15, 7, class_2246.field_27171);

        // Same household, address and mailbox pattern as the detached houses; the mailbox is at
        // (9, 1, 1) on the sidewalk.
        List<Residents.Spec> people = Residents.household(r);
        String addr = nerimaAddress(r);
        bp.mailbox(9, 1, 1, class_2350.field_11043, addr, people);
        // Two spots each on the middle floor (y 5), top floor (y 9) and ground floor (y 1).
        Buildings.spawnAll(bp, people, addr,
                new int[][]{{6, 5, 8}, {5, 5, 6}, {8, 9, 8}, {4, 9, 6}, {7, 1, 7}, {8, 1, 8}}, r);
        // One draw in four adds a cat under the carport at (1, 0, 3).
        if (r.method_43048(4) == 0) bp.spawn(1, 0, 3, r.method_43057() * 360f, Residents.cat());
        return bp;
    }

    // ── residential: mansion block — 4 to 6 floors, a shop on the ground floor,
    // two flats on every floor above, rooftop reached by a ladder shaft ──
    static Blueprint mansion(class_5819 r) {
        // floors is 4–6 and each floor is four blocks, so top, the roof level, is 16, 20 or 24.
        int floors = 4 + r.method_43048(3);
        int top = floors * 4;
        // The height comes from TownPlan.Kind.MANSION.height, not from floors; rooftop pieces
        // reach top + 4, i.e. 20, 24 or 28.
        Blueprint bp = new Blueprint(12, 12, -2, TownPlan.Kind.MANSION.height);
        class_2248 wall = Buildings.pick(r, new class_2248[]{ModBlocks.CREAM_PLASTER, class_2246.field_10107, ModBlocks.CONCRETE_PANEL, ModBlocks.CREAM_PLASTER, class_2246.field_9978, ModBlocks.NAVY_FACADE});
        class_2248 band = Buildings.pick(r, new class_2248[]{class_2246.field_10038, class_2246.field_10038, class_2246.field_10172, class_2246.field_28892});
        // One of six translated names, used in every flat address.
        String name = Buildings.pick(r, new String[]{Tr.t("text.bratavo.buildings.12"), Tr.t("text.bratavo.buildings.13"), Tr.t("text.bratavo.buildings.14"), Tr.t("text.bratavo.buildings.15"), Tr.t("text.bratavo.buildings.16"), Tr.t("text.bratavo.buildings.17")});

        // Paving over the plot, then sidewalk along z 0–1; the later balcony bands at z 1–2 sit
        // above it on the upper floors.
        bp.fill(0, -1, 0, 11, -1, 11, class_2246.field_10360);
        bp.fill(0, -1, 0, 11, -1, 1, ModBlocks.SIDEWALK_PAVER);
        bp.set(0, 0, 11, class_2246.field_10586);
        bp.set(11, 0, 11, class_2246.field_33918);
        // Floor f builds at y = 4f: floor slab and band at y, walls at y + 1 to y + 3, so with
        // five floors the walls end at y 19 and top is 20.
        for (int f = 0; f < floors; f++) {
            int y = f * 4;
            // The ground floor gets field_10093 and the upper floors field_10360.
            bp.fill(1, y, 3, 10, y, 10, f == 0 ? class_2246.field_10093 : class_2246.field_10360);
            bp.ring(1, 3, 10, 10, y, y, band);
            bp.ring(1, 3, 10, 10, y + 1, y + 3, wall);
            // Rear windows at x 3, 4, 7, 8 and side windows at z 5, 6, 8 on both x 1 and x 10 are
            // set on every floor, the shop included.
            for (int x : new int[]{3, 4, 7, 8}) bp.facing(x, y + 2, 10, ModBlocks.TOKYO_WINDOW, class_2350.field_11035);
            for (int z : new int[]{5, 6, 8}) {
                bp.facing(1, y + 2, z, ModBlocks.TOKYO_WINDOW, class_2350.field_11039);
                bp.facing(10, y + 2, z, ModBlocks.TOKYO_WINDOW, class_2350.field_11034);
            }
            if (f == 0) {
                // shop unit on the ground floor
                bp.windowFill(3, 1, 3, 8, 3, 3, ModBlocks.SHOP_WINDOW, class_2350.field_11043);
                // The shop window covers x 3–8, y 1–3 on the front wall; this clears x 5–6 for y
                // 1–2 as the doorway, whose lower row then takes two welcome mats.
                bp.clear(5, 1, 3, 6, 2, 3);
                bp.set(5, 1, 3, ModBlocks.WELCOME_MAT);
                bp.set(6, 1, 3, ModBlocks.WELCOME_MAT);
                bp.fill(3, 4, 2, 8, 4, 2, class_2246.field_10136);
                bp.facing(5, 3, 6, ModBlocks.CEILING_FAN, class_2350.field_11043);
                bp.facing(2, 1, 4, ModBlocks.POTTED_PLANT, class_2350.field_11043);
                bp.facing(2, 2, 2, ModBlocks.WALL_SCONCE, class_2350.field_11043);
                bp.facing(9, 2, 2, ModBlocks.WALL_SCONCE, class_2350.field_11043);
            } else {
                // Balcony deck at z 1–2 for each upper floor at floor level y.
                bp.fill(1, y, 1, 10, y, 2, band);
                // Only floor 1 carries the nameplate, at (6, 4, 0) at that floor's level in front
                // of the balcony.
                if (f == 1) bp.signboard(6, 4, 0, class_2350.field_11043, SignboardBlock.Design.APARTMENT_PLATE);
                // Each flat's front window run (x 2–4 and x 7–9 over y + 1 to y + 2) is placed
                // first; the doors at x 3 and x 8 then take one cell of each run.
                bp.windowFill(2, y + 1, 3, 4, y + 2, 3, ModBlocks.TOKYO_WINDOW, class_2350.field_11043);
                bp.windowFill(7, y + 1, 3, 9, y + 2, 3, ModBlocks.TOKYO_WINDOW, class_2350.field_11043);
                bp.door(3, y + 1, 3, class_2246.field_10352, class_2350.field_11035, false);
                bp.door(8, y + 1, 3, class_2246.field_10352, class_2350.field_11035, true);
                // balcony railing
                bp.fill(1, y + 1, 1, 10, y + 1, 1, class_2246.field_10129);
                bp.set(1, y + 1, 2, class_2246.field_10129);
                bp.set(10, y + 1, 2, class_2246.field_10129);
                // divider between the two balconies
                bp.fill(5, y + 1, 1, 6, y + 1, 2, wall);
                // random balcony extras
                if (r.method_43048(3) == 0) bp.facing(r.method_43056() ? 2 : 9, y + 1, 2, ModBlocks.AC_UNIT, class_2350.field_11043);
                // Each extra is one draw in three; the AC goes at x 2 or x 9 by a boolean draw,
                // and the drying rack at x 2, so when both land on x 2 the rack, placed second,
                // takes the cell.
                if (r.method_43048(3) == 0) bp.facing(2, y + 1, 2, ModBlocks.DRYING_RACK, class_2350.field_11034);
                // wall between the two flats
                bp.fill(6, y + 1, 4, 6, y + 3, 9, wall);
                // The x 6 wall between the flats runs z 4–9; this clears z 8 at y + 1 to y + 2,
                // leaving an opening through it.
                bp.clear(6, y + 1, 8, 6, y + 2, 8);
                // two flats: west (s == 0) and east (s == 1)
                for (int s = 0; s < 2; s++) {
                    // Per flat: kx is the kitchen column (5 west, 7 east), k its facing, mid the
                    // tatami centre column (4 or 8), aisle the outer column (3 or 9), and pf the
                    // zabuton facing toward mid.
                    int wx = s == 0 ? 3 : 7, kx = s == 0 ? 5 : 7;
                    class_2350 k = s == 0 ? class_2350.field_11039 : class_2350.field_11034;
                    int mid = s == 0 ? 4 : 8;
                    int aisle = s == 0 ? 3 : 9;
                    class_2350 pf = s == 0 ? class_2350.field_11034 : class_2350.field_11039;
                    // furnishing variant per flat
                    int mode = (f * 2 + s) % 3;
                    // ── entry: welcome mat, umbrella stand, 下駄箱 ──
                    bp.set(s == 0 ? 3 : 8, y + 1, 4, ModBlocks.WELCOME_MAT);
                    // mode = (f × 2 + s) % 3 rotates the furnishing set flat by flat: floor 1
                    // gives 2 then 0, floor 2 gives 1 then 2, floor 3 gives 0 then 1.
                    bp.ward(s == 0 ? 4 : 9, y + 1, 4, ModBlocks.UMBRELLA_STAND, class_2350.field_11035, true, false);
                    bp.home(kx, y + 1, 4, ModBlocks.GETABAKO, k, false, false);
                    // Mode 0 hangs a kamidana above the shoe cupboard; modes 1 and 2 a wall clock.
                    if (mode == 0) bp.ward(kx, y + 2, 4, ModBlocks.KAMIDANA, k, false, true);
                    else bp.facing(kx, y + 2, 4, ModBlocks.WALL_CLOCK, k);
                    bp.home(kx, y + 1, 5, ModBlocks.KITCHEN_STOVE, k, false, false);
                    bp.facing(kx, y + 2, 5, ModBlocks.RANGE_HOOD, k);
                    bp.home(kx, y + 1, 6, ModBlocks.KITCHEN_COUNTER, k, false, false);
                    // Mode 1 puts a tea set on the counter; modes 0 and 2 a rice cooker.
                    if (mode == 1) {
                        bp.ward(kx, y + 2, 6, ModBlocks.TEA_SET, k, true, true);
                    } else {
                        bp.home(kx, y + 2, 6, ModBlocks.RICE_COOKER, k, false, false);
                    }
                    bp.home(kx, y + 1, 7, ModBlocks.FRIDGE, k, false, false);
                    // ── tatami room ──
                    bp.fill(s == 0 ? 3 : 8, y, 6, s == 0 ? 4 : 9, y, 9, ModBlocks.TATAMI_MAT);
                    // Tatami at x 3–4 or x 8–9, z 6–9 centres on mid, with the futon at z 9,
                    // kotatsu at z 7 and zabuton around it.
                    bp.home(mid, y + 1, 9, ModBlocks.FUTON, class_2350.field_11043, true, false);
                    bp.home(mid, y + 1, 7, ModBlocks.KOTATSU, class_2350.field_11035, false, true);
                    bp.home(mid, y + 1, 6, ModBlocks.ZABUTON, class_2350.field_11035, false, false);
                    bp.home(aisle, y + 1, 7, ModBlocks.ZABUTON, pf, false, false);
                    bp.home(aisle, y + 1, 6, ModBlocks.ANDON_LAMP, class_2350.field_11035, false, true);
                    bp.home(aisle, y + 1, 9, ModBlocks.JP_BOOKSHELF, class_2350.field_11043, false, false);
                    bp.facing(mid, y + 3, 6, ModBlocks.PENDANT_LAMP, class_2350.field_11043);
                    // Mode 2 puts a table and bonsai at (kx, 9); the other modes take a further
                    // one-in-three draw for a loot chest there, so that draw is skipped in mode 2
                    // flats.
                    if (mode == 2) {
                        bp.facing(kx, y + 1, 9, ModBlocks.SQUARE_TABLE, class_2350.field_11043);
                        bp.ward(kx, y + 2, 9, ModBlocks.BONSAI, class_2350.field_11043, false, false);
                    } else if (r.method_43048(3) == 0) {
                        bp.loot(kx, y + 1, 9, class_2246.field_10034, class_2350.field_11043, Buildings.HOUSE_LOOT);
                    }
                    // mailbox; one flat in three has a tenant
                    String unitAddr = name + " · " + ((f + 1) * 100 + s + 1);
                    // Flat numbers are (f + 1) × 100 + s + 1, so floor 1 gives 201 and 202; the
                    // ground-floor shop gets no address.
                    List<Residents.Spec> occupants = List.of();
                    // One draw in three gives the flat a tenant from the casual lists only.
                    if (r.method_43048(3) == 0) {
                        boolean fem = r.method_43056();
                        String role = Residents.pick(r, fem ? Residents.FEMALE_CASUAL : Residents.MALE_CASUAL);
                        // Ages run 18 to 57 here, against 18 to 31 in the apartment block.
                        Residents.Spec occ = Residents.named(r, fem, role, 18 + r.method_43048(40));
                        occupants = List.of(occ);
                        // The tenant spawns at (mid, y + 1, 6), the zabuton's cell.
                        bp.spawn(mid, y + 1, 6, r.method_43057() * 360f, Residents.citizen(occ, unitAddr));
                    }
                    // Each mailbox stands on its own flat's balcony at z 2, x 4 or 7 beside the
                    // divider, and gets the empty list when the flat is vacant.
                    bp.mailbox(s == 0 ? 4 : 7, y + 1, 2, class_2350.field_11043, unitAddr, occupants);
                }
            }
        }
        // ladder shaft up to the roof
        Buildings.ladderShaft(bp, 2, 9, 1, top);
        // After the ladder shaft at (2, 9) from y 1 to top, the roof slab fills x 1–10, z 3–10 at
        // top.
        bp.fill(1, top, 3, 10, top, 10, class_2246.field_10360);
        // Set after the roof fill so the shaft cell at (2, top, 9) holds a ladder with its facing
        // property set, rather than roof.
        bp.set(2, top, 9, class_2246.field_9983.method_9564().method_11657(class_2399.field_11253, class_2350.field_11043));
        // Parapet band at top + 1 around the roof edge.
        bp.ring(1, 3, 10, 10, top + 1, top + 1, band);
        // rooftop structure on four legs
        for (int[] c : new int[][]{{6, 6}, {8, 6}, {6, 8}, {8, 8}}) bp.set(c[0], top + 1, c[1], class_2246.field_10576);
        // Four legs at top + 1 carry a 3×3 box at top + 2 to top + 3 with a slab at top + 4 on its
        // centre.
        bp.fill(6, top + 2, 6, 8, top + 3, 8, class_2246.field_10325);
        bp.set(7, top + 4, 7, class_2246.field_10136);
        // A column at (3, 5) from top + 1 to top + 3, capped with field_27171 at top + 4.
        bp.fill(3, top + 1, 5, 3, top + 3, 5, class_2246.field_10576);
        bp.set(3, top + 4, 5, class_2246.field_27171);
        // A roof AC at (9, top + 1, 4), inside the parapet.
        bp.facing(9, top + 1, 4, ModBlocks.AC_UNIT, class_2350.field_11035);
        return bp;
    }
}
