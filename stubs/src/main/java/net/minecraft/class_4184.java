// Stand-in for Minecraft's class_4184 (the camera: position, rotation and view axes), written from this mod's calls so the mod builds and runs here; not Minecraft's code.
package net.minecraft;

import org.joml.Quaternionf;
import org.joml.Vector3f;

/**
 * Places the camera at the focused entity's interpolated eye position and turns it, keeping the
 * look, up and left axes in step with the rotation.
 */
public class class_4184 {
    private class_1922 area;
    private class_1297 focusedEntity;
    private class_243 pos = class_243.field_1353;
    private float field_18717;
    private float field_18718;
    private float field_18721;
    private float field_18722;
    private final Quaternionf field_21518 = new Quaternionf();
    private final Vector3f field_18714 = new Vector3f(0f, 0f, -1f);
    private final Vector3f field_18715 = new Vector3f(0f, 1f, 0f);
    private final Vector3f field_18716 = new Vector3f(-1f, 0f, 0f);

    public void method_19321(class_1922 area, class_1297 focus, boolean thirdPerson, boolean inverse, float delta) {
        this.area = area;
        if (focus != focusedEntity) field_18721 = field_18722 = focus.method_5751();
        this.focusedEntity = focus;
        method_19325(focus.method_5705(delta), focus.method_5695(delta));
        method_19327(class_3532.method_16436(delta, focus.field_6014, focus.method_23317()),
                class_3532.method_16436(delta, focus.field_6036, focus.method_23318())
                        + class_3532.method_16439(delta, field_18722, field_18721),
                class_3532.method_16436(delta, focus.field_5969, focus.method_23321()));
        if (thirdPerson) {
            if (inverse) method_19325(field_18718 + 180.0F, -field_18717);
            method_19324(-method_19318(4.0F), 0.0F, 0.0F);
        }
    }

    public void method_19317() {
        if (focusedEntity == null) return;
        field_18722 = field_18721;
        field_18721 += (focusedEntity.method_5751() - field_18721) * 0.5F;
    }

    /**
     * Casts one ray along the view line and stops 0.1 short of a hit, where Minecraft's camera
     * casts eight rays from slightly offset corners and keeps the shortest distance.
     */
    private float method_19318(float desired) {
        if (area == null) return desired;
        class_243 to = pos.method_1019(new class_243(field_18714.x, field_18714.y, field_18714.z).method_1021(-desired));
        class_239 hit = area.method_17742(new class_3959(pos, to, class_3959.class_3960.field_17558,
                class_3959.class_242.field_1348, focusedEntity));
        if (hit.method_17783() == class_239.class_240.field_1333) return desired;
        return (float) Math.max(0.0, hit.method_17784().method_1022(pos) - 0.1);
    }

    protected void method_19325(float yaw, float pitch) {
        field_18717 = pitch;
        field_18718 = yaw;
        field_21518.rotationYXZ((float) Math.PI - yaw * (float) (Math.PI / 180), -pitch * (float) (Math.PI / 180), 0.0F);
        field_18714.set(0f, 0f, -1f).rotate(field_21518);
        field_18715.set(0f, 1f, 0f).rotate(field_21518);
        field_18716.set(-1f, 0f, 0f).rotate(field_21518);
    }

    protected void method_19324(float forward, float up, float side) {
        Vector3f v = new Vector3f(side, up, -forward).rotate(field_21518);
        method_19327(pos.field_1352 + v.x, pos.field_1351 + v.y, pos.field_1350 + v.z);
    }

    protected void method_19327(double x, double y, double z) { pos = new class_243(x, y, z); }

    public class_243 method_19326() { return pos; }

    // the start prints the camera's turn beside its position
    public float yaw() { return field_18718; }

    public float pitch() { return field_18717; }

    public class_1297 method_19331() { return focusedEntity; }

    public Quaternionf method_23767() { return field_21518; }

    public Vector3f method_19336() { return field_18715; }

    public Vector3f method_35689() { return field_18716; }
}
