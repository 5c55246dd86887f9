// Stand-in for Minecraft's class_7145 (a world preset), written from this mod's calls so the mod builds and runs here; not Minecraft's code.
package net.minecraft;

public class class_7145 {
    private final class_7723 dimensions;

    public class_7145(class_7723 dimensions) { this.dimensions = dimensions; }

    public class_7723 method_45546() { return dimensions; }
}
