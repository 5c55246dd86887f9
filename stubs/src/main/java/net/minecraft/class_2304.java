// Stand-in for Minecraft's class_2304 (a block type the mod only tests for with instanceof), written from this mod's calls so the mod builds and runs here; not Minecraft's code.
package net.minecraft;

public class class_2304 extends class_2248 {
    public class_2304(class_4970.class_2251 settings) { super(settings); }
}
