// Stand-in for Minecraft's class_5903 (the packet that shows a subtitle), written from this mod's calls so the mod builds and runs here; not Minecraft's code.
package net.minecraft;

public record class_5903(class_2561 text) implements class_2596 {}
