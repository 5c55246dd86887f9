// Stand-in for Minecraft's class_3244 (a joined player's play connection on the server), written from this mod's calls so the mod builds and runs here; not Minecraft's code.
package net.minecraft;

import java.util.function.Consumer;
import net.minecraft.server.MinecraftServer;

public class class_3244 {
    public final class_3222 field_14140;
    private final MinecraftServer server;
    private final class_2535 connection;
    private Consumer<class_2596<?>> packetSink = packet -> { };

    public class_3244(MinecraftServer server, class_2535 connection, class_3222 player) {
        this.server = server;
        this.connection = connection;
        this.field_14140 = player;
    }

    public MinecraftServer server() {
        return server;
    }

    public class_2535 connection() {
        return connection;
    }

    public void setPacketSink(Consumer<class_2596<?>> sink) {
        this.packetSink = sink;
    }

    public void method_14364(class_2596<?> packet) {
        packetSink.accept(packet);
    }
}
