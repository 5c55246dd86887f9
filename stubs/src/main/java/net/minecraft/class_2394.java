// Stand-in for Minecraft's class_2394 (a particle with its options), written from this mod's calls so the mod builds and runs here; not Minecraft's code.
package net.minecraft;

public interface class_2394 {
    class_2396<?> method_10295();
}
