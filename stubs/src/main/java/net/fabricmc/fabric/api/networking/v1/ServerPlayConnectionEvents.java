// Stand-in for Fabric API's ServerPlayConnectionEvents (a player joined or left), written from this mod's calls so the mod builds and runs here; not Fabric's code.
package net.fabricmc.fabric.api.networking.v1;

import net.fabricmc.fabric.api.event.Event;
import net.minecraft.class_3244;
import net.minecraft.server.MinecraftServer;

public final class ServerPlayConnectionEvents {
    public static final Event<Join> JOIN = new Event<>(ls -> (handler, sender, server) -> {
        PacketSender toPlayer = sender != null ? sender : ServerPlayNetworking.getSender(handler.field_14140);
        for (Join l : ls) l.onPlayReady(handler, toPlayer, server);
    });
    public static final Event<Disconnect> DISCONNECT = new Event<>(ls -> (handler, server) -> {
        for (Disconnect l : ls) l.onPlayDisconnect(handler, server);
    });

    private ServerPlayConnectionEvents() {}

    @FunctionalInterface
    public interface Join {
        void onPlayReady(class_3244 handler, PacketSender sender, MinecraftServer server);
    }

    @FunctionalInterface
    public interface Disconnect {
        void onPlayDisconnect(class_3244 handler, MinecraftServer server);
    }
}
