/*
 * Defines a hostile ghoul mob whose faction, kagune kind, RC level, mask, boss or staff role,
 * second form, serving and activity state and personality traits are kept in synced tracker
 * entries, so clients can render, name and animate it. On the server, the movement-tick override
 * drives behaviour: it throttles idle street ghouls and advances the staff routine, spar
 * bookkeeping, walk-aways, target resumption, kagune release and retraction, timed techniques,
 * pack and staff rallying, and the Yamori and Nishiki fight controllers. Target filters decide
 * whom each faction hunts, while the attack and damage overrides add spar limits, parries,
 * backstabs and damage reduction on top of base combat. Role changes rewrite tracker entries and
 * attributes, and the save and load pair persists them so load can rebuild the role. An inner goal
 * gives idle street ghouls their prowling: backing off from investigators, scavenging corpses and
 * seeking dim cover.
 */
package com.bratavo.entity;

import com.bratavo.BrataVo;
import com.bratavo.ccg.CcgCareer;
import com.bratavo.entity.ai.CitizenDoorGoal;
import com.bratavo.entity.ai.GhoulFightGoal;
import com.bratavo.entity.ai.NishikiFight;
import com.bratavo.entity.ai.NpcBrainMode;
import com.bratavo.entity.ai.NpcDebugInfo;
import com.bratavo.entity.ai.NpcPerception;
import com.bratavo.entity.ai.Sight;
import com.bratavo.entity.ai.StaffRoutine;
import com.bratavo.entity.ai.YamoriFight;
import com.bratavo.ghoul.Abilities;
import com.bratavo.ghoul.Fx;
import com.bratavo.ghoul.GhoulData;
import com.bratavo.ghoul.GhoulEvents;
import com.bratavo.ghoul.Impact;
import com.bratavo.ghoul.Kagune;
import com.bratavo.ghoul.KaguneBearer;
import com.bratavo.ghoul.KaguneKind;
import com.bratavo.ghoul.KaguneMotion;
import com.bratavo.ghoul.KaguneStage;
import com.bratavo.ghoul.KaguneType;
import com.bratavo.ghoul.Manoeuvres;
import com.bratavo.ghoul.MobMotions;
import com.bratavo.registry.ModItems;
import com.bratavo.registry.ModSounds;
import com.bratavo.registry.ModTags;
import com.bratavo.util.Tasks;
import com.bratavo.world.town.JasonLair;
import com.bratavo.world.town.TownStructures;

import java.util.Comparator;
import java.util.EnumSet;
import java.util.List;
import java.util.Locale;
import java.util.UUID;

import net.minecraft.class_124;
import net.minecraft.class_1259;
import net.minecraft.class_1266;
import net.minecraft.class_1268;
import net.minecraft.class_1269;
import net.minecraft.class_1282;
import net.minecraft.class_1293;
import net.minecraft.class_1294;
import net.minecraft.class_1297;
import net.minecraft.class_1299;
import net.minecraft.class_1309;
import net.minecraft.class_1315;
import net.minecraft.class_1322;
import net.minecraft.class_1324;
import net.minecraft.class_1347;
import net.minecraft.class_1352;
import net.minecraft.class_1361;
import net.minecraft.class_1370;
import net.minecraft.class_1376;
import net.minecraft.class_1394;
import net.minecraft.class_1399;
import net.minecraft.class_1400;
import net.minecraft.class_1409;
import net.minecraft.class_1588;
import net.minecraft.class_1657;
import net.minecraft.class_1799;
import net.minecraft.class_1937;
import net.minecraft.class_2338;
import net.minecraft.class_238;
import net.minecraft.class_2388;
import net.minecraft.class_239;
import net.minecraft.class_2398;
import net.minecraft.class_243;
import net.minecraft.class_2487;
import net.minecraft.class_2561;
import net.minecraft.class_2680;
import net.minecraft.class_2940;
import net.minecraft.class_2943;
import net.minecraft.class_2945;
import net.minecraft.class_3213;
import net.minecraft.class_3218;
import net.minecraft.class_3222;
import net.minecraft.class_3414;
import net.minecraft.class_3417;
import net.minecraft.class_3532;
import net.minecraft.class_3730;
import net.minecraft.class_3959;
import net.minecraft.class_5132;
import net.minecraft.class_5134;
import net.minecraft.class_5425;
import net.minecraft.class_8103;

import org.jetbrains.annotations.Nullable;

/**
 * A ghoul mob: a street ghoul, an Aogiri member or an Anteiku patron / staff member,
 * carrying a synced kagune kind and RC level.
 */
public class GhoulEntity extends class_1588 implements Animated, KaguneBearer, NpcDebugInfo {
    /** Faction of the ghoul. */
    public enum Tier {STREET, AOGIRI, PATRON;
        /** Case-insensitive lookup; unknown names map to STREET. */
        public static Tier byName(String s) {
            // Compares each constant's name ignoring case, so "aogiri" and "AOGIRI" both give
            // AOGIRI; a null argument matches nothing because equalsIgnoreCase(null) is false, so
            // it also falls through to STREET.
            for (Tier t : values()) if (t.name().equalsIgnoreCase(s)) return t;
            return STREET;
        }
    }

    /** Kagune kinds rolled for street ghouls and patrons. */
    private static final KaguneKind[] KINDS = {
            KaguneKind.RIZE, KaguneKind.NISHIKI, KaguneKind.TOUKA};
    /** Kagune kinds rolled for the Aogiri (Ayato weighted twice). */
    private static final KaguneKind[] AOGIRI_KINDS = {
            KaguneKind.AYATO, KaguneKind.RIZE, KaguneKind.NISHIKI, KaguneKind.TOUKA,
            KaguneKind.AYATO};
    /** RC level from which an Aogiri counts as an officer. */
    public static final int OFFICER_LEVEL = 30;
    /** The pack cap: how many Aogiri answer one prey at most. */
    private static final int MAX_AOGIRI_PACK = 4;
    /**
     * Attack-damage modifier that the melee-attack override adds only for a single strike from
     * behind and removes right after it; the fixed id is what lets that method test whether it is
     * already present and take it off again.
     */
    private static final class_1322 BACKSTAB = new class_1322(BrataVo.id("backstab"), 0.3,
            class_1322.class_1323.field_6331);
    /**
     * Extra reach while the kagune is out: the attack box grows by this amount on each horizontal
     * side and kaguneReach reports it. With the kagune retracted the reach is 0.
     */
    private static final double REACH = 1.7;
    /**
     * Default movement speed from createAttributes and the base that updateKaguneMovementSpeed
     * uses for unnamed ghouls. A kind with no type or kind speed bonus stays at exactly 0.18.
     */
    private static final double ORDINARY_MOVEMENT_SPEED = 0.18D;
    /**
     * Base speed for the boss and for staff roles, scaled by the same kagune bonuses as the
     * ordinary base. The Yamori setup writes this value directly on a fresh spawn.
     */
    private static final double NAMED_MOVEMENT_SPEED = 0.32D;

    /**
     * Synced entries follow; each gets its default in the tracker setup override, is written on
     * the server and read on clients. LOOK holds the citizen appearance index and also feeds
     * combatArchetype, so changing a look can change a street ghoul's temperament.
     */
    private static final class_2940<Integer> LOOK =
            class_2945.method_12791(GhoulEntity.class, class_2943.field_13327);
    /**
     * Holds the kagune kind's ordinal as a byte and kaguneKind() maps it back through byOrdinal,
     * so the tracker depends on KaguneKind's constant order, while the save uses the kind's string
     * id.
     */
    private static final class_2940<Byte> KIND =
            class_2945.method_12791(GhoulEntity.class, class_2943.field_13319);
    /**
     * RC level; setKagune derives all combat attributes from it, and load clamps a saved level to
     * at least 1.
     */
    private static final class_2940<Integer> LEVEL =
            class_2945.method_12791(GhoulEntity.class, class_2943.field_13327);
    /**
     * Whether the kagune is out. The tick releases it while fighting and retracts it after 100
     * calm ticks; spare, startSparring and stopSparring also set it directly.
     */
    private static final class_2940<Boolean> OUT =
            class_2945.method_12791(GhoulEntity.class, class_2943.field_13323);
    /** 0 = no mask, otherwise a 1-based index into MASKS. */
    private static final class_2940<Byte> MASK =
            class_2945.method_12791(GhoulEntity.class, class_2943.field_13319);
    /** Set for the Yamori boss. */
    private static final class_2940<Boolean> BOSS =
            class_2945.method_12791(GhoulEntity.class, class_2943.field_13323);
    /** Named character id (see AnteikuStaff.byWho); 1 is the Yamori. */
    private static final class_2940<Byte> WHO =
            class_2945.method_12791(GhoulEntity.class, class_2943.field_13319);

    /** The Yamori's `who` id. */
    private static final byte YAMORI_ID = 1;
    /**
     * Second-form flag shared by the Yamori's second phase and Nishiki's enraged form. It gates
     * the attribute multipliers, so they are applied once, and the frontal damage cuts in the
     * damage override.
     */
    private static final class_2940<Boolean> KAKUJA =
            class_2945.method_12791(GhoulEntity.class, class_2943.field_13323);

    /** Tier ordinal. */
    private static final class_2940<Byte> TIER =
            class_2945.method_12791(GhoulEntity.class, class_2943.field_13319);

    /** Set while serving coffee. */
    private static final class_2940<Boolean> SERVING =
            class_2945.method_12791(GhoulEntity.class, class_2943.field_13323);

    /** Anteiku staff day activity — drives the idle pose. */
    private static final class_2940<Byte> ACTIVITY =
            class_2945.method_12791(GhoulEntity.class, class_2943.field_13319);

    /** Packed personality traits. -1 = not rolled yet. */
    private static final class_2940<Integer> TRAITS =
            class_2945.method_12791(GhoulEntity.class, class_2943.field_13327);

    /** Mask texture ids. */
    public static final String[] MASKS = {
            "mask_kaneki", "mask_touka", "mask_ayato", "mask_tsukiyama", "mask_yamori"};

    /**
     * Ticks since the last fight: reset to 0 on every fighting tick, otherwise increased by 1. The
     * kagune retracts at 100, and an Aogiri guard may sit once it passes 120. spare and
     * stopSparring set it to 100 so the kagune stays in.
     */
    private int calm;
    /**
     * Countdown for the serving pose. The tick decrements it and clears the SERVING flag when it
     * reaches zero or as soon as the ghoul has a target.
     */
    private int servingTicks;
    private int nextStaffLine;
    private long lastStaffSupplyTick;
    /** Legacy characters that were removed despawn on the next tick. */
    private boolean retired;

    /**
     * Ticks until the next special manoeuvre. It starts at 50 and is decremented only on fighting
     * ticks of non-boss ghouls. If it reaches zero while the target is out of sight, it keeps
     * falling below zero and the manoeuvre fires on the first tick the target is visible.
     */
    private int technique = 50;
    /**
     * Counts melee attacks; the remainder mod 3 picks the swing animation, so every third swing is
     * the distinct one.
     */
    private int meleeSwing;
    /**
     * The combat goal created in initGoals; kept so warned() can forward warnings about the
     * current target to it.
     */
    private GhoulFightGoal fight;
    /** Created lazily for the boss. */
    @Nullable private YamoriFight yamori;
    @Nullable private NishikiFight nishikiFight;
    /**
     * Server-side boss bar. Players are added only if the ghoul is the boss when they start
     * tracking it, its progress is updated every boss tick, and becomeYamori sets its title.
     */
    private final class_3213 bossBar = new class_3213(class_2561.method_43473(),
            class_1259.class_1260.field_5784, class_1259.class_1261.field_5791);
    /** Builds while an Aogiri watches a player; drains out of combat. */
    private int aogiriWatchTicks;

    /** Guard post / home centre. Saved so it survives reloads. */
    private class_2338 lair;
    /**
     * Radius passed to setLair and saved with the post. Touka's roaming switches her restriction
     * between this and RABBIT_RANGE, and load raises a saved radius to at least 4.
     */
    private int lairRadius;
    /**
     * Stored, returned by seat() and saved; the guard-sitting logic in the tick checks the post
     * position, not this field.
     */
    private class_2338 seat;

    /** Player this ghoul leaves alone until sparredUntil. */
    private UUID spared;
    /**
     * Game time until which the spared player is ignored; sparing() compares with a strict
     * less-than, so the grace ends on exactly this tick.
     */
    private long sparredUntil;

    /** Player currently sparring with this ghoul, if any. */
    @Nullable private java.util.UUID sparringPlayer;
    /**
     * Game time at which the spar times out, 300 ticks after it starts; isSparring turns false
     * from this tick on, even before the tick calls stopSparring.
     */
    private long sparringEndTick;
    /**
     * Player hits taken during the spar. Together with the parry count it decides the XP reward:
     * at least 4 hits or 2 parries earns 35 whatever the outcome.
     */
    private int sparringHitsPlayer;
    private int sparringParriesPlayer;

    /**
     * Walk-away state: the point to walk to, who to face, when to start walking
     * and when to stop.
     */
    private class_243 awayTo;
    @Nullable private class_1309 awayWatched;
    /**
     * Absolute game times: before awayFrom the ghoul stands facing the watcher, and at awayUntil
     * the walk-away ends and the paused goal controls are handed back.
     */
    private long awayFrom;
    private long awayUntil;

    /** How often nearby counts are refreshed. */
    private static final int COUNT_TICKS = 10;
    /**
     * Age at which packCount was last computed. Starting at -COUNT_TICKS makes the first query
     * recount at once: at age 0, 0 - (-10) = 10 meets the 10-tick interval.
     */
    private int packAt = -COUNT_TICKS;
    private int packCount;

    /** Home radius for Touka outdoors during rabbit hours. */
    private static final int RABBIT_RANGE = 48;

    /**
     * Spawn-time setup only; the XP set here is replaced by setKagune and by the role methods
     * whenever they run.
     */
    public GhoulEntity(net.minecraft.class_1299<? extends GhoulEntity> type, class_1937 level) {
        super((net.minecraft.class_1299)type, level);
        this.field_6194 = 12; // XP reward
        // With the standard mob navigation, turns on the flag that lets its paths lead through
        // doors, which the door goal registered in initGoals relies on.
        if (this.method_5942() instanceof class_1409 g) g.method_6363(true);
    }

    /**
     * Default attributes: 40 health, 6 attack damage, 0.18 speed, 4 armour and 42 follow range.
     * setKagune and the role methods later overwrite all of these except follow range.
     */
    public static class_5132.class_5133 createAttributes() {
        return class_1588.method_26918()
                .method_26868(class_5134.field_23716, 40.0)
                .method_26868(class_5134.field_23721, 6.0)
                .method_26868(class_5134.field_23719, ORDINARY_MOVEMENT_SPEED)
                .method_26868(class_5134.field_23724, 4.0)
                .method_26868(class_5134.field_23717, 42.0);
    }

    @Override
    protected void method_5693(class_2945.class_9222 b) {
        // Every synced entry must get a default here before it can be read or written. TRAITS
        // starts at -1, which traits() and the tick treat as not rolled yet.
        super.method_5693(b);
        b.method_56912(LOOK, 0);
        b.method_56912(KIND, (byte) 0);
        b.method_56912(LEVEL, 1);
        b.method_56912(OUT, false);
        b.method_56912(MASK, (byte) 0);
        b.method_56912(BOSS, false);
        b.method_56912(WHO, (byte) 0);
        b.method_56912(KAKUJA, false);
        b.method_56912(TIER, (byte) 0);
        b.method_56912(SERVING, false);
        b.method_56912(ACTIVITY, (byte) 0);
        b.method_56912(TRAITS, -1);
    }

    @Override
    protected void method_5959() {
        // Goals with smaller numbers have priority. Swimming comes first, then the fight goal,
        // doors, street prowling and the idle wander and look goals. The target selector tries
        // revenge first, then players filtered by huntsPlayer, then any living entity filtered by
        // huntsPrey. Each target goal is set to give up after 240 ticks without sight of its
        // target.
        this.field_6201.method_6277(0, new class_1347(this));
        this.fight = new GhoulFightGoal(this);
        this.field_6201.method_6277(1, this.fight);
        this.field_6201.method_6277(2, new CitizenDoorGoal(this));
        // street ghouls flee investigators, scavenge corpses and seek cover
        this.field_6201.method_6277(3, new StreetProwlGoal());
        this.field_6201.method_6277(4, new class_1370(this, 0.9));
        this.field_6201.method_6277(5, new class_1394(this, 0.8));
        this.field_6201.method_6277(6, new class_1361(this, class_1657.class, 8f));
        this.field_6201.method_6277(7, new class_1376(this));
        this.field_6185.method_6277(1, new class_1399(this).method_6330(240));
        // players: see huntsPlayer
        this.field_6185.method_6277(2,
                new class_1400<>(this, class_1657.class, 10, true, false, this::huntsPlayer)
                        .method_6330(240));
        // other prey: see huntsPrey
        this.field_6185.method_6277(3,
                new class_1400<class_1309>(this, class_1309.class, 10, true, false, this::huntsPrey)
                        .method_6330(240));
    }

    /** Target filter for players. */
    public boolean huntsPlayer(class_1309 p) {
        // Checks run in priority order: a spared player is never picked, not even by the boss, and
        // a spar partner always is. After that the boss takes any player; Aogiri follow the rules
        // below; street ghouls hunt server players who attacked them or were their last victim,
        // plus non-ghouls and ghouls weaker than themselves; patrons pick no player. Example: an
        // RC 12 street ghoul targets a ghoul player of level 21 but not one of level 22.
        if (this.sparing(p)) return false;
        if (this.isSparringWith(p)) return true;
        if (this.isBoss()) return true;
        if (this.tier() == Tier.AOGIRI) {
            // roaming Aogiri attack on sight; posted or seated ones are more careful
            if (this.lair == null && !this.method_5765()) return true;
            if (this.method_6065() == p || this.method_6052() == p) return true;
            if (p instanceof class_1657 player) {
                // Squared distances: 25 is 5 blocks, 225 is 15 blocks and 100 is 10 blocks. A
                // player counts as armed with a kagune out (server players only) or a Q pistol in
                // either hand.
                double d2 = this.method_5858(player);
                // close players, and armed ones within 15 blocks, are engaged at once
                boolean armed = player instanceof class_3222 sp && Kagune.data(sp).isKaguneActive()
                        || player.method_6047().method_31574(ModItems.Q_PISTOL)
                        || player.method_6079().method_31574(ModItems.Q_PISTOL);
                if (d2 <= 25.0 || armed && d2 <= 225.0) return true;
                // join a comrade already fighting this player
                boolean invested = !this.method_37908().method_8390(GhoulEntity.class,
                        this.method_5829().method_1009(18.0, 6.0, 18.0),
                        g -> g != this && g.tier() == Tier.AOGIRI
                                && g.method_5968() == player).isEmpty();
                if (invested) return true;
                // otherwise watch, and attack once suspicion has built up
                if (d2 <= 100.0 && this.method_6057(player)) {
                    this.method_5988().method_6226(player, 25, 25);
                    this.aogiriWatchTicks += 8;
                    return this.aogiriWatchTicks >= 100;
                }
                return false;
            }
            return true;
        }
        // others hunt humans and only ghoul players that are weaker than themselves
        if (this.tier() != Tier.PATRON && p instanceof class_3222 player) {
            // Its own attacker and its last victim are fair game whatever their ghoul status or
            // level.
            if (this.method_6065() == player || this.method_6052() == player) return true;
            GhoulData data = Kagune.data(player);
            // A non-ghoul is always prey. A ghoul player is prey only without kakuja and below
            // this ghoul's level plus 10.
            return !data.isGhoul()
                    || (!data.isKakujaActive() && data.getLevel() < this.kaguneLevel() + 10);
        }
        return false;
    }

    /** Target filter for non-player prey. */
    private boolean huntsPrey(class_1309 e) {
        // An attacker or last victim is accepted whatever its kind, including other ghouls, as
        // long as it is alive. This check comes before the tier, structure and distance rules
        // below, so those never shield it.
        if (e == this.method_6065() || e == this.method_6052()) return e.method_5805();
        if (e instanceof InvestigatorEntity) {
            // During Touka's rabbit hours any living investigator is prey; outside them
            // investigators fall through to the human rules.
            if (this.rabbitHours()) return e.method_5805();
        }
        // prey = non-player humans
        if (this.tier() != Tier.PATRON && !(e instanceof class_1657)
                && e.method_5864().method_20210(ModTags.HUMANS)) {
            // nobody but the boss hunts inside Anteiku
            if (!this.isBoss() && this.method_37908() instanceof class_3218 sl
                    && sl.method_27056().method_41413(e.method_24515(),
                            h -> h.method_40225(TownStructures.ANTEIKU)).method_16657()) return false;
            // posted or seated Aogiri only react to prey close by
            if (this.tier() == Tier.AOGIRI
                    && (this.lair != null || this.method_5765())) {
                // Squared limits: investigators within 14 blocks, other humans within 6 blocks.
                double maxDistSqr = e instanceof InvestigatorEntity ? 196.0 : 36.0;
                if (this.method_5858(e) > maxDistSqr) return false;
            }
            // Citizens who are secretly ghouls are never taken as prey.
            return !(e instanceof CitizenEntity cc && cc.isSecretGhoul());
        }
        return false;
    }

    @Override
    public class_1315 method_5943(class_5425 level, class_1266 diff,
                                       class_3730 reason,
                                            @org.jetbrains.annotations.Nullable class_1315 data) {
        // Natural-spawn roll; becomeAogiri, becomePatron and the staff and boss methods overwrite
        // the look, kind and level afterwards.
        this.field_6011.method_12778(LOOK, CitizenLooks.random(this.method_59922()));
        // 45%: RC 2-8, 38%: RC 9-17, 17%: RC 18-26
        int roll = this.method_59922().method_43048(100);
        // Maps the 0-99 roll to a band. For example, 60 falls in 45-82, so the level is 9 plus
        // nextInt(9), i.e. 9 to 17; 90 gives 18 to 26.
        int rc = roll < 45 ? 2 + this.method_59922().method_43048(7)
                : roll < 83 ? 9 + this.method_59922().method_43048(9)
                : 18 + this.method_59922().method_43048(9);
        setKagune(KINDS[this.method_59922().method_43048(KINDS.length)], rc);
        // from RC 10, three in four wear a street mask
        if (rc >= 10 && this.method_59922().method_43048(4) != 0) {
            // Stores 1 to 4, so a street mask never uses the fifth MASKS entry, which becomeYamori
            // reserves; streetMask reads this value.
            this.field_6011.method_12778(MASK, (byte) (1 + this.method_59922().method_43048(4)));
        }
        return super.method_5943(level, diff, reason, data);
    }

    public Tier tier() {
        int n = Tier.values().length;
        // floorMod turns any stored byte into a valid tier: with three tiers, -1 becomes PATRON
        // and 4 becomes AOGIRI.
        return Tier.values()[Math.floorMod(this.field_6011.method_12789(TIER), n)];
    }

    /** Assign a post and keep the ghoul within radius of it. */
    public void setLair(class_2338 pos, int radius) {
        // The post is stored for targeting, sitting and saving, and the mob's movement is
        // restricted to the radius around it.
        this.lair = pos;
        this.lairRadius = radius;
        this.method_18408(pos, radius);
    }

    public void setSeat(class_2338 pos) {
        this.seat = pos;
    }

    @Nullable
    public class_2338 seat() {
        return this.seat;
    }

    /** Leave this player alone for the given ticks. */
    public void spare(class_1657 player, int ticks) {
        // Records who to spare and until when, in absolute game time.
        this.spared = player.method_5667();
        this.sparredUntil = this.method_37908().method_8510() + ticks;
        // the fight is off: retract
        if (this.method_5968() == player) {
            this.method_5980(null);
        }
        // Calm at 100 with OUT already false means the tick's release rule keeps the kagune in and
        // plays no retract sound, because nothing changes.
        this.calm = 100;
        this.field_6011.method_12778(OUT, false);
    }

    public boolean isSparring() {
        // Needs both a partner id and an unexpired end tick, so it stops reporting a spar at the
        // timeout even before the tick cleans up.
        return this.sparringPlayer != null && this.method_37908().method_8510() < this.sparringEndTick;
    }

    public boolean isSparringWith(@Nullable class_1297 entity) {
        return this.isSparring()
                && entity instanceof class_1657 player
                && player.method_5667().equals(this.sparringPlayer);
    }

    public void startSparring(class_3222 player) {
        // 300 ticks of sparring; the counters restart so rewards count only this spar.
        this.sparringPlayer = player.method_5667();
        this.sparringEndTick = this.method_37908().method_8510() + 300L;
        this.sparringHitsPlayer = 0;
        this.sparringParriesPlayer = 0;
        // Targets the player directly and releases the kagune with calm at 0, so the tick sees a
        // fight at once.
        this.method_5980(player);
        this.field_6011.method_12778(OUT, true);
        this.calm = 0;
        this.method_5783(ModSounds.KAGUNE_RELEASE, 1.0F, 1.2F);
        this.method_5783(ModSounds.KAGUNE_SWING, 1.0F, 1.4F);
        Anim.play(this, "strike");
    }

    public void stopSparring(boolean playerWon, boolean timedOut) {
        // Returns early when no spar is running, so the several tick and damage paths that end a
        // spar can each call it safely.
        if (this.sparringPlayer == null) return;
        class_1657 p = this.method_37908().method_18470(this.sparringPlayer);
        // The partner id is cleared before spare so isSparringWith already fails while the grace
        // window is set up.
        this.sparringPlayer = null;
        this.sparringEndTick = 0L;
        this.method_5980(null);
        // The spar's blows are no grudge: the player is spared for as long as a ghoul would take
        // up a fight again with its last attacker or victim.
        if (p != null) this.spare(p, 300);
        this.field_6011.method_12778(OUT, false);
        this.calm = 100;
        // The ghoul is restored to full health, and the partner's health is raised to at least its
        // maximum.
        this.method_6033(this.method_6063());
        this.method_5783(ModSounds.KAGUNE_RETRACT, 0.9F, 1.0F);
        if (p instanceof class_3222 sp) {
            sp.method_6033(Math.max(sp.method_6032(), sp.method_6063()));
            // Skill beats outcome: 2 parries or 4 hits give 35 XP. Otherwise a win or a timeout
            // gives 20, and a loss or a walk-off gives 10.
            if (this.sparringParriesPlayer >= 2 || this.sparringHitsPlayer >= 4) {
                sp.method_7255(35);
            } else {
                sp.method_7255((playerWon || timedOut) ? 20 : 10);
            }
            // A 1200-tick status effect at amplifier 1 for the partner, without ambient particles.
            sp.method_6092(new class_1293(class_1294.field_5904, 1200, 1, false, false, true));
        }
    }

    public void recordSparringHit() {
        // Counts only while the spar is active, so late blows after the timeout don't add to the
        // reward.
        if (this.isSparring()) this.sparringHitsPlayer++;
    }

    public void recordSparringParry() {
        if (this.isSparring()) this.sparringParriesPlayer++;
    }

    // Stand facing the watcher for standFor ticks, then walk to the point; movement and
    // look goals stay paused until the `until` tick.
    public void walkAway(class_1309 watched, class_243 there, int standFor, int until) {
        // Clears the target and stops the path; disabling the MOVE and LOOK controls pauses every
        // goal that uses them, including the street prowl goal, until walkingAway hands them back.
        // Example: standFor 40 and until 200 stand for 40 ticks and then walk until 200 ticks from
        // now.
        this.method_5980(null);
        this.method_5942().method_6340();
        this.awayTo = there;
        this.awayWatched = watched;
        long now = this.method_37908().method_8510();
        this.awayFrom = now + standFor;
        this.awayUntil = now + until;
        this.field_6201.method_6274(class_1352.class_4134.field_18405);
        this.field_6201.method_6274(class_1352.class_4134.field_18406);
    }

    /**
     * The tick calls this each tick. A true result makes the tick return early, which skips target
     * resumption, kagune handling and techniques for the whole walk-away.
     */
    private boolean walkingAway() {
        if (this.awayTo == null) return false;
        long now = this.method_37908().method_8510();
        // Expiry or death ends the walk-away and re-enables the controls; this is the only place
        // they are handed back.
        if (now >= this.awayUntil || !this.method_5805()) {
            this.awayTo = null;
            this.awayWatched = null;
            this.field_6201.method_6273(class_1352.class_4134.field_18405); // hand goals back
            this.field_6201.method_6273(class_1352.class_4134.field_18406);
            return false;
        }
        if (now < this.awayFrom) {
            if (this.awayWatched != null) this.method_5988().method_6226(this.awayWatched, 30.0F, 30.0F);
            return true; // stand still to be watched
        }
        // Squared distance above 1.2, i.e. still more than about 1.1 blocks from the point; the
        // path is renewed when navigation has gone idle or every 10 ticks.
        if (this.method_5707(this.awayTo) > 1.2) {
            if (this.method_5942().method_6357() || this.field_6012 % 10 == 0) {
                this.method_5942().method_6337(this.awayTo.field_1352, this.awayTo.field_1351,
                        this.awayTo.field_1350, 0.5);
            }
        } else {
            this.method_5942().method_6340();
            // arrived: look away from the watcher
            if (this.awayWatched != null) {
                // Looks at its own position plus the offset from the watcher, which points
                // straight away from them, at eye height.
                class_243 off = this.method_19538().method_1020(this.awayWatched.method_19538());
                this.method_5988().method_20248(this.method_23317() + off.field_1352,
                        this.method_23320(), this.method_23321() + off.field_1350);
            }
        }
        return true;
    }

    /** Assigned post, or null. */
    @Nullable
    public class_2338 post() {
        return this.lair;
    }

    /** Spared recently enough to respect? Expires with the grace window. */
    private boolean sparing(class_1309 e) {
        // True only for the stored player and only before the expiry tick; no stored player means
        // nothing is spared.
        return this.spared != null
                && e.method_5667().equals(this.spared)
                && this.method_37908().method_8510() < this.sparredUntil;
    }

    /** A spared player is not to be attacked: the target goals already running let go of them too. */
    @Override
    public boolean method_18395(class_1309 target) {
        // Target goals check this while running, so a spared player is also dropped by goals that
        // had already picked them.
        return !this.sparing(target) && super.method_18395(target);
    }

    /** Turn this ghoul into an Aogiri guard posted at the given position. */
    public void becomeLairGuard(boolean officer, class_2338 post) {
        // A fresh random look, then Aogiri stats, then a fixed 5-block post.
        this.field_6011.method_12778(LOOK, CitizenLooks.random(this.method_59922()));
        this.becomeAogiri(officer);
        this.setLair(post, 5);
    }

    @Override
    public void method_6078(class_1282 src) {
        // After normal death handling, a Yamori with a post reports its fall to the lair at that
        // post.
        super.method_6078(src);
        if (this.isYamori() && this.lair != null
                && this.method_37908() instanceof class_3218 sl) {
            JasonLair.fell(sl, this.lair);
        }
    }

    /** Promote to an Aogiri soldier: fresh random kagune, raider stats. */
    public void becomeAogiri(boolean officer) {
        // The tier is written before setKagune so the Aogiri health factor of 1.20 applies.
        // Officers roll RC 30-39, which is always at or above OFFICER_LEVEL; grunts roll 12-25,
        // which is always below it.
        this.field_6011.method_12778(TIER, (byte) Tier.AOGIRI.ordinal());
        this.field_6011.method_12778(MASK, (byte) 0); // Aogiri wear no street mask
        setKagune(AOGIRI_KINDS[this.method_59922().method_43048(AOGIRI_KINDS.length)],
                officer ? 30 + this.method_59922().method_43048(10)
                        : 12 + this.method_59922().method_43048(14));
        this.method_5971(); // never despawn
    }

    /** Make this ghoul an Anteiku patron with the given look and RC level. */
    public void becomePatron(int look, int level) {
        // Tier first, as in becomeAogiri, so setKagune sees PATRON; the look comes from the caller
        // and the kind is rolled from the street list.
        this.field_6011.method_12778(TIER, (byte) Tier.PATRON.ordinal());
        this.field_6011.method_12778(LOOK, look);
        setKagune(KINDS[this.method_59922().method_43048(KINDS.length)], level);
        this.method_5971();
    }

    /** Fighting temperament: 0 feral, 1 stalker, 2 duelist. */
    public int combatArchetype() {
        // Only RC 6 or lower with look 0 is fixed as feral. Otherwise a hash of look and level
        // chooses: look 1 at RC 12 gives 31 + 84 = 115, and 115 mod 3 = 1, so a stalker. Changing
        // the level can change the temperament.
        if (this.kaguneLevel() <= 6 && this.getLook() == 0) return 0; // untrained newborns lunge
        return Math.floorMod(this.getLook() * 31 + this.kaguneLevel() * 7, 3);
    }

    /** Battle IQ between 0.16 and 0.95: staff use their own, the Yamori 0.56, the rest
     *  go by tier or temperament plus RC level / 60 (not for the Aogiri), then traits. */
    public float battleIq() {
        // Staff values win, then the Yamori's fixed value. Example: a street duelist at RC 18 gets
        // 0.54 + 18/60 = 0.84 before traits; an Aogiri officer stays at 0.82 because Aogiri get no
        // rank gain.
        AnteikuStaff staff = this.staff();
        if (staff != null) return staff.iq;
        if (this.isYamori()) return 0.56F;
        float base = switch (this.tier()) {
            case AOGIRI -> this.kaguneLevel() >= OFFICER_LEVEL ? 0.82F : 0.62F;
            case PATRON -> 0.48F;
            default -> switch (this.combatArchetype()) {
                case 1 -> 0.38F;  // stalker
                case 2 -> 0.54F;  // duelist
                default -> 0.16F; // feral
            };
        };
        float rankGain = this.tier() == Tier.AOGIRI ? 0.0F : this.kaguneLevel() / 60.0F;
        // The sum is clamped to 0.16-0.95 and then passed through the traits' own iq adjustment.
        return this.traits().iq(class_3532.method_15363(base + rankGain, 0.16F, 0.95F));
    }

    /** Whether the ghoul should break off from this foe at its current health. */
    public boolean wouldFlee(class_1309 foe) {
        // Health fraction, e.g. 9 of 40 is 0.225; the boss and staff roles never flee.
        float left = this.method_6032() / this.method_6063();
        if (this.isBoss() || this.staff() != null) return false;
        if (this.tier() == Tier.AOGIRI) {
            // officers never run; grunts fall back while they have a pack nearby
            return this.kaguneLevel() < OFFICER_LEVEL && left < 0.28F && this.packNear() > 0;
        }
        if (this.tier() == Tier.PATRON) return left < 0.35F;
        // Feral street ghouls hold to 22%, the others to 32%. With an edge below 1.0 the limit
        // rises by 0.14, so a stalker facing a bad matchup runs below 46%.
        float threshold = this.combatArchetype() == 0 ? 0.22F : 0.32F;
        // a bad type matchup makes them run a little sooner
        return left < threshold
                || (left < threshold + 0.14F && this.edgeOver(foe) < 1.0F);
    }

    /** Cached count of nearby Aogiri — recounted every COUNT_TICKS. */
    private int packNear() {
        // Recounts after 10 ticks or when the age has gone below the stored tick; otherwise
        // returns the cached count, which spares repeated entity searches in one fight.
        if (this.field_6012 - this.packAt >= COUNT_TICKS || this.field_6012 < this.packAt) {
            this.packAt = this.field_6012;
            // Other living Aogiri in a 14-by-6-by-14 box around this ghoul; this ghoul itself is
            // excluded.
            this.packCount = this.method_37908().method_8390(GhoulEntity.class,
                    this.method_5829().method_1009(14, 6, 14),
                    g -> g != this && g.method_5805() && g.tier() == Tier.AOGIRI).size();
        }
        return this.packCount;
    }

    /** The kagune type the entity currently has out, or null. */
    @Nullable public static KaguneType typeOf(class_1309 e) {
        // A player counts only as a ghoul with the kagune active; other entities only as
        // KaguneBearers with the kagune out. Anything else gives null.
        if (e instanceof class_3222 sp) {
            GhoulData d = Kagune.data(sp);
            return d.isGhoul() && d.isKaguneActive() ? d.getType() : null;
        }
        return e instanceof KaguneBearer kb && kb.kaguneOut() ? kb.kaguneKind().type() : null;
    }

    /** Type advantage against the foe's kagune; 1.0 against a foe without one. */
    public float edgeOver(class_1309 foe) {
        KaguneType theirs = typeOf(foe);
        // Without a foe kagune the result is neutral 1.0; otherwise it comes from this ghoul's
        // type compared with theirs.
        return theirs == null ? 1.0F : this.kaguneKind().type().edgeOver(theirs);
    }

    /** Whether the player is guarding or blocking right now. */
    public static boolean guarded(class_1309 foe) {
        // Only server players can guard or block here; other entities are reported as unguarded.
        if (foe instanceof class_3222 sp) {
            long now = sp.method_37908().method_8510();
            return Kagune.data(sp).isGuarding(now) || Kagune.data(sp).isBlocking(now);
        }
        return false;
    }

    /** Whether the player is regenerating right now. */
    public static boolean mending(class_1309 foe) {
        // Compares the player's regeneration end tick with the current game time; non-players
        // never count as mending.
        return foe instanceof class_3222 sp
                && Kagune.data(sp).regenUntil() > sp.method_37908().method_8510();
    }

    /**
     * Same caching scheme as packAt, for the investigator count used by outnumbered.
     */
    private int doveAt = -COUNT_TICKS;
    private int doveCount;

    /** Whether nearby investigators outnumber this ghoul (and its pack) by two or more. */
    public boolean outnumbered() {
        // The boss and Aogiri officers are never outnumbered.
        if (this.isBoss() || this.tier() == Tier.AOGIRI && this.kaguneLevel() >= OFFICER_LEVEL) {
            return false;
        }
        if (this.field_6012 - this.doveAt >= COUNT_TICKS || this.field_6012 < this.doveAt) {
            this.doveAt = this.field_6012;
            this.doveCount = this.method_37908()
                    .method_8390(InvestigatorEntity.class,
                            this.method_5829().method_1009(14, 6, 14),
                            class_1309::method_5805).size();
        }
        // Needs at least 3 investigators for a lone ghoul; an Aogiri with 2 packmates nearby needs
        // 1 + 2 + 2 = 5.
        return this.doveCount >= 1 + (this.tier() == Tier.AOGIRI ? this.packNear() : 0) + 2;
    }

    /** Heal a little every 8 ticks once the last hit is over 28 ticks old. */
    public void mend() {
        // Heals every 8 ticks once the last hurt is more than 28 ticks old; an RC 20 ghoul gets
        // 1.4 + 1.2 = 2.6 each time.
        if (this.field_6012 % 8 == 0 && this.field_6012 - this.method_6117() > 28
                && this.method_6032() < this.method_6063()) {
            this.method_6025(1.4F + this.kaguneLevel() * 0.06F);
        }
    }

    /**
     * Game time until which a parry holds; parrying() compares it with now, and parried() sets it
     * to 0 to use it up.
     */
    private long parryUntil;

    public void parry() {
        // The window is the shared parry length plus 2 ticks; stopping the path plants the ghoul
        // in place for it.
        this.parryUntil = this.method_37908().method_8510() + Manoeuvres.parryTicks() + 2;
        MobMotions.play(this, KaguneMotion.GUARD);
        this.method_5942().method_6340(); // plant
    }

    public boolean parrying() {
        return this.parryUntil > this.method_37908().method_8510();
    }

    private static final float NISHIKI_FORM_AT = 0.55F;
    /**
     * Multipliers applied to base damage and speed by nishikiAwakes and divided back out by
     * nishikiCalms, so the pair restores the earlier base values.
     */
    private static final double NISHIKI_FORM_POWER = 1.20, NISHIKI_FORM_SPEED = 1.15;
    /**
     * Consecutive non-fighting ticks while enraged; once it passes NISHIKI_CALM_TICKS the enraged
     * form ends.
     */
    private int nishikiCalm;

    // set during a leap; the landing triggers land()
    private boolean plunging;

    /**
     * Created on the first tickRoutine call of a staff member; non-staff never get one.
     */
    @Nullable private StaffRoutine routine;
    /**
     * Refreshed every 20 ticks in the movement tick; when true, idle street ghouls skip most of
     * their AI ticks.
     */
    private boolean streetAsleep;
    /** Street ghouls with no player within this range idle most ticks. */
    private static final double STREET_SLEEP = 64.0;
    /**
     * Age before which no new flurry may start; flurry() sets it.
     */
    private int flurryReadyAt;

    /** Ballistic leap toward the target; false if blocked or out of reach. */
    public boolean leapAt(class_1309 target) {
        // Refuses when the block two above the feet is solid, because the arc would hit the
        // ceiling.
        if (this.method_37908().method_8320(this.method_24515().method_10086(2)).method_51367()) {
            return false;
        }
        class_243 to = target.method_19538().method_1020(this.method_19538());
        double flat = Math.sqrt(to.field_1352 * to.field_1352 + to.field_1350 * to.field_1350);
        // Launch cap rises with level: RC 20 gives min(1.55, 0.82 + 0.44) = 1.26.
        double most = Math.min(1.55, 0.82 + this.kaguneLevel() * 0.022);
        // Flight time comes from the horizontal distance, clamped to 9-28 ticks. For a target 10
        // blocks away on level ground, time is about 11.76, up is 0.045 x 138.4 / 11.76 x 1.08,
        // about 0.57, and along is 0.85 x 1.12, about 0.95.
        double time = class_3532.method_15350(flat / 0.85, 9.0, 28.0);
        double up = to.field_1351 + 0.045 * time * time;
        up = up / time * 1.08;
        if (up > most) {
            // Peak height reachable at the cap; for a cap of 1.26 it is about 8.4, so a target
            // more than about 9.4 blocks above is rejected.
            double highest = most * most / 0.16 * 0.85;
            if (to.field_1351 > highest + 1.0) {
                return false; // too high to reach
            }
            up = most;
        }
        // A floor keeps the hop visible: 0.42 for ordinary leaps, and up to 0.96 when the target
        // is more than 1.6 blocks higher.
        up = Math.max(up, to.field_1351 > 1.6 ? Math.min(most, 0.96) : 0.42);
        double along = Math.min(1.25, flat / time * 1.12);
        double fx = flat > 1.0E-3 ? to.field_1352 / flat : 0.0;
        double fz = flat > 1.0E-3 ? to.field_1350 / flat : 0.0;
        class_243 push = new class_243(fx * along, up, fz * along);
        // If the path check fails, one retry goes 0.3 steeper at 85% of the horizontal push; the
        // leap is refused if the cap allows nothing steeper or the retry fails as well.
        if (!Sight.reaches(this, push, target)) {
            double steep = Math.min(most, up + 0.30);
            push = new class_243(fx * along * 0.85, steep, fz * along * 0.85);
            if (steep <= up || !Sight.reaches(this, push, target)) return false;
        }
        this.method_5942().method_6340();
        this.method_6100(false);
        this.method_24830(false);
        this.method_18799(push);
        // Marks the velocity as changed so the new motion is sent to clients. Only a leap with the
        // kagune out is flagged to land with damage.
        this.field_6007 = true;
        this.plunging = this.kaguneOut();
        this.method_5783(ModSounds.KAGUNE_SWING, 0.9F, 0.8F);
        return true;
    }

    /** The first 16 blocks of a fall are free; the rest deal half damage. */
    @Override
    public boolean method_5747(float fall, float mult, class_1282 src) {
        // A 20-block fall counts as 4 blocks at half the multiplier; anything up to 16 blocks
        // counts as 0.
        return super.method_5747(Math.max(0, fall - 16), mult * 0.5F, src);
    }

    public boolean busy() {
        // True while the Yamori or Nishiki controller reports itself busy; both are null for
        // ordinary ghouls.
        return this.yamori != null && this.yamori.busy()
                || this.nishikiFight != null && this.nishikiFight.busy();
    }

    public double kaguneReach() {
        return this.kaguneOut() ? REACH : 0.0;
    }

    /** Passes a warning about the current target on to the fight goal. */
    public void warned(class_1309 foe) {
        // Forwards only when the warning concerns the current target and the fight goal exists.
        if (this.fight != null && this.method_5968() == foe) this.fight.warned(foe);
    }

    @Override
    public float kaguneScale() {
        AnteikuStaff staff = this.staff();
        // Staff use their size plus 0.08, capped at 1.0; then the boss is 1.2, Aogiri officers 1.1
        // and everyone else 1.0.
        if (staff != null) return Math.min(1.0F, staff.size + 0.08F);
        return this.isBoss() ? 1.2F : this.tier() == Tier.AOGIRI && this.kaguneLevel() >= OFFICER_LEVEL ? 1.1F : 1.0F;
    }

    @Override
    protected class_2561 method_23315() {
        Tier t = this.tier();
        // Aogiri get a translated rank name; other tiers keep the default name. Either way the
        // traits' label is added.
        class_2561 base = t == Tier.AOGIRI
                ? class_2561.method_43471(this.kaguneLevel() >= OFFICER_LEVEL
                        ? "entity.bratavo.ghoul.aogiri_officer" : "entity.bratavo.ghoul.aogiri")
                : super.method_23315();
        return Traits.label(base, this.traits());
    }

    @Override
    public void method_5711(byte id) {
        // Entity status bytes handled by the shared motion code are not passed on to the base
        // handler.
        if (MobMotions.handle(this, id)) return;
        super.method_5711(id);
    }

    /** Arm the ghoul as this kind at level rc (health, damage, armour, speed). */
    public void setKagune(KaguneKind kind, int rc) {
        // The tier must be set before this call because the health formula reads it. Example: RC
        // 20 with a type lacking the Koukaku or Ukaku build gives (36 + 32) x 1.0 = 68 health for
        // a street ghoul, and 81.6 for an Aogiri.
        this.field_6011.method_12778(KIND, (byte) kind.ordinal());
        this.field_6011.method_12778(LEVEL, rc);
        // the stage reached at this RC level caps the kagune's power
        float stage = KaguneStage.forLevel(rc).cap(kind).power();
        // Aogiri are sturdier
        double fed = this.tier() == Tier.AOGIRI ? 1.20 : 1.0;
        // body build by type: Koukaku tougher, Ukaku frailer
        KaguneType tk = kind.type();
        double build = tk == KaguneType.KOUKAKU ? 1.12 : tk == KaguneType.UKAKU ? 0.90 : 1.0;
        // Armour is capped at 16, knockback resistance at 0.8, and armour toughness steps from 0
        // to 1 at RC 18 and to 2 at RC 30.
        this.method_5996(class_5134.field_23716).method_6192((36 + rc * 1.6) * fed * build);
        this.method_5996(class_5134.field_23721)
                .method_6192((5.0 + rc * 0.2 + kind.meleeBonus()) * stage);
        this.method_5996(class_5134.field_23724)
                .method_6192(Math.min(16, 2 + rc * 0.16 + tk.armorBonus() * 0.45));
        this.method_5996(class_5134.field_23725).method_6192(rc >= 30 ? 2 : rc >= 18 ? 1 : 0);
        this.method_5996(class_5134.field_23718)
                .method_6192(Math.min(0.8, tk.knockbackResistance() * 0.6 + rc * 0.006));
        this.updateKaguneMovementSpeed();
        // Health is refilled to the new maximum, and the XP reward is 10 + rc / 2 with integer
        // division, so RC 25 gives 22.
        this.method_6033(this.method_6063());
        this.field_6194 = 10 + rc / 2;
    }

    private void updateKaguneMovementSpeed() {
        KaguneKind kind = this.kaguneKind();
        // Named ghouls start from 0.32, others from 0.18. The type bonus is weighted 0.35 and the
        // kind's own bonus 0.5.
        double base = this.isBoss() || this.staff() != null ? NAMED_MOVEMENT_SPEED : ORDINARY_MOVEMENT_SPEED;
        this.method_5996(class_5134.field_23719).method_6192(
                base * (1.0 + kind.type().speedBonus() * 0.35 + kind.speedBonus() * 0.5));
    }

    public int getLook() {
        return this.field_6011.method_12789(LOOK);
    }

    /** Named characters' mask texture while it shows, otherwise null. */
    @org.jetbrains.annotations.Nullable
    public String mask() {
        // Only the boss and staff show this mask: the Yamori at all times, others while the kagune
        // is out or during Touka's rabbit hours. becomeYamori stores MASKS.length, so (5 - 1) mod
        // 5 selects the last entry.
        int m = this.field_6011.method_12789(MASK);
        boolean named = this.isBoss() || this.staff() != null;
        return named && m > 0 && (this.isYamori() || this.kaguneOut() || this.rabbitHours())
                ? MASKS[(m - 1) % MASKS.length] : null;
    }

    /** Street ghoul mask (1-4) shown while the kagune is out, 0 otherwise. */
    public int streetMask() {
        // Street masks only, shown while the kagune is out; 1 + (m - 1) mod 4 folds any stored
        // value into 1-4, so the Yamori's value 5 would give 1.
        int m = this.field_6011.method_12789(MASK);
        return m > 0 && !this.isBoss() && this.staff() == null && this.kaguneOut()
                ? 1 + (m - 1) % 4 : 0;
    }

    /** Personality (rolled on the first server tick; NONE until then). */
    public Traits traits() {
        int v = this.field_6011.method_12789(TRAITS);
        // A negative value means not rolled yet.
        return v < 0 ? Traits.NONE : Traits.unpack(v);
    }

    private void rollTraits() {
        // Rolled from the entity's random, stored packed so it syncs and saves, and then applied
        // to this ghoul.
        Traits t = Traits.roll(this.method_59922());
        this.field_6011.method_12778(TRAITS, t.pack());
        t.apply(this);
    }

    public boolean isBoss() {
        return this.field_6011.method_12789(BOSS);
    }

    /** The boss is always the Yamori. */
    public boolean isYamori() {
        return this.isBoss();
    }

    public boolean isNishiki() {
        return this.staff() == AnteikuStaff.NISHIKI;
    }

    /** The Anteiku role this ghoul is wearing, or null. */
    @Nullable
    public AnteikuStaff staff() {
        // The boss is never reported as staff, even though its WHO entry holds YAMORI_ID.
        return this.isBoss() ? null : AnteikuStaff.byWho(this.field_6011.method_12789(WHO));
    }

    /** Touka's night hours (13000-23000). */
    public boolean rabbitHours() {
        if (this.staff() != AnteikuStaff.TOUKA) return false;
        // Time of day wraps every 24000 ticks: 37000 gives 13000, inside the window; 23000 is
        // already outside it.
        long t = this.method_37908().method_8532() % 24000;
        return t >= 13000 && t < 23000;
    }

    public boolean isAnteikuStaff() {
        AnteikuStaff staff = this.staff();
        // Nishiki counts as staff only while his tier is PATRON; every other staff role counts
        // whatever its tier.
        return staff != null && (staff != AnteikuStaff.NISHIKI || this.tier() == Tier.PATRON);
    }

    public void startServing(int ticks) {
        // A positive length also sets the synced flag that switches the walk animation to serving.
        this.servingTicks = ticks;
        this.field_6011.method_12778(SERVING, ticks > 0);
    }

    public void becomeTouka(boolean fresh) {
        becomeStaff(AnteikuStaff.TOUKA, fresh);
    }

    /** Apply a staff role's stats, kagune and name; fresh restores full health. */
    public void becomeStaff(AnteikuStaff s, boolean fresh) {
        // Writes the role's fixed stats straight into the tracker and attributes instead of going
        // through setKagune, so staff ignore the RC formulas; the speed is set as an absolute
        // value too.
        this.field_6011.method_12778(WHO, s.who);
        this.field_6011.method_12778(TIER, (byte) Tier.PATRON.ordinal());
        this.field_6011.method_12778(MASK, (byte) s.mask);
        this.field_6011.method_12778(KIND, (byte) s.kind.ordinal());
        this.field_6011.method_12778(LEVEL, s.level);
        this.method_5996(class_5134.field_23716).method_6192(s.health);
        this.method_5996(class_5134.field_23721).method_6192(s.damage);
        this.method_5996(class_5134.field_23724).method_6192(s.armor);
        this.method_5996(class_5134.field_23719).method_6192(s.speed);
        this.method_5996(class_5134.field_23718).method_6192(s.knockback);
        // Health is refilled only for a fresh role; on load the saved health is kept.
        if (fresh) this.method_6033(this.method_6063());
        this.method_5665(class_2561.method_43471("entity.bratavo.ghoul." + s.id));
        // The role name is set as a custom name but hidden, and the ghoul is made persistent with
        // the role's XP reward.
        this.method_5880(false);
        this.method_5971(); // never despawn
        this.field_6194 = s.xp;
    }

    @Override
    public String kaguneModel() {
        AnteikuStaff s = this.staff();
        // Staff roles name their own kagune model; everyone else returns null.
        return s == null ? null : s.model;
    }

    @Override
    public int kaguneGlow() {
        AnteikuStaff s = this.staff();
        return s == null ? 0 : s.glow;
    }

    // calm staff greet on right-click; sneaking at Touka starts a spar
    @Override
    protected class_1269 method_5992(class_1657 player, class_1268 hand) {
        // Only a main-hand click on calm staff with the kagune in and no target is handled here;
        // anything else falls back to the base interaction.
        if (hand == class_1268.field_5808 && this.isAnteikuStaff() && !this.kaguneOut()
                && this.method_5968() == null) {
            // The client reports success without acting; the server does the work.
            if (this.method_37908().field_9236) return class_1269.field_5812;
            this.method_5988().method_6226(player, 30.0F, 30.0F);
            AnteikuStaff st = this.staff();
            // During rabbit hours the click is used up with no gesture and no spar.
            if (this.rabbitHours()) return class_1269.field_21466;
            if (st == AnteikuStaff.TOUKA && player.method_5715()) {
                // Sneaking at Touka starts a spar with a server player unless one is already
                // running.
                if (!this.isSparring() && player instanceof class_3222 sp) this.startSparring(sp);
                return class_1269.field_21466;
            }
            Anim.play(this, st.gesture);
            return class_1269.field_21466;
        }
        return super.method_5992(player, hand);
    }

    /** Put the stack in the player's inventory, dropping it if they're full. */
    private static void giveToPlayer(class_1657 p, class_1799 stack) {
        if (!p.method_31548().method_7394(stack)) p.method_7328(stack, false);
    }

    private void staffSay(class_1657 p, String key) {
        p.method_43496(class_2561.method_43469("chat.type.text",
                new Object[]{this.method_5476(), class_2561.method_43471(key)}));
    }

    public void becomeNishiki(boolean fresh) {
        becomeStaff(AnteikuStaff.NISHIKI, fresh);
    }

    /** Nishiki's enraged form: more damage and speed, with a burst around him. */
    public void nishikiAwakes() {
        // The early return keeps a second call from multiplying the base values again.
        if (this.kaguneKakuja()) return;
        this.field_6011.method_12778(KAKUJA, true);
        this.nishikiCalm = 0;
        // Base, not current, values are scaled, so the division in nishikiCalms restores them
        // exactly.
        this.method_5996(class_5134.field_23721).method_6192(this.method_45326(class_5134.field_23721) * NISHIKI_FORM_POWER);
        this.method_5996(class_5134.field_23719).method_6192(this.method_45326(class_5134.field_23719) * NISHIKI_FORM_SPEED);
        this.method_5783(ModSounds.NISHIKI_HISS, 1.5F, 0.85F);
        MobMotions.play(this, KaguneMotion.EVOLVE);
        // A burst of 2 damage in a 3.5-block radius; sweep spares every ghoul.
        this.sweep(2.0F, 1.1, 3.5);
    }

    public void nishikiCalms() {
        // Does nothing unless the enraged form is on, so the divisions run once per awakening.
        if (!this.kaguneKakuja()) return;
        this.field_6011.method_12778(KAKUJA, false);
        this.method_5996(class_5134.field_23721).method_6192(this.method_45326(class_5134.field_23721) / NISHIKI_FORM_POWER);
        this.method_5996(class_5134.field_23719).method_6192(this.method_45326(class_5134.field_23719) / NISHIKI_FORM_SPEED);
    }

    private static final int NISHIKI_CALM_TICKS = 200;

    /** Nishiki leaves the fight: tells nearby players, rewards the attacker and vanishes. */
    private void nishikiFlees() {
        // Only runs on a server world.
        if (!(this.method_37908() instanceof class_3218 sl)) return;
        class_2561 flee = class_2561.method_43471("entity.bratavo.ghoul.nishiki.flee")
                .method_27695(new class_124[]{class_124.field_1075, class_124.field_1056});
        // The flee message goes to every server player within 24 blocks of the ghoul.
        for (class_3222 p : sl.method_18467(class_3222.class,
                this.method_5829().method_1014(24))) p.method_7353(flee, false);
        // The last attacker is rewarded: a ghoul player gains 200 XP, and a CCG member is credited
        // with this ghoul's merit.
        if (this.method_6065() instanceof class_3222 killer) {
            GhoulData kd = Kagune.data(killer);
            if (kd.isGhoul()) {
                GhoulEvents.gainXp(killer, kd, 200);
            } else if (kd.isCcgMember()) {
                CcgCareer.credit(killer, CcgCareer.merit(this));
            }
        }
        sl.method_14199(class_2398.field_11204, this.method_23317(), this.method_23323(0.5),
                this.method_23321(), 12, 0.3, 0.3, 0.3, 0.05);
        this.method_5783(ModSounds.KAGUNE_SWING, 1.0F, 0.8F);
        // Removed without dying, so no death handling and no loot drop happen.
        this.method_31472();
    }

    @Override
    public boolean kaguneKakuja() {
        return this.field_6011.method_12789(KAKUJA);
    }

    public void becomeYamori(boolean fresh) {
        // Sets the boss stats directly: RC 45, 460 health, 15 damage, 11 armour and 0.75 knockback
        // resistance.
        this.field_6011.method_12778(BOSS, true);
        this.field_6011.method_12778(WHO, YAMORI_ID);
        this.field_6011.method_12778(MASK, (byte) MASKS.length); // his own mask
        this.field_6011.method_12778(KIND, (byte) KaguneKind.YAMORI.ordinal());
        this.field_6011.method_12778(LEVEL, 45);
        this.method_5996(class_5134.field_23716).method_6192(460.0);
        this.method_5996(class_5134.field_23721).method_6192(15.0);
        this.method_5996(class_5134.field_23724).method_6192(11.0);
        this.method_5996(class_5134.field_23718).method_6192(0.75);
        // Only a fresh Yamori gets the named speed and full health; a loaded one keeps the values
        // restored by the base load.
        if (fresh) {
            this.method_5996(class_5134.field_23719).method_6192(0.32);
            this.method_6033(this.method_6063());
        }
        this.method_5665(class_2561.method_43471("entity.bratavo.ghoul.yamori"));
        this.method_5971();
        // The name is set before the bar title so the title uses the Yamori name.
        bossBar.method_5413(this.method_5476());
        this.field_6194 = 80;
    }

    @Override
    public void method_5837(class_3222 player) {
        super.method_5837(player);
        // Players who start tracking a boss see its bar.
        if (this.isBoss()) this.bossBar.method_14088(player);
    }

    @Override
    public void method_5742(class_3222 player) {
        super.method_5742(player);
        // Removes the player from the bar on every stop of tracking, whether or not the ghoul is
        // the boss.
        this.bossBar.method_14089(player);
    }

    @Override
    public KaguneKind kaguneKind() {
        // Converts the synced ordinal back into a kind.
        return KaguneKind.byOrdinal(this.field_6011.method_12789(KIND));
    }

    @Override
    public int kaguneLevel() {
        return this.field_6011.method_12789(LEVEL);
    }

    @Override
    public boolean kaguneOut() {
        return this.field_6011.method_12789(OUT);
    }

    /** Anteiku staff day activity (set by {@link StaffRoutine}); drives the idle pose. */
    public StaffRoutine.Activity activity() {
        // Reads the activity stored by setActivity, which writes the activity's ordinal.
        return StaffRoutine.Activity.byId(this.field_6011.method_12789(ACTIVITY));
    }

    public void setActivity(StaffRoutine.Activity activity) {
        this.field_6011.method_12778(ACTIVITY, (byte) activity.ordinal());
    }

    /** Where the staff routine is heading, or null. */
    @Nullable
    public class_2338 routineDest() {
        // Null while no routine exists, i.e. for non-staff.
        return this.routine == null ? null : this.routine.dest();
    }

    private void tickRoutine() {
        // Non-staff never get a routine; staff get theirs on the first call.
        if (!this.isAnteikuStaff()) return;
        if (this.routine == null) this.routine = new StaffRoutine(this);

        // a fight, serving, sparring, rabbit hours or sitting pause the schedule
        if (this.method_5968() != null || this.kaguneOut()
                || this.field_6011.method_12789(SERVING) || this.isSparring()
                || this.rabbitHours() || this.method_5765()) {
            // Any interruption drops the current task, and the routine resumes on a later calm
            // tick.
            this.routine.drop();
            return;
        }
        this.routine.tick();
    }

    @Override
    public void method_6007() {
        // street ghouls with no player nearby skip most AI ticks while idle
        if (!this.method_37908().field_9236 && this.tier() == Tier.STREET
                && !this.isBoss() && this.staff() == null && !this.isNishiki()) {
            // The refresh tick is offset by the entity id so nearby ghouls don't all search on the
            // same tick. Asleep means at least one player is in the world and none is within 64
            // blocks.
            if (((this.field_6012 + this.method_5628()) % 20) == 0) {
                this.streetAsleep = !this.method_37908().method_18456().isEmpty()
                        && this.method_37908().method_18459(this.method_23317(), this.method_23318(),
                                this.method_23321(), STREET_SLEEP, false) == null;
            }
            // An asleep, idle ghoul runs the full movement tick only when (age + id) mod 8 is 0,
            // one tick in eight. A target, drawn kagune, recent hurt, leaving the ground or
            // touching water keeps every tick.
            if (this.streetAsleep && this.method_5968() == null && !this.kaguneOut()
                    && this.field_6235 == 0 && this.method_24828() && !this.method_5799()
                    && (this.field_6012 + this.method_5628()) % 8 != 0) return;
        }
        super.method_6007();
        // Everything below is server-only logic.
        if (this.method_37908().field_9236) return;
        // These helpers and the routine run before the retired check, so a retired ghoul still
        // gets one pass of them before it is removed.
        Unstick.check(this);
        Limp.tick(this);
        this.tickRoutine();

        if (this.retired) {
            // Legacy roles flagged on load are removed on their first server tick.
            this.method_31472();
            return;
        }

        // two staff of the same role at the same post: the one with the larger UUID goes
        if (this.isAnteikuStaff() && this.post() != null && !this.isSparring()
                && this.method_5968() == null && this.field_6012 % 60 == 0) {
            AnteikuStaff kind = this.staff();
            class_2338 myPost = this.post();
            java.util.List<GhoulEntity> sameRole = this.method_37908().method_8390(GhoulEntity.class,
                    new class_238(myPost).method_1009(10.0, 5.0, 10.0),
                    g -> g != this && g.method_5805() && g.staff() == kind
                            && g.post() != null && g.post().method_10262(myPost) <= 64.0);
            for (GhoulEntity rival : sameRole) {
                if (rival.method_5667().compareTo(this.method_5667()) < 0) {
                    this.method_31472();
                    return;
                }
            }
        }

        // Traits are rolled once, on the first server tick, and only for ghouls without a boss or
        // staff role.
        if (this.field_6011.method_12789(TRAITS) < 0 && !this.isBoss()
                && this.staff() == null && !this.isNishiki()) this.rollTraits();

        if (this.servingTicks > 0) {
            --this.servingTicks;
            // Serving ends when the countdown runs out or when any target appears.
            if (this.servingTicks == 0 || this.method_5968() != null) {
                this.servingTicks = 0;
                this.field_6011.method_12778(SERVING, false);
            }
        }

        // A ghoul flagged as plunging triggers the landing blow on its first tick back on the
        // ground.
        if (this.plunging && this.method_24828() && this.field_6012 > 5) {
            this.plunging = false;
            this.land();
        }

        // Touka roams wider outdoors during rabbit hours
        if (this.lair != null && this.field_6012 % 40 == 0
                && this.staff() == AnteikuStaff.TOUKA) {
            boolean outside = this.method_37908().method_8311(this.method_24515());
            this.method_18408(this.lair, this.rabbitHours() && outside
                    ? RABBIT_RANGE : this.lairRadius);
        }

        // bumping into blocks: idle staff stop and face their post, fighters sidestep
        if (this.field_5976 && this.field_6012 % 6 == 0) {
            class_243 delta = this.method_18798();
            if (this.isAnteikuStaff() && this.method_5968() == null
                    && (this.routine == null || !this.routine.walking())) {
                this.method_5942().method_6340();
                this.method_18800(0, delta.field_1351, 0);
                if (this.post() != null) {
                    this.method_5988().method_6230(
                            this.post().method_10263() + 0.5, this.post().method_10264() + 1.0,
                            this.post().method_10260() + 0.5, 40.0F, 40.0F);
                }
            } else if (this.method_5968() != null) {
                class_243 look = this.method_5720();
                // Turns the facing 90 degrees in the horizontal plane and picks one side at
                // random; the push is 0.35 sideways and never downward.
                class_243 side = new class_243(-look.field_1350, 0, look.field_1352).method_1029();
                if (this.method_59922().method_43056()) side = side.method_1021(-1.0);
                this.method_18800(side.field_1352 * 0.35, Math.max(0, delta.field_1351), side.field_1350 * 0.35);
                this.field_6007 = true;
            }

        }

        // end the spar on leaving, timeout or low health
        if (this.sparringPlayer != null) {
            class_1657 sp = this.method_37908().method_18470(this.sparringPlayer);
            if (sp == null || !sp.method_5805() || this.method_5858(sp) > 24.0 * 24.0) {
                this.stopSparring(false, false);
            } else if (this.method_37908().method_8510() >= this.sparringEndTick) {
                this.stopSparring(false, true);
            } else if (this.method_6032() <= this.method_6063() * 0.30F) {
                this.stopSparring(true, false);
            } else if (sp.method_6032() <= sp.method_6063() * 0.30F) {
                this.stopSparring(false, false);
            }
        }

        // idle staff glance at nearby players
        if (this.isAnteikuStaff() && this.method_5968() == null && this.field_6012 % 40 == 0) {
            // Idle staff look at the closest player within 10 blocks every 40 ticks.
            class_1657 near = this.method_37908().method_18460(this, 10.0);
            if (near != null) {
                this.method_5988().method_6226(near, 25.0F, 25.0F);
            }
        }

        // During a walk-away nothing below runs: no target resumption, kagune change, techniques
        // or regeneration.
        if (this.walkingAway()) return;

        // resume fighting a recent attacker or a recent victim
        if (this.method_5968() == null) {
            // A recent attacker is retaken first: hurt within the last 300 ticks and within 42
            // blocks. Otherwise the last victim, if hit within 240 ticks and within 38 blocks.
            // Spared players and players in creative or spectator mode are skipped.
            class_1309 attacker = this.method_6065();
            if (attacker != null && attacker.method_5805() && !this.sparing(attacker)
                    && this.field_6012 - this.method_6117() < 300
                    && this.method_5858(attacker) < 42.0 * 42.0
                    && (!(attacker instanceof class_1657 p)
                            || !p.method_7337() && !p.method_7325())) {
                this.method_5980(attacker);
            } else {
                class_1309 lastHit = this.method_6052();
                if (lastHit != null && lastHit.method_5805() && !this.sparing(lastHit)
                        && this.field_6012 - this.method_6083() < 240
                        && this.method_5858(lastHit) < 38.0 * 38.0
                        && (!(lastHit instanceof class_1657 p)
                                || !p.method_7337() && !p.method_7325())) {
                    this.method_5980(lastHit);
                }
            }
        }

        boolean fighting = this.method_5968() != null && this.method_5968().method_5805();
        // A live target resets the watch counter and gets a seated ghoul up.
        if (fighting) {
            this.aogiriWatchTicks = 0;
            if (this.method_5765()) this.method_5848();
        } else {
            if (this.aogiriWatchTicks > 0 && this.field_6012 % 20 == 0) {
                // The drain of 6 every 20 ticks empties a counter at 100 after 17 drains, i.e. 340
                // calm ticks.
                this.aogiriWatchTicks = Math.max(0, this.aogiriWatchTicks - 6);
            }
            // calm Aogiri guards sit down on the seat at their post
            if (this.tier() == Tier.AOGIRI && this.lair != null && !this.method_5765()
                    && this.calm > 120 && this.field_6012 % 20 == 0
                    && SeatEntity.isSeat(this.method_37908(), this.lair)
                    && this.method_5649(this.lair.method_10263() + 0.5,
                            this.lair.method_10264(), this.lair.method_10260() + 0.5) <= 4.5) {
                SeatEntity.sit(this.method_37908(), this.lair, this);
            }
        }
        // The kagune stays out until calm reaches 100: after a fight ends it counts 1, 2, ... and
        // retracts on the hundredth calm tick, playing the retract sound once.
        this.calm = fighting ? 0 : this.calm + 1;
        // the kagune stays out for 100 calm ticks after a fight
        boolean out = fighting || this.kaguneOut() && this.calm < 100;
        if (out != this.kaguneOut()) {
            this.field_6011.method_12778(OUT, out);
            this.method_5783(out ? ModSounds.KAGUNE_RELEASE : ModSounds.KAGUNE_RETRACT, 0.9F, 1.0F);
        }

        // special manoeuvres on a cooldown
        if (!this.isBoss() && fighting && --this.technique <= 0 && this.method_6057(this.method_5968())) {
            this.technique(this.method_5968());
        }
        // Aogiri in a fight call in their pack every 20 ticks.
        if (fighting && this.tier() == Tier.AOGIRI && this.field_6012 % 20 == 0) {
            this.rallyAogiri(this.method_5968());
        }
        // staff call idle colleagues onto the threat, unless it is staff or Yoshimura
        if (fighting && this.isAnteikuStaff() && !this.isSparring()
                && this.field_6012 % 20 == 0) {
            // Staff rally once per 20 ticks against anything but staff or Yoshimura. During
            // Touka's rabbit hours they do so only against the one who hurt this ghoul.
            class_1309 prey = this.method_5968();
            if (prey != null && !(prey instanceof GhoulEntity g && g.isAnteikuStaff())
                    && !(prey instanceof YoshimuraEntity)
                    && (!this.rabbitHours() || prey == this.method_6065())) {
                // Every idle staff member within 18 by 8 by 18 blocks takes the same target; there
                // is no pack cap here.
                java.util.List<GhoulEntity> kin = this.method_37908().method_8390(
                        GhoulEntity.class, this.method_5829().method_1009(18.0, 8.0, 18.0),
                        g -> g != this && g.isAnteikuStaff() && g.method_5968() == null);
                for (GhoulEntity k : kin) k.method_5980(prey);
            }
        }

        if (this.isBoss()) {
            // The bar shows the health fraction; the boss controller is created on its first boss
            // tick and fed the live target or null.
            this.bossBar.method_5408(this.method_6032() / this.method_6063());
            if (this.yamori == null) this.yamori = new YamoriFight(this);
            this.yamori.tick(fighting ? this.method_5968() : null);
            // second phase below half health
            if (!this.kaguneKakuja() && this.method_6032() < this.method_6063() * 0.5F) {
                this.field_6011.method_12778(KAKUJA, true);
                this.method_5996(class_5134.field_23721)
                        .method_6192(this.method_45326(class_5134.field_23721) * 1.3);
                this.method_5996(class_5134.field_23719)
                        .method_6192(this.method_45326(class_5134.field_23719) * 1.12);
                this.method_6025(30);
                this.method_5783(ModSounds.ROAR, 1.6F, 0.9F);
                MobMotions.play(this, KaguneMotion.EVOLVE);
                this.sweep(4, 1.6, 5.5);
                this.bossBar.method_5406(true);
                class_2561 line = class_2561.method_43471(
                        "entity.bratavo.ghoul.yamori.kakuja").method_27692(class_124.field_1079);
                // The phase message reaches server players within 24 blocks.
                for (class_3222 sp : ((class_3218) this.method_37908()).method_18467(
                        class_3222.class, this.method_5829().method_1014(24))) {
                    sp.method_7353(line, false);
                }
            }
        } else if (this.isNishiki()) {
            // without a post, a badly hurt Nishiki escapes
            if (this.method_6032() < this.method_6063() * 0.22F && this.lair == null) {
                this.nishikiFlees();
                return;
            }
            if (this.nishikiFight == null) this.nishikiFight = new NishikiFight(this);
            this.nishikiFight.tick(fighting ? this.method_5968() : null);
            // Enrages while fighting below 55% health; once enraged, only over 200 consecutive
            // calm ticks end the form.
            if (!this.kaguneKakuja() && fighting && this.method_6032() < this.method_6063() * 0.55F) {
                this.nishikiAwakes();
            } else if (this.kaguneKakuja()) {
                this.nishikiCalm = fighting ? 0 : this.nishikiCalm + 1;
                if (this.nishikiCalm > NISHIKI_CALM_TICKS) this.nishikiCalms();
            }
        }
        // Separate from mend(): 1 health every 40 ticks whenever there is no live target.
        if (!fighting && this.field_6012 % 40 == 0 && this.method_6032() < this.method_6063()) {
            this.method_6025(1.0F); // slow regeneration out of combat
        }
    }

    /** Call idle Aogiri nearby onto the prey, nearest first, up to the pack cap. */
    private void rallyAogiri(class_1309 prey) {
        // Counts Aogiri already on this prey within 32 blocks of it, including this caller.
        // Example: with 2 engaged, 2 of the 4 slots are left.
        int engaged = this.method_37908().method_8390(GhoulEntity.class,
                prey.method_5829().method_1009(32, 32, 32),
                g -> g.method_5805() && g.tier() == Tier.AOGIRI
                        && g.method_5968() == prey).size();
        int slots = MAX_AOGIRI_PACK - engaged;
        if (slots <= 0) return;
        // Candidates are idle Aogiri within 18 by 6 by 18 blocks of this ghoul, within 24 blocks
        // of the prey and visible to this ghoul.
        java.util.List<GhoulEntity> kin = this.method_37908().method_8390(
                GhoulEntity.class, this.method_5829().method_1009(18.0, 6.0, 18.0),
                g -> g != this && g.method_5805() && g.tier() == Tier.AOGIRI
                        && g.method_5968() == null && g.method_5858(prey) <= 24 * 24
                        && this.method_6057(g));
        // The nearest to the prey are called first; each recruit leaves its seat and takes the
        // prey until the slots run out.
        kin.sort(java.util.Comparator.comparingDouble(g -> g.method_5858(prey)));
        for (GhoulEntity g : kin) {
            if (slots-- <= 0) break;
            if (g.method_5765()) g.method_5848();
            g.method_5980(prey);
        }
    }

    private void technique(class_1309 foe) {
        // The distance, base damage and readiness are read once and shared by every branch.
        double dist = this.method_5739(foe);
        float base = (float) this.method_45325(class_5134.field_23721);
        // smarter fighters recover sooner between manoeuvres
        float iqMs = this.battleIq();
        // Readiness shortens cooldowns: an iq of 0.6 gives int(10.8) = 10 ticks.
        int readinessBonus = (int) (18.0F * iqMs);

        // only Ukaku act against a target well above them
        if (foe.method_23318() - this.method_23318() > 1.6
                && this.kaguneKind().type() != KaguneType.UKAKU) {
            this.technique = 14;
            return;
        }

        // close range: chance of a multi-hit flurry
        if (dist < 3.4 && this.field_6012 >= this.flurryReadyAt
                && this.method_59922().method_43057() < 0.25F + iqMs * 0.35F) {
            this.flurry(foe);
            this.technique = 26 - readinessBonus / 2 + this.method_59922().method_43048(14);
            return;
        }



        // Each type tries its close move first, then ranged ones; when no branch fits, a short
        // 12-tick retry follows.
        switch (this.kaguneKind().type()) {
            case UKAKU -> {
                // Wing Slash, then hop away (sideways if a wall is behind)
                if (dist < 3.6 && this.method_24828()) {
                    // Wing slash at 95% damage in a 3.8-block radius, followed by a hop straight
                    // away from the foe.
                    MobMotions.play(this, KaguneMotion.WING_SLASH);
                    this.sweep(base * 0.95F, 1.05, 3.8);
                    this.method_5783(ModSounds.KAGUNE_SWING, 1.2F, 1.3F);
                    this.method_5783(ModSounds.KAGUNE_SWING, 1.1F, 1.25F);
                    class_243 away = this.method_19538().method_1020(foe.method_19538());
                    away = new class_243(away.field_1352, 0, away.field_1350);
                    if (away.method_1027() > 1.0E-4) {
                        away = away.method_1029();
                        // Casts a ray 2 blocks along the hop direction at waist height; if it hits
                        // a block, the hop turns 90 degrees to the side instead.
                        class_239 s = this.method_37908().method_17742(new class_3959(
                                this.method_19538().method_1031(0, 0.5, 0),
                                this.method_19538().method_1031(0, 0.5, 0).method_1019(away.method_1021(2)),
                                class_3959.class_3960.field_17558, class_3959.class_242.field_1348, this));
                        if (s.method_17783() != class_239.class_240.field_1333) {
                            away = new class_243(-away.field_1350, 0, away.field_1352);
                        }
                        this.method_18800(away.field_1352 * 0.88, 0.32, away.field_1350 * 0.88);
                        this.field_6007 = true;
                    }
                    this.technique = 12;
                    // flanking dash with a slash
                } else if (iqMs > 0.6F && dist >= 4.8 && dist <= 14.0 && this.method_24828()
                        && this.method_59922().method_43057() < 0.38F) {
                    // Flanking dash for ghouls above 0.6 iq at 4.8-14 blocks, 38% of the time. The
                    // direction is turned 0.25 radians (about 14 degrees) to a random side, and
                    // mirrored to the other side when a block lies within 3.2 blocks.
                    class_243 to = foe.method_19538().method_1020(this.method_19538());
                    class_243 dir = new class_243(to.field_1352, 0, to.field_1350).method_1029();
                    float flankAngle = this.method_59922().method_43056() ? 0.25F : -0.25F;
                    dir = dir.method_1024(flankAngle);
                    class_239 s = this.method_37908().method_17742(new class_3959(
                            this.method_19538().method_1031(0, 0.5, 0),
                            this.method_19538().method_1031(0, 0.5, 0).method_1019(dir.method_1021(3.2)),
                            class_3959.class_3960.field_17558, class_3959.class_242.field_1348, this));
                    if (s.method_17783() != class_239.class_240.field_1333) {
                        dir = dir.method_1024(-flankAngle * 2.0F);
                    }
                    this.method_18800(dir.field_1352 * 1.85, 0.24, dir.field_1350 * 1.85);
                    this.field_6007 = true;
                    MobMotions.play(this, KaguneMotion.DASH);
                    this.method_5783(ModSounds.UKAKU_DASH, 1.2F, 1.5F);
                    this.method_5783(ModSounds.KAGUNE_SWING, 1.2F, 1.4F);
                    this.sweep(base * 0.9F, 1.1, 3.2);
                    this.technique = 22 - readinessBonus / 2;
                } else if (this.kaguneLevel() >= 21 && iqMs > 0.7F && dist >= 6.0 && dist <= 20.0
                        && this.method_24828() && this.method_59922().method_43057() < 0.28F) {
                    // shard storm: hop up if there is headroom and fire a wide spread
                    if (!this.method_37908().method_8320(this.method_24515().method_10086(2)).method_51367()) {
                        this.method_18800(0, 0.52, 0);
                        this.field_6007 = true;
                    }
                    MobMotions.play(this, KaguneMotion.STORM);
                    this.method_5783(ModSounds.KAGUNE_RELEASE, 1.2F, 1.4F);
                    class_243 aim = foe.method_33571().method_1020(this.method_33571());
                    // Twelve shards at 42% damage, each turned by a random yaw of up to 0.125
                    // radians, with a random pitch offset scaled by distance.
                    for (int s = 0; s < 12; s++) {
                        UkakuShardEntity shard = new UkakuShardEntity(
                                this.method_37908(), this, base * 0.42F, 0);
                        float yaw = (this.method_59922().method_43057() - 0.5F) * 0.25F;
                        float pitch = (this.method_59922().method_43057() - 0.5F) * 0.20F;
                        class_243 spread = aim.method_1024(yaw);
                        shard.method_7485(spread.field_1352, spread.field_1351 + pitch * dist,
                                spread.field_1350, 2.1F, 1.2F);
                        this.method_37908().method_8649(shard);
                    }
                    this.method_5783(ModSounds.SHARD, 1.2F, 1.1F);
                    this.technique = 38 - readinessBonus + this.method_59922().method_43048(14);
                } else if (dist > 24) {
                    // out of range
                    this.technique = 12;
                } else {
                    // fanned volley aimed where the target is heading
                    class_243 lead = foe.method_18798().method_1021(dist * 0.35);
                    // Aims ahead of the foe by its velocity times 0.35 per block of distance, so a
                    // target 10 blocks away is led by 3.5 ticks of its motion.
                    class_243 aim = foe.method_33571().method_1019(lead)
                            .method_1020(this.method_33571());
                    // smarter shooters fan wider and scatter less
                    int half = iqMs > 0.75F ? 3 : 2;
                    // Five shards at iq 0.75 or less, seven above, spaced 0.08 radians apart.
                    // Inaccuracy is max(0.4, 2 - 1.5 x iq), so iq 0.8 gives 0.8.
                    for (int s = -half; s <= half; s++) {
                        UkakuShardEntity shard = new UkakuShardEntity(
                                this.method_37908(), this, base * 0.52F, 0);
                        class_243 spread = aim.method_1024(s * 0.08F);
                        shard.method_7485(spread.field_1352, spread.field_1351 + 0.016 * dist,
                                spread.field_1350, 1.85F, Math.max(0.4F, 2.0F - iqMs * 1.5F));
                        this.method_37908().method_8649(shard);
                    }
                    this.method_5783(ModSounds.SHARD, 1.15F, 1.1F);
                    MobMotions.play(this, this.kaguneKind() == KaguneKind.AYATO
                            ? KaguneMotion.WING_SLASH : KaguneMotion.VOLLEY);
                    this.technique = 30 - readinessBonus + this.method_59922().method_43048(16);
                }
            }
            case RINKAKU -> {
                // Rinkaku: a crushing blow at 95% damage inside 3.6 blocks.
                if (dist < 3.6) {
                    // crushing blow
                    MobMotions.play(this, KaguneMotion.CRUSH);
                    this.sweep(base * 0.95F, 1.15, 3.8);
                    this.technique = 32 - readinessBonus + this.method_59922().method_43048(18);
                } else if (dist <= 11 && this.method_24828()) {
                    // leaping plunge; the landing deals the damage
                    class_243 to = foe.method_19538().method_1020(this.method_19538());
                    // The horizontal push grows with distance up to 1.4: at 6 blocks it is 1.08,
                    // with 0.44 upward. The plunging flag is set even with the kagune in, unlike
                    // in leapAt.
                    class_243 flat = new class_243(to.field_1352, 0, to.field_1350)
                            .method_1029().method_1021(Math.min(1.4, dist * 0.18));
                    this.method_18800(flat.field_1352, 0.44, flat.field_1350);
                    this.field_6007 = true;
                    this.plunging = true;
                    this.method_5783(net.minecraft.class_3417.field_15240, 0.8F, 1.2F);
                    MobMotions.play(this, KaguneMotion.STAB);
                    this.technique = 36 - readinessBonus + this.method_59922().method_43048(20);
                } else {
                    this.technique = 12;
                }
            }
            case BIKAKU -> {
                // Bikaku: a whip at 85% damage within 4 blocks.
                if (dist <= 4) {
                    // whip
                    MobMotions.play(this, KaguneMotion.WHIP);
                    this.sweep(base * 0.85F, 1.15, 3.8);
                    this.technique = 34 - readinessBonus + this.method_59922().method_43048(18);
                } else if (dist <= 10 && this.method_24828()) {
                    // impaling dash
                    class_243 to = foe.method_19538().method_1020(this.method_19538());
                    class_243 flat = new class_243(to.field_1352, 0, to.field_1350).method_1029();
                    // The dash speed is min(1.35, 0.19 x distance), so 5 blocks gives 0.95.
                    this.method_18800(flat.field_1352 * Math.min(1.35, dist * 0.19), 0.28,
                            flat.field_1350 * Math.min(1.35, dist * 0.19));
                    this.field_6007 = true;
                    MobMotions.play(this, KaguneMotion.IMPALE);
                    this.method_5783(ModSounds.KAGUNE_SWING, 1.0F, 1.1F);
                    if (this.method_37908() instanceof class_3218 sl) {
                        int c = this.kaguneKind().glowColor() & 0xFFFFFF;
                        class_243 from = this.method_19538().method_1031(0, 1.0, 0);
                        Fx.streak(sl, c, from,
                                from.method_1019(flat.method_1021(Math.min(6.5, dist + 1.0))));
                    }
                    // Damage comes at cast time, not on contact: a foe within 6.8 blocks takes 90%
                    // damage and is launched along the dash direction.
                    if (dist <= 6.8
                            && foe.method_5643(this.method_48923().method_48812(this), base * 0.9F)) {
                        Impact.launch(this, foe,
                                flat, 0.95, 0.26);
                    }
                    this.technique = 36 - readinessBonus + this.method_59922().method_43048(20);
                } else {
                    this.technique = 12;
                }
            }
            case KOUKAKU -> {
                // Koukaku: a cleave at 115% damage with force 1.25 inside 3.6 blocks.
                if (dist <= 3.6) {
                    // heavy cleave
                    MobMotions.play(this, KaguneMotion.CLEAVE);
                    this.sweep(base * 1.15F, 1.25, 3.8);
                    this.technique = 32 - readinessBonus + this.method_59922().method_43048(18);
                } else if (dist <= 9.5 && this.method_24828()) {
                    // lunge
                    class_243 to = foe.method_19538().method_1020(this.method_19538());
                    // The lunge speed is min(1.5, 0.21 x distance), so 5 blocks gives 1.05.
                    class_243 flat = new class_243(to.field_1352, 0, to.field_1350)
                            .method_1029().method_1021(Math.min(1.5, dist * 0.21));
                    this.method_18800(flat.field_1352, 0.26, flat.field_1350);
                    this.field_6007 = true;
                    MobMotions.play(this, KaguneMotion.LUNGE);
                    this.method_5783(ModSounds.KAGUNE_SWING, 1.0F, 0.85F);
                    this.technique = 36 - readinessBonus + this.method_59922().method_43048(20);
                } else {
                    this.technique = 12;
                }
            }
            default -> this.technique = 40;
        }
    }

    /**
     * A scheduled multi-hit combo in front of the ghoul; hit count, rhythm, damage share
     * and reach depend on the kagune type.
     */
    private void flurry(class_1309 target) {
        // Per-type tables: hit count and rhythm come from KaguneMotion; the damage share and reach
        // are set here.
        if (!(this.method_37908() instanceof class_3218 sl)) return;
        KaguneType type = this.kaguneKind().type();
        int hits = KaguneMotion.flurryHits(type);
        int every = KaguneMotion.flurryEvery(type);
        float share = switch (type) {
            case UKAKU -> 0.22F;
            case RINKAKU -> 0.26F;
            case BIKAKU -> 0.32F;
            case KOUKAKU -> 0.42F;
        };
        double reach = switch (type) {
            case UKAKU -> 3.8;
            case RINKAKU -> 4.2;
            case BIKAKU -> 4.6;
            case KOUKAKU -> 3.4;
        };
        // smarter fighters may flurry again sooner
        this.flurryReadyAt = this.field_6012 + 100 - (int) (30.0F * this.battleIq());
        MobMotions.play(this, KaguneMotion.FLURRY);
        int c = this.kaguneKind().glowColor() & 0xFFFFFF;
        // runs every tick until it returns true
        Tasks.schedule(sl, (l, age) -> {
            // The task ends early if the ghoul dies, retracts its kagune or changes world.
            if (!this.method_5805() || !this.kaguneOut() || this.method_37908() != l) return true;
            // With every = 4 and 3 hits, blows land at task ages 3, 7 and 11, and at age 15 the
            // index reaches 3 and the task ends.
            int n = age - 3; // short wind-up
            if (n < 0 || n % every != 0) return false;
            int i = n / every;
            if (i >= hits) return true;
            boolean finisher = i == hits - 1;
            if (target.method_5805()) {
                this.method_5988().method_6226(target, 60, 60);
            }
            // Direction from the body yaw, used both for the slash effect and for the front-cone
            // test below.
            class_243 ahead = class_243.method_1030(0, this.field_6283);
            class_243 chest = this.method_19538().method_1031(0, this.method_17682() * 0.6, 0);
            // alternate slash direction each blow
            Fx.slash(l, c, chest.method_1019(ahead.method_1021(reach * 0.55)),
                    this.field_6283, (i % 2 == 0 ? 20.0F : 160.0F), (float) reach * 0.6F);
            this.method_5783(finisher ? ModSounds.KAGUNE_HEAVY : ModSounds.KAGUNE_SWING,
                    0.7F, 1.0F + i * 0.06F); // each blow higher-pitched
            // Rinkaku finisher hits twice as hard
            float dmg = (float) this.method_45325(class_5134.field_23721) * share
                    * (finisher && type == KaguneType.RINKAKU ? 2.0F : 1.0F);
            // spares other ghouls unless they are the target
            List<class_1309> caught = l.method_8390(class_1309.class,
                    this.method_5829().method_1009(reach, 1.0, reach),
                    e -> e != this && e.method_5805() && (e == target
                            ? true : !(e instanceof GhoulEntity)));
            for (class_1309 e : caught) {
                // only what lies within reach and in front
                class_243 to = e.method_19538().method_1020(this.method_19538());
                to = new class_243(to.field_1352, 0, to.field_1350);
                // Entities beyond reach plus half their width are skipped; those more than 1 block
                // away must also lie within the front cone (dot product at least 0.55, about 57
                // degrees).
                if (to.method_1033() > reach + e.method_17681() * 0.5) continue;
                if (to.method_1027() > 1.0) {
                    class_243 dirFlat = to.method_1029();
                    if (dirFlat.method_1026(ahead) < 0.55) continue;
                }
                // The hurt cooldown is cleared before each blow, so consecutive blows a few ticks
                // apart are not absorbed.
                e.field_6008 = 0; // ignore hurt cooldown so every blow lands
                // the finisher knocks back (not for Ukaku)
                if (e.method_5643(this.method_48923().method_48812(this), dmg)
                        && finisher && type != KaguneType.UKAKU) {
                    // The finisher launches victims it damaged: 0.9 force for Koukaku, 0.7 for
                    // others; Ukaku never launch.
                    Impact.launch(this, e, to,
                            type == KaguneType.KOUKAKU ? 0.9 : 0.7, 0.3);
                }
            }
            return false;
        });
    }

    /** Melee AoE: non-ghouls in radius and in sight take the hit and are flung outward. */
    public void sweep(float damage, double force, double radius) {
        // Every ghoul is spared, including a ghoul that is the current target.
        this.method_6104(net.minecraft.class_1268.field_5808);
        for (class_1309 e : this.method_37908().method_8390(class_1309.class,
                this.method_5829().method_1009(radius, 1.0, radius),
                t -> t != this && t.method_5805() && !(t instanceof GhoulEntity))) {
            // measure to the edge of their hitbox, not its centre
            double reach = radius + e.method_17681() * 0.5;
            if (!e.method_7325()
                    && this.method_6057(e)
                    && e.method_19538().method_1020(this.method_19538()).method_37268() <= reach * reach
                    && e.method_5643(this.method_48923().method_48812(this), damage)) {
                // Those damaged are launched outward at 70% of the given force.
                Impact.launch(this, e, e.method_19538()
                        .method_1020(this.method_19538()), force * 0.7, 0.3);
            }
        }
        this.method_5783(ModSounds.KAGUNE_SWING, 1.0F, 0.7F);
        if (this.method_37908() instanceof class_3218 sl) {
            int c = this.kaguneKind().glowColor() & 0xFFFFFF;
            class_243 chest = this.method_19538().method_1031(0, 1.0, 0);
            // two arcs, front and back
            Fx.slash(sl, c, chest, this.field_6283, 4.0F, (float) radius * 2.0F);
            Fx.slash(sl, c, chest, this.field_6283 + 180.0F, 4.0F, (float) radius * 2.0F);
        }
    }

    // the kagune extends the attack box
    @Override
    protected class_238 method_53511() {
        class_238 box = super.method_53511();
        // The box grows only horizontally by REACH and 0.6 vertically, and only while the kagune
        // is out.
        return this.kaguneOut() ? box.method_1009(REACH, 0.6, REACH) : box;
    }

    @Override
    public boolean method_6121(class_1297 target) {
        // a spar ends before the ghoul knocks the player out
        if (!this.method_37908().field_9236 && this.isSparringWith(target)
                && target instanceof class_1657 sp) {
            // The ghoul stops before the finishing blow: with 20 max health, the spar ends once
            // the player is at 5.6 + 1.5 = 7.1 or less.
            float minHp = (float) (sp.method_6063() * 0.28);
            if (sp.method_6032() <= minHp + 1.5F) {
                this.stopSparring(false, false);
                return false;
            }
        }
        this.method_6104(net.minecraft.class_1268.field_5808);
        // Swings cycle strike, strike_2 and a third slot, which Tsukiyama's kind plays as a lunge
        // and others as strike again.
        int slash = (this.meleeSwing++) % 3;
        if (this.kaguneKind() == KaguneKind.TSUKIYAMA && slash == 2) {
            Anim.play(this, "koukaku_lunge");
        } else {
            Anim.play(this, slash == 1 ? "strike_2" : "strike");
        }

        // extra damage for a hit from behind, applied just for this attack
        net.minecraft.class_1324 moveA = this.method_5996(class_5134.field_23721);
        // The backstab modifier is added only if absent and removed after the base attack whether
        // or not the blow landed, so it never outlasts one strike.
        boolean stab = target instanceof class_1309 tl && Abilities.behind(this, tl);
        if (stab && moveA != null && !moveA.method_6196(BACKSTAB.comp_2447())) {
            moveA.method_26835(BACKSTAB);
        }
        boolean hit = super.method_6121(target);
        if (moveA != null) moveA.method_6200(BACKSTAB.comp_2447());
        // a struck citizen raises the alarm
        if (hit && target instanceof CitizenEntity cc) cc.alarm(this.method_19538(), true);
        return hit;
    }

    @Override
    public boolean method_5643(class_1282 src, float amount) {
        // being attacked gets a seated ghoul up
        if (!this.method_37908().field_9236 && this.method_5765()
                && src.method_5529() instanceof class_1309) {
            this.method_5848();
        }
        // in a spar the ghoul yields instead of dropping below 28% health
        if (!this.method_37908().field_9236 && this.isSparringWith(src.method_5529())) {
            this.recordSparringHit();
            float minHp = (float) (this.method_6063() * 0.28);
            if (this.method_6032() - amount <= minHp) {
                this.stopSparring(true, false);
                return false;
            }
        }
        // a parry blocks frontal non-projectile hits and counters
        if (!this.method_37908().field_9236 && this.parrying()
                && src.method_5529() instanceof class_1309 atk
                && atk != this && !src.method_48789(class_8103.field_42242)
                && !Abilities.behind(atk, this)) {
            this.parried(atk);
            return false;
        }
        // a lethal blow on a post-less Nishiki leaves him at 1 health and he flees
        if (!this.method_37908().field_9236 && this.isNishiki()) {
            // Nishiki's controller hears of the full amount before any reduction.
            if (this.nishikiFight != null) this.nishikiFight.hurt(amount);
            // Without a post, a blow that would take Nishiki below 22% is cut so at least 1 health
            // remains, and then he flees and is removed.
            if (this.lair == null && this.method_6032() - amount < this.method_6063() * 0.22F
                    && this.method_5805()) {
                boolean hurt = super.method_5643(src, Math.min(amount, Math.max(0.0F, this.method_6032() - 1.0F)));
                this.nishikiFlees();
                return hurt;
            }
        }
        // the enraged Nishiki takes less from the front
        if (!this.method_37908().field_9236 && this.isNishiki()
                && this.kaguneKakuja() && src.method_5529() instanceof class_1309 sh
                && !Abilities.behind(sh, this)) {
            // Enraged Nishiki takes 20% less from the front; blows from behind do full damage.
            amount *= 0.80F;
        }
        if (!this.method_37908().field_9236 && this.isBoss()) {
            // the Yamori's second phase takes less from the front
            if (this.kaguneKakuja() && src.method_5529() instanceof class_1309 foe
                    && !Abilities.behind(foe, this)) {
                // The boss's second phase takes 30% less from the front, and its controller is
                // told the reduced amount.
                amount *= 0.70F;
            }
            if (this.yamori != null) this.yamori.hurt(amount);
        }
        return super.method_5643(src, amount);
    }

    /** Counter after a successful parry: knock a close attacker back and slow them. */
    private void parried(class_1309 atk) {
        // A successful parry uses up the window, so one parry stops one blow.
        this.parryUntil = 0;
        // Only attackers within 7 blocks are knocked back and given a 30-tick status effect at
        // amplifier 1.
        if (atk.method_5858(this) < 7 * 7) {
            Impact.launch(this, atk,
                    atk.method_19538().method_1020(this.method_19538()), 0.9, 0.25);
            atk.method_6092(new class_1293(class_1294.field_5909, 30, 1, false, false));
        }
        if (this.method_37908() instanceof class_3218 sl) {
            int c = this.kaguneKind().glowColor() & 0xFFFFFF;
            Fx.burst(sl, c, this.method_19538().method_1019(this.method_5720().method_1021(0.8)).method_1031(0.0, 1.2, 0.0), 1.6F);
        }
        this.method_5783(net.minecraft.class_3417.field_14833, 0.5F, 1.7F);
        this.method_5783(net.minecraft.class_3417.field_15150, 1.0F, 0.6F);
        // Player attackers get an action-bar message and a 0.35 screen shake.
        if (atk instanceof class_3222 sp) {
            sp.method_7353(class_2561.method_43471("message.bratavo.parried_you")
                    .method_27692(class_124.field_1080), true);
            Impact.shake(sp, 0.35F);
        }
    }

    /** Landing after a leap near the target: damage and knock back everything around. */
    private void land() {
        class_1309 reason = this.method_5968();
        // The landing does nothing unless the live target is within 3.2 blocks, so a missed leap
        // lands harmlessly.
        if (!(this.method_37908() instanceof class_3218 sl)
                || reason == null || !reason.method_5805()
                || this.method_5858(reason) > 3.2 * 3.2) return;
        float dmg = (float) this.method_45325(class_5134.field_23721);
        // Within 2.6 blocks the target takes 120% of the attack value and others 50%; ghouls other
        // than the target are spared.
        for (class_1309 e : sl.method_8390(class_1309.class,
                this.method_5829().method_1014(2.6),
                t -> t != this && t.method_5805() && !t.method_7325()
                        && (t == reason || !(t instanceof GhoulEntity)))) {
            e.method_5643(this.method_48923().method_48812(this), e == reason ? dmg * 1.2F : dmg * 0.5F);
            Impact.launch(this, e,
                    e.method_19538().method_1020(this.method_19538()), 0.7, 0.35);
        }
        // Block-dust particles of the block underfoot, unless it is air.
        class_2680 ground = sl.method_8320(this.method_24515().method_10074());
        if (!ground.method_26215()) {
            sl.method_14199(new class_2388(class_2398.field_11217, ground), this.method_23317(),
                    this.method_23318() + 0.1, this.method_23321(), 40, 1.0, 0.1, 1.0, 0.2);
        }
        Fx.ring(sl, this.kaguneKind().glowColor() & 0xFFFFFF,
                this.method_19538().method_1031(0, 0.1, 0), 2.6);
        MobMotions.play(this, KaguneMotion.ATTACK_3);
        sl.method_43128(null, this.method_23317(), this.method_23318(), this.method_23321(),
                class_3417.field_15152.comp_349(), this.method_5634(), 0.6F, 1.4F);
    }

    @Override
    public boolean method_5874(class_3218 level, class_1309 entity) {
        // Killing a non-player human heals 8; the base result is returned unchanged.
        boolean killed = super.method_5874(level, entity);
        // killing a non-player human heals
        boolean human = entity.method_5864().method_20210(ModTags.HUMANS);
        if (human && !(entity instanceof class_1657)) {
            this.method_6025(8.0F);
        }
        return killed;
    }

    @Override
    protected void method_6099(class_3218 level, class_1282 source, boolean recentlyHit) {
        super.method_6099(level, source, recentlyHit);
        // The Yamori always drops its mask and 2 kakuhou. Others drop one only when recently hit,
        // with chance 0.12 (0.20 for Aogiri) + 0.006 x RC level, so an Aogiri at RC 30 has 0.38.
        if (this.isYamori()) {
            this.method_5775(new class_1799(ModItems.MASK_YAMORI));
            this.method_5775(new class_1799(ModItems.KAKUHOU, 2));
        } else if (recentlyHit && this.method_59922().method_43057() < (this.tier() == Tier.AOGIRI ? 0.20F : 0.12F) + this.kaguneLevel() * 0.006F) {
            this.method_5775(new class_1799(ModItems.KAKUHOU));
        }
    }

    protected net.minecraft.class_3414 method_6011(class_1282 source) {
        return net.minecraft.class_3417.field_15115;
    }

    protected net.minecraft.class_3414 method_6002() {
        return net.minecraft.class_3417.field_14904;
    }

    @Override
    public String loopAnimation(boolean moving) {
        // Priority: seated, then serving, then the staff activity animation, then Tsukiyama's
        // stance set, then moving, then staff idle, then officer arms-crossed, then plain idle.
        if (this.method_5765()) return "sit";
        if (!this.kaguneOut() && this.field_6011.method_12789(SERVING)) return "serve_walk";
        // staff chores pick their own animation
        if (!this.kaguneOut() && !this.method_6510() && this.isAnteikuStaff()) {
            // An activity without an animation returns null and falls through to the general
            // choices.
            String anim = this.activity().anim(moving);
            if (anim != null) return anim;
        }
        // Tsukiyama's Koukaku has its own stance set
        boolean titan = this.kaguneKind() == KaguneKind.TSUKIYAMA && this.kaguneOut();
        if (titan && this.parrying()) return "koukaku_guard";
        if (moving) {
            if (titan) return this.method_6510() ? "koukaku_run" : "koukaku_walk";
            return this.kaguneOut() ? "ghoul_run" : "walk";
        }
        if (titan) return "koukaku_idle";
        AnteikuStaff staff = this.staff();
        if (staff != null && !this.kaguneOut() && !this.method_6510() && this.isAnteikuStaff()) return staff.idle;
        if (!this.kaguneOut() && !this.method_6510()
                && this.tier() == Tier.AOGIRI && this.kaguneLevel() >= OFFICER_LEVEL) {
            return "arms_crossed"; // officers stand with arms crossed
        }
        return "idle";
    }

    //#region save data
    @Override
    public void method_5652(class_2487 tag) {
        super.method_5652(tag);
        // The kagune is stored by string id and the tier as a lower-case name, so reordering
        // either enum does not change saves; the mask is a raw byte.
        tag.method_10569("Look", this.getLook());
        tag.method_10582("Kagune", this.kaguneKind().id());
        tag.method_10569("RcLevel", this.kaguneLevel());
        tag.method_10567("Mask", this.field_6011.method_12789(MASK));
        tag.method_10582("Tier", this.tier().name().toLowerCase(Locale.ROOT));
        // BossReady marks the role as already set up, so load restores it without refilling
        // health.
        if (this.isBoss()) {
            tag.method_10582("Boss", "yamori");
            tag.method_10556("BossReady", true);
            tag.method_10556("Kakuja", this.kaguneKakuja());
        } else if (this.staff() != null) {
            // staff are restored into their role on load
            tag.method_10582("Boss", this.staff().id);
            tag.method_10556("BossReady", true);
        }
        if (this.lair != null) {
            // The post is packed into a long; the traits are saved raw, including -1 for not
            // rolled.
            tag.method_10544("Lair", this.lair.method_10063());
            tag.method_10569("LairRadius", this.lairRadius);
        }
        if (this.seat != null) tag.method_10544("Seat", this.seat.method_10063());
        tag.method_10569("Traits", this.field_6011.method_12789(TRAITS));
    }

    @Override
    public void method_5749(class_2487 tag) {
        super.method_5749(tag);
        this.field_6011.method_12778(LOOK, tag.method_10550("Look"));
        // Kind and level are restored only when a kind was saved; the level is raised to at least
        // 1.
        if (tag.method_10545("Kagune")) {
            this.field_6011.method_12778(KIND,
                    (byte) KaguneKind.byId(tag.method_10558("Kagune")).ordinal());
            this.field_6011.method_12778(LEVEL, Math.max(1, tag.method_10550("RcLevel")));
        }
        // floorMod folds any saved byte into 0..5: 0 for no mask, 1-5 for MASKS entries.
        this.field_6011.method_12778(MASK,
                (byte) Math.floorMod(tag.method_10571("Mask"), MASKS.length + 1));
        // Aogiri saved without a kagune (or with the Aogiri flag) are rebuilt as Aogiri
        Tier saved = Tier.byName(tag.method_10558("Tier"));
        // A legacy Aogiri flag, or an Aogiri tier saved without a kind, rebuilds the ghoul with a
        // fresh random Aogiri kagune and full health.
        if (tag.method_10577("Aogiri") || (saved == Tier.AOGIRI && !tag.method_10545("Kagune"))) {
            this.becomeAogiri(tag.method_10577("Officer"));
        } else {
            this.field_6011.method_12778(TIER, (byte) saved.ordinal());
        }
        // The role is applied after the tier, so becomeStaff's PATRON overrides the saved tier.
        switch (tag.method_10558("Boss")) {
            case "yamori" -> {
                // A saved Yamori is not fresh, so its saved health stays; a saved second phase
                // re-applies the damage multiplier and the bar flag.
                this.becomeYamori(!tag.method_10577("BossReady"));
                if (tag.method_10577("Kakuja")) {
                    this.field_6011.method_12778(KAKUJA, true);
                    this.method_5996(class_5134.field_23721)
                            .method_6192(this.method_45326(class_5134.field_23721) * 1.3);
                    this.bossBar.method_5406(true);
                }
            }
            // removed characters despawn
            case "yomo", "irimi", "koma", "hinami", "kaneki", "tsukiyama" -> this.retired = true;
            default -> {
                AnteikuStaff s = AnteikuStaff.byId(tag.method_10558("Boss"));
                if (s != null) this.becomeStaff(s, !tag.method_10577("BossReady"));
            }
        }
        // The saved radius is raised to at least 4 before the post restriction is applied again.
        if (tag.method_10545("Lair")) {
            this.setLair(class_2338.method_10092(tag.method_10537("Lair")),
                    Math.max(4, tag.method_10550("LairRadius")));
        }
        if (tag.method_10545("Seat")) {
            this.seat = class_2338.method_10092(tag.method_10537("Seat"));
        }
        if (tag.method_10545("Traits")) {
            this.field_6011.method_12778(TRAITS, tag.method_10550("Traits"));
        }
        // recompute speed from the restored kagune
        if (!this.isBoss() && this.staff() == null) this.updateKaguneMovementSpeed();
    }

    //#endregion

    /** Street ghoul idle behaviour: back away from investigators, scavenge corpses
     *  unseen, and look for dim cover. */
    private class StreetProwlGoal extends class_1352 {
        /**
         * Cooldown counted down on each start check while eligible; after it expires, each check
         * resets it to 30-59 whether or not the goal starts.
         */
        private int cd;
        @Nullable private CorpseEntity scavengeTarget;
        @Nullable private class_2338 coverPos;
        private int moveTicks;
        private int feedTicks;

        StreetProwlGoal() {
            // Claims MOVE and LOOK, so walkAway's pause of those controls also halts prowling.
            this.method_6265(EnumSet.of(class_1352.class_4134.field_18405, class_1352.class_4134.field_18406));
        }

        private boolean eligible() {
            // Only plain street ghouls on a server world with no target prowl; gaining a target
            // stops the goal through shouldContinue.
            return GhoulEntity.this.method_37908() instanceof class_3218
                    && GhoulEntity.this.tier() == Tier.STREET
                    && !GhoulEntity.this.isBoss()
                    && GhoulEntity.this.staff() == null && !GhoulEntity.this.isNishiki()
                    && GhoulEntity.this.method_5968() == null;
        }

        @Override
        public boolean method_6264() {
            // Three options are tried in order: retreat from an investigator, scavenge a corpse,
            // then seek shade or darkness.
            if (!this.eligible()) return false;
            if (this.cd > 0) {
                this.cd--;
                return false;
            }
            this.cd = 30 + GhoulEntity.this.method_59922().method_43048(30);
            // 1. weaker ghouls back away from a nearby investigator
            if (GhoulEntity.this.kaguneLevel() < 18 && GhoulEntity.this.method_6065() == null) {
                InvestigatorEntity dove = this.nearestDove(12.0);
                if (dove != null) {
                    class_2338 away = this.retreatFrom(dove);
                    if (away != null) {
                        this.scavengeTarget = null;
                        this.coverPos = away;
                        this.moveTicks = 80;
                        return true;
                    }
                }
            }

            // 2. scavenge a corpse when nobody is watching
            if (GhoulEntity.this.method_6032() < GhoulEntity.this.method_6063()
                    || GhoulEntity.this.method_59922().method_43048(3) == 0) {
                CorpseEntity corpse = this.nearestQuietCorpse(14.0);
                if (corpse != null) {
                    this.scavengeTarget = corpse;
                    this.coverPos = corpse.method_24515();
                    this.moveTicks = 120;
                    this.feedTicks = 0;
                    return true;
                }
            }

            // 3. get out of the sun by day, out of bright light by night
            boolean sunExposed = GhoulEntity.this.method_37908().method_8530()
                    && !GhoulEntity.this.method_37908().method_8419()
                    && GhoulEntity.this.method_37908().method_8311(GhoulEntity.this.method_24515());
            boolean brightRoad = !GhoulEntity.this.method_37908().method_8530()
                    && GhoulEntity.this.method_37908().method_22339(GhoulEntity.this.method_24515()) > 9;
            if ((sunExposed || brightRoad) && GhoulEntity.this.method_59922().method_43048(2) == 0) {
                class_2338 shade = this.findDimCover(sunExposed);
                if (shade != null) {
                    this.scavengeTarget = null;
                    this.coverPos = shade;
                    this.moveTicks = 90;
                    return true;
                }
            }
            return false;
        }

        @Override
        public boolean method_6266() {
            // Scavenging continues while the corpse exists with remains left and no investigator
            // is within 10 blocks. Other moves continue while the path runs and the ghoul is
            // farther than about 1.6 blocks (squared 2.5) from the spot.
            if (!this.eligible() || this.moveTicks <= 0 || this.coverPos == null) return false;
            if (this.scavengeTarget != null) {
                return this.scavengeTarget.method_5805()
                        && this.scavengeTarget.left() > 0
                        && this.nearestDove(10.0) == null;
            }
            return !GhoulEntity.this.method_5942().method_6357()
                    && GhoulEntity.this.method_5649(this.coverPos.method_10263() + 0.5,
                            this.coverPos.method_10264(), this.coverPos.method_10260() + 0.5) > 2.5;
        }

        @Override
        public void method_6269() {
            if (this.coverPos != null) {
                // hurry when backing away from an investigator
                double speed = this.scavengeTarget == null
                        && GhoulEntity.this.kaguneLevel() < 18
                        && this.nearestDove(12.0) != null ? 1.12 : 0.92;
                GhoulEntity.this.method_5942().method_6337(this.coverPos.method_10263() + 0.5,
                        this.coverPos.method_10264(), this.coverPos.method_10260() + 0.5, speed);
            }
        }

        @Override
        public void method_6268() {
            // The counter also runs out the continuation checks, bounding every move even if the
            // path never finishes.
            --this.moveTicks;
            if (this.scavengeTarget == null) return;
            GhoulEntity.this.method_5988().method_6226(this.scavengeTarget, 30.0F, 30.0F);
            double distSq = GhoulEntity.this.method_5858(this.scavengeTarget);
            // Within squared distance 5.2 (about 2.3 blocks) the ghoul stops and crouches; after
            // 16 feeding ticks it takes from the corpse, swings, stands and ends the goal.
            if (distSq <= 5.2) {
                GhoulEntity.this.method_5942().method_6340();
                GhoulEntity.this.method_5660(true); // crouch while feeding
                ++this.feedTicks;
                if (this.feedTicks >= 16 && GhoulEntity.this.method_37908() instanceof class_3218 sl) {
                    this.scavengeTarget.scavengeFromNpc(sl, GhoulEntity.this);
                    GhoulEntity.this.method_6104(class_1268.field_5808);
                    GhoulEntity.this.method_5660(false);
                    this.scavengeTarget = null;
                    this.moveTicks = 0;
                }
            } else if (this.moveTicks % 16 == 0) {
                // Outside feeding range the path to the corpse is renewed every 16 ticks.
                GhoulEntity.this.method_5942().method_6337(this.scavengeTarget.method_23317(), this.scavengeTarget.method_23318(),
                        this.scavengeTarget.method_23321(), 0.95);
            }
        }

        @Override
        public void method_6270() {
            // Clears the crouch, targets and counters whatever way the goal ended, so an
            // interrupted feed does not leave the ghoul crouched.
            GhoulEntity.this.method_5660(false);
            this.scavengeTarget = null;
            this.coverPos = null;
            this.moveTicks = 0;
            this.feedTicks = 0;
            GhoulEntity.this.method_5942().method_6340();
        }

        @Nullable
        private InvestigatorEntity nearestDove(double radius) {
            // Living investigators in a box of the given radius and 4 blocks up and down, nearest
            // first.
            List<InvestigatorEntity> doves = GhoulEntity.this.method_37908().method_8390(InvestigatorEntity.class,
                    GhoulEntity.this.method_5829().method_1009(radius, 4.0, radius), class_1309::method_5805);
            return doves.stream()
                    .min(java.util.Comparator.comparingDouble(GhoulEntity.this::method_5858))
                    .orElse(null);
        }

        @Nullable
        private CorpseEntity nearestQuietCorpse(double radius) {
            // A corpse counts as quiet only with no investigator within 10 blocks and at most one
            // non-secret living citizen within 9 by 3 by 9.
            if (this.nearestDove(10.0) != null) return null;
            List<CitizenEntity> witnesses = GhoulEntity.this.method_37908().method_8390(CitizenEntity.class,
                    GhoulEntity.this.method_5829().method_1009(9.0, 3.0, 9.0),
                    c -> c.method_5805() && !c.isSecretGhoul());
            if (witnesses.size() > 1) return null;
            return GhoulEntity.this.method_37908().method_8390(CorpseEntity.class,
                            GhoulEntity.this.method_5829().method_1009(radius, 4.0, radius),
                            c -> c.method_5805() && c.left() > 0).stream()
                    .min(java.util.Comparator.comparingDouble(GhoulEntity.this::method_5858))
                    .orElse(null);
        }

        @Nullable
        private class_2338 retreatFrom(InvestigatorEntity dove) {
            class_243 away = GhoulEntity.this.method_19538().method_1020(dove.method_19538());
            // Gives up when the investigator is within about 0.1 blocks horizontally, where no
            // away direction can be formed.
            if (away.method_37268() < 1.0E-2) return null;
            away = away.method_1029();
            class_2338 origin = GhoulEntity.this.method_24515();
            // Tries 10, 8 and then 6 blocks away, each jittered up to 2 blocks on both axes at the
            // current height; the first spot a ghoul can stand on wins.
            for (int dist = 10; dist >= 6; dist -= 2) {
                class_2338 candidate = class_2338.method_49637(
                        GhoulEntity.this.method_23317() + away.field_1352 * dist + (GhoulEntity.this.method_59922().method_43048(5) - 2),
                        origin.method_10264(),
                        GhoulEntity.this.method_23321() + away.field_1350 * dist + (GhoulEntity.this.method_59922().method_43048(5) - 2));
                if (this.validStand(candidate)) return candidate;
            }
            return null;
        }

        @Nullable
        private class_2338 findDimCover(boolean preferRoof) {
            class_2338 origin = GhoulEntity.this.method_24515();
            class_2338 best = null;
            int bestLight = Integer.MAX_VALUE;
            // Fourteen random samples within 9 blocks horizontally and 1 vertically. When hiding
            // from the sun, only spots under cover qualify, and the darkest spot more than 3
            // blocks away wins, the first sample on ties.
            for (int tries = 0; tries < 14; tries++) {
                class_2338 p = origin.method_10069(
                        GhoulEntity.this.method_59922().method_43048(19) - 9,
                        GhoulEntity.this.method_59922().method_43048(3) - 1,
                        GhoulEntity.this.method_59922().method_43048(19) - 9);
                if (this.validStand(p)
                        && (!preferRoof || !GhoulEntity.this.method_37908().method_8311(p.method_10084()))) {
                    int light = GhoulEntity.this.method_37908().method_22339(p);
                    if (light < bestLight && p.method_10262(origin) > 9.0) {
                        bestLight = light;
                        best = p;
                    }
                }
            }
            return best;
        }

        private boolean validStand(class_2338 p) {
            // A standable spot has loaded blocks at and below it, air at feet and head, a floor
            // with a collision shape and no fluid at the feet.
            return NpcPerception.isLoaded(GhoulEntity.this.method_37908(), p)
                    && NpcPerception.isLoaded(GhoulEntity.this.method_37908(), p.method_10074())
                    && GhoulEntity.this.method_37908().method_8320(p).method_26215()
                    && GhoulEntity.this.method_37908().method_8320(p.method_10084()).method_26215()
                    && !GhoulEntity.this.method_37908().method_8320(p.method_10074()).method_26220(
                            GhoulEntity.this.method_37908(), p.method_10074()).method_1110()
                    && GhoulEntity.this.method_37908().method_8316(p).method_15769();
        }
    }

    @Override
    public String npcArchetype() {
        // Debug label: staff role and kind, then boss kind and RC, then tier details, with street
        // ghouls labelled by temperament.
        AnteikuStaff staffRole = this.staff();
        if (staffRole != null) return "Anteiku Staff (" + staffRole.id + ", " + this.kaguneKind().id() + ")";
        if (this.isBoss()) return "Boss Ghoul (" + this.kaguneKind().id() + ", RC " + this.kaguneLevel() + ")";
        return switch (this.tier()) {
            case AOGIRI -> "Aogiri Tree (" + (this.kaguneLevel() >= OFFICER_LEVEL ? "Officer" : "Soldier") + ", " + this.kaguneKind().id() + ")";
            case PATRON -> "Anteiku Patron Ghoul (" + this.kaguneKind().id() + ")";
            default -> {
                String style = switch (this.combatArchetype()) {
                    case 1 -> "Stalker";
                    case 2 -> "Duelist";
                    default -> "Feral";
                };
                yield "Street Ghoul (" + style + ", " + this.kaguneKind().id() + ", RC " + this.kaguneLevel() + ")";
            }
        };
    }

    @Override
    public NpcBrainMode npcBrainMode() {
        // A live target means combat. Staff are alert while watching and otherwise at work, or in
        // daily life during rabbit hours. A watching Aogiri is alert, and the rest are in daily
        // life.
        if (this.method_5968() != null && this.method_5968().method_5805()) return NpcBrainMode.COMBAT;
        if (this.isAnteikuStaff()) {
            if (this.activity() == StaffRoutine.Activity.WATCH) return NpcBrainMode.ALERT;
            return this.rabbitHours() ? NpcBrainMode.DAILY_LIFE : NpcBrainMode.WORK;
        }
        if (this.tier() == Tier.AOGIRI && this.aogiriWatchTicks > 0) return NpcBrainMode.ALERT;
        return NpcBrainMode.DAILY_LIFE;
    }

    @Override
    public String npcCurrentGoal() {
        // The target's display name is shown while fighting, then serving, the routine's own task,
        // guard states and the default prowl or stroll.
        if (this.method_5968() != null && this.method_5968().method_5805()) return "Fight(" + this.method_5968().method_5476().getString() + ")";
        if (this.servingTicks > 0) return "ServingCoffee";
        if (this.routine != null) return this.routine.describeTask();
        if (this.tier() == Tier.AOGIRI && this.lair != null) return this.method_5765() ? "SeatedGuardWatch" : "GuardPost";
        return this.tier() == Tier.STREET ? "StreetProwl" : "WardStroll";
    }

    @Override
    public String npcMoodSummary() {
        // Battle iq as a rounded percentage, e.g. 0.54 shows as 54%, with health and max health
        // rounded.
        return (this.kaguneOut() ? "KAGUNE_OUT" : "CONCEALED") + " | iq=" + Math.round(this.battleIq() * 100.0F) + "% | hp=" + Math.round(this.method_6032()) + "/" + Math.round(this.method_6063());
    }

    @Override
    public String npcHomeSummary() {
        // The post position and radius, or roaming when no post is set.
        return this.lair != null ? "Post/Lair " + NpcDebugInfo.formatPos(this.lair) + " (r=" + this.lairRadius + ")" : "Roaming Ward";
    }

    @Override
    public String npcRouteSummary() {
        return NpcDebugInfo.describeNavigation(this, 0);
    }

    @Override
    public String npcDangerSummary() {
        // Reports a target even when it is dead, unlike the brain mode and current goal.
        return this.method_5968() != null ? "engaging=" + this.method_5968().method_5476().getString() : "none";
    }

    @Override
    public String npcSocialSummary() {
        // Staff are grouped as one team; others report their tier name.
        return this.isAnteikuStaff() ? "Anteiku team" : this.tier().name();
    }

    @Override
    public String npcLastEvent() {
        // The current target comes first, then the routine task, then the kagune state.
        if (this.method_5968() != null) return "engaged_target:" + this.method_5968().method_5476().getString();
        if (this.routine != null) return "routine:" + this.routine.describeTask();
        return this.kaguneOut() ? "kagune_active" : "prowling_quietly";
    }
}
