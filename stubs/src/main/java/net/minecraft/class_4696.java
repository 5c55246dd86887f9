// Stand-in for Minecraft's class_4696 (which render layer a block or item uses), written from this mod's calls so the mod builds and runs here; not Minecraft's code.
package net.minecraft;

// Items are drawn from the block atlas, translucent so that cut-out and see-through textures both work.
public class class_4696 {
    public static class_1921 method_23678(class_1799 stack, boolean direct) {
        return class_1921.method_23580(class_2960.method_60655("minecraft", "textures/atlas/blocks.png"));
    }
}
