// Stand-in for Minecraft's class_4050 (an entity pose), written from this mod's calls so the mod builds and runs here; not Minecraft's code.
package net.minecraft;

public enum class_4050 {
    field_18076, field_18077, field_18078, field_18079, field_18080, field_18081
}
