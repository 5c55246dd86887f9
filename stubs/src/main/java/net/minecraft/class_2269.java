// Stand-in for Minecraft's class_2269 (a button), written from this mod's calls so the mod builds and runs here; not Minecraft's code.
package net.minecraft;

public class class_2269 extends FaceSwitch {
    public class_2269(class_4970.class_2251 settings) {
        super(settings);
    }
}
