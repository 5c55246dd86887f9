// Stand-in for Minecraft's class_3716 (a block named by the mod only in a type test), written from this mod's calls so the mod builds and runs here; not Minecraft's code.
package net.minecraft;

public abstract class class_3716 extends class_2248 {
    protected class_3716(class_4970.class_2251 settings) {
        super(settings);
    }
}
