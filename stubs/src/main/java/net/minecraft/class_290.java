// Stand-in for Minecraft's class_290 (the standard vertex formats), written from this mod's calls so the mod builds and runs here; not Minecraft's code.
package net.minecraft;

public class class_290 {
    public static final class_293 field_1576 = new class_293("Position", "Color");
    public static final class_293 field_1585 = new class_293("Position", "UV0");
    public static final class_293 field_1580 = new class_293("Position", "Color", "UV0", "UV1", "UV2", "Normal", "Padding");
    public static final class_293 field_1590 = new class_293("Position", "Color", "UV0", "UV2", "Normal", "Padding");
    public static final class_293 field_29337 = new class_293("Position", "Color", "Normal", "Padding");
}
