// Stand-in for Minecraft's class_1642 (a zombie), written from this mod's calls so the mod builds and runs here; not Minecraft's code.
package net.minecraft;

public class class_1642 extends class_1588 {
    public class_1642(class_1299<? extends class_1642> type, class_1937 level) {
        super(type, level);
    }

    @Override
    protected void method_5959() {
        field_6201.method_6277(2, new class_1366(this, 1.0, true));
        field_6185.method_6277(2, new class_1400<>(this, class_1657.class, 0, true, false, null));
    }

    public static class_5132.class_5133 method_26940() {
        return class_1588.method_26918().method_26868(class_5134.field_23717, 35.0).method_26868(class_5134.field_23719, 0.23)
                .method_26868(class_5134.field_23721, 3.0).method_26868(class_5134.field_23724, 2.0);
    }
}
