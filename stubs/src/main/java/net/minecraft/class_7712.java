// Stand-in for Minecraft's class_7712 (a world's data pack and feature configuration), written from this mod's calls so the mod builds and runs here; not Minecraft's code.
package net.minecraft;

public final class class_7712 {
    public static final class_7712 field_40260 = new class_7712("vanilla");
    private final String name;

    private class_7712(String name) {
        this.name = name;
    }

    @Override
    public String toString() {
        return name;
    }
}
