// Stand-in for Minecraft's class_1452 (a pig), written from this mod's calls so the mod builds and runs here; not Minecraft's code.
package net.minecraft;

public class class_1452 extends class_1314 {
    public class_1452(class_1299<? extends class_1452> type, class_1937 level) {
        super(type, level);
    }
}
