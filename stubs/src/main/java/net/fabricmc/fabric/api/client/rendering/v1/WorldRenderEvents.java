// Stand-in for Fabric API's WorldRenderEvents (stages of drawing the world), written from this mod's calls so the mod builds and runs here; not Fabric's code.
package net.fabricmc.fabric.api.client.rendering.v1;

import net.fabricmc.fabric.api.event.Event;

public final class WorldRenderEvents {
    public static final Event<Start> START = new Event<>(ls -> context -> {
        for (Start l : ls) l.onStart(context);
    });
    public static final Event<BeforeEntities> BEFORE_ENTITIES = new Event<>(ls -> context -> {
        for (BeforeEntities l : ls) l.beforeEntities(context);
    });
    public static final Event<AfterEntities> AFTER_ENTITIES = new Event<>(ls -> context -> {
        for (AfterEntities l : ls) l.afterEntities(context);
    });
    public static final Event<End> END = new Event<>(ls -> context -> {
        for (End l : ls) l.onEnd(context);
    });

    private WorldRenderEvents() {}

    @FunctionalInterface
    public interface Start {
        void onStart(WorldRenderContext context);
    }

    @FunctionalInterface
    public interface BeforeEntities {
        void beforeEntities(WorldRenderContext context);
    }

    @FunctionalInterface
    public interface AfterEntities {
        void afterEntities(WorldRenderContext context);
    }

    @FunctionalInterface
    public interface End {
        void onEnd(WorldRenderContext context);
    }
}
