// Stand-in for Minecraft's class_3300 (the resource manager: reads assets or data from the class path), written from this mod's calls so the mod builds and runs here; not Minecraft's code.
package net.minecraft;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UncheckedIOException;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Enumeration;
import java.util.Map;
import java.util.Optional;
import java.util.TreeMap;
import java.util.function.Predicate;
import java.util.stream.Stream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

public class class_3300 {
    private final class_3264 type;
    private final ClassLoader loader = class_3300.class.getClassLoader();

    public class_3300(class_3264 type) { this.type = type; }

    private String location(class_2960 id) { return type.method_14413() + "/" + id.method_12836() + "/" + id.method_12832(); }

    /**
     * The first match on the class path wins here, unlike Minecraft, which takes the resource from
     * the highest enabled resource pack.
     */
    public Optional<class_3298> method_14486(class_2960 id) {
        URL url = loader.getResource(location(id));
        return url == null ? Optional.empty() : Optional.of(new class_3298(url));
    }

    public class_3298 getResourceOrThrow(class_2960 id) throws FileNotFoundException {
        return method_14486(id).orElseThrow(() -> new FileNotFoundException(id.toString()));
    }

    public InputStream open(class_2960 id) throws IOException { return getResourceOrThrow(id).method_14482(); }

    public BufferedReader openAsReader(class_2960 id) throws IOException {
        return new BufferedReader(new InputStreamReader(open(id), StandardCharsets.UTF_8));
    }

    /**
     * Resources are listed by scanning class path folders and jars here, not Minecraft's enabled
     * resource packs.
     */
    public Map<class_2960, class_3298> method_14488(String startingPath, Predicate<class_2960> allowed) {
        Map<String, class_2960> found = new TreeMap<>();
        String root = type.method_14413() + "/";
        for (String entry : System.getProperty("java.class.path").split(File.pathSeparator)) {
            Path base = Path.of(entry);
            if (Files.isDirectory(base.resolve(type.method_14413()))) {
                try (Stream<Path> walk = Files.walk(base.resolve(type.method_14413()))) {
                    walk.filter(Files::isRegularFile)
                            .forEach(p -> add(found, base.relativize(p).toString().replace(File.separatorChar, '/'), root, startingPath));
                } catch (IOException e) {
                    throw new UncheckedIOException(e);
                }
            } else if (entry.endsWith(".jar") && Files.isRegularFile(base)) {
                try (ZipFile zip = new ZipFile(base.toFile())) {
                    for (Enumeration<? extends ZipEntry> e = zip.entries(); e.hasMoreElements(); ) {
                        ZipEntry z = e.nextElement();
                        if (!z.isDirectory()) add(found, z.getName(), root, startingPath);
                    }
                } catch (IOException e) {
                    throw new UncheckedIOException(e);
                }
            }
        }
        Map<class_2960, class_3298> out = new TreeMap<>((a, b) -> a.toString().compareTo(b.toString()));
        for (class_2960 id : found.values()) {
            if (allowed.test(id)) method_14486(id).ifPresent(r -> out.put(id, r));
        }
        return out;
    }

    private static void add(Map<String, class_2960> found, String name, String root, String startingPath) {
        if (!name.startsWith(root)) return;
        String rest = name.substring(root.length());
        int slash = rest.indexOf('/');
        if (slash <= 0) return;
        String path = rest.substring(slash + 1);
        if (path.startsWith(startingPath + "/")) found.put(name, class_2960.method_60655(rest.substring(0, slash), path));
    }
}
