// Stand-in for Minecraft's class_1814 (item rarity), written from this mod's calls so the mod builds and runs here; not Minecraft's code.
package net.minecraft;

public enum class_1814 {
    field_8906,
    UNCOMMON,
    RARE,
    field_8904
}
