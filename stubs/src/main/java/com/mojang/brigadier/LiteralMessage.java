// Stand-in for Mojang's brigadier LiteralMessage (a plain-string message), written from this mod's calls so the mod builds and runs here; not Mojang's code.
package com.mojang.brigadier;

public class LiteralMessage implements Message {
    private final String string;

    public LiteralMessage(String string) {
        this.string = string;
    }

    @Override
    public String getString() {
        return string;
    }

    @Override
    public String toString() {
        return string;
    }
}
