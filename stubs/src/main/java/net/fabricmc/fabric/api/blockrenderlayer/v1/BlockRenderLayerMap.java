// Stand-in for Fabric API's BlockRenderLayerMap (the render layer a block is drawn in), written from this mod's calls so the mod builds and runs here; not Fabric's code.
package net.fabricmc.fabric.api.blockrenderlayer.v1;

import java.util.HashMap;
import java.util.Map;
import net.minecraft.class_1921;
import net.minecraft.class_2248;

public final class BlockRenderLayerMap {
    public static final BlockRenderLayerMap INSTANCE = new BlockRenderLayerMap();

    private final Map<class_2248, class_1921> layers = new HashMap<>();

    private BlockRenderLayerMap() {}

    public void putBlock(class_2248 block, class_1921 renderLayer) {
        layers.put(block, renderLayer);
    }

    // Host side: the layer put for a block, or null for the default.
    public class_1921 getLayer(class_2248 block) {
        return layers.get(block);
    }
}
