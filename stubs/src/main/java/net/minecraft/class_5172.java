// Stand-in for Minecraft's class_5172 (a chain block), written from this mod's calls so the mod builds and runs here; not Minecraft's code.
package net.minecraft;

public class class_5172 extends class_2465 {
    private static final class_265 Y = method_9541(6.5, 0, 6.5, 9.5, 16, 9.5);
    private static final class_265 X = method_9541(0, 6.5, 6.5, 16, 9.5, 9.5);
    private static final class_265 Z = method_9541(6.5, 6.5, 0, 9.5, 9.5, 16);

    public class_5172(class_4970.class_2251 settings) {
        super(settings);
    }

    @Override
    protected class_265 method_9530(class_2680 state, class_1922 world, class_2338 pos, class_3726 context) {
        return switch (state.method_11654(field_11459)) {
            case field_11048 -> X;
            case field_11051 -> Z;
            default -> Y;
        };
    }
}
