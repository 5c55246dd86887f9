// Stand-in for Minecraft's class_1542 (a dropped item stack in the level), written from this mod's calls so the mod builds and runs here; not Minecraft's code.
package net.minecraft;

public class class_1542 extends class_1297 {
    private class_1799 stack = class_1799.field_8037;
    private int pickupDelay;

    public class_1542(class_1299<? extends class_1542> type, class_1937 level) {
        super(type, level);
    }

    public class_1542(class_1937 level, double x, double y, double z, class_1799 stack) {
        this(class_1299.field_6052, level);
        method_5814(x, y, z);
        this.stack = stack;
    }

    public class_1542(class_1937 level, double x, double y, double z, class_1799 stack, double vx, double vy, double vz) {
        this(level, x, y, z, stack);
        method_18800(vx, vy, vz);
    }

    public class_1799 method_6983() { return stack; }

    public void method_6982(int ticks) { this.pickupDelay = ticks; }

    @Override
    public void method_5773() {
        super.method_5773();
        if (pickupDelay > 0 && pickupDelay != 32767) pickupDelay--;
        // a player whose reach around its feet takes the item in picks it up once the delay is over
        if (pickupDelay == 0 && !method_37908().field_9236) {
            for (class_1657 p : method_37908().method_18456()) {
                if (!p.method_7325() && p.method_5829().method_1009(1.0, 0.5, 1.0).method_994(method_5829())) p.method_31548().method_7394(stack);
            }
        }
        if (stack.method_7960()) method_31472();
    }

    // named by its stack
    @Override
    protected class_2561 method_23315() { return class_2561.method_43471(stack.method_7909().method_7866(stack)); }
}
