// Stand-in for Minecraft's class_5455 (a world's registries by key: the built-in ones and the data-driven ones), written from this mod's calls so the mod builds and runs here; not Minecraft's code.
package net.minecraft;

import com.mojang.serialization.DynamicOps;

import java.util.HashMap;
import java.util.Map;
import java.util.Optional;

public class class_5455 implements class_7225.class_7874 {
    private final Map<class_5321<?>, class_2378<?>> registries = new HashMap<>();

    // the built-in registries plus empty data-driven ones (biomes, structures, damage types, world presets, loot tables)
    public class_5455() {
        for (class_2378<?> r : class_7923.all()) registries.put(r.method_30517(), r);
        for (class_5321<?> k : new class_5321<?>[]{class_7924.field_41236, class_7924.field_41246, class_7924.field_42534,
                class_7924.field_41250, class_7924.field_50079}) {
            registries.put(k, newRegistry(k));
        }
        loadDataPacks();
    }

    // the data packs in class-path directories: data/<namespace>/damage_type/<name>.json is a damage type, worldgen/structure/ a structure, loot_table/ a loot table,
    // data/<namespace>/tags/<registry>/<name>.json binds a tag's values ("#" naming another tag) in that registry
    private void loadDataPacks() {
        Map<String, com.google.gson.JsonObject> tags = new HashMap<>();
        try {
            for (java.net.URL url : java.util.Collections.list(class_5455.class.getClassLoader().getResources("data"))) {
                if (!url.getProtocol().equals("file")) continue;
                java.nio.file.Path data = java.nio.file.Path.of(url.toURI());
                try (var files = java.nio.file.Files.walk(data)) {
                    for (java.nio.file.Path file : (Iterable<java.nio.file.Path>) files::iterator) {
                        java.nio.file.Path rel = data.relativize(file);
                        String name = rel.toString().replace(java.io.File.separatorChar, '/');
                        if (rel.getNameCount() < 3 || !name.endsWith(".json")) continue;
                        String ns = rel.getName(0).toString(), kind = rel.getName(1).toString();
                        String path = rel.subpath(2, rel.getNameCount()).toString().replace(java.io.File.separatorChar, '/');
                        path = path.substring(0, path.length() - 5);
                        var json = com.google.gson.JsonParser.parseString(java.nio.file.Files.readString(file)).getAsJsonObject();
                        if (kind.equals("damage_type") && rel.getNameCount() == 3) {
                            class_2378.method_10230(method_30530(class_7924.field_42534), class_2960.method_60655(ns, path),
                                    new class_8110(json.get("message_id").getAsString(), json.get("exhaustion").getAsFloat()));
                        } else if (kind.equals("worldgen") && path.startsWith("structure/")) {
                            // data/<namespace>/worldgen/structure/<name>.json: a structure, decoded by the codec of the structure type it names
                            class_7151<?> type = class_7923.field_41147.method_10223(class_2960.method_12829(json.get("type").getAsString()));
                            class_2378.method_10230(method_30530(class_7924.field_41246), class_2960.method_60655(ns, path.substring(10)),
                                    type.codec().codec().parse(com.mojang.serialization.JsonOps.INSTANCE, json).getOrThrow());
                        } else if (kind.equals("loot_table")) {
                            class_2378.method_10230(method_30530(class_7924.field_50079), class_2960.method_60655(ns, path), new class_52(json));
                        } else if (kind.equals("tags") && path.contains("/")) {
                            tags.put(path.substring(0, path.indexOf('/')) + " " + ns + ":" + path.substring(path.indexOf('/') + 1), json);
                        }
                    }
                }
            }
        } catch (java.io.IOException | java.net.URISyntaxException e) {
            throw new IllegalStateException(e);
        }
        for (String tag : tags.keySet()) bindTag(tags, tag, tag);
    }

    @SuppressWarnings({"unchecked", "rawtypes"})
    private void bindTag(Map<String, com.google.gson.JsonObject> tags, String into, String from) {
        String registryPath = into.substring(0, into.indexOf(' '));
        class_2378 registry = registries.get(class_5321.method_29180(class_2960.method_60655("minecraft", registryPath)));
        if (registry == null || !tags.containsKey(from)) return;
        class_6862 tag = new class_6862(registry.method_30517(), class_2960.method_12829(into.substring(into.indexOf(' ') + 1)));
        for (var value : tags.get(from).getAsJsonArray("values")) {
            String id = value.isJsonObject() ? value.getAsJsonObject().get("id").getAsString() : value.getAsString();
            if (id.startsWith("#")) bindTag(tags, into, registryPath + " " + class_2960.method_12829(id.substring(1)));
            else if (registry.method_10223(class_2960.method_12829(id)) != null) registry.bindTag(tag, registry.method_10223(class_2960.method_12829(id)));
        }
    }

    @SuppressWarnings({"unchecked", "rawtypes"})
    private static class_2378<?> newRegistry(class_5321<?> k) { return new class_2378((class_5321) k); }

    // serialization operations that may look registries up; here the given ones as they are
    public <V> DynamicOps<V> method_57093(DynamicOps<V> ops) { return ops; }

    @SuppressWarnings("unchecked")
    public <E> Optional<class_2378<E>> method_33310(class_5321<? extends class_2378<? extends E>> key) {
        return Optional.ofNullable((class_2378<E>) registries.get(key));
    }

    public <E> class_2378<E> method_30530(class_5321<? extends class_2378<? extends E>> key) {
        return this.<E>method_33310(key).orElseThrow(() -> new IllegalStateException("Missing registry: " + key));
    }
}
