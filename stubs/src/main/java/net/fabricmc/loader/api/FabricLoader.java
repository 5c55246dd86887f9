// Stand-in for Fabric Loader's FabricLoader (the config folder and the mod's entrypoints), written from this mod's calls so the mod builds and runs here; not Fabric's code.
package net.fabricmc.loader.api;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.io.UncheckedIOException;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.List;

public final class FabricLoader {
    private static final FabricLoader INSTANCE = new FabricLoader();

    private FabricLoader() {}

    public static FabricLoader getInstance() {
        return INSTANCE;
    }

    public Path getConfigDir() {
        String named = System.getProperty("fabric.configDir");
        Path dir = (named != null && !named.isBlank() ? Path.of(named) : Path.of("config")).toAbsolutePath();
        try {
            return Files.createDirectories(dir);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    // The entrypoints named under key in every fabric.mod.json on the class path, created in order.
    public <T> List<T> getEntrypoints(String key, Class<T> type) {
        List<T> out = new ArrayList<>();
        try {
            Enumeration<URL> files = FabricLoader.class.getClassLoader().getResources("fabric.mod.json");
            while (files.hasMoreElements()) {
                JsonObject mod;
                try (Reader reader = new InputStreamReader(files.nextElement().openStream(), StandardCharsets.UTF_8)) {
                    mod = JsonParser.parseReader(reader).getAsJsonObject();
                }
                JsonObject entrypoints = mod.getAsJsonObject("entrypoints");
                if (entrypoints == null || !entrypoints.has(key)) continue;
                for (JsonElement entry : entrypoints.getAsJsonArray(key)) {
                    // Takes the value only as a class name with a no-argument constructor; Fabric
                    // also accepts field and method references written with :: and honours an
                    // entry's adapter.
                    String name = entry.isJsonObject() ? entry.getAsJsonObject().get("value").getAsString() : entry.getAsString();
                    out.add(type.cast(Class.forName(name).getDeclaredConstructor().newInstance()));
                }
            }
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        } catch (ReflectiveOperationException e) {
            // Fabric reports a failed entrypoint with its own EntrypointException instead.
            throw new IllegalStateException("Could not create the " + key + " entrypoints", e);
        }
        return out;
    }
}
