// Stand-in for Minecraft's class_3244 (a player's server-side play connection), written from this mod's calls so the mod builds and runs here; not Minecraft's code.
package net.minecraft;

public class class_3244 {
    public final class_3222 field_14140;

    public class_3244(class_3222 player) {
        field_14140 = player;
    }
}
