// Stand-in for Minecraft's class_1735 (a slot of an inventory shown in a screen handler), written from this mod's calls so the mod builds and runs here; not Minecraft's code.
package net.minecraft;

public class class_1735 {
    public final class_1263 field_7871;
    private final int index;

    public class_1735(class_1263 inventory, int index) {
        this.field_7871 = inventory;
        this.index = index;
    }

    public int method_34266() {
        return index;
    }

    public boolean method_7680(class_1799 stack) {
        return true;
    }

    public class_1799 stack() {
        return field_7871.method_5438(index);
    }

    public void setStack(class_1799 stack) {
        field_7871.method_5447(index, stack);
    }
}
