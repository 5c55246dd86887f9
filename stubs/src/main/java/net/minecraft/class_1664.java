// Stand-in for Minecraft's class_1664 (a part of the player's skin that can be shown or hidden), written from this mod's calls so the mod builds and runs here; not Minecraft's code.
package net.minecraft;

public enum class_1664 {
    field_7559, field_7564, field_7568, field_7570, field_7566, field_7565, field_7563
}
