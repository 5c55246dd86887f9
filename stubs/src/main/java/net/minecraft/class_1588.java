// Stand-in for Minecraft's class_1588 (a hostile mob), written from this mod's calls so the mod builds and runs here; not Minecraft's code.
package net.minecraft;

public abstract class class_1588 extends class_1314 {
    protected class_1588(class_1299<? extends class_1588> type, class_1937 level) {
        super(type, level);
        this.field_6194 = 5;
    }

    @Override
    public class_3419 method_5634() { return class_3419.field_15251; }

    public static class_5132.class_5133 method_26918() {
        return class_1308.method_26828().method_26867(class_5134.field_23721);
    }

    public static boolean method_20680(class_1299<? extends class_1588> type, class_5425 level, class_3730 reason, class_2338 pos, class_5819 random) {
        return level != null;
    }
}
