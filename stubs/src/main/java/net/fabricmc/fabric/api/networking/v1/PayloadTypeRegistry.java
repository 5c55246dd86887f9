// Stand-in for Fabric API's PayloadTypeRegistry (payload types and their stream codecs, per direction), written from this mod's calls so the mod builds and runs here; not Fabric's code.
package net.fabricmc.fabric.api.networking.v1;

import io.netty.buffer.ByteBuf;
import io.netty.buffer.Unpooled;
import java.util.LinkedHashMap;
import java.util.Map;
import net.minecraft.class_8710;
import net.minecraft.class_9139;

public final class PayloadTypeRegistry {
    private static final PayloadTypeRegistry PLAY_S2C = new PayloadTypeRegistry("server-to-client (S2C)");
    private static final PayloadTypeRegistry PLAY_C2S = new PayloadTypeRegistry("client-to-server (C2S)");

    private final String side;
    private final Map<class_8710.class_9154<?>, class_9139<? super ByteBuf, ?>> codecs = new LinkedHashMap<>();

    private PayloadTypeRegistry(String side) {
        this.side = side;
    }

    public static PayloadTypeRegistry playS2C() {
        return PLAY_S2C;
    }

    public static PayloadTypeRegistry playC2S() {
        return PLAY_C2S;
    }

    /**
     * Returns nothing, unlike Fabric's register, which returns the type paired with its codec;
     * codecs here also take a plain ByteBuf where Fabric's play registries use a registry-aware
     * buffer.
     */
    public <T extends class_8710> void register(class_8710.class_9154<T> id, class_9139<? super ByteBuf, T> codec) {
        if (codecs.putIfAbsent(id, codec) != null) throw new IllegalArgumentException("Packet type " + id + " is already registered for " + side);
    }

    public boolean contains(class_8710.class_9154<?> id) {
        return codecs.containsKey(id);
    }

    @SuppressWarnings("unchecked")
    public ByteBuf encode(class_8710 payload) {
        class_9139<ByteBuf, class_8710> codec = (class_9139<ByteBuf, class_8710>) codecs.get(payload.method_56479());
        if (codec == null) throw new IllegalArgumentException("No " + side + " payload type registered for " + payload.method_56479());
        ByteBuf buf = Unpooled.buffer();
        codec.encode(buf, payload);
        return buf;
    }

    public class_8710 decode(class_8710.class_9154<?> id, ByteBuf buf) {
        class_8710 payload = (class_8710) codecs.get(id).decode(buf);
        if (buf.isReadable()) throw new IllegalStateException("Payload " + id + " left " + buf.readableBytes() + " bytes unread");
        return payload;
    }
}
