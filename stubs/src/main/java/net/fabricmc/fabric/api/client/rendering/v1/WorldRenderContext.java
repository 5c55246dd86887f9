// Stand-in for Fabric API's WorldRenderContext (what a world render event sees), written from this mod's calls so the mod builds and runs here; not Fabric's code.
package net.fabricmc.fabric.api.client.rendering.v1;

import net.minecraft.class_4184;
import net.minecraft.class_4587;
import net.minecraft.class_4597;
import net.minecraft.class_9779;

public interface WorldRenderContext {
    class_4587 matrixStack();

    class_9779 tickCounter();

    class_4184 camera();

    class_4597 consumers();
}
