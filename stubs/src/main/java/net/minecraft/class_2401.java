// Stand-in for Minecraft's class_2401 (a lever), written from this mod's calls so the mod builds and runs here; not Minecraft's code.
package net.minecraft;

public class class_2401 extends FaceSwitch {
    public class_2401(class_4970.class_2251 settings) {
        super(settings);
    }
}
