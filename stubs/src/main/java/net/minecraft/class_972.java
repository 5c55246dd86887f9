// Stand-in for Minecraft's class_972 (the cape layer of players), written from this mod's calls so the mod builds and runs here; not Minecraft's code.
package net.minecraft;

import org.joml.Quaternionf;

public class class_972 extends class_3887<class_742, class_591<class_742>> {
    private final class_630 cape;

    public class_972(class_3883<class_742, class_591<class_742>> context) {
        super(context);
        class_5609 data = new class_5609();
        data.method_32111().method_32117("cape", class_5606.method_32108().method_32101(0, 0)
                .method_32098(-5.0F, 0.0F, -1.0F, 10.0F, 16.0F, 1.0F, new class_5605(0.0F)), class_5603.field_27701);
        this.cape = class_5607.method_32110(data, 64, 32).method_32109().method_32086("cape");
    }

    @Override
    public void method_4199(class_4587 matrices, class_4597 vertexConsumers, int light, class_742 player, float limbAngle,
            float limbDistance, float tickDelta, float animationProgress, float headYaw, float headPitch) {
        method_4177(matrices, vertexConsumers, light, player, limbAngle, limbDistance, tickDelta, animationProgress, headYaw, headPitch);
    }

    // A visible cape hangs from the shoulders, tilted back a little (more while sneaking).
    public void method_4177(class_4587 matrices, class_4597 vertexConsumers, int light, class_742 player, float limbAngle,
            float limbDistance, float tickDelta, float animationProgress, float headYaw, float headPitch) {
        if (player.method_5767() || !player.method_7348(class_1664.field_7559)) return;
        class_2960 texture = player.method_52814().comp_1628();
        if (texture == null) return;
        matrices.method_22903();
        matrices.method_46416(0.0F, 0.0F, 0.125F);
        float tilt = player.method_18276() ? 25.0F : 6.0F;
        matrices.method_22907(new Quaternionf().rotationX((float) Math.toRadians(tilt)).rotateY((float) Math.PI));
        cape.method_22698(matrices, vertexConsumers.getBuffer(class_1921.method_23572(texture)), light, class_4608.field_21444);
        matrices.method_22909();
    }
}
