// Stand-in for Minecraft's class_1657 (a player: profile, inventory, abilities, hunger, experience), written from this mod's calls so the mod builds and runs here; not Minecraft's code.
package net.minecraft;

import com.mojang.authlib.GameProfile;
import com.mojang.datafixers.util.Either;
import net.fabricmc.fabric.api.entity.event.v1.EntitySleepEvents;

/**
 * A player entity that keeps a profile, inventory, abilities, hunger, cooldowns and experience,
 * and ticks them each step. Unlike Minecraft's player, it attacks without critical hits, sweeps or
 * knockback, and it sleeps without Minecraft's check for nearby monsters.
 */
public abstract class class_1657 extends class_1309 {
    private final GameProfile profile;
    private final class_1661 inventory = new class_1661(this);
    private final class_1656 abilities = new class_1656();
    private final class_1702 hunger = new class_1702();
    private final class_1796 cooldowns = new class_1796();
    public final class_1723 field_7498 = new class_1723();
    public float field_7505, field_7483;
    public int field_7520;
    public int field_7495;
    public float field_7510;
    private int lastAttackedTicks;
    private int screenSyncId;

    public class_1657(class_1937 level, class_2338 pos, float yaw, GameProfile profile) {
        super(class_1299.field_6097, level);
        this.profile = profile;
        method_5826(profile.getId());
        method_5808(pos.method_10263() + 0.5, pos.method_10264(), pos.method_10260() + 0.5, yaw, 0.0F);
    }

    public static class_5132.class_5133 method_26956() {
        return class_1309.method_26827().method_26868(class_5134.field_23721, 1.0).method_26868(class_5134.field_23719, 0.1)
                .method_26867(class_5134.field_23723).method_26867(class_5134.field_47758).method_26867(class_5134.field_47759);
    }

    public GameProfile method_7334() { return profile; }

    public boolean method_31550() { return false; }

    public double method_55754() { return method_45325(class_5134.field_47758); }

    @Override
    public class_3419 method_5634() { return class_3419.field_15248; }

    @Override
    public class_2561 method_5477() { return class_2561.method_43470(profile.getName()); }

    public class_1661 method_31548() { return inventory; }

    public class_1656 method_31549() { return abilities; }

    public class_1702 method_7344() { return hunger; }

    public class_1796 method_7357() { return cooldowns; }

    /**
     * Always false in this stub, unlike Minecraft, whose player is a spectator according to its
     * game mode; the creative-mode check below is likewise always false.
     */
    public boolean method_7325() { return false; }

    public boolean method_7337() { return false; }

    public boolean method_7294() { return abilities.field_7476; }

    public void method_7355() {}

    public void method_7322(float exhaustion) {
        if (!abilities.field_7480 && method_37908() != null && !method_37908().method_8608()) hunger.method_7583(exhaustion);
    }

    public void method_7255(int experience) {
        field_7495 += experience;
        field_7510 += experience / (float) method_7349();
        while (field_7510 >= 1.0F) {
            field_7510 = (field_7510 - 1.0F) * method_7349();
            field_7520++;
            field_7510 /= method_7349();
        }
    }

    public int method_7349() {
        if (field_7520 >= 30) return 112 + (field_7520 - 30) * 9;
        return field_7520 >= 15 ? 37 + (field_7520 - 15) * 5 : 7 + field_7520 * 2;
    }

    public boolean method_7256(class_1657 other) { return true; }

    public float method_7279() { return (float) (1.0 / method_45325(class_5134.field_23723) * 20.0); }

    public float method_7261(float delta) { return Math.max(0.0F, Math.min(1.0F, (lastAttackedTicks + delta) / method_7279())); }

    public void method_7350() { lastAttackedTicks = 0; }

    @Override
    public boolean method_5643(class_1282 source, float amount) {
        if (abilities.field_7480 && !source.method_48789(class_8103.field_42242)) return false;
        return super.method_5643(source, amount);
    }

    @Override
    public class_1799 method_6118(class_1304 slot) {
        return switch (slot) {
            case field_6173 -> inventory.method_7391();
            case field_6171 -> inventory.field_7544.get(0);
            default -> inventory.field_7548.get(slot.method_5927());
        };
    }

    @Override
    public void method_5673(class_1304 slot, class_1799 stack) {
        switch (slot) {
            case field_6173 -> inventory.field_7547.set(inventory.field_7545, stack);
            case field_6171 -> inventory.field_7544.set(0, stack);
            default -> inventory.field_7548.set(slot.method_5927(), stack);
        }
    }

    public void method_7353(class_2561 message, boolean overlay) {}

    public void method_43496(class_2561 message) { method_7353(message, false); }

    /**
     * The item appears at eye height less 0.3 with no throwing motion, and retainOwnership is
     * ignored, whereas Minecraft's player throws the item the way it faces and can mark itself as
     * the thrower.
     */
    public class_1542 method_7328(class_1799 stack, boolean retainOwnership) {
        if (stack.method_7960()) return null;
        class_1542 item = new class_1542(method_37908(), method_23317(), method_23320() - 0.3, method_23321(), stack);
        item.method_6982(40);
        method_37908().method_8649(item);
        return item;
    }

    @Override
    public class_1799 method_18866(class_1937 level, class_1799 stack, class_4174 food) {
        hunger.method_7585(food.comp_2491(), food.comp_2492());
        return super.method_18866(level, stack, food);
    }

    public boolean method_7348(class_1664 part) { return true; }

    public boolean method_21823() { return method_5715(); }

    public class_1269 method_7287(class_1297 entity, class_1268 hand) {
        if (method_7325()) return class_1269.field_5811;
        return entity.method_5688(this, hand);
    }


    /** A blow at the target: the attack damage with the held item's, scaled by how far the swing has charged; the item's hit follows a landed blow. */
    public void attack(class_1297 target) {
        class_1799 held = method_6047();
        class_9285 item = held.method_57824(class_9334.ATTRIBUTE_MODIFIERS);
        float charge = method_7261(0.5F);
        float damage = (float) (method_45325(class_5134.field_23721) + (item == null ? 0.0 : item.attackDamage())) * (0.2F + 0.8F * charge * charge);
        method_7350();
        if (target.method_5643(method_48923().method_48802(this), damage) && target instanceof class_1309 living) held.method_7909().method_7873(held, living, this);
    }

    /** The menu open besides the player's own inventory, or null. */
    public class_1703 openMenu;

    public java.util.OptionalInt method_17355(class_3908 factory) {
        if (factory == null) return java.util.OptionalInt.empty();
        closeMenu();
        screenSyncId = screenSyncId % 100 + 1;
        openMenu = factory.method_17357(screenSyncId, inventory, this);
        return openMenu == null ? java.util.OptionalInt.empty() : java.util.OptionalInt.of(screenSyncId);
    }

    public void closeMenu() {
        if (openMenu != null) openMenu.method_7595(this);
        openMenu = null;
    }

    public Either<class_1658, class_3902> method_7269(class_2338 pos) {
        class_2680 state = method_37908().method_8320(pos);
        boolean bed = state.method_26204() instanceof class_2244;
        class_1269 allowed = EntitySleepEvents.ALLOW_BED.invoker().allowBed(this, pos, state, bed);
        if (allowed == class_1269.field_5814 || (allowed == class_1269.field_5811 && !bed)) return Either.left(class_1658.field_7528);
        if (method_5707(class_243.method_24955(pos)) > 9.0) return Either.left(class_1658.field_7530);
        if (method_37908().method_8530()) return Either.left(class_1658.field_7529);
        if (this instanceof class_3222 player && EntitySleepEvents.ALLOW_SETTING_SPAWN.invoker().allowSettingSpawn(this, pos)) player.spawnPoint = pos;
        method_18403(pos);
        // the sleeper lies facing the bed's way
        class_2350 facing = EntitySleepEvents.MODIFY_SLEEPING_DIRECTION.invoker().modifySleepDirection(this, pos,
                bed ? state.method_11654(class_2383.field_11177) : null);
        if (facing != null) method_5808(method_23317(), method_23318(), method_23321(), facing.method_10144(), 0.0F);
        return Either.right(class_3902.field_17274);
    }

    private int sleepTimer;

    /** Asleep the 100 ticks it takes before the night can pass. */
    public boolean sleptEnough() { return method_6113() && sleepTimer >= 100; }

    @Override
    public void method_5773() {
        field_7505 = field_7483;
        lastAttackedTicks++;
        cooldowns.method_7903();
        super.method_5773();
        sleepTimer = method_6113() ? Math.min(100, sleepTimer + 1) : 0;
        if (method_37908() != null && !method_37908().method_8608()) {
            // a sleeper wakes when the day comes
            if (method_6113() && method_37908().method_8530()) wake();
            // the hunger effect tires the player a little each tick, more at higher levels
            if (method_6059(class_1294.field_5903)) hunger.method_7583(0.005F * (method_6112(class_1294.field_5903).method_5578() + 1));
            hunger.method_7588(this);
        }
        for (class_2371<class_1799> list : java.util.List.of(inventory.field_7547, inventory.field_7548, inventory.field_7544)) {
            for (int i = 0; i < list.size(); i++) {
                class_1799 s = list.get(i);
                if (!s.method_7960() && method_37908() != null) s.method_7909().method_7888(s, method_37908(), this, i, list == inventory.field_7547 && i == inventory.field_7545);
            }
        }
        double speed = method_24828() && !method_29504() ? Math.min(0.1, Math.hypot(method_23317() - field_6014, method_23321() - field_5969)) : 0.0;
        field_7483 += ((float) speed - field_7483) * 0.4F;
    }

    @Override
    public class_2487 method_5647(class_2487 tag) {
        hunger.method_7582(tag);
        tag.method_10569("XpLevel", field_7520);
        tag.method_10569("XpTotal", field_7495);
        tag.method_10548("XpP", field_7510);
        tag.method_10569("SelectedItemSlot", inventory.field_7545);
        // The inventory is saved as a compound with separate Main, Armor and Offhand entries,
        // unlike Minecraft's single list of stacks tagged with slot numbers, so the two layouts do
        // not read each other's saves.
        class_2487 items = new class_2487();
        items.method_10566("Main", class_1262.method_5426(new class_2487(), inventory.field_7547, method_37908().method_30349()));
        items.method_10566("Armor", class_1262.method_5426(new class_2487(), inventory.field_7548, method_37908().method_30349()));
        items.method_10566("Offhand", class_1262.method_5426(new class_2487(), inventory.field_7544, method_37908().method_30349()));
        tag.method_10566("Inventory", items);
        return super.method_5647(tag);
    }

    @Override
    public void method_5651(class_2487 tag) {
        hunger.method_7584(tag);
        field_7520 = tag.method_10550("XpLevel");
        field_7495 = tag.method_10550("XpTotal");
        field_7510 = tag.method_10583("XpP");
        inventory.field_7545 = tag.method_10550("SelectedItemSlot");
        if (tag.method_10580("Inventory") instanceof class_2487 items) {
            class_1262.method_5429((class_2487) items.method_10580("Main"), inventory.field_7547, method_37908().method_30349());
            class_1262.method_5429((class_2487) items.method_10580("Armor"), inventory.field_7548, method_37908().method_30349());
            class_1262.method_5429((class_2487) items.method_10580("Offhand"), inventory.field_7544, method_37908().method_30349());
        }
        super.method_5651(tag);
    }

    public enum class_1658 {
        field_7528(null),
        field_7529(class_2561.method_43471("block.minecraft.bed.no_sleep")),
        field_7530(class_2561.method_43471("block.minecraft.bed.too_far_away"));

        private final class_2561 message;

        class_1658(class_2561 message) { this.message = message; }

        public class_2561 method_19206() { return message; }
    }
}
