// Stand-in for Minecraft's class_1928 (a level's game rules), written from this mod's calls so the mod builds and runs here; not Minecraft's code.
package net.minecraft;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

public class class_1928 {
    /** The rules by name, as the gamerule command names them. */
    public static final Map<String, class_4313<?>> BY_NAME = new LinkedHashMap<>();
    public static final class_4313<class_4310> field_19388 = new class_4313<>("mobGriefing", true);
    public static final class_4313<class_4310> field_19390 = new class_4313<>("doMobSpawning", true);
    static final class_4313<class_4310> DAYLIGHT_CYCLE = new class_4313<>("doDaylightCycle", true);
    public static final class_4313<class_4310> COMMAND_FEEDBACK = new class_4313<>("sendCommandFeedback", true);
    static final class_4313<Integer> SLEEPING_PERCENTAGE = new class_4313<>("playersSleepingPercentage", 100);

    private final Map<class_4313<?>, Object> values = new HashMap<>();

    public boolean method_8355(class_4313<class_4310> key) { return (Boolean) value(key); }

    public Object value(class_4313<?> key) { return values.getOrDefault(key, key.fallback); }

    /** A rule takes a value of its own kind (true or false, or a whole number); false when the value is of another kind. */
    public boolean set(class_4313<?> key, Object value) {
        if (value.getClass() != key.fallback.getClass()) return false;
        values.put(key, value);
        return true;
    }

    public static final class class_4313<T> {
        private final String name;
        private final Object fallback;

        private class_4313(String name, Object fallback) {
            this.name = name;
            this.fallback = fallback;
            BY_NAME.put(name, this);
        }

        @Override
        public String toString() { return name; }
    }

    public static final class class_4310 {}
}
