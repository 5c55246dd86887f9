// Stand-in for Fabric API's ClientTickEvents (start and end of a client tick), written from this mod's calls so the mod builds and runs here; not Fabric's code.
package net.fabricmc.fabric.api.client.event.lifecycle.v1;

import net.fabricmc.fabric.api.event.Event;
import net.minecraft.class_310;

public final class ClientTickEvents {
    public static final Event<StartTick> START_CLIENT_TICK = new Event<>(ls -> client -> {
        for (StartTick l : ls) l.onStartTick(client);
    });
    public static final Event<EndTick> END_CLIENT_TICK = new Event<>(ls -> client -> {
        for (EndTick l : ls) l.onEndTick(client);
    });

    private ClientTickEvents() {}

    @FunctionalInterface
    public interface StartTick {
        void onStartTick(class_310 client);
    }

    @FunctionalInterface
    public interface EndTick {
        void onEndTick(class_310 client);
    }
}
