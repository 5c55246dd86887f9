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
import net.minecraft.class_2561;
import net.minecraft.class_310;
import net.minecraft.class_3218;
import net.minecraft.class_3222;
import net.minecraft.class_3264;
import net.minecraft.class_3754;
import net.minecraft.class_437;
import net.minecraft.class_4766;
import net.minecraft.class_5455;
import net.minecraft.class_636;
import net.minecraft.class_638;
import net.minecraft.class_746;
import net.minecraft.class_8198;

public final class Game {
    public static final long SEED = 20L;

    public final class_1132 server = new class_1132();
    public final class_310 client;
    public final class_3222 player;
    private final PrintStream out;
    private class_437 shown;

    public Game(PrintStream out) throws ReflectiveOperationException {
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

        class_5455 registries = new class_5455();
        class_3218 overworld = new class_3218(server, class_1937.field_25179, registries, new class_1928(), SEED,
                new class_3754(new class_4766(registries.method_30530(class_5455.PARAMETER_LISTS).method_40290(class_8198.field_42992))));
        client = new class_310(new File("."));
        client.setServer(server);
        // The client's first resource load runs the reload listeners the mod registered.
        ResourceManagerHelper.get(class_3264.field_14188).reload(client.method_1478());
        server.start(overworld);

        GameProfile profile = new GameProfile(UUID.nameUUIDFromBytes("Player".getBytes(StandardCharsets.UTF_8)), "Player");
        class_638 level = new class_638(client, class_1937.field_25179, registries, new class_1928(), SEED);
        client.field_1687 = level;
        client.field_1724 = new class_746(client, level, profile);
        client.field_1761 = new class_636(client);
        level.method_8649(client.field_1724);
        player = server.addPlayer(profile);
        report();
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

    private void report() {
        for (class_2561 text : player.received) out.println(text.getString());
        player.received.clear();
        if (client.field_1755 != shown) {
            shown = client.field_1755;
            out.println(shown == null ? "[screen closed]" : "[screen] " + shown.getClass().getSimpleName());
        }
    }

    public static void main(String[] args) throws Exception {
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
