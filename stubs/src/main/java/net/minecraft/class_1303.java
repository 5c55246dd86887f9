// Stand-in for Minecraft's class_1303 (an experience orb), written from this mod's calls so the mod builds and runs here; not Minecraft's code.
package net.minecraft;

public class class_1303 extends class_1297 {
    private int amount;

    public class_1303(class_1299<? extends class_1303> type, class_1937 level) {
        super(type, level);
    }

    public class_1303(class_1937 level, double x, double y, double z, int amount) {
        this(class_1299.field_6044, level);
        method_5814(x, y, z);
        this.amount = amount;
    }

    public static void method_31493(class_3218 level, class_243 pos, int amount) {
        while (amount > 0) {
            int part = Math.min(amount, 37);
            amount -= part;
            level.method_8649(new class_1303(level, pos.field_1352, pos.field_1351, pos.field_1350, part));
        }
    }

    public int method_5919() { return amount; }
}
