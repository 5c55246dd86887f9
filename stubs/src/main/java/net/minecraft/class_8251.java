// Stand-in for Minecraft's class_8251 (how translucent vertices are sorted), written from this mod's calls so the mod builds and runs here; not Minecraft's code.
package net.minecraft;

public final class class_8251 {
    public static final class_8251 field_43361 = new class_8251("orthographic_z");
    private final String name;

    private class_8251(String name) {
        this.name = name;
    }

    @Override
    public String toString() {
        return name;
    }
}
