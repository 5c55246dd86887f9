// Stand-in for Minecraft's class_3486 (fluid tag keys; typed loosely since no fluid class is named by the mod), written from this mod's calls so the mod builds and runs here; not Minecraft's code.
package net.minecraft;

public final class class_3486 {
    private class_3486() {}

    public static final class_6862<?> field_15518 =
            class_6862.method_40092(class_5321.method_29180(class_2960.method_60655("minecraft", "fluid")), class_2960.method_60655("minecraft", "water"));
}
