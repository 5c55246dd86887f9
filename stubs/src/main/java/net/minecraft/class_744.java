// Stand-in for Minecraft's class_744 (movement input of the client player), written from this mod's calls so the mod builds and runs here; not Minecraft's code.
package net.minecraft;

public class class_744 {
    public float field_3907;
    public float field_3905;
    public boolean field_3904;
    public boolean field_3903;

    public boolean method_20622() { return field_3905 > 1.0E-5F; }

    // forward and sideways (left positive) from the movement keys held; sneaking slows both
    public void method_3129(class_315 options) {
        field_3905 = axis(options.field_1894, options.back);
        field_3907 = axis(options.left, options.right);
        field_3904 = options.field_1903.method_1434();
        field_3903 = options.field_1832.method_1434();
        if (field_3903) {
            field_3905 *= 0.3F;
            field_3907 *= 0.3F;
        }
    }

    private static float axis(class_304 plus, class_304 minus) {
        return (plus.method_1434() ? 1.0F : 0.0F) - (minus.method_1434() ? 1.0F : 0.0F);
    }
}
