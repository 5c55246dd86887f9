// Stand-in for Minecraft's class_630 (a model part: cuboids, pivot, rotation, scale and named children), written from this mod's calls so the mod builds and runs here; not Minecraft's code.
package net.minecraft;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.NoSuchElementException;
import java.util.Set;
import org.joml.Quaternionf;
import org.joml.Vector3f;

public final class class_630 {
    public float field_3657, field_3656, field_3655;
    public float field_3654, field_3675, field_3674;
    public float field_37938 = 1, field_37939 = 1, field_37940 = 1;
    public boolean field_3665 = true;
    private final List<class_628> cuboids;
    private final Map<String, class_630> children;
    private class_5603 defaultTransform = class_5603.field_27701;

    public class_630(List<class_628> cuboids, Map<String, class_630> children) {
        this.cuboids = cuboids;
        this.children = children;
    }

    void setDefault(class_5603 transform) {
        this.defaultTransform = transform;
    }

    public class_5603 method_41921() {
        return defaultTransform;
    }

    public void method_41923() {
        method_32085(defaultTransform);
        field_37938 = field_37939 = field_37940 = 1;
    }

    public class_5603 method_32084() {
        return class_5603.method_32091(field_3657, field_3656, field_3655, field_3654, field_3675, field_3674);
    }

    public void method_32085(class_5603 transform) {
        method_2851(transform.field_27702, transform.field_27703, transform.field_27704);
        method_33425(transform.field_27705, transform.field_27706, transform.field_27707);
    }

    public void method_17138(class_630 other) {
        field_37938 = other.field_37938;
        field_37939 = other.field_37939;
        field_37940 = other.field_37940;
        method_2851(other.field_3657, other.field_3656, other.field_3655);
        method_33425(other.field_3654, other.field_3675, other.field_3674);
    }

    public void method_2851(float x, float y, float z) {
        field_3657 = x;
        field_3656 = y;
        field_3655 = z;
    }

    public void method_33425(float pitch, float yaw, float roll) {
        field_3654 = pitch;
        field_3675 = yaw;
        field_3674 = roll;
    }

    public boolean method_41919(String name) {
        return children.containsKey(name);
    }

    public class_630 method_32086(String name) {
        class_630 child = children.get(name);
        if (child == null) throw new NoSuchElementException("Can't find part " + name);
        return child;
    }

    // Moves the stack to this part's pivot (model units are 1/16 block), then rotates Z, Y, X and scales.
    public void method_22703(class_4587 stack) {
        stack.method_46416(field_3657 / 16.0F, field_3656 / 16.0F, field_3655 / 16.0F);
        if (field_3654 != 0 || field_3675 != 0 || field_3674 != 0)
            stack.method_22907(new Quaternionf().rotationZYX(field_3674, field_3675, field_3654));
        if (field_37938 != 1 || field_37939 != 1 || field_37940 != 1)
            stack.method_22905(field_37938, field_37939, field_37940);
    }

    public void method_22698(class_4587 stack, class_4588 consumer, int light, int overlay) {
        method_22699(stack, consumer, light, overlay, -1);
    }

    public void method_22699(class_4587 stack, class_4588 consumer, int light, int overlay, int color) {
        if (!field_3665 || (cuboids.isEmpty() && children.isEmpty())) return;
        stack.method_22903();
        method_22703(stack);
        class_4587.class_4665 entry = stack.method_23760();
        for (class_628 cuboid : cuboids) cuboid.emit(entry, consumer, light, overlay, color);
        for (class_630 child : children.values()) child.method_22699(stack, consumer, light, overlay, color);
        stack.method_22909();
    }

    // A box of up to six quads, textured with the usual box unwrap starting at (u, v).
    public static final class class_628 {
        private final List<float[]> quads = new ArrayList<>();

        public class_628(int u, int v, float x, float y, float z, float sizeX, float sizeY, float sizeZ,
                float growX, float growY, float growZ, boolean mirror, float textureWidth, float textureHeight,
                Set<class_2350> faces) {
            float x0 = x - growX, y0 = y - growY, z0 = z - growZ;
            float x1 = x + sizeX + growX, y1 = y + sizeY + growY, z1 = z + sizeZ + growZ;
            if (mirror) {
                float t = x1;
                x1 = x0;
                x0 = t;
            }
            float[] a = {x0, y0, z0}, b = {x1, y0, z0}, c = {x1, y1, z0}, d = {x0, y1, z0};
            float[] e = {x0, y0, z1}, f = {x1, y0, z1}, g = {x1, y1, z1}, h = {x0, y1, z1};
            float u0 = u, u1 = u + sizeZ, u2 = u + sizeZ + sizeX, u3 = u + sizeZ + sizeX + sizeX;
            float u4 = u + sizeZ + sizeX + sizeZ, u5 = u + sizeZ + sizeX + sizeZ + sizeX;
            float v0 = v, v1 = v + sizeZ, v2 = v + sizeZ + sizeY;
            float mx = mirror ? -1 : 1;
            float tw = textureWidth, th = textureHeight;
            if (faces.contains(class_2350.field_11033)) add(new float[][]{f, e, a, b}, u1, v0, u2, v1, 0, -1, 0, mirror, tw, th);
            if (faces.contains(class_2350.field_11036)) add(new float[][]{c, d, h, g}, u2, v1, u3, v0, 0, 1, 0, mirror, tw, th);
            if (faces.contains(class_2350.field_11039)) add(new float[][]{a, e, h, d}, u0, v1, u1, v2, -mx, 0, 0, mirror, tw, th);
            if (faces.contains(class_2350.field_11043)) add(new float[][]{b, a, d, c}, u1, v1, u2, v2, 0, 0, -1, mirror, tw, th);
            if (faces.contains(class_2350.field_11034)) add(new float[][]{f, b, c, g}, u2, v1, u4, v2, mx, 0, 0, mirror, tw, th);
            if (faces.contains(class_2350.field_11035)) add(new float[][]{e, f, g, h}, u4, v1, u5, v2, 0, 0, 1, mirror, tw, th);
        }

        // Each quad is stored as 4 × (x, y, z, u, v) followed by its normal.
        private void add(float[][] corners, float ua, float va, float ub, float vb, float nx, float ny, float nz,
                boolean mirror, float tw, float th) {
            float[] q = new float[23];
            float[][] uv = {{ub, va}, {ua, va}, {ua, vb}, {ub, vb}};
            for (int i = 0; i < 4; i++) {
                float[] p = corners[mirror ? 3 - i : i];
                System.arraycopy(p, 0, q, i * 5, 3);
                q[i * 5 + 3] = uv[mirror ? 3 - i : i][0] / tw;
                q[i * 5 + 4] = uv[mirror ? 3 - i : i][1] / th;
            }
            q[20] = nx;
            q[21] = ny;
            q[22] = nz;
            quads.add(q);
        }

        void emit(class_4587.class_4665 entry, class_4588 consumer, int light, int overlay, int color) {
            for (float[] q : quads) {
                Vector3f n = entry.method_23762().transform(q[20], q[21], q[22], new Vector3f());
                if (n.lengthSquared() > 0) n.normalize();
                for (int i = 0; i < 4; i++) {
                    Vector3f p = entry.method_23761().transformPosition(q[i * 5] / 16.0F, q[i * 5 + 1] / 16.0F,
                            q[i * 5 + 2] / 16.0F, new Vector3f());
                    consumer.method_23919(p.x, p.y, p.z, color, q[i * 5 + 3], q[i * 5 + 4], overlay, light, n.x, n.y, n.z);
                }
            }
        }
    }
}
