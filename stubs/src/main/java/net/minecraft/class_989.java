// Stand-in for Minecraft's class_989 (the layer that draws what a living entity holds), written from this mod's calls so the mod builds and runs here; not Minecraft's code.
package net.minecraft;

import org.joml.Quaternionf;

public class class_989<T extends class_1309, M extends class_572<T>> extends class_3887<T, M> {
    private final class_759 heldItems;

    public class_989(class_3883<T, M> context, class_759 heldItems) {
        super(context);
        this.heldItems = heldItems;
    }

    @Override
    public void method_4199(class_4587 matrices, class_4597 vertexConsumers, int light, T entity, float limbAngle,
            float limbDistance, float tickDelta, float animationProgress, float headYaw, float headPitch) {
        boolean leftHanded = entity.method_6068() == class_1306.field_6182;
        class_1799 left = leftHanded ? entity.method_6047() : entity.method_6079();
        class_1799 right = leftHanded ? entity.method_6079() : entity.method_6047();
        if (left.method_7960() && right.method_7960()) return;
        matrices.method_22903();
        method_4192(entity, right, class_811.field_4320, class_1306.field_6183, matrices, vertexConsumers, light);
        method_4192(entity, left, class_811.field_4323, class_1306.field_6182, matrices, vertexConsumers, light);
        matrices.method_22909();
    }

    // Moves from the arm's pivot to the hand, turns the item to lie in the fist and draws it.
    protected void method_4192(class_1309 entity, class_1799 stack, class_811 mode, class_1306 arm, class_4587 matrices,
            class_4597 vertexConsumers, int light) {
        if (stack.method_7960()) return;
        matrices.method_22903();
        method_17165().method_2803(arm, matrices);
        matrices.method_22907(new Quaternionf().rotationX((float) Math.toRadians(-90.0F)).rotateY((float) Math.PI));
        boolean left = arm == class_1306.field_6182;
        matrices.method_46416((left ? -1 : 1) / 16.0F, 0.125F, -0.625F);
        heldItems.method_3233(entity, stack, mode, left, matrices, vertexConsumers, light);
        matrices.method_22909();
    }
}
