// Stand-in for Minecraft's class_1928 (a level's game rules), written from this mod's calls so the mod builds and runs here; not Minecraft's code.
package net.minecraft;

public class class_1928 {
    public static final class_4313<class_4310> field_19388 = new class_4313<>("mobGriefing", true);
    public static final class_4313<class_4310> field_19390 = new class_4313<>("doMobSpawning", true);

    public boolean method_8355(class_4313<class_4310> key) { return key.fallback; }

    public static final class class_4313<T> {
        private final String name;
        private final boolean fallback;

        private class_4313(String name, boolean fallback) {
            this.name = name;
            this.fallback = fallback;
        }

        @Override
        public String toString() { return name; }
    }

    public static final class class_4310 {}
}
