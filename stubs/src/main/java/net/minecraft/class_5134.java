// Stand-in for Minecraft's class_5134 (the entity attributes), written from this mod's calls so the mod builds and runs here; not Minecraft's code.
package net.minecraft;

import java.util.ArrayList;
import java.util.List;

public final class class_5134 {
    static final List<class_6880<class_1320>> ALL = new ArrayList<>();

    public static final class_6880<class_1320> field_23716 = register("generic.max_health", 20.0, 1.0, 1024.0);
    public static final class_6880<class_1320> field_23717 = register("generic.follow_range", 32.0, 0.0, 2048.0);
    public static final class_6880<class_1320> field_23718 = register("generic.knockback_resistance", 0.0, 0.0, 1.0);
    public static final class_6880<class_1320> field_23719 = register("generic.movement_speed", 0.7, 0.0, 1024.0);
    public static final class_6880<class_1320> field_23721 = register("generic.attack_damage", 2.0, 0.0, 2048.0);
    public static final class_6880<class_1320> field_23723 = register("generic.attack_speed", 4.0, 0.0, 1024.0);
    public static final class_6880<class_1320> field_23724 = register("generic.armor", 0.0, 0.0, 30.0);
    public static final class_6880<class_1320> field_23725 = register("generic.armor_toughness", 0.0, 0.0, 20.0);
    public static final class_6880<class_1320> field_23728 = register("generic.jump_strength", 0.42, 0.0, 32.0);
    public static final class_6880<class_1320> field_47758 = register("player.block_interaction_range", 4.5, 0.0, 64.0);
    public static final class_6880<class_1320> field_47759 = register("player.entity_interaction_range", 3.0, 0.0, 64.0);
    public static final class_6880<class_1320> field_47761 = register("generic.step_height", 0.6, 0.0, 10.0);
    public static final class_6880<class_1320> field_49077 = register("generic.fall_damage_multiplier", 1.0, 0.0, 100.0);
    public static final class_6880<class_1320> field_49079 = register("generic.safe_fall_distance", 3.0, -1024.0, 1024.0);

    private class_5134() {}

    /**
     * Minecraft registers each attribute in its attribute registry and hands back a registry
     * reference. This stub wraps the attribute in a direct holder that is recorded only in ALL.
     */
    private static class_6880<class_1320> register(String id, double fallback, double min, double max) {
        class_6880<class_1320> entry = class_6880.method_40223(new class_1320("attribute.name." + id, fallback, min, max));
        ALL.add(entry);
        return entry;
    }
}
