// Stand-in for Minecraft's class_759 (the first-person held item renderer), written from this mod's calls so the mod builds and runs here; not Minecraft's code.
package net.minecraft;

public class class_759 {
    private final class_310 client;

    public class_759(class_310 client) { this.client = client; }

    public void method_22976(float tickDelta, class_4587 matrices, class_4597.class_4598 vertexConsumers, class_746 player, int light) {
        for (class_1268 hand : class_1268.values()) {
            class_1799 stack = player.method_5998(hand);
            // The equip progress is always 0 here, so the raise and lower animation that Minecraft
            // plays never happens.
            method_3228(player, tickDelta, player.method_36455(), hand, player.method_6055(tickDelta), stack, 0.0F,
                    matrices, vertexConsumers, light);
        }
        vertexConsumers.method_22993();
    }

    private void method_3228(class_742 player, float tickDelta, float pitch, class_1268 hand, float swingProgress,
                             class_1799 stack, float equipProgress, class_4587 matrices, class_4597 vertexConsumers, int light) {
        class_1306 arm = hand == class_1268.field_5808 ? player.method_6068() : player.method_6068().method_5928();
        matrices.method_22903();
        if (stack.method_7960()) {
            if (hand == class_1268.field_5808 && !player.method_5767()) method_3219(matrices, vertexConsumers, light, equipProgress, swingProgress, arm);
        } else {
            method_3233(player, stack, arm == class_1306.field_6183 ? class_811.field_4322 : class_811.field_4321,
                    arm == class_1306.field_6182, matrices, vertexConsumers, light);
        }
        matrices.method_22909();
    }

    /**
     * This only shifts the matrices and draws no arm, whereas Minecraft draws the player's bare
     * arm.
     */
    private void method_3219(class_4587 matrices, class_4597 vertexConsumers, int light, float equipProgress,
                             float swingProgress, class_1306 arm) {
        float side = arm == class_1306.field_6183 ? 1.0F : -1.0F;
        matrices.method_46416(side * 0.64F, -0.6F + equipProgress * -0.6F, -0.72F);
    }

    public void method_3233(class_1309 entity, class_1799 stack, class_811 mode, boolean leftHanded, class_4587 matrices,
                            class_4597 vertexConsumers, int light) {
        if (!stack.method_7960()) client.method_1480().method_23177(entity, stack, mode, leftHanded, matrices, vertexConsumers,
                entity.method_37908(), light, class_4608.field_21444, entity.method_5628());
    }
}
