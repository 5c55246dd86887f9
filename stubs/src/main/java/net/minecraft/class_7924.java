// Stand-in for Minecraft's class_7924 (the keys of the registries this mod names), written from this mod's calls so the mod builds and runs here; not Minecraft's code.
package net.minecraft;

/**
 * Only these fifteen keys exist here, while Minecraft's class holds a key for every registry.
 */
public final class class_7924 {
    private class_7924() {}

    public static final class_5321<class_2378<class_2248>> field_41254 = key("block");
    public static final class_5321<class_2378<class_1792>> field_41197 = key("item");
    public static final class_5321<class_2378<class_1299<?>>> field_41266 = key("entity_type");
    public static final class_5321<class_2378<class_2396<?>>> field_41210 = key("particle_type");
    public static final class_5321<class_2378<class_3414>> field_41225 = key("sound_event");
    public static final class_5321<class_2378<class_2591<?>>> field_41255 = key("block_entity_type");
    public static final class_5321<class_2378<class_1761>> field_44688 = key("item_group");
    public static final class_5321<class_2378<class_9331<?>>> field_49659 = key("data_component_type");
    public static final class_5321<class_2378<class_3773>> field_41226 = key("worldgen/structure_piece");
    public static final class_5321<class_2378<class_7151<?>>> field_41231 = key("worldgen/structure_type");
    public static final class_5321<class_2378<class_3195>> field_41246 = key("worldgen/structure");
    public static final class_5321<class_2378<class_1959>> field_41236 = key("worldgen/biome");
    public static final class_5321<class_2378<class_7145>> field_41250 = key("worldgen/world_preset");
    public static final class_5321<class_2378<class_8110>> field_42534 = key("damage_type");
    public static final class_5321<class_2378<class_52>> field_50079 = key("loot_table");

    private static <T> class_5321<class_2378<T>> key(String path) {
        return class_5321.method_29180(class_2960.method_60655("minecraft", path));
    }
}
