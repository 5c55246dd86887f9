// Stand-in for Minecraft's class_1655 (a marker for non-player characters), written from this mod's calls so the mod builds and runs here; not Minecraft's code.
package net.minecraft;

public interface class_1655 {}
