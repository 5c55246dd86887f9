// Stand-in for Minecraft's class_1667 (an arrow), written from this mod's calls so the mod builds and runs here; not Minecraft's code.
package net.minecraft;

public class class_1667 extends class_1676 {
    public class_1667(class_1299<? extends class_1667> type, class_1937 level) {
        super(type, level);
    }

    @Override
    public void method_5773() {
        super.method_5773();
        moveAndCollide();
        method_18799(method_18798().method_1021(0.99).method_1031(0.0, -0.05, 0.0));
    }
}
