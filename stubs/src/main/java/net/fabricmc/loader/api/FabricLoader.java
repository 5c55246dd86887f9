// Stand-in for Fabric Loader's FabricLoader (the config folder), written from this mod's calls so the mod builds and runs here; not Fabric's code.
package net.fabricmc.loader.api;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.Path;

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
}
