// Stand-in for Minecraft's class_897 (an entity renderer), written from this mod's calls so the mod builds and runs here; not Minecraft's code.
package net.minecraft;

public abstract class class_897<T extends class_1297> {
    protected final class_898 field_4676;
    protected float field_4673;

    protected class_897(class_5617.class_5618 context) {
        this.field_4676 = context.method_32166();
    }

    // Drawn when the entity wants to be seen from here and its (half-block grown) visibility box is in the frustum.
    public boolean method_3933(T entity, class_4604 frustum, double x, double y, double z) {
        if (!entity.method_5727(x, y, z)) return false;
        return frustum.method_23093(entity.method_5830().method_1014(0.5));
    }

    // Name tags would be drawn here; this client has no text renderer for the world.
    public void method_3936(T entity, float yaw, float tickDelta, class_4587 matrices, class_4597 vertexConsumers, int light) {}

    public abstract class_2960 method_3931(T entity);
}
