// Stand-in for Minecraft's class_8111 (the keys of the built-in damage types), written from this mod's calls so the mod builds and runs here; not Minecraft's code.
package net.minecraft;

public final class class_8111 {
    public static final class_5321<class_8110> field_42319 = key("mob_attack");
    public static final class_5321<class_8110> field_42320 = key("player_attack");
    public static final class_5321<class_8110> field_42343 = key("generic_kill");
    public static final class_5321<class_8110> field_42360 = key("mob_projectile");
    public static final class_5321<class_8110> field_42339 = key("arrow");
    public static final class_5321<class_8110> field_42325 = key("thrown");
    public static final class_5321<class_8110> field_42332 = key("fall");
    public static final class_5321<class_8110> field_42329 = key("out_of_world");
    public static final class_5321<class_8110> field_42330 = key("magic");
    public static final class_5321<class_8110> field_42345 = key("generic");

    private class_8111() {}

    private static class_5321<class_8110> key(String id) {
        return class_5321.method_29179(class_7924.field_42534, class_2960.method_60655("minecraft", id));
    }
}
