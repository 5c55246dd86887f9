// Stand-in for Minecraft's class_310 (the game client singleton: player, level, options, screen, managers and its tick), written from this mod's calls so the mod builds and runs here; not Minecraft's code.
package net.minecraft;

import java.io.File;
import java.util.ArrayDeque;
import java.util.Queue;
import java.util.concurrent.Executor;
import net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientTickEvents;
import net.fabricmc.fabric.impl.networking.LocalConnection;

public class class_310 implements Executor {
    private static class_310 instance;
    public static final boolean field_1703 = System.getProperty("os.name", "").toLowerCase().contains("mac");

    public final File field_1697;
    public final class_315 field_1690 = new class_315();
    public final class_327 field_1772 = new class_327();
    public final class_329 field_1705 = new class_329(this);
    public final class_757 field_1773 = new class_757(this);
    public final class_702 field_1713 = new class_702(this);
    public final class_312 field_1729 = new class_312(this);
    public final class_309 field_1774 = new class_309(this);
    public class_638 field_1687;
    public class_746 field_1724;
    public class_1297 field_1692;
    public class_437 field_1755;
    public class_636 field_1761;
    public class_239 field_1765;
    private class_1132 server;
    private class_634 networkHandler;
    /**
     * The window here is fixed at 854 by 480 with scale factor 2; Minecraft's window takes its
     * size from the real window and works out its scale factor from the GUI scale option and that
     * size.
     */
    private final class_1041 window = new class_1041(854, 480, 2.0);
    private final class_276 framebuffer = new class_276(854, 480);
    private final class_9779 tickCounter = new class_9779();
    private final class_340 debugHud = new class_340(this);
    private final class_3300 resourceManager = new class_3300(class_3264.field_14188);
    private final class_1060 textureManager = new class_1060();
    private final class_1144 soundManager = new class_1144();
    private final class_1142 musicTracker = new class_1142();
    private final class_1092 modelManager = new class_1092();
    private final class_898 entityRenderDispatcher = new class_898(this);
    private final class_918 itemRenderer = new class_918();
    private final class_759 heldItemRenderer = new class_759(this);
    private final class_776 blockRenderManager = new class_776();
    private final class_7196 serverLoader = new class_7196();
    private final Queue<Runnable> tasks = new ArrayDeque<>();
    private boolean paused;
    private boolean running = true;

    public class_310(File runDirectory) {
        this.field_1697 = runDirectory;
        instance = this;
    }

    public static class_310 method_1551() { return instance; }

    // a second window's client, run in the same process, is the current one while it runs
    public static void setCurrent(class_310 client) { instance = client; }

    @Override
    public void execute(Runnable task) {
        synchronized (tasks) {
            tasks.add(task);
        }
    }

    public void method_1574() {
        ClientTickEvents.START_CLIENT_TICK.invoker().onStartTick(this);
        Runnable task;
        while ((task = pollTask()) != null) task.run();
        paused = field_1755 != null && field_1755.method_25421();
        if (field_1755 != null) field_1755.method_25393();
        field_1705.method_1742();
        pickTarget();
        if (field_1724 != null && field_1755 == null) method_1508();
        if (field_1687 != null) field_1687.tickClient();
        field_1773.method_3182();
        field_1713.method_3057();
        ClientTickEvents.END_CLIENT_TICK.invoker().onEndTick(this);
    }

    // One frame drawn by the game renderer.
    public void method_1523(boolean tick) { field_1773.method_3192(tickCounter, tick); }

    private void method_1508() {
        if (field_1761 != null && field_1761.using(field_1724)) {
            if (!field_1690.field_1904.method_1434()) field_1761.stopUsing(field_1724);
            while (field_1690.field_1886.method_1436() | field_1690.field_1904.method_1436() | field_1690.field_1871.method_1436()) {}
        } else {
            while (field_1690.field_1886.method_1436()) method_1536();
            while (field_1690.field_1904.method_1436()) method_1583();
            while (field_1690.field_1871.method_1436()) method_1511();
        }
        while (field_1690.inventory.method_1436()) if (LocalConnection.player() != null && LocalConnection.player().method_7337()) method_1507(new standin.CreativeTabs());
        holdUseAndAttack();
    }

    private int useDelay;

    /** Use held repeats every four ticks while nothing is in use; attack held keeps breaking the block under the crosshair. */
    private void holdUseAndAttack() {
        if (useDelay > 0) useDelay--;
        if (field_1761 == null || field_1724 == null) return;
        if (field_1690.field_1904.method_1434() && useDelay == 0 && !field_1761.using(field_1724)) method_1583();
        if (field_1690.field_1886.method_1434() && field_1765 instanceof class_3965 hit && hit.method_17783() == class_239.class_240.field_1332) {
            if (field_1761.breakTick(hit.method_17777())) field_1765 = null;
            field_1724.method_6104(class_1268.field_5808);
        } else {
            field_1761.stopBreaking();
        }
    }

    private Runnable pollTask() {
        synchronized (tasks) {
            return tasks.poll();
        }
    }

    public void method_1507(class_437 screen) {
        if (field_1755 != null) field_1755.method_25432();
        // A null screen stays null in this stub; Minecraft puts the title screen in its place when
        // no level is loaded, and the death screen when the player is dead.
        field_1755 = screen;
        if (screen != null) class_304.releaseAll();
        if (screen != null) screen.method_25423(this, window.method_4486(), window.method_4502());
    }

    // the camera entity: the player (nothing here hands the camera to another entity)
    public class_1297 method_1560() { return field_1724; }

    // what the crosshair is on: along the camera entity's look from its eyes, an entity within 3 blocks, else a block within 4.5
    private void pickTarget() {
        class_1297 camera = method_1560();
        field_1692 = null;
        field_1765 = null;
        if (camera == null || field_1687 == null) return;
        class_243 eyes = camera.method_5836(1.0F), look = camera.method_5828(1.0F);
        class_3965 block = field_1687.method_17742(new class_3959(eyes, eyes.method_1019(look.method_1021(4.5)),
                class_3959.class_3960.field_17559, class_3959.class_242.field_1348, camera));
        field_1765 = block;
        double reach = Math.min(3.0, block.method_17783() == class_239.class_240.field_1333 ? 3.0 : eyes.method_1022(block.method_17784()));
        class_243 end = eyes.method_1019(look.method_1021(reach));
        class_3966 entity = class_1675.method_18075(camera, eyes, end, camera.method_5829().method_18804(look.method_1021(reach)).method_1014(1.0),
                e -> !e.method_7325() && e.method_5863(), reach * reach);
        if (entity != null) {
            field_1765 = entity;
            field_1692 = entity.method_17782();
        }
    }

    public boolean method_1493() { return paused; }

    public void method_1592() { running = false; }

    public boolean isRunning() { return running; }

    // frames drawn in the last second: this host draws a frame only when asked (its ticks do not keep to real
    // time either), so it reports no frame rate
    public int method_47599() { return 0; }

    public class_1041 method_22683() { return window; }

    public class_276 method_1522() { return framebuffer; }

    public class_9779 method_60646() { return tickCounter; }

    public class_340 method_53526() { return debugHud; }

    public class_3300 method_1478() { return resourceManager; }

    public class_1060 method_1531() { return textureManager; }

    public class_1144 method_1483() { return soundManager; }

    public class_1142 method_1538() { return musicTracker; }

    public class_1092 method_1554() { return modelManager; }

    public class_898 method_1561() { return entityRenderDispatcher; }

    public class_918 method_1480() { return itemRenderer; }

    public class_759 method_1565() { return heldItemRenderer; }

    public class_776 method_1541() { return blockRenderManager; }

    public class_7196 method_41735() { return serverLoader; }

    public class_1132 method_1576() { return server; }

    public void setServer(class_1132 server) { this.server = server; }

    public class_634 method_1562() { return networkHandler; }

    public void setNetworkHandler(class_634 networkHandler) { this.networkHandler = networkHandler; }

    /** Use: the entity or block under the crosshair first, then the held item, for each hand until one is taken. */
    public void method_1583() {
        if (field_1761 == null || field_1724 == null || field_1761.method_2923()) return;
        useDelay = 4;
        for (class_1268 hand : class_1268.values()) {
            class_1269 result = class_1269.field_5811;
            if (field_1765 instanceof class_3966 hit) result = field_1761.useEntity(field_1724, hit.method_17782(), hand);
            else if (field_1765 instanceof class_3965 hit && hit.method_17783() == class_239.class_240.field_1332) result = field_1761.useBlock(field_1724, hand, hit);
            if (result == class_1269.field_5811) result = field_1761.method_2919(field_1724, hand);
            if (result.method_23665()) field_1724.method_6104(hand);
            if (result != class_1269.field_5811) return;
        }
    }

    /**
     * The body is empty in this stub, so picking does nothing; Minecraft's pick action moves the
     * item for the block or entity under the crosshair into the player's hotbar.
     */
    public void method_1511() {}

    /** Attack: the entity under the crosshair is struck; a block starts breaking while attack is held. */
    public boolean method_1536() {
        if (field_1724 == null || field_1761 == null) return false;
        if (field_1765 instanceof class_3966 hit) field_1761.attackEntity(field_1724, hit.method_17782());
        field_1724.method_6104(class_1268.field_5808);
        return field_1765 != null && field_1765.method_17783() != class_239.class_240.field_1333;
    }
}
