// Stand-in for Minecraft's class_3324 (the server's list of joined players), written from this mod's calls so the mod builds and runs here; not Minecraft's code.
package net.minecraft;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.UUID;
import net.fabricmc.fabric.api.entity.event.v1.ServerPlayerEvents;
import net.fabricmc.fabric.api.networking.v1.ServerPlayConnectionEvents;
import net.minecraft.server.MinecraftServer;

public class class_3324 {
    private final MinecraftServer server;
    private final List<class_3222> players = new ArrayList<>();
    private final List<class_3244> handlers = new ArrayList<>();

    public class_3324(MinecraftServer server) {
        this.server = server;
    }

    public List<class_3222> method_14571() {
        return Collections.unmodifiableList(players);
    }

    public class_3222 method_14602(UUID uuid) {
        for (class_3222 player : players) {
            if (player.method_5667().equals(uuid)) return player;
        }
        return null;
    }

    /**
     * Joining loads no saved player data and broadcasts no join message here, unlike Minecraft.
     */
    public void method_14570(class_2535 connection, class_3222 player, class_8792 clientData) {
        if (player.field_13987 == null) player.field_13987 = new class_3244(player);
        class_3244 handler = player.field_13987;
        players.add(player);
        handlers.add(handler);
        player.method_51469().method_8649(player);
        tellClientItsId(player);
        ServerPlayConnectionEvents.JOIN.invoker().onPlayReady(handler, null, server);
    }

    public class_3222 respawnPlayer(class_3222 old, boolean alive) {
        int i = players.indexOf(old);
        if (i < 0) return old;
        class_3222 fresh = new class_3222(server, old.method_51469(), old.method_7334(), class_8791.createDefault());
        fresh.method_14203(old, alive);
        // the dead respawn standing on the bed they last slept in
        class_2338 bed = fresh.spawnPoint;
        // The bed is not checked for still being there, unlike Minecraft, which falls back to the
        // world spawn when the bed is gone.
        if (!alive && bed != null) fresh.method_5808(bed.method_10263() + 0.5, bed.method_10264() + 1, bed.method_10260() + 0.5, 0.0F, 0.0F);
        players.set(i, fresh);
        handlers.set(i, fresh.field_13987);
        old.method_31472();
        fresh.method_51469().method_8649(fresh);
        tellClientItsId(fresh);
        ServerPlayerEvents.AFTER_RESPAWN.invoker().afterRespawn(old, fresh, alive);
        return fresh;
    }

    // the login and the respawn tell the local client its player's id
    private static void tellClientItsId(class_3222 player) {
        class_310 client = class_310.method_1551();
        if (client != null && client.field_1724 != null && client.field_1724.method_5667().equals(player.method_5667())) client.field_1724.takeId(player.method_5628());
    }

    public void remove(class_3222 player) {
        int i = players.indexOf(player);
        if (i < 0) return;
        player.method_51469().untrack(player);
        class_3244 handler = handlers.remove(i);
        players.remove(i);
        ServerPlayConnectionEvents.DISCONNECT.invoker().onPlayDisconnect(handler, server);
        player.method_31472();
    }
}
