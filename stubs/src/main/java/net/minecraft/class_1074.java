// Stand-in for Minecraft's class_1074 (client-side translation lookup), written from this mod's calls so the mod builds and runs here; not Minecraft's code.
package net.minecraft;

import java.util.IllegalFormatException;

public class class_1074 {
    public static boolean method_4663(String key) {
        return class_2477.method_10517().method_4678(key);
    }

    public static String method_4662(String key, Object... args) {
        String pattern = class_2477.method_10517().method_48307(key);
        try {
            return String.format(pattern, args);
        } catch (IllegalFormatException e) {
            return "Format error: " + pattern;
        }
    }
}
