// Stand-in for Minecraft's class_1294 (the status effects), written from this mod's calls so the mod builds and runs here; not Minecraft's code.
package net.minecraft;

/**
 * Keeps only thirteen effects, as direct holders in BY_ID, rather than registering them in the
 * game's status effect registry. Unlike the game's mining fatigue, mining fatigue here carries no
 * attack speed modifier.
 */
public final class class_1294 {
    /** The effects by id, as the effect command names them. */
    public static final java.util.Map<class_2960, class_6880<class_1291>> BY_ID = new java.util.LinkedHashMap<>();

    public static final class_6880<class_1291> field_5904 = register("speed", class_5134.field_23719, 0.2, class_1322.class_1323.field_6331);
    public static final class_6880<class_1291> field_5909 = register("slowness", class_5134.field_23719, -0.15, class_1322.class_1323.field_6331);
    public static final class_6880<class_1291> field_5901 = register("mining_fatigue");
    public static final class_6880<class_1291> field_5913 = register("jump_boost");
    public static final class_6880<class_1291> field_5916 = register("nausea");
    public static final class_6880<class_1291> field_5907 = register("resistance");
    public static final class_6880<class_1291> field_5905 = register("invisibility");
    public static final class_6880<class_1291> field_5919 = register("blindness");
    public static final class_6880<class_1291> field_5903 = register("hunger");
    public static final class_6880<class_1291> field_5911 = register("weakness", class_5134.field_23721, -4.0, class_1322.class_1323.field_6328);
    public static final class_6880<class_1291> field_5899 = register("poison");
    public static final class_6880<class_1291> field_5912 = register("glowing");
    public static final class_6880<class_1291> field_5906 = register("slow_falling");

    private class_1294() {}

    private static class_6880<class_1291> register(String id) {
        return add(id, new class_1291("effect.minecraft." + id));
    }

    private static class_6880<class_1291> register(String id, class_6880<class_1320> attribute, double amount, class_1322.class_1323 operation) {
        return add(id, new class_1291("effect.minecraft." + id, attribute, amount, operation));
    }

    private static class_6880<class_1291> add(String id, class_1291 effect) {
        class_6880<class_1291> holder = class_6880.method_40223(effect);
        BY_ID.put(class_2960.method_60655("minecraft", id), holder);
        return holder;
    }
}
