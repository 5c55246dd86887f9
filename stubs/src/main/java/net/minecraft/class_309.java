// Stand-in for Minecraft's class_309 (the keyboard: F1 hides the HUD, F3 shows the debug lines, F5 changes the perspective, every key reaches the key bindings), written from this mod's calls so the mod builds and runs here; not Minecraft's code.
package net.minecraft;

import org.lwjgl.glfw.GLFW;

public class class_309 {
    private final class_310 client;

    public class_309(class_310 client) { this.client = client; }

    // action: 1 pressed, 0 let go
    public void method_1466(long window, int key, int scancode, int action, int modifiers) {
        if (action == 1 && key == GLFW.GLFW_KEY_F1) client.field_1690.field_1842 = !client.field_1690.field_1842;
        if (action == 0 && key == GLFW.GLFW_KEY_F3) client.method_53526().method_53539();
        if (action == 1 && key == GLFW.GLFW_KEY_F5) {
            class_5498[] views = class_5498.values();
            client.field_1690.method_31043(views[(client.field_1690.method_31044().ordinal() + 1) % views.length]);
        }
        class_3675.class_306 input = class_3675.class_307.field_1668.method_1447(key);
        class_304.method_1416(input, action != 0);
        if (action == 1) class_304.method_1420(input);
    }
}
