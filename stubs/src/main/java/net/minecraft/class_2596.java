// Stand-in for Minecraft's class_2596 (a network packet), written from this mod's calls so the mod builds and runs here; not Minecraft's code.
package net.minecraft;

public interface class_2596<T> {
}
