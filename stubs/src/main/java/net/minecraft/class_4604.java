// Stand-in for Minecraft's class_4604 (the camera's view frustum), written from this mod's calls so the mod builds and runs here; not Minecraft's code.
package net.minecraft;

import org.joml.FrustumIntersection;
import org.joml.Matrix4f;

// Tests world boxes, taken relative to the camera position, against the planes of projection × view.
public class class_4604 {
    private final FrustumIntersection planes;
    private double x, y, z;

    public class_4604(Matrix4f view, Matrix4f projection) {
        this.planes = new FrustumIntersection(new Matrix4f(projection).mul(view));
    }

    public void method_23088(double x, double y, double z) {
        this.x = x;
        this.y = y;
        this.z = z;
    }

    public boolean method_23093(class_238 box) {
        return planes.testAab((float) (box.field_1323 - x), (float) (box.field_1322 - y), (float) (box.field_1321 - z),
                (float) (box.field_1320 - x), (float) (box.field_1325 - y), (float) (box.field_1324 - z));
    }
}
