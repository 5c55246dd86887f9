// Stand-in for Minecraft's class_2558 (what clicking a piece of text does), written from this mod's calls so the mod builds and runs here; not Minecraft's code.
package net.minecraft;

public record class_2558(class_2558.class_2559 action, String value) {
    public enum class_2559 { field_11745 }
}
