/*
 * Spawns scent particles that lead a hungry, low-rated ghoul player towards bleeding targets.
 * `tick` checks the player, ghoul state, rating and food, and scales a hunger strength from them.
 * On even ticks it picks the three nearest sources accepted by `bleeds`. For each source it
 * scatters particles along a curve built by `path`, moving them along the curve towards the
 * player. Curve shape shifts over time and differs per source through the entity id.
 */
package com.bratavo.client;

import com.bratavo.entity.CitizenEntity;
import com.bratavo.entity.CorpseEntity;
import com.bratavo.entity.InvestigatorEntity;
import com.bratavo.ghoul.GhoulData;
import com.bratavo.ghoul.GhoulRating;
import com.bratavo.registry.ModAttachments;
import com.bratavo.registry.ModParticles;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_1297;
import net.minecraft.class_1309;
import net.minecraft.class_238;
import net.minecraft.class_243;
import net.minecraft.class_310;
import net.minecraft.class_5819;
import net.minecraft.class_746;

/**
 * A hungry, low-rated ghoul smells blood nearby: scent particles drift along a
 * curved, rippling path from each of the nearest few sources to the player's nose.
 * Sources are wounded citizens and investigators, and corpses that still have
 * something left and were not ghouls.
 */
@Environment(EnvType.CLIENT)
public final class ScentTrail {

    private static final double RANGE = 40;
    private static final float BLEEDING = 0.7F;
    /**
     * Food at or below this enables the trail; 6 or less is full strength.
     */
    private static final int HUNGRY = 14;
    private static final int SOURCES = 3;

    private ScentTrail() {
    }

    public static void tick(class_310 mc) {
        class_746 player = mc.field_1724;
        if (player == null || mc.field_1687 == null || mc.method_1493() || player.method_7325()) {
            return;
        }
        GhoulData data = player.getAttachedOrCreate(ModAttachments.GHOUL);
        if (!data.isGhoul()) {
            return;
        }
        // Only ratings C, B and A smell anything; any other rating returns early.
        float novice = novice(data.getRating());
        if (novice <= 0) {
            return;
        }
        int food = player.method_7344().method_7586();
        if (food > HUNGRY) {
            return;
        }
        // Ramps up to full strength at six food or less.
        float hunger = novice * (food <= 6 ? 1.0F : 0.35F + 0.65F * (HUNGRY - food) / 8.0F);

        class_5819 random = player.method_59922();
        // Even ticks only, halving the spawn rate.
        if (player.field_6012 % 2 != 0) {
            return;
        }

        // Bleeding sources within range of the nose, nearest first.
        class_243 nose = player.method_33571().method_1031(0, -0.3, 0);
        List<class_1297> candidates = new ArrayList<>(mc.field_1687.method_8333(player,
                new class_238(nose, nose).method_1014(RANGE), ScentTrail::bleeds));
        // Sorted by squared distance to the player, not to the nose point.
        candidates.sort(Comparator.comparingDouble(player::method_5858));
        for (int i = 0; i < Math.min(SOURCES, candidates.size()); i++) {
            class_1297 source = candidates.get(i);
            class_243 from =
                    source.method_19538().method_1031(0, source.method_17682() * 0.5, 0);
            class_243 way = nose.method_1020(from);
            double length = way.method_1033();
            if (length < 4) {
                continue; // too close to follow
            }
            // Weaker with distance: 20 blocks away gives 1.2 - 0.5 = 0.7 times hunger.
            float strength = hunger * (float) (1.2 - length / RANGE);
            // The random fraction rounds the count up or down, e.g. 0.675 hunger at 20 blocks
            // gives 1.42, so 1 or 2 wisps.
            int wisps = (int) (strength * 3 + random.method_43057());
            class_243 dir = way.method_1021(1 / length);
            // Horizontal perpendicular to the path; it is zero when the path is vertical, which
            // the next check skips.
            class_243 side =
                    new class_243(-dir.field_1350, 0, dir.field_1352);
            if (side.method_1027() < 1e-4) {
                continue;
            }
            side = side.method_1029();
            // The entity id offsets each source's phase so nearby trails don't bow in step.
            float time = (player.field_6012 + source.method_5628() * 37) * 0.025F;
            double bow = Math.min(2.2, length * 0.12) * Math.sin(time);

            for (int w = 0; w < wisps; w++) {
                // Spread from 5% of the way to 2.4 blocks short of the nose.
                double t = 0.05 + random.method_43058() * (1 - 2.4 / length - 0.05);
                class_243 at = path(from, way, side, bow, time, t);
                class_243 ahead =
                        path(from, way, side, bow, time, Math.min(1, t + 0.02));
                class_243 flow = ahead.method_1020(at);
                // Falls back to the straight direction when the two points coincide.
                flow = flow.method_1027() < 1e-6 ? dir : flow.method_1029();
                at = at.method_1031((random.method_43058() - 0.5) * 0.25, (random.method_43058() - 0.5) * 0.2,
                        (random.method_43058() - 0.5) * 0.25);
                double speed = 0.05 + random.method_43058() * 0.03;
                mc.field_1687.method_8406(ModParticles.SCENT,
                        at.field_1352, at.field_1351, at.field_1350,
                        flow.field_1352 * speed, flow.field_1351 * speed + 0.003, flow.field_1350 * speed);
            }
        }
    }

    /** The point at fraction t along the bowed, rippling, sagging path from the source to the nose. */
    private static class_243 path(
            class_243 from, class_243 way,
            class_243 side, double bow, float time, double t) {
        // The bow and ripple swell mid-path and vanish at both ends because `arc` is zero at t=0
        // and t=1.
        double arc = Math.sin(Math.PI * t);
        double ripple = 0.3 * Math.sin(t * 9 - time * 6) * arc;
        return from.method_1019(way.method_1021(t)).method_1019(side.method_1021(bow * arc + ripple))
                .method_1031(0, -(0.55 * arc + 0.2), 0);
    }

    private static float novice(GhoulRating rating) {
        return switch (rating) {
            case C -> 1.0F;
            case B -> 0.7F;
            case A -> 0.35F;
            default -> 0.0F;
        };
    }

    /**
     * Corpses count while `left()` is positive and they were not ghouls; citizens and
     * investigators count while alive and below 70% of `method_6063()`.
     */
    private static boolean bleeds(class_1297 e) {
        if (e instanceof CorpseEntity body) {
            return body.left() > 0 && !body.ofGhoul();
        }
        if (e instanceof CitizenEntity || e instanceof InvestigatorEntity) {
            class_1309 living = (class_1309) e;
            return living.method_5805() && living.method_6032() < living.method_6063() * BLEEDING;
        }
        return false;
    }
}
