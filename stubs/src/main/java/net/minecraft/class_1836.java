// Stand-in for Minecraft's class_1836 (the kind of tooltip asked for), written from this mod's calls so the mod builds and runs here; not Minecraft's code.
package net.minecraft;

public class class_1836 {
}
