// Stand-in for Minecraft's class_3730 (why an entity was spawned), written from this mod's calls so the mod builds and runs here; not Minecraft's code.
package net.minecraft;

public enum class_3730 {
    field_16459, field_16462, field_16465, field_16467, field_16469, field_16471, field_16474
}
