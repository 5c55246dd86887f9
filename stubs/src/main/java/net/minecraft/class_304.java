// Stand-in for Minecraft's class_304 (key binding), written from this mod's calls so the mod builds and runs here; not Minecraft's code.
package net.minecraft;

import java.util.ArrayList;
import java.util.List;

public class class_304 {
    private static final List<class_304> ALL = new ArrayList<>();
    public final class_3675.class_306 field_1655;
    private final String name;
    private boolean pressed;
    private int timesPressed;

    public class_304(String name, class_3675.class_307 type, int code, String category) {
        this.name = name;
        this.field_1655 = type.method_1447(code);
        ALL.add(this);
    }

    /** The binding with this translation key, or null. */
    public static class_304 named(String name) {
        for (class_304 k : ALL) if (k.name.equals(name)) return k;
        return null;
    }

    public static void method_1420(class_3675.class_306 key) {
        for (class_304 k : ALL) if (k.field_1655 == key) k.timesPressed++;
    }

    public static void method_1416(class_3675.class_306 key, boolean down) {
        if (key.method_1442() == class_3675.class_307.field_1668) class_3675.hold(key.method_1444(), down);
        for (class_304 k : ALL) if (k.field_1655 == key) k.method_23481(down);
    }

    /** Every binding let go, as when a screen opens over the game. */
    public static void releaseAll() {
        for (class_304 k : ALL) k.method_23481(false);
    }

    /** Each binding's state (held, presses not yet taken), as one window's keys left them. */
    public static int[] states() {
        int[] s = new int[ALL.size() * 2];
        for (int i = 0; i < ALL.size(); i++) {
            s[2 * i] = ALL.get(i).pressed ? 1 : 0;
            s[2 * i + 1] = ALL.get(i).timesPressed;
        }
        return s;
    }

    /** Those states back; a binding made since is let go. */
    public static void states(int[] s) {
        for (int i = 0; i < ALL.size(); i++) {
            ALL.get(i).pressed = 2 * i < s.length && s[2 * i] == 1;
            ALL.get(i).timesPressed = 2 * i < s.length ? s[2 * i + 1] : 0;
        }
    }

    public boolean method_1434() { return pressed; }

    public void method_23481(boolean pressed) { this.pressed = pressed; }

    public boolean method_1436() {
        if (timesPressed == 0) return false;
        timesPressed--;
        return true;
    }

    public class_2561 method_16007() { return field_1655.method_27445(); }
}
