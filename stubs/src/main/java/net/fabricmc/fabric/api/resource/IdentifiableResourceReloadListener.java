// Stand-in for Fabric API's IdentifiableResourceReloadListener (a reload listener with an id), written from this mod's calls so the mod builds and runs here; not Fabric's code.
package net.fabricmc.fabric.api.resource;

import net.minecraft.class_2960;

public interface IdentifiableResourceReloadListener {
    class_2960 getFabricId();
}
