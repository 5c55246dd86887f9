// Stand-in for Minecraft's class_3419 (sound categories), written from this mod's calls so the mod builds and runs here; not Minecraft's code.
package net.minecraft;

public enum class_3419 {
    MASTER,
    MUSIC,
    RECORDS,
    WEATHER,
    field_15245,
    field_15251,
    field_15254,
    field_15248,
    field_15256,
    VOICE
}
