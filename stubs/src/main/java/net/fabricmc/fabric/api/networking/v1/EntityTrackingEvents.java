// Stand-in for Fabric API's EntityTrackingEvents (a player starts seeing an entity), written from this mod's calls so the mod builds and runs here; not Fabric's code.
package net.fabricmc.fabric.api.networking.v1;

import net.fabricmc.fabric.api.event.Event;
import net.minecraft.class_1297;
import net.minecraft.class_3222;

public final class EntityTrackingEvents {
    public static final Event<StartTracking> START_TRACKING = new Event<>(ls -> (trackedEntity, player) -> {
        for (StartTracking l : ls) l.onStartTracking(trackedEntity, player);
    });

    private EntityTrackingEvents() {}

    @FunctionalInterface
    public interface StartTracking {
        void onStartTracking(class_1297 trackedEntity, class_3222 player);
    }
}
