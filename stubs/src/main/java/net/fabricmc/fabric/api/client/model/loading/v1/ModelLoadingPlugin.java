// Stand-in for Fabric API's ModelLoadingPlugin (asks the model loader for extra models), written from this mod's calls so the mod builds and runs here; not Fabric's code.
package net.fabricmc.fabric.api.client.model.loading.v1;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;
import net.minecraft.class_2960;

@FunctionalInterface
public interface ModelLoadingPlugin {
    void onInitializeModelLoader(Context pluginContext);

    static void register(ModelLoadingPlugin plugin) {
        Plugins.ALL.add(plugin);
    }

    // Host side: the extra model ids every registered plugin asks for.
    static Set<class_2960> extraModels() {
        Set<class_2960> ids = new LinkedHashSet<>();
        for (ModelLoadingPlugin plugin : Plugins.ALL) plugin.onInitializeModelLoader(models -> ids.addAll(List.of(models)));
        return ids;
    }

    @FunctionalInterface
    interface Context {
        void addModels(class_2960... ids);
    }

    final class Plugins {
        private static final List<ModelLoadingPlugin> ALL = new ArrayList<>();

        private Plugins() {}
    }
}
