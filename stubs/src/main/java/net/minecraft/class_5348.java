// Stand-in for Minecraft's class_5348 (a piece of text that can be read as a plain string), written from this mod's calls so the mod builds and runs here; not Minecraft's code.
package net.minecraft;

public interface class_5348 {
    String getString();
}
