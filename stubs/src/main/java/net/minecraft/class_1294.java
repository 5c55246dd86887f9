// Stand-in for Minecraft's class_1294 (the status effects), written from this mod's calls so the mod builds and runs here; not Minecraft's code.
package net.minecraft;

public final class class_1294 {
    public static final class_6880<class_1291> field_5904 = register("speed", true);
    public static final class_6880<class_1291> field_5909 = register("slowness", false);
    public static final class_6880<class_1291> field_5901 = register("mining_fatigue", false);
    public static final class_6880<class_1291> field_5913 = register("jump_boost", true);
    public static final class_6880<class_1291> field_5916 = register("nausea", false);
    public static final class_6880<class_1291> field_5907 = register("resistance", true);
    public static final class_6880<class_1291> field_5905 = register("invisibility", true);
    public static final class_6880<class_1291> field_5919 = register("blindness", false);
    public static final class_6880<class_1291> field_5903 = register("hunger", false);
    public static final class_6880<class_1291> field_5911 = register("weakness", false);
    public static final class_6880<class_1291> field_5899 = register("poison", false);
    public static final class_6880<class_1291> field_5912 = register("glowing", false);
    public static final class_6880<class_1291> field_5906 = register("slow_falling", true);

    private class_1294() {}

    private static class_6880<class_1291> register(String id, boolean beneficial) {
        return class_6880.method_40223(new class_1291("effect.minecraft." + id, beneficial));
    }
}
