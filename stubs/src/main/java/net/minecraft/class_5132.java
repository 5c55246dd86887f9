// Stand-in for Minecraft's class_5132 (a set of default attribute values for an entity type), written from this mod's calls so the mod builds and runs here; not Minecraft's code.
package net.minecraft;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.function.Consumer;

public class class_5132 {
    private final Map<class_6880<class_1320>, Double> bases;

    private class_5132(Map<class_6880<class_1320>, Double> bases) { this.bases = bases; }

    void forEach(Consumer<class_1324> sink) {
        bases.forEach((attribute, base) -> sink.accept(new class_1324(attribute, base)));
    }

    public static class class_5133 {
        private final Map<class_6880<class_1320>, Double> bases = new LinkedHashMap<>();

        public class_5133 method_26868(class_6880<class_1320> attribute, double base) {
            bases.put(attribute, base);
            return this;
        }

        public class_5133 method_26867(class_6880<class_1320> attribute) {
            return method_26868(attribute, attribute.comp_349().method_6169());
        }

        public class_5132 method_26866() { return new class_5132(new LinkedHashMap<>(bases)); }
    }
}
