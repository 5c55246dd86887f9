// Stand-in for Fabric API's SimpleSynchronousResourceReloadListener (reloads from the resource manager in one step), written from this mod's calls so the mod builds and runs here; not Fabric's code.
package net.fabricmc.fabric.api.resource;

import net.minecraft.class_3300;

public interface SimpleSynchronousResourceReloadListener extends IdentifiableResourceReloadListener {
    void method_14491(class_3300 manager);
}
