// Stand-in for Minecraft's class_2362 (a flower pot), written from this mod's calls so the mod builds and runs here; not Minecraft's code.
package net.minecraft;

public class class_2362 extends class_2248 {
    private static final class_265 SHAPE = method_9541(5, 0, 5, 11, 6, 11);

    public class_2362(class_4970.class_2251 settings) {
        super(settings);
    }

    @Override
    protected class_265 method_9530(class_2680 state, class_1922 world, class_2338 pos, class_3726 context) {
        return SHAPE;
    }
}
