// Stand-in for Minecraft's class_1269 (the result of an interaction), written from this mod's calls so the mod builds and runs here; not Minecraft's code.
package net.minecraft;

public enum class_1269 {
    field_5812, field_21466, field_5811, field_5814;

    public static class_1269 method_29236(boolean client) { return client ? field_5812 : field_21466; }

    public boolean method_23665() { return this == field_5812 || this == field_21466; }
}
