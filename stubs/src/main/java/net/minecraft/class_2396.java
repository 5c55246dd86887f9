// Stand-in for Minecraft's class_2396 (a particle type, with the codecs of its options), written from this mod's calls so the mod builds and runs here; not Minecraft's code.
package net.minecraft;

import com.mojang.serialization.MapCodec;
import io.netty.buffer.ByteBuf;

public abstract class class_2396<T extends class_2394> {
    private final boolean alwaysSpawn;

    protected class_2396(boolean alwaysSpawn) {
        this.alwaysSpawn = alwaysSpawn;
    }

    public boolean alwaysSpawn() {
        return alwaysSpawn;
    }

    public abstract MapCodec<T> method_29138();

    public abstract class_9139<? super ByteBuf, T> method_56179();

    @Override
    public String toString() {
        return String.valueOf(class_7923.field_41180.method_10221(this));
    }
}
