// Stand-in for Minecraft's class_9169 (where a natural spawn may be placed), written from this mod's calls so the mod builds and runs here; not Minecraft's code.
package net.minecraft;

public enum class_9169 {
    field_48745,
    IN_WATER,
    IN_LAVA,
    UNRESTRICTED
}
