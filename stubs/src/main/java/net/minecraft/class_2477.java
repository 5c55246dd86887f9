// Stand-in for Minecraft's class_2477 (the language table: translation key to text), written from this mod's calls so the mod builds and runs here; not Minecraft's code.
package net.minecraft;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

public class class_2477 {
    private static class_2477 instance;
    private final Map<String, String> entries = new HashMap<>();

    // the en_us table of "minecraft" and of every mod on the class path (by the id in its fabric.mod.json)
    public static synchronized class_2477 method_10517() {
        if (instance == null) {
            instance = new class_2477();
            instance.read("minecraft");
            try {
                for (URL mod : Collections.list(class_2477.class.getClassLoader().getResources("fabric.mod.json"))) {
                    try (InputStream in = mod.openStream()) {
                        instance.read(JsonParser.parseReader(new InputStreamReader(in, StandardCharsets.UTF_8)).getAsJsonObject().get("id").getAsString());
                    }
                }
            } catch (Exception ignored) {
            }
        }
        return instance;
    }

    private void read(String namespace) {
        try (InputStream in = class_2477.class.getResourceAsStream("/assets/" + namespace + "/lang/en_us.json")) {
            if (in == null) return;
            JsonObject o = JsonParser.parseReader(new InputStreamReader(in, StandardCharsets.UTF_8)).getAsJsonObject();
            o.entrySet().forEach(e -> entries.put(e.getKey(), e.getValue().getAsString()));
        } catch (Exception ignored) {
        }
    }

    public boolean method_4678(String key) { return entries.containsKey(key); }
    public String method_48307(String key) { return entries.getOrDefault(key, key); }
}
