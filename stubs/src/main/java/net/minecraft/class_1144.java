// Stand-in for Minecraft's class_1144 (the sound manager; playing is a no-op here), written from this mod's calls so the mod builds and runs here; not Minecraft's code.
package net.minecraft;

public class class_1144 {
    public void method_4873(class_1113 sound) {}
}
