// Stand-in for Minecraft's class_437 (a screen: size, title, init/render/close and the input hooks), written from this mod's calls so the mod builds and runs here; not Minecraft's code.
package net.minecraft;

/**
 * Keeps the client, font and size given at setup, then runs the init hook.
 */
public class class_437 {
    private final class_2561 title;
    protected class_310 field_22787;
    public int field_22789;
    public int field_22790;
    protected class_327 field_22793;

    protected class_437(class_2561 title) { this.title = title; }

    public class_2561 method_25440() { return title; }

    public final void method_25423(class_310 client, int width, int height) {
        field_22787 = client;
        field_22793 = client.field_1772;
        field_22789 = width;
        field_22790 = height;
        method_25426();
    }

    protected void method_25426() {}

    public void method_25393() {}

    public void method_25432() {}

    public void method_25394(class_332 context, int mouseX, int mouseY, float delta) {
        method_25420(context, mouseX, mouseY, delta);
    }

    public void method_25420(class_332 context, int mouseX, int mouseY, float delta) {
        method_57734(delta);
        method_57735(context);
    }

    protected void method_57734(float delta) {}

    protected void method_57735(class_332 context) {
        context.method_25296(0, 0, field_22789, field_22790, 0xC0101010, 0xD0101010);
    }

    public boolean method_25421() { return true; }

    public boolean method_25422() { return true; }

    public boolean method_25402(double mouseX, double mouseY, int button) { return false; }

    public boolean method_25401(double mouseX, double mouseY, double horizontal, double vertical) { return false; }

    public boolean method_25404(int keyCode, int scanCode, int modifiers) {
        // Handles Escape (key 256) only; Minecraft's screen also moves focus on Tab and the arrow
        // keys.
        if (keyCode == 256 && method_25422()) {
            method_25419();
            return true;
        }
        return false;
    }

    public void method_25419() { field_22787.method_1507(null); }
}
