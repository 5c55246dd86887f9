// Stand-in for Minecraft's class_5603 (a model part's pivot and rotation), written from this mod's calls so the mod builds and runs here; not Minecraft's code.
package net.minecraft;

public class class_5603 {
    public static final class_5603 field_27701 = new class_5603(0, 0, 0, 0, 0, 0);
    public final float field_27702, field_27703, field_27704;
    public final float field_27705, field_27706, field_27707;

    private class_5603(float x, float y, float z, float pitch, float yaw, float roll) {
        this.field_27702 = x;
        this.field_27703 = y;
        this.field_27704 = z;
        this.field_27705 = pitch;
        this.field_27706 = yaw;
        this.field_27707 = roll;
    }

    public static class_5603 method_32090(float x, float y, float z) {
        return new class_5603(x, y, z, 0, 0, 0);
    }

    public static class_5603 method_32091(float x, float y, float z, float pitch, float yaw, float roll) {
        return new class_5603(x, y, z, pitch, yaw, roll);
    }
}
