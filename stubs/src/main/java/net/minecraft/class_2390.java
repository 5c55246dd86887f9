// Stand-in for Minecraft's class_2390 (coloured dust particle options), written from this mod's calls so the mod builds and runs here; not Minecraft's code.
package net.minecraft;

import org.joml.Vector3f;

public record class_2390(Vector3f color, float scale) implements class_2394 {
    public Vector3f method_59843() {
        return color;
    }

    @Override
    public class_2396<class_2390> method_10295() {
        return class_2398.DUST;
    }
}
