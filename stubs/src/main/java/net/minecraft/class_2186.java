// Stand-in for Minecraft's class_2186 (the entity argument of a command: a selector such as @s, @p, @r, @a, @e, a player's name or an entity's UUID), written from this mod's calls so the mod builds and runs here; not Minecraft's code.
package net.minecraft;

import com.mojang.brigadier.LiteralMessage;
import com.mojang.brigadier.StringReader;
import com.mojang.brigadier.arguments.ArgumentType;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import com.mojang.brigadier.exceptions.SimpleCommandExceptionType;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

public final class class_2186 implements ArgumentType<String> {
    private static final SimpleCommandExceptionType NOT_FOUND = error("No entity was found");
    private static final SimpleCommandExceptionType PLAYER_NOT_FOUND = error("No player was found");
    private static final SimpleCommandExceptionType TOO_MANY = error("Only one entity is allowed, but the provided selector allows more than one");
    private static final SimpleCommandExceptionType NOT_PLAYER = error("Only players may be affected by this command, but the provided selector includes entities");
    private static final SimpleCommandExceptionType BAD_SELECTOR = error("Unknown selector type");

    private final boolean playersOnly;

    private class_2186(boolean playersOnly) {
        this.playersOnly = playersOnly;
    }

    private static SimpleCommandExceptionType error(String text) {
        return new SimpleCommandExceptionType(new LiteralMessage(text));
    }

    public static class_2186 method_9309() {
        return new class_2186(false);
    }

    public static class_2186 method_9305() {
        return new class_2186(true);
    }

    @Override
    public String parse(StringReader reader) throws CommandSyntaxException {
        int start = reader.getCursor();
        if (reader.canRead() && reader.peek() == '@') {
            reader.skip();
            if (!reader.canRead() || "sprae".indexOf(reader.peek()) < 0) {
                reader.setCursor(start);
                throw BAD_SELECTOR.createWithContext(reader);
            }
            char kind = reader.read();
            if (playersOnly && kind == 'e') {
                reader.setCursor(start);
                throw NOT_PLAYER.createWithContext(reader);
            }
            if (kind == 'a' || kind == 'e') {
                reader.setCursor(start);
                throw TOO_MANY.createWithContext(reader);
            }
            return "@" + kind;
        }
        String name = reader.readUnquotedString();
        if (name.isEmpty()) throw PLAYER_NOT_FOUND.createWithContext(reader);
        return name;
    }

    public static class_1297 method_9313(CommandContext<class_2168> context, String name) throws CommandSyntaxException {
        return resolve(context.getSource(), context.getArgument(name, String.class));
    }

    public static class_3222 method_9315(CommandContext<class_2168> context, String name) throws CommandSyntaxException {
        if (resolve(context.getSource(), context.getArgument(name, String.class)) instanceof class_3222 player) return player;
        throw PLAYER_NOT_FOUND.create();
    }

    private static class_1297 resolve(class_2168 source, String selector) throws CommandSyntaxException {
        List<class_3222> players = new ArrayList<>(source.method_9211().method_3760().method_14571());
        switch (selector) {
            case "@s" -> {
                if (source.entity() == null) throw NOT_FOUND.create();
                return source.entity();
            }
            case "@p" -> {
                return players.stream()
                        .min(Comparator.comparingDouble(p -> p.method_19538().method_1025(source.position())))
                        .orElseThrow(PLAYER_NOT_FOUND::create);
            }
            case "@r" -> {
                if (players.isEmpty()) throw PLAYER_NOT_FOUND.create();
                return players.get(source.level().field_9229.method_43048(players.size()));
            }
            default -> {
                for (class_3222 p : players) {
                    if (p.method_7334().getName().equals(selector) || p.method_5667().toString().equals(selector)) return p;
                }
                try {
                    class_1297 entity = source.level().method_14190(java.util.UUID.fromString(selector));
                    if (entity != null) return entity;
                } catch (IllegalArgumentException notUuid) {
                }
                throw PLAYER_NOT_FOUND.create();
            }
        }
    }
}
