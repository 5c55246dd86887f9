// Stand-in for Minecraft's class_1314 (a mob that walks by path and keeps a home range), written from this mod's calls so the mod builds and runs here; not Minecraft's code.
package net.minecraft;

public class class_1314 extends class_1308 {
    private class_2338 positionTarget = class_2338.field_10980;
    private float positionTargetRange = -1.0F;

    protected class_1314(class_1299<? extends class_1314> type, class_1937 level) {
        super(type, level);
    }

    public boolean method_18407(class_2338 pos) {
        return positionTargetRange == -1.0F || positionTarget.method_10262(pos) < positionTargetRange * positionTargetRange;
    }

    public void method_18408(class_2338 target, int range) {
        this.positionTarget = target;
        this.positionTargetRange = range;
    }

    public class_2338 method_18412() { return positionTarget; }

    public float method_18413() { return positionTargetRange; }

    public void method_35055() { this.positionTargetRange = -1.0F; }

    public boolean method_18410() { return positionTargetRange != -1.0F; }

    public boolean method_52546() { return false; }
}
