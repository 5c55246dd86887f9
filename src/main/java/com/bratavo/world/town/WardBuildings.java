/*
 * Builds Blueprints for town lots: shops, a convenience store, a ramen shop, a clinic, a shrine,
 * street lots, an alley, a playground, a campus, a park, offices, a coffee bar and a terrace. Each
 * builder takes the random source r, creates a new Blueprint, places blocks with fill, ring, set,
 * facing, clear and similar calls in a fixed order, adds spawn entries built by Residents, and
 * returns the Blueprint. Later calls often write into cells an earlier call already filled, such
 * as doorways cleared out of window runs, ladders set into roof slabs and stairs cut through
 * floors, so the order of steps is part of the layout. The class keeps no state; hood and
 * terraceTree are its only helpers, and it reads loot tables, roof styles and tree and lamp
 * helpers from Buildings.
 */
package com.bratavo.world.town;

import com.bratavo.block.CafeDecorBlock;
import com.bratavo.block.ComputerBlock;
import com.bratavo.block.SignboardBlock;
import com.bratavo.registry.ModBlocks;
import com.bratavo.util.Tr;

import net.minecraft.class_2246;
import net.minecraft.class_2248;
import net.minecraft.class_2350;
import net.minecraft.class_2399;
import net.minecraft.class_2680;
import net.minecraft.class_3709;
import net.minecraft.class_3715;
import net.minecraft.class_3867;
import net.minecraft.class_5172;
import net.minecraft.class_5819;

/**
 * Holds only static builders and keeps nothing between calls; each builder starts from a new
 * Blueprint, and the given r drives every random choice made during that call.
 */
final class WardBuildings {

    //the local shops. one shell, four kinds of business
    private WardBuildings() {}

    //kind of shop. one of 4
    static Blueprint shop(class_5819 r) {
        // Delegates with the draw r.method_43048(4); the two-argument overload reduces whatever
        // kind it gets with floorMod, so either way the result is one of the four layouts.
        return shop(r, r.method_43048(4));
    }

    //kind of shop. 0 convenience, 1 bookstore, 2 bakery, 3 coin laundry
    static Blueprint shop(class_5819 r, int kind) {
        // Coordinates below run from 0 to 11 on x and z, the same as the first two constructor
        // arguments; the other two arguments are passed through as given.
        Blueprint b = new Blueprint(12, 12, -2, 10);
        // floorMod keeps kind in 0..3 for any int, negatives included: 5 becomes 1 and -1 becomes
        // 3. So every switch below sees one of the four cases, and default always means kind 0.
        kind = Math.floorMod(kind, 4);
        // trim is used only for the lintel row over the shop glass; each kind gets its own block,
        // and kind 0 falls to default.
        var trim = switch (kind) {
            case 1 -> class_2246.field_10308;
            case 2 -> class_2246.field_10210;
            case 3 -> class_2246.field_10242;
            default -> class_2246.field_10058;
        };
        // Ground layer at y -1 under the whole lot; the next fill lays a different block along row
        // z 3, just in front of the shop's front wall at z 4.
        b.fill(0, -1, 0, 11, -1, 11, class_2246.field_10038);
        b.fill(1, -1, 3, 10, -1, 3, class_2246.field_10360);
        b.fill(2, 0, 4, 9, 0, 9, class_2246.field_9975);               //raised floor
        // Inner floor x 3..8, z 5..8 overwrites the middle of the raised floor and leaves a
        // one-block border of the first block around it.
        b.fill(3, 0, 5, 8, 0, 8, class_2246.field_10093);
        // Ground-floor walls from y 1 to 4 around x 2..9, z 4..9. The glass, corner posts and
        // doorway below are all cut into this ring, so they have to come after it.
        b.ring(2, 4, 9, 9, 1, 4, class_2246.field_10107);
        // Posts at the four ring corners, x 2 or 9 and z 4 or 9.
        for (int[] c : new int[][]{{2, 4}, {9, 4}, {2, 9}, {9, 9}}) {   //corner posts
            b.fill(c[0], 1, c[1], c[0], 8, c[1], class_2246.field_10244);
        }
        // Front wall z 4: three rows of shop windows at y 1..3 for x 3..8, with the trim block
        // above each column at y 4; x 2 and 9 stay with the corner posts.
        for (int x = 3; x <= 8; x++) {                                  //big glass run
            for (int y = 1; y <= 3; y++) b.facing(x, y, 4, ModBlocks.SHOP_WINDOW, class_2350.field_11043);
            b.set(x, 4, 4, trim);                                       //lintel over the glass
        }
        // Runs after the glass loop, so it empties the window cells at x 5..6, y 1..2 and leaves
        // the window pair at y 3 above the opening.
        b.clear(5, 1, 4, 6, 2, 4);                                      //doorway
        // Kinds 1..3 get one signboard at x 6, set in front of the wall at z 3; kind 0 gets two
        // SHOP_FASCIA blocks at x 5 and 6 instead.
        switch (kind) {                                                 //kind sign over the door
            case 1 -> b.signboard(6, 4, 3, class_2350.field_11043, SignboardBlock.Design.BOOKSTORE);
            case 2 -> b.signboard(6, 4, 3, class_2350.field_11043, SignboardBlock.Design.BAKERY);
            case 3 -> b.signboard(6, 4, 3, class_2350.field_11043, SignboardBlock.Design.LAUNDRY);
            default -> {
                b.facing(5, 4, 3, ModBlocks.SHOP_FASCIA, class_2350.field_11043);
                b.facing(6, 4, 3, ModBlocks.SHOP_FASCIA, class_2350.field_11043);
            }
        }
        // The lower ceiling sits at y 4, the same height as the top of the wall ring. Two of its
        // cells are then replaced by another block at (4,4,6) and (7,4,7).
        b.fill(3, 4, 5, 8, 4, 8, class_2246.field_9975);                //ceiling over the shop floor
        b.set(4, 4, 6, class_2246.field_10174);
        b.set(7, 4, 7, class_2246.field_10174);
        // The upper floor reaches x 1..10 and z 10, one block past the lower walls at the sides
        // and back. The front edge at z 4 gets its overhang from the stair row at z 3 instead.
        b.fill(1, 5, 4, 10, 5, 10, class_2246.field_9975);              //upper floor
        for (int x = 1; x <= 10; x++) {
            b.stairs(x, 5, 3, class_2246.field_28897, class_2350.field_11035, false); //eaves
        }
        // Upper walls y 6..8 on the same footprint as the lower ring; the slat windows and the AC
        // unit are then set on its front and side.
        b.ring(2, 4, 9, 9, 6, 8, ModBlocks.CREAM_PLASTER);              //upper story walls
        // Slat windows at x 3, 4, 7 and 8 on the upper front at y 7; x 5 and 6 stay plain wall.
        for (int x : new int[]{3, 4, 7, 8}) b.facing(x, 7, 4, ModBlocks.SLAT_WINDOW, class_2350.field_11043);
        // x 10 is one block outside the upper ring at x 9, so the unit sits against the outer side
        // wall at y 7, z 7.
        b.facing(10, 7, 7, ModBlocks.AC_UNIT, class_2350.field_11034);  //ac outside
        // Roof at y 9 over x 1..10, z 3..10, then an inner patch x 3..8, z 5..8 of another block
        // laid into it.
        b.fill(1, 9, 3, 10, 9, 10, class_2246.field_28898);             //roof
        b.fill(3, 9, 5, 8, 9, 8, class_2246.field_28896);
        // The coin laundry, kind 3, is the only kind with no NOREN over the doorway.
        if (kind != 3) {
            b.facing(5, 3, 3, ModBlocks.NOREN, class_2350.field_11043);  //shop curtains over the door
            b.facing(6, 3, 3, ModBlocks.NOREN, class_2350.field_11043);
        }
        // Street-side props at z 2, in front of the walk row at z 3: the KANBAN at x 4 and another
        // block beside it at x 3.
        b.facing(4, 0, 2, ModBlocks.KANBAN, class_2350.field_11043);     //the sign standing out front
        b.set(3, 0, 2, class_2246.field_10586);
        // Kind 0 places two extra blocks at x 8 and 9 on z 2; every other kind puts a BICYCLE at x
        // 8 instead.
        if (kind == 0) {
            b.facing(8, 0, 2, class_2246.field_16328, class_2350.field_11036);
            b.set(9, 0, 2, class_2246.field_46283);
        }
        else b.facing(8, 0, 2, ModBlocks.BICYCLE, class_2350.field_11039);
        // The counter, register and poster are shared by all four kinds. The per-kind furniture
        // below never reuses x 7 at y 1, z 5..6; it only puts one item on top of the second
        // counter at (7,2,6).
        b.facing(7, 1, 5, ModBlocks.CAFE_COUNTER, class_2350.field_11039); //back counter, cash register on it
        b.facing(7, 1, 6, ModBlocks.CAFE_COUNTER, class_2350.field_11039);
        b.facing(7, 2, 5, ModBlocks.CASH_REGISTER, class_2350.field_11039);
        // x 8 is behind the counter line at x 7, against the inside of the side wall at x 9.
        b.facing(8, 3, 7, ModBlocks.SHOP_POSTER, class_2350.field_11039);  //poster, faces into the room
        // Each case fills the back row z 8 and the spot at x 3, z 6 differently and adds one item
        // on the counter at (7,2,6).
        switch (kind) {
            case 1 -> {                                                  //a bookstore
                // Four bookshelves at x 3..6 along the back row z 8, placed with home like the
                // other two-flag furniture.
                for (int x = 3; x <= 6; x++) b.home(x, 1, 8, ModBlocks.JP_BOOKSHELF, class_2350.field_11043, false, false);
                b.facing(4, 2, 8, ModBlocks.SHOP_POSTER, class_2350.field_11043);
                b.facing(5, 2, 8, ModBlocks.SHOP_POSTER, class_2350.field_11043);
                b.facing(3, 1, 6, ModBlocks.JP_BOOKSHELF, class_2350.field_11034);
                // The two BOOK_STACK calls differ in their facing and in their first flag, which
                // is true only for the stack at x 3.
                b.ward(3, 1, 7, ModBlocks.BOOK_STACK, class_2350.field_11034, true, false);
                b.ward(6, 1, 7, ModBlocks.BOOK_STACK, class_2350.field_11043, false, false);
                b.home(4, 1, 6, ModBlocks.LOW_SOFA, class_2350.field_11043, false, false);
                b.facing(7, 2, 6, ModBlocks.ANDON_LAMP, class_2350.field_11039);
            }
            case 2 -> {                                                  //a bakery
                b.home(3, 1, 8, ModBlocks.KITCHEN_COUNTER, class_2350.field_11043, false, false);
                b.home(4, 1, 8, ModBlocks.KITCHEN_COUNTER, class_2350.field_11043, false, false);
                // Stove at x 5 with the RANGE_HOOD directly above it at y 2. This shop places the
                // hood with facing, while ramen goes through hood so that OPEN is set.
                b.home(5, 1, 8, ModBlocks.KITCHEN_STOVE, class_2350.field_11043, false, false);
                b.facing(5, 2, 8, ModBlocks.RANGE_HOOD, class_2350.field_11043);
                b.home(6, 1, 8, ModBlocks.FRIDGE, class_2350.field_11043, false, false);
                b.facing(3, 1, 6, ModBlocks.CAFE_TABLE, class_2350.field_11043);
                b.facing(3, 2, 6, ModBlocks.COFFEE_CUP, class_2350.field_11043);
                b.set(7, 2, 6, class_2246.field_10183);
            }
            case 3 -> {                                                  //a coin laundry
                // Four WASHING_MACHINE blocks along the back wall at z 8, x 3..6.
                for (int x = 3; x <= 6; x++) b.home(x, 1, 8, ModBlocks.WASHING_MACHINE, class_2350.field_11043, false, false);
                b.facing(3, 1, 6, ModBlocks.DRYING_RACK, class_2350.field_11034);
                b.facing(4, 1, 5, ModBlocks.STREET_BENCH, class_2350.field_11035);
                b.facing(7, 2, 6, ModBlocks.ANDON_LAMP, class_2350.field_11039);
            }
            default -> {                                                  //a convenience shop
                // Jar shelves stacked two high at x 3..5 on the back row, with the FRIDGE at x 6
                // finishing the row.
                for (int x = 3; x <= 5; x++) {
                    b.facing(x, 1, 8, ModBlocks.JAR_SHELF, class_2350.field_11043);
                    b.facing(x, 2, 8, ModBlocks.JAR_SHELF, class_2350.field_11043);
                }
                b.home(6, 1, 8, ModBlocks.FRIDGE, class_2350.field_11043, false, false);
                b.facing(3, 1, 6, ModBlocks.JAR_SHELF, class_2350.field_11034);
                b.facing(3, 2, 6, ModBlocks.JAR_SHELF, class_2350.field_11034);
                b.facing(7, 2, 6, ModBlocks.COFFEE_JARS, class_2350.field_11039);
            }
        }
        // fk decides the keeper's sex, the outfit list (FEMALE_WORK or MALE_WORK) and which of the
        // two Tr.t names is used, so the three always agree.
        boolean fk = r.method_43056();                                   //the owner, behind the counter
        // Spawns at x 8, z 6, between the counter at x 7 and the wall at x 9. The age is 35 plus
        // r.method_43048(25).
        b.spawn(8, 1, 6, 90.0F, Residents.shopkeeper(new Residents.Spec(fk,
                fk ? Residents.pick(r, Residents.FEMALE_WORK) : Residents.pick(r, Residents.MALE_WORK),
                35 + r.method_43048(25), fk ? Tr.t("text.bratavo.buildings.6") : Tr.t("text.bratavo.buildings.7"))));
        // A separate draw for the customer standing at x 5, z 6 in front of the counter; citizen
        // gets 0 as its last argument here instead of an age drawn from r.
        boolean f = r.method_43056();
        b.spawn(5, 1, 6, 0.0F, Residents.citizen(f,
                Residents.pick(r, f ? Residents.FEMALE_CASUAL : Residents.MALE_CASUAL), 0));
        return b;
    }

    //konbini. one of three chain brands
    static Blueprint konbini(class_5819 r) {
        // Same 12 by 12 lot as shop, with the store walls on x 2..9, z 4..9.
        Blueprint b = new Blueprint(12, 12, -2, 8);
        // Each row is one brand. c[0], c[1] and c[2] are read by the lintel, stripe and pole-top
        // steps below, so every row needs at least three entries.
        class_2248[][] brands = {   //brand colors: lintel, stripe, stripe ends
                {class_2246.field_10421, class_2246.field_10107, class_2246.field_10210},
                {class_2246.field_10011, class_2246.field_10107, class_2246.field_10242},
                {class_2246.field_10210, class_2246.field_10058, class_2246.field_10367}};
        // brand selects the row of brands; the number of rows passed to r.method_43048 is
        // brands.length, so adding a row adds a brand without other changes here.
        int brand = r.method_43048(brands.length);
        class_2248[] c = brands[brand];
        // Three Tr.t names, listed in the same order as the rows of brands.
        String[] brandName = {
            Tr.t("text.bratavo.buildings.8"),
            Tr.t("text.bratavo.buildings.9"),
            Tr.t("text.bratavo.buildings.10")};
        b.fill(0, -1, 0, 11, -1, 11, class_2246.field_10038);
        // Stripes at x 3 and 6 over z 0..2 in front of the store, laid on the ground layer just
        // placed.
        for (int x : new int[]{3, 6}) b.fill(x, -1, 0, x, -1, 2, class_2246.field_10107); //painted parking stripes
        b.fill(1, -1, 3, 10, -1, 3, class_2246.field_10360);
        // Single blocks at the two back corners, x 0 and 11 at z 10, outside the store walls.
        b.set(0, 0, 10, class_2246.field_10503);
        b.set(11, 0, 10, class_2246.field_10503);
        b.fill(2, 0, 4, 9, 0, 9, class_2246.field_9978);
        b.fill(3, 0, 5, 8, 0, 8, ModBlocks.CHECKER_TILES);
        // Walls y 1..4; the brand lintel at y 4 and the windows at y 1..3 then replace their front
        // side on z 4.
        b.ring(2, 4, 9, 9, 1, 4, class_2246.field_10107);
        // Roof slab at y 5 over x 1..10, z 3..10; the stripe loop then rewrites its front row, x
        // 2..9 on z 4, in brand colours.
        b.fill(1, 5, 3, 10, 5, 10, class_2246.field_10136);              //roof
        for (int x = 2; x <= 9; x++) {                                   //brand stripe across the front
            b.set(x, 4, 4, c[0]);
            // The end columns x 2 and 9 take c[2] and x 3..8 take c[1]; for example, x 5 gives
            // c[1] and x 9 gives c[2].
            b.set(x, 5, 4, c[x == 2 || x == 9 ? 2 : 1]);
        }
        // Runs after the stripe loop has written y 4, so the glass at y 1..3 sits under the lintel
        // row. The clear right after opens x 5..6, y 1..2, as in shop.
        for (int x = 3; x <= 8; x++) for (int y = 1; y <= 3; y++) b.facing(x, y, 4, ModBlocks.SHOP_WINDOW, class_2350.field_11043);
        b.clear(5, 1, 4, 6, 2, 4);
        b.facing(5, 4, 3, ModBlocks.KONBINI_SIGN, class_2350.field_11043);     //brand sign in the lintel
        b.facing(6, 4, 3, ModBlocks.KONBINI_SIGN, class_2350.field_11043);
        // Signboard at x 9 in the z 3 row, beside the corner rather than over the door.
        b.signboard(9, 2, 3, class_2350.field_11043, SignboardBlock.Design.BURGER);
        b.fill(3, 4, 5, 8, 4, 8, class_2246.field_9978);                 //ceiling over the sales floor
        // Four cells of the sales-floor ceiling at y 4 are replaced: x 4 and 7 on z 6 and z 8.
        for (int[] l : new int[][]{{4, 6}, {7, 6}, {4, 8}, {7, 8}}) {
            b.set(l[0], 4, l[1], class_2246.field_10174);
        }
        b.facing(4, 4, 5, ModBlocks.SPOT_LIGHT, class_2350.field_11035);
        b.facing(7, 4, 5, ModBlocks.SPOT_LIGHT, class_2350.field_11035);
        b.facing(9, 2, 6, ModBlocks.TOKYO_WINDOW, class_2350.field_11034);
        // Pole at x 10, z 1 for y 0..4, next to the parking stripes; the two brand blocks on top
        // put c[0] at y 5 below c[2] at y 6.
        b.fill(10, 0, 1, 10, 4, 1, ModBlocks.UTILITY_POLE);             //sign pole by the walk
        b.set(10, 5, 1, c[0]);                                         //brand colors on top of the pole
        b.set(10, 6, 1, c[2]);
        for (int x : new int[]{3, 4, 7, 8}) b.facing(x, 3, 3, ModBlocks.SHOP_AWNING, class_2350.field_11043);
        b.facing(1, 3, 6, ModBlocks.AC_UNIT, class_2350.field_11039);
        b.facing(3, 0, 3, ModBlocks.STREET_BIN, class_2350.field_11043);
        // Two blocks at x 3 and 4 on z 5, just inside the front wall, both facing field_11035.
        for (int x = 3; x <= 4; x++) b.facing(x, 1, 5, class_2246.field_16330, class_2350.field_11035);
        for (int x = 4; x <= 6; x++) {
            // For x 4..6, only x 5 satisfies x % 2 == 1, so one loot container with KONBINI_LOOT
            // sits between two plain ones at x 4 and 6. Each of the three is topped with
            // COFFEE_JARS at y 2.
            if (x % 2 == 1) b.loot(x, 1, 7, class_2246.field_16328, class_2350.field_11043, Buildings.KONBINI_LOOT);
            else b.facing(x, 1, 7, class_2246.field_16328, class_2350.field_11043);
            b.facing(x, 2, 7, ModBlocks.COFFEE_JARS, class_2350.field_11043);
        }
        // Fridges along the back wall at x 3..6, z 8, with two more blocks stacked at x 8 to close
        // the row.
        for (int x = 3; x <= 6; x++) b.home(x, 1, 8, ModBlocks.FRIDGE, class_2350.field_11043, false, false);
        b.set(8, 1, 8, class_2246.field_10085);
        b.set(8, 2, 8, class_2246.field_10172);
        // Counter at x 7, z 5..6, as in shop, with the siphon and the register on top at y 2.
        for (int z = 5; z <= 6; z++) b.facing(7, 1, z, ModBlocks.CAFE_COUNTER, class_2350.field_11039);
        b.facing(7, 2, 5, ModBlocks.COFFEE_SIPHON, class_2350.field_11039);
        b.facing(7, 2, 6, ModBlocks.CASH_REGISTER, class_2350.field_11039);
        b.facing(8, 3, 6, ModBlocks.SHOP_POSTER, class_2350.field_11039);     //poster on the side wall
        b.facing(8, 3, 7, ModBlocks.WALL_CABINET, class_2350.field_11039);    //staff cabinet
        // The clerk is always male, from MALE_WORK, aged 19 plus r.method_43048(12), and stands
        // behind the counter at x 8, z 6.
        b.spawn(8, 1, 6, 90.0F, Residents.citizen(false,
                Residents.pick(r, Residents.MALE_WORK), 19 + r.method_43048(12)));
        boolean f = r.method_43056();
        // Customer at x 3, z 6 beside the side shelves, spawned with 180.
        b.spawn(3, 1, 6, 180.0F, Residents.citizen(f,
                Residents.pick(r, f ? Residents.FEMALE_CASUAL : Residents.MALE_CASUAL), 0));
        // A third figure appears only when this draw is true. Its sex comes from a separate draw,
        // f2, which also picks the work outfit list.
        if (r.method_43056()) {                                          //someone poking the shelves
            boolean f2 = r.method_43056();
            b.spawn(4, 1, 8, 0.0F, Residents.citizen(f2,
                    Residents.pick(r, f2 ? Residents.FEMALE_WORK : Residents.MALE_WORK), 0));
        }
        return b;
    }

    //an open range hood over a stove
    static void hood(Blueprint b, int x, int y, int z, class_2350 facing) {
        // Builds the RANGE_HOOD state with CafeDecorBlock.field_11177 set to facing and OPEN set
        // to true, and writes it with set, so OPEN is fixed explicitly here. ramen calls this for
        // both of its stoves.
        b.set(x, y, z, ModBlocks.RANGE_HOOD.method_9564()
            .method_11657(CafeDecorBlock.field_11177, facing).method_11657(CafeDecorBlock.OPEN, true));
    }

    //ramen shop below, a one room apartment above it
    static Blueprint ramen(class_5819 r) {
        Blueprint b = new Blueprint(12, 12, -2, 13);
        // roof supplies both the stairs block and the slab block for the gable, the eaves and the
        // front awning, so all three match.
        Buildings.Roof roof = Buildings.pick(r, Buildings.KAWARA, Buildings.BLACK, Buildings.CERAMIC);
        // wood serves as the kitchen floor, the lower walls and both ceilings; post is used only
        // for the four corner posts.
        class_2248 wood = class_2246.field_9975, post = class_2246.field_10010;
        b.fill(0, -1, 0, 11, -1, 11, class_2246.field_10219);
        // Apron across x 1..10, z 0..3 in front of the shop, laid over the base layer.
        b.fill(1, -1, 0, 10, -1, 3, class_2246.field_10093);         //entry apron
        // Single blocks at (0,0,10), (11,0,10), (1,0,1) and (10,0,1), near the lot corners.
        b.set(0, 0, 10, class_2246.field_10586);
        b.set(11, 0, 10, class_2246.field_33918);
        b.set(1, 0, 1, class_2246.field_33918);
        b.set(10, 0, 1, class_2246.field_33919);
        b.fill(2, 0, 4, 9, 0, 9, wood);                             //kitchen floor
        // Inner floor x 3..8, z 5..8 laid over the wood, leaving a one-block wood border.
        b.fill(3, 0, 5, 8, 0, 8, class_2246.field_10075);
        b.ring(2, 4, 9, 9, 1, 3, wood);                             //kitchen walls
        // Band at y 4 around the walls, the same height as the loft floor laid next.
        b.ring(2, 4, 9, 9, 4, 4, class_2246.field_10075);
        b.fill(3, 4, 5, 8, 4, 8, wood);                             //loft floor
        // Upper walls y 5..7. The corner posts that follow run y 1..7 and replace the lower wall,
        // band and upper wall at the four corners.
        b.ring(2, 4, 9, 9, 5, 7, ModBlocks.CREAM_PLASTER);         //upper walls
        for (int[] c : new int[][]{{2, 4}, {9, 4}, {2, 9}, {9, 9}}) b.fill(c[0], 1, c[1], c[0], 7, c[1], post);
        // Gable roof at y 8 over x 1..10, z 3..10, built from the picked roof's stairs and slab,
        // with CREAM_PLASTER, 2 and 9 as its last arguments.
        b.gableRoof(1, 3, 10, 10, 8, roof.stairs(), roof.slab(), ModBlocks.CREAM_PLASTER, 2, 9);
        // Eave rows at y 7 on z 3 and z 10 face opposite ways, field_11043 at the front and
        // field_11035 at the back, both with the flag set to true.
        for (int x = 1; x <= 10; x++) {                              //wide eaves front and back
            b.stairs(x, 7, 3, roof.stairs(), class_2350.field_11043, true);
            b.stairs(x, 7, 10, roof.stairs(), class_2350.field_11035, true);
        }
        // Band at y 8, the gable's base height, followed by the loft ceiling x 3..8, z 5..8 at the
        // same y.
        b.ring(2, 4, 9, 9, 8, 8, class_2246.field_10075);          //band under the roof
        b.fill(3, 8, 5, 8, 8, 8, wood);                             //loft ceiling
        // Opens x 5..6, y 1..2 in the front wall at z 4; the mat is then set into the opening's
        // lower cell at (5,1,4).
        b.clear(5, 1, 4, 6, 2, 4);
        b.facing(5, 3, 3, ModBlocks.NOREN, class_2350.field_11043);        //shop curtains over the door
        b.facing(6, 3, 3, ModBlocks.NOREN, class_2350.field_11043);
        b.facing(3, 2, 4, ModBlocks.TOKYO_WINDOW, class_2350.field_11043); //paned windows flank the door
        b.facing(8, 2, 4, ModBlocks.TOKYO_WINDOW, class_2350.field_11043);
        // Awning row at y 4 on z 3 across x 2..9, facing field_11035 with the flag false; it sits
        // above the NOREN at y 3 and below the RAMEN_SIGN at y 5.
        for (int x = 2; x <= 9; x++) b.stairs(x, 4, 3, roof.stairs(), class_2350.field_11035, false); //awning over the front
        b.facing(3, 3, 3, ModBlocks.PAPER_LANTERN, class_2350.field_11043);
        b.facing(8, 3, 3, ModBlocks.PAPER_LANTERN, class_2350.field_11043);
        b.facing(8, 0, 2, ModBlocks.KANBAN, class_2350.field_11043);
        b.facing(5, 5, 3, ModBlocks.RAMEN_SIGN, class_2350.field_11043);
        b.facing(6, 5, 3, ModBlocks.RAMEN_SIGN, class_2350.field_11043);
        // Signboard at x 7, y 2, beside the doorway and in front of the wall at z 3.
        b.signboard(7, 2, 3, class_2350.field_11043, SignboardBlock.Design.RAMEN);
        b.facing(3, 6, 4, ModBlocks.SLAT_WINDOW, class_2350.field_11043); //slat windows belong to the loft
        b.facing(4, 6, 4, ModBlocks.SLAT_WINDOW, class_2350.field_11043);
        b.facing(7, 6, 4, ModBlocks.SLAT_WINDOW, class_2350.field_11043);
        b.facing(8, 6, 4, ModBlocks.SLAT_WINDOW, class_2350.field_11043);
        b.set(5, 1, 4, ModBlocks.WELCOME_MAT);
        // Bar counter across x 4..7 at z 6. The register takes x 7 on top, bowls go on x 4 and 6,
        // and stools stand in front at z 5.
        for (int x = 4; x <= 7; x++) b.facing(x, 1, 6, ModBlocks.CAFE_COUNTER, class_2350.field_11043);
        b.facing(7, 2, 6, ModBlocks.CASH_REGISTER, class_2350.field_11043);
        b.home(4, 2, 6, ModBlocks.RAMEN_BOWL, class_2350.field_11043, false, true); //bowls plated along the bar
        b.home(6, 2, 6, ModBlocks.RAMEN_BOWL, class_2350.field_11043, false, true);
        for (int x : new int[]{4, 6}) b.facing(x, 1, 5, ModBlocks.BAR_STOOL, class_2350.field_11043);
        // Back row z 8 from x 3: fridge, stock pot, counter with rice cooker, stove, loot
        // container at x 7, then the ladder column at x 8. The two hoods hang at y 3 over x 4 and
        // 6.
        b.home(3, 1, 8, ModBlocks.FRIDGE, class_2350.field_11043, false, false);
        b.home(4, 1, 8, ModBlocks.STOCK_POT, class_2350.field_11043, false, true); //stock on the back counter
        hood(b, 4, 3, 8, class_2350.field_11043);
        b.home(5, 1, 8, ModBlocks.KITCHEN_COUNTER, class_2350.field_11043, false, false);
        b.home(5, 2, 8, ModBlocks.RICE_COOKER, class_2350.field_11043, false, true);
        b.facing(5, 3, 8, ModBlocks.RAMEN_BOARD, class_2350.field_11043);
        // ALLEY_CRATES go outside the walls, at x 10 on y 0.
        b.ward(10, 0, 8, ModBlocks.ALLEY_CRATES, class_2350.field_11034, false, false);
        b.home(6, 1, 8, ModBlocks.KITCHEN_STOVE, class_2350.field_11043, false, true);
        hood(b, 6, 3, 8, class_2350.field_11043);
        b.loot(7, 1, 8, class_2246.field_16328, class_2350.field_11043, Buildings.KONBINI_LOOT);
        // The ladder at x 8, z 8, from y 1 to 5, replaces the loft-floor cell at (8,4,8) because
        // it runs after that fill. The tatami below stops at x 7, so it does not cover this column
        // again.
        for (int y = 1; y <= 5; y++) b.set(8, y, 8, class_2246.field_9983.method_9564().method_11657(class_2399.field_11253, class_2350.field_11043));
        b.facing(5, 3, 6, ModBlocks.SPOT_LIGHT, class_2350.field_11043); //light over the bar
        // Tatami over x 4..7, z 5..8 at y 4 replaces the wood loft floor there, leaving the wood
        // border at x 3 and 8.
        b.fill(4, 4, 5, 7, 4, 8, ModBlocks.TATAMI_MAT);
        // Loft furniture starts at y 5, one above the y 4 floor.
        b.home(4, 5, 7, ModBlocks.FUTON, class_2350.field_11035, true, false);
        b.loot(5, 5, 8, class_2246.field_10034, class_2350.field_11043, Buildings.KONBINI_LOOT);
        b.home(6, 5, 8, ModBlocks.JP_BOOKSHELF, class_2350.field_11043, false, false);
        b.home(7, 5, 8, ModBlocks.ANDON_LAMP, class_2350.field_11043, false, true);
        b.home(6, 5, 6, ModBlocks.KOTATSU, class_2350.field_11035, false, true);
        b.home(7, 5, 6, ModBlocks.ZABUTON, class_2350.field_11039, false, false);
        b.home(6, 5, 5, ModBlocks.ZABUTON, class_2350.field_11035, false, false);
        b.facing(5, 7, 6, ModBlocks.PENDANT_LAMP, class_2350.field_11043);
        b.facing(10, 5, 6, ModBlocks.AC_UNIT, class_2350.field_11034);
        // The cook behind the bar at (5,1,7) is always male. The outfit is one of two fixed keys,
        // and the age is 38 plus r.method_43048(25).
        b.spawn(5, 1, 7, 180.0F, Residents.citizen(false,
            r.method_43056() ? "m_apron_1" : "m_worker", 38 + r.method_43048(25)));
        boolean f = r.method_43056();
        // A customer at the stool cell (4,1,5); f picks the sex and the work outfit list together.
        b.spawn(4, 1, 5, 0.0F, Residents.customer(f,
            Residents.pick(r, f ? Residents.FEMALE_WORK : Residents.MALE_WORK)));
        return b;
    }

    //clinic. reception up front, rooms upstairs
    static Blueprint clinic(class_5819 r) {
        Blueprint b = new Blueprint(12, 12, -2, 16);
        // wall is the main wall block and also makes both partitions; trim marks the bands at y 4
        // and y 8.
        class_2248 wall = class_2246.field_10107, trim = class_2246.field_10172;
        b.fill(0, -1, 0, 11, -1, 11, class_2246.field_10219);
        // Apron over z 0..2, with stripes at x 3 and 8 on z 0..1 laid on top of it.
        b.fill(1, -1, 0, 10, -1, 2, class_2246.field_10038);          //entry apron
        b.fill(3, -1, 0, 3, -1, 1, class_2246.field_10107);
        b.fill(8, -1, 0, 8, -1, 1, class_2246.field_10107);
        b.set(0, 0, 10, class_2246.field_33918);
        b.set(11, 0, 10, class_2246.field_10128);
        b.set(5, 0, 10, class_2246.field_33918);
        b.set(6, 0, 10, class_2246.field_33919);
        // The clinic's walls start at z 3, one block further forward than in shop and ramen, so
        // its door and front windows sit on z 3.
        b.fill(2, 0, 3, 9, 0, 9, class_2246.field_10056);
        b.fill(3, 0, 4, 8, 0, 8, class_2246.field_9978);
        b.ring(2, 3, 9, 9, 1, 3, wall);
        b.ring(2, 3, 9, 9, 4, 4, trim);
        // The front side of the y 4 trim band gets another block across x 2..9 at z 3, replacing
        // the trim there.
        for (int x = 2; x <= 9; x++) b.set(x, 4, 3, class_2246.field_10242);
        // Ceiling at y 4 over x 3..8, z 4..8; the stair steps later cut through part of it.
        b.fill(3, 4, 4, 8, 4, 8, class_2246.field_10161);
        b.ring(2, 3, 9, 9, 5, 7, wall);
        // Gable roof at y 8 over x 1..10, z 2..10 with Buildings.GREEN; the eaves at y 7 on z 2
        // and z 10 follow.
        b.gableRoof(1, 2, 10, 10, 8, Buildings.GREEN.stairs(), Buildings.GREEN.slab(), wall, 2, 9);
        for (int x = 1; x <= 10; x++) {
            b.stairs(x, 7, 2, Buildings.GREEN.stairs(), class_2350.field_11043, true);
            b.stairs(x, 7, 10, Buildings.GREEN.stairs(), class_2350.field_11035, true);
        }
        b.ring(2, 3, 9, 9, 8, 8, trim);
        b.fill(3, 8, 4, 8, 8, 8, class_2246.field_10161);
        b.facing(10, 3, 5, ModBlocks.AC_UNIT, class_2350.field_11034);
        // The sign hangs at z 2, in front of the y 4 band.
        b.signboard(6, 4, 2, class_2350.field_11043, SignboardBlock.Design.HOSPITAL);
        // Double door at x 5 and 6 on z 3, with the same block and facing; only the last flag
        // differs, false at x 5 and true at x 6.
        b.door(5, 1, 3, class_2246.field_10352, class_2350.field_11035, false); //front doors
        b.door(6, 1, 3, class_2246.field_10352, class_2350.field_11035, true);
        // Slab steps at z 2 on y 0, right outside the doors.
        b.slab(5, 0, 2, class_2246.field_10136, false);             //step at the door
        b.slab(6, 0, 2, class_2246.field_10136, false);
        // Ground-floor windows at x 3, 4, 7 and 8 on y 2. The upper windows at y 6 use the same x
        // except 4, so the upper front has three.
        for (int x : new int[]{3, 4, 7, 8}) {                    //front windows
            b.facing(x, 2, 3, ModBlocks.TOKYO_WINDOW, class_2350.field_11043);
            if (x != 4) b.facing(x, 6, 3, ModBlocks.TOKYO_WINDOW, class_2350.field_11043);
        }
        b.facing(9, 2, 6, ModBlocks.FROSTED_WINDOW, class_2350.field_11034);
        b.facing(9, 6, 6, ModBlocks.TOKYO_WINDOW, class_2350.field_11034);
        b.facing(2, 6, 6, ModBlocks.TOKYO_WINDOW, class_2350.field_11039);
        b.facing(4, 6, 9, ModBlocks.TOKYO_WINDOW, class_2350.field_11035);
        b.facing(7, 6, 9, ModBlocks.TOKYO_WINDOW, class_2350.field_11035);
        // Four steps climb along x 3, with step n at y 1+n, z 5+n. For step 2 that is (3,3,7), and
        // the fill puts solid blocks under it at y 1..2. Step 0 sits at y 1 and gets no fill.
        for (int step = 0; step < 4; step++) {                          //stairs up, filled in underneath
            int sz = 5 + step, sy = 1 + step;
            b.stairs(3, sy, sz, class_2246.field_10408, class_2350.field_11035, false);
            if (sy > 1) b.fill(3, 1, sz, 3, sy - 1, sz, class_2246.field_10093);
        }
        // Must follow the ceiling fill. It removes x 3, z 5..7 at y 4 to give headroom over the
        // lower steps, while the top step at (3,4,8) has already replaced the ceiling cell it
        // lands on.
        b.clear(3, 4, 5, 3, 4, 7);                                      //no ceiling over the stairs
        // Floor block across x 5..6 at z 4, just inside the doors, under the two mats.
        b.fill(5, 0, 4, 6, 0, 4, class_2246.field_10093);
        b.set(5, 1, 4, ModBlocks.WELCOME_MAT);                          //welcome mats at the door
        b.set(6, 1, 4, ModBlocks.WELCOME_MAT);
        // Reception counter at x 7 just behind the front wall, with a LIT computer on top and a
        // fridge and cabinet beside it at x 8.
        b.facing(7, 1, 4, ModBlocks.CAFE_COUNTER, class_2350.field_11035);
        b.set(7, 2, 4, ModBlocks.COMPUTER.method_9564()
            .method_11657(ComputerBlock.field_11177, class_2350.field_11035).method_11657(ComputerBlock.LIT, true));
        b.home(8, 1, 4, ModBlocks.FRIDGE, class_2350.field_11039, false, false);
        b.facing(8, 2, 4, ModBlocks.WALL_CABINET, class_2350.field_11039);
        // Waiting spot at x 4..5: table and cup at z 5 and a ZABUTON at (4,1,4), where the waiting
        // patient spawns.
        b.facing(4, 1, 5, ModBlocks.SQUARE_TABLE, class_2350.field_11043);
        b.facing(4, 2, 5, ModBlocks.COFFEE_CUP, class_2350.field_11043);
        b.home(4, 1, 4, ModBlocks.ZABUTON, class_2350.field_11043, false, false);
        b.facing(5, 1, 5, ModBlocks.POTTED_PLANT, class_2350.field_11043);
        b.facing(6, 3, 5, ModBlocks.PENDANT_LAMP, class_2350.field_11043);
        // Partition at z 6: solid at x 4 and 8 up to y 3, a header at y 3 over x 5..7, and
        // SHOJI_SCREEN at x 5 and 7 for y 1..2. Nothing is placed at x 6, y 1..2, which leaves a
        // two-high passage into the back room.
        b.fill(4, 1, 6, 4, 3, 6, wall);                               //partition to the back room
        b.fill(8, 1, 6, 8, 3, 6, wall);
        b.set(5, 3, 6, wall);
        b.set(6, 3, 6, wall);
        b.set(7, 3, 6, wall);
        b.facing(5, 1, 6, ModBlocks.SHOJI_SCREEN, class_2350.field_11035);   //shoji in the partition
        b.facing(5, 2, 6, ModBlocks.SHOJI_SCREEN, class_2350.field_11035);
        b.facing(7, 1, 6, ModBlocks.SHOJI_SCREEN, class_2350.field_11035);
        b.facing(7, 2, 6, ModBlocks.SHOJI_SCREEN, class_2350.field_11035);
        // Back room: bed at (8,1,7), then a counter, a loot container with CLINIC_LOOT, and a desk
        // with a LIT computer and a chair along z 8.
        b.bed(8, 1, 7, class_2246.field_10120, class_2350.field_11035);
        b.home(4, 1, 8, ModBlocks.KITCHEN_COUNTER, class_2350.field_11043, false, false);
        b.set(4, 2, 8, class_2246.field_10333);
        b.facing(4, 3, 8, ModBlocks.WALL_CABINET, class_2350.field_11043);
        b.loot(5, 1, 8, class_2246.field_10034, class_2350.field_11043, Buildings.CLINIC_LOOT);
        b.facing(5, 2, 8, ModBlocks.JAR_SHELF, class_2350.field_11043);
        b.facing(6, 1, 8, ModBlocks.OFFICE_DESK, class_2350.field_11043);
        b.set(6, 2, 8, ModBlocks.COMPUTER.method_9564()
            .method_11657(ComputerBlock.field_11177, class_2350.field_11043).method_11657(ComputerBlock.LIT, true));
        b.facing(7, 1, 8, ModBlocks.GREEN_CHAIR, class_2350.field_11039);
        b.facing(7, 3, 8, ModBlocks.SPOT_LIGHT, class_2350.field_11043);
        //tatami floor upstairs, split by a wall
        b.fill(4, 4, 4, 8, 4, 8, ModBlocks.TATAMI_MAT);
        // The tatami just laid starts at x 4, leaving the x 3 column open above the stairs. This
        // upstairs divider at x 6 repeats the ground partition turned the other way: solid at z 4
        // and 8, a header at y 7 over z 5..7, shoji at z 5 and 7 for y 5..6, and a gap at z 6.
        b.fill(6, 5, 4, 6, 7, 4, wall);                                  //wall between the rooms
        b.fill(6, 5, 8, 6, 7, 8, wall);
        b.set(6, 7, 5, wall);
        b.set(6, 7, 6, wall);
        b.set(6, 7, 7, wall);
        b.facing(6, 5, 5, ModBlocks.SHOJI_SCREEN, class_2350.field_11034);   //shoji in the wall
        b.facing(6, 6, 5, ModBlocks.SHOJI_SCREEN, class_2350.field_11034);
        b.facing(6, 5, 7, ModBlocks.SHOJI_SCREEN, class_2350.field_11034);
        b.facing(6, 6, 7, ModBlocks.SHOJI_SCREEN, class_2350.field_11034);
        // East room at x 7..8: two futons, a desk with a lamp, a bookshelf and a loot container
        // with HOUSE_LOOT.
        b.home(7, 5, 7, ModBlocks.FUTON, class_2350.field_11035, true, false);
        b.home(8, 5, 7, ModBlocks.FUTON, class_2350.field_11035, true, false);
        b.facing(7, 5, 5, ModBlocks.OFFICE_DESK, class_2350.field_11035);
        b.home(7, 6, 5, ModBlocks.ANDON_LAMP, class_2350.field_11035, false, true);
        b.home(8, 5, 8, ModBlocks.JP_BOOKSHELF, class_2350.field_11043, false, false);
        b.loot(7, 5, 8, class_2246.field_10034, class_2350.field_11043, Buildings.HOUSE_LOOT);
        b.facing(8, 7, 7, ModBlocks.PENDANT_LAMP, class_2350.field_11043);
        b.facing(10, 5, 5, ModBlocks.AC_UNIT, class_2350.field_11034);
        //kitchen upstairs
        b.home(3, 5, 4, ModBlocks.KITCHEN_COUNTER, class_2350.field_11035, false, false);
        b.home(3, 6, 4, ModBlocks.RICE_COOKER, class_2350.field_11035, false, false);
        b.home(4, 5, 4, ModBlocks.KITCHEN_STOVE, class_2350.field_11035, false, false);
        b.facing(4, 6, 4, ModBlocks.RANGE_HOOD, class_2350.field_11035);
        b.home(5, 5, 8, ModBlocks.FRIDGE, class_2350.field_11043, false, false);
        //a kotatsu with a zabuton
        b.home(4, 5, 6, ModBlocks.KOTATSU, class_2350.field_11043, false, true);
        b.home(4, 5, 7, ModBlocks.ZABUTON, class_2350.field_11043, false, false);
        b.facing(4, 7, 7, ModBlocks.PENDANT_LAMP, class_2350.field_11043);
        //the doctor and a nurse downstairs, another doctor upstairs, a patient waiting
        b.spawn(6, 1, 7, 180.0F, Residents.citizen(false, "m_doctor", 44));
        // The male doctor aged 44 sits at the back desk. The nurse is aged 26 plus
        // r.method_43048(10). The upstairs doctor's sex is drawn and the age is 30 plus a draw.
        b.spawn(8, 1, 4, 90.0F, Residents.citizen(true, "f_nurse", 26 + r.method_43048(10)));
        b.spawn(7, 5, 6, 0.0F, Residents.citizen(r.method_43056(), "m_doctor", 30 + r.method_43048(10)));
        // The patient on the ZABUTON cell gets an empty outfit key and age 0, the same values the
        // other walk-on figures in this class pass.
        b.spawn(4, 1, 4, 180.0F, Residents.citizen(r.method_43056(), "", 0));
        return b;
    }

    //a shrine. torii and stone lanterns along the approach, a water basin and a small hall
    static Blueprint shrine(class_5819 r) {
        Blueprint b = new Blueprint(12, 12, -2, 12);
        // red makes the torii, the hall's corner posts and the band at y 4.
        class_2248 red = class_2246.field_10058;

        b.fill(0, -1, 0, 11, -1, 11, class_2246.field_10255);
        // Approach over x 5..6 from z 0 to 6, reaching the steps at z 5 and the hall front at z 6.
        b.fill(5, -1, 0, 6, -1, 6, class_2246.field_10360);          //approach out to the torii
        // Each i from 0 to 11 places one cell on three edges, x 0, x 11 and z 11; the front edge z
        // 0 stays open for the approach.
        for (int i = 0; i < 12; i++) {           //edging along the grounds
            b.set(0, 0, i, class_2246.field_10252);
            b.set(11, 0, i, class_2246.field_10252);
            b.set(i, 0, 11, class_2246.field_10252);
        }
        //the torii across the approach
        b.fill(3, 0, 1, 3, 4, 1, red);
        // Posts at x 3 and 8 from y 0 to 4 on z 1. The two beams that follow span x 2..9 at y 3
        // and 4, running one block past each post.
        b.fill(8, 0, 1, 8, 4, 1, red);
        b.fill(2, 3, 1, 9, 3, 1, red);
        b.fill(2, 4, 1, 9, 4, 1, red);

        //top beam of the torii
        for (int x = 1; x <= 10; x++) {
            // Slab row at y 5 from x 1 to 10, one block wider on each side than the beams below.
            b.slab(x, 5, 1, class_2246.field_23862, false);
        }
        // Signboard at z 0, in front of the y 3 beam, at x 5 between the posts.
        b.signboard(5, 3, 0, class_2350.field_11043, SignboardBlock.Design.SHRINE);
        //small lanterns by the path
        b.set(3, 0, 3, class_2246.field_10552);
        // Two small lanterns on z 3, at x 3 and 8, each a base block with a stair on top; the two
        // stairs face opposite ways, field_11039 and field_11034.
        b.stairs(3, 1, 3, class_2246.field_10392, class_2350.field_11039, false);
        b.set(8, 0, 3, class_2246.field_10552);
        b.stairs(8, 1, 3, class_2246.field_10392, class_2350.field_11034, false);
        // Buildings.stoneLantern places the larger lanterns at (2,5) and (9,5), on either side of
        // the steps.
        Buildings.stoneLantern(b, 2, 5);
        Buildings.stoneLantern(b, 9, 5);
        //temizuya by the path, a basin you rinse your hands at before going in
        b.waterCauldron(10, 0, 8);
        // The basin at (10,0,8) sits inside a 3 by 3 frame: four posts y 0..1 at x 8 and 10, z 7
        // and 9, under a roof layer at y 2 over x 8..10, z 7..9.
        for (int[] l : new int[][]{{8, 7}, {10, 7}, {8, 9}, {10, 9}}) b.fill(l[0], 0, l[1], l[0], 1, l[1],
                class_2246.field_10132);
        b.fill(8, 2, 7, 10, 2, 9, class_2246.field_10500);
        //hall floor and the steps up to it
        b.fill(3, 0, 6, 8, 0, 9, class_2246.field_9975);
        // The hall floor covers x 3..8, z 6..9 at y 0; these two stairs at z 5, x 5 and 6, lead
        // onto it from the approach.
        b.stairs(5, 0, 5, class_2246.field_10569, class_2350.field_11035, false);      //up into the hall
        b.stairs(6, 0, 5, class_2246.field_10569, class_2350.field_11035, false);

        //hall walls with red corner posts
        b.ring(3, 6, 8, 9, 1, 3, class_2246.field_10107);
        // Walls y 1..3 on the hall footprint; red corner posts then replace the four corners.
        for (int[] l : new int[][]{{3, 6}, {8, 6}, {3, 9}, {8, 9}}) b.fill(l[0], 1, l[1], l[0], 3, l[1], red);
        //wide open front
        b.clear(4, 1, 6, 7, 2, 6);
        // After the clear empties x 4..7, y 1..2 of the front wall, x 4 and 7 are refilled,
        // leaving a two-wide opening at x 5..6 in line with the steps.
        b.set(4, 1, 6, class_2246.field_9991);
        b.set(4, 2, 6, class_2246.field_9991);
        b.set(7, 1, 6, class_2246.field_9991);
        b.set(7, 2, 6, class_2246.field_9991);
        // Red band at y 4 on the same footprint, just under the roof.
        b.ring(3, 6, 8, 9, 4, 4, red);

        // Gable roof at y 5 over x 2..9, z 5..10, with the wall block passed as its fill and 3 and
        // 8 as its last two arguments.
        b.gableRoof(2, 5, 9, 10, 5, class_2246.field_10616, class_2246.field_10500, class_2246.field_10107, 3, 8);

        // Inner ceiling at y 4 over x 4..7, z 7..8, covering only the back half of the hall.
        b.fill(4, 4, 7, 7, 4, 8, class_2246.field_9975);
        // Set at y 3 above the entrance, at x 5 inside the open gap x 5..6.
        b.set(5, 3, 6, class_2246.field_16332.method_9564()
            .method_11657(class_3709.field_16326, class_3867.field_17099)
            .method_11657(class_3709.field_16324, class_2350.field_11043));

        //altar with a candle at the back of the hall
        b.facing(4, 1, 8, class_2246.field_16328, class_2350.field_11036);
        // Altar at the back wall, z 8: facing blocks at x 4 and 7, two blocks at x 5..6 with
        // Buildings.candle and another block on top, and a lantern at (5,3,8) with flag true.
        b.facing(7, 1, 8, class_2246.field_16328, class_2350.field_11036);
        b.set(5, 1, 8, class_2246.field_9975);
        b.set(6, 1, 8, class_2246.field_9975);
        b.set(5, 2, 8, Buildings.candle());
        b.set(6, 2, 8, class_2246.field_10468);
        b.lantern(5, 3, 8, true);

        //a tree in the back corner, crown filled where nothing stands
        for (int y = 0; y <= 4; y++) {
            // Trunk at x 1, z 9 from y 0 to 4; the crown loop then centres on (1,5,9).
            b.set(1, y, 9, class_2246.field_10431);
        }
        for (int dx = -2; dx <= 2; dx++) {
            for (int dz = -2; dz <= 2; dz++) {
                for (int dy = 4; dy <= 6; dy++) {
                    // Takes cells within Manhattan distance 3 of (1,5,9). The y 5 layer gets the 5
                    // by 5 square minus its four corners, 21 cells, and y 4 and y 6 get |dx|+|dz|
                    // <= 2, 13 cells each. The isEmpty test keeps the trunk top at (1,4,9) and any
                    // roof cells already placed where the crown reaches x 2 and 3.
                    if (Math.abs(dx) + Math.abs(dz) + Math.abs(dy - 5) <= 3 && b.isEmpty(1 + dx, dy, 9 + dz)) {
                        b.set(1 + dx, dy, 9 + dz, class_2246.field_10503);
                    }
                }
            }
        }

        // Corner lantern at x 1, z 1: base block, a block above it, and a slab cap at y 2, with a
        // block at (1,0,0) and a TORO_LANTERN beside it at x 2.
        b.set(1, 0, 1, class_2246.field_10093);
        b.set(1, 1, 1, class_2246.field_10552);
        b.slab(1, 2, 1, class_2246.field_28894, false);
        b.set(1, 0, 0, class_2246.field_10151);
        b.ward(2, 0, 1, ModBlocks.TORO_LANTERN, class_2350.field_11043, false, true);
        b.set(2, 0, 9, class_2246.field_28679);
        b.set(2, 0, 10, class_2246.field_10586);
        b.set(10, 0, 10, class_2246.field_28678);
        // Two matching blocks at x 4 and 7 on z 2, one on each side of the approach.
        b.set(4, 0, 2, class_2246.field_42750);
        b.set(7, 0, 2, class_2246.field_42750);

        // A visitor at (5,0,4) on the approach, aged 18 plus r.method_43048(6), followed by a fox
        // at (3,0,9) and a cat at (9,0,3).
        b.spawn(5, 0, 4, 180.0F, Residents.citizen(true, "f_yukata_1", 18 + r.method_43048(6)));
        b.spawn(3, 0, 9, 45.0F, Residents.shrineFox());
        b.spawn(9, 0, 3, 220.0F, Residents.cat());
        return b;
    }

    //small lot by the street: a bus stop, a phone booth and bike racks
    static Blueprint vendingLot(class_5819 r) {
        Blueprint b = new Blueprint(12, 12, -2, 6);
        b.fill(0, -1, 0, 11, -1, 11, class_2246.field_10038);                   //paved lot
        // Stripes at x 3, 6 and 9 over z 1..5 on the paved ground.
        for (int x : new int[]{3, 6, 9}) b.fill(x, -1, 1, x, -1, 5, class_2246.field_10107); //parking stripes
        // Wall x 0..11, y 0..2 along the back edge at z 11.
        b.fill(0, 0, 11, 11, 2, 11, class_2246.field_10056); //back wall closing the lot in
        //benches along the back
        b.fill(0, -1, 9, 11, -1, 10, class_2246.field_10360);
        // Row z 9..10 gets a different ground block for the bench area. x steps by 2 from 1, so
        // benches stand at x 1, 3 and 5 on z 10, against the back wall.
        for (int x = 1; x <= 5; x += 2) b.facing(x, 0, 10, ModBlocks.STREET_BENCH, class_2350.field_11043);
        // Posts at x 0 and x 6 on z 9 for y 0..1; the slab loop then covers x 0..6 at y 2 over z 9
        // and 10, resting on them.
        b.fill(0, 0, 9, 0, 1, 9, class_2246.field_10576);           //shelter posts
        b.fill(6, 0, 9, 6, 1, 9, class_2246.field_10576);
        for (int x = 0; x <= 6; x++) {                               //one canopy over the row
            b.slab(x, 2, 9, class_2246.field_10136, false);
            b.slab(x, 2, 10, class_2246.field_10136, false);
        }
        b.facing(6, 0, 10, ModBlocks.STREET_BIN, class_2350.field_11043);
        b.facing(7, 0, 10, ModBlocks.STREET_PLANTER, class_2350.field_11043);
        //a bike rack with a bike
        b.facing(4, 0, 2, ModBlocks.BIKE_RACK, class_2350.field_11043);
        b.facing(5, 0, 2, ModBlocks.BIKE_RACK, class_2350.field_11043);
        b.facing(4, 0, 3, ModBlocks.BICYCLE, class_2350.field_11039);
        //phone booth
        b.set(8, 0, 10, class_2246.field_10157);
        // Booth at x 8..10, z 9..10: blocks at x 8 and 10 on z 10 for y 0..1, the PAYPHONE between
        // them at x 9, a door in front at (9,0,9), and a roof layer at y 2 over the whole booth.
        b.set(8, 1, 10, class_2246.field_10157);
        b.set(10, 0, 10, class_2246.field_10157);
        b.set(10, 1, 10, class_2246.field_10157);
        b.facing(9, 0, 10, ModBlocks.PAYPHONE, class_2350.field_11043);
        b.door(9, 0, 9, class_2246.field_10352, class_2350.field_11035, false);
        b.fill(8, 2, 9, 10, 2, 10, class_2246.field_10421);
        //bus stop post
        b.fill(1, 0, 1, 1, 1, 1, class_2246.field_10489);
        // Post at x 1, z 1 for y 0..1 with a block on top at y 2, and the BUS_STOP signboard in
        // front of it at z 0.
        b.set(1, 2, 1, class_2246.field_10011);
        b.signboard(1, 2, 0, class_2350.field_11043, SignboardBlock.Design.BUS_STOP);
        b.facing(2, 0, 2, ModBlocks.STREET_BENCH, class_2350.field_11043);
        // Buildings.streetTree at (10,3) with 3 as its last argument; playground, university and
        // park pass 4.
        Buildings.streetTree(b, 10, 3, 3);     //a tree beside the lot
        // One figure always spawns at (3,0,8) near the benches. A second at (4,0,7) appears only
        // when r.method_43056() is true; each draws its own sex.
        b.spawn(3, 0, 8, 0.0F, Residents.citizen(r.method_43056(), "", 0));
        if (r.method_43056()) b.spawn(4, 0, 7, 0.0F, Residents.citizen(r.method_43056(), "", 0));
        return b;
    }

    //back alley between two tall walls
    static Blueprint alley(class_5819 r) {
        Blueprint b = new Blueprint(12, 12, -2, 10);
        // wallL is fixed to CONCRETE_PANEL, while wallR is picked from three candidates, one of
        // them also CONCRETE_PANEL, so the two sides can match.
        class_2248 wallL = ModBlocks.CONCRETE_PANEL, wallR = Buildings.pick(r,
            ModBlocks.CONCRETE_PANEL, class_2246.field_10172, class_2246.field_10107);
        //the road, with a band down the middle
        class_2248 asphalt = Buildings.pick(r, class_2246.field_10093,
            class_2246.field_10038);
        // band is picked separately from asphalt; together they pave the road.
        class_2248 band = Buildings.pick(r, class_2246.field_10474,
            class_2246.field_10115, class_2246.field_10289);
        // Road over x 2..9 for every z at y -1. x 5 and 6 get band and the rest get asphalt, which
        // leaves x 0..1 and 10..11 for the wall columns.
        for (int z = 0; z < 12; z++) for (int x = 2; x <= 9; x++) {
            b.set(x, -1, z, x == 5 || x == 6 ? band : asphalt);
        }
        // The drains replace two band cells, (5,-1,4) and (6,-1,9).
        b.set(5, -1, 4, ModBlocks.STORM_DRAIN);
        b.set(6, -1, 9, ModBlocks.STORM_DRAIN);
        // The signs at x 9 face field_11039, against the inner side of the right wall, which
        // starts at x 10.
        b.facing(9, 3, 3, ModBlocks.NEON_SIGN, class_2350.field_11039);
        b.facing(9, 3, 8, ModBlocks.HOLO_SIGN, class_2350.field_11039);
        b.facing(9, 0, 4, ModBlocks.KANBAN, class_2350.field_11039);
        //shuttered shop front
        for (int y = 0; y <= 2; y++) {
            // SHUTTER cells at x 2, z 6..7 for y 0..2, on the road edge beside the left wall.
            b.facing(2, y, 6, ModBlocks.SHUTTER, class_2350.field_11034);
            b.facing(2, y, 7, ModBlocks.SHUTTER, class_2350.field_11034);
        }
        //the walls themselves, tall city walls with some height variation
        for (int z = 0; z < 12; z++) {
            // For each z, both walls rise from y -1 to 4, two blocks thick. z % 3 == 2 holds for z
            // 2, 5, 8 and 11, which get two more rows at y 5..6; every other z gets slab caps at y
            // 5, so the top steps up every third block.
            b.fill(0, -1, z, 1, 4, z, wallL);
            b.fill(10, -1, z, 11, 4, z, wallR);
            if (z % 3 == 2) {
                b.fill(0, 5, z, 1, 6, z, class_2246.field_10075);   //taller stretch
                b.fill(10, 5, z, 11, 6, z, class_2246.field_10075);
            }
            else {            //slab caps along the lower stretches
                b.slab(0, 5, z, class_2246.field_10500, false);
                b.slab(1, 5, z, class_2246.field_10500, false);
                b.slab(10, 5, z, class_2246.field_10500, false);
                b.slab(11, 5, z, class_2246.field_10500, false);
            }
        }
        //utility boxes on the walls
        b.facing(2, 0, 1, ModBlocks.UTILITY_BOX, class_2350.field_11034);
        // The boxes sit against the wall faces, at x 2 and at x 9.
        b.facing(9, 0, 7, ModBlocks.UTILITY_BOX, class_2350.field_11039);
        b.set(9, 0, 2, class_2246.field_10593);
        b.set(9, 0, 3, class_2246.field_17563);
        //lanterns on the ground
        b.lantern(3, 0, 6, false);
        b.lantern(8, 0, 9, false);
        //street lights on utility poles
        b.fill(2, 0, 2, 2, 4, 2, ModBlocks.UTILITY_POLE);
        // Poles at (2,*,2) and (9,*,10) rise through y 0..4, each with a STREET_LAMP at y 4 on its
        // road side, at x 3 and x 8.
        b.facing(3, 4, 2, ModBlocks.STREET_LAMP, class_2350.field_11034);
        b.fill(9, 0, 10, 9, 4, 10, ModBlocks.UTILITY_POLE);
        b.facing(8, 4, 10, ModBlocks.STREET_LAMP, class_2350.field_11039);
        //benches, a bin and a bicycle
        b.facing(2, 0, 4, ModBlocks.STREET_BENCH, class_2350.field_11034);
        b.facing(2, 0, 5, ModBlocks.STREET_BENCH, class_2350.field_11034);
        b.facing(2, 0, 3, ModBlocks.STREET_BIN, class_2350.field_11034);
        b.facing(3, 0, 8, ModBlocks.BICYCLE, class_2350.field_11043);
        b.set(8, 0, 3, class_2246.field_33918);
        //slat windows high up on both walls
        for (int[] wz : new int[][]{{1, 4}, {10, 5}, {1, 9}, {10, 2}}) {
            // Runs after the wall loop, so these windows replace wall blocks at y 3..4 in the
            // inner wall columns x 1 and 10. wz[0] == 1 picks field_11034 for the left wall;
            // otherwise field_11039 is used for the right.
            class_2350 wf = wz[0] == 1 ? class_2350.field_11034 : class_2350.field_11039;
            b.facing(wz[0], 3, wz[1], ModBlocks.SLAT_WINDOW, wf);
            b.facing(wz[0], 4, wz[1], ModBlocks.SLAT_WINDOW, wf);
        }
        //street signs at either end of the alley
        b.signboard(2, 1, 0, class_2350.field_11034, SignboardBlock.Design.ALLEY);
        // Signs at the two ends, z 0 and z 11, facing opposite ways.
        b.signboard(9, 1, 11, class_2350.field_11039, SignboardBlock.Design.STOP);
        //someone passing through, sometimes a cat
        b.spawn(5, 0, 6, r.method_43057() * 360.0F, Residents.citizen(r.method_43056(), "", 0));
        // Both spawns here take r.method_43057() times 360 as the fourth argument instead of a
        // fixed value like 90 or 180. The cat appears only when r.method_43048(3) returns 0.
        if (r.method_43048(3) == 0) b.spawn(8, 0, 1, r.method_43057() * 360.0F, Residents.cat());
        return b;
    }

    //playground with a slide, swings, a climbing frame and a sandbox
    static Blueprint playground(class_5819 r) {
        Blueprint b = new Blueprint(12, 12, -2, 8);
        // paint colours the slide tower and the swing beam; paint2 is fixed and tops the slide
        // platform and the climbing frame.
        class_2248 paint = Buildings.pick(r, class_2246.field_10058, class_2246.field_10011,
            class_2246.field_10421, class_2246.field_10210), paint2 = class_2246.field_10542;
        b.fill(0, -1, 0, 11, -1, 11, class_2246.field_10253);
        // Path over x 4..7, z 0..2, matching the gap the border loop leaves in the front edge.
        b.fill(4, -1, 0, 7, -1, 2, class_2246.field_10360);          //entrance path
        // For each i, the front edge z 0 gets a cell only when i < 4 or i > 7, leaving x 4..7
        // open; the sides x 0 and 11 and the back z 11 always get one.
        for (int i = 0; i < 12; i++) {            //border with a gap at the entrance
            if (i < 4 || i > 7) b.set(i, 0, 0, class_2246.field_22133);
            b.set(0, 0, i, class_2246.field_22133);
            b.set(11, 0, i, class_2246.field_22133);
            b.set(i, 0, 11, class_2246.field_22133);
        }
        // Sign post at x 3, z 1, with blocks at y 0 and y 1 and the PLAYGROUND signboard in front
        // of it at z 0.
        b.set(3, 1, 1, class_2246.field_9975);
        b.set(3, 0, 1, class_2246.field_10020);
        b.signboard(3, 1, 0, class_2350.field_11043, SignboardBlock.Design.PLAYGROUND);
        //slide: a tower, ladder up and a slope down
        b.fill(1, 0, 3, 2, 1, 3, paint);
        // Tower: paint at x 1..2 on z 3 and at x 1 on z 4 for y 0..1, leaving (2,0..1,4) unfilled.
        // A paint2 platform follows at y 2 over x 1..2, z 3..4, with rails at y 3 on x 1.
        b.fill(1, 0, 4, 1, 1, 4, paint);
        b.fill(1, 2, 3, 2, 2, 4, paint2);
        b.set(1, 3, 3, class_2246.field_10576);
        b.set(1, 3, 4, class_2246.field_10576);
        b.ladder(2, 0, 2, 2, class_2350.field_11043);
        // The slide drops one step per z: y 2 at z 5, y 1 at z 6, y 0 at z 7, ending at a ground
        // block set at y -1 on z 8.
        b.stairs(2, 2, 5, class_2246.field_10245, class_2350.field_11043, false);
        b.stairs(2, 1, 6, class_2246.field_10245, class_2350.field_11043, false);
        b.stairs(2, 0, 7, class_2246.field_10245, class_2350.field_11043, false);
        b.set(2, -1, 8, class_2246.field_10102);
        //swing set along the back
        b.fill(6, 0, 9, 6, 2, 9, class_2246.field_10576);
        // Posts at x 6 and 10 for y 0..2 on z 9, with the paint beam across x 6..10 at y 3.
        b.fill(10, 0, 9, 10, 2, 9, class_2246.field_10576);
        b.fill(6, 3, 9, 10, 3, 9, paint);
        // Seats at x 7 and 9: a block at y 2 whose class_5172.field_11459 is set to
        // class_2351.field_11052, over a slab at y 1.
        for (int x : new int[]{7, 9}) {
            b.set(x, 2, 9, class_2246.field_23985.method_9564().method_11657(class_5172.field_11459, class_2350.class_2351.field_11052));
            b.slab(x, 1, 9, class_2246.field_10500, false);
        }
        // Ground under the swings, x 6..10, z 8..10, at y -1.
        b.fill(6, -1, 8, 10, -1, 10, class_2246.field_10194);
        //climbing frame
        for (int x = 7; x <= 9; x += 2)
            for (int z = 3; z <= 5; z += 2) b.fill(x, 0, z, x, 2, z, class_2246.field_10576);
        // The nested loop above sets four posts at x 7 and 9, z 3 and 5, y 0..2. This bar and the
        // next cross at (8,2,4), and a paint2 block caps the crossing at y 3.
        b.fill(7, 2, 4, 9, 2, 4, class_2246.field_10576);
        b.fill(8, 2, 3, 8, 2, 5, class_2246.field_10576);
        b.set(8, 3, 4, paint2);
        //sandbox with a rim
        b.fill(3, -1, 7, 5, -1, 9, class_2246.field_10102);
        // Sand covers x 3..5, z 7..9 at y -1; the rim slabs go only on z 6 and z 10, the front and
        // back.
        for (int x = 3; x <= 5; x++) {
            b.slab(x, 0, 6, class_2246.field_10136, false);
            b.slab(x, 0, 10, class_2246.field_10136, false);
        }
        // One block on the sand at its centre, (4,0,8).
        b.set(4, 0, 8, class_2246.field_42752);
        //benches along the east side
        b.stairs(10, 0, 3, class_2246.field_10569, class_2350.field_11034, false);
        // Benches at x 10 on z 3, 4 and 6, all facing field_11034; the seated figure spawns on z
        // 4.
        b.stairs(10, 0, 4, class_2246.field_10569, class_2350.field_11034, false);
        b.stairs(10, 0, 6, class_2246.field_10569, class_2350.field_11034, false);
        // Block at (9,0,1) with a water cauldron on it at y 1.
        b.set(9, 0, 1, class_2246.field_10252);
        b.waterCauldron(9, 1, 1);
        // Post at x 1, z 1 for y 0..3, capped at y 4.
        b.fill(1, 0, 1, 1, 3, 1, class_2246.field_10489);
        b.set(1, 4, 1, class_2246.field_10107);
        Buildings.streetTree(b, 10, 10, 4);
        b.set(10, 0, 1, class_2246.field_17563);
        Buildings.lampPost(b, 1, 9);
        // The bench sitter is always female; a second figure at (5,0,5) appears only on a true
        // draw.
        b.spawn(10, 0, 4, 90.0F, Residents.citizen(true, "", 0));       //someone on the bench
        if (r.method_43056()) b.spawn(5, 0, 5, 0.0F, Residents.citizen(r.method_43056(), "", 0));
        return b;
    }

    //campus. quad with trees, gate, bike racks; a building with a cafe, library, classrooms and a lecture hall
    static Blueprint university(class_5819 r) {
        // 24 by 24 lot: the quad fills z 0..10 and the building fills x 1..22, z 11..23.
        Blueprint b = new Blueprint(24, 24, -2, 20);
        class_2248 wall = class_2246.field_10107, pilaster = class_2246.field_10172;
        // glass is used for the front, back and side windows, the entrance and the cafe partition.
        class_2248 glass = class_2246.field_10193;
        //the quad, paved with a grid of lines
        b.fill(0, -1, 0, 23, -1, 23, class_2246.field_10360);
        // Grid lines wherever x or z is a multiple of 4 inside the quad: z 0, 4 and 8, and x 0, 4,
        // ..., 20.
        for (int x = 0; x <= 23; x++) for (int z = 0; z <= 10; z++) {
            if (x % 4 == 0 || z % 4 == 0) b.set(x, -1, z, class_2246.field_10093);
        }
        // Runs after the grid and repaves x 9..14 with the base block, so the central walk to the
        // entrance has no grid lines.
        b.fill(9, -1, 0, 14, -1, 10, class_2246.field_10360);
        // The front fence on z 0 is set only where i < 8 or i > 15, leaving a gate over x 8..15;
        // the side fences at x 0 and 23 are set only for i <= 10, the depth of the quad.
        for (int i = 0; i <= 23; i++) {                            //fenced perimeter, gate gap at the front
            if (i < 8 || i > 15) b.set(i, 0, 0, class_2246.field_10322);
            if (i <= 10) { b.set(0, 0, i, class_2246.field_10322); b.set(23, 0, i, class_2246.field_10322); }
        }
        // Gate posts at x 8 and 15, at the two ends of the gap, each rising y 0..2 with a block on
        // top at y 3.
        b.fill(8, 0, 0, 8, 2, 0, class_2246.field_10093);  //gate posts
        b.fill(15, 0, 0, 15, 2, 0, class_2246.field_10093);
        b.set(8, 3, 0, class_2246.field_10136);
        b.set(15, 3, 0, class_2246.field_10136);
        // Signboards on the outer sides of the posts, at x 7 and x 16, facing opposite ways.
        b.signboard(7, 2, 0, class_2350.field_11039, SignboardBlock.Design.KAMII_GATE);
        b.signboard(16, 2, 0, class_2350.field_11034, SignboardBlock.Design.KAMII_GATE);
        b.ward(14, 0, 1, ModBlocks.POST_BOX, class_2350.field_11043, false, false);
        // For each centre c: a 3 by 3 block ring at y 0, the centre cell replaced at y 0 and y -1,
        // then Buildings.streetTree with 4.
        for (int[] c : new int[][]{{3, 3}, {20, 3}, {3, 8}}) {     //ringed tree planters with benches beside them
            b.fill(c[0] - 1, 0, c[1] - 1, c[0] + 1, 0, c[1] + 1, class_2246.field_10136);
            b.set(c[0], -1, c[1], class_2246.field_10219);
            b.set(c[0], 0, c[1], class_2246.field_10124);
            Buildings.streetTree(b, c[0], c[1], 4);
            // Benches go toward the middle of the quad: for (3,3), bx is 5 facing field_11039; for
            // (20,3), bx is 18 facing field_11034. Each planter gets two bench stairs, at z c[1]
            // and c[1] + 1.
            int bx = c[0] < 12 ? c[0] + 2 : c[0] - 2;
            b.stairs(bx, 0, c[1], class_2246.field_10569,
                c[0] < 12 ? class_2350.field_11039 : class_2350.field_11034, false);
            b.stairs(bx, 0, c[1] + 1, class_2246.field_10569,
                c[0] < 12 ? class_2350.field_11039 : class_2350.field_11034, false);
        }
        // Lamps at x 5 and 18 on z 6: two blocks with a third on top.
        for (int x : new int[]{5, 18}) {                   //lamp posts on the quad
            b.set(x, 0, 6, class_2246.field_10489);
            b.set(x, 1, 6, class_2246.field_10489);
            b.set(x, 2, 6, class_2246.field_16541);
        }
        // Racks at x 18..22 on z 10; bicycles stand at the even x, 18, 20 and 22, on z 9.
        for (int x = 18; x <= 22; x++) {                          //bike racks
            b.facing(x, 0, 10, ModBlocks.BIKE_RACK, class_2350.field_11043);
            if (x % 2 == 0) b.facing(x, 0, 9, ModBlocks.BICYCLE, class_2350.field_11043);
        }
        b.facing(1, 0, 9, ModBlocks.STREET_BENCH, class_2350.field_11034);
        b.facing(1, 0, 10, ModBlocks.STREET_BENCH, class_2350.field_11034);
        b.facing(1, 0, 8, ModBlocks.STREET_BIN, class_2350.field_11034);
        // Footprint over x 1..22, z 11..23 at y 0; the cafe floor later replaces part of it.
        b.fill(1, 0, 11, 22, 0, 23, class_2246.field_10093);     //building footprint

        //building: 3 stories of windows with pilasters, entry on the quad side
        for (int f = 0; f < 3; f++) {
            // Three stories five blocks apart, with y0 = 0, 5 and 10. Story f has walls at
            // y0+1..y0+4 and a slab at y0+5, so the top story's slab at y 15 is the roof.
            int y0 = f * 5;
            b.ring(1, 11, 22, 23, y0 + 1, y0 + 4, wall);
            // The ring at y0+5 closes the wall top at slab height; the fill inside it covers x
            // 2..21, z 12..22.
            b.ring(1, 11, 22, 23, y0 + 5, y0 + 5, wall);
            b.fill(2, y0 + 5, 12, 21, y0 + 5, 22, f == 2 ? class_2246.field_10360 : class_2246.field_9978); //floor above, the roof on the top story
            for (int x = 1; x <= 22; x++) {                //front and back: pilasters every fourth block, glass between
                // Pilasters stand where (x - 1) % 4 == 0, that is x 1, 5, 9, 13, 17 and 21, plus x
                // 22, so the last bay is one block wide. For example, x 5 is a pilaster and x 6..8
                // are glass.
                boolean pier = (x - 1) % 4 == 0 || x == 22;
                for (int y = y0 + 2; y <= y0 + 4; y++) {
                    if (pier) { b.set(x, y, 11, pilaster); b.set(x, y, 23, pilaster); }
                    else { b.set(x, y, 11, glass); b.set(x, y, 23, glass); }
                }
                // At y0+1 only the piers change; the cells between them keep the ring's wall as a
                // sill under the glass.
                if (pier) { b.set(x, y0 + 1, 11, pilaster); b.set(x, y0 + 1, 23, pilaster); }
            }
            for (int z = 13; z <= 21; z++) {
                // The side walls at x 1 and 22 get glass at y0+3..4 for z 13..21, skipping z 17.
                if (z != 17) {                             //side windows
                    b.set(1, y0 + 3, z, glass); b.set(1, y0 + 4, z, glass);
                    b.set(22, y0 + 3, z, glass); b.set(22, y0 + 4, z, glass);
                }
            }
            // The wall at x 18 closes off x 19..21, where the staircase runs; the doorways through
            // it are cleared after all three stories are built.
            b.fill(18, y0 + 1, 12, 18, y0 + 4, 22, wall);  //stairwell wall
            //ceiling lights
            for (int x = 4; x <= 16; x += 4) {
                // Lights at x 4, 8, 12 and 16 on z 14 and z 20 at y0+4, each from
                // Buildings.endRod(field_11034).
                b.set(x, y0 + 4, 14, Buildings.endRod(class_2350.field_11034));
                b.set(x, y0 + 4, 20, Buildings.endRod(class_2350.field_11034));
            }
        }

        //glass entrance with double doors
        b.fill(8, 1, 11, 15, 4, 11, glass);
        // Placed after the story loop, so the glass over x 8..15, y 1..4 replaces the ground
        // floor's pilasters at x 9 and 13 on z 11; the doors then go in at x 11 and 12.
        b.door(11, 1, 11, class_2246.field_10352, class_2350.field_11035, false);
        b.door(12, 1, 11, class_2246.field_10352, class_2350.field_11035, true);
        //canopy over the entrance
        b.fill(7, 5, 7, 16, 5, 10, class_2246.field_10136);
        // The canopy at y 5 over x 7..16, z 7..10 rests on pillars at x 7 and 16 on z 7, with two
        // endRod(field_11033) lights under it at y 4 on z 10.
        b.fill(7, 0, 7, 7, 4, 7, pilaster);            //twin pillars holding it up
        b.fill(16, 0, 7, 16, 4, 7, pilaster);
        b.set(9, 4, 10, Buildings.endRod(class_2350.field_11033));     //lights under the canopy
        b.set(14, 4, 10, Buildings.endRod(class_2350.field_11033));
        //roof: parapet and the name board over the entrance
        b.ring(1, 11, 22, 23, 16, 16, pilaster);
        // The parapet ring sits at y 16, one above the roof slab at y 15. This board wall over x
        // 6..17, y 17..18 on z 11 stands on it, with the KAMII_BOARD signboard in front at z 10.
        b.fill(6, 17, 11, 17, 18, 11, wall);
        b.signboard(13, 18, 10, class_2350.field_11043, SignboardBlock.Design.KAMII_BOARD);
        //stair housing on the roof
        b.ring(18, 15, 21, 22, 16, 18, wall);
        // Housing over x 18..21, z 15..22 covers the top stair opening: walls y 16..18, roof y 19,
        // door at (18,16,16).
        b.fill(18, 19, 15, 21, 19, 22, class_2246.field_10136);
        b.door(18, 16, 16, class_2246.field_10352, class_2350.field_11039, false);
        b.fill(3, 16, 19, 5, 18, 21, class_2246.field_9978);
        b.facing(14, 16, 21, ModBlocks.AC_UNIT, class_2350.field_11043); //rooftop units
        b.facing(15, 16, 21, ModBlocks.AC_UNIT, class_2350.field_11043);

        //seating on the roof
        for (int x = 8; x <= 11; x++) b.stairs(x, 16, 13, class_2246.field_10245, class_2350.field_11043, false);
        //staircase through all floors
        for (int s = 0; s < 5; s++) {
            // Three flights. x 19 steps from z 21 down to 17 for y 1..5; x 20 steps from z 17 up
            // to 21 for y 6..10; x 19 repeats the first pattern for y 11..15. With s = 4 the tops
            // are (19,5,17), (20,10,21) and (19,15,17), each at the height of the next slab.
            b.stairs(19, 1 + s, 21 - s, class_2246.field_10392, class_2350.field_11043, false);
            b.stairs(20, 6 + s, 17 + s, class_2246.field_10392, class_2350.field_11035, false);
            b.stairs(19, 11 + s, 21 - s, class_2246.field_10392, class_2350.field_11043, false);
        }
        // Opens the slab above each flight's lower steps: x 19, z 18..21 at y 5 and y 15, and x
        // 20, z 16..20 at y 10. The top-step cells are left in place.
        b.clear(19, 5, 18, 19, 5, 21); b.clear(20, 10, 16, 20, 10, 20);
        b.clear(19, 15, 18, 19, 15, 21); //openings in the floors above the stairs
        // Two-high doorways in the x 18 wall at each flight's foot: z 22 on the ground floor, z 16
        // on the second and z 22 on the third.
        b.clear(18, 1, 22, 18, 2, 22); b.clear(18, 6, 16, 18, 7, 16); b.clear(18, 11, 22, 18, 12, 22);

        //ground floor: the cafe
        b.fill(2, 0, 12, 6, 0, 22, class_2246.field_9975);
        // The cafe floor covers x 2..6, z 12..22. The partition at x 7 gets a sill, two glass rows
        // and a wall top for every z except 15 and 16, which stay open for y 1..3 under the lintel
        // set next.
        for (int z = 12; z <= 22; z++) {
            if (z < 15 || z > 16) {
                b.set(7, 1, z, class_2246.field_9978); b.set(7, 2, z, glass); b.set(7, 3, z, glass); b.set(7, 4, z, wall);
            }
        }
        b.fill(7, 4, 15, 7, 4, 16, wall);
        // These signboards face field_11034 from x 8, on the lobby side of the partition.
        b.signboard(8, 4, 16, class_2350.field_11034, SignboardBlock.Design.CAMPUS_CAFE);
        b.signboard(8, 2, 14, class_2350.field_11034, SignboardBlock.Design.CAFE_MENU);
        // Counter at x 2..5 on z 19 with the register, siphon and jars on top; the back row z 22
        // holds shelves, a stove and two items at y 3.
        for (int x = 2; x <= 5; x++) b.facing(x, 1, 19, ModBlocks.CAFE_COUNTER, class_2350.field_11043);
        b.facing(2, 2, 19, ModBlocks.CASH_REGISTER, class_2350.field_11043);
        b.facing(3, 2, 19, ModBlocks.COFFEE_SIPHON, class_2350.field_11043);
        b.facing(5, 2, 19, ModBlocks.COFFEE_JARS, class_2350.field_11043);
        b.facing(2, 1, 22, ModBlocks.JAR_SHELF, class_2350.field_11043);
        b.facing(3, 1, 22, ModBlocks.JAR_SHELF, class_2350.field_11043);
        b.home(4, 1, 22, ModBlocks.KITCHEN_STOVE, class_2350.field_11043, false, false);
        b.facing(5, 1, 22, ModBlocks.JAR_SHELF, class_2350.field_11043);
        b.facing(3, 3, 22, ModBlocks.SHOP_POSTER, class_2350.field_11043);
        b.facing(5, 3, 22, ModBlocks.WALL_CABINET, class_2350.field_11043);
        // Each table gets a stool at t[0] - 1 and, if t[0] + 1 <= 6, another at t[0] + 1. For
        // (6,13) this drops the second stool, which would land at x 7 in the partition.
        for (int[] t : new int[][]{{3, 13}, {3, 16}, {6, 13}}) {
            b.facing(t[0], 1, t[1], ModBlocks.CAFE_TABLE, class_2350.field_11043);
            b.facing(t[0], 2, t[1], ModBlocks.COFFEE_CUP, class_2350.field_11043);
            b.facing(t[0] - 1, 1, t[1], ModBlocks.BAR_STOOL, class_2350.field_11034);
            if (t[0] + 1 <= 6) b.facing(t[0] + 1, 1, t[1], ModBlocks.BAR_STOOL, class_2350.field_11039);
        }
        b.facing(3, 4, 13, ModBlocks.PENDANT_LAMP, class_2350.field_11043);
        b.facing(3, 4, 16, ModBlocks.PENDANT_LAMP, class_2350.field_11043);

        //front desk in the lobby
        for (int x = 11; x <= 14; x++) b.facing(x, 1, 19, ModBlocks.CAFE_COUNTER, class_2350.field_11043);
        // Front desk over x 11..14 on z 19. Its computer state sets only field_11177; LIT is not
        // set, unlike in the clinic.
        b.set(12, 2, 19, ModBlocks.COMPUTER.method_9564().method_11657(ComputerBlock.field_11177, class_2350.field_11043));
        //tables and pictures along the back wall
        for (int x = 10; x <= 15; x++) {
            // Back wall row over x 10..15 on z 22: blocks at y 1 and FRAMED_PICTURE at y 2, with
            // the NOTICE signboard at y 3.
            b.facing(x, 1, 22, class_2246.field_40276, class_2350.field_11043);
            b.facing(x, 2, 22, ModBlocks.FRAMED_PICTURE, class_2350.field_11043);
        }
        b.signboard(12, 3, 22, class_2350.field_11043, SignboardBlock.Design.NOTICE);

        // Benches at x 9 and 16 for z 13..15, facing opposite ways.
        for (int z = 13; z <= 15; z++) {       //benches in the lobby
            b.stairs(9, 1, z, class_2246.field_10569, class_2350.field_11039, false);
            b.stairs(16, 1, z, class_2246.field_10569, class_2350.field_11034, false);
        }
        b.set(8, 1, 12, ModBlocks.POTTED_PLANT);
        b.set(17, 1, 12, ModBlocks.POTTED_PLANT);
        b.set(8, 1, 21, ModBlocks.POTTED_PLANT);
        // A loot container with SCHOOL_LOOT at (17,1,21), against the stairwell wall at x 18.
        b.loot(17, 1, 21, class_2246.field_16328, class_2350.field_11039, Buildings.SCHOOL_LOOT);

        //second floor: the library, shelf rows at the back and reading tables up front
        b.fill(2, 5, 12, 17, 5, 22, class_2246.field_10075);
        // The library floor at y 5 covers only x 2..17, so the stair opening at x 19 is left
        // alone. Shelves stand on z 17, 19 and 21 from x 2 to 15, skipping x 8 and 9 for an aisle.
        // The middle row at y 7 uses a second block where (x + z) % 3 == 0; at z 19 that is x 2,
        // 5, 11 and 14.
        for (int z : new int[]{17, 19, 21}) {
            for (int x = 2; x <= 15; x++) {
                if (x != 8 && x != 9) {        //aisle down the middle
                    b.set(x, 6, z, class_2246.field_10504); b.set(x, 7, z,
                        (x + z) % 3 == 0 ? class_2246.field_40276 : class_2246.field_10504); b.set(x, 8, z, class_2246.field_10504);
                }
            }
        }
        // Tables at x 4, 8 and 12 span two cells on z 13, with chairs at z 12 and z 14 on opposite
        // sides, a block at (x,7,13) and a BOOK_STACK at (x+1,7,13).
        for (int x : new int[]{4, 8, 12}) {        //reading tables
            b.facing(x, 6, 13, ModBlocks.SQUARE_TABLE, class_2350.field_11043);
            b.facing(x + 1, 6, 13, ModBlocks.SQUARE_TABLE, class_2350.field_11043);
            b.facing(x, 6, 12, ModBlocks.GREEN_CHAIR, class_2350.field_11035);
            b.facing(x + 1, 6, 14, ModBlocks.GREEN_CHAIR, class_2350.field_11043);
            b.set(x, 7, 13, class_2246.field_16541);
            // The first flag is true only for the table at x 4.
            b.ward(x + 1, 7, 13, ModBlocks.BOOK_STACK, class_2350.field_11035, x == 4, false);
        }
        // Reading nook at x 2..3, z 15..16: a chair, a BOOK_STACK, and a block whose class_3715
        // properties are set.
        b.facing(2, 6, 15, ModBlocks.GREEN_CHAIR, class_2350.field_11034);
        b.ward(2, 6, 16, ModBlocks.BOOK_STACK, class_2350.field_11034, true, false);
        b.set(3, 6, 15, class_2246.field_16330.method_9564()
            .method_11657(class_3715.field_16404, class_2350.field_11039).method_11657(class_3715.field_17366, true));
        // Library desk at x 16, z 13..15 with a computer at (16,7,14), again with only field_11177
        // set; the librarian spawns behind it at x 17.
        for (int z = 13; z <= 15; z++) b.facing(16, 6, z, ModBlocks.CAFE_COUNTER, class_2350.field_11039);
        b.set(16, 7, 14, ModBlocks.COMPUTER.method_9564().method_11657(ComputerBlock.field_11177, class_2350.field_11039));
        b.signboard(17, 8, 12, class_2350.field_11035, SignboardBlock.Design.LIBRARY);
        b.loot(17, 6, 22, class_2246.field_16328, class_2350.field_11039, Buildings.SCHOOL_LOOT);

        //third floor: lecture hall with raised rows
        b.fill(2, 10, 12, 17, 10, 22, class_2246.field_10161);
        // The lecture floor at y 10 covers x 2..17. Two raised tiers follow over z 13..21: x
        // 11..13 one block up and x 14..17 two blocks up.
        b.fill(11, 11, 13, 13, 11, 21, class_2246.field_10161);
        b.fill(14, 11, 13, 17, 12, 21, class_2246.field_10161);
        // Board on the front wall at x 2, z 14..20: two rows at y 12..13 above another block at y
        // 11.
        for (int z = 14; z <= 20; z++) {          //board on the front wall
            b.set(2, 12, z, class_2246.field_10526); b.set(2, 13, z, class_2246.field_10526);
            b.set(2, 11, z, class_2246.field_10071);
        }
        // Block at (3,11,17) in front of the board, in line with the aisle at z 17.
        b.set(3, 11, 17, class_2246.field_16330.method_9564().method_11657(class_3715.field_16404, class_2350.field_11034));
        //rows of desks and seats, aisle at z 17
        int[][] rows = {{5, 11}, {8, 11}, {11, 12}, {14, 13}};
        // Each row is {x, y}: the desk trapdoor goes at x and the seat stair at x + 1. y is one
        // above the floor under it: 11 on the y 10 floor, 12 on the tier topped at y 11, and 13 on
        // the tier topped at y 12.
        for (int[] row : rows) {
            // z 13..21 without 17, the aisle, gives eight seats per row.
            for (int z = 13; z <= 21; z++) {
                if (z != 17) {
                    b.trapdoor(row[0], row[1], z,
                        class_2246.field_10486, class_2350.field_11043, true, false);
                    b.stairs(row[0] + 1, row[1], z, class_2246.field_10563,
                        class_2350.field_11034, false);
                }
            }
        }
        // Aisle steps at (10,11,17) and (13,12,17), one in front of each tier's edge, to climb
        // from the floor to x 11 and then to x 14.
        b.stairs(10, 11, 17, class_2246.field_10563, class_2350.field_11034, false);
        b.stairs(13, 12, 17, class_2246.field_10563, class_2350.field_11034, false);
        b.facing(2, 14, 13, ModBlocks.SPOT_LIGHT, class_2350.field_11034);
        b.facing(2, 14, 21, ModBlocks.SPOT_LIGHT, class_2350.field_11034);
        b.loot(2, 11, 22, class_2246.field_16328, class_2350.field_11034, Buildings.SCHOOL_LOOT);

        //the cast: barista at the counter, students in the cafe, staff at the desks,
        //a lecturer with a class, students on the quad and the roof
        boolean fb = r.method_43056();
        // fb picks both the barista's sex and the outfit list; the age is 20 plus
        // r.method_43048(4).
        b.spawn(4, 1, 20, 180.0F, Residents.campusBarista(new Residents.Spec(fb,
            Residents.pick(r, fb ? Residents.FEMALE_CASUAL : Residents.MALE_CASUAL),
            20 + r.method_43048(4), Tr.t("text.bratavo.buildings.11"))));
        b.spawn(3, 1, 14, 0.0F, Residents.student(r));
        b.spawn(6, 1, 14, 90.0F, Residents.student(r));
        boolean fr = r.method_43056();
        // Staff ages are fixed: 45 at the front desk (12,1,20) and 55 in the library (17,6,14).
        // Only their sex and outfit are drawn.
        b.spawn(12, 1, 20, 180.0F, Residents.citizen(fr,               //at the front desk
            Residents.pick(r, fr ? Residents.FEMALE_WORK : Residents.MALE_WORK), 45));
        boolean fl = r.method_43056();
        b.spawn(17, 6, 14, 90.0F, Residents.citizen(fl,                //librarian at the library desk
            Residents.pick(r, fl ? Residents.FEMALE_WORK : Residents.MALE_WORK), 55));
        b.spawn(4, 6, 14, 180.0F, Residents.student(r));
        b.spawn(9, 6, 12, 0.0F, Residents.student(r));
        b.spawn(8, 6, 18, 90.0F, Residents.student(r));
        boolean lecturer = r.method_43056();
        // The lecturer at (4,11,17) stands between the board and the first row and is aged 50.
        b.spawn(4, 11, 17, 270.0F, Residents.lecturer(new Residents.Spec(lecturer,
            Residents.pick(r, lecturer ? Residents.FEMALE_WORK : Residents.MALE_WORK), 50,
            Tr.t("text.bratavo.lecture.name"))));
        // i picks rows[i % 4] and z 14, 15, 16 and then 18, 19, 20, skipping the aisle. Each
        // figure stands at y row[1] + 1 on the seat column x row[0] + 1. For i = 2, row {11,12}
        // gives (12,13,16); i = 4 wraps to row {5,11} at (6,12,19).
        for (int i = 0; i < 6; i++) {              //six at their desks
            int[] row = rows[i % 4];
            b.spawn(row[0] + 1, row[1] + 1, i < 3 ? 14 + i : 18 + (i - 3), 90.0F, Residents.student(r));
        }
        // Quad students at x 5, 9, 13 and 17, with z 4 plus r.method_43048(5) and a random fourth
        // spawn argument.
        for (int i = 0; i < 4; i++) b.spawn(5 + i * 4, 0, 4 + r.method_43048(5), r.method_43057() * 360.0F,
            Residents.student(r));            //students milling in the quad
        // Two more students on the roof seating row at y 16, x 9 and 11.
        b.spawn(9, 16, 14, 180.0F, Residents.student(r));
        b.spawn(11, 16, 14, 180.0F, Residents.student(r));
        return b;
    }

    //city park. pond, playground, trees, lamps and a small hut
    static Blueprint park(class_5819 r) {
        // 24 by 24 lot; every feature below sits at fixed coordinates, and only the figures use r.
        Blueprint b = new Blueprint(24, 24, -2, 11);
        b.fill(0, -1, 0, 23, -1, 23, class_2246.field_10219);        //grass
        // Two paths, each two blocks wide, cross at x 11..12 and z 11..12; the pond later
        // overwrites their crossing.
        b.fill(11, -1, 0, 12, -1, 23, class_2246.field_10194);             //north-south path
        b.fill(0, -1, 11, 23, -1, 12, class_2246.field_10194);             //crossing path
        // Hedge on all four edges except at i 11 and 12, which line up with the path ends.
        for (int i = 0; i < 24; i++) {            //low hedge, gaps in the middle of each side
            if (i != 11 && i != 12) {
                b.set(i, 0, 0, class_2246.field_28673); b.set(i, 0, 23, class_2246.field_28673);
                b.set(0, 0, i, class_2246.field_28673); b.set(23, 0, i, class_2246.field_28673);
            }
        }

        //pond with a rim and a center stone
        b.ring(9, 9, 14, 14, 0, 0, class_2246.field_10056);
        // Rim ring over x 9..14, z 9..14 at y 0. The bottom at y -1 over x 10..13 replaces the
        // path there, water fills y 0 inside the rim, and the centre 2 by 2 at x 11..12 is then
        // replaced by stone up to y 1 with a cap at y 2.
        b.fill(10, -1, 10, 13, -1, 13, class_2246.field_10056);
        b.fill(10, 0, 10, 13, 0, 13, class_2246.field_10382);
        b.fill(11, 0, 11, 12, 1, 12, class_2246.field_10056);
        b.fill(11, 2, 11, 12, 2, 12, class_2246.field_10136);
        // Lanterns at (8,8) and (15,15), on opposite corners just outside the rim.
        Buildings.stoneLantern(b, 8, 8);  //lanterns at the corners
        Buildings.stoneLantern(b, 15, 15);

        //a grassy mound with shrubs
        b.fill(1, 0, 14, 4, 0, 17, class_2246.field_10219);
        // Mound over x 1..4, z 14..17 at y 0, with a 2 by 2 top at y 1 and two plants on it at y
        // 2; blocks mark its outer corners on z 13 and z 18.
        b.fill(2, 1, 15, 3, 1, 16, class_2246.field_10219);
        b.set(2, 2, 15, class_2246.field_28673);
        b.set(3, 2, 16, class_2246.field_28674);
        b.set(1, 0, 13, class_2246.field_10252); b.set(4, 0, 13, class_2246.field_10252);
        b.set(1, 0, 18, class_2246.field_10252); b.set(4, 0, 18, class_2246.field_10252);

        //sandbox with a slab rim
        b.fill(3, -1, 3, 6, -1, 6, class_2246.field_10102);
        // Sand over x 3..6, z 3..6. The slab loop puts one slab on each edge cell of x 2..7, z
        // 2..7, twenty in all, rimming the sand.
        for (int x = 2; x <= 7; x++)
            for (int z = 2; z <= 7; z++)
                if (x == 2 || x == 7 || z == 2 || z == 7) {
                    b.slab(x, 0, z, class_2246.field_10136, false);
                }

        //swing set
        b.fill(15, 0, 4, 15, 2, 4, class_2246.field_10020);
        // Frame posts at x 15 and 20 for y 0..2 on z 4 with a beam at y 3; each seat at x 17 and
        // 18 is a block at y 2 above a trapdoor at y 1.
        b.fill(20, 0, 4, 20, 2, 4, class_2246.field_10020);
        b.fill(15, 3, 4, 20, 3, 4, class_2246.field_10020);
        for (int x : new int[]{17, 18}) {
            b.set(x, 2, 4, class_2246.field_23985);
            b.trapdoor(x, 1, 4, class_2246.field_10323, class_2350.field_11043, false, false);
        }

        //slide: tower, ladder up and a slope down
        b.fill(15, 0, 17, 15, 1, 17, class_2246.field_9978);
        // Tower at x 15, z 17 for y 0..2, a ladder on its z 16 side for y 0..2, rails at y 3 on x
        // 14 and 16, and stairs down z 18..20 from y 2 to 0.
        b.set(15, 2, 17, class_2246.field_9978);
        for (int y = 0; y <= 2; y++) b.set(15, y, 16,
                class_2246.field_9983.method_9564().method_11657(class_2399.field_11253, class_2350.field_11043));
        b.set(14, 3, 17, class_2246.field_10576); b.set(16, 3, 17, class_2246.field_10576);
        b.stairs(15, 2, 18, class_2246.field_10245, class_2350.field_11043, false);
        b.stairs(15, 1, 19, class_2246.field_10245, class_2350.field_11043, false);
        b.stairs(15, 0, 20, class_2246.field_10245, class_2350.field_11043, false);

        //climbing frame: corner posts and a top frame
        for (int x = 3; x <= 6; x++)
            for (int z = 16; z <= 19; z++)
                for (int y = 0; y <= 2; y++) {
                    // edgeX and edgeZ mark the outer columns and rows of the 4 by 4 square.
                    // Corners, where both are true, get posts for y 0..2; at y 2 every edge cell
                    // is set, so the top is a 12-cell frame. For example, (4,2,16) is set and
                    // (4,1,16) is not.
                    boolean edgeX = x == 3 || x == 6, edgeZ = z == 16 || z == 19;
                    if ((edgeX && edgeZ) || (y == 2 && (edgeX || edgeZ))) {
                        b.set(x, y, z, class_2246.field_10576);
                    }
                }

        //benches along the paths
        for (int[] bf : new int[][]{{9, 4}, {9, 5}, {9, 18}, {9, 19}}) {
            // Benches at x 9 facing field_11039 on z 4, 5, 18 and 19; the next loop puts two at x
            // 14 facing field_11034 on z 7 and 8.
            b.stairs(bf[0], 0, bf[1], class_2246.field_10569, class_2350.field_11039, false);
        }
        for (int[] bf : new int[][]{{14, 7}, {14, 8}}) {
            b.stairs(bf[0], 0, bf[1], class_2246.field_10569, class_2350.field_11034, false);
        }

        // Three Buildings.streetTree calls with size 4, then Buildings.bigCherry at (17,9) and
        // four Buildings.lampPost calls near the paths.
        Buildings.streetTree(b, 7, 9, 4);                       //shade trees around
        Buildings.streetTree(b, 20, 14, 4);
        Buildings.streetTree(b, 8, 21, 4);

        Buildings.bigCherry(b, 17, 9);                          //a big cherry tree
        Buildings.lampPost(b, 10, 3);                           //street lamps near the paths
        Buildings.lampPost(b, 13, 20);
        Buildings.lampPost(b, 3, 13);
        Buildings.lampPost(b, 20, 10);

        // Corner lantern at x 1, z 22, built like the shrine's, with a block at x 2 and a
        // TORO_LANTERN at z 21.
        b.set(1, 0, 22, class_2246.field_10093);                          //small lantern in the corner
        b.set(1, 1, 22, class_2246.field_10552);
        b.slab(1, 2, 22, class_2246.field_28894, false);
        b.set(2, 0, 22, class_2246.field_33918);
        b.ward(1, 0, 21, ModBlocks.TORO_LANTERN, class_2350.field_11035, false, true);

        //flowers around the trees
        for (int[] p : new int[][]{{6, 9}, {8, 9}, {7, 10}, {19, 14}, {21, 14},
                                   {8, 20}, {8, 22}, {16, 9}, {18, 9}}) b.set(p[0], 0, p[1], class_2246.field_42750);

        //a small hut in the corner
        b.ring(19, 18, 22, 21, 0, 2, class_2246.field_10107);
        // Hut over x 19..22, z 18..21: walls y 0..2, roof y 3, a door at (20,0,18) on the z 18
        // side, and a lantern inside at (20,2,20).
        b.fill(19, 3, 18, 22, 3, 21, class_2246.field_10136);
        b.door(20, 0, 18, class_2246.field_10352, class_2350.field_11035, false);
        b.lantern(20, 2, 20, true);

        // Two students at x 17 and 18 on z 6, two blocks in front of the swing seats on z 4.
        for (int i = 0; i < 2; i++) {  //students at the swings
            b.spawn(17 + i, 0, 6, 180.0F, Residents.student(r));
        }
        // Strollers: a woman aged 30 plus r.method_43048(8), then a man with one of two elder
        // outfit keys aged 70 plus r.method_43048(10).
        b.spawn(5, 0, 8, 0.0F, Residents.citizen(true,                     //strolling along
            Residents.pick(r, Residents.FEMALE_CASUAL), 30 + r.method_43048(8)));
        b.spawn(8, 0, 5, 90.0F, Residents.citizen(false,                    //an elder
            Residents.pick(r, "m_elder_0", "m_elder_1"), 70 + r.method_43048(10)));
        //a pair of cats in the grass
        b.spawn(4, 0, 12, r.method_43057() * 360.0F, Residents.cat());
        // Each cat takes r.method_43057() times 360 as its fourth spawn argument.
        b.spawn(19, 0, 12, r.method_43057() * 360.0F, Residents.cat());
        //a couple of koi in the pond
        b.spawn(10, 0, 10, 90.0F, Residents.koi());
        // Koi at (10,0,10) and (13,0,13), opposite corners of the water that the stone block over
        // x 11..12, z 11..12 leaves uncovered.
        b.spawn(13, 0, 13, 270.0F, Residents.koi());
        //a bee about the flowers
        b.spawn(16, 0, 9, 0.0F, Residents.gardenBee());
        return b;
    }

    /**
     * Default overload: 4 to 7 floors with TownPlan.Kind.OFFICE, whose height also sizes the
     * Blueprint.
     */
    static Blueprint office(class_5819 r) { return office(r, 4, 7, TownPlan.Kind.OFFICE); }

    //a mixed-use block: a shop on the ground floor, offices and tenants above, a billboard on the roof
    static Blueprint office(class_5819 r, int minFloors, int maxFloors, TownPlan.Kind kind) {
        // The draw's bound is maxFloors - minFloors + 1, which is 4 for the defaults 4 and 7;
        // floors is minFloors plus that draw.
        int floors = minFloors + r.method_43048(maxFloors - minFloors + 1);
        // Each floor is 4 blocks tall, so top is the roof height. Five floors give a roof slab at
        // y 20, a parapet at y 21 and a billboard reaching y 25. kind.height is passed to the
        // Blueprint separately and is not derived from floors here.
        int top = floors * 4;
        Blueprint b = new Blueprint(12, 12, -2, kind.height);
        // frame, glass and awning are each picked once and reused on every floor, so the whole
        // building shares one palette.
        class_2248 frame = Buildings.pick(r,
            class_2246.field_10038, class_2246.field_10172, class_2246.field_28892,
            class_2246.field_10107, ModBlocks.CONCRETE_PANEL),
            glass = Buildings.pick(r, class_2246.field_10271,
                class_2246.field_10555, class_2246.field_10248,
                class_2246.field_9996),
            awning = Buildings.pick(r, class_2246.field_10058, class_2246.field_10367,
                class_2246.field_10011, class_2246.field_10210);
        // Six candidates for the billboard face, passed to Buildings.pick once.
        class_2248[] signs = {                         //billboard colors
                class_2246.field_10058, class_2246.field_10542,
                class_2246.field_10107, class_2246.field_10585,
                class_2246.field_10421, class_2246.field_10242};
       // Eight {label, Tr.t name} pairs. tenant indexes this array and also offsets
       // SignboardBlock.Design from KARAOKE, so the two orders have to match.
       String[][] tenants = {{"カラオケ", Tr.t("text.bratavo.buildings.18")}, {"居酒屋", Tr.t("text.bratavo.buildings.19")},
                         {"歯科", Tr.t("text.bratavo.buildings.20")}, {"英会話", Tr.t("text.bratavo.buildings.21")},
                         {"BAR", Tr.t("text.bratavo.buildings.22")}, {"麻雀", Tr.t("text.bratavo.buildings.23")},
                         {"不動産", Tr.t("text.bratavo.buildings.24")}, {"塾", Tr.t("text.bratavo.buildings.25")}};

        b.fill(0, -1, 0, 11, -1, 11, class_2246.field_10360);
        // This strip over z 0..1 replaces the first two rows of the ground layer.
        b.fill(0, -1, 0, 11, -1, 1, class_2246.field_10093);  //path strip

        for (int f = 0; f < floors; f++) {
            // Floor f spans y0 = 4f to 4f + 3: a slab at y0 edged by the frame ring, walls at
            // y0+1..y0+3, and the next floor's slab as its ceiling.
            int y0 = f * 4;
            b.fill(1, y0, 2, 10, y0, 10, f == 0 ? class_2246.field_9978 : class_2246.field_10360); //slab
            b.ring(1, 2, 10, 10, y0, y0, frame);
            b.ring(1, 2, 10, 10, y0 + 1, y0 + 3, frame);
            // Glass replaces the middle wall row y0+2 on the x 1 side for z 4..8 and on the back
            // wall z 10 for x 3..8; both run after the wall ring.
            for (int z = 4; z <= 8; z++) b.set(1, y0 + 2, z, glass); // facade window strip
            for (int x = 3; x <= 8; x++) b.set(x, y0 + 2, 10, glass);
         // Only the ground floor gets the shop; every other f takes the else branch.
         if (f == 0) {                                       //ground floor: glass front, awning over the door
                // The front at z 2 is refilled over x 2..9, y 1..3; the clear then opens x 5..6, y
                // 1..2, and the mats are set into that gap at y 1.
                b.fill(2, 1, 2, 9, 3, 2, class_2246.field_10033);
                b.clear(5, 1, 2, 6, 2, 2);
                b.set(5, 1, 2, ModBlocks.WELCOME_MAT);          //welcome mat at the door
                b.set(6, 1, 2, ModBlocks.WELCOME_MAT);
                // Awning row at y 4 on z 1, one block in front of the facade, across x 1..10.
                b.fill(1, 4, 1, 10, 4, 1, awning);
                //a small shop on the street floor
                b.fill(3, 1, 7, 6, 1, 7, class_2246.field_9978);   //counter
                // Counter row at z 7: another block over x 3..6, then CAFE_COUNTER at x 7 and 8.
                b.facing(7, 1, 7, ModBlocks.CAFE_COUNTER, class_2350.field_11035);
                b.facing(8, 1, 7, ModBlocks.CAFE_COUNTER, class_2350.field_11035);
                b.facing(8, 2, 7, ModBlocks.COFFEE_JARS, class_2350.field_11035);
                b.facing(4, 2, 7, ModBlocks.JAR_SHELF, class_2350.field_11035);
                b.loot(3, 1, 9, class_2246.field_16328, class_2350.field_11043, Buildings.KONBINI_LOOT);
                b.facing(5, 3, 5, ModBlocks.SPOT_LIGHT, class_2350.field_11043);
                //the one minding the counter
                boolean fs = r.method_43056();
                // The attendant at (6,1,8) stands behind the counter; fs picks sex and outfit
                // list, and the age is 20 plus r.method_43048(30).
                b.spawn(6, 1, 8, 180.0F, Residents.citizen(fs, Residents.pick(r, fs ? Residents.FEMALE_WORK : Residents.MALE_WORK), 20 + r.method_43048(30)));
            } else {
                //open plan: desks in the middle, cabinet at the back
                b.fill(2, y0 + 1, 2, 9, y0 + 3, 2, glass);     //glazed front
                // Upper floors get glass across the front at z 2, x 2..9, y0+1..y0+3, replacing
                // the ring's front between its corners. Desk pairs follow at x 3..4 and 6..7 on z
                // 5, each with a chair behind it at x 3 or 6 on z 6.
                for (int x : new int[]{3, 6}) {
                    b.facing(x, y0 + 1, 5, ModBlocks.SQUARE_TABLE, class_2350.field_11035);
                    b.facing(x + 1, y0 + 1, 5, ModBlocks.SQUARE_TABLE, class_2350.field_11035);
                    b.facing(x, y0 + 1, 6, ModBlocks.GREEN_CHAIR, class_2350.field_11043);
                }
                b.set(4, y0 + 1, 9, class_2246.field_10504);
                b.facing(4, y0 + 2, 9, ModBlocks.WALL_CABINET, class_2350.field_11043);
                b.facing(5, y0 + 3, 6, ModBlocks.SPOT_LIGHT, class_2350.field_11043);
                // The unit is placed at x 1, z 5, a cell of the side wall ring.
                b.facing(1, y0 + 1, 5, ModBlocks.AC_UNIT, class_2350.field_11039);
                // Each upper floor makes its own draw for whether a worker spawns at (4, y0+1, 7);
                // the age is 22 plus r.method_43048(35).
                if (r.method_43048(2) == 0) { //somebody at work on this floor
                    boolean fem = r.method_43056();
                    b.spawn(4, y0 + 1, 7, 180.0F,
                            Residents.citizen(fem, Residents.pick(r, fem ? Residents.FEMALE_WORK : Residents.MALE_WORK),
                                    22 + r.method_43048(35)));
                }
            }
        }

       //a tenant sign on each upper floor
       String[][] floorTenant = new String[floors][];
        // Starts at f = 1, so the ground floor gets no tenant sign. The frame block at (10, 4f+2,
        // 2) backs the signboard hung at z 1. Each floor draws tenant anew, so tenants can repeat.
        for (int f = 1; f < floors; f++) {
            int tenant = r.method_43048(tenants.length);
            floorTenant[f] = tenants[tenant];
            b.set(10, f * 4 + 2, 2, frame);
           // Design.values()[KARAOKE.ordinal() + tenant] requires the eight tenant designs to be
           // declared one after another from KARAOKE, in the same order as tenants; tenant 7 reads
           // the constant seven past KARAOKE.
           b.signboard(10, f * 4 + 2, 1, class_2350.field_11043, SignboardBlock.Design.values()[SignboardBlock.Design.KARAOKE.ordinal() + tenant]);
        }
        // DIRECTORY signboard at (9,2,1), beside the entrance on the street floor.
        b.signboard(9, 2, 1, class_2350.field_11043, SignboardBlock.Design.DIRECTORY);
        // Buildings.ladderShaft at x 9, z 9 from y 1 up to top.
        Buildings.ladderShaft(b, 9, 9, 1, top);         //shaft up to the roof
        b.fill(1, top, 2, 10, top, 10, class_2246.field_10360);               //roof slab
        // Set after the roof slab fill, so this ladder replaces the slab cell at (9, top, 9) and
        // the shaft opens onto the roof; in the reverse order the slab would cover it.
        b.set(9, top, 9, class_2246.field_9983.method_9564()
                .method_11657(class_2399.field_11253, class_2350.field_11043));
        // Parapet at top + 1; three blocks at x 2, 5 and 8 on z 4 stand inside it under the
        // billboard.
        b.ring(1, 2, 10, 10, top + 1, top + 1, frame);  //parapet
        for (int x : new int[]{2, 5, 8}) b.set(x, top + 1, 4, class_2246.field_10576);
        //rooftop billboard on posts
        b.fill(2, top + 2, 4, 8, top + 5, 4, Buildings.pick(r, signs));
        // The billboard over x 2..8, y top+2..top+5 on z 4 takes one picked colour; this inner
        // panel over x 3..7, y top+3..top+4 uses another block.
        b.fill(3, top + 3, 4, 7, top + 4, 4, class_2246.field_10107);
        // A rooftop AC unit and a 2 by 2 by 2 block at x 6..7, z 7..8.
        b.facing(3, top + 1, 8, ModBlocks.AC_UNIT, class_2350.field_11043);
        b.fill(6, top + 1, 7, 7, top + 2, 8, class_2246.field_10172);
        return b;
    }

    //a small coffee bar with an office and living quarters above
    static Blueprint anteikuNeighbor(class_5819 r) {
        Blueprint b = new Blueprint(12, 12, -2, 16);
        // Base over the whole lot, then a SIDEWALK_PAVER row along z 0.
        b.fill(0, -1, 0, 11, -1, 11, class_2246.field_10093);
        b.fill(0, -1, 0, 11, -1, 0, ModBlocks.SIDEWALK_PAVER);

        //ground floor: navy facade set back behind a stoop
        b.fill(1, -1, 1, 10, -1, 2, class_2246.field_28892);   //stoop
        // The stoop layer covers z 1..2 at y -1, with a slab row on top at y 0 on z 1.
        for (int x = 1; x <= 10; x++) b.slab(x, 0, 1, class_2246.field_28894, false);
        // Floor at y 0 on the facade footprint x 1..10, z 3..10, with an inner x 2..9, z 4..9 of
        // another block.
        b.fill(1, 0, 3, 10, 0, 10, class_2246.field_28892);
        b.fill(2, 0, 4, 9, 0, 9, class_2246.field_10075);
        // One ring from y 1 to 11 makes the outer walls of all three stories; the floors at y 4
        // and 8 fill its interior, x 2..9, z 4..9.
        b.ring(1, 3, 10, 10, 1, 11, ModBlocks.NAVY_FACADE); //walls up to the roof line
        b.fill(2, 4, 4, 9, 4, 9, class_2246.field_9975);                   //second floor
        b.fill(2, 8, 4, 9, 8, 9, class_2246.field_9975);                   //third floor
        // Roof slab at y 12 over x 1..10, z 2..10, one row further forward than the walls so it
        // also covers the pilasters at z 2; the parapet ring follows at y 13.
        b.fill(1, 12, 2, 10, 12, 10, class_2246.field_28892);
        b.ring(1, 3, 10, 10, 13, 13, ModBlocks.NAVY_FACADE);
        // Pilasters at x 1, 4, 7 and 10 on z 2 for y 0..11, standing one block out from the facade
        // at z 3.
        for (int x : new int[]{1, 4, 7, 10}) b.fill(x, 0, 2, x, 11, 2, class_2246.field_9978); //pilasters
        // Bands at y 4 and 8 on z 2 only between the pilasters, at x 2, 3, 5, 6, 8 and 9, level
        // with the inner floors.
        for (int x = 2; x <= 9; x++) if (x != 4 && x != 7) {                   //floor bands between the pilasters
            b.set(x, 4, 2, class_2246.field_28892);
            b.set(x, 8, 2, class_2246.field_28892);
        }
        // Shop windows over x 2..3 and 8..9 for y 1..3 in the front wall, doors at x 5 and 6, and
        // a SHOP_WINDOW transom at y 3 over them.
        b.windowFill(2, 1, 3, 3, 3, 3, ModBlocks.SHOP_WINDOW, class_2350.field_11043);
        b.windowFill(8, 1, 3, 9, 3, 3, ModBlocks.SHOP_WINDOW, class_2350.field_11043);
        b.door(5, 1, 3, class_2246.field_10403, class_2350.field_11035, false);
        b.door(6, 1, 3, class_2246.field_10403, class_2350.field_11035, true);
        b.facing(5, 3, 3, ModBlocks.SHOP_WINDOW, class_2350.field_11043); //transom over the doors
        b.facing(6, 3, 3, ModBlocks.SHOP_WINDOW, class_2350.field_11043);
        // Sconces at z 1 on the front faces of the x 4 and x 7 pilasters, on either side of the
        // doors.
        b.facing(4, 2, 1, ModBlocks.WALL_SCONCE, class_2350.field_11043); //lamps at the door
        b.facing(7, 2, 1, ModBlocks.WALL_SCONCE, class_2350.field_11043);
        // Two blocks at the lot's front corners, (1,0,0) and (10,0,0).
        b.set(1, 0, 0, class_2246.field_33918); b.set(10, 0, 0, class_2246.field_10128);

        //upper floors: slat windows on the front, single windows on the sides and back
        for (int fy : new int[]{6, 10}) {
            // fy 6 and 10 are the window rows of the second story (floor at y 4) and the third
            // (floor at y 8); windowFill covers fy and fy + 1.
            b.windowFill(2, fy, 3, 3, fy + 1, 3, ModBlocks.SLAT_WINDOW, class_2350.field_11043);
            b.windowFill(5, fy, 3, 6, fy + 1, 3, ModBlocks.SLAT_WINDOW, class_2350.field_11043);
            b.windowFill(8, fy, 3, 9, fy + 1, 3, ModBlocks.SLAT_WINDOW, class_2350.field_11043);
            // Single windows on each side wall at z 6, and on the back wall z 10 at x 4 and 7.
            b.facing(1, fy, 6, ModBlocks.TOKYO_WINDOW, class_2350.field_11039);
            b.facing(10, fy, 6, ModBlocks.TOKYO_WINDOW, class_2350.field_11034);
            b.facing(4, fy, 10, ModBlocks.TOKYO_WINDOW, class_2350.field_11035);
            b.facing(7, fy, 10, ModBlocks.TOKYO_WINDOW, class_2350.field_11035);
        }
        //two flights of stairs, filled in underneath
        for (int s = 0; s < 4; s++) {
            // Two flights: x 2 climbs z 6..9 from y 1 to 4, and x 9 climbs z 9..6 from y 5 to 8.
            // Under each step with s > 0, a fill reaches down to the floor; s = 3 puts a step at
            // (2,4,9) over fill at y 1..3 and a step at (9,8,6) over fill at y 5..7.
            b.stairs(2, 1 + s, 6 + s, class_2246.field_10569, class_2350.field_11035, false);
            if (s > 0) b.fill(2, 1, 6 + s, 2, s, 6 + s, class_2246.field_10374);
            b.stairs(9, 5 + s, 9 - s, class_2246.field_10569, class_2350.field_11043, false);
            if (s > 0) b.fill(9, 5, 9 - s, 9, 4 + s, 9 - s, class_2246.field_10374);
        }
        // Openings above the lower steps: x 2, z 6..8 in the y 4 floor and x 9, z 7..9 in the y 8
        // floor. Each top step keeps its floor cell, (2,4,9) and (9,8,6).
        b.clear(2, 4, 6, 2, 4, 8);                    //openings in the floors above the stairs
        b.clear(9, 8, 7, 9, 8, 9);

        //the coffee bar
        b.set(5, 1, 4, ModBlocks.WELCOME_MAT);
        // Coffee bar at ground level: mats inside the doors, a counter over x 7..8 on z 7 with the
        // register and a BONSAI, bookshelves against x 9, and a tea table at x 4..5, z 9. Nothing
        // here uses x 2, where the first flight runs.
        b.set(6, 1, 4, ModBlocks.WELCOME_MAT);
        b.facing(7, 1, 7, ModBlocks.CAFE_COUNTER, class_2350.field_11043);
        b.facing(8, 1, 7, ModBlocks.CAFE_COUNTER, class_2350.field_11043);
        b.facing(7, 2, 7, ModBlocks.CASH_REGISTER, class_2350.field_11043);
        b.ward(8, 2, 7, ModBlocks.BONSAI, class_2350.field_11043, false, false);
        b.home(9, 1, 5, ModBlocks.JP_BOOKSHELF, class_2350.field_11039, false, false);
        b.home(9, 1, 6, ModBlocks.JP_BOOKSHELF, class_2350.field_11039, false, false);
        b.ward(9, 1, 9, ModBlocks.BOOK_STACK, class_2350.field_11039, true, false);
        b.facing(4, 1, 9, ModBlocks.SQUARE_TABLE, class_2350.field_11043);    //a table with a tea set
        b.ward(4, 2, 9, ModBlocks.TEA_SET, class_2350.field_11043, true, true);
        b.facing(5, 1, 9, ModBlocks.WOOD_CHAIR, class_2350.field_11039);
        b.facing(9, 2, 8, ModBlocks.FRAMED_PICTURE, class_2350.field_11039);
        b.facing(5, 3, 6, ModBlocks.PENDANT_LAMP, class_2350.field_11043);
        b.facing(8, 3, 5, ModBlocks.PENDANT_LAMP, class_2350.field_11043);

        //second-floor office
        b.facing(6, 5, 5, ModBlocks.OFFICE_DESK, class_2350.field_11035);
        // Office on the y 4 floor: two desks at x 6..7 on z 5 with a LIT computer and a DESK_LAMP,
        // a chair at z 6, and a bookshelf, sofa and plant along z 9. x 9 is left for the second
        // flight.
        b.set(6, 6, 5, ModBlocks.COMPUTER.method_9564()
            .method_11657(ComputerBlock.field_11177, class_2350.field_11035)
            .method_11657(ComputerBlock.LIT, true));
        b.facing(7, 5, 5, ModBlocks.OFFICE_DESK, class_2350.field_11035);
        b.facing(7, 6, 5, ModBlocks.DESK_LAMP, class_2350.field_11035);
        b.facing(6, 5, 6, ModBlocks.OFFICE_CHAIR, class_2350.field_11043);
        b.home(4, 5, 9, ModBlocks.JP_BOOKSHELF, class_2350.field_11043, false, false);
        b.home(5, 5, 9, ModBlocks.LOW_SOFA, class_2350.field_11043, false, false);
        b.facing(6, 5, 9, ModBlocks.POTTED_PLANT, class_2350.field_11043);
        b.facing(6, 7, 6, ModBlocks.PENDANT_LAMP, class_2350.field_11043);

        //third story: living quarters, tatami and all
        b.fill(4, 8, 5, 7, 8, 9, ModBlocks.TATAMI_MAT);
        // Tatami over x 4..7, z 5..9 on the y 8 floor leaves x 2..3 and 8..9 as plain floor, so
        // the x 9 stair opening stays uncovered.
        b.home(6, 9, 7, ModBlocks.KOTATSU, class_2350.field_11035, false, true);
        b.home(5, 9, 7, ModBlocks.ZABUTON, class_2350.field_11034, false, false);
        b.home(7, 9, 7, ModBlocks.ZABUTON, class_2350.field_11039, false, false);
        b.home(6, 9, 9, ModBlocks.FUTON, class_2350.field_11043, true, false);
        b.home(4, 9, 9, ModBlocks.WARDROBE, class_2350.field_11043, false, false);
        b.facing(6, 11, 7, ModBlocks.PENDANT_LAMP, class_2350.field_11043);
        // Units at y 13, the parapet's height, on x 4 and 7, z 8.
        b.facing(4, 13, 8, ModBlocks.AC_UNIT, class_2350.field_11035);  //units on the roof
        b.facing(7, 13, 8, ModBlocks.AC_UNIT, class_2350.field_11035);

        //the owner, behind the counter
        boolean fo = r.method_43056();
        // Residents.named receives r, the sex, one of two fixed outfit keys and an age of 34 plus
        // r.method_43048(15); the resulting Spec goes straight to citizen.
        Residents.Spec owner = Residents.named(r, fo,
                fo ? "f_office_0" : "m_shirt_0", 34 + r.method_43048(15));
        b.spawn(8, 1, 8, 180.0F, Residents.citizen(owner));
        return b;
    }

    //a raised garden terrace with a low brick wall, shrubs, benches and two trees
    static Blueprint brickTerrace(class_5819 r) {
        Blueprint b = new Blueprint(12, 12, -2, 12);
        b.fill(0, -1, 0, 11, -1, 11, class_2246.field_10219);
        b.fill(0, -1, 0, 11, -1, 0, ModBlocks.SIDEWALK_PAVER);
        // Raised grass at y 0 over z 2..10, with a brick row at z 11 under the back wall at y 1.
        b.fill(0, 0, 2, 11, 0, 10, class_2246.field_10219);
        b.fill(0, 0, 11, 11, 0, 11, ModBlocks.WARM_BRICK);

        //back wall, front wall with shrubs behind it and a gap for the walk
        b.fill(0, 1, 11, 11, 1, 11, class_2246.field_10191);
        // Front row z 1: x 5 and 6 get a ground block at y -1 and a slab at y 0 as the step up.
        // Every other x gets a brick at y 0, a slab at y 1 and one plant behind it at z 2.
        for (int x = 0; x < 12; x++) {
            if (x == 5 || x == 6) {
                b.set(x, -1, 1, class_2246.field_10093);
                b.slab(x, 0, 1, class_2246.field_10136, false);                //walk in
            } else {
                b.set(x, 0, 1, ModBlocks.WARM_BRICK);
                b.slab(x, 1, 1, class_2246.field_10191, false);
                // The plant is the first block when (x + r.method_43048(3)) % 3 == 0 and the
                // second otherwise, so the mix changes with each draw.
                class_2248 shrub = (x + r.method_43048(3)) % 3 == 0 ? class_2246.field_28674
                    : class_2246.field_28673;
                b.set(x, 1, 2, shrub);                              // shrubs over the wall
            }
        }

        //walk through the middle, a sitting spot with benches
        b.fill(5, 0, 2, 6, 0, 10, class_2246.field_10093);
        // Walk over x 5..6, z 2..10 at y 0, level with the raised grass, crossed by a seating
        // patch over x 4..7, z 5..7.
        b.fill(4, 0, 5, 7, 0, 7, class_2246.field_10360);
        b.facing(7, 1, 5, ModBlocks.STREET_BENCH, class_2350.field_11039);
        b.facing(7, 1, 6, ModBlocks.STREET_BENCH, class_2350.field_11039);
        // Lantern at x 4, z 4: a base at y 1 with the TORO_LANTERN above it at y 2.
        b.set(4, 1, 4, class_2246.field_10552);
        b.ward(4, 2, 4, ModBlocks.TORO_LANTERN, class_2350.field_11035, false, true);
        b.set(4, 1, 8, class_2246.field_28679);
        b.set(8, 1, 4, class_2246.field_28678); b.set(9, 1, 3, class_2246.field_28678);
        // Each argument comes from its own draw; negating the second does not tie it to the first,
        // so both trees can be the same kind.
        terraceTree(b, 2, 1, 5, r.method_43056());
        terraceTree(b, 9, 1, 8, !r.method_43056());
        // Exactly one animal spawns: a cat at (6,1,4) on a true draw, otherwise a bee at (5,1,7).
        if (r.method_43056()) b.spawn(6, 1, 4, 180.0F, Residents.cat());
        else b.spawn(5, 1, 7, 0.0F, Residents.gardenBee());
        return b;
    }

    //a small tree: four logs and three leaf layers, kept inside the lot
    private static void terraceTree(Blueprint b, int tx, int baseY, int tz, boolean ginkgo) {
        // ginkgo picks both the log and the leaves, so trunk and crown always match.
        class_2248 log = ginkgo ? ModBlocks.GINKGO_LOG : class_2246.field_10431;
        class_2248 leaves = ginkgo ? ModBlocks.GINKGO_LEAVES : class_2246.field_10503;
        // The trunk runs from baseY to baseY + 3. The first leaf layer is also at baseY + 3, so
        // the isEmpty test there leaves the top log in place.
        for (int y = baseY; y <= baseY + 3; y++) b.set(tx, y, tz, log);
        // Layers are {height above baseY, radius}: two radius-2 layers at +3 and +4, and a
        // radius-1 top at +5.
        for (int[] layer : new int[][]{{3, 2}, {4, 2}, {5, 1}}) {
            int ly = baseY + layer[0], rad = layer[1];
            for (int dx = -rad; dx <= rad; dx++)
                for (int dz = -rad; dz <= rad; dz++) {
                    int nx = tx + dx, nz = tz + dz;
                    // Skips any cell outside 0..11 on x or z. For the calls in brickTerrace, tx 2
                    // and 9 with radius 2 reach x 0..4 and 7..11, so nothing is cut; the check
                    // matters for trees nearer the lot edge.
                    if (nx < 0 || nx > 11 || nz < 0 || nz > 11) {
                        continue;
                    }
                    // |dx| + |dz| <= rad + 1 trims the square. Radius 2 gives 21 of 25 cells,
                    // dropping the four corners at distance 4; radius 1 keeps all 9 cells, whose
                    // farthest are at distance 2.
                    if (Math.abs(dx) + Math.abs(dz) <= rad + 1 && b.isEmpty(nx, ly, nz)) {
                        b.set(nx, ly, nz, leaves);
                    }
                }
        }
    }
}
