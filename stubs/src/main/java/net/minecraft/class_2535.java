// Stand-in for Minecraft's class_2535 (a player's network connection, a netty handler), written from this mod's calls so the mod builds and runs here; not Minecraft's code.
package net.minecraft;

import io.netty.channel.ChannelInboundHandlerAdapter;

public class class_2535 extends ChannelInboundHandlerAdapter {
    private final class_2598 side;

    public class_2535(class_2598 side) {
        this.side = side;
    }

    @Override
    public String toString() {
        return "Connection[" + side + "]";
    }
}
