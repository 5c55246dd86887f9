/*
 * Holds the mask shop keeper's tag, its dialogue id and the list of five masks for sale. Each ware
 * pairs an action id with a translated label, a one-item stack and a translated hint.
 */
package com.bratavo.world.town;

import com.bratavo.registry.ModItems;
import com.bratavo.util.Tr;

import java.util.List;

import net.minecraft.class_1309;
import net.minecraft.class_1799;
import net.minecraft.class_3222;

/** Dialogue of the mask shop keeper. */
public final class MaskShopDialogue {

    /**
     * MaskShop.buildAlone matches citizens carrying this tag to discard an earlier clerk before
     * placing a new one.
     */
    public static final String TAG = "bratavo.maskmaker";

    public static final String ID = "maskshop";

    private record Ware(String action, String label, class_1799 stack,
                        String hint) {}

    private MaskShopDialogue() {}

    /** Masks offered by the shop. */
    private static List<Ware> wares() {
        // A new immutable list with new stacks is built on each call, so no stack instance is
        // shared between calls.
        return List.of(
                new Ware("buy_mask_kaneki", Tr.t("text.bratavo.mask_shop_dialogue.1"),
                        new class_1799(ModItems.MASK_KANEKI), Tr.t("text.bratavo.mask_shop_dialogue.2")),
                new Ware("buy_mask_touka", Tr.t("text.bratavo.mask_shop_dialogue.3"),
                        new class_1799(ModItems.MASK_TOUKA), Tr.t("text.bratavo.mask_shop_dialogue.4")),
                new Ware("buy_mask_ayato", Tr.t("text.bratavo.mask_shop_dialogue.5"),
                        new class_1799(ModItems.MASK_AYATO), Tr.t("text.bratavo.mask_shop_dialogue.6")),
                new Ware("buy_mask_tsukiyama", Tr.t("text.bratavo.mask_shop_dialogue.7"),
                        new class_1799(ModItems.MASK_TSUKIYAMA), Tr.t("text.bratavo.mask_shop_dialogue.8")),
                new Ware("buy_mask_yamori", Tr.t("text.bratavo.mask_shop_dialogue.9"),
                        new class_1799(ModItems.MASK_YAMORI), Tr.t("text.bratavo.mask_shop_dialogue.10")));
    }

    public static void open(class_3222 player, class_1309 keeper) {}

    public static void handle(class_3222 player, String action) {}

    private static void menu(class_3222 player, class_1309 keeper, String line) {}
}
