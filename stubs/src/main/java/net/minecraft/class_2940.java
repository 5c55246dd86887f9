// Stand-in for Minecraft's class_2940 (a key into an entity's tracked data), written from this mod's calls so the mod builds and runs here; not Minecraft's code.
package net.minecraft;

public record class_2940<T>(int comp_2327, class_2941<T> comp_2328) {}
