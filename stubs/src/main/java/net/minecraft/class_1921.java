// Stand-in for Minecraft's class_1921 (a render layer), written from this mod's calls so the mod builds and runs here; not Minecraft's code.
package net.minecraft;

import java.util.HashMap;
import java.util.Map;

// A layer is its name (with the texture it samples), vertex format, draw mode, buffer size and
// whether it is translucent (sorted). The factories give one layer per kind and texture.
public abstract class class_1921 extends class_4668 {
    private static final Map<String, class_1921> LAYERS = new HashMap<>();
    private final class_293 format;
    private final class_293.class_5596 mode;
    private final int bufferSize;
    private final boolean crumbling;
    private final boolean translucent;

    public class_1921(String name, class_293 format, class_293.class_5596 mode, int bufferSize, boolean crumbling,
            boolean translucent, Runnable begin, Runnable end) {
        super(name, begin, end);
        this.format = format;
        this.mode = mode;
        this.bufferSize = bufferSize;
        this.crumbling = crumbling;
        this.translucent = translucent;
    }

    private static class_1921 of(String name, class_293 format, class_293.class_5596 mode, int bufferSize, boolean translucent) {
        // Every layer here has empty begin and end steps and reports no crumbling; Minecraft's
        // layers set and clear render state such as textures and blending, and its block layers
        // report crumbling.
        return LAYERS.computeIfAbsent(name, n -> new class_1921(n, format, mode, bufferSize, false, translucent, () -> {}, () -> {}) {});
    }

    private static class_1921 entity(String kind, class_2960 texture, boolean translucent) {
        return of(kind + "[" + texture + "]", class_290.field_1580, class_293.class_5596.field_27382, 1536, translucent);
    }

    public static class_1921 method_23581() {
        return of("cutout", class_290.field_1590, class_293.class_5596.field_27382, 786432, false);
    }

    public static class_1921 method_23579() {
        return of("cutout_mipped", class_290.field_1590, class_293.class_5596.field_27382, 4194304, false);
    }

    public static class_1921 method_23583() {
        return of("translucent", class_290.field_1590, class_293.class_5596.field_27382, 786432, true);
    }

    public static class_1921 method_23594() {
        return of("lines", class_290.field_29337, class_293.class_5596.field_27377, 1536, false);
    }

    public static class_1921 method_23572(class_2960 texture) {
        return entity("entity_solid", texture, false);
    }

    public static class_1921 method_23576(class_2960 texture) {
        return entity("entity_cutout", texture, false);
    }

    public static class_1921 method_23578(class_2960 texture) {
        return entity("entity_cutout_no_cull", texture, false);
    }

    public static class_1921 method_23580(class_2960 texture) {
        return entity("entity_translucent", texture, true);
    }

    public static class_1921 method_42600(class_2960 texture) {
        return entity("entity_translucent_emissive", texture, true);
    }

    public static class_1921 method_23026(class_2960 texture) {
        return entity("eyes", texture, true);
    }

    public class_293 method_23031() {
        return format;
    }

    public class_293.class_5596 method_23033() {
        return mode;
    }

    public int method_22722() {
        return bufferSize;
    }

    public boolean method_23037() {
        return crumbling;
    }

    public boolean method_60894() {
        return translucent;
    }
}
