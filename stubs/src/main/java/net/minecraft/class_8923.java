// Stand-in for Minecraft's class_8923 (a see-through block such as glass), written from this mod's calls so the mod builds and runs here; not Minecraft's code.
package net.minecraft;

public class class_8923 extends class_2248 {
    public class_8923(class_4970.class_2251 settings) {
        super(settings);
    }
}
