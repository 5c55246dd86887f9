// Stand-in for Minecraft's class_638 (the client's level), written from this mod's calls so the mod builds and runs here; not Minecraft's code.
package net.minecraft;

public class class_638 extends class_1937 {
    public float method_23783(float tickDelta) {
        double d = (method_8532() / 24000.0 - 0.25) % 1.0;
        if (d < 0) d += 1.0;
        double angle = (d * 2.0 + (0.5 - Math.cos(d * Math.PI) / 2.0)) / 3.0;
        float dark = (float) (1.0 - (Math.cos(angle * 2.0 * Math.PI) * 2.0 + 0.2));
        dark = Math.max(0.0F, Math.min(1.0F, dark));
        return (1.0F - dark) * 0.8F + 0.2F;
    }
}
