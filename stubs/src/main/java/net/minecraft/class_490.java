// Stand-in for Minecraft's class_490 (the inventory screen's entity preview drawing), written from this mod's calls so the mod builds and runs here; not Minecraft's code.
package net.minecraft;

import org.joml.Quaternionf;
import org.joml.Vector3f;

public class class_490 {
    public static void method_2486(class_332 context, int x1, int y1, int x2, int y2, int size, float yOffset,
                                   float mouseX, float mouseY, class_1309 entity) {
        float cx = (x1 + x2) / 2f, cy = (y1 + y2) / 2f;
        float yaw = (float) Math.atan((cx - mouseX) / 40f), pitch = (float) Math.atan((cy - mouseY) / 40f);
        Quaternionf look = new Quaternionf().rotateX(pitch * 20f * (float) (Math.PI / 180));
        Quaternionf body = new Quaternionf().rotateZ((float) Math.PI).rotateY(yaw * 40f * (float) (Math.PI / 180)).mul(look);
        method_48472(context, cx, cy, size, new Vector3f(0f, entity.method_17682() / 2f + yOffset, 0f), body, look, entity);
    }

    public static void method_48472(class_332 context, float x, float y, float size, Vector3f offset,
                                    Quaternionf rotation, Quaternionf cameraRotation, class_1309 entity) {
        // Minecraft renders the entity's model here, but this stub only records an "entity" op box
        // labelled with the entity's type and rotation.
        context.ops().add(new class_332.Op("entity", x - size / 2f, y - size * (1f + offset.y), x + size / 2f,
                y - size * offset.y, 0xFFFFFFFF, 0xFFFFFFFF, entity.method_5864() + " " + rotation));
    }
}
