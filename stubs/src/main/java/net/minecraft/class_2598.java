// Stand-in for Minecraft's class_2598 (which way packets travel on a connection), written from this mod's calls so the mod builds and runs here; not Minecraft's code.
package net.minecraft;

public enum class_2598 {
    field_11941,
    CLIENTBOUND
}
