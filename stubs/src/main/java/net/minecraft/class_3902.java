// Stand-in for Minecraft's class_3902 (the unit value), written from this mod's calls so the mod builds and runs here; not Minecraft's code.
package net.minecraft;

public enum class_3902 {
    field_17274
}
