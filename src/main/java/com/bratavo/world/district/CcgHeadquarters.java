/*
 * Runs the server-side behaviour of counter-ghoul headquarters and of the investigators around
 * them. init registers four hooks: a server tick that acts once a second, entity use, block use
 * and investigator death. Each second, for every living player, the tick keeps the nearest site's
 * ward chief in place and raises a lockdown on ghoul intruders. It then pools nearby investigators
 * onto a shared target and sends the rest into office, range, sparring, lunch or stair routines.
 * Wanted posters, alarm times per intruder, chief defeat times and recently spoken lines live in
 * static maps shared by every world of the server. Reading a dossier block, or a ghoul player
 * using an idle analyst, sends the player a reconnaissance board built from ghoul players, filed
 * posters, the nearest ghoul mob and fixed canon cards.
 */
package com.bratavo.world.district;

import com.bratavo.BrataVo;
import com.bratavo.ccg.CcgCareer;
import com.bratavo.ccg.Wanted;
import com.bratavo.entity.Anim;
import com.bratavo.entity.GhoulEntity;
import com.bratavo.entity.InvestigatorEntity;
import com.bratavo.entity.QBulletEntity;
import com.bratavo.ghoul.GhoulData;
import com.bratavo.ghoul.Kagune;
import com.bratavo.ghoul.KaguneBearer;
import com.bratavo.item.GunFx;
import com.bratavo.item.MaskItem;
import com.bratavo.item.QPistolItem;
import com.bratavo.network.WantedBoardPayload;
import com.bratavo.registry.ModBlocks;
import com.bratavo.registry.ModEntities;
import com.bratavo.registry.ModItems;
import com.bratavo.registry.ModSounds;
import com.bratavo.util.Tr;
import com.bratavo.world.town.DistrictBuildings;
import com.mojang.datafixers.util.Pair;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

import net.fabricmc.fabric.api.entity.event.v1.ServerLivingEntityEvents;
import net.fabricmc.fabric.api.event.lifecycle.v1.ServerTickEvents;
import net.fabricmc.fabric.api.event.player.UseBlockCallback;
import net.fabricmc.fabric.api.event.player.UseEntityCallback;
import net.fabricmc.fabric.api.networking.v1.ServerPlayNetworking;
import net.minecraft.class_124;
import net.minecraft.class_1268;
import net.minecraft.class_1269;
import net.minecraft.class_1293;
import net.minecraft.class_1294;
import net.minecraft.class_1297;
import net.minecraft.class_1304;
import net.minecraft.class_1309;
import net.minecraft.class_1657;
import net.minecraft.class_1792;
import net.minecraft.class_1799;
import net.minecraft.class_1937;
import net.minecraft.class_2246;
import net.minecraft.class_2248;
import net.minecraft.class_2338;
import net.minecraft.class_2350;
import net.minecraft.class_2378;
import net.minecraft.class_238;
import net.minecraft.class_2561;
import net.minecraft.class_2680;
import net.minecraft.class_3195;
import net.minecraft.class_3218;
import net.minecraft.class_3222;
import net.minecraft.class_3417;
import net.minecraft.class_3419;
import net.minecraft.class_3730;
import net.minecraft.class_3965;
import net.minecraft.class_3966;
import net.minecraft.class_5134;
import net.minecraft.class_5321;
import net.minecraft.class_6880;
import net.minecraft.class_6885;
import net.minecraft.class_7923;
import net.minecraft.class_7924;
import net.minecraft.server.MinecraftServer;

import org.jetbrains.annotations.Nullable;

/**
 * COUNTER-GHOUL INVESTIGATION • lightweight headquarters behavior.
 */
public final class CcgHeadquarters {

    /**
     * Entity tags that mark staff roles. Several checks below compare against the same text
     * written out in full, so a changed value must also be changed in those places.
     */
    public static final String WARD_CHIEF_TAG = "bratavo.ward_chief";
    public static final String CCG_RECEPTION_TAG = "bratavo.ccg_reception";
    public static final String CCG_ARMORER_TAG = "bratavo.ccg_armorer";
    public static final String CCG_ANALYST_TAG = "bratavo.ccg_analyst";
    public static final String CCG_RANGE_TAG = "bratavo.ccg_range_shooter";
    public static final String CCG_PRISONER_TAG = "bratavo.ccg_prisoner";
    public static final String CCG_BOARD_TAG = "bratavo.ccg_board_watcher";
    public static final String CCG_DESK_TAG = "bratavo.ccg_desk_worker";
    public static final String CCG_LUNCH_TAG = "bratavo.ccg_lunch_diner";
    public static final String CCG_DUTY_TAG = "bratavo.ccg_duty_roster";
    /**
     * Added while an officer stands at its range station during a range shift, and removed
     * whenever it is elsewhere or on another shift.
     */
    public static final String CCG_ACTIVE_RANGE_TAG = "bratavo.ccg_active_range";
    public static final String STREET_PAIR_TAG = "bratavo.street_pair";
    /**
     * Number of ticks a site waits after its chief's death before a new chief is spawned.
     * ensureWardChief compares world time against the stored defeat tick.
     */
    public static final long CHIEF_RESPAWN = 24000L;

    // -- Wanted posters & radio alerts ---------------------------------------

    public record WantedPoster(String subject, String rating, boolean masked, class_2338 lastSeen, long filedTick) {}

    /**
     * Last alarm tick for each intruder UUID. It limits the sounds, effect and message of
     * triggerBuildingLockdown to one set per 100 ticks per player.
     */
    private static final Map<UUID, Long> LAST_ALARM_TICK = new ConcurrentHashMap<>();
    /**
     * World tick of each chief's death, keyed by the packed position of its home, or of where it
     * died when it had no home. ensureWardChief reads it with the packed chief position, so the
     * two positions must match for the cooldown to apply.
     */
    private static final Map<Long, Long> CHIEF_DEFEATED_AT = new ConcurrentHashMap<>(); // BlockPos key as long

    /** Forgets every alarm and chief's fall tick; they count world ticks, which start over in another world. */
    public static void clear() {
        // Posters and the times of spoken lines are left in place by this call.
        LAST_ALARM_TICK.clear();
        CHIEF_DEFEATED_AT.clear();
    }
    
    /**
     * Holds the newest poster first, at most eight entries, one per subject. Copy-on-write, so a
     * reader iterating it never sees a change made during the iteration.
     */
    private static final List<WantedPoster> ACTIVE_POSTERS = new CopyOnWriteArrayList<>(); // Shared read/write

    /**
     * Files or refreshes a poster for a crime at scenePos. Unless the same subject was filed in
     * the last 6000 ticks, it also radios players in this level within 180 blocks. A player
     * culprit gains 20 heat on the face or mask track and lends the poster its rating; a ghoul mob
     * is rated A; any other culprit keeps rating B~A.
     */
    public static void fileWantedPoster(class_3218 level, class_2338 scenePos, @Nullable class_1309 culprit, String fallbackDesc, boolean masked) {
        // A null or blank description falls back to a translated default subject.
        String subject = fallbackDesc != null && !fallbackDesc.isBlank() ? fallbackDesc : Tr.t("text.bratavo.citizen_entity.1");
        String rating = "B~A";
        if (culprit instanceof class_3222 sp) {
            GhoulData gd = Kagune.data(sp);
            gd.addHeat(masked, 20);
            Wanted.leaveShadow(sp, gd);
            Wanted.raised(sp, 20, masked);
            rating = gd.getRating().label();
            // A masked player is posted under their kind's codename, so the face stays unknown.
            // Unmasked, the player's own name is used.
            subject = masked ? Tr.t("text.bratavo.ccg_headquarters.1") + class_2561.method_43471("ccg.bratavo.codename." + gd.getKind().id()).getString() + "»)" : sp.method_5477().getString();
        } else if (culprit instanceof GhoulEntity ge) {
            subject = ge.method_5476().getString();
            rating = "A";
        }

        String finalSubject = subject;
        // Checked before the old entry is removed, because removal would drop the filedTick that
        // the repeat window needs. Example: filed at 10000, a second filing at 15000 is a repeat
        // (5000 < 6000), but one at 16000 is not.
        boolean repeat = ACTIVE_POSTERS.stream().anyMatch(wp -> wp.subject().equals(finalSubject) && level.method_8510() - wp.filedTick() < 6000L);
        // Keeps one poster per subject, so a repeat still moves that subject to the front with a
        // fresh tick.
        ACTIVE_POSTERS.removeIf(wp -> wp.subject().equals(finalSubject));
        // Stores an immutable copy of the scene position; any entries past the eighth are then cut
        // from the tail, dropping the oldest.
        ACTIVE_POSTERS.add(0, new WantedPoster(subject, rating, masked, scenePos.method_10062(), level.method_8510()));
        while (ACTIVE_POSTERS.size() > 8) ACTIVE_POSTERS.remove(ACTIVE_POSTERS.size() - 1);
        // A repeat within the window updates the board silently, without a second radio call.
        if (repeat) return;

        // CCG radio alert to every player near the scene in this level.
        class_2561 radioMsg = class_2561.method_43470(Tr.t("text.bratavo.ccg_headquarters.2") + subject + Tr.t("text.bratavo.ccg_headquarters.3") + rating + ")");
        for (class_3222 viewer : level.method_8503().method_3760().method_14571()) {
            // 32400 is 180 squared, so the alert reaches players up to 180 blocks from the scene,
            // measured from their block position.
            if (viewer.method_37908() == level && viewer.method_24515().method_10262(scenePos) <= 32400D) {
                viewer.method_7353(radioMsg, false);
            }
        }
    }

    /**
     * Last tick each exact line was said. Stale entries are pruned once the map holds more than
     * 64.
     */
    private static final Map<String, Long> LAST_SAID = new ConcurrentHashMap<>();

    /** True the first time this line is said within 600 ticks. */
    public static boolean firstSaying(String line, long now) {
        Long last = LAST_SAID.get(line);
        // The now >= last check treats a tick earlier than the stored one as a fresh saying.
        // Example: a line said at 1000 is suppressed at 1500 and allowed again at 1600.
        if (last != null && now - last < 600L && now >= last) return false;
        LAST_SAID.put(line, now);
        // Pruning only runs above 64 entries and only removes lines older than 600 ticks, so
        // recent lines stay even when the map is large.
        if (LAST_SAID.size() > 64) LAST_SAID.entrySet().removeIf(e -> now - e.getValue() > 600L);
        return true;
    }

    /**
     * Returns the live shared list itself, so callers see later filings as they happen.
     */
    public static List<WantedPoster> getActivePosters() {
        return ACTIVE_POSTERS;
    }

    /**
     * Guards init so the callbacks are registered only once per class load.
     */
    private static boolean initialized = false;

    public static final String DISTRICT_RANKED_TAG = "bratavo.district_ranked";
    public static final int RALLY_CAP = 2;

    private CcgHeadquarters() {
    }

    public static void init() {
        if (initialized) return;
        initialized = true;

        // Drives tickServer on every server tick; tickServer itself only acts on every 20th tick.
        ServerTickEvents.END_SERVER_TICK.register(CcgHeadquarters::tickServer);

        UseEntityCallback.EVENT.register(CcgHeadquarters::onUseEntity);
        UseBlockCallback.EVENT.register(CcgHeadquarters::onUseBlock);

        // Ward chief memory
        ServerLivingEntityEvents.AFTER_DEATH.register((entity, source) -> {
            // Only investigators carrying the chief tag record a defeat and drop gear.
            if (entity instanceof InvestigatorEntity inv && inv.method_5752().contains("bratavo.ward_chief")) {
                if (entity.method_37908() instanceof class_3218 level) {
                    class_2338 home = inv.method_18412();
                    // Uses the chief's home position unless it is unset or the origin, in which
                    // case the place of death is used. The key must equal the site's chief
                    // position for ensureWardChief to see the cooldown.
                    class_2338 key = home != null && !home.equals(class_2338.field_10980) ? home : inv.method_24515();
                    CHIEF_DEFEATED_AT.put(key.method_10063(), level.method_8510());
                    // Drop the chief's pistol and ammo where it fell.
                    inv.method_5775(QPistolItem.loaded(2));
                    inv.method_5775(new class_1799(ModItems.Q_BULLET, 24));
                }
            }
        });
    }

    /** Ward chiefs: apex combat officers and patrol commanders. */
    public static void configureWardChief(InvestigatorEntity chief, District district, class_2338 home) {
        chief.setRank(InvestigatorEntity.Rank.SPECIAL);
        // Ward 1 gets the strongest chief and Ward 20 the weakest in health, damage and armor.
        // Each switch lists every District constant, so adding a ward needs a value in all three.
        double health = switch (district) {
            case WARD_1 -> 240D;
            case WARD_13 -> 230D;
            case WARD_11 -> 220D;
            case WARD_20 -> 200D;
        };
        double damage = switch (district) {
            case WARD_1 -> 19D;
            case WARD_13 -> 18.5D;
            case WARD_11 -> 18D;
            case WARD_20 -> 17D;
        };
        double armor = switch (district) {
            case WARD_1 -> 16D;
            case WARD_13, WARD_11 -> 15.5D;
            case WARD_20 -> 15D;
        };
        // Base values are set directly, then health is filled to the new maximum, so a
        // reconfigured chief also heals fully.
        chief.method_5996(class_5134.field_23716).method_6192(health);
        chief.method_5996(class_5134.field_23721).method_6192(damage);
        chief.method_5996(class_5134.field_23724).method_6192(armor);
        chief.method_5996(class_5134.field_23719).method_6192(0.355D);
        chief.method_5996(class_5134.field_23718).method_6192(0.45D);
        chief.method_6033((float) health);
        // The tag and name let ensureWardChief find this chief later; it also compares this exact
        // name to decide whether to reconfigure.
        chief.method_5780("bratavo.ward_chief");
        chief.method_5665(class_2561.method_43471("ccg.bratavo.chief." + district.id()).method_27695(district.color(), class_124.field_1067));
        // The name is set but not shown constantly.
        chief.method_5880(false);
        // Leashed to home with radius 10; ensureWardChief narrows this to 6 on each check.
        chief.method_18408(home, 10);
        // Marks the chief persistent so it is not despawned by distance.
        chief.method_5971();
    }

    /** Rank offsets: Ward 1 starts one rank up (never at the top rank); Ward 11/13 start at least at rank 1. Range shooters keep their default rank. */
    public static InvestigatorEntity.Rank adjustRankForBranch(District district, InvestigatorEntity.Rank defaultRank, String roleTag) {
        // Works on ordinals. Ward 1 adds one rank but caps at the second-to-last, so defaults of
        // N-2 and N-1 (with ranks 0..N-1) both give N-2. Ward 11 and Ward 13 raise anything below
        // RANK_1 to RANK_1 and leave higher ranks unchanged.
        InvestigatorEntity.Rank[] ranks = InvestigatorEntity.Rank.values();
        int ord = defaultRank.ordinal();
        if (district == District.WARD_1 && !CCG_RANGE_TAG.equals(roleTag)) {
            ord = Math.min(ranks.length - 2, ord + 1);
        } else if ((district == District.WARD_11 || district == District.WARD_13) && ord < InvestigatorEntity.Rank.RANK_1.ordinal() && !CCG_RANGE_TAG.equals(roleTag)) {
            ord = InvestigatorEntity.Rank.RANK_1.ordinal();
        }
        return ranks[ord];
    }

    private static class_1269 onUseEntity(class_1657 player, class_1937 world, class_1268 hand, class_1297 entity, class_3966 hitResult) {
        // Handles only the server side, the main hand, a server player and a living investigator.
        // Anything else passes, so other handlers and normal interaction still run.
        if (world.method_8608() || hand != class_1268.field_5808 || !(player instanceof class_3222 serverPlayer) || !(entity instanceof InvestigatorEntity inv) || !inv.method_5805()) {
            return class_1269.field_5811;
        }

        GhoulData data = Kagune.data(serverPlayer);
        // Chief status comes from the tag alone.
        boolean isChief = inv.method_5752().contains("bratavo.ward_chief");

        // Non-ghoul players never get a result here and fall through to PASS.
        if (data.isGhoul()) {
            // A ghoul accosting the ward chief sets off the building alarm.
            if (isChief && !serverPlayer.method_7325() && !serverPlayer.method_7337()) {
                // A ghoul that is neither spectator nor creative gains 25 heat on its face or mask
                // track, chosen by whether it is masked. The lockdown follows and the click is
                // consumed.
                data.addHeat(Wanted.masked(serverPlayer), 25);
                Wanted.leaveShadow(serverPlayer, data);
                Wanted.raised(serverPlayer, 25, Wanted.masked(serverPlayer));
                triggerBuildingLockdown(serverPlayer.method_51469(), serverPlayer, inv.method_24515(), Districts.at(serverPlayer.method_51469(), inv.method_24515()));
                return class_1269.field_5812;
            } else if (inv.method_5752().contains(CCG_ANALYST_TAG) && inv.method_5968() == null) {
                showWantedAndDirective(serverPlayer, data, false);
                return class_1269.field_5812;
            }
        }
        return class_1269.field_5811;
    }

    private static class_1269 onUseBlock(class_1657 player, class_1937 world, class_1268 hand, class_3965 hitResult) {
        // Handles only main-hand use by a server player in a server world.
        if (world.method_8608() || hand != class_1268.field_5808 || !(player instanceof class_3222 serverPlayer) || !(world instanceof class_3218 level)) {
            return class_1269.field_5811;
        }

        class_2338 pos = hitResult.method_17777();
        class_2248 block = level.method_8320(pos).method_26204();
        // Any of these office blocks acts as a dossier board; other blocks pass untouched.
        boolean isDossierBoard = block == ModBlocks.MENU_BOARD
                || block == ModBlocks.FRAMED_PICTURE
                || block == ModBlocks.HOLO_SIGN
                || block == ModBlocks.CCG_EMBLEM
                || block == ModBlocks.FILE_CABINET
                || block == ModBlocks.WANTED_BOARD
                || block == ModBlocks.CASE_PINBOARD
                || block == ModBlocks.TACTICAL_MAP
                || block == ModBlocks.DOSSIER_STACK
                || block == ModBlocks.INTERCOM_CONSOLE;
        if (!isDossierBoard) {
            return class_1269.field_5811;
        }

        // Can be read by anyone who is inside or near a CCG office.
        if (!isInsideOrNearCcgOffice(level, pos)) {
            // Outside any office, these blocks behave as ordinary blocks.
            return class_1269.field_5811;
        }

        GhoulData data = Kagune.data(serverPlayer);
        // With fromChief false, the graphical board always opens instead of the chat report.
        showWantedAndDirective(serverPlayer, data, false);
        // Plays the sound at the block for everyone nearby, since no player is excluded.
        level.method_8396(null, pos, class_3417.field_17481, class_3419.field_15245, 0.9F, 1.0F);
        return class_1269.field_5812;
    }

    private static boolean isInsideOrNearCcgOffice(class_3218 level, class_2338 pos) {
        // A resolved headquarters site counts as inside. Otherwise the block needs role-tagged
        // staff within 16 blocks horizontally and 8 vertically; the lunch and duty-roster tags do
        // not count.
        DistrictBuildings.CcgSite site = DistrictBuildings.findCcgSite(level, pos);
        if (site != null) return true;

        // Otherwise: any CCG staff member close by.
        return !level.method_8390(InvestigatorEntity.class, new class_238(pos).method_1009(16, 8, 16), inv ->
                inv.method_5752().contains("bratavo.ward_chief") ||
                        inv.method_5752().contains("bratavo.ccg_reception") ||
                        inv.method_5752().contains("bratavo.ccg_armorer") ||
                        inv.method_5752().contains("bratavo.ccg_analyst") ||
                        inv.method_5752().contains(CCG_BOARD_TAG) ||
                        inv.method_5752().contains(CCG_DESK_TAG) ||
                        inv.method_5752().contains("bratavo.ccg_range_shooter")).isEmpty();
    }

    /**
     * With fromChief false this only opens the board for the player's current district; the chat
     * report below runs only for chief directives. The report prints the reader's own standing,
     * each ghoul player with heat or an active kagune, the filed posters, and the nearest ghoul
     * mob within 96 blocks.
     */
    public static void showWantedAndDirective(class_3222 player, GhoulData data, boolean fromChief) {
        class_3218 level = player.method_51469();
        District currentDistrict = Districts.at(level, player.method_24515());

        if (!fromChief) {
            openWantedBoard(player, data, currentDistrict);
            return;
        }

        player.method_43496(class_2561.method_43469(fromChief ? "ccg.bratavo.directive_header" : "ccg.bratavo.wanted_header", currentDistrict.title()).method_27695(class_124.field_1075, class_124.field_1067));

        // Ghoul readers see both heat tracks as stars and numbers, plus their rating. CCG members
        // see their rank from kills and the kills left to the next rank. Everyone else gets a
        // civilian line.
        if (data.isGhoul()) {
            int faceStars = Wanted.stars(data.getHeat());
            int maskStars = Wanted.stars(data.getMaskHeat());
            player.method_43496(class_2561.method_43469("ccg.bratavo.wanted_self_ghoul", starString(faceStars), data.getHeat(), starString(maskStars), data.getMaskHeat(), data.getRating().label()).method_27692(class_124.field_1061));
        } else if (data.isCcgMember()) {
            InvestigatorEntity.Rank rank = InvestigatorEntity.Rank.forKills(data.getCcgKills());
            int next = nextRankThreshold(rank);
            // When the next threshold is not positive, 0 kills remaining is shown.
            player.method_43496(class_2561.method_43469("ccg.bratavo.wanted_self_ccg", rank.displayName(), data.getCcgKills(), next > 0 ? (next - data.getCcgKills()) : 0).method_27692(class_124.field_1060));
        } else {
            player.method_43496(class_2561.method_43471("ccg.bratavo.wanted_self_civilian").method_27692(class_124.field_1080));
        }

        List<class_3222> wantedPlayers = new ArrayList<>();
        for (class_3222 other : level.method_8503().method_3760().method_14571()) {
            GhoulData od = Kagune.data(other);
            if (!od.isGhoul()) continue;
            // An active kagune alone is enough to be listed, even with no heat.
            if (od.getHeat() > 0 || od.getMaskHeat() > 0 || od.isKaguneActive()) {
                wantedPlayers.add(other);
            }
        }
        if (wantedPlayers.isEmpty()) {
            player.method_43496(class_2561.method_43471("ccg.bratavo.wanted_none_players").method_27692(class_124.field_1080));
        } else {
            for (class_3222 wp : wantedPlayers) {
                GhoulData wd = Kagune.data(wp);
                int maxHeat = Math.max(wd.getHeat(), wd.getMaskHeat());
                // An active kagune guarantees at least one star; otherwise the stars follow the
                // larger heat track.
                int stars = Math.max(wd.isKaguneActive() ? 1 : 0, Wanted.stars(maxHeat));
                // Ties go to the mask: face 10 and mask 10 reads as known by mask. Zero mask heat
                // always reads as known by face.
                boolean byMask = wd.getMaskHeat() >= wd.getHeat() && wd.getMaskHeat() > 0;
                District wdDistrict = Districts.at(wp.method_51469(), wp.method_24515());

                class_2561 method = class_2561.method_43471(byMask ? "ccg.bratavo.wanted_by_mask" : "ccg.bratavo.wanted_by_face");
                player.method_43496(class_2561.method_43469("ccg.bratavo.wanted_entry_player", wp.method_5477(), wd.getRating().label(), starString(stars), method, wdDistrict.title()).method_27692(class_124.field_1054));
            }
        }

        // Print Active / Approved Posters
        if (!ACTIVE_POSTERS.isEmpty()) {
            player.method_43496(class_2561.method_43470(Tr.t("text.bratavo.ccg_headquarters.4")));
            for (WantedPoster wp : ACTIVE_POSTERS) {
                String mode = wp.masked() ? Tr.t("text.bratavo.ccg_headquarters.5") : Tr.t("text.bratavo.ccg_headquarters.6");
                // Poster coordinates print X and Z only.
                player.method_43496(class_2561.method_43470(Tr.t("text.bratavo.ccg_headquarters.7") + wp.subject() + Tr.t("text.bratavo.ccg_headquarters.8") + wp.rating() + " §7(" + mode + Tr.t("text.bratavo.ccg_headquarters.9") + wp.lastSeen().method_10263() + ", Z: " + wp.lastSeen().method_10260() + "]"));
            }
        }

        // findNearestGhoul leaves out prisoners, so a captured ghoul is never reported.
        GhoulEntity nearbyGhoul = findNearestGhoul(level, player.method_24515(), 96D);
        if (nearbyGhoul != null) {
            class_2338 gp = nearbyGhoul.method_24515();
            District gd = Districts.at(level, gp);
            player.method_43496(class_2561.method_43469("ccg.bratavo.wanted_nearby_ghoul", nearbyGhoul.method_5476(), gp.method_10263(), gp.method_10260(), gd.title()).method_27692(class_124.field_1065));
        } else {
            player.method_43496(class_2561.method_43470(Tr.t("text.bratavo.ccg_headquarters.10")));
        }
    }

    // Reconnaissance board: wanted players, filed posters, a nearby ghoul and fixed canon entries.

    private static void openWantedBoard(class_3222 player, GhoulData data, District here) {
        // Cards are added in priority order, and the list is capped at eight before the canon
        // cards are appended.
        class_3218 level = player.method_51469();
        List<WantedBoardPayload.Card> cards = new ArrayList<>();
        List<String> listed = new ArrayList<>();

        // 1. Every ghoul player with heat gets a card: a photo when known by face,
        //    otherwise their mask.
        for (class_3222 other : level.method_8503().method_3760().method_14571()) {
            GhoulData od = Kagune.data(other);
            // Only ghouls with some heat get a card. Unlike the chat report, an active kagune
            // alone does not count here.
            if (!od.isGhoul() || (od.getHeat() <= 0 && od.getMaskHeat() <= 0)) continue;
            // Any face heat makes the card a photo under the player's name; only mask heat gives
            // an anonymous mask card.
            boolean face = od.getHeat() > 0;
            String code = od.getKind().id();
            int stars = Wanted.stars(Math.max(od.getHeat(), od.getMaskHeat()));
            // Converts hitbox height to centimetres, taking 1.8 blocks as 175 cm. Example: a
            // height of 1.5 gives round(145.83) = 146.
            int cm = Math.round(other.method_17682() / 1.8F * 175F);
            // The kagune type is shown once there is any mask heat or face heat reaches 25;
            // otherwise it is left empty.
            String kagune = (od.getMaskHeat() > 0 || (face && od.getHeat() >= 25)) ? od.getKind().type().id() : "";
            int ward = Districts.at(other.method_51469(), other.method_24515()).number();
            if (face) {
                cards.add(new WantedBoardPayload.Card((byte) 0, other.method_5667().toString(), 0,
                        other.method_5477().getString(), code, od.getRating().label(),
                        stars, cm, true, kagune, ward, "photo"));
            } else {
                // When no mask item is found, the card becomes mask kind 2 with an empty id
                // instead of kind 1.
                String mask = maskOf(other, od);
                cards.add(new WantedBoardPayload.Card(mask.isEmpty() ? (byte) 2 : (byte) 1,
                        mask, 4, "", code, od.getRating().label(), stars, cm, false, kagune, ward, "mask"));
            }
            // Both the name and the codename are recorded, so a poster filed under either one is
            // not shown a second time below.
            listed.add(other.method_5477().getString());
            listed.add(class_2561.method_43471("ccg.bratavo.codename." + code).getString());
        }
        // 2. Filed posters not already on the board.
        for (WantedPoster wp : ACTIVE_POSTERS) {
            // Posters only fill the room left over. If player cards alone exceed eight, they are
            // trimmed after this loop.
            if (cards.size() >= 8) break;
            // A substring test: a poster whose subject contains any listed name or codename is
            // skipped.
            if (listed.stream().anyMatch(n -> wp.subject().contains(n))) continue;
            // The sketch and height come from the subject's hash, so one subject always looks the
            // same; height is 165 plus 0 to 19. Masked posters always use sketch 4.
            int variant = Math.floorMod(wp.subject().hashCode(), 4);
            cards.add(new WantedBoardPayload.Card((byte) 2, "", wp.masked() ? 4 : variant, "",
                    "#" + wp.subject(), wp.rating(), 2,
                    165 + Math.floorMod(wp.subject().hashCode() >> 3, 20), false, "",
                    Districts.at(level, wp.lastSeen()).number(), "witness"));
        }
        // 3. The nearest ghoul mob as a witness card at its own height.
        GhoulEntity near = findNearestGhoul(level, player.method_24515(), 96D);
        while (cards.size() > 8) cards.remove(cards.size() - 1);
        // The list was cut to eight just before, so the ghoul card only appears when fewer than
        // eight cards remain. Its sketch comes from the entity id, and it is rated S for a boss,
        // otherwise A.
        if (near != null && cards.size() < 8) {
            cards.add(new WantedBoardPayload.Card((byte) 3,
                    Integer.toString(near.method_5628()), Math.floorMod(near.method_5628(), 4), "",
                    "#" + near.method_5476().getString(), near.isBoss() ? "S" : "A", 3,
                    Math.round(near.method_17682() / 1.8F * 175F), false, "",
                    Districts.at(level, near.method_24515()).number(), "witness"));
        }
        // Fixed canon entries.
        cards.add(canon("",                                              0, "kaneki",    "S",  4, 170, "rinkaku", 20));
        // The canon cards are appended after the cap, so the payload can carry up to eleven cards.
        cards.add(canon(id(ModItems.MASK_TOUKA),                         1, "touka",     "A",  3, 156, "ukaku",   20));
        cards.add(canon(id(ModItems.MASK_TSUKIYAMA),                     2, "tsukiyama", "S",  3, 180, "koukaku", 20));
        // The status text is the rank name for CCG members and empty for everyone else.
        String status = data.isCcgMember()
                ? InvestigatorEntity.Rank.forKills(data.getCcgKills()).displayName().getString() : "";
        ServerPlayNetworking.send(player,
                new WantedBoardPayload(here.number(), status, cards));
    }

    /** A fixed canon card; an empty mask id gives mask kind 2, otherwise 1. */
    private static WantedBoardPayload.Card canon(String mask, int sketch, String code,
                                                 String rating, int fixedStars, int cm,
                                                 String kagune, int ward) {
        return new WantedBoardPayload.Card(mask.isEmpty() ? (byte) 2 : (byte) 1, mask, sketch,
                "", code, rating, fixedStars, cm, false, kagune, ward, "canon");
    }

    private static String id(class_1792 item) {
        // Returns the item's registry identifier as a string.
        return class_7923.field_41178.method_10221(item).toString();
    }

    /** Registry id of the worn mask, else of the ghoul kind's own mask; "" if there is none. */
    private static String maskOf(class_3222 player, GhoulData data) {
        // A worn head item wins when it is a mask.
        class_1799 worn = player.method_6118(class_1304.field_6169);
        if (worn.method_7909() instanceof MaskItem) {
            return id(worn.method_7909());
        }
        class_1792 own = class_7923.field_41178
                .method_10223(BrataVo.id("mask_" + data.getKind().id()));
        // Otherwise looks up the item named mask_ plus the kind id. A result that is not a
        // MaskItem yields the empty string.
        return own instanceof MaskItem ? id(own) : "";
    }

    private static GhoulEntity findNearestGhoul(class_3218 level, class_2338 from, double radius) {
        GhoulEntity best = null;
        double bestDist = Double.MAX_VALUE;
        // The box spans radius horizontally and 32 vertically around the block. Dead entities and
        // prisoners are filtered out before distances are compared.
        for (GhoulEntity g : level.method_8390(GhoulEntity.class, new class_238(from).method_1009(radius, 32, radius), e -> e.method_5805() && !e.method_5752().contains("bratavo.ccg_prisoner"))) {
            // Measures squared distance to the block's horizontal centre at foot height. Among
            // equal distances the first found wins, because only a strictly smaller distance
            // replaces it.
            double dist = g.method_5649(from.method_10263() + 0.5, from.method_10264(), from.method_10260() + 0.5);
            if (dist < bestDist) {
                bestDist = dist;
                best = g;
            }
        }
        return best;
    }

    /** Nearest structure of the given key within {@code radiusChunks} of {@code from}, or null. */
    private static class_2338 locateStructure(class_3218 level,
                                              class_5321<class_3195> key,
                                              class_2338 from, int radiusChunks) {
        // Returns null at each missing step: no structure registry, no entry for the key, or no
        // match within range.
        Optional<class_2378<class_3195>> reg =
                level.method_30349().method_33310(class_7924.field_41246);
        if (reg.isEmpty()) return null;
        Optional<class_6880.class_6883<class_3195>> holder =
                reg.get().method_40264(key);
        if (holder.isEmpty()) return null;
        Pair<class_2338, class_6880<class_3195>> found =
                level.method_14178().method_12129().method_12103(level,
                        class_6885.method_40246(holder.get()), from, radiusChunks, false);
        return found != null ? found.getFirst() : null;
    }

    private static String starString(int stars) {
        // Clamps to 0..5, then pads to five symbols. Examples: 3 gives three filled and two hollow
        // stars, 7 gives five filled, and -2 gives five hollow.
        int s = Math.max(0, Math.min(5, stars));
        return "\u2605".repeat(s) + "\u2606".repeat(5 - s); // ★☆
    }

    private static int nextRankThreshold(InvestigatorEntity.Rank rank) {
        // Delegates to CcgCareer; showWantedAndDirective treats a non-positive result as no
        // further rank.
        return CcgCareer.next(rank);
    }

    private static void tickServer(MinecraftServer server) {
        long tick = server.method_3780();

        // Acts once every 20 ticks, so all cadence checks below count in these one-second steps.
        if (tick % 20L != 0L) return;

        for (class_3222 player : server.method_3760().method_14571()) {
            // Skips dead players and players outside a server world.
            if (!player.method_5805() || !(player.method_37908() instanceof class_3218 level)) continue;

            GhoulData data = Kagune.data(player);

            // 1. Handle building interactions & chief memory / locks
            tickCcgBuildingNearPlayer(level, player, data);

            // 2. Handle shared targets and staff routines
            tickSmarterSquadsNearPlayer(level, player, data);
        }
    }

    private static void tickCcgBuildingNearPlayer(class_3218 level, class_3222 player, GhoulData data) {
        // Only a player standing at a resolved headquarters site triggers chief upkeep and
        // lockdown checks, so a site with no player present is left alone.
        DistrictBuildings.CcgSite site = DistrictBuildings.findCcgSite(level, player.method_24515());
        if (site == null) return;
        District district = Districts.at(level, site.chiefPos());
        // Runs for every player, ghoul or not, so the chief is kept or respawned whenever anyone
        // is at the site.
        ensureWardChief(level, site, district);

        // Spectators, creative players and non-ghouls never set off the lockdown.
        if (!data.isGhoul() || player.method_7325() || player.method_7337()) return;

        boolean wantedAlready = Wanted.known(player);
        // A ghoul already known as wanted trips the lockdown anywhere on the site; an unknown
        // ghoul trips it only once past the RC gate.
        boolean lockdown = wantedAlready || site.pastRcGate();
        if (!lockdown) return;

        // Crossing the gate adds 20 heat only while heat is below 25. Example: heat 10 becomes 30,
        // and from the next second nothing more is added.
        if (site.pastRcGate() && Wanted.heat(player, data) < 25) {
            data.addHeat(Wanted.masked(player), 20);
            Wanted.leaveShadow(player, data);
            Wanted.raised(player, 20, Wanted.masked(player));
        }
        // The alarm sounds at the gate position even when the intruder is elsewhere on the site.
        triggerBuildingLockdown(level, player, site.rcGatePos(), district);
    }

    private static void ensureWardChief(class_3218 level, DistrictBuildings.CcgSite site, District district) {
        class_2338 chiefPos = site.chiefPos();
        // Does nothing while the chief's position is not loaded, which also keeps a new chief from
        // spawning there.
        if (!level.method_8477(chiefPos)) return;

        // Any living tagged chief within 36 blocks horizontally and 64 vertically counts as this
        // site's chief.
        List<InvestigatorEntity> chiefs = level.method_8390(InvestigatorEntity.class,
                new class_238(chiefPos).method_1009(36, 64, 36),
                inv -> inv.method_5805() && inv.method_5752().contains("bratavo.ward_chief"));
        if (!chiefs.isEmpty()) {
            InvestigatorEntity existing = chiefs.getFirst();
            // Discard duplicate chiefs.
            for (int i = 1; i < chiefs.size(); ++i) {
                // Extra chiefs are removed outright, without a defeat record.
                chiefs.get(i).method_31472();
            }
            // Reconfigure the chief if its name no longer matches the district.
            class_2561 expectedName = class_2561.method_43471("ccg.bratavo.chief." + district.id()).method_27695(district.color(), class_124.field_1067);
            // A name mismatch, for example after the chief was renamed, reruns configureWardChief,
            // which also resets the chief's stats and health.
            if (!expectedName.equals(existing.method_5797())) {
                configureWardChief(existing, district, chiefPos);
            }
            // Only pull an idle chief back when it has left its floor.
            if (existing.method_5968() == null && Math.abs(existing.method_23318() - chiefPos.method_10264()) > 4) {
                // A chief with a target is never teleported. An idle chief more than 4 blocks
                // above or below its post is placed back there, facing the site's yaw, and its
                // path is cleared.
                existing.method_5808(chiefPos.method_10263() + 0.5, chiefPos.method_10264(), chiefPos.method_10260() + 0.5, site.chiefYaw(), 0F);
                existing.method_5942().method_6340();
            }
            // Re-applies the leash at radius 6 on every check, tighter than the 10 set during
            // configuration.
            existing.method_18408(chiefPos, 6);
            return;
        }

        // Respawn cooldown rule of 24,000 ticks (1 day after death)
        long now = level.method_8510();
        // A chief never defeated defaults to -48000, which always passes the cooldown. Example: a
        // chief defeated at tick 100000 reappears from tick 124000.
        long defeatedAt = CHIEF_DEFEATED_AT.getOrDefault(chiefPos.method_10063(), -48000L);
        if (now - defeatedAt < CHIEF_RESPAWN) return;

        // If creation returns null, the site simply waits for the next second.
        InvestigatorEntity chief = ModEntities.INVESTIGATOR.method_5883(level);
        if (chief == null) return;
        chief.method_5808(chiefPos.method_10263() + 0.5, chiefPos.method_10264(), chiefPos.method_10260() + 0.5, site.chiefYaw(), 0F);
        chief.method_5847(site.chiefYaw());
        chief.method_5636(site.chiefYaw());
        // Initialised with the local difficulty before configuration, so configureWardChief's
        // values replace any defaults set at spawn time.
        chief.method_5943(level, level.method_8404(chiefPos), class_3730.field_16474, null);
        configureWardChief(chief, district, chiefPos);
        level.method_8649(chief);
    }

    private static void triggerBuildingLockdown(class_3218 level, class_3222 intruder, class_2338 alarmPos, District district) {
        long now = level.method_8510();
        // An intruder never alarmed defaults to -1000, so the first call always sounds. Example:
        // after an alarm at 500, the next audible alarm for that player comes at 600 or later.
        long last = LAST_ALARM_TICK.getOrDefault(intruder.method_5667(), -1000L);
        if (now - last >= 100L) {
            LAST_ALARM_TICK.put(intruder.method_5667(), now);
            level.method_8396(null, alarmPos, class_3417.field_17265, class_3419.field_15251, 2.0f, 0.7f);
            level.method_8396(null, alarmPos, class_3417.field_14624.comp_349(), class_3419.field_15251, 1.5f, 0.5f);
            // Applies a 160-tick effect at amplifier 0, with its icon shown and no particles.
            intruder.method_6092(new class_1293(class_1294.field_5912, 160, 0, false, false, true));
            // The message goes to the action bar (overlay true).
            intruder.method_7353(class_2561.method_43469("ccg.bratavo.alarm_lockdown", district.title()).method_27695(class_124.field_1061, class_124.field_1067), true);
        }

        // Retargeting is not throttled. Every call gathers living investigators within 22 blocks
        // horizontally and about 4.5 vertically around the intruder.
        List<InvestigatorEntity> sensors = level.method_8390(InvestigatorEntity.class, new class_238(intruder.method_24515()).method_1009(22, 4.5, 22), class_1309::method_5805);
        for (InvestigatorEntity inv : sensors) {
            // A chief more than 5 blocks off the intruder's height ignores the alarm, which keeps
            // it on its own floor.
            if (inv.method_5752().contains("bratavo.ward_chief") && Math.abs(inv.method_23318() - intruder.method_23318()) > 5.0) continue;
            // Never yank a cadet off someone they're already engaged with.
            if (inv.method_5968() != null) continue;
            // Each idle investigator takes the intruder as its target.
            inv.method_5980(intruder);
        }
    }

    /**
     * Pools investigators within 36 blocks horizontally and 16 vertically of this player onto one
     * shared target, at most two per pass, and sends the rest into their routines. An investigator
     * near several players is processed once per player each second.
     */
    private static void tickSmarterSquadsNearPlayer(class_3218 level, class_3222 player, GhoulData data) {
        class_1309 comradeThreat = null;
        // COMRADE SHIELDING LOGIC
        if (!data.isGhoul() && data.isCcgMember()) {
            // For a CCG player who is not a ghoul, whoever last hurt them wins over whoever they
            // last attacked, as long as either is a living ghoul threat.
            class_1309 hurtBy = player.method_6065();
            class_1309 hurtMob = player.method_6052();
            if (hurtBy != null && hurtBy.method_5805() && isGhoulThreat(hurtBy)) {
                comradeThreat = hurtBy;
            } else if (hurtMob != null && hurtMob.method_5805() && isGhoulThreat(hurtMob)) {
                comradeThreat = hurtMob;
            }
        }

        List<InvestigatorEntity> nearby = level.method_8390(InvestigatorEntity.class, player.method_5829().method_1009(36, 16, 36), class_1309::method_5805);
        if (nearby.isEmpty()) return;

        // A target already engaged by a nearby investigator takes precedence.
        class_1309 sharedTarget = comradeThreat;
        // The first investigator with a living, non-prisoner target replaces the comrade threat,
        // so an ongoing fight takes priority over the player's attacker.
        for (InvestigatorEntity inv : nearby) {
            class_1309 t = inv.method_5968();
            if (t != null && t.method_5805() && !t.method_5752().contains("bratavo.ccg_prisoner")) {
                sharedTarget = t;
                break;
            }
        }

        Districts.at(level, player.method_24515());

        // Counts investigators already on the shared target. Responders are added below only while
        // this count is under two, and no one already engaged is pulled off.
        int onShared = 0;
        if (sharedTarget != null) {
            for (InvestigatorEntity inv : nearby) {
                if (inv.method_5968() == sharedTarget) onShared++;
            }
        }

        for (InvestigatorEntity inv : nearby) {
            ensureOfficerBadge(inv);
            // Badge and rank are checked for each nearby investigator every pass, but each one
            // makes its change only once.
            ensureDistrictPatrolRank(level, inv); // assign a ward-based rank once

            class_1309 currentTarget = inv.method_5968();
            // Busy investigators are left to their fight, except that a prisoner target is
            // cleared. They still skip the rest of this pass and start routines the next second.
            if (currentTarget != null && currentTarget.method_5805()) {
                if (currentTarget.method_5752().contains("bratavo.ccg_prisoner")) {
                    inv.method_5980(null);
                }
                continue;
            }

            // Respond to shared targets if within 24 blocks
            if (sharedTarget != null && onShared < 2 && Math.abs(inv.method_23318() - sharedTarget.method_23318()) <= 4.5 && inv.method_5858(sharedTarget) <= 24.0 * 24.0) {
                // A responder must be within 4.5 blocks of the target's height and within 24
                // blocks of it. Example: with one investigator already engaged, only one more can
                // join.
                inv.method_5980(sharedTarget);
                onShared++;
                continue;
            }

            // If no targets nearby, fall back on autonomy routines
            if (inv.method_5752().contains(CCG_DUTY_TAG)) {
                // Duty-rostered officers get the floor-aware shift routine. Range shooters fire
                // every third second, staggered by entity id. Everyone else does office work.
                tickHqDailyRoutine(level, inv, player, data);
            } else if (inv.method_5752().contains(CCG_RANGE_TAG)) {
                // Practice at the range every 3 seconds
                if ((level.method_8510() / 20L + inv.method_5628()) % 3L == 0L) {
                    practiceAtFiringRange(level, inv);
                }
            } else {
                officeWork(level, inv, player, data);
            }
        }
    }

    /**
     * Each call takes at most one action: step away from a crowding colleague, face or stop for
     * the player, or walk to a board or desk.
     */
    private static void officeWork(class_3218 level, InvestigatorEntity inv, class_3222 player, GhoulData data) {
        // Step away from a lower-id colleague standing in the same spot.
        List<InvestigatorEntity> crowded = level.method_8390(InvestigatorEntity.class,
                inv.method_5829().method_1009(1.6D, 0.8D, 1.6D),
                candidate -> candidate != inv && candidate.method_5805() && candidate.method_5628() < inv.method_5628());
        // Only the higher-id investigator of an overlapping pair moves, and only when idle, so the
        // two never step into each other.
        if (!crowded.isEmpty() && inv.method_5942().method_6357()) {
            InvestigatorEntity other = crowded.getFirst();
            double dx = inv.method_23317() - other.method_23317();
            double dz = inv.method_23321() - other.method_23321();
            double len = Math.sqrt(dx * dx + dz * dz);
            // When two positions match exactly, the direction comes from id parity. Example: id 6
            // gives (1, 1) and id 7 gives (-1, -1), both normalised by the square root of 2.
            if (len < 0.05D) {
                dx = inv.method_5628() % 2 == 0 ? 1.0D : -1.0D;
                dz = inv.method_5628() % 3 == 0 ? 1.0D : -1.0D;
                len = Math.sqrt(dx * dx + dz * dz);
            }
            // Steps 2.5 blocks away, but only onto air with a non-air block below. Otherwise the
            // code falls through to the other behaviours.
            class_2338 stepTo = class_2338.method_49637(inv.method_23317() + dx / len * 2.5D, inv.method_23318(), inv.method_23321() + dz / len * 2.5D);
            if (level.method_8320(stepTo).method_26215() && !level.method_8320(stepTo.method_10074()).method_26215()) {
                inv.method_5942().method_6337(stepTo.method_10263() + 0.5, stepTo.method_10264(), stepTo.method_10260() + 0.5, 0.65D);
                return;
            }
        }

        double distSq = inv.method_5858(player);
        boolean wanted = data.isGhoul() && Wanted.stars(Wanted.heat(player, data)) > 0;
        // A wanted ghoul (at least one star) draws attention from 14 blocks, anyone else from 6,
        // and only in line of sight.
        if (distSq < (wanted ? 14.0 * 14.0 : 6.0 * 6.0) && inv.method_6057(player)) {
            inv.method_5988().method_6226(player, 30.0F, 30.0F);
            // A wanted ghoul makes the investigator halt and watch; any other player does so only
            // within 3 blocks.
            if (wanted || distSq < 3.0 * 3.0) {
                inv.method_5942().method_6340();
                return;
            }
        }

        // Only leashed staff wander to desks and boards; reception and the chief stay put.
        boolean isStaticStation = !inv.method_5752().contains(CCG_DUTY_TAG);
        // Unleashed investigators never wander, and neither do reception staff or the chief.
        if (!inv.method_18410() || isStaticStation && (inv.method_5752().contains(CCG_RECEPTION_TAG) || inv.method_5752().contains("bratavo.ward_chief")))
            return;
        // Wandering needs idle navigation and happens one second in seven, chosen by (seconds + 3
        // × id) mod 7.
        if (inv.method_5752().contains(CCG_RECEPTION_TAG) || inv.method_5752().contains("bratavo.ward_chief") || !inv.method_5942().method_6357() || ((level.method_8510() / 20L) + inv.method_5628() * 3L) % 7L != 0L) {
            return;
        }

        class_2338 base = inv.method_24515();
        boolean preferBoard = inv.method_5752().contains(CCG_BOARD_TAG);
        boolean preferDesk = inv.method_5752().contains(CCG_DESK_TAG);
        List<class_2338> spots = new ArrayList<>();
        // Scans from 7 blocks around, 1 below and 2 above the investigator's block.
        for (class_2338 p : class_2338.method_10097(base.method_10069(-7, -1, -7), base.method_10069(7, 2, 7))) {
            class_2680 state = level.method_8320(p);
            boolean boardLike = state.method_27852(ModBlocks.WANTED_BOARD) || state.method_27852(ModBlocks.CASE_PINBOARD)
                    || state.method_27852(ModBlocks.TACTICAL_MAP) || state.method_27852(ModBlocks.MENU_BOARD) || state.method_27852(ModBlocks.HOLO_SIGN);
            boolean deskLike = state.method_27852(ModBlocks.OFFICE_DESK) || state.method_27852(ModBlocks.FILE_CABINET)
                    || state.method_27852(ModBlocks.DOSSIER_STACK) || state.method_27852(ModBlocks.COMPUTER) || state.method_27852(ModBlocks.PISTOL_RACK)
                    || state.method_27852(ModBlocks.PUNCHING_BAG) || state.method_27852(ModBlocks.QUINQUE_WORKBENCH) || state.method_27852(ModBlocks.QUINQUE_RACK)
                    || state.method_27852(ModBlocks.EVIDENCE_SHELF) || state.method_27852(ModBlocks.INTERCOM_CONSOLE) || state.method_27852(ModBlocks.KAKUHOU_JAR) || state.method_27852(ModBlocks.SECURITY_MONITOR)
                    || state.method_27852(ModBlocks.SQUARE_TABLE) || state.method_27852(ModBlocks.CANTEEN_COUNTER) // canteen seating
                    || state.method_27852(class_2246.field_10504) || state.method_27852(class_2246.field_10333);
            // Board watchers only take board blocks, desk workers only desk blocks, and others
            // take either kind.
            boolean match = preferBoard ? boardLike : (preferDesk ? deskLike : (boardLike || deskLike));
            // Spots within the square root of 3 of the current block are left out, so each walk is
            // a real move.
            if (match && p.method_10262(base) > 3.0) {
                spots.add(p.method_10062());
            }
        }
        if (spots.isEmpty()) return;
        // Picks one spot at random among all matches.
        class_2338 spot = spots.get(inv.method_59922().method_43048(spots.size()));

        // Tries the four horizontal sides in random order.
        for (class_2350 dir : class_2350.class_2353.field_11062.method_43342(inv.method_59922())) {
            class_2338 stand = spot.method_10093(dir);
            // Lets the standing point drop at most two blocks below the spot to reach a floor.
            while (stand.method_10264() > spot.method_10264() - 2 && level.method_8320(stand.method_10074()).method_26215()) {
                stand = stand.method_10074();
            }
            // A standing point needs two air blocks for the body and a non-air block below.
            if (!level.method_8320(stand).method_26215() || !level.method_8320(stand.method_10084()).method_26215() || level.method_8320(stand.method_10074()).method_26215()) {
                continue;
            }
            class_2338 checkStand = stand;
            // Any other investigator within 2.4 blocks horizontally and 1.2 vertically of the
            // standing point makes that side count as taken.
            boolean occupied = !level.method_8390(InvestigatorEntity.class, new class_238(checkStand).method_1009(2.4, 1.2, 2.4), candidate -> candidate != inv).isEmpty();
            if (occupied) {
                continue;
            }
            // Returns as soon as a path is accepted, looking at the spot's centre. If no side
            // works, nothing happens this second.
            if (inv.method_5942().method_6337(stand.method_10263() + 0.5, stand.method_10264(), stand.method_10260() + 0.5, 0.6D)) {
                inv.method_5988().method_20248(spot.method_10263() + 0.5, spot.method_10264() + 0.5, spot.method_10260() + 0.5);
                return;
            }
        }
    }

    /** Gives an unassigned, unleashed officer a ward-based rank once, rolled from its UUID. */
    private static void ensureDistrictPatrolRank(class_3218 level, InvestigatorEntity inv) {
        // Skips officers already ranked, those holding any staff role tag, and leashed ones.
        if (inv.method_5752().contains(DISTRICT_RANKED_TAG)
                || inv.method_5752().contains("bratavo.ward_chief")
                || inv.method_5752().contains("bratavo.ccg_reception")
                || inv.method_5752().contains("bratavo.ccg_armorer")
                || inv.method_5752().contains("bratavo.ccg_analyst")
                || inv.method_5752().contains("bratavo.ccg_range_shooter")
                || inv.method_5752().contains(CCG_BOARD_TAG)
                || inv.method_5752().contains(CCG_DESK_TAG)
                || inv.method_5752().contains(CCG_LUNCH_TAG)
                || inv.method_5752().contains(CCG_DUTY_TAG)
                || inv.method_18410()) {
            return;
        }
        // The tag is added before the biome check, so an officer outside any ward biome is never
        // rolled again and keeps its rank.
        inv.method_5780(DISTRICT_RANKED_TAG);
        Optional<District> wardOpt = District.fromBiome(level.method_23753(inv.method_24515()));
        if (wardOpt.isEmpty()) return;
        District ward = wardOpt.get();
        // Rolls 0..99 from the UUID hash, so the result is stable for each officer. Examples: Ward
        // 20 with roll 35 gives RANK_2; Ward 1 with roll 4 gives ASSOCIATE_SPECIAL.
        int roll = Math.floorMod(inv.method_5667().hashCode(), 100);
        InvestigatorEntity.Rank rank = switch (ward) {
            case WARD_1 -> roll < 5 ? InvestigatorEntity.Rank.ASSOCIATE_SPECIAL : roll < 30 ? InvestigatorEntity.Rank.FIRST_CLASS : roll < 70 ? InvestigatorEntity.Rank.RANK_1   : InvestigatorEntity.Rank.RANK_2;
            case WARD_13 -> roll < 3 ? InvestigatorEntity.Rank.ASSOCIATE_SPECIAL : roll < 25 ? InvestigatorEntity.Rank.FIRST_CLASS : roll < 65 ? InvestigatorEntity.Rank.RANK_1   : InvestigatorEntity.Rank.RANK_2;
            case WARD_11 -> roll < 3 ? InvestigatorEntity.Rank.ASSOCIATE_SPECIAL : roll < 25 ? InvestigatorEntity.Rank.FIRST_CLASS : roll < 70 ? InvestigatorEntity.Rank.RANK_1   : InvestigatorEntity.Rank.RANK_2;
            case WARD_20 -> roll < 2 ? InvestigatorEntity.Rank.FIRST_CLASS : roll < 10 ? InvestigatorEntity.Rank.RANK_1   : roll < 40 ? InvestigatorEntity.Rank.RANK_2   : InvestigatorEntity.Rank.RANK_3;
        };
        inv.setRank(rank);
        // Every ward except Ward 1 marks the officer as bureau.
        inv.setBureau(ward != District.WARD_1);
    }

    /**
     * Names reception, armorer and analyst staff after their role
     * (the name tag itself stays hidden).
     */
    private static void ensureOfficerBadge(InvestigatorEntity inv) {
        // Any existing custom name, from here or elsewhere, keeps the badge from being applied
        // again.
        if (inv.method_16914()) return;  // already named
        if (inv.method_5752().contains("bratavo.ccg_reception")) {
            inv.method_5665(class_2561.method_43471("ccg.bratavo.role.reception").method_27692(class_124.field_1075));
            // The name is set but not shown constantly.
            inv.method_5880(false);
        } else if (inv.method_5752().contains("bratavo.ccg_armorer")) {
            inv.method_5665(class_2561.method_43471("ccg.bratavo.role.armorer").method_27692(class_124.field_1078));
            inv.method_5880(false);
        } else if (inv.method_5752().contains("bratavo.ccg_analyst")) {
            inv.method_5665(class_2561.method_43471("ccg.bratavo.role.analyst").method_27692(class_124.field_1054));
            inv.method_5880(false);
        }
    }

    // -- Shift schedule ----------------------------------------------------------

    public enum HqShift { WORK, RANGE, SPARRING, LUNCH }

    /**
     * Shift of an HQ officer at the given day time. 1800-tick (90 s) phases,
     * staggered by slot, rotate staff through work, range, sparring and lunch.
     * At night most staff work; every third slot takes two lunch phases.
     */
    public static HqShift currentHqShift(long dayTime, int slot, Set<String> tags) {
        // Phases are 1800 ticks of the day, offset by slot and taken mod 6; a day holds about 13.3
        // phases, so the pattern does not line up from one day to the next. Example: day time 5400
        // with slot 1 gives phase 3 + 1 = 4. That is SPARRING for regular and range staff, and
        // WORK for lunch diners.
        long tod = Math.floorMod(dayTime, 24000L);
        int phase = Math.floorMod((int) (tod / 1800L) + slot, 6);
        // Between 13500 and 22500 the tags are ignored; slots 0 and 3 take lunch on phases 2 and
        // 4. Example: at time 14400, slot 0 is phase 2 and gets LUNCH, while slot 3 is phase 5 and
        // gets WORK.
        if (tod >= 13500L && tod < 22500L) {
            return Math.floorMod(slot, 3) == 0 && (phase == 2 || phase == 4) ? HqShift.LUNCH : HqShift.WORK;
        }
        if (tags.contains(CCG_RANGE_TAG)) {
            return switch (phase) {
                case 0, 1, 3 -> HqShift.RANGE; // weaponry: most of every shift
                case 2 -> HqShift.LUNCH;
                case 4 -> HqShift.SPARRING;
                default -> HqShift.WORK;
            };
        }
        if (tags.contains("bratavo.ccg_lunch_diner")) {
            return switch (phase) {
                case 0, 2 -> HqShift.LUNCH; // dedicated canteen crew: eats twice
                case 3 -> HqShift.SPARRING;
                default -> HqShift.WORK;
            };
        }
        return switch (phase) {
            case 2 -> HqShift.LUNCH;
            case 3 -> HqShift.RANGE;
            case 4 -> HqShift.SPARRING;
            default -> HqShift.WORK;
        };
    }

    /**
     * Floor-aware CCG daily life. Falls back to plain office work when the
     * current or duty floor cannot be resolved.
     */
    public static void tickHqDailyRoutine(class_3218 level, InvestigatorEntity inv, class_3222 player, GhoulData data) {
        // The duty home is fixed on the first call, from the leash centre if there is one,
        // otherwise the current block, and is kept afterwards.
        if (inv.getDutyHome() == null) {
            class_2338 fallback = inv.method_18410() ? inv.method_18412() : inv.method_24515();
            inv.setDutyHome(fallback);
        }
        class_2338 dutyHome = inv.getDutyHome();
        if (dutyHome == null) return;
        int curFloorY = DistrictBuildings.ccgLocalFloorY(level, inv.method_24515());
        int dutyFloorY = DistrictBuildings.ccgLocalFloorY(level, dutyHome);
        // A negative floor Y marks a position outside the headquarters layout.
        if (curFloorY < 0 || dutyFloorY < 0) {
            officeWork(level, inv, player, data);
            return;
        }
        int slot = Math.floorMod(inv.method_5667().hashCode(), 6);  // stable per-officer shift stagger
        // The seat pick mixes in the entity's id, so it can differ after the entity is reloaded;
        // the shift slot from the UUID does not change.
        int pickIdx = Math.floorMod(slot + inv.method_5628(), 6);     // per-station seat/bay pick
        HqShift shift = currentHqShift(level.method_8532(), slot, inv.method_5752());
        if (shift == HqShift.RANGE && inv.getRank().ordinal() >= InvestigatorEntity.Rank.FIRST_CLASS.ordinal()) {
            shift = HqShift.WORK; // senior staff run the desks; cadets run the range
        }
        int targetFloorY;
        class_2338 targetPos;
        switch (shift) {
            case RANGE -> {
                // Range and sparring are on the floor at local height 7, and lunch is on 21.
                // Positions are local (x, z) inside the building, turned into world coordinates
                // from the officer's current position.
                targetFloorY = 7; // range floor
                int rx = (pickIdx & 1) == 0 ? 4 : 10; // stations sit at (4,13) and (10,13)
                targetPos = DistrictBuildings.ccgWorldPos(level, inv.method_24515(), rx, targetFloorY, 13);
            }
            case SPARRING -> {
                targetFloorY = 7;
                int rz = (pickIdx & 1) == 0 ? 7 : 9; // mats at (4,7) and (4,9)
                targetPos = DistrictBuildings.ccgWorldPos(level, inv.method_24515(), 4, targetFloorY, rz);
            }
            case LUNCH -> {
                // Canteen on floor 21: seats (7,12),(6,14),(11,12),(10,14).
                targetFloorY = 21;
                int[][] canteenSeats = {{7, 12}, {6, 14}, {11, 12}, {10, 14}};
                // Example: pickIdx 5 takes seat index 1, which is (6, 14).
                int[] pick = canteenSeats[Math.floorMod(pickIdx, canteenSeats.length)];
                targetPos = DistrictBuildings.ccgWorldPos(level, inv.method_24515(), pick[0], targetFloorY, pick[1]);
            }
            default -> { // WORK
                targetFloorY = dutyFloorY;
                targetPos = dutyHome;
            }
        }
        // ccgWorldPos may return null; in that case the officer goes back to its duty post.
        if (targetPos == null) { // no such spot: fall back to the duty post
            targetPos = dutyHome;
            targetFloorY = dutyFloorY;
        }
        if (curFloorY == targetFloorY) {
            // On the right floor, the leash is re-centred on the target with radius 5.
            inv.method_18408(targetPos, 5);
            // Within 2.5 blocks (6.25 squared) of its station, an officer on a range shift is
            // marked active and fires every third second, staggered by id.
            if (shift == HqShift.RANGE && inv.method_24515().method_10262(targetPos) <= 6.25D) {
                inv.method_5780(CCG_ACTIVE_RANGE_TAG);
                if ((level.method_8510() / 20L + inv.method_5628()) % 3L == 0L) {
                    practiceAtFiringRange(level, inv);
                }
                return;
            }
            inv.method_5738(CCG_ACTIVE_RANGE_TAG);
            // Sparring within about 2.2 blocks plays a sound every other second, with a pitch from
            // 0.72 to 0.84.
            if (shift == HqShift.SPARRING && inv.method_24515().method_10262(targetPos) <= 5.0D) {
                if ((level.method_8510() / 20L + inv.method_5628()) % 2L == 0L) {
                    inv.method_5783(class_3417.field_14999, 0.32F, 0.72F + inv.method_59922().method_43057() * 0.12F);
                }
                return;
            }
            // Work shifts use the shared office behaviour around the duty post.
            if (shift == HqShift.WORK) {
                officeWork(level, inv, player, data);
                return;
            }
            // Lunch, or a range or sparring spot not yet reached, walks to the spot when it is
            // farther than about 1.6 blocks and navigation is idle.
            if (inv.method_24515().method_10262(targetPos) > 2.5D && inv.method_5942().method_6357()) {
                inv.method_5942().method_6337(targetPos.method_10263() + 0.5, targetPos.method_10264(), targetPos.method_10260() + 0.5, 0.68D);
            }
            return;
        }
        // Leaving the floor clears the active-range mark.
        inv.method_5738(CCG_ACTIVE_RANGE_TAG);
        // On the wrong floor: head for the stairs one floor at a time.
        advanceHqRoute(level, inv, curFloorY, targetFloorY);
    }

    /**
     * Moves one floor per trip between floors 7 blocks apart. Climbing enters at local (20, 18)
     * and lands at (13, 19) on the floor above; descending enters at (13, 18) and lands at (21,
     * 19) on the floor below.
     */
    private static void advanceHqRoute(class_3218 level, InvestigatorEntity inv, int curFloorY, int targetFloorY) {
        class_2338 here = inv.method_24515();
        if (curFloorY < targetFloorY) { // climb one floor
            class_2338 entry = DistrictBuildings.ccgWorldPos(level, here, 20, curFloorY, 18);
            class_2338 landing = DistrictBuildings.ccgWorldPos(level, here, 13, curFloorY + 7, 19);
            if (entry == null || landing == null) return;
            // An idle officer more than 3 blocks from the entry walks to the entry; otherwise the
            // landing is the goal. New paths are only issued when navigation is idle.
            class_2338 goal = here.method_10262(entry) > 9.0D && inv.method_5942().method_6357() ? entry : landing;
            // The leash is placed around the landing with radius 16, so it does not pull the
            // officer back to the old floor.
            inv.method_18408(landing, 16);
            if (inv.method_5942().method_6357()) {
                inv.method_5942().method_6337(goal.method_10263() + 0.5, goal.method_10264(), goal.method_10260() + 0.5, 0.72D);
            }
        } else { // descend one floor
            class_2338 entry = DistrictBuildings.ccgWorldPos(level, here, 13, curFloorY, 18);
            class_2338 landing = DistrictBuildings.ccgWorldPos(level, here, 21, curFloorY - 7, 19);
            if (entry == null || landing == null) return;
            class_2338 goal = here.method_10262(entry) > 9.0D && inv.method_5942().method_6357() ? entry : landing;
            inv.method_18408(landing, 16);
            if (inv.method_5942().method_6357()) {
                inv.method_5942().method_6337(goal.method_10263() + 0.5, goal.method_10264(), goal.method_10260() + 0.5, 0.72D);
            }
        }
    }

    /**
     * Fires a Q-bullet at a nearby target block; false if there is none in reach.
     */
    public static boolean practiceAtFiringRange(class_3218 level, InvestigatorEntity shooter) {
        class_2338 origin = shooter.method_24515();
        // Scan for target dummies nearby
        class_2338 targetPos = null;
        // Scans x -3..3 and z -8..8 around the shooter, and y -1..2 in each column. The first
        // target block or target dummy found in that order wins.
        for (int dx = -3; dx <= 3 && targetPos == null; ++dx) {
            for (int dz = -8; dz <= 8 && targetPos == null; ++dz) {
                for (int dy = -1; dy <= 2; ++dy) {
                    class_2338 check = origin.method_10069(dx, dy, dz);
                    class_2680 st = level.method_8320(check);
                    if (st.method_27852(class_2246.field_22422) || st.method_27852(ModBlocks.TARGET_DUMMY)) {
                        targetPos = check;
                        // This break leaves only the height loop; the outer loops then stop
                        // through their targetPos == null conditions.
                        break;
                    }
                }
            }
        }
        if (targetPos == null) return false;

        double tx = targetPos.method_10263() + 0.5;
        double ty = targetPos.method_10264() + 0.5;
        double tz = targetPos.method_10260() + 0.5;

        // Looks at the target's centre before firing.
        shooter.method_5988().method_6230(tx, ty, tz, 30.0F, 30.0F);

        // Fire the Q-bullet
        QBulletEntity bullet = new QBulletEntity(level, shooter, 1.0F);
        // Aims from the shooter's x and z and the bullet's own spawn height toward the target's
        // centre, at speed 2.5 with spread 1.0.
        double dx = tx - shooter.method_23317();
        double dy = ty - bullet.method_23318();
        double dz = tz - shooter.method_23321();
        bullet.method_7485(dx, dy, dz, 2.5F, 1.0F);
        level.method_8649(bullet);
        // The pitch varies from 1.0 to 1.1.
        shooter.method_5783(ModSounds.PISTOL, 0.65F, 1.0F + shooter.method_59922().method_43057() * 0.1F);
        Anim.play(shooter, "shoot");
        GunFx.shot(shooter);
        return true;
    }

    /**
     * Players count as threats by their ghoul data, other entities by being kagune bearers.
     */
    private static boolean isGhoulThreat(class_1309 entity) {
        if (entity instanceof class_3222 p) {
            return Kagune.data(p).isGhoul();
        }
        return entity instanceof KaguneBearer;
    }
}
