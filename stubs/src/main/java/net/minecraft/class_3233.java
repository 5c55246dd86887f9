// Stand-in for Minecraft's class_3233 (a chunk region being generated), written from this mod's calls so the mod builds and runs here; not Minecraft's code.
package net.minecraft;

public final class class_3233 {
    private class_3233() {
    }
}
