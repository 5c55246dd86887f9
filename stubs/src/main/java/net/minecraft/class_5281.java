// Stand-in for Minecraft's class_5281 (a level view that structures generate into), written from this mod's calls so the mod builds and runs here; not Minecraft's code.
package net.minecraft;

public interface class_5281 extends class_5425 {
    long method_8412();
}
