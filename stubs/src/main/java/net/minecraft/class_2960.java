// Stand-in for Minecraft's class_2960 (an identifier, namespace:path), written from this mod's calls so the mod builds and runs here; not Minecraft's code.
package net.minecraft;

public final class class_2960 {
    private final String namespace;
    private final String path;

    private class_2960(String namespace, String path) {
        this.namespace = namespace;
        this.path = path;
    }

    public static class_2960 method_60655(String namespace, String path) {
        // Bad characters throw IllegalArgumentException in this stub; Minecraft throws its own
        // invalid identifier exception, a RuntimeException that is not an
        // IllegalArgumentException, so a catch written for one misses the other.
        if (!valid(namespace, "_-.") || !valid(path, "_-./"))
            throw new IllegalArgumentException("Non [a-z0-9_.-] character in identifier: " + namespace + ":" + path);
        return new class_2960(namespace, path);
    }

    // "ns:path" or "path" (namespace minecraft); null when malformed
    public static class_2960 method_12829(String s) {
        int i = s.indexOf(':');
        String ns = i < 0 ? "minecraft" : s.substring(0, i), p = i < 0 ? s : s.substring(i + 1);
        if (ns.isEmpty()) ns = "minecraft";
        return valid(ns, "_-.") && valid(p, "_-./") ? new class_2960(ns, p) : null;
    }

    private static boolean valid(String s, String extra) {
        for (int i = 0; i < s.length(); i++) {
            char c = s.charAt(i);
            if (!(c >= 'a' && c <= 'z' || c >= '0' && c <= '9' || extra.indexOf(c) >= 0)) return false;
        }
        return true;
    }

    public String method_12836() { return namespace; }
    public String method_12832() { return path; }

    @Override public boolean equals(Object o) {
        return o instanceof class_2960 id && id.namespace.equals(namespace) && id.path.equals(path);
    }
    @Override public int hashCode() { return 31 * namespace.hashCode() + path.hashCode(); }
    @Override public String toString() { return namespace + ":" + path; }
}
