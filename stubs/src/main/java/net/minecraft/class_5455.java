// Stand-in for Minecraft's class_5455 (a world's registries by key: the built-in ones and the data-driven ones), written from this mod's calls so the mod builds and runs here; not Minecraft's code.
package net.minecraft;

import com.mojang.serialization.DynamicOps;

import com.mojang.datafixers.util.Pair;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;

public class class_5455 implements class_7225.class_7874 {
    private final Map<class_5321<?>, class_2378<?>> registries = new HashMap<>();

    public static final class_5321<class_2378<class_8197>> PARAMETER_LISTS = class_5321.method_29180(class_8198.field_42992.method_41185());

    // the built-in registries plus the data-driven ones (biomes, structures, structure sets, biome parameter lists, damage types,
    // world presets, loot tables): the overworld preset's biomes and the damage types as the game's own data pack gives them, then the data packs;
    // the normal world preset over the overworld's climate, the flat one over plains alone
    public class_5455() {
        for (class_2378<?> r : class_7923.all()) registries.put(r.method_30517(), r);
        for (class_5321<?> k : new class_5321<?>[]{class_7924.field_41236, class_7924.field_41246, class_2794.STRUCTURE_SETS, PARAMETER_LISTS,
                class_7924.field_42534, class_7924.field_41250, class_7924.field_50079}) {
            registries.put(k, newRegistry(k));
        }
        for (class_5321<class_1959> biome : class_8197.class_5305.OVERWORLD.points.keySet()) {
            class_2378.method_10230(method_30530(class_7924.field_41236), biome.method_29177(), new class_1959());
        }
        // the game's own damage types, each with the damage type tags its data pack puts it in
        for (String[] type : new String[][]{{"generic"}, {"mob_attack"}, {"player_attack"}, {"mob_projectile", "is_projectile"},
                {"arrow", "is_projectile"}, {"thrown", "is_projectile"}, {"fall", "bypasses_armor"}, {"magic", "bypasses_armor"},
                {"out_of_world", "bypasses_armor", "bypasses_invulnerability", "bypasses_cooldown"},
                {"generic_kill", "bypasses_armor", "bypasses_invulnerability", "bypasses_cooldown"}}) {
            class_2378<class_8110> types = method_30530(class_7924.field_42534);
            class_8110 value = class_2378.method_10230(types, class_2960.method_60655("minecraft", type[0]), new class_8110(type[0]));
            for (int i = 1; i < type.length; i++) {
                types.bindTag(class_6862.method_40092(class_7924.field_42534, class_2960.method_60655("minecraft", type[i])), value);
            }
        }
        loadDataPacks();
        class_2378.method_10230(method_30530(PARAMETER_LISTS), class_8198.field_42992.method_29177(),
                new class_8197(class_8197.class_5305.OVERWORLD, method_30530(class_7924.field_41236)));
        class_2378.method_10230(method_30530(class_7924.field_41250), class_5317.field_25050.method_29177(), new class_7145(new class_7723(
                new class_3754(new class_4766(method_30530(PARAMETER_LISTS).method_40290(class_8198.field_42992))))));
        class_2378.method_10230(method_30530(class_7924.field_41250), class_5317.field_25054.method_29177(), new class_7145(new class_7723(
                class_2794.flat(method_30530(class_7924.field_41236).method_40290(class_1972.field_9451)))));
    }

    // the data packs in class-path directories: data/<namespace>/damage_type/<name>.json is a damage type, worldgen/structure/ a structure, loot_table/ a loot table,
    // data/<namespace>/tags/<registry>/<name>.json binds a tag's values ("#" naming another tag) in that registry
    private void loadDataPacks() {
        Map<String, com.google.gson.JsonObject> tags = new HashMap<>();
        Map<class_2960, com.google.gson.JsonObject> structureSets = new java.util.TreeMap<>(java.util.Comparator.comparing(class_2960::toString));
        try {
            for (java.net.URL url : java.util.Collections.list(class_5455.class.getClassLoader().getResources("data"))) {
                // Only class-path directories are read; resources inside jars are skipped here,
                // unlike the game, which also loads data packs from jars.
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
                        } else if (kind.equals("worldgen") && path.startsWith("biome/")) {
                            // The biome's JSON is not read here; each biome file just adds a
                            // default biome, unlike Minecraft, which decodes the biome's settings.
                            class_2378.method_10230(method_30530(class_7924.field_41236), class_2960.method_60655(ns, path.substring(6)), new class_1959());
                        } else if (kind.equals("worldgen") && path.startsWith("structure_set/")) {
                            structureSets.put(class_2960.method_60655(ns, path.substring(14)), json);
                        } else if (kind.equals("loot_table")) {
                            class_2378.method_10230(method_30530(class_7924.field_50079), class_2960.method_60655(ns, path), new class_52(json));
                        } else if (kind.equals("tags") && path.contains("/")) {
                            // the registry's path is the first part, or the first two for a worldgen registry
                            int cut = path.startsWith("worldgen/") ? path.indexOf('/', 9) : path.indexOf('/');
                            // A later file for the same tag replaces an earlier one here, unlike
                            // Minecraft, which merges a tag's files across data packs unless one
                            // of them sets replace.
                            if (cut > 0) tags.put(path.substring(0, cut) + " " + ns + ":" + path.substring(cut + 1), json);
                        }
                    }
                }
            }
        } catch (java.io.IOException | java.net.URISyntaxException e) {
            throw new IllegalStateException(e);
        }
        for (String tag : tags.keySet()) bindTag(tags, tag, tag);
        structureSets.forEach((id, json) -> class_2378.method_10230(method_30530(class_2794.STRUCTURE_SETS), id, structureSet(json)));
    }

    // a structure set: its structures by id with their weights, and its random-spread placement
    private class_2794.StructureSet structureSet(com.google.gson.JsonObject json) {
        List<Pair<class_6880<class_3195>, Integer>> structures = new ArrayList<>();
        for (var e : json.getAsJsonArray("structures")) {
            var entry = e.getAsJsonObject();
            structures.add(Pair.of(this.<class_3195>method_30530(class_7924.field_41246).method_40290(class_5321.method_29179(class_7924.field_41246,
                    class_2960.method_12829(entry.get("structure").getAsString()))), entry.has("weight") ? entry.get("weight").getAsInt() : 1));
        }
        var placement = json.getAsJsonObject("placement");
        // Only random-spread placement is read here; Minecraft also defines concentric-rings
        // placement, which this throws on.
        if (!placement.get("type").getAsString().equals("minecraft:random_spread")) {
            throw new IllegalArgumentException("Unknown structure placement: " + placement.get("type"));
        }
        return new class_2794.StructureSet(structures, placement.get("spacing").getAsInt(), placement.get("separation").getAsInt(),
                placement.get("salt").getAsInt());
    }

    @SuppressWarnings({"unchecked", "rawtypes"})
    private void bindTag(Map<String, com.google.gson.JsonObject> tags, String into, String from) {
        String registryPath = into.substring(0, into.indexOf(' '));
        class_2378 registry = registries.get(class_5321.method_29180(class_2960.method_60655("minecraft", registryPath)));
        if (registry == null || !tags.containsKey(from)) return;
        class_6862 tag = new class_6862(registry.method_30517(), class_2960.method_12829(into.substring(into.indexOf(' ') + 1)));
        for (var value : tags.get(from).getAsJsonArray("values")) {
            String id = value.isJsonObject() ? value.getAsJsonObject().get("id").getAsString() : value.getAsString();
            // An id that is not in the registry is skipped silently here, whereas Minecraft
            // reports a missing required tag entry as an error.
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
