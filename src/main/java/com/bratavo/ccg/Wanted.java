package com.bratavo.ccg;

import com.bratavo.entity.CitizenEntity;
import com.bratavo.entity.InvestigatorEntity;
import com.bratavo.ghoul.GhoulData;
import com.bratavo.ghoul.Kagune;
import com.bratavo.ghoul.KaguneKind;
import com.bratavo.item.MaskItem;
import com.bratavo.registry.ModSounds;

import net.minecraft.class_124;
import net.minecraft.class_1297;
import net.minecraft.class_1304;
import net.minecraft.class_1309;
import net.minecraft.class_1657;
import net.minecraft.class_1799;
import net.minecraft.class_1934;
import net.minecraft.class_243;
import net.minecraft.class_2561;
import net.minecraft.class_3222;
import net.minecraft.class_3419;

import org.jetbrains.annotations.Nullable;

/**
 * Wanted heat and stars of ghoul players. A crime counts only when it is
 * {@linkplain #witness witnessed}: an investigator or a human player adds heat
 * at once, a citizen reports it. Crimes done {@linkplain #masked masked} go on
 * the mask's own tally, separate from the face's.
 */
public final class Wanted {
    /** Heat that maps to full stars. */
    public static final int MAX = 100;
    /** Most wanted stars. */
    public static final int STARS = 5;
    public static final int KILL = 12;
    public static final int FEED = 3;
    public static final int INVESTIGATOR = 25;
    /** How far a crime can be seen. */
    private static final double SIGHT = 24;
    public static final int SHADOW_SECONDS = 60;

    private Wanted() {}

    /** True while a mask is worn on the head. */
    public static boolean masked(class_1309 entity) {
        class_1799 head = entity.method_6118(class_1304.field_6169);
        return head.method_7909() instanceof MaskItem;
    }

    /** The translation key of the CCG codename given to a kagune kind. */
    public static String codenameKey(KaguneKind kind) {
        return "ccg.bratavo.codename." + kind.id();
    }

    /** Wanted stars for a heat level, from 0 up to {@link #STARS}. */
    public static int stars(int heat) {
        // Heat 1 to 20 gives 1 star, 21 gives 2, 81 gives 5, and anything above 100 still gives 5.
        return heat <= 0 ? 0 : Math.min(STARS, 1 + (heat - 1) * STARS / MAX);
    }

    /** The heat that counts: the mask's tally while masked, the face's otherwise. */
    public static int heat(class_1657 player, GhoulData data) {
        return masked(player) ? data.getMaskHeat() : data.getHeat();
    }

    /**
     * Whether the CCG knows of this ghoul: kagune or kakuja out, or heat on the
     * current identity. Spectators and players {@linkplain #inShadow in shadow}
     * are never known.
     */
    public static boolean known(class_1657 player) {
        GhoulData data = Kagune.data(player);
        if (!data.isGhoul() || player.method_7325() || inShadow(player, data)) {
            return false;
        }
        return data.isKaguneActive() || data.isKakujaActive() || heat(player, data) > 0;
    }

    /** True while the player's shadow time runs. */
    public static boolean inShadow(class_1657 player, GhoulData data) {
        return data.getShadowUntil() > player.method_37908().method_8510();
    }

    /** Ends any shadow time early. */
    public static void leaveShadow(class_1657 player, GhoulData data) {
        // The value is written only when shadow time is set.
        if (data.getShadowUntil() != 0L) {
            data.setShadowUntil(0L);
        }
    }

    /**
     * Records a crime of {@code weight} if anyone sees it.
     *
     * @param except don't count this one as a witness (the victim)
     * @return whether a witness saw it
     */
    public static boolean crime(class_3222 player, int weight, @Nullable class_1297 except) {
        GhoulData data = Kagune.data(player);
        // Non-ghouls, creative players and spectators never gain heat, and for them shadow time is
        // untouched.
        if (!data.isGhoul() || untouchable(player)) {
            return false;
        }
        // Any crime ends the shadow time.
        leaveShadow(player, data);
        boolean masked = masked(player);
        CitizenEntity caller = null;
        double nearest = Double.MAX_VALUE;
        for (class_1309 near : player.method_37908().method_8390(
                class_1309.class, player.method_5829().method_1009(SIGHT, 10, SIGHT),
                e -> e != player && e != except && e.method_5805() && witness(e))) {
            if (!sees(near, player)) {
                continue;
            }
            if (near instanceof CitizenEntity citizen) {
                // A citizen already reporting this player is preferred, else the nearest.
                double distance = citizen.isReporting(player) ? -1 : citizen.method_5858(player);
                if (distance < nearest) {
                    nearest = distance;
                    caller = citizen;
                }
            } else {
                // Any other witness puts the heat on at once.
                data.addHeat(masked, weight);
                raised(player, weight, masked);
                return true;
            }
        }
        if (caller == null) {
            return false;
        }
        // The result only decides whether the player is alerted; the crime counts as seen either
        // way.
        if (caller.witness(player, weight, masked)) {
            player.method_17356(ModSounds.WITNESS, class_3419.field_15248, 0.9F, 1.0F);
            player.method_7353(class_2561.method_43471("message.bratavo.witness")
                    .method_27692(class_124.field_1054), true);
        }
        return true;
    }

    /** True for creative and spectator players, who are never caught. */
    public static boolean untouchable(@Nullable class_1297 entity) {
        if (entity instanceof class_3222 server) {
            // Server players are judged by their game mode; other players by their abilities.
            class_1934 mode = server.field_13974.method_14257();
            return mode == class_1934.field_9220
                    || mode == class_1934.field_9219;
        }
        return entity instanceof class_1657 player
                && (player.method_7337() || player.method_7325());
    }

    /** Tells the player how much heat a seen crime added and where the stars now stand; silent for weight 1 or less. */
    public static void raised(class_3222 player, int weight, boolean masked) {
        if (weight <= 1) {
            return;
        }
        GhoulData data = Kagune.data(player);
        int heat = masked ? data.getMaskHeat() : data.getHeat();
        player.method_7353(class_2561.method_43469(masked ? "message.bratavo.heat_mask"
                        : "message.bratavo.heat_face", weight, stars(heat))
                .method_27692(class_124.field_1061), true);
    }

    /** A living, looking-this-way witness near the player — whether a crime would be reported at all (see {@link #crime}). */
    public static boolean witnessed(class_3222 player, @Nullable class_1297 except) {
        if (untouchable(player)) {
            // Creative and spectator players are never witnessed, matching crime.
            return false;
        }
        for (class_1309 near : player.method_37908().method_8390(
                class_1309.class, player.method_5829().method_1009(SIGHT, 10, SIGHT),
                e -> e != player && e != except && e.method_5805() && witness(e))) {
            if (sees(near, player)) {
                return true;
            }
        }
        return false;
    }

    /** With a line of sight, roughly the eye cone: in front of the witness or standing on them. */
    public static boolean sees(class_1309 watcher, class_1297 target) {
        if (!watcher.method_6057(target)) {
            return false;
        }
        class_243 look = watcher.method_5828(1F);
        double dx = target.method_23317() - watcher.method_23317();
        double dz = target.method_23321() - watcher.method_23321();
        // This is the product of the two horizontal lengths, so the ratio below is the cosine of
        // the horizontal angle.
        double len = Math.sqrt(dx * dx + dz * dz)
                * Math.sqrt(look.field_1352 * look.field_1352 + look.field_1350 * look.field_1350);
        // A cosine over 0.5 means within 60° either side of the look direction. Sharing a column,
        // or looking straight up or down, counts as seen.
        return len < 1e-4 || (dx * look.field_1352 + dz * look.field_1350) / len > 0.5;
    }

    private static boolean witness(class_1309 entity) {
        return entity instanceof CitizenEntity
                || entity instanceof InvestigatorEntity
                || entity instanceof class_1657 player
                && !player.method_7325() && !Kagune.data(player).isGhoul();
    }
}
