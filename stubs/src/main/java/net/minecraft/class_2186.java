// Stand-in for Minecraft's class_2186 (the entity argument of a command: a selector such as @s, @p, @r, @a, @e with options, a player's name or an entity's UUID), written from this mod's calls so the mod builds and runs here; not Minecraft's code.
package net.minecraft;

import com.mojang.brigadier.LiteralMessage;
import com.mojang.brigadier.StringReader;
import com.mojang.brigadier.arguments.ArgumentType;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import com.mojang.brigadier.exceptions.DynamicCommandExceptionType;
import com.mojang.brigadier.exceptions.SimpleCommandExceptionType;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * Parse reads only a selector kind with the options type, limit, sort and distance, or a bare name
 * or UUID. Minecraft's argument also takes options such as name, tag, team, scores, nbt, gamemode
 * and x/y/z, and entity type tags after #. Minecraft's argument also offers completions, but
 * listSuggestions is not overridden here, so none are offered.
 */
public final class class_2186 implements ArgumentType<class_2186.Selector> {
    private static final SimpleCommandExceptionType NOT_FOUND = error("No entity was found");
    private static final SimpleCommandExceptionType PLAYER_NOT_FOUND = error("No player was found");
    private static final SimpleCommandExceptionType TOO_MANY = error("Only one entity is allowed, but the provided selector allows more than one");
    private static final SimpleCommandExceptionType NOT_PLAYER = error("Only players may be affected by this command, but the provided selector includes entities");
    private static final SimpleCommandExceptionType BAD_SELECTOR = error("Unknown selector type");
    private static final SimpleCommandExceptionType UNTERMINATED = error("Expected end of options");
    private static final DynamicCommandExceptionType UNKNOWN_OPTION = new DynamicCommandExceptionType(o -> new LiteralMessage("Unknown option '" + o + "'"));
    private static final DynamicCommandExceptionType BAD_VALUE = new DynamicCommandExceptionType(o -> new LiteralMessage("Invalid value for option '" + o + "'"));

    private final boolean single;
    private final boolean playersOnly;

    private class_2186(boolean single, boolean playersOnly) {
        this.single = single;
        this.playersOnly = playersOnly;
    }

    /** What was typed: a selector kind (s p r a e) with its options, or a name or UUID (kind 0). */
    public record Selector(char kind, String name, class_2960 type, boolean notType, int limit, String sort, double min, double max) {
        boolean players() {
            return kind != 'e' && kind != 's' || type != null && !notType && type.equals(class_2960.method_60655("minecraft", "player"));
        }
    }

    private static SimpleCommandExceptionType error(String text) {
        return new SimpleCommandExceptionType(new LiteralMessage(text));
    }

    public static class_2186 method_9309() {
        return new class_2186(true, false);
    }

    public static class_2186 method_9305() {
        return new class_2186(true, true);
    }

    public static class_2186 entities() {
        return new class_2186(false, false);
    }

    public static class_2186 players() {
        return new class_2186(false, true);
    }

    @Override
    public Selector parse(StringReader reader) throws CommandSyntaxException {
        int start = reader.getCursor();
        if (!reader.canRead() || reader.peek() != '@') {
            String name = readId(reader);
            if (name.isEmpty()) throw PLAYER_NOT_FOUND.createWithContext(reader);
            return new Selector('\0', name, null, false, 1, "arbitrary", 0, Double.MAX_VALUE);
        }
        reader.skip();
        if (!reader.canRead() || "sprae".indexOf(reader.peek()) < 0) {
            reader.setCursor(start);
            throw BAD_SELECTOR.createWithContext(reader);
        }
        char kind = reader.read();
        class_2960 type = null;
        boolean notType = false;
        int limit = kind == 'a' || kind == 'e' ? Integer.MAX_VALUE : 1;
        String sort = kind == 'p' ? "nearest" : kind == 'r' ? "random" : "arbitrary";
        double min = 0, max = Double.MAX_VALUE;
        if (reader.canRead() && reader.peek() == '[') {
            reader.skip();
            while (reader.canRead() && reader.peek() != ']') {
                int at = reader.getCursor();
                String option = reader.readUnquotedString();
                reader.expect('=');
                int valueAt = reader.getCursor();
                try {
                    switch (option) {
                        case "type" -> {
                            notType = reader.canRead() && reader.peek() == '!';
                            if (notType) reader.skip();
                            type = class_2960.method_12829(readId(reader));
                            if (type == null || !class_7923.field_41177.method_35842(class_5321.method_29179(class_7924.field_41266, type))) {
                                throw new IllegalArgumentException();
                            }
                        }
                        case "limit" -> {
                            limit = reader.readInt();
                            if (limit < 1) throw new IllegalArgumentException();
                        }
                        case "sort" -> {
                            sort = reader.readUnquotedString();
                            if (!List.of("nearest", "furthest", "random", "arbitrary").contains(sort)) throw new IllegalArgumentException();
                        }
                        case "distance" -> {
                            String range = reader.readUnquotedString();
                            int dots = range.indexOf("..");
                            min = dots == 0 ? 0 : Double.parseDouble(dots < 0 ? range : range.substring(0, dots));
                            max = dots < 0 ? min : dots + 2 == range.length() ? Double.MAX_VALUE : Double.parseDouble(range.substring(dots + 2));
                            if (min < 0 || max < min) throw new IllegalArgumentException();
                        }
                        default -> {
                            reader.setCursor(at);
                            throw UNKNOWN_OPTION.createWithContext(reader, option);
                        }
                    }
                } catch (IllegalArgumentException bad) {
                    reader.setCursor(valueAt);
                    throw BAD_VALUE.createWithContext(reader, option);
                }
                if (reader.canRead() && reader.peek() == ',') reader.skip();
                else if (!reader.canRead() || reader.peek() != ']') throw UNTERMINATED.createWithContext(reader);
            }
            if (!reader.canRead()) throw UNTERMINATED.createWithContext(reader);
            reader.skip();
        }
        Selector selector = new Selector(kind, null, type, notType, limit, sort, min, max);
        if (single && limit > 1) {
            reader.setCursor(start);
            throw TOO_MANY.createWithContext(reader);
        }
        if (playersOnly && kind == 'e' && !selector.players()) {
            reader.setCursor(start);
            throw NOT_PLAYER.createWithContext(reader);
        }
        return selector;
    }

    static String readId(StringReader reader) {
        int start = reader.getCursor();
        while (reader.canRead() && (StringReader.isAllowedInUnquotedString(reader.peek()) || reader.peek() == ':' || reader.peek() == '/')) reader.skip();
        return reader.getString().substring(start, reader.getCursor());
    }

    public static class_1297 method_9313(CommandContext<class_2168> context, String name) throws CommandSyntaxException {
        return method_9317(context, name).iterator().next();
    }

    public static class_3222 method_9315(CommandContext<class_2168> context, String name) throws CommandSyntaxException {
        if (method_9313(context, name) instanceof class_3222 player) return player;
        throw PLAYER_NOT_FOUND.create();
    }

    /** The entities the argument selects, never none. */
    public static List<class_1297> method_9317(CommandContext<class_2168> context, String name) throws CommandSyntaxException {
        // Any source may use a selector here, whereas Minecraft's argument rejects selectors from
        // a source below permission level 2.
        Selector selector = context.getArgument(name, Selector.class);
        List<class_1297> found = select(context.getSource(), selector);
        if (found.isEmpty()) throw selector.players() ? PLAYER_NOT_FOUND.create() : NOT_FOUND.create();
        return found;
    }

    private static List<class_1297> select(class_2168 source, Selector s) {
        List<class_1297> found = new ArrayList<>();
        if (s.kind() == '\0') {
            for (class_3222 p : source.method_9211().method_3760().method_14571()) {
                if (p.method_7334().getName().equals(s.name()) || p.method_5667().toString().equals(s.name())) return List.of(p);
            }
            try {
                // A UUID is looked up only in the source's own level, whereas Minecraft's selector
                // checks every level of the server.
                class_1297 entity = source.level().method_14190(java.util.UUID.fromString(s.name()));
                if (entity != null) found.add(entity);
            } catch (IllegalArgumentException notUuid) {
            }
            return found;
        }
        if (s.kind() == 's') {
            if (source.entity() != null) found.add(source.entity());
        } else if (s.kind() == 'e') {
            // @e gathers entities only from the source's level, while Minecraft's selector
            // searches every level when no position-limiting option is given.
            source.level().allEntities().forEach(found::add);
        } else {
            found.addAll(source.method_9211().method_3760().method_14571());
        }
        found.removeIf(e -> {
            if (s.kind() != 's' && !e.method_5805()) return true;
            if (s.type() != null && s.type().equals(class_7923.field_41177.method_10221(e.method_5864())) == s.notType()) return true;
            double d = Math.sqrt(e.method_19538().method_1025(source.position()));
            return d < s.min() || d > s.max();
        });
        switch (s.sort()) {
            case "nearest" -> found.sort(Comparator.comparingDouble(e -> e.method_19538().method_1025(source.position())));
            case "furthest" -> found.sort(Comparator.comparingDouble(e -> -e.method_19538().method_1025(source.position())));
            case "random" -> Collections.shuffle(found, new java.util.Random(source.level().field_9229.method_43055()));
            default -> {
            }
        }
        return found.size() > s.limit() ? new ArrayList<>(found.subList(0, s.limit())) : found;
    }
}
