/*
 * Builds every block of the mod as a public static final field and registers each one in the block
 * registry while the class initializes, so the field values are the registered instances. Blocks
 * get their settings from the private helpers metal(), wood() and small(), or from an inline
 * method_9637 chain, or from a vanilla block through method_9630. A lambda passed to method_9631
 * gives the light level for each block state. The lambda can be a constant, or it can read a state
 * property such as LIT, OPEN or PART. The home() and ward() helpers pair a settings chain with a
 * per-kind lit level before they register. init() is the entry point, and calling it forces this
 * class to initialize before ModBlockEntities.init() runs.
 */
package com.bratavo.registry;

import com.bratavo.BrataVo;
import com.bratavo.block.AcUnitBlock;
import com.bratavo.block.AnteikuLanternBlock;
import com.bratavo.block.CafeCounterBlock;
import com.bratavo.block.CafeDecorBlock;
import com.bratavo.block.CcgDecorBlock;
import com.bratavo.block.CoffeeSiphonBlock;
import com.bratavo.block.ComputerBlock;
import com.bratavo.block.GinkgoSaplingBlock;
import com.bratavo.block.HomeDecorBlock;
import com.bratavo.block.LampPostBlock;
import com.bratavo.block.MailboxBlock;
import com.bratavo.block.ShojiScreenBlock;
import com.bratavo.block.SignboardBlock;
import com.bratavo.block.StreetDecorBlock;
import com.bratavo.block.TatamiMatBlock;
import com.bratavo.block.TrafficLightBlock;
import com.bratavo.block.UtilityBoxBlock;
import com.bratavo.block.WardDecorBlock;

import net.minecraft.class_2246;
import net.minecraft.class_2248;
import net.minecraft.class_2378;
import net.minecraft.class_2397;
import net.minecraft.class_2465;
import net.minecraft.class_2498;
import net.minecraft.class_3620;
import net.minecraft.class_4970;
import net.minecraft.class_7923;
import net.minecraft.class_8923;

/** Registers all of the mod's blocks. */
public final class ModBlocks {

    /** Ward decor block; emits the kind's light level while LIT is set. */
    private static class_2248 ward(String name, WardDecorBlock.Kind k, boolean wood) {
        // The wood flag only picks the base chain: true gives wood(), false gives metal(). The
        // lambda captures k and asks it for litLevel() only when the state's LIT is true, and
        // returns 0 otherwise. So the light varies with the state and not with the block, and the
        // block's states must carry WardDecorBlock.LIT.
        class_4970.class_2251 p = (wood ? wood() : metal())
                .method_9631(s -> s.method_11654(WardDecorBlock.LIT) ? k.litLevel() : 0);
        // The name becomes the registry id through register, and the call returns the same
        // WardDecorBlock instance, widened to class_2248 for the field.
        return register(name, new WardDecorBlock(k, p));
    }

    /** Home decor block; emits the kind's light level while LIT is set. */
    private static class_2248 home(String name, HomeDecorBlock.Kind k, boolean wood) {
        // This works like ward() but reads HomeDecorBlock.LIT. For example, KOTATSU passes true,
        // so it gets wood() settings, and its light level is Kind.KOTATSU.litLevel() while LIT is
        // set and 0 otherwise.
        class_4970.class_2251 p = (wood ? wood() : metal())
                .method_9631(s -> s.method_11654(HomeDecorBlock.LIT) ? k.litLevel() : 0);
        // Registration happens here and not in the field initializer, so each home(...) field
        // needs one call and no separate register.
        return register(name, new HomeDecorBlock(k, p));
    }

    /**
     * Fields are initialized from top to bottom, so blocks are registered in declaration order.
     * Each wood() call starts a new method_9637 chain, so a later method_9631 on one block's
     * settings never reaches another block's settings.
     */
    public static final class_2248 CAFE_TABLE       = register("cafe_table",
            new CafeDecorBlock(CafeDecorBlock.Kind.TABLE, wood()));
    public static final class_2248 BAR_STOOL        = register("bar_stool",
            new CafeDecorBlock(CafeDecorBlock.Kind.STOOL, wood()));
    /**
     * small() takes the sound as an argument. The strength, map color and method_22488 are shared
     * with the other small pieces, and only the sound constant differs between the callers.
     */
    public static final class_2248 COFFEE_CUP       = register("coffee_cup",
            new CafeDecorBlock(CafeDecorBlock.Kind.CUP, small(class_2498.field_42771)));
    /**
     * The light lambda reads CafeDecorBlock.OPEN from a CoffeeSiphonBlock state. That property
     * must exist in CoffeeSiphonBlock's state definition, or method_11654 cannot return a value.
     * An open state gives 10 and a closed state gives 0.
     */
    public static final class_2248 COFFEE_SIPHON    = register("coffee_siphon",
            new CoffeeSiphonBlock(small(class_2498.field_11537)
                    .method_9631(s -> s.method_11654(CafeDecorBlock.OPEN) ? 10 : 0)));
    public static final class_2248 COFFEE_GRINDER   = register("coffee_grinder",
            new CafeDecorBlock(CafeDecorBlock.Kind.GRINDER, wood()));
    /**
     * The lambda ignores the state and always returns 14, so the lamp gives the same light in
     * every state it can take.
     */
    public static final class_2248 PENDANT_LAMP     = register("pendant_lamp",
            new CafeDecorBlock(CafeDecorBlock.Kind.LAMP, small(class_2498.field_17734).method_9631(s -> 14)));
    public static final class_2248 JAR_SHELF        = register("jar_shelf",
            new CafeDecorBlock(CafeDecorBlock.Kind.SHELF, wood()));
    public static final class_2248 SQUARE_TABLE     = register("square_table",
            new CafeDecorBlock(CafeDecorBlock.Kind.SQUARE_TABLE, wood()));
    /**
     * GREEN_CHAIR, WOOD_CHAIR, WHITE_CHAIR, RED_CHAIR and BLACK_CHAIR are built with the same kind
     * and the same settings. Only their registry ids tell them apart, so any difference between
     * them has to be keyed on the id.
     */
    public static final class_2248 GREEN_CHAIR      = register("green_chair",
            new CafeDecorBlock(CafeDecorBlock.Kind.CHAIR, wood()));
    public static final class_2248 WOOD_CHAIR       = register("wood_chair",
            new CafeDecorBlock(CafeDecorBlock.Kind.CHAIR, wood()));
    public static final class_2248 WHITE_CHAIR      = register("white_chair",
            new CafeDecorBlock(CafeDecorBlock.Kind.CHAIR, wood()));
    public static final class_2248 RED_CHAIR        = register("red_chair",
            new CafeDecorBlock(CafeDecorBlock.Kind.CHAIR, wood()));
    public static final class_2248 BLACK_CHAIR      = register("black_chair",
            new CafeDecorBlock(CafeDecorBlock.Kind.CHAIR, wood()));
    /**
     * This uses the same sound constant as the siphon and the shop windows, so these glass-like
     * pieces share a break and place sound.
     */
    public static final class_2248 COFFEE_JARS      = register("coffee_jars",
            new CafeDecorBlock(CafeDecorBlock.Kind.JARS, small(class_2498.field_11537)));
    public static final class_2248 CAFE_SINK        = register("cafe_sink",
            new CafeDecorBlock(CafeDecorBlock.Kind.SINK, metal()));
    public static final class_2248 SPOT_LIGHT       = register("spot_light",
            new CafeDecorBlock(CafeDecorBlock.Kind.SPOT, small(class_2498.field_17734).method_9631(s -> 13)));
    /**
     * This is a fan with a constant light of 10. The value comes from the lambda and not from the
     * kind, so changing the Kind does not change the light.
     */
    public static final class_2248 CEILING_FAN      = register("ceiling_fan",
            new CafeDecorBlock(CafeDecorBlock.Kind.FAN, small(class_2498.field_11547).method_9631(s -> 10)));
    public static final class_2248 WALL_CABINET     = register("wall_cabinet",
            new CafeDecorBlock(CafeDecorBlock.Kind.CABINET, wood()));
    public static final class_2248 LATTICE_SCREEN   = register("lattice_screen",
            new CafeDecorBlock(CafeDecorBlock.Kind.SCREEN, wood()));
    public static final class_2248 WELCOME_MAT      = register("welcome_mat",
            new CafeDecorBlock(CafeDecorBlock.Kind.MAT, small(class_2498.field_11543)));
    public static final class_2248 FRAMED_PICTURE   = register("framed_picture",
            new CafeDecorBlock(CafeDecorBlock.Kind.PICTURE, small(class_2498.field_11547)));
    /**
     * MENU_BOARD, DINER_BOARD, RAMEN_BOARD and SHOP_POSTER all share Kind.BOARD and identical
     * small settings, so they differ only in the id that register gives them.
     */
    public static final class_2248 MENU_BOARD       = register("menu_board",
            new CafeDecorBlock(CafeDecorBlock.Kind.BOARD, small(class_2498.field_11547)));
    public static final class_2248 DINER_BOARD      = register("diner_board",
            new CafeDecorBlock(CafeDecorBlock.Kind.BOARD, small(class_2498.field_11547)));
    public static final class_2248 RAMEN_BOARD      = register("ramen_board",
            new CafeDecorBlock(CafeDecorBlock.Kind.BOARD, small(class_2498.field_11547)));
    public static final class_2248 SHOP_POSTER      = register("shop_poster",
            new CafeDecorBlock(CafeDecorBlock.Kind.BOARD, small(class_2498.field_11547)));
    public static final class_2248 POTTED_PLANT    = register("potted_plant",
            new CafeDecorBlock(CafeDecorBlock.Kind.PLANT, small(class_2498.field_42771)));
    /**
     * Like the siphon, this reads CafeDecorBlock.OPEN, here on top of metal(). It gives 11 when
     * open and 0 when closed, so the hood's state definition must include OPEN.
     */
    public static final class_2248 RANGE_HOOD      = register("range_hood",
            new CafeDecorBlock(CafeDecorBlock.Kind.HOOD,
                    metal().method_9631(s -> s.method_11654(CafeDecorBlock.OPEN) ? 11 : 0)));
    /**
     * This is plain metal() with no luminance call, so it gives no light.
     */
    public static final class_2248 CASH_REGISTER   = register("cash_register",
            new CafeDecorBlock(CafeDecorBlock.Kind.REGISTER, metal()));
    /**
     * This is a constant 12 on small settings. Among the fixed-light pieces in the cafe group the
     * values run from 10 to 14, and all stay inside the 0–15 light range.
     */
    public static final class_2248 WALL_SCONCE     = register("wall_sconce",
            new CafeDecorBlock(CafeDecorBlock.Kind.SCONCE, small(class_2498.field_17734).method_9631(s -> 12)));
    public static final class_2248 BEAN_SACK       = register("bean_sack",
            new CafeDecorBlock(CafeDecorBlock.Kind.SACK, small(class_2498.field_11543)));
    public static final class_2248 COAT_STAND      = register("coat_stand",
            new CafeDecorBlock(CafeDecorBlock.Kind.COAT_STAND, wood()));
    public static final class_2248 WALL_CLOCK      = register("wall_clock",
            new CafeDecorBlock(CafeDecorBlock.Kind.CLOCK, small(class_2498.field_11547)));

    /** Cafe counter. */
    public static final class_2248 CAFE_COUNTER = register("cafe_counter", new CafeCounterBlock(
            class_4970.class_2251.method_9637().method_31710(class_3620.field_15996)
                    .method_9632(1.5F).method_9626(class_2498.field_11547)));

    /* ── Street ── */

    /** Sidewalk paving. */
    public static final class_2248 SIDEWALK_PAVER = register("sidewalk_paver", new class_2248(
            class_4970.class_2251.method_9637().method_31710(class_3620.field_16023)
                    .method_9629(1.5F, 6.0F).method_9626(class_2498.field_11544).method_29292()));

    /** Tactile paving tile, line pattern. */
    public static final class_2248 TENJI_LINE = register("tenji_line", new class_2248(
            class_4970.class_2251.method_9637().method_31710(class_3620.field_16010)
                    .method_9629(1.5F, 6.0F).method_9626(class_2498.field_11544).method_29292()));

    /** Tactile paving tile, dot pattern. */
    public static final class_2248 TENJI_DOTS = register("tenji_dots", new class_2248(
            class_4970.class_2251.method_9637().method_31710(class_3620.field_16010)
                    .method_9629(1.5F, 6.0F).method_9626(class_2498.field_11544).method_29292()));

    /** Checkered floor tiles. */
    public static final class_2248 CHECKER_TILES = register("checker_tiles", new class_2248(
            class_4970.class_2251.method_9637().method_31710(class_3620.field_16025)
                    .method_9629(1.5F, 6.0F).method_9626(class_2498.field_11544).method_29292()));

    /** Tatami mat. */
    public static final class_2248 TATAMI_MAT = register("tatami_mat",
            new TatamiMatBlock(class_4970.class_2251.method_9637().method_31710(class_3620.field_15997)
                    .method_9632(0.8F).method_9626(class_2498.field_11535)));

    /** Shoji sliding screen. */
    public static final class_2248 SHOJI_SCREEN = register("shoji_screen",
            new ShojiScreenBlock(class_4970.class_2251.method_9637().method_31710(class_3620.field_15986)
                    .method_9632(0.6F).method_9626(class_2498.field_11547).method_22488()));

    /** Outdoor AC unit. */
    public static final class_2248 AC_UNIT = register("ac_unit",
            new AcUnitBlock(class_4970.class_2251.method_9637().method_31710(class_3620.field_16005)
                    .method_9629(2.0F, 4.0F).method_9626(class_2498.field_11533).method_22488()));

    /** Traffic light, light level 9. */
    public static final class_2248 TRAFFIC_LIGHT = register("traffic_light",
            new TrafficLightBlock(class_4970.class_2251.method_9637().method_31710(class_3620.field_16005)
                    .method_9629(3.0F, 6.0F).method_9626(class_2498.field_11533).method_22488()
                    .method_9631(s -> 9)));

    /** Mailbox. */
    public static final class_2248 MAILBOX = register("mailbox",
            new MailboxBlock(metal()));

    /** Storm drain grate. */
    public static final class_2248 STORM_DRAIN = register("storm_drain", new class_2248(
            class_4970.class_2251.method_9637().method_31710(class_3620.field_16005)
                    .method_9629(3.0F, 6.0F).method_9626(class_2498.field_11533).method_29292()));

    /** Metal utility box. */
    public static final class_2248 UTILITY_BOX = register("utility_box",
            new UtilityBoxBlock(metal()));

    /** Concrete wall panel. */
    public static final class_2248 CONCRETE_PANEL = register("concrete_panel", new class_2248(
            class_4970.class_2251.method_9637().method_31710(class_3620.field_15993)
                    .method_9629(2.0F, 6.0F).method_9626(class_2498.field_11544).method_29292()));

    /** Ceramic roof tile. */
    public static final class_2248 CERAMIC_ROOF_TILE = register("ceramic_roof_tile", new class_2248(
            class_4970.class_2251.method_9637().method_31710(class_3620.field_15978)
                    .method_9629(1.5F, 6.0F).method_9626(class_2498.field_11544).method_29292()));
    /* ── Street decor ── */
    public static final class_2248 NEON_SIGN       = register("neon_sign",
            new StreetDecorBlock(StreetDecorBlock.Kind.NEON_SIGN, metal().method_9631(s -> 12)));
    /**
     * This is a constant 13 added to a fresh metal() chain. The neighbouring NEON_SIGN uses 12 the
     * same way, and neither reads any state.
     */
    public static final class_2248 HOLO_SIGN       = register("holo_sign",
            new StreetDecorBlock(StreetDecorBlock.Kind.HOLO_SIGN, metal().method_9631(s -> 13)));
    public static final class_2248 STREET_BIN      = register("street_bin",
            new StreetDecorBlock(StreetDecorBlock.Kind.BIN, metal()));
    public static final class_2248 BICYCLE         = register("bicycle",
            new StreetDecorBlock(StreetDecorBlock.Kind.BICYCLE, metal()));
    public static final class_2248 POLE_GUARD      = register("pole_guard",
            new StreetDecorBlock(StreetDecorBlock.Kind.POLE_GUARD, metal()));
    /**
     * This is a small piece that uses the same sound constant as the paving and concrete blocks,
     * so it sounds like stone paving but keeps the low small() strength.
     */
    public static final class_2248 STOP_MARK       = register("stop_mark",
            new StreetDecorBlock(StreetDecorBlock.Kind.STOP_MARK, small(class_2498.field_11544)));
    public static final class_2248 CURVE_MIRROR    = register("curve_mirror",
            new StreetDecorBlock(StreetDecorBlock.Kind.CURVE_MIRROR, metal()));
    public static final class_2248 SLAT_WALL       = register("slat_wall",
            new StreetDecorBlock(StreetDecorBlock.Kind.SLAT_WALL, wood()));
    /**
     * wood() returns a new chain, so adding the light of 12 here leaves every other wood() block
     * unlit.
     */
    public static final class_2248 PAPER_LANTERN   = register("paper_lantern",
            new StreetDecorBlock(StreetDecorBlock.Kind.LANTERN, wood().method_9631(s -> 12)));
    public static final class_2248 BIKE_RACK       = register("bike_rack",
            new StreetDecorBlock(StreetDecorBlock.Kind.BIKE_RACK, metal()));
    public static final class_2248 CCG_EMBLEM      = register("ccg_emblem",
            new StreetDecorBlock(StreetDecorBlock.Kind.CCG_EMBLEM, metal()));

    /** Wanted poster board. */
    public static final class_2248 WANTED_BOARD    = register("wanted_board",
            new StreetDecorBlock(StreetDecorBlock.Kind.WANTED_BOARD,
                    class_4970.class_2251.method_9637().method_31710(class_3620.field_15996)
                            .method_9632(1.0F).method_9626(class_2498.field_11547).method_22488()));
    /**
     * FILE_CABINET, OFFICE_DESK and WATER_COOLER use plain metal() with no light function, so they
     * give no light.
     */
    public static final class_2248 FILE_CABINET    = register("file_cabinet",
            new StreetDecorBlock(StreetDecorBlock.Kind.FILE_CABINET, metal()));
    public static final class_2248 OFFICE_DESK     = register("office_desk",
            new StreetDecorBlock(StreetDecorBlock.Kind.OFFICE_DESK, metal()));
    /**
     * This scanner glows at a fixed 6 with no state check, unlike COMPUTER, which is lit only
     * while LIT is set.
     */
    public static final class_2248 RC_SCANNER      = register("rc_scanner",
            new StreetDecorBlock(StreetDecorBlock.Kind.RC_SCANNER, metal().method_9631(s -> 6)));
    public static final class_2248 WATER_COOLER    = register("water_cooler",
            new StreetDecorBlock(StreetDecorBlock.Kind.WATER_COOLER, metal()));
    /**
     * This cloth piece uses small settings with the same sound constant as WELCOME_MAT, BEAN_SACK
     * and DOSSIER_STACK.
     */
    public static final class_2248 NOREN           = register("noren",
            new StreetDecorBlock(StreetDecorBlock.Kind.NOREN, small(class_2498.field_11543)));
    public static final class_2248 SHOP_AWNING     = register("shop_awning",
            new StreetDecorBlock(StreetDecorBlock.Kind.SHOP_AWNING, wood()));
    /**
     * KANBAN is lit at 8 on wood settings. RAMEN_SIGN and ARCADE_SIGN below use 6 the same way.
     */
    public static final class_2248 KANBAN          = register("kanban",
            new StreetDecorBlock(StreetDecorBlock.Kind.KANBAN, wood().method_9631(s -> 8)));
    public static final class_2248 SHUTTER         = register("shutter",
            new StreetDecorBlock(StreetDecorBlock.Kind.SHUTTER, metal()));
    public static final class_2248 SHOP_FASCIA     = register("shop_fascia",
            new StreetDecorBlock(StreetDecorBlock.Kind.SHOP_FASCIA, wood()));
    /**
     * The light of 11 is set on metal settings and is the same in every state.
     */
    public static final class_2248 KONBINI_SIGN    = register("konbini_sign",
            new StreetDecorBlock(StreetDecorBlock.Kind.KONBINI_SIGN, metal().method_9631(s -> 11)));
    public static final class_2248 RAMEN_SIGN      = register("ramen_sign",
            new StreetDecorBlock(StreetDecorBlock.Kind.RAMEN_SIGN, wood().method_9631(s -> 6)));
    public static final class_2248 UTILITY_POLE    = register("utility_pole",
            new StreetDecorBlock(StreetDecorBlock.Kind.UTILITY_POLE, metal()));
    /**
     * STREET_LAMP is a StreetDecorBlock with a constant 15 in every state. LAMP_POST and
     * TOKYO_LAMP, which follow, are lit only on their TOP part.
     */
    public static final class_2248 STREET_LAMP     = register("street_lamp",
            new StreetDecorBlock(StreetDecorBlock.Kind.STREET_LAMP, metal().method_9631(s -> 15)));

    /** Lamp post; only the top part gives light. */
    public static final class_2248 LAMP_POST       = register("lamp_post",
            new LampPostBlock(metal().method_9631(s ->
                    s.method_11654(LampPostBlock.PART) == LampPostBlock.Part.TOP ? 15 : 0)));
    /**
     * BUS_STOP, PAYPHONE, STREET_PLANTER and BOLLARD are unlit metal() pieces that differ only in
     * Kind and id.
     */
    public static final class_2248 BUS_STOP        = register("bus_stop",
            new StreetDecorBlock(StreetDecorBlock.Kind.BUS_STOP, metal()));
    public static final class_2248 PAYPHONE        = register("payphone",
            new StreetDecorBlock(StreetDecorBlock.Kind.PAYPHONE, metal()));
    public static final class_2248 STREET_PLANTER  = register("street_planter",
            new StreetDecorBlock(StreetDecorBlock.Kind.PLANTER, metal()));
    /**
     * The wood base with light 6 matches RAMEN_SIGN, so the two signs give the same light.
     */
    public static final class_2248 ARCADE_SIGN     = register("arcade_sign",
            new StreetDecorBlock(StreetDecorBlock.Kind.ARCADE_SIGN, wood().method_9631(s -> 6)));
    public static final class_2248 BOLLARD         = register("bollard",
            new StreetDecorBlock(StreetDecorBlock.Kind.BOLLARD, metal()));

    /**
     * GUARDRAIL and HEDGE_PLANTER use the unlit metal chain.
     */
    public static final class_2248 GUARDRAIL       = register("guardrail",
            new StreetDecorBlock(StreetDecorBlock.Kind.GUARDRAIL, metal()));
    public static final class_2248 HEDGE_PLANTER   = register("hedge_planter",
            new StreetDecorBlock(StreetDecorBlock.Kind.HEDGE_PLANTER, metal()));
    /**
     * The window kinds share small settings with the same sound as the coffee jars, so they break
     * at the low small() strength.
     */
    public static final class_2248 SHOP_WINDOW     = register("shop_window",
            new StreetDecorBlock(StreetDecorBlock.Kind.SHOP_WINDOW, small(class_2498.field_11537)));
    /**
     * TOKYO_WINDOW and FROSTED_WINDOW are built exactly like SHOP_WINDOW apart from Kind and id.
     */
    public static final class_2248 TOKYO_WINDOW    = register("tokyo_window",
            new StreetDecorBlock(StreetDecorBlock.Kind.TOKYO_WINDOW, small(class_2498.field_11537)));
    public static final class_2248 FROSTED_WINDOW  = register("frosted_window",
            new StreetDecorBlock(StreetDecorBlock.Kind.FROSTED_WINDOW, small(class_2498.field_11537)));
    /**
     * Only this window is lit: 9 in every state, added to its own small() chain.
     */
    public static final class_2248 SLAT_WINDOW     = register("slat_window",
            new StreetDecorBlock(StreetDecorBlock.Kind.SLAT_WINDOW, small(class_2498.field_11537).method_9631(s -> 9)));
    /**
     * TERRACOTTA_AWNING and DINER_AWNING are built like SHOP_AWNING, on unlit wood() settings.
     */
    public static final class_2248 TERRACOTTA_AWNING = register("terracotta_awning",
            new StreetDecorBlock(StreetDecorBlock.Kind.TERRACOTTA_AWNING, wood()));
    public static final class_2248 DINER_AWNING    = register("diner_awning",
            new StreetDecorBlock(StreetDecorBlock.Kind.DINER_AWNING, wood()));
    /**
     * The hanging planter uses small settings with the same sound constant as TATAMI_MAT.
     */
    public static final class_2248 HANGING_PLANTER = register("hanging_planter",
            new StreetDecorBlock(StreetDecorBlock.Kind.HANGING_PLANTER, small(class_2498.field_11535)));

    /** Anteiku lantern, light level 13. */
    public static final class_2248 ANTEIKU_LANTERN = register("anteiku_lantern",
            new AnteikuLanternBlock(metal().method_9631(s -> 13)));

    /** Street lamp; only the top part gives light. */
    public static final class_2248 TOKYO_LAMP      = register("tokyo_lamp",
            new LampPostBlock(metal().method_9631(s ->
                    s.method_11654(LampPostBlock.PART) == LampPostBlock.Part.TOP ? 15 : 0)));

    /** Facade blocks. */
    public static final class_2248 NAVY_FACADE = register("navy_facade", new class_2248(
            class_4970.class_2251.method_9637().method_31710(class_3620.field_15984)
                    .method_9629(2.0F, 6.0F).method_9626(class_2498.field_11544).method_29292()));
    /**
     * This block keeps the facade pattern of method_29292 with a two-value strength and a
     * resistance of 6.0. Only its hardness of 1.8 is lower than the 2.0 of its neighbours.
     */
    public static final class_2248 CREAM_PLASTER = register("cream_plaster", new class_2248(
            class_4970.class_2251.method_9637().method_31710(class_3620.field_15986)
                    .method_9629(1.8F, 6.0F).method_9626(class_2498.field_11544).method_29292()));
    /**
     * This block shares NAVY_FACADE's strength and sound and differs only in map color and id.
     */
    public static final class_2248 WARM_BRICK = register("warm_brick", new class_2248(
            class_4970.class_2251.method_9637().method_31710(class_3620.field_16020)
                    .method_9629(2.0F, 6.0F).method_9626(class_2498.field_11544).method_29292()));

    /** Signboard; its light level comes from SignboardBlock.light. */
    public static final class_2248 SIGNBOARD       = register("signboard",
            new SignboardBlock(wood().method_9631(SignboardBlock::light)));
    /**
     * The bench is unlit and uses wood(). The constructor call gives no sign of seating.
     */
    public static final class_2248 STREET_BENCH    = register("street_bench",
            new StreetDecorBlock(StreetDecorBlock.Kind.STREET_BENCH, wood()));

    /** Road marking line. */
    public static final class_2248 ROAD_LINE       = register("road_line",
            new StreetDecorBlock(StreetDecorBlock.Kind.ROAD_LINE, small(class_2498.field_11544)));
    /** Desktop computer; lit while LIT is set. */
    public static final class_2248 COMPUTER        = register("computer",
            new ComputerBlock(metal().method_9631(s -> s.method_11654(ComputerBlock.LIT) ? 7 : 0)));

    /** Ginkgo tree blocks, based on vanilla block settings. */
    public static final class_2248 GINKGO_LOG = register("ginkgo_log",
            new class_2465(class_4970.class_2251.method_9630(class_2246.field_10037)
                    .method_31710(class_3620.field_15978)));
    /**
     * method_9630 takes the settings of a vanilla block, and method_31710 then overrides only the
     * map color. Everything else comes from that vanilla block's settings.
     */
    public static final class_2248 GINKGO_LEAVES = register("ginkgo_leaves",
            new class_2397(class_4970.class_2251.method_9630(class_2246.field_10503)
                    .method_31710(class_3620.field_16010)));
    /**
     * Sapling settings also come from a vanilla block, with only the map color replaced.
     * GinkgoSaplingBlock supplies whatever else the sapling does.
     */
    public static final class_2248 GINKGO_SAPLING = register("ginkgo_sapling",
            new GinkgoSaplingBlock(class_4970.class_2251.method_9630(class_2246.field_10394)
                    .method_31710(class_3620.field_16010)));

    /** CCG interior concrete blocks. */
    public static final class_2248 CCG_CONCRETE = register("ccg_concrete", new class_2248(
            class_4970.class_2251.method_9637().method_31710(class_3620.field_16025)
                    .method_9629(2.0F, 6.0F).method_9626(class_2498.field_11544).method_29292()));
    /**
     * This is the same strength and sound as CCG_CONCRETE. Only the map color differs.
     */
    public static final class_2248 CCG_CONCRETE_MID = register("ccg_concrete_mid", new class_2248(
            class_4970.class_2251.method_9637().method_31710(class_3620.field_15978)
                    .method_9629(2.0F, 6.0F).method_9626(class_2498.field_11544).method_29292()));
    /**
     * This is the toughest block in the file, with a hardness of 2.5 and a resistance of 8.0,
     * against 2.0 and 6.0 for the other CCG concrete.
     */
    public static final class_2248 CCG_CONCRETE_DARK = register("ccg_concrete_dark", new class_2248(
            class_4970.class_2251.method_9637().method_31710(class_3620.field_16009)
                    .method_9629(2.5F, 8.0F).method_9626(class_2498.field_11544).method_29292()));

    /** Fluted concrete. */
    public static final class_2248 CCG_CONCRETE_FLUTED = register("ccg_concrete_fluted", new class_2248(
            class_4970.class_2251.method_9637().method_31710(class_3620.field_16025)
                    .method_9629(2.0F, 6.0F).method_9626(class_2498.field_11544).method_29292()));
    /** Concrete with panel seams. */
    public static final class_2248 CCG_CONCRETE_SEAM = register("ccg_concrete_seam", new class_2248(
            class_4970.class_2251.method_9637().method_31710(class_3620.field_16025)
                    .method_9629(2.0F, 6.0F).method_9626(class_2498.field_11544).method_29292()));
    /** Ceiling soffit grid. */
    public static final class_2248 CCG_SOFFIT_GRID = register("ccg_soffit_grid", new class_2248(
            class_4970.class_2251.method_9637().method_31710(class_3620.field_15978)
                    .method_9629(2.0F, 6.0F).method_9626(class_2498.field_11544).method_29292()));
    /** Curtain wall glass. */
    public static final class_2248 CCG_CURTAIN_GLASS = register("ccg_curtain_glass",
            new class_8923(class_4970.class_2251.method_9630(class_2246.field_10271)
                    .method_31710(class_3620.field_16024).method_22488()));
    /** Spandrel glass. */
    public static final class_2248 CCG_SPANDREL_GLASS = register("ccg_spandrel_glass",
            new class_2248(class_4970.class_2251.method_9637().method_31710(class_3620.field_15984)
                    .method_9632(1.2F).method_9626(class_2498.field_11537)));
    /** Strip light, light level 15. */
    public static final class_2248 CCG_STRIP_LIGHT = register("ccg_strip_light",
            new class_2248(class_4970.class_2251.method_9637().method_31710(class_3620.field_16025)
                    .method_9632(1.5F).method_9626(class_2498.field_11537).method_9631(s -> 15)));

    /* ── CCG interior ── */
    public static final class_2248 OFFICE_CHAIR        = register("office_chair",
            new CcgDecorBlock(CcgDecorBlock.Kind.OFFICE_CHAIR, metal()));
    /**
     * Paper-like pieces such as this use small() with the same soft sound as the mats and sacks,
     * so they break much faster than the metal CCG props.
     */
    public static final class_2248 DOSSIER_STACK       = register("dossier_stack",
            new CcgDecorBlock(CcgDecorBlock.Kind.DOSSIER_STACK, small(class_2498.field_11543)));
    /**
     * The desk lamp gives a fixed 8 whatever its state. It is a CcgDecorBlock kind and not a
     * separate lamp class.
     */
    public static final class_2248 DESK_LAMP           = register("desk_lamp",
            new CcgDecorBlock(CcgDecorBlock.Kind.DESK_LAMP, metal().method_9631(s -> 8)));
    public static final class_2248 CASE_PINBOARD       = register("case_pinboard",
            new CcgDecorBlock(CcgDecorBlock.Kind.CASE_PINBOARD, wood()));
    public static final class_2248 QUINQUE_RACK        = register("quinque_rack",
            new CcgDecorBlock(CcgDecorBlock.Kind.QUINQUE_RACK, metal()));
    public static final class_2248 QUINQUE_WORKBENCH   = register("quinque_workbench",
            new CcgDecorBlock(CcgDecorBlock.Kind.QUINQUE_WORKBENCH, metal()));
    /**
     * The map's light of 9 is set on its own metal() chain, so other metal pieces stay unlit.
     */
    public static final class_2248 TACTICAL_MAP        = register("tactical_map",
            new CcgDecorBlock(CcgDecorBlock.Kind.TACTICAL_MAP, metal().method_9631(s -> 9)));
    public static final class_2248 EVIDENCE_SHELF      = register("evidence_shelf",
            new CcgDecorBlock(CcgDecorBlock.Kind.EVIDENCE_SHELF, metal()));
    /**
     * Light levels in the CCG group stay low, from 4 to 9, and none of them depends on the state.
     */
    public static final class_2248 RC_BARRIER          = register("rc_barrier",
            new CcgDecorBlock(CcgDecorBlock.Kind.RC_BARRIER, metal().method_9631(s -> 4)));
    public static final class_2248 INTERCOM_CONSOLE    = register("intercom_console",
            new CcgDecorBlock(CcgDecorBlock.Kind.INTERCOM_CONSOLE, metal().method_9631(s -> 5)));
    public static final class_2248 TARGET_DUMMY        = register("target_dummy",
            new CcgDecorBlock(CcgDecorBlock.Kind.TARGET_DUMMY, metal()));
    public static final class_2248 KAKUHOU_JAR         = register("kakuhou_jar",
            new CcgDecorBlock(CcgDecorBlock.Kind.KAKUHOU_JAR, metal().method_9631(s -> 7)));
    /**
     * This monitor is fixed at 6, the same as RC_SCANNER.
     */
    public static final class_2248 SECURITY_MONITOR    = register("security_monitor",
            new CcgDecorBlock(CcgDecorBlock.Kind.SECURITY_MONITOR, metal().method_9631(s -> 6)));
    /**
     * The tray is the only small() CCG piece that uses the same sound constant as metal().
     */
    public static final class_2248 LUNCH_TRAY          = register("lunch_tray",
            new CcgDecorBlock(CcgDecorBlock.Kind.LUNCH_TRAY, small(class_2498.field_11533)));
    public static final class_2248 CANTEEN_COUNTER     = register("canteen_counter",
            new CcgDecorBlock(CcgDecorBlock.Kind.CANTEEN_COUNTER, metal()));
    public static final class_2248 PUNCHING_BAG        = register("punching_bag",
            new CcgDecorBlock(CcgDecorBlock.Kind.PUNCHING_BAG, metal()));
    public static final class_2248 PISTOL_RACK         = register("pistol_rack",
            new CcgDecorBlock(CcgDecorBlock.Kind.PISTOL_RACK, metal()));

    /* Home decor */
    public static final class_2248 KOTATSU         = home("kotatsu", HomeDecorBlock.Kind.KOTATSU, true);
    /**
     * ZABUTON and FUTON pass true, so they take wood() settings. Their light comes from their
     * kind's litLevel() while LIT is set.
     */
    public static final class_2248 ZABUTON         = home("zabuton", HomeDecorBlock.Kind.ZABUTON, true);
    public static final class_2248 FUTON           = home("futon", HomeDecorBlock.Kind.FUTON, true);
    /**
     * This one passes false, so it takes metal() settings. LOW_TV, KITCHEN_STOVE, FRIDGE,
     * WASHING_MACHINE and TOILET all use the metal base.
     */
    public static final class_2248 LOW_TV          = home("low_tv", HomeDecorBlock.Kind.LOW_TV, false);
    public static final class_2248 KITCHEN_COUNTER = home("kitchen_counter", HomeDecorBlock.Kind.KITCHEN_COUNTER, true);
    public static final class_2248 KITCHEN_STOVE   = home("kitchen_stove", HomeDecorBlock.Kind.KITCHEN_STOVE, false);
    public static final class_2248 FRIDGE          = home("fridge", HomeDecorBlock.Kind.FRIDGE, false);
    public static final class_2248 WASHING_MACHINE = home("washing_machine", HomeDecorBlock.Kind.WASHING_MACHINE, false);
    public static final class_2248 OFURO_TUB       = home("ofuro_tub", HomeDecorBlock.Kind.OFURO_TUB, true);
    public static final class_2248 TOILET          = home("toilet", HomeDecorBlock.Kind.TOILET, false);
    /**
     * GETABAKO, WARDROBE and JP_BOOKSHELF take the wood base.
     */
    public static final class_2248 GETABAKO        = home("getabako", HomeDecorBlock.Kind.GETABAKO, true);
    public static final class_2248 WARDROBE        = home("wardrobe", HomeDecorBlock.Kind.WARDROBE, true);
    public static final class_2248 JP_BOOKSHELF    = home("jp_bookshelf", HomeDecorBlock.Kind.JP_BOOKSHELF, true);
    /**
     * The lamp gets its brightness only through the home() lambda, so an unlit ANDON_LAMP state
     * gives 0 like every other HomeDecorBlock.
     */
    public static final class_2248 ANDON_LAMP      = home("andon_lamp", HomeDecorBlock.Kind.ANDON_LAMP, true);
    public static final class_2248 KAKEMONO        = home("kakemono", HomeDecorBlock.Kind.KAKEMONO, true);

    /**
     * RICE_COOKER, RAMEN_BOWL, STOCK_POT, DINER_PLATE and DRYING_RACK use the metal base even
     * though they are small items, because home() offers only wood() or metal() and not small().
     */
    public static final class_2248 RICE_COOKER     = home("rice_cooker", HomeDecorBlock.Kind.RICE_COOKER, false);
    public static final class_2248 RAMEN_BOWL      = home("ramen_bowl", HomeDecorBlock.Kind.RAMEN_BOWL, false);
    public static final class_2248 STOCK_POT       = home("stock_pot", HomeDecorBlock.Kind.STOCK_POT, false);
    public static final class_2248 DINER_PLATE     = home("diner_plate", HomeDecorBlock.Kind.DINER_PLATE, false);
    public static final class_2248 DRYING_RACK     = home("drying_rack", HomeDecorBlock.Kind.DRYING_RACK, false);
    /**
     * LOW_SOFA is the last home block, with the wood base.
     */
    public static final class_2248 LOW_SOFA        = home("low_sofa", HomeDecorBlock.Kind.LOW_SOFA, true);

    /* Ward decor */
    public static final class_2248 KAMIDANA        = ward("kamidana", WardDecorBlock.Kind.KAMIDANA, true);
    /**
     * BONSAI passes false and so gets metal() strength and sound. The flag only picks between the
     * two settings chains.
     */
    public static final class_2248 BONSAI          = ward("bonsai", WardDecorBlock.Kind.BONSAI, false);
    public static final class_2248 TEA_SET         = ward("tea_set", WardDecorBlock.Kind.TEA_SET, false);
    public static final class_2248 UMBRELLA_STAND  = ward("umbrella_stand", WardDecorBlock.Kind.UMBRELLA_STAND, true);
    public static final class_2248 BOOK_STACK      = ward("book_stack", WardDecorBlock.Kind.BOOK_STACK, true);
    /**
     * Like every ward() block, this lantern is lit only while its LIT property is true, and then
     * at Kind.TORO_LANTERN.litLevel().
     */
    public static final class_2248 TORO_LANTERN    = ward("toro_lantern", WardDecorBlock.Kind.TORO_LANTERN, false);
    public static final class_2248 ALLEY_CRATES    = ward("alley_crates", WardDecorBlock.Kind.ALLEY_CRATES, false);
    /**
     * POST_BOX is the last registered block. Blocks declared after this point in the file would
     * also register, at their place in the order.
     */
    public static final class_2248 POST_BOX        = ward("post_box", WardDecorBlock.Kind.POST_BOX, false);

    /**
     * This is a static method, so the field initializers above can call it even though it is
     * declared below them.
     */
    private static class_4970.class_2251 metal() {
        // Every call builds a new chain from method_9637, with a single strength of 1.5, the metal
        // sound constant and method_22488. Callers that add method_9631 change only their own
        // copy.
        return class_4970.class_2251.method_9637().method_31710(class_3620.field_16005)
                .method_9632(1.5F).method_9626(class_2498.field_11533).method_22488();
    }

    /**
     * OUTDOOR_AC is a second name for the AC_UNIT instance and registers nothing. It reads
     * AC_UNIT's value, so it must stay below AC_UNIT's declaration, or it would read the field
     * before it is assigned and hold null.
     */
    public static final class_2248 OUTDOOR_AC          = AC_UNIT;

    /**
     * Like metal(), this is callable from the earlier initializers because it is a method and not
     * a field.
     */
    private static class_4970.class_2251 wood() {
        // The wood base has a single strength of 1.0, lower than metal's 1.5. It has its own map
        // color and sound and also uses method_22488.
        return class_4970.class_2251.method_9637().method_31710(class_3620.field_15996)
                .method_9632(1.0F).method_9626(class_2498.field_11547).method_22488();
    }

    /**
     * The sound is the only thing a caller passes in. The strength stays at 0.3 for every small
     * piece.
     */
    private static class_4970.class_2251 small(class_2498 sound) {
        // The small base uses one map color and a strength of 0.3 for all small pieces, and
        // method_22488 like the other helpers.
        return class_4970.class_2251.method_9637().method_31710(class_3620.field_16008)
                .method_9632(0.3F).method_9626(sound).method_22488();
    }

    /**
     * The block is stored under BrataVo.id(name), so the name string is the block's id. The
     * generic type gives the caller back the block it passed in with its own subtype.
     */
    private static <T extends class_2248> T register(String name, T block) {
        // This returns the value from method_10230 typed as T, so callers keep the concrete block
        // type. Two calls with the same name would target the same id, so each name in this file
        // is distinct, and OUTDOOR_AC reuses an instance instead of registering it again.
        return class_2378.method_10230(class_7923.field_41175, BrataVo.id(name), block);
    }

    /**
     * Calling this static method makes the JVM initialize ModBlocks first, so every field above is
     * built and registered before the method body starts.
     */
    public static void init() {
        // This runs only after all blocks here exist, so ModBlockEntities.init() can refer to any
        // of these fields without finding it null.
        ModBlockEntities.init();
    }

    /**
     * The private constructor means ModBlocks cannot be instantiated, so its fields and init() are
     * used only statically.
     */
    private ModBlocks() {
    }
}
