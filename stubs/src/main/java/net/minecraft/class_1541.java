// Stand-in for Minecraft's class_1541 (a primed TNT), written from this mod's calls so the mod builds and runs here; not Minecraft's code.
package net.minecraft;

public class class_1541 extends class_1297 {
    private int fuse = 80;
    private class_1309 igniter;

    public class_1541(class_1299<? extends class_1541> type, class_1937 level) {
        super(type, level);
    }

    public class_1541(class_1937 level, double x, double y, double z, class_1309 igniter) {
        this(class_1299.field_6063, level);
        method_5814(x, y, z);
        this.igniter = igniter;
    }

    public void method_6967(int fuse) { this.fuse = fuse; }

    public int method_6969() { return fuse; }

    public class_1309 method_6970() { return igniter; }

    @Override
    public void method_5773() {
        super.method_5773();
        method_5784(class_1313.field_6308, method_18798());
        if (--fuse <= 0) method_31472();
    }
}
