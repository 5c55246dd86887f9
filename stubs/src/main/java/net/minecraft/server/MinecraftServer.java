// Stand-in for Minecraft's MinecraftServer, written from this mod's calls so the mod builds and runs here; not Minecraft's code.
package net.minecraft.server;

public class MinecraftServer {
}
