// Stand-in for Minecraft's class_1767 (the dye colours), written from this mod's calls so the mod builds and runs here; not Minecraft's code.
package net.minecraft;

public enum class_1767 implements class_3542 {
    field_7947("yellow"), field_7945("purple"), field_7966("blue"), field_7964("red"), field_7963("black");

    private final String name;

    class_1767(String name) { this.name = name; }

    @Override public String method_15434() { return name; }
}
