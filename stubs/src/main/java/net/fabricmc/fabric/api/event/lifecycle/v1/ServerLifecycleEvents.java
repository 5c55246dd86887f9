// Stand-in for Fabric API's ServerLifecycleEvents (server starting and stopping), written from this mod's calls so the mod builds and runs here; not Fabric's code.
package net.fabricmc.fabric.api.event.lifecycle.v1;

import net.fabricmc.fabric.api.event.Event;
import net.minecraft.server.MinecraftServer;

public final class ServerLifecycleEvents {
    public static final Event<ServerStarting> SERVER_STARTING = new Event<>(ls -> server -> {
        for (ServerStarting l : ls) l.onServerStarting(server);
    });
    public static final Event<ServerStopping> SERVER_STOPPING = new Event<>(ls -> server -> {
        for (ServerStopping l : ls) l.onServerStopping(server);
    });

    private ServerLifecycleEvents() {}

    @FunctionalInterface
    public interface ServerStarting {
        void onServerStarting(MinecraftServer server);
    }

    @FunctionalInterface
    public interface ServerStopping {
        void onServerStopping(MinecraftServer server);
    }
}
