// Stand-in for Minecraft's class_4284 (kinds of saved data for upgrading), written from this mod's calls so the mod builds and runs here; not Minecraft's code.
package net.minecraft;

public enum class_4284 {
    field_45077
}
