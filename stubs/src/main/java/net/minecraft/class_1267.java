// Stand-in for Minecraft's class_1267 (a world difficulty), written from this mod's calls so the mod builds and runs here; not Minecraft's code.
package net.minecraft;

public enum class_1267 {
    field_5805, field_5801, field_5802, field_5807
}
