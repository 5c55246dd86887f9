package com.bratavo.entity.ai;

import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import net.minecraft.class_2338;
import net.minecraft.class_2487;
import net.minecraft.class_2499;
import net.minecraft.class_2512;
import net.minecraft.class_2520;
import net.minecraft.class_3532;
import net.minecraft.class_5819;

import org.jetbrains.annotations.Nullable;

/**
 * Persistent, compact memory carried by every NPC.
 * <p>
 * The brain must remember only what it has realistically experienced or been
 * told about.  This class therefore stores a small, bounded set of concepts:
 * a role, a stable schedule offset, a family set, a bounded familiarity map,
 * a single short-lived danger location, and a bounded backoff list of targets
 * that proved unreachable.  Everything is capped and everything has a way to
 * fade.
 * <p>
 * <b>Bounds:</b><br>
 * {@link #MAX_RELATIONS} keeps familiarity from growing without limit.<br>
 * {@link #MAX_RELATIVES} caps the family set.<br>
 * {@link #MAX_FAILED_TARGETS} avoids unbounded target scanning.<br>
 * Danger is always stored with a TTL given by the caller; this class never
 * invents permanent danger.
 *
 * @see NpcPerception what an NPC can directly observe
 */
public final class NpcMemory {

    /* ---------------------------------------------------------------- *
     *  Role
     * ---------------------------------------------------------------- */

    /** Village-wide social category. */
    public enum CitizenRole {
        RESIDENT,
        STUDENT,
        OFFICE_WORKER,
        ELDER,
        CLERK,
        SECRET_GHOUL
    }

    /** Where the currently-known danger came from. */
    public enum MemorySource {
        NONE,
        DIRECT,
        RUMOR
    }

    /** Coarse social tier derived from familiarity. */
    public enum RelationTier {
        STRANGER,
        ACQUAINTANCE,
        FRIEND,
        FAMILY
    }

    /* ---------------------------------------------------------------- *
     *  Bounds
     * ---------------------------------------------------------------- */

    /** Maximum number of remembered relationships.  Bounds NBT. */
    public static final int MAX_RELATIONS = 32;
    /** Maximum number of family ids. */
    public static final int MAX_RELATIVES = 8;
    /** Maximum number of remembered unreachable targets (anti-thrash). */
    public static final int MAX_FAILED_TARGETS = 16;
    /** TTL of a failed-target record so a once-blocked target is retried
     *  eventually and state stays naturally bounded. */
    public static final long FAILED_TARGET_TTL = 600L;

    /* ---------------------------------------------------------------- *
     *  State
     * ---------------------------------------------------------------- */

    private CitizenRole role = CitizenRole.RESIDENT;
    private int scheduleOffset;
    private boolean scheduleInitialized;

    /** Remembered family ids, at most {@link #MAX_RELATIVES}. */
    private final Set<UUID> relatives = new HashSet<>();
    /** Familiarity ids and score in insertion order, family included. */
    private final LinkedHashMap<UUID, Integer> familiarity = new LinkedHashMap<>();

    /** Last direct danger or capped rumour. */
    @Nullable
    private class_2338 dangerPos;
    private int dangerTicks;
    private MemorySource dangerSource = MemorySource.NONE;

    /** Last chat partner and when the chat happened. */
    @Nullable
    private UUID lastChatPartner;
    private long lastChatTick = -10_000L;

    /** Last perceived event and when it happened. */
    private String lastPerceivedEvent = "calm";
    private long lastPerceivedTick;

    /** Current intent label. */
    private String currentIntent = "idle";

    /** Saved autonomy mode plus human-readable purpose for interruption. */
    @Nullable
    private NpcBrainMode interruptedMode;
    private String interruptedIntent = "";

    /** Last-known-impossible targets -> game tick until which to avoid them. */
    private final Map<class_2338, Long> failedTargets = new HashMap<>();

    /* ============================ Role ============================= */

    public CitizenRole getRole() {
        return role;
    }

    public void setRole(CitizenRole role) {
        this.role = role == null ? CitizenRole.RESIDENT : role;
    }

    /* ======================== Schedule offset ====================== */

    /**
     * Stable per-NPC schedule offset in ticks, clamped to [-600, 600].
     */
    public int getScheduleOffset() {
        return scheduleOffset;
    }

    /** Assigns a random offset in [-360, 360] once, unless one is already set. */
    public void initScheduleOffset(class_5819 random) {
        if (!scheduleInitialized) {
            // The bound of 721 gives 721 values, and subtracting 360 centres them on zero, so the
            // result spans -360 to 360. The setter allows up to ±600.
            scheduleOffset = random.method_43048(721) - 360;
            scheduleInitialized = true;
        }
    }

    public void setScheduleOffset(int offset) {
        scheduleOffset = class_3532.method_15340(offset, -600, 600);
        // Setting the flag here stops a later initScheduleOffset from overwriting an explicit or
        // loaded offset.
        scheduleInitialized = true;
    }

    /* ============================ Family =========================== */

    public Set<UUID> getRelatives() {
        return Collections.unmodifiableSet(relatives);
    }

    /** Read-only ids of everyone remembered, family included. */
    public Set<UUID> getKnownIds() {
        return Collections.unmodifiableSet(familiarity.keySet());
    }

    public boolean isRelative(@Nullable UUID id) {
        return id != null && relatives.contains(id);
    }

    /**
     * Records {@code id} as a remembered family member and raises familiarity
     * with it.  Bounded by {@link #MAX_RELATIVES}; further ids are not added
     * as family.
     */
    public void addRelative(@Nullable UUID id) {
        if (id == null) {
            return;
        }
        // When the family set is full, the id is not made family. It still gets familiarity +3
        // below, so it becomes at most a FRIEND.
        if (relatives.size() < MAX_RELATIVES) {
            relatives.add(id);
        }
        recordInteraction(id, 3);
    }

    public boolean knows(@Nullable UUID id) {
        return id != null && (relatives.contains(id) || familiarity.containsKey(id));
    }

    public int getFamiliarity(@Nullable UUID id) {
        if (id == null) {
            return 0;
        }
        // A relative with no stored score reads as 5.
        return familiarity.getOrDefault(id, relatives.contains(id) ? 5 : 0);
    }

    public RelationTier relationWith(@Nullable UUID id) {
        if (id == null) {
            return RelationTier.STRANGER;
        }
        if (relatives.contains(id)) {
            return RelationTier.FAMILY;
        }
        int score = familiarity.getOrDefault(id, 0);
        // Stored scores are never below 1, so any remembered non-family id is at least an
        // ACQUAINTANCE. A score of 3 or more makes a FRIEND.
        if (score >= 3) {
            return RelationTier.FRIEND;
        }
        if (score >= 1) {
            return RelationTier.ACQUAINTANCE;
        }
        return RelationTier.STRANGER;
    }

    /**
     * Increments familiarity.  When full, the oldest-inserted non-family entry
     * is evicted so family never silently disappears under social churn.
     *
     * @return {@code true} only for first-ever non-family familiarity.
     */
    public boolean recordInteraction(@Nullable UUID id, int delta) {
        if (id == null) {
            return false;
        }
        Integer existing = familiarity.get(id);
        // This is decided before eviction and before the put. An id already in the family set
        // never counts as a first meeting.
        boolean firstTime = existing == null && !relatives.contains(id);
        // Eviction happens only for a new id. If every entry is family, nothing is removed and the
        // new id is still added.
        if (existing == null && familiarity.size() >= MAX_RELATIONS) {
            Iterator<Map.Entry<UUID, Integer>> it = familiarity.entrySet().iterator();
            while (it.hasNext()) {
                Map.Entry<UUID, Integer> entry = it.next();
                // A LinkedHashMap keeps insertion order, and re-putting an existing key does not
                // move it. A stranger seen often is still evicted by the date of first meeting.
                if (!relatives.contains(entry.getKey())) {
                    it.remove();
                    break;
                }
            }
        }
        // A delta below 1 still counts as 1, and the result is clamped to 1..100. For example, a
        // new id with delta 0 gets 1, and 99 plus 5 gives 100.
        int next = class_3532.method_15340((existing == null ? 0 : existing) + Math.max(1, delta), 1, 100);
        familiarity.put(id, next);
        return firstTime;
    }

    public int countFriends() {
        int count = 0;
        for (Map.Entry<UUID, Integer> e : familiarity.entrySet()) {
            if (!relatives.contains(e.getKey()) && e.getValue() >= 3) count++;
        }
        return count;
    }

    public int countAcquaintances() {
        int count = 0;
        // Every non-family entry counts, whatever its score, so this total includes friends.
        for (UUID id : familiarity.keySet()) if (!relatives.contains(id)) count++;
        return count;
    }

    /* ======================= Danger memory ========================= */

    /** Where danger was last remembered, or {@code null} when calm. */
    @Nullable
    public class_2338 getDangerPos() {
        return dangerTicks > 0 ? dangerPos : null;
    }

    /** Remaining TTL of the danger memory. */
    public int getDangerTicks() {
        return dangerTicks;
    }

    public MemorySource getDangerSource() {
        return dangerTicks <= 0 || dangerPos == null ? MemorySource.NONE : dangerSource;
    }

    /** Records directly witnessed danger. */
    public void recordDirectDanger(class_2338 pos, int ticks) {
        if (pos == null || ticks <= 0) {
            return;
        }
        dangerPos = pos.method_10062();
        dangerTicks = ticks;
        dangerSource = MemorySource.DIRECT;
    }

    /**
     * Stores bounded second-hand danger.  Direct observations are never
     * replaced by rumour.  Lifetime and duplicate sightings are capped.
     */
    public boolean recordRumorDanger(class_2338 pos, int ticks) {
        if (pos == null || ticks <= 0) {
            return false;
        }
        // An unexpired direct record blocks all rumours, even about another position.
        if (dangerTicks > 0 && dangerSource == MemorySource.DIRECT) {
            return false;
        }
        // Rumours live at most 1800 ticks, whatever the caller asks.
        int capped = Math.min(ticks, 1800);
        // The same position with a longer remaining life is left alone and reported as not taken.
        if (dangerTicks > capped && dangerPos != null && dangerPos.equals(pos)) {
            return false;
        }
        dangerPos = pos.method_10062();
        // The remaining time never shrinks. For example, a 1000-tick rumour at A replaced by a
        // 300-tick rumour at B leaves B with 1000 ticks.
        dangerTicks = Math.max(dangerTicks, capped);
        dangerSource = MemorySource.RUMOR;
        return true;
    }

    /** Only a direct, first-hand observation may propagate as gossip. */
    public boolean canSpreadDanger() {
        // Rumours never spread, so gossip travels only one hop from a witness.
        return dangerPos != null && dangerTicks > 0 && dangerSource == MemorySource.DIRECT;
    }

    /** Counts the danger TTL down by one tick; clears expired danger. */
    public void tickDecay() {
        if (dangerTicks > 0) {
            dangerTicks--;
            // Position and source are cleared together at zero, so the getters and save never see
            // a stale record.
            if (dangerTicks == 0) {
                dangerPos = null;
                dangerSource = MemorySource.NONE;
            }
        }
    }

    /* ======================== Current perception ==================== */

    public void recordEvent(String event, long gameTime) {
        if (event == null || event.isEmpty()) {
            return;
        }
        lastPerceivedEvent = event;
        lastPerceivedTick = gameTime;
    }

    public String getLastPerceivedEvent() {
        return lastPerceivedEvent;
    }

    public long getLastPerceivedTick() {
        return lastPerceivedTick;
    }

    public String getCurrentIntent() {
        return currentIntent;
    }

    public void setCurrentIntent(String intent) {
        currentIntent = intent != null && !intent.isEmpty() ? intent : "idle";
    }

    /* ============================ Chat ============================= */

    public void recordChat(UUID partnerId, long gameTime) {
        lastChatPartner = partnerId;
        lastChatTick = gameTime;
    }

    public boolean chattedRecentlyWith(UUID partnerId, long gameTime, long cooldownTicks) {
        return partnerId != null
                && partnerId.equals(lastChatPartner)
                && gameTime - lastChatTick < cooldownTicks;
    }

    /* ====================== Autonomy resume ======================== */

    /** Saves one non-disrupted autonomy mode for a later natural resume. */
    public void saveInterrupted(NpcBrainMode mode, String intent) {
        // A disrupted mode is ignored and any earlier saved mode is kept. A valid call overwrites
        // the earlier one.
        if (mode == null || mode.isDisrupted()) {
            return;
        }
        interruptedMode = mode;
        interruptedIntent = intent == null ? "" : intent;
    }

    @Nullable
    public NpcBrainMode consumeInterruptedMode() {
        NpcBrainMode prev = interruptedMode;
        // Both fields are cleared, so a saved mode resumes at most once.
        interruptedMode = null;
        interruptedIntent = "";
        return prev;
    }

    public String getInterruptedIntent() {
        return interruptedIntent;
    }

    /* ===================== Failed-target memory ==================== */

    /**
     * Remembers a target that proved unreachable so it is not retried.
     * Bounded by {@link #MAX_FAILED_TARGETS}; expired entries are pruned.
     */
    public void markFailedTarget(@Nullable class_2338 pos, long gameTime) {
        if (pos == null) {
            return;
        }
        if (failedTargets.size() >= MAX_FAILED_TARGETS) {
            // Expired entries are pruned only when the map is full. Until then they stay until
            // looked up.
            failedTargets.entrySet().removeIf(e -> e.getValue() <= gameTime);
            if (failedTargets.size() >= MAX_FAILED_TARGETS) {
                // Still full: drop an arbitrary entry to stay bounded.
                Iterator<class_2338> it = failedTargets.keySet().iterator();
                if (it.hasNext()) {
                    it.next();
                    it.remove();
                }
            }
        }
        // Marking at tick 1000 avoids the target while gameTime < 1600. At exactly 1600 it counts
        // as expired.
        failedTargets.put(pos.method_10062(), gameTime + FAILED_TARGET_TTL);
    }

    /** {@code true} while {@code pos} is still in its backoff window. */
    public boolean isFailedTarget(@Nullable class_2338 pos, long gameTime) {
        if (pos == null || failedTargets.isEmpty()) {
            return false;
        }
        Long until = failedTargets.get(pos);
        if (until == null) {
            return false;
        }
        // Expired records are removed lazily, on lookup.
        if (until <= gameTime) {
            failedTargets.remove(pos);
            return false;
        }
        return true;
    }

    /* ============================= NBT ============================= */

    /** Persists role, schedule, relationships and danger with bounded collections. */
    public void save(class_2487 tag) {
        // Only the fields written here persist. Chat, perception, intent, interrupted mode and
        // failed targets are not written.
        tag.method_10582("Role", role.name());
        tag.method_10569("ScheduleOffset", scheduleOffset);

        if (!relatives.isEmpty()) {
            class_2499 relList = new class_2499();
            int count = 0;
            for (UUID id : relatives) {
                relList.add(class_2512.method_25929(id));
                // The cap applies to what is written, not to the in-memory set.
                if (++count >= MAX_RELATIVES) {
                    break;
                }
            }
            tag.method_10566("Relatives", relList);
        }

        if (!familiarity.isEmpty()) {
            class_2499 knownList = new class_2499();
            class_2499 relScores = new class_2499();
            int count = 0;
            // Known and Relations are written in the same insertion order and cut at the same
            // count, so they list the same ids.
            for (Map.Entry<UUID, Integer> entry : familiarity.entrySet()) {
                knownList.add(class_2512.method_25929(entry.getKey()));
                class_2487 item = new class_2487();
                item.method_25927("Id", entry.getKey());
                item.method_10569("Score", entry.getValue());
                relScores.add(item);
                if (++count >= MAX_RELATIONS) {
                    break;
                }
            }
            tag.method_10566("Known", knownList);
            tag.method_10566("Relations", relScores);
        }

        if (dangerPos != null && dangerTicks > 0) {
            tag.method_10566("DangerPos", class_2512.method_10692(dangerPos));
            tag.method_10569("DangerTicks", dangerTicks);
            tag.method_10582("DangerSource", dangerSource.name());
        }
    }

    /**
     * Restores all fields and revalidates them before use.
     *
     * @param maxDangerTicks the entity's danger TTL, so a corrupted or
     *                       tampered value can never store a permanent threat
     */
    public void load(class_2487 tag, int maxDangerTicks, class_5819 random) {
        if (tag.method_10545("Role")) {
            try {
                // An unknown role name falls back to RESIDENT. If the key is absent, the current
                // role is left as it is.
                role = CitizenRole.valueOf(tag.method_10558("Role"));
            } catch (IllegalArgumentException ignored) {
                role = CitizenRole.RESIDENT;
            }
        }
        if (tag.method_10545("ScheduleOffset")) {
            // The loaded offset goes through the setter, so it is clamped to [-600, 600].
            setScheduleOffset(tag.method_10550("ScheduleOffset"));
        } else {
            initScheduleOffset(random);
        }

        // 9 = list tag, 10 = compound tag, 11 = int-array tag (UUID)
        relatives.clear();
        if (tag.method_10573("Relatives", 9)) {
            for (class_2520 entry : tag.method_10554("Relatives", 11)) {
                relatives.add(class_2512.method_25930(entry));
            }
        }

        familiarity.clear();
        if (tag.method_10573("Relations", 9)) {
            class_2499 list = tag.method_10554("Relations", 10);
            // Relations are read first and stop at MAX_RELATIONS. Scores are clamped to 1..100
            // like live updates.
            for (int i = 0; i < list.size() && familiarity.size() < MAX_RELATIONS; i++) {
                class_2487 item = list.method_10602(i);
                if (item.method_25928("Id")) {
                    familiarity.put(item.method_25926("Id"), class_3532.method_15340(item.method_10550("Score"), 1, 100));
                }
            }
        }
        if (tag.method_10573("Known", 9)) {
            // Ids without a stored score count as acquaintances.
            for (class_2520 entry : tag.method_10554("Known", 11)) {
                UUID id = class_2512.method_25930(entry);
                // putIfAbsent means Known never overrides a score read from Relations.
                familiarity.putIfAbsent(id, 1);
            }
        }
        // This runs last, so a stored score wins. A relative with no score gets 3, which is FRIEND
        // level, although relationWith reports FAMILY anyway.
        for (UUID rel : relatives) familiarity.putIfAbsent(rel, 3);

        dangerPos = class_2512.method_10691(tag, "DangerPos").orElse(null);
        // A stored value above the caller's limit is cut. For example, 5000 with a limit of 1200
        // gives 1200. Without a position, the ticks are ignored.
        dangerTicks = dangerPos == null ? 0
                : class_3532.method_15340(tag.method_10550("DangerTicks"), 0, maxDangerTicks);
        // Normalise an expired or location-less record so stale danger can
        // never resurface later.
        if (dangerTicks <= 0) {
            dangerPos = null;
            dangerSource = MemorySource.NONE;
        } else if (tag.method_10545("DangerSource")) {
            try {
                dangerSource = MemorySource.valueOf(tag.method_10558("DangerSource"));
                // A live record saved as NONE, or with an unreadable source, is treated as DIRECT,
                // which lets it spread as gossip.
                if (dangerSource == MemorySource.NONE) dangerSource = MemorySource.DIRECT;
            } catch (IllegalArgumentException ignored) {
                dangerSource = MemorySource.DIRECT;
            }
        } else {
            dangerSource = MemorySource.DIRECT;
        }
    }
}
