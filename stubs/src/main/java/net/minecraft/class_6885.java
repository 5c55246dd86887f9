// Stand-in for Minecraft's class_6885 (a fixed list of registry entries), written from this mod's calls so the mod builds and runs here; not Minecraft's code.
package net.minecraft;

import java.util.Iterator;
import java.util.List;

public final class class_6885<T> implements Iterable<class_6880<T>> {
    private final List<class_6880<T>> entries;

    private class_6885(List<class_6880<T>> entries) { this.entries = entries; }

    @SafeVarargs
    public static <T> class_6885<T> method_40246(class_6880<T>... entries) { return new class_6885<>(List.of(entries)); }
    boolean contains(class_6880<T> entry) { return entries.contains(entry); }
    @Override public Iterator<class_6880<T>> iterator() { return entries.iterator(); }
}
