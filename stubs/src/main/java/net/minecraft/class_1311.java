// Stand-in for Minecraft's class_1311 (a spawn group), written from this mod's calls so the mod builds and runs here; not Minecraft's code.
package net.minecraft;

public enum class_1311 {
    field_6302, field_6294, field_17715
}
