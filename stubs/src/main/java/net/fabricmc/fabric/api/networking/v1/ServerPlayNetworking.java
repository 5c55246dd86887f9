// Stand-in for Fabric API's ServerPlayNetworking (server receivers and sending to a player's client), written from this mod's calls so the mod builds and runs here; not Fabric's code.
package net.fabricmc.fabric.api.networking.v1;

import io.netty.buffer.ByteBuf;
import java.util.HashMap;
import java.util.Map;
import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking;
import net.fabricmc.fabric.impl.networking.LocalConnection;
import net.minecraft.class_3222;
import net.minecraft.class_8710;
import net.minecraft.server.MinecraftServer;

public final class ServerPlayNetworking {
    private static final Map<class_8710.class_9154<?>, PlayPayloadHandler<?>> RECEIVERS = new HashMap<>();

    private ServerPlayNetworking() {}

    public static <T extends class_8710> boolean registerGlobalReceiver(class_8710.class_9154<T> type, PlayPayloadHandler<T> handler) {
        if (!PayloadTypeRegistry.playC2S().contains(type)) {
            throw new IllegalArgumentException("Cannot register a server receiver for " + type + ": no C2S payload type is registered");
        }
        return RECEIVERS.putIfAbsent(type, handler) == null;
    }

    public static void send(class_3222 player, class_8710 payload) {
        ByteBuf buf = PayloadTypeRegistry.playS2C().encode(payload);
        standin.Clients.toClientOf(player, () -> ClientPlayNetworking.receive(payload.method_56479(), buf));
    }

    public static PacketSender getSender(class_3222 player) {
        return payload -> send(player, payload);
    }

    /**
     * Fabric's ServerPlayNetworking has no such public method; here a client payload arrives as
     * bytes for the local player and is decoded first, then dropped if there is no player or no
     * receiver.
     */
    @SuppressWarnings("unchecked")
    public static void receive(class_8710.class_9154<?> type, ByteBuf buf) {
        class_3222 player = LocalConnection.player();
        class_8710 payload = PayloadTypeRegistry.playC2S().decode(type, buf);
        PlayPayloadHandler<class_8710> handler = (PlayPayloadHandler<class_8710>) RECEIVERS.get(type);
        if (player == null || handler == null) return;
        handler.receive(payload, new Context() {
            @Override
            public class_3222 player() {
                return player;
            }

            @Override
            public MinecraftServer server() {
                return player.field_13995;
            }

            @Override
            public PacketSender responseSender() {
                return getSender(player);
            }
        });
    }

    @FunctionalInterface
    public interface PlayPayloadHandler<T extends class_8710> {
        void receive(T payload, Context context);
    }

    public interface Context {
        class_3222 player();

        MinecraftServer server();

        PacketSender responseSender();
    }
}
