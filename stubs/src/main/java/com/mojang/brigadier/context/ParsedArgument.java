// Stand-in for Mojang's brigadier ParsedArgument (an argument value and where it was typed), written from this mod's calls so the mod builds and runs here; not Mojang's code.
package com.mojang.brigadier.context;

public final class ParsedArgument<S, T> {
    private final StringRange range;
    private final T result;

    public ParsedArgument(int start, int end, T result) {
        this.range = StringRange.between(start, end);
        this.result = result;
    }

    public StringRange getRange() {
        return range;
    }

    public T getResult() {
        return result;
    }
}
