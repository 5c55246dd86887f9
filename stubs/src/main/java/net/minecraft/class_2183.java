// Stand-in for Minecraft's class_2183 (the anchor argument: feet or eyes), written from this mod's calls so the mod builds and runs here; not Minecraft's code.
package net.minecraft;

public class class_2183 {
    public enum class_2184 {
        field_9853, field_9851
    }
}
