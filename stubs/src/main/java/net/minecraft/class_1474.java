// Stand-in for Minecraft's class_1474 (a tropical fish), written from this mod's calls so the mod builds and runs here; not Minecraft's code.
package net.minecraft;

public class class_1474 extends class_1314 {
    private int variant;

    public class_1474(class_1299<? extends class_1474> type, class_1937 level) {
        super(type, level);
    }

    @Override
    public void method_5652(class_2487 tag) { tag.method_10569("Variant", variant); }

    @Override
    public void method_5749(class_2487 tag) { variant = tag.method_10550("Variant"); }
}
