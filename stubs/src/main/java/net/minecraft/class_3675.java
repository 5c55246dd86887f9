// Stand-in for Minecraft's class_3675 (input util: keys and key types), written from this mod's calls so the mod builds and runs here; not Minecraft's code.
package net.minecraft;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

public class class_3675 {
    public static final class_306 field_16237 = class_307.field_1668.method_1447(-1);
    private static final Set<Integer> held = new HashSet<>();

    /**
     * Ignores the window and checks codes set through hold, unlike Minecraft, which asks GLFW
     * whether the key is down.
     */
    public static boolean method_15987(long window, int code) { return held.contains(code); }

    static void hold(int code, boolean down) {
        if (down) held.add(code); else held.remove(code);
    }

    public enum class_307 {
        field_1668, field_1671, field_1672;

        private final Map<Integer, class_306> keys = new HashMap<>();

        public class_306 method_1447(int code) { return keys.computeIfAbsent(code, c -> new class_306(this, c)); }
    }

    public static final class class_306 {
        private final class_307 type;
        private final int code;

        private class_306(class_307 type, int code) {
            this.type = type;
            this.code = code;
        }

        public class_307 method_1442() { return type; }

        public int method_1444() { return code; }

        public class_2561 method_27445() {
            if (type != class_307.field_1672 && code > 32 && code < 127) return class_2561.method_43470(String.valueOf((char) code));
            return class_2561.method_43471((type == class_307.field_1672 ? "key.mouse." : "key.keyboard.") + code);
        }
    }
}
