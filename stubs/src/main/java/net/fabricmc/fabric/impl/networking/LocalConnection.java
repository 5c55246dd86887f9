// Stand-in for the connection between the single-player client and its server (what Fabric's networking would ride
// on), written for this mod's stand-in host so payloads travel in-process; not Fabric's or Minecraft's code.
package net.fabricmc.fabric.impl.networking;

import net.minecraft.class_3222;

public final class LocalConnection {
    private static class_3222 player;

    private LocalConnection() {}

    public static void connect(class_3222 serverPlayer) {
        player = serverPlayer;
    }

    public static void disconnect() {
        player = null;
    }

    public static class_3222 player() {
        return player;
    }

    public static boolean isLocal(class_3222 serverPlayer) {
        return player != null && (player == serverPlayer || player.method_5667().equals(serverPlayer.method_5667()));
    }
}
