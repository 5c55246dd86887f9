// Stand-in for Fabric API's ServerTickEvents (end of a server tick and of a level tick), written from this mod's calls so the mod builds and runs here; not Fabric's code.
package net.fabricmc.fabric.api.event.lifecycle.v1;

import net.fabricmc.fabric.api.event.Event;
import net.minecraft.class_3218;
import net.minecraft.server.MinecraftServer;

public final class ServerTickEvents {
    public static final Event<EndTick> END_SERVER_TICK = new Event<>(ls -> server -> {
        for (EndTick l : ls) l.onEndTick(server);
    });
    public static final Event<EndWorldTick> END_WORLD_TICK = new Event<>(ls -> world -> {
        for (EndWorldTick l : ls) l.onEndTick(world);
    });

    private ServerTickEvents() {}

    @FunctionalInterface
    public interface EndTick {
        void onEndTick(MinecraftServer server);
    }

    @FunctionalInterface
    public interface EndWorldTick {
        void onEndTick(class_3218 world);
    }
}
