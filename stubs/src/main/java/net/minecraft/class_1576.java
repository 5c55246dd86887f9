// Stand-in for Minecraft's class_1576 (a husk), written from this mod's calls so the mod builds and runs here; not Minecraft's code.
package net.minecraft;

public class class_1576 extends class_1642 {
    public class_1576(class_1299<? extends class_1576> type, class_1937 level) {
        super(type, level);
    }
}
