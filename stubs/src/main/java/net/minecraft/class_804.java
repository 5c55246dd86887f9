// Stand-in for Minecraft's class_804 (an item model's transform for one display context), written from this mod's calls so the mod builds and runs here; not Minecraft's code.
package net.minecraft;

import org.joml.Quaternionf;
import org.joml.Vector3f;

// Rotation in degrees (X, Y, Z), translation in blocks, scale; mirrored on X for the left hand.
public class class_804 {
    public static final class_804 field_4284 = new class_804(new Vector3f(), new Vector3f(), new Vector3f(1, 1, 1));
    private final Vector3f rotation, translation, scale;

    public class_804(Vector3f rotation, Vector3f translation, Vector3f scale) {
        this.rotation = new Vector3f(rotation);
        this.translation = new Vector3f(translation);
        this.scale = new Vector3f(scale);
    }

    public void method_23075(boolean leftHanded, class_4587 matrices) {
        if (this == field_4284) return;
        float sign = leftHanded ? -1 : 1;
        matrices.method_46416(sign * translation.x, translation.y, translation.z);
        matrices.method_22907(new Quaternionf().rotationXYZ((float) Math.toRadians(rotation.x),
                (float) Math.toRadians(sign * rotation.y), (float) Math.toRadians(sign * rotation.z)));
        matrices.method_22905(scale.x, scale.y, scale.z);
    }
}
