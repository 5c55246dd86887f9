package com.bratavo.world.town;

import com.bratavo.ccg.Wanted;
import com.bratavo.entity.InvestigatorEntity;
import com.bratavo.ghoul.GhoulData;
import com.bratavo.ghoul.Kagune;
import com.bratavo.util.Tr;

import net.minecraft.class_1309;
import net.minecraft.class_3222;

/** Tags and talk ids of the shop clerks, and the clerk's read of the street. */
public final class ShopDialogue {
    /**
     * Each tag marks clerks on the entity, and the matching ID names their talk. isClerk checks
     * tags exactly, while isTalkId ignores case.
     */
    public static final String TAG = "bratavo.shopkeeper";
    static final String ID = "shop";
    public static final String CAMPUS_TAG = "bratavo.campus_cafe";
    static final String CAMPUS_ID = "campus_cafe";
    public static final String BIG_GIRL_TAG = "bratavo.big_girl";
    static final String BIG_GIRL_ID = "big_girl";

    /** Whether a dialogue id is one of the clerks' talk ids. */
    public static boolean isTalkId(String id) {
        return ID.equalsIgnoreCase(id) || CAMPUS_ID.equalsIgnoreCase(id) || BIG_GIRL_ID.equalsIgnoreCase(id);
    }

    /** Whether the entity carries one of the three clerk tags. */
    public static boolean isClerk(class_1309 e) {
        return e.method_5752().contains(TAG) || e.method_5752().contains(CAMPUS_TAG) || e.method_5752().contains(BIG_GIRL_TAG);
    }

    private ShopDialogue() {}

    /** Does nothing. */
    public static void openFor(class_3222 player, class_1309 keeper) {
    }

    /** Does nothing. */
    public static void open(class_3222 player, class_1309 keeper) {
    }

    /** Does nothing. */
    public static void handle(class_3222 player, String action, String id) {
    }

    /** The clerk's read of the street: how many investigators are near the player and,
     *  for a ghoul, how wanted they are. */
    public static String watch(class_3222 player) {
        // Counts living investigators within 64 blocks sideways and 24 up or down of the player.
        int doves = player.method_37908().method_8390(
                InvestigatorEntity.class,
                player.method_5829().method_1009(64.0, 24.0, 64.0), class_1309::method_5805).size();
        GhoulData data = Kagune.data(player);
        // Non-ghouls always read 0 stars, and heat is only computed for ghouls.
        int stars = data.isGhoul() ? Wanted.stars(Wanted.heat(player, data)) : 0;
        // With three investigators the line is text 72, then "3", then text 73.
        String street = doves == 0 ? Tr.t("text.bratavo.shop_dialogue.70")
                : doves == 1 ? Tr.t("text.bratavo.shop_dialogue.71")
                : Tr.t("text.bratavo.shop_dialogue.72") + doves + Tr.t("text.bratavo.shop_dialogue.73");
        // One or two stars and three or more use different openers, but both end with text 76.
        String you = stars <= 0 ? Tr.t("text.bratavo.shop_dialogue.74")
                : stars <= 2 ? Tr.t("text.bratavo.shop_dialogue.75") + stars + Tr.t("text.bratavo.shop_dialogue.76")
                : Tr.t("text.bratavo.shop_dialogue.77") + stars + Tr.t("text.bratavo.shop_dialogue.76");
        return street + you;
    }

    /** Opens the menu board of the nearest clerk, or of the place near the player if
     *  no clerk is close. */
    private static void board(class_3222 player) {
        class_1309 keeper = null;
        double best = Double.MAX_VALUE;
        for (class_1309 e : player.method_37908().method_8390(class_1309.class,
                player.method_5829().method_1009(8.0, 3.0, 8.0), ShopDialogue::isClerk)) {
            // The lowest method_5858 value wins; on a tie the first clerk found is kept.
            if (e.method_5858(player) < best) { keeper = e; best = e.method_5858(player); }
        }
        MenuBoard.open(player, keeper == null
                ? MenuBoard.placeNear(player.method_37908(), player.method_24515(), 2)
                : MenuBoard.clerkPlace(player.method_37908(), keeper));
    }
}
