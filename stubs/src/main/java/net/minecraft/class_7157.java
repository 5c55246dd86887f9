// Stand-in for Minecraft's class_7157 (registry access given to command registration), written from this mod's calls so the mod builds and runs here; not Minecraft's code.
package net.minecraft;

public interface class_7157 {}
