// Stand-in for Minecraft's class_8103 (damage type tag keys), written from this mod's calls so the mod builds and runs here; not Minecraft's code.
package net.minecraft;

public final class class_8103 {
    private class_8103() {}

    public static final class_6862<class_8110> field_42241 = of("bypasses_armor");
    public static final class_6862<class_8110> field_42242 = of("bypasses_invulnerability");
    public static final class_6862<class_8110> field_42247 = of("is_projectile");
    public static final class_6862<class_8110> field_42969 = of("bypasses_cooldown");

    private static class_6862<class_8110> of(String path) {
        return class_6862.method_40092(class_7924.field_42534, class_2960.method_60655("minecraft", path));
    }
}
