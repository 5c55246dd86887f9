// Stand-in for Minecraft's class_5904 (the packet that shows a title), written from this mod's calls so the mod builds and runs here; not Minecraft's code.
package net.minecraft;

public record class_5904(class_2561 text) implements class_2596 {}
