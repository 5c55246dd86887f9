// Part of the stand-in for Minecraft's blocks (class_2248): the thin shape of a block standing against one side
// of its space (wall banner and sign, door, trapdoor); written for this stand-in, not Minecraft's code.
package net.minecraft;

final class SideShapes {
    private SideShapes() {
    }

    /** A slab {@code thick} pixels deep against the side of the space opposite to {@code facing}. */
    static class_265 against(class_2350 facing, double thick) {
        return switch (facing) {
            case field_11035 -> class_2248.method_9541(0, 0, 0, 16, 16, thick);
            case field_11039 -> class_2248.method_9541(16 - thick, 0, 0, 16, 16, 16);
            case field_11034 -> class_2248.method_9541(0, 0, 0, thick, 16, 16);
            default -> class_2248.method_9541(0, 0, 16 - thick, 16, 16, 16);
        };
    }
}
