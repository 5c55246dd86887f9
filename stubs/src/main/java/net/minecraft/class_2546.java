// Stand-in for Minecraft's class_2546 (a banner on a wall), written from this mod's calls so the mod builds and runs here; not Minecraft's code.
package net.minecraft;

public class class_2546 extends WallFacing {
    public static final class_2754<class_2350> field_11722 = class_2741.field_12481;

    public class_2546(class_4970.class_2251 settings) {
        super(settings);
    }
}
