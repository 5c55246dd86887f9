// Stand-in for the connection between the single-player client and its integrated server (what Fabric's networking
// rides on), written for this mod's stand-in host so payloads travel in-process; not Fabric's or Minecraft's code.
package net.fabricmc.fabric.impl.networking;

import net.minecraft.class_310;
import net.minecraft.class_3222;

public final class LocalConnection {
    private LocalConnection() {}

    // The server-side player of the local client: the one in the client's server with the client player's id.
    public static class_3222 player() {
        class_310 client = class_310.method_1551();
        if (client == null || client.field_1724 == null || client.method_1576() == null) return null;
        return client.method_1576().method_3760().method_14602(client.field_1724.method_5667());
    }

    public static boolean isLocal(class_3222 serverPlayer) {
        class_3222 local = player();
        return local != null && local.method_5667().equals(serverPlayer.method_5667());
    }
}
