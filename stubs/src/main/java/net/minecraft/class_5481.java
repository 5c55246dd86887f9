// Stand-in for Minecraft's class_5481 (a line of text ready for drawing), written from this mod's calls so the mod builds and runs here; not Minecraft's code.
package net.minecraft;

public interface class_5481 {}
