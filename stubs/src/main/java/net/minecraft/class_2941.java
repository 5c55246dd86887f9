// Stand-in for Minecraft's class_2941 (a tracked data type), written from this mod's calls so the mod builds and runs here; not Minecraft's code.
package net.minecraft;

public interface class_2941<T> {
    default class_2940<T> method_12717(int id) { return new class_2940<>(id, this); }
}
