// Stand-in for Minecraft's class_2577 (a carpet), written from this mod's calls so the mod builds and runs here; not Minecraft's code.
package net.minecraft;

public class class_2577 extends class_2248 {
    private static final class_265 SHAPE = method_9541(0, 0, 0, 16, 1, 16);

    public class_2577(class_4970.class_2251 settings) {
        super(settings);
    }

    @Override
    protected class_265 method_9530(class_2680 state, class_1922 world, class_2338 pos, class_3726 context) {
        return SHAPE;
    }
}
