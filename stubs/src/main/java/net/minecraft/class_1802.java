// Stand-in for Minecraft's class_1802 (the vanilla items this mod names, registered under their vanilla ids), written from this mod's calls so the mod builds and runs here; not Minecraft's code.
package net.minecraft;

public final class class_1802 {
    public static final class_1792 field_8162 = register("air", new class_1792(new class_1792.class_1793()));
    public static final class_1792 field_8279 = food("apple", 4, 0.3f);
    public static final class_1792 field_8229 = food("bread", 5, 0.6f);
    public static final class_1792 field_8179 = food("carrot", 3, 0.6f);
    public static final class_1792 field_8567 = food("potato", 1, 0.3f);
    public static final class_1792 field_8512 = food("baked_potato", 5, 0.6f);
    public static final class_1792 field_8544 = food("cooked_chicken", 6, 0.6f);
    public static final class_1792 field_8176 = food("cooked_beef", 8, 0.8f);
    public static final class_1792 field_8509 = food("cooked_porkchop", 8, 0.8f);
    public static final class_1792 field_8741 = food("cooked_mutton", 6, 0.8f);
    public static final class_1792 field_8186 = food("melon_slice", 2, 0.3f);
    public static final class_1792 field_8423 = food("cookie", 2, 0.1f);
    public static final class_1792 field_8497 = food("pumpkin_pie", 8, 0.3f);
    public static final class_1792 field_8803 = food("cooked_salmon", 6, 0.8f);
    public static final class_1792 field_16998 = food("sweet_berries", 2, 0.1f);
    /**
     * No chance of Hunger here, unlike Minecraft's rotten flesh.
     */
    public static final class_1792 field_8511 = food("rotten_flesh", 4, 0.1f);
    public static final class_1792 field_8208 = stew("mushroom_stew", 6);
    public static final class_1792 field_8308 = stew("rabbit_stew", 10);
    public static final class_1792 field_8515 = stew("beetroot_soup", 6);
    /**
     * Drinking leaves no glass bottle and cures no poison here, unlike Minecraft's honey bottle.
     */
    public static final class_1792 field_17534 = register("honey_bottle", new class_1792(new class_1792.class_1793().method_7889(16)
            .method_19265(new class_4174.class_4175().method_19238(6).method_19237(0.1f).method_19242())));
    /**
     * Cake, and through plain() the cocoa beans, carved pumpkin and emerald block, place no block
     * here as they do in Minecraft; the buckets below also neither place nor pick up water.
     */
    public static final class_1792 field_8103 = register("cake", new class_1792(new class_1792.class_1793().method_7889(1)));
    public static final class_1792 field_8116 = plain("cocoa_beans");
    public static final class_1792 field_8606 = plain("bone");
    public static final class_1792 field_8687 = plain("emerald");
    public static final class_1792 field_8733 = plain("emerald_block");
    public static final class_1792 field_17519 = plain("carved_pumpkin");
    public static final class_1792 field_8251 = plain("compass");
    public static final class_1792 field_8469 = plain("glass_bottle");
    public static final class_1792 field_8550 = register("bucket", new class_1792(new class_1792.class_1793().method_7889(16)));
    public static final class_1792 field_8705 = register("water_bucket", new class_1792(new class_1792.class_1793().method_7889(1)));
    public static final class_1792 field_8574 = register("potion", new class_1812(new class_1792.class_1793().method_7889(1)
            .method_57349(class_9334.field_49651, class_1844.field_49274)));
    public static final class_1792 field_8255 = register("shield", new class_1792(new class_1792.class_1793().maxDamage(336)));
    public static final class_1792 field_8371 = register("iron_sword", new class_1829(class_1834.field_8930,
            new class_1792.class_1793().method_57348(class_1829.method_57394(class_1834.field_8930, 3, -2.4f))));
    public static final class_1792 STONE_PICKAXE = register("stone_pickaxe", new MiningTool(class_1834.STONE, "pickaxe", new class_1792.class_1793()));

    private class_1802() {
    }

    private static class_1792 plain(String path) {
        return register(path, new class_1792(new class_1792.class_1793()));
    }

    private static class_1792 food(String path, int nutrition, float saturationModifier) {
        return register(path, new class_1792(new class_1792.class_1793().method_19265(
                new class_4174.class_4175().method_19238(nutrition).method_19237(saturationModifier).method_19242())));
    }

    /**
     * No bowl is left after eating a stew here, unlike Minecraft.
     */
    private static class_1792 stew(String path, int nutrition) {
        return register(path, new class_1792(new class_1792.class_1793().method_7889(1)
                .method_19265(new class_4174.class_4175().method_19238(nutrition).method_19237(0.6f).method_19242())));
    }

    private static <T extends class_1792> T register(String path, T item) {
        return class_2378.method_10230(class_7923.field_41178, class_2960.method_60655("minecraft", path), item);
    }
}
