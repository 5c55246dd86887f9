// Stand-in for Mojang's brigadier StringArgumentType (a single word), written from this mod's calls so the mod builds and runs here; not Mojang's code.
package com.mojang.brigadier.arguments;

import com.mojang.brigadier.StringReader;
import com.mojang.brigadier.context.CommandContext;

public class StringArgumentType implements ArgumentType<String> {
    private static final StringArgumentType WORD = new StringArgumentType();

    private StringArgumentType() {}

    public static StringArgumentType word() {
        return WORD;
    }

    public static String getString(CommandContext<?> context, String name) {
        return context.getArgument(name, String.class);
    }

    @Override
    public String parse(StringReader reader) {
        return reader.readUnquotedString();
    }
}
