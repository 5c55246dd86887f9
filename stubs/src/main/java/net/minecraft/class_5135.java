// Stand-in for Minecraft's class_5135 (the default attributes of each living entity type), written from this mod's calls so the mod builds and runs here; not Minecraft's code.
package net.minecraft;

import java.util.HashMap;
import java.util.Map;
import net.fabricmc.fabric.api.object.builder.v1.entity.FabricDefaultAttributeRegistry;

public final class class_5135 {
    private static final Map<class_1299<?>, class_5132> DEFAULTS = new HashMap<>();

    static {
        register(class_1299.field_6097, class_1657.method_26956().method_26866());
        register(class_1299.field_6093, class_1308.method_26828().method_26868(class_5134.field_23716, 10.0).method_26868(class_5134.field_23719, 0.25).method_26866());
        register(class_1299.field_6051, class_1642.method_26940().method_26866());
        register(class_1299.field_6071, class_1642.method_26940().method_26866());
        register(class_1299.field_16281, class_1308.method_26828().method_26868(class_5134.field_23716, 10.0).method_26868(class_5134.field_23719, 0.3).method_26868(class_5134.field_23721, 3.0).method_26866());
        register(class_1299.field_6147, class_1308.method_26828().method_26868(class_5134.field_23716, 100.0).method_26868(class_5134.field_23719, 0.25).method_26868(class_5134.field_23718, 1.0).method_26868(class_5134.field_23721, 15.0).method_26866());
        register(class_1299.field_6111, class_1308.method_26828().method_26868(class_5134.field_23716, 3.0).method_26866());
        register(class_1299.field_6077, class_1308.method_26828().method_26868(class_5134.field_23719, 0.25).method_26866());
        register(class_1299.field_6085, class_1308.method_26828().method_26868(class_5134.field_23719, 0.25).method_26866());
        register(class_1299.field_17943, class_1308.method_26828().method_26868(class_5134.field_23719, 0.25).method_26866());
        register(class_1299.field_20346, class_1308.method_26828().method_26868(class_5134.field_23719, 0.25).method_26866());
    }

    private class_5135() {}

    /**
     * The built-in table is checked first, so a type listed there ignores a Fabric registration,
     * unlike Fabric, whose register call replaces the vanilla container. A registered builder is
     * built into a new container on every call.
     */
    public static class_5132 method_26873(class_1299<? extends class_1309> type) {
        class_5132 defaults = DEFAULTS.get(type);
        if (defaults != null) return defaults;
        class_5132.class_5133 registered = FabricDefaultAttributeRegistry.get(type);
        return registered == null ? null : registered.method_26866();
    }

    private static void register(class_1299<? extends class_1309> type, class_5132 defaults) { DEFAULTS.put(type, defaults); }
}
