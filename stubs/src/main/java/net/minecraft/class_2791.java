// Stand-in for Minecraft's class_2791 (a chunk of a level, as the structure code reads it), written from this mod's calls so the mod builds and runs here; not Minecraft's code.
package net.minecraft;

import org.jetbrains.annotations.Nullable;

public class class_2791 {
    private final class_3218 world;
    private final class_1923 pos;

    class_2791(class_3218 world, class_1923 pos) {
        this.world = world;
        this.pos = pos;
    }

    @Nullable
    public class_3449 method_12181(class_3195 structure) {
        return world.method_27056().startAt(structure, pos);
    }
}
