package com.bratavo.ghoul;

import com.bratavo.BrataVo;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.EnumMap;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/** Move timing tables, loaded lazily from JSON under /assets/bratavo/move_timing. */
public final class MoveTiming {
    private MoveTiming() {}

    /** A sound cue inside a cast, fired {@code tick} into it. */
    public record Sound(int tick, String id) {}

    /** One move's tuning. {@code hits} are the damage windows as [start, end] ticks,
     * in order. {@code cues} are free-named ticks. {@code ticks} is the cast length. */
    public record Timing(int ticks, List<int[]> hits, Map<String, int[]> cues, List<Sound> sounds) {
        /** A cue's ticks, or empty. */
        public int[] cue(String name) {
            // Missing cues share one zero-length array, so callers can test its length instead of
            // checking for null.
            return cues.getOrDefault(name, NONE);
        }

        /** Which damage window contains the moment, or -1 between them. */
        public int window(float age) {
            // Both ends of a window are inclusive, and the first match wins. With hits [5,8] and
            // [12,14], age 8 gives 0 and age 8.5 gives -1.
            for (int i = 0; i < hits.size(); i++) {
                if (age >= hits.get(i)[0] && age <= hits.get(i)[1]) {
                    return i;
                }
            }
            return -1;
        }
    }

    private static final int[] NONE = new int[0];
    /**
     * Both caches are touched only inside synchronized methods, since neither map is thread-safe.
     */
    private static final Map<KaguneKind, Map<KaguneMotion, Timing>> ALL =
            new EnumMap<>(KaguneKind.class);
    /** Named move sets, keyed by the set's name and then the move's name. */
    private static final Map<String, Map<String, Timing>> NAMED = new HashMap<>();

    /** A named set's move tuning, by the set's name and the move's name. */
    public static synchronized Timing named(String set, String move) {
        // The set's map is cached even when its file is missing or fails partway, holding whatever
        // parsed before the failure. It is read again only after reload. A move not in the set
        // gives null.
        return NAMED.computeIfAbsent(set, key -> {
            Map<String, Timing> out = new HashMap<>();
            // The set name goes into the path exactly as given and is not lowercased.
            String path = "/assets/bratavo/move_timing/" + key + ".json";
            try (InputStream in = MoveTiming.class.getResourceAsStream(path)) {
                if (in != null) {
                    try (Reader reader = new InputStreamReader(in, StandardCharsets.UTF_8)) {
                        JsonParser.parseReader(reader).getAsJsonObject().entrySet()
                                .forEach(e -> out.put(e.getKey(), parse(
                                        e.getValue().getAsJsonObject())));
                    }
                }
            } catch (Exception ex) {
                BrataVo.LOGGER.warn("Bad form timing {}: {}", path, ex.toString());
            }
            return out;
        }).get(move);
    }

    /** The tuning for one of a kind's moves, or {@code null} if none is loaded. */
    public static Timing get(KaguneKind kind, KaguneMotion m) {
        // A null kind or move gives null without loading anything.
        return kind == null || m == null ? null : of(kind).get(m);
    }

    /** The impact tick of a cast: the first hit window's start, else the first "shot"
     * cue, else the move's own default. */
    public static int impact(KaguneKind kind, KaguneMotion m) {
        Timing t = get(kind, m);
        if (t == null) {
            return m.impact();
        }
        // Windows keep their file order, so this is the first authored window, not necessarily the
        // earliest by tick.
        if (!t.hits().isEmpty()) {
            return t.hits().get(0)[0];
        }
        int[] shot = t.cue("shot");
        return shot.length > 0 ? shot[0] : m.impact();
    }

    /** A cue's ticks, or the fallback ones if the cue is not authored. */
    public static int[] cue(KaguneKind kind, KaguneMotion m, String name, int... fallback) {
        Timing t = get(kind, m);
        int[] at = t == null ? NONE : t.cue(name);
        // A cue that is authored but empty counts as missing and also takes the fallback.
        return at.length > 0 ? at : fallback;
    }

    private static synchronized Map<KaguneMotion, Timing> of(KaguneKind kind) {
        // A kind whose file is absent or broken caches its empty or partial map until reload.
        return ALL.computeIfAbsent(kind, MoveTiming::load);
    }

    public static synchronized void reload() {
        // Timings already handed out stay usable. Only later lookups read the files again.
        ALL.clear();
        NAMED.clear();
    }

    private static Map<KaguneMotion, Timing> load(KaguneKind kind) {
        String path = "/assets/bratavo/move_timing/" + kind.name().toLowerCase() + ".json";
        Map<KaguneMotion, Timing> out = new EnumMap<>(KaguneMotion.class);
        try (InputStream in = MoveTiming.class.getResourceAsStream(path)) {
            if (in == null) {
                return out;
            }
            try (Reader reader = new InputStreamReader(in, StandardCharsets.UTF_8)) {
                JsonObject root = JsonParser.parseReader(reader).getAsJsonObject();
                for (Map.Entry<String, JsonElement> e : root.entrySet()) {
                    // An unknown move name is skipped rather than fatal, so the rest of the file
                    // still loads.
                    KaguneMotion m = KaguneMotion.byName(e.getKey());
                    if (m == null) {
                        BrataVo.LOGGER.warn("Move timing {} in {}: no such move", e.getKey(), path);
                        continue;
                    }
                    out.put(m, parse(e.getValue().getAsJsonObject()));
                }
            }
            return out;
        } catch (Exception ex) {
            // Moves parsed before the failure are kept.
            BrataVo.LOGGER.warn("Bad move timing {}: {}", path, ex.toString());
            return out;
        }
    }

    /**
     * Absent keys give empty lists, an empty map or 0 ticks. Each hit and sound entry needs at
     * least two elements, and any extra elements are ignored. Malformed entries throw to the
     * loader. Example: {"ticks":20,"hit":[[6,9]],"cue":{"shot":[7]}}.
     */
    static Timing parse(JsonObject o) {
        List<int[]> hits = new ArrayList<>();
        if (o.has("hit")) {
            for (var w : o.getAsJsonArray("hit")) {
                JsonArray a = w.getAsJsonArray();
                hits.add(new int[] {a.get(0).getAsInt(), a.get(1).getAsInt()});
            }
        }
        Map<String, int[]> cues = new HashMap<>();
        if (o.has("cue")) {
            for (Map.Entry<String, JsonElement> c
                    : o.getAsJsonObject("cue").entrySet()) {
                JsonArray a = c.getValue().getAsJsonArray();
                int[] at = new int[a.size()];
                for (int i = 0; i < at.length; i++) {
                    at[i] = a.get(i).getAsInt();
                }
                cues.put(c.getKey(), at);
            }
        }
        List<Sound> sounds = new ArrayList<>();
        if (o.has("sound")) {
            for (var s : o.getAsJsonArray("sound")) {
                JsonArray a = s.getAsJsonArray();
                sounds.add(new Sound(a.get(0).getAsInt(), a.get(1).getAsString()));
            }
        }
        // The lists and the map are unmodifiable, but the int arrays inside them are not.
        return new Timing(o.has("ticks") ? o.get("ticks").getAsInt() : 0,
                Collections.unmodifiableList(hits), Collections.unmodifiableMap(cues),
                Collections.unmodifiableList(sounds));
    }
}
