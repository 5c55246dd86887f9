package com.bratavo;

import static org.junit.jupiter.api.Assertions.assertDoesNotThrow;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import net.fabricmc.fabric.api.client.rendering.v1.EntityRendererRegistry;
import net.minecraft.class_1299;
import net.minecraft.class_1304;
import net.minecraft.class_7923;
import org.junit.jupiter.api.Test;

class RenderersTest {
    @Test
    void everyEntityRendererAndThePlayersLayersDrawInAFrame() throws Exception {
        PlayingTest.ground();
        Host.type("tick 1");
        assertFalse(EntityRendererRegistry.factories().isEmpty());
        // each of the mod's entities in front of the player, drawn by its renderer and layers
        for (class_1299<?> type : EntityRendererRegistry.factories().keySet()) {
            String id = class_7923.field_41177.method_10221(type).toString();
            assertTrue(Host.type("/summon " + id + " 0.5 100 4.5").contains("Summoned"), id);
            assertDoesNotThrow(() -> Host.type("frame", "/kill @e[type=" + id + "]"), id);
        }
        // the player from behind, masked with the kagune out: the kagune, kakugan, mask and apron layers
        Host.type("/ghoul species ghoul", "/item replace entity @s armor.head with bratavo:mask_kaneki",
                "press key.bratavo.release", "tick 45");
        assertFalse(Host.game().client.field_1724.method_6118(class_1304.field_6169).method_7960());
        assertDoesNotThrow(() -> Host.type("press key.keyboard.f5", "frame"));
        Host.type("press key.keyboard.f5", "press key.keyboard.f5", "/item replace entity @s armor.head with minecraft:air");
        CcgTest.leave(0, 0, 32);
    }
}
