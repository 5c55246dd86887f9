// Stand-in for Minecraft's class_2760 (top or bottom half of a stair or trapdoor), written from this mod's calls so the mod builds and runs here; not Minecraft's code.
package net.minecraft;

public enum class_2760 implements class_3542 {
    field_12619("top"),
    field_12617("bottom");

    private final String name;

    class_2760(String name) {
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
