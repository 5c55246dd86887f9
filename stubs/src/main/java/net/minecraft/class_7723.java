// Stand-in for Minecraft's class_7723 (the dimension options of a world preset), written from this mod's calls so the mod builds and runs here; not Minecraft's code.
package net.minecraft;

// host side: the overworld's chunk generator
public record class_7723(class_2794 overworld) {}
