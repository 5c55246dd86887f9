// Stand-in for Minecraft's class_3867 (bell attachment), written from this mod's calls so the mod builds and runs here; not Minecraft's code.
package net.minecraft;

public enum class_3867 implements class_3542 {
    field_17098("floor"),
    field_17099("ceiling"),
    field_17100("single_wall"),
    field_17101("double_wall");

    private final String name;

    class_3867(String name) {
        this.name = name;
    }

    @Override
    public String method_15434() {
        return name;
    }

    @Override
    public String toString() {
        return name;
    }
}
