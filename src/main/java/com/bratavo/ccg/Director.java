/*
 * Decides when and how strongly CCG investigator squads spawn against wanted ghoul players and
 * reported NPC ghouls. tick runs per player and cancels the call when the player is creative,
 * unknown, at zero stars or outside the wards. Otherwise it either releases a pending squad once
 * its arrival tick has passed or, after the cooldown, books a new squad sized by stars and
 * district. Two static maps keyed by UUID are shared by players and NPC culprits: NEXT holds
 * cooldowns, and PENDING holds booked ranks, which are mirrored into the player's data through
 * setSquad. send places each investigator near its target.
 */
package com.bratavo.ccg;

import com.bratavo.entity.InvestigatorEntity;
import com.bratavo.ghoul.GhoulData;
import com.bratavo.ghoul.GhoulRating;
import com.bratavo.ghoul.KaguneBearer;
import com.bratavo.ghoul.KaguneTraits;
import com.bratavo.registry.ModEntities;
import com.bratavo.util.Tasks;
import com.bratavo.world.district.District;
import com.bratavo.world.district.Districts;
import com.bratavo.world.district.WardSpawns;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import net.minecraft.class_124;
import net.minecraft.class_1309;
import net.minecraft.class_2338;
import net.minecraft.class_2561;
import net.minecraft.class_2902;
import net.minecraft.class_3218;
import net.minecraft.class_3222;
import net.minecraft.class_3532;
import net.minecraft.class_3730;
import net.minecraft.class_5819;

/**
 * Dispatches CCG squads against known ghouls inside the wards. Squad size,
 * ranks and call frequency grow with the wanted stars, the ghoul's rating and
 * the district.
 */
public final class Director {
    /** Earliest tick of the next call, per player or reported NPC. */
    private static final Map<UUID, Long> NEXT = new HashMap<>();
    /** Squads already called but not yet arrived. */
    private static final Map<UUID, List<InvestigatorEntity.Rank>> PENDING = new HashMap<>();

    /** Response time, in ticks. */
    public static final int ETA = 400;
    /** Response time within Ward 1, in ticks. */
    public static final int ETA_WARD_1 = 200;

    private Director() {}

    public static void tick(class_3222 player, GhoulData data) {
        class_3218 world = player.method_51469();
        long now = world.method_8510();
        UUID id = player.method_5667();
        if (player.method_7337()
                || !Wanted.known(player)
        ) {
            // This is a silent cancel: a pending squad is dropped and the player's squad data
            // cleared, but NEXT is untouched, so the cooldown keeps running.
            cancel(player, data, false);
            return;
        }

        int stars = Wanted.stars(Wanted.heat(player, data));

        if (stars <= 0) {
            cancel(player, data, false);
            return;
        }
        // Outside the wards the call is dropped.
        if (!WardSpawns.inWard(world, player.method_24515())) {
            // Leaving the wards cancels as well, and the loss message appears only if a squad was
            // actually pending.
            cancel(player, data, true);
            return;
        }

        District district = Districts.at(world, player.method_24515());

        List<InvestigatorEntity.Rank> pending = PENDING.get(id);
        if (pending != null) {
            // While a squad is pending, tick returns here on every call, so no second squad is
            // booked before this one lands. On arrival each rank is sent, and one that can't be
            // placed is lost. The announced lead is the highest rank actually placed, not
            // necessarily squad.get(0).
            if (now >= data.getSquadAt()) {
                PENDING.remove(id);
                data.setSquad(0, -1, 0);
                InvestigatorEntity.Rank lead = null;
                for (InvestigatorEntity.Rank rank : pending) {
                    if (send(world, player, rank)) {
                        lead = lead == null || rank.ordinal() > lead.ordinal() ? rank : lead;
                    }
                }
                if (lead != null) {
                    player.method_7353(class_2561.method_43469("message.bratavo.ccg_arrives_led", lead.displayName())
                            .method_27692(class_124.field_1061), true);
                }
            }
            return;
        }
        // A missing entry defaults to 0, so a player's first call isn't delayed.
        if (now < NEXT.getOrDefault(id, 0L)) {
            return;
        }

        GhoulRating rating = data.getRating();
        int wanted = squadSize(stars, district);
        int present = world.method_8390(InvestigatorEntity.class,
                player.method_5829().method_1009(56, 24, 56), class_1309::method_5805).size();
        // Living investigators within 56 blocks horizontally and 24 vertically already count
        // toward the squad. If enough are present, nothing is booked and NEXT is left alone, so
        // the check repeats on the next tick.
        if (present >= wanted) {
            return;
        }

        List<InvestigatorEntity.Rank> squad = new ArrayList<>();
        // Only the shortfall is booked, and its first entry leads. For example, at three stars in
        // Ward 1 squadSize is 3, so with one investigator present two ranks are drawn.
        for (int i = present; i < wanted; i++) {
            squad.add(rankForDistrict(district, stars, rating, i == present, world.method_8409()));
        }
        int eta = district == District.WARD_1 ? ETA_WARD_1 : ETA;
        PENDING.put(id, squad);
        // The cooldown starts after arrival. At three stars outside Ward 1, arrival is booked at
        // now + 400 and the next call at now + 400 + 1500.
        NEXT.put(id, now + eta + interval(stars, district));
        data.setSquad(now + eta, squad.get(0).ordinal(), squad.size());
        // The ETA is shown in seconds at 20 ticks each, so 400 ticks shows as 20.
        player.method_7353(class_2561.method_43469("message.bratavo.ccg_dispatched", squad.size(),
                squad.get(0).displayName(), eta / 20).method_27692(class_124.field_1065), true);
    }

    private static void cancel(class_3222 player, GhoulData data, boolean identified) {
        // Only a pending squad is cleared; with none pending, cancel changes nothing and sends no
        // message.
        if (PENDING.remove(player.method_5667()) != null) {
            data.setSquad(0, -1, 0);
            if (identified) {
                player.method_7353(class_2561.method_43471("message.bratavo.ccg_lost").method_27692(class_124.field_1080), true);
            }
        }
    }

    /**
     * Drops only the pending squad; the cooldown in NEXT and the squad values stored in the
     * player's data stay as they are.
     */
    public static void forget(class_3222 player) {
        PENDING.remove(player.method_5667());
    }

    /**
     * Reports an NPC ghoul: after the response time, idle investigators nearby take
     * it on and up to two more are sent. At most once a minute per culprit. Returns
     * false if the culprit can't be reported right now.
     */
    public static boolean reportNpc(class_1309 culprit) {
        if (!(culprit.method_37908() instanceof class_3218 world)
                || !culprit.method_5805() || !(culprit instanceof KaguneBearer bearer)) {
            return false;
        }
        long now = world.method_8510();
        UUID id = culprit.method_5667();
        // NPC entries default to Long.MIN_VALUE, so a first report always passes, and each
        // accepted report blocks further ones for 1200 ticks.
        if (now < NEXT.getOrDefault(id, Long.MIN_VALUE)) {
            return false;
        }
        long next = now + 1200;
        NEXT.put(id, next);
        Tasks.later(world, ETA, () -> {
            // The culprit may have died, been removed or changed world during the ETA; in that
            // case nothing happens.
            if (culprit.method_5805() && !culprit.method_31481() && culprit.method_37908() == world) {
                List<InvestigatorEntity> nearby = world.method_8390(InvestigatorEntity.class,
                        culprit.method_5829().method_1009(40, 16, 40), class_1309::method_5805);
                // Investigators already targeting the culprit are counted first, then idle ones
                // that can see it are set on it until two are assigned.
                int assigned = 0;
                for (InvestigatorEntity investigator : nearby) {
                    if (investigator.method_5968() == culprit) {
                        assigned++;
                    }
                }
                for (InvestigatorEntity investigator : nearby) {
                    if (assigned >= 2) {
                        break;
                    }
                    if (investigator.method_5968() == null && investigator.method_6057(culprit)) {
                        investigator.method_5980(culprit);
                        assigned++;
                    }
                }
                District district = Districts.at(world, culprit.method_24515());
                GhoulRating rating = GhoulRating.forLevel(bearer.kaguneLevel());
                // Spawns only top up to two assigned, and only while fewer than four investigators
                // are nearby. One assigned with three nearby adds min(1, 1) = 1, and four or more
                // nearby add none. Spawned investigators are ranked as if at one star, with the
                // first one leading.
                int additions = Math.min(2 - assigned, Math.max(0, 4 - nearby.size()));
                for (int i = 0; i < additions; i++) {
                    send(world, culprit, rankForDistrict(district, 1, rating, i == 0, world.method_8409()));
                }
            }
        });
        // The two-argument remove clears the entry only if it still holds this report's time.
        Tasks.later(world, 1200, () -> NEXT.remove(id, next));
        return true;
    }

    /** Responders answering the call, by wanted stars: 1 → 1, 2-4 → 2, 5 → 3. */
    public static int squad(int stars) {
        return stars <= 1 ? 1 : stars >= 5 ? 3 : 2;
    }

    /** The squad size for {@code stars} in {@code district}: one more in Ward 1 at three stars or more. */
    public static int squadSize(int stars, District district) {
        return squad(stars) + (district == District.WARD_1 && stars >= 3 ? 1 : 0);
    }

    /** Ticks between calls: 2400 less 300 per star, at least 600; a quarter shorter in Ward 1, at least 480. */
    public static long interval(int stars, District district) {
        // Each star takes 300 off 2400. Five stars give 900 ticks (675 in Ward 1), and one star
        // gives 2100 (1575 in Ward 1).
        long base = Math.max(600, 2400 - stars * 300L);
        return district == District.WARD_1 ? Math.max(480, base * 3 / 4) : base;
    }

    /**
     * The rank sent: the lead gets the top rank for the stars and rating, the
     * others a lower one, with a one-in-five chance of one rank more.
     */
    public static InvestigatorEntity.Rank rank(int stars, GhoulRating rating, boolean leads, class_5819 random) {
        return rank(stars, rating, leads, 0, random);
    }

    private static InvestigatorEntity.Rank rank(int stars, GhoulRating rating, boolean leads, int wardBump,
                                                class_5819 random) {
        InvestigatorEntity.Rank[] ranks = InvestigatorEntity.Rank.values();
        int lead = leadOrdinal(stars, rating, wardBump);
        if (leads) {
            return ranks[lead];
        }
        // A draw of 0 from five values, a one-in-five chance, adds a rank to a member, but never
        // past the lead's rank.
        return ranks[Math.min(lead, memberOrdinal(stars, rating, wardBump) + (random.method_43048(5) == 0 ? 1 : 0))];
    }

    /** The lead's rank: one below the rating's par, raised at three, four and five stars and by the ward. */
    private static int leadOrdinal(int stars, GhoulRating rating, int wardBump) {
        int par = KaguneTraits.par(rating);
        int bump = (stars >= 3 ? 1 : 0) + (stars >= 4 ? 1 : 0) + (stars >= 5 ? 1 : 0);
        // The result is clamped to the valid ordinals. For example, par 3 at four stars in Ward 13
        // gives 3 - 1 + 2 + 1 = 5 before the clamp.
        return class_3532.method_15340(par - 1 + bump + wardBump, 0, InvestigatorEntity.Rank.values().length - 1);
    }

    /** The members' rank: two below par, raised at three and five stars, never above the lead. */
    private static int memberOrdinal(int stars, GhoulRating rating, int wardBump) {
        int par = KaguneTraits.par(rating);
        int bump = (stars >= 3 ? 1 : 0) + (stars >= 5 ? 1 : 0);
        // The ward bump only raises the cap here, not the members' own rank. For example, par 3 at
        // five stars gives 3 - 2 + 2 = 3 under a lead of 5 before clamping.
        return class_3532.method_15340(par - 2 + bump, 0, leadOrdinal(stars, rating, wardBump));
    }

    /** Wards 1, 11 and 13 send leads one rank higher. */
    private static int wardBump(District district) {
        // The switch has no default, so every District constant must be listed here.
        return switch (district) {
            case WARD_1, WARD_13, WARD_11 -> 1;
            case WARD_20 -> 0;
        };
    }

    public static InvestigatorEntity.Rank leadRank(int stars, GhoulRating rating, District district) {
        return InvestigatorEntity.Rank.values()[leadOrdinal(stars, rating, wardBump(district))];
    }

    public static InvestigatorEntity.Rank rankForDistrict(District district, int stars, GhoulRating rating,
                                                          boolean leads, class_5819 random) {
        return rank(stars, rating, leads, wardBump(district), random);
    }

    private static boolean send(class_3218 world, class_1309 player, InvestigatorEntity.Rank rank) {
        class_5819 random = world.method_8409();
        // Up to eight random spots 18 to 27 blocks from the target are tried. If all of them fail,
        // this rank is dropped and false is returned.
        for (int attempt = 0; attempt < 8; attempt++) {
            float angle = random.method_43057() * (float)Math.PI * 2;
            double distance = 18 + random.method_43058() * 9;
            int x = class_3532.method_15357(player.method_23317() + class_3532.method_15362(angle) * distance);
            int z = class_3532.method_15357(player.method_23321() + class_3532.method_15374(angle) * distance);
            // A response lands on loaded ground.
            if (!world.method_22340(new class_2338(x, 0, z))) {
                continue;
            }
            int y = world.method_8624(class_2902.class_2903.field_13203, x, z);
            class_2338 pos = new class_2338(x, y, z);
            // A spot is rejected if the column's top surface is more than 12 blocks above or below
            // the target, if the block beneath isn't solid, or if the investigator's box there
            // isn't free.
            if (Math.abs(y - player.method_23318()) > 12
                    || !world.method_8320(pos.method_10074()).method_51367()
                    || !world.method_18026(ModEntities.INVESTIGATOR.method_58629(x + 0.5, y, z + 0.5))) {
                continue;
            }
            InvestigatorEntity investigator = ModEntities.INVESTIGATOR.method_5883(world);
            if (investigator == null) {
                return false;
            }
            investigator.method_5808(x + 0.5, y, z + 0.5, random.method_43057() * 360, 0);
            investigator.method_5943(world, world.method_8404(pos), class_3730.field_16467, null);
            investigator.setRank(rank);
            // Operator precedence makes this RANK_3, or RANK_2 on a coin flip; other ranks are
            // never bureau.
            investigator.setBureau(rank == InvestigatorEntity.Rank.RANK_3
                    || rank == InvestigatorEntity.Rank.RANK_2 && random.method_43056());
            investigator.method_5780("bratavo.district_ranked");
            // The new investigator targets the given entity at once: the player when called from
            // tick, the culprit when called from reportNpc.
            investigator.method_5980(player);
            world.method_8649(investigator);
            return true;
        }
        return false;
    }
}
