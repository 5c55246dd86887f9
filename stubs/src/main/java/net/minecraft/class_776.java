// Stand-in for Minecraft's class_776 (the block render manager; drawing a block is a no-op here), written from this mod's calls so the mod builds and runs here; not Minecraft's code.
package net.minecraft;

public class class_776 {
    public void method_3353(class_2680 state, class_4587 matrices, class_4597 vertexConsumers, int light, int overlay) {}
}
