/*
 * Draws the Anteiku cafe, a two-floor building with its furniture and spawn points for its
 * residents, into a Blueprint, places it in a server level, and finds an existing cafe for a named
 * compass. An instance holds only the blueprint and the offset (ox, oz) where building x 0, z 0
 * lands. draw() runs the section methods in a fixed order, and since they all write through the
 * same primitives, later sections overwrite earlier ones; cafeFront, for example, replaces part of
 * the wall that shell() laid. The primitives add the offset and lower y by one, so local y 0 is
 * the ground floor at blueprint y -1, while door, signboard, slab and anteikuLantern calls made on
 * the blueprint directly take blueprint coordinates. The two public build methods finish the
 * blueprint, compute a Placement, discard residents and seats already in the area, then emit.
 */
package com.bratavo.world.town;

import com.bratavo.block.SignboardBlock;
import com.bratavo.entity.AnteikuStaff;
import com.bratavo.entity.CitizenEntity;
import com.bratavo.entity.CitizenLooks;
import com.bratavo.entity.GhoulEntity;
import com.bratavo.entity.SeatEntity;
import com.bratavo.entity.YoshimuraEntity;
import com.bratavo.registry.ModBlocks;
import com.bratavo.registry.ModEntities;
import com.bratavo.util.Tr;
import com.bratavo.world.district.Districts;

import java.util.List;
import java.util.Optional;

import net.minecraft.class_124;
import net.minecraft.class_1799;
import net.minecraft.class_1802;
import net.minecraft.class_2246;
import net.minecraft.class_2248;
import net.minecraft.class_2338;
import net.minecraft.class_2350;
import net.minecraft.class_238;
import net.minecraft.class_2397;
import net.minecraft.class_2541;
import net.minecraft.class_2561;
import net.minecraft.class_2680;
import net.minecraft.class_3195;
import net.minecraft.class_3218;
import net.minecraft.class_3341;
import net.minecraft.class_3730;
import net.minecraft.class_4208;
import net.minecraft.class_5819;
import net.minecraft.class_6880;
import net.minecraft.class_6885;
import net.minecraft.class_7924;
import net.minecraft.class_9290;
import net.minecraft.class_9291;
import net.minecraft.class_9334;

/**
 * The Anteiku cafe: a two-floor building drawn into a {@link Blueprint}, either as a town block
 * with its surrounding grounds or standing alone.
 */
public final class Anteiku {

    // Lot plan: x 0..17, z 2..19.
    private static final int WIDTH = 18, DEPTH = 20;
    /**
     * Rows z 0 and 1 in front of this wall hold the paving, awnings, ledge and ivy, so the drawing
     * reaches out to local z 0.
     */
    private static final int FRONT_Z = 2;        // the front wall
    /**
     * The rear sconces sit one row beyond this wall at z 20, so both blueprints are deep enough to
     * hold local z 20.
     */
    private static final int BACK_Z = 19;
    /**
     * The doorway opens x 3 and 4, and the staircase climbs the same two columns, between the
     * walls at x 2 and x 5.
     */
    private static final int ENTRY_X = 3;        // the front door
    /**
     * Upstairs furniture stands one row above this slab, at 7, which the upstairs methods write as
     * the literal 7.
     */
    private static final int UPPER = 6;          // second-floor slab level
    /**
     * Outer walls run y 1..11 below this level, and the upstairs ceiling fixtures hang at 11, just
     * under it.
     */
    private static final int ROOF = 12;          // the roof level
    /**
     * people() places figures relative to this row, e.g. Yoshimura at BAR_Z + 1 = 14, between the
     * bar and the worktop.
     */
    private static final int BAR_Z = 13;
    private static final int AISLE_Z = 14;
    /**
     * groundFloor reuses this row to put its small table at WORKTOP_Z + 1 = 16.
     */
    private static final int WORKTOP_Z = 15;
    private static final int SCREEN_Z = 16;
    /**
     * The building's offset inside the 24 by 24 town block; buildAlone also uses this pair to name
     * the doorway square.
     */
    private static final int BLOCK_X = 3;
    /**
     * It equals FRONT_Z, and shell and groundFloor count from it as the front-wall row, e.g.
     * BLOCK_Z + 11 = 13 for the upstairs partition.
     */
    private static final int BLOCK_Z = 2;
    /** Height of the drawn blueprint. */
    static final int HEIGHT = 16;
    /** Whether placements of this drawing are mirrored. */
    static final boolean MIRRORED = true;

    /**
     * Every section method writes here; in block(), grounds() writes to it directly before the
     * building is drawn.
     */
    private final Blueprint blueprint;
    private final int ox;   // blueprint X of the building's x=0
    private final int oz;   // blueprint Z of the building's z=0
    private final class_5819 random;

    /**
     * Holds only where to draw; nothing is written until draw() runs.
     */
    private Anteiku(Blueprint blueprint, int ox, int oz, class_5819 random) {
        this.blueprint = blueprint;
        this.ox = ox;
        this.oz = oz;
        this.random = random;
    }

    /**
     * The Anteiku's town block: its grounds plus the building drawn at ({@link #BLOCK_X},
     * {@link #BLOCK_Z}).
     */
    static Blueprint block(class_5819 random) {
        // 24 by 24 holds the building's local x 0..18 and z 0..20 once shifted by (3, 2), inside
        // the grounds' side walls at x 0 and 23 and their back wall at z 23.
        Blueprint blueprint = new Blueprint(24, 24, -2, HEIGHT);
        // Grounds go first so the building, drawn next, overwrites them where they overlap; both
        // put their floor at blueprint y -1.
        grounds(blueprint, random);
        new Anteiku(blueprint, BLOCK_X, BLOCK_Z, random).draw();
        return blueprint;
    }

    /**
     * Builds the building alone, without its grounds, so that its front door lands on {@code door}.
     */
    public static void buildAlone(class_3218 level, class_2338 door, class_2350 front) {
        // With the offset (1, 0) below, 20 by 22 covers local x 0..18, which takes in the AC unit
        // at x 18 outside the east wall, and z 0..20, which takes in the rear sconces.
        Blueprint blueprint = new Blueprint(20, 22, -1, HEIGHT);
        // No grounds are drawn here, so there is no cat and no garden wall.
        new Anteiku(blueprint, 1, 0, level.method_8409()).draw();
        blueprint.finish();

        // A trial placement at X and Z zero with the requested facing shows where the doorway
        // square lands once the facing turns the drawing.
        Placement at = new Placement(0, door.method_10264(), 0, front, true, blueprint.w, blueprint.d);
        // Blueprint (BLOCK_X + 1, 0, BLOCK_Z - 1) is local (3, 1, 1) after the (1, 0) offset and
        // the y shift: the paved square in front of the doorway column at x 3, on the first air
        // row above the floor.
        class_2338 drawn = at.world(BLOCK_X + 1, 0, BLOCK_Z - 1);
        // The real origin is door minus the trial position in X and Z, so that square lands on
        // door; e.g. trial (-4, y, 1) and door (100, 64, 200) give origin X 104 and Z 199, and Y
        // comes straight from door.
        Placement place = new Placement(door.method_10263() - drawn.method_10263(), door.method_10264(),
                door.method_10260() - drawn.method_10260(), front, true, blueprint.w, blueprint.d);
        // Remove residents and seats left from an earlier build in the same spot.
        class_2338 min = place.world(0, 0, 0);
        // The top corner is at blueprint y UPPER + 8 = 14, local 15, above the roof at 12 and the
        // parapet and roof AC units at 13.
        class_2338 max = place.world(blueprint.w - 1, UPPER + 8, blueprint.d - 1);
        // The box covers both corner blocks whole and grows by 3 on every side, so entities that
        // stand a little outside the walls are caught too.
        class_238 box = class_238.method_54784(min, max).method_1014(3.0);
        // draw() spawns a new Yoshimura, so every one already in the box is discarded first.
        for (YoshimuraEntity r : level.method_18467(YoshimuraEntity.class, box))
            r.method_31472();
        // Only ghouls flagged as Anteiku staff are removed; other ghouls in the area stay.
        for (GhoulEntity staff : level.method_8390(GhoulEntity.class, box,
                GhoulEntity::isAnteikuStaff))
            staff.method_31472();
        // Every citizen in the box goes, not only those the cafe seated.
        for (CitizenEntity c : level.method_18467(CitizenEntity.class, box))
            c.method_31472();
        // Seats go too; the customer spawners make new ones through SeatEntity.seatNew.
        for (SeatEntity s : level.method_18467(SeatEntity.class, box))
            s.method_31472();
        // An unbounded box is passed, so no part of the drawing is clipped.
        blueprint.emit(level, class_3341.method_14665(), place, level.method_8409());
    }

    /** Builds the whole town block, grounds included, with its corner at {@code origin}. */
    public static void buildBlockAlone(class_3218 level, class_2338 origin, class_2350 front) {
        // block() draws the grounds and puts the building at (3, 2), so origin here is the
        // grounds' corner, not the door.
        Blueprint blueprint = block(level.method_8409());
        blueprint.finish();

        // Origin is used as given; unlike buildAlone there is no door alignment.
        Placement place = new Placement(origin.method_10263(), origin.method_10264(), origin.method_10260(),
                front, true, blueprint.w, blueprint.d);
        // Remove residents and seats left from an earlier build in the same spot.
        class_2338 min = place.world(0, 0, 0);
        // This is the same clearing box as in buildAlone, now spanning the full 24 by 24 block.
        class_2338 max = place.world(blueprint.w - 1, UPPER + 8, blueprint.d - 1);
        class_238 box = class_238.method_54784(min, max).method_1014(3.0);
        // The clearing runs before emit, so the residents the new drawing spawns are not removed
        // along with the old ones.
        for (YoshimuraEntity r : level.method_18467(YoshimuraEntity.class, box))
            r.method_31472();
        for (GhoulEntity staff : level.method_8390(GhoulEntity.class, box,
                GhoulEntity::isAnteikuStaff))
            staff.method_31472();
        for (CitizenEntity c : level.method_18467(CitizenEntity.class, box))
            c.method_31472();
        for (SeatEntity s : level.method_18467(SeatEntity.class, box))
            s.method_31472();
        blueprint.emit(level, class_3341.method_14665(), place, level.method_8409());
    }

    /**
     * The block's grounds: pavement along the street, garden ground behind it, street furniture,
     * a cat, and low walls on the sides and back.
     */
    private static void grounds(Blueprint blueprint, class_5819 random) {
        // The far row and column: the grounds span x and z 0..23.
        int last = 23;
        for (int x = 0; x <= last; x++) {
            for (int z = 0; z <= last; z++) {
                // z 0..1 is sidewalk and z 2..3 a two-block chequer; deeper rows use a
                // one-in-three pattern, e.g. (1, 5) gives 6 % 3 == 0 and takes the first block.
                if (z < 4) {
                    blueprint.set(x, -1, z,
                            z <= 1 ? ModBlocks.SIDEWALK_PAVER
                            : (x + z) % 2 == 0 ? class_2246.field_10360 : class_2246.field_10093);
                } else {
                    blueprint.set(x, -1, z, (x + z) % 3 == 0 ? class_2246.field_10115 : class_2246.field_10056);
                }
            }
        }
        // Hedge planters stand on the street edge at x 0..3 and 19..23, leaving x 4..18 open.
        for (int x = 0; x <= 3; x++) {
            blueprint.facing(x, 0, 0, ModBlocks.HEDGE_PLANTER, class_2350.field_11043);
        }
        for (int x = 19; x <= last; x++) {
            blueprint.facing(x, 0, 0, ModBlocks.HEDGE_PLANTER, class_2350.field_11043);
        }
        blueprint.facing(2, 0, 1, ModBlocks.CURVE_MIRROR, class_2350.field_11043);
        for (int x = 12; x <= 14; x++) {
            blueprint.facing(x, 0, 1, ModBlocks.GUARDRAIL, class_2350.field_11043);
        }
        // The pole is eight blocks tall, y 0..7, at x 18 on the second sidewalk row.
        for (int y = 0; y <= 7; y++) {
            blueprint.facing(18, y, 1, ModBlocks.UTILITY_POLE, class_2350.field_11043);
        }

        // Yaw is the random float in 0..1 times 360; the cat stands between the side wall at x 0
        // and the building, which starts at x 3.
        blueprint.spawn(1, 0, 10, random.method_43057() * 360.0F, Residents.cat());

        // Low walls along both sides and the back, with a gap in the back wall.
        int backEdge = last;
        // The side walls start at z 6, leaving z 4..5 open; their top course uses the first block
        // every third z, e.g. at z 6, 9 and 12.
        for (int z = 6; z <= backEdge; z++) {
            blueprint.set(0, 0, z, ModBlocks.WARM_BRICK);
            blueprint.set(0, 1, z, z % 3 == 0 ? class_2246.field_10269 : class_2246.field_10576);
            blueprint.set(last, 0, z, ModBlocks.WARM_BRICK);
            blueprint.set(last, 1, z, z % 3 == 0 ? class_2246.field_10269 : class_2246.field_10576);
        }
        // The back wall skips x 9..14, a six-wide gap, and because it runs after the side walls it
        // decides the top block at both back corners.
        for (int x = 0; x <= last; x++) {
            if (x < 9 || x > 14) {
                blueprint.set(x, 0, backEdge, ModBlocks.WARM_BRICK);
                blueprint.set(x, 1, backEdge, x % 4 == 0 ? class_2246.field_10269 : class_2246.field_10576);
            }
        }
    }

    /**
     * Order matters: shell lays the floors, walls and slab first, later sections overwrite parts
     * of them (cafeFront the upper front, stairs the slab over the flight), and people() adds the
     * spawns last.
     */
    private void draw() {
        shell();
        groundFloor();
        cafeFront();
        sideAndRearFacades();
        ivyBalcony();
        roof();
        stairs();
        cafeUpperHall();
        staffRoom();
        people();
    }

    // ==== shell ============================================================================

    private void shell() {
        // Paving in front of the facade.
        for (int x = 0; x < WIDTH; x++) {
            // The front paving covers z 0..1 across the whole 18-wide lot, outside the front wall
            // at z 2.
            for (int z = 0; z < BLOCK_Z; z++) {
                set(x, 0, z, (x + z) % 2 == 0
                        ? class_2246.field_10360
                        : class_2246.field_10093);
            }
        }
        // Each column of the footprint gets its floor, its slab block and, on the perimeter, its
        // wall stack in one pass.
        for (int x = 0; x < WIDTH; x++) {
            for (int z = FRONT_Z; z <= BACK_Z; z++) {
                boolean perimeter = x == 0 || x == WIDTH - 1 || z == FRONT_Z || z == BACK_Z;
                // Ground floor: brick along the perimeter, a chequer inside.
                if (perimeter)
                    set(x, 0, z, ModBlocks.WARM_BRICK);
                else if (x >= 6)
                    set(x, 0, z, (x + z) % 2 == 0 ? class_2246.field_10093 : class_2246.field_10360);
                else
                    set(x, 0, z, (x + z) % 2 == 0 ? class_2246.field_9975 : class_2246.field_10075);

                // The upper floor slab.
                if (perimeter) {
                    set(x, UPPER, z, ModBlocks.CREAM_PLASTER);
                } else {
                    // A diagonal pattern turns roughly one interior slab block in thirteen into
                    // the other wood: (1, 7) gives 5 + 21 = 26 and (2, 14) gives 10 + 42 = 52,
                    // both multiples of 13.
                    boolean beam = (x * 5 + z * 3) % 13 == 0;
                    set(x, UPPER, z, beam ? class_2246.field_9975 : class_2246.field_10075);
                }
                // Outer walls: brick up to y 3, plaster above.
                for (int y = 1; y < ROOF; y++) {
                    // Interior columns get no wall here, and on the perimeter the y UPPER row is
                    // skipped because the slab branch above has already set it.
                    if (!perimeter || y == UPPER)
                        continue; // the slab row is set above
                    if (y <= 3)
                        set(x, y, z, ModBlocks.WARM_BRICK);
                    else
                        set(x, y, z, ModBlocks.CREAM_PLASTER);
                }
            }
        }

        // Ground-floor wall at x=5, brick at its front end.
        for (int z = BLOCK_Z + 1; z < BACK_Z; z++) {
            // The x 5 wall runs z 3..18 between the floor and the slab; rows z 3..6 are brick up
            // to y 3 to match the outer wall, and elsewhere the lowest course is wood and the rest
            // plaster.
            for (int y = 1; y < UPPER; y++) {
                boolean brick = z <= BLOCK_Z + 4 && y <= 3;
                set(ENTRY_X + 2, y, z, (brick ? ModBlocks.WARM_BRICK : (y == 1 ? class_2246.field_10075 : ModBlocks.CREAM_PLASTER)));
            }
        }
        // A brick pier stands on each side of the doorway's inner row z 3, at x 2 and x 5.
        for (int y = 1; y <= 3; y++) {
            set(ENTRY_X - 1, y, BLOCK_Z + 1, ModBlocks.WARM_BRICK);
            set(ENTRY_X + 2, y, BLOCK_Z + 1, ModBlocks.WARM_BRICK);
        }
        // door() takes blueprint coordinates, so ox and oz are added here and y 0 means local y 1:
        // the door stands in the x 5 wall at z 3, just inside the entrance.
        blueprint.door(ox + ENTRY_X + 2, 0, oz + BLOCK_Z + 1, class_2246.field_10403, class_2350.field_11034, false);
        // This runs after the wall loop, so it cuts the two-high gap at z 14..15, y 1..2, through
        // the finished wall.
        for (int wz = BAR_Z + 1; wz <= BAR_Z + 2; wz++) {      // opening in the x=5 wall
            set(ENTRY_X + 2, 1, wz, class_2246.field_10124);
            set(ENTRY_X + 2, 2, wz, class_2246.field_10124);
        }
        // Wall at x=2 beside the stairs.
        for (int z = 4; z <= 9; z++) {
            // The wall covers z 4..9, the same rows the flight climbs at x 3..4, and is brick only
            // on z 4..6 up to y 3.
            for (int y = 1; y < UPPER; y++) {
                boolean brick = z <= 6 && y <= 3;
                set(ENTRY_X - 1, y, z, brick ? ModBlocks.WARM_BRICK
                        : (y == 1 ? class_2246.field_10075 : ModBlocks.CREAM_PLASTER));
            }
        }
        // Upper-floor partitions around the staff room.
        for (int x = 1; x <= ENTRY_X + 1; x++) {
            // This partition runs along z 13 from x 1 to 4 and closes the staff room's hall side;
            // its lowest course is wood, as in the ground-floor walls.
            for (int y = UPPER + 1; y < ROOF; y++)
                set(x, y, BLOCK_Z + 11, y == UPPER + 1 ? class_2246.field_10075 : ModBlocks.CREAM_PLASTER);
        }
        // The x 4 partition runs full height from z 13 to 16.
        for (int z = BLOCK_Z + 11; z <= BACK_Z - 3; z++) {
            for (int y = UPPER + 1; y < ROOF; y++)
                set(ENTRY_X + 1, y, z, y == UPPER + 1 ? class_2246.field_10075 : ModBlocks.CREAM_PLASTER);
        }
        // At z 17..18 the x 4 partition starts at y UPPER + 3 = 9, leaving a two-high gap at y
        // 7..8 into the nook behind the tiled wall.
        for (int z = BACK_Z - 2; z < BACK_Z; z++) {
            for (int y = UPPER + 3; y < ROOF; y++)
                set(ENTRY_X + 1, y, z, ModBlocks.CREAM_PLASTER);
        }
        // The x 8 partition at z 16..18 closes the nook's other side.
        for (int z = BACK_Z - 3; z < BACK_Z; z++) {
            for (int y = UPPER + 1; y < ROOF; y++)
                set(8, y, z, y == UPPER + 1 ? class_2246.field_10075 : ModBlocks.CREAM_PLASTER);
        }
        // Tiled wall behind the upstairs kitchen.
        for (int x = ENTRY_X + 2; x <= 8; x++) {
            // The tiles run y 7..9 along z 16 over x 5..8, with plaster above them up to the roof.
            for (int y = UPPER + 1; y <= UPPER + 3; ++y)
                set(x, y, BACK_Z - 3, ModBlocks.CHECKER_TILES);
            for (int y = UPPER + 4; y < ROOF; ++y)
                set(x, y, BACK_Z - 3, ModBlocks.CREAM_PLASTER);
        }
        // These are blueprint coordinates again: blueprint y UPPER is local UPPER + 1, the
        // upstairs floor, so the door sits in the z 13 partition at x 2.
        blueprint.door(ox + ENTRY_X - 1, UPPER, oz + BLOCK_Z + 11, class_2246.field_10403,
                class_2350.field_11035, false);          // the staff room door
        // The sign hangs one row out from that door at z 12, on the hall side, at local y UPPER +
        // 3 = 9.
        blueprint.signboard(ox + ENTRY_X - 1, UPPER + 2, oz + BLOCK_Z + 11 - 1,
                class_2350.field_11043, SignboardBlock.Design.STAFF_ONLY);
    }

    // ==== ground floor =====================================================================

    private void groundFloor() {
        // The entrance: two blocks opened in the front wall.
        int stoopZ = BLOCK_Z;
        // Opens x 3..4 of the front wall for y 1..3 and lays the floor block in the doorway and in
        // the square in front of it.
        for (int x = ENTRY_X; x <= ENTRY_X + 1; x++) {
            for (int y = 1; y <= 3; ++y) set(x, y, stoopZ, class_2246.field_10124);
            set(x, 0, stoopZ - 1, class_2246.field_10093);
            set(x, 0, stoopZ, class_2246.field_10093);
        }
        // The facade around the door: plants, menu board, sconces and the wall sign.
        facing(ENTRY_X - 2, 1, stoopZ - 1, ModBlocks.POTTED_PLANT, class_2350.field_11043);
        // The menu board, planter and sconce hang on the outer face, z 1, of the brick pier at x
        // 2.
        facing(ENTRY_X - 1, 1, stoopZ - 1, ModBlocks.MENU_BOARD, class_2350.field_11043);
        facing(ENTRY_X - 1, 3, stoopZ - 1, ModBlocks.HANGING_PLANTER, class_2350.field_11043);
        facing(ENTRY_X - 1, 4, stoopZ - 1, ModBlocks.WALL_SCONCE, class_2350.field_11043);
        // In blueprint coordinates this is local (4, 4, 1), above the doorway.
        blueprint.signboard(ox + ENTRY_X + 1, 3, oz + stoopZ - 1, class_2350.field_11043,
                SignboardBlock.Design.ANTEIKU_WALL);
        facing(ENTRY_X + 2, 4, stoopZ - 1, ModBlocks.WALL_SCONCE, class_2350.field_11043);
        facing(ENTRY_X + 2, 1, stoopZ - 1, ModBlocks.POTTED_PLANT, class_2350.field_11043);
        // Also in blueprint coordinates: local (6, 1, 1), in front of the wall beside the
        // shutters.
        blueprint.anteikuLantern(ox + BLOCK_X + 3, 0, oz + stoopZ - 1, class_2350.field_11043);
        // The rest of the front: shutters with an awning above.
        for (int x = ENTRY_X + 4; x <= ENTRY_X + 13; x++) {
            // Shutters replace the front wall at z 2 over x 7..16 and y 1..3, and each column's
            // awning goes one row out at z 1.
            for (int y = 1; y <= 3; y++)
                facing(x, y, stoopZ, ModBlocks.SHUTTER, class_2350.field_11043);
            facing(x, 4, stoopZ - 1, ModBlocks.TERRACOTTA_AWNING, class_2350.field_11043);
        }
        facing(ENTRY_X, 5, stoopZ + 1, ModBlocks.SPOT_LIGHT, class_2350.field_11043);
        ward(6, 1, stoopZ + 2, ModBlocks.UMBRELLA_STAND, class_2350.field_11034, true, false);

        // Two counters with coffee gear.
        int y = 1;
        // z steps by 2, so counters fill x 10..14 on z 10 and z 12, and z 11 stays open as the
        // aisle where people() puts Nishiki.
        for (int x = 10; x <= 14; ++x)
            for (int z = 10; z <= 12; z += 2) set(x, y, z, ModBlocks.CAFE_COUNTER);
        facing(10, y + 1, 10, ModBlocks.COFFEE_JARS, class_2350.field_11043);
        facing(12, y + 1, 10, ModBlocks.COFFEE_JARS, class_2350.field_11043);
        facing(14, y + 1, 10, ModBlocks.COFFEE_CUP, class_2350.field_11043);
        facing(10, y + 1, 12, ModBlocks.COFFEE_GRINDER, class_2350.field_11043);
        facing(11, y + 1, 12, ModBlocks.COFFEE_JARS, class_2350.field_11043);
        // This one goes at y, not y + 1, so it replaces the counter block at (12, 1, 12).
        facing(12, y, 12, class_2246.field_16334, class_2350.field_11043);
        facing(13, y + 1, 12, ModBlocks.CAFE_SINK, class_2350.field_11043);
        facing(14, y + 1, 12, ModBlocks.COFFEE_SIPHON, class_2350.field_11043);
        facing(16, y, 12, ModBlocks.BEAN_SACK, class_2350.field_11039);
        facing(16, y, 13, ModBlocks.BEAN_SACK, class_2350.field_11039);
        facing(BLOCK_X + 4, y, 6, ModBlocks.BEAN_SACK, class_2350.field_11034);
        facing(BLOCK_X + 4, y, 7, ModBlocks.BEAN_SACK, class_2350.field_11034);
        // Upside-down stairs stacked two high along the back wall.
        for (int x : new int[] { 7, 8, 13, 14, 15 }) {
            // These stand at z 18 = BAR_Z + 5, one row inside the back wall at z 19.
            facing(x, y, BAR_Z + 5, class_2246.field_16328, class_2350.field_11036);
            facing(x, y + 1, BAR_Z + 5, class_2246.field_16328, class_2350.field_11036);
        }
        // A small table with two stools.
        facing(10, y, WORKTOP_Z + 1, ModBlocks.SQUARE_TABLE, class_2350.field_11043);
        facing(9, y, WORKTOP_Z + 1, ModBlocks.BAR_STOOL, class_2350.field_11034);
        facing(11, y, WORKTOP_Z + 1, ModBlocks.BAR_STOOL, class_2350.field_11039);
        facing(10, y + 1, WORKTOP_Z + 1, ModBlocks.COFFEE_JARS, class_2350.field_11043);
        facing(16, 3, 6, ModBlocks.WALL_CLOCK, class_2350.field_11039);

        // Ceiling lights.
        facing(9, 5, 6, ModBlocks.PENDANT_LAMP, class_2350.field_11043);
        facing(12, 5, 11, ModBlocks.PENDANT_LAMP, class_2350.field_11043);   // above the counters
        facing(12, 5, WORKTOP_Z + 1, ModBlocks.PENDANT_LAMP, class_2350.field_11043);
        facing(ENTRY_X, 5, WORKTOP_Z, ModBlocks.SPOT_LIGHT, class_2350.field_11043);

    }

    private void cafeFront() {
        // The upper front: a low sill, shop windows between piers, plaster above and an awning.
        int z = FRONT_Z;
        // Runs after shell and groundFloor and overwrites the front wall above the slab; the
        // plaster put at (x, UPPER, 1) makes a ledge in front of the slab for ivyBalcony's
        // planters.
        for (int x = 0; x < WIDTH; ++x) {
            set(x, UPPER, z - 1, ModBlocks.CREAM_PLASTER);
            // Piers at x 0, 1, 7, 12 and 17 stay plaster for y 8..9, and every other column gets a
            // shop window there.
            boolean pier = x == 0 || x == 1 || x == BLOCK_X + 4 || x == ENTRY_X + 9 || x == WIDTH - 1;
            if (x == 0 || x == WIDTH - 1)                             // plaster at the corners
                set(x, UPPER + 1, z, ModBlocks.CREAM_PLASTER);
            else
                set(x, UPPER + 1, z, class_2246.field_10075);
            for (int y = UPPER + 2; y <= UPPER + 3; ++y)
                if (pier) set(x, y, z, ModBlocks.CREAM_PLASTER);
                else facing(x, y, z, ModBlocks.SHOP_WINDOW, class_2350.field_11043);
            set(x, UPPER + 4, z, ModBlocks.CREAM_PLASTER);
            set(x, UPPER + 5, z, ModBlocks.CREAM_PLASTER);
            // The awning spans x 1..16 at y 10, one row out at z 1, leaving both corner columns
            // bare.
            if (x >= 1 && x <= WIDTH - 2)
                facing(x, UPPER + 4, z - 1, ModBlocks.TERRACOTTA_AWNING, class_2350.field_11043);
        }
    }

    /**
     * Runs after cafeFront, so its planters at y 7, z 1 stand on the plaster ledge cafeFront laid
     * at y 6; the vine state has one face property set, and the two leaf states have their
     * persistent flag set, so they do not decay away from logs.
     */
    private void ivyBalcony() {
        // Planters along the front ledge with vines hanging below and leaves on top.
        class_2680 ivy = class_2246.field_10597.method_9564().method_11657(class_2541.field_11699, true),
                azalea = class_2246.field_28673.method_9564().method_11657(class_2397.field_11200, true),
                camellia = class_2246.field_28674.method_9564().method_11657(class_2397.field_11200, true);
        set(0, UPPER + 1, FRONT_Z - 1, ModBlocks.CREAM_PLASTER);
        set(WIDTH - 1, UPPER + 1, FRONT_Z - 1, ModBlocks.CREAM_PLASTER);
        // x 1..16 get planters with ivy one row further out at z 0, and every fourth column from x
        // 2 gets a second ivy block at y 6 below it.
        for (int x = 1; x < WIDTH - 1; ++x) {
            facing(x, UPPER + 1, FRONT_Z - 1, ModBlocks.HEDGE_PLANTER, class_2350.field_11043);
            set(x, UPPER + 1, FRONT_Z - 2, ivy);
            if (x == 2 || x == 6 || x == 10 || x == 14)
                set(x, UPPER, FRONT_Z - 2, ivy);
        }
        // Leaves top five planters, and even x takes the first state: x 2, 12 and 16 get camellia,
        // x 1 and 7 azalea.
        for (int x : new int[] { 1, 2, BLOCK_X + 4, ENTRY_X + 9, WIDTH - 2 })
            set(x, UPPER + 2, FRONT_Z - 1, x % 2 == 0 ? camellia : azalea);
    }

    private void sideAndRearFacades() {
        // Upper-floor windows on the x=0 side.
        for (int wz : new int[] { BLOCK_Z + 3, BLOCK_Z + 9, BLOCK_Z + 14 })
            for (int y = UPPER + 2; y <= UPPER + 3; ++y)
                facing(0, y, wz, ModBlocks.TOKYO_WINDOW, class_2350.field_11039);

        // Windows on the x=17 side, upstairs and on the ground floor.
        for (int wz : new int[] { BLOCK_Z + 3, BLOCK_Z + 4, BLOCK_Z + 14 })
            for (int y = UPPER + 2; y <= UPPER + 3; ++y)
                facing(WIDTH - 1, y, wz, ModBlocks.TOKYO_WINDOW, class_2350.field_11034);
        // These are the only ground-floor side windows, at z 7..8, y 2..3, on the x 17 side.
        for (int wz : new int[] { 7, 8 })
            for (int y = 2; y <= 3; ++y)
                facing(WIDTH - 1, y, wz, ModBlocks.TOKYO_WINDOW, class_2350.field_11034);

        // Full-height columns near the back corners.
        for (int y = 1; y < ROOF; ++y) {
            set(0, y, BACK_Z - 1, class_2246.field_28899);
            set(WIDTH - 1, y, BACK_Z - 1, class_2246.field_28899);
        }
        // x = WIDTH is 18, one column outside the east wall, so the unit hangs on the outside at y
        // 8, z 13.
        facing(WIDTH, UPPER + 2, BLOCK_Z + 11, ModBlocks.AC_UNIT, class_2350.field_11034);

        // The rear: upper-floor windows and two sconces.
        for (int wx : new int[] { ENTRY_X - 1, ENTRY_X, ENTRY_X + 3, ENTRY_X + 4, BLOCK_X + 9, BLOCK_X + 10 })
            for (int y = UPPER + 2; y <= UPPER + 3; ++y)
                facing(wx, y, BACK_Z, ModBlocks.TOKYO_WINDOW, class_2350.field_11035);
        // The sconces hang at z 20, one row behind the back wall, at y 10.
        facing(5, UPPER + 4, BACK_Z + 1, ModBlocks.WALL_SCONCE, class_2350.field_11035);
        facing(14, UPPER + 4, BACK_Z + 1, ModBlocks.WALL_SCONCE, class_2350.field_11035);

    }

    private void roof() {
        // Flat plaster roof with a slab parapet on all four sides and two AC units on top.
        for (int x = 0; x < WIDTH; ++x)
            for (int wz = FRONT_Z; wz <= BACK_Z; ++wz) {
                // The roof surface covers the whole footprint at local y 12, and only edge cells
                // get a slab.
                boolean edge = x == 0 || x == WIDTH - 1 || wz == FRONT_Z || wz == BACK_Z;
                set(x, ROOF, wz, ModBlocks.CREAM_PLASTER);
                // slab() takes blueprint coordinates, so blueprint y ROOF is local 13: the parapet
                // rises one row above the roof surface around its rim.
                if (edge) blueprint.slab(ox + x, ROOF, oz + wz, class_2246.field_10136, false);
            }
        // The roof AC units stand on the surface at local y 13, z 17.
        facing(ENTRY_X + 1, ROOF + 1, BACK_Z - 2, ModBlocks.AC_UNIT, class_2350.field_11035);
        facing(ENTRY_X + 10, ROOF + 1, BACK_Z - 2, ModBlocks.AC_UNIT, class_2350.field_11035);
    }

    // ==== stairs, second floor ============================================================

    private void stairs() {
        // A straight two-wide flight up to the second floor, filled underneath, with headroom
        // cleared through the slab.
        for (int i = 0; i < 6; ++i) {
            // Step i sits at z 4 + i and y 1 + i, so the flight climbs from (z 4, y 1) to (z 9, y
            // 6), its last step level with the slab.
            int wz = BLOCK_Z + 2 + i;
            int y = 1 + i;
            for (int x = ENTRY_X; x <= ENTRY_X + 1; ++x) {
                stairs(x, y, wz, class_2246.field_10616, class_2350.field_11035, false);
                // The space under each step is filled so the flight is solid beneath; step 0 at y
                // 1 has nothing to fill.
                for (int under = 1; under < y; ++under)
                    set(x, under, wz, class_2246.field_10075);
                // Steps 0..4 clear y 6..10 above them, cutting the stairwell through the slab,
                // while the last step at y 6 sits in the slab row itself and serves as the
                // landing.
                if (i < 5)
                    for (int yy = UPPER; yy <= UPPER + 4; ++yy)   // keep the flight's headroom clear
                        set(x, yy, wz, class_2246.field_10124);
            }
        }
        // Rails around the stairwell on the second floor.
        int y = UPPER + 1;
        // Rails stand at y 7 along both sides of the opening, x 2 and x 5 over z 4..8, and across
        // its front at z 3, leaving the top of the flight at z 9 open.
        for (int wz = BLOCK_Z + 2; wz <= BLOCK_Z + 6; ++wz) {
            set(ENTRY_X - 1, y, wz, class_2246.field_10132);
            set(ENTRY_X + 2, y, wz, class_2246.field_10132);
        }
        set(ENTRY_X, y, BLOCK_Z + 1, class_2246.field_10132);
        set(ENTRY_X + 1, y, BLOCK_Z + 1, class_2246.field_10132);
        // The mat lies at z 10, one row past the top step at z 9.
        facing(ENTRY_X, y, 10, ModBlocks.WELCOME_MAT, class_2350.field_11035);
        // Hanging at local y 5, just under the slab, beside the foot of the flight at z 3.
        lantern(ENTRY_X + 1, UPPER - 1, BLOCK_Z + 1, true);
    }

    /** The cafe's second floor: register, bar, back kitchen and dining tables. */
    private void cafeUpperHall() {
        // The literal 7 is UPPER + 1, the floor row above the slab, and every upstairs placement
        // in this method uses it.
        int y = 7;
        set(1, y, 10, ModBlocks.CAFE_COUNTER);                 // counter + register
        set(1, y, 11, ModBlocks.CAFE_COUNTER);
        facing(1, y + 1, 11, ModBlocks.CASH_REGISTER, class_2350.field_11034);
        facing(1, y, 7, ModBlocks.COAT_STAND, class_2350.field_11034);
        // The bar top: coffee gear on top, stools in front.
        for (int x = 5; x <= 10; ++x)
            set(x, y, 13, ModBlocks.CAFE_COUNTER);
        facing(5, y + 1, 13, ModBlocks.COFFEE_JARS, class_2350.field_11043);
        facing(6, y + 1, 13, ModBlocks.COFFEE_JARS, class_2350.field_11043);
        facing(7, y + 1, 13, ModBlocks.COFFEE_JARS, class_2350.field_11043);
        facing(8, y + 1, 13, ModBlocks.COFFEE_JARS, class_2350.field_11043);
        facing(9, y + 1, 13, ModBlocks.COFFEE_SIPHON, class_2350.field_11043);
        facing(10, y + 1, 13, ModBlocks.COFFEE_CUP, class_2350.field_11043);
        // Stools stand at z 12 on the customer side of the bar at z 13, and people() seats a
        // customer on the one at x 8.
        for (int x : new int[] { 6, 8, 10 })
            facing(x, y, 12, ModBlocks.BAR_STOOL, class_2350.field_11035);

        // The kitchen behind the bar, with a lattice screen beside it.
        for (int x = 5; x <= 8; ++x) set(x, y, 15, ModBlocks.CAFE_COUNTER);
        facing(5, y + 1, 15, ModBlocks.COFFEE_GRINDER, class_2350.field_11043);
        facing(6, y + 1, 15, ModBlocks.COFFEE_SIPHON, class_2350.field_11043);
        facing(7, y + 1, 15, ModBlocks.CAFE_SINK, class_2350.field_11043);
        facing(8, y + 1, 15, ModBlocks.COFFEE_JARS, class_2350.field_11043);
        facing(5, y + 3, 15, ModBlocks.WALL_CABINET, class_2350.field_11043);
        facing(6, y + 3, 15, ModBlocks.WALL_CABINET, class_2350.field_11043);
        facing(7, y + 3, 15, ModBlocks.WALL_CABINET, class_2350.field_11043);
        facing(8, y + 3, 15, ModBlocks.RANGE_HOOD, class_2350.field_11043);
        // The lattice screen stands on a wood base at z 16 and runs y 8..10 over x 9..12, next to
        // the tiled wall that ends at x 8.
        for (int x = 9; x <= 12; ++x) {
            set(x, y, 16, class_2246.field_10075);
            facing(x, y + 1, 16, ModBlocks.LATTICE_SCREEN, class_2350.field_11043);
            facing(x, y + 2, 16, ModBlocks.LATTICE_SCREEN, class_2350.field_11043);
            facing(x, y + 3, 16, ModBlocks.LATTICE_SCREEN, class_2350.field_11043);
        }
        // Dining: three round tables.
        roundTable(8, y, 5, true);
        // Stools land at x 13 and 15, and a drinking customer is spawned on the one at x 15.
        roundTable(14, y, 5, false);
        // The extra stool at (12, 8) below gives this table three seats.
        roundTable(12, y, 9, true);
        facing(12, y, 8, ModBlocks.BAR_STOOL, class_2350.field_11035);
        // A low screen runs at z 14 over x 15..16, one screen block on a wood base.
        for (int x = 15; x <= 16; ++x) {
            set(x, y, 14, class_2246.field_10075);
            facing(x, y + 1, 14, ModBlocks.LATTICE_SCREEN, class_2350.field_11043);
        }
        // Square tables with chairs.
        facing(16, y, 12, ModBlocks.SQUARE_TABLE, class_2350.field_11039);
        facing(16, y + 1, 12, ModBlocks.COFFEE_CUP, class_2350.field_11039);
        // people() seats the reading customer on this chair at (16, 11).
        facing(16, y, 11, ModBlocks.GREEN_CHAIR, class_2350.field_11035);
        facing(16, y, 13, ModBlocks.GREEN_CHAIR, class_2350.field_11043);
        facing(15, y, 17, ModBlocks.SQUARE_TABLE, class_2350.field_11043);
        facing(15, y + 1, 17, ModBlocks.COFFEE_CUP, class_2350.field_11043);
        // The patron spawn in people() is at (14, 17), on this chair.
        facing(14, y, 17, ModBlocks.GREEN_CHAIR, class_2350.field_11034);
        facing(16, y, 17, ModBlocks.GREEN_CHAIR, class_2350.field_11039);
        facing(10, y, 18, ModBlocks.SQUARE_TABLE, class_2350.field_11043);
        facing(11, y, 18, ModBlocks.GREEN_CHAIR, class_2350.field_11039);   // chair east of the table
        // Wall decoration.
        facing(16, y + 2, 8, ModBlocks.FRAMED_PICTURE, class_2350.field_11039);
        facing(16, y + 2, 12, ModBlocks.FRAMED_PICTURE, class_2350.field_11039);
        facing(10, y + 2, 18, ModBlocks.FRAMED_PICTURE, class_2350.field_11043);
        facing(15, y + 2, 18, ModBlocks.FRAMED_PICTURE, class_2350.field_11043);
        facing(1, y + 3, 8, ModBlocks.WALL_CLOCK, class_2350.field_11034);
        facing(16, y + 3, 7, ModBlocks.WALL_SCONCE, class_2350.field_11039);
        facing(16, y + 3, 13, ModBlocks.WALL_SCONCE, class_2350.field_11039);
        facing(16, y, 3, ModBlocks.POTTED_PLANT, class_2350.field_11039);
        facing(16, y, 9, ModBlocks.POTTED_PLANT, class_2350.field_11039);
        facing(1, y, 3, ModBlocks.POTTED_PLANT, class_2350.field_11034);
        // Ceiling: a fan, pendants over the bar and tables, spot lights.
        facing(10, 11, 8, ModBlocks.CEILING_FAN, class_2350.field_11043);
        for (int x : new int[] { 6, 8, 10 })
            facing(x, 11, 13, ModBlocks.PENDANT_LAMP, class_2350.field_11043);   // above the bar
        facing(8, 11, 5, ModBlocks.PENDANT_LAMP, class_2350.field_11043);
        facing(14, 11, 5, ModBlocks.PENDANT_LAMP, class_2350.field_11043);
        facing(12, 11, 9, ModBlocks.PENDANT_LAMP, class_2350.field_11043);
        facing(16, 11, 12, ModBlocks.PENDANT_LAMP, class_2350.field_11043);
        facing(15, 11, 17, ModBlocks.PENDANT_LAMP, class_2350.field_11043);
        facing(10, 11, 18, ModBlocks.PENDANT_LAMP, class_2350.field_11043);
        facing(1, 11, 5, ModBlocks.SPOT_LIGHT, class_2350.field_11043);
        // The spot lights go at x 4, 9 and 14 on z 3, the first row inside the front wall.
        for (int x : new int[] { BLOCK_X + 1, BLOCK_X + 6, BLOCK_X + 11 })   // along the front wall
            facing(x, 11, BLOCK_Z + 1, ModBlocks.SPOT_LIGHT, class_2350.field_11043);
        facing(3, 11, 10, ModBlocks.SPOT_LIGHT, class_2350.field_11043);
        facing(7, 11, 9, ModBlocks.SPOT_LIGHT, class_2350.field_11043);
        facing(7, 11, 14, ModBlocks.SPOT_LIGHT, class_2350.field_11043);
        facing(13, 11, 14, ModBlocks.SPOT_LIGHT, class_2350.field_11043);
    }

    /** The staff room behind the upstairs partition: a tea table and a small counter. */
    private void staffRoom() {
        // The literal 7 is again the upstairs floor row; the room lies inside the partitions at z
        // 13 and x 4, over x 1..3.
        int y = 7;
        set(1, y, 17, class_2246.field_10504);
        set(1, y + 1, 17, class_2246.field_10504);
        set(1, y, 18, class_2246.field_10504);
        set(1, y + 1, 18, class_2246.field_10504);
        facing(2, y, 16, ModBlocks.SQUARE_TABLE, class_2350.field_11043);
        ward(2, y + 1, 16, ModBlocks.TEA_SET, class_2350.field_11035, true, true);
        facing(3, y, 16, ModBlocks.GREEN_CHAIR, class_2350.field_11039);
        facing(2, 11, 16, ModBlocks.PENDANT_LAMP, class_2350.field_11043);
        // This counter at x 5..7 stands in the nook closed by the tiled wall at z 16 and the x 8
        // partition, reached from the room through the low gap in the x 4 partition at z 17..18.
        for (int x = 5; x <= 7; ++x)
            set(x, y, 18, ModBlocks.CAFE_COUNTER);                  // counter along the back wall
        facing(5, y + 1, 18, ModBlocks.COFFEE_JARS, class_2350.field_11043);
        facing(6, y + 1, 18, ModBlocks.COFFEE_JARS, class_2350.field_11043);
        facing(7, y + 1, 18, ModBlocks.COFFEE_CUP, class_2350.field_11043);
        facing(5, y + 2, 18, ModBlocks.WALL_CABINET, class_2350.field_11043);
        facing(6, 11, 17, ModBlocks.SPOT_LIGHT, class_2350.field_11043);

    }

    // ==== furniture =======================================================================

    /** A round table with an optional cup and a stool on each side along X. */
    private void roundTable(int x, int y, int z, boolean withCup) {
        facing(x, y, z, ModBlocks.CAFE_TABLE, class_2350.field_11043);
        if (withCup)
            facing(x, y + 1, z, ModBlocks.COFFEE_CUP, class_2350.field_11039);
        // Stools face the table from both sides along X, so callers must keep x - 1 and x + 1
        // free.
        facing(x - 1, y, z, ModBlocks.BAR_STOOL, class_2350.field_11034);
        facing(x + 1, y, z, ModBlocks.BAR_STOOL, class_2350.field_11039);
    }

    // ==== figures ==========================================================================

    private void people() {
        // Yaw follows Minecraft's convention, 0 facing +Z, 90 facing -X, 180 facing -Z and 270
        // facing +X, so each seated figure looks at its table or counter.
        int y = 7;
        // This is local (7, 7, 14), between the bar at z 13 and the worktop at z 15, and yaw 180
        // turns him toward the bar.
        spawn(ENTRY_X + 4, y, BAR_Z + 1, 180.0f, Residents.yoshimura());   // behind the upstairs bar
        // Touka stands at (6, 7, 9), and 7 goes to setLair together with her spawn block.
        spawn(ENTRY_X + 3, y, BAR_Z - 4, 0.0f, staffSpawner(AnteikuStaff.TOUKA, 7));
        // Nishiki stands at (12, 1, 11) on the ground floor, in the aisle between the counters at
        // z 10 and 12, facing the one at z 10.
        spawn(BLOCK_X + 9, 1, BAR_Z - 2, 180.0f, staffSpawner(AnteikuStaff.NISHIKI, 5));
        // Seated customers.
        spawn(ENTRY_X + 4, y, FRONT_Z + 3, 270.0f, orderingCustomer(true, ""));
        // Each seated spawn sits on a seat placed earlier: (15, 7, 5) is the outer stool of the
        // round table at x 14, and yaw 90 turns the customer toward it.
        spawn(ENTRY_X + 12, y, FRONT_Z + 3, 90.0f, drinkingCustomer(false, ""));
        // (8, 7, 12) is a bar stool in front of the bar at z 13, hence yaw 0.
        spawn(ENTRY_X + 5, y, BAR_Z - 1, 0.0f, drinkingCustomer(false, "m_suit_0"));
        // (16, 7, 11) is the green chair at z 11 beside the square table at z 12.
        spawn(ENTRY_X + 13, y, BAR_Z - 2, 0.0f, readingCustomer(true, ""));
        // (14, 7, 17) is the chair at x 14 beside the table at x 15, and yaw 270 faces it.
        spawn(ENTRY_X + 11, y, BACK_Z - 2, 270.0f, Residents.patron(false, ""));
    }

    /**
     * Returns a spawner that makes a ghoul, turns it to the spawn yaw, makes it the given staff
     * member, ties it to its spawn block with the given number, then adds it to the level.
     */
    private static Residents.Spawner staffSpawner(AnteikuStaff staff, int lair) {
        return (level, x, y, z, yaw) -> {
            // Creation may return null, and then the spawner returns without spawning anything.
            GhoulEntity g = ModEntities.GHOUL.method_5883(level.method_8410());
            if (g == null) return;
            class_2338 bee = class_2338.method_49637(x, y, z);
            g.method_5808(x, y, z, yaw, 0.0f);
            // Head and body yaw are set along with the entity's own yaw, so all three match the
            // spawn yaw.
            g.method_5847(yaw); g.method_5636(yaw);
            g.becomeStaff(staff, true);
            // The spawn block and the number go to setLair: 7 for Touka and 5 for Nishiki, as
            // passed in from people().
            g.setLair(bee, lair);
            // The ghoul is added to the level only by this last call, once it is fully set up.
            level.method_30771(g);
        };
    }

    /** A citizen seated at the spawn position who starts ordering coffee. */
    private static Residents.Spawner orderingCustomer(boolean female, String outfit) {
        // This runs the same steps as readingCustomer and drinkingCustomer and differs only in the
        // final call, which picks the starting activity.
        return (level, x, y, z, yaw) -> {
            CitizenEntity customer = ModEntities.CITIZEN.method_5883(level.method_8410());
            if (customer == null) return;
            class_2338 stool = class_2338.method_49637(x, y, z);
            customer.method_5808(x, y, z, yaw, 0.0f);
            customer.method_5847(yaw);
            customer.method_5636(yaw);
            // Spawn finalization uses the local difficulty at the stool; setLook runs after it, so
            // its look is the one that stays.
            customer.method_5943(level, level.method_8404(stool),
                    class_3730.field_16474, null);
            customer.setLook(CitizenLooks.of(female, outfit, customer.method_59922()));
            // Home is the stool, with 8 as setHome's second argument.
            customer.setHome(stool, 8);
            customer.method_5971();
            // The customer is seated before the order starts, so ordering begins with the customer
            // already on the stool.
            SeatEntity.seatNew(level, stool, customer);
            customer.startCoffeeOrder();
        };
    }

    /**
     * Like orderingCustomer, but the customer starts out reading.
     */
    private static Residents.Spawner readingCustomer(boolean female, String outfit) {
        return (level, x, y, z, yaw) -> {
            CitizenEntity customer = ModEntities.CITIZEN.method_5883(level.method_8410());
            if (customer == null) return;
            class_2338 stool = class_2338.method_49637(x, y, z);
            customer.method_5808(x, y, z, yaw, 0.0f);
            customer.method_5847(yaw);
            customer.method_5636(yaw);
            customer.method_5943(level, level.method_8404(stool),
                    class_3730.field_16474, null);
            customer.setLook(CitizenLooks.of(female, outfit, customer.method_59922()));
            customer.setHome(stool, 8);
            customer.method_5971();
            SeatEntity.seatNew(level, stool, customer);
            customer.initReadingAtSpawn();
        };
    }

    /**
     * Like orderingCustomer, but the customer starts out drinking.
     */
    private static Residents.Spawner drinkingCustomer(boolean female, String outfit) {
        return (level, x, y, z, yaw) -> {
            CitizenEntity customer = ModEntities.CITIZEN.method_5883(level.method_8410());
            if (customer == null) return;
            class_2338 stool = class_2338.method_49637(x, y, z);
            customer.method_5808(x, y, z, yaw, 0.0f);
            customer.method_5847(yaw);
            customer.method_5636(yaw);
            customer.method_5943(level, level.method_8404(stool),
                    class_3730.field_16474, null);
            customer.setLook(CitizenLooks.of(female, outfit, customer.method_59922()));
            customer.setHome(stool, 8);
            customer.method_5971();
            SeatEntity.seatNew(level, stool, customer);
            customer.initDrinkingAtSpawn();
        };
    }

    // ==== primitives =======================================================================

    private void set(int x, int y, int z, class_2248 block) {
        // Every building primitive adds ox and oz and lowers y by one, so the ground floor at
        // local y 0 is blueprint y -1, the level grounds() paves; with offset (3, 2), local (5, 1,
        // 3) becomes blueprint (8, 0, 5).
        blueprint.set(ox + x, y - 1, oz + z, block);
    }

    /**
     * This block-state overload carries the ivy and leaves with their properties already set.
     */
    private void set(int x, int y, int z, class_2680 state) {
        blueprint.set(ox + x, y - 1, oz + z, state);
    }

    private void facing(int x, int y, int z, class_2248 block, class_2350 facing) {
        blueprint.facing(ox + x, y - 1, oz + z, block, facing);
    }

    private void stairs(int x, int y, int z, class_2248 block, class_2350 facing, boolean top) {
        blueprint.stairs(ox + x, y - 1, oz + z, block, facing, top);
    }

    private void lantern(int x, int y, int z, boolean hanging) {
        blueprint.lantern(ox + x, y - 1, oz + z, hanging);
    }

    /**
     * Spawn points shift the same way, so local y 7 upstairs is blueprint y 6.
     */
    private void spawn(int x, int y, int z, float yaw, Residents.Spawner spawner) {
        blueprint.spawn(ox + x, y - 1, oz + z, yaw, spawner);
    }

    /** Places a ward block with its open and lit flags. */
    private void ward(int x, int y, int z, class_2248 block, class_2350 facing, boolean open, boolean lamp) {
        blueprint.ward(ox + x, y - 1, oz + z, block, facing, open, lamp);
    }

    // ==== discovery ==========================================================================

    /**
     * Finds where the Anteiku stands: a living Yoshimura within 3000 blocks, else the nearest
     * Anteiku structure, else a point in the district corner, else the world spawn.
     */
    public static class_2338 findAnteiku(class_3218 level, class_2338 near) {
        // The first living Yoshimura the query returns wins, searched within 3000 blocks across
        // and 256 up and down from near; the results are not sorted by distance.
        for (YoshimuraEntity anchor : level.method_8390(YoshimuraEntity.class,
                new class_238(near).method_1009(3000, 256, 3000), e -> e.method_5805()))
            return anchor.method_24515();
        // Looks the cafe structure up by its key in the structure registry, and gets an empty
        // result when the key is not registered.
        Optional<class_6880.class_6883<class_3195>> holder =
                level.method_30349().method_30530(class_7924.field_41246).method_40264(TownStructures.ANTEIKU);
        if (holder.isPresent()) {
            // The chunk generator searches outward from near with a radius argument of 100 and the
            // skip flag false, and returns null when it finds nothing.
            var found = level.method_14178().method_12129().method_12103(level,
                    class_6885.method_40246(holder.get()), near, 100, false);
            // getFirst is the structure's position, and the rest of the pair is ignored.
            if (found != null) return found.getFirst();
        }
        // When Districts gives no corner for this seed, the world spawn is the fallback.
        int[] corner = Districts.corner(level.method_8412());
        // This point lies 96 blocks in on both axes at y 70: a corner at (1024, -512) gives (1120,
        // 70, -416).
        if (corner != null) return new class_2338(corner[0] + 96, 70, corner[1] + 96);
        return level.method_43126();
    }

    /** A compass named after the cafe that points at {@link #findAnteiku}'s result. */
    public static class_1799 createAnteikuCompass(class_3218 level, class_2338 near) {
        // The lookup runs once, when the compass is made, and the compass keeps that position.
        class_2338 target = findAnteiku(level, near);
        class_1799 compass = new class_1799(class_1802.field_8251);
        // The tracker points at the target in this level's dimension with tracked false, so the
        // target holds even though no lodestone stands there.
        compass.method_57379(class_9334.field_49614,
                new class_9291(Optional.of(class_4208.method_19443(level.method_27983(), target)), false));
        // The string Tr.t returns goes in as literal text with two formatting codes.
        compass.method_57379(class_9334.field_49631, class_2561.method_43470(Tr.t("text.bratavo.anteiku.1"))
                .method_27695(class_124.field_1065, class_124.field_1067));
        // Three lore lines, shown in this order.
        compass.method_57379(class_9334.field_49632, new class_9290(List.of(
                class_2561.method_43470(Tr.t("text.bratavo.anteiku.2")),
                class_2561.method_43470(Tr.t("text.bratavo.anteiku.3")),
                class_2561.method_43470(Tr.t("text.bratavo.anteiku.4")))));
        return compass;
    }
}
