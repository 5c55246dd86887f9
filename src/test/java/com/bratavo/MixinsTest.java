package com.bratavo;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import net.minecraft.class_1702;
import net.minecraft.class_1799;
import net.minecraft.class_1802;
import net.minecraft.class_3222;
import org.junit.jupiter.api.Test;

class MixinsTest {
    @Test
    void ghoulEatingBreadIsUndoneThroughTheEatMixin() throws Exception {
        class_3222 player = Host.game().player;
        class_1702 hunger = player.method_7344();
        int food = hunger.method_7586();
        Host.type("/ghoul species ghoul");
        hunger.method_7580(10);
        new class_1799(class_1802.field_8229).method_7910(player.method_37908(), player);
        String shown = Host.type("tick 1");
        assertTrue(shown.contains("message.bratavo.human_food"), shown);
        assertEquals(10, hunger.method_7586());
        Host.type("/ghoul reset");
        hunger.method_7580(food);
    }
}
