// Stand-in for Minecraft's class_1548 (a creeper), written from this mod's calls so the mod builds and runs here; not Minecraft's code.
package net.minecraft;

public class class_1548 extends class_1588 {
    public class_1548(class_1299<? extends class_1548> type, class_1937 level) {
        super(type, level);
    }
}
