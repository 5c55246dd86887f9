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
import java.util.UUID;
import net.fabricmc.api.ClientModInitializer;
import net.fabricmc.api.ModInitializer;
import net.fabricmc.fabric.api.resource.ResourceManagerHelper;
import net.minecraft.class_1132;
import net.minecraft.class_1928;
import net.minecraft.class_1937;
import net.minecraft.class_1959;
import net.minecraft.class_1972;
import net.minecraft.class_2088;
import net.minecraft.class_2246;
import net.minecraft.class_2338;
import net.minecraft.class_2378;
import net.minecraft.class_2487;
import net.minecraft.class_243;
import net.minecraft.class_2561;
import net.minecraft.class_310;
import net.minecraft.class_3218;
import net.minecraft.class_3222;
import net.minecraft.class_3264;
import net.minecraft.class_332;
import net.minecraft.class_3754;
import net.minecraft.class_4184;
import net.minecraft.class_437;
import net.minecraft.class_442;
import net.minecraft.class_5455;
import net.minecraft.class_636;
import net.minecraft.class_638;
import net.minecraft.class_7196;
import net.minecraft.class_746;
import net.minecraft.class_7924;

public final class Game {
    public static final long SEED = 20L;

    public class_1132 server;
    public final class_310 client;
    public class_3222 player;
    private final PrintStream out;
    private class_437 shown;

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
        for (JsonElement e : entrypoints.getAsJsonArray("main")) {
            ((ModInitializer) Class.forName(e.getAsString()).getConstructor().newInstance()).onInitialize();
        }
        for (JsonElement e : entrypoints.getAsJsonArray("client")) {
            ((ClientModInitializer) Class.forName(e.getAsString()).getConstructor().newInstance()).onInitializeClient();
        }

        client = new class_310(new File("."));
        // The client's first resource load runs the reload listeners the mod registered.
        ResourceManagerHelper.get(class_3264.field_14188).reload(client.method_1478());
        if (titleScreen) {
            client.method_1507(new class_442());
            class_7196.Request request;
            while ((request = client.method_41735().takePending()) == null && client.isRunning()) client.method_1574();
            if (request == null) return;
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
                new class_3754(new class_2088(class_2378.method_47985(registries.method_30530(class_7924.field_41236),
                        class_1972.field_9451.method_29177(), new class_1959()))));
        client.setServer(server);
        server.start(overworld);
        if (saved != null) {
            LevelSave.read(overworld, saved);
        } else {
            // The stand-in generates no terrain: the spawn gets a floor of stone to stand on.
            class_2338 spawn = overworld.method_43126();
            for (int dx = -8; dx <= 8; dx++) {
                for (int dz = -8; dz <= 8; dz++) {
                    overworld.method_8501(spawn.method_10069(dx, -1, dz), class_2246.field_10340.method_9564());
                }
            }
        }

        GameProfile profile = new GameProfile(UUID.nameUUIDFromBytes("Player".getBytes(StandardCharsets.UTF_8)), "Player");
        class_638 level = new class_638(client, class_1937.field_25179, registries, new class_1928(), seed);
        client.field_1687 = level;
        client.field_1724 = new class_746(client, level, profile);
        client.field_1761 = new class_636(client);
        level.method_8649(client.field_1724);
        player = server.addPlayer(profile, saved == null ? null : (class_2487) saved.method_10580("player"));
    }

    /** Quitting to the title screen saves the level and its player; opening the world again reads them back. */
    private void reload() {
        class_2487 saved = LevelSave.write(server.overworld());
        saved.method_10566("player", player.method_5647(new class_2487()));
        long seed = server.overworld().method_8412();
        server.stop();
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
        if (line.startsWith("/")) {
            server.runCommand(player, line.substring(1));
        } else if (line.startsWith("tick ")) {
            for (int i = Integer.parseInt(line.substring(5).strip()); i > 0; i--) tick();
        } else if (line.equals("reload")) {
            reload();
        } else if (line.equals("frame")) {
            frame();
        } else if (!line.isEmpty()) {
            out.println("Unknown input: " + line);
        }
        tick();
        return true;
    }

    public void tick() {
        server.tick();
        client.method_1574();
        report();
    }

    /** One frame drawn as the game draws it: the text it drew with its position, then the camera and the FOV. */
    private void frame() {
        client.method_1523(true);
        for (class_332.Op op : client.field_1773.drawn().ops()) {
            if (op.kind().startsWith("text_") || op.kind().equals("text")) out.println("[text] " + Math.round(op.x1()) + " " + Math.round(op.y1()) + " " + op.text());
        }
        class_4184 camera = client.field_1773.method_19418();
        class_243 at = camera.method_19326();
        out.printf("[camera] %.2f %.2f %.2f%n[fov] %.1f%n", at.field_1352, at.field_1351, at.field_1350, client.field_1773.fov());
    }

    private void report() {
        for (class_2561 text : player.received) out.println(text.getString());
        player.received.clear();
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
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
        for (String line; (line = in.readLine()) != null; ) {
            if (!game.line(line)) return;
        }
        game.line("quit");
    }
}
