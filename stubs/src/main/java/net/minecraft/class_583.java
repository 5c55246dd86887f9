// Stand-in for Minecraft's class_583 (an entity model), written from this mod's calls so the mod builds and runs here; not Minecraft's code.
package net.minecraft;

public abstract class class_583<T extends class_1297> {
    public float field_3447;
    public boolean field_3449;
    public boolean field_3448;

    protected class_583() {}

    // Models are drawn cut out (see-through texels dropped) and from both sides.
    public class_1921 method_23500(class_2960 texture) {
        return class_1921.method_23578(texture);
    }

    public abstract void method_2828(class_4587 matrices, class_4588 vertices, int light, int overlay, int color);

    public final void method_60879(class_4587 matrices, class_4588 vertices, int light, int overlay) {
        method_2828(matrices, vertices, light, overlay, -1);
    }

    public abstract void method_2819(T entity, float limbAngle, float limbDistance, float animationProgress, float headYaw, float headPitch);

    public void method_2816(T entity, float limbAngle, float limbDistance, float tickDelta) {}

    public void method_2818(class_583<T> copy) {
        copy.field_3447 = field_3447;
        copy.field_3449 = field_3449;
        copy.field_3448 = field_3448;
    }
}
