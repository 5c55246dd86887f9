// Stand-in for Minecraft's class_8685 (a player's skin textures and model type), written from this mod's calls so the mod builds and runs here; not Minecraft's code.
package net.minecraft;

public record class_8685(class_2960 comp_1626, class_2960 comp_1628, class_7920 comp_1629) {
    public enum class_7920 { field_41122, field_41123 }
}
