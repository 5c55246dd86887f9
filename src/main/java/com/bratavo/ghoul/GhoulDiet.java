package com.bratavo.ghoul;

import com.bratavo.registry.ModItems;
import com.bratavo.registry.ModTags;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import net.minecraft.class_124;
import net.minecraft.class_1293;
import net.minecraft.class_1294;
import net.minecraft.class_1657;
import net.minecraft.class_1702;
import net.minecraft.class_1799;
import net.minecraft.class_1802;
import net.minecraft.class_2392;
import net.minecraft.class_2398;
import net.minecraft.class_2561;
import net.minecraft.class_3222;

/**
 * The ghoul side of eating: flesh feeds RC, human food makes a ghoul sick,
 * and flesh makes a human sick.
 */
public final class GhoulDiet {

    private GhoulDiet() {}

    public static final float FLESH_RC = 40F;
    public static final int FLESH_XP = 6;
    /** What one mouthful of ghoul is worth. */
    public static final int CANNIBAL_XP = 24;
    public static final float ROTTEN_RC = 6F;

    public static void afterEat(class_1657 eater, class_1799 eaten, int foodBefore, float satBefore) {
        // Only server players are handled. Any other eater is ignored.
        if (!(eater instanceof class_3222 player)) return;
        GhoulData g = Kagune.data(player);
        // packaged meat counts as flesh too.
        boolean rawMeat = eaten.method_31574(ModItems.HUMAN_FLESH) || eaten.method_31574(ModItems.MEAT_PACKAGE);

        if (!g.isGhoul()) {
            // a human body can't stomach flesh.
            if (rawMeat) {
                sicken(player);
                player.method_7353(class_2561.method_43471("message.bratavo.human_ate_flesh").method_27692(class_124.field_1079), true);
            }
            return;
        }

        // Anything in this tag is never undone, even when neither branch below adds RC.
        if (eaten.method_31573(ModTags.GHOUL_FOOD)) {
            if (rawMeat) {
                float rcBefore = g.getRc();
                g.addRc(FLESH_RC);
                // The toast shows what addRc actually added, which need not equal FLESH_RC.
                Growth.toast(player, g.getRc() - rcBefore, 0, 0);
                g.addFleshEaten();
                GhoulEvents.gainXp(player, g, FLESH_XP);
            } else if (eaten.method_31574(class_1802.field_8511)) {
                g.addRc(ROTTEN_RC);
            }
            return;
        }

        // human food: the meal is undone and the ghoul gets sick.
        player.method_7344().method_7580(foodBefore);
        player.method_7344().method_7581(satBefore);
        sicken(player);
        // 12 particles of the eaten item, placed 0.2 below eye height.
        player.method_51469()
                .method_14199(new class_2392(class_2398.field_11218, eaten),
                        player.method_23317(), player.method_23320() - 0.2D, player.method_23321(), 12, 0.1, 0.1, 0.1, 0.06);
        player.method_7353(class_2561.method_43471("message.bratavo.human_food").method_27692(class_124.field_1079), true);
    }

    /** One bite of human flesh. */
    public static void mouthful(class_3222 player, GhoulData g) {
        player.method_7344().method_7585(4, 0.6F);
        // The bite time opens the WASH_DOWN_TICKS window for washDown().
        LAST_MEAL.put(player.method_5667(), player.method_37908().method_8510());
        float rcBefore = g.getRc();
        g.addRc(30F);
        Growth.toast(player, g.getRc() - rcBefore, 0, 0);
        g.addFleshEaten();
        // Half of FLESH_XP, which is 3 in integer division.
        GhoulEvents.gainXp(player, g, FLESH_XP / 2);
    }

    /** One bite of ghoul flesh. */
    public static void cannibalMouthful(class_3222 player, GhoulData g) {
        player.method_7344().method_7585(2, 0.3F);
        LAST_MEAL.put(player.method_5667(), player.method_37908().method_8510());
        float rcBefore = g.getRc();
        g.addRc(40F);
        Growth.toast(player, g.getRc() - rcBefore, 0, 0);
        GhoulEvents.gainXp(player, g, CANNIBAL_XP);
        // cannibalism takes its toll on stability.
        GhoulEvents.cannibalism(player, g, 1, KaguneConfig.get().stability.perGhoulMeal);
        // feeds the kakuja's mind
        KakujaMind.meal(g);
        player.method_7353(class_2561.method_43469("message.bratavo.cannibal", g.getKakuja())
                .method_27692(class_124.field_1079), true);
    }

    // when each player last took a bite, so washing it down only works
    // shortly afterwards, not forever.
    private static final Map<UUID, Long> LAST_MEAL = new HashMap<>();

    /** Forgets every player's meal ticks; they count world ticks, which start over in another world. */
    public static void clear() {
        LAST_MEAL.clear();
    }

    /** One minute to wash a meal down. */
    public static final int WASH_DOWN_TICKS = 1200;

    /** Washes a recent meal down with water or coffee: some saturation comes
     *  back, up to the food level, and nausea and hunger go. Fails if there was
     *  no meal in the last minute. */
    public static boolean washDown(class_3222 player, boolean coffee) {
        long now = player.method_37908().method_8510();
        Long at = LAST_MEAL.get(player.method_5667());
        // A meal exactly 1200 ticks old still counts.
        if (at == null || now - at > WASH_DOWN_TICKS) return false;
        // Removing the entry limits each meal to one wash.
        LAST_MEAL.remove(player.method_5667());
        class_1702 h = player.method_7344();
        // coffee gives back more than water.
        h.method_7581(Math.min(h.method_7586(), h.method_7589() + (coffee ? 6F : 3F)));
        player.method_6016(class_1294.field_5916);
        player.method_6016(class_1294.field_5903);
        player.method_7353(class_2561.method_43471(coffee ? "message.bratavo.wash_coffee" : "message.bratavo.wash_water")
                .method_27692(class_124.field_1065), true);
        return true;
    }

    private static void sicken(class_3222 player) {
        // 200 ticks is ten seconds. The second effect is applied at amplifier 1, and the last one
        // lasts 120 ticks.
        player.method_6092(new class_1293(class_1294.field_5916, 200, 0));
        player.method_6092(new class_1293(class_1294.field_5903, 200, 1));
        player.method_6092(new class_1293(class_1294.field_5911, 120, 0));
    }
}
