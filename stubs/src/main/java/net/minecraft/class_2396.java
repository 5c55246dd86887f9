// Stand-in for Minecraft's class_2396 (a particle type, with the codecs of its options), written from this mod's calls so the mod builds and runs here; not Minecraft's code.
package net.minecraft;

import com.mojang.serialization.MapCodec;
import io.netty.buffer.ByteBuf;

public class class_2396<T extends class_2394> {
    private final MapCodec<T> codec;
    private final class_9139<? super ByteBuf, T> packetCodec;

    public class_2396(boolean alwaysSpawn, MapCodec<T> codec, class_9139<? super ByteBuf, T> packetCodec) {
        this.codec = codec;
        this.packetCodec = packetCodec;
    }

    public MapCodec<T> method_29138() {
        return codec;
    }

    public class_9139<? super ByteBuf, T> method_56179() {
        return packetCodec;
    }

    @Override
    public String toString() {
        return String.valueOf(class_7923.field_41180.method_10221(this));
    }
}
