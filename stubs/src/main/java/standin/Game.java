// The start: what Fabric Loader and the game do for a single-player world, for the stand-in host; not their code.
package standin;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.mojang.authlib.GameProfile;
import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.io.PrintStream;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.UUID;
import java.util.function.Function;
import net.fabricmc.api.ClientModInitializer;
import net.fabricmc.api.ModInitializer;
import net.fabricmc.fabric.api.resource.ResourceManagerHelper;
import net.minecraft.class_156;
import net.minecraft.class_1132;
import net.minecraft.class_1802;
import net.minecraft.class_1928;
import net.minecraft.class_1937;
import net.minecraft.class_2487;
import net.minecraft.class_243;
import net.minecraft.class_2561;
import net.minecraft.class_304;
import net.minecraft.class_310;
import net.minecraft.class_3218;
import net.minecraft.class_3222;
import net.minecraft.class_3264;
import net.minecraft.class_332;
import net.minecraft.class_3675;
import net.minecraft.class_4184;
import net.minecraft.class_437;
import net.minecraft.class_442;
import net.minecraft.class_5317;
import net.minecraft.class_5455;
import net.minecraft.class_636;
import net.minecraft.class_638;
import net.minecraft.class_7196;
import net.minecraft.class_746;
import net.minecraft.class_7723;
import net.minecraft.class_7924;
import org.lwjgl.glfw.GLFW;

public final class Game {
    public static final long SEED = 20L;
    /** Raw keys by the game's names (key.keyboard.NAME); single letters and digits are their own codes. */
    private static final Map<String, Integer> KEYS = Map.of("left.control", GLFW.GLFW_KEY_LEFT_CONTROL,
            "left.alt", GLFW.GLFW_KEY_LEFT_ALT, "left.shift", GLFW.GLFW_KEY_LEFT_SHIFT, "space", GLFW.GLFW_KEY_SPACE,
            "escape", GLFW.GLFW_KEY_ESCAPE, "f1", GLFW.GLFW_KEY_F1, "f3", GLFW.GLFW_KEY_F3, "f5", GLFW.GLFW_KEY_F5);
    private static final List<String> BUTTONS = List.of("left", "right", "middle");

    public class_1132 server;
    public final class_310 client;
    public class_3222 player;
    private final PrintStream out;
    private class_437 shown;
    /** Each joined player's own client, as a second game window runs it. */
    private final Map<String, class_310> windows = new LinkedHashMap<>();
    /** The world's preset, as creating it chose: the normal one unless the server loader asks for another. */
    private Function<class_5455, class_7723> dimensions = registries -> registries.method_30530(class_7924.field_41250)
            .method_40290(class_5317.field_25050).comp_349().method_45546();

    public Game(PrintStream out) throws ReflectiveOperationException {
        this(out, false);
    }

    /** With the title screen first, the world opens only when something on it asks the server loader for one. */
    public Game(PrintStream out, boolean titleScreen) throws ReflectiveOperationException {
        this.out = out;
        JsonObject entrypoints;
        try (Reader r = new InputStreamReader(Game.class.getResourceAsStream("/fabric.mod.json"), StandardCharsets.UTF_8)) {
            entrypoints = JsonParser.parseReader(r).getAsJsonObject().getAsJsonObject("entrypoints");
        } catch (java.io.IOException e) {
            throw new IllegalStateException(e);
        }
        // the game's bootstrap fills the built-in registries with the vanilla items before any mod starts
        Objects.requireNonNull(class_1802.field_8162);
        for (JsonElement e : entrypoints.getAsJsonArray("main")) {
            ((ModInitializer) Class.forName(e.getAsString()).getConstructor().newInstance()).onInitialize();
        }
        for (JsonElement e : entrypoints.getAsJsonArray("client")) {
            ((ClientModInitializer) Class.forName(e.getAsString()).getConstructor().newInstance()).onInitializeClient();
        }

        client = new class_310(new File("."));
        // The client's first resource load runs the reload listeners the mod registered.
        ResourceManagerHelper.get(class_3264.field_14188).reload(client.method_1478());
        Clients.start(client, Class.forName(entrypoints.getAsJsonArray("client").get(0).getAsString()));
        if (titleScreen) {
            client.method_1507(new class_442());
            class_7196.Request request;
            while ((request = client.method_41735().takePending()) == null && client.isRunning()) client.method_1574();
            if (request == null) return;
            dimensions = request.dimensions();
            open(request.options().method_28028(), null);
            player.method_7336(request.settings().gameMode());
            client.method_1507(null);
        } else {
            open(SEED, null);
        }
        report();
    }

    /** Starts a server with one overworld and has the player join, as opening a single-player world does; a saved world is read back. */
    private void open(long seed, class_2487 saved) {
        server = new class_1132();
        class_5455 registries = new class_5455();
        class_3218 overworld = new class_3218(server, class_1937.field_25179, registries, new class_1928(), seed,
                dimensions.apply(registries).overworld());
        client.setServer(server);
        server.start(overworld);
        if (saved != null) {
            LevelSave.read(overworld, saved);
            server.loadPlayers((class_2487) saved.method_10580("players"));
        }

        GameProfile profile = new GameProfile(UUID.nameUUIDFromBytes("Player".getBytes(StandardCharsets.UTF_8)), "Player");
        connect(client, profile, registries, seed);
        player = server.addPlayer(profile);
        // the world loads and the player joins before anything can be typed
        for (int i = 0; i < 20; i++) tick();
    }

    /** The client's level, its player and its interaction manager, as joining a world makes them. */
    private static void connect(class_310 client, GameProfile profile, class_5455 registries, long seed) {
        class_638 level = new class_638(client, class_1937.field_25179, registries, new class_1928(), seed);
        client.field_1687 = level;
        client.field_1724 = new class_746(client, level, profile);
        client.field_1761 = new class_636(client);
        level.method_8649(client.field_1724);
    }

    /** Quitting to the title screen saves the level and its players; opening the world again reads them back (a joined player's when they join again). */
    private void reload() {
        class_2487 saved = LevelSave.write(server.overworld());
        saved.method_10566("players", server.savePlayers());
        long seed = server.overworld().method_8412();
        server.stop();
        windows.values().forEach(Clients::close);
        windows.clear();
        report();
        open(seed, saved);
    }

    /** One line typed by the player; false once the game has stopped. */
    public boolean line(String line) {
        line = line.strip();
        if (line.equals("quit")) {
            server.stop();
            report();
            return false;
        }
        String[] w = line.split(" ", 3);
        // a joined player's keys and view reach the game through their own client
        class_310 by = w[0].equals("as") && w.length == 3 && w[2].matches("(press|hold|let|look) .*") ? windows.get(w[1]) : client;
        if (by != client && by != null) w = w[2].split(" ", 3);
        long window = client.method_22683().method_4490();
        class_3675.class_306 key = w.length == 2 ? key(w[1]) : null;
        if (line.startsWith("/")) {
            server.runCommand(player, line.substring(1));
        } else if (w[0].equals("tick") && w.length == 2) {
            for (int i = Integer.parseInt(w[1]); i > 0; i--) tick();
        } else if (line.equals("reload")) {
            reload();
        } else if (line.equals("frame")) {
            frame();
        } else if (key != null && w[0].equals("press")) {
            Clients.as(by, () -> key(by, key, true));
            tick();
            Clients.as(by, () -> key(by, key, false));
            return true;
        } else if (key != null && (w[0].equals("hold") || w[0].equals("let"))) {
            boolean hold = w[0].equals("hold");
            Clients.as(by, () -> key(by, key, hold));
        } else if (w[0].equals("scroll") && w.length == 2) {
            int n = Integer.parseInt(w[1]);
            for (int i = Math.abs(n); i > 0; i--) client.field_1729.method_1598(window, 0, Math.signum(n));
        } else if (w[0].equals("look") && w.length == 3) {
            // the mouse turns the view by 0.15 degrees a step
            by.field_1724.method_5872((Float.parseFloat(w[1]) - by.field_1724.method_36454()) / 0.15,
                    (Float.parseFloat(w[2]) - by.field_1724.method_36455()) / 0.15);
        } else if (w[0].equals("click") && w.length == 3) {
            client.field_1729.method_1600(window, Double.parseDouble(w[1]), Double.parseDouble(w[2]));
            client.field_1729.method_1601(window, GLFW.GLFW_MOUSE_BUTTON_LEFT, GLFW.GLFW_PRESS, 0);
            client.field_1729.method_1601(window, GLFW.GLFW_MOUSE_BUTTON_LEFT, GLFW.GLFW_RELEASE, 0);
        } else if (w[0].equals("join") && w.length == 2) {
            GameProfile profile = new GameProfile(UUID.nameUUIDFromBytes(w[1].getBytes(StandardCharsets.UTF_8)), w[1]);
            class_310 joined = new class_310(new File("."));
            windows.put(w[1], joined);
            Clients.open(joined);
            joined.setServer(server);
            Clients.as(joined, () -> {
                connect(joined, profile, server.method_30611(), server.overworld().method_8412());
                server.addPlayer(profile);
            });
        } else if (w[0].equals("as") && w.length == 3 && w[2].startsWith("/") && named(w[1]) != null) {
            server.runCommand(named(w[1]), w[2].substring(1));
        } else if (line.equals("respawn") && player.method_29504()) {
            // the death screen's button: the server's player list makes the new player
            player = server.method_3760().respawnPlayer(player, false);
            client.method_1507(null);
        } else if (!line.isEmpty()) {
            out.println("Unknown input: " + line);
        }
        tick();
        return true;
    }

    public void tick() {
        server.tick();
        client.method_1574();
        windows.values().forEach(w -> Clients.as(w, w::method_1574));
        class_156.tickDone();
        report();
    }

    /** One frame drawn as the game draws it: the text it drew with its position, then the camera and the FOV. */
    private void frame() {
        client.method_1523(true);
        for (class_332.Op op : client.field_1773.drawn().ops()) {
            if (op.kind().startsWith("text_") || op.kind().equals("text")) out.println("[text] " + Math.round(op.x1()) + " " + Math.round(op.y1()) + " " + op.text());
            if (op.kind().equals("item") && client.field_1755 != null) out.println("[item] " + Math.round(op.x1()) + " " + Math.round(op.y1()) + " " + op.text());
        }
        class_4184 camera = client.field_1773.method_19418();
        class_243 at = camera.method_19326();
        out.printf("[camera] %.2f %.2f %.2f %.2f %.2f%n[fov] %.1f%n", at.field_1352, at.field_1351, at.field_1350, camera.yaw(), camera.pitch(), client.field_1773.fov());
    }

    /** A key as the window reports it: to the open screen, else through the keyboard; mouse buttons through the mouse. */
    private static void key(class_310 client, class_3675.class_306 key, boolean down) {
        long window = client.method_22683().method_4490();
        if (key.method_1442() == class_3675.class_307.field_1672) {
            client.field_1729.method_1601(window, key.method_1444(), down ? GLFW.GLFW_PRESS : GLFW.GLFW_RELEASE, 0);
        } else if (down && client.field_1755 != null) {
            client.field_1755.method_25404(key.method_1444(), 0, 0);
        } else {
            client.field_1774.method_1466(window, key.method_1444(), 0, down ? GLFW.GLFW_PRESS : GLFW.GLFW_RELEASE, 0);
        }
    }

    /** A binding's translation key, or a raw key as the game names it; null if unknown. */
    private static class_3675.class_306 key(String name) {
        class_304 binding = class_304.named(name);
        if (binding != null) return binding.field_1655;
        if (name.startsWith("key.mouse.") && BUTTONS.contains(name.substring(10))) {
            return class_3675.class_307.field_1672.method_1447(BUTTONS.indexOf(name.substring(10)));
        }
        String raw = name.startsWith("key.keyboard.") ? name.substring(13) : "";
        Integer code = raw.length() == 1 && Character.isLetterOrDigit(raw.charAt(0)) ? Integer.valueOf(Character.toUpperCase(raw.charAt(0))) : KEYS.get(raw);
        return code == null ? null : class_3675.class_307.field_1668.method_1447(code);
    }

    private class_3222 named(String name) {
        for (class_3222 p : server.method_3760().method_14571()) if (p.method_7334().getName().equals(name)) return p;
        return null;
    }

    private void report() {
        for (class_3222 p : server.method_3760().method_14571()) {
            for (class_2561 text : p.received) out.println((p == player ? "" : "[" + p.method_7334().getName() + "] ") + text.getString());
            p.received.clear();
        }
        for (class_2561 text : client.field_1724.received) out.println(text.getString());
        client.field_1724.received.clear();
        windows.forEach((name, w) -> {
            for (class_2561 text : w.field_1724.received) out.println("[" + name + "] " + text.getString());
            w.field_1724.received.clear();
        });
        if (client.field_1755 != shown) {
            shown = client.field_1755;
            out.println(shown == null ? "[screen closed]" : "[screen] " + shown.getClass().getSimpleName());
        }
    }

    public static void main(String[] args) throws Exception {
        if (Boolean.getBoolean("bratavo.devshots")) {
            // Dev shots run from the title screen to their end, a frame drawn each tick, as the game would.
            Game game = new Game(System.out, true);
            while (game.client.isRunning()) {
                game.tick();
                game.client.method_1523(true);
            }
            if (game.server != null) game.line("quit");
            return;
        }
        Game game = new Game(System.out);
        if (Boolean.getBoolean("fabric-api.gametest")) {
            int failed = GameTestRunner.run(game, GameTestRunner.all(), System.out);
            game.line("quit");
            System.exit(failed == 0 ? 0 : 1);
        }
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
        for (String line; (line = in.readLine()) != null; ) {
            if (!game.line(line)) return;
        }
        game.line("quit");
    }
}
