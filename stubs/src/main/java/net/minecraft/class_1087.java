// Stand-in for Minecraft's class_1087 (a baked model), written from this mod's calls so the mod builds and runs here; not Minecraft's code.
package net.minecraft;

public interface class_1087 {
    boolean method_4713();

    class_809 method_4709();
}
