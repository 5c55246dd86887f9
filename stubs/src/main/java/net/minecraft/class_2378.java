// Stand-in for Minecraft's class_2378 (a registry: ids, keys and values, in registration order, with tags), written from this mod's calls so the mod builds and runs here; not Minecraft's code.
package net.minecraft;

import java.util.ArrayList;
import java.util.Collections;
import java.util.IdentityHashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;

public class class_2378<T> implements class_7871<T>, Iterable<T> {
    private final class_5321<? extends class_2378<T>> key;
    private final Map<class_2960, class_6880.class_6883<T>> byId = new LinkedHashMap<>();
    private final Map<T, class_6880.class_6883<T>> byValue = new IdentityHashMap<>();
    private final List<T> values = new ArrayList<>();

    // the value an unknown id reads as (air for blocks and items), or null
    private final class_2960 defaultId;

    public class_2378(class_5321<? extends class_2378<T>> key) { this(key, null); }

    class_2378(class_5321<? extends class_2378<T>> key, class_2960 defaultId) { this.key = key; this.defaultId = defaultId; }

    public static <V, T extends V> T method_10230(class_2378<V> registry, class_2960 id, T value) {
        registry.add(id, value);
        return value;
    }

    public static <T> class_6880.class_6883<T> method_47985(class_2378<T> registry, class_2960 id, T value) {
        return registry.add(id, value);
    }

    /**
     * Unlike Minecraft's registry, this one has no frozen state, so a late registration never
     * fails for coming too late; only a duplicate id or value throws.
     */
    private synchronized class_6880.class_6883<T> add(class_2960 id, T value) {
        if (byId.containsKey(id)) throw new IllegalStateException("Duplicate registration of " + id + " in " + key.method_29177());
        if (byValue.containsKey(value)) throw new IllegalStateException("Value registered twice in " + key.method_29177() + ": " + id);
        class_6880.class_6883<T> ref = new class_6880.class_6883<>(class_5321.method_29179(key, id), value);
        byId.put(id, ref);
        byValue.put(value, ref);
        values.add(value);
        return ref;
    }

    public class_5321<? extends class_2378<T>> method_30517() { return key; }

    /**
     * Gives null for an unknown value even when a default id is set. Minecraft's defaulted
     * registry returns its default id instead.
     */
    public class_2960 method_10221(T value) {
        class_6880.class_6883<T> ref = byValue.get(value);
        return ref == null ? null : ref.method_40237().method_29177();
    }

    public T method_10223(class_2960 id) {
        class_6880.class_6883<T> ref = byId.getOrDefault(id, defaultId == null ? null : byId.get(defaultId));
        return ref == null ? null : ref.comp_349();
    }
    public boolean method_35842(class_5321<T> k) { return sameRegistry(k) && byId.containsKey(k.method_29177()); }

    private boolean sameRegistry(class_5321<?> k) { return k.method_41185().equals(key.method_29177()); }

    public Optional<class_6880.class_6883<T>> method_40264(class_5321<T> k) {
        return sameRegistry(k) ? Optional.ofNullable(byId.get(k.method_29177())) : Optional.empty();
    }
    @Override public Optional<class_6880.class_6883<T>> method_46746(class_5321<T> k) { return method_40264(k); }
    public class_6880.class_6883<T> method_40290(class_5321<T> k) {
        return method_40264(k).orElseThrow(() -> new IllegalStateException("Missing key in " + key.method_29177() + ": " + k));
    }

    @Override public Iterator<T> iterator() { return Collections.unmodifiableList(values).iterator(); }

    // tags: which values a tag holds (filled by whoever supplies the tag's contents)
    @SafeVarargs
    public final void bindTag(class_6862<T> tag, T... members) {
        for (T v : members) {
            class_6880.class_6883<T> ref = byValue.get(v);
            if (ref == null) throw new IllegalArgumentException("Not registered in " + key.method_29177() + ": " + v);
            ref.tags.add(tag);
        }
    }
    public boolean isIn(T value, class_6862<T> tag) {
        class_6880.class_6883<T> ref = byValue.get(value);
        return ref != null && ref.method_40220(tag);
    }

    @Override public String toString() { return "Registry[" + key.method_29177() + "]"; }
}
