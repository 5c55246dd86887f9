// The clients the stand-in host runs in one process: the start's own and a second game window's for each joined player.
// A window is its own game, so while one runs (its lines, its tick, what the server sends it) it is the current client
// and the client classes' static state is its own: the mod's client package, the keys held and the key bindings' state.
// Not the game's code.
package standin;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Stream;
import net.minecraft.class_304;
import net.minecraft.class_310;
import net.minecraft.class_3222;
import net.minecraft.class_3675;

public final class Clients {
    private static final List<class_310> ALL = new ArrayList<>();
    private static final List<Field> FIELDS = new ArrayList<>();
    /** Each client's state while another one runs; a client not in here starts from a started client's. */
    private static final Map<class_310, State> SAVED = new HashMap<>();
    private static State fresh;
    private static class_310 current;

    /** A field's value, and a copy of what a map or collection held. */
    private record Value(Object value, Object held) {}

    private record State(Map<Field, Value> statics, int[] keys) {}

    private Clients() {}

    /** The start's client, once its resources are loaded: what the client classes (the client entrypoint's package) hold now is what every window's client starts from. */
    static void start(class_310 client, Class<?> entrypoint) throws ReflectiveOperationException {
        List<Class<?>> classes = new ArrayList<>(List.of(class_3675.class));
        try {
            Path root = Path.of(entrypoint.getProtectionDomain().getCodeSource().getLocation().toURI());
            try (Stream<Path> files = Files.walk(root.resolve(entrypoint.getPackageName().replace('.', '/')))) {
                for (Path p : files.filter(p -> p.toString().endsWith(".class")).toList()) {
                    String name = root.relativize(p).toString().replace(p.getFileSystem().getSeparator(), ".");
                    classes.add(Class.forName(name.substring(0, name.length() - 6), true, entrypoint.getClassLoader()));
                }
            }
        } catch (java.io.IOException | java.net.URISyntaxException e) {
            throw new IllegalStateException(e);
        }
        for (Class<?> c : classes) {
            for (Field f : c.getDeclaredFields()) {
                int m = f.getModifiers();
                if (Modifier.isStatic(m) && !f.isSynthetic() && !(Modifier.isFinal(m) && !Map.class.isAssignableFrom(f.getType())
                        && !Collection.class.isAssignableFrom(f.getType()))) {
                    f.setAccessible(true);
                    FIELDS.add(f);
                }
            }
        }
        ALL.add(client);
        current = client;
        fresh = save();
    }

    /** A joined player's client, a second window. */
    static void open(class_310 client) { ALL.add(client); }

    /** The window's player has left. */
    static void close(class_310 client) {
        ALL.remove(client);
        SAVED.remove(client);
    }

    /** Runs with this client current, then the one that was. */
    public static void as(class_310 client, Runnable run) {
        class_310 was = current;
        if (client == was) {
            run.run();
            return;
        }
        swap(client);
        try {
            run.run();
        } finally {
            swap(was);
        }
    }

    /** What the server sends a player reaches that player's client. */
    public static void toClientOf(class_3222 player, Runnable receive) {
        for (class_310 c : List.copyOf(ALL)) {
            if (c.field_1724 != null && c.field_1724.method_5667().equals(player.method_5667())) as(c, receive);
        }
    }

    private static void swap(class_310 to) {
        SAVED.put(current, save());
        State s = SAVED.remove(to);
        load(s == null ? fresh : s);
        current = to;
        class_310.setCurrent(to);
    }

    private static State save() {
        Map<Field, Value> statics = new HashMap<>();
        try {
            for (Field f : FIELDS) {
                Object v = f.get(null);
                statics.put(f, new Value(v, v instanceof Map<?, ?> m ? new LinkedHashMap<>(m) : v instanceof Collection<?> c ? new ArrayList<>(c) : null));
            }
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        }
        return new State(statics, class_304.states());
    }

    @SuppressWarnings({"unchecked", "rawtypes"})
    private static void load(State s) {
        try {
            for (Field f : FIELDS) {
                Value v = s.statics().get(f);
                if (!Modifier.isFinal(f.getModifiers())) f.set(null, v.value());
                if (v.value() instanceof Map m && !m.equals(v.held())) {
                    m.clear();
                    m.putAll((Map) v.held());
                } else if (v.value() instanceof Collection c && !new ArrayList<>(c).equals(v.held())) {
                    c.clear();
                    c.addAll((Collection) v.held());
                }
            }
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        }
        class_304.states(s.keys());
    }
}
