package com.bratavo.world.district;

import com.bratavo.entity.CitizenEntity;
import com.bratavo.entity.GhoulEntity;
import com.bratavo.entity.InvestigatorEntity;

import net.minecraft.class_1299;
import net.minecraft.class_1308;
import net.minecraft.class_1309;
import net.minecraft.class_1588;
import net.minecraft.class_2338;
import net.minecraft.class_238;
import net.minecraft.class_3730;
import net.minecraft.class_5425;
import net.minecraft.class_5819;

/**
 * Spawn predicates for the mod's mobs.
 *
 * <p>Natural spawns only happen inside a ward, and only while few living mobs of the same
 * kind are nearby. Deliberately placed mobs are always allowed. Nothing here spawns
 * anything; these are checks only.</p>
 */
public final class WardSpawns {
    private WardSpawns() {}

    /** @return whether {@code pos} stands in a district biome. */
    public static boolean inWard(class_5425 level, class_2338 pos) {
        return District.fromBiome(level.method_23753(pos)).isPresent();
    }

    /** Living ghouls within {@link #GHOUL_RADIUS} at which natural ghoul spawns stop. */
    public static final int GHOUL_CAP = 2;
    public static final double GHOUL_RADIUS = 48.0D;

    /** Decides whether a ghoul may spawn at {@code pos}. */
    public static boolean ghoul(class_1299<GhoulEntity> type, class_5425 level,
                                class_3730 reason, class_2338 pos, class_5819 random) {
        // The inherited check comes first, so even deliberate spawns must pass it.
        if (!class_1588.method_20680(type, level, reason, pos, random)) {
            return false;
        }
        // These reasons skip both the ward test and the crowd cap.
        if (placedBySomebody(reason)) {
            return true;
        }
        // Only a district biome counts here; positions that Districts.at resolves to WARD_20 only
        // by coordinates still get no natural spawns.
        return inWard(level, pos)
                && fewer(level, GhoulEntity.class, pos, GHOUL_RADIUS, GHOUL_CAP);
    }

    /** Living citizens within {@link #CITIZEN_RADIUS} at which natural citizen spawns stop. */
    public static final int CITIZEN_CAP = 6;
    public static final double CITIZEN_RADIUS = 32.0D;

    /** Decides whether a civilian may spawn at {@code pos}. */
    public static boolean citizen(class_1299<CitizenEntity> type, class_5425 level,
                                  class_3730 reason, class_2338 pos, class_5819 random) {
        // Citizens and investigators use this base check instead of the one ghouls use.
        if (!class_1308.method_20636(type, level, reason, pos, random)) {
            return false;
        }
        if (placedBySomebody(reason)) {
            return true;
        }
        return inWard(level, pos)
                && fewer(level, CitizenEntity.class, pos, CITIZEN_RADIUS, CITIZEN_CAP);
    }

    /**
     * Living Ghoul Investigators within {@link #INVESTIGATOR_RADIUS} at which natural
     * investigator spawns stop.
     */
    public static final int INVESTIGATOR_CAP = 2;
    public static final double INVESTIGATOR_RADIUS = 64.0D;

    /** Decides whether a Ghoul Investigator may spawn at {@code pos}. */
    public static boolean investigator(class_1299<InvestigatorEntity> type, class_5425 level,
                                       class_3730 reason, class_2338 pos, class_5819 random) {
        if (!class_1308.method_20636(type, level, reason, pos, random)) {
            return false;
        }
        if (placedBySomebody(reason)) {
            return true;
        }
        return inWard(level, pos)
                && fewer(level, InvestigatorEntity.class, pos, INVESTIGATOR_RADIUS, INVESTIGATOR_CAP);
    }

    /** A deliberate act by somebody, so the ward has no vote. */
    private static boolean placedBySomebody(class_3730 reason) {
        // Any reason not listed counts as natural and must pass the ward and crowd tests.
        return reason == class_3730.field_16465
                || reason == class_3730.field_16462
                || reason == class_3730.field_16469
                || reason == class_3730.field_16467
                || reason == class_3730.field_16474
                || reason == class_3730.field_16471;
    }

    /** Counts only living mobs of the kind within the box. */
    private static boolean fewer(class_5425 level, Class<? extends class_1308> kind,
                                 class_2338 pos, double radius, int cap) {
        // Strictly less than the cap: with GHOUL_CAP 2, a ghoul may spawn beside zero or one
        // living ghoul but not two. The height of the search is the fixed 24, not the radius.
        return level.method_8390(kind, new class_238(pos).method_1009(radius, 24.0D, radius),
                class_1309::method_5805).size() < cap;
    }
}
