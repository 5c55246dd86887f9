// Stand-in for Minecraft's class_2415 (a mirroring of a block: none, left-right, front-back), written from this mod's calls so the mod builds and runs here; not Minecraft's code.
package net.minecraft;

public enum class_2415 {
    field_11302, field_11300, field_11301;

    // left-right swaps north and south, front-back swaps east and west
    public class_2350 method_10343(class_2350 d) {
        if (this == field_11300 && d.method_10166() == class_2350.class_2351.field_11051) return d.method_10153();
        if (this == field_11301 && d.method_10166() == class_2350.class_2351.field_11048) return d.method_10153();
        return d;
    }

    // the rotation that turns the direction the way this mirror does
    public class_2470 method_10345(class_2350 d) {
        return method_10343(d) == d ? class_2470.field_11467 : class_2470.field_11464;
    }
}
