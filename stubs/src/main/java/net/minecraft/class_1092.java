// Stand-in for Minecraft's class_1092 (the baked model manager; no models are baked here: the missing model is a plain one, and lookups of other models find none), written from this mod's calls so the mod builds and runs here; not Minecraft's code.
package net.minecraft;

import java.util.Map;

public class class_1092 {
    // No quads and no display transforms; drawn like any other model.
    private final class_1087 missing = new class_1087() {
        private final class_809 transforms = new class_809(Map.of());

        @Override public boolean method_4713() { return false; }

        @Override public class_809 method_4709() { return transforms; }
    };

    public class_1087 getModel(class_2960 id) { return null; }

    public class_1087 method_4744() { return missing; }
}
