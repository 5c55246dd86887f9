// Stand-in for Minecraft's class_3225 (a server player's game mode keeper), written from this mod's calls so the mod builds and runs here; not Minecraft's code.
package net.minecraft;

public class class_3225 {
    private final class_3222 player;
    private class_1934 gameMode = class_1934.field_9215;

    public class_3225(class_3222 player) { this.player = player; }

    public class_1934 method_14257() { return gameMode; }

    public boolean method_14267() { return gameMode == class_1934.field_9215 || gameMode == class_1934.field_9216; }

    public boolean method_30118(class_1934 mode) {
        if (mode == gameMode) return false;
        gameMode = mode;
        mode.method_8382(player.method_31549());
        player.method_7355();
        return true;
    }
}
