// Stand-in for Minecraft's class_1959 (a biome), written from this mod's calls so the mod builds and runs here; not Minecraft's code.
package net.minecraft;

public final class class_1959 {
}
