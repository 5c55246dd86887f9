// Stand-in for Minecraft's class_4066 (particles option level), written from this mod's calls so the mod builds and runs here; not Minecraft's code.
package net.minecraft;

public enum class_4066 { field_18197, field_18198, field_18199 }
