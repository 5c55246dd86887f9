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
        // it falls by 0.04 a tick, moves by its motion against the blocks, and keeps 0.98 of it (0.6 × 0.98 sideways on the ground)
        if (movesItself()) {
            if (!method_5740()) method_18799(method_18798().method_1031(0.0, -0.04, 0.0));
            method_5784(class_1313.field_6308, method_18798());
            double keep = method_24828() ? 0.6 * 0.98 : 0.98;
            method_18800(method_18798().field_1352 * keep, method_18798().field_1351 * 0.98, method_18798().field_1350 * keep);
        }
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
