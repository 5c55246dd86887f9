// Stand-in for Minecraft's class_7532 (draws a player's face from their skin), written from this mod's calls so the mod builds and runs here; not Minecraft's code.
package net.minecraft;

// The face is the 8x8 square at (8, 8) of the 64x64 skin, the hat layer the one at (40, 8).
public class class_7532 {
    public static void method_52722(class_332 context, class_8685 skin, int x, int y, int size) {
        class_2960 texture = skin.comp_1626();
        context.method_25293(texture, x, y, size, size, 8.0F, 8.0F, 8, 8, 64, 64);
        context.method_25293(texture, x, y, size, size, 40.0F, 8.0F, 8, 8, 64, 64);
    }
}
