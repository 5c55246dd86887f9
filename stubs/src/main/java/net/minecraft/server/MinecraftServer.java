// Stand-in for Minecraft's MinecraftServer (the integrated server: its overworld, players, commands and tick), written from this mod's calls so the mod builds and runs here; not Minecraft's code.
package net.minecraft.server;

import com.mojang.authlib.GameProfile;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.List;
import java.util.Queue;
import java.util.concurrent.Executor;
import net.fabricmc.fabric.api.event.lifecycle.v1.ServerLifecycleEvents;
import net.fabricmc.fabric.api.event.lifecycle.v1.ServerTickEvents;
import net.fabricmc.fabric.api.event.lifecycle.v1.ServerWorldEvents;
import net.minecraft.class_1863;
import net.minecraft.class_3485;
import net.minecraft.class_2168;
import net.minecraft.class_2487;
import net.minecraft.class_2170;
import net.minecraft.class_2535;
import net.minecraft.class_2598;
import net.minecraft.class_3218;
import net.minecraft.class_3222;
import net.minecraft.class_3324;
import net.minecraft.class_5219;
import net.minecraft.class_5285;
import net.minecraft.class_5455;
import net.minecraft.class_8792;

/**
 * Holds one overworld, given to start, and ticks it on the caller's thread: tasks queued by
 * execute run at the start of each tick, then the level, the test ticker and Fabric's end-of-tick
 * events. Player data is kept as one NBT compound keyed by UUID string. start must come before any
 * call that needs the overworld.
 */
public class MinecraftServer implements Executor {
    public static final int HOST_PERMISSION_LEVEL = 4;

    private final Queue<Runnable> tasks = new ArrayDeque<>();
    private final class_5455 registryAccess;
    private class_5219 saveProperties;
    private final class_3324 playerManager = new class_3324(this);
    private final class_1863 recipeManager = new class_1863();
    private final class_3485 structureTemplates = new class_3485();
    private final List<class_3218> levels = new ArrayList<>();
    private class_2170 commandManager;
    private GameProfile host;
    private class_2487 playerData = new class_2487();
    private int ticks;
    private long tickNanos;
    private boolean pvp = true;
    private boolean running;
    /** The game tests running, ticked after the levels and before the end of the server's tick. */
    public Runnable testTicker = () -> {};

    public MinecraftServer() {
        this.registryAccess = null;
    }

    public MinecraftServer(class_5455 registryAccess, long seed) {
        this.registryAccess = registryAccess;
        this.saveProperties = new class_5219(new class_5285(seed, true, false));
    }

    public void start(class_3218 overworld) {
        running = true;
        levels.add(overworld);
        if (saveProperties == null) saveProperties = new class_5219(new class_5285(overworld.method_8412(), true, false));
        commandManager = new class_2170(class_2170.class_5364.INTEGRATED);
        ServerLifecycleEvents.SERVER_STARTING.invoker().onServerStarting(this);
        ServerWorldEvents.LOAD.invoker().onWorldLoad(this, overworld);
    }

    @Override
    public void execute(Runnable task) {
        synchronized (tasks) {
            tasks.add(task);
        }
    }

    private void runTasks() {
        while (true) {
            Runnable task;
            synchronized (tasks) {
                task = tasks.poll();
            }
            if (task == null) return;
            task.run();
        }
    }

    // A player saved before (by UUID) is read back before it joins, as the game loads its player data.
    public class_3222 addPlayer(GameProfile profile) {
        if (host == null) host = profile;
        class_8792 clientData = class_8792.method_53824(profile, false);
        class_3222 player = new class_3222(this, overworld(), clientData.comp_1959(), clientData.comp_1961());
        if (playerData.method_10580(profile.getId().toString()) instanceof class_2487 saved) player.method_5651(saved);
        playerManager.method_14570(new class_2535(class_2598.field_11941), player, clientData);
        return player;
    }

    // The players' data as saving the world writes it: those online now and those saved before.
    public class_2487 savePlayers() {
        for (class_3222 p : playerManager.method_14571()) playerData.method_10566(p.method_5667().toString(), p.method_5647(new class_2487()));
        return playerData;
    }

    public void loadPlayers(class_2487 saved) {
        playerData = saved;
    }

    public int permissionLevel(GameProfile profile) {
        return profile.equals(host) ? HOST_PERMISSION_LEVEL : 0;
    }

    public class_2168 commandSource(class_3222 player) {
        return new class_2168(this, player.method_51469(), player.method_19538(), player, permissionLevel(player.method_7334()));
    }

    public int runCommand(class_3222 player, String command) {
        return commandManager.method_44252(commandSource(player), command);
    }

    public void tick() {
        long start = System.nanoTime();
        ticks++;
        runTasks();
        for (class_3218 level : levels) {
            // Each level ticks with no time budget, where Minecraft stops once the tick's time
            // runs out.
            level.method_18765(() -> true);
            ServerTickEvents.END_WORLD_TICK.invoker().onEndTick(level);
        }
        testTicker.run();
        ServerTickEvents.END_SERVER_TICK.invoker().onEndTick(this);
        tickNanos = System.nanoTime() - start;
    }

    /**
     * Stopping neither saves nor closes the levels, unlike Minecraft.
     */
    public void stop() {
        if (!running) return;
        ServerLifecycleEvents.SERVER_STOPPING.invoker().onServerStopping(this);
        runTasks();
        for (class_3222 player : new ArrayList<>(playerManager.method_14571())) playerManager.remove(player);
        running = false;
    }

    public class_3218 overworld() {
        return levels.get(0);
    }

    public class_3324 method_3760() {
        return playerManager;
    }

    public class_2170 method_3734() {
        return commandManager;
    }

    public class_1863 method_3772() {
        return recipeManager;
    }

    public class_3485 method_27727() {
        return structureTemplates;
    }

    public class_5455 method_30611() {
        return registryAccess != null ? registryAccess : overworld().method_30349();
    }

    public class_5219 method_27728() {
        return saveProperties;
    }

    public int method_3780() {
        return ticks;
    }

    public long method_54834() {
        return tickNanos;
    }

    public boolean method_3852() {
        return pvp;
    }

    public void method_3815(boolean pvp) {
        this.pvp = pvp;
    }

    public boolean method_3860() {
        return false;
    }

    public boolean method_19466(GameProfile profile) {
        return profile.equals(host);
    }
}
