// Stand-in for Minecraft's class_811 (the display context an item model is drawn in), written from this mod's calls so the mod builds and runs here; not Minecraft's code.
package net.minecraft;

public enum class_811 {
    field_4315, field_4323, field_4320, field_4321, field_4322, field_4318, field_4319;

    public boolean method_29998() {
        return this == field_4321 || this == field_4322;
    }
}
