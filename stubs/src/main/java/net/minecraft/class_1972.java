// Stand-in for Minecraft's class_1972 (the keys of the vanilla biomes), written from this mod's calls so the mod builds and runs here; not Minecraft's code.
package net.minecraft;

/**
 * Declares only twenty vanilla biome keys, all of them overworld land biomes, while Minecraft's
 * class also has the ocean, river, desert, nether and end biomes and more.
 */
public final class class_1972 {
    public static final class_5321<class_1959> field_9451 = key("plains");
    public static final class_5321<class_1959> field_9455 = key("sunflower_plains");
    public static final class_5321<class_1959> field_35117 = key("windswept_hills");
    public static final class_5321<class_1959> field_9409 = key("forest");
    public static final class_5321<class_1959> field_9414 = key("flower_forest");
    public static final class_5321<class_1959> field_9412 = key("birch_forest");
    public static final class_5321<class_1959> field_9475 = key("dark_forest");
    public static final class_5321<class_1959> field_35112 = key("old_growth_birch_forest");
    public static final class_5321<class_1959> field_35119 = key("old_growth_pine_taiga");
    public static final class_5321<class_1959> field_35113 = key("old_growth_spruce_taiga");
    public static final class_5321<class_1959> field_9420 = key("taiga");
    public static final class_5321<class_1959> field_9454 = key("snowy_taiga");
    public static final class_5321<class_1959> field_9449 = key("savanna");
    public static final class_5321<class_1959> field_9430 = key("savanna_plateau");
    public static final class_5321<class_1959> field_35116 = key("windswept_savanna");
    public static final class_5321<class_1959> field_35111 = key("windswept_gravelly_hills");
    public static final class_5321<class_1959> field_35120 = key("windswept_forest");
    public static final class_5321<class_1959> field_34470 = key("meadow");
    public static final class_5321<class_1959> field_42720 = key("cherry_grove");
    public static final class_5321<class_1959> field_34471 = key("grove");

    private class_1972() {
    }

    private static class_5321<class_1959> key(String id) {
        return class_5321.method_29179(class_7924.field_41236, class_2960.method_60655("minecraft", id));
    }
}
