// Stand-in for Fabric API's ClientPlayNetworking (client receivers and sending to the server), written from this mod's calls so the mod builds and runs here; not Fabric's code.
package net.fabricmc.fabric.api.client.networking.v1;

import io.netty.buffer.ByteBuf;
import java.util.HashMap;
import java.util.Map;
import net.fabricmc.fabric.api.networking.v1.PacketSender;
import net.fabricmc.fabric.api.networking.v1.PayloadTypeRegistry;
import net.fabricmc.fabric.api.networking.v1.ServerPlayNetworking;
import net.fabricmc.fabric.impl.networking.LocalConnection;
import net.minecraft.class_310;
import net.minecraft.class_746;
import net.minecraft.class_8710;

public final class ClientPlayNetworking {
    private static final Map<class_8710.class_9154<?>, PlayPayloadHandler<?>> RECEIVERS = new HashMap<>();

    private ClientPlayNetworking() {}

    public static <T extends class_8710> boolean registerGlobalReceiver(class_8710.class_9154<T> type, PlayPayloadHandler<T> handler) {
        if (!PayloadTypeRegistry.playS2C().contains(type)) {
            throw new IllegalArgumentException("Cannot register a client receiver for " + type + ": no S2C payload type is registered");
        }
        return RECEIVERS.putIfAbsent(type, handler) == null;
    }

    public static void send(class_8710 payload) {
        ByteBuf buf = PayloadTypeRegistry.playC2S().encode(payload);
        // The payload goes straight to the in-process server receiver, and only when a local
        // player is set, so with none it is dropped; Fabric sends it over the connection instead.
        if (LocalConnection.player() != null) ServerPlayNetworking.receive(payload.method_56479(), buf);
    }

    @SuppressWarnings("unchecked")
    public static void receive(class_8710.class_9154<?> type, ByteBuf buf) {
        class_8710 payload = PayloadTypeRegistry.playS2C().decode(type, buf);
        PlayPayloadHandler<class_8710> handler = (PlayPayloadHandler<class_8710>) RECEIVERS.get(type);
        if (handler == null) return;
        // The handler runs at once on the calling thread, whereas Fabric runs play payload
        // handlers on the client's main thread.
        handler.receive(payload, new Context() {
            @Override
            public class_310 client() {
                return class_310.method_1551();
            }

            @Override
            public class_746 player() {
                return class_310.method_1551().field_1724;
            }

            @Override
            public PacketSender responseSender() {
                return ClientPlayNetworking::send;
            }
        });
    }

    @FunctionalInterface
    public interface PlayPayloadHandler<T extends class_8710> {
        void receive(T payload, Context context);
    }

    public interface Context {
        class_310 client();

        class_746 player();

        PacketSender responseSender();
    }
}
