// Stand-in for Minecraft's class_8710 (a custom network payload and its typed id class_9154), written from this mod's calls so the mod builds and runs here; not Minecraft's code.
package net.minecraft;

public interface class_8710 {
    class_9154<? extends class_8710> method_56479();

    record class_9154<T extends class_8710>(class_2960 comp_2242) {}
}
