// Stand-in for Minecraft's class_315 (game options and the vanilla key bindings), written from this mod's calls so the mod builds and runs here; not Minecraft's code.
package net.minecraft;

import org.lwjgl.glfw.GLFW;

public class class_315 {
    public final class_304 field_1894 = key("key.forward", GLFW.GLFW_KEY_W);
    public final class_304 left = key("key.left", GLFW.GLFW_KEY_A);
    public final class_304 back = key("key.back", GLFW.GLFW_KEY_S);
    public final class_304 inventory = key("key.inventory", GLFW.GLFW_KEY_E);
    public final class_304 right = key("key.right", GLFW.GLFW_KEY_D);
    public final class_304 field_1903 = key("key.jump", GLFW.GLFW_KEY_SPACE);
    public final class_304 field_1832 = key("key.sneak", GLFW.GLFW_KEY_LEFT_SHIFT);
    public final class_304 field_1867 = key("key.sprint", GLFW.GLFW_KEY_LEFT_CONTROL);
    public final class_304 field_1831 = key("key.swapOffhand", GLFW.GLFW_KEY_F);
    public final class_304 field_1904 = new class_304("key.use", class_3675.class_307.field_1672, GLFW.GLFW_MOUSE_BUTTON_RIGHT, "key.categories.gameplay");
    public final class_304 field_1886 = new class_304("key.attack", class_3675.class_307.field_1672, GLFW.GLFW_MOUSE_BUTTON_LEFT, "key.categories.gameplay");
    public final class_304 field_1871 = new class_304("key.pickItem", class_3675.class_307.field_1672, GLFW.GLFW_MOUSE_BUTTON_MIDDLE, "key.categories.gameplay");
    public boolean field_1842;
    public boolean field_1837 = true;
    private final class_7172<Integer> fov = new class_7172<>(70);
    private final class_7172<Boolean> bobView = new class_7172<>(true);
    private final class_7172<class_4066> particles = new class_7172<>(class_4066.field_18197);
    private final class_7172<class_5365> graphics = new class_7172<>(class_5365.field_25428);
    private class_5498 perspective = class_5498.field_26664;

    /**
     * Every key made here goes under the movement category, so the inventory and swap-offhand keys
     * land there too; Minecraft files those two under the inventory category instead.
     */
    private static class_304 key(String name, int code) {
        return new class_304(name, class_3675.class_307.field_1668, code, "key.categories.movement");
    }

    public class_7172<Integer> method_41808() { return fov; }

    public class_7172<Boolean> method_42435() { return bobView; }

    public class_7172<class_4066> method_42475() { return particles; }

    public class_7172<class_5365> method_42534() { return graphics; }

    public class_5498 method_31044() { return perspective; }

    public void method_31043(class_5498 perspective) { this.perspective = perspective; }
}
