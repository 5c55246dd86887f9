/*
 * Checks that eating depends on the ghoul record: a ghoul refuses the first food with the
 * human_food message and gains nothing, while human flesh feeds it and raises RC above 0, and a
 * human who eats flesh gets the human_ate_flesh message and an effect. The food level is read at
 * the start and written back at the end, and the record and effects are reset, because the player
 * is shared with the other tests.
 */
package com.bratavo;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.bratavo.ghoul.Kagune;
import com.bratavo.registry.ModItems;
import net.minecraft.class_1294;
import net.minecraft.class_1702;
import net.minecraft.class_1802;
import net.minecraft.class_3222;
import org.junit.jupiter.api.Test;

class MixinsTest {
    @Test
    void aGhoulKeepsFleshButNotBreadAndAHumanIsSickenedByFlesh() throws Exception {
        class_3222 player = Host.game().player;
        class_1702 hunger = player.method_7344();
        int food = hunger.method_7586();
        Host.type("/ghoul species ghoul");
        hunger.method_7580(10);
        String shown = ItemsTest.use(class_1802.field_8229, 40);
        assertTrue(shown.contains("message.bratavo.human_food"), shown);
        // Food is set to 10 before the meal, so a refused meal leaves exactly 10.
        assertEquals(10, hunger.method_7586());

        // Human flesh is ghoul food: the meal stays and feeds RC.
        Host.type("/ghoul rc 0");
        shown = ItemsTest.use(ModItems.HUMAN_FLESH, 40);
        assertFalse(shown.contains("message.bratavo.human_food"), shown);
        // With RC set to 0 first, any RC after the meal shows the flesh fed it.
        assertTrue(hunger.method_7586() > 10);
        assertTrue(Kagune.data(player).getRc() > 0);
        // a human who eats it is sickened
        Host.type("/ghoul species human");
        hunger.method_7580(10);
        shown = ItemsTest.use(ModItems.HUMAN_FLESH, 40);
        assertTrue(shown.contains("message.bratavo.human_ate_flesh") && player.method_6059(class_1294.field_5903), shown);
        Host.type("/ghoul reset");
        Host.type("/effect clear @s");
        hunger.method_7580(food);
    }
}
