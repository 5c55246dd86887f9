// Stand-in for Minecraft's class_329 (the in-game HUD: draws its parts into the draw context's record), written from this mod's calls so the mod builds and runs here; not Minecraft's code.
package net.minecraft;

import net.fabricmc.fabric.api.client.rendering.v1.HudRenderCallback;

public class class_329 {
    private final class_310 client;
    private final class_338 chat = new class_338();
    private class_2561 overlayMessage;
    private int overlayRemaining;
    private class_2561 title;
    private int titleRemaining;
    private class_1799 held = class_1799.field_8037;
    private int heldRemaining;
    /** The boss bars the server gave the player, in the order they came. */
    final java.util.List<class_1259> bossBars = new java.util.ArrayList<>();

    public class_329(class_310 client) { this.client = client; }

    public class_338 method_1743() { return chat; }

    /**
     * The tinted flag is ignored here; when it is set, Minecraft cycles the message's color while
     * it shows.
     */
    public void method_1758(class_2561 message, boolean tinted) {
        overlayMessage = message;
        overlayRemaining = 60;
    }

    /**
     * The title stays a flat 70 ticks here with no fade, while Minecraft adds fade-in and fade-out
     * times to its stay time.
     */
    public void method_34004(class_2561 title) {
        this.title = title;
        titleRemaining = 70;
    }

    public void method_34003() {
        title = null;
        titleRemaining = 0;
    }

    public void method_1742() {
        if (overlayRemaining > 0 && --overlayRemaining == 0) overlayMessage = null;
        if (titleRemaining > 0 && --titleRemaining == 0) title = null;
        // the held item's name shows for 40 ticks after the held stack changes
        class_1799 now = client.field_1724 == null ? class_1799.field_8037 : client.field_1724.method_6047();
        if (now.method_7960()) heldRemaining = 0;
        else if (!class_1799.same(now, held)) heldRemaining = 40;
        else if (heldRemaining > 0) heldRemaining--;
        held = now;
    }

    public void method_1753(class_332 context, class_9779 tickCounter) {
        if (client.field_1690.field_1842 || client.field_1724 == null) return;
        method_1760(context);
        method_1759(context, tickCounter);
        method_1754(context, context.method_51421() / 2 - 91);
        method_56136(context, tickCounter);
        method_1749(context);
        method_55800(context, tickCounter);
        drawBossBars(context);
        if (title != null) context.method_25300(client.field_1772, title.getString(), context.method_51421() / 2, context.method_51443() / 2 - 20, 0xFFFFFFFF);
        method_55802(context, tickCounter);
        client.method_53526().method_1846(context);
        HudRenderCallback.EVENT.invoker().onHudRender(context, tickCounter);
    }

    /**
     * The hotbar is a plain fill with items over it here, not Minecraft's textured bar with a
     * frame on the selected slot.
     */
    private void method_1759(class_332 context, class_9779 tickCounter) {
        int x = context.method_51421() / 2 - 91, y = context.method_51443() - 22;
        context.method_25294(x, y, x + 182, y + 22, 0x80000000);
        for (int i = 0; i < 9; i++) {
            class_1799 stack = client.field_1724.method_31548().method_5438(i);
            context.method_51427(stack, x + 3 + i * 20, y + 3);
            context.method_51431(client.field_1772, stack, x + 3 + i * 20, y + 3);
        }
    }

    private void method_1754(class_332 context, int x) {
        int y = context.method_51443() - 29;
        context.method_25294(x, y, x + 182, y + 5, 0xFF000000);
        context.method_25294(x, y, x + (int) (client.field_1724.field_7510 * 182), y + 5, 0xFF80FF20);
    }

    private void method_56136(class_332 context, class_9779 tickCounter) {
        int level = client.field_1724.field_7520;
        if (level <= 0) return;
        String text = String.valueOf(level);
        context.method_51433(client.field_1772, text, (context.method_51421() - client.field_1772.method_1727(text)) / 2,
                context.method_51443() - 35, 0xFF80FF20, false);
    }

    /**
     * Health is drawn as a number here, where Minecraft draws rows of heart sprites.
     */
    private void method_1760(class_332 context) {
        String text = (int) Math.ceil(client.field_1724.method_6032()) + "/" + (int) Math.ceil(client.field_1724.method_6063());
        context.method_51433(client.field_1772, text, context.method_51421() / 2 - 91, context.method_51443() - 39, 0xFFFF5555, true);
    }

    private void method_55802(class_332 context, class_9779 tickCounter) {
        int y = context.method_51443() - 48;
        for (class_2561 message : chat.messages()) {
            if (y < 0) break;
            context.method_51439(client.field_1772, message, 2, y, 0xFFFFFFFF, true);
            y -= client.field_1772.field_2000;
        }
    }

    private void method_55800(class_332 context, class_9779 tickCounter) {
        if (overlayMessage != null)
            context.method_25300(client.field_1772, overlayMessage.getString(), context.method_51421() / 2, context.method_51443() - 68, 0xFFFFFFFF);
    }

    private void method_1749(class_332 context) {
        if (heldRemaining > 0) context.method_25300(client.field_1772, held.method_57825(class_9334.field_49631, class_2561.method_43471(held.method_7909().method_7866(held))).getString(),
                context.method_51421() / 2, context.method_51443() - 59, 0xFFFFFFFF);
    }

    // each boss bar at the top, one under another down to a third of the screen: its name over its fill
    private void drawBossBars(class_332 context) {
        int x = context.method_51421() / 2 - 91, y = 12;
        for (class_1259 bar : bossBars) {
            if (y >= context.method_51443() / 3) break;
            context.method_25294(x, y, x + 182, y + 5, 0xFF000000);
            context.method_25294(x, y, x + (int) (bar.percent() * 182), y + 5, 0xFFFF5555);
            context.method_25300(client.field_1772, bar.name().getString(), context.method_51421() / 2, y - 9, 0xFFFFFFFF);
            y += 19;
        }
    }
}
