// Stand-in for Minecraft's class_1142 (the music tracker; music is a no-op here), written from this mod's calls so the mod builds and runs here; not Minecraft's code.
package net.minecraft;

public class class_1142 {
    public void method_4859() {}
}
