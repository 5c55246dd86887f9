// Stand-in for Minecraft's class_1799 (an item stack: item, count, data components), written from this mod's calls so the mod builds and runs here; not Minecraft's code.
package net.minecraft;

import java.util.LinkedHashMap;
import java.util.Map;

public final class class_1799 {
    public static final class_1799 field_8037 = new class_1799(null, 0);

    private final class_1792 item;
    private int count;
    private final Map<class_9331<?>, Object> components;

    public class_1799(class_1792 item) {
        this(item, 1);
    }

    public class_1799(class_1792 item, int count) {
        this.item = item;
        this.count = count;
        this.components = item == null ? new LinkedHashMap<>() : new LinkedHashMap<>(item.components());
    }

    private class_1799(class_1792 item, int count, Map<class_9331<?>, Object> components) {
        this.item = item;
        this.count = count;
        this.components = new LinkedHashMap<>(components);
    }

    public boolean method_7960() {
        return item == null || count <= 0 || item == class_1802.field_8162;
    }

    public class_1792 method_7909() {
        return method_7960() ? class_1802.field_8162 : item;
    }

    public int method_7947() {
        return method_7960() ? 0 : count;
    }

    public void setCount(int count) {
        if (this != field_8037) this.count = count;
    }

    public void method_7934(int amount) {
        setCount(count - amount);
    }

    public boolean method_31574(class_1792 other) {
        return method_7909() == other;
    }

    public boolean method_31573(class_6862<class_1792> tag) {
        return !method_7960() && (class_7923.field_41178.isIn(item, tag)
                || Tags.contains(tag.id().toString(), class_7923.field_41178.method_10221(item).toString()));
    }

    public class_1799 method_7972() {
        return method_7960() ? field_8037 : new class_1799(item, count, components);
    }

    public class_1799 split(int amount) {
        int taken = Math.min(amount, method_7947());
        class_1799 part = method_7972();
        part.setCount(taken);
        method_7934(taken);
        return taken <= 0 ? field_8037 : part;
    }

    public void method_57008(int amount, class_1309 entity) {
        if (!(entity instanceof class_1657 player) || !player.method_31549().field_7477) method_7934(amount);
    }

    @SuppressWarnings("unchecked")
    public <T> T method_57824(class_9331<? extends T> type) {
        return (T) components.get(type);
    }

    public <T> T method_57825(class_9331<? extends T> type, T fallback) {
        T value = method_57824(type);
        return value != null ? value : fallback;
    }

    public boolean method_57826(class_9331<?> type) {
        return components.containsKey(type);
    }

    @SuppressWarnings("unchecked")
    public <T> T method_57379(class_9331<? super T> type, T value) {
        if (this == field_8037) return null;
        return (T) (value == null ? components.remove(type) : components.put(type, value));
    }

    @SuppressWarnings("unchecked")
    public <T> T method_57381(class_9331<? extends T> type) {
        return (T) components.remove(type);
    }

    public Map<class_9331<?>, Object> components() {
        return components;
    }

    public class_1799 method_7910(class_1937 level, class_1309 entity) {
        return method_7909().method_7861(this, level, entity);
    }

    public int method_7935(class_1309 entity) {
        return method_7909().method_7881(this, entity);
    }

    public boolean method_7958() {
        // Without a glint override this gives false, unlike Minecraft, which then asks the item,
        // so enchanted stacks glint.
        Boolean glint = method_57824(class_9334.ENCHANTMENT_GLINT_OVERRIDE);
        return glint != null && glint;
    }

    public int maxDamage() {
        Integer max = method_57824(class_9334.MAX_DAMAGE);
        return max == null ? 0 : max;
    }

    public int damage() {
        Integer damage = method_57824(class_9334.DAMAGE);
        return damage == null ? 0 : damage;
    }

    public boolean isDamaged() {
        return method_7963() && damage() > 0;
    }

    public boolean method_7963() {
        return !method_7960() && maxDamage() > 0 && !method_57826(class_9334.UNBREAKABLE) && method_57826(class_9334.DAMAGE);
    }

    public void method_7970(int amount, class_1309 entity, class_1304 slot) {
        // Damage lands in full on either side with no break event here, unlike Minecraft, which
        // lets enchantments such as Unbreaking cut it, acts only on a server world and signals the
        // break.
        if (!method_7963() || amount <= 0) return;
        if (entity instanceof class_1657 player && player.method_31549().field_7477) return;
        int damage = damage() + amount;
        if (damage >= maxDamage()) {
            method_7934(1);
            method_57379(class_9334.DAMAGE, 0);
        } else {
            method_57379(class_9334.DAMAGE, damage);
        }
    }

    // both empty, or the same item, count and components
    static boolean same(class_1799 a, class_1799 b) {
        if (a.method_7960() || b.method_7960()) return a.method_7960() == b.method_7960();
        return a.item == b.item && a.count == b.count && a.components.equals(b.components);
    }

    @Override
    public String toString() {
        return method_7947() + " " + method_7909();
    }

    private static final class Tags {
        private static final Map<String, java.util.Set<String>> CACHE = new java.util.HashMap<>();

        static synchronized boolean contains(String tag, String id) {
            return load(tag, new java.util.HashSet<>()).contains(id);
        }

        /**
         * Tags are read here from JSON under data/ns/tags/item or items on the context class
         * loader, with nested #tags followed, seen guarding against loops, and each result cached
         * for good, unlike Minecraft, which binds tags from loaded data packs.
         */
        private static java.util.Set<String> load(String tag, java.util.Set<String> seen) {
            java.util.Set<String> cached = CACHE.get(tag);
            if (cached != null) return cached;
            java.util.Set<String> out = new java.util.HashSet<>();
            if (!seen.add(tag)) return out;
            int colon = tag.indexOf(':');
            String ns = colon < 0 ? "minecraft" : tag.substring(0, colon), path = tag.substring(colon + 1);
            ClassLoader loader = Thread.currentThread().getContextClassLoader();
            for (String dir : new String[]{"item", "items"}) {
                try (java.io.InputStream in = loader.getResourceAsStream("data/" + ns + "/tags/" + dir + "/" + path + ".json")) {
                    if (in == null) continue;
                    com.google.gson.JsonObject json = com.google.gson.JsonParser.parseReader(
                            new java.io.InputStreamReader(in, java.nio.charset.StandardCharsets.UTF_8)).getAsJsonObject();
                    for (com.google.gson.JsonElement e : json.getAsJsonArray("values")) {
                        String v = e.isJsonObject() ? e.getAsJsonObject().get("id").getAsString() : e.getAsString();
                        if (v.startsWith("#")) out.addAll(load(v.substring(1), seen));
                        else out.add(v.contains(":") ? v : "minecraft:" + v);
                    }
                } catch (java.io.IOException ex) {
                    throw new java.io.UncheckedIOException(ex);
                }
            }
            CACHE.put(tag, out);
            return out;
        }
    }
}
