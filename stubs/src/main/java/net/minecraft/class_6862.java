// Stand-in for Minecraft's class_6862 (a tag key: a registry and a tag id), written from this mod's calls so the mod builds and runs here; not Minecraft's code.
package net.minecraft;

public record class_6862<T>(class_5321<? extends class_2378<T>> registry, class_2960 id) {
    public static <T> class_6862<T> method_40092(class_5321<? extends class_2378<T>> registry, class_2960 id) {
        return new class_6862<>(registry, id);
    }

    @Override public String toString() { return "TagKey[" + registry.method_29177() + " / " + id + "]"; }
}
