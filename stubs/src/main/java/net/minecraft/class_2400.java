// Stand-in for Minecraft's class_2400 (a particle type without options), written from this mod's calls so the mod builds and runs here; not Minecraft's code.
package net.minecraft;

import com.mojang.serialization.MapCodec;
import io.netty.buffer.ByteBuf;

public class class_2400 extends class_2396<class_2400> implements class_2394 {
    public class_2400(boolean alwaysSpawn) {
        super(alwaysSpawn, null, null);
    }

    @Override
    public class_2400 method_10295() {
        return this;
    }

    @Override
    public MapCodec<class_2400> method_29138() {
        return MapCodec.unit(this);
    }

    @Override
    public class_9139<? super ByteBuf, class_2400> method_56179() {
        return class_9139.method_56431(this);
    }
}
