package com.bratavo.ccg;

import com.bratavo.entity.CitizenEntity;
import com.bratavo.ghoul.GhoulData;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import net.minecraft.class_124;
import net.minecraft.class_2561;
import net.minecraft.class_3222;
import net.minecraft.class_3417;
import net.minecraft.class_3419;

/**
 * Superhuman movement seen in public raises suspicion. Running too fast or
 * leaping too high in view of a witness builds it; an active kagune, riding,
 * gliding, swimming, being hurt and flying are exempt. At {@link #NOTICE} the
 * player is warned and watching citizens turn to look; at {@link #REPORT} it
 * is reported as a crime of weight 3. Without new sightings it slowly fades.
 */
public final class Suspicion {
    /**
     * Limits are horizontal blocks per tick; 0.32 is 6.4 blocks per second on the ground.
     */
    private static final double GROUND_LIMIT = 0.32;
    private static final double AIR_LIMIT = 0.385;
    private static final double RISE_LIMIT = 1.5;
    public static final int NOTICE = 25;
    public static final int REPORT = 100;

    private static final class Track {
        double x;
        double y;
        double z;
        boolean has;
        double takeoff;
        float over;
        boolean leapt;
        int level;
        boolean told;
    }

    private static final Map<UUID, Track> TRACKS = new HashMap<>();

    private Suspicion() {}

    public static void forget(class_3222 player) {
        TRACKS.remove(player.method_5667());
    }

    public static void tick(class_3222 player, GhoulData data) {
        Track t = TRACKS.computeIfAbsent(player.method_5667(), id -> new Track());
        double dx = player.method_23317() - t.x;
        double dz = player.method_23321() - t.z;
        // The first tick has no previous position and so is exempt.
        boolean was = t.has;
        t.x = player.method_23317();
        t.y = player.method_23318();
        t.z = player.method_23321();
        t.has = true;
        if (player.method_24828()) {
            t.takeoff = player.method_23318();
        }

        boolean exempt = !was
                || data.isKaguneActive()
                || data.isKakujaActive()
                || player.method_7337()
                || player.method_7325()
                || player.method_5765()
                || player.method_6128()
                || player.method_5799()
                || player.field_6235 > 0
                || player.method_31549().field_7479;
        double step = Math.sqrt(dx * dx + dz * dz);
        if (exempt || step > 3) { // > 3 blocks in one tick is a teleport, not a sprint
            t.over *= 0.9F;
            t.takeoff = player.method_23318(); // reset the rise baseline
            return;
        }
        boolean fast = step > (player.method_24828() ? GROUND_LIMIT : AIR_LIMIT);
        // This is a moving average of fast ticks; starting from 0 it needs six fast ticks in a row
        // to pass 0.6, since 1 - 0.85^6 ≈ 0.62.
        t.over += ((fast ? 1F : 0F) - t.over) * 0.15F;

        // An unexplained leap: a rise clearly above the takeoff height.
        if (!player.method_24828() && player.method_23318() - t.takeoff > RISE_LIMIT) {
            t.leapt = true;
        }

        // Sightings are judged every fifth tick, and leaps flagged in between are held until then.
        if (player.field_6012 % 5 != 0) {
            return;
        }
        boolean superhuman = t.over > 0.6F || t.leapt;
        t.leapt = false;
        if (superhuman && Wanted.witnessed(player, null)) {
            // Five points per seen check means NOTICE after 5 such checks and REPORT after 20.
            t.level += 5;
            for (CitizenEntity near : player.method_37908().method_8390(CitizenEntity.class,
                    player.method_5829().method_1014(16), c -> c.method_5805() && Wanted.sees(c, player))) {
                near.method_5988().method_6226(player, 30, 30);
            }
            if (t.level >= NOTICE && !t.told) {
                t.told = true;
                player.method_7353(class_2561.method_43471("message.bratavo.suspicion")
                        .method_27692(class_124.field_1054), true);
                player.method_37908().method_8396(null, player.method_24515(), class_3417.field_15175,
                        class_3419.field_15254, 0.5F, 1.2F);
            }
            if (t.level >= REPORT) {
                // After a report the count starts again from zero and the warning can repeat.
                t.level = 0;
                t.told = false;
                Wanted.crime(player, 3, null); // dial it in
            }
        } else if (t.level > 0) {
            // The level decays one point per check, so 99 fades to 0 in 495 ticks.
            t.level = Math.max(0, t.level - 1);
            if (t.level == 0) {
                t.told = false;
            }
        }
    }
}
