// Stand-in for Minecraft's class_312 (the mouse: buttons and wheel routed to the open screen or the key bindings), written from this mod's calls so the mod builds and runs here; not Minecraft's code.
package net.minecraft;

public class class_312 {
    private final class_310 client;
    private double field_1795;
    private double field_1794;

    public class_312(class_310 client) { this.client = client; }

    public void method_1601(long window, int button, int action, int mods) {
        boolean down = action == 1;
        if (client.field_1755 != null) {
            if (down) client.field_1755.method_25402(field_1795, field_1794, button);
            return;
        }
        class_3675.class_306 key = class_3675.class_307.field_1672.method_1447(button);
        class_304.method_1416(key, down);
        if (down) class_304.method_1420(key);
    }

    public void method_1598(long window, double horizontal, double vertical) {
        if (client.field_1755 != null) {
            client.field_1755.method_25401(field_1795, field_1794, horizontal, vertical);
        } else if (client.field_1724 != null && vertical != 0) {
            class_1661 inventory = client.field_1724.method_31548();
            inventory.field_7545 = Math.floorMod(inventory.field_7545 - (int) Math.signum(vertical), 9);
        }
    }

    // Where the pointer is, in the open screen's coordinates.
    public double x() { return field_1795; }

    public double y() { return field_1794; }

    public void method_1600(long window, double x, double y) {
        field_1795 = x;
        field_1794 = y;
    }
}
