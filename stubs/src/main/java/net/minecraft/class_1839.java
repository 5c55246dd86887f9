// Stand-in for Minecraft's class_1839 (the animation of an item in use), written from this mod's calls so the mod builds and runs here; not Minecraft's code.
package net.minecraft;

public enum class_1839 {
    field_8952,
    EAT,
    field_8946
}
