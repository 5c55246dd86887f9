// Stand-in for Minecraft's class_10 (the kind of navigation a path is for), written from this mod's calls so the mod builds and runs here; not Minecraft's code.
package net.minecraft;

public enum class_10 {
    field_50, field_48, field_51
}
