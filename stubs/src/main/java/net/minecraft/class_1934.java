// Stand-in for Minecraft's class_1934 (a game mode), written from this mod's calls so the mod builds and runs here; not Minecraft's code.
package net.minecraft;

public enum class_1934 {
    field_9215, field_9220, field_9216, field_9219;

    public void method_8382(class_1656 abilities) {
        boolean creative = this == field_9220;
        boolean spectator = this == field_9219;
        abilities.field_7478 = creative || spectator;
        abilities.field_7480 = creative || spectator;
        abilities.field_7477 = creative;
        abilities.field_7476 = this == field_9215 || creative;
        if (!abilities.field_7478) abilities.field_7479 = false;
        if (spectator) abilities.field_7479 = true;
    }
}
