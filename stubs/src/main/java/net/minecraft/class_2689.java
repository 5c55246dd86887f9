// Stand-in for Minecraft's class_2689 (a block's state manager: every combination of its properties), written from this mod's calls so the mod builds and runs here; not Minecraft's code.
package net.minecraft;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Builds one state for each combination of property values; the first, made of every property's
 * first value, is the default.
 */
public class class_2689<O, S> {
    public interface Factory<O, S> {
        S create(O owner, Map<class_2769<?>, Comparable<?>> values);
    }

    private final Map<Map<class_2769<?>, Comparable<?>>, S> table = new HashMap<>();
    private final List<S> states = new ArrayList<>();

    private class_2689(O owner, Map<String, class_2769<?>> properties, Factory<O, S> factory) {
        List<Map<class_2769<?>, Comparable<?>>> combos = new ArrayList<>();
        combos.add(new LinkedHashMap<>());
        for (class_2769<?> p : properties.values()) {
            List<Map<class_2769<?>, Comparable<?>>> next = new ArrayList<>();
            for (Map<class_2769<?>, Comparable<?>> c : combos) {
                for (Comparable<?> v : p.method_11898()) {
                    Map<class_2769<?>, Comparable<?>> m = new LinkedHashMap<>(c);
                    m.put(p, v);
                    next.add(m);
                }
            }
            combos = next;
        }
        for (Map<class_2769<?>, Comparable<?>> c : combos) {
            Map<class_2769<?>, Comparable<?>> values = Collections.unmodifiableMap(c);
            S state = factory.create(owner, values);
            table.put(values, state);
            states.add(state);
        }
    }

    public S method_11664() {
        return states.get(0);
    }

    public List<S> method_11662() {
        return Collections.unmodifiableList(states);
    }

    S lookup(Map<class_2769<?>, Comparable<?>> values) {
        return table.get(values);
    }

    public static class class_2690<O, S> {
        private final O owner;
        private final Map<String, class_2769<?>> properties = new LinkedHashMap<>();

        public class_2690(O owner) {
            this.owner = owner;
        }

        /**
         * Only a repeated name is refused here; Minecraft also rejects badly formed names and
         * properties with fewer than two values.
         */
        public class_2690<O, S> method_11667(class_2769<?>... props) {
            for (class_2769<?> p : props) {
                if (properties.containsKey(p.method_11899())) {
                    throw new IllegalArgumentException(owner + " has property " + p.method_11899() + " twice");
                }
                properties.put(p.method_11899(), p);
            }
            return this;
        }

        public class_2689<O, S> build(Factory<O, S> factory) {
            return new class_2689<>(owner, properties, factory);
        }
    }
}
