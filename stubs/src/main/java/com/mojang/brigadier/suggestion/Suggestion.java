// Stand-in for Mojang's brigadier Suggestion (one completion of a span of the command line), written from this mod's calls so the mod builds and runs here; not Mojang's code.
package com.mojang.brigadier.suggestion;

import com.mojang.brigadier.context.StringRange;

public class Suggestion {
    private final StringRange range;
    private final String text;

    public Suggestion(StringRange range, String text) {
        this.range = range;
        this.text = text;
    }

    public StringRange getRange() {
        return range;
    }

    public String getText() {
        return text;
    }

    public String apply(String input) {
        return input.substring(0, range.getStart()) + text + input.substring(range.getEnd());
    }

    @Override
    public String toString() {
        return text;
    }
}
