// Stand-in for Minecraft's class_5905 (the packet that sets a title's fade timings), written from this mod's calls so the mod builds and runs here; not Minecraft's code.
package net.minecraft;

public record class_5905(int fadeIn, int stay, int fadeOut) implements class_2596 {}
