// Stand-in for Minecraft's class_3195 (a structure: its settings and where it would be placed), written from this mod's calls so the mod builds and runs here; not Minecraft's code.
package net.minecraft;

import com.mojang.serialization.codecs.RecordCodecBuilder;
import java.util.Optional;
import java.util.function.Consumer;

public abstract class class_3195 {
    final class_7302 config;

    protected class_3195(class_7302 config) {
        this.config = config;
    }

    public static <S extends class_3195> RecordCodecBuilder<S, class_7302> method_42697(RecordCodecBuilder.Instance<S> instance) {
        return com.mojang.serialization.Codec.STRING.optionalFieldOf("biomes", "").xmap(class_7302::new, class_7302::biomes)
                .forGetter(s -> s.config);
    }

    public Optional<class_7150> method_47932(class_7149 context) {
        return method_38676(context);
    }

    protected abstract Optional<class_7150> method_38676(class_7149 context);

    public abstract class_7151<?> method_41618();

    public record class_7149(class_5455 comp_561, class_2794 comp_562, class_1966 comp_563, class_7138 comp_564,
            class_5819 comp_566, long comp_567, class_1923 comp_568, class_4538 comp_569) {
    }

    public record class_7150(class_2338 position, Consumer<class_6626> generator) {
        public class_6626 pieces() {
            class_6626 collector = new class_6626();
            generator.accept(collector);
            return collector;
        }
    }

    /** A structure's settings: the biomes it may start in (a biome id or "#" and a tag; empty for any). */
    public record class_7302(String biomes) {
        public class_7302() {
            this("");
        }

        boolean allows(class_6880<class_1959> biome) {
            if (biomes.isEmpty()) return true;
            if (biomes.startsWith("#")) return biome.method_40220(new class_6862<>(class_7924.field_41236, class_2960.method_12829(biomes.substring(1))));
            return biome.method_40230().map(k -> k.method_29177().equals(class_2960.method_12829(biomes))).orElse(false);
        }
    }
}
