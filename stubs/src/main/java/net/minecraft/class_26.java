// Stand-in for Minecraft's class_26 (a level's saved-data store: what a save wrote is read back when the data is first asked for), written from this mod's calls so the mod builds and runs here; not Minecraft's code.
package net.minecraft;

import java.util.HashMap;
import java.util.Map;

public class class_26 {
    private final Map<String, class_18> states = new HashMap<>();
    private final Map<String, class_2487> saved = new HashMap<>();
    private class_7225.class_7874 registries;

    @SuppressWarnings("unchecked")
    public <T extends class_18> T method_17924(class_18.class_8645 type, String id) {
        return (T) states.computeIfAbsent(id, k -> saved.containsKey(k)
                ? type.comp_1606().apply(saved.remove(k), registries) : type.comp_1605().get());
    }

    // Host side: every piece as the game writes it on quitting, and that save handed to a new store.
    public class_2487 save(class_7225.class_7874 registries) {
        class_2487 tag = new class_2487();
        saved.forEach(tag::method_10566);
        states.forEach((id, state) -> tag.method_10566(id, state.method_75(new class_2487(), registries)));
        return tag;
    }

    public void load(class_2487 tag, class_7225.class_7874 registries) {
        this.registries = registries;
        for (String id : tag.method_10541()) saved.put(id, (class_2487) tag.method_10580(id));
    }
}
