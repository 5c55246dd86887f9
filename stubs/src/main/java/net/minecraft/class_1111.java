// Stand-in for Minecraft's class_1111 (one sound file of a sound event), written from this mod's calls so the mod builds and runs here; not Minecraft's code.
package net.minecraft;

public class class_1111 {
    private final class_2960 id;
    private final int weight;

    public class_1111(class_2960 id, int weight) {
        this.id = id;
        this.weight = weight;
    }

    public class_2960 method_4767() { return id; }

    public int method_4779() { return weight; }
}
