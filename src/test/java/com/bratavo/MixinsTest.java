package com.bratavo;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.bratavo.ghoul.Kagune;
import com.bratavo.registry.ModItems;
import net.minecraft.class_1702;
import net.minecraft.class_1799;
import net.minecraft.class_1802;
import net.minecraft.class_3222;
import org.junit.jupiter.api.Test;

class MixinsTest {
    @Test
    void aGhoulKeepsFleshButNotBreadThroughTheEatMixin() throws Exception {
        class_3222 player = Host.game().player;
        class_1702 hunger = player.method_7344();
        int food = hunger.method_7586();
        Host.type("/ghoul species ghoul");
        hunger.method_7580(10);
        new class_1799(class_1802.field_8229).method_7910(player.method_37908(), player);
        String shown = Host.type("tick 1");
        assertTrue(shown.contains("message.bratavo.human_food"), shown);
        assertEquals(10, hunger.method_7586());

        // Human flesh is ghoul food: the meal stays and feeds RC.
        Host.type("/ghoul rc 0");
        new class_1799(ModItems.HUMAN_FLESH).method_7910(player.method_37908(), player);
        shown = Host.type("tick 1");
        assertFalse(shown.contains("message.bratavo.human_food"), shown);
        assertTrue(hunger.method_7586() > 10);
        assertTrue(Kagune.data(player).getRc() > 0);
        Host.type("/ghoul reset");
        hunger.method_7580(food);
    }
}
