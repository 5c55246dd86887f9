// Stand-in for Minecraft's class_442 (the title screen), written from this mod's calls so the mod builds and runs here; not Minecraft's code.
package net.minecraft;

public class class_442 extends class_437 {
    public class_442() { super(class_2561.method_43471("narrator.screen.title")); }
}
