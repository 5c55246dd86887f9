// Stand-in for Minecraft's class_2750 (door hinge side), written from this mod's calls so the mod builds and runs here; not Minecraft's code.
package net.minecraft;

public enum class_2750 implements class_3542 {
    field_12588("left"),
    field_12586("right");

    private final String name;

    class_2750(String name) {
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
