// Stand-in for Minecraft's class_638 (the client's level: it follows the server's level, ticks its entities and player, particles to the client's particle manager), written from this mod's calls so the mod builds and runs here; not Minecraft's code.
package net.minecraft;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import net.fabricmc.fabric.impl.networking.LocalConnection;

public class class_638 extends class_1937 {
    private static final double RANGE = 128.0;
    private final class_310 client;
    // the client copy of each server entity near the player
    private final Map<class_1297, class_1297> copies = new HashMap<>();
    // what the player last sent the server: the server changing it since is the server moving the player
    private class_243 sentPos, sentVelocity;
    private float sentYaw, sentPitch;
    private int sentSlot;
    // the server's level this one follows
    private class_3218 followed;

    public class_638(class_310 client, class_5321<class_1937> key, class_5455 registries, class_1928 gameRules, long seed) {
        super(key, registries, gameRules, true, seed);
        this.client = client;
    }

    // One client tick: what the server's packets bring, the entities' and the player's ticks, then the player's movement to the server.
    void tickClient() {
        class_746 me = client.field_1724;
        class_3222 server = LocalConnection.player();
        if (server == null || me == null) return;
        class_3218 level = followed = server.method_51469();
        time = level.method_8510();
        timeOfDay = level.method_8532();
        // the chunks the server sends when the client first follows the level, then each block update
        if (!level.changedBlocks.containsKey(this)) level.forEachBlock((pos, state) -> method_8652(pos, state, 18));
        java.util.Set<class_2338> changed = level.changedBlocks.computeIfAbsent(this, l -> new java.util.LinkedHashSet<>());
        for (class_2338 pos : changed) method_8652(pos, level.method_8320(pos), 18);
        changed.clear();
        receive(me, server);
        for (class_1297 e : allEntities()) if (!e.method_31481()) e.method_5773();
        for (class_1297 e : level.allEntities()) {
            if (e == server || copies.containsKey(e) || e.method_5858(server) > RANGE * RANGE) continue;
            class_1297 copy = e instanceof class_1657 p ? new class_742(this, p.method_7334()) : e.method_5864().method_5883(this);
            if (copy == null) continue;
            copy.takeId(e.method_5628());
            copy.method_5826(e.method_5667());
            copy.method_5808(e.method_23317(), e.method_23318(), e.method_23321(), e.method_36454(), e.method_36455());
            copies.put(e, copy);
            method_8649(copy);
        }
        copies.entrySet().removeIf(entry -> {
            class_1297 e = entry.getKey(), copy = entry.getValue();
            if (e.method_31481() || e.method_37908() != level || e.method_5858(server) > RANGE * RANGE) {
                copy.method_31472();
                return true;
            }
            copy.followMove(e);
            copy.follow(e);
            return false;
        });
        send(me, server);
    }

    // the ground where nothing was set is the server's, as its chunks bring it
    @Override
    class_2680 ground(int y) { return followed == null ? super.ground(y) : followed.ground(y); }

    // and so are the biomes, which each chunk brings with it
    @Override
    public class_6880<class_1959> method_23753(class_2338 pos) { return followed == null ? super.method_23753(pos) : followed.method_23753(pos); }

    // the player's own state from the server: health, food, experience, effects, inventory; its place when the server moved it
    private void receive(class_746 me, class_3222 server) {
        me.follow(server);
        class_1661 mine = me.method_31548(), theirs = server.method_31548();
        copyStacks(mine.field_7547, theirs.field_7547);
        copyStacks(mine.field_7548, theirs.field_7548);
        copyStacks(mine.field_7544, theirs.field_7544);
        if (mine.field_7545 == sentSlot) mine.field_7545 = theirs.field_7545;
        me.method_7344().method_7580(server.method_7344().method_7586());
        me.method_7344().method_7581(server.method_7344().method_7589());
        me.field_7520 = server.field_7520;
        me.field_7510 = server.field_7510;
        if (!server.method_19538().equals(sentPos) || server.method_36454() != sentYaw || server.method_36455() != sentPitch) {
            me.method_5808(server.method_23317(), server.method_23318(), server.method_23321(), server.method_36454(), server.method_36455());
            me.method_38785();
        }
        if (!server.method_18798().equals(sentVelocity)) me.method_18799(server.method_18798());
        server.drivenByClient = true;
    }

    private static void copyStacks(List<class_1799> mine, List<class_1799> theirs) {
        for (int i = 0; i < theirs.size(); i++) if (!class_1799.same(mine.get(i), theirs.get(i))) mine.set(i, theirs.get(i).method_7972());
    }

    // as the game's movement packets: position, look and ground (the server works out the fall), with motion, stance and slot
    private void send(class_746 me, class_3222 server) {
        if (me.method_24828()) {
            if (server.field_6017 > 0.0F) server.method_5747(server.field_6017, 1.0F, server.method_48923().method_48827());
            server.field_6017 = 0.0F;
        } else if (me.method_23318() < server.method_23318()) {
            server.field_6017 += (float) (server.method_23318() - me.method_23318());
        }
        server.followMove(me);
        // sneaking gets a riding player off, as the game's player input does
        if (server.method_5715() && server.method_5765()) server.method_5848();
        server.field_6283 = me.field_6283;
        server.method_31548().field_7545 = sentSlot = me.method_31548().field_7545;
        sentPos = server.method_19538();
        sentVelocity = server.method_18798();
        sentYaw = server.method_36454();
        sentPitch = server.method_36455();
    }

    public Iterable<class_1297> method_18112() { return allEntities(); }

    public int method_18120() { return liveEntities().size(); }

    @Override
    public List<class_742> method_18456() {
        List<class_742> players = new ArrayList<>();
        for (class_1297 e : liveEntities()) if (e instanceof class_742 p) players.add(p);
        return players;
    }

    public boolean method_22347(class_2338 pos) { return method_8320(pos).method_26215(); }

    @Override
    public void method_8406(class_2394 particle, double x, double y, double z, double vx, double vy, double vz) {
        client.field_1713.method_3056(particle, x, y, z, vx, vy, vz);
    }

    public float method_23783(float tickDelta) {
        double d = (method_8532() / 24000.0 - 0.25) % 1.0;
        if (d < 0) d += 1.0;
        double angle = (d * 2.0 + (0.5 - Math.cos(d * Math.PI) / 2.0)) / 3.0;
        float dark = (float) (1.0 - (Math.cos(angle * 2.0 * Math.PI) * 2.0 + 0.2));
        dark = Math.max(0.0F, Math.min(1.0F, dark));
        return (1.0F - dark) * 0.8F + 0.2F;
    }
}
