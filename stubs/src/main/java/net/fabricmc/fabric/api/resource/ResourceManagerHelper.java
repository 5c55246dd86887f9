// Stand-in for Fabric API's ResourceManagerHelper (reload listeners per resource type), written from this mod's calls so the mod builds and runs here; not Fabric's code.
package net.fabricmc.fabric.api.resource;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import net.minecraft.class_3264;
import net.minecraft.class_3300;

public final class ResourceManagerHelper {
    private static final Map<class_3264, ResourceManagerHelper> HELPERS = new HashMap<>();

    private final List<IdentifiableResourceReloadListener> listeners = new ArrayList<>();

    private ResourceManagerHelper() {}

    public static ResourceManagerHelper get(class_3264 type) {
        return HELPERS.computeIfAbsent(type, t -> new ResourceManagerHelper());
    }

    public void registerReloadListener(IdentifiableResourceReloadListener listener) {
        for (IdentifiableResourceReloadListener l : listeners) {
            if (l.getFabricId().equals(listener.getFabricId())) {
                throw new IllegalStateException("Tried to register resource reload listener " + listener.getFabricId() + " twice!");
            }
        }
        listeners.add(listener);
    }

    public List<IdentifiableResourceReloadListener> listeners() {
        return Collections.unmodifiableList(listeners);
    }

    // Host side: runs every synchronous listener against the given resources, in registration order.
    public void reload(class_3300 manager) {
        for (IdentifiableResourceReloadListener l : listeners) {
            if (l instanceof SimpleSynchronousResourceReloadListener s) s.method_14491(manager);
        }
    }
}
