// Stand-in for Minecraft's class_1113 (a sound instance), written from this mod's calls so the mod builds and runs here; not Minecraft's code.
package net.minecraft;

public interface class_1113 {}
