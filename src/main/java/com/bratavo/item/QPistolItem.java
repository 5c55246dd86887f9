/*
 * Implements a single-stack pistol whose state lives in three stack components: grade, rounds
 * loaded, and an optional reload end time in game ticks. Each grade selects one fixed Spec row of
 * magazine size, damage, fire cooldown, reload length, spread and recoil. Firing spends a round,
 * spawns the bullet on the server and applies camera kick on the client; an empty magazine instead
 * clicks and, on the server, starts a reload. startReload stores the end tick, the server
 * inventory tick watches it while the pistol stays in hand, and finishReload then moves carried
 * bullets into the magazine. Creative players spend no rounds and need no bullets.
 */
package com.bratavo.item;

import com.bratavo.entity.CitizenEntity;
import com.bratavo.entity.QBulletEntity;
import com.bratavo.registry.ModComponents;
import com.bratavo.registry.ModItems;
import com.bratavo.registry.ModSounds;

import java.util.List;

import net.minecraft.class_124;
import net.minecraft.class_1268;
import net.minecraft.class_1271;
import net.minecraft.class_1297;
import net.minecraft.class_1657;
import net.minecraft.class_1792;
import net.minecraft.class_1799;
import net.minecraft.class_1836;
import net.minecraft.class_1937;
import net.minecraft.class_2561;
import net.minecraft.class_3222;
import net.minecraft.class_3414;
import net.minecraft.class_3419;
import net.minecraft.class_3532;

/** Q pistol: three grades, a finite magazine reloaded from carried Q-Bullets. */
public class QPistolItem extends class_1792 {

    /**
     * cooldown and reload are in ticks (cooldown feeds the item cooldown, reload is added to game
     * time); recoil is in degrees of pitch.
     */
    public record Spec(String mark, int magazine, float damage, int cooldown, int reload, float spread, float recoil) {
        private static final Spec[] ALL = {
                new Spec("I", 12, 5f, 14, 46, 1.0f, 3.2f),
                new Spec("II", 15, 5.5f, 13, 42, 0.8f, 2.8f),
                new Spec("III", 18, 6.5f, 12, 38, 0.6f, 2.4f),
        };

        public static Spec of(int grade) {
            // Out-of-range grades clamp: -1 gives mark I, 7 gives mark III.
            return ALL[class_3532.method_15340(grade, 0, ALL.length - 1)];
        }
    }

    public QPistolItem(class_1792.class_1793 properties) {
        super(properties.method_7889(1));
    }

    /**
     * Both calls clamp the grade the same way, so grade 5 stores grade 2 with a full 18 rounds.
     */
    public static class_1799 loaded(int grade) {
        class_1799 stack = new class_1799(ModItems.Q_PISTOL);
        setGrade(stack, grade);
        stack.method_57379(ModComponents.AMMO, Spec.of(grade).magazine());
        return stack;
    }

    public static int grade(class_1799 stack) {
        // A stack with no grade component reads as grade 0, mark I.
        return stack.method_57825(ModComponents.GRADE, 0);
    }

    public static void setGrade(class_1799 stack, int grade) {
        stack.method_57379(ModComponents.GRADE, class_3532.method_15340(grade, 0, 2));
    }

    public static Spec spec(class_1799 stack) {
        return Spec.of(grade(stack));
    }

    public static int ammo(class_1799 stack) {
        // Stored ammo above the current magazine reads as the magazine size (18 stored on a
        // grade-0 stack reads 12); a missing value reads 0.
        return Math.min(stack.method_57825(ModComponents.AMMO, 0), spec(stack).magazine());
    }

    public static boolean reloading(class_1799 stack) {
        // The mere presence of the end-tick component is the reloading state.
        return stack.method_57826(ModComponents.RELOAD);
    }

    /** 0..1 reload fill, or -1 when not reloading. */
    public static float reloadProgress(class_1799 stack, long gameTime) {
        Long end = stack.method_57824(ModComponents.RELOAD);
        if (end == null) return -1f;
        int length = spec(stack).reload();
        // Example: reload 46, end tick 1046, game time 1023 gives 1 - 23/46 = 0.5; times before
        // the start or past the end clamp to 0 or 1.
        return class_3532.method_15363(1f - (float) (end - gameTime) / length, 0f, 1f);
    }

    /** Counts the Q-Bullets in the player's inventory. */
    public static int carried(class_1657 player) {
        int count = 0;
        for (int i = 0; i < player.method_31548().method_5439(); i++) {
            class_1799 stack = player.method_31548().method_5438(i);
            if (stack.method_31574(ModItems.Q_BULLET)) count += stack.method_7947();
        }
        return count;
    }

    @Override
    public class_1271<class_1799> method_7836(class_1937 level, class_1657 player, class_1268 hand) {
        class_1799 pistol = player.method_5998(hand);
        // A running reload blocks firing entirely, creative included.
        if (reloading(pistol)) return class_1271.method_22431(pistol);
        Spec spec = spec(pistol);
        boolean free = player.method_31549().field_7477;
        int ammo = ammo(pistol);
        // The click plays on both sides, but only the server can start the reload because
        // startReload needs a server player.
        if (ammo <= 0 && !free) {
            play(level, player, ModSounds.GUN_DRY, 0.9f, 1.0f); // the dry-fire click
            if (player instanceof class_3222 sp) startReload(sp, pistol);
            return class_1271.method_22431(pistol);
        }
        if (!free) pistol.method_57379(ModComponents.AMMO, ammo - 1);
        float spread = spec.spread();
        if (player.method_18276()) spread *= 0.45f;      // crouching tightens the spread
        else if (player.method_5624()) spread *= 1.8f;   // sprinting widens it
        if (!player.method_24828()) spread *= 1.6f;      // so does being airborne
        if (!level.field_9236) {
            QBulletEntity bullet = new QBulletEntity(level, player, spec.damage());
            // Aimed from the player's pitch and yaw at speed 3.4, with the adjusted spread as
            // inaccuracy.
            bullet.method_24919(player, player.method_36455(), player.method_36454(), 0.0f, 3.4f, spread);
            level.method_8649(bullet);
            GunFx.shot(player);
        } else {
            GunFx.CLIENT.accept(player);
            float kick = spec.recoil() * (player.method_18276() ? 0.6f : 1.0f);
            player.method_36457(class_3532.method_15363(player.method_36455() - kick, -90f, 90f));
            player.method_36456(player.method_36454() + (level.method_8409().method_43057() - 0.5f) * kick * 0.5f);
        }
        level.method_43128(null, player.method_23317(), player.method_23318(), player.method_23321(),
                ModSounds.PISTOL, class_3419.field_15248, 1.0f, 0.95f + level.method_8409().method_43057() * 0.1f);
        // Citizens within 28 blocks hear the shot.
        CitizenEntity.hear(level, player.method_19538(), 28);
        // Cooldowns of 14, 13 and 12 ticks are what the tooltip turns into shots per second.
        player.method_7357().method_7906(this, spec.cooldown());
        return class_1271.method_22428(pistol);
    }

    /** Opens a reload if the magazine isn't full and bullets are carried (or the player is in creative). */
    public static boolean startReload(class_3222 player, class_1799 pistol) {
        // Also refuses when the magazine is already full.
        if (!(pistol.method_7909() instanceof QPistolItem) || reloading(pistol)) return false;
        Spec spec = spec(pistol);
        if (ammo(pistol) >= spec.magazine()) return false;
        // Survival with no bullets: the action-bar message appears only when the gun is empty, so
        // topping up a partly loaded gun fails silently.
        if (!player.method_31549().field_7477 && carried(player) <= 0) {
            if (ammo(pistol) <= 0) {
                player.method_7353(
                        class_2561.method_43471("message.bratavo.no_bullets")
                                .method_27692(class_124.field_1061), true);
            }
            return false;
        }
        // The end tick is current game time plus reload length, e.g. 1000 + 46 = 1046.
        pistol.method_57379(ModComponents.RELOAD, player.method_37908().method_8510() + spec.reload());
        play(player.method_37908(), player, ModSounds.GUN_MAG_OUT, 0.9f, 1.0f);
        // An empty gun drops its spent magazine.
        if (ammo(pistol) <= 0) GunFx.dropMagazine(player);
        return true;
    }

    /** Loads the magazine from carried Q-Bullets. Called from the reload tick. */
    public static void finishReload(class_1657 player, class_1799 pistol) {
        // Clearing the end tick first means the tick hook cannot finish the same reload twice.
        pistol.method_57381(ModComponents.RELOAD);
        Spec spec = spec(pistol);
        int room = spec.magazine() - ammo(pistol);
        int taken = 0;
        if (player.method_31549().field_7477) {
            taken = room; // creative is free
        } else {
            // Slots are drained in order until the room is filled: room 12 with stacks of 5 then
            // 20 takes 5, then 7.
            for (int i = 0; i < player.method_31548().method_5439() && taken < room; i++) {
                class_1799 stack = player.method_31548().method_5438(i);
                if (stack.method_31574(ModItems.Q_BULLET)) {
                    int take = Math.min(room - taken, stack.method_7947());
                    stack.method_7934(take);
                    taken += take;
                }
            }
        }
        // Creative fills straight to the magazine size.
        pistol.method_57379(ModComponents.AMMO, ammo(pistol) + taken);
        play(player.method_37908(), player, ModSounds.GUN_SLIDE, 0.9f, 1.0f);
    }

    @Override
    public void method_7888(class_1799 stack, class_1937 level, class_1297 entity, int slot, boolean selected) {
        // The reload runs on the server while the pistol is held.
        if (level.field_9236 || !(entity instanceof class_1657 player)) return;
        Long end = stack.method_57824(ModComponents.RELOAD);
        if (end == null) return;
        // Being selected covers the main hand; the off hand is compared by object identity.
        boolean inHand = selected || player.method_6079() == stack;
        if (!inHand) {
            stack.method_57381(ModComponents.RELOAD); // switching away cancels the reload
            return;
        }
        long left = end - level.method_8510();
        // The mag-in sound fires on the single tick when 40% of the reload remains, e.g. round(46
        // × 0.4) = 18 ticks left for grade I.
        if (left == Math.round(spec(stack).reload() * 0.4f)) {
            play(level, player, ModSounds.GUN_MAG_IN, 0.9f, 1.0f); // the mag back in
        }
        // finishReload removes the end tick, so this fires once.
        if (left <= 0) finishReload(player, stack);
    }

    private static void play(class_1937 level, class_1657 player, class_3414 sound, float volume, float pitch) {
        // Pitch is scaled by a random factor between 0.96 and 1.04.
        level.method_43128(null, player.method_23317(), player.method_23318(), player.method_23321(), sound,
                class_3419.field_15248, volume, pitch * (0.96f + level.method_8409().method_43057() * 0.08f));
    }

    @Override
    public boolean method_31567(class_1799 stack) {
        return true; // the ammo gauge is the bar itself
    }

    @Override
    public int method_31569(class_1799 stack) {
        // Thirteen-step bar: 6 of 12 rounds gives round(6.5) = 7, a full magazine 13.
        return Math.round(13f * ammo(stack) / spec(stack).magazine());
    }

    @Override
    public int method_31571(class_1799 stack) {
        if (reloading(stack)) return 0xE0A040; // reloading: amber
        float fill = (float) ammo(stack) / spec(stack).magazine();
        // Strictly above a quarter uses the first color; 3 of 12 is exactly 0.25 and takes the
        // low-ammo color.
        return fill > 0.25f ? 0x9CD8F0 : 0xE05040;
    }

    @Override
    public boolean allowComponentsUpdateAnimation(class_1657 player, class_1268 hand, class_1799 oldStack, class_1799 newStack) {
        return false; // ammo changes must not replay the hold animation
    }

    @Override
    public void method_7851(class_1799 stack, class_1792.class_9635 context, List<class_2561> tooltip, class_1836 flag) {
        Spec spec = spec(stack);
        tooltip.add(class_2561.method_43469("item.bratavo.q_pistol.mark", spec.mark())
                .method_27692(class_124.field_1075));
        tooltip.add(class_2561.method_43469("item.bratavo.q_pistol.ammo", ammo(stack), spec.magazine())
                .method_27692(class_124.field_1068));
        tooltip.add(class_2561.method_43469("item.bratavo.q_pistol.stats",
                        String.format("%.1f", spec.damage()),
                        String.format("%.1f", 20f / spec.cooldown()),
                        String.format("%.1f", spec.reload() / 20f))
                .method_27692(class_124.field_1080));
        tooltip.add(class_2561.method_43471("item.bratavo.q_pistol.hint")
                .method_27692(class_124.field_1063));
    }
}
