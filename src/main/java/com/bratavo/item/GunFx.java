package com.bratavo.item;

import com.bratavo.network.ShotPayload;
import com.bratavo.registry.ModParticles;

import java.util.function.Consumer;

import net.fabricmc.fabric.api.networking.v1.PlayerLookup;
import net.fabricmc.fabric.api.networking.v1.ServerPlayNetworking;
import net.minecraft.class_1297;
import net.minecraft.class_243;
import net.minecraft.class_3218;
import net.minecraft.class_3222;

/**
 * Pistol effects seen by other players: shot notifications to tracking players and the dropped
 * magazine particle.
 */
public final class GunFx {
    private GunFx() {}

    /** Client-side shot effect for the shooter; a no-op until replaced. */
    public static Consumer<class_1297> CLIENT = owner -> {};

    /**
     * Tell everyone else tracking this entity to draw a shot from it. The shooter draws their own
     * through {@link #CLIENT}, so they are skipped here.
     */
    public static void shot(class_1297 shooter) {
        // Payloads are only sent from the logical server. On the client side this returns at once.
        if (shooter.method_37908().field_9236) return;
        ShotPayload payload = new ShotPayload(shooter.method_5628());
        for (class_3222 viewer : PlayerLookup.tracking(shooter)) {
            if (viewer != shooter) ServerPlayNetworking.send(viewer, payload);
        }
    }

    /** The empty clip falling beside the shooter, spawned on the server so every viewer sees it. */
    public static void dropMagazine(class_1297 shooter) {
        if (!(shooter.method_37908() instanceof class_3218 level)) return;
        class_243 look = shooter.method_5828(1f);
        // Only the horizontal part of the look is used, so pitching up or down does not move the
        // clip.
        class_243 flat = new class_243(look.field_1352, 0, look.field_1350);
        // Looking straight up or down leaves a near-zero vector. It then takes a fixed fallback
        // instead of being normalized.
        flat = flat.method_1027() < 1.0E-4 ? class_243.field_1353 : flat.method_1029();
        // This is flat turned a quarter turn about the vertical axis. For flat = (0,0,1) it gives
        // (-1,0,0).
        class_243 right = new class_243(-flat.field_1350, 0, flat.field_1352);
        // The clip appears 0.45 ahead, 0.30 to the side and 0.55 below eye height.
        class_243 at = shooter.method_33571()
                .method_1019(flat.method_1021(0.45))
                .method_1019(right.method_1021(0.30))
                .method_1031(0, -0.55, 0);
        // Sent to every viewer, shooter included.
        level.method_14199(ModParticles.MAGAZINE,
                at.field_1352, at.field_1351, at.field_1350, 1, 0.02, 0.0, 0.02, 0.02);
    }
}
