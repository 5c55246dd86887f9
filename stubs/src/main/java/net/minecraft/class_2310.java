// Stand-in for Minecraft's class_2310 (a block that connects to its six neighbours), written from this mod's calls so the mod builds and runs here; not Minecraft's code.
package net.minecraft;

public abstract class class_2310 extends class_2248 {
    public static final class_2746 field_10905 = class_2741.NORTH;
    public static final class_2746 field_10907 = class_2741.EAST;
    public static final class_2746 field_10904 = class_2741.SOUTH;
    public static final class_2746 field_10903 = class_2741.WEST;

    protected class_2310(class_4970.class_2251 settings) {
        super(settings);
    }
}
