// Stand-in for Minecraft's class_918 (the item renderer), written from this mod's calls so the mod builds and runs here; not Minecraft's code.
package net.minecraft;

// Applies a baked model's transform for the display context and draws it into the stack's render
// layer. No item models are baked on this client: a stack drawn without a model gets the model
// manager's missing model.
public class class_918 {

    public void method_23178(class_1799 stack, class_811 mode, int light, int overlay, class_4587 matrices,
            class_4597 vertexConsumers, class_1937 world, int seed) {
        method_23177(null, stack, mode, false, matrices, vertexConsumers, world, light, overlay, seed);
    }

    public void method_23177(class_1309 entity, class_1799 stack, class_811 mode, boolean leftHanded, class_4587 matrices,
            class_4597 vertexConsumers, class_1937 world, int light, int overlay, int seed) {
        if (stack.method_7960()) return;
        method_23179(stack, mode, leftHanded, matrices, vertexConsumers, light, overlay, class_310.method_1551().method_1554().method_4744());
    }

    public void method_23179(class_1799 stack, class_811 mode, boolean leftHanded, class_4587 matrices,
            class_4597 vertexConsumers, int light, int overlay, class_1087 model) {
        if (stack.method_7960() || model == null) return;
        matrices.method_22903();
        model.method_4709().method_3503(mode).method_23075(leftHanded, matrices);
        matrices.method_46416(-0.5F, -0.5F, -0.5F);
        if (!model.method_4713()) {
            class_4588 consumer = method_23181(vertexConsumers, class_4696.method_23678(stack, true), true, false);
            method_23182(model, stack, light, overlay, matrices, consumer);
        }
        matrices.method_22909();
    }

    // Baked models carry no quads on this client, so there is nothing to emit.
    protected void method_23182(class_1087 model, class_1799 stack, int light, int overlay, class_4587 matrices, class_4588 consumer) {}

    // No enchantment glint layer exists here: the layer's own consumer is returned.
    public static class_4588 method_23181(class_4597 vertexConsumers, class_1921 layer, boolean solid, boolean glint) {
        return vertexConsumers.getBuffer(layer);
    }
}
