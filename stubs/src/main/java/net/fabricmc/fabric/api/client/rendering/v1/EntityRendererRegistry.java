// Stand-in for Fabric API's EntityRendererRegistry (which renderer factory draws an entity type), written from this mod's calls so the mod builds and runs here; not Fabric's code.
package net.fabricmc.fabric.api.client.rendering.v1;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;
import net.minecraft.class_1297;
import net.minecraft.class_1299;
import net.minecraft.class_5617;

public final class EntityRendererRegistry {
    private static final Map<class_1299<?>, class_5617<?>> FACTORIES = new LinkedHashMap<>();

    private EntityRendererRegistry() {}

    public static <E extends class_1297> void register(class_1299<? extends E> entityType, class_5617<E> factory) {
        FACTORIES.put(entityType, factory);
    }

    // Host side: every registered factory, to build the renderers from.
    public static Map<class_1299<?>, class_5617<?>> factories() {
        return Collections.unmodifiableMap(FACTORIES);
    }
}
