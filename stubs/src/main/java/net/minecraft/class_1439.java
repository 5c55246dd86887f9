// Stand-in for Minecraft's class_1439 (an iron golem), written from this mod's calls so the mod builds and runs here; not Minecraft's code.
package net.minecraft;

public class class_1439 extends class_1314 {
    public class_1439(class_1299<? extends class_1439> type, class_1937 level) {
        super(type, level);
    }
}
