/*
 * Builds and registers two creative tabs, GHOUL and WARD, as static fields, so both exist as soon
 * as the class initializes; init() only has to be called to trigger that. Each tab pairs a
 * translated title with an icon stack and an entry lambda that lists ModItems fields in a fixed
 * order. The lambdas keep no state of their own. An item appears in a tab only if one of these
 * lambdas adds it, so a new item needs a line here as well as its own registration in ModItems.
 */
package com.bratavo.registry;

import com.bratavo.BrataVo;

import net.fabricmc.fabric.api.itemgroup.v1.FabricItemGroup;
import net.minecraft.class_1761;
import net.minecraft.class_1799;
import net.minecraft.class_2378;
import net.minecraft.class_2561;
import net.minecraft.class_7923;

/** Creative (inventory) tabs the mod adds. */
public final class ModCreativeTabs {
    /**
     * Registered as the class initializes. The title is a translation key, so the lang file needs
     * an "itemGroup.bratavo" entry or the raw key is shown. The icon and entry lambdas run only
     * when the tab is displayed or its contents are built, so ModItems is read then, not when this
     * class loads. Entries appear in the tab in the order they are added below, and each item may
     * be added only once per tab, because the vanilla entry collector rejects a repeated stack.
     */
    public static final class_1761 GHOUL = class_2378.method_10230(
            class_7923.field_44687,
            BrataVo.id("ghoul"),
            FabricItemGroup.builder()
                    .method_47321(class_2561.method_43471("itemGroup.bratavo"))
                    .method_47320(() -> new class_1799(ModItems.KAKUHOU))
                    .method_47317((params, output) -> {
                        // The ghoul tab's entry list starts here. Inserting a line between two
                        // existing entries shifts every later item one slot along in the displayed
                        // grid, so place a new item beside the entries it should sit with.
                        output.method_45421(ModItems.HUMAN_FLESH);
                        output.method_45421(ModItems.MEAT_PACKAGE);
                        output.method_45421(ModItems.COFFEE);
                        output.method_45421(ModItems.CANNED_COFFEE);
                        output.method_45421(ModItems.COFFEE_BEANS);
                        output.method_45421(ModItems.GROUND_COFFEE);
                        output.method_45421(ModItems.SANDWICH);
                        // KAKUHOU is listed here and also used for the tab icon. The icon stack is
                        // built by a separate lambda, so removing this entry would leave the icon
                        // showing an item the tab no longer lists.
                        output.method_45421(ModItems.KAKUHOU);
                        // The five MASK_ entries run together from here. Add any further mask
                        // field inside this run to keep them adjacent in the tab.
                        output.method_45421(ModItems.MASK_KANEKI);
                        output.method_45421(ModItems.MASK_TOUKA);
                        output.method_45421(ModItems.MASK_AYATO);
                        output.method_45421(ModItems.MASK_TSUKIYAMA);
                        output.method_45421(ModItems.MASK_YAMORI);
                        // Q_BULLET comes right before Q_PISTOL, and these are the only Q_ entries
                        // in this tab.
                        output.method_45421(ModItems.Q_BULLET);
                        output.method_45421(ModItems.Q_PISTOL);
                        // The spawn eggs are split into two runs: NISHIKI and INVESTIGATOR here,
                        // then YOSHIMURA, GHOUL and CITIZEN at the very end. The eggs therefore do
                        // not appear side by side in the tab.
                        output.method_45421(ModItems.NISHIKI_SPAWN_EGG);
                        output.method_45421(ModItems.INVESTIGATOR_SPAWN_EGG);
                        // This run of 32 entries, COFFEE_SIPHON through WALL_CLOCK, separates the
                        // two groups of spawn eggs. An entry appended at the end of the lambda
                        // lands after the last egg, not inside this run.
                        output.method_45421(ModItems.COFFEE_SIPHON);
                        output.method_45421(ModItems.COFFEE_GRINDER);
                        output.method_45421(ModItems.COFFEE_CUP);
                        output.method_45421(ModItems.CAFE_TABLE);
                        output.method_45421(ModItems.BAR_STOOL);
                        output.method_45421(ModItems.PENDANT_LAMP);
                        output.method_45421(ModItems.JAR_SHELF);
                        output.method_45421(ModItems.CAFE_COUNTER);
                        output.method_45421(ModItems.COFFEE_JARS);
                        output.method_45421(ModItems.WALL_CABINET);
                        output.method_45421(ModItems.RANGE_HOOD);
                        output.method_45421(ModItems.CHECKER_TILES);
                        output.method_45421(ModItems.LATTICE_SCREEN);
                        // SQUARE_TABLE is followed by five _CHAIR entries in a fixed order, so a
                        // new chair field belongs inside that run.
                        output.method_45421(ModItems.SQUARE_TABLE);
                        output.method_45421(ModItems.GREEN_CHAIR);
                        output.method_45421(ModItems.WOOD_CHAIR);
                        output.method_45421(ModItems.WHITE_CHAIR);
                        output.method_45421(ModItems.RED_CHAIR);
                        output.method_45421(ModItems.BLACK_CHAIR);
                        output.method_45421(ModItems.CEILING_FAN);
                        output.method_45421(ModItems.SPOT_LIGHT);
                        output.method_45421(ModItems.WELCOME_MAT);
                        output.method_45421(ModItems.FRAMED_PICTURE);
                        output.method_45421(ModItems.MENU_BOARD);
                        output.method_45421(ModItems.DINER_BOARD);
                        output.method_45421(ModItems.RAMEN_BOARD);
                        output.method_45421(ModItems.SHOP_POSTER);
                        output.method_45421(ModItems.POTTED_PLANT);
                        output.method_45421(ModItems.WALL_SCONCE);
                        output.method_45421(ModItems.BEAN_SACK);
                        output.method_45421(ModItems.COAT_STAND);
                        output.method_45421(ModItems.WALL_CLOCK);
                        output.method_45421(ModItems.YOSHIMURA_SPAWN_EGG);
                        output.method_45421(ModItems.GHOUL_SPAWN_EGG);
                        // CITIZEN_SPAWN_EGG is the last ghoul-tab entry. Anything added after it
                        // must still sit inside the lambda, before the closing brace that hands
                        // the builder on to method_47324.
                        output.method_45421(ModItems.CITIZEN_SPAWN_EGG);
                    }).method_47324()
    );

    /** Ward tab: street, home and CCG blocks. */
    public static final class_1761 WARD = class_2378.method_10230(
            class_7923.field_44687,
            BrataVo.id("ward"),
            FabricItemGroup.builder()
                    .method_47320(() -> new class_1799(ModItems.NEON_SIGN))
                    .method_47321(class_2561.method_43471("itemGroup.bratavo.ward"))
                    .method_47317((params, output) -> {
                        // The first entry is also the tab icon. Builder calls are independent of
                        // one another, so setting the icon before the title behaves the same as
                        // the ghoul tab's order. The title key "itemGroup.bratavo.ward" needs its
                        // own lang entry.
                        output.method_45421(ModItems.NEON_SIGN);
                        output.method_45421(ModItems.HOLO_SIGN);
                        output.method_45421(ModItems.STREET_BIN);
                        output.method_45421(ModItems.BICYCLE);
                        output.method_45421(ModItems.POLE_GUARD);
                        output.method_45421(ModItems.STOP_MARK);
                        output.method_45421(ModItems.CURVE_MIRROR);
                        output.method_45421(ModItems.SLAT_WALL);
                        output.method_45421(ModItems.PAPER_LANTERN);
                        output.method_45421(ModItems.BIKE_RACK);
                        // CCG_EMBLEM starts a run that ends at WATER_COOLER. The CCG_ concrete,
                        // glass and light entries come much later, so CCG_-named items show up in
                        // two separate places in this tab.
                        output.method_45421(ModItems.CCG_EMBLEM);
                        output.method_45421(ModItems.WANTED_BOARD);
                        output.method_45421(ModItems.FILE_CABINET);
                        output.method_45421(ModItems.OFFICE_DESK);
                        output.method_45421(ModItems.COMPUTER);
                        output.method_45421(ModItems.RC_SCANNER);
                        output.method_45421(ModItems.WATER_COOLER);
                        output.method_45421(ModItems.NOREN);
                        output.method_45421(ModItems.SHOP_AWNING);
                        output.method_45421(ModItems.TRAFFIC_LIGHT);
                        // Removing an entry such as MAILBOX only hides it from this tab. The
                        // registrations in ModItems, ModBlocks and ModBlockEntities stay as they
                        // are, because this lambda does nothing but add stacks.
                        output.method_45421(ModItems.MAILBOX);
                        output.method_45421(ModItems.STORM_DRAIN);
                        output.method_45421(ModItems.UTILITY_BOX);
                        output.method_45421(ModItems.CONCRETE_PANEL);
                        output.method_45421(ModItems.CERAMIC_ROOF_TILE);
                        output.method_45421(ModItems.AC_UNIT);
                        output.method_45421(ModItems.TATAMI_MAT);
                        output.method_45421(ModItems.SHOJI_SCREEN);
                        output.method_45421(ModItems.STREET_LAMP);
                        output.method_45421(ModItems.LAMP_POST);
                        output.method_45421(ModItems.BUS_STOP);
                        output.method_45421(ModItems.PAYPHONE);
                        output.method_45421(ModItems.STREET_PLANTER);
                        output.method_45421(ModItems.BOLLARD);
                        output.method_45421(ModItems.GUARDRAIL);
                        output.method_45421(ModItems.HEDGE_PLANTER);
                        // Four window entries, SHOP_WINDOW through SLAT_WINDOW, sit together; keep
                        // new window fields in this run.
                        output.method_45421(ModItems.SHOP_WINDOW);
                        output.method_45421(ModItems.TOKYO_WINDOW);
                        output.method_45421(ModItems.FROSTED_WINDOW);
                        output.method_45421(ModItems.SLAT_WINDOW);
                        output.method_45421(ModItems.TERRACOTTA_AWNING);
                        output.method_45421(ModItems.DINER_AWNING);
                        output.method_45421(ModItems.HANGING_PLANTER);
                        output.method_45421(ModItems.ANTEIKU_LANTERN);
                        output.method_45421(ModItems.TOKYO_LAMP);
                        output.method_45421(ModItems.NAVY_FACADE);
                        output.method_45421(ModItems.CREAM_PLASTER);
                        output.method_45421(ModItems.WARM_BRICK);
                        output.method_45421(ModItems.ARCADE_SIGN);
                        output.method_45421(ModItems.STREET_BENCH);
                        output.method_45421(ModItems.ROAD_LINE);
                        output.method_45421(ModItems.SIDEWALK_PAVER);
                        output.method_45421(ModItems.TENJI_LINE);
                        output.method_45421(ModItems.TENJI_DOTS);
                        // GINKGO_LOG, GINKGO_LEAVES and GINKGO_SAPLING stay consecutive, so the
                        // tab shows all three next to each other.
                        output.method_45421(ModItems.GINKGO_LOG);
                        output.method_45421(ModItems.GINKGO_LEAVES);
                        output.method_45421(ModItems.GINKGO_SAPLING);
                        output.method_45421(ModItems.KANBAN);
                        output.method_45421(ModItems.SHUTTER);
                        output.method_45421(ModItems.SHOP_FASCIA);
                        output.method_45421(ModItems.KONBINI_SIGN);
                        output.method_45421(ModItems.RAMEN_SIGN);
                        output.method_45421(ModItems.UTILITY_POLE);
                        // The run from KOTATSU to POST_BOX has 29 entries. FRIDGE, GETABAKO and
                        // WARDROBE inside it are the names of the three blocks that
                        // ModBlockEntities binds to the single HOME_STORAGE type.
                        output.method_45421(ModItems.KOTATSU);
                        output.method_45421(ModItems.ZABUTON);
                        output.method_45421(ModItems.FUTON);
                        output.method_45421(ModItems.LOW_TV);
                        output.method_45421(ModItems.KITCHEN_COUNTER);
                        output.method_45421(ModItems.KITCHEN_STOVE);
                        // FRIDGE is separated from GETABAKO and WARDROBE by WASHING_MACHINE,
                        // OFURO_TUB and TOILET. Sharing one block-entity type has no effect on
                        // where each item is placed in the tab.
                        output.method_45421(ModItems.FRIDGE);
                        output.method_45421(ModItems.WASHING_MACHINE);
                        output.method_45421(ModItems.OFURO_TUB);
                        output.method_45421(ModItems.TOILET);
                        output.method_45421(ModItems.GETABAKO);
                        output.method_45421(ModItems.WARDROBE);
                        output.method_45421(ModItems.JP_BOOKSHELF);
                        output.method_45421(ModItems.ANDON_LAMP);
                        output.method_45421(ModItems.KAKEMONO);
                        output.method_45421(ModItems.RICE_COOKER);
                        output.method_45421(ModItems.RAMEN_BOWL);
                        output.method_45421(ModItems.STOCK_POT);
                        output.method_45421(ModItems.DINER_PLATE);
                        output.method_45421(ModItems.DRYING_RACK);
                        output.method_45421(ModItems.LOW_SOFA);
                        output.method_45421(ModItems.KAMIDANA);
                        output.method_45421(ModItems.BONSAI);
                        output.method_45421(ModItems.TEA_SET);
                        output.method_45421(ModItems.UMBRELLA_STAND);
                        output.method_45421(ModItems.BOOK_STACK);
                        output.method_45421(ModItems.TORO_LANTERN);
                        output.method_45421(ModItems.ALLEY_CRATES);
                        output.method_45421(ModItems.POST_BOX);
                        // Nine CCG_ entries follow in a row: the three plain concrete shades
                        // first, then the fluted and seam variants, then the soffit, the two glass
                        // entries and the strip light.
                        output.method_45421(ModItems.CCG_CONCRETE);
                        output.method_45421(ModItems.CCG_CONCRETE_MID);
                        output.method_45421(ModItems.CCG_CONCRETE_DARK);
                        output.method_45421(ModItems.CCG_CONCRETE_FLUTED);
                        output.method_45421(ModItems.CCG_CONCRETE_SEAM);
                        output.method_45421(ModItems.CCG_SOFFIT_GRID);
                        output.method_45421(ModItems.CCG_CURTAIN_GLASS);
                        output.method_45421(ModItems.CCG_SPANDREL_GLASS);
                        output.method_45421(ModItems.CCG_STRIP_LIGHT);
                        // OFFICE_CHAIR through PISTOL_RACK, 17 entries, close the tab in the order
                        // listed.
                        output.method_45421(ModItems.OFFICE_CHAIR);
                        output.method_45421(ModItems.DOSSIER_STACK);
                        output.method_45421(ModItems.DESK_LAMP);
                        output.method_45421(ModItems.CASE_PINBOARD);
                        output.method_45421(ModItems.QUINQUE_RACK);
                        output.method_45421(ModItems.QUINQUE_WORKBENCH);
                        output.method_45421(ModItems.TACTICAL_MAP);
                        output.method_45421(ModItems.EVIDENCE_SHELF);
                        output.method_45421(ModItems.RC_BARRIER);
                        output.method_45421(ModItems.INTERCOM_CONSOLE);
                        output.method_45421(ModItems.TARGET_DUMMY);
                        output.method_45421(ModItems.KAKUHOU_JAR);
                        output.method_45421(ModItems.SECURITY_MONITOR);
                        output.method_45421(ModItems.LUNCH_TRAY);
                        output.method_45421(ModItems.CANTEEN_COUNTER);
                        output.method_45421(ModItems.PUNCHING_BAG);
                        // PISTOL_RACK is the last ward-tab entry. The lambda ends right after it,
                        // and method_47324 builds the tab that method_10230 then registers under
                        // the ward id.
                        output.method_45421(ModItems.PISTOL_RACK);
                    }).method_47324()
    );

    /** No-op; referenced to force class load. */
    public static void init() {
    }

    /**
     * Private so that the class, which only holds the registered tabs, is never instantiated.
     */
    private ModCreativeTabs() {
    }
}
