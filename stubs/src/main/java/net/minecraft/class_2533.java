// Stand-in for Minecraft's class_2533, written from this mod's calls so the mod builds and runs here; not Minecraft's code.
package net.minecraft;

public class class_2533 {}
