// Stand-in for Minecraft's class_2537 (a wall-mounted block named by the mod only in a type test), written from this mod's calls so the mod builds and runs here; not Minecraft's code.
package net.minecraft;

public abstract class class_2537 extends class_2248 {
    protected class_2537(class_4970.class_2251 settings) {
        super(settings);
    }
}
