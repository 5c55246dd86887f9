// Stand-in for Minecraft's class_2354 (a fence), written from this mod's calls so the mod builds and runs here; not Minecraft's code.
package net.minecraft;

public class class_2354 extends SideLinked {
    public class_2354(class_4970.class_2251 settings) {
        super(settings, 2);
    }

    public boolean method_10184(class_2680 neighbor, boolean neighborIsFullSquare, class_2350 dir) {
        return !method_9581(neighbor) && neighborIsFullSquare || neighbor.method_26164(class_3481.field_16584)
                || neighbor.method_26204() instanceof class_2349 && neighbor.method_11654(class_2383.field_11177).method_10166() != dir.method_10166();
    }

    @Override
    protected class_265 method_9549(class_2680 state, class_1922 world, class_2338 pos, class_3726 context) {
        class_265 outline = method_9530(state, world, pos, context);
        class_238 b = outline.method_1107();
        return class_259.method_1081(b.field_1323, 0, b.field_1321, b.field_1320, 1.5, b.field_1324);
    }
}
