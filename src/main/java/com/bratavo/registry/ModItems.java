/*
 * Creates and registers every item of the mod in the game's item registry, as static final fields
 * whose initializers each call register. Plain and food items are built from item settings, and
 * some use the mod's own item classes. Furniture and building blocks get block items through
 * block(). Spawn eggs for the ghoul entity carry an entity-data compound built by aogiri, named or
 * yamori, which selects a boss or an Aogiri variant. All registration runs once, when the class is
 * first initialized, which init() exists to trigger.
 */
package com.bratavo.registry;

import com.bratavo.BrataVo;
import com.bratavo.item.BaristaApronItem;
import com.bratavo.item.CoffeeItem;
import com.bratavo.item.HintItem;
import com.bratavo.item.KakuhouItem;
import com.bratavo.item.MaskItem;
import com.bratavo.item.QPistolItem;
import com.bratavo.item.QuinqueItem;

import net.minecraft.class_1747;
import net.minecraft.class_1792;
import net.minecraft.class_1814;
import net.minecraft.class_1826;
import net.minecraft.class_2248;
import net.minecraft.class_2378;
import net.minecraft.class_2487;
import net.minecraft.class_4174;
import net.minecraft.class_7923;
import net.minecraft.class_9279;
import net.minecraft.class_9334;

/**
 * Every member is static, and the fields are initialized in the order they appear, during a single
 * class initialization. Each initializer registers its item as a side effect, so adding an item
 * means adding a field, and the field order is the order of the register calls. Reading a
 * ModBlocks or ModEntities field here first initializes that class, unless it is already
 * mid-initialization on the same thread.
 */
public final class ModItems {

    /**
     * Food settings are 8, 0.9f and method_19240, the same chain MEAT_PACKAGE uses. This item sets
     * no method_7889, so it keeps the default stack limit, while MEAT_PACKAGE is capped at 16.
     */
    public static final class_1792 HUMAN_FLESH = register("human_flesh",
            new HintItem(new class_1792.class_1793().method_19265(
                    new class_4174.class_4175().method_19238(8).method_19237(0.9f).method_19240().method_19242())));

    // The boolean flag tells the brewed coffee apart from the canned one.
    public static final class_1792 COFFEE = register("coffee",
            new CoffeeItem(new class_1792.class_1793().method_7889(16).method_19265(
                            new class_4174.class_4175().method_19238(0).method_19237(0.0f).method_19240().method_19242()),
                    true));
    /**
     * Its settings match COFFEE call for call; the false passed to CoffeeItem is the only
     * difference. Both food components give 0 and 0.0f, so eating yields no hunger or saturation
     * from the food settings, and anything more is left to CoffeeItem.
     */
    public static final class_1792 CANNED_COFFEE = register("canned_coffee",
            new CoffeeItem(new class_1792.class_1793().method_7889(16).method_19265(
                            new class_4174.class_4175().method_19238(0).method_19237(0.0f).method_19240().method_19242()),
                    false));
    /**
     * These two HintItems get bare settings with no food component, so the settings alone do not
     * make them edible. They also keep the default stack limit.
     */
    public static final class_1792 COFFEE_BEANS = register("coffee_beans", new HintItem(new class_1792.class_1793()));
    public static final class_1792 GROUND_COFFEE = register("ground_coffee", new HintItem(new class_1792.class_1793()));

    /**
     * A plain item rather than a HintItem, and the only food here whose builder skips
     * method_19240. Its values are 6 and 0.6f, with a stack limit of 16.
     */
    public static final class_1792 SANDWICH = register("sandwich",
            new class_1792(new class_1792.class_1793().method_7889(16).method_19265(
                    new class_4174.class_4175().method_19238(6).method_19237(0.6f).method_19242())));

    /**
     * Same food chain as HUMAN_FLESH (8, 0.9f, method_19240), but limited to 16 per stack.
     */
    public static final class_1792 MEAT_PACKAGE = register("meat_package",
            new HintItem(new class_1792.class_1793().method_7889(16).method_19265(
                    new class_4174.class_4175().method_19238(8).method_19237(0.9f).method_19240().method_19242())));

    // An edible, epic-rarity Kakuhou that does not stack.
    public static final class_1792 KAKUHOU = register("kakuhou",
            new KakuhouItem(new class_1792.class_1793().method_7894(class_1814.field_8904).method_7889(1).method_19265(
                    new class_4174.class_4175().method_19238(4).method_19237(0.6f).method_19240().method_19242())));

    /**
     * Built with bare settings; any behaviour beyond a default item comes from BaristaApronItem.
     */
    public static final class_1792 BARISTA_APRON = register("barista_apron",
            new BaristaApronItem(new class_1792.class_1793()));

    // Block items for the cafe furniture.
    public static final class_1747 CAFE_TABLE = block("cafe_table", ModBlocks.CAFE_TABLE);
    /**
     * Each block item goes through block(), so it gets fresh default settings and no custom stack
     * limit or rarity. The ModBlocks field read on each line must already hold the block, which
     * holds when ModBlocks finishes its own initialization before this read.
     */
    public static final class_1747 BAR_STOOL = block("bar_stool", ModBlocks.BAR_STOOL);
    public static final class_1747 COFFEE_CUP = block("coffee_cup", ModBlocks.COFFEE_CUP);

    public static final class_1747 COFFEE_SIPHON = block("coffee_siphon", ModBlocks.COFFEE_SIPHON);
    public static final class_1747 COFFEE_GRINDER = block("coffee_grinder", ModBlocks.COFFEE_GRINDER);
    public static final class_1747 PENDANT_LAMP = block("pendant_lamp", ModBlocks.PENDANT_LAMP);

    public static final class_1747 JAR_SHELF = block("jar_shelf", ModBlocks.JAR_SHELF);
    public static final class_1747 SQUARE_TABLE = block("square_table", ModBlocks.SQUARE_TABLE);
    public static final class_1747 GREEN_CHAIR = block("green_chair", ModBlocks.GREEN_CHAIR);

    public static final class_1747 WOOD_CHAIR = block("wood_chair", ModBlocks.WOOD_CHAIR);
    public static final class_1747 WHITE_CHAIR = block("white_chair", ModBlocks.WHITE_CHAIR);
    public static final class_1747 RED_CHAIR = block("red_chair", ModBlocks.RED_CHAIR);
    public static final class_1747 BLACK_CHAIR = block("black_chair", ModBlocks.BLACK_CHAIR);
    public static final class_1747 COFFEE_JARS = block("coffee_jars", ModBlocks.COFFEE_JARS);
    public static final class_1747 CAFE_SINK = block("cafe_sink", ModBlocks.CAFE_SINK);
    public static final class_1747 SPOT_LIGHT = block("spot_light", ModBlocks.SPOT_LIGHT);
    public static final class_1747 CEILING_FAN = block("ceiling_fan", ModBlocks.CEILING_FAN);
    public static final class_1747 WALL_CABINET = block("wall_cabinet", ModBlocks.WALL_CABINET);
    public static final class_1747 LATTICE_SCREEN = block("lattice_screen", ModBlocks.LATTICE_SCREEN);

    public static final class_1747 WELCOME_MAT = block("welcome_mat", ModBlocks.WELCOME_MAT);
    public static final class_1747 FRAMED_PICTURE = block("framed_picture", ModBlocks.FRAMED_PICTURE);
    public static final class_1747 WALL_SCONCE = block("wall_sconce", ModBlocks.WALL_SCONCE);
    public static final class_1747 BEAN_SACK = block("bean_sack", ModBlocks.BEAN_SACK);
    public static final class_1747 COAT_STAND = block("coat_stand", ModBlocks.COAT_STAND);
    public static final class_1747 WALL_CLOCK = block("wall_clock", ModBlocks.WALL_CLOCK);
    // Wall signage boards.
    public static final class_1747 MENU_BOARD = block("menu_board", ModBlocks.MENU_BOARD);
    public static final class_1747 DINER_BOARD = block("diner_board", ModBlocks.DINER_BOARD);
    public static final class_1747 RAMEN_BOARD = block("ramen_board", ModBlocks.RAMEN_BOARD);
    public static final class_1747 SHOP_POSTER = block("shop_poster", ModBlocks.SHOP_POSTER);
    public static final class_1747 POTTED_PLANT = block("potted_plant", ModBlocks.POTTED_PLANT);

    public static final class_1747 RANGE_HOOD = block("range_hood", ModBlocks.RANGE_HOOD);
    public static final class_1747 CASH_REGISTER = block("cash_register", ModBlocks.CASH_REGISTER);
    public static final class_1747 CAFE_COUNTER = block("cafe_counter", ModBlocks.CAFE_COUNTER);
    public static final class_1747 CHECKER_TILES = block("checker_tiles", ModBlocks.CHECKER_TILES);
    public static final class_1747 TATAMI_MAT = block("tatami_mat", ModBlocks.TATAMI_MAT);
    public static final class_1747 SHOJI_SCREEN = block("shoji_screen", ModBlocks.SHOJI_SCREEN);
    public static final class_1747 NEON_SIGN = block("neon_sign", ModBlocks.NEON_SIGN);
    public static final class_1747 HOLO_SIGN = block("holo_sign", ModBlocks.HOLO_SIGN);

    // Street props.
    public static final class_1747 STREET_BIN = block("street_bin", ModBlocks.STREET_BIN);
    public static final class_1747 BICYCLE = block("bicycle", ModBlocks.BICYCLE);
    public static final class_1747 POLE_GUARD = block("pole_guard", ModBlocks.POLE_GUARD);
    public static final class_1747 STOP_MARK = block("stop_mark", ModBlocks.STOP_MARK);
    public static final class_1747 CURVE_MIRROR = block("curve_mirror", ModBlocks.CURVE_MIRROR);
    public static final class_1747 SLAT_WALL = block("slat_wall", ModBlocks.SLAT_WALL);
    public static final class_1747 PAPER_LANTERN = block("paper_lantern", ModBlocks.PAPER_LANTERN);
    public static final class_1747 BIKE_RACK = block("bike_rack", ModBlocks.BIKE_RACK);
    public static final class_1747 CCG_EMBLEM = block("ccg_emblem", ModBlocks.CCG_EMBLEM);
    public static final class_1747 WANTED_BOARD = block("wanted_board", ModBlocks.WANTED_BOARD);
    public static final class_1747 FILE_CABINET = block("file_cabinet", ModBlocks.FILE_CABINET);
    public static final class_1747 OFFICE_DESK = block("office_desk", ModBlocks.OFFICE_DESK);
    public static final class_1747 RC_SCANNER = block("rc_scanner", ModBlocks.RC_SCANNER);
    public static final class_1747 WATER_COOLER = block("water_cooler", ModBlocks.WATER_COOLER);

    public static final class_1747 STREET_LAMP = block("street_lamp", ModBlocks.STREET_LAMP);
    public static final class_1747 LAMP_POST = block("lamp_post", ModBlocks.LAMP_POST);
    public static final class_1747 BUS_STOP = block("bus_stop", ModBlocks.BUS_STOP);
    public static final class_1747 PAYPHONE = block("payphone", ModBlocks.PAYPHONE);
    public static final class_1747 STREET_PLANTER = block("street_planter", ModBlocks.STREET_PLANTER);
    public static final class_1747 ARCADE_SIGN = block("arcade_sign", ModBlocks.ARCADE_SIGN);

    public static final class_1747 BOLLARD = block("bollard", ModBlocks.BOLLARD);
    public static final class_1747 GUARDRAIL = block("guardrail", ModBlocks.GUARDRAIL);
    public static final class_1747 HEDGE_PLANTER = block("hedge_planter", ModBlocks.HEDGE_PLANTER);

    public static final class_1747 SHOP_WINDOW = block("shop_window", ModBlocks.SHOP_WINDOW);
    public static final class_1747 TOKYO_WINDOW = block("tokyo_window", ModBlocks.TOKYO_WINDOW);
    public static final class_1747 FROSTED_WINDOW = block("frosted_window", ModBlocks.FROSTED_WINDOW);
    public static final class_1747 SLAT_WINDOW = block("slat_window", ModBlocks.SLAT_WINDOW);
    public static final class_1747 TERRACOTTA_AWNING = block("terracotta_awning", ModBlocks.TERRACOTTA_AWNING);
    public static final class_1747 DINER_AWNING = block("diner_awning", ModBlocks.DINER_AWNING);

    public static final class_1747 HANGING_PLANTER = block("hanging_planter", ModBlocks.HANGING_PLANTER);
    public static final class_1747 ANTEIKU_LANTERN = block("anteiku_lantern", ModBlocks.ANTEIKU_LANTERN);
    public static final class_1747 TOKYO_LAMP = block("tokyo_lamp", ModBlocks.TOKYO_LAMP);

    /**
     * The ModBlocks field passed in ties the item to its block. The registry path only names the
     * item, and here it repeats the field name in lower case, for example WARM_BRICK to
     * "warm_brick".
     */
    public static final class_1747 NAVY_FACADE = block("navy_facade", ModBlocks.NAVY_FACADE);
    public static final class_1747 CREAM_PLASTER = block("cream_plaster", ModBlocks.CREAM_PLASTER);
    public static final class_1747 WARM_BRICK = block("warm_brick", ModBlocks.WARM_BRICK);
    public static final class_1747 STREET_BENCH = block("street_bench", ModBlocks.STREET_BENCH);
    public static final class_1747 ROAD_LINE = block("road_line", ModBlocks.ROAD_LINE);

    public static final class_1747 SIDEWALK_PAVER = block("sidewalk_paver", ModBlocks.SIDEWALK_PAVER);
    public static final class_1747 TENJI_LINE = block("tenji_line", ModBlocks.TENJI_LINE);
    public static final class_1747 TENJI_DOTS = block("tenji_dots", ModBlocks.TENJI_DOTS);
    public static final class_1747 COMPUTER = block("computer", ModBlocks.COMPUTER);
    public static final class_1747 GINKGO_LOG = block("ginkgo_log", ModBlocks.GINKGO_LOG);
    public static final class_1747 GINKGO_LEAVES = block("ginkgo_leaves", ModBlocks.GINKGO_LEAVES);
    public static final class_1747 GINKGO_SAPLING = block("ginkgo_sapling", ModBlocks.GINKGO_SAPLING);

    public static final class_1747 KANBAN = block("kanban", ModBlocks.KANBAN);
    public static final class_1747 SHUTTER = block("shutter", ModBlocks.SHUTTER);
    public static final class_1747 SHOP_FASCIA = block("shop_fascia", ModBlocks.SHOP_FASCIA);
    public static final class_1747 KONBINI_SIGN = block("konbini_sign", ModBlocks.KONBINI_SIGN);
    public static final class_1747 RAMEN_SIGN = block("ramen_sign", ModBlocks.RAMEN_SIGN);
    public static final class_1747 UTILITY_POLE = block("utility_pole", ModBlocks.UTILITY_POLE);
    // A noren for a shop doorway, and an awning over the shopfront.
    public static final class_1747 NOREN = block("noren", ModBlocks.NOREN);
    public static final class_1747 SHOP_AWNING = block("shop_awning", ModBlocks.SHOP_AWNING);

    public static final class_1747 AC_UNIT = block("ac_unit", ModBlocks.AC_UNIT);
    public static final class_1747 TRAFFIC_LIGHT = block("traffic_light", ModBlocks.TRAFFIC_LIGHT);
    public static final class_1747 MAILBOX = block("mailbox", ModBlocks.MAILBOX);
    public static final class_1747 STORM_DRAIN = block("storm_drain", ModBlocks.STORM_DRAIN);
    public static final class_1747 UTILITY_BOX = block("utility_box", ModBlocks.UTILITY_BOX);
    public static final class_1747 CONCRETE_PANEL = block("concrete_panel", ModBlocks.CONCRETE_PANEL);
    public static final class_1747 CERAMIC_ROOF_TILE = block("ceramic_roof_tile",
            ModBlocks.CERAMIC_ROOF_TILE);
    public static final class_1747 KOTATSU = block("kotatsu", ModBlocks.KOTATSU);
    public static final class_1747 ZABUTON = block("zabuton", ModBlocks.ZABUTON);

    // Interior furnishings and appliances.
    public static final class_1747 FUTON = block("futon", ModBlocks.FUTON);
    public static final class_1747 LOW_TV = block("low_tv", ModBlocks.LOW_TV);
    public static final class_1747 KITCHEN_COUNTER = block("kitchen_counter",
            ModBlocks.KITCHEN_COUNTER);
    public static final class_1747 KITCHEN_STOVE = block("kitchen_stove", ModBlocks.KITCHEN_STOVE);
    public static final class_1747 FRIDGE = block("fridge", ModBlocks.FRIDGE);
    public static final class_1747 WASHING_MACHINE = block("washing_machine",
            ModBlocks.WASHING_MACHINE);
    public static final class_1747 OFURO_TUB = block("ofuro_tub", ModBlocks.OFURO_TUB);
    public static final class_1747 TOILET = block("toilet", ModBlocks.TOILET);
    public static final class_1747 GETABAKO = block("getabako", ModBlocks.GETABAKO);
    public static final class_1747 WARDROBE = block("wardrobe", ModBlocks.WARDROBE);
    public static final class_1747 JP_BOOKSHELF = block("jp_bookshelf", ModBlocks.JP_BOOKSHELF);
    public static final class_1747 ANDON_LAMP = block("andon_lamp", ModBlocks.ANDON_LAMP);
    public static final class_1747 KAKEMONO = block("kakemono", ModBlocks.KAKEMONO);
    public static final class_1747 RICE_COOKER = block("rice_cooker", ModBlocks.RICE_COOKER);
    public static final class_1747 RAMEN_BOWL = block("ramen_bowl", ModBlocks.RAMEN_BOWL);
    public static final class_1747 STOCK_POT = block("stock_pot", ModBlocks.STOCK_POT);
    public static final class_1747 DINER_PLATE = block("diner_plate", ModBlocks.DINER_PLATE);
    public static final class_1747 DRYING_RACK = block("drying_rack", ModBlocks.DRYING_RACK);
    public static final class_1747 LOW_SOFA = block("low_sofa", ModBlocks.LOW_SOFA);

    public static final class_1747 KAMIDANA = block("kamidana", ModBlocks.KAMIDANA);
    public static final class_1747 BONSAI = block("bonsai", ModBlocks.BONSAI);
    public static final class_1747 TEA_SET = block("tea_set", ModBlocks.TEA_SET);
    public static final class_1747 UMBRELLA_STAND = block("umbrella_stand", ModBlocks.UMBRELLA_STAND);
    public static final class_1747 BOOK_STACK = block("book_stack", ModBlocks.BOOK_STACK);
    public static final class_1747 TORO_LANTERN = block("toro_lantern", ModBlocks.TORO_LANTERN);
    public static final class_1747 ALLEY_CRATES = block("alley_crates", ModBlocks.ALLEY_CRATES);
    public static final class_1747 POST_BOX = block("post_box", ModBlocks.POST_BOX);
    public static final class_1747 CCG_CONCRETE = block("ccg_concrete", ModBlocks.CCG_CONCRETE);
    public static final class_1747 CCG_CONCRETE_MID = block("ccg_concrete_mid",
            ModBlocks.CCG_CONCRETE_MID);
    public static final class_1747 CCG_CONCRETE_DARK = block("ccg_concrete_dark",
            ModBlocks.CCG_CONCRETE_DARK);
    public static final class_1747 CCG_CONCRETE_FLUTED = block("ccg_concrete_fluted",
            ModBlocks.CCG_CONCRETE_FLUTED);
    public static final class_1747 CCG_CONCRETE_SEAM = block("ccg_concrete_seam",
            ModBlocks.CCG_CONCRETE_SEAM);

    public static final class_1747 CCG_SOFFIT_GRID = block("ccg_soffit_grid",
            ModBlocks.CCG_SOFFIT_GRID);
    public static final class_1747 CCG_CURTAIN_GLASS = block("ccg_curtain_glass",
            ModBlocks.CCG_CURTAIN_GLASS);
    public static final class_1747 CCG_SPANDREL_GLASS = block("ccg_spandrel_glass",
            ModBlocks.CCG_SPANDREL_GLASS);

    public static final class_1747 CCG_STRIP_LIGHT = block("ccg_strip_light",
            ModBlocks.CCG_STRIP_LIGHT);

    // CCG office and armoury furnishings.
    public static final class_1747 OFFICE_CHAIR = block("office_chair", ModBlocks.OFFICE_CHAIR);
    public static final class_1747 DOSSIER_STACK = block("dossier_stack",
            ModBlocks.DOSSIER_STACK);
    public static final class_1747 DESK_LAMP = block("desk_lamp", ModBlocks.DESK_LAMP);
    public static final class_1747 CASE_PINBOARD = block("case_pinboard",
            ModBlocks.CASE_PINBOARD);
    public static final class_1747 QUINQUE_RACK = block("quinque_rack", ModBlocks.QUINQUE_RACK);
    public static final class_1747 QUINQUE_WORKBENCH = block("quinque_workbench",
            ModBlocks.QUINQUE_WORKBENCH);
    public static final class_1747 TACTICAL_MAP = block("tactical_map", ModBlocks.TACTICAL_MAP);
    public static final class_1747 EVIDENCE_SHELF = block("evidence_shelf",
            ModBlocks.EVIDENCE_SHELF);
    public static final class_1747 RC_BARRIER = block("rc_barrier", ModBlocks.RC_BARRIER);
    public static final class_1747 INTERCOM_CONSOLE = block("intercom_console",
            ModBlocks.INTERCOM_CONSOLE);
    public static final class_1747 TARGET_DUMMY = block("target_dummy", ModBlocks.TARGET_DUMMY);
    public static final class_1747 KAKUHOU_JAR = block("kakuhou_jar", ModBlocks.KAKUHOU_JAR);

    public static final class_1747 SECURITY_MONITOR = block("security_monitor",
            ModBlocks.SECURITY_MONITOR);
    public static final class_1747 LUNCH_TRAY = block("lunch_tray", ModBlocks.LUNCH_TRAY);
    public static final class_1747 CANTEEN_COUNTER = block("canteen_counter",
            ModBlocks.CANTEEN_COUNTER);
    public static final class_1747 PUNCHING_BAG = block("punching_bag", ModBlocks.PUNCHING_BAG);
    public static final class_1747 PISTOL_RACK = block("pistol_rack", ModBlocks.PISTOL_RACK);

    // Character masks.
    public static final class_1792 MASK_KANEKI = register("mask_kaneki",
            new MaskItem(new class_1792.class_1793()));
    /**
     * All five masks are MaskItem instances with identical default settings. Within this class,
     * only the registry path tells them apart.
     */
    public static final class_1792 MASK_TOUKA = register("mask_touka",
            new MaskItem(new class_1792.class_1793()));
    public static final class_1792 MASK_AYATO = register("mask_ayato",
            new MaskItem(new class_1792.class_1793()));
    public static final class_1792 MASK_TSUKIYAMA = register("mask_tsukiyama",
            new MaskItem(new class_1792.class_1793()));
    public static final class_1792 MASK_YAMORI = register("mask_yamori",
            new MaskItem(new class_1792.class_1793()));

    /**
     * Q_BULLET is a plain item, while Q_PISTOL and QUINQUE use their own classes. This class only
     * registers the three and does not link the bullet to the pistol.
     */
    public static final class_1792 Q_BULLET = register("q_bullet", new class_1792(new class_1792.class_1793()));
    public static final class_1792 Q_PISTOL = register("q_pistol", new QPistolItem(new class_1792.class_1793()));
    public static final class_1792 QUINQUE = register("quinque", new QuinqueItem(new class_1792.class_1793()));

    // Spawn eggs whose entity data makes the ghoul spawn as a boss or an Aogiri member.
    public static final class_1792 YAMORI_SPAWN_EGG = register("yamori_spawn_egg",
            new class_1826(ModEntities.GHOUL, 0xE2DCCC, 0x8E1418,
                    new class_1792.class_1793().method_57349(class_9334.field_49609,
                            class_9279.method_57456(yamori()))));
    /**
     * Same entity type as YAMORI_SPAWN_EGG. Its compound comes from named("nishiki") and so holds
     * "Boss" set to "nishiki", while the egg above uses yamori(). The two hex values are the egg's
     * two colours.
     */
    public static final class_1792 NISHIKI_SPAWN_EGG = register("nishiki_spawn_egg",
            new class_1826(ModEntities.GHOUL, 0x93ADD4, 0xF0C04C,
                    new class_1792.class_1793().method_57349(class_9334.field_49609,
                            class_9279.method_57456(named("nishiki")))));
    /**
     * aogiri(false) yields id "bratavo:ghoul", Aogiri true and Officer false, with the compound
     * built once here at class initialization. The officer egg below shares the first colour
     * 0x5E1620 and changes only the second colour and the Officer flag.
     */
    public static final class_1792 AOGIRI_SPAWN_EGG = register("aogiri_spawn_egg",
            new class_1826(ModEntities.GHOUL, 0x5E1620, 0xE9E6DF,
                    new class_1792.class_1793().method_57349(class_9334.field_49609,
                            class_9279.method_57456(aogiri(false)))));
    public static final class_1792 AOGIRI_OFFICER_SPAWN_EGG = register("aogiri_officer_spawn_egg",
            new class_1826(ModEntities.GHOUL, 0x5E1620, 0x141216,
                    new class_1792.class_1793().method_57349(class_9334.field_49609,
                            class_9279.method_57456(aogiri(true)))));

    // Plain spawn eggs without extra entity data.
    public static final class_1792 INVESTIGATOR_SPAWN_EGG = register("investigator_spawn_egg",
            new class_1826(ModEntities.INVESTIGATOR, 0xE9E7E1, 0x34373E, new class_1792.class_1793()));
    /**
     * Uses the same ModEntities.GHOUL as the four eggs above, but with no entity-data component.
     * The ghoul it spawns gets no "Boss", "Aogiri" or "Officer" key from the egg.
     */
    public static final class_1792 GHOUL_SPAWN_EGG = register("ghoul_spawn_egg",
            new class_1826(ModEntities.GHOUL, 0x1A161C, 0xC8202A, new class_1792.class_1793()));

    public static final class_1792 CITIZEN_SPAWN_EGG = register("citizen_spawn_egg",
            new class_1826(ModEntities.CITIZEN, 0x2E3A56, 0xE8C8A8, new class_1792.class_1793()));

    /**
     * Unlike the boss eggs, YOSHIMURA has its own entity type, so it needs no entity data to pick
     * the variant.
     */
    public static final class_1792 YOSHIMURA_SPAWN_EGG = register("yoshimura_spawn_egg",
            new class_1826(ModEntities.YOSHIMURA, 0x24222A, 0xE6E2DA, new class_1792.class_1793()));

    /**
     * Each call builds a new compound, so no two eggs share one. When the entity data holds an
     * "id", the spawn egg spawns that type rather than the one passed to it, so "bratavo:ghoul"
     * must stay in step with the id ModEntities.GHOUL is registered under. "Aogiri" is always true
     * here; only "Officer" tells the two Aogiri eggs apart.
     */
    private static class_2487 aogiri(boolean officer) {
        class_2487 c = new class_2487();
        c.method_10582("id", "bratavo:ghoul");
        c.method_10556("Aogiri", true);
        // "Officer" is written even when false, so every Aogiri compound has the key with an
        // explicit false value rather than leaving it out.
        c.method_10556("Officer", officer);
        return c;
    }

    /**
     * Stores whatever string is passed, unchecked, under "Boss", next to the same "id" that aogiri
     * writes and for the same reason. named("nishiki") gives {id:"bratavo:ghoul", Boss:"nishiki"}
     * with no Aogiri or Officer key. A new compound is made on each call.
     */
    private static class_2487 named(String boss) {
        class_2487 c = new class_2487();
        c.method_10582("id", "bratavo:ghoul");
        c.method_10582("Boss", boss);
        return c;
    }

    /**
     * Builds exactly what named("yamori") would: the ghoul id plus "Boss" set to "yamori".
     */
    private static class_2487 yamori() {
        class_2487 c = new class_2487();
        c.method_10582("id", "bratavo:ghoul");
        c.method_10582("Boss", "yamori");
        return c;
    }

    /**
     * Wraps the given block in a block item with new default settings and registers it under path.
     * It returns class_1747 so the fields keep the block-item type.
     */
    private static class_1747 block(String path, class_2248 block) {
        return register(path, new class_1747(block, new class_1792.class_1793()));
    }

    /**
     * Adds item to the item registry under the id BrataVo.id builds from path and returns the same
     * instance. The generic T lets each field keep its declared subtype, such as class_1826 for
     * the eggs, without a cast. Each path must be unique across this class, since all the paths
     * here become ids in the same registry.
     */
    private static <T extends class_1792> T register(String path, T item) {
        return class_2378.method_10230(class_7923.field_41178, BrataVo.id(path), item);
    }

    /** Force class-load (and hence registration). */
    public static void init() {
    }

    /**
     * The private constructor stops instantiation, because the class only holds static fields and
     * helpers. Calling init() a second time runs no registration again, since a class is
     * initialized only once.
     */
    private ModItems() {
    }
}
