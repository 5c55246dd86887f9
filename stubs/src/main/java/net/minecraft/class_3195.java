// Stand-in for Minecraft's class_3195 (a structure: its settings and where it would be placed), written from this mod's calls so the mod builds and runs here; not Minecraft's code.
package net.minecraft;

import com.mojang.serialization.MapCodec;
import com.mojang.serialization.codecs.RecordCodecBuilder;
import java.util.Optional;
import java.util.function.Consumer;

public abstract class class_3195 {
    final class_7302 config;

    protected class_3195(class_7302 config) {
        this.config = config;
    }

    public static <S extends class_3195> RecordCodecBuilder<S, class_7302> method_42697(RecordCodecBuilder.Instance<S> instance) {
        return MapCodec.unit(class_7302::new).forGetter(s -> s.config);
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

    public record class_7302() {
    }
}
