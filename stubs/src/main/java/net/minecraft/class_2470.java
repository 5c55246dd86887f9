// Stand-in for Minecraft's class_2470 (a quarter-turn rotation of a block about the vertical), written from this mod's calls so the mod builds and runs here; not Minecraft's code.
package net.minecraft;

public enum class_2470 {
    field_11467, field_11463, field_11464, field_11465;

    // turns a horizontal direction clockwise by this many quarter turns; vertical ones stay
    public class_2350 method_10503(class_2350 d) {
        if (d.method_10166() == class_2350.class_2351.field_11052) return d;
        for (int i = 0; i < ordinal(); i++) d = d.method_10170();
        return d;
    }
}
