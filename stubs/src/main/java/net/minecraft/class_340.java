// Stand-in for Minecraft's class_340 (the debug HUD: whether it shows and its left-hand lines), written from this mod's calls so the mod builds and runs here; not Minecraft's code.
package net.minecraft;

import java.util.ArrayList;
import java.util.List;

public class class_340 {
    private final class_310 client;
    private boolean showDebugHud;

    public class_340(class_310 client) { this.client = client; }

    public boolean method_53536() { return showDebugHud; }

    public void method_53539() { showDebugHud = !showDebugHud; }

    protected List<String> method_1835() {
        List<String> lines = new ArrayList<>();
        lines.add(client.method_47599() + " fps");
        if (client.field_1724 != null) {
            lines.add(String.format("XYZ: %.3f / %.5f / %.3f", client.field_1724.method_23317(),
                    client.field_1724.method_23318(), client.field_1724.method_23321()));
        }
        return lines;
    }

    public void method_1846(class_332 context) {
        if (!showDebugHud) return;
        int y = 2;
        for (String line : method_1835()) {
            context.method_51433(client.field_1772, line, 2, y, 0xFFE0E0E0, false);
            y += client.field_1772.field_2000;
        }
    }
}
