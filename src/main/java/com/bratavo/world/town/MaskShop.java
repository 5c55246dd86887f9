/*
 * Draws the mask shop as a 12 by 12 plot blueprint and can place it by itself in a level. block
 * lays ground layers, a walled floor, a front wall with a two-wide doorway at x 5 and 6, roof
 * layers and fittings, plus a clerk spawn and a mailbox that names that same clerk. buildAlone
 * finishes the blueprint and shifts the placement so the plot-local entrance lands on the given
 * door. It then discards tagged clerks near the area and emits the blueprint.
 */
package com.bratavo.world.town;

import com.bratavo.block.SignboardBlock;
import com.bratavo.entity.CitizenEntity;
import com.bratavo.registry.ModBlocks;
import com.bratavo.util.Tr;

import java.util.List;

import net.minecraft.class_2246;
import net.minecraft.class_2338;
import net.minecraft.class_2350;
import net.minecraft.class_238;
import net.minecraft.class_3218;
import net.minecraft.class_3341;
import net.minecraft.class_5819;

/** Blueprint of the mask shop and its standalone placement. */
public final class MaskShop {
    /**
     * Plot size in blocks; the walls at x 2 and WIDTH - 3 and at z 4 and DEPTH - 3 leave open
     * ground in front for the sign, the mailbox and the yard blocks.
     */
    private static final int WIDTH = 12, DEPTH = 12, HEIGHT = 10;
    /** Plot-local entrance column and front row. */
    private static final int ENTRY_X = 5, FRONT_Z = 3;
    private MaskShop() {}

    public static Blueprint block(class_5819 r) {
        Blueprint spec = new Blueprint(WIDTH, DEPTH, -2, HEIGHT);
        // Layer -1 is covered across the whole plot first; the strip at z 2 to 3, x 1 to 10, is
        // then set to a second block in front of the shop.
        spec.fill(0, -1, 0, WIDTH - 1, -1, DEPTH - 1, class_2246.field_10038);
        spec.fill(1, -1, 2, WIDTH - 2, -1, 3, class_2246.field_10093);

        // The floor spans x 2 to 9 and z 4 to 9, the same rectangle the ring walls enclose.
        spec.fill(2, 0, 4, WIDTH - 3, 0, DEPTH - 3, class_2246.field_9975);

        spec.fill(ENTRY_X, 0, 4, ENTRY_X + 1, 0, DEPTH - 4, class_2246.field_10536);   // centered

        spec.ring(2, 4, WIDTH - 3, DEPTH - 3, 1, 4, class_2246.field_28900);
        // Posts stand at the four corners and at z 7 on both side walls, from y 1 to 5.
        for (int[] p : new int[][]{{2, 4}, {WIDTH - 3, 4}, {2, DEPTH - 3}, {WIDTH - 3, DEPTH - 3}, {2, DEPTH - 5}, {WIDTH - 3, DEPTH - 5}}) {
            spec.fill(p[0], 1, p[1], p[0], 5, p[1], class_2246.field_10244);
        }

        // Front wall on either side of the entrance.
        for (int x = 3; x <= WIDTH - 4; x++) {
            // The doorway columns skip the three lower rows but still receive the y 4 row, which
            // forms the lintel over the entrance.
            if (x != ENTRY_X && x != ENTRY_X + 1) {
                spec.set(x, 1, 4, class_2246.field_23873);
                spec.set(x, 2, 4, class_2246.field_27115);
                spec.set(x, 3, 4, class_2246.field_27115);
            }
            spec.set(x, 4, 4, class_2246.field_28892);
        }
        // The ring above already put wall blocks across z 4 in these columns, so the doorway at y
        // 1 and 2 is cleared after the front-wall loop.
        spec.clear(ENTRY_X, 1, 4, ENTRY_X + 1, 2, 4);

        spec.set(ENTRY_X, 1, 4, class_2246.field_10124);
        spec.set(ENTRY_X + 1, 1, 4, class_2246.field_10124);
        // The signboard sits one block out at z 3 on the lintel row y 4, above column 6.
        spec.signboard(ENTRY_X + 1, 4, 3, class_2350.field_11043, SignboardBlock.Design.HYSY);

        // Roof layers.
        spec.fill(3, 5, 5, WIDTH - 4, 5, DEPTH - 4, class_2246.field_10075);
        // This layer spans x 1 to 10 and z 3 to 10, one block beyond the walls on every side; the
        // layer above covers only the wall footprint.
        spec.fill(1, 5, 3, WIDTH - 2, 5, DEPTH - 2, class_2246.field_10500);
        spec.fill(2, 6, 4, WIDTH - 3, 6, DEPTH - 3, class_2246.field_28898);

        spec.facing(3, 4, 5, class_2246.field_16541, class_2350.field_11036);
        spec.facing(WIDTH - 4, 4, 5, class_2246.field_16541, class_2350.field_11036);
        spec.facing(4, 4, DEPTH - 4, class_2246.field_22110, class_2350.field_11036);
        spec.facing(WIDTH - 5, 4, DEPTH - 4, class_2246.field_22110, class_2350.field_11036);
        spec.facing(3, 3, DEPTH - 3, class_2246.field_10279, class_2350.field_11043);
        spec.facing(WIDTH - 4, 3, DEPTH - 3, class_2246.field_10279, class_2350.field_11043);
        spec.facing(2, 3, 6, class_2246.field_10537, class_2350.field_11034);
        spec.facing(WIDTH - 3, 3, 6, class_2246.field_10537, class_2350.field_11039);

        spec.set(3, 1, 5, class_2246.field_10093);
        spec.facing(3, 2, 5, class_2246.field_28899, class_2350.field_11036);
        spec.set(WIDTH - 4, 1, 5, class_2246.field_10093);
        spec.facing(WIDTH - 4, 2, 5, class_2246.field_28899, class_2350.field_11036);

        spec.set(3, 1, 7, class_2246.field_9980);
        spec.set(3, 1, 8, class_2246.field_10083);

        spec.facing(3, 2, 7, ModBlocks.JAR_SHELF, class_2350.field_11034);
        spec.facing(3, 2, 8, ModBlocks.JAR_SHELF, class_2350.field_11034);

        spec.facing(4, 1, DEPTH - 4, class_2246.field_16328, class_2350.field_11043);
        spec.facing(WIDTH - 5, 1, DEPTH - 4, class_2246.field_16328, class_2350.field_11043);
        spec.facing(4, 2, DEPTH - 4, ModBlocks.WALL_CABINET, class_2350.field_11043);
        spec.facing(WIDTH - 5, 2, DEPTH - 4, ModBlocks.WALL_CABINET, class_2350.field_11043);
        // The counter spans both doorway columns at z 7; the clerk spawns at z 8 behind it, turned
        // 180 degrees.
        spec.facing(ENTRY_X, 1, DEPTH - 5, ModBlocks.CAFE_COUNTER, class_2350.field_11043);
        spec.facing(ENTRY_X + 1, 1, DEPTH - 5, ModBlocks.CAFE_COUNTER, class_2350.field_11043);
        // Shop clerk behind the counter.
        spec.spawn(ENTRY_X, 1, DEPTH - 4, 180f, Residents.maskClerk(new Residents.Spec(
            false, "", 34, Tr.t("text.bratavo.mask_shop.1"))));

        spec.facing(2, 0, 2, class_2246.field_10616, class_2350.field_11043);
        spec.set(WIDTH - 3, 0, 2, class_2246.field_33918);

        // Mailbox beside the doorway.
        spec.mailbox(4, 1, 3, class_2350.field_11043, Tr.t("text.bratavo.mask_shop.2"), List.of(
            new Residents.Spec(false, "", 34, Tr.t("text.bratavo.mask_shop.1"))));
        return spec;
    }

    /** Builds the shop on its own, with its entrance at {@code door} and turned towards {@code front}. */
    public static void buildAlone(class_3218 level, class_2338 door, class_2350 front) {
        // The level's own random is used both to draw the blueprint and to emit it.
        Blueprint spec = block(level.method_8409());
        spec.finish();
        // Where the entrance lands when placed at the origin; shift the placement so it lands on the door.
        Placement local = new Placement(0, door.method_10264(), 0, front, false, spec.w, spec.d);
        // The plot-local point (ENTRY_X, 0, FRONT_Z) is the reference. For example, if it lands at x 5,
        // z 3 from the origin, a door at x 100, z 40 gives an origin of x 95, z 37.
        class_2338 authoredDoor = local.world(ENTRY_X, 0, FRONT_Z);
        Placement p = new Placement(door.method_10263() - authoredDoor.method_10263(), door.method_10264(), door.method_10260() - authoredDoor.method_10260(),
            front, false, spec.w, spec.d);
        // The corners span the plot up to local y 11, and the box is grown by 3 blocks on each
        // side, so tagged clerks from an earlier build here are discarded before the new clerk is
        // emitted; untagged citizens are left alone.
        class_2338 first = p.world(0, 0, 0), last = p.world(spec.w - 1, 11, spec.d - 1);
        class_238 oldClerks = class_238.method_54784(first, last).method_1014(3.0);
        for (CitizenEntity old : level.method_8390(CitizenEntity.class, oldClerks,
                e -> e.method_5752().contains(MaskShopDialogue.TAG))) old.method_31472();
        spec.emit(level, class_3341.method_14665(), p, level.method_8409());
    }
}
