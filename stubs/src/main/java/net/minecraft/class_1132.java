// Stand-in for Minecraft's class_1132 (the integrated single-player server), written from this mod's calls so the mod builds and runs here; not Minecraft's code.
package net.minecraft;

public class class_1132 extends net.minecraft.server.MinecraftServer {}
