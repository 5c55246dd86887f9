// Stand-in for Minecraft's class_2246 (the vanilla blocks, registered under their ids), written from this mod's calls so the mod builds and runs here; not Minecraft's code.
package net.minecraft;

import com.mojang.serialization.MapCodec;

public final class class_2246 {
    public static final class_2248 field_10124 = register("air", new class_2248(s(0).air()));
    public static final class_2248 field_10340 = register("stone", new class_2248(s(1.5F, 6.0F).method_9626(class_2498.field_11544).method_29292()));
    public static final class_2248 field_10474 = register("granite", new class_2248(s(1.5F, 6.0F).method_9626(class_2498.field_11544).method_29292()));
    public static final class_2248 field_10289 = register("polished_granite", new class_2248(s(1.5F, 6.0F).method_9626(class_2498.field_11544).method_29292()));
    public static final class_2248 field_10346 = register("polished_diorite", new class_2248(s(1.5F, 6.0F).method_9626(class_2498.field_11544).method_29292()));
    public static final class_2248 field_10115 = register("andesite", new class_2248(s(1.5F, 6.0F).method_9626(class_2498.field_11544).method_29292()));
    public static final class_2248 field_10093 = register("polished_andesite", new class_2248(s(1.5F, 6.0F).method_9626(class_2498.field_11544).method_29292()));
    /**
     * The grass block here has no snowy property and no random ticks, unlike Minecraft's grass
     * block, which carries snowy and spreads onto dirt on random ticks.
     */
    public static final class_2248 field_10219 = register("grass_block", new class_2248(s(0.6F).method_9626(class_2498.field_11535)));
    public static final class_2248 field_10566 = register("dirt", new class_2248(s(0.6F).method_9626(class_2498.field_11535)));
    public static final class_2248 field_10253 = register("coarse_dirt", new class_2248(s(0.6F).method_9626(class_2498.field_11535)));
    public static final class_2248 field_10445 = register("cobblestone", new class_2248(s(1.5F, 6.0F).method_9626(class_2498.field_11544).method_29292()));
    public static final class_2248 field_10161 = register("oak_planks", new class_2248(s(2.0F, 3.0F).method_9626(class_2498.field_11547)));
    public static final class_2248 field_9975 = register("spruce_planks", new class_2248(s(2.0F, 3.0F).method_9626(class_2498.field_11547)));
    public static final class_2248 field_10148 = register("birch_planks", new class_2248(s(2.0F, 3.0F).method_9626(class_2498.field_11547)));
    public static final class_2248 field_10075 = register("dark_oak_planks", new class_2248(s(2.0F, 3.0F).method_9626(class_2498.field_11547)));
    /**
     * The sapling has no stage property and does not grow into a tree, unlike Minecraft's sapling
     * block, although random ticks are switched on.
     */
    public static final class_2248 field_10394 = register("oak_sapling", new Plant(s(0).method_9626(class_2498.field_11535).randomTicks()));
    /**
     * Water here is a plain block with no level property, unlike Minecraft, where water is a fluid
     * block whose states carry a level and are backed by a flowing fluid.
     */
    public static final class_2248 field_10382 = register("water", new class_2248(s(0).liquid()));
    /**
     * Lava is likewise a plain block with no level property and no fluid behind it, unlike
     * Minecraft's lava fluid block; only its light level of 15 is kept.
     */
    public static final class_2248 field_10164 = register("lava", new class_2248(s(0).liquid().method_9631(st -> 15)));
    /**
     * Sand is a plain block here and never falls, unlike Minecraft, where sand falls when
     * unsupported; gravel on the next line is the same.
     */
    public static final class_2248 field_10102 = register("sand", new class_2248(s(0.6F).method_9626(class_2498.field_11535)));
    public static final class_2248 field_10255 = register("gravel", new class_2248(s(0.6F).method_9626(class_2498.field_11535)));
    public static final class_2248 field_10431 = register("oak_log", new class_2465(s(2.0F).method_9626(class_2498.field_11547)));
    public static final class_2248 field_10037 = register("spruce_log", new class_2465(s(2.0F).method_9626(class_2498.field_11547)));
    public static final class_2248 field_10010 = register("dark_oak_log", new class_2465(s(2.0F).method_9626(class_2498.field_11547)));
    public static final class_2248 field_10244 = register("stripped_dark_oak_log", new class_2465(s(2.0F).method_9626(class_2498.field_11547)));
    public static final class_2248 field_10503 = register("oak_leaves", new class_2397(s(0.2F).method_9626(class_2498.field_11535).method_22488().randomTicks()));
    public static final class_2248 field_9988 = register("spruce_leaves", new class_2397(s(0.2F).method_9626(class_2498.field_11535).method_22488().randomTicks()));
    public static final class_2248 field_10033 = register("glass", new class_2248(s(0.3F).method_9626(class_2498.field_11537).method_22488()));
    public static final class_2248 field_10120 = register("white_bed", new class_2244(s(0.2F).method_9626(class_2498.field_11547).method_22488()));
    public static final class_2248 field_10410 = register("orange_bed", new class_2244(s(0.2F).method_9626(class_2498.field_11547).method_22488()));
    public static final class_2248 field_10621 = register("light_blue_bed", new class_2244(s(0.2F).method_9626(class_2498.field_11547).method_22488()));
    public static final class_2248 field_10356 = register("yellow_bed", new class_2244(s(0.2F).method_9626(class_2498.field_11547).method_22488()));
    public static final class_2248 field_10610 = register("pink_bed", new class_2244(s(0.2F).method_9626(class_2498.field_11547).method_22488()));
    public static final class_2248 field_10109 = register("cyan_bed", new class_2244(s(0.2F).method_9626(class_2498.field_11547).method_22488()));
    public static final class_2248 field_10019 = register("purple_bed", new class_2244(s(0.2F).method_9626(class_2498.field_11547).method_22488()));
    public static final class_2248 field_10527 = register("blue_bed", new class_2244(s(0.2F).method_9626(class_2498.field_11547).method_22488()));
    public static final class_2248 field_10561 = register("green_bed", new class_2244(s(0.2F).method_9626(class_2498.field_11547).method_22488()));
    public static final class_2248 field_10069 = register("red_bed", new class_2244(s(0.2F).method_9626(class_2498.field_11547).method_22488()));
    /**
     * The cobweb only has no collision here and does not slow entities inside it, unlike
     * Minecraft's cobweb block.
     */
    public static final class_2248 field_10343 = register("cobweb", new class_2248(s(4.0F).noCollision().method_29292()));
    public static final class_2248 field_10428 = register("dead_bush", new Plant(s(0).method_9626(class_2498.field_11535).replaceable()));
    public static final class_2248 field_10085 = register("iron_block", new class_2248(s(5.0F, 6.0F).method_9626(class_2498.field_11533).method_29292()));
    public static final class_2248 field_10104 = register("bricks", new class_2248(s(1.5F, 6.0F).method_9626(class_2498.field_11544).method_29292()));
    public static final class_2248 field_10504 = register("bookshelf", new class_2248(s(2.0F, 3.0F).method_9626(class_2498.field_11547)));
    public static final class_2248 field_9989 = register("mossy_cobblestone", new class_2248(s(1.5F, 6.0F).method_9626(class_2498.field_11544).method_29292()));
    /**
     * Fire has no age property and does not spread or burn out, unlike Minecraft's fire block; it
     * only keeps light 15, no collision and being replaceable.
     */
    public static final class_2248 field_10036 = register("fire", new class_2248(s(0).noCollision().replaceable().method_9631(st -> 15)));
    public static final class_2248 field_10563 = register("oak_stairs", new class_2510(s(2.0F, 3.0F).method_9626(class_2498.field_11547)));
    public static final class_2248 field_10034 = register("chest", new class_2281(s(2.5F).method_9626(class_2498.field_11547)));
    /**
     * Redstone wire is a flat one-pixel box with no power or side-connection properties and
     * carries no signal, unlike Minecraft's redstone wire.
     */
    public static final class_2248 field_10091 = register("redstone_wire", new Shaped(s(0).noCollision(), 0, 0, 0, 16, 1, 16));
    public static final class_2248 field_9980 = register("crafting_table", new class_2248(s(2.0F, 3.0F).method_9626(class_2498.field_11547)));
    public static final class_2248 field_10149 = register("oak_door", new class_2323(true, s(3.0F).method_9626(class_2498.field_11547).method_22488()));
    public static final class_2248 field_9983 = register("ladder", new class_2399(s(0.4F).method_9626(class_2498.field_11547).method_22488()));
    public static final class_2248 field_10494 = register("stone_button", new class_2269(s(0.5F).method_9626(class_2498.field_11544)));
    /**
     * Snow has no layers property and always has a two-pixel shape, which matches only one layer
     * of Minecraft's snow, where the height grows with the layer count.
     */
    public static final class_2248 field_10477 = register("snow", new Shaped(s(0.1F).method_9626(class_2498.field_11543).method_22488().replaceable(), 0, 0, 0, 16, 2, 16));
    public static final class_2248 field_10620 = register("oak_fence", new class_2354(s(2.0F, 3.0F).method_9626(class_2498.field_11547)));
    public static final class_2248 field_10625 = register("cobblestone_wall", new class_2544(s(2.0F, 6.0F).method_9626(class_2498.field_11544).method_29292()));
    public static final class_2248 field_10056 = register("stone_bricks", new class_2248(s(1.5F, 6.0F).method_9626(class_2498.field_11544).method_29292()));
    public static final class_2248 field_10065 = register("mossy_stone_bricks", new class_2248(s(1.5F, 6.0F).method_9626(class_2498.field_11544).method_29292()));
    public static final class_2248 field_10416 = register("cracked_stone_bricks", new class_2248(s(1.5F, 6.0F).method_9626(class_2498.field_11544).method_29292()));
    public static final class_2248 field_10552 = register("chiseled_stone_bricks", new class_2248(s(1.5F, 6.0F).method_9626(class_2498.field_11544).method_29292()));
    public static final class_2248 field_10576 = register("iron_bars", new class_2389(s(5.0F, 6.0F).method_9626(class_2498.field_11533).method_22488().method_29292()));
    public static final class_2248 field_10285 = register("glass_pane", new class_2389(s(0.3F).method_9626(class_2498.field_11537).method_22488()));
    public static final class_2248 field_10597 = register("vine", new class_2541(s(0.2F).method_9626(class_2498.field_11535)));
    public static final class_2248 field_10588 = register("lily_pad", new Shaped(s(0).method_9626(class_2498.field_11535).method_22488(), 1, 0, 1, 15, 1.5, 15));
    /**
     * The brewing stand shape is one solid box, unlike Minecraft's base slab plus central rod, and
     * it has none of the bottle-slot properties.
     */
    public static final class_2248 field_10333 = register("brewing_stand", new Shaped(s(0.5F).method_9626(class_2498.field_11533).method_22488().method_9631(st -> 1), 1, 0, 1, 15, 14, 15));
    /**
     * The cauldron outline is a full cube, unlike Minecraft's hollow cauldron shape with an open
     * top and legs; the water cauldron inherits the same full cube.
     */
    public static final class_2248 field_10593 = register("cauldron", new Shaped(s(2.0F).method_9626(class_2498.field_11544).method_22488(), 0, 0, 0, 16, 16, 16));
    public static final class_2248 field_27097 = register("water_cauldron", new WaterCauldron(s(2.0F).method_9626(class_2498.field_11544).method_22488()));
    public static final class_2248 field_10495 = register("flower_pot", new class_2362(s(0).method_22488()));
    public static final class_2248 field_10598 = register("potted_oak_sapling", new class_2362(s(0).method_22488()));
    public static final class_2248 field_10468 = register("potted_fern", new class_2362(s(0).method_22488()));
    public static final class_2248 field_10358 = register("potted_red_tulip", new class_2362(s(0).method_22488()));
    public static final class_2248 field_33918 = register("potted_azalea_bush", new class_2362(s(0).method_22488()));
    public static final class_2248 field_33919 = register("potted_flowering_azalea_bush", new class_2362(s(0).method_22488()));
    /**
     * The daylight detector keeps Minecraft's six-pixel height but has no power or inverted
     * property and gives no signal.
     */
    public static final class_2248 field_10429 = register("daylight_detector", new Shaped(s(0.2F).method_9626(class_2498.field_11547).method_22488(), 0, 0, 0, 16, 6, 16));
    /**
     * The hopper is a full cube with no facing or enabled property, unlike Minecraft's
     * funnel-shaped hopper that points down or sideways and can be disabled by redstone.
     */
    public static final class_2248 field_10312 = register("hopper", new Shaped(s(3.0F, 4.8F).method_9626(class_2498.field_11533).method_22488().method_29292(), 0, 0, 0, 16, 16, 16));
    public static final class_2248 field_10437 = register("quartz_pillar", new class_2465(s(0.8F).method_9626(class_2498.field_11544).method_29292()));
    public static final class_2248 field_10466 = register("white_carpet", new class_2577(s(0.1F).method_9626(class_2498.field_11543)));
    public static final class_2248 field_9977 = register("orange_carpet", new class_2577(s(0.1F).method_9626(class_2498.field_11543)));
    public static final class_2248 field_10290 = register("light_blue_carpet", new class_2577(s(0.1F).method_9626(class_2498.field_11543)));
    public static final class_2248 field_10512 = register("yellow_carpet", new class_2577(s(0.1F).method_9626(class_2498.field_11543)));
    public static final class_2248 field_10393 = register("pink_carpet", new class_2577(s(0.1F).method_9626(class_2498.field_11543)));
    public static final class_2248 field_10591 = register("gray_carpet", new class_2577(s(0.1F).method_9626(class_2498.field_11543)));
    public static final class_2248 field_10473 = register("brown_carpet", new class_2577(s(0.1F).method_9626(class_2498.field_11543)));
    public static final class_2248 field_10338 = register("green_carpet", new class_2577(s(0.1F).method_9626(class_2498.field_11543)));
    public static final class_2248 field_10536 = register("red_carpet", new class_2577(s(0.1F).method_9626(class_2498.field_11543)));
    public static final class_2248 field_10154 = register("white_banner", new class_2215(s(1.0F).method_9626(class_2498.field_11547)));
    public static final class_2248 field_10452 = register("light_blue_banner", new class_2215(s(1.0F).method_9626(class_2498.field_11547)));
    public static final class_2248 field_10547 = register("yellow_banner", new class_2215(s(1.0F).method_9626(class_2498.field_11547)));
    public static final class_2248 field_10612 = register("pink_banner", new class_2215(s(1.0F).method_9626(class_2498.field_11547)));
    public static final class_2248 field_10406 = register("red_banner", new class_2215(s(1.0F).method_9626(class_2498.field_11547)));
    public static final class_2248 field_10279 = register("black_wall_banner", new class_2546(s(1.0F).method_9626(class_2498.field_11547)));
    public static final class_2248 field_10499 = register("barrier", new class_2248(s(-1.0F, 3600000.0F).method_22488()));
    public static final class_2248 field_10453 = register("iron_trapdoor", new class_2533(false, s(5.0F).method_9626(class_2498.field_11533).method_22488().method_29292()));
    public static final class_2248 field_10323 = register("oak_trapdoor", new class_2533(true, s(3.0F).method_9626(class_2498.field_11547).method_22488()));
    public static final class_2248 field_10486 = register("spruce_trapdoor", new class_2533(true, s(3.0F).method_9626(class_2498.field_11547).method_22488()));
    public static final class_2248 field_10174 = register("sea_lantern", new class_2248(s(0.3F).method_9626(class_2498.field_11537).method_9631(st -> 15)));
    public static final class_2248 field_10136 = register("smooth_stone_slab", new class_2482(s(2.0F, 6.0F).method_9626(class_2498.field_11544).method_29292()));
    public static final class_2248 field_10454 = register("stone_slab", new class_2482(s(2.0F, 6.0F).method_9626(class_2498.field_11544).method_29292()));
    public static final class_2248 field_10131 = register("stone_brick_slab", new class_2482(s(2.0F, 6.0F).method_9626(class_2498.field_11544).method_29292()));
    public static final class_2248 field_10191 = register("brick_slab", new class_2482(s(2.0F, 6.0F).method_9626(class_2498.field_11544).method_29292()));
    public static final class_2248 field_10071 = register("spruce_slab", new class_2482(s(2.0F, 3.0F).method_9626(class_2498.field_11547)));
    public static final class_2248 field_10500 = register("dark_oak_slab", new class_2482(s(2.0F, 3.0F).method_9626(class_2498.field_11547)));
    public static final class_2248 field_10360 = register("smooth_stone", new class_2248(s(1.5F, 6.0F).method_9626(class_2498.field_11544).method_29292()));
    public static final class_2248 field_10467 = register("smooth_sandstone", new class_2248(s(1.5F, 6.0F).method_9626(class_2498.field_11544).method_29292()));
    public static final class_2248 field_9978 = register("smooth_quartz", new class_2248(s(1.5F, 6.0F).method_9626(class_2498.field_11544).method_29292()));
    public static final class_2248 field_10020 = register("spruce_fence", new class_2354(s(2.0F, 3.0F).method_9626(class_2498.field_11547)));
    public static final class_2248 field_10132 = register("dark_oak_fence", new class_2354(s(2.0F, 3.0F).method_9626(class_2498.field_11547)));
    public static final class_2248 field_10521 = register("spruce_door", new class_2323(true, s(3.0F).method_9626(class_2498.field_11547).method_22488()));
    public static final class_2248 field_10352 = register("birch_door", new class_2323(true, s(3.0F).method_9626(class_2498.field_11547).method_22488()));
    public static final class_2248 field_10403 = register("dark_oak_door", new class_2323(true, s(3.0F).method_9626(class_2498.field_11547).method_22488()));
    public static final class_2248 field_9973 = register("iron_door", new class_2323(false, s(5.0F).method_9626(class_2498.field_11533).method_22488().method_29292()));
    public static final class_2248 field_10455 = register("end_rod", new Rod(s(0).method_22488().method_9631(st -> 14)));
    public static final class_2248 field_10194 = register("dirt_path", new Shaped(s(0.65F).method_9626(class_2498.field_11535), 0, 0, 0, 16, 15, 16));
    public static final class_2248 field_10092 = register("magma_block", new class_2248(s(1.5F, 6.0F).method_9626(class_2498.field_11544).method_29292()));
    public static final class_2248 field_10541 = register("nether_wart_block", new class_2248(s(2.0F, 3.0F).method_9626(class_2498.field_11547)));
    /**
     * The bone block is a plain block without an axis property, unlike Minecraft, where it is a
     * pillar block that can lie along any axis.
     */
    public static final class_2248 field_10166 = register("bone_block", new class_2248(s(1.5F, 6.0F).method_9626(class_2498.field_11544).method_29292()));
    public static final class_2248 field_10107 = register("white_concrete", new class_2248(s(1.5F, 6.0F).method_9626(class_2498.field_11544).method_29292()));
    public static final class_2248 field_10210 = register("orange_concrete", new class_2248(s(1.5F, 6.0F).method_9626(class_2498.field_11544).method_29292()));
    public static final class_2248 field_10585 = register("magenta_concrete", new class_2248(s(1.5F, 6.0F).method_9626(class_2498.field_11544).method_29292()));
    public static final class_2248 field_10242 = register("light_blue_concrete", new class_2248(s(1.5F, 6.0F).method_9626(class_2498.field_11544).method_29292()));
    public static final class_2248 field_10542 = register("yellow_concrete", new class_2248(s(1.5F, 6.0F).method_9626(class_2498.field_11544).method_29292()));
    public static final class_2248 field_10421 = register("lime_concrete", new class_2248(s(1.5F, 6.0F).method_9626(class_2498.field_11544).method_29292()));
    public static final class_2248 field_10038 = register("gray_concrete", new class_2248(s(1.5F, 6.0F).method_9626(class_2498.field_11544).method_29292()));
    public static final class_2248 field_10172 = register("light_gray_concrete", new class_2248(s(1.5F, 6.0F).method_9626(class_2498.field_11544).method_29292()));
    public static final class_2248 field_10308 = register("cyan_concrete", new class_2248(s(1.5F, 6.0F).method_9626(class_2498.field_11544).method_29292()));
    public static final class_2248 field_10011 = register("blue_concrete", new class_2248(s(1.5F, 6.0F).method_9626(class_2498.field_11544).method_29292()));
    public static final class_2248 field_10367 = register("green_concrete", new class_2248(s(1.5F, 6.0F).method_9626(class_2498.field_11544).method_29292()));
    public static final class_2248 field_10058 = register("red_concrete", new class_2248(s(1.5F, 6.0F).method_9626(class_2498.field_11544).method_29292()));
    public static final class_2248 field_10458 = register("black_concrete", new class_2248(s(1.5F, 6.0F).method_9626(class_2498.field_11544).method_29292()));
    public static final class_2248 field_10328 = register("red_terracotta", new class_2248(s(1.5F, 6.0F).method_9626(class_2498.field_11544).method_29292()));
    public static final class_2248 field_10325 = register("light_blue_terracotta", new class_2248(s(1.5F, 6.0F).method_9626(class_2498.field_11544).method_29292()));
    public static final class_2248 field_10526 = register("green_terracotta", new class_2248(s(1.5F, 6.0F).method_9626(class_2498.field_11544).method_29292()));
    /**
     * Glazed terracotta has no facing property here, unlike Minecraft's glazed terracotta, which
     * is placed facing the player.
     */
    public static final class_2248 field_10016 = register("black_glazed_terracotta", new class_2248(s(1.5F, 6.0F).method_9626(class_2498.field_11544).method_29292()));
    public static final class_2248 field_10245 = register("stone_brick_stairs", new class_2510(s(1.5F, 6.0F).method_9626(class_2498.field_11544).method_29292()));
    public static final class_2248 field_10386 = register("cobblestone_stairs", new class_2510(s(1.5F, 6.0F).method_9626(class_2498.field_11544).method_29292()));
    public static final class_2248 field_10392 = register("quartz_stairs", new class_2510(s(1.5F, 6.0F).method_9626(class_2498.field_11544).method_29292()));
    public static final class_2248 field_10408 = register("birch_stairs", new class_2510(s(2.0F, 3.0F).method_9626(class_2498.field_11547)));
    public static final class_2248 field_10569 = register("spruce_stairs", new class_2510(s(2.0F, 3.0F).method_9626(class_2498.field_11547)));
    public static final class_2248 field_10616 = register("dark_oak_stairs", new class_2510(s(2.0F, 3.0F).method_9626(class_2498.field_11547)));
    public static final class_2248 field_10130 = register("brick_stairs", new class_2510(s(1.5F, 6.0F).method_9626(class_2498.field_11544).method_29292()));
    public static final class_2248 field_10252 = register("stone_brick_wall", new class_2544(s(2.0F, 6.0F).method_9626(class_2498.field_11544).method_29292()));
    public static final class_2248 field_10489 = register("stripped_spruce_log", new class_2465(s(2.0F).method_9626(class_2498.field_11547)));
    public static final class_2248 field_10193 = register("white_stained_glass", new class_2248(s(0.3F).method_9626(class_2498.field_11537).method_22488()));
    public static final class_2248 field_10271 = register("light_gray_stained_glass", new class_2248(s(0.3F).method_9626(class_2498.field_11537).method_22488()));
    public static final class_2248 field_10248 = register("black_stained_glass", new class_2248(s(0.3F).method_9626(class_2498.field_11537).method_22488()));
    public static final class_2248 field_10555 = register("gray_stained_glass", new class_2248(s(0.3F).method_9626(class_2498.field_11537).method_22488()));
    public static final class_2248 field_9996 = register("cyan_stained_glass", new class_2248(s(0.3F).method_9626(class_2498.field_11537).method_22488()));
    public static final class_2248 field_9991 = register("white_stained_glass_pane", new class_2389(s(0.3F).method_9626(class_2498.field_11537).method_22488()));
    public static final class_2248 field_10269 = register("gray_stained_glass_pane", new class_2389(s(0.3F).method_9626(class_2498.field_11537).method_22488()));
    public static final class_2248 field_10129 = register("smooth_red_sandstone", new class_2248(s(1.5F, 6.0F).method_9626(class_2498.field_11544).method_29292()));
    public static final class_2248 field_10128 = register("white_wool", new class_2248(s(0.8F).method_9626(class_2498.field_11543)));
    public static final class_2248 field_10586 = register("light_gray_wool", new class_2248(s(0.8F).method_9626(class_2498.field_11543)));
    public static final class_2248 field_10061 = register("gray_wool", new class_2248(s(0.8F).method_9626(class_2498.field_11543)));
    public static final class_2248 field_10070 = register("spruce_wood", new class_2465(s(2.0F).method_9626(class_2498.field_11547)));
    public static final class_2248 field_10083 = register("enchanting_table", new Shaped(s(5.0F, 1200.0F).method_9626(class_2498.field_11544).method_22488().method_9631(st -> 7), 0, 0, 0, 16, 12, 16));
    public static final class_2248 field_10088 = register("spruce_wall_sign", new class_2551(s(1.0F).method_9626(class_2498.field_11547)));
    public static final class_2248 field_10265 = register("oak_wall_sign", new class_2551(s(1.0F).method_9626(class_2498.field_11547)));
    public static final class_2248 field_10151 = register("anvil", new Facing(s(5.0F, 1200.0F).method_9626(class_2498.field_11533).method_22488(), 0, 0, 2, 16, 16, 14));
    /**
     * The note block is a plain block here, without Minecraft's instrument, note and powered
     * properties.
     */
    public static final class_2248 field_10157 = register("note_block", new class_2248(s(2.0F, 3.0F).method_9626(class_2498.field_11547)));
    /**
     * The cake has no bites property and keeps the shape of an uneaten cake, unlike Minecraft,
     * where the shape shrinks from one side as bites go up.
     */
    public static final class_2248 field_10183 = register("cake", new Shaped(s(0.5F).method_9626(class_2498.field_11543).method_22488(), 1, 0, 1, 15, 8, 15));
    public static final class_2248 field_10272 = register("coal_block", new class_2248(s(1.5F, 6.0F).method_9626(class_2498.field_11544).method_29292()));
    public static final class_2248 field_10322 = register("quartz_bricks", new class_2248(s(1.5F, 6.0F).method_9626(class_2498.field_11544).method_29292()));
    public static final class_2248 field_10374 = register("polished_blackstone", new class_2248(s(1.5F, 6.0F).method_9626(class_2498.field_11544).method_29292()));
    public static final class_2248 field_10558 = register("stripped_dark_oak_wood", new class_2465(s(2.0F).method_9626(class_2498.field_11547)));
    /**
     * TNT is a plain block with no unstable property and cannot be primed, unlike Minecraft's TNT.
     */
    public static final class_2248 field_10481 = register("tnt", new class_2248(s(0).method_9626(class_2498.field_11535)));
    public static final class_2248 field_10537 = register("dropper", new Facing6(s(3.5F).method_9626(class_2498.field_11544).method_29292()));
    public static final class_2248 field_10601 = register("prismarine_bricks", new class_2248(s(1.5F, 6.0F).method_9626(class_2498.field_11544).method_29292()));
    public static final class_2248 field_9997 = register("cyan_terracotta", new class_2248(s(1.5F, 6.0F).method_9626(class_2498.field_11544).method_29292()));
    public static final class_2248 field_16328 = register("barrel", new class_3708(s(2.5F).method_9626(class_2498.field_11547)));
    public static final class_2248 field_16330 = register("lectern", new class_3715(s(2.5F).method_9626(class_2498.field_11547)));
    public static final class_2248 field_16332 = register("bell", new class_3709(s(5.0F).method_9626(class_2498.field_11533).method_22488()));
    public static final class_2248 field_16333 = register("smoker", new Furnace(s(3.5F).method_9626(class_2498.field_11544).method_29292().method_9631(st -> st.method_11654(class_2741.field_12548) ? 13 : 0)));
    public static final class_2248 field_16334 = register("blast_furnace", new Furnace(s(3.5F).method_9626(class_2498.field_11544).method_29292().method_9631(st -> st.method_11654(class_2741.field_12548) ? 13 : 0)));
    public static final class_2248 field_16335 = register("cartography_table", new class_2248(s(2.0F, 3.0F).method_9626(class_2498.field_11547)));
    public static final class_2248 field_16337 = register("fletching_table", new class_2248(s(2.0F, 3.0F).method_9626(class_2498.field_11547)));
    public static final class_2248 field_16541 = register("lantern", new class_3749(s(3.5F).method_9626(class_2498.field_17734).method_22488().method_9631(st -> 15)));
    public static final class_2248 field_22110 = register("soul_lantern", new class_3749(s(3.5F).method_9626(class_2498.field_17734).method_22488().method_9631(st -> 10)));
    public static final class_2248 field_16999 = register("sweet_berry_bush", new Plant(s(0).method_9626(class_2498.field_11535).randomTicks()));
    public static final class_2248 field_17350 = register("campfire", new Campfire(s(2.0F).method_9626(class_2498.field_11547).method_22488().method_9631(st -> st.method_11654(class_2741.field_12548) ? 15 : 0)));
    /**
     * The composter is a full cube with no level property, unlike Minecraft's hollow composter
     * with fill levels from 0 to 8.
     */
    public static final class_2248 field_17563 = register("composter", new Shaped(s(0.6F).method_9626(class_2498.field_11547).method_22488(), 0, 0, 0, 16, 16, 16));
    public static final class_2248 field_22089 = register("soul_fire", new class_2248(s(0).noCollision().replaceable().method_9631(st -> 15)));
    public static final class_2248 field_22133 = register("crimson_planks", new class_2248(s(2.0F, 3.0F).method_9626(class_2498.field_11547)));
    /**
     * The target block has no power property and gives no signal when hit, unlike Minecraft's
     * target.
     */
    public static final class_2248 field_22422 = register("target", new class_2248(s(0.6F).method_9626(class_2498.field_11535)));
    public static final class_2248 field_23860 = register("soul_campfire", new Campfire(s(2.0F).method_9626(class_2498.field_11547).method_22488().method_9631(st -> st.method_11654(class_2741.field_12548) ? 10 : 0)));
    public static final class_2248 field_23862 = register("polished_blackstone_slab", new class_2482(s(2.0F, 6.0F).method_9626(class_2498.field_11544).method_29292()));
    public static final class_2248 field_23873 = register("gilded_blackstone", new class_2248(s(1.5F, 6.0F).method_9626(class_2498.field_11544).method_29292()));
    public static final class_2248 field_23874 = register("polished_blackstone_bricks", new class_2248(s(1.5F, 6.0F).method_9626(class_2498.field_11544).method_29292()));
    public static final class_2248 field_23877 = register("polished_blackstone_brick_slab", new class_2482(s(2.0F, 6.0F).method_9626(class_2498.field_11544).method_29292()));
    public static final class_2248 field_23878 = register("polished_blackstone_brick_stairs", new class_2510(s(1.5F, 6.0F).method_9626(class_2498.field_11544).method_29292()));
    public static final class_2248 field_23879 = register("polished_blackstone_brick_wall", new class_2544(s(2.0F, 6.0F).method_9626(class_2498.field_11544).method_29292()));
    public static final class_2248 field_23985 = register("chain", new class_5172(s(5.0F, 6.0F).method_9626(class_2498.field_11533).method_22488().method_29292()));
    public static final class_2248 field_27099 = register("candle", new Candle(s(0.1F).method_22488().method_9631(st -> st.method_11654(class_5544.field_27175) ? 3 * st.method_11654(class_2741.field_27220) : 0)));
    /**
     * The amethyst cluster always has the upward shape and no facing or waterlogged property,
     * unlike Minecraft, where it faces any of six directions and its shape follows.
     */
    public static final class_2248 field_27115 = register("amethyst_cluster", new Shaped(s(1.5F).method_9626(class_2498.field_11537).method_22488().method_9631(st -> 5), 3, 0, 3, 13, 7, 13));
    public static final class_2248 field_27165 = register("tuff", new class_2248(s(1.5F, 6.0F).method_9626(class_2498.field_11544).method_29292()));
    public static final class_2248 field_27171 = register("lightning_rod", new Rod(s(0).method_22488().method_9631(st -> 0)));
    public static final class_2248 field_28673 = register("azalea_leaves", new class_2397(s(0.2F).method_9626(class_2498.field_11535).method_22488().randomTicks()));
    public static final class_2248 field_28674 = register("flowering_azalea_leaves", new class_2397(s(0.2F).method_9626(class_2498.field_11535).method_22488().randomTicks()));
    public static final class_2248 field_28678 = register("moss_block", new class_2248(s(0.6F).method_9626(class_2498.field_11535)));
    public static final class_2248 field_28679 = register("moss_carpet", new class_2577(s(0.1F).method_9626(class_2498.field_11543)));
    public static final class_2248 field_28685 = register("rooted_dirt", new class_2248(s(0.6F).method_9626(class_2498.field_11535)));
    public static final class_2248 field_28891 = register("deepslate", new class_2248(s(1.5F, 6.0F).method_9626(class_2498.field_11544).method_29292()));
    public static final class_2248 field_28892 = register("polished_deepslate", new class_2248(s(1.5F, 6.0F).method_9626(class_2498.field_11544).method_29292()));
    public static final class_2248 field_28894 = register("polished_deepslate_slab", new class_2482(s(2.0F, 6.0F).method_9626(class_2498.field_11544).method_29292()));
    public static final class_2248 field_28895 = register("polished_deepslate_wall", new class_2544(s(2.0F, 6.0F).method_9626(class_2498.field_11544).method_29292()));
    public static final class_2248 field_28896 = register("deepslate_tiles", new class_2248(s(1.5F, 6.0F).method_9626(class_2498.field_11544).method_29292()));
    public static final class_2248 field_28897 = register("deepslate_tile_stairs", new class_2510(s(1.5F, 6.0F).method_9626(class_2498.field_11544).method_29292()));
    public static final class_2248 field_28898 = register("deepslate_tile_slab", new class_2482(s(2.0F, 6.0F).method_9626(class_2498.field_11544).method_29292()));
    public static final class_2248 field_28899 = register("deepslate_tile_wall", new class_2544(s(2.0F, 6.0F).method_9626(class_2498.field_11544).method_29292()));
    public static final class_2248 field_28900 = register("deepslate_bricks", new class_2248(s(1.5F, 6.0F).method_9626(class_2498.field_11544).method_29292()));
    public static final class_2248 field_28901 = register("deepslate_brick_stairs", new class_2510(s(1.5F, 6.0F).method_9626(class_2498.field_11544).method_29292()));
    public static final class_2248 field_28903 = register("deepslate_brick_wall", new class_2544(s(2.0F, 6.0F).method_9626(class_2498.field_11544).method_29292()));
    public static final class_2248 field_29031 = register("cobbled_deepslate", new class_2248(s(1.5F, 6.0F).method_9626(class_2498.field_11544).method_29292()));
    public static final class_2248 field_29222 = register("cracked_deepslate_bricks", new class_2248(s(1.5F, 6.0F).method_9626(class_2498.field_11544).method_29292()));
    public static final class_2248 field_33408 = register("oxidized_cut_copper", new class_2248(s(5.0F, 6.0F).method_9626(class_2498.field_11533).method_29292()));
    public static final class_2248 field_33409 = register("oxidized_cut_copper_stairs", new class_2510(s(1.5F, 6.0F).method_9626(class_2498.field_11544).method_29292()));
    public static final class_2248 field_33410 = register("oxidized_cut_copper_slab", new class_2482(s(2.0F, 6.0F).method_9626(class_2498.field_11544).method_29292()));
    /**
     * Mud is a plain full block, unlike Minecraft's mud, whose collision box is lower than a full
     * block so entities sink in slightly.
     */
    public static final class_2248 field_37556 = register("mud", new class_2248(s(0.6F).method_9626(class_2498.field_11535)));
    public static final class_2248 field_37572 = register("mangrove_roots", new class_2248(s(0.7F).method_9626(class_2498.field_11547).method_22488()));
    /**
     * The chiseled bookshelf is a plain block with no facing or book-slot properties, unlike
     * Minecraft's chiseled bookshelf.
     */
    public static final class_2248 field_40276 = register("chiseled_bookshelf", new class_2248(s(2.0F, 3.0F).method_9626(class_2498.field_11547)));
    public static final class_2248 field_40290 = register("bamboo_planks", new class_2248(s(2.0F, 3.0F).method_9626(class_2498.field_11547)));
    public static final class_2248 field_42729 = register("cherry_log", new class_2465(s(2.0F).method_9626(class_2498.field_11547)));
    public static final class_2248 field_42731 = register("cherry_leaves", new class_2397(s(0.2F).method_9626(class_2498.field_11535).method_22488().randomTicks()));
    public static final class_2248 field_42733 = register("cherry_wood", new class_2465(s(2.0F).method_9626(class_2498.field_11547)));
    public static final class_2248 field_42742 = register("pink_wool", new class_2248(s(0.8F).method_9626(class_2498.field_11543)));
    public static final class_2248 field_42750 = register("pink_petals", new class_8169(s(0).method_9626(class_2498.field_11535)));
    /**
     * The decorated pot has facing but neither cracked nor waterlogged property, unlike
     * Minecraft's decorated pot.
     */
    public static final class_2248 field_42752 = register("decorated_pot", new Facing(s(0).method_9626(class_2498.field_42771).method_22488(), 1, 0, 1, 15, 16, 15));
    /**
     * The crafter is a plain block without Minecraft's orientation, triggered and crafting
     * properties.
     */
    public static final class_2248 field_46283 = register("crafter", new class_2248(s(2.0F, 3.0F).method_9626(class_2498.field_11547)));
    /**
     * The redstone block is a plain block and gives no redstone signal, unlike Minecraft's block
     * of redstone, which powers neighbours at strength 15.
     */
    public static final class_2248 field_10002 = register("redstone_block", new class_2248(s(5.0F, 6.0F).method_9626(class_2498.field_11533).method_29292()));
    public static final class_2248 field_9985 = register("light_gray_banner", new class_2215(s(1.0F).method_9626(class_2498.field_11547)));
    // host side: the flat preset's bottom layer, which nothing breaks
    static final class_2248 BEDROCK = register("bedrock", new class_2248(s(-1.0F, 3600000.0F)));
    static {
        // Tag membership is fixed in code by these calls, unlike Minecraft, where block tags are
        // filled from data pack tag files when data loads, so a tag here holds only the blocks
        // listed.
        class_2248.tag(class_3481.field_15504, field_10625, field_10252, field_23879, field_28895, field_28899, field_28903);
        class_2248.tag(class_3481.field_15459, field_10563, field_10245, field_10386, field_10392, field_10408, field_10569, field_10616, field_10130, field_23878, field_28897, field_28901, field_33409);
    }


    static {
        // These tags also hold only the listed blocks; in Minecraft they come from data pack tag
        // files and can include more blocks.
        class_2248.tag(class_3481.field_15475, field_10431, field_10037, field_10010, field_10244, field_10070, field_42729, field_42733,
                field_10489, field_10558);
        class_2248.tag(class_3481.field_15503, field_10503, field_9988, field_28673, field_28674, field_42731);
        class_2248.tag(class_3481.field_16584, field_10620, field_10020, field_10132);
        class_2248.tag(class_3481.field_15470, field_10495, field_10598, field_10468, field_10358, field_33918, field_33919);
        class_2248.tag(class_3481.field_26983, field_27099);
        class_2248.tag(class_3481.field_25806, field_10340, field_10474, field_10115, field_28891, field_27165);
    }

    private class_2246() {
    }

    private static class_4970.class_2251 s(float strength) {
        return class_4970.class_2251.method_9637().method_9632(strength);
    }

    private static class_4970.class_2251 s(float hardness, float resistance) {
        return class_4970.class_2251.method_9637().method_9629(hardness, resistance);
    }

    private static class_2248 register(String id, class_2248 block) {
        return class_2378.method_10230(class_7923.field_41175, class_2960.method_60655("minecraft", id), block);
    }

    static final class Plant extends class_2261 {
        static final MapCodec<Plant> CODEC = method_54094(Plant::new);

        Plant(class_4970.class_2251 settings) {
            super(settings);
        }

        @Override
        protected MapCodec<? extends class_2261> method_53969() {
            return CODEC;
        }
    }

    static class Shaped extends class_2248 {
        private final class_265 shape;

        Shaped(class_4970.class_2251 settings, double x1, double y1, double z1, double x2, double y2, double z2) {
            super(settings);
            this.shape = method_9541(x1, y1, z1, x2, y2, z2);
        }

        @Override
        protected class_265 method_9530(class_2680 state, class_1922 world, class_2338 pos, class_3726 context) {
            return shape;
        }
    }

    /**
     * Only the level property is declared, set to 1 by default; Minecraft's water cauldron also
     * uses a level from 1 to 3 but has the hollow shape and fills or drains on use.
     */
    static final class WaterCauldron extends Shaped {
        WaterCauldron(class_4970.class_2251 settings) {
            super(settings, 0, 0, 0, 16, 16, 16);
            method_9590(method_9564().method_11657(class_2741.field_12513, 1));
        }

        @Override
        protected void method_9515(class_2689.class_2690<class_2248, class_2680> builder) {
            builder.method_11667(class_2741.field_12513);
        }
    }

    static class Facing extends FacingShaped {
        static final MapCodec<Facing> CODEC = method_54094(s -> new Facing(s, 0, 0, 0, 16, 16, 16));

        Facing(class_4970.class_2251 settings, double x1, double y1, double z1, double x2, double y2, double z2) {
            super(settings, method_9541(x1, y1, z1, x2, y2, z2));
        }

        @Override
        protected MapCodec<? extends class_2383> method_53969() {
            return CODEC;
        }
    }

    static final class Furnace extends Facing {
        Furnace(class_4970.class_2251 settings) {
            super(settings, 0, 0, 0, 16, 16, 16);
            method_9590(method_9564().method_11657(class_2741.field_12548, false));
        }

        @Override
        protected void method_9515(class_2689.class_2690<class_2248, class_2680> builder) {
            builder.method_11667(field_11177, class_2741.field_12548);
        }
    }

    /**
     * Only facing and lit are declared, with lit on by default as in Minecraft, which also gives
     * the campfire signal_fire and waterlogged properties.
     */
    static final class Campfire extends Facing {
        Campfire(class_4970.class_2251 settings) {
            super(settings, 0, 0, 0, 16, 7, 16);
            method_9590(method_9564().method_11657(class_2741.field_12548, true));
        }

        @Override
        protected void method_9515(class_2689.class_2690<class_2248, class_2680> builder) {
            builder.method_11667(field_11177, class_2741.field_12548);
        }
    }

    /**
     * Only a six-way facing is declared, defaulting to the same direction as the other facing
     * blocks here, while Minecraft's dropper also has a triggered property.
     */
    static final class Facing6 extends class_2248 {
        Facing6(class_4970.class_2251 settings) {
            super(settings);
            method_9590(method_9564().method_11657(class_2741.field_12525, class_2350.field_11043));
        }

        @Override
        protected void method_9515(class_2689.class_2690<class_2248, class_2680> builder) {
            builder.method_11667(class_2741.field_12525);
        }
    }

    /**
     * The shape is one fixed box whatever the candle count, and there is no waterlogged property,
     * unlike Minecraft's candle, whose shape changes for one to four candles; light stays three
     * per lit candle, as in Minecraft.
     */
    static final class Candle extends class_5544 {
        private static final class_265 SHAPE = method_9541(6, 0, 6, 10, 6, 10);

        Candle(class_4970.class_2251 settings) {
            super(settings);
            method_9590(method_9564().method_11657(class_2741.field_27220, 1).method_11657(field_27175, false));
        }

        @Override
        protected void method_9515(class_2689.class_2690<class_2248, class_2680> builder) {
            builder.method_11667(class_2741.field_27220, field_27175);
        }

        @Override
        protected class_265 method_9530(class_2680 state, class_1922 world, class_2338 pos, class_3726 context) {
            return SHAPE;
        }
    }

    static final class Rod extends class_5551 {
        Rod(class_4970.class_2251 settings) {
            super(settings);
        }
    }
}
