// Stand-in for Minecraft's class_2389 (a pane or bars block), written from this mod's calls so the mod builds and runs here; not Minecraft's code.
package net.minecraft;

public class class_2389 extends SideLinked {
    public class_2389(class_4970.class_2251 settings) {
        super(settings, 1);
    }

    public boolean method_10281(class_2680 neighbor, boolean sideSolidFullSquare) {
        return !method_9581(neighbor) && sideSolidFullSquare || neighbor.method_26204() instanceof class_2389
                || neighbor.method_26164(class_3481.field_15504);
    }
}
