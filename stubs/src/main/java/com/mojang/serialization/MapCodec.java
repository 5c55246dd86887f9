// Stand-in for Mojang's DataFixerUpper MapCodec (encodes a value as fields of a map), written from this mod's calls so the mod builds and runs here; not Mojang's code.
package com.mojang.serialization;

import com.mojang.datafixers.util.Pair;
import com.mojang.serialization.codecs.RecordCodecBuilder;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.function.Function;
import java.util.function.Supplier;

public abstract class MapCodec<A> {
    public abstract <T> DataResult<A> decode(DynamicOps<T> ops, Map<String, T> input);

    public abstract <T> DataResult<Map<String, T>> encode(A input, DynamicOps<T> ops, Map<String, T> prefix);

    public final <O> RecordCodecBuilder<O, A> forGetter(Function<O, A> getter) {
        return RecordCodecBuilder.of(getter, this);
    }

    public static <A> MapCodec<A> unit(A value) {
        return unit(() -> value);
    }

    public static <A> MapCodec<A> unit(Supplier<A> value) {
        return new MapCodec<>() {
            @Override
            public <T> DataResult<A> decode(DynamicOps<T> ops, Map<String, T> input) {
                return DataResult.success(value.get());
            }

            @Override
            public <T> DataResult<Map<String, T>> encode(A input, DynamicOps<T> ops, Map<String, T> prefix) {
                return DataResult.success(prefix);
            }
        };
    }

    public <S> MapCodec<S> xmap(Function<? super A, ? extends S> to, Function<? super S, ? extends A> from) {
        MapCodec<A> self = this;
        return new MapCodec<>() {
            @Override
            public <T> DataResult<S> decode(DynamicOps<T> ops, Map<String, T> input) {
                return self.decode(ops, input).map(to);
            }

            @Override
            public <T> DataResult<Map<String, T>> encode(S input, DynamicOps<T> ops, Map<String, T> prefix) {
                return self.encode(from.apply(input), ops, prefix);
            }
        };
    }

    private static <T> DataResult<Map<String, T>> fields(DynamicOps<T> ops, T input) {
        return ops.getMapValues(input).map(entries -> {
            Map<String, T> out = new LinkedHashMap<>();
            entries.forEach(p -> ops.getStringValue(p.getFirst()).result().ifPresent(key -> out.put(key, p.getSecond())));
            return out;
        });
    }

    public Codec<A> codec() {
        MapCodec<A> self = this;
        return new Codec<>() {
            @Override
            public <T> DataResult<Pair<A, T>> decode(DynamicOps<T> ops, T input) {
                return fields(ops, input).flatMap(map -> self.decode(ops, map)).map(a -> Pair.of(a, input));
            }

            @Override
            public <T> DataResult<T> encode(A input, DynamicOps<T> ops, T prefix) {
                DataResult<Map<String, T>> start = prefix == null || prefix.equals(ops.empty())
                        ? DataResult.success(new LinkedHashMap<>()) : fields(ops, prefix);
                return start.flatMap(map -> self.encode(input, ops, map)).map(map -> {
                    Map<T, T> out = new LinkedHashMap<>();
                    map.forEach((k, v) -> out.put(ops.createString(k), v));
                    return ops.createMap(out);
                });
            }
        };
    }
}
