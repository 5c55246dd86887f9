// Stand-in for Minecraft's class_2535 (a player's network connection, a netty handler), written from this mod's calls so the mod builds and runs here; not Minecraft's code.
package net.minecraft;

import io.netty.channel.ChannelHandlerContext;
import io.netty.channel.ChannelInboundHandlerAdapter;

public class class_2535 extends ChannelInboundHandlerAdapter {
    private final class_2598 side;
    private ChannelHandlerContext context;

    public class_2535(class_2598 side) {
        this.side = side;
    }

    public class_2598 side() {
        return side;
    }

    public boolean isOpen() {
        return context != null && context.channel().isOpen();
    }

    @Override
    public void channelActive(ChannelHandlerContext context) throws Exception {
        super.channelActive(context);
        this.context = context;
    }
}
