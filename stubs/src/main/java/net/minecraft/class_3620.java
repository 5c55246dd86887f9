// Stand-in for Minecraft's class_3620 (a block's colour on maps), written from this mod's calls so the mod builds and runs here; not Minecraft's code.
package net.minecraft;

public final class class_3620 {
    public static final class_3620 field_15978 = new class_3620();
    public static final class_3620 field_15984 = new class_3620();
    public static final class_3620 field_15986 = new class_3620();
    public static final class_3620 field_15993 = new class_3620();
    public static final class_3620 field_15996 = new class_3620();
    public static final class_3620 field_15997 = new class_3620();
    public static final class_3620 field_16005 = new class_3620();
    public static final class_3620 field_16008 = new class_3620();
    public static final class_3620 field_16009 = new class_3620();
    public static final class_3620 field_16010 = new class_3620();
    public static final class_3620 field_16020 = new class_3620();
    public static final class_3620 field_16023 = new class_3620();
    public static final class_3620 field_16024 = new class_3620();
    public static final class_3620 field_16025 = new class_3620();

    private class_3620() {
    }
}
