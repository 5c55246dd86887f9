// Stand-in for Minecraft's class_2343 (something that makes a block entity for its block), written from this mod's calls so the mod builds and runs here; not Minecraft's code.
package net.minecraft;

public interface class_2343 {
    class_2586 method_10123(class_2338 pos, class_2680 state);
}
