// The vanilla commands the stand-in host offers (give, summon, tp, setblock, fill, time, kill, effect, gamerule, gamemode, item,
// locate, weather, clear, tag, experience, data, place, ride, spreadplayers), written from what their names and usage say so a player can try the mod's jobs here; not Minecraft's code.
package standin;

import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.LiteralMessage;
import com.mojang.brigadier.StringReader;
import com.mojang.brigadier.arguments.ArgumentType;
import com.mojang.brigadier.arguments.BoolArgumentType;
import com.mojang.brigadier.arguments.FloatArgumentType;
import com.mojang.brigadier.arguments.IntegerArgumentType;
import com.mojang.brigadier.arguments.StringArgumentType;
import com.mojang.brigadier.builder.LiteralArgumentBuilder;
import com.mojang.brigadier.builder.RequiredArgumentBuilder;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import com.mojang.brigadier.exceptions.SimpleCommandExceptionType;
import com.mojang.datafixers.util.Pair;
import java.util.List;
import java.util.Map;
import java.util.function.Predicate;
import net.minecraft.class_1282;
import net.minecraft.class_1293;
import net.minecraft.class_1294;
import net.minecraft.class_1297;
import net.minecraft.class_1299;
import net.minecraft.class_1304;
import net.minecraft.class_1308;
import net.minecraft.class_1309;
import net.minecraft.class_1657;
import net.minecraft.class_1661;
import net.minecraft.class_1792;
import net.minecraft.class_1799;
import net.minecraft.class_1928;
import net.minecraft.class_1934;
import net.minecraft.class_2168;
import net.minecraft.class_2170;
import net.minecraft.class_2186;
import net.minecraft.class_2248;
import net.minecraft.class_2338;
import net.minecraft.class_2487;
import net.minecraft.class_2499;
import net.minecraft.class_243;
import net.minecraft.class_2561;
import net.minecraft.class_2902;
import net.minecraft.class_2960;
import net.minecraft.class_3195;
import net.minecraft.class_3218;
import net.minecraft.class_3222;
import net.minecraft.class_3730;
import net.minecraft.class_5321;
import net.minecraft.class_6880;
import net.minecraft.class_6885;
import net.minecraft.class_7923;
import net.minecraft.class_7924;

public final class Commands {
    private Commands() {
    }

    /** A resource id argument, checked against what it names. */
    private record Id(String what, Predicate<class_2960> known) implements ArgumentType<class_2960> {
        @Override
        public class_2960 parse(StringReader reader) throws CommandSyntaxException {
            int start = reader.getCursor();
            class_2960 id = class_2960.method_12829(readWord(reader));
            if (id == null || !known.test(id)) {
                reader.setCursor(start);
                throw error(id == null ? "Invalid ID" : "Unknown " + what + " '" + id + "'").createWithContext(reader);
            }
            return id;
        }
    }

    /** Coordinates (three) or a rotation (two), each absolute or relative (~) to the source's. */
    private record Coords(int count, double[] value, boolean[] relative) implements ArgumentType<Coords> {
        Coords(int count) {
            this(count, null, null);
        }

        @Override
        public Coords parse(StringReader reader) throws CommandSyntaxException {
            double[] v = new double[count];
            boolean[] rel = new boolean[count];
            // Each coordinate is read only as an absolute number or as ~ with an optional offset;
            // the game's position arguments also accept ^ for local offsets along the facing,
            // which this parser does not read.
            for (int i = 0; i < count; i++) {
                if (i > 0) {
                    if (!reader.canRead() || reader.peek() != ' ') {
                        throw error("Incomplete (expected " + count + " coordinates)").createWithContext(reader);
                    }
                    reader.skip();
                }
                rel[i] = reader.canRead() && reader.peek() == '~';
                if (rel[i]) reader.skip();
                if (!rel[i] || reader.canRead() && reader.peek() != ' ') v[i] = reader.readDouble();
            }
            return new Coords(count, v, rel);
        }

        class_243 at(class_2168 source) {
            class_243 p = source.position();
            // Absolute whole-number x and z are used exactly as typed, whereas the game's position
            // arguments add 0.5 to put them on block centres. So tp 10 64 10 lands on a block
            // corner here instead of at 10.5, 64, 10.5.
            return new class_243(v(0, p.field_1352), v(1, p.field_1351), v(2, p.field_1350));
        }

        private double v(int i, double from) {
            return relative[i] ? from + value[i] : value[i];
        }

        class_2338 block(class_2168 source) {
            return class_2338.method_49638(at(source));
        }
    }

    /** An entity's data as typed: a compound of numbers (with their b, s, L, f, d suffixes), strings, lists and compounds. */
    private record Snbt() implements ArgumentType<class_2487> {
        @Override
        public class_2487 parse(StringReader r) throws CommandSyntaxException {
            r.expect('{');
            class_2487 tag = new class_2487();
            while (r.canRead() && r.peek() != '}') {
                String key = r.readString();
                r.expect(':');
                put(tag, key, r);
                if (!r.canRead() || r.peek() != ',') break;
                r.skip();
            }
            r.expect('}');
            return tag;
        }

        private void put(class_2487 tag, String key, StringReader r) throws CommandSyntaxException {
            if (r.canRead() && r.peek() == '{') {
                tag.method_10566(key, parse(r));
            } else if (r.canRead() && r.peek() == '[') {
                r.skip();
                class_2499 list = new class_2499();
                while (r.canRead() && r.peek() != ']') {
                    class_2487 one = new class_2487();
                    put(one, "", r);
                    list.add(one.method_10580(""));
                    if (!r.canRead() || r.peek() != ',') break;
                    r.skip();
                }
                r.expect(']');
                tag.method_10566(key, list);
            } else if (r.canRead() && StringReader.isQuotedStringStart(r.peek())) {
                tag.method_10582(key, r.readQuotedString());
            } else {
                String word = r.readUnquotedString();
                if (word.isEmpty()) throw error("Expected value").createWithContext(r);
                char last = Character.toLowerCase(word.charAt(word.length() - 1));
                String number = "bslfd".indexOf(last) >= 0 ? word.substring(0, word.length() - 1) : word;
                try {
                    // Several types differ from the game's parser. A number with an s suffix
                    // becomes an int here instead of a short. A d suffix or an unsuffixed decimal
                    // gives a float instead of a double. Typed arrays such as [I;1,2] fail to
                    // parse.
                    switch (word.equals("true") || word.equals("false") ? 't' : number.matches("-?\\d+") ? last : number.matches("-?\\d*\\.?\\d+") ? 'f' : 'x') {
                        case 't' -> tag.method_10556(key, word.equals("true"));
                        case 'b' -> tag.method_10567(key, Byte.parseByte(number));
                        case 'l' -> tag.method_10544(key, Long.parseLong(number));
                        case 'f', 'd' -> tag.method_10548(key, Float.parseFloat(number));
                        case 'x' -> tag.method_10582(key, word);
                        default -> tag.method_10569(key, Integer.parseInt(number));
                    }
                } catch (NumberFormatException e) {
                    throw error("Invalid number: " + word).createWithContext(r);
                }
            }
        }
    }

    private static SimpleCommandExceptionType error(String text) {
        return new SimpleCommandExceptionType(new LiteralMessage(text));
    }

    private static String readWord(StringReader reader) {
        int start = reader.getCursor();
        while (reader.canRead() && reader.peek() != ' ') reader.skip();
        return reader.getString().substring(start, reader.getCursor());
    }

    private static <T> RequiredArgumentBuilder<class_2168, T> arg(String name, ArgumentType<T> type) {
        return class_2170.method_9244(name, type);
    }

    private static LiteralArgumentBuilder<class_2168> lit(String name) {
        return class_2170.method_9247(name);
    }

    private static void say(CommandContext<class_2168> c, String text) {
        c.getSource().method_9226(() -> class_2561.method_43470(text), true);
    }

    private static Coords coords(CommandContext<class_2168> c, String name) {
        return c.getArgument(name, Coords.class);
    }

    private static class_2960 id(CommandContext<class_2168> c, String name) {
        return c.getArgument(name, class_2960.class);
    }

    private static String pos(class_243 p) {
        return String.format(java.util.Locale.ROOT, "%.2f, %.2f, %.2f", p.field_1352, p.field_1351, p.field_1350);
    }

    public static void register(CommandDispatcher<class_2168> d) {
        Id item = new Id("item", i -> class_7923.field_41178.method_35842(class_5321.method_29179(class_7924.field_41197, i)));
        Id block = new Id("block", i -> class_7923.field_41175.method_35842(class_5321.method_29179(class_7924.field_41254, i)));
        Id entity = new Id("entity", i -> class_7923.field_41177.method_35842(class_5321.method_29179(class_7924.field_41266, i)));
        Id effect = new Id("effect", class_1294.BY_ID::containsKey);

        d.register(lit("give").requires(s -> s.method_9259(2))
                .then(arg("targets", class_2186.players()).then(arg("item", item).executes(c -> give(c, 1))
                        .then(arg("count", IntegerArgumentType.integer(1)).executes(c -> give(c, IntegerArgumentType.getInteger(c, "count")))))));

        d.register(lit("summon").requires(s -> s.method_9259(2))
                .then(arg("entity", entity).executes(c -> summon(c, c.getSource().position(), null))
                        .then(arg("pos", new Coords(3)).executes(c -> summon(c, coords(c, "pos").at(c.getSource()), null))
                                .then(arg("nbt", new Snbt()).executes(c -> summon(c, coords(c, "pos").at(c.getSource()),
                                        c.getArgument("nbt", class_2487.class)))))));

        for (String name : new String[]{"tp", "teleport"}) {
            d.register(lit(name).requires(s -> s.method_9259(2))
                    .then(arg("location", new Coords(3)).executes(c -> tp(c, List.of(c.getSource().method_9207()),
                            coords(c, "location").at(c.getSource()), null)))
                    .then(arg("destination", class_2186.method_9309()).executes(c -> tp(c, List.of(c.getSource().method_9207()),
                            class_2186.method_9313(c, "destination").method_19538(), null)))
                    .then(arg("targets", class_2186.entities())
                            .then(arg("location", new Coords(3)).executes(c -> tp(c, class_2186.method_9317(c, "targets"),
                                            coords(c, "location").at(c.getSource()), null))
                                    .then(arg("rotation", new Coords(2)).executes(c -> tp(c, class_2186.method_9317(c, "targets"),
                                            coords(c, "location").at(c.getSource()), coords(c, "rotation"))))
                                    .then(lit("facing").then(arg("facing", new Coords(3)).executes(c -> tp(c,
                                            class_2186.method_9317(c, "targets"), coords(c, "location").at(c.getSource()),
                                            facing(coords(c, "location").at(c.getSource()), coords(c, "facing").at(c.getSource())))))))
                            .then(arg("destination", class_2186.method_9309()).executes(c -> tp(c, class_2186.method_9317(c, "targets"),
                                    class_2186.method_9313(c, "destination").method_19538(), null)))));
        }

        d.register(lit("setblock").requires(s -> s.method_9259(2))
                .then(arg("pos", new Coords(3)).then(arg("block", block).executes(c -> {
                    class_2338 at = coords(c, "pos").block(c.getSource());
                    if (!c.getSource().level().method_8501(at, class_7923.field_41175.method_10223(id(c, "block")).method_9564())) {
                        throw error("Could not set the block").create();
                    }
                    say(c, "Changed the block at " + at.method_10263() + ", " + at.method_10264() + ", " + at.method_10260());
                    return 1;
                }))));
        d.register(lit("fill").requires(s -> s.method_9259(2))
                .then(arg("from", new Coords(3)).then(arg("to", new Coords(3)).then(arg("block", block).executes(Commands::fill)))));

        d.register(lit("time").requires(s -> s.method_9259(2))
                .then(lit("set").then(arg("time", StringArgumentType.word()).executes(c -> time(c, false))))
                .then(lit("add").then(arg("time", StringArgumentType.word()).executes(c -> time(c, true))))
                .then(lit("query").then(lit("daytime").executes(c -> {
                    int t = (int) (c.getSource().level().method_8532() % 24000L);
                    say(c, "The time is " + t);
                    return t;
                }))));

        d.register(lit("kill").requires(s -> s.method_9259(2))
                .executes(c -> kill(c, List.of(c.getSource().method_9207())))
                .then(arg("targets", class_2186.entities()).executes(c -> kill(c, class_2186.method_9317(c, "targets")))));

        // The hideParticles argument is parsed but never passed to effect(), so particles always
        // show. The game hides them when this argument is true.
        d.register(lit("effect").requires(s -> s.method_9259(2))
                .then(lit("give").then(arg("targets", class_2186.entities()).then(arg("effect", effect).executes(c -> effect(c, 30, 0))
                        .then(arg("seconds", IntegerArgumentType.integer(1, 1000000)).executes(c -> effect(c, IntegerArgumentType.getInteger(c, "seconds"), 0))
                                .then(arg("amplifier", IntegerArgumentType.integer(0, 255)).executes(c -> effect(c,
                                        IntegerArgumentType.getInteger(c, "seconds"), IntegerArgumentType.getInteger(c, "amplifier")))
                                        .then(arg("hideParticles", BoolArgumentType.bool()).executes(c -> effect(c,
                                                IntegerArgumentType.getInteger(c, "seconds"), IntegerArgumentType.getInteger(c, "amplifier")))))))))
                .then(lit("clear").executes(c -> clear(c, List.of(c.getSource().method_9207()), null))
                        .then(arg("targets", class_2186.entities()).executes(c -> clear(c, class_2186.method_9317(c, "targets"), null))
                                .then(arg("effect", effect).executes(c -> clear(c, class_2186.method_9317(c, "targets"), id(c, "effect")))))));

        d.register(lit("gamerule").requires(s -> s.method_9259(2))
                .then(arg("rule", StringArgumentType.word()).executes(c -> {
                    var key = gameRule(c);
                    say(c, "Gamerule " + key + " is currently set to: " + c.getSource().level().method_8450().value(key));
                    return 1;
                }).then(arg("value", BoolArgumentType.bool()).executes(c -> gameRule(c, BoolArgumentType.getBool(c, "value"))))
                .then(arg("number", IntegerArgumentType.integer()).executes(c -> gameRule(c, IntegerArgumentType.getInteger(c, "number"))))));

        LiteralArgumentBuilder<class_2168> gamemode = lit("gamemode").requires(s -> s.method_9259(2));
        for (Map.Entry<String, class_1934> mode : Map.of("survival", class_1934.field_9215, "creative", class_1934.field_9220,
                "adventure", class_1934.field_9216, "spectator", class_1934.field_9219).entrySet()) {
            gamemode.then(lit(mode.getKey()).executes(c -> gamemode(c, mode, List.of(c.getSource().method_9207())))
                    .then(arg("target", class_2186.players()).executes(c -> gamemode(c, mode, class_2186.method_9317(c, "target")))));
        }
        d.register(gamemode);

        d.register(lit("item").requires(s -> s.method_9259(2))
                .then(lit("replace").then(lit("entity").then(arg("targets", class_2186.entities()).then(arg("slot", StringArgumentType.word())
                        .then(lit("with").then(arg("item", item).executes(c -> replace(c, 1))
                                .then(arg("count", IntegerArgumentType.integer(1, 99)).executes(c -> replace(c, IntegerArgumentType.getInteger(c, "count")))))))))));

        d.register(lit("locate").requires(s -> s.method_9259(2))
                .then(lit("structure").then(arg("structure", new Id("structure", i -> true)).executes(Commands::locate))));

        // Only clear is offered here; the game's weather command also takes rain and thunder, with
        // an optional duration.
        d.register(lit("weather").requires(s -> s.method_9259(2)).then(lit("clear").executes(c -> {
            c.getSource().level().clearWeather();
            say(c, "Set the weather to clear");
            return 1;
        })));

        // The targets argument is required here; the game's clear with no arguments clears the
        // source player's inventory.
        d.register(lit("clear").requires(s -> s.method_9259(2))
                .then(arg("targets", class_2186.players()).executes(c -> clearItems(c, class_2186.method_9317(c, "targets")))));

        // Only the remove branch exists here; the game's tag command also has add and list.
        d.register(lit("tag").requires(s -> s.method_9259(2))
                .then(arg("targets", class_2186.entities()).then(lit("remove").then(arg("name", StringArgumentType.word()).executes(c -> {
                    String name = StringArgumentType.getString(c, "name");
                    List<class_1297> targets = class_2186.method_9317(c, "targets");
                    int removed = 0;
                    for (class_1297 t : targets) if (t.method_5738(name)) removed++;
                    if (removed == 0) throw error("Unable to remove tag").create();
                    say(c, "Removed tag '" + name + "' from " + (targets.size() == 1 ? targets.get(0).method_5477().getString() : targets.size() + " entities"));
                    return removed;
                })))));

        // Only set with levels exists here; the game's experience command also has add and query,
        // and works in points as well as levels.
        d.register(lit("experience").requires(s -> s.method_9259(2))
                .then(lit("set").then(arg("targets", class_2186.players()).then(arg("amount", IntegerArgumentType.integer(0)).then(lit("levels").executes(c -> {
                    int levels = IntegerArgumentType.getInteger(c, "amount");
                    List<class_1297> targets = class_2186.method_9317(c, "targets");
                    for (class_1297 t : targets) ((class_1657) t).field_7520 = levels;
                    say(c, "Set " + levels + " experience levels on " + (targets.size() == 1 ? targets.get(0).method_5477().getString() : targets.size() + " players"));
                    return targets.size();
                }))))));

        d.register(lit("data").requires(s -> s.method_9259(2))
                .then(lit("merge").then(lit("entity").then(arg("target", class_2186.method_9309()).then(arg("nbt", new Snbt()).executes(c -> {
                    class_1297 target = class_2186.method_9313(c, "target");
                    if (target instanceof class_1657) throw error("Unable to modify player data").create();
                    if (!merge(target, c.getArgument("nbt", class_2487.class))) {
                        throw error("Nothing changed. The specified properties already have these values").create();
                    }
                    say(c, "Modified entity data of " + target.method_5477().getString());
                    return 1;
                }))))));

        d.register(lit("place").requires(s -> s.method_9259(2))
                .then(lit("structure").then(arg("structure", new Id("structure", i -> true)).then(arg("pos", new Coords(3)).executes(Commands::place)))));

        d.register(lit("ride").requires(s -> s.method_9259(2))
                .then(arg("target", class_2186.method_9309())
                        .then(lit("mount").then(arg("vehicle", class_2186.method_9309()).executes(c -> {
                            class_1297 rider = class_2186.method_9313(c, "target"), vehicle = class_2186.method_9313(c, "vehicle");
                            if (rider.method_5854() != null) {
                                throw error(rider.method_5477().getString() + " is already riding " + rider.method_5854().method_5477().getString()).create();
                            }
                            if (vehicle instanceof class_1657) throw error("Players can't be ridden").create();
                            if (!rider.method_5873(vehicle, true)) throw error("Can't mount entity on itself or any of its passengers").create();
                            say(c, rider.method_5477().getString() + " started riding " + vehicle.method_5477().getString());
                            return 1;
                        })))
                        .then(lit("dismount").executes(c -> {
                            class_1297 rider = class_2186.method_9313(c, "target"), vehicle = rider.method_5854();
                            if (vehicle == null) throw error(rider.method_5477().getString() + " is not riding any vehicle").create();
                            rider.method_5848();
                            say(c, rider.method_5477().getString() + " stopped riding " + vehicle.method_5477().getString());
                            return 1;
                        }))));

        d.register(lit("spreadplayers").requires(s -> s.method_9259(2))
                .then(arg("center", new Coords(2)).then(arg("spreadDistance", FloatArgumentType.floatArg(0, Float.MAX_VALUE)).then(arg("maxRange", FloatArgumentType.floatArg(1, Float.MAX_VALUE))
                        .then(arg("respectTeams", BoolArgumentType.bool()).then(arg("targets", class_2186.entities()).executes(Commands::spread)))))));
    }

    private static int clearItems(CommandContext<class_2168> c, List<class_1297> targets) throws CommandSyntaxException {
        int removed = 0;
        for (class_1297 t : targets) {
            class_1661 inventory = ((class_1657) t).method_31548();
            for (int i = 0; i < inventory.method_5439(); i++) removed += inventory.method_5438(i).method_7947();
            inventory.method_5448();
        }
        String who = targets.size() == 1 ? "player " + targets.get(0).method_5477().getString() : targets.size() + " players";
        if (removed == 0) throw error("No items were found on " + who).create();
        say(c, "Removed " + removed + " item(s) from " + who);
        return removed;
    }

    private static int place(CommandContext<class_2168> c) throws CommandSyntaxException {
        class_3218 level = c.getSource().level();
        class_2960 id = id(c, "structure");
        var holder = level.method_30349().<class_3195>method_30530(class_7924.field_41246).method_40264(class_5321.method_29179(class_7924.field_41246, id));
        if (holder.isEmpty()) throw error("There is no structure with type \"" + id + "\"").create();
        class_2338 at = coords(c, "pos").block(c.getSource());
        Boolean placed = level.method_14178().placeStructure(holder.get().comp_349(), at);
        if (placed == null) throw error("Failed to place structure").create();
        if (!placed) throw error("That position is not loaded").create();
        say(c, "Generated structure \"" + id + "\" at " + at.method_10263() + ", " + at.method_10264() + ", " + at.method_10260());
        return 1;
    }

    /** The targets put at random spots within the range of the centre, at least the spread apart, each on the top block there. */
    private static int spread(CommandContext<class_2168> c) throws CommandSyntaxException {
        Coords center = coords(c, "center");
        double x = center.v(0, c.getSource().position().field_1352), z = center.v(1, c.getSource().position().field_1350);
        // The respectTeams argument is parsed but never read, so each target is placed on its own.
        // The game places the members of a team together when it is true.
        float apart = FloatArgumentType.getFloat(c, "spreadDistance"), range = FloatArgumentType.getFloat(c, "maxRange");
        List<class_1297> targets = class_2186.method_9317(c, "targets");
        class_3218 level = c.getSource().level();
        double[][] spots = null;
        for (int round = 0; round < 10000 && spots == null; round++) {
            spots = new double[targets.size()][];
            for (int i = 0; i < targets.size() && spots != null; i++) {
                spots[i] = new double[]{x - range + level.method_8409().method_43058() * 2 * range, z - range + level.method_8409().method_43058() * 2 * range};
                for (int j = 0; j < i && spots != null; j++) if (Math.hypot(spots[i][0] - spots[j][0], spots[i][1] - spots[j][1]) < apart) spots = null;
            }
        }
        if (spots == null) throw error("Could not spread " + targets.size() + " entities around " + x + ", " + z + " (too many entities for space)").create();
        double nearest = 0;
        for (int i = 0; i < spots.length; i++) {
            int bx = (int) Math.floor(spots[i][0]), bz = (int) Math.floor(spots[i][1]);
            targets.get(i).method_5808(bx + 0.5, level.method_8624(class_2902.class_2903.field_13194, bx, bz), bz + 0.5,
                    targets.get(i).method_36454(), targets.get(i).method_36455());
            double closest = Double.MAX_VALUE;
            for (int j = 0; j < spots.length; j++) if (j != i) closest = Math.min(closest, Math.hypot(spots[i][0] - spots[j][0], spots[i][1] - spots[j][1]));
            nearest += spots.length > 1 ? closest / spots.length : 0;
        }
        say(c, String.format(java.util.Locale.ROOT, "Spread %d entities around %.2f, %.2f with an average distance of %.2f blocks apart",
                targets.size(), x, z, nearest));
        return targets.size();
    }

    private static int gamemode(CommandContext<class_2168> c, Map.Entry<String, class_1934> mode, List<class_1297> targets) {
        for (class_1297 t : targets) {
            if (t instanceof class_3222 p && p.method_7336(mode.getValue())) say(c, "Set " + p.method_5477().getString() + "'s game mode to " + mode.getKey());
        }
        // Every target is counted, changed or not, whereas the game returns only the number of
        // players whose mode actually changed.
        return targets.size();
    }

    private static int give(CommandContext<class_2168> c, int count) throws CommandSyntaxException {
        class_1792 item = class_7923.field_41178.method_10223(id(c, "item"));
        List<class_1297> targets = class_2186.method_9317(c, "targets");
        for (class_1297 t : targets) {
            class_1657 player = (class_1657) t;
            class_1799 stack = new class_1799(item, count);
            if (!player.method_31548().method_7394(stack) && !stack.method_7960()) player.method_7328(stack, false);
        }
        say(c, "Gave " + count + " [" + class_2561.method_43471(item.method_7876()).getString() + "] to "
                + (targets.size() == 1 ? targets.get(0).method_5477().getString() : targets.size() + " players"));
        return targets.size();
    }

    private static int summon(CommandContext<class_2168> c, class_243 at, class_2487 data) throws CommandSyntaxException {
        class_1299<?> type = class_7923.field_41177.method_10223(id(c, "entity"));
        class_1297 entity = type.method_5883(c.getSource().level());
        if (entity == null) throw error("Unable to summon entity").create();
        if (data != null) merge(entity, data);
        entity.method_5808(at.field_1352, at.field_1351, at.field_1350, entity.method_36454(), entity.method_36455());
        // without data a mob gets its own spawn setup, as from an egg, for the reason of a command
        if (data == null && entity instanceof class_1308 mob) {
            mob.method_5943(c.getSource().level(), c.getSource().level().method_8404(mob.method_24515()), class_3730.field_16462, null);
        }
        if (!c.getSource().level().method_8649(entity)) throw error("Unable to summon entity due to duplicate UUIDs").create();
        say(c, "Summoned new " + entity.method_5477().getString());
        return 1;
    }

    /** The typed data over the entity's own, read back as when it is loaded; false when it changes nothing. */
    private static boolean merge(class_1297 entity, class_2487 data) {
        // Each typed key replaces the whole tag under that key, so a nested compound loses any
        // fields that were not typed. The game's merge instead combines nested compounds. The game
        // also keeps the entity's UUID, while here a UUID in the data is loaded along with the
        // rest.
        class_2487 saved = entity.method_5647(new class_2487());
        class_2487 merged = saved.method_10707();
        for (String key : data.method_10541()) merged.method_10566(key, data.method_10580(key));
        if (merged.equals(saved)) return false;
        entity.method_5651(merged);
        return true;
    }

    private static int tp(CommandContext<class_2168> c, List<class_1297> targets, class_243 to, Coords rotation) {
        for (class_1297 t : targets) {
            float yaw = rotation == null ? t.method_36454() : (float) rotation.v(0, t.method_36454());
            float pitch = rotation == null ? t.method_36455() : (float) rotation.v(1, t.method_36455());
            t.method_5808(to.field_1352, to.field_1351, to.field_1350, yaw, pitch);
            t.method_18800(0, 0, 0);
        }
        say(c, "Teleported " + (targets.size() == 1 ? targets.get(0).method_5477().getString() : targets.size() + " entities") + " to " + pos(to));
        return targets.size();
    }

    /** The rotation that looks from one place at another. */
    private static Coords facing(class_243 from, class_243 at) {
        // Every target is assumed to look from 1.62 above the location, a standing player's eye
        // height; the game turns each entity from its own eye height.
        double dx = at.field_1352 - from.field_1352, dy = at.field_1351 - from.field_1351 - 1.62, dz = at.field_1350 - from.field_1350;
        return new Coords(2, new double[]{Math.toDegrees(Math.atan2(-dx, dz)), -Math.toDegrees(Math.atan2(dy, Math.hypot(dx, dz)))},
                new boolean[2]);
    }

    private static int fill(CommandContext<class_2168> c) throws CommandSyntaxException {
        class_2338 a = coords(c, "from").block(c.getSource()), b = coords(c, "to").block(c.getSource());
        long volume = (long) (Math.abs(a.method_10263() - b.method_10263()) + 1) * (Math.abs(a.method_10264() - b.method_10264()) + 1)
                * (Math.abs(a.method_10260() - b.method_10260()) + 1);
        if (volume > 32768) throw error("Too many blocks in the specified area (maximum 32768, specified " + volume + ")").create();
        class_2248 block = class_7923.field_41175.method_10223(id(c, "block"));
        int changed = 0;
        for (class_2338 p : class_2338.method_10097(a, b)) {
            if (c.getSource().level().method_8501(p, block.method_9564())) changed++;
        }
        if (changed == 0) throw error("No blocks were filled").create();
        say(c, "Successfully filled " + changed + " block(s)");
        return changed;
    }

    private static int time(CommandContext<class_2168> c, boolean add) throws CommandSyntaxException {
        String value = StringArgumentType.getString(c, "time");
        int t = switch (value) {
            case "day" -> 1000;
            case "noon" -> 6000;
            case "night" -> 13000;
            case "midnight" -> 18000;
            default -> {
                try {
                    // Only the t suffix is read; the game's time argument also takes d for days
                    // and s for seconds.
                    yield Integer.parseInt(value.endsWith("t") ? value.substring(0, value.length() - 1) : value);
                } catch (NumberFormatException e) {
                    throw error("Invalid time: " + value).create();
                }
            }
        };
        class_3218 level = c.getSource().level();
        long now = add ? level.method_8532() + t : t;
        level.method_29199(now);
        say(c, "Set the time to " + now % 24000L);
        return (int) (now % 24000L);
    }

    private static int kill(CommandContext<class_2168> c, List<class_1297> targets) {
        for (class_1297 t : targets) {
            if (t instanceof class_1309 living) {
                class_1282 source = c.getSource().level().method_48963().method_51847();
                living.method_5643(source, Float.MAX_VALUE);
            } else {
                t.method_31472();
            }
        }
        say(c, targets.size() == 1 ? "Killed " + targets.get(0).method_5477().getString() : "Killed " + targets.size() + " entities");
        return targets.size();
    }

    private static int effect(CommandContext<class_2168> c, int seconds, int amplifier) throws CommandSyntaxException {
        class_6880<net.minecraft.class_1291> type = class_1294.BY_ID.get(id(c, "effect"));
        int given = 0;
        for (class_1297 t : class_2186.method_9317(c, "targets")) {
            if (t instanceof class_1309 living && living.method_6092(new class_1293(type, seconds * 20, amplifier))) given++;
        }
        if (given == 0) throw error("Unable to apply this effect (target is either immune to effects, or has something stronger)").create();
        say(c, "Applied effect " + id(c, "effect") + " to " + given + " target(s)");
        return given;
    }

    private static int clear(CommandContext<class_2168> c, List<class_1297> targets, class_2960 effect) throws CommandSyntaxException {
        int cleared = 0;
        for (class_1297 t : targets) {
            if (!(t instanceof class_1309 living)) continue;
            for (Map.Entry<class_2960, class_6880<net.minecraft.class_1291>> e : class_1294.BY_ID.entrySet()) {
                // Without a named effect, each removed effect counts once. The game instead counts
                // each target it cleared, so a target with three effects gives 3 here but 1 in the
                // game.
                if ((effect == null || effect.equals(e.getKey())) && living.method_6016(e.getValue())) cleared++;
            }
        }
        if (cleared == 0) throw error("Unable to remove effect (target doesn't have the requested effect)").create();
        say(c, "Removed " + cleared + " effect(s)");
        return cleared;
    }

    private static int gameRule(CommandContext<class_2168> c, Object value) throws CommandSyntaxException {
        var key = gameRule(c);
        if (!c.getSource().level().method_8450().set(key, value)) throw error("Invalid value for " + key + ": " + value).create();
        say(c, "Gamerule " + key + " is now set to: " + value);
        return 1;
    }

    private static class_1928.class_4313<?> gameRule(CommandContext<class_2168> c) throws CommandSyntaxException {
        var key = class_1928.BY_NAME.get(StringArgumentType.getString(c, "rule"));
        if (key == null) throw error("Unknown game rule: " + StringArgumentType.getString(c, "rule")).create();
        return key;
    }

    private static int replace(CommandContext<class_2168> c, int count) throws CommandSyntaxException {
        String slot = StringArgumentType.getString(c, "slot");
        class_1799 stack = new class_1799(class_7923.field_41178.method_10223(id(c, "item")), count);
        List<class_1297> targets = class_2186.method_9317(c, "targets");
        for (class_1297 t : targets) {
            if (!(t instanceof class_1309 living)) throw error("Target doesn't have the requested slot").create();
            class_1304 equip = switch (slot) {
                case "weapon", "weapon.mainhand" -> class_1304.field_6173;
                case "weapon.offhand" -> class_1304.field_6171;
                case "armor.feet" -> class_1304.field_6166;
                case "armor.legs" -> class_1304.field_6172;
                case "armor.chest" -> class_1304.field_6174;
                case "armor.head" -> class_1304.field_6169;
                default -> null;
            };
            if (equip != null) {
                living.method_5673(equip, stack.method_7972());
            } else if (t instanceof class_1657 player && slot.matches("(hotbar\\.[0-8]|inventory\\.([0-9]|1[0-9]|2[0-6]))")) {
                int n = Integer.parseInt(slot.substring(slot.indexOf('.') + 1));
                player.method_31548().field_7547.set(slot.startsWith("hotbar") ? n : n + 9, stack.method_7972());
            } else {
                throw error("Unknown slot '" + slot + "'").create();
            }
        }
        say(c, "Replaced a slot on " + targets.size() + " entities with " + class_2561.method_43471(stack.method_7909().method_7876()).getString());
        return targets.size();
    }

    private static int locate(CommandContext<class_2168> c) throws CommandSyntaxException {
        class_3218 level = c.getSource().level();
        class_2960 id = id(c, "structure");
        var holder = level.method_30349().<class_3195>method_30530(class_7924.field_41246).method_40264(class_5321.method_29179(class_7924.field_41246, id));
        if (holder.isEmpty()) throw error("There is no structure with type \"" + id + "\"").create();
        class_2338 from = class_2338.method_49638(c.getSource().position());
        Pair<class_2338, class_6880<class_3195>> found = level.method_14178().method_12129()
                .method_12103(level, class_6885.method_40246(holder.get()), from, 100, false);
        if (found == null) throw error("Could not find a structure of type \"" + id + "\" nearby").create();
        class_2338 at = found.getFirst();
        int distance = (int) Math.floor(Math.hypot(at.method_10263() - from.method_10263(), at.method_10260() - from.method_10260()));
        say(c, "The nearest " + id + " is at [" + at.method_10263() + ", ~, " + at.method_10260() + "] (" + distance + " blocks away)");
        return distance;
    }
}
