// Stand-in for Fabric API's HudRenderCallback (drawing over the HUD), written from this mod's calls so the mod builds and runs here; not Fabric's code.
package net.fabricmc.fabric.api.client.rendering.v1;

import net.fabricmc.fabric.api.event.Event;
import net.minecraft.class_332;
import net.minecraft.class_9779;

@FunctionalInterface
public interface HudRenderCallback {
    Event<HudRenderCallback> EVENT = new Event<>(ls -> (drawContext, tickCounter) -> {
        for (HudRenderCallback l : ls) l.onHudRender(drawContext, tickCounter);
    });

    void onHudRender(class_332 drawContext, class_9779 tickCounter);
}
