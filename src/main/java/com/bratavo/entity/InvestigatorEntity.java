/*
 * Defines a ranked CCG investigator mob together with its follow, investigate and patrol goals.
 * Rank, face, traits, the drawn flag, the bureau flag and an ambient behavior code are held in
 * data keys on field_6011. setRank copies the rank's stats into attributes, and method_5652 and
 * method_5749 save and restore these values. Each tick, method_6007 may skip work when no player
 * is near, then picks targets from kagune sightings, recent blows and alarms. It tries to keep
 * about two units per target through canJoinEngagement, standDownOverCap and alertNearbyPartner,
 * and fires Q bullets on a reload counter.
 */
package com.bratavo.entity;

import com.bratavo.BrataVo;
import com.bratavo.ccg.CcgCareer;
import com.bratavo.ccg.Wanted;
import com.bratavo.entity.ai.CitizenDoorGoal;
import com.bratavo.entity.ai.CitizenMoveControl;
import com.bratavo.entity.ai.InvestigatorFightGoal;
import com.bratavo.entity.ai.NpcBrainMode;
import com.bratavo.entity.ai.NpcDebugInfo;
import com.bratavo.entity.ai.NpcPerception;
import com.bratavo.ghoul.GhoulData;
import com.bratavo.ghoul.Kagune;
import com.bratavo.ghoul.KaguneBearer;
import com.bratavo.item.GunFx;
import com.bratavo.item.QPistolItem;
import com.bratavo.registry.ModBlocks;
import com.bratavo.registry.ModItems;
import com.bratavo.registry.ModSounds;
import com.bratavo.util.Tr;
import com.bratavo.world.district.CcgHeadquarters;
import com.bratavo.world.town.WardBeat;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.EnumSet;
import java.util.List;
import java.util.Locale;

import net.minecraft.class_124;
import net.minecraft.class_1266;
import net.minecraft.class_1268;
import net.minecraft.class_1269;
import net.minecraft.class_1282;
import net.minecraft.class_1297;
import net.minecraft.class_1299;
import net.minecraft.class_1309;
import net.minecraft.class_1314;
import net.minecraft.class_1315;
import net.minecraft.class_1322;
import net.minecraft.class_1324;
import net.minecraft.class_1347;
import net.minecraft.class_1352;
import net.minecraft.class_1361;
import net.minecraft.class_1376;
import net.minecraft.class_1394;
import net.minecraft.class_1399;
import net.minecraft.class_1400;
import net.minecraft.class_1409;
import net.minecraft.class_1657;
import net.minecraft.class_1799;
import net.minecraft.class_1937;
import net.minecraft.class_2246;
import net.minecraft.class_2338;
import net.minecraft.class_238;
import net.minecraft.class_243;
import net.minecraft.class_2487;
import net.minecraft.class_2561;
import net.minecraft.class_2680;
import net.minecraft.class_2902;
import net.minecraft.class_2940;
import net.minecraft.class_2943;
import net.minecraft.class_2945;
import net.minecraft.class_3218;
import net.minecraft.class_3222;
import net.minecraft.class_3414;
import net.minecraft.class_3417;
import net.minecraft.class_3730;
import net.minecraft.class_5132;
import net.minecraft.class_5134;
import net.minecraft.class_5425;

import org.jetbrains.annotations.Nullable;

/**
 * CCG investigator NPC: patrols the ward in pairs, questions witnesses and
 * hunts revealed ghouls with a Q pistol. Six ranks scale its stats.
 */
public class InvestigatorEntity extends class_1314 implements Animated, NpcDebugInfo {
    /**
     * Per-rank stat table in the constructor order health, damage, armor, speed; setRank copies
     * them into attributes. Only the ordinal is stored and saved, and fire, method_6099 and
     * setRank scale their formulas by it, so reordering or inserting constants changes both the
     * ranks that existing entities load with and their combat numbers.
     */
    public enum Rank {
        RANK_3(26, 3, 2, 0.27),
        RANK_2(34, 4, 3, 0.285),
        RANK_1(52, 7, 5, 0.30),
        FIRST_CLASS(72, 9, 7, 0.31),
        ASSOCIATE_SPECIAL(100, 11.5, 9, 0.325),
        SPECIAL(140, 14, 12, 0.34);

        private final double health;
        private final double damage;
        private final double armor;
        private final double speed;

        Rank(double health, double damage, double armor, double speed) {
            this.health = health;
            this.damage = damage;
            this.armor = armor;
            this.speed = speed;
        }

        public double health() {
            return health;
        }

        public double damage() {
            return damage;
        }

        public double armor() {
            return armor;
        }

        /**
         * Builds the translation key from the lower-cased constant name, so ASSOCIATE_SPECIAL
         * reads "ccg.bratavo.rank.associate_special"; adding a constant needs a matching language
         * entry.
         */
        public class_2561 displayName() {
            return class_2561.method_43471("ccg.bratavo.rank." + name().toLowerCase(Locale.ROOT));
        }

        /**
         * floorMod wraps any int onto the six constants, so a corrupt stored value cannot throw: 7
         * gives RANK_2 (7 mod 6 = 1) and -1 gives SPECIAL.
         */
        public static Rank byOrdinal(int ordinal) {
            return Rank.values()[Math.floorMod(ordinal, Rank.values().length)];
        }

        /** Highest rank whose merit threshold in {@link CcgCareer#MERIT} is reached. */
        public static Rank forKills(int merit) {
            // Every threshold is checked without an early exit, so the last index reached wins;
            // with no threshold met the result stays 0, which is RANK_3. Index i is used directly
            // as the ordinal, so MERIT must not hold more entries than Rank has constants.
            int rank = 0;
            for (int i = 0; i < CcgCareer.MERIT.length; i++) {
                if (merit >= CcgCareer.MERIT[i]) {
                    rank = i;
                }
            }
            return Rank.values()[rank];
        }
    }

    /**
     * Data keys registered for this class and read or written through field_6011; method_5693 sets
     * their defaults. RANK holds the rank ordinal as a byte and FACE one of three faces (0 to 2).
     * DRAWN is the weapon flag, BEHAVIOR one of the BEHAVIOR_* codes and BUREAU the bureau flag.
     * TRAITS holds the packed traits, or -1 while they are not yet rolled.
     */
    private static final class_2940<Byte> RANK = class_2945.method_12791(
            InvestigatorEntity.class,
            class_2943.field_13319
    );
    private static final class_2940<Integer> FACE = class_2945.method_12791(
            InvestigatorEntity.class,
            class_2943.field_13327
    );
    private static final class_2940<Boolean> DRAWN = class_2945.method_12791(
            InvestigatorEntity.class,
            class_2943.field_13323
    );
    private static final class_2940<Byte> BEHAVIOR = class_2945.method_12791(
            InvestigatorEntity.class,
            class_2943.field_13319
    );
    private static final class_2940<Boolean> BUREAU = class_2945.method_12791(
            InvestigatorEntity.class,
            class_2943.field_13323
    );
    private static final class_2940<Integer> TRAITS = class_2945.method_12791(
            InvestigatorEntity.class,
            class_2943.field_13327
    );

    /**
     * Codes stored in BEHAVIOR. updateAmbientBehavior and detectStationBehavior set them;
     * loopAnimation and npcCurrentGoal turn them into names, and an unknown code falls to the
     * patrol default in both switches.
     */
    public static final byte BEHAVIOR_PATROL = 0;
    public static final byte BEHAVIOR_INSPECT = 1;
    public static final byte BEHAVIOR_STUDY_BOARD = 2;
    public static final byte BEHAVIOR_WORK_DESK = 3;
    public static final byte BEHAVIOR_COMBAT = 4;
    public static final byte BEHAVIOR_LUNCH = 5;
    public static final byte BEHAVIOR_TRAIN = 6;

    /** Ticks since the last fight; the weapon is holstered once this passes 160. */
    private int calm;
    /** Fire-rate cooldown. */
    private int reload = 30;
    /** Remaining ticks of the inspecting stance. */
    private int inspectTicks;
    /**
     * Post position handed to setDutyHome. It is saved as DutyHomeX/Y/Z only when non-null and is
     * preferred over method_18412 in npcHomeSummary.
     */
    @Nullable
    private class_2338 dutyHome;
    /** Rounds left in the current quick burst. */
    private int burstLeft;
    /** Rounds remaining before the mag is spent and a reload stall is forced. */
    private int rounds = -1;
    /**
     * Kept so that warned() can reach the fight goal. It is only assigned in method_5959, so
     * warned checks it for null.
     */
    private InvestigatorFightGoal fight;
    /**
     * Set by heavyBlow and cleared by the next method_6121 swing, whether or not that swing lands.
     */
    private boolean heavy;
    /**
     * Recomputed every 20 ticks in method_6007. True when the level has players but none of them
     * is within SLEEP blocks.
     */
    private boolean asleep;
    /**
     * Debug trail shown by npcLastEvent. lastEventTick keeps the level time of the last
     * recordNpcEvent and stays 0 until the first one.
     */
    private String lastEvent = "on_patrol";
    private long lastEventTick;
    private static final double SLEEP = 64.0;
    /** Melee damage bonus for an armed heavy blow. */
    private static final class_1322 HEAVY = new class_1322(
            BrataVo.id("heavy_blow"), 0.40, class_1322.class_1323.field_6331
    );

    /**
     * field_6194 starts at 10 here, but setRank replaces it with 8 + 4 × ordinal.
     * CitizenMoveControl replaces the default field_6207, and method_6363(true) is only applied
     * when the navigation is a class_1409.
     */
    public InvestigatorEntity(class_1299<? extends InvestigatorEntity> type, class_1937 level) {
        super(type, level);
        field_6194 = 10;
        field_6207 = new CitizenMoveControl(this);
        if (method_5942() instanceof class_1409 nav) {
            nav.method_6363(true);
        }
    }

    /**
     * Stores the event name with the current level time, so npcLastEvent can show how many seconds
     * ago it happened.
     */
    public void recordNpcEvent(String event) {
        lastEvent = event;
        lastEventTick = method_37908().method_8510();
    }

    public static class_5132.class_5133 createAttributes() {
        // Base values for the attribute builder. setRank overwrites the four attributes it also
        // sets (field_23716, field_23721, field_23724, field_23719) at spawn and on load, so only
        // the 42 given to field_23717 stays as written here.
        return class_1314.method_26828()
                .method_26868(class_5134.field_23716, 30)
                .method_26868(class_5134.field_23721, 5)
                .method_26868(class_5134.field_23719, 0.31)
                .method_26868(class_5134.field_23724, 2)
                .method_26868(class_5134.field_23717, 42);
    }

    /**
     * Whether the investigators hunt this entity: a player with kagune or kakuja out
     * or already known as wanted, or a ghoul with its kagune out.
     */
    public static boolean hunts(class_1309 entity) {
        // Players are tested first: an active kagune or kakuja is enough, otherwise Wanted.known
        // decides. A player whose GhoulData is null can therefore still be hunted when known as
        // wanted.
        if (entity instanceof class_1657 p) {
            GhoulData data = Kagune.data(p);
            if (data != null && (data.isKaguneActive() || data.isKakujaActive())) {
                return true;
            }
            return Wanted.known(p);
        }
        // YoshimuraEntity is tested before the general KaguneBearer case so that its own kaguneOut
        // decides. Any other type that is not a KaguneBearer returns false.
        if (entity instanceof YoshimuraEntity y) {
            return y.kaguneOut();
        }
        return entity instanceof KaguneBearer b && b.kaguneOut();
    }

    @Override
    protected void method_5693(class_2945.class_9222 builder) {
        super.method_5693(builder);
        builder.method_56912(RANK, (byte) Rank.RANK_3.ordinal());
        builder.method_56912(FACE, 0);
        builder.method_56912(TRAITS, -1);
        builder.method_56912(DRAWN, false);
        builder.method_56912(BEHAVIOR, BEHAVIOR_PATROL);
        builder.method_56912(BUREAU, false);
    }

    @Override
    protected void method_5959() {
        field_6201.method_6277(0, new class_1347(this));
        // The fight goal is stored before it is registered, so warned() can forward to the same
        // instance.
        fight = new InvestigatorFightGoal(this);
        field_6201.method_6277(1, fight);
        field_6201.method_6277(2, new CitizenDoorGoal(this));
        field_6201.method_6277(3, new InvestigateSuspiciousGoal(this));
        field_6201.method_6277(4, new FollowPartnerGoal(this));
        field_6201.method_6277(5, new PatrolGoal(this));
        field_6201.method_6277(5, new class_1394(this, 0.7));
        field_6201.method_6277(6, new class_1361(this, class_1657.class, 8.0F));
        field_6201.method_6277(7, new class_1376(this));
        // Three target selectors, each given method_6330(240). Priority 2 takes players that pass
        // shouldAcquireTarget. Priority 3 applies the same test to every other living entity but
        // excludes players, so players are only chosen through the priority-2 selector.
        field_6185.method_6277(1, new class_1399(this, InvestigatorEntity.class).method_6330(240));
        field_6185.method_6277(
                2,
                new class_1400<>(this, class_1657.class, 10, true, false, this::shouldAcquireTarget)
                        .method_6330(240)
        );
        field_6185.method_6277(
                3,
                new class_1400<class_1309>(
                        this,
                        class_1309.class,
                        10,
                        true,
                        false,
                        prey -> !(prey instanceof class_1657) && shouldAcquireTarget(prey)
                ).method_6330(240)
        );
    }

    @Override
    public class_1315 method_5943(
            class_5425 level,
            class_1266 difficulty,
            class_3730 reason,
            @Nullable class_1315 data
    ) {
        // FACE is drawn from 0 to 2, the same range method_5749 restores with floorMod 3.
        field_6011.method_12778(FACE, method_59922().method_43048(3));
        // A roll from 0 to 19 maps to a rank: 0–10 gives RANK_3 (55%), 11–16 gives RANK_2 (30%),
        // 17–18 gives RANK_1 (10%) and 19 gives FIRST_CLASS (5%). For example, a roll of 18 fails
        // the first two tests and lands on index 2, RANK_1. The two highest ranks are not produced
        // by this roll.
        int roll = method_59922().method_43048(20);
        setRank(Rank.byOrdinal(roll < 11 ? 0 : (roll < 17 ? 1 : (roll < 19 ? 2 : 3))));
        // Must run after setRank, because setBureau reads the rank. Only freshly spawned RANK_3
        // units start with the bureau flag.
        setBureau(getRank() == Rank.RANK_3);
        if (reason != class_3730.field_16467) {
            method_5971();
        }
        return super.method_5943(level, difficulty, reason, data);
    }

    /** Rolled personality traits; {@link Traits#NONE} until they have been rolled. */
    public Traits traits() {
        // A negative packed value is the "not rolled" marker written by method_5693, so any
        // negative value reads as NONE.
        int packed = field_6011.method_12789(TRAITS);
        return packed < 0 ? Traits.NONE : Traits.unpack(packed);
    }

    /**
     * Stores the packed traits and applies them to this entity in one step. method_6007 calls this
     * only while TRAITS is still negative.
     */
    private void rollTraits() {
        Traits traits = Traits.roll(method_59922());
        field_6011.method_12778(TRAITS, traits.pack());
        traits.apply(this);
    }

    public Rank getRank() {
        return Rank.byOrdinal(field_6011.method_12789(RANK));
    }

    /**
     * Writes the ordinal, then overwrites the base value of four attributes and refills health to
     * the new maximum. field_6194 grows with rank: RANK_3 gets 8 and SPECIAL gets 8 + 5 × 4 = 28.
     * Callers that must keep current health, like method_5749, have to restore it afterwards.
     */
    public void setRank(Rank rank) {
        field_6011.method_12778(RANK, (byte) rank.ordinal());
        method_5996(class_5134.field_23716).method_6192(rank.health);
        method_5996(class_5134.field_23721).method_6192(rank.damage);
        method_5996(class_5134.field_23724).method_6192(rank.armor);
        method_5996(class_5134.field_23719).method_6192(rank.speed);
        method_6033(method_6063());
        field_6194 = 8 + rank.ordinal() * 4;
    }

    public int getFace() {
        return field_6011.method_12789(FACE);
    }

    public boolean isBureau() {
        return field_6011.method_12789(BUREAU);
    }

    public void setBureau(boolean bureau) {
        // The flag is only stored as true for RANK_3 and RANK_2. For example, setBureau(true) on a
        // RANK_1 unit stores false. The rank must be set first, and a later setRank to a higher
        // rank does not clear an existing flag.
        field_6011.method_12778(BUREAU, bureau && getRank().ordinal() <= Rank.RANK_2.ordinal());
    }

    /** Arm a heavy blow for the next melee swing. */
    public void heavyBlow() {
        heavy = true;
    }

    public boolean isDrawn() {
        return field_6011.method_12789(DRAWN);
    }

    /**
     * Writes the flag without the draw or holster sound. That sound only plays when method_6007
     * itself changes the flag.
     */
    public void setDrawn(boolean drawn) {
        field_6011.method_12778(DRAWN, drawn);
    }

    public byte getBehavior() {
        return field_6011.method_12789(BEHAVIOR);
    }

    public void setBehavior(byte behavior) {
        // Writes only when the value changes, since detectStationBehavior may set the same code
        // every second.
        if (field_6011.method_12789(BEHAVIOR) != behavior) {
            field_6011.method_12778(BEHAVIOR, behavior);
        }
    }

    public void setInspecting(int ticks) {
        // Takes the maximum, so a shorter request cannot cut a longer stance short.
        // updateAmbientBehavior lowers the count by one per tick.
        inspectTicks = Math.max(inspectTicks, ticks);
    }

    public boolean isInspecting() {
        return inspectTicks > 0;
    }

    @Override
    protected class_2561 method_23315() {
        return Traits.label(class_2561.method_43469(
                "entity.bratavo.investigator.ranked",
                getRank().displayName()
        ), traits());
    }

    @Override
    public void method_6007() {
        if (!method_37908().field_9236) {
            // Sleep culling: with players in the level but none within SLEEP blocks,
            // an idle investigator only runs its AI every 8th tick.
            if ((field_6012 + method_5628()) % 20 == 0) {
                asleep = !method_37908().method_18456().isEmpty()
                        && method_37908().method_18459(method_23317(), method_23318(), method_23321(), SLEEP, false) == null;
            }
            // The early return skips even super.method_6007, so an idle, unarmed, grounded unit
            // that is not inspecting and not in water only runs on the ticks where (tick +
            // method_5628) is divisible by 8, which is one tick in eight. Having a target, DRAWN
            // set, inspectTicks above 0 or a non-zero field_6235 keeps it running every tick.
            if (asleep
                    && method_5968() == null
                    && !isDrawn()
                    && inspectTicks <= 0
                    && field_6235 == 0
                    && method_24828()
                    && !method_5799()
                    && (field_6012 + method_5628()) % 8 != 0) {
                return;
            }
        }
        super.method_6007();
        // The rest is level-side logic, so it is skipped when field_9236 is set.
        if (method_37908().field_9236) {
            return;
        }
        // A dead unit drops its target through super.method_5980, which bypasses the override and
        // so cannot call alertNearbyPartner.
        if (!method_5805()) {
            if (method_5968() != null) {
                super.method_5980(null);
            }
            return;
        }
        // Re-checked every tick because a target can become untouchable after it was acquired; the
        // weapon is put away at once instead of after the calm delay.
        if (Wanted.untouchable(method_5968())) {
            method_5980(null);
            setDrawn(false);
        }
        Unstick.check(this);
        Limp.tick(this);
        // Traits are rolled lazily on the first live tick, so spawned units and units loaded
        // without a Traits tag both get them.
        if (field_6011.method_12789(TRAITS) < 0) {
            rollTraits();
        }
        // Every 20 ticks, and only with no target, players in a 12 × 6 × 12 box are checked. The
        // loop stops at the first one that is seen within 12 blocks or heard with strength 0.45 or
        // more, and that canJoinEngagement accepts. Players failing method_7337 or method_7325
        // checks are skipped.
        if (method_5968() == null && field_6012 % 20 == 0) {
            double range = 12.0;
            for (class_1657 near : method_37908().method_18467(class_1657.class, method_5829().method_1009(range, 6, range))) {
                if (!near.method_5805() || near.method_7337() || near.method_7325()) {
                    continue;
                }
                // Only a ghoul with its kagune or kakuja out gives itself away here.
                GhoulData sdata = Kagune.data(near);
                if (sdata == null || (!sdata.isKaguneActive() && !sdata.isKakujaActive())) {
                    continue;
                }
                double sight = 0.5;
                boolean byEye = NpcPerception.canSee(this, near, range, sight);
                if ((byEye || NpcPerception.hearingStrength(
                        method_37908(), near.method_33571(), this, 6.0
                ) >= 0.45) && canJoinEngagement(near)) {
                    method_5980(near);
                    setDrawn(true);
                    recordNpcEvent("spotted_kagune:" + near.method_5477().getString());
                    // Cry out so nearby units converge.
                    alertCcg(method_37908(), method_24515(), near, Tr.t("text.bratavo.investigator_entity.1"));
                    break;
                }
            }
        }
        // Retaliate against whoever recently hurt us, or whom we recently hurt.
        if (method_5968() == null) {
            // A unit that hit this one within the last 300 ticks and is within 42 blocks (squared
            // distance below 1764) comes first. Otherwise, a unit this one hit within 240 ticks
            // and within 38 blocks is taken. Other investigators are excluded from both. This path
            // does not ask canJoinEngagement, so it can go over the pair limit until
            // standDownOverCap runs.
            class_1309 attacker = method_6065();
            if (attacker != null && attacker.method_5805() && !(attacker instanceof InvestigatorEntity)
                    && field_6012 - method_6117() < 300
                    && method_5858(attacker) < 42 * 42
                    && (!(attacker instanceof class_1657 ap) || (!ap.method_7337() && !ap.method_7325()))) {
                method_5980(attacker);
            } else {
                class_1309 victim = method_6052();
                if (victim != null && victim.method_5805() && !(victim instanceof InvestigatorEntity)
                        && field_6012 - method_6083() < 240
                        && method_5858(victim) < 38 * 38
                        && (!(victim instanceof class_1657 vp) || (!vp.method_7337() && !vp.method_7325()))) {
                    method_5980(victim);
                }
            }
        }
        // Engage in pairs: surplus units stand down, and a fighting unit pulls in
        // free units nearby until two are on the target.
        if ((field_6012 + method_5628()) % 10 == 0) standDownOverCap();
        class_1309 target = method_5968();
        boolean fighting = target != null && target.method_5805();
        if (fighting && field_6012 % 20 == 0) {
            // Once per second: first pull free units with the same duty status...
            List<InvestigatorEntity> around = method_37908().method_8390(
                    InvestigatorEntity.class,
                    method_5829().method_1009(20, 8, 20),
                    b -> b != this && b.method_5805()
            );
            // Counts this unit plus the others already on the target. For example, with one other
            // unit engaged, on is 2 and neither loop recruits anyone. Units with the same
            // method_18410 status are asked first, and only then the rest, both within a 20 × 8 ×
            // 20 box.
            int on = 1 + countOtherEngaged(target);
            for (InvestigatorEntity b : around) {
                if (on >= 2) break;
                if (b.method_5968() == null && b.method_18410() == method_18410() && b.canJoinEngagement(target)) {
                    b.method_5980(target);
                    on++;
                }
            }
            // ...then any other free unit nearby, still capped at two.
            for (InvestigatorEntity b : around) {
                if (on >= 2) break;
                if (b.method_5968() == null && b.canJoinEngagement(target)) {
                    b.method_5980(target);
                    on++;
                }
            }
        }
        // calm is reset while fighting and counts up otherwise, so the weapon stays out for 160
        // ticks after a fight ends. The sound only plays on a change, with pitch 1.0 when drawing
        // and 0.8 when holstering.
        calm = fighting ? 0 : calm + 1;
        boolean drawn = fighting || (isDrawn() && calm < 160);
        if (drawn != isDrawn()) {
            field_6011.method_12778(DRAWN, drawn);
            method_5783(
                    drawn ? ModSounds.WEAPON_DRAW : class_3417.field_14883.comp_349(),
                    0.8F,
                    drawn ? 1.0F : 0.8F
            );
        }
        // Because of short-circuiting, reload only counts down while fighting, and it keeps going
        // below zero while the other tests fail, so the shot comes as soon as they hold. The
        // squared distance must be above 4.5, about 2.1 blocks, which leaves point-blank range to
        // melee, and line of sight plus clearShot must pass.
        if (fighting && --reload <= 0
                && method_5858(target) > 4.5
                && method_6057(target) && clearShot(target)) {
            fire(target);
        }
        updateAmbientBehavior(drawn);
    }

    /**
     * Checks run in priority order: combat when drawn, patrol while moving, combat for range tags,
     * inspect while the stance lasts. Only then, every 20 ticks, station detection runs; on the
     * other ticks the last code stays. Movement means the navigation is not done or the
     * method_37268 velocity measure is above 0.0025.
     */
    private void updateAmbientBehavior(boolean drawn) {
        if (inspectTicks > 0) {
            inspectTicks--;
        }
        if (drawn) {
            setBehavior(BEHAVIOR_COMBAT);
            return;
        }
        boolean moving = !method_5942().method_6357() || method_18798().method_37268() > 0.0025;
        if (moving) {
            setBehavior(BEHAVIOR_PATROL);
            return;
        }
        // The range-shooter tag alone counts as stationary only without the duty-roster tag, while
        // the active-range tag gives the combat stance in any case.
        boolean stationaryShooter = method_5752().contains("bratavo.ccg_range_shooter")
                && !method_5752().contains("bratavo.ccg_duty_roster");
        if (stationaryShooter || method_5752().contains("bratavo.ccg_active_range")) {
            setBehavior(BEHAVIOR_COMBAT);
            return;
        }
        if (inspectTicks > 0) {
            setBehavior(BEHAVIOR_INSPECT);
            return;
        }
        if (field_6012 % 20 == 0) {
            detectStationBehavior();
        }
    }

    /**
     * Scans the 18 blocks in x and z from -1 to 1 and y from 0 to 1 around the feet. A later match
     * in a category overwrites an earlier one. The order of preference is training, then lunch (if
     * the lunch tag is set or no desk is found), then a board or desk chosen by tag, then board,
     * then desk, then patrol.
     */
    private void detectStationBehavior() {
        boolean preferBoard = method_5752().contains("bratavo.ccg_board_watcher");
        boolean preferDesk = method_5752().contains("bratavo.ccg_desk_worker");
        boolean preferLunch = method_5752().contains("bratavo.ccg_lunch_diner");
        class_2338 bestBoard = null, bestDesk = null, bestLunch = null, bestTrain = null;
        class_2338 c = method_24515();
        for (class_2338 p : class_2338.method_10097(c.method_10069(-1, 0, -1), c.method_10069(1, 1, 1))) {
            class_2680 state = method_37908().method_8320(p);
            if (state.method_27852(ModBlocks.LUNCH_TRAY) || state.method_27852(ModBlocks.CANTEEN_COUNTER) ||
                state.method_27852(ModBlocks.COFFEE_CUP) || state.method_27852(ModBlocks.COFFEE_SIPHON) ||
                state.method_27852(ModBlocks.SQUARE_TABLE)) {
                bestLunch = p.method_10062();
            } else if (state.method_27852(ModBlocks.PUNCHING_BAG)) {
                bestTrain = p.method_10062();
            } else if (state.method_27852(ModBlocks.WANTED_BOARD) || state.method_27852(ModBlocks.CASE_PINBOARD) ||
                       state.method_27852(ModBlocks.TACTICAL_MAP) || state.method_27852(ModBlocks.MENU_BOARD) ||
                       state.method_27852(ModBlocks.HOLO_SIGN)) {
                bestBoard = p.method_10062();
            } else if (state.method_27852(ModBlocks.OFFICE_DESK) || state.method_27852(ModBlocks.PISTOL_RACK) ||
                       state.method_27852(ModBlocks.EVIDENCE_SHELF) || state.method_27852(ModBlocks.QUINQUE_WORKBENCH) ||
                       state.method_27852(ModBlocks.DOSSIER_STACK) || state.method_27852(ModBlocks.COMPUTER) ||
                       state.method_27852(ModBlocks.INTERCOM_CONSOLE) || state.method_27852(ModBlocks.QUINQUE_RACK) ||
                       state.method_27852(ModBlocks.KAKUHOU_JAR) || state.method_27852(ModBlocks.SECURITY_MONITOR) ||
                       state.method_27852(class_2246.field_10333)) {
                bestDesk = p.method_10062();
            }
        }
        // For example, with a lunch tray and an office desk both nearby and no lunch tag, the
        // lunch branch fails because bestDesk is set, so the unit works at the desk. The training
        // look point sits 0.8 above the block's base; the other stations use 0.5.
        if (bestTrain != null) {
            setBehavior(BEHAVIOR_TRAIN);
            method_5988().method_20248(bestTrain.method_10263() + 0.5, bestTrain.method_10264() + 0.8, bestTrain.method_10260() + 0.5);
        } else if (bestLunch != null && (preferLunch || bestDesk == null)) {
            setBehavior(BEHAVIOR_LUNCH);
            method_5988().method_20248(bestLunch.method_10263() + 0.5, bestLunch.method_10264() + 0.5, bestLunch.method_10260() + 0.5);
        } else if (preferBoard && bestBoard != null) {
            setBehavior(BEHAVIOR_STUDY_BOARD);
            method_5988().method_20248(bestBoard.method_10263() + 0.5, bestBoard.method_10264() + 0.5, bestBoard.method_10260() + 0.5);
        } else if (preferDesk && bestDesk != null) {
            setBehavior(BEHAVIOR_WORK_DESK);
            method_5988().method_20248(bestDesk.method_10263() + 0.5, bestDesk.method_10264() + 0.5, bestDesk.method_10260() + 0.5);
        } else if (bestBoard != null) {
            setBehavior(BEHAVIOR_STUDY_BOARD);
            method_5988().method_20248(bestBoard.method_10263() + 0.5, bestBoard.method_10264() + 0.5, bestBoard.method_10260() + 0.5);
        } else if (bestDesk != null) {
            setBehavior(BEHAVIOR_WORK_DESK);
            method_5988().method_20248(bestDesk.method_10263() + 0.5, bestDesk.method_10264() + 0.5, bestDesk.method_10260() + 0.5);
        } else {
            setBehavior(BEHAVIOR_PATROL);
        }
    }

    /**
     * Magazine size is half the pistol grade's magazine, clamped to 4–6, so 10 gives 5, 16 gives 6
     * and 6 gives 4. A rounds value of -1 means the magazine is not yet loaded and is filled on
     * the first shot.
     */
    private void fire(class_1309 target) {
        int rank = getRank().ordinal();
        QPistolItem.Spec spec = QPistolItem.Spec.of(CcgCareer.grade(getRank()));
        // Magazine from the pistol grade: half its size, clamped to 4-6 rounds.
        int load = Math.max(4, Math.min(6, spec.magazine() / 2));
        if (rounds < 0) rounds = load;
        // Delays shrink by 3 ticks per rank plus a random 0–13. A RANK_1 unit (ordinal 2) waits
        // 42–55 ticks after a normal shot, or 46–59 after a follow-up. From RANK_1 up, a 35% roll
        // with at least two rounds left arms one follow-up shot only 8 ticks later.
        boolean followUp = burstLeft > 0;
        if (followUp) {
            burstLeft--;
            reload = 52 - rank * 3 + method_59922().method_43048(14);
        } else if (rank >= Rank.RANK_1.ordinal() && rounds > 1 && method_59922().method_43057() < 0.35F) {
            // Higher ranks may fire a quick follow-up round.
            burstLeft = 1;
            reload = 8;
        } else {
            reload = 48 - rank * 3 + method_59922().method_43048(14);
        }
        // When the magazine runs out, any pending follow-up is cancelled. The wait becomes at
        // least the spec's reload plus 26, even if the shot just taken was a quick one.
        if (--rounds <= 0) {
            // Mag spent: a longer reload stall plus the magazine drop.
            burstLeft = 0;
            rounds = load;
            reload = Math.max(reload, spec.reload() + 26);
            method_5783(ModSounds.GUN_MAG_OUT, 0.8F, 1.0F);
            GunFx.dropMagazine(this);
            Anim.play(this, "ccg_reload");
        } else {
            Anim.play(this, "shoot");
        }
        // Damage grows with rank: a RANK_3 normal shot deals 1.6 and a SPECIAL one 1.6 + 5 × 0.45
        // = 3.85. Follow-up shots are weaker, at 1.2 + 0.35 per rank.
        float bulletDamage = followUp ? 1.2F + rank * 0.35F : 1.6F + rank * 0.45F;
        QBulletEntity bullet = new QBulletEntity(method_37908(), this, bulletDamage);
        double dx = target.method_23317() - method_23317();
        double dy = target.method_23323(0.6) - bullet.method_23318();
        double dz = target.method_23321() - method_23321();
        // The vertical aim is raised by 0.02 per block of horizontal distance to make up for drop,
        // so a target 20 blocks away gets +0.4. Speed is 2.6. Spread shrinks from 7.2 at RANK_3 to
        // 2.95 at SPECIAL; the 2.4 floor is only reached by ranks above SPECIAL.
        bullet.method_7485(
                dx,
                dy + Math.sqrt(dx * dx + dz * dz) * 0.02,
                dz,
                2.6F,
                Math.max(2.4F, 7.2F - rank * 0.85F)
        );
        method_37908().method_8649(bullet);
        method_5783(
                ModSounds.PISTOL,
                1.0F,
                0.95F + method_59922().method_43057() * 0.10F
        );
        // Muzzle effects, and a noise that citizens nearby hear.
        GunFx.shot(this);
        // Citizens within 28 blocks are told about the shot, as well as GunFx's effects.
        CitizenEntity.hear(method_37908(), method_19538(), 28.0);
    }

    /** True when no other investigator stands in the line of fire. */
    private boolean clearShot(class_1309 target) {
        // Projects each other investigator's mid-height point onto the eye-to-eye line. The shot
        // is blocked if that point lies more than 0.5 ahead, before the target, and within 0.9 of
        // the line. For example, a unit 5 blocks down a 10-block line and 0.5 to the side blocks
        // the shot. The search box covers the line plus 1 in every direction.
        class_243 from = method_33571();
        class_243 to = target.method_33571().method_1020(from);
        double length = to.method_1033();
        // Eyes at almost the same point give no usable direction, so the shot counts as clear
        // instead of dividing by nearly zero.
        if (length < 1.0e-3) {
            return true;
        }
        class_243 dir = to.method_1021(1.0 / length);
        class_238 slab = new class_238(from, target.method_33571()).method_1014(1.0);
        for (InvestigatorEntity other : method_37908().method_8390(
                InvestigatorEntity.class, slab, b -> b != this)) {
            class_243 at = other.method_19538().method_1031(0, other.method_17682() * 0.5, 0).method_1020(from);
            double along = at.method_1026(dir);
            if (along > 0.5 && along < length
                    && at.method_1020(dir.method_1021(along)).method_1033() < 0.9) {
                return false;
            }
        }
        return true;
    }

    @Override
    public boolean method_6121(class_1297 target) {
        method_6104(class_1268.field_5808);
        Anim.play(this, "strike");
        // An armed heavy blow adds its bonus for this swing only.
        class_1324 attack = method_5996(class_5134.field_23721);
        if (heavy && attack != null && !attack.method_6196(HEAVY.comp_2447())) {
            attack.method_26835(HEAVY);
        }
        heavy = false;
        boolean hit = super.method_6121(target);
        if (attack != null) {
            attack.method_6200(HEAVY.comp_2447());
        }
        return hit;
    }

    /**
     * CCG alarm: calls investigators within 32 blocks onto the intruder, nearest first,
     * with at most two engaged at once, and shouts a chat alert to players within 50 blocks.
     */
    public static void alertCcg(class_1937 level, class_2338 pos, class_1309 intruder, String reason) {
        if (level.field_9236 || Wanted.untouchable(intruder)) {
            return;
        }
        List<InvestigatorEntity> list = level.method_18467(
                InvestigatorEntity.class,
                new class_238(pos).method_1009(32, 5.5, 32)
        );
        // The closest units answer the call, not the first ones catalogued in the chunk.
        list.sort(Comparator.comparingDouble(b -> b.method_5858(intruder)));
        boolean shouted = false;
        for (InvestigatorEntity inv : list) {
            if (!inv.method_5805()) {
                continue;
            }
            // Flanking cap: only two units commit to any one ghoul.
            long engaged = list.stream().filter(b -> b.method_5805() && b.method_5968() == intruder).count();
            if (inv.method_5968() != intruder && engaged >= 2) {
                continue;
            }
            // The ward chief only answers when the intruder is on about the same level.
            if (inv.method_5752().contains("bratavo.ward_chief")
                    && Math.abs(inv.method_23318() - intruder.method_23318()) > 5) {
                continue;
            }
            // Ward chief and reception keep their posts; everyone else leaves theirs.
            if (!inv.method_5752().contains("bratavo.ward_chief")
                    && !inv.method_5752().contains("bratavo.ccg_reception")) {
                // Only units tagged neither ward chief nor reception get method_35055. Those two
                // tags keep the call skipped while still taking the target.
                inv.method_35055();
            }
            inv.method_5980(intruder);
            inv.setDrawn(true);
            // Only the first unit that responds produces the shout. It uses that unit's
            // method_5797 name, or a fallback text, and is sent to players whose squared distance
            // from that unit is below 2500 (50 blocks). If no unit responds, nothing is sent.
            if (!shouted) {
                String name = inv.method_5797() != null ? inv.method_5797().getString() : Tr.t("text.bratavo.investigator_entity.2");
                class_2561 alert = class_2561.method_43470(
                        "<" + name + Tr.t("text.bratavo.investigator_entity.3") + reason + Tr.t("text.bratavo.investigator_entity.4")
                ).method_27695(class_124.field_1061, class_124.field_1067);
                if (level.method_8503() != null) {
                    for (class_3222 sp : level.method_8503().method_3760().method_14571()) {
                        if (sp.method_5858(inv) < 2500) {
                            sp.method_7353(alert, false);
                        }
                    }
                }
                shouted = true;
            }
        }
    }

    /**
     * When two or more other units are already on the same target and none of them is
     * farther from it, this unit stands down — unless it just traded blows with the target.
     */
    private void standDownOverCap() {
        // Trace with units A, B and C on one prey at distances 10, 4 and 6. For B and C, A is
        // farther away, so they return at once. For A, both others are nearer, nearer reaches 2,
        // and A drops the target. Only the farthest of three units stands down. Equal distance
        // counts as nearer.
        class_1309 prey = method_5968();
        if (prey == null || !prey.method_5805() || method_37908().field_9236) {
            return;
        }
        // A unit that just hit or was hit by the target stays in the fight.
        if ((method_6065() == prey && field_6012 - method_6117() < 100)
                || (method_6052() == prey && field_6012 - method_6083() < 100)) {
            return;
        }
        double mine = method_5858(prey);
        int nearer = 0;
        for (InvestigatorEntity other : method_37908().method_18467(
                InvestigatorEntity.class, prey.method_5829().method_1009(32, 8, 32))) {
            if (other == this || !other.method_5805() || other.method_5968() != prey) {
                continue;
            }
            if (other.method_5858(prey) > mine) {
                return; // a farther unit stands down instead
            }
            nearer++;
        }
        if (nearer >= 2) {
            method_5980(null);
        }
    }

    /** CCG doctrine: engage in pairs — at most two investigators on one target. */
    private boolean shouldAcquireTarget(class_1309 prey) {
        return hunts(prey) && canJoinEngagement(prey);
    }

    private boolean canJoinEngagement(class_1309 prey) {
        // A unit already on the prey always passes. Otherwise fewer than two other live units may
        // be on it, counted by countOtherEngaged.
        if (method_5968() == prey) {
            return true;
        }
        return countOtherEngaged(prey) < 2;
    }

    /**
     * Counts only units in a 32 × 8 × 32 box around the prey, so units farther away with the same
     * target do not count towards the pair.
     */
    private int countOtherEngaged(class_1309 prey) {
        int engaged = 0;
        for (InvestigatorEntity other : method_37908().method_18467(
                InvestigatorEntity.class, prey.method_5829().method_1009(32, 8, 32))) {
            if (other != this && other.method_5805() && other.method_5968() == prey) {
                engaged++;
            }
        }
        return engaged;
    }

    private void alertNearbyPartner(class_1309 prey) {
        // Exits early when method_5987 is true for this unit, when it is dead, or when the prey is
        // untouchable.
        if (method_37908().field_9236 || !method_5805() || method_5987() || Wanted.untouchable(prey)) {
            return;
        }
        // A pair is already on it.
        if (countOtherEngaged(prey) + 1 >= 2) {
            return;
        }
        // Candidates must be alive, have no target and fail method_5987. They must lack a duty
        // status, or share it with their method_18412 points within 8 blocks (squared 64), or have
        // method_18407 accept the prey's block. A ward chief only qualifies within 5 blocks of the
        // prey's height. The box is 14 × 5 × 14 around this unit.
        List<InvestigatorEntity> candidates = new ArrayList<>(method_37908().method_8390(
                InvestigatorEntity.class,
                method_5829().method_1009(14, 5, 14),
                other -> other != this
                        && other.method_5805()
                        && !other.method_5987()
                        && other.method_5968() == null
                        && (!other.method_18410()
                                || (method_18410() && other.method_18412().method_10262(method_18412()) <= 64)
                                || other.method_18407(prey.method_24515()))
                        && (!other.method_5752().contains("bratavo.ward_chief")
                                || !(Math.abs(other.method_23318() - prey.method_23318()) > 5))
        ));
        // Prefer a unit with the same duty status, then the nearest one.
        candidates.sort(Comparator
                .comparingInt((InvestigatorEntity other) -> other.method_18410() == method_18410() ? 0 : 1)
                .thenComparingDouble(other -> other.method_5858(this)));
        // Only one partner, the first after sorting, is recruited per new engagement.
        if (!candidates.isEmpty()) {
            InvestigatorEntity partner = candidates.get(0);
            partner.method_5980(prey);
            partner.setDrawn(true);
        }
    }

    @Override
    public void method_5980(@Nullable class_1309 target) {
        class_1309 resolved = Wanted.untouchable(target) ? null : target;
        boolean newlyEngaged = resolved != null && method_5968() != resolved;
        super.method_5980(resolved);
        if (newlyEngaged) {
            alertNearbyPartner(resolved);
        }
    }

    @Override
    public boolean method_18395(class_1309 target) {
        return !Wanted.untouchable(target) && super.method_18395(target);
    }

    /** Interacting while revealed or wanted starts a fight and raises the alarm. */
    @Override
    protected class_1269 method_5992(class_1657 player, class_1268 hand) {
        // The Wanted.known test sits inside the data != null condition, so it only counts for a
        // player who has GhoulData. Any other interaction falls through to field_5811.
        if (!method_37908().field_9236) {
            GhoulData data = Kagune.data(player);
            boolean ghoulRevealed = data != null
                    && (data.isKaguneActive() || data.isKakujaActive() || Wanted.known(player));
            if (ghoulRevealed) {
                method_5980(player);
                setDrawn(true);
                alertCcg(method_37908(), method_24515(), player, Tr.t("text.bratavo.investigator_entity.5"));
                return class_1269.field_21466;
            }
        }
        return class_1269.field_5811;
    }

    /** Passes a warning from the current target on to the fight goal. */
    public void warned(class_1309 from) {
        // Forwarded only when the warning comes from the current target.
        if (fight != null && method_5968() == from) {
            fight.warned(from);
        }
    }

    /** Despawns only when not persistent and not hunting anyone. */
    @Override
    public boolean method_5974(double distance) {
        // The despawn distance argument is ignored; the result depends only on method_5947 and on
        // having no target.
        return !method_5947() && method_5968() == null;
    }

    @Override
    protected void method_6099(class_3218 level, class_1282 source, boolean recentlyHit) {
        super.method_6099(level, source, recentlyHit);
        if (recentlyHit) {
            // Q bullets, more for higher ranks.
            method_5775(new class_1799(ModItems.Q_BULLET, 5 + method_59922().method_43048(7) + getRank().ordinal() * 3));
            // Higher ranks are more likely to drop their loaded Q pistol.
            float pistolChance = 0.40F + getRank().ordinal() * 0.12F;
            if (method_59922().method_43057() < pistolChance) {
                method_5775(QPistolItem.loaded(CcgCareer.grade(getRank())));
            }
        }
    }

    @Override
    protected class_3414 method_6002() {
        return class_3417.field_14904;
    }

    @Override
    public String loopAnimation(boolean moving) {
        if (isDrawn() || getBehavior() == BEHAVIOR_COMBAT) {
            return moving ? "ccg_combat_walk" : "ccg_aim";
        }
        if (moving) {
            return "ccg_patrol_walk";
        }
        return switch (getBehavior()) {
            case BEHAVIOR_INSPECT -> "ccg_inspect";
            case BEHAVIOR_STUDY_BOARD -> "ccg_study_board";
            case BEHAVIOR_WORK_DESK -> "ccg_work_desk";
            case BEHAVIOR_LUNCH -> "ccg_lunch";
            case BEHAVIOR_TRAIN -> "ccg_train";
            default -> "ccg_patrol_idle";
        };
    }

    public void setDutyHome(@Nullable class_2338 pos) {
        // A null argument clears the post, which means no DutyHome keys are written on the next
        // save.
        dutyHome = pos == null ? null : pos.method_10062();
    }

    @Nullable
    public class_2338 getDutyHome() {
        return dutyHome;
    }

    @Override
    public float loopSpeed() {
        // Faster animation cycle while armed.
        return isDrawn() ? 1.35F : 1.0F;
    }

    @Override
    public void method_5652(class_2487 tag) {
        super.method_5652(tag);
        tag.method_10569("Rank", getRank().ordinal());
        tag.method_10569("Face", getFace());
        tag.method_10569("Traits", field_6011.method_12789(TRAITS));
        tag.method_10556("Bureau", isBureau());
        if (dutyHome != null) {
            tag.method_10569("DutyHomeX", dutyHome.method_10263());
            tag.method_10569("DutyHomeY", dutyHome.method_10264());
            tag.method_10569("DutyHomeZ", dutyHome.method_10260());
        }
    }

    @Override
    public void method_5749(class_2487 tag) {
        super.method_5749(tag);
        // The rank is applied first, because both setBureau and the health handling depend on it.
        // The loaded health is read before setRank refills it and is written back only if it was
        // below the maximum. For example, 20 of 52 is restored to 20 instead of staying at 52.
        if (tag.method_10545("Rank")) {
            // The rank wraps through byOrdinal. setRank refills health to that rank's maximum, so
            // a wounded investigator's saved health is put back afterwards.
            float savedHealth = method_6032();
            boolean wounded = savedHealth < method_6063();
            setRank(Rank.byOrdinal(tag.method_10550("Rank")));
            if (wounded) method_6033(savedHealth);
        }
        // floorMod keeps the face in 0–2 even for negative or out-of-range stored values, and
        // gives 0 when the tag is missing.
        field_6011.method_12778(FACE, Math.floorMod(tag.method_10550("Face"), 3));
        // Tags without Bureau fall back to the spawn rule (true only for RANK_3), and setBureau
        // still clamps the value by rank.
        setBureau(tag.method_10545("Bureau") ? tag.method_10577("Bureau") : getRank() == Rank.RANK_3);
        // The packed value is written directly, so rollTraits and Traits.apply do not run for
        // traits restored from a save.
        if (tag.method_10545("Traits")) {
            // Restore the saved traits instead of rolling new ones.
            field_6011.method_12778(TRAITS, tag.method_10550("Traits"));
        }
        // All three coordinates are required. A partial set leaves dutyHome as it was.
        if (tag.method_10545("DutyHomeX") && tag.method_10545("DutyHomeY") && tag.method_10545("DutyHomeZ")) {
            dutyHome = new class_2338(tag.method_10550("DutyHomeX"), tag.method_10550("DutyHomeY"), tag.method_10550("DutyHomeZ"));
        }
    }

    /**
     * Turns the gaze to a random side of the given heading, between 60% and 100% of
     * the spread, looking at a point 8 blocks away at eye height.
     */
    private static void glanceStreetSector(InvestigatorEntity mob, float baseYaw, float spreadDeg) {
        // Picks a side at random, then an offset between 60% and 100% of the spread. For example,
        // a spread of 90 with a random value of 0.5 turns the gaze 0.8 × 90 = 72 degrees left or
        // right. The look point uses the forward vector (-sin, cos), 8 blocks out at eye height.
        float sign = mob.method_59922().method_43056() ? 1.0F : -1.0F;
        float yaw = baseYaw + sign * (spreadDeg * (0.6F + 0.4F * mob.method_59922().method_43057()));
        double rad = Math.toRadians(yaw);
        mob.method_5988().method_20248(
                mob.method_23317() - Math.sin(rad) * 8.0,
                mob.method_23320(),
                mob.method_23321() + Math.cos(rad) * 8.0
        );
    }

    /**
     * A junior investigator without a post shadows the nearest senior partner within
     * 18 blocks, walking beside it, pausing while it inspects and joining its fights.
     */
    public static class FollowPartnerGoal extends class_1352 {
        private final InvestigatorEntity mob;
        /**
         * The current leader. It is only searched for again after it becomes invalid, and then at
         * most once every 40 ticks through checkPartnerCooldown.
         */
        private InvestigatorEntity partner;
        private int checkPartnerCooldown;

        public FollowPartnerGoal(InvestigatorEntity mob) {
            this.mob = mob;
            method_6265(EnumSet.of(
                    class_1352.class_4134.field_18405,
                    class_1352.class_4134.field_18406
            ));
        }

        @Override
        public boolean method_6264() {
            if (mob.method_5968() != null) return false;
            if (mob.method_18410()) return false;
            if (partner == null || !partner.method_5805() || partner.method_37908() != mob.method_37908() || partner.method_18410()) {
                if (--checkPartnerCooldown <= 0) {
                    checkPartnerCooldown = 40;
                    partner = findSeniorPartner();
                }
            }
            if (partner == null || !partner.method_5805()) {
                return false;
            }
            if (partner.isInspecting() && mob.method_5858(partner) <= 36) {
                return true;
            }
            return mob.method_5858(partner) > 12;
        }

        @Override
        public boolean method_6266() {
            // Keeps going until the gap closes to about 2.55 blocks (squared 6.5), tighter than
            // the start limit of 12. The gap between the two limits stops the goal flickering on
            // and off at one distance.
            if (partner == null || !partner.method_5805() || mob.method_18410() || mob.method_5968() != null) return false;
            return (partner.isInspecting() && mob.method_5858(partner) <= 36) || mob.method_5858(partner) > 6.5;
        }

        @Override
        public void method_6268() {
            if (partner == null) return;
            // Joins the partner's live fight when canJoinEngagement allows it; this takes priority
            // over following.
            if (partner.method_5968() != null && partner.method_5968().method_5805() && mob.method_5968() == null && mob.canJoinEngagement(partner.method_5968())) {
                mob.method_5980(partner.method_5968());
                return;
            }
            double distSqr = mob.method_5858(partner);
            // Within 5 blocks (squared 25) of an inspecting partner, the follower stops and holds
            // its own inspect stance 20 ticks at a time, glancing up to 75 degrees around the
            // partner's heading every 35 ticks.
            if (partner.isInspecting() && distSqr <= 25) {
                mob.method_5942().method_6340();
                mob.setInspecting(20);
                if (mob.field_6012 % 35 == 0) {
                    glanceStreetSector(mob, partner.method_36454(), 75.0F);
                }
                return;
            }
            if (mob.field_6012 % 48 == 0) {
                glanceStreetSector(mob, partner.method_36454(), 42.0F);
            }
            // Speed is 0.95 beyond 16 blocks and 0.72 otherwise. Movement only happens beyond 3
            // blocks (squared 9), with a new path every 10 ticks or whenever the old one has
            // finished.
            double speed = distSqr > 16 * 16 ? 0.95 : 0.72;
            if (distSqr > 9) {
                if (mob.field_6012 % 10 == 0 || mob.method_5942().method_6357()) {
                    // Walk beside the leader rather than in its footsteps.
                    double yawRad = Math.toRadians(partner.method_36454());
                    // (cos, sin) is perpendicular to the forward vector (-sin, cos) used by
                    // glanceStreetSector, so the target point lies 1.9 blocks to one side of the
                    // partner.
                    double sideX = Math.cos(yawRad) * 1.9;
                    double sideZ = Math.sin(yawRad) * 1.9;
                    mob.method_5942().method_6337(partner.method_23317() + sideX, partner.method_23318(), partner.method_23321() + sideZ, speed);
                }
            } else {
                mob.method_5942().method_6340();
            }
        }

        @Override
        public void method_6270() {
            mob.method_5942().method_6340();
            partner = null;
        }

        @Nullable
        private InvestigatorEntity findSeniorPartner() {
            List<InvestigatorEntity> list = mob.method_37908().method_8390(
                    InvestigatorEntity.class,
                    mob.method_5829().method_1009(18, 3, 18),
                    b -> b != mob && b.method_5805() && !b.method_18410()
                            && (b.getRank().ordinal() > mob.getRank().ordinal() ||
                                (b.getRank() == mob.getRank() && b.method_5628() < mob.method_5628()))
            );
            InvestigatorEntity best = null;
            double bestDist = Double.MAX_VALUE;
            for (InvestigatorEntity b : list) {
                double d = mob.method_5858(b);
                if (d < bestDist) {
                    bestDist = d;
                    best = b;
                }
            }
            return best;
        }
    }

    /**
     * Runs three phases: walk to a frightened witness or a corpse, question it, then search where
     * it points with the weapon drawn. After a search with no culprit found, it files a wanted
     * poster. The reported culprit, description and mask flag are carried from the witness to the
     * poster.
     */
    public static class InvestigateSuspiciousGoal extends class_1352 {
        private final InvestigatorEntity mob;
        @Nullable private class_1297 suspiciousEntity;
        @Nullable private class_243 searchPos;
        @Nullable private class_1309 reportedCulprit;
        private String reportedDesc = Tr.t("text.bratavo.citizen_entity.1");
        private boolean reportedMasked;
        private int phase;
        private int phaseTicks;
        private int searchCooldown;

        public InvestigateSuspiciousGoal(InvestigatorEntity mob) {
            this.mob = mob;
            method_6265(EnumSet.of(
                    class_1352.class_4134.field_18405,
                    class_1352.class_4134.field_18406
            ));
        }

        @Override
        public boolean method_6264() {
            if (mob.method_5968() != null || mob.isDrawn()) return false;
            // The ward chief and reception stay at their posts.
            if (mob.method_5752().contains("bratavo.ward_chief")
                    || mob.method_5752().contains("bratavo.ccg_reception")) return false;

            // The cooldown only counts down on calls that pass the target, drawn and post checks.
            // A witness or corpse scan therefore happens at most once every 40 calls, after the
            // 160 set in method_6270.
            if (--searchCooldown > 0) return false;
            searchCooldown = 40; // Check every 2 secs

            // 1. Panicked civilian witness
            List<CitizenEntity> scared = mob.method_37908().method_8390(
                CitizenEntity.class,
                mob.method_5829().method_1009(24, 5, 24),
                CitizenEntity::canBeQuestionedByCcg
            );

            // Only the first questionable citizen in the list is considered. If another live
            // unit's squared distance to it is more than 1.0 lower, this unit gives way and goes
            // on to check corpses.
            if (!scared.isEmpty()) {
                CitizenEntity witness = scared.get(0);
                // Don't race another investigator who is closer to the witness.
                List<InvestigatorEntity> closer = mob.method_37908().method_8390(
                        InvestigatorEntity.class,
                        witness.method_5829().method_1009(18, 4, 18),
                        b -> b != mob && b.method_5805() && b.method_5858(witness) < mob.method_5858(witness) - 1.0
                );
                if (closer.isEmpty()) {
                    suspiciousEntity = witness;
                    return true;
                }
            }

            // 2. Corpse
            List<CorpseEntity> corpses = mob.method_37908().method_18467(
                CorpseEntity.class,
                mob.method_5829().method_1009(22, 5, 22)
            );
            // Corpses follow the same rule as witnesses, with smaller boxes: 22 for the search and
            // 16 for rival investigators.
            if (!corpses.isEmpty()) {
                CorpseEntity corpse = corpses.get(0);
                List<InvestigatorEntity> closer = mob.method_37908().method_8390(
                        InvestigatorEntity.class,
                        corpse.method_5829().method_1009(16, 4, 16),
                        b -> b != mob && b.method_5805() && b.method_5858(corpse) < mob.method_5858(corpse) - 1.0
                );
                if (closer.isEmpty()) {
                    suspiciousEntity = corpse;
                    return true;
                }
            }

            return false;
        }

        @Override
        public boolean method_6266() {
            // Each phase has a time limit: 120 ticks to reach the target, 36 ticks of questioning
            // and 130 ticks of search. Acquiring a target ends the goal in any phase.
            if (mob.method_5968() != null) return false;
            if (phase == 0) return suspiciousEntity != null && suspiciousEntity.method_5805() && phaseTicks < 120;
            if (phase == 1) return phaseTicks < 36; // short pause while witness points
            if (phase == 2) return searchPos != null && phaseTicks < 130;
            return false;
        }

        @Override
        public void method_6269() {
            // Clears the previous report so that a corpse visit, which sets no culprit, cannot
            // reuse the last witness's details.
            phase = 0;
            phaseTicks = 0;
            searchPos = null;
            reportedCulprit = null;
            reportedDesc = Tr.t("text.bratavo.citizen_entity.1");
            reportedMasked = false;
            if (suspiciousEntity != null) {
                mob.method_5942().method_6335(suspiciousEntity, 0.9);
            }
        }

        @Override
        public void method_6268() {
            phaseTicks++;
            if (phase == 0) {
                // Walk to witness / corpse
                if (suspiciousEntity != null && suspiciousEntity.method_5805()) {
                    mob.method_5988().method_6226(suspiciousEntity, 25.0F, 25.0F);
                    double distSqr = mob.method_5858(suspiciousEntity);
                    // Arrival means within about 2.74 blocks (squared 7.5). The path is refreshed
                    // on ticks 1, 16, 31 and so on, because phaseTicks is increased before this
                    // check.
                    if (distSqr > 7.5) {
                        if (phaseTicks % 15 == 1) {
                            mob.method_5942().method_6335(suspiciousEntity, 0.9);
                        }
                    } else {
                        // Reached! Start asking/looking around
                        mob.method_5942().method_6340();
                        phase = 1;
                        phaseTicks = 0;
                        Anim.play(mob, "talk");
                        // A witness hands over its last culprit. A corpse gives no culprit and
                        // sets the search point at its own position.
                        if (suspiciousEntity instanceof CitizenEntity witness) {
                            reportedCulprit = witness.getLastCulprit();
                            reportedDesc = witness.getLastCulpritDesc();
                            reportedMasked = witness.isLastCulpritMasked();
                            broadcastNearby(class_2561.method_43470(
                                "§b<" + investigatorTitle() + Tr.t("text.bratavo.investigator_entity.19")
                            ));
                        } else {
                            searchPos = suspiciousEntity.method_19538();
                            broadcastNearby(class_2561.method_43470(
                                "§b<" + investigatorTitle() + Tr.t("text.bratavo.investigator_entity.20")
                            ));
                        }
                    }
                } else {
                    method_6270();
                }
            } else if (phase == 1) {
                // Interrogation: pause and look at witness or corpse
                if (suspiciousEntity instanceof CitizenEntity witness && witness.method_5805()) {
                    mob.method_5988().method_6226(witness, 30.0F, 30.0F);
                    // At the 12th tick of questioning, the witness gives the search point through
                    // pointOutThreatToInvestigator, and its name heads the broadcast line.
                    if (phaseTicks == 12) {
                        searchPos = witness.pointOutThreatToInvestigator(mob);
                        String wName = witness.method_5476().getString();
                        broadcastNearby(class_2561.method_43470(
                            "§e<" + wName + Tr.t("text.bratavo.investigator_entity.21")
                        ));
                    }
                }
                // The switch at tick 34 falls inside the 36-tick limit of method_6266. If the
                // witness gave no point, the witness or corpse position is used, and failing that
                // the unit's own position.
                if (phaseTicks >= 34) {
                    if (searchPos == null) {
                        searchPos = (suspiciousEntity != null) ? suspiciousEntity.method_19538() : mob.method_19538();
                    }
                    phase = 2;
                    phaseTicks = 0;
                    mob.setDrawn(true);
                    mob.method_5783(
                        ModSounds.WEAPON_DRAW,
                        0.85f,
                        1.0f
                    );
                    broadcastNearby(class_2561.method_43470(
                        "§b<" + investigatorTitle() + Tr.t("text.bratavo.investigator_entity.22")
                    ));
                    mob.method_5942().method_6337(searchPos.field_1352, searchPos.field_1351, searchPos.field_1350, 1.05);
                }
            } else if (phase == 2 && searchPos != null) {
                // Active search near the point of origin
                class_1309 spotted = scanForCulprit();
                // A sighting that canJoinEngagement accepts sets the target and raises the alarm.
                // The new target then makes method_6266 end this goal. Without that acceptance,
                // walking and looking pause for the tick.
                if (spotted != null) {
                    // Valid suspect spotted -> Alert/Attack
                    if (mob.canJoinEngagement(spotted)) {
                        mob.method_5980(spotted);
                        InvestigatorEntity.alertCcg(mob.method_37908(), mob.method_24515(), spotted, Tr.t("text.bratavo.investigator_entity.23"));
                    }
                    return;
                }

                // Search by walking or looking around
                double distToSearch = mob.method_5649(searchPos.field_1352, searchPos.field_1351, searchPos.field_1350);
                // The unit walks to the point while farther than 6.0 by method_5649 during the
                // first 90 ticks. After that it stands and, every 20 ticks, looks 65 degrees left
                // or right of its current heading.
                if (distToSearch > 6.0 && phaseTicks < 90) {
                    if (phaseTicks % 20 == 0 || mob.method_5942().method_6357()) {
                        mob.method_5942().method_6337(searchPos.field_1352, searchPos.field_1351, searchPos.field_1350, 1.05);
                    }
                } else {
                    // Searching around
                    mob.method_5942().method_6340();
                    if (phaseTicks % 20 == 0) {
                        float lookYaw = mob.method_36454() + (mob.method_59922().method_43056() ? 65.0F : -65.0F);
                        double rad = Math.toRadians(lookYaw);
                        mob.method_5988().method_20248(
                            mob.method_23317() - Math.sin(rad) * 8.0,
                            mob.method_23320(),
                            mob.method_23321() + Math.cos(rad) * 8.0
                        );
                    }
                }

                // The poster is filed once, at tick 125, just before the 130-tick limit ends the
                // search. It may have a null culprit, in which case only the description and mask
                // flag describe the suspect.
                if (phaseTicks == 125) {
                    if (mob.method_37908() instanceof class_3218 serverLevel) {
                        // Search over: holster and file a wanted poster for the report.
                        Anim.play(mob, "talk");
                        mob.setDrawn(false);
                        broadcastNearby(class_2561.method_43470(
                            "§b<" + investigatorTitle() + Tr.t("text.bratavo.investigator_entity.24")
                        ));
                        CcgHeadquarters.fileWantedPoster(
                            serverLevel,
                            class_2338.method_49638(searchPos),
                            reportedCulprit,
                            reportedDesc,
                            reportedMasked
                        );
                    }
                }
            }
        }

        @Nullable
        private class_1309 scanForCulprit() {
            // The reported culprit, if alive and in sight
            if (reportedCulprit != null && reportedCulprit.method_5805()
                    && reportedCulprit.method_37908() == mob.method_37908()
                    && NpcPerception.canSee(mob, reportedCulprit, 20.0, 0.5)) {
                if (reportedCulprit instanceof class_1657 p && (p.method_7337() || p.method_7325())) {
                    return null;
                }
                mob.recordNpcEvent("located_culprit:" + reportedCulprit.method_5476().getString());
                return reportedCulprit;
            }

            // Fallback: look for any frightening/ghoul nearby
            List<class_1309> ghouls = mob.method_37908().method_8390(
                class_1309.class,
                mob.method_5829().method_1009(18, 6, 18),
                e -> e != mob && e.method_5805() && CitizenEntity.frightening(e)
                        && NpcPerception.canSee(mob, e, 18.0, 0.5)
            );
            return ghouls.isEmpty() ? null : ghouls.get(0);
        }

        private String investigatorTitle() {
            return mob.method_5797() != null ? mob.method_5797().getString() : Tr.t("text.bratavo.investigator_entity.2");
        }

        private void broadcastNearby(class_2561 msg) {
            // Sent only when CcgHeadquarters.firstSaying accepts this text at the current level
            // time, and only to players in the same level within 36 blocks.
            if (mob.method_37908() instanceof class_3218 sl
                    && CcgHeadquarters.firstSaying(msg.getString(), sl.method_8510())) {
                for (class_3222 sp : sl.method_8503().method_3760().method_14571()) {
                    if (sp.method_37908() == sl && sp.method_5858(mob) <= 36 * 36) {
                        sp.method_7353(msg, false);
                    }
                }
            }
        }

        @Override
        public void method_6270() {
            // The weapon is only holstered when no target was taken, so a search that ends in an
            // arrest keeps it drawn. The 160-tick cooldown holds off the next scan.
            if (mob.method_5968() == null) {
                mob.setDrawn(false);
            }
            mob.method_5942().method_6340();
            suspiciousEntity = null;
            searchPos = null;
            reportedCulprit = null;
            phase = 0;
            phaseTicks = 0;
            searchCooldown = 160; // Resume normal patrol / cooldown
        }
    }

    /**
     * Lets the leading unit walk to ward beat stops from WardBeat.next in steps of at most STEP
     * blocks, then stand and look around. Followers stay with it through FollowPartnerGoal.
     */
    public static class PatrolGoal extends class_1352 {
        private static final double STEP = 14;
        private final InvestigatorEntity mob;
        @Nullable private class_2338 goal;
        @Nullable private class_2338 last;
        private int lookTicks;
        private int walkTicks;
        private int stuckTicks;

        public PatrolGoal(InvestigatorEntity mob) {
            this.mob = mob;
            method_6265(EnumSet.of(
                    class_1352.class_4134.field_18405,
                    class_1352.class_4134.field_18406
            ));
        }

        /**
         * True when no live unit without a duty status in a 24 × 8 × 24 box is senior by rank, or
         * by equal rank with a lower method_5628 value.
         */
        private boolean leads() {
            return mob.method_37908().method_8390(
                    InvestigatorEntity.class,
                    mob.method_5829().method_1009(24, 8, 24),
                    o -> o != mob && o.method_5805() && !o.method_18410()
                            && (o.getRank().ordinal() > mob.getRank().ordinal()
                            || (o.getRank() == mob.getRank() && o.method_5628() < mob.method_5628()))
            ).isEmpty();
        }

        @Override
        public boolean method_6264() {
            if (mob.method_5968() != null || mob.method_18410()) return false;
            // Only a 1-in-20 roll per check passes, so patrols start at random. The next stop is
            // picked from the current position and the previous stop in last.
            if (mob.method_59922().method_43048(20) != 0) return false;
            if (!leads()) return false;

            goal = WardBeat.next(mob.method_37908(), mob.method_24515(), last, mob.method_59922());
            return goal != null;
        }

        @Override
        public boolean method_6266() {
            // walkTicks and lookTicks are never both positive: arrival sets walking to 0 and
            // starts looking. The goal ends when both reach 0 or goal is cleared.
            return goal != null && mob.method_5968() == null && (walkTicks > 0 || lookTicks > 0);
        }

        @Override
        public void method_6269() {
            // 600 ticks is the walking budget for one stop. If it runs out before arrival,
            // method_6266 ends the goal.
            walkTicks = 600;
            lookTicks = 0;
            stuckTicks = 0;
            stepTowards();
        }

        private void stepTowards() {
            if (goal == null) return;
            double dx = goal.method_10263() + 0.5 - mob.method_23317();
            double dz = goal.method_10260() + 0.5 - mob.method_23321();
            double d = Math.sqrt(dx * dx + dz * dz);

            // Within 14 blocks, the unit heads straight to the goal. Farther away, it steps 14
            // blocks along the horizontal direction to a heightmap y. For example, a goal 40
            // blocks east gives a waypoint 14 blocks east at surface height.
            if (d <= STEP) {
                mob.method_5942().method_6337(goal.method_10263() + 0.5, goal.method_10264(), goal.method_10260() + 0.5, 0.6);
                return;
            }

            int x = (int) Math.floor(mob.method_23317() + dx / d * STEP);
            int z = (int) Math.floor(mob.method_23321() + dz / d * STEP);
            // The waypoint chunk must be loaded before the heightmap is read. Otherwise the goal
            // is dropped, which also stops method_6266.
            if (!NpcPerception.isLoaded(mob.method_37908(), x, z)) {
                goal = null; // Unloaded chunk ahead — give up this goal
                return;
            }
            int y = mob.method_37908().method_8624(class_2902.class_2903.field_13203, x, z);
            mob.method_5942().method_6337(x + 0.5, y, z + 0.5, 0.6);
        }

        @Override
        public void method_6268() {
            if (goal == null) return;

            // While looking, the inspect stance is renewed to the remaining ticks, with a glance
            // of up to 90 degrees every 30. When the count reaches 0, the stop is stored in last
            // and the goal is cleared.
            if (lookTicks > 0) {
                mob.setInspecting(lookTicks);
                if (--lookTicks % 30 == 0) {
                    // Look around while stopped at the goal.
                    glanceStreetSector(mob, mob.method_36454(), 90.0F);
                }
                if (lookTicks == 0) {
                    last = mob.method_24515();
                    goal = null;
                }
                return;
            }

            walkTicks--;
            if (walkTicks % 44 == 0) {
                // Glance aside while walking.
                glanceStreetSector(mob, mob.method_36454(), 38.0F);
            }
            // Arrival is judged in x and z only, within 2 blocks, and starts a look of 60 to 139
            // ticks.
            if (mob.method_5649(goal.method_10263() + 0.5, mob.method_23318(), goal.method_10260() + 0.5) < 2.0 * 2.0) {
                mob.method_5942().method_6340();
                walkTicks = 0;
                stuckTicks = 0;
                lookTicks = 60 + mob.method_59922().method_43048(80);
            } else if (mob.method_5942().method_6357()) {
                if (++stuckTicks > 3) {
                    // Stuck: drop this goal and re-plan later.
                    walkTicks = 0;
                    goal = null;
                    return;
                }
                stepTowards();
            } else {
                stuckTicks = 0; // Progress observed — reset the stuck counter.
            }
        }

        @Override
        public void method_6270() {
            mob.method_5942().method_6340();
            // Only a walk interrupted before arrival clears last. A stop whose look phase has
            // already started keeps it.
            if (lookTicks <= 0 && goal != null) {
                last = null; // Interrupted before arriving: forget the last stop
            }
            goal = null;
        }
    }

    @Override
    public String npcArchetype() {
        return "CCG Investigator [" + getRank().name() + (isBureau() ? ", Bureau" : "") + "]";
    }

    @Override
    public NpcBrainMode npcBrainMode() {
        // The checks run in priority order: a live target gives COMBAT; inspecting or drawn gives
        // ALERT; otherwise the method_18410 status chooses between WORK and DAILY_LIFE.
        if (method_5968() != null && method_5968().method_5805()) return NpcBrainMode.COMBAT;
        if (isInspecting() || isDrawn()) return NpcBrainMode.ALERT;
        return method_18410() ? NpcBrainMode.WORK : NpcBrainMode.DAILY_LIFE;
    }

    @Override
    public String npcCurrentGoal() {
        if (method_5968() != null && method_5968().method_5805()) {
            return "Engage(" + method_5968().method_5476().getString() + ")";
        }
        return switch (getBehavior()) {
            case BEHAVIOR_INSPECT -> "InspectCrossing/Witness";
            case BEHAVIOR_STUDY_BOARD -> "StudyWantedBoard";
            case BEHAVIOR_WORK_DESK -> "DeskReport";
            case BEHAVIOR_COMBAT -> "AlertStance";
            case BEHAVIOR_LUNCH -> "CafeteriaBreak";
            case BEHAVIOR_TRAIN -> "TrainingRange";
            default -> "WardPatrol";
        };
    }

    @Override
    public String npcMoodSummary() {
        // calm counts ticks since the last fight and does not reset until the next one; health is
        // rounded for display.
        return (isDrawn() ? "ARMED" : "HOLSTERED") + " | calm=" + calm + "t | hp=" + Math.round(method_6032()) + "/" + Math.round(method_6063());
    }

    @Override
    public String npcHomeSummary() {
        // The duty post comes first, then method_18412 when method_18410 holds, otherwise the
        // street-beat text.
        class_2338 anchor = dutyHome != null ? dutyHome : (method_18410() ? method_18412() : null);
        return anchor != null ? "CCG Post " + NpcDebugInfo.formatPos(anchor) : "Street Beat (Ward 20)";
    }

    @Override
    public String npcRouteSummary() {
        // The stuck count only comes from a CitizenMoveControl; any other move control reports 0.
        int stuck = field_6207 instanceof CitizenMoveControl cmc ? cmc.getStuckSignalCount() : 0;
        return NpcDebugInfo.describeNavigation(this, stuck);
    }

    @Override
    public String npcDangerSummary() {
        return method_5968() != null ? "target=" + method_5968().method_5476().getString() : "clear";
    }

    @Override
    public String npcSocialSummary() {
        return "unit=CCG" + (method_18410() ? " (HQ staff)" : " (street pair)");
    }

    @Override
    public String npcLastEvent() {
        // The age is in whole seconds, at 20 ticks each, and is clamped at 0. Before any event,
        // lastEventTick is 0, so the age equals the level time in seconds.
        long ageSec = Math.max(0L, (method_37908().method_8510() - lastEventTick) / 20L);
        return lastEvent + " (" + ageSec + "s ago)";
    }

    @Override
    protected class_3414 method_6011(class_1282 source) {
        return class_3417.field_15115;
    }
}
