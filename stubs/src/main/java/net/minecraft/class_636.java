// Stand-in for Minecraft's class_636 (the client's interaction manager: using items, blocks and entities, attacking and breaking blocks, each run on the client copy and on its server player), written from this mod's calls so the mod builds and runs here; not Minecraft's code.
package net.minecraft;

import net.fabricmc.fabric.api.event.player.AttackEntityCallback;
import net.fabricmc.fabric.api.event.player.UseBlockCallback;
import net.fabricmc.fabric.api.event.player.UseEntityCallback;
import net.fabricmc.fabric.api.event.player.UseItemCallback;
import net.fabricmc.fabric.impl.networking.LocalConnection;

public class class_636 {
    private final class_310 client;
    private boolean field_3717;
    private class_2338 breaking;
    private float progress;

    public class_636(class_310 client) { this.client = client; }

    public boolean method_2908() { return client.field_1724 != null && !client.field_1724.method_7337() && !client.field_1724.method_7325(); }

    public boolean method_2923() { return field_3717; }

    /** Using the held item: on the client copy, then on its server player, whose result counts. */
    public class_1269 method_2919(class_1657 player, class_1268 hand) {
        if (player.method_7325()) return class_1269.field_5811;
        class_1269 result = useItem(player, hand);
        class_3222 server = LocalConnection.player();
        return server == null ? result : useItem(server, hand);
    }

    /** Using the block under the crosshair: on the client copy, then on its server player. */
    public class_1269 useBlock(class_1657 player, class_1268 hand, class_3965 hit) {
        if (player.method_7325()) return class_1269.field_5811;
        class_1269 result = useBlockOn(player, hand, hit);
        class_3222 server = LocalConnection.player();
        return server == null ? result : useBlockOn(server, hand, hit);
    }

    /** Using the entity under the crosshair: on its client copy, then on the server's entity. */
    public class_1269 useEntity(class_1657 player, class_1297 target, class_1268 hand) {
        if (player.method_7325()) return class_1269.field_5811;
        class_1297 local = copyIn(player.method_37908(), target);
        class_1269 result = local == null ? class_1269.field_5811 : useEntityOn(player, local, hand);
        class_3222 server = LocalConnection.player();
        class_1297 there = server == null ? null : copyIn(server.method_37908(), target);
        return there == null ? result : useEntityOn(server, there, hand);
    }

    /** Attacking the entity under the crosshair: the callback on the client, then the server player's attack. */
    public void attackEntity(class_1657 player, class_1297 target) {
        class_1297 local = copyIn(player.method_37908(), target);
        if (local != null) AttackEntityCallback.EVENT.invoker().interact(player, player.method_37908(), class_1268.field_5808, local, new class_3966(local, local.method_19538()));
        class_3222 server = LocalConnection.player();
        class_1297 there = server == null ? null : copyIn(server.method_37908(), target);
        if (there == null || server.method_7325() || there == server) return;
        class_1269 result = AttackEntityCallback.EVENT.invoker().interact(server, server.method_37908(), class_1268.field_5808, there, new class_3966(there, there.method_19538()));
        if (result == class_1269.field_5811) server.attack(there);
        player.method_7350();
    }

    /** One tick of breaking the block under the crosshair while attack is held; true once it came down. */
    public boolean breakTick(class_2338 pos) {
        class_3222 server = LocalConnection.player();
        if (server == null || server.method_7325()) return false;
        class_3218 level = server.method_51469();
        class_2680 state = level.method_8320(pos);
        float hardness = state.method_26214(level, pos);
        if (state.method_26215() || hardness < 0.0F) {
            stopBreaking();
            return false;
        }
        if (!pos.equals(breaking)) progress = 0.0F;
        breaking = pos;
        field_3717 = true;
        // the held tool's speed counts where its mineable tag holds the block; a block that needs a tool breaks
        // slowly and drops nothing unless the tool suits it
        class_1792 held = server.method_6047().method_7909();
        boolean drops = !state.method_26204().field_23155.requiresTool || held instanceof MiningTool tool && tool.suits(state);
        float speed = held instanceof MiningTool tool ? tool.speed(state) : 1.0F;
        progress += server.method_7337() || hardness == 0.0F ? 1.0F : speed / (hardness * (drops ? 30.0F : 100.0F));
        if (progress < 1.0F) {
            level.method_8517(server.method_5628(), pos, (int) (progress * 10.0F));
            return false;
        }
        stopBreaking();
        level.method_8517(server.method_5628(), pos, -1);
        return level.method_8651(pos, !server.method_7337() && drops, server);
    }

    /** Letting go of attack: the breaking stops and its progress is lost. */
    public void stopBreaking() {
        breaking = null;
        progress = 0.0F;
        field_3717 = false;
    }

    /** A click on a slot of the open container screen, carried out in the server player's menu of that id. */
    public void clickSlot(int syncId, int slot, int button) {
        class_3222 server = LocalConnection.player();
        if (server != null && server.openMenu != null && server.openMenu.syncId == syncId) server.openMenu.clickSlot(slot, button, server);
    }

    /** The container screen closed: the server player's menu closes with it. */
    public void closeMenu(int syncId) {
        class_3222 server = LocalConnection.player();
        if (server != null && server.openMenu != null && server.openMenu.syncId == syncId) server.closeMenu();
    }

    /** Letting go of use: the item in use stops on the client copy and on the server player. */
    public void stopUsing(class_1657 player) {
        player.method_6021();
        class_3222 server = LocalConnection.player();
        if (server != null) server.method_6021();
    }

    /** Whether an item is in use: on the server player, whose use counts, else on the client copy. */
    public boolean using(class_1657 player) {
        class_3222 server = LocalConnection.player();
        return server != null ? server.method_6115() : player.method_6115();
    }

    private static class_1297 copyIn(class_1937 level, class_1297 entity) {
        return entity.method_37908() == level ? entity : level.method_8469(entity.method_5628());
    }

    static class_1269 useItem(class_1657 player, class_1268 hand) {
        class_1937 level = player.method_37908();
        class_1799 stack = player.method_5998(hand);
        if (!stack.method_7960() && player.method_7357().method_7904(stack.method_7909())) return class_1269.field_5811;
        class_1271<class_1799> result = UseItemCallback.EVENT.invoker().interact(player, level, hand);
        if (result.method_5467() == class_1269.field_5811 && !stack.method_7960()) result = stack.method_7909().method_7836(level, player, hand);
        if (result.method_5466() != player.method_5998(hand)) player.method_6122(hand, result.method_5466());
        return result.method_5467();
    }

    static class_1269 useBlockOn(class_1657 player, class_1268 hand, class_3965 hit) {
        class_1937 level = player.method_37908();
        class_1269 result = UseBlockCallback.EVENT.invoker().interact(player, level, hand, hit);
        if (result != class_1269.field_5811) return result;
        class_1799 stack = player.method_5998(hand);
        class_2680 state = level.method_8320(hit.method_17777());
        boolean skip = player.method_21823() && !(player.method_6047().method_7960() && player.method_6079().method_7960());
        if (!skip) {
            class_9062 used = state.method_55780(stack, level, player, hand, hit);
            if (used.method_55643()) return class_1269.method_29236(level.field_9236);
            if (used == class_9062.field_47731 && hand == class_1268.field_5808) {
                result = state.method_55781(level, player, hit);
                if (result.method_23665()) return result;
            }
        }
        return stack.method_7960() ? class_1269.field_5811 : stack.method_7909().method_7884(new class_1838(player, hand, hit));
    }

    static class_1269 useEntityOn(class_1657 player, class_1297 target, class_1268 hand) {
        class_1269 result = UseEntityCallback.EVENT.invoker().interact(player, player.method_37908(), hand, target, new class_3966(target, target.method_19538()));
        return result != class_1269.field_5811 ? result : player.method_7287(target, hand);
    }
}
