// Stand-in for Minecraft's class_5455 (a world's registries by key: the built-in ones and the data-driven ones), written from this mod's calls so the mod builds and runs here; not Minecraft's code.
package net.minecraft;

import com.mojang.serialization.DynamicOps;

import java.util.HashMap;
import java.util.Map;
import java.util.Optional;

public class class_5455 implements class_7225.class_7874 {
    private final Map<class_5321<?>, class_2378<?>> registries = new HashMap<>();

    // the built-in registries plus empty data-driven ones (biomes, structures, damage types, world presets, loot tables)
    public class_5455() {
        for (class_2378<?> r : class_7923.all()) registries.put(r.method_30517(), r);
        for (class_5321<?> k : new class_5321<?>[]{class_7924.field_41236, class_7924.field_41246, class_7924.field_42534,
                class_7924.field_41250, class_7924.field_50079}) {
            registries.put(k, newRegistry(k));
        }
    }

    @SuppressWarnings({"unchecked", "rawtypes"})
    private static class_2378<?> newRegistry(class_5321<?> k) { return new class_2378((class_5321) k); }

    // serialization operations that may look registries up; here the given ones as they are
    public <V> DynamicOps<V> method_57093(DynamicOps<V> ops) { return ops; }

    @SuppressWarnings("unchecked")
    public <E> Optional<class_2378<E>> method_33310(class_5321<? extends class_2378<? extends E>> key) {
        return Optional.ofNullable((class_2378<E>) registries.get(key));
    }

    public <E> class_2378<E> method_30530(class_5321<? extends class_2378<? extends E>> key) {
        return this.<E>method_33310(key).orElseThrow(() -> new IllegalStateException("Missing registry: " + key));
    }
}
