// Stand-in for Minecraft's class_278 (a shader uniform), written from this mod's calls so the mod builds and runs here; not Minecraft's code.
package net.minecraft;

import org.joml.Matrix4f;

// Holds the values last set (a vector in the first four, a matrix in all sixteen); there is no GL program to send them to.
public class class_278 {
    private final float[] values = new float[16];

    public class_278() {}

    public float[] values() {
        return values.clone();
    }

    public void method_1254(float x, float y, float z, float w) {
        values[0] = x;
        values[1] = y;
        values[2] = z;
        values[3] = w;
    }

    public void method_1250(Matrix4f matrix) {
        matrix.get(values);
    }
}
