// Stand-in for Minecraft's class_9801 (a finished vertex buffer), written from this mod's calls so the mod builds and runs here; not Minecraft's code.
package net.minecraft;

import java.util.List;

// What a buffer builder recorded: its draw mode, its format and the vertices in order.
public record class_9801(class_293.class_5596 mode, class_293 format, List<class_287.Vertex> vertices) implements AutoCloseable {
    @Override
    public void close() {}
}
