/*
 * Turns key bindings into short labels and mouse buttons to and from labels. label reads the bound
 * key and names mouse buttons, letters, digits and a few fixed key codes. Any other key falls back
 * to mapping.method_16007() in upper case. The mouseButton overloads return a button number from a
 * binding or from such a label, or -1.
 */
package com.bratavo.client.hud;

import java.util.Locale;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.fabricmc.fabric.api.client.keybinding.v1.KeyBindingHelper;
import net.minecraft.class_304;
import net.minecraft.class_3675;

/** Resolves a binding to a short human label ("G", "LMB", "SHIFT"). */
@Environment(EnvType.CLIENT)
public final class Keys {
    private Keys() {}

    /** Short label for a binding: "G", "LMB", "L-ALT"… */
    public static String label(class_304 mapping) {
        class_3675.class_306 key = KeyBindingHelper.getBoundKeyOf(mapping);
        // Mouse buttons 0 to 2 get names; higher buttons are numbered from one, so button 3
        // becomes M4.
        if (key.method_1442() == class_3675.class_307.field_1672) {
            return switch (key.method_1444()) {
                case 0 -> "LMB";
                case 1 -> "RMB";
                case 2 -> "MMB";
                default -> "M" + (key.method_1444() + 1);
            };
        }
        if (key.method_1442() == class_3675.class_307.field_1668) {
            int code = key.method_1444();
            // Codes in these ranges equal their ASCII characters, so the label is the code itself
            // as a single character.
            if (code >= 'A' && code <= 'Z') return String.valueOf((char) ('A' + (code - 'A')));
            if (code >= '0' && code <= '9') return String.valueOf((char) ('0' + (code - '0')));
            // Only these fixed codes get short names; any other key code takes the fallback text.
            return switch (code) {
                case 342 -> "L-ALT";
                case 346 -> "R-ALT";
                case 341 -> "CTRL";
                case 345 -> "R-CTRL";
                case 340 -> "SHIFT";
                case 344 -> "R-SHIFT";
                case 258 -> "TAB";
                case 280 -> "CAPS";
                case 32 -> "SPACE";
                default -> mapping.method_16007().getString().toUpperCase(Locale.ROOT);
            };
        }
        // Keys of any other input type also take the fallback text.
        return mapping.method_16007().getString().toUpperCase(Locale.ROOT);
    }

    /** GLFW button of a mouse-bound mapping, or -1. */
    public static int mouseButton(class_304 mapping) {
        if (mapping == null) return -1;
        class_3675.class_306 key = KeyBindingHelper.getBoundKeyOf(mapping);
        // Any binding not on the mouse gives -1, the same value as a null mapping.
        return key.method_1442() == class_3675.class_307.field_1672 ? key.method_1444() : -1;
    }

    /** Inverse of {@link #label} for the mouse labels LMB, RMB, MMB and M4 to M8; -1 otherwise. */
    public static int mouseButton(String shortLabel) {
        if (shortLabel == null) return -1;
        return switch (shortLabel) {
            case "LMB" -> 0;
            case "RMB" -> 1;
            case "MMB" -> 2;
            case "M4" -> 3;
            case "M5" -> 4;
            case "M6" -> 5;
            case "M7" -> 6;
            case "M8" -> 7;
            default -> -1;
        };
    }
}
