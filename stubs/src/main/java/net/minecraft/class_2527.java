// Stand-in for Minecraft's class_2527 (a torch), written from this mod's calls so the mod builds and runs here; not Minecraft's code.
package net.minecraft;

public abstract class class_2527 extends class_2248 {
    protected class_2527(class_4970.class_2251 settings) {
        super(settings);
    }
}
