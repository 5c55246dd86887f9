// Stand-in for Minecraft's class_3485 (the structure template manager: templates found as data files on the class path), written from this mod's calls so the mod builds and runs here; not Minecraft's code.
package net.minecraft;

import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;

public class class_3485 {
    private final Map<class_2960, Optional<class_3499>> loaded = new HashMap<>();

    // data/<namespace>/gametest/structure/<path>.snbt, where the game-test templates ship: its size, palette (Name, Properties) and blocks (pos, state)
    public Optional<class_3499> method_15094(class_2960 id) {
        // Reads only .snbt game-test templates from the class path; Minecraft's template manager
        // also looks for binary .nbt templates in data packs and in its generated folder.
        return loaded.computeIfAbsent(id, key -> {
            String path = "data/" + key.method_12836() + "/gametest/structure/" + key.method_12832() + ".snbt";
            try (InputStream in = Thread.currentThread().getContextClassLoader().getResourceAsStream(path)) {
                return in == null ? Optional.empty() : Optional.of(template((Map<?, ?>) new Snbt(new String(in.readAllBytes(), StandardCharsets.UTF_8)).value()));
            } catch (IOException e) {
                throw new UncheckedIOException(e);
            }
        });
    }

    private static class_3499 template(Map<?, ?> nbt) {
        List<class_2680> palette = new ArrayList<>();
        for (Object p : (List<?>) nbt.get("palette")) {
            Map<?, ?> entry = (Map<?, ?>) p;
            class_2680 state = class_7923.field_41175.method_10223(class_2960.method_12829((String) entry.get("Name"))).method_9564();
            if (entry.get("Properties") instanceof Map<?, ?> props) for (var e : props.entrySet()) state = with(state, (String) e.getKey(), (String) e.getValue());
            palette.add(state);
        }
        List<class_3499.Block> blocks = new ArrayList<>();
        for (Object b : (List<?>) nbt.get("blocks")) {
            Map<?, ?> block = (Map<?, ?>) b;
            // Each block's nbt entry and the template's entities list are dropped here, unlike
            // Minecraft's template, which keeps both and places them.
            blocks.add(new class_3499.Block(pos((List<?>) block.get("pos")), palette.get(((Number) block.get("state")).intValue())));
        }
        return new class_3499(pos((List<?>) nbt.get("size")), blocks);
    }

    private static class_2338 pos(List<?> xyz) {
        return new class_2338(((Number) xyz.get(0)).intValue(), ((Number) xyz.get(1)).intValue(), ((Number) xyz.get(2)).intValue());
    }

    @SuppressWarnings({"unchecked", "rawtypes"})
    private static class_2680 with(class_2680 state, String name, String value) {
        for (class_2769 p : state.method_28501()) {
            if (!p.method_11899().equals(name)) continue;
            for (Object v : p.method_11898()) if (p.method_11901((Comparable) v).equals(value)) return state.method_11657(p, (Comparable) v);
        }
        return state;
    }

    // string NBT: compounds {k: v}, lists [a, b], numbers with an optional type letter, quoted or bare strings
    private static final class Snbt {
        private final String s;
        private int at;

        Snbt(String s) { this.s = s; }

        Object value() {
            skip();
            char c = s.charAt(at);
            if (c == '{') {
                Map<String, Object> out = new LinkedHashMap<>();
                at++;
                while (skip() != '}') {
                    String key = word();
                    skip();
                    at++; // ':'
                    out.put(key, value());
                    if (skip() == ',') at++;
                }
                at++;
                return out;
            }
            if (c == '[') {
                List<Object> out = new ArrayList<>();
                at++;
                if (s.startsWith("I;", at) || s.startsWith("B;", at) || s.startsWith("L;", at)) at += 2;
                while (skip() != ']') {
                    out.add(value());
                    if (skip() == ',') at++;
                }
                at++;
                return out;
            }
            String w = word();
            if (c == '"' || c == '\'') return w;
            // Type letters are stripped, every whole number becomes a Long and every decimal a
            // Double, so the stored NBT type is lost; Minecraft's reader keeps it.
            String n = w.matches("-?[0-9.]+[bBsSlLfFdD]") ? w.substring(0, w.length() - 1) : w;
            if (n.matches("-?[0-9]+")) return Long.parseLong(n);
            if (n.matches("-?[0-9]*\\.[0-9]+")) return Double.parseDouble(n);
            return w;
        }

        private String word() {
            char q = s.charAt(at);
            if (q == '"' || q == '\'') {
                int end = s.indexOf(q, at + 1);
                String w = s.substring(at + 1, end);
                at = end + 1;
                return w;
            }
            int start = at;
            while (at < s.length() && (Character.isLetterOrDigit(s.charAt(at)) || "_-.+".indexOf(s.charAt(at)) >= 0)) at++;
            return s.substring(start, at);
        }

        private char skip() {
            while (Character.isWhitespace(s.charAt(at))) at++;
            return s.charAt(at);
        }
    }
}
