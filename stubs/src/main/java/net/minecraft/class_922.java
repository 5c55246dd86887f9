// Stand-in for Minecraft's class_922 (a renderer of living entities: model plus feature layers), written from this mod's calls so the mod builds and runs here; not Minecraft's code.
package net.minecraft;

import java.util.ArrayList;
import java.util.List;
import org.joml.Quaternionf;

/**
 * Poses and draws a living entity's model, then its feature layers, then runs the base renderer.
 */
public abstract class class_922<T extends class_1309, M extends class_583<T>> extends class_897<T> implements class_3883<T, M> {
    protected M field_4737;
    protected final List<class_3887<T, M>> field_4738 = new ArrayList<>();

    public class_922(class_5617.class_5618 context, M model, float shadowRadius) {
        super(context);
        this.field_4737 = model;
        this.field_4673 = shadowRadius;
    }

    public final boolean method_4046(class_3887<T, M> feature) {
        return field_4738.add(feature);
    }

    @Override
    public M method_4038() {
        return field_4737;
    }

    @Override
    public void method_3936(T entity, float yaw, float tickDelta, class_4587 matrices, class_4597 vertexConsumers, int light) {
        method_4054(entity, yaw, tickDelta, matrices, vertexConsumers, light);
    }

    // Turns and scales the stack for the entity, poses the model from the entity's look and walk,
    // draws it with the entity's texture and then every feature layer.
    public void method_4054(T entity, float yaw, float tickDelta, class_4587 matrices, class_4597 vertexConsumers, int light) {
        matrices.method_22903();
        field_4737.field_3447 = entity.method_6055(tickDelta);
        field_4737.field_3449 = entity.method_5765();
        field_4737.field_3448 = entity.method_6109();
        float bodyYaw = class_3532.method_17821(tickDelta, entity.field_6220, entity.field_6283);
        float headYaw = class_3532.method_17821(tickDelta, entity.field_6259, entity.field_6241) - bodyYaw;
        float pitch = class_3532.method_16439(tickDelta, entity.field_6004, entity.method_36455());
        float scale = entity.method_55693();
        float age = entity.field_6012 + tickDelta;
        // The scale goes to method_4058, which ignores it, so unlike Minecraft the model is not
        // scaled by the entity's scale.
        method_4058(entity, matrices, age, bodyYaw, tickDelta, scale);
        matrices.method_22905(-1.0F, -1.0F, 1.0F);
        method_4042(entity, matrices, tickDelta);
        matrices.method_46416(0.0F, -1.501F, 0.0F);
        float limbDistance = 0, limbAngle = 0;
        if (!entity.method_5765() && entity.method_5805()) {
            limbDistance = Math.min(entity.field_42108.method_48570(tickDelta), 1.0F);
            limbAngle = entity.field_42108.method_48572(tickDelta);
        }
        field_4737.method_2816(entity, limbAngle, limbDistance, tickDelta);
        field_4737.method_2819(entity, limbAngle, limbDistance, age, headYaw, pitch);
        // An invisible entity is skipped outright; Minecraft still draws it translucent for a
        // player who can see it.
        if (!entity.method_5767()) {
            class_4588 consumer = vertexConsumers.getBuffer(field_4737.method_23500(method_3931(entity)));
            field_4737.method_2828(matrices, consumer, light, method_23622(entity, 0.0F), -1);
        }
        if (!entity.method_7325()) {
            for (class_3887<T, M> feature : field_4738)
                feature.method_4199(matrices, vertexConsumers, light, entity, limbAngle, limbDistance, tickDelta, age, headYaw, pitch);
        }
        matrices.method_22909();
        super.method_3936(entity, yaw, tickDelta, matrices, vertexConsumers, light);
    }

    // Overlay u: how white the model flashes (0-15); v: 3 while hurt or dying (red), 10 otherwise.
    public static int method_23622(class_1309 entity, float whiteOverlayProgress) {
        int u = (int) (whiteOverlayProgress * 15.0F);
        int v = entity.field_6235 > 0 || entity.field_6213 > 0 ? 3 : 10;
        return u | v << 16;
    }

    protected void method_4042(T entity, class_4587 matrices, float tickDelta) {}

    // Faces the body's yaw; a dying entity tips over sideways.
    protected void method_4058(T entity, class_4587 matrices, float animationProgress, float bodyYaw, float tickDelta, float scale) {
        matrices.method_22907(new Quaternionf().rotationY((float) Math.toRadians(180.0F - bodyYaw)));
        if (entity.field_6213 > 0) {
            float fall = (float) Math.sqrt(Math.min(1.0F, (entity.field_6213 + tickDelta - 1.0F) / 20.0F * 1.6F));
            matrices.method_22907(new Quaternionf().rotationZ((float) Math.toRadians(fall * 90.0F)));
        }
    }

    /**
     * Minecraft also weighs the viewing player and team name-tag rules here.
     */
    protected boolean method_4071(T entity) {
        return !entity.method_5767() && entity.method_16914();
    }

    protected float method_55833(T entity) {
        return field_4673 * entity.method_55693();
    }
}
