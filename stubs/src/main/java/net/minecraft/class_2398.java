// Stand-in for Minecraft's class_2398 (the vanilla particle types this mod spawns, registered under their vanilla ids), written from this mod's calls so the mod builds and runs here; not Minecraft's code.
package net.minecraft;

public final class class_2398 {
    /**
     * The three types that carry options are built here with null codecs, so their codec getters
     * return null. Minecraft's types come with working codecs for their options.
     */
    public static final class_2396<class_2388> field_11217 = register("block", new class_2396<>(false, null, null));
    public static final class_2396<class_2392> field_11218 = register("item", new class_2396<>(false, null, null));
    public static final class_2396<class_2390> DUST = register("dust", new class_2396<>(false, null, null));
    public static final class_2400 field_11202 = register("cloud", new class_2400(false));
    public static final class_2400 field_11203 = register("explosion", new class_2400(false));
    public static final class_2400 field_11204 = register("note", new class_2400(false));
    public static final class_2400 field_11205 = register("crit", new class_2400(false));
    public static final class_2400 field_11207 = register("damage_indicator", new class_2400(false));
    public static final class_2400 field_11209 = register("dripping_lava", new class_2400(false));
    public static final class_2400 field_11227 = register("happy_villager", new class_2400(false));
    public static final class_2400 field_11228 = register("poof", new class_2400(false));
    public static final class_2400 field_11232 = register("end_rod", new class_2400(false));
    public static final class_2400 field_11237 = register("angry_villager", new class_2400(false));
    public static final class_2400 field_11240 = register("flame", new class_2400(false));
    public static final class_2400 field_11241 = register("bubble", new class_2400(false));
    public static final class_2400 field_11251 = register("smoke", new class_2400(false));
    public static final class_2400 field_17430 = register("campfire_cosy_smoke", new class_2400(false));
    public static final class_2400 field_18306 = register("splash", new class_2400(false));
    public static final class_2400 field_20534 = register("dripping_honey", new class_2400(false));
    public static final class_2400 field_20535 = register("falling_honey", new class_2400(false));
    public static final class_2400 field_22248 = register("soul", new class_2400(false));
    public static final class_2400 field_27783 = register("small_flame", new class_2400(false));
    public static final class_2400 field_28478 = register("wax_off", new class_2400(false));
    public static final class_2400 field_28479 = register("electric_spark", new class_2400(false));
    public static final class_2400 field_29644 = register("glow", new class_2400(false));
    public static final class_2400 field_38002 = register("sculk_soul", new class_2400(false));
    public static final class_2400 field_43379 = register("cherry_leaves", new class_2400(false));
    public static final class_2400 field_46911 = register("white_smoke", new class_2400(false));

    private class_2398() {
    }

    private static <T extends class_2396<?>> T register(String path, T type) {
        return class_2378.method_10230(class_7923.field_41180, class_2960.method_60655("minecraft", path), type);
    }
}
