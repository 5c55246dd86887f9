// Stand-in for Minecraft's class_9799 (a vertex byte allocator), written from this mod's calls so the mod builds and runs here; not Minecraft's code.
package net.minecraft;

// Vertices are recorded as Java objects here (see class_287), so no bytes are reserved.
public class class_9799 implements AutoCloseable {
    public class_9799(int capacity) {}

    @Override
    public void close() {}
}
