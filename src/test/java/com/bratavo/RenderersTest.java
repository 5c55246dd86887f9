package com.bratavo;

import static org.junit.jupiter.api.Assertions.assertDoesNotThrow;
import static org.junit.jupiter.api.Assertions.assertFalse;

import com.bratavo.client.kagune.ClientKagune;
import com.bratavo.entity.GhoulEntity;
import com.bratavo.network.KaguneStatePayload;
import com.bratavo.registry.ModItems;
import java.util.Map;
import net.fabricmc.fabric.api.client.rendering.v1.EntityRendererRegistry;
import net.fabricmc.fabric.api.client.rendering.v1.LivingEntityFeatureRendererRegistrationCallback;
import net.minecraft.class_1007;
import net.minecraft.class_1297;
import net.minecraft.class_1299;
import net.minecraft.class_1304;
import net.minecraft.class_1799;
import net.minecraft.class_310;
import net.minecraft.class_3887;
import net.minecraft.class_4587;
import net.minecraft.class_4597;
import net.minecraft.class_5617;
import net.minecraft.class_897;
import net.minecraft.class_922;
import net.minecraft.class_9799;
import org.junit.jupiter.api.Test;

class RenderersTest {
    /** Builds a renderer the way the host does: the factory, then the mod's feature layers for a living one. */
    @SuppressWarnings({"rawtypes", "unchecked"})
    private static class_897 build(class_1299 type, class_5617 factory, class_5617.class_5618 context) {
        class_897 renderer = factory.create(context);
        if (renderer instanceof class_922 living) {
            LivingEntityFeatureRendererRegistrationCallback.EVENT.invoker().registerRenderers(type, living,
                    new LivingEntityFeatureRendererRegistrationCallback.RegistrationHelper() {
                        @Override public void register(class_3887 feature) { living.method_4046(feature); }
                    }, context);
        }
        return renderer;
    }

    @SuppressWarnings({"rawtypes", "unchecked"})
    private static void draw(class_897 renderer, class_1297 entity) {
        renderer.method_3936(entity, 0.0F, 0.5F, new class_4587(), new class_4597.class_4598(new class_9799(256)), 0xF000F0);
    }

    @Test
    void everyEntityRendererAndThePlayersLayersBuildAndDraw() throws Exception {
        class_310 client = Host.game().client;
        class_5617.class_5618 context = new class_5617.class_5618(client.method_1561(), client.method_1478(), client.method_1565());
        assertFalse(EntityRendererRegistry.factories().isEmpty());
        for (Map.Entry<class_1299<?>, class_5617<?>> e : EntityRendererRegistry.factories().entrySet()) {
            class_897<?> renderer = assertDoesNotThrow(() -> build(e.getKey(), e.getValue(), context), "building " + e.getKey());
            class_1297 entity = e.getKey().method_5883(client.field_1687);
            entity.method_5808(0.5, 100, 0.5, 0, 0);
            // Yamori always wears his mask, so the ghoul's mask layer draws a mask model.
            if (entity instanceof GhoulEntity ghoul) ghoul.becomeYamori(true);
            assertDoesNotThrow(() -> draw(renderer, entity), "drawing " + e.getKey());
        }

        // The player's renderer gets the kagune, kakugan, mask and apron layers; drawn masked with the kagune out.
        class_1007 player = assertDoesNotThrow(() -> (class_1007) build(class_1299.field_6097, c -> new class_1007(c, false), context));
        int id = client.field_1724.method_5628();
        client.field_1724.method_5673(class_1304.field_6169, new class_1799(ModItems.MASK_KANEKI));
        try {
            ClientKagune.onState(new KaguneStatePayload(id, 1, 0, 50, true, true, false, 0, 2, false, false, 0F));
            assertDoesNotThrow(() -> draw(player, client.field_1724), "drawing the player");
        } finally {
            client.field_1724.method_5673(class_1304.field_6169, class_1799.field_8037);
            ClientKagune.onState(new KaguneStatePayload(id, 0, 0, 0, false, false, false, 0, 0, false, false, 0F));
        }
    }
}
