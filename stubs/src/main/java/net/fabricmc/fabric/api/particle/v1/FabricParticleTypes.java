// Stand-in for Fabric API's FabricParticleTypes (new simple and data-carrying particle types), written from this mod's calls so the mod builds and runs here; not Fabric's code.
package net.fabricmc.fabric.api.particle.v1;

import com.mojang.serialization.MapCodec;
import io.netty.buffer.ByteBuf;
import net.minecraft.class_2394;
import net.minecraft.class_2396;
import net.minecraft.class_2400;
import net.minecraft.class_9139;

public final class FabricParticleTypes {
    private FabricParticleTypes() {}

    public static class_2400 simple() {
        return new class_2400(false);
    }

    public static <T extends class_2394> class_2396<T> complex(MapCodec<T> codec, class_9139<? super ByteBuf, T> packetCodec) {
        return new class_2396<>(false, codec, packetCodec);
    }
}
