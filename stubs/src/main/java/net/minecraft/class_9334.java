// Stand-in for Minecraft's class_9334 (the vanilla data component types), written from this mod's calls so the mod builds and runs here; not Minecraft's code.
package net.minecraft;

import com.mojang.serialization.Codec;

/**
 * Registers each type under the minecraft namespace; only potion_contents and the int and boolean
 * types get a codec, where Minecraft gives each of these one.
 */
public final class class_9334 {
    public static final class_9331<class_2561> field_49631 = register("custom_name");
    public static final class_9331<class_9290> field_49632 = register("lore");
    public static final class_9331<class_9279> field_49609 = register("entity_data");
    public static final class_9331<class_4174> field_50075 = register("food");
    public static final class_9331<class_1844> field_49651 = register("potion_contents", class_1844.CODEC);
    public static final class_9331<class_9291> field_49614 = register("lodestone_tracker");
    public static final class_9331<Integer> MAX_STACK_SIZE = register("max_stack_size", Codec.INT);
    public static final class_9331<Integer> MAX_DAMAGE = register("max_damage", Codec.INT);
    public static final class_9331<Integer> DAMAGE = register("damage", Codec.INT);
    public static final class_9331<Boolean> UNBREAKABLE = register("unbreakable", Codec.BOOL);
    public static final class_9331<class_1814> RARITY = register("rarity");
    public static final class_9331<class_9285> ATTRIBUTE_MODIFIERS = register("attribute_modifiers");
    public static final class_9331<Boolean> ENCHANTMENT_GLINT_OVERRIDE = register("enchantment_glint_override", Codec.BOOL);

    private class_9334() {
    }

    private static <T> class_9331<T> register(String path) {
        return register(path, null);
    }

    private static <T> class_9331<T> register(String path, Codec<T> codec) {
        return class_2378.method_10230(class_7923.field_49658, class_2960.method_60655("minecraft", path),
                class_9331.<T>method_57873().method_57881(codec).method_57880());
    }
}
