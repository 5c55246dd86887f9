// Stand-in for Mojang's DataFixerUpper PrimitiveCodec (a codec for one plain value), written from this mod's calls so the mod builds and runs here; not Mojang's code.
package com.mojang.serialization;

import com.mojang.datafixers.util.Pair;

public interface PrimitiveCodec<A> extends Codec<A> {
    <T> DataResult<A> read(DynamicOps<T> ops, T input);

    <T> T write(DynamicOps<T> ops, A value);

    @Override
    default <T> DataResult<Pair<A, T>> decode(DynamicOps<T> ops, T input) {
        return read(ops, input).map(a -> Pair.of(a, ops.empty()));
    }

    @Override
    default <T> DataResult<T> encode(A input, DynamicOps<T> ops, T prefix) {
        if (input == null) return DataResult.error(() -> "Cannot encode a null value");
        return DataResult.success(write(ops, input));
    }
}
