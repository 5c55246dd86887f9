// Stand-in for Minecraft's class_1842 (a potion kind), written from this mod's calls so the mod builds and runs here; not Minecraft's code.
package net.minecraft;

public record class_1842(String name) {
}
