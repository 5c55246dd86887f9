// Stand-in for Minecraft's class_757 (the game renderer: camera, light map, field of view, one frame drawn into a draw context's record), written from this mod's calls so the mod builds and runs here; not Minecraft's code.
package net.minecraft;

import net.fabricmc.fabric.api.client.rendering.v1.WorldRenderContext;
import net.fabricmc.fabric.api.client.rendering.v1.WorldRenderEvents;
import org.joml.Matrix4f;
import org.joml.Quaternionf;

public class class_757 {
    private final class_310 client;
    private final class_4184 camera = new class_4184();
    private final class_765 lightmap = new class_765();
    private class_332 drawn;
    private double fov;

    public class_757(class_310 client) { this.client = client; }

    public class_4184 method_19418() { return camera; }

    public class_765 method_22974() { return lightmap; }

    /**
     * Returns null here, whereas Minecraft returns the shader program it has loaded.
     */
    public static class_5944 method_34540() { return null; }

    public static class_5944 method_34542() { return null; }

    public void method_3182() { camera.method_19317(); }

    public void method_3188(class_9779 tickCounter) {
        class_1297 focus = client.method_1560();
        if (focus == null || client.field_1687 == null) return;
        class_5498 view = client.field_1690.method_31044();
        camera.method_19321(client.field_1687, focus, !view.method_31034(), view.method_31035(), tickCounter.method_60637(true));
    }

    /**
     * The tick delta and camera are ignored here. The player's multiplier is applied as it stands,
     * with no easing between frames, and nothing changes under water or on death as it does in
     * Minecraft.
     */
    private double method_3196(class_4184 camera, float tickDelta, boolean changingFov) {
        double fov = changingFov ? client.field_1690.method_41808().method_41753() : 70.0;
        if (changingFov && client.method_1560() instanceof class_742 player) fov *= player.method_3118();
        return fov;
    }

    // One frame: the camera, the world (its render events around the entities near the camera, the
    // hand in first person), then the HUD and the open screen into a fresh draw context.
    public void method_3192(class_9779 tickCounter, boolean tick) {
        float delta = tickCounter.method_60637(true);
        // A new draw context is made for every frame and kept so that drawn() can hand it back.
        drawn = new class_332(client);
        if (client.field_1687 != null && client.method_1560() != null) {
            method_3188(tickCounter);
            fov = method_3196(camera, delta, true);
            renderWorld(tickCounter, delta);
        }
        client.field_1705.method_1753(drawn, tickCounter);
        if (client.field_1755 != null) {
            client.field_1755.method_25394(drawn, (int) client.field_1729.x(), (int) client.field_1729.y(), delta);
        }
    }

    private void renderWorld(class_9779 tickCounter, float delta) {
        class_4587 matrices = new class_4587();
        matrices.method_22907(new Quaternionf(camera.method_23767()).conjugate());
        class_4597.class_4598 consumers = new class_4597.class_4598(new class_9799(256));
        class_1041 window = client.method_22683();
        class_4604 frustum = new class_4604(new Matrix4f().rotation(new Quaternionf(camera.method_23767()).conjugate()),
                new Matrix4f().perspective((float) Math.toRadians(fov), (float) window.method_4486() / window.method_4502(), 0.05F, 512.0F));
        class_243 eye = camera.method_19326();
        frustum.method_23088(eye.field_1352, eye.field_1351, eye.field_1350);
        WorldRenderContext context = new WorldRenderContext() {
            @Override public class_4587 matrixStack() { return matrices; }
            @Override public class_9779 tickCounter() { return tickCounter; }
            @Override public class_4184 camera() { return camera; }
            @Override public class_4597 consumers() { return consumers; }
        };
        WorldRenderEvents.START.invoker().onStart(context);
        WorldRenderEvents.BEFORE_ENTITIES.invoker().beforeEntities(context);
        class_898 dispatcher = client.method_1561();
        boolean firstPerson = client.field_1690.method_31044().method_31034();
        for (class_1297 entity : client.field_1687.method_18112()) {
            if (entity == camera.method_19331() && firstPerson) continue;
            if (!dispatcher.method_3950(entity, frustum, eye.field_1352, eye.field_1351, eye.field_1350)) continue;
            dispatcher.method_3954(entity, entity.method_23317() - eye.field_1352, entity.method_23318() - eye.field_1351,
                    entity.method_23321() - eye.field_1350, entity.method_5705(delta), delta, matrices, consumers,
                    dispatcher.method_23839(entity, delta));
        }
        consumers.method_22993();
        WorldRenderEvents.AFTER_ENTITIES.invoker().afterEntities(context);
        if (firstPerson && !client.field_1690.field_1842 && client.field_1724 != null) {
            client.method_1565().method_22976(delta, new class_4587(), consumers, client.field_1724,
                    dispatcher.method_23839(client.field_1724, delta));
        }
        WorldRenderEvents.END.invoker().onEnd(context);
    }

    // What the last frame drew, and its field of view.
    public class_332 drawn() { return drawn; }

    public double fov() { return fov; }
}
