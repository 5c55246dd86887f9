// Stand-in for Minecraft's class_5365 (graphics mode option), written from this mod's calls so the mod builds and runs here; not Minecraft's code.
package net.minecraft;

public enum class_5365 { field_25427, field_25428, field_25429 }
