// Stand-in for Minecraft's class_757 (the game renderer: camera, light map, field of view), written from this mod's calls so the mod builds and runs here; not Minecraft's code.
package net.minecraft;

public class class_757 {
    private final class_310 client;
    private final class_4184 camera = new class_4184();
    private final class_765 lightmap = new class_765();

    public class_757(class_310 client) { this.client = client; }

    public class_4184 method_19418() { return camera; }

    public class_765 method_22974() { return lightmap; }

    public static class_5944 method_34540() { return null; }

    public static class_5944 method_34542() { return null; }

    public void method_3182() { camera.method_19317(); }

    public void method_3188(class_9779 tickCounter) {
        class_1297 focus = client.method_1560();
        if (focus == null || client.field_1687 == null) return;
        class_5498 view = client.field_1690.method_31044();
        camera.method_19321(client.field_1687, focus, !view.method_31034(), view.method_31035(), tickCounter.method_60637(true));
    }

    private double method_3196(class_4184 camera, float tickDelta, boolean changingFov) {
        double fov = changingFov ? client.field_1690.method_41808().method_41753() : 70.0;
        if (changingFov && client.method_1560() instanceof class_742 player) fov *= player.method_3118();
        return fov;
    }
}
