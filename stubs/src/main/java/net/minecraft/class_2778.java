// Stand-in for Minecraft's class_2778 (stair shape), written from this mod's calls so the mod builds and runs here; not Minecraft's code.
package net.minecraft;

public enum class_2778 implements class_3542 {
    field_12710("straight"),
    field_12708("inner_left"),
    field_12709("inner_right"),
    field_12712("outer_left"),
    field_12713("outer_right");

    private final String name;

    class_2778(String name) {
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
