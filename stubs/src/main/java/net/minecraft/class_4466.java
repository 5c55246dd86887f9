// Stand-in for Minecraft's class_4466 (a bee), written from this mod's calls so the mod builds and runs here; not Minecraft's code.
package net.minecraft;

public class class_4466 extends class_1314 {
    public class_4466(class_1299<? extends class_4466> type, class_1937 world) {
        super(type, world);
    }
}
