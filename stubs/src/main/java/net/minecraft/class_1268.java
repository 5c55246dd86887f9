// Stand-in for Minecraft's class_1268 (a hand), written from this mod's calls so the mod builds and runs here; not Minecraft's code.
package net.minecraft;

public enum class_1268 {
    field_5808, field_5810
}
