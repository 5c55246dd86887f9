// Stand-in for Minecraft's class_1543 (an illager), written from this mod's calls so the mod builds and runs here; not Minecraft's code.
package net.minecraft;

public abstract class class_1543 extends class_1588 {
    protected class_1543(class_1299<? extends class_1543> type, class_1937 level) {
        super(type, level);
    }
}
