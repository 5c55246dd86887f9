/*
 * Holds the per-venue menu model: a table of dish items indexed by venue number, a per-player
 * cooldown map keyed by UUID, and helpers that work out which venue a position or a serving entity
 * belongs to. placeOf classifies a position from its own block and its surroundings, placeNear
 * finds the closest board and defers to placeOf, and clerkPlace and serverFor use these to pick
 * the nearest living server of a venue. hold stores a cooldown deadline that waitSeconds turns
 * into remaining seconds and clock formats. serve schedules delayed tasks through Tasks.later that
 * animate the server and finally hand over the stack.
 */
package com.bratavo.world.town;

import com.bratavo.block.CafeDecorBlock;
import com.bratavo.block.SignboardBlock;
import com.bratavo.entity.GhoulEntity;
import com.bratavo.entity.YoshimuraEntity;
import com.bratavo.registry.ModBlocks;
import com.bratavo.registry.ModItems;
import com.bratavo.util.Tasks;
import com.bratavo.util.Tr;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import net.minecraft.class_124;
import net.minecraft.class_1268;
import net.minecraft.class_1308;
import net.minecraft.class_1309;
import net.minecraft.class_1542;
import net.minecraft.class_1792;
import net.minecraft.class_1799;
import net.minecraft.class_1802;
import net.minecraft.class_1937;
import net.minecraft.class_2248;
import net.minecraft.class_2338;
import net.minecraft.class_238;
import net.minecraft.class_2561;
import net.minecraft.class_2680;
import net.minecraft.class_3218;
import net.minecraft.class_3222;
import net.minecraft.class_3417;
import net.minecraft.class_3419;

/**
 Sdílený model „jídelního lístku“ jednotlivých podniků.
 */
public final class MenuBoard {

    private MenuBoard() {}

    /**
     Jídla podle podniku (index = place).
     */
    public static final class_1792[][] DISHES = {
            {ModItems.COFFEE, ModItems.CANNED_COFFEE, ModItems.SANDWICH, ModItems.GROUND_COFFEE},
            {class_1802.field_8176, class_1802.field_8229, class_1802.field_8512,
                    class_1802.field_8741, class_1802.field_17534, class_1802.field_8103},
            {class_1802.field_8229, class_1802.field_8423, class_1802.field_8279,
                    class_1802.field_8497},
            {class_1802.field_8208, class_1802.field_8308, class_1802.field_8515,
                    class_1802.field_8509}
    };

    /**
     * The pattern match makes any block other than a CafeDecorBlock of kind BOARD or REGISTER
     * return false, including null.
     */
    public static boolean isBoard(class_2248 b) {
        return b instanceof CafeDecorBlock cd && (cd.kind() == CafeDecorBlock.Kind.BOARD
                || cd.kind() == CafeDecorBlock.Kind.REGISTER);
    }

    /**
     * Equals the row count of DISHES, so with the four rows shown it is 4, one past the last venue
     * index.
     */
    public static final int BEANS = DISHES.length;
    /**
     * waitSeconds divides by 20, so 6000 ticks is 300 seconds, which clock shows as 5:00.
     */
    public static final int COOLDOWN_TICKS = 6000; // 5 minut
    /**
     * Each array has DISHES.length + 1 slots indexed by venue, so index BEANS also has a slot.
     */
    private static final Map<UUID, long[]> NEXT = new HashMap<>();

    /**
     * Creates the player's array on first use and stores the current method_8510 value plus
     * COOLDOWN_TICKS at index place. Callers must pass 0 to DISHES.length, because unlike
     * waitSeconds no range check is made.
     */
    public static void hold(class_3222 player, int place) {
        NEXT.computeIfAbsent(player.method_5667(), k -> new long[DISHES.length + 1])
                [place] = player.method_37908().method_8510() + COOLDOWN_TICKS;
    }

    /**
     Určí podnik podle bloku na pozici a okolí.
     */
    public static int placeOf(class_1937 level, class_2338 pos) {
        // The block at pos decides first: diner board gives 1, shop poster 2, ramen board 3.
        class_2248 own = level.method_8320(pos).method_26204();
        if (own == ModBlocks.DINER_BOARD) return 1;
        if (own == ModBlocks.RAMEN_BOARD) return 3;
        if (own == ModBlocks.SHOP_POSTER) return 2;
        // cedule Big Girl v okolí
        for (class_2338 p : class_2338.method_10097(pos.method_10069(-14, -4, -14), pos.method_10069(14, 12, 14))) {
            // Every position from offset (-14,-4,-14) to (14,12,14), a 29×17×29 box, is checked,
            // and the first signboard with the BIG_GIRL design returns 1.
            class_2680 st = level.method_8320(p);
            if (st.method_27852(ModBlocks.SIGNBOARD)
                    && st.method_11654(SignboardBlock.DESIGN) == SignboardBlock.Design.BIG_GIRL) {
                return 1;
            }
        }
        // je tu někdo z Anteiku? Pak je to Anteiku.
        class_238 box = new class_238(pos).method_1009(40, 16, 40);
        // When the box grown by 40, 16, 40 holds no living YoshimuraEntity and no GhoulEntity
        // passing isAnteikuStaff, the result is 2. If either is present, it falls through to 0.
        if (level.method_8390(YoshimuraEntity.class, box, e -> e.method_5805()).isEmpty()
                && level.method_8390(GhoulEntity.class, box,
                GhoulEntity::isAnteikuStaff).isEmpty()) {
            return 2;
        }
        return 0;
    }

    public static int waitSeconds(class_3222 player, int place) {
        long[] next = NEXT.get(player.method_5667());
        // No entry for the player, or a place outside the stored array, counts as no wait.
        if (next == null || place < 0 || place >= next.length) return 0;
        long left = next[place] - player.method_37908().method_8510();
        // Remaining ticks round up to whole seconds: 21 ticks give (21+19)/20 = 2, and 20 ticks
        // give 1.
        return left <= 0 ? 0 : (int) ((left + 19) / 20);
    }

    /**
     m:ss
     */
    public static String clock(int seconds) {
        // Minutes are not wrapped and seconds are zero-padded, so 65 gives 1:05 and 300 gives
        // 5:00.
        return (seconds / 60) + ":" + String.format("%02d", seconds % 60);
    }

    public static void choose(class_3222 player, int place, int dish) {
    }

    /**
     Kolik ticků trvá příprava.
     */
    private static int prepTicks(int place) {
        // serve waves every 15 ticks below this value, so 70 ticks give gestures at 15, 30, 45 and
        // 60, while 25 gives only one at 15.
        return switch (place) {
            case 1 -> 70;
            case 2 -> 25;
            case 3 -> 60;
            default -> 50;
        };
    }

    /**
     Číšník připraví a předá objednávku.
     */
    private static void serve(class_3222 player, class_1309 waiter, int place, int dish,
                              class_1799 stack, class_2561 name) {
        class_3218 level = player.method_51469();
        // The speaker label is the waiter's custom name when method_16914 is true. Otherwise it is
        // a translated fallback whose key depends on whether the venue is the shop (2).
        String who = waiter.method_16914()
                ? waiter.method_5797().getString()
                : place == 2 ? Tr.t("text.bratavo.menu_board.1") : Tr.t("text.bratavo.menu_board.2");
        // Mob waiters get method_6340 and are turned toward the player, the same look call the
        // gesture tasks repeat.
        if (waiter instanceof class_1308 me) {
            me.method_5942().method_6340();
            me.method_5988().method_6226(player, 30f, 30f);
        }
        waiter.method_6104(class_1268.field_5808);
        player.method_7353(class_2561.method_43470(who + ": ").method_27692(class_124.field_1065)
                .method_10852(class_2561.method_43469("menu.bratavo.preparing", name)
                        .method_27692(class_124.field_1068)), true);
        // Anteiku (0) plays a different sound at the waiter than every other venue.
        level.method_8396(null, waiter.method_24515(),
                place == 0 ? class_3417.field_14978 : class_3417.field_17483,
                class_3419.field_15254, 0.5f, 1.2f);
        int ticks = prepTicks(place);
        // během přípravy číšník mává rukou a dívá se na hráče
        for (int t = 15; t < ticks; t += 15) {
            // Each task rechecks method_5805 on the waiter, since it may have died between
            // scheduling and running.
            Tasks.later(level, t, () -> {
                if (waiter.method_5805()) {
                    waiter.method_6104(class_1268.field_5808);
                    if (waiter instanceof class_1308 me) {
                        me.method_5988().method_6226(player, 30f, 30f);
                    }
                }
            });
        }
        Tasks.later(level, ticks, () -> {
            // If the player fails method_5805 or method_5858 to the waiter exceeds 144, the stack
            // is spawned as an item entity one block above the waiter with method_6982(10), and no
            // reply is sent.
            if (!player.method_5805() || player.method_5858(waiter) > 144) {
                // hráč odešel -> jídlo zůstane u číšníka
                class_1542 left = new class_1542(level, waiter.method_23317(), waiter.method_23318() + 1,
                        waiter.method_23321(), stack);
                left.method_6982(10);
                level.method_8649(left);
                return;
            }
            if (waiter.method_5805()) waiter.method_6104(class_1268.field_5808);
            // When method_7394 cannot take the stack, method_7328 drops it at the player instead.
            if (!player.method_31548().method_7394(stack)) player.method_7328(stack, false);
            level.method_8396(null, player.method_24515(),
                    place == 0 ? class_3417.field_14843 : class_3417.field_15197,
                    class_3419.field_15254, 0.7f, 1.2f);
            // Replies outside Anteiku need a key per place and dish index, for example
            // menu.bratavo.ramen.reply.2.
            class_2561 line = place == 0
                    ? class_2561.method_43469("menu.bratavo.anteiku.given", name)
                    : class_2561.method_43471("menu.bratavo." + key(place) + ".reply." + dish);
            player.method_7353(class_2561.method_43470(who + ": ").method_27692(class_124.field_1065)
                    .method_10852(line.method_27661().method_27692(class_124.field_1068)), true);
        });
    }

    public static void open(class_3222 player, int place) {}

    /**
     * Any unlisted place, negatives included, falls back to anteiku, matching the default in
     * prepTicks.
     */
    public static String key(int place) {
        return switch (place) {
            case 1 -> "big_girl";
            case 2 -> "shop";
            case 3 -> "ramen";
            default -> "anteiku";
        };
    }

    /**
     Nejbližší živá obsluha daného podniku.
     */
    public static class_1309 serverFor(class_3222 player, int place) {
        class_1937 level = player.method_37908();
        // The search area is the player's bounding box grown by 7 horizontally and 3 vertically,
        // listing only entities that pass method_5805.
        class_238 box = player.method_5829().method_1009(7, 3, 7);
        class_1309 best = null;
        double bestD = Double.MAX_VALUE;
        for (class_1309 e : level.method_8390(class_1309.class, box, class_1309::method_5805)) {
            int own;
            // Yoshimura and Anteiku staff ghouls always count as venue 0, and clerks take their
            // venue from clerkPlace. Every other entity is skipped.
            if (e instanceof YoshimuraEntity || (e instanceof GhoulEntity g && g.isAnteikuStaff())) {
                own = 0;
            } else if (ShopDialogue.isClerk(e)) {
                own = clerkPlace(level, e);
            } else {
                continue;
            }
            double d = e.method_5858(player);
            // Strict < keeps the first-seen entity on equal distance. The result is null when no
            // candidate serves place.
            if (own == place && d < bestD) {
                best = e;
                bestD = d;
            }
        }
        return best;
    }

    /**
     Kde je ten obchod.
     */
    public static int clerkPlace(class_1937 level, class_1309 clerk) {
        // A clerk whose method_5752 set holds bratavo.big_girl belongs to venue 1. Otherwise
        // placeNear decides, with the shop (2) as the fallback.
        if (clerk.method_5752().contains("bratavo.big_girl")) {
            return 1;
        }
        return placeNear(level, clerk.method_24515(), 2);
    }

    /**
     Podnik podle nejbližší tabule, jinak otherwise.
     */
    public static int placeNear(class_1937 level, class_2338 pos, int otherwise) {
        class_2338 best = null;
        double bestD = Double.MAX_VALUE;
        // Scans a 19×8×19 box from offset (-9,-3,-9) to (9,4,9) and keeps the board block with the
        // smallest method_10262 to pos. On ties the first one found stays.
        for (class_2338 p : class_2338.method_10097(pos.method_10069(-9, -3, -9), pos.method_10069(9, 4, 9))) {
            class_2248 b = level.method_8320(p).method_26204();
            if ((b == ModBlocks.DINER_BOARD || b == ModBlocks.RAMEN_BOARD
                    || b == ModBlocks.SHOP_POSTER || isBoard(b))
                    && p.method_10262(pos) < bestD) {
                best = p.method_10062();
                bestD = p.method_10262(pos);
            }
        }
        // With no board in range the caller's default is returned. Otherwise placeOf classifies
        // the board's position, so a café BOARD or REGISTER is judged by its surroundings.
        return best == null ? otherwise : placeOf(level, best);
    }

}
