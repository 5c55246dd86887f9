// Stand-in for Minecraft's class_1266 (the local difficulty at a place), written from this mod's calls so the mod builds and runs here; not Minecraft's code.
package net.minecraft;

public class class_1266 {}
