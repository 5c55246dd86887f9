// Stand-in for Minecraft's class_3218 (the server's level: ticks its entities and block ticks, knows its server), written from this mod's calls so the mod builds and runs here; not Minecraft's code.
package net.minecraft;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;
import java.util.function.BooleanSupplier;
import net.fabricmc.fabric.impl.networking.LocalConnection;
import net.minecraft.server.MinecraftServer;
import org.jetbrains.annotations.Nullable;

public class class_3218 extends class_1937 implements class_5281 {
    private final MinecraftServer server;
    private final long seed;
    private final class_3215 chunkManager;
    private final class_5138 structures = new class_5138();
    private final class_26 persistentStates = new class_26();
    private final class_6757<class_2248> blockTickView = new class_6757<>(this);
    private final class_2338 spawnPos = new class_2338(0, 64, 0);

    public class_3218(MinecraftServer server, class_5321<class_1937> key, class_5455 registries, class_1928 gameRules,
            long seed, class_2794 generator) {
        super(key, registries, gameRules, false, seed);
        this.server = server;
        this.seed = seed;
        this.chunkManager = new class_3215(this, generator);
        setBiomes(pos -> generator.method_12098().method_38109(pos.method_10263() >> 2, pos.method_10264() >> 2,
                pos.method_10260() >> 2, chunkManager.method_41248().method_42371()));
    }

    // for each client level following this one, positions whose block changed since it last read them, as the game's block update packets carry them
    final java.util.Map<class_638, java.util.Set<class_2338>> changedBlocks = new java.util.HashMap<>();

    @Override
    boolean setBlockState(class_2338 pos, class_2680 state, int flags, int depth) {
        if (!super.setBlockState(pos, state, flags, depth)) return false;
        for (java.util.Set<class_2338> changed : changedBlocks.values()) changed.add(pos.method_10062());
        return true;
    }

    public void method_18765(BooleanSupplier shouldKeepTicking) {
        chunkManager.tick();
        sleep();
        tickBlocksAndEntities();
        track();
    }

    // when the share of players (spectators aside) asleep for 100 ticks reaches the playersSleepingPercentage rule,
    // the night passes to the next morning and the sleepers wake
    private void sleep() {
        List<class_3222> players = method_18456().stream().filter(p -> !p.method_7325()).toList();
        int needed = Math.max(1, (int) Math.ceil(players.size() * (Integer) method_8450().value(class_1928.SLEEPING_PERCENTAGE) / 100.0));
        if (players.stream().filter(class_1657::sleptEnough).count() < needed) return;
        if (method_8450().method_8355(class_1928.DAYLIGHT_CYCLE)) timeOfDay += 24000L - timeOfDay % 24000L;
        for (class_3222 p : players) if (p.method_6113()) p.wake();
    }

    // the players each entity is tracked by: those within the view distance of it, as the game's entity trackers
    // have it; an entity learns when a player starts and stops tracking it
    private final java.util.Map<class_1297, java.util.Set<class_3222>> trackers = new java.util.HashMap<>();

    private void track() {
        for (class_1297 e : new ArrayList<>(trackers.keySet())) {
            for (class_3222 p : new ArrayList<>(trackers.get(e))) if (e.method_31481() || p.method_31481() || !near(p, e)) untrack(e, p);
        }
        trackers.keySet().removeIf(class_1297::method_31481);
        List<class_3222> players = method_18456();
        for (class_1297 e : allEntities()) {
            for (class_3222 p : players) {
                if (p != e && near(p, e) && trackers.computeIfAbsent(e, k -> new java.util.HashSet<>()).add(p)) e.method_5837(p);
            }
        }
    }

    /** A player leaving the game stops tracking every entity at once. */
    public void untrack(class_3222 player) {
        for (class_1297 e : new ArrayList<>(trackers.keySet())) untrack(e, player);
    }

    private void untrack(class_1297 e, class_3222 p) {
        if (trackers.get(e).remove(p)) e.method_5742(p);
    }

    private static boolean near(class_3222 p, class_1297 e) {
        return Math.abs(((int) Math.floor(p.method_23317()) >> 4) - ((int) Math.floor(e.method_23317()) >> 4)) <= VIEW_DISTANCE
                && Math.abs(((int) Math.floor(p.method_23321()) >> 4) - ((int) Math.floor(e.method_23321()) >> 4)) <= VIEW_DISTANCE;
    }

    @Override
    class_2680 ground(int y) {
        return chunkManager.method_12129().ground(y);
    }

    @Override
    public MinecraftServer method_8503() {
        return server;
    }

    @Override
    public class_3218 method_8410() {
        return this;
    }

    @Override
    public long method_8412() {
        return seed;
    }

    @Override
    public class_1266 method_8404(class_2338 pos) {
        return new class_1266();
    }

    public class_3215 method_14178() {
        return chunkManager;
    }

    public class_5138 method_27056() {
        return structures;
    }

    public class_26 method_17983() {
        return persistentStates;
    }

    public class_6757<class_2248> method_14196() {
        return blockTickView;
    }

    public class_2791 method_22342(int chunkX, int chunkZ, class_2806 status) {
        return new class_2791(this, new class_1923(chunkX, chunkZ));
    }

    public class_2338 method_43126() {
        return spawnPos;
    }

    public void method_29199(long timeOfDay) {
        this.timeOfDay = timeOfDay;
    }

    // Host side: the weather command's clear sky
    public void clearWeather() {
        raining = false;
        thundering = false;
    }

    @Nullable
    public class_1297 method_14190(UUID uuid) {
        return entityByUuid(uuid);
    }

    @SuppressWarnings("unchecked")
    @Override
    public List<class_3222> method_18456() {
        List<class_3222> out = new ArrayList<>();
        for (class_1297 e : liveEntities()) if (e instanceof class_3222 p) out.add(p);
        return out;
    }

    public boolean method_17892(class_1297 entity) {
        for (class_1297 e : liveEntities()) {
            if (e.method_5667().equals(entity.method_5667())) return false;
        }
        method_30771(entity);
        return true;
    }

    public <T extends class_2394> int method_14199(T particle, double x, double y, double z, int count,
            double dx, double dy, double dz, double speed) {
        int players = 0;
        for (class_3222 p : method_18456()) {
            double ddx = p.method_23317() - x, ddy = p.method_23318() - y, ddz = p.method_23321() - z;
            if (ddx * ddx + ddy * ddy + ddz * ddz >= 32 * 32) continue;
            players++;
            // the local client's level makes the particles, as the game's particle packet has it do
            class_310 client = class_310.method_1551();
            if (!LocalConnection.isLocal(p) || client.field_1687 == null) continue;
            class_5819 r = client.field_1687.field_9229;
            if (count == 0) {
                client.field_1687.method_8406(particle, x, y, z, dx * speed, dy * speed, dz * speed);
            }
            for (int i = 0; i < count; i++) {
                client.field_1687.method_8406(particle, x + r.method_43059() * dx, y + r.method_43059() * dy, z + r.method_43059() * dz,
                        r.method_43059() * speed, r.method_43059() * speed, r.method_43059() * speed);
            }
        }
        return players;
    }
}
