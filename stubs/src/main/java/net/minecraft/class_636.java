// Stand-in for Minecraft's class_636 (the client's interaction manager: using items and whether a block is being broken), written from this mod's calls so the mod builds and runs here; not Minecraft's code.
package net.minecraft;

public class class_636 {
    private final class_310 client;
    private boolean field_3717;

    public class_636(class_310 client) { this.client = client; }

    public boolean method_2908() { return client.field_1724 != null && !client.field_1724.method_7337() && !client.field_1724.method_7325(); }

    public boolean method_2923() { return field_3717; }

    public void setBreakingBlock(boolean breaking) { field_3717 = breaking; }

    public class_1269 method_2919(class_1657 player, class_1268 hand) {
        class_1799 stack = player.method_5998(hand);
        if (stack.method_7960() || player.method_7325()) return class_1269.field_5811;
        stack.method_7909().method_7836(player.method_37908(), player, hand);
        return class_1269.field_5812;
    }
}
