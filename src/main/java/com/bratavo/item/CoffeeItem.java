/*
 * Implements a drink with two variants chosen by one constructor flag, which is the class's only
 * state and selects the effect strength, empty-cup return, use animation, steam particles and
 * block placement. Right-click starts using the held item; while that runs, the per-tick hook
 * plays sip sounds and, for the cup, server-side particles; when the fixed 28-tick use ends, the
 * finish hook calls the static drink method and then consumes the stack. Clicking a block's top
 * face with the cup places a coffee-cup block above it instead. A held cup that is not being drunk
 * also makes occasional client-side particles beside the hand.
 */
package com.bratavo.item;

import com.bratavo.block.CafeCounterBlock;
import com.bratavo.block.CafeDecorBlock;
import com.bratavo.ghoul.GhoulData;
import com.bratavo.ghoul.GhoulDiet;
import com.bratavo.ghoul.Kagune;
import com.bratavo.registry.ModBlocks;
import com.bratavo.registry.ModItems;

import net.minecraft.class_1268;
import net.minecraft.class_1269;
import net.minecraft.class_1271;
import net.minecraft.class_1293;
import net.minecraft.class_1294;
import net.minecraft.class_1297;
import net.minecraft.class_1309;
import net.minecraft.class_1657;
import net.minecraft.class_1792;
import net.minecraft.class_1799;
import net.minecraft.class_1838;
import net.minecraft.class_1839;
import net.minecraft.class_1937;
import net.minecraft.class_2338;
import net.minecraft.class_2350;
import net.minecraft.class_2383;
import net.minecraft.class_2398;
import net.minecraft.class_243;
import net.minecraft.class_2680;
import net.minecraft.class_3218;
import net.minecraft.class_3222;
import net.minecraft.class_3414;
import net.minecraft.class_3417;
import net.minecraft.class_3419;
import net.minecraft.class_5328;

/**
 * A drinkable coffee. The cup variant gives back an empty cup when finished and can be set down as a block.
 */
public class CoffeeItem extends HintItem {

    /** RC restored to a ghoul by the cup variant; the other variant restores half. */
    public static final float RC_RESTORED = 25f;

    /**
     * Passed to drink as its cafe flag, so the cup variant always gets the stronger effects.
     */
    private final boolean cup;

    public CoffeeItem(class_1792.class_1793 properties, boolean cup) {
        super(properties);
        this.cup = cup;
    }

    /** True for the cup variant, which returns an empty cup and can be placed on blocks. */
    public boolean isCup() {
        return cup;
    }

    /**
     * Returns the same flag as isCup; both report the cup variant.
     */
    public boolean isPorcelainCup() {
        return cup;
    }

    /** Applies the drink's effects; only acts for server-side players. */
    public static void drink(class_1657 player, boolean cafe) {
        // The pattern variable sp is needed later for GhoulDiet.washDown; clients and non-server
        // players get nothing.
        if (!(player instanceof class_3222 sp)) return;
        // Duration is 20 ticks per second: 600 ticks for the cafe strength, 240 otherwise, at
        // amplifier 0.
        player.method_6092(new class_1293(class_1294.field_5904, 20 * (cafe ? 30 : 12), 0));
        GhoulData data = Kagune.data(player);
        if (data.isGhoul()) {
            // 25 RC from the cup, 12.5 from the other variant; hunger follows the same split, 4
            // food at 0.6 or 2 at 0.3.
            data.addRc(cafe ? RC_RESTORED : RC_RESTORED / 2f);
            player.method_7344().method_7585(cafe ? 4 : 2, cafe ? 0.6f : 0.3f);
            // Settles the stomach.
            player.method_6016(class_1294.field_5916);
            player.method_6016(class_1294.field_5903);
            GhoulDiet.washDown(sp, true);
        } else {
            // Non-ghouls get no RC and only 2 or 1 food, both at saturation modifier 0.3.
            player.method_7344().method_7585(cafe ? 2 : 1, 0.3f);
        }
    }

    @Override
    public class_1271<class_1799> method_7836(class_1937 level, class_1657 player, class_1268 hand) {
        return class_5328.method_29282(level, player, hand);
    }

    @Override
    public void method_7852(class_1937 level, class_1309 entity, class_1799 stack, int remainingUseDuration) {
        // Use time is fixed at 28, so elapsed counts ticks since use began: remaining 28 gives 0,
        // remaining 10 gives 18.
        int elapsed = method_7881(stack, entity) - remainingUseDuration;
        // With elapsed running up to 27, sips land at 6, 12, 18 and 24.
        if (elapsed > 4 && elapsed % 6 == 0) { // a sip sound every six ticks
            level.method_43128(null, entity.method_23317(), entity.method_23318(), entity.method_23321(),
                    class_3417.field_20613, class_3419.field_15248, 0.45f, 1.05f + level.field_9229.method_43057() * 0.15f);
            if (cup && level instanceof class_3218 sl) {
                // Particles spawn 0.35 blocks ahead along the horizontal look direction and 0.15
                // below eye height.
                class_243 look = entity.method_5720();
                sl.method_14199(class_2398.field_46911,
                        entity.method_23317() + look.field_1352 * 0.35, entity.method_23320() - 0.15,
                        entity.method_23321() + look.field_1350 * 0.35,
                        1, 0.03, 0.02, 0.03, 0.005); // a wisp from the cup
            }
        }
    }

    @Override
    public class_1799 method_7861(class_1799 stack, class_1937 level, class_1309 entity) {
        // Non-player entities fall through to the superclass finish unchanged.
        if (entity instanceof class_1657 player) {
            drink(player, cup);
            if (cup) {
                class_1799 empty = new class_1799(ModItems.COFFEE_CUP); // gives back an empty cup
                // In creative the stack is never shrunk; a lone drink is swapped for the empty
                // cup, otherwise a cup is added only if the inventory does not already hold one.
                if (player.method_31549().field_7477) {
                    if (stack.method_7947() == 1) return empty;
                    if (!player.method_31548().method_7379(empty)) {
                        player.method_31548().method_7394(empty);
                    }
                    return stack;
                }
                // Survival: the last drink becomes the empty cup in the same hand; otherwise the
                // cup is inserted, and dropped at the player if the inventory is full.
                stack.method_7934(1);
                if (stack.method_7960()) return empty;
                if (!player.method_31548().method_7394(empty)) {
                    player.method_7328(empty, false);
                }
            } else if (!player.method_31549().field_7477) {
                stack.method_7934(1);
            }
            return stack;
        }
        return super.method_7861(stack, level, entity);
    }

    @Override
    public int method_7881(class_1799 stack, class_1309 entity) {
        return 28; // 1.4 s
    }

    @Override
    public class_1839 method_7853(class_1799 stack) {
        return cup ? class_1839.field_8952 : class_1839.field_8946;
    }

    @Override
    public class_3414 method_21831() {
        return class_3417.field_20613;
    }

    @Override
    public class_3414 method_21830() {
        return class_3417.field_20613;
    }

    @Override
    public class_1269 method_7884(class_1838 context) {
        class_1657 player = context.method_8036();
        // The cup can be set down on top of café furniture or a desk, or on any top face when the player crouches.
        if (!cup || player == null || context.method_8038() != class_2350.field_11036) {
            // Passing rather than failing lets other click handling proceed.
            return class_1269.field_5811;
        }
        class_1937 level = context.method_8045();
        class_2338 pos = context.method_8037();
        class_2680 surface = level.method_8320(pos);
        // Any of the three furniture blocks qualifies; crouching lifts the requirement for all
        // other blocks.
        if (!(surface.method_26204() instanceof CafeDecorBlock)
                && !(surface.method_26204() instanceof CafeCounterBlock)
                && !surface.method_27852(ModBlocks.OFFICE_DESK)
                && !player.method_21823()) {
            return class_1269.field_5811;
        }
        // The cup goes in the block directly above; that space must be replaceable and the cup's
        // default state must be able to stand there.
        class_2338 cool = pos.method_10084();
        if (!level.method_8320(cool).method_45474() || !ModBlocks.COFFEE_CUP.method_9564().method_26184(level, cool)) {
            return class_1269.field_5811;
        }
        // Only the server changes the world; the side-dependent result at the end still reports
        // the interaction as handled on both sides.
        if (!level.field_9236) {
            // Facing is the reverse of the player's horizontal facing, so the cup faces the
            // placer, and it starts closed; flag 3 updates neighbours and clients.
            level.method_8652(cool, ModBlocks.COFFEE_CUP.method_9564()
                    .method_11657(class_2383.field_11177, player.method_5735().method_10153())
                    .method_11657(CafeDecorBlock.OPEN, false), 3);
            level.method_8396(null, cool, class_3417.field_42581, class_3419.field_15245, 0.7f, 1.3f);
            if (!player.method_31549().field_7477) {
                context.method_8041().method_7934(1);
            }
        }
        return class_1269.method_29236(level.field_9236);
    }

    @Override
    public void method_7888(class_1799 stack, class_1937 level, class_1297 entity, int slot, boolean selected) {
        // Occasional client-side wisps beside a held cup that is not being drunk.
        if (!cup || !level.field_9236 || !(entity instanceof class_1309 living)
                || level.field_9229.method_43048(5) != 0) return;
        // Only this exact stack object in the main or off hand counts, and any active use skips
        // the effect; the check above already limits it to one tick in five on average.
        boolean held = living.method_6047() == stack || living.method_6079() == stack;
        if (!held || living.method_6115()) return;
        // Offsets 40 degrees from body yaw toward the holding side; at yaw 0 in the main hand hx
        // is x minus about 0.29 and hz is z plus about 0.34, 0.95 above the feet.
        double hand = Math.toRadians(living.field_6283 + (living.method_6047() == stack ? 40 : -40));
        double hx = living.method_23317() - Math.sin(hand) * 0.45;
        double hz = living.method_23321() + Math.cos(hand) * 0.45;
        level.method_8406(class_2398.field_46911, hx, living.method_23318() + 0.95, hz, 0, 0.01, 0);
    }
}
