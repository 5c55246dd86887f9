// Stand-in for Minecraft's class_291 (a vertex buffer object), written from this mod's calls so the mod builds and runs here; not Minecraft's code.
package net.minecraft;

import org.joml.Matrix4f;

// Holds the last uploaded buffer; binding is remembered, drawing needs an upload and a shader.
public class class_291 implements AutoCloseable {
    private static class_291 bound;
    private class_9801 uploaded;
    private boolean closed;

    public class_291(class_8555 usage) {
    }

    public void method_1353() {
        if (closed) throw new IllegalStateException("vertex buffer is closed");
        bound = this;
    }

    public static void method_1354() {
        bound = null;
    }

    public void method_1352(class_9801 built) {
        if (bound != this) throw new IllegalStateException("vertex buffer is not bound");
        uploaded = built;
    }

    public void method_34427(Matrix4f modelView, Matrix4f projection, class_5944 program) {
        if (bound != this) throw new IllegalStateException("vertex buffer is not bound");
        if (uploaded == null || program == null) return;
        program.method_35785("ModelViewMat").method_1250(modelView);
        program.method_35785("ProjMat").method_1250(projection);
    }

    @Override
    public void close() {
        closed = true;
        uploaded = null;
        if (bound == this) bound = null;
    }

    public enum class_8555 { field_44793 }
}
