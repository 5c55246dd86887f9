// Stand-in for Minecraft's class_1313 (how an entity is being moved), written from this mod's calls so the mod builds and runs here; not Minecraft's code.
package net.minecraft;

public enum class_1313 {
    field_6308, field_6305, field_6306, field_6307
}
