// Stand-in for Fabric API's CoreShaderRegistrationCallback (loading the mod's core shaders), written from this mod's calls so the mod builds and runs here; not Fabric's code.
package net.fabricmc.fabric.api.client.rendering.v1;

import java.io.IOException;
import java.util.function.Consumer;
import net.fabricmc.fabric.api.event.Event;
import net.minecraft.class_2960;
import net.minecraft.class_293;
import net.minecraft.class_5944;

@FunctionalInterface
public interface CoreShaderRegistrationCallback {
    Event<CoreShaderRegistrationCallback> EVENT = new Event<>(ls -> context -> {
        for (CoreShaderRegistrationCallback l : ls) l.registerShaders(context);
    });

    void registerShaders(RegistrationContext context) throws IOException;

    @FunctionalInterface
    interface RegistrationContext {
        void register(class_2960 id, class_293 vertexFormat, Consumer<class_5944> loadCallback) throws IOException;
    }
}
