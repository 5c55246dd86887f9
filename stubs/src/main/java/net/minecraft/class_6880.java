// Stand-in for Minecraft's class_6880 (a registry entry: a value with its key and tags; class_6883 is one held by a registry), written from this mod's calls so the mod builds and runs here; not Minecraft's code.
package net.minecraft;

import java.util.HashSet;
import java.util.Optional;
import java.util.Set;

public interface class_6880<T> {
    T comp_349();

    Optional<class_5321<T>> method_40230();

    boolean method_40220(class_6862<T> tag);

    default boolean method_40225(class_5321<T> key) { return method_40230().map(key::equals).orElse(false); }

    // an entry outside any registry
    static <T> class_6880<T> method_40223(T value) {
        return new class_6880<>() {
            @Override public T comp_349() { return value; }
            @Override public Optional<class_5321<T>> method_40230() { return Optional.empty(); }
            @Override public boolean method_40220(class_6862<T> tag) { return false; }
            @Override public String toString() { return "Direct{" + value + "}"; }
        };
    }

    class class_6883<T> implements class_6880<T> {
        private final class_5321<T> key;
        private final T value;
        final Set<class_6862<T>> tags = new HashSet<>();

        class_6883(class_5321<T> key, T value) {
            this.key = key;
            this.value = value;
        }

        public class_5321<T> method_40237() { return key; }
        @Override public T comp_349() { return value; }
        @Override public Optional<class_5321<T>> method_40230() { return Optional.of(key); }
        @Override public boolean method_40220(class_6862<T> tag) { return tags.contains(tag); }
        @Override public String toString() { return "Reference{" + key + "=" + value + "}"; }
    }
}
