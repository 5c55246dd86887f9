// Stand-in for Minecraft's class_1863 (the recipe manager: recipes found as data files on the class path), written from this mod's calls so the mod builds and runs here; not Minecraft's code.
package net.minecraft;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.util.Optional;

public class class_1863 {
    public Optional<JsonObject> method_8130(class_2960 id) {
        ClassLoader loader = Thread.currentThread().getContextClassLoader();
        for (String dir : new String[]{"recipe", "recipes"}) {
            String path = "data/" + id.method_12836() + "/" + dir + "/" + id.method_12832() + ".json";
            try (InputStream in = loader.getResourceAsStream(path)) {
                if (in != null) {
                    return Optional.of(JsonParser.parseReader(new InputStreamReader(in, StandardCharsets.UTF_8)).getAsJsonObject());
                }
            } catch (IOException e) {
                throw new UncheckedIOException(e);
            }
        }
        return Optional.empty();
    }
}
