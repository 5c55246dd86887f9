// Stand-in for Minecraft's class_2806 (a chunk's generation status), written from this mod's calls so the mod builds and runs here; not Minecraft's code.
package net.minecraft;

public final class class_2806 {
    public static final class_2806 field_16423 = new class_2806("full");

    private final String id;

    private class_2806(String id) {
        this.id = id;
    }

    @Override
    public String toString() {
        return id;
    }
}
