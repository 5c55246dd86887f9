// Stand-in for Minecraft's class_2477 (the language table: translation key to text), written from this mod's calls so the mod builds and runs here; not Minecraft's code.
package net.minecraft;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

public class class_2477 {
    private static class_2477 instance;
    private final Map<String, String> entries = new HashMap<>();

    // reads assets/<namespace>/lang/en_us.json for the given namespaces, when they are on the class path
    public static class_2477 load(String... namespaces) {
        class_2477 l = new class_2477();
        for (String ns : namespaces) {
            try (InputStream in = class_2477.class.getResourceAsStream("/assets/" + ns + "/lang/en_us.json")) {
                if (in == null) continue;
                JsonObject o = JsonParser.parseReader(new InputStreamReader(in, StandardCharsets.UTF_8)).getAsJsonObject();
                o.entrySet().forEach(e -> l.entries.put(e.getKey(), e.getValue().getAsString()));
            } catch (Exception ignored) {
            }
        }
        return l;
    }

    public static synchronized class_2477 method_10517() {
        if (instance == null) instance = load("minecraft");
        return instance;
    }

    public boolean method_4678(String key) { return entries.containsKey(key); }
    public String method_48307(String key) { return entries.getOrDefault(key, key); }
}
