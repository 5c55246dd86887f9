// Stand-in for Minecraft's class_3988 (a merchant, the base of villagers and traders), written from this mod's calls so the mod builds and runs here; not Minecraft's code.
package net.minecraft;

public abstract class class_3988 extends class_1314 {
    protected class_3988(class_1299<? extends class_3988> type, class_1937 world) {
        super(type, world);
    }
}
