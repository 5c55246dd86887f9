// Stand-in for Minecraft's class_3908 (something that opens a named screen for a player), written from this mod's calls so the mod builds and runs here; not Minecraft's code.
package net.minecraft;

public interface class_3908 {}
