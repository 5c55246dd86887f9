// Stand-in for Minecraft's class_26 (a level's saved-data store), written from this mod's calls so the mod builds and runs here; not Minecraft's code.
package net.minecraft;

import java.util.HashMap;
import java.util.Map;

public class class_26 {
    private final Map<String, class_18> states = new HashMap<>();

    @SuppressWarnings("unchecked")
    public <T extends class_18> T method_17924(class_18.class_8645 type, String id) {
        return (T) states.computeIfAbsent(id, k -> type.comp_1605().get());
    }
}
