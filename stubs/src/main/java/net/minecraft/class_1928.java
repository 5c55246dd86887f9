// Stand-in for Minecraft's class_1928 (a level's game rules), written from this mod's calls so the mod builds and runs here; not Minecraft's code.
package net.minecraft;

import java.util.HashMap;
import java.util.Map;

public class class_1928 {
    public static final class_4313<class_4310> field_19388 = new class_4313<>("mobGriefing", true);
    public static final class_4313<class_4310> field_19390 = new class_4313<>("doMobSpawning", true);

    private final Map<class_4313<?>, Boolean> values = new HashMap<>();

    public boolean method_8355(class_4313<class_4310> key) { return values.getOrDefault(key, key.fallback); }

    public void method_20746(class_4313<class_4310> key, boolean value) { values.put(key, value); }

    public static final class class_4313<T> {
        private final String name;
        private final boolean fallback;

        private class_4313(String name, boolean fallback) {
            this.name = name;
            this.fallback = fallback;
        }

        public String method_20771() { return name; }

        @Override
        public String toString() { return name; }
    }

    public static final class class_4310 {}
}
