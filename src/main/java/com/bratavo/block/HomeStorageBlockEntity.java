/*
 * Holds the items of wardrobe, getabako and fridge home decor blocks in a list sized by the block
 * kind, and builds a class_1707 menu with the matching number of rows. On opening, a one-time
 * stocking step fills only fridges with random groceries. The stocked flag guards that step and is
 * saved with the items; markPlacedByPlayer sets it beforehand so player-placed storage starts
 * empty. An opener count flips the block's OPEN property and plays a door sound only when the
 * first player opens and when the last one closes.
 */
package com.bratavo.block;

import com.bratavo.registry.ModBlockEntities;

import net.minecraft.class_1262;
import net.minecraft.class_1657;
import net.minecraft.class_1661;
import net.minecraft.class_1703;
import net.minecraft.class_1707;
import net.minecraft.class_1792;
import net.minecraft.class_1799;
import net.minecraft.class_1802;
import net.minecraft.class_2338;
import net.minecraft.class_2371;
import net.minecraft.class_2487;
import net.minecraft.class_2561;
import net.minecraft.class_2621;
import net.minecraft.class_2680;
import net.minecraft.class_3417;
import net.minecraft.class_3419;
import net.minecraft.class_3917;
import net.minecraft.class_7225;

/**
 * Container for the home decor blocks that have storage. A fridge is filled with random groceries the first time it
 * is opened, unless it was placed by a player.
 */
public final class HomeStorageBlockEntity extends class_2621 {
    /** Food a fridge can be stocked with on first opening. */
    private static final class_1792[] GROCERIES = {
            class_1802.field_8229, class_1802.field_8279, class_1802.field_8179, class_1802.field_8509, class_1802.field_8544,
            class_1802.field_8103, class_1802.field_16998, class_1802.field_8423,
            class_1802.field_8186, class_1802.field_8803, class_1802.field_8567, class_1802.field_8497
    };

    /**
     * Its size is fixed by rows(state) at construction and kept on load, so slot indices stay
     * within rows * 9.
     */
    private class_2371<class_1799> items;
    /**
     * Once true, the grocery step never runs again for this entity, including after a save and
     * reload.
     */
    private boolean stocked;
    /**
     * Number of players who currently have it open; never driven below zero.
     */
    private int openers;

    public HomeStorageBlockEntity(class_2338 pos, class_2680 state) {
        super(ModBlockEntities.HOME_STORAGE, pos, state);
        // For example a getabako gets 1 * 9 = 9 slots, a fridge 2 * 9 = 18 and a wardrobe 3 * 9 =
        // 27.
        items = class_2371.method_10213(rows(state) * 9, class_1799.field_8037);
    }

    /** Whether a home decor kind has storage. */
    public static boolean stores(HomeDecorBlock.Kind kind) {
        // The kinds listed here are exactly the ones that get a row count in rows(); other kinds
        // have no storage.
        return kind == HomeDecorBlock.Kind.WARDROBE || kind == HomeDecorBlock.Kind.GETABAKO
                || kind == HomeDecorBlock.Kind.FRIDGE;
    }

    private static int rows(class_2680 state) {
        if (state.method_26204() instanceof HomeDecorBlock home) {
            // GETABAKO maps to 1 row, FRIDGE to 2, and every other kind, including WARDROBE, to 3.
            return switch (home.kind()) {
                case GETABAKO -> 1;
                case FRIDGE -> 2;
                default -> 3;
            };
        }
        // A state whose block is not a HomeDecorBlock falls back to three rows.
        return 3;
    }

    /** Marks the storage as already stocked, so it is not filled on first opening. */
    public void markPlacedByPlayer() {
        // Called before first opening, this skips the grocery fill; method_5431 records the change
        // so the flag is saved.
        stocked = true;
        method_5431();
    }

    @Override
    protected class_2561 method_17823() {
        return method_11010().method_26204().method_9518();
    }

    @Override
    protected class_2371<class_1799> method_11282() {
        return items;
    }

    @Override
    protected void method_11281(class_2371<class_1799> list) {
        this.items = list;
    }

    @Override
    public int method_5439() {
        return items.size();
    }

    @Override
    protected class_1703 method_5465(int id, class_1661 inventory) {
        int rows = rows(method_11010());
        // The menu type is picked from the same row count as the item list, so the menu's slot
        // count matches method_5439().
        class_3917<?> type = rows == 1 ? class_3917.field_18664
                : rows == 2 ? class_3917.field_18665 : class_3917.field_17326;
        return new class_1707(type, id, inventory, this, rows);
    }

    @Override
    public void method_5435(class_1657 player) {
        // Skipped when field_11865 is set, for players for whom method_7325 is true, and with no
        // level, so none of these changes the opener count.
        if (field_11865 || player.method_7325() || field_11863 == null) {
            return;
        }
        if (!stocked) {
            // Fridges get random groceries the first time they are opened.
            stocked = true;
            if (method_11010().method_26204() instanceof HomeDecorBlock home
                    && home.kind() == HomeDecorBlock.Kind.FRIDGE) {
                // Between 3 and 6 picks, since method_43048(4) yields 0 to 3.
                int total = 3 + field_11863.field_9229.method_43048(4);
                for (int i = 0; i < total; i++) {
                    class_1792 groceries = GROCERIES[field_11863.field_9229.method_43048(GROCERIES.length)];
                    // field_8103 always comes as a single item; every other grocery gets 1 to 3.
                    int count = groceries == class_1802.field_8103 ? 1 : 1 + field_11863.field_9229.method_43048(3);
                    // The slot is random too, so a later pick can overwrite an earlier one and the
                    // fridge may end up with fewer stacks than total.
                    items.set(field_11863.field_9229.method_43048(items.size()), new class_1799(groceries, count));
                }
            }
            // Called even for non-fridges, because the stocked flag changed for every kind.
            method_5431();
        }
        // Only the transition from zero openers changes the block state, so a second player
        // opening does not replay the sound.
        if (openers++ == 0) {
            setOpen(true);
        }
    }

    @Override
    public void method_5432(class_1657 player) {
        if (field_11865 || player.method_7325() || field_11863 == null) {
            return;
        }
        // The clamp keeps a close without a matching open from leaving the count negative.
        openers = Math.max(0, openers - 1);
        if (openers == 0) {
            setOpen(false);
        }
    }

    private void setOpen(boolean open) {
        class_2680 state = method_11010();
        // Blocks whose state lacks OPEN are left alone, and a state already at the requested value
        // produces no update or sound.
        if (!state.method_28498(HomeDecorBlock.OPEN) || state.method_11654(HomeDecorBlock.OPEN) == open) {
            return;
        }
        field_11863.method_8652(field_11867, state.method_11657(HomeDecorBlock.OPEN, open), 3);
        // Fridges sound like iron doors, the rest like wooden doors.
        boolean metal = state.method_26204() instanceof HomeDecorBlock home && home.kind() == HomeDecorBlock.Kind.FRIDGE;
        // Volume is 0.5; pitch is 1.1 when opening and 0.95 when closing, with the sound picked
        // from the metal or wooden pair.
        field_11863.method_8396(null, field_11867,
                metal
                        ? (open ? class_3417.field_14567 : class_3417.field_14819)
                        : (open ? class_3417.field_14664 : class_3417.field_14541),
                class_3419.field_15245, 0.5f, open ? 1.1f : 0.95f);
    }

    @Override
    protected void method_11014(class_2487 tag, class_7225.class_7874 registries) {
        super.method_11014(tag, registries);
        // The list is reset to empty stacks of the current size first, so slots absent from the
        // tag end up empty rather than keeping old contents.
        items = class_2371.method_10213(method_5439(), class_1799.field_8037);
        if (!method_54871(tag)) {
            class_1262.method_5429(tag, items, registries);
        }
        // Reading Stocked back keeps an already stocked or player-placed fridge from being
        // refilled after a reload.
        stocked = tag.method_10577("Stocked");
    }

    @Override
    protected void method_11007(class_2487 tag, class_7225.class_7874 registries) {
        super.method_11007(tag, registries);
        if (!method_54872(tag)) {
            class_1262.method_5426(tag, items, registries);
        }
        tag.method_10556("Stocked", stocked);
    }
}
