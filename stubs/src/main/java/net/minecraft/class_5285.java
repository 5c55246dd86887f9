// Stand-in for Minecraft's class_5285 (world generation options: seed, structures, bonus chest), written from this mod's calls so the mod builds and runs here; not Minecraft's code.
package net.minecraft;

public record class_5285(long seed, boolean generateStructures, boolean bonusChest) {
    public long method_28028() { return seed; }
}
