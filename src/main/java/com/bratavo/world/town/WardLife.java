/*
 * Tops up life around players in one world: citizens, class_1451 and class_4466 mobs, night ghouls
 * and investigator pairs. A pass runs only on every 80th tick, only while a level flag allows it,
 * and skips players for which method_7325 holds. init registers the tick hook, and tick counts
 * what is already near each player and decides what is short. It then calls spawnCitizen, spawnAt
 * or spawnInvestigatorPair, and each of those asks street for a spot. street samples random points
 * 22 to 42 blocks out, keeps those on the Ward20 street grid and uses ground to find a floor;
 * every roll draws from the level's one shared random source.
 */
package com.bratavo.world.town;

import com.bratavo.entity.CitizenEntity;
import com.bratavo.entity.GhoulEntity;
import com.bratavo.entity.InvestigatorEntity;
import com.bratavo.registry.ModEntities;
import com.bratavo.world.district.District;

import net.fabricmc.fabric.api.event.lifecycle.v1.ServerTickEvents;
import net.minecraft.class_1299;
import net.minecraft.class_1308;
import net.minecraft.class_1309;
import net.minecraft.class_1451;
import net.minecraft.class_1928;
import net.minecraft.class_1937;
import net.minecraft.class_2338;
import net.minecraft.class_238;
import net.minecraft.class_2902;
import net.minecraft.class_3218;
import net.minecraft.class_3222;
import net.minecraft.class_3730;
import net.minecraft.class_4466;
import net.minecraft.class_5819;

import org.jetbrains.annotations.Nullable;

/**
 * Keeps ward streets alive around players: citizens, cats, bees, ghouls at
 * night and investigator patrols.
 */
public final class WardLife {
    /**
     * The pass runs only when the level's method_8510 value is a multiple of this, so a player is
     * served at most once per 80 of those steps.
     */
    private static final int EVERY = 80;
    /**
     * Horizontal radius for the citizen, cat and bee counts; the ghoul check uses 64 and the
     * patrol check uses 72.
     */
    private static final double NEAR = 48.0;

    private WardLife() {}

    public static void init() {
        ServerTickEvents.END_WORLD_TICK.register(level -> {
            // Both cheap checks come before any entity scan, so ticks off the interval cost only
            // this comparison.
            if (level.method_27983() != class_1937.field_25179 || level.method_8510() % EVERY != 0) return;
            if (!level.method_8450().method_8355(class_1928.field_19390)) return;
            for (class_3222 player : level.method_18456()) {
                if (!player.method_7325()) tick(level, player);
            }
        });
    }

    private static void tick(class_3218 level, class_3222 player) {
        class_2338 at = player.method_24515();
        // A player standing outside every district gets nothing. The district also decides the cat
        // and bee rules, the ghoul cap and the investigator ranks further down.
        if (District.fromBiome(level.method_23753(at)).isEmpty()) return;
        District district = District.fromBiome(level.method_23753(at)).get();
        class_5819 random = level.method_8409();
        boolean night = !level.method_8530();
        int folk = count(level, CitizenEntity.class, player, NEAR);
        // Citizen target: 3 at night, otherwise 4 when method_8419 holds, otherwise 6.
        int wanted = night ? 3 : level.method_8419() ? 4 : 6;
        if (folk < wanted) {
            // Only in WARD_20, and only when method_8532 modulo 24000 is at least 11000: one roll
            // in four marks the first new citizen as a secret ghoul.
            boolean duskPatron = district == District.WARD_20 && level.method_8532() % 24000 >= 11000
                    && random.method_43048(4) == 0;
            // A second citizen is possible only when the deficit exceeds 3. For example, with folk
            // 2 and wanted 6, 2 < 3, so 1 or 2 spawn; with folk 4, exactly 1 spawns.
            spawnCitizen(level, player, 1 + (folk < wanted - 3 ? random.method_43048(2) : 0),
                    duskPatron);
        }
        // WARD_20 only: with fewer than 5 nearby, a 1-in-3 roll places one at an alley spot,
        // falling back to any street spot.
        if (district == District.WARD_20 && count(level, class_1451.class, player, NEAR) < 5
                && random.method_43048(3) == 0) {
            class_2338 catSpot = alleyOrStreet(level, player);
            if (catSpot != null) spawnAt(level, catSpot, class_1299.field_16281, class_3730.field_16467, 1);
        }
        // WARD_20 by day only, when method_8419 does not hold, fewer than 3 are near and a 1-in-5
        // roll passes. It spawns one block above an alley-filtered spot and has no street
        // fallback.
        if (district == District.WARD_20 && !night && !level.method_8419()
                && count(level, class_4466.class, player, NEAR) < 3 && random.method_43048(5) == 0) {
            class_2338 gardenSpot = street(level, player, true);
            if (gardenSpot != null) {
                spawnAt(level, gardenSpot.method_10084(), class_1299.field_20346, class_3730.field_16467, 1);
            }
        }
        // Ghoul cap inside the 64-block box: 3 in WARD_13 and WARD_11, 2 elsewhere. Ghouls spawn
        // only at night and on a 1-in-3 roll.
        int hunters = district == District.WARD_13 || district == District.WARD_11 ? 3 : 2;
        if (night && count(level, GhoulEntity.class, player, 64.0) < hunters && random.method_43048(3) == 0) {
            class_2338 prowlSpot = alleyOrStreet(level, player);
            if (prowlSpot != null) spawnAt(level, prowlSpot, ModEntities.GHOUL, class_3730.field_16459, 1);
        }
        // Patrol odds are 1 in 3 in WARD_1 or at night, otherwise 1 in 4. A new pair needs zero
        // counted investigators within 72 blocks, so pairs do not pile up.
        int odds = district == District.WARD_1 || night ? 3 : 4;
        if (countStreetInvestigators(level, player, 72.0) == 0 && random.method_43048(odds) == 0)
            spawnInvestigatorPair(level, player, district);
    }

    private static int count(class_3218 level, Class<? extends class_1308> kind, class_3222 player,
                             double radius) {
        // The box reaches radius blocks sideways and 24 up and down from the player's block. Only
        // entities passing method_5805 are counted.
        return level.method_8390(kind, new class_238(player.method_24515()).method_1009(radius, 24, radius),
                class_1309::method_5805).size();
    }

    /**
     * Like count, but with an 18-block vertical reach. Investigators for which method_18410 holds
     * are left out, so they never block a new patrol.
     */
    private static int countStreetInvestigators(class_3218 level, class_3222 player,
                                                 double radius) {
        return level.method_8390(InvestigatorEntity.class,
                new class_238(player.method_24515()).method_1009(radius, 18, radius),
                i -> i.method_5805() && !i.method_18410()).size();
    }

    /**
     * Both members share one street spot and one random yaw, and stand on opposite sides of the
     * spot along that yaw.
     */
    private static void spawnInvestigatorPair(class_3218 level, class_3222 player,
                                              District district) {
        class_2338 spot = street(level, player);
        if (spot == null) return;
        class_5819 random = level.method_8409();
        float yaw = random.method_43057() * 360.0F;
        double rad = Math.toRadians(yaw);
        // Offset of length 1.4; each member takes half of it in opposite directions, so they stand
        // 1.4 apart. At yaw 0, sideX is 1.4 and sideZ is 0, giving x offsets of -0.7 and +0.7.
        double sideX = Math.cos(rad) * 1.4;
        double sideZ = Math.sin(rad) * 1.4;
        // The switch expression has no default, so it compiles only while it names every District
        // constant; a new district needs a case here.
        InvestigatorEntity.Rank leadRank = switch (district) {
            case WARD_1, WARD_13, WARD_11 -> random.method_43048(3) == 0
                    ? InvestigatorEntity.Rank.FIRST_CLASS
                    : InvestigatorEntity.Rank.RANK_1;
            case WARD_20 -> random.method_43048(5) == 0
                    ? InvestigatorEntity.Rank.RANK_1
                    : InvestigatorEntity.Rank.RANK_2;
        };
        InvestigatorEntity.Rank juniorRank = district == District.WARD_20
                ? InvestigatorEntity.Rank.RANK_3
                : InvestigatorEntity.Rank.RANK_2;
        for (int i = 0; i < 2; i++) {
            InvestigatorEntity investigator = ModEntities.INVESTIGATOR.method_5883(level);
            // A null here stops the loop, so if the lead was already added it stays alone.
            if (investigator == null) return;
            double x = spot.method_10263() + 0.5 + (i == 0 ? -sideX * 0.5 : sideX * 0.5);
            double z = spot.method_10260() + 0.5 + (i == 0 ? -sideZ * 0.5 : sideZ * 0.5);
            investigator.method_5808(x, spot.method_10264(), z, yaw, 0.0F);
            investigator.method_5847(yaw);
            investigator.method_5636(yaw);
            // A member failing method_17892 is discarded and skipped, so a patrol can end up as a
            // single investigator.
            if (!level.method_17892(investigator)) {
                investigator.method_31472();
                continue;
            }
            investigator.method_5943(level, level.method_8404(spot),
                    class_3730.field_16467, null);
            investigator.setRank(i == 0 ? leadRank : juniorRank);
            // Bureau is set for every district except WARD_1.
            investigator.setBureau(district != District.WARD_1);
            investigator.method_5780("bratavo.district_ranked");
            investigator.method_5780("bratavo.street_pair");
            level.method_8649(investigator);
        }
    }

    private static <T extends class_1308> void spawn(class_3218 level, class_3222 player,
                                              class_1299<T> type, class_3730 reason,
                                              int many) {
        class_2338 spot = street(level, player);
        if (spot != null) spawnAt(level, spot, type, reason, many);
    }

    /**
     * The first citizen stands on the block centre, and the others shift by -1, 0 or +1 on x and z
     * independently. Only index 0 can be the secret ghoul, so if it fails method_17892, no citizen
     * in the batch is marked.
     */
    private static void spawnCitizen(class_3218 level, class_3222 player, int many,
                                     boolean secretPatron) {
        class_2338 spot = street(level, player);
        if (spot == null) return;
        for (int i = 0; i < many; i++) {
            CitizenEntity citizen = ModEntities.CITIZEN.method_5883(level);
            if (citizen == null) return;
            double x = spot.method_10263() + 0.5 + (i == 0 ? 0 : level.method_8409().method_43048(3) - 1);
            double z = spot.method_10260() + 0.5 + (i == 0 ? 0 : level.method_8409().method_43048(3) - 1);
            citizen.method_5808(x, spot.method_10264(), z, level.method_8409().method_43057() * 360, 0);
            if (!level.method_17892(citizen)) { citizen.method_31472(); continue; }
            citizen.method_5943(level, level.method_8404(spot),
                    class_3730.field_16467, null);
            if (secretPatron && i == 0) citizen.setSecretGhoul(true);
            level.method_8649(citizen);
        }
    }

    /**
     * Same placement pattern as spawnCitizen, for any mob type with the caller's spawn reason.
     */
    private static <T extends class_1308> void spawnAt(class_3218 level, class_2338 spot,
                                                class_1299<T> type, class_3730 reason,
                                                int many) {
        for (int i = 0; i < many; i++) {
            T mob = type.method_5883(level);
            if (mob == null) return;
            double x = spot.method_10263() + 0.5 + (i == 0 ? 0 : level.method_8409().method_43048(3) - 1);
            double z = spot.method_10260() + 0.5 + (i == 0 ? 0 : level.method_8409().method_43048(3) - 1);
            mob.method_5808(x, spot.method_10264(), z, level.method_8409().method_43057() * 360, 0);
            if (!level.method_17892(mob)) { mob.method_31472(); continue; }
            mob.method_5943(level, level.method_8404(spot), reason, null);
            level.method_8649(mob);
        }
    }

    @Nullable
    private static class_2338 alleyOrStreet(class_3218 level, class_3222 player) {
        class_2338 alley = street(level, player, true);
        return alley != null ? alley : street(level, player, false);
    }

    @Nullable
    private static class_2338 street(class_3218 level, class_3222 player) {
        return street(level, player, false);
    }

    @Nullable
    private static class_2338 street(class_3218 level, class_3222 player, boolean preferAlley) {
        class_5819 random = level.method_8409();
        // Each try is independent: any failed check moves on to the next sample, and null comes
        // back once the tries run out.
        for (int tries = 0; tries < (preferAlley ? 18 : 12); tries++) {
            double angle = random.method_43058() * Math.PI * 2.0;
            double distance = 22 + random.method_43058() * 20;
            int x = (int) Math.floor(player.method_23317() + Math.cos(angle) * distance);
            int z = (int) Math.floor(player.method_23321() + Math.sin(angle) * distance);
            // Maps world coordinates into the 192-block sector grid, whose town origin sits at
            // +30, then shifts by 21 into Ward20's local frame. For example, x = 30 gives lx 21,
            // and x = 0 gives lx -9.
            int lx = Math.floorMod(x, 192) - 30 + 21;
            int lz = Math.floorMod(z, 192) - 30 + 21;
            if (!Ward20.onStreet(lx, lz)) continue;
            // In alley mode, a sample must lie in a row Ward20.alley accepts, or have lz of at
            // least 157.
            if (preferAlley && !Ward20.alley(lz) && lz < 157) continue;
            int y = ground(level, x, z,
                    level.method_8624(class_2902.class_2903.field_13203, x, z));
            if (y == Integer.MIN_VALUE) continue;
            class_2338 pos = new class_2338(x, y, z);
            // Spots more than 10 blocks above or below the player are dropped.
            if (Math.abs(y - player.method_23318()) > 10) continue;
            if (!level.method_8316(pos.method_10074()).method_15769()
                    || !level.method_8320(pos.method_10074()).method_51367()) continue;
            // Rejects points outside any district, or where method_18459 returns non-null for an
            // 18-block reach.
            if (District.fromBiome(level.method_23753(pos)).isEmpty()
                    || level.method_18459(x + 0.5, y, z + 0.5, 18, false) != null) continue;
            if (level.method_8477(pos)) return pos;
        }
        return null;
    }

    /**
     * Scans down from top for at most 32 blocks, never reaching method_31607. An open block is one
     * whose shape passes method_1110 and whose fluid passes method_15769. A floor is an open block
     * with an open shape above it and a block below that passes method_51367, and later floors
     * overwrite earlier ones. Once a floor is known, four non-open blocks in a row end the scan.
     * Example: top 80, open down to 70, then 69..66 solid: found is 70 and the scan returns at y
     * 66. Integer.MIN_VALUE means no floor was found.
     */
    private static int ground(class_3218 level, int x, int z, int top) {
        class_2338.class_2339 at = new class_2338.class_2339();
        int found = Integer.MIN_VALUE;
        int solidRun = 0;
        for (int y = top; y > top - 32 && y > level.method_31607(); y--) {
            at.method_10103(x, y, z);
            boolean open = level.method_8320(at).method_26220(level, at).method_1110()
                    && level.method_8316(at).method_15769();
            if (open) {
                solidRun = 0;
                at.method_10103(x, y + 1, z);
                boolean head = level.method_8320(at).method_26220(level, at).method_1110();
                at.method_10103(x, y - 1, z);
                if (head && level.method_8320(at).method_51367()) found = y;
            } else if (++solidRun >= 4 && found != Integer.MIN_VALUE) {
                return found;
            }
        }
        return found;
    }
}
