package com.bratavo.entity;

import com.bratavo.network.AnimPayload;

import net.fabricmc.fabric.api.networking.v1.PlayerLookup;
import net.fabricmc.fabric.api.networking.v1.ServerPlayNetworking;
import net.minecraft.class_1297;
import net.minecraft.class_3222;

/**
 * Plays a one-shot animation on an entity for every player tracking it. Does nothing on the
 * client side.
 */
public final class Anim {
    private Anim() {
    }

    public static void play(class_1297 entity, String animation) {
        // Only the server sends these packets; a client-side call stops here.
        if (entity.method_37908().field_9236) return;
        // Clients find the entity by its numeric id among the entities they already track.
        var payload = new AnimPayload(entity.method_5628(), animation);
        for (class_3222 player : PlayerLookup.tracking(entity)) {
            ServerPlayNetworking.send(player, payload);
        }
    }
}
