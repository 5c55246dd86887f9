// Stand-in for Minecraft's class_2487 (an NBT compound tag: named, typed values), written from this mod's calls so the mod builds and runs here; not Minecraft's code.
package net.minecraft;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

public class class_2487 implements class_2520 {
    private final Map<String, class_2520> tags = new LinkedHashMap<>();

    public class_2520 method_10566(String key, class_2520 tag) { return tags.put(key, tag); }
    public class_2520 method_10580(String key) { return tags.get(key); }
    public Set<String> method_10541() { return tags.keySet(); }
    public boolean method_10545(String key) { return tags.containsKey(key); }

    // type 99 matches any number
    public boolean method_10573(String key, int type) {
        class_2520 t = tags.get(key);
        if (t == null) return false;
        byte b = t.method_10711();
        return b == type || type == 99 && b >= 1 && b <= 6;
    }

    public void method_10567(String key, byte v) { tags.put(key, NbtValue.ofByte(v)); }
    public void method_10569(String key, int v) { tags.put(key, NbtValue.ofInt(v)); }
    public void method_10544(String key, long v) { tags.put(key, NbtValue.ofLong(v)); }
    public void method_10548(String key, float v) { tags.put(key, NbtValue.ofFloat(v)); }
    public void method_10549(String key, double v) { tags.put(key, NbtValue.ofDouble(v)); }
    public void method_10556(String key, boolean v) { method_10567(key, (byte) (v ? 1 : 0)); }
    public void method_10582(String key, String v) { tags.put(key, class_2519.method_23256(v)); }
    public void method_25927(String key, UUID v) { tags.put(key, class_2512.method_25929(v)); }

    private Number number(String key) {
        return tags.get(key) instanceof NbtValue v ? v.number() : 0;
    }
    public byte method_10571(String key) { return number(key).byteValue(); }
    public int method_10550(String key) { return number(key).intValue(); }
    public long method_10537(String key) { return number(key).longValue(); }
    public float method_10583(String key) { return number(key).floatValue(); }
    public double method_10574(String key) { return number(key).doubleValue(); }
    public boolean method_10577(String key) { return method_10571(key) != 0; }
    public String method_10558(String key) { return tags.get(key) instanceof class_2519 s ? s.method_10714() : ""; }

    public boolean method_25928(String key) {
        return tags.get(key) instanceof NbtValue v && v.type == 11 && v.ints().length == 4;
    }
    public UUID method_25926(String key) { return class_2512.method_25930(tags.get(key)); }

    // the list under the key when its elements have the given type (an empty list matches any type); else a new empty list
    public class_2499 method_10554(String key, int type) {
        if (tags.get(key) instanceof class_2499 l && (l.isEmpty() || l.elementType() == type)) return l;
        return new class_2499();
    }

    @Override public byte method_10711() { return 10; }
    @Override public class_2487 method_10707() {
        class_2487 c = new class_2487();
        tags.forEach((k, v) -> c.tags.put(k, v.method_10707()));
        return c;
    }
    @Override public boolean equals(Object o) { return o instanceof class_2487 c && c.tags.equals(tags); }
    @Override public int hashCode() { return tags.hashCode(); }
    /**
     * Keys are written bare, so a key with spaces, quotes or a colon gives text that cannot be
     * read back, unlike Minecraft, whose compound text quotes and escapes such keys.
     */
    @Override public String toString() {
        StringBuilder b = new StringBuilder("{");
        tags.forEach((k, v) -> b.append(b.length() > 1 ? "," : "").append(k).append(':').append(v));
        return b.append('}').toString();
    }
}
