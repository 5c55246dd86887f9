// Stand-in for Minecraft's class_3542 (something with a string name, and its enum codec class_7292), written from this mod's calls so the mod builds and runs here; not Minecraft's code.
package net.minecraft;

import com.mojang.datafixers.util.Pair;
import com.mojang.serialization.Codec;
import com.mojang.serialization.DataResult;
import com.mojang.serialization.DynamicOps;

import java.util.function.Supplier;

public interface class_3542 {
    String method_15434();

    static <E extends Enum<E> & class_3542> class_7292<E> method_28140(Supplier<E[]> values) {
        return new class_7292<>(values.get());
    }

    // reads and writes an enum constant as its name
    class class_7292<E extends Enum<E> & class_3542> implements Codec<E> {
        private final Codec<E> byName;

        class_7292(E[] values) {
            this.byName = Codec.STRING.comapFlatMap(name -> {
                for (E e : values) if (e.method_15434().equals(name)) return DataResult.success(e);
                return DataResult.error(() -> "Unknown element name: " + name);
            }, class_3542::method_15434);
        }

        @Override public <T> DataResult<Pair<E, T>> decode(DynamicOps<T> ops, T input) { return byName.decode(ops, input); }
        @Override public <T> DataResult<T> encode(E input, DynamicOps<T> ops, T prefix) { return byName.encode(input, ops, prefix); }
    }
}
