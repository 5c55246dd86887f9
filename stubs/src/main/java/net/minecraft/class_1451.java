// Stand-in for Minecraft's class_1451 (a cat), written from this mod's calls so the mod builds and runs here; not Minecraft's code.
package net.minecraft;

public class class_1451 extends class_1321 {
    public class_1451(class_1299<? extends class_1451> type, class_1937 level) {
        super(type, level);
    }
}
