/*
 * Holds one player's ghoul progression and combat state, and derives combat numbers from it:
 * effective level, RC reserve, RC factor, damage multiplier, stage and charge counts. Loading goes
 * through CODEC: the flat BASE fields build an instance through the private constructor, then
 * migrate applies the nested growth block or derives it from level and kakuja when the block is
 * absent. Mutators that change synced state set the dirty flag, which isDirty reports until
 * clearDirty resets it. On the receiving side, applySync overwrites a subset of fields from a
 * SyncGhoulPayload. Combat windows are game-time deadlines compared with the caller's current
 * time.
 */
package com.bratavo.ghoul;

import com.bratavo.network.SyncGhoulPayload;
import com.bratavo.util.Tr;
import com.mojang.serialization.Codec;
import com.mojang.serialization.MapCodec;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import java.util.Arrays;
import java.util.Optional;

import net.minecraft.class_3532;

/**
 * Per-player ghoul state: species, kagune, progression, heat and the live
 * combat timers. Saved through {@link #CODEC} and mirrored to clients via
 * {@link #applySync}.
 */
public class GhoulData {

    /**
     * Pivot of both curves: soft is the identity up to here and xpToNextLevel stops being linear
     * here.
     */
    public static final int MAX_LEVEL = 50;

    /**
     * Hard cap on the stored level; addXp stops here and zeroes xp once it is reached.
     */
    public static final int LEVEL_LIMIT = 999;

    /** How quickly the level curve flattens past {@link #MAX_LEVEL} — see {@link #soft}. */
    public static final float SOFT_ROOM = 30.0F;

    /**
     * Length of cooldownEnd, so valid slot indices run from 0 to 6.
     */
    public static final int ABILITY_SLOTS = 7;

    public static final int KAKUJA_FULL = 100;

    public static final boolean WHOLE_KAKUJA = false;

    public static final float KAKUJA_POWER = 1.35F;

    /**
     * At or above this, an active kakuja is phase 2 rather than phase 1.
     */
    public static final int KAKUJA_HALF = 50;

    public static final float HALF_KAKUJA_POWER = 1.18F;

    /**
     * Threshold for armKakujaUnlocked.
     */
    public static final int KAKUJA_ARM = 25;

    public static final float ARM_KAKUJA_POWER = 1.09F;

    /**
     * Multiplies current RC into the extra rcFactor term counted while the kagune is out.
     */
    public static final float KAKUHOU_PER_WOUND = 0.15F;

    /**
     * growthState always writes this value, whatever version was read.
     */
    public static final int PROGRESSION_VERSION = 3;

    /**
     * The progression block, stored nested under {@code "growth"} and versioned.
     */
    public record GrowthState(int version, float stability, int stageFloor, boolean cannibal, int affinityYoshimura,
            int affinityTouka, int affinityNishiki, long lastChatDay, int pace, int releases, long lastParcelTick) {

        /**
         * Each default matches the initial value of the matching GhoulData field, so a partial
         * growth block decodes to the same values a fresh instance starts with.
         */
        public static final Codec<GrowthState> CODEC = RecordCodecBuilder.create(inst -> inst.group(
                Codec.INT.optionalFieldOf("version", PROGRESSION_VERSION).forGetter(GrowthState::version),
                Codec.FLOAT.optionalFieldOf("stability", 100.0F).forGetter(GrowthState::stability),
                Codec.INT.optionalFieldOf("stage_floor", 0).forGetter(GrowthState::stageFloor),
                Codec.BOOL.optionalFieldOf("cannibal", false).forGetter(GrowthState::cannibal),
                Codec.INT.optionalFieldOf("aff_yoshimura", 15).forGetter(GrowthState::affinityYoshimura),
                Codec.INT.optionalFieldOf("aff_touka", 10).forGetter(GrowthState::affinityTouka),
                Codec.INT.optionalFieldOf("aff_nishiki", 10).forGetter(GrowthState::affinityNishiki),
                Codec.LONG.optionalFieldOf("last_chat_day", -1L).forGetter(GrowthState::lastChatDay),
                Codec.INT.optionalFieldOf("pace", 100).forGetter(GrowthState::pace),
                Codec.INT.optionalFieldOf("releases", 0).forGetter(GrowthState::releases),
                Codec.LONG.optionalFieldOf("last_parcel_tick", -1L).forGetter(GrowthState::lastParcelTick)
        ).apply(inst, GrowthState::new));
    }

    /** The flat top-level fields of the save object. */
    private static final MapCodec<GhoulData> BASE = RecordCodecBuilder.mapCodec(inst -> inst.group(
            Codec.STRING.optionalFieldOf("species", Species.HUMAN.id()).forGetter(d -> d.species.id()),
            Codec.STRING.optionalFieldOf("kagune", KaguneKind.RIZE.id()).forGetter(d -> d.kind.id()),
            Codec.INT.optionalFieldOf("level", 1).forGetter(GhoulData::getLevel),
            Codec.INT.optionalFieldOf("xp", 0).forGetter(GhoulData::getXp),
            Codec.FLOAT.optionalFieldOf("rc", 100.0F).forGetter(GhoulData::getRc),
            Codec.INT.optionalFieldOf("flesh_eaten", 0).forGetter(GhoulData::getFleshEaten),
            Codec.BOOL.optionalFieldOf("born", false).forGetter(GhoulData::isBorn),
            Codec.LONG.optionalFieldOf("last_parcel_day", -1L).forGetter(GhoulData::getLastParcelDay),
            Codec.INT.optionalFieldOf("heat", 0).forGetter(GhoulData::getHeat),
            Codec.INT.optionalFieldOf("mask_heat", 0).forGetter(GhoulData::getMaskHeat),
            Codec.INT.optionalFieldOf("kakuja", 0).forGetter(GhoulData::getKakuja),
            Codec.INT.optionalFieldOf("ccg_kills", 0).forGetter(GhoulData::getCcgKills),
            Codec.BOOL.optionalFieldOf("ccg_member", false).forGetter(GhoulData::isCcgMember),
            Codec.BOOL.optionalFieldOf("anteiku_worker", false).forGetter(GhoulData::isAnteikuWorker),
            Codec.INT.optionalFieldOf("anteiku_served", 0).forGetter(GhoulData::getAnteikuServed)
    ).apply(inst, GhoulData::new));

    /** The base fields plus the optional nested growth block. */
    public static final Codec<GhoulData> CODEC = RecordCodecBuilder.create(inst -> inst.group(
            BASE.forGetter(d -> d),
            GrowthState.CODEC.optionalFieldOf("growth").forGetter(d -> Optional.of(d.growthState()))
    ).apply(inst, (d, growth) -> {
        // The getter always supplies a growth block, so growth is empty only for saves written
        // without one; migrate then derives the block.
        d.migrate(growth.orElse(null));
        return d;
    }));

    /**
     * Defaults apply to new players; decoding replaces species and kind through the private
     * constructor.
     */
    private Species species = Species.HUMAN;
    private KaguneKind kind = KaguneKind.RIZE;
    private int level = 1;
    /** Progress toward the next level. */
    private int xp;
    private float rc = 100.0F;
    private int fleshEaten;
    private boolean born;
    private long lastParcelDay = -1L;
    private long lastParcelTick = -1L;
    private int heat;
    private int maskHeat;
    private int kakuja;
    private float wounds;
    private float deepWounds;
    private float mended;
    private float hardened;
    private float hungerSeen;
    /**
     * Game time when kakuja began, set only through setKakujaSince.
     */
    private long kakujaSince;
    private int ccgKills;
    private boolean ccgMember;
    private boolean anteikuWorker;
    private int anteikuServed;
    /**
     * Persisted only inside the growth block; loseStability and setStability change it.
     */
    private float stability = 100.0F;
    /**
     * Minimum stage ordinal that getStage raises the level-driven stage to.
     */
    private int stageFloor;
    private boolean cannibal;
    private int affinityYoshimura = 15;
    private int affinityTouka = 10;
    private int affinityNishiki = 10;
    private long lastChatDay = -1L;
    private int pace = 100;
    private int releases;
    private boolean kaguneActive;
    private boolean kakujaActive;
    private boolean lance;
    private boolean impale;
    private boolean kakujaIncomplete;
    private long exhaustedUntil;
    private long guardUntil;
    private long dodgeUntil;
    private long dodgeReadyAt;
    private long regenUntil;
    private long regenReadyAt;
    private long kaguneWoundUntil;
    private long flurryReadyAt;

    public boolean isLance() {
        // The lance flag is stored but never reported as active.
        if (lance) {
        }
        return false;
    }

    public void setLance(boolean lance) {
        this.lance = lance;
    }

    public boolean isImpale() {
        // Requires stage II or higher as well as the stored flag, so a lower stage hides the flag
        // without clearing it.
        return impale && getStage().ordinal() >= KaguneStage.II.ordinal();
    }

    public void setImpale(boolean impale) {
        this.impale = impale;
    }

    /** Position in the melee combo and when the last blow landed. */
    private int meleeBlow = -1;
    private long lastMelee;
    /**
     * Per-slot game time at which that ability slot is free again; 0 means free.
     */
    private final long[] cooldownEnd = new long[ABILITY_SLOTS];
    /**
     * Starts true, so a freshly built instance counts as changed.
     */
    private boolean dirty = true;
    private int nishikiHint;
    /**
     * Defaults to -1 and never marks the instance dirty.
     */
    private int lastTrackedState = -1;
    private long yamoriSwellPeakUntil;
    private long yamoriSwellUntil;
    /**
     * Both swell scales rest at 1.0, which getYamoriSwell also returns when idle.
     */
    private float yamoriSwellPeak = 1.0F;
    private float yamoriSwellSustain = 1.0F;
    private long shadowUntil;
    private long squadAt;

    public GhoulData() {
    }

    private GhoulData(String speciesId, String kindId, int level, int xp, float rc, int fleshEaten, boolean born,
                      long lastParcelDay, int heat, int maskHeat, int kakuja, int ccgKills,
                      boolean ccgMember, boolean anteikuWorker, int anteikuServed) {
        // Assigned in this order so kind and level are set before rc is bounded by getMaxRc.
        // kakujaActive is still false here, so no kakuja multiplier applies.
        this.ccgMember = ccgMember;
        this.ccgKills = Math.max(0, ccgKills);
        this.anteikuWorker = anteikuWorker;
        this.anteikuServed = Math.max(0, anteikuServed);
        this.kakuja = class_3532.method_15340(kakuja, 0, KAKUJA_FULL);
        this.lastParcelDay = lastParcelDay;
        this.heat = class_3532.method_15340(heat, 0, 100);
        this.maskHeat = class_3532.method_15340(maskHeat, 0, 100);
        this.species = Species.byId(speciesId);
        this.kind = KaguneKind.byId(kindId);
        this.level = class_3532.method_15340(level, 1, LEVEL_LIMIT);
        this.xp = Math.max(0, xp);
        this.fleshEaten = Math.max(0, fleshEaten);
        this.born = born;
        // Bounding rc last uses the decoded kind and level. A saved RC above the new reserve is
        // cut back to it.
        this.rc = class_3532.method_15363(rc, 0.0F, getMaxRc());
    }

    /**
     * The effective level: the identity up to {@link #MAX_LEVEL}, then a curve
     * that keeps climbing ever more slowly.
     */
    public static float soft(int level) {
        // Past MAX_LEVEL each extra level adds less. Level 80: 30 extra levels become 30 / (1 +
        // 30/30) = 15, giving 65. Level 51 gives about 50.97.
        return level <= MAX_LEVEL ? level : MAX_LEVEL + (level - MAX_LEVEL) / (1 + (level - MAX_LEVEL) / SOFT_ROOM);
    }

    public float softLevel() {
        return soft(level);
    }

    /** The soft level plus the fraction of xp gathered toward the next one. */
    private float grownLevel() {
        // A capped player has no next level, so progress counts as 0. Otherwise, level 10 with 95
        // of 230 xp gives about 0.41 of the step from soft(10) to soft(11), so about 10.41.
        float toward = level >= LEVEL_LIMIT ? 0.0F
                : class_3532.method_15363((float) xp / xpToNextLevel(level), 0.0F, 1.0F);
        return softLevel() + toward * (soft(level + 1) - softLevel());
    }

    public float reserve() {
        // Uses grownLevel, so RC capacity rises smoothly with xp between levels, not only at
        // level-ups.
        return kind.baseRc() + (grownLevel() - 1.0F) * kind.rcPerLevel();
    }

    public int reserveAt(int lvl) {
        // Unlike reserve, ignores current xp and truncates to an int; useful for previewing
        // another level's reserve.
        return (int) (kind.baseRc() + (soft(lvl) - 1.0F) * kind.rcPerLevel());
    }

    public int getMaxRc() {
        // The reserve is enlarged while kakuja is active, by phase.
        int base = (int) reserve();
        if (kakujaActive) {
            float baseValue = base;
            float multiplier;
            switch (kakujaPhase()) {
                case 1 -> multiplier = 1.10F;
                case 2 -> multiplier = 1.22F;
                default -> multiplier = 1.45F;
            }
            base = (int) (baseValue * multiplier);
        }
        return base;
    }

    public int rcFactor() {
        if (!species.isGhoul()) {
            // Non-ghouls get a small number driven by level and, for members, kills. Level 10 with
            // 100 kills as a member: 250 + 20 + 5 = 275, then passed through method_15340 with
            // bounds 200 and 500.
            return class_3532.method_15340(250 + level * 2 + (ccgMember ? ccgKills / 20 : 0), 200, 500);
        }
        // span reaches 1 at level 50 and goes past 1 beyond it. Level 50 with 0 xp gives base
        // 8000; kakuja 50 adds 1000; with the kagune out, 200 RC adds 30, for 9030.
        float span = (grownLevel() - 1) / (float) (MAX_LEVEL - 1);
        int base = Math.round(1000.0F + span * 7000.0F);
        int dense = Math.round(density() * 2000.0F);
        int blood = kaguneActive ? Math.round(rc * KAKUHOU_PER_WOUND) : 0;
        return base + dense + blood;
    }

    /** The xp still needed to reach the level at which this kind attains {@code stage}. */
    public int cellsTo(KaguneStage stage) {
        // Starts negative so xp already earned counts. Level 3 with 40 xp, target reached at 5:
        // -40 + 90 + 110 = 160. When the target level is already reached the loop is skipped and
        // the result is 0.
        int cells = -xp;
        for (int l = level; l < kind.reachedAt(stage); l++) {
            cells += xpToNextLevel(l);
        }
        return Math.max(0, cells);
    }

    /** Linear below {@link #MAX_LEVEL}, then growing by 10% per level. */
    public static int xpToNextLevel(int level) {
        int plain = 30 + level * 20;
        // Level 1 needs 50 and level 49 needs 1010. From level 50 the linear amount is multiplied
        // by 1.1 per level above 49, so level 50 needs 1030 * 1.1 = 1133.
        return level < MAX_LEVEL ? plain : Math.round(plain * (float) Math.pow(1.1, level - MAX_LEVEL + 1));
    }

    public float damageMultiplier() {
        // At level 21 the level term is 1 + 20 * 0.05 = 2.0, then scaled by the stage's power and
        // the kakuja phase power.
        return (1.0F + (softLevel() - 1) * 0.05F) * getStage().power() * kakujaPower();
    }

    public float kakujaPower() {
        // Phase 0 (inactive) leaves damage unscaled; phases 1 and 2 use the arm and half powers;
        // any other phase uses KAKUJA_POWER.
        float power;
        switch (kakujaPhase()) {
            case 0 -> power = 1.0F;
            case 1 -> power = ARM_KAKUJA_POWER;
            case 2 -> power = HALF_KAKUJA_POWER;
            default -> power = KAKUJA_POWER;
        }
        return power;
    }

    /**
     * The current stage: the level-driven stage, raised to the stored floor,
     * then capped at what this kind can reach.
     */
    public KaguneStage getStage() {
        KaguneStage grown = kind.grown(level);
        // A floor above the grown stage replaces it, with the floor ordinal limited to IV so the
        // array lookup stays in range. Floor 3 over a grown stage of ordinal 1 selects
        // values()[3]. cap(kind) is applied last.
        KaguneStage floored = grown.ordinal() >= stageFloor ? grown
                : KaguneStage.values()[Math.min(stageFloor, KaguneStage.IV.ordinal())];
        return floored.cap(kind);
    }

    /**
     * Snapshot of the nested {@code growth} block for the codec.
     */
    public GrowthState growthState() {
        // lastParcelTick travels in this block, while lastParcelDay is a top-level field.
        return new GrowthState(PROGRESSION_VERSION, stability, stageFloor, cannibal, affinityYoshimura, affinityTouka,
                affinityNishiki, lastChatDay, pace, releases, lastParcelTick);
    }

    /**
     * Applies the decoded growth block; when a save has none ({@code null}),
     * the values are derived from the level and kakuja instead.
     */
    void migrate(GrowthState growth) {
        if (growth == null) {
            // Legacy saves: the floor becomes the level's stage, stability the configured maximum,
            // and any kakuja progress counts as cannibalism. pace and releases keep their field
            // defaults.
            stageFloor = KaguneStage.forLevel(level).ordinal();
            stability = KaguneConfig.get().stability.max;
            cannibal = kakuja > 0;
            affinityYoshimura = 15;
            affinityTouka = 10;
            affinityNishiki = 10;
            lastChatDay = -1L;
            lastParcelTick = -1L;
        } else {
            // Every stored value is passed through the bounding helper, so out-of-range saves are
            // pulled into the ranges the setters use.
            stageFloor = class_3532.method_15340(growth.stageFloor(), 0, KaguneStage.IV.ordinal());
            stability = class_3532.method_15363(growth.stability(), 0.0F, KaguneConfig.get().stability.max);
            cannibal = growth.cannibal();
            affinityYoshimura = class_3532.method_15340(growth.affinityYoshimura(), 0, 100);
            affinityTouka = class_3532.method_15340(growth.affinityTouka(), 0, 100);
            affinityNishiki = class_3532.method_15340(growth.affinityNishiki(), 0, 100);
            lastChatDay = growth.lastChatDay();
            pace = class_3532.method_15340(growth.pace(), 0, 100);
            releases = Math.max(0, growth.releases());
            lastParcelTick = growth.lastParcelTick();
        }
        // Either branch marks the instance dirty, so freshly loaded data is treated as changed.
        dirty = true;
    }

    public int getAffinity(String staffId) {
        // Ids match case-insensitively; an unknown id reads as 0, and addAffinity ignores it but
        // still marks dirty.
        if ("yoshimura".equalsIgnoreCase(staffId)) return affinityYoshimura;
        if ("touka".equalsIgnoreCase(staffId)) return affinityTouka;
        if ("nishiki".equalsIgnoreCase(staffId)) return affinityNishiki;
        return 0;
    }

    public void addAffinity(String staffId, int amount) {
        if ("yoshimura".equalsIgnoreCase(staffId)) {
            affinityYoshimura = class_3532.method_15340(affinityYoshimura + amount, 0, 100);
        } else if ("touka".equalsIgnoreCase(staffId)) {
            affinityTouka = class_3532.method_15340(affinityTouka + amount, 0, 100);
        } else if ("nishiki".equalsIgnoreCase(staffId)) {
            affinityNishiki = class_3532.method_15340(affinityNishiki + amount, 0, 100);
        }
        dirty = true;
    }

    public static String getAffinityTier(int aff) {
        // Checked from the top: 75 and up, 50 to 74, 25 to 49, then everything below, including
        // negatives.
        if (aff >= 75) return Tr.t("text.bratavo.ghoul_data.1");
        if (aff >= 50) return Tr.t("text.bratavo.ghoul_data.2");
        if (aff >= 25) return Tr.t("text.bratavo.ghoul_data.3");
        return Tr.t("text.bratavo.ghoul_data.4");
    }

    /** The pace, 0..100. */
    public int getPace() {
        return pace;
    }

    public int getReleases() {
        return releases;
    }

    public void addRelease() {
        // Capped at 100000, far above the 100 that saturates releaseMastery.
        releases = Math.min(100_000, releases + 1);
    }

    public void setReleases(int releases) {
        this.releases = Math.max(0, releases);
    }

    /** 0..1 — releases weigh 65%, level progress toward {@link #MAX_LEVEL} 35%. */
    public float releaseMastery() {
        // 50 releases at level 25 give 0.5 * 0.65 + (24/49) * 0.35, about 0.50.
        float seen = class_3532.method_15363(releases / 100.0F, 0.0F, 1.0F);
        float invested = class_3532.method_15363((level - 1) / 49.0F, 0.0F, 1.0F);
        return seen * 0.65F + invested * 0.35F;
    }

    public void setPace(int pace) {
        this.pace = class_3532.method_15340(pace, 0, 100);
        dirty = true;
    }

    /** Day of the last chat; -1 = never. */
    public long getLastChatDay() {
        return lastChatDay;
    }

    public void setLastChatDay(long day) {
        this.lastChatDay = day;
        dirty = true;
    }

    public float getStability() {
        return stability;
    }

    public void setStability(float value) {
        this.stability = class_3532.method_15363(value, 0.0F, KaguneConfig.get().stability.max);
        dirty = true;
    }

    /** Loses stability and permanently marks the ghoul as a cannibal. */
    public void loseStability(float amount) {
        // Set before the stability change, so even a zero or negative amount marks the ghoul as a
        // cannibal.
        this.cannibal = true;

        setStability(this.stability - amount);
    }

    public boolean mindLost() {
        // Both need an active half kakuja and stability under a configured threshold; frenzyBelow
        // and slippingBelow are separate config values.
        return kakujaActive && isHalfKakuja() && stability < KaguneConfig.get().stability.frenzyBelow;
    }

    public boolean mindSlipping() {
        return kakujaActive && isHalfKakuja() && stability < KaguneConfig.get().stability.slippingBelow;
    }

    public boolean isCannibal() {
        return cannibal;
    }

    public int getStageFloor() {
        return stageFloor;
    }

    public GhoulRating getRating() {
        return GhoulRating.forLevel(level);
    }

    public int kaguneCount() {
        return kind.count(getStage());
    }

    /**
     * Grants xp and returns the number of levels gained. Only ghouls gain xp.
     */
    public int addXp(int amount) {
        // Humans, capped players and non-positive amounts get nothing and leave dirty untouched.
        if (!species.isGhoul() || level >= LEVEL_LIMIT || amount <= 0) {
            return 0;
        }
        xp += amount;
        int gained = 0;
        // Loops so one large grant can cross several levels. From level 1 with 0 xp, 120 xp gives
        // level 2 with 70 xp, then level 3 with 0 xp: 2 levels.
        while (level < LEVEL_LIMIT && xp >= xpToNextLevel(level)) {
            xp -= xpToNextLevel(level);
            level++;
            gained++;
        }
        if (level >= LEVEL_LIMIT) {
            xp = 0;
        }
        if (gained > 0) {
            // RC is refilled only when a level was gained, using the new, larger maximum.
            rc = getMaxRc();
        }
        dirty = true;
        return gained;
    }

    /** Jumps to a level, clearing xp and refilling RC. */
    public void setLevel(int newLevel) {
        this.level = class_3532.method_15340(newLevel, 1, LEVEL_LIMIT);
        this.xp = 0;
        // Refilled after the level changes, so the RC matches the new reserve.
        this.rc = getMaxRc();
        dirty = true;
    }

    /** Spends RC, returning false if they can't afford it. */
    public boolean tryConsumeRc(float amount) {
        // A failed spend changes nothing and does not mark dirty.
        if (!species.isGhoul() || rc < amount) {
            return false;
        }
        rc -= amount;
        dirty = true;
        return true;
    }

    public void addRc(float amount) {
        float old = rc;
        rc = class_3532.method_15363(rc + amount, 0.0F, getMaxRc());
        // Dirty only on a real change, so topping up a full reserve does not mark the instance
        // changed.
        if (old != rc) {
            dirty = true;
        }
    }

    public Species getSpecies() {
        return species;
    }

    public void setSpecies(Species newSpecies) {
        this.species = newSpecies;
        dirty = true;
    }

    public boolean isGhoul() {
        return species.isGhoul();
    }

    public KaguneKind getKind() {
        return kind;
    }

    public void setKind(KaguneKind newKind) {
        this.kind = newKind;
        dirty = true;
    }

    public KaguneType getType() {
        return kind.type();
    }

    public boolean isBorn() {
        return born;
    }

    public void setBorn(boolean born) {
        this.born = born;
        dirty = true;
    }

    public long getLastParcelDay() {
        return lastParcelDay;
    }

    public void setLastParcelDay(long day) {
        // Unlike most setters, this one does not mark the instance dirty.
        this.lastParcelDay = day;
    }

    public long getLastParcelTick() {
        return lastParcelTick;
    }

    public void setLastParcelTick(long tick) {
        this.lastParcelTick = tick;
        dirty = true;
    }

    public void addFleshEaten() {
        fleshEaten++;
        dirty = true;
    }

    public boolean isCcgMember() {
        return ccgMember;
    }

    public void setCcgMember(boolean member) {
        this.ccgMember = member;
        dirty = true;
    }

    public int getCcgKills() {
        return ccgKills;
    }

    public void addCcgMerit(int merit) {
        // Negative merit is ignored; the stored total only grows here.
        ccgKills += Math.max(0, merit);
        dirty = true;
    }

    public boolean isAnteikuWorker() {
        return anteikuWorker;
    }

    public void setAnteikuWorker(boolean worker) {
        this.anteikuWorker = worker;
        dirty = true;
    }

    public int getAnteikuServed() {
        return anteikuServed;
    }

    public void addAnteikuServed() {
        anteikuServed++;
        dirty = true;
    }

    /** The translation key of the worker's Anteiku rank, which rises with the orders served. */
    public String anteikuRankKey() {
        // 0 to 9 served gives trainee, 10 to 49 waiter, 50 and up barista.
        String rank = anteikuServed >= 50 ? "barista" : anteikuServed >= 10 ? "waiter" : "trainee";
        return "anteiku.bratavo.rank." + rank;
    }

    public int getKakuja() {
        return kakuja;
    }

    public boolean kakujaUnlocked() {
        return kakuja >= KAKUJA_FULL;
    }

    public boolean armKakujaUnlocked() {
        return kakuja >= KAKUJA_ARM;
    }

    /** 0 = inactive, 1 = arm, 2 = half, 3 = whole. */
    public int kakujaPhase() {
        // Phase 1 or 2 is chosen by kakuja progress: an active state at 50 or more reports phase
        // 2, below that phase 1.
        if (!kakujaActive) {
            return 0;
        }
        if (!isHalfKakuja()) {
            return 3;
        }
        return kakuja >= KAKUJA_HALF ? 2 : 1;
    }

    public boolean halfKakujaUnlocked() {
        return kakuja >= KAKUJA_HALF;
    }

    public boolean isHalfKakuja() {
        return kakujaActive;
    }

    public long kakujaSince() {
        return kakujaSince;
    }

    public void setKakujaSince(long gameTime) {
        this.kakujaSince = gameTime;
    }

    public float density() {
        // 0.0 to 1.0 while kakuja stays within 0 to KAKUJA_FULL.
        return kakuja / 100.0F;
    }

    public float hungerSeen() {
        return hungerSeen;
    }

    public void setHungerSeen(float exhaustion) {
        this.hungerSeen = exhaustion;
    }

    /** Records damage taken, capped at {@code most}; deep wounds never exceed all wounds. */
    public void wound(float amount, boolean deep, float most) {
        if (!species.isGhoul() || amount <= 0.0F) {
            return;
        }
        // With a cap of 20 and 18 recorded, a wound of 5 leaves 20. A deep wound adds to
        // deepWounds but is cut to the new total.
        wounds = Math.min(most, wounds + amount);
        if (deep) {
            deepWounds = Math.min(wounds, deepWounds + amount);
        }
    }

    /**
     * Closes wounds by the healed amount and returns the whole units earned;
     * deep wounds count double and also build up hardening.
     */
    public int mend(float healed) {
        if (!species.isGhoul() || healed <= 0.0F || wounds <= 0.0F) {
            return 0;
        }
        // Deep wounds heal first within the closed amount. Wounds 10, deep 4, healed 6: 6 close, 4
        // of them deep, hardening gains 0.6 and mended gains (6 + 4) * 2 = 20, so 20 is returned.
        float closed = Math.min(healed, wounds);
        float deep = Math.min(closed, deepWounds);
        wounds -= closed;
        deepWounds -= deep;
        hardened += deep * 0.15F;
        mended += (closed + deep) * 2.0F;
        int worth = (int) mended;
        // The fraction is carried: healing 0.3 of plain wounds returns 0 but keeps 0.6 for the
        // next call.
        mended -= (float) worth;
        return worth;
    }

    /** Takes the whole part of the accumulated hardening, keeping the fraction. */
    public int takeHardened() {
        // A hardening of 2.35 returns 2 and keeps 0.35.
        int whole = (int) hardened;
        hardened -= (float) whole;
        return whole;
    }

    /** Adds kakuja progress; returns whether it is now full. */
    public boolean addKakuja(int amount) {
        // A full or non-positive grant returns false, so true comes only from the call that fills
        // kakuja.
        if (!species.isGhoul() || kakuja >= KAKUJA_FULL || amount <= 0) {
            return false;
        }
        kakuja = Math.min(KAKUJA_FULL, kakuja + amount);
        dirty = true;
        return kakuja >= KAKUJA_FULL;
    }

    public void setKakuja(int amount) {
        this.kakuja = Math.max(0, Math.min(KAKUJA_FULL, amount));
        dirty = true;
    }

    public boolean isKakujaIncomplete() {
        return kakujaIncomplete;
    }

    public void setKakujaIncomplete(boolean incomplete) {
        this.kakujaIncomplete = incomplete;
        dirty = true;
    }

    public boolean isKakujaActive() {
        return kakujaActive;
    }

    public void setKakujaActive(boolean active) {
        this.kakujaActive = active;
        // Leaving kakuja also drops the incomplete flag and resets the swell to its idle values.
        if (!active) {
            kakujaIncomplete = false;
            clearYamoriSwell();
        }
        dirty = true;
    }

    public void triggerYamoriSwell(long now, float peakScale, int peakTicks, float sustainScale, int sustainTicks) {
        yamoriSwellPeak = class_3532.method_15363(peakScale, 1.0F, 2.0F);
        yamoriSwellSustain = class_3532.method_15363(sustainScale, 1.0F, 2.0F);
        // Now 100, peak 20, sustain 60: the peak ends at 120, and the swell ends at 160 or at an
        // already later end.
        yamoriSwellPeakUntil = now + Math.max(0, peakTicks);
        yamoriSwellUntil = Math.max(yamoriSwellUntil, now + Math.max(peakTicks, sustainTicks));
    }

    public void clearYamoriSwell() {
        yamoriSwellPeakUntil = 0L;
        yamoriSwellUntil = 0L;
        yamoriSwellPeak = 1.0F;
        yamoriSwellSustain = 1.0F;
    }

    /** The swell scale: the peak first, then the sustain, 1.0 when idle or not a Yamori kakuja. */
    public float getYamoriSwell(long now) {
        if (kakujaActive && kind == KaguneKind.YAMORI && now < yamoriSwellUntil) {
            // Applies only while kakuja is active on a Yamori kagune.
            return now < yamoriSwellPeakUntil ? yamoriSwellPeak : yamoriSwellSustain;
        }
        return 1.0F;
    }

    public int getHeat() {
        return heat;
    }

    public int getMaskHeat() {
        return maskHeat;
    }

    public void newMask() {
        // Only the masked heat is halved; unmasked heat stays.
        maskHeat /= 2;
        dirty = true;
    }

    public void addHeat(boolean masked, int amount) {
        if (masked) {
            maskHeat = class_3532.method_15340(maskHeat + amount, 0, 100);
        } else {
            heat = class_3532.method_15340(heat + amount, 0, 100);
        }
        dirty = true;
    }

    public void coolHeat() {
        // Dirty only when something was above zero, so idle cooling does not mark the instance
        // changed.
        if (heat > 0 || maskHeat > 0) {
            heat = Math.max(0, heat - 1);
            maskHeat = Math.max(0, maskHeat - 1);
            dirty = true;
        }
    }

    public void clearHeat() {
        heat = 0;
        maskHeat = 0;
        dirty = true;
    }

    public void halveHeat() {
        // Integer halving rounds down: 7 becomes 3.
        heat /= 2;
        maskHeat /= 2;
        dirty = true;
    }

    /**
     * Defaults to -1 until setSquad stores a lead.
     */
    private int squadLead = -1;
    private int squadSize;
    /**
     * These block, capture, guard-break, riposte and parry times are not among the fields
     * applySync copies, and their setters do not mark dirty.
     */
    private long blockUntil;
    private long blockShownAt;
    private long capturedAt;
    private long guardBrokenUntil;
    private long riposteUntil;
    private long blockFrom;
    private long parryReadyAt;

    public long getShadowUntil() {
        return shadowUntil;
    }

    public void setShadowUntil(long until) {
        this.shadowUntil = until;
        dirty = true;
    }

    public long getSquadAt() {
        return squadAt;
    }

    public int getSquadLead() {
        return squadLead;
    }

    public int getSquadSize() {
        return squadSize;
    }

    public void setSquad(long at, int lead, int size) {
        this.squadAt = at;
        this.squadLead = lead;
        this.squadSize = size;
        dirty = true;
    }

    public boolean isKaguneActive() {
        return kaguneActive;
    }

    public void setKaguneActive(boolean active) {
        this.kaguneActive = active;
        if (!active) {
            // Retracting the kagune also clears the Nishiki hint.
            clearNishikiHint();
        }
        dirty = true;
    }

    public boolean isExhausted(long gameTime) {
        return exhaustedUntil > gameTime;
    }

    public long getExhaustedUntil() {
        return exhaustedUntil;
    }

    public void setExhaustedUntil(long gameTime) {
        this.exhaustedUntil = gameTime;
        dirty = true;
    }

    public boolean isBlocking(long gameTime) {
        return blockUntil > gameTime;
    }

    public void setBlockUntil(long gameTime) {
        // Blocking lasts while this deadline is later than the time passed to isBlocking.
        this.blockUntil = gameTime;
    }

    public long blockShownAt() {
        return blockShownAt;
    }

    public void setBlockShownAt(long gameTime) {
        this.blockShownAt = gameTime;
    }

    public long capturedAt() {
        return capturedAt;
    }

    public void setCapturedAt(long gameTime) {
        this.capturedAt = gameTime;
    }

    public boolean guardBroken(long gameTime) {
        return guardBrokenUntil > gameTime;
    }

    public void setGuardBrokenUntil(long gameTime) {
        this.guardBrokenUntil = gameTime;
    }

    public boolean riposte(long gameTime) {
        return riposteUntil > gameTime;
    }

    public void setRiposteUntil(long gameTime) {
        this.riposteUntil = gameTime;
    }

    public long blockFrom() {
        return blockFrom;
    }

    public void setBlockFrom(long gameTime) {
        this.blockFrom = gameTime;
    }

    public long parryReadyAt() {
        return parryReadyAt;
    }

    public void setParryReadyAt(long gameTime) {
        this.parryReadyAt = gameTime;
    }

    public long dodgeUntil() {
        return dodgeUntil;
    }

    public long dodgeReadyAt() {
        return dodgeReadyAt;
    }

    public void setDodge(long until, long readyAt) {
        this.dodgeUntil = until;
        this.dodgeReadyAt = readyAt;
    }

    public long regenUntil() {
        return regenUntil;
    }

    public long regenReadyAt() {
        return regenReadyAt;
    }

    public void setRegen(long until, long readyAt) {
        this.regenUntil = until;
        this.regenReadyAt = readyAt;
    }

    public void stopRegen() {
        // Only the active window ends; the ready time is kept.
        this.regenUntil = 0L;
    }

    /** Extends the kagune wound window, never shortens it. */
    public void setKaguneWound(long until) {
        // Overlapping hits keep the later end.
        this.kaguneWoundUntil = Math.max(this.kaguneWoundUntil, until);
    }

    public boolean kaguneWound(long now) {
        return now < kaguneWoundUntil;
    }

    public long flurryReadyAt() {
        return flurryReadyAt;
    }

    public void setFlurryReadyAt(long readyAt) {
        this.flurryReadyAt = readyAt;
    }

    /** Advances the combo within the configured window, otherwise restarts it at 0. */
    public int nextMeleeBlow(long gameTime, int run) {
        // run must be positive or the modulus throws. With run 3, blows inside the window go 0, 1,
        // 2, 0; a gap longer than the window restarts at 0.
        meleeBlow = (gameTime - lastMelee <= KaguneConfig.get().combat.comboWindow) ? (meleeBlow + 1) % run : 0;
        lastMelee = gameTime;
        return meleeBlow;
    }

    public boolean isGuarding(long gameTime) {
        return guardUntil > gameTime;
    }

    public void setGuardUntil(long gameTime) {
        this.guardUntil = gameTime;
    }

    public boolean isOnCooldown(int slot, long gameTime) {
        // slot must lie in 0..ABILITY_SLOTS-1 or the array access throws.
        return cooldownEnd[slot] > gameTime;
    }

    public void startCooldown(int slot, long gameTime, int ticks) {
        cooldownEnd[slot] = gameTime + ticks;
    }

    public long cooldownEnd(int slot) {
        return cooldownEnd[slot];
    }

    /**
     * Charges available when {@code debt} ticks of recharge are still owed,
     * each charge taking {@code charge} ticks, out of {@code charges}.
     */
    public static int chargesReady(long debt, int charge, int charges) {
        long owed = Math.max(0, debt);
        // Rounds the debt up to whole charges. Debt 150, charge 100, 3 charges: (150 + 99) / 100 =
        // 2 owed, so 1 ready. A debt of 0 or less makes all charges ready; a charge of 0 or less
        // is treated as 1.
        return (int) Math.max(0, charges - (owed + charge - 1) / Math.max(1, charge));
    }

    public int chargesReady(int slot, long gameTime, int charge, int charges) {
        // The slot's end time minus now is the debt.
        return chargesReady(cooldownEnd[slot] - gameTime, charge, charges);
    }

    /** Pushes the slot's clock by one charge, starting from now when it has already run out. */
    public void spendCharge(int slot, long gameTime, int charge) {
        // From a clock that has run out at 1000 with charge 100, the end becomes 1100: one charge
        // owed.
        cooldownEnd[slot] = Math.max(cooldownEnd[slot], gameTime) + charge;
    }

    public void clearCooldowns() {
        Arrays.fill(cooldownEnd, 0L);
    }

    /**
     * Halves the remaining cooldown of a slot and returns the ticks left;
     * cooldowns of two ticks or less are left as they are.
     */
    public int halveRemainingCooldown(int slot, long gameTime) {
        // Unlike the other slot methods, an out-of-range slot returns 0 here instead of throwing.
        if (slot < 0 || slot >= cooldownEnd.length) {
            return 0;
        }
        long remaining = cooldownEnd[slot] - gameTime;
        if (remaining <= 2L) {
            return (int) Math.max(0L, remaining);
        }
        // 9 ticks left become 4, and the slot's end time moves to now plus 4.
        long halved = remaining / 2L;
        cooldownEnd[slot] = gameTime + halved;
        return (int) halved;
    }

    public void clearNishikiHint() {
        // Dirty only on change; both hint methods skip marking when the value already matches.
        if (nishikiHint != 0) {
            nishikiHint = 0;
            dirty = true;
        }
    }

    public int getNishikiHint() {
        return nishikiHint;
    }

    public void setNishikiHint(int hint) {
        if (nishikiHint != hint) {
            nishikiHint = hint;
            dirty = true;
        }
    }

    public boolean isDirty() {
        return dirty;
    }

    public void markDirty() {
        dirty = true;
    }

    public void clearDirty() {
        dirty = false;
    }

    public int getLastTrackedState() {
        return lastTrackedState;
    }

    public void setLastTrackedState(int state) {
        this.lastTrackedState = state;
    }

    /** Copies the synced fields from the payload into this instance. */
    public void applySync(SyncGhoulPayload payload) {
        // Species and kind arrive as ordinals, not the string ids the codec uses.
        species = Species.byOrdinal(payload.species());
        kind = KaguneKind.byOrdinal(payload.kagune());
        level = payload.level();
        xp = payload.xp();
        rc = payload.rc();
        fleshEaten = payload.fleshEaten();
        kaguneActive = payload.kaguneActive();
        exhaustedUntil = payload.exhaustedUntil();
        heat = payload.heat();
        maskHeat = payload.maskHeat();
        kakuja = payload.kakuja();
        kakujaActive = payload.kakujaActive();
        kakujaIncomplete = payload.kakujaIncomplete();
        ccgKills = payload.ccgKills();
        ccgMember = payload.ccgMember();
        anteikuWorker = payload.anteikuWorker();
        anteikuServed = payload.anteikuServed();
        shadowUntil = payload.shadowUntil();
        squadAt = payload.squadAt();
        squadLead = payload.squadLead();
        squadSize = payload.squadSize();
        stability = payload.stability();
        cannibal = payload.cannibal();
        stageFloor = payload.stageFloor();
        nishikiHint = payload.nishikiHint();
        // Any synced instance is marked born. Fields not copied here, such as affinities, pace and
        // combat deadlines, keep their local values.
        born = true;
    }

    public int getLevel() {
        return level;
    }

    public int getXp() {
        return xp;
    }

    public float getRc() {
        return rc;
    }

    public int getFleshEaten() {
        return fleshEaten;
    }
}
