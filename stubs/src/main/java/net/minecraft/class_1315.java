// Stand-in for Minecraft's class_1315 (data shared by mobs spawned together), written from this mod's calls so the mod builds and runs here; not Minecraft's code.
package net.minecraft;

public interface class_1315 {}
