// Stand-in for Mojang's DataFixerUpper Either (one of two values), written from this mod's calls so the mod builds and runs here; not Mojang's code.
package com.mojang.datafixers.util;

import java.util.function.Consumer;

public final class Either<L, R> {
    private final L left;
    private final R right;
    private final boolean isLeft;

    private Either(L left, R right, boolean isLeft) {
        this.left = left;
        this.right = right;
        this.isLeft = isLeft;
    }

    public static <L, R> Either<L, R> left(L value) {
        return new Either<>(value, null, true);
    }

    public static <L, R> Either<L, R> right(R value) {
        return new Either<>(null, value, false);
    }

    public Either<L, R> ifLeft(Consumer<? super L> consumer) {
        if (isLeft) consumer.accept(left);
        return this;
    }

    @Override
    public String toString() {
        return isLeft ? "Left[" + left + "]" : "Right[" + right + "]";
    }
}
