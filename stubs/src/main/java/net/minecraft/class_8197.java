// Stand-in for Minecraft's class_8197 (a multi-noise biome parameter list: a preset bound to the biome registry), written from this mod's calls so the mod builds and runs here; not Minecraft's code.
package net.minecraft;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class class_8197 {
    private final class_5305 preset;
    private final class_7871<class_1959> biomes;

    public class_8197(class_5305 preset, class_7871<class_1959> biomes) {
        this.preset = preset;
        this.biomes = biomes;
    }

    record Entry(class_6544.Point point, class_6880<class_1959> biome) {
    }

    /** The preset's biomes, each at its climate point, as held by the biome registry. */
    List<Entry> entries() {
        List<Entry> out = new ArrayList<>();
        preset.points.forEach((key, point) -> biomes.method_46746(key).ifPresent(h -> out.add(new Entry(point, h))));
        return out;
    }

    /** A preset: which biome sits where in climate space (temperature, humidity). */
    public static final class class_5305 {
        static final class_5305 OVERWORLD = new class_5305(class_2960.method_60655("minecraft", "overworld"), Map.ofEntries(
                Map.entry("snowy_plains", new class_6544.Point(-0.8, -0.3)), Map.entry("taiga", new class_6544.Point(-0.4, 0.2)),
                Map.entry("meadow", new class_6544.Point(-0.2, -0.6)), Map.entry("plains", new class_6544.Point(0.1, -0.3)),
                Map.entry("forest", new class_6544.Point(0.1, 0.3)), Map.entry("birch_forest", new class_6544.Point(-0.1, 0.6)),
                Map.entry("dark_forest", new class_6544.Point(0.3, 0.8)), Map.entry("savanna", new class_6544.Point(0.6, -0.4)),
                Map.entry("desert", new class_6544.Point(0.8, -0.8)), Map.entry("jungle", new class_6544.Point(0.8, 0.7))));

        private final class_2960 id;
        final Map<class_5321<class_1959>, class_6544.Point> points = new LinkedHashMap<>();

        class_5305(class_2960 id, Map<String, class_6544.Point> points) {
            this.id = id;
            points.forEach((name, p) -> this.points.put(class_5321.method_29179(class_7924.field_41236, class_2960.method_60655("minecraft", name)), p));
        }

        @Override
        public String toString() {
            return id.toString();
        }
    }
}
