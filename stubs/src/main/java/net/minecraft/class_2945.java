// Stand-in for Minecraft's class_2945 (an entity's tracked data), written from this mod's calls so the mod builds and runs here; not Minecraft's code.
package net.minecraft;

import java.util.HashMap;
import java.util.Map;
import java.util.Objects;
import java.util.concurrent.atomic.AtomicInteger;

public class class_2945 {
    private static final AtomicInteger NEXT_ID = new AtomicInteger();

    private final class_1297 owner;
    private final Map<Integer, Object> values;
    private final Map<Integer, class_2940<?>> keys;
    private boolean dirty;

    private class_2945(class_1297 owner, Map<Integer, Object> values, Map<Integer, class_2940<?>> keys) {
        this.owner = owner;
        this.values = values;
        this.keys = keys;
    }

    // a client copy takes the server entity's values, as the game's tracked data packet brings them
    void copyFrom(class_2945 server) {
        server.values.forEach((id, value) -> {
            if (values.containsKey(id) && !Objects.equals(values.put(id, value), value)) owner.method_5674(keys.get(id));
        });
    }

    /**
     * The owner class is ignored in this stub, and ids come from one counter shared by every
     * class; Minecraft numbers each entity class's tracked data starting after the ids its
     * superclass has registered.
     */
    public static <T> class_2940<T> method_12791(Class<? extends class_1297> owner, class_2941<T> type) {
        return type.method_12717(NEXT_ID.getAndIncrement());
    }

    @SuppressWarnings("unchecked")
    public <T> T method_12789(class_2940<T> key) {
        if (!values.containsKey(key.comp_2327())) throw new IllegalArgumentException("Unknown tracked data " + key.comp_2327());
        return (T) values.get(key.comp_2327());
    }

    public <T> void method_12778(class_2940<T> key, T value) {
        if (!values.containsKey(key.comp_2327())) throw new IllegalArgumentException("Unknown tracked data " + key.comp_2327());
        Object old = values.put(key.comp_2327(), value);
        if (!Objects.equals(old, value)) {
            dirty = true;
            owner.method_5674(key);
        }
    }

    public static class class_9222 {
        private final class_1297 owner;
        private final Map<Integer, Object> values = new HashMap<>();
        private final Map<Integer, class_2940<?>> keys = new HashMap<>();

        public class_9222(class_1297 owner) { this.owner = owner; }

        public <T> class_9222 method_56912(class_2940<T> key, T value) {
            values.put(key.comp_2327(), value);
            keys.put(key.comp_2327(), key);
            return this;
        }

        public class_2945 method_56914() { return new class_2945(owner, values, keys); }
    }
}
