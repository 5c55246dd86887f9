// Stand-in for Minecraft's class_3857 (a thrown item projectile), written from this mod's calls so the mod builds and runs here; not Minecraft's code.
package net.minecraft;

public abstract class class_3857 extends class_1676 {
    protected class_3857(class_1299<? extends class_3857> type, class_1937 level) {
        super(type, level);
    }

    protected class_3857(class_1299<? extends class_3857> type, class_1309 owner, class_1937 level) {
        this(type, level);
        method_5814(owner.method_23317(), owner.method_23320() - 0.1, owner.method_23321());
        method_7432(owner);
    }

    protected abstract class_1792 method_16942();

    protected double method_7490() { return 0.03; }

    @Override
    public void method_5773() {
        super.method_5773();
        moveAndCollide();
        method_18799(method_18798().method_1021(0.99).method_1031(0.0, -method_7490(), 0.0));
    }
}
