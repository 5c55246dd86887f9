// Stand-in for Minecraft's class_1084 (a texture's metadata: blur and clamp), written from this mod's calls so the mod builds and runs here; not Minecraft's code.
package net.minecraft;

public record class_1084(boolean blur, boolean clamp) {}
