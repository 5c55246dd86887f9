// Stand-in for Minecraft's class_7225 (registry wrappers; class_7874 looks registries up by key), written from this mod's calls so the mod builds and runs here; not Minecraft's code.
package net.minecraft;

public interface class_7225 {
    interface class_7874 {}
}
