// Stand-in for Minecraft's class_3244 (a player's server-side play connection), written from this mod's calls so the mod builds and runs here; not Minecraft's code.
package net.minecraft;

import java.util.function.Consumer;

public class class_3244 {
    public final class_3222 field_14140;
    private final Consumer<class_2596> toClient;

    public class_3244(class_3222 player) {
        this(player, packet -> {});
    }

    public class_3244(class_3222 player, Consumer<class_2596> toClient) {
        this.field_14140 = player;
        this.toClient = toClient;
    }

    public void method_14364(class_2596 packet) {
        toClient.accept(packet);
    }

    // the server drops the player, as when the connection closes
    public void method_52396(class_2561 reason) {
        field_14140.method_51469().method_8503().method_3760().remove(field_14140);
    }
}
