// Stand-in for Minecraft's class_8198 (the keys of the built-in multi-noise parameter lists), written from this mod's calls so the mod builds and runs here; not Minecraft's code.
package net.minecraft;

public final class class_8198 {
    public static final class_5321<class_8197> field_42992 = class_5321.method_29179(
            class_5321.method_29180(class_2960.method_60655("minecraft", "worldgen/multi_noise_biome_source_parameter_list")),
            class_2960.method_60655("minecraft", "overworld"));

    private class_8198() {
    }
}
