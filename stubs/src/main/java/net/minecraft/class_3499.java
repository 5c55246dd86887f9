// Stand-in for Minecraft's class_3499 (a structure template: a box's size and the blocks laid in it), written from this mod's calls so the mod builds and runs here; not Minecraft's code.
package net.minecraft;

import java.util.List;

public class class_3499 {
    public record Block(class_2338 pos, class_2680 state) {}

    private final class_2338 size;
    private final List<Block> blocks;

    public class_3499(class_2338 size, List<Block> blocks) {
        this.size = size;
        this.blocks = List.copyOf(blocks);
    }

    // the box's size along x, y and z
    public class_2338 method_15160() {
        return size;
    }

    // lays the template's blocks with its lowest corner at origin
    public void place(class_1937 world, class_2338 origin) {
        for (Block b : blocks) world.method_8652(origin.method_10069(b.pos().method_10263(), b.pos().method_10264(), b.pos().method_10260()), b.state(), 2);
    }
}
