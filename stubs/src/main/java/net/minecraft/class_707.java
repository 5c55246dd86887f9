// Stand-in for Minecraft's class_707 (a particle factory), written from this mod's calls so the mod builds and runs here; not Minecraft's code.
package net.minecraft;

public interface class_707<T extends class_2394> {
    class_703 method_3090(T parameters, class_638 world, double x, double y, double z, double vx, double vy, double vz);
}
