// Stand-in for Minecraft's class_3908 (something that opens a named screen for a player), written from this mod's calls so the mod builds and runs here; not Minecraft's code.
package net.minecraft;

public interface class_3908 {
    class_1703 method_17357(int syncId, class_1661 playerInventory, class_1657 player);

    class_2561 method_5476();
}
