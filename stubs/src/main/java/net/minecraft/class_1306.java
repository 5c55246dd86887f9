// Stand-in for Minecraft's class_1306 (an arm side), written from this mod's calls so the mod builds and runs here; not Minecraft's code.
package net.minecraft;

public enum class_1306 {
    field_6182, field_6183;

    public class_1306 method_5928() { return this == field_6182 ? field_6183 : field_6182; }
}
