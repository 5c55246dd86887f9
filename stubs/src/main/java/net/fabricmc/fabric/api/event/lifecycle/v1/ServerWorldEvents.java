// Stand-in for Fabric API's ServerWorldEvents (a server level loaded), written from this mod's calls so the mod builds and runs here; not Fabric's code.
package net.fabricmc.fabric.api.event.lifecycle.v1;

import net.fabricmc.fabric.api.event.Event;
import net.minecraft.class_3218;
import net.minecraft.server.MinecraftServer;

public final class ServerWorldEvents {
    public static final Event<Load> LOAD = new Event<>(ls -> (server, world) -> {
        for (Load l : ls) l.onWorldLoad(server, world);
    });

    private ServerWorldEvents() {}

    @FunctionalInterface
    public interface Load {
        void onWorldLoad(MinecraftServer server, class_3218 world);
    }
}
