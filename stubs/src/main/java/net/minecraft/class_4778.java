// Stand-in for Minecraft's class_4778 (wall side shape), written from this mod's calls so the mod builds and runs here; not Minecraft's code.
package net.minecraft;

public enum class_4778 implements class_3542 {
    field_22178("none"),
    field_22179("low"),
    field_22180("tall");

    private final String name;

    class_4778(String name) {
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
