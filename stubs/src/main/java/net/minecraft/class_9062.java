// Stand-in for Minecraft's class_9062 (the result of using an item on a block), written from this mod's calls so the mod builds and runs here; not Minecraft's code.
package net.minecraft;

public enum class_9062 {
    SUCCESS,
    CONSUME,
    SKIP_DEFAULT_BLOCK_INTERACTION,
    field_47731,
    FAIL;

    public static class_9062 method_55644(boolean client) {
        return client ? SUCCESS : CONSUME;
    }

    public boolean method_55643() {
        return this == SUCCESS || this == CONSUME;
    }
}
