// Stand-in for Minecraft's class_287 (a buffer builder), written from this mod's calls so the mod builds and runs here; not Minecraft's code.
package net.minecraft;

import java.util.ArrayList;
import java.util.List;

// Records every vertex with its attributes into a plain list; nothing goes to a GPU.
public class class_287 implements class_4588 {
    private final class_293.class_5596 mode;
    private final class_293 format;
    private final List<Vertex> vertices = new ArrayList<>();
    private Vertex current;

    /**
     * The allocator is ignored here, and each vertex goes into a Java list, whereas Minecraft's
     * buffer builder writes its vertex bytes into the memory of the allocator it is given.
     */
    public class_287(class_9799 allocator, class_293.class_5596 mode, class_293 format) {
        this.mode = mode;
        this.format = format;
    }

    public List<Vertex> vertices() {
        return vertices;
    }

    private Vertex current() {
        if (current == null) throw new IllegalStateException("no vertex started");
        return current;
    }

    @Override
    public class_4588 method_22912(float x, float y, float z) {
        current = new Vertex(x, y, z);
        vertices.add(current);
        return this;
    }

    @Override
    public class_4588 method_1336(int red, int green, int blue, int alpha) {
        current().argb = (alpha & 255) << 24 | (red & 255) << 16 | (green & 255) << 8 | blue & 255;
        return this;
    }

    @Override
    public class_4588 method_22913(float u, float v) {
        current().u = u;
        current.v = v;
        return this;
    }

    @Override
    public class_4588 method_60796(int u, int v) {
        current().overlay = u & 0xFFFF | (v & 0xFFFF) << 16;
        return this;
    }

    @Override
    public class_4588 method_22921(int u, int v) {
        current().light = u & 0xFFFF | (v & 0xFFFF) << 16;
        return this;
    }

    @Override
    public class_4588 method_22914(float x, float y, float z) {
        Vertex c = current();
        c.nx = x;
        c.ny = y;
        c.nz = z;
        return this;
    }

    public class_9801 method_60800() {
        if (vertices.isEmpty()) throw new IllegalStateException("buffer builder is empty");
        class_9801 built = new class_9801(mode, format, List.copyOf(vertices));
        vertices.clear();
        current = null;
        return built;
    }

    public static final class Vertex {
        public final float x, y, z;
        public int argb = -1, overlay, light;
        public float u, v, nx, ny, nz;

        Vertex(float x, float y, float z) {
            this.x = x;
            this.y = y;
            this.z = z;
        }
    }
}
