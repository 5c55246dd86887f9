// Stand-in for Minecraft's class_3518 (gson helpers: read a JSON object, typed member getters with defaults), written from this mod's calls so the mod builds and runs here; not Minecraft's code.
package net.minecraft;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.google.gson.JsonParser;
import com.google.gson.JsonSyntaxException;

import java.io.Reader;

public final class class_3518 {
    private class_3518() {}

    public static JsonObject method_15255(Reader reader) {
        JsonElement e = JsonParser.parseReader(reader);
        if (!e.isJsonObject()) throw new JsonParseException("Expected a JSON object, got " + e);
        return e.getAsJsonObject();
    }

    /**
     * An explicit JSON null counts as missing, so the getters with a fallback return the fallback;
     * Minecraft's helper counts it as present and throws.
     */
    private static JsonElement member(JsonObject o, String key) {
        JsonElement e = o.get(key);
        return e == null || e.isJsonNull() ? null : e;
    }

    private static JsonElement required(JsonObject o, String key) {
        JsonElement e = member(o, key);
        if (e == null) throw new JsonSyntaxException("Missing " + key);
        return e;
    }

    public static String method_15265(JsonObject o, String key) {
        JsonElement e = required(o, key);
        if (!e.isJsonPrimitive()) throw new JsonSyntaxException("Expected " + key + " to be a string, was " + e);
        return e.getAsString();
    }
    public static String method_15253(JsonObject o, String key, String fallback) {
        JsonElement e = member(o, key);
        return e == null ? fallback : e.getAsString();
    }
    public static JsonArray method_15261(JsonObject o, String key) {
        JsonElement e = required(o, key);
        if (!e.isJsonArray()) throw new JsonSyntaxException("Expected " + key + " to be a JsonArray, was " + e);
        return e.getAsJsonArray();
    }
    public static JsonArray method_15292(JsonObject o, String key, JsonArray fallback) {
        JsonElement e = member(o, key);
        return e == null ? fallback : method_15261(o, key);
    }
    public static int method_15282(JsonObject o, String key, int fallback) {
        JsonElement e = member(o, key);
        // Gson also parses a number written as a JSON string, which Minecraft's helper rejects.
        return e == null ? fallback : e.getAsInt();
    }
    public static float method_15277(JsonObject o, String key, float fallback) {
        JsonElement e = member(o, key);
        return e == null ? fallback : e.getAsFloat();
    }
    public static boolean method_15258(JsonObject o, String key, boolean fallback) {
        JsonElement e = member(o, key);
        return e == null ? fallback : e.getAsBoolean();
    }
}
